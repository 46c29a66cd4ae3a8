package com.telronia.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Texts of the ECG results and the app's folder on the storage card.
 */
public class Configs {

	/** Result code of the ECG analysis → its text; 10000 means no arrhythmia was found. */
	public static String formatEcgAnalysis(int arrType, Context context) {
		// Codes without a case, such as 17-19 and 22-25, give an empty string.
		int id;
		switch (arrType) {
		case 0: id = R.string.ecg_analise0; break;
		case 1: id = R.string.ecg_analise1; break;
		case 2: id = R.string.ecg_analise2; break;
		case 3: id = R.string.ecg_analise3; break;
		case 4: id = R.string.ecg_analise4; break;
		case 5: id = R.string.ecg_analise5; break;
		case 6: id = R.string.ecg_analise6; break;
		case 7: id = R.string.ecg_analise7; break;
		case 8: id = R.string.ecg_analise8; break;
		case 9: id = R.string.ecg_analise9; break;
		case 10: id = R.string.ecg_analise10; break;
		case 11: id = R.string.ecg_analise11; break;
		case 12: id = R.string.ecg_analise12; break;
		case 13: id = R.string.ecg_analise13; break;
		case 14: id = R.string.ecg_analise14; break;
		case 15: id = R.string.ecg_analise15; break;
		case 16: id = R.string.ecg_analise16; break;
		case 20: id = R.string.ecg_analise20; break;
		case 21: id = R.string.ecg_analise21; break;
		case 26: id = R.string.ecg_analise26; break;
		case 10000: id = R.string.ecg_analise10000; break;
		default: return "";
		}
		return context.getResources().getString(id);
	}

	/**
	 * The ECG recorder's state byte → its text. Bits 0-1 give the heart rate (0 normal, 1 fast,
	 * 2 slow), bits 2-3 the rhythm (0 not judged, 1 regular, 2 irregular).
	 */
	public static String formatEcgState(int state, Context context) {
		// E.g. state 0x06: rate 2 (slow), rhythm 1 (regular), so ids[2][1].
		int rate = state & 0x03;
		int rhythm = (state >> 2) & 0x03;
		int[][] ids = {
				{ R.string.hr_normal, R.string.rate_no, R.string.rate_diffrence },
				{ R.string.rate_fast, R.string.rate_fast_no, R.string.rate_fast_diffrence },
				{ R.string.rate_slow, R.string.rate_slow_no, R.string.rate_slow_diffrence } };
		// A 3 in either field, or any bit above bit 3, gives an empty string.
		if (rate > 2 || rhythm > 2 || (state & ~0x0f) != 0) {
			return "";
		}
		return context.getResources().getString(ids[rate][rhythm]);
	}

	/** The app's folder on the storage card (telronia), made if missing; no separator at the end. */
	public static String getProPath() {
		// A failed mkdirs is not reported; the path is returned either way.
		File dir = new File(Environment.getExternalStorageDirectory(), "telronia");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
