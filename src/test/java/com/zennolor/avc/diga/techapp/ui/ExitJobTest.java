package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lan.Lan;

/**
 * J15: back on the main screen asks whether to exit; OK saves the play queue and ends the app,
 * and the next start shows the queue again (J1's last queue restored).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ExitJobTest {

	@After
	public void tearDown() {
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void backAsksThenSavesQueueAndFinishesAndNextStartRestoresIt() throws Exception {
		Lan.start();
		AppHost.prepare();
		Activity main = AppHost.start();
		// a track of the media server added to the queue, as a user does
		View screen = main.getWindow().getDecorView();
		AppHost.tap(screen, main.getString(R.string.music_server));
		AppHost.tap(screen, "Living Room Library");
		AppHost.tap(screen, "All Tracks");
		AppHost.tap(screen, "Paper Kite");
		// the A-Z tab offers the first letter of each title
		View alpha = main.getFragmentManager().findFragmentById(R.id.select_song_container).getView().findViewById(R.id.alpha_list);
		for (String letter : new String[] { "B", "E", "L", "M", "P", "S" }) {
			assertNotNull(letter, AppHost.shown(alpha, letter));
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.play_last).performClick();
		AppHost.until(() -> AppHost.shown(main.findViewById(R.id.queue_list), "Paper Kite") != null, 5000, "track in the queue pane");

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_application), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		assertFalse(main.isFinishing());
		confirm.findViewById(R.id.positive).performClick();
		AppHost.until(main::isFinishing, 10000, "the app finishes once the queue is saved");

		AppHost.end();
		AppHost.prepare();
		Activity next = AppHost.start();
		AppHost.until(() -> AppHost.shown(next.findViewById(R.id.queue_list), "Paper Kite") != null, 10000, "last queue restored");
	}

	@Test
	public void endingWhileThePlaybackServiceIsStillConnectingEndsIt() throws Exception {
		Application app = AppHost.prepare();
		// the splash's start of playback binds the playback service; the app ends before the bind is answered
		PlaybackManager.getInstance().initialize(app);
		PlaybackManager.getInstance().release();
		ShadowLooper.idleMainLooper();
		Intent stopped = Shadows.shadowOf(app).getNextStoppedService();
		assertNotNull("the playback service is stopped", stopped);
		assertEquals(PlaybackService.class.getName(), stopped.getComponent().getClassName());
	}
}
