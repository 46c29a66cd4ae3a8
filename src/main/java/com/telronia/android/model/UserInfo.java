/*
 * Holds a user's id, password and nickname as mutable strings. Each is null until set, and the
 * one-argument constructor sets only the id.
 */
package com.telronia.android.model;

/**
 * 用户信息
 */
public class UserInfo {
	/** 用户ID:登录 **/
	private String mUserId;
	/** 用户密码 **/
	private String mUserPwd;
	/** 昵称:访问网路 **/
	private String mNickName;
	
	
	public UserInfo(){
		
	}
	
	public UserInfo(String id){
		mUserId = id;
	} 
	
	public void setUserId(String id) {
		mUserId = id;
	}

	public String getUserId() {
		return mUserId;
	}
	
	
	public void setUserPwd(String pwd) {
		mUserPwd = pwd;
	}
	
	public String getUserPwd(){
	    return mUserPwd;	
	}
	
	
	public void setNickName(String name) {
		mNickName = name;
	}
	public String getNickName() {
		return mNickName;
	}
	
	
	
}
