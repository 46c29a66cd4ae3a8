/*
 * Hosts three child pages (read, select, contrast) in an MViewAnimator and forwards lifecycle,
 * key, activity-result and dialog calls to whichever child is current. The children are built only
 * when the container is attached with whichAnimation 7. Navigation works by view position:
 * showPage and showPrevious search mPages for the child whose getMyViewPosition matches, and
 * setCurrentPage slides that child in. The slide direction comes from index order. A backward move
 * records the page being left in mPreviousIndex. When the animation ends with flag -1, the
 * listener destroys that page. mDataType and mFilter are handed to a child before it is shown.
 */
package com.telronia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.telronia.android.GlobalVariables;
import com.telronia.android.R;
import com.telronia.android.bluetooth.BtEventHandler;
import com.telronia.android.control.ContainerTitleBar;
import com.telronia.android.control.MAnimation;
import com.telronia.android.control.MDialog;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.FilterObj;
import com.telronia.android.model.PageObject;
import com.telronia.android.widget.MViewAnimator;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import java.util.ArrayList;

/** 容器页 */
public class ContainerPage extends BasePage implements View.OnClickListener {
	/**
	 * List order matters: index 0 is the read page shown first, and setCurrentPage compares
	 * indexes to choose the slide direction.
	 */
	private ArrayList<PageObject> mPages = new ArrayList<PageObject>();
	private FilterObj mFilter;

	public Context mContext;

	private ActivityInterface mAif;

	private MDialog mDialog;
	private ContainerTitleBar mContainerTitleBar;

	private MViewAnimator container_animator;

	/**
	 * Index into mPages of the displayed child. The forwarding methods index mPages with it, so
	 * they need the children to exist first.
	 */
	private int mCurrentPageIndex = 0;

	/**
	 * Runs after every animator transition. It first tells the current child its animation ended,
	 * then destroys the page left by showPrevious when the flag is -1.
	 */
	private MViewAnimator.OnAnimatorHelperListener animationListener = new MViewAnimator.OnAnimatorHelperListener() {
		@Override
		public void onAnimationEnd(Animation animation, int animationFlag,
				int fromViewFlag) {
			onAttachFinished(animation, fromViewFlag);

			if (animationFlag == -1) {
				destroyItemPage();
			}
		}
	};

	/**
	 * -1 means no page is waiting to be destroyed.
	 */
	private int mPreviousIndex = -1;

	private void onAttachFinished(Animation animation, int fromViewFlag) {
		int size = mPages.size();
		// The guard covers animations that end before onAttachedToWindow has built any children.
		if (mCurrentPageIndex < size) {
			PageObject thePage = mPages.get(mCurrentPageIndex);

			thePage.getPage().onAnimationEnd(animation, fromViewFlag);
		}
	}

	private void destroyItemPage() {
		if (mPreviousIndex != -1) {
			PageObject prePo = mPages.get(mPreviousIndex);
			// The index is cleared before onDestroy, so a second call does nothing even if the
			// page's onDestroy calls back.
			mPreviousIndex = -1;
			prePo.getPage().onDestroy();
		}
	}

	public ContainerPage(Context context, View view,
			final ActivityInterface activityInterface, BluetoothIBridgeAdapter ibridgeAdapter,
			BtEventHandler btEventHandler) {
		super(context, view, activityInterface);

		mContext = context;
		mAif = activityInterface;
		mDialog = new MDialog(context, view);

		mContainerTitleBar = new ContainerTitleBar(context, view, this,
				activityInterface);

		container_animator = (MViewAnimator) view
				.findViewById(R.id.container_animator);

		container_animator.setDoMySelf(true);

		container_animator.setOnAnimatorHelperListener(animationListener);

	}

	@Override
	public void showDialog(int titleResId, int content, int positive,
			int negative, View.OnClickListener l) {
		mDialog.setTitle(titleResId).setMessage(content)
				.setPositiveButton(positive).setNegativeButton(negative)
				.setOnClickListener(l).show();
	}

	@Override
	public void showDialog(String title, String msg, int positive,
			int negative, View.OnClickListener l) {
		mDialog.setTitle(title).setMessage(msg).setPositiveButton(positive)
				.setNegativeButton(negative).setOnClickListener(l).show();
	}

	@Override
	public void hideDialog() {
		mDialog.dismiss();
	}

	@Override
	public boolean isDialogShow() {
		return mDialog.isShow();
	}

