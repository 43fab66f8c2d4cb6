/*
 * Shows and changes one on/off auto-download setting on a device, picking which setting by the
 * title string passed in the fragment arguments. onCreate reads the title and device from the
 * arguments. onViewCreated lays out the screen for tablet or phone and sends a get_setup request
 * for the matching setting type. The reply checks the On or Off radio button on the UI thread.
 * Each radio change sends set_setup with "on" or "off", and every request shows a wait dialog that
 * its callback dismisses.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.app.Fragment;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30AutoDLSettingFragment extends Fragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageButton btnPlaying, btnBack;
    private TextView txtTitle;
    private TextView txtInfo;
    /**
     * Target device for every get_setup and set_setup request, read from the "arg_device"
     * argument; it stays null when the arguments lack that key.
     */
    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    /**
     * Set only in onViewCreated; the get callbacks write the fetched state into it.
     */
    private RadioGroup radioGroup;
    /**
     * Compared with the two setting-title strings to choose between the two setting types; when it
     * matches neither, no request is ever sent.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance removes itself and returns early, so the title, device and queue
        // manager are left unset for that instance.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Kept so onClick can check whether the queue has content before opening the playing
        // screen.
        mQueueManager = QueueManager.getInstance();

        Bundle bundle = getArguments();
        // Without arguments the title stays null, so neither setting branch in onViewCreated or
        // onCheckedChanged matches.
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("arg_title")) {
            title = bundle.getString("arg_title");
        }

        if (bundle.containsKey("arg_device")) {
            mDevice = (UpnpDevice) bundle.getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_auto_dl_setting, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.title_text);
        txtInfo = view.findViewById(R.id.info_text);
        btnPlaying = view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        // Both text views get the same white-theme text color before any branching.
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtInfo, R.color.white_theme_text_color);

        // The title is compared with these two strings. It picks which device
        // setting type is read here and written in onCheckedChanged.
        if (getString(R.string.stg30_setting_ttracks).equals(title)) {
            txtInfo.setText(R.string.stg30_ttracks_automsg);

            getDLTechnicsSetting(mDevice);
        } else if (getString(R.string.stg30_setting_eonkyo).equals(title)) {
            txtInfo.setText(R.string.stg30_eonkyo_automsg);

            getDLOnkyoSetting(mDevice);
        }


        // On a tablet the playing button, empty view, second divider and now-playing text are
        // hidden and the title is re-anchored; on a phone only the left gray line is hidden.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);

            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);

            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);

        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        // The listener is attached here, after the get request has been sent. A later
        // radioGroup.check from the get reply therefore also fires onCheckedChanged, which sends
        // set_setup with the value just read.
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Adds a LEFT_OF rule to the title's layout params, so the text view's parent must be a
     * RelativeLayout or the cast fails. The anchor is the back-button mirror on a tablet and the
     * now-playing wrapper otherwise.
     */
    private void adjustTitleLayout(TextView txt) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(final View view) {
        // Clicks are dropped whenever UiUtils.isEnabledClick, given 500 ms, returns false.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.playing_button:
                // The playing screen opens only when the queue list exists and is non-empty and
                // the host activity is a SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            case R.id.back_button:
                // Back removes this fragment through FragmentUtil rather than popping the back
                // stack here.
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known radio ids map to a value; any other id, such as -1 after a cleared
        // selection, leaves onOff null, and that null is still placed as "status".
        String onOff = null;
        switch (checkedId) {
            case R.id.rbOn:
                onOff = "on";
                break;
            case R.id.rbOff:
                onOff = "off";
                break;
            default:
                break;
        }
        // The same title test as in onViewCreated picks the setter, so the setter writes the
        // setting type that was read.
        if (getString(R.string.stg30_setting_ttracks).equals(title)) {
            setContentDLTechnic(mDevice, onOff);
        } else if (getString(R.string.stg30_setting_eonkyo).equals(title)) {
            setContentDLOnkyo(mDevice, onOff);
        }
    }

    /**
     * Reads the "auto_dl_ttrack_launch" setting. With no fragment manager it returns before the
     * dialog is shown or the request is sent.
     */
    private void getDLTechnicsSetting(UpnpDevice device) {
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        // LinkedHashMap keeps the keys in insertion order, cmd then type.
        Map<String, Object> mapParams = new LinkedHashMap<>();
        mapParams.put("cmd", "get_setup");
        mapParams.put("type", "auto_dl_ttrack_launch");

        G30DeviceManager.getInstance().getDLTechnicSetting(device, mapParams, new G30Callback.G30CallBackResponse_Status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_Status> errorResponseResult) {
                // The dialog is dismissed whether or not the request failed; the error half of the
                // pair is not examined.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                // Only the status half of the reply is used; when it is null the radio group keeps
                // its current selection.
                final G30Response_Status response_status = errorResponseResult.second;
                if (response_status == null) {
                    return;
                }

                final Activity activity = getActivity();
                // A detached fragment has no activity, so the reply is dropped rather than
                // touching views.
                if (activity == null) {
                    return;
                }
                // Radio group changes are posted to the UI thread through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response_status.getStatus() != null) {
                            // Only the exact strings "on" and "off" change the selection; any
                            // other status, or a null one, leaves it unchanged.
                            if (response_status.getStatus().equals("on")) {
                                radioGroup.check(R.id.rbOn);
                            } else if (response_status.getStatus().equals("off")) {
                                radioGroup.check(R.id.rbOff);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the "auto_dl_ttrack_launch" setting with the given status. The callback only
     * dismisses the dialog, so a failed write leaves the radio showing the new choice.
     */
    private void setContentDLTechnic(UpnpDevice device, String status) {
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> mapParam = new LinkedHashMap<>();
        mapParam.put("cmd", "set_setup");
        mapParam.put("type", "auto_dl_ttrack_launch");
        // Status is "on", "off" or null, as passed from onCheckedChanged.
        mapParam.put("status", status);
        G30DeviceManager.getInstance().setContentDLTechnic(device, mapParam, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> errorResponseResult) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as getDLTechnicsSetting but reads the "auto_dl_eonkyo_launch" type through
     * getDLOnkyoSetting.
     */
    private void getDLOnkyoSetting(UpnpDevice device) {
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> mapParam = new LinkedHashMap<>();
        mapParam.put("cmd", "get_setup");
        mapParam.put("type", "auto_dl_eonkyo_launch");
        G30DeviceManager.getInstance().getDLOnkyoSetting(device, mapParam, new G30Callback.G30CallBackResponse_Status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_Status> errorResponseResult) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                // A null status leaves the selection unchanged, as in the other getter.
                final G30Response_Status response_status = errorResponseResult.second;
                if (response_status == null) {
                    return;
                }

                // The reply is dropped once the fragment has no activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response_status.getStatus() != null) {
                            // As in the other getter, only "on" or "off" moves the selection.
                            if (response_status.getStatus().equals("on")) {
                                radioGroup.check(R.id.rbOn);
                            } else if (response_status.getStatus().equals("off")) {
                                radioGroup.check(R.id.rbOff);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the "auto_dl_eonkyo_launch" setting; apart from the type and the manager method it
     * matches setContentDLTechnic.
     */
    private void setContentDLOnkyo(UpnpDevice device, String status) {
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> mapParam = new LinkedHashMap<>();
        mapParam.put("cmd", "set_setup");
        mapParam.put("type", "auto_dl_eonkyo_launch");
        mapParam.put("status", status);
        G30DeviceManager.getInstance().setContentDLOnkyo(device, mapParam, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> errorResponseResult) {
                // Dismissal is the callback's only action; the write result itself is ignored.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

}
