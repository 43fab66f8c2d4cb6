package com.zennolor.avc.diga.techapp.bluetooth;

import static com.zennolor.avc.diga.techapp.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.ui.SelectSpeakerItem;
import com.zennolor.avc.diga.techapp.ui.SplashActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J13: a bonded Bluetooth speaker chosen in the speaker dialog is connected over A2DP through
 * PlaybackService, BluetoothController and BluetoothManagerService; the app follows the speaker
 * going and coming, and disconnects it when the phone is chosen again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi", shadows = BluetoothSpeakerTest.A2dpRadio.class)
public class BluetoothSpeakerTest {
	private static final String MAC = "00:11:22:33:44:55";
	private ActivityController<SplashActivity> mSplash;
	private ActivityController<TabletActivity> mMain;
	private long mLastClick;

	/**
	 * The phone's A2DP profile: Robolectric's shadow, plus the hidden connect and disconnect that
	 * the app calls by reflection, answered at once as a speaker in reach does.
	 */
	@Implements(BluetoothA2dp.class)
	public static class A2dpRadio extends ShadowBluetoothA2dp {
		final List<String> mCalls = new CopyOnWriteArrayList<>();

		@Implementation
		protected boolean connect(BluetoothDevice device) {
			mCalls.add("connect " + device.getAddress());
			addDevice(device, BluetoothProfile.STATE_CONNECTED);
			return true;
		}

		@Implementation
		protected boolean disconnect(BluetoothDevice device) {
			mCalls.add("disconnect " + device.getAddress());
			addDevice(device, BluetoothProfile.STATE_DISCONNECTED);
			return true;
		}
	}

	@After
	public void tearDown() {
		if (mSplash != null) {
			mSplash.destroy();
		}
		if (mMain != null) {
			// the main screen releases the managers
			mMain.pause().stop().destroy();
		}
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void chosenSpeakerIsConnectedFollowedAndDisconnected() throws Exception {
		// the host: permissions, the app's own services, Bluetooth on with one bonded A2DP speaker
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		BluetoothDevice speaker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(speaker).setName("Desk Speaker");
		shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(speaker).setUuids(new ParcelUuid[] { ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB") });
		adapter.setBondedDevices(Collections.singleton(speaker));
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		A2dpRadio radio = Shadow.extract(a2dp);
		adapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);

		// the start: the splash makes the managers and binds the services, then the main screen
		mSplash = Robolectric.buildActivity(SplashActivity.class).create();
		ShadowLooper.idleMainLooper();
		mMain = Robolectric.buildActivity(TabletActivity.class).setup();
		View part = mMain.get().findViewById(R.id.top_container);
		TextView speakerName = part.findViewById(R.id.speaker_name_text);
		String phone = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0).getName();
		waitFor("the phone as speaker", () -> phone.equals(speakerName.getText().toString()));

		// the speaker dialog lists the bonded speaker; choosing it connects A2DP
		Dialog dialog = choose(part, "Desk Speaker");
		waitFor("connected and chosen", () -> !dialog.isShowing() && "Desk Speaker".equals(speakerName.getText().toString()));
		assertEquals(Collections.singletonList("connect " + MAC), radio.mCalls);
		assertTrue(PlaybackManager.getInstance().getDestination().isBluetooth());

		// the speaker goes off and comes back: the app falls back to the phone, then follows it
		radio.addDevice(speaker, BluetoothProfile.STATE_DISCONNECTED);
		waitFor("back on the phone", () -> phone.equals(speakerName.getText().toString()));
		assertTrue(PlaybackManager.getInstance().getDestination().isSelf());
		radio.addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
		waitFor("following the speaker", () -> "Desk Speaker".equals(speakerName.getText().toString()));

		// choosing the phone disconnects the speaker
		choose(part, phone);
		waitFor("disconnected", () -> radio.mCalls.contains("disconnect " + MAC));
		waitFor("the phone chosen", () -> phone.equals(speakerName.getText().toString()));
		assertFalse(PlaybackManager.getInstance().getDestination().isBluetooth());
	}

	/** Opens the speaker dialog from the playing part and taps the row of that name */
	private Dialog choose(View part, String name) throws InterruptedException {
		tapPace();
		assertTrue(part.findViewById(R.id.speaker_button).performClick());
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list_speaker);
		for (int i = 0; i < list.getCount(); i++) {
			SelectSpeakerItem item = (SelectSpeakerItem) list.getItemAtPosition(i);
			if (!item.isSection && name.equals(item.device.getName())) {
				tapPace();
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return dialog;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Taps no sooner after the last than the screens take them (500 ms) */
	private void tapPace() throws InterruptedException {
		while (System.currentTimeMillis() - mLastClick < 600) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		mLastClick = System.currentTimeMillis();
	}

}
