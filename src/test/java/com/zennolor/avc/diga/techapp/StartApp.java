package com.zennolor.avc.diga.techapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lan.Lan;

/**
 * The start: Robolectric as the app's host. Starts the stand-in LAN, sets what the host gives
 * (SSDP setting, Wi-Fi as the active network, granted permissions), then runs the manifest's
 * application and launcher activity as a user would: splash, licence (tick, Agree), main screen.
 * Prints the main screen's texts and the devices found, and saves target/start-tablet.png
 * (or target/start-phone.png with -Dphone=true).
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartApp {

	@After
	public void tearDown() {
		Lan.stop();
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void start() throws Exception {
		boolean phone = Boolean.getBoolean("phone");
		if (phone) {
			RuntimeEnvironment.setQualifiers("w360dp-h640dp-normal-port-xhdpi");
		}
		// the host's part: the LAN, the SSDP setting (a free port of 127.0.0.1 unless set), Wi-Fi, permissions
		Lan.start();
		// bindService creates and binds the app's own manifest services, as Android does
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Shadows.shadowOf(wm).setConnectionInfo(wifi);
		System.out.println("application: " + app.getClass().getName() + ", SSDP at " + System.getProperty("controlpoint.ssdp")
				+ ", " + (phone ? "phone" : "tablet"));

		// the launcher activity, as the launcher starts it
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = show(SplashActivity.class, launch);
		activity = next(activity, 10000);
		System.out.println("after the splash: " + activity.getClass().getSimpleName());

		// the licence, as a user goes through it
		activity.findViewById(R.id.agree_checkbox).performClick();
		activity.findViewById(R.id.agree_button).performClick();
		activity = next(activity, 5000);
		System.out.println("main screen: " + activity.getClass().getSimpleName());

		// the main screen finds the devices
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !(listed(Device.DeviceType.DMS, Lan.server.getUdn())
				&& listed(Device.DeviceType.DMR, Lan.renderer.getUdn()) && listed(Device.DeviceType.USB, Lan.hifiUnit.getRenderer().getUdn()))) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		System.out.println(System.currentTimeMillis() < end ? "media server, renderer and hi-fi unit found"
				: "not all of the media server, renderer and hi-fi unit found in 20 s");

		View root = activity.getWindow().getDecorView();
		System.out.println("--- main screen texts ---");
		texts(root);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog over it ---");
			texts(dialog.getWindow().getDecorView());
		}
		System.out.println("--- devices ---");
		for (Device.DeviceType type : Device.DeviceType.values()) {
			List<Device> list = DeviceManager.getInstance().getDeviceList(type);
			if (list != null) {
				for (Device d : list) {
					System.out.println(type + ": " + d.getName());
				}
			}
		}

		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File shot = new File("target/start-" + (phone ? "phone" : "tablet") + ".png");
		try (FileOutputStream o = new FileOutputStream(shot)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}

	/** Runs the looper until the activity starts another, and starts that one as the host does */
	private static Activity next(Activity from, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		Intent intent;
		while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return show(c, intent);
	}

	/** Starts an activity up to resumed and gives its SurfaceViews their surfaces, as the window system does */
	private static Activity show(Class<? extends Activity> c, Intent intent) {
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		surfaces(a.getWindow().getDecorView());
		return a;
	}

	private static void surfaces(View v) {
		if (v instanceof SurfaceView && v.isShown()) {
			ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
				cb.surfaceCreated(h);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static boolean listed(Device.DeviceType type, String udn) {
		return DeviceManager.getInstance().search(type, udn) != null;
	}

	private static void texts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
