/*
 * Switches among three title bar views found in a root layout, keyed by the integers 7, 9 and 10.
 * setCurrentPos shows one view at once and hides the previous one. onChanged slides from the
 * current view to another, picking a slide direction, and the shared listener hides the leaving
 * view when its slide-out ends. mCurrentPos and mFromPos carry state between these calls.
 * mCurrentPos starts at -1, which has no view, so setCurrentPos must pick a valid key before
 * onChanged can animate.
 */
package com.telronia.android.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telronia.android.R;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.PageInterface;

import java.util.Hashtable;

public class ContainerTitleBar {
	private Hashtable<Integer, View> mTitleViews = new Hashtable<Integer, View>();
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the two leave animations hide a view; when an arrival animation ends, its view
			// is left visible.
			if (animation == mAnim_slide_leftOut
					|| animation == mAnim_slide_rightOut) {
				// mFromPos is read at animation end, so a newer transition may already have
				// replaced it; onChanged then hides the older leaving view itself.
				if (mTitleViews.containsKey(Integer.valueOf(mFromPos))) {
					mTitleViews.get(Integer.valueOf(mFromPos)).setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Key of the view that left in the latest animated change; it stays -1 until the first one.
	 */
	private int mFromPos = CConfigs.VIEW_FLAG_NONE;
	private int mCurrentPos = CConfigs.VIEW_FLAG_NONE;

	// 动画
	private Animation mAnim_slide_leftIn;
	private Animation mAnim_slide_leftOut;
	private Animation mAnim_slide_rightIn;
	private Animation mAnim_slide_rightOut;

	public ContainerTitleBar(Context c, View root, PageInterface pif,
			ActivityInterface aif) {
		View tb_read = root.findViewById(R.id.titlebar_read);
		// Keys other than these three are ignored by setCurrentPos and onChanged, and getTitleView
		// returns null for them.
		mTitleViews.put(Integer.valueOf(7), tb_read);

		View tb_select = root.findViewById(R.id.titlebar_select);
		mTitleViews.put(Integer.valueOf(9), tb_select);
		View tb_contrast = root.findViewById(R.id.titlebar_contrast);
		mTitleViews.put(Integer.valueOf(10), tb_contrast);
		// -- 动画
		mAnim_slide_leftIn = AnimationUtils.loadAnimation(c,
				R.anim.slide_in_left);
		// All four animations share one listener, which tells them apart by object identity.
		mAnim_slide_leftIn.setAnimationListener(mAnimListener);

		mAnim_slide_leftOut = AnimationUtils.loadAnimation(c,
				R.anim.slide_out_left);
		mAnim_slide_leftOut.setAnimationListener(mAnimListener);

		mAnim_slide_rightIn = AnimationUtils.loadAnimation(c,
				R.anim.slide_in_right);
		mAnim_slide_rightIn.setAnimationListener(mAnimListener);

		mAnim_slide_rightOut = AnimationUtils.loadAnimation(c,
				R.anim.slide_out_right);
		mAnim_slide_rightOut.setAnimationListener(mAnimListener);
	}

	public void setCurrentPos(int pos) {
		// Switches without animation; the current key or an unknown key changes nothing. mFromPos
		// is not touched.
		if (mCurrentPos != pos && mTitleViews.containsKey(Integer.valueOf(pos))) {
			if (mTitleViews.containsKey(Integer.valueOf(mCurrentPos))) {
				mTitleViews.get(Integer.valueOf(mCurrentPos)).setVisibility(View.GONE);
			}

			mCurrentPos = pos;

			mTitleViews.get(Integer.valueOf(pos)).setVisibility(View.VISIBLE);
		}
	}

	public void onChanged(int toPos, boolean isRightToLeft) {
		// Right-to-left passes indices 0 then 1, so the target enters with slide_in_right and the
		// current bar leaves with slide_out_left. For example, from key 7 to key 9, bar 9 slides
		// in and bar 7 is hidden when its slide ends. Otherwise the indices are 1 then 0, which
		// gives the slide_in_left and slide_out_right pair.
		if (isRightToLeft) {
			onChanged(mCurrentPos, toPos, 0, 1);
		} else {
			onChanged(mCurrentPos, toPos, 1, 0);
		}
	}

	/**
	 * Returns its argument unchanged, so keys are used exactly as callers pass them.
	 */
	private int formatPos(int pos) {
		return pos;
	}

	private void onChanged(int fPos, int tPos, int fIdx, int tIdx) {
		int from = formatPos(fPos);
		int to = formatPos(tPos);

		if (mTitleViews.containsKey(Integer.valueOf(from)) && mTitleViews.containsKey(Integer.valueOf(to))) {
			// A transition still running ends only after mFromPos is replaced below, so its
			// leaving view is hidden here.
			if (mFromPos != from && mTitleViews.containsKey(Integer.valueOf(mFromPos))) {
				mTitleViews.get(Integer.valueOf(mFromPos)).setVisibility(View.GONE);
			}
			// Both fields move before the animations start, so mCurrentPos already names the
			// arriving view while it is still sliding in.
			mFromPos = from;
			mCurrentPos = to;
			
			// The four Animation objects are shared by every view, so any run in progress is
			// stopped before they are reused.
			mAnim_slide_leftIn.cancel();
			mAnim_slide_leftOut.cancel();
			mAnim_slide_rightIn.cancel();
			mAnim_slide_rightOut.cancel();

			View fromView = mTitleViews.get(Integer.valueOf(from));
			View toView = mTitleViews.get(Integer.valueOf(to));

			fromView.clearAnimation();
			toView.clearAnimation();

			Animation arriveAnim = mAnim_slide_rightIn;
			Animation leaveAnim = mAnim_slide_leftOut;

			// A higher from-index picks the left-in and right-out pair; equal or lower indices
			// keep the default pair.
			if (fIdx > tIdx) {
				arriveAnim = mAnim_slide_leftIn;
				leaveAnim = mAnim_slide_rightOut;
			}

			// The arriving view is shown and raised above its siblings, so it draws over the
			// leaving one during the slide.
			toView.setVisibility(View.VISIBLE);
			toView.bringToFront();

			toView.startAnimation(arriveAnim);
			fromView.startAnimation(leaveAnim);
		}
	}

	public View getTitleView(int pos) {
		int index = formatPos(pos);
		return mTitleViews.containsKey(Integer.valueOf(index)) ? mTitleViews.get(Integer.valueOf(index)) : null;
	}
}
