package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import lan.Lan;
import lan.StreamingApi;

/**
 * J9: the streaming service from the tablet main screen: the hi-fi unit's streaming input asks for
 * a login, a menu leads to tracks, a track plays on the unit (its renderer gets the track ids
 * through the streaming-queue service), goes to the favourites and into a new own playlist, the
 * sound quality is set from the settings, and the user logs out there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StreamingJobTest {

	@After
	public void tearDown() {
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void logInBrowsePlayFavouriteOwnPlaylistSoundQualityLogOut() throws Exception {
		Activity main = logInAndPlayPolaris();
		View songs = main.findViewById(R.id.select_song_container);

		// to the favourites, then into a new own playlist
		AppHost.tap(songs, "Polaris");
		press(R.id.tidal_favorite_edit_button, "the add-to-queue dialog");
		ok(main.getString(R.string.tidal_favorite_tracks_ok));
		AppHost.tap(songs, "Polaris");
		press(R.id.tidal_playlists_menu_addlist, "the add-to-queue dialog");
		press(R.id.tidal_playlist_create_button, "the playlist dialog");
		Dialog name = latest(R.id.edit_text, "the playlist name dialog");
		((EditText) name.findViewById(R.id.edit_text)).setText("Evening Mix");
		((AlertDialog) name).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ok(main.getString(R.string.tidal_playlists_new_ok) + "Evening Mix");
		AppHost.tap(songs, "Snowfield");
		press(R.id.tidal_playlists_menu_addlist, "the add-to-queue dialog");
		press(R.id.tidal_playlist_add_button, "the playlist dialog");
		Dialog picker = latest(R.id.playlist_list, "the own playlists");
		assertEquals(main.getString(R.string.tidal_menu_playlists_select), ((TextView) picker.findViewById(R.id.title)).getText().toString());
		AppHost.tap(picker.findViewById(R.id.playlist_list), "Evening Mix");
		ok(main.getString(R.string.tidal_playlists_add_ok) + "Evening Mix");

		// back to the first menu: the new playlist holds both tracks, the favourites lead with the first
		back(songs, 3);
		AppHost.tap(songs, main.getString(R.string.tidal_layer1_mymusic));
		AppHost.tap(songs, main.getString(R.string.tidal_layer2_playlist));
		AppHost.tap(songs, main.getString(R.string.tidal_layer3_myplaylist));
		AppHost.tap(songs, "Evening Mix");
		AppHost.until(() -> titles(songs).equals(Arrays.asList("Polaris", "Snowfield")), 10000, "the new playlist's tracks");
		// in edit mode Snowfield is dragged by its handle above Polaris; the service keeps the new order
		View playlist = top(songs);
		int waits = waits(main); // a wait dialog of the playlist choice stays behind
		Thread.sleep(600);
		playlist.findViewById(R.id.edit_button).performClick();
		ShadowLooper.idleMainLooper();
		AppHost.until(() -> waits(main) == waits, 10000, "the playlist's tag");
		drag(playlist.findViewById(R.id.content_list), 1, 0);
		AppHost.until(() -> waits(main) == waits, 10000, "the new order sent");
		Thread.sleep(600);
		playlist.findViewById(R.id.done_button).performClick();
		back(songs, 1);
		AppHost.tap(songs, "Evening Mix");
		AppHost.until(() -> titles(songs).equals(Arrays.asList("Snowfield", "Polaris")), 10000, "the playlist in its new order");
		back(songs, 3);
		AppHost.tap(songs, main.getString(R.string.tidal_layer2_tracks));
		AppHost.until(() -> !titles(songs).isEmpty() && titles(songs).get(0).equals("Polaris"), 10000, "the favourite tracks");

		// the sound quality from the settings, sent to the unit's renderer
		main.findViewById(R.id.btn_setting_tablet).performClick();
		ShadowLooper.idleMainLooper();
		View rows = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		AppHost.tap(rows, main.getString(R.string.tidal_sound));
		((RadioGroup) latest(R.id.tidal_sound, "the sound quality dialog").findViewById(R.id.tidal_sound)).check(R.id.tidal_sound_high);
		// the row shows the quality once the unit's renderer has taken it
		AppHost.until(() -> AppHost.shown(rows, main.getString(R.string.tidal_sound_high)) != null, 10000, "the quality set");

		// logging out there ends the session and leaves the streaming queue
		AppHost.tap(rows, main.getString(R.string.tidal_logout));
		press(R.id.positive, "the logout dialog");
		ok(main.getString(R.string.tidal_logout_success));
		assertFalse(TidalManager.getInstance().isAuthenticated());
		assertFalse(QueueManager.getInstance().isTidalQueue());
	}

	@Test
	public void answersThatComeAfterTheirScreenHasGone() throws Exception {
		Activity main = logInAndPlayPolaris();
		// the full playing screen's favourite button, and the screen left before the service answers
		Thread.sleep(600);
		main.findViewById(R.id.top_container).findViewById(R.id.play_info_text).performClick();
		Activity playing = AppHost.next(main, 5000);
		Thread.sleep(600);
		playing.findViewById(R.id.PlayingFragment).findViewById(R.id.tidal_favorite_button).performClick();
		press(R.id.tidal_favorite_edit_button, "the favourite dialog");
		playing.finish();
		AppHost.endIfFinishing(playing);
		long answered = System.currentTimeMillis() + 2000;
		AppHost.until(() -> System.currentTimeMillis() > answered, 5000, "the favourite added");

		// the sound quality dialog gone before the unit's renderer answers: the quality is still kept
		main.findViewById(R.id.btn_setting_tablet).performClick();
		ShadowLooper.idleMainLooper();
		View rows = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		AppHost.tap(rows, main.getString(R.string.tidal_sound));
		latest(R.id.tidal_sound, "the sound quality dialog").findViewById(R.id.tidal_sound_high).performClick();
		remove(main, TidalSoundSettingDialogFragment.TAG);
		String high = ControlPoint.TidalSoundQuality.HIGH.getValue();
		AppHost.until(() -> high.equals(Preferences.getStringPreference(main, "tidal_sound_tag", null)), 10000, "the quality kept");

		// the logout dialog gone before the service answers: the session still ends
		AppHost.tap(rows, main.getString(R.string.tidal_logout));
		press(R.id.positive, "the logout dialog");
		remove(main, TidalLogoutDialogFragment.TAG);
		AppHost.until(() -> !TidalManager.getInstance().isAuthenticated(), 10000, "logged out");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Takes the dialog with this tag, and the wait dialog it shows, off the screen at once, as leaving it does */
	private static void remove(Activity main, String tag) {
		main.getFragmentManager().executePendingTransactions();
		Fragment dialog = main.getFragmentManager().findFragmentByTag(tag);
		FragmentTransaction t = main.getFragmentManager().beginTransaction();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f == dialog || f.getTargetFragment() == dialog) {
				t.remove(f);
			}
		}
		t.commitNow();
	}

	/** The start, the login the streaming input asks for, and a track played on the unit */
	private static Activity logInAndPlayPolaris() throws Exception {
		Lan.start();
		// a model that has the streaming input (the app gives the default C70 none)
		Lan.hifiUnit.setModel("C70PP");
		AppHost.prepare();
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		AppHost.until(() -> unit() != null && unit().getSelectors().contains(Selector.TIDAL), 30000,
				"the hi-fi unit as speaker, with its inputs");

		// the unit's input menu: the streaming input wants a login first
		AppHost.tap(screen, main.getString(R.string.technics_player));
		AppHost.tap(screen, main.getString(R.string.selector_tidal));
		Dialog login = latest(R.id.edit_userId, "the login dialog");
		((EditText) login.findViewById(R.id.edit_userId)).setText(StreamingApi.USERNAME);
		((EditText) login.findViewById(R.id.edit_password)).setText(StreamingApi.PASSWORD);
		login.findViewById(R.id.positive).performClick();
		ok(main.getString(R.string.tidal_login_success));

		// a menu to tracks, and one played on the unit
		View songs = main.findViewById(R.id.select_song_container);
		AppHost.tap(songs, main.getString(R.string.tidal_layer1_new));
		AppHost.tap(songs, main.getString(R.string.tidal_layer2_tracks));
		AppHost.tap(songs, main.getString(R.string.tidal_layer3_new));
		AppHost.tap(songs, "Polaris");
		press(R.id.play_now_button, "the add-to-queue dialog");
		AppHost.until(() -> QueueManager.getInstance().getCurrentContent() != null
				&& "PLAYING".equals(Lan.hifiUnit.getRenderer().getTransportState()), 20000, "the track in the unit's streaming queue");
		Content playing = QueueManager.getInstance().getCurrentContent();
		assertEquals("Polaris", playing.getTitle());
		assertEquals(Collections.singletonList(playing.getContentId()), Lan.hifiUnit.getRenderer().getQueue());
		return main;
	}

	/** Goes back this many lists with the topmost list's back button */
	private static void back(View songs, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(600); // the app takes one tap each 500 ms
			top(songs).findViewById(R.id.back_button).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The topmost list of contents */
	private static View top(View songs) {
		ViewGroup stack = (ViewGroup) songs;
		return stack.getChildAt(stack.getChildCount() - 1);
	}

	/** Drags a row of the list by its handle to another row's place, as a finger does */
	private static void drag(View list, int from, int to) {
		ViewGroup rows = (ViewGroup) list;
		View handle = rows.getChildAt(from).findViewById(R.id.drag_handle);
		Rect at = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		rows.offsetDescendantRectToMyCoords(handle, at);
		float y = rows.getChildAt(to).getTop() + rows.getChildAt(to).getHeight() / 2f;
		float[][] moves = {{MotionEvent.ACTION_DOWN, at.exactCenterY()}, {MotionEvent.ACTION_MOVE, (at.exactCenterY() + y) / 2},
				{MotionEvent.ACTION_MOVE, y}, {MotionEvent.ACTION_UP, y}};
		for (float[] m : moves) {
			MotionEvent e = MotionEvent.obtain(0, 0, (int) m[0], at.exactCenterX(), m[1], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The wait dialogs shown: the app waits on the service */
	private static int waits(Activity main) {
		int n = 0;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof WaitDialogFragment && ((WaitDialogFragment) f).getDialog() != null
					&& ((WaitDialogFragment) f).getDialog().isShowing()) {
				n++;
			}
		}
		return n;
	}

	/** The titles of the tracks in the topmost list of contents */
	private static List<String> titles(View songs) {
		AdapterView<?> list = top(songs).findViewById(R.id.content_list);
		if (list == null || list.getVisibility() != View.VISIBLE) {
			list = top(songs).findViewById(R.id.content_tile);
		}
		List<String> titles = new ArrayList<>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Content c = (Content) list.getAdapter().getItem(i);
			if (!c.isFolder() && !c.isTidalAllSong()) {
				titles.add(c.getTitle());
			}
		}
		return titles;
	}

	/** The hi-fi unit that is the speaker now, as the app knows it */
	private static TechnicsDevice unit() {
		Device d = PlaybackManager.getInstance().getDestination();
		return d == null || !(d.isTechnics() || d.isDmr()) ? null : HifiDeviceManager.getInstance().getTechnicsDevice(
				d.isTechnics() ? ((TechnicsDevice) d).getUuid() : ((UpnpDevice) d).getUuid());
	}

	/** Waits until a dialog holding this view shows, the newest such one */
	private static Dialog latest(int id, String what) throws InterruptedException {
		Dialog[] found = {null};
		AppHost.until(() -> (found[0] = showing(d -> d.findViewById(id) != null)) != null, 20000, what);
		return found[0];
	}

	/** Presses this view of the newest dialog holding it, once it shows */
	private static void press(int id, String what) throws InterruptedException {
		latest(id, what).findViewById(id).performClick();
	}

	/** Waits for the message dialog with this text and presses its OK */
	private static void ok(String message) throws InterruptedException {
		Dialog[] found = {null};
		AppHost.until(() -> (found[0] = showing(d -> d.findViewById(R.id.message) != null
				&& message.contentEquals(((TextView) d.findViewById(R.id.message)).getText()))) != null, 20000, message);
		found[0].findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Dialog showing(Predicate<Dialog> which) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && which.test(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}
}
