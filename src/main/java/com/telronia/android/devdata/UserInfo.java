/*
 * Holds one user's profile, set only through the two constructors and read back through getters;
 * HttpRequestTool.saveUser copies every field into the iccard table and stores age in its birthday
 * column.
 */
package com.telronia.android.devdata;

/**
 * The user's health profile, as the iccard table keeps it.
 */
public class UserInfo {
	private String age, name, icCard, pwd, path;
	private int weight, tall, iccardactived, crowd, gender;

	public UserInfo(String age, int weight, int tall, int iccardactived, int crowd, int gender,
			String name, String icCard, String pwd, String path) {
		this.age = age;
		this.weight = weight;
		this.tall = tall;
		this.iccardactived = iccardactived;
		this.crowd = crowd;
		this.gender = gender;
		this.name = name;
		this.icCard = icCard;
		this.pwd = pwd;
		this.path = path;
	}

	/**
	 * Sets only age, height and gender, so weight, crowd and iccardactived stay 0 and the other
	 * strings stay null.
	 */
	public UserInfo(String age, int tall, int gender) {
		this.age = age;
		this.tall = tall;
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}
	public int getWeight() {
		return weight;
	}
	public int getTall() {
		return tall;
	}
	public int getIccardactived() {
		return iccardactived;
	}
	public int getCrowd() {
		return crowd;
	}
	public int getGender() {
		return gender;
	}
	public String getName() {
		return name;
	}
	public String getIcCard() {
		return icCard;
	}
	public String getPwd() {
		return pwd;
	}
	public String getPath() {
		return path;
	}
}
