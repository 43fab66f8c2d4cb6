package com.zennolor.avc.diga.techapp.st_g30.util;

import android.app.Activity;
import android.app.Fragment;

/**
 * Helpers for the music-server screens.
 */
public class Util {

    private Util() {
    }

    /**
     * Runs the task on the UI thread of the fragment's activity. Does nothing if the fragment is
     * detached, now or by the time the task's turn comes.
     */
    public static void runUIThread(final Fragment fragment, final Runnable runnable) {
        if (fragment == null || runnable == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    runnable.run();
                }
            }
        });
    }
}
