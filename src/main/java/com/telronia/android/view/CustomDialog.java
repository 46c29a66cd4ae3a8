/*
 * Shows a loading dialog whose status line follows numeric Bluetooth progress codes. A caller
 * passes a code to setProcessbarText, which only queues it on mHandler. handleMessage then maps
 * the code to a string resource and writes it into the status TextView. The handler reads mContext
 * and that TextView, and only the theme constructor sets them, so that constructor must be used
 * before any mapped code is sent.
 */
package com.telronia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.tools.DonutProgress;

public class CustomDialog extends Dialog {

	DonutProgress mDonutProgress;
	private Context mContext;
	private TextView mTextProcessbarStatue;
	private String mLastStr = "";

	/**
	 * Hands the context to Dialog only; it loads no layout and leaves mContext unset.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initCircleProgress();
	}

	/**
	 * Returns the screen's dp-to-pixel factor, for example 2.0 where one dp spans two pixels.
	 */
	public float getDensity(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.density;
	}

	/**
	 * The layout must be set before findViewById, which searches it; the status text starts blank
	 * until a code arrives.
	 */
	private void initCircleProgress() {
		setContentView(R.layout.loading_process_dialog_anim);
		mTextProcessbarStatue = (TextView) findViewById(R.id.text_processbar_status);
		mTextProcessbarStatue.setText("");

	}

	/**
	 * 
	 * @param status
	 *            状态码，决定显示的提示文字
	 */
	public void setProcessbarText(int status) {
		// Posting instead of setting the text lets callers on any thread report progress, since
		// only handleMessage touches the TextView.
		Message message = new Message();
		message.what = status;
		mHandler.sendMessage(message);
	}

	/**
	 * Created with no Looper argument during construction, so it handles messages on the thread
	 * that built the dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 4 has no break and runs on into case 2, which only invalidates again, so the
			// success text stays.
			case 4:
				if (mLastStr != null) {
					mTextProcessbarStatue
							.setText(mContext.getResources().getString(
									R.string.bluetooth_connect_success));
					mTextProcessbarStatue.invalidate();
				}
			case 2:
				if (mLastStr != null) {
					mTextProcessbarStatue.invalidate();
				}
				break;
			case 3:
				if (mLastStr != null) {
					mTextProcessbarStatue
							.setText(mContext.getResources().getString(
									R.string.bluetooth_start_connect));
					mTextProcessbarStatue.invalidate();
				}
				break;
			case 6:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_scaning));
					mTextProcessbarStatue.invalidate();
				}
				break;
			case 7:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_finded));
					mTextProcessbarStatue.invalidate();
				}
				break;
			case 9:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_nodevices));
					mTextProcessbarStatue.invalidate();
				}
				break;
			// Without a break, code 10 continues into case 13, so the text is set twice and ends
			// as the get-ready string.
			case 10:
				if (mLastStr != null) {
					mTextProcessbarStatue
							.setText(mContext.getResources().getString(
									R.string.bluetooth_broadcast));
					mTextProcessbarStatue.invalidate();
				}
			case 13:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_get_ready));
					mTextProcessbarStatue.invalidate();
				}
				break;
			// Code 14 likewise falls into case 16, leaving the transmit-end string shown.
			case 14:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_transmition));
					mTextProcessbarStatue.invalidate();
				}
			case 16:
				if (mLastStr != null) {
					mTextProcessbarStatue.setText(mContext.getResources().getString(
							R.string.bluetooth_transmit_end));
					mTextProcessbarStatue.invalidate();
				}
				break;
			// Other codes, such as 5, leave the text as it was.
			default:
				break;
			}
		};
	};
}
