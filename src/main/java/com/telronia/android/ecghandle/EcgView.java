/*
 * A horizontally scrolling ECG trace drawn over a tiled grid. Samples arrive in blocks through
 * showEcgFileDatas and setEcgDatas, or one at a time through setEcgData. Each block becomes an
 * EcgData segment holding its own Path, placed at the running total width mAllWidth. onDraw tiles
 * the grid relative to the scroll position and draws every segment shifted by its offset. Drags
 * and flings scroll the strip, and fixScrollX springs it back inside the content. In real mode the
 * strip starts one view width to the left, and checkAnimation scrolls it forward as data arrives;
 * createBitmap exports all segments in rows of five.
 */
package com.telronia.android.ecghandle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;

public class EcgView extends ImageView {
	/**
	 * True while a fling started on ACTION_UP is running; computeScroll uses it to stop an
	 * overshoot and to spring back once the fling ends.
	 */
	private boolean isFling = false;
	/**
	 * Last Scroller x applied; computeScroll scrolls only by the change since then, so it is reset
	 * to 0 before each fling or startScroll, which both begin at x 0.
	 */
	private int mLastFlingX;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	
	/**
	 * Side in px of one large grid cell; the grid tile is two cells square.
	 */
	private int gridWidth = 50;
	private Bitmap mGridBitmap;
	private float mm25px;
	
	/**
	 * Total width in px of all segments: the offset for the next segment and the right limit for
	 * scrolling.
	 */
	private float mAllWidth;
	private ArrayList<EcgData> mEcgDatas = new ArrayList<EcgData>();

	private Paint mMyPaint;
	private Paint mEmptyPaint;
	
	private boolean isRealMode = false;
	
	private int mEcgRulerMv = -4;
	/**
	 * formatWF scales a sample by mCoffUp / mCoffDown in integer math. For example, with height
	 * 300 and sample 56: 150 - 25*56/28 = 150 - 50 = 100.
	 */
	private int mCoffUp = 25;
	private int mCoffDown = 28;
	/**
	 * Horizontal px between consecutive samples.
	 */
	private float mSplitWidth = 2;
	/**
	 * Width of the latest block; checkAnimation scales the animation time by it.
	 */
	private int mIntervalWidth = 400;
	/**
	 * Evaluates to 2550 ms, the cap on one real-mode scroll animation.
	 */
	private long mIntervalTime = 1000*2550/1000;
	
	public EcgView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		// setWillNotDraw(false) makes sure onDraw runs even though no drawable is set.
		super(context, attrs, defStyle);
		super.setWillNotDraw(false);
		
		if(attrs != null){
			int ecgRulerMvIdIndex = getResId(":attr/ecgRulerMv");
			int coffUpIdIndex = getResId(":attr/coffUp");
			int coffDownIdIndex = getResId(":attr/coffDown");
			int splitWidthIdIndex = getResId(":attr/splitWidth");
			int gridWidthIdIndex = getResId(":attr/gridWidth");
			int[] arrIds = {ecgRulerMvIdIndex, coffUpIdIndex, coffDownIdIndex, splitWidthIdIndex, gridWidthIdIndex};
			
			// Values come back in the order of arrIds, so indexes 0 to 4 match the five names
			// above; getResId yields 0 for a name it cannot find.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, arrIds);
			
			mEcgRulerMv 	= (int) typedArray.getDimension(0, -4);
			mCoffUp 		= (int) typedArray.getDimension(1, 25);
			mCoffDown 		= (int) typedArray.getDimension(2, 28);
			mSplitWidth 	= (int) typedArray.getDimension(3, 2);
			gridWidth 		= (int) typedArray.getDimension(4, 30);
		}
		
		// Scroller and fling thresholds used by onTouchEvent and computeScroll.
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		mEmptyPaint = new Paint();
		
		// Trace paint; setPaint can replace it.
		mMyPaint = new Paint();
		mMyPaint.setColor(0xff73686c);
		mMyPaint.setStrokeWidth(2);
		mMyPaint.setStyle(Paint.Style.STROKE);
		mMyPaint.setAntiAlias(true);
		mMyPaint.setDither(true);
		mMyPaint.setStyle(Paint.Style.STROKE);
		mMyPaint.setStrokeJoin(Paint.Join.ROUND);
		mMyPaint.setStrokeCap(Paint.Cap.ROUND);
		
