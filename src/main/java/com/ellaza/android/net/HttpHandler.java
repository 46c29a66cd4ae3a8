/*
 * Runs one HTTP GET or POST on a background task and hands the status code, status line and body
 * bytes to a listener. Callers configure it through setRequest, then optionally setCache, setGzip,
 * setPostData, addPostParamete and the listener, and then call execute. doInBackground first tries
 * a disk cache keyed on the URL plus a time stamp, then checks for an active network, builds a
 * fresh client with proxy, headers and timeouts, and reads the body, gunzipping it when the server
 * says so. The user agent string is built once and shared across all handlers in the process.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ellaza.android.net.cache.HttpDataCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Subclasses still owe the abstract members of AsyncTaskEx and ConnectionListener not shown here;
 * the request state lives in per-instance fields, so one handler describes one request.
 */
public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object>
		implements ConnectionListener {
	// http connection time out, default is 20s
	private static final int CONNECT_TIMEOUT = 20000;

	/**
	 * SimpleDateFormat is not thread-safe, so each handler has its own formatters.
	 */
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Both formatters feed formatCacheUrl, and their patterns decide how long a cached entry keeps
	 * matching.
	 */
	private SimpleDateFormat mHourFormat = new SimpleDateFormat("yyyyMMddHH");

	// mapbar user angent
	private static StringBuffer MAPBAR_USER_AGENT = null;

	private static String USER_AGENT = null;

	// is cancel mean|if cancel not call listener;
	private boolean bCancelled = false;

	/**
	 * http web response
	 * 
	 */
	public interface HttpHandlerListener {
		public void onResponse(int code, String message, byte[] entity);
	}

	/**
	 * http request method
	 * 
	 */
	public enum HttpRequestType {
		GET, POST
	};

	/**
	 * cache type
	 * 
	 */
	public enum CacheType {
		ONE_HOUR, ONE_DAY, TODAY, NOCACHE
	};

	// client request url
	private String URL;

	// client request httpMethod
	private String METHOD;

	// use cache
	private boolean USE_CACHE;

	// gzip
	private boolean USE_GZIP = true;

	// take effect use_cache
	private String CACHE_TYPE;

	// request only post
	private HashMap<String, String> hmPostParam;

	// post data
	private byte[] POST_DATA;

	private Context mContext;

	private ConnectedReceiver mConnectedReceiver;
	private ConnectivityManager mConnMgr;

	private String mMapbarSpace;

	private TelephonyManager telMgr;

	private HttpHandlerListener httpHandlerListener;// http 返回监听

	private HttpDataCache mCache;

	/**
	 * The connectivity manager comes from the shared ConnectedReceiver instance rather than from
	 * the context directly, and onReceive reports back to that same receiver.
	 */
	public HttpHandler(String action, Context context) {
		super(action);
		mContext = context;

		mConnectedReceiver = ConnectedReceiver.getInstance(context);
		mConnMgr = mConnectedReceiver.getConnectivityManager();

		mMapbarSpace = null;

		telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onCancelled() {
		// Only the final listener call in doInBackground checks this flag, so a response served
		// from cache or a network-closed notice can still reach the listener after cancellation.
		bCancelled = true;
		super.onCancelled();
	}

	@Override
	public Object doInBackground(Object... params) {
		// params are ignored; every input comes from fields, so setRequest must run before execute
		// or this throws.
		if (URL == null || METHOD == null) {
			throw new NullPointerException(
					"Must call HttpHandler.setRequest(String url, HttpRequestType requestType). url="
							+ URL + "; HttpRequestType=" + METHOD);
		}

		// The key is built even when caching is off, because a successful response is saved under
		// this same key later.
		String cacheUrl = formatCacheUrl(URL);

		// 读取缓存
		if (USE_CACHE && mCache != null) {
			byte[] cacheData = mCache.loadData(cacheUrl);
			// An empty cached array counts as a miss and falls through to the network.
			if (httpHandlerListener != null && cacheData != null && cacheData.length > 0) {
				httpHandlerListener.onResponse(HttpURLConnection.HTTP_OK, "Http catch 200 OK.", cacheData);
				return null;
			}
		}

		// With no active network and a listener set, the caller gets 503 and no request is made.
		NetworkInfo info = mConnMgr.getActiveNetworkInfo();
		if (info == null && httpHandlerListener != null) {
			// 网络关闭
			httpHandlerListener.onResponse(HttpURLConnection.HTTP_UNAVAILABLE, "Network Close", null);
			return null;
		}

		HttpClient client = null;
		HttpUriRequest request = null;

		client = new DefaultHttpClient();

		// METHOD holds the enum name from setRequest, so valueOf maps it back to the request type.
		switch (HttpRequestType.valueOf(METHOD)) {
		case GET:
			request = new HttpGet(URL);
			break;
		case POST:
			request = new HttpPost(URL);
			break;
		}

		setProxy(client, info);
		setParameter((HttpRequestBase) request);

		byte[] responseData = null;
		HttpResponse httpResponse = null;

		int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
		String message = "";
		try {
			httpResponse = client.execute(request);
			code = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().toString();

			String contentEncoding = null;
			int dataLen = 0;
			try {
				// The long length is cast to int; a missing length arrives as -1 and becomes 2048
				// below.
				dataLen = (int) httpResponse.getEntity().getContentLength();
				contentEncoding = httpResponse.getEntity().getContentEncoding()
						.getValue();

				if (dataLen < 0) {
					dataLen = 2048;
				}
			} catch (Exception ex) {
				// A response without a Content-Encoding header throws here, since
				// getContentEncoding returns null, and lands in this catch with the length already
				// read. A length of 0 or below is replaced by 2048, while a positive length is
				// kept.
				dataLen = dataLen <= 0 ? 2048 : dataLen;
				dataLen = dataLen < 0 ? 2048 : dataLen;
			} catch (Throwable e) {
				throw e;
			}

			boolean gzip = false;
			if (contentEncoding != null && contentEncoding.indexOf("gzip") > -1) {
				gzip = true;
			}

			InputStream is = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff;
			try {
				is = gzip ? new GZIPInputStream(httpResponse.getEntity()
						.getContent()) : httpResponse.getEntity().getContent();
				// The buffer is capped at 2048 bytes: a 500-byte body gets a 500-byte buffer, a
				// 10000-byte body is read in 2048-byte chunks.
				buff = new byte[Math.min(dataLen, 2048)];

				int i = is.read(buff);
				// The loop stops when read returns 0 or -1.
				while (i > 0) {
					out.write(buff, 0, i);
					i = is.read(buff);
				}

				responseData = out.toByteArray();
			} catch (Exception ex) {
				// A read or decompression failure turns the result into 500 with the exception
				// text, even though the server's status was already read.
				code = HttpURLConnection.HTTP_INTERNAL_ERROR;
				message = ex.toString();
				ex.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (Exception ex) {
				}
				try {
					is.close();
				} catch (Exception ex) {
				}
			}

			// 缓存数据
			if (code == HttpURLConnection.HTTP_OK && USE_CACHE && mCache != null
					&& responseData != null && responseData.length > 0) {
				// Only non-empty 200 responses are stored, so an error page never replaces good
				// cached data.
				mCache.saveData(cacheUrl, responseData);
			}
		} catch (Exception ex) {
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			message = ex.toString();
			ex.printStackTrace();

			// abort releases the connection of the failed request before the client is shut down.
			request.abort();
		} finally {
			// A new client is created for every request, so its connection manager is shut down
			// each time.
			client.getConnectionManager().shutdown();
		}

		if (!bCancelled && httpHandlerListener != null) {
			httpHandlerListener.onResponse(code, message, responseData);
		}
		return null;
	}

	/**
	 * the http request hearder
	 */
	private void setParameter(HttpRequestBase reqBase) {

		HttpParams params = new BasicHttpParams();
		// The same 20000 ms limit applies both to connecting and to waiting for data on the
		// socket.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECT_TIMEOUT);

		reqBase.setParams(params);

		// getMapTag returns a fixed non-empty value, so this header is always sent.
		if (getMapTag() != null && getMapTag().trim().length() > 0) {
			reqBase.addHeader("maptag", getMapTag());
		}

		if (USE_GZIP) {
			reqBase.setHeader("Accept-Encoding", "gzip, deflate");
		}
		if (mMapbarSpace != null) {
			reqBase.addHeader("MapbarSpace", mMapbarSpace);
		}
		reqBase.addHeader("Version", getSoftVersion());
		reqBase.addHeader("IMEI", getIMEI());

		reqBase.setHeader(HTTP.USER_AGENT, getUserAgentString());

		// The s_n header repeats the full user agent string.
		reqBase.addHeader("s_n", getUserAgentString());

		// only post
		if (METHOD.equals(HttpRequestType.POST.name())) {
			// Form parameters take precedence: POST_DATA is sent only when no parameter was added.
			// Raw bytes go out without a Content-Type header set here.
			UrlEncodedFormEntity entity = getPostEntity(hmPostParam);
			if (entity != null) {
				reqBase.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) reqBase).setEntity(entity);
			} else if (POST_DATA != null) {
				ByteArrayEntity byteEntity = new ByteArrayEntity(POST_DATA);
				((HttpPost) reqBase).setEntity(byteEntity);
			}
		}
	}

	private void setProxy(HttpClient client, NetworkInfo info) {
		try {
			// wap
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// On mobile networks the system's default proxy is used, and a port of -1 falls
				// back to 80. When there is no host, any proxy left on the client is removed.
				// Other network types connect directly.
				String host = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort() == -1 ? 80 : Proxy
						.getDefaultPort();
				if (host != null) {
					HttpHost proxy = new HttpHost(host, port, "http");
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					client.getParams().removeParameter(
							ConnRoutePNames.DEFAULT_PROXY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatCacheUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);

		try {
			if (URL.indexOf("?") < 0) {
				sb.append("?");
			}

			// If setCache was never called, CACHE_TYPE is null, valueOf throws, and the key is
			// just the URL with the optional "?".
			switch (CacheType.valueOf(CACHE_TYPE)) {
			// ONE_DAY and TODAY share the yyyyMMdd stamp, so entries stop matching when the
			// calendar day changes. ONE_HOUR uses yyyyMMddHH and stops matching at each new hour.
			case ONE_DAY:
			case TODAY:
				sb.append("&ct=").append(
						mDayFormat.format(Long.valueOf(System.currentTimeMillis())));
				break;
			case ONE_HOUR:
				sb.append("&ct=").append(
						mHourFormat.format(Long.valueOf(System.currentTimeMillis())));
				break;
			case NOCACHE:
				// Current millis plus a random fraction makes every NOCACHE key unique.
				sb.append("&ct=").append(
						System.currentTimeMillis() + Math.random());
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Add post parameter and wort with post method
	 * 
	 * @param name
	 * @param value
	 */
	public void addPostParamete(String name, String value) {
		// The map is created lazily; adding the same name twice keeps only the last value.
		if (hmPostParam == null) {
			hmPostParam = new HashMap<String, String>();
		}
		hmPostParam.put(name, value);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// On a broadcast that reports no connectivity, the shared receiver is told to stop using
		// its network feature; other actions are ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				mConnectedReceiver.stopUsingNetworkFeature();
			}
			return;
		}
	}

	/**
	 * 得到缓存目录
	 * 
	 * @param context
	 * @return
	 */
	private File getCachePath(Context context) {
		File file = null;
		try {
			// A plain file already sitting at the "net" path is deleted so that a directory can
			// take its place. Any exception yields null, which leaves the cache unset in setCache.
			file = new File(context.getCacheDir(), "net");
			if (file.exists()) {
				if (!file.isDirectory()) {
					file.delete();
					file.mkdirs();
				}
			} else {
				file.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * get user agent 平台_产品_版本；手机IMEI；IMSI；手机品牌；型号；安卓版本
	 * 
	 * @return
	 */
	protected String getUserAgentString() {
		// The user agent is built once and kept in a static field for every handler in the
		// process, so values read the first time, such as version and IMEI, are reused afterward.
		// It is built aside and published whole, so another handler never sees it half filled.
		if (MAPBAR_USER_AGENT == null) {
			// Any value that is null when read is appended as the text "null", and a thrown
			// exception keeps whatever was appended before it.
			StringBuffer agent = new StringBuffer();
			try {
				agent
						.append(getPlatform())
						.append("_")
						.append(getProduct())
						.append("_")
						.append(getSoftVersion())
						.append(";")
						.append(getIMEI())
						.append(";")
						.append(getIMSI())
						.append(";").append(Build.BRAND).append(";")
						.append(Build.MODEL).append(";")
						.append(Build.VERSION.SDK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			MAPBAR_USER_AGENT = agent;
		}
		return MAPBAR_USER_AGENT.toString();
	}

	/**
	 * Post 表单
	 * 
	 * @return
	 */
	private UrlEncodedFormEntity getPostEntity(HashMap<String, String> param) {
		// Null or empty parameters return null, which tells setParameter to fall back to
		// POST_DATA.
		if (param != null && param.size() > 0) {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				postData.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue()));
			}

			try {
				return new UrlEncodedFormEntity(postData, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void execute() {
		// The URL is passed along only as the task parameter; doInBackground reads the fields
		// instead.
		super.execute(URL);
	}

	public void setCache(boolean use_cache, CacheType cacheType) {
		// The boolean is not read here; whether caching is on follows only from cacheType.
		setCache(cacheType);
	}

	public void setCache(CacheType cacheType) {
		// A cache instance is obtained only for caching types, and only when the cache directory
		// could be prepared.
		USE_CACHE = (cacheType != CacheType.NOCACHE);
		CACHE_TYPE = cacheType.name();
		if (USE_CACHE) {
			File file = getCachePath(mContext);
			if (file != null) {
				mCache = HttpDataCache.getInstance(file);
			}
		}
	}

	public void setGzip(boolean use_gzip) {
		USE_GZIP = use_gzip;
	}

	public void setRequest(String url, HttpRequestType requestType) {
		try {
			// Line breaks anywhere in the URL are removed after trimming. A null url makes trim
			// throw, the exception is swallowed, and null is stored.
			url = url.trim().replaceAll("\r\n", "").replaceAll("\r", "")
					.replaceAll("\n", "");
		} catch (Exception ex) {
		}
		this.URL = url;
		this.METHOD = requestType.name();
	}
	
	public void setPostData(byte[] postData) {
		this.POST_DATA = postData;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		this.httpHandlerListener = listener;
	}

	public void setMapbarSapce(String space) {
		mMapbarSpace = space;
	}

	/**
	 * 产品内部版本号
	 * 
	 * @return
	 */
	private String getSoftVersion() {
		String version = null;
		try {
			// A lookup failure is swallowed and yields null, which is then sent as the Version
			// header.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception ex) {
		}
		return version;
	}

	/**
	 * 安卓平台
	 * 
	 * @return
	 */
	private String getPlatform() {
		return "Android";
	}

	/**
	 * 产品 对应后台标识
	 * 
	 * @return
	 */
	private String getProduct() {
		String product = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// The app label is URL-encoded in UTF-8 so that spaces or non-ASCII characters cannot
			// break the underscore-separated user agent.
			product = URLEncoder.encode(info.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString(), HTTP.UTF_8);
		} catch (Exception ex) {
		}
		return product;
	}

	/**
	 * 分派到指定空间
	 * 
	 * @return
	 */
	private String getMapTag() {
		return "mapbar";
	}

	/**
	 * 手机IMEI
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String getIMEI() {
		return telMgr.getDeviceId();
	}

	/**
	 * 卡标识
	 * 
	 * @return
	 */
	private String getIMSI() {
		return telMgr.getSimSerialNumber();
	}

	/**
	 * 调试日志写入文件
	 * 
	 * @param str
	 */
	private void writeDebug(String str) {
		FileOutputStream fos = null;
		long t = System.currentTimeMillis();
		// A new formatter is created on each call, so it is never shared between threads.
		SimpleDateFormat mSdfLog = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.S");
		try {
			File debug = new File("/sdcard/mapbar/flow.txt");
			// The file is opened in append mode, so each call adds one timestamped line encoded in
			// GBK.
			fos = new FileOutputStream(debug, true);
			StringBuilder sb = new StringBuilder();
			sb.append(mSdfLog.format(Long.valueOf(t))).append(" ");
			sb.append(str).append("\n");
			fos.write(sb.toString().getBytes("GBK"));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
