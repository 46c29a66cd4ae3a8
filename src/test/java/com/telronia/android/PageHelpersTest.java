package com.telronia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telronia.android.scoller.MyHScrollView;
import com.telronia.android.tools.DateTimePickDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Small helpers of the pages: ECG texts, the birth-date picker, the history header scroll. */
@RunWith(RobolectricTestRunner.class)
public class PageHelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void ecgCodesGiveTheirTexts() {
		assertEquals(context.getString(R.string.ecg_analise11), Configs.formatEcgAnalysis(11, context));
		assertEquals(context.getString(R.string.ecg_analise10000), Configs.formatEcgAnalysis(10000, context));
		assertEquals("", Configs.formatEcgAnalysis(17, context));
		// rate in bits 0-1, rhythm in bits 2-3
		assertEquals(context.getString(R.string.rate_no), Configs.formatEcgState(1 << 2, context));
		assertEquals(context.getString(R.string.rate_fast_diffrence), Configs.formatEcgState(1 | 2 << 2, context));
		assertEquals(context.getString(R.string.rate_slow), Configs.formatEcgState(2, context));
		assertEquals("", Configs.formatEcgState(3, context));
	}

	@Test
	public void pickedBirthDateIsWrittenIntoTheField() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText age = new EditText(activity);
		AlertDialog dialog = new DateTimePickDialogUtil(activity, "2014\u5e748\u670823\u65e5").dateTimePicKDialog(age);
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datepicker);
		assertEquals(2014, picker.getYear());
		assertEquals(7, picker.getMonth());
		picker.updateDate(1980, 4, 7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1980\u5e745\u67087\u65e5", age.getText().toString());
	}

	@Test
	public void rowsFollowTheHeaderWhenItScrolls() {
		MyHScrollView header = scroller();
		final MyHScrollView row = scroller();
		header.AddOnScrollChangedListener(new MyHScrollView.OnScrollChangedListener() {
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				row.scrollTo(l, t);
			}
		});
		header.scrollTo(120, 0);
		assertEquals(120, row.getScrollX());
	}

	private MyHScrollView scroller() {
		MyHScrollView v = new MyHScrollView(context);
		LinearLayout wide = new LinearLayout(context);
		wide.addView(new View(context), new LinearLayout.LayoutParams(1000, 50));
		v.addView(wide);
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 50);
		return v;
	}
}
