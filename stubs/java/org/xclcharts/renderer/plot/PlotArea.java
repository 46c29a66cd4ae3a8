package org.xclcharts.renderer.plot;

import android.graphics.RectF;

/**
 * Stand-in for XCL-Charts' plot area (the chart library is served by no registry): the part of
 * the chart range inside the padding, where the series are drawn.
 */
public class PlotArea {
	private final RectF mRect = new RectF();

	public void set(float left, float top, float right, float bottom) {
		mRect.set(left, top, right, bottom);
	}

	public RectF getRect() {
		return mRect;
	}

	public float getPlotWidth() {
		return mRect.width();
	}

	public float getPlotHeight() {
		return mRect.height();
	}
}
