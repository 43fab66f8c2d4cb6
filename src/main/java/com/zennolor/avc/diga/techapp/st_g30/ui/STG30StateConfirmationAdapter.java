/*
 * Shows one row per status item for a networked device and, when certain rows are tapped, asks the
 * device whether that operation is running so its progress screen can be opened. getView draws
 * each row from mItems, and onItemClick matches the tapped title against string resources to pick
 * a status request. Each request sends a map with cmd "get_status" and a type through
 * G30DeviceManager, and its callback decides whether to open a progress fragment and close the
 * confirmation screen. On a tablet that screen is stateConfirmationDialog, which is dismissed;
 * otherwise it is stateConfirmationFragment, which is removed. mContext must be an Activity,
 * because it is cast for runOnUiThread and for the fragment manager.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.StateConfirmationDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30BackupFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30RestoreFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30StateConfirmationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Each pair is (title, state text). The title is shown and is also the key onItemClick uses to
     * choose a request, so it must equal one of the stg30_status* strings to have any effect.
     */
    private List<Pair<String, String>> mItems;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private UpnpDevice mDevice;
    /**
     * Used only when UiUtils.isTablet is false, and removed once a progress screen has been
     * opened. It may be null; every use checks first.
     */
    private STG30StateConfirmationFragment stateConfirmationFragment;
    /**
     * Used only when UiUtils.isTablet is true, and dismissed after a progress screen opens or
     * after an error or non-"ok" reply. It may be null; every use checks first.
     */
    private StateConfirmationDialog stateConfirmationDialog;

    /**
     * Stores the references and builds the inflater from the context. The items list is kept as
     * given, not copied. The context must be an Activity for the later casts in the callbacks and
     * in removeFragment to succeed.
     */
    public STG30StateConfirmationAdapter(Context context,
                                         UpnpDevice device,
                                         STG30StateConfirmationFragment stateConfirmationFragment,
                                         StateConfirmationDialog stateConfirmationDialog,
                                         List<Pair<String, String>> items) {
        mContext = context;
        mDevice = device;
        this.stateConfirmationFragment = stateConfirmationFragment;
        this.stateConfirmationDialog = stateConfirmationDialog;
        mItems = items;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // onItemClick reads mItems directly by position, so it does not depend on this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when the list passes one back and otherwise inflates a new row. Text and
     * color are set on every call, because a recycled row still holds the values of whatever item
     * it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_state_confirmation, parent, false);
            // The holder caches both TextViews once per inflated row, so a recycled row skips
            // findViewById.
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.textState = (TextView) convertView.findViewById(R.id.text_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title must not be null, because equals is called on it just below.
        String title = mItems.get(position).first;
        holder.textView.setText(title);
        // Both download rows take white or black text depending on the background setting: a
        // setting of 1 gives white, and any other value gives black. All other rows are blue. A
        // color is set on both paths so that a recycled row cannot keep the color of its previous
        // item.
        if (title.equals(mContext.getString(R.string.stg30_statusdleonkyo)) || title.equals(mContext.getString(R.string.stg30_statusdlttrack))) {
            if (BackgroundColorUtility.getCurrentSetting(mContext) == 1) {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_white));
            } else {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
        } else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        }
        holder.textState.setText(mItems.get(position).second);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Returns early when UiUtils.isEnabledClick(500L) is false, so that tap sends no status
        // request.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        // The raw Pair needs casts to String below. A null pair or a null title is ignored, and a
        // title that matches none of the resources below does nothing.
        Pair pair = mItems.get(position);
        if (pair != null && pair.first != null) {
            // The comparison uses localized strings from mContext, so the titles in mItems must
            // come from the same resources and locale. Otherwise no branch matches.
            if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusrec))) {
                getRippingState(mDevice);
            } else if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusimport))) {
                getUSBImportState(mDevice);
            } else if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusbackup))) {
                getUSBBackupState(mDevice);
            } else if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusrestore))) {
                getUSBRestoreState(mDevice);
            } else if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusdleonkyo))) {
                // Download items have no action
            } else if (((String) pair.first).equals(mContext.getString(R.string.stg30_statusdlttrack))) {
                // Download items have no action
            }
        }

    }

    /**
     * Casts mContext to Activity to reach its FragmentManager, then commits a removal of the given
     * fragment. Callers use it to close the phone-layout confirmation screen after a progress
     * fragment has been started.
     */
    private void removeFragment(Fragment fragment) {
        ((Activity) mContext).getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Sends a get_status request with type "ripping_inf". Only the reply combination result "ok",
     * ripping_status "ripping" and a non-null album id opens STG30CDRippingFragment. For example,
     * "ok" with ripping_status "idle" changes nothing and leaves the confirmation screen open.
     */
    private void getRippingState(final UpnpDevice device) {
        // LinkedHashMap keeps the keys in insertion order, so cmd always comes before type in the
        // map handed to the manager.
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "ripping_inf");
        G30DeviceManager.getInstance().getRippingState(device, dicArgs, new G30Callback.G30CallbackResponse_RipingCD_status() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_Status> pair) {
                // A missing context or reply ends the callback silently. Nothing is dismissed on
                // this path.
                if (mContext == null || pair == null) {
                    return;
                }

                // An error reply closes the dialog on a tablet. On a phone, the confirmation
                // fragment stays in place.
                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                        stateConfirmationDialog.dismiss();
                    }
                    return;
                }

                final G30Response_RipingCD_Status response_ripingCD_status = pair.second;
                if (mContext != null && response_ripingCD_status != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response_ripingCD_status.getResult() != null) {
                                if (response_ripingCD_status.getResult().equals("ok")) {
                                    if (response_ripingCD_status.getRipping_status() != null
                                            && response_ripingCD_status.getRipping_status().equals("ripping")) {
                                        //start Ripping CD screen
                                        if (mContext == null || response_ripingCD_status.getAlbum_id() == null) {
                                            return;
                                        }
                                        Fragment fragment = new STG30CDRippingFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("arg_album_id", response_ripingCD_status.getAlbum_id());
                                        fragment.setArguments(bundle);
                                        // The new screen is started before the confirmation screen
                                        // is closed, so the device argument is handed over while
                                        // the adapter's references are still in use.
                                        FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                                        if (UiUtils.isTablet(mContext)) {
                                            if (stateConfirmationDialog != null) {
                                                stateConfirmationDialog.dismiss();
                                            }
                                        } else {
                                            if (stateConfirmationFragment != null) {
                                                removeFragment(stateConfirmationFragment);
                                            }
                                        }
                                    }
                                } else {
                                    //handle ng status
                                    if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                                        stateConfirmationDialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for "usb_import_inf". When the result is "ok" and func_status is "active", it opens
     * STG30ImportFromUSBProcessFragment with arg_is_get_state true and arg_path set to the reply's
     * import name.
     */
    private void getUSBImportState(final UpnpDevice device) {
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "usb_import_inf");
        G30DeviceManager.getInstance().getUSBImportState(device, dicArgs, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
                // With no context or no reply, the callback returns without touching the screen.
                if (mContext == null || pair == null) {
                    return;
                }

                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                        stateConfirmationDialog.dismiss();
                    }
                    return;
                }

                final G30Response_ProgressStatus response_progressStatus = pair.second;
                // This check runs before the result value is inspected. Any non-null result with a
                // null import name, even one that is not "ok", shows the abnormal-error dialog and
                // stops. For example, result "ng" with import name null shows that dialog instead
                // of dismissing the confirmation screen.
                if (response_progressStatus != null && response_progressStatus.getResult() != null && response_progressStatus.getImport_name() == null) {
                    //Handle error
                    String errMsg = String.format(((Activity) mContext).getString(R.string.st_abnormal_err_msg), "Import name is null");
                    SimpleDialog dlg = new SimpleDialog(mContext, errMsg, null);
                    dlg.show(((Activity) mContext).getFragmentManager(), null);
                    return;
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response_progressStatus != null) {
                            // Unlike the ripping request, a null result also falls into the else
                            // branch here and closes the dialog on a tablet.
                            if (response_progressStatus.getResult() != null && response_progressStatus.getResult().equals("ok")) {
                                if (response_progressStatus.getFunc_status() != null && response_progressStatus.getFunc_status().equals("active")) {
                                    //Start import USB screen
                                    Fragment fragment = new STG30ImportFromUSBProcessFragment();
                                    Bundle bundle = new Bundle();
                                    // arg_is_get_state true and arg_path are the arguments the
                                    // import screen receives when it is opened from a status
                                    // check.
                                    bundle.putBoolean("arg_is_get_state", true);
                                    bundle.putString("arg_path", response_progressStatus.getImport_name());
                                    fragment.setArguments(bundle);
                                    FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                                    // The confirmation screen closes only after the import screen
                                    // has been started. An "ok" reply whose func_status is not
                                    // "active" leaves everything as it is.
                                    if (UiUtils.isTablet(mContext)) {
                                        if (stateConfirmationDialog != null) {
                                            stateConfirmationDialog.dismiss();
                                        }
                                    } else {
                                        if (stateConfirmationFragment != null) {
                                            removeFragment(stateConfirmationFragment);
                                        }
                                    }
                                }
                            } else {
                                //handle ng result
                                if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                                    stateConfirmationDialog.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for "usb_backup_inf". When the result is "ok" and func_status is "active", it opens
     * STG30BackupFragment with arg_is_get_state true and no path argument.
     */
    private void getUSBBackupState(final UpnpDevice device) {
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "usb_backup_inf");
        G30DeviceManager.getInstance().getUSBBackupState(device, dicArgs, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
                if (mContext == null) {
                    return;
                }

                // Unlike the other requests, a null reply here still closes the dialog on a tablet
                // before returning.
                if (pair == null) {

                    if (UiUtils.isTablet(mContext)) {
                        if (stateConfirmationDialog != null) {
                            stateConfirmationDialog.dismiss();
                        }
                    }
                    return;
                }

                // An error reply is handled the same way as a null reply: the tablet dialog is
                // dismissed and the phone fragment is kept.
                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext)) {
                        if (stateConfirmationDialog != null) {
                            stateConfirmationDialog.dismiss();
                        }
                    }

                    return;
                }

                // A null response is allowed through to the runnable. There, the outer check skips
                // all work, so the screen stays open.
                final G30Response_ProgressStatus response_progressStatus = pair.second;

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response_progressStatus != null) {
                            // As with import, a null result falls into the else branch and closes
                            // the dialog on a tablet.
                            if (response_progressStatus.getResult() != null && response_progressStatus.getResult().equals("ok")) {
                                if (response_progressStatus.getFunc_status() != null && response_progressStatus.getFunc_status().equals("active")) {
                                    //Start backup USB screen
                                    Fragment fragment = new STG30BackupFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("arg_is_get_state", true);
                                    fragment.setArguments(bundle);
                                    // The backup screen gets only arg_is_get_state. Unlike import,
                                    // no path is passed.
                                    FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                                    if (UiUtils.isTablet(mContext)) {
                                        if (stateConfirmationDialog != null) {
                                            stateConfirmationDialog.dismiss();
                                        }
                                    } else {
                                        if (stateConfirmationFragment != null) {
                                            removeFragment(stateConfirmationFragment);
                                        }
                                    }
                                }
                            } else {
                                //handle ng result
                                if (UiUtils.isTablet(mContext)) {
                                    if (stateConfirmationDialog != null) {
                                        stateConfirmationDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for "usb_restore_inf". When the result is "ok" and func_status is "active", it opens
     * STG30RestoreFragment with arg_is_get_state true.
     */
    private void getUSBRestoreState(final UpnpDevice device) {
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "usb_restore_inf");
        G30DeviceManager.getInstance().getUSBRestoreState(device, dicArgs, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
                // With no context or no reply, the callback returns without dismissing anything,
                // unlike the backup request.
                if (mContext == null || pair == null) {
                    return;
                }

                // An error reply closes the dialog on a tablet only. The phone fragment remains.
                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext)) {
                        if (stateConfirmationDialog != null) {
                            stateConfirmationDialog.dismiss();
                        }
                    }

                    return;
                }

                final G30Response_ProgressStatus response_progressStatus = pair.second;

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is filtered out here, so, unlike import and backup, it
                        // leaves the screen unchanged instead of closing the dialog.
                        if (response_progressStatus != null && response_progressStatus.getResult() != null) {
                            if (response_progressStatus.getResult().equals("ok")) {
                                if (response_progressStatus.getFunc_status() != null && response_progressStatus.getFunc_status().equals("active")) {
                                    //Start restore USB screen
                                    Fragment fragment = new STG30RestoreFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("arg_is_get_state", true);
                                    fragment.setArguments(bundle);
                                    // The restore screen is started first, then the confirmation
                                    // screen is closed in the same way as in the other requests.
                                    FragmentUtil.startFragmentFromStateConfirmation(mContext, fragment, device, null);
                                    if (UiUtils.isTablet(mContext)) {
                                        if (stateConfirmationDialog != null) {
                                            stateConfirmationDialog.dismiss();
                                        }
                                    } else {
                                        if (stateConfirmationFragment != null) {
                                            removeFragment(stateConfirmationFragment);
                                        }
                                    }
                                }
                            } else {
                                //handle ng result
                                if (UiUtils.isTablet(mContext)) {
                                    if (stateConfirmationDialog != null) {
                                        stateConfirmationDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for "dl_eonkyo_inf". When the result is "ok" and func_status is "active", it only
     * closes the confirmation screen and opens no new fragment.
     */
    private void getOnkyoDownloadState(final UpnpDevice device) {
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "dl_eonkyo_inf");
        G30DeviceManager.getInstance().getOnkyoDownloadState(device, dicArgs, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
                // With no context or no reply, the callback returns without any change.
                if (mContext == null || pair == null) {
                    return;
                }

                // An error reply closes the tablet dialog and ends the callback.
                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                        stateConfirmationDialog.dismiss();
                    }
                    return;
                }

                final G30Response_ProgressStatus response_progressStatus = pair.second;

                // A null response ends the callback here, before any result checks, so no screen
                // is closed.
                if (response_progressStatus == null) {
                    return;
                }

                if (response_progressStatus.getResult() != null) {
                    // The runOnUiThread post is made only for the "ok" and "active" case. The
                    // non-"ok" branch below dismisses the dialog directly from the callback.
                    if (response_progressStatus.getResult().equals("ok")) {
                        if (response_progressStatus.getFunc_status() != null && response_progressStatus.getFunc_status().equals("active")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Close the state confirmation screen
                                    if (UiUtils.isTablet(mContext)) {
                                        if (stateConfirmationDialog != null) {
                                            stateConfirmationDialog.dismiss();
                                        }
                                    } else {
                                        if (stateConfirmationFragment != null) {
                                            removeFragment(stateConfirmationFragment);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        //handle ng result
                        if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                            stateConfirmationDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Identical in flow to getOnkyoDownloadState, but with type "dl_ttrack_inf". Only "ok" with
     * func_status "active" closes the confirmation screen, and no new fragment is opened.
     */
    private void getTechnicDownloadState(final UpnpDevice device) {
        Map<String, Object> dicArgs = new LinkedHashMap<>();
        dicArgs.put("cmd", "get_status");
        dicArgs.put("type", "dl_ttrack_inf");
        G30DeviceManager.getInstance().getTechnicDownloadState(device, dicArgs, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
                // With no context or no reply, the callback returns without any change.
                if (mContext == null || pair == null) {
                    return;
                }

                // An error reply closes the tablet dialog and ends the callback.
                if (pair.first != null && pair.first.isError()) {
                    //Handle error
                    if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                        stateConfirmationDialog.dismiss();
                    }
                    return;
                }

                final G30Response_ProgressStatus response_progressStatus = pair.second;

                // A null response ends the callback without closing either screen.
                if (response_progressStatus == null) {
                    return;
                }

                if (response_progressStatus.getResult() != null) {
                    // A null result matches neither branch, so nothing happens. Only a non-"ok"
                    // result dismisses the tablet dialog.
                    if (response_progressStatus.getResult().equals("ok")) {
                        if (response_progressStatus.getFunc_status() != null && response_progressStatus.getFunc_status().equals("active")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Close the state confirmation screen
                                    if (UiUtils.isTablet(mContext)) {
                                        if (stateConfirmationDialog != null) {
                                            stateConfirmationDialog.dismiss();
                                        }
                                    } else {
                                        if (stateConfirmationFragment != null) {
                                            removeFragment(stateConfirmationFragment);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        //handle ng result
                        if (UiUtils.isTablet(mContext) && stateConfirmationDialog != null) {
                            stateConfirmationDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds the title and state TextViews of one row. It is stored as the row's tag so getView can
     * reuse them.
     */
    private static class ViewHolder {
        TextView textView;
        TextView textState;
    }

}
