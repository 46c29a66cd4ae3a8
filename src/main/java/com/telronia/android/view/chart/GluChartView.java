/*
 * Plots GluData readings as one green line series on an XCL-Charts LineChart. Each reading is
 * multiplied by 0.1 and rounded to two decimals, and the data axis runs from 1 to 30 with
 * reference lines at 6 and 7.5. Every constructor runs initView, which builds the reference lines,
 * configures the chart and adds six blank category labels. chartDataInit creates the series;
 * setDataList later refills that same series in place and resets the labels. ListViewMoved pans
 * the chart sideways in 25-pixel steps through setLocation and keeps the last offset in the
 * old/new fields.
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
import com.telronia.android.devdata.GluData;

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

public class GluChartView extends BaseChartView 
{	
	private String TAG = "SplineChart02View";

	private LineChart 		mChart = new LineChart();		
	
	private Context mContext;
	
	/**
	 * Category labels handed to setCategories in chartRender; later methods clear and refill this
	 * same list rather than passing a new one.
	 */
	private LinkedList<String> labels = new LinkedList<String>(); 
	private LinkedList<LineData> mChartData = new LinkedList<LineData>();
	private LineData gluSeries;
	
	private List<Double>      gluValues= new ArrayList<Double>();		
	
	/**
	 * Pan positions for ListViewMoved; the Y pair is never given a value other than 0 here, so
	 * only X changes.
	 */
	private float oldX = 0;
	private float oldY = 0;
	private float newX = 0;
	private float newY = 0;
	/**
	 * Last item that triggered a pan; it starts at 0 and changes only for items above 5.
	 */
	private int oldItem = 0;
	private int newItem;
	
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private View mView = this;
	private List<GluData> mList;
	public GluChartView(Context context) 
	{
		super(context);
		mContext = context;
		initView();
	}

	public GluChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public GluChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * start only bounds the label loop, so the chart always gets six blank categories whatever
	 * start is.
	 */
	public void setDataList(List<GluData> data, int start){
		mList = data;
		this.chartDataSet();
		this.chartLabelsChange(start);
	}
	
	/**
	 * Reference lines are built before chartRender so mCustomLineDataset already holds both when
	 * it is passed to setCustomLines.
	 */
	public void initView()
	{
		chartCustomLines();
		chartRender();
		chartLabels();
	}
	
    @Override    
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {    	
		// The chart range follows the view's new width and height so drawing fills the resized
		// view.
		super.onSizeChanged( w, h, oldw, oldh );
		//设置绘图区大小
		mChart.setChartRange(w, h);
    }	
	
    
    public void chartRender()
    {
		// An exception at any step is logged under TAG and the steps after it are skipped, leaving
		// the chart partly configured.
		try {			
			//设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int [] ltrb = getBarLnDefaultSpadding();
			// Left and bottom padding come from the default spacing, the top is fixed at 25 px and
			// the right at 0; the tick offsets below are each 20 px less than the default right
			// and bottom values.
			mChart.setPadding(ltrb[0], 25, 0, ltrb[3]);

			mChart.setXTickMarksOffsetMargin(ltrb[2]-20f);
			mChart.setYTickMarksOffsetMargin(ltrb[3]-20f);
			
			//绘制边框线
			mChart.showRoundBorder();
			
			//设置标签
			mChart.setCategories(labels);		
						
			//图表数据
			mChart.setDataSource(mChartData);

			mChart.getDataAxis().setAxisMax(30d);
			mChart.getDataAxis().setAxisMin(1d);
			
			mChart.getDataAxis().setAxisSteps(2.5d);
			mChart.getDataAxis().setDetailModeSteps(4.0d);
			
			mChart.setCustomLines(mCustomLineDataset);

			mChart.getDataAxis().getAxisPaint().setStrokeWidth(2f);
			mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2f);
			mChart.getDataAxis().showAxisLabels();
			
			mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2f);
			mChart.getCategoryAxis().hideTickMarks();

			mChart.getDataAxis().getTickLabelPaint().setTextSize(22f);
			
			mChart.disablePanMode();
			
			mChart.setApplyBackgroundColor(true);  
			mChart.setBackgroundColor(Color.rgb(242, 240, 240));
			mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
			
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
    	// Both reference lines take the same last argument 3 and get left-aligned labels offset 15
    	// px, with label text in the line's colour.
    	CustomLineData line1 = new CustomLineData("FBG",
    										6d,
    										Color.GREEN,
    										3);
    	line1.setLabelHorizontalPostion(Paint.Align.LEFT);
    	line1.setLabelOffset(15);
    	
    	line1.getLineLabelPaint().setColor(Color.GREEN);
    	
    	mCustomLineDataset.add(line1);
    	
    	CustomLineData line3 = new CustomLineData("PBG",
    										7.5d,
    										Color.GRAY,
    										3);
    	line3.setLabelHorizontalPostion(Paint.Align.LEFT);
    	line3.setLabelOffset(15);
    	
    	line3.getLineLabelPaint().setColor(Color.GRAY);
    	
    	mCustomLineDataset.add(line3);
    }
    
	public void chartDataInit(List<GluData> list)
	{
		if (list != null) {
			// 线1的数据集
			for (int i = 0; i < list.size(); i++) {
				// For example, a raw 123 scales to 12.3, formats as "12.30" and parses back to
				// 12.3; Locale.US keeps a '.' separator so parseDouble accepts the text under any
				// default locale.
				double glu = list.get(i).getGlu() * 0.1;
				DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				double d = Double.parseDouble(df.format(glu));
				gluValues.add(d);
			}
			// Each call appends to gluValues without clearing it and adds another series to
			// mChartData, so calling this twice plots the readings twice.
			gluSeries = new LineData(
					mContext.getResources().getString(R.string.gluvalue),
					gluValues, Color.GREEN);
			gluSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);

			mChartData.add(gluSeries);
			invalidate();
		}
	}
	
	/**
	 * Rebuilds the existing series from mList; gluSeries is only created in chartDataInit, so
	 * that must have run first or this throws on the null series.
	 */
	public void chartDataSet()
	{
		// Both lists are emptied first so the rebuild replaces the old points instead of adding to
		// them; a null mList leaves the series with no points.
		gluValues.clear();
		mChartData.clear();
		if (mList != null) {
			// 线1的数据集
			for (int i = 0; i < mList.size(); i++) {
				double glu = mList.get(i).getGlu() * 0.1;
				DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				double dd = Double.parseDouble(df.format(glu));
				gluValues.add(dd);
			}
		}
		// The same series object gets the refilled values list and goes back in as the only entry
		// in mChartData.
		gluSeries.setDataSet(gluValues);
		gluSeries.setLineColor(Color.GREEN);
		gluSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		
		mChartData.add(gluSeries);			
		
		invalidate();
	}
	
	public void chartLabels()
	{
		for( int i=0;i<=5 ;i++ )
		{
			labels.add("");
		}		
	}
	
	public void chartLabelsChange(int start)
	{
		// With start = 10 the loop runs from 10 to 15 and still adds six blank labels.
		labels.clear();
		for(int i=start;i<=start+5;i++)
		{
			labels.add("");
		}
	}
			
    @Override
    public void render(Canvas canvas) 
    {
        try{        	
        	mChart.render(canvas);
        } catch (Exception e)
        {
        	Log.e(TAG, e.toString());
        }
    }
    
	@Override
	public List<XChart> bindChart() 
	{
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(mChart);
		return lst;
	}
	
	/**
	 * Example: oldX 0, item 7, type 0 gives newX 25, which shifts the chart by 25 through
	 * setLocation and leaves oldX at 25; a following type 1 subtracts 25 and shifts it back.
	 */
	public void ListViewMoved(int item, int type)
	{
		float yy = 0;
		newItem = item;
		if(oldItem != newItem)
		{
			if(newItem > 5)
			{
				// oldItem is updated before the type is checked, so a call with a type other than
				// 0 or 1 still counts as handled for this item.
				oldItem = newItem;
				if(type == 0)
					newX = oldX + 25f;
				if(type == 1)
					newX = oldX - 25f;
				// yy stays 0, so only X can pass the 0.8 threshold: the distance is 25 for type 0
				// or 1 and 0 for any other type, because oldX already equals newX.
				float xx = Math.abs(newX - oldX);
				final float FIXED_RANGE = 0.8f;
				if(Float.compare(xx, FIXED_RANGE) == 1 || Float.compare(yy, FIXED_RANGE) == 1)
				{
					setLocation(oldX, oldY, newX, newY);
					oldX = newX;
					oldY = newY;
					Log.e("Touch_ListViewMove","oldX"+oldX+"newX"+newX+"oldY"+oldY+"newY"+newY);
				}				
			}
		}
	}
	
	/**
	 * Adds the delta to the chart's current translation and redraws mView, this chart view, over
	 * the chart's area.
	 */
	private void setLocation(float oldX, float oldY, float newX, float newY)
	{
		if (mChart != null && mView != null) {
			float xx = 0f;
			float yy = 0f;
			// If the chart returns no translation array, nothing moves; otherwise a translation of
			// (100, 0) plus a 25 px delta becomes (125, 0).
			float[] txy = mChart.getTranslateXY();
			if (null != txy) {				
				xx = txy[0];
				yy = txy[1];
				Log.e("mChart.getTranslateXY",txy[0] + "+=====" +txy[1]);
				xx = txy[0] + newX - oldX;
				yy = txy[1] + newY - oldY;
				
				Log.e("setLocation","oldX  "+oldX+"  newX"+newX+"  oldY"+oldY+"   newY"+newY);
				Log.e("txy[]","txy[0]"+txy[0]+"   txy[1]"+txy[1]);
				Log.e("xxyy","xx"+xx+"   yy"+yy);
				
				// With pan range control on, a target beyond half the plot width or half the chart
				// height is dropped; with a 200 px plot width, 125 exceeds 100 and the translation
				// stays unchanged.
				if (mChart.getCtlPanRangeStatus() &&
						(Float.compare(Math.abs(xx), mChart.getPlotArea()
								.getPlotWidth() / 2) == 1||
						Float.compare(Math.abs(yy),mChart.getHeight()/2) == 1)) 
				{
					return;
				}				
				mChart.setTranslateXY(xx, yy);
				mView.invalidate((int) mChart.getLeft(),(int) mChart.getTop(),
						(int) mChart.getRight(),(int) mChart.getBottom());
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true for every event keeps the rest of each gesture coming to this view; on
		// release a visible dynamic line moves to the touch point, and the view redraws only when
		// the line asks for it.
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
