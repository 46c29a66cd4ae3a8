package com.telronia.android.json.obj;

/**
 * The version the update server offers: its code and the APK url.
 */
public class UpdatesObj {
	private int code;
	private String url;

	/**
	 * Filled through the setters; any field never set stays 0 or null.
	 */
	public UpdatesObj() {
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
