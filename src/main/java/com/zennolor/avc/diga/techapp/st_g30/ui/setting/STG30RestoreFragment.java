/*
 * Drives a USB restore on a G30 device by toggling groups of views in one layout as screens.
 * Opened normally, it fetches the list of backups on the USB drive; opened with arg_is_get_state,
 * it first asks the device whether a restore is running. Picking a backup shows its folder and
 * file counts, and confirming sends a start command for that folder. Each status reply then
 * updates the progress text and requests the next status until the restore completes, is
 * cancelled, fails or the view is destroyed. Device replies come through G30DeviceManager
 * callbacks and move to the UI thread before views change, while mCurrentScreenID and isLoop track
 * the visible screen and whether polling goes on.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBRestoreList;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, list item and dialog callback; its dialog callbacks serve only the
 * discontinue dialog, while the restore confirmation has its own anonymous callbacks.
 */
public class STG30RestoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BaseDialog.Callbacks {


    /**
     * Screen IDs for setUIVisiblity; they are consecutive because showConfirmRestoreDialog adds
     * one to SCREEN_RESTORE_LIST_ITEM_DETAILED to reach SCREEN_RESTORE_READY.
     */
    private final static int SCREEN_RESTORE_LIST = 2;
    private final static int SCREEN_RESTORE_LIST_ITEM_DETAILED = 3;
    private final static int SCREEN_RESTORE_READY = 4;
    private final static int SCREEN_RESTORE_ON_PROGRESS = 5;
    private final static int SCREEN_RESTORE_CANCEL = 6;
    private final static int SCREEN_RESTORE_FINISH = 7;

    private QueueManager mQueueManager;
    private TextView txtRestoreThisdata;
    private TextView txtProcess;
    private TextView txtProcessMessage;
    private TextView txtNumberFolders;
    private TextView txtNumberFiles;
    private Button btnNext;
    private Button btnCancel;
    private ImageButton btnBack;
    private Button btnDiscontinue;
    private ImageButton btnPlaying;

    private ListView listView;
    private UpnpDevice mDevice;
    /**
     * Backup entry last tapped in the list; its folder name is the path sent with the start
     * command and the label on the detail screen. It stays null until a tap, which keeps Next
     * inert.
     */
    private G30Response_USBBackupRestoreInfo response_USBBackupRestoreInfo;
    private STG30RestoreAdapter adapter;
    /**
     * Set from arguments; when true, the first status reply decides between showing the backup
     * list and joining a running restore, and it is then cleared so later replies skip that
     * choice.
     */
    private boolean isGetState;
    /**
     * Wait dialog opened when a restore starts; kept in a field so the progress, completed,
     * cancelled and error paths can dismiss it, unlike the local dialogs of the list and stop
     * requests.
     */
    private WaitDialogFragment mWaitDialog;
    /**
     * Last screen ID passed to setUIVisiblity, whether shown or hidden; 0 matches no screen, so
     * hiding it does nothing.
     */
    private int mCurrentScreenID = 0;

