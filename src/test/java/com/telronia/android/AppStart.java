package com.telronia.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/**
 * Starts the app under Robolectric, its host here (`mvn -B test -Dtest=AppStart`): shows the
 * first screen, writes its screenshot to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		try {
			Activity activity = AppHost.launch();
			Activity next;
			// Follows each activity the shown one starts, so the screenshot shows the last screen
			// reached.
			while ((next = AppHost.next(activity)) != null) {
				activity = next;
			}
			System.out.println("screenshot: " + AppHost.screenshot(activity, "start").getAbsolutePath());
			for (String text : AppHost.texts(activity)) {
				System.out.println("  " + text);
			}
		} finally {
			AppHost.shutdown();
		}
	}
}
