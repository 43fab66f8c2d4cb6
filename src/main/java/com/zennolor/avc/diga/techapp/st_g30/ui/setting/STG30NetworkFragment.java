/*
 * Shows a network settings list for one UPnP device and fills it from the device. onCreate reads
 * the device from the "arg_device" argument. onViewCreated builds an adapter over the shared
 * STG30NetworkContent.ITEMS list, shows a wait dialog and sends five requests through
 * G30DeviceManager: friendly name, MAC address, DHCP, proxy and Samba. Each callback counts toward
 * closing the wait dialog; on success it posts a UI-thread task that edits one item in
 * STG30NetworkContent and refreshes the adapter. Tapping a row opens an edit or detail screen, and
 * edit screens report back through showFriendlyName and updateStateProxy.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DHCP;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetState;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Proxy;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.EditFriendlyNameDialog;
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
 * Network screen of Setting menu
 * Manage views of the networking screen
 */
public class STG30NetworkFragment extends BaseFragment implements View.OnClickListener, EditFriendlyNameDialog.Callbacks, STG30EditFriendlyNameFragment.Callbacks, AdapterView.OnItemClickListener, STG30ProxyServerFragment.Callbacks {
    /**
     * Only looked up on phone layouts, so this and btnBack stay null on tablets.
     */
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private Button btnCancel;
    /**
     * Used only by the MAC address callback. Once it is set, it is never cleared here, so later
     * null-MAC responses show no further dialog.
     */
    private SimpleDialog dialog;
    private ListView listView;
    private STG30networkAdapter adapter;
    /**
     * Kept from a successful DHCP response. While it is null, tapping the DHCP row does nothing.
     */
    protected G30Response_DHCP mG30Response_DHCP;
    /**
     * Kept from a successful proxy response. While it is null, tapping the proxy row does nothing.
     */
    private G30Response_Proxy mG30Response_Proxy;
    /**
     * Counts finished callbacks of the five requests sent from onViewCreated. Every callback adds
     * one, whether it succeeded or failed.
     */
    private int mTotalRequest;
    private UpnpDevice mDevice;
    private WaitDialogFragment mWaitDialog;
    private QueueManager mQueueManager;
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    /**
     * Argument key under which the proxy response is passed to STG30ProxyServerFragment.
     */
    private static final String ARG_RESPONSE_PROXY = "ARG_RESPONSE_PROXY";
    /**
     * Argument key for the current friendly name, passed to STG30EditFriendlyNameFragment on
     * phones.
     */
    public static final String ARG_FRIENDLY_NAME = "arg_friendly_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance removes itself and returns early, so mQueueManager and mDevice stay
        // null and no back-stack listener is registered.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // Without arguments the method also returns before registering the back-stack listener,
        // leaving mDevice null.
        if (args == null) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        // The adapter reads the shared STG30NetworkContent items. Refreshing on every push or pop
        // lets this list show values changed while another fragment was on top. The listener is
        // stored so onDestroy can unregister it.
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering keeps the FragmentManager from holding this fragment and calling the
        // adapter after it is destroyed.
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Tablet and phone use different layouts. onViewCreated relies on the phone layout alone
        // having the playing and back buttons.
        if (UiUtils.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.fragment_st_g30_network, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_st_g30_network_phone, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting for Phone
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);

            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            btnBack = (ImageButton) view.findViewById(R.id.back_button);
            btnBack.setOnClickListener(this);

            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }

        // Title
        TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
        BackgroundColorUtility.SetColor(this, tvTitle, R.color.white_theme_text_color);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.content_list);

        // Initialize the data for list view when view is created
        STG30NetworkContent.resetItem();

        adapter = new STG30networkAdapter(getActivity(), STG30NetworkContent.ITEMS);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A restored instance is being removed and has no device, so it sends nothing.
        if (savedInstanceState != null) {
            return;
        }

        //Show loading
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        // Reset before the five requests so that the threshold of 5 in the callbacks counts only
        // this batch.
        mTotalRequest = 0;

        // Get friendly name from server to set to MenuItem
        getFriendlyName(mDevice);

        // Get MAC Address from server to set to MenuItem
        getMacAdd(mDevice);

        // Get DHCP status from server to set to MenuItem
        getDHCPSetting(mDevice);

        // Get Proxy server status from server to set to MenuItem
        getProxySetting(mDevice);

        // Get file sharing (Samba) status from server to set to MenuItem
        getSambatting(mDevice);
    }

    @Override
    public void onClick(View view) {
        // sequential click filter
        if (!UiUtils.isEnabledClick(500)) return;

        switch (view.getId()) {
            // Cancel and back both remove this fragment through FragmentUtil.
            case R.id.btnCancel:
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;

            case R.id.playing_button:
                // Opens the playing screen only when the queue has at least one content item and
                // the host is a SelectSongActivity. Otherwise the tap does nothing, and the case
                // then falls into default, which only breaks.
                if (mQueueManager != null) {
                    if (mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                        if (getActivity() instanceof SelectSongActivity) {
                            ((SelectSongActivity) getActivity()).startPlayingActivity();
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * Sends get_setup for the friendly name. LinkedHashMap keeps "cmd" ahead of "type" in
     * insertion order.
     */
    private void getFriendlyName(UpnpDevice device){
        //Call api to get friendly name
        Map<String, Object> mapCmdFriendlyName = new LinkedHashMap<String, Object>();
        mapCmdFriendlyName.put("cmd", "get_setup");
        mapCmdFriendlyName.put("type", "friendry_name");
        G30DeviceManager.getInstance().getFriendlyName(device, mapCmdFriendlyName, new G30Callback.G30CallbackResponse_GetSetup() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetSetup> response) {
                mTotalRequest++;

                // Each of the five requests adds one here when its callback runs. The count starts
                // at 0 in onViewCreated and the wait dialog is dismissed once it reaches 5. A
                // failed request dismisses the dialog at once in its else branch, whatever the
                // count.
                if (mWaitDialog != null && mTotalRequest >= 5) {
                    mWaitDialog.dismiss();
                }

                // The typed response pair is copied into a raw Pair for G30ErrorHandler. A null
                // error message from the handler is the only test for success here.
                Pair errorResponse = new Pair<>(response.first, response.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                if (errorHandler.getErrorMessage() == null) {
                    final G30Response_GetSetup responseGetSetup = response.second;

                    Activity activity = getActivity();
                    // A detached fragment has no activity, so nothing is posted to the UI. The
                    // request has still been counted.
                    if (activity == null) {
                        return;
                    }
                    // List changes and dialogs are done on the UI thread, so the code does not
                    // depend on which thread delivers the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseGetSetup.getName() != null) {
                                STG30NetworkContent.editValueItem(STG30NetworkContent.MenuItem.FIENDLY_NAME, responseGetSetup.getName());
                                adapter.notifyDataSetChanged();
                            } else {
                                // The activity is checked again inside the posted task, because
                                // the fragment can detach between posting and running.
                                if (getActivity() == null) {
                                    return;
                                }
                                // A success response with a null name shows the abnormal-error
                                // message, with "name is NULL" as its format argument.
                                SimpleDialog dialog = new SimpleDialog(getActivity(), getResources()
                                        .getString(R.string.st_abnormal_err_msg, "name is NULL"), null);
                                dialog.show(getFragmentManager(), null);
                            }
                        }
                    });
                } else {
                    //dismiss loading
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends get_status for the MAC address, using the same counting and error path as
     * getFriendlyName.
     */
    private void getMacAdd(UpnpDevice device){
        //Call api to get MAC Address
        Map<String, Object> mapCmdMacAddr = new LinkedHashMap<String, Object>();
        mapCmdMacAddr.put("cmd", "get_status");
        mapCmdMacAddr.put("type", "mac_inf");
        G30DeviceManager.getInstance().getMacAdd(device, mapCmdMacAddr, new G30Callback.G30CallbackResponse_GetState() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetState> response) {
                mTotalRequest++;

                if (mWaitDialog != null && mTotalRequest >= 5) {
                    mWaitDialog.dismiss();
                }

                Pair errorResponse = new Pair<>(response.first, response.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                if (errorHandler.getErrorMessage() == null) {
                    final G30Response_GetState responseGetSetup = response.second;

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseGetSetup.getMac_addr() != null) {
                                STG30NetworkContent.editValueItem(STG30NetworkContent.MenuItem.MAC_ADDR, responseGetSetup.getMac_addr());
                                adapter.notifyDataSetChanged();
                            } else {
                                if (getActivity() == null) {
                                    return;
                                }
                                // With a null MAC, the response's own result message is shown
                                // instead of a fixed text, at most once per fragment instance.
                                if (dialog == null) {
                                    dialog = new SimpleDialog(getActivity(), responseGetSetup.getResultStringMessage(getActivity()), null);
                                    dialog.show(getFragmentManager(), null);
                                }
                            }
                        }
                    });
                } else {
                    //dismiss loading
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends get_setup for DHCP. Its response fills both the IP address row and the DHCP state row.
     */
    private void getDHCPSetting(UpnpDevice device){
        Map<String, Object> mapCmd = new LinkedHashMap<String, Object>();
        mapCmd.put("cmd", "get_setup");
        mapCmd.put("type", "dhcp_launch");

        G30DeviceManager.getInstance().getDHCPSetting(device, mapCmd, new G30Callback.G30CallbackResponse_DHCP() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_DHCP> response) {
                mTotalRequest++;

                if (mWaitDialog != null && mTotalRequest >= 5) {
                    mWaitDialog.dismiss();
                }

                Pair errorResponse = new Pair<>(response.first, response.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                if (errorHandler.getErrorMessage() == null) {
                    // Stored before the activity check, so the DHCP row can open its detail screen
                    // even if this callback finds no activity.
                    mG30Response_DHCP = response.second;
                    final G30Response_DHCP responseDHCP = response.second;

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // STG30Util.intToIp turns the IP value into display text. IP and
                            // status are checked separately, so a null IP shows a dialog but the
                            // status is still processed.
                            if (responseDHCP.getIp() != null) {
                                STG30NetworkContent.editValueItem(STG30NetworkContent.MenuItem.IP_ADDR, STG30Util.intToIp(responseDHCP.getIp()));
                            } else{
                                if (getActivity() == null) {
                                    return;
                                }
                                SimpleDialog dialog = new SimpleDialog(getActivity(), getResources()
                                        .getString(R.string.st_abnormal_err_msg, "IP is NULL"), null);
                                dialog.show(getFragmentManager(), null);
                            }

                            if (responseDHCP.getStatus() != null) {                         //status
                                String statusDisp = "";
                                // Only "on" gives the On label. Any other non-null value, such as
                                // "off" or an empty string, shows Off.
                                if (responseDHCP.getStatus().equals("on")) {
                                    statusDisp = getString(R.string.stg30_on);
                                } else {
                                    statusDisp = getString(R.string.stg30_off);
                                }
                                STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.DHCP, statusDisp);
                            } else{
                                // This early return also skips the notifyDataSetChanged below, so
                                // an IP set just above is not redrawn until the next refresh.
                                if (getActivity() == null) {
                                    return;
                                }
                                SimpleDialog dialog = new SimpleDialog(getActivity(), getResources()
                                        .getString(R.string.st_abnormal_err_msg, "DHCP is NULL"), null);
                                dialog.show(getFragmentManager(), null);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    //dismiss loading
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends get_setup for the proxy. Unlike DHCP, a null status here leaves the proxy row
     * unchanged and shows no dialog.
     */
    private void getProxySetting(UpnpDevice device){
        Map<String, Object> mapCmdProxy = new LinkedHashMap<String, Object>();
        mapCmdProxy.put("cmd", "get_setup");
        mapCmdProxy.put("type", "proxy");
        G30DeviceManager.getInstance().getProxySetting(device, mapCmdProxy, new G30Callback.G30CallbackResponse_Proxy() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_Proxy> response) {
                mTotalRequest++;

                if (mWaitDialog != null && mTotalRequest >= 5) {
                    mWaitDialog.dismiss();
                }

                Pair errorResponse = new Pair<>(response.first, response.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                if (errorHandler.getErrorMessage() == null) {
                    // Saved so that tapping the proxy row can pass this response to
                    // STG30ProxyServerFragment.
                    mG30Response_Proxy = response.second;
                    final G30Response_Proxy responseProxy = response.second;

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseProxy.getStatus() != null) {
                                String statusDisp = "";
                                if (responseProxy.getStatus().equals("on")) {
                                    statusDisp = getString(R.string.stg30_on);
                                } else {
                                    statusDisp = getString(R.string.stg30_off);
                                }
                                STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.PROXY_SERVER, statusDisp);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    //dismiss loading
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends get_setup with type samba_launch and writes the result to the file sharing row. Like
     * the proxy request, a null status is silently ignored.
     */
    private void getSambatting(UpnpDevice device){
        Map<String, Object> mapCmdProxy = new LinkedHashMap<String, Object>();
        mapCmdProxy.put("cmd", "get_setup");
        mapCmdProxy.put("type", "samba_launch");
        G30DeviceManager.getInstance().getSambaSetting(device, mapCmdProxy, new G30Callback.G30CallBackResponse_Status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_Status> response) {
                mTotalRequest++;

                if (mWaitDialog != null && mTotalRequest >= 5) {
                    mWaitDialog.dismiss();
                }

                Pair errorResponse = new Pair<>(response.first, response.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), errorResponse);
                if (errorHandler.getErrorMessage() == null) {
                    final G30Response_Status responseResult = response.second;

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseResult.getStatus() != null) {
                                String statusDisp = "";
                                // The mapping matches the other status rows: "on" gives the On
                                // label, and any other non-null value gives Off.
                                if (responseResult.getStatus().equals("on")) {
                                    statusDisp = getString(R.string.stg30_on);
                                } else {
                                    statusDisp = getString(R.string.stg30_off);
                                }
                                STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.FILE_SHARING, statusDisp);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    //dismiss loading
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void dialogDismiss(String err) {
        FragmentUtil.gotoFragment(getActivity(), STG30SelectDeviceFragment.class);
    }

    @Override
    public void showFriendlyName(String friendlyName) {
        STG30NetworkContent.editValueItem(STG30NetworkContent.MenuItem.FIENDLY_NAME, friendlyName);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        STG30NetworkContent.STG30NetworkItem item = (STG30NetworkContent.STG30NetworkItem) parent.getItemAtPosition(position);

        // Rows are told apart by their MenuItem id, not by their position, so reordering
        // STG30NetworkContent does not change what each row opens.
        switch (item.id) {
            case FIENDLY_NAME:
                // Tablets edit the name in a dialog that gets the device, the current value and
                // this fragment as its callback. Phones push STG30EditFriendlyNameFragment with
                // the current value under ARG_FRIENDLY_NAME.
                if (UiUtils.isTablet(getActivity())) {
                    EditFriendlyNameDialog dialog = new EditFriendlyNameDialog();
                    dialog.init(getActivity(), mDevice, item.value, this);
                    dialog.show(getFragmentManager(), null);
                } else {
                    STG30EditFriendlyNameFragment fragment = new STG30EditFriendlyNameFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(ARG_FRIENDLY_NAME, item.value);
                    fragment.setArguments(bundle);

                    FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                }
                break;
            case DHCP:
                // Opens the network detail screen with the stored DHCP response under
                // "arg_response_dhcp". Before the DHCP request succeeds, the tap is ignored.
                if (mG30Response_DHCP != null) {
                    Fragment networkDetailFrag = new STG30NetworkDetailFragment();                   //network detail

                    Bundle args = new Bundle();
                    args.putSerializable("arg_response_dhcp", mG30Response_DHCP);
                    networkDetailFrag.setArguments(args);

                    FragmentUtil.startFragment(getActivity(), networkDetailFrag, mDevice, null);
                }
                break;
            case PROXY_SERVER:
                // Ignored until a proxy response has arrived. init(this) gives the proxy screen
                // this fragment as the target for updateStateProxy.
                if (mG30Response_Proxy != null) {
                    STG30ProxyServerFragment proxyServerFrag = new STG30ProxyServerFragment();
                    proxyServerFrag.init(this);

                    Bundle args = new Bundle();
                    args.putSerializable(ARG_RESPONSE_PROXY, mG30Response_Proxy);
                    proxyServerFrag.setArguments(args);

                    FragmentUtil.startFragment(getActivity(), proxyServerFrag, mDevice, null);
                }
                break;
            case FILE_SHARING:
                // File sharing always opens, with only the device, because it does not depend on a
                // stored response.
                FragmentUtil.startFragment(getActivity(), new STG30FileSharingFragment(), mDevice, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateStateProxy(String state) {
        STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.PROXY_SERVER, state);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