	@Override
	public View getTitleView(int viewPos) {
		return mContainerTitleBar.getTitleView(viewPos);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onAttachedToWindow(int fromViewFlag, int whichAnimation) {
		View defaultView = null;
		// Only 7 rebuilds the children. Any other value leaves mPages untouched, and because
		// defaultView stays null the whole attach block below is skipped.
		if (whichAnimation == 7) {
			// Clearing first keeps a repeated attach from adding a second set of pages.
			mPages.clear();
			mCurrentPageIndex = 0;
			View readView = LayoutInflater.from(mContext).inflate(R.layout.layout_read, null);
			EcgView ecgview = (EcgView) (readView.findViewById(R.id.read_ecg_view));
			mPages.add(new PageObject(0, readView,
					new ReadPage(mContext, readView, mAif, this, ecgview)));

			// The read page's EcgView is stored on the application object so code outside this
			// container can reach it.
			GlobalVariables globalVariables = (GlobalVariables) mContext.getApplicationContext();
			globalVariables.setView(ecgview);

			defaultView = readView;

			View selectView = LayoutInflater.from(mContext).inflate(R.layout.layout_select, null);
			mPages.add(new PageObject(1, selectView,
					new SelectPage(mContext, selectView, mAif, this)));

			View contrastView = LayoutInflater.from(mContext).inflate(R.layout.layout_contrast, null);
			mPages.add(new PageObject(2, contrastView,
					new ContrastPage(mContext, contrastView, mAif, this)));
			
		}

		if (defaultView != null) {

			// Both animations are cleared so the first child appears without a transition.
			container_animator.setInAnimation(null);
			container_animator.setOutAnimation(null);
			// Flag 0 here, so the end listener only notifies the child and destroys nothing.
			container_animator.setDisplayedChild(defaultView, false, 0, -1);

			mContainerTitleBar.setCurrentPos(whichAnimation);

			// The data type and filter are set before onAttachedToWindow so the child sees them
			// when it attaches.
			mPages.get(mCurrentPageIndex).getPage().setDataType(mDataType);
			mPages.get(mCurrentPageIndex).getPage()
					.setFilterObj(fromViewFlag, mFilter);
			mPages.get(mCurrentPageIndex).onAttachedToWindow(fromViewFlag,
					whichAnimation);
		}
	}

	@Override
	public void setFilterObj(int fromWhichPageFalg, FilterObj filterObj) {
		mFilter = filterObj;
	}

	@Override
	public void showPage(int whichAnim, FilterObj filterObj) {
		// Linear search; the first child with a matching position wins, and an unknown position
		// does nothing.
		int size = mPages.size();
		for (int i = 0; i < size; i++) {
			PageObject po = mPages.get(i);
			int mp = po.getPage().getMyViewPosition();
			if (whichAnim == mp) {
				// The current page is read before setCurrentPage changes the index. This gives the
				// target the origin's position as fromViewFlag, which ContrastPage keeps as its
				// back target.
				PageObject curPo = mPages.get(mCurrentPageIndex);
				po.getPage().setFilterObj(whichAnim, filterObj);
				po.getPage().onAttachedToWindow(
						curPo.getPage().getMyViewPosition(), -1);

				onTitleChanged(whichAnim, true);
				// Flag 0: a forward move does not destroy the page being left.
				setCurrentPage(i, 0);

				break;
			}
		}
	}

	@Override
	public void showPrevious(int whichView, FilterObj filterObj) {
		// Any page still pending from an earlier back move is destroyed before a new one is
		// recorded.
		destroyItemPage();

		mPreviousIndex = mCurrentPageIndex;

		int size = mPages.size();
		for (int i = 0; i < size; i++) {
			PageObject po = mPages.get(i);
			int viewPos = po.getPage().getMyViewPosition();
			if (whichView == viewPos) {
				onTitleChanged(whichView, false);
				// Flag -1 makes the end listener destroy the page recorded in mPreviousIndex.
				setCurrentPage(i, -1);
				break;
			}
		}
	}

	@Override
	public void onTitleChanged(int viewPos, boolean fromRightToLeft) {
		mContainerTitleBar.onChanged(viewPos, fromRightToLeft);
	}

	private void setCurrentPage(int position, int animationFlag) {
		// Switching to the index already shown does nothing: no animation and no data type update.
		if (mCurrentPageIndex != position) {
			Animation in = MAnimation.push_left_in;
			Animation out = MAnimation.push_left_out;
			// Moving to a lower index slides right. For example, going from index 2 to 0 uses
			// push_right_in/out, while 0 to 2 keeps the push_left pair.
			if (mCurrentPageIndex > position) {
				in = MAnimation.push_right_in;
				out = MAnimation.push_right_out;
			}
			// The index is updated before the animation starts, so onAttachFinished notifies the
			// incoming child.
			mCurrentPageIndex = position;

			container_animator.setInAnimation(in);
			container_animator.setOutAnimation(out);
			mPages.get(position).getPage().setDataType(mDataType);
			container_animator.setDisplayedChild(mPages.get(position).getView(), false, animationFlag, -1);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	private boolean isFinishedInit = false;
	/**
	 * -1 until setDataType is called.
	 */
	private int mDataType = -1;

	@Override
	public void setDataType(int dataType) {
		mDataType = dataType;
	}
    
	@Override
	public void onAnimationEnd(Animation animation, int attachedFlag) {
		mPages.get(mCurrentPageIndex).getPage()
				.onAnimationEnd(animation, attachedFlag);

		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void onDetachedFromWindow(int whichAnimation) {
		mPages.get(mCurrentPageIndex).getPage()
				.onDetachedFromWindow(whichAnimation);
	}

	@Override
	public int getMyViewPosition() {
		// Reports the current child's position, so callers see the container as that child.
		return mPages.get(mCurrentPageIndex).getPage().getMyViewPosition();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The child decides whether the key is consumed.
		return mPages.get(mCurrentPageIndex).getPage().onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		System.out.println("[ContainerPage]onDestroy");
		// Only the current child is destroyed here, then the shared filter.
		mPages.get(mCurrentPageIndex).getPage().onDestroy();
		if (mFilter != null) {
			mFilter.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("[ContainerPage]onActivityResult");
		mPages.get(mCurrentPageIndex).getPage()
				.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The id is read but no click is handled.
		v.getId();
	}
}
