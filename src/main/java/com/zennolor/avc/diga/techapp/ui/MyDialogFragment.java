/*
 * Base class for the app's dialogs that keeps a stack of open dialogs in the tag of the activity's
 * popup_background_activity view. Entries are pushed in onStart and popped in onStop. The first
 * dialog is shaded by that activity view, and a stacked dialog by the popup_background view of the
 * dialog below it; window dimming itself is zero. A theme setting of 0 hides the activity view
 * instead. onStop always removes the last entry, so dialogs must stop in the reverse order they
 * started.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;

public class MyDialogFragment extends DialogFragment {
	private boolean mIsFragment;
	
	@Override
	public void onStart() {
		super.onStart();
		// No dialog means the fragment is embedded as a normal fragment; the flag makes onStop
		// skip the stack as well.
		if (getDialog() == null) {
			mIsFragment = true;
			return;
		}
		MyDialogFragment previous = null;
		final Activity activity = getActivity();
		View activity_bg = activity.findViewById(R.id.popup_background_activity);
		final ArrayList<MyDialogFragment> fragments;
		if (activity_bg.getTag() != null) {
			fragments = (ArrayList<MyDialogFragment>)activity_bg.getTag();
			// The top of the stack before this push is the dialog that is now covered.
			previous = fragments.get(fragments.size() - 1);
		} else {
			fragments = new ArrayList<MyDialogFragment>();
			activity_bg.setTag(fragments);
		}
		fragments.add(this);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int type = BackgroundColorUtility.getCurrentSetting(getActivity());
		if (type == 0){
			activity_bg.setVisibility(View.INVISIBLE);
		} else if (previous != null){
			Dialog dialog = previous.getDialog();
			if (dialog != null) {
				View view = dialog.findViewById(R.id.popup_background);
				if (view != null) view.setVisibility(View.VISIBLE);
			}
			// The dim flag with a zero amount leaves the window behind undarkened, so only the
			// popup background views shade it.
			params.dimAmount = 0.0f;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(params);
		} else {
			params.dimAmount = 0.0f;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(params);
			activity_bg.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mIsFragment) return;
		final Activity activity = getActivity();
		View activity_bg = activity.findViewById(R.id.popup_background_activity);
		final ArrayList<MyDialogFragment> fragments = (ArrayList<MyDialogFragment>)activity_bg.getTag();
		if (fragments != null) {
			fragments.remove(fragments.size() - 1);
			// When the last dialog closes, the shared background is hidden and the list dropped,
			// so the next onStart creates a fresh one.
			if (fragments.size() == 0) {
				activity_bg.setVisibility(View.INVISIBLE);
				activity_bg.setTag(null);
			} else {
				MyDialogFragment previous = fragments.get(fragments.size() - 1);
				Dialog dialog = previous.getDialog();
				if (dialog != null) {
					View view = dialog.findViewById(R.id.popup_background);
					if (view != null) view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
