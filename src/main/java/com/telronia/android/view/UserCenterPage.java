/*
 * Shows the profile of the card holder saved in the "isLogin" preferences. The first time the
 * page's entry animation ends, onAnimationEnd reads the card and password from those preferences
 * and scans the local "iccard" table for the matching row. It then fills the text views and loads
 * the avatar image in the background. HttpThread can instead ask the server to check the login,
 * save the returned profile and login state, and post a result code to httpHandler, which fills
 * the same views on the handler's thread. The fields card, pwd and userInfo carry data from
 * onAnimationEnd to the thread and from the thread to the handler.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.pic.CircleImg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UserCenterPage extends BasePage implements View.OnClickListener{
    private Context mContext;
    private ActivityInterface mAif;
    /**
     * Set from onAttachedToWindow; goBack passes it to showPrevious, so it picks the page to
     * return to, with 1 until a flag arrives.
     */
    private int mFromViewFlag=1;

    private TextView ic_text,name_text,birthday_text,weight_text,gender_text,crowd_text,tall_text,iccardactived_text;
    private CircleImg avatar_img;
    
    /**
     * Set before the database read, so each instance loads the profile only once, on the first
     * onAnimationEnd call.
     */
    private boolean isFinishedInit=false;
    
    //==============网络处理中使用==============
    private String card,pwd;
    
	/**
	 * Binds the back and select buttons to this page's onClick and caches the profile views that
	 * both loading paths write into.
	 */
	public UserCenterPage(Context context,View view,ActivityInterface ai)
	{
		super(context, view, ai);
		this.mContext=context;
	    this.mAif=ai;
	    View btn_back=view.findViewById(R.id.titlebar_usercenter_btn_back);
        btn_back.setOnClickListener(this);
        
        View btn_select=view.findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        
        ic_text=(TextView)view.findViewById(R.id.ic_text);
        name_text=(TextView)view.findViewById(R.id.name_text);
        birthday_text=(TextView)view.findViewById(R.id.birthday_text);
        weight_text=(TextView)view.findViewById(R.id.weight_text);
        gender_text=(TextView)view.findViewById(R.id.gender_text);
        crowd_text=(TextView)view.findViewById(R.id.crowd_text);
        tall_text=(TextView)view.findViewById(R.id.tall_text);
        iccardactived_text=(TextView)view.findViewById(R.id.iccardactived_text);
        avatar_img=(CircleImg) view.findViewById(R.id.avatar_Img);
	}
    
	@Override
	public void onStart() {
		
		
	}

	@Override
	public void onAttachedToWindow(int flag, int animation) 
	{
			// Remembers the caller's flag so the back button and the back key return to that page.
			this.mFromViewFlag = flag;
	}
	

	@Override
	public void onAnimationEnd(Animation animation, int flag) {
		if(!isFinishedInit)
		{
			isFinishedInit=true;
			// If the keys are absent, card stays null, sql_card.equals(null) is false for every
			// row, and no view is filled.
			SharedPreferences sp = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			if(sp!=null)
			{
				card=sp.getString("icCard", null);
				pwd=sp.getString("pwd", null);
			}
			DatabaseHelper dbHelper=new DatabaseHelper(mContext, "telroniaW",
					DatabaseHelper.VERSION);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The query has no selection, so it returns the whole table; rows are filtered by card
			// in the loop below.
			Cursor cursor=db.query("iccard", new String[]{"id","card","birthday","weight",
					"name","gender","pswd","crowd","tall","iccardactived","imgpath"}, null,null, null, null, null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
			// never runs.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String sql_card=cursor.getString(cursor.getColumnIndex("card"));
				// Every row whose card matches overwrites the views, so if several rows match, the
				// last one's values stay on screen.
				if(sql_card.equals(card)){
					String mCard=cursor.getString(cursor.getColumnIndex("card"));
					String mName=cursor.getString(cursor.getColumnIndex("name"));
					String mBirthday=cursor.getString(cursor.getColumnIndex("birthday"));
					String mWeight=cursor.getString(cursor.getColumnIndex("weight"));
					// Parsing through Float changes the text; for example "65" becomes 65.0 and is
					// shown as "65.0Kg". A value that is not a number throws
					// NumberFormatException.
					Float f_weight=Float.parseFloat(mWeight);
					String mTall=cursor.getString(cursor.getColumnIndex("tall"));
					
					//网络下载图片并显示
			        String downUrl = cursor.getString(cursor.getColumnIndex("imgpath"));
			        // The image loads asynchronously and completes after this method returns; on
			        // failure the avatar keeps its current image.
			        if(downUrl!=null){
			        	ImageLoader.getInstance().loadImage(downUrl, new SimpleImageLoadingListener(){

			                @Override
			                public void onLoadingStarted(String imageUri, View view) {
			                }

			                @Override
			                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			                    
			                }

			                @Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    avatar_img.setImageBitmap(loadedImage);
			                }

			                @Override
			                public void onLoadingCancelled(String imageUri, View view) {
			                }
			            });
			        }
			        
					
					int mGender=cursor.getInt(cursor.getColumnIndex("gender"));
					int mCrowd=cursor.getInt(cursor.getColumnIndex("crowd"));
					int mIccardactived=cursor.getInt(cursor.getColumnIndex("iccardactived"));
					ic_text.setText(mContext.getResources().getString(R.string.dialog_ic)+mCard);
					name_text.setText(mContext.getResources().getString(R.string.name)+mName);
					birthday_text.setText(mContext.getResources().getString(R.string.dialog_birth)+mBirthday);
					weight_text.setText(mContext.getResources().getString(R.string.dialog_weight)+f_weight+"Kg");
					tall_text.setText(mContext.getResources().getString(R.string.dialog_high)+mTall+"cm");
					// Only 0 shows the woman label; any other value shows the man label.
					if(mGender==0){
						gender_text.setText(mContext.getResources().getString(R.string.dialog_gender)
									+mContext.getResources().getString(R.string.dialog_woman));
					}else{
						gender_text.setText(mContext.getResources().getString(R.string.dialog_gender)
								+mContext.getResources().getString(R.string.dialog_man));
					}
					// 0 maps to normal and 1 to amateur; every other value falls through to
					// professional.
					if(mCrowd==0){
						crowd_text.setText(mContext.getResources().getString(R.string.crowd)
								+mContext.getResources().getString(R.string.crowd_normal));
					}else if(mCrowd==1){
						crowd_text.setText(mContext.getResources().getString(R.string.crowd)
								+mContext.getResources().getString(R.string.crowd_Amateur));
					}else{
						crowd_text.setText(mContext.getResources().getString(R.string.crowd)
								+mContext.getResources().getString(R.string.crowd_Professional));
					}
					// Only 1 counts as active; any other value shows the "no" label.
					if(mIccardactived==1){
						iccardactived_text.setText(mContext.getResources().getString(R.string.dialog_isActive)
								+mContext.getResources().getString(R.string.crowd_yes));
					}else{
						iccardactived_text.setText(mContext.getResources().getString(R.string.dialog_isActive)
								+mContext.getResources().getString(R.string.crowd_no));
					}
				}
				cursor.moveToNext();
			}
			// Closing the helper closes the database this cursor reads from, so the cursor can't
			// be used after this point.
			dbHelper.close();
		}
	}

	@Override
	public void onDetachedFromWindow(int flag) {
	}

	private void goBack() {
	        // Slides back with the right-push animations, the mirror of the left-push ones used
	        // when opening the select page.
	        mAif.showPrevious(mFromViewFlag,MAnimation.push_right_in,MAnimation.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Every key, not only back, leaves the page, and returning true consumes the event.
		 goBack();
		 return true;
	}

	@Override
	public int getMyViewPosition() {
		// onClick passes this value as the source position to showPage.
		return 21;
	}

	@Override
	public void onDestroy()
	{
	    	
	 }

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.btn_select:
			// Passes this page's own position 21 as the source and 5 as the target, with left-push
			// animations.
			mAif.showPage(this.getMyViewPosition(),5,-1,null,-1,MAnimation.push_left_in,MAnimation.push_left_out);
			break;
		case R.id.titlebar_usercenter_btn_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
	//===================线程处理===================
	private class HttpThread extends Thread
	{
		@Override
		public void run() {
			// card and pwd are joined into the query as they are, without URL encoding; a null
			// value is sent as the text "null".
			String reqAddr = "http://api.service.example/HKWebServerAPI2/checkLoginMobile?"
							+"ic="+card+"&pwd="+pwd;
			HttpClient httpClient = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			JSONObject jCard = null;
			try {
				URI reqUrl = new URI(reqAddr);
				
				HttpGet getMethod = new HttpGet(reqUrl);
				HttpResponse httpResponse = httpClient.execute(getMethod);

				// A message is posted only for status 200 with a body, so other statuses end the
				// thread without notifying the UI.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"utf-8"));
						// Lines are appended without separators, which is enough for one JSON
						// object.
						String line = reader.readLine();
						while (line != null) {
							builder.append(line);
							line = reader.readLine();
						}
						Message msg=new Message();
						jCard = new JSONObject(builder.toString());
						// ret is read as a string and parsed; a non-numeric value lands in the
						// generic catch and no message is sent.
						int ret = Integer.parseInt(jCard.getString("ret"));
						// Code 1 is the success path: the profile is stored through
						// HttpRequestTool and the login state is written to the same preferences
						// onAnimationEnd reads.
						if (ret == 1) {
							msg.what=4;
							String birthday = jCard.getString("birthday");
							int weight = jCard.getInt("weight");
							String name = jCard.getString("name");
							int gender=jCard.getInt("gender");
							int crowd=jCard.getInt("crowd");
							int tall=jCard.getInt("tall");
							int iccardactived=jCard.getInt("active");
							String imgPath=jCard.getString("icon");
							
							// Assigned on the worker thread before sendMessage, so the handler's
							// case 4 can read it.
							userInfo = new UserInfo(birthday, weight,tall, iccardactived, crowd, gender, name, card,pwd,imgPath);
							
							HttpRequestTool.saveUser(mContext, userInfo);
							
							//保存登录信息到SharePreference
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("isLogin",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("islogin", true);
							editor.putString("icCard", card);
							editor.putString("pwd", pwd);
							// commit writes synchronously on this worker thread rather than the UI
							// thread.
							editor.commit();
							
						} else if (ret == -4) {
							msg.what=1;//ic卡号为空或类型不正确
						} else if (ret == -3) {
							msg.what=2;//卡未激活
							//保存医院编号到SharePreference
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("isHospitalNum",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// Code -3 still carries a hospital number in the response, and it is
							// saved for later use.
							editor.putString("hospitalnumber", jCard.getString("hospitalnumber"));
							editor.commit();
						} else if (ret == -5) {
							msg.what=3;//密码错误
						} else if (ret == -6) {
							msg.what=80;//ic卡号位数大于18位
						} else if (ret == -7) {
							// -7 is reported with the same code 3 as -5, so the user sees a single
							// password alert for both.
							msg.what=3;//密码错误
						} else {
							// Unlisted codes are forwarded unchanged; for example ret -2 becomes
							// what -2, which the handler's default branch ignores.
							msg.what=ret;
						}
						httpHandler.sendMessage(msg);
					}
				}
				
			} catch (URISyntaxException e) {
				// Each failure prints its stack trace and sends no message, so the page keeps
				// whatever it already shows.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
/**
 * Written by HttpThread and read by httpHandler in case 4; it stays null until a successful
 * response arrives.
 */
UserInfo userInfo = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the page, so
	 * handleMessage and its view updates run there.
	 */
	Handler httpHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAif.showAlert("ic卡号为空或类型错误！");
				break;
			case 2:
				mAif.showAlert("卡未激活！");
				break;
			case 3:
				mAif.showAlert("密码错误！");
				break;
			case 80:
				mAif.showAlert("ic卡号位数大于18位！");
				break;
			case 4:
				// Without an icon path the avatar is left as it was; a failed download shows a
				// long toast.
				if(userInfo.getPath()!=null){
					ImageLoader.getInstance().loadImage(userInfo.getPath(), new SimpleImageLoadingListener(){

		                @Override
		                public void onLoadingStarted(String imageUri, View view) {
		                }

		                @Override
		                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		                	Toast.makeText(mContext, "图片加载失败", Toast.LENGTH_LONG).show();
		                }

		                @Override
		                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		              	   avatar_img.setImageBitmap(loadedImage);
		                }

		                @Override
		                public void onLoadingCancelled(String imageUri, View view) {
		                }
		            });
				}
				// These lines build the same prefix-plus-value strings as the database path, but
				// weight and height come from UserInfo, not from the table.
				ic_text.setText(mContext.getResources().getString(R.string.dialog_ic)+userInfo.getIcCard());
				name_text.setText(mContext.getResources().getString(R.string.name)+userInfo.getName());
				birthday_text.setText(mContext.getResources().getString(R.string.dialog_birth)+userInfo.getAge());
				weight_text.setText(mContext.getResources().getString(R.string.dialog_weight)+userInfo.getWeight()+"Kg");
				tall_text.setText(mContext.getResources().getString(R.string.dialog_high)+userInfo.getTall()+"cm");
				if(userInfo.getGender()==0){
					gender_text.setText(mContext.getResources().getString(R.string.dialog_gender)
							+mContext.getResources().getString(R.string.dialog_woman));
				}else{
					gender_text.setText(mContext.getResources().getString(R.string.dialog_gender)
							+mContext.getResources().getString(R.string.dialog_man));
				}
				// Same mapping as the database path: 0 is normal, 1 is amateur, everything else is
				// professional.
				if(userInfo.getCrowd()==0){
					crowd_text.setText(mContext.getResources().getString(R.string.crowd)
							+mContext.getResources().getString(R.string.crowd_normal));
				}else if(userInfo.getCrowd()==1){
					crowd_text.setText(mContext.getResources().getString(R.string.crowd)
							+mContext.getResources().getString(R.string.crowd_Amateur));
				}else{
					crowd_text.setText(mContext.getResources().getString(R.string.crowd)
							+mContext.getResources().getString(R.string.crowd_Professional));
				}
				if(userInfo.getIccardactived()==1){
					iccardactived_text.setText(mContext.getResources().getString(R.string.dialog_isActive)
							+mContext.getResources().getString(R.string.crowd_no));
				}else{
					iccardactived_text.setText(mContext.getResources().getString(R.string.dialog_isActive)
							+mContext.getResources().getString(R.string.crowd_yes));
				}
				break;
			default:
				break;
			}
		}
	};
	
}
