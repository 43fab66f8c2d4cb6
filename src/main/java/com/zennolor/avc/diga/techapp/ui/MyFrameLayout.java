/*
 * Frame layout that takes touch handling away from its children once a second finger joins a
 * gesture.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFrameLayout(Context context) {
		super(context);
	}

	/**
	 * イベント横取り
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// getActionIndex is non-zero for secondary pointer down or up events. Returning true sends
		// children ACTION_CANCEL and routes later events to this layout.
		if (ev.getActionIndex() > 0) return true;

		return super.onInterceptTouchEvent(ev);
	}

}
