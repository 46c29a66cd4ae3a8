/*
 * The single button moves to page 24 with the push-left animations, following the first guide
 * page's move to page 23.
 */
package com.telronia.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;

/*
 * 类描述:第二个引导页
 */
public class QuoteTwoPage extends BasePage implements View.OnClickListener {

	private ActivityInterface mAif;

	public QuoteTwoPage(Context c, View view, ActivityInterface aif) {
		super(c, view, aif);
		mAif = aif;

		Button btn_two = (Button) view.findViewById(R.id.btn_quote_two);
		btn_two.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_quote_two:
			// The first argument is -1 instead of a page position, and null is passed where
			// LoginPage passes a FilterObj.
			mAif.showPage(-1, 24, -1, null, -1,
					MAnimation.push_left_in, MAnimation.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {

	}

}
