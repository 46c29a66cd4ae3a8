/*
 * Holds four animations shared by every caller. The fields stay null until init runs, which
 * MainActivity does in onCreate, and each later init replaces all four objects.
 */
package com.telronia.android.control;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telronia.android.R;

/**
 * The four page animations, loaded once from the push_* anims.
 */
public class MAnimation {
	public static Animation push_left_in;
	public static Animation push_left_out;
	public static Animation push_right_in;
	public static Animation push_right_out;

	public static void init(Context context) {
		push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		push_left_out = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		push_right_out = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
	}
}