		// Darker lines on the large cell borders; sGridPaint below draws the fine lines.
		final Paint sMyGridPaint = new Paint();
		sMyGridPaint.setColor(0xfff7cbd8);
		sMyGridPaint.setStrokeWidth(2);
		sMyGridPaint.setStyle(Paint.Style.STROKE);
		sMyGridPaint.setAntiAlias(true);
		sMyGridPaint.setDither(true);
		sMyGridPaint.setStyle(Paint.Style.STROKE);
		sMyGridPaint.setStrokeJoin(Paint.Join.ROUND);
		sMyGridPaint.setStrokeCap(Paint.Cap.ROUND);
		
		final Paint sGridPaint = new Paint();
		sGridPaint.setColor(0xfff1e8eb);
		sGridPaint.setStrokeWidth(2);
		sGridPaint.setStyle(Paint.Style.STROKE);
		sGridPaint.setAntiAlias(true);
		sGridPaint.setDither(true);
		sGridPaint.setStyle(Paint.Style.STROKE);
		sGridPaint.setStrokeJoin(Paint.Join.ROUND);
		sGridPaint.setStrokeCap(Paint.Cap.ROUND);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dpi = dm.densityDpi;
		// Example: dpi 160 and density 1 give 400*160/254 ≈ 252 px.
		mm25px = (400f * dpi) / 254f / dm.density;
		
		// This overrides any gridWidth read from attributes, as the next line does for splitWidth;
		// the grid cell is one fifth of mm25px, about 50 px in the example above.
		gridWidth = (int) (mm25px / 5);
		mSplitWidth = mm25px / 100;
		
		// Spacing of the fine lines, one fifth of a cell: 10 px for gridWidth 50.
		float mm1px = gridWidth / 5f;
		
		mGridBitmap = Bitmap.createBitmap(gridWidth * 2, gridWidth * 2,
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(mGridBitmap);
		// Each line is drawn one pixel before its multiple so that the line at 2*gridWidth - 1
		// stays inside the tile; the heavy lines are drawn last so they cover the fine ones.
		for (float oy = mm1px; oy < gridWidth * 2; oy += mm1px) {
			canvas.drawLine(0, oy - 1, gridWidth * 2, oy - 1, sGridPaint);
		}
		for (float ox = mm1px; ox < gridWidth * 2; ox += mm1px) {
			canvas.drawLine(ox - 1, 0, ox - 1, gridWidth * 2, sGridPaint);
		}
		canvas.drawLine(0, gridWidth - 1, gridWidth * 2, gridWidth - 1,
				sMyGridPaint);
		canvas.drawLine(0, gridWidth * 2 - 1, gridWidth * 2, gridWidth * 2 - 1,
				sMyGridPaint);
		canvas.drawLine(gridWidth - 1, 0, gridWidth - 1, gridWidth * 2,
				sMyGridPaint);
		canvas.drawLine(gridWidth * 2 - 1, 0, gridWidth * 2 - 1, gridWidth * 2,
				sMyGridPaint);

		super.setBackgroundColor(0xfff7f3f2);
	}
	
