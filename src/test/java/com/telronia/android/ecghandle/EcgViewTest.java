/*
 * Checks EcgView in real mode, laid out 400 by 200. File data of odd length still gives a positive
 * drawn width. A reset after scrolling to the last screen puts the scroll position at -400, one
 * view width before the start.
 */
package com.telronia.android.ecghandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcgViewTest {

	private EcgView realModeView() {
		EcgView view = new EcgView(RuntimeEnvironment.getApplication());
		// The 400 px width is why the reset in the second test expects a scroll position of -400.
		view.layout(0, 0, 400, 200);
		view.enableRealMode();
		return view;
	}

	@Test
	public void fileDataEndingInASingleSampleIsShownInRealMode() {
		EcgView view = realModeView();
		view.showEcgFileDatas(new ArrayList<Integer>(Collections.nCopies(81, 10)));
		assertTrue(view.getAllWidth() > 0);
	}

	@Test
	public void resetInRealModeStartsAgainAtTheRightEdge() {
		EcgView view = realModeView();
		view.showEcgFileDatas(new ArrayList<Integer>(Collections.nCopies(800, 10)));
		view.scrollTo(view.getAllWidth() - 400, 0);
		view.EcgViewReset();
		assertEquals(-400, view.getScrollX());
	}
}
