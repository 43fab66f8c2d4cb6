package com.zennolor.avc.diga.techapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import lan.MediaStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start, in Robolectric, shared by StartApp and the job tests: what Android
 * gives the app (its own services bound for real, its permissions, Wi-Fi as the active network),
 * the launcher's start, activities started and ended as the system does, the licence gone through
 * as a user does. No project class is created or wired here.
 */
public final class AppHost {

	private static final List<ActivityController<? extends Activity>> sRunning = new ArrayList<>();
	/** The running activities that another covers: paused and stopped */
	private static final Set<ActivityController<? extends Activity>> sStopped = new HashSet<>();

	private AppHost() {
	}

	/** Sets up what the host gives the app */
	public static Application prepare() throws Exception {
		// bindService creates and binds the app's own manifest services, as Android does
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Shadows.shadowOf(wm).setConnectionInfo(wifi);
		// Robolectric's native graphics look up java.nio's buffer classes once, on first use; done here on the
		// test's thread, before the app's image loaders decode on theirs
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// the phone's media store, which Robolectric lacks
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return app;
	}

	/** Finishes and ends every activity still running, as the system does when the app's task goes, and the host's settings */
	public static void end() {
		List<ActivityController<? extends Activity>> running = new ArrayList<>(sRunning);
		sRunning.clear();
		for (int i = running.size() - 1; i >= 0; i--) {
			running.get(i).get().finish();
			if (!sStopped.contains(running.get(i))) {
				running.get(i).pause().stop();
			}
			running.get(i).destroy();
		}
		sStopped.clear();
		ShadowLooper.idleMainLooper();
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Starts the manifest's launcher activity, as the launcher does */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
	}

	/** The launcher's start up to the main screen: the splash ends, the licence is agreed to if it is shown */
	public static Activity start() throws Exception {
		Activity licence = next(launch(), 10000);
		return licence.isFinishing() ? next(licence, 5000) : agree(licence);
	}

	/** Goes through the licence screen as a user does: ticks the box, presses Agree */
	public static Activity agree(Activity licence) throws Exception {
		licence.findViewById(R.id.agree_checkbox).performClick();
		licence.findViewById(R.id.agree_button).performClick();
		return next(licence, 5000);
	}

	/**
	 * Runs the looper until the activity starts another, then as the system does: pauses the first, starts the
	 * other, stops the first and ends it if it finished
	 */
	public static Activity next(Activity from, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		Intent intent;
		while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ActivityController<? extends Activity> below = null;
		for (ActivityController<? extends Activity> c : sRunning) {
			below = c.get() == from ? c : below;
		}
		Activity a = show(intent, below);
		endIfFinishing(from);
		return a;
	}

	/** Destroys the activity once it has finished, as the system does; the one below it, if on top, resumes */
	public static void endIfFinishing(Activity a) {
		for (ActivityController<? extends Activity> c : new ArrayList<>(sRunning)) {
			if (c.get() == a && a.isFinishing()) {
				sRunning.remove(c);
				if (!sStopped.remove(c)) {
					c.pause();
					ActivityController<? extends Activity> below = sRunning.isEmpty() ? null : sRunning.get(sRunning.size() - 1);
					if (below != null && sStopped.remove(below)) {
						below.restart().resume();
					}
					c.stop();
				}
				c.destroy();
			}
		}
	}

	/** Runs the looper, without moving the clock, until done holds, or fails after 30 s */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Runs the looper until done holds, or fails after ms */
	public static void until(BooleanSupplier done, long ms, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not in " + ms + " ms: " + what);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The TextView under v that shows this text; in a list, in a row as its adapter makes it */
	public static TextView shown(View v, String text) {
		return find(v, text, false);
	}

	/** Taps this text, once it is shown under root, as a user does: its row in a list, else the view */
	public static void tap(View root, String text) throws InterruptedException {
		until(() -> shown(root, text) != null, 10000, text + " shown");
		Thread.sleep(600); // the app takes one tap each 500 ms
		find(root, text, true);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	private static TextView find(View v, String text, boolean tap) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			if (tap) {
				v.performClick();
			}
			return (TextView) v;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView found = find(row, text, false);
				if (found != null) {
					if (tap) {
						list.performItemClick(row, i, list.getItemIdAtPosition(i));
					}
					return found;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text, tap);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts an activity up to resumed over the one below (paused first, stopped after) and gives its SurfaceViews
	 * their surfaces, as the window system does
	 */
	private static Activity show(Intent intent, ActivityController<? extends Activity> below) {
		Class<? extends Activity> c;
		try {
			c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		if (below != null) {
			below.stop();
			sStopped.add(below);
		}
		sRunning.add(controller);
		surfaces(controller.get().getWindow().getDecorView());
		return controller.get();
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
}
