package com.telronia.android.model;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.Animation;

/**
 * Lifecycle and event callbacks that each page hosted by the activity implements.
 */
public interface PageInterface {
	/**
	 * show该页面时回调
	 * 
	 * @param lastIndex
	 *            上一个页面Index
	 * @param currIndex
	 *            当前页面Index
	 */
	void onAttachedToWindow(int lastIndex, int currIndex);

	/**
	 * 对应到onCreate的方法
	 */
	void onStart();

	/**
	 * 当显示到该Activity回调到的代码 对应{@link Activity.onResume}的方法
	 */
	void onResume();

	/**
	 * 关闭该页面的Activity回调到的代码 对应{@link Activity.onStop}的方法
	 */
	void onDestroy();

	/**
	 * 隐藏,暂时没用处
	 * 
	 * @param nextIndex
	 */
	void onDetachedFromWindow(int nextIndex);

	/**
	 * 键盘事件
	 * 
	 * @param keyCode
	 * @param event
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * 设置得到待显示的参数
	 * 
	 * @param _dataType
	 */
	void setDataType(int _dataType);

	/**
	 * 得到传递过来的参数后一些处理
	 * 
	 * @param _id
	 * @param _filterObj
	 */
	void setFilterObj(final int _id, FilterObj _filterObj);

	/** 应用程序被强行中断 **/
	void onPause(final int _id);

	/** 应用程序重新启动 **/
	void onRestart(final int _id);

	/** accomplish turn page animation **/
	void onAnimationEnd(Animation _anim, final int _fromViewFlag);

	/** 得到本Activity的过度参数(一般只用于startforresult) **/
	FilterObj getFilterObj();

	/** 当前视图位置 **/
	int getMyViewPosition();

	/** 页面返回结果回调 **/
	void onActivityResult(int requestCode, int resultCode, Intent data);

	/** 访问返回**/
	void onProviderResponse(int _taskID, int _providerID,
			ProviderResult _result);
}
