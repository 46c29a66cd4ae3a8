/*
 * Static helpers used across the app: a connectivity check, date formatting, an app directory on
 * external storage, saving and loading bitmaps, parsing the update and login JSON replies, the
 * login sessionId in the userInfo preferences, and zip backup and restore of a history directory.
 * The file and JSON helpers catch their own failures and log them under TAG. They return false,
 * null or a partly filled object instead of throwing. The private zipDir, unzip, copy and
 * closeQuietly do the stream work for the public file helpers.
 */
package com.telronia.android.tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.telronia.android.json.obj.UpdatesObj;
import com.telronia.android.json.obj.YCLoginObj;

/**
 * 公共工具：网络状态、时间格式、文件路径、图片、服务器json解析、登录sessionId、历史数据备份恢复
 */
public class Tools {

	private static final String TAG = "Tools";

	/** 当前是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network (null info) counts as offline, and so does one that exists but
		// is not connected.
		return info != null && info.isConnected();
	}

	/** 今天的日期，yyyy-MM-dd */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 毫秒时间转成 yyyy-MM-dd HH:mm:ss */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 程序在存储卡上的目录 telronia/subDir/，以分隔符结尾 */
	public static String getProPath(String subDir) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"telronia" + File.separator + subDir);
		if (!dir.exists()) {
			// The mkdirs result is not checked, so the path is returned whether or not the
			// directory could be made.
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 图片存为jpg文件 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is the highest JPEG setting; ok is what compress reported, so false can
			// come back without any exception.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			return ok;
		} catch (IOException e) {
			Log.e(TAG, "saveBitmapToFile " + path, e);
			return false;
		} finally {
			closeQuietly(os);
		}
	}

	/** 读assets中的图片 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e(TAG, "getImageFromAssetsFile " + fileName, e);
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	/** 版本检查的返回：{"code":版本号,"url":"apk地址"} */
	public static UpdatesObj getUpdatesJson(String json) {
		UpdatesObj obj = new UpdatesObj();
		try {
			JSONObject jo = new JSONObject(json);
			// optInt yields 0 when code is missing or not a number, and the null fallback below
			// keeps a missing url as null.
			obj.setCode(jo.optInt("code"));
			obj.setUrl(jo.optString("url", null));
		} catch (JSONException e) {
			Log.e(TAG, "getUpdatesJson " + json, e);
		} catch (NullPointerException e) {
			Log.e(TAG, "getUpdatesJson null");
		}
		return obj;
	}

	/** 登录的返回：{"status":true,"sessionId":"..."} */
	public static YCLoginObj getLoginJson(String json) {
		// Parsed the same way as getUpdatesJson: a missing status reads as false, a missing
		// sessionId reads as null, and a parse failure leaves obj at its defaults.
		YCLoginObj obj = new YCLoginObj();
		try {
			JSONObject jo = new JSONObject(json);
			obj.setStatus(jo.optBoolean("status"));
			obj.setSessionId(jo.optString("sessionId", null));
		} catch (JSONException e) {
			Log.e(TAG, "getLoginJson " + json, e);
		} catch (NullPointerException e) {
			Log.e(TAG, "getLoginJson null");
		}
		return obj;
	}

	/** sessionId 存在 userInfo 中，ECGServicesPage 从那里读 */
	public static void setLoginSessionId(Context context, String sessionId) {
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// commit writes to disk before returning, so a later getLoginSessionId sees the new value.
		sp.edit().putString("sessionId", sessionId).commit();
	}

	public static String getLoginSessionId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Callers get the given default rather than null when no sessionId was ever stored.
		return sp.getString("sessionId", "");
	}

	/**
	 * 备份与恢复：src 是目录时，把它打包成 dst 目录下的 <目录名>.zip；
	 * src 是 .zip 文件时，把它解压到 dst 目录。
	 */
	public static void doHistoryZip(String src, String dst) {
		File source = new File(src);
		try {
			if (source.isDirectory()) {
				File dir = new File(dst);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Example: src /sd/telronia/history with dst /sd/backup gives
				// /sd/backup/history.zip; an existing file of that name is overwritten.
				File zip = new File(dir, source.getName() + ".zip");
				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
				try {
					// Entry names start relative to source, so history/a/b.txt is stored as
					// a/b.txt and unzip recreates it directly under dst.
					zipDir(zos, source, "");
				} finally {
					zos.close();
				}
			} else if (source.isFile()) {
				// Any existing plain file is handed to unzip, whatever its extension.
				unzip(source, new File(dst));
			} else {
				Log.e(TAG, "doHistoryZip: no " + src);
			}
		} catch (IOException e) {
			Log.e(TAG, "doHistoryZip " + src + " -> " + dst, e);
		}
	}

	private static void zipDir(ZipOutputStream zos, File dir, String prefix)
			throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null when dir cannot be listed; that subtree is then left out without
		// any log entry.
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// Directories get an entry of their own ending in "/", so empty ones survive the
				// round trip and unzip recreates them with mkdirs.
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				zipDir(zos, f, name + "/");
			} else {
				zos.putNextEntry(new ZipEntry(name));
				InputStream is = new FileInputStream(f);
				try {
					copy(is, zos);
				} finally {
					is.close();
				}
				zos.closeEntry();
			}
		}
	}

	private static void unzip(File zip, File dir) throws IOException {
		// The trailing separator keeps a sibling such as /data/backup2 from passing the prefix
		// test meant for /data/backup.
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Entries whose canonical path falls outside dir, for example names containing
				// ../, are skipped rather than written.
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parents are made here because an archive may list a file before its
					// directory entry, or without one.
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						// ZipInputStream reports -1 at the end of the current entry, so copy
						// writes only this entry's bytes.
						copy(zis, os);
					} finally {
						os.close();
					}
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
