// Read by HtmlMainActivity.loadJs: marks pages opened in the app, whose bridge object is window.AndroidWebView.
window.isAndroidApp = !!window.AndroidWebView;
