/*
 * Writes a small history recording with FileTool_SPP.createEcgDatas, then reads the file back byte
 * by byte to check its 19-byte header and the samples after it.
 */
package com.telronia.android.ecghandle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class FileToolSppTest {

	@Test
	public void historyFileReadsBackAsItsHeaderSays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Integer> datas = new ArrayList<Integer>(Arrays.asList(0x55, 0xaa, 9, 1, 0xce, 80, 255, 0));
		long createtime = 1400000000123L;
		assertTrue(new FileTool_SPP().createEcgDatas(context, datas, 72, createtime));

		// The file is written under files/history/e and named by its creation time with an .avg
		// suffix.
		byte[] file = Files.readAllBytes(new File(context.getFilesDir(),
				"history" + File.separator + "e" + File.separator + createtime + ".avg").toPath());
		assertArrayEquals(new byte[] { 0x55, 0x55 }, Arrays.copyOfRange(file, 0, 2));
		assertEquals(2, file[2]); // 0xce as the fifth value
		// The header as asserted: two 0x55 bytes, a type byte at offset 2, the sample count as 4
		// bytes at offsets 3 to 6, the 8-byte creation time at 7 to 14, then the bytes 1, 0, 0, 0
		// at 15 to 18.
		assertEquals(datas.size(), ByteArrayUtil.byte2Int(Arrays.copyOfRange(file, 3, 7)));
		assertArrayEquals(ByteArrayUtil.to8Bytes(createtime), Arrays.copyOfRange(file, 7, 15));
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, Arrays.copyOfRange(file, 15, 19));
		assertEquals(19 + datas.size(), file.length);
		for (int i = 0; i < datas.size(); i++) {
			// Each sample is stored as one byte, so values such as 255 and 0xce only compare equal
			// after masking with 0xff.
			assertEquals((int) datas.get(i), file[19 + i] & 0xff);
		}
	}
}
