/*
 * Shows a titled dialog with a play-now button and a cancel button, and hands the clicked view to
 * the fragment that opened it before closing. newInstance stores the title in the arguments and
 * records the caller as the target fragment. onCreateDialog inflates and themes the view, and
 * onClick casts the target to OnVTunerPlayDialogListener.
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

public class VTunerPlayDialogFragment extends MyDialogFragment implements View.OnClickListener {
    private static String KEY_TITLE = "Title";

    public interface OnVTunerPlayDialogListener extends EventListener {
        public void onClickVTunerPlayDialog(View v);
    }

    /**
     * The caller becomes the target fragment, so it must implement OnVTunerPlayDialogListener to
     * get clicks.
     */
    public static VTunerPlayDialogFragment newInstance(Fragment fragment, String title) {
        VTunerPlayDialogFragment dialog = new VTunerPlayDialogFragment();

        // A null title is stored as an empty string, so the title view is always overwritten when
        // arguments exist.
        if (title == null) {
            title = "";
        }

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);

        dialog.setArguments(args);
        dialog.setCancelable(true);
        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_vtuner_play, null, false);
        rootView.findViewById(R.id.play_now_button).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        // タイトルを設定
        Bundle args = getArguments();

        if (args != null) {
            String title = args.getString(KEY_TITLE);
            if (title != null) {
                ((TextView) rootView.findViewById(R.id.title)).setText(title);
            }
        }

        // The white theme is applied on every device, with no tablet check.
        BackgroundColorUtility
                .SetColor(rootView,
                        R.color.white_theme_background_color);
        final int[] text_id_list = {
                R.id.title,
                R.id.play_now_button,
                R.id.cancel
        };

        for (int id : text_id_list) {
            BackgroundColorUtility
                    .SetColor((TextView) rootView.findViewById(id),
                            R.color.white_theme_text_color);
        }

        builder.setView(rootView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // TargetFragmentにクリック通知して自身を消す
        OnVTunerPlayDialogListener listener;
        // A target that does not implement the listener only closes the dialog, and the click is
        // dropped.
        try {
            listener = (OnVTunerPlayDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // キャストできなければ通知せずに閉じる
            dismiss();
            return;
        }
        // Both buttons land here with the clicked view, so the listener tells play-now from cancel
        // by its id.
        listener.onClickVTunerPlayDialog(v);
        dismiss();
    }
}
