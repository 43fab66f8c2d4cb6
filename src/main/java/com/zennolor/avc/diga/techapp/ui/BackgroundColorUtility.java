/*
 * Switches the app between a white and a black look by mapping each white-theme resource ID to its
 * black counterpart and picking one by the stored setting. Callers pass the white ID to the
 * SetColor, SetResource and SetText helpers, which resolve it through a lazily built lookup map
 * and apply the result to the view. When a tag is given, the unresolved ID is also recorded per
 * tag in a Maps record. The setting lives in preferences under one key and is read on every
 * resolve, so a change affects only views styled afterwards. ColorChange stores a new setting,
 * restarts the remembered activity, then notifies registered adapters and listeners, all through
 * static state shared by every caller.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint's UseSparseArrays hint is suppressed because the class keys HashMaps by boxed Integer
 * resource IDs.
 */
@SuppressLint("UseSparseArrays")
public class BackgroundColorUtility {
	/**
	 * Intent action broadcast by restartActivity just before it finishes and relaunches the
	 * remembered activity.
	 */
	public static final String ACTION_GOHOME = "jp.panasonic.avc.diva.techapp.BackgroundColorUtility.GOHOME";

	// white,black
	static int mIDs[][] = new int[][] {
			// colors
			{
					R.color.white_theme_background_color,
					R.color.black_theme_background_color
			},
			{
					R.color.white_phone_background_title,
					R.color.black_phone_background_title
			},
			{
					R.color.white_theme_background_color_2,
					R.color.black_theme_background_color_2
			},
			{
					R.color.white_theme_background_color_3,
					R.color.black_theme_background_color_3
			},
			{
					R.color.white_theme_background_color_4,
					R.color.black_theme_background_color_4
			},
			{
					R.color.white_theme_reverse_color,
					R.color.black_theme_reverse_color
			},
			{
					R.color.white_wait_background,
					R.color.black_wait_background
			},
			{
					R.color.white_tablet_background_select,
					R.color.black_tablet_background_select
			},
			{
					R.color.white_tablet_background_queue,
					R.color.black_tablet_background_queue
			},
			{
					R.color.white_background_gray_transparent,
					R.color.black_background_gray_transparent
			},
			{
					R.color.white_background_dialog,
					R.color.black_background_dialog
			},
			{
					R.color.white_theme_text_color,
					R.color.black_theme_text_color
			},
			{
					R.color.white_theme_unmatch_text_color,
					R.color.black_theme_unmatch_text_color
			},
			{
					R.color.white_playsetting_phone_background_color,
					R.color.black_playsetting_phone_background_color
			},
			{
					R.color.white_theme_phone_setting_bar_text_color,
					R.color.black_theme_phone_setting_bar_text_color
			},
			{
					R.color.white_theme_text_eq_gray,
					R.color.black_theme_text_eq_gray
			},
			{
					R.color.white_theme_text_eq,
					R.color.black_theme_text_eq
			},
			{
					R.color.white_theme_text_speaker_gray,
					R.color.black_theme_text_speaker_gray
			},
			// drawable
			{
					R.drawable.background_gradation, R.drawable.background_gradation_black
			},
			{
					R.drawable.bar_tab, R.drawable.bar_tab_black
			},
			{
					R.drawable.bar_tab_music_time, R.drawable.bar_tab_music_time_black
			},
			{
					R.drawable.btn_device_f, R.drawable.btn_device_f_black
			},
			{
					R.drawable.btn_device_n, R.drawable.btn_device_n_black
			},
			{
					R.drawable.btn_home_add, R.drawable.btn_home_add_black
			},
			{
					R.drawable.btn_input_d, R.drawable.btn_input_d_black
			},
			{
					R.drawable.btn_input_n, R.drawable.btn_input_n_black
			},
			{
					R.drawable.btn_menu_home_d, R.drawable.btn_menu_home_d_black
			},
			{
					R.drawable.btn_menu_home_n, R.drawable.btn_menu_home_n_black
			},
			{
					R.drawable.btn_pl_d, R.drawable.btn_pl_d_black
			},
			{
					R.drawable.btn_pl_n, R.drawable.btn_pl_n_black
			},
			{
					R.drawable.btn_roop_d, R.drawable.btn_roop_d_black
			},
			{
					R.drawable.btn_roop_n, R.drawable.btn_roop_n_black
			},
			{
					R.drawable.btn_roop_1_d, R.drawable.btn_roop_1_d_black
			},
			{
					R.drawable.btn_roop_1_n, R.drawable.btn_roop_1_n_black
			},
			{
					R.drawable.btn_server_d, R.drawable.btn_server_d_black
			},
			{
					R.drawable.btn_server_n, R.drawable.btn_server_n_black
			},
			{
					R.drawable.btn_setting_d, R.drawable.btn_setting_d_black
			},
			{
					R.drawable.btn_setting_n, R.drawable.btn_setting_n_black
			},
			{
					R.drawable.btn_shuffle_d, R.drawable.btn_shuffle_d_black
			},
			{
					R.drawable.btn_shuffle_n, R.drawable.btn_shuffle_n_black
			},
			{
					R.drawable.btn_speaker_d, R.drawable.btn_speaker_d_black
			},
			{
					R.drawable.btn_speaker_n, R.drawable.btn_speaker_n_black
			},
			{
					R.drawable.btn_tech_p_d, R.drawable.btn_tech_p_d_black
			},
			{
					R.drawable.btn_tech_p_n, R.drawable.btn_tech_p_n_black
			},
			{
					R.drawable.btn_undermenu_home_d, R.drawable.btn_undermenu_home_d_black
			},
			{
					R.drawable.btn_undermenu_home_n, R.drawable.btn_undermenu_home_n_black
			},
			{
					R.drawable.btn_undermenu_setting_d, R.drawable.btn_undermenu_setting_d_black
			},
			{
					R.drawable.btn_undermenu_setting_n, R.drawable.btn_undermenu_setting_n_black
			},
			{
					R.drawable.btn_undermenu_speaker_d, R.drawable.btn_undermenu_speaker_d_black
			},
			{
					R.drawable.btn_undermenu_speaker_n, R.drawable.btn_undermenu_speaker_n_black
			},
			{
					R.drawable.button_cursor_left, R.drawable.button_cursor_left_black
			},
			{
					R.drawable.button_cursor_right, R.drawable.button_cursor_right_black
			},
			{
					R.drawable.button_equalizer, R.drawable.button_equalizer_black
			},
			{
					R.drawable.button_equalizer_phone, R.drawable.button_equalizer_phone_black
			},
			{
					R.drawable.button_home, R.drawable.button_home_black
			},
			{
					R.drawable.button_home_phone, R.drawable.button_home_phone_black
			},
			{
					R.drawable.button_home_switch_display, R.drawable.button_home_switch_display_black
			},
			{
					R.drawable.button_pause, R.drawable.button_pause_black
			},
			{
					R.drawable.button_play_control_ff, R.drawable.button_play_control_ff_black
			},
			{
					R.drawable.button_play_control_play, R.drawable.button_play_control_play_black
			},
			{
					R.drawable.button_play_control_rew, R.drawable.button_play_control_rew_black
			},
			{
					R.drawable.button_play_control_stop, R.drawable.button_play_control_stop_black
			},
			{
					R.drawable.button_queue_list, R.drawable.button_queue_list_black
			},
			{
					R.drawable.button_queue_list_phone, R.drawable.button_queue_list_phone_black
			},
			{
					R.drawable.button_speaker, R.drawable.button_speaker_black
			},
			{
					R.drawable.button_speaker_phone, R.drawable.button_speaker_phone_black
			},
			{
					R.drawable.controller_base, R.drawable.controller_base_black
			},
			{
					R.drawable.cursor_l, R.drawable.cursor_l_black
			},
			{
					R.drawable.cursor_r, R.drawable.cursor_r_black
			},
			{
					R.drawable.glip, R.drawable.glip_black
			},
			{
					R.drawable.home_jacket_filter, R.drawable.home_jacket_filter_black
			},
			{
					R.drawable.ic_folder, R.drawable.ic_folder_black
			},
			{
					R.drawable.ic_folder_tile, R.drawable.ic_folder_tile_black
			},
			{
					R.drawable.ic_lpl, R.drawable.ic_lpl_black
			},
			{
					R.drawable.ic_music_l, R.drawable.ic_music_l_black
			},
			{
					R.drawable.ic_music_m, R.drawable.ic_music_m_black
			},
			{
					R.drawable.ic_music_s, R.drawable.ic_music_s_black
			},
			{
					R.drawable.l_ic_allsongs, R.drawable.l_ic_allsongs_black
			},
			{
					R.drawable.ic_playing, R.drawable.ic_playing_black
			},
			{
					R.drawable.icn_home_playlist, R.drawable.icn_home_playlist_black
			},
			{
					R.drawable.jacket_shadow, R.drawable.jacket_shadow_black
			},
			{
					R.drawable.knob_r90, R.drawable.knob_r90_black
			},
			{
					R.drawable.minus, R.drawable.minus_black
			},
			{
					R.drawable.plus, R.drawable.plus_black
			},
			{
					R.drawable.scale, R.drawable.scale_black
			},
			{
					R.drawable.seekbar_music_time, R.drawable.seekbar_music_time_black
			},
			{
					R.drawable.seekbar_volume, R.drawable.seekbar_volume_black
			},
			{
					R.drawable.vol_max, R.drawable.vol_max_black
			},
			{
					R.drawable.vol_min, R.drawable.vol_min_black
			},
			{
					R.drawable.btn_home_vol_down, R.drawable.btn_home_vol_down_black
			},
			{
					R.drawable.btn_home_vol_up, R.drawable.btn_home_vol_up_black
			},

			{
					R.id.background_color_white, R.id.background_color_black
			},
			{
					R.drawable.btn_play_settings_power, R.drawable.btn_play_settings_power_black
			},
			{
					R.drawable.btn_play_settings_tone_ctrl, R.drawable.btn_play_settings_tone_ctrl_black
			},
			{
					R.drawable.btn_play_settings_bluetooth, R.drawable.btn_play_settings_bluetooth_black
			},
			{
					R.drawable.btn_play_settings_sound, R.drawable.btn_play_settings_sound_black
			},
			{
					R.drawable.btn_play_settings_space_eq, R.drawable.btn_play_settings_space_eq_black
			},
			{
					R.drawable.btn_play_settings_network, R.drawable.btn_play_settings_network_black
			},
			{
					R.drawable.btn_play_settings_system, R.drawable.btn_play_settings_system_black
			},

			{
					R.drawable.btn_reload, R.drawable.btn_reload_black
			},
			{
					R.drawable.button_settings, R.drawable.button_settings_black
			},

			{
					R.string.white, R.string.black
			},

			{
					R.drawable.button_player_setting_phone, R.drawable.button_player_setting_phone_black
			},
			{
					R.drawable.button_settings_undermenu, R.drawable.button_settings_undermenu_black
			},
			{
					R.drawable.button_home_wide, R.drawable.button_home_wide_black
			},
			{
					R.drawable.btn_home_wide_area, R.drawable.btn_home_wide_area_black
			},
			{
					R.drawable.minus_equalizer, R.drawable.minus_equalizer_black
			},
			{
					R.drawable.plus_equalizer, R.drawable.plus_equalizer_black
			},
			{
					R.drawable.seekbar_eq, R.drawable.seekbar_eq_black
			},
			{
					R.drawable.thumb_equalizer, R.drawable.thumb_equalizer_black
			},
			{
					R.drawable.scale_equalizer, R.drawable.scale_equalizer_black
			},
			{
					R.color.white_theme_wifi_setting_password_linear_color,
					R.color.black_theme_wifi_setting_password_linear_color
			},
			{
					R.drawable.l_btn_stg30_setting_n, R.drawable.l_btn_stg30_setting_n_black
			},
			{
					R.drawable.l_btn_stg30_setting_d, R.drawable.l_btn_stg30_setting_d_black
			},
			{
					R.drawable.l_btn_condition_n, R.drawable.l_btn_condition_n_black
			},
			{
					R.drawable.l_btn_condition_d, R.drawable.l_btn_condition_n_black
			},

			{
					R.drawable.l_btn_condition_d, R.drawable.l_btn_condition_n_black
			},
			{
					R.drawable.button_condition_phone, R.drawable.button_condition_phone_black
			},
			{
					R.drawable.icn_recording_00, R.drawable.icn_recording_00_black
			},
			{
					R.drawable.icn_recording_10, R.drawable.icn_recording_10_black
			},
			{
					R.drawable.icn_recording_20, R.drawable.icn_recording_20_black
			},
			{
					R.drawable.icn_recording_30, R.drawable.icn_recording_30_black
			},
			{
					R.drawable.icn_recording_40, R.drawable.icn_recording_40_black
			},
			{
					R.drawable.icn_recording_50, R.drawable.icn_recording_50_black
			},
			{
					R.drawable.icn_recording_60, R.drawable.icn_recording_60_black
			},
			{
					R.drawable.icn_recording_70, R.drawable.icn_recording_70_black
			},
			{
					R.drawable.icn_recording_80, R.drawable.icn_recording_80_black
			},
			{
					R.drawable.icn_recording_90, R.drawable.icn_recording_90_black
			},
			{
					R.drawable.icn_recording_100, R.drawable.icn_recording_100_black
			},
			{
					R.drawable.icn_recording_finish, R.drawable.icn_recording_finish_black
			},
			{
					R.drawable.icn_recording_error, R.drawable.icn_recording_error_black
			},

			{
					R.drawable.icn_album, R.drawable.icn_album_black
			},
			{
					R.drawable.icn_artist, R.drawable.icn_artist_black
			},
			{
					R.drawable.btn_undermenu_queuet_d, R.drawable.btn_undermenu_queuet_d_black
			},
			{
					R.drawable.button_favorite, R.drawable.button_favorite_black
			},
			{
					R.drawable.l_btn_favorite_d, R.drawable.l_btn_favorite_d_black
			},
			{
					R.drawable.btn_favorite, R.drawable.btn_favorite_black
			},
			{
					R.drawable.ic_select_usb, R.drawable.ic_select_usb_black
			},
			{
					R.drawable.ic_select_cd, R.drawable.ic_select_cd_black
			},
			{
					R.drawable.ic_select_bluetooth, R.drawable.ic_select_bluetooth_black
			},
			{
					R.drawable.ic_select_pc, R.drawable.ic_select_pc_black
			},
			{
					R.drawable.btn_menu_coax_n, R.drawable.btn_menu_coax_n_black
			},
			{
					R.drawable.btn_menu_optin_n, R.drawable.btn_menu_optin_n_black
			},
			{
					R.drawable.btn_menu_aux_n, R.drawable.btn_menu_aux_n_black
			},
			{
					R.drawable.btn_menu_linein_n, R.drawable.btn_menu_linein_n_black
			},
			{
					R.drawable.btn_menu_record_n, R.drawable.btn_menu_record_n_black
			},
			{
					R.drawable.ic_select_vtuner, R.drawable.ic_select_vtuner_black
			},
			{
					R.drawable.ic_select_tidal, R.drawable.ic_select_tidal_black
			},
			{
					R.drawable.p_btn_submenu, R.drawable.p_btn_submenu_black
			},
			{
					R.drawable.btn_edit, R.drawable.btn_edit_black
			},
			{
					R.drawable.ic_select_fav, R.drawable.ic_select_fav_black
			}

	};

