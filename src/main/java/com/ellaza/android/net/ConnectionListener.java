package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the connectivity broadcasts that ConnectedReceiver passes on.
 */
public interface ConnectionListener {
	/**
	 * Gets each broadcast's context and intent as it arrives.
	 */
	public void onReceive(Context context, Intent intent);
}
