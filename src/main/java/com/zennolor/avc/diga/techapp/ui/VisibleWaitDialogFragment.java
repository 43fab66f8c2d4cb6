package com.zennolor.avc.diga.techapp.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;

/**
 * A WaitDialogFragment that stays visible for at least MIN_DIALOG_SHOW_TIME once shown, so a
 * short wait does not just flash.
 */
public class VisibleWaitDialogFragment extends WaitDialogFragment {
    private Handler mHandler = new Handler();

    private static final long MIN_DIALOG_SHOW_TIME = 2000;

    private long mVisibleTimeMillis;

    private boolean isDismissing;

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
    public void dismiss() {
        if (isDismissing) {
            return;
        }

        final long now = System.currentTimeMillis();
        final long differentTime = now - mVisibleTimeMillis;
        // Once a delayed dismiss is posted, later calls return early. Example: shown 500 ms ago,
        // dismissal runs 1500 ms later. The timeout also dismisses through here.
        if (differentTime < MIN_DIALOG_SHOW_TIME) {
            isDismissing = true;

            // keep the dialog visible for at least MIN_DIALOG_SHOW_TIME
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VisibleWaitDialogFragment.super.dismiss();
                }
            }, MIN_DIALOG_SHOW_TIME - differentTime);
        } else {
            super.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle inputState){
        final Dialog dlg = super.onCreateDialog(inputState);
        // dismiss() measures the minimum show time from here. Before the dialog is created this is
        // 0, so dismissal is immediate.
        mVisibleTimeMillis = System.currentTimeMillis();
        return dlg;
    }
}
