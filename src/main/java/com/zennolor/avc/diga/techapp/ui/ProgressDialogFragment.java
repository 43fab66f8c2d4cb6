/*
 * Shows a non-cancelable horizontal progress dialog whose message and maximum come from the
 * arguments set in newInstance. Callers push values through setProgress. A cancel is reported by
 * tag to the target fragment, or to the host activity when no target is set, as long as it
 * implements OnProgressDialogListener. Showing and dismissing both tolerate the host having saved
 * its state.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.EventListener;

public class ProgressDialogFragment extends MyDialogFragment {

    private OnProgressDialogListener mListener;
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MAX = "max";

    public interface OnProgressDialogListener extends EventListener {

        void onCancelProgressDialog(String tag);
    }

    /**
     * Keeping message and max in the arguments lets onCreateDialog rebuild the same dialog after
     * the fragment is recreated.
     */
    public static ProgressDialogFragment newInstance(String message, int max, Fragment targetFragment) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_MAX, max);

        fragment.setCancelable(false);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog appear even after the host has saved its state,
        // where a plain commit would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Nothing is dismissed once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListener = null;
        Fragment target = getTargetFragment();

        // A target fragment takes priority: if one is set but does not implement the listener, the
        // activity is not checked and no callback is made.
        if (target != null) {
            if (target instanceof OnProgressDialogListener) {
                mListener = (OnProgressDialogListener)target;
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof OnProgressDialogListener) {
                mListener = (OnProgressDialogListener)getActivity();
            }
        }

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false); // Prevent the outside of the progress dialog.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(getArguments().getInt(KEY_MAX));
        dialog.setMessage(getArguments().getString(KEY_MESSAGE));

        return dialog;
    }

    public void setProgress(int progress) {
        // Before the dialog is created, getDialog returns null and the progress value is dropped.
        ProgressDialog dialog = (ProgressDialog)getDialog();
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            String tag = getTag();
            // A dialog with no tag never notifies the listener, because the tag is what identifies
            // the cancelled dialog.
            if (tag != null) {
            mListener.onCancelProgressDialog(tag);
            }
        }
    }
}
