/*
 * Stacks its children vertically and scrolls them, with drag and fling, elastic resistance past
 * either end, and a spring back into range. It also draws its own fading scrollbar thumb. onLayout
 * measures each visible child with its natural height and places it under the previous one. A
 * child whose LayoutParams name a descendant by mOffViewId is cut off at that descendant's bottom
 * plus extraOffset. startAnimation queues a SlideAnimation, and dispatchDraw samples it each
 * frame, writes extraOffset, requests a layout and shifts the scroll, so the child expands or
 * collapses. Touch handling moves through onInterceptTouchEvent, onTouchEvent and computeScroll,
 * which share touchState, flinging and interceptedByChild. Horizontal drags over requestXView are
 * handed to that view.
 */
package com.selravex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Scroller;

import java.util.ArrayList;

public class MScrollView extends ViewGroup {

    /**
     * Interface definition for a callback to be invoked when this view reports its scroll position.
     */
    public interface OnScrollListener {
        /**
         * Callback method to be invoked whenever the scroll position is computed.
         *
         * @param view          The view whose scroll state is being reported
         * @param scrollX       Current horizontal scroll origin.
         * @param scrollY       current vertical scroll origin.
         */
        public void onScrollChanged(MScrollView view, int scrollX, int scrollY);
    }

    /**
     * Per-child values that onLayout and startAnimation fill in from the last measurement and read
     * back when sizing the child or choosing an animation's range.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Id of a descendant inside the child; 0, or an id that findViewById does not resolve,
         * lays the child out at its full measured height.
         */
        public int mOffViewId;

        /**
         * the child's full measured height
         */
        int measuredHeight;

        /**
         * offset view's top position and height inside the child
         */
        int offViewTop;
        int offViewHeight;

        /**
         * offset view's bottom position inside the child
         */
        int offsetBottom;
        
        /**
         * extra height shown below the offset view while sliding
         */
        int extraOffset;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * One sampled extraOffset value for the child at index, produced by getFrames and applied in
     * dispatchDraw.
     */
    private class Frame {
        public float value;
        public int index;
    }

    /**
     * Start and end extraOffset for the child at index.
     */
    private class Offset {
        public float from;
        public float to;
        public int index;
    }

    /**
     * Time-based easing from each Offset's from to its to; it runs on whatever time dispatchDraw
     * passes in, not on the framework animation clock.
     */
    private class SlideAnimation {

        private MScrollView owner;

        private ArrayList<Offset> steps;

        private long startTime;
        private long duration;
        private long startDelay;

        private boolean finished;

        public SlideAnimation(ArrayList<Offset> steps) {
            owner = MScrollView.this;
            duration = 500;
            // -1 means not started; the first getFrames call latches the drawing time as the
            // start.
            startTime = -1;
            startDelay = 0;
            // Created finished, so getFrames yields nothing until start() is called.
            this.finished = true;
            this.steps = steps;
        }

        public final void setDuration(long duration) {
            this.duration = duration;
        }

        // resets the start time and marks the animation as running
        public final void start() {
            startTime = -1;
            finished = false;
        }

        public final boolean isFinished() {
            return finished;
        }

