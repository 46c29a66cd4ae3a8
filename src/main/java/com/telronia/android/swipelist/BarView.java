/*
 * A scrolling ImageView that plots heart-rate values as labelled dots joined by line segments,
 * over a fixed reference scale of coloured bands, lines and the labels 100 and 60. SetEcgData
 * pulls each record's getHr() value into the static mEcgData list and requests a redraw. onDraw
 * tiles a grid bitmap, calls drawAxis, and then calls drawBarChart, which plots the points and
 * finally calls drawChart for the scale. Both plotting methods pick one of three hard-coded
 * layouts from the width, height and density values copied from MainActivity. setChange moves the
 * plot horizontally with scrollTo, in steps of 100 px. The Scroller, computeScroll and fixScrollX
 * path animates the scroll position and springs it back toward the edges.
 */
package com.telronia.android.swipelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Scroller;

import com.telronia.android.MainActivity;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.view.HistoryPage;

import java.util.ArrayList;

/**
 * 绘制直方图，以及数组间的折线图
 */
public class BarView extends ImageView{
	/**
	 * Static, so every BarView instance and any other code reads the same list. SetEcgData clears
	 * it and refills it with one heart-rate value per record, in the order of the records.
	 */
	public static ArrayList<Integer> mEcgData = new ArrayList<Integer>();//心电数值
	/**
	 * Static. SetEcgData replaces it with the caller's list by reference, so later changes the
	 * caller makes to that list show up here.
	 */
	public static ArrayList<EcgData> mEcgList =  new ArrayList<EcgData>();
	/**
	 * Set by setChange to the chosen index times 100; it holds the negative of the horizontal
	 * scroll offset.
	 */
	private int mLocation;  
	/**
	 * Record count from the last non-empty SetEcgData call. An empty or null list leaves it
	 * unchanged. setChange uses it to bound the index.
	 */
	private int mSize;
	private float mLastMotionX; 
	/**
	 * Last Scroller x already applied by computeScroll. fixScrollX resets it to 0 because each of
	 * its startScroll calls begins at x = 0.
	 */
	private int mLastFlingX;
	/**
	 * While true, computeScroll stops the animation near the edges. Once the scroller finishes,
	 * computeScroll clears the flag and runs fixScrollX.
	 */
	private boolean isFling = false;
	//默认背景颜色值
	private int defaultcolor = -1118496;
	//默认背景颜色值
	private int backgroundcolor = Color.GRAY;
	//坐标轴的颜色
	private int axiscolor = Color.RED;
	//是否启用背景线
	private boolean isdrawGrid = true;
	//背景线的颜色
	private int gridcolor = Color.WHITE;
	//绘制图的颜色
	private int chartcolor = -8598148;
	//设置图片文字大小
	private int charttextsize = 20;
	//设置x轴方向的间隔数目
	private int xsize = 7;
	//设置y轴方向的间隔数目
	private int ysize = 7;
	//矩形框距离左边距
	private int marginLeft = 25;
	//矩形框距离右边距
	private int marginRight = 50;
	//矩形框距离底边
	private int marginBottom = 30;
	//矩形框距离顶边
	private int marginTop = 100;
	//指示值的箭头
	private int marginArrow = 30;