    /**
     * Gates status polling: replies arriving while false are dropped and no further request is
     * issued. Cleared on view destruction, on fatal status errors, and on completion or
     * cancellation.
     */
    public boolean isLoop = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt from saved state removes itself instead of restoring its screens, and
        // returns before reading arguments.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        final Bundle args = getArguments();
        // Without arguments mDevice stays null, and setUIVisiblity and updateUI then return early,
        // so no screen is switched.
        if (args == null) return;

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        if (args.containsKey("arg_is_get_state")) {
            isGetState = args.getBoolean("arg_is_get_state");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets and phones use separate layouts; only the phone branch below looks up the
        // playing button.
        return UiUtils.isTablet(getActivity()) ? inflater.inflate(R.layout.fragment_st_g30_restore, container, false)
                : inflater.inflate(R.layout.fragment_st_g30_restore_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On tablets btnPlaying is never bound and the gray line keeps its layout visibility.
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

        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnDiscontinue = (Button) view.findViewById(R.id.btnDiscontinue);
        btnDiscontinue.setOnClickListener(this);

        txtProcessMessage = (TextView) view.findViewById(R.id.txtProcessMessage);
        txtProcessMessage.setText(String.format(getString(R.string.stg30_restore_ready)));


        txtProcess = (TextView) view.findViewById(R.id.txtProcess);
        txtNumberFolders = (TextView) view.findViewById(R.id.txtNumberFolders);
        txtNumberFiles = (TextView) view.findViewById(R.id.txtNumberFiles);
        txtRestoreThisdata = (TextView) view.findViewById(R.id.txtRestoreThisdata);

        BackgroundColorUtility.SetColor(this, txtProcessMessage, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtProcess, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtNumberFolders, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtNumberFiles, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtRestoreThisdata, R.color.white_theme_text_color);

        listView = (ListView) view.findViewById(R.id.content_list);

        // Shows the list screen first; this also replaces the ready text set above with the
        // selection prompt and records SCREEN_RESTORE_LIST as current.
        setUIVisiblity(SCREEN_RESTORE_LIST, View.VISIBLE);

        // A status query takes precedence over loading the list; the list is loaded only on a
        // fresh creation, not when savedInstanceState is present.
        if (isGetState) {
            getUSBRestoreState(mDevice);
        } else if (savedInstanceState == null) {
            getUSBRestoreList(mDevice);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling so replies that arrive after the views are gone neither touch them nor
        // send another request.
        isLoop = false;
    }

    @Override
    public void onClick(View view) {
        // Clicks that UiUtils.isEnabledClick(500) rejects are ignored; list taps go through the
        // same check.
        if (!UiUtils.isEnabledClick(500)) return;
        switch (view.getId()) {
            case R.id.back_button:
            case R.id.btnCancel:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.btnNext:
                // Next acts only on the detail screen and once a backup with a folder name has
                // been picked; otherwise the tap does nothing.
                if (mCurrentScreenID == SCREEN_RESTORE_LIST_ITEM_DETAILED) {

                    if (response_USBBackupRestoreInfo != null && response_USBBackupRestoreInfo.getFolder_name() != null)
                        showConfirmRestoreDialog();

                }
                break;
            case R.id.btnDiscontinue:
                // Confirming this dialog calls clickOKButton below, which sends the stop command;
                // cancelling it leaves the restore running.
                new BaseDialog(getActivity(), getString(R.string.stg30_restorecancel_msg), this).show(getFragmentManager(), null);
                break;
            case R.id.playing_button:
                // Opens the player only when the shared queue has content and the host activity is
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity)
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            case R.id.btnComplete:
                FragmentUtil.removeFragment(getActivity(), this);
                setUIVisiblity(mCurrentScreenID, View.GONE);
                setUIVisiblity(SCREEN_RESTORE_FINISH, View.VISIBLE);
                break;
        }
    }

    /**
     * Asks for confirmation before the restore starts; cancelling leaves the detail screen as it
     * is.
     */
    private void showConfirmRestoreDialog() {
        new BaseDialog(getActivity(), getString(R.string.stg30_init_ssd_msg1), new BaseDialog.Callbacks() {
            @Override
            public void clickOKButton() {
                // Sends the start command, then hides the detail screen and shows the screen
                // numbered one higher, SCREEN_RESTORE_READY, while the first status reply is
                // awaited.
                startUsbRestore(mDevice, response_USBBackupRestoreInfo.getFolder_name());
                setUIVisiblity(mCurrentScreenID, View.GONE);
                setUIVisiblity(mCurrentScreenID + 1, View.VISIBLE);
            }

            @Override
            public void clickCancelButton() {

            }
        }).show(getFragmentManager(), null);
    }

    /**
     * OK on the discontinue dialog sends the stop command; the cancelled screen follows from the
     * stop reply.
     */
    @Override
    public void clickOKButton() {
        stopUsbRestore(mDevice);
    }

    /**
     * Cancel on the discontinue dialog needs no action.
     */
    @Override
    public void clickCancelButton() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View vew, int position, long id) {
        if (!UiUtils.isEnabledClick(500)) return;
        // The selection is stored before the screen switch, since the detail case of
        // setUIVisiblity reads it to show the folder name.
        G30Response_USBBackupRestoreInfo selectedItem = (G30Response_USBBackupRestoreInfo) parent.getItemAtPosition(position);
        response_USBBackupRestoreInfo = selectedItem;
        setUIVisiblity(mCurrentScreenID, View.GONE);
        setUIVisiblity(SCREEN_RESTORE_LIST_ITEM_DETAILED, View.VISIBLE);
        txtNumberFolders.setText(getString(R.string.stg30_buprst_foldernum) + selectedItem.getFolder_num());
        txtNumberFiles.setText(getString(R.string.stg30_buprst_filenum) + selectedItem.getFile_num());
        txtRestoreThisdata.setText(getString(R.string.stg30_restorestart_msg));
    }

