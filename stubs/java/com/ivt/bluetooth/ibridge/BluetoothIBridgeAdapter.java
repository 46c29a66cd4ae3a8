package com.ivt.bluetooth.ibridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the adapter of IVT's iBridge Bluetooth SDK (not served by any registry). It plays
 * the radio and the devices around it. A run (a test, or the app's start) puts simulated devices
 * in range with putInRange: a device (name, address, LE or classic) and a Responder, the device's
 * side of the link, which gets every frame the app sends and gives back the frames it answers
 * with. What the frames hold is up to the run; this class only carries them.
 *
 * A scan reports the devices in range of its kind (LE scan: LE devices, classic discovery:
 * classic devices) through onDeviceFound and ends with onDiscoveryFinished, also when it is
 * stopped; with nothing in range it ends with onDiscoveryFinished alone. Connecting to a device
 * in range reports onDeviceConnected (else onDeviceConnectFailed), disconnecting reports
 * onDeviceDisconnected, and the device's answers come back through onDataReceived. The events
 * reach the app on the main looper; the answers, as the SDK's reader delivers them, on the
 * radio's own thread (one per adapter, in the order the device sent them), so the app may
 * block there while the main thread goes on.
 */
public class BluetoothIBridgeAdapter {

	public interface EventReceiver {
		void onDeviceFound(BluetoothIBridgeDevice device);

		void onDiscoveryFinished();

		void onDeviceConnected(BluetoothIBridgeDevice device);

		void onDeviceDisconnected(BluetoothIBridgeDevice device, String msg);

		void onDeviceConnectFailed(BluetoothIBridgeDevice device, String msg);

		void onWriteFailed(BluetoothIBridgeDevice device, String msg);
	}

	public interface DataReceiver {
		void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int len);
	}

	/** A simulated device's side of the link. */
	public interface Responder {
		/** Gets what the app sent; returns the frames the device answers with (null: none). */
		List<byte[]> onReceived(byte[] data);
	}

	/** The devices in range of every adapter, with their responders. */
	private static final Map<BluetoothIBridgeDevice, Responder> sInRange = new LinkedHashMap<BluetoothIBridgeDevice, Responder>();

	public static void putInRange(BluetoothIBridgeDevice device, Responder responder) {
		synchronized (sInRange) {
			sInRange.put(device, responder);
		}
	}

	/** Takes every device out of range (their links drop without callbacks). */
	public static void clearRange() {
		synchronized (sInRange) {
			for (BluetoothIBridgeDevice d : sInRange.keySet()) {
				d.setConnected(false);
			}
			sInRange.clear();
		}
	}

	private static Responder responderOf(BluetoothIBridgeDevice device) {
		synchronized (sInRange) {
			return sInRange.get(device);
		}
	}

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	/** The radio's thread, which hands the devices' answers to the data receivers. */
	private final ThreadPoolExecutor mRadio = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "iBridge radio");
					t.setDaemon(true);
					return t;
				}
			});
	private final List<EventReceiver> mEventReceivers = new CopyOnWriteArrayList<EventReceiver>();
	private final List<DataReceiver> mDataReceivers = new CopyOnWriteArrayList<DataReceiver>();
	private final Set<BluetoothIBridgeDevice> mBonded = new HashSet<BluetoothIBridgeDevice>();
	private volatile boolean mEnabled = true;
	private String mPincode;
	private boolean mAutoWritePincode;
	/** Number of the running scan, 0 when none runs. */
	private int mScan;
	private int mScans;

	public BluetoothIBridgeAdapter(Context context) {
		mContext = context;
		mRadio.allowCoreThreadTimeOut(true);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void registerEventReceiver(EventReceiver receiver) {
		if (!mEventReceivers.contains(receiver)) {
			mEventReceivers.add(receiver);
		}
	}

	public void unregisterEventReceiver(EventReceiver receiver) {
		mEventReceivers.remove(receiver);
	}

	public void registerDataReceiver(DataReceiver receiver) {
		if (!mDataReceivers.contains(receiver)) {
			mDataReceivers.add(receiver);
		}
	}

	public void unregisterDataReceiver(DataReceiver receiver) {
		mDataReceivers.remove(receiver);
	}

	/** Pin offered when a classic device asks to pair; the simulated devices accept any. */
	public void setPincode(String pincode) {
		mPincode = pincode;
	}

	public void setAutoWritePincode(boolean auto) {
		mAutoWritePincode = auto;
	}

	public void startLeScan() {
		startScan(true);
	}

	public void startDisoveryClassic() {
		startScan(false);
	}

	public void stopLeScan() {
		stopScan();
	}

	public void stopDiscovery() {
		stopScan();
	}

	private void startScan(final boolean le) {
		final int scan;
		synchronized (this) {
			scan = mScan = ++mScans;
		}
		mMain.post(new Runnable() {
			public void run() {
				List<BluetoothIBridgeDevice> found = new ArrayList<BluetoothIBridgeDevice>();
				if (mEnabled) {
					synchronized (sInRange) {
						for (BluetoothIBridgeDevice d : sInRange.keySet()) {
							if (d.isLeDevice() == le) {
								found.add(d);
							}
						}
					}
				}
				for (BluetoothIBridgeDevice d : found) {
					for (EventReceiver r : mEventReceivers) {
						if (!isScanning(scan)) {
							return;
						}
						r.onDeviceFound(d);
					}
				}
				if (endScan(scan)) {
					discoveryFinished();
				}
			}
		});
	}

	private synchronized boolean isScanning(int scan) {
		return mScan == scan;
	}

	private synchronized boolean endScan(int scan) {
		if (mScan != scan || scan == 0) {
			return false;
		}
		mScan = 0;
		return true;
	}

	private void stopScan() {
		int scan;
		synchronized (this) {
			scan = mScan;
		}
		if (endScan(scan)) {
			mMain.post(new Runnable() {
				public void run() {
					discoveryFinished();
				}
			});
		}
	}

	private void discoveryFinished() {
		for (EventReceiver r : mEventReceivers) {
			r.onDiscoveryFinished();
		}
	}

	public void connectLeDevice(BluetoothIBridgeDevice device) {
		connect(device, false);
	}

	public void connectDevice(BluetoothIBridgeDevice device, int bondTimeSec) {
		connect(device, true);
	}

	private void connect(final BluetoothIBridgeDevice device, final boolean classic) {
		mMain.post(new Runnable() {
			public void run() {
				if (mEnabled && responderOf(device) != null) {
					device.setConnected(true);
					if (classic) {
						synchronized (mBonded) {
							mBonded.add(device);
						}
					}
					for (EventReceiver r : mEventReceivers) {
						r.onDeviceConnected(device);
					}
				} else {
					for (EventReceiver r : mEventReceivers) {
						r.onDeviceConnectFailed(device, "device not in range");
					}
				}
			}
		});
	}

	public void disconnectLeDevice(BluetoothIBridgeDevice device) {
		disconnect(device);
	}

	public void disconnectDevice(BluetoothIBridgeDevice device) {
		disconnect(device);
	}

	private void disconnect(final BluetoothIBridgeDevice device) {
		if (device == null || !device.isConnected()) {
			return;
		}
		device.setConnected(false);
		mMain.post(new Runnable() {
			public void run() {
				for (EventReceiver r : mEventReceivers) {
					r.onDeviceDisconnected(device, "disconnected");
				}
			}
		});
	}

	public void sendLe(BluetoothIBridgeDevice device, byte[] buf, int len) {
		send(device, buf, len);
	}

	/** Hands the bytes to the device's responder and delivers its answers, one call per frame. */
	public void send(final BluetoothIBridgeDevice device, byte[] buf, int len) {
		Responder responder = responderOf(device);
		if (responder == null || !device.isConnected()) {
			mMain.post(new Runnable() {
				public void run() {
					for (EventReceiver r : mEventReceivers) {
						r.onWriteFailed(device, "not connected");
					}
				}
			});
			return;
		}
		List<byte[]> answers = responder.onReceived(Arrays.copyOf(buf, len));
		if (answers == null) {
			return;
		}
		for (final byte[] answer : answers) {
			mRadio.execute(new Runnable() {
				public void run() {
					for (DataReceiver r : mDataReceivers) {
						r.onDataReceived(device, answer, answer.length);
					}
				}
			});
		}
	}

	/** The classic devices this radio has paired with (on connecting). */
	public Set<BluetoothIBridgeDevice> getBondedDevices() {
		synchronized (mBonded) {
			return new HashSet<BluetoothIBridgeDevice>(mBonded);
		}
	}
}
