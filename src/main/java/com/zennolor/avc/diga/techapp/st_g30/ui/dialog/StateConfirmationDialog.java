/*
 * Shows a dialog listing which device operations are currently active. When the view is created,
 * it binds an empty list to an adapter; update() then clears that list and sends a
 * "get_status"/"operation_inf" request through the device manager while a wait dialog blocks the
 * screen. The callback first checks the error/response pair. It then, on the UI thread, adds one
 * row for each status field equal to "active" and shows either the list or the all-inactive text.
 * isUpdate is set when a refresh starts and cleared on each return path of the callback, so the
 * update button does nothing while a request is outstanding.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30StateConfirmationAdapter;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StateConfirmationDialog extends BaseDialogFragment implements
        View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private Button btnUpdate;
    private TextView txtAllInactive;
    private ListView listView;
    private STG30StateConfirmationAdapter adapter;
    private UpnpDevice mDevice;
    private ArrayList<Pair<String, String>> listItem;
    /**
     * True from update() until the status callback returns; onClick reads it so a second request
     * is not sent while one is still pending.
     */
    private boolean isUpdate = false;
    private Context context;

    /**
     * Must be called before the view is created, because onViewCreated hands mDevice to both the
     * adapter and the status request; if it is skipped, both receive null.
     */
    public void init(Context context, UpnpDevice device) {
        this.context = context;
        this.mDevice = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_state_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the dialog's title bar so that only the inflated layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        txtAllInactive = (TextView) view.findViewById(R.id.txt_all_inactive);
        listView = (ListView) view.findViewById(R.id.content_list);
        // The adapter keeps this same list instance, so later code changes its contents and calls
        // notifyDataSetChanged rather than assigning a new list.
        listItem = new ArrayList<Pair<String, String>>();
        adapter = new STG30StateConfirmationAdapter(getActivity(), mDevice,
                null, this, listItem);
        listView.setAdapter(adapter);
        // The adapter also handles row clicks, not just rendering.
        listView.setOnItemClickListener(adapter);
        // The first query runs as soon as the view exists, so the dialog opens with the wait
        // dialog over it.
        update();
        this.setCancelable(true);
    }

    private void update() {
        isUpdate = true;
        // Emptying the list and notifying the adapter before the request removes rows from a
        // previous refresh, so each result rebuilds the list instead of adding to old rows.
        listItem.clear();
        adapter.notifyDataSetChanged();
        getOperationStatus(mDevice);
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw; the added dialog can then be lost if that state is restored.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        // Clicks rejected by UiUtils.isEnabledClick(500) are dropped, which throttles rapid
        // repeated taps.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnUpdate:
                if (!isUpdate) {
                    update();
                }
                break;
        }
    }

    /**
     * Blocks the screen with a wait dialog, passing WAITING_DIALOG_TIMEOUT as its limit, until the status
     * callback dismisses it.
     */
    private void getOperationStatus(UpnpDevice mDevice) {
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(
                false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        // A LinkedHashMap keeps insertion order, so "cmd" comes before "type" in the request
        // parameters.
        final Map<String, Object> reqParam = new LinkedHashMap<String, Object>();
        reqParam.put("cmd", "get_status");
        reqParam.put("type", "operation_inf");

        G30DeviceManager.getInstance().getOperationStatus(mDevice, reqParam,
                new G30Callback.G30CallbackResponse_GetOperationStatus() {

                    @Override
                    public void result(
                            Pair<G30ErrorResponse, G30Response_GetOperationStatus> response) {
                        Pair res = new Pair(response.first, response.second);
                        G30ErrorHandler handler = G30ErrorHandler.getInstance(
                                getActivity(), res);
                        // On an error result, the wait dialog is closed and isUpdate is cleared so
                        // the button works again. The list stays empty from update(), and the
                        // visibility of the list and the text is left as it was.
                        if (!handler.check()) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            isUpdate = false;
                            return;
                        }

                        final G30Response_GetOperationStatus resGetOperationStatus = response.second;
                        // Views may only be changed on the UI thread, so all list and visibility
                        // work is posted through runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // A null ripping status is treated as no usable result: the method
                                // returns without adding rows or changing which view is visible.
                                if (resGetOperationStatus.getRipping_status() == null) {
                                    isUpdate = false;
                                    return;
                                }
                                // Each of the six status fields can add one row, with a
                                // string-resource label and an empty second value, in this order:
                                // ripping, import, backup, restore, eonkyo, ttrack. For example,
                                // if only backup and ttrack are "active", the list gets two rows:
                                // the backup label, then the ttrack label.
                                if (resGetOperationStatus.getRipping_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusrec),
                                            ""));
                                }
                                if (resGetOperationStatus.getImport_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusimport),
                                            ""));
                                }
                                if (resGetOperationStatus.getBackup_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusbackup),
                                            ""));
                                }
                                if (resGetOperationStatus.getRestore_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusrestore),
                                            ""));
                                }
                                if (resGetOperationStatus.getEonkyo_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusdleonkyo),
                                            ""));
                                }
                                if (resGetOperationStatus.getTtrack_status()
                                        .equals("active")) {
                                    listItem.add(new Pair<String, String>(
                                            getString(R.string.stg30_statusdlttrack),
                                            ""));
                                }
                                isUpdate = false;
                                // With no active operation, the list is hidden and txtAllInactive
                                // is shown in its place.
                                if (listItem != null && listItem.size() > 0) {
                                    txtAllInactive.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    txtAllInactive.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
    }

}
