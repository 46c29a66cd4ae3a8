package com.telronia.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void historyBackupRestoresTheFolder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File history = new File(app.getFilesDir(), "history");
		File ecg = new File(history, "e/1700000000000.avg");
		File spo2 = new File(history, "e/spo2/1700000000001.avg");
		spo2.getParentFile().mkdirs();
		Files.write(ecg.toPath(), new byte[] { 0x55, 0x55, 0, 1, 2, 3 });
		Files.write(spo2.toPath(), new byte[] { 0x55, 0x55, 9 });
		File backup = new File(app.getCacheDir(), "telronia/backup/");

		Tools.doHistoryZip(history.getPath(), backup.getPath() + "/");
		File zip = new File(backup, "history.zip");
		assertTrue(zip.isFile());
		File restored = new File(app.getCacheDir(), "restore/history");
		Tools.doHistoryZip(zip.getPath(), restored.getPath());

		assertArrayEquals(Files.readAllBytes(ecg.toPath()),
				Files.readAllBytes(new File(restored, "e/1700000000000.avg").toPath()));
		assertArrayEquals(Files.readAllBytes(spo2.toPath()),
				Files.readAllBytes(new File(restored, "e/spo2/1700000000001.avg").toPath()));
	}
}
