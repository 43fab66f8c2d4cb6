/*
 * Shows the device's LAN LED as an on/off radio pair and keeps it in step with the device passed
 * as "arg_device". On first display getLedSetting reads the led_dimmer level for target "lan", and
 * updateUI checks rbOn for "1" or rbOff for "0". A later check change made by the user is sent
 * with setLed. On success the sent level is shown again; on failure the level is read back from
 * the device. Programmatic checks also fire onCheckedChanged, so updateUI and onCheckedChanged
 * share isFirtView, isSelfUpdateUI and firtCheckedId to keep those checks from being sent back.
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
 * LAN LED fragment.
 */
public class STG30LANLEDFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton btnBack;
    private ImageButton btnPlaying;
    private TextView txtTitle;
    private RadioGroup radioGroup = null;
    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    /**
     * Last id seen by onCheckedChanged, compared with the next id to tell a real change from a
     * repeat; it is 0 before any button has been checked.
     */
    private int firtCheckedId;
    /**
     * isFirtView stays true until the first check change or a failed first read. isSelfUpdateUI marks a change made by
     * updateUI rather than by the user, so it is not sent back to the device.
     */
    private boolean isFirtView = true, isSelfUpdateUI = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored instances remove themselves here, which is also why onViewCreated reads the
        // device setting only when savedInstanceState is null.
        if (savedInstanceState != null) {
            // Remove this fragment
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        if (null == args) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_st_g30_lan_led, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // Set background.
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
        // The listener is attached before the first read, so the check made by updateUI for the
        // device's level also reaches onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        if (savedInstanceState == null) {
            getLedSetting(mDevice, "lan");
        }
    }

    private void adjustTitleLayout(TextView textView) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            param.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            param.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    /**
     * Click Image button of title bar.
     *
     * @param v Now click View.
     */
    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500))
            return;
        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), STG30LANLEDFragment.this);

                break;

            case R.id.playing_button:
                if (mQueueManager != null && null != mQueueManager.getContentList() && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // mode is 1 for rbOn and 0 for rbOff, and it becomes the level sent by setLed.
        int mode = -1;
        switch (checkedId) {
            case R.id.rbOn:
                mode = 1;
                break;
            case R.id.rbOff:
                mode = 0;
                break;
        }

        // Trace: the first read returns "1", and updateUI checks rbOn while isFirtView is still
        // true, so this branch only clears isFirtView and nothing is sent. The user then picks
        // rbOff; firtCheckedId is rbOn and isSelfUpdateUI is false, so setLed sends level 0. A
        // repeated id also lands here and sends nothing.
        if (isFirtView || firtCheckedId == checkedId) {
            isFirtView = false;

        } else {
            // Trace: a failed set of rbOff is followed by a re-read returning "1", so updateUI
            // sets isSelfUpdateUI before checking rbOn. The resulting rbOn event lands here,
            // resets the flag and sends nothing.
            if (!isSelfUpdateUI) {
                setLed(mDevice, "lan", mode);
            } else {
                isSelfUpdateUI = false;
            }
        }
        // Updated on every event, ignored ones included, so the next comparison is made against
        // the button now shown.
        firtCheckedId = checkedId;
    }

    private void getLedSetting(UpnpDevice device, String target) {

        // A detached fragment has no fragment manager; the read is skipped, and the radio group
        // stays unchecked.
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> option = new LinkedHashMap<String, Object>();
        option.put("cmd", "get_setup");
        option.put("type", "led_dimmer");
        option.put("target", target);

        G30DeviceManager.getInstance().getLedSetting(device, option, new G30Callback.G30CallbackResponse_GetSetup() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetSetup> pa) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                // pa.second is cast to G30Res_Base so the pair matches the type
                // G30ErrorHandler.getInstance accepts.
                G30ErrorHandler errorHdl =
                        G30ErrorHandler.getInstance(getActivity(),
                                new Pair<>(pa.first, (G30Res_Base) pa.second));

                // On failure no radio button is checked. isFirtView is cleared, so the next user
                // choice is sent.
                if (errorHdl.getErrorMessage() != null) {
                    isFirtView = false;
                    return;
                }
                // Success
                final G30Response_GetSetup response_GetSetup = pa.second;
                // The response may arrive after the fragment has left its activity, and then there
                // is nothing left to update.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String value = response_GetSetup.getLevel();
                        updateUI(value);
                    }
                });
            }
        });
    }

    private void setLed(UpnpDevice device, String target, int value) {

        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> option = new LinkedHashMap<String, Object>();
        option.put("cmd", "set_setup");
        option.put("type", "led_dimmer");
        option.put("target", target);
        option.put("level", String.valueOf(value));
        // Captured as final so the callback can show the level that was sent once the device
        // accepts it.
        final int level = value;

        G30DeviceManager.getInstance().setLed(device, option, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> pa) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                G30ErrorHandler errorHdl =
                        G30ErrorHandler.getInstance(getActivity(), pa);

                // On failure the setting is read again, so the radio group returns to the device's
                // real level rather than keeping the user's unsent choice.
                if (errorHdl.getErrorMessage() != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLedSetting(mDevice, "lan");
                            }
                        });
                    }
                    return;
                }

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String value = String.valueOf(level);
                        // Shows the level just sent; the matching button is normally already
                        // checked, so firtCheckedId equals it and no new request follows.
                        updateUI(value);
                    }
                });
            }
        });

    }

    /**
     * Maps "0" to rbOff and "1" to rbOn, and posts its work to the UI thread itself, so callers on
     * any thread may use it.
     */
    private void updateUI(final String value) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                int mode = -1;
                try {
                    // A null or empty value sets isError while mode is still -1, so the dialog
                    // reports -1.
                    if (value != null && !value.isEmpty()) {
                        mode = Integer.parseInt(value);

                        switch (mode) {
                            case 0:
                                // isSelfUpdateUI is set only when the check will change a button
                                // already shown after the first event; before that, isFirtView
                                // already stops sending, and checking the button already selected
                                // needs no flag.
                                if (firtCheckedId != R.id.rbOff && !isFirtView) {
                                    isSelfUpdateUI = true;
                                }
                                radioGroup.check(R.id.rbOff);
                                break;
                            case 1:
                                if (firtCheckedId != R.id.rbOn && !isFirtView) {
                                    isSelfUpdateUI = true;
                                }
                                radioGroup.check(R.id.rbOn);
                                break;
                            // Any other number, for example "2", lands here; no button changes,
                            // and the dialog reports 2.
                            default:
                                isError = true;
                                break;
                        }

                    } else {
                        isError = true;
                    }

                    if (isError) {
                        new SimpleDialog(STG30LANLEDFragment.this.getActivity(),
                                getString(R.string.st_abnormal_err_msg,
                                        "Server return wrong value : " + mode), null)
                                .show(getFragmentManager(), null);
                    }
                } catch (Exception e) {
                    // A non-numeric value makes Integer.parseInt throw before mode is assigned, so
                    // this dialog reports -1.
                    new SimpleDialog(STG30LANLEDFragment.this.getActivity(),
                            getString(R.string.st_abnormal_err_msg,
                                    "Parser LAN SPEED exception : " + mode), null)
                            .show(getFragmentManager(), null);
                }

            }
        });

    }

}
