package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for XCL-Charts' legend (the chart library is served by no registry). Once shown, it
 * draws one entry per series (a short line in the series colour and its key) in a row that ends
 * at the right of the chart, above the plot area.
 */
public class PlotLegend {
	private boolean mVisible;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotLegend() {
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(16);
	}

	public void show() {
		mVisible = true;
	}

	public boolean isVisible() {
		return mVisible;
	}

	/**
	 * @param right right end of the row
	 * @param baseline text baseline of the row
	 */
	public void draw(Canvas canvas, float right, float baseline, String[] keys, int[] colors) {
		if (!mVisible) {
			return;
		}
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStrokeWidth(3);
		float x = right - 10;
		for (int i = keys.length - 1; i >= 0; i--) {
			String key = keys[i] == null ? "" : keys[i];
			x -= mTextPaint.measureText(key);
			canvas.drawText(key, x, baseline, mTextPaint);
			x -= 30;
			line.setColor(colors[i]);
			float y = baseline - mTextPaint.getTextSize() / 3;
			canvas.drawLine(x, y, x + 24, y, line);
			x -= 16;
		}
	}
}
