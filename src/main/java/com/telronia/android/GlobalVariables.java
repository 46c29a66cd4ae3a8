package com.telronia.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.view.ReadPage;

/**
 * The application: sets up the image loader once, and hands the ECG screen's view and handler
 * from ReadPage to MainPage.
 */
public class GlobalVariables extends Application {
	/**
	 * Volatile, as these may be set and read on different threads; each is null until set.
	 */
	private volatile EcgView mEcgView;
	private volatile ReadPage.MyHandler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity uses ImageLoader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void setView(EcgView view) {
		mEcgView = view;
	}

	public EcgView getView() {
		return mEcgView;
	}

	public void setHandler(ReadPage.MyHandler handler) {
		mHandler = handler;
	}

	public ReadPage.MyHandler getHandler() {
		return mHandler;
	}
}
