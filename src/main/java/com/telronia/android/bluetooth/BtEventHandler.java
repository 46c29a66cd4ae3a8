/*
 * Receives Bluetooth adapter callbacks and keeps a list of devices seen during discovery or on
 * connection. It turns discovery end, connect success, connect failure and disconnect into
 * BleMessage codes posted to the Handler given at construction, and only logs write failures. The
 * adapter arrives later through setBluetoothAdapter; until then scan and onDestroy do nothing with
 * Bluetooth. clearDevices trims the list to connected devices, and the accessors expose its size,
 * its entries and the list object itself.
 */
package com.telronia.android.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Iterator;

public class BtEventHandler implements BluetoothIBridgeAdapter.EventReceiver {
	private Handler mHandler;
    private BluetoothIBridgeAdapter mAdapter;
	private Context mContext;

	/**
	 * Holds devices in the order they were first found or connected, each once as judged by
	 * equals; additions happen under this list's lock.
	 */
	private ArrayList<BluetoothIBridgeDevice> mDevices;

	public BtEventHandler(Context context, Handler handler) {
		this.mContext = context;		
		this.mHandler = handler;
		mDevices = new ArrayList<BluetoothIBridgeDevice>();
	}

	@Override
	public void onDeviceFound(BluetoothIBridgeDevice iBridgeDevice) {
		Log.v("iBridge", "onDeviceFound");
		// Repeated discovery reports for the same device leave the count unchanged, because
		// deviceExisted matches it with equals.
		if (!deviceExisted(iBridgeDevice)) {
			synchronized (mDevices) {
				mDevices.add(iBridgeDevice);
				Log.v("BluetoothIBridgeAdapter","+++++++++++++++["+iBridgeDevice.getDeviceName()+"] Unknown device!!!");
			}
		}
	}

	@Override
	public void onDiscoveryFinished() {
		Log.v("BluetoothIBridgeAdapter", "+++++++++++++++\u0268\ufffd\ufffd\ufffd\ufffd\ufffd");
		// Only the what code is set, so the Handler learns the event kind but gets no device or
		// reason with it.
		Message msg = new Message();
		msg.what = BleMessage.MSG_SCANED_END;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDeviceConnected(BluetoothIBridgeDevice iBridgeDevice) {
		// A device that connects without being discovered first is still added, so onDestroy can
		// disconnect it and clearDevices keeps it.
		if (!deviceExisted(iBridgeDevice)) {
			synchronized (mDevices) {
				mDevices.add(iBridgeDevice);
			}
		}
		Log.v("BluetoothIBridgeAdapter", "+++++++++++++++ connect success");
		Message msg = new Message();
		msg.what = BleMessage.MSG_CONNECT_SUCCESS;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDeviceDisconnected(BluetoothIBridgeDevice iBridgeDevice,
			String msg) {
			Message message = new Message();
			message.what = BleMessage.MSG_BLUETOOTH_DISCONNECT;
			mHandler.sendMessage(message);
			Log.v("BluetoothIBridgeAdapter", "+++++++++++++++\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	@Override
	public void onDeviceConnectFailed(BluetoothIBridgeDevice iBridgeDevice,
			String msg) {
		Message message = new Message();
		message.what = BleMessage.MSG_CONNECT_FAILED;
		mHandler.sendMessage(message);
		Log.v("BluetoothIBridgeAdapter", "+++++++++++++++\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
	}

	@Override
	public void onWriteFailed(BluetoothIBridgeDevice iBridgeDevice, String msg) {
		Log.v("BluetoothIBridgeAdapter", "+++++++++++++++\u0434\u02a7\ufffd\ufffd");
	}

	
	private void dealData(byte[] data, int len) {
		Log.v("Data Received", "length=" + len);
	}

	/**
	 * Linear search using equals; a null argument yields false, and null entries in the list are
	 * skipped.
	 */
	private boolean deviceExisted(BluetoothIBridgeDevice device) {
		boolean isExisted = false;
		if (null != device) {
			Iterator<BluetoothIBridgeDevice> it = mDevices.iterator();
			while (it.hasNext()) {
				BluetoothIBridgeDevice d = it.next();
				if (d != null && d.equals(device)) {
					isExisted =  true;
					break;
				}
			}
		}
		return isExisted;
	}

	public void clearDevices() {
		if(mDevices != null) {
			// Builds a new list of only the connected devices and swaps the field to it, so a list
			// returned earlier by getBleDeviceLists keeps the old contents; for example, three
			// found devices with one connected leave a count of one.
			ArrayList<BluetoothIBridgeDevice> temp = new ArrayList<BluetoothIBridgeDevice>();
			Iterator<BluetoothIBridgeDevice> it = mDevices.iterator();
			while (it.hasNext()) {
				BluetoothIBridgeDevice d = it.next();
				if (d != null && d.isConnected()) {
					temp.add(d);
				}
			}
			if(temp != null) {
				synchronized (mDevices) {
					mDevices = temp;
				}
			}
		}
	}

	// 断开所有连接
	public void onDestroy() {
		// Each connected device is disconnected before this receiver is unregistered; with no
		// adapter set, the loop runs but nothing is disconnected or unregistered.
		Iterator<BluetoothIBridgeDevice> it = mDevices.iterator();
		while (it.hasNext()) {
			BluetoothIBridgeDevice d = it.next();
			if (d != null && d.isConnected() && mAdapter!=null) {
				mAdapter.disconnectDevice(d);
			}
		}
		if(mAdapter!=null){
			mAdapter.unregisterEventReceiver(this);		
		}
	}

	public void setBluetoothAdapter(BluetoothIBridgeAdapter adapter) {
		// A null argument clears the stored adapter, after which scan and onDestroy have no
		// Bluetooth effect.
		if(adapter != null) {
			this.mAdapter = adapter;
		} else {
			if(mAdapter != null) {
				mAdapter = null;
			}
		}
	}
	// 扫描设备
	public void scan(boolean isScanBleRadio) {
		// True starts a BLE scan and false a classic discovery; either way nothing starts while no
		// adapter is set.
		if (isScanBleRadio) {
			if (mAdapter != null) {
				mAdapter.startLeScan();
			}
		} else {
			if (mAdapter != null) {
				mAdapter.startDisoveryClassic();
			}
		}
	}
	public int getDeviceCnt(){
		return mDevices.size();
	}
	/**
	 * Throws IndexOutOfBoundsException for i outside 0 to getDeviceCnt() - 1.
	 */
	public Object getItem(int i) {
		return mDevices.get(i);
	}
	public ArrayList<BluetoothIBridgeDevice> getBleDeviceLists(){
		return mDevices;
	}
	
}
