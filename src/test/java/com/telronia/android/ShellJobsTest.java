/*
 * Drives MainActivity under Robolectric the way a user would, and checks what reaches the screen,
 * the preferences and the telroniaW database. setUp empties the simulated Bluetooth range and
 * prepares AppHost's web server and bound service. tearDown undoes both and clears the proxy. Each
 * test puts scripted devices in range, or stores rows and preferences, before it launches. The
 * helpers at the end click, press back, read texts and insert rows.
 */
package com.telronia.android;

import static com.telronia.android.AppHost.rows;
import static com.telronia.android.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.EcgView;
import com.telronia.android.view.CustomDialog;

/** The shell's jobs as a person runs them through MainActivity: first start, home, measuring, ECG screen, menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Emptying the range before and after each test keeps a device put in range by one test
		// from answering the next test's scan.
		BluetoothIBridgeAdapter.clearRange();
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		BluetoothIBridgeAdapter.clearRange();
		AppHost.shutdown();
		// shutdown stops the server but leaves the proxy setting made by prepare, so it is cleared
		// here.
		standin.WebServer.clearProxy();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void firstStartShowsTheGuideThenHomeAndRemembersTheAgreedTerms() throws Exception {
		MainActivity main = (MainActivity) AppHost.launch();
		// 22 is the first guide page; each guide button in turn must move to the next index, and
		// the last one lands on home, page 1.
		assertEquals(22, main.getCurrentPageIndex());
		int[] buttons = { R.id.btn_quote_one, R.id.btn_quote_two, R.id.btn_quote_three, R.id.btn_quote_five };
		int[] pages = { 23, 24, 25, 1 };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(pages[i], main.getCurrentPageIndex());
		}
		// Reaching home stores isKnow in the default preferences, which is what lets later
		// launches skip the guide.
		assertTrue(prefs().getBoolean("isKnow", false));
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		assertTrue(AppHost.texts(main).contains(app.getString(R.string.id_statement)));
		AppHost.screenshot(main, "shell-terms");

		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertFalse(terms.isShowing());
		// Agreeing stores statement; with isKnow also set, the next launch opens on home without
		// creating another dialog, which the assertSame below checks.
		assertTrue(prefs().getBoolean("statement", false));

		MainActivity again = (MainActivity) AppHost.launch();
		assertEquals(1, again.getCurrentPageIndex());
		assertSame(terms, ShadowAlertDialog.getLatestAlertDialog()); // no terms the second time
	}

	@Test
	public void homeShowsTheLastResultOfTheLastUsedType() throws Exception {
		long time = 1500000000000L;
		// Two glucose rows a minute apart: the card must show the later one, and a stored 56
		// appears as "5.6".
		insert("gluW", "time", time, "glu", 48, "card", "130132");
		insert("gluW", "time", time + 60000, "glu", 56, "card", "130132");
		// In typedata, type 6 selects the glucose card and type 5, below, selects the temperature
		// card.
		app.getSharedPreferences("typedata", Context.MODE_PRIVATE).edit().putInt("type", 6).commit();
		MainActivity main = home();

		assertEquals(View.VISIBLE, main.findViewById(R.id.in_glu).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.in_ecg).getVisibility());
		assertEquals("5.6", text(main, R.id.glu_text));
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date(time + 60000)),
				text(main, R.id.glu_time));

		insert("tempW", "time", time, "temp", 36.5, "type", 0, "card", "130132");
		app.getSharedPreferences("typedata", Context.MODE_PRIVATE).edit().putInt("type", 5).commit();
		main = home();
		assertEquals("36.5", text(main, R.id.temp_text));
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date(time)),
				text(main, R.id.temp_time));
		AppHost.screenshot(main, "shell-home-glu");
	}

	@Test
	public void glucoseMeasuredFromHomeLandsInTheDatabaseAndOnTheCard() throws Exception {
		// This Device answers the broadcast and the ready request but has no mode reply, so a mode
		// query from the app gets no answer.
		BluetoothIBridgeAdapter.putInRange(new BluetoothIBridgeDevice("telronia_Glu", "00:11:22:33:44:55", true),
				new Device(hex("4F 06 12 34 02 56 78 43"), null, new byte[][] {
						hex("4F 06 12 34 0C 56 78 06 00 00 38 00 00 00 00 00 00 73"), hex("4F 06 12 34 03 56 78 FE BC") }));
		final MainActivity main = home();
		main.findViewById(R.id.layout_main_read).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The CustomDialog is already showing right after the click, before the looper has been
		// idled.
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());

		// The exchange ends asynchronously, so the main looper is run until the card text has
		// changed and the dialog has closed.
		runUntil(() -> "5.6".equals(text(main, R.id.glu_text)) && !dialog.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.in_glu).getVisibility());
		assertEquals(Arrays.asList("56", "130132"), rows("select glu, card from gluW").get(0));
		// A completed reading also sets the remembered home card to glucose, type 6.
		assertEquals(6, app.getSharedPreferences("typedata", Context.MODE_PRIVATE).getInt("type", 0));
	}

	@Test
	public void bodyScaleAsksTheProfileWhenNoneIsStoredAndStoresItsResult() throws Exception {
		BluetoothIBridgeAdapter.putInRange(new BluetoothIBridgeDevice("telronia_Scale", "00:11:22:33:44:77", true), data -> {
			// A broadcast, marked by 0xFF in byte 1, is keyed as 0xFF; otherwise byte 7 is the
			// request code, each known request gets its scripted frames, and unknown ones get
			// null.
			int request = data[1] == (byte) 0xFF ? 0xFF : data[7] & 0xFF;
			return request == 0xFF ? Arrays.asList(hex("4F 0A 12 34 03 56 78 FA B4"))
					: request == 0xFA ? Arrays.asList(hex("4F 0A 12 34 03 56 78 FE B0"))
					: request == 0xFE ? Arrays.asList(hex("4F 0A 12 34 21 56 78 0A 00 00 00 00 00 00 00 42 68 1B 58 23 01 00 05 14 16 32 2D 0A 37 1E 19 00 08 00 00 00 05 DC DE"),
							hex("4F 0A 12 34 03 56 78 FE B0")) : null;
		});
		MainActivity main = home();
		main.findViewById(R.id.layout_main_read).performClick();
		final AlertDialog blank = AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		blank.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no age or height: asked again
		// waitFor returns the first non-null value, so the second dialog is recognised only by
		// being a different object from blank.
		final AlertDialog ask = AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != blank
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		((TextView) ask.findViewById(R.id.autoCompleteTextView1)).setText("180");
		((TextView) ask.findViewById(R.id.autoCompleteTextView2)).setText("30");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// bodyW gets its row only after the profile is accepted and the scale's frames are
		// handled; the stored height is the typed 180.
		runUntil(() -> !rows("select height from bodyW").isEmpty());
		assertEquals("180", rows("select height from bodyW").get(0).get(0));
	}

	@Test
	public void ecgMeasurementIsDrawnOnTheEcgScreenAndBackReturnsHome() throws Exception {
		byte[] data = hex("4F 02 12 34 0A 56 78 02 01 00 48 80 90 70 80 E4"); // hr 72, samples 0 -16 16 0
		BluetoothIBridgeAdapter.putInRange(new BluetoothIBridgeDevice("telronia_Ecg", "00:11:22:33:44:66", false),
				new Device(hex("4F 02 12 34 02 56 78 47"), hex("4F 02 12 34 04 56 78 FC 01 BC"),
						new byte[][] { data, data, hex("4F 02 12 34 03 56 78 FE B8") }));
		final MainActivity main = home();
		main.findViewById(R.id.layout_main_read).performClick();

		// the radio's thread starts the ECG screen and waits for its view while the main thread builds it
		runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// main is paused by hand, as the system would do, before next builds the ECG activity on
		// top of it.
		AppHost.controller(main).pause();
		final Activity ecg = AppHost.next(main);
		assertTrue(ecg instanceof HorizontalActivity);
		final EcgView view = (EcgView) ecg.findViewById(R.id.read_ecg_view);
		// Waits until the ECG view reports a positive width and home's ECG card shows 72.
		runUntil(() -> view.getAllWidth() > 0 && "72".equals(text(main, R.id.ecg_text)));
		assertNotNull(view.createBitmap());
		assertEquals(app.getString(R.string.label_ecg_hr) + "72", text(ecg, R.id.read_tv_ecg_hr));
		AppHost.screenshot(ecg, "shell-ecg");

		click(ecg, R.id.titlebar_read_btn_back);
		assertTrue(ecg.isFinishing());
		// Back only marks the ECG activity finishing; the rest of its life cycle and main's resume
		// are run by hand through the controllers.
		AppHost.controller(ecg).pause().stop().destroy();
		AppHost.controller(main).resume();
		AppHost.idle();
		assertEquals(1, main.getCurrentPageIndex());
		assertEquals(View.VISIBLE, main.findViewById(R.id.in_ecg).getVisibility());
		// Two data frames with hr 72 were sent, yet exactly one ecgW row must hold 72.
		assertEquals(1, rows("select hr from ecgW where hr = 72").size());
		AppHost.screenshot(main, "shell-home-ecg");
	}

	@Test
	public void homeMenuChecksForUpdatesAndOpensAboutAndTheCollegeOpensItsSite() throws Exception {
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The server's release carries the installed version code, so the update check from menu
		// item 0 must end in the already-latest toast.
		AppHost.server.setRelease(version, new byte[] { 1 });
		final MainActivity main = home();

		AppHost.menuItem(main, 0);
		// The check's reply arrives over HTTP and is reposted to the main looper, so the test
		// waits for the toast instead of asserting at once.
		runUntil(() -> app.getString(R.string.danqianyijinshizuixinbanben).equals(ShadowToast.getTextOfLatestToast()));

		AppHost.menuItem(main, 1);
		// Menu item 1 opens page 19, which shows the explanation title; back then returns to home.
		assertEquals(19, main.getCurrentPageIndex());
		assertTrue(AppHost.texts(main).contains(app.getString(R.string.title_explanation)));
		AppHost.screenshot(main, "shell-about");
		back(main);
		assertEquals(1, main.getCurrentPageIndex());

		click(main, R.id.layout_main_college);
		assertEquals(11, main.getCurrentPageIndex());
		WebView web = (WebView) main.findViewById(R.id.wv_myWebView);
		assertEquals("http://college.example", shadowOf(web).getLastLoadedUrl());
		click(main, R.id.titlebar_college_btn_back);
		assertEquals(1, main.getCurrentPageIndex());
		assertNull(main.findViewById(R.id.wv_myWebView)); // the college page was taken off
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void disagreeingWithTheTermsClosesTheApp() throws Exception {
		// With isKnow set, the guide is skipped, but without statement the terms dialog still
		// appears over home.
		prefs().edit().putBoolean("isKnow", true).commit();
		MainActivity main = (MainActivity) AppHost.launch();
		assertEquals(1, main.getCurrentPageIndex());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());
		// Disagreeing finishes the activity and leaves statement unset, so the terms stay
		// unanswered.
		assertFalse(prefs().getBoolean("statement", false));
	}

	@Test
	public void homeCardTypeComesFromTheTypeTableFirstAndFallsBackToTheEcgCard() throws Exception {
		app.getSharedPreferences("typedata", Context.MODE_PRIVATE).edit().putInt("type", 6).commit();
		insert("gluW", "time", 1500000000000L, "glu", 56, "card", "130132");
		// The typeW row for this card (type 2) wins over the typedata value 6, so the ECG card
		// with hr 81 shows and the glucose card is hidden.
		insert("typeW", "card", "130132", "type", 2);
		insert("ecgW", "time", 1500000000000L, "hr", 81, "card", "130132");
		MainActivity main = home();
		assertEquals("81", text(main, R.id.ecg_text));
		assertEquals(View.GONE, main.findViewById(R.id.in_glu).getVisibility());

		db().delete("typeW", null, null);
		// With typeW emptied, only the preference decides; the SpO2 card stays hidden and home
		// shows the ECG card with "--" as its text.
		app.getSharedPreferences("typedata", Context.MODE_PRIVATE).edit().putInt("type", 1).commit(); // no SpO2 yet
		main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.in_ecg).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.in_spo2).getVisibility());
		assertEquals("--", text(main, R.id.ecg_text));
	}

	@Test
	public void readingWithNoDeviceInRangeSaysSoAndClosesTheDialog() throws Exception {
		final MainActivity main = home();
		main.findViewById(R.id.layout_main_read).performClick();
		final CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		// The dialog's closing and the not-found toast are waited for one at a time, since both
		// arrive asynchronously.
		runUntil(() -> !dialog.isShowing());
		runUntil(() -> app.getString(R.string.label_device_notfind).equals(ShadowToast.getTextOfLatestToast()));
		// A last idle runs anything still queued before the dialog's status text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.bluetooth_nodevices),
				((TextView) dialog.findViewById(R.id.text_processbar_status)).getText().toString());
		assertEquals("--", text(main, R.id.ecg_text));
	}

	@Test
	public void backKeyGoesToThePageFirstAndClosesTheAppOnlyFromHome() throws Exception {
		MainActivity main = home();
		click(main, R.id.layout_main_college);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		AppHost.idle();
		assertEquals(11, main.getCurrentPageIndex()); // other keys are not taken for back
		back(main);
		assertEquals(1, main.getCurrentPageIndex());
		assertFalse(main.isFinishing());
		// From home, back finishes the activity; from any other page, it only returns to home.
		back(main);
		assertTrue(main.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** A simulated device: answers the broadcast, the working-mode query (null: none) and the ready request. */
	private static class Device implements BluetoothIBridgeAdapter.Responder {
		private final byte[] broadcast, mode;
		/**
		 * Every frame in ready is sent back, in order, for a single ready request.
		 */
		private final byte[][] ready;

		Device(byte[] broadcast, byte[] mode, byte[][] ready) {
			this.broadcast = broadcast;
			this.mode = mode;
			this.ready = ready;
		}

		/**
		 * Returns the frames to send back for one frame the app wrote, or null for no answer; 0xFC
		 * gets the mode reply only when one was given, and 0xFE gets the ready frames.
		 */
		public List<byte[]> onReceived(byte[] data) {
			if (data[1] == (byte) 0xFF) {
				return Arrays.asList(broadcast);
			}
			if ((data[7] & 0xFF) == 0xFC && mode != null) {
				return Arrays.asList(mode);
			}
			return (data[7] & 0xFF) == 0xFE ? Arrays.asList(ready) : null;
		}
	}

	/**
	 * Parses space-separated hex pairs, so "4F 06" gives {0x4F, 0x06}; the cast wraps values above
	 * 7F to negative bytes, so FE becomes -2.
	 */
	private static byte[] hex(String frame) {
		String[] parts = frame.split(" ");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	private android.content.SharedPreferences prefs() {
		// The default preferences hold the isKnow guide flag and the statement terms flag that the
		// tests set and read.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The app started after its guide and terms: the home page. */
	private MainActivity home() throws Exception {
		// Setting both flags lets launch skip the guide and the terms dialog and land on page 1.
		prefs().edit().putBoolean("isKnow", true).putBoolean("statement", true).commit();
		MainActivity main = (MainActivity) AppHost.launch();
		assertEquals(1, main.getCurrentPageIndex());
		return main;
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// Each click idles the looper, so page animations have finished before the next assertion.
		AppHost.idle();
	}

	private static void back(Activity activity) {
		// Sends a whole key press, down then up, as a real device would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private android.database.sqlite.SQLiteDatabase db() {
		// Each call opens a new helper on the same telroniaW database that the app and
		// AppHost.rows use.
		return new DatabaseHelper(app, "telroniaW", DatabaseHelper.VERSION).getWritableDatabase();
	}

	private void insert(String table, Object... columns) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i += 2) {
			// Arguments come as column, value pairs, and each value is stored as its string, so
			// 36.5 goes in as "36.5"; SQLite's column affinity then decides the stored type.
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		db().insert(table, null, values);
	}

}
