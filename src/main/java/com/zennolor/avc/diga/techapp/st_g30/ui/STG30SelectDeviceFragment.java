/*
 * Lists the ST-G30 units found among the media servers that the device manager reports, and opens
 * the main ST-G30 screen for the unit the user picks. Each DMS entry goes through getProductInfo,
 * which asks the unit for its product info and, when the model matches, stages an STG30-typed copy
 * in deviceListDMS. The UI thread then copies that staging list into deviceList, which is the list
 * the adapter draws. The DMS listener is registered in onViewCreated and removed in onDestroyView,
 * and it repeats this scan on each DMS list change while isCheckDevice is true. Picking a row
 * clears isCheckDevice, moves DMS monitoring to that unit and enables the setting menu, and
 * onDestroyViewCompleted undoes the flag and the menu.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for the phone header buttons and the list rows, and as the callback
 * target that STG30MainFragment receives through init.
 */
public class STG30SelectDeviceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, STG30MainFragment.Callbacks {

    private ImageButton mBackButton;
    private ImageButton mPlayingButton;
    private STG30SelectDeviceAdapter mAdapter;
    /**
     * Backing list given to the adapter; once the adapter exists it is only cleared and refilled
     * in place, so the adapter keeps seeing its contents.
     */
    private List<Device> deviceList;
    private TextView mNowPlayingTextView;
    private View mDividerLine;

    private QueueManager mQueueManager;
    /**
     * True while this screen reacts to DMS list changes; onItemClick sets it false and
     * onDestroyViewCompleted sets it back to true.
     */
    private boolean isCheckDevice = true;

    /**
     * Staging list that getProductInfo rebuilds; its contents are copied into deviceList on the UI
     * thread after a matching reply.
     */
    private List<Device> deviceListDMS;

