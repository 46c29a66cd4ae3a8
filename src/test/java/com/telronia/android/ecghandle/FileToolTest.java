/*
 * Round-trips ECG samples through FileTool. createEcgDatas writes an EcgData's sample list to a
 * named file in the app's files directory, and readEcgFromFile returns the same list. A file whose
 * first bytes are not the expected ECG head reads back as null.
 */
package com.telronia.android.ecghandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.telronia.android.devdata.EcgData;

@RunWith(RobolectricTestRunner.class)
public class FileToolTest {

	@Test
	public void ecgRecordingReadsBackTheSamplesWritten() {
		Context context = RuntimeEnvironment.getApplication();
		// The samples cover 0, 127, -127 and other negatives, so signed values have to come back
		// unchanged after the write and read.
		ArrayList<Integer> samples = new ArrayList<Integer>(Arrays.asList(0, 12, 127, -5, -127, 64, 3));
		EcgData data = new EcgData();
		data.setEcgList(samples);
		FileTool tool = new FileTool();
		tool.createEcgDatas(context, data, "ecg.avg");

		assertEquals(samples, tool.readEcgFromFile(context.getFilesDir() + File.separator + "ecg.avg"));
	}

	@Test
	public void fileWithoutTheEcgHeadIsRefused() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other.avg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
		}
		assertNull(new FileTool().readEcgFromFile(file.getPath()));
	}
}
