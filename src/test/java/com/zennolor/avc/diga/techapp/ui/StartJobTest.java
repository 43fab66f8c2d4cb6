package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J1: the launcher's start on a tablet: splash, licence agreement, main screen panes; the
 * agreement is kept, so a second start goes straight to the main screen. The phone's first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartJobTest {

	@After
	public void tearDown() {
		AppHost.end();
	}

	@Test
	public void splashLicenceThenMainScreenAndAgreementKept() throws Exception {
		AppHost.prepare();
		Activity splash = AppHost.launch();
		assertTrue(splash instanceof SplashActivity);

		Activity licence = AppHost.next(splash, 10000);
		assertTrue(licence instanceof LicenseActivity);
		String text = ((TextView) licence.findViewById(R.id.licence)).getText().toString();
		assertTrue(text, text.startsWith("Licence agreement"));

		// Agree stays off until the box is ticked: hidden, and pressing it starts nothing
		assertEquals(View.INVISIBLE, licence.findViewById(R.id.agree_button).getVisibility());
		licence.findViewById(R.id.agree_button).performClick();
		licence.findViewById(R.id.disabled_agree_button).performClick();
		assertNull(Shadows.shadowOf(licence).peekNextStartedActivity());
		assertEquals(licence.getString(R.string.invalid_agree_message), ShadowToast.getTextOfLatestToast());

		Activity main = AppHost.agree(licence);
		assertTrue(main instanceof TabletActivity);
		assertMainScreen(main);

		// the app's task ends; the next start skips the licence
		AppHost.end();
		AppHost.prepare();
		licence = AppHost.next(AppHost.launch(), 10000);
		assertTrue(licence instanceof LicenseActivity);
		boolean shownAgain = !licence.isFinishing();
		// on to the main screen either way, so that the app ends as usual
		main = shownAgain ? AppHost.agree(licence) : AppHost.next(licence, 5000);
		assertFalse("licence shown again", shownAgain);
		assertTrue(main instanceof TabletActivity);
		assertMainScreen(main);
	}

	/** The phone's first screen has its setting bar: the play queue, the settings and the speaker choice open from it */
	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
	public void phoneFirstScreenOpensQueueSettingsAndSpeaker() throws Exception {
		AppHost.prepare();
		Activity main = AppHost.start();
		assertTrue(main instanceof SelectSourceActivity);
		press(main, R.id.list_button);
		View queue = main.getFragmentManager().findFragmentById(R.id.main_container).getView();
		assertTrue(queue.findViewById(R.id.queue_list).isShown());
		press(main, R.id.list_button);
		press(main, R.id.setting_button);
		assertNotNull(AppHost.shown(main.findViewById(R.id.main_container), main.getString(R.string.license_information)));
		press(main, R.id.speaker_button);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.list_speaker).isShown());
	}

	/** A user's press on a shown button, at a user's pace (the app takes one tap each 500 ms) */
	private static void press(Activity activity, int id) throws InterruptedException {
		Thread.sleep(600);
		View button = activity.findViewById(id);
		assertTrue(button.isShown());
		button.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The source menu lists its sources, the queue pane shows its title */
	private static void assertMainScreen(Activity main) {
		ListView menu = (ListView) main.findViewById(R.id.select_source_container).findViewById(R.id.menu_list);
		assertNotNull(AppHost.shown(menu, main.getString(R.string.music_server)));
		assertNotNull(AppHost.shown(menu, main.getString(R.string.this_device)));
		ViewGroup queue = (ViewGroup) main.findViewById(R.id.queue_list_container);
		assertTrue(queue.isShown());
		assertNotNull(queue.findViewById(R.id.queue_list));
		assertNotNull(AppHost.shown(queue, main.getString(R.string.play_queue)));
	}
}
