package com.telronia.android;

import android.content.Intent;

import com.telronia.android.model.FilterObj;

/**
 * The landscape ECG screen: hosts the container page (2), whose read page (7) shows the ECG
 * that MainPage, ReportPage or ECGServicesPage hands over in the extras.
 */
public class HorizontalActivity extends MainActivity {

	@Override
	protected void showFirstPage() {
		Intent intent = getIntent();
		int ecgType = intent.getIntExtra("Extra_EcgType", 0);
		FilterObj filter = new FilterObj(intent.getIntExtra("hr", 0));
		// Type 2 carries a file path, with "path" taking precedence over "Extra_EcgFilePath";
		// other types carry the state int.
		if (ecgType == 2) {
			String path = intent.getStringExtra("path");
			filter.setTag(path != null ? path : intent.getStringExtra("Extra_EcgFilePath"));
		} else {
			filter.setTag(intent.getIntExtra("state", 0));
		}
		openPage(-1, 2, 7, ecgType, filter, null, null, false);
	}
}
