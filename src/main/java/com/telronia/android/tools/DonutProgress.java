package com.telronia.android.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress view (only its type is used, by CustomDialog).
 */
public class DonutProgress extends View {

	public DonutProgress(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from a layout XML file.
	 */
	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
