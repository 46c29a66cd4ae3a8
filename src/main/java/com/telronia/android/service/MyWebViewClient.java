package com.telronia.android.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the WebView; other links (tel:, mailto:, ...) go to the app that handles
 * them.
 */
public class MyWebViewClient extends WebViewClient {
	private final Context mContext;

	public MyWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Web pages load in this same WebView, and returning true tells it the link has been
		// handled.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return true;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed when mContext is not an Activity. With no app for the scheme, the link is
			// dropped and the page stays.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}
}
