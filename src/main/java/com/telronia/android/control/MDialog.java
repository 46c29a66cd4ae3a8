/*
 * Controls a dialog built into a layout, the layout_dialog view inside the given parent: it shows
 * or hides that view and fills its title, content and two buttons. Each setter returns this for
 * chaining. The view setters do nothing when the parent lacks the dialog view. Clicks on either
 * button go to the listener set with setOnClickListener, or close the dialog when no listener is
 * set.
 */
package com.telronia.android.control;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telronia.android.R;

public class MDialog implements OnClickListener {
	private TextView mTitleView;
	private TextView mContentView;
	private Button mBtnOk;
	private Button mBtnCancel;

	private OnClickListener mListener;

	private View mDialogView; 

	public MDialog(Context c, View parent) {
		mDialogView = parent.findViewById(R.id.layout_dialog);
		
		System.out.println("[MDialog]mDialogView="+mDialogView);

		if (mDialogView != null) {
			mTitleView = (TextView)mDialogView.findViewById(R.id.tv_title);
			mContentView = (TextView) mDialogView.findViewById(R.id.tv_content);
			// Lets text longer than the view scroll inside it.
			mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());

			mBtnOk = (Button) mDialogView.findViewById(R.id.btn_ok);
			mBtnCancel = (Button) mDialogView.findViewById(R.id.btn_cancel);

			mBtnOk.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
		}
	}

	public MDialog setTitle(int titleId) {
		// -1 means no resource here and leaves the title unchanged.
		if (titleId != -1 && mTitleView != null) {
			mTitleView.setText(titleId);
		}
		return this;
	}
	public MDialog setTitle(String title) {
		if (title != null && mTitleView != null) {
			mTitleView.setText(title);
		}
		return this;
	}
	public MDialog setMessage(int resId) {
		if (resId != -1 && mContentView != null) {
			mContentView.setText(resId);
		}
		return this;
	}
	public MDialog setMessage(String msg) {
		if (msg != null && mContentView != null) {
			// String messages are left-aligned. dismiss restores centre gravity, so a later
			// resource message is centred unless setMsgGravity changes it.
			mContentView.setGravity(Gravity.LEFT);
			mContentView.setText(msg);
		}
		return this;
	}
	public MDialog setMsgGravity(int gravity) {
		if (mContentView != null) {
			mContentView.setGravity(gravity);
		}
		return this;
	}
	public MDialog setPositiveButton(int id) {
		if (mBtnOk != null) {
			// -1 hides the button, and any other id shows it with that text; dismiss hides both
			// buttons, so they must be set again before each show.
			if (id == -1) {
				mBtnOk.setVisibility(View.GONE);
			} else {
				mBtnOk.setVisibility(View.VISIBLE);
				mBtnOk.setText(id);
			}
		}
		return this;
	}
	public MDialog setNegativeButton(int id) {
		if (mBtnCancel != null) {
			if (id == -1) {
				mBtnCancel.setVisibility(View.GONE);
			} else {
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnCancel.setText(id);
			}
		}
		return this;
	}
	public MDialog setOnClickListener(OnClickListener listener) {
		mListener = listener;
		return this;
	}

	public void show() {
		if (mDialogView != null) {
			mDialogView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isShow() {
		// False when the layout has no dialog view.
		return mDialogView != null && mDialogView.getVisibility() == View.VISIBLE;
	}

	public void dismiss() {
		if (mContentView != null) {
			mContentView.setGravity(Gravity.CENTER);
		}
		if (mDialogView != null) {
			mDialogView.setVisibility(View.GONE);
		}
		if (mBtnOk != null) {
			mBtnOk.setVisibility(View.GONE);
		}
		if (mBtnCancel != null) {
			mBtnCancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A listener replaces the default close, so the dialog stays visible unless the listener
		// calls dismiss.
		if (mListener != null) {
			mListener.onClick(v);
		} else {
			dismiss();
		}
	}
}
