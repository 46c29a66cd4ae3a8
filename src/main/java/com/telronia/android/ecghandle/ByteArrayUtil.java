package com.telronia.android.ecghandle;

/**
 * Numbers to and from the big-endian bytes of the ECG file headers.
 */
public class ByteArrayUtil {

	public static byte[] to4bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] to8Bytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Most significant byte first: 258L gives 0,0,0,0,0,0,1,2.
			bytes[i] = (byte) (value >>> (56 - 8 * i));
		}
		return bytes;
	}

	public static int byte2Int(byte[] bytes) {
		// The masks stop sign extension: FF FF FF FE gives -2. Only the first four bytes are read.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}
}
