/*
 * Shows a dialog with a title, a back button that dismisses it and a link button that opens a
 * fixed web page through a view intent. The back key and taps outside also close the dialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

/**
 * 詳細情報とウェブページへのリンクを表示するダイアログのFragment
 */
public class MoreInfoTechnicsDialogFragment extends MyDialogFragment implements View.OnClickListener {
	
	/**
	 * Used only while the dialog is built; onClick tells the buttons apart by id, not by this
	 * reference.
	 */
	private ImageButton mBackButton;
	
	/**
	 * ダイアログのインスタンス生成
	 */
	public static MoreInfoTechnicsDialogFragment newInstance() {
		MoreInfoTechnicsDialogFragment instance = new MoreInfoTechnicsDialogFragment();
		instance.setCancelable(true);
		return instance;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dialog_more_info_technics, null);
		mBackButton = (ImageButton)view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
		BackgroundColorUtility.SetColor((TextView)view.findViewById(R.id.title_text), R.color.white_theme_text_color);
		BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
		builder.setView(view);
		view.findViewById(R.id.link_button).setOnClickListener(this);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and the dialog stays open when the link is followed.
		switch(v.getId()) {
		case R.id.back_button:
			dismiss();
			break;
		case R.id.link_button:
			goToWebPage();
			break;
		default:
			break;
		}
	}
	private void goToWebPage() {
		final String TECHNICS_WEB = "http://www.brand.example/";
		//ウェブページを表示する
		Uri webpage = Uri.parse(TECHNICS_WEB);
		// The page opens in whatever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException when no app does.
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		startActivity(intent);
	}
}
