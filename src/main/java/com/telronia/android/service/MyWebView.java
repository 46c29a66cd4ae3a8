/*
 * Configures a WebView in one call: it enables JavaScript, file access and zoom, keeps form data
 * but not passwords, allows a single window, prefers cached content over the network, and attaches
 * a MyWebViewClient built with the given context.
 */
package com.telronia.android.service;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView {
	/**
	 * 配置WebView
	 * 
	 * @param webView
	 * @param context
	 */
	public static void initWebView(WebView webView,Context context) {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setSaveFormData(true);
		ws.setSavePassword(false);
		ws.setSupportMultipleWindows(false);
		ws.setBlockNetworkImage(false);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new MyWebViewClient(context));
	}
	
}
