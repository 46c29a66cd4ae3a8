/*
 * Draws pH values from UrineData as a green line chart on a 1–10 scale, with green reference lines
 * at 5 and 8 and a visible legend. Setup is the same as for the temperature chart: the
 * constructors build the reference lines, styling and six blank labels. chartDataInit must then
 * create the single series, which setDataList and chartDataSet refill in place. Values are plotted
 * as read, without rounding. There is no scroll handling; touches only move the dynamic line.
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
import com.telronia.android.devdata.UrineData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class UrineChartView extends BaseChartView{
	private String TAG = "SplineChart02View";
	private LineChart mChart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private LineData phSeries;
	private List<Double> phValues = new ArrayList<Double>();
	private Context mContext;
	private List<CustomLineData> mCustomLineDataset =  new LinkedList<CustomLineData>();
	private List<UrineData> mList;
	public UrineChartView(Context context) {
		super(context);
		mContext = context;
		// mContext must be set before initView, because chartCustomLines reads the second
		// reference line's label through it.
		initView();
	}

	public UrineChartView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		initView();
	}
	public UrineChartView(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		mContext = context;
		initView();
	}
	/**
	 * chartDataSet reuses phSeries, so chartDataInit must have run first or it throws a
	 * NullPointerException.
	 */
	public void setDataList(List<UrineData> data,int tLabel) {
		mList = data;
		chartDataSet();
		chartLabelsChange(tLabel);
	}
	public void initView() {
		chartCustomLines();
		chartRender();
		chartLabels(); 
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		 super.onSizeChanged(w, h, oldw, oldh);
		 mChart.setChartRange(w,h); 
	}
	
	public void chartRender() { 
		// An exception at any step skips the remaining settings and is only logged.
		try { 
			int[] ltrb = getBarLnDefaultSpadding();  
			mChart.setPadding(ltrb[0], 25, 0, ltrb[3]);
			mChart.setXTickMarksOffsetMargin(ltrb[2]-20);
			mChart.setYTickMarksOffsetMargin(ltrb[3]-20);
			
			mChart.showRoundBorder();
			mChart.setCategories(labels); 
			mChart.setDataSource(chartData); 
			// Whole-number pH scale from 1 to 10, so both reference lines at 5 and 8 fall on tick
			// marks. Scaling is turned off here as well as panning.
			mChart.getDataAxis().setAxisMax(10);
			mChart.getDataAxis().setAxisMin(1);
			mChart.getDataAxis().setAxisSteps(1);
			mChart.getDataAxis().setDetailModeSteps(1);
			mChart.disableScale();
			mChart.setCustomLines(mCustomLineDataset);
			mChart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			mChart.getDataAxis().showAxisLabels();
			mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			mChart.getCategoryAxis().hideTickMarks();
			mChart.getDataAxis().getTickLabelPaint().setTextSize(22);
			// The legend shows the series name that chartDataInit reads from R.string.urinevalue.
			mChart.getPlotLegend().show(); 
			
			mChart.disablePanMode();//取消拉动缩放
			mChart.setApplyBackgroundColor(true);
			mChart.setBackgroundColor(Color.rgb(242, 240, 240));
			mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240) );
			mChart.ActiveListenItemClick();
			mChart.extPointClickRange(5);
			mChart.showClikedFocus();
			mChart.getClipExt().setExtRight(0);
			
		 } catch (Exception e) {
			 Log.e(TAG, e.toString());
		 }		 
	}
	
	private void chartCustomLines()
	{
		CustomLineData line1 = new CustomLineData("正常",5d,
				Color.GREEN, 3);
		line1.setLabelHorizontalPostion(Paint.Align.LEFT);
		line1.setLabelOffset(15);
		line1.getLineLabelPaint().setColor(Color.GREEN);
		
		mCustomLineDataset.add(line1);
		
		CustomLineData line2 = new CustomLineData(mContext.getResources().getString(R.string.zhengchang),8d,
				Color.GREEN, 3);
		line2.setLabelHorizontalPostion(Paint.Align.LEFT);
		line2.setLabelOffset(15);
		line2.getLineLabelPaint().setColor(Color.GREEN);
		mCustomLineDataset.add(line2);
		
	}
	
	/**
	 * Each call appends to phValues and adds another series to chartData without clearing either.
	 * An empty list makes the bound -1, so the loop is skipped; a null list leaves phSeries unset.
	 */
	public void chartDataInit(List<UrineData> urinedata) {
		if(urinedata !=null){
			for (int i = 0; i <= urinedata.size()-1; i++) {
				double ph = urinedata.get(i).getPh();
				phValues.add( ph);
			}
			phSeries = new LineData(mContext.getResources().getString(R.string.urinevalue), phValues,Color.GREEN);
			phSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
			chartData.add(phSeries);
			this.invalidate();
		}
	}
	
	/**
	 * phValues is rebuilt from mList, or left empty when mList is null. The same phSeries is then
	 * added back as the only entry in chartData.
	 */
	public void chartDataSet(){
		phValues.clear();
		chartData.clear();
		if(mList !=null){
			for (int i = 0; i <= mList.size()-1; i++) {
				double ph = mList.get(i).getPh();
				phValues.add( ph);
			}
		}
		phSeries.setDataSet(phValues);
		phSeries.setLineColor(Color.GREEN);
		phSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(phSeries);
		this.invalidate();
		
	} 
	
	
	public void chartLabels() {		 
		for(int i=0;i<=5;i++)
		{ 
			labels.add("");
		}
	}
	
	/**
	 * Always six blank labels; only the loop count depends on tLabel. If tLabel+5 overflows, the
	 * bound turns negative and no labels are added.
	 */
	public void chartLabelsChange(int tLabel) {
		labels.clear();
		for(int i=tLabel;i<=tLabel+5;i++)
		{ 
			labels.add("");
		}
	}
	
	@Override
	public void render(Canvas canvas) {
		 try{
			 mChart.render(canvas); 
		 } catch (Exception e) {
			 Log.e(TAG, e.toString());
		 }	 
	}
	
	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(mChart);
		return lst;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handling runs first; returning true then claims every touch, and only ACTION_UP
		// repositions the dynamic line.
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP 
				&& mChart.getDyLineVisible()){
				mChart.getDyLine().setCurrentXY(event.getX(),event.getY());
				if(mChart.getDyLine().isInvalidate())this.invalidate();
        }
		return true;
	}
	
}
