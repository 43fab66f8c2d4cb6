/*
 * Shows a dialog that lists playback destinations in sections (this phone, Bluetooth, DLNA
 * renderers, STG30 USB audio) and switches playback to the row the user taps. onCreateDialog
 * builds the list from DeviceManager through getSpeakerList and registers device and playback
 * listeners, which onDestroyView removes. When the STG30 display setting is 0, it also starts
 * asynchronous USB-audio queries whose callbacks rebuild the shared selectSpeakerItems list on the
 * UI thread. A tap goes through selectSpeaker, which may first request READ_PHONE_STATE for
 * Bluetooth and resume from onRequestPermissionsResult; the playback listener then saves the
 * speaker and either closes the dialog or shows an error. Dismissal is passed to the target
 * fragment when it implements OnSelectSpeakerDialogListener.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.Device.DeviceType;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.SelfDevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectSpeakerDialogFragment extends MyDialogFragment implements AdapterView.OnItemClickListener,
         DialogInterface.OnDismissListener, AbsListView.OnScrollListener {
    /**
     * onRequestPermissionsResult matches this request code to decide whether to resume the pending
     * Bluetooth selection.
     */
    private static final int PERMISSION_REQUEST_CODE_READ_PHONE_STATE = 1;

    /**
     * Adapter over selectSpeakerItems; every refresh mutates that same list instance and then
     * notifies the adapter, so the list must not be reassigned after onCreateDialog.
     */
    private SelectSpeakerAdapter mAdapter;
    /**
     * Assigned as a side effect of isTechnicsDevice; selectSpeaker reads the destination through
     * it right after that call returns true.
     */
    private PlaybackManager mPLaybackManager;
    /**
     * Wait dialog shown while a destination connects; the playback callback dismisses it, and so
     * does selectSpeaker when the chosen device is already the destination.
     */
    private WaitDialogFragment mWaitDialogFragment;
    private QueueManager mQueueManager;
    /**
     * Backing list shared by the adapter and all refresh paths: each section is a header item
     * followed by that section's devices.
     */
    private ArrayList<SelectSpeakerItem> selectSpeakerItems;
    /**
     * Holds the tapped item across the permission request so that onRequestPermissionsResult can
     * pass it back into selectSpeaker.
     */
    private SelectSpeakerItem mSelectedItem;

    /**
     * Set when a Bluetooth connection fails and playback falls back to the self device; the next
     * successful connection (that fallback) then leaves the dialog open and clears the flag.
     */
    private boolean mIsBluetoothSpeakerDisconnected = false;

    /**
     * The target fragment receives the dismiss callback in onDismiss; request code 0 is not read
     * anywhere in this class.
     */
    public static SelectSpeakerDialogFragment newInstance(final Fragment targetFragment) {
        final SelectSpeakerDialogFragment f = new SelectSpeakerDialogFragment();
        f.setCancelable(true);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    /**
     * Fills the list synchronously from DeviceManager; USB-audio queries started here may later
     * replace its contents. The listeners registered here must stay paired with the removals in
     * onDestroyView.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View contentView = BackgroundColorUtility.inflateView(this, R.layout.fragment_dialog_select_speaker, null, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contentView.getContext());

        final ListView listView = (ListView)contentView.findViewById(R.id.list_speaker);
        selectSpeakerItems = new ArrayList<>();
        selectSpeakerItems.addAll(getSpeakerList());
        mAdapter = new SelectSpeakerAdapter(getActivity(), selectSpeakerItems);

        // The USB-audio entries are queried only when the STG30 display setting reads 0; any other
        // value leaves just DeviceManager's devices in the list.
        if (STG30DisplaySettingUtility.getCurrentSetting(getActivity()) == 0) {
            getUSBDAC();
        }

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        BackgroundColorUtility.SetColor(contentView, R.color.white_theme_background_color);

        builder.setView(contentView);

        // Listeners are registered after mAdapter and selectSpeakerItems exist, because their
        // callbacks touch both.
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    // Queries the USB audio setting of the connected device and of the host serving the current content
    private void getUSBDAC() {
        // When G30DeviceManager already knows an STG30 device, the query is sent with a null
        // device, and the manager decides the target.
        if (G30DeviceManager.getInstance().getUpnpDevice() != null) {
            getAudioUsbSetting(null);
        }

        mQueueManager = QueueManager.getInstance();
        final Content content = mQueueManager.getCurrentContent();
        if (content != null) {
            // URL of the first resource of the current queue content; it stays empty when there is
            // no resource list, no first entry or no URL.
            String url = "";
            if (content.getResList() != null && content.getResList().size() > 0 && content.getResList().get(0) != null) {
                if (content.getResList().get(0).getUrl() != null) {
                    url = content.getResList().get(0).getUrl();
                }
            }
            // Temporary STG30 device, addressed by the host part of the content URL converted with
            // STG30Util.ipToInt.
            final UpnpDevice upnpdevice = new UpnpDevice("USB-AUDIO", Device.DeviceType.STG30);
            if (url != null) {
                try {
                    // URI.getHost returns null for an empty or relative string, so empty content
                    // skips the query; a malformed URL throws and is only logged.
                    String ip = new URI(url).getHost();
                    if (ip != null) {
                        ip = ip.replace("http://", "");
                        upnpdevice.setIp(STG30Util.ipToInt(ip));
                        getAudioUsbSettingFromContent(upnpdevice);
                    }
                } catch (final URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
    }

    /**
     * Builds the list in a fixed order: self, then Bluetooth, then DLNA. Each non-empty group adds
     * a header item (isSection true) that wraps a placeholder device, then its real devices
     * (isSection false). Null or empty groups add nothing, so with no devices the list is empty.
     * Example: one self device and two DMR devices give five items: self header, self device, DLNA
     * header, and the two renderers.
     */
    private ArrayList<SelectSpeakerItem> getSpeakerList(){
        final DeviceManager deviceManager = DeviceManager.getInstance();
        final ArrayList<SelectSpeakerItem> deviceList = new ArrayList<>();
        final List<Device> bluetoothDeviceList = deviceManager.getDeviceList(DeviceType.BLUETOOTH);
        final List<Device> upnpDeviceList = deviceManager.getDeviceList(DeviceType.DMR);
        final List<Device> rendererDeviceList = deviceManager.getDeviceList(DeviceType.SELF);
        if (rendererDeviceList != null && rendererDeviceList.size() != 0) {
            final SelfDevice selfDevice = new SelfDevice();
            deviceList.add(new SelectSpeakerItem(selfDevice, Device.DeviceType.SELF, true));
            for(int i = 0; i < rendererDeviceList.size(); i++){
                deviceList.add(new SelectSpeakerItem(rendererDeviceList.get(i), rendererDeviceList.get(i).getDeviceType(), false));
            }
        }
        if (bluetoothDeviceList != null &&  bluetoothDeviceList.size() != 0) {

            final BluetoothDevice bluetoothDevice = new BluetoothDevice(getString(R.string.selector_bluetooth));
            deviceList.add(new SelectSpeakerItem(bluetoothDevice, DeviceType.BLUETOOTH, true));

            for(int i = 0; i < bluetoothDeviceList.size(); i++){
                deviceList.add(new SelectSpeakerItem(bluetoothDeviceList.get(i), bluetoothDeviceList.get(i).getDeviceType(), false));
            }
        }
        if (upnpDeviceList != null && upnpDeviceList.size() != 0) {
            final UpnpDevice upnpDevice = new UpnpDevice(getString(R.string.dlna), Device.DeviceType.DMR);
            deviceList.add(new SelectSpeakerItem(upnpDevice, Device.DeviceType.DMR, true));

            for(int i = 0; i < upnpDeviceList.size(); i++){
                deviceList.add(new SelectSpeakerItem(upnpDeviceList.get(i), upnpDeviceList.get(i).getDeviceType(), false));
            }
        }
        return deviceList;
    }


    /**
     * Also caches PlaybackManager in mPLaybackManager; selectSpeaker relies on that cache to read
     * the Technics destination.
     */
    private boolean isTechnicsDevice(){
        mPLaybackManager = PlaybackManager.getInstance();
        return (mPLaybackManager != null) && (mPLaybackManager.getDestination() != null) && (mPLaybackManager.getDestination() instanceof TechnicsDevice);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final  int position, final long id) {
        // Taps that UiUtils.isEnabledClick(500) rejects return before any wait dialog or
        // connection starts.
        if(!UiUtils.isEnabledClick(500)) {
            return;
        }

        final SelectSpeakerItem item = (SelectSpeakerItem) parent.getItemAtPosition(position);
        selectSpeaker(item);
    }

    /**
     * On API 23 and later, Bluetooth needs READ_PHONE_STATE: without it, the method requests the
     * permission and returns, and it is re-entered later with mSelectedItem. Otherwise it shows
     * the wait dialog and sets the destination. Picking the UPnP device whose UUID matches the
     * current Technics destination only closes both dialogs. STG30 devices also get a USB-audio
     * enable request, and success of that request sets the destination again.
     */
    private void selectSpeaker(final SelectSpeakerItem item) {
        if (item.device instanceof BluetoothDevice) {
            mSelectedItem = item;
            final int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE_READ_PHONE_STATE);
                return;
            }
        }

        // Arguments: not cancelable (false), a 60000 ms timeout, and this fragment.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000, this);
        mWaitDialogFragment.show(getFragmentManager(), null);

        // Comparing UUIDs keeps the app from reconnecting to the Technics device that is already
        // the destination.
        if((item.device != null) && (item.device instanceof UpnpDevice) && isTechnicsDevice()){
            final UpnpDevice device = (UpnpDevice)item.device;
            final TechnicsDevice techDevice = (TechnicsDevice) mPLaybackManager.getDestination();

            if(device.getUuid().equals(techDevice.getUuid())){
                if(mWaitDialogFragment != null){
                    mWaitDialogFragment.dismiss();
                    mWaitDialogFragment = null;
                }

                dismiss();
            }else{
                PlaybackManager.getInstance().setDestination(item.device, true);
            }
        } else {
            PlaybackManager.getInstance().setDestination(item.device, true);
        }

        // STG30 devices also get vbus switched on; when that request succeeds, setAudioUsb sets
        // the destination a second time.
        if (item.device != null && item.device instanceof UpnpDevice) {
            final UpnpDevice device = (UpnpDevice) item.device;
            if (device.getDeviceType() == Device.DeviceType.STG30) {
                setAudioUsb(device);
            }
        }
    }

    /**
     * The target is notified only if it implements the listener; with a target of another type the
     * cast fails and the notification is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final OnSelectSpeakerDialogListener listener;
        try {
            listener = (OnSelectSpeakerDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        listener.onDismissSelectSpeakerDialog();
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Once scrolling stops, all visible rows are redrawn.
        final ListView listView = (ListView) view;
        if (scrollState == SCROLL_STATE_IDLE) {
            listView.invalidateViews();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }

    /**
     * The target fragment implements this to learn that the speaker dialog was dismissed.
     */
    public interface OnSelectSpeakerDialogListener extends EventListener {

        void onDismissSelectSpeakerDialog();
    }

    /**
     * Rebuilds the list on DMR or USB changes, but only when there is neither an STG30 device nor
     * a destination; otherwise the entries added by the USB queries stay as they are.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onMonitorUpdated(final Device device, final boolean isUpdated) {
        }

        @Override
        public void onDeviceListUpdated(final Device.DeviceType deviceType) {
            if (deviceType == DeviceType.DMR || deviceType == DeviceType.USB) {
                // Once the fragment is detached, getString inside getSpeakerList has no activity,
                // so the update is dropped.
                if (getActivity() == null) {
                    return;
                }

                if(G30DeviceManager.getInstance().getUpnpDevice() == null && PlaybackManager.getInstance().getDestination() == null) {
                    selectSpeakerItems.clear();
                    selectSpeakerItems.addAll(getSpeakerList());
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                if (PlaybackManager.getInstance().getDestination() != null && PlaybackManager.getInstance().getDestination() instanceof UpnpDevice) {
                    ((UpnpDevice) PlaybackManager.getInstance().getDestination()).getDeviceType();
                }
            }
        }
    };

    /**
     * Handles the outcomes of the connections that setDestination calls from this dialog start.
     */
    private PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onConnectionDevice(final boolean success) {
            if (success) {
                final Device device = PlaybackManager.getInstance().getDestination();

                if (device != null) {
                    // Saves the new destination as the last speaker.
                    TechAppLastData.putLastSpeaker(getActivity(), device);
                }
                Util.setClock();

                // The dialog is dismissed only when this success is not the self-device fallback
                // that follows a Bluetooth failure.
                if (!mIsBluetoothSpeakerDisconnected) {
                    dismiss();
                }
                mIsBluetoothSpeakerDisconnected = false;

            } else {
                // After a failed Bluetooth connection, playback falls back to the first self
                // device, with the flag set so that the next success keeps the dialog open.
                showConnectionErrorDialog();
                if (PlaybackManager.getInstance().getDestination().getDeviceType() == DeviceType.BLUETOOTH) {
                    mIsBluetoothSpeakerDisconnected = true;
                    final Device device = DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
                    PlaybackManager.getInstance().setDestination(device, false);
                }

                mAdapter.notifyDataSetChanged();
            }
            // The wait dialog is closed on both outcomes, but the field is not cleared here.
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
        }

        private void showConnectionErrorDialog() {
            AlertDialogFragment.newInstance(SelectSpeakerDialogFragment.this, getString(R.string.cannot_connect_speaker_system))
                    .show(getFragmentManager(), null);
        }

        @Override
        public void onGetPositionComplete(final PlaybackError error, final long position) {

        }

        @Override
        public void onPlaybackError(final PlaybackError error) {

        }

        @Override
        public void onContentInfoChanged(final PlaybackError error, final int seekId) {

        }

        @Override
        public void onPlayStateChanged(final PlayState state) {

        }

        @Override
        public void onConnectionDeviceForRestartPlayer(final boolean success) {

        }

        @Override
        public void onChangedState(final boolean firstTime) {

        }

        @Override
        public void onVolumeChanged(final PlaybackError error, final boolean value, final int diff, final int volume,
                                    final int channel) {

        }

        @Override
        public void hasEQ(final PlaybackError error, final boolean hasEq) {

        }

        @Override
        public void onChangeTidalPlayer(final PlaybackError error) {

        }

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onShowWaitDialog() {

        }
    };

    /**
     * Sends get_setup/usb_audio/get_active. When the response carries USB info, it rebuilds the
     * list and appends an STG30 USB-audio header. When a device is available from G30DeviceManager
     * or from a UPnP destination, it also appends a DAC entry that copies icon, IP and protocol
     * info from that device and takes its UUID from the DAC's product ID. Errors reported by
     * G30ErrorHandler leave the list unchanged.
     */
    private void getAudioUsbSetting(final UpnpDevice device) {
        final Map<String, Object> postParams = new LinkedHashMap<>();

        postParams.put("cmd", "get_setup");
        postParams.put("type", "usb_audio");
        postParams.put("action", "get_active");

        G30DeviceManager.getInstance().getAudioUsbSetting(device, postParams, new G30Callback.G30CallbackResponse_USBInfo() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_USBInfo> result) {
                // Rewraps the result as a base-response pair, the type G30ErrorHandler accepts.
                final Pair<G30ErrorResponse, G30Res_Base> response = new Pair<>(result.first, result.second);
                if (G30ErrorHandler.getInstance(getActivity(), response).getErrorMessage() != null) {
                    // error
                    return;
                }

                final G30Response_USBInfo responseUSBInfo = result.second;

                // The callback can arrive after the fragment detaches; the Runnable checks again
                // because detaching can also happen before it runs.
                if(getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null) {
                            return;
                        }

                        // Rebuilding from DeviceManager keeps repeated responses from stacking USB
                        // entries. When both queries from getUSBDAC succeed, the later response
                        // decides which USB entries are shown.
                        selectSpeakerItems.clear();
                        selectSpeakerItems.addAll(getSpeakerList());

                        final USBInfo usbInfo = responseUSBInfo != null ? responseUSBInfo.getUSBInfo() : null;

                        if (responseUSBInfo != null) {
                            if (usbInfo != null) {
                                final UpnpDevice upnpDevice = new UpnpDevice(getString(R.string.stg30_speaker_usbauio), DeviceType.STG30);
                                selectSpeakerItems.add(new SelectSpeakerItem(upnpDevice, DeviceType.STG30, true));
                                // The DAC entry is added only when a source device exists;
                                // otherwise only the header appears.
                                if (G30DeviceManager.getInstance().getUpnpDevice() != null || (PlaybackManager.getInstance().getDestination() != null && PlaybackManager.getInstance().getDestination() instanceof UpnpDevice)) {
                                    UpnpDevice upnpdevice = G30DeviceManager.getInstance().getUpnpDevice();
                                    if (upnpdevice == null) {
                                        upnpdevice = (UpnpDevice) PlaybackManager.getInstance().getDestination();
                                    }
                                    final UpnpDevice upnpDevice2 = new UpnpDevice(usbInfo.getUSBName(getResources()), DeviceType.STG30);
                                    upnpDevice2.setUsbDacModel(usbInfo.getModel());
                                    upnpDevice2.setUuid(usbInfo.getProductID());
                                    upnpDevice2.setHasEq(true);
                                    upnpDevice2.setIconId(upnpdevice.getIconId());
                                    upnpDevice2.setIconUri(upnpdevice.getIconUri());
                                    upnpDevice2.setIp(upnpdevice.getIp());
                                    upnpDevice2.setProtocolInfo(upnpdevice.getProtocolInfo());
                                    selectSpeakerItems.add(new SelectSpeakerItem(upnpDevice2, DeviceType.STG30, false));
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Sends the same request as getAudioUsbSetting, but to the temporary device built from the
     * content host. That device becomes the header item and lends its icon, IP and protocol info
     * to the DAC entry.
     */
    private void getAudioUsbSettingFromContent(final UpnpDevice device) {
        final Map<String, Object> postParams = new LinkedHashMap<>();

        postParams.put("cmd", "get_setup");
        postParams.put("type", "usb_audio");
        postParams.put("action", "get_active");

        G30DeviceManager.getInstance().getAudioUsbSetting(device, postParams, new G30Callback.G30CallbackResponse_USBInfo() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_USBInfo> result) {
                final Pair<G30ErrorResponse, G30Res_Base> response = new Pair<>(result.first, result.second);
                if (G30ErrorHandler.getInstance(getActivity(), response).getErrorMessage() != null) {
                    // error
                    return;
                }

                final G30Response_USBInfo responseUSBInfo = result.second;

                if(getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null) {
                            return;
                        }

                        selectSpeakerItems.clear();
                        selectSpeakerItems.addAll(getSpeakerList());

                        final USBInfo usbInfo = responseUSBInfo != null ? responseUSBInfo.getUSBInfo() : null;

                        if (responseUSBInfo != null) {
                            if (usbInfo != null) {
                                selectSpeakerItems.add(new SelectSpeakerItem(device, DeviceType.STG30, true));
                                final UpnpDevice upnpDevice2 = new UpnpDevice(usbInfo.getUSBName(getResources()), DeviceType.STG30);
                                upnpDevice2.setUsbDacModel(usbInfo.getModel());
                                upnpDevice2.setUuid(usbInfo.getProductID());
                                upnpDevice2.setHasEq(true);
                                upnpDevice2.setIconId(device.getIconId());
                                upnpDevice2.setIconUri(device.getIconUri());
                                upnpDevice2.setIp(device.getIp());
                                upnpDevice2.setProtocolInfo(device.getProtocolInfo());
                                selectSpeakerItems.add(new SelectSpeakerItem(upnpDevice2, DeviceType.STG30, false));
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Sends set_setup/usb_audio with vbus on. Only a result string of exactly "ok" sets the
     * destination to this device; errors and a missing result change nothing.
     */
    private void setAudioUsb(final UpnpDevice upnpDevice) {
        final Map<String, Object> postParams = new LinkedHashMap<>();

        postParams.put("cmd", "set_setup");
        postParams.put("type", "usb_audio");
        postParams.put("vbus", "on");

        G30DeviceManager.getInstance().setAudioUsb(upnpDevice, postParams, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> result) {
                if(getActivity() == null) {
                    return;
                }

                if (result.second != null && result.second.getResult() != null && result.second.getResult().equals("ok")) {
                    // success
                    PlaybackManager.getInstance().setDestination(upnpDevice, true);
                }
            }
        });
    }

    /**
     * Resumes the held selection only when the phone-state permission was granted; on denial the
     * dialog stays open with nothing connected.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode,
                                     String[] permissions,
                                     int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            selectSpeaker(mSelectedItem);
        }
    }
}
