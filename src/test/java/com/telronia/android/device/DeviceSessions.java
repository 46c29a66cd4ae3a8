package com.telronia.android.device;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Looper;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.telronia.android.bluetooth.BluetoothService;
import com.telronia.android.bluetooth.ServiceBinder;
import com.telronia.android.devdata.BloodfatData;
import com.telronia.android.devdata.BodyData;
import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.GluData;
import com.telronia.android.devdata.NibpData;
import com.telronia.android.devdata.Spo2Data;
import com.telronia.android.devdata.TempData;
import com.telronia.android.devdata.UrineData;
import com.telronia.android.devdata.UserInfo;
import com.telronia.android.ecghandle.DatabaseHelper;

/** Shared by the device-layer tests: frames, a simulated device, a recording page, the database. */
class DeviceSessions {
	/** What the app's frames ask for, as a simulated device tells them apart. */
	static final int BROADCAST = 0xFF, WORKING_MODE = 0xFC, USER_INFO = 0xFA, READY = 0xFE;

	/**
	 * Splits on runs of spaces after trimming, so extra spaces add no bytes. Tokens 80 to FF wrap
	 * to negative bytes. An empty string or a non-hex token throws NumberFormatException.
	 */
	static byte[] hex(String frame) {
		String[] parts = frame.trim().split(" +");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	/** The scale's user-info frame: 5F 0A A0 A1 43 A2 A3 FA, 24 x 30, synced flag, height x100 and weight
	 *  (low byte first), age, gender, 0, 12 x 30, 20 x 0, xor. */
	static byte[] userInfoFrame(int synced, int tall, int weight, int age, int gender) {
		List<Integer> info = new ArrayList<Integer>(Arrays.asList(0x5F, 0x0A, 0x12, 0x34, 0x43, 0x56, 0x78, 0xFA));
		info.addAll(Collections.nCopies(24, 0x30));
		// Multiplication binds tighter than & and >>. A height of 170 gives 17000 = 0x4268, sent
		// as 68 42. Weight is sent as given, so 70 goes as 46 00.
		info.addAll(Arrays.asList(synced, tall * 100 & 0xFF, tall * 100 >> 8, weight & 0xFF, weight >> 8, age, gender, 0));
		info.addAll(Collections.nCopies(12, 0x30));
		info.addAll(Collections.nCopies(20, 0));
		// One extra byte for the checksum, which starts at 0 and is XORed with each byte as it is
		// written. The header's 0x43 is 67, the 73-byte frame less its first six bytes.
		byte[] frame = new byte[info.size() + 1];
		for (int i = 0; i < info.size(); i++) {
			frame[i] = (byte) (int) info.get(i);
			frame[info.size()] ^= frame[i];
		}
		return frame;
	}

	/** A simulated device: answers each kind of request with the frames the test gives it. */
	static class Device implements BluetoothIBridgeAdapter.Responder {
		/**
		 * Synchronised because the adapter adds frames off the test thread. Readers copy it before
		 * iterating.
		 */
		final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
		private final Map<Integer, List<byte[]>> answers = new HashMap<Integer, List<byte[]>>();

		Device on(int request, byte[]... frames) {
			List<byte[]> list = new ArrayList<byte[]>();
			Collections.addAll(list, frames);
			// A second call for the same request replaces the earlier answers.
			answers.put(request, list);
			return this;
		}

		public List<byte[]> onReceived(byte[] data) {
			received.add(data);
			// data[1] is signed, so it is compared with (byte) 0xFF; byte 7 is masked to match
			// constants like 0xFE. A request with no answers gets null, and a non-broadcast frame
			// shorter than 8 bytes throws.
			return answers.get(data[1] == (byte) 0xFF ? BROADCAST : data[7] & 0xFF);
		}
	}

	/** The page side: records what the controller reports. */
	static class Page implements ExchangeInterface {
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		/**
		 * Volatile because the controller sets these off the test thread while runUntil polls
		 * them.
		 */
		volatile GluData glu;
		volatile BodyData body;

		public void onStateResponed(int state, String msg) {
			states.add(state);
		}

		public void onEcgChanged(EcgData ecg) {
		}

		public void onEcgWaveChanged(ArrayList<Integer> ecglist, int workingmode, int hr, int state) {
		}

		public void onGluChanged(GluData glu) {
			this.glu = glu;
		}

		public void onBodyChanged(BodyData body) {
			this.body = body;
		}

		public void onSpo2Changed(Spo2Data spo2) {
		}

		public void onNibpChanged(NibpData nibp) {
		}

		public void onTempChanged(TempData temp) {
		}

		public void onUrineChanged(UrineData urine) {
		}

		public void onBFChanged(BloodfatData bfd) {
		}

		public void onBodyError(int state) {
		}

		public void onNibpError(int state) {
		}

		public UserInfo getUserInfo() {
			// Fails the test if the controller asks the page for the profile instead of reading
			// the iccard table.
			throw new AssertionError("the profile should come from the database");
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The adapter as MainPage gets it: ServiceBinder binds BluetoothService (registered here, as the host does). */
	static BluetoothIBridgeAdapter bindAdapter() {
		BluetoothService service = Robolectric.setupService(BluetoothService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BluetoothService.class), service.onBind(null));
		// A one-element array, since the anonymous listener can only write through a final local.
		final BluetoothIBridgeAdapter[] adapter = new BluetoothIBridgeAdapter[1];
		ServiceBinder binder = new ServiceBinder(app());
		binder.registerBluetoothAdapterListener(new ServiceBinder.BluetoothAdapterListener() {
			public void onBluetoothAdapterCreated(BluetoothIBridgeAdapter a) {
				adapter[0] = a;
			}

			public void onBluetoothAdapterDestroyed() {
				adapter[0] = null;
			}
		});
		binder.doBindService();
		// Runs the queued bind so the listener has the adapter before it is returned. Returns null
		// if the listener never ran.
		shadowOf(Looper.getMainLooper()).idle();
		return adapter[0];
	}

	/** The user's profile as the iccard table keeps it (synchronised with the scale: iccardactived 1). */
	static void storeProfile(String card, String birthday, int weight, int tall, int gender) {
		// Every field goes in as a string except iccardactived.
		ContentValues v = new ContentValues();
		v.put("card", card);
		v.put("birthday", birthday);
		v.put("weight", String.valueOf(weight));
		v.put("tall", String.valueOf(tall));
		v.put("gender", String.valueOf(gender));
		v.put("name", "Li");
		v.put("pswd", "123456");
		v.put("crowd", "0");
		v.put("iccardactived", 1);
		new DatabaseHelper(app(), "telroniaW", DatabaseHelper.VERSION).getWritableDatabase().insert("iccard", null, v);
	}

}
