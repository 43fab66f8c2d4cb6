/*
 * Shows a phone settings screen for the device behind the current playback destination. Rows for
 * power, tone control, sound, space tune, network and system appear only when that device lists
 * the matching setting. onCreateView resolves the destination to a TechnicsDevice through
 * HifiDeviceManager and picks one of two layouts by model; onViewCreated then binds the views and
 * hides the rows the device does not list. Clicks either add a sub-fragment to the host activity's
 * container or send a request to the device. Replies arrive through the two listener fields, which
 * onResume registers and onPause removes; the flags mStartUpFlag, mSpaceTuneClick and
 * mIsPressEqButton tie each reply to the action that asked for it.
 */
package com.zennolor.avc.diga.techapp.ui.phone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceSettingListener;
import com.zennolor.avc.diga.techapp.hifidevice.Model;
import com.zennolor.avc.diga.techapp.hifidevice.Setting;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataBluetooth;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOff;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOn;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataPower;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup2;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup3;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup4;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSound;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.EqDialogFragment;
import com.zennolor.avc.diga.techapp.ui.NetworkSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayingActivity;
import com.zennolor.avc.diga.techapp.ui.SetupSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.SoundSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.SpaceTuneDialogFragment;
import com.zennolor.avc.diga.techapp.ui.VisibleWaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

/**
 * Player Setting Fragment
 */
