package com.zennolor.avc.diga.techapp.ui;

import static com.zennolor.avc.diga.techapp.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lan.Lan;

/**
 * J7: the playing screens' own buttons drive the renderer chosen as the speaker, on the stand-in
 * LAN: the main screen's playing part (PlayingPartFragment) and the full playing screen
 * (PlayingActivity, PlayingFragment), both through PlayingControlFragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlayingScreenTest {
	private ActivityController<SplashActivity> mSplash;
	private ActivityController<TabletActivity> mMain;
	private ActivityController<PlayingActivity> mPlaying;
	private long mLastClick;

	@Before
	public void setUp() throws Exception {
		Lan.start();
		// a home with the media server and one renderer: the hi-fi unit is off
		Lan.remove(Lan.hifiUnit.getRenderer());
		// the host's part, as StartApp does it: the app's own services, permissions, Wi-Fi
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		if (mPlaying != null) {
			mPlaying.pause().stop().destroy();
		}
		if (mSplash != null) {
			mSplash.destroy();
		}
		if (mMain != null) {
			// the main screen releases the managers
			mMain.destroy();
		}
		Lan.stop();
		System.clearProperty("robolectric.bindRealServices");
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StringBuilder b = new StringBuilder("THREAD " + e.getKey().getName() + "\n");
			for (StackTraceElement f : e.getValue()) b.append("   ").append(f).append("\n");
			if (b.toString().contains("zennolor")) System.out.println(b);
		}
	}

	@Test
	public void playingScreenButtonsDriveTheRenderer() throws Exception {
		// the start: the splash makes the managers, then the main screen
		mSplash = Robolectric.buildActivity(SplashActivity.class).create();
		ShadowLooper.idleMainLooper(); // the splash's time: the services bind
		mMain = Robolectric.buildActivity(TabletActivity.class).setup();
		Activity main = mMain.get();
		waitFor("the renderer", () -> found(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
		waitFor("the media server", () -> found(Device.DeviceType.DMS, Lan.server.getUdn()) != null);
		// the renderer as the speaker, as the speaker dialog sets it; the screen then shows its volume
		PlaybackManager.getInstance().setDestination(found(Device.DeviceType.DMR, Lan.renderer.getUdn()), true);
		View part = main.findViewById(R.id.top_container);
		SeekBar volume = part.findViewById(R.id.volume_seekbar);
		waitFor("the renderer's volume on the screen", () -> volume.getProgress() == 30);
		// two of the media server's tracks in the queue
		List<Content> tracks = new CopyOnWriteArrayList<>();
		ContentBrowser browser = new ContentBrowser();
		browser.setDeviceListener(new BrowserListener() {
			public void onContentBrowsed(int count, int totalCount, List<Content> browsed) {
				tracks.addAll(browsed);
			}

			public void onGetFolderMusicInfo(int count, int totalCount, List<Content> all, boolean isComplete) {
			}

			public void onError(int err) {
			}
		});
		browser.firstBrowse(main, found(Device.DeviceType.DMS, Lan.server.getUdn()),
				new BrowserParameter(Browser.SearchType.TRACK, "F:Jazz/Night Trio"));
		waitFor("the album's tracks", () -> tracks.size() == 3);
		QueueManager.getInstance().insert(0, tracks.subList(0, 2));
		QueueManager.getInstance().setCurrentIndex(0);

		// the main screen's playing part: play and a running position, volume
		click(part, R.id.play_button);
		waitFor("the first track playing", () -> playing(tracks.get(0)));
		TextView position = part.findViewById(R.id.elapsed_time_text);
		waitFor("the position running", () -> seconds(position) >= 2);
		click(part, R.id.volume_up_button);
		waitFor("volume 31", () -> Lan.renderer.getVolume() == 31);
		// next, then on the last track: with shuffle on next goes on, with repeat all previous wraps
		click(part, R.id.ff_button);
		waitFor("the second track playing", () -> playing(tracks.get(1)));
		// the new track's length (5:12), not the last one's
		TextView total = part.findViewById(R.id.duration_text);
		waitFor("the second track's length", () -> seconds(total) == 312);
		click(part, R.id.shuffle_button);
		click(part, R.id.ff_button);
		waitFor("the first track again", () -> playing(tracks.get(0)));
		click(part, R.id.shuffle_button);
		click(part, R.id.repeat_button);
		click(part, R.id.rew_button);
		waitFor("back round to the second track", () -> playing(tracks.get(1)));

		// the full playing screen, opened from the part: title and art, seek, pause, play, stop
		click(part, R.id.play_info_text);
		mMain.pause().stop();
		mPlaying = Robolectric.buildActivity(PlayingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		View full = mPlaying.get().findViewById(R.id.PlayingFragment);
		assertEquals(tracks.get(1).getTitle(), ((TextView) full.findViewById(R.id.song_title_text)).getText().toString());
		byte[] art = Lan.library.get(tracks.get(1).getContentId()).art;
		int artColour = BitmapFactory.decodeByteArray(art, 0, art.length).getPixel(0, 0);
		ImageView jacket = full.findViewById(R.id.full_jacket_image);
		waitFor("the album art", () -> jacket.getDrawable() instanceof BitmapDrawable
				&& near(((BitmapDrawable) jacket.getDrawable()).getBitmap().getPixel(0, 0), artColour));
		SeekBar bar = full.findViewById(R.id.elapsed_time_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(120);
		drag.onStopTrackingTouch(bar);
		TextView fullPosition = full.findViewById(R.id.elapsed_time_text);
		waitFor("the position after the seek", () -> seconds(fullPosition) >= 120 && seconds(fullPosition) < 130);
		click(full, R.id.play_button);
		waitFor("paused", () -> "PAUSED_PLAYBACK".equals(Lan.renderer.getTransportState()));
		click(full, R.id.play_button);
		waitFor("playing again", () -> playing(tracks.get(1)));
		click(full, R.id.stop_button);
		waitFor("stopped", () -> "STOPPED".equals(Lan.renderer.getTransportState()));
	}

	private static Device found(Device.DeviceType type, String udn) {
		return DeviceManager.getInstance().search(type, udn);
	}

	private static boolean playing(Content track) {
		return "PLAYING".equals(Lan.renderer.getTransportState())
				&& Lan.renderer.getCurrentUri().equals(track.getResList().get(0).getUrl());
	}

	/** Seconds shown as m:ss */
	private static int seconds(TextView text) {
		String[] ms = text.getText().toString().split(":");
		return ms.length == 2 && ms[0].matches("\\d+") && ms[1].matches("\\d+")
				? Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]) : -1;
	}

	/** The same colour, give or take what the app's 16-bit decoding drops */
	private static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** A tap, no sooner after the last than the screen takes taps (500 ms) */
	private void click(View root, int id) throws InterruptedException {
		while (System.currentTimeMillis() - mLastClick < 600) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(root.findViewById(id).performClick());
		mLastClick = System.currentTimeMillis();
		ShadowLooper.idleMainLooper();
	}

}