    private void startUsbRestore(final UpnpDevice device, String selectedItem) {
        // Without a fragment manager no wait dialog can be shown, so the start command is not sent
        // at all.
        if (getFragmentManager() == null) {
            return;
        }

        // Request body: cmd ctrl, type usb_restore, action start, and path as a one-element list
        // holding the chosen folder name; LinkedHashMap keeps the keys in insertion order.
        Map<String, Object> _connectionExpect = new LinkedHashMap<>();
        _connectionExpect.put("cmd", "ctrl");
        _connectionExpect.put("type", "usb_restore");
        _connectionExpect.put("action", "start");
        List<String> listSelectedItem = new ArrayList<>();
        listSelectedItem.add(selectedItem);

        _connectionExpect.put("path", listSelectedItem);
        // Stored in mWaitDialog so it stays open until the progress screen or a final status
        // dismisses it.
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30RestoreFragment.this);
        mWaitDialog.show(getFragmentManager(), null);

        G30DeviceManager.getInstance().startUsbRestore(device, _connectionExpect, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> data) {
                String errorMessage = G30ErrorHandler.getInstance(getActivity(), data).getErrorMessage();
                // A non-null message from G30ErrorHandler marks failure. With no response body the
                // error object supplies the text; otherwise errMessageRestore picks it from the
                // device's result code.
                if (errorMessage != null) {
                    if (mWaitDialog != null) mWaitDialog.dismiss();
                    String mgs = data.second == null ? data.first.getErrorStringMessage(getActivity())
                            : G30ErrorHandler.getInstance(getActivity()).errMessageRestore(data.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), mgs);
                    return;
                }
                if (getActivity() == null) {
                    dismissWaitDialog(mWaitDialog);
                    return;
                }
                // On success, status polling starts from the UI thread; from here
                // getUSBRestoreState and updateUI keep calling each other while the restore is in
                // progress.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUSBRestoreState(mDevice);
                    }
                });
            }
        });

    }

    private void stopUsbRestore(final UpnpDevice device) {
        if (getFragmentManager() == null) {
            return;
        }
        // A local wait dialog, closed as soon as the stop reply arrives, whatever its outcome.
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30RestoreFragment.this);
        waitDialog.show(getFragmentManager(), null);

        // Same command as the start request, with action stop and no path.
        Map<String, Object> _connectionExpect = new LinkedHashMap<>();
        _connectionExpect.put("cmd", "ctrl");
        _connectionExpect.put("type", "usb_restore");
        _connectionExpect.put("action", "stop");

        G30DeviceManager.getInstance().stopUsbRestore(device, _connectionExpect, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> data) {
                if (waitDialog != null) waitDialog.dismiss();

                String errorMessage = G30ErrorHandler.getInstance(getActivity(), data).getErrorMessage();
                if (errorMessage != null) {
                    String mgs = data.second == null ? data.first.getErrorStringMessage(getActivity())
                            : G30ErrorHandler.getInstance(getActivity()).errMessageRestore(data.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), mgs);
                    return;
                }

                // A successful stop switches to the cancelled screen, which clears isLoop so any
                // status reply still in flight is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI(STG30Util.STG30_PROCESS_STATUS.STG30_CANCELLED, null);
                    }
                });
            }
        });
    }


    /**
     * Sends one status request; each reply either ends polling or, through updateUI, sends the
     * next request.
     */
    private void getUSBRestoreState(final UpnpDevice device) {

        Map<String, Object> _connectionExpect = new LinkedHashMap<>();
        _connectionExpect.put("cmd", "get_status");
        _connectionExpect.put("type", "usb_restore_inf");

        G30DeviceManager.getInstance().getUSBRestoreState(device, _connectionExpect, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> res) {

                // Replies that arrive after polling has stopped are discarded without touching the
                // UI.
                if (!isLoop) {
                    return;
                }

                Pair<G30ErrorResponse, G30Response_ProgressStatus> data = new Pair<>(res.first, res.second);
                String errorMessage = G30ErrorHandler.getInstance(getActivity(), data).getErrorMessage();
                // A reply without a body, or with any result other than err_busy, ends polling
                // with an error message. An err_busy reply is not fatal and falls through to be
                // handled as a normal status reply.
                if (errorMessage != null) {
                    if (data.second == null) {
                        dismissWaitDialog(mWaitDialog);
                        String mgs = data.first.getErrorStringMessage(getActivity());
                        STG30Util.onShowErrorMessage(getActivity(), mgs);
                        isLoop = false;
                        return;
                    } else if (!data.second.getResult().equals("err_busy")) {
                        dismissWaitDialog(mWaitDialog);
                        String mgs = G30ErrorHandler.getInstance(getActivity()).errMessageRestore(data.second.getResult(), device);
                        STG30Util.onShowErrorMessage(getActivity(), mgs);
                        isLoop = false;
                        return;
                    } else {
                        boolean active = "active".equals(res.second.getFunc_status());
                    }
                }

                final G30Response_ProgressStatus response_ProgressStatus = res.second;
                if (getActivity() == null) return;

                // Runs only for the first reply after opening with arg_is_get_state: an inactive
                // status means no restore is running, so the backup list is loaded and this reply
                // goes no further; otherwise the ready screen replaces the list and the reply is
                // processed below as progress.
                if (isGetState) {
                    isGetState = false;

                    if ("inactive".equals(response_ProgressStatus.getFunc_status())) {
                        getUSBRestoreList(mDevice);
                        return;
                    }

                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUIVisiblity(SCREEN_RESTORE_LIST, View.GONE);
                            setUIVisiblity(SCREEN_RESTORE_READY, View.VISIBLE);
                        }
                    });
                }

                // If either progress value is null, the reply is handled as in progress, so the
                // previous progress text stays and polling continues. An inactive reply without
                // them cannot tell completed from cancelled, so it ends polling with an error.
                try {
                    if (response_ProgressStatus.getCurrent_progress() == null || response_ProgressStatus.getTotal_progress() == null) {
                        updateUI("inactive".equals(response_ProgressStatus.getFunc_status()) ? STG30Util.STG30_PROCESS_STATUS.STG30_ERROR
                                : STG30Util.STG30_PROCESS_STATUS.STG30_ONPROGRESS, response_ProgressStatus);
                        return;
                    }
                    // Progress values are truncated to int before STG30Util.getState maps them,
                    // with the function status, to a process status.
                    final STG30Util.STG30_PROCESS_STATUS state = STG30Util.getState(response_ProgressStatus.getFunc_status(), response_ProgressStatus.getCurrent_progress().intValue(), response_ProgressStatus.getTotal_progress().intValue());
                    updateUI(state, response_ProgressStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the backups on the USB drive with a get_list command under a local wait dialog, then
     * fills the list.
     */
    private void getUSBRestoreList(final UpnpDevice device) {
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30RestoreFragment.this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> _connectionExpect = new LinkedHashMap<>();
        _connectionExpect.put("cmd", "ctrl");
        _connectionExpect.put("type", "usb_restore");
        _connectionExpect.put("action", "get_list");

        G30DeviceManager.getInstance().getUSBRestoreList(device, _connectionExpect, new G30Callback.G30CallbackResponse_USBRestoreList() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_USBRestoreList> res) {

                // If the fragment has left its activity, only the wait dialog is closed.
                if (getActivity() == null) {
                    dismissWaitDialog(waitDialog);
                    return;
                }

                Pair<G30ErrorResponse, G30Response_USBRestoreList> data = new Pair<>(res.first, res.second);
                String errorMessage = G30ErrorHandler.getInstance(getActivity(), data).getErrorMessage();
                if (errorMessage != null) {
                    dismissWaitDialog(waitDialog);
                    String mgs = data.second == null ? data.first.getErrorStringMessage(getActivity())
                            : G30ErrorHandler.getInstance(getActivity()).errMessageRestore(data.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), mgs);
                    return;
                }

                final G30Response_USBRestoreList response_USBRestoreList = res.second;
                // The adapter is built on the UI thread from the reply's entries; taps then go to
                // onItemClick, and the wait dialog closes only after the list is set.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new STG30RestoreAdapter(getActivity(), response_USBRestoreList.getUsbBackupRestoreInfos());
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(STG30RestoreFragment.this);
                        dismissWaitDialog(waitDialog);
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the views of one screen. Screens share views such as txtProcessMessage,
     * txtProcess and btnCancel, so callers hide the current screen before showing the next; the
     * reverse order would turn shared views back off. Message text is set even when hiding, and
     * the later show call sets the final text. Nothing happens while detached or without a device.
     */
    private void setUIVisiblity(int screenID, int visibility) {
        if (getActivity() == null || mDevice == null) return;
        boolean _error = false;
        switch (screenID) {
            case SCREEN_RESTORE_LIST:
                txtProcessMessage.setVisibility(visibility);
                txtProcessMessage.setText(getString(R.string.stg30_restore_select));
                btnCancel.setVisibility(visibility);
                listView.setVisibility(visibility);
                break;
            case SCREEN_RESTORE_LIST_ITEM_DETAILED:
                txtProcessMessage.setVisibility(visibility);
                if (response_USBBackupRestoreInfo != null) {
                    String dir = response_USBBackupRestoreInfo.getFolder_name();
                    txtProcessMessage.setText(getString(R.string.stg30_buprstore_folder) + dir);
                }
                txtProcess.setVisibility(visibility);
                btnNext.setVisibility(visibility);
                btnCancel.setVisibility(visibility);

                txtNumberFolders.setVisibility(visibility);
                txtNumberFiles.setVisibility(visibility);
                txtRestoreThisdata.setVisibility(visibility);
                break;
            case SCREEN_RESTORE_READY:
                txtProcessMessage.setVisibility(visibility);
                txtProcessMessage.setText(String.format(getString(R.string.stg30_restore_ready)));
                txtProcess.setVisibility(visibility);
                btnDiscontinue.setVisibility(visibility);
                break;
            case SCREEN_RESTORE_ON_PROGRESS:
                txtProcessMessage.setVisibility(visibility);
                txtProcessMessage.setText(String.format(getString(R.string.stg30_restoring)));
                txtProcess.setVisibility(visibility);
                btnDiscontinue.setVisibility(visibility);
                // Reaching the progress screen also closes the wait dialog from the start request.
                dismissWaitDialog(mWaitDialog);
                break;
            case SCREEN_RESTORE_CANCEL:
                txtProcessMessage.setVisibility(visibility);
                txtProcessMessage.setText(String.format(getString(R.string.stg30_restorecanceled)));
                btnBack.setVisibility(visibility);
                break;
            case SCREEN_RESTORE_FINISH:
                txtProcessMessage.setVisibility(visibility);
                txtProcessMessage.setText(String.format(getString(R.string.stg30_restorefinish)));
                btnBack.setVisibility(visibility);
                break;
            default:
                _error = true;
        }
        // mCurrentScreenID follows every recognized ID, hidden or shown, so after hide-then-show
        // it names the shown screen; unknown IDs leave it unchanged.
        if (!_error)
            mCurrentScreenID = screenID;
    }

    /**
     * Applies one process status on the UI thread, since it is called from device reply callbacks.
     * In progress keeps polling, completed and cancelled end it with a final screen, and error or
     * any other status shows a generic error dialog without sending another request.
     */
    private void updateUI(final STG30Util.STG30_PROCESS_STATUS processStatus, final G30Response_ProgressStatus response) {
        if (getActivity() == null || mDevice == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, as the fragment can detach between posting
                // and running.
                if (getActivity() == null) {
                    return;
                }

                boolean _error = false;

                //ステータスによって、表示文字列を変更
                if (processStatus.equals(STG30Util.STG30_PROCESS_STATUS.STG30_ONPROGRESS)) {
                    // Hiding both earlier screens covers entry from the list, the detail screen or
                    // a rejoined restore; READY is shown even when no progress numbers came back.
                    setUIVisiblity(SCREEN_RESTORE_LIST, View.GONE);
                    setUIVisiblity(SCREEN_RESTORE_LIST_ITEM_DETAILED, View.GONE);
                    setUIVisiblity(SCREEN_RESTORE_READY, View.VISIBLE);

                    if (response == null) {
                        _error = true;
                    } else {
                        Double total = response.getTotal_progress();
                        Double current = response.getCurrent_progress();
                        // Only with both values and a positive total is the progress screen shown
                        // and its text replaced; otherwise the previous text stays. Example:
                        // current 512 and total 2048 give 25.0 percent, shown as 512 and 2048 each
                        // followed by the kbyte string, then (25.0%).
                        if (current != null && total != null && total > 0) {
                            setUIVisiblity(SCREEN_RESTORE_ON_PROGRESS, View.VISIBLE);
                            dismissWaitDialog(mWaitDialog);
                            double percent = (Math.abs(total) < 0.0000001) ? 0 : ((current * 100) / total);
                            String _progress = (String.format("%.0f%s", current, getString(R.string.stg30_kbyte))) + "/" + (String.format("%.0f%s", total, getString(R.string.stg30_kbyte))) + (String.format("(%.1f", percent)) + "%)";
                            txtProcess.setText(_progress);

                        }
                    }


                    // The next status request goes out as soon as this reply is handled; this code
                    // adds no delay. A null response still shows the error dialog below but does
                    // not stop polling.
                    if (isLoop) {
                        getUSBRestoreState(mDevice);
                    }
                } else if (processStatus.equals(STG30Util.STG30_PROCESS_STATUS.STG30_COMPLETED)) {
                    // Completion clears isLoop and hides whatever screen is current before showing
                    // the finish screen.
                    isLoop = false;
                    dismissWaitDialog(mWaitDialog);
                    setUIVisiblity(mCurrentScreenID, View.GONE);
                    setUIVisiblity(SCREEN_RESTORE_FINISH, View.VISIBLE);

                } else if (processStatus.equals(STG30Util.STG30_PROCESS_STATUS.STG30_ERROR)) {
                    _error = true;

                } else {
                    // Cancellation ends polling the same way and shows the cancelled screen; any
                    // other status counts as an error.
                    if (processStatus.equals(STG30Util.STG30_PROCESS_STATUS.STG30_CANCELLED)) {
                        isLoop = false;
                        dismissWaitDialog(mWaitDialog);
                        setUIVisiblity(mCurrentScreenID, View.GONE);
                        setUIVisiblity(SCREEN_RESTORE_CANCEL, View.VISIBLE);
                    } else {
                        _error = true;
                    }
                }

                // The error dialog does not clear isLoop, but this path sends no request, so
                // polling ends here unless the status was in progress.
                if (_error) {
                    dismissWaitDialog(mWaitDialog);
                    String mgs = getActivity().getResources()
                            .getString(R.string.st_abnormal_err_msg, "Sever error");
                    new SimpleDialog(getActivity(), mgs, null).show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Null-safe, as mWaitDialog stays null until a restore is started from this fragment.
     */
    private void dismissWaitDialog(WaitDialogFragment waitDialogFragment) {
        if (waitDialogFragment != null) {
            waitDialogFragment.dismiss();
        }
    }
}
