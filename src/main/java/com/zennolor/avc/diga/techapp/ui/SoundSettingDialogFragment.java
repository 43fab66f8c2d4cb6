/*
 * Shows a device's sound settings (LAPC, DIRECT, RE:MASTER, CD re-master, MQA and AUX input level)
 * as switches with On/Off labels, and writes user changes back through the HifiDeviceManager
 * singleton. Every exchange is asynchronous: the fragment sends a get or set request, and the
 * reply arrives in mHifiDeviceSettingListener, which updates the views and decides the next
 * request. Most switch changes are not sent at once. They raise a pending-request flag and first
 * re-read the sound data, and the stored value is sent only if that read shows LAPC stopped. A
 * wait dialog covers each exchange, and the mRenewing flag lets programmatic switch updates pass
 * without being taken as user input.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceFunction;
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
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * The Sound Settings dialog.
 */
public class SoundSettingDialogFragment extends MyDialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OkCancelDialogFragment.OnOkCancelDialogListener
{
    /** The tag to identify the dialog fragment to set a space equalizer. */
    private static final String DIALOG_SPACE_EQ_SELECT = "dialog_space_eq_select";

    /** The tag to identify the dialog fragment to set a input level. */
    private static final String DIALOG_INPUT_LEVEL_SELECT = "dialog_input_level_select";

    /** Handler for UI threads */
    private Handler mHandler = new Handler();

    /** The switch to set "LAPC". */
    private Switch mLapcSwitch;

    /** The switch to set "DIRECT". */
    private Switch mDirectSwitch;

    /** The switch to set "RE:MASTER". */
    private Switch mRemasterSwitch;

    /** The switch to set "MQA". */
    private Switch mMqaSwitch;

    /** It is true if it is necessary to set MQA. */
    private boolean mIsRequestMqa = false;

    /** The alert that MQA on is restricted due to Digital Output Frequency. */
    private boolean mIsAlertDigitalOutputFs = false;

    /** The button to start LAPC. */
    private TextView mLapcStartText;

    /** The button of back. */
    private ImageButton mBackButton;

    /** The button to renew a set value. */
    private ImageButton mRenewButton;

    /** The name of a model. */
    private TextView mModelName;

    /** Information indicating whether LAPC is effective. */
    private TextView mLapcEffectivity;

    /** Information indicating whether DIRECT is effective. */
    private TextView mDirectEffectivity;

    /** Information indicating whether RE:MASTER is effective. */
    private TextView mRemasterEffectivity;

    /** Information indicating whether MQA is effective. */
    private TextView mMqaEffectivity;

    /** The progress bar to set LAPC. */
    private ProgressDialog mProgressDialog;

    /** Selected Technics device. */
    private TechnicsDevice mTargetDevice;

    /** This flag indicates whether it is in the middle of renewing switch. */
    private boolean mRenewing = false;

    private static final boolean TRANSCHECK = false;

    /**
     * Maximum progress indication of LAPC.
     */
    private static final int LAPC_MAX_PROGRESS = 100;

    /**
     * "LAPC Stop" command that stops LAPC.
     */
    private static final int STOP_LAPC = 0;

    /**
     * "LAPC start" command that starts LAPC.
     */
    private static final int START_LAPC = 1;

    /**
     * The command that indicates an error of LAPC.
     */
    private static final int LAPC_ERROR = 2;

    /** The setting value of LAPC*/
    private int mLapcSetting = START_LAPC;

    /** The setting value of LAPC (value)*/
    private int mLapcSettingValue = 0;

    /** The setting value of DIRECT (value)*/
    private int mDirectSettingValue = 0;

    /** The setting value of RE : MASTER (value)*/
    private int mRemasterSettingValue = 0;

    /** The button to set Input Level. */
    private ImageButton mInputLevelButton;

    /** "Input Level" Textview. */
    private TextView mInputLevelEffectivity;

    /** "Input Level" layout. */
    private RelativeLayout mInputLevelLayout;

    /** The setting for Input Level. */
    private int mSelectedPosition = 0;

    /** The switch to set "CDリマスター". */
    private Switch mCdRemasterSwitch;


    /** "CDリマスター" layout. */
    private RelativeLayout mCdRemasterLayout;

    /** "CDリマスター" */
    private TextView mCdRemasterEffectivity;


    /** An instance of an wait dialog fragment */
    private WaitDialogFragment mWaitDialogFragment;

    /** It is true if it is necessary to start LAPC. */
    private boolean mIsRequestStartLapc = false;

    /** It is true if it is necessary to renew the setting value. */
    private boolean mIsRequestRenewSettingValue = false;

    /** It is true if it is necessary to set LAPC. */
    private boolean mIsRequestLapcSetting = false;

