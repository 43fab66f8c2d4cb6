/*
 * Hosts the now-playing screen. onCreate picks a phone or tablet layout, places PlayingFragment
 * (and on phone a SettingBarFragment), and asks an isTechnics() destination to change player mode
 * behind a wait dialog. Between onResume and onPause it listens to PlaybackManager and
 * DeviceManager, turning each PlaybackError into an alert dialog shown under a tag;
 * onClickDialogOk later matches that tag to decide whether to leave. Three flags track which
 * overlay (queue, settings, player settings) sits over the playing fragment in the shared
 * container, and each toggle closes the others before opening its own. Every exit goes through
 * finishPlayingActivity, which returns a TARGET_MENU_* id as the activity result.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.ui.phone.PlayerSettingsFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SettingBarFragment;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * 再生中画面
 */
public class PlayingActivity extends Activity implements
        OkCancelDialogFragment.OnOkCancelDialogListener,
        SettingBarFragment.Callbacks, SimpleDialog.Callbacks {

    // 共通パラメータ
    public static final String ARG_VTUNER_MODE = "vtuner_mode";
    /**
     * Read next to ARG_VTUNER_MODE in onCreate with getSerializableExtra and cast to TidalMode;
     * when the launching intent lacks the extra, mTidalMode stays null and getTidalMode returns
     * null.
     */
    public static final String ARG_TIDAL_MODE = "tidal_mode";

    /**
     * Key under which finishPlayingActivity stores the chosen menu id in the result intent, so the
     * activity that started this screen can read which menu to show next.
     */
    public static final String TARGET_MENU_ID = "target_menu_id";
    /**
     * Used by back navigation in the normal case; when mIsServerDisconnect is set, the same paths
     * pass TARGET_MENU_TOP instead.
     */
    public static final int TARGET_MENU_NONE = 0; // 変更なし、のメニューIDとみなす
    /**
     * Passed by clickHomeButton, after it has recorded MenuItem.HOME as the last selected menu and
     * run finishTechnicsRemote.
     */
    public static final int TARGET_MENU_HOME = 1; // ホーム画面メニューを選択させる
    /**
     * Passed from onClickDialogOk when a device, source or connection error dialog is acknowledged
     * while QueueManager reports isTechnicsQueue().
     */
    public static final int TARGET_MENU_TECHNICS_TOP = 2; // Technics接続画面（Top）を選択させる
    public static final int TARGET_MENU_TECHNICS_SUB = 3; // Technics接続画面（Sub）を選択させる
    /**
     * Passed by vTunerFavoriteEdit, which does nothing besides finishing with this id.
     */
    public static final int TARGET_MENU_TECHNICS_VTUNER_FAVORITE = 4; // Technics vTuner
                                                                      // お気に入り編集
                                                                      // を選択させる
    public static final int TARGET_MENU_TOP = 5; // トップ画面を選択させる
    /**
     * Stored as the tag of the PlayingFragment on both layouts; finishPlayingActivity removes the
     * fragment by this tag, and removeQueueOrFinish compares the top fragment's tag to it to tell
     * whether an overlay is showing.
     */
    private static final String PLAYING_FRAGMENT_TAG = "playing_fragment";
    /**
     * Only added on phone, so finishPlayingActivity looks it up and removes it only when
     * UiUtils.isTablet is false.
     */
    private static final String SETTINGBAR_FRAGMENT_TAG = "setting_fragment";

    /**
     * Each dialog tag is passed to show() and comes back to onClickDialogOk, where equals on the
     * tag selects the follow-up; dialogs that share a tag therefore get the same handling on OK.
     */
    private static final String TECHNICS_IS_NOT_CD_DIALOG_TAG = "cd_source_changed_tag";
    private static final String NO_CD_DIALOG_TAG = "no_cd_tag";
    private static final String INSERTED_DIFFERENT_CD_DIALOG_TAG = "queue_cleared_new_cd_tag";
    /**
     * When a dialog with this tag is acknowledged, mIsServerDisconnect becomes true and the next
     * back navigation finishes with TARGET_MENU_TOP instead of TARGET_MENU_NONE.
     */
    private static final String MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG = "ms_47_connection_to_the_server_is_terminated_dialog";
    private static final String MS_59_USB_NO_DEVICE_DIALOG_TAG = "ms_59_usb_no_device_dialog";
    private static final String MS_60_USB_UNSUPPORTED_DIALOG_TAG = "ms_60_usb_unsupported";
    private static final String MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG = "ms_61_technics_is_not_usb";
    private static final String MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG = "ms_62_connection_terminated_queue_cleared_dialog";
    private static final String MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG = "ms_63_inserted_different_usb_dialog";
    /**
     * Shared by the USB/CD power-off dialog and the Tidal power-off dialog, so both lead to the
     * same isTechnicsQueue() check on OK.
     */
    private static final String MS_64_TECHNICS_POWER_OFF_DIALOG_TAG = "ms_64_technics_power_off_dialog";
    private static final String CD_UNSUPPORTED_DIALOG_TAG = "unsupported_cd_tag";
    private static final String TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG = "vtuner_remote_mode_changed_tag";
    private static final String TECHNICS_IS_NOT_VTUNER_DIALOG_TAG = "vtuner_source_changed_tag";
    private static final String TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG = "vtuner_connection_terminated_dialog_tag";
    /**
     * Acknowledging this tag finishes with TARGET_MENU_NONE whatever the queue type; the Spotify
     * connection-terminated tag on the next line has no branch in onClickDialogOk, so that
     * dialog's OK leaves the screen open.
     */
    private static final String TECHNICS_IS_NOT_SPOTIFY_DIALOG_TAG = "spotify_source_changed_tag";
    private static final String TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG = "spotify_connection_terminated_dialog_tag";

    /**
     * All four tags belong to the group in onClickDialogOk that finishes to
     * TARGET_MENU_TECHNICS_TOP, but only while isTechnicsQueue() is true.
     */
    private static final String TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG = "TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_ERROR_DIALOG_TAG = "TECHNICS_TIDAL_ERROR_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_CHANGE_DIALOG_TAG = "TECHNICS_TIDAL_CHANGE_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_JACK_DIALOG_TAG = "TECHNICS_TIDAL_JACK_DIALOG_TAG";

    // キュー表示フラグ
    private boolean mIsShowQueueList = false;

    // 設定表示フラグ
    private boolean mIsDisplaySetting = false;

    // 設定バー
    private View mSettingBar;

    // MS-47対応
    private boolean mIsServerDisconnect = false;

    // 設定表示フィールド
    private SettingFragment mSettingFragment;

    // プレイヤー設定表示フラグ
    private boolean mIsDisplayPlayerSettings = false;

    // プレイヤー設定フィールド
    private PlayerSettingsFragment mPlayerSettingsFragment;

    // プレイヤー設定ダイアログ(タブレット時のみ使用)
    private PlayerSettingsDialogFragment mPlayerControlDialogFragment;

    // vTuner
    private VTunerMode mVTunerMode;

    // Tidal
    private TidalMode mTidalMode;

    // 曲再生待ちダイアログ
    private WaitDialogFragment mPlayWaitDialog;

    /**
     * Builds the screen only for a fresh launch: a recreated instance (non-null
     * savedInstanceState) is replaced by the app's launch activity, so the flags and fragment
     * references below never come from saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so whatever theme it applies is in place before super.onCreate and before any
        // layout is inflated by setContentView.
        BackgroundColorUtility.setTheme(this);
        super.onCreate(savedInstanceState);

        // The tablet layout supplies the R.id.PlayingFragment container and may rotate; the phone
        // layout is portrait-only and uses R.id.select_song_container, which later also holds the
        // queue and settings overlays.
        if (UiUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setContentView(R.layout.activity_playing);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_playing_phone);
        }

        // Android再起動時のonCreate()対応
        if (savedInstanceState != null) {
            // 起動画面に戻り画面の再表示を行う
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    getApplication().getPackageName());
            // The launcher intent is relaunched and this instance finished, then the early return
            // skips listener setup and receiver registration; that is why onDestroy must
            // null-check mLocaleChangedReceiver.
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
            return;
        }

        // Both extras are optional; getSerializableExtra yields null for a missing key, so the
        // cast passes and the mode fields may stay null.
        mVTunerMode = (VTunerMode) getIntent().getSerializableExtra(ARG_VTUNER_MODE);
        mTidalMode = (TidalMode) getIntent().getSerializableExtra(ARG_TIDAL_MODE);

        // On phone the playing fragment shares select_song_container with every later overlay,
        // which is why removeQueueOrFinish inspects the container's top fragment rather than
        // trusting the flags alone.
        if (UiUtils.isTablet(this)) {
            // 再生中Fragment配置
            getFragmentManager().beginTransaction()
                    .replace(R.id.PlayingFragment, new PlayingFragment(), PLAYING_FRAGMENT_TAG)
                    .commit();
        } else {
            // 再生中Fragment配置
            getFragmentManager().beginTransaction()
                    .replace(R.id.select_song_container, new PlayingFragment(), PLAYING_FRAGMENT_TAG)
                    .commit();
            //SettingBarFragment
            getFragmentManager().beginTransaction()
                    .add(R.id.setting_bar_container, new SettingBarFragment(), SETTINGBAR_FRAGMENT_TAG).commit();
        }

        // Technicsキューでなければ前回再生画面フラグを設定する
        if (QueueManager.getInstance().isTechnicsQueue() == false) {
            // The flag set here stays true until finishPlayingActivity writes false, so leaving
            // the screen by any other route keeps it set; it is not written for an
            // isTechnicsQueue() queue.
            TechAppLastData.putLastDisplayPlaying(this, true);
        }

        // One receiver instance serves both the locale-change action and the custom home action;
        // the second registration uses RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
        // not delivered through it.
        mLocaleChangedReceiver = new LocaleChangedReceiver();
        registerReceiver(mLocaleChangedReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        ContextCompat.registerReceiver(this, mLocaleChangedReceiver,
                new IntentFilter("jp.panasonic.avc.diva.techapp.BackgroundColorUtility.GOHOME"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Called last, after the fragment transactions are queued; it returns at once unless the
        // current destination reports isTechnics().
        sendUsbPlayMode();
    }

    /**
     * Technicsへプレイヤーモード変更を送信する
     */
    private void sendUsbPlayMode() {
        // getDestination may return null, so the null test comes before isTechnics() is called on
        // the result.
        Device device = PlaybackManager.getInstance().getDestination();

        if (device == null || !device.isTechnics()) {
            return;
        }

        // 30 * 1 * 1000 evaluates to 30000 and is passed as the dialog's second argument; the
        // dialog is local to this call and only the callback below dismisses it.
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(
                false, 30 * 1 * 1000, null);
        waitDialog.show(getFragmentManager(), null);

        // The cast to TechnicsDevice relies on the isTechnics() check above; the callback
        // dismisses the wait dialog for any resultCode, success or failure.
        HifiDeviceManager.getInstance().chgPlayerMode(
                (TechnicsDevice) device, new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int requestSource, int requestNo,
                            int resultCode, int waitTF, int resultInfo, Object... values) {
                        waitDialog.dismiss();
                    }
                });

    }

    /**
     * Listener registration here is paired with removal in onPause, so playback and device
     * callbacks only reach this activity while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Records this activity as the current one in the shared GlobalVariable singleton on every
        // resume, including after returning from another screen.
        GlobalVariable.getInstance().setCurrentAct(this);

        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        // Resets the flag that finishPlayingActivity sets to true, so coming back to this instance
        // undoes a previous exit marker.
        QueueManager.getInstance().setLastQueueSaveNg(false);
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);

        // 曲再生待ちダイアログが残っているので消す
        if (mPlayWaitDialog != null && !PlaybackManager.getInstance().isShowingWaitDialog()) {
            // onDismissWaitDialog cannot arrive while the listener is removed, so a dialog shown
            // before the pause can linger; if the manager no longer reports it showing, it is
            // dismissed and the field cleared so onShowWaitDialog can create a new one.
            mPlayWaitDialog.dismiss();
            mPlayWaitDialog = null;
        }

        // PlaybackManagerで保留していたエラーを取り出す
        PlaybackManager.getInstance().getLastError();
    }

    @Override
    protected void onPause() {
        // holdLastError is called before the listener is removed, and onResume calls getLastError
        // after adding it back, so errors raised in between are kept by PlaybackManager rather
        // than dropped.
        super.onPause();

        // エラーを保留し、onResume()時点で取り出すようにする
        PlaybackManager.getInstance().holdLastError();

        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);

        // 再生情報の保存
        if (QueueManager.getInstance().getLastQueueState()
                .equals(QueueManager.LastQueueState.CHANGED)) {
            // The regular queue is saved only when its state is CHANGED; the QueueFragment is
            // looked up by its class name, the tag showAndOutQueueFragment gave it, so the wait
            // dialog only appears if the queue overlay is open.
            QueueManager.getInstance().saveLastQueue();
            // Guards the lookup before the fragment manager is used to find the queue overlay.
            if (getFragmentManager() != null) {
                QueueFragment queueFragment = (QueueFragment) getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if (queueFragment != null) {
                    queueFragment.showLastQueueWaitDialog();
                }
            }

        }

        // Checked independently of the regular queue, so one pause can save both queues and call
        // showLastQueueWaitDialog twice on the same QueueFragment.
        if (QueueManager.getInstance().getTidalLastQueueState()
                .equals(QueueManager.LastQueueState.CHANGED)) {
            QueueManager.getInstance().saveTidalLastQueue();
            if (getFragmentManager() != null) {
                QueueFragment queueFragment = (QueueFragment) getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if (queueFragment != null) {
                    queueFragment.showLastQueueWaitDialog();
                }
            }

        }
    }

    /**
     * Only onPlaybackError and the wait-dialog pair act; the other callbacks are empty. Several
     * errors share one dialog, e.g. ERR_CD_NO_DISK and ERR_CD_OPEN both show the no_cd dialog
     * under NO_CD_DIALOG_TAG, whose OK finishes to TARGET_MENU_TECHNICS_TOP when a Technics queue
     * is active.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlaybackError(PlaybackError error) {
            // Errors that match none of the branches below produce no dialog at all.
            if (error == PlaybackError.ERR_UNSUPPORTED_SONG) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SERVER_DISCONNECTED) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SPEAKER_DISCONNECTED) {
                // The destination's hasEq() picks the message: an EQ-capable destination gets the
                // disconnected_technics text, any other destination the generic cannot-play text.
                if (PlaybackManager.getInstance().getDestination().hasEq()) {
                    showCannotPlayTechnicsErrorDialog();
                } else {
                    showCannotPlayErrorDialog();
                }
            } else if ((error == PlaybackError.ERR_USB_POWER_OFF)
                    || (error == PlaybackError.ERR_CD_POWER_OFF)) {
                // USB and CD power-off share one dialog and the MS_64 tag, so their OK handling is
                // identical.
                showUsbPowerOffErrorDialog();
            } else if (error == PlaybackError.ERR_TIDAL_POWER_OFF) {
                showTidalPowerOffErrorDialog();
            } else if ((error == PlaybackError.ERR_USB_DISCONNECTED)
                    || (error == PlaybackError.ERR_CD_DISCONNECTED)) {
                // USB and CD disconnects both show the queue-cleared message under the MS_62 tag.
                showUsbDisconnectedErrorDialog();
            } else if (error == PlaybackError.ERR_USB_DIFFERENT) {
                showDifferentUsbErrorDialog();
            } else if (error == PlaybackError.ERR_USB_REMOVAL) {
                showUsbRemovalErrorDialog();
            } else if (error == PlaybackError.ERR_USB_UNSUPPORTED) {
                showUnsupportedUsbErrorDialog();
            } else if (error == PlaybackError.ERR_USB_CHANGE_SELECTOR) {
                showOtherTechnicsSelectorErrorDialog();
            } else if (error == PlaybackError.ERR_CD_DIFFERENT) {
                showDifferentCdErrorDialog();
            } else if ((error == PlaybackError.ERR_CD_NO_DISK)
                    || (error == PlaybackError.ERR_CD_OPEN)) {
                showNoDiskCdErrorDialog();
            } else if (error == PlaybackError.ERR_CD_UNSUPPORTED) {
                showUnsupportedCdErrorDialog();
            } else if (error == PlaybackError.ERR_CD_CHANGE_SELECTOR) {
                showChangeSelectorCdErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_PLAYBACK_ERROR) {
                // vTuner playback errors reuse the untagged cannot-play dialog, so no
                // onClickDialogOk branch follows them.
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_REMOTE_MODE) {
                showVtunerRemoteModeErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_CHANGE_SELECTOR) {
                showChangeSelectorVtunerErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_DISCONNECTED) {
                showVtunerDisconnectedErrorDialog();
            } else if (error == PlaybackError.ERR_SPOTIFY_CHANGE_SELECTOR) {
                // 現在のコンテンツが無い場合のみエラー提示する
                if (QueueManager.getInstance().getCurrentContent() == null) {
                    // The dialog's tag is TECHNICS_IS_NOT_SPOTIFY_DIALOG_TAG, so acknowledging it
                    // finishes the screen with TARGET_MENU_NONE.
                    showChangeSelectorSpotifyErrorDialog();
                }
            } else if (error == PlaybackError.ERR_SPOTIFY_DISCONNECTED) {
                showSpotifyDisconnectedErrorDialog();
            } else if (error == PlaybackError.ERR_TIDAL_DISCONNECTED) {
                showTidalConnectionTerminatedDialog();
            } else if (error == PlaybackError.ERR_TIDAL_SOAP_ERROR) {
                showTidalErrorFromTechnicsDialog();
            } else if (error == PlaybackError.ERR_TIDAL_CHANGE_SELECTOR) {
                showChangeSelectorTidalErrorDialog();
            } else if (error == PlaybackError.ERR_TIDAL_PLAYER_JACK) {
                showTidalPlayerJackErrorDialog();
            } else if (error == PlaybackError.ERROR_TUNE_CANNOT_REPRODUCED_STG30) {
                // Uses SimpleDialog with no callback target, unlike the STG30 dialog in
                // mDeviceListener, which passes this activity.
                showErrorTuneCannotReproducedSTG30Dialog();
            }
        }

        /**
         * 曲再生待ちダイアログの表示切り替え
         */
        @Override
        public void onShowWaitDialog() {
            // The null check stops repeated show requests from stacking dialogs; the field is
            // shared with onResume's cleanup and with onDismissWaitDialog.
            if (mPlayWaitDialog == null) {
                mPlayWaitDialog = WaitDialogFragment.newInstance(false, 30 * 1 * 1000, null);
                mPlayWaitDialog.show(getFragmentManager(), null);
            }
        }

        @Override
        public void onDismissWaitDialog() {
            // Clearing the field after dismiss lets the next onShowWaitDialog show a fresh dialog.
            if (mPlayWaitDialog != null) {
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }

        // Content, EQ, position, state, volume and connection changes are handled elsewhere; this
        // listener ignores them.
        @Override
        public void onContentInfoChanged(PlaybackError error, int prevIndex) {
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEq) {
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long timeMs) {
        }

        @Override
        public void onPlayStateChanged(PlayState playState) {
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean canMute, int volume,
                int minVolume, int maxVolume) {
        }

        @Override
        public void onConnectionDevice(boolean isConnected) {
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean isConnected) {
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
        }

        @Override
        public void onChangedState(boolean isStopForNetworkStr) {
        }

    };

    /**
     * For an UpnpDevice of type STG30 a SimpleDialog is shown on every monitor update, whatever
     * isAlive says, with this activity as callback so its OK reaches clickOKButtonSimpleDialog;
     * the return skips the DMS check for that device.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {

        @Override
        public void onMonitorUpdated(Device device, boolean isAlive) {
            if (device instanceof UpnpDevice && device.getDeviceType() == Device.DeviceType.STG30) {
                SimpleDialog dialog = new SimpleDialog(PlayingActivity.this, getString(R.string.stg30_g30network_error), PlayingActivity.this);
                dialog.show(getFragmentManager(), null);
                return;
            }
            // A DMS going down only matters when the last selected menu was MUSIC_SERVER; in that
            // case showDMSDisconnectDialog also resets the playback destination to the phone
            // itself.
            if (device != null && device.isDms()) {
                SelectSourceContent.MenuItem selectMenu = TechAppLastData.getLastSelectMenu(PlayingActivity.this.getApplicationContext());
                if (selectMenu != null && selectMenu.equals(SelectSourceContent.MenuItem.MUSIC_SERVER) && !isAlive) {
                    showDMSDisconnectDialog();
                }
            }

        }

        @Override
        public void onDeviceListUpdated(Device.DeviceType deviceType) {
        }

    };

    /**
     * The result intent is set before finish(), so the caller receives RESULT_OK with
     * TARGET_MENU_ID; commitAllowingStateLoss lets the removals run even after the state has been
     * saved, as when a dialog or broadcast triggers the exit.
     */
    public void finishPlayingActivity(int menuId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TARGET_MENU_ID, menuId);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        Fragment fragment = getFragmentManager().findFragmentByTag(PLAYING_FRAGMENT_TAG);
        getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        // Phone only, matching onCreate, where the setting bar fragment was added only when not a
        // tablet.
        if (!(UiUtils.isTablet(this))) {
            Fragment SettingBarFragment = getFragmentManager()
                    .findFragmentByTag(SETTINGBAR_FRAGMENT_TAG);
            getFragmentManager().beginTransaction().remove(SettingBarFragment).commitAllowingStateLoss();
        }

        // Clears the last-displayed-playing flag set in onCreate and sets the queue-save flag that
        // onResume resets to false.
        TechAppLastData.putLastDisplayPlaying(this, false);
        QueueManager.getInstance().setLastQueueSaveNg(true);

        finish();
    }

    // 言語変更とホームボタン押下の通知を受け取る
    public class LocaleChangedReceiver extends BroadcastReceiver {
        /**
         * A locale change calls finish() without setResult, so the caller gets the default
         * RESULT_CANCELED; the home action goes through clickHomeButton and so returns
         * TARGET_MENU_HOME.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with equals against the two actions this receiver was
            // registered for in onCreate.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // 国・言語設定が変更された
                finish();
            } else if (action.equals("jp.panasonic.avc.diva.techapp.BackgroundColorUtility.GOHOME")) {
                clickHomeButton();
            }
        }
    }

    /**
     * Assigned in onCreate only after the restore check, so it stays null for an instance that
     * relaunched the app instead of building the screen.
     */
    private LocaleChangedReceiver mLocaleChangedReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the restore path in onCreate, which returns before the receiver is
        // created or registered.
        if (mLocaleChangedReceiver != null) {
            unregisterReceiver(mLocaleChangedReceiver);
            mLocaleChangedReceiver = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is consumed here; other keys and the back key's
        // ACTION_DOWN go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            boolean handled = false;

            if (UiUtils.isTablet(this)) {
                PlayingFragment playingFragment = (PlayingFragment) getFragmentManager()
                        .findFragmentById(R.id.PlayingFragment);
                // The playing fragment gets the first chance: if changeInvisibleFullJacketView
                // reports it handled the key, the press ends there.
                handled = playingFragment.changeInvisibleFullJacketView();
            } else {
                Fragment playingFragment = getFragmentManager()
                        .findFragmentById(R.id.select_song_container);
                if (playingFragment instanceof PlayingFragment) {
                    handled = ((PlayingFragment) playingFragment).changeInvisibleFullJacketView();
                }
            }

            // Otherwise any open overlay is closed first, then showPrevScreen still runs in the
            // same press, so closing an overlay does not by itself stop further back navigation.
            if (handled) {
                return true;
            }

            // 設定開閉
            if (mIsDisplaySetting) {
                // switchSettingVisibility only acts on phone, so on tablet this branch changes
                // nothing.
                switchSettingVisibility();
            }
            // プレイヤー設定開閉
            if (mIsDisplayPlayerSettings) {
                // タブレットではプレイヤー設定がダイアログなので下層の削除処理をしない
                if (!(UiUtils.isTablet(this))) {
                    // 下層のサブサブ画面を開いていた場合それを閉じる
                    if (!UiUtils.removeFragment(getFragmentManager(),
                            "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG")) {
                        // 下層のサブ画面を開いていた場合、それを閉じる
                        if (!UiUtils.removeFragment(getFragmentManager(),
                                "player_control_sub_fragment_tag")) {
                            // プレイヤー設定を閉じる
                            switchPlayerSettingsVisibility();
                        }
                    }
                } else {
                    // プレイヤー設定を閉じる
                    switchPlayerSettingsVisibility();
                }
            }
            // Always reached when the jacket view did not consume the key, so the press always
            // returns true after this call.
            showPrevScreen();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 前画面へ戻る
     */
    public void showPrevScreen() {
        // Tablet has no overlay stack in a shared container, so it finishes directly; the
        // server-disconnect flag is reset before TARGET_MENU_TOP is sent so it is used only once.
        if (UiUtils.isTablet(this)) {
            // MS-47対応
            if (mIsServerDisconnect) {
                mIsServerDisconnect = false;
                finishPlayingActivity(TARGET_MENU_TOP);
            } else {
                finishPlayingActivity(TARGET_MENU_NONE);
            }
        } else {
            // Phone delegates to removeQueueOrFinish, which may close only the queue overlay and
            // keep the screen open.
            removeQueueOrFinish();
        }
    }

    /**
     * 最前面が再生画面なら終了する
     * それ以外ならキュー画面を閉じ、キューが空(Spotify以外)なら終了する
     */
    private void removeQueueOrFinish() {
        // findFragmentById returns the last fragment added to the container, either the playing
        // fragment or an overlay placed on top of it.
        Fragment removeFragment = getFragmentManager().findFragmentById(
                R.id.select_song_container);
        String tag = removeFragment.getTag();

        // Example: with the queue open the top tag is QueueFragment's class name, so the else
        // branch removes it and finishes only if the queue is empty and isSpotifyPlayer() is
        // false; a SettingFragment has no tag, so the null check sends it to the else branch too.
        if (tag != null && tag.equals(PLAYING_FRAGMENT_TAG)) {
            // 再生画面表示中
            // 選曲画面へ戻る
            if (mIsServerDisconnect) {
                mIsServerDisconnect = false;
                finishPlayingActivity(TARGET_MENU_TOP);
            } else {
                finishPlayingActivity(TARGET_MENU_NONE);
            }
        } else {
            // 再生画面以外を表示中

            if (mIsShowQueueList) {
                // キュー画面を閉じて再生画面へ戻る
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_up,
                                R.animator.fragment_slide_down)
                        .remove(removeFragment).commit();
                // Clears the flag so the next showAndOutQueueFragment call adds a new queue
                // overlay rather than removing one.
                mIsShowQueueList = false;
            }

            // A null list counts as empty; while isSpotifyPlayer() is true the screen stays open
            // even with no queued content.
            if ((QueueManager.getInstance().getContentList() == null
                    || QueueManager.getInstance().getContentList().isEmpty())                 // キュー無し
                    && !PlaybackManager.getInstance().isSpotifyPlayer()) {                    // Spotify再生中は終了しない
                // 選曲画面へ戻る
                if (mIsServerDisconnect) {
                    mIsServerDisconnect = false;
                    finishPlayingActivity(TARGET_MENU_TOP);
                } else {
                    finishPlayingActivity(TARGET_MENU_NONE);
                }
            }
        }
    }

    /**
     * Toggles the queue overlay; the tag QueueFragment.class.getName() is the same key onPause
     * uses to find it.
     */
    public void showAndOutQueueFragment() {
        // Queueフラグメント表示
        if (!mIsShowQueueList) {
            // QueueFragment表示
            if (mIsDisplaySetting) {
                // 設定閉じる
                switchSettingVisibility();
            }
            // プレイヤー設定開閉
            if (mIsDisplayPlayerSettings) {
                // プレイヤー設定を閉じる
                switchPlayerSettingsVisibility();
            }
            // Settings and player settings are closed first, so only one overlay sits on the
            // playing fragment at a time.
            QueueFragment queueFragment = new QueueFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .add(R.id.select_song_container, queueFragment, QueueFragment.class.getName()).commit();
            mIsShowQueueList = true;
        } else {
            // QueueFragment退避
            Fragment removeFragment = getFragmentManager().findFragmentById(
                    R.id.select_song_container);
            // Removes whatever fragment is last in the container, which the mIsShowQueueList flag
            // assumes to be the queue.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .remove(removeFragment).commit();
            mIsShowQueueList = false;
        }
    }

    /**
     * Phone only; on tablet the method does nothing, so mIsDisplaySetting never becomes true
     * there.
     */
    public void switchSettingVisibility() {
        if (!(UiUtils.isTablet(this))) {
            // 設定表示フラグ
            if (!mIsDisplaySetting) {
                // 設定表示
                if (mIsShowQueueList) {
                    // QueueFragmentを削除
                    showAndOutQueueFragment();
                }
                // プレイヤー設定開閉
                if (mIsDisplayPlayerSettings) {
                    // プレイヤー設定を閉じる
                    switchPlayerSettingsVisibility();
                }

                // 設定読込
                mSettingFragment = new SettingFragment();
                // Unlike the queue and player-settings overlays, this transaction is recorded on
                // the back stack; closing still removes the fragment explicitly below.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_up,
                                R.animator.fragment_slide_down)
                        .add(R.id.select_song_container, mSettingFragment).addToBackStack(null).commit();

                mIsDisplaySetting = true;
            } else {
                // 設定非表示
                if (mSettingFragment == null) {
                    // mSettingFragmentがnullの場合リターンする
                    mIsDisplaySetting = false;
                    // With no fragment reference the flag is simply reset so the next call opens
                    // settings again.
                    return;
                }

                // 設定破棄
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_up,
                                R.animator.fragment_slide_down)
                        .remove(mSettingFragment).commit();
                // Dropping the reference and the flag together keeps them in step for the next
                // toggle.
                mSettingFragment = null;
                mIsDisplaySetting = false;
            }
        }
    }

    /**
     * プレイヤー設定フラグメントの表示、非表示を切り替えます
     */
    public void switchPlayerSettingsVisibility() {
        // Opening closes the queue and settings overlays first, the mirror of what the other
        // toggles do.
        if (!mIsDisplayPlayerSettings) {
            if (!(UiUtils.isTablet(this))) {
                // While player settings are open on phone the speaker button in the setting bar is
                // disabled; closing decides again below.
                setClickableSpeakerButton(false);
            }
            // 表示
            if (mIsShowQueueList) {
                // QueueFragmentを削除
                showAndOutQueueFragment();
            }
            // switchSettingVisibility only acts on phone, so on tablet mIsDisplaySetting is
            // already false here.
            if (mIsDisplaySetting) {
                // 設定変更画面を閉じる
                switchSettingVisibility();
            }

            // プレイヤー設定読み込み
            mPlayerSettingsFragment = new PlayerSettingsFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .add(R.id.select_song_container, mPlayerSettingsFragment).commit();

            // Set after the add is queued; dispatchKeyEvent reads this flag to decide whether back
            // closes player settings.
            mIsDisplayPlayerSettings = true;
        } else {
            // The speaker button stays disabled only when the destination isTechnics() and the
            // queue isTechnicsQueue(); e.g. an isTechnics() destination with a download queue, or
            // a phone destination, re-enables it.
            if (!(UiUtils.isTablet(this))) {
                // スピーカーボタンのクリック可否を決める
                if (PlaybackManager.getInstance().getDestination().isTechnics()) {
                    // Technicsプレイヤー再生中
                    if (QueueManager.getInstance().isTechnicsQueue()) {
                        // Technicsキュー再生中
                        setClickableSpeakerButton(false);
                    } else {
                        // ダウンロードキュー再生中
                        setClickableSpeakerButton(true);
                    }
                } else {
                    // 携帯プレイヤー再生中
                    setClickableSpeakerButton(true);
                }

                // 下層のサブ画面が表示されている場合があるので削除する
                UiUtils.removeFragment(getFragmentManager(),
                        "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG");
                // Both sub levels are removed by tag even if only one or none is open.
                UiUtils.removeFragment(getFragmentManager(),
                        "player_control_sub_fragment_tag");
            }

            // Without a fragment reference the flag is reset and the back-stack pop and removal
            // are skipped.
            if (mPlayerSettingsFragment == null) {
                // mPlayerSettingsFragmentがnullの場合リターンする
                mIsDisplayPlayerSettings = false;
                return;
            }
            FragmentManager fm = getFragmentManager();
            // popBackStack is asynchronous, so getBackStackEntryCount does not change during the
            // loop; it queues one pop per entry present at the start, e.g. two pops for two
            // entries.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                // バックスタックに積まれた画面を終了させます
                fm.popBackStack();
            }

            // 非表示
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .remove(mPlayerSettingsFragment).commit();
            // Clearing the reference and flag lets the next call take the opening branch.
            mPlayerSettingsFragment = null;
            mIsDisplayPlayerSettings = false;
        }
    }

    /**
     * プレイヤー設定(ダイアログ版)表示
     */
    public void showPlayerControlDialog() {
        // プレイヤー設定ダイアログを表示します(タブレット時のみ)
        if (UiUtils.isTablet(this)) {
            // A new dialog instance is made on each call; the field keeps only the latest so
            // dismissPlayerControlDialog can close it.
            mPlayerControlDialogFragment = PlayerSettingsDialogFragment.newInstance();
            mPlayerControlDialogFragment.show(getFragmentManager(), null);
        }
    }

    /**
     * プレイヤー設定(ダイアログ版)非表示
     */
    public void dismissPlayerControlDialog() {
        // プレイヤー設定ダイアログを閉じます(タブレット時のみ)
        if (UiUtils.isTablet(this)) {
            // Does nothing when no dialog was shown or it was already dismissed through this
            // method.
            if (mPlayerControlDialogFragment != null) {
                mPlayerControlDialogFragment.dismiss();
                mPlayerControlDialogFragment = null;
            }
        }
    }

    public void showSettingBar() {
        // The container view is looked up again each call; showing or hiding it changes only its
        // visibility, not the fragment inside.
        mSettingBar = findViewById(R.id.setting_bar_container);
        mSettingBar.setVisibility(View.VISIBLE);
    }

    public void deleteSettingBar() {
        mSettingBar = findViewById(R.id.setting_bar_container);
        mSettingBar.setVisibility(View.GONE);
    }

    /**
     * Dialogs shown without a tag reach here with null and are ignored. Example: after the MS_47
     * dialog's OK only the flag is set; the next back press then calls
     * finishPlayingActivity(TARGET_MENU_TOP).
     */
    @Override
    public void onClickDialogOk(String name, String tag) {
        if (tag == null) {
            return;
        }
        if (tag.equals(MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG)) {
            mIsServerDisconnect = true;
        } else if (tag.equals(MS_64_TECHNICS_POWER_OFF_DIALOG_TAG)
                || tag.equals(MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG)
                || tag.equals(MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG)
                || tag.equals(MS_59_USB_NO_DEVICE_DIALOG_TAG)
                || tag.equals(MS_60_USB_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG)
                || tag.equals(INSERTED_DIFFERENT_CD_DIALOG_TAG)
                || tag.equals(NO_CD_DIALOG_TAG)
                || tag.equals(CD_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_CD_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_VTUNER_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG)
                || tag.equals(TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_ERROR_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CHANGE_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_JACK_DIALOG_TAG)) {
            // With any other queue type the dialog just closes and the playing screen remains.
            if (QueueManager.getInstance().isTechnicsQueue()) {
                finishPlayingActivity(PlayingActivity.TARGET_MENU_TECHNICS_TOP);
            }
        } else if (tag.equals(TECHNICS_IS_NOT_SPOTIFY_DIALOG_TAG)) {
            // 選曲画面へ戻る
            finishPlayingActivity(TARGET_MENU_NONE);
        }
    }

    /**
     * Cancel needs no handling, as the dialogs here take no action on cancel.
     */
    @Override
    public void onClickDialogCancel(String name, String tag) {
        // dummy method
    }

    /**
     * Shown without a tag, so none of the tag branches in onClickDialogOk can match it.
     */
    private void showCannotPlayErrorDialog() {
        // 再生できません
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.cannot_play_track));
        dialog.show(getFragmentManager(), null);
    }

    private void showCannotPlayTechnicsErrorDialog() {
        // 再生機器との接続が切れました
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.disconnected_technics));
        dialog.show(getFragmentManager(), null);
    }

    private void showUsbPowerOffErrorDialog() {
        // Technicsの電源がオフになった
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.technics_power_off));
        // This tag routes OK to the isTechnicsQueue() check in onClickDialogOk.
        dialog.show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    public void showTidalPowerOffErrorDialog() {
        // Technicsの電源がオフになった(Tidal)
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_power_off));
        // Reuses the MS_64 tag, so OK after a Tidal power-off takes the same path as USB and CD.
        dialog.show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    private void showUsbDisconnectedErrorDialog() {
        // 再生キューをクリアしました。\n再生機器との接続が切れました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_technics_disconnected));
        // Shown for both USB and CD disconnects from onPlaybackError.
        dialog.show(getFragmentManager(), MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG);
    }

    private void showDifferentUsbErrorDialog() {
        // 再生キューをクリアしました。\n別のUSBが挿入されました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_new_usb));
        // Leads to TARGET_MENU_TECHNICS_TOP on OK while a Technics queue is active.
        dialog.show(getFragmentManager(), MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG);
    }

    private void showUsbRemovalErrorDialog() {
        // USBが接続されていない
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.no_usb));
        // Shown for ERR_USB_REMOVAL under the MS_59 tag.
        dialog.show(getFragmentManager(), MS_59_USB_NO_DEVICE_DIALOG_TAG);
    }

    @Override
    public void onClickHomeButton() {
        // Setting bar button and the home broadcast both funnel into clickHomeButton.
        clickHomeButton();
    }

    /**
     * Order matters: finishTechnicsRemote reads the current destination and queue before
     * finishPlayingActivity ends the screen with TARGET_MENU_HOME.
     */
    public void clickHomeButton() {
        // ホーム画面表示
        TechAppLastData.putLastSelectMenu(this, SelectSourceContent.MenuItem.HOME);
        finishTechnicsRemote();
        finishPlayingActivity(TARGET_MENU_HOME);
    }

    public void vTunerFavoriteEdit() {
        // vTunerお気に入り編集
        finishPlayingActivity(TARGET_MENU_TECHNICS_VTUNER_FAVORITE);
    }

    private void setClickableSpeakerButton(boolean clickable) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.setting_bar_container);
        // The fragment is found by container id and is absent on tablet, where no setting bar is
        // added, so the call is skipped there.
        if (fragment != null) {
            ((SettingBarFragment) fragment).setClickableSpeakerButton(clickable);
        }
    }

    @Override
    public void onClickSettingButton() {
        // The setting bar's settings button uses the same toggle as the back key handling.
        switchSettingVisibility();
    }

    /**
     * Technicsのリモート再生を終了し、前回のスピーカーへ戻します。
     */
    private void finishTechnicsRemote() {

        // For an isSpotify() destination only the USB queue flag is cleared; for a Technics queue
        // the selector is turned off, the last saved speaker restored and the flag cleared;
        // otherwise nothing happens.
        Device device = PlaybackManager.getInstance().getDestination();
        if (device != null && device.isSpotify()) {
            // Spotifyの場合
            QueueManager.getInstance().changeUsbQueue(false);
        } else if (QueueManager.getInstance().isTechnicsQueue()) {
            // スピーカーを落とす
            Device technicsDevice = PlaybackManager.getInstance().getDestination();
            // The selector-off request goes to the current destination before setDestination swaps
            // it back to the last saved speaker.
            if (technicsDevice.isTechnics()) {
                sendSelectorOff(technicsDevice);
            }
            // 前回選択していたスピーカーを再生先に戻す
            Device getDestination = TechAppLastData.getLastSpeaker(this);
            // With no saved speaker the destination stays unchanged while the queue mode is still
            // switched off.
            if (getDestination != null) {
                PlaybackManager.getInstance().setDestination(getDestination, false);
            }
            QueueManager.getInstance().changeUsbQueue(false);
        }
    }

    /**
     * 現在のセレクターをオフさせる
     */
    private void sendSelectorOff(Device device) {

        // The device's current selector picks one of three off requests, each with false; any
        // other selector sends nothing, and the empty callbacks ignore the results.
        TechnicsDevice technicsDevice = (TechnicsDevice) device;

        // 現在のselectorを取得
        Selector selector = technicsDevice.getCurrentSelector();

        switch (selector) {
        case CD:
        	HifiDeviceManager.getInstance().remoteControl(technicsDevice, false,
                    selector,
                    new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int requestSource, int requestNo,
                                int resultCode, int waitTF, int resultInfo, Object... values) {
                        }
                    });
            break;
        case USB:
        	HifiDeviceManager.getInstance().remoteControlUsb(technicsDevice, false,
                    new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int requestSource, int requestNo, int resultCode,
                                int waitTF, int resultInfo, Object... values) {
                        }
                    });
            break;
        case VTUNER:
        	HifiDeviceManager.getInstance().remoteControl_vTuner(technicsDevice, false,
                    new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int requestSource, int requestNo, int resultCode,
                                int waitTF, int resultInfo, Object... values) {
                        }
                    });
            break;
        default:
            break;
        }
    }

    private void showUnsupportedUsbErrorDialog() {
        // 再生機器で再生できないフォーマット/サンプリングレートの楽曲です。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.unsupported_usb));
        // Leads to TARGET_MENU_TECHNICS_TOP on OK while a Technics queue is active.
        dialog.show(getFragmentManager(), MS_60_USB_UNSUPPORTED_DIALOG_TAG);
    }

    private void showOtherTechnicsSelectorErrorDialog() {
        // 再生機器の入力が切り替わりました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.source_changed));
        // Shown for ERR_USB_CHANGE_SELECTOR under the MS_61 tag.
        dialog.show(getFragmentManager(), MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG);
    }

    public void showDifferentCdErrorDialog() {
        // "再生キューをクリアしました。\n再生機器に別のCDが挿入されました。";
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_new_cd));
        // Shown for ERR_CD_DIFFERENT; its OK follows the shared Technics-queue path.
        dialog.show(getFragmentManager(), INSERTED_DIFFERENT_CD_DIALOG_TAG);
    }

    public void showNoDiskCdErrorDialog() {
        // "再生機器にCDが挿入されていません。";
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.no_cd));
        // Shown for both ERR_CD_NO_DISK and ERR_CD_OPEN.
        dialog.show(getFragmentManager(), NO_CD_DIALOG_TAG);
    }

    public void showUnsupportedCdErrorDialog() {
        // "再生機器で再生できないフォーマット/サンプリングレートの楽曲です。";
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.unsupported_cd));
        dialog.show(getFragmentManager(), CD_UNSUPPORTED_DIALOG_TAG);
    }

    public void showChangeSelectorCdErrorDialog() {
        // "再生機器の入力が切り替わりました。";
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.cd_source_changed));
        // Shown for ERR_CD_CHANGE_SELECTOR under its own CD tag.
        dialog.show(getFragmentManager(), TECHNICS_IS_NOT_CD_DIALOG_TAG);
    }

    public void showVtunerRemoteModeErrorDialog() {
        // 再生機器の入力が切り替わりました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.vtuner_source_changed));
        // Shows the same text as showChangeSelectorVtunerErrorDialog under a different tag; both
        // tags get the same OK handling.
        dialog.show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG);
    }

    public void showChangeSelectorVtunerErrorDialog() {
        // 再生機器の入力が切り替わりました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.vtuner_source_changed));
        dialog.show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_DIALOG_TAG);
    }

    public void showVtunerDisconnectedErrorDialog() {
        // 再生機器との接続が切れました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.connection_technicsplayer_terminated));
        // Uses the shared connection-terminated text; the tag places it in the Technics-queue OK
        // group.
        dialog.show(getFragmentManager(), TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showChangeSelectorSpotifyErrorDialog() {
        // 再生機器の入力が切り替わりました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.spotify_source_change));
        // The only dialog whose OK finishes with TARGET_MENU_NONE regardless of queue type.
        dialog.show(getFragmentManager(), TECHNICS_IS_NOT_SPOTIFY_DIALOG_TAG);
    }

    public void showSpotifyDisconnectedErrorDialog() {
        // 再生機器との接続が切れました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.connection_technicsplayer_terminated));
        // Same text as the vTuner disconnect, but its tag has no branch in onClickDialogOk.
        dialog.show(getFragmentManager(), TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showTidalConnectionTerminatedDialog() {
        // 再生機器との接続が切れました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_connection_terminated));
        // Shown for ERR_TIDAL_DISCONNECTED; its tag belongs to the Technics-queue OK group.
        dialog.show(getFragmentManager(), TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showTidalErrorFromTechnicsDialog() {
        // 再生機器でエラーが発生しました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_error_from_technics));
        // Shown for ERR_TIDAL_SOAP_ERROR.
        dialog.show(getFragmentManager(), TECHNICS_TIDAL_ERROR_DIALOG_TAG);
    }

    public void showChangeSelectorTidalErrorDialog() {
        // 再生機器の入力が切り替わりました。
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_source_change));
        // Shown for ERR_TIDAL_CHANGE_SELECTOR.
        dialog.show(getFragmentManager(), TECHNICS_TIDAL_CHANGE_DIALOG_TAG);
    }

    public void showTidalPlayerJackErrorDialog() {
        // 別の機器から再生されました
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_error_multi_device));
        // Shown for ERR_TIDAL_PLAYER_JACK.
        dialog.show(getFragmentManager(), TECHNICS_TIDAL_JACK_DIALOG_TAG);
    }

    private void showDMSDisconnectDialog() {
        // After the dialog is shown, the global device, the G30 UPnP device and the playback
        // destination are reset, the last to a SELF device built from null data.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
                getString(R.string.disconnected_server));
        dialog.show(getFragmentManager(), MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG);

        // 接続先Device情報をClear
        GlobalVariable.getInstance().setDevice(null);
        // Clears the UPnP device held by G30DeviceManager alongside the global device cleared just
        // above.
        G30DeviceManager.getInstance().setUpnpDevice(null);
        PlaybackManager.getInstance().setDestination(
                Device.makeDeviceData(null, Device.DeviceType.SELF), false);
    }

    /**
     * Shown for ERROR_TUNE_CANNOT_REPRODUCED_STG30 with a null callback target.
     */
    private void showErrorTuneCannotReproducedSTG30Dialog() {
        SimpleDialog dialog = new SimpleDialog(this, getString(R.string.stg30_usbdac_err), null);
        dialog.show(getFragmentManager(), null);
    }

    /* (非 Javadoc)
     * @see com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment.OnOkCancelDialogListener#onClickDialogOk(int, java.lang.String)
     */
    @Override
    public void onClickDialogOk(int requestCode, String tag) {

    }

    /* (非 Javadoc)
     * @see com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog.Callbacks#onDismissSimpleDialog()
     */
    @Override
    public void onDismissSimpleDialog() {

    }

    /* (非 Javadoc)
     * @see com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog.Callbacks#clickOKButtonSimpleDialog()
     */
    @Override
    public void clickOKButtonSimpleDialog() {

        // Reached from the OK of the STG30 SimpleDialog that mDeviceListener shows with this
        // activity as callback, leading to STG30SelectDeviceFragment.
        FragmentUtil.gotoFragment(this, STG30SelectDeviceFragment.class);
    }

    /**
     * 構成の変更があった場合動作します
     * @param newConfig 新しい構成
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On tablet the playing fragment is detached and reattached so its view is rebuilt with
        // resources for the new configuration; phone is locked to portrait in onCreate.
        super.onConfigurationChanged(newConfig);

        // タブレットでは再生中Fragmentを付け直してレイアウトを再生成する
        if (UiUtils.isTablet(this)) {
            Fragment fragment = getFragmentManager()
                    .findFragmentById(R.id.PlayingFragment);
            if (fragment != null) {
                // Two separate transactions, both allowing state loss, so the reattach follows the
                // detach even if state was already saved.
                getFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
                getFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
            }
        }
    }

    public boolean getIsShowQueueList() {
        // Lets fragments read whether the queue overlay is open.
        return mIsShowQueueList;
    }

    public boolean getIsDisplaySetting() {
        // Stays false on tablet, since switchSettingVisibility acts only on phone.
        return mIsDisplaySetting;
    }

    public boolean getIsDisplayPlayerSetting() {
        // Read by callers to tell whether the player-settings overlay is open.
        return mIsDisplayPlayerSettings;
    }

    public VTunerMode getVTunerMode() {
        // May be null when the launching intent carried no ARG_VTUNER_MODE extra.
        return mVTunerMode;
    }

    public TidalMode getTidalMode() {
        // May be null when the launching intent carried no ARG_TIDAL_MODE extra.
        return mTidalMode;
    }


}