	public EcgView(final Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public EcgView(final Context context, final AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}
	
	public Bitmap createBitmap() {
		return createBitmap(null, null, null, null);
	}
	
	/**
	 * Clears all segments and the width. Outside real mode the scroll position is left as it is.
	 */
	public void EcgViewReset() {
		mAllWidth = 0;
		mLastFlingX = 0;
		mLastMotionX = 0;
		mEcgDatas.clear();
		if (isRealMode) {
			// As enableRealMode: the running animation stops and the empty trace starts again at
			// the right edge.
			isAnimating = false;
			scrollTo(-getWidth(), 0);
		}
		postInvalidate();
	}
	
	/**
	 * Lays segments left to right in rows five first-segment widths wide, each as tall as the
	 * view, over a filled background and grid. For example, 12 segments give 12/5 + 1 = 3 rows. A
	 * segment with no path is skipped without moving the pen. The title is drawn at position, or
	 * at 0,0 with a default Paint if none is given. Returns null when there is no data.
	 */
	public Bitmap createBitmap(String title, Point position, Paint p, Drawable bg) {
		if (!mEcgDatas.isEmpty()) {
			int i = 0;
			int size = mEcgDatas.size();
			if (size > 20) {
				i = 0;
			}
			EcgData data = mEcgDatas.get(0);
			float dw = data.getWidth();
			int row = size / 5 + (size % 5 == 0 ? 0 : 1);
			int w = (int) (dw * 5 + 0.5);
			int h = getHeight() * row;
			int dx = 0;
			int dy = 0;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(0xfff7f3f2);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, w, h, paint);
			drawGrid(canvas, w, h, 0);
			for (; i < size; i++) {
				EcgData ecg = mEcgDatas.get(i);
				Path path = ecg.getPath();
				if (path != null) {
					canvas.save();
					canvas.translate(dx, dy);
					canvas.drawPath(path, mMyPaint);
					canvas.restore();
					dx += ecg.getWidth();
					// A row wraps once the pen reaches the row width, so a wider segment can run
					// past the right edge.
					if (dx >= w) {
						dx = 0;
						dy += getHeight();
					}
				}
			}
			if (!TextUtils.isEmpty(title)) {
				if (p == null) {
					p = new Paint();
				}
				dx = 0;
				dy = 0;
				if (position != null) {
					dx = position.x;
					dy = position.y;
				}
				canvas.drawText(title, dx, dy, p);
			}
			return bitmap;
		}
		return null;
	}
	
	/**
	 * Looks up "<package>:attr/<name>" at run time.
	 */
	private int getResId(String resName) {
		return getResources().getIdentifier(getContext().getPackageName()+resName, null, null);
	}
	
	/**
	 * Scrolling to -width puts content x 0 at the right edge. Before layout the width is 0, so
	 * onSizeChanged does this step instead.
	 */
	public void enableRealMode() {
		isRealMode = true;
		if (getWidth() > 0) {
			scrollTo(-getWidth(), 0);
		}
	}
	
	public void disableRealMode() {
		isRealMode = false;
		scrollTo(0, 0);
	}
	
	public boolean isRealMode() {
		return isRealMode;
	}
	
	/**
	 * Splits the samples into chunks of 80. Each chunk gets ten zero header items, because
	 * setEcgDatas reads state and rhythm at 8 and 9 and draws from index 10, plus a trailing 0,
	 * because setEcgDatas skips the last item. For example, 200 samples give three calls with 91,
	 * 91 and 51 items.
	 */
	public void showEcgFileDatas(ArrayList<Integer> datas) {
		if (null == datas || datas.isEmpty())
			return;
		
		ArrayList<Integer> headDatas = new ArrayList<Integer>();
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		headDatas.add(0);
		
		ArrayList<Integer> items = new ArrayList<Integer>();
		
		int size = datas.size();

		for (int i = 0; i < size; i++) {
			// At i 0 items is still empty, so nothing is flushed.
			if (i % 80 == 0) {
				if (!items.isEmpty()) {
					items.add(0);
					setEcgDatas(items);
				}
				items.clear();
				items.addAll(headDatas);
			}
			int tmp = datas.get(i);
			items.add(tmp);
		}
		
		if (!items.isEmpty()) {
			items.add(0);
			setEcgDatas(items);
		}
	}
	
	public void setPaint(Paint paint) {
		mMyPaint = paint;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Applies the real-mode start offset once the size is known and nothing has been added
		// yet.
		if (mAllWidth == 0 && isRealMode()) {
			scrollTo(-w, 0);
		}
	}
	
