/*
 * Declares the services a host screen gives its pages. These cover switching between indexed pages
 * with in and out animations and a FilterObj payload, going back, looking up pages, user info,
 * alerts, the soft keyboard, a progress dialog and starting activities for a result.
 */
package com.telronia.android.model;

import android.content.Intent;
import android.graphics.Point;
import android.view.animation.Animation;
import android.widget.EditText;

import com.telronia.android.net.NetInterface;

/**
 * finish and startActivityForResult have the same signatures as Activity's public methods, so an
 * Activity subclass meets those two through inheritance.
 */
public interface ActivityInterface {
	/** 更改当前界面为需要显示的索引界面 **/
	void showPage(int index,int animIndex,int dataType,FilterObj obj,int startForResult,Animation in,Animation out);

	/**
	 * Takes the seven-argument showPage's parameters plus isAnim and the last and curr Points,
	 * which one showPrevious overload also takes. What they do is up to the implementer.
	 */
	void showPage(int index,int animIndex,int dataType,FilterObj obj,int startForResult,Animation in,Animation out,boolean isAnim,Point last,Point curr);
	
	/** 返回显示上一个界面 **/
	void showPrevious(int animIndex, Animation in, Animation out);
	
	/** 返回显示上一个界面 **/
	void showPrevious(int animIndex, Animation in, Animation out,Point last,Point curr);

	/** 返回显示上一个界面 **/
	void showPrevious(int dataType, FilterObj obj, Animation in, Animation out);

	/** 返回显示上一个界面 **/
	void showPrevious(int index, int animIndex, Animation in, Animation out);

	/** 跳转到一个新界面(并不压栈) **/
	void showJumpPage(int index,int lastIndex,int animIndex,int dataType,FilterObj obj,int startForResult,Animation in,Animation out);

	/** 跳转回压栈的之前的界面 **/
	void showJumpPrevious(int index, int animIndex, Animation in, Animation out);

	/** 得到当前显示界面索引 **/
	int getCurrentPageIndex();

	/** 得到当前显示界面 **/
	PageObject getCurrentPageObj();

	/** 通过位置寻找
	 * @param index 位置索引
	 * @return pageObj 界面对象
	 * **/
	PageObject getPageObjByPos(int index);

	/** 得到当前配置信息 **/
	UserInfo getUserInfo();

	/** 设置提示语句 **/
	void showAlert(String alert);

	/** 设置提示语句 **/
	void showAlert(int alert);

	/** 隐藏键盘 **/
	void hideSoftInput(EditText edtText);

	/** 显示键盘 **/
	void showSoftInput(EditText edtText);

	/** 检查更新 **/
	void checkUpdate();
    
	/** 摧毁该Activity **/
	void finish();

	/** 显示进度框
	 * @param netIf UI回调监听
	 * @param title 显示标题
	 * @param content 显示内容
	 *  ***/
	void showProgressDialog(NetInterface netIf,String title,String content);
	
	/** 隐藏进度框 **/
	void hideProgressDialog();
	
	/** 启动Activity并等待返回结果 **/
	void startActivityForResult(Intent intent, int requestCode);
}
