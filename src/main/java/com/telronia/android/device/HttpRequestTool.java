/*
 * Turns stored measurements into upload requests and keeps the local SQLite records in step with
 * the server. Each public http method builds one Row per record, holding its table and id and a
 * parameter map that starts with card, password, device id and measure time. ECG rows go to
 * sendEcg and every other kind goes to send with its own endpoint. send starts one request per row
 * and counts the answers in callbacks, while sendEcg uploads files one after another on a single
 * worker thread that waits on a queue fed by a handler thread. Every database access opens its own
 * DatabaseHelper with the same name and version.
 */
package com.telronia.android.device;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.NetResultHandler;
import com.telronia.android.ecghandle.UploadFileByHttp;

/**
 * 测量数据上传，以及本地用户（卡号、iccard表）的读写。
 * 心电文件经 com.telronia.net.UploadFileByHttp 上传，其他测量值经 ecghandle.UploadFileByHttp 的 GET 上传；
 * 上传成功的行置 isup=1，结果发给调用者的 Handler。
 */
public class HttpRequestTool {

	private static final String TAG = "HttpRequestTool";

	/** 未登录时使用的卡号和密码 */
	public static final String DEFAULT_CARD = "130132";
	public static final String DEFAULT_PWD = "000000";

	/**
	 * Every endpoint below is this base followed by the method name, so changing it moves all
	 * uploads at once.
	 */
	public static final String SERVER = "http://transmitapp.example/HKWebServerAPI2/";
	public static final String URL_ECG = SERVER + "uploadEcgFile";
	public static final String URL_SPO2 = SERVER + "uploadSpo2";
	public static final String URL_NIBP = SERVER + "uploadNibp";
	public static final String URL_GLU = SERVER + "uploadGlu";
	public static final String URL_URINE = SERVER + "uploadUrine";
	public static final String URL_BODY = SERVER + "uploadBody";
	public static final String URL_BDF = SERVER + "uploadBloodFat";
	public static final String URL_TEMP = SERVER + "uploadTemp";

	/** 上传结果发给调用者 Handler 的码 */
	public static final int UPLOAD_SUCCESS = 1110;
	public static final int UPLOAD_FAILED = 1111;

	/**
	 * Every DatabaseHelper opened in this class uses this name and version pair, so changing
	 * either one changes what all of them open.
	 */
	private static final String DB_NAME = "telroniaW";
	private static final int DB_VERSION = 27;

	/** 心电文件上传类的状态是静态的，所以心电文件一个接一个地传 */
	private static final ExecutorService ECG_QUEUE = Executors.newSingleThreadExecutor();
	/**
	 * Created lazily by ecgResultHandler under the class lock and then shared by every ECG upload;
	 * its looper runs the handlers that feed each upload's result queue.
	 */
	private static HandlerThread ecgThread;

	/**
	 * 登录的卡号（isLogin 中的 icCard），没有时是默认卡号。
	 * DatabaseHelper 的构造函数调用这里，所以这里不能打开数据库。
	 */
	public static String getCardNum(Context context) {
		// Reads only the private isLogin preferences. The fallback applies only when the key is
		// absent, so a stored empty string is returned as it is.
		SharedPreferences sp = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		String card = sp.getString("icCard", null);
		if (card == null) {
			card = DEFAULT_CARD;
		}
		return card;
	}

