/*
 * Drives the hi-fi unit's search, input switching, USB browsing, setup settings and song-info
 * fetches through the app's own managers on Robolectric, against a LAN started in setUp. Each test
 * first waits in unit() for the device manager to list a fully read TechnicsDevice. call() and
 * browse() turn callback and Handler replies into plain values the test can assert on, polling
 * with waitFor until they arrive. setUp starts the LAN, the control point and the device managers
 * in that order, and tearDown releases them in the reverse order.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import static com.zennolor.avc.diga.techapp.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.content.UsbBrowser;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lan.Lan;

/**
 * The hi-fi unit jobs through the app's own classes against the stand-in LAN's unit: finding it
 * with its inputs, switching an input, browsing its USB stick, and a setting read back after a change.
 */
@RunWith(RobolectricTestRunner.class)
public class HifiDeviceManagerTest {

	@Before
	public void setUp() {
		// Started first, so the control point and device manager set up below work against a LAN
		// that is already running.
		Lan.start();
		ControlPoint.getInstance().init(RuntimeEnvironment.getApplication());
		// built on the main thread, as the app's start builds it before any device is found
		PlaybackManager.getInstance();
		DeviceManager.getInstance().initialize();
	}

	@After
	public void tearDown() {
		// Released in the reverse of setUp's order: the device manager, then the control point,
		// with the LAN stopped last.
		DeviceManager.getInstance().release();
		ControlPoint.getInstance().release();
		Lan.stop();
	}


