/*
 * Drives the app's home screen: it shows the newest saved reading of one measurement kind, handles
 * the top buttons and the popup menu, and runs the avatar crop-and-upload flow. At startup it
 * reads the login card from preferences and the last measured kind from the typeW table, then
 * fills one of eight result panels from the matching SQLite table. Measurement callbacks arrive
 * through ExchangeInterface from an EcgController or a BluetoothSPP. Each one records its kind
 * with WriteData, packs the values into a Bundle and posts it to aHandler, which redraws the
 * panel, and then drops the Bluetooth link. The Bluetooth adapter comes from a bound service
 * through serviceListener and is passed on to mBtEventHandler and mBtMessage.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telronia.android.GlobalVariables;
import com.telronia.android.HorizontalActivity;
import com.telronia.android.MainActivity;
import com.telronia.android.R;
import com.telronia.android.bluetooth.BleMessage;
import com.telronia.android.bluetooth.BtEventHandler;
import com.telronia.android.bluetooth.ServiceBinder;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.device.BluetoothSPP;
import com.telronia.android.device.EcgController;
import com.telronia.android.device.ExchangeInterface;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.json.obj.UpdatesObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.net.HttpGetResult;
import com.telronia.android.pic.CircleImg;
import com.telronia.android.pic.FileUtil;
import com.telronia.android.pic.NetUtil;
import com.telronia.android.pic.SelectPicPopupWindow;
import com.telronia.android.popupwindow.PopupListAdapter;
import com.telronia.android.popupwindow.PopupMessage;
import com.telronia.android.tools.Tools;
import com.telronia.android.updata.UpdataManager;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons, as the upload-result listener for HTTP requests
 * (onResult) and as the device callback sink (ExchangeInterface) for the measurement controller it
 * creates in onClick.
 */
public class MainPage extends BasePage implements View.OnClickListener,HttpGetResult.YCListener,ExchangeInterface{
	private View mView;
	private CircleImg avatarImg;
	private Context mContext;
	private ActivityInterface mAif;
	private UpdatesObj updatesObj;
	/**
	 * Receives the Bluetooth adapter and event handler whenever serviceListener reports the
	 * adapter was created, and is cleared to nulls when it is destroyed; it may be null, so both
	 * paths check it first.
	 */
	BleMessage mBtMessage;
	//弹出框的变量集合
	private List<PopupMessage> data = new ArrayList<PopupMessage>();
	private ListView listView;
	private PopupWindow popupWindow;
	private View popView;
	/**
	 * Card number of the current user, set in onAnimationEnd from the "isLogin" preferences or a
	 * fallback literal; every showLast* reader except showLastBFD filters rows by it, and the
	 * upload sends it as a header.
	 */
	private String icCard;
	/**
	 * icPwd goes with icCard as the upload header; urlpath is the local file that setPicToView
	 * saved and that uploadImageRunnable then reads back as the request body.
	 */
	private String icPwd,urlpath;
	/**
	 * Decides whether the avatar opens the photo menu and whether the login button shows page 21
	 * or page 5; it becomes true only when both a card and a password are found in preferences.
	 */
	private boolean isLogin = false;
	/**
	 * Written by the radio listener in the profile dialog (1 for the woman button, 0 for the man
	 * button) and passed to UserInfo; as an int field it stays 0 if no button is ever checked.
	 */
	private int isGender;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Progress dialog opened by setPicToView before the upload thread starts; each branch of
	 * handler dismisses it, so the upload always posts exactly one message to close it.
	 */
	private ProgressDialog pd ;
	/**
	 * Static, so the last connection dialog is shared by every instance; TimeCount.onFinish
	 * dismisses whatever connectionDialog stored here.
	 */
	private static AlertDialog gDialog;
	/**
	 * Message code that onResult posts to mHandler when the update request fails; it must differ
	 * from SOFTWARE_UPDATE (0) and from the 4097 case in the same switch.
	 */
	private static final int ERROR_CODE = 0x102 ;
	private static final int REQUESTCODE_PICK = 0; // 相册选图
	private static final int REQUESTCODE_TAKE = 1; // 拍照
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 图片名称
	/**
	 * Upload endpoint; uploadImageRunnable checks it for emptiness before opening a connection.
	 */
	private String imgUrl = "http://upload.example/HKAppAPI/setUserIcon";
	private String downUrl = null;
	/**
	 * Age and height parsed from the profile dialog; together with isGender they build the
	 * UserInfo that getUserInfo returns.
	 */
	private int mAge,mHigh;
	/**
	 * Full-screen measuring dialog; created on the read button and again in the profile dialog if
	 * missing, updated by onStateResponed and closed on finish, on errors and before the profile
	 * prompt.
	 */
	private CustomDialog mCustomDialog;
	public int mId = 0;
	public boolean index = true;

	
	/*
	 * 控件变量
	 * */
	private View 
		ecgView,
		gluView,
		spo2View,
		bodyView,
		urineView,
		nibpView,
		bfdView,
		tempView;
	/**
	 * Labels inside the eight result panels; init looks each one up under its own panel, so an id
	 * is resolved only within that panel's layout.
	 */
	private TextView
		ecg_text,
		ecg_time,
		glu_text,
		glu_time,
		spo2_bmp,
		spo2_xybhd,
		spo2_time,
		ur_sg,
		urine_ph,
		uri_pro,
		uri_glu,
		uri_ket,
		uri_bil,
		uri_ubg,
		uri_nit,
		uri_leu,
		uri_bld,
		uri_vc,
		uri_time,
		nibp_h,
		nibp_l,
		nibp_ml,
		nibp_time,
		bdf_tc,
		bdf_tg,
		bdf_hdl_c,
		bdf_ldl_c,
		bdf_ratio,
		bfd_time,
		body_weight,
		body_fat,
		body_nuscle,
		body_watter,
		body_skl,
		body_ifat,
		body_bmi,
		body_bmr,
		body_time,
		temp_temp,
		temp_type,
		temp_time;

	/**
	 * Only one of mEcgController and mBluetoothSPP is used on a device: the API level test against
	 * JELLY_BEAN_MR1 picks the controller in onClick, onDestroy and bleDisconnectted alike.
	 */
	private EcgController mEcgController;//心电控制器
	private BluetoothSPP mBluetoothSPP;//蓝牙SPP

	private BtEventHandler mBtEventHandler;//蓝牙的服务
	private ServiceBinder mBtBinder;
	/**
	 * Set and cleared only by serviceListener; it is null until the bound service reports an
	 * adapter, and it is handed to EcgController when the read button is pressed.
	 */
	private BluetoothIBridgeAdapter mBtAdapter = null;//蓝牙适配器；
	
	//身高、年龄的适配器
	ArrayAdapter<String> mHadapter ,
		mAadapter;
	/**
	 * Filled from mBtEventHandler when mHandler gets message 4097; mBtDevice holds the last entry
	 * visited in that loop.
	 */
	ArrayList<BluetoothIBridgeDevice> mbtDevicesList = null;//设备集合；
	BluetoothIBridgeDevice mBtDevice;  //device连接蓝牙设备
	/**
	 * Bonded devices read by searchMatchingDevice on each call; it is replaced there rather than
	 * added to.
	 */
	private Set<BluetoothIBridgeDevice> mDevice; //设置保存已连接或配匹配设备；
	private RadioButton mMan,mWoman;
	private RadioGroup mGroup;

	/**
	 * Passed unchanged into mBtEventHandler.scan by searchDevice; nothing in this class assigns it
	 * after the initial false.
	 */
	private boolean mIsBleBluetooth = false;//蓝牙是否为蓝牙4.0开关
	/**
	 * Connection timeout timer built in the constructor; startBluetooh starts it, the connection
	 * dialog's cancel button stops it, and onFinish reports a failed connection.
	 */
	private TimeCount time;// 连接蓝牙的计时时间
	/**
	 * Total countdown in milliseconds: 60 * 1000 = 60000, so with the 1000 ms tick the timer runs
	 * for one minute.
	 */
	private int COUNTDOWN_TIME = 60 * 1000;
	private static final int SOFTWARE_UPDATE = 0;// 记录软件新版本
	private MainActivity mActivity = null;
	/**
	 * True once the first ECG wave has opened HorizontalActivity; it keeps later wave packets from
	 * opening it again, and onResume clears it and drops the Bluetooth link.
	 */
	private boolean isShowEcgView = false;

	/**
	 * Drawing view taken from the application object when the ECG screen opens; wave packets are
	 * written into it until a new screen is opened.
	 */
	private EcgView mEcgView = null;  //心电绘图；

	/**
	 * API level read once; values above JELLY_BEAN_MR1 choose EcgController, lower ones
	 * BluetoothSPP.
	 */
	private int version = Build.VERSION.SDK_INT;
	/**
	 * Handler taken from the application object after the ECG screen opens; in real mode each wave
	 * packet sends it ReadPage.CHANGED with the heart rate.
	 */
	private ReadPage.MyHandler hrHandler = null;
	/**
	 * Filled by the profile dialog's OK button on the UI thread and read by the thread waiting in
	 * getUserInfo; volatile lets that thread see the write without locking.
	 */
	private volatile UserInfo mUser = null;
	/** True while getUserInfo waits for the profile dialog; it closing ends the wait. */
	private volatile boolean mUserAsked = false;

	
	// 顶部导航按钮
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; init registers this listener on the avatar, the popup
		// title and the four main buttons, and each of those ids has its own case.
		switch (v.getId()) {
		case R.id.avatarImg:
			// The photo menu opens only for a logged-in user, because the upload needs the real
			// card and password; otherwise a login alert is shown.
			if(isLogin){
				menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
				menuWindow.showAtLocation(mView.findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else {
				mAif.showAlert(R.string.login_no);
			}
			break;
		case R.id.layout_main_read:
			// Any controller left from an earlier read is destroyed before a new one starts, so
			// only one scan is active and onStateResponed drives a single dialog.
			if(version > Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(mEcgController != null){
					mEcgController.onDestroy();
					mEcgController = null;
				}
			}else{
				if(mBluetoothSPP != null){
					mBluetoothSPP.onDestroy();
					mBluetoothSPP = null;
				}
			}
			// The dialog is shown before the scan starts, so state callbacks that arrive during
			// the scan find mCustomDialog set; touching outside it does not close it.
			mCustomDialog = new CustomDialog(mContext, R.style.DialogTheme);
			mCustomDialog.setCanceledOnTouchOutside(false);
			mCustomDialog.show();
			WindowManager m = mActivity.getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = mCustomDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// Copies the display width and height into the dialog's window attributes so it covers
			// the whole screen.
			p.width = d.getWidth();
			p.height = d.getHeight();
			mCustomDialog.getWindow().setAttributes(p);

			// The controller receives this page as its ExchangeInterface, so the measurement,
			// state and error callbacks below all come back here; 4097 is the same value mHandler
			// handles as a case.
			if(version > Build.VERSION_CODES.JELLY_BEAN_MR1){
				mEcgController = new EcgController(mContext, this, mBtAdapter, 4097);//心电机公用的测量	
				if (mEcgController != null) {
					mEcgController.startScan();//扫描蓝牙设备；
				}
			}else{
				mBluetoothSPP=new BluetoothSPP(mContext, this, 4097);//心电机公用的测量
				if (mBluetoothSPP != null) {
					mBluetoothSPP.startScan();//扫描蓝牙设备；
				}
			}
			break;
		case R.id.layout_main_login:
			// Logged-in users go to page 21 and others to page 5; getMyViewPosition (always 1) is
			// given as the source position of each navigation.
			if (isLogin) {
				mAif.showPage(getMyViewPosition(), 21, -1,
						null, -1, MAnimation.push_left_in,
						MAnimation.push_left_out);
			}else{
				mAif.showPage(getMyViewPosition(), 5, -1,
						null, -1, MAnimation.push_left_in,
						MAnimation.push_left_out);
			}
			break;
		case R.id.layout_main_history:
			// The history page gets a FilterObj tagged "1"; page 4 reads the tag, this class only
			// sets it.
			FilterObj filter = new FilterObj();
			filter.setTag("1");
			mAif.showPage(getMyViewPosition(), 4, -1,
					filter, -1, MAnimation.push_left_in,
					MAnimation.push_left_out);
			break;
		case R.id.layout_main_college:
			// Without a network the college page is not opened and an alert is shown instead.
			if (!Tools.checkNet(mContext)) {
				mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
				break;
			}
			mAif.showPage(getMyViewPosition(), 11, -1, null, -1,
					MAnimation.push_left_in, MAnimation.push_left_out);
			break;
			
			
		case R.id.title_main_popup:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	//拍照功能;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu is closed first so it does not stay on screen while the camera or the
			// gallery takes over.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
		        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The camera writes its picture to a fixed file in external storage;
		        // onActivityResult rebuilds the same path for REQUESTCODE_TAKE and passes it to
		        // the crop step.
		        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		        mAif.startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
	            Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
	            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
	            // Gallery pick limited to images; the chosen URI comes back in the result Intent's
	            // data.
	            mAif.startActivityForResult(pickIntent, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Only the request code is examined: gallery and camera results both go to the crop step,
        // and the crop result goes to setPicToView.
        switch (requestCode) {   
        case REQUESTCODE_PICK:// 直接从相册获取   
            try {   
                // A cancelled pick gives a null Intent, so data.getData() throws; catching it
                // simply leaves the avatar unchanged.
                startPhotoZoom(data.getData());   
            } catch (NullPointerException e) {   
                e.printStackTrace();   
            }   
            break;   
        case REQUESTCODE_TAKE:// 调用相机拍照   
            // Same file name that itemsOnClick gave the camera as EXTRA_OUTPUT.
            File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);   
            startPhotoZoom(Uri.fromFile(temp));   
            break;   
        case REQUESTCODE_CUTTING:// 取得裁剪后的图片   
            // A cancelled crop returns null, in which case nothing is saved or uploaded.
            if (data != null) {   
                setPicToView(data);   
            }   
            break;   
        }   
        super.onActivityResult(requestCode, resultCode, data);   
    }   
      
    /**  
     * 裁剪图片方法实现  
     *   
     * @param uri  
     */  
    public void startPhotoZoom(Uri uri) {   
        // Builds a crop request with a 1:1 aspect ratio and a 300x300 output; because return-data
        // is true, the cropped bitmap comes back in the result extras under "data", and
        // setPicToView reads it from there.
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, "image/*");   
        // 设置裁剪   
        intent.putExtra("crop", "true");   
        // aspectX aspectY 是宽高的比例   
        intent.putExtra("aspectX", 1);   
        intent.putExtra("aspectY", 1);   
        // outputX outputY 是裁剪图片宽高   
        intent.putExtra("outputX", 300);   
        intent.putExtra("outputY", 300);   
        intent.putExtra("return-data", true);   
        mAif.startActivityForResult(intent, REQUESTCODE_CUTTING);   
    }   
      
    /**  
     * 保存裁剪之后的图片数据  
     *   
     * @param picdata  
     */  
    private void setPicToView(Intent picdata) {   
        // Reads the cropped bitmap, saves it to a local file for the upload, shows it on the
        // avatar at once, and then uploads it on a worker thread with a progress dialog open.
        Bundle extras = picdata.getExtras();   
        if (extras != null) {   
            Bitmap photo = extras.getParcelable("data");
    		Drawable drawable = new BitmapDrawable(null, photo);
    		// FileUtil.saveFile returns the saved path; uploadImageRunnable reads that file back
    		// as the request body.
    		urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);
            avatarImg.setImageDrawable(drawable);   
            // The dialog stays open until handler receives the upload's single result message.
            pd = ProgressDialog.show(mContext, null,mContext.getResources().getString(R.string.up_pic_pd));			
			new Thread(uploadImageRunnable).start();
        }   
    }   

