/*
 * Defines the what codes for Handler messages about Bluetooth events. It also declares a setter
 * through which implementers receive the Bluetooth adapter and the BtEventHandler that turns its
 * callbacks into those codes.
 */
package com.telronia.android.bluetooth;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;

public interface BleMessage {
	public final int MSG_SCANED_END				= 0x1001;
	public final int MSG_BLUETOOTH_CONNECTING 	= 0x1002;
	public final int MSG_BLUETOOTH_BONDED 		= 0x1003;
	public final int MSG_CONNECT_FAILED 		= 0x1004;
	public final int MSG_CONNECT_SUCCESS 		= 0x1005;
	public final int MSG_BLUETOOTH_DISCONNECT 	= 0x1006;
	public final int MSG_DATA_RECEIVED 			= 0x1007;
	
	public void setBluetooth(BluetoothIBridgeAdapter mAdapter, BtEventHandler eventHandler);
}
