/*
 * Lists ECG records fetched from a web API and opens a chosen one in HorizontalActivity.
 * onAttachedToWindow builds a query URL and starts an HttpGetResult with type 15 while a progress
 * dialog shows. onResult hides the dialog, parses the JSON into list and posts codes to mHandler,
 * which shows the adapter or the empty text, raises an alert or switches page. Each row button
 * starts a thread that downloads that record's path into app storage and launches
 * HorizontalActivity with the file name. The list field is shared: onResult replaces it and row
 * clicks read it by position.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.selravex.android.widget.MListView;
import com.selravex.android.widget.MListViewAdapter;
import com.telronia.android.HorizontalActivity;
import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.json.obj.ECGDataObj;
import com.telronia.android.json.obj.YCEcgServicesObj;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.net.HttpGetResult;
import com.telronia.android.net.NetInterface;
import com.telronia.android.net.YCHttpHandler;
import com.telronia.android.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGServicesPage extends BasePage implements NetInterface,
		View.OnClickListener, HttpGetResult.YCListener, AbsListView.OnScrollListener {
	private Context mContext;
	private ActivityInterface mAif;
	private List<ECGDataObj> list = new ArrayList<ECGDataObj>();
	private MListView ecg_services_list;
	private TextView tv_no_ecg_data;
	/**
	 * The page that showPrevious returns to; nothing in this class changes it, so back leads to
	 * page 1.
	 */
	private int mFromViewFlag = 1;

	/**
	 * Sent as the count and start query parameters, so one request asks for five records starting
	 * at 1.
	 */
	int count = 5;
	int page = 1;
	public ECGServicesPage(Context context, View v, ActivityInterface aif) {
		super(context, v, aif);
		mContext = context;
		mAif = aif;
		initViews(context, v);
	}

	public ECGServicesPage(Context context, View v, ActivityInterface aif,
			BasePage parent) {
		super(context, v, aif, parent);
		mContext = context;
		mAif = aif;
		initViews(context, v);
	}

	private void initViews(Context context, View v) {
		ecg_services_list = (MListView) v
				.findViewById(R.id.ecg_services_list);
		ecg_services_list.setAllowFirstAnimate(false);
		tv_no_ecg_data = (TextView) v.findViewById(R.id.tv_no_ecg_data);
		// The back button sits in the title bar kept for this page's position, which getTitleView
		// returns.
		View backTxBtn = getTitleView(getMyViewPosition()).findViewById(
				R.id.titlebar_ecg_serverce_btn_back);
		backTxBtn.setVisibility(View.VISIBLE);
		backTxBtn.setOnClickListener(this);

	}

	@Override
	public int getMyViewPosition() {
		return 14;
	}

	@Override
	public void onAttachedToWindow(int id, int type) {
		// Each attach queries again from a fixed start date up to the current time, using the
		// cached session id.
		String time = Tools.getTime();
		String sessionId = getLoginSessionId();
		String url = "http://www.ecg-service.example/api/ServiceApi.php?command=QueryRecord&queryitems=get_doctor_ecg_pro&" +"beginDate=2000-5-10"+ "&endDate="+ time +"&sessionId="+sessionId+"&count="+count+"&start="+page+"&datafile=blob";
		getHttpData(url, 15);
	}

	private void getHttpData(String url, int type) {
		HttpGetResult httpGet = new HttpGetResult(this, mContext);
		httpGet.getDataFromNet(url, type);

		YCHttpHandler http = new YCHttpHandler(mContext);
		mAif.showProgressDialog(http, null, mContext.getResources().getString(
				R.string.dialog_load_data));
	}

	private void goBack() {
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.titlebar_ecg_serverce_btn_back:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, leaves the page, and returning true marks the event as handled.
		goBack();
		return true;
	}

	/**
	 * Codes: 0 means the list is ready, 2 a failed query, 3 a failed row download, and 4 the
	 * server code that moves to page 1.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An empty result leaves any earlier adapter in place and only reveals the no-data
				// text.
				if (list.size() > 0) {
					tv_no_ecg_data.setVisibility(View.GONE);
					ecg_services_list.setAdapter(new MyAdapter(mContext, list));
				} else {
					tv_no_ecg_data.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				mAif.showAlert(R.string.toast_net_error);
				mAif.hideProgressDialog();
				break;
			case 3:
				mAif.showAlert(R.string.toast_net_download_err);
				break;
			case 4:
				mAif.showPage(1, 2, -1, null, 5,
						MAnimation.push_left_in, MAnimation.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResult(Object result, int type, int state) {
		// The dialog is hidden first so it closes on every outcome, including the early returns
		// below.
		mAif.hideProgressDialog();
		switch (type) {
		case 15:
			if (state != 200) {
				mHandler.sendEmptyMessage(2);
				return;
			}
			String str = (String) result;
			System.out.println(str);
			YCEcgServicesObj ycobj = getEcgJson(str);
			// This server code ends the list flow and moves to page 1 instead of showing records.
			if(ycobj.getErrorCode().equals("10005")){
				mHandler.sendEmptyMessage(4);
				return;
			}
			// The field is replaced, not its contents, so an existing adapter keeps its own copy
			// until message 0 builds a new one.
			list = ycobj.getList();
			mHandler.sendEmptyMessage(0);
			break;
		case 17:
			if (state != 200) {
				mHandler.sendEmptyMessage(2);
				return;
			}
			// Type 17 carries the raw record bytes, which are written under the download folder;
			// the full path is passed on, unlike the row download, which passes a bare name.
			byte[] byt = (byte[]) result;
			String path = Tools.getProPath("download");
			String pathurl = setFileData(path, byt);
			Intent intent = new Intent();
			intent.setClass(mContext, HorizontalActivity.class);
			intent.putExtra("Extra_EcgType", 2);
			intent.putExtra("Extra_EcgFilePath", pathurl);
			mContext.startActivity(intent);
			break;
		}
	}

	/**
	 * A missing list key leaves items null and the loop adds nothing. A JSONException, such as one
	 * from a non-object element, stops the loop but keeps the items already added, so a partial
	 * list comes back.
	 */
	private YCEcgServicesObj getEcgJson(String str) {
		YCEcgServicesObj ycEcgObj = new YCEcgServicesObj();
		try {
			JSONObject jo = new JSONObject(str);
			ycEcgObj.setErrorCode(jo.optString("errorCode"));
			JSONArray items = jo.optJSONArray("list");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				ECGDataObj obj = new ECGDataObj();
				obj.setId(item.optString("id"));
				obj.setTime(item.optLong("time"));
				obj.setPath(item.optString("path"));
				ycEcgObj.getList().add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ycEcgObj;
	}

	// 时间戳转成时间
	private String getTime(long date) {
		// The server time is in seconds; multiplying by 1000 gives the milliseconds
		// SimpleDateFormat expects, so 60 becomes 60000 ms, formatted in the device's default time
		// zone.
		long time = date * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = sdf.format(new Long(time));
		System.out.println(dateTime);
		return dateTime;
	}

	// 根据URL得到输入流
	public InputStream getInputStreamFromURL(String urlStr) {
		// Returns null when the URL is malformed or the connection fails, including HTTP error
		// responses, which make getInputStream throw; the caller tests for null.
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	// 把输入流的数据写到sd卡里面
	public File write2SDFromInput(String filePath, InputStream input) {
		// Copies one byte per read until read returns -1. Any exception is printed and swallowed,
		// so the returned file may be partly written, or null if it could not be created; the
		// output is closed in finally either way.
		File file = null;
		OutputStream output = null;
		try {
			file = createSDFile(filePath);
			output = new FileOutputStream(file);
			while (true) {
				int temp = input.read();
				if (temp == -1) {
					break;
				}
				output.write(temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	// 在sd卡里面根据文件名，创建文件并返回文件
	public File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}
	
	/** 
     * 获取登录时缓存的sessionId 
     */  
    private String getLoginSessionId() {  
        // Returns an empty string when no session id was cached, and that value goes into the
        // query as it is.
        SharedPreferences sp = mContext.getSharedPreferences("userInfo",  
                Context.MODE_PRIVATE);  
        return sp.getString("sessionId", "");  
    }
    
 	/**
 	 * The name is appended straight onto fileurl, so the folder needs a trailing separator: a
 	 * folder of d/ and a time of 123 give d/123.crv. The path is returned even if writing failed.
 	 */
 	private String setFileData(String fileurl, byte[] result){
 		long time = System.currentTimeMillis();  
 		String path =fileurl + time + ".crv";  
 		try {
 			ByteArrayInputStream bytestream = new ByteArrayInputStream(result);  
 			FileOutputStream os = new FileOutputStream(new File(path)); 
 			while(true){
 				int temp = bytestream.read();
 				if (temp == -1) {
					break;
				}
 				os.write(temp);
 			}
 			os.flush();
			os.close();
			bytestream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 		return path;
		
 	}
 	
 	private class MyClickListener implements View.OnClickListener{
		
		private int pos;
		
		public MyClickListener(int position){
			pos = position;
		}

		@Override
		public void onClick(View v) {
			
			YCHttpHandler http = new YCHttpHandler(mContext);
			mAif.showProgressDialog(http, null, mContext.getResources().getString(R.string.dialog_load_data));


			// Network and file I/O run off the calling thread; a failure reaches the views through
			// mHandler message 3.
			new Thread() {
				public void run() {
					// pos indexes the page's list, which matches the adapter's copy as long as
					// list has not been replaced since the adapter was built.
					ECGDataObj obj = list.get(pos);
					String url = obj.getPath();
					InputStream inputStream = getInputStreamFromURL(url);
					if (inputStream != null) {
						// ReadPage 读 getFilesDir() 下的相对路径
						String path = mContext.getFilesDir() + File.separator;
						long time = System.currentTimeMillis();
						String filepath = path + time + ".crv";
						write2SDFromInput(filepath, inputStream);
						Intent intent = new Intent();
						intent.setClass(mContext, HorizontalActivity.class);
						intent.putExtra("Extra_EcgType", 2);
						intent.putExtra("Extra_EcgFilePath", time + ".crv");
						mContext.startActivity(intent);
					}else{
						mHandler.sendEmptyMessage(3);
					}
					mAif.hideProgressDialog();
				};
			}.start();
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onStart() {
		
	}
	
	@Override
	public void cancel() {
		
	}
	
	/**
	 * Keeps its own copy of the records, so later changes to the page's list do not shift rows
	 * under the adapter.
	 */
	private class MyAdapter extends MListViewAdapter {
		private List<ECGDataObj> listobj = new ArrayList<ECGDataObj>();
		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<ECGDataObj> list) {
			mInflater = LayoutInflater.from(context);
			listobj.clear();
			listobj.addAll(list);
		}

		@Override
		public int getCount() {
			return listobj.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; click handling reads records through list
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Row 0 reports type 1 and every other row type 0, so the list never reuses the first
			// row's view for another row; both types inflate the same layout.
			return position==0?1:0 ;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_ecg_services_item,
						null);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.button = (Button) convertView
						.findViewById(R.id.btn_how_ecg);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set on each bind because a recycled view may now show a different
			// position.
			holder.button.setOnClickListener(new MyClickListener(position));
			holder.text1.setText(getTime(listobj.get(position).getTime()));
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			Button button;
		}
	}
}
