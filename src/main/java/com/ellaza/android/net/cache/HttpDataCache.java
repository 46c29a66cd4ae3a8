/*
 * Stores and reads back byte arrays as files under one directory, each file named by the hex MD5
 * of its string key. getInstance hands out one cache per absolute directory path, and loadData and
 * saveData are synchronized on that instance, so callers using the same path never read a file
 * while it is being replaced. Writes go to a .tmp file first and are then renamed into place.
 */
package com.ellaza.android.net.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

/**
 * Response bodies kept as files in one directory, one file per key (the MD5 of the key).
 */
public class HttpDataCache {

	private static final String TAG = "HttpDataCache";
	/**
	 * Keyed by absolute path, so two File objects naming the same path share one instance and one
	 * lock.
	 */
	private static final Map<String, HttpDataCache> INSTANCES = new HashMap<String, HttpDataCache>();

	private final File mDir;

	private HttpDataCache(File dir) {
		mDir = dir;
	}

	public static synchronized HttpDataCache getInstance(File dir) {
		String key = dir.getAbsolutePath();
		HttpDataCache cache = INSTANCES.get(key);
		if (cache == null) {
			cache = new HttpDataCache(dir);
			INSTANCES.put(key, cache);
		}
		return cache;
	}

	/** The stored bytes, or null when nothing is stored under key. */
	public synchronized byte[] loadData(String key) {
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file length, so a typical read fills the buffer without growing it.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "loadData " + key, e);
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized void saveData(String key, byte[] data) {
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		File file = fileFor(key);
		File tmp = new File(mDir, file.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			// Closed and nulled before the rename so the finally block does not close it twice; if
			// the rename fails because the target exists, the old file is deleted and the rename
			// is tried once more.
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (IOException e) {
			Log.e(TAG, "saveData " + key, e);
			tmp.delete();
		} finally {
			close(out);
		}
	}

	private File fileFor(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// Masking with 0xff keeps a negative byte from being sign-extended, so each byte
				// gives exactly two hex digits and every name is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(mDir, sb.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
