package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;

import java.util.List;

/**
 * Stand-in for XCL-Charts' line chart (the chart library is served by no registry). Over its axes
 * it draws the reference lines with their labels, then each series as a polyline in its colour
 * with a dot on every point: value i sits at category slot i, at its height between the value
 * axis' minimum and maximum. Series are clipped to the plot area (as widened by the clip
 * extension) and shifted by the chart's translation. The chart keeps the lists it is handed and
 * draws their current contents on each render.
 */
public class LineChart extends AxesChart {
	private List<LineData> mDataSource;
	private List<CustomLineData> mCustomLines;
	private static final float DOT_RADIUS = 6;
	private static final float LINE_STROKE = 3;

	public void setDataSource(List<LineData> dataSource) {
		mDataSource = dataSource;
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		mCustomLines = customLines;
	}

	@Override
	protected void renderData(Canvas canvas, RectF plot) {
		if (mCustomLines != null) {
			for (CustomLineData line : mCustomLines) {
				drawCustomLine(canvas, plot, line);
			}
		}
		if (mDataSource == null) {
			return;
		}
		int save = canvas.save();
		canvas.clipRect(getClipExt().clip(plot));
		float[] txy = getTranslateXY();
		canvas.translate(txy[0], txy[1]);
		for (LineData series : mDataSource) {
			drawSeries(canvas, plot, series);
		}
		canvas.restoreToCount(save);

		String[] keys = new String[mDataSource.size()];
		int[] colors = new int[mDataSource.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = mDataSource.get(i).getLineKey();
			colors[i] = mDataSource.get(i).getLineColor();
		}
		getPlotLegend().draw(canvas, plot.right, plot.top - 6, keys, colors);
	}

	private void drawCustomLine(Canvas canvas, RectF plot, CustomLineData line) {
		if (line.getValue() == null) {
			return;
		}
		float y = getDataAxis().valueToY(plot, line.getValue());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(line.getColor());
		paint.setStrokeWidth(line.getLineStroke());
		canvas.drawLine(plot.left, y, plot.right, y, paint);

		String label = line.getLabel();
		if (label == null || label.length() == 0) {
			return;
		}
		Paint labelPaint = line.getLineLabelPaint();
		Paint.Align align = line.getLabelHorizontalPostion();
		float x;
		if (align == Paint.Align.RIGHT) {
			x = plot.right - line.getLabelOffset() - labelPaint.measureText(label);
		} else if (align == Paint.Align.CENTER) {
			x = plot.centerX() - labelPaint.measureText(label) / 2;
		} else {
			x = plot.left + line.getLabelOffset();
		}
		Paint.Align saved = labelPaint.getTextAlign();
		labelPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(label, x, y - line.getLineStroke(), labelPaint);
		labelPaint.setTextAlign(saved);
	}

	private void drawSeries(Canvas canvas, RectF plot, LineData series) {
		List<Double> values = series.getDataSet();
		if (values == null || values.isEmpty()) {
			return;
		}
		int slots = getCategoryCount();
		if (slots == 0) {
			slots = values.size();
		}
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(LINE_STROKE);
		linePaint.setColor(series.getLineColor());
		Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(series.getLineColor());

		int n = values.size();
		float[] xs = new float[n];
		float[] ys = new float[n];
		Path path = new Path();
		boolean started = false;
		for (int i = 0; i < n; i++) {
			Double v = values.get(i);
			if (v == null) {
				started = false;
				continue;
			}
			xs[i] = CategoryAxis.slotX(plot, i, slots);
			ys[i] = getDataAxis().valueToY(plot, v);
			if (started) {
				path.lineTo(xs[i], ys[i]);
			} else {
				path.moveTo(xs[i], ys[i]);
				started = true;
			}
		}
		canvas.drawPath(path, linePaint);
		for (int i = 0; i < n; i++) {
			if (values.get(i) != null) {
				drawDot(canvas, xs[i], ys[i], series.getDotStyle(), dotPaint);
			}
		}
	}

	private void drawDot(Canvas canvas, float x, float y, XEnum.DotStyle style, Paint paint) {
		float r = DOT_RADIUS;
		if (style == XEnum.DotStyle.RECT) {
			canvas.drawRect(x - r, y - r, x + r, y + r, paint);
		} else {
			Path diamond = new Path();
			diamond.moveTo(x, y - r);
			diamond.lineTo(x + r, y);
			diamond.lineTo(x, y + r);
			diamond.lineTo(x - r, y);
			diamond.close();
			canvas.drawPath(diamond, paint);
		}
	}
}
