/*
 * Shows the device's main LED dimmer level as three radio buttons and sends a new level whenever
 * the user changes the check. On a fresh creation the current level is read with a get_setup
 * request and applied through updateUI, which maps 0, 1 and 2 to the standard, dimmed and off
 * radios. Programmatic checks also reach onCheckedChanged, so three fields let it tell user
 * choices from the code's own updates. firtCheckedId holds the last check seen, isFirtView marks a
 * read being applied, and isSelfUpdateUI marks a check made by updateUI. A failed write re-reads
 * the device instead of restoring a stored choice.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens to checked changes on the group, not to clicks on the radios, so every change of check
 * passes through onCheckedChanged, whether the user or the code made it.
 */
public class STG30LEDDimmerFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private UpnpDevice mDevice;
    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private QueueManager mQueueManager;
    private RadioGroup radioGroup;

    /**
     * Id last reported to onCheckedChanged. A repeat report of the same id sends nothing, and
     * updateUI compares against it to decide whether to set isSelfUpdateUI.
     */
    private int firtCheckedId;
    /**
     * True only while a value read from the device is being applied, so the check change this
     * causes is not written back.
     */
    private boolean isFirtView = false;
    /**
     * Set by updateUI just before it moves the check outside a read; onCheckedChanged then clears
     * it instead of sending the level.
     */
    private boolean isSelfUpdateUI = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state removes itself before reading arguments, leaving
        // mDevice and mQueueManager unset.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        if (args == null) return;

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_led_dimmer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            //adjust title
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // The listener is attached before the first read, so the check that read makes is seen and
        // filtered through isFirtView.
        radioGroup.setOnCheckedChangeListener(this);
        if (savedInstanceState == null) {
            getLedSetting(mDevice, "main");
        }
    }

    private void adjustTitleLayout(TextView titleText) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever UiUtils.isEnabledClick(500) is false, so such a click does
        // nothing.
        if (!UiUtils.isEnabledClick(500)) return;

        int id = v.getId();
        // Only the playing and back buttons are handled here; radio changes arrive through
        // onCheckedChanged, and any other id falls through.
        switch (id) {
            case R.id.playing_button:
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (this.getActivity() instanceof SelectSongActivity) {
                        SelectSongActivity activity = (SelectSongActivity) this.getActivity();
                        activity.startPlayingActivity();
                    }
                }
                break;
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a radio id to the device level, for example rbTurningOff to 2. Any other id,
        // including -1 for a cleared group, leaves -1 and sends nothing.
        int level = -1;
        switch (checkedId) {
            case R.id.rbStandard:
                level = 0;
                break;
            case R.id.rbDecreaseInLights:
                level = 1;
                break;
            case R.id.rbTurningOff:
                level = 2;
                break;
        }

        // Worked case: with rbStandard last seen, a tap on rbTurningOff gives level 2, isFirtView
        // is false and the id is new, so setLed sends level "2". During a read, the isFirtView
        // branch clears the flag instead, and a repeat of the same id is skipped.
        if (isFirtView || firtCheckedId == checkedId) {
            isFirtView = false;
        } else {
            if (level != -1) {
                // A check made by updateUI clears the one-shot flag here instead of sending the
                // level back to the device.
                if (!isSelfUpdateUI) {
                    setLed(mDevice, "main", level);
                } else {
                    isSelfUpdateUI = false;
                }
            }
        }
        // Recorded on every path, including the skipped ones, so the next comparison is made
        // against what the group now shows.
        firtCheckedId = checkedId;
    }

    /**
     * Reads one target's dimmer level with a get_setup request of type led_dimmer; this class asks
     * only for "main".
     */
    private void getLedSetting(UpnpDevice device, final String target) {
        if (getFragmentManager() != null) {
            // The wait dialog times out after two minutes.
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("cmd", "get_setup");
            request.put("type", "led_dimmer");
            request.put("target", target);

            G30DeviceManager.getInstance().getLedSetting(device, request, new G30Callback.G30CallbackResponse_GetSetup() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Response_GetSetup> result) {
                    if (waitDialog != null) waitDialog.dismiss();
                    // An error message from the handler ends the read here, leaving the group as
                    // it was.
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), new Pair<G30ErrorResponse, G30Res_Base>(result.first, result.second));
                    if (errorHandler.getErrorMessage() != null) return;

                    final G30Response_GetSetup response = result.second;
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isFirtView wraps updateUI, whose own runOnUiThread runs at once on
                            // the UI thread, so the check it makes reaches onCheckedChanged while
                            // the flag is set. The reset afterwards covers the case where the
                            // listener does not run to clear it, for example when the read matches
                            // the current check.
                            isFirtView = true;
                            String level = response.getLevel();
                            updateUI(level);
                            isFirtView = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the level as a string; for example, the dimmed radio gives {cmd=set_setup,
     * type=led_dimmer, target=main, level=1}.
     */
    private void setLed(UpnpDevice device, final String target, final int level) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("cmd", "set_setup");
            request.put("type", "led_dimmer");
            request.put("target", target);
            request.put("level", String.valueOf(level));

            G30DeviceManager.getInstance().setLed(device, request, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> result) {
                    if (waitDialog != null) waitDialog.dismiss();
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), result);
                    Activity activity = getActivity();
                    if (errorHandler.getErrorMessage() != null) {
                        // The radios are read back from the device, so they do not keep the unsent choice.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The re-read runs with isFirtView set, so moving the check
                                    // back to the device's level does not trigger another write.
                                    getLedSetting(mDevice, "main");
                                }
                            });
                        }
                        return;
                    }

                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the group already shows the sent level, so updateUI finds
                            // firtCheckedId equal to the target, sets no flag and re-checks the
                            // same radio.
                            updateUI(String.valueOf(level));
                        }
                    });
                }
            });
        }
    }

    /**
     * Parses the level and checks the matching radio. When that means a new id outside a read, it
     * first sets isSelfUpdateUI so the listener does not echo the level back to the device.
     */
    private void updateUI(final String level) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean makeError = false;
                if (level == null || level.isEmpty()) {
                    makeError = true;
                } else {
                    // Non-numeric text makes parseInt throw; for example, "abc" shows "Parser
                    // level exception: abc" and returns before the range dialog. A number outside
                    // 0 to 2, such as 5, is caught by the range check instead.
                    try {
                        int currentlevel = Integer.parseInt(level);
                        boolean noError = (currentlevel == 0 || currentlevel == 1 || currentlevel == 2);

                        if (noError) {
                            if (currentlevel == 0) {
                                if (firtCheckedId != R.id.rbStandard && !isFirtView) {
                                    isSelfUpdateUI = true;
                                }
                                radioGroup.check(R.id.rbStandard);
                            } else if (currentlevel == 1) {
                                if (firtCheckedId != R.id.rbDecreaseInLights && !isFirtView) {
                                    isSelfUpdateUI = true;
                                }
                                radioGroup.check(R.id.rbDecreaseInLights);
                            } else if (currentlevel == 2) {
                                if (firtCheckedId != R.id.rbTurningOff && !isFirtView) {
                                    isSelfUpdateUI = true;
                                }
                                radioGroup.check(R.id.rbTurningOff);
                            }
                        } else {
                            makeError = true;
                        }
                    } catch (Exception e) {
                        new SimpleDialog(getActivity(), getResources().getString(R.string.st_abnormal_err_msg, "Parser level exception: " + level), null).show(getFragmentManager(), null);
                        return;
                    }
                }
                // Null, empty and out-of-range levels all end here; for example, 5 shows "Wrong
                // dimmer level: 5" and null shows "Wrong dimmer level: null".
                if (makeError)
                    new SimpleDialog(getActivity(), getResources().getString(R.string.st_abnormal_err_msg, "Wrong dimmer level: " + level), null).show(getFragmentManager(), null);
            }
        });
    }
}
