/*
 * Shows a settings menu for the current playback destination, resolves that destination to a
 * TechnicsDevice, and shows only the function rows that the device's getSettings() list contains.
 * Some buttons open sub-dialogs directly. Others send an asynchronous request to
 * HifiDeviceManager, PlaybackManager or the device, and the answer comes back through the two
 * listener fields, which are registered in onResume and removed in onPause. A wait dialog is shown
 * before each request and dismissed in the matching callback. Boolean flags record which request
 * the next callback belongs to, because the same listeners also receive answers to requests made
 * elsewhere.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

/**
 * Acts as its own click listener for the menu buttons and as the OK/Cancel receiver for the
 * power-off confirmation, which it recognises by the ALERT_POWER_OFF key.
 */
public class PlayerSettingsDialogFragment extends MyDialogFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener, OkCancelDialogFragment.OnOkCancelDialogListener {

    /**
     * Spacer views. setFunctionButtonVisibility hides them, then makes them INVISIBLE (so they
     * still take layout space) when the sound row or the space tune row is missing.
     */
    private View mDummyViewOver;
    private View mDummyViewUnder;
    private ImageButton		mSoundButton;
    private ImageButton		mBackButton;
    private ImageButton		mPowerButton;
    private ImageButton		mNetworkButton;
    private ImageButton		mSpaceTuneButton;
    private ImageButton		mSystemButton;
    private ImageButton		mToneControlButton;
    /**
     * Set by showWaitDialogFragment and cleared by dissmissWaitDialogFragment, so null means no
     * plain wait dialog is being tracked.
     */
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Set by showMessageWaitDialogFragment for the message-bearing wait dialog and cleared
     * together with mWaitDialogFragment.
     */
    private VisibleWaitDialogFragment mVisibleWaitDialogFragment;

    private TextView mModelName;

    /**
     * Compared with the analysis result from SettingDataSetup3: the value 0 selects the three-item
     * space tune list, and any other value selects the four-item list.
     */
    private static final int SPACE_TUNE_NO_SET = 0;
    private static final int SPACE_TUNE_SET = 1;

    private LinearLayout mPowerLayout;
    private LinearLayout mToneControlLayout;
    private LinearLayout mSoundLayout;
    private LinearLayout mSpaceTuneLayout;
    private LinearLayout mNetworkLayout;
    private LinearLayout mSystemLayout;
    private TechnicsDevice mTargetDevice;
    /**
     * Holds the value most recently read from the device. It is passed unchanged to
     * SpaceTuneDialogFragment, together with listValue (0 for the short list, 1 for the full
     * list).
     */
    private int mSpaceTuneSettingValue;
    private int	listValue;
    /**
     * Both arrays are built only when the device reports SPACE_TUNE, so they stay null otherwise.
     * The full array repeats the short one and adds one entry at index 3, so indexes 0 to 2 mean
     * the same in both.
     */
    private String[] mSpaceTuneItems;
    private String[] mSpaceTuneItemsAll;
    /**
     * Set only by the tone control button. mPlaybackListener.hasEQ acts only while it is true, so
     * EQ answers this dialog did not ask for are ignored.
     */
    private boolean mIsPressEqButton = false;
    /**
     * True until the first power answer after each resume. That answer only checks reachability;
     * later answers come from the power button and toggle power.
     */
    private boolean mStartUpFlag = true;
    /**
     * Set by the space tune button so that onGetSetup3SettingData opens the space tune dialog only
     * for this dialog's own request.
     */
    private boolean mSpaceTuneClick = false;

    /**
     * Serves both as the fragment tag of the confirmation dialog and as the key that
     * onClickDialogOk checks.
     */
    private static final String ALERT_POWER_OFF = "alert_power_off";
    private Model mModel;