    /**
	 * 上传服务器端
	 */
	Runnable uploadImageRunnable = new Runnable() {       
		// Runs on the worker thread started by setPicToView; it POSTs the saved JPEG and posts
		// exactly one message to handler whatever the outcome.
		public void run() {
			// msg.what starts at 0; if the URL is empty, the network is down or an exception is
			// thrown it stays 0, and handler's default branch just dismisses the progress dialog.
			Message msg = new Message();
			if(TextUtils.isEmpty(imgUrl)){
				mAif.showAlert(R.string.up_pic);
			}else if (!Tools.checkNet(mContext)) {
				mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
			}else {
				try {
					URL url = new URL(imgUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the connect phase has a 5000 ms limit; no read timeout is set here.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);//不缓存
					conn.setRequestProperty("Charset", "UTF-8");//设置编码
					// Card, password, a type of "1" and the file type travel as request headers;
					// the body is the raw JPEG bytes, not a multipart form.
					conn.setRequestProperty("iccardnumber", icCard);
					conn.setRequestProperty("pwd", icPwd);
					conn.setRequestProperty("type", "1");
					conn.setRequestProperty("filetype", "jpg");
					OutputStream os=conn.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					File file = new File(urlpath);
					InputStream in = new FileInputStream(file);
					byte[] ecode = new byte[in.available()];
					in.read(ecode);
					in.close();
					ds.write(ecode);
					os.close();
					/* 取得Response内容 */
					String ret = null;
					// Non-200 codes become message 10 with a null ret, which handler shows as a
					// failure with nothing appended.
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						String resultStr = NetUtil.readString(is);
						Log.e("resultStr", resultStr);
						JSONObject jsonCard = new JSONObject(resultStr);
						ret = jsonCard.getString("ret");
						// A "ret" of "1" counts as success and the server's "imgurl" is passed on;
						// any other ret value is sent as the failure text.
						if(ret.equals("1")){
							String imurl = jsonCard.getString("imgurl");			
							msg.what = 11;
							msg.obj = imurl;
						} else {
							msg.what = 10;
							msg.obj = ret;
						}
					} else {
						msg.what = 10;
						msg.obj = ret;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			// Sending through handler moves the result back to the thread that owns handler, which
			// dismisses pd and shows alerts.
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Receives the single upload result: 11 for success with the image URL, 10 for failure with
	 * the server's ret, anything else just closes the progress dialog.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				pd.dismiss();
				String resultStr = (String) msg.obj;
				if (resultStr != null ) {
					mAif.showAlert(mContext.getResources().getString(R.string.up_pic_success));
					ContentValues cv; 
					// Saves the returned URL in the imgpath column of the current card's iccard
					// row; onAnimationEnd reads that column at the next start to load the avatar.
					String[] args = {icCard};
					cv = new ContentValues();  
					cv.put("imgpath", resultStr);
					DatabaseHelper ecgdbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
					SQLiteDatabase ecgsqliteDatabase = ecgdbHelper.getWritableDatabase(); 
					ecgsqliteDatabase.update("iccard", cv, "card=?", args); 
					ecgsqliteDatabase.close();
					ecgdbHelper.close();
				}else {
					mAif.showAlert(mContext.getResources().getString(R.string.up_pic_fail));
				}
				break;
			case 10:
				pd.dismiss();				
				String str = (String) msg.obj;
				// With ret "0" the alert reads the failure text followed by "0"; a null ret
				// appends nothing.
				mAif.showAlert(mContext.getResources().getString(R.string.up_pic_fail)+(str != null ? str : ""));
				break;
			default:
				pd.dismiss();
				break;
			}
			return false;
		}
	});

	/**
	 * Order matters: init must find the views before showServiceDetail and the timer are set up,
	 * and serviceListener is registered before doBindService so the adapter-created callback has a
	 * receiver.
	 */
	public MainPage(Context context, View view, ActivityInterface aif,BleMessage obj, MainActivity activity) {
		super(context, view, aif);
		mView = view;
		mContext = context;
		mAif = aif;
		mBtMessage = obj;
		mActivity = activity;
		this.init(view);
		// The statement dialog is shown until its OK button stores "statement" as true in the
		// default preferences.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean statement = sharedPreferences.getBoolean("statement", false);
		if(!statement){
			this.showServiceDetail();
		}
		
		time = new TimeCount(COUNTDOWN_TIME, 1000);//构造CountDownTimer对象
		// mBtEventHandler reports through mHandler, so its 4097 message lands in mHandler's
		// switch.
		mBtEventHandler = new BtEventHandler(mContext, mHandler);
		mBtBinder = new ServiceBinder(mContext);
		mBtBinder.registerBluetoothAdapterListener(serviceListener);
		mBtBinder.doBindService();
	}

	/**
	 * Runs when the page's entry animation finishes: it starts the update checks, works out login
	 * state, loads the avatar, then picks which panel to show from the last stored measurement
	 * kind and fills it from the newest saved row.
	 */
	@Override
	public void onAnimationEnd(Animation animation, int fromFlag) {
		//仅在wifi环境下更新
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		//友盟更新
		UmengUpdateAgent.update(mContext);
		//更新版本;
		UpdataManager mManager = new UpdataManager(mContext,false);
		// Here UpdataManager gets false, while the popup's first item passes true.
		try {
			mManager.checkUpdate();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		
		//实现头像显示；登录后显示头像
		SharedPreferences preferences;
		// The login state depends on the stored card and password, not on the "islogin" flag,
		// because the branch below overwrites isLogin either way.
		preferences = mContext.getSharedPreferences("isLogin",Context.MODE_PRIVATE);
		if (preferences != null) {
			isLogin = preferences.getBoolean("islogin", false);
			String Card = preferences.getString("icCard", null);
			String Pwd = preferences.getString("pwd", null);
			if (Card != null && Pwd !=null) {
				isLogin =true;
				icCard = Card;
				icPwd = Pwd;
			}else {
				// Without stored credentials a fixed card and password are used, so the table
				// lookups below still have a non-null icCard to compare.
				isLogin =false;
				icCard = "130132";
				icPwd = "000000";
			}
		}else {
			isLogin =false;
			icCard = "130132";
			icPwd = "000000";
		}
		//启动时，根据用户名密码获取头像并显示
		Cursor cursor;
		// Scans the iccard table for the row whose card equals icCard and loads its imgpath
		// asynchronously; an empty or null path skips the load.
		if (isLogin) {//显示头像
			DatabaseHelper imgdbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
			SQLiteDatabase imgsqLiteDatabase = imgdbHelper.getReadableDatabase(); 
			cursor = imgsqLiteDatabase.query("iccard",new String[] {"id","card","birthday","weight","name","gender","pswd","crowd","tall","iccardactived","imgpath"},null, null, null, null, null);
			cursor.moveToFirst();  
	        while (!cursor.isAfterLast()) { 
	        	if (icCard.equals(cursor.getString(cursor.getColumnIndex("card")))) {
					downUrl = cursor.getString(cursor.getColumnIndex("imgpath"));
					if (!(downUrl == null || downUrl.equals(""))) {
						// The image loader runs the request asynchronously and calls back when
						// done, replacing the avatar bitmap on success and toasting on failure.
						ImageLoader.getInstance().loadImage(downUrl,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								avatarImg.setImageBitmap(loadedImage);
							}
							@Override
							public void onLoadingCancelled(String imageUri,View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
								Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
							}
							@Override
							public void onLoadingStarted(String imageUri,View view) {
							}
						});
					}
				}
				cursor.moveToNext();
			}
		}
			
		/*
		 * 读取最近显示的类型
		 * */
		int paratype = 2;
		// paratype starts at 2, so when typeW has rows but none for this card the ECG panel is
		// chosen.
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase(); 
		cursor = sqLiteDatabase.query("typeW",new String[] {"id","type","card"},null, null, null, null, null);
		// An empty typeW falls back to the "type" key in "typedata", which WriteData also writes;
		// its default 0 matches no case below, leaving every panel's visibility unchanged.
		if (cursor.getCount() == 0 || cursor == null) {
			SharedPreferences preferences1= mContext.getSharedPreferences("typedata", Context.MODE_PRIVATE);  
			paratype = preferences1.getInt("type", 0);
		}else {
			cursor.moveToFirst(); 
	        // Every row is visited and later matches overwrite earlier ones, so the last row in
	        // query order for this card wins.
	        while (!cursor.isAfterLast()) { 
	        	if (icCard.equals(cursor.getString(cursor.getColumnIndex("card")))) {
	        		paratype = cursor.getInt(cursor.getColumnIndex("type"));
				}
	        	cursor.moveToNext();
			}
		}
		
