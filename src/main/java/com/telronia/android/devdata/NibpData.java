/*
 * Plain holder for one reading: sbp, dbp, abp, pr and deviceId are ints, and every setter stores
 * its value as given, with no range check or conversion.
 */
package com.telronia.android.devdata;

/**
 * Holds one blood pressure reading (nibpW table).
 */
public class NibpData {
	private int id;
	private int sbp;
	private int dbp;
	private int abp;
	private int pr;
	private int deviceId;
	private int isup;
	/**
	 * systemTime is a long, stored and returned unchanged.
	 */
	private long systemTime;
	private String iccard;
	private String pwd;

	/**
	 * A new instance has zero for every number and null for iccard and pwd until they are set.
	 */
	public NibpData() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSbp() {
		return sbp;
	}
	public void setSbp(int sbp) {
		this.sbp = sbp;
	}
	public int getDbp() {
		return dbp;
	}
	public void setDbp(int dbp) {
		this.dbp = dbp;
	}
	public int getAbp() {
		return abp;
	}
	public void setAbp(int abp) {
		this.abp = abp;
	}
	public int getPr() {
		return pr;
	}
	public void setPr(int pr) {
		this.pr = pr;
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
	public long getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}
	public String getIccard() {
		return iccard;
	}
	public void setIccard(String iccard) {
		this.iccard = iccard;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
