/*
 * Shows one saved ECG report. On each attach it reads the last record's path, time and heart rate
 * from the "ecgHistory" preferences, then loads and analyses the sample file. It fills the views
 * with a 100-point score, heart rate, rhythm findings and QT/QRS intervals. The constructor binds
 * views once through init, so later callbacks can assume they exist. The ECG button forwards the
 * stored path and rate to HorizontalActivity, and back or any key returns to the previous page.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronia.android.Configs;
import com.telronia.android.HorizontalActivity;
import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.ecganalysis.AnalysisResult;
import com.telronia.ecganalysis.EcgAnalysis;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportPage extends BasePage implements View.OnClickListener {
	private Context mContext;
	private ActivityInterface mAif;
	private View mView;
	private int mFromViewFlag = 4;
	private EcgAnalysis m_ecgAnalysis = new EcgAnalysis();
	/**
	 * Reused across attaches and cleared before each fill, so only the current analysis's warning
	 * levels are compared.
	 */
	List<Integer> arrList = new ArrayList<Integer>();
    /**
     * Relative record name from preferences. dirPath prefixes it with the app files directory and
     * is what gets read, while path itself is what the ECG button forwards.
     */
    String path=null;
	String dirPath =null;
	TextView mRepTime;// 日期
	TextView mRepGoal;// 综合得分
	TextView mRepHr;// 心率
	TextView mRepWarning;// 心率状态
	TextView mRepAlarm;// 异常
	TextView mRepArr;//心律
	TextView mRepQrs,mRepQT,mRepST;// qrs时间间距,心律异常

	ImageView mSmileView;

	private SharedPreferences sp;
	private ArrayList<Integer> mEcglist;
	private boolean isFinishedInit = false;

	public ReportPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mAif = aif;
		mView = view;
		init();
	}

	private void goBack() {
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.title_report_btn_back:
			goBack();
			break;
		case R.id.btn_ecg:
			Intent intent = new Intent();
			intent.setClass(mContext, HorizontalActivity.class);
			intent.putExtra("Extra_EcgType", 2);
			// Falls back to 0 when no rate was saved. sp is only set in onAttachedToWindow, so
			// this needs the page to have been attached first.
			int hr = sp.getInt("hr", 0);
			intent.putExtra("path", path);
			intent.putExtra("hr", hr);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation, int fromFlag) {
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	/**
	 * The back and ECG buttons are optional in the layout, so listeners are only attached when
	 * they are found.
	 */
	private void init() {

		mRepTime = (TextView) mView.findViewById(R.id.report_time);
		mRepGoal = (TextView) mView.findViewById(R.id.report_goal);
		mSmileView = (ImageView) mView.findViewById(R.id.report_smile);
		mRepQT = (TextView) mView.findViewById(R.id.report_qt);
		mRepHr = (TextView) mView.findViewById(R.id.report_hr);
		mRepArr= (TextView) mView.findViewById(R.id.report_arr);
		mRepST= (TextView) mView.findViewById(R.id.report_st);
		mRepAlarm = (TextView) mView.findViewById(R.id.report_alarm);
		mRepWarning= (TextView) mView.findViewById(R.id.report_warning);
		mRepWarning.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		// 返回键
		View btn_back = mView.findViewById(R.id.title_report_btn_back);
		if (btn_back != null) {
			btn_back.setOnClickListener(this);
		}
		View btn_ecg = mView.findViewById(R.id.btn_ecg);
		if (btn_ecg != null) {
			btn_ecg.setOnClickListener(this);
		}
	}

	// 取列表中最大值的位置
	public int getMax(List<Integer> arr) {
		// Needs a non-empty list because it reads index 0 first; the caller only invokes it when
		// arrcnt > 0. The comparison is strict, so on ties the first index wins, e.g. levels [2,
		// 3, 3] give 1.
		int max = arr.get(0), maxpose = 0;
		for (int x = 1; x < arr.size(); x++) {
			if (arr.get(x) > max) {
				max = arr.get(x);
				maxpose = x;
			}
		}
		return maxpose;
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	public void onAttachedToWindow(int flag, int position) {
		sp = mContext.getSharedPreferences("ecgHistory", Context.MODE_PRIVATE);
        path= sp.getString("path", null);
        dirPath=mContext.getFilesDir()+File.separator+path;
		// A missing time defaults to 0 and is shown as the epoch.
		long time = sp.getLong("time", 0L);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm");
		Date date = new Date(time);
		mRepTime.setText(formatter.format(date));
		// Score starts at 100 and loses points for heart rate away from 76 and for the worst
		// arrhythmia level. Integer division truncates: hr 75 gives |75-76|*1/3 = 0, so 100; hr
		// 120 gives 100-60 = 40; hr 50 gives 100-26 = 74.
		int sum = 100;

		int hr = sp.getInt("hr", 0);
		if (hr > 140) {
			sum = sum - (hr - 76) * 3 / 2;
			mRepHr.setTextColor(Color.RED);
		} else if (hr <= 140 && hr > 100) {
			sum = sum - (hr - 60) * 1;
			mRepHr.setTextColor(Color.RED);
		} else if (hr <= 100 && hr > 80) {
			sum = sum - (hr - 76) * 1 / 2;
			mRepHr.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		} else if (hr <= 80 && hr > 70) {
			sum = sum - Math.abs((hr - 76)) * 1 / 3;
			mRepHr.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		} else if (hr <= 70 && hr >= 60) {
			sum = sum - Math.abs((hr - 76)) * 1 / 2;
			mRepHr.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		} else if (hr < 60 && hr >= 40) {
			sum = sum - (76 - hr) * 1;
			mRepHr.setTextColor(Color.RED);
		} else {
			sum = sum - (76 - hr) * 3 / 2;
			mRepHr.setTextColor(Color.RED);
		}
		mRepArr.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		String strHr = mContext.getResources()
				.getString(R.string.bencixinlv)
				+ " "
				+ hr
				+ " "
				+ mContext.getResources()
						.getString(R.string.cifen);	
		
		FileTool fileTool = new FileTool();
		mEcglist = fileTool.readEcgFromFile(dirPath);
		// With no sample list, only the time and heart-rate colour change; the score, rhythm and
		// interval views keep their earlier text.
		if(mEcglist!=null){
		int ecgLength = mEcglist.size();
		int ecgData[] = new int[ecgLength];
		for (int i = 0; i < ecgLength; i++) {
			// Samples are negated before filtering, flipping the waveform's polarity.
			ecgData[i] = -mEcglist.get(i);
		}
		// Init, filter, analyse and Finish run in this order on the one analyser instance, which
		// is re-initialised on the next attach.
		m_ecgAnalysis.EcgAnalysisInit(100, 0, 100);
		int[] filterEcgData = m_ecgAnalysis.EcgFilterMain(ecgData,
				ecgLength);
		AnalysisResult arrresult = m_ecgAnalysis.EcgAnalysisMain2(
				filterEcgData, ecgLength);
		m_ecgAnalysis.Finish();
		int arrBe = arrresult.beats;
		String arrCount = mContext.getResources()
				.getString(R.string.bencijiance) + arrBe
				+ mContext.getResources().getString(R.string.benciyouxiaoxinbo);
		String arrstr;
		if (arrresult.arrcnt > 0) {
			arrList.clear();
			for (int i = 0; i < arrresult.arrcnt; i++) {
				int level = arrresult.arr[i].warninglevel;
				arrList.add(level);
			}
			// The finding with the highest warning level decides both the penalty and the text
			// shown; levels outside 1 to 3 cost nothing.
			int index = getMax(arrList);
			int arrno = arrresult.arr[index].arrType;
			int arrlevel = arrresult.arr[index].warninglevel;
			if (arrlevel == 1){
				sum = sum - 5;
				}	
			else if (arrlevel == 2){
				sum = sum - 10;}
			else if (arrlevel == 3){
				sum = sum - 15;
				}	
			arrstr = Configs.formatEcgAnalysis(arrno, mContext);
			// Type 26 replaces both the beat-count line and the finding with the same string and
			// turns the rhythm line red.
			if (arrno == 26) {
				arrCount = mContext.getResources().getString(
						R.string.ecg_analise26);
				arrstr = mContext.getResources().getString(
						R.string.ecg_analise26);
				mRepArr.setTextColor(Color.RED);
			}
			mRepAlarm.setTextColor(Color.RED);

		} else {
			arrstr = Configs.formatEcgAnalysis(10000, mContext);
			mRepAlarm.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		}

		mRepAlarm.setText(arrstr);
		mRepArr.setText(arrCount);
		mRepHr.setText(strHr);	

		// Zero or negative scores become 30, so hr 150 (100-111 = -11) shows 30.
		if (sum <= 0) {
			sum = 30;
		}
		
		// With a rate of 60 to 100, a score of 85 or more is green and lower is yellow. Otherwise
		// 60 to 84 is yellow and anything else red; hr 50 with no findings scores 74, yellow.
		if(hr >= 60 && hr <= 100){//心率正常
			if(sum >= 85){
				mRepGoal.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
				mSmileView.setImageResource(R.drawable.bg_report_normal);
			}else{
				mRepGoal.setTextColor(Color.rgb(255, 215, 0));
				mSmileView.setImageResource(R.drawable.bg_report_high);
			}		
		}else{
			if(sum >= 60 && sum < 85){
				mRepGoal.setTextColor(Color.rgb(255, 215, 0));
				mSmileView.setImageResource(R.drawable.bg_report_high);
			}else{
				mRepGoal.setTextColor(Color.RED);
				mSmileView.setImageResource(R.drawable.bg_report_low);
			}
		}
		
		mRepGoal.setText(String.valueOf(sum));

		// Both values are scaled by 10 and shown in ms. Only 1 to 999 is printed; anything else,
		// including 0, shows a dash placeholder.
		int qt = arrresult.qt * 10;
		int qrs = arrresult.qrs * 10; 
		String strQt = String.valueOf(qt) + " ms";
		String strQrs = String.valueOf(qrs) + " ms";
       
		if(qt > 0 && qt < 1000){
			strQt = String.valueOf(qt) + " ms";
		}else{
			strQt = " ———ms";
		}
		
		if(qrs > 0 && qrs < 1000){
			strQrs = String.valueOf(qrs) + " ms";
		}else{
			strQrs = " ———ms";			
		}
		
		mRepQT.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		mRepQT.setText(mContext.getResources().getString(R.string.QTjianqi)
				+ strQt 
				+ "\n"
				+ mContext.getResources().getString(R.string.QRSjianqi)
				+ strQrs);
		mRepST.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
		// The ST line always gets the fixed no-exception string regardless of the analysis.
		mRepST.setText(mContext.getResources().getString(R.string.exception_no));
		}

	}

	@Override
	public void onDetachedFromWindow(int flag) {

	}

	@Override
	public int getMyViewPosition() {
		return 20;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not just back, returns to the previous page and is reported as handled.
		goBack();
		return true;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onDestroy() {

	}

}
