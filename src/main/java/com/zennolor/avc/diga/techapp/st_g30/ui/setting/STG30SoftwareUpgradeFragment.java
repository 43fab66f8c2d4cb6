/*
 * Runs a firmware update on the device passed in the arguments and shows its progress. onCreate
 * asks the shared STG30FirmwareUpdate object whether an update is possible. If not, a dialog says
 * none is needed; otherwise startSoftUpgrade sends the version-up command. When that succeeds,
 * getSoftUpgradeState and updateUI call each other to poll the update status, and isDownloading
 * records whether a download has been seen so its end can be recognised. Back, cancel and complete
 * all just remove the fragment.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.STG30FirmwareUpdate;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30SoftwareUpgradeFragment extends BaseFragment implements View.OnClickListener {


    public static final String ARG_PATH = "arg_path";

    /**
     * Bound only on phones and null on tablets, so every use checks the device type first.
     */
    private Button btnCancel;
    private Button btnComplete;
    private TextView txtProcess;
    private TextView txtProcessMessage;
    private ProgressBar progressBar;
    private ImageButton btnBack;

    /**
     * Bound only on phone layouts; it stays null on tablets.
     */
    private ImageButton btnPlaying;
    private QueueManager mQueueManager;

    public boolean isLoop = true;
    private UpnpDevice mDevice;
    /**
     * Set once the device reports an active download, so updateUI can tell a finished download
     * from one that has not started yet.
     */
    private boolean isDownloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance with saved state removes itself before any firmware check or
        // command is made.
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
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        // Device and activity are stored on the shared STG30FirmwareUpdate instance before the
        // check runs; with no arg_device the stored device is null.
        STG30FirmwareUpdate.share().setmDevice(mDevice);
        STG30FirmwareUpdate.share().setmContext(getActivity());
        STG30FirmwareUpdate.share().checkCanUpdateFirmware(new STG30FirmwareUpdate.firmwareCallBack() {
            @Override
            public void callBack(boolean sucess) {
                // A false result only shows the no-update-needed dialog; no command is sent and
                // the progress screen keeps its initial state.
                if (!sucess) {
                    new SimpleDialog(
                            getActivity(),
                            getString(R.string.stg30_firmup_noneed), null)
                            .show(getActivity().getFragmentManager(), null);
                } else {
                    startSoftUpgrade(mDevice);
                }
            }
        });

    }

    /**
     * Sends the version-up command. On success, status polling starts with mDevice, the same value
     * onCreate passes in.
     */
    private void startSoftUpgrade(final UpnpDevice device) {

        Map<String, Object> hashmap = new LinkedHashMap<String, Object>();
        hashmap.put("cmd", "set_setup");
        hashmap.put("type", "version_up");
        G30DeviceManager.getInstance().setSoftUpgrade(device, hashmap, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> part) {
                if (getActivity() == null) {
                    return;
                }
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), part);
                String errMessage = errorHandler.getErrorMessage();
                // On error, the message is shown and polling never starts.
                if (errMessage != null) {
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                    return;
                }
                getSoftUpgradeState(mDevice);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // Tablets and phones use different layouts, and only on phones are the cancel and playing
        // buttons bound in onViewCreated.
        if (UiUtils.isTablet(getActivity())) {
            //tablet layout
            rootView = inflater.inflate(R.layout.fragment_st_g30_software_upgrade, container, false);
        } else {
            //phone layout
            rootView = inflater.inflate(R.layout.fragment_st_g30_software_upgrade_phone, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);

            View gynline = view.findViewById(R.id.left_gray_line);
            gynline.setVisibility(View.GONE);

        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }

        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        txtProcessMessage = (TextView) view.findViewById(R.id.txtProcessMessage);
        txtProcess = (TextView) view.findViewById(R.id.txtProcess);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Initial state is the waiting message with the progress bar and the process text hidden;
        // updateUI later swaps the progress bar for the complete button.
        txtProcessMessage.setVisibility(View.VISIBLE);
        txtProcess.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        BackgroundColorUtility.SetColor(this, txtProcessMessage, R.color.white_theme_text_color);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoop = false;
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (v.getId()) {
            // Back, cancel and complete all remove the fragment, and none of them sends anything
            // to the device.
            case R.id.back_button:  //backbut
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnCancel:
                FragmentUtil.removeFragment(getActivity(), this);

                break;
            case R.id.btnComplete:
                FragmentUtil.removeFragment(getActivity(), this);
                break;

            case R.id.playing_button:    //playing btn
                // Opens the player only with a non-empty queue inside a SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getSoftUpgradeState(final UpnpDevice device) {
        // With no fragment manager no request is sent, which also ends the polling loop.
        if (getFragmentManager() == null) {
            return;
        }

        Map<String, Object> hashmap = new LinkedHashMap<String, Object>();
        hashmap.put("cmd", "get_status");
        hashmap.put("type", "version_up_inf");
        G30DeviceManager.getInstance().getSoftUpgradeState(device, hashmap, new G30Callback.G30CallBackResponse_Status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_Status> pair) {
                if (getActivity() == null) {
                    return;
                }
                // Re-wraps the pair with the base response type for G30ErrorHandler.
                final Pair<G30ErrorResponse, G30Res_Base> part = new Pair<>(pair.first, pair.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), part);
                String errMessage = errorHandler.getErrorMessage();
                if (errMessage != null) {
                    // With a response body, the message comes from errMessageFirmware for its
                    // result code; without one, the general message is used. Either way it is
                    // shown and polling stops.
                    if (pair.second != null) {
                        errorHandler = G30ErrorHandler.getInstance(getActivity());
                        errMessage = errorHandler.errMessageFirmware(part.second.getResult(), device);
                    } else {
                        errorHandler = G30ErrorHandler.getInstance(getActivity(), part);
                        errMessage = errorHandler.getErrorMessage();
                    }
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                    return;
                }

                final G30Response_Status stState = pair.second;

                // Status fields are read and passed to updateUI on the UI thread, where the loop
                // continues.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String funcStatus = stState.getFunc_status();
                        String dlStatus = stState.getFw_dl_status();

                        updateUI(funcStatus, dlStatus);
                    }
                });
            }
        });
    }

    /**
     * One polling step decides, from func_status and fw_dl_status, whether to ask again or show
     * the end screen. Only "active" is matched, so any other func_status leaves the screen as it
     * is and stops polling.
     */
    private void updateUI(String funcStatus, String dlStatus) {
        if (getActivity() == null) {
            return;
        }

        if (funcStatus.equals("active")) {
            // While the download runs, the flag is set and the status is requested again at once,
            // with no delay between requests.
            if (dlStatus.equals("active")) {
                txtProcessMessage.setText(getString(R.string.stg30_firmup_downloading));
                isDownloading = true;
                getSoftUpgradeState(mDevice);
            } else {
                // After a download has been seen, a non-active download status with the function
                // still active shows the starting screen and stops polling. For example, (active,
                // active), (active, active), then (active, other) gives two downloading updates
                // and then this screen.
                if (isDownloading) {
                    txtProcessMessage.setText(getString(R.string.stg30_firmup_starting));
                    progressBar.setVisibility(View.GONE);

                    // btnCancel is bound only on phones, so tablets skip it.
                    if (!UiUtils.isTablet(getActivity())) {
                        btnCancel.setVisibility(View.GONE);
                    }

                    btnComplete.setVisibility(View.VISIBLE);

                    return;
                }

                // No download has been seen yet, so the downloading text stays and the status is
                // polled again.
                txtProcessMessage.setText(getString(R.string.stg30_firmup_downloading));
                getSoftUpgradeState(mDevice);

            }
        }
    }


}
