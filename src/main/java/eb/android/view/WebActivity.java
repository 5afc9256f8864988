/*
 * Shows one WebView filling the activity, with JavaScript and DOM storage on and file access off.
 * Page titles become the activity title, and the back key steps back through page history before
 * it leaves the activity.
 */
package eb.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 整屏一个 WebView 的 Activity：链接在本页内打开，返回键先后退网页。子类在 onCreate 后 loadUrl。 */
public class WebActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https links itself; any other
				// scheme returns true, so that link is neither loaded here nor passed elsewhere.
				return !(url.startsWith("http://") || url.startsWith("https://"));
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		setContentView(webView);
	}

	/**
	 * Null until onCreate has run.
	 */
	public WebView getWebView() {
		return webView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView when the activity goes away; the null check covers an activity whose
		// onCreate never ran.
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}
}
