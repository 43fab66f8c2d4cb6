/*
 * Runs and watches a USB backup on a G30 device, either by sending a start command and then
 * polling, or by polling a backup already running, as chosen by the arguments. Polling is a chain:
 * getUSBBackupState sends one status request, and its callback filters errors and maps the reply
 * to a status with STG30Util.getState. It then calls updateUI, which renders on the UI thread and,
 * while the backup is in progress and isLoop is still true, sends the next request. The shared
 * isLoop flag is cleared on completion, cancel, error and view destruction, so late replies are
 * dropped. Discontinue asks for confirmation, sends a stop command and polls again to show the
 * result.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.DiscontinueDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements DiscontinueDialog.Callbacks so the confirmation dialog can call clickOKButton on this
 * fragment when the user accepts.
 */
public class STG30BackupFragment extends BaseFragment implements View.OnClickListener, DiscontinueDialog.Callbacks {

    /**
     * Read from the "arg_device" argument; stays null when absent, in which case updateUI returns
     * at once and the polling chain ends.
     */
    private UpnpDevice mDevice;
    /**
     * True means attach to a backup already running and poll only; false, the default when the
     * argument is missing, means send a start command first.
     */
    private boolean isGetState;
    private ImageButton btnBack;
    private Button btnDiscontinue;
    private TextView txtProcessMessage;
    private TextView txtProcess;
    private TextView txtNumberFolders;
    private TextView txtNumberFiles;
    private ImageButton btnPlaying;

