package com.telronia.android.net;

import static org.junit.Assert.assertArrayEquals;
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

import com.ellaza.android.net.HttpHandler;
import com.telronia.android.json.obj.UpdatesObj;
import com.telronia.android.tools.Tools;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class HttpGetResultTest {
	private static final String CHECK = "http://updates.example/api/checkVersion.php?versionCode=1";
	private final Context app = RuntimeEnvironment.getApplication();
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
	public void versionCheckGivesTheReleaseAndItsApk() throws Exception {
		byte[] apk = { 'P', 'K', 3, 4, 9, 8, 7 };
		server.setRelease(7, apk);

		Object[] answer = fetch(CHECK, 18);
		assertEquals(200, answer[2]);
		UpdatesObj update = Tools.getUpdatesJson((String) answer[0]);
		assertEquals(7, update.getCode());

		Object[] download = fetch(update.getUrl(), 17); // type 17 hands over the raw bytes
		assertEquals(200, download[2]);
		assertArrayEquals(apk, (byte[]) download[0]);
	}

	@Test
	public void unreachableServerAnswers500() throws Exception {
		server.stop();
		Object[] answer = fetch(CHECK, 18);
		assertEquals(500, answer[2]);
		assertEquals("", answer[0]);
	}

	@Test
	public void cachedAnswerIsServedWhenTheServerIsGone() throws Exception {
		server.setRelease(3, new byte[] { 1 });
		byte[] first = cachedGet().clone();
		server.stop();
		assertArrayEquals(first, cachedGet());
		assertEquals(3, Tools.getUpdatesJson(new String(first, "UTF-8")).getCode());
	}

	private byte[] cachedGet() throws InterruptedException {
		YCHttpHandler handler = new YCHttpHandler(app);
		handler.setRequest(CHECK, HttpHandler.HttpRequestType.GET);
		handler.setCache(HttpHandler.CacheType.ONE_DAY);
		handler.setHttpHandlerListener((code, message, entity) -> answers.add(new Object[] { entity, code }));
		handler.execute();
		Object[] answer = answers.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		assertEquals(200, answer[1]);
		return (byte[]) answer[0];
	}
}
