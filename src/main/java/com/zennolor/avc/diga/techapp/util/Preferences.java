package com.zennolor.avc.diga.techapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences
 */
public class Preferences {
	private static final boolean DEBUG = false;
	private static final String TAG = Preferences.class.getSimpleName();

	/**
	 * The file name is the package name, "com.zennolor.avc.diga.techapp.util". Moving this class
	 * to another package switches to a new file and loses stored values.
	 */
	public static final String PREFERENCE_NAME = Preferences.class.getPackage().getName();
	
	//Tidal UUID
	public static final String PREFERENCE_TIDAL_UUID = "TidalUUID";
	//Tidal API PreferenceBox
	public static final String TIDAL_PREFERENCES_TAG = "tidal_preferences_tag";
	//Tidal再生時Sound Version
	public static final String TIDAL_SOUND_TAG = "tidal_sound_tag";
	
	/**
	 * 真偽値の読込
	 * @param context
	 * @param key
	 * @param def 
	 */
	public static boolean getBooleanPreference(Context context, String key, boolean def) {
		// Every getter and setter shares this one file, so keys must be unique across all callers;
		// TechAppLastData keys carry a prefix.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// If a key was stored with another type, the typed getter throws ClassCastException, so
		// each key must keep one type.
		return preferences.getBoolean(key, def);
	}

	/**
	 * 真偽値の書込
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBooleanPreference(Context context, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the caller until the write finishes; its result
		// is ignored.
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 整数値の読込
	 * @param context
	 * @param key
	 * @param def 
	 */
	public static int getIntPreference(Context context, String key, int def) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, def);
	}

	/**
	 * 整数値の書込
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putIntPreference(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * Long値の読込
	 * @param context
	 * @param key
	 * @param def 
	 */
	public static long getLongPreference(Context context, String key, long def) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(key, def);
	}
	
	/**
	 * Long値の書込
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLongPreference(Context context, String key, long value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * 文字列の読込
	 * @param context
	 * @param key
	 * @param def 
	 */
	public static String getStringPreference(Context context, String key, String def) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, def);
	}

	/**
	 * 文字列の書込
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putStringPreference(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}
	
	/**
	 * すべての設定をクリア
	 * @param context
	 */
	public static void clearAll(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Removes every key in this file, including the TechAppLastData values kept here. The
		// AppSetting file and objects stored in files are untouched.
		preferences.edit().clear().commit();
	}
	
	/**
	 * 指定したキーの設定を消す
	 * @param context
	 * @param key
	 */
	public static void removeKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().remove(key).commit();
	}
}
