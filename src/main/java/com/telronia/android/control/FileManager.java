/*
 * Static helpers for one temporary file, temp/temp.avg, under the app's private files directory.
 * Saving writes a byte buffer there and replaces any earlier file. The path getter returns the
 * path only while it exists as a regular file, and deletion removes it.
 */
package com.telronia.android.control;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileManager {
	
	public static boolean deleteTempAppFile(Context c) {
		String path = c.getFilesDir() + File.separator + "temp"
				+ File.separator + "temp.avg";
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			// Yields false when the file is absent or is a directory, and also when the delete
			// itself fails.
			return f.delete();
		}
		return false;
	}

	public static String getTempAppPath(Context c) {
		String path = c.getFilesDir() + File.separator + "temp"
				+ File.separator + "temp.avg";
		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			path = null;
		}
		return path;
	}

	public static boolean saveTempToAppPath(Context c, byte[] buffer) {
		return saveToAppPath(c, buffer, "temp", "temp.avg");
	}

	public static boolean saveToAppPath(Context c, byte[] buffer, String dir,
			String filename) {
		boolean isSuc = false;
		OutputStream output = null;
		try {
			// Creates the directory if needed and deletes any existing file first, so the result
			// holds exactly buffer. Any exception, including from a null buffer, is printed and
			// yields false.
			File base = new File(c.getFilesDir(), dir);
			if (!base.exists()) {
				base.mkdirs();
			}

			File file = new File(c.getFilesDir(), dir + File.separator
					+ filename);
			if (file.exists()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			output = new FileOutputStream(file);

			output.write(buffer);
			output.flush();
			isSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}
}