	/**
	 * adapters notified when the background color changes
	 */
	private static ArrayList<BaseAdapter> adapter = new ArrayList<BaseAdapter>();

	/**
	 * Callback run by ColorChange after the new setting is saved and after adapters are notified;
	 * no receives the value passed to ColorChange unchanged.
	 */
	public interface BackgroundColorChangedListener {
		void onBackgroundColorChanged(int no);
	}

	/**
	 * background color change listeners
	 */
	private static ArrayList<BackgroundColorChangedListener> listeners = new ArrayList<BackgroundColorChangedListener>();

	/**
	 * Last TabletActivity or SelectSourceActivity passed to setTheme, which restartActivity
	 * relaunches. It is static and is not cleared when that activity finishes, so the instance
	 * stays referenced until another one replaces it.
	 */
	private static Activity mActivity = null;

	/**
	 * get background color from preferences
	 */
	public static int getCurrentSetting(Context context) {
		// A missing preference yields 0, the white column. The value is used directly as the
		// column index into the two-entry rows of the ID table, so only 0 and 1 resolve.
		return Preferences.getIntPreference(context, "BackgroundColor", 0);
	}

	/**
	 * apply the selected theme and remember the activity to restart on color change
	 */
	public static void setTheme(Activity activity) {
		// getTheme returns 0 for a setting other than 0 or 1, and then the activity keeps its own
		// theme. Activity.setTheme only affects views inflated afterwards, so this has to run
		// before the activity builds its layout.
		int theme = getTheme(activity);
		if (theme != 0) {
			activity.setTheme(theme);
		}

		// Only these two activity types are remembered; any other activity leaves the previous
		// mActivity in place.
		if (activity instanceof TabletActivity) {
			mActivity = activity;
		} else if (activity instanceof SelectSourceActivity) {
			mActivity = activity;
		}
	}