		// Codes are the same ones WriteData stores; each case shows one panel and hides the
		// others, and when there is no saved reading most cases fall back to the ECG panel with
		// "--" and the current time.
		switch (paratype) {
		case 6://血糖
			GluData glu = showLastGlu();
			if (glu != null) {
				gluView.setVisibility(View.VISIBLE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				// The stored integer is scaled by 0.1 and shown with one decimal, e.g. 56 becomes
				// "5.6".
				float tmp = (float) (glu.getGlu() * 0.1);
				glu_text.setText(String.format("%.1f",tmp));
				// A new SimpleDateFormat per use; times are epoch milliseconds shown as
				// year/month/day hours:minutes in the default zone.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(glu.getSystemTime()); 
				glu_time.setText(formatter.format(date));
			}else {
				// No saved glucose row: the ECG panel is shown instead, with "--" for the value
				// and the current time for its timestamp.
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}
			break;
		case 1://血氧
			Spo2Data spo2 = showLastSpo2();
			if (spo2 != null) {
				spo2View.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				spo2_bmp.setText(String.valueOf(spo2.getPr()));
				spo2_xybhd.setText(String.valueOf(spo2.getVspo2()));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date sdate = new Date(spo2.getSystemTime()); 
				spo2_time.setText(formatter.format(sdate));
			}else {
				spo2View.setVisibility(View.GONE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}
			break;
		case 2://心电
			// Reads the newest ECG row for icCard; without one the ECG panel is still shown, only
			// with placeholder text.
			EcgData ecg = showLastEcg();
			
			if (ecg != null) {
				ecgView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				ecg_text.setText(String.valueOf(ecg.getHr()));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(ecg.getSystemTime()); 
				ecg_time.setText(formatter.format(date));
			}else {
				ecgView.setVisibility(View.VISIBLE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
				gluView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				
			}
			break;
		case 3://无创血压
			NibpData nibp = showLastNibp();
			if (nibp != null) {
				nibpView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibp_h.setText(String.valueOf(nibp.getSbp()));
				nibp_l.setText(String.valueOf(nibp.getDbp()));
				nibp_ml.setText(String.valueOf(nibp.getPr()));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(nibp.getSystemTime()); 
				nibp_time.setText(formatter.format(date));
			}else {
				nibpView.setVisibility(View.GONE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}
			break;
		case 5://体温
			TempData temp = showLastTemp();
			if (temp != null) {
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView .setVisibility(View.GONE);
				tempView.setVisibility(View.VISIBLE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				String typeStr ;
				// Type 0 and type 1 each have their own label; any other value, negative ones
				// included, takes the third.
				int type = temp.getType();
				if (type == 0) {
					typeStr = "人体温度";
				}else if (type == 1) {
					typeStr = "物体温度";
				}else {
					typeStr = "环境温度";
				}
				temp_type.setText(typeStr);
				temp_temp.setText(String.valueOf(temp.getTemp()));
				long temptime = temp.getTime();
				SimpleDateFormat tempformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date tempdate = new Date(temptime); 
				temp_time.setText(tempformatter.format(tempdate));
			}else {
				// Unlike the other kinds, a missing temperature keeps the temperature panel
				// visible, with a generic label, "--" and the current time.
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView .setVisibility(View.GONE);
				tempView.setVisibility(View.VISIBLE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				temp_type.setText("温度");
				temp_temp.setText("--");
				long temptime = System.currentTimeMillis();
				SimpleDateFormat tempformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date tempdate = new Date(temptime); 
				temp_time.setText(tempformatter.format(tempdate));
			}
			break;
		case 7://血脂
			BloodfatData bfd = showLastBFD();
			if (bfd != null) {
				bfdView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				String Chol = null,Trig = null,Hdlc = null,Ldl = null,Ratio= null;
				// Each blood-fat value is stored times 100 and shown with two decimals; its sign
				// code adds a prefix: 60 gives "<", 61 none, 62 ">". E.g. 520 with sign 62 shows
				// ">5.20"; a value of 0 shows "--".
				if (bfd.getChol() != 0) {
					if (bfd.getCholSign() == 60) {
						Chol = "<" + String.format("%.2f", bfd.getChol()/100.0);
					}else if (bfd.getCholSign() == 61) {
						Chol = String.format("%.2f",bfd.getChol()/100.0);
					}else if (bfd.getCholSign() == 62) {
						Chol = ">" + String.format("%.2f", bfd.getChol()/100.0);
					}
				}else {
					Chol = "--";
				}
				bdf_tc.setText(mContext.getResources().getString(R.string.tc)+"："+Chol);
				if (bfd.getTrig() != 0) {
					if (bfd.getTrigSign() == 60) {
						Trig = "<" + String.format("%.2f", bfd.getTrig()/100.0);
					}else if (bfd.getTrigSign() == 61) {
						Trig = String.format("%.2f",bfd.getTrig()/100.0);
					}else if (bfd.getTrigSign() == 62) {
						Trig = ">" + String.format("%.2f", bfd.getTrig()/100.0);
					}
				}else {
					Trig = "--";
				}
				bdf_tg.setText(mContext.getResources().getString(R.string.tg)+"："+Trig);
				if (bfd.getHdlc() != 0) {
					if (bfd.getHdlcSign() == 60) {
						Hdlc = "<" + String.format("%.2f", bfd.getHdlc()/100.0);
					}else if (bfd.getHdlcSign() == 61) {
						Hdlc = String.format("%.2f",bfd.getHdlc()/100.0);
					}else if (bfd.getHdlcSign() == 62) {
						Hdlc = ">" + String.format("%.2f", bfd.getHdlc()/100.0);
					}
				}else {
					Hdlc = "--";
				}
				bdf_hdl_c.setText(mContext.getResources().getString(R.string.hdl_c)+"："+Hdlc);
				if (bfd.getLdl() != 0) {
					if (bfd.getLdlSign() == 60) {
						Ldl = "<" + String.format("%.2f", bfd.getLdl()/100.0);
					}else if (bfd.getLdlSign() == 61) {
						Ldl = String.format("%.2f",bfd.getLdl()/100.0);
					}else if (bfd.getLdlSign() == 62) {
						Ldl = ">" + String.format("%.2f", bfd.getLdl()/100.0);
					}
				}else {
					Ldl = "--";
				}
				bdf_ldl_c.setText(mContext.getResources().getString(R.string.ldl_c)+"："+Ldl);
				if (bfd.getRatio() != 0) {
					if (bfd.getRatioSign() == 60) {
						Ratio = "<" + String.format("%.2f", bfd.getRatio()/100.0);
					}else if (bfd.getRatioSign() == 61) {
						Ratio = String.format("%.2f",bfd.getRatio()/100.0);
					}else if (bfd.getRatioSign() == 62) {
						Ratio = ">" + String.format("%.2f", bfd.getRatio()/100.0);
					}
				}else {
					Ratio = "--";
				}
				
				bdf_ratio.setText(mContext.getResources().getString(R.string.ratio)+"："+Ratio);
				long bdftime = bfd.getSystemTime();
				SimpleDateFormat bdfformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date bdfdate = new Date(bdftime); 
				bfd_time.setText(bdfformatter.format(bdfdate));
			}else {
				ecgView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}
			break;
		case 12://尿检
			UrineData urine = showLastUrine();
			if (urine != null) {
				urineView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				// Specific gravity is stored times 1000, so 1015 shows as 1.015; pH is shown as
				// stored.
				ur_sg.setText(mContext.getResources().getString(R.string.sg)+":"+urine.getSg()/1000.0);
				urine_ph.setText(mContext.getResources().getString(R.string.ph)+":"+urine.getPh());
				// subString splits the hex form of the stored value into its first digit and the
				// rest; each pair maps to a grade text, and a pair that matches none leaves the
				// label's previous text.
				String arr[] = subString(urine.getPro());
				if (arr[0].equals("1") && arr[1].equals("2d")){
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" —");
				}else if (arr[0].equals("0") && arr[1].equals("2b")){
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +-");
				}else if (arr[0].equals("1") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +1");
				}else if (arr[0].equals("2") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +2");
				}else if (arr[0].equals("3") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +3");
				}else if (arr[0].equals("4") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +4");
				}
				String arr_glu[] = subString(urine.getGlu());
				if (arr_glu[0].equals("1") && arr_glu[1].equals("2d")){
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" —");
				}else if (arr_glu[0].equals("0") && arr_glu[1].equals("2b")){
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +-");
				}else if (arr_glu[0].equals("1") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +1");
				}else if (arr_glu[0].equals("2") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +2");
				}else if (arr_glu[0].equals("3") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +3");
				}else if (arr_glu[0].equals("4") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +4");
				}
				String arr_k[] = subString(urine.getKet());
				if (arr_k[0].equals("1") && arr_k[1].equals("2d")){
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" —");
				}else if (arr_k[0].equals("0") && arr_k[1].equals("2b")){
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +-");
				}else if (arr_k[0].equals("1") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +1");
				}else if (arr_k[0].equals("2") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +2");
				}else if (arr_k[0].equals("3") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +3");
				}else if (arr_k[0].equals("4") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +4");
				}
				String arr_b[] = subString(urine.getBil());
				if (arr_b[0].equals("1") && arr_b[1].equals("2d")){
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" —");
				}else if (arr_b[0].equals("0") && arr_b[1].equals("2b")){
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +-");
				}else if (arr_b[0].equals("1") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +1");
				}else if (arr_b[0].equals("2") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +2");
				}else if (arr_b[0].equals("3") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +3");
				}else if (arr_b[0].equals("4") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +4");
				}
				String arr_u[] = subString(urine.getUbg());
				if (arr_u[0].equals("1") && arr_u[1].equals("2d")){
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" —");
				}else if (arr_u[0].equals("0") && arr_u[1].equals("2b")){
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +-");
				}else if (arr_u[0].equals("1") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +1");
				}else if (arr_u[0].equals("2") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +2");
				}else if (arr_u[0].equals("3") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +3");
				}else if (arr_u[0].equals("4") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +4");
				}
				String arr_n[] = subString(urine.getNit());
				if (arr_n[0].equals("1") && arr_n[1].equals("2d")){
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" —");
				}else if (arr_n[0].equals("0") && arr_n[1].equals("2b")){
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +-");
				}else if (arr_n[0].equals("1") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +");
				}else if (arr_n[0].equals("2") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +2");
				}else if (arr_n[0].equals("3") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +3");
				}else if (arr_n[0].equals("4") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +4");
				}
				String arr_bld[] = subString(urine.getBld());
				if (arr_bld[0].equals("1") && arr_bld[1].equals("2d")){
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" —");
				}else if (arr_bld[0].equals("0") && arr_bld[1].equals("2b")){
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +-");
				}else if (arr_bld[0].equals("1") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +1");
				}else if (arr_bld[0].equals("2") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +2");
				}else if (arr_bld[0].equals("3") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +3");
				}else if (arr_bld[0].equals("4") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +4");
				}
				String arr_leu[] = subString(urine.getLeu());
				if (arr_leu[0].equals("1") && arr_leu[1].equals("2d")){
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" —");
				}else if (arr_leu[0].equals("0") && arr_leu[1].equals("2b")){
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +-");
				}else if (arr_leu[0].equals("1") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +1");
				}else if (arr_leu[0].equals("2") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +2");
				}else if (arr_leu[0].equals("3") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +3");
				}else if (arr_leu[0].equals("4") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +4");
				}
				String arr_v[] = subString(urine.getVc());
				if (arr_v[0].equals("1") && arr_v[1].equals("2d")){
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " —");
				}else if (arr_v[0].equals("0") && arr_v[1].equals("2b")){
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " +-");
				}else if (arr_v[0].equals("1") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " +1");
				}else if (arr_v[0].equals("2") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " +2");
				}else if (arr_v[0].equals("3") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " +3");
				}else if (arr_v[0].equals("4") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " +4");
				}
				SimpleDateFormat formatterU = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date dateU = new Date(urine.getSystemTime()); 
				uri_time.setText(formatterU.format(dateU));
			}else {
				ecgView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}
			break;
		case 10://体成分
			BodyData body = showLastBody();
			if (body != null) {
				bodyView.setVisibility(View.VISIBLE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				// Weight and height are stored times 100; BMI = w/(h*h), e.g. weight 7000 and
				// height 175 give 70.0/(1.75*1.75) = 22.86.
				float w = (float) (body.getWeight()/100.0) ;
				float h = (float) (body.getHeight()/100.0) ;
				float bmi = w/(h*h);
				System.out.print(String.format("%.2f", bmi));
				body_bmi.setText("BMI:"+String.format("%.2f", bmi));
				body_weight.setText(mContext.getResources().getString(R.string.weights)+":"+body.getWeight()/100.0);
				body_bmr.setText("BMR:"+body.getBmr());
				body_fat.setText(mContext.getResources().getString(R.string.fats) +":" + body.getFat()/100.0);
				body_ifat.setText(mContext.getResources().getString(R.string.ifats) +":" + body.getIfat()/100.0);
				// Muscle is a share stored times 10000 applied to the weight: muscle 4500 with
				// weight 7000 gives 0.45 * 70.0 = "31.50".
				body_nuscle.setText(mContext.getResources().getString(R.string.muscles) +":" + String.format("%.2f",body.getMuscle()/10000.0 * body.getWeight()/100.0));
				body_skl.setText(mContext.getResources().getString(R.string.skls) +":" + body.getSkl()/100.0);
				body_watter.setText(mContext.getResources().getString(R.string.waters) +":" + body.getWater()/100.0);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(body.getSystemTime()); 
				body_time.setText(formatter.format(date));
			}else {
				bodyView.setVisibility(View.GONE);
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.VISIBLE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				ecg_text.setText("--");
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(time); 
				ecg_time.setText(formatter.format(date));
			}	
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetachedFromWindow(int flag) {
		Log.e("Mainpage", "onDetachedFromWindow");
	}

	@Override
	public void onStart() {
		Log.e("Mainpage", "onStart");
	}

	/**
	 * Used as the source position in every showPage call on this page.
	 */
	@Override
	public int getMyViewPosition() {
		Log.e("Mainpage", "getMyViewPosition");
		return 1;
	}

	/**
	 * Returns false so no key is consumed here and the caller's normal handling goes ahead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("Mainpage", "onKeyDown");
		return false;
	}

	/**
	 * Coming back from the ECG screen clears isShowEcgView so the next wave packet opens a fresh
	 * screen, and drops the Bluetooth link used for the recording.
	 */
	@Override
	public void onResume() {
		Log.e("Mainpage", "onResume");
		if(isShowEcgView) {
			isShowEcgView = false;
			bleDisconnectted();
		}
	}

	/**
	 * Reverses the constructor's setup: unbinds the service, removes serviceListener, stops the
	 * event handler, and then destroys whichever controller this API level uses.
	 */
	@Override
	public void onDestroy() {
		mBtBinder.doUnbindService();
		mBtBinder.unregisterBluetoothAdapterListener(serviceListener);
		mBtEventHandler.onDestroy();
		if(version > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if(mEcgController != null) {
				mEcgController.onDestroy();
			}
			mEcgController = null;
		}else{
			if(mBluetoothSPP != null) {
				mBluetoothSPP.onDestroy();
			}
			mBluetoothSPP = null;
		}

		super.onDestroy();
		
	}

	
	/**
	 * Looks up the clickable areas and registers this page as their listener, then resolves each
	 * result label inside its own panel, so every panel view must exist in the layout before its
	 * labels are read.
	 */
	private void init(View mView) {
		avatarImg = (CircleImg) mView.findViewById(R.id.avatarImg);
		avatarImg.setOnClickListener(this);
		
		View popup = mView.findViewById(R.id.title_main_popup);
		popup.setOnClickListener(this);

		View btn_login = mView.findViewById(R.id.layout_main_login);
		btn_login.setOnClickListener(this);

		View btn_history = mView.findViewById(R.id.layout_main_history);
		btn_history.setOnClickListener(this);

		View btn_read = mView.findViewById(R.id.layout_main_read);
		btn_read.setOnClickListener(this);

		View btn_college = mView.findViewById(R.id.layout_main_college);
		btn_college.setOnClickListener(this);
		
		ecgView = mView.findViewById(R.id.in_ecg);
		gluView = mView.findViewById(R.id.in_glu);
		spo2View = mView.findViewById(R.id.in_spo2);
		bodyView = mView.findViewById(R.id.in_body);
		urineView = mView.findViewById(R.id.in_urine);
		nibpView = mView.findViewById(R.id.in_nibp);
		bfdView = mView.findViewById(R.id.in_bdf);
		tempView = mView.findViewById(R.id.in_temp);
		
		ecg_text = (TextView) ecgView.findViewById(R.id.ecg_text);
		ecg_time = (TextView) ecgView.findViewById(R.id.ecg_time);
		glu_text = (TextView) gluView.findViewById(R.id.glu_text);
		glu_time = (TextView) gluView.findViewById(R.id.glu_time);
		spo2_bmp = (TextView) spo2View.findViewById(R.id.spo2_bmp);
		spo2_xybhd = (TextView) spo2View.findViewById(R.id.spo2_xybhd);
		spo2_time = (TextView) spo2View.findViewById(R.id.spo2_time);
		ur_sg = (TextView) urineView.findViewById(R.id.ur_sg);
		urine_ph = (TextView) urineView.findViewById(R.id.urine_ph);
		uri_pro = (TextView) urineView.findViewById(R.id.uri_pro);
		uri_glu = (TextView) urineView.findViewById(R.id.uri_glu);
		uri_ket = (TextView) urineView.findViewById(R.id.uri_ket);
		uri_bil = (TextView) urineView.findViewById(R.id.uri_bil);
		uri_ubg = (TextView) urineView.findViewById(R.id.uri_ubg);
		uri_nit= (TextView) urineView.findViewById(R.id.uri_nit);
		uri_leu= (TextView) urineView.findViewById(R.id.uri_leu);
		uri_bld= (TextView) urineView.findViewById(R.id.uri_bld);
		uri_vc= (TextView) urineView.findViewById(R.id.uri_vc);
		uri_time= (TextView) urineView.findViewById(R.id.uri_time);
		nibp_h= (TextView) nibpView.findViewById(R.id.nibp_h);
		nibp_l= (TextView) nibpView.findViewById(R.id.nibp_l);
		nibp_ml= (TextView) nibpView.findViewById(R.id.nibp_ml);
		nibp_time= (TextView) nibpView.findViewById(R.id.nibp_time);
		bdf_tc= (TextView) bfdView.findViewById(R.id.bdf_tc);
		bdf_tg= (TextView) bfdView.findViewById(R.id.bdf_tg);
		bdf_hdl_c= (TextView) bfdView.findViewById(R.id.bdf_hdl_c);
		bdf_ldl_c= (TextView) bfdView.findViewById(R.id.bdf_ldl_c);
		bdf_ratio= (TextView) bfdView.findViewById(R.id.bdf_ratio);
		bfd_time= (TextView) bfdView.findViewById(R.id.bfd_time);
		body_weight= (TextView) bodyView.findViewById(R.id.body_weight);
		body_fat= (TextView) bodyView.findViewById(R.id.body_fat);
		body_nuscle= (TextView) bodyView.findViewById(R.id.body_nuscle);
		body_watter = (TextView) bodyView.findViewById(R.id.body_watter);
		body_skl= (TextView) bodyView.findViewById(R.id.body_skl);
		body_ifat= (TextView) bodyView.findViewById(R.id.body_ifat);
		body_bmi= (TextView) bodyView.findViewById(R.id.body_bmi);
		body_bmr = (TextView) bodyView.findViewById(R.id.body_bmr);
		body_time= (TextView) bodyView.findViewById(R.id.body_time);
		temp_temp= (TextView) tempView.findViewById(R.id.temp_text);
		temp_type= (TextView) tempView.findViewById(R.id.type_temp);
		temp_time= (TextView) tempView.findViewById(R.id.temp_time);	
	}

	/**
	 * 弹出窗口
	 * */
	private void showPopupWindow(View parent){
		// The window and its three items are built once; later calls reuse popupWindow, so the
		// data list is not filled twice.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			popView = inflater.inflate(R.layout.layout_popup_main, null);
			listView = (ListView) popView.findViewById(R.id.popup_list);
			listView.setDivider(null);
			/**
			 * 版本检测图标显示
			 * */
			PopupMessage poMessage3 =new PopupMessage();
			// Item order fixes the positions the click listener tests: 0 for the update check, 1
			// for about, 2 for more.
			poMessage3.setPopup_text(mContext.getResources().getString(R.string.jianchagenxin));
			poMessage3.setPopup_icon(R.drawable.popup_check);
			data.add(poMessage3);
			
			
			//绑定到集合
			PopupMessage poMessage = new PopupMessage();
			poMessage.setPopup_text(mContext.getResources().getString(R.string.guanyuruanjian));
			poMessage.setPopup_icon(R.drawable.popup_about);
			data.add(poMessage);

			PopupMessage poMessageMore = new PopupMessage();
			poMessageMore.setPopup_text(mContext.getResources().getString(R.string.title_more));
			poMessageMore.setPopup_icon(R.drawable.ic_more);
			data.add(poMessageMore);

			PopupListAdapter popupAdapter = new PopupListAdapter(mContext,data);
			listView.setAdapter(popupAdapter);
			// 创建PopupWindow
			WindowManager winManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			// Window size is a third of the display width (2/6) and a fifth of its height, e.g.
			// 720 x 1280 gives 240 x 256.
			int screenWidth = winManager.getDefaultDisplay().getWidth()*2/6;
			int screenHeight = winManager.getDefaultDisplay().getHeight()/5;
			popupWindow = new PopupWindow(popView, screenWidth, screenHeight);
		}
		LinearLayout linearLayout = (LinearLayout) popView.findViewById(R.id.popup_main);
		// Alpha 230 of 255 leaves the menu background slightly see-through.
		linearLayout.getBackground().setAlpha(230);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置位置
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = manager.getDefaultDisplay().getWidth()/2;
		//获取控件在Window的位置
		final int [] location = new int [2];
		parent.getLocationOnScreen(location);
		// Drops the window down below the title button that was tapped.
		popupWindow.showAsDropDown(parent);
		//监听事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 runs a user-started update check, 1 opens page 19 and 2 opens page 3; the
			// window is then dismissed whichever item was picked.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				//跳转页面
				if (position == 0) {
					UpdataManager mManager = new UpdataManager(mContext,true);
					try {
						mManager.checkUpdate();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					
				}else if (position == 1) {
					mAif.showPage(getMyViewPosition(), 19,
							-1, null, -1, MAnimation.push_left_in,
							MAnimation.push_left_out);
				}else if (position == 2) {
					mAif.showPage(getMyViewPosition(), 3,
							-1, null, -1, MAnimation.push_left_in,
							MAnimation.push_left_out);
				}


				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Only result type 18 is handled: an HTTP state other than 200 posts ERROR_CODE, otherwise the
	 * JSON is parsed into updatesObj and SOFTWARE_UPDATE is posted so the UI work runs on
	 * mHandler's thread.
	 */
	@Override
	public void onResult(Object result, int type, int state) {
		switch (type) {

		case 18:// 检测更新
			if (200 != state) {
				mHandler.sendEmptyMessage(ERROR_CODE);
				break;
			}
			String json = (String) result;
			updatesObj = Tools.getUpdatesJson(json);
			mHandler.sendEmptyMessage(SOFTWARE_UPDATE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles update results from onResult and scan messages from mBtEventHandler on the thread
	 * that created this page.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A parse that gave null updatesObj is ignored; otherwise the version code and URL go
			// to UpdateManager.checkUpdate.
			case SOFTWARE_UPDATE:
				if (updatesObj != null) {
					UpdateManager manager = new UpdateManager(mContext);
					manager.checkUpdate(updatesObj.getCode(),updatesObj.getUrl());
				}
				break;
			case ERROR_CODE:
				mAif.showAlert(R.string.toast_net_error);
				break;
				
			case 4097://搜索到Bluetooth设备
				mbtDevicesList = mBtEventHandler.getBleDeviceLists();
				for (Iterator<BluetoothIBridgeDevice> iterator = mbtDevicesList.iterator(); iterator
						.hasNext();) {
					mBtDevice = iterator.next();
					String btName = mBtDevice.getDeviceName();
					if ((btName.equals("telronia")) || (btName == "telronia")||(btName.equals("yicheng"))) {
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	//	连接蓝牙
	private ServiceBinder.BluetoothAdapterListener serviceListener = new ServiceBinder.BluetoothAdapterListener() {

		// Clears the adapter in the event handler, in this page and in mBtMessage, so nothing
		// keeps a destroyed adapter.
		public void onBluetoothAdapterDestroyed() {
			mBtEventHandler.setBluetoothAdapter(null);
			mBtAdapter = null;
			if (mBtMessage != null)
				mBtMessage.setBluetooth(null, null);
		}

		// Passes the new adapter to the event handler and this page, and hands both to mBtMessage
		// when none of them is null.
		public void onBluetoothAdapterCreated(
				BluetoothIBridgeAdapter bluetoothAdapter) 
		{
			mBtEventHandler.setBluetoothAdapter(bluetoothAdapter);
			mBtAdapter = bluetoothAdapter;
			if ((mBtMessage != null) && (mBtEventHandler != null)
					&& (mBtAdapter != null)) {
				mBtMessage.setBluetooth(mBtAdapter, mBtEventHandler);
			}
		}
	}; 
	
	/**
	 * 显示服务协定
	 */
	public void showServiceDetail(){
		// Shows the service statement: agreeing stores "statement" as true so the constructor
		// skips it next time, and disagreeing finishes the activity through mAif.
		AlertDialog aDialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.id_statement)
		.setMessage(mContext.getResources().getString(R.string.service_detail))
		.setPositiveButton(R.string.id_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("statement", true);//存入boolean类型的数据
				editor.commit();
				dlg.dismiss();
			}
		})
		.setNegativeButton(R.string.id_disagree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				mAif.finish();
				dlg.dismiss();
			}
		})
		.create();
		aDialog.show();
	}
	/**
	 * 蓝牙对话框
	 */
	protected void dialog() {
		// Both buttons store "openbluetooth" as true, so either answer counts as a reply; only the
		// positive one goes on to startBluetooh.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.id_prompt);
		builder.setMessage(mContext.getResources().getString(R.string.service_bluetooth_detail));
		builder.setPositiveButton(R.string.id_start, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dlg, int which) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("openbluetooth", true);
				editor.commit();
				dlg.dismiss();
				startBluetooh();
			}
		});
		builder.setNegativeButton(R.string.id_noconnect, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dlg, int which) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("openbluetooth", true);
				editor.commit();
				dlg.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void connectionDialog() {
		// Stores the dialog in the static gDialog so TimeCount.onFinish can close it; its cancel
		// button also stops the timer so onFinish does not fire later.
		gDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.id_prompt)
				.setMessage(mContext.getResources().getString(R.string.label_connecting_bluetooth))

				.setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
						time.cancel();
					}
				}).create();
		gDialog.show();
	}

	private void startBluetooh() {
		
		// The timer starts before the dialog is built, and onFinish needs gDialog; the dialog is
		// built right after, well inside the 60-second countdown.
		time.start();// 必须启动
		connectionDialog();
		searchDevice();
	}

	/*
	 * 搜索蓝牙是否匹配
	 */
	public boolean searchMatchingDevice() {
		// Returns true when any bonded device has one of the expected names; any exception, for
		// example from a null mBtAdapter, is swallowed and yields false.
		boolean bluetMate = false;
		try {
			mDevice = mBtAdapter.getBondedDevices();
			if (mDevice.size() > 0) {
				// 鉴别该蓝牙是否为匹配设备；
				for (Iterator<BluetoothIBridgeDevice> iterator = mDevice
						.iterator(); iterator.hasNext();) {
					BluetoothIBridgeDevice bluetoothDevice = iterator.next();
					// 预连接蓝牙 名称不同；
					String bluetName = bluetoothDevice.getDeviceName();
					if ((bluetName.equals("telronia")) || (bluetName == "telronia")||(bluetName.equals("yicheng"))
							||(bluetName == "yicheng")) {
						bluetMate = true;
					}
				}
			}
		} catch (Exception e) {

		}
		return bluetMate;

	}

	/*
	 * 搜索设备的功能 *
	 */
	public void searchDevice() {
		// Passes the mIsBleBluetooth flag through to mBtEventHandler.scan.
		if (mIsBleBluetooth) {
			mBtEventHandler.scan(true);
		} else {
			mBtEventHandler.scan(false);
		}

	}

	@Override
	public void onStateResponed(int state, String str) {
		// Turns controller states into dialog updates: 2 and 5 close it; 3, 4, 6, 7, 10, 13 and 14
		// set its progress text to that code; 9 and 16 set the text and close it; 8 and other
		// values are ignored; each case checks first that a dialog exists.
		switch (state) {
		case 2:
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
			break;

		case 3:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(3);
			}
			break;

		case 4:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(4);
			}
			break;

		case 5:
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
			break;

		case 6:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(6);
			}
			break;

		case 7:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(7);
			}
			break;

		case 8:
			break;

		case 9:// 未找到设备
			// State 9 also shows the device-not-found alert, but only when a dialog exists.
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(9);	
				mCustomDialog.dismiss();
				mAif.showAlert(R.string.label_device_notfind);
			}
			break;

		case 10:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(10);
			}	
			break;

		case 13:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(13);
			}	
			break;

		case 14:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(14);
			}
			break;

		case 16:
			if (mCustomDialog != null) {
				mCustomDialog.setProcessbarText(16);
				mCustomDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 心电:2，血氧:1，血压:3，尿液:12，体温:5，体成分:10，血糖:6，血脂:7
	 * */
	public void WriteData(int type){
		
		// Stores the kind in "typedata" first, which is the fallback onAnimationEnd reads when
		// typeW is empty, and then records it in typeW under the current card.
		SharedPreferences mySharedPreferences= mContext.getSharedPreferences("typedata", 
				Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = mySharedPreferences.edit();  
		editor.putInt("type", type); 
		editor.commit();  
		// The card comes from HttpRequestTool, not from the icCard field, so it can differ from
		// the card used by the showLast* lookups.
		String card = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper db = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase database = db.getWritableDatabase();  
		Cursor cursor2 = database.query("typeW",new String[] {"id","card","type"},null, null, null, null, null);
		// With an empty table a single row is inserted for this card.
		if (cursor2.getCount() == 0 || cursor2 == null) {
			ContentValues values = new ContentValues(); 
			values.put("card", card);
			values.put("type", type);
			database.insert("typeW", null, values);
		}else {
			cursor2.moveToFirst(); 
			while (!cursor2.isAfterLast()) {
				if (!card.equals(cursor2.getString(cursor2.getColumnIndex("card")))) {			
					ContentValues values = new ContentValues(); 
					values.put("card", card);
					values.put("type", type);
					database.insert("typeW", null, values);
				}else {
					ContentValues values = new ContentValues();  
					String[] args = {card};
					values.put("card", card);
					values.put("type", type);
					database.update("typeW", values, "card=?", args);
				}
				cursor2.moveToNext();
			}
		}
	}
		
	private void bleDisconnectted(){
		// Drops the measuring link: on newer API levels the controller's device is disconnected if
		// connected, over LE or classic depending on mUseBleBluetooth; on older ones BluetoothSPP
		// is disabled. The active controller must exist, since it is used without a null check.
		if(version > Build.VERSION_CODES.JELLY_BEAN_MR1) {
		BluetoothIBridgeDevice dev = mEcgController.getBleDeviceObj();
			if ((dev != null) && dev.isConnected()) {
				if (mEcgController.mUseBleBluetooth) {
					mBtAdapter.disconnectLeDevice(dev);
				} else {
					mBtAdapter.disconnectDevice(dev);
				}
			}
		} else{
			mBluetoothSPP.disable();
		}

	}
	/**************************************************
	 * 功能: 心电
	 * 
	 * 参数:ECG参数
	 * 
	 * 返回值:无
	 ***************************************************/
	@Override
	public void onEcgChanged(EcgData ecg) {
		// Every measurement callback follows the same order: record the kind with WriteData, post
		// the values to aHandler so the panel is redrawn on its thread, then disconnect the
		// device.
		WriteData(2);
		// obtainMessage takes a pooled Message already targeted at aHandler, so sendToTarget needs
		// no handler argument.
		android.os.Message msg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		msg.what = 2;
		Bundle b = new Bundle();  
		b.putInt("hr", ecg.getHr());  
		b.putLong("time", ecg.getSystemTime());
		msg.setData(b);
		msg.sendToTarget();//把消息放入消息队列
		bleDisconnectted();
		
	}
	//血糖
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onGluChanged(GluData glu) {
		WriteData(6);
		android.os.Message msg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		msg.what = 6;
		Bundle b = new Bundle();  
		// The raw stored glucose value is sent; aHandler applies the 0.1 scale when it shows it.
		b.putDouble("glu", (float)glu.getGlu());  
		b.putLong("time", glu.getSystemTime());
		msg.setData(b);
		msg.sendToTarget();//把消息放入消息队列
		bleDisconnectted();
	}
	//血氧
	@Override
	public void onSpo2Changed(Spo2Data spo2) {
		// Heart rate, saturation and time are posted under "pr", "vspo2" and "time", the keys
		// aHandler case 1 reads.
		WriteData(1);
		android.os.Message spo2msg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		spo2msg.what = 1;
		Bundle spo2b = new Bundle();  
		spo2b.putInt("pr", spo2.getPr());  
		spo2b.putInt("vspo2", spo2.getVspo2());
		spo2b.putLong("time", spo2.getSystemTime());
		spo2msg.setData(spo2b);
		spo2msg.sendToTarget();//把消息放入消息队列
		
		bleDisconnectted();
	}
	//无创血压
	@Override
	public void onNibpChanged(NibpData nibp) {
		WriteData(3);
		android.os.Message nibpmsg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		nibpmsg.what = 3;
		Bundle nibpB = new Bundle();  
		nibpB.putInt("sbp", nibp.getSbp());  
		nibpB.putInt("dbp", nibp.getDbp());
		nibpB.putInt("pr", nibp.getPr());
		nibpB.putLong("time", nibp.getSystemTime());
		nibpmsg.setData(nibpB);
		nibpmsg.sendToTarget();//把消息放入消息队列
		
		bleDisconnectted();
	}
	//体温
	@Override
	public void onTempChanged(TempData temp) {
		// style, state, type, value and time are posted; aHandler case 5 reads only type, temp and
		// time.
		WriteData(5);
		android.os.Message tempmsg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		tempmsg.what = 5;
		Bundle tempB = new Bundle();  
		tempB.putInt("style", temp.getStyle());  
		tempB.putInt("state", temp.getState());
		tempB.putInt("type", temp.getType());
		tempB.putFloat("temp", temp.getTemp());
		tempB.putLong("time", temp.getTime());
		tempmsg.setData(tempB);
		tempmsg.sendToTarget();//把消息放入消息队列
		
		bleDisconnectted();
	}
	//尿检
	@Override
	public void onUrineChanged(UrineData urine) {
		// Keys match what aHandler case 12 reads: sg and ph as doubles, the graded items as ints
		// for subString.
		WriteData(12);
		android.os.Message urinemsg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		urinemsg.what = 12;
		Bundle uriB = new Bundle();  
		uriB.putInt("bil", urine.getBil());
		uriB.putDouble("ph", urine.getPh());
		uriB.putDouble("sg", urine.getSg());
		uriB.putInt("bld", urine.getBld());
		uriB.putInt("glu", urine.getGlu());
		uriB.putInt("ket", urine.getKet());
		uriB.putInt("leu", urine.getLeu());
		uriB.putInt("pro", urine.getPro());
		uriB.putInt("nit", urine.getNit());
		uriB.putInt("ubg", urine.getUbg());
		uriB.putInt("vc", urine.getVc());
		uriB.putLong("time", urine.getSystemTime());
		urinemsg.setData(uriB);
		urinemsg.sendToTarget();//把消息放入消息队列
		
		bleDisconnectted();
	}
	//血脂
	@Override
	public void onBFChanged(BloodfatData bfd) {
		WriteData(7);
		android.os.Message bfdmsg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		bfdmsg.what = 7;
		Bundle bfdB = new Bundle();  

		bfdB.putDouble("chol", bfd.getChol());
		bfdB.putDouble("hdlc", bfd.getHdlc());
		bfdB.putDouble("trig", bfd.getTrig());
		bfdB.putDouble("ldlc", bfd.getLdl());
		bfdB.putDouble("ratio", bfd.getRatio());
		
		// Sign codes travel as doubles; small integers convert exactly, so aHandler's == 60, 61
		// and 62 tests still match.
		bfdB.putDouble("cholSign", bfd.getCholSign());
		bfdB.putDouble("hdlcSign", bfd.getHdlcSign());
		bfdB.putDouble("trigSign", bfd.getTrigSign());
		bfdB.putDouble("ldlcSign", bfd.getLdlSign());
		bfdB.putDouble("ratioSign", bfd.getRatioSign());
		
		bfdB.putLong("time", bfd.getSystemTime());
		// Here the disconnect comes before the message is sent, the reverse of the other
		// callbacks; the Bundle is already complete, so the posted values are the same.
		bleDisconnectted();
		bfdmsg.setData(bfdB);
		bfdmsg.sendToTarget();//把消息放入消息队列
	}
	//体成分
	@Override
	public void onBodyChanged(BodyData body) {
		// BMI is formatted to a string here, while aHandler case 10 shows the other values as
		// sent.
		WriteData(10);
		
		android.os.Message msg = aHandler.obtainMessage();//用obtainMessage方法的主要目的就是消息可以回收再利用，优化
		msg.what = 10;
		Bundle b = new Bundle(); 
		b.putDouble("fat", body.getFat());  
		b.putDouble("muscle", body.getMuscle()/100.0 * body.getWeight());
		b.putDouble("water", body.getWater());  
		b.putDouble("skl", body.getSkl());
		b.putDouble("ifat", body.getIfat());
		b.putDouble("weight", body.getWeight());
		float w = (float) body.getWeight() ;
		float h = (float) (body.getHeight()/100.0) ;
		float bmi = w/(h*h);
		b.putString("bmi", String.format("%.2f", bmi));
		b.putInt("bmr", body.getBmr());
		b.putLong("time", body.getSystemTime());
		msg.setData(b);
		msg.sendToTarget();//把消息放入消息队列
		
		bleDisconnectted();
	}

	/**
	 * Waits until the application object holds an ECG view and sets its mode: 2 turns real mode
	 * on, any other value turns it off.
	 */
	private EcgView getEcgView(int mode) 
	{
		EcgView view = null;
		GlobalVariables globalVariables = (GlobalVariables) mContext.getApplicationContext();
		// The loop spins with no sleep until getView returns non-null; it blocks whichever thread
		// called onEcgWaveChanged.
		while (view == null) {
			view = globalVariables.getView();
		}

		if (mode == 2) {
			view.enableRealMode();
		} else {
			view.disableRealMode();
		}

		return view;
	}

	@Override
	public void onEcgWaveChanged(ArrayList<Integer> ecglist, int workingmode,
			int hr, int state) {
		// The first packet after isShowEcgView was cleared opens HorizontalActivity and takes its
		// drawing view; then every packet, that first one included, is drawn in real or fast mode.
		int size = ecglist.size();
		Log.e("size大小”", "" + size);
		if (!isShowEcgView) {
			isShowEcgView = true;
			int mEcgType;
			// Working mode 1 is sent as type 0 to the ECG screen; any other mode is sent as type
			// 1.
			if (workingmode == 1) {
				mEcgType = 0;
			} else {
				mEcgType = 1;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, HorizontalActivity.class);
			intent.putExtra("Extra_EcgType", mEcgType);
			intent.putExtra("hr", hr);
			intent.putExtra("state", state);
			mContext.startActivity(intent);
			mEcgView = getEcgView(workingmode);
			// A one-second pause on the calling thread after the view is found, before the global
			// slot is cleared.
			threadDelayMs(1000);

			GlobalVariables sglobalVariables = (GlobalVariables) mContext.getApplicationContext();
			// Clearing the slot makes the next getEcgView wait for a fresh view, not reuse this
			// one.
			sglobalVariables.setView(null);
			hrHandler = sglobalVariables.getHandler();
		}

		if (mEcgView != null) {

			if (workingmode == 2) {// real mode
				// In real mode the first sample is written once with the flag true, then every
				// sample, the first one again included, is written with false.
				mEcgView.setEcgData(true, ecglist.get(0));
				for (int cnt = 0; cnt < size; cnt++) {
					mEcgView.setEcgData(false, ecglist.get(cnt));
				}

				// Each real-mode packet also sends the heart rate to the ECG screen's handler as
				// ReadPage.CHANGED.
				Message message = new Message();
				message.what = ReadPage.CHANGED;
				message.arg1 = hr;
				hrHandler.sendMessage(message);
			}

			else {// fast mode
				// Outside real mode the whole packet is handed over in one call.
				mEcgView.showEcgFileDatas(ecglist);
			}
		}
	}

	// 线程延时（毫秒）
	private void threadDelayMs(int ms) {
		// Sleeps the calling thread; an interrupt only prints the trace and returns early.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public UserInfo getUserInfo() {
		// Blocks the caller until the profile dialog answers: OK with valid numbers returns the
		// new UserInfo, while cancelling, closing or bad input returns null. It must run on a
		// thread other than aHandler's, or message 77 would never be handled and the loop would
		// never end.
		mUser = null;
		mUserAsked = true;
		// The measuring dialog is closed so the profile dialog is visible; the OK button shows it
		// again.
		mCustomDialog.dismiss();
		android.os.Message message = new android.os.Message();
		message.what = 77;
		aHandler.sendMessage(message);
		// Polls every 100 ms; OK sets mUser, and the dismiss listener clears mUserAsked whichever
		// way the dialog closes.
		while (mUser == null && mUserAsked) {
			threadDelayMs(100);
		}
		return mUser;
	}
	@Override
	public void onBodyError(int state) {
		// Only state 78 is acted on: the measuring dialog closes and aHandler shows the
		// body-composition error toast.
		if (state == 78) {
			mCustomDialog.dismiss();
			android.os.Message message = new android.os.Message();
			message.what = 78;
			aHandler.sendMessage(message);
		}
	}
	@Override
	public void onNibpError(int state) {
		// Only state 79 is acted on, in the same way, with the blood-pressure error toast.
		if (state == 79) {
			mCustomDialog.dismiss();
			android.os.Message message = new android.os.Message();
			message.what = 79;
			aHandler.sendMessage(message);
		}
	}
	
	/**
	 * Created on the thread that builds this page; it redraws result panels for measurement codes
	 * 1, 2, 3, 5, 6, 7, 10 and 12, shows the profile dialog for 77, and toasts errors for 78 and
	 * 79.
	 */
	Handler aHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each measurement case shows only its own panel and hides the other seven before
			// filling the labels.
			case 1:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.VISIBLE);
				nibpView.setVisibility(View.GONE);
				Bundle bspo2 = msg.getData();
				spo2_bmp.setText(String.valueOf(bspo2.getInt("pr")));
				spo2_xybhd.setText(String.valueOf(bspo2.getInt("vspo2")));
				long spo2time = bspo2.getLong("time");
				SimpleDateFormat spo2formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date spo2date = new Date(spo2time); 
				spo2_time.setText(spo2formatter.format(spo2date));
				break;

			case 2:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				Bundle becg = msg.getData();
				ecg_text.setText(String.valueOf(becg.getInt("hr")));
				long ecgtime = becg.getLong("time");
				SimpleDateFormat ecgformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date ecgdate = new Date(ecgtime); 
				ecg_time.setText(ecgformatter.format(ecgdate));
				break;

			case 3:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.VISIBLE);
				Bundle bnibp = msg.getData();
				nibp_h.setText(String.valueOf(bnibp.getInt("sbp")));
				nibp_l.setText(String.valueOf(bnibp.getInt("dbp")));
				nibp_ml.setText(String.valueOf(bnibp.getInt("pr")));
				long nibptime = bnibp.getLong("time");
				SimpleDateFormat nibpformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date nibpdate = new Date(nibptime); 
				nibp_time.setText(nibpformatter.format(nibpdate));
				break;
			case 5:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.VISIBLE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				Bundle btemp = msg.getData();
				String typeStr;
				int type = btemp.getInt("type");
				if (type == 0) {
					typeStr = "人体温度";
				}else if (type == 1) {
					typeStr = "物体温度";
				}else {
					typeStr = "环境温度";
				}
				temp_type.setText(typeStr);
				temp_temp.setText(String.valueOf(btemp.getFloat("temp")));
				long temptime = btemp.getLong("time");
				SimpleDateFormat tempformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date tempdate = new Date(temptime); 
				temp_time.setText(tempformatter.format(tempdate));
				break;
			case 6:
				gluView.setVisibility(View.VISIBLE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				Bundle bglu = msg.getData();
				// Same 0.1 scale as the startup path: a posted 72 shows as "7.2".
				float tmp = (float) (bglu.getDouble("glu") * 0.1);
				glu_text.setText(String.format("%.1f", tmp));
				long glutime = bglu.getLong("time");
				SimpleDateFormat gluformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date gludate = new Date(glutime); 
				glu_time.setText(gluformatter.format(gludate));
				break;
			case 7:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.VISIBLE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				Bundle bbdf = msg.getData();
				String Chol = null,Trig = null,Hdlc = null,Ldl = null,Ratio= null;
				// Separate ifs instead of else-if; since a sign can equal only one of 60, 61 or
				// 62, the result is the same, and any other sign leaves the text "null".
				if (bbdf.getDouble("chol") != 0) {
					if (bbdf.getDouble("cholSign") == 60) {
						Chol = "<" + String.format("%.2f",  (bbdf.getDouble("chol")/100.0));
					}
					if (bbdf.getDouble("cholSign") == 61) {
						Chol = String.format("%.2f", (bbdf.getDouble("chol")/100.0));
					}
					if (bbdf.getDouble("cholSign") == 62) {
						Chol = ">" + String.format("%.2f",  (bbdf.getDouble("chol")/100.0));
					}
				}else {
					Chol = "--";
				}
				bdf_tc.setText(mContext.getResources().getString(R.string.tc)+"："+Chol);
				if (bbdf.getDouble("trig") != 0) {
					if (bbdf.getDouble("trigSign") == 60) {
						Trig = "<" + String.format("%.2f",  (bbdf.getDouble("trig")/100.0));
					}
					if (bbdf.getDouble("trigSign") == 61) {
						Trig = String.format("%.2f", (bbdf.getDouble("trig")/100.0));
					}
					if (bbdf.getDouble("trigSign") == 62) {
						Trig = ">" + String.format("%.2f",  (bbdf.getDouble("trig")/100.0));
					}
				}else {
					Trig = "--";
				}
				bdf_tg.setText(mContext.getResources().getString(R.string.tg)+"："+Trig);
				if (bbdf.getDouble("hdlc") != 0) {
					if (bbdf.getDouble("hdlcSign") == 60) {
						Hdlc = "<" + String.format("%.2f",  (bbdf.getDouble("hdlc")/100.0));
					}
					if (bbdf.getDouble("hdlcSign") == 61) {
						Hdlc = String.format("%.2f", (bbdf.getDouble("hdlc")/100.0));
					}
					if (bbdf.getDouble("hdlcSign") == 62) {
						Hdlc = ">" + String.format("%.2f",  (bbdf.getDouble("hdlc")/100.0));
					}
				}else {
					Hdlc = "--";
				}
				bdf_hdl_c.setText(mContext.getResources().getString(R.string.hdl_c)+"："+Hdlc);
				if (bbdf.getDouble("ldlc") != 0) {
					if (bbdf.getDouble("ldlcSign") == 60) {
						Ldl = "<" + String.format("%.2f",  (bbdf.getDouble("ldlc")/100.0));
					}
					if (bbdf.getDouble("ldlcSign") == 61) {
						Ldl = String.format("%.2f", (bbdf.getDouble("ldlc")/100.0));
					}
					if (bbdf.getDouble("ldlcSign") == 62) {
						Ldl = ">" + String.format("%.2f",  (bbdf.getDouble("ldlc")/100.0));
					}
				}else {
					Ldl = "--";
				}
				bdf_ldl_c.setText(mContext.getResources().getString(R.string.ldl_c)+"："+Ldl);
				if (bbdf.getDouble("ratio") != 0) {
					if (bbdf.getDouble("ratioSign") == 60) {
						Ratio = "<" + String.format("%.2f",  (bbdf.getDouble("ratio")/100.0));
					}
					if (bbdf.getDouble("ratioSign") == 61) {
						Ratio = String.format("%.2f", (bbdf.getDouble("ratio")/100.0));
					}
					if (bbdf.getDouble("ratioSign") == 62) {
						Ratio = ">" + String.format("%.2f",  (bbdf.getDouble("ratio")/100.0));
					}
				}else {
					Ratio = "--";
				}
				bdf_ratio.setText(mContext.getResources().getString(R.string.ratio)+"："+Ratio);
				long bdftime = bbdf.getLong("time");
				SimpleDateFormat bdfformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date bdfdate = new Date(bdftime); 
				bfd_time.setText(bdfformatter.format(bdfdate));
				break;
			case 10:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.VISIBLE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.GONE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				// Values are shown as posted; only muscle is formatted to two decimals.
				Bundle body = msg.getData();
				body_bmi.setText("BMI:"+body.getString("bmi"));
				body_bmr.setText("BMR:"+body.getInt("bmr"));
				body_weight.setText(mContext.getResources().getString(R.string.weights)+":"+body.getDouble("weight"));
				body_fat.setText(mContext.getResources().getString(R.string.fats)+":"+body.getDouble("fat"));
				body_ifat.setText(mContext.getResources().getString(R.string.ifats)+":"+body.getDouble("ifat"));
				body_nuscle.setText(mContext.getResources().getString(R.string.muscles)+":"+String.format("%.2f", body.getDouble("muscle")));
				body_skl.setText(mContext.getResources().getString(R.string.skls)+":"+body.getDouble("skl"));
				body_watter.setText(mContext.getResources().getString(R.string.waters)+":"+body.getDouble("water"));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date date = new Date(body.getLong("time")); 
				body_time.setText(formatter.format(date));
				break;
			case 12:
				gluView.setVisibility(View.GONE);
				ecgView.setVisibility(View.GONE);
				bodyView.setVisibility(View.GONE);
				bfdView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				urineView.setVisibility(View.VISIBLE);
				spo2View.setVisibility(View.GONE);
				nibpView.setVisibility(View.GONE);
				Bundle burine = msg.getData();
				// Specific gravity divided by 1000, e.g. 1020 shows as 1.02.
				ur_sg.setText(mContext.getResources().getString(R.string.sg)+":"+burine.getDouble("sg")/1000.0);
				urine_ph.setText(mContext.getResources().getString(R.string.ph)+":"+burine.getDouble("ph"));
				String arr[] = subString(burine.getInt("pro"));
				if (arr[0].equals("1") && arr[1].equals("2d")){
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" —");
				}else if (arr[0].equals("0") && arr[1].equals("2b")){
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +-");
				}else if (arr[0].equals("1") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +1");
				}else if (arr[0].equals("2") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +2");
				}else if (arr[0].equals("3") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +3");
				}else if (arr[0].equals("4") && arr[1].equals("2b")) {
					uri_pro.setText(mContext.getResources().getString(R.string.pro)+":"+" +4");
				}
				String arr_glu[] = subString(burine.getInt("glu"));
				if (arr_glu[0].equals("1") && arr_glu[1].equals("2d")){
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" —");
				}else if (arr_glu[0].equals("0") && arr_glu[1].equals("2b")){
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +-");
				}else if (arr_glu[0].equals("1") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +1");
				}else if (arr_glu[0].equals("2") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +2");
				}else if (arr_glu[0].equals("3") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +3");
				}else if (arr_glu[0].equals("4") && arr_glu[1].equals("2b")) {
					uri_glu.setText(mContext.getResources().getString(R.string.glu)+":"+" +4");
				}
				String arr_k[] = subString(burine.getInt("ket"));
				if (arr_k[0].equals("1") && arr_k[1].equals("2d")){
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" —");
				}else if (arr_k[0].equals("0") && arr_k[1].equals("2b")){
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +-");
				}else if (arr_k[0].equals("1") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +1");
				}else if (arr_k[0].equals("2") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +2");
				}else if (arr_k[0].equals("3") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +3");
				}else if (arr_k[0].equals("4") && arr_k[1].equals("2b")) {
					uri_ket.setText(mContext.getResources().getString(R.string.ket)+":"+" +4");
				}
				String arr_b[] = subString(burine.getInt("bil"));
				if (arr_b[0].equals("1") && arr_b[1].equals("2d")){
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" —");
				}else if (arr_b[0].equals("0") && arr_b[1].equals("2b")){
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +-");
				}else if (arr_b[0].equals("1") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +1");
				}else if (arr_b[0].equals("2") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +2");
				}else if (arr_b[0].equals("3") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +3");
				}else if (arr_b[0].equals("4") && arr_b[1].equals("2b")) {
					uri_bil.setText(mContext.getResources().getString(R.string.bil)+":"+" +4");
				}
				String arr_u[] = subString(burine.getInt("ubg"));
				if (arr_u[0].equals("1") && arr_u[1].equals("2d")){
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" —");
				}else if (arr_u[0].equals("0") && arr_u[1].equals("2b")){
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +-");
				}else if (arr_u[0].equals("1") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +1");
				}else if (arr_u[0].equals("2") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +2");
				}else if (arr_u[0].equals("3") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +3");
				}else if (arr_u[0].equals("4") && arr_u[1].equals("2b")) {
					uri_ubg.setText(mContext.getResources().getString(R.string.ubg)+":"+" +4");
				}
				String arr_n[] = subString(burine.getInt("nit"));
				if (arr_n[0].equals("1") && arr_n[1].equals("2d")){
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" —");
				}else if (arr_n[0].equals("0") && arr_n[1].equals("2b")){
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +-");
				}else if (arr_n[0].equals("1") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +");
				}else if (arr_n[0].equals("2") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +2");
				}else if (arr_n[0].equals("3") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +3");
				}else if (arr_n[0].equals("4") && arr_n[1].equals("2b")) {
					uri_nit.setText(mContext.getResources().getString(R.string.nit)+":"+" +4");
				}
				String arr_bld[] = subString(burine.getInt("bld"));
				if (arr_bld[0].equals("1") && arr_bld[1].equals("2d")){
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" —");
				}else if (arr_bld[0].equals("0") && arr_bld[1].equals("2b")){
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +-");
				}else if (arr_bld[0].equals("1") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +1");
				}else if (arr_bld[0].equals("2") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +2");
				}else if (arr_bld[0].equals("3") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +3");
				}else if (arr_bld[0].equals("4") && arr_bld[1].equals("2b")) {
					uri_bld.setText(mContext.getResources().getString(R.string.bld)+":"+" +4");
				}
				String arr_leu[] = subString(burine.getInt("leu"));
				if (arr_leu[0].equals("1") && arr_leu[1].equals("2d")){
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" — ");
				}else if (arr_leu[0].equals("0") && arr_leu[1].equals("2b")){
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +-");
				}else if (arr_leu[0].equals("1") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +1");
				}else if (arr_leu[0].equals("2") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +2");
				}else if (arr_leu[0].equals("3") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +3");
				}else if (arr_leu[0].equals("4") && arr_leu[1].equals("2b")) {
					uri_leu.setText(mContext.getResources().getString(R.string.leu)+":"+" +4");
				}
				String arr_v[] = subString(burine.getInt("vc"));
				if (arr_v[0].equals("1") && arr_v[1].equals("2d")){
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + ":" + " —");
				}else if (arr_v[0].equals("0") && arr_v[1].equals("2b")){
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + " +-");
				}else if (arr_v[0].equals("1") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + " +1");
				}else if (arr_v[0].equals("2") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + " +2");
				}else if (arr_v[0].equals("3") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + " +3");
				}else if (arr_v[0].equals("4") && arr_v[1].equals("2b")) {
					uri_vc.setText(mContext.getResources().getString(R.string.vc) + " +4");
				}
				SimpleDateFormat formatterU = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				Date dateU = new Date(burine.getLong("time")); 
				uri_time.setText(formatterU.format(dateU));
				Log.e("aaaassss", formatterU.format(dateU));
				break;
					
			case 77:
				// Builds the profile dialog for getUserInfo: height and age fields with suggestion
				// lists from the string arrays, and gender radio buttons.
				LayoutInflater inflater = LayoutInflater.from(mContext);// 获取layout下面的view
				final View dialogView = inflater.inflate(R.layout.dialog_info, null);// 将layout转化成view
				final AutoCompleteTextView high_CompleteTextView = (AutoCompleteTextView) dialogView
						.findViewById(R.id.autoCompleteTextView1);
				final AutoCompleteTextView age_CompleteTextView = (AutoCompleteTextView) dialogView
						.findViewById(R.id.autoCompleteTextView2);
				//性别
				mGroup =(RadioGroup) dialogView.findViewById(R.id.radiogroup1);
				mMan = (RadioButton)  dialogView.findViewById(R.id.dialog_man);		
				mWoman = (RadioButton) dialogView.findViewById(R.id.dialog_woman);		
				//数组适配；	
				String[] hItems = mContext.getResources().getStringArray(R.array.spiner_high);
				String[] aItems = mContext.getResources().getStringArray(R.array.spiner_age);
				
				mHadapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, hItems);  
				mAadapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, aItems);
				high_CompleteTextView.setAdapter(mHadapter);//绑定data数据源，如：绑定的String[] data的数组里面的数据源
				age_CompleteTextView.setAdapter(mAadapter);
				// Only the final isChecked tests have an effect: a checked woman button sets
				// isGender to 1, a checked man button sets 0.
				mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == mMan.getId()) {
							mMan.isChecked();
						}else if (checkedId == mWoman.getId()) {
							mWoman.isChecked();
						}
						if (mWoman.isChecked()) {
							isGender = 1;
						}else if (mMan.isChecked()) {
							isGender = 0;
						}
					}
				});
					
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(mContext);
				infoDialog.setTitle("请选择：");
				infoDialog.setView(dialogView);
				// Cancel only closes the dialog; the dismiss listener then ends the wait in
				// getUserInfo, which returns null.
				infoDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Runs however the dialog closes, including after OK, so getUserInfo's loop always
				// ends; after a valid OK mUser is already set.
				infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mUserAsked = false;
					}
				});
				infoDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both fields must parse as integers; on failure the method returns, mUser
						// stays null, and the dialog's dismissal makes getUserInfo return null.
						try {
							mAge = Integer.parseInt(age_CompleteTextView.getEditableText().toString().trim());
							mHigh = Integer.parseInt(high_CompleteTextView.getEditableText().toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						// Recreated if missing, then shown again so state updates for the rest of
						// the measurement have a dialog to update.
						if(mCustomDialog == null) {

							mCustomDialog = new CustomDialog(mContext, R.style.DialogTheme);
							mCustomDialog.setCanceledOnTouchOutside(false);	
						}
						mCustomDialog.show();
						
						// Age is passed as text and height as an int, e.g. age "30" and height
						// "170" give new UserInfo("30", 170, isGender).
						mUser = new UserInfo(String.valueOf(mAge), mHigh, isGender);
					}
				});
				infoDialog.show();
				break;

			// Posted by onBodyError and onNibpError, which call off this handler's thread, so the
			// toasts are shown here.
			case 78:
				Toast.makeText(mContext, R.string.bluetooth_body_error, Toast.LENGTH_LONG).show();
				break;

			case 79:
				Toast.makeText(mContext, R.string.bluetooth_nibp_error, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	//获取最新的血糖数据
	@SuppressLint("SimpleDateFormat")
	private GluData showLastGlu() {
		// Each showLast* reader runs the same query-and-scan: all rows are read, rows are compared
		// by card, and the last match in query order is returned; no match or an empty table gives
		// null.
		DatabaseHelper gluHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase glusqliteDatabase = gluHelper.getReadableDatabase(); 
		Cursor glucursor = glusqliteDatabase.query("gluW",new String[] {"id","time","glu","deviceid","isup","card","pswd"},null, null, null, null, null);
		GluData glu = null;
		if (glucursor == null|| glucursor.getCount() == 0) {
			
		}else{
			glucursor.moveToFirst();  
	        while (!glucursor.isAfterLast()) { 
	        	// A matching row replaces any earlier match, so the result depends on the row
	        	// order SQLite returns.
	        	if (icCard.equals(glucursor.getString(glucursor.getColumnIndex("card")))) {
	        		glu = new GluData();
	        		glu.setId(glucursor.getInt(glucursor.getColumnIndex("id")));
					glu.setSystemTime(glucursor.getLong(glucursor.getColumnIndex("time")));
					glu.setGlu(glucursor.getInt(glucursor.getColumnIndex("glu")));
					glu.setIsup(glucursor.getInt(glucursor.getColumnIndex("isup")));			
					glu.setDeviceId(glucursor.getInt(glucursor.getColumnIndex("deviceid")));
					glu.setIccard(glucursor.getString(glucursor.getColumnIndex("card")));
					glu.setPwd(glucursor.getString(glucursor.getColumnIndex("pswd")));
				}
	        	glucursor.moveToNext();
			}
	        glucursor.close();
	        
        }
		return glu;
	}
	/*
	 * 心电蓝牙获取最近的一个历史数据
	 * */
	@SuppressLint("SimpleDateFormat")
	private EcgData showLastEcg() {
		// Same scan as showLastGlu over ecgW, also keeping the stored path.
		DatabaseHelper ecgHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase ecgsqliteDatabase = ecgHelper.getReadableDatabase(); 
		Cursor ecgcursor = ecgsqliteDatabase.query("ecgW",new String[] {"id","time","hr","deviceid","isup","path","card","pswd"},null, null, null, null, null);
		EcgData ecg = null;
		if (ecgcursor == null|| ecgcursor.getCount() == 0) {
			
		}else {
			
			ecgcursor.moveToFirst();  
	        while (!ecgcursor.isAfterLast()) { 
	        	if (icCard.equals(ecgcursor.getString(ecgcursor.getColumnIndex("card")))) {
	        		ecg = new EcgData();
	        		ecg.setId(ecgcursor.getInt(ecgcursor.getColumnIndex("id")));
	            	ecg.setSystemTime(ecgcursor.getLong(ecgcursor.getColumnIndex("time")));
	            	ecg.setHr(ecgcursor.getInt(ecgcursor.getColumnIndex("hr")));
	            	ecg.setIsup(ecgcursor.getInt(ecgcursor.getColumnIndex("isup")));			
	            	ecg.setDeviceId(ecgcursor.getInt(ecgcursor.getColumnIndex("deviceid")));
	            	ecg.setPath(ecgcursor.getString(ecgcursor.getColumnIndex("path")));
	            	ecg.setIccard(ecgcursor.getString(ecgcursor.getColumnIndex("card")));
	            	ecg.setPwd(ecgcursor.getString(ecgcursor.getColumnIndex("pswd")));
	        	}
	            ecgcursor.moveToNext();   
	        } 
	        ecgcursor.close();

		}
		return ecg;
	}
	/*
	 * 尝试血脂信息；
	 * */
	private BloodfatData showLastBFD() {
		// This local variable hides the icCard field, so blood-fat rows are matched against the
		// card from HttpRequestTool, not the login card.
		String icCard = HttpRequestTool.getCardNum(mContext);
		DatabaseHelper bfdHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase bfdsqliteDatabase = bfdHelper.getReadableDatabase(); 
		Cursor bfdcursor = bfdsqliteDatabase.query("bdfW",new String[] {"id","time","chol","hdlc","trig","ldl","ratio","deviceid","isup","card","pswd","cholSign","hdlcSign","trigSign","ldlSign","ratioSign"},null, null, null, null, null);
		BloodfatData bfd = null;
		if (bfdcursor == null|| bfdcursor.getCount() == 0) {
			
		}else {
			bfdcursor.moveToFirst();  
	        while (!bfdcursor.isAfterLast()) {  
	        	if (icCard.equals(bfdcursor.getString(bfdcursor.getColumnIndex("card")))) {
	        		bfd = new BloodfatData();
	        		bfd.setId(bfdcursor.getInt(bfdcursor.getColumnIndex("id")));
		            bfd.setSystemTime(bfdcursor.getLong(bfdcursor.getColumnIndex("time")));
		            bfd.setChol(bfdcursor.getInt(bfdcursor.getColumnIndex("chol")));
		            bfd.setHdlc(bfdcursor.getInt(bfdcursor.getColumnIndex("hdlc")));
		            bfd.setTrig(bfdcursor.getInt(bfdcursor.getColumnIndex("trig")));
		            bfd.setLdl(bfdcursor.getInt(bfdcursor.getColumnIndex("ldl")));
		            bfd.setRatio(bfdcursor.getInt(bfdcursor.getColumnIndex("ratio"))); 
		            bfd.setIsup(bfdcursor.getInt(bfdcursor.getColumnIndex("isup")));			
		            bfd.setDeviceId(bfdcursor.getInt(bfdcursor.getColumnIndex("deviceid")));
		            bfd.setIccard(bfdcursor.getString(bfdcursor.getColumnIndex("card")));
		            bfd.setPwd(bfdcursor.getString(bfdcursor.getColumnIndex("pswd")));
		            bfd.setCholSign(bfdcursor.getInt(bfdcursor.getColumnIndex("cholSign")));
		            bfd.setHdlcSign(bfdcursor.getInt(bfdcursor.getColumnIndex("hdlcSign")));
		            bfd.setTrigSign(bfdcursor.getInt(bfdcursor.getColumnIndex("trigSign")));
		            bfd.setLdlSign(bfdcursor.getInt(bfdcursor.getColumnIndex("ldlSign")));
		            bfd.setRatioSign(bfdcursor.getInt(bfdcursor.getColumnIndex("ratioSign")));
				}
	        	bfdcursor.moveToNext();
			}
	        bfdcursor.close();
	        
        }
		return bfd;
	}

	/*
	 * 尝试尿液仪数据哦
	 * */
	private UrineData showLastUrine() {
		// Reads the last urine row for icCard; the graded items stay as raw integers for subString
		// to split.
		DatabaseHelper urineHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase urinesqliteDatabase = urineHelper.getReadableDatabase(); 
		Cursor urinecursor = urinesqliteDatabase.query("urineW",new String[] {"id","time","sg","ph","pro","glu","ket","bil","ubg","nit","leu","bld","vc","deviceid","isup","card","pswd"},null, null, null, null, null);
		UrineData urine = null;
		if (urinecursor == null|| urinecursor.getCount() == 0) {
			
		}else {
			urinecursor.moveToFirst();  
	        while (!urinecursor.isAfterLast()) { 
	        	if (icCard.equals(urinecursor.getString(urinecursor.getColumnIndex("card")))) {
	        		urine = new UrineData();
	        		urine.setId(urinecursor.getInt(urinecursor.getColumnIndex("id")));
	        		urine.setSystemTime(urinecursor.getLong(urinecursor.getColumnIndex("time")));
	        		urine.setSg(urinecursor.getInt(urinecursor.getColumnIndex("sg")));
	        		urine.setPh(urinecursor.getDouble(urinecursor.getColumnIndex("ph")));
	        		urine.setPro(urinecursor.getInt(urinecursor.getColumnIndex("pro")));
	        		urine.setGlu(urinecursor.getInt(urinecursor.getColumnIndex("glu")));
	        		urine.setKet(urinecursor.getInt(urinecursor.getColumnIndex("ket")));
	        		urine.setBil(urinecursor.getInt(urinecursor.getColumnIndex("bil")));
	        		urine.setUbg(urinecursor.getInt(urinecursor.getColumnIndex("ubg")));
	        		urine.setNit(urinecursor.getInt(urinecursor.getColumnIndex("nit")));
	        		urine.setLeu(urinecursor.getInt(urinecursor.getColumnIndex("leu")));
	        		urine.setBld(urinecursor.getInt(urinecursor.getColumnIndex("bld")));
	        		urine.setVc(urinecursor.getInt(urinecursor.getColumnIndex("vc")));
	        		urine.setDeviceId(urinecursor.getInt(urinecursor.getColumnIndex("deviceid")));
	        		urine.setIsup(urinecursor.getInt(urinecursor.getColumnIndex("isup")));
	        		urine.setIccard(urinecursor.getString(urinecursor.getColumnIndex("card")));
	        		urine.setPwd(urinecursor.getString(urinecursor.getColumnIndex("pswd")));
				}
	        	urinecursor.moveToNext();
			}
	        urinecursor.close();
	        
        }
		return urine;
	}
	/**
	 * 尿液分割数值
	 * */
	private String[] subString(int i){
		// Worked cases: 0x12b (299) becomes "12b" and splits into "1" and "2b"; 0x2b (43) is
		// padded to "02b" and gives "0" and "2b". A value of 0 gives "0" and "", which matches no
		// grade.
		String s;
		String str;
		String ss;
		// Lower-case hex with no leading zeros; negative input yields eight digits starting with
		// "f", which matches no grade.
		str = Integer.toHexString(i);
		// Only these two-digit values get a leading "0", so their first part is "0" and the suffix
		// stays "2d" or "2b".
		if (str.equals("2d")) {
			str = "02d";
		}else if (str.equals("2b")) {
			str = "02b";
		}
		// The first character is one part and the rest the other; the input is never empty, since
		// toHexString always returns at least one digit.
		s = str.substring(0, 1);
		ss = str.substring(1);
		String sarry[] = {s,ss} ;
		return sarry;
		
	}
	/*
	 * 想尝试获取无创血压最近的一次数据
	 * 
	 * */
	@SuppressLint("SimpleDateFormat")
	private NibpData showLastNibp() {
		// Same scan over nibpW; abp is read into the object but not shown by the panel.
		DatabaseHelper nibpHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase nibpsqliteDatabase = nibpHelper.getReadableDatabase(); 
		Cursor nibpcursor = nibpsqliteDatabase.query("nibpW",new String[] {"id","time","sbp","dbp","abp","pr","deviceid","isup","card","pswd"},null, null, null, null, null);
		NibpData nibp = null;
		if (nibpcursor == null|| nibpcursor.getCount() == 0) {
			
		}else {
			
	        nibpcursor.moveToFirst();  
	        while (!nibpcursor.isAfterLast()) { 
	        	if (icCard.equals(nibpcursor.getString(nibpcursor.getColumnIndex("card")))) {
	        		nibp = new NibpData();
	        		nibp.setId(nibpcursor.getInt(nibpcursor.getColumnIndex("id")));
	            	nibp.setSystemTime(nibpcursor.getLong(nibpcursor.getColumnIndex("time")));
	            	nibp.setSbp(nibpcursor.getInt(nibpcursor.getColumnIndex("sbp")));
	            	nibp.setDbp(nibpcursor.getInt(nibpcursor.getColumnIndex("dbp")));
	            	nibp.setAbp(nibpcursor.getInt(nibpcursor.getColumnIndex("abp")));
	            	nibp.setPr(nibpcursor.getInt(nibpcursor.getColumnIndex("pr")));
	            	nibp.setIsup(nibpcursor.getInt(nibpcursor.getColumnIndex("isup")));			
	            	nibp.setDeviceId(nibpcursor.getInt(nibpcursor.getColumnIndex("deviceid")));
	            	nibp.setIccard(nibpcursor.getString(nibpcursor.getColumnIndex("card")));
	            	nibp.setPwd(nibpcursor.getString(nibpcursor.getColumnIndex("pswd")));
				}
	        	nibpcursor.moveToNext();
			}
	        nibpcursor.close();
	        
		}
		return nibp;
	}
	/**
	 * 尝试获取体成分数据
	 * */
	private BodyData showLastBody() {
		// Same scan over bodyW; height and weight are kept as stored, and the panel divides them
		// by 100.
		DatabaseHelper bodyHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase bodysqliteDatabase = bodyHelper.getReadableDatabase(); 
		Cursor bodycursor = bodysqliteDatabase.query("bodyW",new String[] {"id","time","height","weight","age","sex","gro","imp","fat","muscle","water","skl","ifat","bmi","bmr","deviceid","isup","card","pswd"},null, null, null, null, null);
		BodyData body = null;
		if (bodycursor == null|| bodycursor.getCount() == 0) {
			
		}else {
			bodycursor.moveToFirst();  
	        while (!bodycursor.isAfterLast()) { 
	        	if (icCard.equals(bodycursor.getString(bodycursor.getColumnIndex("card")))) {
	        		body = new BodyData();
	        		body.setId(bodycursor.getInt(bodycursor.getColumnIndex("id")));
	                body.setSystemTime(bodycursor.getLong(bodycursor.getColumnIndex("time")));
	                body.setHeight(bodycursor.getInt(bodycursor.getColumnIndex("height")));
	                body.setWeight(bodycursor.getInt(bodycursor.getColumnIndex("weight")));
	                body.setAge(bodycursor.getInt(bodycursor.getColumnIndex("age")));
	                body.setSex(bodycursor.getInt(bodycursor.getColumnIndex("sex")));
	                body.setGro(bodycursor.getInt(bodycursor.getColumnIndex("gro")));
	                body.setImp(bodycursor.getInt(bodycursor.getColumnIndex("imp"))); 
	                body.setFat(bodycursor.getInt(bodycursor.getColumnIndex("fat")));
	                body.setMuscle(bodycursor.getInt(bodycursor.getColumnIndex("muscle")));			
	                body.setWater(bodycursor.getInt(bodycursor.getColumnIndex("water")));
	                body.setSkl(bodycursor.getInt(bodycursor.getColumnIndex("skl")));
	                body.setIfat(bodycursor.getInt(bodycursor.getColumnIndex("ifat")));
	                body.setBmr(bodycursor.getInt(bodycursor.getColumnIndex("bmi")));
	                body.setBmr(bodycursor.getInt(bodycursor.getColumnIndex("bmr")));
	                body.setDeviceId(bodycursor.getInt(bodycursor.getColumnIndex("deviceid")));
	                body.setIsup(bodycursor.getInt(bodycursor.getColumnIndex("isup")));
	                body.setIccard(bodycursor.getString(bodycursor.getColumnIndex("card")));
	                body.setPwd(bodycursor.getString(bodycursor.getColumnIndex("pswd")));
				}
	        	bodycursor.moveToNext();
			}
	        bodycursor.close();
	        
        }
		return body;
	}
	
	/**
	 * 尝试获取体温数据
	 * */
	@SuppressLint("SimpleDateFormat")
	private TempData showLastTemp() {
		// Same scan over tempW; the time goes through setTime, not setSystemTime, to match
		// TempData's getter.
		DatabaseHelper tempHelper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase tempsqliteDatabase = tempHelper.getReadableDatabase(); 
		Cursor tempcursor = tempsqliteDatabase.query("tempW",new String[] {"id","time","type","state","style","isup","temp","deviceid","card","pswd"},null, null, null, null, null);
		TempData temp = null;
		if (tempcursor == null|| tempcursor.getCount() == 0) {
			
		}else {
			tempcursor.moveToFirst();  
	        while (!tempcursor.isAfterLast()) { 
	        	if (icCard.equals(tempcursor.getString(tempcursor.getColumnIndex("card")))) {
	        		temp = new TempData();
	        		temp.setId(tempcursor.getInt(tempcursor.getColumnIndex("id")));
	        		temp.setTime(tempcursor.getLong(tempcursor.getColumnIndex("time")));
	        		temp.setDeviceId(tempcursor.getInt(tempcursor.getColumnIndex("deviceid")));
	        		temp.setIsup(tempcursor.getInt(tempcursor.getColumnIndex("isup")));
	        		temp.setIccard(tempcursor.getString(tempcursor.getColumnIndex("card")));
	        		temp.setPwd(tempcursor.getString(tempcursor.getColumnIndex("pswd")));
	        		temp.setTemp(tempcursor.getFloat(tempcursor.getColumnIndex("temp")));
	        		temp.setType(tempcursor.getInt(tempcursor.getColumnIndex("type")));
	        		temp.setState(tempcursor.getInt(tempcursor.getColumnIndex("state")));
	        		temp.setStyle(tempcursor.getInt(tempcursor.getColumnIndex("style")));
				}
	        	tempcursor.moveToNext();
			}
	        tempcursor.close();
	        
        }
		return temp;
	}	

	@SuppressLint("SimpleDateFormat")
	private Spo2Data showLastSpo2() {
		// Same scan over spo2W; the "spo2" column feeds setVspo2, which the panel shows as
		// saturation.
		DatabaseHelper spo2Helper = new DatabaseHelper(mContext, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase spo2sqliteDatabase = spo2Helper.getReadableDatabase(); 
		Cursor spo2cursor = spo2sqliteDatabase.query("spo2W",new String[] {"id","time","pr","spo2","deviceid","isup","path","card","pswd"},null, null, null, null, null);
		Spo2Data spo2 = null;
		if (spo2cursor == null|| spo2cursor.getCount() == 0) {
			
		}else {
			
			spo2cursor.moveToFirst();  
	        while (!spo2cursor.isAfterLast()) { 
	        	if (icCard.equals(spo2cursor.getString(spo2cursor.getColumnIndex("card")))) {
	        		spo2 = new Spo2Data();
	        		spo2.setId(spo2cursor.getInt(spo2cursor.getColumnIndex("id")));
	            	spo2.setSystemTime(spo2cursor.getLong(spo2cursor.getColumnIndex("time")));
	            	spo2.setPr(spo2cursor.getInt(spo2cursor.getColumnIndex("pr")));
	            	spo2.setVspo2(spo2cursor.getInt(spo2cursor.getColumnIndex("spo2")));
	            	spo2.setDeviceId(spo2cursor.getInt(spo2cursor.getColumnIndex("deviceid")));
	            	spo2.setIsup(spo2cursor.getInt(spo2cursor.getColumnIndex("isup")));
	            	spo2.setPath(spo2cursor.getString(spo2cursor.getColumnIndex("path")));
	            	spo2.setIccard(spo2cursor.getString(spo2cursor.getColumnIndex("card")));
	            	spo2.setPwd(spo2cursor.getString(spo2cursor.getColumnIndex("pswd")));
				}
	        	spo2cursor.moveToNext();
			}
	        spo2cursor.close();
	        
		}
		return spo2;
		
	}


	
	//蓝牙连接的时间
	private class TimeCount extends CountDownTimer {
		/**
		 * Arguments are the total time and the tick interval in milliseconds; the constructor
		 * passes 60000 and 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 第一个参数是总的时间，第二个是计时的时间间隔
		}

		/**
		 * When the minute ends without a cancel, the connection dialog closes and a no-Bluetooth
		 * alert appears; gDialog must have been set by connectionDialog first.
		 */
		@Override
		public void onFinish() {
			gDialog.dismiss();
			mAif.showAlert(R.string.toast_not_bluetooth);
		}
		/**
		 * Ticks do nothing; only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
}
