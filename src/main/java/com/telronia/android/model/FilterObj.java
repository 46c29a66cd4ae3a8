package com.telronia.android.model;

import java.util.ArrayList;

/** 功能性
 * 页面iD为 filter 特征属性ID定义
 * **/
public class FilterObj {
	/** 过滤後详细信息 **/
	private  ArrayList<Object> mObjs;
	/** 页面唯一标識  **/
	private  int mFlag;
	/** 传递自定驿属性对象  **/
	private  Object  mTag;
	
	public FilterObj(){
		
	}
	
	public FilterObj(int _flag){
	    this.mFlag = _flag;	
	}
	
    /**
     *  特殊过滤属性  取得
     * return ArrayList<Object>
     */
    public ArrayList<Object> getObjs() {
		return mObjs;
	}

    /**
     * 特殊过滤属性  设置
     * @param mObjs 过滤条件数组
     */
	public void setObjs(ArrayList<Object> mObjs) {
		this.mObjs = mObjs;
	}
	
	/**
	 *  位置  设置
	 * @param mFlag 位置标志
	 */
	public FilterObj setFlag(int mFlag) {
		this.mFlag = mFlag;
		return this;
	}

	/**
	 * 位置  取得
	 * @return mFlag  位置标志
	 */
	public int getFlag() {
		return mFlag;
	}
	
	
    /** 附加标记位置  设置,为空时默认"1" **/
	public  FilterObj setTag(Object _tag){
		if (_tag == null) {
			_tag = "1";
		}

		mTag = _tag;
		
		// Printed on every setTag call, including the default "1".
		System.out.println("hahahhahahhhahahah" + mTag);
		
		return this;
	}

	public Object getTag() {
		return mTag;
	}
	
    public void destroy() {
		
	}
}
