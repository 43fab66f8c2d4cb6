package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.playback.SelfPlayer;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import lan.Lan;
import lan.MusicServer;

/**
 * J3 (choose the speaker, the music server's USB DAC too), J5 (this phone's music) and J14's playing
 * through the music server, on the tablet main screen, the app started as its host starts it
 * (AppHost), with the stand-in LAN and the stand-in media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PhoneMusicAndSpeakerTest {
	private Application mApp;
	private Activity mMain;
	/** The speaker of the last connection that PlaybackManager reported to the screens, and how many it reported */
	private volatile String mConnected;
	private final AtomicInteger mConnections = new AtomicInteger();
	private final PlaybackListener mListener = (PlaybackListener) Proxy.newProxyInstance(PlaybackListener.class.getClassLoader(),
			new Class<?>[] { PlaybackListener.class }, (proxy, method, args) -> {
				if (method.getName().equals("onConnectionDevice") && (Boolean) args[0]) {
					mConnected = destination().getName();
					mConnections.incrementAndGet();
				}
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
			});

	@Before
	public void setUp() throws Exception {
		// the host's part: the LAN, what Android gives the app (the phone's media store too)
		Lan.start();
		mApp = AppHost.prepare();
		PlaybackManager.getInstance().addPlaybackListener(mListener);
		mMain = AppHost.start();
		// a first start connects the phone, then makes the hi-fi unit the speaker once it is found; each player
		// reports its connection from its own thread, so both reports are waited for before a user picks
		waitFor("the hi-fi unit as speaker", () -> mConnections.get() >= 2 && "Hi-Fi Unit".equals(mConnected)
				&& DeviceManager.getInstance().search(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
	}

	@After
	public void tearDown() {
		PlaybackManager.getInstance().removePlaybackListener(mListener);
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void speakerDialogSwitchesTheDestinationAndSavesTheLastSpeaker() throws Exception {
		String phone = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0).getName();
		for (String name : new String[] { "Kitchen Speaker", "Hi-Fi Unit", phone }) {
			pickSpeaker(name);
			assertEquals(name, destination().getName());
			assertEquals(name, TechAppLastData.getLastSpeaker(mApp).getName());
		}
		assertTrue(destination().isSelf());
		assertTrue(TechAppLastData.getLastSpeaker(mApp).isSelf());
	}

	@Test
	public void phoneTrackFromArtistAndAlbumPlaysOnTheRenderer() throws Exception {
		pickSpeaker("Kitchen Speaker");
		tap("This device");
		tap(mApp.getString(R.string.artists));
		shows("Anna Vale", "Ben Oyelaran");
		tap("Anna Vale");
		shows(mApp.getString(R.string.all_songs), "Harbour Lights", "Winter Songs");
		tap("Harbour Lights");
		shows("Lamplight", "Low Tide");
		tap("Low Tide");
		Dialog addQueue = ShadowDialog.getLatestDialog();
		addQueue.findViewById(R.id.play_now_button).performClick();

		// the renderer plays the phone's own server URL, which serves the media store's file
		waitFor("playing on the renderer", () -> "PLAYING".equals(Lan.renderer.getTransportState()));
		Content current = QueueManager.getInstance().getCurrentContent();
		assertEquals("Low Tide", current.getTitle());
		assertTrue(PlaybackManager.getInstance().getDestination().isDmr());
		byte[] served;
		try (InputStream in = new URL(Lan.renderer.getCurrentUri()).openStream()) {
			served = in.readAllBytes();
		}
		try (InputStream in = mApp.getContentResolver().openInputStream(Uri.parse(current.getPath()))) {
			assertArrayEquals(in.readAllBytes(), served);
		}
	}

	@Test
	public void musicServerTrackPlaysThroughItsUsbDac() throws Exception {
		// opening the music server as a media server tells the app it is the music server, whose USB DAC
		// the speaker dialog then offers
		tap(mApp.getString(R.string.music_server));
		AppHost.tap(mMain.getWindow().getDecorView(), "Music Server");
		shows("Albums", "Artists", "Folders", "All Tracks");
		pickSpeaker(mApp.getString(R.string.stg30_usb_dac_common));
		assertEquals(Device.DeviceType.STG30, destination().getDeviceType());
		tap("Albums");
		waitFor("the server's albums", () -> rows().contains("Morning Tide"));
		tap("Morning Tide");
		shows("Harbor Lights", "Salt Air", "Breakwater", "Night Ferry");
		tap("Breakwater");
		ShadowDialog.getLatestDialog().findViewById(R.id.play_now_button).performClick();

		// the music server's player plays the track: its length is Breakwater's
		int length = Lan.musicServer.getLibrary().findTrack("Morning Tide", "Breakwater").duration;
		waitFor("playing on the music server", () -> playInf().contains("<play_status>play</play_status>")
				&& playInf().contains("<total>" + length + "</total>"));
		assertEquals("Breakwater", QueueManager.getInstance().getCurrentContent().getTitle());
		View part = mMain.findViewById(R.id.top_container);
		Thread.sleep(600);
		part.findViewById(R.id.play_button).performClick();
		waitFor("paused on the music server", () -> playInf().contains("<play_status>pause</play_status>"));
		Thread.sleep(600);
		part.findViewById(R.id.stop_button).performClick();
		waitFor("stopped on the music server", () -> playInf().contains("<play_status>stop</play_status>"));
	}

	@Test
	public void fastForwardWhilePausedKeepsThePositionItJumpedTo() throws Exception {
		// the phone's player, as PlaybackService makes it for the phone, on a phone track of 60 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SelfPlayer player = new SelfPlayer(mApp, new Handler(Looper.getMainLooper()));
		player.initialize(DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0));
		Content track = new Content();
		track.setSourceDevice(DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0));
		track.setContentId("1");
		track.setTitle("Low Tide");
		player.playDataSource(track);
		waitFor("playing on the phone", player::isPlaying);
		player.pause();
		player.seek(10000);
		ShadowLooper.idleMainLooper();
		// fast-forward held while paused, then let go: the position kept is where the player is
		player.searchF(true);
		Thread.sleep(450);
		player.searchF(false);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		long kept = player.getPositionPlaybackTime();
		player.getPosition();
		assertTrue("moved on from 10 s: " + kept, kept > 10000);
		assertEquals(player.getPositionPlaybackTime(), kept);
		player.release();
	}

	/** What the music server's player reports */
	@Test
	public void phoneArtistKeyWithNoArtistRowGivesAnEmptyPage() throws Exception {
		// an artist key that matches no artist row (the artist has gone from the media store)
		int[] result = {-1, -1};
		ContentBrowser browser = new ContentBrowser();
		browser.setDeviceListener(new BrowserListener() {
			@Override
			public void onContentBrowsed(int count, int total, List<Content> browsed) {
				result[0] = total;
				result[1] = browsed.size();
			}

			@Override
			public void onGetFolderMusicInfo(int count, int total, List<Content> all, boolean complete) {
			}

			@Override
			public void onError(int err) {
			}
		});
		Device phone = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0);
		browser.firstBrowse(mApp, phone, new BrowserParameter(Browser.SearchType.ARTIST, "no such artist key"));
		waitFor("the artist's (empty) album page", () -> result[0] >= 0);
		assertEquals(0, result[0]);
		assertEquals(0, result[1]);
		browser.release();
	}

	private static String playInf() {
		try (InputStream in = new URL("http://" + MusicServer.IP + ":" + MusicServer.PORT + MusicServer.PATH
				+ "?cmd=get_status&type=play_inf").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Device destination() {
		return PlaybackManager.getInstance().getDestination();
	}

	/** Opens the speaker dialog from the speaker button, taps the row and waits until it closes */
	private void pickSpeaker(String name) throws Exception {
		mMain.findViewById(R.id.speaker_button).performClick();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the music server's USB DAC row comes once the server has answered
		waitFor(name + " offered", () -> AppHost.shown(dialog.findViewById(R.id.list_speaker), name) != null);
		// the speaker in use is marked
		View inUse = (View) AppHost.shown(dialog.findViewById(R.id.list_speaker), destination().getName()).getParent();
		ImageView mark = inUse.findViewById(R.id.image_speaker_icon);
		assertTrue(mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
		tapIn(dialog.findViewById(R.id.list_speaker), name);
		waitFor(name + " connected", () -> name.equals(mConnected) && !dialog.isShowing());
	}

	/** Taps the row showing the text in the topmost list of the main screen */
	private void tap(String text) throws Exception {
		tapIn(mMain.getWindow().getDecorView(), text);
	}

	private void tapIn(View root, String text) throws Exception {
		List<AdapterView<?>> lists = new ArrayList<>();
		lists(root, lists);
		List<String> seen = new ArrayList<>();
		for (int l = lists.size() - 1; l >= 0; l--) {
			AdapterView<?> list = lists.get(l);
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<String> row = texts(adapter.getView(i, null, list));
				seen.addAll(row);
				// a header row (disabled) may show a device's text too
				if (adapter.isEnabled(i) && row.contains(text)) {
					// a user's pace: the app ignores a tap within 500 ms of the last
					Thread.sleep(500);
					list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		throw new AssertionError("no row " + text + " in " + seen);
	}

	/** Waits until the topmost list of contents shows these titles (the browse runs off the main thread) */
	private void shows(String... titles) throws InterruptedException {
		waitFor(Arrays.toString(titles), () -> rows().equals(Arrays.asList(titles)));
	}

	private List<String> rows() {
		List<AdapterView<?>> lists = new ArrayList<>();
		lists(mMain.getWindow().getDecorView(), lists);
		List<String> titles = new ArrayList<>();
		for (int l = lists.size() - 1; l >= 0 && titles.isEmpty(); l--) {
			for (int i = 0; i < lists.get(l).getAdapter().getCount(); i++) {
				if (lists.get(l).getAdapter().getItem(i) instanceof Content) {
					titles.add(((Content) lists.get(l).getAdapter().getItem(i)).getTitle());
				}
			}
		}
		return titles;
	}

	private static void lists(View v, List<AdapterView<?>> out) {
		if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE && ((AdapterView<?>) v).getAdapter() instanceof ListAdapter) {
			out.add((AdapterView<?>) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		AppHost.until(done, 20000, what);
	}
}
