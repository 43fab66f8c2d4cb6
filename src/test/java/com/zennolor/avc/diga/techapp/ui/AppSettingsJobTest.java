package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J12: the app's settings from the main screen's settings button: the black background theme,
 * and the music-server menu turned off and on again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AppSettingsJobTest {

	@After
	public void tearDown() {
		AppHost.end();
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
