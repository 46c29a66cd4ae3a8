package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for XCL-Charts' reference line (the chart library is served by no registry): a
 * horizontal line across the plot area at a value, in a colour and stroke width, with a label
 * drawn just above it. A LEFT label starts its offset in from the left of the plot area, a RIGHT
 * label ends its offset in from the right, a CENTER label is centred.
 */
public class CustomLineData {
	private String mLabel;
	private Double mValue;
	private int mColor;
	private int mLineStroke;
	private Paint.Align mLabelAlign = Paint.Align.LEFT;
	private int mLabelOffset;
	private final Paint mLineLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLineData(String label, Double value, int color, int lineStroke) {
		mLabel = label;
		mValue = value;
		mColor = color;
		mLineStroke = lineStroke;
		mLineLabelPaint.setColor(Color.BLACK);
		mLineLabelPaint.setTextSize(18);
	}

	public void setLabelHorizontalPostion(Paint.Align align) {
		mLabelAlign = align;
	}

	public void setLabelOffset(int offset) {
		mLabelOffset = offset;
	}

	public Paint getLineLabelPaint() {
		return mLineLabelPaint;
	}

	public String getLabel() {
		return mLabel;
	}

	public Double getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}

	public int getLineStroke() {
		return mLineStroke;
	}

	public Paint.Align getLabelHorizontalPostion() {
		return mLabelAlign;
	}

	public int getLabelOffset() {
		return mLabelOffset;
	}
}
