package com.zennolor.avc.diga.techapp;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lan.Lan;

/**
 * The start: Robolectric as the app's host. Starts the stand-in LAN, sets what the host gives
 * (SSDP setting, and through AppHost Wi-Fi as the active network, granted permissions), then runs the manifest's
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
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void start() throws Exception {
		boolean phone = Boolean.getBoolean("phone");
		if (phone) {
			RuntimeEnvironment.setQualifiers("w360dp-h640dp-normal-port-xhdpi");
		}
		// the host's part: the LAN, the SSDP setting (a free port of 127.0.0.1 unless set), Wi-Fi, permissions
		Lan.start();
		Application app = AppHost.prepare();
		System.out.println("application: " + app.getClass().getName() + ", SSDP at " + System.getProperty("controlpoint.ssdp")
				+ ", " + (phone ? "phone" : "tablet"));

		// the launcher activity, as the launcher starts it
		Activity activity = AppHost.next(AppHost.launch(), 10000);
		System.out.println("after the splash: " + activity.getClass().getSimpleName());

		// the licence, as a user goes through it
		activity = AppHost.agree(activity);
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
