/*
 * Hosts a stack of pages built by PageManager and shows the top one in an MViewAnimator. openPage
 * pushes a new page or replaces the top, backTo pops down to an earlier page, and every showPage,
 * showPrevious and showJump call goes through one of these two. mPageHistorys is the shared stack:
 * its last entry is the current page, and only that page receives key, result, resume, pause and
 * animation-end events. Subclasses pick the starting page by overriding showFirstPage.
 */
package com.telronia.android;

import java.util.ArrayList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telronia.android.control.MAnimation;
import com.telronia.android.control.PageManager;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.FilterObj;
import com.telronia.android.model.PageObject;
import com.telronia.android.model.UserInfo;
import com.telronia.android.net.NetInterface;
import com.telronia.android.updata.UpdataManager;
import com.telronia.android.widget.MViewAnimator;

/**
 * The launcher activity: shows the pages that PageManager builds in an MViewAnimator, keeps
 * them on a stack and hands them the activity's life cycle.
 */
public class MainActivity extends Activity implements ActivityInterface {
	/**
	 * Screen size in pixels and density, filled in onCreate before any page is built so pages can
	 * size themselves from them.
	 */
	public static int mWidth;
	public static int mHeight;
	public static float mDensity;

	protected PageManager mPageManager;
	private MViewAnimator mAnimator;
	/** 用于保存页面层次 */
	private ArrayList<PageObject> mPageHistorys = new ArrayList<PageObject>();
	private ProgressDialog mProgressDialog;

