package com.zennolor.avc.diga.techapp.st_g30.util;

import android.app.Activity;
import android.content.Context;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.util.Preferences;

import java.lang.ref.WeakReference;

/**
 * State shared by the music-server screens: the activity in front (set by each main activity in
 * onResume), the chosen device, the server's automatic time sync, and the music-server settings
 * kept in the app's preferences.
 */
public class GlobalVariable {

    private static GlobalVariable sInstance;

    /** Weak, so a finished activity is not kept alive; null once it is gone. */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(null);
    private Device mDevice;
    private boolean mUpdateTime;

    private GlobalVariable() {
    }

    public static synchronized GlobalVariable getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalVariable();
        }
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void setCurrentAct(Activity activity) {
        mCurrentActivity = new WeakReference<Activity>(activity);
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public void setUpdateTime(boolean updateTime) {
        mUpdateTime = updateTime;
    }

    // ---------------------------------------------------------------------------------
    // Preferences. A null context (no activity in front) reads the default and writes nothing.
    // ---------------------------------------------------------------------------------

    /** Null when absent. */
    public static String getStringPreferences(Context context, String key) {
        if (context == null) {
            return null;
        }
        return Preferences.getStringPreference(context, key, null);
    }

    public static void putStringPreferences(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        Preferences.putStringPreference(context, key, value);
    }

    /** -1 when absent. */
    public static int getIntPreferences(Context context, String key) {
        if (context == null) {
            return -1;
        }
        return Preferences.getIntPreference(context, key, -1);
    }

    public static void putIntPreferences(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        Preferences.putIntPreference(context, key, value);
    }

    /** False when absent. */
    public static boolean getBooleanPreferences(Context context, String key) {
        if (context == null) {
            return false;
        }
        return Preferences.getBooleanPreference(context, key, false);
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        Preferences.putBooleanPreference(context, key, value);
    }
}
