/*
 * Declares cancel, the one operation shared by objects that can abort work in progress.
 */
package com.telronia.android.net;

public interface NetInterface {
	
	/**
	 * 取消任务
	 */
	public void cancel();
	
}
