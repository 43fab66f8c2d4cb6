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
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J1: the launcher's start on a tablet: splash, licence agreement, main screen panes; the
 * agreement is kept, so a second start goes straight to the main screen.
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
