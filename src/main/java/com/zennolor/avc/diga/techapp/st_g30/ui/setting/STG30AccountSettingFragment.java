/*
 * Shows a settings screen that collects an email address, a password and a chosen country, and
 * sends them to a device as a "set_setup"/"ttrack_account" request. onCreate reads the device from
 * the arguments and removes the fragment if it is recreated from saved state. onViewCreated wires
 * the views, styles them for tablet or phone, and shows the country stored under the
 * "country_select" preference, writing the UK name there if none is stored. Pressing Done on
 * either field validates both inputs; if they are valid, setTechnicAcc maps the country to a code,
 * encrypts the password with AESCrypt and sends the request with the ENCRYPTION request type. On
 * success a confirmation dialog appears, and closing it removes this fragment. The country picker
 * reports its choice back through showCountry.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.HTTPRequest;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.AESCrypt;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.st_g30.util.Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30AccountSettingFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, STG30CountrySelectFragment.Callbacks,
        SimpleDialog.Callbacks {

    private TextView txtTitle;
    private ImageButton btnBack;
    private ImageButton btnPlaying;
    private EditText edtEmailAddress, edtPassword;
    private Button btnCountrySelect;
    /**
     * Read from the "arg_device" argument and left null when that key is absent; it is passed
     * unchanged to the country picker and to the account request.
     */
    private UpnpDevice mDevice;
    /**
     * Used only to check for queued content before the now-playing button acts.
     */
    private QueueManager mQueueManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state removes itself and returns before reading its
        // arguments, so mDevice and mQueueManager stay null in that instance.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable(
                    "arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_account_setting_phone,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility
                .SetColor(this, txtTitle, R.color.white_theme_text_color);

        // The tablet layout hides the now-playing controls, the empty view and the second divider;
        // the phone layout hides only the left gray line.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility
                    .SetColor(view, R.color.white_tablet_background_select);

            // Called only in the tablet branch, so the phone rule inside adjustTitleLayout is not
            // reached from here.
            adjustTitleLayout(txtTitle);

            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility
                    .SetColor(view, R.color.white_phone_background_title);

            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        edtEmailAddress = (EditText) view.findViewById(R.id.edtEmailAddress);
        edtEmailAddress.setOnEditorActionListener(this);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtPassword.setOnEditorActionListener(this);
        btnCountrySelect = (Button) view.findViewById(R.id.btnCountrySelect);
        btnCountrySelect.setOnClickListener(this);
        // The "country_select" preference stores the display name, not a country code; showCountry
        // and setTechnicAcc share the same key.
        String country = GlobalVariable.getStringPreferences(getActivity(), "country_select");
        if (country != null) {
            // The button text is the country label, a full-width colon, then the stored country
            // name.
            btnCountrySelect.setText(String.format(getString(R.string.stg30_ttracks_conuntry) + "：" + country));
        } else {
            // When nothing is stored, the UK display name is written to the preference, so
            // setTechnicAcc later finds a value to map.
            btnCountrySelect.setText(String.format(getString(R.string.stg30_ttracks_conuntry) + "："
                    + getString(R.string.stg30_ttracks_uk)));
            GlobalVariable.putStringPreferences(getActivity(), "country_select",
                    getString(R.string.stg30_ttracks_uk));
        }

        BackgroundColorUtility.SetColor(this, (TextView) view.findViewById(R.id.txtEmailAddress), R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, (TextView) view.findViewById(R.id.txtPassword), R.color.white_theme_text_color);
    }

    /**
     * Adds a LEFT_OF rule to the title's existing RelativeLayout params in place. The anchor view
     * is the mirrored back button on tablets and the now-playing wrapper on phones.
     */
    private void adjustTitleLayout(TextView textView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                textView.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnCountrySelect:
                if (!UiUtils.isEnabledClick(500)) {
                    return;
                }
                // Passing this as the picker's Callbacks makes the picker report its choice
                // through showCountry.
                FragmentUtil.startFragment(getActivity(),
                        new STG30CountrySelectFragment(this),
                        mDevice, null);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue has content and the host is a
                // SelectSongActivity; in every other case the tap does nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is handled. Other actions return false, so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String address = edtEmailAddress.getText().toString();
            String pass = edtPassword.getText().toString();
            // Both fields are checked, whichever one fired the action. If either is invalid, an
            // error dialog opens with this fragment's no-op callbacks, and returning true consumes
            // the action.
            if (!STG30Util.isValidEmail(address) || !STG30Util.isValidUser(pass)) {
                new SimpleDialog(getActivity(), getString(R.string.stg30_ttracks_errinfo), this)
                        .show(getFragmentManager(), null);
                return true;
            }
            // After sending a valid request the method still returns false, so the Done action is
            // not marked as consumed.
            setTechnicAcc(mDevice, address, pass);
        }
        return false;
    }

    private void setTechnicAcc(UpnpDevice mDevice, String address, String pass) {
        final WaitDialogFragment mWaitDialog = WaitDialogFragment.newInstance(
                false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        final Map<String, Object> reqParam = new LinkedHashMap<String, Object>();
        reqParam.put("cmd", "set_setup");
        reqParam.put("type", "ttrack_account");
        // If no country is stored, the request is sent without a "country" key.
        String str = GlobalVariable.getStringPreferences(getActivity(), "country_select");
        if (str != null) {
            // Map the stored display name to the device's country code, defaulting to "uk"
            String country = "uk";
            // Example: a stored name equal to the stg30_tracks_ca string gives "ca", and one equal
            // to the stg30_ttracks_db string gives "de". The UK name, or any other text, stays
            // "uk". The comparisons ignore case.
            if (str.equalsIgnoreCase(getString(R.string.stg30_tracks_ca))) {
                country = "ca";
            } else if (!str.equalsIgnoreCase(getString(R.string.stg30_ttracks_uk))) {
                if (str.equalsIgnoreCase(getString(R.string.stg30_ttracks_db))) {
                    country = "de";
                }
            }
            reqParam.put("country", country);
        }

        // The address and the encrypted password are each wrapped in a single-element list, under
        // "user.bin" and "enc.bin" respectively.
        List<String> list = new ArrayList<String>();
        list.add(address);
        reqParam.put("user.bin", list);
        List<String> listpass = new ArrayList<String>();
        listpass.add(AESCrypt.getInstance().encrypt(pass));
        reqParam.put("enc.bin", listpass);
        // setRequestType returns the manager, which lets the ENCRYPTION type be set in the same
        // chain as the setTechnicAcc call.
        G30DeviceManager.getInstance().setRequestType(HTTPRequest.RequestType.ENCRYPTION)
                .setTechnicAcc(mDevice, reqParam,
                        new G30Callback.G30CallBackRes_Base() {

                            @Override
                            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {
                                // The wait dialog is dismissed before the error check, so it
                                // closes on both the error path and the success path.
                                if (mWaitDialog != null) {
                                    mWaitDialog.dismiss();
                                }

                                // The handler is built with the activity held by GlobalVariable,
                                // not getActivity(). A non-null error message ends the callback
                                // here, so no success dialog is shown.
                                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                                String errMessage = handler.getErrorMessage();
                                if (errMessage != null) return;

                                // The success dialog is created through Util.runUIThread because
                                // it touches views and fragments.
                                Util.runUIThread(STG30AccountSettingFragment.this, new Runnable() {

                                    @Override
                                    public void run() {
                                        SimpleDialog simpleDialog = new SimpleDialog(
                                                getActivity(), getString(R.string.stg30_ttracks_success),
                                                new SimpleDialog.Callbacks() {

                                                    @Override
                                                    public void onDismissSimpleDialog() {

                                                    }

                                                    @Override
                                                    public void clickOKButtonSimpleDialog() {
                                                        FragmentUtil.removeFragment(getActivity(), STG30AccountSettingFragment.this);
                                                    }
                                                }
                                        );
                                        // There are two ways to close the success dialog, and both
                                        // remove this fragment: the OK button through
                                        // clickOKButtonSimpleDialog, and the error callback's
                                        // onDismissSimpleDialog registered next.
                                        simpleDialog.setNotError(false);
                                        simpleDialog.setErrorCallback(new SimpleDialog.ErrorHandleCallbacks() {
                                            @Override
                                            public void onDismissSimpleDialog() {
                                                FragmentUtil.removeFragment(getActivity(), STG30AccountSettingFragment.this);
                                            }
                                        });
                                        simpleDialog.show(getFragmentManager(), null);
                                    }
                                });

                            }
                        });
    }

    @Override
    public void showCountry(String country) {
        if (country != null) {
            GlobalVariable.putStringPreferences(
                    getActivity(), "country_select", country);
            btnCountrySelect.setText(String.format(getString(R.string.stg30_ttracks_conuntry)
                    + "：" + country));
        }
    }

    /**
     * Empties both input fields and moves focus back to the email field.
     */
    public void clearEditText() {
        edtEmailAddress.setText("");
        edtPassword.setText("");
        edtEmailAddress.requestFocus();
    }

    @Override
    public void onDismissSimpleDialog() {
    }

    @Override
    public void clickOKButtonSimpleDialog() {

    }
}
