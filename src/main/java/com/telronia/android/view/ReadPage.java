/*
 * Shows one ECG result: a stored recording's trace and heart rate in static mode (data type 2), or
 * the live heart rate otherwise. It also lets the user open a comparison page or share a captioned
 * image of the trace. setDataType must run before setFilterObj, which reads the heart rate, state
 * and recording path from the filter object according to that type. onAnimationEnd then fills the
 * views once the page transition ends. The constructor registers MyHandler with the application
 * object so that CHANGED messages sent from elsewhere update the shown heart rate.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.telronia.android.Configs;
import com.telronia.android.GlobalVariables;
import com.telronia.android.R;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.tools.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * Function: 单次检测结果显示界面
 *
 */
public class ReadPage extends BasePage implements View.OnClickListener {
	/**
	 * Message code that MyHandler treats as a new heart rate, carried in arg1.
	 */
	public static final int CHANGED = 16;
	private PowerManager.WakeLock mWakeLock;
	/** 用户检测请求数据并处理 */
	private MyHandler handler = null;
	private GlobalVariables mAPP = null;
	private Context mContext;
	private ActivityInterface mAif;
	private FileTool mDataFile;
	private TextView tv_title;
	private TextView tv_ecg_hr;
	private EcgView mEcgView;
	/**
	 * Countdown of five minutes (5*60*1000 ms, ticking each second) that finishes the host when it
	 * runs out; static mode cancels it before showing file data.
	 */
	private TimeCount mTimeout;
	/**
	 * Selects the mode: 2 is static analysis of a stored file, 1 is monitoring, and any other
	 * value takes the live-detection branch in setFilterObj.
	 */
	private int mDataType = 0; 
	/**
	 * Guards onAnimationEnd so the views are filled at most once per page instance.
	 */
	private boolean isFinishedInit = false;  //是否加载完成并填充数据了
	private String mEcgFilePath;
	private int mState = 0;
	private int mHr = 0;
	Message message = null;
	String errorCode = "";
	/**
	 * Recording path: a file name relative to the app files directory in static mode, or the last
	 * ECG record's path otherwise; it is handed to the comparison page.
	 */
	private String path;
	private boolean isBlueToothOpened;
	private boolean modeType;
	public ReadPage(Context context, View parentView, ActivityInterface aif, BasePage parentPage, EcgView ecgView){
		super(context , parentView , aif , parentPage);

		mContext = context;
		mAif = aif;    
		mDataFile = new FileTool();
		//Title
		View titleView =getTitleView(getMyViewPosition());
		View btn_back = titleView.findViewById(R.id.titlebar_read_btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView)titleView.findViewById(R.id.titlebar_read_tv_title);
		
		View btn_contrast = parentView.findViewById(R.id.read_btn_contrast); //对比
		btn_contrast.setOnClickListener(this);  
		View btn_send = parentView.findViewById(R.id.read_btn_send); //分享
		btn_send.setOnClickListener(this);  
		tv_ecg_hr = (TextView)parentView.findViewById(R.id.read_tv_ecg_hr); 
		mEcgView = ecgView;
		mTimeout = new TimeCount(5*60*1000, 1*1000);

		// The handler is published through the application object so code outside this page can
		// post CHANGED messages; the no-argument Handler binds to the constructing thread's
		// looper.
		mAPP = (GlobalVariables) mContext.getApplicationContext();
		handler= new MyHandler();
		mAPP.setHandler(handler); 
	}

