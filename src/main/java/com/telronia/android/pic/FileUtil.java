/*
 * Writes a bitmap as a full-quality JPEG into the app's files directory and returns where it went.
 */
package com.telronia.android.pic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * 头像图片的本地保存
 */
public class FileUtil {

	/** 图片存为程序目录下的 jpg 文件，返回它的绝对路径；失败时返回 null */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A failed compress returns null, just as an IOException does.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("FileUtil", "saveFile " + file, e);
			return null;
		} finally {
			// The stream is closed on every path; an error while closing is ignored because the
			// result is already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
