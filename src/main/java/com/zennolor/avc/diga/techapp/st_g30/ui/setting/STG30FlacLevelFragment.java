/*
 * Lets the user choose the recording encode level of a UpnpDevice: uncompressed WAV or FLAC level
 * 0 to 8, with one radio button each. When the view is built, it first checks the button for the
 * level saved in the "encode_level" preference. It then asks the device for its current level. The
 * waitResponse flag keeps radio changes from going to the device until that reply has been
 * applied. After that, each change is sent with setRecordInfo and also saved to the preference.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class STG30FlacLevelFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Read from the "arg_device" argument. It stays null when no arguments or no such key were
     * passed, and is then handed as is to both device requests.
     */
    private UpnpDevice mDevice;
    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private QueueManager mQueueManager;
    private RadioGroup radioGroup;
    /**
     * True from onViewCreated until the device's own level has been shown. While it is true,
     * onCheckedChanged only saves the choice to preferences and sends nothing, so checks made
     * while loading are not echoed back to the device.
     */
    private boolean waitResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated this fragment. It removes itself at
        // once, and the rest of onCreate is skipped, leaving mDevice null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_flac_level, container, false);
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
        radioGroup.setOnCheckedChangeListener(this);
        int stg30_encode_level = GlobalVariable.getIntPreferences(getActivity(), "encode_level");
        // Must be set before setCheckRadio, because that check fires onCheckedChanged. With the
        // flag up, that call only rewrites the preference and does not send the saved level to the
        // device.
        waitResponse = true;
        // Shows the last locally saved level straight away, so the screen is not blank while the
        // device request runs.
        setCheckRadio(stg30_encode_level);
        getFlaceLevelInfo(mDevice);
    }

    /**
     * Maps the level code to its button: -1 is WAV, and 0 to 8 is the FLAC level of that number. A
     * value outside -1..8 matches no case and leaves the group unchanged.
     */
    private void setCheckRadio(int val) {
        switch (val) {
            case -1: radioGroup.check(R.id.rbWAV); break;
            case 0: radioGroup.check(R.id.rbFlac0); break;
            case 1: radioGroup.check(R.id.rbFlac1); break;
            case 2: radioGroup.check(R.id.rbFlac2); break;
            case 3: radioGroup.check(R.id.rbFlac3); break;
            case 4: radioGroup.check(R.id.rbFlac4); break;
            case 5: radioGroup.check(R.id.rbFlac5); break;
            case 6: radioGroup.check(R.id.rbFlac6); break;
            case 7: radioGroup.check(R.id.rbFlac7); break;
            case 8: radioGroup.check(R.id.rbFlac8); break;
        }
    }

    /**
     * Adds a LEFT_OF rule to the title's existing RelativeLayout params, changing them in place,
     * so the title's right edge stops at back_button_mirror on tablets or at
     * now_playing_text_wrapper otherwise.
     */
    private void adjustTitleLayout(TextView titleText) {
        // change layout_toLeftOf rule.
        RelativeLayout.LayoutParams old_layout_params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            old_layout_params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            old_layout_params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UiUtils.isEnabledClick(500L) returns false.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue holds at least one item and the
                // host is a SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager == null || mQueueManager.getContentList() == null
                        || mQueueManager.getContentList().isEmpty()) {
                    break;
                }
                if (getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reverse of setCheckRadio: WAV gives -1 and rbFlacN gives N. An id that matches none of
        // the ten buttons, such as -1 when the group is cleared, leaves -10000 in place.
        int value = -10000;
        if (checkedId == R.id.rbWAV) value = -1;
        else if (checkedId == R.id.rbFlac0) value = 0;
        else if (checkedId == R.id.rbFlac1) value = 1;
        else if (checkedId == R.id.rbFlac2) value = 2;
        else if (checkedId == R.id.rbFlac3) value = 3;
        else if (checkedId == R.id.rbFlac4) value = 4;
        else if (checkedId == R.id.rbFlac5) value = 5;
        else if (checkedId == R.id.rbFlac6) value = 6;
        else if (checkedId == R.id.rbFlac7) value = 7;
        else if (checkedId == R.id.rbFlac8) value = 8;

        // Sends only after the device's own level has been applied. The preference below is
        // written in both cases, so the last choice is remembered even when nothing was sent.
        if (!waitResponse) {
            setFlaceLevelInfo(mDevice, value);
        }

        GlobalVariable.putIntPreferences(getActivity(), "encode_level", value);
    }

    private void getFlaceLevelInfo(UpnpDevice device) {
        G30DeviceManager.getInstance().getRecordInfo(device,
                new G30Callback.G30CallbackResponse_GetSetup() {
                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_GetSetup> resp) {
                        // A missing reply or result string ends here with nothing changed.
                        // waitResponse then stays true, so later choices on this screen are only
                        // saved locally.
                        if (resp == null || resp.second == null || resp.second.getResult() == null) {
                            return;
                        }

                        if (resp.second.getResult().equals("ok")) {
                            final int value;
                            // Matching ignores case. "uncompressed" gives -1, "0" to "8" give that
                            // number, and any other text falls back to 0. For example,
                            // "Uncompressed" checks WAV and "9" checks FLAC 0.
                            if (resp.second.getEnc_lvl().equalsIgnoreCase("uncompressed")) {
                                value = -1; // WAV
                            } else {
                                if (resp.second.getEnc_lvl().equalsIgnoreCase("0")) value=0;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("1")) value=1;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("2")) value=2;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("3")) value=3;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("4")) value=4;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("5")) value=5;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("6")) value=6;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("7")) value=7;
                                else if (resp.second.getEnc_lvl().equalsIgnoreCase("8")) value=8;
                                else value=0;
                            }
                            // The fragment may have been detached while the request ran. In that
                            // case there is no activity to post to, and the reply is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // The check and the flag change are posted together to the UI thread.
                            // Clearing waitResponse only after setCheckRadio keeps this check from
                            // being sent back to the device.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setCheckRadio(value);
                                    waitResponse = false;
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Turns the level code into the device's text form, -1 to "uncompressed" and any other number
     * to its decimal string (5 becomes "5"). It sends that with setRecordInfo and does not use the
     * reply.
     */
    private void setFlaceLevelInfo(final UpnpDevice device, int idx) {
        String val;
        if (idx == -1) val = "uncompressed";
        else val = ""+idx;
        G30DeviceManager.getInstance().setRecordInfo(device,
                new G30Callback.G30CallBackRes_Base() {
                    @Override
                    public void result(Pair<G30ErrorResponse, G30Res_Base> resp) {
                    }
                }, val);
    }
}
