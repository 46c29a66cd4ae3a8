/*
 * Runs HttpGetResult against a local web server that requests reach through the proxy settings.
 * Each callback's result, data type and code are collected in a blocking queue. The one case stops
 * the server first and expects code 500 with an empty result.
 */
package com.telronia.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class HttpGetResultTest {
	private static final String CHECK = "http://updates.example/api/checkVersion.php?versionCode=1";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The callback's three values reach the test thread through this queue; fetch waits up to 20
	 * seconds for one entry and fails if none arrives.
	 */
	private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
	private WebServer server;

	@Before
	public void startServer() throws Exception {
		server = WebServer.start().setProxy();
	}

	@After
	public void stopServer() {
		server.stop();
		WebServer.clearProxy();
	}

	private Object[] fetch(String url, int type) throws InterruptedException {
		new HttpGetResult((result, dataType, code) -> answers.add(new Object[] { result, dataType, code }), app)
				.getDataFromNet(url, type);
		Object[] answer = answers.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		return answer;
	}

	@Test
	public void unreachableServerAnswers500() throws Exception {
		// The server is stopped, but the proxy set in startServer stays in place, so the request
		// finds nothing listening.
		server.stop();
		Object[] answer = fetch(CHECK, 18);
		assertEquals(500, answer[2]);
		assertEquals("", answer[0]);
	}
}
