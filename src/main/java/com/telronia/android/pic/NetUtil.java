/*
 * Reads a whole response stream into a UTF-8 string.
 */
package com.telronia.android.pic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络应答的读取
 */
public class NetUtil {

	/** 读完整个输入流（UTF-8），读完后关闭 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		// Decoding only after all chunks are joined keeps a multi-byte character intact when it is
		// split across two 1024-byte reads.
		return out.toString("UTF-8");
	}
}
