/*
 * Drives the screen that imports one USB folder into the device and shows its progress until it
 * completes or is cancelled. onCreate reads the device, folder path and a resume flag from the
 * arguments. onViewCreated either sends a "start" request or, when resuming, goes straight to a
 * status request. Each status response is mapped to a state and passed to updateUI, which sends
 * the next status request while the import is in progress. This repeats until isLoop is false. The
 * Discontinue button asks for confirmation and then sends a "stop" request.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class STG30ImportFromUSBProcessFragment extends BaseFragment implements View.OnClickListener {

    private TextView txtProcessMessage;
    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    private ImageButton btnPlaying;
    private TextView txtProcess;
    private Button btnDiscontinue;
    private USBBrowseContent usbBrowseContent;
    /**
     * When true, the screen monitors an import that is already running instead of sending a start
     * request.
     */
    private boolean isGetState;

    private TextView txtTitle;
    private ImageButton btnBack;
    public static final String ARG_PATH = "arg_path";
    /**
     * Device-side folder path sent with the start request; "./" or "" stands for the USB root,
     * otherwise the last "/"-separated segment is shown as the folder name.
     */
    private String path="";
    /**
     * Gate for the polling chain: status responses are dropped once it is false, and updateUI only
     * sends another request while it is true.
     */
    public boolean isLoop = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, the fragment removes itself instead of restoring, so no
        // fields are read and no request is sent.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle bundle = getArguments();
        // Without arguments, mDevice stays null and path stays "", and updateUI then returns early
        // on every call.
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        if (bundle.containsKey(ARG_PATH)) {
            path = bundle.getString(ARG_PATH);
        }

        if (bundle.containsKey("arg_usb_browse_content")) {
            usbBrowseContent = (USBBrowseContent)bundle.getSerializable("arg_usb_browse_content");
        }

        if (bundle.containsKey("arg_is_get_state")) {
            isGetState = bundle.getBoolean("arg_is_get_state");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int mLayoutId = UiUtils.isTablet(getActivity()) ?
                R.layout.fragment_st_g30_import_from_usb_process : R.layout.fragment_st_g30_import_from_usb_process_phone;

        return inflater.inflate(mLayoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // Only the phone layout has a playing button, so btnPlaying stays null on tablets and the
        // playing_button click case is reached only on phones.
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }

        btnDiscontinue = (Button) view.findViewById(R.id.btnDiscontinue);
        btnDiscontinue.setOnClickListener(this);

        txtProcessMessage = (TextView) view.findViewById(R.id.txtProcessMessage);
        txtProcess = (TextView) view.findViewById(R.id.txtProcess);

        String folderName = "";
        // Example: "Music/Album" splits into ["Music", "Album"] and shows "Album"; "Music/Album/"
        // gives the same result because split drops trailing empty strings.
        if (path != null) {
            if(path.equals("./") || path.equals(""))
                folderName = getResources().getString(R.string.stg30_usb_root);
            else{
                String[] folders = path.split("/");
                folderName = folders[folders.length-1];
            }
            txtProcessMessage.setText(folderName + getString(R.string.stg30_importing));
        }

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtProcessMessage, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtProcess, R.color.white_theme_text_color);

        // Resuming skips the start request and goes straight to a status request; otherwise the
        // import is started for path.
        if(isGetState)
            getUSBImportState(mDevice);
        else
            startImportUSB(mDevice, path);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag here makes any status response still in flight return before it
        // touches the views that were just destroyed.
        isLoop = false;
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that come within 500 ms of the previous accepted click.
        if(!UiUtils.isEnabledClick(500L))
            return;
        switch (view.getId()) {
            case R.id.back_button:
                // Pops every back-stack entry above the one named after STG30MainFragment, leaving
                // that screen on top.
                FragmentManager fm = getActivity().getFragmentManager();
                if (fm != null) {
                    fm.popBackStack(
                            STG30MainFragment.class.getSimpleName(),
                            0);
                }
                break;
            case R.id.playing_button://Playing
                // Opens playback only when the queue has content and the host activity is
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            case R.id.btnDiscontinue:

                if (getActivity() != null && path != null) {
                    String folderName = "";
                    if(path.equals("./") || path.equals("")) {
                        folderName = getResources().getString(R.string.stg30_usb_root);
                    }
                    else{
                        String[] folders = path.split("/");
                        folderName = folders[folders.length-1];
                    }
                    // OK sends the stop request; Cancel leaves the import running and the polling
                    // untouched.
                    BaseDialog dialog = new BaseDialog(getActivity(), folderName+getString(R.string.stg30_importcancel_msg), new BaseDialog.Callbacks() {
                        @Override
                        public void clickOKButton() {
                            stopImportUSB(mDevice);
                        }

                        @Override
                        public void clickCancelButton() {

                        }
                    });
                    dialog.show(getFragmentManager(), "import confirmation");
                }

                break;
            default:
                break;
        }
    }

    /**
     * The second parameter receives path and hides the field of the same name; it is sent as the
     * only element of the "path" list.
     */
    private void startImportUSB(final UpnpDevice device, final String usbBrowseContent) {

        // Without a fragment manager, no wait dialog is shown and no request is sent.
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            // LinkedHashMap iterates its keys in insertion order: cmd, type, action, path.
            Map<String, Object> mapParameters = new LinkedHashMap<String, Object>();
            mapParameters.put("cmd", "ctrl");
            mapParameters.put("type", "usb_import");
            mapParameters.put("action", "start");

            List<String> arr = new ArrayList<>();
            arr.add(usbBrowseContent);

            mapParameters.put("path", arr);
            G30DeviceManager.getInstance().startUsbImport(device, mapParameters, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> resultRes) {

                    // A non-null message means the request failed. If the response carries a
                    // result code, errMessageImport replaces the generic text with an
                    // import-specific message.
                    if (G30ErrorHandler.getInstance(getActivity(), resultRes).getErrorMessage() != null) {
                        String errorMessage = G30ErrorHandler.getInstance(getActivity(), resultRes).getErrorMessage();
                        // report error
                        if (getActivity() != null
                                && resultRes != null
                                && resultRes.second != null
                                && resultRes.second.getResult() != null) {
                            errorMessage = G30ErrorHandler.getInstance(getActivity()).errMessageImport(resultRes.second.getResult(), mDevice);
                            dismissWaitDialog(waitDialog);
                            STG30Util.onShowErrorMessage(getActivity(), errorMessage);
                        } else {
                            dismissWaitDialog(waitDialog);
                            STG30Util.onShowErrorMessage(getActivity(), errorMessage);
                        }
                    } else {
                        dismissWaitDialog(waitDialog);

                        if (getActivity() == null) return;
                        // The first status request is posted to the UI thread. After that, each
                        // new request is sent from updateUI's UI-thread runnable.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getUSBImportState(mDevice);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Sends a "stop" request for the running import; on success the screen switches to its
     * cancelled state.
     */
    private void stopImportUSB(final UpnpDevice device) {

        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            Map<String, Object> mapParameters = new LinkedHashMap<String, Object>();
            mapParameters.put("cmd", "ctrl");
            mapParameters.put("type", "usb_import");
            mapParameters.put("action", "stop");

            G30DeviceManager.getInstance().stopUsbImport(device, mapParameters, new G30Callback.G30CallBackRes_Base() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Res_Base> resultRes) {
                    if (waitDialog != null)
                        waitDialog.dismiss();

                    if (G30ErrorHandler.getInstance(getActivity(), resultRes).getErrorMessage() != null) {
                        String errorMessage = (resultRes.second != null && resultRes.second.getResult() != null)
                                ? G30ErrorHandler.getInstance(getActivity()).errMessageImport(resultRes.second.getResult(), mDevice)
                                : G30ErrorHandler.getInstance(getActivity(), resultRes).getErrorMessage();
                        dismissWaitDialog(waitDialog);
                        STG30Util.onShowErrorMessage(getActivity(), errorMessage);
                    } else {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the flag before showing the cancelled state, so a status
                                // response still in flight is dropped and cannot overwrite it.
                                isLoop = false;

                                if (getActivity() == null) return;

                                // The progress values are passed as null because the cancelled
                                // branch does not read them.
                                updateUI(STG30Util.STG30_PROCESS_STATUS.STG30_CANCELLED, path, null, null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends a single status request. Polling continues only because updateUI calls this method
     * again for each in-progress result.
     */
    private void getUSBImportState(final UpnpDevice device) {

        Map<String, Object> mapParameters = new LinkedHashMap<>();
        mapParameters.put("cmd", "get_status");
        mapParameters.put("type", "usb_import_inf");

        G30DeviceManager.getInstance().getUSBImportState(device, mapParameters, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> resultRes) {
                if(!isLoop){
                    return;
                }

                // Pair typed for use with the error handler.
                Pair<G30ErrorResponse, G30Res_Base> pairRes = new Pair<>(resultRes.first, resultRes.second);

                if (G30ErrorHandler.getInstance(getActivity(), pairRes).getErrorMessage() != null) { // report error
                    String errorMessage = G30ErrorHandler.getInstance(getActivity(), pairRes).getErrorMessage();
                    // A busy result is not treated as a failure when func_status ends with
                    // "active", and it falls through to progress handling. Any other error shows a
                    // message and stops polling.
                    if(pairRes.second != null && "err_busy".equals(pairRes.second.getResult()) && resultRes.second.getFunc_status().endsWith("active")){}
                    else{
                        if (pairRes.second != null && pairRes.second.getResult() != null)
                            errorMessage = G30ErrorHandler.getInstance(getActivity()).errMessageImport(pairRes.second.getResult(), mDevice);
                        STG30Util.onShowErrorMessage(getActivity(), errorMessage);
                        isLoop = false;
                        return;
                    }
                }
                // A response without an import name shows the abnormal-state dialog and ends
                // polling.
                if (resultRes.second.getImport_name() == null) {
                    String errorMessage = String.format(
                            getString(R.string.st_abnormal_err_msg),
                            "Import name is null");

                    SimpleDialog dialog = new SimpleDialog(getActivity(), errorMessage, null);
                    dialog.show(getFragmentManager(), null);
                    isLoop = false;
                    return;
                }

                // If anything in this block throws, the exception is only printed and no further
                // request is sent, so polling stops without a message.
                try {
                    double currentProgress = resultRes.second.getCurrent_progress();
                    double totalProgress = resultRes.second.getTotal_progress();

                    STG30Util.STG30_PROCESS_STATUS state = STG30Util.getState(resultRes.second.getFunc_status(), currentProgress, totalProgress);
                    updateUI(state, path, currentProgress, totalProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both call sites pass path as imName. The method returns early, without polling again, when
     * there is no activity or no device.
     */
    private void updateUI(final STG30Util.STG30_PROCESS_STATUS state, final String imName, final Double currentProgress, final Double totalProgresss) {
        if (getActivity() == null || mDevice == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String folderName = imName;
                STG30Util.STG30_PROCESS_STATUS newState = state;
                // A null name forces the error state, which ends in the undefined-state dialog
                // below.
                if(folderName==null)
                    newState = STG30Util.STG30_PROCESS_STATUS.STG30_ERROR;
                else {
                    // The root check reads the path field while the split uses imName; both hold
                    // the same value at every call site.
                    if(path.equals("./") || path.equals("")) {
                        folderName = getResources().getString(R.string.stg30_usb_root);
                    }
                    else{
                        String[] folders = imName.split("/");
                        folderName = folders[folders.length-1];
                    }
                }

                if (newState.equals(STG30Util.STG30_PROCESS_STATUS.STG30_CANCELLED)) {
                    btnDiscontinue.setVisibility(View.GONE);
                    txtProcessMessage.setText(folderName + getString(R.string.stg30_importcanceled));
                    txtProcess.setVisibility(View.GONE);

                    if (UiUtils.isTablet(getActivity()))
                        btnBack.setVisibility(View.VISIBLE);
                    isLoop = false;
                } else if (newState.equals(STG30Util.STG30_PROCESS_STATUS.STG30_ONPROGRESS)) {
                    // Null progress leaves the texts unchanged, but the request below is still
                    // sent.
                    if (currentProgress == null || totalProgresss == null) {
                    } else {
                        if (txtProcessMessage.getVisibility() == View.GONE)
                            txtProcessMessage.setVisibility(View.VISIBLE);

                        if (txtProcess.getVisibility() == View.GONE)
                            txtProcess.setVisibility(View.VISIBLE);

                        String textTotal = " ";
                        double percent = 0;
                        // Example: current 512 and total 2048 give percent 25.0 and a total text
                        // of "2048". With a total of 0, the total text is a single space and the
                        // percent is 0.0.
                        if (totalProgresss > 0) {
                            percent = currentProgress / totalProgresss * 100;
                            textTotal = String.format(Locale.getDefault(), "%.0f", totalProgresss);
                        }
                        // The current value and percent are formatted with the default locale, as
                        // is the total.
                        txtProcess.setText(String.format("%.0f%s", currentProgress, getString(R.string.stg30_kbyte)) + "/" + textTotal + getString(R.string.stg30_kbyte) + "("
                                + String.format("%.1f%%", percent) + ")");
                    }
                    // Poll the import state again while still running
                    if (isLoop) {
                        // The next request is sent as soon as an in-progress result is shown, with
                        // no delay in this code.
                        getUSBImportState(mDevice);
                    }
                } else if (newState.equals(STG30Util.STG30_PROCESS_STATUS.STG30_COMPLETED)) {
                    btnDiscontinue.setVisibility(View.GONE);
                    txtProcess.setVisibility(View.GONE);
                    txtProcessMessage.setVisibility(View.VISIBLE);
                    txtProcessMessage.setText(folderName + getString(R.string.stg30_importfinish));
                    if (UiUtils.isTablet(getActivity()))
                        btnBack.setVisibility(View.VISIBLE);
                    isLoop = false;

                } else {
                    // Any other state, including the forced error state, shows this dialog. No
                    // further request is sent from here, so polling ends.
                    SimpleDialog dialog = new SimpleDialog(getActivity(), getActivity().getResources().getString(R.string.st_abnormal_err_msg, "undefined state"), null);
                    dialog.show(getActivity().getFragmentManager(), null);
                }
            }
        });
    }

    private void dismissWaitDialog(WaitDialogFragment waitDialog) {
        if (waitDialog != null)
            waitDialog.dismiss();
    }
}
