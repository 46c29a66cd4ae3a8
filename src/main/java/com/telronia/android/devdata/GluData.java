/*
 * Holds one blood-glucose record: reading, id, device id, the isup field, timestamp and owner card
 * number and password, with no checks on any value.
 */
package com.telronia.android.devdata;

public class GluData {
	private String iccard,pwd;
	private int id,glu,deviceId,isup;
	private long systemTime;
	/**
	 * Takes the timestamp before the id, which differs from the field order, so callers must keep
	 * this argument order.
	 */
	public GluData(long systemTime, int id, int glu, int deviceId, int isup) {
		super();
		this.id = id;
		this.systemTime = systemTime;
		this.glu = glu;
		this.deviceId = deviceId;
		this.isup = isup;
	}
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
	/**
	 * Leaves every number at 0 and both strings null.
	 */
	public GluData() {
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
	public int getGlu() {
		return glu;
	}
	public void setGlu(int glu) {
		this.glu = glu;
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
