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
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

/**
 * Button-less wait dialog with a progress indicator and an optional message. It closes itself
 * after a timeout and reports the timeout, or a cancel, to its target fragment or host activity.
 * dismiss() may be called from any thread, more than once, and after the host is gone.
 * VisibleWaitDialogFragment adds a minimum show time.
 */
public class WaitDialogFragment extends DialogFragment {
    public static interface OnWaitDialogListener extends EventListener {
        public void onCancelWaitDialog(String tag);
        public void onTimeoutWaitDialog(String tag);
    }

    protected static final String KEY_STRING     = "string";
    protected static final String KEY_TIMEOUT    = "timeout";
    private static final String KEY_START_TIME = "startTime";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutTask = new Runnable() {
        public void run() {
            if (mListener != null) {
                String tag = getTag();
                if (tag != null) {
                    mListener.onTimeoutWaitDialog(tag);
                }
            }
            dismiss();
        }
    };

    private OnWaitDialogListener mListener;

    public static WaitDialogFragment newInstance(boolean cancelable, long timeout,
            Fragment targetFragment) {
        WaitDialogFragment frag = new WaitDialogFragment();
        frag.setCancelable(cancelable);

        Bundle args = new Bundle();
        args.putLong(KEY_TIMEOUT, timeout);

        frag.setArguments(args);
        frag.setTargetFragment(targetFragment, 0);
        return frag;
    }

    public static WaitDialogFragment newInstance(boolean cancelable, long timeout,
            Fragment targetFragment, String string) {
        WaitDialogFragment frag = newInstance(cancelable, timeout, targetFragment);
        frag.getArguments().putString(KEY_STRING, string);
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A caller whose fragment is already detached passes a null manager: nothing to show.
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Showing after the host's state has been saved must not throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Network callbacks dismiss from worker threads: the fragment transaction runs on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        mHandler.removeCallbacks(mTimeoutTask);
        // Never shown, or already removed from a host that is gone: nothing left to close.
        // A repeated call returns inside dismissAllowingStateLoss.
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Restarts the timeout, counting timeout ms from now.
     */
    public void resetTimeoutTime(long timeout) {
        Bundle args = getArguments();
        args.putLong(KEY_TIMEOUT, timeout);
        args.putLong(KEY_START_TIME, System.currentTimeMillis());
        // Before the dialog exists, onCreateDialog starts the timer from these arguments.
        if (getDialog() != null) {
            setTimeout(timeout);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle inputState) {
        mListener = null;

        // A target fragment takes precedence; if it is set but not a listener, no callbacks are
        // made.
        Fragment tf = getTargetFragment();
        if (tf != null) {
            if (tf instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener) tf;
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener) activity;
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
        args.putLong(KEY_TIMEOUT, timeout);
        args.putLong(KEY_START_TIME, now);
        setTimeout(timeout);

        final Dialog dlg = new Dialog(getActivity(), R.style.custom_progress_dialog);
        dlg.setContentView(R.layout.custom_progress_dialog);
        setUpTextView((TextView) dlg.findViewById(R.id.text));
        LinearLayout linearLayout = (LinearLayout) dlg.findViewById(R.id.dialog);
        linearLayout.setVisibility(View.VISIBLE);
        BackgroundColorUtility.SetColor((View) dlg.findViewById(R.id.dialog), R.color.white_wait_background);
        return dlg;
    }

    private void setUpTextView(TextView textView) {
        String string = getArguments().getString(KEY_STRING);
        // Without a message only the progress indicator shows.
        if (string == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
    }

    private void setTimeout(long timeout) {
        mHandler.removeCallbacks(mTimeoutTask);
        mHandler.postDelayed(mTimeoutTask, timeout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending timeout must not fire after the fragment is destroyed.
        mHandler.removeCallbacks(mTimeoutTask);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        mHandler.removeCallbacks(mTimeoutTask);

        if (mListener != null) {
            String tag = getTag();
            if (tag != null) {
                mListener.onCancelWaitDialog(tag);
            }
        }
    }
}
