package com.telronia.ecganalysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgAnalysisTest {

	@Test
	public void findsTheBeatsOfASignalAtItsHeartRate() {
		// 10 s at 100 samples/s: a small baseline wave and an R spike every 80 samples (75/min)
		int[] ecg = new int[1000];
		for (int i = 0; i < ecg.length; i++) {
			ecg[i] = (int) (6 * Math.sin(i * 2 * Math.PI / 80));
			if (i % 80 == 40) {
				ecg[i] -= 70;
				ecg[i - 1] -= 30;
				ecg[i + 1] -= 30;
			}
		}
		// as ReportPage runs it
		EcgAnalysis analysis = new EcgAnalysis();
		analysis.EcgAnalysisInit(100, 0, 100);
		int[] filtered = analysis.EcgFilterMain(ecg, ecg.length);
		AnalysisResult result = analysis.EcgAnalysisMain2(filtered, ecg.length);
		analysis.Finish();

		assertEquals(ecg.length, filtered.length);
		assertEquals(12, result.beats);
		assertEquals(75, result.hr);
		assertEquals(800, result.rri);
		assertEquals(0, result.arrcnt);
	}
}
