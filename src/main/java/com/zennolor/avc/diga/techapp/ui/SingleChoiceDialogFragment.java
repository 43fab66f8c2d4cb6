/*
 * Shows a non-cancelable single-choice list and reports the chosen index through
 * OkCancelDialogFragment.OnOkCancelDialogListener. newInstance stores the title, items and initial
 * position in the arguments, and onCreateDialog reads them back. Radio taps only update
 * mSelectedPosition. OK passes that index and the fragment tag to the listener, while Cancel calls
 * nothing. The listener is the target fragment if one is set, otherwise the host activity.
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

import com.zennolor.avc.diga.techapp.R;

/**
 * Single choice dialog.
 * 
 */
public class SingleChoiceDialogFragment extends MyDialogFragment implements
    android.content.DialogInterface.OnClickListener {

    /**
     * Argument keys written by newInstance and read in onCreateDialog.
     */
    private static final String DIALOG_TITLE_KEY = "dialog_title";
    private static final String DIALOG_ITEM_KEY = "dialog_item";
    private static final String DIALOG_POSITION_KEY = "dialog_position";
    /**
     * Stays null when neither the target nor the activity implements the listener. onClick then
     * returns without reporting.
     */
    private OkCancelDialogFragment.OnOkCancelDialogListener mListener;
    /**
     * Starts at the position from the arguments and follows each radio tap until OK is pressed.
     */
    private int mSelectedPosition;
    // 選択位置を保持するリスナー
    private android.content.DialogInterface.OnClickListener mSingleChoiceListener = new android.content.DialogInterface.OnClickListener() {
        // which is the tapped item's index. The dialog stays open, and the value is reported only
        // on OK.
        public void onClick(DialogInterface dialog, int which) {
            mSelectedPosition = which;
        }
    };

    /**
     * Not cancelable, so only the OK and Cancel buttons close it. The item array is stored as a
     * Serializable.
     */
    public static SingleChoiceDialogFragment newInstance(Fragment targetFragment, String title,
        String[] lists, int position) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        fragment.setCancelable(false);
        fragment.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE_KEY, title);
        args.putSerializable(DIALOG_ITEM_KEY, lists);
        args.putInt(DIALOG_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Commits with state loss allowed, so showing after the activity has saved its state does not
     * throw; the dialog is then not kept in that saved state.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Allows state loss for the same reason as show.
     */
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Prefers the target fragment as the listener and falls back to the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment targetFragment = getTargetFragment();
        try {
            if (targetFragment != null) {
                mListener = (OkCancelDialogFragment.OnOkCancelDialogListener)targetFragment;
            } else {
                mListener = (OkCancelDialogFragment.OnOkCancelDialogListener)activity;
            }
        } catch (ClassCastException e) {
            // A failed cast is only logged, which leaves mListener null.
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        // The inflated view is never set on the dialog; only its context is used to build the
        // AlertDialog.
        View v = BackgroundColorUtility.inflateView(this, R.layout.dialog_text, null, false);

        builder = new AlertDialog.Builder(v.getContext());

        Bundle args = getArguments();
        if (args != null) {
            String[] items = (String[])args.getSerializable(DIALOG_ITEM_KEY);
            String title = args.getString(DIALOG_TITLE_KEY);
            // Reread from the arguments each time the dialog is built, so a dialog rebuilt from
            // the same arguments shows the initial position again.
            mSelectedPosition = args.getInt(DIALOG_POSITION_KEY);
            builder.setTitle(title);
            if (items != null) {
                // With no items the dialog shows only the title and buttons, and OK still reports
                // the initial position.
                builder.setSingleChoiceItems(items, mSelectedPosition, mSingleChoiceListener);
            }
        }
        // Both buttons route to onClick, which acts only on the positive button.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener == null) {
            return;
        }
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // For example, with an initial position of 2, tapping item 0 and then OK calls
            // onClickDialogOk(0, tag).
            mListener.onClickDialogOk(mSelectedPosition, getTag());
            break;
        }
    }
}
