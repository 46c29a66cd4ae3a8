package com.telronia.android.service;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView {
	/**
	 * 配置WebView
	 * 
	 * @param myWebView
	 * @param mContext
	 */
	public static void inintWebView(WebView myWebView,Context mContext) {
		WebSettings ws = myWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setSaveFormData(true);
		ws.setSavePassword(false);
		ws.setSupportMultipleWindows(false);
		ws.setBlockNetworkImage(false);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		myWebView.setWebViewClient(new MyWebViewClient(mContext));
	}
	
}
