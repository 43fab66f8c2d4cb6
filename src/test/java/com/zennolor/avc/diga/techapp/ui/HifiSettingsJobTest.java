package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.avc.diga.techapp.AppHost;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import lan.Lan;

/**
 * J10: the hi-fi unit's settings from the main screen's playing part (its settings button with the
 * unit as the speaker): power to standby and back, tone, a sound setting, space tune, network
 * information, a system setting, the play timer, and the clock the app sets on the unit. Each change
 * reaches the stand-in unit and the screen shows the value read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class HifiSettingsJobTest {
	private final TimeZone mZone = TimeZone.getDefault();
	private Activity mMain;

	@After
	public void tearDown() {
		AppHost.end();
		Lan.stop();
		TimeZone.setDefault(mZone);
	}

	@Test
	public void settingsScreensChangeTheUnitAndShowItsValues() throws Exception {
		// the phone's time zone: nine hours off the unit's own (UTC) clock until the app sets it
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		Lan.start();
		AppHost.prepare();
		mMain = AppHost.start();
		// a first start makes the hi-fi unit the speaker once it is found; the user picks it too,
		// and the app sets the unit's clock to the phone's time once connected
		AppHost.until(() -> "Hi-Fi Unit".equals(PlaybackManager.getInstance().getDestination().getName()), 20000, "the unit as speaker");
		click(mMain.findViewById(R.id.speaker_button));
		Dialog speakers = ShadowDialog.getLatestDialog();
		AppHost.tap(speakers.findViewById(R.id.list_speaker), "Hi-Fi Unit");
		AppHost.until(() -> !speakers.isShowing(), 10000, "the unit connected");
		click(mMain.findViewById(R.id.top_container).findViewById(R.id.eq_setting_button));
		View menu = shown(PlayerSettingsDialogFragment.class);

		// power: standby, then on again
		click(menu.findViewById(R.id.power_button));
		AppHost.until(() -> unit("cCMD_RC_GET_INFO", "0").startsWith("0,0,"), 10000, "the unit in standby");
		settle();
		click(menu.findViewById(R.id.power_button));
		AppHost.until(() -> !unit("cCMD_RC_GET_INFO", "0").startsWith("0,0,"), 10000, "the unit on");
		settle();

		// tone: EQ on, bass raised
		click(menu.findViewById(R.id.tone_control_button));
		View eq = shown(EqDialogFragment.class);
		assertEquals(mMain.getString(R.string.off), text(eq, R.id.switch_text));
		View eqSwitch = eq.findViewById(R.id.switch_on_off);
		eqSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		eqSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
		assertEquals("1,0,0,0", unit("cCMD_RC_GET_EQ"));
		SeekBar bass = eq.findViewById(R.id.seekbar_bass);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bass).getOnSeekBarChangeListener();
		int raised = bass.getProgress() + 3;
		drag.onStartTrackingTouch(bass);
		bass.setProgress(raised);
		drag.onStopTrackingTouch(bass);
		AppHost.until(() -> unit("cCMD_RC_GET_EQ").equals("1," + raised + ",0,0"), 10000, "the bass on the unit");
		bass.setProgress(0);
		click(eq.findViewById(R.id.update_button));
		settle();
		assertEquals(mMain.getString(R.string.on), text(eq, R.id.switch_text));
		assertEquals(raised, bass.getProgress());
		close(EqDialogFragment.class);

		// sound: Direct on
		click(menu.findViewById(R.id.sound_button));
		View sound = shown(SoundSettingDialogFragment.class);
		assertEquals(mMain.getString(R.string.off), text(sound, R.id.direct_effectivity));
		click(sound.findViewById(R.id.direct_switch));
		settle();
		assertEquals("1", unit("cCMD_RC_GET_INFO", "3").split(",")[4]);
		assertEquals(mMain.getString(R.string.on), text(sound, R.id.direct_effectivity));
		close(SoundSettingDialogFragment.class);

		// space tune: wall side
		click(menu.findViewById(R.id.space_tune_button));
		View tune = shown(SpaceTuneDialogFragment.class);
		AppHost.tap(tune, mMain.getString(R.string.space_eq_wall_side));
		settle();
		assertEquals("1", unit("cCMD_RC_GET_INFO", "12").split(",")[9]);
		click(tune.findViewById(R.id.update_button));
		settle();
		assertEquals(1, ((ListView) tune.findViewById(R.id.space_tune_list)).getCheckedItemPosition());
		close(SpaceTuneDialogFragment.class);

		// network information
		click(menu.findViewById(R.id.network_button));
		View network = shown(NetworkSettingDialogFragment.class);
		AppHost.until(() -> "127.0.0.3".equals(text(network, R.id.ip_text)), 10000, "the unit's address");
		assertEquals("02:00:7f:00:00:03", text(network, R.id.mac_text));
		assertEquals("Hi-Fi Unit", text(network, R.id.friendly_name_text));
		close(NetworkSettingDialogFragment.class);

		// system: auto power off turned off
		click(menu.findViewById(R.id.system_button));
		View system = shown(SetupSettingDialogFragment.class);
		assertEquals(mMain.getString(R.string.on), text(system, R.id.auto_off_effectivity));
		click(system.findViewById(R.id.auto_off_switch));
		settle();
		assertEquals("0", unit("cCMD_RC_GET_INFO", "6").split(",")[5]);
		assertEquals(mMain.getString(R.string.off), text(system, R.id.auto_off_effectivity));

		// play timer: start at 6:45, then on
		assertEquals(mMain.getString(R.string.off), text(system, R.id.timer_text));
		click(system.findViewById(R.id.timer_info));
		View timer = shown(TimerSettingDialogFragment.class);
		click(timer.findViewById(R.id.start_time_layout));
		DialogFragment picker = fragment(TimePickerDialogFragment.class);
		TimePicker time = picker.getDialog().findViewById(R.id.time_picker);
		time.setHour(6);
		time.setMinute(45);
		((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(unit("cCMD_RC_GET_TIMER", "0").startsWith("0,0,6,45,"));
		assertTrue(text(timer, R.id.start_time_value).contains("6:45"));
		click(timer.findViewById(R.id.timer_switch));
		settle();
		assertTrue(unit("cCMD_RC_GET_TIMER", "0").startsWith("0,1,6,45,"));
		fragment(TimerSettingCompleteDialogFragment.class);
		assertEquals(mMain.getString(R.string.on), text(timer, R.id.timer_on_off));
		assertEquals(mMain.getString(R.string.on), text(system, R.id.timer_text));
		// the phone's time as the start, then the picker opened on it and OK pressed unchanged keeps it
		TimePicker phone = new TimePicker(mMain);
		String kept = null;
		for (int pass = 0; pass < 2; pass++) {
			click(timer.findViewById(R.id.start_time_layout));
			picker = fragment(TimePickerDialogFragment.class);
			time = picker.getDialog().findViewById(R.id.time_picker);
			if (pass == 0) {
				time.setHour(phone.getHour());
				time.setMinute(phone.getMinute());
			}
			((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			kept = pass == 0 ? unit("cCMD_RC_GET_TIMER", "0") : kept;
		}
		assertEquals(kept, unit("cCMD_RC_GET_TIMER", "0"));

		// the clock: the app set the unit's clock to this phone's time (a timer needs it set)
		String[] clock = unit("cCMD_RC_GET_CLOCK").split(",");
		Calendar now = Calendar.getInstance();
		int diff = Math.abs(Integer.parseInt(clock[0]) * 3600 + Integer.parseInt(clock[1]) * 60 + Integer.parseInt(clock[2])
				- (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)));
		assertTrue("clock " + String.join(":", clock), diff < 120 || diff > 24 * 3600 - 120);
	}

	private static String unit(String action, String... params) {
		return Lan.hifiUnit.ask(action, params);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap, at a user's pace: the app takes one tap each 500 ms */
	private static void click(View v) throws InterruptedException {
		Thread.sleep(600);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private DialogFragment fragment(Class<? extends DialogFragment> type) throws InterruptedException {
		DialogFragment[] found = new DialogFragment[1];
		AppHost.until(() -> {
			for (Fragment f : mMain.getFragmentManager().getFragments()) {
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = (DialogFragment) f;
				}
			}
			return found[0] != null;
		}, 10000, type.getSimpleName() + " shown");
		return found[0];
	}

	/** The screen of this dialog once it is shown and has its values from the unit */
	private View shown(Class<? extends DialogFragment> type) throws InterruptedException {
		View v = fragment(type).getDialog().getWindow().getDecorView();
		settle();
		return v;
	}

	/** Waits until no wait dialog is left: the unit has answered */
	private void settle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		AppHost.until(() -> {
			for (Fragment f : mMain.getFragmentManager().getFragments()) {
				if (f instanceof WaitDialogFragment) {
					return false;
				}
			}
			return true;
		}, 15000, "the unit's answer");
	}

	private void close(Class<? extends DialogFragment> type) throws InterruptedException {
		click(fragment(type).getDialog().findViewById(R.id.back_button));
	}
}