    private DeviceListener mDeviceListener = new DeviceListener() {

        @Override
        public void onMonitorUpdated(Device dvc, boolean isActive) {

        }

        @Override
        public void onDeviceListUpdated(Device.DeviceType devType) {

            if (devType == Device.DeviceType.DMS && isCheckDevice) {
                List<Device> deviceListDMSCurrent = DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMS);

                // A non-empty list restarts staging and runs each UpnpDevice through
                // getProductInfo, so the visible rows change only when a reply arrives; a null or
                // empty list clears the rows at once.
                if (deviceListDMSCurrent != null && deviceListDMSCurrent.size() > 0) {
                    deviceListDMS.clear();

                    for (int i = 0; i < deviceListDMSCurrent.size(); i++) {
                        if (deviceListDMSCurrent.get(i) instanceof UpnpDevice) {
                            getProductInfo((UpnpDevice) deviceListDMSCurrent.get(i));
                        }
                    }
                } else {
                    // With no servers left no reply will come to clear the rows, so they are
                    // emptied here directly.
                    deviceList.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored by the system: drop this fragment instead of rebuilding it
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Set only on a fresh creation; onClick checks it for null before using it.
        mQueueManager = QueueManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_select_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTitleText = (TextView) view.findViewById(R.id.title_text);
        BackgroundColorUtility.SetColor(this, mTitleText, R.color.white_theme_text_color);

        adjustTitleLayout(mTitleText);
        BackgroundColorUtility.SetColor(this, mTitleText, R.color.white_theme_text_color);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
        mDividerLine = view.findViewById(R.id.title_divider_line2);
        // Tablets hide the header controls and attach no click listeners to them, so onClick only
        // receives these buttons on a phone.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            mBackButton.setVisibility(View.INVISIBLE);
            mPlayingButton.setVisibility(View.INVISIBLE);
            mNowPlayingTextView.setVisibility(View.INVISIBLE);
            mDividerLine.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
            mBackButton.setOnClickListener(this);
            mPlayingButton.setOnClickListener(this);
        }

        ListView mUsbList = (ListView) view.findViewById(R.id.usb_list);
        mUsbList.setOnItemClickListener(this);

        // Both lists are created again with each new view, so a rebuilt view starts with no rows
        // and queries every server again.
        deviceList = new ArrayList<>();

        deviceListDMS = new ArrayList<>();

        deviceList.addAll(deviceListDMS);

        mAdapter = new STG30SelectDeviceAdapter(getActivity(), deviceList);
        mUsbList.setAdapter(mAdapter);

        // Scans the servers that are already known, because the listener registered below fires
        // only on later changes.
        List<Device> deviceListDMSCurrent = DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMS);

        deviceListDMS.clear();

        if (deviceListDMSCurrent != null && deviceListDMSCurrent.size() > 0) {
            for (int i = 0; i < deviceListDMSCurrent.size(); i++) {
                if (deviceListDMSCurrent.get(i) instanceof UpnpDevice) {
                    getProductInfo((UpnpDevice) deviceListDMSCurrent.get(i));
                }
            }
        }

        // Registered last, after the lists and the adapter exist, because the listener writes to
        // both; onDestroyView removes it.
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);
    }

    /**
     * Anchors the title to the left of whichever element this layout keeps: the back-button mirror
     * on a tablet, the now-playing wrapper on a phone.
     */
    private void adjustTitleLayout(TextView titleText) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            lp.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            lp.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
    }

    @Override
    public void onClick(View v) {
        // Uses the same click gate, with the same 500L argument, as onItemClick and the settings
        // adapter.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_button:
                // Records that the home menu should come back with the playing screen off, then
                // restores the previous destination before closing the activity.
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                prevHome();
                getActivity().finish();
                break;

            case R.id.playing_button:
                // Opens the playing screen only when the queue holds content or the destination is
                // a Technics device on the Spotify selector, and only when the host is
                // SelectSongActivity.
                if (((mQueueManager != null) && (mQueueManager.getContentList() != null) && (!mQueueManager.getContentList().isEmpty())) || isSelectedSpotifySelector()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
        }
    }

    /**
     * A missing or non-Technics destination gives false without calling getCurrentSelector.
     */
    private boolean isSelectedSpotifySelector() {
        Device tec = PlaybackManager.getInstance().getDestination();
        Selector currentSel = null;
        if ((tec != null) && tec.isTechnics()) {
            currentSel = ((TechnicsDevice) tec).getCurrentSelector();
        }
        boolean ret = (currentSel != null) && (currentSel == Selector.SPOTIFY);
        return ret;
    }

    /**
     * Restores the last saved speaker as the playback destination when one is stored; the queue is
     * switched away from USB in either case.
     */
    public void prevHome() {
        Device speaker = TechAppLastData.getLastSpeaker(getActivity());
        if (speaker != null) {
            PlaybackManager.getInstance().setDestination(speaker, false);
        }

        QueueManager.getInstance().changeUsbQueue(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        // Every row is an UpnpDevice, because deviceList is filled only from deviceListDMS, which
        // holds rows already shown and STG30 copies.
        UpnpDevice device = (UpnpDevice) parent.getItemAtPosition(position);
        updateMonitorServer(device);

        STG30MainFragment fragment = new STG30MainFragment();
        // init(this) passes this fragment to the main screen, which later calls
        // onDestroyViewCompleted on it.
        fragment.init(this);

        Bundle args = new Bundle();
        args.putSerializable("arg_device", device);
        fragment.setArguments(args);

        FragmentUtil.startFragment(getActivity(), fragment, device, null);

        // Freezes the list while the main screen is open, so DMS changes do not reshuffle it
        // underneath.
        isCheckDevice = false;

        if (getActivity() instanceof TabletActivity) {
            ((TabletActivity) getActivity()).addItemTablet(SelectSourceContent.MenuItem.TECHNICS_SETTING);
            ((TabletActivity) getActivity()).setUpnpDevice(device);
        } else if (getActivity() instanceof SelectSongActivity) {
            ((SelectSongActivity) getActivity()).setEnableTechnisSetting(true);
            ((SelectSongActivity) getActivity()).setUpnpDevice(device);
        }

        // Reads the static flag shared with STG30SettingContent; when it is false the unit is told
        // to turn auto_dl_ttrack_launch off.
        if (!STG30SettingContent.isJP) {
            setContentDLTechnics(device, false);
        }
    }

    /**
     * Sends a set_setup request for auto_dl_ttrack_launch with status on for true and off for
     * false; the reply callback does nothing with the result.
     */
    private void setContentDLTechnics(UpnpDevice mDevice, boolean enable) {

        // A LinkedHashMap keeps cmd, type and status in insertion order within the request.
        Map<String, Object> parameter = new LinkedHashMap<String, Object>();

        parameter.put("cmd", "set_setup");
        parameter.put("type", "auto_dl_ttrack_launch");

        if (enable)
            parameter.put("status", "on");
        else {
            parameter.put("status", "off");
        }

        G30DeviceManager.getInstance().setContentDLTechnic(mDevice, parameter, new G30Callback.G30CallBackRes_Base() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> args) {

            }
        });
    }

    /**
     * A null device does nothing; otherwise each monitored DMS is stopped before the chosen device
     * starts being monitored, so the selection takes the place of earlier servers.
     */
    private void updateMonitorServer(Device selectedDevice) {
        if (selectedDevice == null) return;
        DeviceManager deviceMng = DeviceManager.getInstance();
        List<Device> monitoringDeviceList = deviceMng.getMonitoringDeviceList();
        // Stop all DMS
        for (Device dev : monitoringDeviceList) {
            if (dev.isDms()) {
                deviceMng.stopMonitor(dev);
            }
        }
        // Change DMS to new selectedDevice
        deviceMng.startMonitor(selectedDevice);
    }

    /**
     * Devices already in deviceList are kept in deviceListDMS without a new query. The others are asked for product_inf, and only an
     * "ok" reply whose model, upper-cased, contains "ST-G30" adds an STG30-typed copy, at most
     * once per UUID.
     */
    private void getProductInfo(final UpnpDevice device) {

        boolean isExists = false;

        // Matches against the rows already shown through UpnpDevice.compare; a match is kept
        // without a new request, and the contains check stops it from being staged twice.
        for (Device d : deviceList) {
            if (d instanceof UpnpDevice) {
                if (((UpnpDevice) d).compare(device)) {
                    isExists = true;
                    if (!deviceListDMS.contains(d))
                        deviceListDMS.add(d);
                    break;
                }
            }
        }

        if (isExists)
            return;

        // Notifies the adapter before the request; deviceList has not changed at this point, so
        // the rows stay as they are.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        // The request map holds cmd get_setup and then type product_inf, in insertion order.
        Map<String, Object> request = new LinkedHashMap<String, Object>();

        request.put("cmd", "get_setup");
        request.put("type", "product_inf");

        G30DeviceManager.getInstance().getModelInfo(device, request,
                new G30Callback.G30CallbackResponse_GetSetup() {

                    @Override
                    public void result(
                            Pair<G30ErrorResponse, G30Response_GetSetup> args) {

                        // A null pair, a null response, a result other than ok, or another model
                        // drops the device with no row; a model of st-g30 passes because it is
                        // upper-cased before the check.
                        if (args != null && args.second != null && args.second.getResult() != null && args.second.getResult().equals("ok") && args.second.getModel().toUpperCase().contains("ST-G30")) {
                            boolean isExited = false;

                            // Compares by UUID so that two replies for the same unit, for example
                            // after two quick DMS changes, add it only once.
                            for (Device d : deviceListDMS) {
                                if (d instanceof UpnpDevice) {
                                    if (((UpnpDevice) d).getUuid().equals(device.getUuid())) {
                                        isExited = true;
                                        break;
                                    }
                                }
                            }

                            if (!isExited) {
                                // The copy takes the STG30 type together with the source's name,
                                // UUID, IP, icons, EQ flag and protocol info.
                                UpnpDevice deviceData = new UpnpDevice(device.getName(), Device.DeviceType.STG30);
                                deviceData.setUuid(device.getUuid());
                                deviceData.setIp(device.getIp());
                                deviceData.setIconId(device.getIconId());
                                deviceData.setIconUri(device.getIconUri());
                                deviceData.setHasEq(device.hasEq());
                                deviceData.setProtocolInfo(device.getProtocolInfo());

                                // The per-device isJP flag is true only when the reply's
                                // destination reads "3", ignoring case.
                                deviceData.isJP = args.second.getDestination().equalsIgnoreCase("3");

                                deviceListDMS.add(deviceData);
                            }

                            // A detached fragment has no activity, so the staged device is kept
                            // but no UI refresh is posted.
                            if (getActivity() == null)
                                return;

                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Replaces the shown rows with the whole staging list on the
                                    // UI thread, and notifies the adapter there.
                                    deviceList.clear();
                                    deviceList.addAll(deviceListDMS);

                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Called back by STG30MainFragment once its view is gone; it turns DMS tracking back on and
     * removes the setting menu and the device from the host activity.
     */
    @Override
    public void onDestroyViewCompleted() {
        isCheckDevice = true;

        if (getActivity() instanceof TabletActivity) {
            ((TabletActivity) getActivity()).removeItemTablet(SelectSourceContent.MenuItem.TECHNICS_SETTING);
            ((TabletActivity) getActivity()).setUpnpDevice(null);
        } else if (getActivity() instanceof SelectSongActivity) {
            ((SelectSongActivity) getActivity()).setEnableTechnisSetting(false);
            ((SelectSongActivity) getActivity()).setUpnpDevice(null);
        }
    }
}
