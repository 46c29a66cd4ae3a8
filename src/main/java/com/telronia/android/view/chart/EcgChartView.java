/*
 * Draws a line chart of heart-rate values on a fixed 30 to 180 data axis with three reference
 * lines: green at 65 and red at 90 and 50. The constructors run initView, which builds the lines,
 * six blank category labels and the chart styling, including a formatter that prints axis labels
 * as whole numbers. chartDataInit creates the single series. Later setDataList calls refill it
 * from a new list and reset the labels to six blanks. The chart is given labels and chartData
 * once, and every later change happens in place on those lists before invalidate.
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
import com.telronia.android.devdata.EcgData;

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

public class EcgChartView extends  BaseChartView{
	
	private String TAG = "SplineChart02View";
	private Context mContext;
	private LineChart mChart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * An ArrayList here, unlike the other lists; chartDataInit appends to it, and chartDataSet
	 * clears and refills it.
	 */
	private List<Double> hrValues = new ArrayList<Double>();
	/**
	 * Null until chartDataInit; chartDataSet reuses it instead of creating a new series.
	 */
	private LineData hrSeries;
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	private List<EcgData> mList;
	
	public EcgChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public EcgChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();	
    }
	
	public EcgChartView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
	
	/**
	 * Requires chartDataInit to have run first, since chartDataSet writes into hrSeries.
	 */
	public void setDataList(List<EcgData> data, int num){
		mList = data;
		chartDataSet();
		chartLabelsChange(num);
	}
	
	/**
	 * Public and not guarded: calling it again appends three more reference lines and six more
	 * labels, because neither list is cleared first.
	 */
	public void initView()
	{
		chartCustomLines();
		chartLabels();		
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	     //设置图表绘制范围
	     mChart.setChartRange(w,h);
	}
	
	public void chartRender()
	{
		try {			 
			 // Left and bottom padding come from the base class defaults, top is fixed at 25 px
			 // and right is 0.
			 int [] ltrb = getBarLnDefaultSpadding();			 
			 //设置绘图区默认缩进px值,留置空间显示Axis
			 mChart.setPadding(ltrb[0], 25,
					 0, ltrb[3]);
			 
			 //显示边框		
			 mChart.showRoundBorder();
		
			 mChart.setCategories(labels);	
			 mChart.setDataSource(chartData);
			 
			 //设置自定义线
			 mChart.setCustomLines(mCustomLineDataset);
		
			 //Y轴数据设置
			 mChart.getDataAxis().setAxisMax(180);
			 mChart.getDataAxis().setAxisMin(30);			
			 // 30 to 180 in steps of 10 gives 15 intervals, which covers all three reference
			 // values of 50, 65 and 90.
			 mChart.getDataAxis().setAxisSteps(10);
		
			 mChart.getDataAxis().setDetailModeSteps(3);
			 mChart.disableScale();//关闭放大镜功能
			 mChart.setApplyBackgroundColor(true);
			 mChart.setBackgroundColor(Color.rgb(242, 240, 240));
		     mChart.getBorder().setBorderLineColor(Color.rgb(242, 240, 240));
			
			
			 mChart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			 mChart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			 mChart.getDataAxis().showAxisLabels();
			 
			 mChart.setAxesClosed(false);//设置坐标轴不完全封闭
			 
			 mChart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			 mChart.getCategoryAxis().hideTickMarks();
			 mChart.getDataAxis().getTickLabelPaint().setTextSize(22);
			 mChart.disablePanMode();
			 
			 
			 // Axis label text arrives as a string, is parsed to a double and is printed with no
			 // decimals, so "40.0" becomes "40".
			 mChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return label;
				}
			});
								
				  
		
		}catch(Exception e)
		{
			// Setup failures are only logged, and construction continues with the settings applied
			// so far.
			Log.e(TAG, e.toString());	
		}
	}
	
	/**
	 * Builds three lines, each with a left-aligned label offset 15 px and coloured like its line.
	 * All three are appended to mCustomLineDataset.
	 */
	private void chartCustomLines()
	{
		//自定义线
		CustomLineData line1 = new CustomLineData(mContext.getResources().getString(R.string.zhengchang), 65d, 
				Color.GREEN , 3);

		line1.setLabelHorizontalPostion(Paint.Align.LEFT);
		//偏移对齐实线
		line1.setLabelOffset(15); 
	
		//标签颜色
		line1.getLineLabelPaint().setColor(Color.GREEN);
    
		mCustomLineDataset.add( line1 );
		
		CustomLineData line3 = new CustomLineData(mContext.getResources().getString(R.string.guokuai), 90d, 
				Color.RED , 3);
		line3.setLabelHorizontalPostion(Paint.Align.LEFT);                                                 
		
		//标签偏移15px
		line3.setLabelOffset(15); 
		
		//标签颜色
		line3.getLineLabelPaint().setColor(Color.RED);
    
		mCustomLineDataset.add( line3 );
 
		
		CustomLineData line4 = new CustomLineData(mContext.getResources().getString(R.string.guohuan), 50d, 
				Color.RED , 3);
		line4.setLabelHorizontalPostion(Paint.Align.LEFT);                                                 
		
		//标签偏移15px
		line4.setLabelOffset(15); 
		
		//标签颜色
		line4.getLineLabelPaint().setColor(Color.RED);
    
		mCustomLineDataset.add( line4 );
	}
	
	/**
	 * Appends without clearing, so a second call adds another series over the grown hrValues list.
	 * A null list returns early and leaves hrSeries null, so a later setDataList fails.
	 */
	public void chartDataInit(List<EcgData> list) {
		double hr = 0.0d;
		if (null == list)
			return;
		 
		for(int i = 0; i <= list.size()-1; i++){
			// Heart rate is plotted as stored; for example, 95 lies above the red line at 90.
			hr = list.get(i).getHr();
			hrValues.add(hr);		
		}
	
		// The new series wraps hrValues, and chartDataSet later passes that same list back through
		// setDataSet.
		hrSeries = new LineData(mContext.getResources().getString(R.string.ecgvalue), hrValues,Color.GREEN );
		hrSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(hrSeries);
		
		invalidate();
	}
	
	/**
	 * Public, and fails if called before chartDataInit, because hrSeries is dereferenced even when
	 * mList is null. Clearing chartData first keeps exactly one series in it.
	 */
	public void chartDataSet() {
		double hr = 0.0d;
		hrValues.clear();
		chartData.clear(); 
		if(mList != null)
		{			
			for(int i = 0; i <= mList.size()-1; i++){						
				hr = mList.get(i).getHr();
				hrValues.add(hr);
			}		
		}
	
		hrSeries.setDataSet(hrValues);
		
		hrSeries.setLineColor(Color.GREEN);
		hrSeries.setDotStyle(XEnum.DotStyle.PRISMATIC);
		chartData.add(hrSeries);
		invalidate();
	}
	
	/**
	 * Loops i = 0 to 5, so it starts with six labels, the same count chartLabelsChange produces.
	 */
	public void chartLabels(){

		 for(int i=0;i<=5;i++){
			  labels.add(""); 
		 }
	}
	
	/**
	 * Always six blank labels: with num = 0 the loop runs for i = 0 through 5.
	 */
	public void chartLabelsChange(int num){
		labels.clear();
		for(int i = num; i <= num+5; i++){
			labels.add("");
		}

	}
	
	@Override
	public void render(Canvas canvas) {
		try{
			// A failing render is logged and the frame is dropped.
			mChart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		// Returns a new single-element list with this view's chart on each call.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(mChart);
		return lst;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Overrides the view's touch handler although it has no annotation. The base result is
		// ignored, and the method always returns true so the rest of the gesture arrives here.
		super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Only on finger lift with the dynamic line shown; redraws only when the line reports
			// a change.
			if(mChart.getDyLineVisible())
			{
				mChart.getDyLine().setCurrentXY(event.getX(),event.getY());
				
			    //判断返回TRUE时内容发生变化
				if(mChart.getDyLine().isInvalidate())
				invalidate();
			}
		}
		return true;
	}
}
