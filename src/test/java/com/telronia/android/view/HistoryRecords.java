package com.telronia.android.view;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telronia.android.AppHost;
import com.telronia.android.R;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.device.EcgController;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.FileTool;

/** Shared by the history and ECG screen tests: records saved by the app's code, screens read back. */
final class HistoryRecords {
	/** 2023-11-14 22:13:20 UTC; records are an hour apart. */
	static final long T0 = 1700000000000L, HOUR = 3600000L;

	private HistoryRecords() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device controller whose save methods store every measurement but the ECG. */
	static EcgController controller() {
		return new EcgController(app(), null, null, 4097);
	}

	/**
	 * An ECG recording stored as EcgController.saveEcgData stores one in single-measurement mode:
	 * the ecgW row (card of the login, or the default card) and the samples file written by
	 * FileTool. 10 s at 100 Hz, a beat (100, 40, -20) every 6000/hr samples.
	 */
	static EcgData saveEcg(long time, int hr) {
		// The path is built from the time alone, so two recordings with the same time share one
		// samples file.
		EcgData ecg = new EcgData(time, "history/e/" + time + ".avg", hr, 0x12565678, -1);
		ArrayList<Integer> samples = new ArrayList<Integer>();
		for (int i = 0; i < 1000; i++) {
			// Integer division: hr 72 gives a beat every 83 samples, 13 in 1000. hr must be 1 to
			// 6000, or the period is zero and % throws.
			int k = i % (6000 / hr);
			// Sample 0 is always a beat, so every recording opens with a spike.
			samples.add(k == 0 ? 100 : k == 1 ? 40 : k == 2 ? -20 : 0);
		}
		ecg.setEcgList(samples);
		SharedPreferences login = app().getSharedPreferences("isLogin", 0);
		String card = login.getString("icCard", null), pwd = login.getString("pwd", null);
		// Not logged in means the default card, the same card and password the tests log in with.
		if (card == null) {
			card = "130132";
			pwd = "000000";
		}
		ContentValues values = new ContentValues();
		values.put("time", ecg.getSystemTime());
		values.put("path", ecg.getPath());
		values.put("hr", ecg.getHr());
		values.put("deviceid", ecg.getDeviceId());
		values.put("isup", ecg.getIsup());
		values.put("card", card);
		values.put("pswd", pwd);
		DatabaseHelper helper = new DatabaseHelper(app(), "telroniaW", DatabaseHelper.VERSION);
		helper.getWritableDatabase().insert("ecgW", null, values);
		helper.close();
		// The row is inserted first and the samples file written after; both use ecg.getPath().
		new FileTool().createEcgDatas(app(), ecg, ecg.getPath());
		return ecg;
	}

	/** The app as a returning user starts it (guide read, terms agreed), then home's history button. */
	static Activity history() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isKnow", true)
				.putBoolean("statement", true).commit();
		Activity activity = AppHost.launch();
		activity.findViewById(R.id.layout_main_history).performClick();
		AppHost.idle();
		return activity;
	}

	/** Shows frames for a while as a screen does, drawing the window every 16 ms: scrolls and flings run. */
	static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 frames of 16 ms advance the main looper's clock by 640 ms in all.
		for (int i = 0; i < 40; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The shown rows of a list, each as the texts of the given views. */
	static List<List<String>> shownRows(ListView list, int... ids) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> row = new ArrayList<String>();
			for (int id : ids) {
				// Every shown child must hold all the ids. A child without one, such as a header,
				// throws a NullPointerException here.
				row.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The values a history chart shows, left to right, read off its picture. The plot runs from the
	 * value axis (where the red and green reference lines start) to the view's right edge, and from
	 * 25 px down to 30 dp above the bottom, with six category slots; a value is the green dot (12 px
	 * high) at its slot, mapped onto the axis from min to max, to the nearest step.
	 */
	static List<Long> chartValues(View chart, double min, double max, int step) {
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		// top is fixed in pixels and bottom scales with density. For example, a 400 px chart at
		// density 2 plots down to y 340.
		float top = 25, bottom = chart.getHeight() - 30 * chart.getResources().getDisplayMetrics().density;
		int left = b.getWidth();
		for (int y = 0; y < b.getHeight(); y++) {
			int run = 0;
			// Scanned right to left, with the run restarting on any other colour. left ends at the
			// first column of a red or green line wider than half the picture, which the 12 px
			// dots never are.
			for (int x = b.getWidth() - 1; x >= 0; x--) {
				int p = b.getPixel(x, y);
				run = p == Color.RED || p == Color.GREEN ? run + 1 : 0;
				if (run > b.getWidth() / 2) {
					left = Math.min(left, x);
				}
			}
		}
		List<Long> values = new ArrayList<Long>();
		for (int slot = 0; slot < 6; slot++) {
			// Six slots span five gaps. Slot 5 falls on the right edge and is clamped to the last
			// column below.
			int at = left + slot * (b.getWidth() - left) / 5;
			int[] dot = { 0, 0 };
			for (int x = Math.max(0, at - 3); x <= Math.min(b.getWidth() - 1, at + 3); x++) {
				int[] run = longestRun(b, x, Color.GREEN);
				if (run[0] > dot[0]) {
					dot = run;
				}
			}
			// A column needs at least 5 green pixels to count as a dot. A slot without one is
			// skipped, so the list can hold fewer than six values.
			if (dot[0] >= 5) {
				// Example: min 30, max 180, top 25, bottom 340 and a dot centred at 182.5 read 30
				// + 0.5 * 150 = 105, already a multiple of step 5.
				values.add(step * Math.round((min + (bottom - dot[1]) / (bottom - top) * (max - min)) / step));
			}
		}
		return values;
	}

	/** The longest run of the colour down column x: its length and centre. */
	private static int[] longestRun(Bitmap b, int x, int colour) {
		int run = 0;
		int[] longest = { 0, 0 };
		for (int y = 0; y < b.getHeight(); y++) {
			run = b.getPixel(x, y) == colour ? run + 1 : 0;
			// Strictly longer, so among equal runs the topmost wins. y - run / 2 is that run's
			// middle.
			if (run > longest[0]) {
				longest[0] = run;
				longest[1] = y - run / 2;
			}
		}
		return longest;
	}
}
