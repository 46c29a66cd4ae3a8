/*
 * Draws a line chart of weight readings, taken unscaled, on a fixed 35 to 75 data axis with one
 * green reference line at 60. The constructors build that reference line, five blank category
 * labels and the static chart styling. chartDataInit creates the single series. Each later setData
 * refills that series from the new list and replaces the labels with six blanks. The chart
 * receives labels and chartData once in chartRender, and all later changes happen in place on
 * those lists, followed by invalidate. Touch handling only repositions the chart's dynamic line on
 * finger lift.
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
import com.telronia.android.devdata.BodyData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class BodyChartView extends  BaseChartView{
	
	private String TAG = "SplineChart02View";
	private Context mContext;
	private LineChart chart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Holds the points of the one series; chartDataInit appends to it, while chartDataSet clears
	 * and refills it.
	 */
	private List<Double> weightValues = new LinkedList<Double>();
	/**
	 * Null until chartDataInit runs, then reused by every chartDataSet call.
	 */
	private LineData weightSeries;
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private List<BodyData> mList;
	public BodyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public BodyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
    }
	public BodyChartView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
	/**
	 * Requires chartDataInit to have run first; otherwise chartDataSet dereferences a null
	 * weightSeries.
	 */
	public void setData(List<BodyData> list, int index)
	{
		mList = list;
		chartDataSet();
		chartLabelsChange(index);
	}
	/**
	 * Yields six blank labels for any num; with num = 10 the loop covers i = 10 through 15. This
	 * replaces the five labels made at construction.
	 */
	public void chartLabelsChange(int num){
		labels.clear();
		for(int i = num; i <= num+5; i++){
			labels.add("");
		}
	}
	/**
	 * The custom-line list and the labels list are filled before chartRender hands them to the
	 * chart.
	 */
	private void initView(){
		chartCustomLines();
		chartLabels();
		
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	     //设置图表绘制范围
	     chart.setChartRange(w,h);
	}
	
	private void chartRender()
	{
		try {			 
			//设置绘图区默认缩进px值,留置空间显示Axis
			 int [] ltrb = getBarLnDefaultSpadding();			 
		     // Left and bottom padding use the base class defaults, with a fixed 25 px top and no
		     // right padding.
		     chart.setPadding(ltrb[0], 25,
		    		               0, ltrb[3]);
		     
		     //显示边框
		     chart.showRoundBorder();
		     
		     //数据源
		     chart.setCategories(labels);
			 chart.setDataSource(chartData);
			 //Y轴数据设置
			 chart.getDataAxis().setAxisMax(75);
			 chart.getDataAxis().setAxisMin(35);
			 // From 35 to 75 in steps of 5 gives 8 intervals; a weight below 35 or above 75 falls
			 // outside the axis range.
			 chart.getDataAxis().setAxisSteps(5);
			 chart.disableScale();//关闭放大镜功能
			 chart.getDataAxis().setDetailModeSteps(4);
			 
			 chart.setApplyBackgroundColor(true);
			 chart.setBackgroundColor(Color.rgb(242, 240, 240));
		     chart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
		     
		     //设置自定义线
		     chart.setCustomLines(mCustomLineDataset);
		     
		     chart.getDataAxis().getAxisPaint().setStrokeWidth(2);
		     chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
		     chart.getDataAxis().showAxisLabels();
		     
		     chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
		     chart.getCategoryAxis().hideTickMarks();
		     
		     chart.getDataAxis().getTickLabelPaint().setTextSize(22);
		   
		     chart.disablePanMode();
	 
		}catch(Exception e)
		{
			e.printStackTrace();
			// Setup errors are logged and swallowed, so construction continues with whatever
			// styling was already applied.
			Log.e(TAG, e.toString());	
		}
	}
	
	/**
	 * Adds the single green line at 60; each call appends another copy to mCustomLineDataset.
	 */
	private void chartCustomLines()
	{

		//自定义线
		CustomLineData line1 = new CustomLineData(mContext.getResources().getString(R.string.zhengchang), 60d, 
				Color.GREEN , 3);
	
		//标签水平位置
		
		line1.setLabelHorizontalPostion(Paint.Align.LEFT);                                
    
		//偏移对齐实线
		line1.setLabelOffset(15); 
		
		//标签颜色
		line1.getLineLabelPaint().setColor(Color.GREEN); 
	
		
		mCustomLineDataset.add( line1 );
		
	}
	/**
	 * Appends to weightValues and chartData without clearing them, so calling it twice adds a
	 * second series over the same growing list. A null list returns early and leaves weightSeries
	 * null.
	 */
	public void chartDataInit(List<BodyData> list) {
		double weight = 0.0d;
		if (null == list)
			return;
		 
		for(int i = 0; i <= list.size()-1; i++){
			// Weights are plotted as stored, with no scaling; for example, 62.5 plots just above
			// the 60 reference line.
			weight = list.get(i).getWeight();
			weightValues.add(weight);		
		}
	
		// The series wraps weightValues, which chartDataSet later hands back through setDataSet.
		weightSeries = new LineData(mContext.getResources().getString(R.string.badyvalue), weightValues,Color.GREEN );
		weightSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(weightSeries);
		
		invalidate();
	}
	
	/**
	 * Clearing both lists before refilling keeps chartData at exactly one series. A null mList
	 * produces an empty series but still dereferences weightSeries.
	 */
	private void chartDataSet() {
		double weight = 0.0d;
		weightValues.clear();
		chartData.clear(); 
		if(mList != null)
		{
			
			for(int i = 0; i <= mList.size()-1; i++){
				weight = mList.get(i).getWeight();
				weightValues.add(weight);
			}
			
		}
	
		weightSeries.setDataSet(weightValues);
		
		weightSeries.setLineColor(Color.GREEN);
		weightSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(weightSeries);
		

		
		invalidate();
	}
	
	private void chartLabels(){

		 // Five blank labels (i = 1 to 5) serve until chartLabelsChange replaces them.
		 for(int i=1;i<=5;i++){
			  labels.add("");
		 }
	}
 
	@Override
	public void render(Canvas canvas) {
		try {
			// Render errors are logged and that frame is skipped.
			chart.render(canvas);
		}catch (Exception e){Log.e(TAG, e.toString());}    
	}


	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true whatever happens keeps later events of the gesture coming to this view.
		super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Only a finger lift with the dynamic line visible moves the line, and a redraw
			// follows only when the line reports a change.
			if(chart.getDyLineVisible())
			{
				chart.getDyLine().setCurrentXY(event.getX(),event.getY());
				
			    //判断返回TRUE时内容发生变化
				if(chart.getDyLine().isInvalidate())
				invalidate();
			}
		}
		return true;
	}

}
