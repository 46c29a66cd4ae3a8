/*
 * Callback interface with one method for success and one for failure.
 */
package com.telronia.android.ecghandle;

public interface NetResultHandler { 
	public void onSuccess();  
	public void onFailed(); 
}