        /**
         * Appends one Frame per step and returns true while running, or returns false once
         * finished. The call at or past the duration emits the exact to values and marks the
         * animation finished, so the last frame always lands on the target.
         */
        public final boolean getFrames(long time, ArrayList<Frame> frames) {
            if (finished) {
                return false;
            }

            if (startTime == -1) {
                startTime = time;
            }

            // Only reached if the passed time is earlier than the latched start; it emits the from
            // values.
            if ((time - (startTime)) < 0) {
                int size = steps.size();
                for (int i = 0; i < size; i++) {
                    Offset offset = steps.get(i);
                    Frame frame = owner.new Frame();
                    frame.value = offset.from;
                    frame.index = offset.index;
                    frames.add(frame);
                }
                return true;
            }

            // Elapsed fraction of the duration, e.g. 150 ms into 300 ms gives 0.5.
            float normalizedTime = (float) (time - (startTime)) / (float) duration;
            boolean expired = normalizedTime >= 1.0f;
            normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

            if (expired) {
                int size = steps.size();
                for (int i = 0; i < size; i++) {
                    Offset offset = steps.get(i);
                    Frame frame = owner.new Frame();
                    frame.value = offset.to;
                    frame.index = offset.index;
                    frames.add(frame);
                }

                finished = true;
                return true;
            }

            if (normalizedTime >= 0 && normalizedTime <= 1.0f) {
                int size = steps.size();
                for (int i = 0; i < size; i++) {
                    Offset offset = steps.get(i);
                    float distance = offset.to - offset.from;
                    Frame frame = owner.new Frame();
                    // Cosine ease-in-out (cos((1+t)π))/2 + 0.5, which maps t=0 to 0, 0.5 to 0.5
                    // and 1 to 1; for one step from 0 to 200 at t=0.25, cos(1.25π)≈-0.707 gives
                    // 0.146, so the value is about 29.
                    normalizedTime = 1 + normalizedTime;
                    normalizedTime = (float) ((Math.cos(normalizedTime *  Math.PI) / 2.0f)) + 0.5f;
                    frame.value = normalizedTime * distance + offset.from;
                    frame.index = offset.index;

                    frames.add(frame);
                }
            }
            return true;
        }
    }

    /**
     * Read from the scrollbarThumbVertical attribute; while null, no thumb is positioned, shown or
     * faded.
     */
    private Drawable scrollbarThumb;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    private Animation.AnimationListener animationListener;
    private Animation fadeAnimation;

    /**
     * True from the start of a touch fling until computeScroll sees the scroller finish and
     * springs back.
     */
    private boolean flinging = false;
    /**
     * Set by onLayout only when the content is taller than the view, which also keeps the thumb's
     * position divisor above zero.
     */
    private boolean scrollbarVisible = false;
    /**
     * Thumb drawing switch: set on vertical drag or spring-back, cleared when the fade animation
     * ends.
     */
    private boolean thumbShown = false;

    /**
     * 0 idle, 1 dragging; only onInterceptTouchEvent sets it to 1, and onTouchEvent scrolls on
     * moves only while it is 1.
     */
    private int touchState = 0;
    private float lastTouchY;
    private float lastTouchX;

    private VelocityTracker velocityTracker;

    /**
     * height of the content.
     */
    private int contentHeight;

    /**
     * The scroller runs in coordinates starting at 0, and this holds its previous getCurrY so
     * computeScroll can apply only the change since the last frame.
     */
    private int scrollerLastY;
    /**
     * Width spec saved by onMeasure; children are measured later in onLayout against it.
     */
    private int lastWidthSpec;

    private Scroller scroller;
    private OnScrollListener scrollListener;
    private View requestXView;
    private  boolean interceptedByChild = false;//touch events are forwarded to requestXView until the gesture ends.
    private OnTouchListener touchListener;

    private boolean animating = false;
    private ArrayList<SlideAnimation> animations = new ArrayList<SlideAnimation>();
    /**
     * extraOffset applied by the previous animation frame, used to turn each new frame into a
     * scroll delta.
     */
    private int lastAnimY;

    public MScrollView(Context context) {
        this(context, null, 0);
    }

    public MScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag that a ViewGroup starts with, so the framework runs this
        // group's own drawing.
        super.setWillNotDraw(false);

