/*
 * Runs the app's settings-style page. Its click handler goes back, calls Tools.doHistoryZip for
 * backup and restore, opens page 19, or starts an update check. The update check goes through
 * HttpGetResult with request id 18. onResult parses the reply into updatesObj and posts to
 * mHandler, which hands the version code and address to UpdateManager. A separate Bluetooth prompt
 * runs from dialog to startBluetooth to connectionDialog, and the TimeCount countdown closes the
 * shared dialog when time runs out.
 */
package com.telronia.android.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.json.obj.UpdatesObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.net.HttpGetResult;
import com.telronia.android.net.YCHttpHandler;
import com.telronia.android.tools.Tools;

public class MorePage extends BasePage implements View.OnClickListener, HttpGetResult.YCListener {

	/**
	 * Static so the TimeCount inner class can reach it as MorePage.dialog; each call to
	 * connectionDialog replaces it.
	 */
	private static AlertDialog dialog;
	private Context mContext;
	private ActivityInterface mAif;
	private BluetoothDevice device = null;
	/**
	 * Started by startBluetooth and cancelled by the connecting dialog's cancel button.
	 */
	private TimeCount time;
	/**
	 * In milliseconds: 60000 is one minute.
	 */
	private int COUNTDOWN_TIME = 60000;
	/**
	 * Filled by onResult from the update reply before message 0 is posted, so the handler finds it
	 * already set.
	 */
	private UpdatesObj updatesObj;

	@SuppressWarnings("deprecation")
	public MorePage(Context c, View view, ActivityInterface aif) {
		super(c, view, aif);
		mContext = c;
		mAif = aif;

		View btn_back = view.findViewById(R.id.title_more_btn_back);
		btn_back.setOnClickListener(this);

		View tv_backup = view.findViewById(R.id.tv_backup);
		tv_backup.setOnClickListener(this);

		View tv_regain = view.findViewById(R.id.tv_regain);
		tv_regain.setOnClickListener(this);

		View tv_update = view.findViewById(R.id.tv_update);
		tv_update.setOnClickListener(this);

		View tv_synopsis = view.findViewById(R.id.tv_synopsis);
		tv_synopsis.setOnClickListener(this);

		View tv_open_bluetooth = view.findViewById(R.id.tv_bluetooth_settings);
		tv_open_bluetooth.setOnClickListener(this);

	}

	/**
	 * Passed back to showPrevious by goBack; it stays 1 until onAttachedToWindow gives the
	 * caller's flag.
	 */
	private int mFromViewFlag = 1;

	@Override
	public void onAttachedToWindow(int flag, int pos) {
		mFromViewFlag = flag;
	}

	private boolean isFinishedInit = false;

	@Override
	public void onAnimationEnd(Animation animation, int id) {
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void onDetachedFromWindow(int flag) {

	}

	@Override
	public int getMyViewPosition() {
		return 3;
	}

	private void goBack() {
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, leaves the page and is consumed.
		goBack();
		return true;
	}

	@Override
	public void onDestroy() {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.title_more_btn_back:
			goBack();
			break;

		case R.id.tv_backup: // 备份
			// The source is the history folder under the app's internal files directory and the
			// target is the backup path from Tools.getProPath. The success alert follows right
			// away and does not check any result.
			Tools.doHistoryZip(
					mContext.getFilesDir() + "/history",
					Tools.getProPath("backup"));
			mAif.showAlert(R.string.toast_backup);
			break;

		case R.id.tv_regain: // 恢复
			// The same call with the arguments reversed: history.zip under the backup path is the
			// source, and the internal history folder is the target.
			Tools.doHistoryZip(Tools.getProPath("backup") + "history.zip",
					mContext.getFilesDir() + "/history");
			mAif.showAlert(R.string.toast_regain);
			break;

			// 检查更新
		case R.id.tv_update:
			if (Tools.checkNet(mContext)) {
				// The value sent as versionCode is this constant platform string "1".
				String platform = "1";
				String url = "http://updates.example/api/checkVersion.php" + 
				"?"+"versionCode="+platform;
				HttpGetResult httpGetResult = new HttpGetResult(this, mContext);
				// Request id 18 is how onResult recognises this reply.
				httpGetResult.getDataFromNet(url,
						18);
				YCHttpHandler http = new YCHttpHandler(mContext);
				// The progress dialog stays up until onResult calls hideProgressDialog.
				mAif.showProgressDialog(http, null, mContext.getResources()
						.getString(R.string.dialog_find));
			} else {
				mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
			}
			break;

			// 简介
		case R.id.tv_synopsis:
			mAif.showPage(getMyViewPosition(), 19, -1,
					null, -1, MAnimation.push_left_in, MAnimation.push_left_out);
			break;

		}
	}

	//服务器返回的json业务
	@Override
	public void onResult(Object result, int mode, int errNo) {
		// The dialog is hidden first, so it closes for every reply, including failed ones and
		// other request ids.
		mAif.hideProgressDialog();
		switch (mode) {

		case 18:
			if (errNo == 200) {
				String json = (String) result;

				updatesObj = Tools.getUpdatesJson(json);
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
	}

	// 处理有关UI的handler
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//检查更新
			case 0:
				if (updatesObj != null) {
					UpdateManager manager = new UpdateManager(mContext);
					
					// 检查软件更新  
					manager.isToast = true;
					manager.checkUpdate(updatesObj.getCode(), updatesObj.getUrl());
					
				}
				break;

			case 1:
				showPage(14, null);
				break;

			case 2:
				mAif.showAlert(R.string.toast_net_error);
				break;

			}
		}

	};

	private void startBluetooth() {
		// Starts the countdown, then shows the connecting dialog; onFinish closes that dialog
		// unless cancel stops the timer first.
		time.start();
		connectionDialog();
	}

	// 连接蓝牙dialog
	public void connectionDialog() {
		// Cancel closes the dialog and cancels the timer, so onFinish's dismiss and alert do not
		// follow.
		dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.id_prompt)
				.setMessage(
						mContext.getResources().getString(
								R.string.label_connecting_bluetooth))
				.setNegativeButton(R.string.id_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								time.cancel();
							}
						}).create();
		System.out.println("MorePage被调用了");
		dialog.show();
	}

	// 连接蓝牙提示dialog
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.id_prompt);
		builder.setMessage(mContext.getResources().getString(
				R.string.service_bluetooth_detail));
		builder.setPositiveButton(R.string.id_start,
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startBluetooth();
					}
				});
		builder.setNegativeButton(R.string.id_noconnect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	// 延时隐藏输入法
	private void hideInputMethod() {
		new Thread() {
			public void run() {
				try {
					// Waits one second on a background thread before toggling the soft keyboard;
					// an interrupt is only logged, and the toggle still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InputMethodManager imm = (InputMethodManager) mContext
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}.start();
	}

	// 连接蓝牙倒计时
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs only when the full countdown ends without a cancel: it closes the connecting
			// dialog and shows the not-found alert.
			MorePage.dialog.dismiss();
			// 获取不到蓝牙
			mAif.showAlert(R.string.toast_not_bluetooth);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Logs the whole seconds left (45500 ms prints 45), followed by the resource id
			// number.
			System.out.println("========" + millisUntilFinished / 1000
					+ R.string.add_success);
		}
	}
}
