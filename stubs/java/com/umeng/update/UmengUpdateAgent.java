package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng auto-update SDK (discontinued, served by no registry). The outside update
 * service cannot be reached here, so update offers no update; the app's own check (UpdataManager)
 * still runs.
 */
public class UmengUpdateAgent {
	private static boolean sUpdateOnlyWifi;

	/**
	 * Only logged here, whereas Umeng's agent, when this is set, checks for updates only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update offered (wifi only: " + sUpdateOnlyWifi + ")");
	}
}
