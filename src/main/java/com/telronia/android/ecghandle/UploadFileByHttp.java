/*
 * Sends data to a remote URL with HttpURLConnection on a background thread, then reports the
 * outcome on the main thread. RemoteTransmissionByHttp stores its arguments in fields, builds a
 * Handler on the context's main looper and starts HttpThread. HttpThread reads those fields and
 * calls uploadGet or uploadPost. Each upload method returns 2 for a success reply, 1 for any other
 * parsed reply and 0 when nothing was parsed. The Handler then calls onSuccess or onFailed. Call
 * setRemoteURL first, because the thread reads mUrl.
 */
package com.telronia.android.ecghandle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileByHttp {
	private boolean isBDF;
	private String mUrl = null;
	public final int HTTP_TRANSMIT_SUCCESS = 2;
	public final int HTTP_TRANSMIT_FAILED = 1;
	private Map<String, String> mapParams = null;
	private Handler handler = null;
	private Vector<Integer> mData = null;

	public UploadFileByHttp() {
	}

	public void setRemoteURL(String url) {
		mUrl = url;
	}
	
	//get方式通信
	private int uploadGet(String gurl,Map<String, String> map) {
		// Stays 0 when no reply line was parsed: a non-200 status, an empty body or a caught
		// exception. The thread treats 0 as failure.
		int isResult = 0;
		String urls = gurl + "?";
		Iterator<Map.Entry<String,String>> it=map.entrySet().iterator();
	    while (it.hasNext()) {    
	        Entry<String, String> entry = it.next();    
	        urls = urls + entry.getKey() + "=" + entry.getValue() +"&";
	    }	    
	    // Drops the trailing character. Entries a=1 then b=2 give "url?a=1&b=2", and an empty map
	    // leaves "url?", so only the '?' is removed and the bare URL is used.
	    String url = urls.substring(0, urls.length() - 1);
	    URL uriG ;
	    HttpURLConnection conn;
		try {
			uriG = new URL(url);
			conn = (HttpURLConnection) uriG.openConnection();

			conn.setRequestMethod("GET");
			
			conn.setReadTimeout(30 * 1000);//读取超时时间
			conn.setConnectTimeout(30 * 1000);//建立连接的超时时间
			
			int res = conn.getResponseCode();
			
			if (res == HttpURLConnection.HTTP_OK) {// == 200

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String sCurrentLine;
				// Every body line must be a complete JSON object. Each line overwrites isResult,
				// so the last line decides the result.
				while ((sCurrentLine = in.readLine()) != null) {
					JSONObject jsonCard = new JSONObject(sCurrentLine);
					if(isBDF){
						String result = jsonCard.getString("res");
						if (result.equals("1000")) {
							isResult = HTTP_TRANSMIT_SUCCESS;
						} else
							isResult = HTTP_TRANSMIT_FAILED;
					}else{
						String result = jsonCard.getString("ret");
						if (result.equals("1")) {
							isResult = HTTP_TRANSMIT_SUCCESS;
						} else
							isResult = HTTP_TRANSMIT_FAILED;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isResult;
	}

	//post方式通信
	private int uploadPost(String actionUrl, Map<String, String> params,
			Vector<Integer> vector) {
		int isResult = 0;
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生
		String PREFIX = "&data:";
		String MULTIPART_FROM_DATA = "multipart/form-data";

		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30 * 1000);
			conn.setConnectTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charsert", "UTF-8");// 设置编码
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);

			// Each params entry is sent as a request header, not in the body. Headers must be set
			// before getOutputStream, which connects.
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = params.get(key);
				conn.setRequestProperty(key, value);
			}

			int datasize = 0;
			// Checks the field mData, while the bytes come from the vector argument. The
			// thread passes the same object for both.
			if (mData != null) {
				datasize = vector.size();
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				dos.write(sb.toString().getBytes());
				
				// Each Integer is cut to its low 8 bits, so 65 becomes 0x41, 300 becomes 44 and -1
				// becomes 0xFF.
				byte[] cache = new byte[datasize];
				for (int i = 0; i < datasize; i++) {
					cache[i] = (byte) vector.get(i).intValue();
				}
				// Empties the caller's vector after the copy and before sending, so the data is
				// gone even if the request then fails.
				vector.clear();
				dos.write(cache, 0, datasize);
	
				dos.flush();
			}

			// 得到响应码
			int res = conn.getResponseCode();

			if (res == HttpURLConnection.HTTP_OK) {// == 200

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String sCurrentLine;
				while ((sCurrentLine = in.readLine()) != null) {
					JSONObject jsonCard = new JSONObject(sCurrentLine);
					// Unlike the GET path, the POST reply is always read from "ret", whatever
					// isBDF is.
					String result = jsonCard.getString("ret");
					if (result.equals("1")) {
						isResult = HTTP_TRANSMIT_SUCCESS;
					} else
						isResult = HTTP_TRANSMIT_FAILED;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isResult;
	}

	/**
	 * isBDF (blood fat) selects the GET reply format. data decides the method: null means GET, a
	 * non-empty vector means POST. params is cleared after a normal finish, so the caller must not
	 * reuse it.
	 * context must not be null because its main looper receives the result.
	 */
	public void RemoteTransmissionByHttp(boolean isBDF,Vector<Integer> data,
			Map<String, String> params,Context context,NetResultHandler rHandler) {
		this.isBDF = isBDF;
		mapParams = params;
		if (data == null)
			mData = null;
		else
			mData = data;
		
		// Replaced on every call. handleMessage runs on the main thread, and any what other than 2
		// ends in onFailed.
		handler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HTTP_TRANSMIT_FAILED) {
					rHandler.onFailed();
				} else if (msg.what == HTTP_TRANSMIT_SUCCESS) {
					rHandler.onSuccess();
				} else {
					rHandler.onFailed();
				}

			}

		};

		// HttpThread reads the fields set above only when it runs, so a later call made before
		// then changes what it sends.
		new HttpThread().start();
	}

	public class HttpThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();

			try {
				// Starting as failed means an empty vector reports failure without any request
				// being made.
				int result = HTTP_TRANSMIT_FAILED;
				if (mData != null) {
					if (mData.size() != 0)
						result = uploadPost(mUrl, mapParams, mData);
				} else
					result = uploadGet(mUrl, mapParams);
				if (result == HTTP_TRANSMIT_SUCCESS)
					msg.what = HTTP_TRANSMIT_SUCCESS;
				else
					msg.what = HTTP_TRANSMIT_FAILED;
				handler.sendMessage(msg);
				mapParams.clear();
			} catch (Exception e) {
				msg.what = HTTP_TRANSMIT_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
				Log.e("exception", e + "");
			}
		}
	}

}
