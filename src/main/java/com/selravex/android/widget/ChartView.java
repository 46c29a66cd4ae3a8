/*
 * Draws a single line chart: a white framed background, a tinted plot area with axes, dashed grid
 * lines at each y label and x position, then an orange polyline through the values with a dot and
 * the number above each point. Text sizes, margins and stroke widths start from the field defaults
 * and may be replaced by XML attributes that the constructor resolves by name. setDatas swaps in
 * new labels and values and requests a redraw. onDraw recomputes all geometry from the current
 * view size on every pass, so nothing is cached between draws.
 */
package com.selravex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartView extends View {
	
	private int labelTextSize = 18;
	private int chartTextSize = 16;
	
	private int leftMargin = 100;
	private int bottomMargin = 40;

	private int lineStrokeWidth = 2;
	private int chartStrokeWidth = 3;
	private int chartCircleWidth = 5;
	
	private String[] yLabels = new String[] {"39000", "37500", "36000", "34500", "33000"};
	private String[] xLabels = new String[] {"11月", "12月", "1月", "2月", "3月", "4月"};
	private int[] values = new int[] { 35152, 34352, 33638, 33532, 34902, 38093 };
	private int baseValue = 39000;
	private int valueRange = 1500;
	
	public ChartView(Context context) {
		this(context, null);
	}

    public ChartView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this flag a plain View may skip onDraw entirely.
        super.setWillNotDraw(false);
        if(attrs != null) {
        	try {
	        	// Attribute ids are looked up by name at runtime, so any attribute that is not
	        	// declared in the app package resolves to 0. obtainStyledAttributes needs the ids in
	        	// ascending order, so it gets a sorted copy and each value is read at its id's index
	        	// there.
	        	int[] resIds = new int[] { 
	        		getResId(":attr/labelTextSize"),
					getResId(":attr/chartTextSize"),
					getResId(":attr/labelVerticalWidth"),
					getResId(":attr/labelHorizontalWidth"),
					getResId(":attr/lineStrokeWidth"),
					getResId(":attr/chartStrokeWidth"),
					getResId(":attr/chartCircleWidth"),
				};
	        	int[] sortedIds = resIds.clone();
	        	Arrays.sort(sortedIds);
	        	TypedArray array = context.obtainStyledAttributes(attrs, sortedIds);
	        	labelTextSize = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[0]), 18);
	        	chartTextSize = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[1]), 16);
	        	// The vertical label width sets the left margin and the horizontal one sets the
	        	// bottom margin, which hold the y and x labels.
	        	leftMargin = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[2]), 100);
	        	bottomMargin = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[3]), 40);
	        	lineStrokeWidth = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[4]), 2);
	        	chartStrokeWidth = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[5]), 3);
	        	chartCircleWidth = (int)array.getDimension(Arrays.binarySearch(sortedIds, resIds[6]), 5);
	        	array.recycle();
        	} catch(Exception e) {
				
        	}
        }
    }
    
    /**
     * Builds "package:attr/name" from the current package and returns its resource id, or 0 when
     * no such attribute exists.
     */
    private int getResId(String name) {
    	return getResources().getIdentifier(getContext().getPackageName() + name, null, null);
    }
    
    /**
     * Keeps the given arrays as passed. onDraw reads one value per x label, so values needs at
     * least xLabels.length entries. yLabels needs at least two entries and xLabels at least one,
     * or the step divisions in onDraw divide by zero. postInvalidate lets this be called off the
     * UI thread.
     */
    public void setDatas(String[] yLabels, String[] xLabels, int values[], int baseValue, int valueRange) {
    	this.yLabels = yLabels;
    	this.xLabels = xLabels; 
    	this.values = values; 
    	this.baseValue = baseValue;
    	this.valueRange = valueRange;
    	this.postInvalidate();
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 绘制白色背景
		Rect bgRect = new Rect(0, 0, getWidth(), getHeight());
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.WHITE);
		canvas.drawRect(bgRect, bgPaint);
		
		// 绘制边框
		Rect frameRect = new Rect(lineStrokeWidth-1, lineStrokeWidth-1, getWidth()-1, getHeight()-1);
		Paint framePaint = new Paint();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(lineStrokeWidth);
		framePaint.setColor(Color.BLACK);
		canvas.drawRect(frameRect, framePaint);
		
		int topMargin = 15; // 顶部预留空间
		int rightMargin = 15; // 右侧预留空间
		int chartWidth = getWidth() - rightMargin - leftMargin;
		int chartHeight = getHeight() - bottomMargin - topMargin;
		
		// 绘制图表背景
		Rect chartBgRect = new Rect(leftMargin, topMargin, leftMargin + chartWidth, topMargin + chartHeight);
		Paint chartBgPaint = new Paint();
		chartBgPaint.setColor(0xFFC4E0E4);
		canvas.drawRect(chartBgRect, chartBgPaint);
		
		// 画坐标系（边框）
		Paint framePaint2 = new Paint();
		framePaint2.setColor(Color.BLACK);
		framePaint2.setStrokeWidth(lineStrokeWidth);
		
		// 画Y轴
		canvas.drawLine(leftMargin, topMargin, leftMargin, topMargin + chartHeight, framePaint2);
		// 画X轴
		canvas.drawLine(leftMargin - 6, topMargin + chartHeight, leftMargin + chartWidth, topMargin + chartHeight, framePaint2);

		// 绘制Y轴刻度
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(labelTextSize);
		textPaint.setSubpixelText(true);
		textPaint.setAntiAlias(true);

		int yStepCount = yLabels.length;
		// The y labels span the chart height in yLabels.length - 1 gaps, so the first label sits
		// at the top and the last at the X axis.
		int yStep = chartHeight / (yStepCount-1);
		
		Paint dottedPaint = new Paint();
		DashPathEffect effects = new DashPathEffect(new float[] { 2, 2 }, 1);
		dottedPaint.setColor(0xFF939393);
		dottedPaint.setPathEffect(effects);
		dottedPaint.setStyle(Paint.Style.STROKE);
		dottedPaint.setStrokeWidth(lineStrokeWidth);
		
		int yStartIndex = 0;
		int yStepStart = topMargin+1;
		for(int index=yStartIndex, yIndex = yStepStart;index<yStepCount;index++,yIndex+=yStep) {
			// The last row lies on the X axis, so it gets its label but no dashed line or tick.
			if(index != yStepCount-1) {
				// 横向虚线
				canvas.drawLine(leftMargin, yIndex, leftMargin+chartWidth, yIndex, dottedPaint);
				// Y轴刻度线
				canvas.drawLine(leftMargin-6, yIndex, leftMargin+1, yIndex, framePaint2);
			}
			// 绘制刻度标签
			Rect textRect = new Rect();
			String labelText = yLabels[index];
			textPaint.getTextBounds(labelText, 0, labelText.length(), textRect);
			// The label is right-aligned 10 px left of the axis and shifted down by half its
			// height to center it on the row.
			canvas.drawText(labelText, leftMargin - textRect.width()-10, yIndex+textRect.height()/2, textPaint);
		}
		
		// 统计数值画笔
		Paint valuePaint = new Paint();
		valuePaint.setColor(0xFF666666);
		valuePaint.setTextSize(chartTextSize);
		valuePaint.setSubpixelText(true);
		valuePaint.setAntiAlias(true);
		
		// 绘制曲线点
		Paint circlePaint = new Paint();
		circlePaint.setColor(0xFFF46D0B);
		circlePaint.setAntiAlias(true);
		
		Paint linePaint = new Paint();
		linePaint.setColor(0xFFF46D0B);
		linePaint.setStrokeWidth(chartStrokeWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		
		List<Point> points = new ArrayList<Point>();
		Path valuePath = new Path();
		
		// 在X轴绘制刻度
		int xStepCount = xLabels.length;
		// The width is split into one slot per label. The first point sits 3/7 of a slot in, e.g.
		// width 600 gives chartWidth 485, xStep 80, x at 134, 214, 294 and so on.
		int xStep = chartWidth / xStepCount;
		
		for(int index=0,xIndex = leftMargin + xStep*3/7;index<xStepCount;index++,xIndex+=xStep) {
			// 绘制纵向虚线
			canvas.drawLine(xIndex, topMargin, xIndex, topMargin + chartHeight, dottedPaint);
			// 绘制X轴刻度线
			canvas.drawLine(xIndex, topMargin + chartHeight-1, xIndex, topMargin + chartHeight+6, framePaint2);
			// 绘制刻度标签
			Rect textRect = new Rect();
			String labelText = xLabels[index];
			textPaint.getTextBounds(labelText, 0, labelText.length(), textRect);
			canvas.drawText(labelText, xIndex - textRect.width()/2, topMargin + chartHeight + textRect.height()/2 + 16, textPaint);
			
			// 绘制统计值
			int y = Math.abs(values[index] - baseValue) * yStep / valueRange + topMargin;
			points.add(new Point(xIndex, y));
			if(index == 0) {
				// The path starts at the first point and each later point adds a straight segment,
				// giving the polyline.
				valuePath.moveTo(xIndex, y);
			} else {
				valuePath.lineTo(xIndex, y);
			}
		}
		
		// 绘制曲线
		canvas.drawPath(valuePath, linePaint);
		
		// 绘制曲线点
		for(int index=0;index<xStepCount;index++) {
			Point p = points.get(index);
			canvas.drawCircle(p.x, p.y, chartCircleWidth, circlePaint);
			// 绘制统计数值
			valuePaint.setColor(0xFF666666);
			valuePaint.setTextSize(chartTextSize);
			if(index == xStepCount-1) {
				valuePaint.setColor(Color.BLACK);
				valuePaint.setTextSize(labelTextSize);
			}
			Rect textRect = new Rect();
			String labelText = ""+values[index];
			valuePaint.getTextBounds(labelText, 0, labelText.length(), textRect);
			// The number is centered on the point and raised 8 px above it.
			canvas.drawText(labelText, p.x - textRect.width()/2, p.y-8, valuePaint);
		}
		
	}
}
