/*
 * Shows the backup and restore menu rows and, on a tap, asks the device for its operation status
 * before opening the backup or restore screen. onItemClick stores the tapped entry in
 * selectedItem, shows a wait dialog and calls getOperationStatus. That callback either reports an
 * error, shows a busy message, opens the chosen fragment, or, when the matching status is
 * "active", sends a second query through getUSBBackupState or getUSBRestoreState. The asynchronous
 * callbacks share mWaitDialog, and each branch that ends the flow dismisses it and sets it to
 * null.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30BackupRestoreAdapter extends ArrayAdapter<STG30BackupRestoreContent.STG30BackupRestoreItem> implements AdapterView.OnItemClickListener {

    /**
     * Cast to Activity in the click handler and in every callback, so the adapter must be built
     * with an Activity context.
     */
    private Context             mContext;
    private Fragment            mFragment;
    private UpnpDevice          mDevice;
    private LayoutInflater      mLayoutInflater;
    /**
     * Non-null only while a status request is pending; whichever callback branch ends the flow
     * dismisses it and clears it, so it is never dismissed twice.
     */
    private WaitDialogFragment mWaitDialog;
    /**
     * Set on each accepted click and read later inside the status callback to pick the backup or
     * restore handling.
     */
    private STG30BackupRestoreContent.MenuItem selectedItem;

    public STG30BackupRestoreAdapter(Context c, Fragment f, UpnpDevice device, List<STG30BackupRestoreContent.STG30BackupRestoreItem> items) {
        // getView below inflates its own row layout rather than this built-in one.
        super(c, android.R.layout.simple_list_item_activated_1, items);
        mContext = c;
        mDevice = device;
        mFragment = f;
        mLayoutInflater = LayoutInflater.from(c);
    }

    /**
     * Reuses convertView and its tagged ViewHolder, so inflation and findViewById only happen when
     * a row is first created; the label comes from the item's string resource id.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_only_text, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        STG30BackupRestoreContent.STG30BackupRestoreItem item = getItem(position);
        holder.textView.setText(mContext.getString(item.stringId));

        // Applied on every bind, including recycled rows, so each row always gets the theme text
        // color.
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Double Click Check.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        // Recorded before the request is sent because the asynchronous callback needs it to choose
        // its branch.
        selectedItem = getItem(position).id;
        // The dialog stays up across one or two chained status requests and is dismissed by the
        // callback that finishes the flow.
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, mFragment);
        mWaitDialog.show(((Activity)mContext).getFragmentManager(), null);

        getOperationStatus(mDevice);
    }

    /**
     * Queries the device's "operation_inf" status; on success, the backup_status or restore_status
     * field for the selected entry decides whether to open the screen directly or query the USB
     * progress first.
     */
    private void getOperationStatus(final UpnpDevice device) {
        Map<String, Object> params =  new LinkedHashMap<>();
        params.put("cmd", "get_status");
        params.put("type", "operation_inf");
        G30DeviceManager.getInstance().getOperationStatus(device, params, new G30Callback.G30CallbackResponse_GetOperationStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetOperationStatus> pair) {
                // Widened to the base response type so G30ErrorHandler can inspect the error part
                // and the response part together.
                Pair<G30ErrorResponse, G30Res_Base> genericPair = new Pair<>(
                        pair.first, (G30Res_Base) pair.second);
                // A non-null error message marks the request as failed, so the wait dialog is
                // closed before any message is shown.
                if (G30ErrorHandler.getInstance((Activity) mContext, genericPair).getErrorMessage() != null) {
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }
                    String errorMsg = G30ErrorHandler.getInstance((Activity) mContext, genericPair).getErrorMessage();
                    // When a response with a result code exists, a restore attempt whose result is
                    // "err_busy" replaces the handler's text with stg30_restorefail; for a backup
                    // the handler's own text is kept.
                    if (mContext != null && genericPair.second != null && genericPair.second.getResult() != null) {
                        switch (selectedItem) {
                            case RESTORING:
                                if (genericPair.second.getResult().equals("err_busy")) {
                                    errorMsg = mContext.getString(R.string.stg30_restorefail);
                                }
                                break;
                        }
                        if (errorMsg != null && mContext != null) {
                            SimpleDialog simpleDialog = new SimpleDialog((Activity)mContext, errorMsg, null);
                            simpleDialog.show(((Activity)mContext).getFragmentManager(), null);
                        }
                    } else if (errorMsg != null && mContext != null) {
                        SimpleDialog simpleDialog = new SimpleDialog((Activity)mContext, errorMsg, null);
                        simpleDialog.show(((Activity)mContext).getFragmentManager(), null);
                    }
                } else {
                    // Success path: a non-empty message from messageBusyByAnotherProcessExclusion
                    // means the device is busy with another process, and that message is shown
                    // instead of navigating.
                    final G30ErrorHandler handler = G30ErrorHandler.getInstance((Activity) mContext);
                    String message = G30ErrorHandler.getInstance((Activity) mContext).messageBusyByAnotherProcessExclusion(pair.second, G30ErrorHandler.FUNCTIONS.FUNCTION_ALL);
                    switch (selectedItem) {
                        case BACKUP:
                            // Get Backup Status.
                            if (pair.second.getBackup_status() != null) {
                                // "active" keeps the wait dialog open and hands off to the USB
                                // backup query; any other value ends the flow here.
                                if (pair.second.getBackup_status().equals("active")) {
                                    getUSBBackupState(device);
                                } else {
                                    if (mWaitDialog != null) {
                                        mWaitDialog.dismiss();
                                        mWaitDialog = null;
                                    }
                                    if (message != null && !message.isEmpty()) {
                                        handler.showPlayerMessage(message);
                                    } else {
                                        FragmentUtil.startFragment(mContext, new STG30BackupFragment(), mDevice, null);
                                    }
                                }
                            } else if (mWaitDialog != null) {
                                mWaitDialog.dismiss();
                                mWaitDialog = null;
                            }
                            break;
                        case RESTORING:
                            // Get Restore Status.
                            if (pair.second.getRestore_status() != null) {
                                // Same handling as the backup case, using restore_status and
                                // STG30RestoreFragment.
                                if (pair.second.getRestore_status().equals("active")) {
                                    getUSBRestoreState(device);
                                } else {
                                    if (mWaitDialog != null) {
                                        mWaitDialog.dismiss();
                                        mWaitDialog = null;
                                    }
                                    if (message != null && !message.isEmpty()) {
                                        handler.showPlayerMessage(message);
                                    } else {
                                        FragmentUtil.startFragment(mContext, new STG30RestoreFragment(), mDevice, null);
                                    }
                                }
                            } else if (mWaitDialog != null) {
                                mWaitDialog.dismiss();
                                mWaitDialog = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Final step for an active backup: asks for "usb_backup_inf" and, when its func_status is
     * "active", opens the backup screen in state-checking mode.
     */
    private void getUSBBackupState(final UpnpDevice device){
        Map<String, Object> params =  new LinkedHashMap<>();
        params.put("cmd", "get_status");
        params.put("type", "usb_backup_inf");
        G30DeviceManager.getInstance().getUSBBackupState(device, params, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> progressStatus) {
                // Closed first because this is the last request in the chain, whatever its
                // outcome.
                if(mWaitDialog!=null){
                    mWaitDialog.dismiss();
                    mWaitDialog=null;
                }
                // error check
                Pair<G30ErrorResponse,G30Res_Base> error = new Pair<>(
                        progressStatus.first,(G30Res_Base) progressStatus.second);
                if (G30ErrorHandler.getInstance((Activity) mContext, error).getErrorMessage() != null) {
                    // With a response body the message is derived from its result code through
                    // errMessageBackup; without one the generic handler message is used.
                    String errorMsg = error.second != null
                            ? G30ErrorHandler.getInstance((Activity)mContext).errMessageBackup(error.second.getResult(),device)
                            : G30ErrorHandler.getInstance((Activity) mContext, error).getErrorMessage();
                    STG30Util.onShowErrorMessage((Activity) mContext,errorMsg);
                    return;
                }
                // ui thread
                final G30Response_ProgressStatus response_ProgressStatus = progressStatus.second;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Backup State
                        if(response_ProgressStatus.getFunc_status()!=null &&
                                response_ProgressStatus.getFunc_status().equals("active")) {
                            Fragment fragment = new STG30BackupFragment();
                            Bundle bundle = new Bundle();
                            // Opens STG30BackupFragment with arg_is_get_state set to true, through
                            // the state-confirmation start path.
                            bundle.putBoolean("arg_is_get_state", true);
                            fragment.setArguments(bundle);
                            FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of getUSBBackupState for restore: queries "usb_restore_inf", builds errors with
     * errMessageRestore, and opens STG30RestoreFragment when func_status is "active".
     */
    private void getUSBRestoreState(final UpnpDevice device){
        Map<String, Object> params =  new LinkedHashMap<>();
        params.put("cmd", "get_status");
        params.put("type", "usb_restore_inf");
        G30DeviceManager.getInstance().getUSBRestoreState(device, params, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> progressStatus) {
                if(mWaitDialog!=null){
                    mWaitDialog.dismiss();
                    mWaitDialog=null;
                }
                // error check
                Pair<G30ErrorResponse,G30Res_Base> error = new Pair<> (
                        progressStatus.first,(G30Res_Base) progressStatus.second);
                if (G30ErrorHandler.getInstance((Activity) mContext, error).getErrorMessage() != null) {
                    // Same choice as in the backup query: use the result-code message when a
                    // response body exists, otherwise the generic handler text.
                    String errorMsg = error.second != null
                            ? G30ErrorHandler.getInstance((Activity)mContext).errMessageRestore(error.second.getResult(),device)
                            : G30ErrorHandler.getInstance((Activity) mContext, error).getErrorMessage();
                    STG30Util.onShowErrorMessage((Activity) mContext,errorMsg);
                    return;
                }
                // ui thread
                final G30Response_ProgressStatus response_ProgressStatus = progressStatus.second;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restore State.
                        if(response_ProgressStatus.getFunc_status()!=null &&
                                response_ProgressStatus.getFunc_status().equals("active")){
                            Fragment fragment = new STG30RestoreFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("arg_is_get_state", true);
                            fragment.setArguments(bundle);
                            FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                        }
                    }
                });
            }
        });
    }
}
