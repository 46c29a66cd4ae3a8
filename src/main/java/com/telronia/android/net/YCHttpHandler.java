/*
 * Subclasses HttpHandler so every task carries the fixed tag YCTask, and maps the NetInterface
 * cancel onto HttpHandler's cancel(true).
 */
package com.telronia.android.net;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

public class YCHttpHandler extends HttpHandler implements NetInterface {
	
	private final static String TASK_TAG = "YCTask";

	public YCHttpHandler(Context context) {
		super(TASK_TAG, context);
	}

	@Override
	public void cancel() {
		super.cancel(true);
	}

}