    private QueueManager mQueueManager;
    /**
     * Guard for the polling chain, checked at the top of each status callback and before updateUI
     * sends the next request.
     */
    public boolean isLoop = true;
    /**
     * The only wait dialog kept in a field: shown when a start is sent, and dismissed by the first
     * reply that shows progress values, completes, cancels or fails; the stop command uses its own
     * local dialog instead.
     */
    private WaitDialogFragment mUpdateWaitDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated from saved state removes itself and returns before reading
        // arguments, so a restored instance never sends commands or starts polling.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        // With no arguments mDevice stays null and isGetState stays false, so onViewCreated still
        // takes the start path.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        if (arguments.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
        if(arguments.containsKey("arg_is_get_state")){
            isGetState = arguments.getBoolean("arg_is_get_state");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //xem đây là màn tablet hay phone

        return (UiUtils.isTablet(getActivity())) ?
                inflater.inflate(R.layout.fragment_st_g30_backup, container, false) :
                inflater.inflate(R.layout.fragment_st_g30_backup_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the phone path looks up the playing button and hides the gray line; on tablet
        // btnPlaying is never assigned.
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }

        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        btnDiscontinue = (Button) view.findViewById(R.id.btnDiscontinue);
        btnDiscontinue.setOnClickListener(this);

        txtProcessMessage = (TextView) view.findViewById(R.id.txtProcessMessage);
        txtProcess = (TextView) view.findViewById(R.id.txtProcess);
        txtNumberFolders = (TextView) view.findViewById(R.id.txtNumberFolders);
        txtNumberFiles = (TextView) view.findViewById(R.id.txtNumberFiles);

        BackgroundColorUtility.SetColor(this, txtProcess,  R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtNumberFolders,  R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtNumberFiles,  R.color.white_theme_text_color);

        // The attach path shows Discontinue and the ready message at once and starts polling with
        // no wait dialog; the start path shows the wait dialog and begins polling only after the
        // start command succeeds.
        if (isGetState) {
            btnDiscontinue.setVisibility(View.VISIBLE);
            txtProcessMessage.setText(getString(R.string.stg30_backup_ready));
            getUSBBackupState(mDevice);
        } else {
            startUsbBackup(mDevice);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isLoop here makes any status reply still in flight return at its first check,
        // so no UI update or further request follows once the view is gone.
        isLoop = false;
    }

    @Override
    public void onClick(View v) {
        // Returns at once when UiUtils.isEnabledClick(500L) rejects the click, so taps too close
        // together do nothing.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnComplete:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnDiscontinue:
                DiscontinueDialog discontinueDialog = new DiscontinueDialog(getActivity(), this);
                discontinueDialog.show(getFragmentManager(), null);
                break;
            case R.id.playing_button:
                // Moves on to the playing screen only when the queue has content and the host
                // activity is a SelectSongActivity; otherwise the tap does nothing.
                if ((mQueueManager != null)
                        && (mQueueManager.getContentList() != null)
                        && (!mQueueManager.getContentList().isEmpty())
                        && (getActivity() instanceof SelectSongActivity)) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    @Override
    public void clickOKButton() {
        // stop back up
        stopUsbBackUp(mDevice);
    }

    /** Sends USB_Backup action: stop. */
    private void stopUsbBackUp(final UpnpDevice upnpDevice) {
        // Local dialog, not stored in mUpdateWaitDialog; it is dismissed in the callback below
        // before the reply is examined.
        final WaitDialogFragment mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "ctrl");
        params.put("type", "usb_backup");
        params.put("action", "stop");
        G30DeviceManager.getInstance().stopUsbBackUp(upnpDevice, params, new G30Callback.G30CallBackRes_Base() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {

                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }

                // err msg
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), response);
                // The error handler built from the whole response only decides whether there is an
                // error; the message shown is built separately. With no response body it is the
                // transport error text from the first element; otherwise it is the device result
                // code mapped by errMessageBackup.
                String errMsg = errorHandler.getErrorMessage();
                if (errMsg != null) {
                    // Error
                    G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity());

                    String errMessage = (response.second == null) ? response.first.getErrorStringMessage(getActivity()) : mErrorHandler.errMessageBackup(response.second.getResult(), upnpDevice);
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                } else {
                    // After a successful stop the fragment polls again, so the next status reply,
                    // such as a cancelled state, drives the screen.
                    getUSBBackupState(upnpDevice);
                }

            }

        });
    }

    /** Sends USB_Backup action: start. */
    private void startUsbBackup(final UpnpDevice upnpDevice) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "ctrl");
        params.put("type", "usb_backup");
        params.put("action", "start");

        // Shown before the request, so it also covers the first status poll that follows a
        // successful start.
        showWaitDialog();

        G30DeviceManager.getInstance().startUsbBackup(upnpDevice, params, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {
                final G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), response);
                final String errMsg = errorHandler.getErrorMessage();
                if (errMsg != null) {
                    // Error
                    dismissWaitDialog();

                    G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity());
                    String errMessage = (response.second == null) ? response.first.getErrorStringMessage(getActivity()) : mErrorHandler.errMessageBackup(response.second.getResult(), upnpDevice);
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                } else {
                    // The next poll is posted to the UI thread. It uses mDevice, which is the same
                    // device onViewCreated passed in.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUSBBackupState(mDevice);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one get_status request for usb_backup_inf. Repeated polling comes only from updateUI
     * calling this again, so each reply triggers at most one new request.
     */
    private void getUSBBackupState(final UpnpDevice upnpDevice) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "get_status");
        params.put("type", "usb_backup_inf");
        G30DeviceManager.getInstance().getUSBBackupState(upnpDevice, params, new G30Callback.G30CallbackResponse_ProgressStatus() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
                // Once polling has stopped, whether by completion, error or view destruction,
                // every later reply is ignored.
                if (!isLoop) {
                    return;
                }
                Pair<G30ErrorResponse, G30Response_ProgressStatus> result = new Pair<>(response.first, response.second);
                if (G30ErrorHandler.getInstance(getActivity(), result).getErrorMessage() != null) {
                    // No response body means the request itself failed. The transport error is
                    // shown and polling stops.
                    if (result.second == null) {
                        dismissWaitDialog();

                        String errorMessage = result.first.getErrorStringMessage(getActivity());
                        STG30Util.onShowErrorMessage(getActivity(), errorMessage);
                        isLoop = false;
                        return;
                    }

                    // Any device result code other than the busy-while-active case ends polling
                    // with the mapped message. For example, func_status "idle" with result
                    // "err_busy" shows an error, while "active" with "err_busy" falls through to
                    // normal progress handling.
                    if ((getActivity() != null) && (result.second.getResult() != null)
                            && !("active".equals(result.second.getFunc_status()) && "err_busy".equals(result.second.getResult()))) {
                        dismissWaitDialog();
                        G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity());
                        String errMessage = mErrorHandler.errMessageBackup(result.second.getResult(), upnpDevice);
                        STG30Util.onShowErrorMessage(getActivity(), errMessage);
                        isLoop = false;
                        return;
                    }

                    // Busy while active is not treated as an error
                    if (!"active".equals(result.second.getFunc_status()) || !"err_busy".equals(result.second.getResult())) {
                        dismissWaitDialog();
                        G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity());
                        String errMessage = mErrorHandler.errMessageBackup(result.second.getResult(), upnpDevice);
                        STG30Util.onShowErrorMessage(getActivity(), errMessage);
                        isLoop = false;
                        return;
                    }
                }
                // A null progress value makes intValue() throw. An "active" reply then goes on as
                // in progress (updateUI keeps polling without progress values); any other reply
                // ends polling and is reported through updateUI as an error status.
                G30Response_ProgressStatus updateProcessResponse = response.second;
                try {
                    // getState turns the function status and the integer parts of both progress
                    // values into a process status; the fractional parts are dropped only here,
                    // while updateUI shows the full Double values.
                    final STG30Util.STG30_PROCESS_STATUS state = STG30Util.getState(updateProcessResponse.getFunc_status(),
                            updateProcessResponse.getCurrent_progress().intValue(),
                            updateProcessResponse.getTotal_progress().intValue());

                    updateUI(state, updateProcessResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    if ("active".equals(updateProcessResponse.getFunc_status())) {
                        updateUI(STG30Util.STG30_PROCESS_STATUS.STG30_ONPROGRESS, updateProcessResponse);
                        return;
                    }
                    isLoop = false;
                    updateUI(STG30Util.STG30_PROCESS_STATUS.STG30_ERROR, updateProcessResponse);
                }
            }
        });
    }

    /**
     * Renders one status reply on the UI thread and continues the polling chain when the backup is
     * still in progress. It returns without doing anything, and so ends the chain, when the
     * fragment is detached or no device was given.
     */
    private void updateUI(final STG30Util.STG30_PROCESS_STATUS sts, final G30Response_ProgressStatus updateProcessResponse) {
        if ((getActivity() == null) || (mDevice == null)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                STG30Util.STG30_PROCESS_STATUS status = sts;
                Double mCurrentProgress = null, mTotalProgress = null;
                // A reply without a func_status is treated as an error whatever status was passed
                // in. With no reply at all, the status passed in is used unchanged and no progress
                // values are known.
                if (updateProcessResponse != null) {
                    if (updateProcessResponse.getFunc_status() != null) {
                        mCurrentProgress = updateProcessResponse.getCurrent_progress();
                        mTotalProgress = updateProcessResponse.getTotal_progress();
                    } else {
                        status = STG30Util.STG30_PROCESS_STATUS.STG30_ERROR;
                    }
                }
                // Completion stops polling and shows the saved folder and the folder and file
                // counts; Discontinue is hidden and Back is shown.
                if (status == STG30Util.STG30_PROCESS_STATUS.STG30_COMPLETED) {    // Complete
                    dismissWaitDialog();
                    isLoop = false;
                    if (updateProcessResponse != null) {
                        String folderName = updateProcessResponse.getFolder_name();
                        String num_folder = updateProcessResponse.getFolder_num();
                        String num_files = updateProcessResponse.getFile_num();
                        // Missing fields become empty strings, because Java string concatenation
                        // would otherwise print "null" in the labels.
                        if (folderName == null) {
                            folderName = "";
                        }
                        if (num_folder == null) {
                            num_folder = "";
                        }
                        if (num_files == null) {
                            num_files = "";
                        }
                        txtProcess.setText(getString(R.string.stg30_buprstore_folder) + folderName + (getString(R.string.stg30_backup_save)));
                        txtProcessMessage.setText(getString(R.string.stg30_backupfinish));

                        btnDiscontinue.setVisibility(View.GONE);
                        txtNumberFolders.setVisibility(View.VISIBLE);
                        txtNumberFiles.setVisibility(View.VISIBLE);
                        txtNumberFolders.setText(getString(R.string.stg30_buprst_foldernum) + num_folder);
                        txtNumberFiles.setText(getString(R.string.stg30_buprst_filenum) + num_files);
                        btnBack.setVisibility(View.VISIBLE);
                    } else {
                        // Completion reported without a reply object is downgraded to an error,
                        // which the check after the status chain turns into the abnormal-error
                        // dialog.
                        status = STG30Util.STG30_PROCESS_STATUS.STG30_ERROR;
                    }
                } else if (status == STG30Util.STG30_PROCESS_STATUS.STG30_CANCELLED) {
                    dismissWaitDialog();
                    isLoop = false;
                    txtProcessMessage.setText(getString(R.string.stg30_backupcanceled));
                    btnDiscontinue.setVisibility(View.GONE);
                    txtNumberFolders.setVisibility(View.VISIBLE);
                    txtNumberFiles.setVisibility(View.VISIBLE);
                    txtProcess.setVisibility(View.VISIBLE);
                    if (updateProcessResponse != null) {
                        String folderName = updateProcessResponse.getFolder_name();
                        String num_folder = updateProcessResponse.getFolder_num();
                        String num_files = updateProcessResponse.getFile_num();
                        if (folderName == null) {
                            folderName = "";
                        }
                        if (num_folder == null) {
                            num_folder = "";
                        }
                        if (num_files == null) {
                            num_files = "";
                        }
                        txtProcess.setText(getString(R.string.stg30_buprstore_folder) + folderName + (getString(R.string.stg30_backup_save)));
                        txtNumberFolders.setText(getString(R.string.stg30_buprst_foldernum) + num_folder);
                        txtNumberFiles.setText(getString(R.string.stg30_buprst_filenum) + num_files);
                        btnBack.setVisibility(View.VISIBLE);
                    }
                } else if (status == STG30Util.STG30_PROCESS_STATUS.STG30_ONPROGRESS) {    // In progress
                    // Progress is shown only when both values are known and the total is positive;
                    // otherwise the wait dialog stays up and polling goes on. Example: current 512
                    // and total 2048 give 25.0, shown as 512 and 2048 each followed by the kbyte
                    // unit string, then "(25.0%)".
                    if ((mCurrentProgress != null) && (mTotalProgress != null) && (mTotalProgress > 0)) {
                        dismissWaitDialog();
                        txtProcessMessage.setText(getString(R.string.stg30_backingup));

                        txtProcess.setVisibility(View.VISIBLE);
                        btnDiscontinue.setVisibility(View.VISIBLE);
                        double mProgress = 0;
                        if (mTotalProgress.doubleValue() != 0) {
                            mProgress = (mCurrentProgress.doubleValue() / mTotalProgress.doubleValue()) * 100;
                        }

                        txtProcess.setText(String.format("%.0f%s", mCurrentProgress, getString(R.string.stg30_kbyte)) + "/" + String.format("%.0f%s", mTotalProgress, getString(R.string.stg30_kbyte)) + "(" + String.format("%.1f%%", mProgress) + ")");
                    }
                    // The next request is sent straight from the UI thread, with no delay in this
                    // code; the pace of polling is set by how fast replies arrive.
                    if (isLoop) {
                        getUSBBackupState(mDevice);
                    }
                } else {
                    // Any other status, including STG30_ERROR from getState or set from a missing
                    // func_status, shows the abnormal-error dialog and returns without sending
                    // another request.
                    dismissWaitDialog();
                    SimpleDialog dialog = new SimpleDialog(getActivity(), getActivity().getResources().getString(R.string.st_abnormal_err_msg, "Wrong progress return."), null);
                    dialog.show(getFragmentManager(), null);
                    return;
                }
                // Reached with STG30_ERROR only when a completed status was downgraded inside the
                // completed branch above.
                if (status.equals(STG30Util.STG30_PROCESS_STATUS.STG30_ERROR)) {
                    dismissWaitDialog();
                    SimpleDialog dialog = new SimpleDialog(getActivity(), getActivity().getResources().getString(R.string.st_abnormal_err_msg, "Wrong progress return."), null);
                    dialog.show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Dismisses any dialog already tracked before showing a new one, so at most one tracked wait
     * dialog is open at a time.
     */
    private void showWaitDialog() {
        if (mUpdateWaitDialog != null) {
            dismissWaitDialog();
        }
        mUpdateWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mUpdateWaitDialog.show(getFragmentManager(), null);
    }

    /**
     * Clears the field after dismissing, so repeat calls from several reply branches do nothing.
     */
    private void dismissWaitDialog() {
        if (mUpdateWaitDialog != null) {
            mUpdateWaitDialog.dismiss();
            mUpdateWaitDialog = null;
        }
    }
}
