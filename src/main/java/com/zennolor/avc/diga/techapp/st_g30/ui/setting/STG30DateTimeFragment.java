/*
 * Shows the device's clock and its automatic time-sync setting, and lets the user switch that
 * setting on or off. When the view is created it sends a "get_setup" request for "auto_time_sync"
 * through G30DeviceManager. The reply updates the "time_sync" preference, the switch and the
 * shared currentDateandTime string, then updateDateTime shows the time and starts a once-a-minute
 * Timer that advances that string locally. Toggling the switch sends a "set_setup" request with
 * the new status and the phone's current time, and a successful reply triggers a fresh read so the
 * screen shows what the device stored. currentDateandTime is written by the network callback and
 * by the timer thread, and both writes synchronize on the fragment.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class STG30DateTimeFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageButton btnPlaying;

    private ImageButton btnBack;

    private TextView txtTitle;

    private UpnpDevice mDevice;

    private QueueManager mQueueManager;

    private TextView txtDateTime;

    private Switch switchAutoSetting;

    private Button btnInputTimeServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state removes itself and skips the rest of onCreate, so
        // mQueueManager and mDevice stay null for that instance.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // mDevice stays null when there are no arguments or the key is absent, and it is passed to
        // the device requests as it is.
        if (bundle.containsKey("arg_device"))
            mDevice = (UpnpDevice) getArguments()
                    .getSerializable("arg_device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_date_time_phone, container,
                false);
    }

    /**
     * Holds the device time in the text form produced by STG30Util.dateToString and is read back
     * with stringToDate. It stays null until a device reply or updateDateTime fills it.
     */
    protected String currentDateandTime;
    private static final String DATE_FORMART_FIRST = "yyyy/MM/dd --:--";
    /**
     * Pattern used by both formatting helpers below, giving year/month/day followed by 24-hour
     * hours and minutes.
     */
    private static final String DATE_FORMART = "yyyy/MM/dd HH:mm";
    protected String ntp_server;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        TextView nowPlayingText = (TextView) view.findViewById(R.id.now_playing_text);
        BackgroundColorUtility.SetColor(this, txtTitle,
                R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, nowPlayingText,
                R.color.white_theme_text_color);

        // Tablets hide the playing button, the now-playing text and the divider and re-anchor the
        // title, while phones only hide the left gray line.
        if (UiUtils.isTablet(this.getActivity())) {
            BackgroundColorUtility.SetColor(view,
                    R.color.white_tablet_background_select);
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(
                    View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view,
                    R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
        BackgroundColorUtility.SetColor(this, txtDateTime, R.color.white_theme_text_color);

        TextView txtCheckUpdate = (TextView) view.findViewById(R.id.txtCheckUpdate);
        BackgroundColorUtility.SetColor(this, txtCheckUpdate, R.color.white_theme_text_color);

        switchAutoSetting = (Switch) view.findViewById(R.id.switchAutoSetting);
        switchAutoSetting.setOnCheckedChangeListener(this);

        // The label starts as "on", and onCheckedChanged replaces it whenever setChecked below
        // actually changes the state.
        switchAutoSetting.setText(getString(R.string.on));

        btnInputTimeServer = (Button) view.findViewById(R.id.btnInputTimeServer);
        btnInputTimeServer.setOnClickListener(this);

        // The request starts before the switch is restored, so the switch first shows the stored
        // preference and is corrected later when the reply arrives.
        getTimeSetting(mDevice);

        boolean autoStatus = GlobalVariable.getBooleanPreferences(getActivity(),"time_sync");
        // setChecked here matches the preference it was read from, so any onCheckedChanged it
        // triggers returns early and sends no request.
        switchAutoSetting.setChecked(autoStatus);
    }

    private void adjustTitleLayout(TextView txtTitle) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTitle
                .getLayoutParams();
        if (UiUtils.isTablet(this.getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving within 500 ms of the previous accepted click are ignored.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the player only when the queue has content and the host is
                // SelectSongActivity, so in any other host the button does nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            case R.id.btnInputTimeServer:
                String strValue = null;
                if (btnInputTimeServer.getText().toString()
                        .equals(getString(R.string.st_date_time_input_time_server))) {
                    strValue = ntp_server;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every state change, including the programmatic setChecked calls, before the
        // early return below.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);

        boolean autoStatus = GlobalVariable.getBooleanPreferences(getActivity(),"time_sync");
        if (isChecked) {
            switchAutoSetting.setText(getString(R.string.on));
        } else {
            switchAutoSetting.setText(getString(R.string.off));
        }
        // The switch is compared with the stored preference, not the device. Example: the
        // preference is true and the user turns the switch off, so isChecked is false and differs
        // from true, and "off" is sent. When a reply sets the switch to the value just saved, the
        // two are equal and nothing is sent. The preference itself changes only when the follow-up
        // read succeeds.
        if (isChecked == autoStatus) {
            return;
        }
        if (isChecked) {
            setTime(mDevice, "on", new Date());
        } else {
            setTime(mDevice, "off", new Date());
        }
    }

    /**
     * Shows a wait dialog, asks the device for its auto-sync state and time, and dismisses the
     * dialog when the callback arrives.
     */
    private void getTimeSetting(final UpnpDevice device) {

        final WaitDialogFragment mWaitDialog = WaitDialogFragment.newInstance(false,
                G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        Map<String, Object> requestMap = new LinkedHashMap<>();

        requestMap.put("cmd", "get_setup");

        requestMap.put("type", "auto_time_sync");

        G30DeviceManager
                .getInstance()
                .getTimeSetting(device, requestMap,
                        new G30Callback.G30CallBackResponse_Status() {

                            @Override
                            public void result(Pair<G30ErrorResponse, G30Response_Status> response) {

                                if (mWaitDialog != null) {
                                    mWaitDialog.dismiss();
                                }

                                Pair responseBase = new Pair<>(
                                        response.first, response.second);

                                String errMsg = G30ErrorHandler.getInstance(
                                        getActivity(), responseBase).getErrorMessage();

                                // On any error message the method returns before the display is
                                // refreshed, so the clock text and timer are not started on
                                // failure.
                                if (errMsg != null) {
                                    return;
                                }
                                if (response != null && response.second != null && response.second.getFunc_state() != null
                                        && !response.second.getFunc_state().isEmpty()) {

                                    // Any non-empty state other than "on" is stored as off.
                                    if (response.second.getFunc_state()
                                            .equals("on")) {
                                        GlobalVariable.getInstance().setUpdateTime(true);
                                        GlobalVariable.putBooleanPreferences(getActivity(),"time_sync", true);
                                    } else {
                                        GlobalVariable.getInstance().setUpdateTime(false);
                                        GlobalVariable.putBooleanPreferences(getActivity(),"time_sync", false);
                                    }

                                    final Activity activity = getActivity();
                                    // setChecked runs on the UI thread, and the onCheckedChanged
                                    // it triggers finds isChecked equal to the preference saved
                                    // just above, so it does not send another request.
                                    if (activity != null) activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean autoStatus = GlobalVariable.getBooleanPreferences(activity,"time_sync");
                                            switchAutoSetting.setChecked(autoStatus);
                                        }
                                    });
                                }
                                if (response != null && response.second != null && response.second.getDate_time() != null
                                        && !response.second.getDate_time().isEmpty()) {
                                    // The device's time string is parsed and stored again in
                                    // dateToString form, under the same lock the timer uses when
                                    // it advances the value.
                                    Date date = STG30Util.stringToDate(response.second.getDate_time());
                                    synchronized (STG30DateTimeFragment.this) {
                                        currentDateandTime = STG30Util.dateToString(date);
                                    }
                                }
                                // Reached even when the reply has no state or no time. In that
                                // case the phone's clock is used if no time was stored before.
                                updateDateTime();
                            }
                        });
    }

    /**
     * status is "on" or "off", and the time is sent in dateToString form.
     */
    private void setTime(final UpnpDevice device, String status, Date date) {

        final WaitDialogFragment mWaitDialog = WaitDialogFragment.newInstance(false,
                G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        Map<String, Object> requestMap = new LinkedHashMap<>();

        requestMap.put("cmd", "set_setup");
        requestMap.put("type", "auto_time_sync");
        requestMap.put("status", status);
        requestMap.put("time", STG30Util.dateToString(date));

        G30DeviceManager
                .getInstance()
                .setTime(device, requestMap,
                        new G30Callback.G30CallBackRes_Base() {

                            @Override
                            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {

                                if (mWaitDialog != null) {
                                    mWaitDialog.dismiss();
                                }

                                String errMsg = G30ErrorHandler.getInstance(
                                        getActivity(), response).getErrorMessage();
                                if (errMsg != null) {
                                    return;
                                }
                                final Activity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A successful set is followed by a fresh read, which
                                        // shows a new wait dialog and updates the preference,
                                        // switch and clock from the device.
                                        getTimeSetting(device);
                                    }
                                });

                            }
                        });
    }

    /**
     * At most one timer per fragment instance; updateDateTime creates it and onDestroy cancels it.
     */
    private Timer mTimer = null;
    /**
     * Wall-clock milliseconds at which the timer was started or last advanced the minute.
     */
    protected long currentTime;

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
    private boolean isPause;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the text from the stored value, so the screen shows the time the timer
        // advanced even if a UI update was lost while the fragment was paused.
        if (currentDateandTime != null) {
            String time = getDateTimeDisplay(STG30Util.stringToDate(currentDateandTime).getTime());
            txtDateTime.setText(getResources().getString(R.string.stg30_time_time) + "\n" + time);
        }
        isPause = false;

    }

    private void updateDateTime() {
        // Falls back to the phone's current time when the device has not supplied one.
        if (currentDateandTime == null)
            currentDateandTime = STG30Util.dateToString(new Date());

        //Formart to HH:mm rather than --:--
        displayTimeOnUI(getDateTimeDisplay((STG30Util.stringToDate(currentDateandTime).getTime())));

        // Later calls only refresh the display, because one timer already keeps advancing the
        // stored value.
        if (mTimer != null)
            return;

        currentTime = System.currentTimeMillis();
        mTimer = new Timer();
        // The first run is 60 s after scheduling and the timer repeats every 60 s. A run advances
        // the clock only when more than 30 s have passed since currentTime. For example, started
        // at 0 s, the run at 60 s sees a 60000 ms gap and advances one minute. Fixed-rate catch-up
        // runs fired in quick succession after a delay fall inside 30 s and are skipped.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Log.v("", "359 update run: " + new Date().getSeconds());
                if ((System.currentTimeMillis() - currentTime) > 30000) {
                    Log.v("", "359 update time: " + new Date().getSeconds());

                    final Date date;
                    synchronized (STG30DateTimeFragment.this) {
                        date = STG30Util
                                .stringToDate(currentDateandTime);
                        // Date normalizes the overflowing minute, so 23:59 becomes 00:00 of the
                        // next day.
                        date.setMinutes(date.getMinutes() + 1);
                        currentDateandTime = STG30Util.dateToString(date);
                    }
                    final String dateTime = getDateTimeDisplay(date.getTime());

                    // Exceptions are swallowed because an exception escaping a TimerTask would end
                    // the Timer thread and stop all later updates.
                    try {
                        currentTime = System.currentTimeMillis();
                        displayTimeOnUI(dateTime);

                    } catch (Exception ignored) {
                    }
                }
            }
        }, 60000L, 60000L);
    }

    /**
     * Does nothing when the fragment is detached, because getActivity returns null then.
     */
    private void displayTimeOnUI(final String dateTime) {
        Log.v("", "359 update displayTimeOnUI:" + new Date().getSeconds());
        final Activity activity = getActivity();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The text is the localized title, a line break, then the formatted time.
                    txtDateTime.setText(activity.getResources().getString(R.string.stg30_time_time) + "\n" + dateTime);
                }
            });
        }
    }

    /**
     * Formats the time in the default time zone.
     */
    public String getGMTTimeString(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMART);
        // The zone set here is the default one that SimpleDateFormat already uses, so the result
        // matches getDateTimeDisplay.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(time);
    }

    private String getDateTimeDisplay(long time) {
        // Uses the default locale and time zone, so the device's time is shown as the phone's zone
        // reads it.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMART);
        return dateFormat.format(time);
    }

    public String getTimeString(long start) {
        int hour = (int) start / 1000;
        int min = hour % 3600;
        int sec = min % 60;
        min = min / 60;
        hour = hour / 3600;
        return hour == 0 ? String.format("%02d", 0) + ":"
                + String.format("%02d", sec) : String.format("%02d", hour)
                + ":" + String.format("%02d", min);
    }
}
