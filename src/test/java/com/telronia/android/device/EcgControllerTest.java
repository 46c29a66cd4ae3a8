/*
 * Runs whole measurement sessions through EcgController, on an adapter bound the way the app binds
 * it, against simulated devices that answer each request kind with scripted frames. measure()
 * registers a device in range, builds the controller and starts the scan. The tests then wait on
 * the Page until a result arrives and inspect the frames the device received, the reported states
 * and the stored rows. The range of simulated devices is cleared before and after each test, so no
 * device leaks between tests.
 */
package com.telronia.android.device;

import static com.telronia.android.AppHost.runUntil;
import static com.telronia.android.AppHost.rows;
import static com.telronia.android.AppHost.logIn;
import static com.telronia.android.device.DeviceSessions.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

import standin.WebServer;

/** Measurement sessions as MainPage's read button runs them: EcgController on the iBridge adapter. */
@RunWith(RobolectricTestRunner.class)
public class EcgControllerTest {
	/**
	 * Kept in a field so end() can destroy it. It stays null if a test fails before measure().
	 */
	private EcgController controller;
	private WebServer web;

	@Before
	public void start() throws Exception {
		BluetoothIBridgeAdapter.clearRange();
		web = WebServer.start().setProxy();
		web.addAccount("130100", "123456", true);
	}

	@After
	public void end() {
		if (controller != null) {
			controller.onDestroy();
		}
		BluetoothIBridgeAdapter.clearRange();
		web.stop();
		WebServer.clearProxy();
	}

	private Page measure(String name, boolean le, Device device) {
		if (device != null) {
			// Only a non-null device is put in range, which lets a scan run with nothing to find.
			// The le flag picks the device's transport type.
			BluetoothIBridgeAdapter.putInRange(new BluetoothIBridgeDevice(name, "00:11:22:33:44:55", le), device);
		}
		Page page = new Page();
		// bindAdapter() idles the main looper to finish binding, so the adapter is ready before
		// the controller uses it.
		controller = new EcgController(app(), page, bindAdapter(), 4097);
		controller.startScan();
		return page;
	}

	@Test
	public void bodyScaleGetsTheStoredProfileAndItsResultIsStored() throws Exception {
		logIn("130100", "123456");
		storeProfile("130100", "1990-05-01", 70, 170, 1);
		// The script follows the exchange. The scale answers the broadcast, acknowledges the
		// user-info frame with a FE frame, and answers READY with the result and a closing
		// acknowledgement.
		Device scale = new Device()
				.on(BROADCAST, hex("4F 0A 12 34 03 56 78 FA B4"))
				.on(USER_INFO, hex("4F 0A 12 34 03 56 78 FE B0"))
				.on(READY, hex("4F 0A 12 34 21 56 78 0A 00 00 00 00 00 00 00 42 68 1B 58 23 01 00 05 14 16 32 2D 0A 37 1E 19 00 08 00 00 00 05 DC DE"),
						hex("4F 0A 12 34 03 56 78 FE B0"));
		final Page page = measure("telronia_Scale", true, scale);
		runUntil(() -> page.body != null);

		// The expected frame is built from the stored profile: synced flag 1, height 170, weight
		// 70 and gender 1. The age is the current year minus 1990, without regard to the
		// birthday's month.
		byte[] expected = userInfoFrame(1, 170, 70, Calendar.getInstance().get(Calendar.YEAR) - 1990, 1);
		List<byte[]> sent = new ArrayList<byte[]>();
		// The list is copied before iterating, because the device may still be appending to it
		// from another thread.
		for (byte[] frame : new ArrayList<byte[]>(scale.received)) {
			// Frames from the app that start with 0x5F are the user-info frames, as userInfoFrame
			// builds them.
			if (frame[0] == 0x5F) {
				sent.add(frame);
			}
		}
		assertEquals(1, sent.size()); // once, acknowledged: no second ack read as the end of upload (16)
		assertArrayEquals(expected, sent.get(0));
		assertEquals(1, Collections.frequency(page.states, 16));
		assertEquals(Arrays.asList(Arrays.asList("170", "7000", "2250", "24.22", "1500", "130100")),
				rows("select height, weight, cast(fat as integer), bmi, bmr, card from bodyW"));
		assertEquals(Arrays.asList(Arrays.asList("520", String.valueOf(0x12345678))),
				rows("select cast(imp as integer), deviceid from bodyW"));
		assertEquals(24.22, page.body.getBmi(), 0.005);
	}

	@Test
	public void frameWithABadChecksumIsDropped() throws Exception {
		Device meter = new Device()
				.on(BROADCAST, hex("4F 06 12 34 02 56 78 43"))
				.on(READY, hex("4F 06 12 34 0C 56 78 06 00 00 38 00 00 00 00 00 00 73"),
						hex("4F 06 12 34 0C 56 78 06 00 00 63 00 00 00 00 00 00 29"), // 9.9, checksum should be 28
						hex("4F 06 12 34 03 56 78 FE BC"));
		final Page page = measure("telronia_Glu", true, meter);
		// Waiting on the first glucose value also gives the bad frame and the acknowledgement a
		// chance to be handled before the table is read.
		runUntil(() -> page.glu != null);

		assertEquals(Arrays.asList(Arrays.asList("56")), rows("select glu from gluW"));
	}
}
