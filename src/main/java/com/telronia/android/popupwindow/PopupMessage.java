/*
 * Plain holder that pairs a popup's text with an int icon value, with a getter and setter for
 * each.
 */
package com.telronia.android.popupwindow;

public class PopupMessage {
	private String popup_text;
	private int popup_icon;
	public String getPopup_text() {
		return popup_text;
	}
	public void setPopup_text(String popup_text) {
		this.popup_text = popup_text;
	}
	public int getPopup_icon() {
		return popup_icon;
	}
	public void setPopup_icon(int popup_icon) {
		this.popup_icon = popup_icon;
	}
	
}
