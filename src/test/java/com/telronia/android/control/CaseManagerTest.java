package com.telronia.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telronia.android.model.CaseInfo;
import com.telronia.android.tools.Tools;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reference ECG cases come from the assets, each with its name, detail and image. */
@RunWith(RobolectricTestRunner.class)
public class CaseManagerTest {

	@Test
	public void shippedCasesAreListedAndTheirImagesLoad() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<CaseInfo> cases = CaseManager.getCaseLists(context);

		assertEquals(6, cases.size());
		assertEquals("\u7aa6\u6027\u5fc3\u52a8\u8fc7\u901f", cases.get(0).getName()); // 窦性心动过速
		assertEquals("cases/sinus_tachycardia.png", cases.get(0).getAssetPath());
		for (CaseInfo c : cases) {
			assertTrue(c.getName(), c.getDetail().length() > 10);
			Bitmap image = Tools.getImageFromAssetsFile(context, c.getAssetPath());
			assertNotNull(c.getAssetPath(), image);
			// a coloured shape in the middle of a white picture
			assertEquals(Color.WHITE, image.getPixel(2, 2));
			assertNotEquals(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
		}
	}
}
