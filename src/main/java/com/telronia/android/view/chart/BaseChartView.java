package com.telronia.android.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.view.ChartView;

/**
 * Base of the history chart views: the three view constructors and the default padding that
 * leaves room around the plot area for the axis labels.
 */
public abstract class BaseChartView extends ChartView {

	public BaseChartView(Context context) {
		super(context);
	}

	public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Default plot padding in px: left, top, right, bottom.
	 */
	protected int[] getBarLnDefaultSpadding() {
		float density = getResources().getDisplayMetrics().density;
		int[] ltrb = new int[4];
		// The cast truncates. At density 1.5 this gives 105, 45, 45, 45; the left side is the
		// widest.
		ltrb[0] = (int) (70 * density);
		ltrb[1] = (int) (30 * density);
		ltrb[2] = (int) (30 * density);
		ltrb[3] = (int) (30 * density);
		return ltrb;
	}
}
