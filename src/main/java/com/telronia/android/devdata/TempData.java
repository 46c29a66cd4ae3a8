/*
 * Plain holder for one reading: every setter stores its value as given and every getter returns
 * it, with no checks or conversions.
 */
package com.telronia.android.devdata;

/**
 * Holds one thermometer reading (tempW table); its time is getTime/setTime.
 */
public class TempData {
	private int id;
	/**
	 * temp is the only float field; style, state and type are ints holding whatever codes the
	 * caller supplies.
	 */
	private float temp;
	private int style;
	private int state;
	private int type;
	private int deviceId;
	private int isup;
	private long time;
	private String iccard;
	private String pwd;

	/**
	 * A new instance has zero in every number, including time, and null for iccard and pwd until
	 * they are set.
	 */
	public TempData() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public float getTemp() {
		return temp;
	}
	public void setTemp(float temp) {
		this.temp = temp;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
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
