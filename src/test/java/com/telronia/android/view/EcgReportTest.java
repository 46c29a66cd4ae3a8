/*
 * Robolectric tests drive the ECG report opened from the history's ECG list, the full-screen
 * recording it opens, the compare screens and the share action, checking shown text, colours and
 * drawn pixels. Each test first stores recordings through HistoryRecords.saveEcg, which writes
 * both the database row and the samples file. It then walks the UI from the launched app: report()
 * clicks a history row, fullScreen() builds on it by clicking the report's ECG button and taking
 * the started activity from AppHost.next. AppHost.prepare and AppHost.shutdown bracket every test.
 */
package com.telronia.android.view;

import static com.telronia.android.AppHost.logIn;
import static com.telronia.android.view.HistoryRecords.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telronia.android.AppHost;
import com.telronia.android.Configs;
import com.telronia.android.HorizontalActivity;
import com.telronia.android.R;
import com.telronia.android.control.CaseManager;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.model.CaseInfo;

/**
 * The ECG report (page 20, from an ECG row of the history), the recording full screen
 * (HorizontalActivity's read page), its comparison (pages 9 and 10) and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgReportTest {

	/**
	 * Runs before each test, so the host is ready before any record is saved or any activity is
	 * launched.
	 */
	@Before
	public void start() throws Exception {
		AppHost.prepare();
	}

	/**
	 * JUnit runs this after every test, failed ones included.
	 */
	@After
	public void end() {
		AppHost.shutdown();
	}

	/**
	 * Fails with a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's shadow remembers which resource a drawable was created from, so the face is
	 * compared by R.drawable id rather than by pixels.
	 */
	private static int face(View report) {
		ImageView smile = (ImageView) report.findViewById(R.id.report_smile);
		return shadowOf(smile.getDrawable()).getCreatedFromResId();
	}

	/** Four recordings an hour apart, hr 60, 70, 80, 90. */
	private static void recordFour() {
		// For i = 0..3 this stores T0 with hr 60 up to T0 + 3 h with hr 90.
		for (int i = 0; i < 4; i++) {
			saveEcg(T0 + i * HOUR, 60 + 10 * i);
		}
	}

	/** The history's ECG rows (newest first): the report of the second, hr 80. */
	private static Activity report() throws Exception {
		Activity activity = history();
		ListView list = (ListView) activity.findViewById(R.id.ecg_item_listview);
		// Position 1 of the newest-first list is the recording at T0 + 2 h with hr 80, which
		// rowOpensTheReportOfItsAnalysedRecording checks.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Lets the posted switch to the report page run before its views are read.
		AppHost.idle();
		return activity;
	}

	/** The report's ECG button: HorizontalActivity, built as Android builds the started activity. */
	private static Activity fullScreen() throws Exception {
		Activity report = report();
		report.findViewById(R.id.btn_ecg).performClick();
		// AppHost.next returns whatever the click started; the instanceof check stops the test at
		// once if the button opened some other screen.
		Activity activity = AppHost.next(report);
		assertTrue(activity instanceof HorizontalActivity);
		return activity;
	}

	@Test
	public void rowOpensTheReportOfItsAnalysedRecording() throws Exception {
		recordFour();
		Activity activity = report();

		// The expected time uses the same pattern and the default time zone, so the check does not
		// depend on where the test runs.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(T0 + 2 * HOUR)),
				text(activity, R.id.report_time));
		assertEquals("本次心率 80 次/分", text(activity, R.id.report_hr));
		assertEquals("99", text(activity, R.id.report_goal));
		// saveEcg puts a spike every 6000 / 80 = 75 samples over 1000, which gives 14 spikes (0,
		// 75, ..., 975); accepting 12 to 14 lets the analysis drop a beat at either edge.
		String beats = text(activity, R.id.report_arr); // 10 s at 80 a minute
		assertTrue(beats, beats.matches("本次检测1[234]个有效心搏"));
		assertEquals("QT间期： ———ms\nQRS间期： ———ms", text(activity, R.id.report_qt)); // none measured
		// The expected text comes from the app's own formatter with the same argument, so the test
		// follows its wording.
		assertEquals(Configs.formatEcgAnalysis(10000, activity), text(activity, R.id.report_alarm));
		assertEquals(R.drawable.bg_report_normal, face(activity.getWindow().getDecorView()));
	}

	@Test
	public void scoreBandsFacesAndTheNoArrhythmiaText() throws Exception {
		// One readable, regular recording serves every band; only the hr stored in preferences
		// changes between rows, so score and face depend on hr alone.
		String path = saveEcg(T0, 72).getPath();
		// Rows sit at or just past band edges: hr 100 still scores 88 with the normal face, while
		// 101 drops to 59 with the low face; 55 and 40 get the high face, and 35 falls back to the
		// low one.
		int[][] bands = { // hr, score, face
				{ 60, 92, R.drawable.bg_report_normal }, { 75, 100, R.drawable.bg_report_normal },
				{ 90, 93, R.drawable.bg_report_normal }, { 100, 88, R.drawable.bg_report_normal },
				{ 101, 59, R.drawable.bg_report_low }, { 120, 40, R.drawable.bg_report_low },
				{ 150, 30, R.drawable.bg_report_low }, { 55, 79, R.drawable.bg_report_high },
				{ 40, 64, R.drawable.bg_report_high }, { 35, 39, R.drawable.bg_report_low } };
		for (int[] band : bands) {
			// reportFor rewrites the ecgHistory record and inflates a fresh page on each call, so
			// no view state carries from one band to the next.
			View view = reportFor(band[0], path);
			assertEquals("hr " + band[0], String.valueOf(band[1]),
					((TextView) view.findViewById(R.id.report_goal)).getText().toString());
			assertEquals("hr " + band[0], band[2], face(view));
			assertEquals(Configs.formatEcgAnalysis(10000, app()),
					((TextView) view.findViewById(R.id.report_alarm)).getText().toString());
		}
		// without a readable recording nothing is analysed, and no arrhythmia is not claimed
		View view = reportFor(72, "history/e/none.avg");
		// With an unreadable path the score shows "--" and the alarm stays empty.
		assertEquals("--", ((TextView) view.findViewById(R.id.report_goal)).getText().toString());
		assertEquals("", ((TextView) view.findViewById(R.id.report_alarm)).getText().toString());
	}

	@Test
	public void irregularRhythmIsToldInRedAndCostsPoints() throws Exception {
		// Kept as the reference: at the same hr 72 it scores 99, which the last assertion checks.
		String regular = saveEcg(T0, 72).getPath();
		// Only its samples file is written below, with no database row; reportFor passes the path
		// directly.
		EcgData ecg = new EcgData(T0 + HOUR, "history/e/irregular.avg", 72, 0x12565678, -1);
		// 1000 samples, the same length as saveEcg's 10 s at 100 Hz.
		ArrayList<Integer> samples = new ArrayList<Integer>(Collections.nCopies(1000, 0));
		// Spike gaps alternate short and long (70, 130, 50, 150, 80, 170, 60, 140 samples), unlike
		// saveEcg's even spacing.
		for (int beat : new int[] { 50, 120, 250, 300, 450, 530, 700, 760, 900 }) { // R-R 0.5 to 1.7 s
			samples.set(beat, 100);
		}
		ecg.setEcgList(samples);
		new FileTool().createEcgDatas(app(), ecg, ecg.getPath());

		View view = reportFor(72, ecg.getPath());
		TextView alarm = (TextView) view.findViewById(R.id.report_alarm);
		assertEquals("心律不齐", alarm.getText().toString());
		assertEquals(Color.RED, alarm.getCurrentTextColor());
		// At the same hr 72, the irregular rhythm scores 94 against the regular recording's 99,
		// five points lower.
		assertEquals("94", ((TextView) view.findViewById(R.id.report_goal)).getText().toString());
		assertEquals("99", ((TextView) reportFor(72, regular).findViewById(R.id.report_goal)).getText().toString());
	}

	/** The report page as the history's ECG row leaves it its record (ecgHistory: hr, path, time). */
	private static View reportFor(int hr, String path) {
		// commit() writes synchronously, so the page finds hr, path and time already stored when
		// it attaches.
		app().getSharedPreferences("ecgHistory", 0).edit().putInt("hr", hr).putString("path", path)
				.putLong("time", T0).commit();
		View view = LayoutInflater.from(app()).inflate(R.layout.layout_report, null);
		// The views are read right after this call, so the page must fill them when it is
		// attached; no activity is involved.
		new ReportPage(app(), view, null).onAttachedToWindow(4, 20);
		return view;
	}

	@Test
	public void ecgButtonShowsTheRecordingFullScreen() throws Exception {
		recordFour();
		Activity activity = fullScreen();

		assertEquals(activity.getString(R.string.title_static_ecg), text(activity, R.id.titlebar_read_tv_title));
		assertEquals("心率：80", text(activity, R.id.read_tv_ecg_hr));
		View ecg = activity.findViewById(R.id.read_ecg_view);
		// Draws the laid-out view into an offscreen bitmap of its own size so single pixels can be
		// read.
		Bitmap picture = Bitmap.createBitmap(ecg.getWidth(), ecg.getHeight(), Bitmap.Config.ARGB_8888);
		ecg.draw(new Canvas(picture));
		int trace = 0; // the baseline runs across the middle, a beat's spike rises above it
		for (int x = 0; x < picture.getWidth(); x++) {
			// Three rows around the middle are scanned, which allows the baseline to sit one pixel
			// off centre.
			for (int y = picture.getHeight() / 2 - 1; y <= picture.getHeight() / 2 + 1; y++) {
				if (picture.getPixel(x, y) == 0xff73686c) {
					trace++;
					break;
				}
			}
		}
		// For example, a 1000 px wide view needs trace pixels in more than 900 of its columns.
		assertTrue("trace across " + trace + " px", trace > picture.getWidth() * 9 / 10);
		int spike = 0;
		// saveEcg's first spike is at sample 0, so its rise is drawn in column 0; this requires
		// more than 20 trace pixels there, above the band 40 px over the middle.
		for (int y = 0; y < picture.getHeight() / 2 - 40; y++) {
			spike += picture.getPixel(0, y) == 0xff73686c ? 1 : 0;
		}
		assertTrue(spike > 20);

		activity.findViewById(R.id.titlebar_read_btn_back).performClick();
		// The back button must finish the full-screen activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void compareShowsPickedCasesOrEarlierRecordingsBesideTheCurrentOne() throws Exception {
		recordFour(); // on the default card; then another card's user logs in and records, and the first again
		// The hr 110 recording at T0 + 4 h belongs to card 130100. Logging back in as 130132,
		// saveEcg's default card, keeps it out of the history list checked below.
		logIn("130100", "123456");
		saveEcg(T0 + 4 * HOUR, 110);
		logIn("130132", "000000");
		Activity activity = fullScreen();
		activity.findViewById(R.id.read_btn_contrast).performClick();
		AppHost.idle();
		ListView cases = (ListView) activity.findViewById(R.id.selected_case_list);
		List<String> names = new ArrayList<String>();
		for (CaseInfo info : CaseManager.getCaseLists(activity)) {
			names.add(info.getName());
		}
		List<String> shown = new ArrayList<String>();
		// Child 0 is skipped here and in the history list because it is the header with no
		// tv_case.
		for (int i = 1; i < cases.getChildCount(); i++) {
			shown.add(((TextView) cases.getChildAt(i).findViewById(R.id.tv_case)).getText().toString());
		}
		// Only as many cases as are on screen are compared, in CaseManager's order.
		assertEquals(names.subList(0, shown.size()), shown);

		// Rows 1 to 3 are picked; the third pick is refused with toast_select_error, so cases 0
		// and 1 are compared.
		for (int i = 1; i <= 3; i++) {
			cases.performItemClick(cases.getChildAt(i), i, i);
		}
		assertEquals(activity.getString(R.string.toast_select_error), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.titlebar_selected_btn_contrast).performClick();
		AppHost.idle();
		// The current recording stays in view beside the picked cases.
		assertEquals("心率：80", text(activity, R.id.tv_ecg_hr));
		assertEquals(names.get(0), text(activity, R.id.tv_ecg_case1));
		assertEquals(names.get(1), text(activity, R.id.tv_ecg_case2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.case_body2).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_ecg_case1)).getDrawable());

		activity.findViewById(R.id.iv_ecg_case1).performClick(); // the case's detail, in the container's dialog
		View dialog = activity.findViewById(R.id.layout_dialog);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(names.get(0), text(activity, R.id.tv_title));
		assertEquals(CaseManager.getCaseLists(activity).get(0).getDetail(), text(activity, R.id.tv_content));
		activity.findViewById(R.id.btn_ok).performClick();
		// OK hides the container's dialog again.
		assertEquals(View.GONE, dialog.getVisibility());

		activity.findViewById(R.id.contrast_btn_back).performClick();
		AppHost.idle();
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
		// The padding is recorded before the tab switches so the check below can compare against
		// it.
		int padding = tabs.getPaddingBottom();
		tabs.getTabWidget().getChildAt(1).performClick();
		tabs.getTabWidget().getChildAt(0).performClick();
		tabs.getTabWidget().getChildAt(1).performClick();
		AppHost.idle();
		assertEquals(padding, tabs.getPaddingBottom()); // switching tabs leaves the layout as it was
		ListView history = (ListView) activity.findViewById(R.id.selected_history_list);
		List<String> times = new ArrayList<String>();
		for (int i = 1; i < history.getChildCount(); i++) {
			times.add(((TextView) history.getChildAt(i).findViewById(R.id.tv_case)).getText().toString());
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This card's recordings except the current one at T0 + 2 h; the other card's T0 + 4 h
		// recording is absent.
		assertEquals(Arrays.asList(format.format(new Date(T0 + 3 * HOUR)), format.format(new Date(T0 + HOUR)),
				format.format(new Date(T0))), times); // the other recordings, newest first
		// Rows 1 and 3 are the recordings at T0 + 3 h and T0, which the two panels then label.
		history.performItemClick(history.getChildAt(1), 1, 1);
		history.performItemClick(history.getChildAt(3), 3, 3);
		activity.findViewById(R.id.titlebar_selected_btn_contrast).performClick();
		AppHost.idle();
		// Comparing recordings shows both ECG panels and hides the case panel.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(
				activity.findViewById(R.id.rl_ecg_1).getVisibility(),
				activity.findViewById(R.id.rl_ecg_2).getVisibility(),
				activity.findViewById(R.id.case_body1).getVisibility()));
		assertEquals(format.format(new Date(T0 + 3 * HOUR)), text(activity, R.id.tv_ecg_hr1));
		assertEquals(format.format(new Date(T0)), text(activity, R.id.tv_ecg_hr2));
		// The current recording's hr still shows beside the earlier ones.
		assertEquals("心率：80", text(activity, R.id.tv_ecg_hr));
	}

	@Test
	public void longHistoryToCompareScrollsDownAndBackWithItsHeader() throws Exception {
		for (int i = 0; i < 20; i++) {
			saveEcg(T0 + i * HOUR, 70);
		}
		Activity activity = fullScreen();
		activity.findViewById(R.id.read_btn_contrast).performClick();
		AppHost.idle();
		((TabHost) activity.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		AppHost.idle();
		ListView history = (ListView) activity.findViewById(R.id.selected_history_list);
		assertTrue(history.getChildCount() < 20); // rows are recycled as the list scrolls
		for (int i = 0; i < 10; i++) { // down and back up, a bit at a time
			// Five 100 px steps down, then five up, ending back at the top.
			history.scrollListBy(i < 5 ? 100 : -100);
			AppHost.idle();
		}
		assertNull(history.getChildAt(0).findViewById(R.id.tv_case)); // the header
		TextView row = (TextView) history.getChildAt(1).findViewById(R.id.tv_case);
		assertTrue(row.getText().toString().startsWith("20")); // a row's time
	}

	@Test
	public void sendSavesThePictureAndOffersItToShare() throws Exception {
		recordFour();
		Activity activity = fullScreen();
		// Saves the picture and starts a share chooser.
		activity.findViewById(R.id.read_btn_send).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.lable_intent_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.lable_intent_share_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The picture is expected as picName.jpg under Configs.getProPath().
		File picture = new File(Configs.getProPath(), "picName.jpg");
		assertEquals(Uri.fromFile(picture), stream);
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// The saved JPEG is read back from disk and decoded to check its size.
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		View ecg = activity.findViewById(R.id.read_ecg_view);
		// 1000 samples / 80 is 12.5, rounded up to 13 segments; at five per row that makes 3 rows,
		// each as tall as the view.
		assertEquals(ecg.getHeight() * 3, saved.getHeight()); // 13 segments of 80 samples, five a row
		// Five segments side by side are wider than the view itself.
		assertTrue(saved.getWidth() > ecg.getWidth());
	}
}
