package com.telronia.android.devdata;

import java.util.ArrayList;

/**
 * Holds one ECG record: heart rate, a path string, a timestamp, device id, the isup field and a
 * list of integer samples. Both constructors create an empty list, so getEcgList returns null only
 * after setEcgList(null).
 */
public class EcgData {
	private String iccard,pwd;
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getIccard() {
		return iccard;
	}
	public void setIccard(String iccard) {
		this.iccard = iccard;
	}
	
	private int id,hr,deviceId,isup;
	private long systemTime;
	private String path;
	private ArrayList<Integer> ecgList;
	/**
	 * Replaces the list reference itself, so the caller and this record share the same list
	 * afterwards.
	 */
	public void setEcgList(ArrayList<Integer> ecgList) {
		this.ecgList = ecgList;
	}
	public EcgData() {
		ecgList = new ArrayList<Integer>();
	}
	/**
	 * The id is not taken here and stays 0 until setId is called.
	 */
	public EcgData(long systemTime, String path, int hr, int deviceId, int isup) {
		super();
		this.systemTime = systemTime;
		this.path = path;
		this.hr = hr;
		this.deviceId = deviceId;
		this.isup = isup;
		ecgList = new ArrayList<Integer>();
	}
	/**
	 * Returns the live list, so samples the caller adds become part of this record.
	 */
	public ArrayList<Integer> getEcgList() {
		return ecgList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getHr() {
		return hr;
	}
	public void setHr(int hr) {
		this.hr = hr;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public int getIsup() {
		return isup;
	}
	public void setIsup(int isup) {
		this.isup = isup;
	}

	
	
}
