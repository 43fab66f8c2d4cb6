/*
 * Shows the device's LAN speed setting as three radio buttons and writes a new choice back to the
 * device. On a fresh creation the view asks G30DeviceManager for the current value with a
 * get_setup request. The result passes through G30ErrorHandler and then updateUI, which checks the
 * matching radio and records it in checkID. Tapping the automatic radio sends a set_setup request
 * at once; the two fixed speeds first open a BaseDialog, whose OK and Cancel come back to
 * clickOKButton and clickCancelButton. A failed or cancelled change puts the check back on
 * checkID, while a successful write goes through updateUI just as a read does.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements BaseDialog.Callbacks so the confirmation dialog for a fixed speed reports OK and
 * Cancel straight back to this fragment.
 */
public class STG30LANSpeedFragment extends BaseFragment
        implements View.OnClickListener, BaseDialog.Callbacks {
    private UpnpDevice mDevice;
    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private QueueManager mQueueManager;
    private RadioGroup radioGroup;
    private RadioButton rbAutomaticOperation;
    private RadioButton rb100Mbps;
    private RadioButton rb10Mbps;
    private TextView txtMesage;
    /**
     * Id of the radio that was checked when updateUI last ran, meaning the last value read from or
     * accepted by the device. Cancel and a failed write return the group to it, and it stays 0
     * until the first updateUI runs.
     */
    private int checkID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated from saved state removes itself and returns before reading its
        // arguments, so mDevice and mQueueManager are set only on a fresh creation.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // With no arguments, or no arg_device entry, mDevice stays null.
        if (args == null) return;

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_lan_speed, container, false);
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

        // Tablets hide the now-playing controls and anchor the title left of back_button_mirror;
        // phones keep those controls and hide only left_gray_line.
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

        txtMesage = (TextView) view.findViewById(R.id.txtMesage);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        rbAutomaticOperation = (RadioButton) view.findViewById(R.id.rbAutomaticOperation);
        // The radios get click listeners rather than a checked-change listener, so only user taps
        // start a write; the setChecked calls in updateUI trigger no onClick and send nothing.
        rbAutomaticOperation.setOnClickListener(this);
        rb100Mbps = (RadioButton) view.findViewById(R.id.rb100Mbps);
        rb100Mbps.setOnClickListener(this);
        rb10Mbps = (RadioButton) view.findViewById(R.id.rb10Mbps);
        rb10Mbps.setOnClickListener(this);
        // The device is queried only when there is no saved state.
        if (savedInstanceState == null) {
            getLanSpeedSetting(mDevice);
        }
    }

    /**
     * Adds a LEFT_OF rule to the title's RelativeLayout params, choosing the anchor view by
     * whether the device is a tablet.
     */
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
        // Returns early whenever UiUtils.isEnabledClick(500) is false, so such a click reaches
        // none of the branches below.
        if (!UiUtils.isEnabledClick(500)) return;

        int id = v.getId();
        switch (id) {
            case R.id.playing_button:
                // Opens the playing screen only when the queue holds content and the host is a
                // SelectSongActivity; otherwise the tap does nothing.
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
            // By the time onClick runs, the tapped radio is already checked, so clickOKButton
            // sends "auto" without asking for confirmation.
            case R.id.rbAutomaticOperation:
                clickOKButton();
                break;
            case R.id.rb100Mbps:
                // The fixed speeds ask for confirmation first. The radio already shows the new
                // choice while the dialog is open, and OK or Cancel then arrives through the
                // callbacks below.
                new BaseDialog(getActivity(), getString(R.string.stg30_lan_msg), this).show(getFragmentManager(), null);
                break;
            case R.id.rb10Mbps:

                new BaseDialog(getActivity(), getString(R.string.stg30_lan_msg), this).show(getFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void clickOKButton() {
        if (rbAutomaticOperation.isChecked()) {
            setLanSpeed(mDevice, "auto");
        } else if (rb100Mbps.isChecked()) {
            setLanSpeed(mDevice, "high");
        } else if (rb10Mbps.isChecked()) {
            setLanSpeed(mDevice, "low");
        }
    }

    @Override
    public void clickCancelButton() {
        // Moves the check back to the last device-confirmed radio, undoing the tap that opened the
        // dialog.
        radioGroup.check(checkID);
    }

    /**
     * Reads the current speed with a get_setup request of type lan_speed; the LinkedHashMap keeps
     * the keys in insertion order.
     */
    private void getLanSpeedSetting(UpnpDevice device) {
        if (getFragmentManager() != null) {
            // The wait dialog times out after two minutes.
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("cmd", "get_setup");
            request.put("type", "lan_speed");

            G30DeviceManager.getInstance().getLanSpeedSetting(device, request, new G30Callback.G30CallbackResponse_GetSetup() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Response_GetSetup> result) {
                    if (waitDialog != null) waitDialog.dismiss();
                    // The GetSetup pair is rewrapped as a base-response pair for the shared error
                    // handler. A non-null error message ends the read and leaves the radios as
                    // they were.
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), new Pair<G30ErrorResponse, G30Res_Base>(result.first, result.second));
                    if (errorHandler.getErrorMessage() != null) return;

                    final G30Response_GetSetup response = result.second;
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // updateUI posts to the UI thread again itself, and Activity.runOnUiThread
                    // runs a Runnable immediately when it is called on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(response.getLan_speed());
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the speed word with cmd, type and speed in that order; for example, the 100 Mbps radio
     * gives {cmd=set_setup, type=lan_speed, speed=high}.
     */
    private void setLanSpeed(UpnpDevice device, final String type) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            Map<String, Object> request = new LinkedHashMap<>();
            request.put("cmd", "set_setup");
            request.put("type", "lan_speed");
            request.put("speed", type);
            G30DeviceManager.getInstance().setLanSpeed(device, request, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> result) {
                    if (waitDialog != null) waitDialog.dismiss();
                    // This result is already a base-response pair, so it goes to the error handler
                    // unchanged.
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), result);
                    Activity activity = getActivity();
                    if (errorHandler.getErrorMessage() != null) {
                        // The check goes back to the last device-confirmed choice, as Cancel does.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    radioGroup.check(checkID);
                                }
                            });
                        }
                        return;
                    }

                    // On success the sent word goes through updateUI, which re-checks the same
                    // radio and stores it in checkID as the new confirmed choice.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(type);
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks the radio that matches a speed word and then records the checked id in checkID. It
     * always posts its work to the UI thread, so both the network callbacks and UI-thread code can
     * call it.
     */
    private void updateUI(final String type) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean makeError = false;
                // A null, empty or unknown word only raises an error dialog and leaves the radios
                // untouched; for example, "medium" shows the abnormal-error text with "wrong value
                // medium".
                if (type == null || type.isEmpty()) {
                    makeError = true;
                } else {
                    boolean noError = type.equals("auto") || type.equals("high") || type.equals("low");

                    if (noError) {
                        if (type.equals("auto")) {
                            rbAutomaticOperation.setChecked(true);
                        } else if (type.equals("high")) {
                            rb100Mbps.setChecked(true);
                        } else if (type.equals("low")) {
                            rb10Mbps.setChecked(true);
                        }
                    } else {
                        makeError = true;
                    }
                }
                if (makeError) {
                    new SimpleDialog(getActivity(), getResources().getString(R.string.st_abnormal_err_msg, "wrong value " + type), null).show(getFragmentManager(), null);
                }

                // This runs on both the good and the bad path, so after a bad value checkID keeps
                // whichever radio was already checked.
                checkID = radioGroup.getCheckedRadioButtonId();
            }
        });
    }
}
