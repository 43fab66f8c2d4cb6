/*
 * Shows a message dialog with a single OK button and an optional title, and skips any message that
 * is already on screen. All instances share a static list of shown messages: show adds the message
 * or returns early if it is already listed, and onDismiss removes it again. onAttach takes the
 * listener from the target fragment or, failing that, the activity. An OK tap reports the message
 * and tag through onClickDialogOk, then dismisses allowing state loss.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * メッセージを表示するダイアログ
 */
public class AlertDialogFragment extends MyDialogFragment implements
        View.OnClickListener {

    // 表示されたメッセージのリスト
    private static List<String> sMessageList = new ArrayList<String>();
    /**
     * メッセージ
     */
    private static final String MESSAGE_KEY = "message";

    /**
     * タイトル
     */
    private static final String TITLE_KEY = "title";

    /**
     * Stays null if neither the target nor the activity implements the interface; onClick then
     * only dismisses.
     */
    private OkCancelDialogFragment.OnOkCancelDialogListener mListener;

    public static AlertDialogFragment newInstance(Fragment target,
            String message) {
        AlertDialogFragment f = new AlertDialogFragment();
        // Not cancelable, so the back key does not close it and the user has to press OK.
        f.setCancelable(false);
        f.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        f.setArguments(args);
        return f;
    }

    public static AlertDialogFragment newInstance(Fragment target,
            String message, String title) {
        AlertDialogFragment f = new AlertDialogFragment();
        f.setCancelable(false);
        f.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        args.putString(TITLE_KEY, title);
        f.setArguments(args);
        return f;
    }

    /**
     * Duplicates are found by string equality, so a null message or missing arguments is always
     * shown. Example: two calls with the same text add only one dialog, and once it is dismissed
     * the text can be shown again.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        // メッセージが設定されていない場合、表示すべきだとする。
        String message = null;
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(MESSAGE_KEY);
            if (message != null) {
                if (sMessageList.contains(message)) {
                    return;
                } else {
                    sMessageList.add(message);
                }
            }
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Lets show run after the host has saved its state without an IllegalStateException, at
        // the cost of the add being lost if state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the one from the OK button, also tolerates a saved state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment takes precedence over the activity as listener.
        Fragment f = getTargetFragment();
        try {
            if (f != null) {
                mListener = (OkCancelDialogFragment.OnOkCancelDialogListener) f;
            } else {
                mListener = (OkCancelDialogFragment.OnOkCancelDialogListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = BackgroundColorUtility.inflateView(this,
                R.layout.dialog_alert, null, false);
        // non-applicable content panel
        view.findViewById(R.id.topPanel).setVisibility(View.GONE);
        // Only the custom message view and the buttons remain visible.
        view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        String message = null;
        Bundle b = getArguments();
        if (b != null) {
            message = b.getString(MESSAGE_KEY);
            if (message != null) {
                TextView message_text = (TextView)view
                        .findViewById(R.id.message);
                message_text.setText(message);
            }
        }

        // Only the positive button is wired; negative and neutral are hidden.
        view.findViewById(R.id.positive).setOnClickListener(this);
        // hide buttons
        view.findViewById(R.id.negative).setVisibility(View.GONE);
        view.findViewById(R.id.neutral).setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        builder.setView(view);

        // The white dialog background is set only when there is no title; with no arguments,
        // neither branch runs.
        if (b != null) {
            String title = b.getString(TITLE_KEY);
            if (title != null) {
                builder.setTitle(title);
            } else {
                BackgroundColorUtility.SetColor(view,
                        R.color.white_background_dialog);
            }
        }
        return builder.create();
    }

    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
            return;
        }

        String message = null;
        Bundle b = getArguments();
        if (b != null) {
            // Passing the message back lets a shared listener tell which alert was confirmed,
            // together with the fragment tag.
            message = b.getString(MESSAGE_KEY);
        }

        switch (v.getId()) {
            case R.id.positive: // 1ボタン
                mListener.onClickDialogOk(message, getTag());
                dismiss();
                break;
            default:
                // none
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Bundle b = getArguments();
        if (b != null) {
            String message = b.getString(MESSAGE_KEY);
            // Frees the message so a later show can display it again; the list holds only non-null
            // strings, so a null message removes nothing.
            sMessageList.remove(message);
        }
    }

}
