/*
 * Shows a form for a device's DHCP setting: a switch plus five address fields for IP address,
 * subnet mask, gateway and two DNS servers, which are hidden while the switch is on. Arguments
 * from the previous screen supply the device and a DHCP response, which onViewCreated uses to fill
 * the switch and fields. Pressing Complete checks the fields and opens a BaseDialog with this
 * fragment as its callback. Its OK button reaches setDHCP, which sends the setting to the device
 * behind a wait dialog and, on success, moves to STG30SelectDeviceFragment. Phone layouts add back
 * and playing buttons that the tablet path never looks up.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DHCP;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.custom.CustomIPLayout;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30NetworkDetailFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BaseDialog.Callbacks {

    /**
     * Argument key for the G30Response_DHCP used to prefill the form; the device arrives under the
     * literal key arg_device instead.
     */
    final public static String ARG_RESPONSE_DHCP = "arg_response_dhcp";

    private Button btnCancel, btnComplete;
    private ImageButton btnBack;
    private ImageButton btnPlaying;

    private CustomIPLayout edtIPAddress, edtSubnetMask, edtDefaultGateway, edtPrimaryDNS, edtSecondaryDNS;

    private QueueManager mQueueManager;
    private UpnpDevice mDevice;
    /**
     * Stays null when the arguments lack it, and the form then keeps its layout defaults.
     */
    private G30Response_DHCP mG30Response_DHCP;

    private LinearLayout llContent;
    private Switch switchDHCP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored from saved state, the fragment removes itself and skips reading arguments,
        // so mDevice and mG30Response_DHCP stay null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle bundle = getArguments();

        // Without arguments, neither the device nor the DHCP response is set.
        if (bundle == null) return;

        if (bundle.containsKey("arg_device")) {
            // Read data from bundle, from previous fragment
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        if (bundle.containsKey(ARG_RESPONSE_DHCP)) {
            // Read data from bundle, from previous fragment
            mG30Response_DHCP = (G30Response_DHCP) getArguments().getSerializable(ARG_RESPONSE_DHCP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the phone layout is expected to hold the back, playing and left gray line views,
        // since onViewCreated looks them up only in its phone branch.
        if(UiUtils.isTablet(getActivity())) {
            return inflater.inflate(R.layout.fragment_st_g30_network_detail, container, false);
        }
        else {
            return inflater.inflate(R.layout.fragment_st_g30_network_detail_phone, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }
        else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);

            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);

            // Back button
            btnBack = (ImageButton) view.findViewById(R.id.back_button);
            btnBack.setOnClickListener(this);

            // Hide the left gray line
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        TextView title  = (TextView) view.findViewById(R.id.title_text);
        BackgroundColorUtility.SetColor(this, title, R.color.white_theme_text_color);

        switchDHCP = (Switch) view.findViewById(R.id.switchDHCP);
        // The listener is attached before the prefill below, so a setChecked call that changes the
        // switch runs onCheckedChanged. That call also updates the switch text and the visibility
        // of llContent.
        switchDHCP.setOnCheckedChangeListener(this);
        switchDHCP.setText(getString(R.string.on));

        TextView tvSwichtitle  = (TextView) view.findViewById(R.id.tgbtnSwitchTitle);
        BackgroundColorUtility.SetColor(this, tvSwichtitle, R.color.white_theme_text_color);

        llContent = (LinearLayout) view.findViewById(R.id.llContent);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        edtIPAddress = (CustomIPLayout) view.findViewById(R.id.edtIPAddress);
        edtSubnetMask = (CustomIPLayout) view.findViewById(R.id.edtSubnetMask);
        edtDefaultGateway = (CustomIPLayout) view.findViewById(R.id.edtDefaultGateway);
        edtPrimaryDNS = (CustomIPLayout) view.findViewById(R.id.edtPrimaryDNS);
        edtSecondaryDNS = (CustomIPLayout) view.findViewById(R.id.edtSecondaryDNS);

        edtIPAddress.updateTextBlackColor(); edtSubnetMask.updateTextBlackColor();
        edtDefaultGateway.updateTextBlackColor(); edtPrimaryDNS.updateTextBlackColor();
        edtSecondaryDNS.updateTextBlackColor();

        // The status must equal on exactly for DHCP to show as on; any other non-null text shows
        // it off with the fields visible, and a null status leaves the switch untouched.
        if(mG30Response_DHCP != null) {
            if(mG30Response_DHCP.getStatus() != null) {
                if(mG30Response_DHCP.getStatus().equals("on")) {
                    switchDHCP.setChecked(true);
                    llContent.setVisibility(View.GONE);
                }
                else {
                    switchDHCP.setChecked(false);
                    llContent.setVisibility(View.VISIBLE);
                }
            }

            if(mG30Response_DHCP.getIp() != null) {
                // Each address from the response is passed through STG30Util.intToIp before setIP;
                // a null address leaves that field as laid out.
                edtIPAddress.setIP(STG30Util.intToIp(mG30Response_DHCP.getIp()));
            }

            if(mG30Response_DHCP.getSubnetMask() != null) {
                edtSubnetMask.setIP(STG30Util.intToIp(mG30Response_DHCP.getSubnetMask()));
            }

            if(mG30Response_DHCP.getGateway() != null) {
                edtDefaultGateway.setIP(STG30Util.intToIp(mG30Response_DHCP.getGateway()));
            }

            if(mG30Response_DHCP.getPrimary_dns() != null) {
                edtPrimaryDNS.setIP(STG30Util.intToIp(mG30Response_DHCP.getPrimary_dns()));
            }

            if(mG30Response_DHCP.getSecondary_dns() != null) {
                edtSecondaryDNS.setIP(STG30Util.intToIp(mG30Response_DHCP.getSecondary_dns()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks repeated within 500 ms
        if (!UiUtils.isEnabledClick(500)) return;

        switch (v.getId()) {
            case R.id.btnCancel:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            // Both outcomes show a BaseDialog. The first passes this fragment as its callback, so
            // OK leads to clickOKButton and then setDHCP; the second passes null, so the message
            // only closes and nothing is sent. For example, with DHCP off, a valid IP and mask
            // with a blank gateway pass, but a blank mask fails.
            case R.id.btnComplete:

                // IP address and subnet mask must be valid. Gateway and both DNS fields may also
                // be blank. These checks are skipped when DHCP is on and the fields are hidden.
                if(switchDHCP.isChecked() || (STG30Util.validIP(edtIPAddress.getIP().toString())
                        && STG30Util.validIP(edtSubnetMask.getIP().toString())
                        && (STG30Util.validIP(edtDefaultGateway.getIP().toString()) || edtDefaultGateway.getIP().toString().trim().isEmpty())
                        && (STG30Util.validIP(edtPrimaryDNS.getIP().toString()) || edtPrimaryDNS.getIP().toString().trim().isEmpty())
                        && (STG30Util.validIP(edtSecondaryDNS.getIP().toString()) || edtSecondaryDNS.getIP().toString().trim().isEmpty()))) {

                    BaseDialog dialog = new BaseDialog(getActivity(), getString(R.string.stg30_net_err), this);
                    dialog.show(getFragmentManager(), null);
                }
                else {
                    BaseDialog dialog = new BaseDialog(getActivity(), getString(R.string.stg30_net_errchara), null);
                    dialog.show(getFragmentManager(), null);
                }
                break;
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue holds at least one item and the
                // host activity is a SelectSongActivity; otherwise the click does nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity){
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hides the address fields while DHCP is on, matching setDHCP, which leaves them out of
        // the request in that case.
        if(isChecked) {
            llContent.setVisibility(View.GONE);
        }
        else {
            llContent.setVisibility(View.VISIBLE);
        }

        // Receives the new checked state with the switch's context; this runs both on user toggles
        // and on setChecked calls that change the switch.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);

        if(isChecked) {
            switchDHCP.setText(getString(R.string.on));
        }
        else {
            switchDHCP.setText(getString(R.string.off));
        }
    }

    private void setDHCP(UpnpDevice device) {
        // With no fragment manager, no wait dialog is shown and no request is sent.
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            // LinkedHashMap keeps the keys in the order they are put: cmd, type, status, then the
            // five addresses when DHCP is off.
            Map<String, Object> parametamap = new LinkedHashMap<String, Object>();
            parametamap.put("cmd", "set_setup");
            parametamap.put("type", "dhcp_launch");

            // When DHCP is on, only the status is sent. When it is off, each field is sent as
            // trimmed text, so a blank gateway or DNS field goes out as an empty string.
            if(switchDHCP.isChecked() == false) {
                parametamap.put("status", "off");

                parametamap.put("ip", edtIPAddress.getIP().toString().trim());
                parametamap.put("subnetmask", edtSubnetMask.getIP().toString().trim());
                parametamap.put("gateway", edtDefaultGateway.getIP().toString().trim());
                parametamap.put("primary_dns", edtPrimaryDNS.getIP().toString().trim());
                parametamap.put("secondary_dns", edtSecondaryDNS.getIP().toString().trim());
            }
            else {
                parametamap.put("status", "on");
            }

            G30DeviceManager.getInstance().setDHCP(device, parametamap, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> results) {
                    // The wait dialog is closed before any other check, so it does not stay up
                    // even when the fragment has left its activity.
                    if(waitDialog != null)
                        waitDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    // A non-null error message ends the callback here without navigating, so the
                    // user stays on this form.
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), results);
                    String err = errorHandler.getErrorMessage();
                    if (err != null) {
                        return;
                    }

                    // Navigation is posted with runOnUiThread so the fragment change happens on
                    // the UI thread whatever thread delivered the reply. The activity is checked
                    // again because it can be gone by the time the runnable runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                FragmentUtil.gotoFragment(getActivity(), STG30SelectDeviceFragment.class);
                            }
                        }
                    });
                }
            });
        }
    }

    //region Implement of BaseDialog.Callbacks
    @Override
    public void clickOKButton() {
        // Uses the device read from the arguments in onCreate; it is null when the arguments
        // lacked arg_device.
        setDHCP(this.mDevice);
    }

    /**
     * Cancel in the confirmation dialog sends nothing and leaves the form as it is.
     */
    @Override
    public void clickCancelButton() {
    }
}
