/*
 * A plain ListView subclass whose three constructors only pass their arguments to the matching
 * ListView constructor, adding no behavior of their own.
 */
package com.telronia.android.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The history list view.
 */
public class SwipeListView extends ListView {

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
