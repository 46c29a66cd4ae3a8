package com.telronia.android.json.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * The ECG service records the server returns: its error code and the records.
 */
public class YCEcgServicesObj {
	/**
	 * Both fields start as empty values, never null, so they can be read before anything is set.
	 */
	private String errorCode = "";
	private List<ECGDataObj> list = new ArrayList<ECGDataObj>();

	public YCEcgServicesObj() {
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * There is no setter; records are added through the returned list.
	 */
	public List<ECGDataObj> getList() {
		return list;
	}
}
