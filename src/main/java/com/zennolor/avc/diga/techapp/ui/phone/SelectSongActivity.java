/*
 * Hosts the song-browsing screen for one source picked from a menu: onCreate reads the menu item
 * from the intent, puts the matching browser fragment into the container under FIRST_FRAGMENT_TAG
 * and adds a setting bar fragment beside it. Queue, settings and player-settings panels are added
 * into the same container as overlays; three boolean flags track them, and each opening method
 * closes the other two first, so the flags mark at most one overlay at a time. Back key-up, dialog
 * OK clicks and the playing screen's result all end in backToPrevFolder, removeTopFragment or
 * removeOverFragment, which pop one layer or unwind to the first fragment. Playback errors and DMS
 * monitor loss arrive through listeners registered in onResume and removed in onPause, and each is
 * shown as a tagged dialog whose OK handler clears or switches the queue. The PlaybackManager and
 * QueueManager singletons hold the queue and destination state that this activity reads and
 * changes.
 */
package com.zennolor.avc.diga.techapp.ui.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30MainFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30StateConfirmationFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30TitleEditFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayingActivity;
import com.zennolor.avc.diga.techapp.ui.QueueFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongDmsFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongPlaylistFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongSelfFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSongUsbSubFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent;
import com.zennolor.avc.diga.techapp.ui.SettingFragment;
import com.zennolor.avc.diga.techapp.ui.TidalLogoutDialogFragment;
import com.zennolor.avc.diga.techapp.ui.TidalSoundSettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * Receives OK and cancel clicks from OkCancelDialogFragment and the home and setting button clicks
 * from SettingBarFragment; the OK handler tells dialogs apart only by the tag each was shown with.
 */
