/*
 * Asks the update server for the newest version code and passes the reply to view.UpdateManager,
 * which compares versions and prompts the user. checkUpdate checks connectivity first and then
 * starts the request with this object as the listener. onResult reposts onto the main looper
 * before it touches any UI. isToast decides whether the no-network and error cases are shown to
 * the user.
 */
package com.telronia.android.updata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telronia.android.R;
import com.telronia.android.json.obj.UpdatesObj;
import com.telronia.android.net.HttpGetResult;
import com.telronia.android.tools.Tools;
import com.telronia.android.view.UpdateManager;

/**
 * 检查更新：向服务器 checkVersion.php 询问最新版本，再交给 UpdateManager 比较版本、提示和下载。
 * isToast 为 true（用户从菜单检查）时，已是最新版本或网络不通都会提示。
 */
public class UpdataManager implements HttpGetResult.YCListener {
	private static final String CHECK_URL = "http://updates.example/api/checkVersion.php?versionCode=1";
	private static final int CHECK_VERSION = 18;

	private Context mContext;
	private boolean isToast;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdataManager(Context context, boolean isToast) {
		mContext = context;
		this.isToast = isToast;
	}

	public void checkUpdate() {
		if (!Tools.checkNet(mContext)) {
			if (isToast) {
				Toast.makeText(mContext, R.string.toast_net_failed_checkout_mobile, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// CHECK_VERSION comes back to onResult as dataType, which onResult does not read.
		new HttpGetResult(this, mContext).getDataFromNet(CHECK_URL, CHECK_VERSION);
	}

	@Override
	public void onResult(final Object result, int dataType, final int responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only HTTP 200 counts as an answer, and its result is cast to the JSON string.
				if (responseCode == 200) {
					UpdatesObj updatesObj = Tools.getUpdatesJson((String) result);
					UpdateManager manager = new UpdateManager(mContext);
					manager.isToast = isToast;
					manager.checkUpdate(updatesObj.getCode(), updatesObj.getUrl());
				} else if (isToast) {
					Toast.makeText(mContext, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
