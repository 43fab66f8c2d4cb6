/*
 * Edits a device's proxy setting through an on/off switch plus address and port fields, prefilled
 * from a G30Response_Proxy passed in the arguments. A TextWatcher on each field validates the
 * whole text after every edit and deletes the characters that made it invalid. Complete only opens
 * a dialog; its OK callback, clickOKButton, runs setProxySetting, which builds an ordered request
 * map and sends it through G30DeviceManager behind a wait dialog. On success the fragment removes
 * itself, reports the new status to the Callbacks registered through init, and navigates to
 * STG30SelectDeviceFragment.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Proxy;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, the switch, editor actions and BaseDialog results,
 * so each handler below tells its sources apart by view id or by the switch state.
 */
public class STG30ProxyServerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, BaseDialog.Callbacks{

    /**
     * Its checked state picks the status sent and whether address and port are added to the
     * request at all.
     */
    private Switch switchProxyServer;

    /**
     * Holds the address and port rows; shown only while the switch is on.
     */
    private LinearLayout llContent;

    private EditText edtProxyAddress;

    private EditText edtProxyPortNumber;

    private ImageButton btnBack;

    private Button btnCancel;

    private Button btnComplete;

    /**
     * Target device read from "arg_device"; it stays null when that key is absent.
     */
    private UpnpDevice mDevice;

    private ImageButton btnPlaying;
    private QueueManager mQueueManager;
    /**
     * Current setting used only to prefill the views; null leaves the fields empty.
     */
    private G30Response_Proxy response_Proxy;

    /**
     * Key under which the caller stores a serializable G30Response_Proxy in the arguments.
     */
    public static final String ARG_RESPONSE_PROXY = "ARG_RESPONSE_PROXY";

    private Callbacks callbacks;

    /**
     * Receives the localized on/off string after the device accepts a new setting.
     */
    public interface Callbacks {
        void updateStateProxy(String status);
    }

