/*
 * Shows and edits the play timer of the current playback destination, either as a dialog or as an
 * embedded view. init binds the views and starts update, which reads the timer and then favorites
 * 0 to 4 one at a time from HifiDeviceManager behind a wait dialog; updateTimerData then stores
 * the result and redraws. The switch, the two time pickers and the source picker each copy
 * mTimerData, change one part and pass the copy to setPlayTimer. setPlayTimer checks the values
 * locally, reads the power state, then writes the timer, and every failure redraws from the last
 * stored data. On restore from saved state the fragment removes itself and draws nothing.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataPower;
import com.zennolor.avc.diga.techapp.hifidevice.TimerData;
import com.zennolor.avc.diga.techapp.hifidevice.TimerFavData;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class TimerSettingDialogFragment extends MyDialogFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TimerSelectSourceDialogFragment.OnOkCancelTimerDialogListener,
        TimePickerDialogFragment.TimePickerListener {

    /**
     * Tag for a disconnect alert that should close this screen; when that alert's OK comes back
     * through onClickDialogOk, this tag routes it to back().
     */
    private static final String BACK_TAG = "BACK_TAG";
    private static final String START_TIME_DIALOG = "START_TIME_DIALOG";
    private static final String END_TIME_DIALOG = "END_TIME_DIALOG";
    private static final String SOURCE_SELECT_DIALOG = "SOURCE_SELECT_DIALOG";
    private static final String SET_COMPLETE_DIALOG = "SET_COMPLETE_DIALOG";

    /**
     * Resolved from the playback destination in init; while it is null, update and setPlayTimer
     * return at once, so the screen stays empty.
     */
    private TechnicsDevice mTargetDevice;
    /**
     * Last timer state confirmed by the device. Edits work on copies, so this stays the value to
     * redraw with when a write fails. It is null until the first load finishes, and the click and
     * picker handlers ignore input until then.
     */
    private TimerData mTimerData;
    /**
     * Favorites indexed 0 to 4 by favorite number, replaced as a whole by updateTimerData; entries
     * stay null until a full load succeeds.
     */
    private TimerFavData[] mTimerFavData = new TimerFavData[5];

    private TextView mOnOffText;
    private Switch mOnOffSwitch;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    private TextView mSourceText1;
    private TextView mSourceText2;
    private TextView mSourceText3;

    /**
     * The one wait dialog currently shown, or null; showWaitDialog dismisses any earlier one
     * before replacing it.
     */
    private WaitDialogFragment mWaitDialogFragment;

    //Setting Iconの重複設定処理抑制用のチェック変数
    private boolean mIsSetChecked;

    /**
     * The dialog is cancelable, so back or an outside tap closes it without saving anything.
     */
    public static TimerSettingDialogFragment newInstance() {
        TimerSettingDialogFragment fragment = new TimerSettingDialogFragment();
        fragment.setCancelable(true);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // 復帰時は何も出さずに終わる
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain empty Dialog is returned here, while onCreate has already queued this fragment's
        // removal.
        if (savedInstanceState != null) {
            // 復帰時は何も出さずに終わる
            return new Dialog(getActivity());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_player_settings_timer, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        init(dialogView);

        return dialog;
    }

    /**
     * In dialog mode getDialog() is already set, so null is returned and the AlertDialog view from
     * onCreateDialog is used. When embedded there is no dialog, so the layout is inflated here and
     * onViewCreated runs init on it. Either way init runs on only one view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() == null) {
            return View.inflate(getActivity(), R.layout.dialog_player_settings_timer, null);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // 復帰時は何も出さずに終わる
            return;
        }

        init(view);
    }

    private void init(View rootView) {
        // The destination drives both the device lookup and the model name shown below.
        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        TextView modelNameText = (TextView) rootView.findViewById(R.id.model_name);
        modelNameText.setText(PlaybackManager.getInstance().getDestination().getName());
        ImageButton updButton = (ImageButton) rootView.findViewById(R.id.update_button);
        updButton.setOnClickListener(this);

        mOnOffText = (TextView) rootView.findViewById(R.id.timer_on_off);
        mOnOffSwitch = (Switch) rootView.findViewById(R.id.timer_switch);
        mOnOffSwitch.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.start_time_layout).setOnClickListener(this);
        mStartTimeText = (TextView) rootView.findViewById(R.id.start_time_value);
        ImageButton startTimeButton = (ImageButton) rootView.findViewById(R.id.start_time_button);
        startTimeButton.setOnClickListener(this);

        rootView.findViewById(R.id.end_time_layout).setOnClickListener(this);
        mEndTimeText = (TextView) rootView.findViewById(R.id.end_time_value);
        ImageButton endTimeButton = (ImageButton) rootView.findViewById(R.id.end_time_button);
        endTimeButton.setOnClickListener(this);

        rootView.findViewById(R.id.source_layout).setOnClickListener(this);
        mSourceText1 = (TextView) rootView.findViewById(R.id.source_value1);
        mSourceText2 = (TextView) rootView.findViewById(R.id.source_value2);
        mSourceText3 = (TextView) rootView.findViewById(R.id.source_value3);
        ImageButton sourceButton = (ImageButton) rootView.findViewById(R.id.source_button);
        sourceButton.setOnClickListener(this);

        //Tabletの場合Background色を変更する
        if (UiUtils.isTablet(getActivity())) {
            // On tablets the white theme is applied to the background, to every label and value
            // text, and to the button icons.
            BackgroundColorUtility
                    .SetColor(rootView, R.color.white_theme_background_color);

            /** TextView Label**/
            TextView[] lable_textview_array = {
                    (TextView) rootView.findViewById(R.id.title_text),
                    modelNameText,
                    mOnOffText,
                    (TextView) rootView.findViewById(R.id.start_time_title),
                    mStartTimeText,
                    (TextView) rootView.findViewById(R.id.end_time_title),
                    mEndTimeText,
                    (TextView) rootView.findViewById(R.id.source_title),
                    mSourceText1,
                    mSourceText2,
                    mSourceText3};

            for (TextView tv : lable_textview_array) {
                BackgroundColorUtility
                        .SetColor(tv, R.color.white_theme_text_color);
            }
            //back button
            BackgroundColorUtility
                    .SetResource(backButton, R.drawable.button_cursor_left, false);
            //update button
            BackgroundColorUtility
                    .SetResource(updButton, R.drawable.btn_reload, false);
            //time button
            ImageButton[] btn_array = {
                    startTimeButton,
                    endTimeButton,
                    sourceButton};

            for (ImageButton ib : btn_array) {
                BackgroundColorUtility
                        .SetResource(ib, R.drawable.cursor_r, false);
            }
        }

        // true makes a failed first load show an alert tagged BACK_TAG, so dismissing it with OK
        // leaves the screen.
        update(true);
    }

    @Override
    public void onClick(final View view) {
        // 二度押しガード
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        // The layout rows and their arrow buttons share one case each, so tapping anywhere on a
        // row acts like its button.
        switch (view.getId()) {
            case R.id.update_button:
                update(false);
                break;
            case R.id.back_button:
                back();
                break;
            case R.id.start_time_layout:
            case R.id.start_time_button:
                // Pickers are seeded with the stored start or end time and report back through
                // onClickTimePickerDialogOk, using the tag to tell start from end.
                if (mTimerData == null) break;
                TimePickerDialogFragment.newInstance(this,
                        getString(R.string.playtimer_on_time),
                        mTimerData.getTimerStartHH(), mTimerData.getTimerStartMM())
                        .show(getFragmentManager(), START_TIME_DIALOG);
                break;
            case R.id.end_time_layout:
            case R.id.end_time_button:
                if (mTimerData == null) break;
                TimePickerDialogFragment.newInstance(this,
                        getString(R.string.playtimer_off_time),
                        mTimerData.getTimerEndHH(), mTimerData.getTimerEndMM())
                        .show(getFragmentManager(), END_TIME_DIALOG);
                break;
            case R.id.source_layout:
            case R.id.source_button:
                // The source picker needs the device model and the loaded favorites, and answers
                // through the TimerSelector overload of onClickDialogOk.
                if (mTimerData == null || mTargetDevice == null) break;
                TimerSelectSourceDialogFragment.newInstance(this,
                        getString(R.string.playtimer_off_source),
                        mTargetDevice.getModel(), mTimerData.getTimerSelector(), mTimerFavData)
                        .show(getFragmentManager(), SOURCE_SELECT_DIALOG);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // updateTimerData sets the switch from code, which fires this listener again; the flag
        // stops that redraw from being sent back to the device as a new write.
        if (!mIsSetChecked) {
            if (mTimerData != null) {
                if (buttonView.getId() == R.id.timer_switch) {
                    // The copy keeps mTimerData unchanged until the device accepts it. isSwitch
                    // true makes the completion dialog appear whether the timer was turned on or
                    // off.
                    TimerData timerData = new TimerData(mTimerData);
                    timerData.setTimerOffOnBoolean(isChecked);
                    setPlayTimer(timerData, true);
                }
            }
        }
    }

    @Override
    public void onClickTimePickerDialogOk(String tag, int hh, int mm) {
        // Tags other than the two picker tags are ignored.
        if (tag == null || mTimerData == null) return;

        final TimerData timerData = new TimerData(mTimerData);

        // Only the chosen end of the range changes. For example, picking 6:45 on the start dialog
        // sends the copy with start 6:45 and the old end time.
        switch (tag) {
            case START_TIME_DIALOG:
                timerData.setTimerStartHH(hh);
                timerData.setTimerStartMM(mm);
                setPlayTimer(timerData, false);
                break;

            case END_TIME_DIALOG:
                timerData.setTimerEndHH(hh);
                timerData.setTimerEndMM(mm);
                setPlayTimer(timerData, false);
                break;
        }
    }

    @Override
    public void onClickDialogOk(String data, String tag) {
        // Only BACK_TAG is handled. The other alerts are shown with a null tag and return here
        // with nothing to do.
        if (tag == null) return;

        switch (tag) {
            case BACK_TAG:
                back();
                break;
        }
    }

    @Override
    public void onClickDialogOk(int data, String tag) {
    }

    @Override
    public void onClickDialogOk(TimerData.TimerSelector timerSelector, String tag) {
        if (tag == null) return;

        switch (tag) {
            case SOURCE_SELECT_DIALOG:
                if (mTimerData == null) break;
                TimerData.TimerSelector newSelector;
                // A null selection falls back to CD rather than aborting.
                if (timerSelector != null) {
                    newSelector = timerSelector;
                } else {
                    newSelector = TimerData.TimerSelector.CD;
                }

                TimerData timerData = new TimerData(mTimerData);
                // Both the numeric playback selector and the selector enum are set on the copy, so
                // setPlayTimer's favorite check reads the new selector.
                timerData.setTimerPlaybackSelector(newSelector.getSelectorNo());
                timerData.setTimerSelector(newSelector);
                setPlayTimer(timerData, false);
                break;
        }
    }

    /**
     * Cancelling any child dialog changes nothing, so the stored values stay on screen.
     */
    @Override
    public void onClickDialogCancel(String data, String tag) {
    }

    /**
     * Reads the timer and then favorites 0 to 4 as a chain of callbacks, each started from the
     * previous result, and applies everything only after all six reads succeed. The first failure
     * dismisses the wait dialog, shows a disconnect alert and leaves the earlier data in place.
     */
    private void update(final boolean toExitOnError) {
        if (mTargetDevice == null) return;

        showWaitDialog();

        // Setのデータを取得
        HifiDeviceManager.getInstance().getTimer(mTargetDevice, 0, new HifiDeviceManager.HifiDeviceCallback() {
            // Results are gathered in the callback's own fields so that the recursive favorite
            // requests fill one shared array.
            private TimerData mmTimerData;
            private TimerFavData[] mmTimerFavData = new TimerFavData[5];

            @Override
            public void result(int status, int hour, int minutes, int type, int dayOfWeek, Object... values) {
                if (status == 0) {
                    mmTimerData = (TimerData) values[0];
                    // The favorite chain starts at number 0 once the timer itself has been read.
                    getFavorites(0, toExitOnError);

                } else {
                    dismissWaitDialog();
                    showDisconnectAlert(toExitOnError);
                }
            }

            private void getFavorites(final int favoriteNo, final boolean toExitOnError) {
                // Favoriteを1件ずつ取得していく
                HifiDeviceManager.getInstance().getTimerFav(mTargetDevice, favoriteNo, new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int status, int favoriteNo, int param2, int param3, int param4, Object... values) {
                        if (status == 0) {
                            // favoriteNo here is the callback parameter. The array slot is chosen
                            // by the number the device reports, not by the outer request argument.
                            mmTimerFavData[favoriteNo] = (TimerFavData) values[0];

                            // Favorites 0 to 3 each request the next one; after favorite 4 (five
                            // favorite requests in all) the wait dialog closes and the data is
                            // applied.
                            if (favoriteNo < 4) {
                                getFavorites(favoriteNo + 1, toExitOnError);
                            } else {
                                dismissWaitDialog();
                                updateTimerData(mmTimerData, mmTimerFavData);
                            }
                        } else {
                            dismissWaitDialog();
                            showDisconnectAlert(toExitOnError);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null or empty input returns without touching the fields, so a partial result never
     * replaces the stored data.
     */
    private void updateTimerData(TimerData timerData, TimerFavData[] favData) {
        // データが揃っていない場合は何もしない
        if (timerData == null || favData == null || favData.length == 0 || mTargetDevice == null) {
            return;
        }

        mTimerData = timerData;
        mTimerFavData = favData;

        mOnOffText.setText(getString(timerData.getTimerOffOnBoolean() ? R.string.on : R.string.off));
        // Keeps the setup screen's copy of the timer in step with what is shown here.
        updateSetupSettingTimerData(timerData);
        // The flag is set only around setChecked, so a real user toggle afterwards still reaches
        // setPlayTimer.
        mIsSetChecked = true;
        mOnOffSwitch.setChecked(timerData.getTimerOffOnBoolean());
        mIsSetChecked = false;

        mStartTimeText.setText(UiUtils.getTimeFormat(getActivity(), timerData.getTimerStartHH(), timerData.getTimerStartMM()));
        mEndTimeText.setText(UiUtils.getTimeFormat(getActivity(), timerData.getTimerEndHH(), timerData.getTimerEndMM()));

        //Sourceの文字列編集
        TimerData.TimerSelector timerSelector = timerData.getTimerSelector();
        mSourceText1.setText(timerSelector.getSelectorString(getResources()));

        // A favorite number of -1 shows the selector name alone. Otherwise the number indexes
        // mTimerFavData; for example, favorite 2 shows the selector stored in slot 2 and, when it
        // is not null or empty, its info text on a third line.
        if(timerSelector.getFavoriteNo() == -1) {
            mSourceText2.setVisibility(View.GONE);
            mSourceText3.setVisibility(View.GONE);
        } else {
            mSourceText2.setVisibility(View.VISIBLE);
            String string = mTimerFavData[timerSelector.getFavoriteNo()].getFavoriteRegSelector().getSelectorString(getResources());
            mSourceText2.setText(string);

            string = mTimerFavData[timerSelector.getFavoriteNo()].getFavoriteRegInfoFormat(mTargetDevice.getModel());
            if(string!=null && !string.isEmpty()){
                mSourceText3.setVisibility(View.VISIBLE);
                mSourceText3.setText(string);
            }else{
                mSourceText3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The setup screen is looked up by its fixed fragment tag and updated only when that fragment
     * is a SetupSettingDialogFragment.
     */
    private void updateSetupSettingTimerData(TimerData timerData){
        //SetupSetting画面のTimerDataを更新する
        Fragment f = (getFragmentManager().findFragmentByTag("player_control_sub_fragment_tag"));
        if(f != null && f instanceof SetupSettingDialogFragment) {
            ((SetupSettingDialogFragment)f).setTimerData(timerData);
        }
    }

    /**
     * Checks a candidate timer before anything is sent: equal start and end, or a favorite with no
     * stored source, is rejected locally. Otherwise it reads the power state and, if the device is
     * on, writes the timer. Each rejection or failure calls updateTimerData with the stored data,
     * which puts back a switch or value the user already changed on screen.
     */
    private void setPlayTimer(final TimerData timerData, final boolean isSwitch) {
        // 設定を行う機器が無ければ何もせずに終わる
        if (mTargetDevice == null || timerData == null || mTimerData == null) {
            return;
        }

        // start,endが同じ場合はエラー表示
        if (timerData.getTimerStartHH() == timerData.getTimerEndHH() &&
                timerData.getTimerStartMM() == timerData.getTimerEndMM()) {
            showAlert(R.string.playertimer_errr_sametime);
            updateTimerData(mTimerData, mTimerFavData);
            return;
        }

        // オーディオデータが無ければエラー表示
        int favNo = timerData.getTimerSelector().getFavoriteNo();
        // The favorite is checked in the stored array using the candidate's selector, so picking
        // an empty favorite is refused here.
        if (favNo != -1 && mTimerFavData[favNo].getFavoriteRegSelector() == TimerFavData.FavSelector.NONE) {
            showAlert(R.string.playtimer_err_empty);
            updateTimerData(mTimerData, mTimerFavData);
            return;
        }

        showWaitDialog();

        //電源の状態を取得
        HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int status, int value0, int value1, int value2, int value3, Object... values) {
                if (status != 0) {
                    dismissWaitDialog();
                    showDisconnectAlert(false);
                    //タイマーを現在の設定値で再描画する(Loading状態の解除)
                    updateTimerData(mTimerData, mTimerFavData);
                    return;
                }

                //パワーオフの場合はタイマー予約させず注意メッセージ表示
                if (value0 == SettingDataPower.POWER_OFF) {
                    dismissWaitDialog();
                    showAlert(R.string.playtimer_err_poweroff);
                    updateTimerData(mTimerData, mTimerFavData);
                    return;
                }

                //タイマー予約
                HifiDeviceManager.getInstance().setPlayTimer(mTargetDevice, timerData, new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int status, int value0, int value1, int value2, int value3, Object... values) {
                        dismissWaitDialog();

                        // 成功の場合
                        if (status == 0) {
                            // value1 from the device becomes the playback volume of the accepted
                            // copy, which then replaces mTimerData through updateTimerData.
                            timerData.setTimerPlaybackVolume(value1);
                            updateTimerData(timerData, mTimerFavData);
                            // The completion dialog is shown only after the screen shows the
                            // accepted values.
                            showCompleteAlert(timerData, isSwitch);
                        } else if (status == HifiDeviceManager.STATUS_NG_TIMER_CLOCK_NOT_SET) {
                            //Clock未設定のため設定不可
                            showAlert(R.string.playtimer_err_clock);
                            // Clock not set and an empty favorite each have their own message; any
                            // other failure status is treated as a disconnect.
                            updateTimerData(mTimerData, mTimerFavData);
                        } else if (status == HifiDeviceManager.STATUS_NG_TIMER_FAVOURITE_ERROR) {
                            //Favoriteが未設定のため設定不可
                            showAlert(R.string.playtimer_err_empty);
                            updateTimerData(mTimerData, mTimerFavData);
                        } else {
                            showDisconnectAlert(false);
                            updateTimerData(mTimerData, mTimerFavData);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes this fragment with slide animations. commitAllowingStateLoss keeps it from throwing
     * when it runs from a callback after the activity state was saved.
     */
    private void back() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in,
                        R.animator.fragment_slide_out)
                .remove(TimerSettingDialogFragment.this)
                .commitAllowingStateLoss();
    }


    /***************************************************************************
     * ダイアログ管理
     */
    private void showWaitDialog() {
        // Dismissing first keeps at most one wait dialog open, because a second request can start
        // while a first dialog is still tracked.
        dismissWaitDialog();
        // The wait dialog is created with a 30000 ms timeout and this fragment as its target.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    private void dismissWaitDialog() {
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    private void showDisconnectAlert(boolean toExit) {
        // Only a toExit alert carries BACK_TAG; a null tag makes its OK do nothing here.
        String tag = toExit ? BACK_TAG : null;
        AlertDialogFragment.newInstance(this, getString(R.string.disconnected_technics))
                .show(getFragmentManager(), tag);
    }

    private void showAlert(int msgId) {
        AlertDialogFragment.newInstance(this, getString(msgId))
                .show(getFragmentManager(), null);
    }

    private void showCompleteAlert(final TimerData data, boolean isSwitch) {
        boolean isSetTimerReserve = data.getTimerOffOnBoolean();

        // Time or source edits made while the timer is off show no completion dialog; switch
        // changes and edits to an active timer do.
        if (isSwitch || isSetTimerReserve) {
            TimerSettingCompleteDialogFragment.newInstance(this, data, isSwitch)
                    .show(getFragmentManager(), SET_COMPLETE_DIALOG);
        }
    }
}
