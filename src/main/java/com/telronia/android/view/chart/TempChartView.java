/*
 * Draws temperature readings from TempData as a green line chart on a fixed 35–42 scale, with a
 * green reference line at 36.7, and shifts the chart sideways as an outside list scrolls. The
 * constructors set up the reference line, the chart styling and six blank category labels.
 * chartDataInit must then create the single series; setDataList and chartDataSet later refill that
 * series in place. The chart, label list, series list and value list are fields that are reused
 * and refilled, never replaced. ListViewMoved drives the sideways shift through setLocation, and
 * touches move the chart's dynamic line.
 */
package com.telronia.android.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.telronia.android.R;
import com.telronia.android.devdata.TempData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class TempChartView extends BaseChartView{
	private String TAG = "SplineChart02View";
	private LineChart mChart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> mChartData = new LinkedList<LineData>();
	private LineData tempSeries;
	private List<Double> tempValues = new ArrayList<Double>();
	private Context mContext;
	private View mView = this;
	/**
	 * Bookkeeping for ListViewMoved: oldX is the total x shift already applied and newX is the
	 * target. newY is only read in this class, so it stays 0 and the vertical shift is always 0.
	 */
	private float oldX=0,oldY=0,newX=0,newY=0;
	/**
	 * oldItem is the last position above 5 that triggered a shift; newItem is the latest position
	 * passed in.
	 */
	private int oldItem = 0,newItem;
	private List<CustomLineData> mCustomLineDataset =  new LinkedList<CustomLineData>();
	private List<TempData> mList;
	public TempChartView(Context context) { 
		super(context);
		mContext = context;
		initView();
	}

	public TempChartView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		initView();
	}
	
	public TempChartView(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		mContext = context;
		initView();
	}
	/**
	 * Data is rebuilt before the labels are replaced. chartDataSet reuses tempSeries, so
	 * chartDataInit must have run first or it throws a NullPointerException.
	 */
	public void setDataList(List<TempData> data,int tLabel) {
		mList = data;
		chartDataSet();
		chartLabelsChange(tLabel);
	}
	
	/**
	 * The reference line must be in mCustomLineDataset before chartRender passes it to
	 * setCustomLines, and the blank labels go into the same list object that chartRender gave to
	 * setCategories.
	 */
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
		// An exception at any step skips the remaining settings and is only logged, so the chart
		// can be left partly configured.
		try {   
			// The top padding is fixed at 25 and the right at 0; the right and bottom defaults,
			// each minus 20, become the tick-mark offsets.
			int[] ltrb = getBarLnDefaultSpadding();  
			mChart.setPadding(ltrb[0], 25, 0, ltrb[3]);
			mChart.setXTickMarksOffsetMargin(ltrb[2]-20);
			mChart.setYTickMarksOffsetMargin(ltrb[3]-20);
			mChart.showRoundBorder();
			mChart.setCategories(labels); 
			mChart.setDataSource(mChartData); 
			mChart.getDataAxis().setAxisMax(42d);
			mChart.getDataAxis().setAxisMin(35d);
			mChart.getDataAxis().setAxisSteps(0.5d);
			mChart.getDataAxis().setDetailModeSteps(2.0d);
			mChart.setCustomLines(mCustomLineDataset);
			mChart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			mChart.getDataAxis().showAxisLabels();

			mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			mChart.getCategoryAxis().hideTickMarks();

			mChart.getDataAxis().getTickLabelPaint().setTextSize(22);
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
		CustomLineData line1 = new CustomLineData("正常", 36.7d,
				Color.GREEN, 3);
		line1.setLabelHorizontalPostion(Paint.Align.LEFT);
		line1.setLabelOffset(15);
		line1.getLineLabelPaint().setColor(Color.GREEN);
		
		
		mCustomLineDataset.add(line1);
	}
	
	/**
	 * Each call appends to tempValues and adds one more series to mChartData without clearing
	 * either. A null list does nothing and leaves tempSeries unset.
	 */
	public void chartDataInit(List<TempData> list){
		if(list !=null){
			for (int i = 0; i <list.size(); i++) { 
				double temp = list.get(i).getTemp();
				// Rounds to two decimals through text, so 36.756 becomes 36.76. The text uses a dot
				// whatever the default locale, because parseDouble expects one.
				DecimalFormat df = new   DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));  
				double d=Double.parseDouble(df.format(temp));
				tempValues.add( d);
			}  
			tempSeries = new LineData(mContext.getResources().getString(R.string.tempvalue), tempValues,Color.GREEN);
			tempSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
			mChartData.add(tempSeries);  
			this.invalidate();
		}
	}
	
	/**
	 * mList is rebuilt into tempValues, or left empty when mList is null. The same tempSeries
	 * object is then added back as the only entry in mChartData.
	 */
	public void chartDataSet(){
		tempValues.clear();
		mChartData.clear();
		if(mList !=null){
			for (int i = 0; i < mList.size(); i++) { 
				double temp = mList.get(i).getTemp();
				DecimalFormat df = new   DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));  
				double dd=Double.parseDouble(df.format(temp));
				tempValues.add( dd);
			}  
		}
		tempSeries.setDataSet(tempValues);
		tempSeries.setLineColor(Color.GREEN);
		tempSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		mChartData.add(tempSeries);
		this.invalidate();
		
	}
	
	public void chartLabels() {		 
		for(int i=0;i<=5;i++)
		{ 
			labels.add("");
		}
	}
	
	/**
	 * Always gives six blank labels whatever tLabel is, since only the loop count depends on it.
	 * If tLabel+5 overflows past Integer.MAX_VALUE, the bound turns negative and the list is left
	 * empty.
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
	
	/**
	 * When the position changes and is above 5, dir 0 shifts the chart 25 px right and dir 1
	 * shifts it 25 px left. For example, oldX 0 with dir 0 gives newX 25, so the translation grows
	 * by 25. Any other dir leaves newX equal to oldX, the 0.8 threshold is not passed, and nothing
	 * moves.
	 */
	public void ListViewMoved(int currentItem,int dir) {
		newItem = currentItem;
		if (oldItem != newItem) {
			if(newItem>5){
				oldItem = newItem;
				if(dir == 0){
					newX = oldX +25; 
				}
				if(dir == 1){
					newX = oldX -25; 
				}
				float xx = Math.abs(newX-oldX);
				final float FIXED_RANGE = 0.8f;
				if((Float.compare(xx, FIXED_RANGE) == 1) || (Float.compare(newY, FIXED_RANGE) == 1)){
					setLocation(oldX,oldY,newX,newY);
					oldX = newX;
					oldY = newY;
					Log.e("Touch_ListViewMove","oldX"+oldX+"newX"+newX+"oldY"+oldY+"newY"+newY);
				}
			}
			
		}
	}
	/**
	 * Adds the deltas to the chart's current translation. If pan-range control is on and the
	 * result passes half the plot width or half the chart height, it is dropped; otherwise it is
	 * applied and only the chart's bounds are redrawn.
	 */
	private void setLocation(float oldX2, float oldY2, float newX2,
			float newY2) {
		// mView is this chart view, which is redrawn over the chart's area after the move.
		if(mChart != null && mView != null)
		{
			float[] txy = mChart.getTranslateXY();
			if(txy == null )
				return;
			float xx = txy[0];
			float yy = txy[1];
			Log.e("mChart.getTranslateXY",  String.valueOf(xx)+"+====="+String.valueOf(yy));
			//计算出新的值
			xx = txy[0] + newX2 - oldX2;
			yy = txy[1] + newY2 - oldY2;
			Log.e("setLocation", "oldX  "+oldX2+"  newX"+newX2+"  oldY"+oldY2+"   newY"+newY2);
			Log.e("txy[]",  "txy[0]"+txy[0]+"   txy[1]"+txy[1]);
			Log.e("xxyy", "xx"+xx+"   yy"+yy);
			//处理移动的边界问题,也可以不处理(也就是控制拉动范围)
			if(mChart.getCtlPanRangeStatus()
					&& (Float.compare(Math.abs(xx) ,  mChart.getPlotArea().getPlotWidth()/2) == 1
					|| Float.compare(Math.abs(yy),mChart.getHeight()/2) == 1)){
				//Do Noting.
			}else{
			
				//执行移动
				mChart.setTranslateXY(xx,yy);

				mView.invalidate((int)mChart.getLeft(),
					   (int)mChart.getTop(),
					   (int)mChart.getRight(),
					   (int)mChart.getBottom());	
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps this view receiving the whole gesture. Only
		// ACTION_UP moves the dynamic line, and the view redraws only if the line asks for it.
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP 
				&& mChart.getDyLineVisible()){
				mChart.getDyLine().setCurrentXY(event.getX(),event.getY());
				if(mChart.getDyLine().isInvalidate())this.invalidate();
        }
		return true;
	}
	

}
