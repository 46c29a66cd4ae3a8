/*
 * Binds BluetoothService on demand and relays its adapter to registered listeners:
 * onBluetoothAdapterCreated after a connection yields an adapter, and onBluetoothAdapterDestroyed
 * when the service is unbound or lost. mAdapter and mBound track the current state, and
 * doUnbindService acts only after a successful doBindService.
 */
package com.telronia.android.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import java.util.ArrayList;

/**
 * Binds BluetoothService and tells its listeners when the Bluetooth adapter becomes available
 * (bound) and when it goes away (unbound or the service is lost).
 */
public class ServiceBinder {
	public interface BluetoothAdapterListener {
		void onBluetoothAdapterCreated(BluetoothIBridgeAdapter adapter);

		void onBluetoothAdapterDestroyed();
	}

	private Context mContext;
	private boolean mBound = false;
	private BluetoothIBridgeAdapter mAdapter;
	private ArrayList<BluetoothAdapterListener> mListeners = new ArrayList<BluetoothAdapterListener>();

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the service's own LocalBinder is read; any other binder leaves mAdapter as it
			// was.
			if (service instanceof BluetoothService.LocalBinder) {
				mAdapter = ((BluetoothService.LocalBinder) service).getBluetoothAdapter();
			}
			if (mAdapter != null) {
				// Listeners are walked over a copy, so one may register or unregister itself
				// inside the callback.
				for (BluetoothAdapterListener l : new ArrayList<BluetoothAdapterListener>(mListeners)) {
					l.onBluetoothAdapterCreated(mAdapter);
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			adapterGone();
		}
	};

	public ServiceBinder(Context context) {
		mContext = context;
	}

	public void registerBluetoothAdapterListener(BluetoothAdapterListener listener) {
		// Adding the same listener twice keeps a single entry, so it is called once per event.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterBluetoothAdapterListener(BluetoothAdapterListener listener) {
		mListeners.remove(listener);
	}

	public boolean doBindService() {
		if (!mBound) {
			// A failed bindService leaves mBound false, so the next call tries again.
			mBound = mContext.bindService(new Intent(mContext, BluetoothService.class),
					mConnection, Context.BIND_AUTO_CREATE);
		}
		return mBound;
	}

	public void doUnbindService() {
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
			// Called here because Android does not call onServiceDisconnected after an explicit
			// unbind.
			adapterGone();
		}
	}

	private void adapterGone() {
		// Acts only while an adapter is held, so each created event is followed by at most one
		// destroyed event.
		if (mAdapter != null) {
			mAdapter = null;
			for (BluetoothAdapterListener l : new ArrayList<BluetoothAdapterListener>(mListeners)) {
				l.onBluetoothAdapterDestroyed();
			}
		}
	}
}
