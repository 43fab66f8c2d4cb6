/*
 * Shows one settings screen on the phone or tablet UI for one of two download services, picked by
 * the title argument, which must equal either the ttracks or the eonkyo setting string. Every
 * setting is read from and written to the device through G30DeviceManager. Each request shows a
 * wait dialog and builds a LinkedHashMap of "cmd" and "type" entries, plus "status" for writes.
 * Replies arrive through callbacks that dismiss the dialog, check G30ErrorHandler for an error
 * message and, through Util.runUIThread, update the auto-download switch or the two account flags.
 * The buttons open follow-on fragments through FragmentUtil, and they pass along the device and,
 * where needed, the title. The account buttons first ask for confirmation and clear personal info
 * on the device when an account already exists.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_AccSetting;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30DownloadHistoryFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragment is its own click and checked-change listener, so onClick branches on view ids and
 * onCheckedChanged serves only the auto-download switch.
 */
public class STG30TechnicsTracksFragment extends Fragment implements
        View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    // ###################
    // # Instance variables #
    // ###################
    private String title;

    private TextView txtTitle;

    private Button btnHistory, btnCheckUpdate, btnAccountSetting,
            btnDeviceAttestationKeySetting,
            btnDLBeginNow;
    private ImageButton btnBack;

    private QueueManager mQueueManager;

    private ImageButton btnPlaying;

    /**
     * Set to false in onViewCreated and updated from the ttrack_account reply. When true, the
     * account button asks for confirmation and clears personal info before it opens the account
     * screen.
     */
    private Boolean alreadyHasTTracksAccount;

    /**
     * Set to false in onViewCreated and updated from the eonkyo_account reply. When true, the
     * attestation key button asks for confirmation and clears personal info first.
     */
    private Boolean alreadyHasEonkyoAccount;

    /**
     * Read from "arg_device" and passed to every device request and every fragment started from
     * here.
     */
    private UpnpDevice mDevice;

    private Switch switchAutoOperationAndDL;

    /**
     * Held so onDestroyView can detach the same listener instance that onViewCreated attached.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    /**
     * The screen to open once a personal-info clear succeeds. It is set by a confirm dialog's OK
     * handler, then read and reset to null in the clear's reply.
     */
    private Fragment mFragmentAfterClear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates this fragment from saved state, it removes itself and returns
        // early, so title, mDevice and mQueueManager stay unset for that instance.
        if (savedInstanceState != null) {
            this.getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }


        mQueueManager = QueueManager.getInstance();

        // Without arguments, title and mDevice stay null.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_title")) {
            title = args.getString("arg_title");
        }

        if (args.containsKey("arg_device")) {
            // This reads getArguments() a second time. It returns the same Bundle held in args.
            mDevice = (UpnpDevice) getArguments().getSerializable(
                    "arg_device");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_st_g30_technics_tracks_phone, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);

        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        // The title text colour is set here, then set again after the tablet or phone branch
        // below.
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                txtTitle, R.color.white_theme_text_color);

        btnHistory = (Button) view.findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);

        // On tablets the view gets the tablet selected background, the title is anchored beside
        // the mirror back button, and the now-playing button, its label, the empty view and the
        // second divider are hidden. On phones the view gets the phone title background and the
        // left gray line is hidden.
        if(UiUtils.isTablet(getActivity())){
            BackgroundColorUtility.SetColor(view,
               R.color.white_tablet_background_select);

            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            View view1 = view.findViewById(R.id.empty_view);
            view1.setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            View view2 = view.findViewById(R.id.now_playing_text);
            view2.setVisibility(View.GONE);
        }else{
            BackgroundColorUtility.SetColor(view,
                R.color.white_phone_background_title);
            View leftGrayLineView = view.findViewById(R.id.left_gray_line);
            leftGrayLineView.setVisibility(View.GONE);

        }

        // This runs after the tablet and phone branch, and a null title leaves the text empty.
        txtTitle.setText(title);

        btnCheckUpdate = (Button) view.findViewById(R.id.btnCheckUpdate);
        btnCheckUpdate.setOnClickListener(this);

        switchAutoOperationAndDL = (Switch) view
                .findViewById(R.id.switchAutoOperationAndDL);
        // A tap that toggles the switch runs onCheckedChanged, which sends the set request.
        switchAutoOperationAndDL.setOnCheckedChangeListener(this);
        // The label starts as "off" and follows the checked state from then on in
        // onCheckedChanged.
        switchAutoOperationAndDL.setText(getString(R.string.off));


        btnDeviceAttestationKeySetting = (Button) view
                .findViewById(R.id.btnDeviceAttestationKeySetting);
        btnDeviceAttestationKeySetting.setOnClickListener(this);

        btnAccountSetting = (Button) view.findViewById(R.id.btnAccountSetting);
        btnAccountSetting.setOnClickListener(this);

        btnDLBeginNow = (Button) view.findViewById(R.id.btnDLBeginNow);
        btnDLBeginNow.setOnClickListener(this);

        // Five buttons get the same theme text colour, in one call each.
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                btnDeviceAttestationKeySetting, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                btnAccountSetting, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                btnDLBeginNow, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                btnHistory, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(STG30TechnicsTracksFragment.this,
                btnCheckUpdate, R.color.white_theme_text_color);

        // Both flags start false, so until the account reply arrives the account buttons open
        // their screens directly, without the confirm and clear step.
        alreadyHasEonkyoAccount = false;
        alreadyHasTTracksAccount = false;

        // Reload the settings whenever this fragment becomes the active one again
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // getInfomation is called only from here, so the settings are fetched when
                        // the back stack changes and FragmentUtil reports this class as the active
                        // fragment, for example after a screen pushed from here is popped.
                        if (FragmentUtil.isActiveFragment(getActivity(), STG30TechnicsTracksFragment.class)) {
                            getInfomation();
                        }
                    }
                };
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops later back stack changes from calling getInfomation after the views
        // are gone. The null reset keeps a second call from detaching the listener twice.
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Fires two requests in parallel for the selected service, the auto-download switch state and
     * the account state, and each shows its own wait dialog. For ttracks it also hides the
     * attestation key button and shows the account button. For eonkyo it changes no button
     * visibility.
     */
    private void getInfomation() {
        if (title.equals(getString(R.string.stg30_setting_ttracks))) {
            btnDeviceAttestationKeySetting.setVisibility(View.GONE);
            btnAccountSetting.setVisibility(View.VISIBLE);
            getDLTechnicSetting(mDevice);
            getTechnicAccountSetting(mDevice, false);
        } else if (title.equals(getString(R.string.stg30_setting_eonkyo))) {
            getDLOnkyoSetting(mDevice);
            getTechnicAccountSetting(mDevice, true);
        }
    }

    /**
     * Adds a LEFT_OF rule to the title's RelativeLayout params. The title is anchored to the
     * mirror back button on tablets and to the now-playing wrapper on phones, and the params must
     * be RelativeLayout ones or the cast throws.
     */
    private void adjustTitleLayout(TextView title) {
        RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams) title
                .getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            title_lp.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            title_lp.addRule(RelativeLayout.LEFT_OF,
                    R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap that UiUtils.isEnabledClick(500L) refuses is dropped before any branch below runs.
        if(!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (view.getId()) {
        default:
            break;
        case R.id.playing_button:
            // Opens the playing screen only when the queue has content and the host activity is a
            // SelectSongActivity. Otherwise the tap does nothing.
            if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                if (getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
            }
            break;
        case R.id.back_button:
            // FragmentUtil removes this fragment, which changes the back stack and lets the
            // previous screen's listener reload it.
            FragmentUtil.removeFragment(getActivity(),this);
            break;
        // The history screen gets only the title and the device, which FragmentUtil passes.
        case R.id.btnHistory:
            Fragment historyFragment = new STG30DownloadHistoryFragment();
            Bundle historyArgs = new Bundle();
            historyArgs.putString("arg_title", title);
            historyFragment.setArguments(historyArgs);
            FragmentUtil.startFragment(getActivity(), historyFragment,
                    mDevice, null);
            break;
        // This button opens the auto-download settings screen with the same title and device, not
        // a device request.
        case R.id.btnCheckUpdate:
            Fragment autoDlFragment = new STG30AutoDLSettingFragment();
            Bundle autoDlArgs = new Bundle();
            autoDlArgs.putString("arg_title", title);
            autoDlFragment.setArguments(autoDlArgs);
            FragmentUtil.startFragment(getActivity(), autoDlFragment, mDevice,
                    null);
            break;
        case R.id.btnAccountSetting:
            /* start confirm msg */
            final Fragment fraAccoutSetting = new STG30AccountSettingFragment();
            // The account screen gets an empty Bundle as its arguments.
            Bundle b = new Bundle();
            fraAccoutSetting.setArguments(b);

            // Example: if the last ttrack_account reply had a non-empty user and result "ok", this
            // flag is true and the tap shows a confirm dialog. OK queues the account screen and
            // clears personal info, while Cancel does nothing.
            if (alreadyHasTTracksAccount) {
                String confirm_msg = getString(R.string.stg30_ttracks_confirmkey);
                BaseDialog dlg = new BaseDialog(getActivity(), confirm_msg,
                        new BaseDialog.Callbacks() {
                            public void clickOKButton() {
                                // The next screen opens once the device reports the clear done.
                                mFragmentAfterClear = fraAccoutSetting;
                                deletePersionalInfo(mDevice);
                            }

                            public void clickCancelButton() {
                            }
                        });
                // The dialog is tagged with the title.
                dlg.show(getFragmentManager(), title);
            } else {
                FragmentUtil.startFragment(getActivity(), fraAccoutSetting,
                        mDevice, null);
            }
            break;

        case R.id.btnDeviceAttestationKeySetting:
            // The same confirm and clear flow as the account button, driven by the eonkyo flag.
            // Each OK creates a new attestation key fragment to open after the clear.
            if (alreadyHasEonkyoAccount){
                String confirm_msg = getString(R.string.stg30_eonkyo_confirmkey);
                BaseDialog dlg = new BaseDialog(getActivity(), confirm_msg,
                        new BaseDialog.Callbacks() {
                            public void clickOKButton() {
                                mFragmentAfterClear = new STG30DeviceAttestationKeyFragment();
                                deletePersionalInfo(mDevice);
                            }

                            public void clickCancelButton() {
                            }
                        });
                dlg.show(getFragmentManager(), title);
            }else{
                FragmentUtil.startFragment(getActivity(),
                        new STG30DeviceAttestationKeyFragment(), mDevice, null);
            }

            break;
        case R.id.btnDLBeginNow:
            // Asks the device for its operation status. The reply decides whether to open the
            // begin-now screen or show a busy message.
            Map<String, Object> dicOpInfSetupGet = new LinkedHashMap<>();
            dicOpInfSetupGet.put("cmd", "get_status");
            dicOpInfSetupGet.put("type", "operation_inf");
            // The wait dialog is created with a timeout of WAITING_DIALOG_TIMEOUT, which is 120 seconds. Every
            // device request in this class uses that value.
            final WaitDialogFragment mWaitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            // This dialog goes through the activity's FragmentManager, while the other requests in
            // this class use the fragment's own.
            mWaitDialog.show(getActivity().getFragmentManager(), null);
            G30DeviceManager.getInstance().getOperationStatus(
                    mDevice,
                    dicOpInfSetupGet,
                    new G30Callback.G30CallbackResponse_GetOperationStatus() {

                        @Override
                        public void result(
                                Pair<G30ErrorResponse, G30Response_GetOperationStatus> errors) {
                            // Copies the reply's two halves into a new Pair, and the rest of the
                            // callback reads only this copy.
                            Pair<G30ErrorResponse, G30Response_GetOperationStatus> errorResponse = null;
                            errorResponse = new Pair<>(
                                    errors.first, errors.second);
                            if (mWaitDialog != null) {
                                mWaitDialog.dismiss();
                            }
                            // The error handler is built from the reply, and a non-null error
                            // message stops the flow here without opening any screen.
                            G30ErrorHandler error = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                            String info = error.getErrorMessage();
                            if (info != null) {
                                if (mWaitDialog != null) {
                                    mWaitDialog.dismiss();
                                }
                                return;
                            }
                            if (errorResponse == null)
                                return;

                            G30ErrorHandler errorHandler = G30ErrorHandler
                                    .getInstance(getActivity());
                            G30ErrorHandler errorHandler2 = G30ErrorHandler
                                    .getInstance(getActivity());
                            // Asks for a busy message tied to the backup and restore functions. An
                            // empty or null message means neither one blocks the download.
                            String messageError = errorHandler2
                                    .messageBusyByAnotherProcessExclusion(
                                            errorResponse.second,
                                            G30ErrorHandler.FUNCTIONS.FUNCTION_BACKUP,
                                            G30ErrorHandler.FUNCTIONS.FUNCTION_RESTORE);

                            // Example: with title equal to the ttracks string and ttrack_status
                            // "active", the begin-now screen opens with "arg_is_get_state" true,
                            // whatever the busy message says. With ttrack_status anything else, a
                            // busy message is shown instead if there is one. The eonkyo status is
                            // matched only against the eonkyo title.
                            if ((errorResponse.second.getTtrack_status()
                                    .equals("active") && title
                                    .equals(getString(R.string.stg30_setting_ttracks)))

                                    || (errorResponse.second.getEonkyo_status()
                                            .equals("active") && title
                                            .equals(getString(R.string.stg30_setting_eonkyo)))) {
                                Fragment beginNowFragment = new STG30DLBeginNowFragment();
                                Bundle args = new Bundle();
                                args.putString("arg_title", title);
                                args.putBoolean("arg_is_get_state", true);
                                beginNowFragment.setArguments(args);
                                FragmentUtil.startFragment(getActivity(),
                                        beginNowFragment, mDevice, null);

                            } else {
                                // Only the inactive case checks the busy message, and it shows the
                                // message through the handler instead of opening a screen.
                                if (messageError != null && !messageError.isEmpty()) {
                                    if (mWaitDialog != null) {
                                        mWaitDialog.dismiss();
                                    }
                                    errorHandler.showPlayerMessage(messageError);
                                } else {
                                    if (mWaitDialog != null) {
                                        mWaitDialog.dismiss();
                                    }
                                    // When the service is not active and nothing is busy, the
                                    // begin-now screen opens without "arg_is_get_state", so that
                                    // flag is left unset.
                                    Fragment beginNowFragment = new STG30DLBeginNowFragment();
                                    Bundle args = new Bundle();
                                    args.putString("arg_title",
                                            title);
                                    beginNowFragment.setArguments(args);
                                    FragmentUtil.startFragment(getActivity(),
                                            beginNowFragment, mDevice, null);
                                }
                            }

                        }
                    });
            break;
            
        // Sends the switch's current checked state as "on" or "off" to the service the title
        // selects, the same request that onCheckedChanged sends.
        case R.id.switchAutoOperationAndDL:
            String status;
            if(switchAutoOperationAndDL.isChecked()){
                status = "on";
            } else {
                status = "off";
            }

            if (title.equals(getString(R.string.stg30_setting_ttracks))) {
                setContentDLTechnic(mDevice, status);
            } else if (title.equals(getString(R.string.stg30_setting_eonkyo))) {
                setContentDLOnkyo(mDevice, status);
            }

            break;
        }
    }

    /**
     * Sends a set_setup personal_inf_clr request. The reply either opens mFragmentAfterClear or
     * drops it. Callers set mFragmentAfterClear before calling, and nothing is sent when the
     * fragment has no FragmentManager.
     */
    private void deletePersionalInfo(UpnpDevice mDevice) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "set_setup");
            content.put("type", "personal_inf_clr");
            G30DeviceManager.getInstance().setPersionalInfo(mDevice, content,
                    new G30Callback.G30CallBackRes_Base() {
                        @Override
                        public void result(
                                final Pair<G30ErrorResponse, G30Res_Base> responses) {
                            // The wait dialog closes whether the clear succeeded or failed. The
                            // pending screen opens only when the clear succeeded.
                            if (waitDialog != null)
                                waitDialog.dismiss();
                            // Reading the pending screen and resetting the field before any checks
                            // means each queued screen is used at most once, even when the clear
                            // fails.
                            final Fragment next = mFragmentAfterClear;
                            mFragmentAfterClear = null;
                            // Example: after OK on the account dialog, next is the account
                            // fragment. If the handler finds no error message, it opens on the UI
                            // thread with this fragment's device. Otherwise it is discarded and
                            // the user stays here.
                            if (next == null || G30ErrorHandler.getInstance(getActivity(), responses)
                                    .getErrorMessage() != null) {
                                return;
                            }
                            // The reply callback may not run on the UI thread, so the fragment
                            // transaction is posted through Util.runUIThread.
                            Util.runUIThread(STG30TechnicsTracksFragment.this,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentUtil.startFragment(getActivity(), next,
                                                    STG30TechnicsTracksFragment.this.mDevice, null);
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * Reads the eonkyo auto-download launch setting and mirrors it on the switch. The mDevice
     * parameter hides the field of the same name.
     */
    private void getDLOnkyoSetting(UpnpDevice mDevice) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "get_setup");
            content.put("type", "auto_dl_eonkyo_launch");
            G30DeviceManager.getInstance().getDLOnkyoSetting(
                    mDevice,
                    content,
                    new G30Callback.G30CallBackResponse_Status() {
                        @Override
                        public void result(
                                final Pair<G30ErrorResponse, G30Response_Status> response) {
                            // The dialog is dismissed before the reply is checked, so it closes
                            // even when the reply has no body.
                            if (waitDialog != null)
                                waitDialog.dismiss();

                            // A reply without a body leaves the switch as it was, and the error
                            // half is not inspected here.
                            if (response.second == null) {
                                return;
                            }
                            final G30Response_Status response_Status = response.second;
                            Util.runUIThread(STG30TechnicsTracksFragment.this,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the exact lowercase "on" and "off" move the
                                            // switch. A null or any other status leaves it
                                            // unchanged.
                                            if (response_Status.getStatus() != null) {
                                                if (response_Status.getStatus()
                                                        .equals("on")) {
                                                    switchAutoOperationAndDL
                                                            .setChecked(true);
                                                } else if (response_Status
                                                        .getStatus()
                                                        .equals("off")) {
                                                    switchAutoOperationAndDL
                                                            .setChecked(false);
                                                }
                                            }
                                        }
                                        
                                    });
                        }

                    });
        }

    }

    /**
     * use_status is "on" or "off" as built from the switch. A failed reply reloads the switch
     * state from the device.
     */
    private void setContentDLOnkyo(UpnpDevice mDevice, String use_status) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            // The reply's body is not read, and only its error half decides what happens next.
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "set_setup");
            content.put("type", "auto_dl_eonkyo_launch");
            content.put("status", use_status);

            G30DeviceManager.getInstance().setContentDLOnkyo(
                    mDevice,
                    content,
                    new G30Callback.G30CallBackRes_Base() {
                        @Override
                        public void result(
                                final Pair<G30ErrorResponse, G30Res_Base> responses) {
                            if (waitDialog != null)
                                waitDialog.dismiss();
                            // When G30ErrorHandler reports an error message, the switch is re-read
                            // from the device on the UI thread. On success nothing more happens,
                            // because the switch already shows the sent value.
                            if (G30ErrorHandler.getInstance(getActivity(), responses)
                                    .getErrorMessage() != null) {
                                Util.runUIThread(STG30TechnicsTracksFragment.this,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                getDLOnkyoSetting(STG30TechnicsTracksFragment.this.mDevice);
                                            }
                                        });
                            }

                        }

                    });
        }

    }

    /**
     * Fetches the account setting for one service and updates the matching flag. isEonkyo true
     * requests eonkyo_account, false requests ttrack_account, and the request is sent to the field
     * mDevice.
     */
    private void getTechnicAccountSetting(UpnpDevice device,
                                          final Boolean isEonkyo) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "get_setup");

            // isEonkyo is a Boolean, so a true value selects eonkyo and every other non-null value
            // selects ttracks.
            if (isEonkyo) {
                content.put("type", "eonkyo_account");
            } else if (!isEonkyo) {
                content.put("type", "ttrack_account");
            }

            G30DeviceManager.getInstance()
                    .getTechnicAccSetting(
                            mDevice,
                            content,
                            new G30Callback.G30CallbackResponse_AccSetting() {
                                @Override
                                public void result(
                                        final Pair<G30ErrorResponse, G30Response_AccSetting> response) {
                                    if (waitDialog != null)
                                        waitDialog.dismiss();

                                    // A reply without a body leaves both flags at their previous
                                    // values.
                                    if (response.second == null) {
                                        return;
                                    }
                                    final G30Response_AccSetting response_Status = response.second;
                                    Util.runUIThread(
                                            STG30TechnicsTracksFragment.this,
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // For eonkyo the flag follows dev_auth_keyuser. "ON"
                                                    // in any case sets it true, any other value sets it
                                                    // false, and null leaves it unchanged.
                                                    if (isEonkyo) {
                                                        if (response_Status
                                                                .getDev_auth_keyuser() != null) {
                                                            if (response_Status
                                                                    .getDev_auth_keyuser()
                                                                    .equalsIgnoreCase(
                                                                            "ON")) {
                                                                alreadyHasEonkyoAccount = true;
                                                            } else {
                                                                alreadyHasEonkyoAccount = false;
                                                            }
                                                        }
                                                    } else {
                                                        String userName = response_Status
                                                                .getUser();
                                                        String result = response_Status
                                                                .getResult();
                                                        // For ttracks both parts must hold. Example: user
                                                        // "abc" with result "OK" sets true, while user "" or
                                                        // result "ng" sets false.
                                                        if (userName != null
                                                                && userName
                                                                        .length() > 0
                                                                && result.equalsIgnoreCase("ok")) {
                                                            alreadyHasTTracksAccount = true;
                                                        } else {
                                                            alreadyHasTTracksAccount = false;
                                                        }

                                                    }
                                                }
                                            });

                                }

                            });
        }

    }

    /**
     * The ttracks twin of getDLOnkyoSetting: it reads auto_dl_ttrack_launch and mirrors "on" or
     * "off" on the switch.
     */
    private void getDLTechnicSetting(UpnpDevice mDevice) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "get_setup");
            content.put("type", "auto_dl_ttrack_launch");
            G30DeviceManager.getInstance().getDLTechnicSetting(mDevice,
                    content, new G30Callback.G30CallBackResponse_Status() {
                        @Override
                        public void result(
                                final Pair<G30ErrorResponse, G30Response_Status> responses) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            // A reply without a body leaves the switch untouched.
                            if (responses.second == null) {
                                return;
                            }
                            final G30Response_Status response_Status = responses.second;
                            Util.runUIThread(STG30TechnicsTracksFragment.this,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the exact lowercase "on" and "off" change the
                                            // switch, and any other status is ignored.
                                            if (response_Status.getStatus() != null) {
                                                if (response_Status.getStatus()
                                                        .equals("on")) {
                                                    switchAutoOperationAndDL
                                                            .setChecked(true);
                                                } else if (response_Status
                                                        .getStatus()
                                                        .equals("off")) {
                                                    switchAutoOperationAndDL
                                                            .setChecked(false);
                                                }
                                            }
                                        }
                                    });

                        }

                    });
        }

    }

    /**
     * This matches setContentDLOnkyo for the ttracks service. A failed reply reloads the switch
     * state from the device.
     */
    private void setContentDLTechnic(UpnpDevice mDevice, String status) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment
                    .newInstance(false,
                            G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            // Same request shape as the eonkyo write, with the ttrack launch type.
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("cmd", "set_setup");
            content.put("type", "auto_dl_ttrack_launch");
            content.put("status", status);

            G30DeviceManager.getInstance().setContentDLTechnic(
                    mDevice,
                    content,
                    new G30Callback.G30CallBackRes_Base() {
                        @Override
                        public void result(
                                final Pair<G30ErrorResponse, G30Res_Base> responses) {
                            if (waitDialog != null)
                                waitDialog.dismiss();
                            // An error message triggers a reload of the ttracks switch state on
                            // the UI thread, and a successful reply ends here.
                            if (G30ErrorHandler.getInstance(getActivity(), responses)
                                    .getErrorMessage() != null) {
                                Util.runUIThread(STG30TechnicsTracksFragment.this,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                getDLTechnicSetting(STG30TechnicsTracksFragment.this.mDevice);
                                            }
                                        });
                            }
                        }

                    });
        }

    }

    /**
     * Runs on every checked change of the auto-download switch, the only view that uses this
     * listener. It updates the label and writes the new state to the device.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the new checked state to STG30DisplaySettingUtility before anything else runs.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);

        // The label follows isChecked, so it shows "on" or "off" to match the switch.
        if(isChecked){
            switchAutoOperationAndDL.setText(getString(R.string.on));
        } else {
            switchAutoOperationAndDL.setText(getString(R.string.off));
        }

        // Reads the switch itself rather than isChecked, and the two agree while the switch is the
        // view being changed.
        String status;
        if(switchAutoOperationAndDL.isChecked()){
            status = "on";
        } else {
            status = "off";
        }
        // The title picks which service's write request runs. A title matching neither string
        // sends nothing, though the label above has already changed.
        if (title.equals(getString(R.string.stg30_setting_ttracks))) {
            setContentDLTechnic(mDevice, status);
        } else if (title.equals(getString(R.string.stg30_setting_eonkyo))) {
            setContentDLOnkyo(mDevice, status);
        }
    }
}
