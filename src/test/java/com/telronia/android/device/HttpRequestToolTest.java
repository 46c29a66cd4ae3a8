/*
 * Exercises the upload paths: EcgController's save methods, HttpRequestTool's ECG and
 * glucose-batch calls, and UploadFileByHttp used directly, all against a local test server. Before
 * each test, the server gets an account for CARD/PWD, and the isLogin preferences are set as if
 * that user were logged in. Results are checked three ways: by toasts, by the what codes posted to
 * a main-looper Handler, by the records the server holds, and by each table's isup column. A value
 * of -1 means pending and 1 means taken by the server. The DatabaseHelper is opened lazily by db()
 * and closed after each test.
 */
package com.telronia.android.device;

import static com.telronia.android.AppHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.FileTool;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestToolTest {
	private static final String CARD = "000000000000130132", PWD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();
	private WebServer server;
	private DatabaseHelper helper;
	/** what the uploads report to a caller's Handler */
	private final List<Integer> reported = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Collects each msg.what posted to it. Because it runs on the main looper, runUntil must keep
	 * that looper moving for reported to fill.
	 */
	private final Handler caller = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reported.add(msg.what);
		}
	};

	@Before
	public void logInAndStartServer() throws Exception {
		server = WebServer.start().setProxy();
		server.addAccount(CARD, PWD, true);
		app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true)
				.putString("icCard", CARD).putString("pwd", PWD).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		WebServer.clearProxy();
		if (helper != null) {
			helper.close();
		}
	}

	@Test
	public void measurementsSavedByTheControllerReachTheServerAndAreMarked() throws Exception {
		// The controller is built with a null page and null adapter, since only its
		// save-and-upload methods are used here.
		EcgController controller = new EcgController(app, null, null, 0);
		controller.saveGluData(new GluData(1700000000000L, 0, 63, 5, -1));
		// Each save is followed by a wait for its own success toast, so the second toast cannot be
		// mistaken for the first.
		runUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

		BloodfatData bdf = new BloodfatData();
		bdf.setSystemTime(1700000100000L);
		bdf.setChol(512);
		bdf.setIsup(-1);
		controller.saveBDFData(bdf); // blood fat answers {"res":"1000"}
		runUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

		WebServer.Record glu = server.records("glu").get(0);
		assertEquals(CARD, glu.card);
		assertEquals("63", glu.fields.get("glu"));
		assertEquals("1700000000000", glu.fields.get("measuretime"));
		assertEquals("512", server.records("bloodfat").get(0).fields.get("chol"));
		// Both rows started at isup -1, and the server accepting them flips each to 1.
		assertEquals(Arrays.asList(1), isup("gluW"));
		assertEquals(Arrays.asList(1), isup("bdfW"));
	}

	@Test
	public void ecgRecordingFileReachesTheServer() throws Exception {
		long time = 1700000200000L;
		EcgData ecg = new EcgData(time, "history/e/" + time + ".avg", 72, 5, -1);
		ecg.setEcgList(new ArrayList<Integer>(Arrays.asList(1, 50, 120, 40, 2)));
		ecg.setIccard(CARD);
		ecg.setPwd(PWD);
		// The recording is written under the files directory at the relative path, and a matching
		// pending ecgW row is inserted, because httpEcg is expected to mark that row.
		new FileTool().createEcgDatas(app, ecg, ecg.getPath());
		insert("ecgW", "time", time, "path", ecg.getPath(), "hr", 72, "deviceid", 5, "isup", -1, "card", CARD, "pswd", PWD);

		HttpRequestTool.httpEcg(ecg, app, caller);
		runUntil(() -> reported.size() == 1);

		assertEquals(Arrays.asList(HttpRequestTool.UPLOAD_SUCCESS), reported);
		WebServer.Record up = server.records("ecg").get(0);
		// The server must receive the exact bytes of the file on disk. getLastEcgObj must then
		// return this recording.
		assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), ecg.getPath()).toPath()), up.file);
		assertEquals("72", up.fields.get("heartrate"));
		assertEquals(Arrays.asList(1), isup("ecgW"));
		assertEquals(ecg.getPath(), HttpRequestTool.getLastEcgObj(app).getPath());
	}

	@Test
	public void twoEcgUploadsStartedTogetherKeepTheirOwnFileAndHandler() throws Exception {
		final List<Integer> other = Collections.synchronizedList(new ArrayList<Integer>());
		// Each uploader gets its own Handler, so a message routed to the wrong one would show up
		// in the wrong list.
		com.telronia.net.UploadFileByHttp first = new com.telronia.net.UploadFileByHttp(caller);
		com.telronia.net.UploadFileByHttp second = new com.telronia.net.UploadFileByHttp(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				other.add(msg.what);
			}
		});
		for (com.telronia.net.UploadFileByHttp upload : Arrays.asList(first, second)) {
			int hr = upload == first ? 70 : 71;
			// Each recording ends with its heart rate (70 or 71). The check below relies on that
			// value being the file's last byte, so each server record's file must match its own
			// heartrate field.
			EcgData ecg = new EcgData(hr, "ecg" + hr + ".avg", hr, 5, -1);
			ecg.setEcgList(new ArrayList<Integer>(Arrays.asList(1, hr)));
			new FileTool().createEcgDatas(app, ecg, ecg.getPath());
			upload.setRemoteURL(HttpRequestTool.URL_ECG);
			upload.RemoteTransmissionByHttp(new File(app.getFilesDir(), ecg.getPath()).getPath(), CARD, "5", "1",
					String.valueOf(hr), "170000050000" + hr % 10);
		}
		runUntil(() -> reported.size() + other.size() == 2);

		assertEquals(Arrays.asList(com.telronia.net.UploadFileByHttp.HTTP_TRANSMIT_SUCCESS), reported);
		assertEquals(Arrays.asList(com.telronia.net.UploadFileByHttp.HTTP_TRANSMIT_SUCCESS), other);
		for (WebServer.Record up : server.records("ecg")) {
			byte[] file = up.file;
			assertEquals(up.fields.get("heartrate"), String.valueOf(file[file.length - 1]));
		}
		assertEquals(2, server.records("ecg").size());
	}

	@Test
	public void serverDownTellsTheControllerAndLeavesTheRowPending() throws Exception {
		// The server is stopped before saving, so the upload cannot connect. The test expects a
		// failure toast, and the row stays at -1.
		server.stop();
		NibpData nibp = new NibpData();
		nibp.setSystemTime(1700000300000L);
		nibp.setSbp(120);
		nibp.setIsup(-1);
		new EcgController(app, null, null, 0).saveNibpData(nibp);
		runUntil(() -> ShadowToast.shownToastCount() == 1);

		assertEquals("上传失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(-1), isup("nibpW"));
	}

	@Test
	public void batchReportsOnceAndMarksOnlyTheRowsTheServerTook() throws Exception {
		List<GluData> pending = new ArrayList<GluData>();
		// Two pending rows are inserted, one with the right password and one with a wrong one.
		// Their times differ by pending.size(), which is 0 and then 1.
		for (String pwd : new String[] { PWD, "wrong" }) {
			long id = insert("gluW", "time", 1700000400000L + pending.size(), "glu", 50, "deviceid", 5, "isup", -1,
					"card", CARD, "pswd", pwd);
			// The database id returned by insert is passed in, which ties this object to its row.
			GluData glu = new GluData(1700000400000L + pending.size(), (int) id, 50, 5, -1);
			glu.setIccard(CARD);
			glu.setPwd(pwd);
			pending.add(glu);
		}
		HttpRequestTool.httpGluList(pending, app, caller);
		runUntil(() -> reported.size() == 1);
		// After the first report, any further messages are drained, so a second report would show
		// up in the assertion.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(HttpRequestTool.UPLOAD_FAILED), reported);
		// Rows are read in id order: only the row with the right password is marked 1, and the
		// other stays -1.
		assertEquals(Arrays.asList(1, -1), isup("gluW"));
		assertEquals(1, server.records("glu").size());
	}

	private SQLiteDatabase db() {
		if (helper == null) {
			helper = new DatabaseHelper(app, "telroniaW", DatabaseHelper.VERSION);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Takes alternating column names and values, and stores every value as its String.valueOf
	 * form. An odd number of arguments fails on the last key. The result is
	 * SQLiteDatabase.insert's row id, or -1 on failure.
	 */
	private long insert(String table, Object... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			cv.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return db().insert(table, null, cv);
	}

	private List<Integer> isup(String table) {
		List<Integer> list = new ArrayList<Integer>();
		// Ordering by id returns the rows in insertion order, which the assertions compare
		// against.
		Cursor c = db().rawQuery("select isup from " + table + " order by id", null);
		while (c.moveToNext()) {
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}

}