	/**
	 * Maps the stored setting to a style: 0 gives AppTheme, 1 gives AppThemeBlack, and anything
	 * else gives 0, meaning no theme.
	 */
	private static int getTheme(Activity activity) {
		switch (getCurrentSetting(activity.getApplicationContext())) {
		case 0:
			return R.style.AppTheme;
		case 1:
			return R.style.AppThemeBlack;
		default:
			return 0;
		}
	}

	/**
	 * Inflates a fragment layout with a LayoutInflater cloned onto a ContextThemeWrapper for the
	 * current style, so theme attributes in the layout resolve against the selected white or black
	 * theme. The fragment must be attached, because getActivity() is dereferenced.
	 */
	public static View inflateView(Fragment fragment, int resource, ViewGroup parent, boolean attachToRoot) {
		Activity activity = fragment.getActivity();
		ContextThemeWrapper ctw = new ContextThemeWrapper(activity, getTheme(activity));
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		LayoutInflater cloneInflater = inflater.cloneInContext(ctw);

		// attachToRoot follows LayoutInflater.inflate: with true the view is added to parent and
		// parent is what gets returned.
		View view = cloneInflater.inflate(resource, parent, attachToRoot);
		return view;
	}

	/**
	 * Resolves through the view's context, so the setting is read from that context's preferences.
	 */
	static int GetIDByColor(int colorId, View view) {
		return GetIDByColor(colorId, view.getContext());
	}

