/*
 * Stores and reads the chosen background color as its enum ordinal in the private "AppSetting"
 * SharedPreferences file, reached through the given view's context.
 */
package com.zennolor.avc.diga.techapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class AppSetting {

	public static enum BackgroundColor {
		Black, White
	};

	public static void BackgroundColor(final BackgroundColor color, View sender) {
		SharedPreferences pref = sender.getContext().getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("BackgroundColor", color.ordinal());
		edit.commit();
	}

	public static BackgroundColor BackgroundColor(View sender) {
		SharedPreferences pref = sender.getContext().getSharedPreferences("AppSetting", Context.MODE_PRIVATE);

		// With nothing stored this yields White; the stored ordinal indexes values(), so
		// reordering the enum constants changes which color a saved value maps to.
		return BackgroundColor.values()[pref.getInt("BackgroundColor", BackgroundColor.White.ordinal())];
	}

}
