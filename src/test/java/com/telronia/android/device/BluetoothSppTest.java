/*
 * Drives BluetoothSPP's frame parser with scripted device frames and checks what reaches the
 * recording Page, the local tables and the test web server. Each test feeds whole frames through
 * receive, byte by byte, and then reads rows back with AppHost.rows. The glucose test also waits
 * for an upload. start() registers the account that logIn uses, so uploads made under that card
 * have an account to land on. JUnit builds a new instance for each test method, so every test gets
 * its own parser and Page.
 */
package com.telronia.android.device;

import static com.telronia.android.AppHost.runUntil;
import static com.telronia.android.AppHost.rows;
import static com.telronia.android.AppHost.logIn;
import static com.telronia.android.device.DeviceSessions.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telronia.android.ecghandle.FileTool;

import standin.WebServer;

/** BluetoothSPP (Android 4.2 and older) parses the same frames, fed to its reader's entry AddRecDatas. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSppTest {
	private final Page page = new Page();
	/**
	 * Built once per test instance, together with the Page that collects its callbacks; end()
	 * calls onDestroy on it.
	 */
	private final BluetoothSPP spp = new BluetoothSPP(app(), page, 4097);
	private WebServer web;

	@Before
	public void start() throws Exception {
		web = WebServer.start().setProxy();
		web.addAccount("130100", "123456", true);
	}

	@After
	public void end() {
		// The parser is shut down before the server stops, and the proxy is cleared last, so the
		// next test starts from no proxy.
		spp.onDestroy();
		web.stop();
		WebServer.clearProxy();
	}

	private void receive(byte[]... frames) {
		for (byte[] frame : frames) {
			for (byte b : frame) {
				// AddRecDatas takes an int, and the mask makes it unsigned: byte 0xFE is -2 in
				// Java and becomes 254 here. Without the mask, every byte above 0x7F would arrive
				// negative.
				spp.AddRecDatas(b & 0xFF);
			}
		}
	}

	@Test
	public void glucoseSessionStoresUploadsAndReportsTheValue() throws Exception {
		logIn("130100", "123456");
		// The three frames are fed back to back with no gaps. The page value and the gluW row are
		// checked right after receive with no wait, so parsing and storing are expected to finish
		// inside AddRecDatas.
		receive(hex("4F 06 12 34 02 56 78 43"),
				hex("4F 06 12 34 0C 56 78 06 00 00 38 00 00 00 00 00 00 73"),
				hex("4F 06 12 34 03 56 78 FE BC"));

		assertEquals(56, page.glu.getGlu());
		assertEquals(Arrays.asList(Arrays.asList("56", "130100")), rows("select glu, card from gluW"));
		// Only the upload is asynchronous, so the test waits for the server to hold exactly one
		// glu record before reading its field.
		runUntil(() -> web.records("glu").size() == 1);
		assertEquals("56", web.records("glu").get(0).fields.get("glu"));
	}

	@Test
	public void ecgSessionInSingleModeStoresTheRowAndTheSamples() {
		byte[] data = hex("4F 02 12 34 0A 56 78 02 01 00 48 80 90 70 80 E4");
		// The same data frame is sent twice, and its four samples are repeated in the eight values
		// read back from the file below.
		receive(hex("4F 02 12 34 02 56 78 47"), hex("4F 02 12 34 04 56 78 FC 01 BC"), data, data,
				hex("4F 02 12 34 03 56 78 FE B8"));

		List<List<String>> rows = rows("select hr, path from ecgW");
		assertEquals("72", rows.get(0).get(0));
		// The path column is relative, so it is joined to the app's files directory before the
		// samples are read.
		assertEquals(Arrays.asList(0, -16, 16, 0, 0, -16, 16, 0),
				new FileTool().readEcgFromFile(app().getFilesDir() + File.separator + rows.get(0).get(1)));
	}

	@Test
	public void bodyScaleResultIsStoredWithTheProfileHeight() {
		logIn("130100", "123456");
		// The stored profile supplies the height: the asserted height of 170 matches the
		// profile's, not a value written in these frames.
		storeProfile("130100", "1990-05-01", 70, 170, 1);
		receive(hex("4F 0A 12 34 03 56 78 FA B4"), hex("4F 0A 12 34 03 56 78 FE B0"),
				hex("4F 0A 12 34 21 56 78 0A 00 00 00 00 00 00 00 42 68 1B 58 23 01 00 05 14 16 32 2D 0A 37 1E 19 00 08 00 00 00 05 DC DE"),
				hex("4F 0A 12 34 03 56 78 FE B0"));

		assertEquals(Arrays.asList(Arrays.asList("170", "7000", "2250", "24.22", "1500")),
				rows("select height, weight, cast(fat as integer), bmi, bmr from bodyW"));
		assertEquals(Arrays.asList(Arrays.asList("520", String.valueOf(0x12345678))),
				rows("select cast(imp as integer), deviceid from bodyW"));
		assertEquals(24.22, page.body.getBmi(), 0.005);
	}

	@Test
	public void bloodFatSignsKeepTheDeviceCodes() {
		receive(hex("4F 06 12 34 02 56 78 43"),
				hex("4F 06 12 34 0D 56 78 06 07 00 00 00 00 00 00 3E 04 34 43"),
				hex("4F 06 12 34 0D 56 78 06 08 00 00 00 00 00 00 3C 01 14 6B"),
				hex("4F 06 12 34 03 56 78 FE BC"));

		// The cholesterol and HDL values are paired with their sign columns, which must hold the
		// codes the device sent, not values derived from them.
		assertEquals(Arrays.asList(Arrays.asList("452", "62", "120", "60")),
				rows("select chol, cholSign, hdlc, hdlcSign from bdfW"));
	}

	@Test
	public void noiseBetweenFramesDoesNotSpoilTheNextFrame() {
		// A lone byte arrives between two frames. The parser must skip it and still accept the
		// following reading, so exactly one row is left.
		receive(hex("4F 06 12 34 02 56 78 43"), hex("07"),
				hex("4F 06 12 34 0C 56 78 06 00 00 38 00 00 00 00 00 00 73"),
				hex("4F 06 12 34 03 56 78 FE BC"));

		assertEquals(Arrays.asList(Arrays.asList("56")), rows("select glu from gluW"));
	}

	@Test
	public void frameWithABadChecksumIsDropped() {
		// The second reading frame fails its checksum, so only the first value reaches gluW.
		receive(hex("4F 06 12 34 02 56 78 43"),
				hex("4F 06 12 34 0C 56 78 06 00 00 38 00 00 00 00 00 00 73"),
				hex("4F 06 12 34 0C 56 78 06 00 00 63 00 00 00 00 00 00 29"),
				hex("4F 06 12 34 03 56 78 FE BC"));

		assertEquals(Arrays.asList(Arrays.asList("56")), rows("select glu from gluW"));
	}
}