	/**
	 * Finds the row whose first, white entry equals colorId and returns the entry in the setting's
	 * column. With setting 1, R.drawable.bar_tab resolves to R.drawable.bar_tab_black; with 0 it
	 * resolves to itself. An ID that is not a first entry, including any black ID, comes back
	 * unchanged.
	 */
	public static int GetIDByColor(int colorId, Context context) {
		int ret;
		// Builds the map on first use, so the lookup below never sees null.
		initIDs();
		int[] ids = mIDMap.get(colorId);
		if (ids != null) {
			// A stored setting outside 0..1 would index past the two-entry row and throw
			// ArrayIndexOutOfBoundsException.
			ret = ids[getCurrentSetting(context)];
		} else {
			ret = colorId;
		}
		return ret;
	}

	/**
	 * Lookup from each row's white ID to the whole row; null until initIDs runs.
	 */
	static Map<Integer, int[]> mIDMap = null;

	/**
	 * Synchronized so that concurrent first calls build the map only once. Each row of mIDs is
	 * keyed by its first entry. Where two rows share a first entry, the later put replaces the
	 * earlier row. Colors, drawables, ids and strings share one int key space, and each row pairs
	 * two IDs of the same kind.
	 */
	static final synchronized void initIDs() {
		if (mIDMap == null) {
			mIDMap = new HashMap<Integer, int[]>();

			for (int[] ids : mIDs) {
				mIDMap.put(ids[0], ids);
			}
		}
	}

