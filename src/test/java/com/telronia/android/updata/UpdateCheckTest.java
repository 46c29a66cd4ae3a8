/*
 * Runs the update check against a local web server that publishes a release version and its APK
 * bytes. Each release's version is set relative to the version code the test activity's package
 * reports. With the same version on the server, an UpdataManager created with true shows the
 * latest-version toast and no dialog. With a newer version, one created with false shows an offer
 * dialog, and its positive button downloads the APK and starts an install intent.
 * UpdateManager.checkUpdate given the current version shows nothing at all.
 */
package com.telronia.android.updata;

import static com.telronia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.telronia.android.R;
import com.telronia.android.view.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

/** The update check asks the update server, then says "latest" or offers and downloads the new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private WebServer server;
	private Activity activity;
	private int appVersion;

	@Before
	public void setUp() throws Exception {
		server = WebServer.start().setProxy();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This is the version code that the server's release is set equal to, or one above.
		appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	@After
	public void tearDown() {
		server.stop();
		WebServer.clearProxy();
	}

	@Test
	public void sameVersionOnTheServerIsReportedAsLatestWhenAsked() throws Exception {
		server.setRelease(appVersion, new byte[] { 1 });
		new UpdataManager(activity, true).checkUpdate();
		// The toast only appears after the server has answered, so the test polls for it instead
		// of reading it at once.
		String toast = waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals(activity.getString(R.string.danqianyijinshizuixinbanben), toast);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsOfferedAndItsApkDownloadedAndOpenedForInstall() throws Exception {
		// 50000 bytes in a repeating pattern make a truncated or reordered download fail the byte
		// comparison at the end.
		byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		server.setRelease(appVersion + 1, apk);
		new UpdataManager(activity, false).checkUpdate();

		AlertDialog offer = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at the downloaded file, whose bytes have to equal the
		// published APK exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
		// The download dialog's bar reads 100 once the whole file has arrived.
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void latestVersionIsNotToldUnlessAsked() {
		new UpdateManager(activity).checkUpdate(appVersion, "http://updates.example/api/download/x.apk");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

}