	/**
	 * Field initializers run after the ImageView constructor returns and before the rest of the
	 * constructor body, so dm and dpi are ready when the constructor computes gridWidth.
	 */
	DisplayMetrics dm = getResources().getDisplayMetrics(); 
    int dpi = dm.densityDpi;//屏幕密度dpi
    int pmWidth = dm.widthPixels-marginLeft; 
    /**
     * Copied once when the view is built, so later changes to MainActivity's values are not seen
     * here. These three values choose the layout branch in drawBarChart and drawChart.
     */
    private int mWidth = MainActivity.mWidth;
    private int mHeight = MainActivity.mHeight;
    private float mDensity = MainActivity.mDensity;
    /**
     * Only animates numbers. computeScroll turns its progress into scrollTo calls.
     */
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * The fling velocity limits are scaled to the device density by ViewConfiguration.
     */
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private Paint mMyPaint;
    /**
     * Total content width used by computeScroll and fixScrollX to limit scrolling. It starts at 0,
     * and with 0 fixScrollX always takes its first branch for any positive view width, springing
     * back to scroll x 0.
     */
    private float mAllWidth;
    /**
     * 类的构造函数
     */
    public BarView(Context context) {
        // Delegates to the two-argument constructor with no attributes, which in turn delegates
        // with defStyle 0, so all setup happens in the three-argument constructor.
        this(context, null);
    }
    /**
     * 类的构造函数
     */
    public BarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * 类的构造函数
     */
    public BarView(Context context, AttributeSet attrs, int defStyle) {
        // Builds the scroller, reads the fling limits, configures the shared paint and creates the
        // grid tile. The paint object is reused by every draw method, so any setting one method
        // leaves on it carries into the next.
        super(context, attrs, defStyle);
        //使用滑动工具类
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMyPaint = new Paint();    
        mMyPaint.setStrokeWidth(2f);// 画笔宽度
        mMyPaint.setStyle(Paint.Style.STROKE);// 空心效果
        //去锯齿
        mMyPaint.setAntiAlias(true);
        mMyPaint.setDither(true);
        //图片样式
        mMyPaint.setStyle(Paint.Style.STROKE);
        mMyPaint.setStrokeJoin(Paint.Join.ROUND);
        mMyPaint.setStrokeCap(Paint.Cap.ROUND);
        // The last setStyle call wins, so rectangles and circles are filled; line drawing is not
        // affected by the style.
        mMyPaint.setStyle(Paint.Style.FILL);	
        
        mAllWidth = 0;
        //初始化格线
        gridWidth = ((int) ((dpi*250/254)/dm.density/5));
        // The tile is two grid cells square, 62 by 62 px in the example above. A newly created
        // ARGB_8888 bitmap starts fully transparent.
        mGridBitmap = Bitmap.createBitmap(gridWidth*2, gridWidth*2, Bitmap.Config.ARGB_8888);
        new Canvas(mGridBitmap);
        // onDraw sets its own colour before every use, so this white colour and 3 px width only
        // last until the first draw.
        mMyPaint.setColor(Color.WHITE); 
        mMyPaint.setStrokeWidth(3f);
    }    
    /**
     * 设置心率数据
     */
    public void SetEcgData(ArrayList<EcgData> arrayList) {
    	// The caller's list is stored without a copy; only its heart-rate values are copied into
    	// mEcgData.
    	mEcgList = arrayList; 
		// Clearing first keeps repeated calls from appending onto older values.
		if (mEcgData != null && !mEcgData.isEmpty()) {          
			mEcgData.clear();			
		}    
    	// On null or empty input the chart is still invalidated, so the cleared plot is redrawn
    	// empty. mSize keeps its previous value.
    	if(arrayList == null || arrayList.isEmpty()){    
    		invalidate();
    		return;
    	}
    	mSize = arrayList.size();  	   	   	
    	for(int i =0;i < mSize; i++){
    		int ecg = arrayList.get(i).getHr();
    		mEcgData.add(ecg);
    	}    	   	
    	// invalidate has to be called on the UI thread, so this method has the same requirement.
    	invalidate();
    }      
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only delegates; no layout value is cached from the new size.
        super.onSizeChanged(w, h, oldw, oldh);     
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
      
