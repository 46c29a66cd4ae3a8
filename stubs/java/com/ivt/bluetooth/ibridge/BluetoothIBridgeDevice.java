package com.ivt.bluetooth.ibridge;

/**
 * Stand-in for the device class of IVT's iBridge Bluetooth SDK (not served by any registry):
 * a remote Bluetooth device as the adapter stand-in reports it. A run makes one for each
 * simulated device it puts in range (see BluetoothIBridgeAdapter.putInRange). Two devices are
 * equal when their addresses are.
 */
public class BluetoothIBridgeDevice {
	private final String mName;
	private final String mAddress;
	private final boolean mLe;
	private volatile boolean mConnected;

	public BluetoothIBridgeDevice(String name, String address, boolean le) {
		mName = name;
		mAddress = address;
		mLe = le;
	}

	public String getDeviceName() {
		return mName;
	}

	public String getDeviceAddress() {
		return mAddress;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isLeDevice() {
		return mLe;
	}

	void setConnected(boolean connected) {
		mConnected = connected;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BluetoothIBridgeDevice)) {
			return false;
		}
		String address = ((BluetoothIBridgeDevice) o).mAddress;
		return mAddress == null ? address == null : mAddress.equals(address);
	}

	@Override
	public int hashCode() {
		return mAddress == null ? 0 : mAddress.hashCode();
	}

	@Override
	public String toString() {
		return mName + " [" + mAddress + (mLe ? ", LE]" : "]");
	}
}
