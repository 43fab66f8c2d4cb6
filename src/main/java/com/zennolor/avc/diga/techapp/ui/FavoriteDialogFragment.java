/*
 * Builds a dismissable dialog with edit, add and cancel buttons from the dialog_favorite layout.
 * Whichever button is tapped is reported to the fragment given to newInstance, which must
 * implement OnFavoriteDialogListener.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class FavoriteDialogFragment extends MyDialogFragment implements View.OnClickListener {
	
	/**
	 * The target is stored with request code 0, and onClick later uses it to find the listener.
	 */
	public static FavoriteDialogFragment newInstance(Fragment target) {
		FavoriteDialogFragment instance = new FavoriteDialogFragment();
		instance.setCancelable(true);
		instance.setTargetFragment(target, 0);
		return instance;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_favorite, null, false);
		view.findViewById(R.id.favorite_edit_button).setOnClickListener(this);
		view.findViewById(R.id.favorite_add_button).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		
		BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
		// Views whose text gets the theme text colour; each one is cast to TextView.
		int[] also_whiteTxt = new int[] {
				R.id.title,
				R.id.favorite_edit_button,
				R.id.favorite_add_button,
				R.id.cancel };
		for(int id : also_whiteTxt) {
			BackgroundColorUtility.SetColor((TextView)view.findViewById(id), R.color.white_theme_text_color);
		}
		
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener is notified, so it closes even when the
		// target is not a listener.
		dismiss();
		OnFavoriteDialogListener listener;
		try {
			listener = (OnFavoriteDialogListener) getTargetFragment();
		}
		catch(ClassCastException cce) {
			return;
		}
		// The listener receives the clicked view, so it can tell the three buttons apart by id.
		listener.onClickFavoriteDialog(v);
	}

	public interface OnFavoriteDialogListener extends EventListener {
		abstract public void onClickFavoriteDialog(View v);
	}
}
