/*
 * Uploads one file as a multipart/form-data POST on a background thread and reports the result to
 * a Handler. Callers set the URL first, then call RemoteTransmissionByHttp, which starts an
 * HttpThread that runs uploadFile and posts a Message. The text parameters travel as HTTP request
 * headers, and the body holds only the file part.
 */
package com.telronia.net;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class UploadFileByHttp {

	/**
	 * These two values serve both as uploadFile's return code and as the Message.what sent to the
	 * handler.
	 */
	public static final int HTTP_TRANSMIT_SUCCESS = 0;
	public static final int HTTP_TRANSMIT_FAILED = 1;
	private String mUrl = null;
	private Handler mHandler;
	private Map<String, String> mapParams = new HashMap<String, String>();
	private String mFilePath = null;

	public UploadFileByHttp(Handler handler) {
		super();
		mHandler = handler;
	}

	public void setRemoteURL(String url) {
		mUrl = url;
	}

	/**
	 * 发送文件和文本
	 * 
	 * @param actionUrl
	 * @throws IOException
	 */
	private int uploadFile(String actionUrl, Map<String, String> params,
			String filePath) throws IOException {
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LIN_END = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";

		try {
			File file = new File(filePath);
			// A missing file skips the request entirely and ends in HTTP_TRANSMIT_FAILED.
			if (file.exists()) {
				URL uri = new URL(actionUrl);
				HttpURLConnection conn = (HttpURLConnection) uri
						.openConnection();
				conn.setReadTimeout(30 * 1000); // 读取超时
				conn.setConnectTimeout(30 * 1000); // 连接时间
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charsert", CHARSET);
				// 需要设置边界标识，拼接准备工作
				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);
				// Each parameter becomes its own request header, not a form field.
				Iterator<Entry<String, String>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}

				DataOutputStream dos = new DataOutputStream(conn
						.getOutputStream());// 输出流
				// 发送文件数据
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LIN_END);
				// The body has a single part, the form field "ecg", carrying the file under its
				// own name.
				sb.append("Content-Disposition: form-data; name=\"ecg\"; filename=\""
						+ file.getName() + "\"" + LIN_END);
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + LIN_END);
				sb.append(LIN_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				// The buffer is sized from the file length, and then filled one byte per read
				// call; len counts the bytes actually read, and only those are sent.
				int size = (int)file.length();
				byte[] bytes = new byte[size];
				int temp;
				int len = 0;
				while((temp = is.read()) != (-1)){
					bytes[len] = (byte)temp;
					len++;
					}
				is.close();
				dos.write(bytes, 0, len);
				dos.write(LIN_END.getBytes());
				dos.flush();
				
				// The closing delimiter, two dashes after the boundary, marks the end of the
				// multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LIN_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();

				// Reading the response code completes the request; any status other than 200 falls
				// through to HTTP_TRANSMIT_FAILED.
				int res = conn.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					BufferedReader reader;
					String sCurrentLine;
					reader= new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
					// Blank lines are skipped, and the first non-empty line decides the result:
					// exactly "0" is success and anything else is failure. A body with no
					// non-empty line counts as failure.
					while (((sCurrentLine = reader.readLine()) != null)) {
						if (sCurrentLine.length() > 0) {
							return "0".equals(sCurrentLine) ? HTTP_TRANSMIT_SUCCESS : HTTP_TRANSMIT_FAILED;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Caught checked exceptions are printed and reported as failure, so only unchecked
		// exceptions reach the thread's catch.
		return HTTP_TRANSMIT_FAILED;
	}

	public void RemoteTransmissionByHttp(String strPath, String iccard,
			String deviceid, String transtype, String hr, String measuretime) {
		// Each call fills a new map, and its thread takes the URL, path and map when it is made,
		// so a later call does not change an upload that is running.
		mFilePath = strPath;
		// Caller values sit beside fixed ones such as devicetype "2" and leadnum "1".
		mapParams = new HashMap<String, String>();
		mapParams.put("iccardnumber", iccard);
		mapParams.put("deviceid", deviceid);
		mapParams.put("hdgatedeviceid", "0");
		mapParams.put("transtype", transtype);
		mapParams.put("devicetype", "2");
		mapParams.put("disordersanalysis", "0");
		mapParams.put("leadnum", "1");
		mapParams.put("heartrate", hr);
		mapParams.put("measuretime", measuretime);
		// Returns at once; the outcome arrives later as a Message on mHandler.
		new HttpThread().start();
	}

	/**
	 * Inner class, so it uses the outer instance's mHandler and uploadFile.
	 */
	public class HttpThread extends Thread {
		private final String url = mUrl;
		private final Map<String, String> params = mapParams;
		private final String filePath = mFilePath;

		public void run() {
			Message msg = new Message();
			try {
				int result = uploadFile(url, params, filePath);
				if (result == HTTP_TRANSMIT_SUCCESS) {
					msg.what =  HTTP_TRANSMIT_SUCCESS;
				} else {
					msg.what =  HTTP_TRANSMIT_FAILED;
				}
				// Delivered to the thread that owns the handler, not this worker thread.
				mHandler.sendMessage(msg);
				// The parameters are cleared only on a normal finish; after an exception they stay
				// in this upload's map.
				params.clear();
			} catch (Exception e) {
				// A runtime exception is reported as failure as well, so the handler gets exactly
				// one message per upload.
				msg.what =  HTTP_TRANSMIT_FAILED;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
}