	/** The unit as the search lists it, once its functions are read and its inputs set from them. */
	private static TechnicsDevice unit() throws InterruptedException {
		// A one-element array lets the polling lambda, which can only capture effectively final
		// locals, hand the device back out.
		TechnicsDevice[] found = new TechnicsDevice[1];
		waitFor("the hi-fi unit", () -> {
			// An entry qualifies only once its functions are acquired and it has more than two
			// selectors, so a unit listed before its inputs are read is passed over on that poll.
			// A later match in the list overwrites an earlier one.
			for (Device d : DeviceManager.getInstance().getDeviceList(Device.DeviceType.USB)) {
				if (d instanceof TechnicsDevice && ((TechnicsDevice) d).isAcquiredFunction()
						&& ((TechnicsDevice) d).getSelectors().size() > 2) {
					found[0] = (TechnicsDevice) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs an asynchronous call and returns its callback's arguments: status, four values, objects. */
	private static Object[] call(java.util.function.Consumer<HifiDeviceManager.HifiDeviceCallback> request)
			throws InterruptedException {
		Object[][] result = new Object[1][];
		// The callback packs its six arguments into one array, and a non-null result[0] is the
		// signal that waitFor polls for.
		request.accept((err, v1, v2, v3, v4, obj) -> result[0] = new Object[] {err, v1, v2, v3, v4, obj});
		waitFor("the unit's answer", () -> result[0] != null);
		return result[0];
	}

	@Test
	public void searchFindsTheUnitWithItsInputs() throws InterruptedException {
		TechnicsDevice unit = unit();
		assertEquals(Model.C70, unit.getModel());
		assertEquals("127.0.0.3", unit.getIpString());
		assertEquals(100, unit.getVolumeMax());
		// assertEquals on lists compares element by element, so this also checks the order in
		// which the unit lists its inputs.
		assertEquals(Arrays.asList(Selector.CD, Selector.USB, Selector.OPT, Selector.AUX, Selector.VTUNER, Selector.SPOTIFY),
				unit.getSelectors());
	}

	@Test
	public void switchSelectorReachesTheUnit() throws InterruptedException {
		TechnicsDevice unit = unit();
		Object[] r = call(cb -> unit.switchSelector(true, Selector.CD, cb));
		assertEquals(0, r[0]);
		// r[0] is the callback's status and r[1] its first value.
		assertEquals(2, r[1]);
		assertEquals(Selector.CD, unit.getCurrentSelector());
		assertTrue(unit.isCdTypeCDDA());

		r = call(cb -> HifiDeviceManager.getInstance().getPowerSettingData(unit, cb));
		assertEquals(0, r[0]);
		// After the switch, the unit's power setting reports the CD state, and the manager holds a
		// CD track count of 6.
		assertEquals(SettingDataPower.GET_POWER_STATE_CD, r[1]);
		assertEquals(6, HifiDeviceManager.getInstance().getCDDATocTrackEndNo());
	}

	/** Browses one folder level with the app's USB browser and returns the names in order. */
	private static List<String> browse(TechnicsDevice unit, String key) throws InterruptedException {
		UsbBrowser browser = new UsbBrowser();
		List<Content> all = new ArrayList<>();
		boolean[] done = new boolean[1];
		// A content-list message with arg1 0 adds one page of items, and one with any other arg1
		// is ignored. A folder-info message sets done once browsing is finished, and |= keeps it
		// true. Any other message fails the test.
		browser.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Browser.NOTIFY_CONTENT_LIST && msg.arg1 == 0) {
					// msg.obj is untyped, so this cast is unchecked.
					all.addAll((List<Content>) msg.obj);
				} else if (msg.what == Browser.NOTIFY_ON_GET_FOLDER_MUSIC_INFO) {
					done[0] |= ((ContentBrowser.DataNotifyOnGetFolderMusicInfo) msg.obj).getFinishedBrowse();
				} else if (msg.what != Browser.NOTIFY_CONTENT_LIST) {
					throw new AssertionError("browse error " + msg.what);
				}
			}
		});
		browser.initialize(unit);
		// The browser must be bound to the unit by initialize before first starts the listing from
		// the given folder key.
		browser.first(new BrowserParameter(Browser.SearchType.TRACK, key));
		waitFor("the folder " + key, () -> done[0]);
		List<String> names = new ArrayList<>();
		for (Content c : all) {
			// Folders get a leading "/", so one list comparison checks both each name and whether
			// it is a folder, as in "/Jazz" against "Welcome.mp3".
			names.add((c.isFolder() ? "/" : "") + c.getTitle());
		}
		return names;
	}

	@Test
	public void usbBrowserPagesTheStickFolders() throws InterruptedException {
		TechnicsDevice unit = unit();
		assertEquals(0, call(cb -> unit.switchSelector(true, Selector.USB, cb))[0]);

		assertEquals(Arrays.asList("/Jazz", "/Classical", "/Rock", "Welcome.mp3"), browse(unit, "root"));
		List<String> rock = browse(unit, "2");
		// The 24 names are gathered from every content-list page until the finished flag arrives,
		// so the count, first and last names check that the pages are joined in order with none
		// lost.
		assertEquals(24, rock.size());
		assertEquals("01 Song 01.mp3", rock.get(0));
		assertEquals("24 Song 24.mp3", rock.get(23));
	}

	@Test
	public void systemSettingReadsBackAfterAChange() throws InterruptedException {
		TechnicsDevice unit = unit();
		List<SettingDataSetup> got = new ArrayList<>();
		// A dynamic proxy implements the listener, so only the two setup callbacks need handling
		// and every other method returns null. Object's methods are answered by hand, with equals
		// by identity, so the manager can store the listener and later find it again to remove it.
		HifiDeviceSettingListener listener = (HifiDeviceSettingListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {HifiDeviceSettingListener.class}, (proxy, m, args) -> {
					if (m.getDeclaringClass() == Object.class) {
						return m.getName().equals("equals") ? proxy == args[0]
								: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
					}
					if (m.getName().equals("onGetSetupSettingData") || m.getName().equals("onSetSetupSettingData")) {
						assertEquals(0, args[0]);
						// The status is expected in the first argument and the setup data in the
						// last. got grows by one for each get or set answer, so sizes 1, 2 and 3
						// mark each step.
						got.add((SettingDataSetup) args[args.length - 1]);
					}
					return null;
				});
		HifiDeviceManager manager = HifiDeviceManager.getInstance();
		manager.addSettingListener(listener);
		try {
			manager.getSetupSettingData(unit);
			waitFor("the setup", () -> got.size() == 1);
			// A dimmer of 3 becomes 0 and a dimmer of 1 becomes 2, so for any value from 0 to 3
			// the new one differs from the one read.
			int dimmer = (got.get(0).getDimmer() + 1) % 4;
			manager.setSetupSettingData(unit, SettingDataSetup.SET_DIMMER, dimmer);
			waitFor("the change", () -> got.size() == 2);
			manager.getSetupSettingData(unit);
			waitFor("the setup again", () -> got.size() == 3);
			assertNotEquals(got.get(0).getDimmer(), got.get(2).getDimmer());
			assertEquals(dimmer, got.get(2).getDimmer());
		} finally {
			// Removed in finally so the listener does not stay on the singleton manager after a
			// failed assertion.
			manager.removeSettingListener(listener);
		}
	}

	@Test
	public void songInfoComesWholeAfterAnEarlierFetchWasCancelled() throws InterruptedException {
		TechnicsDevice unit = unit();
		HifiDeviceManager manager = HifiDeviceManager.getInstance();
		// a fetch cancelled after its title, as the Spotify player cancels one
		List<Integer> first = new java.util.concurrent.CopyOnWriteArrayList<>();
		// The callback cancels the fetch from inside itself after the first item, and the
		// CopyOnWriteArrayList lets it add while the test thread reads.
		manager.getSongInfoSpotify(unit, Selector.SPOTIFY, (err, v1, v2, v3, v4, obj) -> {
			first.add(v1);
			manager.cancelGetSongInfoSpotify();
		});
		waitFor("the first title", () -> !first.isEmpty());
		// a command queued behind it answers once the cancelled fetch is over
		assertEquals(0, call(cb -> manager.getPowerSettingData(unit, cb))[0]);
		// Exactly [1] shows that no item reached the callback after the cancel.
		assertEquals(Arrays.asList(1), first);

		// the next song's fetch reports every item and its end
		List<Integer> next = new java.util.concurrent.CopyOnWriteArrayList<>();
		manager.getSongInfoSpotify(unit, Selector.SPOTIFY, (err, v1, v2, v3, v4, obj) -> next.add(v1));
		waitFor("the whole song info", () -> next.contains(5));
		// The whole sequence in order shows that the earlier cancel left nothing that cuts short
		// or skips the next fetch.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), next);
	}
}
