package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for XCL-Charts' chart border (the chart library is served by no registry): a rounded
 * frame drawn around the whole chart range.
 */
public class Border {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Border() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.BLACK);
	}

	public void setBorderLineColor(int color) {
		mPaint.setColor(color);
	}

	public void draw(Canvas canvas, RectF range) {
		RectF r = new RectF(range);
		float half = mPaint.getStrokeWidth() / 2;
		r.inset(half, half);
		canvas.drawRoundRect(r, 10, 10, mPaint);
	}
}
