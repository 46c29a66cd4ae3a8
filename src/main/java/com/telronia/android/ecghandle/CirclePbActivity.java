/*
 * Animates a circular progress view from 0 to its maximum by chaining delayed handler messages,
 * where each message's what field carries the next progress value. onCreate sets the maximum and
 * sends the first message. Each handled message then shows its value and schedules the next one 50
 * ms later.
 */
package com.telronia.android.ecghandle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telronia.android.R;

public class CirclePbActivity extends Activity {

	private CircleProgressBarView progressBar;
	private int i = 0;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressBar.setProgress(msg.what);
			// The post-increment makes the final message carry exactly max. With max 100, message
			// 100 is sent while i becomes 101, so after it is shown the check fails and the chain
			// stops.
			if (i <= progressBar.getMax()) {
				handler.sendEmptyMessageDelayed(i++, 50);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_progressbar);
		progressBar = findViewById(R.id.circleProgressBar);
		progressBar.setMax(100);
		handler.sendEmptyMessageDelayed(i++, 50);
	}

}
