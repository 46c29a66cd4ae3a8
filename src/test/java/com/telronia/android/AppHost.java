package com.telronia.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telronia.android.bluetooth.BluetoothService;
import com.telronia.android.ecghandle.DatabaseHelper;

import standin.WebServer;

/**
 * The Android host's part, as the start and the tests need it: the stand-in web server reached
 * through the proxy setting, the Bluetooth service bound, the launcher activity from the manifest,
 * started activities built, the main looper run, and what the screen shows read back.
 */
public final class AppHost {
	public static WebServer server;
	/**
	 * Lets a test that only holds an activity drive its life cycle later.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	private AppHost() {
	}

	public static void prepare() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		server = WebServer.start();
		// From here on, the app's HTTP requests reach this server.
		server.setProxy();
		BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
		// Binding BluetoothService then returns this service's binder, with no real connection
		// made.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
				service.onBind(null));
	}

	public static void shutdown() {
		if (server != null) {
			server.stop();
			server = null;
		}
		// Cleared so that no activity from one run is handed out in the next.
		controllers.clear();
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		Activity activity = controller.get();
		controllers.put(activity, controller);
		idle();
		return activity;
	}

	/** Builds the activity that the given one started last, as Android would; null when none. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		// This takes the intent off the queue, so the same start is not built twice;
		// peekNextStartedActivity leaves it there.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Implicit intents, such as ACTION_VIEW links, have no component and are not built.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
		Activity activity = controller.get();
		controllers.put(activity, controller);
		idle();
		return activity;
	}

	/** The controller of an activity that launch or next built: its life cycle (pause, resume, destroy). */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** Runs the main looper, page animations included. */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// idle runs what is due now. idleFor moves the clock 600 ms, so delayed posts such as
		// MViewAnimator's end report run. Longer delays stay pending.
		looper.idle();
		looper.idleFor(Duration.ofMillis(600));
	}

	/** Opens home's title-bar menu and picks its item at position; the menu closes. */
	public static void menuItem(Activity main, int position) {
		main.findViewById(R.id.title_main_popup).performClick();
		idle();
		// The menu is a PopupWindow, not a dialog, so it is found through the application's
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		assertNotNull("item " + position + " shown", list.getChildAt(position));
		// getChildAt counts only rows the list has already laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		assertFalse(popup.isShowing());
	}

	/** The texts a person sees: the shown views' texts, then those of a dialog on top. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		// Only the latest dialog is read, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are left out; the rest are trimmed.
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory, which under Maven is the module root.
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Runs the main looper (without moving its clock) until there is an answer, for at most 30 s. */
	public static <T> T waitFor(Callable<T> answer) throws Exception {
		// Wall-clock time, since the looper clock does not move here. Background threads bring the
		// answer, and the sleep gives them time.
		long end = System.currentTimeMillis() + 30000;
		T t;
		while ((t = answer.call()) == null) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return t;
	}

	/** Runs the main looper (without moving its clock) until done, for at most 30 s. */
	public static void runUntil(final Callable<Boolean> done) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// false becomes null so waitFor keeps looping.
				return done.call() ? Boolean.TRUE : null;
			}
		});
	}

	/** Rows of a query on the app's database, each as its column strings. */
	public static List<List<String>> rows(String sql) {
		// Same name and version as the app's database, so this reads what the app wrote.
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "telroniaW", DatabaseHelper.VERSION);
		Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
		List<List<String>> rows = new ArrayList<List<String>>();
		while (c.moveToNext()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.add(c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		helper.close();
		return rows;
	}

	/** Logs the card in as LoginPage leaves it (the isLogin preferences). */
	public static void logIn(String card, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).edit().putBoolean("islogin", true)
				.putString("icCard", card).putString("pwd", pwd).commit();
	}
}