        // Returning true for every event makes this view take each whole touch gesture, and no
        // event reaches the parent. Nothing here moves the plot in response to touch.
        return true;
    }
    /**
     * Springs the scroll position back over 800 ms. For example, scroll x -150 gives deltaX 150,
     * and the scroller runs 0 to 150, which computeScroll adds in steps, ending at 0. With
     * mAllWidth 1000, width 400 and scroll x 700, the second branch gives deltaX -100, ending at
     * 600.
     */
    private void fixScrollX() {
        mLastFlingX = 0;
        if (getScrollX() < 0 || mAllWidth < getWidth()) {
        	int deltaX = -getScrollX();
        	mScroller.startScroll(0, 0, deltaX, 0, 800);//弹回到最左边
        }else if (getScrollX() > mAllWidth - getWidth()) {
        	int deltaX = (int) (mAllWidth - getWidth() - getScrollX());
        	mScroller.startScroll(0, 0, deltaX, 0, 800);//弹回到最右边
        }          
    	// The redraw makes the framework call computeScroll, which drives the animation started
    	// above.
    	super.postInvalidate();
    }
    @Override
    public void computeScroll() {
        // computeScrollOffset advances the scroller and returns true while an animation runs. The
        // framework calls this method during each draw.
        if (mScroller.computeScrollOffset()) {     	          
            // During a fling, the animation stops once scroll x falls below mAllWidth - width +
            // width/6, or below -width/6. With mAllWidth 0 and width 600 the test is x < -500 or x
            // < -100, so it stops at any x below -100. After the abort the next call sees a
            // finished scroller and runs fixScrollX.
            if (isFling && ((getScrollX() < mAllWidth - getWidth() + (getWidth() / 6)) || getScrollX() < -(getWidth() / 6))) {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                super.postInvalidate();
                return;
            }
            // Applying the change since the last frame, rather than the absolute scroller x, keeps
            // the motion relative to where the view was when the animation began.
            int x = mScroller.getCurrX() - mLastFlingX;
            mLastFlingX = mScroller.getCurrX();
            scrollTo(getScrollX() + x, 0); 
            postInvalidate();
        } else {
            // The flag is cleared before fixScrollX, so the end of the spring-back animation does
            // not start another one.
            if (isFling && mScroller.isFinished()) {
                isFling = false;
                fixScrollX();
            }
        }
    }
    /**
     * Obtains a tracker from the pool only when none is held. recycleVelocityTracker returns it
     * and nulls the field, so the next call obtains a fresh one.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    /**
     * Tiles the grid bitmap across the visible area in steps of 2*gridWidth. Adding sx (the scroll
     * x) cancels the canvas's scroll translation, so the grid stays fixed on screen. For example,
     * gridWidth 31 and width 600 give 10 columns at x = 0, 62, ..., 558.
     */
    private void drawGrid(Canvas canvas, int w, int h, int sx) {
        if (mGridBitmap == null) {
            return;
        }
    	for (int iy = 0; iy < h; iy = iy + gridWidth*2) {
    		for (int ix = 0; ix < w ; ix += gridWidth*2) {
    			canvas.drawBitmap(mGridBitmap, ix + sx, iy, mMyPaint);
    		}
    	}
    }   
	  
    private Bitmap mGridBitmap;
    int gridWidth;    
    /**
     * Accepts indexes 0 to mSize-4 and scrolls the content right by 100 px per step, which is one
     * point spacing. For example, with mSize 10 and data 3, scrollTo(-300, 0) brings three earlier
     * points into view. At data = mSize-4 the first point lands in the leftmost slot. If mSize is
     * below 4, every index is rejected.
     */
    public void setChange(int data){
    	if(data > mSize -4 || data < 0){
    		return;
    	}
    	mLocation = data *100;		
    	scrollTo(-mLocation, 0);  
    	postInvalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {   	
		super.onDraw(canvas); 		
		mMyPaint.setColor(defaultcolor);			
		if (isdrawGrid) {
			drawGrid(canvas, getWidth(), getHeight(), getScrollX());
		}		
		mMyPaint.setColor(axiscolor);		
		drawAxis(canvas, getScrollX(), getScrollY(), getWidth(), getHeight(),
				mMyPaint);
		mMyPaint.setColor(chartcolor);		
		drawBarChart(canvas, getScrollX(), getScrollY(), getWidth(), getHeight(),
				mMyPaint);     	
		
    }
    
    /**
     * Draws the fixed reference scale. A line at constant v sits at height - marginBottom -
     * y*v/84, the same height drawBarChart gives the value v+30, so d (70) marks 100 and e (30)
     * marks 60. For example, height 800 and starty 0 give y = 640, and the line for 100 sits at
     * 770 - 533 = 237. If the list is empty, or no branch matches, nothing is drawn.
     */
    public void drawChart(Canvas canvas,int startx,int starty,int width,int height,Paint paint){
    	if(mEcgData == null || mEcgData.isEmpty()){
    	return;
    	}
    	// Every condition repeats the density clause, so that clause can only select this first
    	// branch. For example, width 1080, height 1920 and density 3 fail the first two tests and
    	// reach the third branch through the width test.
    	if ((mWidth >= 240 && mWidth <= 600) || (mHeight >= 320 && mHeight <= 1000)||
        	(mDensity > 1 && mDensity < 2)) {	    
	    	int y = starty + height - marginTop - marginBottom-marginArrow;
	    	int d = 70;
	    	int e = 30;
	    	int f = 75;
	    	int g = 65;
	    	int h = 35;
	    	int m = 25;
	    	int n = 67;
	    	int l = 27;
	    	int o = 110;
	    	int p = 130;
	    	int q = 15;
	    	int r = 50;
	    	int s = 90;
	    	int t = 120;
	    	mMyPaint.setColor(Color.YELLOW);  	
	    	// The rectangles are drawn with the paint parameter, but onDraw passes mMyPaint, so
	    	// the yellow set on mMyPaint applies to them. The first rectangle spans constants 75
	    	// to 65, which on the data scale is 105 to 95; the second spans 35 to 25, which is 65
	    	// to 55.
	    	canvas.drawRect(startx + marginLeft + 35, height - marginBottom -(y * f / 84),  
	    			startx + marginLeft+30 + 35 , height - marginBottom -(y * g / 84), paint);      	
	    	canvas.drawRect(startx + marginLeft + 35, height - marginBottom -(y * h / 84),  
	    			startx + marginLeft + 30 + 35, height - marginBottom -(y * m / 84), paint);  	    	
	    	mMyPaint.setStrokeWidth(1f);    	
	    	mMyPaint.setColor(Color.RED);
	    	// These reference lines run to startx + width + 100, past the right edge, and the
	    	// view's clipping hides the excess.
	    	canvas.drawLine(startx + marginLeft + 30 + 35, height - marginBottom -(y * d / 84), 
	    			startx + width + 100, height - marginBottom -(y * d / 84), mMyPaint);   
	    	canvas.drawLine(startx + marginLeft + 30 + 35, height - marginBottom -(y * e / 84), 
	    			startx + width + 100, height - marginBottom -(y * e / 84), mMyPaint);      	
	    	canvas.drawLine(startx + marginLeft + 35, height - marginBottom -(y * f / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * f / 84), mMyPaint);
	    	canvas.drawLine(startx + marginLeft + 35, height - marginBottom -(y * h / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * h / 84), mMyPaint);
	    	canvas.drawLine(startx + marginLeft + 35, height - marginBottom -(y * g / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * g / 84), mMyPaint);
	    	canvas.drawLine(startx + marginLeft + 35, height - marginBottom -(y * m / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * m / 84), mMyPaint);
	    	canvas.drawLine(startx + marginLeft + 30 + 35, height - marginBottom -(y * m / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * h / 84), mMyPaint);
	    	canvas.drawLine(startx + marginLeft + 30 + 35, height - marginBottom -(y * g / 84), 
	    			startx + marginLeft + 30+35, height - marginBottom -(y * f / 84), mMyPaint);	
	    	mMyPaint.setColor(Color.BLACK);
	    	mMyPaint.setTextSize(15);
	    	canvas.drawText(String.valueOf(100), startx + marginLeft + 30 + 10, height - marginBottom -(y * n / 84), mMyPaint);
	    	canvas.drawText(String.valueOf(60), startx + marginLeft + 30 + 15, height - marginBottom -(y * l / 84), mMyPaint);  	    	
	    	//画指示灯
	    	mMyPaint.setColor(Color.YELLOW);
	    	mMyPaint.setStrokeWidth(3f); 
	    	// The vertical indicator is stacked in bands on the data scale: yellow below 60, green
	    	// from 60 to 100, yellow from 100 to 140 (constant o, 110), and red from 140 to 160
	    	// (constant p, 130).
	    	canvas.drawLine(startx + marginLeft + 30 + 5, height - marginBottom, startx + marginLeft + 30 + 5, height - marginBottom - (y * e / 84), mMyPaint);  
	    	mMyPaint.setColor(Color.GREEN);
	    	mMyPaint.setStrokeWidth(3f);
	    	canvas.drawLine(startx + marginLeft + 30 + 5, height - marginBottom -(y * e / 84), startx + marginLeft + 30 + 5, height - marginBottom -(y * d / 84), mMyPaint); 
	    	mMyPaint.setColor(Color.YELLOW); 
	    	mMyPaint.setStrokeWidth(3f);
	    	canvas.drawLine(startx + marginLeft + 30 + 5, height - marginBottom -(y * d / 84), startx + marginLeft + 30 + 5, height - marginBottom -(y * o / 84), mMyPaint);  
	    	mMyPaint.setColor(Color.RED);
	    	mMyPaint.setStrokeWidth(3f);
	    	canvas.drawLine(startx + marginLeft + 30 + 5, height - marginBottom -(y * o / 84), startx + marginLeft + 30 + 5, height - marginBottom -(y * p / 84), mMyPaint); 
	    	mMyPaint.setColor(Color.GREEN);
	    	mMyPaint.setStrokeWidth(3f);
	    	// The green baseline is at the height where drawBarChart plots the value 30.
	    	canvas.drawLine(startx + marginLeft + 30 + 5, starty + height - marginBottom, startx + width + 100, starty + height - marginBottom, mMyPaint);    	   	
    	}else if ((mWidth > 600 && mWidth <= 800) || (mHeight > 1000 && mHeight <= 1300)||
            	(mDensity > 1 && mDensity < 2)) {    		
    		
  		    if(mEcgData == null || mEcgData.isEmpty()){
  		    	return;
  		    }
  	    	int y = starty + height - marginTop - marginBottom-marginArrow;
  	    	int d = 70;
  	    	int e = 30;
  	    	int f = 75;
  	    	int g = 65;
  	    	int h = 35;
  	    	int m = 25;
  	    	int n = 67;
  	    	int l = 27;
  	    	int o = 110;
  	    	int p = 130;
  	    	int q = 15;
  	    	int r = 50;
  	    	int s = 90;
  	    	int t = 120;
  	    	mMyPaint.setColor(Color.YELLOW);  	
  	    	// This layout is the first one shifted down by 60 px and moved right. drawBarChart's
  	    	// matching branch adds the same 60 to its points, so the data and the scale stay
  	    	// aligned.
  	    	canvas.drawRect(startx + marginLeft + 30 + 30, height - marginBottom -(y * f / 84) + 60,  
  	    			startx + marginLeft+30 + 30 + 30 , height - marginBottom -(y * g / 84) + 60, paint);      	
  	    	canvas.drawRect(startx + marginLeft + 30 + 30, height - marginBottom -(y * h / 84) + 60,  
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * m / 84) + 60, paint);  	    	
  	    	mMyPaint.setStrokeWidth(3f);      	
  	    	mMyPaint.setColor(Color.RED);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * d / 84) + 60, 
  	    			startx + width + 100, height - marginBottom -(y * d / 84) + 60, mMyPaint);   
  	    	canvas.drawLine(startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * e / 84) + 60, 
  	    			startx + width + 100, height - marginBottom -(y * e / 84) + 60, mMyPaint);      	
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * f / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * f / 84) + 60, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * h / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * h / 84) + 60, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * g / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * g / 84) + 60, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * m / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * h / 84) + 60, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * m / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * m / 84) + 60, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * g / 84) + 60, 
  	    			startx + marginLeft + 30 + 30 + 30, height - marginBottom -(y * f / 84) + 60, mMyPaint);	
  	    	mMyPaint.setColor(Color.BLACK);
  	    	mMyPaint.setTextSize(15);
  	    	canvas.drawText(String.valueOf(100), startx + marginLeft + 30 + 30 + 5, height - marginBottom -(y * n / 84) + 60, mMyPaint);
  	    	canvas.drawText(String.valueOf(60), startx + marginLeft + 30 + 30 + 5, height - marginBottom -(y * l / 84) + 60, mMyPaint);  	    	
  	    	//画指示灯
  	    	mMyPaint.setColor(Color.YELLOW);
  	    	mMyPaint.setStrokeWidth(5f); 
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom + 60, startx + marginLeft + 30 + 30, height - marginBottom - (y * e / 84) + 60, mMyPaint);  
  	    	mMyPaint.setColor(Color.GREEN);
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * e / 84) + 60, startx + marginLeft + 30 + 30, height - marginBottom -(y * d / 84) + 60, mMyPaint); 
  	    	mMyPaint.setColor(Color.YELLOW); 
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * d / 84) + 60, startx + marginLeft + 30 + 30, height - marginBottom -(y * o / 84) + 60, mMyPaint);  
  	    	mMyPaint.setColor(Color.RED);
  	    	mMyPaint.setStrokeWidth(5f);	
  	    	canvas.drawLine(startx + marginLeft + 30 + 30, height - marginBottom -(y * o / 84) + 60, startx + marginLeft + 30 + 30, height - marginBottom -(y * p / 84) + 60, mMyPaint); 
  	    	mMyPaint.setColor(Color.GREEN);
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30+30, starty + height - marginBottom + 25, startx + width + 100, starty + height - marginBottom + 25, mMyPaint);    	   	
      }else if ((mWidth > 800 && mWidth <= 1200) || (mHeight > 1300 && mHeight <= 3000)||
          	(mDensity > 1 && mDensity < 2)) {
  	    	int y = starty + height - marginTop - marginBottom-marginArrow;
  	    	int d = 70;
  	    	int e = 30;
  	    	int f = 75;
  	    	int g = 65;
  	    	int h = 35;
  	    	int m = 25;
  	    	int n = 67;
  	    	int l = 27;
  	    	int o = 110;
  	    	int p = 130;
  	    	int q = 15;
  	    	int r = 50;
  	    	int s = 90;
  	    	int t = 120;
  	    	mMyPaint.setColor(Color.YELLOW);  	
  	    	// In this layout the rectangles and side lines use different vertical offsets for
  	    	// their top edges (+80) and bottom edges (+40). The red reference lines and the data
  	    	// points use +60.
  	    	canvas.drawRect(startx + marginLeft + 30 + 70, height - marginBottom -(y * f / 84) + 80,  
  	    			startx + marginLeft+30 + 130, height - marginBottom -(y * g / 84) + 40, paint);      	
  	    	canvas.drawRect(startx + marginLeft + 30 + 70, height - marginBottom -(y * h / 84) + 80,  
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * m / 84) + 40, paint);  	    	
  	    	mMyPaint.setStrokeWidth(3f);    	
  	    	mMyPaint.setColor(Color.RED);
  	    	canvas.drawLine(startx + marginLeft + 30 + 130, height - marginBottom -(y * d / 84) + 60, 
  	    			startx + width + 170, height - marginBottom -(y * d / 84) + 60, mMyPaint);   
  	    	canvas.drawLine(startx + marginLeft + 30 + 130, height - marginBottom -(y * e / 84) + 60, 
  	    			startx + width + 170, height - marginBottom -(y * e / 84) + 60, mMyPaint);      	
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * f / 84) + 80, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * f / 84) + 80, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * h / 84) + 80, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * h / 84) + 80, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * g / 84) + 40, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * g / 84) + 40, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 130, height - marginBottom -(y * m / 84) + 40, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * h / 84) + 80, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * m / 84) + 40, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * m / 84) + 40, mMyPaint);
  	    	canvas.drawLine(startx + marginLeft + 30 + 130, height - marginBottom -(y * g / 84) + 40, 
  	    			startx + marginLeft + 30 + 130, height - marginBottom -(y * f / 84) + 80, mMyPaint);	
  	    	mMyPaint.setColor(Color.BLACK);
  	    	mMyPaint.setTextSize(20);
  	    	canvas.drawText(String.valueOf(100), startx + marginLeft + 30 + 75, height - marginBottom -(y * n / 84) + 45, mMyPaint);
  	    	canvas.drawText(String.valueOf(60), startx + marginLeft + 30 + 75, height - marginBottom -(y * l / 84) + 45, mMyPaint);  	    	
  	    	//画指示灯
  	    	mMyPaint.setColor(Color.YELLOW);
  	    	mMyPaint.setStrokeWidth(5f); 
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom + 100, startx + marginLeft + 30 +70, height - marginBottom - (y * e / 84) + 60, mMyPaint);  
  	    	mMyPaint.setColor(Color.GREEN);
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * e / 84) + 60, startx + marginLeft + 30 + 70, height - marginBottom -(y * d / 84) + 60, mMyPaint); 
  	    	mMyPaint.setColor(Color.YELLOW); 
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * d / 84) + 60, startx + marginLeft + 30 + 70, height - marginBottom -(y * o / 84) + 160, mMyPaint);  
  	    	mMyPaint.setColor(Color.RED);
  	    	mMyPaint.setStrokeWidth(5f);	
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, height - marginBottom -(y * o / 84) + 160, startx + marginLeft + 30 + 70, height - marginBottom -(y * p / 84) + 160, mMyPaint); 
  	    	mMyPaint.setColor(Color.GREEN);
  	    	mMyPaint.setStrokeWidth(5f);
  	    	canvas.drawLine(startx + marginLeft + 30 + 70, starty + height - marginBottom + 25, startx + width + 140, starty + height - marginBottom + 25, mMyPaint);
      	}
    }
    /**
     * Plots each value as a label and a dot, then draws a segment between each pair of
     * neighbouring values, and then calls drawChart so the scale is drawn over the data. The x
     * position is a branch base plus (i - (size - 4)) * 100, so the last four points fill the
     * screen at scroll 0 and earlier points sit at negative x until setChange scrolls them in.
     * Value k is drawn yy = y*(k-30)/84 above the baseline. With an empty list both loops are
     * skipped.
     */
    public void drawBarChart(Canvas canvas, int startx, int starty, int width, int height, Paint paint) {  	
    	
    	if ((mWidth >= 240 && mWidth <= 600) || (mHeight >= 320 && mHeight <= 1000)||
            	(mDensity > 1 && mDensity < 2)) {
	    	int size = mEcgData.size(); 	    	
	    	for (int i = 0; i <= size - 1; i++) {
	    		int k = mEcgData.get(i).intValue();
	    		// This layout clamps each value to 30..160 before plotting, so values outside that
	    		// range sit at the chart's bottom or top. The label keeps the original, unclamped
	    		// value.
	    		if(k < 30){
	    			k = 30;
	    		}
	    		if(k > 160){
	    			k = 160;
	    		}	    		 	    		
	    		int y = starty + height - marginTop - marginBottom-marginArrow;
	    		mMyPaint.setColor(Color.BLACK);
	    		int yy = y * (k - 30) / 84;	    		    	   	    		  
	    		mMyPaint.setTextSize(15); 	    			    			    			    			    			    			    		
	    		// The label is drawn at the dot's own height, centred using half the paint's
	    		// current text size. In this branch that text size is 15, set just before.
	    		canvas.drawText(String.valueOf(mEcgData.get(i)) , (marginLeft + 42 + 100 + (i - (size - 4)) * 100 - paint.getTextSize() / 2)
	    				, height - marginBottom - yy  , mMyPaint);
	    		mMyPaint.setColor(0xff228b22); 	 
	    		canvas.drawCircle(marginLeft + 35 + 100 + (i - (size - 4)) * 100, height - marginBottom - yy, 5, mMyPaint);    			
	    	}	    	    	
	    	for (int i = 0; i < size - 1; i++) {
	    		int k1 = mEcgData.get(i).intValue();
	    		int k2 = mEcgData.get(i + 1).intValue();
	    		if(k1 < 30){
	    			k1 = 30;
	    		}
	    		if(k2 < 30){
	    			k2 = 30;
	    		}
	    		if(k1 > 160){
	    			k1 = 160;
	    		}
	    		if(k2 > 160){
	    			k2 = 160;
	    		}
	    		int y = starty + height - marginTop - marginBottom-marginArrow;
	    		mMyPaint.setStrokeWidth(3f); 
	    		mMyPaint.setColor(0xff00ff00);	    	    
	    		int y0 = y * (k1 - 30) / 84;
	    		int y1 = y * (k2 - 30) / 84;	    		    		
	    		// Only segments whose start x reaches -HistoryPage.mNumber*100 + 25 are drawn. For
	    		// example, mNumber 2 gives a threshold of -175: index size-7 starts at 160 - 300 =
	    		// -140 and is drawn, while index size-8 at -240 is not. The segment ends at base
	    		// 155, 5 px short of the next dot's centre, which is the edge of that dot (radius
	    		// 5).
	    		if(marginLeft + 35 + 100 + (i - (size - 4)) * 100 >= -HistoryPage.mNumber * 100 + 25){
	    			canvas.drawLine(marginLeft + 35 + 100 + (i - (size - 4)) * 100, 
	    					height - marginBottom - y0,
		    		    	30 + 100 + marginLeft + (i + 1 - (size - 4)) * 100, 
		    		    	height - marginBottom - y1,
		    		    	mMyPaint);
	    		}	    			    		    		    	
	    	}			
    	}else if ((mWidth > 600 && mWidth <= 800) || (mHeight > 1000 && mHeight <= 1300)||
            	(mDensity > 1 && mDensity < 2)) {
	    	int size = mEcgData.size();
	    	for (int i = 0; i <= size - 1; i++) {
	    		int k = mEcgData.get(i).intValue();
	    		// This layout clamps values to 40..155 but still maps them with k - 30, so the
	    		// lowest point sits at y*10/84 above the baseline. Labels and dots are drawn only
	    		// past the threshold here, which is +55.
	    		if(k < 40){
	    			k = 40;
	    		}
	    		if(k > 155){
	    			k = 155;
	    		}	    		    			    			    		    		    		    		    		    		   
	    		if(marginLeft + 360 + (i - (size - 4)) * 100 >= -HistoryPage.mNumber * 100 + 55){
	    			mMyPaint.setStrokeWidth(5f);   
	    			mMyPaint.setColor(Color.BLACK);
	    			int y = starty + height - marginTop - marginBottom-marginArrow;
	    			int yy = y * (k - 30) / 84;	    		    	   			    		  
	    			mMyPaint.setTextSize(15); 	
	    			mMyPaint.setStrokeWidth(5f);
	    			canvas.drawText(String.valueOf(mEcgData.get(i)) , (marginLeft + 370 + (i - (size - 4)) * 100 - paint.getTextSize() / 2)
		    				, height - marginBottom - yy + 50, mMyPaint);
	    			mMyPaint.setColor(0xff228b22);	
	    			mMyPaint.setStrokeWidth(5f);
	    			// Dots here have radius 7 and sit 60 px lower than in the first layout,
	    			// matching drawChart's offset. The label is drawn 10 px above the dot's
	    			// centre.
	    			canvas.drawCircle(marginLeft + 360 + (i - (size - 4)) * 100, 
	    					height - marginBottom - yy + 60, 7, mMyPaint);  
	    		}	    			    		    		    			    			    		
	    	}	    	    	
	    	for (int i = 0; i < size - 1; i++) {
	    		int k1 = mEcgData.get(i).intValue();
	    		int k2 = mEcgData.get(i + 1).intValue();
	    		if(k1 < 40){
	    			k1 = 40;
	    		}
	    		if(k2 < 40){
	    			k2 = 40;
	    		}
	    		if(k1 > 155){
	    			k1 = 155;
	    		}
	    		if(k2 > 155){
	    			k2 = 155;
	    		}
	    		int y = starty + height - marginTop - marginBottom-marginArrow;
	    		int y0 = y * (k1 - 30) / 84;
	    		int y1 = y * (k2 - 30) / 84;	 	    		
	    		mMyPaint.setStrokeWidth(5f); 
	    		mMyPaint.setColor(0xff00ff00);	    	    	    		
	    		if(marginLeft + 360 + (i - (size - 4)) * 100 >= -HistoryPage.mNumber * 100 + 55){
	    			// Segments here run exactly from one dot's centre to the next, since both ends
	    			// use base 360.
	    			canvas.drawLine(marginLeft + 360 + (i - (size - 4)) * 100, 
	    					height - marginBottom - y0+ 60,
		    		    	360 + marginLeft + (i + 1 - (size - 4)) * 100, 
		    		    	height - marginBottom - y1 + 60, 
		    		    	mMyPaint);
	    		}	    	    			    		    		    	
	    	}			
    	}else if ((mWidth > 800 && mWidth <= 1200) || (mHeight > 1300 && mHeight <= 3000)||
            	(mDensity > 1 && mDensity < 2)){ 

	    	int size = mEcgData.size();
	    	for (int i = 0; i <= size - 1; i++) {
	    		// This layout applies no clamp, so a value below 30 gives a negative yy and is
	    		// drawn below the baseline.
	    		int k = mEcgData.get(i).intValue();	    		    		    		    		    		   	    		    			    			    		    		    		    		    		    		   
	    		if(marginLeft + 400 + (i - (size - 4)) * 100 >= -HistoryPage.mNumber * 100 + 95){
	    			mMyPaint.setStrokeWidth(5f);   
	    			mMyPaint.setColor(Color.BLACK);
	    			int y = starty + height - marginTop - marginBottom-marginArrow;
	    			int yy = y * (k - 30) / 84;	    		    	   			    		  
	    			mMyPaint.setTextSize(20); 	
	    			mMyPaint.setStrokeWidth(5f);
	    			// The label x uses getTextSize() on the same paint just set to 20, so the
	    			// label is shifted left by 10.
	    			canvas.drawText(String.valueOf(mEcgData.get(i)) , (marginLeft + 410 + (i - (size - 4)) * 100 - paint.getTextSize() / 2)
		    				, height - marginBottom - yy + 50, mMyPaint);
	    			mMyPaint.setColor(0xff228b22);	
	    			mMyPaint.setStrokeWidth(5f);
	    			canvas.drawCircle(marginLeft + 400 + (i - (size - 4)) * 100, 
	    					height - marginBottom - yy + 60, 7, mMyPaint);  
	    		}	    			    		    		    			    			    		
	    	}	    	    	
	    	for (int i = 0; i < size - 1; i++) {
	    		int k1 = mEcgData.get(i).intValue();
	    		int k2 = mEcgData.get(i + 1).intValue();	    				    		
	    		int y = starty + height - marginTop - marginBottom-marginArrow;
	    		int y0 = y * (k1 - 30) / 84;
	    		int y1 = y * (k2 - 30) / 84;		    		
	    		mMyPaint.setStrokeWidth(5f); 
	    		mMyPaint.setColor(0xff00ff00);	    	    	    		
	    		if((marginLeft + 400 + (i - (size - 4)) * 100) >= (-HistoryPage.mNumber * 100 + 95)){
	    			canvas.drawLine(marginLeft + 400 + (i - (size - 4)) * 100, 
	    					height - marginBottom - y0+ 60,
		    		    	400 + marginLeft + (i + 1 - (size - 4)) * 100, 
		    		    	height - marginBottom - y1 + 60, 
		    		    	mMyPaint);
	    		}	    			    		    		    	
	    	}			
    	}
    	// Called even when no branch above matched. drawChart tests the same conditions, so it
    	// then draws nothing as well.
    	drawChart(canvas, startx, starty, width, height, paint);
    }
    public int GetBackgroundColor() {
    	return backgroundcolor;
    }
    /**
     * Only stores the value; nothing shown here reads it when drawing.
     */
    public void SetBackgroundColor(int color) {
    	backgroundcolor = color;
    }
    public int GetAxisColor() {
    	return axiscolor;
    }
    /**
     * No redraw is requested, so the new axis colour appears at the next draw.
     */
    public void SetAxisColor(int color) {
    	axiscolor = color;
    }
    /**
     * Its body is empty, so the only effect of the call in onDraw is the axis colour left on the
     * shared paint, which onDraw overwrites with chartcolor right after.
     */
    public void drawAxis(Canvas canvas, int startx, int starty, int width,
			int height, Paint paint) {
    	
    }
}
