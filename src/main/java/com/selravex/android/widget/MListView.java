/*
 * ListView that plays a slide-in-from-left layout animation only on the first setAdapter call and
 * clears it on every later call.
 */
package com.selravex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide in the first time an adapter is set, unless that is turned off with
 * setAllowFirstAnimate(false).
 */
public class MListView extends ListView {
	private boolean mAllowFirstAnimate = true;
	private boolean mFirstAdapter = true;

	public MListView(Context context) {
		super(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAllowFirstAnimate(boolean allow) {
		mAllowFirstAnimate = allow;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The first call is used up even when animation is off, so setAllowFirstAnimate has to be
		// called before the first setAdapter to take effect; later calls set a null layout
		// animation so swapping adapters does not replay it.
		if (mFirstAdapter && mAllowFirstAnimate) {
			setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(
					getContext(), android.R.anim.slide_in_left)));
		} else {
			setLayoutAnimation(null);
		}
		mFirstAdapter = false;
		super.setAdapter(adapter);
	}
}
