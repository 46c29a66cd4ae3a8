package com.telronia.android.json.obj;

/**
 * One ECG record: a local recording or one of the ECG service records.
 */
public class ECGDataObj {
	/**
	 * id is a String here, unlike the int id of EcgData.
	 */
	private String id;
	private long time;
	private String path;

	public ECGDataObj() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
