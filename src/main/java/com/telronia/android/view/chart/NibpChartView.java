/*
 * Plots NibpData readings as two line series on an XCL-Charts LineChart: sbp values in green and
 * dbp values in blue. The data axis runs from 30 to 180, with reference lines at 110 and 70 and a
 * legend. Constructors run initView to build the reference lines, configure the chart and add six
 * blank category labels. chartDataInit creates both series; setDataList later refills their value
 * lists in place and resets the labels. A touch release moves the chart's dynamic line to the
 * touch point.
 */
package com.telronia.android.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.telronia.android.R;
import com.telronia.android.devdata.NibpData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class NibpChartView extends BaseChartView {
	private String TAG = "SplineChart02View";

	private LineChart mChart = new LineChart();

	private Context mContext;

	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Both are created by chartDataInit and reused by chartDataSet, each wrapping the matching
	 * values list below.
	 */
	private LineData sbpSeries;
	private LineData dbpSeries;

	/**
	 * The two lists are filled in step, so index i in each comes from the same NibpData entry.
	 */
	private List<Double> sbpValues = new ArrayList<Double>();
	private List<Double> dbpValues = new ArrayList<Double>();

	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private List<NibpData> mList;

	public NibpChartView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public NibpChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	public NibpChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * chartDataSet needs sbpSeries and dbpSeries from chartDataInit, otherwise it throws
	 * on a null series.
	 */
	public void setDataList(List<NibpData> data, int start) {
		mList = data;
		this.chartDataSet();
		this.chartLabelsChange(start);
	}

	public void initView() {
		chartCustomLines();
		chartRender();
		chartLabels();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The chart range tracks the view's new size so plotting fills the resized view.
		super.onSizeChanged(w, h, oldw, oldh);
		// 设置绘图区大小
		mChart.setChartRange(w, h);
	}

	public void chartRender() {
		// Any exception here is logged and skips the remaining setup steps, including the label
		// formatter at the end.
		try {
			// 设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int[] ltrb = getBarLnDefaultSpadding();
			// Top padding is fixed at 25 px and right at 0; the left and bottom values and the
			// tick offsets come from the default spacing.
			mChart.setPadding(ltrb[0], 25, 0, ltrb[3]);

			mChart.setXTickMarksOffsetMargin(ltrb[2] - 20f);
			mChart.setYTickMarksOffsetMargin(ltrb[3] - 20f);

			//绘制边框线
			mChart.showRoundBorder();

			mChart.setCategories(labels);

			// 图表数据
			mChart.setDataSource(chartData);

			// The 30 to 180 span covers 150 units in five steps of 30 and contains both reference
			// lines.
			mChart.getDataAxis().setAxisMax(180);
			mChart.getDataAxis().setAxisMin(30);
			mChart.getDataAxis().setAxisSteps(30);
			mChart.getDataAxis().setDetailModeSteps(1d);

			mChart.disableScale();

			mChart.setApplyBackgroundColor(true);
			mChart.setBackgroundColor(Color.rgb(242, 240, 240));
			mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
			
			mChart.setCustomLines(mCustomLineDataset);

			mChart.getDataAxis().getAxisPaint().setStrokeWidth(2f);
			mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2f);
			mChart.getDataAxis().showAxisLabels();
			
			mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2f);
			mChart.getCategoryAxis().hideTickMarks();

			mChart.getDataAxis().getTickLabelPaint().setTextSize(22f);
			
			mChart.getPlotLegend().show();

			mChart.disablePanMode();
			
			mChart.setApplyBackgroundColor(true);
			mChart.setBackgroundColor(Color.rgb(242, 240, 240));
			mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));

			mChart.ActiveListenItemClick();
			mChart.extPointClickRange(5);
			mChart.showClikedFocus();
			
			mChart.getClipExt().setExtRight(0);
			
			// Axis labels are parsed as doubles and printed with no decimals, so "150.0" shows as
			// "150".
			mChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){

				@Override
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
	    			DecimalFormat df = new DecimalFormat("#0");
	    			String label = df.format(tmp).toString();
					return (label);
				}
				
			});				
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void chartCustomLines() {
		// Label text comes from string resources, so mContext must already be set when initView
		// runs; each constructor assigns it first.
		CustomLineData HadditiveLines = new CustomLineData(
				mContext.getResources().getString(R.string.hnormal), 110.0,
				Color.GREEN, 3);

		HadditiveLines.setLabelHorizontalPostion(Paint.Align.LEFT);
		HadditiveLines.setLabelOffset(10);

		HadditiveLines.getLineLabelPaint().setColor(Color.GREEN);

		mCustomLineDataset.add(HadditiveLines);

		CustomLineData LadditiveLines = new CustomLineData(
				mContext.getResources().getString(R.string.lnormal), 70.0,
				Color.BLUE, 3);

		LadditiveLines.setLabelHorizontalPostion(Paint.Align.LEFT);
		LadditiveLines.setLabelOffset(10);

		LadditiveLines.getLineLabelPaint().setColor(Color.BLUE);

		mCustomLineDataset.add(LadditiveLines);
	}
	
	/**
	 * A null list changes nothing; otherwise values are appended and two more series are added, so
	 * a second call plots the readings twice.
	 */
	public void chartDataInit(List<NibpData> list) {
		if (list != null) {
			// 线1的数据集

			for (int i = 0; i <= list.size() - 1; i++) {
				double sbp = list.get(i).getSbp();
				double dbp = list.get(i).getDbp();
				dbpValues.add(dbp);
				sbpValues.add(sbp);
			}
			sbpSeries = new LineData(
					mContext.getResources().getString(R.string.nibphvalue),
					sbpValues, Color.GREEN);
			dbpSeries = new LineData(
					mContext.getResources().getString(R.string.nibolvalue),
					dbpValues, Color.BLUE);
			sbpSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
			dbpSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);

			chartData.add(sbpSeries);
			chartData.add(dbpSeries);
			invalidate();
		}
	}

	public void chartDataSet() {
		// Clearing all three lists before refilling keeps a single copy of each reading; a null
		// mList leaves both series empty.
		dbpValues.clear();
		sbpValues.clear();
		chartData.clear();
		if (mList != null) {
			for (int i = 0; i <= mList.size() - 1; i++) {
				double sbp = mList.get(i).getSbp();
				double dbp = mList.get(i).getDbp();
				dbpValues.add(dbp);
				sbpValues.add(sbp);
			}
		}
		sbpSeries.setDataSet(sbpValues);
		sbpSeries.setLineColor(Color.GREEN);
		// Refreshed data switches both series from the PRISMATIC dots set at creation to RECT
		// dots.
		sbpSeries.setDotStyle(XEnum.DotStyle.RECT);

		dbpSeries.setDataSet(dbpValues);
		dbpSeries.setLineColor(Color.BLUE);
		dbpSeries.setDotStyle(XEnum.DotStyle.RECT);

		chartData.add(sbpSeries);
		chartData.add(dbpSeries);

		invalidate();
	}

	public void chartLabels() {
		// Six blank categories, indexes 0 through 5, give the category axis its slots before data
		// arrives.
		for (int i = 0; i <= 5; i++) {
			labels.add("");
		}
	}

	public void chartLabelsChange(int start) {
		// start only sets the loop bounds, so start = 3 runs from 3 to 8 and still adds six blank
		// labels.
		labels.clear();
		for (int i = start; i <= start + 5; i++) {
			labels.add("");
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Drawing errors are logged and kept from leaving this method.
			mChart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		// Returns a new one-element list holding only mChart on each call.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(mChart);
		return lst;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed; on release a visible dynamic line follows the touch, with a
		// redraw only when the line asks for one.
		super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mChart.getDyLineVisible()) {
				mChart.getDyLine().setCurrentXY(event.getX(), event.getY());
				if (mChart.getDyLine().isInvalidate())
					invalidate();
			}
		}
		return true;
	}

}
