/*
 * Binds a page to its root view and id so they can be looked up together; onAttachedToWindow
 * passes the from and to ids straight to the page.
 */
package com.telronia.android.model;

import android.view.View;

/**
 * A page with its root view and its id.
 */
public class PageObject {
	private int id;
	private View view;
	private BasePage page;

	public PageObject(int id, View view, BasePage page) {
		this.id = id;
		this.view = view;
		this.page = page;
	}
	public int getId() {
		return id;
	}
	public View getView() {
		return view;
	}
	public BasePage getPage() {
		return page;
	}
	public void onAttachedToWindow(int fromId, int toId) {
		page.onAttachedToWindow(fromId, toId);
	}
}
