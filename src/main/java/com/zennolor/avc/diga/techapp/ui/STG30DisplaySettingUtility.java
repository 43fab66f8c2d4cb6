package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;

import com.zennolor.avc.diga.techapp.util.Preferences;

/**
 * Reads the music-server display setting and the start-guide setting from the preferences.
 */
public class STG30DisplaySettingUtility {

	/** Key of the start-guide setting: true shows the display setting dialog at every start. */
	public static final String STG30_DISPLAY_TUTO = "STG30DisplayTuto";

	/**
	 * 0 shows the music-server menus and 1 hides them. 0 when nothing has been stored yet.
	 */
	public static int getCurrentSetting(Context context) {
		return Preferences.getIntPreference(context, STG30DisplaySettingDialogFragment.STG30_DISPLAY, 0);
	}

	/**
	 * Whether the display setting dialog is shown at every start, not only after an install or
	 * an update. Off until the user turns it on.
	 */
	public static boolean getCurrentTutoSetting(Context context) {
		return Preferences.getBooleanPreference(context, STG30_DISPLAY_TUTO, false);
	}

	public static void TutoDisplaySettingChange(Context context, boolean isShow) {
		Preferences.putBooleanPreference(context, STG30_DISPLAY_TUTO, isShow);
	}
}
