/*
 * Drives a device menu list in which each row shows a string-resource title, and a tap either
 * opens settings directly or starts one of four device operations behind a wait dialog. An
 * operation tap first queries the device's operation status, then branches on the item that was
 * tapped. CD recording may send a "ready" ripping command behind a Gracenote dialog, then polls
 * ripping state every 500 ms until the album list can be fetched or an ongoing rip is found. USB
 * import checks the import state, while title editing and deletion open the same editing screen
 * with a flag. The chained network callbacks share selectedItem, the busy flag, isLoop and the two
 * dialog fields, so each step relies on the fields the previous step left set.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.GracenoteDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SelectAlbumDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.Constant;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the list's adapter and its item-click listener, so a click reads its item through
 * the AdapterView and the whole operation flow keeps its state on this adapter instance.
 */
public class STG30MainAdapter extends ArrayAdapter<STG30MainContent.STG30MainItem> implements AdapterView.OnItemClickListener {

    /**
     * Holds the row's TextView, stored as the row's tag so a recycled row does not search its view
     * tree again.
     */
    private static class ViewHolder {
        TextView textView;
    }

    /**
     * This context is cast to Activity throughout, for runOnUiThread, the fragment manager and the
     * error handler. The adapter must therefore be built with an Activity, or the first operation
     * tap throws ClassCastException.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private UpnpDevice mDevice;

    /**
     * Used only as the last argument when creating the wait dialog.
     */
    private Fragment mFragment;

    protected Handler handler;

    /**
     * Checked when each ripping-state response arrives and before each re-poll. Once it is false,
     * the next response closes the wait dialog and releases the busy flag instead of polling
     * again.
     */
    public boolean isLoop = true;
    /**
     * Despite its name, this flag guards all four device operations. It is set when one starts so
     * that further taps are ignored while requests are pending, and it is cleared when a flow ends
     * in an error, a new screen or a dialog.
     */
    private boolean isRunningRecordingCD = false;
    /**
     * Records the menu entry that started the current flow. Every callback switches on it to pick
     * its error text and its next step, so it must be set before the first request goes out.
     */
    private STG30MainContent.MenuItem selectedItem;

    /**
     * Null means no wait dialog is showing, which makes repeated show and dismiss calls harmless.
     */
    private DialogFragment mWaitDialog;
    /**
     * Cleared by dismissGracenoteDialog and read in a wait loop inside the ripping callback. The
     * volatile keyword makes that clearing visible to the looping thread.
     */
    protected volatile GracenoteDialog gracenoteDialog;
    /**
     * The time the Gracenote dialog was shown, used to enforce its minimum display time.
     */
    private long gracenoteStartShow;

    /**
     * The layout passed to super only satisfies ArrayAdapter's constructor, because getView below
     * inflates its own row layout.
     */
    public STG30MainAdapter(Context mContext, Fragment mFragment, UpnpDevice device, List<STG30MainContent.STG30MainItem> items) {
        super(mContext, android.R.layout.simple_list_item_activated_1, items);
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.mDevice = device;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Inflates a new row only when there is no recycled view to reuse; otherwise the cached
        // holder is taken from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_only_text, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each item carries a string resource id rather than text, so the title is resolved each
        // time the row is bound.
        String title = mContext.getString(getItem(position).stringId);
        viewHolder.textView.setText(title);

        BackgroundColorUtility.SetColor(this, viewHolder.textView, R.color.white_theme_text_color);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posotion, long id) {
        // Taps that UiUtils.isEnabledClick(500) rejects are dropped before any state is touched.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }
        STG30MainContent.STG30MainItem clickedItem = (STG30MainContent.STG30MainItem) parent.getItemAtPosition(posotion);

        // The four device operations share one entry path, while SETTING opens its screen with no
        // device query. Any other id does nothing.
        switch (clickedItem.id) {
            case RECORDING_CD:
            case IMPORT_USB:
            case TITLE_EDIT:
            case CONTENTS_DELETION:
                // selectedItem and the flag are set before the request is sent, because the
                // callback reads selectedItem and a second tap must already see the flag. While it
                // stays true, every operation tap is ignored.
                if (!isRunningRecordingCD) {
                    selectedItem = clickedItem.id;
                    isRunningRecordingCD = true;
                    showWaitDialog();
                    handler = new Handler();
                    getOperationStatus(mDevice);
                }
                break;
            case SETTING:
                FragmentUtil.startFragment(mContext, new STG30SettingFragment(), mDevice, null);
                break;
        }
    }

