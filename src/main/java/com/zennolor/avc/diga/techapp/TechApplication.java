/*
 * Process-wide Application object holding one boolean flag, false at start, written by
 * setIsSplashing and read by isSplashing.
 */
package com.zennolor.avc.diga.techapp;

import android.app.Application;

public class TechApplication extends Application {
	private boolean mIsSplashing = false;

	public void setIsSplashing(boolean isSplashing) {
		mIsSplashing = isSplashing;
	}

	public boolean isSplashing() {
		return mIsSplashing;
	}
}