    /**
     * The only factory. The dialog can be dismissed with back, and onCreateDialog also lets a
     * touch outside close it.
     */
    public static PlayerSettingsDialogFragment newInstance() {
        PlayerSettingsDialogFragment dialog = new PlayerSettingsDialogFragment();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The device and model fields are never written to the bundle, so an instance restored
        // after recreation removes itself instead of showing an empty menu.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A restored instance only needs some Dialog to return while its removal is committed, so
        // a bare Dialog is built without looking up any device.
        if (savedInstanceState != null) {
            return new Dialog(getActivity());
        }
        // Maps the destination to the key HifiDeviceManager uses: the UUID for DMR and
        // TechnicsDevice destinations, the MAC for Bluetooth, and for any other UpnpDevice of type
        // STG30 the UUID of the TechnicsDevice whose name equals its USB DAC model. For any other
        // destination, uuid stays null.
        String uuid = null;
        if (PlaybackManager.getInstance().getDestination().isDmr()) {
            uuid = ((UpnpDevice)PlaybackManager.getInstance().getDestination()).getUuid();
        } else if (PlaybackManager.getInstance().getDestination().isBluetooth()) {
            uuid = ((BluetoothDevice)PlaybackManager.getInstance().getDestination()).getMac();
        } else if (PlaybackManager.getInstance().getDestination().isTechnics()) {
            uuid = ((TechnicsDevice)PlaybackManager.getInstance().getDestination()).getUuid();
        } else if (PlaybackManager.getInstance().getDestination() instanceof UpnpDevice) {
            UpnpDevice upnpDevice = (UpnpDevice)PlaybackManager.getInstance().getDestination();
            if (upnpDevice.getDeviceType() == Device.DeviceType.STG30) {
                TechnicsDevice tDevice = HifiDeviceManager.getInstance().getTechnicsDeviceByName(upnpDevice.getUsbDacModel());
                if (tDevice != null) {
                    uuid = tDevice.getUuid();
                }
            }
        }
        // The model is read once here and decides which layout is inflated below. The per-button
        // visibility is decided later from the device's settings list.
        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(uuid);
        mModel = mTargetDevice.getModel();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view;
        // Devices in the C550, G30, C700 or R1 model groups, or in the C70 series, get the
        // alternate layout. Both layouts must define every id looked up below.
        if (isModelC550(mModel) || isModelG30(mModel) || isModelC700(mModel) || isModelR1(mModel) ||
                mTargetDevice.isC70Series()) {
            view = View.inflate(getActivity(), R.layout.dialog_player_settings_c550_g30, null);
        } else {
            view = View.inflate(getActivity(), R.layout.dialog_player_settings, null);
        }
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        mModelName = (TextView)view.findViewById(R.id.model_name);
        // Shows the destination's own name. In the STG30 case this is the UPnP device's name, not
        // the name of the resolved TechnicsDevice.
        mModelName.setText(PlaybackManager.getInstance().getDestination().getName());

        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        mPowerLayout = (LinearLayout)view.findViewById(R.id.power_button_layout);
        mPowerButton = (ImageButton)view.findViewById(R.id.power_button);
        mPowerButton.setOnClickListener(this);

        mToneControlLayout = (LinearLayout)view.findViewById(R.id.tone_control_layout);
        mToneControlButton = (ImageButton)view.findViewById(R.id.tone_control_button);
        mToneControlButton.setOnClickListener(this);

        mSoundLayout = (LinearLayout)view.findViewById(R.id.sound_button_layout);
        mSoundButton = (ImageButton)view.findViewById(R.id.sound_button);
        mSoundButton.setOnClickListener(this);

        mSpaceTuneLayout = (LinearLayout)view.findViewById(R.id.space_tune_button_layout);
        mSpaceTuneButton = (ImageButton)view.findViewById(R.id.space_tune_button);
        mSpaceTuneButton.setOnClickListener(this);

        mNetworkLayout = (LinearLayout)view.findViewById(R.id.network_button_layout);
        mNetworkButton = (ImageButton)view.findViewById(R.id.network_button);
        mNetworkButton.setOnClickListener(this);

        mSystemLayout = (LinearLayout)view.findViewById(R.id.system_button_layout);
        mSystemButton = (ImageButton)view.findViewById(R.id.system_button);
        mSystemButton.setOnClickListener(this);

        mDummyViewOver = view.findViewById(R.id.dummy_view_over);
        mDummyViewUnder = view.findViewById(R.id.dummy_view_under);

        //背景の設定
        BackgroundColorUtility.SetColor(view,R.color.white_theme_background_color);

        // The title, the model name and each row label are recoloured with the theme text colour,
        // one element at a time.
        TextView [] color_txt = {
                (TextView) view.findViewById(R.id.title_text),
                //ダイアログ text color
                mModelName, (TextView) view.findViewById(R.id.power_text),
                (TextView) view.findViewById(R.id.tone_control_text), (TextView) view.findViewById(R.id.sound_text),
                (TextView) view.findViewById(R.id.space_tune_text), (TextView) view.findViewById(R.id.network_text),
                (TextView) view.findViewById(R.id.system_text)
        };
        for(TextView item : color_txt){
            BackgroundColorUtility.SetColor(item, R.color.white_theme_text_color);
        }

        // The six function buttons are looked up again by id for their images; the buttons are the
        // same views already held in the fields.
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.power_button),R.drawable.btn_play_settings_power, false);
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.tone_control_button),R.drawable.btn_play_settings_tone_ctrl, false);
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.sound_button),R.drawable.btn_play_settings_sound, false);
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.space_tune_button),R.drawable.btn_play_settings_space_eq, false);
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.network_button),R.drawable.btn_play_settings_network, false);
        BackgroundColorUtility.SetResource((ImageButton)view.findViewById(R.id.system_button),R.drawable.btn_play_settings_system, false);
        //戻るボタンの戻る画像の設定
        BackgroundColorUtility.SetResource(mBackButton,R.drawable.button_cursor_left, false);

        // Modelに応じて表示する機能のリストを変更
        setFunctionButtonVisibility();
        // The row visibility has already been applied to the inflated view, so the dialog opens
        // with only the supported rows.
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset so that the power answer requested here is treated as a startup check
        // and cannot toggle power. The reply arrives in onPowerSettingData through the listener
        // added two lines below.
        mStartUpFlag = true;
        showWaitDialogFragment();
        HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice);
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
    }


    @Override
    public void onPause() {
        super.onPause();
        // While paused, answers are not delivered to this dialog. onResume sends a fresh power
        // query instead of relying on missed events.
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Clicks rejected by UiUtils.isEnabledClick(500L) are dropped, which stops a rapid double
        // tap from opening two dialogs.
        if ( !UiUtils.isEnabledClick(500L) ) {
            return;
        }

        // The row is identified by its displayed text, which is compared with string resources, so
        // renaming those strings changes which dialog opens.
        TextView item_view = (TextView) v.findViewById(R.id.text);
        String project_name = item_view.getText().toString();
        if (project_name.equals(getString(R.string.license_information))) {
            LicenseDialogFragment dialog = LicenseDialogFragment.newInstance();
            dialog.show(getFragmentManager(), null);
        } else if (project_name.equals(getString(R.string.technics_info))) {
            MoreInfoTechnicsDialogFragment dialog = MoreInfoTechnicsDialogFragment.newInstance();
            dialog.show(getFragmentManager(), null);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The power button repeats the startup query. Because mStartUpFlag is false by then, the
        // answer leads to a power toggle instead of just a check.
        switch (v.getId()) {
            case R.id.back_button:
                dismiss();
                break;
            case R.id.power_button:
                HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice);
                break;
            case R.id.network_button:
                NetworkSettingDialogFragment networkDialogFragment = NetworkSettingDialogFragment.newInstance();
                networkDialogFragment.show(getFragmentManager(), "player_control_sub_fragment_tag");
                break;
            case R.id.sound_button:
                SoundSettingDialogFragment soundDialogFragment = SoundSettingDialogFragment.newInstance();
                soundDialogFragment.show(getFragmentManager(), "player_control_sub_fragment_tag");
                break;
            case R.id.space_tune_button:
                // The flag must be set before the request so that the Setup3 answer is routed to
                // the space tune dialog.
                mSpaceTuneClick = true;
                showWaitDialogFragment();
                HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
                break;
            case R.id.system_button:
                SetupSettingDialogFragment setupDialogFragment = SetupSettingDialogFragment.newInstance();
                setupDialogFragment.show(getFragmentManager(), "player_control_sub_fragment_tag");
                break;
            case R.id.tone_control_button:
                showWaitDialogFragment();
                // EQの有無をデバイスから取得する
                mTargetDevice.asycHaveEQ(new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int result, int value1, int value2, int value3, int value4, Object... obj) {
                        // The wait dialog is closed as soon as the device answers, so the
                        // PlaybackManager step runs without one.
                        dissmissWaitDialogFragment();
                        if (result == 0) {
                            if (mTargetDevice.hasEq()) {
                                mIsPressEqButton = true;
                                PlaybackManager.getInstance().asycHaveEQ();
                            } else {
                                dissmissWaitDialogFragment();
                                PlayerSettingsDialogFragment.this.showCannotSelectEqualizerDialog();
                            }
                        } else {
                            dissmissWaitDialogFragment();
                            PlayerSettingsDialogFragment.this.showTechnicsDisconnectDialog();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Modelに応じて表示する機能のリストを変更
     */
    private void setFunctionButtonVisibility() {
        // If any row view, the device or its settings list is missing, the method returns before
        // hiding anything, which leaves the inflated layout's default visibility.
        if (mPowerLayout == null || mToneControlLayout == null
                || mSoundLayout == null || mSpaceTuneLayout == null
                || mNetworkLayout == null || mSystemLayout == null) {
            return;
        }
        if (mTargetDevice == null) {
            return;
        }
        List<Setting> supportedSettings = mTargetDevice.getSettings();
        if (supportedSettings == null) {
            return;
        }
        // Every row is hidden first, and each setting in the list then reveals its own row, so
        // duplicate entries are harmless. For example, the list [POWER, SOUND] shows two rows;
        // space tune stays GONE, so mDummyViewUnder becomes INVISIBLE and mDummyViewOver stays
        // GONE.
        mPowerLayout.setVisibility(View.GONE);
        mToneControlLayout.setVisibility(View.GONE);
        mSoundLayout.setVisibility(View.GONE);
        mSpaceTuneLayout.setVisibility(View.GONE);
        mNetworkLayout.setVisibility(View.GONE);
        mSystemLayout.setVisibility(View.GONE);
        mDummyViewOver.setVisibility(View.GONE);
        mDummyViewUnder.setVisibility(View.GONE);
        for( int i = 0; i < supportedSettings.size(); i++){
            Setting setting = supportedSettings.get(i);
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
                    // The arrays are built here, where getString can be called, and are reused
                    // later by onGetSetup3SettingData.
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
            }
        }
        // INVISIBLE keeps the spacer's height, which fills the gap next to a missing sound or
        // space tune row.
        if (mSoundLayout.getVisibility() != View.VISIBLE) {
            mDummyViewOver.setVisibility(View.INVISIBLE);
        }
        if (mSpaceTuneLayout.getVisibility() != View.VISIBLE) {
            mDummyViewUnder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Of these callbacks, only hasEQ acts; the others are empty.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onShowWaitDialog() {

        }

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onConnectionDevice(boolean result) {

        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean result) {

        }

        @Override
        public void onChangedState(boolean result) {

        }

        @Override
        public void hasEQ(PlaybackError err, boolean hasEQ) {
            // Ignores EQ answers unless the tone control button started the request. The flag is
            // cleared first, so a repeated answer is also ignored. Any error other than OK just
            // closes the wait dialog.
            if (mIsPressEqButton == false) {
                return;
            }
            mIsPressEqButton = false;
            PlayerSettingsDialogFragment.this.dissmissWaitDialogFragment();
            if (err == PlaybackError.OK) {
                if (hasEQ == true) {
                    EqDialogFragment dialog = EqDialogFragment.newInstance();
                    dialog.show(PlayerSettingsDialogFragment.this.getFragmentManager(), null);
                } else {
                    PlayerSettingsDialogFragment.this.showCannotSelectEqualizerDialog();
                }
            }

        }

        @Override
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
        }

        @Override
        public void onPlayStateChanged(PlayState playState) {

        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean isMute, int Lch, int Rch, int Cch) {

        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int contentIndex) {

        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long msec) {

        }
    };

    /**
     * Shown at startup when the device reports power off but network standby is not off.
     */
    public void showPowerOffErrorDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.technics_power_off));
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Handles power answers in two modes chosen by mStartUpFlag. Each call first closes any wait
     * dialog, including the "now setting" one shown after a set request.
     */
    HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener() {
        @Override
        public void onPowerSettingData(int result, boolean getOrSet, SettingDataPower powerActual) {
            PlayerSettingsDialogFragment.this.dissmissWaitDialogFragment();
            // Startup check. A failed or null answer, or power off with network standby off, shows
            // the disconnect dialog. Power off with standby on shows the power-off notice. Power
            // on shows nothing, and a set answer (getOrSet false) is ignored.
            if (mStartUpFlag) {
                mStartUpFlag = false;
                if (powerActual == null || result != 0) {
                    showTechnicsDisconnectDialog();
                } else if (getOrSet) {
                    int powerState = powerActual.getPowerState();
                    int netstandby = powerActual.getNetstandby();
                    if (powerState == SettingDataPower.POWER_OFF) {
                        if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                            showTechnicsDisconnectDialog();
                        } else {
                            showPowerOffErrorDialog();
                        }
                    }
                }
            } else {
                // Power button answer. Failure shows the disconnect error. Power off with standby
                // MODE1 or MODE2 sends POWER_ON. Power on with standby MODE1 or MODE2 sends
                // POWER_OFF directly. Power on with standby off asks for confirmation first. A set
                // answer (getOrSet false) only closes the wait dialog.
                if (powerActual == null || result != 0) {
                    showTechnicsDisconnectErrorDialog();
                } else if (getOrSet) {
                    int powerState = powerActual.getPowerState();
                    int netstandby = powerActual.getNetstandby();
                    if (powerState == SettingDataPower.POWER_OFF) {
                        if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                            showTechnicsDisconnectErrorDialog();
                        } else if (netstandby == SettingDataPower.NETSTANDBY_ON_MODE1 || netstandby == SettingDataPower.NETSTANDBY_ON_MODE2) {
                            // Set Power On
                            HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_ON);
                            // This message wait dialog is closed by the dissmissWaitDialogFragment
                            // call at the top of the next onPowerSettingData.
                            showMessageWaitDialogFragment(getString(R.string.now_setting));
                        }
                    } else {
                        if (netstandby == SettingDataPower.NETSTANDBY_OFF) {
                            // Power is switched off only if OK is pressed; onClickDialogOk then
                            // sends POWER_OFF.
                            showTechnicsPowerOffAlertDialog();
                        } else if (netstandby == SettingDataPower.NETSTANDBY_ON_MODE1 || netstandby == SettingDataPower.NETSTANDBY_ON_MODE2) {
                            // Set Power Off
                            HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_OFF);
                            showMessageWaitDialogFragment(getString(R.string.now_setting));
                        }
                    }
                } else {
                    dissmissWaitDialogFragment();
                }
            }
        }

        @Override
        public void onSoundProgressLAPC(int result, int Lch, int Rch) {
        }

        @Override
        public void onGetSoundSettingData(int result, SettingDataSound mDataSound) {

        }

        @Override
        public void onSetSoundSettingData(int result, int value, SettingDataSound mDataSound) {

        }

        @Override
        public void onGetSetup3SettingData(int result, SettingDataSetup3 mDataSetup3) {
            // Only answers to this dialog's own space tune click are handled; other Setup3 answers
            // just close the wait dialog.
            if (mSpaceTuneClick) {
                mSpaceTuneClick = false;
                if (mDataSetup3 == null || result != 0) {
                    dissmissWaitDialogFragment();
                    showTechnicsDisconnectDialog();
                    return;
                }

                mSpaceTuneSettingValue = mDataSetup3.getSpaceEQ_SettingValue();
                int spaceTuneAnalysisResult = mDataSetup3.getSpaceEQ_AnalysisResult();
                String [] spaceTuneItems;
                // An analysis result of 0 gives the three-item list with listValue 0. Any other
                // value, for example 1, gives the four-item list with listValue 1.
                if (spaceTuneAnalysisResult == SPACE_TUNE_NO_SET) {
                    spaceTuneItems = mSpaceTuneItems;
                    listValue = 0;
                } else {
                    spaceTuneItems = mSpaceTuneItemsAll;
                    listValue = 1;
                }

                SpaceTuneDialogFragment spaceTuneDialogFragment = SpaceTuneDialogFragment.newInstance(spaceTuneItems, mSpaceTuneSettingValue, listValue);
                spaceTuneDialogFragment.show(getFragmentManager(), "player_control_sub_fragment_tag");
            }
            // This runs on every path that does not return early, so the wait dialog closes
            // whether or not the space tune dialog was shown.
            PlayerSettingsDialogFragment.this.dissmissWaitDialogFragment();
        }

        @Override
        public void onSetSetup3SettingData(int result, int value, SettingDataSetup3 mDataSetup3) {
            // Any failed Setup3 write, including one started by another dialog, shows the
            // disconnect dialog here while this dialog is resumed.
            if (mDataSetup3 == null || result != 0) {
                showTechnicsDisconnectDialog();
            }
            PlayerSettingsDialogFragment.this.dissmissWaitDialogFragment();
        }
        @Override
        public void onGetSetupSettingData(int result, SettingDataSetup mDataSetup) {

        }

        @Override
        public void onSetSetupSettingData(int result, int value, SettingDataSetup mDataSetup) {

        }

        @Override
        public void onGetSetup2SettingData(int result, SettingDataSetup2 mDataSetup2) {

        }

        @Override
        public void onSetSetup2SettingData(int result, int value, SettingDataSetup2 mDataSetup2) {

        }

        @Override
        public void onGetSetup4SettingData(int result, SettingDataSetup4 mDataSetup4) {

        }

        @Override
        public void onSetSetup4SettingData(int result, int value, SettingDataSetup4 mDataSetup4) {

        }

        @Override
        public void onGetBluetoothSettingData(int result, boolean getOrSet, SettingDataBluetooth setting) {

        }

        @Override
        public void onSetBluetoothSettingData(int result, boolean getOrSet, int value, SettingDataBluetooth setting) {

        }

        @Override
        public void onBluetoothConnected(int result, int value) {

        }

        @Override
        public void onNetworkDhcpOnSettingData(int result, boolean getOrSet, SettingDataNetworkDhcpOn setting) {

        }

        @Override
        public void onNetworkDhcpOffSettingData(int result, boolean getOrSet, SettingDataNetworkDhcpOff setting) {

        }

        @Override
        public void onSsidSettingData(int result, boolean getOrSet, String ssid) {

        }

        @Override
        public void onProxyAddressSettingData(int result, boolean getOrSet, String setValue) {

        }

        @Override
        public void onResultSetFriendlyInfo(int result, boolean getOrSet) {

        }

        @Override
        public void onFriendlyInfoSettingData(int result, boolean getOrSet, String setValue) {

        }
    };

    /**
     * Shows the same message as showTechnicsDisconnectDialog. It is used for failures during power
     * button handling, while the other is used for the startup check and Setup3 failures.
     */
    private void showTechnicsDisconnectErrorDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics));
        dialog.show(getFragmentManager(), null);
    }

    private void showTechnicsDisconnectDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics));
        dialog.show(getFragmentManager(), null);
    }
    private void showTechnicsPowerOffAlertDialog() {
        // Passes this fragment as the listener, and the tag it is shown with is the
        // ALERT_POWER_OFF key that onClickDialogOk receives.
        OkCancelDialogFragment dialog = OkCancelDialogFragment.newInstance(this,getString(R.string.alert_power_off));
        dialog.show(getFragmentManager(), ALERT_POWER_OFF);
    }

    /**
     * The message text is also used as the fragment tag.
     */
    public void showCannotSelectEqualizerDialog() {
        String message = getString(R.string.guide_tone_control_dlna);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, message);
        dialog.show(getFragmentManager(), message);
    }

    private void showWaitDialogFragment() {
        // Passes a duration of 60000 ms (1000L * 60). The reference is overwritten on each call,
        // so only the most recent wait dialog is tracked.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 1000L * 60, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    private void showMessageWaitDialogFragment(String message) {
        mVisibleWaitDialogFragment = VisibleWaitDialogFragment.newInstance(false, 1000L * 60, this, message);
        mVisibleWaitDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Closes whichever wait dialogs are tracked and nulls the fields, so repeated calls do
     * nothing.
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

    /**
     * Integer-valued confirmations are not used by this dialog.
     */
    @Override
    public void onClickDialogOk(int value, String key) {
    }

    @Override
    public void onClickDialogOk(String value, String key) {
        // Only the ALERT_POWER_OFF confirmation acts. A null key or any other key, such as the
        // message tag of the equalizer notice, is ignored.
        if (key == null) {
            return;
        } else if (key.equals(ALERT_POWER_OFF)) {
            HifiDeviceManager.getInstance().setPowerSettingData(mTargetDevice, SettingDataPower.POWER_OFF);
        }
    }

    @Override
    public void onClickDialogCancel(String value, String key) {
    }

    /**
     * 機種の判別
     */
    private boolean isModelC550(Model model) {
        // Model group checks used only to choose the layout in onCreateDialog.
        return (model == Model.C550EB || model == Model.C550EG) ? true : false;
    }

    private boolean isModelG30(Model model) {
        // True for any of the four G30 variants.
        return (model == Model.G30AMP ||
                model == Model.G30AMPEB ||
                model == Model.G30AMPEG ||
                model == Model.G30AMPPP) ? true : false;
    }

    private boolean isModelC700(Model model) {
        // Each of these two groups contains exactly one model value.
        return (model == Model.C700DE) ? true : false;
    }

    private boolean isModelR1(Model model) {
        return (model == Model.R1AE) ? true : false;
    }
}
