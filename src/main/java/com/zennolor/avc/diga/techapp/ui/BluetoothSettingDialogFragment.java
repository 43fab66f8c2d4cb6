/*
 * Shows the Bluetooth settings panel for the current playback destination, either inside its own
 * dialog or as an embedded view, and sends all device requests through HifiDeviceManager. Setup
 * asks the device for its Bluetooth data, and the reply fills in the link mode label and decides
 * which rows are visible. Link mode, pairing and disconnect presses first fetch sound data so that
 * the LAPC condition can be checked, and only then carry out the pending action recorded in
 * mSelectedButtonId. Replies reach the listener only between onResume and onPause. Child dialogs
 * report back through the OK/cancel callbacks, which use the tag constants to tell them apart.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceSettingListener;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataBluetooth;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOff;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOn;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataPower;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup2;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup3;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup4;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSound;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class BluetoothSettingDialogFragment extends MyDialogFragment implements View.OnClickListener, OkCancelDialogFragment.OnOkCancelDialogListener {

    /**
     * Link mode labels indexed by the device's link mode value: 0 gives mode1 and 1 gives mode2.
     */
    private String[] mLinkModeItems;
    private ImageButton mBackButton;
    private ImageButton mRenewButton;
    private ImageButton mInputModeButton;
    private TextView mPairingText;
    private TextView mDisconnectText;
    private TextView mModelName;
    private TextView mLinkModeText;
    private RelativeLayout mLinkModeInfo;

    /**
     * Holds the most recently shown wait dialog, so that callbacks can close it. It is null when
     * no wait dialog is tracked.
     */
    private WaitDialogFragment mWaitDialogFragment;

    /**
     * View id of the action waiting for the sound-data reply, with 0 meaning none. The success
     * paths reset it to 0, but the error path and the LAPC path leave it unchanged.
     */
    private int mSelectedButtonId = 0;
    /**
     * Link mode picked in the choice dialog. It is copied into mLinkModePosition only after the
     * device confirms the change.
     */
    private int mDialogPosition = 0;
    /**
     * Link mode that the choice dialog preselects. It is updated from each successful get reply
     * and each successful link-mode set.
     */
    private int mLinkModePosition = 0;
    /**
     * Null when the destination has no matching device, in which case setup and refresh send no
     * request.
     */
    private TechnicsDevice mTargetDevice;

    /**
     * Tags used by the OK callbacks to identify which child dialog answered.
     */
    private static final String DIALOG_LINK_MODE_SELECT = "dialog_link_mode_select";
    private static final String LAPC_ERROR = "lapc_error";
    private static final String BT_DISCONNECT = "bt_disconnect";

    public static BluetoothSettingDialogFragment newInstance() {
        BluetoothSettingDialogFragment frag = new BluetoothSettingDialogFragment();
        frag.setCancelable(true);
        return frag;
    }

    public BluetoothSettingDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance removes itself instead of rebuilding, so the panel and its pending
        // device requests are never shown again after recreation.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A restored instance gets an empty Dialog, because the transaction started in onCreate
        // removes it anyway.
        if (savedInstanceState != null) {
            return new Dialog(getActivity());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = View.inflate(getActivity(), R.layout.dialog_player_settings_bluetooth, null);
        builder.setView(view);
        AlertDialog dialog;
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // In dialog mode init runs here, and onCreateView returns null so that it is not run a
        // second time.
        init(view);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null dialog means the fragment is embedded as a plain view, so it inflates the layout
        // here and onViewCreated calls init.
        if (getDialog() == null) {
            return View.inflate(getActivity(), R.layout.dialog_player_settings_bluetooth, null);
        }
        return null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped on restore because onCreate has already queued this fragment's removal.
        if (savedInstanceState != null) {
            return;
        }
        init(view);
    }

    /**
     * Binds the views and click handlers, applies the tablet theme, resolves the target device and
     * starts the first Bluetooth data request. The reply then arrives in
     * onGetBluetoothSettingData.
     */
    private void init(View view) {
        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        mRenewButton = (ImageButton) view.findViewById(R.id.update_button);
        mRenewButton.setOnClickListener(this);

        mPairingText = (TextView) view.findViewById(R.id.bt_setting_pairing);
        mPairingText.setOnClickListener(this);

        mDisconnectText = (TextView) view.findViewById(R.id.bt_setting_disconnect);
        mDisconnectText.setOnClickListener(this);

        mModelName = (TextView) view.findViewById(R.id.model_name);
        mModelName.setText(PlaybackManager.getInstance().getDestination().getName());

        mLinkModeText = (TextView) view.findViewById(R.id.link_mode_text);

        mInputModeButton = (ImageButton) view.findViewById(R.id.mode_select_button);
        mInputModeButton.setOnClickListener(this);

        mLinkModeInfo = (RelativeLayout) view.findViewById(R.id.link_mode_info);
        // The order must match the device's link mode numbering, because the labels are looked up
        // by that value.
        mLinkModeItems = new String[] {getString(R.string.mode1_bluetooth), getString(R.string.mode2_bluetooth)};

        // Tablets use the white theme, which means recoloring the background, the four labels and
        // the three button images.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
            TextView textViews[] = {
                    (TextView) view.findViewById(R.id.title_text),
                    mModelName,
                    (TextView) view.findViewById(R.id.link_mode_title),
                    mLinkModeText
            };
            for (TextView view1 : textViews) {
                BackgroundColorUtility.SetColor(view1, R.color.white_theme_text_color);
            }

            BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
            // update_button is looked up a second time here. It is the same view as mRenewButton.
            BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.update_button), R.drawable.btn_reload, false);
            BackgroundColorUtility.SetResource(mInputModeButton, R.drawable.cursor_r, false);
        }

        // The device is resolved from the destination shown in mModelName.
        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());
        if (mTargetDevice != null) {
            HifiDeviceManager.getInstance().getBluetoothSettingData(mTargetDevice);
            showWaitDialogFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back removes this fragment with the slide animation and does not call dismiss.
            case R.id.back_button: {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                        .remove(this)
                        .commit();
                break;
            }
            // All three actions first fetch sound data, so that onGetSoundSettingData can refuse
            // them while LAPC is running. The view id is stored so that the reply knows which
            // action to carry on with.
            case R.id.mode_select_button:
            case R.id.bt_setting_pairing:
            case R.id.bt_setting_disconnect: {
                showWaitDialogFragment();
                mSelectedButtonId = v.getId();
                HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);
                break;
            }
            // Refresh fetches the data again and shows the wait dialog until the reply dismisses
            // it.
            case R.id.update_button: {
                if (mTargetDevice != null) {
                    HifiDeviceManager.getInstance().getBluetoothSettingData(mTargetDevice);
                    showWaitDialogFragment();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Result of the link mode choice dialog, where code is the index picked: for example, 1
     * (mode2) is sent as SET_LINK_MODE with value 1.
     */
    @Override
    public void onClickDialogOk(int code, String tag) {
        if (tag == null)
            return;
        if (tag.equals(DIALOG_LINK_MODE_SELECT)) {
            mDialogPosition = code;
            HifiDeviceManager.getInstance().setBluetoothSettingData(mTargetDevice, SettingDataBluetooth.SET_LINK_MODE, mDialogPosition);
            showWaitDialogFragment();
        }
    }

    /**
     * Result of the alert dialogs. OK on the LAPC error closes this panel, and OK on the Bluetooth
     * warning closes the host's player settings.
     */
    @Override
    public void onClickDialogOk(String data, String tag) {
        if (tag == null)
            return;
        if (tag.equals(LAPC_ERROR)) {
            // On a tablet the panel is closed with dismiss. On a phone it is removed with the same
            // slide transaction as the back button.
            if (UiUtils.isTablet(getActivity())) {
                dismiss();
            } 
            else {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                        .remove(this)
                        .commit();
            }
        }
        else if (tag.equals(BT_DISCONNECT)) {
            // On a tablet, both this dialog and the player control dialog are closed when the host
            // is TabletActivity or PlayingActivity. Any other host is left unchanged.
            if (UiUtils.isTablet(getActivity())) {
                if (getActivity() instanceof TabletActivity) {
                    dismiss();
                    ((TabletActivity) getActivity()).dismissPlayerControlDialog();
                }
                else if (getActivity() instanceof PlayingActivity) {
                    dismiss();
                    ((PlayingActivity) getActivity()).dismissPlayerControlDialog();
                }
            }
            else {
                // On a phone, the host's player settings visibility is toggled, for the three
                // activity types listed.
                if (getActivity() instanceof SelectSourceActivity) {
                    ((SelectSourceActivity) getActivity()).switchPlayerSettingsVisibility();
                }
                else if (getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).switchPlayerSettingsVisibility();
                }
                else if(getActivity() instanceof PlayingActivity) {
                    ((PlayingActivity) getActivity()).switchPlayerSettingsVisibility();
                }
            }
        }
    }

    /**
     * Cancel needs no handling, because none of the child dialogs leave an action pending.
     */
    @Override
    public void onClickDialogCancel(String data, String tag) {
    }

    /**
     * Passes false, a duration of 30 * 1000 = 30000 ms and this fragment. The new instance
     * replaces the stored reference.
     */
    private void showWaitDialogFragment() {
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30 * 1000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Does nothing when no wait dialog is stored, so every reply path can call it without checking
     * first.
     */
    private void dissmissWaitDialogFragment() {
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    /**
     * Only the sound get, the Bluetooth get and set, and the connection-state callbacks act. All
     * the others are empty.
     */
    HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener() {

        @Override
        public void onSetSoundSettingData(int result, int subId, SettingDataSound soundData) {
        }

        @Override
        public void onSoundProgressLAPC(int progress, int seconds, int targetVolueMode) {
        }

        @Override
        public void onGetSoundSettingData(int result, SettingDataSound soundData) {
            // On failure only the wait dialog is closed, and the pending action is not carried
            // out.
            if (soundData == null || result != 0) {
                dissmissWaitDialogFragment();
                return;
            }

            // While LAPC is running, the error dialog is shown instead of the action, and its OK
            // closes this panel.
            if (soundData.getLapcCondition() == SettingDataSound.GET_LAPC_CONDITION_STARTED) {
                dissmissWaitDialogFragment();
                showLapcConflictErrorDialog();
                return;
            }

            switch (mSelectedButtonId) {
                // The wait dialog is closed here because the choice dialog takes over. The set
                // request starts later from onClickDialogOk.
                case R.id.mode_select_button: {
                    dissmissWaitDialogFragment();
                    showLinkModeDialog();
                    mSelectedButtonId = 0;
                    break;
                }
                // The wait dialog stays open, and onSetBluetoothSettingData closes it when the
                // pairing reply arrives.
                case R.id.bt_setting_pairing: {
                    HifiDeviceManager.getInstance().setBluetoothSettingData(mTargetDevice, SettingDataBluetooth.SET_PAIRING, 0);
                    mSelectedButtonId = 0;
                    break;
                }
                case R.id.bt_setting_disconnect: {
                    // When the current destination is itself connected over Bluetooth a warning is
                    // shown, but the disconnect request is still sent.
                    if (PlaybackManager.getInstance().getDestination().isBluetooth()) {
                        showBtDisconnectAlert();
                    }
                    HifiDeviceManager.getInstance().setBluetoothSettingData(mTargetDevice, SettingDataBluetooth.SET_DISCONNECT, 0);
                    mSelectedButtonId = 0;
                    break;
                }
            }
        }

        @Override
        public void onSetSetupSettingData(int result, int subId, SettingDataSetup dataSetup) {
        }

        @Override
        public void onSetSetup2SettingData(int result, int subId, SettingDataSetup2 dataSetup) {
        }

        @Override
        public void onSetSetup3SettingData(int result, int subId, SettingDataSetup3 dataSetup) {
        }

        @Override
        public void onSetSetup4SettingData(int result, int subId, SettingDataSetup4 dataSetup) {
        }

        @Override
        public void onGetSetupSettingData(int result, SettingDataSetup dataSetup) {
        }

        @Override
        public void onGetSetup2SettingData(int result, SettingDataSetup2 dataSetup) {
        }

        @Override
        public void onGetSetup3SettingData(int result, SettingDataSetup3 dataSetup) {
        }

        @Override
        public void onGetSetup4SettingData(int result, SettingDataSetup4 dataSetup) {
        }

        @Override
        public void onSetBluetoothSettingData(int result, boolean isQueued, int btype, SettingDataBluetooth data) {
            // The wait dialog is closed before the result check, so it goes away even when the
            // request fails.
            dissmissWaitDialogFragment();
            if (data == null || result != 0) {
                return;
            }

            switch (btype) {
                case SettingDataBluetooth.SET_PAIRING: {
                    // Pairing
                    break;
                }
                case SettingDataBluetooth.SET_DISCONNECT: {
                    // Disconnect
                    break;
                }
                // The choice is committed only on success. For example, mDialogPosition 1 sets the
                // label to mLinkModeItems[1].
                case SettingDataBluetooth.SET_LINK_MODE: {
                    // Link Mode
                    mLinkModePosition = mDialogPosition;
                    mLinkModeText.setText(mLinkModeItems[mLinkModePosition]);
                    break;
                }
            }
        }

        @Override
        public void onGetBluetoothSettingData(int result, boolean isQueued, SettingDataBluetooth data) {
            if (data == null || result != 0) {
                dissmissWaitDialogFragment();
                return;
            }
            // The position is stored before the range check in renewBluetoothSettingValue, so it
            // may hold a value that has no label.
            mLinkModePosition = data.getLinkMode();
            renewBluetoothSettingValue(data);
        }


        @Override
        public void onBluetoothConnected(int result, int state) {
            if (result != 0) {
                return;
            }
            // Connection-state pushes update row visibility without refreshing the link mode
            // label.
            changeViewMode(state);
            return;
        }

        @Override
        public void onFriendlyInfoSettingData(int result, boolean isQueued, String friendlyInfo) {
        }

        @Override
        public void onResultSetFriendlyInfo(int result, boolean isQueued) {
        }

        @Override
        public void onNetworkDhcpOnSettingData(int result, boolean isQueued,
                                               SettingDataNetworkDhcpOn settingData) {
        }

        @Override
        public void onNetworkDhcpOffSettingData(int result, boolean isQueued,
                                                SettingDataNetworkDhcpOff settingData) {
        }

        @Override
        public void onProxyAddressSettingData(int result, boolean isQueued, String proxyAddress) {
        }

        @Override
        public void onSsidSettingData(int result, boolean isQueued, String ssid) {
        }

        @Override
        public void onPowerSettingData(int result, boolean isQueued, SettingDataPower powerData) {
        }
    };

    /**
     * A link mode outside the label array skips both the label and the visibility update but still
     * closes the wait dialog. For example, a value of 2 with two labels does this.
     */
    private void renewBluetoothSettingValue(SettingDataBluetooth data) {
        if (data == null) {
            dissmissWaitDialogFragment();
            return;
        }
        if (data.getLinkMode() < mLinkModeItems.length) {
            mLinkModeText.setText(mLinkModeItems[data.getLinkMode()]);
            changeViewMode(data.getBluetoothState());
        }
        dissmissWaitDialogFragment();
    }

    /**
     * Shows both rows and then hides one, so the disconnect row stays visible only in
     * GET_CONNECTION, and the link mode row is hidden only in that state.
     */
    private void changeViewMode(int parameter) {
        mDisconnectText.setVisibility(View.VISIBLE);
        mLinkModeInfo.setVisibility(View.VISIBLE);

        switch (parameter) {
            case SettingDataBluetooth.GET_READY:
            case SettingDataBluetooth.GET_PAIRING:
            case SettingDataBluetooth.GET_LINKING: {
                mDisconnectText.setVisibility(View.GONE);
                return;
            }
            case SettingDataBluetooth.GET_CONNECTION: {
                mLinkModeInfo.setVisibility(View.GONE);
                return;
            }
            default: {
                mDisconnectText.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Preselects mLinkModePosition. The choice comes back through onClickDialogOk(int, String)
     * with this tag.
     */
    private void showLinkModeDialog() {
        SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance(this,
                getString(R.string.link_modebluetooth), mLinkModeItems, mLinkModePosition);
        dialog.show(getFragmentManager(), DIALOG_LINK_MODE_SELECT);
    }

    /**
     * OK comes back through onClickDialogOk(String, String) with the LAPC_ERROR tag.
     */
    private void showLapcConflictErrorDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, getString(R.string.error_lapc));
        dialog.show(getFragmentManager(), LAPC_ERROR);
    }

    /**
     * OK comes back with the BT_DISCONNECT tag, which closes the host's player settings.
     */
    private void showBtDisconnectAlert() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, getString(R.string.cannot_select_technics_player_bluetooth));
        dialog.show(getFragmentManager(), BT_DISCONNECT);
    }
}