	/**
	 * Streams one sample. startPath begins a new zero-width segment at mAllWidth, joined by a
	 * vertical line at x 0 from the previous segment's last raw value. Otherwise the sample
	 * extends the last segment by mSplitWidth; it is ignored if there is no segment yet. Only the
	 * extend branch triggers animation and redraw.
	 */
	public void setEcgData(boolean startPath, int ecg) {
		int dataSize = mEcgDatas.size();
		if (startPath) {
			EcgData data = new EcgData(0, 0, 0);
			Path path = new Path();
			if (dataSize > 0) {
				EcgData lastData = mEcgDatas.get(dataSize - 1);
				int lastWv = lastData.getLastEcgWv();
				path.moveTo(0, formatWF(lastWv));
				path.lineTo(0, formatWF(ecg));
			} else {
				path.moveTo(0, formatWF(ecg));
			}
			data.setLastEcgWv(ecg);
			data.setOffsetX(mAllWidth);
			data.setPath(path);

			mEcgDatas.add(data);
		} else {
			dataSize = mEcgDatas.size();
			if (dataSize != 0) {
				EcgData data = mEcgDatas.get(dataSize - 1);
				data.setLastEcgWv(ecg);
				float width = data.getWidth() + mSplitWidth;
				mAllWidth += mSplitWidth;
				data.setWidth(width);
				data.getPath().lineTo(width, formatWF(ecg));
				checkAnimation();
				postInvalidate();
			}
		}
	}
	
	/**
	 * Draws samples from index 10 to size-2 at steps of mSplitWidth. The segment width is the x of
	 * the last drawn sample, rounded. For example, 91 items give 80 samples and, with a step of 2,
	 * a width of 158.
	 */
	void setEcgDatas(ArrayList<Integer> ecg_datas) {
		if (ecg_datas == null) {
			return;
		}
		if (ecg_datas.size() < 10) {
			return;
		}
		float offsetX = 0;
		Path path = new Path();
		int state = ecg_datas.get(8);
		int rhythm = ecg_datas.get(9);
		int itemSize = ecg_datas.size();
		PointF pt = null;
		for (int i = 10; i < itemSize - 1; i++) {
			int tmpecg = ecg_datas.get(i);
			int h = formatWF(tmpecg);
			
			// Only the first sample has offsetX 0; a vertical line from the previous block's last
			// point keeps the trace continuous.
			if (offsetX == 0) {
				PointF lastPt = null;
				if (!mEcgDatas.isEmpty()) {
					EcgData data = mEcgDatas.get(mEcgDatas.size() - 1);
					lastPt = data.getLastPt();
				}
				if (lastPt != null) {
					path.moveTo(offsetX, lastPt.y);
					path.lineTo(offsetX, h);
				} else {
					path.moveTo(offsetX, h);
				}
			} else {
				path.lineTo(offsetX, h);
			}
			// The last drawn sample; it is stored so that the next block can join onto it.
			if (i == itemSize - 2) {
				pt = new PointF(offsetX, h);
			}
			offsetX += mSplitWidth;
		}
		
		mIntervalWidth = (int) (offsetX -mSplitWidth + 0.5);
		EcgData ecg = new EcgData(mIntervalWidth, state, rhythm);
		ecg.setLastPt(pt);
		ecg.setPath(path);
		ecg.setOffsetX(mAllWidth);

		mEcgDatas.add(ecg);
		mAllWidth += mIntervalWidth;
		checkAnimation();
		// postInvalidate lets data arrive from threads other than the UI thread.
		super.postInvalidate();
	}
	
	private int formatWF(int wf) {
		// Zero sits at half the height and positive samples go up. The current height is used, so
		// before layout the baseline is 0.
		return getHeight() / 2 - mCoffUp * wf / mCoffDown;
	}
	
	/**
	 * Tiles the 2-cell bitmap over w by h starting at x sx. onDraw passes scrollX, so the tiles
	 * start at the visible left edge.
	 */
	private void drawGrid(Canvas canvas, int w, int h, int sx) {
		if (mGridBitmap != null) {
			int dx;
			int dy = 0;
			while (dy < h) {
				dx = 0;
				while (dx < w) {
					canvas.drawBitmap(mGridBitmap, dx + sx, dy, mEmptyPaint);
					dx += gridWidth * 2;
				}
				dy += gridWidth * 2;
			}
		}
	}
	
	private boolean isAnimating = false;
	private MyAnimation mMyAnimation;
	
	@Override
	public void onDraw(Canvas canvas) {
		drawGrid(canvas, getWidth(), getHeight(), getScrollX());
		
		boolean isA = false;
		
		if (isAnimating) {
			synchronized (mLockDraw) {
				float[] p = new float[2];
				// p[0] receives the step since the previous frame, not an absolute position, which
				// is why scrollBy is used.
				if (mMyAnimation.getTransformation(getDrawingTime(), p)) {
					isA = true;
					
					int scrollBy = (int) p[0];
					scrollBy(scrollBy, 0);
				}
				if (!isA) {
					isAnimating = false;
				}
			}
		}
		
		drawEcg(canvas);
		
		if (isA) {
			// Keeps frames coming until the animation reports its end.
			invalidate();
		}
	}
	
