package com.zennolor.avc.diga.techapp.networksetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.WiFiSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lan.Lan;
import lan.SetupAccessPoint;

/**
 * Wi-Fi setup of a new hi-fi unit through the settings' Wi-Fi dialog: the phone on its home network
 * sees the unit's setup network, joins it when the app asks, and the app sends the home network's
 * SSID and password to the unit's setup access point (the stand-in LAN's), then goes back home.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingTest {

	@Before
	public void setUp() {
		// read by WiFiSetting at use time; surefire's argLine sets the same
		System.setProperty("networksetup.host", "127.0.0.9");
		Lan.start();
		mController = Robolectric.buildActivity(SelectSongActivity.class);
	}

	@After
	public void tearDown() {
		// the dialog is one instance for the app's life; its screen is closed, as a user leaves it
		mController.pause().stop().destroy();
		Lan.stop();
	}

	/** Runs the main looper with its clock while the app's threads work in real time. */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out: " + what, i < 600);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private ActivityController<SelectSongActivity> mController;
	private Application mApp;
	private ConnectivityManager mCm;
	private int mHomeId;
	private TextView mButton;
	private TextView mMessage;

	/**
	 * The host's Wi-Fi, joined to the saved home network, whose scan sees the unit's setup network;
	 * the settings screen opens the dialog, and its start screen leads to the password screen.
	 */
	private View openPasswordScreen() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		mCm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home Network");
		shadowOf(wm).setConnectionInfo(info);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home Network\"";
		mHomeId = wm.addNetwork(home);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Home Network", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("00 Setup 4F2A", "02:00:00:00:00:09", "[ESS]", -40, 2437),
				ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -80, 2462)));

		WiFiSettingDialogFragment fragment = WiFiSettingDialogFragment.newInstance();
		fragment.show(mController.setup().get().getFragmentManager(), null);
		waitFor("the dialog", () -> fragment.getDialog() != null && fragment.getDialog().isShowing());
		View view = fragment.getDialog().getWindow().getDecorView();
		mButton = view.findViewById(R.id.wifi_setting_button);
		mMessage = view.findViewById(R.id.wifi_message);
		waitFor("the start screen", () -> mApp.getString(R.string.ok).contentEquals(mButton.getText()));
		mButton.performClick();
		waitFor("the password screen", () -> mApp.getString(R.string.next).contentEquals(mButton.getText()));
		return view;
	}

	/** The host joins the unit's setup network when the app asks for it */
	private void joinSetupNetwork(Network setupNetwork) throws InterruptedException {
		ConnectivityManager.NetworkCallback[] asked = new ConnectivityManager.NetworkCallback[1];
		waitFor("the request for the unit's network", () -> {
			for (ConnectivityManager.NetworkCallback cb : shadowOf(mCm).getNetworkCallbacks()) {
				if (cb.getClass().getName().startsWith(WiFiSetting.class.getName())) {
					asked[0] = cb;
				}
			}
			return asked[0] != null;
		});
		asked[0].onAvailable(setupNetwork);
	}

	@Test
	public void setupSendsTheHomeNetworkToTheNewUnit() throws Exception {
		View view = openPasswordScreen();
		assertEquals("Home Network", ((EditText) view.findViewById(R.id.wifi_ssid)).getText().toString());
		// a first try with no password ends in its error; the second, in the same dialog, goes through,
		// whole although its scrambled form ends in '&'
		Network setupNetwork = ShadowNetwork.newInstance(9);
		for (String password : new String[] { "", "hifi-home-$" }) {
			((EditText) view.findViewById(R.id.wifi_password)).setText(password);
			mButton.performClick();

			joinSetupNetwork(setupNetwork);
			if (password.isEmpty()) {
				waitFor("the password error", () -> mApp.getString(R.string.wifi_setting_error3).contentEquals(mMessage.getText()));
				mButton.performClick();
				ShadowLooper.idleMainLooper();
				waitFor("the start screen again", () -> mApp.getString(R.string.ok).contentEquals(mButton.getText()));
				mButton.performClick();
				waitFor("the password screen again", () -> mApp.getString(R.string.next).contentEquals(mButton.getText()));
				// the first try's request is released, so the second asks anew
				assertTrue(shadowOf(mCm).getNetworkCallbacks().stream().noneMatch(cb -> cb.getClass().getName().startsWith(WiFiSetting.class.getName())));
			}
		}

		waitFor("the complete screen",
				() -> mApp.getString(R.string.complete_connection_with_technicsplayer).contentEquals(mMessage.getText()));
		assertEquals("Home Network", SetupAccessPoint.sSsid);
		assertEquals("WPA2-PSK AES", SetupAccessPoint.sSecurity);
		assertEquals("hifi-home-$", SetupAccessPoint.sPassword);
		assertTrue(shadowOf(setupNetwork).boundSocketCount() > 0);
		assertEquals(mHomeId, (int) shadowOf(mApp.getSystemService(WifiManager.class)).getLastEnabledNetwork().first);
	}

	@Test
	public void settingCutByTheBackgroundStartsAgainFromThePasswordScreen() throws Exception {
		View view = openPasswordScreen();
		((EditText) view.findViewById(R.id.wifi_password)).setText("hifi-home-$");
		mButton.performClick();
		waitFor("the connecting screen", () -> mApp.getString(R.string.connecting_with_technicsplayer).contentEquals(mMessage.getText()));
		// the user leaves the app and comes back; the stopped setting is not left waiting
		mController.pause().stop().restart().resume();
		waitFor("the password screen again", () -> mApp.getString(R.string.next).contentEquals(mButton.getText()));
		assertEquals("hifi-home-$", ((EditText) view.findViewById(R.id.wifi_password)).getText().toString());
		mButton.performClick();
		joinSetupNetwork(ShadowNetwork.newInstance(9));
		waitFor("the complete screen",
				() -> mApp.getString(R.string.complete_connection_with_technicsplayer).contentEquals(mMessage.getText()));
	}
}
