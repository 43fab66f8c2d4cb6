/*
 * Robolectric tests for the queue pane, run at a tablet size in landscape. The drag test starts
 * the simulated LAN and the app, queues two tracks through the play-last button of each track's
 * dialog, and waits for both rows. It then turns on edit mode and feeds the list hand-built touch
 * events. Finally it reads the new order from QueueManager. The dialog test needs neither the LAN
 * nor the app; it shows the name dialog in a bare host activity and recreates that activity.
 */
package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.dslv.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lan.Lan;

/**
 * J6 on the main screen's queue pane: in edit mode a row is dragged by its handle to a new place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class QueueScreenTest {

	@After
	public void tearDown() {
		// JUnit runs this after every test, even a failed one, so each test starts from a stopped
		// app and LAN.
		AppHost.end();
		Lan.stop();
	}

	@Test
	public void rowDraggedByItsHandleMovesDown() throws Exception {
		Lan.start();
		AppHost.prepare();
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		AppHost.tap(screen, main.getString(R.string.music_server));
		AppHost.tap(screen, "Living Room Library");
		AppHost.tap(screen, "All Tracks");
		for (String title : new String[] { "Paper Kite", "Blue Hour" }) {
			AppHost.tap(screen, title);
			ShadowDialog.getLatestDialog().findViewById(R.id.play_last).performClick();
		}
		View pane = main.findViewById(R.id.queue_list_container);
		DragSortListView list = pane.findViewById(R.id.queue_list);
		// The rows are filled asynchronously, so the test polls for up to 5000 ms rather than
		// reading the child count once.
		AppHost.until(() -> list.getChildCount() == 2, 5000, "two rows in the queue pane");
		// The pause is longer than the 500 ms the app leaves between taps, so the edit button's
		// press is not dropped.
		Thread.sleep(600);
		assertTrue(pane.findViewById(R.id.edit_button).performClick());
		ShadowLooper.idleMainLooper();

		// the first row's handle, pressed and moved down past the second row
		View row = list.getChildAt(0);
		View handle = row.findViewById(R.id.drag_handle);
		assertTrue(handle.isShown());
		int[] at = new int[2];
		int[] origin = new int[2];
		handle.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// Both window locations are subtracted to get the handle's centre in the list's own
		// coordinates, which dispatchTouchEvent expects. For example, a 40×40 handle at (1200,
		// 300) in a list at (900, 200) gives x = 320, y = 120.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are ten moves of 0.15 row height each, so a finger 80 px tall rows would move 12
		// px at a time, down to 120 px.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 0.15f * i, 0));
		}
		// The drag is released 1.5 rows below the press, past the middle of the second row, so the
		// first row lands in second place.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
		// Idling the looper runs the drop's posted work before the queue is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Blue Hour", QueueManager.getInstance().getContentList().get(0).getTitle());
		assertEquals("Paper Kite", QueueManager.getInstance().getContentList().get(1).getTitle());
	}

	@Test
	public void playlistNameDialogKeepsItsTextOverARotation() throws Exception {
		// the name dialog the queue opens to save a playlist, a name typed in its field
		ActivityController<DialogHost> host = Robolectric.buildActivity(DialogHost.class).setup();
		EditTextDialogFragment.newInstance(null, host.get().getString(R.string.new_local_playlist), null, false)
				.show(host.get().getFragmentManager(), "playlist_name");
		ShadowLooper.idleMainLooper();
		EditTextDialogFragment shown = (EditTextDialogFragment) host.get().getFragmentManager().findFragmentByTag("playlist_name");
		((EditText) shown.getDialog().findViewById(R.id.edit_text)).setText("Evening");

		// the screen turns: the dialog is built again and its field given back its text
		host.recreate();
		// Idling lets the fragment manager restore the dialog into the new activity before it is
		// looked up by its tag.
		ShadowLooper.idleMainLooper();
		EditTextDialogFragment dialog = (EditTextDialogFragment) host.get().getFragmentManager().findFragmentByTag("playlist_name");
		EditText name = dialog.getDialog().findViewById(R.id.edit_text);
		assertEquals("Evening", name.getText().toString());
		// The host is taken through the rest of its lifecycle here, because tearDown only ends
		// AppHost and the LAN.
		host.pause().stop().destroy();
	}

	/** A screen with the dim layer the app's dialogs show behind them */
	public static class DialogHost extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View dim = new View(this);
			dim.setId(R.id.popup_background_activity);
			setContentView(dim);
		}
	}
}
