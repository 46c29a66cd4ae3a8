/*
 * Shows a web page inside a page managed by an ActivityInterface. Each attach enables JavaScript
 * and loads a fixed address into the WebView. The caller's view position is saved so that the
 * title-bar back button and the back key both return to it with right-push animations. A list item
 * click wraps the matching KnowledgInfo in a FilterObj and opens view position 12.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.model.KnowledgInfo;
import com.telronia.android.service.MyWebView;

import java.util.Vector;

public class CollegePage extends BasePage implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context mContext;

	private ActivityInterface mAif;

	private Vector<KnowledgInfo> vInfos = new Vector<KnowledgInfo>();

	/**
	 * View position that goBack returns to. It is 1 until onAttachedToWindow stores the real
	 * caller.
	 */
	private int mFromViewFlag = 1;

	public CollegePage(Context context, View view,
			final ActivityInterface activityInterface) {
		super(context, view, activityInterface);

		mContext = context;

		mAif = activityInterface;

		// The public field declared further down must be assigned before MyWebView.initWebView
		// configures it.
		wv_myWebView = (WebView) view.findViewById(R.id.wv_myWebView);
		view.findViewById(R.id.titlebar_college_btn_back).setOnClickListener(this);

		MyWebView.initWebView(wv_myWebView, mContext);

	}

    
	private boolean isFinishedInit = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onAttachedToWindow(int fromViewFlag, int whichAnimation) {
		mFromViewFlag = fromViewFlag;
		// JavaScript is switched on at every attach, and loadUrl reloads the page each time the
		// page is shown.
		wv_myWebView.getSettings().setJavaScriptEnabled(true);
		wv_myWebView.loadUrl("http://college.example");
	}

	@Override
	public void onAnimationEnd(Animation animation, int attachedFlag) {
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void onDetachedFromWindow(int whichAnimation) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public int getMyViewPosition() {
		// 11 is this page's position, which navigation code matches against requested positions.
		return 11;
	}

	private void goBack() {
		// push_right animations make the page slide out to the right, the way back into the
		// caller.
		mAif.showPrevious(mFromViewFlag, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity hands only the back key to the page.
		goBack();

		// Returning true tells the activity the key was consumed.
		return true;
	}

	@Override
	public void onDestroy() {
		// After destroy the WebView cannot load again, so this page must not be reattached
		// afterwards.
		wv_myWebView.destroy();
	}

	public WebView wv_myWebView;

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		switch (viewId) {
		case R.id.titlebar_college_btn_back:
			goBack();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter position indexes vInfos directly, so the order of vInfos must match the list
		// the adapter shows.
		KnowledgInfo knowledgInfo = vInfos.get(position);
		FilterObj filterObj = new FilterObj();
		filterObj.setTag(knowledgInfo);
		showPage(12, filterObj);
	}

}
