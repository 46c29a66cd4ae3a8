/*
 * Compares the server's version code with the installed one. When the server's is newer, it leads
 * the user through a notice dialog, a download dialog with a progress bar, and then the package
 * installer. checkUpdate stores the APK URL for the later steps. showDownloadDialog creates the
 * progress views and starts DownloadApkThread, which writes the file and reports through mHandler
 * messages. mHandler runs on the main looper, so all dialog and progress updates happen there. The
 * cancel button stops the thread through the volatile cancelUpdate flag.
 */
package com.telronia.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telronia.android.R;
import com.telronia.android.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：服务器给出的版本号比本程序的新时，提示更新，下载APK（显示进度）并安装；
 * 已是最新版本时，若 isToast 则提示。
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	/** 已是最新版本时是否提示 */
	public boolean isToast;

	private Context mContext;
	private String mApkUrl;
	private File mApkFile;
	private int progress;
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.toast_net_download_err, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * @param code 服务器上的版本号
	 * @param url  新版本APK的地址
	 */
	public void checkUpdate(int code, String url) {
		mApkUrl = url;
		// Example: a server code of 18 against an installed 17 shows the notice, while 18 against
		// 18 does not; a failed version lookup counts as 0, so any positive code prompts.
		if (code > getVersionCode()) {
			showNoticeDialog();
		} else if (isToast) {
			Toast.makeText(mContext, R.string.danqianyijinshizuixinbanben, Toast.LENGTH_LONG).show();
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode", e);
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The thread notices this at its next read, closes its streams and sends
						// no finish message, so the partly written file is not installed.
						cancelUpdate = true;
					}
				})
				.create();
		mDownloadDialog.show();
		// Every download goes to the same telronia/update/telronia.apk and replaces the previous
		// file.
		mApkFile = new File(Tools.getProPath("update"), "telronia.apk");
		new DownloadApkThread().start();
	}

	/** 下载APK，进度和结果交给 mHandler */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
				conn.connect();
				// getContentLength is -1 when the server sends no length; progress is then never
				// updated and the bar stays where it was.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(mApkFile);
				try {
					int count = 0;
					byte[] buf = new byte[4096];
					int n;
					while (!cancelUpdate && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Long arithmetic keeps count * 100 from overflowing int for files
							// above about 21 MB; for example, 1,500 of 6,000 bytes gives 25.
							progress = (int) ((count * 100L) / length);
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
					}
				} finally {
					fos.close();
					is.close();
					conn.disconnect();
				}
				// A cancelled download sends nothing here, because its dialog was already
				// dismissed by the cancel button.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (IOException e) {
				Log.e(TAG, "download " + mApkUrl, e);
				// Any IOException while connecting, reading or writing dismisses the dialog and
				// shows the download error toast.
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		}
	}

	private void installApk() {
		if (!mApkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW on a file URI with the package-archive MIME type targets the installer;
		// NEW_TASK lets a non-activity context start it.
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
