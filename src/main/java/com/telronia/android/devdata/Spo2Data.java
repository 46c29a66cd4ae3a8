/*
 * Holds one blood-oxygen record: pulse rate, oxygen value, a path string, timestamp, device id,
 * the isup field, owner card number and password, and a list of wave samples. Both constructors
 * create an empty wave list. There is no setter for that list, so samples can only be added
 * through the reference getWaveList returns.
 */
package com.telronia.android.devdata;

import java.util.ArrayList;

public class Spo2Data {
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


	private int id,deviceId,isup,pr,spo2;
    private long systemTime;
    private String path;
    private ArrayList<Integer> wave;
    

	/**
	 * Creates the list so getWaveList never returns null for a record built this way.
	 */
	public Spo2Data() {
    	wave = new ArrayList<Integer>();
    }
	
	/**
	 * The argument vspo2 is stored in the field spo2; getVspo2 and setVspo2 read and write that
	 * same field.
	 */
	public Spo2Data(int id, long systemTime, int deviceId, int isup, int pr,
			int vspo2, String path) {
		super();
		this.id = id;
		this.systemTime = systemTime;
		this.deviceId = deviceId;
		this.isup = isup;
		this.pr = pr;
		this.spo2 = vspo2;
		this.path = path;
		  wave = new ArrayList<Integer>();
	}
	
	/**
	 * Returns the live list, not a copy, so callers change this record when they add to it.
	 */
	public ArrayList<Integer> getWaveList() {
		return wave;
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

	public int getPr() {
		return pr;
	}

	public void setPr(int pr) {
		this.pr = pr;
	}

	public int getVspo2() {
		return spo2;
	}

	public void setVspo2(int vspo2) {
		this.spo2 = vspo2;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
    
}
