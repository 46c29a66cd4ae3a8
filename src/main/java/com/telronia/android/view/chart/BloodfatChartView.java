/*
 * Draws a line chart of cholesterol readings, dividing each stored value by 100 and plotting it on
 * a fixed 0 to 7 data axis with green reference lines at 2.8 and 5.17. The constructors build the
 * reference lines, five blank category labels and the static chart styling. chartDataInit then
 * creates the single series. Later setData calls refill that same series from a new list and
 * replace the labels with six blanks. chartRender hands labels and chartData to the LineChart
 * once, and every later step only changes those same list objects and then calls invalidate. Touch
 * input only moves the chart's dynamic line when the finger lifts.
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
import com.telronia.android.devdata.BloodfatData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class BloodfatChartView extends  BaseChartView{
	
	private String TAG = "SplineChart02View";
	private Context mContext;
	private LineChart chart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Holds the scaled points of the one series; chartDataInit appends to it, and chartDataSet
	 * clears and refills this same list object.
	 */
	private List<Double> cholValues = new LinkedList<Double>();
	/**
	 * Stays null until chartDataInit runs; after that every chartDataSet reuses this object
	 * instead of creating a new series.
	 */
	private LineData cholSeries;
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private List<BloodfatData> mList;
	public BloodfatChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// All three constructors run the same setup before any data exists, so the chart starts
		// with no series and five blank labels.
		initView();
	}
	
	public BloodfatChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
    }
	public BloodfatChartView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
	/**
	 * Requires chartDataInit to have run first, because chartDataSet writes into cholSeries and
	 * throws NullPointerException while it is still null.
	 */
	public void setData(List<BloodfatData> list, int index)
	{
		mList = list;
		chartDataSet();
		chartLabelsChange(index);
	}
	/**
	 * Always produces six blank labels whatever num is: for num = 3 the loop runs for i = 3
	 * through 8. The category count therefore goes from the five set at construction to six after
	 * the first setData.
	 */
	public void chartLabelsChange(int num){
		labels.clear();
		for(int i = num; i <= num+5; i++){
			labels.add("");
		}
	}
	/**
	 * chartRender passes the custom-line list and the labels list to the chart, so both lists are
	 * filled before it runs.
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
		     // Left and bottom padding come from the base class defaults, top is a fixed 25 px and
		     // right is 0.
		     chart.setPadding(ltrb[0], 25,
		    		               0, ltrb[3]);
		     
		     //显示边框
		     chart.showRoundBorder();
		     
		     //数据源
		     chart.setCategories(labels);
			 chart.setDataSource(chartData);
			 //Y轴数据设置
			 chart.getDataAxis().setAxisMax(7);
			 chart.getDataAxis().setAxisMin(0);
			 // 0 to 7 in steps of 0.5 gives 14 intervals; because values are chol/100, a raw
			 // reading of 520 plots at 5.2, and anything above 700 lies past the axis maximum.
			 chart.getDataAxis().setAxisSteps(0.5D);
			 chart.disableScale();//关闭放大镜功能
			 chart.getDataAxis().setDetailModeSteps(2);
			 
			 chart.setApplyBackgroundColor(true);
			 // The background and the border use the same grey, so the border does not stand out
			 // from the fill.
			 chart.setBackgroundColor(Color.rgb(242, 240, 240));
		     chart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
		     
		     //设置自定义线
		     chart.setCustomLines(mCustomLineDataset);
		     
		     chart.getDataAxis().getAxisPaint().setStrokeWidth(2);
		     chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
		     chart.getDataAxis().showAxisLabels();
		     chart.getDataAxis().getTickLabelPaint().setTextSize(22);
		     
		     chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
		     chart.getCategoryAxis().hideTickMarks();
		     
		     chart.disablePanMode();
	 
		}catch(Exception e)
		{
			// Any setup exception is logged and swallowed, so the view is still built with
			// whichever settings were applied before the failure.
			e.printStackTrace();
			Log.e(TAG, e.toString());	
		}
	}
	
	/**
	 * Both lines use the same label resource and differ only in their axis value. They are
	 * appended to mCustomLineDataset, so each call adds two more lines.
	 */
	private void chartCustomLines()
	{

		//自定义线
		CustomLineData line1 = new CustomLineData(mContext.getResources().getString(R.string.zhengchang), 2.8d, 
				Color.GREEN , 3);
		CustomLineData line2 = new CustomLineData(mContext.getResources().getString(R.string.zhengchang), 5.17d, 
				Color.GREEN , 3);
		//标签水平位置
		
		line1.setLabelHorizontalPostion(Paint.Align.LEFT);                                
    
		//偏移对齐实线
		line1.setLabelOffset(15); 
		
		//标签颜色
		line1.getLineLabelPaint().setColor(Color.GREEN); 
	
		
		mCustomLineDataset.add( line1 );
		//标签水平位置
		
		line2.setLabelHorizontalPostion(Paint.Align.LEFT);                                                  
	
		//标签偏移15px
		line2.setLabelOffset(15); 
		
		//标签颜色
		line2.getLineLabelPaint().setColor(Color.GREEN); 
	
		mCustomLineDataset.add( line2 );
    

	}
	/**
	 * Appends to cholValues and chartData without clearing them, so a second call adds a second
	 * series over the same growing list.
	 */
	public void chartDataInit(List<BloodfatData> list) {
		double chol = 0.0d;
		// A null list returns before the series is built, which leaves cholSeries null.
		if (null == list)
			return;
		 
		for(int i = 0; i <= list.size()-1; i++){
			//胆固醇值按1/100缩放显示
			chol = list.get(i).getChol() / 100d;
			cholValues.add(chol);		
		}
	
		// chartDataSet later passes this same cholValues list back to the series through
		// setDataSet.
		cholSeries = new LineData(mContext.getResources().getString(R.string.bfdvalue), cholValues,Color.GREEN );
		cholSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(cholSeries);
		
		invalidate();
	}
	
	/**
	 * Clearing both lists first removes the old points and the old series entry, so chartData ends
	 * up holding exactly one series. A null mList gives an empty series but still requires
	 * cholSeries to exist.
	 */
	private void chartDataSet() {
		double chol = 0.0d;
		cholValues.clear();
		chartData.clear(); 
		if(mList != null)
		{
			
			for(int i = 0; i <= mList.size()-1; i++){
				chol = mList.get(i).getChol() / 100d;
				cholValues.add(chol);
			}
			
		}
	
		cholSeries.setDataSet(cholValues);
		
		cholSeries.setLineColor(Color.GREEN);
		cholSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(cholSeries);
		

		
		invalidate();
	}
	
	/**
	 * Adds five blank labels (i = 1 to 5) at construction; chartLabelsChange replaces them later.
	 */
	private void chartLabels(){

		 for(int i=1;i<=5;i++){
			  labels.add("");
		 }
	}
 
	@Override
	public void render(Canvas canvas) {
		try {
			// A failing render is logged and the frame is skipped instead of propagating out of
			// drawing.
			chart.render(canvas);
		}catch (Exception e){Log.e(TAG, e.toString());}    
	}


	@Override
	public List<XChart> bindChart() {
		// Returns a new list holding only this view's chart each time it is called.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler's result is ignored. Returning true keeps the view receiving the rest
		// of each gesture.
		super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Acts only on finger lift and only while the dynamic line is shown, and redraws only
			// when the line reports a change.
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
