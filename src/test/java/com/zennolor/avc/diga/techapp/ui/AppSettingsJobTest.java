package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lan.Lan;

/**
 * J12: the app's settings from the main screen's settings button: the black background theme,
 * the music-server menu turned off and on again, the licence shown again (J1), the info links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AppSettingsJobTest {

	@After
	public void tearDown() {
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void blackThemeAndMusicServerMenuOffAndOn() throws Exception {
		AppHost.prepare();
		Activity main = AppHost.start();

		// the black theme: the main screen starts again in it, and the settings show the choice
		choose(settings(main, R.string.background_color), R.id.background_color, R.id.background_color_black);
		main = AppHost.next(main, 5000);
		assertTrue(main instanceof TabletActivity);
		View sources = ((ViewGroup) main.findViewById(R.id.select_source_container)).getChildAt(0);
		assertEquals(main.getColor(R.color.black_tablet_background_select), ((ColorDrawable) sources.getBackground()).getColor());
		TextView music = AppHost.shown(sources, main.getString(R.string.music_server));
		assertEquals(main.getColor(R.color.black_theme_text_color), music.getCurrentTextColor());
		ListView rows = settingsRows(main);
		assertNotNull(AppHost.shown(rows, main.getString(R.string.black)));
		ShadowDialog.getLatestDialog().dismiss();

		// the music-server menu off hides its row in the source menu, on shows it again
		String musicServerMenu = main.getString(R.string.stg30_menu);
		assertNotNull(AppHost.shown(sources, musicServerMenu));
		choose(settings(main, R.string.stg30_menu_onoff), R.id.display_setting_menu, R.id.display_setting_not_display);
		main = AppHost.next(main, 5000);
		sources = main.findViewById(R.id.select_source_container);
		assertNull(AppHost.shown(sources, musicServerMenu));
		assertNotNull(AppHost.shown(sources, main.getString(R.string.music_server)));
		choose(settings(main, R.string.stg30_menu_onoff), R.id.display_setting_menu, R.id.display_setting_display);
		main = AppHost.next(main, 5000);
		assertNotNull(AppHost.shown(main.findViewById(R.id.select_source_container), musicServerMenu));
	}

	@Test
	public void licenceAgainAndInfoLinks() throws Exception {
		AppHost.prepare();
		Activity main = AppHost.start();
		ListView rows = settingsRows(main);

		// the licence again, to read only: its text and version, no agree controls; back closes it
		AppHost.tap(rows, main.getString(R.string.license_information));
		Dialog licence = ShadowDialog.getLatestDialog();
		String text = ((TextView) licence.findViewById(R.id.licence)).getText().toString();
		assertTrue(text, text.startsWith("Licence agreement"));
		assertEquals("1.0", ((TextView) licence.findViewById(R.id.version)).getText().toString());
		assertFalse(licence.findViewById(R.id.agree_checkbox).isShown());
		assertFalse(licence.findViewById(R.id.agree_button).isShown());
		licence.findViewById(R.id.back_button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(licence.isShowing());

		// the links: the privacy policy goes straight to the browser, the info pages through their link button
		AppHost.tap(rows, main.getString(R.string.speaker_privacy_policy));
		assertBrowser(main.getString(R.string.speaker_privacy_policy_url));
		link(rows, main.getString(R.string.technics_info), "http://www.brand.example/");
		link(rows, main.getString(R.string.support_page_of_technics_musicapp),
				"http://www.audio-brand.example/support/downloads/sp-app/index.html");
	}

	/** On the phone the lost media server's alert closes the settings over its folders; the settings button then opens them at once */
	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
	public void phoneSettingsOpenAtOnceAfterTheLostServersAlertClosedThem() throws Exception {
		Lan.start();
		AppHost.prepare();
		Activity main = AppHost.start();
		AppHost.tap(main.findViewById(android.R.id.content), main.getString(R.string.music_server));
		Activity songs = AppHost.next(main, 5000);
		View pane = songs.findViewById(R.id.select_song_container);
		AppHost.tap(pane, "Living Room Library");
		AppHost.until(() -> AppHost.shown(pane, songs.getString(R.string.albums)) != null, 10000, "the server's menu");
		Thread.sleep(600); // the app takes one tap each 500 ms
		songs.findViewById(R.id.setting_button).performClick();
		ShadowLooper.idleMainLooper();

		// the server goes; the app's next check of it, within 15 s, tells the user
		Lan.remove(Lan.server);
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000, "the alert");
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), songs.getString(R.string.ok));
		assertNull(AppHost.shown(pane, songs.getString(R.string.license_information)));
		Thread.sleep(600);
		songs.findViewById(R.id.setting_button).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(AppHost.shown(pane, songs.getString(R.string.license_information)));
	}

	/** Taps the settings row, then the link in the dialog it opens, then back */
	private static void link(ListView rows, String label, String url) throws InterruptedException {
		AppHost.tap(rows, label);
		Dialog page = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.link_button).performClick();
		assertBrowser(url);
		page.findViewById(R.id.back_button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(page.isShowing());
	}

	/** The app has just asked the system to show this page in a browser */
	private static void assertBrowser(String url) {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no browser started for " + url, intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/** Opens the settings with the source menu's settings button; returns their shown rows */
	private static ListView settingsRows(Activity main) {
		main.findViewById(R.id.btn_setting_tablet).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
	}

	/** Opens the settings and taps the row with this label; returns the dialog it opens */
	private static Dialog settings(Activity main, int label) throws InterruptedException {
		AppHost.tap(settingsRows(main), main.getString(label));
		return ShadowDialog.getLatestDialog();
	}

	private static void choose(Dialog dialog, int group, int button) {
		((RadioGroup) dialog.findViewById(group)).check(button);
		ShadowLooper.idleMainLooper();
	}
}