        scroller = new Scroller(getContext());

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.scrollbarThumbVertical
        });
        // -1 means the attribute is absent; scrollbarThumb then stays null.
        int resId = a.getResourceId(0, -1);
        if (resId != -1) {
            scrollbarThumb = context.getResources().getDrawable(resId);
        }
        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Scrolls back to the top and zeroes extraOffset on every child that has an off-view id, so
     * the next layout collapses each one to its off-view bottom; contentHeight is rebuilt there.
     */
    public void reset() {
        scrollTo(0, 0);
        
        int count = this.getChildCount();
        contentHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = super.getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if (params.mOffViewId != 0) {
                params.extraOffset = 0;
            }
        }
        requestLayout();
        postInvalidate();
    }

    /**
     * Advances any running slide animations before children draw, then paints the thumb over them.
     * It invalidates again while a slide or thumb fade produced a frame, which keeps the frames
     * coming.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        boolean scrollbarDrawn = false;
        boolean animated = false;

        if (animating) {
            int index = -1;
            int size = animations.size();
            int dis = 0;
            for (int i = 0; i < size; i++) {
                SlideAnimation animation = animations.get(i);
                if (animation.isFinished()) {
                    continue;
                }

                ArrayList<Frame> frames = new ArrayList<Frame>();
                // A false return means the animation finished; when no running animation yields
                // frames, the else branch below clears the list and ends animating.
                if (!animation.getFrames(getDrawingTime(), frames)) {
                    continue;
                }

                int frameNum = frames.size();
                for (int j = 0; j < frameNum; j++) {
                    Frame frame = frames.get(j); 
                    index = frame.index;

                    LayoutParams params = (LayoutParams) getChildAt(frame.index).getLayoutParams();
                    params.extraOffset = (int) frame.value;
                    // dis is the change in extraOffset since the previous frame; with several
                    // frames only the last one's index and delta survive the loop.
                    dis = (int) frame.value - lastAnimY;
                    lastAnimY = (int) frame.value;
                }

                animated = true;
            }

            if (animated) {
                requestLayout();
                
                if (index != -1) {
                    View child = getChildAt(index);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Collapsing: at or above the top, snap to 0; if the viewport bottom is at or
                    // above the off view's bottom b, pin the viewport bottom to b; otherwise
                    // scroll up with the shrinking content. For example, an off view at top 100
                    // with height 50 in a child at 0 gives b=150.
                    if (dis < 0) {
                        int t = child.getTop() + lp.offViewTop;
                        int b = t + lp.offViewHeight;
                        int vb = getScrollY() +  getHeight();
                        if (getScrollY() <= 0) {
                            scrollTo(0, 0);
                        } else if (vb <= b) {
                            scrollTo(0, b - getHeight());
                        } else {
                            scrollBy(0, dis);
                        } 
                    } else {
                        // Expanding: content shorter than the viewport is not scrolled. If the
                        // viewport top already reaches the off view's top, scroll is pinned there
                        // so the growth appears below it; otherwise it scrolls down by the frame's
                        // delta.
                        if ((contentHeight - getHeight()) < 0) {
                            dis = 0;
                        }
                        
                        if (dis > 0 && getScrollY() >= (child.getTop() + lp.offViewTop)) {
                            int t = child.getTop();
                            scrollTo(0, t + lp.offViewTop);
                        } else {
                            scrollBy(0, dis);
                        }
                        
                    }
                } else {
                    scrollBy(0, dis);
                }
            } else {
                animations.clear();
                animating = false;
                
                if (animationListener != null) {
                    // The listener receives null, since no framework Animation is involved;
                    // startAnimation does the same for the start callback.
                    animationListener.onAnimationEnd(null);
                }
            }
        }

        super.dispatchDraw(canvas);

        if (scrollbarThumb != null && scrollbarVisible && thumbShown) {
            canvas.save();
            
            int thumbHeight =  scrollbarThumb.getBounds().height();
            // Thumb travel is proportional to scroll: with height 400, content 1000 and a thumb
            // 160 tall, scrollY 300 gives (400-160)*300/600 = 120.
            int translateY = (this.getHeight() - thumbHeight) * getScrollY() / (contentHeight - getHeight());
            
            // During overscroll the thumb is held at the top or bottom end instead of leaving the
            // track.
            if (getScrollY() < 0) {
                translateY = 0;
            } else if (getScrollY() > contentHeight - getHeight()) {
                translateY = this.getHeight() - thumbHeight;
            }
            
            // The canvas is in scrolled content coordinates, so adding getScrollY keeps the thumb
            // fixed relative to the viewport.
            canvas.translate(0, (float) translateY + getScrollY());

            // Alpha comes from the AlphaAnimation started by springBack; once it ends, thumbShown
            // turns false and the thumb stops being drawn.
            if (fadeAnimation != null && !fadeAnimation.hasEnded()) {
                Transformation transformation = new Transformation();
                if (fadeAnimation.getTransformation(getDrawingTime(), transformation)) {
                    scrollbarThumb.setAlpha((int) (transformation.getAlpha() * 255.0f));
                    scrollbarDrawn = true;
                }

                thumbShown = !fadeAnimation.hasEnded();
            }
            scrollbarThumb.draw(canvas);
            canvas.restore();
        }

        if (animated | scrollbarDrawn) {
            invalidate();
        }
    }

    /**
     * Returns true without the framework's own scrollbar work; this view draws its thumb itself in
     * dispatchDraw.
     */
    @Override
    protected boolean awakenScrollBars() {
        return true;
    }

    /**
     * Only sizes this view from the specs; children are not measured here but in onLayout, using
     * the width spec saved below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.lastWidthSpec = widthMeasureSpec;
    }
    
    /**
     * Width follows the saved parent spec with no padding deducted. A positive fixed height is
     * exact; any other lp.height, including WRAP_CONTENT, MATCH_PARENT and 0, is unspecified, so
     * the child reports its natural height.
     */
    private void measureChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childWidthSpec =getChildMeasureSpec(lastWidthSpec, 0, lp.width);
        int height = lp.height;
        
        if (height > 0) {
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else  {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, height);
    }

    /**
     * Places each visible child at the full inner left edge, one under another, starting at
     * paddingTop, and rebuilds contentHeight from their laid-out heights plus top and bottom
     * padding. It then sizes the thumb.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curTop = this.getPaddingTop();
        int itemCount = getChildCount();
        
        contentHeight = this.getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            View child = super.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            
            measureChild(child);
             
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.measuredHeight = height;
            if (lp.mOffViewId != 0) {
                // The off view's top is its current layout position in its parent, and together
                // with its measured height it fixes the collapsed height; the laid-out height
                // becomes offBottom plus extraOffset, which dispatchDraw animates.
                View offView = child.findViewById(lp.mOffViewId);
                if (offView != null) {
                    int offBottom = offView.getTop() + offView.getMeasuredHeight();
                    lp.offViewTop = offView.getTop();
                    lp.offViewHeight = offView.getMeasuredHeight();
                    lp.offsetBottom = offBottom;
                    
                    height = offBottom + lp.extraOffset;
                }
            }
            
            int childW;
            // Caps the child's width at the space inside the horizontal padding.
            if (width > (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight())) {
                childW = this.getWidth() - this.getPaddingLeft() -  this.getPaddingRight();
            } else {
                childW = width;
            }
            
            child.layout(getPaddingLeft(), curTop, childW + getPaddingLeft(), height + curTop);

            contentHeight += height;
            curTop += height;
        }

        contentHeight = contentHeight + this.getPaddingBottom();
        
        scrollbarVisible = false;
        if (scrollbarThumb != null && contentHeight > this.getHeight()) {
            // Thumb height shrinks with the overflow: height 400 and content 1000 give 400 -
            // 600*400/1000 = 160.
            int thumbHeight =  this.getHeight() - (contentHeight - this.getHeight()) * this.getHeight() / contentHeight;
            scrollbarThumb.setBounds(this.getWidth() - scrollbarThumb.getIntrinsicWidth(), 0, this.getWidth(), thumbHeight);
            scrollbarVisible = true;
        }
    }

    private void obtainVelocityTracker(){
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * View that receives the gesture once a horizontal move beyond touch slop starts inside the
     * band tested in onInterceptTouchEvent.
     */
    public void setRequestXView(View view) {
        this.requestXView = view;
    }

    /**
     * Returns true to take over the gesture; it never intercepts while a slide animation runs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating) {
            return false;
        }
        
        final int action = ev.getAction();
        
        // Once a gesture belongs to requestXView, every event up to its up or cancel is claimed so
        // onTouchEvent can forward it.
        if (interceptedByChild) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                interceptedByChild = false;
            }
            return true;
        }
        
        float touchY, touchX;
        
        // Already dragging: later moves are claimed without rechecking slop.
        if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
            return true;
        }
        
        touchX = ev.getX();
        touchY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                interceptedByChild = false;
                this.lastTouchY = touchY;
                lastTouchX = touchX;
                
                // A down while a fling or spring-back is still running enters dragging at once, so
                // the finger catches the moving content.
                touchState = scroller.isFinished() ? 0 : 1;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                
                // A child that accepts the down keeps it from onTouchEvent, so the touch listener
                // is told here as well; when no child takes it, the listener sees the same down
                // twice.
                if (touchListener != null) {
                    touchListener.onTouch(this, ev);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                touchState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                int yDiff = (int) Math.abs(touchY - lastTouchY);
                int xDiff = (int) Math.abs(touchX - lastTouchX);
                boolean yFired = yDiff > touchSlop;
                boolean xFired = xDiff > touchSlop;

                // Checked before vertical movement, so when both axes pass the slop, a touch
                // inside the band goes to requestXView. The band spans this view's full width,
                // from y 0 down to a bottom taken from requestXView's visible rect.
                if (xFired) {
                    if (requestXView != null) {
                        Rect rect = new Rect();
                        requestXView.getLocalVisibleRect(rect);
                        rect.bottom = rect.top < 0 ? rect.top + rect.height() : rect.height();
                        rect.left = 0;
                        rect.right = this.getWidth();
                        rect.top = 0;
                        if (rect.contains((int) touchX, (int) touchY)) {
                            interceptedByChild = true;
                            return true;
                        }    
                    }
                }

                if (yFired) {
                    lastTouchY = touchY;
                    touchState = 1;

                    // Starting a drag cancels any fade and shows the thumb fully opaque.
                    if (scrollbarThumb != null) {
                        fadeAnimation = null;
                        scrollbarThumb.setAlpha(255);

                        thumbShown = true;
                    }
                }

                obtainVelocityTracker();
                velocityTracker.addMovement(ev);
                break;
        }

        return touchState != 0;
    }

    /**
     * Consumes every event, and moves scroll the content only while touchState is 1. requestXView
     * is never null here, because interceptedByChild is only set after a non-null check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (interceptedByChild) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                recycleVelocityTracker();
                interceptedByChild = false;
            }
            return requestXView.onTouchEvent(event);
        }
        
        obtainVelocityTracker();
        velocityTracker.addMovement(event);

        float touchY;
        int diff;
        touchY = event.getY();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouch(this, event);
                }
                
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                flinging = false;

                this.lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                // Above the minimum velocity, it flings from 0 with the negated finger velocity,
                // so a finger moving up at -2000 px/s scrolls content down at 2000. The ±8000
                // range is relative to that 0 start, and computeScroll applies the deltas. Slower
                // releases spring back directly.
                if (touchState == 1) {
                    VelocityTracker v = velocityTracker;
                    v.computeCurrentVelocity(1000, maxFlingVelocity);
                    
                    int vy = (int) v.getYVelocity();
                    if (Math.abs(vy) > minFlingVelocity) {
                        scrollerLastY = 0;
                        flinging = true; 
                        scroller.fling(0, scrollerLastY, 0, -vy, 0, 0, -8000, 8000);
                    } else {
                        springBack();
                    }
                }
                recycleVelocityTracker();
                touchState = 0;
                
                if (touchListener != null) {
                    touchListener.onTouch(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchState == 1) {

                    if (!thumbShown && scrollbarThumb != null) {
                        fadeAnimation = null;
                        scrollbarThumb.setAlpha(255);

                        thumbShown = true;
                    }
                    
                    // diff is positive when the finger moves up, which increases scrollY.
                    diff = (int) (lastTouchY - touchY);
                    this.lastTouchY = touchY;
                    
                    // Drags that push further past an end are damped by 1 - overshoot/(height/2):
                    // with height 800 and scrollY -100 the factor is 0.75, so -20 becomes -15; at
                    // half a height of overshoot the drag stops.
                    if (getScrollY() < 0) {
                        if (diff < 0) {
                            diff = (int) (diff * (1 - (float) Math.abs(getScrollY()) / (this.getHeight() / 2)));
                        }
                    } else if (getScrollY() > contentHeight - this.getHeight()) {
                        if (diff > 0) {
                            diff = (int) (diff * (1 - (float) Math.abs(contentHeight - this.getHeight() - getScrollY()) / (this.getHeight() / 2)));
                        }
                    }
                    
                    scrollBy(0, diff);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                touchState = 0;

                if (touchListener != null) {
                    touchListener.onTouch(this, event);
                }
                break;
        }

        postInvalidate();
        return true;
    }

    /**
     * The framework calls this while drawing. The scroll listener is told the position on every
     * call, whether or not it changed.
     */
    @Override
    public void computeScroll() {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, getScrollX(), getScrollY());
        }
        
        if (scroller.computeScrollOffset()) {
            // A fling that overshoots either end by more than a sixth of the height (100 px for a
            // 600 px view) is aborted; the next call then finds the scroller finished with
            // flinging still true and springs back.
            if (flinging && (getChildCount() > 0) 
                    &&  (getScrollY() > contentHeight - this.getHeight() + this.getHeight() / 6
                            || getScrollY() < -this.getHeight() / 6)) {       
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                postInvalidate();
            } else {
                // Applying only the change since the last frame lets the scroller's 0-based motion
                // add to whatever offset the drag left.
                int deltaY = scroller.getCurrY() - scrollerLastY;
                scrollerLastY = scroller.getCurrY();
                scrollTo(0, deltaY + getScrollY());
                postInvalidate();
            }
        } else if (flinging && scroller.isFinished()) {
            flinging = false;
            springBack();
        }
    }

    /**
     * Scrolls back over 800 ms to the nearest valid position. Past the bottom with content 1000,
     * height 400 and scrollY 700, that is a -100 scroll. Any negative scroll, or any scroll when
     * the content is shorter than the view, returns to 0. An in-range scroll starts nothing.
     * Either way it also starts a 500 ms thumb fade when the thumb is showable.
     */
    private void springBack() {
        scrollerLastY = 0;
        if (getScrollY() >= 0 && (contentHeight >= this.getHeight())) {
            if (getScrollY() > contentHeight - this.getHeight()) {
                scroller.startScroll(0, 0, 0, contentHeight - this.getHeight() - getScrollY(), 800);
            }
        } else {
            scroller.startScroll(0, 0, 0, -getScrollY(), 800);
        }
        
        if (scrollbarThumb != null && scrollbarVisible) {
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(500);
            fadeAnimation.startNow();

            thumbShown = true;
            invalidate();
        }
        postInvalidate();
    }

    /**
     * Marks every child clickable so it takes ACTION_DOWN; later moves then still pass through
     * onInterceptTouchEvent, the only place a plain drag can set touchState to 1.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            child.setClickable(true);
            child.setFocusable(true);  
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        child.setClickable(true);
        child.setFocusable(true);
        super.addView(child, width, height);
    }

    /**
     * Takes this class's LayoutParams, so it overloads rather than overrides; a call whose params
     * are typed as ViewGroup.LayoutParams resolves to ViewGroup's method and skips the marking
     * here.
     */
    public void addView(View child, int index, LayoutParams params) {
        child.setClickable(true);
        child.setFocusable(true);
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int index) {
        child.setClickable(true);
        child.setFocusable(true);
        super.addView(child, index);
    }

    public void addView(View child, LayoutParams params) {
        child.setClickable(true);
        child.setFocusable(true);
        super.addView(child, params);
    }
    
    @Override
    public void addView(View child) {
        child.setClickable(true);
        child.setFocusable(true);
        super.addView(child);
    }

    /**
     * Params of any other type fail this check and go through generateLayoutParams(p), which keeps
     * only width and height, leaving mOffViewId at 0.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Default height WRAP_CONTENT is measured unspecified by measureChild, so the child takes its
     * natural height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the base width and height come from XML; mOffViewId starts at 0 and has to be set in
     * code.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Reports whether the child is laid out at least its full measured height, i.e. not collapsed
     * to its off view; scroll position and clipping are not considered.
     */
    public boolean isFullVisible(View v) {
        int index = indexOfChild(v);
        if (index == -1) {
            return false;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp == null) {
            return false;
        } else {
            if (v.getBottom() - v.getTop() < lp.measuredHeight) {
                return false;
            }
        }

        return true;
    }
    
    public void startAnimation(View view, boolean bShow, boolean useComputeHeight) {
        startAnimation(view, bShow, 300, useComputeHeight);
    }
    
    public void startAnimation(View view, boolean bShow) {
        startAnimation(view, bShow, 300, false);
    }
    
    public void startAnimation(View view, boolean bShow, long duration) {
        startAnimation(view, bShow, duration, false);
    }

    /**
     * Ignored while a slide runs or when the view is not a child. The child's extraOffset goes
     * from 0 to measuredHeight - offsetBottom to show it, or the reverse to hide it; measured 300
     * with offsetBottom 120 animates the height between 120 and 300.
     */
    public void startAnimation(View view, boolean bShow, long duration, boolean useComputeHeight) {
        if (animating) {
            return;
        }

        int index = indexOfChild(view);
        if (index == -1) {
            return;
        }

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        } else {
            int h = view.getBottom() - view.getTop();
            // A child not yet laid out has height 0, so it is measured and laid out here to get
            // its offsets. It sits at the top padding until the layout requested by the first
            // animation frame restacks it.
            if (useComputeHeight && h == 0) {
                measureChild(view);
                
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();

                lp.measuredHeight = height;
                if (lp.mOffViewId != 0) {
                    View offView = view.findViewById(lp.mOffViewId);
                    if (offView != null) {
                        int offBottom = offView.getTop() + offView.getMeasuredHeight();
                        lp.offViewTop = offView.getTop();
                        lp.offViewHeight = offView.getMeasuredHeight();
                        lp.offsetBottom = offBottom;
                        
                        height = offBottom + lp.extraOffset;
                    }
                }
                
                int curTop = this.getPaddingTop();
                int childW;
                if (width > (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight())) {
                    childW = this.getWidth() - this.getPaddingLeft() -  this.getPaddingRight();
                } else {
                    childW = width;
                }
                
                view.layout(getPaddingLeft(), curTop, childW + getPaddingLeft(), height + curTop);
                
                h = view.getBottom() - view.getTop();
            }
            // Showing starts only when the child is below its full height, and hiding only when it
            // reaches past its off-view bottom; otherwise nothing is queued and no listener is
            // called.
            if ((bShow && h < lp.measuredHeight) || (!bShow && h > lp.offsetBottom)) {
                ArrayList<Offset> steps = new ArrayList<Offset>();

                Offset offset = new Offset();
                if (bShow) {
                    offset.from = 0;
                    offset.to = lp.measuredHeight - lp.offsetBottom;
                } else {
                    offset.from = lp.measuredHeight - lp.offsetBottom;
                    offset.to = 0;
                }
                // Seeds the previous value so the first frame's scroll delta is measured from the
                // animation's start.
                lastAnimY = (int) offset.from;
                
                offset.index = index;
                steps.add(offset);

                SlideAnimation animation = new SlideAnimation(steps);
                animation.setDuration(duration);
                animation.start();
                
                animations.add(animation);
                animating = true;
                postInvalidate();
                
                if (animationListener != null) {
                    animationListener.onAnimationStart(null);
                }
            }
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }
    
    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }
    
    /**
     * Stored without passing it to View, so the framework never calls it; it receives only the
     * down, up and cancel events forwarded above.
     */
    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
