/*
 * Checks that the circle progress screen's ring, whose maximum is 100, goes up by one for each 50
 * ms of main-looper time, from 0 to 100. It then checks that the ring stops there, with no message
 * 101 left queued on the activity's handler.
 */
package com.telronia.android.ecghandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.telronia.android.R;

@RunWith(RobolectricTestRunner.class)
public class CirclePbActivityTest {

	@Test
	public void ringCountsFromZeroToHundredEveryFiftyMillisThenStops() {
		CirclePbActivity activity = Robolectric.buildActivity(CirclePbActivity.class).setup().get();
		CircleProgressBarView ring = (CircleProgressBarView) activity.findViewById(R.id.circleProgressBar);
		assertEquals(100, ring.getMax());

		// The ring starts at -1, so a value of 0 can only come from the first tick.
		ring.setProgress(-1);
		for (int value = 0; value <= 100; value++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			assertEquals(value, ring.getProgress());
		}
		assertFalse(activity.handler.hasMessages(101));
		// A further second of idle time leaves the ring at 100, which shows the ticks really
		// stopped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(100, ring.getProgress());
	}
}
