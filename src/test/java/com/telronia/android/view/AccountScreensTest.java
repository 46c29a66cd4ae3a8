/*
 * Drives MainActivity's account and information pages end to end through AppHost, which launches
 * the app, idles its loopers and serves accounts, uploads, releases and records from its web
 * server. setUp registers card 123456 with a full profile, installs a media provider for camera
 * output Uris and sets the two start-up preferences before launch. The helpers find views on the
 * current page, click and idle, fill the login and activation forms, wait for a page index or a
 * toast, and read the iccard table through DatabaseHelper. The tests then compare what the pages
 * show with the state of the server and the database.
 */
package com.telronia.android.view;

import static com.telronia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telronia.android.AppHost;
import com.telronia.android.HorizontalActivity;
import com.telronia.android.MainActivity;
import com.telronia.android.R;
import com.telronia.android.control.MAnimation;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.device.HttpRequestTool;
import com.telronia.android.ecghandle.DatabaseHelper;
import com.telronia.android.ecghandle.FileTool;
import com.telronia.android.model.FilterObj;
import com.telronia.android.model.KnowledgInfo;
import com.telronia.android.tools.Tools;

import standin.WebServer;

/**
 * The account and information screens as a person uses them, against the stand-in web server:
 * login, card activation, user centre, avatar, More page, ECG service records, knowledge.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * This is card 123456 padded with leading zeros to 18 digits, the form the app stores. The 888
	 * login later becomes 000000000000000888 the same way.
	 */
	private static final String CARD = "000000000000123456";
	private Application app;
	private MainActivity activity;
	/**
	 * Kept so a test can find the file that the provider mapped to a camera output Uri.
	 */
	private MediaProvider media;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This has to run before AppHost.server is used in the next line.
		AppHost.prepare();
		WebServer.Account a = AppHost.server.addAccount("123456", "654321", true);
		a.name = "Li Lei";
		a.birthday = "1980-05-06";
		a.gender = 1;
		a.crowd = 1;
		a.tall = 175;
		a.weight = 70;
		// Registered under the media store authority, so media Uris in these tests resolve to this
		// provider.
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Both flags are committed before launch, so the app reads them as true from its first
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isKnow", true)
				.putBoolean("statement", true).commit();
		activity = (MainActivity) AppHost.launch();
	}

	@After
	public void tearDown() {
		// The proxy is cleared as well, because some tests point http.proxyPort at port 1.
		AppHost.shutdown();
		WebServer.clearProxy();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginStoresTheProfileAndOpensTheUserCentre() throws Exception {
		click(R.id.layout_main_login);
		// Clicking the login entry while logged out opens page 5, the page that holds the login
		// fields.
		assertEquals(5, activity.getCurrentPageIndex());
		login("123456", "654321");
		// Page 21 is where a successful login lands; the next test reads the profile texts from
		// it.
		waitForPage(21);

		// The typed card 123456 is stored in its padded 18-digit form.
		assertEquals(CARD, app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("icCard", null));
		assertTrue(app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("islogin", false));
		// The login also writes the server's profile into the local iccard row, with the name,
		// password and height checked here.
		String[] row = iccard(CARD);
		assertEquals("Li Lei", row[0]);
		assertEquals("654321", row[1]);
		assertEquals("175", row[2]);
	}

	@Test
	public void userCentreShowsTheStoredProfileAndSwitchesAccount() throws Exception {
		AppHost.server.addAccount("888", "111111", true).name = "Han Mei";
		click(R.id.layout_main_login);
		login("123456", "654321");
		waitForPage(21);
		// texts gathers the text shown in the activity. The profile appears with the app's own
		// labels: gender 1 as 男, weight 70 as 70.0Kg, and height 175 without decimals.
		List<String> texts = AppHost.texts(activity);
		assertTrue(texts.toString(), texts.contains("IC卡号：" + CARD));
		assertTrue(texts.contains("姓名：Li Lei"));
		assertTrue(texts.contains("性别：男"));
		assertTrue(texts.contains("体重：70.0Kg"));
		assertTrue(texts.contains("身高：175cm"));
		assertTrue(texts.contains("人群：业余运动员"));
		assertTrue(texts.contains("是否激活：已激活"));

		// btn_select goes back to the login page so that another card can log in.
		click(R.id.btn_select);
		assertEquals(5, activity.getCurrentPageIndex());
		login("888", "111111");
		// The index may already read 21, so the wait is for the new name rather than for a page
		// change.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(activity).contains("姓名：Han Mei") ? true : null;
			}
		});
		assertEquals("000000000000000888",
				app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("icCard", null));
	}

	@Test
	public void notActivatedCardIsActivatedThroughTheFormThenLogsIn() throws Exception {
		// An account that is not activated; a login with any password makes the app offer
		// activation.
		AppHost.server.addAccount("777", "", false).hospitalNumber = "H9";
		click(R.id.layout_main_login);
		login("777", "x");
		AlertDialog offer = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		// Accepting the offer opens page 6, the activation form.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(6, activity.getCurrentPageIndex());

		// The fields go in the order name, weight, height, card, phone, password, then password
		// again.
		fillForm("Wang Fang", "60", "165", "777", "13912345678", "abc123", "abc123");
		click(R.id.register_age);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1985, 2, 9);
		// DatePicker months count from 0, so month 2 arrives on the server as the third month.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((RadioButton) view(R.id.register_gril)).setChecked(true);
		((Spinner) view(R.id.register_spinner)).setSelection(2);
		// The girl radio button and spinner position 2 reach the server as gender 0 and crowd 2.
		AppHost.idle();
		System.setProperty("http.proxyPort", "1"); // the server can't be reached: told, the form stays
		ShadowToast.reset();
		click(R.id.register_btn_ok);
		assertEquals(app.getString(R.string.toast_net_error), toast());
		assertEquals(6, activity.getCurrentPageIndex());
		// setProxy points requests back at the running server, which undoes the port-1 setting.
		AppHost.server.setProxy();
		ShadowToast.reset();
		click(R.id.register_btn_ok);
		// A successful activation returns to the login page, page 5, with a success toast.
		waitForPage(5);
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());

		WebServer.Account a = AppHost.server.account("777");
		assertTrue(a.activated);
		assertEquals("Wang Fang", a.name);
		assertEquals("1985年3月9日", a.birthday);
		assertEquals("abc123", a.pwd);
		assertEquals("13912345678", a.mobile);
		assertEquals(0, a.gender);
		assertEquals(2, a.crowd);
		assertEquals(165, a.tall);
		assertEquals(60, a.weight);

		// The new password now logs in, because activation stored it as the account's pwd.
		login("777", "abc123");
		waitForPage(21);
		assertTrue(AppHost.texts(activity).contains("姓名：Wang Fang"));
	}

	@Test
	public void backFromTheActivationFormReturnsToLogin() throws Exception {
		AppHost.server.addAccount("777", "", false);
		click(R.id.layout_main_login);
		login("777", "x");
		waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		click(R.id.register_btn_back);
		AppHost.idle();
		assertEquals(5, activity.getCurrentPageIndex());
	}

	@Test
	public void avatarIsTakenCroppedUploadedStoredAndShown() throws Exception {
		loginAndGoHome();
		click(R.id.avatarImg);
		// The avatar click opens a popup window whose take-photo button starts the camera for a
		// result.
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhotoBtn).performClick();
		ShadowActivity sa = shadowOf((Activity) activity);
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes its photo where it was asked to (Android gave the file a media Uri)
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A blue 640 px JPEG is written to the file the provider mapped to the output Uri,
		// standing for the camera's photo.
		byte[] photo = jpeg(Color.BLUE, 640);
		Files.write(media.files.get(out).toPath(), photo);
		// Returning RESULT_OK makes the activity start a crop of that same photo file.
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop input has to be the photo file itself, byte for byte.
		assertArrayEquals(photo, Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
		ShadowToast.reset();
		// The crop result carries a 300 by 300 blue bitmap under "data", built by cropResult.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, cropResult(Color.BLUE));
		waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

		// The app saves the cropped image as temphead.jpg, and the server has to hold exactly
		// those bytes for the card.
		byte[] sent = Files.readAllBytes(new File(app.getFilesDir(), "temphead.jpg").toPath());
		assertArrayEquals(sent, AppHost.server.icon(CARD));
		// The upload URL the server returns is also stored in the imgpath column of the card's
		// iccard row.
		String url = AppHost.server.account(CARD).icon;
		assertTrue(url, url.startsWith("http://upload.example/"));
		assertEquals(url, iccard(CARD)[3]);

		// shown again from the server: the user centre loads it through the image loader
		click(R.id.layout_main_login);
		final ImageView avatar = (ImageView) view(R.id.avatar_Img);
		// The placeholder is captured first, so the wait can tell when the loaded image replaces
		// it.
		final Drawable placeholder = avatar.getDrawable();
		Bitmap shown = waitFor(new Callable<Bitmap>() {
			public Bitmap call() {
				return avatar.getDrawable() != placeholder
						? ((BitmapDrawable) avatar.getDrawable()).getBitmap() : null;
			}
		});
		// Only the centre pixel is checked, with loose bounds on blue and red, because the image
		// went through JPEG compression on the way.
		int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.red(c) < 50);
	}

	@Test
	public void moreBacksUpAndRestoresTheHistory() throws Exception {
		openMore();
		File avg = new File(app.getFilesDir(), "history/e/1000.avg");
		avg.getParentFile().mkdirs();
		// A minimal history file: two 0x55 head bytes followed by four more bytes.
		Files.write(avg.toPath(), new byte[] { 0x55, 0x55, 0, 7, 8, 9 });
		click(R.id.tv_backup);
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
		// The backup is history.zip in the backup directory that Tools.getProPath gives.
		assertTrue(new File(Tools.getProPath("backup"), "history.zip").isFile());

		// The file is deleted before the restore, so its return proves the restore wrote it back
		// from the zip.
		avg.delete();
		click(R.id.tv_regain);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] { 0x55, 0x55, 0, 7, 8, 9 }, Files.readAllBytes(avg.toPath()));
	}

	@Test
	public void moreChecksForAnUpdate() throws Exception {
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		openMore();
		// The release is published after the More page opens and before the click, one version
		// above the installed one.
		AppHost.server.setRelease(version + 1, new byte[] { 1, 2 });
		click(R.id.tv_update);
		AlertDialog offer = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// A dialog only counts as the offer while it is showing.
				return d != null && d.isShowing() ? d : null;
			}
		});
		assertEquals(app.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		AppHost.idle();
		// Once the offer is up, no progress dialog may still be showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("still checking", d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void ecgServiceRecordsAreListedAndOneOpensOnTheEcgScreen() throws Exception {
		loginAndGoHome();
		long now = System.currentTimeMillis();
		List<EcgData> ecgs = new ArrayList<EcgData>();
		for (int i = 0; i < 2; i++) {
			// Two recordings, timed one and two minutes before now. Each path is also where
			// FileTool then writes that recording's 300 samples.
			EcgData d = new EcgData(now - (2 - i) * 60000L, "history/e/" + i + ".avg", 70 + i, 5, -1);
			ArrayList<Integer> samples = new ArrayList<Integer>();
			for (int k = 0; k < 300; k++) {
				// Masking with 0x7f keeps each sample between 0 and 127, with a different step for
				// each recording.
				samples.add((k * (i + 3)) & 0x7f);
			}
			d.setEcgList(samples);
			new FileTool().createEcgDatas(app, d, d.getPath());
			ecgs.add(d);
		}
		// Uploads both recordings; the wait ends once the server holds two ecg records.
		HttpRequestTool.httpEcgNew(ecgs, app, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.server.records("ecg").size() == 2 ? true : null;
			}
		});
		// the ECG service's session as LoginPage.onResult(14) keeps it (no request of the app asks for it)
		Tools.setLoginSessionId(app, AppHost.server.openSession(CARD));

		// Page 14 lists the ECG service records once the server's list arrives, so the wait is for
		// two rows.
		activity.showPage(1, 14, -1, null, -1, MAnimation.push_left_in, MAnimation.push_left_out);
		final ViewGroup list = (ViewGroup) view(R.id.ecg_services_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2 ? true : null;
			}
		});
		AppHost.idle();
		assertEquals(View.GONE, view(R.id.tv_no_ecg_data).getVisibility());
		List<String> texts = AppHost.texts(activity);
		// The loading-dialog text must be gone once the list is filled.
		assertFalse(texts.toString(), texts.contains(app.getString(R.string.dialog_load_data)));
		// Milliseconds are dropped before formatting, to match the second resolution of the list.
		// For example, a time of 125678 ms becomes 125000.
		String newest = Tools.formatTime(now - 60000L - (now - 60000L) % 1000);
		String oldest = Tools.formatTime(now - 120000L - (now - 120000L) % 1000);
		// The newest record is listed first.
		assertEquals(newest, ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
		assertEquals(oldest, ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

		// Row 1 is the older recording; its button fetches the file and starts HorizontalActivity.
		list.getChildAt(1).findViewById(R.id.btn_how_ecg).performClick();
		final ShadowActivity sa = shadowOf((Activity) activity);
		Intent open = waitFor(new Callable<Intent>() {
			public Intent call() {
				return sa.peekNextStartedActivity();
			}
		});
		assertEquals(HorizontalActivity.class.getName(), open.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so reading 2 shows that the list set the type.
		assertEquals(2, open.getIntExtra("Extra_EcgType", 0));
		File got = new File(app.getFilesDir(), open.getStringExtra("Extra_EcgFilePath"));
		// The fetched file has to equal the bytes the server holds for its first ecg record.
		assertArrayEquals(AppHost.server.records("ecg").get(0).file, Files.readAllBytes(got.toPath()));

		Activity ecg = AppHost.next(activity);
		// The ECG screen shows its heart-rate label followed by 0.
		assertTrue(AppHost.texts(ecg).toString(), AppHost.texts(ecg).contains(
				app.getString(R.string.label_ecg_hr) + "0"));
	}

	@Test
	public void knowledgePageShowsTheDetailItIsGiven() throws Exception {
		// The detail text reaches page 12 as the tag of a FilterObj.
		KnowledgInfo info = new KnowledgInfo(0, "Blood pressure");
		info.setDetail("Measure at rest.");
		FilterObj filter = new FilterObj();
		filter.setTag(info);
		activity.showPage(1, 12, -1, filter, -1, MAnimation.push_left_in, MAnimation.push_left_out);
		AppHost.idle();
		assertEquals("Measure at rest.", ((TextView) view(R.id.tv_content)).getText().toString());
		// Back from the knowledge page leads to page 1.
		click(R.id.titlebar_knowledge_btn_back);
		assertEquals(1, activity.getCurrentPageIndex());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void loginAnswerCodesGiveTheirMessages() throws Exception {
		// Card 555 is not activated and carries hospital number H1, which the refused login below
		// still stores.
		AppHost.server.addAccount("555", "", false).hospitalNumber = "H1";
		click(R.id.layout_main_login);
		// Each loginToast call clears old toasts, logs in and returns the next message. The cases
		// are a wrong password, an empty card, an unknown card, a card longer than 18 digits, and
		// a card that is not activated.
		assertEquals("密码错误！", loginToast("123456", "000000"));
		assertEquals("ic卡号和密码不能为空", loginToast("", "654321"));
		assertEquals("ic卡号为空或类型错误！", loginToast("999", "654321"));
		// 19 digits, one more than the 18 the app pads cards to.
		assertEquals("ic卡号位数大于18位！", loginToast("1234567890123456789", "654321"));
		assertEquals("卡未激活！", loginToast("555", "x"));
		assertEquals("H1", app.getSharedPreferences("isHospitalNum", Context.MODE_PRIVATE)
				.getString("hospitalnumber", null));
		// The card that is not activated also leaves the activation offer dialog up, with the
		// isActived text as its message.
		assertEquals(app.getString(R.string.isActived),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// None of these refused logins stores a card.
		assertFalse(app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).contains("icCard"));
		System.setProperty("http.proxyPort", "1"); // the server can't be reached
		// With the proxy on port 1, even the correct password only yields the net-error toast.
		assertEquals(app.getString(R.string.toast_net_error), loginToast("123456", "654321"));
	}

	@Test
	public void registerRefusesAnEmptyAndAMalformedField() throws Exception {
		AppHost.server.addAccount("777", "", false);
		FilterObj filter = new FilterObj();
		// Page 6, the activation form, is opened directly, with the padded card as the filter's
		// tag.
		filter.setTag("000000000000000777");
		activity.showPage(5, 6, -1, filter, -1, MAnimation.push_left_in, MAnimation.push_left_out);
		AppHost.idle();
		fillForm("", "60", "165", "777", "13912345678", "abc123", "abc123");
		((EditText) view(R.id.register_age)).setText("1985年3月9日");
		// The birthday field holds text in the form the date picker writes, so the only field that
		// is wrong is the empty name.
		click(R.id.register_btn_ok);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// A five-digit phone number is refused next.
		fillForm("Wang Fang", "60", "165", "777", "12345", "abc123", "abc123");
		click(R.id.register_btn_ok);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// Neither refusal reaches the server, so the account stays not activated.
		assertFalse(AppHost.server.account("777").activated);
	}

	@Test
	public void refusedAvatarUploadIsToldAndNotStored() throws Exception {
		loginAndGoHome();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the upload is refused before any request, with the
		// check-mobile-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.toast_net_failed_checkout_mobile), uploadAvatar());
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The test waits for the first attempt's progress dialog to close before starting the
		// second attempt.
		waitFor(() -> progress.isShowing() ? null : true);
		shadowOf(cm).setActiveNetworkInfo(network);
		// After the server-side password changes, the server refuses the upload and the toast
		// reads 头像上传失败 followed by 0.
		AppHost.server.account(CARD).pwd = "changed";
		assertEquals("头像上传失败0", uploadAvatar());
		// A refused upload leaves no icon on the server and an empty imgpath in the iccard row.
		assertEquals(null, AppHost.server.icon(CARD));
		assertEquals("", iccard(CARD)[3]);
	}

	// ------------------------------------------------------------------ helpers

	/** Picks a picture from the gallery, crops it and waits for the upload's message. */
	private String uploadAvatar() throws Exception {
		click(R.id.avatarImg);
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pickPhotoBtn).performClick();
		ShadowActivity sa = shadowOf((Activity) activity);
		ShadowActivity.IntentForResult gallery = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Any media Uri will do; the test only checks that the crop is asked to work on it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		ShadowToast.reset();
		sa.receiveResult(crop.intent, Activity.RESULT_OK, cropResult(Color.RED));
		return toast();
	}

	/**
	 * Every lookup goes through the current page's view, so an id only resolves on the page being
	 * shown.
	 */
	private View view(int id) {
		return activity.getCurrentPageObj().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling after each click lets the work the page posts run before the next step reads any
		// state.
		AppHost.idle();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void login(String card, String pwd) {
		type(R.id.login_et_user, card);
		type(R.id.login_et_pwd, pwd);
		click(R.id.login_btn_login);
	}

	private String loginToast(String card, String pwd) throws Exception {
		ShadowToast.reset();
		login(card, pwd);
		return toast();
	}

	/**
	 * Returns the first toast that exists, so callers reset ShadowToast first, or they may get an
	 * older message.
	 */
	private static String toast() throws Exception {
		return waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	/**
	 * Logs in with the card from setUp, then backs out of page 21 to page 1.
	 */
	private void loginAndGoHome() throws Exception {
		click(R.id.layout_main_login);
		login("123456", "654321");
		waitForPage(21);
		click(R.id.titlebar_usercenter_btn_back);
		assertEquals(1, activity.getCurrentPageIndex());
	}

	private void openMore() {
		// Menu item 2 opens page 3, the More page with backup, restore and update.
		AppHost.menuItem(activity, 2);
		assertEquals(3, activity.getCurrentPageIndex());
	}

	private void fillForm(String name, String weight, String high, String card, String phone,
			String pwd, String again) {
		type(R.id.register_name, name);
		type(R.id.register_weight, weight);
		type(R.id.register_high, high);
		type(R.id.register_card, card);
		type(R.id.register_num, phone);
		type(R.id.register_pwd, pwd);
		type(R.id.register_password, again);
	}

	/**
	 * After the index matches, the loopers are idled once more so the work posted by the page
	 * switch runs.
	 */
	private void waitForPage(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getCurrentPageIndex() == id ? true : null;
			}
		});
		AppHost.idle();
	}

	/** name, pswd, tall, imgpath of the card's iccard row */
	private String[] iccard(String card) {
		// Opens the app's telroniaW database through DatabaseHelper at its current version.
		DatabaseHelper helper = new DatabaseHelper(app, "telroniaW", DatabaseHelper.VERSION);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("iccard", new String[] { "name", "pswd", "tall", "imgpath" }, "card=?",
				new String[] { card }, null, null, null);
		// The test fails if the card has no row.
		assertTrue(c.moveToFirst());
		String[] row = { c.getString(0), c.getString(1), c.getString(2), c.getString(3) };
		c.close();
		helper.close();
		return row;
	}

	private static Intent cropResult(int color) {
		// A 300 by 300 bitmap of one colour, put under "data", the extra a crop result is read
		// from.
		Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return new Intent().putExtra("data", bm);
	}

	/**
	 * A one-colour square compressed as a JPEG at quality 90, used as the camera's photo.
	 */
	private static byte[] jpeg(int color, int size) {
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Android's media provider as far as the camera intent needs it: Android gives the file that
	 * an app names as EXTRA_OUTPUT a media Uri (scan_file), behind which the camera writes the file.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Maps each Uri handed out to the path that scan_file was given, so the test can write the
		 * photo to that path.
		 */
		final Map<Uri, File> files = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (!"scan_file".equals(method)) {
				return null;
			}
			// Uris are numbered from the map's size plus 1, so the first scan gives .../media/1.
			// Scanning the same path twice gives a new Uri each time.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, new File(arg));
			Bundle out = new Bundle();
			// The new Uri goes back under EXTRA_STREAM in the result bundle.
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

}
