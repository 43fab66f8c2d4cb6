/*
 * Shows a non-cancellable approval dialog with licence text read from a raw resource, and reports
 * the user's OK or cancel choice to a listener. onAttach picks the listener: the target fragment
 * if one is set, otherwise the host activity. onCreateDialog builds the view and loads the text.
 * onClick dismisses first and then notifies the listener, and it skips the notification when no
 * listener was bound.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Tidal承認画面
 */
public class TidalApproveDialogFragment extends MyDialogFragment implements View.OnClickListener {

    /**
     * イベント通知用IF
     */
    public interface OnApproveOkClickListener {
        /**
         * Called after the dialog has begun dismissing, when the positive button was pressed.
         */
        public abstract void onApproveOkClicked();
        /**
         * Called after the dialog has begun dismissing, when the negative button was pressed.
         */
        public abstract void onApproveCancelClicked();
    }

    /**
     * イベント通知用コールバック
     */
    private OnApproveOkClickListener mListener;

    /**
     * 本ダイアログのインスタンスを生成します。
     */
    public static TidalApproveDialogFragment newInstance() {
        TidalApproveDialogFragment f = new TidalApproveDialogFragment();
        // The back key cannot close it, and onCreateDialog also turns off closing by an outside
        // tap, so only the two buttons close it.
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment fragment = getTargetFragment();
        try {
            // A non-null target fragment is always used and there is no fallback to the activity.
            // If it does not implement the interface, the caught ClassCastException leaves
            // mListener null, and onClick then only dismisses.
            if (fragment != null) {
                mListener = (OnApproveOkClickListener) fragment;
            } else {
                mListener = (OnApproveOkClickListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_tidal_approve, null);
        view.findViewById(R.id.positive).setOnClickListener(this);
        view.findViewById(R.id.negative).setOnClickListener(this);

        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        int[] ids = {R.id.title_text, R.id.licence};
        for(int id:ids)
        {
            BackgroundColorUtility.SetColor((TextView)view.findViewById(id), R.color.white_theme_text_color);
        }

        b.setView(view);
        TextView textView = (TextView)view.findViewById(R.id.licence);
        // Called after setView, but it fills the same view object that the dialog will show.
        setLicenseText(textView);
        final AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void setLicenseText(TextView textView){
        // Reads the resource as UTF-8 line by line and appends a newline after each line, so lines
        // "A" and "B" become "A\nB\n" even when the file has no trailing newline.
        InputStream is = getResources().openRawResource(R.raw.license);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        // reader is null only if UTF-8 was rejected as an encoding, and in that case the text view
        // keeps its layout text.
        if(reader != null){
            String str = null;
            try {
                while((str = reader.readLine()) != null){
                    sb.append(str + "\n");
                }
                // The text is set only after the whole stream has been read, so an IOException
                // partway through leaves the layout text in place.
                textView.setText(sb.toString());
                reader.close();
            } catch (IOException e) {
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.positive:
            dismiss();
            // A null listener means attaching found no implementer, and the button then only
            // closes the dialog.
            if(mListener==null){
                return;
            }
			mListener.onApproveOkClicked();
			break;
		case R.id.negative:
            dismiss();
            if(mListener==null){
                return;
            }
			mListener.onApproveCancelClicked();
			break;
		default:
			break;
		}
	}
}
