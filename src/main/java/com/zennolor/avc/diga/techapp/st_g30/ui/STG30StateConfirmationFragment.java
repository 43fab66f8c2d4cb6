/*
 * Shows which long-running operations on a UPnP device are currently active. When the view is
 * created, and on each update tap, the fragment clears its list, shows a wait dialog and sends a
 * get_status/operation_inf request through the device manager singleton. The callback closes the
 * dialog and, on the UI thread, adds one row for each status the response reports as "active". It
 * then switches between the list and the all-inactive text. The isUpdate flag is set before each
 * request and cleared on the callback's exit paths, so a second request cannot start while one is
 * pending.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the click listener for its three buttons and tells them apart by view id in onClick.
 */
public class STG30StateConfirmationFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton btnPlaying, btnBack;
    private Button btnUpdate;
    private TextView txtAllInactive;
    private ListView listView;

    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    private STG30StateConfirmationAdapter adapter;
    /**
     * The adapter receives this same list instance, so rows added here show up once
     * notifyDataSetChanged is called. Each pair holds a status label first and an empty string
     * second.
     */
    private ArrayList<Pair<String, String>> listItem;
    /**
     * True from update() until the status callback clears it; while it is true the update button
     * does nothing.
     */
    private boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the fragment removes itself and returns before reading
        // arguments, so mQueueManager and mDevice stay null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        Bundle args = getArguments();
        // With no arguments mDevice stays null, and that null is what the adapter and the status
        // request receive.
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_st_g30_state_confirmation_phone, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);

        txtAllInactive = (TextView) view.findViewById(R.id.txt_all_inactive);
        // Starts visible, so the empty-state text shows until a response with at least one active
        // status hides it.
        txtAllInactive.setVisibility(View.VISIBLE);

        // hide the left gray line
        View lineView = view.findViewById(R.id.left_gray_line);
        lineView.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.content_list);
        listItem = new ArrayList<>();
        // The fourth argument is passed as null and the adapter also serves as the item click
        // listener.
        adapter = new STG30StateConfirmationAdapter(getActivity(), mDevice, this, null, listItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // Must come after listItem and adapter are created, because update() clears the list and
        // notifies the adapter.
        update();

        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release closes the fragment and consumes the event; the press
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // close fragment
                    getActivity().getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down)
                            .remove(STG30StateConfirmationFragment.this).commit();
                    return true;
                }
                return false;
            }
        });

    }

    private void update() {
        // The busy flag is set before the request. The old rows are cleared and the adapter
        // notified first, so one update's rows are never appended to another's.
        isUpdate = true;
        listItem.clear();
        adapter.notifyDataSetChanged();
        getOperationStatus(mDevice);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // A click is ignored whenever this 500 ms guard returns false.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.playing_button:
                // Opens the playing screen only when the queue has content and the host is a
                // SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager != null) {
                    if (mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()
                            && getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            case R.id.back_button:
                // close fragment
                getActivity().getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_up,
                                R.animator.fragment_slide_down)
                        .remove(STG30StateConfirmationFragment.this).commit();
                break;
            case R.id.btnUpdate:
                // A tap while a request is pending is dropped rather than queued.
                if (!isUpdate) {
                    update();
                }
                break;
        }
    }

    private void getOperationStatus(UpnpDevice device) {
        // The dialog uses the device manager's timeout constant and is shown before the request is
        // sent, so it covers the whole wait.
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30StateConfirmationFragment.this);
        waitDialog.show(getFragmentManager(), null);

        // A LinkedHashMap keeps insertion order, so "cmd" comes before "type" when the parameters
        // are iterated.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "get_status");
        params.put("type", "operation_inf");
        G30DeviceManager.getInstance().getOperationStatus(device, params, new G30Callback.G30CallbackResponse_GetOperationStatus() {
            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_GetOperationStatus> pair) {

                // With no activity the fragment is detached, so nothing can be posted to the UI
                // thread; the dialog is closed and the busy flag cleared.
                if (getActivity() == null || pair == null) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    isUpdate = false;
                    return;
                }

                // Only the response half of the pair is used; the error half is never read.
                final G30Response_GetOperationStatus response = pair.second;
                // With no response the list keeps the empty state that update() left and the
                // visibilities stay unchanged.
                if (response == null) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    isUpdate = false;
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        // A missing ripping status leaves the list empty and clears the busy flag.
                        // The other five statuses are read with no null check, so the response
                        // must carry them when ripping status is present.
                        if (response.getRipping_status() == null) {
                            isUpdate = false;
                            return;
                        }
                        // Only the exact string "active" adds a row. For example, ripping
                        // "active", backup "active" and the rest anything else give two rows:
                        // recording first, then backup, because the checks run in this fixed
                        // order.
                        if (response.getRipping_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusrec), ""));
                        }
                        if (response.getImport_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusimport), ""));
                        }
                        if (response.getBackup_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusbackup), ""));
                        }
                        if (response.getRestore_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusrestore), ""));
                        }
                        if (response.getEonkyo_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusdleonkyo), ""));
                        }
                        if (response.getTtrack_status().equals("active")) {
                            listItem.add(new Pair<>(getString(R.string.stg30_statusdlttrack), ""));
                        }
                        // The busy flag is cleared here after a full response has been applied,
                        // and on each early exit above.
                        isUpdate = false;
                        // An empty list shows the all-inactive text and hides the list. Otherwise
                        // the list is shown and the adapter is notified of the new rows.
                        if (listItem == null || listItem.size() <= 0) {
                            txtAllInactive.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            txtAllInactive.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
