package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;

/**
 * Stand-in for XCL-Charts' value (Y) axis (the chart library is served by no registry). It runs
 * up the left side of the plot area from its minimum to its maximum, with a tick mark and a label
 * at the minimum and at every step above it. A label is the tick value as a numeric string
 * ("35.5"), passed through the label formatter when one is set.
 */
public class DataAxis {
	private double mMax = 100, mMin = 0, mSteps = 10, mDetailModeSteps = 1;
	private IFormatterTextCallBack mFormatter;
	private boolean mShowLabels = true;
	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float TICK_LENGTH = 10;

	public DataAxis() {
		mAxisPaint.setColor(Color.DKGRAY);
		mTickMarksPaint.setColor(Color.DKGRAY);
		mTickLabelPaint.setColor(Color.DKGRAY);
		mTickLabelPaint.setTextSize(18);
		mTickLabelPaint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setAxisMax(double max) {
		mMax = max;
	}

	public void setAxisMin(double min) {
		mMin = min;
	}

	public void setAxisSteps(double steps) {
		mSteps = steps;
	}

	/** The step for a zoomed-in (detail) view; kept, but this stand-in draws no zoomed view. */
	public void setDetailModeSteps(double steps) {
		mDetailModeSteps = steps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		mFormatter = formatter;
	}

	public Paint getAxisPaint() {
		return mAxisPaint;
	}

	public Paint getTickMarksPaint() {
		return mTickMarksPaint;
	}

	public Paint getTickLabelPaint() {
		return mTickLabelPaint;
	}

	public void showAxisLabels() {
		mShowLabels = true;
	}

	/** Y of a value in the plot area: the minimum at the bottom, the maximum at the top. */
	public float valueToY(RectF plot, double value) {
		double span = mMax - mMin;
		if (span <= 0) {
			return plot.bottom;
		}
		return (float) (plot.bottom - (value - mMin) / span * plot.height());
	}

	/**
	 * @param labelGap space between a tick mark and its label
	 */
	public void draw(Canvas canvas, RectF plot, float labelGap) {
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mAxisPaint);
		int count = 0;
		if (mSteps > 0 && mMax > mMin) {
			count = (int) Math.floor((mMax - mMin) / mSteps + 1e-9);
		}
		Paint.FontMetrics fm = mTickLabelPaint.getFontMetrics();
		float centre = -(fm.ascent + fm.descent) / 2;
		for (int i = 0; i <= count; i++) {
			double value = mMin + i * mSteps;
			float y = valueToY(plot, value);
			canvas.drawLine(plot.left - TICK_LENGTH, y, plot.left, y, mTickMarksPaint);
			if (mShowLabels) {
				String label = String.valueOf(value);
				if (mFormatter != null) {
					label = mFormatter.textFormatter(label);
				}
				canvas.drawText(label, plot.left - TICK_LENGTH - labelGap, y + centre, mTickLabelPaint);
			}
		}
	}
}
