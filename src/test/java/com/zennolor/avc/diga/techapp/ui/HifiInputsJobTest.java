package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;


import lan.Lan;

/**
 * J8: the hi-fi unit's inputs from the main screen's source menu (SelectSongUsbSubFragment):
 * USB folders and play, CD tracks and play, internet radio browse, search, play and favourites;
 * the streaming input's guide, its app started, and the unit's playback on it from the playing part.
 * The unit itself is asked, as the app asks it, what it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class HifiInputsJobTest {
	private Activity mMain;

	@After
	public void tearDown() {
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void usbCdAndInternetRadioPlayOnTheUnit() throws Exception {
		openInputs();
		// USB: a folder, then a track of it played now
		tap(mMain.getString(R.string.selector_usb));
		tap("Jazz");
		tap("02 Slow Rain.flac");
		click(R.id.play_now_button);
		AppHost.until(() -> "Slow Rain".equals(Lan.hifiUnit.ask("cCMD_GET_TITLE")), 20000, "the unit plays Slow Rain");
		// back to the inputs, once the app sees it playing: leaving the folder stops it, leaving the stick clears the queue
		AppHost.until(() -> PlaybackManager.getInstance().isPlaying(), 20000, "the app sees it playing");
		back();
		click(R.id.positive);
		back();
		click(R.id.positive);

		// CD: the disc's tracks by number, the third played now
		tap(mMain.getString(R.string.selector_cd));
		tap("Track 03");
		click(R.id.play_now_button);
		AppHost.until(() -> "Lanterns".equals(Lan.hifiUnit.ask("cCMD_GET_SEL_TITLE", "0")), 20000, "the unit plays Lanterns");
		back();
		click(R.id.positive);

		// internet radio: a genre's stations, then a search, a station played, then kept as a favourite
		tap(mMain.getString(R.string.selector_internetradio));
		tap("Pop");
		shown("Dance Floor");
		SearchView search = top().findViewById(R.id.search_text);
		search.setQuery("hits", true);
		shown(mMain.getString(R.string.vtuner_searchresults));
		tap("Eighties Hits");
		click(R.id.play_now_button);
		AppHost.until(() -> "Eighties Hits".equals(Lan.hifiUnit.ask("cCMD_GET_SEL_TITLE", "9")), 20000, "the unit plays Eighties Hits");
		// the unit's favourites take the station that the app sees playing
		AppHost.until(() -> PlaybackManager.getInstance().isPlaying(), 20000, "the app sees it playing");
		mMain.findViewById(R.id.favorite_button).performClick();
		click(R.id.favorite_add_button);
		String added = mMain.getString(R.string.vtuner_favourites_msg_addlist);
		AppHost.until(() -> AppHost.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), added) != null, 10000, "the app says it is added");
		click(R.id.positive);
		// the unit's favourites, as the app lists them
		mMain.findViewById(R.id.favorite_button).performClick();
		click(R.id.favorite_edit_button);
		shown(mMain.getString(R.string.vtuner_favourites));
		shown("Smooth Jazz 24");
		shown("Eighties Hits");
	}

	@Test
	public void spotifyStartsItsAppAndThePlayingPartDrivesTheUnit() throws Exception {
		// the streaming app is installed on the phone
		ComponentName app = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, launcher);
		openInputs();
		// the information mark on the streaming input's row opens the guide; its link opens the guide page
		ListView inputs = top().findViewById(R.id.menu_list);
		SelectSongUsbSubAdapter adapter = (SelectSongUsbSubAdapter) inputs.getAdapter();
		View row = adapter.getView(adapter.getPosition(Selector.SPOTIFY), null, inputs);
		row.findViewById(R.id.additional_information).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		click(R.id.spotify_guide2);
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(mMain).getNextStartedActivity().getAction());

		// the input's row starts the streaming app
		tap(mMain.getString(R.string.selector_spotify));
		AppHost.until(() -> {
			Intent started = Shadows.shadowOf(mMain).peekNextStartedActivity();
			return started != null && app.equals(started.getComponent());
		}, 10000, "the streaming app started");
		// the user picks the unit in the streaming app, which turns the unit's streaming input on;
		// the app follows it there
		Lan.hifiUnit.ask("cCMD_RC_SEL_ON", "10");
		AppHost.until(() -> PlaybackManager.getInstance().isSpotifyPlayer(), 20000, "the app on the unit's streaming input");
		mMain.findViewById(R.id.top_container).findViewById(R.id.play_button).performClick();
		AppHost.until(() -> "Morning Light".equals(Lan.hifiUnit.ask("cCMD_GET_SEL_TITLE", "10")), 20000, "the unit plays");
	}

	/** The fragment on top of the song pane */
	private View top() {
		return mMain.getFragmentManager().findFragmentById(R.id.select_song_container).getView();
	}

	/** The back button of the list on top */
	private void back() throws InterruptedException {
		Thread.sleep(600);
		top().findViewById(R.id.back_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks a button of the dialog shown last */
	private void click(int id) throws InterruptedException {
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 10000, "the dialog");
		Thread.sleep(600); // the app takes one tap each 500 ms
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app and opens the hi-fi unit's entry in the source menu once the unit is found */
	private void openInputs() throws Exception {
		Lan.start();
		AppHost.prepare();
		mMain = AppHost.start();
		AppHost.until(() -> {
			TechnicsDevice d = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());
			return d != null && d.getSelectors().size() > 2;
		}, 20000, "the hi-fi unit as speaker, with its inputs");
		AppHost.tap(mMain.getWindow().getDecorView(), mMain.getString(R.string.technics_player));
	}

	/** Taps the text in the list on top of the song pane */
	private void tap(String text) throws InterruptedException {
		shown(text);
		AppHost.tap(top(), text);
	}

	private void shown(String text) throws InterruptedException {
		AppHost.until(() -> AppHost.shown(top(), text) != null, 10000, text + " shown");
	}
}