	/**
	 * Each path starts at local x 0; translate places it at its strip offset, and save/restore
	 * stops the shifts from adding up.
	 */
	private void drawEcg(Canvas canvas) {
		if (!mEcgDatas.isEmpty()) {
			int size = mEcgDatas.size();
			for (int i = 0; i < size; i++) {
				EcgData ecg = mEcgDatas.get(i);
				Path path = ecg.getPath();
				if (path != null) {
					float offsetX = ecg.getOffsetX();
					canvas.save();
					canvas.translate(offsetX, 0);
					canvas.drawPath(path, mMyPaint);
					canvas.restore();
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// In real mode, while the content is narrower than the view, touches go to ImageView and
		// do not scroll.
		if (isRealMode() && getAllWidth() < getWidth()) {
			return super.onTouchEvent(e);
		}
		
		final int action = e.getAction();
		final float x = e.getX();

		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(e);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch stops any fling or spring-back so the finger takes over.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			isFling = false;
			mLastMotionX = x;
		}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			final int velocityX = (int) velocityTracker.getXVelocity();
			if (Math.abs(velocityX) > mMinimumVelocity) {
				mLastFlingX = 0;
				isFling = true;
				// The velocity is negated because a leftward swipe scrolls toward larger x; the
				// Scroller is bounded to 8000 px either side of its start.
				mScroller.fling(mLastFlingX, 0, -velocityX, 0, -8000, 8000,
						-8000, 8000);
			} else {
				fixScrollX();
			}
			recycleVelocityTracker();
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			// Moving the finger left gives a positive delta, which scrolls the content toward
			// later samples.
			final int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			if (deltaX != 0) {
				scrollBy(deltaX, 0);
			}
		}
			break;

		default:
			break;
		}
		postInvalidate();
		return true;
	}
	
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
	
	public int getAllWidth() {
		return (int) (mAllWidth +0.5);
	}
	
	/**
	 * Springs back over 800 ms to 0 if scrolled before the start or if the content is narrower
	 * than the view, otherwise to allWidth - width if past the end. Example: allWidth 1000, width
	 * 400 and scrollX 750 scroll by -150.
	 */
	private void fixScrollX() {
		mLastFlingX = 0;
		if (getScrollX() < 0 || getAllWidth() < getWidth()) {
			int dx = -getScrollX();
			mScroller.startScroll(0, 0, dx, 0, 800);
		} else if (getScrollX() > (getAllWidth() - getWidth())) {
			mScroller.startScroll(0, 0, getAllWidth() - getWidth()
					- getScrollX(), 0, 800);
		}
		super.postInvalidate();
	}

	@Override
	public void computeScroll() {
		// During a fling, scrolling stops once it passes a sixth of the view width beyond either
		// end; for width 600 that is before -100 or after allWidth - 500. The else branch then
		// clears isFling and springs back.
		if (mScroller.computeScrollOffset()) {
			if (isFling) {
				if ((getScrollX() > (getAllWidth() - getWidth() + getWidth() / 6))
						|| getScrollX() < (-getWidth() / 6)) {
					if (!mScroller.isFinished()) {
						mScroller.abortAnimation();
					}
					super.postInvalidate();
					return;
				}
			}

			int x = mScroller.getCurrX() - mLastFlingX;
			
			mLastFlingX = mScroller.getCurrX();
			
			scrollTo(getScrollX() + x, 0);
			postInvalidate();
		} else if (isFling) {
			if (mScroller.isFinished()) {
				isFling = false;
				fixScrollX();
			}
		}
	}
	
	/**
	 * Guards isAnimating and mMyAnimation between checkAnimation, called as data arrives, and
	 * onDraw.
	 */
	private Object mLockDraw = new Object();
	
