/*
 * Gives pages default no-op life-cycle callbacks and a parent chain for navigation and dialogs. A
 * page built with a parent forwards title lookups, page changes, dialogs, title changes and ECG
 * selection up the chain until a page without a parent handles them. Such a root page returns its
 * own view as the title, navigates through its ActivityInterface and shows no dialog.
 */
package com.telronia.android.model;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.EcgData;

/**
 * The base of every page: default life-cycle calls, and navigation that a child page hands to its
 * parent (ContainerPage) while a page without a parent goes through its ActivityInterface.
 */
public abstract class BasePage implements PageInterface {
	protected Context mContext;
	protected View mView;
	protected ActivityInterface mAif;
	/**
	 * Null for a root page; otherwise the parent decides how every forwarded call is handled.
	 */
	protected BasePage mParent;
	/**
	 * Set by setFilterObj and returned by getFilterObj; the id passed along with it is ignored.
	 */
	private FilterObj mFilterObj;

	public BasePage(Context context, View view, ActivityInterface aif) {
		this(context, view, aif, null);
	}

	public BasePage(Context context, View view, ActivityInterface aif, BasePage parent) {
		mContext = context;
		mView = view;
		mAif = aif;
		mParent = parent;
	}

	public View getTitleView(int viewPos) {
		return mParent != null ? mParent.getTitleView(viewPos) : mView;
	}

	public void showPage(int which, FilterObj filterObj) {
		if (mParent != null) {
			mParent.showPage(which, filterObj);
		} else {
			// The root passes its own position as the page being left and uses left-push
			// animations for going forward.
			mAif.showPage(getMyViewPosition(), which, -1, filterObj, -1, MAnimation.push_left_in,
					MAnimation.push_left_out);
		}
	}

	public void showPrevious(int which, FilterObj filterObj) {
		if (mParent != null) {
			mParent.showPrevious(which, filterObj);
		} else {
			// Going back uses right-push animations, and at the root the filter object is not
			// passed on.
			mAif.showPrevious(which, MAnimation.push_right_in, MAnimation.push_right_out);
		}
	}

	/**
	 * Without a parent, the dialog calls do nothing and isDialogShow answers false, so a root page
	 * shows dialogs only if it overrides these.
	 */
	public void showDialog(int titleResId, int content, int positive, int negative, View.OnClickListener l) {
		if (mParent != null) {
			mParent.showDialog(titleResId, content, positive, negative, l);
		}
	}

	public void showDialog(String title, String msg, int positive, int negative, View.OnClickListener l) {
		if (mParent != null) {
			mParent.showDialog(title, msg, positive, negative, l);
		}
	}

	public void hideDialog() {
		if (mParent != null) {
			mParent.hideDialog();
		}
	}

	public boolean isDialogShow() {
		return mParent != null && mParent.isDialogShow();
	}

	public void onTitleChanged(int viewPos, boolean fromRightToLeft) {
		if (mParent != null) {
			mParent.onTitleChanged(viewPos, fromRightToLeft);
		}
	}

	public void SetClickEcgData(EcgData data) {
		if (mParent != null) {
			mParent.SetClickEcgData(data);
		}
	}

	@Override
	public void onAttachedToWindow(int lastIndex, int currIndex) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onDetachedFromWindow(int nextIndex) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports the key as not handled.
		return false;
	}

	@Override
	public void setDataType(int _dataType) {
	}

	@Override
	public void setFilterObj(int _id, FilterObj _filterObj) {
		mFilterObj = _filterObj;
	}

	@Override
	public void onPause(int _id) {
	}

	@Override
	public void onRestart(int _id) {
	}

	@Override
	public void onAnimationEnd(Animation _anim, int _fromViewFlag) {
	}

	@Override
	public FilterObj getFilterObj() {
		return mFilterObj;
	}

	@Override
	public int getMyViewPosition() {
		// Returns zero unless overridden; showPage sends it as the position being left.
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onProviderResponse(int _taskID, int _providerID, ProviderResult _result) {
	}
}
