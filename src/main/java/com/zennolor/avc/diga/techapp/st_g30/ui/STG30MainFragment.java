/*
 * Runs the main menu for an ST-G30 device. onCreate reads the device from the arguments and stores
 * it on the shared G30DeviceManager. onViewCreated lays out the screen for tablet or phone, fills
 * the list from STG30MainContent.ITEMS through STG30MainAdapter, requests product info and starts
 * a firmware check on the STG30FirmwareUpdate singleton. A firmware update needs two positive
 * checks, each followed by a confirming dialog, before STG30SoftwareUpgradeFragment opens. Buttons
 * open the now playing screen, leave the menu or send a CD tray command. onDestroyView stops the
 * adapter loop and device monitoring, then undoes the tablet or phone layout changes made while
 * the view was shown.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.STG30FirmwareUpdate;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30SoftwareUpgradeFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.QueueFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SettingBarFragment;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the serializable UpnpDevice; onCreate reads it, and a missing key sends the
     * fragment back off the stack.
     */
    public static final String ARG_DEVICE = "arg_device";

    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private ImageButton btnOpenCD;
    private ImageButton btnOpenCDPhone;
    /**
     * Optional listener set through init; it is checked for null before use.
     */
    private Callbacks callbacks;

    private UpnpDevice mDevice;
    private STG30MainAdapter adapter;
    private ListView listView;

    private QueueManager mQueueManager;

    /**
     * Call this before the view is torn down, or onDestroyView has nobody to notify.
     */
    public void init(Callbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * Called from onDestroyView after the adapter loop and device monitoring are stopped, but
     * before the tablet or phone controls are restored.
     */
    public interface Callbacks {
        void onDestroyViewCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A fragment restored from saved state removes itself and returns at once, so
        // mQueueManager and mDevice are never set for that instance.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_DEVICE)) {
            mDevice = (UpnpDevice) getArguments().getSerializable(ARG_DEVICE);

        } else if (mDevice == null) {
            // With no device argument the activity's back stack is popped, and the setUpnpDevice
            // call below still runs with mDevice as it stands.
            getActivity().getFragmentManager().popBackStack();
        }
        // Publishes the device on the G30DeviceManager singleton, which is state shared beyond
        // this fragment.
        G30DeviceManager.getInstance().setUpnpDevice(mDevice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_st_g30_main_phone, container, false);
        // On tablets the queue panel's title is hidden while this menu is up, and any exception
        // from showTitle is swallowed; onDestroyView shows the title again.
        if (UiUtils.isTablet(getActivity())) {
            QueueFragment queueFragment = (QueueFragment) getActivity().getFragmentManager().findFragmentById(R.id.queue_list_container);
            if (queueFragment != null) {
                try {
                    queueFragment.showTitle(false);
                } catch (Exception e) {

                }
            }
        } else {
            // On phones the setting bar's info button becomes clickable here and is made
            // unclickable again in onDestroyView; the cast expects a SettingBarFragment in that
            // container.
            Fragment settingBar = getFragmentManager().findFragmentById(R.id.setting_bar_container);
            if (settingBar != null) {
                ((SettingBarFragment) settingBar).setClickableInfoButton(true);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        btnOpenCD = (ImageButton) view.findViewById(R.id.open_cd_btn);
        btnOpenCD.setOnClickListener(this);
        btnOpenCDPhone = (ImageButton) view.findViewById(R.id.open_cd_btn_phone);
        btnOpenCDPhone.setOnClickListener(this);

        // On tablets the activity enters ST-G30 mode and switches display mode whenever it is not
        // QUEUE_NARROW, and the phone-only views are hidden; onDestroyView resets both the mode
        // and the display.
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity) getActivity()).setStg30Mode(true);

            if (((TabletActivity) getActivity()).getDisplayMode() != TabletActivity.DisplayMode.QUEUE_NARROW)
                ((TabletActivity) getActivity()).switchDisplayMode();
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
            btnOpenCDPhone.setVisibility(View.GONE);

        } else {
            // On phones the tablet-only open-CD button and the left gray line are hidden, leaving
            // open_cd_btn_phone as the only tray button.
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            btnOpenCD.setVisibility(View.GONE);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }

        // Title anchors depend on which buttons this layout keeps, so they are set once the layout
        // has been adjusted for the device type.
        adjustTitleLayout(txtTitle);

        if (mDevice != null) {
            txtTitle.setText(mDevice.getName());
        }

        listView = (ListView) view.findViewById(R.id.content_list);
        // The adapter also handles item clicks and receives this fragment and the device.
        adapter = new STG30MainAdapter(getActivity(), this, mDevice, STG30MainContent.ITEMS);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);


        // The update checks below take only a callback, so the singleton is given the device and
        // context first.
        STG30FirmwareUpdate.share().setmDevice(mDevice);
        STG30FirmwareUpdate.share().setmContext(getActivity());
        // Sent alongside the firmware check; its reply only updates the device's isJP flag.
        getProductInfo(mDevice);
        //检查设备是否可以升级
        STG30FirmwareUpdate.share().checkCanUpdateFirmware(new STG30FirmwareUpdate.firmwareCallBack() {
            @Override
            public void callBack(boolean canUpdate) {
                // Updating takes two confirmations: this dialog, then a second check and dialog.
                // Cancel does nothing, and the check runs again only when the view is recreated.
                // Nothing is offered once the menu has been left.
                if (canUpdate && isAdded()) {
                    new BaseDialog(getActivity(), getString(R.string.stg30_firmup_newfirm), new BaseDialog.Callbacks() {
                        @Override
                        public void clickOKButton() {
                            //检查是否可以开始下载固件
                            checkCanStartDownload();
                        }

                        @Override
                        public void clickCancelButton() {
                        }
                    }).show(getActivity().getFragmentManager(), null);

                }
            }
        });


    }

    /**
     * Second stage, reached only through OK on the first dialog. If the device reports that a
     * download may start and the fragment is still attached, a confirmation dialog opens
     * STG30SoftwareUpgradeFragment for mDevice; a false result or Cancel ends the flow silently.
     */
    private void checkCanStartDownload() {
        STG30FirmwareUpdate.share().checkCanStartUpdateFirmware(new STG30FirmwareUpdate.firmwareCallBack() {
            @Override
            public void callBack(boolean canStart) {
                //固件可以开始下载了
                if (canStart && isAdded()) {
                    new BaseDialog(getActivity(), getString(R.string.stg30_firmup_confirm), new BaseDialog.Callbacks() {
                        @Override
                        public void clickOKButton() {

                            FragmentUtil.startFragment(getActivity(), new STG30SoftwareUpgradeFragment(), mDevice, null);

                        }

                        @Override
                        public void clickCancelButton() {
                        }
                    }).show(getActivity().getFragmentManager(), null);

                }


            }
        });
    }


    /**
     * Constrains the title between the buttons. On tablets it sits left of the mirror back button;
     * on phones it sits between the back button and the now-playing wrapper. The view's layout
     * params must be RelativeLayout params.
     */
    private void adjustTitleLayout(TextView view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            lp.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.back_button);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is null if onViewCreated never ran.
        if (adapter != null) {
            adapter.isLoop = false;
        }

        DeviceManager.getInstance().stopMonitor(mDevice);

        // The host is notified before the tablet display mode or the phone setting bar is restored
        // below.
        if (this.callbacks != null) {
            this.callbacks.onDestroyViewCompleted();
        }

        // Reverses what onCreateView and onViewCreated changed: ST-G30 mode, display mode and
        // queue title on tablets, and the info button on phones.
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity) getActivity()).setStg30Mode(false);
            ((TabletActivity) getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
            QueueFragment queueFragment = (QueueFragment) getActivity().getFragmentManager().findFragmentById(R.id.queue_list_container);
            if (queueFragment != null) {
                queueFragment.showTitle(true);
            }
        } else {
            Fragment settingBar = getFragmentManager().findFragmentById(R.id.setting_bar_container);
            if (settingBar != null) {
                ((SettingBarFragment) settingBar).setClickableInfoButton(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.playing_button:
                // Opens now playing only when the queue holds content and the host is a
                // SelectSongActivity; otherwise the click does nothing. The button is hidden on
                // tablets.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;

            // Both tray buttons send the same command; each layout shows only one of them.
            case R.id.open_cd_btn:
            case R.id.open_cd_btn_phone:
                this.setCDTrayOperation(mDevice);
                break;
        }
    }

    private void setCDTrayOperation(UpnpDevice device) {
        // The wait dialog stays up for G30DeviceManager.WAITING_DIALOG_TIMEOUT, or until the reply
        // callback dismisses it first, whatever the result.
        WaitDialogFragment mUsbWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mUsbWaitDialog.show(getFragmentManager(), null);

        // A LinkedHashMap keeps cmd ahead of type in iteration order.
        Map<String, Object> queryString = new LinkedHashMap<String, Object>();
        queryString.put("cmd", "set_setup");
        queryString.put("type", "cd_tray");

        G30DeviceManager.getInstance().setCDTrayOperation(device, queryString, new G30Callback.G30CallBackRes_Base() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> data) {
                if (mUsbWaitDialog != null) {
                    mUsbWaitDialog.dismiss();
                }
                // A null reply ends the flow once the dialog is gone, and so does a non-null error
                // message from G30ErrorHandler.
                if (data == null) {
                    return;
                }

                Pair<G30ErrorResponse, G30Res_Base> errorChk = new Pair<>(data.first, data.second);

                G30ErrorHandler handler = G30ErrorHandler.getInstance(getActivity(), errorChk);

                if (handler.getErrorMessage() != null) {
                    return;
                }

                Util.runUIThread(STG30MainFragment.this, new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends get_setup with type product_inf. A null reply, a missing body, or a result other than
     * "ok" is ignored. Otherwise, on the UI thread, device.isJP becomes true exactly when the
     * destination equals "3" ignoring case. Nothing is written if the fragment has no activity.
     */
    private void getProductInfo(UpnpDevice device) {
        Map<String, Object> queryString = new LinkedHashMap<String, Object>();
        queryString.put("cmd", "get_setup");
        queryString.put("type", "product_inf");

        G30DeviceManager.getInstance().getModelInfo(device, queryString, new G30Callback.G30CallbackResponse_GetSetup() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetSetup> data) {

                if (data == null || data.second == null || data.second.getResult() == null || !data.second.getResult().equals("ok")) {
                    return;
                }

                final String des = data.second.getDestination();
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            device.isJP = des.equalsIgnoreCase("3");
                        }
                    });
                }
            }
        });
    }
}
