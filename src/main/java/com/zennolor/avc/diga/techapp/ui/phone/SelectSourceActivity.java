/*
 * Main hub screen. On creation it restores the last output device, shows the source menu fragment,
 * and can jump straight to the playing screen or open a display setting dialog. Menu choices start
 * SelectSongActivity. The queue, settings and player-settings fragments are laid over
 * main_container and tracked by three flags, so the back key and the home button can close them in
 * a fixed order. PlaybackManager events are heard only between onResume and onPause, while
 * QueueManager last-queue load and save events are heard from onCreate until teardown. Confirming
 * exit first saves any changed last queue, and the activity finishes once onLastQueueSaved sees no
 * save still running.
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
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.TechApplication;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager.LastQueueSaveListener;
import com.zennolor.avc.diga.techapp.queue.QueueManager.LastQueueState;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment.OnOkCancelDialogListener;
import com.zennolor.avc.diga.techapp.ui.PlayingActivity;
import com.zennolor.avc.diga.techapp.ui.QueueFragment;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.STG30StartDisplaySettingDialogFragment;
import com.zennolor.avc.diga.techapp.ui.SearchTechnics;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent.MenuItem;
import com.zennolor.avc.diga.techapp.ui.SelectSourceFragment;
import com.zennolor.avc.diga.techapp.ui.SettingFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.wifistate.WifiStateManager;

public class SelectSourceActivity extends Activity implements
     SelectSourceFragment.Callbacks, SettingBarFragment.Callbacks,
     FragmentManager.OnBackStackChangedListener, OnOkCancelDialogListener,
     LastQueueSaveListener {
    
    public static boolean mIsTiledMode = false;
       
    /**
     * Each flag is set when its fragment is added and cleared when it is removed. Every opener
     * closes the other overlays first, so normally only one flag is true at a time.
     */
    private boolean mIsShowQueueList = false; //QueueFragment表示中
    private boolean mIsDisplaySetting = false; //SettingFragment表示中
    private boolean mIsDisplayPlayerSettings = false; //PlayerSettingsFragment表示中
    private SettingFragment mSettingFragment;
    private PlayerSettingsFragment mPlayerSettingsFragment;
    /**
     * Shared by two waits: the startup wait for the last queue to load and the exit wait for it to
     * save. onClickDialogOk treats null as "nothing to wait for" and finishes at once.
     */
    private WaitDialogFragment mLastQueueWaitDialog;
    /** 待機ダイアログ */
    private WaitDialogFragment mPlayWaitDialog;
    private LocaleChangedReceiver mLocaleChangedReceiver;
    
    /**
     * Preference key that holds the versionName recorded at the last splash start. onCreate
     * compares the installed versionName against it.
     */
    public static final String APP_VERSION = "AppVersion";    
    
    /**
     * Request code for PlayingActivity; onActivityResult only reacts to this value.
     */
    private static final int START_PLAYING_ACTIVITY_ID = 1;
    private static final String SELECTED_MENU_ITEM_ID = "selected_menu_item_id";
    private static final String EXIT_DIALOG_TAG = "exit_dialog";
    private static final String SELECT_SOURCE_FRAGMENT_TAG = "select_source_fragment";
    private static final String LAST_QUEUE_DIALOG_TAG = "LastQueueWaitDialog";
    private static final String FIRST_FRAGMENT_TAG = "first_fragment";
    /**
     * Passed as the second argument of WaitDialogFragment.newInstance for last-queue waits.
     * sendUsbBrowseMode and onShowWaitDialog pass 30000 in that position instead.
     */
    private static final int DIALOG_TIMEOUT = 60000;
    /**
     * Menu choice made while the last queue was still LOADING. onLastQueueLoaded replays it
     * through onMenuSelected once loading succeeds.
     */
    private MenuItem mLoadingSelectItem = null;
    /**
     * Set only after the exit dialog is confirmed and a save has started. It makes
     * onLastQueueSaved finish the activity and stops onLastQueueLoaded from dismissing the save
     * wait dialog.
     */
    private boolean mFinishSaveQueue = false;

    //trueの場合、onPauseでリスナーとレシーバを解除する
    public boolean mIsRestartFinish = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate and setContentView so the chosen theme applies to the layout
    	// inflated below.
    	BackgroundColorUtility.setTheme(this);
        super.onCreate(savedInstanceState);
        if(UiUtils.isTablet(this)) {
        //タブレットの場合、画面は横向きのみに設定する
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        //スマホの場合、画面は縦向きのみに設定する
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(R.layout.activity_select_source);
        
        //再生成された場合はアプリを起動し直す
        if(savedInstanceState != null) {
            // A non-null state means the system recreated this activity. Instead of restoring it,
            // the package launch intent starts the app afresh and this instance finishes without
            // touching any manager.
            Intent startIntent = getPackageManager()
                         .getLaunchIntentForPackage(getApplication().getPackageName());
            startIntent.setAction(Intent.ACTION_MAIN);
            startActivity(startIntent);
            //Activityの終了
            finish();
            return;
        }
                
        //ラストメモリ/ラストキューの取得状態を確認する
        LastQueueState lastPasonicSourceState 
                           = QueueManager.getInstance().getLastQueueState();
        // Either source being LOADING shows the wait dialog. onLastQueueLoaded dismisses it only
        // once neither state is LOADING.
        LastQueueState lastTidalSourceState 
                           = QueueManager.getInstance().getTidalLastQueueState();
        //ラストキュー保存完了のリスナーを追加する
        QueueManager.getInstance().addLastQueueListener(this);
        //パナソニック/TIDALのラストメモリが読込中の場合、待機ダイアログを表示する
        if((lastPasonicSourceState != null
                && lastPasonicSourceState.equals(LastQueueState.LOADING))
                || (lastTidalSourceState != null
                        && lastTidalSourceState.equals(LastQueueState.LOADING))){
            mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
            mLastQueueWaitDialog.show(getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
        }
        //ラストスピーカをセットする
        Device lastSpeaker;
        // Assigns and tests in one step; the else branch runs when no last speaker has been
        // stored.
        if((lastSpeaker = TechAppLastData.getLastSpeaker(this)) != null) {
            Device destination = PlaybackManager.getInstance().getDestination();
            
            //同じテクニクスに接続済みの場合は、動作を止めない
            boolean Already = false;
            // The casts depend on isDmr() meaning an UpnpDevice and isTechnics() meaning a
            // TechnicsDevice. Already is true only when both UUIDs match, so the current
            // connection is kept as it is.
            if(destination != null && lastSpeaker.isDmr() &&
                    destination.isTechnics() && 
                    ((UpnpDevice)lastSpeaker).getUuid().equals(((TechnicsDevice)destination).getUuid()))
            { 
                Already = true;
            }
                
            //同じスピーカーに接続できている場合はPlaybackManagerのsetDestinationをコールしない
            if(!Already){
                PlaybackManager.getInstance().setDestination(lastSpeaker, false);                
            }
        } else {
            // With no stored speaker, the first SELF device becomes the destination. It is saved
            // as the last speaker so the next start takes the branch above.
            lastSpeaker = DeviceManager.getInstance()
                  .getDeviceList(Device.DeviceType.SELF).get(0);
            PlaybackManager.getInstance().setDestination(lastSpeaker, false /*shouldPlay*/);
            TechAppLastData.putLastSpeaker(this, lastSpeaker);
            //ラストスピーカが無い場合、Technics検索を行う
            searchTechnics();
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_container, new SelectSourceFragment(), SELECT_SOURCE_FRAGMENT_TAG)
                    .commit();
        }
        // Registered so onBackStackChanged can switch the home button off whenever the source menu
        // is on top again.
        getFragmentManager().addOnBackStackChangedListener(this);
        
        //HOMEの場合に限り、ラストプレイングフラグをもとに再生画面を表示する
        MenuItem lastSelectMenu = TechAppLastData.getLastSelectMenu(this);
        // onMenuSelected saves SETTING and TECHNICS_INPUTS as HOME, so leaving from those choices
        // also counts as HOME here.
        if(lastSelectMenu !=null &&
                lastSelectMenu.equals(MenuItem.HOME)){
           if(QueueManager.getInstance().getCurrentContent() == null){
               //現在キューが無い場合は、ラストプレイングをオフにセットする
               TechAppLastData.putLastDisplayPlaying(this, false);
           } else if (TechAppLastData.getLastDisplayPlaying(this)) {
              //再生画面へ移動
              startPlayingActivity();    
           }
        }
        
        mLocaleChangedReceiver = new LocaleChangedReceiver();
        // Unregistered in onPause when mIsRestartFinish is set, otherwise in onDestroy. The field
        // is set to null so the two paths never unregister it twice.
        registerReceiver(mLocaleChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        
        //スプラッシュが起動の場合、表示設定画面を表示
        if(Preferences.getBooleanPreference(this, "start_splash",false)){
            // The flag is cleared at once, so the version check runs only once per splash launch.
            Preferences.putBooleanPreference(this, "start_splash", false);
            //バージョン比較
            String appVersion = Preferences.getStringPreference(this, APP_VERSION, null);
            String pkgVersion = null;
            try {
                // If the lookup throws, pkgVersion stays null and is what gets stored or compared
                // below.
                pkgVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0 ) .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            boolean isChanged = false;
            //AppVersionが無い場合表示する
            if(appVersion == null || appVersion.length()==0){
                Preferences.putStringPreference(this, APP_VERSION , pkgVersion);
                isChanged = true;
            } else {
                //バージョンが変わった場合、変わったことにする
                if(compareVersionName(pkgVersion, appVersion) > 0){
                    // Dot-separated parts are compared numerically. "1.10" against "1.9" is positive,
                    // so it counts as an upgrade and the new version is stored. When the stored version
                    // is not older, an enabled tutorial setting still shows the dialog.
                    Preferences.putStringPreference(this, APP_VERSION , pkgVersion);
                    isChanged = true;
                    
                }else if(STG30DisplaySettingUtility.getCurrentTutoSetting(this)){
                    //初回チュートリアルが有効になっている場合
                    //初回起動フラグがtrueなら変わったことにする。
                    isChanged = true;
                }
            }
            
            // Set by a first run, by an upgrade, or by an enabled tutorial setting when the
            // version has not increased.
            if(isChanged){
                new STG30StartDisplaySettingDialogFragment().show(getFragmentManager(), null);
            }
        }
    }

    /**
     * Returns a negative, zero or positive result like compareTo. Missing trailing parts count as
     * "0", so "1.2" against "1.2.0" compares "0" with "0" at index 2 and returns 0. The first part
     * that differs decides the result.
     */
    private static int compareVersionName(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // A part that is not a whole number, such as "2b" against "2a", makes Long.valueOf
                // throw. That part is then compared as text ignoring case, giving a positive
                // result here.
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Technics 検索
     */
    private void searchTechnics(){
        final SearchTechnics searchTechThread = new SearchTechnics(this);
        searchTechThread.execute(new Void[]{});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this as the current activity in the shared GlobalVariable holder, so other code
        // can reach the foreground screen.
        GlobalVariable.getInstance().setCurrentAct(this);
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        //ラストキューをONにする
        QueueManager.getInstance().setLastQueueSaveNg(false);
        //待機ダイアログが不要になっている場合、閉じる
        if(mPlayWaitDialog != null
                  && PlaybackManager.getInstance().isShowingWaitDialog() == false){
            // The listener was removed while paused, so a dismiss event could have been missed. If
            // the manager no longer reports a wait dialog, the stale one is closed here.
            mPlayWaitDialog.dismiss();
            mPlayWaitDialog = null;
        }
        //エラーを受け取る
        PlaybackManager.getInstance().getLastError();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        //エラーを保持する
        PlaybackManager.getInstance().holdLastError();
        // Paired with addPlaybackListener in onResume; this activity receives no playback
        // callbacks while it is not in the foreground.
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        // Pausing saves the last queue whenever it has CHANGED. If QueueFragment is on screen, it
        // is told to show its own wait dialog for that save.
        if((QueueManager.getInstance().getLastQueueState()
                            .equals(LastQueueState.CHANGED))) 
        {
            //ラストキューの保存
            QueueManager.getInstance().saveLastQueue();
            if(getFragmentManager() !=null) {
                // Found by the class-name tag that showQueueFragment used when adding it.
                QueueFragment queueFragment = (QueueFragment)getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if(queueFragment!= null) {
                    queueFragment.showLastQueueWaitDialog();
                }
            }
        }
        
        // The same save-and-notify step repeated for the Tidal last queue, which has its own state
        // and save call.
        if((QueueManager.getInstance().getTidalLastQueueState()
                            .equals(LastQueueState.CHANGED))) 
        {
            //ラストキューの保存
            QueueManager.getInstance().saveTidalLastQueue();
            
            if(getFragmentManager() !=null) {
                QueueFragment queueFragment = (QueueFragment)getFragmentManager().findFragmentByTag(QueueFragment.class.getName());
                if(queueFragment!= null) {
                    queueFragment.showLastQueueWaitDialog();
                }
            }
        }

        //再起動終了時はここでリスナーを解除する
        if(mIsRestartFinish) {
            // When mIsRestartFinish is set, listener and receiver release happens here instead of
            // in onDestroy.
            QueueManager.getInstance().removeLastQueueListener(this);
            //レシーバの解除
            if(mLocaleChangedReceiver != null) {
                unregisterReceiver(mLocaleChangedReceiver);
                mLocaleChangedReceiver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //再起動終了時はonPauseで解除済み
        if(mIsRestartFinish) {
            // Returning early keeps this instance from removing the listener again and from
            // releasing the shared managers.
            return;
        }
        //リスナーを解除する
        QueueManager.getInstance().removeLastQueueListener(this);
        //レシーバの解除
        if(mLocaleChangedReceiver != null) {
            unregisterReceiver(mLocaleChangedReceiver);
            mLocaleChangedReceiver = null;
        }
        // While the application reports it is splashing, the managers are left running instead of
        // being released.
        if(((TechApplication)getApplication()).isSplashing()){
          return;
        }
        releaseManager();
    }

    /**
     * すべてのManagerをリリースする
     */
    private void releaseManager(){
        // Releases each singleton manager in turn; after this they need their getInstance setup
        // again before use.
        PlaybackManager.getInstance().release();
        TidalManager.getInstance().release();
        DeviceManager.getInstance().release();
        WifiStateManager.getInstance().release();
        QueueManager.getInstance().release();
        LoadBitmapManager.getInstance().release();
    }
    
    @Override
    public void onMenuSelected(MenuItem item, boolean isLastQueueLoaded) {
        // Only the non-Tidal state is checked. A choice made during loading is parked in
        // mLoadingSelectItem and replayed by onLastQueueLoaded.
        QueueManager.LastQueueState state = QueueManager.getInstance().getLastQueueState();
        //ラストキュー取得中の場合、取得完了後に起動する
        if(state == QueueManager.LastQueueState.LOADING){
            //このメソッドを抜ける
            mLoadingSelectItem = item;
            return;
        }
        
        //設定とTECHNICS INPUTSの場合はホームとしてセットする
        MenuItem lastMenu = item;
        // SETTING and TECHNICS_INPUTS are saved as HOME, so a later start takes the HOME branch in
        // onCreate. Every other item is saved as itself.
        if(item.equals(MenuItem.SETTING) || item.equals(MenuItem.TECHNICS_INPUTS)) {
           lastMenu = MenuItem.HOME;
        }
        
        TechAppLastData.putLastSelectMenu(this, lastMenu);
        // Turns last-queue saving off while SelectSongActivity runs; onResume turns it back on
        // when this screen returns.
        QueueManager.getInstance().setLastQueueSaveNg(true);
        Intent intent = new Intent(this, SelectSongActivity.class);
        intent.putExtra(SELECTED_MENU_ITEM_ID, item);
        startActivity(intent);
    }

    public void startPlayingActivity() {
        // Both flags stay set until onActivityResult clears the browse-mode lock and onResume
        // re-enables saving.
        PlaybackManager.getInstance().setCannotChangeBrowseMode(true);
        QueueManager.getInstance().setLastQueueSaveNg(true);
        startActivityForResult(new Intent(this, PlayingActivity.class),
                START_PLAYING_ACTIVITY_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The browse-mode lock is lifted for any result code, but the browse mode command is sent
        // only on RESULT_OK.
        if (requestCode == START_PLAYING_ACTIVITY_ID) {
            PlaybackManager.getInstance().setCannotChangeBrowseMode(false);
            if(resultCode == RESULT_OK) {
                sendUsbBrowseMode();
            }
        }
    }

    private void sendUsbBrowseMode() {
        Device destination = PlaybackManager.getInstance().getDestination();
        // The command goes only to a TechnicsDevice destination; any other destination gets no
        // dialog and no command.
        if (destination != null && destination.isTechnics()) {
            //コマンドの送信
            final WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(false, 30000, null);
            waitDialogFragment.show(getFragmentManager(), null);
            // The callback dismisses the wait dialog whatever command, return value or error code
            // comes back.
            HifiDeviceManager.getInstance().chgBrowseMode((TechnicsDevice)destination, new HifiDeviceManager.HifiDeviceCallback() {
                
                @Override
                public void result(int command, int cmdRet, int errCode, int fifVer, int status, Object... params) {
                    waitDialogFragment.dismiss();
                }
            });
        }
    }

    @Override
    public void onClickHomeButton() {   
        // Each open overlay is closed through its own method so its flag and fragment field are
        // reset, then the back stack is emptied.
        if(mIsShowQueueList) {
            hideQueueFragment();
        }
        if(mIsDisplaySetting) {
            switchSettingVisibility();
        }
        if(mIsDisplayPlayerSettings){
            switchPlayerSettingsVisibility();
        }
        clearFragmentStack();
    }
    
    private void clearFragmentStack() {
        FragmentManager manager = getFragmentManager();
        // popBackStack only queues a pop, so the entry count does not drop during the loop and one
        // pop is queued per entry.
        for(int i=0; i<manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    @Override
    public void onClickSettingButton() {
        switchSettingVisibility();
    }

    public void switchSettingVisibility() {
        // On tablets this method changes nothing, neither the flag nor any fragment.
        if(!UiUtils.isTablet(this)) {
            // Opening first closes the queue and player settings. The fragment goes on the back
            // stack as "setting_fragment", so a back-stack pop can also remove it.
            if(!mIsDisplaySetting){
                if(mIsShowQueueList){
                    showAndOutQueueFragment();
                }
                if(mIsDisplayPlayerSettings) {
                    switchPlayerSettingsVisibility();
                }
                // The instance is kept so the close branch can remove that exact fragment.
                mSettingFragment = new SettingFragment();
                getFragmentManager().beginTransaction()
                   .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
                   .add(R.id.main_container, mSettingFragment, "setting_fragment")
                   .addToBackStack("setting_fragment")
                   .commit();
                setClickableHomeButton(true);
                mIsDisplaySetting = true;
            } else {
                //既にnullの場合は、表示フラグのみ戻す
                if(mSettingFragment == null){
                  // The fragment reference is already gone, so only the flag is reset and no
                  // transaction is made.
                  mIsDisplaySetting = false;
                  return;
                }
                
                //Fragmentの削除
                getFragmentManager().beginTransaction()
                   .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
                   .remove(mSettingFragment)
                   .commit();
                mSettingFragment = null;

                setClickableHomeButton(false);
                mIsDisplaySetting = false;
            }
        }
    }

    public void switchPlayerSettingsVisibility() {
        // Player settings are added without a back-stack entry and are removed only by the close
        // branch below. The speaker button stays disabled while they are open.
        if(!mIsDisplayPlayerSettings){
            setClickableSpeakerButton(false);
            if(mIsShowQueueList){
                showAndOutQueueFragment();
            }
            if(mIsDisplaySetting) {
                switchSettingVisibility();
            }
            // Calls to switchSettingVisibility and showAndOutQueueFragment above only close
            // overlays, because their flags are true, so no call loop arises.
            mPlayerSettingsFragment = new PlayerSettingsFragment();
            getFragmentManager().beginTransaction()
               .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
               .add(R.id.main_container, mPlayerSettingsFragment) 
               .commit();
            setClickableHomeButton(true);
            mIsDisplayPlayerSettings = true;
        } else {
            //サブ、サブサブフラグメントの除去
            UiUtils.removeFragment(getFragmentManager(), "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG");
            // Sub and sub-sub fragments are removed by tag before the parent. The speaker button
            // is enabled again even when the early return below is taken.
            UiUtils.removeFragment(getFragmentManager(), "player_control_sub_fragment_tag");
            setClickableSpeakerButton(true);
            //既にnullの場合は、表示フラグのみ戻す
            if(mPlayerSettingsFragment == null){
                mIsDisplayPlayerSettings = false;
                return;
            }
            
            //BackStackすべてクリア
            FragmentManager manager = getFragmentManager();
            // Queues one pop per current entry, in the same way as clearFragmentStack.
            for(int i=0; i<manager.getBackStackEntryCount(); i++) {
                manager.popBackStack();
            }
                
            //Fragmentの削除
            getFragmentManager().beginTransaction()
               .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
               .remove(mPlayerSettingsFragment)
               .commit();
            mPlayerSettingsFragment = null;

            setClickableHomeButton(false);
            mIsDisplayPlayerSettings = false;
        }
    }

    @Override
    public void onBackStackChanged() {
        // After any pop that leaves the source menu on top of main_container, no overlay remains,
        // so the home button is disabled.
        if (isShowingSelectSourceFragment()) {
            setClickableHomeButton(false);
        }
    }
    
    public void setClickableHomeButton(boolean clickable) {
        // The setting bar fragment is looked up in its container each time. The call is skipped
        // when none is attached.
        Fragment f = getFragmentManager().findFragmentById(R.id.setting_bar_container);
        if (f != null) {
            ((SettingBarFragment) f).setClickableHomeButton(clickable);
        }
    }

    public void setClickableSpeakerButton(boolean clickable) {
        Fragment f = getFragmentManager().findFragmentById(R.id.setting_bar_container);
        if(f != null) {
            ((SettingBarFragment) f).setClickableSpeakerButton(clickable);
        }
    }
    
    private boolean isShowingSelectSourceFragment() {
        Fragment f = getFragmentManager().findFragmentById(R.id.main_container);
        // True only when the fragment found for main_container carries the tag the source menu was
        // added with in onCreate.
        return (f != null) && (f.getTag() == SELECT_SOURCE_FRAGMENT_TAG);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is handled; key-down and all other keys go to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(mIsShowQueueList) {
                    showAndOutQueueFragment();
                    return true;
                } else
                if(mIsDisplaySetting){
                    switchSettingVisibility();
                    return true;
                }else
                if(mIsDisplayPlayerSettings){
                    //サブ、サブサブフラグメントの除去
                    if(!UiUtils.removeFragment(getFragmentManager(), "PLAYER_CONTROL_SUB_SUB_FRAGMENT_TAG")){
                        // One press closes the deepest player-settings layer: sub-sub first, then
                        // sub, and the whole panel only when neither was present.
                        if(!UiUtils.removeFragment(getFragmentManager(), "player_control_sub_fragment_tag")){
                            switchPlayerSettingsVisibility();
                        }
                    }
                    return true;
                }else
                if (isShowingSelectSourceFragment()) {
                    showExitDialog();
                    return true;
                }
            }
        }
        // Reached when nothing above consumed the key, for example a BACK press on another
        // fragment, which gets the default back handling.
        return super.dispatchKeyEvent(event);
    }

    private void showExitDialog() {
        // The tag is what onClickDialogOk checks to recognise the exit confirmation.
        OkCancelDialogFragment.newInstance(null, getString(R.string.exit_application))
           .show(getFragmentManager(), EXIT_DIALOG_TAG);
    }

    public void showAndOutQueueFragment() {
        // Toggles the queue overlay. Opening it closes settings and player settings first, keeping
        // the single-overlay rule.
        if (mIsShowQueueList) {
            hideQueueFragment();
        } else {
            // 設定が開いていたら閉じる
            if (mIsDisplaySetting){
                switchSettingVisibility();
            }
            // PlayerSettingが開いていたら閉じる
            if (mIsDisplayPlayerSettings){
                switchPlayerSettingsVisibility();
            }            
            showQueueFragment();
        }
    }

    private void showQueueFragment() {
        QueueFragment queueFragment = new QueueFragment();
        // Added under its class name, which onPause and hideQueueFragment depend on to find it. It
        // has no back-stack entry.
        getFragmentManager().beginTransaction()
          .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
          .add(R.id.main_container, queueFragment, QueueFragment.class.getName())
          .commit();
        mIsShowQueueList = true;
        setClickableHomeButton(true);
    }

    private void hideQueueFragment() {    
      Fragment f = getFragmentManager().findFragmentById(R.id.main_container);
      if (f != null && f instanceof QueueFragment) {
          getFragmentManager().beginTransaction()
              .setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down)
              .remove(f)
              .commit();   
          // 削除を即時に反映する
          getFragmentManager().executePendingTransactions();
          // The flag is cleared only if a QueueFragment was really on top of main_container;
          // otherwise nothing changes.
          mIsShowQueueList = false;
          if (isShowingSelectSourceFragment()) {
              setClickableHomeButton(false);
          }
      }
    }

    @Override
    public void onClickDialogOk(String arg, String tag) {
      // Other confirmation dialogs may pass a null tag; those are ignored.
      if(tag == null) return;
      if(tag.equals(EXIT_DIALOG_TAG)){
         // Every changed last queue starts a save and replaces the wait dialog. finish() then
         // waits for onLastQueueSaved.
         if(QueueManager.getInstance().getLastQueueState()
                        .equals(LastQueueState.CHANGED)) {
             //表示中の待機ダイアログを閉じる
             if(mLastQueueWaitDialog != null){
                 mLastQueueWaitDialog.dismiss();
             }
             
             // Set before the save starts so onLastQueueSaved, which may fire after this call,
             // knows to finish the activity.
             mFinishSaveQueue = true;
             QueueManager.getInstance().saveLastQueue();
             mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
             mLastQueueWaitDialog.show(getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
          }
          if(QueueManager.getInstance().getTidalLastQueueState()
                                    .equals(LastQueueState.CHANGED)) {
              //表示中の待機ダイアログを閉じる
              if(mLastQueueWaitDialog != null){
                  mLastQueueWaitDialog.dismiss();
              }
              mFinishSaveQueue = true;
              QueueManager.getInstance().saveTidalLastQueue();
              mLastQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, null);
              mLastQueueWaitDialog.show(getFragmentManager(), LAST_QUEUE_DIALOG_TAG);
           }
          //保存待ちが無い場合はすぐに終了する
          if(mLastQueueWaitDialog == null){
              // Finishes right away only when no wait dialog is held, meaning no save was started
              // and no load wait is still showing.
              finish();                        
          }
      }
    }

    @Override
    public void onClickDialogOk(int id, String arg) {
    }

    @Override
    public void onClickDialogCancel(String arg, String tag) {
    }

    /**
     * Only onPlaybackError, onShowWaitDialog and onDismissWaitDialog act; the other callbacks do
     * nothing.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onConnectionDevice(boolean result) {
          //nop
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean result) {
          //nop
        }
        
        @Override
        public void onContentInfoChanged(PlaybackError error, int newIndex) {
            //nop
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
            //エラーを表示する
            if(error==PlaybackError.ERR_UNSUPPORTED_SONG){
                // Unsupported song and server disconnection both show the generic
                // cannot_play_track message.
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SERVER_DISCONNECTED) {
                showCannotPlayErrorDialog();
            } else if (error == PlaybackError.ERR_SPEAKER_DISCONNECTED)  {
                Device speaker = PlaybackManager.getInstance().getDestination();
                // A destination with EQ gets the disconnected_technics message; any other gets the
                // generic one. Errors not listed here show nothing.
                if(speaker.hasEq()){
                    showCannotPlayTechnicsErrorDialog();
                } else {
                    showCannotPlayErrorDialog();    
                }
            } else if (error == PlaybackError.ERROR_TUNE_CANNOT_REPRODUCED_STG30) {
                showErrorTuneCannotReproducedSTG30Dialog();
            }
        }
        
        @Override
        public void onChangedState(final boolean isPause) {
            // nop
        }
        
        @Override
        public void onPlayStateChanged(final PlayState state) {
            // nop
        }
        
        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
        }
        
        @Override
        public void onVolumeChanged(PlaybackError id, boolean isMute,
                int maxVolume, int minVolume, int volume) {
        }
        
        @Override
        public void hasEQ(PlaybackError error, boolean bootFlag) {
        }

        @Override
        public void onShowWaitDialog() {
          // At most one playback wait dialog is kept. A repeated show request while one exists is
          // ignored.
          if (mPlayWaitDialog == null) {
              mPlayWaitDialog = WaitDialogFragment.newInstance(false, 30000, null);
              mPlayWaitDialog.show(getFragmentManager(), null);
          }
        }

        @Override
        public void onDismissWaitDialog() {
            if (mPlayWaitDialog != null){
                mPlayWaitDialog.dismiss();
                mPlayWaitDialog = null;
            }
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
        }
    };

    private void showCannotPlayErrorDialog() {
        AlertDialogFragment.newInstance(null, getString(R.string.cannot_play_track))
           .show(getFragmentManager(), null);
    }

    private void showCannotPlayTechnicsErrorDialog() {
        AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics))
            .show(getFragmentManager(), null);
    }

    private void showErrorTuneCannotReproducedSTG30Dialog() {
        new SimpleDialog(this, getString(R.string.stg30_usbdac_err), null).show(getFragmentManager(), null);
    }

    @Override
    public void onLastQueueLoaded(final QueueManager.Error error) {
        // ラストキュー読み込み完了
        if(mLastQueueWaitDialog != null && mFinishSaveQueue == false){
            // Runs only for the startup load wait and never while an exit save is pending. The
            // dialog stays up until both sources have left LOADING.
            QueueManager queueManager = QueueManager.getInstance();
            LastQueueState lastPasonicSourceState 
                               = queueManager.getLastQueueState();
            LastQueueState lastTidalSourceState 
                                = queueManager.getTidalLastQueueState();        
                  
            //パナソニック、TIDALのラストメモリの読込状態を確認
            if(lastPasonicSourceState != LastQueueState.LOADING &&
                   lastTidalSourceState != LastQueueState.LOADING){
                mLastQueueWaitDialog.dismiss();
                mLastQueueWaitDialog = null;
            }
        }
        // After a failed load, a parked menu choice stays in mLoadingSelectItem and is not
        // started.
        if(!error.equals(QueueManager.Error.NO_ERROR)){
            //エラー発生時は値をセットしない
            return;
        }
        
        //停止中のロードを起動する
        if(mLoadingSelectItem != null){
           MenuItem loadingItem = mLoadingSelectItem;
           // The field is cleared before the replay, so if the state is somehow LOADING again,
           // onMenuSelected can park the item afresh.
           mLoadingSelectItem = null;
           onMenuSelected(loadingItem, true);
        }
    }

    @Override
    public void onLastQueueSaved(final QueueManager.Error error) {
        //出力中の待機ダイアログを表示している場合、解除する
        if(mFinishSaveQueue){
            // Each source's save ends with its own callback, so the activity finishes only when
            // neither state is still SAVING. The error value is not checked.
            QueueManager queueManager = QueueManager.getInstance();
            
            LastQueueState lastPasonicSourceState 
                               = queueManager.getLastQueueState();
            LastQueueState lastTidalSourceState 
                                = queueManager.getTidalLastQueueState();            
            
            //パナソニック、TIDALのラストメモリの保存状態を確認
            if(lastPasonicSourceState != LastQueueState.SAVING &&
                    lastTidalSourceState != LastQueueState.SAVING){
                
              if(mLastQueueWaitDialog != null){
                 mLastQueueWaitDialog.dismiss();
                 mLastQueueWaitDialog = null;
              }
                
              // After finish() the flag is reset so a later save callback does not finish again.
              finish();
              mFinishSaveQueue = false;
          }
      }
    }
    
    /** インテントブロードキャスト受信 */
    public class LocaleChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //言語が変更された場合は終了する
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
                // A system locale change ends this activity.
                finish();
            }
        }
    }
    
    /**
     * Read-only access to the overlay flags for code outside this class; they are changed only by
     * the show and switch methods above.
     */
    public boolean getIsShowQueueList() {
        return mIsShowQueueList;
    }
    
    public boolean getIsDisplaySetting() {
        return mIsDisplaySetting;
    }
    
    public boolean getIsDisplayPlayerSetting(){
        return mIsDisplayPlayerSettings;
    }
}
