/*
 * Sends POST requests through YCHttpHandler with gzip on and caching off, decodes the reply as
 * UTF-8 and passes it to a YCListener together with the caller's dataType and the HTTP response
 * code. Each getDataFromNet call builds a new handler and stores it in httpHandler, so cancel
 * reaches only the most recent request. The dataType decides whether the listener gets text, raw
 * bytes or no callback at all.
 */
package com.telronia.android.net;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

import java.io.UnsupportedEncodingException;

public class HttpGetResult implements NetInterface {

	private Context context;
	private YCListener ycListener;
	private YCHttpHandler httpHandler;

	public HttpGetResult(YCListener ycListener, Context context) {
		this.context = context;
		this.ycListener = ycListener;
	}

	@SuppressWarnings("deprecation")
	public void getDataFromNet(String url, final int dataType) {
		httpHandler = new YCHttpHandler(context);
		httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		httpHandler.setGzip(true);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int responseCode, String message,
					byte[] content) {
				// Stays an empty string when content is null or decoding throws, so text types
				// never hand null to the listener.
				String data = "";
				if (content != null) {
					try {
						data = new String(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				switch (dataType) {

				case 14:
					ycListener.onResult(data, dataType, responseCode);
					break;

				case 15:

					ycListener.onResult(data, dataType, responseCode);
					break;

				case 17:

					// raw bytes are passed on for this type
					ycListener.onResult(content, dataType, responseCode);
					break;

				case 18:

					ycListener.onResult(data, dataType, responseCode);
					break;

				}
			}
		});

		httpHandler.execute();

	}

	@SuppressWarnings("deprecation")
	public void getDataFromNet(String url, final int dataType, byte[] byt) {
		httpHandler = new YCHttpHandler(context);
		httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		httpHandler.setGzip(true);
		httpHandler.setPostData(byt);

		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String message,
					byte[] content) {
				String data = "";
				if (content != null) {
					try {
						data = new String(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				switch (dataType) {

				case 16:
					ycListener.onResult(data, dataType, responseCode);
					break;

				}
			}
		});

		httpHandler.execute();
	}

	/**
	 * Cancels only the handler created by the latest getDataFromNet call.
	 */
	public void cancel() {
		httpHandler.cancel(true);
	}

	/**
	 * result is a String for text types and a byte array, possibly null, for type 17.
	 */
	public interface YCListener {
		public void onResult(Object result, int dataType, int responseCode);
	}

}
