/*
 * Runs a raw TCP login sequence against a configured host and port and reports the result to an
 * OnHelperListener. login starts a LoadThread that sends a probe of nine '*' bytes on a short
 * connection and reads one reply. It then closes that connection, opens a second one, sends nine
 * '+' bytes, writes the Usercard packet when the answer is all '=', and reads the login result.
 * The second socket stays in the shared socket field, where sendData and keepAlive write and read,
 * so both need login to have finished first. Status codes pass through sendMessage and mHandler,
 * which shows a toast and calls the listener.
 */
package com.telronia.android.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SocketControl {
	// The server address is a setting (system properties telronia.socket.host and
	// telronia.socket.port); the address given here is its default.
	private String hostOne = System.getProperty("telronia.socket.host", "203.0.113.7");
	/**
	 * Reads the same property and default as hostOne; the probe connects to hostOne and the login
	 * connection to hostTwo.
	 */
	private String hostTwo = System.getProperty("telronia.socket.host", "203.0.113.7");

	/**
	 * Integer.getInteger falls back to 5001 when the property is unset or is not a valid integer,
	 * and both connections use this one port.
	 */
	private int port = Integer.getInteger("telronia.socket.port", 5001);
	/**
	 * Shared connection: LoadThread replaces it in each phase, and sendData and keepAlive then use
	 * the result.
	 */
	private Socket socket = null;
	private OnHelperListener mOnHelperListener;
	private Context mContext;

	/**
	 * These codes travel as Message.what and reach the listener unchanged; the handler's switch
	 * has one case for each.
	 */
	private final static int MSG_FAILE = 0;
	private final static int MSG_LOAD_FAILE = 1;
	private final static int MSG_SEND_FAILE = 2;
	private final static int MSG_LOAD_OK = 3;
	private final static int MSG_SEND_OK = 4;
	private final static int MSG_NET_FAILE = 5;

	// user card packet, framed by '%' markers
	private byte[] Usercard = { 37, 37, 37, 37, 37, 37, 37, 37, 37,
			0, 5, 0, 1, 1, 0, 0, 0,
			-45, -58, -45, -58, -65, -75, 0,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1,
			0, 0, 0, 0, 0,
			1, 66, 10, 0,
			-79, -79, -66, -87, -69, -92, -65, -75, -55, -6,
			-50, -17, -75, -25, -41, -45, -68, -68, -54, -11,
			-45, -48, -49, -34, -71, -85, -53, -66,
			0,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1,
			1, 0,
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '1', -41, -13, -52, -50, 0, -1, 0,
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '@', 'A', 'B',
			'0', '1', '3', '0', '2', '1', '9', '8', '2', '8', '6', '3', 0, -1,
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 0, -1,
			'%', '%', '%', '%', '%', '%', '%', '%', '%' };

	/**
	 * The context is used only to show toasts.
	 */
	public SocketControl(Context context,
			OnHelperListener l) {
		mOnHelperListener = l;
		mContext = context;
	}

	/**
	 * Returns at once and reports the outcome later through the listener; a reply of the wrong
	 * length or framing produces no message at all.
	 */
	public void login(String user) {
		new LoadThread().start();
	}

	/**
	 * Writes each Integer as one byte, and OutputStream.write keeps only the low 8 bits, so 0x1b1
	 * goes out as 0xb1. It then appends a fixed nine-byte trailer and flushes. A null or empty
	 * list returns false without writing, and I/O errors pass to the caller.
	 */
	public boolean sendData(List<Integer> datas) throws IOException {
		boolean flag = false;
		if (datas == null || datas.isEmpty()) {
			flag = false;
			return flag;
		}
		OutputStream outStream = socket.getOutputStream();
		int l = datas.size();
		for (int i = 0; i < l; i++) {
			outStream.write(datas.get(i));
		}

		// Every packet sent here ends with these same nine bytes.
		ArrayList<Integer> trailer = new ArrayList<Integer>();
		trailer.add(79);
		trailer.add(3);
		trailer.add(0xff);
		trailer.add(0xff);
		trailer.add(3);
		trailer.add(0xff);
		trailer.add(0xff);
		trailer.add(0xfe);
		trailer.add(0xb1);

		l = trailer.size();
		for (int i = 0; i < l; i++) {
			outStream.write(trailer.get(i));
		}
		outStream.flush();
		flag = true;
		return flag;
	}

	/**
	 * Sends a 19-byte packet made of nine '%' bytes, a 1 and nine zeros, then makes one read. It
	 * returns true only when that read yields exactly 63 bytes with 'Z' at positions 0–8 and
	 * 54–62. A read timeout comes back as an IOException.
	 */
	public boolean keepAlive() throws IOException {

		boolean flag = true;
		OutputStream outStream = socket.getOutputStream();
		InputStream inStream = socket.getInputStream();
		System.out
				.println("getOutputStream\ufffd\ufffd\ufffd\ufc7b\ufffd\ufffd\ufffd\ufffd\ufffd\u02e3\ufffd555555555555555555555555555555555555555555555555555");
		byte[] alive = new byte[19];
		for (int i = 0; i < 9; i++) {
			alive[i] = 37;
		}
		alive[9] = 1;
		outStream.write(alive);
		byte[] state = new byte[512];
		int l = inStream.read(state);
		// 63 bytes are 9 leading marker bytes, a 45-byte body and 9 trailing marker bytes, so i +
		// 54 walks the trailing nine.
		if (l == 63) {
			int i = 0;
			for (i = 0; i < 9; i++) {
				if (state[i] != 'Z' || state[i + 54] != 'Z') {
					break;
				}
			}
			// i reaches 9 only if no byte broke out of the loop.
			if (i == 9) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Reconnects the shared socket to hostTwo with a 5000 ms connect timeout and a 2000 ms read
	 * timeout when it reports not connected, and posts MSG_SEND_FAILE on failure.
	 */
	private class MainThread extends Thread {
		public void run() {
			try {
				if (!socket.isConnected()) {
					socket = new Socket();
					SocketAddress socAddress = new InetSocketAddress(
							hostTwo, port);
					socket.connect(socAddress, 5000);
					socket.setSoTimeout(2000);
					socket.setKeepAlive(true);
				}
			} catch (UnknownHostException e) {
				sendMessage(MSG_SEND_FAILE);
				e.printStackTrace();
				System.out.println("UnknownHostException-->" + e.toString());
			} catch (IOException e) {
				sendMessage(MSG_SEND_FAILE);
				e.printStackTrace();
				System.out.println("IOException" + e.toString());
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that builds SocketControl. Messages posted by the worker threads are handled on that thread,
	 * which is what lets the toasts show.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FAILE:
				Toast.makeText(mContext, "MSG_FAILE", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_FAILE);
				}
				break;
			case MSG_LOAD_FAILE:
				Toast.makeText(mContext, "MSG_LOAD_FAILE", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_LOAD_FAILE);
				}
				break;
			case MSG_SEND_FAILE:
				Toast.makeText(mContext, "MSG_SEND_FAILE", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_SEND_FAILE);
				}
				break;
			case MSG_LOAD_OK:
				Toast.makeText(mContext, "MSG_LOAD_OK", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_LOAD_OK);
				}
				break;
			case MSG_SEND_OK:
				Toast.makeText(mContext, "MSG_SEND_OK", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_SEND_OK);
				}

				break;
			case MSG_NET_FAILE:
				Toast.makeText(mContext, "MSG_NET_FAILE", Toast.LENGTH_LONG)
						.show();
				if (mOnHelperListener != null) {
					mOnHelperListener.onSocketStateResponed(MSG_NET_FAILE);
				}
				break;
			}
		}
	};

	/**
	 * Drops any still-pending message with the same code first, so a burst of one status yields
	 * one toast and one callback.
	 */
	private void sendMessage(int flag) {
		mHandler.removeMessages(flag);
		Message message = mHandler.obtainMessage(flag);
		mHandler.sendMessage(message);
	}

	/**
	 * Closes and clears the shared socket and ignores close errors; it does nothing when socket is
	 * already null.
	 */
	private void onDestroy() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	public interface OnHelperListener {
		void onSocketStateResponed(int respone);
	}

	/**
	 * buffer receives the probe reply and the handshake answer, and loginReply receives the login
	 * result.
	 */
	private class LoadThread extends Thread {
		private OutputStream outStream = null;
		private InputStream inStream = null;
		private byte[] buffer = new byte[512];
		private byte[] loginReply = new byte[512];

		public LoadThread() {
		}

		public void run() {
			byte[] wbuf = new byte[9];
			int i = 0;
			for (i = 0; i < 9; i++) {
				wbuf[i] = '*';
			}
			// 连接服务器
			try {

				// Phase one is a short-lived probe connection to hostOne, with a 5 s connect
				// timeout and a 15 s read timeout.
				socket = new Socket();
				SocketAddress socAddress = new InetSocketAddress(hostOne, port);
				socket.connect(socAddress, 5000);
				socket.setSoTimeout(15000);
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				outStream.write(wbuf);
				int length = inStream.read(buffer);
				// A valid probe reply is exactly 58 bytes with 'Z' at positions 0–8 and 49–57; a
				// single read that returns fewer bytes fails this test even if more would follow.
				if (length == 58) {
					for (i = 0; i < 9; i++) {
						if (buffer[i] != 'Z' || buffer[i + 49] != 'Z') {
							break;
						}
					}
					if (i == 9) {
						for (int j = 0; j < 8; j++) {
							if (buffer[13 + j * 5] == 1) {
								byte[] car = { buffer[13 + j * 5 - 4],
										buffer[13 + j * 5 - 3],
										buffer[13 + j * 5 - 2],
										buffer[13 + j * 5 - 1] };
								break;
							}
						}
					}
				}
				// The probe connection is closed whether or not the reply matched; only an
				// exception stops the sequence here.
				socket.close();
				i = 0;
			} catch (UnknownHostException e) {
				sendMessage(MSG_FAILE);
				e.printStackTrace();
				System.out.println("UnknownHostException-->" + e.toString());
				return;
			} catch (IOException e) {
				// A probe that connected but failed to write or read is closed, not left open.
				try {
					socket.close();
				} catch (IOException e1) {
				}
				sendMessage(MSG_FAILE);
				e.printStackTrace();
				System.out.println("IOException" + e.toString());
				return;
			}

			// 连接服务端
			try {
				// Phase two opens the login handshake with nine '+' bytes on a new connection to
				// hostTwo.
				for (i = 0; i < 9; i++) {
					wbuf[i] = '+';
				}
				// socket was already closed in phase one, and closing a closed socket again has no
				// effect.
				if (socket != null) {
					socket.close();
				}
				socket = new Socket();
				SocketAddress socAddress = new InetSocketAddress(hostTwo, port);
				socket.connect(socAddress, 5000);
				socket.setSoTimeout(15000);
				// This connection outlives the thread, and sendData and keepAlive use it
				// afterwards.
				socket.setKeepAlive(true);
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				outStream.write(wbuf);
				int length = inStream.read(buffer);
				// Usercard is sent only when the server answers with exactly nine '=' bytes; in
				// every case the thread still goes on to read a login reply.
				if (length == 9) {
					for (i = 0; i < 9; i++) {
						if (buffer[i] != '=') {
							break;
						}
					}
					if (i == 9) {
						outStream.write(Usercard);
					}
				}
				length = inStream.read(loginReply);
				// The login reply uses the same 63-byte framing as keepAlive. Byte 14 holds the
				// result: 1 posts MSG_LOAD_OK, 0 posts MSG_LOAD_FAILE, and any other value or a
				// bad frame posts nothing.
				if (length == 63) {
					for (i = 0; i < 9; i++) {
						if (loginReply[i] != 'Z' || loginReply[i + 54] != 'Z') {
							break;
						}
					}
					if (i == 9) {
						if (loginReply[14] == 0x01) {

							sendMessage(MSG_LOAD_OK);
						} else if (loginReply[14] == 0x00) {
							sendMessage(MSG_LOAD_FAILE);
						}
					}
				}
			} catch (UnknownHostException e) {
				sendMessage(MSG_NET_FAILE);
				e.printStackTrace();
				System.out.println("UnknownHostException-->" + e.toString());
			} catch (IOException e) {
				sendMessage(MSG_NET_FAILE);
				e.printStackTrace();
				System.out.println("IOException" + e.toString());
			}
		}
	}
}
