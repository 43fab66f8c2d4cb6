/*
 * Lets the user type an 8-character key that is encrypted and sent to the device. Pressing the
 * keyboard's done action checks the length. A wrong length shows an error dialog, and a correct
 * one builds a "set_setup" request whose "enc.bin" entry is a one-element list holding the
 * AESCrypt output. The request goes through G30DeviceManager with the ENCRYPTION request type. On
 * success a confirmation dialog appears, and its OK button or its error-dismiss callback removes
 * this fragment. When G30ErrorHandler reports an error message, the screen stays open.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30DeviceAttestationKeyFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, SimpleDialog.Callbacks {

    private ImageButton btnPlaying;

    private ImageButton btnBack;

    private TextView txtTitle;

    private UpnpDevice mDevice;

    private QueueManager mQueueManager;

    private TextView msgAccessKey;

    private EditText edtInputDeviceAttestationKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state removes itself, so mDevice and mQueueManager are
        // never set for that instance.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // mDevice stays null when the argument is absent, and it is passed to the request as it
        // is.
        if (bundle.containsKey("arg_device"))
            mDevice = (UpnpDevice) getArguments()
                    .getSerializable("arg_device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_device_attestation_key, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);

        msgAccessKey = (TextView) view.findViewById(R.id.mesgDeviceAttestationKey);

        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, txtTitle,
                R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, msgAccessKey,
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

        edtInputDeviceAttestationKey = (EditText)  view.findViewById(R.id.edtInputDeviceAttestationKey);
        // Only editor actions are handled, so nothing is validated or sent while the user is
        // typing.
        edtInputDeviceAttestationKey.setOnEditorActionListener(this);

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
        // Clicks within 500 ms of the previous accepted click are ignored.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // The player opens only when the queue has content and the host is
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions fall through to return false and are left to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String encrypted =  edtInputDeviceAttestationKey.getText().toString();
            // The key must be exactly 8 characters. For example, "1234567" has length 7 and shows
            // the error dialog, and returning true consumes the action. An 8-character entry is
            // sent and false is returned, so the default done handling still runs.
            if (encrypted == null || encrypted.isEmpty() || encrypted.length() != 8) {
                SimpleDialog errorDialog = new SimpleDialog(getActivity(),
                        getString(R.string.stg30_eonkyo_errkey), this);
                errorDialog.show(getFragmentManager(), null);
                return true;
            } else {
                setOnkyoAcc(mDevice, encrypted);
            }
        }
        return false;
    }

    private void setOnkyoAcc(final UpnpDevice device, String encrypted) {
        Map<String, Object> requestMap = new LinkedHashMap<>();

        requestMap.put("cmd", "set_setup");
        requestMap.put("type", "eonkyo_account");
        // The encrypted key is placed in a single-element list under "enc.bin", not as a plain
        // string.
        List listEncKey = new ArrayList<>();
        listEncKey.add(AESCrypt.getInstance().encrypt(encrypted));
        requestMap.put("enc.bin", listEncKey);

        // The wait dialog is shown before the request and dismissed first thing in the callback,
        // whatever the outcome.
        final WaitDialogFragment dialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        dialog.show(getFragmentManager(), "setOnkyoAcc");

        // The request type is set on the shared manager instance, which is returned for chaining
        // into the send call.
        G30DeviceManager
                .getInstance()
                .setRequestType(HTTPRequest.RequestType.ENCRYPTION)
                .setOnkyoAcc(device, requestMap,
                        new G30Callback.G30CallBackRes_Base() {
                            @Override
                            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // The error handler is given the activity recorded in
                                // GlobalVariable, not this fragment's getActivity.
                                String errMsg = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(),
                                        response).getErrorMessage();

                                if (errMsg != null) {
                                    return;
                                }
                                final Activity activity = getActivity();
                                // If the fragment has been detached, no confirmation is shown and
                                // the screen is not removed.
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SimpleDialog simpleDialog = new SimpleDialog(getActivity(),
                                                getString(R.string.stg30_eonkyo_success), new SimpleDialog.Callbacks() {
                                            @Override
                                            public void clickOKButtonSimpleDialog() {
                                                FragmentUtil.removeFragment(getActivity(), STG30DeviceAttestationKeyFragment.this);
                                            }

                                            @Override
                                            public void onDismissSimpleDialog() {

                                            }
                                        });
                                        // The success dialog is marked with setNotError(false) and
                                        // given an error callback whose dismiss handler also
                                        // removes this fragment, so both the OK path and that
                                        // dismiss path leave the screen.
                                        simpleDialog.setNotError(false);
                                        simpleDialog.setErrorCallback(new SimpleDialog.ErrorHandleCallbacks() {
                                            @Override
                                            public void onDismissSimpleDialog() {
                                                FragmentUtil.removeFragment(getActivity(), STG30DeviceAttestationKeyFragment.this);
                                            }
                                        });
                                        simpleDialog.show(getFragmentManager(), null);
                                    }
                                });
                            }
                        });
    }

    /**
     * Left empty because these callbacks belong to the validation error dialog, which needs no
     * follow-up beyond closing.
     */
    @Override
    public void clickOKButtonSimpleDialog() {

    }

    @Override
    public void onDismissSimpleDialog() {

    }
}
