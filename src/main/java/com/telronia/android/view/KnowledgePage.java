/*
 * Shows the detail text of a knowledge item passed in through setFilterObj. A back button and key
 * handling return to the page it was opened from.
 */
package com.telronia.android.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.telronia.android.R;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.model.KnowledgInfo;

public class KnowledgePage extends BasePage implements
		View.OnClickListener {
	private TextView tv_content;

	private int mFromViewFlag = 5;
	private boolean isFinishedInit = false;

	public KnowledgePage(Context context, View v, ActivityInterface aif,
			BasePage parent) {
		super(context, v, aif, parent);
		View backTxBtn = getTitleView(getMyViewPosition()).findViewById(
				R.id.titlebar_knowledge_btn_back);
		backTxBtn.setOnClickListener(this);

		tv_content = (TextView) v.findViewById(R.id.tv_content);
	}

	@Override
	public void onAttachedToWindow(int id, int type) {
		// Stores the caller's page so goBack can return to it; until this runs, the target is 5.
		mFromViewFlag = id;

	}

	@Override
	public void setFilterObj(int id, FilterObj obj) {
		// The tag must be a KnowledgInfo; a null object or tag leaves the previous text shown.
		if (obj != null) {
			KnowledgInfo info = (KnowledgInfo) obj.getTag();
			if (info != null) {
				tv_content.setText(info.getDetail());
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation anim, int id) {
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void onDetachedFromWindow(int id) {

	}

	@Override
	public int getMyViewPosition() {
		return 12;
	}

	private void goBack() {
		showPrevious(mFromViewFlag, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, leaves the page, and true marks the event as handled.
		goBack();
		return true;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.titlebar_knowledge_btn_back:
			goBack();
			break;
		}
	}

	@Override
	public void onStart() {
	}

}
