/*
 * The button saves the boolean isKnow as true in the default shared preferences, then shows page 1
 * with the push-left animations. The earlier guide pages lead through pages 23, 24 and 25.
 */
package com.telronia.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.model.ActivityInterface;
import com.telronia.android.model.BasePage;
import com.telronia.android.model.PageObject;

import java.util.ArrayList;

/*
 * 类描述:第四个引导页
 */
public class QuoteFourPage extends BasePage implements View.OnClickListener {

	private Context mContext;
	private ActivityInterface mAif;

	public QuoteFourPage(Context c, View view, ActivityInterface aif) {
		super(c, view, aif);
		mContext = c;
		mAif = aif;

		Button btn_five = (Button) view.findViewById(R.id.btn_quote_five);
		btn_five.setOnClickListener(this);
	}

	/** 用于保存页面层次 */
	private ArrayList<PageObject> mPageHistorys = new ArrayList<PageObject>();

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_quote_five:
		    
		    // commit writes the flag synchronously before the page change, so the value is already
		    // saved when page 1 appears.
		    SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
		    SharedPreferences.Editor edit = share.edit();
                     edit.putBoolean("isKnow", true);
                     edit.commit();
                     
		    // As in the other guide pages, the first argument is -1 rather than a page position,
		    // and no filter object is passed.
		    mAif.showPage(-1,1, -1,null,-1,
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
