/*
 * Presents a single-choice list of timer playback sources and returns the chosen TimerSelector to
 * a listener when OK is pressed. newInstance puts the title, model, current source and favorites
 * into serializable arguments. onCreateDialog reads them back, fills a TimerSelectSourceAdapter
 * and checks the row equal to the current source. Tapping a row updates mTimerSelector, and
 * onClick hands it to the listener with the fragment tag. onAttach takes the target fragment as
 * the listener, or the activity when no target is set.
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
import com.zennolor.avc.diga.techapp.hifidevice.Model;
import com.zennolor.avc.diga.techapp.hifidevice.TimerData;
import com.zennolor.avc.diga.techapp.hifidevice.TimerFavData;

/**
 * 再生タイマーの再生元選択ダイアログフラグメントクラス
 */
public class TimerSelectSourceDialogFragment extends MyDialogFragment implements DialogInterface.OnClickListener {

    private final static String DIALOG_TITLE_KEY = "dialog_title";
    private final static String DIALOG_MODEL_KEY = "DIALOG_MODEL_KEY";
    private final static String DIALOG_SOURCE_KEY = "DIALOG_SOURCE_KEY";
    private final static String DIALOG_TIMER_FAVORITE_KEY = "DIALOG_TIMER_FAVORITE_KEY";

    /**
     * Null when the chosen host does not implement the interface; the buttons then only close the
     * dialog.
     */
    private OnOkCancelTimerDialogListener mListener;

    private TimerSelectSourceAdapter mAdapter;
    /**
     * Starts as the source from the arguments, so OK without a new pick returns that original
     * source, which may be null.
     */
    private TimerData.TimerSelector mTimerSelector;

    /**
     * Records the tapped row; single-choice item clicks do not close an AlertDialog, so the choice
     * only counts once OK is pressed.
     */
    private DialogInterface.OnClickListener mSingleChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (null != mAdapter) {
                mTimerSelector = mAdapter.getItem(which);
            }
        }
    };

    /**
     * Unlike the time picker, a null target is accepted here; onAttach then falls back to the
     * activity.
     */
    public static TimerSelectSourceDialogFragment newInstance(
            Fragment targetFragment, String title, Model model, TimerData.TimerSelector source, TimerFavData[] timerFavoriteArray) {
        TimerSelectSourceDialogFragment fragment = new TimerSelectSourceDialogFragment();

        fragment.setCancelable(false);

        fragment.setTargetFragment(targetFragment, 0);

        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE_KEY, title);
        bundle.putSerializable(DIALOG_MODEL_KEY, model);
        bundle.putSerializable(DIALOG_SOURCE_KEY, source);
        bundle.putSerializable(DIALOG_TIMER_FAVORITE_KEY, timerFavoriteArray);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A ClassCastException is only logged, leaving mListener null.
        Fragment f = getTargetFragment();
        try {
            if (null != f) {
                mListener = (OnOkCancelTimerDialogListener) getTargetFragment();
            } else {
                mListener = (OnOkCancelTimerDialogListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View layout = BackgroundColorUtility.inflateView(this, R.layout.dialog_text, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(layout.getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 means no row starts checked.
            int selectedIndex = -1;
            String title = bundle.getString(DIALOG_TITLE_KEY);
            Model model = (Model) bundle.getSerializable(DIALOG_MODEL_KEY);
            mTimerSelector = (TimerData.TimerSelector) bundle.getSerializable(DIALOG_SOURCE_KEY);
            TimerFavData[] timerFavArray = (TimerFavData[]) bundle.getSerializable(DIALOG_TIMER_FAVORITE_KEY);

            builder.setTitle(title);

            // Without a favorites array no list is built, so the dialog shows only the title and
            // buttons.
            if (timerFavArray != null) {
                mAdapter = new TimerSelectSourceAdapter(getActivity(), model, timerFavArray);

                if (null != mTimerSelector) {
                    // Checks the first row whose selector equals the current source; for example,
                    // a match on the third row gives selectedIndex 2.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        TimerData.TimerSelector item = mAdapter.getItem(i);
                        if (item != null && item.equals(mTimerSelector)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

                builder.setSingleChoiceItems(mAdapter, selectedIndex, mSingleChoiceListener);
            }
        }

        // OK ボタン、キャンセルボタン
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        if (mListener == null) {
            return;
        }

        switch (which) {
            // Only OK reports a selection; Cancel closes the dialog without a callback.
            case AlertDialog.BUTTON_POSITIVE:
                mListener.onClickDialogOk(mTimerSelector, getTag());
                break;
            default:
                break;
        }
    }

    /**
     * Extends OkCancelDialogFragment.OnOkCancelDialogListener, so a host must implement that
     * interface's methods as well as onClickDialogOk.
     */
    public interface OnOkCancelTimerDialogListener extends OkCancelDialogFragment.OnOkCancelDialogListener {
        void onClickDialogOk(TimerData.TimerSelector source, String tag);
    }
}