	@Override
	public void setDataType(int dataType) { 
		mDataType = dataType;
	}
	@Override
	public void setFilterObj(int viewFlag, FilterObj filterObj) {
		if (null != filterObj) {
			// In static mode the flag holds the heart rate and the tag a file name, which is
			// resolved against the app's files directory, e.g. a tag "a.ecg" becomes
			// filesDir/a.ecg.
			if(mDataType==2){  //静态分析
				mHr = filterObj.getFlag();   //保存心率
				path = (String) filterObj.getTag();
				mEcgFilePath = mContext.getFilesDir()+File.separator+path;
			}else if(mDataType!=1){
				//保存心率
				mHr = filterObj.getFlag();   
				// For live results the tag must be an Integer ECG state code, later turned into
				// text for the share caption, and the path comes from the most recent ECG record
				// instead of the filter object; monitoring mode (type 1) stores nothing here.
				mState =(Integer) filterObj.getTag();
				EcgData ecg =HttpRequestTool.getLastEcgObj(mContext);
				path = ecg.getPath();
			}
		}
	}
	
	@Override
	public void onAttachedToWindow(int transitionId, int pageId){
		// Other data types keep whatever title the layout provides.
		if ( mDataType==2) { 
			tv_title.setText(R.string.title_static_ecg);  
		}
		else if(mDataType==1){
			tv_title.setText(R.string.title_monitor);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation, int nextPageId){
		//界面切换完成后,加载具体数据或开始本页业务
		//当界面切换完成后进初始化子控件内容
		if(!isFinishedInit){
			// Set before loading so a later transition into this page does not reread the file or
			// reset the label.
			isFinishedInit =true;
			if (mDataType==2) { //静态分析
				// Nothing is shown when no path was set, and the label and trace are updated only
				// when the file read returns a non-null list.
				if (!TextUtils.isEmpty(mEcgFilePath)) { 
					mTimeout.cancel();
					// The file is read once to test for null and again to get the samples passed
					// to the EcgView.
					if (null != mDataFile.readEcgFromFile(mEcgFilePath)) {
						ArrayList<Integer> ecgDatas = mDataFile.readEcgFromFile(mEcgFilePath);
						//显示连续心率  
						tv_ecg_hr.setText(new StringBuilder(mContext.getResources().getString(R.string.label_ecg_hr)).append(mHr).toString());
						mEcgView.showEcgFileDatas(ecgDatas);
						mAPP.setView(null);
					}
				}
			}else{ //实时检测
				// The live label starts from the heart rate given in setFilterObj; MyHandler
				// replaces it as CHANGED messages arrive.
				tv_ecg_hr.setText(new StringBuilder(mContext.getResources().getString(R.string.label_ecg_hr)).append(mHr).toString());
			}
		} 
	}

	@Override
	public void onDetachedFromWindow(int transitionId){
	}

	@Override
	public int getMyViewPosition() {
		return 7;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onPause(int nextViewFlag) {
		super.onPause(nextViewFlag);
		closePower();   

	}

	/**
	 * Releases the wake lock only when mWakeLock is non-null; called both on pause and on destroy.
	 */
	public void closePower(){ 
		if (null != mWakeLock) {
			mWakeLock.release(); 
		}

	}
	@Override
	public void onDestroy() { 
		closePower(); //关闭屏幕锁定 
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_read_btn_back:
			mAif.finish();
			break;
		case R.id.btn_ok:
			// Only while isBlueToothOpened is false, asks the system to enable Bluetooth under
			// request code 1, with an extra requesting a 300-second discoverable duration.
			if(!isBlueToothOpened){
				hideDialog();
				Intent localIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				localIntent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 300); 
				mAif.startActivityForResult(localIntent , 1);
			}

			break;
		case R.id.btn_cancel:
			hideDialog();
			mAif.finish();
			break;

		case R.id.read_btn_contrast:
			FilterObj o = new FilterObj();
			// The comparison page receives the recording path as its tag.
			o.setTag(path);
			showPage(9, o); 
			break;
		case R.id.read_btn_send:
			Paint mPaint = new Paint();
			mPaint.setColor(Color.MAGENTA);
			mPaint.setTextSize(sp2px(18)); 
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			int x = mContext.getResources().getDimensionPixelSize(R.dimen.text_draw_offsetX);
			int y = mContext.getResources().getDimensionPixelSize(R.dimen.text_draw_offsetY);
			// Caption example: with label text L, heart rate 72 and state text S it reads "L72
			// S10mm/mV   10mm/s", drawn in magenta at 18sp at the offsets taken from the dimension
			// resources.
			String msg = 	new StringBuilder(mContext.getResources().getString(R.string.label_ecg_hr)).append(mHr)
					.append("    ")
					.append(Configs.formatEcgState(mState,mContext))  
					.append("10mm/mV").append("   ")
					.append("10mm/s").toString(); 
			Bitmap bitmap = mEcgView.createBitmap(msg, new Point(x,y), mPaint,null); 
			// A null bitmap means the EcgView produced no image, so the user is told there is no
			// data to send.
			if(bitmap==null){
				mAif.showAlert(R.string.toast_nodata_send);
				return;
			} 
			String picPath=new StringBuilder(String.valueOf(Configs.getProPath())).append(File.separator).append("picName").append(".jpg").toString(); 
			File file = new File(picPath); 
			// The same file name is used for every share, so an earlier image is deleted before
			// saving.
			if (file.exists()&&file.isFile()) file.delete(); 

			if(Tools.saveBitmapToFile(bitmap, picPath)){
				/* 创建Intent */ 
				Intent intent = new Intent(Intent.ACTION_SEND);
				StringBuffer sb = new StringBuffer(); 
				File tempFile = new File(picPath);
				sb.append(mContext.getString(R.string.lable_intent_share_str)+"\n");
				//设置邮件标题  
				intent.putExtra(Intent.EXTRA_SUBJECT,mContext.getString(R.string.lable_intent_share_name));  
				//设置邮件内容  
				intent.putExtra(Intent.EXTRA_TEXT, sb.toString()); 
				//附件
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(tempFile));
				// The wildcard type lets any app that accepts ACTION_SEND appear in the chooser;
				// the image travels as a file URI in EXTRA_STREAM.
				intent.setType("*/*");
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.lable_intent_share)));   
			}else{
				//返回画图失败
				bitmap.recycle(); 
			}  
			break;
		}
	}
	/**
	 * Converts scale-independent pixels using the display's scaled density, e.g. 18sp at a scaled
	 * density of 2.0 gives 36px, so the caption follows the user's font size setting.
	 */
	private float sp2px(float sp){ 
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics(); 
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp, metrics); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){ 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true while modeType is set; otherwise the result is whether a dialog is showing.
		if (modeType) { 
			modeType = true;
			return modeType;
		}else{
			return isDialogShow();
		}
	} 

	@SuppressLint("HandlerLeak")
	public final class MyHandler extends Handler{ 
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only CHANGED is handled: arg1 becomes the new heart rate and the label is rebuilt
			// from the label string plus that number.
			switch(msg.what){
			case CHANGED: 
				mHr = msg.arg1;
				tv_ecg_hr.setText(new StringBuilder(mContext.getResources().getString(R.string.label_ecg_hr)).append(mHr).toString());
				break;
			} 
		} 
	}
	private Handler mHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0 to 3 map to upload success, upload failure, login failure and communication
			// failure alerts.
			switch (msg.what) {

			case 14:
				Tools.getLoginSessionId(mContext);
				System.currentTimeMillis();
				break;
			case 0: //上传成功
				mAif.showAlert(R.string.toast_upload);  
				break;
			case 1: //上传失败   
				mAif.showAlert(R.string.toast_upload_err);  
				break;
			case 2: //登录失败 
				mAif.showAlert(R.string.toast_login_err); 
				break; 
			case 3: //通讯失败 
				mAif.showAlert(R.string.toast_net_error);   
				break; 
			}
		}
	};
	
	private void hideInputMethod() {
		// Waits one second on a background thread, then toggles the soft keyboard with
		// HIDE_NOT_ALWAYS; an interrupt only cuts the wait short, and the toggle still runs.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}.start();
	}

	/**
	 * 计时器
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the host is closed through the ActivityInterface.
			mAif.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示 
		}
	} 

}