	private void checkAnimation() {
		if (isRealMode) {
			// How far the trace end lies past the visible right edge. For example, allWidth 1000,
			// width 600 and scrollX 300 give 100; any running animation is replaced by one
			// covering this distance.
			int dx = (int) (mAllWidth - getWidth() - getScrollX());
			if (dx > 0) {
				synchronized (mLockDraw) {
					float[][] t = new float[1][2];
					t[0][0] = 0;
					t[0][1] = dx;
					mMyAnimation = new MyAnimation(t);
					isAnimating = true;
					// Duration is proportional to the distance, relative to one segment width, and
					// capped at mIntervalTime. Example: dx 79 and width 158 give 1275 ms. A one-sample
					// segment has width 0 and takes the cap.
					long time = mIntervalWidth > 0 ? mIntervalTime * dx / mIntervalWidth : mIntervalTime;
					time = Math.min(time, mIntervalTime);
					mMyAnimation.setDuration(time);
					mMyAnimation.startNow();
				}
			}
		}
	}
	
	/**
	 * Linear tween from mParams[i][0] to mParams[i][1]. Each call reports only the change since
	 * the last reported value, and the start time is fixed on the first call after startNow.
	 * Example: 0 to 100 over 1000 ms with frames at 0, 400 and 1000 ms gives 0, 40 and 60.
	 */
	private class MyAnimation {
		private long mDuration = 2000;
		private long mStartTime = -1;
		private long mStartOffset = 0;
		/**
		 * Starts ended, so nothing is reported until startNow.
		 */
		private boolean mEnd = true;
		private float[][] mParams;
		private float mCurValue;

		public MyAnimation(float[][] p) {
			mParams = p;
			mCurValue = p[0][0];
		}

		public void setDuration(long duration) {
			mDuration = duration;
		}
		
		public void startNow() {
			mStartTime = -1;
			mEnd = false;
		}

		public boolean getTransformation(long currentTime, float[] values) {
			if (mEnd) {
				return false;
			}
			if (mStartTime == -1) {
				mStartTime = currentTime;
			}
			if ((currentTime - mStartTime) < mStartOffset) {
				for (int i = 0, len = mParams.length; i < len
						&& i < values.length; i++) {
					values[i] = mParams[i][0];
				}
				return true;
			}
			boolean end = false;
			float normalizedTime = (float) (currentTime - mStartTime - mStartOffset)
					/ (float) mDuration;
			// End is judged before clamping; on the end frame the whole remaining distance is
			// reported, so the steps add up to the full distance.
			end = normalizedTime >= 1f;
			normalizedTime = Math.max(Math.min(normalizedTime, 1f), 0f);

			final float interpolatedTime = getInterpolation(normalizedTime);
			if (end) {
				for (int i = 0, len = mParams.length; i < len
						&& i < values.length; i++) {
					values[i] = mParams[i][1] - mCurValue;
				}
				mEnd = true;
			} else {
				if (normalizedTime >= 0 && normalizedTime <= 1f) {
					for (int i = 0, len = mParams.length; i < len
							&& i < values.length; i++) {
						float dx = (mParams[i][1] - mParams[i][0]);
						float value = mParams[i][0] + interpolatedTime
								* dx;
						values[i] = value - mCurValue;
						mCurValue = value;
					}
				}
			}
			return true;
		}

		public float getInterpolation(float input) {
			return input;
		}
	}
	
	/**
	 * One trace segment: the path in local coordinates from x 0, its width, and its offset on the
	 * strip. lastPt is used for joins in block mode and lastEcgWv in single-sample mode.
	 */
	private class EcgData {
		private float width;
		private float offsetX;
		private PointF lastPt;
		private int lastEcgWv;
		private Path path;

		public EcgData(int w, int state, int rhythm) {
			width = w;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getOffsetX() {
			return offsetX;
		}

		public void setOffsetX(float offsetX) {
			this.offsetX = offsetX;
		}

		public PointF getLastPt() {
			return lastPt;
		}

		public void setLastPt(PointF lastPt) {
			this.lastPt = lastPt;
		}

		public int getLastEcgWv() {
			return lastEcgWv;
		}

		public void setLastEcgWv(int lastEcgWv) {
			this.lastEcgWv = lastEcgWv;
		}

		public Path getPath() {
			return path;
		}

		public void setPath(Path path) {
			this.path = path;
		}
	}
}
