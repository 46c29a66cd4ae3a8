package com.telronia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator that shows page views which are not its children yet, and tells a listener
 * when the in-animation of the shown page has ended.
 */
public class MViewAnimator extends ViewAnimator {

	public interface OnAnimatorHelperListener {
		void onAnimationEnd(Animation animation, int animationFlag, int fromViewFlag);
	}

	private boolean mDoMySelf = false;
	private OnAnimatorHelperListener mListener;

	public MViewAnimator(Context context) {
		super(context);
	}

	public MViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With this flag set the animator itself reports the end of each in-animation to its listener. */
	public void setDoMySelf(boolean doMySelf) {
		mDoMySelf = doMySelf;
	}

	public void setOnAnimatorHelperListener(OnAnimatorHelperListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the given view, adding it first when it is not a child yet; with removePrevious the
	 * view shown before is taken out once the switch is made.
	 */
	public void setDisplayedChild(View child, boolean removePrevious, final int animationFlag,
			final int fromViewFlag) {
		View previous = getCurrentView();
		if (indexOfChild(child) < 0) {
			addView(child);
		}
		// Looked up after addView, because a new child only gets an index then.
		setDisplayedChild(indexOfChild(child));
		// Removed only after the switch, so the view taken out is never the displayed one.
		if (removePrevious && previous != null && previous != child) {
			removeView(previous);
		}
		if (mDoMySelf && mListener != null) {
			// Captured now, so the listener gets this switch's animation. With none, the end is
			// reported on the next pass.
			final Animation in = getInAnimation();
			// the view's own queue: before the animator is attached, the end comes after its first layout
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mListener.onAnimationEnd(in, animationFlag, fromViewFlag);
				}
			}, in == null ? 0 : in.getDuration());
		}
	}
}
