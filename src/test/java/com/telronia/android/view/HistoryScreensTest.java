/*
 * Robolectric tests cover the history page's eight tabs: switching by button and by swipe,
 * per-card lists newest first, charts that follow the list's first visible row, long-press delete,
 * and upload to AppHost's test server. Readings are stored through the app's EcgController save
 * methods (measure) and HistoryRecords.saveEcg. Results are read back from screen text, from chart
 * pixels through chartValues, and from database rows through AppHost.rows. Helpers feed the views
 * synthetic touches (swipe, longPress), then let the main looper run through frames or
 * AppHost.idle before anything is asserted. The login set by AppHost.logIn decides which card new
 * records go to and which card's rows the lists show.
 */
package com.telronia.android.view;

import static com.telronia.android.AppHost.runUntil;
import static com.telronia.android.AppHost.rows;
import static com.telronia.android.AppHost.logIn;
import static com.telronia.android.view.HistoryRecords.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.telronia.android.AppHost;
import com.telronia.android.R;
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.device.EcgController;


/** The history page (4, from home): its eight tabs, their lists and charts, delete and upload. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

	@Before
	public void start() throws Exception {
		// Runs before each test so that the host is ready before any reading is saved.
		AppHost.prepare();
	}

	@After
	public void end() {
		// Runs after every test, failed ones included.
		AppHost.shutdown();
	}

	/** One measurement of each kind at hour i, saved the way the device controller saves them. */
	private static void measureEverything(int i) {
		// For i = 1: glucose 57 shown as 5.7, systolic 121, SpO2 98, pH 6.5, cholesterol 453 shown
		// as 4.53, weight 71.0, temperature 37.8, and an ECG with hr 80.
		measure(T0 + i * HOUR, 56 + i, 120 + i, 97 + i, 5.5 + i, 452 + i, 70 + i, 36.8f + i);
		saveEcg(T0 + i * HOUR, 70 + 10 * i);
	}

	/**
	 * One reading of each kind but the ECG at hour i, as the device controller saves them, each on
	 * its chart's scale: glucose 5 + i mmol/L, systolic 100 + 5i, SpO2 80 + 2i, urine pH 2 + i/2,
	 * cholesterol 1 + i/2 mmol/L, weight 50 + 2i kg, temperature 36 + i/2.
	 */
	private static void measureOnTheChartsScales(int i) {
		// For i = 2: glucose 70 (7 on the chart), systolic 110, SpO2 84, pH 3.0 (30 on the pH x 10
		// chart), cholesterol 200 (20 on its x 10 chart), weight 54, temperature 37.
		measure(T0 + i * HOUR, 50 + 10 * i, 100 + 5 * i, 80 + 2 * i, 2 + i / 2.0, 100 + 50 * i, 50 + 2 * i, 36 + i / 2f);
	}

	/** One reading of each kind but the ECG at time t, saved as the device controller saves them. */
	private static void measure(long t, int gluValue, int sbp, int vspo2, double ph, int chol, double weight,
			float tempValue) {
		// A single controller stores all seven kinds for this hour.
		EcgController c = controller();
		GluData glu = new GluData();
		glu.setSystemTime(t);
		glu.setGlu(gluValue);
		c.saveGluData(glu);
		NibpData nibp = new NibpData();
		nibp.setSystemTime(t);
		nibp.setSbp(sbp);
		c.saveNibpData(nibp);
		Spo2Data spo2 = new Spo2Data();
		spo2.setSystemTime(t);
		spo2.setVspo2(vspo2);
		c.saveSpo2Data(spo2);
		UrineData urine = new UrineData();
		urine.setSystemTime(t);
		urine.setPh(ph);
		c.saveUrineData(urine);
		BloodfatData bfd = new BloodfatData();
		bfd.setSystemTime(t);
		bfd.setChol(chol);
		bfd.setCholSign(61);
		c.saveBDFData(bfd);
		BodyData body = new BodyData();
		body.setSystemTime(t);
		body.setHeight(170);
		body.setWeight(weight);
		c.saveBodyData(body);
		TempData temp = new TempData();
		temp.setTime(t);
		temp.setTemp(tempValue);
		c.saveTempData(temp);
	}

	private static String time(int i) {
		// Same pattern as the lists' time column.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(T0 + i * HOUR));
	}

	private static void swipe(View pager, float fromX, float toX) {
		// One down event, ten moves 10 ms apart, and an up event at 110 ms; for example, 280 to 40
		// moves 24 px per step.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		// Draws frames so the pager's settle animation can finish before its page is read.
		frames((Activity) pager.getContext());
	}

	@Test
	public void tabsSwitchByButtonAndSwipeAndListTheCardsRecordsNewestFirst() throws Exception {
		// Stored at hour 5 with glucose 99, it would head the list if shown; the two-row glucose
		// list below proves the other card's rows stay out.
		GluData other = new GluData(); // measured before logging in: the default card's
		other.setSystemTime(T0 + 5 * HOUR);
		other.setGlu(99);
		controller().saveGluData(other);
		logIn("130100", "123456");
		measureEverything(0);
		measureEverything(1);
		Activity activity = history();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vHistoryPager);
		// The pager opens on the ECG tab.
		assertEquals(0, pager.getCurrentItem());

		int[] buttons = { R.id.tab_btn_ecg_click, R.id.tab_btn_glu_click, R.id.tab_btn_nibp_click,
				R.id.tab_btn_spo2_click, R.id.tab_btn_urine_click, R.id.tab_btn_bloodfat_click,
				R.id.tab_btn_body_click, R.id.tab_btn_temp_click };
		int[][] lists = { { R.id.ecg_item_listview, R.id.ecg_item_ecg }, { R.id.item_listview, R.id.glu_item_glu },
				{ R.id.nibp_item_listview, R.id.nibp_item_gy }, { R.id.spo2_item_listview, R.id.spo2_item_vspo2 },
				{ R.id.urine_item_listview, R.id.urine_item_ph }, { R.id.bfd_item_listview, R.id.bfd_item_tc },
				{ R.id.body_item_listview, R.id.body_item_weight }, { R.id.item_listview_temp, R.id.temp_item_temp } };
		int[] times = { R.id.ecg_item_time, R.id.glu_item_time, R.id.nibp_item_time, R.id.spo2_item_time,
				R.id.urine_item_time, R.id.bfd_item_time, R.id.body_item_time, R.id.temp_item_time };
		// Top and second row per tab, the hour 1 and hour 0 readings of measureEverything, as the
		// lists format them.
		String[][] values = { { "80", "70" }, { "5.7", "5.6" }, { "121", "120" }, { "98", "97" },
				{ "6.5", "5.5" }, { "4.53", "4.52" }, { "71.0", "70.0" }, { "37.8", "36.8" } };
		// Going from 7 down to 0 makes every click a real change, starting with the jump from tab
		// 0 to the last.
		for (int tab = 7; tab >= 0; tab--) {
			activity.findViewById(buttons[tab]).performClick();
			frames(activity);
			assertEquals(tab, pager.getCurrentItem());
			for (int i = 0; i < 8; i++) {
				// Exactly the clicked tab's button is selected.
				assertEquals("tab " + i, i == tab, activity.findViewById(buttons[i]).isSelected());
			}
			ListView list = (ListView) activity.findViewById(lists[tab][0]);
			assertEquals("tab " + tab, Arrays.asList(Arrays.asList(time(1), values[tab][0]),
					Arrays.asList(time(0), values[tab][1])), shownRows(list, times[tab], lists[tab][1]));
		}
		// A 240 px drag to the left moves one page forward; the reverse drag below returns to the
		// first page.
		swipe(pager, 280, 40);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.tab_btn_glu_click).isSelected());
		assertFalse(activity.findViewById(R.id.tab_btn_ecg_click).isSelected());
		swipe(pager, 40, 280);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.tab_btn_ecg_click).isSelected());

		// the body tab's columns are wider than the screen: its rows scroll sideways with the header
		activity.findViewById(R.id.tab_btn_body_click).performClick();
		frames(activity);
		HorizontalScrollView header = (HorizontalScrollView) activity.findViewById(R.id.body_item_head)
				.findViewById(R.id.horizontalScrollViewbody);
		// Scrolling the header 120 px must move every shown row's scroll view by the same amount.
		header.scrollTo(120, 0);
		frames(activity);
		ListView body = (ListView) activity.findViewById(R.id.body_item_listview);
		for (int i = 0; i < body.getChildCount(); i++) {
			assertEquals(120, body.getChildAt(i).findViewById(R.id.horizontalScrollViewbody).getScrollX());
		}
	}

	@Test
	public void chartWindowFollowsTheFirstShownRow() throws Exception {
		// Ten ECG recordings at hours 0 to 9, together with ten readings of each other kind.
		int[] hr = { 40, 55, 70, 80, 95, 105, 120, 135, 150, 165 };
		for (int i = 0; i < hr.length; i++) {
			saveEcg(T0 + i * HOUR, hr[i]);
			measureOnTheChartsScales(i);
		}
		Activity activity = history();
		ListView list = (ListView) activity.findViewById(R.id.ecg_item_listview);
		View chart = activity.findViewById(R.id.chart_ecg);
		// newest first in the list; the chart draws the six from the first shown row on, oldest first
		assertEquals(Arrays.asList(95L, 105L, 120L, 135L, 150L, 165L), chartValues(chart, 30, 180, 5));
		// The list moves one row at a time. At first row 3 the shown rows are hours 6 down to 1,
		// so the chart plots hours 1 to 6: 55 to 120.
		for (int first = 1; first <= 3; first++) {
			list.setSelection(first);
			AppHost.idle();
			assertEquals(first, list.getFirstVisiblePosition());
		}
		assertEquals(Arrays.asList(55L, 70L, 80L, 95L, 105L, 120L), chartValues(chart, 30, 180, 5));
		// Moving back to row 2 shifts the window to hours 2 to 7.
		list.setSelection(2);
		AppHost.idle();
		assertEquals(Arrays.asList(70L, 80L, 95L, 105L, 120L, 135L), chartValues(chart, 30, 180, 5));

		// every tab: row by row to the end of the list (7 of 10 rows shown), a fling back to the
		// top, and row by row to the end again. Each row: button, list, chart, the chart's scale as
		// read (min, max, step) and, but for the ECG's, the value read at hour 0 and its rise an hour.
		int[][] tabs = { { R.id.tab_btn_ecg_click, R.id.ecg_item_listview, R.id.chart_ecg, 30, 180, 5 },
				{ R.id.tab_btn_glu_click, R.id.item_listview, R.id.chart_glu, 1, 30, 1, 5, 1 },
				{ R.id.tab_btn_nibp_click, R.id.nibp_item_listview, R.id.chart_nibp, 30, 180, 5, 100, 5 },
				{ R.id.tab_btn_spo2_click, R.id.spo2_item_listview, R.id.chart_spo2, 50, 100, 2, 80, 2 },
				{ R.id.tab_btn_urine_click, R.id.urine_item_listview, R.id.chart_urine, 10, 100, 5, 20, 5 }, // pH x 10
				{ R.id.tab_btn_bloodfat_click, R.id.bfd_item_listview, R.id.chart_bfd, 0, 70, 5, 10, 5 }, // x 10
				{ R.id.tab_btn_body_click, R.id.body_item_listview, R.id.chart_body, 35, 75, 2, 50, 2 },
				{ R.id.tab_btn_temp_click, R.id.item_listview_temp, R.id.chart_temp, 350, 420, 5, 360, 5 } }; // x 10
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			frames(activity);
			list = (ListView) activity.findViewById(tab[1]);
			chart = activity.findViewById(tab[2]);
			String name = activity.getResources().getResourceEntryName(tab[2]);
			// readings(v0, dv, 1) covers hours 1 to 6; for glucose, 5 + i gives 6 to 11. The top
			// window starts at hour 4, for 9 to 14.
			List<Long> end = tab.length > 6 ? readings(tab[6], tab[7], 1) : Arrays.asList(55L, 70L, 80L, 95L, 105L, 120L);
			List<Long> top = tab.length > 6 ? readings(tab[6], tab[7], 4) : Arrays.asList(95L, 105L, 120L, 135L, 150L, 165L);
			for (int pass = 0; pass < 2; pass++) {
				// Steps from the row after the current first one up to 3, so the second pass after
				// setSelection(0) goes row by row again.
				for (int first = list.getFirstVisiblePosition() + 1; first <= 3; first++) {
					list.setSelection(first);
					AppHost.idle();
				}
				// With 7 of 10 rows shown, 3 is the last possible first row.
				assertEquals(3, list.getFirstVisiblePosition());
				assertEquals(name + " at the end", end, chartValues(chart, tab[3], tab[4], tab[5]));
				list.setSelection(0);
				AppHost.idle();
				assertEquals(name + " at the top", top, chartValues(chart, tab[3], tab[4], tab[5]));
			}
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h1067dp-xxhdpi") // 1440 x 3200 px, density 3
	public void historyOpensOnAScreenWiderThan1200AndTallerThan3000() throws Exception {
		Activity activity = history();
		// isShown requires the pager and all its parents to be visible.
		assertTrue(activity.findViewById(R.id.vHistoryPager).isShown());
	}

	@Test
	public void glucoseAndTemperatureChartsDrawAndFollowTheListUnderACommaDecimalLocale() throws Exception {
		for (int i = 0; i < 9; i++) { // 3.0 to 11.0 mmol/L, 34.0 to 42.0 °C
			GluData glu = new GluData();
			glu.setSystemTime(T0 + i * HOUR);
			glu.setGlu(30 + 10 * i);
			controller().saveGluData(glu);
			TempData temp = new TempData();
			temp.setTime(T0 + i * HOUR);
			temp.setTemp(34 + i);
			controller().saveTempData(temp);
		}
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the finally block restores the default
		// so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity activity = history();
			activity.findViewById(R.id.tab_btn_glu_click).performClick();
			frames(activity);
			View chart = activity.findViewById(R.id.chart_glu);
			// Hours 0 to 8 with glucose 3 to 11; the first row is hour 8, so the chart plots hours
			// 3 to 8: 6 to 11. Selecting row 1 shifts it to 5 to 10.
			assertEquals(Arrays.asList(6L, 7L, 8L, 9L, 10L, 11L), chartValues(chart, 1, 30, 1));
			((ListView) activity.findViewById(R.id.item_listview)).setSelection(1);
			AppHost.idle();
			assertEquals(Arrays.asList(5L, 6L, 7L, 8L, 9L, 10L), chartValues(chart, 1, 30, 1));

			activity.findViewById(R.id.tab_btn_temp_click).performClick();
			frames(activity);
			chart = activity.findViewById(R.id.chart_temp);
			// Temperatures 34 + i: the top window shows 37 to 42, and one row down shows 36 to 41.
			assertEquals(Arrays.asList(37L, 38L, 39L, 40L, 41L, 42L), chartValues(chart, 35, 42, 1));
			((ListView) activity.findViewById(R.id.item_listview_temp)).setSelection(1);
			AppHost.idle();
			assertEquals(Arrays.asList(36L, 37L, 38L, 39L, 40L, 41L), chartValues(chart, 35, 42, 1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The six readings from hour from on, oldest first, whose values are v0 + dv * hour. */
	private static List<Long> readings(long v0, long dv, int from) {
		// For example, readings(100, 5, 1) gives 105, 110, ..., 130.
		List<Long> values = new ArrayList<Long>();
		for (int i = from; i < from + 6; i++) {
			values.add(v0 + dv * i);
		}
		return values;
	}

	/** A finger held on the row's number for a second, then lifted: the delete dialog. */
	private static AlertDialog longPress(ListView list, int position) {
		// Children hold only the rows on screen, so the adapter position is shifted by the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// Pressed 10 px in from the row's left edge, on its number.
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes, longer than the platform's long-press timeout, so the
		// long press fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void longPressAsksThenDeletesTheRecordAndRefreshesListAndChart() throws Exception {
		// Stored as 30 + 20i, shown as 3.0 to 19.0 in steps of 2.
		for (int i = 0; i < 9; i++) { // 3.0 to 19.0 mmol/L
			GluData glu = new GluData();
			glu.setSystemTime(T0 + i * HOUR);
			glu.setGlu(30 + 20 * i);
			controller().saveGluData(glu);
		}
		Activity activity = history();
		activity.findViewById(R.id.tab_btn_glu_click).performClick();
		frames(activity);
		ListView list = (ListView) activity.findViewById(R.id.item_listview);
		View chart = activity.findViewById(R.id.chart_glu);
		for (int first = 1; first <= 2; first++) {
			list.setSelection(first);
			AppHost.idle();
		}
		// First row 2 is hour 6, so the chart plots hours 1 to 6: 5 to 15.
		assertEquals(Arrays.asList(5L, 7L, 9L, 11L, 13L, 15L), chartValues(chart, 1, 30, 1));

		// Position 3 is hour 5, 13.0, stored as 130.
		AlertDialog dialog = longPress(list, 3); // 13.0
		assertTrue(AppHost.texts(activity).contains("确定要删除这条记录?"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		assertFalse(dialog.isShowing());
		// After the delete the list is back at its top.
		assertEquals(0, list.getFirstVisiblePosition());
		// Row numbers run 1 to 4 again, and 11.0 follows 15.0 because 13.0 is gone.
		assertEquals(Arrays.asList(Arrays.asList("1", "19.0"), Arrays.asList("2", "17.0"),
				Arrays.asList("3", "15.0"), Arrays.asList("4", "11.0")),
				shownRows(list, R.id.glu_item_id, R.id.glu_item_glu).subList(0, 4));
		assertEquals(8, list.getCount());
		// Hours 8, 7, 6, 4, 3 and 2 remain on top, so the chart plots 7, 9, 11, 15, 17, 19, oldest
		// first.
		assertEquals(Arrays.asList(7L, 9L, 11L, 15L, 17L, 19L), chartValues(chart, 1, 30, 1));
		list.setSelection(1);
		AppHost.idle();
		assertEquals(Arrays.asList(5L, 7L, 9L, 11L, 15L, 17L), chartValues(chart, 1, 30, 1));
		assertEquals(8, rows("select glu from gluW").size());
		// The deleted reading's stored value 130 is gone from the table.
		assertFalse(rows("select glu from gluW").contains(Arrays.asList("130")));
	}

	@Test
	public void deletingRemovesOnlyThePressedRowAndCancelNothing() throws Exception {
		measureEverything(1); // before logging in: the default card's, at the hour of the rows deleted below
		logIn("130100", "123456");
		// Under 130100: hour 1 gets every kind (temperature 37.8), and hours 0, 2 and 3 get
		// temperatures 36.5, 37.5 and 38.0. With the default card's row, that makes 5 temperature
		// rows in the table.
		for (int i = 0; i < 4; i++) {
			if (i == 1) {
				measureEverything(i); // every kind, temperature 37.8
				continue;
			}
			TempData temp = new TempData();
			temp.setTime(T0 + i * HOUR);
			temp.setTemp(36.5f + i / 2f);
			controller().saveTempData(temp);
		}
		Activity activity = history();
		// every other tab has one row of this card: deleted alone, and the list stays (an ECG row opens no report)
		int[][] tabs = { { R.id.tab_btn_ecg_click, R.id.ecg_item_listview }, { R.id.tab_btn_glu_click, R.id.item_listview },
				{ R.id.tab_btn_nibp_click, R.id.nibp_item_listview }, { R.id.tab_btn_spo2_click, R.id.spo2_item_listview },
				{ R.id.tab_btn_urine_click, R.id.urine_item_listview }, { R.id.tab_btn_bloodfat_click, R.id.bfd_item_listview },
				{ R.id.tab_btn_body_click, R.id.body_item_listview } };
		String[] tables = { "ecgW", "gluW", "nibpW", "spo2W", "urineW", "bdfW", "bodyW" };
		for (int k = 0; k < tabs.length; k++) {
			activity.findViewById(tabs[k][0]).performClick();
			frames(activity);
			ListView shown = (ListView) activity.findViewById(tabs[k][1]);
			// The pressed row is the card's only row on this tab.
			longPress(shown, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertTrue(tables[k], shown.isShown());
			assertEquals(tables[k], 0, shown.getCount());
			// Only the default card's row at the same hour is left, so the delete took the pressed
			// record alone.
			assertEquals(tables[k], Arrays.asList(Arrays.asList("130132")), rows("select card from " + tables[k]));
		}

		activity.findViewById(R.id.tab_btn_temp_click).performClick();
		frames(activity);
		ListView list = (ListView) activity.findViewById(R.id.item_listview_temp);

		// Cancel leaves 4 rows shown and 5 in the table.
		longPress(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(4, list.getCount());
		assertEquals(5, rows("select id from tempW").size());

		longPress(list, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 37.8 of 38.0 37.5 37.8 36.5
		AppHost.idle();
		assertEquals(Arrays.asList(Arrays.asList("38.0"), Arrays.asList("37.5"), Arrays.asList("36.5")),
				shownRows(list, R.id.temp_item_temp));
		// Ordered by time and scaled by 10: the default card's 378 survives while 130100's 378 at
		// the same hour is gone.
		assertEquals(Arrays.asList(Arrays.asList("365", "130100"), Arrays.asList("378", "130132"),
				Arrays.asList("375", "130100"), Arrays.asList("380", "130100")),
				rows("select cast(round(temp * 10) as integer), card from tempW order by time"));
	}

	@Test
	public void uploadSendsThePendingRecordsSaysFailedOrDoneAndMarksThemUploaded() throws Exception {
		measureEverything(0); // not logged in: on the default card, not uploaded
		logIn("130132", "000000");
		final Activity activity = history();
		View upload = activity.findViewById(R.id.titlebar_history_btn_test);
		String[] tables = { "ecgW", "gluW", "nibpW", "spo2W", "urineW", "bdfW", "bodyW", "tempW" };

		upload.performClick(); // the server knows no such card
		// The first upload ends with eight error toasts, one per kind.
		toasts(8); // one for each kind
		assertEquals(activity.getString(R.string.toast_upload_err), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.toast_upload)));
		// The server stored nothing from the refused upload.
		assertEquals(0, AppHost.server.records().size());

		AppHost.server.addAccount("130132", "000000", true);
		upload.performClick();
		// The toast count is cumulative, so the second upload is awaited at 16.
		toasts(16);
		assertEquals(activity.getString(R.string.toast_upload), ShadowToast.getTextOfLatestToast());
		assertEquals(8, AppHost.server.records().size());
		assertEquals("56", AppHost.server.records("glu").get(0).fields.get("glu"));
		assertEquals("5.5", AppHost.server.records("urine").get(0).fields.get("ph"));
		assertEquals("70", AppHost.server.records("ecg").get(0).fields.get("heartrate"));
		assertEquals("70.0", AppHost.server.records("body").get(0).fields.get("weight")); // kg, stored in hundredths
		for (String table : tables) {
			// Each table's single record is marked uploaded after success.
			assertEquals(table, Arrays.asList(Arrays.asList("1")), rows("select isup from " + table));
		}
	}

	private static void toasts(final int count) throws Exception {
		// Runs the app through AppHost.runUntil until the total number of toasts shown equals
		// count.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == count;
			}
		});
	}
}