    // ===== TaskGlide ===== //
    private class ClearCacheGlide extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Glide.get(mContext).clearDiskCache();
            Glide.get(mContext).clearMemory();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
        }
    }

    // ===== Get Operation Status ===== //
    private void getOperationStatus(final UpnpDevice device) {
        // LinkedHashMap keeps the parameters in the order they are put, cmd before type.
        Map<String, Object> postParam = new LinkedHashMap<>();
        postParam.put("cmd", "get_status");
        postParam.put("type", "operation_inf");
        G30DeviceManager.getInstance().getOperationStatus(device, postParam, new G30Callback.G30CallbackResponse_GetOperationStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetOperationStatus> response) {
                // Widens the typed response to the base response type so the shared error handler
                // can inspect it.
                Pair<G30ErrorResponse, G30Res_Base> errorBase = new Pair<>(response.first, (G30Res_Base) response.second);

                // A non-null error message from the handler marks the request as failed.
                if (G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage() != null) {
                    dismissWaitDialog();
                    String strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage();
                    // When the device returned a result code, only CD recording refines the
                    // message. For example, "err_tray_open" or "err_disk_not_contain" becomes
                    // stg30_recerror_nocd, and "err_not_cdda" becomes stg30_recerror_norec. Other
                    // items keep the handler's message.
                    if ((mContext != null) && (errorBase.second != null) && (errorBase.second.getResult() != null)) {
                        switch (selectedItem) {
                            case RECORDING_CD:
                                if (errorBase.second.getResult().equals("err_disk_not_contain")
                                        || errorBase.second.getResult().equals("err_tray_open"))
                                    strErrorMessage = mContext.getString(R.string.stg30_recerror_nocd);
                                else if (errorBase.second.getResult().equals("err_not_cdda"))
                                    strErrorMessage = mContext.getString(R.string.stg30_recerror_norec);
                                break;
                            case IMPORT_USB:
                                break;
                            case TITLE_EDIT:
                                break;
                            case CONTENTS_DELETION:
                                break;

                        }
                        dismissWaitDialog();
                        STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                        isRunningRecordingCD = false;
                    } else {
                        dismissWaitDialog();
                        STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                        isRunningRecordingCD = false;
                    }
                } else {
                    // messageExclusion is the text the handler returns when the device is busy
                    // with a backup or restore. A non-empty value is shown in place of the
                    // operation's next step.
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance((Activity) mContext);
                    String messageExclusion = G30ErrorHandler.getInstance((Activity) mContext).messageBusyByAnotherProcessExclusion(response.second, G30ErrorHandler.FUNCTIONS.FUNCTION_BACKUP, G30ErrorHandler.FUNCTIONS.FUNCTION_RESTORE);
                    switch (selectedItem) {
                        // If ripping is already active, the wait dialog and busy flag stay in
                        // place while ripping state is polled. Otherwise the flag is released and
                        // either the busy message is shown or a rip is started with the "ready"
                        // action. A null status just closes the dialog.
                        case RECORDING_CD: {
                            if (response.second.getRipping_status() != null) {
                                if (response.second.getRipping_status().equals("active")) {
                                    // Ripping show confirm
                                    getRippingState(device);
                                } else {
                                    dismissWaitDialog();
                                    isRunningRecordingCD = false;
                                    if (messageExclusion != null && !messageExclusion.isEmpty()) {
                                        errorHandler.showPlayerMessage(messageExclusion);
                                    } else {
                                        getOtherRipping(mDevice, "ready");
                                    }
                                }
                            } else {
                                dismissWaitDialog();
                                isRunningRecordingCD = false;
                            }
                            break;
                        }

                        // The busy flag is released at once here. An active import is routed to
                        // the import-state query; otherwise the USB import screen opens unless the
                        // device is busy.
                        case IMPORT_USB: {
                            isRunningRecordingCD = false;
                            if (response.second.getImport_status() != null) {
                                if (response.second.getImport_status().equals("active")) {
                                    // Import show confirm
                                    getUSBImportState(device);
                                } else {
                                    dismissWaitDialog();
                                    if (messageExclusion != null && !messageExclusion.isEmpty()) {
                                        errorHandler.showPlayerMessage(messageExclusion);
                                    } else {
                                        FragmentUtil.startFragment(mContext, new STG30ImportFromUSBFragment(), mDevice, null);
                                    }
                                }
                            } else {
                                dismissWaitDialog();
                            }
                            break;
                        }

                        // Title editing and deletion open the same fragment, differing only in
                        // arg_deleted and the title. Both use root content id "0" and a TRACK
                        // search over this device.
                        case TITLE_EDIT: {
                            isRunningRecordingCD = false;
                            dismissWaitDialog();
                            if (messageExclusion != null && !messageExclusion.isEmpty()) {
                                errorHandler.showPlayerMessage(messageExclusion);
                            } else {
                                STG30TitleEditFragment titleEditFragment = new STG30TitleEditFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("arg_deleted", false);
                                Content item = new Content();
                                item.setSourceDevice(mDevice);
                                item.setTitle(mContext.getResources().getString(R.string.stg30_menu_edit));
                                item.setContentId("0");
                                bundle.putSerializable("content", item);
                                bundle.putSerializable("search_type", Browser.SearchType.TRACK);
                                titleEditFragment.setArguments(bundle);
                                FragmentUtil.startFragment(mContext, titleEditFragment, mDevice, null);
                            }
                            break;
                        }

                        case CONTENTS_DELETION: {
                            isRunningRecordingCD = false;
                            dismissWaitDialog();
                            if (messageExclusion != null && !messageExclusion.isEmpty()) {
                                errorHandler.showPlayerMessage(messageExclusion);
                            } else {
                                STG30TitleEditFragment titleEditFragment = new STG30TitleEditFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("arg_deleted", true);
                                Content item = new Content();
                                item.setSourceDevice(mDevice);
                                item.setTitle(mContext.getResources().getString(R.string.stg30_menu_delete));
                                item.setContentId("0");
                                bundle.putSerializable("content", item);
                                bundle.putSerializable("search_type", Browser.SearchType.TRACK);
                                titleEditFragment.setArguments(bundle);
                                FragmentUtil.startFragment(mContext, titleEditFragment, mDevice, null);
                                dismissWaitDialog();
                            }
                            break;
                        }

                    }

                }
            }
        });
    }

    // ===== Gracenote ===== //
    private void getOtherRipping(final UpnpDevice device, final String action) {
        // The dialog object is created before the UI-thread post, so the field is already non-null
        // when the network callback reaches its wait loop. If it were created inside the Runnable,
        // the callback could find null and skip the wait.
        gracenoteDialog = new GracenoteDialog();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The start time is taken just before showing the dialog, so
                // dismissGracenoteDialog measures from here. commitAllowingStateLoss lets the add
                // go through even after the activity has saved its state.
                gracenoteStartShow = System.currentTimeMillis();

                gracenoteDialog.init(mContext);
                FragmentTransaction fragmentTransactionGracenoteDialog = ((Activity) mContext).getFragmentManager().beginTransaction();
                fragmentTransactionGracenoteDialog.add(gracenoteDialog, null);
                fragmentTransactionGracenoteDialog.commitAllowingStateLoss();
                // This Handler is created on the UI thread, so about 5000 ms later the dialog is
                // closed there. The same call then shows the wait dialog again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissGracenoteDialog();
                    }
                }, 5000);
            }
        });

        // The action value is "ready" when called from the operation-status flow.
        Map<String, Object> postParam = new LinkedHashMap<>();
        postParam.put("cmd", "ctrl");
        postParam.put("type", "ripping");
        postParam.put("action", action);
        G30DeviceManager.getInstance().getOtherRipping(device, postParam, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {
                // Wait until the Gracenote dialog has been closed
                while (true) {
                    // Polls every 1 ms, blocking the callback thread until dismissGracenoteDialog
                    // clears the field. Because that dismissal is scheduled 5000 ms after showing,
                    // the device's reply is acted on about five seconds after the dialog appears,
                    // however fast the device answered.
                    if (gracenoteDialog == null) {
                        break;
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // For CD recording, the device's result code is turned into a ripping message
                // here. For the other items, a failure that carries a result code only closes the
                // wait dialog and releases the flag, with no message shown.
                if (G30ErrorHandler.getInstance((Activity) mContext, response).getErrorMessage() != null) {
                    String strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext, response).getErrorMessage();
                    if ((mContext != null) && (response != null) && (response.second != null) && (response.second.getResult() != null)) {
                        switch (selectedItem) {
                            case RECORDING_CD:
                                strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext).errMessageRipping(response.second.getResult(), device);
                                STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                                break;
                            case IMPORT_USB:
                                break;
                            case TITLE_EDIT:
                                break;
                            case CONTENTS_DELETION:
                                break;
                        }
                        dismissWaitDialog();
                        isRunningRecordingCD = false;
                    } else {
                        dismissWaitDialog();
                        STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                        isRunningRecordingCD = false;
                    }

                } else {
                    // One second passes on the callback thread between the ready command
                    // succeeding and the first ripping-state query. That query is then issued from
                    // the UI thread.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRippingState(device);
                        }
                    });
                }
            }
        });
    }

    //* ===== IMPORT To USB ===== *//
    private void getUSBImportState(final UpnpDevice device) {
        // Runs a single import-state query. The wait dialog is closed as soon as any response
        // arrives, whether it succeeded or failed.
        Map<String, Object> postParam = new LinkedHashMap<>();
        postParam.put("cmd", "get_status");
        postParam.put("type", "usb_import_inf");
        G30DeviceManager.getInstance().getUSBImportState(device, postParam, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {

                dismissWaitDialog();
                Pair<G30ErrorResponse, G30Res_Base> errorBase = new Pair<>(response.first, (G30Res_Base) response.second);
                if (G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage() != null) {
                    // When a response body exists, its result code is mapped by errMessageImport;
                    // otherwise the handler's generic message is used.
                    String strErrorMessage = (response.second != null)
                            ? G30ErrorHandler.getInstance((Activity) mContext).errMessageImport(response.second.getResult(), device)
                            : G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage();
                    STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                    isRunningRecordingCD = false;

                } else {
                    final G30Response_ProgressStatus response_ProgressStatus = response.second;
                    // A success that carries a result but no import name is reported as an
                    // abnormal error, with "Import name is null" formatted into the message.
                    if ((response_ProgressStatus.getResult() != null) && (response_ProgressStatus.getImport_name() == null)) {
                        String message = String.format(((Activity) mContext).getString(R.string.st_abnormal_err_msg), "Import name is null");
                        STG30Util.onShowErrorMessage(mContext, message);
                        isRunningRecordingCD = false;
                    } else {

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The process screen opens in state-confirmation mode, carrying
                                // the import path, only when func_status is "active". Any other
                                // status opens nothing; the busy flag was already released in the
                                // IMPORT_USB branch.
                                if ((response_ProgressStatus.getFunc_status() != null) &&
                                        (response_ProgressStatus.getFunc_status().equals("active"))) {
                                    STG30ImportFromUSBProcessFragment usbProcessFragmentGet = new STG30ImportFromUSBProcessFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("arg_is_get_state", true);
                                    bundle.putString("arg_path", response_ProgressStatus.getImport_name());
                                    usbProcessFragmentGet.setArguments(bundle);

                                    FragmentUtil.startFragmentFromStateConfirmation(mContext, usbProcessFragmentGet, device, null);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // ===== Recording From CD ===== //
    private void getRippingState(final UpnpDevice device) {
        // Polls the ripping state by issuing a new request from inside each callback. Each reply
        // that is neither terminal nor "ripping" sleeps 500 ms and asks again. For example, two
        // such replies followed by "list_complete" make three requests and two 500 ms sleeps, then
        // fetch the album list.
        Map<String, Object> postParam = new LinkedHashMap<>();
        postParam.put("cmd", "get_status");
        postParam.put("type", "ripping_inf");
        G30DeviceManager.getInstance().getRippingState(device, postParam, new G30Callback.G30CallbackResponse_RipingCD_status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_Status> response) {
                // This is where an external stop takes effect: the response is discarded and the
                // flow ends.
                if (!isLoop) {
                    dismissWaitDialog();
                    isLoop = false;
                    isRunningRecordingCD = false;
                    return;
                }

                Pair<G30ErrorResponse, G30Res_Base> errorBase = new Pair<>(response.first, (G30Res_Base) response.second);
                if (G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage() != null) {
                    String strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext, errorBase).getErrorMessage();
                    if ((mContext != null) && (errorBase.second != null) && (errorBase.second.getResult() != null)) {
                        // As in the other flows, only CD recording turns a result code into a
                        // ripping message and shows it.
                        switch (selectedItem) {
                            case RECORDING_CD:
                                strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext).errMessageRipping(errorBase.second.getResult(), device);
                                STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                                break;
                            case IMPORT_USB:
                                break;
                            case TITLE_EDIT:
                                break;
                            case CONTENTS_DELETION:
                                break;
                        }
                        dismissWaitDialog();
                        isRunningRecordingCD = false;
                    } else {
                        dismissWaitDialog();
                        STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                        isRunningRecordingCD = false;
                    }
                } else {

                    final G30Response_RipingCD_Status response_ripingCD_status = response.second;
                    if (response_ripingCD_status.getRipping_status() != null) {
                        // "list_complete" and "stop" both lead to the album list. The wait dialog
                        // closes while that request is still pending.
                        if (response_ripingCD_status.getRipping_status().equals("list_complete")
                                || response_ripingCD_status.getRipping_status().equals("stop")) {
                            getAlbumList(device);
                            dismissWaitDialog();
                        } else if (response_ripingCD_status.getRipping_status().equals("ripping")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialog();

                                    // A rip already in progress opens the ripping screen for the
                                    // album id the device reports, skipping album selection.
                                    Fragment ripping = new STG30CDRippingFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("arg_album_id", response_ripingCD_status.getAlbum_id());
                                    ripping.setArguments(bundle);
                                    FragmentUtil.startFragment(mContext, ripping, device, null);
                                    isRunningRecordingCD = false;
                                    dismissWaitDialog();
                                }
                            });

                        } else {
                            // Any other status, or a null status, sleeps 500 ms on the callback
                            // thread and queries again for as long as isLoop stays true.
                            if (isLoop) {
                                Util.sleep(500);
                                getRippingState(device);
                            }
                        }
                    } else {
                        if (isLoop) {
                            Util.sleep(500);
                            getRippingState(device);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the albums found on the disc. A single album opens the ripping screen directly with
     * its info. Several albums open a selection dialog on tablets, or a list screen carrying the
     * whole response on phones. A null or empty list opens nothing, but the busy flag is still
     * cleared.
     */
    private void getAlbumList(final UpnpDevice device) {
        Map<String, Object> postParam = new LinkedHashMap<>();
        postParam.put("cmd", "ctrl");
        postParam.put("type", "ripping");
        postParam.put("action", "get_album_list");
        G30DeviceManager.getInstance().getAlbumList(device, postParam, new G30Callback.G30CallbackResponse_RipingCD_AlbumList() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> response) {
                Pair<G30ErrorResponse, G30Res_Base> error_base = new Pair<>(response.first, (G30Res_Base) response.second);
                if (G30ErrorHandler.getInstance((Activity) mContext, error_base).getErrorMessage() != null) {
                    String strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext, error_base).getErrorMessage();
                    if ((mContext != null) && (error_base.second != null) && (error_base.second.getResult() != null)) {
                        switch (selectedItem) {
                            case RECORDING_CD:
                                strErrorMessage = G30ErrorHandler.getInstance((Activity) mContext).errMessageRipping(error_base.second.getResult(), device);
                                STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                                break;
                            case IMPORT_USB:
                                break;
                            case TITLE_EDIT:
                                break;
                            case CONTENTS_DELETION:
                                break;
                        }
                        dismissWaitDialog();
                        isRunningRecordingCD = false;
                    } else {
                        dismissWaitDialog();
                        STG30Util.onShowErrorMessage(mContext, strErrorMessage);
                        isRunningRecordingCD = false;
                    }
                } else {
                    dismissWaitDialog();
                    final G30Response_RipingCD_AlbumList albumList = response.second;

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((albumList.getAlbumList() != null) && (!albumList.getAlbumList().isEmpty())) {
                                if (albumList.getAlbumList().size() == 1) {
                                    STG30CDRippingFragment ripping = new STG30CDRippingFragment();
                                    Bundle bundle = new Bundle();
                                    // The element is cast to Serializable so it can go into the
                                    // Bundle. An album entry that does not implement Serializable
                                    // would throw ClassCastException here.
                                    bundle.putSerializable("arg_album_info", (Serializable) albumList.getAlbumList().get(0));
                                    ripping.setArguments(bundle);
                                    FragmentUtil.startFragment(mContext, ripping, device, null);
                                } else {
                                    if (UiUtils.isTablet(mContext)) {
                                        SelectAlbumDialog selectAlbumDialog = new SelectAlbumDialog();
                                        selectAlbumDialog.init(mContext, device, albumList);
                                        selectAlbumDialog.show(((Activity) mContext).getFragmentManager(), null);

                                    } else {

                                        STG30RecordingFromCDFragment recordingFromCDFragment = new STG30RecordingFromCDFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("arg_album_list", albumList);
                                        recordingFromCDFragment.setArguments(bundle);
                                        FragmentUtil.startFragment(mContext, recordingFromCDFragment, device, null);
                                    }
                                }
                            }
                            // Runs on the UI thread after whichever branch was taken, ending the
                            // CD recording flow.
                            isRunningRecordingCD = false;
                        }
                    });
                }
            }
        });
    }

    // ===== Wait Dialog ===== //
    private void dismissGracenoteDialog() {
        // If the dialog is still showing but younger than the minimum time, the calling thread
        // sleeps for the rest of it. The remainder is recomputed from the clock, so if the minimum
        // were 3000 ms and 1200 ms had passed, the sleep would be about 1800 ms.
        if (null != gracenoteDialog && !gracenoteDialog.isHidden()) {
            // Keep the Gracenote dialog visible for at least 3 seconds
            long longTmp = System.currentTimeMillis() - gracenoteStartShow;
            if (longTmp < Constant.TIME_DEFAULT_SHOW_GRACENOTE) {
                Util.sleep(Constant.TIME_DEFAULT_SHOW_GRACENOTE - (System.currentTimeMillis() - gracenoteStartShow));
            }
            gracenoteDialog.dismissAllowingStateLoss();
            // Clearing the field is what releases the wait loop in getOtherRipping's callback.
            gracenoteDialog = null;
        }
        // The wait dialog is shown even if the Gracenote dialog was already gone, so it covers the
        // time until the ripping-state replies arrive.
        showWaitDialog();
    }

    /**
     * Called from both the UI thread and network callbacks, often several times in one flow. The
     * null check and reset make repeat calls no-ops.
     */
    private void dismissWaitDialog() {
        if (null != mWaitDialog) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * Shows at most one wait dialog at a time, using the device manager's timeout and the owning
     * fragment.
     */
    private void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, mFragment);
            mWaitDialog.show(((Activity) mContext).getFragmentManager(), null);
        }
    }

}