	/**
	 * Resolves the key ID, loads it as a color value and sets it as the background. With a
	 * non-null tag, the unresolved key ID is recorded under the view, so the record holds the
	 * white-theme ID whichever theme is active.
	 */
	public static void SetColor(Object tag, View view, int colorId) {
		view.setBackgroundColor(view.getResources().getColor(GetIDByColor(colorId, view)));

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.background_color.put(view, colorId);
		}
	}

	/**
	 * Returns the color value, not a resource ID, for the key ID under the current setting.
	 */
	public static int GetColor(Context context, int colorId) {
		return context.getResources().getColor(GetIDByColor(colorId, context));
	}

	/**
	 * Works like the View overload but sets the text color and records into text_color.
	 */
	public static void SetColor(Object tag, TextView view, int colorId) {
		view.setTextColor(view.getResources().getColor(GetIDByColor(colorId, view)));

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.text_color.put(view, colorId);
		}
	}

	/**
	 * Untagged form: applies the color without recording anything.
	 */
	public static void SetColor(View view, int colorId) {
		SetColor(null, view, colorId);
	}

	public static void SetColor(TextView view, int colorId) {
		SetColor(null, view, colorId);
	}

	/**
	 * Resolves the key ID and sets it as the view's background resource. With a tag, the key ID
	 * goes into background_resource.
	 */
	public static void SetResource(Object tag, View view, int address, boolean changeSize) {
		view.setBackgroundResource(
				GetIDByColor(address, view)
				);

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.background_resource.put(view, address);
		}
	}

	/**
	 * Untagged form: resolves and applies without recording.
	 */
	public static void SetResource(View view, int address, boolean changeSize) {
		SetResource(null, view, address, changeSize);
	}

	/**
	 * Sets the resolved drawable as the ImageView's content through setImageResource, separate
	 * from its background, and records it in image_resource.
	 */
	public static void SetResource(Object tag, ImageView view, int address, boolean changeSize) {
		view.setImageResource(
				GetIDByColor(address, view)
				);

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.image_resource.put(view, address);
		}
	}

	public static void SetResource(ImageView view, int address, boolean changeSize) {
		SetResource(null, view, address, changeSize);
	}

	/**
	 * Only the left compound drawable, address, is resolved by theme. one, two and three go to
	 * setCompoundDrawablesWithIntrinsicBounds unchanged as top, right and bottom, where 0 means no
	 * drawable. All four IDs are recorded together as one array in icon_resource.
	 */
	static void SetResource(Object tag, TextView view, int address, int one, int two, int three) {
		view.setCompoundDrawablesWithIntrinsicBounds(
				GetIDByColor(address, view),
				one,
				two,
				three
				);

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.icon_resource.put(view, new int[] {
					address, one, two, three
			});
		}
	}

	static void SetResource(TextView view, int address, int one, int two, int three) {
		SetResource(null, view, address, one, two, three);
	}

	/**
	 * back is resolved and loaded as the progress drawable, and through as the thumb drawable.
	 */
	public static void SetResource(Object tag, SeekBar seekbar, int back, int through) {
		seekbar.setProgressDrawable(seekbar.getResources().getDrawable(GetIDByColor(back, seekbar)));

		// nudge the progress and restore it so the new drawable is redrawn
		int progress = seekbar.getProgress();
		// The step away from the current value goes down only at the maximum. Progress 100 of max
		// 100 goes to 99 then back to 100; progress 40 of max 100 goes to 41 then back to 40. An
		// attached OnSeekBarChangeListener sees both changes with fromUser false.
		if (progress == seekbar.getMax()) {
			seekbar.setProgress(progress - 1);
		} else {
			seekbar.setProgress(progress + 1);
		}
		seekbar.setProgress(progress);

		// The thumb is replaced only after the progress has been restored.
		seekbar.setThumb(seekbar.getResources().getDrawable(GetIDByColor(through, seekbar)));

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.bar_resource.put(seekbar, new int[] {
					back, through
			});
		}
	}

	public static void SetResource(SeekBar seekbar, int back, int through) {
		SetResource(null, seekbar, back, through);
	}

	/**
	 * Resolves id and loads it as a string, so a listed string pair gives the white or black label
	 * for the current setting. Any other string ID passes through unchanged.
	 */
	static void SetText(Object tag, TextView view, int id) {
		view.setText(view.getResources().getString(GetIDByColor(id, view)));

		if (tag != null) {
			Maps maps = getMaps(tag);
			maps.text.put(view, id);
		}
	}

	static void SetText(TextView view, int id) {
		SetText(null, view, id);
	}

	/**
	 * Adds the adapter with no duplicate check and no way to remove it. An adapter added twice is
	 * notified twice on each change, and the list keeps a reference to every adapter it receives.
	 */
	public static void SetNotifyDataSetChanged(BaseAdapter adpt) {
		adapter.add(adpt);
	}

	public static void SetNotifyListener(BackgroundColorChangedListener listener)
	{
		// null is ignored rather than stored.
		if (listener == null)
			return ;
		
		// Removing first keeps each listener in the list at most once and moves a re-registered
		// listener to the end of the notification order.
		listeners.remove(listener);
		listeners.add(listener);
	}
	
	public static void RemoveNotifyListener(BackgroundColorChangedListener listener)
	{
		if (listener == null)
			return ;
		
		listeners.remove(listener);
	}

	/**
	 * Saves the setting before restarting, so the relaunched activity's getTheme reads the new
	 * value. Adapters are then told to refresh, and listeners receive currentColor. currentColor
	 * is stored as given, with no check that it is 0 or 1.
	 */
	public static void ColorChange(Context context, int currentColor) {
		Preferences.putIntPreference(context, "BackgroundColor", currentColor);
		restartActivity();
		for (BaseAdapter aptr : adapter) {
			// Each callback's exception is caught and dropped so one failure does not stop the
			// remaining notifications; the listener loop below does the same.
			try {
				aptr.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		for (BackgroundColorChangedListener l : listeners)
		{
			// null entries are skipped, although SetNotifyListener never adds null.
			if (l != null)
			{
				try {
					l.onBackgroundColorChanged(currentColor);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Does nothing when no activity has been remembered. Otherwise it marks the activity for a
	 * restart finish, broadcasts ACTION_GOHOME, finishes it, resets the saved last screen, and
	 * starts a fresh instance of the same class. Any exception ends the sequence at that step and
	 * is dropped.
	 */
	public static void restartActivity() {
		if (mActivity != null) {
			try {
				// The mIsRestartFinish flag is set on the concrete activity type before finish, so
				// the activity can tell this finish apart from others.
				if (mActivity instanceof TabletActivity) {
					((TabletActivity) mActivity).mIsRestartFinish = true;
				} else if (mActivity instanceof SelectSourceActivity) {
					((SelectSourceActivity) mActivity).mIsRestartFinish = true;
				}
				Intent intent = new Intent(ACTION_GOHOME);
				mActivity.sendBroadcast(intent);
				mActivity.finish();
				// Saved last-data is set to not playing with the HOME menu before the new instance
				// is started.
				TechAppLastData.putLastDisplayPlaying(mActivity, false);
				TechAppLastData.putLastSelectMenu(mActivity, SelectSourceContent.MenuItem.HOME);
				// The intent targets the remembered activity's own class through the application
				// context, giving a fresh instance of that activity.
				intent = new Intent(mActivity.getApplicationContext(), mActivity.getClass());
				mActivity.startActivity(intent);
				// overridePendingTransition(0, 0) suppresses the switch animation, so the restart
				// appears as a single redraw.
				mActivity.overridePendingTransition(0, 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Per-tag record of which key ID was applied to which view, with one map per kind of setter.
	 * Keys are views and values are the unresolved white-theme IDs, or arrays for the setters that
	 * take several IDs. A later call for the same view and kind replaces its entry.
	 */
	private static class Maps {
		public Map<View, Integer> background_color = new HashMap<View, Integer>();
		public Map<View, Integer> background_resource = new HashMap<View, Integer>();
		public Map<ImageView, Integer> image_resource = new HashMap<ImageView, Integer>();
		public Map<TextView, Integer> text = new HashMap<TextView, Integer>();
		public Map<TextView, Integer> text_color = new HashMap<TextView, Integer>();
		public Map<TextView, int[]> icon_resource = new HashMap<TextView, int[]>();
		public Map<SeekBar, int[]> bar_resource = new HashMap<SeekBar, int[]>();

		/**
		 * Null-safe equality: true when both are the same reference or when o1.equals(o2).
		 */
		private boolean eq(Object o1, Object o2) {
			if (o1 == o2) {
				return true;
			}
			if (o1 != null && o1.equals(o2)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof Maps)) {
				return false;
			}

			Maps wk = (Maps) o;
			if (!eq(background_color, wk.background_color)) {
				return false;
			}
			if (!eq(background_resource, wk.background_resource)) {
				return false;
			}
			if (!eq(image_resource, wk.image_resource)) {
				return false;
			}
			if (!eq(text, wk.text)) {
				return false;
			}
			if (!eq(text_color, wk.text_color)) {
				return false;
			}
			if (!eq(icon_resource, wk.icon_resource)) {
				return false;
			}
			if (!eq(bar_resource, wk.bar_resource)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 7;
			result = prime * result + ((background_color == null) ? 0 : background_color.hashCode());
			result = prime * result + ((background_resource == null) ? 0 : background_resource.hashCode());
			result = prime * result + ((image_resource == null) ? 0 : image_resource.hashCode());
			result = prime * result + ((text == null) ? 0 : text.hashCode());
			result = prime * result + ((text_color == null) ? 0 : text_color.hashCode());
			result = prime * result + ((icon_resource == null) ? 0 : icon_resource.hashCode());
			result = prime * result + ((bar_resource == null) ? 0 : bar_resource.hashCode());
			return result;
		}
	}

	/**
	 * Returns the tag's record, creating and storing an empty one on first use. Every tagged
	 * setter call therefore leaves an entry for its tag until resetTag removes it.
	 */
	private static Maps getMaps(Object tag) {
		Maps ret;
		if (mResMaps.containsKey(tag)) {
			ret = mResMaps.get(tag);
		} else {
			ret = new Maps();

			mResMaps.put(tag, ret);
		}
		return ret;
	}

	/**
	 * Drops the tag's record, and with it the references to the views recorded under it; an
	 * unknown tag returns with no change.
	 */
	public static void resetTag(Object tag) {
		if (!mResMaps.containsKey(tag))
		{
			return ;
		}
		
		mResMaps.remove(tag);
	}
	
	/**
	 * Per-tag records keyed by the tag's equals and hashCode. Tags and their recorded views stay
	 * referenced here until resetTag removes them.
	 */
	private static Map<Object, Maps> mResMaps = new HashMap<Object, Maps>();
}