public class PlayerSettingsFragment extends Fragment implements AdapterView.OnItemClickListener
        , View.OnClickListener,
        OkCancelDialogFragment.OnOkCancelDialogListener {

    /**
     * Tag for the power-off confirmation dialog; onClickDialogOk switches the device off only when
     * its msg argument equals this value.
     */
    private static final String ALERT_POWER_OFF = "alert_power_off";

    /**
     * Tag shared by every sub-fragment this screen adds: sound, network, system and space tune.
     */
    public static final String PLAYER_CONTROL_SUB_FRAGMENT_TAG = "player_control_sub_fragment_tag";

    public static final String PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG =
            "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG";

    private static final String SOUND_SETTING_DATA_KEY = "sound_setting_data_key";

    private TextView mModelName;

    /**
     * Compared with the setup's space-tune analysis result: 0 means no analysis result exists, and
     * any other result is treated as set.
     */
    private static final int SPACE_TUNE_NO_SET = 0x00;
    private static final int SPACE_TUNE_SET = 0x01;
    /**
     * Three items (default, wall side, corner), offered while the device reports no analysis
     * result; stays null until setFunctionButtonVisibility meets SPACE_TUNE.
     */
    private String mSpaceTuneItems[] = null;
    /**
     * The same three items plus a calibrated entry, offered once an analysis result exists.
     */
    private String mSpaceTuneItemsAll[] = null;
    /**
     * SPACE_TUNE_NO_SET or SPACE_TUNE_SET, chosen in onGetSetup3SettingData together with the item
     * array and passed to the space-tune dialog.
     */
    private int listValue;
    /**
     * Current space-tune value as last read from the device's setup3 data.
     */
    private int mSpaceTuneSettingValue;
    /**
     * Set by a space-tune click so that only the setup3 reply that follows opens the dialog; any
     * other setup3 reply just closes the wait dialog.
     */
    private boolean mSpaceTuneClick = false;

    private TextView mPowerText;
    private TextView mToneControlText;
    private TextView mSoundText;
    private TextView mSpaceTuneText;
    private TextView mNetworkText;
    private TextView mSystemText;

    private ImageButton mBackButton;
    private ImageButton mPowerButton;
    private ImageButton mToneControlButton;
    private ImageButton mSoundButton;
    private ImageButton mSpaceTuneButton;
    private ImageButton mNetworkButton;
    private ImageButton mSystemButton;

    private LinearLayout mPowerLayout;
    private LinearLayout mToneControlLayout;
    private LinearLayout mSoundLayout;
    private LinearLayout mSpaceTuneLayout;
    private LinearLayout mNetworkLayout;
    private LinearLayout mSystemLayout;
    /** Technics device whose settings are shown */
    private TechnicsDevice mTargetDevice;

    /**
     * Model of mTargetDevice, or null when no device was found; used only to choose the layout.
     */
    private Model mModel;

    /**
     * Plain wait dialog held while a request is pending; dissmissWaitDialogFragment closes it and
     * clears the field.
     */
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Wait dialog with a message, shown while a power change is pending.
     */
    private VisibleWaitDialogFragment mVisibleWaitDialogFragment;

    /**
     * Set just before the playback manager is asked about EQ; hasEQ ignores every reply while it
     * is false.
     */
    private boolean mIsPressEqButton = false;

    /**
     * True until the first power reply after each resume. That reply only reports the power state,
     * while later replies, caused by power clicks, toggle the power.
     */
    private boolean mStartUpFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored from saved state, the fragment removes itself instead of rebuilding;
        // onViewCreated also returns early in that case, so no views get bound.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction()
                                .remove(this)
                                .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final String hifiDeviceUuid;
        // Maps the destination to a lookup id: UUID for DMR and Technics destinations, MAC address
        // for Bluetooth. Among other UPnP devices only an STG30 resolves, by looking up a Technics
        // device named after its USB DAC model; everything else gives null. isDmr is tested before
        // the general UpnpDevice check, so DMR destinations never reach the STG30 branch.
        if (PlaybackManager.getInstance().getDestination().isDmr()) {
            hifiDeviceUuid = ((UpnpDevice) PlaybackManager.getInstance().getDestination()).getUuid();
        } else if (PlaybackManager.getInstance().getDestination().isBluetooth()) {
            hifiDeviceUuid = ((BluetoothDevice) PlaybackManager.getInstance().getDestination()).getMac();
        } else if (PlaybackManager.getInstance().getDestination().isTechnics()) {
            hifiDeviceUuid = ((TechnicsDevice) PlaybackManager.getInstance().getDestination()).getUuid();
        } else if (PlaybackManager.getInstance().getDestination() instanceof UpnpDevice) {
            final UpnpDevice upnpDevice = (UpnpDevice) PlaybackManager.getInstance().getDestination();
            if (upnpDevice.getDeviceType() == Device.DeviceType.STG30) {
                final TechnicsDevice device = HifiDeviceManager.getInstance().getTechnicsDeviceByName(upnpDevice.getUsbDacModel());
                if (device != null) {
                    hifiDeviceUuid = device.getUuid();
                } else {
                    hifiDeviceUuid = null;
                }
            } else {
                hifiDeviceUuid = null;
            }
        } else {
            hifiDeviceUuid = null;
        }

        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(hifiDeviceUuid);
        // The lookup above can return no device, and the model then stays null.
        mModel = mTargetDevice != null ? mTargetDevice.getModel() : null;

        // The listed model families and the C70 series share the alternative layout. With a null
        // model all four model checks are false, so only the C70 check on a non-null device can
        // select it.
        final boolean isNeedFixSingUi = isModelC550(mModel) || isModelG30(mModel) ||
                isModelC700(mModel) || isModelR1(mModel) ||
                (mTargetDevice != null && mTargetDevice.isC70Series());

        final View view;
        if (isNeedFixSingUi) {
            view = inflater.inflate(R.layout.fragment_player_settings_phone_c550_g30, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_player_settings_phone, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored instance: nothing is bound, because onCreate has already scheduled this
        // fragment's removal.
        if (savedInstanceState != null) {
            return;
        }

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        // On tablets the back button keeps its place in the layout but is hidden and gets no
        // listener.
        if (UiUtils.isTablet(getActivity())) {
            mBackButton.setVisibility(View.INVISIBLE);
        } else {
            mBackButton.setOnClickListener(this);
        }

        mModelName = (TextView) view.findViewById(R.id.model_name);
        // The title comes from the playback destination's name, not from the resolved Technics
        // device.
        mModelName.setText(PlaybackManager.getInstance().getDestination().getName());

        mPowerText = (TextView) view.findViewById(R.id.power_text);
        mPowerText.setOnClickListener(this);

        mToneControlText = (TextView) view.findViewById(R.id.tone_control_text);
        mToneControlText.setOnClickListener(this);

        mSoundText = (TextView) view.findViewById(R.id.sound_text);
        mSoundText.setOnClickListener(this);

        mSpaceTuneText = (TextView) view.findViewById(R.id.space_tune_text);
        mSpaceTuneText.setOnClickListener(this);

        mNetworkText = (TextView) view.findViewById(R.id.network_text);
        mNetworkText.setOnClickListener(this);

        mSystemText = (TextView) view.findViewById(R.id.system_text);
        mSystemText.setOnClickListener(this);

        mPowerButton = (ImageButton) view.findViewById(R.id.power_button);
        mPowerButton.setOnClickListener(this);

        mToneControlButton = (ImageButton) view.findViewById(R.id.tone_control_button);
        mToneControlButton.setOnClickListener(this);

        mSoundButton = (ImageButton) view.findViewById(R.id.sound_button);
        mSoundButton.setOnClickListener(this);

        mSpaceTuneButton = (ImageButton) view.findViewById(R.id.space_tune_button);
        mSpaceTuneButton.setOnClickListener(this);

        mNetworkButton = (ImageButton) view.findViewById(R.id.network_button);
        mNetworkButton.setOnClickListener(this);

        mSystemButton = (ImageButton) view.findViewById(R.id.system_button);
        mSystemButton.setOnClickListener(this);

        // Wrapper layouts around each row; setFunctionButtonVisibility shows or hides these rather
        // than the buttons and texts.
        mPowerLayout = (LinearLayout) view.findViewById(R.id.power_button_layout);

        mToneControlLayout = (LinearLayout) view.findViewById(R.id.tone_control_layout);

        mSoundLayout = (LinearLayout) view.findViewById(R.id.sound_button_layout);

        mSpaceTuneLayout = (LinearLayout) view.findViewById(R.id.space_tune_button_layout);

        mNetworkLayout = (LinearLayout) view.findViewById(R.id.network_button_layout);

        mSystemLayout = (LinearLayout) view.findViewById(R.id.system_button_layout);

        // Must run after all six layouts are bound, since it returns early if any of them is null.
        setFunctionButtonVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the power reply requested below is handled as the startup
        // check.
        mStartUpFlag = true;
        showWaitDialogFragment();
        // Its reply reaches onPowerSettingData with mStartUpFlag set; that closes the wait dialog
        // shown above and warns if the device is off or unreachable.
        HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice);
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused no replies are handled here, so a flag such as mSpaceTuneClick can stay set
        // until the next matching reply after resume.
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!UiUtils.isEnabledClick(500L)) {
        }
    }

    @Override
    public void onClick(View view) {

        // Sub-fragments go into select_song_container when hosted by the song-selection or playing
        // screen, into main_container under source selection, and into 0 for any other host.
        int containerId = 0;
        if (getActivity() instanceof SelectSongActivity ||
                getActivity() instanceof PlayingActivity) {
            containerId = R.id.select_song_container;
        } else if (getActivity() instanceof SelectSourceActivity) {
            containerId = R.id.main_container;
        }

        switch (view.getId()) {
            case R.id.power_text:
            case R.id.power_button:
                // Requests the current power data. Once mStartUpFlag is false, onPowerSettingData
                // treats the reply as a toggle: it powers an on device off or an off device on.
                HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice);
                break;
            case R.id.tone_control_text:
            case R.id.tone_control_button:
                // Tone control takes two steps. First the device is asked whether it has EQ: a
                // non-zero result i is treated as a disconnect, and a device without EQ gets the
                // cannot-select message. Otherwise mIsPressEqButton is set and the playback
                // manager is asked, and its hasEQ callback opens the EQ dialog.
                showWaitDialogFragment();
                mTargetDevice.asycHaveEQ(new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int i, int i1, int i2, int i3, int i4, Object... argments) {
                        dissmissWaitDialogFragment();
                        if (i == 0) {
                            if (mTargetDevice.hasEq()) {
                                mIsPressEqButton = true;
                                PlaybackManager.getInstance().asycHaveEQ();
                            } else {
                                dissmissWaitDialogFragment();
                                showCannotSelectEqualizerDialog();
                            }
                        } else {
                            dissmissWaitDialogFragment();
                            showTechnicsDisconnectDialog();
                        }
                    }
                });
                break;
            case R.id.sound_text:
            case R.id.sound_button:
                // Sound, network and system open sub-fragments at once with a slide animation;
                // each is added on top in the container chosen above, not replaced.
                SoundSettingDialogFragment soundSettingDialogFragment = new SoundSettingDialogFragment();
                getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.animator.fragment_slide_in, R
                                            .animator.fragment_slide_out)
                                    .add(containerId, soundSettingDialogFragment,
                                            PLAYER_CONTROL_SUB_FRAGMENT_TAG)
                                    .commit();
                break;
            case R.id.space_tune_text:
            case R.id.space_tune_button:
                // Space tune opens no screen yet. The flag marks the setup3 request so
                // onGetSetup3SettingData opens the dialog with items matching the device's
                // analysis result.
                mSpaceTuneClick = true;
                showWaitDialogFragment();
                HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
                break;
            case R.id.network_text:
            case R.id.network_button:
                NetworkSettingDialogFragment networkSettingDialogFragment = new NetworkSettingDialogFragment();
                getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.animator.fragment_slide_in, R
                                            .animator.fragment_slide_out)
                                    .add(containerId, networkSettingDialogFragment,
                                            PLAYER_CONTROL_SUB_FRAGMENT_TAG)
                                    .commit();
                break;
            case R.id.system_text:
            case R.id.system_button:
                SetupSettingDialogFragment setupSettingDialogFragment = new SetupSettingDialogFragment();
                getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.animator.fragment_slide_in, R
                                            .animator.fragment_slide_out)
                                    .add(containerId, setupSettingDialogFragment,
                                            PLAYER_CONTROL_SUB_FRAGMENT_TAG)
                                    .commit();
                break;
            case R.id.back_button:
                // Back asks the host to toggle the settings panel. Each host type has its own
                // switchPlayerSettingsVisibility, so each is cast separately, and an unknown host
                // does nothing.
                if (getActivity() instanceof SelectSourceActivity) {
                    SelectSourceActivity activity = (SelectSourceActivity) getActivity();
                    activity.switchPlayerSettingsVisibility();
                } else if (getActivity() instanceof PlayingActivity) {
                    PlayingActivity activity = (PlayingActivity) getActivity();
                    activity.switchPlayerSettingsVisibility();
                } else if (getActivity() instanceof SelectSongActivity) {
                    SelectSongActivity activity = (SelectSongActivity) getActivity();
                    activity.switchPlayerSettingsVisibility();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows only the rows that the device lists in getSettings. The method returns early, leaving
     * the layout's default visibility, when any row layout is unbound, the device is null or its
     * list is null. Otherwise every row is hidden first and each listed setting then shows its
     * row, so settings missing from the list stay hidden, duplicates are harmless and unknown
     * values are ignored.
     */
    private void setFunctionButtonVisibility() {
        if (mPowerLayout == null || mToneControlLayout == null || mSoundLayout == null ||
                mSpaceTuneLayout == null || mNetworkLayout == null || mSystemLayout == null) {
            return;
        }

        if (mTargetDevice != null) {
            final List<Setting> settingList = mTargetDevice.getSettings();
            if (settingList == null) {
                return;
            }

            // Hiding all six first means a row is visible only when its setting appears in the
            // list.
            mPowerLayout.setVisibility(View.GONE);
            mToneControlLayout.setVisibility(View.GONE);
            mSoundLayout.setVisibility(View.GONE);
            mSpaceTuneLayout.setVisibility(View.GONE);
            mNetworkLayout.setVisibility(View.GONE);
            mSystemLayout.setVisibility(View.GONE);

            for (int i = 0; i < settingList.size(); i++) {
                Setting setting = settingList.get(i);

                switch (setting) {
                    case POWER:
                        mPowerLayout.setVisibility(View.VISIBLE);
                        break;
                    case TONECONTROL:
                        mToneControlLayout.setVisibility(View.VISIBLE);
                        break;
                    case SOUND:
                        mSoundLayout.setVisibility(View.VISIBLE);
                        break;
                    case SPACE_TUNE:
                        mSpaceTuneLayout.setVisibility(View.VISIBLE);
                        // The item arrays are built only here, so they exist only for devices
                        // whose list contains SPACE_TUNE.
                        mSpaceTuneItems = new String[]{
                                getString(R.string.space_eq_default),
                                getString(R.string.space_eq_wall_side),
                                getString(R.string.space_eq_corner)
                        };
                        mSpaceTuneItemsAll = new String[]{
                                getString(R.string.space_eq_default),
                                getString(R.string.space_eq_wall_side),
                                getString(R.string.space_eq_corner),
                                getString(R.string.space_eq_calibrated)
                        };
                        break;
                    case NETWORK:
                        mNetworkLayout.setVisibility(View.VISIBLE);
                        break;
                    case SYSTEM:
                        mSystemLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Startup message for a device that reports power off while network standby is on.
     */
    public void showPowerOffErrorDialog() {
        String text = getString(R.string.technics_power_off);

        AlertDialogFragment.newInstance(null, text).show(getFragmentManager(), null);
    }

    /**
     * Used for power replies after startup; it shows the same disconnected text as
     * showTechnicsDisconnectDialog.
     */
    private void showTechnicsDisconnectErrorDialog() {
        AlertDialogFragment
                .newInstance(null, getString(R.string.disconnected_technics))
                .show(getFragmentManager(), null);
    }

    private void showTechnicsDisconnectDialog() {
        AlertDialogFragment
                .newInstance(null, getString(R.string.disconnected_technics))
                .show(getFragmentManager(), null);
    }

    /**
     * Confirmation asked before switching off a device whose network standby is off; OK leads to
     * onClickDialogOk, which sends POWER_OFF when msg matches ALERT_POWER_OFF.
     */
    private void showTechnicsPowerOffAlertDialog() {
        OkCancelDialogFragment
                .newInstance(this, getString(R.string.alert_power_off))
                .show(getFragmentManager(), ALERT_POWER_OFF);
    }

    /**
     * Receives device setting replies. Only the power and setup3 replies are acted on; every other
     * callback is empty.
     */
    HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener() {

        @Override
        public void onSsidSettingData(int ret, boolean ack, String ssid) {

        }

        @Override
        public void onSoundProgressLAPC(int ret, int number, int progress) {

        }

        @Override
        public void onSetSoundSettingData(int ret, int remote, SettingDataSound soundSetting) {

        }

        @Override
        public void onSetSetupSettingData(int ret, int remote, SettingDataSetup setup) {

        }

        @Override
        public void onSetSetup4SettingData(int ret, int remote, SettingDataSetup4 setup) {

        }

        @Override
        public void onSetSetup3SettingData(int ret, int remote, SettingDataSetup3 setup) {

        }

        @Override
        public void onSetSetup2SettingData(int ret, int remote, SettingDataSetup2 setup) {

        }

        @Override
        public void onSetBluetoothSettingData(int ret, boolean ack, int remote, SettingDataBluetooth bluetooth) {

        }

        @Override
        public void onResultSetFriendlyInfo(int ret, boolean ack) {

        }

        // Handles power replies in two modes chosen by mStartUpFlag: a one-time status check after
        // resume, and the toggle that follows a power click. Data is used only when power is
        // non-null and ret is 0, and in the toggle mode also only when ack is true.
        @Override
        public void onPowerSettingData(int ret, boolean ack, SettingDataPower power) {
            // Every power reply closes any wait dialog first, whichever mode follows.
            dissmissWaitDialogFragment();

            // Startup check: power off with network standby off gives the disconnect message,
            // power off with standby on gives the power-off message, and power on shows nothing.
            // Missing data or a non-zero ret gives the disconnect message, while ack false shows
            // nothing.
            if (mStartUpFlag) {
                mStartUpFlag = false;
                if (power != null && ret == 0) {
                    if (ack) {
                        int powerState = power.getPowerState();
                        int netstandby = power.getNetstandby();

                        if (powerState == SettingDataPower.POWER_OFF) {
                            if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                                showTechnicsDisconnectDialog();
                            } else {
                                showPowerOffErrorDialog();
                            }
                        }
                    }
                } else {
                    showTechnicsDisconnectDialog();
                }
            } else {
                // Toggle. Example: power on with netstandby MODE1 sends POWER_OFF and shows the
                // "now setting" wait dialog until the next power reply. Power on with standby off
                // asks for confirmation first. Power off with MODE1 or MODE2 sends POWER_ON, and
                // power off with standby off reports a disconnect. Any other netstandby value does
                // nothing.
                if (power != null && ret == 0) {
                    if (ack) {
                        int powerState = power.getPowerState();
                        int netstandby = power.getNetstandby();

                        if (powerState == SettingDataPower.POWER_OFF) {
                            if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                                showTechnicsDisconnectErrorDialog();
                            } else if (netstandby == SettingDataPower.NETSTANDBY_ON_MODE1 || netstandby == SettingDataPower.NETSTANDBY_ON_MODE2) {
                                HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_ON);
                                showMessageWaitDialogFragment(getString(R.string.now_setting));
                            }
                        } else {
                            if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                                showTechnicsPowerOffAlertDialog();
                            } else if (netstandby == SettingDataPower.NETSTANDBY_ON_MODE1 || netstandby == SettingDataPower.NETSTANDBY_ON_MODE2) {
                                HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_OFF);
                                showMessageWaitDialogFragment(getString(R.string.now_setting));
                            }
                        }
                    } else {
                        // Without ack nothing is changed; the wait dialog is closed again, which
                        // does nothing if it is already gone.
                        dissmissWaitDialogFragment();
                    }
                } else {
                    showTechnicsDisconnectErrorDialog();
                }
            }
        }

        @Override
        public void onProxyAddressSettingData(int ret, boolean ack, String proxy) {

        }

        @Override
        public void onNetworkDhcpOnSettingData(int ret, boolean ack, SettingDataNetworkDhcpOn dhcpOn) {

        }

        @Override
        public void onNetworkDhcpOffSettingData(int ret, boolean ack, SettingDataNetworkDhcpOff dhcpOff) {

        }

        @Override
        public void onGetSoundSettingData(int ret, SettingDataSound soundSetting) {

        }

        @Override
        public void onGetSetupSettingData(int ret, SettingDataSetup setup) {

        }

        @Override
        public void onGetSetup4SettingData(int ret, SettingDataSetup4 setup) {

        }

        // Opens the space-tune dialog, but only for the reply that follows a space-tune click. The
        // flag is cleared first so that later replies are ignored. On failure it shows the
        // disconnect dialog; every path ends with the wait dialog closed.
        @Override
        public void onGetSetup3SettingData(int ret, SettingDataSetup3 setup) {
            if (mSpaceTuneClick) {
                mSpaceTuneClick = false;

                if (setup != null && ret == 0) {
                    mSpaceTuneSettingValue = setup.getSpaceEQ_SettingValue();

                    String[] spaceTuneItems = null;

                    // Example: analysis result 0 gives the three-item list and listValue 0; a
                    // result of 1, or any other non-zero value, gives the four-item list with
                    // calibrated and listValue 1.
                    if (setup.getSpaceEQ_AnalysisResult() == SPACE_TUNE_NO_SET) {
                        spaceTuneItems = mSpaceTuneItems;
                        listValue = SPACE_TUNE_NO_SET;
                    } else {
                        spaceTuneItems = mSpaceTuneItemsAll;
                        listValue = SPACE_TUNE_SET;
                    }

                    // Same container rule as onClick, evaluated again for the current host.
                    int containerId = 0;
                    if (getActivity() instanceof SelectSongActivity ||
                            getActivity() instanceof PlayingActivity) {
                        containerId = R.id.select_song_container;
                    } else if (getActivity() instanceof SelectSourceActivity) {
                        containerId = R.id.main_container;
                    }
                    // The dialog receives the chosen items, the device's current value and
                    // listValue, and is added under the shared sub-fragment tag.
                    SpaceTuneDialogFragment spaceTuneDialogFragment = SpaceTuneDialogFragment
                            .newInstance(spaceTuneItems, mSpaceTuneSettingValue, listValue);
                    getFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.animator.fragment_slide_in, R
                                                .animator.fragment_slide_out)
                                        .add(containerId, spaceTuneDialogFragment,
                                                PLAYER_CONTROL_SUB_FRAGMENT_TAG).commit();

                } else {
                    // Failure path: it closes the wait dialog and reports a disconnect, then
                    // returns so the closing step below is skipped.
                    dissmissWaitDialogFragment();
                    showTechnicsDisconnectDialog();
                    return;
                }
            }

            // Reached after opening the dialog and also for setup3 replies that no click asked
            // for, so the wait dialog closes in both cases.
            dissmissWaitDialogFragment();
        }

        @Override
        public void onGetSetup2SettingData(int ret, SettingDataSetup2 setup) {

        }

        @Override
        public void onGetBluetoothSettingData(int ret, boolean ack, SettingDataBluetooth bluetooth) {

        }

        @Override
        public void onFriendlyInfoSettingData(int ret, boolean ack, String info) {

        }

        @Override
        public void onBluetoothConnected(int ret, int settingState) {

        }
    };

    /**
     * Playback events; only hasEQ is used, to finish the tone-control request started in onClick.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onPlayStateChanged(PlayState state) {
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void onShowWaitDialog() {
        }

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onConnectionDevice(boolean error) {

        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean error) {

        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int number) {

        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {

        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {

        }

        @Override
        public void onChangedState(boolean status) {

        }

        @Override
        public void hasEQ(PlaybackError error, boolean status) {
            // Only a reply after the tone-control path counts. The flag is cleared before any UI
            // work, so a second hasEQ callback is ignored.
            if (!mIsPressEqButton) {
                return;
            }
            mIsPressEqButton = false;

            dissmissWaitDialogFragment();

            // An error other than OK only closes the wait dialog and shows no message.
            if (error == PlaybackError.OK) {
                if (status) {
                    EqDialogFragment.newInstance().show(getFragmentManager(), null);
                } else {
                    showCannotSelectEqualizerDialog();
                }
            }
        }

        @Override
        public void onVolumeChanged(PlaybackError result, boolean mute, int volume, int maxVolume, int minVolume) {

        }
    };

    /**
     * Shown with this fragment passed to the dialog and the message text used as the dialog's tag.
     */
    public void showCannotSelectEqualizerDialog() {
        String msg = getString(R.string.guide_tone_control_dlna);
        AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
    }

    private void showWaitDialogFragment() {
        // Each request path shows this before asking the device, and the handler for the matching
        // reply dismisses it.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Used while a power change is pending; the next power reply closes it through
     * dissmissWaitDialogFragment.
     */
    private void showMessageWaitDialogFragment(String message) {
        mVisibleWaitDialogFragment = VisibleWaitDialogFragment.newInstance(false, 60000L, this, message);
        mVisibleWaitDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Closes whichever dialogs are held and clears their fields. Later calls then do nothing,
     * which is why the reply handlers can call it more than once.
     */
    private void dissmissWaitDialogFragment() {

        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }

        if (mVisibleWaitDialogFragment != null) {
            mVisibleWaitDialogFragment.dismiss();
            mVisibleWaitDialogFragment = null;
        }
    }

    @Override
    public void onClickDialogOk(String who, String msg) {

        // A null msg is ignored before the comparison.
        if (msg == null) {
            return;
        }

        // Only the power-off confirmation acts; any other OK does nothing.
        if (msg.equals(ALERT_POWER_OFF)) {
            HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_OFF);
        }
    }

    /**
     * Each of these model checks compares against fixed enum constants, so a null model gives
     * false.
     */
    private boolean isModelC550(Model model) {
        return (model == Model.C550EB || model == Model.C550EG);
    }

    private boolean isModelG30(Model model) {
        return (model == Model.G30AMP || model == Model.G30AMPEB ||
                model == Model.G30AMPEG || model == Model.G30AMPPP);
    }

    private boolean isModelC700(Model model) {
        return (model == Model.C700DE);
    }

    private boolean isModelR1(Model model) {
        return (model == Model.R1AE);
    }

    /**
     * Cancel leaves the device unchanged.
     */
    @Override
    public void onClickDialogCancel(String who, String msg) {

    }

    /**
     * The requestCode variant of the OK callback does nothing here.
     */
    @Override
    public void onClickDialogOk(int requestCode, String msg) {

    }
}
