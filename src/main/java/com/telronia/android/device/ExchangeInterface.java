package com.telronia.android.device;

import java.util.ArrayList;

import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;

/**
 * What the device controllers (EcgController, BluetoothSPP) report to the page that runs a
 * measurement: link and handshake states, and each finished result.
 */
public interface ExchangeInterface {
	/** Link/handshake state: 1 no adapter, 2 connect failed, 3 connecting, 4 connected, 5 disconnected,
	 *  6 scanning, 9 no device, 10 broadcast search, 11 working mode, 13 get ready, 16 end of upload, 18 no answer. */
	public void onStateResponed(int state, String msg);

	/**
	 * Each on...Changed call carries one measurement; the device codes for the body scale and
	 * blood pressure come through the two ...Error calls instead.
	 */
	public void onEcgChanged(EcgData ecg);

	/**
	 * Carries a batch of wave samples together with the working mode, heart rate and state at the
	 * moment of that batch.
	 */
	public void onEcgWaveChanged(ArrayList<Integer> ecglist, int workingmode, int hr, int state);

	public void onGluChanged(GluData glu);

	public void onSpo2Changed(Spo2Data spo2);

	public void onNibpChanged(NibpData nibp);

	public void onTempChanged(TempData temp);

	public void onUrineChanged(UrineData urine);

	public void onBFChanged(BloodfatData bfd);

	public void onBodyChanged(BodyData body);

	/**
	 * A body-scale failure arrives as a state code rather than as a BodyData.
	 */
	public void onBodyError(int state);

	public void onNibpError(int state);

	/** Asks the user for the profile a body scale needs (may block until given). */
	public UserInfo getUserInfo();
}
