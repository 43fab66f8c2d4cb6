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
	}

	@After
	public void tearDown() {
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

	@Test
	public void setupSendsTheHomeNetworkToTheNewUnit() throws Exception {
		// the host's Wi-Fi: joined to the saved home network; a scan sees the unit's setup network
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home Network");
		shadowOf(wm).setConnectionInfo(info);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home Network\"";
		int homeId = wm.addNetwork(home);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Home Network", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("00 Setup 4F2A", "02:00:00:00:00:09", "[ESS]", -40, 2437),
				ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -80, 2462)));

		// the settings screen opens the dialog so
		SelectSongActivity activity = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
		WiFiSettingDialogFragment fragment = WiFiSettingDialogFragment.newInstance();
		fragment.show(activity.getFragmentManager(), null);
		waitFor("the dialog", () -> fragment.getDialog() != null && fragment.getDialog().isShowing());
		View view = fragment.getDialog().getWindow().getDecorView();
		TextView button = view.findViewById(R.id.wifi_setting_button);
		TextView message = view.findViewById(R.id.wifi_message);
		waitFor("the start screen", () -> app.getString(R.string.ok).contentEquals(button.getText()));
		button.performClick();
		waitFor("the password screen", () -> app.getString(R.string.next).contentEquals(button.getText()));
		assertEquals("Home Network", ((EditText) view.findViewById(R.id.wifi_ssid)).getText().toString());
		// a first try with no password ends in its error; the second, in the same dialog, goes through,
		// whole although its scrambled form ends in '&'
		Network setupNetwork = ShadowNetwork.newInstance(9);
		for (String password : new String[] { "", "hifi-home-$" }) {
			((EditText) view.findViewById(R.id.wifi_password)).setText(password);
			button.performClick();

			// the host joins the unit's setup network when the app asks for it
			ConnectivityManager.NetworkCallback[] asked = new ConnectivityManager.NetworkCallback[1];
			waitFor("the request for the unit's network", () -> {
				for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
					if (cb.getClass().getName().startsWith(WiFiSetting.class.getName())) {
						asked[0] = cb;
					}
				}
				return asked[0] != null;
			});
			asked[0].onAvailable(setupNetwork);
			if (password.isEmpty()) {
				waitFor("the password error", () -> app.getString(R.string.wifi_setting_error3).contentEquals(message.getText()));
				button.performClick();
				ShadowLooper.idleMainLooper();
				waitFor("the start screen again", () -> app.getString(R.string.ok).contentEquals(button.getText()));
				button.performClick();
				waitFor("the password screen again", () -> app.getString(R.string.next).contentEquals(button.getText()));
				// the first try's request is released, so the second asks anew
				assertTrue(shadowOf(cm).getNetworkCallbacks().stream().noneMatch(cb -> cb.getClass().getName().startsWith(WiFiSetting.class.getName())));
			}
		}

		waitFor("the complete screen",
				() -> app.getString(R.string.complete_connection_with_technicsplayer).contentEquals(message.getText()));
		assertEquals("Home Network", SetupAccessPoint.sSsid);
		assertEquals("WPA2-PSK AES", SetupAccessPoint.sSecurity);
		assertEquals("hifi-home-$", SetupAccessPoint.sPassword);
		assertTrue(shadowOf(setupNetwork).boundSocketCount() > 0);
		assertEquals(homeId, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}
}