	/**
	 * Uses the same preferences and fallback rule as getCardNum, but for the pwd key; only Row
	 * calls it, for records that carry no password.
	 */
	private static String getPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		String pwd = sp.getString("pwd", null);
		if (pwd == null) {
			pwd = DEFAULT_PWD;
		}
		return pwd;
	}

	/** 当前卡号最新的一条心电记录，没有时为 null */
	public static EcgData getLastEcgObj(Context context) {
		String card = getCardNum(context);
		DatabaseHelper helper = new DatabaseHelper(context, DB_NAME, DB_VERSION);
		SQLiteDatabase db = helper.getReadableDatabase();
		EcgData ecg = null;
		// Ordering by time descending with a limit of 1 picks this card's latest record. The
		// column order here fixes the indices read below, so the two must change together.
		Cursor c = db.query("ecgW", new String[] { "id", "time", "path", "hr", "deviceid",
				"isup", "card", "pswd" }, "card=?", new String[] { card }, null, null,
				"time desc", "1");
		if (c.moveToFirst()) {
			// Columns 1 to 5 (time, path, hr, deviceid, isup) go to the constructor in projection
			// order; id, card and password are set afterwards.
			ecg = new EcgData(c.getLong(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5));
			ecg.setId(c.getInt(0));
			ecg.setIccard(c.getString(6));
			ecg.setPwd(c.getString(7));
		}
		c.close();
		helper.close();
		return ecg;
	}

	/** 登录得到的用户资料存到 iccard 表，同一卡号只留一行 */
	public static void saveUser(Context context, UserInfo user) {
		// Numeric fields are stored as their decimal strings, except iccardactived, which is put
		// as an int.
		ContentValues cv = new ContentValues();
		cv.put("card", user.getIcCard());
		cv.put("birthday", user.getAge());
		cv.put("weight", String.valueOf(user.getWeight()));
		cv.put("name", user.getName());
		cv.put("gender", String.valueOf(user.getGender()));
		cv.put("pswd", user.getPwd());
		cv.put("crowd", String.valueOf(user.getCrowd()));
		cv.put("tall", String.valueOf(user.getTall()));
		cv.put("iccardactived", user.getIccardactived());
		cv.put("imgpath", user.getPath());
		DatabaseHelper helper = new DatabaseHelper(context, DB_NAME, DB_VERSION);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Updates by card first and inserts only when no row matched. If several rows already
		// share the card, all of them are overwritten.
		if (db.update("iccard", cv, "card=?", new String[] { user.getIcCard() }) == 0) {
			db.insert("iccard", null, cv);
		}
		helper.close();
	}

	// ---------------------------------------------------------------- 上传

	public static void httpEcg(EcgData ecg, Context context, Handler handler) {
		// Wrapping one record in a list sends it down the batch path, so a single record reports
		// to the caller the same way a batch does.
		List<EcgData> list = new ArrayList<EcgData>();
		list.add(ecg);
		httpEcgNew(list, context, handler);
	}

	/**
	 * ECG rows keep path and heart rate in fields rather than in params, because the file upload
	 * takes them as separate arguments.
	 */
	public static void httpEcgNew(List<EcgData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (EcgData d : list) {
			Row r = new Row(context, "ecgW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.path = d.getPath();
			r.hr = d.getHr();
			rows.add(r);
		}
		sendEcg(context, handler, rows);
	}

	public static void httpSpo2(Spo2Data data, Context context, Handler handler) {
		List<Spo2Data> list = new ArrayList<Spo2Data>();
		list.add(data);
		httpSpo2List(list, context, handler);
	}

	public static void httpSpo2List(List<Spo2Data> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (Spo2Data d : list) {
			Row r = new Row(context, "spo2W", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			// Keys added here come after the four common ones, because LinkedHashMap keeps
			// insertion order; the key names go into the request as they stand.
			r.put("spo2", d.getVspo2());
			r.put("pr", d.getPr());
			rows.add(r);
		}
		send(context, handler, URL_SPO2, false, rows);
	}

	public static void httpNibp(NibpData data, Context context, Handler handler) {
		List<NibpData> list = new ArrayList<NibpData>();
		list.add(data);
		httpNibpList(list, context, handler);
	}

	public static void httpNibpList(List<NibpData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (NibpData d : list) {
			Row r = new Row(context, "nibpW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("sbp", d.getSbp());
			r.put("dbp", d.getDbp());
			r.put("abp", d.getAbp());
			r.put("pr", d.getPr());
			rows.add(r);
		}
		send(context, handler, URL_NIBP, false, rows);
	}

	public static void httpGlu(GluData data, Context context, Handler handler) {
		List<GluData> list = new ArrayList<GluData>();
		list.add(data);
		httpGluList(list, context, handler);
	}

	public static void httpGluList(List<GluData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (GluData d : list) {
			Row r = new Row(context, "gluW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("glu", d.getGlu());
			rows.add(r);
		}
		send(context, handler, URL_GLU, false, rows);
	}

	public static void httpUrine(UrineData data, Context context, Handler handler) {
		List<UrineData> list = new ArrayList<UrineData>();
		list.add(data);
		httpUrineList(list, context, handler);
	}

	public static void httpUrineList(List<UrineData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (UrineData d : list) {
			Row r = new Row(context, "urineW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("sg", d.getSg());
			r.put("ph", d.getPh());
			r.put("pro", d.getPro());
			r.put("glu", d.getGlu());
			r.put("ket", d.getKet());
			r.put("bil", d.getBil());
			r.put("ubg", d.getUbg());
			r.put("nit", d.getNit());
			r.put("leu", d.getLeu());
			r.put("bld", d.getBld());
			r.put("vc", d.getVc());
			rows.add(r);
		}
		send(context, handler, URL_URINE, false, rows);
	}

	public static void httpBody(BodyData data, Context context, Handler handler) {
		List<BodyData> list = new ArrayList<BodyData>();
		list.add(data);
		httpBodyList(list, context, handler);
	}

	public static void httpBodyList(List<BodyData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (BodyData d : list) {
			Row r = new Row(context, "bodyW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("height", d.getHeight());
			r.put("weight", d.getWeight());
			r.put("age", d.getAge());
			r.put("sex", d.getSex());
			r.put("gro", d.getGro());
			r.put("imp", d.getImp());
			r.put("fat", d.getFat());
			r.put("muscle", d.getMuscle());
			r.put("water", d.getWater());
			r.put("skl", d.getSkl());
			r.put("ifat", d.getIfat());
			r.put("bmi", d.getBmi());
			r.put("bmr", d.getBmr());
			rows.add(r);
		}
		send(context, handler, URL_BODY, false, rows);
	}

	public static void httpBDF(BloodfatData data, Context context, Handler handler) {
		List<BloodfatData> list = new ArrayList<BloodfatData>();
		list.add(data);
		httpBDFList(list, context, handler);
	}

	public static void httpBDFList(List<BloodfatData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (BloodfatData d : list) {
			Row r = new Row(context, "bdfW", d.getId(), d.getSystemTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("chol", d.getChol());
			r.put("cholSign", d.getCholSign());
			r.put("hdlc", d.getHdlc());
			r.put("hdlcSign", d.getHdlcSign());
			r.put("trig", d.getTrig());
			r.put("trigSign", d.getTrigSign());
			r.put("ldl", d.getLdl());
			r.put("ldlSign", d.getLdlSign());
			r.put("ratio", d.getRatio());
			r.put("ratioSign", d.getRatioSign());
			rows.add(r);
		}
		// 血脂接口的回答是 {"res":"1000"}
		send(context, handler, URL_BDF, true, rows);
	}

	public static void httpTemp(TempData data, Context context, Handler handler) {
		List<TempData> list = new ArrayList<TempData>();
		list.add(data);
		httpTempList(list, context, handler);
	}

	public static void httpTempList(List<TempData> list, Context context, Handler handler) {
		List<Row> rows = new ArrayList<Row>();
		for (TempData d : list) {
			// Temperature records give their measure time through getTime, not getSystemTime. That
			// value becomes measuretime and, for a row without an id, the match key in
			// markUploaded.
			Row r = new Row(context, "tempW", d.getId(), d.getTime(), d.getIccard(),
					d.getPwd(), d.getDeviceId());
			r.put("temp", d.getTemp());
			r.put("style", d.getStyle());
			r.put("state", d.getState());
			r.put("type", d.getType());
			rows.add(r);
		}
		send(context, handler, URL_TEMP, false, rows);
	}

	// ---------------------------------------------------------------- 内部

	/** 一条待上传的记录：所在的表和行，以及上传的参数 */
	private static class Row {
		/**
		 * Names the local table whose row markUploaded flags; the name is placed directly into
		 * that SQL.
		 */
		final String table;
		/**
		 * An id of zero or less means the record has none, and markUploaded then matches by time
		 * and card.
		 */
		final int id;
		final long time;
		final String card, pwd;
		final int deviceId;
		/**
		 * path and hr are read only for ECG rows, which upload a file instead of a parameter map.
		 */
		String path;
		int hr;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Row(Context context, String table, int id, long time, String card, String pwd,
				int deviceId) {
			this.table = table;
			this.id = id;
			this.time = time;
			// A record without a card or password takes the logged-in one, or the default when
			// nobody is logged in. The chosen card is also used for markUploaded's match and for
			// the ECG upload.
			this.card = card != null ? card : getCardNum(context);
			this.pwd = pwd != null ? pwd : getPwd(context);
			this.deviceId = deviceId;
			// These four parameters are added first for every kind of record.
			put("iccardnumber", this.card);
			put("pwd", this.pwd);
			put("deviceid", deviceId);
			put("measuretime", time);
		}

		void put(String key, Object value) {
			// Every value is turned into text, and a null becomes the string null.
			params.put(key, String.valueOf(value));
		}
	}

	/** 测量值逐条 GET 上传；全部回答后向调用者报告一次 */
	private static void send(final Context context, final Handler handler, String url,
			boolean bdf, List<Row> rows) {
		// An empty batch returns at once, and the caller's handler hears nothing.
		if (rows.isEmpty()) {
			return;
		}
		// 回调都在主线程上，计数不需同步
		final int[] left = { rows.size() };
		// The counter and flag are one-element arrays so the anonymous callbacks can change them,
		// which a captured local cannot do.
		final boolean[] failed = { false };
		for (final Row row : rows) {
			UploadFileByHttp upload = new UploadFileByHttp();
			upload.setRemoteURL(url);
			upload.RemoteTransmissionByHttp(bdf, null, row.params, context, new NetResultHandler() {
				@Override
				public void onSuccess() {
					// Success flags the row before counting it, so the local flag is set even when
					// other rows in the batch fail.
					markUploaded(context, row);
					done();
				}

				@Override
				public void onFailed() {
					// A failure only sets the flag; the row stays unflagged and is counted like a
					// success.
					failed[0] = true;
					done();
				}

				private void done() {
					// The report goes out when the last row answers. With 3 rows of which one
					// fails, left goes 3, 2, 1, 0, and the caller gets one failure message while
					// the two good rows stay flagged. A row that never answers keeps the report
					// from being sent.
					if (--left[0] == 0) {
						report(handler, !failed[0]);
					}
				}
			});
		}
	}

	/** 心电文件排队上传；一批传完后向调用者报告一次 */
	private static void sendEcg(final Context context, final Handler handler, final List<Row> rows) {
		// Empty input queues nothing and reports nothing.
		if (rows.isEmpty()) {
			return;
		}
		// The single-thread executor runs batches in arrival order, so a second call waits until
		// the first batch has finished.
		ECG_QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				for (Row row : rows) {
					// Each upload blocks this worker until its result arrives or the wait ends, so
					// rows go strictly one after another.
					if (uploadEcgFile(context, row)) {
						markUploaded(context, row);
					} else {
						ok = false;
					}
				}
				// Sends one report per batch, marked failed if any row failed, even though the
				// rows that succeeded are already flagged.
				report(handler, ok);
			}
		});
	}

	/**
	 * Being synchronized, concurrent first calls start only one handler thread. Each call still
	 * returns a new Handler bound to that thread's looper and to the caller's own result queue.
	 */
	private static synchronized Handler ecgResultHandler(final BlockingQueue<Integer> result) {
		if (ecgThread == null) {
			ecgThread = new HandlerThread("ecg-upload");
			ecgThread.start();
		}
		return new Handler(ecgThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the message code is kept. Because the queue holds one item, offer drops any
				// later code, so the first message decides the result.
				result.offer(msg.what);
			}
		};
	}

	private static boolean uploadEcgFile(Context context, Row row) {
		BlockingQueue<Integer> result = new ArrayBlockingQueue<Integer>(1);
		com.telronia.net.UploadFileByHttp upload = new com.telronia.net.UploadFileByHttp(
				ecgResultHandler(result));
		upload.setRemoteURL(URL_ECG);
		// The stored path is resolved relative to the app's files directory.
		File file = new File(context.getFilesDir(), String.valueOf(row.path));
		upload.RemoteTransmissionByHttp(file.getAbsolutePath(), row.card,
				String.valueOf(row.deviceId), "1", String.valueOf(row.hr),
				String.valueOf(row.time));
		try {
			// 上传类的连接和读取超时各 30 秒
			Integer what = result.poll(70, TimeUnit.SECONDS);
			// The 70-second wait covers both 30-second timeouts plus 10 seconds. A timeout leaves
			// what null and counts as a failure, as does any code other than success.
			return what != null && what == com.telronia.net.UploadFileByHttp.HTTP_TRANSMIT_SUCCESS;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the executor thread still sees it; the row counts as
			// failed.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** 上传成功的行置 isup=1，待传列表就不再选它 */
	private static void markUploaded(Context context, Row row) {
		DatabaseHelper helper = new DatabaseHelper(context, DB_NAME, DB_VERSION);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A positive id selects exactly that row. Otherwise time and card select every row that
		// has both values, so two records saved at the same time for the same card are flagged
		// together.
		if (row.id > 0) {
			db.execSQL("update " + row.table + " set isup=1 where id=?", new Object[] { row.id });
		} else {
			// 刚保存的单条记录没有 id，按时间和卡号找
			db.execSQL("update " + row.table + " set isup=1 where time=? and card=?",
					new Object[] { row.time, row.card });
		}
		// Each call opens and closes its own helper, so flagging many rows reopens the database
		// once per row.
		helper.close();
	}

	/** 调用者的 Handler 收到 1110/1111 */
	private static void report(Handler handler, boolean ok) {
		// A null handler means the caller wants no report, so nothing is sent and nothing is
		// logged.
		if (handler == null) {
			return;
		}
		handler.sendEmptyMessage(ok ? UPLOAD_SUCCESS : UPLOAD_FAILED);
		Log.i(TAG, "upload " + (ok ? "ok" : "failed"));
	}
}
