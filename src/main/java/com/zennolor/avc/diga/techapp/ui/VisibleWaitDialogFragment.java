package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class VisibleWaitDialogFragment extends DialogFragment {
    public static interface OnWaitDialogListener extends EventListener {
        public void onCancelWaitDialog(String tag);
        public void onTimeoutWaitDialog(String tag);
    }

    private static final String KEY_STRING     = "string";
    private static final String KEY_TIMEOUT    = "timeout";
    private static final String KEY_START_TIME = "startTime";

    private Handler mHandler = new Handler();
    private Runnable mTimeoutTask = new Runnable(){
        public void run(){
            if (mListener != null) {
                String tag = getTag();
                if (tag != null) {
                    mListener.onTimeoutWaitDialog(tag);
                }
            }
            // Called even with no listener or tag, and still subject to the minimum show time.
            dismiss();
        }
    };

    private static final long MIN_DIALOG_SHOW_TIME = 2000;

    private long mVisibleTimeMillis;

    private boolean isDismissing;

    private OnWaitDialogListener mListener;

    public static VisibleWaitDialogFragment newInstance(boolean cancelable, long timeout,
            Fragment targetFragment){
        VisibleWaitDialogFragment frag = new VisibleWaitDialogFragment();
        frag.setCancelable(cancelable);

        Bundle args = new Bundle();
        args.putLong(KEY_TIMEOUT, timeout);

        frag.setArguments(args);
        frag.setTargetFragment(targetFragment, 0);
        return frag;
    }

    public static VisibleWaitDialogFragment newInstance(boolean cancelable, long timeout,
            Fragment targetFragment, String string){
        VisibleWaitDialogFragment frag =
                newInstance(cancelable, timeout, targetFragment);
        // Relies on the arguments bundle created by the other factory.
        frag.getArguments().putString(KEY_STRING, string);
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after the host's state has been saved, at the cost of the add being lost
        // if state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (isDismissing) {
            return;
        }

        final long now = System.currentTimeMillis();
        final long differentTime = now - mVisibleTimeMillis;
        // Once a delayed dismiss is posted, later calls return early. Example: shown 500 ms ago,
        // dismissal runs 1500 ms later.
        if (differentTime < MIN_DIALOG_SHOW_TIME) {
            isDismissing = true;

            // keep the dialog visible for at least MIN_DIALOG_SHOW_TIME
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, MIN_DIALOG_SHOW_TIME - differentTime);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle inputState){
        mListener = null;

        // ターゲットフラグメント or アクティビティからリスナ取り出し
        Fragment tf = getTargetFragment();
        // A target fragment takes precedence. If it is set but not a listener, the activity is not
        // checked and no callbacks are made.
        if (tf != null) {
            if (tf instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener)tf;
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener)activity;
            }
        }

        Bundle args = getArguments();
        long timeout = args.getLong(KEY_TIMEOUT);
        long startTime = args.getLong(KEY_START_TIME, 0);
        long now = System.currentTimeMillis();
        if (startTime != 0) {
            // recreated dialog: only wait for the remaining time
            timeout -= now - startTime;
        }
        // Each creation stores its own time, so the next recreation measures from this one.
        args.putLong(KEY_START_TIME, now);
        setTimeout(timeout);
        final Dialog dlg = new Dialog(getActivity(), R.style.custom_progress_dialog);

        dlg.setContentView(R.layout.custom_progress_dialog);
        setUpTextView((TextView) dlg.findViewById(R.id.text));
        LinearLayout linearLayout = (LinearLayout) dlg.findViewById(R.id.dialog);
        linearLayout.setVisibility(View.VISIBLE);
        // dismiss() measures the minimum show time from here. Before the dialog is created this is
        // 0, so dismissal is immediate.
        mVisibleTimeMillis = System.currentTimeMillis();
        BackgroundColorUtility.SetColor((View) dlg.findViewById(R.id.dialog), R.color.white_wait_background);
        return dlg;
    }

    private void setUpTextView(TextView textView){
        Bundle args = getArguments();
        String string = args.getString(KEY_STRING);
        // Without a message the text view is hidden, leaving only the progress indicator.
        if (string == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending timeout from firing after the fragment is destroyed.
        mHandler.removeCallbacks(mTimeoutTask);
    }

    private void setTimeout(long timeout) {
        mHandler.postDelayed(mTimeoutTask, timeout);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        if (mListener != null) {
            String tag = getTag();
            if (tag != null) {
                mListener.onCancelWaitDialog(tag);
            }
        }
    }
}
