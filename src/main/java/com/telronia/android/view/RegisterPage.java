/*
 * Collects a user's registration details from a form, checks them and posts them to a remote
 * service on a background thread. onAttachedToWindow records the page to return to, and
 * setFilterObj supplies the ID card number that the entered one must match. Pressing OK validates
 * the fields in order, stopping at the first failure with an alert, then starts HttpThread if the
 * network is available. The thread reads the stored hospital number, sends all values as a UTF-8
 * form POST and reports the outcome to msgHandler. msgHandler shows an alert and, on success,
 * switches to another page.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.tools.DateTimePickDialogUtil;
import com.telronia.android.tools.Tools;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RegisterPage extends BasePage implements View.OnClickListener {
	private EditText mName;
	private EditText mAge;
	private EditText mHigh;
	private EditText mWeight;
	private EditText mCard;
	private EditText mPhoneNum;
	private EditText mPwd;
	private EditText mCpwd;
	private RadioGroup mGroup;
	private RadioButton mMan;
	private RadioButton mWoman;
	private TextView mFinsh;
	private ImageView mBack;
	private Spinner spinner;
	private String username;
	private String password;
	private String age;
	/**
	 * 1 for male, 0 for female as sent to the server; it keeps its previous value, initially 0, if
	 * neither button is checked.
	 */
	private int gender;
	private String cpassword;
	private String phone;
	private String card;
	private int weight;
	/**
	 * 0, 1 or 2 chosen by the spinner; it starts at 0.
	 */
	private int crowd;
	private Handler msgHandler; 
	/**
	 * ID card number passed in through setFilterObj; the entered number, after zero padding, must
	 * equal it.
	 */
	private String loginIC; 
	/**
	 * Page to return to; it starts at 21 and is replaced by the flag passed to onAttachedToWindow.
	 */
	private int mFromViewFlag= 21;
	private String initEndDateTime = "2014\u5e748\u670823\u65e5";
	private Context mContext;
	private ActivityInterface mAif;
	/**
	 * Height is sent as the typed text, while weight is parsed to an int first.
	 */
	String high;
	
	public RegisterPage(Context context, View parentView,
			ActivityInterface aif) {
		super(context, parentView, aif);
		mContext = context;
		mAif = aif;
		//实例化各项值
		mName=(EditText)parentView.findViewById(R.id.register_name);           //姓名
		mAge=(EditText)parentView.findViewById(R.id.register_age);             //年龄     
		mHigh=(EditText)parentView.findViewById(R.id.register_high);           //身高     
		mWeight=(EditText)parentView.findViewById(R.id.register_weight);       //体重        
		mCard=(EditText)parentView.findViewById(R.id.register_card);           //省份证
		mPhoneNum=(EditText)parentView.findViewById(R.id.register_num);        //手机号
		mPwd=(EditText)parentView.findViewById(R.id.register_pwd);             //密码
		mCpwd=(EditText)parentView.findViewById(R.id.register_password);       //确认密码
		// Height, weight, phone and ID card fields accept only digits; the other fields keep the
		// layout's input types.
		mHigh.setInputType(EditorInfo.TYPE_CLASS_NUMBER);                      //设置身高只能输入数字
		mWeight.setInputType(EditorInfo.TYPE_CLASS_NUMBER);                    //体重
		mPhoneNum.setInputType(EditorInfo.TYPE_CLASS_NUMBER);                  // 设置手机号只能输入数字
		mCard.setInputType(EditorInfo.TYPE_CLASS_NUMBER); 
		mGroup=(RadioGroup)parentView.findViewById(R.id.register_ridioGroup);  //实例化性别 
		mMan=(RadioButton)parentView.findViewById(R.id.register_boy);         //男 
		mWoman=(RadioButton)parentView.findViewById(R.id.register_gril);      //女
		mFinsh=(TextView)parentView.findViewById(R.id.register_btn_ok);  
		mBack=(ImageView)parentView.findViewById(R.id.register_btn_back);
		mBack.setOnClickListener(this);
		mFinsh.setOnClickListener(this);
		mAge.setOnClickListener(this);
		spinner=(Spinner)parentView.findViewById(R.id.register_spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection is mapped by comparing the item text with the three crowd strings,
				// so crowd stays unchanged if the item matches none of them.
				String [] str=mContext.getResources().getStringArray(R.array.spingarr);
				if (str[position].equals(mContext.getString(R.string.crowd_normal))) {
					crowd=0;
				}else if (str[position].equals(mContext.getString(R.string.crowd_Amateur))) {
					crowd=1;
				}else if (str[position].equals(mContext.getString(R.string.crowd_Professional))) {
					crowd=2;
				} 
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { 

			}
		});
		// Gender is read from the buttons only when OK is pressed, so this listener changes
		// nothing.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				if (checkedId==mMan.getId()&& mMan.isChecked()) {  
				}else if (checkedId==mWoman.getId()&& mWoman.isChecked()) {

				}
			}
		});
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 31 is an accepted registration, followed by a left-push switch to another page;
				// 32 means the server answered -1; 33 shows any other body as-is; 0 and 9 cover a
				// non-200 status, a protocol error or an I/O error.
				case 31:
					mAif.showAlert(mContext.getResources().getString(R.string.register_ok));
					//跳转 
					mAif.showPage(1, 5, -1, null, -1, MAnimation.push_left_in, MAnimation.push_left_out);
					break;
				case 32:
					 mAif.showAlert(mContext.getResources().getString(R.string.register_fail));
					break;
				case 33:
					mAif.showAlert(String.valueOf(msg.obj));
					break;
				case 0:
				case 9:
					mAif.showAlert(R.string.toast_net_error);
					break;
				}
			}
		};
	}

	@Override
	public void setFilterObj(int viewFlag, FilterObj filterObj) { 
		if (null != filterObj) {
			loginIC=(String) filterObj.getTag();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_age:
			// Tapping the age field opens a date picker that writes into it, so the field holds a
			// birth date, which is sent as bir.
			DateTimePickDialogUtil dateTimePickDialogUtil= new DateTimePickDialogUtil(mContext,initEndDateTime);
			dateTimePickDialogUtil.dateTimePickDialog(mAge);		 
			break;
		// Each check stops at the first empty or invalid field with its own alert; values read
		// before that point stay in the fields.
		case R.id.register_btn_ok:
			//验证姓名
			if (mName.length()==0) { 
				mAif.showAlert(mContext.getResources().getString(R.string.toast_name));
				return;
			}else {
				username=mName.getText().toString();
			}
			//验证年龄 
			if (mAge.length()==0) {              
				mAif.showAlert(mContext.getResources().getString(R.string.toast_age));
				return;
			}else {
				age=mAge.getText().toString();
			}
			//验证体重
			if (mWeight.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_weight));
				return;
			}else {
				weight=Integer.parseInt(mWeight.getText().toString());  
			}
			//验证身高
			if (mHigh.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_high));
				return;
			}else {
				high= mHigh.getText().toString();
			}
			//验证身份证号
			if (mCard.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_card));
				return;
			}else {
				 card=mCard.getText().toString();
				 // Shorter numbers are left-padded with zeros to 18 characters, e.g. "12345" gains
				 // 13 zeros to become "000000000000012345"; longer numbers are compared as
				 // entered.
				 if (card.length()<18) {
					 int add=18-card.length();
					 String head ="";
					 for(int i=0;i<add;i++){
						 head=new StringBuilder(head).append(0).toString();
					 }
					 card= head.concat(card);
				 }
				// A mismatch with loginIC, including when loginIC is null, rejects the form.
				if(!card.equals(loginIC)){
					mAif.showAlert(mContext.getResources().getString(R.string.toast_card_error));
					return;
				}

			}
			//电话验证
			if (mPhoneNum.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_phone));
				return;
			}else{
				boolean result=false;
				// The phone number is stored only if it passes isPhone; otherwise an alert is
				// shown and the form stops.
				result=isPhone(mPhoneNum.getText().toString());
				if (result) {
					phone=mPhoneNum.getText().toString();
				}else {
					mAif.showAlert(mContext.getResources().getString(R.string.toast_phone_num));
					return;
				}

			}
			//密码验证
			if (mPwd.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_pwd));
				return;
			}else {
				password=mPwd.getText().toString();
			}
			//密码验证
			if (mCpwd.length()==0) {
				mAif.showAlert(mContext.getResources().getString(R.string.toast_pwod));
				return;
			}else {
				cpassword=mCpwd.getText().toString();
				// Password and confirmation must match exactly.
				if (!password.equals(cpassword)) {
					mAif.showAlert(mContext.getResources().getString(R.string.toast_same));
					return;
				}
			} 
			// If neither button is checked, gender is left as it was.
			if (mWoman.isChecked()) {
				gender=0;
			}else if (mMan.isChecked()) {
				gender=1;
			}
			// The request is sent only when Tools.checkNet reports a connection; the check runs on
			// the click thread and the POST on HttpThread.
			if (Tools.checkNet(mContext)) {
				HttpThread httpThread =new HttpThread();
				httpThread.start();
			} else { 
				mAif.showAlert(R.string.toast_net_failed_checkout_mobile); 
			}
			break;
		case R.id.register_btn_back:  
			goBack();
			break; 
		}

	}
	/** 
	 * 手机号验证 
	 *  
	 * @param  str 
	 * @return 验证通过返回true 
	 */  
	private boolean isPhone(String str) {         
		Pattern p1 = null;          
		Matcher m = null;  
		boolean b = false;             
		// Accepts exactly 11 digits: 13 followed by any digit, 15 followed by a digit other than
		// 4, or 18 followed by 0 or 5 to 9, then eight more digits; e.g. 13912345678 passes and
		// 15412345678 fails.
		p1 = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  // 验证手机号  
		m = p1.matcher(str);  
		b = m.matches();   
		return b;  
	} 
	/*
	 * 判断返回到
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns to the previous page and consumes the event.
		goBack();
		return true; 
	}
	private void goBack() {
		// Returns to the page recorded in mFromViewFlag with a push-right animation.
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,MAnimation.push_right_out);
	}

	private class HttpThread extends Thread {
		public HttpThread() { 
		}

		@Override
		public void run() {
			String url="http://transmitapp.example/HKWebServerAPI2/activeUserMobile"; 
			// A new Message has what set to 0, so a non-200 status or a ClientProtocolException
			// reaches the handler as 0 and shows the network error alert.
			Message msg=new Message();
			//封装参数
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			SharedPreferences share= mContext.getSharedPreferences("isHospitalNum", Context.MODE_PRIVATE);
			// Hospital number saved in the isHospitalNum preferences; null if it was never stored.
			String hos    =share.getString("hospitalnumber", null);
			params.add(new BasicNameValuePair("hospitalnumber",hos)); 
			//ic用户注册的身份证信息
			params.add(new BasicNameValuePair("ic",card)); 
			//name用户注册的真实姓名
			params.add(new BasicNameValuePair("name", username));
			//pswd用户使用的登录密码
			params.add(new BasicNameValuePair("pswd",password)); 
			//bir用户的出生日期
			params.add(new BasicNameValuePair("bir", age)); 
			//gender用户的性别，0:女，1:男
			params.add(new BasicNameValuePair("gender", gender+""));
			//mobile用户的手机号
			params.add(new BasicNameValuePair("mobile",phone)); 
			//crowd用户的检测人群，0:一般人群，1:业余人群，2:专业人群
			params.add(new BasicNameValuePair("crowd",crowd+""));
			//tall用户的身高
			params.add(new BasicNameValuePair("tall",high));
			//weight用户的体重
			params.add(new BasicNameValuePair("weight", weight+"")); 
			try {    
				    HttpPost httpPost = new HttpPost(url); 
				    HttpClient httpClient = new DefaultHttpClient(); 
				    // 系统代理，同 Android 自带的 DefaultHttpClient（httpclient 4.0.3 不读它）
				    ((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(
				    		httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

				    // Parameters are form-encoded as UTF-8 so names in any script survive the
				    // POST.
				    UrlEncodedFormEntity entity =new UrlEncodedFormEntity(params,"UTF-8"); 
					httpPost.setEntity(entity); 
					HttpResponse mHttpResponse = httpClient.execute(httpPost);  
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {    
					//获得服务器返回的数据 
					String strResult = EntityUtils.toString(mHttpResponse.getEntity());   
					// The body decides the outcome: 0 is success, -1 is failure, and anything else
					// is passed on as text to show.
					if(strResult.equals("0")){  //成功
						msg.what=31; 
						msg.obj = strResult;
					}
					else if (strResult.equals("-1")) //失败
						msg.what=32; 
					else{
						msg.what=33;
						msg.obj = strResult; 
					}
				}
			} catch (ClientProtocolException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				// I/O failures map to 9, which the handler treats like code 0.
				msg.what=9;
				e.printStackTrace();
			}
			// Sent from this thread; msgHandler delivers it on the looper it was created on, where
			// the views can be touched.
			msgHandler.sendMessage(msg);

		}
	}
	@Override
	public void onAttachedToWindow(int fromViewFlag, int whichAnimation) {
		// Remembers the caller so goBack returns there.
		mFromViewFlag = fromViewFlag;
	}

	@Override
	public void onStart() {
		
	}

}
