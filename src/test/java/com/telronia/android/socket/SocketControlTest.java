/*
 * Drives SocketControl against a local DataSocketServer whose address reaches the control through
 * the telronia.socket.host and telronia.socket.port system properties. The login helper registers
 * a listener that records every state the control reports. It then polls up to 500 times, sleeping
 * 20 ms and idling the main looper each time, until a state arrives. A card the server knows
 * yields LOAD_OK, after which data and a keep-alive travel over the same open socket. A card it
 * does not know yields LOAD_FAILE.
 */
package com.telronia.android.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import standin.DataSocketServer;

@RunWith(RobolectricTestRunner.class)
public class SocketControlTest {

	/**
	 * These match the state codes that onSocketStateResponed delivers for a refused and an
	 * accepted login.
	 */
	private static final int LOAD_FAILE = 1;
	private static final int LOAD_OK = 3;

	private DataSocketServer server;
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void startServer() throws Exception {
		// Port 0 leaves the choice of port to the server, and getPort reports the chosen one for
		// the system property.
		server = new DataSocketServer(0);
		System.setProperty("telronia.socket.host", "127.0.0.1");
		System.setProperty("telronia.socket.port", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("telronia.socket.host");
		System.clearProperty("telronia.socket.port");
		server.close();
	}

	private SocketControl login() throws InterruptedException {
		SocketControl control = new SocketControl(RuntimeEnvironment.getApplication(),
				new SocketControl.OnHelperListener() {
					public void onSocketStateResponed(int respone) {
						states.add(respone);
					}
				});
		control.login("user");
		for (int i = 0; i < 500 && states.isEmpty(); i++) {
			Thread.sleep(20);
			// The main looper is idled on every pass so that any state posted to it reaches the
			// listener.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return control;
	}

	@Test
	public void knownCardLogsInThenDataAndKeepAliveGoOverTheOpenSocket() throws Exception {
		server.addCard("000000000000000001");
		SocketControl control = login();
		assertEquals(Arrays.asList(LOAD_OK), states);

		assertTrue(control.sendData(new ArrayList<Integer>(Arrays.asList(1, 72, 200, 0))));
		assertEquals(Arrays.asList(1, 72, 200, 0), server.takeData(5000));
		assertTrue(control.keepAlive());
		assertEquals(1, server.getKeepAlives());
	}

	@Test
	public void unknownCardIsRefused() throws Exception {
		server.addCard("000000000000000002");
		login();
		assertEquals(Arrays.asList(LOAD_FAILE), states);
	}
}
