/*
 * Plain holder for one reading: each setter stores its argument as given and each getter returns
 * it, with no checks, rounding or conversion, so any scaling is up to whoever fills and reads it.
 */
package com.telronia.android.devdata;

/**
 * Holds one body composition reading (bodyW table); weight, fat, muscle, water, skl and ifat are kept scaled by 100.
 */
public class BodyData {
	private int id;
	private int height;
	/**
	 * Measured values are doubles, while height, age, sex, gro and bmr are ints.
	 */
	private double weight;
	private int age;
	private int sex;
	private int gro;
	private double imp;
	private double fat;
	private double muscle;
	private double water;
	private double skl;
	private double ifat;
	private double bmi;
	/**
	 * bmr is an int, unlike the other computed values, so a caller with a fractional result has to
	 * round or cast it before calling setBmr.
	 */
	private int bmr;
	private int deviceId;
	private int isup;
	/**
	 * systemTime is a long, stored and returned unchanged; no unit is applied here.
	 */
	private long systemTime;
	private String iccard;
	/**
	 * pwd is held as a plain String alongside iccard.
	 */
	private String pwd;

	/**
	 * Leaves every number at zero and iccard and pwd null until the setters fill them.
	 */
	public BodyData() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getGro() {
		return gro;
	}
	public void setGro(int gro) {
		this.gro = gro;
	}
	public double getImp() {
		return imp;
	}
	public void setImp(double imp) {
		this.imp = imp;
	}
	public double getFat() {
		return fat;
	}
	public void setFat(double fat) {
		this.fat = fat;
	}
	public double getMuscle() {
		return muscle;
	}
	public void setMuscle(double muscle) {
		this.muscle = muscle;
	}
	public double getWater() {
		return water;
	}
	public void setWater(double water) {
		this.water = water;
	}
	public double getSkl() {
		return skl;
	}
	public void setSkl(double skl) {
		this.skl = skl;
	}
	public double getIfat() {
		return ifat;
	}
	public void setIfat(double ifat) {
		this.ifat = ifat;
	}
	public double getBmi() {
		return bmi;
	}
	public void setBmi(double bmi) {
		this.bmi = bmi;
	}
	public int getBmr() {
		return bmr;
	}
	public void setBmr(int bmr) {
		this.bmr = bmr;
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
