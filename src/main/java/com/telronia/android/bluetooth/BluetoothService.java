package com.telronia.android.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;

/**
 * Owns the app's one iBridge Bluetooth adapter for as long as something is bound to it, and hands
 * it over through its binder (see ServiceBinder).
 */
public class BluetoothService extends Service {
	private BluetoothIBridgeAdapter mAdapter;
	/**
	 * Every client gets this same binder, so all share one adapter.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothIBridgeAdapter getBluetoothAdapter() {
			return mAdapter;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One adapter per service instance; after onDestroy the binder hands out null.
		mAdapter = new BluetoothIBridgeAdapter(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mAdapter = null;
		super.onDestroy();
	}
}
