/*
 * Shows an about screen with a logo chosen by language, the app version, underlined link and phone
 * texts, and a back button. The three-argument constructor fills all of these, while the
 * four-argument one only wires the back button found through the title view. onAttachedToWindow
 * records where the page was opened from, and goBack returns there.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;

import java.util.Locale;

public class ExplanationPage extends BasePage implements View.OnClickListener {
	private Context mContext;
	private ActivityInterface mAif;
	/**
	 * Return target for goBack; it is 3 until onAttachedToWindow replaces it.
	 */
	private int mFromViewFlag = 3;
	private ImageView iv;
	public ExplanationPage(Context context, View v, ActivityInterface aif) {
		super(context, v, aif);
		mContext = context;
		mAif = aif;
		
		Locale l = context.getResources().getConfiguration().locale;
		String language = l.getLanguage();
		iv = (ImageView) v.findViewById(R.id.iv_logo);
		// Only Chinese and English pick a logo; any other language leaves the image's background
		// as the layout set it.
		if (language.equals("zh")) {
			iv.setBackgroundResource(R.drawable.logo_zh);
        }else if(language.equals("en")){
        	iv.setBackgroundResource(R.drawable.logo_en);
        }
		
		View backTxBtn = v.findViewById(R.id.titlebar_explanatin_btn_back);
		backTxBtn.setOnClickListener(this);
		String tv_yicheng_url = mContext.getResources().getString(
				R.string.label_yicheng_url);

		String tv_official_url = mContext.getResources().getString(
				R.string.label_official_url);

		String tv_phone = mContext.getResources().getString(
				R.string.label_phone2);
		
		// getVersionName catches its own failures and returns an empty string, so the shown text
		// falls back to just V.
		String ver_data = "";
		try {
			ver_data = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView yc_ver = (TextView) v.findViewById(R.id.tv_ver);
		// The u tags make Html.fromHtml underline the text, which reads V followed by the
		// package's versionName.
		yc_ver.setText(Html.fromHtml("<u>V"+ver_data+"</u>"));

		TextView yicheng_url = (TextView) v
				.findViewById(R.id.tv_yicheng_url);
		yicheng_url.setText(Html.fromHtml("<u>" + tv_yicheng_url
				+ "</u>"));

		TextView official_url = (TextView) v
				.findViewById(R.id.tv_official_url);
		official_url.setText(Html.fromHtml("<u>" + tv_official_url
				+ "</u>"));

		TextView phone = (TextView) v.findViewById(R.id.tv_phone);
		phone.setText(Html.fromHtml("<u>" + tv_phone + "</u>"));
	}

	public ExplanationPage(Context context, View v, ActivityInterface aif,
			BasePage parent) {
		super(context, v, aif, parent);
		mContext = context;
		mAif = aif;
		// Finds the back button in the title bar for this page's position rather than in v, and
		// sets none of the logo or texts.
		View backTxBtn = getTitleView(getMyViewPosition()).findViewById(
				R.id.titlebar_explanatin_btn_back);
		backTxBtn.setOnClickListener(this);
	}

	@Override
	public int getMyViewPosition() {
		return 19;
	}

	@Override
	public void onAttachedToWindow(int fromViewFlag, int whichAnimation) {
		mFromViewFlag = fromViewFlag;
	}

	@Override
	public void onStart() {
		
	}

	private void goBack() {
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		goBack();
		return true;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.titlebar_explanatin_btn_back:
			goBack();
			break;
		}
	}
	
	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		String version = "";
		// Flag 0 asks getPackageInfo for no extra details; only versionName is read, and any
		// failure leaves version empty.
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;

	}

}
