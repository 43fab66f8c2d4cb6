/*
 * Shows the dialog_license layout as a read-only dialog, with the agreement controls hidden. The
 * back button or a tap outside closes it. License and version text come from LicenseManager, as on
 * the startup screen.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

public class LicenseDialogFragment extends MyDialogFragment implements View.OnClickListener {

	public static LicenseDialogFragment newInstance() {
		return new LicenseDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View view = View.inflate(getActivity(), R.layout.dialog_license, null);
		BackgroundColorUtility.SetColor((View)view, R.color.white_theme_background_color);
		int[] also_whiteTxt = new int[] {
				R.id.title_text,
				R.id.version,
				R.id.licence
		};
		for(int id : also_whiteTxt) {
			BackgroundColorUtility.SetColor((TextView)view.findViewById(id), R.color.white_theme_text_color);
		}
		// GONE rather than INVISIBLE, so the hidden checkbox and buttons take up no space.
		view.findViewById(R.id.agree_container).setVisibility(View.GONE);
		ImageButton backb = (ImageButton)view.findViewById(R.id.back_button);
		backb.setOnClickListener(this);
		BackgroundColorUtility.SetResource(backb, R.drawable.button_cursor_left, false);

		LicenseManager.setLicenseText(getResources(), (TextView)view.findViewById(R.id.licence));
		LicenseManager.setVersionText(getActivity().getPackageManager(), (TextView)view.findViewById(R.id.version));
		builder.setView(view);

		AlertDialog dialog = builder.create();
		// Cancelable is set while building the dialog, because the factory configures nothing.
		setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other id is ignored.
		switch(v.getId()) {
		case R.id.back_button:
			dismiss();
			break;
		}
	}
}
