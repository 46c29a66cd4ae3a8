package com.ellaza.android.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * One per process: holds the ConnectivityManager that the HTTP tasks ask for the active network.
 */
public class ConnectedReceiver {

	private static ConnectedReceiver sInstance;

	private final ConnectivityManager mConnMgr;

	private ConnectedReceiver(Context context) {
		// The application context is used, so the singleton never holds an activity that was
		// passed in.
		mConnMgr = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Only the first caller's context counts; later calls get the same instance.
	 */
	public static synchronized ConnectedReceiver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConnectedReceiver(context);
		}
		return sInstance;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	/**
	 * Gives up a network the process was bound to, so traffic goes back to the default network.
	 */
	public void stopUsingNetworkFeature() {
		if (mConnMgr != null) {
			mConnMgr.bindProcessToNetwork(null);
		}
	}
}
