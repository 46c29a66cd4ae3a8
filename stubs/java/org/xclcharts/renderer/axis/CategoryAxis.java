package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Stand-in for XCL-Charts' category (X) axis (the chart library is served by no registry). It runs
 * along the bottom of the plot area. Category i sits at slot i: the first at the left end, the
 * last at the right end, evenly spaced; each gets a tick mark (unless hidden) and its label below.
 */
public class CategoryAxis {
	private boolean mShowTickMarks = true;
	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float TICK_LENGTH = 10;

	public CategoryAxis() {
		mAxisPaint.setColor(Color.DKGRAY);
		mTickMarksPaint.setColor(Color.DKGRAY);
		mTickLabelPaint.setColor(Color.DKGRAY);
		mTickLabelPaint.setTextSize(18);
		mTickLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getAxisPaint() {
		return mAxisPaint;
	}

	public void hideTickMarks() {
		mShowTickMarks = false;
	}

	/** X of slot i among count slots. */
	public static float slotX(RectF plot, int i, int count) {
		if (count <= 1) {
			return count == 1 ? plot.centerX() : plot.left;
		}
		return plot.left + i * plot.width() / (count - 1);
	}

	/**
	 * @param labelGap space between the axis and the labels
	 */
	public void draw(Canvas canvas, RectF plot, List<String> categories, float labelGap) {
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mAxisPaint);
		if (categories == null) {
			return;
		}
		int n = categories.size();
		float baseline = plot.bottom + labelGap - mTickLabelPaint.getFontMetrics().ascent;
		for (int i = 0; i < n; i++) {
			float x = slotX(plot, i, n);
			if (mShowTickMarks) {
				canvas.drawLine(x, plot.bottom, x, plot.bottom + TICK_LENGTH, mTickMarksPaint);
			}
			String label = categories.get(i);
			if (label != null && label.length() > 0) {
				canvas.drawText(label, x, baseline, mTickLabelPaint);
			}
		}
	}
}
