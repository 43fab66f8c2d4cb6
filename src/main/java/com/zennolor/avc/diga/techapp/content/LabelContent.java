/*
 * A Content that adds only a visibility flag, set at construction and read through isVisible.
 */
package com.zennolor.avc.diga.techapp.content;

public class LabelContent extends Content {
	
	private boolean mIsVisible = false;
	
	public LabelContent(boolean isVisible) {
		mIsVisible = isVisible;
	}
	
	public boolean isVisible() {
		return mIsVisible;
	}
}
