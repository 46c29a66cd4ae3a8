package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.plot.Border;
import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotLegend;

/**
 * Stand-in for the base chart of XCL-Charts (the chart library is served by no registry). A chart
 * has a range (the rectangle it covers on the view's canvas) and padding that insets the plot
 * area from that range. render fills the background, lets the chart type draw its plot, then
 * draws the border. It draws nothing while the range is still empty.
 */
public abstract class XChart {
	private final RectF mRange = new RectF();
	private float mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
	protected final PlotArea plotArea = new PlotArea();
	protected final PlotLegend plotLegend = new PlotLegend();
	private final Border mBorder = new Border();
	private boolean mShowBorder;
	private boolean mApplyBackground;
	private final Paint mBackgroundPaint = new Paint();
	private float mTranslateX, mTranslateY;
	private boolean mPanEnabled = true, mScaleEnabled = true;
	private final DyLine mDyLine = new DyLine();

	public XChart() {
		mBackgroundPaint.setColor(Color.WHITE);
	}

	public void setChartRange(float width, float height) {
		mRange.set(0, 0, width, height);
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public float getLeft() {
		return mRange.left;
	}

	public float getTop() {
		return mRange.top;
	}

	public float getRight() {
		return mRange.right;
	}

	public float getBottom() {
		return mRange.bottom;
	}

	public float getWidth() {
		return mRange.width();
	}

	public float getHeight() {
		return mRange.height();
	}

	public void showRoundBorder() {
		mShowBorder = true;
	}

	public Border getBorder() {
		return mBorder;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackground = apply;
	}

	public void setBackgroundColor(int color) {
		mBackgroundPaint.setColor(color);
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	public void disableScale() {
		mScaleEnabled = false;
	}

	public void disablePanMode() {
		mPanEnabled = false;
	}

	/** Whether a pan is held within the plot range: always, in this stand-in. */
	public boolean getCtlPanRangeStatus() {
		return true;
	}

	/** How far the series are shifted in the plot area. */
	public float[] getTranslateXY() {
		return new float[] { mTranslateX, mTranslateY };
	}

	public void setTranslateXY(float x, float y) {
		mTranslateX = x;
		mTranslateY = y;
	}

	/** The cross-hair line is never turned on here. */
	public boolean getDyLineVisible() {
		return false;
	}

	public DyLine getDyLine() {
		return mDyLine;
	}

	public boolean render(Canvas canvas) throws Exception {
		if (mRange.width() <= 0 || mRange.height() <= 0) {
			return false;
		}
		plotArea.set(mRange.left + mPaddingLeft, mRange.top + mPaddingTop,
				mRange.right - mPaddingRight, mRange.bottom - mPaddingBottom);
		if (mApplyBackground) {
			canvas.drawRect(mRange, mBackgroundPaint);
		}
		renderPlot(canvas);
		if (mShowBorder) {
			mBorder.draw(canvas, mRange);
		}
		return true;
	}

	/** Draws the chart's own content once the plot area is laid out. */
	protected abstract void renderPlot(Canvas canvas);
}
