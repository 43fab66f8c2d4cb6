package com.zennolor.avc.diga.techapp.controlpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.content.ContentSearcher;
import com.zennolor.avc.diga.techapp.content.SearcherParameter;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.playback.DmrPlayer;
import com.zennolor.avc.diga.techapp.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lan.Lan;
import lan.MediaLibrary;

/**
 * Finding, browsing, searching and playing over UPnP through the app's own classes, against the
 * stand-in LAN's media server and renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpLanTest {
	private Context mContext;

	@Before
	public void setUp() {
		Lan.start();
		mContext = RuntimeEnvironment.getApplication();
		// as WifiStateManager and the main screen start them
		ControlPoint.getInstance().init(mContext);
		DeviceManager.getInstance().initialize();
	}

	@After
	public void tearDown() {
		DeviceManager.getInstance().release();
		ControlPoint.getInstance().release();
		Lan.stop();
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static Device found(Device.DeviceType type, String udn) {
		return DeviceManager.getInstance().search(type, udn);
	}

	private Device server() throws InterruptedException {
		waitFor("the media server", () -> found(Device.DeviceType.DMS, Lan.server.getUdn()) != null);
		return found(Device.DeviceType.DMS, Lan.server.getUdn());
	}

	/** Collects every page a browser or searcher hands its listener */
	private static class Pages implements BrowserListener {
		final List<Content> mContents = new ArrayList<>();
		int mTotal = -1;

		@Override
		public void onContentBrowsed(int count, int totalCount, List<Content> browsedContents) {
			mContents.addAll(browsedContents);
			mTotal = totalCount;
		}

		@Override
		public void onGetFolderMusicInfo(int count, int totalCount, List<Content> totalContents, boolean isComplete) {
		}

		@Override
		public void onError(int err) {
			mTotal = -2;
		}
	}

	@Test
	public void deviceManagerListsTheMediaServerAndRenderer() throws InterruptedException {
		UpnpDevice server = (UpnpDevice) server();
		waitFor("the renderer", () -> found(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
		assertEquals("Living Room Library", server.getName());
		assertEquals("127.0.0.2", Util.convertIpAddressIntToString(server.getIp()));
		assertTrue(server.getIconUri().startsWith("http://127.0.0.2:"));
		assertEquals("Kitchen Speaker", found(Device.DeviceType.DMR, Lan.renderer.getUdn()).getName());
	}

	@Test
	public void contentBrowserPagesThroughAFolder() throws InterruptedException {
		for (int i = 1; i <= 25; i++) {
			Lan.library.add("Box/Set", "Part " + i, "Choir", "Box Set", "Choral", i, 60 + i);
		}
		Device server = server();
		Pages pages = new Pages();
		ContentBrowser browser = new ContentBrowser();
		browser.setDeviceListener(pages);
		browser.firstBrowse(mContext, server, new BrowserParameter(Browser.SearchType.TRACK, "F:Box/Set"));
		waitFor("25 tracks", () -> pages.mContents.size() >= 25);
		assertEquals(25, pages.mTotal);
		assertEquals("Part 1", pages.mContents.get(0).getTitle());
		assertEquals("Part 25", pages.mContents.get(24).getTitle());
		assertFalse(pages.mContents.get(24).isFolder());
	}

	@Test
	public void contentSearcherFindsATrackByTitle() throws InterruptedException {
		Device server = server();
		Pages pages = new Pages();
		ContentSearcher searcher = new ContentSearcher();
		searcher.setDeviceListener(pages);
		// the criteria SelectSongContentSearchFragment builds for a track
		searcher.firstSearch(mContext, server, new SearcherParameter("(upnp:class derivedfrom \"object.item.audioItem\" and "
				+ "@refID exists false and dc:title contains \"train\")", Browser.SearchType.TRACK, "0"));
		waitFor("a search result", () -> pages.mTotal != -1);
		assertEquals(1, pages.mContents.size());
		assertEquals("Slow Train", pages.mContents.get(0).getTitle());
	}

	@Test
	public void dmrPlayerPlaysAServerTrackOnTheRenderer() throws InterruptedException {
		Device server = server();
		waitFor("the renderer", () -> found(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
		MediaLibrary.Track track = Lan.library.tracks().get(0);
		Content content = new Content();
		content.setSourceDevice(server);
		content.setContentId(track.id);
		DmrPlayer player = new DmrPlayer(mContext, new Handler(Looper.getMainLooper()));
		player.initialize(found(Device.DeviceType.DMR, Lan.renderer.getUdn()));
		player.playDataSource(content);
		// the renderer plays, and its event (or the transport poll) tells the player so
		waitFor("playing", () -> "PLAYING".equals(Lan.renderer.getTransportState()) && player.isPlaying());
		assertTrue(Lan.renderer.getCurrentUri().endsWith("/media/" + track.id + ".wav"));
		player.release();
	}
}
