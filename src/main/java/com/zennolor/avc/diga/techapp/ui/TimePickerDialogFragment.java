/*
 * Shows a non-cancelable dialog holding a TimePicker, preset from the hour and minute stored in
 * its arguments, and reports the picked time to its target fragment when OK is pressed.
 * newInstance packs the title, hour and minute into a Bundle and requires a target fragment.
 * onAttach casts that target to TimePickerListener. onCreateDialog inflates the layout, applies
 * the arguments and seeds mHourOfDay and mMinute, which onTimeChanged keeps current. onClick
 * passes those fields and the fragment tag to the listener. show and dismiss commit with state
 * loss allowed, so they do not throw after the activity has saved its state.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class TimePickerDialogFragment extends MyDialogFragment implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private static final String DIALOG_TITLE_KEY = "DIALOG_TITLE_KEY";
    private static final String DIALOG_HOUR_KEY = "DIALOG_HOUR_KEY";
    private static final String DIALOG_MINUTE_KEY = "DIALOG_MINUTE_KEY";

    /**
     * Stays null when the target fragment does not implement TimePickerListener; onClick then
     * returns without reporting anything.
     */
    private TimePickerListener mListener;
    /**
     * Last hour reported by the picker, read on OK; seeded in onCreateDialog before any user
     * change.
     */
    private int mHourOfDay;
    private int mMinute;

    /**
     * A null target throws IllegalArgumentException, because the result can only go to the target
     * fragment. Hour and minute are stored as given; values out of range are later skipped by
     * setTimePicker.
     */
    public static TimePickerDialogFragment newInstance(Fragment targetFragment, String title, int hour, int minute) {
        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();

        // With cancel disabled, back and outside touches do not close the dialog; only the OK and
        // Cancel buttons do.
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(targetFragment, 0);

        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE_KEY, title);
        bundle.putInt(DIALOG_HOUR_KEY, hour);
        bundle.putInt(DIALOG_MINUTE_KEY, minute);

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment itself with commitAllowingStateLoss instead of the base show, so
        // calling this after onSaveInstanceState does not throw; the dialog may then be lost on
        // restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Same state-loss tolerance as show.
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment f = getTargetFragment();
        // A ClassCastException is swallowed, leaving mListener null.
        try {
            mListener = (TimePickerListener) f;
        }
        catch (ClassCastException ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layoutId = R.layout.dialog_time_picker;
        View layout = BackgroundColorUtility.inflateView(this, layoutId, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(layout.getContext());
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        // TimePicker のリスナーを設定
        TimePicker timePicker = (TimePicker)layout.findViewById(R.id.time_picker);
        // Follows the device's 12/24-hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(layout.getContext());
        timePicker.setIs24HourView(is24HourFormat);
        // The values reported on OK are the picker's: the time it starts with, then each change
        // received through onTimeChanged.
        timePicker.setOnTimeChangedListener(this);

        // TimePicker を設定
        Bundle bundle = getArguments();
        // Without arguments there is no title and the picker keeps its own starting time.
        if (bundle != null) {

            // ダイアログのタイトルを設定
            String title = bundle.getString(DIALOG_TITLE_KEY);
            if (title != null) {
                builder.setTitle(title);
            }

            setTimePicker(timePicker,
                    bundle.getInt(DIALOG_HOUR_KEY), bundle.getInt(DIALOG_MINUTE_KEY));
        }
        // Calls onTimeChanged directly so OK pressed without touching the picker reports the shown
        // time rather than the fields' initial 0:00.
        onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());

        return builder.create();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener both buttons only close the dialog.
        if (mListener == null) {
            return;
        }

        switch (which) {
            // Only OK reports a time; Cancel reaches default and the dialog closes without a
            // callback.
            case AlertDialog.BUTTON_POSITIVE:
                mListener.onClickTimePickerDialogOk(getTag(), mHourOfDay, mMinute);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the time only when the hour is 0–23 and the minute 0–59; for example hour 24 or
     * minute -1 leaves the picker unchanged.
     */
    private void setTimePicker(TimePicker timePicker, int hourOfDay, int minute) {
        if ( (hourOfDay >= 0 && hourOfDay <= 23)
                && (minute >= 0 && minute <= 59) ) {

            // setHour and setMinute exist from API 23 (M); older releases use setCurrentHour and
            // setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hourOfDay);
                timePicker.setMinute(minute);
            }
            else {
                timePicker.setCurrentHour(hourOfDay);
                timePicker.setCurrentMinute(minute);
            }
        }
    }

    /**
     * Implemented by the target fragment; the tag argument lets one fragment tell several picker
     * dialogs apart.
     */
    public interface TimePickerListener extends EventListener {
        void onClickTimePickerDialogOk(String tag, int hourOfDay, int minute);
    }
}
