package com.telronia.android.pic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telronia.android.R;

/**
 * The avatar menu at the bottom of the screen: take a photo, pick one from the gallery, or cancel.
 * The first two go to the caller's listener; cancel and a touch above the menu close it. It holds
 * its PopupWindow rather than being one, so that showAtLocation(findViewById(..), ..) has a single
 * match.
 */
public class SelectPicPopupWindow {
	private final PopupWindow mPopup;
	private final View mMenuView;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pic, null);
		// These two go to the caller's listener; the popup stays open unless the caller dismisses
		// it.
		mMenuView.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A full-screen, focusable popup. The dimmed area above the menu belongs to mMenuView,
		// which is why the touch check below can see taps there.
		mPopup = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		// The partly transparent black dims the screen behind the menu.
		mPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read at touch time, because the menu's top is only known after layout.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Returning true consumes every touch that reaches the root, including touches on
				// the menu outside its buttons.
				return true;
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopup.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
