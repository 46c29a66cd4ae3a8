package com.telronia.android.model;

/**
 * A reference ECG case: its name, detail and the image in the app's assets.
 */
public class CaseInfo {
	private String name;
	private String detail;
	/**
	 * Relative to the app's assets, not a file-system path.
	 */
	private String assetPath;

	public CaseInfo() {
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getAssetPath() {
		return assetPath;
	}
	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}
}
