/*
 * Plots Spo2Data readings as one green line series on an XCL-Charts LineChart. The data axis runs
 * from 50 to 100, with one reference line at 95 and a legend. Constructors run initView to build
 * the reference line, configure the chart and add six blank category labels. chartDataInit creates
 * the series and setDataList refills it in place. A touch release moves the chart's dynamic line
 * to the touch point.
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
import com.telronia.android.devdata.Spo2Data;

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

public class Spo2ChartView extends BaseChartView {
	private String TAG = "SplineChart02View";
	private LineChart mChart = new LineChart();
	private Context mContext;
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private LineData spo2Series;
	
	/**
	 * Values list wrapped by spo2Series; chartDataSet clears and refills this same list.
	 */
	private List<Double> spo2Values = new ArrayList<Double>();
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private List<Spo2Data> mList;
	public Spo2ChartView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Spo2ChartView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initView();
	}

	public Spo2ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setDataList(List<Spo2Data> data, int start) {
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
		// The chart range is set to the new view size so plotting fills the resized view.
		super.onSizeChanged(w, h, oldw, oldh);
		// 设置绘图区大小
		mChart.setChartRange(w, h);
	}

	public void chartRender() {
		// An exception at any step is logged and the steps after it are skipped.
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

			mChart.setDataSource(chartData);

			// The 50 to 100 span covers five steps of 10 and contains the 95 reference line.
			mChart.getDataAxis().setAxisMax(100);
			mChart.getDataAxis().setAxisMin(50);
			mChart.getDataAxis().setAxisSteps(10);
			// A detail step of 0 is passed here while the other charts pass a positive value.
			mChart.getDataAxis().setDetailModeSteps(0d);
			mChart.disableScale();

			mChart.setCustomLines(mCustomLineDataset);

			mChart.getDataAxis().getAxisPaint().setStrokeWidth(2f);
			mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2f);
			mChart.getDataAxis().showAxisLabels();
			
			// The category axis line is drawn 1 px wide while the data axis uses 2 px.
			mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(1f);
			mChart.getCategoryAxis().hideTickMarks();
			
			mChart.getDataAxis().getTickLabelPaint().setTextSize(22f);
			mChart.getPlotLegend().show();
			
			mChart.disablePanMode();
			
			mChart.setApplyBackgroundColor(true);
			mChart.setBackgroundColor(Color.rgb(242, 240, 240));
			mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
			
			// Axis labels are parsed as doubles and printed with no decimals, so "90.0" shows as
			// "90".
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
		// Label text comes from a string resource, which needs the mContext set by the constructor
		// before initView.
		CustomLineData langeLines = new CustomLineData(
				mContext.getResources().getString(R.string.zhengchang), 95.0,
				Color.GREEN, 3);

		langeLines.setLabelHorizontalPostion(Paint.Align.LEFT);
		langeLines.setLabelOffset(15);

		langeLines.getLineLabelPaint().setColor(Color.GREEN);

		mCustomLineDataset.add(langeLines);
	}

	/**
	 * A null list does nothing; otherwise readings are appended and another series is added, so
	 * repeated calls duplicate the plotted values.
	 */
	public void chartDataInit(List<Spo2Data> list) {
		if (list != null) {
			for (int i = 0; i <= list.size() - 1; i++) {
				double spo2 = list.get(i).getVspo2();
				spo2Values.add(spo2);
			}

			spo2Series = new LineData(mContext.getResources().getString(
					R.string.spo2value), spo2Values, Color.GREEN);
			spo2Series.setDotStyle(XEnum.DotStyle.PRISMATIC);

			chartData.add(spo2Series);
			invalidate();
		}
	}

	/**
	 * Reuses spo2Series from chartDataInit and throws if that has not run.
	 */
	public void chartDataSet() {
		// Both lists are emptied first so the refill replaces the old points; a null mList leaves
		// the series empty.
		spo2Values.clear();
		chartData.clear();
		if (mList != null) {
			for (int i = 0; i <= mList.size() - 1; i++) {
				double spo2 = mList.get(i).getVspo2();
				spo2Values.add(spo2);
			}
		}
		// The same series object gets the refilled list and goes back in as the only entry in
		// chartData.
		spo2Series.setDataSet(spo2Values);
		spo2Series.setLineColor(Color.GREEN);
		spo2Series.setDotStyle(XEnum.DotStyle.PRISMATIC);

		chartData.add(spo2Series);
		invalidate();
	}

	public void chartLabels() {
		// Six blank categories, indexes 0 through 5, are added before any data.
		for (int i = 0; i <= 5; i++) {
			labels.add("");
		}
	}

	public void chartLabelsChange(int start) {
		// The content ignores start, so any start yields six blank labels.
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
		List<XChart> lst = new ArrayList<XChart>();
		// Returns a new one-element list holding only mChart.
		lst.add(mChart);
		return lst;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed; on release a visible dynamic line moves to the touch point and
		// redraws when it asks to.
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
