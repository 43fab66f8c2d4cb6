/*
 * Shows a summary of a saved playback timer. It always shows whether the timer is on or off; when
 * it is on, it also shows the start and end times and the source, plus the volume for a
 * user-initiated change. newInstance turns everything into display strings up front, using the
 * passed fragment's activity and resources, so the dialog only reads text from its arguments.
 * onCreateDialog inflates the layout, sets its left margin by device type, fills and colors the
 * text views through setView, and adds an OK button that only closes the dialog. Back and outside
 * touches also close it.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.hifidevice.TimerData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * 再生タイマーの完了表示
 */
public class TimerSettingCompleteDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Bundle keys; apart from the two boolean flags, the stored values are already display
     * strings.
     */
    private static final String BUNDLE_KEY_PLAY_TIMER_SET = "play_timer_set";
    private static final String BUNDLE_KEY_PLAY_TIMER_START_TIME = "play_timer_on_time";
    private static final String BUNDLE_KEY_PLAY_TIMER_END_TIME = "play_timer_off_time";
    private static final String BUNDLE_KEY_PLAY_TIMER_SOURCE = "play_timer_source";
    private static final String BUNDLE_KEY_PLAY_TIMER_VOLUME = "play_timer_volume";
    private static final String BUNDLE_KEY_IS_USER_SWITCH = "is_user_switch";

    /**
     * targetFragment must be non-null with an attached activity, since its activity and resources
     * are read here. It is not set as the dialog's target, and nothing is called back.
     */
    public static TimerSettingCompleteDialogFragment newInstance(Fragment targetFragment, TimerData timerData, boolean isUserSwitch) {
        final TimerSettingCompleteDialogFragment fragment = new TimerSettingCompleteDialogFragment();
        // Cancelable, so back closes the dialog; outside touches are enabled in onCreateDialog.
        fragment.setCancelable(true);

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_PLAY_TIMER_SET, timerData.getTimerOffOnBoolean());
        // Start and end times are formatted by UiUtils.getTimeFormat from the hour and minute
        // fields.
        bundle.putString(BUNDLE_KEY_PLAY_TIMER_START_TIME, UiUtils.getTimeFormat(targetFragment.getActivity(), timerData.getTimerStartHH(), timerData.getTimerStartMM()));
        bundle.putString(BUNDLE_KEY_PLAY_TIMER_END_TIME, UiUtils.getTimeFormat(targetFragment.getActivity(), timerData.getTimerEndHH(), timerData.getTimerEndMM()));
        bundle.putString(BUNDLE_KEY_PLAY_TIMER_SOURCE, timerData.getTimerSelector().getSelectorString(targetFragment.getResources()));
        // Volume is stored as a decimal string; for example, 25 becomes "25".
        bundle.putString(BUNDLE_KEY_PLAY_TIMER_VOLUME, Integer.toString(timerData.getTimerPlaybackVolume()));
        bundle.putBoolean(BUNDLE_KEY_IS_USER_SWITCH, isUserSwitch);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = BackgroundColorUtility.inflateView(this, R.layout.dialog_player_settings_timer_set_complete, null, false);
        // Runs before setView, so the margin is applied even when there are no arguments.
        adjustSettingInformationLayoutMargin(layout);

        setView(layout, getArguments());

        AlertDialog.Builder builder = new AlertDialog.Builder(layout.getContext());
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, this);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * OK only closes the dialog; no result is reported anywhere.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * 設定情報のマージンを変更する
     */
    private void adjustSettingInformationLayoutMargin(View view) {
        LinearLayout settingInformation = (LinearLayout) view.findViewById(R.id.setting_information);
        // Requires the parent of setting_information to give it margin layout params, or the cast
        // throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) settingInformation.getLayoutParams();

        // Tablets get the margin_padding_dodeca left margin and other devices get
        // margin_padding_default; getDimension returns pixels, truncated to int.
        if (UiUtils.isTablet(getActivity())) {
            marginLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_padding_dodeca);
        }
        else {
            marginLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_padding_default);
        }

        settingInformation.setLayoutParams(marginLayoutParams);
    }

    private void setView(View layout, Bundle bundle) {
        // Missing arguments leave the layout as inflated, with no text or colors applied.
        if (layout == null || bundle == null) {
            return;
        }

        final TextView completeTitle = (TextView) layout.findViewById(R.id.complete_title);
        final TextView playTimerTitle = (TextView) layout.findViewById(R.id.play_timer_title);
        final TextView playTimerValue = (TextView) layout.findViewById(R.id.play_timer_value);

        // Timer on: show "on" and fill the start time, end time and source rows.
        if (bundle.getBoolean(BUNDLE_KEY_PLAY_TIMER_SET)) {
            playTimerValue.setText(getString(R.string.on));

            String timerOnText = bundle.getString(BUNDLE_KEY_PLAY_TIMER_START_TIME);
            final TextView playTimerStartTitle = (TextView) layout.findViewById(R.id.play_timer_start_title);
            final TextView playTimerStartValue = (TextView) layout.findViewById(R.id.play_timer_start_value);
            playTimerStartValue.setText(timerOnText);

            final TextView playTimerEndTitle = (TextView) layout.findViewById(R.id.play_timer_end_title);
            String timerOffText = bundle.getString(BUNDLE_KEY_PLAY_TIMER_END_TIME);
            final TextView playTimerEndValue = (TextView) layout.findViewById(R.id.play_timer_end_value);
            playTimerEndValue.setText(timerOffText);

            final TextView playSourceTitle = (TextView) layout.findViewById(R.id.play_source_title);
            String sourceText = bundle.getString(BUNDLE_KEY_PLAY_TIMER_SOURCE);
            final TextView playSourceValue = (TextView) layout.findViewById(R.id.play_source_value);
            playSourceValue.setText(sourceText);

            // The volume row is filled only for a user-initiated change; otherwise its play_volume
            // container is hidden.
            if (bundle.getBoolean(BUNDLE_KEY_IS_USER_SWITCH)) {
                final TextView playVolumeTitle = (TextView) layout.findViewById(R.id.play_volume_title);
                String volumeText = bundle.getString(BUNDLE_KEY_PLAY_TIMER_VOLUME);
                final TextView playVolumeValue = (TextView) layout.findViewById(R.id.play_volume_value);
                playVolumeValue.setText(volumeText);

                // Lists every text view filled in this branch, so each one gets the theme color.
                setColorToView(new TextView[]{
                        completeTitle,
                        playTimerTitle,
                        playTimerValue,
                        playTimerStartTitle,
                        playTimerStartValue,
                        playTimerEndTitle,
                        playTimerEndValue,
                        playSourceTitle,
                        playSourceValue,
                        playVolumeTitle,
                        playVolumeValue
                });
            }
            else {
                layout.findViewById(R.id.play_volume).setVisibility(View.GONE);

                setColorToView(new TextView[] {
                        completeTitle,
                        playTimerTitle,
                        playTimerValue,
                        playTimerStartTitle,
                        playTimerStartValue,
                        playTimerEndTitle,
                        playTimerEndValue,
                        playSourceTitle,
                        playSourceValue
                });
            }
        }
        else {
            // Timer off: show "off" and hide the start, end, source and volume containers, leaving
            // only the title and on/off rows.
            playTimerValue.setText(getString(R.string.off));

            layout.findViewById(R.id.play_timer_start).setVisibility(View.GONE);
            layout.findViewById(R.id.play_timer_end).setVisibility(View.GONE);
            layout.findViewById(R.id.play_source).setVisibility(View.GONE);
            layout.findViewById(R.id.play_volume).setVisibility(View.GONE);

            setColorToView(new TextView[] {
                    completeTitle,
                    playTimerTitle,
                    playTimerValue
            });
        }
    }

    /**
     * Gives each passed view the white-theme text color through BackgroundColorUtility.
     */
    private void setColorToView(TextView[] textViews) {
        for (TextView textView : textViews) {
            BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
        }
    }
}
