/*
 * Reads the whole asset cases/cases.json into memory, decodes it as UTF-8 and turns each entry of
 * the JSON array into a CaseInfo. Read and parse errors are logged, never thrown, so the caller
 * always gets a list, possibly empty.
 */
package com.telronia.android.control;

import android.content.Context;
import android.util.Log;

import com.telronia.android.model.CaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The reference ECG cases shipped in the assets: cases/cases.json lists each case's name, detail
 * and image (an asset path).
 */
public class CaseManager {
	private static final String TAG = "CaseManager";
	private static final String CASES_FILE = "cases/cases.json";

	public static ArrayList<CaseInfo> getCaseLists(Context context) {
		ArrayList<CaseInfo> cases = new ArrayList<CaseInfo>();
		InputStream is = null;
		try {
			is = context.getAssets().open(CASES_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CaseInfo info = new CaseInfo();
				info.setName(o.getString("name"));
				info.setDetail(o.getString("detail"));
				// An entry missing name, detail or image throws JSONException, which ends the
				// loop; with such a third entry the list holds only the first two cases.
				info.setAssetPath(o.getString("image"));
				cases.add(info);
			}
		} catch (IOException e) {
			Log.e(TAG, "read " + CASES_FILE, e);
		} catch (JSONException e) {
			Log.e(TAG, "parse " + CASES_FILE, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return cases;
	}
}
