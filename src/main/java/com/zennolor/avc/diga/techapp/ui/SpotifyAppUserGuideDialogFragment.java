/*
 * Shows an alert explaining the use of Spotify Connect. Tapping the underlined line opens the
 * public Spotify Connect page in a viewer app and closes the dialog. The view is inflated through
 * BackgroundColorUtility and its first text line is recoloured before the dialog with its OK
 * button is built.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

public class SpotifyAppUserGuideDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener{

	private static final String SPOTIFY_USER_GUIDE_URL = "https://www.spotify.com/connect/";
	
	public static SpotifyAppUserGuideDialogFragment newInstance() {
		final SpotifyAppUserGuideDialogFragment fragment = new SpotifyAppUserGuideDialogFragment();
		fragment.setCancelable( true );
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = BackgroundColorUtility.inflateView(this, R.layout.dialog_spotify_app_user_guide, null, false);
		
		final TextView spotifyGuide2 = (TextView)view.findViewById(R.id.spotify_guide2);
		// OR-ing the flag adds the underline while keeping the existing paint flags.
		spotifyGuide2.setPaintFlags(spotifyGuide2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		spotifyGuide2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				final Uri uri = Uri.parse(SPOTIFY_USER_GUIDE_URL);
				// ACTION_VIEW leaves the choice of app that opens the page to the system.
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
				dismiss();
			}
		});
		
		setColorToView(view);
		
		// The builder takes the inflated view's context so the dialog matches the view's theme.
		final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, this);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	private void setColorToView(View contentView) {
		final TextView[] textViews = {(TextView)contentView.findViewById(R.id.spotify_guide1)
		};
		
		for(TextView textView : textViews){
			BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
		}
	}
	
	/**
	 * Left empty: the dialog's OK button closes the dialog through its default handling.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
