/*
 * Tests finding, browsing, searching and playing over UPnP, each against a LAN started fresh
 * before it and stopped after it. Devices are found asynchronously, so each test polls with
 * waitFor, which runs the main looper until the device or page shows up or 30 s pass. Pages
 * records what a ContentBrowser or ContentSearcher hands back, and the tests read both the
 * collected entries and the last total it reported. The last two tests call the parsing and
 * matching code directly, without a network.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import static com.zennolor.avc.diga.techapp.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.content.ContentRes;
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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
		// The LAN comes up before ControlPoint starts, so the control point's first search can
		// already reach the server and renderer.
		Lan.start();
		mContext = RuntimeEnvironment.getApplication();
		// as WifiStateManager and the main screen start them
		ControlPoint.getInstance().init(mContext);
		DeviceManager.getInstance().initialize();
	}

	@After
	public void tearDown() {
		// Release runs in the reverse order of setUp, and Lan stops last.
		DeviceManager.getInstance().release();
		ControlPoint.getInstance().release();
		Lan.stop();
	}


	/**
	 * Returns null until DeviceManager has listed a device of that type and UDN, so every caller
	 * either waits for it or checks for null.
	 */
	private static Device found(Device.DeviceType type, String udn) {
		return DeviceManager.getInstance().search(type, udn);
	}

	private Device server() throws InterruptedException {
		// The search is repeated after the wait because waitFor only tells when it holds, not what
		// was found.
		waitFor("the media server", () -> found(Device.DeviceType.DMS, Lan.server.getUdn()) != null);
		return found(Device.DeviceType.DMS, Lan.server.getUdn());
	}

	/** Collects every page a browser or searcher hands its listener */
	private static class Pages implements BrowserListener {
		final List<Content> mContents = new ArrayList<>();
		/**
		 * The total is -1 until a page or an error arrives and -2 after onError. Otherwise it
		 * holds the totalCount of the latest page, so the tests can set it back to -1 to wait for
		 * the next one.
		 */
		int mTotal = -1;

		@Override
		public void onContentBrowsed(int count, int totalCount, List<Content> browsedContents) {
			// Pages are appended, so after several pages the list holds the whole folder in the
			// order the pages came.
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

	/** All pages of a folder, as the song list asks ContentBrowser for them */
	private Pages browse(String folder, int count) throws InterruptedException {
		Device server = server();
		Pages pages = new Pages();
		ContentBrowser browser = new ContentBrowser();
		browser.setDeviceListener(pages);
		browser.firstBrowse(mContext, server, new BrowserParameter(Browser.SearchType.TRACK, folder));
		// Only the first page is asked for here. The remaining pages must come from the browser on
		// its own, or this wait fails after 30 s.
		waitFor(count + " entries", () -> pages.mContents.size() >= count);
		return pages;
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
			// Part i is track number i and lasts 60 + i, so Part 25 has number 25 and length 85.
			// Browsing takes the folder as "F:" before the path given to add.
			Lan.library.add("Box/Set", "Part " + i, "Choir", "Box Set", "Choral", i, 60 + i);
		}
		// With 25 tracks, one total of 25 and all 25 entries in order show that every page
		// arrived, however many it took.
		Pages pages = browse("F:Box/Set", 25);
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
		// A result of 1 and an error of -2 both end this wait, and the asserts below tell them
		// apart.
		waitFor("a search result", () -> pages.mTotal != -1);
		assertEquals(1, pages.mContents.size());
		assertEquals("Slow Train", pages.mContents.get(0).getTitle());
		assertEquals("Night Trio", pages.mContents.get(0).getTrackArtist());
		// once the search has ended, asking for more (as play all does) gives the closing, empty page
		pages.mTotal = -1;
		waitFor("the closing page", () -> {
			// nextSearch is called again on each poll, roughly every 50 ms, until a page with
			// total 1 arrives. The entry count must stay at 1, so the closing page adds nothing.
			searcher.nextSearch();
			return pages.mTotal == 1;
		});
		assertEquals(1, pages.mContents.size());
	}

	@Test
	public void contentSearcherEndsWhenTheServerGivesNoResult() throws InterruptedException {
		Device server = server();
		Pages pages = new Pages();
		ContentSearcher searcher = new ContentSearcher();
		searcher.setDeviceListener(pages);
		// a folder that has gone from the server since it was browsed: the server answers the search with a fault
		searcher.firstSearch(mContext, server, new SearcherParameter("(upnp:class derivedfrom \"object.item.audioItem\" and "
				+ "@refID exists false and dc:title contains \"train\")", Browser.SearchType.TRACK, "F:Gone/Folder"));
		waitFor("the closing page", () -> pages.mTotal != -1);
		// A total of 0 rather than -2 shows that the server's fault ends the search as an empty
		// page instead of reaching onError.
		assertEquals(0, pages.mTotal);
		assertEquals(0, pages.mContents.size());
	}

	@Test
	public void dmrPlayerPlaysAServerTrackOnTheRenderer() throws InterruptedException {
		// Entry 1 is the second track that the folder's browse returns. Its content id is the key
		// the library uses for the same track.
		Content content = browse("F:Jazz/Night Trio", 3).mContents.get(1);
		MediaLibrary.Track track = Lan.library.get(content.getContentId());
		waitFor("the renderer", () -> found(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
		// The handler is on the main looper, so the player's posts run only while waitFor idles
		// that looper.
		DmrPlayer player = new DmrPlayer(mContext, new Handler(Looper.getMainLooper()));
		player.initialize(found(Device.DeviceType.DMR, Lan.renderer.getUdn()));
		player.playDataSource(content);
		// the renderer plays, and its AVTransport event reaches ControlPoint and the player
		waitFor("playing", () -> "PLAYING".equals(Lan.renderer.getTransportState()) && player.isPlaying()
				&& ControlPoint.getInstance().getTransportData() != null && ControlPoint.getInstance().getTransportData().getState() == 0);
		assertEquals("Slow Train", track.title);
		// The URI the renderer got ends in "/media/<id>.wav", which shows it names the very track
		// that was browsed.
		assertTrue(Lan.renderer.getCurrentUri().endsWith("/media/" + track.id + ".wav"));
		player.release();
	}

	@Test
	public void dmrPlayerPlaysAPhoneFileThroughTheAppsOwnServer() throws Exception {
		File file = new File(mContext.getFilesDir(), "tone.wav");
		Files.write(file.toPath(), MediaLibrary.wav(4000, 440));
		Content content = new Content();
		// A null UDN is passed in the search for the SELF device, so the source is the phone
		// itself. Playing such a content makes the app serve the file over HTTP.
		content.setSourceDevice(DeviceManager.getInstance().search(Device.DeviceType.SELF, null));
		content.setPath(file.getPath());
		content.setTitle("Tone");
		ArrayList<ContentRes> res = new ArrayList<>();
		res.add(new ContentRes(3000, null));
		content.setResList(res);
		waitFor("the renderer", () -> found(Device.DeviceType.DMR, Lan.renderer.getUdn()) != null);
		DmrPlayer player = new DmrPlayer(mContext, new Handler(Looper.getMainLooper()));
		player.initialize(found(Device.DeviceType.DMR, Lan.renderer.getUdn()));
		player.playDataSource(content);
		waitFor("playing", () -> "PLAYING".equals(Lan.renderer.getTransportState()));
		// the renderer got the phone's URL, which serves the file's bytes
		HttpURLConnection c = (HttpURLConnection) new URL(Lan.renderer.getCurrentUri()).openConnection();
		// Bytes 0 to 3 are asked for, so a server that handles ranges answers 206 with four bytes,
		// which are the "RIFF" that opens every WAV file.
		c.setRequestProperty("Range", "bytes=0-3");
		assertEquals(206, c.getResponseCode());
		assertEquals("RIFF", new String(c.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
		player.release();
	}

	@Test
	public void metadataWithNoItemGivesNoBrowseData() {
		// a server's metadata answer that holds no item
		ControlPoint.ContentMetaData md = new ControlPoint.ContentMetaData(
				"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"></DIDL-Lite>");
		assertNull(md.getBrowseData());
		// The second call must also give null, so a failed parse is not turned into data on a
		// later call.
		assertNull(md.getBrowseData());
	}

	@Test
	public void rendererMatchTakesATrackWhoseProtocolInfoHasNoOptions() {
		// the renderer's entry that names a profile passes it by; its next, open entry takes it
		assertTrue(Util.checkProtocolInfo("http-get:*:audio/wav:",
				"http-get:*:audio/wav:DLNA.ORG_PN=LPCM,http-get:*:audio/wav:*"));
	}
}