    /** It is true if it is necessary to set DIRECT. */
    private boolean mIsRequestDirect = false;

    /** It is true if it is necessary to set RE:MASTER. */
    private boolean mIsRequestReMaster = false;

    /**
     * This method is call back of HifiDeviceSettingListener.
     */
    HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener() {

        // Handles every sound-data read. A successful read is dispatched in priority order. A
        // renew after an LAPC cancel comes first. Next, if a change is pending while LAPC is not
        // stopped, all pending changes are dropped. Otherwise the first pending request among
        // start LAPC, LAPC setting, DIRECT, RE:MASTER, MQA and the digital-output alert is carried
        // out, and any others stay set for a later read.
        @Override
        public void onGetSoundSettingData(int errCode, SettingDataSound settingData) {
            if(settingData != null && (errCode == 0)) {
                // mIsRequestRenewSettingValue is set only by the cancel button of the LAPC
                // progress dialog; that read just refreshes the views, whatever LAPC condition it
                // reports.
                if(mIsRequestRenewSettingValue) {
                    mIsRequestRenewSettingValue = false;
                    renewSettingValue(settingData);
                    dissmissWaitDialogFragment();
                } else if ((settingData.getLapcCondition() != SettingDataSound.GET_LAPC_CONDITION_STOP) && (mIsRequestStartLapc || mIsRequestLapcSetting || mIsRequestDirect || mIsRequestReMaster || mIsRequestMqa)) {
                        mIsRequestStartLapc = false;
                        mIsRequestLapcSetting = false;
                        mIsRequestDirect = false;
                        mIsRequestReMaster = false;

                    // The MQA switch was already flipped by the user, so it is set back to the
                    // value its On/Off label shows, with mRenewing false so onCheckedChanged
                    // ignores the change.
                    if(mIsRequestMqa) {
                        mIsRequestMqa = false;
                        mRenewing = false;

                        if (getEffectivityText(mMqaEffectivity).equals(getText(R.string.on))) {
                            mMqaSwitch.setChecked(true);
                        } else {
                            mMqaSwitch.setChecked(false);
                        }
                        mRenewing = true;
                    }

                    // renewSettingValue also puts the LAPC, DIRECT and RE:MASTER switches back to
                    // the device values, which undoes the user's toggle.
                    renewSettingValue(settingData);
                    dissmissWaitDialogFragment();

                    // GET_LAPC_CONDITION_ERROR gets the LAPC failure message, RUN or STARTED gets
                    // the conflict message, and any other non-stopped condition shows no message.
                    if(settingData.getLapcCondition() == SettingDataSound.GET_LAPC_CONDITION_ERROR) {
                        showLapcConditionErrorDialog();
                    } else if (settingData.getLapcCondition() == SettingDataSound.GET_LAPC_CONDITION_RUN || settingData.getLapcCondition() == SettingDataSound.GET_LAPC_CONDITION_STARTED){
                        showLapcConflictErrorDialog();
                    }
                } else {
                    // LAPC is stopped here, so the pending request can go out. Starting LAPC
                    // closes the wait dialog and shows the progress dialog instead; mLAPCCondition
                    // is reset so progress reports are ignored until the device reports status
                    // START_LAPC.
                    if(mIsRequestStartLapc) {
                        mIsRequestStartLapc = false;
                        dissmissWaitDialogFragment();
                        HifiDeviceManager.getInstance().startLAPC(mTargetDevice);
                        mLAPCCondition = 0;
                        showProgressDialog();
                    } else if (mIsRequestLapcSetting) {
                        mIsRequestLapcSetting = false;
                        // The write's reply reaches onSetSoundSettingData, which refreshes the
                        // views or closes the wait dialog.
                        HifiDeviceManager.getInstance().setSoundSettingData(mTargetDevice, SettingDataSound.SET_LAPC_SETTING, mLapcSettingValue);
                    } else if (mIsRequestDirect) {
                        mIsRequestDirect = false;
                        HifiDeviceManager.getInstance().setSoundSettingData(mTargetDevice, SettingDataSound.SET_DIRECT, mDirectSettingValue);
                    } else if (mIsRequestReMaster) {
                        mIsRequestReMaster = false;
                        HifiDeviceManager.getInstance().setSoundSettingData(mTargetDevice, SettingDataSound.SET_RE_MASTER, mRemasterSettingValue);
                    } else if(mIsRequestMqa) {
                        mIsRequestMqa = false;
                        // The switch already shows the wanted MQA state. With digital output
                        // present, turning MQA on first reads the setup3 data so
                        // onGetSetup3SettingData can check the output frequency;
                        // mIsAlertDigitalOutputFs marks that path.
                        if (mMqaSwitch.isChecked()) {
                            if (HifiDeviceFunction.isDigitalOutput()) {
                                mIsAlertDigitalOutputFs = true;
                                HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
                            } else {
                                HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_MQA,1);
                            }
                        } else {
                            HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_MQA,0);
                        }
                    } else if(mIsAlertDigitalOutputFs) {
                        mIsAlertDigitalOutputFs = false;
                        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance
                                (null, getString(R.string.mqa_digital_output_fs_limit), getString(R.string.digital_output_fs));
                        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
                        renewSettingValue(settingData);
                        dissmissWaitDialogFragment();
                    } else {
                        renewSettingValue(settingData);
                        dissmissWaitDialogFragment();
                    }
                }
            } else {
                // On a failed read, every pending request is dropped and the switches are
                // re-enabled. The switches return to the last state the device confirmed.
                mRenewing = false;
                mLapcSwitch.setChecked(getEffectivityText(mLapcEffectivity).equals(getText(R.string.on)));
                mDirectSwitch.setChecked(getEffectivityText(mDirectEffectivity).equals(getText(R.string.on)));
                mRemasterSwitch.setChecked(getEffectivityText(mRemasterEffectivity).equals(getText(R.string.on)));
                mMqaSwitch.setChecked(getEffectivityText(mMqaEffectivity).equals(getText(R.string.on)));
                mIsRequestStartLapc = false;
                mIsRequestLapcSetting = false;
                mIsRequestDirect = false;
                mIsRequestReMaster = false;
                mIsRequestMqa = false;
                mIsAlertDigitalOutputFs = false;
                showTechnicsDisconnectDialog();
                dissmissWaitDialogFragment();
                mRenewing = true;
            }
        }

        @Override
        public void onSetSoundSettingData(int errCode, int type, SettingDataSound settingData) {

            // A failed write shows the disconnected dialog and leaves the switches as the user set
            // them until the next read.
            if (settingData == null || (errCode != 0)) {
                showTechnicsDisconnectDialog();
                dissmissWaitDialogFragment();
                return;
            }

            // On an LAPC error condition the failure dialog appears; for a reply whose type equals
            // START_LAPC the progress dialog is also closed and nothing more happens.
            if(settingData.getLapcCondition() == SettingDataSound.GET_LAPC_CONDITION_ERROR) {
                showLapcConditionErrorDialog();
                if(type == START_LAPC) {
                    dismissProgressDialog();
                    return;
                }
            }

            if(type == STOP_LAPC) {
                // For a reply whose type equals STOP_LAPC, a setting still in transition is polled
                // once more by a sound read 2000 ms later. With no flag set, that read normally
                // lands in the plain-refresh branch of onGetSoundSettingData.
                if(settingData.getLapcSetting() == SettingDataSound.GET_LAPC_SETTING_TRANSITIONING) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);
                        }
                    }, 2000L);
                } else {
                    // A settled setting is shown at once.
                    renewSettingValue(settingData);
                    dissmissWaitDialogFragment();
                }
            } else if(type == SettingDataSound.SET_DIRECT || type == SettingDataSound.SET_RE_MASTER) {
                renewSettingValue(settingData);
                if(HifiDeviceFunction.isMqa()) {
                    HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
                } else{
                    dissmissWaitDialogFragment();
                }
            } else {
                dissmissWaitDialogFragment();
            }
        }

        // Receives LAPC progress reports. mLAPCCondition works as a gate: it is 0 until a report
        // with status START_LAPC arrives, 1 while progress is tracked, and back to 0 on error,
        // disconnect, completion or cancel.
        @Override
        public void onSoundProgressLAPC(int errCode, int status, int progress) {
            // A LAPC_ERROR status closes the progress dialog and resets tracking, whatever the
            // gate state.
            if(status == LAPC_ERROR) {
                showLapcRunErrorDialog();
                mLAPCCondition = 0;
                dismissProgressDialog();
            }

            if(mLAPCCondition == 1) {
                // A non-zero errCode while tracking shows the disconnect message and closes the
                // dialog; the progress check below still runs with the same report.
                if(errCode != 0) {
                    showDisconnectErrorDialog();
                    mLAPCCondition = 0;
                    dismissProgressDialog();
                }

                // At 100 or more the bar is pinned to 100 and the negative button is relabelled.
                // Replacing the button's View listener means a tap only closes the dialog and no
                // longer runs the cancel handler that sends stopLAPC.
                if(progress >= LAPC_MAX_PROGRESS) {
                    if(mProgressDialog != null) {
                        mLAPCCondition = 0;
                        mProgressDialog.setProgress(LAPC_MAX_PROGRESS);
                        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(getString(R.string.lapc_complete_sound));
                        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissProgressDialog();
                            }
                        });
                    }
                    // All settings are re-read after completion, even when the progress dialog is
                    // already gone.
                    getAllData();
                } else {
                    if (mProgressDialog != null){
                        mProgressDialog.setProgress(progress);
                    }
                }
            } else if(status == START_LAPC) {
                mLAPCCondition = 1;
            }
        }

        @Override
        public void onNetworkDhcpOnSettingData(int errCode, boolean notify,	SettingDataNetworkDhcpOn network) {
            //Do nothing
        }
        @Override
        public void onNetworkDhcpOffSettingData(int errCode, boolean notify, SettingDataNetworkDhcpOff network) {
            //Do nothing
        }
        @Override
        public void onProxyAddressSettingData(int errCode, boolean notify, String proxy) {
            //Do nothing
        }
        @Override
        public void onSsidSettingData(int errCode, boolean notify, String ssid) {
            //Do nothing
        }
        @Override
        public void onGetSetup3SettingData(int errCode, SettingDataSetup3 setSetup3) {
            // Cleared first so that the dissmissWaitDialogFragment call at the end can close the
            // wait dialog that getAllData kept open.
            mIsReceiveGetSetup3SettingData = false;
            if (setSetup3 == null || (errCode != 0)) {
                mIsAlertDigitalOutputFs = false;
                showTechnicsDisconnectDialog();
            } else {
                // On the MQA-on path, MQA is written as 1 in every case. The alert flag is kept
                // only when getDigitalOutput and getD_OutputFs both return 1, so the alert appears
                // later only then. The return leaves the wait dialog up for the write reply.
                if(mIsAlertDigitalOutputFs) {
                    if (setSetup3.getDigitalOutput() != 1 || setSetup3.getD_OutputFs() != 1){
                        mIsAlertDigitalOutputFs = false;
                    }
                   HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_MQA,1);
                   return;
                }

                if(HifiDeviceFunction.isMqa()) {
                    renewSettingValueMqa(setSetup3.getMqa());
                }

                renewSetup3SettingValue(setSetup3);
            }
            // Set after every setup3 read, including a failed one, so that user toggles are
            // accepted again.
            mRenewing = true;
            dissmissWaitDialogFragment();
        }
        @Override
        public void onSetSetup3SettingData(int errCode, int type, SettingDataSetup3 setSetup3) {
            // Handles setup3 writes. A reply of type 0 re-reads the sound data and updates the MQA
            // display, leaving the wait dialog for that read to close; any other type refreshes
            // the input level and closes the dialog.
            if (setSetup3 == null || (errCode != 0)) {
                mIsAlertDigitalOutputFs = false;
                showTechnicsDisconnectDialog();
            } else {
                if(type == 0) {
                    HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);
                    renewSettingValueMqa(setSetup3.getMqa());
                    return;
                } else{
                    renewSetup3SettingValue(setSetup3);
                }
            }
            dissmissWaitDialogFragment();
        }

        @Override
        public void onSetSetupSettingData(int errCode, int type, SettingDataSetup setSetup) {
            //Do nothing
        }

        @Override
        public void onGetSetupSettingData(int errCode, SettingDataSetup setSetup) {
           //Do nothing
        }

        @Override
        public void onSetSetup2SettingData(int errCode, int type, SettingDataSetup2 setSetup2) {
            //Do nothing
        }

        @Override
        public void onGetSetup2SettingData(int errCode, SettingDataSetup2 setSetup2) {
            //Do nothing
        }

        @Override
        public void onSetSetup4SettingData(int errCode, int type, SettingDataSetup4 setSetup4) {
            //Do nothing
        }

        @Override
        public void onGetSetup4SettingData(int errCode, SettingDataSetup4 setSetup4) {
            //Do nothing
        }

        @Override
        public void onFriendlyInfoSettingData(int errCode, boolean notify, String friendlyInfo) {
            //Do nothing
        }

        @Override
        public void onResultSetFriendlyInfo(int errCode, boolean notify) {
            //Do nothing
        }

        @Override
        public void onPowerSettingData(int errCode, boolean notify, SettingDataPower powerStatus) {
            // nothing to do
        }

        @Override
        public void onGetBluetoothSettingData(int errCode, boolean notify, SettingDataBluetooth bluetooth) {
            // nothing to do
        }

        @Override
        public void onSetBluetoothSettingData(int errCode, boolean notify, int type, SettingDataBluetooth bluetooth) {
            // nothing to do
        }

        @Override
        public void onBluetoothConnected(int errCode, int status) {
            // nothing to do
        }
    };

    /** The setting values of Space EQ. */
    private String[] mSpaceEqItems;

    /** The setting value of Space EQ in all supported models. */
    private String[] mSpaceEqItemsAll;

    /** The setting values of The Input Level. */
    private String[] mInputLevelItems;

    /**
     * It is true if the setting of SpaceEq is selected.
     */
    private boolean mIsSelectedSpaceEqSetting = false;

    /**
     * It is true while the response of getSetup3SettingData is awaited.
     */
    private boolean mIsReceiveGetSetup3SettingData = false;

    /**
     * This value stores if LAPC is running or not.
     */
    private int mLAPCCondition = 0;

	/** The value of the input level. */
    private int mInputLevelValue;

    /**
     * The dialog can be dismissed with the back key.
     */
    public static SoundSettingDialogFragment newInstance() {
        SoundSettingDialogFragment fragment = new SoundSettingDialogFragment();
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance removes itself, so the dialog is never rebuilt from saved state.
        if(savedInstanceState != null){
            // Destroys this fragment when it is restored.
            getFragmentManager().beginTransaction().remove(this).commit();

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A restored instance gets an empty Dialog, because onCreate has already queued its
        // removal, and init is skipped.
        if(savedInstanceState != null){
            //Prevents dialog fragment with title.
            return new Dialog(getActivity());
        }

        // In dialog mode the layout is inflated and bound here. onCreateView then returns null, so
        // onViewCreated is not called and init runs once.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.dialog_player_settings_sound, null);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        init(v);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = null;
        // A view is inflated only when the fragment has no dialog, that is, when it is embedded;
        // onViewCreated then binds it.
        if (getDialog() == null) {
            v = View.inflate(getActivity(), R.layout.dialog_player_settings_sound, null);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null){
            return;
        }
        init(view);
    }

    private void init(View v) {
        // The target device follows the playback destination and may be null, which the handlers
        // check. It must be resolved before setModelFunction, whose function flags drive every
        // visibility decision below. getAllData runs last because it needs the bound views.
        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(
                PlaybackManager.getInstance().getDestination());

        //set Model function.
        HifiDeviceFunction.setModelFunction(mTargetDevice);

        mBackButton = (ImageButton)v.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        mRenewButton = (ImageButton)v.findViewById(R.id.update_button);
        mRenewButton.setOnClickListener(this);

        mModelName = (TextView)v.findViewById(R.id.model_name);
        // The model name comes from the playback destination itself, not from mTargetDevice.
        mModelName.setText(PlaybackManager.getInstance().getDestination().getName());

        mLapcSwitch = (Switch)v.findViewById(R.id.lapc_switch);
        mLapcSwitch.setOnCheckedChangeListener(this);
        mLapcSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the device reports GET_LAPC_SETTING_UNSET, the touch is consumed, so the
                // switch cannot be flipped and an explanation is shown instead.
                if (mLapcSetting == SettingDataSound.GET_LAPC_SETTING_UNSET) {
                    showLapcUnsetErrorDialog();
                    return true;
                }
                return false;
            }
        });

        mDirectSwitch = (Switch)v.findViewById(R.id.direct_switch);
        mDirectSwitch.setOnCheckedChangeListener(this);

        mRemasterSwitch = (Switch)v.findViewById(R.id.remaster_switch);
        mRemasterSwitch.setOnCheckedChangeListener(this);

        mMqaSwitch = (Switch)v.findViewById(R.id.mqa_switch);
        mMqaSwitch.setOnCheckedChangeListener(this);

        mLapcStartText = (TextView)v.findViewById(R.id.lapc_start);
        mLapcStartText.setOnClickListener(this);

        mLapcEffectivity = (TextView)v.findViewById(R.id.lapc_effectivity);
        mDirectEffectivity = (TextView)v.findViewById(R.id.direct_effectivity);
        mRemasterEffectivity = (TextView)v.findViewById(R.id.remaster_effectivity);
        mMqaEffectivity = (TextView)v.findViewById(R.id.mqa_effectivity);

        mCdRemasterLayout = (RelativeLayout) v.findViewById(R.id.cd_remaster_layout);
        mInputLevelLayout = (RelativeLayout) v.findViewById(R.id.input_level_layout);
        mInputLevelLayout.setOnClickListener(this);
        mInputLevelButton = (ImageButton)v.findViewById(R.id.input_level_select_button);
        mInputLevelButton.setOnClickListener(this);

        mCdRemasterSwitch = (Switch)v.findViewById(R.id.cd_remaster_switch);
        mCdRemasterSwitch.setOnCheckedChangeListener(this);
        mCdRemasterEffectivity = (TextView) v.findViewById(R.id.cd_remaster_effectivity);

        mInputLevelEffectivity = (TextView) v.findViewById(R.id.input_level_effectivity);

        // Only models whose function flags include LAPC show the LAPC section.
        if(!HifiDeviceFunction.isLapc()) {
            v.findViewById(R.id.lapc_setting_layout).setVisibility(View.GONE);
        }

        // On models with any of the MQA, DIRECT/RE:MASTER, power-status or Space EQ functions, the
        // unsupported rows are removed. Otherwise the whole custom settings block is made
        // INVISIBLE, which keeps its space in the layout.
        if(HifiDeviceFunction.isMqa() || HifiDeviceFunction.isDirect_ReMaster() || HifiDeviceFunction.isPowerStatus() || HifiDeviceFunction.isSpaceEq()) {
            if (!HifiDeviceFunction.isMqa()) {
                v.findViewById(R.id.mqa_layout).setVisibility(View.GONE);
            }

            if (!HifiDeviceFunction.isDirect_ReMaster()) {
                v.findViewById(R.id.direct_layout).setVisibility(View.GONE);
                v.findViewById(R.id.remaster_layout).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.lapc_custom_setting_layout).setVisibility(View.INVISIBLE);
        }

        //set SpaceEQ Item.
        mSpaceEqItems = new String[] {getString(R.string.space_eq_default), getString(R.string.space_eq_wall_side), getString(R.string.space_eq_corner)};
        mSpaceEqItemsAll = new String[] {getString(R.string.space_eq_default), getString(R.string.space_eq_wall_side), getString(R.string.space_eq_corner), getString(R.string.space_eq_calibrated)};

        //set Input Level Item.
        mInputLevelItems = new String[] {getString(R.string.aux_level_high), getString(R.string.aux_level_normal)};

        // On tablets the dialog is recoloured to the white theme; the array lists every title and
        // effectivity label to recolour.
        if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetColor(v, R.color.white_theme_background_color);
            TextView[] textViewArray = {
                    (TextView) v.findViewById(R.id.title_text), mModelName,
                    (TextView) v.findViewById(R.id.lapc_title), mLapcEffectivity,
                    (TextView) v.findViewById(R.id.mqa_title), mMqaEffectivity,
                    (TextView) v.findViewById(R.id.direct_title), mDirectEffectivity,
                    (TextView) v.findViewById(R.id.remaster_title), mRemasterEffectivity,
					(TextView) v.findViewById(R.id.cd_remaster_title), mCdRemasterEffectivity,
					(TextView) v.findViewById(R.id.input_level_title), mInputLevelEffectivity
            };
            for (TextView textView : textViewArray) {
			    BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
            }

            BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
            BackgroundColorUtility.SetResource((ImageButton)v.findViewById(R.id.update_button), R.drawable.btn_reload, false);
            ImageButton[] imageArray = {mInputLevelButton};
            for (ImageButton image : imageArray) {
                BackgroundColorUtility.SetResource(image, R.drawable.cursor_r, false);
            }
        }

        getAllData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is added after the activity is created and removed in onDestroyView, so
        // callbacks reach this fragment only while its views exist.
        HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
        // Drops any pending 2000 ms re-read posted by onSetSoundSettingData, and closes the LAPC
        // progress dialog so that it does not outlive the fragment.
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
    }

    /**
     * This method indicates progress of LAPC.
     */
    private void showProgressDialog() {
        // The progress dialog ignores outside touches. Its cancel button sends stopLAPC, stops
        // tracking, and re-reads everything with mIsRequestRenewSettingValue set, so that read
        // only refreshes the views.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getString(R.string.lapc_progress_sound));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lapc_cancel_sound), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HifiDeviceManager.getInstance().stopLAPC(mTargetDevice);
                mLAPCCondition = 0;
                dismissProgressDialog();
                mIsRequestRenewSettingValue = true;
                getAllData();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * This method closes progress of LAPC.
     */
    private void dismissProgressDialog() {
        // Repeated calls do nothing once the field is null.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

        case R.id.update_button:
            // Refresh is ignored when no device was found for the destination.
            if(mTargetDevice != null)
                getAllData();
            break;

        case R.id.lapc_start:
            // Starting LAPC also goes through a sound read first; onGetSoundSettingData starts it
            // only if LAPC is currently stopped.
            if(mTargetDevice != null) {
                mIsRequestStartLapc = true;
                HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);
                showWaitDialogFragment();
            }
            break;

        case R.id.input_level_layout:
        case R.id.input_level_select_button:
            // The current input level is preselected; the pick comes back through
            // onClickDialogOk(int, String) tagged DIALOG_INPUT_LEVEL_SELECT.
            SingleChoiceDialogFragment.newInstance(this,
                    getString(R.string.inputlevel_sound),
                    mInputLevelItems, mInputLevelValue).show(getFragmentManager(), DIALOG_INPUT_LEVEL_SELECT);
            break;
        case R.id.back_button:
            // Back removes the fragment with a slide animation; onDestroyView then unregisters the
            // listener.
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(this).commit();
            break;
        default:
            break;
        }
    }

    /**
     * This method renews the setting value with the obtained information.
     * @param data
     * 		The information indicating a setting value.
     */
    private void renewSettingValue(SettingDataSound data) {
        // A null reply leaves the views untouched.
        if (data == null) {
            return;
        }
        mLapcSetting = data.getLapcSetting();
        // mRenewing is cleared around the setChecked calls, because setChecked fires
        // onCheckedChanged and these updates must not count as user changes. Setting it true at
        // the end also enables user input after the first read. Example: getDirect() returns 1, so
        // the DIRECT switch is checked, its label reads On, and no request is sent.
        mRenewing = false;
        // LAPC counts as on only when the setting equals START_LAPC, that is 1; any other value
        // shows Off.
        mLapcSwitch.setChecked(mLapcSetting == START_LAPC);
        setEffectivityText(mLapcEffectivity, mLapcSetting == START_LAPC);
        mDirectSwitch.setChecked(data.getDirect() == 1);
        setEffectivityText(mDirectEffectivity, data.getDirect() == 1);
        mRemasterSwitch.setChecked(data.getReMaster() == 1);
        setEffectivityText(mRemasterEffectivity, data.getReMaster() == 1);
        // The CD re-master row mirrors the same getReMaster value as RE:MASTER.
        mCdRemasterSwitch.setChecked(data.getReMaster() == 1);
        setEffectivityText(mCdRemasterEffectivity, data.getReMaster() == 1);
        mRenewing = true;
    }

    /**
     * This method renews the setting value with the obtained information.
     * @param setSetup3
     * 		The information indicating a setting value.
     */
    private void renewSetup3SettingValue(SettingDataSetup3 setSetup3) {
        if (setSetup3 == null) {
            return;
        }

        mRenewing = false;
        // mInputLevelItems has two entries, so the device value must be 0 or 1: 0 shows the high
        // label and 1 the normal one, and any other value throws ArrayIndexOutOfBoundsException.
        // The value also becomes the preselected choice in the input level picker.
        mInputLevelValue = setSetup3.getAuxInputLevel();
        mInputLevelEffectivity.setText(mInputLevelItems[mInputLevelValue]);
        mRenewing = true;
    }

    /**
     * This method renews the setting value with the obtained information.
     * @param mqa
     * 		The information indicating a setting value.
     */
    private void renewSettingValueMqa(int mqa) {
        // Ignored on models without MQA. Only a value of 1 counts as on. The label is written
        // before the switch, and getEffectivityText later reads it back as the last confirmed
        // state.
        if (HifiDeviceFunction.isMqa()) {
            boolean isOn;
            if (mqa == 1){
                isOn = true;
            } else {
                isOn = false;
            }

            setEffectivityText(mMqaEffectivity, isOn);

            mRenewing = false;
            mMqaSwitch.setChecked(isOn);
            mRenewing = true;
        }
    }

    /**
     * This method shows the alert dialog to inform a disconnected Technics device.
     */
    private void showTechnicsDisconnectDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method shows the alert dialog to inform a LAPC status.
     */
    private void showLapcConditionErrorDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.fail_lapc));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method shows the alert dialog to inform a LAPC setting error.
     */
    private void showLapcConflictErrorDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.error_lapc));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method shows the alert dialog to inform a LAPC was invalid.
     */
    private void showLapcUnsetErrorDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.lapc_not_set_sound));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method shows the alert dialog to inform a LAPC was failed.
     */
    private void showLapcRunErrorDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.fail_lapc));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method shows the alert dialog to inform a speaker system was disconnected.
     */
    private void showDisconnectErrorDialog() {
        AlertDialogFragment payeeDeregisterAlertFragment = AlertDialogFragment.newInstance(null, getString(R.string.speaker_system_disconnected_lapc));
        payeeDeregisterAlertFragment.show(getFragmentManager(), null);
    }

    /**
     * This method sets information indicating whether it is effective on a text view.
     * @param view
     * 		"Effectivity" TextView.
     * @param isEffect
     * 		Whether it is effective.
     */
    private void setEffectivityText(TextView view, boolean isEffect) {
        if(view == null){
            return;
        }
        // This label text, not a separate field, is the record later compared with
        // getText(R.string.on) when switches are restored.
        if(isEffect) {
            view.setText(R.string.on);
        } else {
            view.setText(R.string.off);
        }
    }

    /**
     * This method obtains information indicating whether it is effective from a text view.
     * @param view
     * 		"Effectivity" TextView.
     * @return
     * 		Information indicating whether it is effective.
     */
    private String getEffectivityText(TextView view) {
        String text = "";

        // Unlike setEffectivityText, this needs a non-null view.
        text = view.getText().toString();

        return text;
    }

    /**
     * This method shows the wait dialog.
     */
    private void showWaitDialogFragment() {
        // Every new wait clears mIsReceiveGetSetup3SettingData, so getAllData must set the flag
        // after calling this, not before.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
        mIsReceiveGetSetup3SettingData = false;
    }

    /**
     * This method closes the wait dialog.
     */
    private void dissmissWaitDialogFragment() {
        if (mWaitDialogFragment != null) {
            // While a setup3 read from getAllData is outstanding, closing is refused, so the sound
            // read's reply cannot close the wait dialog before the setup3 reply has been handled.
            if (mIsReceiveGetSetup3SettingData) return;

            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    /**
     * This method obtains all setting information.
     */
    private void getAllData() {
        if(mTargetDevice != null) {
            showWaitDialogFragment();
            // Row visibility is refreshed on every read. Up to two reads can be in flight: sound
            // data always, plus setup3 on models with MQA, Space EQ or power status.
            if (HifiDeviceFunction.isPowerStatus()) {
                mCdRemasterLayout.setVisibility(View.VISIBLE);
                mInputLevelLayout.setVisibility(View.VISIBLE);
            } else {
                mCdRemasterLayout.setVisibility(View.GONE);
                mInputLevelLayout.setVisibility(View.GONE);
            }
            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);

            if (HifiDeviceFunction.isMqa() || HifiDeviceFunction.isSpaceEq() || HifiDeviceFunction.isPowerStatus()) {
                mIsReceiveGetSetup3SettingData = true;
                HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignored while views are being updated from device data, when mRenewing is false, or when
        // there is no device.
        if (!mRenewing) return;
        if (mTargetDevice == null) return;

        switch (buttonView.getId()) {
        // LAPC, DIRECT, RE:MASTER and MQA only record the wanted value and a request flag, then
        // read the sound data; onGetSoundSettingData sends the value once it sees LAPC stopped.
        // Example: turning DIRECT on stores mDirectSettingValue 1, and a reply showing LAPC
        // stopped leads to setSoundSettingData(SET_DIRECT, 1).
        case R.id.lapc_switch:

            mIsRequestLapcSetting = true;
            showWaitDialogFragment();

            if(mLapcSwitch.isChecked()) {
                mLapcSettingValue = 1;
            } else {
                mLapcSettingValue = 0;
            }

            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);

            break;
        case R.id.direct_switch:

            mIsRequestDirect = true;
            showWaitDialogFragment();

            if(mDirectSwitch.isChecked()) {
                mDirectSettingValue = 1;
            } else {
                mDirectSettingValue = 0;
            }
            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);

            break;
        case R.id.remaster_switch:

            mIsRequestReMaster = true;
            showWaitDialogFragment();

            if(mRemasterSwitch.isChecked()) {
                mRemasterSettingValue = 1;
            } else {
                mRemasterSettingValue = 0;
            }

            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);

            break;
        case R.id.cd_remaster_switch:

            // The CD re-master switch writes RE:MASTER directly and skips the LAPC check that the
            // other switches go through.
            int checked = 0;
            if(mCdRemasterSwitch.isChecked()) {
                checked = 1;
            }

            showWaitDialogFragment();
            HifiDeviceManager.getInstance().setSoundSettingData(mTargetDevice, SettingDataSound.SET_RE_MASTER, checked);

            break;

        case R.id.mqa_switch:

            // MQA keeps no value field, because the reply handler reads mMqaSwitch.isChecked()
            // instead; any earlier digital-output alert flag is cleared.
            mIsRequestMqa = true;
            mIsAlertDigitalOutputFs = false;
            showWaitDialogFragment();

            HifiDeviceManager.getInstance().getSoundSettingData(mTargetDevice);

            break;
        default:
            break;
        }

    }

    @Override
    public void onClickDialogOk(int which, String tag) {
        // which is the chosen index into mInputLevelItems and is sent unchanged as the AUX input
        // level; other dialog tags are ignored.
        if (DIALOG_INPUT_LEVEL_SELECT.equals(tag) && mTargetDevice != null) {
            mSelectedPosition = which;
            showWaitDialogFragment();
            HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_AUX_INPUT_LEVEL, mSelectedPosition);
        }
    }

    @Override
    public void onClickDialogCancel(String tag, String option) {
        //Do nothing
    }

    @Override
    public void onClickDialogOk(String tag, String option) {
        //Do nothing
    }
}
