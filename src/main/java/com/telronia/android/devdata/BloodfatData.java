/*
 * Holds one blood-lipid record: five measured values, each with its own sign field, plus the
 * record id, device id, the isup field and a timestamp. The card number and password mark whose
 * record it is before it is written. The class is a plain bean with no checks, so ints stay 0 and
 * strings stay null until set.
 */
package com.telronia.android.devdata;

public class BloodfatData {
	
	/**
	 *寫入資料前判斷是誰的資料 
	 * 卡號與密碼
	 */
	private String iccard, pwd;
	
	
	//血脂体检结构
	private int id,chol,hdlc,trig,ldl,ratio,isup,deviceId;
	/**
	 * Stored as given; the class applies no unit or range.
	 */
	private long systemTime;
	 /**
	  * Each sign field goes with the value of the same name, but the setters are independent, so
	  * the caller must set both for the pair to agree.
	  */
	 private int cholSign;   //总胆固醇标志    
	 private int hdlcSign;   //高密度脂蛋白胆固  
	 private int trigSign;   //三酸甘油脂
	 private int ldlSign;    //血清低密度脂蛋白 
	 private int ratioSign;  //动脉硬化指  

	
	public int getCholSign() {
		return cholSign;
	}
	public void setCholSign(int cholSign) {
		this.cholSign = cholSign;
	}
	
	public int getHdlcSign() {
		return hdlcSign;
	}
	public void setHdlcSign(int hdlcSign) {
		this.hdlcSign = hdlcSign;
	}
	public int getTrigSign() {
		return trigSign;
	}
	public void setTrigSign(int trigSign) {
		this.trigSign = trigSign;
	}
	public int getLdlSign() {
		return ldlSign;
	}
	public void setLdlSign(int ldlSign) {
		this.ldlSign = ldlSign;
	}
	public int getRatioSign() {
		return ratioSign;
	}
	public void setRatioSign(int ratioSign) {
		this.ratioSign = ratioSign;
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
	public int getChol() {
		return chol;
	}
	public void setChol(int chol) {
		this.chol = chol;
	}
	public int getHdlc() {
		return hdlc;
	}
	public void setHdlc(int hdlc) {
		this.hdlc = hdlc;
	}
	public int getTrig() {
		return trig;
	}
	public void setTrig(int trig) {
		this.trig = trig;
	}
	public int getLdl() {
		return ldl;
	}
	public void setLdl(int ldl) {
		this.ldl = ldl;
	}
	public int getRatio() {
		return ratio;
	}
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	
	
}
