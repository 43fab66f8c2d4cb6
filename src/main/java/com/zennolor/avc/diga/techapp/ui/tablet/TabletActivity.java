/*
 * Hosts the main multi-pane screen. onCreate adds a playing strip, a source menu and a queue list,
 * restores the last playback destination and queue, and registers a receiver that finishes the
 * activity when the locale changes. A tap in the source menu arrives in onMenuSelected, which
 * replaces the song pane, moves the queue into or out of the device-input mode and starts or stops
 * DMS monitoring. Playback errors from PlaybackManager reach mPlaybackListener and become tagged
 * alert dialogs, and onClickDialogOk uses those tags to reset the queue and panes. mDisplayMode,
 * derived from orientation and the STG30 flag, sets pane widths, and exiting waits for
 * QueueManager to save changed queues before finish().
 */
package com.zennolor.avc.diga.techapp.ui.tablet;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.TechApplication;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.StateConfirmationDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayerSettingsDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayingActivity;
import com.zennolor.avc.diga.techapp.ui.QueueFragment;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.STG30StartDisplaySettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.SearchTechnics;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentSearchFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongDmsFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongPlaylistFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongSelfFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongUsbSubFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent;
import com.zennolor.avc.diga.techapp.ui.SelectSourceFragment;
import com.zennolor.avc.diga.techapp.ui.SettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.SettingFragment;
import com.zennolor.avc.diga.techapp.ui.TidalLogoutDialogFragment;
import com.zennolor.avc.diga.techapp.ui.TidalSoundSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.dslv.DragSortListView;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.wifistate.WifiStateManager;

/**
 * Menu taps reach this activity through SelectSourceFragment.Callbacks, OK presses on confirmation
 * dialogs arrive through the OkCancel listener, and the end of a last-queue load or save arrives
 * through LastQueueSaveListener, which drives the wait dialog and the final finish().
 */
