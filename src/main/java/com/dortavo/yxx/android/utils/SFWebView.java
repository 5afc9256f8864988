/*
 * WebView with fixed settings applied in the two-argument constructor, which the one-argument form
 * calls: JavaScript and DOM storage on, wide viewport with overview mode so pages fit the width,
 * pinch zoom without on-screen controls, file access off.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** 预设好的 WebView：启用 JavaScript、DOM 存储，页面自适应宽度，不开放本地文件访问。 */
public class SFWebView extends WebView {
	public SFWebView(Context context) {
		this(context, null);
	}

	public SFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setDefaultTextEncodingName("UTF-8");
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setAllowFileAccess(false);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		s.setDisplayZoomControls(false);
	}
}
