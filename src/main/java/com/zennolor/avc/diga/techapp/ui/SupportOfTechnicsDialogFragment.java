/*
 * Shows a cancellable dialog with a back button that closes it and a link button that opens a
 * support web page in an external viewer. The page is chosen from the device's default locale.
 * onCreateDialog wires both buttons to this fragment's onClick and applies the theme colours, and
 * onClick routes each tap by view id.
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

import java.util.Locale;

/**
 * 対応機種ダイアログ
 */
public class SupportOfTechnicsDialogFragment extends MyDialogFragment implements View.OnClickListener {

    private ImageButton mBackButton;

    /**
     * 本ダイアログのインスタンスを生成します。
     */
    public static SupportOfTechnicsDialogFragment newInstance() {
        SupportOfTechnicsDialogFragment f = new SupportOfTechnicsDialogFragment();
        f.setCancelable(true);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_support_page_of_technics, null);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        // The back button only dismisses the dialog, through onClick.
        mBackButton.setOnClickListener(this);

        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        BackgroundColorUtility.SetColor((TextView)view.findViewById(R.id.title_text), R.color.white_theme_text_color);
        BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);


        b.setView(view);
        view.findViewById(R.id.link_button).setOnClickListener(this);
        final AlertDialog dialog = b.create();
        // Tapping outside also closes the dialog, which matches setCancelable(true) in
        // newInstance.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void onClick(View v) {
	    switch(v.getId()){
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

    private void goToWebPage(){
        Locale locale = Locale.getDefault();
        Uri uri;
        // Only an exact match of Locale.JAPAN (language ja, country JP, no variant) picks the
        // first page. Language ja with no country, or any other locale, gets the second page.
        if(Locale.JAPAN.equals(locale)){
            uri = Uri.parse("http://jp.audio-brand.example/support/downloads/sp-app/index.html");
        }else{
            uri = Uri.parse("http://www.audio-brand.example/support/downloads/sp-app/index.html");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Hands the URI to whichever app the system resolves for ACTION_VIEW, and this dialog
        // stays open behind it.
        startActivity(intent);
    }

}
