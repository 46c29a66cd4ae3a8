package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

/**
 * Stand-in for XCL-Charts' line series (the chart library is served by no registry): a key for
 * the legend, the list of values (kept, not copied: the chart reads its contents when it draws),
 * a colour and the dot style of its points.
 */
public class LineData {
	private String mKey;
	private List<Double> mDataSet;
	private int mLineColor;
	private XEnum.DotStyle mDotStyle = XEnum.DotStyle.PRISMATIC;

	public LineData(String key, List<Double> dataSeries, int color) {
		mKey = key;
		mDataSet = dataSeries;
		mLineColor = color;
	}

	public void setDataSet(List<Double> dataSeries) {
		mDataSet = dataSeries;
	}

	public List<Double> getDataSet() {
		return mDataSet;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mDotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return mDotStyle;
	}

	public String getLineKey() {
		return mKey;
	}
}
