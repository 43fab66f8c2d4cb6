package com.zennolor.avc.diga.techapp.st_g30.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.controller.XMLParser;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.custom.CustomIPLayout;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30DLBeginNowFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30DeviceAttestationKeyFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30NetworkDetailFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30NetworkFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30ProxyServerFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30TechnicsTracksFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lan.Lan;
import lan.MusicServer;

/**
 * J14 from the start screen on a tablet: the music server menu finds the music server; its main
 * menu rips the CD in the tray and imports a folder of its USB stick into the server's library,
 * and its network settings rename the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MusicServerJobTest {

	@After
	public void tearDown() {
		try {
			AppHost.end();
		} finally {
			Lan.stop();
		}
	}

	@Test
	public void findServerRipCdImportFromUsbAndRenameIt() throws Exception {
		Activity main = openMenu(null);
		View menu = screen(main, STG30MainFragment.class);
		assertNotNull(AppHost.shown(menu, main.getString(R.string.stg30_menu_import)));

		// CD recording: the title lookup finds two albums, the user picks one and starts the rip
		AppHost.tap(menu, main.getString(R.string.stg30_menu_cdrec));
		AppHost.until(() -> dialogShows("Northern Roads/The Fieldnotes"), 20000, "albums of the disc offered");
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Northern Roads/The Fieldnotes");
		View rip = screen(main, STG30CDRippingFragment.class);
		assertNotNull("the rip screen hides the menu it lies over", rip.getBackground());
		AppHost.until(() -> AppHost.shown(rip, "Open Country") != null, 10000, "the album's tracks");
		click(rip.findViewById(R.id.btnStartRipping));
		AppHost.until(() -> rip.findViewById(R.id.btnStop).isShown(), 10000, "ripping shown");
		AppHost.until(() -> !rip.findViewById(R.id.btnStop).isShown(), 20000, "ripping complete");
		assertFalse("complete, not stopped", rip.findViewById(R.id.btnStartRipping).isShown());
		assertNotNull(Lan.musicServer.getLibrary().findAlbum("Northern Roads", "The Fieldnotes"));
		assertNull(Lan.musicServer.getLibrary().findAlbum("Northern Roads (Live)", "The Fieldnotes"));

		// USB import: the user opens a folder of the stick, ticks all of it and confirms
		click(rip.findViewById(R.id.back_button));
		AppHost.tap(screen(main, STG30MainFragment.class), main.getString(R.string.stg30_menu_import));
		AppHost.tap(screen(main, STG30ImportFromUSBFragment.class), "Jazz Night");
		View folder = screen(main, STG30ImportFromUSBFragment.class, "Jazz Night");
		AppHost.until(() -> AppHost.shown(folder, "03 Last Call.flac") != null, 10000, "the folder's files");
		click(folder.findViewById(R.id.checkBox));
		click(folder.findViewById(R.id.btnStartImport));
		AppHost.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null, 5000, "asked to import");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		View imp = screen(main, STG30ImportFromUSBProcessFragment.class);
		String done = "Jazz Night" + main.getString(R.string.stg30_importfinish);
		AppHost.until(() -> AppHost.shown(imp, done) != null, 20000, "import finished");
		assertNotNull(Lan.musicServer.getLibrary().findTrack("Jazz Night", "Last Call"));

		// Settings, network: a new friendly name, confirmed, is what the server then answers
		click(imp.findViewById(R.id.back_button));
		AppHost.tap(screen(main, STG30MainFragment.class), main.getString(R.string.stg30_menu_setting));
		AppHost.tap(screen(main, STG30SettingFragment.class), main.getString(R.string.stg30_setting_network));
		View network = screen(main, STG30NetworkFragment.class);
		AppHost.until(() -> AppHost.shown(network, "Music Server") != null && !ShadowDialog.getLatestDialog().isShowing(),
				10000, "the server's network settings read");
		AppHost.tap(network, main.getString(R.string.stg30_net_friendlyname));
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtFriendlyName);
		assertEquals("Music Server", name.getText().toString());
		name.setText("Study Server");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppHost.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null, 5000, "asked to confirm");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		AppHost.until(() -> get("friendry_name").contains("<name>Study Server</name>"), 10000, "name held by the server");
	}

	@Test
	public void tapOnTrackOfRipStatusWithoutProgressOrBitPerfectKeepsRunning() {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		// while ripping: track 1 done, its bit-perfect check not reported yet; track 2 not started
		G30Response_RipingCD_Status status = XMLParser.parseG30Response_RipingCD_Status(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reply><result>ok</result>"
						+ "<ripping_status>ripping</ripping_status><album_id>1</album_id><track_num>2</track_num>"
						+ "<track_inf><track_id>1</track_id><progress><current>245</current><total>245</total></progress></track_inf>"
						+ "<track_inf><track_id>2</track_id></track_inf></reply>\n");
		ArrayList<G30Response_RipingCD_TrackInfo> tracks = new ArrayList<>();
		tracks.add(new G30Response_RipingCD_TrackInfo());
		tracks.add(new G30Response_RipingCD_TrackInfo());
		STG30CDRippingAdapter adapter = new STG30CDRippingAdapter(main, tracks, status.getTrackInfoArray());
		ListView list = new ListView(main);
		list.setAdapter(adapter);
		adapter.onItemClick(list, null, 0, 0);
		adapter.onItemClick(list, null, 1, 0);
		ShadowLooper.idleMainLooper();
		assertNull("nothing to report on either track yet", ShadowDialog.getLatestDialog());
	}

	@Test
	public void usbEntryWithoutTypeIsListed() {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		USBBrowseContent entry = new USBBrowseContent();
		entry.setName("Jazz Night");
		ArrayList<USBBrowseContent> entries = new ArrayList<>();
		entries.add(entry);
		ArrayList<Boolean> selects = new ArrayList<>();
		selects.add(false);
		STG30ImportFromUSBAdapter adapter = new STG30ImportFromUSBAdapter(main, new STG30ImportFromUSBFragment(),
				null, "", entries, selects);
		View row = adapter.getView(0, null, new ListView(main));
		assertEquals("Jazz Night", ((TextView) row.findViewById(R.id.txtFolderName)).getText().toString());
	}

	@Test
	public void downloadNowRefusedIsNotShownAsFinished() throws Exception {
		Activity main = openSetting("3", R.string.stg30_setting_eonkyo); // a Japanese server offers the online store
		View store = screen(main, STG30TechnicsTracksFragment.class);
		// the server has no store account, so it refuses the download
		click(store.findViewById(R.id.btnDLBeginNow));
		View dl = screen(main, STG30DLBeginNowFragment.class);
		AppHost.until(() -> AppHost.shown(dl, main.getString(R.string.stg30_eonkyodling)) != null, 10000, "download screen");
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			assertNull("a refused download is not finished", AppHost.shown(dl, main.getString(R.string.stg30_eonkyodlfinish)));
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	@Test
	public void pastedOverlongNumberLeavesTheAddressField() throws Exception {
		Activity main = openSetting(null, R.string.stg30_setting_network);
		View detail = dhcpDetail(main);
		click(detail.findViewById(R.id.switchDHCP)); // DHCP off: the addresses are typed in
		CustomIPLayout ip = (CustomIPLayout) detail.findViewById(R.id.edtIPAddress);
		EditText first = (EditText) ip.findViewById(R.id.first);
		AppHost.until(first::isShown, 5000, "address fields shown");
		// the user pastes a number too long for the field over its text
		first.getText().replace(0, first.length(), "99999999999");
		AppHost.until(() -> dialogShows(main.getString(R.string.stg30_net_errchara)), 5000, "told the entry is not allowed");
		assertFalse("the refused number is not kept: " + ip.getIP(), ip.getIP().contains("99999999999"));
	}

	@Test
	public void pastedProxyAddressWithACharacterNotAllowedLeavesTheField() throws Exception {
		Activity main = openSetting(null, R.string.stg30_setting_network);
		View network = screen(main, STG30NetworkFragment.class);
		AppHost.until(() -> AppHost.shown(network, "Music Server") != null && !ShadowDialog.getLatestDialog().isShowing(),
				10000, "the server's network settings read");
		AppHost.tap(network, main.getString(R.string.stg30_net_proxy));
		View proxy = screen(main, STG30ProxyServerFragment.class);
		Switch on = (Switch) proxy.findViewById(R.id.switchProxyServer);
		if (!on.isChecked()) {
			click(on);
		}
		EditText address = (EditText) proxy.findViewById(R.id.edtProxyAddress);
		AppHost.until(address::isShown, 5000, "the address field shown");
		address.setText("proxy.lan");
		int before = ShadowDialog.getShownDialogs().size();
		// the user pastes a name with an underscore after it
		address.getText().insert(address.length(), "a_b");
		ShadowLooper.idleMainLooper();
		assertEquals("proxy.lan", address.getText().toString());
		assertEquals("one notice", before + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void menuLeftBeforeTheFirmwareCheckAnswersOffersNothing() throws Exception {
		Activity main = openMenu(null);
		// the server has older firmware than the index offers; the user goes back before the check answers
		click(screen(main, STG30MainFragment.class).findViewById(R.id.back_button));
		main.getFragmentManager().executePendingTransactions();
		long answered = System.currentTimeMillis() + 3000;
		AppHost.until(() -> System.currentTimeMillis() > answered, 5000, "the check answered");
		assertFalse(dialogShows(main.getString(R.string.stg30_firmup_newfirm)));
		screen(main, STG30SelectDeviceFragment.class);
	}

	@Test
	public void turnDhcpBackOnAfterClearingTheAddressIsSent() throws Exception {
		Activity main = openSetting(null, R.string.stg30_setting_network);
		View detail = dhcpDetail(main);

		// The user turns DHCP off, starts on a fixed address, thinks better of it and turns DHCP on
		Switch dhcp = (Switch) detail.findViewById(R.id.switchDHCP);
		click(dhcp);
		assertFalse(dhcp.isChecked());
		((EditText) detail.findViewById(R.id.edtIPAddress).findViewById(R.id.first)).setText("");
		click(dhcp);
		click(detail.findViewById(R.id.btnComplete));
		AppHost.until(() -> dialogShows(main.getString(R.string.stg30_net_err)), 5000, "asked to confirm");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		screen(main, STG30SelectDeviceFragment.class);
		assertTrue(get("dhcp_launch").contains("<status>on</status>"));
	}

	@Test
	public void eOnkyoAutoDownloadIsSentOnceAndTheKeyIsReplacedAfterTheClear() throws Exception {
		Activity main = openSetting("3", R.string.stg30_setting_eonkyo);
		View eonkyo = screen(main, STG30TechnicsTracksFragment.class);
		AppHost.until(() -> waits(main) == 0, 10000, "the e-onkyo settings read");

		// One tap on the auto-download switch: one request, under one wait dialog
		click(eonkyo.findViewById(R.id.switchAutoOperationAndDL));
		main.getFragmentManager().executePendingTransactions();
		assertEquals(1, waits(main));
		AppHost.until(() -> waits(main) == 0, 10000, "the switch's request answered");
		assertTrue(get("auto_dl_eonkyo_launch").contains("<status>on</status>"));

		// A key is set, then replaced: the server's personal info is cleared and the key screen opens
		click(eonkyo.findViewById(R.id.btnDeviceAttestationKeySetting));
		EditText key = (EditText) screen(main, STG30DeviceAttestationKeyFragment.class)
				.findViewById(R.id.edtInputDeviceAttestationKey);
		key.setText("AB12CD34");
		key.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppHost.until(() -> dialogShows(main.getString(R.string.stg30_eonkyo_success)), 10000, "key accepted");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		screen(main, STG30TechnicsTracksFragment.class);
		assertTrue(get("eonkyo_account").contains("<dev_auth_key>on</dev_auth_key>"));
		AppHost.until(() -> waits(main) == 0, 10000, "the e-onkyo settings read again");
		click(eonkyo.findViewById(R.id.btnDeviceAttestationKeySetting));
		AppHost.until(() -> dialogShows(main.getString(R.string.stg30_eonkyo_confirmkey)), 5000, "asked to clear");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		screen(main, STG30DeviceAttestationKeyFragment.class);
		assertTrue(get("eonkyo_account").contains("<dev_auth_key>off</dev_auth_key>"));
	}

	/** The app on the stand-in LAN (its music server of this destination, or the default one), on the music server's menu */
	private static Activity openMenu(String destination) throws Exception {
		if (destination != null) {
			System.setProperty("musicserver.destination", destination);
		}
		try {
			Lan.start();
		} finally {
			System.clearProperty("musicserver.destination");
		}
		AppHost.prepare();
		Activity main = AppHost.start();
		AppHost.tap(main.getWindow().getDecorView(), main.getString(R.string.stg30_menu));
		AppHost.tap(screen(main, STG30SelectDeviceFragment.class), "Music Server");
		return main;
	}

	/** The app on the stand-in LAN (its music server of this destination, or the default one), on this row of the music server's settings */
	private static Activity openSetting(String destination, int row) throws Exception {
		Activity main = openMenu(destination);
		AppHost.tap(screen(main, STG30MainFragment.class), main.getString(R.string.stg30_menu_setting));
		AppHost.tap(screen(main, STG30SettingFragment.class), main.getString(row));
		return main;
	}

	/** The DHCP screen, opened from the network settings once the server's are read */
	private static View dhcpDetail(Activity main) throws InterruptedException {
		View network = screen(main, STG30NetworkFragment.class);
		AppHost.until(() -> AppHost.shown(network, "Music Server") != null && !ShadowDialog.getLatestDialog().isShowing(),
				10000, "the server's network settings read");
		AppHost.tap(network, main.getString(R.string.stg30_net_dhcp));
		return screen(main, STG30NetworkDetailFragment.class);
	}

	/** How many wait dialogs the app's screen has up */
	private static int waits(Activity main) {
		int n = 0;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			n += f instanceof WaitDialogFragment ? 1 : 0;
		}
		return n;
	}

	/** The view of the app's top screen, once it is of this class (and shows this title) */
	private static View screen(Activity main, Class<? extends Fragment> c, String... title) throws InterruptedException {
		AppHost.until(() -> {
			Fragment top = main.getFragmentManager().findFragmentById(R.id.select_song_container);
			return c.isInstance(top) && top.getView() != null && top.getView().isShown()
					&& (title.length == 0 || AppHost.shown(top.getView().findViewById(R.id.title_text), title[0]) != null);
		}, 20000, c.getSimpleName() + " shown");
		return main.getFragmentManager().findFragmentById(R.id.select_song_container).getView();
	}

	/** Presses a button once it is shown, as a user does */
	private static void click(View v) throws InterruptedException {
		AppHost.until(v::isShown, 10000, "button shown");
		Thread.sleep(600); // the app takes one tap each 500 ms
		v.performClick();
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && AppHost.shown(d.getWindow().getDecorView(), text) != null;
	}

	/** What the music server answers to get_setup of this type */
	private static String get(String type) {
		try (InputStream in = new URL("http://" + MusicServer.IP + ":" + MusicServer.PORT
				+ MusicServer.PATH + "?cmd=get_setup&type=" + type).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