	/**
	 * Forwards the end of a switch animation to whichever page is on top when it ends.
	 */
	private MViewAnimator.OnAnimatorHelperListener mAnimationListener = new MViewAnimator.OnAnimatorHelperListener() {
		@Override
		public void onAnimationEnd(Animation animation, int animationFlag, int fromViewFlag) {
			PageObject current = getCurrentPageObj();
			if (current != null) {
				current.getPage().onAnimationEnd(animation, fromViewFlag);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		mDensity = dm.density;
		// Loads the shared page animations before PageManager or any page can ask for them.
		MAnimation.init(this);

		setContentView(R.layout.main);
		mAnimator = (MViewAnimator) findViewById(R.id.animator);
		mAnimator.setDoMySelf(true);
		mAnimator.setOnAnimatorHelperListener(mAnimationListener);
		mPageManager = new PageManager(this, this, this);
		showFirstPage();
	}

	/** The first-run guide (22) until it has been read, then the home page (1). */
	protected void showFirstPage() {
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		// Example: a fresh install has no isKnow, so page 22 opens with attach flag 22; once it is
		// set, page 1 opens.
		int first = share.getBoolean("isKnow", false) ? 1 : 22;
		openPage(-1, first, first, -1, null, null, null, false);
	}

	/** Builds page id, puts it on the stack (or in place of the top) and shows it. */
	protected void openPage(int fromIndex, int id, int attachFlag, int dataType, FilterObj obj,
			Animation in, Animation out, boolean replaceTop) {
		PageObject po = mPageManager.createPage(id);
		// The new page is started and given its data type and filter before the old top is paused,
		// so it is ready when it becomes visible.
		po.getPage().onStart();
		po.getPage().setDataType(dataType);
		po.getPage().setFilterObj(fromIndex, obj);
		PageObject top = getCurrentPageObj();
		if (top != null) {
			// The outgoing page is told the id of the page that is replacing it.
			top.getPage().onPause(id);
			top.getPage().onDetachedFromWindow(id);
		}
		// With an empty stack replaceTop has no effect and the page is simply pushed.
		if (replaceTop && top != null) {
			mPageHistorys.remove(top);
			top.getPage().onDestroy();
		}
		mPageHistorys.add(po);
		po.onAttachedToWindow(fromIndex, attachFlag);
		display(po, in, out, replaceTop, fromIndex);
	}

	private void display(PageObject po, Animation in, Animation out, boolean removePrevious, int fromIndex) {
		mAnimator.setInAnimation(in);
		mAnimator.setOutAnimation(out);
		mAnimator.setDisplayedChild(po.getView(), removePrevious, 0, fromIndex);
	}

	/** Goes back to the stacked page with this id (built anew when it is not on the stack). */
	private void backTo(int id, int dataType, FilterObj obj, Animation in, Animation out) {
		PageObject top = getCurrentPageObj();
		PageObject target = getPageObjByPos(id);
		// A page not on the stack, or the current page itself, is rebuilt in place of the top; for
		// example, with stack [1, 5], backTo(5) destroys 5 and opens a fresh 5.
		if (target == null || target == top) {
			openPage(top == null ? -1 : top.getId(), id, id, dataType, obj, in, out, true);
			return;
		}
		int fromIndex = top.getId();
		// Pops until target is on top. Example: with stack [1, 5, 9, 12], backTo(5) pops 12 and
		// then 9; each is paused, detached and destroyed, leaving [1, 5].
		while (getCurrentPageObj() != target) {
			PageObject po = mPageHistorys.remove(mPageHistorys.size() - 1);
			po.getPage().onPause(id);
			po.getPage().onDetachedFromWindow(id);
			po.getPage().onDestroy();
			// The old top's view stays in the animator so the switch can animate it away, and
			// display is called with removePrevious true for it; pages popped from under it are
			// removed at once.
			if (po != top) {
				mAnimator.removeView(po.getView());
			}
		}
		// With a null obj the target keeps the data type and filter it already had.
		if (obj != null) {
			target.getPage().setDataType(dataType);
			target.getPage().setFilterObj(fromIndex, obj);
		}
		target.getPage().onResume();
		display(target, in, out, true, fromIndex);
	}

	@Override
	public void showPage(int index, int animIndex, int dataType, FilterObj obj, int startForResult,
			Animation in, Animation out) {
		openPage(index, animIndex, animIndex, dataType, obj, in, out, false);
	}

	@Override
	public void showPage(int index, int animIndex, int dataType, FilterObj obj, int startForResult,
			Animation in, Animation out, boolean isAnim, Point last, Point curr) {
		// When isAnim is false both animations are dropped; last and curr are not used.
		openPage(index, animIndex, animIndex, dataType, obj, isAnim ? in : null, isAnim ? out : null, false);
	}

	@Override
	public void showPrevious(int animIndex, Animation in, Animation out) {
		backTo(animIndex, -1, null, in, out);
	}

	@Override
	public void showPrevious(int animIndex, Animation in, Animation out, Point last, Point curr) {
		backTo(animIndex, -1, null, in, out);
	}

	@Override
	public void showPrevious(int dataType, FilterObj obj, Animation in, Animation out) {
		int size = mPageHistorys.size();
		// The page below the top; with one page or none it falls back to home page 1. Example: [1,
		// 4, 7] goes back to 4, while [22] opens 1 in place of 22.
		int id = size > 1 ? mPageHistorys.get(size - 2).getId() : 1;
		backTo(id, dataType, obj, in, out);
	}

	@Override
	public void showPrevious(int index, int animIndex, Animation in, Animation out) {
		// index is not used; animIndex names the page to return to.
		backTo(animIndex, -1, null, in, out);
	}

	@Override
	public void showJumpPage(int index, int lastIndex, int animIndex, int dataType, FilterObj obj,
			int startForResult, Animation in, Animation out) {
		// Replaces the current page instead of stacking on it; lastIndex is not used.
		openPage(index, animIndex, animIndex, dataType, obj, in, out, true);
	}

	@Override
	public void showJumpPrevious(int index, int animIndex, Animation in, Animation out) {
		backTo(animIndex, -1, null, in, out);
	}

	@Override
	public int getCurrentPageIndex() {
		PageObject po = getCurrentPageObj();
		return po == null ? -1 : po.getId();
	}

	@Override
	public PageObject getCurrentPageObj() {
		int size = mPageHistorys.size();
		return size == 0 ? null : mPageHistorys.get(size - 1);
	}

	@Override
	public PageObject getPageObjByPos(int index) {
		// Searches from the top, so when an id is on the stack twice the newest entry is returned.
		for (int i = mPageHistorys.size() - 1; i >= 0; i--) {
			if (mPageHistorys.get(i).getId() == index) {
				return mPageHistorys.get(i);
			}
		}
		return null;
	}

	@Override
	public UserInfo getUserInfo() {
		SharedPreferences preferences = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		// Returns null unless the isLogin preferences record a login; the card and password come
		// from the same preferences.
		if (!preferences.getBoolean("islogin", false)) {
			return null;
		}
		UserInfo info = new UserInfo(preferences.getString("icCard", null));
		info.setUserPwd(preferences.getString("pwd", null));
		return info;
	}

	/** Pages call this from their network threads too: the toast is shown on the UI thread. */
	@Override
	public void showAlert(final String alert) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, alert, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showAlert(final int alert) {
		showAlert(getString(alert));
	}

	@Override
	public void hideSoftInput(EditText edtText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
	}

	@Override
	public void showSoftInput(EditText edtText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void checkUpdate() {
		new UpdataManager(this, true).checkUpdate();
	}

	@Override
	public void showProgressDialog(final NetInterface netIf, String title, String content) {
		// Meant for the UI thread, where hideProgressDialog's runnable runs at once, so the old
		// dialog is dismissed before the field is overwritten. Cancelling the dialog also cancels
		// the network call passed in.
		hideProgressDialog();
		mProgressDialog = ProgressDialog.show(this, title, content, true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (netIf != null) {
							netIf.cancel();
						}
					}
				});
	}

	/** Pages call this from their network threads too: it runs on the UI thread, after a show under way. */
	@Override
	public void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PageObject po = getCurrentPageObj();
		// Only the back key is offered to the current page; if the page returns false, the
		// activity's default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && po != null && po.getPage().onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PageObject po = getCurrentPageObj();
		if (po != null) {
			po.getPage().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageObject po = getCurrentPageObj();
		if (po != null) {
			po.getPage().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageObject po = getCurrentPageObj();
		if (po != null) {
			// The page is paused with its own id, unlike openPage, which passes the id of the page
			// replacing it.
			po.getPage().onPause(po.getId());
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		// Destroys pages from the top down, then empties the stack.
		for (int i = mPageHistorys.size() - 1; i >= 0; i--) {
			mPageHistorys.get(i).getPage().onDestroy();
		}
		mPageHistorys.clear();
		super.onDestroy();
	}
}