public class TabletActivity extends Activity implements SelectSourceFragment.Callbacks,
        OkCancelDialogFragment.OnOkCancelDialogListener, QueueManager.LastQueueSaveListener {

    /**
     * Read only in onConfigurationChanged, where it is passed with the orientation to
     * updateGridColumns of the content fragments in the song pane.
     */
    public boolean mIsTiledMode;

    /**
     * Preference key under which the last app version that triggered the start display setting
     * dialog is stored; onCreate compares it with the running version.
     */
    public static final String APP_VERSION = "AppVersion";

    /**
     * Wait dialog held while the last queue loads at start or while changed queues save on exit;
     * exitApplication calls finish() at once only when this is null.
     */
    private WaitDialogFragment mLastQueueWaitDialog;
    /**
     * Wait dialog raised by onShowWaitDialog while the playback destination changes; while it is
     * set, sendUsbBrowseMode skips showing a second one.
     */
    private WaitDialogFragment mPlayWaitDialog;
    /**
     * Timeout passed to WaitDialogFragment for the queue load and save dialogs, twice the 30 *
     * 1000 used for the playback wait dialogs.
     */
    private static int DIALOG_TIMEOUT = 60000;
    private static final String LAST_QUEUE_DIALOG_TAG = "LastQueueWaitDialog";
    /**
     * Dialog tags act as keys: onClickDialogOk compares the tag of the confirmed dialog with these
     * strings to pick the follow-up, and onPlaybackError looks some of them up so a repeated error
     * does not stack a second copy.
     */
    private static final String MS_50_EXIT_APPLICATION_DIALOG_TAG = "ms_50_exit_application_dialog";
    private static final String MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG
            = "ms_47_connection_to_the_server_is_terminated_dialog";
    private static final String MS_64_TECHNICS_POWER_OFF_DIALOG_TAG = "ms_64_technics_power_off_dialog_dialog";
    private static final String MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG
            = "ms_62_connection_terminated_queue_cleared_dialog";
    private static final String MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG = "ms_63_inserted_different_usb_dialog";
    private static final String MS_59_USB_NO_DEVICE_DIALOG_TAG = "ms_59_usb_no_device_dialog";
    private static final String MS_60_USB_UNSUPPORTED_DIALOG_TAG = "ms_60_usb_unsupported";
    private static final String MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG = "ms_61_technics_is_not_usb";

    private static final String CANNOT_SELECT_IPOD = "cannot_select_ipod";

    private static final String INSERTED_DIFFERENT_CD_DIALOG_TAG = "queue_cleared_new_cd_tag";
    private static final String CD_UNSUPPORTED_DIALOG_TAG = "unsupported_cd_tag";
    private static final String NO_CD_DIALOG_TAG = "no_cd_tag";
    private static final String TECHNICS_IS_NOT_CD_DIALOG_TAG = "cd_source_changed_tag";

    private static final String TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG = "vtuner_remote_mode_changed_tag";
    private static final String TECHNICS_IS_NOT_VTUNER_DIALOG_TAG = "vtuner_source_changed_tag";
    private static final String TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG = "vtuner_connection_terminated_dialog_tag";
    private static final String TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG = "spotify_connection_terminated_dialog_tag";

    private static final String TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG = "TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_ERROR_DIALOG_TAG = "TECHNICS_TIDAL_ERROR_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_CHANGE_DIALOG_TAG = "TECHNICS_TIDAL_CHANGE_DIALOG_TAG";
    private static final String TECHNICS_TIDAL_JACK_DIALOG_TAG = "TECHNICS_TIDAL_JACK_DIALOG_TAG";


    private PlayerSettingsDialogFragment mPlayerControlDialogFragment;

    /**
     * Tag of the fragment that onMenuSelected puts in the song pane; removeOverFragment takes away
     * fragments stacked above it until one with this tag is found.
     */
    private static final String FIRST_FRAGMENT_TAG = "first_fragment";
    /**
     * Request code for PlayingActivity, matched in onActivityResult.
     */
    private static final int START_PLAYING_ACTIVITY_ID = 1;
    /**
     * True from the moment exitApplication starts a save until onLastQueueSaved finishes the
     * activity; while true, onLastQueueLoaded leaves the wait dialog alone.
     */
    private boolean mFinishSaveQueue = false;

    /**
     * When true, resetDisplayMode picks QUEUE_NARROW whatever the orientation.
     */
    private boolean mIsStg30 = false;
    /**
     * When true, onPause removes the queue listener and the locale receiver itself, and onDestroy
     * returns at once without releasing the managers.
     */
    public boolean mIsRestartFinish = false;

    /**
     * Kept so menu entries can be added or removed directly; created before the restored-state
     * check, but only added to the screen on a fresh start.
     */
    private SelectSourceFragment selectSourceFragment;
    /**
     * Stays null when onCreate returns early on restored state, which is why changeLayout checks
     * it.
     */
    private QueueFragment queueFragment;

    private LocaleChangedReceiver mLocaleChangedReceiver;

    /**
     * Finishes the activity on any locale change; registered in onCreate and unregistered either
     * in onPause when mIsRestartFinish is set or in onDestroy.
     */
    public class LocaleChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
            }
        }
    }

    /**
     * Listener for passing data between Tablet activity and Top Fragment
     */
    public interface Callbacks {
        /**
         * Same signature as this activity's public changeLayout, which the top fragment can use to
         * ask for the home or expanded queue layout.
         */
        public void changeLayout(boolean isHome);
    }

    private FrameLayout mQueueListContainerLayout;
    /**
     * Queue container params as inflated, captured in onCreate before resetDisplayMode swaps in
     * copies, so changeLayout(false) can put the original back.
     */
    private LinearLayout.LayoutParams mLayoutParamsBeforeExpand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        BackgroundColorUtility.setTheme(this);
        super.onCreate(savedInstanceState);

        // Tablets follow the sensor; other devices are held in portrait.
        if (UiUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_tablet);

        mQueueListContainerLayout = (FrameLayout) findViewById(R.id.queue_list_container);
        mLayoutParamsBeforeExpand = (LinearLayout.LayoutParams) mQueueListContainerLayout.getLayoutParams();

        selectSourceFragment = new SelectSourceFragment();

        // No animation here: the fragments are not attached yet, so only the pane widths are set.
        resetDisplayMode(getResources().getConfiguration(), false);

        // Returning here leaves queueFragment and the locale receiver null and registers no queue
        // listener, so later lifecycle code must tolerate both.
        if (savedInstanceState != null) {
            // restored state: restart from the launch intent instead
            Context context = getApplication();
            Intent intent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
            return;
        }

        queueFragment =  new QueueFragment();
        // The queue fragment is tagged with its class name so onPause can find it by tag and raise
        // its own wait dialog.
        getFragmentManager().beginTransaction()
                .add(R.id.top_container, new PlayingPartFragment())
                .add(R.id.select_source_container, selectSourceFragment)
                .add(R.id.queue_list_container, queueFragment, QueueFragment.class.getName())
                .commit();

        // A saved speaker becomes the destination again, unless the current destination is already
        // the isTechnics device whose UUID equals that of the saved DMR speaker; in that case the
        // live destination is kept so it is not reset.
        Device lastSpeaker = TechAppLastData.getLastSpeaker(this);
        if (lastSpeaker != null) {
            Device lastDestination = PlaybackManager.getInstance().getDestination();
            // Example: saved speaker is a DMR with UUID U and the current destination is an
            // isTechnics device with UUID U, so this is true and setDestination is skipped; with a
            // different UUID or a non-DMR speaker it is false.
            boolean gCastG30Connected = lastDestination != null
                    && lastSpeaker.isDmr()
                    && lastDestination.isTechnics() && UpnpDevice.class.cast(lastSpeaker).getUuid().equals(((TechnicsDevice) lastDestination).getUuid());
            if (!gCastG30Connected) {
                PlaybackManager.getInstance().setDestination(lastSpeaker, false);
            }
        } else {
            // With no saved speaker, the first SELF device becomes the destination and is saved,
            // then a device search starts; get(0) needs the SELF list to hold at least one entry.
            Device self = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0);
            PlaybackManager.getInstance().setDestination(self, false);

            TechAppLastData.putLastSpeaker(this, self);
            searchTechnics();
        }
        // The listener is added before the state is read, so a load that completes right after
        // this line still reaches onLastQueueLoaded.
        QueueManager.getInstance().addLastQueueListener(this);
        final QueueManager.LastQueueState lastQueueState = QueueManager.getInstance().getLastQueueState();
        // While the queue is still LOADING, a wait dialog covers the screen and onLastQueueLoaded
        // later decides whether to open the playing screen; otherwise that decision is made here
        // at once.
        if (lastQueueState.equals(QueueManager.LastQueueState.LOADING)) {
            mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
            mLastQueueWaitDialog.show(getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
        } else {
            if (TechAppLastData.getLastDisplayPlaying(this)) {
                startPlayingActivity();
            }
        }

        mLocaleChangedReceiver = new LocaleChangedReceiver();
        registerReceiver(mLocaleChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // Decide whether the start display setting dialog is shown after the splash
        boolean isStartStgSplash
                = Preferences.getBooleanPreference(this,
                "start_splash",
                false);
        // The start_splash flag is one-shot: it is cleared straight away, so the checks below run
        // once per splash.
        if (isStartStgSplash) {
            Preferences.putBooleanPreference(this, "start_splash", false);

            // Holds the version stored the last time the dialog was triggered; null or empty means
            // none stored yet.
            String appCurVersion = Preferences.getStringPreference(this, APP_VERSION, null);

            //Get running application version
            String appVersionName = null;
            try {
                appVersionName = this.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo
                                (getApplicationContext().getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //Show the tuto when no version is stored, when the version is newer,
            //or when the tuto setting is on
            if (appCurVersion == null || appCurVersion.length() == 0) {
                Preferences.putStringPreference(this, APP_VERSION, appVersionName);

                DialogFragment stg30StartDisplaySettingDialogFragment = new STG30StartDisplaySettingDialogFragment();
                stg30StartDisplaySettingDialogFragment.show(getFragmentManager(), null);
            } else {
                //app updated to a new version: store it and show the tuto
                if (appVersionName.compareToIgnoreCase(appCurVersion) > 0) {
                    Preferences.putStringPreference(this, APP_VERSION, appVersionName);

                    DialogFragment stg30StartDisplaySettingDialogFragment = new STG30StartDisplaySettingDialogFragment();
                    stg30StartDisplaySettingDialogFragment.show(getFragmentManager(), null);
                } else {
                    // Same or older version: the dialog appears only if the user's tuto setting is
                    // on, and nothing is stored.
                    boolean mCurrentTutoSetting = STG30DisplaySettingUtility.getCurrentTutoSetting(this);
                    if (mCurrentTutoSetting) {
                        DialogFragment stg30StartDisplaySettingDialogFragment = new STG30StartDisplaySettingDialogFragment();
                        stg30StartDisplaySettingDialogFragment.show(getFragmentManager(), null);
                    }
                }
            }
        }
    }

    /**
     * On home the queue container is hidden entirely; otherwise it is shown again with whatever
     * params it has.
     */
    public void onlyOneLayout(boolean isHome){
        if(isHome){
            mQueueListContainerLayout.setVisibility(View.GONE);
        } else {
            mQueueListContainerLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The queue fragment is told first, then the container width changes: home gives it a fixed
     * menu_width at full height, otherwise the params captured in onCreate come back; a later
     * resetDisplayMode replaces either with fresh params.
     */
    public void changeLayout(boolean isHome){

        if (queueFragment != null) {
            queueFragment.changeLayout(isHome);
        }
        if(isHome){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.width = (int) getResources().getDimension(R.dimen.menu_width);
            mQueueListContainerLayout.setLayoutParams(layoutParams);
        } else {
            mQueueListContainerLayout.setLayoutParams(mLayoutParamsBeforeExpand);
        }
    }

    /**
     * Called only from onCreate when no last speaker was stored; the search is bound to this
     * activity.
     */
    private void searchTechnics() {
        final SearchTechnics mSearchTechnics = new SearchTechnics(TabletActivity.this);
        mSearchTechnics.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the current one in GlobalVariable each time it comes to the front.
        GlobalVariable.getInstance().setCurrentAct(TabletActivity.this);
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        // Added here and removed in onPause, so playback errors only raise dialogs while this
        // screen is in front.
        playbackManager.addPlaybackListener(mPlaybackListener);
        // Clears the NG flag that startPlayingActivity sets before opening the playing screen.
        QueueManager.getInstance().setLastQueueSaveNg(false);

        // The manager may have ended the destination change while this activity was paused; if it
        // no longer reports a wait dialog, the stale one is closed here.
        if (mPlayWaitDialog != null) {
            if (!playbackManager.isShowingWaitDialog()) {
                // Play waitDialog is not shown,
                // so close the dialog
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }

        SelectSourceContent.MenuItem lastSelectMenu = TechAppLastData.getLastSelectMenu(getApplicationContext());

        /* Listen for monitor updates again when a server menu was last selected */
        if (lastSelectMenu != null) {
            if (lastSelectMenu.equals(SelectSourceContent.MenuItem.MUSIC_SERVER) ||
                    lastSelectMenu.equals(SelectSourceContent.MenuItem.TECHNICS_NAS))
                DeviceManager.getInstance().addDeviceListener(mDeviceListener);
        }
        // Called after the listener is added, pairing with holdLastError in onPause.
        playbackManager.getLastError();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The error is held before the listener goes away, matching getLastError in onResume.
        PlaybackManager.getInstance().holdLastError();
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
        // A changed queue is saved each time the screen pauses; the regular and the tidal queue
        // are checked one after the other, so both can be saved in one pause, and the queue
        // fragment shows its wait dialog for each.
        if (QueueManager.getInstance().getLastQueueState().equals(QueueManager.LastQueueState.CHANGED)) {
            QueueManager.getInstance().saveLastQueue();
            if (getFragmentManager() != null) {
                QueueFragment targetFragment = (QueueFragment) getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if (targetFragment != null) {
                    targetFragment.showLastQueueWaitDialog();
                }
            }
        }
        if (QueueManager.getInstance().getTidalLastQueueState().equals(QueueManager.LastQueueState.CHANGED)) {
            QueueManager.getInstance().saveTidalLastQueue();
            if (getFragmentManager() != null) {
                QueueFragment targetFragment = (QueueFragment) getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if (targetFragment != null) {
                    targetFragment.showLastQueueWaitDialog();
                }
            }
        }
        // On a restart onDestroy returns early, so the listener and the receiver must be released
        // here instead.
        if (mIsRestartFinish) {
            QueueManager.getInstance().removeLastQueueListener(this);
            if (mLocaleChangedReceiver != null) {
                unregisterReceiver(mLocaleChangedReceiver);

                mLocaleChangedReceiver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A restart skips all cleanup; otherwise the listener and receiver are released, and the
        // shared managers are kept alive while the application is still splashing.
        super.onDestroy();

        if (mIsRestartFinish) {
            return;
        }

        QueueManager.getInstance().removeLastQueueListener(this);
        if (mLocaleChangedReceiver != null) {
            unregisterReceiver(mLocaleChangedReceiver);

            mLocaleChangedReceiver = null;
        }

        if (((TechApplication) getApplication()).isSplashing()) {
            return;
        }

        releaseManager();
        // Drops the TECHNICS_SETTING menu entry and the device it opens, so a later instance
        // starts without them.
        removeItemTablet(SelectSourceContent.MenuItem.TECHNICS_SETTING);
        setUpnpDevice(null);
    }

    /**
     * Releases the shared singletons; reached only from onDestroy when the activity is not
     * restarting and the application is not splashing.
     */
    private void releaseManager() {
        PlaybackManager.getInstance().release();
        TidalManager.getInstance().release();
        DeviceManager.getInstance().release();
        WifiStateManager.getInstance().release();
        QueueManager.getInstance().release();
        LoadBitmapManager.getInstance().release();
    }

    /**
     * Forwards to the source fragment; a no-op if it was never created.
     */
    public void addItemTablet (SelectSourceContent.MenuItem target){
        if (selectSourceFragment != null) {
            selectSourceFragment.addItemTablet(target);
        }
    }

    public void removeItemTablet (SelectSourceContent.MenuItem target){
        if (selectSourceFragment != null) {
            selectSourceFragment.removeItemTablet(target);
        }
    }

    /**
     * Device whose state dialog the TECHNICS_SETTING menu opens; while null, that menu does
     * nothing.
     */
    private UpnpDevice mDevice;

    public void setUpnpDevice(UpnpDevice device){
        mDevice = device;
    }

    public void showPlayerControlDialog() {
        // A new dialog is made on every call and its reference kept so dismissPlayerControlDialog
        // can close it.
        mPlayerControlDialogFragment = PlayerSettingsDialogFragment.newInstance();
        mPlayerControlDialogFragment.show(getFragmentManager(), null);
    }

    public void dismissPlayerControlDialog() {
        if (mPlayerControlDialogFragment != null) {
            mPlayerControlDialogFragment.dismiss();
            mPlayerControlDialogFragment = null;
        }
    }

    @Override
    public void onMenuSelected(SelectSourceContent.MenuItem item, boolean animationRequired) {
        Fragment nextFragment;
        boolean needSubtitle = false;

        switch (item) {
            case HOME:
                nextFragment = new Fragment();
                break;
            case MUSIC_SERVER:
                nextFragment = new SelectSongDmsFragment();
                needSubtitle = true;
                break;
            case THIS_DEVICE:
                nextFragment = new SelectSongSelfFragment();
                needSubtitle = true;
                break;
            case TECHNICS_PLAYLISTS:
                nextFragment = new SelectSongPlaylistFragment();
                needSubtitle = true;
                break;
            case TECHNICS_INPUTS:
                // Kept in a field so startMonitorSelector can reach the fragment later.
                mSelectSongUsbSubFragment = new SelectSongUsbSubFragment();
                nextFragment = mSelectSongUsbSubFragment;
                needSubtitle = true;
                break;
            case SETTING:
                nextFragment = new SettingFragment();
                needSubtitle = true;
                break;
            case TECHNICS_NAS:
                nextFragment = new STG30SelectDeviceFragment();
                needSubtitle = true;
                break;
            // Returns before any pane change, queue switch or saved menu; on a tablet with mDevice
            // set it only opens the state dialog.
            case TECHNICS_SETTING:
                // show the state confirmation dialog of the current device
                if (UiUtils.isTablet(this)) {
                    if (mDevice != null) {
                        StateConfirmationDialog stConfirmation = new StateConfirmationDialog();
                        stConfirmation.init(this, mDevice);
                        stConfirmation.show(getFragmentManager(), null);
                    }
                }
                return;
            default:
                nextFragment = new Fragment();
                break;
        }

        /* Switch to Technics only for the Technics inputs menu */
        if (item.equals(SelectSourceContent.MenuItem.TECHNICS_INPUTS)) {
            switchToTechnics();
        } else {
            if (QueueManager.getInstance().isTechnicsQueue()) {
                switchFromTechnicsToOther();
            }
        }

        /* If Menu Selected is Music Server Menu
           Start Device Monitoring */
        if (item.equals(SelectSourceContent.MenuItem.MUSIC_SERVER)) {
            DeviceManager.getInstance().addDeviceListener(mDeviceListener);
        } else {
            // Stop monitoring all DMS devices.
            DeviceManager deviceManager = DeviceManager.getInstance();
            for (Device searchingDevice : deviceManager.getMonitoringDeviceList()) {
                if (searchingDevice.isDms()) {
                    deviceManager.stopMonitor(searchingDevice);
                }
            }
            DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
        }

        // SETTING and TECHNICS_INPUTS are remembered as HOME, so onResume resumes monitoring only
        // for MUSIC_SERVER or TECHNICS_NAS; choosing SETTING stores HOME.
        SelectSourceContent.MenuItem rememberItem = item;
        if (rememberItem.equals(SelectSourceContent.MenuItem.SETTING)) {
            rememberItem = SelectSourceContent.MenuItem.HOME;
        }
        if (rememberItem.equals(SelectSourceContent.MenuItem.TECHNICS_INPUTS)) {
            rememberItem = SelectSourceContent.MenuItem.HOME;
        }
        TechAppLastData.putLastSelectMenu(this, rememberItem);

        resetDisplayMode(getResources().getConfiguration(), true);
        // Stacked fragments are removed before the replace, so the new one lands directly under
        // FIRST_FRAGMENT_TAG.
        removeOverFragment(FIRST_FRAGMENT_TAG, animationRequired);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animationRequired) {
            transaction
                    .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out);
        }
        transaction.replace(R.id.select_song_container, nextFragment, FIRST_FRAGMENT_TAG)
                .commit();

        // This is dual pane access, it is necessary to obtain the fragment by ID
        SelectSourceFragment fragment = (SelectSourceFragment) getFragmentManager()
                .findFragmentById(R.id.select_source_container);
        if (fragment != null) {
            fragment.setIconMode(needSubtitle);
        }
    }

    /**
     * Stops playback when the destination is not isTechnics or is a vTuner and something is
     * playing; for example playing on the SELF device stops here. The destination must be
     * non-null, then the queue switches to the USB queue.
     */
    private void switchToTechnics() {
        final Device currentDevice = PlaybackManager.getInstance().getDestination();
        final boolean isStoppingPlaying = !currentDevice.isTechnics() || currentDevice.isVTuner();
        if (isStoppingPlaying && PlaybackManager.getInstance().isPlaying()) {
            PlaybackManager.getInstance().stop();
        }
        hideQueueEditMenu();
        QueueManager.getInstance().changeUsbQueue(true);
    }

    private void switchFromTechnicsToOther() {
        // With a Spotify destination only the queue mode is switched back; the destination stays
        // as it is.
        Device mSpotifyDevice = PlaybackManager.getInstance().getDestination();

        if (mSpotifyDevice != null && mSpotifyDevice.isSpotify()) {
            hideQueueEditMenu();
            QueueManager.getInstance().changeUsbQueue(false);
            return;
        }

        // For any other isTechnics destination the current selector is turned off first; then the
        // queue switches back and the saved last speaker, if any, becomes the destination again.
        Device mTechDevice = PlaybackManager.getInstance().getDestination();
        if (mTechDevice.isTechnics()) {
            sendSelectorOff(mTechDevice);
        }
        hideQueueEditMenu();
        QueueManager.getInstance().changeUsbQueue(false);
        Device lastSpeaker = TechAppLastData.getLastSpeaker(this);
        if (lastSpeaker != null) {
            PlaybackManager.getInstance().setDestination(lastSpeaker, false);
        }

    }

    /**
     * Sends a remote-control off command matching the device's current selector; only USB, VTUNER
     * and CD send anything, and their callbacks ignore the result, so a failure here goes
     * unnoticed. Null or non-isTechnics devices do nothing.
     */
    private void sendSelectorOff(final Device device) {
        Selector target;
        if (device != null && device.isTechnics()) {
            TechnicsDevice technicsDevice = (TechnicsDevice) device;
            target = technicsDevice.getCurrentSelector();
            switch (target) {
                case USB:
                    HifiDeviceManager.getInstance().remoteControlUsb((TechnicsDevice) device, false,
                            new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(int result, int errorType, int num, int errorCode, int comErrorCode,
                                                   Object... args) {
                                }
                            });
                    break;
                case VTUNER:
                    HifiDeviceManager.getInstance().remoteControl_vTuner((TechnicsDevice) device, false,
                            new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(int result, int errorType, int num, int errorCode, int comErrorCode,
                                                   Object... args) {

                                }
                            });
                    break;

                case CD:
                    HifiDeviceManager.getInstance().remoteControl((TechnicsDevice) device, false, target,
                            new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(int result, int errorType, int num, int errorCode, int comErrorCode,
                                                   Object... args) {

                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repeatedly removes the fragment found in the song container until it finds one tagged
     * limitTag or the container is empty. Example: with FIRST, detail and subdetail stacked, two
     * passes remove subdetail and then detail, and the third sees the FIRST tag and stops. If no
     * fragment has the tag, everything is removed.
     */
    public void removeOverFragment(String limitTag, boolean animationRequired) {
        while (true) {
            // This is dual pane access, it is necessary to obtain the fragment by ID
            Fragment foundFragment = getFragmentManager()
                    .findFragmentById(R.id.select_song_container);
            if (foundFragment == null) {
                return;
            }

            String targetTag = foundFragment.getTag();
            if (targetTag != null && targetTag.equals(limitTag)) {
                break;
            }

            // This is dual pane access, it is necessary to obtain the fragment by ID
            if (animationRequired) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in,
                                R.animator.fragment_slide_out)
                        .remove(foundFragment).commit();
            } else {
                getFragmentManager().beginTransaction().remove(foundFragment).commit();
            }

            // Runs the removal now; without it the next lookup would still find the fragment just
            // removed and the loop would not move on.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * While PlayingActivity is open, browse mode changes are blocked and the queue save NG flag is
     * set; onActivityResult lifts the first and onResume the second. The vTuner and tidal modes of
     * the song pane go along, null when the pane is not a content fragment.
     */
    public void startPlayingActivity() {
        PlaybackManager.getInstance().setCannotChangeBrowseMode(true);
        QueueManager.getInstance().setLastQueueSaveNg(true);
        Intent startPlayingIntent = new Intent(this, PlayingActivity.class);
        startPlayingIntent.putExtra("vtuner_mode", getVTunerMode());
        startPlayingIntent.putExtra("tidal_mode", getTidalMode());
        startActivityForResult(startPlayingIntent, START_PLAYING_ACTIVITY_ID);
    }

    // for changing ui from activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == START_PLAYING_ACTIVITY_ID) {
            PlaybackManager.getInstance().setCannotChangeBrowseMode(false);
            if (resultCode == RESULT_OK) {
                sendUsbBrowseMode();
                switch (intent.getExtras().getInt("target_menu_id", PlayingActivity.TARGET_MENU_NONE)) {
                    case PlayingActivity.TARGET_MENU_HOME:
                        //１クリックメニューをホームメニューに戻る
                        ((SelectSourceFragment) getFragmentManager().findFragmentById(R.id.select_source_container)).onClickHomeButton(false);
                        break;
                    case PlayingActivity.TARGET_MENU_TECHNICS_TOP:    //コンテンツメニューへ遷移する
                        // Only a device queue is reset: a tidal queue switches back to the USB
                        // queue, any other device queue is cleared, then the song pane returns to
                        // its first fragment and selector monitoring restarts.
                        if (QueueManager.getInstance().isTechnicsQueue()) {
                            if (QueueManager.getInstance().isTidalQueue()) {
                                QueueManager.getInstance().changeUsbQueue(true);
                            } else {
                                QueueManager.getInstance().clear();
                            }
                            removeOverFragment(FIRST_FRAGMENT_TAG, true);
                            resetDisplayMode(getResources().getConfiguration(), true);
                            startMonitorSelector();
                        }
                        break;
                    case PlayingActivity.TARGET_MENU_TECHNICS_VTUNER_FAVORITE:    //vTuner MY LISTへの追加時、ダイナミックメニューへ遷移する
                        vTunerFavoriteEdit();
                        break;
                    case PlayingActivity.TARGET_MENU_TECHNICS_SUB:    //TECHNICSユーティリティメニューへ遷移する
                        // Pops the song pane down to the fragment tagged usb_sub_fragment_tag
                        // rather than to the first fragment.
                        removeOverFragment("usb_sub_fragment_tag", true);
                        break;
                    case PlayingActivity.TARGET_MENU_TOP:
                        removeOverFragment(FIRST_FRAGMENT_TAG, true);
                        resetDisplayMode(getResources().getConfiguration(), true);
                        break;
                }
                hideQueueEditMenu();
            }
        }
    }

    /**
     * For an isTechnics destination, sends a browse mode change; a 30-second wait dialog blocks
     * the stop button unless mPlayWaitDialog already covers the screen, and the callback closes it
     * whatever the result.
     */
    private void sendUsbBrowseMode() {
        Device currentDevice = PlaybackManager.getInstance().getDestination();
        if (currentDevice != null && currentDevice.isTechnics()) {
            // Show waiting dialog to refrain stop button selection
            WaitDialogFragment waitDialog = null;
            if (mPlayWaitDialog == null) {
                waitDialog = WaitDialogFragment.newInstance(false, 30 * 1000, null);
                waitDialog.show(getFragmentManager(), null);
            }
            final WaitDialogFragment waitDialogFragment = waitDialog;
            HifiDeviceManager.getInstance().chgBrowseMode((TechnicsDevice) currentDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int result, int errorType, int num, int errorCode, int comErrorCode, Object... args) {
                    if (waitDialogFragment != null) {
                        waitDialogFragment.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Finds the queue fragment by container ID; does nothing if none is attached.
     */
    public void hideQueueEditMenu() {
        // This is dual pane access, it is necessary to obtain the fragment by ID
        QueueFragment foundFragment = (QueueFragment) getFragmentManager().findFragmentById(R.id.queue_list_container);
        if (foundFragment == null) {
            return;
        }

        foundFragment.hideEditMenu();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on release: an exit confirmation opens and the event is consumed, so the
        // default back handling, which acts on release, never runs and the activity stays until
        // OK.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            final OkCancelDialogFragment dialogFragment =
                    OkCancelDialogFragment.newInstance(null, getString(R.string.exit_application));
            dialogFragment.show(getFragmentManager(), MS_50_EXIT_APPLICATION_DIALOG_TAG);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClickDialogOk(String explain, String tag) {
        // Untagged dialogs, such as the cannot-play alerts, end here and only close.
        if (tag == null) {
            return;
        }

        if (tag.equals(MS_50_EXIT_APPLICATION_DIALOG_TAG)) {
            exitApplication();
        } else if (tag.equals(MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG)) {
            // After a server disconnect the song pane returns to its first fragment and the layout
            // resets.
            removeOverFragment(FIRST_FRAGMENT_TAG, true);
            resetDisplayMode(getResources().getConfiguration(), true);
        } else if ((tag.equals(MS_64_TECHNICS_POWER_OFF_DIALOG_TAG)
                || tag.equals(MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG)
                || tag.equals(MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG)
                || tag.equals(MS_59_USB_NO_DEVICE_DIALOG_TAG)
                || tag.equals(CANNOT_SELECT_IPOD)
                || tag.equals(MS_60_USB_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG)
                || tag.equals(INSERTED_DIFFERENT_CD_DIALOG_TAG)
                || tag.equals(NO_CD_DIALOG_TAG)
                || tag.equals(CD_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_CD_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_VTUNER_DIALOG_TAG)   // For vTuner only
                || tag.equals(TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG)
                || tag.equals(TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_ERROR_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CHANGE_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_JACK_DIALOG_TAG)
        )) {
            // These device-source alerts reset only a device queue: selector monitoring restarts,
            // a tidal queue switches back to the USB queue and closes any open setting, tidal
            // logout or tidal sound dialog, any other queue is cleared, and the song pane returns
            // to its first fragment.
            if (QueueManager.getInstance().isTechnicsQueue()) {
                startMonitorSelector();
                if (QueueManager.getInstance().isTidalQueue()) {
                    QueueManager.getInstance().changeUsbQueue(true);
                    hideQueueEditMenu();

                    Fragment settingFragment = getFragmentManager().findFragmentByTag(SettingDialogFragment.TAG);
                    if (settingFragment != null && settingFragment instanceof SettingDialogFragment) {
                        ((SettingDialogFragment) settingFragment).dismiss();
                    }

                    Fragment tLogoutFragment = getFragmentManager().findFragmentByTag(TidalLogoutDialogFragment.TAG);
                    if (tLogoutFragment != null && tLogoutFragment instanceof TidalLogoutDialogFragment) {
                        ((TidalLogoutDialogFragment) tLogoutFragment).dismiss();
                    }

                    Fragment tSSFragment = getFragmentManager().findFragmentByTag(TidalSoundSettingDialogFragment.TAG);
                    if (tSSFragment != null && tSSFragment instanceof TidalSoundSettingDialogFragment) {
                        ((TidalSoundSettingDialogFragment) tSSFragment).dismiss();
                    }
                } else {
                    QueueManager.getInstance().clear();
                }
                removeOverFragment(FIRST_FRAGMENT_TAG, true);
                resetDisplayMode(getResources().getConfiguration(), true);
            }
        }
    }

    /**
     * Forwards to the USB sub fragment made the last time TECHNICS_INPUTS was chosen; does nothing
     * before that.
     */
    public void startMonitorSelector() {
        SelectSongUsbSubFragment fragment = mSelectSongUsbSubFragment;
        if (fragment != null) {
            fragment.startMonitorSelector();
        }
    }

    /**
     * Turns the current selector off, then starts a save for each changed queue, setting
     * mFinishSaveQueue and replacing the wait dialog each time. With nothing to save and no wait
     * dialog held, the activity finishes here; otherwise onLastQueueSaved finishes it. Example:
     * only the tidal queue changed, so one save starts and one dialog shows.
     */
    private void exitApplication() {
        Device currentDevice = PlaybackManager.getInstance().getDestination();
        sendSelectorOff(currentDevice);

        if (QueueManager.getInstance().getLastQueueState().equals(QueueManager.LastQueueState.CHANGED)) {
            mFinishSaveQueue = true;
            QueueManager.getInstance().saveLastQueue();
            if (mLastQueueWaitDialog != null) {
                mLastQueueWaitDialog.dismiss();
            }
            mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
            mLastQueueWaitDialog.show(TabletActivity.this.getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
        }
        if (QueueManager.getInstance().getTidalLastQueueState().equals(QueueManager.LastQueueState.CHANGED)) {
            mFinishSaveQueue = true;
            QueueManager.getInstance().saveTidalLastQueue();
            if (mLastQueueWaitDialog != null) {
                mLastQueueWaitDialog.dismiss();
            }
            mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
            mLastQueueWaitDialog.show(TabletActivity.this.getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
        }
        if (mLastQueueWaitDialog == null) {
            finish();
        }
    }

    @Override
    public void onLastQueueLoaded(QueueManager.Error error) {
        if (mLastQueueWaitDialog != null) {
            if (!mFinishSaveQueue) {
                final QueueManager queueManager = QueueManager.getInstance();
                final QueueManager.LastQueueState lastQueueState = queueManager.getLastQueueState();
                final QueueManager.LastQueueState tidalLastQueueState = queueManager.getTidalLastQueueState();

                if (lastQueueState != QueueManager.LastQueueState.LOADING
                        && tidalLastQueueState != QueueManager.LastQueueState.LOADING) {
                    mLastQueueWaitDialog.dismiss();
                    mLastQueueWaitDialog = null;
                }
            }
        }

        if (TechAppLastData.getLastDisplayPlaying(this)) {
            startPlayingActivity();
        }
    }

    @Override
    public void onLastQueueSaved(QueueManager.Error error) {
        if (mFinishSaveQueue) {
            final QueueManager queueManager = QueueManager.getInstance();
            final QueueManager.LastQueueState lastQueueState = queueManager.getLastQueueState();
            final QueueManager.LastQueueState tidalLastQueueState = queueManager.getTidalLastQueueState();
            if (lastQueueState != QueueManager.LastQueueState.SAVING
                    && tidalLastQueueState != QueueManager.LastQueueState.SAVING) {
                if (mLastQueueWaitDialog != null) {
                    mLastQueueWaitDialog.dismiss();
                    mLastQueueWaitDialog = null;
                }
                finish();
                mFinishSaveQueue = false;
            }
        }
    }

    /**
     * Besides showing the MS47 alert, clears the device in GlobalVariable and G30DeviceManager and
     * sends playback to a freshly made SELF device.
     */
    private void showDMSDisconnectDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.disconnected_server));//	// MS47 Connection to the server is terminated.
        dialogFragment.show(getFragmentManager(), MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG);

        GlobalVariable.getInstance().setDevice(null);
        G30DeviceManager.getInstance().setUpnpDevice(null);

        PlaybackManager.getInstance().setDestination(Device.makeDeviceData(null, Device.DeviceType.SELF), false);

    }

    /**
     * Shown untagged, so its OK press ends in the null check of onClickDialogOk.
     */
    private void showCannotPlayErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.cannot_play_track));
        dialogFragment.show(getFragmentManager(), null);
    }

    public void showCannotPlayTechnicsErrorDialog() {

        final AlertDialogFragment dialogFragment =
                AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics));
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Shares the MS_64 tag with the tidal and generic power-off dialogs, so the duplicate check in
     * onPlaybackError covers all three.
     */
    public void showUsbPowerOffErrorDialog() {

        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.technics_power_off));   //MS64 Technics is powered off, playback is stopped.
        dialogFragment.show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    public void showTidalPowerOffErrorDialog() {

        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.tidal_power_off));
        dialogFragment.show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }


    /**
     * Tagged so a repeated USB or CD disconnect error is ignored while this alert is open.
     */
    public void showUsbDisconnectedErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.queue_cleared_technics_disconnected));// MS62 Connection to Technics is terminated. Playlist is cleared.
        dialogFragment.show(getFragmentManager(), MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG);
    }

    private void showDifferentUsbErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.queue_cleared_new_usb));//MS63 New USB is inserted. Playlist is cleared.
        dialogFragment.show(getFragmentManager(), MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG);
    }

    public void showUsbRemovalErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.no_usb));// MS59 There is no device in USB. Connect a USB device.
        dialogFragment.show(getFragmentManager(), MS_59_USB_NO_DEVICE_DIALOG_TAG);
    }

    public void showIpodErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.cannot_select_ipod));  // Cannot select iPod.
        dialogFragment.show(getFragmentManager(), CANNOT_SELECT_IPOD);
    }

    public void showUnsupportedUsbErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.unsupported_usb));// MS60 There is no supported song(s) in USB.
        dialogFragment.show(getFragmentManager(), MS_60_USB_UNSUPPORTED_DIALOG_TAG);
    }

    public void showOtherTechnicsSelectorErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.source_changed));// MS61 Selected source is changed by Technics. Playback is stopped.
        dialogFragment.show(getFragmentManager(), MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG);
    }

    public void showDifferentCdErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.queue_cleared_new_cd));
        dialogFragment.show(getFragmentManager(), INSERTED_DIFFERENT_CD_DIALOG_TAG);
    }

    public void showNoDiskCdErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.no_cd));
        dialogFragment.show(getFragmentManager(), NO_CD_DIALOG_TAG);
    }

    public void showUnsupportedCdErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.unsupported_cd));
        dialogFragment.show(getFragmentManager(), CD_UNSUPPORTED_DIALOG_TAG);
    }

    public void showChangeSelectorCdErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.cd_source_changed));
        dialogFragment.show(getFragmentManager(), TECHNICS_IS_NOT_CD_DIALOG_TAG);
    }

    /**
     * Same message as the selector-change vTuner dialog but a separate tag; onClickDialogOk treats
     * both the same.
     */
    public void showVtunerRemoteModeErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.vtuner_source_changed));
        dialogFragment.show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG);
    }

    public void showChangeSelectorVtunerErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.vtuner_source_changed));
        dialogFragment.show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_DIALOG_TAG);
    }

    public void showVtunerDisconnectedErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.connection_technicsplayer_terminated));
        dialogFragment.show(getFragmentManager(), TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showSpotifyDisconnectedErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.connection_technicsplayer_terminated));
        dialogFragment.show(getFragmentManager(), TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showPowerOffErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.technics_power_off));
        dialogFragment.show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    public void showTidalConnectionTerminatedDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.tidal_connection_terminated));
        dialogFragment.show(getFragmentManager(), TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showTidalErrorFromTechnicsDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.tidal_error_from_technics));
        dialogFragment.show(getFragmentManager(), TECHNICS_TIDAL_ERROR_DIALOG_TAG);
    }

    public void showChangeSelectorTidalErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.tidal_source_change));
        dialogFragment.show(getFragmentManager(), TECHNICS_TIDAL_CHANGE_DIALOG_TAG);
    }

    public void showTidalPlayerJackErrorDialog() {
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.tidal_error_multi_device));
        dialogFragment.show(getFragmentManager(), TECHNICS_TIDAL_JACK_DIALOG_TAG);
    }

    /**
     * Uses SimpleDialog with no tag, so it is not routed through the tag checks of
     * onClickDialogOk.
     */
    private void showErrorTuneCannotReproducedSTG30Dialog() {
        new SimpleDialog(this, getString(R.string.stg30_usbdac_err), null).show(getFragmentManager(), null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        resetDisplayMode(newConfig, false);

        final boolean isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        Fragment pane2 = getFragmentManager().findFragmentById(R.id.select_song_container);
        if (pane2 instanceof SelectSongContentFragment) {
            SelectSongContentFragment fragment = (SelectSongContentFragment) pane2;
            fragment.updateGridColumns(isPortrait, mIsTiledMode);
            fragment.updateWideButton();
        } else if (pane2 instanceof SelectSongContentSearchFragment) {
            SelectSongContentSearchFragment fragment = (SelectSongContentSearchFragment) pane2;
            fragment.updateGridColumns(isPortrait, mIsTiledMode);
            fragment.updateWideButton();
        }

        Fragment pane1 = getFragmentManager().findFragmentById(R.id.top_container);
        if (pane1 instanceof PlayingPartFragment) {
            getFragmentManager().beginTransaction().detach(pane1).commitAllowingStateLoss();
            getFragmentManager().beginTransaction().attach(pane1).commitAllowingStateLoss();
        }

        Fragment que = getFragmentManager().findFragmentById(R.id.queue_list_container);
        if (que instanceof QueueFragment) {
            ((QueueFragment) que).setViewLock();
            View v = que.getView().findViewById(R.id.queue_list);
            if (v instanceof DragSortListView) {
                ((DragSortListView) v).stopDrag(true);
            }

            getFragmentManager().beginTransaction().detach(que).commitAllowingStateLoss();
            getFragmentManager().beginTransaction().attach(que).commitAllowingStateLoss();
        }

        super.onConfigurationChanged(newConfig);
    }

    public void setStg30Mode(boolean isStg30Mode) {
        mIsStg30 = isStg30Mode;
    }
    public boolean isStg30Mode() {
        return mIsStg30;
    }

    /**
     * NORMAL splits the queue and the left area evenly; QUEUE_NARROW gives the queue a fixed
     * queue_width and the left area the rest; QUEUE_WIDE gives the left area a fixed menu_width
     * and the queue the rest.
     */
    public enum DisplayMode {
        NORMAL, QUEUE_NARROW, QUEUE_WIDE
    }

    private DisplayMode mDisplayMode;

    /**
     * Copies the current params so other fields are kept; a width of 0 with weight 1 makes a pane
     * share the leftover space, while weight 0 with a set width fixes it.
     */
    private void adjustLayout(DisplayMode mode) {
        final View queue = findViewById(R.id.queue_list_container);
        final LinearLayout.LayoutParams queueParams = new LinearLayout.LayoutParams(queue.getLayoutParams());
        final View underLeft = findViewById(R.id.under_left_container);
        final LinearLayout.LayoutParams underLeftParams = new LinearLayout.LayoutParams(underLeft.getLayoutParams());

        switch (mode) {
            case NORMAL:
                queueParams.width = 0;
                queueParams.weight = 1;
                queue.setLayoutParams(queueParams);

                underLeftParams.width = 0;
                underLeftParams.weight = 1;
                underLeft.setLayoutParams(underLeftParams);
                break;
            case QUEUE_NARROW:
                queueParams.width = getResources().getDimensionPixelSize(R.dimen.queue_width);
                queueParams.weight = 0;
                queue.setLayoutParams(queueParams);

                underLeftParams.width = 0;
                underLeftParams.weight = 1;
                underLeft.setLayoutParams(underLeftParams);
                break;
            case QUEUE_WIDE:
                queueParams.width = 0;
                queueParams.weight = 1;
                queue.setLayoutParams(queueParams);

                underLeftParams.width = (int) getResources().getDimension(R.dimen.menu_width);
                underLeftParams.weight = 0;
                underLeft.setLayoutParams(underLeftParams);
                break;
            default:
                break;
        }
    }

    /**
     * Lays out from the mDisplayMode field; without animation it stops after the widths, otherwise
     * it tells the queue whether it is narrow, refreshes a content fragment and hides its keyboard
     * in wide mode, and narrows the source menu when the queue is wide.
     */
    private void updateDisplayMode(DisplayMode displayMode, boolean isSetAnimation) {
        adjustLayout(mDisplayMode);

        if (!isSetAnimation) {
            return;
        }

        Fragment pane2 = getFragmentManager().findFragmentById(R.id.queue_list_container);
        if (pane2 instanceof QueueFragment) {
            ((QueueFragment) pane2).switchNarrowDisplay(mDisplayMode == DisplayMode.QUEUE_NARROW);
        }

        Fragment pane1 = getFragmentManager().findFragmentById(R.id.select_song_container);
        if (pane1 instanceof SelectSongContentFragment) {
            final SelectSongContentFragment fragment = (SelectSongContentFragment) pane1;
            fragment.updateWideButton();
            fragment.updateAdapter();
            if (mDisplayMode == DisplayMode.QUEUE_WIDE) {
                fragment.hideKeyboard();
            }
        }

        Fragment pane0 = getFragmentManager().findFragmentById(R.id.select_source_container);
        if (pane0 instanceof SelectSourceFragment) {
            ((SelectSourceFragment) pane0).switchNarrowDisplay(mDisplayMode == DisplayMode.QUEUE_WIDE);
        }
    }

    /**
     * Portrait toggles QUEUE_NARROW and QUEUE_WIDE, landscape toggles NORMAL and QUEUE_NARROW; any
     * other state moves to the second of the pair. Example: landscape in STG30 mode starts at
     * QUEUE_NARROW, and one call gives NORMAL.
     */
    public void switchDisplayMode() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mDisplayMode == DisplayMode.QUEUE_NARROW) {
                mDisplayMode = DisplayMode.QUEUE_WIDE;
            } else {
                mDisplayMode = DisplayMode.QUEUE_NARROW;
            }
        } else {
            if (mDisplayMode == DisplayMode.NORMAL) {
                mDisplayMode = DisplayMode.QUEUE_NARROW;
            } else {
                mDisplayMode = DisplayMode.NORMAL;
            }
        }
        updateDisplayMode(mDisplayMode, true);
    }

    /**
     * Portrait or STG30 mode gives QUEUE_NARROW, anything else NORMAL; a landscape tablet outside
     * STG30 mode gets NORMAL.
     */
    public void resetDisplayMode(Configuration newConfig, boolean isSetAnimation) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || isStg30Mode()) {
            mDisplayMode = DisplayMode.QUEUE_NARROW;
        } else {
            mDisplayMode = DisplayMode.NORMAL;
        }
        updateDisplayMode(mDisplayMode, isSetAnimation);
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Set only when TECHNICS_INPUTS is chosen; null until then.
     */
    private SelectSongUsbSubFragment mSelectSongUsbSubFragment;

    /* Shows the disconnect dialog when a monitored DMS is lost */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceListUpdated(Device.DeviceType deviceType) {

        }

        @Override
        public void onMonitorUpdated(Device device, boolean connected) {
            if (device != null) {
                if (device.isDms()) {
                    if (!connected) {
                        showDMSDisconnectDialog();
                    }
                }
            }
        }
    };

    /**
     * Active only between onResume and onPause; most callbacks are empty, leaving errors and the
     * destination wait dialog as the ones handled here.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onGetPositionComplete(PlaybackError error, long track) {
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean bMute, int volume, int newval1, int newval2) {
        }

        @Override
        public void hasEQ(PlaybackError error, boolean data) {
        }

        @Override
        public void onConnectionDevice(boolean connected) {
            // The queue title is refreshed on connect and disconnect alike.
            QueueManager.getInstance().callbackQueueTitleChanged(false);
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int index) {
        }

        @Override
        public void onPlayStateChanged(PlayState state) {
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
            if (error == PlaybackError.ERR_UNSUPPORTED_SONG) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SERVER_DISCONNECTED) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SPEAKER_DISCONNECTED) {
                if (PlaybackManager.getInstance().getDestination().hasEq()) {
                    showCannotPlayTechnicsErrorDialog();
                } else {
                    showCannotPlayErrorDialog();
                }
            } else if (error == PlaybackError.ERR_USB_POWER_OFF || error == PlaybackError.ERR_CD_POWER_OFF) {
                if (getFragmentManager().findFragmentByTag(MS_64_TECHNICS_POWER_OFF_DIALOG_TAG) != null) {
                    return;
                }
                showUsbPowerOffErrorDialog();
            } else if (error == PlaybackError.ERR_TIDAL_POWER_OFF) {
                if (getFragmentManager().findFragmentByTag(MS_64_TECHNICS_POWER_OFF_DIALOG_TAG) != null) {
                    return;
                }
                showTidalPowerOffErrorDialog();
            } else if (error == PlaybackError.ERR_USB_DISCONNECTED || error == PlaybackError.ERR_CD_DISCONNECTED) {
                if (getFragmentManager().findFragmentByTag(MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG) != null) {
                    return;
                }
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
            } else if (error == PlaybackError.ERR_CD_NO_DISK || error == PlaybackError.ERR_CD_OPEN) {
                showNoDiskCdErrorDialog();
            } else if (error == PlaybackError.ERR_CD_UNSUPPORTED) {
                showUnsupportedCdErrorDialog();
            } else if (error == PlaybackError.ERR_CD_CHANGE_SELECTOR) {
                showChangeSelectorCdErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_PLAYBACK_ERROR) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_REMOTE_MODE) {
                showVtunerRemoteModeErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_CHANGE_SELECTOR) {
                showChangeSelectorVtunerErrorDialog();
            } else if (error == PlaybackError.ERR_VTUNER_DISCONNECTED) {
                showVtunerDisconnectedErrorDialog();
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
                showErrorTuneCannotReproducedSTG30Dialog();
            }
        }

        @Override
        public void onChangedState(boolean isStopped) {
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean bNetworkChange) {

        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {

        }

        @Override
        public void onShowWaitDialog() {
            //  change playback destination
            if (mPlayWaitDialog == null) {
                mPlayWaitDialog = WaitDialogFragment.newInstance(false, 30 * 1000, null);
                mPlayWaitDialog.show(getFragmentManager(), null);
            }
        }

        @Override
        public void onDismissWaitDialog() {
            //  change playback destination
            if (mPlayWaitDialog != null) {
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }
    };

    /**
     * Forwards the favorite edit only when the song pane holds a content fragment.
     */
    public void vTunerFavoriteEdit() {
        Fragment foundFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        if (foundFragment == null) {
            return;
        }
        if (foundFragment instanceof SelectSongContentFragment) {
            SelectSongContentFragment selectSongContentFragment = (SelectSongContentFragment) foundFragment;
            selectSongContentFragment.vTunerFavoriteEdit();
        }
    }

    /**
     * Returns null unless the song pane holds a content fragment; the value is passed to
     * PlayingActivity as vtuner_mode.
     */
    public VTunerMode getVTunerMode() {
        Fragment foundFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        VTunerMode vTunerMode = null;
        if (foundFragment instanceof SelectSongContentFragment) {
            SelectSongContentFragment selectSongContentFragment = (SelectSongContentFragment) foundFragment;
            vTunerMode = selectSongContentFragment.getVTunerMode();
        }
        return vTunerMode;
    }

    /**
     * Same lookup for the tidal mode, passed to PlayingActivity as tidal_mode; null outside a
     * content fragment.
     */
    public TidalMode getTidalMode() {
        Fragment foundFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        TidalMode tidalMode = null;
        if (foundFragment instanceof SelectSongContentFragment) {
            SelectSongContentFragment selectSongContentFragment = (SelectSongContentFragment) foundFragment;
            tidalMode = selectSongContentFragment.getTidalMode();
        }
        return tidalMode;
    }

    /**
     * Asks the playing strip to swap which song info it shows; does nothing if another fragment
     * holds the top container.
     */
    public void updatePlayingPartFragment() {
        Fragment pane = getFragmentManager().findFragmentById(R.id.top_container);
        if (pane instanceof PlayingPartFragment) {
            ((PlayingPartFragment) pane).exchangeVisibleSongInfo();
        }
    }

    /**
     * Locks to the current orientation while the sensor may still flip it upside down; an
     * undefined orientation leaves the request unchanged.
     */
    public void setOrientationLocked() {
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void setOrientationUnspecified() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Cancel presses need no action here.
     */
    @Override
    public void onClickDialogCancel(String mDialogTag, String mInputText) {
    }

    /**
     * This overload of the OK callback needs no action in this activity.
     */
    @Override
    public void onClickDialogOk(int mDuplication, String mName) {
    }
}
