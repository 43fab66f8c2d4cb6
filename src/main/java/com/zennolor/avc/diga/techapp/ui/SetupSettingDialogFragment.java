/*
 * Shows a device's setup settings, either as a dialog or as an embedded panel, reads them from the
 * connected device and sends the user's changes back. init finds the playback destination's
 * device, hides the rows for functions the model lacks and starts a chain of asynchronous reads:
 * main setup, then Bluetooth, then Setup2 or Setup3, timer and Setup4 as the model allows. Each
 * step is answered through mHifiDeviceSettingListener, which caches the data and ends in
 * renewSettingValue to refresh the rows. Picker rows open SingleChoiceDialogFragment and
 * onClickDialogOk turns the chosen position into a set request, while switches send set requests
 * from onCheckedChanged. Requests started by the user or by init put up a wait dialog that the
 * response or error path closes, and mInitialized and mIsSetChecked stop switch flips made from
 * code from going back to the device.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.zennolor.avc.diga.techapp.hifidevice.TimerData;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.Locale;

/**
 * Acts as the click listener for rows and buttons, as the OK/cancel target of the picker dialogs
 * it opens (matched by tag), and as the checked-change listener for all nine setting switches.
 */
public class SetupSettingDialogFragment extends MyDialogFragment implements View.OnClickListener, OkCancelDialogFragment.OnOkCancelDialogListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each DIALOG_* tag names the picker it is shown with and comes back as the tag argument of
     * onClickDialogOk, which compares it with equals to decide which setting the chosen position
     * is sent for; two pickers sharing a tag would send one's value as the other's setting.
     */
    private static final String DIALOG_LANGUAGE_SELECT = "dialog_language_select";                          // 言語設定選択ダイアログ

    private static final String DIALOG_DIMMER_SELECT = "dialog_dimmer_select";                              // 明るさ設定選択ダイアログ

    private static final String DIALOG_NETWORK_STANDBY_SELECT = "dialog_network_standby_select";            // ネットワークスタンバイ設定選択ダイアログ

    private static final String DIALOG_SLEEP_SELECT = "dialog_sleep_select";                                // スリープタイマー設定選択ダイアログ

    private static final String DIALOG_ILLUMINATION_SELECT = "dialog_illumination_select";                  // イルミネーション設定選択ダイアログ

    private static final String DIALOG_TOUCH_SWITCH_SELECT = "dialog_touch_switch_select";                  // タッチスイッチ設定選択ダイアログ

    private static final String DIALOG_ASIAN_CHARACTER_SELECT = "dialog_asian_character_select";            // アジア文字設定選択ダイアログ

    private static final String DIALOG_LINK_MODE_SELECT = "dialog_link_mode_select";                        // リンクモード設定選択ダイアログ

    private static final String DIALOG_DIGITAL_OUTPUT_FS_SELECT = "dialog_digital_output_fs_select";        // デジタル出力FS設定選択ダイアログ

    /**
     * The device reports network standby as 0, 1 or 2, while the picker uses positions with 0 and
     * 2 swapped: renewSettingValue turns device 0 into position 2 and device 2 into position 0,
     * and onClickDialogOk swaps them back, so position 1 passes through unchanged in both
     * directions.
     */
    private static final int DEVICE_NETWORK_STANDBY_AUTO = 0;                                               // ネットワークスタンバイ設定値変換用
    private static final int DEVICE_NETWORK_STANDBY_OFF = 2;                                                // ネットワークスタンバイ設定値変換用
    private static final int SPEAKER_NETWORK_STANDBY_OFF = 0;                                               // ネットワークスタンバイ設定値変換用
    private static final int SPEAKER_NETWORK_STANDBY_AUTO = 2;                                              // ネットワークスタンバイ設定値変換用

    /**
     * Device illumination values (0 off, 1 mode 1, 2 mode 2) differ from picker positions (0 mode
     * 1, 1 mode 2, 2 off), which follow the order of mIlluminationItems; a device value of 0 is
     * shown at position 2, and picking position 0 sends 1.
     */
    private static final int SPEAKER_DISC_ILL_OFF = 0;                                                      // 機器側イルミネーション設定値　オフ
    private static final int SPEAKER_DISC_ILL_MODE1 = 1;                                                    // 機器側イルミネーション設定値　モード1
    private static final int SPEAKER_DISC_ILL_MODE2 = 2;                                                    // 機器側イルミネーション設定値　モード2

    private static final int DEVICE_DISC_ILL_MODE1 = 0;                                                     // イルミネーション選択位置　モード1
    private static final int DEVICE_DISC_ILL_MODE2 = 1;                                                     // イルミネーション選択位置　モード2
    private static final int DEVICE_DISC_ILL_OFF = 2;                                                       // イルミネーション選択位置　オフ

    /**
     * Looked up once in init from the playback destination; when it is null no reads are sent,
     * setupFunctionVisibility is skipped, and onClickDialogOk and onCheckedChanged return without
     * doing anything.
     */
    private TechnicsDevice mTargetDevice;                                                                   // 設定対象デバイス
    private RelativeLayout mLanguageInfo;                                                                   // 言語設定項目行（背景）
    private Switch mAttenuatorSwitch;                                                                       // アッテネータースイッチ
    private ImageButton mRenewButton;                                                                       // 各種機器設定値取得ボタン
    private ImageButton mBackButton;                                                                        // 戻るボタン
    private ImageButton mInputLanguageButton;                                                               // 言語設定入力ボタン
    private ImageButton mSelectSleepButton;                                                                 // スリープタイマーボタン
    private ImageButton mTimerButton;                                                                       // タイマーボタン
    private ImageButton mIlluminationButton;                                                                // イルミネーションボタン
    private ImageButton mInputCharaButton;                                                                  // アジア文字設定入力ボタン
    private ImageButton mLinkModeButton;                                                                    // リンクモード設定入力ボタン
    private ImageButton mTouchSwitchButton;                                                                 // タッチパネル設定入力ボタン
    private ImageButton mDigitalOutputFsButton;                                                             // デジタル出力FS設定入力ボタン
    private RelativeLayout mAttenuatorInfo;                                                                 // アッテネータ(1)項目行
    private RelativeLayout mAttenuator2Info;                                                                // アッテネータ(Line2)項目行
    private RelativeLayout mAttenuatorPhonoInfo;                                                            // アッテネータ(Phono)項目行
    private ImageButton mInputDimmerButton;                                                                 // 明るさ設定入力ボタン
    private ImageButton mNetStandbyButton;                                                                 // ネットワークスタンバイ入力ボタン
    private RelativeLayout mDimmerInfo;                                                                     // 明るさ設定項目行（背景）
    private RelativeLayout mSleepInfo;                                                                      // スリープタイマー項目行（背景）
    private RelativeLayout mTimerInfo;                                                                      // タイマー項目行（背景）
    private RelativeLayout mAutoOffInfo;                                                                    // 自動電源オフ設定項目行（背景）
    private RelativeLayout mIlluminationInfo;                                                               // イルミネーション項目行（背景）
    private RelativeLayout mBeepInfo;                                                                       // ビープ音項目行（背景）
    private RelativeLayout mClockDisplayInfo;                                                               // 時計表示項目行（背景）
    private RelativeLayout mNetworkStandbyInfo;                                                             // ネットワークスタンバイ項目行（背景）
    private RelativeLayout mTouchSwitchInfo;                                                                // タッチパネル設定項目行（背景）
    private RelativeLayout mAsianCharacterInfo;                                                             // アジア文字設定項目行（背景）
    private RelativeLayout mLinkModeInfo;                                                                   // リンクモード設定項目行（背景）
    private RelativeLayout mDigitalOutputInfo;                                                              // デジタル出力項目行（背景）
    private RelativeLayout mDigitalOutputFsInfo;                                                            // デジタル出力FS項目行（背景）
    private RelativeLayout mAnalogOutputInfo;                                                               // アナログ出力項目行（背景）
    private RelativeLayout mDigitalLinkInfo;                                                                // デジタルリンク項目行（背景）
    private RelativeLayout mVersionInfo;                                                                    // バージョン項目行（背景）
    /**
     * Holds this fragment so the listener's anonymous callbacks, where this means the listener,
     * can pass the fragment as the picker's result target; it is set in onCreate only when the
     * fragment is not being restored.
     */
    private Fragment mFragment;
    /**
     * Each *Items array is built in init from string resources and indexed directly by its
     * position field, so the device must report a value inside the array's bounds or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private String mLanguageItems[];                                                                        // 言語設定項目配列
    /**
     * Scratch value shared by all branches of onClickDialogOk: it takes the picker position and,
     * for network standby and illumination, is remapped to the device value before being sent.
     */
    private int mSelectedPosition = 0;                                                                      // 選択ダイアログで選択された設定値
    private int mLanguagePosition = 0;                                                                      // 言語設定選択位置   0：English、1：Francis
    private int mDimmerPosition = 0;                                                                        // 明るさ設定値選択位置
    private int mNetworkStandbyPosition = 0;                                                                // ネットワークスタンバイ設定値選択位置   0: オン、2：オフ
    private String mDimmerItems[];                                                                          // 明るさ設定項目配列
    private String mNetworkStandbyItems[];                                                                  // ネットワークスタンバイ設定項目配列
    private String mIlluminationItems[];                                                                    // イルミネーション項目配列
    private String mLinkModeItems[];                                                                        // リンクモード項目配列
    private String mDigitalOutputFsItems[];                                                                 // デジタル出力FS項目配列
    private TextView mLanguageText, mAttenuatorLineTitle, mAttenuatorEffectivity, mAttenuator2Effectivity, mAttenuatorPhonoEffectivity, mDimmerText, mSleepSelectText, mAsianCharaText, mLinkModeText, mLinkModeTitle, mTouchSwitchText, mTimerText, mIlluminationText, mNetStandbyText;// 各設定項目の表示用テキストビュー
    private int mIlluminationPosition = 0;                                                                  // イルミネーション設定設定値選択位置   0：モード1、1：モード2、2：オフ
    private int mTouchSwitchPosition = 0;                                                                   // タッチパネル設定設定値選択位置   0：Normal、1：OFF
    private int mAsianCharacterPosition = 0;                                                                // アジア文字設定値選択位置   0：日本語、1：中国語
    private int mLinkModePosition = 0;                                                                      // リンクモード設定値選択位置   0：Mode1、1：Mode2
    private int mDigitalOutputFsPosition = 0;                                                               // デジタル出力FSモード設定値選択位置
    /**
     * Raised by the digital output FS row before Setup3 is read again, so that
     * onGetSetup3SettingData opens the FS picker or the MQA limit notice instead of continuing the
     * startup chain; the error paths of the Setup2, Setup3 and Setup4 reads clear it.
     */
    private boolean mIsRequestDigitalOutputFs = false;                                                      // デジタル出力FSモード設定値取得リクエスト有無
    /**
     * Raised when the digital output switch is turned on for an MQA-capable model; it survives the
     * Setup3 read only when the device reports both MQA and FS as 1, and onSetSetup3SettingData
     * then clears it and shows the FS limit notice.
     */
    private boolean mIsRequestDigitalOutputOn = false;                                                      // デジタル出力ONリクエスト有無
    private String mTouchSwitchItems[];                                                                     // タッチパネル設定設定値配列
    private String mAsianCharacterItems[];                                                                  // アジア言語文字設定設定値配列
    private String mSleepItems[];                                                                           // スリープ設定値配列
    private TextView mVersionText;                                                                          // バージョン表示用テキストビュー
    private TextView mModelName;                                                                            // モデル名表示用テキストビュー
    private TextView mAutoOffEffectivity;                                                                   // 自動電源オフ項目効果表示用テキストビュー
    private TextView mBeepEffectivity;                                                                      // ビープ音項目効果表示用テキストビュー
    private TextView mClockDisplayEffectivity;                                                              // 時計表示項目効果表示用テキストビュー
    private TextView mDigitalOutputEffectivity;                                                             // デジタル出力項目効果表示用テキストビュー
    private TextView mDigitalOutputFsText;                                                                             // デジタル出力FS項目効果表示用テキストビュー
    private TextView mAnalogOutputEffectivity;                                                              // アナログ出力項目効果表示用テキストビュー
    private TextView mDigitalLinkEffectivity;                                                               // デジタルリンク項目効果表示用テキストビュー
    private Switch mAttenuator2Switch;                                                                      // アッテネータスイッチ（線2）
    private Switch mAttenuatorPhonoSwitch;                                                                  // アッテネータスイッチ（Phono中）
    private Switch mAutoOffSwitch;                                                                          // 自動電源オフ設定スイッチ
    private Switch mBeepSwitch;                                                                             // ビープ音設定スイッチ
    private Switch mClockDisplaySwitch;                                                                     // 時計表示設定スイッチ
    private Switch mDigitalOutputSwitch;                                                                    // デジタル出力設定スイッチ
    private Switch mAnalogOutputSwitch;                                                                     // アナログ出力設定スイッチ
    private Switch mDigitalLinkSwitch;                                                                      // デジタルリンク設定スイッチ
    private int mSleepPosition = 0;                                                                         // スリープ設定位置
    /**
     * False until the first repaint, while renewSettingValue repaints, and while a refresh from
     * the update button is pending; onCheckedChanged ignores flips while it is false, so
     * setChecked calls that load device values are not sent back. Read-chain error paths set it to
     * true so the switches respond again.
     */
    private boolean mInitialized = false;                                                                   // 初期化判定
    /**
     * Raised only around setChecked calls that undo a user flip, after a refused click or a clock
     * display change that could not be made; onCheckedChanged returns at once while it is true.
     */
    private boolean mIsSetChecked = false;                                                                  // スイッチ状態設定中
    /**
     * Only the most recently shown wait dialog is held; showWaitDialogFragment overwrites it and
     * dissmissWaitDialogFragment closes and clears it.
     */
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Filled by the timer read in the startup chain or by setTimerData; while it stays null
     * renewSettingValue leaves the timer row text as it is.
     */
    private TimerData mTimerData;

    /**
     * Caches of the last data returned by each read or set response; renewSettingValue refreshes
     * only the sections whose cache is non-null, so on a model that never reads Setup2, Setup3 or
     * Setup4 those caches stay null and those rows keep their layout text.
     */
    private SettingDataSetup mSettingDataSetup = null;                                                      // メイン設定データ格納変数
    private SettingDataSetup2 mSettingDataSetupSecond = null;                                               // メイン2設定データ格納変数
    private SettingDataSetup3 mSettingDataSetupThird = null;                                                // メイン3設定データ格納変数
    private SettingDataSetup4 mSettingDataSetupFourth = null;                                               // メイン4設定データ格納変数
    private SettingDataBluetooth mSettingDataBluetooth = null;                                              // ブルートース設定データ格納変数

    // 様々なデータの変更を検知するリスナーを定義
    HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener() {
        // First link of the read chain started by init and by the update button: on success the
        // main data is cached and the Bluetooth read is requested while the wait dialog stays up;
        // on failure the chain stops, the wait dialog closes and mInitialized is set true so the
        // switches take user input again.
        @Override
        public void onGetSetupSettingData(int result, SettingDataSetup settingDataSetup) {  // 「設定」項目(メイン)の設定値取得要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
                mInitialized = true;
            } else {
                mSettingDataSetup = settingDataSetup;
                HifiDeviceManager.getInstance().getBluetoothSettingData(mTargetDevice);
            }
        }

        // Answers a set request sent through setSetupSettingData from a picker or a switch; the
        // returned data replaces the cache and renewSettingValue repaints, which also closes the
        // wait dialog. Unlike the read callbacks, the failure branch leaves mInitialized as it
        // was.
        @Override
        public void onSetSetupSettingData(int result, int code, SettingDataSetup settingDataSetup) {    // 「設定」項目の設定値変更要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
            } else {
                mSettingDataSetup = settingDataSetup;
                renewSettingValue();                                                                        // 設定値更新
            }
        }

        // Requested from the Bluetooth step on phono attenuator models; a successful read ends the
        // chain here with renewSettingValue, so on this path the Setup3, timer and Setup4 reads
        // are not requested.
        @Override
        public void onGetSetup2SettingData(int result, SettingDataSetup2 settingDataSetup) {               // 「設定」項目(メイン2)の設定値取得要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                mIsRequestDigitalOutputFs = false;
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
                mInitialized = true;
            } else {
                mSettingDataSetupSecond = settingDataSetup;
                renewSettingValue();                                                                        // 設定値更新
            }
        }

        // Answers the phono attenuator switch's set request; the returned data replaces the Setup2
        // cache before the rows repaint.
        @Override
        public void onSetSetup2SettingData(int result, int code, SettingDataSetup2 settingDataSetup) {  // 「設定」項目の設定値変更要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
            } else {
                mSettingDataSetupSecond = settingDataSetup;
                renewSettingValue();                                                                        // 設定値更新
            }
        }

        // Serves three flows told apart by the two request flags: with mIsRequestDigitalOutputFs
        // it opens the FS picker, with mIsRequestDigitalOutputOn it continues a digital output
        // switch-on, and with neither it continues the startup chain into the timer and Setup4
        // reads.
        @Override
        public void onGetSetup3SettingData(int result, SettingDataSetup3 settingDataSetup) {               // 「設定」項目(メイン3)の設定値取得要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                mIsRequestDigitalOutputFs = false;
                mIsRequestDigitalOutputOn = false;
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
                mInitialized = true;
            } else {
                mSettingDataSetupThird = settingDataSetup;

                // The read was started by the FS row, so the wait dialog closes and the picker
                // opens with mFragment as its target. When the model supports MQA and the device
                // reports MQA as 1, only the limit notice is shown and no picker opens. The new
                // Setup3 data is cached but the rows are not repainted on this path.
                if (mIsRequestDigitalOutputFs) {
                    mIsRequestDigitalOutputFs = false;
                    dissmissWaitDialogFragment();
                    if (HifiDeviceFunction.isMqa() && settingDataSetup.getMqa() == 1) {
                        AlertDialogFragment.newInstance(null, getString(R.string.mqa_digital_output_fs_limit), getString(R.string.digital_output_fs)).show(getFragmentManager(), null);
                    } else {
                        SingleChoiceDialogFragment.newInstance(mFragment, getString(R.string.digital_output_fs), mDigitalOutputFsItems, mDigitalOutputFsPosition).show(getFragmentManager(), DIALOG_DIGITAL_OUTPUT_FS_SELECT);
                    }
                } else if (mIsRequestDigitalOutputOn) {
                    // MQAが1かつデジタル出力FSが1の場合のみ、リクエストを継続する
                    if ((settingDataSetup.getMqa() != 1) || (settingDataSetup.getD_OutputFs() != 1)) {
                        // Clearing the flag here means the set response will not show the FS limit
                        // notice; it stays raised only when MQA and FS are both 1, so for example
                        // MQA 1 with FS 0 clears it.
                        mIsRequestDigitalOutputOn = false;
                    }

                    // The set request goes out whether or not the flag was cleared, so the
                    // switch-on always reaches the device from this branch; its answer arrives in
                    // onSetSetup3SettingData, which closes the wait dialog through
                    // renewSettingValue.
                    HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, 2, 1);  // デジタル出力設定ON
                } else {
                    // タイマー機能を有するデバイスの場合、タイマーの値を取得する
                    if (HifiDeviceFunction.isTimer()) {
                        // The timer read reports through its own callback instead of the listener;
                        // objects[0] is cast to TimerData on success, and a non-zero status ends
                        // the chain the same way as the listener's error branches.
                        HifiDeviceManager.getInstance().getTimer(mTargetDevice, 0, new HifiDeviceManager.HifiDeviceCallback() {
                            @Override
                            public void result(int status, int value1, int value2, int value3, int value4, Object... objects) {
                                if (status != 0) {                                              // データ未取得またはNGの場合
                                    dissmissWaitDialogFragment();                               // ウェイト画面を非表示
                                    showTechnicsDisconnectDialog();                             // 切断エラーのダイアログを表示
                                    mInitialized = true;
                                } else {
                                    mTimerData = (TimerData)objects[0];

                                    // Touch Switchの機能を有するデバイスの場合、取得する
                                    if (HifiDeviceFunction.isTouchSwitch()) {
                                        // The Setup4 answer arrives in onGetSetup4SettingData,
                                        // which repaints; models without a touch switch repaint
                                        // right here instead.
                                        HifiDeviceManager.getInstance().getSetup4SettingData(mTargetDevice);                    // 各種機器 設定データ取得要求を送信
                                    } else {
                                        renewSettingValue();                                    // 設定値更新
                                    }
                                }
                            }
                        });
                    } else {
                        // Models without a timer skip both the timer and the Setup4 reads, even
                        // when they have a touch switch, so mSettingDataSetupFourth stays null for
                        // them.
                        renewSettingValue();                                                    // 設定値更新
                    }
                }
            }
        }

        @Override
        public void onSetSetup3SettingData(int result, int code, SettingDataSetup3 settingDataSetup) {  // 「設定」項目の設定値変更要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                                     // データ未取得またはNGの場合
                mIsRequestDigitalOutputOn = false;
                dissmissWaitDialogFragment();                                                                      // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                                    // 切断エラーのダイアログを表示
            } else {
                if (mIsRequestDigitalOutputOn) {
                    mIsRequestDigitalOutputOn = false;

                    if (code == SettingDataSetup3.SET_DIGITAL_OUTPUT) {
                        AlertDialogFragment.newInstance(null,
                                getString(R.string.mqa_digital_output_fs_limit), getString(R.string.digital_output_fs)).show(getFragmentManager(), null);
                    }
                }
                mSettingDataSetupThird = settingDataSetup;
                renewSettingValue();                                                            // 設定値更新
            }
        }

        // Last link of the startup chain, requested from the timer callback on touch switch
        // models; it caches the data and repaints.
        @Override
        public void onGetSetup4SettingData(int result, SettingDataSetup4 settingDataSetup) {               // 「設定」項目(メイン4)の設定値取得要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                mIsRequestDigitalOutputFs = false;
                mIsRequestDigitalOutputOn = false;
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
                mInitialized = true;
            } else {
                mSettingDataSetupFourth = settingDataSetup;
                renewSettingValue();                                                                        // 設定値更新
            }
        }

        // Answers the touch switch picker's set request by replacing the Setup4 cache and
        // repainting.
        @Override
        public void onSetSetup4SettingData(int result, int code, SettingDataSetup4 settingDataSetup) {  // 「設定」項目の設定値変更要求に対する応答通知
            if ((settingDataSetup == null) || (result != 0)) {                                              // データ未取得またはNGの場合
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
            } else {
                mSettingDataSetupFourth = settingDataSetup;
                renewSettingValue();                                                                        // 設定値更新
            }
        }

        // This screen reads power data through the per-call callbacks passed to
        // getPowerSettingData; this listener method does nothing, like the network, name and sound
        // methods below.
        @Override
        public void onPowerSettingData(int result, boolean isContinue, SettingDataPower settingDataPower) {

        }

        @Override
        public void onBluetoothConnected(int result, int resultCode) {
        }

        // Second link of the read chain. Phono attenuator models go on to Setup2 only; otherwise
        // models with digital output, analog output or clock display go on to Setup3 and from
        // there to the timer and Setup4; any other model repaints here. The function checks use
        // the flags set by HifiDeviceFunction.setModelFunction in init.
        @Override
        public void onGetBluetoothSettingData(int result, boolean isContinue, SettingDataBluetooth settingDataBluetooth) {   // 「設定」項目(Bluetooth)の設定値取得要求に対する応答通知
            if ((settingDataBluetooth == null) || (result != 0)) {                                          // データ未取得またはNGの場合
                dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
                showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
                mInitialized = true;
            } else {
                mSettingDataBluetooth = settingDataBluetooth;
                // アッテネータ Phonoの機能を有するデバイスの場合、取得する
                if (HifiDeviceFunction.isAttenuatorPhono()) {
                    HifiDeviceManager.getInstance().getSetup2SettingData(mTargetDevice);        // 各種機器 設定データ取得要求を送信
                } else {
                    // デジタル出力/アナログ出力/時計表示の機能を有するデバイスの場合、取得する
                    if (HifiDeviceFunction.isDigitalOutput() || HifiDeviceFunction.isAnalogOutput() || HifiDeviceFunction.isClockDisplay()) {
                        HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);    // 各種機器 設定データ取得要求を送信
                    } else {
                        renewSettingValue();
                    }
                }
            }
        }

        // Answers the link mode picker's set request; the returned Bluetooth state also decides,
        // on repaint, whether the link mode row is greyed.
        @Override
        public void onSetBluetoothSettingData(int result, boolean isContinue, int code, SettingDataBluetooth settingDataBluetooth) {  // 「設定」項目の設定値変更要求に対する応答通知

            if ((settingDataBluetooth == null) || (result != 0)) {                                              // データ未取得またはNGの場合
               dissmissWaitDialogFragment();                                                               // ウェイト画面を非表示
               showTechnicsDisconnectDialog();                                                             // 切断エラーのダイアログを表示
            } else {
               mSettingDataBluetooth = settingDataBluetooth;
               renewSettingValue();                                                                        // 設定値更新
            }
        }

        @Override
        public void onNetworkDhcpOnSettingData(int result, boolean isContinue, SettingDataNetworkDhcpOn networkDhcpOnData) {
        }

        @Override
        public void onNetworkDhcpOffSettingData(int result, boolean isContinue, SettingDataNetworkDhcpOff networkDhcpOnData) {
        }

        @Override
        public void onSsidSettingData(int result, boolean isContinue, String s) {
        }


        @Override
        public void onProxyAddressSettingData(int result, boolean isContinue, String s) {
        }

        @Override
        public void onResultSetFriendlyInfo(int result, boolean isContinue) {
        }

        @Override
        public void onFriendlyInfoSettingData(int result, boolean isContinue, String s) {
        }

        @Override
        public void onSetSoundSettingData(int result, int code, SettingDataSound settingDataSound) {

        }

        @Override
        public void onGetSoundSettingData(int result, SettingDataSound settingDataSound) {

        }

        @Override
        public void onSoundProgressLAPC(int result, int code, int value) {

        }
    };

    /**
     * Creates the fragment as cancelable; it takes no arguments because the target device is
     * looked up from the playback destination in init.
     */
    public static SetupSettingDialogFragment newInstance() {
        SetupSettingDialogFragment fragment = new SetupSettingDialogFragment();
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After an Activity re-creation the restored fragment removes itself instead of
        // rebuilding; mFragment stays null in that case, and onCreateDialog and onViewCreated also
        // skip init when they get saved state.
        if (savedInstanceState != null) {
            // Activityが再生成された場合はfragmentも消す
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mFragment = this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored instance only needs a placeholder Dialog, because onCreate has already
            // committed its removal.
            return new Dialog(getActivity());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(),
                R.layout.dialog_player_settings_system, null);
        builder.setView(view);
        // setCanceledOnTouchOutside(true) lets a tap outside close the dialog, in line with
        // setCancelable(true) from newInstance.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // init runs here for the dialog presentation; it needs the layout just inflated for its
        // view lookups, and it starts the first device read.
        init(view);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when there is no dialog, that is when the fragment is
        // embedded in a container; in dialog mode the view was built in onCreateDialog, so null is
        // returned.
        if (getDialog() == null) {
            return  View.inflate(getActivity(),
                    R.layout.dialog_player_settings_system, null);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In dialog mode onCreateView returns null, so this method is reached only with the
        // embedded layout; together with onCreateDialog that gives one init call per shown screen.
        if (savedInstanceState != null) {
            return;
        }
        init(view);

    }

    /**
     * Wires the views, builds the item arrays, applies model visibility and tablet colours, then
     * starts the first read. The order matters: setModelFunction has to run before
     * setupFunctionVisibility reads the function flags, and the item arrays have to exist before
     * any response reaches renewSettingValue.
     */
    private void init(View view) {
        // 対象のDeviceを取得
        mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());
        // Sets the function flags that setupFunctionVisibility, the read chain and several click
        // paths consult; they describe whichever model was set last.
        HifiDeviceFunction.setModelFunction(mTargetDevice);

        // 各ボタンにリスナを設定する
        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
        mRenewButton = (ImageButton)view.findViewById(R.id.update_button);
        mRenewButton.setOnClickListener(this);

        mModelName = (TextView)view.findViewById(R.id.model_name);
        mModelName.setText(PlaybackManager.getInstance().getDestination().getName());
        // Every switch reports to onCheckedChanged, so flips made by setChecked in
        // renewSettingValue also arrive there and are filtered out by mInitialized.
        mAttenuatorSwitch = (Switch)view.findViewById(R.id.attenuator_switch);
        mAttenuatorSwitch.setOnCheckedChangeListener(this);
        mAttenuator2Switch = (Switch)view.findViewById(R.id.attenuator_line2_switch);
        mAttenuator2Switch.setOnCheckedChangeListener(this);
        mAttenuatorPhonoSwitch = (Switch)view.findViewById(R.id.attenuator_phono_switch);
        mAttenuatorPhonoSwitch.setOnCheckedChangeListener(this);
        mAutoOffSwitch = (Switch)view.findViewById(R.id.auto_off_switch);
        mAutoOffSwitch.setOnCheckedChangeListener(this);
        mBeepSwitch = (Switch)view.findViewById(R.id.beep_switch);
        mBeepSwitch.setOnCheckedChangeListener(this);
        mClockDisplaySwitch = (Switch)view.findViewById(R.id.clock_display_switch);
        mClockDisplaySwitch.setOnCheckedChangeListener(this);
        mDigitalOutputSwitch = (Switch)view.findViewById(R.id.digitaloutput_switch);
        mDigitalOutputSwitch.setOnCheckedChangeListener(this);
        mAnalogOutputSwitch = (Switch)view.findViewById(R.id.analogoutput_switch);
        mAnalogOutputSwitch.setOnCheckedChangeListener(this);
        mDigitalLinkSwitch = (Switch)view.findViewById(R.id.digitallink_switch);
        mDigitalLinkSwitch.setOnCheckedChangeListener(this);
        mLanguageText = (TextView) view.findViewById(R.id.language_text);
        mAttenuatorLineTitle = (TextView) view.findViewById(R.id.attenuator_title);
        mDimmerText = (TextView) view.findViewById(R.id.dimmer_text);
        mTouchSwitchText = (TextView) view.findViewById(R.id.touch_switch_text);
        mAsianCharaText = (TextView) view.findViewById(R.id.asian_chara_text);
        mSleepSelectText = (TextView) view.findViewById(R.id.sleep_text);
        mTimerText = (TextView) view.findViewById(R.id.timer_text);
        mIlluminationText = (TextView) view.findViewById(R.id.illumination_text);
        mLinkModeText = (TextView) view.findViewById(R.id.linkmode_text);
        mLinkModeTitle = (TextView) view.findViewById(R.id.linkmode_title);
        mDigitalOutputFsText = (TextView) view.findViewById(R.id.digitaloutput_fs_text);
        mVersionText = (TextView) view.findViewById(R.id.firm_version_text);
        mInputLanguageButton = (ImageButton) view.findViewById(R.id.language_select_button);
        mInputLanguageButton.setOnClickListener(this);
        mInputDimmerButton = (ImageButton) view.findViewById(R.id.dimmer_select_button);
        mInputDimmerButton.setOnClickListener(this);
        mNetStandbyButton = (ImageButton) view.findViewById(R.id.net_standby_button);
        mNetStandbyButton.setOnClickListener(this);
        mTouchSwitchButton = (ImageButton) view.findViewById(R.id.touch_switch_select_button);
        mTouchSwitchButton.setOnClickListener(this);
        mInputCharaButton = (ImageButton) view.findViewById(R.id.asian_character_select_button);
        mInputCharaButton.setOnClickListener(this);
        mSelectSleepButton = (ImageButton) view.findViewById(R.id.sleep_select_button);
        mSelectSleepButton.setOnClickListener(this);
        mTimerButton = (ImageButton) view.findViewById(R.id.timer_button);
        mTimerButton.setOnClickListener(this);
        mIlluminationButton = (ImageButton) view.findViewById(R.id.illumination_select_button);
        mIlluminationButton.setOnClickListener(this);
        mLinkModeButton = (ImageButton) view.findViewById(R.id.linkmode_select_button);
        mLinkModeButton.setOnClickListener(this);
        mDigitalOutputFsButton = (ImageButton) view.findViewById(R.id.digitaloutput_fs_button);
        mDigitalOutputFsButton.setOnClickListener(this);
        mAttenuatorEffectivity = (TextView) view.findViewById(R.id.attenuator_effectivity);
        mAttenuator2Effectivity = (TextView) view.findViewById(R.id.attenuator_line2_effectivity);
        mAttenuatorPhonoEffectivity = (TextView) view.findViewById(R.id.attenuator_phono_effectivity);
        mAutoOffEffectivity = (TextView) view.findViewById(R.id.auto_off_effectivity);
        mBeepEffectivity = (TextView) view.findViewById(R.id.beep_effectivity);
        mClockDisplayEffectivity = (TextView) view.findViewById(R.id.clock_display_effectivity);
        mDigitalOutputEffectivity = (TextView) view.findViewById(R.id.digitaloutput_effectivity);
        mAnalogOutputEffectivity = (TextView) view.findViewById(R.id.analogoutput_effectivity);
        mDigitalLinkEffectivity = (TextView) view.findViewById(R.id.digitallink_effectivity);
        mNetStandbyText = (TextView) view.findViewById(R.id.net_standby_effectivity);

        // Row backgrounds are clickable only for the picker and timer rows, with the same effect
        // as their arrow buttons; the attenuator, auto off, beep, clock display, digital output,
        // analog output and digital link rows are operated only through their switches.
        mLanguageInfo = (RelativeLayout) view.findViewById(R.id.language_info);
        mLanguageInfo.setOnClickListener(this);
        mAttenuatorInfo = (RelativeLayout) view.findViewById(R.id.attenuator_info);
        mAttenuator2Info = (RelativeLayout) view.findViewById(R.id.attenuator_line2_info);
        mAttenuatorPhonoInfo = (RelativeLayout) view.findViewById(R.id.attenuator_phono_info);
        mDimmerInfo = (RelativeLayout) view.findViewById(R.id.dimmer_info);
        mDimmerInfo.setOnClickListener(this);
        mSleepInfo = (RelativeLayout) view.findViewById(R.id.sleep_info);
        mSleepInfo.setOnClickListener(this);
        mTimerInfo = (RelativeLayout) view.findViewById(R.id.timer_info);
        mTimerInfo.setOnClickListener(this);
        mAutoOffInfo = (RelativeLayout) view.findViewById(R.id.auto_off_info);
        mIlluminationInfo = (RelativeLayout) view.findViewById(R.id.illumination_info);
        mIlluminationInfo.setOnClickListener(this);
        mBeepInfo = (RelativeLayout) view.findViewById(R.id.beep_info);
        mClockDisplayInfo = (RelativeLayout) view.findViewById(R.id.clock_display_info);
        mDigitalOutputInfo = (RelativeLayout) view.findViewById(R.id.digitaloutput_info);
        mDigitalOutputFsInfo = (RelativeLayout) view.findViewById(R.id.digitaloutput_fs_info);
        mDigitalOutputFsInfo.setOnClickListener(this);
        mAnalogOutputInfo = (RelativeLayout) view.findViewById(R.id.analogoutput_info);
        mDigitalLinkInfo = (RelativeLayout) view.findViewById(R.id.digitallink_info);
        mNetworkStandbyInfo = (RelativeLayout) view.findViewById(R.id.net_standby_info);
        mNetworkStandbyInfo.setOnClickListener(this);
        mTouchSwitchInfo = (RelativeLayout) view.findViewById(R.id.touch_switch_info);
        mTouchSwitchInfo.setOnClickListener(this);
        mAsianCharacterInfo = (RelativeLayout) view.findViewById(R.id.asian_chara_info);
        mAsianCharacterInfo.setOnClickListener(this);
        mLinkModeInfo = (RelativeLayout) view.findViewById(R.id.linkmode_info);
        mLinkModeInfo.setOnClickListener(this);
        mVersionInfo = (RelativeLayout) view.findViewById(R.id.firm_version_info);

        // Array order defines the position values sent and received: position i selects element i,
        // and the device's value is used as the index directly, except for network standby and
        // illumination, which are remapped first.
        mLanguageItems = new String[] {
                getString(R.string.english_setup),
                getString(R.string.francis_setup)
        };
        mDimmerItems = new String[] {
                getString(R.string.dimmer_setup_off),
                getString(R.string.dimmer_setup_on1),
                getString(R.string.dimmer_setup_on2),
                getString(R.string.dimmer_setup_on2_displayoff)
        };
        // Positions here are 0 for netstandby_on, 1 for on and 2 for off; the mapping constants
        // describe how device values reach these positions.
        mNetworkStandbyItems = new String[] {
                getString(R.string.netstandby_on),
                getString(R.string.on),
                getString(R.string.off)
        };
        // Five sleep choices; the chosen position goes to SET_SLEEP unchanged, while the row text
        // is built from getSleep() minutes and mSleepPosition from getSleepSetValue(), so text and
        // picker position come from separate fields.
        mSleepItems = new String[] {
                getString(R.string.setup_30min),
                getString(R.string.setup_60min),
                getString(R.string.setup_90min),
                getString(R.string.setup_120min),
                getString(R.string.off)
        };
        mIlluminationItems = new String[] {
                getString(R.string.illumi_setup_mode1),
                getString(R.string.illumi_setup_mode2),
                getString(R.string.off)
        };
        mTouchSwitchItems = new String[] {
                getString(R.string.touch_switch_on_nor),
                getString(R.string.touch_switch_off)
        };
        mAsianCharacterItems = new String[] {
                getString(R.string.japanese_setup),
                getString(R.string.chinese_setup)
        };
        mLinkModeItems = new String[] {
                getString(R.string.mode1_bluetooth),
                getString(R.string.mode2_bluetooth)
        };
        // Two FS choices; mDigitalOutputFsPosition indexes this array from getD_OutputFs(), so the
        // device must report 0 or 1.
        mDigitalOutputFsItems = new String[] {
                getString(R.string.digital_output_fs_setting1),
                getString(R.string.digital_output_fs_setting2)
        };

        // Visibility is applied only with a device; without one every row keeps the visibility
        // given by the layout.
        if (mTargetDevice != null) {
            setupFunctionVisibility();
        }

        // タブレットの場合は背景色とテキスト色を変更する
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);

            TextView tvs[] = {
                    (TextView) view.findViewById(R.id.title_text),
                    mModelName,
                    (TextView) view.findViewById(R.id.language_title),
                    mLanguageText,
                    mAttenuatorLineTitle,
                    mAttenuatorEffectivity,
                    (TextView) view.findViewById(R.id.attenuator_line2_title),
                    mAttenuator2Effectivity,
                    (TextView) view.findViewById(R.id.attenuator_phono_title),
                    mAttenuatorPhonoEffectivity,
                    (TextView) view.findViewById(R.id.dimmer_title),
                    mDimmerText,
                    (TextView) view.findViewById(R.id.sleep_title),
                    mSleepSelectText,
                    (TextView) view.findViewById(R.id.timer_title),
                    mTimerText,
                    (TextView) view.findViewById(R.id.auto_off_title),
                    mAutoOffEffectivity,
                    (TextView) view.findViewById(R.id.illumination_title),
                    mIlluminationText,
                    (TextView) view.findViewById(R.id.beep_title),
                    mBeepEffectivity,
                    (TextView) view.findViewById(R.id.clock_display_title),
                    mClockDisplayEffectivity,
                    (TextView) view.findViewById(R.id.net_standby_title),
                    mNetStandbyText,
                    (TextView) view.findViewById(R.id.touch_switch_title),
                    mTouchSwitchText,
                    (TextView) view.findViewById(R.id.asian_chara_title),
                    mAsianCharaText,
                    (TextView) view.findViewById(R.id.linkmode_title),
                    mLinkModeText,
                    (TextView) view.findViewById(R.id.digitaloutput_title),
                    mDigitalOutputEffectivity,
                    (TextView) view.findViewById(R.id.digitaloutput_fs_title),
                    mDigitalOutputFsText,
                    (TextView) view.findViewById(R.id.analogoutput_title),
                    mAnalogOutputEffectivity,
                    (TextView) view.findViewById(R.id.digitallink_title),
                    mDigitalLinkEffectivity,
                    (TextView) view.findViewById(R.id.firm_version_title),
                    (TextView) view.findViewById(R.id.firm_version_text)
            };

            for (TextView tv : tvs) {
                BackgroundColorUtility.SetColor(tv, R.color.white_theme_text_color);
            }

            BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
            BackgroundColorUtility.SetResource(mRenewButton, R.drawable.btn_reload, false);

            ImageButton ibs[] = {
                    mInputLanguageButton,
                    mInputDimmerButton,
                    mSelectSleepButton,
                    mTimerButton,
                    mIlluminationButton,
                    mTouchSwitchButton,
                    mInputCharaButton,
                    mNetStandbyButton,
                    mLinkModeButton,
                    mDigitalOutputFsButton
            };

            for (ImageButton ib : ibs) {
                BackgroundColorUtility.SetResource(ib, R.drawable.cursor_r, false);
            }

        }

        // 対象のDeviceが接続中の場合、設定値を取得
        if (mTargetDevice != null) {
            HifiDeviceManager.getInstance().getSetupSettingData(mTargetDevice);          // 各種機器 設定データ取得要求を送信
            showWaitDialogFragment();
        }
    }

    @Override
    public void onResume() {
        // Registration lasts from resume to pause and is matched by the removal in onPause, so
        // device notifications only reach this screen while it is resumed.
        super.onResume();

        // 設定リスナ追加
        HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 設定リスナ削除
        HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
    }

    // 各コントロールのタップイベントにより起動されるメソッド
    @Override
    public void onClick(View v) {
        // Row and button ids share a case so either opens the same picker; each picker opens at
        // the cached position, so the current device value is preselected.
        switch (v.getId()) {
            // The back button removes this fragment through a transaction with slide animations
            // rather than dismissing a dialog.
            case R.id.back_button:
                // 戻るボタンが押された場合は閉じる
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                        .remove(this)
                        .commit();
                break;
            case R.id.dimmer_info:
            case R.id.dimmer_select_button:
                // 明るさ機能選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.dimmer_setup), mDimmerItems, mDimmerPosition)
                        .show(getFragmentManager(), DIALOG_DIMMER_SELECT);
                break;
            case R.id.net_standby_info:
            case R.id.net_standby_button:
                // ネットワークスタンバイ機能選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.standby_setup), mNetworkStandbyItems, mNetworkStandbyPosition)
                        .show(getFragmentManager(), DIALOG_NETWORK_STANDBY_SELECT);
                break;
            case R.id.language_info:
            case R.id.language_select_button:
                // 言語選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.language_setup), mLanguageItems, mLanguagePosition)
                        .show(getFragmentManager(), DIALOG_LANGUAGE_SELECT);
                break;
            case R.id.linkmode_info:
            case R.id.linkmode_select_button:
                // リンクモード選択ボタンが押された場合は選択ダイアログを表示する（Bluetooth状態3の場合はエラー表示）
                if (mSettingDataBluetooth != null && mSettingDataBluetooth.getBluetoothState() == SettingDataBluetooth.GET_CONNECTION) {
                   // While Bluetooth reports the GET_CONNECTION state an error dialog replaces the
                   // link mode picker; with no Bluetooth data cached yet the picker opens.
                   showBluetoothConnectedErrorDialog();
                } else {
                    SingleChoiceDialogFragment.newInstance(this, getString(R.string.link_modebluetooth), mLinkModeItems, mLinkModePosition)
                        .show(getFragmentManager(), DIALOG_LINK_MODE_SELECT);
                }
                break;
            case R.id.digitaloutput_fs_info:
            case R.id.digitaloutput_fs_button:
                // デジタル出力FS選択ボタンが押された場合は設定値を取得してから選択ダイアログを表示する
                if (mTargetDevice != null) {
                    // The FS picker is not opened from cached data: Setup3 is read again first,
                    // and onGetSetup3SettingData opens the picker once the fresh MQA state is
                    // known. Without a device nothing happens.
                    mIsRequestDigitalOutputFs = true;
                    HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);    // 各種機器 設定データ取得要求を送信
                    showWaitDialogFragment();
                }
                break;
            case R.id.sleep_info:
            case R.id.sleep_select_button:
                // スリープ選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.sleep_setup), mSleepItems, mSleepPosition)
                        .show(getFragmentManager(), DIALOG_SLEEP_SELECT);
                break;
            case R.id.illumination_info:
            case R.id.illumination_select_button:
                // イルミネーション機能選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.illumi_setup), mIlluminationItems, mIlluminationPosition)
                        .show(getFragmentManager(), DIALOG_ILLUMINATION_SELECT);
                break;
            case R.id.timer_button:
            case R.id.timer_info:
                // 電源状態を確認してタイマー設定画面へ遷移する
                showWaitDialogFragment();
                // The timer screen opens only after a power read: POWER_OFF shows an error message
                // and a non-zero result shows the disconnect dialog. The wait dialog is closed
                // first in each outcome.
                HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice, new HifiDeviceManager.HifiDeviceCallback() {     // 電源設定値取得要求
                    @Override
                    public void result(int resultCode, int value1, int value2, int value3, int value4, Object... objects) {        // 電源設定値取得要求に対する応答通知
                        dissmissWaitDialogFragment();

                        if (resultCode == 0) {
                            if (value1 == SettingDataPower.POWER_OFF) {
                                showCanNotOperateForPowerOffErrorDialog();
                            } else {
                                transitToTimerSettingScreen();
                            }
                        } else {
                            showTechnicsDisconnectDialog();
                        }
                    }
                });

                break;
            case R.id.touch_switch_info:
            case R.id.touch_switch_select_button:
                // タッチスイッチ選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.touch_switch), mTouchSwitchItems, mTouchSwitchPosition)
                        .show(getFragmentManager(), DIALOG_TOUCH_SWITCH_SELECT);
                break;
            case R.id.asian_chara_info:
            case R.id.asian_character_select_button:
                // アジア文字選択ボタンが押された場合は選択ダイアログを表示する
                SingleChoiceDialogFragment.newInstance(this, getString(R.string.asian_character_setup), mAsianCharacterItems, mAsianCharacterPosition)
                        .show(getFragmentManager(), DIALOG_ASIAN_CHARACTER_SELECT);
                break;
            case R.id.update_button:
                // 更新ボタンが押された場合
                if (mTargetDevice != null) {
                    // Refresh restarts the full read chain; mInitialized is cleared so switch
                    // flips are ignored until renewSettingValue or an error branch sets it again.
                    // Data cached by earlier reads stays in place and is overwritten as the
                    // responses come in.
                    HifiDeviceManager.getInstance().getSetupSettingData(mTargetDevice);          // 各種機器 設定データ取得要求を送信
                    mInitialized = false;
                    showWaitDialogFragment();
                }
                break;
        }
    }

    /**
     * Receives a picker's chosen position, sends it to the device as a set request for the setting
     * its tag names, and shows the wait dialog; the matching onSet* callback repaints. A tag
     * matching no branch sends nothing.
     */
    @Override
    public void onClickDialogOk(int position, String tag) {
        // tagがnullの場合は処理なし
        if (tag == null) {
            return;
        }

        // mTargetDeviceがnullの場合は処理なし
        if (mTargetDevice == null) {
            return;
        }

        // 言語設定の場合
        if (tag.equals(DIALOG_LANGUAGE_SELECT)) {
            mSelectedPosition = position;
            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_LANGUAGE, mSelectedPosition);
            showWaitDialogFragment();
        }
        // 明るさ設定の場合
        else if (tag.equals(DIALOG_DIMMER_SELECT)) {
            mSelectedPosition = position;
            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_DIMMER, mSelectedPosition);
            showWaitDialogFragment();
        }
        // ネットワークスタンバイの場合
        else if (tag.equals(DIALOG_NETWORK_STANDBY_SELECT)) {
            // For example picking position 2 sends 0 and picking 0 sends 2; position 1 matches
            // neither constant and goes out as 1.
            mSelectedPosition = position;                                   // 選択位置を本体の設定値に変換
            if (mSelectedPosition == SPEAKER_NETWORK_STANDBY_AUTO) {
                mSelectedPosition = DEVICE_NETWORK_STANDBY_AUTO;
            } else if (mSelectedPosition == SPEAKER_NETWORK_STANDBY_OFF) {
                mSelectedPosition = DEVICE_NETWORK_STANDBY_OFF;
            }

            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_NETWORK_STANDBY, mSelectedPosition);  // 設定変更要求
            showWaitDialogFragment();
        }
        // スリープ設定の場合
        else if (tag.equals(DIALOG_SLEEP_SELECT)) {
            mSelectedPosition = position;
            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_SLEEP, mSelectedPosition);
            showWaitDialogFragment();
        }
        // イルミネーション設定の場合
        else if (tag.equals(DIALOG_ILLUMINATION_SELECT)) {
            // Picking position 2, the off entry, sends 0; position 0 sends 1; position 1 sends 2.
            mSelectedPosition = position;                               // 選択位置を機器側の設定値に変換
            if (mSelectedPosition == DEVICE_DISC_ILL_OFF) {
                mSelectedPosition = SPEAKER_DISC_ILL_OFF;
            } else if (mSelectedPosition == DEVICE_DISC_ILL_MODE1) {
                mSelectedPosition = SPEAKER_DISC_ILL_MODE1;
            } else if (mSelectedPosition == DEVICE_DISC_ILL_MODE2) {
                mSelectedPosition = SPEAKER_DISC_ILL_MODE2;
            }
            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_ILLUMINATION, mSelectedPosition);
            showWaitDialogFragment();
        }
        // タッチパネル設定の場合
        else if (tag.equals(DIALOG_TOUCH_SWITCH_SELECT)) {
            mSelectedPosition = position;
            // The touch switch goes through Setup4 and the link mode through the Bluetooth
            // setting, so their answers arrive in onSetSetup4SettingData and
            // onSetBluetoothSettingData.
            HifiDeviceManager.getInstance().setSetup4SettingData(mTargetDevice, SettingDataSetup4.SET_TOUCHPANEL_SENS_ADJ, mSelectedPosition);
            showWaitDialogFragment();
        }
        // アジア文字設定の場合
        else if (tag.equals(DIALOG_ASIAN_CHARACTER_SELECT)) {
            mSelectedPosition = position;
            HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_E_ASIAN_CHAR, mSelectedPosition);
            showWaitDialogFragment();
        }
        // リンクモード設定の場合
        else if (tag.equals(DIALOG_LINK_MODE_SELECT)) {
            mSelectedPosition = position;
            HifiDeviceManager.getInstance().setBluetoothSettingData(mTargetDevice, SettingDataBluetooth.SET_LINK_MODE, mSelectedPosition);
            showWaitDialogFragment();
        }
        // デジタル出力FS設定の場合
        else if (tag.equals(DIALOG_DIGITAL_OUTPUT_FS_SELECT)) {
            mSelectedPosition = position;
            // The FS position is sent unchanged through Setup3, and the answer is handled by
            // onSetSetup3SettingData.
            HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_D_OUTPUT_FS, mSelectedPosition);
            showWaitDialogFragment();
        }
    }

    // キャンセルボタン押下時の処理
    @Override
    public void onClickDialogCancel(String tag, String action) {
        // 何もせず閉じる
    }

    /**
     * The tag/action OK variant does nothing on this screen; picker results arrive through the
     * position overload above.
     */
    @Override
    public void onClickDialogOk(String tag, String action) {
    }

    // 設定値更新
    private void renewSettingValue() {
        // mInitialized is cleared first so the setChecked calls below, which fire onCheckedChanged
        // whenever a switch's state changes, are ignored instead of going back to the device; it
        // is set true again at the end. Only sections whose cached data is non-null are repainted.
        mInitialized = false;

        // メイン設定データがnullでない場合
        if (mSettingDataSetup != null) {
            // The language and dimmer values index their arrays directly, so language must be 0 or
            // 1 and dimmer 0 to 3.
            mLanguagePosition = mSettingDataSetup.getLanguage();   // 言語設定
            mLanguageText.setText(mLanguageItems[mLanguagePosition]);
            mAttenuatorSwitch.setChecked(mSettingDataSetup.getAttenuator() == 1);    // アッテネータ
            setEffectivityText(mAttenuatorEffectivity, mSettingDataSetup.getAttenuator() == 1);
            mDimmerPosition = mSettingDataSetup.getDimmer();       // 明るさ設定
            mDimmerText.setText(mDimmerItems[mDimmerPosition]);
            int sleepTime = mSettingDataSetup.getSleep();          // スリープ設定
            // Sleep text: 0 shows off, 1 to 120 shows the number followed by the minutes string
            // (90 gives 90 and the minutes suffix), and any other value leaves the previous text.
            if (sleepTime == 0) {
                mSleepSelectText.setText(getString(R.string.off));
            } else if (sleepTime >=1 && sleepTime <=120) {
                mSleepSelectText.setText(Integer.toString(sleepTime) + getString(R.string.minutes));
            }
            mSleepPosition = mSettingDataSetup.getSleepSetValue();     // スリープ設定
            mAutoOffSwitch.setChecked(mSettingDataSetup.getAutoOff() == 1);                       // 自動電源オフ
            setEffectivityText(mAutoOffEffectivity, mSettingDataSetup.getAutoOff() == 1);
            // Device illumination values become picker positions: 0 becomes 2, 1 becomes 0 and 2
            // becomes 1, so a device value of 1 displays mIlluminationItems[0]. A value outside 0
            // to 2 is used as it is.
            mIlluminationPosition = mSettingDataSetup.getIllumination();   // イルミネーション設定（機器側の設定値を選択位置に変換）
            if (mIlluminationPosition == SPEAKER_DISC_ILL_OFF) {
                mIlluminationPosition = DEVICE_DISC_ILL_OFF;
            } else if (mIlluminationPosition == SPEAKER_DISC_ILL_MODE1) {
                mIlluminationPosition = DEVICE_DISC_ILL_MODE1;
            } else if (mIlluminationPosition == SPEAKER_DISC_ILL_MODE2) {
                mIlluminationPosition = DEVICE_DISC_ILL_MODE2;
            }
            mIlluminationText.setText(mIlluminationItems[mIlluminationPosition]);

            mBeepSwitch.setChecked(mSettingDataSetup.getBeep() == 1);  // ビープ音
            setEffectivityText(mBeepEffectivity, mSettingDataSetup.getBeep() == 1);
            // Device network standby 0 becomes position 2, 2 becomes position 0, and 1 stays 1;
            // the resulting position also indexes mNetworkStandbyItems for the row text.
            mNetworkStandbyPosition = mSettingDataSetup.getNetstandby();       // ネットワークスタンバイ設定（本体の設定値を選択位置に変換）
            if (mNetworkStandbyPosition == DEVICE_NETWORK_STANDBY_AUTO) {
                mNetworkStandbyPosition = SPEAKER_NETWORK_STANDBY_AUTO;
            }
            else if (mNetworkStandbyPosition == DEVICE_NETWORK_STANDBY_OFF) {
                mNetworkStandbyPosition = SPEAKER_NETWORK_STANDBY_OFF;
            }
            mNetStandbyText.setText(mNetworkStandbyItems[mNetworkStandbyPosition]);

            mAsianCharacterPosition = mSettingDataSetup.getEAsizanCharacter();      // アジア文字設定
            mAsianCharaText.setText(mAsianCharacterItems[mAsianCharacterPosition]);

            // The firmware version string becomes the display text through getVersionFormatString,
            // so 123 shows as 1.23 after the version label.
            mVersionText.setText(getVersionFormatString(mSettingDataSetup.getFWVersion()));
        }

        // メイン2設定データがnullでない場合
        if (mSettingDataSetupSecond != null) {
            mAttenuatorPhonoSwitch.setChecked(mSettingDataSetupSecond.getAttenuator() == 1); // アッテネータ(Phono)
            setEffectivityText(mAttenuatorPhonoEffectivity, mSettingDataSetupSecond.getAttenuator() == 1);
        }

        // メイン3設定データがnullでない場合
        if (mSettingDataSetupThird != null) {
            // All five Setup3 switches are set from one response; with mInitialized false these
            // setChecked calls do not produce new requests.
            mAttenuator2Switch.setChecked(mSettingDataSetupThird.getAttenuator() == 1);            // アッテネータ
            setEffectivityText(mAttenuator2Effectivity, mSettingDataSetupThird.getAttenuator() == 1);
            mClockDisplaySwitch.setChecked(mSettingDataSetupThird.getClockDisplay() == 1);     // 時計表示設定
            setEffectivityText(mClockDisplayEffectivity, mSettingDataSetupThird.getClockDisplay() == 1);
            mDigitalOutputSwitch.setChecked(mSettingDataSetupThird.getDigitalOutput() == 1);     // デジタル出力設定
            setEffectivityText(mDigitalOutputEffectivity, mSettingDataSetupThird.getDigitalOutput() == 1);
            mAnalogOutputSwitch.setChecked(mSettingDataSetupThird.getAnalogOutput() == 1);      // アナログ出力設定
            setEffectivityText(mAnalogOutputEffectivity, mSettingDataSetupThird.getAnalogOutput() == 1);
            mDigitalLinkSwitch.setChecked(mSettingDataSetupThird.getDD_LINK() == 1);                    // デジタルリンク設定
            setEffectivityText(mDigitalLinkEffectivity, mSettingDataSetupThird.getDD_LINK() == 1);

            // デジタル出力がオンの場合のみ、デジタル出力FS設定を表示する
            if (mDigitalOutputSwitch.isChecked()) {
                // The FS row depends on the switch state just set, so this check has to follow the
                // setChecked above; the FS position is only refreshed while digital output is on,
                // so turning it off keeps the last position for the next picker.
                mDigitalOutputFsInfo.setVisibility(View.VISIBLE);
                mDigitalOutputFsPosition = mSettingDataSetupThird.getD_OutputFs();       // デジタル出力FS設定
                mDigitalOutputFsText.setText(mDigitalOutputFsItems[mDigitalOutputFsPosition]);
            } else {
                mDigitalOutputFsInfo.setVisibility(View.GONE);
            }
        }

        // メイン4設定データがnullでない場合
        if (mSettingDataSetupFourth != null) {
            // Touch switch position 0 or 1 indexes mTouchSwitchItems directly.
            mTouchSwitchPosition = mSettingDataSetupFourth.getTouchPanelSensAdj();         // タッチパネル設定
            mTouchSwitchText.setText(mTouchSwitchItems[mTouchSwitchPosition]);
        }

        if (mSettingDataBluetooth != null)  {
            // State 3 greys the link mode title and value. The tablet branch colours them through
            // BackgroundColorUtility, the phone branch sets the grey directly; otherwise both take the theme's text colour.
            if (mSettingDataBluetooth.getBluetoothState() == SettingDataBluetooth.GET_CONNECTION) {
                if (UiUtils.isTablet(getActivity())) {
                    BackgroundColorUtility.SetColor(mLinkModeTitle, R.color.white_theme_text_eq_gray);
                    BackgroundColorUtility.SetColor(mLinkModeText, R.color.white_theme_text_eq_gray);
                } else {
                    mLinkModeTitle.setTextColor(getResources().getColor(R.color.white_theme_text_eq_gray));
                    mLinkModeText.setTextColor(getResources().getColor(R.color.white_theme_text_eq_gray));
                }
            } else {
                if (UiUtils.isTablet(getActivity())) {
                    BackgroundColorUtility.SetColor(mLinkModeTitle, R.color.white_theme_text_color);
                    BackgroundColorUtility.SetColor(mLinkModeText, R.color.white_theme_text_color);
                } else {
                    BackgroundColorUtility.SetColor(mLinkModeTitle, R.color.white_theme_text_color);
                    BackgroundColorUtility.SetColor(mLinkModeText, R.color.white_theme_text_color);
                }
            }
            // Link mode 0 or 1 indexes mLinkModeItems directly; the text is refreshed even while
            // the row is greyed.
            mLinkModePosition = mSettingDataBluetooth.getLinkMode();
            mLinkModeText.setText(mLinkModeItems[mLinkModePosition]);
        }

        if (mTimerData != null) {
            mTimerText.setText(mTimerData.getTimerOffOnBoolean() ? getString(R.string.on) : getString(R.string.off));
        }

        // Closing the wait dialog and re-enabling switch handling here ends each successful read
        // or set round trip that reaches a repaint.
        dissmissWaitDialogFragment();
        mInitialized = true;
    }

    // 対象デバイスでの機能の有無に応じて各機能の表示、非表示を切り替える
    private void setupFunctionVisibility() {
        // 初期化
        mLanguageInfo.setVisibility(View.VISIBLE);  // 言語設定
        // Each row is first reset to a default, common rows visible and model-specific rows gone,
        // and then adjusted from the HifiDeviceFunction flags, so running this for another model
        // leaves no rows shown from the previous one.
        mAttenuatorInfo.setVisibility(View.VISIBLE);    //  アッテネータ（1）
        mAttenuator2Info.setVisibility(View.GONE);    //  アッテネータ（Line2）
        mAttenuatorPhonoInfo.setVisibility(View.GONE);  //  アッテネータ（Phono）
        mDimmerInfo.setVisibility(View.VISIBLE);    // 明るさ
        mSleepInfo.setVisibility(View.VISIBLE);     // スリープ
        mTimerInfo.setVisibility(View.GONE);
        mAutoOffInfo.setVisibility(View.VISIBLE);   // 自動電源オフ設定
        mIlluminationInfo.setVisibility(View.VISIBLE);  // イルミネーション設定
        mBeepInfo.setVisibility(View.VISIBLE);      // ビープ音
        mClockDisplayInfo.setVisibility(View.GONE); // 時計表示設定
        mNetworkStandbyInfo.setVisibility(View.VISIBLE);    // ネットワークスタンバイ設定
        mTouchSwitchInfo.setVisibility(View.GONE);  // タッチパネル設定
        mAsianCharacterInfo.setVisibility(View.VISIBLE);    // アジア文字設定
        mLinkModeInfo.setVisibility(View.VISIBLE);  // リンクモード設定
        mDigitalOutputInfo.setVisibility(View.GONE);// デジタル出力
        // The FS row starts hidden; renewSettingValue shows it once Setup3 reports digital output
        // as on.
        mDigitalOutputFsInfo.setVisibility(View.GONE);// デジタル出力FS設定
        mAnalogOutputInfo.setVisibility(View.GONE); // アナログ出力
        mDigitalLinkInfo.setVisibility(View.GONE);  // デジタルリンク

        mVersionInfo.setVisibility(View.VISIBLE);   // バージョン

        // 各種機能別に表示非表示を決める
        if (!HifiDeviceFunction.isLanguage()) {                     // 言語設定機能のないデバイスの場合
            mLanguageInfo.setVisibility(View.GONE);
        }

        if (!HifiDeviceFunction.isAttenuatorLine1()) {                     // アッテネータ(Line1)機能のないデバイスの場合
            mAttenuatorInfo.setVisibility(View.GONE);
        }

        if (!HifiDeviceFunction.isIllumination()) {                     // イルミネーション機能のないデバイスの場合
            mIlluminationInfo.setVisibility(View.GONE);
        }

        if (!HifiDeviceFunction.isBeep()) {                             // ビープ音設定機能のないデバイスの場合
            mBeepInfo.setVisibility(View.GONE);
        }

        if (HifiDeviceFunction.isAttenuatorPhono()) {                   // アッテネータ(Phono)機能を有するデバイスの場合
            mAttenuatorPhonoInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isDigitalOutput()) {                     // デジタル出力設定機能を有するデバイスの場合
            mDigitalOutputInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isAnalogOutput()) {                      // アナログ出力機能を有するデバイスの場合
            mAnalogOutputInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isAttenuatorLine2()) {                   // アッテネータ（Line2）機能を有するデバイスの場合
            mAttenuatorLineTitle.setText(getString(R.string.attenuatoer_line1));
            mAttenuator2Info.setVisibility(View.VISIBLE);
        }

        if (!HifiDeviceFunction.isNetworkStandby()) {                   // ネットワークスタンバイ機能のないデバイスの場合
            mNetworkStandbyInfo.setVisibility(View.GONE);
        }

        if (HifiDeviceFunction.isTouchSwitch()) {                       // タッチパネル機能を有するデバイスの場合
            mTouchSwitchInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isDigitalLink()) {                       // デジタルリンク機能を有するデバイスの場合
            mDigitalLinkInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isTimer()) {
            mTimerInfo.setVisibility(View.VISIBLE);
        }

        if (HifiDeviceFunction.isClockDisplay()) {
            mClockDisplayInfo.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitDialogFragment() {
        // Each call creates and shows a new wait dialog with this fragment passed in; any previous
        // reference is overwritten, so only the newest one can be dismissed through the field.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30000L,this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    private void dissmissWaitDialogFragment() {
        // Repeated calls are harmless: after the first the field is null and nothing happens.
        if(mWaitDialogFragment !=null){
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    private void showTechnicsDisconnectDialog() {
        // Used by each failure branch to report that the device could not be reached.
        AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics)).show(getFragmentManager(), null);        // Technics機器接続エラーのメッセージダイアログ表示
    }

    // 効果表示テキスト更新（ON/OFF）
    private void setEffectivityText (TextView targetTextView, boolean isOn) {
        // A missing view is skipped; otherwise the text becomes the on or off string resource.
        if (targetTextView == null) {
            return;
        } else {
            if (isOn) {
                targetTextView.setText(R.string.on);
            } else {
                targetTextView.setText(R.string.off);
            }
        }
    }

    // 本体側から取得したfwバージョンを、小数点以下2桁のバージョン文字列に変換する
    private String getVersionFormatString(String sourceVersionString) {
        // A null version yields an empty string, which blanks the version text.
        String after = "";

        if (sourceVersionString != null) {
            // The string is read as a whole number of hundredths: 105 parses to 105, divided by
            // 100 gives 1.05, then formatted with two decimals. Integer.parseInt throws
            // NumberFormatException for non-numeric input, and it is not caught here.
            double version = Integer.parseInt(sourceVersionString);
            version = version/100;

            // The default locale picks the decimal separator, so 1.05 may appear as 1,05.
            after = getString(R.string.setup_version_name) + String.format(Locale.getDefault(), "%.2f", version);
        }

        return after;
    }

    // Bluetoothが接続中状態でのエラーメッセージ
    private void showBluetoothConnectedErrorDialog() {
        // Shown instead of the link mode picker while Bluetooth reports GET_CONNECTION.
        AlertDialogFragment.newInstance(null, getString(R.string.error_bluetooth_linkmode)).show(getFragmentManager(), null);
    }

    // 電源がOFF状態でタイマー設定は不可メッセージ
    private void showCanNotOperateForPowerOffErrorDialog() {
        // Used by the timer row and the clock display switch when the power read returns
        // POWER_OFF.
        AlertDialogFragment.newInstance(null, getString(R.string.playtimer_err_poweroff)).show(getFragmentManager(), null);
    }

    // 時計表示設定変更要求送信
    private void setClockDisplayToTechnicsDevice() {
        // Reads the switch's current state, which is the user's new value because this runs after
        // the power check in the clock display callback; 1 turns the display on and 0 off.
        int settingValue = mClockDisplaySwitch.isChecked() ? 1 : 0;
        HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_CLOCK_DISPLAY, settingValue);    // 時計表示設定変更要求
    }

    // タイマー設定画面へ遷移する
    private void transitToTimerSettingScreen() {
        // Tablets show the timer screen as a dialog; phones add it into a container chosen by the
        // hosting activity's type, and layoutId stays 0 when the activity is none of the three
        // checked.
        if (UiUtils.isTablet(getActivity())) {
            TimerSettingDialogFragment.newInstance().show(getFragmentManager(), null);
        } else {
            int layoutId = 0;
            if (getActivity() instanceof SelectSongActivity || getActivity() instanceof PlayingActivity) {
                layoutId = R.id.select_song_container;
            } else if (getActivity() instanceof SelectSourceActivity) {
                layoutId = R.id.main_container;
            }

            // The timer fragment is added on top with a fixed tag and slide animations; add does
            // not remove this screen, which stays beneath it.
            TimerSettingDialogFragment fragment = new TimerSettingDialogFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                    .add(layoutId, fragment, "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG")
                    .commit();
        }
    }

    /**
     * Turns a user flip of any switch into one set request after four checks: not yet initialized,
     * no device, a flip made from code, or UiUtils.isEnabledClick(500L) refusing the click.
     */
    @Override
    // スイッチの設定変更時に呼ばれる処理
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {


        // 画面が初期化が終わっていない場合は処理なし
        if (!mInitialized) {
            return;
        }

        // mTargetDeviceがnullの場合は処理なし
        if (mTargetDevice == null) {
            return;
        }
        // スイッチ状態が設定中の場合は処理なし
        if (mIsSetChecked) {
            // This is set around flips made from code. mInitialized is already true at that
            // point, so without this check the programmatic flip would go to the device as a new
            // request.
            return;
        }

        // 連打防止
        if (!UiUtils.isEnabledClick(500L)) {
            // A toggle dropped here sends nothing, so the switch is put back to its previous
            // position.
            mIsSetChecked = true;
            // The flip is undone under mIsSetChecked so the reverse setChecked does not trigger
            // another request; a switch turned on goes back off and nothing is sent.
            compoundButton.setChecked(!value);
            mIsSetChecked = false;
            return;
        }

        // リスナからどのスイッチが呼ばれたかを判定する
        int settingValue = 0;
        // Each case shows the wait dialog before sending; the matching onSet* callback repaints
        // and closes it, and the value sent is 1 for checked and 0 for unchecked.
        switch (compoundButton.getId()) {
            case R.id.attenuator_switch:
                // アッテネータ（1）の場合
                showWaitDialogFragment();
                boolean isAttenuatorSwitchOn = mAttenuatorSwitch.isChecked();  //スイッチの状態を取得
                settingValue = isAttenuatorSwitchOn ? 1 : 0;
                HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_ATTENUATOR, settingValue);    // アッテネータ(線1）設定変更要求
                break;
            case R.id.attenuator_line2_switch:
                // アッテネータ（Line2）の場合
                showWaitDialogFragment();
                boolean isAttenuator2SwitchOn = mAttenuator2Switch.isChecked();  //スイッチの状態を取得
                settingValue = isAttenuator2SwitchOn ? 1 : 0;
                HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, 0, settingValue);    // アッテネータ(線2）設定変更要求
                break;
            case R.id.attenuator_phono_switch:
                // アッテネータ（Phono）の場合
                showWaitDialogFragment();
                boolean isAttenuatorPhonoSwitchOn = mAttenuatorPhonoSwitch.isChecked();  //スイッチの状態を取得
                settingValue = isAttenuatorPhonoSwitchOn ? 1 : 0;
                // The phono attenuator goes through Setup2, answered in onSetSetup2SettingData.
                HifiDeviceManager.getInstance().setSetup2SettingData(mTargetDevice, SettingDataSetup2.SET_ATTENUATOR_PHONO, settingValue); // アッテネータ(Phono)設定変更要求
                break;
            case R.id.auto_off_switch:
                // 自動電源オフの場合
                showWaitDialogFragment();
                boolean isAutoOffOn = mAutoOffSwitch.isChecked();
                settingValue = isAutoOffOn ? 1 : 0;
                HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_AUTO_OFF, settingValue);
                break;
            case R.id.beep_switch:
                // ビープ音の場合
                showWaitDialogFragment();
                boolean isBeepOn = mBeepSwitch.isChecked();
                settingValue = isBeepOn ? 1 : 0;
                HifiDeviceManager.getInstance().setSetupSettingData(mTargetDevice, SettingDataSetup.SET_BEEP, settingValue);
                break;
            case R.id.clock_display_switch:
                // 時計表示の場合
                showWaitDialogFragment();
                // The clock display change is sent only after a power read shows the device is not
                // off. With power off or a failed read the wait dialog closes and the switch is
                // put back; with power on the wait dialog stays until onSetSetup3SettingData
                // repaints.
                HifiDeviceManager.getInstance().getPowerSettingData(mTargetDevice, new HifiDeviceManager.HifiDeviceCallback() {     // 現在の電源設定状態を取得
                    @Override
                    public void result(int resultCode, int value1, int value2, int value3, int value4, Object... objects) {
                        if (resultCode == 0) {
                            if (value1 == SettingDataPower.POWER_OFF) {     // 電源が切れている場合は操作を受け付けずにスイッチを元に戻す
                                dissmissWaitDialogFragment();
                                showCanNotOperateForPowerOffErrorDialog();
                                reverseClockDisplaySwitch();
                            } else {     // 電源が入っている場合は正常に操作可能
                                setClockDisplayToTechnicsDevice();
                            }
                        } else {    // 取得失敗時は切断メッセージを表示
                            dissmissWaitDialogFragment();
                            showTechnicsDisconnectDialog();
                            reverseClockDisplaySwitch();
                        }
                    }
                });
                break;
            case R.id.digitaloutput_switch:
                // デジタル出力設定の場合
                showWaitDialogFragment();
                // On MQA models, switching digital output on first re-reads Setup3 with
                // mIsRequestDigitalOutputOn raised; onGetSetup3SettingData then sends the
                // switch-on and decides whether the FS limit notice follows. Switching off, or
                // switching on a model without MQA, sends the value directly.
                if (HifiDeviceFunction.isMqa() && mDigitalOutputSwitch.isChecked()) {
                    mIsRequestDigitalOutputOn = true;
                    HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);    // 各種機器 設定データ取得要求を送信
                } else {
                    mIsRequestDigitalOutputOn = false;
                    settingValue = mDigitalOutputSwitch.isChecked() ? 1 : 0;
                    HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_DIGITAL_OUTPUT, settingValue);    // デジタル出力設定
                }
                break;
            case R.id.analogoutput_switch:
                // アナログ出力設定の場合
                showWaitDialogFragment();
                // Analog output and digital link are sent straight to Setup3 as 1 or 0, answered
                // in onSetSetup3SettingData.
                settingValue = mAnalogOutputSwitch.isChecked() ? 1 : 0;
                HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_ANALOG_OUTPUT, settingValue);    // アナログ出力設定
                break;
            case R.id.digitallink_switch:
                // デジタルリンク設定の場合
                showWaitDialogFragment();
                settingValue = mDigitalLinkSwitch.isChecked() ? 1 : 0;
                HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_DD_LINK, settingValue);    // デジタルリンク設定
                break;
        }
    }

    // タイマーデータをセット
    public void setTimerData(TimerData timerData) {
        // Replaces the timer data and its row text; timerData must not be null, since its on/off
        // flag is read immediately.
        mTimerData = timerData;
        mTimerText.setText(timerData.getTimerOffOnBoolean() ? getString(R.string.on) : getString(R.string.off));
    }

    // 時計表示のスイッチのオン・オフを逆にする
    private void reverseClockDisplaySwitch() {
        // Flips the clock display switch back under mIsSetChecked, so no request is sent, then
        // sets the on/off text to match; a switch the user turned on returns to off and shows off.
        mIsSetChecked = true;
        boolean reverse = !mClockDisplaySwitch.isChecked();
        mClockDisplaySwitch.setChecked(reverse);
        mIsSetChecked = false;
        setEffectivityText(mClockDisplayEffectivity, reverse);
    }
}
