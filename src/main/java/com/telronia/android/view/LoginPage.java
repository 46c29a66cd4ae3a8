/*
 * Handles card-number and password login. onClick checks the two fields, pads the card number on
 * the left with zeros to 18 characters and starts an HttpThread. That thread sends a GET request
 * and turns the server's "ret" value into a message code for httpHandler. httpHandler turns each
 * code into an alert, the activation dialog or a move to page 21, and closes the shared progress
 * dialog. On success the thread also saves the user profile, a login flag, the card number and the
 * password to preferences. A separate path, onResult for request 14, reports through mHandler.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.json.obj.YCLoginObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.net.HttpGetResult;
import com.telronia.android.tools.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BasePage implements View.OnClickListener, HttpGetResult.YCListener {

    private Context mContext;
    private ActivityInterface mAif;
    /**
     * Stored by onAttachedToWindow and passed back to showPrevious by goBack; it stays 1 until the
     * first attach.
     */
    private int mFromViewFlag = 1;

    private EditText et_username;
    private EditText et_password;
    private Button btn_login;
    /**
     * Set by onClick before a request starts, with the card number already zero-padded; HttpThread
     * and the activation dialog read these outer fields, not the thread's own copies.
     */
    private String username;
    private String password;
    
    /**
     * Created on the first login click and reused on later clicks; httpHandler closes it after
     * each reply.
     */
    private ProgressDialog mProgressDialog;

    //handler类，接受消息
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what comes from HttpThread: 1, 2, 3, 4 or 80 for known ret values, 1000 to 1002
            // for caught exceptions, and 0 when the status is not 200, because a new Message
            // starts with what 0. Any other number is a ret value passed through, and it only
            // closes the dialog.
            switch (msg.what) {
            case 1:
                mAif.showAlert("ic卡号为空或类型错误！");
                break;
            case 2:
            	// Shows the activation prompt and the not-activated alert together; the thread has
            	// already saved the hospital number for this case.
            	isActiveDialog();
            	mAif.showAlert("卡未激活！");
                break;
            case 80:
                mAif.showAlert("ic卡号位数大于18位！");
                break;
            case 3:
                mAif.showAlert("密码错误！");
                break;
            case 4:
                mAif.showPage(1, 21, -1, null, -1, 
                        MAnimation.push_left_in, MAnimation.push_left_out);
                break;
            case 0:
            case 1000:
            case 1001:
            case 1002:
                mAif.showAlert(R.string.toast_net_error);
                break;
            default:
                break;
            }
            // Runs for every code, known or not, so the spinner closes after any reply; the null
            // check covers a message that arrives before a dialog was ever created.
            if(mProgressDialog != null)
            	mProgressDialog.dismiss();
            super.handleMessage(msg);
        }   
    };
    
	/**
	 * Connects the back and login buttons to onClick and keeps the two input fields for reading at
	 * click time.
	 */
	@SuppressLint("HandlerLeak")
	public LoginPage(Context c, View view, ActivityInterface aif) {
		super(c, view, aif);
		mContext = c;
		mAif = aif;

        View btn_back = view.findViewById(R.id.titlebar_login_btn_back);
        btn_back.setOnClickListener(this);

        et_username = (EditText)view.findViewById(R.id.login_et_user);
        et_password = (EditText)view.findViewById(R.id.login_et_pwd);
        
        btn_login = (Button)view.findViewById(R.id.login_btn_login);
        btn_login.setOnClickListener(this);

    }
	
	  //点击选项可以激活激活卡
		private void isActiveDialog() {
			// The positive button passes the padded card number to page 6 as the FilterObj tag,
			// with 5 as the first argument (the same value getMyViewPosition returns); the
			// negative button only closes the prompt.
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    	builder.setTitle(R.string.active);
	    	builder.setMessage(R.string.isActived);
	    	builder.setIcon(R.id.icon);
	    	builder.setPositiveButton(R.string.active_yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FilterObj filter = new FilterObj();
	                filter.setTag(username);
	                
	                mAif.showPage(5,6,-1,filter,-1,
	                                    MAnimation.push_left_in, MAnimation.push_left_out);
				}
			});
	    	builder.setNegativeButton(R.string.active_no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	    	builder.create().show();
		}
	    
	@Override
	public void onAttachedToWindow(int flag, int pos) {
		mFromViewFlag = flag;
	}
	
	private boolean isFinishedInit=false;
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
		return 5;
	}
	
	private void goBack() {
        mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in, MAnimation.push_right_out);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, returns to the previous page and is reported as handled.
		goBack();
		return true;
	}

	@Override
	public void onDestroy() {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.login_btn_login:
			mAif.hideSoftInput(et_password);
			
			username = et_username.getText().toString();
			password = et_password.getText().toString();
			
			
			// Both fields must be non-empty; the text is not trimmed, so spaces count as input.
			if (!username.isEmpty() && !password.isEmpty()) {
			      // 卡号不足18位时前面补0
			      if (username.length()<18) {
					 String filling="";
				for (int i = 0; i<18-username.length();i++) {
				    // Adding the int 0 to a String appends the character '0'.
				    filling +=0;
				}
				 username = filling.concat(username);
			      }
				// Without a network the request is never started and the method returns after the
				// alert.
				if (Tools.checkNet(mContext)) {
					// The thread starts before the dialog is shown. The reply is handled on the
					// looper that built httpHandler, so if that is this click's main thread, the
					// dismiss cannot run until this method has returned and show has happened.
					HttpThread mainThread = new HttpThread(username,password);
			            	mainThread.start();
					if(mProgressDialog==null)
			 			mProgressDialog = new ProgressDialog(mContext);
			 		mProgressDialog.setMessage(mContext.getResources().getString(R.string.dialog_logining));
			 		mProgressDialog.setIndeterminate(true);
			 		mProgressDialog.show();
					
				}else{
					mAif.showAlert(R.string.toast_net_failed_checkout_mobile);
					return;
				}
			} else {
				mAif.showAlert("ic卡号和密码不能为空");
			}
			
			 
			break;
		case R.id.titlebar_login_btn_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
    /**
     * Runs the login request on its own thread and ends by sending one Message to httpHandler,
     * whose what field holds the outcome.
     */
    private class HttpThread extends Thread {
        
        private String ic;
        private String pswd;
        
        
        public HttpThread(String ic, String pswd) {
            super();
            this.ic = ic;
            this.pswd = pswd;
        }



        @Override
        public void run() {
            // Card number and password are URI-encoded so characters such as & or spaces cannot
            // break the query string.
            String url = "http://203.0.113.10/HKWebServerAPI2/checkLoginMobile?"
                    + "ic="
                    + Uri.encode(ic)
                    + "&pwd="
                    + Uri.encode(pswd);

            int res;
            Message msg = new Message();
            try {
                URL containerUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)containerUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(30000);//读取超时
                conn.setConnectTimeout(30000);//连接超时
                res = conn.getResponseCode();
                
                // For any status other than 200 the body is not read and msg.what stays 0, which
                // httpHandler shows as a network error.
                if (res == 200) {
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String sCurrentLine = "";
                    // Each line is parsed as its own JSON object and overwrites msg.what, so when
                    // several lines come back the last one decides the outcome.
                    while((sCurrentLine = reader.readLine()) != null){
                         JSONObject jsonCard = new JSONObject(sCurrentLine);
                         String result = jsonCard.getString("ret");
                        // ret "1" means success. Every profile key is read with getString or
                        // getInt, and a missing key throws JSONException, which turns the result
                        // into 1002.
                        if (result.equals("1")) {
                            msg.what = 4;
                            String birthday = jsonCard.getString("birthday");
                            int weight = jsonCard.getInt("weight");
                            String name = jsonCard.getString("name");
                            int gender = jsonCard.getInt("gender");
                            int crowd = jsonCard.getInt("crowd");
                            int tall = jsonCard.getInt("tall");
                            int iccardactived = jsonCard.getInt("active");
                            String imgPath = jsonCard.getString("icon");
                            UserInfo userInfo = new UserInfo(birthday, weight, tall, iccardactived, crowd, gender, name, username, password, imgPath);
                            //必要信息保存到本地
                            HttpRequestTool.saveUser(mContext, userInfo);
                            //登录成功信息
                            SharedPreferences share = mContext.
                                    getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                            // Saved with commit on this worker thread; the card number and
                            // password stored are the padded values from onClick.
                            SharedPreferences.Editor edit = share.edit();
                            edit.putBoolean("islogin", true);
                            edit.putString("icCard", username);
                            edit.putString("pwd", password);
                            edit.commit();
                        } else if (result.equals("4")) {
                            msg.what = 1;
                        } else if (result.equals("-3")) {
                            // ret -3 is the not-activated case; the reply's hospital number is
                            // saved before the message is sent, so it is stored by the time
                            // httpHandler shows the activation prompt.
                            msg.what = 2;
                            //存储医院编号
                            SharedPreferences hospitalNum = mContext.
                                    getSharedPreferences("isHospitalNum", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = hospitalNum.edit();
                            editor.putString("hospitalnumber", jsonCard.getString("hospitalnumber"));
                            editor.commit();
                        } else if (result.equals("-5")) {
                            // Both -5 and -7 lead to the wrong-password alert.
                            msg.what = 3;
                        } else if (result.equals("-6")) {
                            msg.what = 80;
                        } else if (result.equals("-7")) {
                            msg.what = 3;
                        } else {
                            // Any other ret is used directly as the message code.
                            msg.what = Integer.valueOf(result);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Each caught exception gets its own code (1000, 1001 or 1002), but httpHandler
                // shows the same network error for all three.
                msg.what = 1000;
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 1001;
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 1002;
            }
            
            httpHandler.sendMessage(msg);
        }
        
    }

	@Override
	public void onResult(Object ret, int reqId, int flag) {
		// Hides the activity's progress dialog, not mProgressDialog. For request 14 it saves the
		// session id from the parsed reply, then sends 14 to mHandler on success, 0 when the
		// status is false, and 1 for a status other than 200.
		mAif.hideProgressDialog();
		switch (reqId) {
		case 14:
			if (flag==200) {
				String result=(String) ret;
				YCLoginObj ycobj = Tools.getLoginJson(result);
				//存储本地sessionId
				Tools.setLoginSessionId(mContext, ycobj.getSessionId());
				boolean bool = ycobj.isStatus();
				
				// Only the success path sends this stored Message; the other paths send empty
				// messages.
				message = Message.obtain();
				message.what=14;
				if (bool) {
					mHandler.sendMessage(message);
				} else {
					//密码错误或者别的
					mHandler.sendEmptyMessage(0);
				}
				
			} else {
				//非200返回值
				mHandler.sendEmptyMessage(1);
			}
		default:
			break;
		}
	}
	
	Message message =null;

	@Override
	public void onStart() {
	}
	//处理Handler有关UI信息
		public Handler mHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        // 0 and 1 show alerts, and 14 opens page 14 through the inherited showPage.
		        switch (msg.what) {
		        case 0:
				    mAif.showAlert(R.string.toast_login_err);
				    break;
				case 1:
				    mAif.showAlert(R.string.toast_net_error);
				    break;
				    
		       //登录成功
				case 14:
				    showPage(14, null);
		            break;
            }
		    }
		};


	
}