public class SelectSongActivity extends Activity
        implements
            OkCancelDialogFragment.OnOkCancelDialogListener,
            SettingBarFragment.Callbacks {
    /**
     * Intent extra key holding the SelectSourceContent.MenuItem that picks the first fragment; the
     * same key and value are copied into the setting bar fragment's arguments.
     */
    private static final String SELECTED_MENU_ITEM_ID = "selected_menu_item_id";

    /**
     * Tag of the root browse fragment. removeOverFragment unwinds the container down to it, and
     * removeTopFragment finishes the activity when the fragment with this tag is the current one.
     */
    private static final String FIRST_FRAGMENT_TAG = "first_fragment";

    /**
     * Tag under which the settings overlay is added; the overlay is also kept in mSettingFragment
     * so it can be removed without a lookup.
     */
    private static final String SETTING_FRAGMENT_TAG = "setting_fragment";

    /**
     * Captured once when the instance is built; other methods also call
     * PlaybackManager.getInstance() directly and use it interchangeably with this field.
     */
    private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();

    /**
     * The three overlay flags are set by the show or switch methods, cleared when the overlay is
     * removed, and all reset by removeOverFragment; dispatchKeyEvent and removeTopFragment read
     * them to decide what Back closes.
     */
    private boolean mIsShowQueueList = false;

    private boolean mIsDisplaySetting = false;

    private boolean mIsDisplayPlayerSettings = false;

    /**
     * Dialog tags: each error dialog is shown under one of these, and onClickDialogOk compares the
     * tag it gets back to pick the follow-up; some are also looked up by tag to avoid showing the
     * same dialog twice.
     */
    private static final String MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG = "ms_47_connection_to_the_server_is_terminated_dialog";

    private static final String MS_64_TECHNICS_POWER_OFF_DIALOG_TAG = "ms_64_technics_power_off_dialog";

    private static final String MS_59_USB_NO_DEVICE_DIALOG_TAG = "ms_59_usb_no_device_dialog";

    private static final String MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG = "ms_62_connection_terminated_queue_cleared_dialog";

    private static final String MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG = "ms_63_inserted_different_usb_dialog";

    private static final String MS_60_USB_UNSUPPORTED_DIALOG_TAG = "ms_60_usb_unsupported";

    private static final String MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG = "ms_61_technics_is_not_usb";

    private static final String CANNOT_SELECT_IPOD = "cannot_select_ipod";

    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG = "ms_79_move_to_other_folder";

    private static final String INSERTED_DIFFERENT_CD_DIALOG_TAG = "queue_cleared_new_cd_tag";

    private static final String NO_CD_DIALOG_TAG = "no_cd_tag";

    private static final String CD_UNSUPPORTED_DIALOG_TAG = "unsupported_cd_tag";

    private static final String TECHNICS_IS_NOT_CD_DIALOG_TAG = "cd_source_changed_tag";

    private static final String TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG = "vtuner_remote_mode_changed_tag";

    private static final String TECHNICS_IS_NOT_VTUNER_DIALOG_TAG = "vtuner_source_changed_tag";

    private static final String TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG = "vtuner_connection_terminated_dialog_tag";

    private static final String TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG = "spotify_connection_terminated_dialog_tag";

    private static final String TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG = "TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG";

    private static final String TECHNICS_TIDAL_ERROR_DIALOG_TAG = "TECHNICS_TIDAL_ERROR_DIALOG_TAG";

    private static final String TECHNICS_TIDAL_CHANGE_DIALOG_TAG = "TECHNICS_TIDAL_CHANGE_DIALOG_TAG";

    private static final String TECHNICS_TIDAL_JACK_DIALOG_TAG = "TECHNICS_TIDAL_JACK_DIALOG_TAG";

    /**
     * Shared by the CD, USB and generic clear-queue confirmations on Back, so OK on any of them
     * clears the queue the same way.
     */
    private static final String TAG_BACK_USB_CLEAR_QUEUE = "back_usb_clear_queue";

    /**
     * Non-null only while the player settings overlay is open; switchPlayerSettingsVisibility
     * treats null as already closed.
     */
    private PlayerSettingsFragment mPlayerSettingsFragment;

    private SettingFragment mSettingFragment;

    /**
     * Assigned only on a fresh launch in onCreate, so setVisibilitySettingBar null-checks it.
     */
    private View settingBarContainer;

    private SettingBarFragment settingBarFragment;

    /**
     * Set only when the menu item is TECHNICS_INPUTS; startMonitorSelector does nothing otherwise.
     */
    private SelectSongUsbSubFragment mSelectSongUsbSubFragment;

    /**
     * Wait dialog driven by the playback listener; kept here so a later dismiss event or onResume
     * can close the same instance.
     */
    private WaitDialogFragment mPlayWaitDialog;

    private LocaleChangedReceiver mLocaleChangedReceiver;

    /**
     * Request code for PlayingActivity; onActivityResult ignores results carrying any other code.
     */
    private static final int START_PLAYING_ACTIVITY_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        BackgroundColorUtility.setTheme(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_select_song);

        if (savedInstanceState != null) {
            // Recreated from a saved state: relaunch the app with a MAIN intent and close this one.
            final Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
            // Returning here skips the fragments and the receiver registration, which is why
            // onDestroy checks mLocaleChangedReceiver for null.
            return;
        }
        // Placeholder used when the intent's menu item matches none of the branches below, for
        // example when the extra is absent, so the replace call still has a fragment.
        Fragment fragment = new Fragment();
        // On this path savedInstanceState is null, since the restore branch above has already
        // returned.
        if (savedInstanceState == null) {
            // Enum constants keep their identity, so == is enough to compare the extra against
            // each MenuItem value.
            if (getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID) == SelectSourceContent.MenuItem.MUSIC_SERVER) {
                fragment = new SelectSongDmsFragment();
            } else if (getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID) == SelectSourceContent.MenuItem.THIS_DEVICE) {
                fragment = new SelectSongSelfFragment();
            } else if (getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID) == SelectSourceContent.MenuItem.TECHNICS_PLAYLISTS) {
                fragment = new SelectSongPlaylistFragment();
            } else if (getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID) == SelectSourceContent.MenuItem.TECHNICS_INPUTS) {
                mSelectSongUsbSubFragment = new SelectSongUsbSubFragment();
                fragment = mSelectSongUsbSubFragment;

                // Entering the inputs browser stops whatever is playing unless the destination
                // reports isSpotify() or isTidal(), then switches the queue manager to its USB
                // queue.
                if (PlaybackManager.getInstance().isPlaying() && !this.isSpotify() && !this.isTidal()) {
                    PlaybackManager.getInstance().stop();
                }
                QueueManager.getInstance().changeUsbQueue(true);
            } else if (getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID) == SelectSourceContent.MenuItem.TECHNICS_NAS) {
                fragment = new STG30SelectDeviceFragment();
            }

            // The browser fragment is tagged FIRST_FRAGMENT_TAG so Back and removeOverFragment can
            // recognise the root of the container.
            getFragmentManager().beginTransaction()
                    .replace(R.id.select_song_container, fragment, FIRST_FRAGMENT_TAG).commit();

            settingBarContainer = findViewById(R.id.setting_bar_container);
            // The setting bar lives in its own container and receives the same menu item so it can
            // adapt its buttons to the source.
            settingBarFragment = new SettingBarFragment();
            Bundle args = new Bundle();
            args.putSerializable(SELECTED_MENU_ITEM_ID,
                    getIntent().getSerializableExtra(SELECTED_MENU_ITEM_ID));
            settingBarFragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.setting_bar_container, settingBarFragment).commit();

            // With no current content the saved playing-screen flag is reset; otherwise a set flag
            // reopens PlayingActivity straight away, restoring the screen that was last shown.
            if (QueueManager.getInstance().getCurrentContent() == null) {
                TechAppLastData.putLastDisplayPlaying(this, false);
            } else if (TechAppLastData.getLastDisplayPlaying(this)) {
                startPlayingActivity();
            }
        }

        // 言語変更イベント
        mLocaleChangedReceiver = new LocaleChangedReceiver();
        // One receiver handles both broadcasts: a locale change finishes the activity and the home
        // action behaves like the home button; it is unregistered in onDestroy.
        registerReceiver(mLocaleChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        ContextCompat.registerReceiver(this, mLocaleChangedReceiver,
                new IntentFilter("jp.panasonic.avc.diva.techapp.BackgroundColorUtility.GOHOME"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Pass-throughs to the setting bar; they do nothing on the restore path, where
     * settingBarFragment was never created.
     */
    public void setVisibilityTectnicsSetting(final int visivility) {
        if (settingBarFragment != null)
            settingBarFragment.setVisibilityTectnicsSetting(visivility);
    }

    public void setEnableTechnisSetting(boolean isEnable) {
        if (settingBarFragment != null)
            settingBarFragment.setEnableTechnisSetting(isEnable);
    }

    public void setUpnpDevice(final UpnpDevice upnpDevice) {
        if (settingBarFragment != null)
            settingBarFragment.setUpnpDevice(upnpDevice);
    }

    /**
     * Hides or shows the whole setting bar container rather than single buttons.
     */
    public void setVisibilitySettingBar(final int visivility) {
        if (settingBarContainer != null)
            settingBarContainer.setVisibility(visivility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one in GlobalVariable each time it comes to the
        // front.
        GlobalVariable.getInstance().setCurrentAct(this);

        // Add PlaybackListener
        PlaybackManager.getInstance().addPlaybackListener(
                mPlaybackListener);

        // Re-enables last-queue saving, undoing the setLastQueueSaveNg(true) made when
        // PlayingActivity was started or the activity was finishing.
        QueueManager.getInstance().setLastQueueSaveNg(false);

        // The playback listener is removed in onPause, so a dismiss event sent while paused is
        // missed; this check closes the dialog if PlaybackManager no longer reports it as showing.
        if (null != mPlayWaitDialog) {
            if (!PlaybackManager.getInstance().isShowingWaitDialog()) {
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }

        SelectSourceContent.MenuItem lastSelectMenu = TechAppLastData
                .getLastSelectMenu(getApplicationContext());

        // Device monitor events are only needed for the server-based sources MUSIC_SERVER and
        // TECHNICS_NAS, where losing the DMS shows the disconnect dialog; onPause removes the
        // listener in every case.
        if (lastSelectMenu != null
                && (lastSelectMenu.equals(SelectSourceContent.MenuItem.MUSIC_SERVER) || lastSelectMenu
                .equals(SelectSourceContent.MenuItem.TECHNICS_NAS))) {
            DeviceManager.getInstance().addDeviceListener(mDeviceListener);
        }

        // Counterpart of holdLastError in onPause; the returned value is not used here.
        PlaybackManager.getInstance().getLastError();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called before the listener is removed, pairing with getLastError in onResume.
        PlaybackManager.getInstance().holdLastError();

        // Remove PlaybackListener
        PlaybackManager.getInstance().removePlaybackListener(
                mPlaybackListener);

        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);

        // A queue marked CHANGED is saved as the last queue when the screen is left; an open
        // QueueFragment then shows its wait dialog while the save runs.
        if (QueueManager.getInstance().getLastQueueState()
                .equals(QueueManager.LastQueueState.CHANGED)) {
            QueueManager.getInstance().saveLastQueue();

            if (null != getFragmentManager()) {
                QueueFragment f = (QueueFragment) getFragmentManager().findFragmentByTag(
                        QueueFragment.class.getName());
                if (null != f) {
                    f.showLastQueueWaitDialog();
                }
            }
        }

        // The TIDAL queue has its own changed state and save call, checked the same way and
        // independently of the main queue.
        if (QueueManager.getInstance().getTidalLastQueueState()
                .equals(QueueManager.LastQueueState.CHANGED)) {
            QueueManager.getInstance().saveTidalLastQueue();

            if (null != getFragmentManager()) {
                QueueFragment f = (QueueFragment) getFragmentManager().findFragmentByTag(
                        QueueFragment.class.getName());
                if (null != f) {
                    f.showLastQueueWaitDialog();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null on the restore path, where onCreate returned before registering; the field is
        // cleared so the receiver is not unregistered twice.
        if (null != mLocaleChangedReceiver) {
            unregisterReceiver(mLocaleChangedReceiver);
            mLocaleChangedReceiver = null;
        }
    }

    /**
     * 指定されたtagのFragmentの手前のFragmentをすべて削除します。
     * 
     * @param tag
     */
    public void removeOverFragment(String tag) {
        // Removes the current fragment of the container one at a time until the one tagged with
        // the given tag is on top; for example with first, folder and queue fragments it removes
        // the queue, then the folder, then stops.
        while (true) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
            if (fragment == null)
                return;

            String cuTag = fragment.getTag();
            if (cuTag != null && cuTag.equals(tag)) {
                break;
            }
            getFragmentManager().beginTransaction().remove(fragment).commit();
            // Running the removal at once lets the next findFragmentById see the new top; with
            // only commit the same fragment would be found again and the loop would not advance.
            getFragmentManager().executePendingTransactions();
        }
        // Reached only when the tagged fragment was found. If the container empties first, the
        // method returns early and the queue flag keeps its value. The settings and
        // player-settings flags are reset here too, and the speaker button is restored as on close.
        mIsShowQueueList = false;
        mIsDisplaySetting = false;
        mSettingFragment = null;
        // When the player settings overlay was open, the speaker button is made clickable again
        // except when the destination is isTechnics() and the queue is a Technics queue.
        if (mIsDisplayPlayerSettings) {
            mIsDisplayPlayerSettings = false;
            mPlayerSettingsFragment = null;
            setClickableSpeakerButton(!(mPlaybackManager.getDestination().isTechnics()
                    && QueueManager.getInstance().isTechnicsQueue()));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While a visible STG30StateConfirmationFragment is present, every key, Back included,
        // takes the default path and none of the custom Back handling below runs.
        if (FragmentUtil.hasFragment(SelectSongActivity.this,
                STG30StateConfirmationFragment.class)
                && FragmentUtil.findFragment(SelectSongActivity.this,
                        STG30StateConfirmationFragment.class) != null
                && FragmentUtil.findFragment(SelectSongActivity.this,
                        STG30StateConfirmationFragment.class).isVisible()) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // With an overlay open, or in vTuner or Spotify browsing, Back only steps back one
            // level without asking; vTuner is detected from the top fragment's VTunerMode.
            if (mIsShowQueueList || mIsDisplayPlayerSettings || mIsDisplaySetting || isVTuner()
                    || isSpotify()) {
                if (QueueManager.getInstance().isTechnicsQueue()) {
                    // For a Technics queue a Back that UiUtils.isEnabledClick(500L) rejects is
                    // consumed without navigating.
                    if (!UiUtils.isEnabledClick(500L)) {
                        return true;
                    }
                }
                backToPrevFolder();
                return true;
            }

            // Leaving the USB root while the queue holds content asks for confirmation first; the
            // message depends on the destination type, and navigation happens only from
            // onClickDialogOk.
            if (isShowingUsbRootFragment() && QueueManager.getInstance().getContentList() != null
                    && !QueueManager.getInstance().getContentList().isEmpty()) {
                Device destination = PlaybackManager.getInstance().getDestination();
                if (destination.isCd()) {
                    OkCancelDialogFragment.newInstance(null,
                            getString(R.string.cd_exit_queue_msg)).show(getFragmentManager(),
                            TAG_BACK_USB_CLEAR_QUEUE);
                } else if (destination.isUsb()) {
                    OkCancelDialogFragment.newInstance(null,
                            getString(R.string.usb_exit_queue_msg)).show(getFragmentManager(),
                            TAG_BACK_USB_CLEAR_QUEUE);

                } else if (destination.isTidal()) {
                    // TIDAL uses its own tag so that OK switches to the USB queue instead of
                    // clearing it.
                    OkCancelDialogFragment.newInstance(null,
                            getString(R.string.tidal_exit_message)).show(getFragmentManager(),
                            "TIDAL_EXIT_TAG");
                } else {
                    OkCancelDialogFragment
                            .newInstance(null, getString(R.string.clear_play_queue))
                            .show(getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);
                }
                return true;

            } else if (QueueManager.getInstance().isTechnicsQueue()
                    && !QueueManager.getInstance().isTidalQueue() && mPlaybackManager.isPlaying()) {
                OkCancelDialogFragment
                        .newInstance(null, getString(R.string.move_other_folder))
                        .show(getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG);
                return true;
            } else if (QueueManager.getInstance().isTechnicsQueue()) {
                if (!UiUtils.isEnabledClick(500L)) {
                    return true;
                }
            }
            // Remaining cases, including every non-Technics queue, go back one level; the Back
            // key-up is consumed on every branch here.
            backToPrevFolder();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClickDialogOk(String title, String tag) {
        // Dialogs shown without a tag, such as the cannot-play alerts, need no follow-up.
        if (tag == null) {
            return;
        }

        if (tag.equals(TAG_BACK_USB_CLEAR_QUEUE)) {
            QueueManager.getInstance().clear();
            backToPrevFolder();
        } else if (tag.equals("TIDAL_EXIT_TAG")) {
            QueueManager.getInstance().changeUsbQueue(true);
            backToPrevFolder();
        } else if (tag.equals(MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG)) {
            // After the server disconnects, browsing returns to the first fragment so no screen of
            // the lost server stays open.
            removeOverFragment(FIRST_FRAGMENT_TAG);
        } else if (tag.equals(MS_64_TECHNICS_POWER_OFF_DIALOG_TAG)
                || tag.equals(MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG)
                || tag.equals(MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG)
                || tag.equals(MS_59_USB_NO_DEVICE_DIALOG_TAG)
                || tag.equals(CANNOT_SELECT_IPOD) || tag.equals(MS_60_USB_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG)
                || tag.equals(INSERTED_DIFFERENT_CD_DIALOG_TAG) || tag.equals(NO_CD_DIALOG_TAG)
                || tag.equals(CD_UNSUPPORTED_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_CD_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_VTUNER_DIALOG_TAG)
                || tag.equals(TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG)
                || tag.equals(TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_ERROR_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_CHANGE_DIALOG_TAG)
                || tag.equals(TECHNICS_TIDAL_JACK_DIALOG_TAG)) {
            // These error dialogs act only for a Technics queue; otherwise OK just closes them.
            // The tag TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG is not in the list, so OK
            // on that dialog takes no action here.
            if (QueueManager.getInstance().isTechnicsQueue()) {
                startMonitorSelector();
                // A TIDAL queue is switched to the USB queue and any open TIDAL logout or
                // sound-setting dialog is closed; any other Technics queue is cleared.
                if (QueueManager.getInstance().isTidalQueue()) {
                    QueueManager.getInstance().changeUsbQueue(true);
                    Fragment fragmentTidalLogoutDialog = this.getFragmentManager().findFragmentByTag(TidalLogoutDialogFragment.TAG);
                    if (fragmentTidalLogoutDialog != null && fragmentTidalLogoutDialog instanceof TidalLogoutDialogFragment) {
                        ((TidalLogoutDialogFragment) fragmentTidalLogoutDialog).dismiss();
                    }
                    Fragment fragmentTidalSoundSettingDialog = this.getFragmentManager().findFragmentByTag(TidalSoundSettingDialogFragment.TAG);
                    if (fragmentTidalSoundSettingDialog != null && fragmentTidalSoundSettingDialog instanceof TidalSoundSettingDialogFragment) {
                        ((TidalSoundSettingDialogFragment) fragmentTidalSoundSettingDialog).dismiss();
                    }
                } else {
                    QueueManager.getInstance().clear();
                }
                // Whatever the error, browsing is unwound to the first fragment.
                removeOverFragment(FIRST_FRAGMENT_TAG);
            }
        } else if (tag.equals(MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG)) {
            // Stopping before going back matches the message shown for
            // MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG.
            PlaybackManager.getInstance().stop();
            backToPrevFolder();
        }
    }

    /**
     * Cancel leaves every dialog without side effects, so the screen stays where it was.
     */
    @Override
    public void onClickDialogCancel(String title, String tag) {
        // dummy
    }

    @Override
    public void onClickDialogOk(int which, String tag) {
        // dummy
    }

    /**
     * True only when the container's current fragment carries the literal tag
     * usb_root_fragment_tag, which dispatchKeyEvent uses to ask before leaving a filled USB or CD
     * queue.
     */
    private boolean isShowingUsbRootFragment(){
        Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        return (fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("usb_root_fragment_tag");
    }

    /**
     * The folder-up notice goes to the current fragment first, since removeTopFragment then
     * changes which fragment is current.
     */
    private void backToPrevFolder() {
        sendPrevFolderUsb();
        removeTopFragment();
    }

    /**
     * SelectSongContentFragment is told to go up one USB folder and SelectSongUsbSubFragment to
     * return home; any other fragment gets nothing.
     */
    private void sendPrevFolderUsb() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);

        if (fragment instanceof SelectSongContentFragment) {
            ((SelectSongContentFragment) fragment).sendPrevFolderUsb();

        } else if (fragment instanceof SelectSongUsbSubFragment) {
            ((SelectSongUsbSubFragment) fragment).prevHome();
        }
    }

    /**
     * Closes one layer by priority: the first fragment finishes the activity, then the queue,
     * settings and player-settings overlays in that order, then a title editor, else the top
     * fragment slides out.
     */
    public void removeTopFragment() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        String cuTag = currentFragment.getTag();

        // Saving HOME as the last menu means the next launch does not reopen this source.
        if (cuTag != null && cuTag.equals(FIRST_FRAGMENT_TAG)) {
            TechAppLastData.putLastSelectMenu(this, SelectSourceContent.MenuItem.HOME);
            finishSelectSongActivity();
        } else if (mIsShowQueueList) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down).remove(currentFragment).commit();
            mIsShowQueueList = false;
        } else if (mIsDisplaySetting) {
            switchSettingVisibility();
        } else if (mIsDisplayPlayerSettings) {
            // Player settings can hold nested sub-fragments; Back removes the deepest one present
            // and closes the overlay only when neither sub-fragment tag is found.
            if (!UiUtils.removeFragment(getFragmentManager(), "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG")
                    && !UiUtils.removeFragment(getFragmentManager(), "player_control_sub_fragment_tag")) {
                switchPlayerSettingsVisibility();
            }
        } else if (currentFragment != null && currentFragment instanceof STG30TitleEditFragment) {
            ((STG30TitleEditFragment) currentFragment).onPopBack();
            // onPopBack runs before removal so the title editor can react while still attached.
            FragmentUtil.removeFragment(this, currentFragment);
        } else {
            // Plain browse folders use the sideways slide animations, unlike the vertical ones
            // used by overlays.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                    .remove(currentFragment).commit();
        }
    }

    /**
     * スライド形式で設定エリアを表示／非表示します。
     */
    public void switchSettingVisibility() {
        // Opening settings first closes the queue and player settings, keeping one overlay at a
        // time; those close paths do not call back into this method.
        if (mIsDisplaySetting == false) {
            if (mIsShowQueueList) {
                showAndOutQueueFragment();
            }
            if (mIsDisplayPlayerSettings) {
                switchPlayerSettingsVisibility();
            }
            mSettingFragment = new SettingFragment();
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .add(R.id.select_song_container, mSettingFragment, SETTING_FRAGMENT_TAG)
                    .commit();
            mIsDisplaySetting = true;
        } else {
            // The flag can be set while the fragment reference is null, for example after
            // removeOverFragment reset it, so the flag is simply cleared.
            if (mSettingFragment == null) {
                mIsDisplaySetting = false;
                return;
            }
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
                    .remove(mSettingFragment).commit();
            mSettingFragment = null;
            mIsDisplaySetting = false;
        }
    }

    /**
     * プレイヤー設定画面を表示／非表示します。
     */
    public void switchPlayerSettingsVisibility() {
        // The speaker button is disabled for as long as player settings are shown and re-evaluated
        // when they close.
        if (mIsDisplayPlayerSettings == false) {
            setClickableSpeakerButton(false);
            if (mIsShowQueueList) {
                showAndOutQueueFragment();
            }
            if (mIsDisplaySetting) {
                switchSettingVisibility();
            }
            mPlayerSettingsFragment = new PlayerSettingsFragment();
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .add(R.id.select_song_container, mPlayerSettingsFragment).commit();
            mIsDisplayPlayerSettings = true;
        } else {
            // Sub-fragments are removed before the overlay itself so none is left in the container
            // afterwards.
            UiUtils.removeFragment(getFragmentManager(), "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG");
            UiUtils.removeFragment(getFragmentManager(), "player_control_sub_fragment_tag");

            // Example: destination isTechnics() with a Technics queue keeps the button disabled; a
            // Technics destination with any other queue, or any non-Technics destination, enables
            // it.
            if (mPlaybackManager.getDestination().isTechnics()) {
                if (QueueManager.getInstance().isTechnicsQueue()) {
                    setClickableSpeakerButton(false);
                } else {
                    setClickableSpeakerButton(true);
                }
            } else {
                setClickableSpeakerButton(true);
            }

            // The sub-fragment removal and speaker update above still run when the fragment
            // reference is already gone.
            if (mPlayerSettingsFragment == null) {
                mIsDisplayPlayerSettings = false;
                return;
            }

            // Pop the back stack only when no STG30MainFragment is present
            if (!FragmentUtil.hasFragment(this, STG30MainFragment.class)) {
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack is asynchronous, so the entry count stays fixed during the loop and
                // one pop is requested per entry counted at the start.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            }

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
                    .remove(mPlayerSettingsFragment).commit();
            mPlayerSettingsFragment = null;
            mIsDisplayPlayerSettings = false;
        }
    }

    /**
     * スライド形式でキューの表示／非表示をします。
     */
    public void showAndOutQueueFragment() {
        // Opening the queue closes settings and player settings first, keeping the overlays
        // exclusive.
        if (!mIsShowQueueList) {
            if (mIsDisplaySetting) {
                switchSettingVisibility();
            }
            if (mIsDisplayPlayerSettings) {
                switchPlayerSettingsVisibility();
            }
            Fragment queueFragment = new QueueFragment();

            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up,
                            R.animator.fragment_slide_down)
                    .add(R.id.select_song_container, queueFragment, QueueFragment.class.getName()).commit();
            mIsShowQueueList = true;
        } else {
            // Closing removes whatever fragment is current in the container; within this class
            // that is the queue, since opening any other overlay closes the queue first.
            Fragment currentFragment = getFragmentManager().findFragmentById(
                    R.id.select_song_container);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
                    .remove(currentFragment).commit();
            mIsShowQueueList = false;
        }
    }

    /**
     * 再生画面を起動します。
     */
    public void startPlayingActivity() {
        // Both flags stay set while PlayingActivity is in front: onActivityResult clears the
        // browse-mode lock and onResume re-enables queue saving.
        mPlaybackManager.setCannotChangeBrowseMode(true);
        QueueManager.getInstance().setLastQueueSaveNg(true);
        Intent intent = new Intent(this, PlayingActivity.class);

        // Each mode is null unless the current fragment is a SelectSongContentFragment.
        intent.putExtra("vtuner_mode", getVTunerMode());
        intent.putExtra("tidal_mode", getTidalMode());
        startActivityForResult(intent, START_PLAYING_ACTIVITY_ID);
    }

    /**
     * Delegates to the USB sub fragment when this activity created one.
     */
    public void startMonitorSelector() {
        if (mSelectSongUsbSubFragment != null) {
            mSelectSongUsbSubFragment.startMonitorSelector();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_PLAYING_ACTIVITY_ID) {
            mPlaybackManager.setCannotChangeBrowseMode(false);

            // Any other result only clears the browse-mode lock; with RESULT_OK the browse mode is
            // sent first, then the target menu decides where browsing goes.
            if (resultCode == Activity.RESULT_OK) {
                sendUsbBrowseMode();

                Bundle b = data.getExtras();
                // The chosen target mirrors what the user picked on the playing screen: home
                // finishes, the top target clears or switches a Technics queue and unwinds, the
                // sub target only unwinds, and the favourite target opens vTuner favourite
                // editing.
                int targetMenuId = b.getInt("target_menu_id");
                switch (targetMenuId) {
                    case PlayingActivity.TARGET_MENU_HOME:
                        finishSelectSongActivity();
                        break;

                    case PlayingActivity.TARGET_MENU_TECHNICS_TOP:
                        // For a non-Technics queue this target does nothing, so the browse screen
                        // stays as it is.
                        if (QueueManager.getInstance().isTechnicsQueue()) {
                            if (QueueManager.getInstance().isTidalQueue()) {
                                QueueManager.getInstance().changeUsbQueue(true);
                            } else {
                                QueueManager.getInstance().clear();
                            }
                            removeOverFragment(FIRST_FRAGMENT_TAG);
                            startMonitorSelector();
                        }
                        break;

                    case PlayingActivity.TARGET_MENU_TECHNICS_SUB:
                        removeOverFragment(FIRST_FRAGMENT_TAG);
                        break;

                    case PlayingActivity.TARGET_MENU_TECHNICS_VTUNER_FAVORITE:
                        vTunerFavoriteEdit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only a destination reporting isTechnics() is sent the browse-mode change; a wait dialog
     * covers the request until the callback fires.
     */
    private void sendUsbBrowseMode() {

        Device destination = PlaybackManager.getInstance().getDestination();

        if (destination != null && destination.isTechnics()) {

            WaitDialogFragment waitDialogFragment = null;
            // When the playback wait dialog is already up no second one is shown, so the callback
            // finds null and dismisses nothing.
            if (mPlayWaitDialog == null) {
                waitDialogFragment =
                        WaitDialogFragment.newInstance(false,
                                30000L, null);
                waitDialogFragment.show(getFragmentManager(), null);
            }

            // Copied into a final local so the anonymous callback can dismiss exactly the dialog
            // created here.
            final WaitDialogFragment finalWaitDialogFragment = waitDialogFragment;
            HifiDeviceManager.getInstance().chgBrowseMode(
                    (TechnicsDevice) destination,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int cmd, int networkModuleMode, int currentSelector,
                                int currentLoad,
                                 int currentFuncState, Object... obj) {
                            if (finalWaitDialogFragment != null) {
                                finalWaitDialogFragment.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Registered in onResume only for server-based sources; list updates are ignored and only a
     * DMS monitor going false is acted on.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceListUpdated(Device.DeviceType type) {
        }

        @Override
        public void onMonitorUpdated(Device device, boolean monitorStatus) {

            if ((device != null) && device.isDms()) {
                if (!monitorStatus) {
                    // DMSの接続が切れた場合、メッセージ(47)を表示
                    showDMSDisconnectDialog();
                }
            }
        }
    };

    /**
     * Besides the dialog, the selected device is cleared in GlobalVariable and G30DeviceManager,
     * and playback is pointed at this device (DeviceType.SELF) so nothing keeps targeting the lost
     * server.
     */
    private void showDMSDisconnectDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.disconnected_server)).show(getFragmentManager(),
                MS_47_CONNECTION_TO_THE_SERVER_IS_TERMINATED_DIALOG_TAG);
        GlobalVariable.getInstance().setDevice(null);
        G30DeviceManager.getInstance().setUpnpDevice(null);
        mPlaybackManager.setDestination(
                Device.makeDeviceData(null, Device.DeviceType.SELF),
                false);
    }

    /**
     * Turns each PlaybackError into one dialog; several errors share a dialog, and PlaybackError
     * values not listed here are ignored.
     */
    private PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlaybackError(PlaybackError error) {
            if (error == PlaybackError.ERR_UNSUPPORTED_SONG) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SERVER_DISCONNECTED) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SPEAKER_DISCONNECTED) {
                // A speaker disconnect uses the Technics message only when the destination reports
                // hasEq().
                if (PlaybackManager.getInstance().getDestination().hasEq())
                    showCannotPlayTechnicsErrorDialog();
                else
                    showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_USB_POWER_OFF
                    || error == PlaybackError.ERR_CD_POWER_OFF) {
                // USB, CD and TIDAL power-off all share MS_64_TECHNICS_POWER_OFF_DIALOG_TAG, so an
                // open power-off dialog of any kind suppresses a new one.
                android.app.Fragment fragment = getFragmentManager().findFragmentByTag(
                        MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
                if (fragment != null) {
                    return;
                }
                showUsbPowerOffErrorDialog();

            } else if (error == PlaybackError.ERR_TIDAL_POWER_OFF) {
                // TIDALの時
                android.app.Fragment fragment = getFragmentManager().findFragmentByTag(
                        MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
                if (fragment != null) {
                    return;
                }
                showTidalPowerOffErrorDialog();

            } else if (error == PlaybackError.ERR_USB_DISCONNECTED
                    || error == PlaybackError.ERR_CD_DISCONNECTED) {

                // Repeated USB or CD disconnect errors show a single dialog while the first one is
                // still open.
                if (getFragmentManager().findFragmentByTag(
                        MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG) != null) {
                    return;
                }

                showUsbDisconnectedErrorDialog();

            } else if (error == PlaybackError.ERR_USB_DIFFERENT) {
                // The remaining errors are not checked for an existing dialog, so repeats can
                // stack.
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
        public void onPlayStateChanged(PlayState state) {
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int lastResCount) {
            // dummy
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
            // dummy
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean isMute, int volume, int maxVolume,
                int minVolume) {
            // dummy
        }

        // Runs for failed connections too; the queue title refresh is requested either way.
        @Override
        public void onConnectionDevice(boolean success) {

            QueueManager.getInstance().callbackQueueTitleChanged(false);
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean success) {
            // dummy
        }

        @Override
        public void hasEQ(PlaybackError error, boolean eqned) {
            // dummy
        }

        @Override
        public void onChangedState(boolean isPowerOn) {
            // dummy
        }

        // Only one wait dialog exists at a time; a second show request while one is open is
        // ignored.
        @Override
        public void onShowWaitDialog() {
            if (mPlayWaitDialog == null) {
                mPlayWaitDialog = WaitDialogFragment.newInstance(false,
                        30000L, null);
                mPlayWaitDialog.show(getFragmentManager(), null);
            }
        }

        @Override
        public void onDismissWaitDialog() {
            // Clearing the field lets the next onShowWaitDialog create a fresh dialog.
            if (null != mPlayWaitDialog) {
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError playbackError) {
            // dummy
        }
    };

    /**
     * Shown without a tag, so onClickDialogOk returns at once and OK has no follow-up.
     */
    private void showCannotPlayErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.cannot_play_track))
                .show(getFragmentManager(), null);
    }

    /**
     * Uses SimpleDialog instead of AlertDialogFragment and no tag, so its OK does not pass through
     * onClickDialogOk's tag routing.
     */
    private void showErrorTuneCannotReproducedSTG30Dialog() {
        SimpleDialog simpleDialog = new SimpleDialog(this,
                getString(R.string.stg30_usbdac_err),
                null);
        simpleDialog.show(getFragmentManager(), null);
    }

    /**
     * Untagged like the generic cannot-play dialog, so OK triggers nothing.
     */
    public void showCannotPlayTechnicsErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.disconnected_technics))
                .show(getFragmentManager(), null);

    }

    /**
     * Shares its tag with the TIDAL and general power-off dialogs, which both the duplicate check
     * and the OK handling rely on.
     */
    public void showUsbPowerOffErrorDialog() {

        AlertDialogFragment.newInstance(null,
                getString(R.string.technics_power_off))
                .show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    public void showTidalPowerOffErrorDialog() {

        AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_power_off))
                .show(getFragmentManager(), MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    /**
     * Its tag is the one the USB and CD disconnect duplicate check searches for.
     */
    public void showUsbDisconnectedErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_technics_disconnected))
                .show(getFragmentManager(), MS_62_CONNECTION_TERMINATED_QUEUE_CLEARED_DIALOG_TAG);
    }

    private void showDifferentUsbErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_new_usb))
                .show(getFragmentManager(), MS_63_INSERTED_DIFFERENT_USB_DIALOG_TAG);
    }

    public void showUsbRemovalErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.no_usb))
                .show(getFragmentManager(), MS_59_USB_NO_DEVICE_DIALOG_TAG);
    }

    /**
     * Not called from the listener; its tag is in the OK list, so OK clears or switches a Technics
     * queue and unwinds.
     */
    public void showIpodErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.cannot_select_ipod))
                .show(getFragmentManager(), CANNOT_SELECT_IPOD);
    }

    public void showUnsupportedUsbErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.unsupported_usb))
                .show(getFragmentManager(), MS_60_USB_UNSUPPORTED_DIALOG_TAG);
    }

    public void showOtherTechnicsSelectorErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.source_changed))
                .show(getFragmentManager(), MS_61_TECHNICS_IS_NOT_USB_DIALOG_TAG);
    }

    public void showDifferentCdErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.queue_cleared_new_cd))
                .show(getFragmentManager(), INSERTED_DIFFERENT_CD_DIALOG_TAG);
    }

    public void showNoDiskCdErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.no_cd))
                .show(getFragmentManager(), NO_CD_DIALOG_TAG);
    }

    public void showUnsupportedCdErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.unsupported_cd))
                .show(getFragmentManager(), CD_UNSUPPORTED_DIALOG_TAG);
    }

    public void showChangeSelectorCdErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.cd_source_changed))
                .show(getFragmentManager(), TECHNICS_IS_NOT_CD_DIALOG_TAG);
    }

    /**
     * Same message as the selector-change dialog below but a different tag; both tags are in the
     * OK list and get the same handling.
     */
    public void showVtunerRemoteModeErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.vtuner_source_changed))
                .show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_REMOTE_MODE_DIALOG_TAG);
    }

    public void showChangeSelectorVtunerErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.vtuner_source_changed))
                .show(getFragmentManager(), TECHNICS_IS_NOT_VTUNER_DIALOG_TAG);
    }

    public void showVtunerDisconnectedErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.connection_technicsplayer_terminated))
                .show(getFragmentManager(), TECHNICS_VTUNER_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    /**
     * Same message as the vTuner disconnect dialog, but its tag is absent from onClickDialogOk's
     * list.
     */
    public void showSpotifyDisconnectedErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.connection_technicsplayer_terminated))
                .show(getFragmentManager(), TECHNICS_SPOTIFY_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    /**
     * Same text and tag as showUsbPowerOffErrorDialog, so the two behave identically on OK and in
     * the duplicate check.
     */
    public void showPowerOffErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.technics_power_off)).show(getFragmentManager(),
                MS_64_TECHNICS_POWER_OFF_DIALOG_TAG);
    }

    public void showTidalConnectionTerminatedDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_connection_terminated)).show(getFragmentManager(),
                TECHNICS_TIDAL_CONNECTION_TERMINATED_DIALOG_TAG);
    }

    public void showTidalErrorFromTechnicsDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_error_from_technics)).show(getFragmentManager(),
                TECHNICS_TIDAL_ERROR_DIALOG_TAG);
    }

    public void showChangeSelectorTidalErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_source_change)).show(getFragmentManager(),
                TECHNICS_TIDAL_CHANGE_DIALOG_TAG);
    }

    public void showTidalPlayerJackErrorDialog() {
        AlertDialogFragment.newInstance(null,
                getString(R.string.tidal_error_multi_device)).show(getFragmentManager(),
                TECHNICS_TIDAL_JACK_DIALOG_TAG);
    }

    /**
     * Releasing the remote state comes before finishing, so the selector and destination are
     * restored while the activity is still alive.
     */
    @Override
    public void onClickHomeButton() {
        finishTechnicsRemote();
        finishSelectSongActivity();
    }

    @Override
    public void onClickSettingButton() {
        switchSettingVisibility();
    }

    /**
     * スピーカボタンの活性／非活性状態を設定します。
     *
     * @param isClickable true：押下可、false：押下不可
     */
    private void setClickableSpeakerButton(boolean isClickable) {

        // The setting bar container holds a SettingBarFragment, hence the cast; before it is added
        // the call does nothing.
        Fragment settingBar = getFragmentManager().findFragmentById(R.id.setting_bar_container);
        if(settingBar!=null) {
            ((SettingBarFragment) settingBar).setClickableSpeakerButton(isClickable);
        }
    }

    /**
     * A Spotify destination only switches queues; for other Technics queues the unit's selector is
     * turned off, the last speaker is restored as destination, and then the queue is switched.
     */
    public void finishTechnicsRemote() {
        if (PlaybackManager.getInstance().getDestination() != null
                && PlaybackManager.getInstance().getDestination().isSpotify()) {
            QueueManager.getInstance().changeUsbQueue(false);
        } else if (QueueManager.getInstance().isTechnicsQueue()) {
            Device destination = PlaybackManager.getInstance().getDestination();
            if (destination.isTechnics()) {
                sendSelectorOff(destination);
            }

            // When no last speaker was saved the destination is left unchanged.
            Device lastSpeaker = TechAppLastData.getLastSpeaker(this);
            if (lastSpeaker != null) {
                PlaybackManager.getInstance().setDestination(lastSpeaker, false);
            }

            QueueManager.getInstance().changeUsbQueue(false);
        }
    }

    /**
     * 本体のセレクタを自端末に戻す為に、セレクタオフコマンドを投げる。
     */
    private void sendSelectorOff(Device d) {
        {
            // Sends the off command matching the unit's current selector (USB, CD or vTuner);
            // other selectors send nothing, and every callback ignores its result.
            TechnicsDevice device = (TechnicsDevice) d;
            Selector currentSelector = device.getCurrentSelector();
            switch (currentSelector) {
                case USB:
                    HifiDeviceManager.getInstance().remoteControlUsb(
                            device,
                            false,
                            new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(int cmd, int networkModuleMode,
                                        int currentSelector, int currentLoad,
                                        int currentFuncState,
                                        Object... obj) {

                                }
                            });
                    break;
                case CD:
                    HifiDeviceManager.getInstance()
                            .remoteControl(
                                    device,
                                    false,
                                    currentSelector,
                                    new HifiDeviceManager.HifiDeviceCallback() {
                                        @Override
                                        public void result(int cmd, int networkModuleMode,
                                                int currentSelector, int currentLoad,
                                                int currentFuncState,
                                                Object... obj) {

                                        }
                                    });
                    break;
                case VTUNER:
                    HifiDeviceManager.getInstance().remoteControl_vTuner(device,
                            false, new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(int cmd, int currentLoad, int currentSelector,
                                        int userControl, int currentFuncState, Object... obj) {

                                }
                            });
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Blocks the last-queue save before finishing; onResume is where saving is allowed again.
     */
    private void finishSelectSongActivity() {
        QueueManager.getInstance().setLastQueueSaveNg(true);
        finish();
    }

    /**
     * Lets fragments read overlay state; the flags change only inside this activity.
     */
    public boolean getIsShowQueueList() {
        return mIsShowQueueList;
    }

    public boolean getIsDisplaySetting() {
        return mIsDisplaySetting;
    }

    public boolean getIsDisplayPlayerSetting() {
        return mIsDisplayPlayerSettings;
    }

    /**
     * Forwards favourite editing to the current fragment only when it is a
     * SelectSongContentFragment.
     */
    private void vTunerFavoriteEdit() {
        Fragment f = getFragmentManager().findFragmentById(R.id.select_song_container);

        if (f == null) {
            return;
        }

        if (f instanceof SelectSongContentFragment) {

            ((SelectSongContentFragment) f).vTunerFavoriteEdit();
        }
    }

    /**
     * Read from the current fragment each call, so the result changes as fragments are pushed and
     * removed.
     */
    public VTunerMode getVTunerMode() {
        Fragment f = getFragmentManager().findFragmentById(R.id.select_song_container);

        if (f instanceof SelectSongContentFragment) {

            return ((SelectSongContentFragment) f).getVTunerMode();
        }
        return null;
    }

    public TidalMode getTidalMode() {
        Fragment f = getFragmentManager().findFragmentById(R.id.select_song_container);

        if (f instanceof SelectSongContentFragment) {

            return ((SelectSongContentFragment) f).getTidalMode();
        }
        return null;
    }

    /**
     * True only while the current fragment reports a non-null VTunerMode; dispatchKeyEvent uses it
     * to skip Back confirmations.
     */
    private boolean isVTuner() {
        return getVTunerMode() != null;
    }

    /**
     * A null destination counts as not Spotify, avoiding a null dereference in onCreate and
     * dispatchKeyEvent.
     */
    private boolean isSpotify() {
        Device d = PlaybackManager.getInstance().getDestination();
        return d != null && d.isSpotify();
    }

    private boolean isTidal() {
        Device d = PlaybackManager.getInstance().getDestination();
        return d != null && d.isTidal();
    }

    /**
     * 言語変更・ホーム遷移イベントレシーバ
     */
    public class LocaleChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions reach here; a locale change finishes the activity,
            // and the home action runs the same path as the home button.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
            } else if (action.equals("jp.panasonic.avc.diva.techapp.BackgroundColorUtility.GOHOME")) {
                onClickHomeButton();
            }
        }
    }
}
