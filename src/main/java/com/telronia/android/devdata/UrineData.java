/*
 * Holds one urine-test record: specific gravity and pH as doubles, nine other test items as ints,
 * plus id, device id, the isup field, timestamp and owner card number and password. The bean does
 * no checks or conversion; each value is returned exactly as set.
 */
package com.telronia.android.devdata;

public class UrineData {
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
	
	/**
	 * Every test item here is an int, unlike sg and ph.
	 */
	private int id,deviceId,isup,pro,glu,ket,bil,
    ubg,nit,leu,bld,vc;
    private long systemTime;
    /**
     * The only fractional fields in the record, so a value such as a pH of 6.5 keeps its decimal.
     */
    private double sg,ph;
    
	/**
	 * Leaves all numbers at 0 and both strings null.
	 */
	public UrineData() {
		
	}
	/**
	 * The arguments after ph are nine ints in a row (pro, glu, ket, bil, ubg, nit, leu, bld, vc),
	 * so swapping two still compiles and silently stores them in the wrong fields.
	 */
	public UrineData(int id, long systemTime, int deviceId, int isup,
			double sg, double ph, int pro, int glu, int ket, int bil, int ubg,
			int nit, int leu, int bld, int vc) {
		super();
		this.id = id;
		this.systemTime = systemTime;
		this.deviceId = deviceId;
		this.isup = isup;
		this.sg = sg;
		this.ph = ph;
		this.pro = pro;
		this.glu = glu;
		this.ket = ket;
		this.bil = bil;
		this.ubg = ubg;
		this.nit = nit;
		this.leu = leu;
		this.bld = bld;
		this.vc = vc;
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
	public double getSg() {
		return sg;
	}
	public void setSg(double sg) {
		this.sg = sg;
	}
	public double getPh() {
		return ph;
	}
	public void setPh(double ph) {
		this.ph = ph;
	}
	public int getPro() {
		return pro;
	}
	public void setPro(int pro) {
		this.pro = pro;
	}
	public int getGlu() {
		return glu;
	}
	public void setGlu(int glu) {
		this.glu = glu;
	}
	public int getKet() {
		return ket;
	}
	public void setKet(int ket) {
		this.ket = ket;
	}
	public int getBil() {
		return bil;
	}
	public void setBil(int bil) {
		this.bil = bil;
	}
	public int getUbg() {
		return ubg;
	}
	public void setUbg(int ubg) {
		this.ubg = ubg;
	}
	public int getNit() {
		return nit;
	}
	public void setNit(int nit) {
		this.nit = nit;
	}
	public int getLeu() {
		return leu;
	}
	public void setLeu(int leu) {
		this.leu = leu;
	}
	public int getBld() {
		return bld;
	}
	public void setBld(int bld) {
		this.bld = bld;
	}
	public int getVc() {
		return vc;
	}
	public void setVc(int vc) {
		this.vc = vc;
	}
    
}