    /**
     * The success path calls updateStateProxy on this reference without checking it, so init has
     * to run before a save can complete.
     */
    public void init(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance removes itself instead of restoring. Because of the early return,
        // mQueueManager, mDevice and response_Proxy all stay null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        Bundle args = getArguments();
        // Without arguments only mQueueManager is set, and the views open with empty fields.
        if(args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            UpnpDevice device = (UpnpDevice) getArguments().getSerializable("arg_device");
            mDevice = device;
        }
        if (args.containsKey(ARG_RESPONSE_PROXY)) {
            G30Response_Proxy response_Proxy = (G30Response_Proxy) getArguments().getSerializable(ARG_RESPONSE_PROXY);
            this.response_Proxy = response_Proxy;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (UiUtils.isTablet(getActivity())) {
            return inflater.inflate(R.layout.fragment_st_g30_proxy_server, container, false);
        }
        return inflater.inflate(R.layout.fragment_st_g30_proxy_server_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back and playing buttons exist only in the phone layout, so on a tablet btnBack and
        // btnPlaying stay null and their ids never reach onClick.
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            btnBack = (ImageButton) view.findViewById(R.id.back_button);
            btnBack.setOnClickListener(this);

            View line = view.findViewById(R.id.left_gray_line);
            line.setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }


        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        switchProxyServer = (Switch) view.findViewById(R.id.switchProxyServer);
        switchProxyServer.setOnCheckedChangeListener(this);
        // The label starts as "on" and changes only when onCheckedChanged fires.
        switchProxyServer.setText(getString(R.string.on));

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        edtProxyAddress = (EditText) view.findViewById(R.id.edtProxyAddress);
        edtProxyAddress.setOnEditorActionListener(this);
        // One watcher class serves both fields and picks the validator by the field's id.
        edtProxyAddress.addTextChangedListener(new CustomTextWatcher(edtProxyAddress));

        edtProxyPortNumber = (EditText) view.findViewById(R.id.edtProxyPortNumber);
        edtProxyPortNumber.setOnEditorActionListener(this);
        edtProxyPortNumber.addTextChangedListener(new CustomTextWatcher(edtProxyPortNumber));

        BackgroundColorUtility.SetColor(this, (TextView) view.findViewById(R.id.switchProxyServerTitle), R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, (TextView) view.findViewById(R.id.proxyAddressTitle), R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, (TextView) view.findViewById(R.id.proxyPortNumberTitle), R.color.white_theme_text_color);
        edtProxyAddress.setTextColor(getResources().getColor(R.color.text_black));
        edtProxyPortNumber.setTextColor(getResources().getColor(R.color.text_black));

        // The watchers and the switch listener are already attached here. Prefilled text therefore
        // goes through onTextChanged validation, with start 0 and count equal to its length, and
        // setChecked may fire onCheckedChanged.
        if (response_Proxy != null) {
            if (response_Proxy.getProxy_address() != null) {

                edtProxyAddress.setText(response_Proxy.getProxy_address());

            }

            if (response_Proxy.getPort_number() != null) {

                edtProxyPortNumber.setText(String.valueOf(response_Proxy.getPort_number()));

            }

            // The status is trimmed and compared ignoring case, so " On " shows the fields; any
            // other value hides them and unchecks the switch.
            if (response_Proxy.getStatus().trim().equalsIgnoreCase("on")) {
                llContent.setVisibility(View.VISIBLE);
                switchProxyServer.setChecked(true);

            } else {

                llContent.setVisibility(View.GONE);
                switchProxyServer.setChecked(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that UiUtils.isEnabledClick(500) rejects are dropped before any dispatch.
        if (!UiUtils.isEnabledClick(500))
            return;
        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnCancel:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnComplete:
                // Nothing is sent yet; this fragment is passed as the dialog's callbacks, so OK
                // leads to clickOKButton and Cancel does nothing.
                new BaseDialog(getActivity(), getString(R.string.stg30_net_err), this).show(getFragmentManager(), null);
                break;
            case R.id.playing_button:
                // Opens the player only when the queue has content and the host activity is a
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            llContent.setVisibility(View.VISIBLE);
        } else {
            llContent.setVisibility(View.GONE);
        }
        // The new state is also passed to STG30DisplaySettingUtility on every toggle, including
        // toggles caused by the prefill.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
        if (isChecked) {
            switchProxyServer.setText(getString(R.string.on));
        } else {
            switchProxyServer.setText(getString(R.string.off));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next on the address field moves focus to the port field and consumes the event; any
        // other action returns false, so the default handling applies.
        if (v.getId() == R.id.edtProxyAddress && actionId == EditorInfo.IME_ACTION_NEXT) {
            edtProxyPortNumber.requestFocus();
            return true;
        }
        return false;
    }

    private class CustomTextWatcher implements TextWatcher {

        private EditText textview;

        public CustomTextWatcher(EditText textview) {
            this.textview = textview;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The whole new text is validated, not just the inserted part. If it fails, the
            // characters just inserted are removed. Example: typing "!" after "abc" gives start=3,
            // "abc!" is rejected, index 3 is dropped and the cursor returns to 3.
            Editable editable = textview.getText();
            String newTxt = editable.toString();
            // Text before the insertion point; its length is where the cursor goes back after a
            // rejected insertion.
            String tmp = newTxt.subSequence(0, start).toString();
            if (textview.getId() == R.id.edtProxyAddress) {
                if (!isValidProxy(newTxt)) {
                    // Editing inside onTextChanged fires the watcher again with count 0, so the
                    // shortened text is validated once more.
                    editable.replace(start, start + count, ""); // remove the inserted characters
                    textview.setSelection(tmp.length(), tmp.length());
                }
            } else if (textview.getId() == R.id.edtProxyPortNumber) {
                // Typing "6" after "65535" gives "655356", which is out of range, so the "6" is
                // removed without a dialog. Typing a letter is removed and also shows the
                // character dialog.
                if (!isValidPort(newTxt)) {
                    editable.replace(start, start + count, ""); // remove the inserted characters
                    textview.setSelection(tmp.length(), tmp.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void clickOKButton() {
        // The status comes from the switch when OK is pressed, not from the state the screen
        // opened with.
        if (switchProxyServer.isChecked()) {
            setProxySetting(mDevice, "on");
        } else {
            setProxySetting(mDevice, "off");
        }
    }

    @Override
    public void clickCancelButton() {

    }

    /**
     * The LinkedHashMap keeps keys in insertion order: cmd, type, status, then the address and
     * port only when the switch is on. With the switch off, the field values are not sent.
     */
    private void setProxySetting(UpnpDevice device, String status) {
        Map<String, Object> reqInfo = new LinkedHashMap<String, Object>();
        reqInfo.put("cmd", "set_setup");
        reqInfo.put("type", "proxy");
        reqInfo.put("status", status);
        if (switchProxyServer.isChecked()) {

            String address = edtProxyAddress.getText().toString();
            String portNumber = edtProxyPortNumber.getText().toString();
            // An empty address is sent as "A" and an empty port as "0".
            if (edtProxyAddress.getText() == null || edtProxyAddress.getText().toString().isEmpty()) {
                address = "A";
            }
            if (edtProxyPortNumber.getText() == null || edtProxyPortNumber.getText().toString().isEmpty()) {
                portNumber = "0";
            }
            try {
                // Parsing as a double catches values above Integer.MAX_VALUE, and any parse
                // failure lands in the catch. Both show the same error and return before the wait
                // dialog, so nothing is sent. The watcher already limits typed input to 0–65535,
                // so this check is a second guard.
                if (Double.valueOf(Double.parseDouble(portNumber)) > Integer.MAX_VALUE) {
                    new SimpleDialog(getActivity(), getString(R.string.st_abnormal_err_msg, "Port exceeds MAX value"), null).show(getFragmentManager(), null);
                    return;
                }
            } catch (Exception e) {
                new SimpleDialog(getActivity(), getString(R.string.st_abnormal_err_msg, "Port exceeds MAX value"), null).show(getFragmentManager(), null);
                return;
            }

            // The address goes in a one-element list under "proxyaddress.bin"; the port stays a
            // string.
            List<String> proxyaddress_bin = new ArrayList<String>();
            proxyaddress_bin.add(address);
            reqInfo.put("proxyaddress.bin", proxyaddress_bin);
            reqInfo.put("proxy_port", portNumber);
        }

        // With no fragment manager the request is built but never sent.
        if (getFragmentManager() != null) {
            // Wait dialog timeout of two minutes.
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);  // milliseconds
            waitDialog.show(getFragmentManager(), null);
            G30DeviceManager.getInstance().setProxy(device, reqInfo, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
                    // The wait dialog is dismissed on every result, before the error check.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }

                    G30ErrorHandler g30ErrorHandlerGot = G30ErrorHandler.getInstance(getActivity(), pair);
                    final String errorMessage = g30ErrorHandlerGot.getErrorMessage();
                    // When the handler reports an error, handling stops here. The fragment stays
                    // open and the callbacks are not notified.
                    if (errorMessage != null) {
                        return;
                    }
                    // View removal, reading the switch and the callback are wrapped for the UI
                    // thread. The gotoFragment call below runs directly on the callback's thread,
                    // outside the runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentUtil.removeFragment(getActivity(), STG30ProxyServerFragment.this);
                            // Uses the stg30_on/stg30_off strings, not the on/off strings used for
                            // the switch label.
                            String status = switchProxyServer.isChecked() ? getString(R.string.stg30_on) : getString(R.string.stg30_off);
                            callbacks.updateStateProxy(status);

                        }
                    });
                    FragmentUtil.gotoFragment(getActivity(), STG30SelectDeviceFragment.class);
                }
            });

        }
    }

    /**
     * Returns true only when every character passes isValidCharsetProxy and the text is at most 50
     * bytes; an empty address is valid. On failure it shows a dialog, so each rejected keystroke
     * from the watcher opens one.
     */
    public boolean isValidProxy(String address) {
        byte[] b = address.getBytes(Charset.forName("US-ASCII"));
        Boolean hasNonAsciiCode = false;
        for (int i = 0; i < address.length(); i++) {
            if (!isValidCharsetProxy(address.charAt(i))) {
                hasNonAsciiCode = true;
                break;
            }
        }
        String message = null;
        if (hasNonAsciiCode) {
            message = getActivity().getString(R.string.stg30_net_errchara);
        } else {
            // This is reached only when all characters are in the allowed ASCII set, so the byte
            // count equals the character count; 51 characters are rejected.
            if (b.length > 50) {
                message = getActivity().getString(R.string.stg30_net_errchara50);
            }
        }
        if (message != null) {
            SimpleDialog simpleDialog = new SimpleDialog(getActivity(), message,
                    new SimpleDialog.Callbacks() {
                        @Override
                        public void clickOKButtonSimpleDialog() {

                        }

                        @Override
                        public void onDismissSimpleDialog() {

                        }
                    }
            );
            simpleDialog.show(getActivity().getFragmentManager(), "setFriendlyName");
            return false;
        }
        return true;
    }

    /**
     * Non-digits show the character dialog and return false. An all-digit string returns true only
     * when it parses to 0–65535: "0065535" passes, "65536" fails, and "99999999999" overflows int
     * and fails through the catch, all without a dialog. An empty string returns true.
     */
    public boolean isValidPort(String portNumber) {
        byte[] b = portNumber.getBytes(Charset.forName("US-ASCII"));
        Boolean hasNonAsciiCode = false;
        for (int i = 0; i < portNumber.length(); i++) {
            if (!isValidCharsetPort(portNumber.charAt(i))) {
                hasNonAsciiCode = true;
                break;
            }
        }
        String message = null;
        if (hasNonAsciiCode) {
            message = getActivity().getString(R.string.stg30_net_errchara);
        } else {
            if (portNumber != null && !portNumber.isEmpty()) {
                try {
                    int port = Integer.parseInt(portNumber);
                    if (port >= 0 && port <= 65535) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        if (message != null) {
            SimpleDialog simpleDialog = new SimpleDialog(getActivity(), message,
                    new SimpleDialog.Callbacks() {
                        @Override
                        public void clickOKButtonSimpleDialog() {

                        }

                        @Override
                        public void onDismissSimpleDialog() {

                        }
                    }
            );
            simpleDialog.show(getActivity().getFragmentManager(), "setFriendlyName");
            return false;
        }
        return true;
    }

    private boolean isValidCharsetPort(char ch) {
        // '0'〜'9' を許可
        return ('0' <= ch && ch <= '9');
    }

    private boolean isValidCharsetProxy(char ch) {
        // 'A'〜'Z' または 'a'〜'z' または '0'〜'9' または '-' または '.' を許可
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9') || ch == '-' || ch == '.';
    }


}
