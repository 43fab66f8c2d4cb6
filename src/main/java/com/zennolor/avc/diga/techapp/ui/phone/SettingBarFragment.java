/*
 * Drives the phone layout's bottom bar: home, speaker, settings, player-settings, queue-list and
 * condition buttons, plus a label showing the current playback destination's name. Taps on
 * settings and home go to the host activity through Callbacks, which falls back to a no-op object
 * while no host is attached. Most other taps first close the condition panel this fragment may
 * have added, then act on PlaybackManager, QueueManager, HifiDeviceManager or on whichever of the
 * three known host activities is present. Between onResume and onPause the fragment listens to
 * playback and device-monitor events and uses updateSpeakerName to keep the label and button
 * states in step with the destination and the queue type.
 */
package com.zennolor.avc.diga.techapp.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30StateConfirmationFragment;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.EqDialogFragment;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayingActivity;
import com.zennolor.avc.diga.techapp.ui.PlayingControlFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent;
import com.zennolor.avc.diga.techapp.ui.SelectSpeakerDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;

import java.io.Serializable;

/**
 * Receives clicks and touches on the bar views, results from the speaker picker and OK/Cancel
 * dialogs, and device-monitor events from DeviceManager.
 */
public class SettingBarFragment extends PlayingControlFragment implements View.OnClickListener,View.OnTouchListener , SelectSpeakerDialogFragment.OnSelectSpeakerDialogListener, OkCancelDialogFragment.OnOkCancelDialogListener , DeviceListener {

    public static final String STG30_DISPLAY = "STG30Display";
    /**
     * Starts as the no-op object, is swapped for the host in onAttach and reset in onDetach, so
     * click handlers can call it without a null check even when the host does not implement
     * Callbacks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onClickSettingButton() {
        }

        @Override
        public void onClickHomeButton() {
            
        }
    };

    private ImageButton mSettingButton;

    private ImageButton mHomeButton;

    private ImageButton mSpeakerButton;

    private ImageButton mTechnicsSettingButton;

    private ImageButton mPlayerSettingsButton;

    private ImageButton mQueueListButton;
    
    private View mDividerLineLeftOfTechnicsSettingButton;
    
    private TextView mSpeakerNameTextView;

    /**
     * Both singletons are cached at construction and read on every state refresh.
     */
    private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();

    private QueueManager mQueueManager = QueueManager.getInstance();
    
    private static final String SELECTED_MENU_ITEM_ID = "selected_menu_item_id";
    
    /**
     * Read from the arguments; only whether it is non-null matters, because setClickableInfoButton
     * shows the enabled condition drawable only when it is present.
     */
    private Serializable selectedMenuItemId;
    
    /**
     * Shown while the EQ availability query is outstanding and dismissed and cleared in hasEQ.
     */
    private WaitDialogFragment mEqWaitDialog;

    /**
     * Device for the condition panel, set from the "arg_device" argument or setUpnpDevice; the
     * condition button does nothing while it is null and passes it on under the same key.
     */
    private UpnpDevice mDevice;

    /**
     * Set after the player-settings tap sends asycHaveEQ, so hasEQ reacts only to answers this
     * fragment asked for; cleared on the first answer, so later hasEQ calls are ignored.
     */
    private boolean mIsPressEqButton = false;

    /**
     * Condition panel currently added by this fragment, or null; most button handlers remove it
     * before acting so it does not stay over the next screen.
     */
    private STG30StateConfirmationFragment mStateConfirmationFragment;
    
    /**
     * Does not change the view's clickability; showSelectSpeakerDialog reads it to choose between
     * opening the picker and showing an explanation dialog.
     */
    private boolean mSpeakerButtonClickable = true;

    /**
     * Registered only while resumed; only the connection and state changes and the EQ answer are
     * handled, the other callbacks are empty.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {
        public void onGetPositionComplete(PlaybackError error, long pos) {
        }
        public void onContentInfoChanged(PlaybackError error, int istate){
        }
        public void onVolumeChanged(PlaybackError error, boolean isUp,
                int curPos, int maxPos, int minPos) {
        }
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void onShowWaitDialog() {
        }

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onPlayStateChanged(PlayState playState) {
        }

        @Override
        public void onConnectionDevice(boolean isConnected) {
            // A connection change can change the destination, so the label and button states are
            // refreshed.
            updateSpeakerName();
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean isConnected) {
        }

        @Override
        public void onChangedState(boolean isConnected) {
            updateSpeakerName();
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {

            // Ignores EQ answers that were not started by this fragment's player-settings tap.
            if (!mIsPressEqButton) {
                return;
            }

            // Cleared before anything else, so a repeated answer cannot reopen a dialog.
            mIsPressEqButton = false;

            if (mEqWaitDialog != null) {
                mEqWaitDialog.dismiss();
                mEqWaitDialog = null;
            }

            // On an error the wait dialog has already been dismissed and nothing further is shown.
            if (error == PlaybackError.OK) {
                if (hasEQ) {
                    onClickEqSettingButton();
                } else {
                    showCannotSelectEqualizerDialog();
                }
            }
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Use the activity's callbacks if it provides them.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both selectedMenuItemId and mDevice stay null, so the condition button
        // keeps its disabled drawable and does nothing until a device is set.
        if (getArguments()==null) return;

        selectedMenuItemId = getArguments().getSerializable(SELECTED_MENU_ITEM_ID);

        // Overwrites mDevice only when the key is present, so a device given through setUpnpDevice
        // before creation is kept when the arguments lack it.
        if (getArguments().containsKey("arg_device")) {
        	mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_setting_bar, container,
                false);

        mHomeButton = (ImageButton) rootView.findViewById(R.id.home_button);
        mHomeButton.setOnClickListener(this);
     
        mSpeakerButton = (ImageButton) rootView.findViewById(R.id.speaker_button);
        mSpeakerButton.setOnClickListener(this);

        mSettingButton = (ImageButton) rootView.findViewById(R.id.setting_button);
        mSettingButton.setOnClickListener(this);

        mPlayerSettingsButton = (ImageButton) rootView.findViewById(R.id.player_settings_button);
        mPlayerSettingsButton.setOnClickListener(this);

        mTechnicsSettingButton = (ImageButton) rootView.findViewById(R.id.technics_setting_button);
        mDividerLineLeftOfTechnicsSettingButton = rootView.findViewById(R.id.divider_line_left_of_technics_setting);
        
        // Initial state: condition button disabled but visible, with the disabled drawable until
        // setClickableInfoButton(true) is called, for example after the speaker picker is
        // dismissed.
        setEnableTechnisSetting(false);
        setVisibilityTectnicsSetting(View.VISIBLE);
        setClickableInfoButton(false);
        // Inside SelectSourceActivity the home button gets the greyed drawable and is not
        // clickable; in any other host it is active.
        if (getActivity() instanceof SelectSourceActivity) {
        	BackgroundColorUtility.SetResource(this, mHomeButton, R.drawable.btn_undermenu_home_d,true);
        	mHomeButton.setClickable(false);
        } else {
            BackgroundColorUtility.SetResource(this, mHomeButton, R.drawable.button_home_phone,true);
            mHomeButton.setClickable(true);
        }
        mTechnicsSettingButton.setOnClickListener(this);

        mQueueListButton = (ImageButton) rootView.findViewById(R.id.list_button);
        mQueueListButton.setOnClickListener(this);

        mSpeakerNameTextView = (TextView) rootView.findViewById(R.id.speaker_name_text);
        // A touch listener rather than a click listener, so touching the name text runs the same
        // flow as the speaker button.
        mSpeakerNameTextView.setOnTouchListener(this);

        // Theme colours and drawables are registered against this fragment in
        // BackgroundColorUtility; onDestroyView releases them with resetTag.
        BackgroundColorUtility.SetColor(this, rootView, R.color.white_theme_background_color);
        BackgroundColorUtility.SetColor(this, mSpeakerNameTextView, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor((View) rootView.findViewById(R.id.over_line), R.color.white_theme_phone_setting_bar_text_color);
        BackgroundColorUtility.SetResource(this, mSettingButton, R.drawable.button_settings_undermenu, true);
        BackgroundColorUtility.SetResource(this, mQueueListButton, R.drawable.button_queue_list_phone, true);
        BackgroundColorUtility.SetResource(this, mPlayerSettingsButton, R.drawable.button_player_setting_phone, true);
        
        return rootView;
    }

    /**
     * Each view is null-checked, so a call before onCreateView changes nothing instead of failing.
     */
    public void setVisibilityTectnicsSetting(int visibilityTectnicsSetting) {
        if(mDividerLineLeftOfTechnicsSettingButton != null){
        	mDividerLineLeftOfTechnicsSettingButton.setVisibility(visibilityTectnicsSetting);
        }
        
        if(mTechnicsSettingButton != null){
        	mTechnicsSettingButton.setVisibility(visibilityTectnicsSetting);
        }
    }

    /**
     * Must only be called after onCreateView, since the button is used without a null check.
     */
    public void setEnableTechnisSetting(boolean enableTechnisSetting) {
    	mTechnicsSettingButton.setEnabled(enableTechnisSetting);
    }

    /**
     * Only replaces the device; the condition drawable reflects it at the next
     * setClickableInfoButton call.
     */
    public void setUpnpDevice(UpnpDevice device) {
    	
        mDevice = device;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both listeners are added here and removed in onPause, so events reach only a resumed
        // fragment; the refresh afterwards picks up changes made while paused.
        mPlaybackManager.addPlaybackListener(mPlaybackListener);
        DeviceManager.getInstance().addDeviceListener(this);

        updateSpeakerName();
    }

    @Override
    public void onPause() {
        super.onPause();

        mPlaybackManager.removePlaybackListener(mPlaybackListener);
        DeviceManager.getInstance().removeDeviceListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view.
        switch (v.getId()) {
            case R.id.setting_button:

            	if (mStateConfirmationFragment != null) {
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down)
                            .remove(mStateConfirmationFragment).commit();
                    mStateConfirmationFragment = null;
                }

                mCallbacks.onClickSettingButton();
                // The condition button stays disabled while the settings screen is shown.
                setClickableInfoButton(false);
                break;

            case R.id.speaker_button:
                if (mStateConfirmationFragment != null) {
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down)
                            .remove(mStateConfirmationFragment).commit();
                    mStateConfirmationFragment = null;
                }
                showSelectSpeakerDialog();
                break;

            case R.id.player_settings_button:
            	
				if (mStateConfirmationFragment != null) {
					getActivity().getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.fragment_slide_up,
							R.animator.fragment_slide_down)
							.remove(mStateConfirmationFragment).commit();
					mStateConfirmationFragment = null;
				}

				// The lookup key depends on the destination type: UUID for DMR and Technics, MAC
				// for Bluetooth. A UpnpDevice of type STG30 that matches none of these is resolved
				// here through its USB DAC model name and handled completely inside this branch.
				// Any other type leaves the key null.
				String uuid = null;
                if(PlaybackManager.getInstance().getDestination().isDmr()){
                    uuid = ((UpnpDevice)PlaybackManager.getInstance().getDestination()).getUuid();
                }else if(PlaybackManager.getInstance().getDestination().isBluetooth()){
                    uuid = ((BluetoothDevice)PlaybackManager.getInstance().getDestination()).getMac();
                }else if(PlaybackManager.getInstance().getDestination().isTechnics()){
                    uuid = ((TechnicsDevice)PlaybackManager.getInstance().getDestination()).getUuid();
                }else if(PlaybackManager.getInstance().getDestination() instanceof UpnpDevice){
                	if (((UpnpDevice)PlaybackManager.getInstance().getDestination()).getDeviceType() == Device.DeviceType.STG30) {
                        UpnpDevice device = (UpnpDevice)PlaybackManager.getInstance().getDestination();
                        TechnicsDevice technicsDevice = HifiDeviceManager.getInstance().getTechnicsDeviceByName(device.getUsbDacModel());
                        if (technicsDevice != null) {
                        	// Version-1 models open the EQ dialog directly; other models toggle
                        	// the player settings panel through clickPlayerSettingsButton.
                        	if (technicsDevice.isModelVer1()) {
                        		EqDialogFragment.newInstance().show(getFragmentManager(), null);
                        		break;
                        	}
                        	clickPlayerSettingsButton(technicsDevice.getUuid());
                        	break;
                        }else{
                        	AlertDialogFragment.newInstance(this, getString(R.string.stg30_dac_player_err)).show(getFragmentManager(), getString(R.string.stg30_dac_player_err));
                        	break;
                        }
                	}
                }
                // No Technics device for the key, including a null key, shows the tone-control
                // guidance dialog instead.
                TechnicsDevice device = HifiDeviceManager.getInstance().getTechnicsDevice(uuid);
                if(device == null){
                    AlertDialogFragment.newInstance(this, getString(R.string.guide_tone_control_dlna)).show(getFragmentManager(), getString(R.string.guide_tone_control_dlna));
                    break;
                }
                // For version-1 models, the player is asked asynchronously whether EQ exists;
                // hasEQ then opens EQ or shows the cannot-select dialog. Other models toggle the
                // player settings panel.
                if(device.isModelVer1()){
                    mEqWaitDialog =  WaitDialogFragment.newInstance(false, 30000L, this);
                    mEqWaitDialog.show(getFragmentManager(), null);
                    mPlaybackManager.asycHaveEQ();
                    mIsPressEqButton = true;
                }else{
                	clickPlayerSettingsButton(uuid);
                }
                break;

            case R.id.technics_setting_button:
                // With no device set, a tap on the condition button does nothing.
                if (mDevice != null) {
                	
                	if(getActivity() == null){
                		return;
                	}
                	
                    // First closes the host's queue list if it is shown, otherwise fires the
                    // settings callback if the host is showing its settings screen.
                    if(getActivity() instanceof SelectSongActivity){
                    	SelectSongActivity activity = (SelectSongActivity)getActivity();
                    	if(activity.getIsShowQueueList()){
                    		activity.showAndOutQueueFragment();
                    	}else if(activity.getIsDisplaySetting()){
                    		mCallbacks.onClickSettingButton();
                    	}

                    }else if(getActivity() instanceof PlayingActivity){
                    	PlayingActivity activity = (PlayingActivity)getActivity();
                    	if(activity.getIsShowQueueList()){
                    		activity.showAndOutQueueFragment();
                    	}else if(activity.getIsDisplaySetting()){
                    		mCallbacks.onClickSettingButton();
                    	}

                    }else if(getActivity() instanceof SelectSourceActivity){
                    	SelectSourceActivity activity = (SelectSourceActivity)getActivity();
                    	if(activity.getIsShowQueueList()){
                    		activity.showAndOutQueueFragment();
                    	}else if(activity.getIsDisplaySetting()){
                    		mCallbacks.onClickSettingButton();
                    	}
                    }

                    // The panel may have been removed elsewhere, for example by a Back press
                    // popping the back stack; the stale reference is dropped so this tap opens a
                    // new panel.
                    if (mStateConfirmationFragment != null && !mStateConfirmationFragment.isAdded()) {
                        mStateConfirmationFragment = null;
                    }

                    // The button works as a toggle: if the panel is still shown, this tap only
                    // removes it.
                    if (mStateConfirmationFragment != null) {
                        getActivity().getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.animator.fragment_slide_up,
                                        R.animator.fragment_slide_down)
                                .remove(mStateConfirmationFragment).commit();
                        mStateConfirmationFragment = null;
                        break;

                    }

                    // The panel goes on the back stack so Back removes it; the host layout must
                    // contain R.id.select_song_container.
                    mStateConfirmationFragment = new STG30StateConfirmationFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("arg_device", mDevice);
                    mStateConfirmationFragment.setArguments(args);
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down,
                                    R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down)
                            .add(R.id.select_song_container, mStateConfirmationFragment,
                                    STG30StateConfirmationFragment.class.getSimpleName())
                            .addToBackStack(STG30StateConfirmationFragment.class.getSimpleName())
                            .commit();

                }
                break;

            case R.id.home_button:

            	// Leaving a non-empty Technics queue needs confirmation, with a message chosen by
            	// destination: CD, USB, Tidal, or a general one. The OK answer arrives in
            	// onClickDialogOk, which matches on the message text.
            	QueueManager queueManager = QueueManager.getInstance();

            	if (queueManager.isTechnicsQueue()) {
            		if (queueManager.getContentList() == null || queueManager.getContentList().isEmpty()) {	//	再生キューなし
                        onClickHomeButton();
            		} else {		//	再生キューあり
            			Device destination = PlaybackManager.getInstance().getDestination();
            			if (destination.isCd()) {
            					OkCancelDialogFragment
                                    .newInstance(this, getString(R.string.cd_exit_queue_msg))
                                    .show(getFragmentManager(), null);
                    	} else if (destination.isUsb()) {
            					OkCancelDialogFragment
                                    .newInstance(this, getString(R.string.usb_exit_queue_msg))
                                    .show(getFragmentManager(), null);
	            		} else if (destination.isTidal()){
                    		OkCancelDialogFragment
                                .newInstance(this, getString(R.string.tidal_exit_message))
                                .show(getFragmentManager(), "TIDAL_EXIT_TAG");
                    	} else {
                    		OkCancelDialogFragment
                                .newInstance(this, getString(R.string.clear_play_queue))
                                .show(getFragmentManager(), null);
                    	}
            		}
            	} else {
	                onClickHomeButton();
            	}
            	break;

            case R.id.list_button:
            	setClickableInfoButton(false);
                if (mStateConfirmationFragment != null) {
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_up,
                                    R.animator.fragment_slide_down)
                            .remove(mStateConfirmationFragment).commit();
                    mStateConfirmationFragment = null;
                }
	            // Each known host toggles its queue list.
	            if (getActivity() instanceof SelectSongActivity) {
	                ((SelectSongActivity)getActivity()).showAndOutQueueFragment();
	            }else if(getActivity() instanceof PlayingActivity){
	                 ((PlayingActivity)getActivity()).showAndOutQueueFragment();
	                 // In PlayingActivity, after the toggle, the activity is finished with
	                 // TARGET_MENU_NONE when the queue is empty and the Spotify player is not
	                 // active.
	                 if(QueueManager.getInstance().getContentList().isEmpty() && mPlaybackManager.isSpotifyPlayer() == false){
                         ((PlayingActivity)getActivity()).finishPlayingActivity(PlayingActivity.TARGET_MENU_NONE);
	                 }
	            }else if(getActivity() instanceof SelectSourceActivity){
	            	( (SelectSourceActivity)getActivity()).showAndOutQueueFragment();
	            }
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the host's player settings panel for non-version-1 devices, shows EQ for version-1
     * devices, and returns silently when the UUID matches no Technics device.
     */
    private void clickPlayerSettingsButton(String uuid){
        TechnicsDevice technicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(uuid);
        if(technicsDevice == null){
            return;
        }
        if (technicsDevice.isModelVer1()) {
            EqDialogFragment.newInstance().show(getFragmentManager(), null);
        } else {
            if(getActivity() instanceof SelectSongActivity){
                ((SelectSongActivity) getActivity()).switchPlayerSettingsVisibility();
            }else if(getActivity() instanceof PlayingActivity){
                ((PlayingActivity) getActivity()).switchPlayerSettingsVisibility();
            }else if(getActivity() instanceof SelectSourceActivity){
                ((SelectSourceActivity) getActivity()).switchPlayerSettingsVisibility();
            }
        }
    }
    /**
     * A callback interface that activities containing this fragment may
     * implement to be notified of setting bar button clicks.
     */
    public interface Callbacks {

        /**
         * Callback for when the setting button is clicked.
         */
        void onClickSettingButton();

        /**
         * Called through the private onClickHomeButton, which stores HOME as the last selected
         * menu first.
         */
        void onClickHomeButton();
    }

    @Override
    public void onClickDialogOk(String msg, String tag) {
        // The answer is matched on its text because the home dialogs are created with a message
        // only; the tag is not consulted.
        if (msg == null)
            return;

        if (msg.equals(getString(R.string.cd_exit_queue_msg)) ||
            msg.equals(getString(R.string.usb_exit_queue_msg)) ||
            msg.equals(getString(R.string.tidal_exit_message)) ||
            msg.equals(getString(R.string.clear_play_queue))) {
            // Leaving the play queue was confirmed
        	onClickHomeButton();
        }
    }

    /**
     * Cancel leaves everything as it is.
     */
    @Override
    public void onClickDialogCancel(String msg, String tag) {
    }

    @Override
    public void onClickDialogOk(int id, String tag) {
    }
    /**
     * Does nothing without a destination. A Technics destination with a Technics queue locks the
     * speaker button, and the list is enabled only for a Tidal queue or when the selector is USB
     * or CD. A Technics destination without one enables both. Any other destination locks the
     * speaker button while the host shows player settings and always enables the list.
     */
    public void updateSpeakerName(){
        if(mPlaybackManager.getDestination() != null){
            mSpeakerNameTextView.setText(mPlaybackManager.getDestination().getName());
            // updateSpeakerDevice is inherited and receives the same destination.
            updateSpeakerDevice(mPlaybackManager.getDestination());

            if(mPlaybackManager.getDestination().isTechnics()){
                if(mQueueManager.isTechnicsQueue()){
                    if(mQueueManager.isTidalQueue()){
                        setClickableSpeakerButton(false);
                        setClickableListButton(true);
                    }else{
                        setClickableSpeakerButton(false);
                        Selector selector = ((TechnicsDevice)mPlaybackManager.getDestination()).getCurrentSelector();
                        if(selector == Selector.USB || selector == Selector.CD){
                            setClickableListButton(true);
                        }else{
                            setClickableListButton(false);
                        }
                    }
                }else{
                    setClickableSpeakerButton(true);
                    setClickableListButton(true);
                }
            }else{

                if(getActivity() instanceof SelectSourceActivity){
                    if(((SelectSourceActivity)getActivity()).getIsDisplayPlayerSetting()){
                        setClickableSpeakerButton(false);
                    }else{
                        setClickableSpeakerButton(true);
                    }
                } else if(getActivity() instanceof SelectSongActivity){
                    if(((SelectSongActivity)getActivity()).getIsDisplayPlayerSetting()){
                        setClickableSpeakerButton(false);
                    }else{
                        setClickableSpeakerButton(true);
                    }
                } else if(getActivity() instanceof PlayingActivity){
                    if(((PlayingActivity)getActivity()).getIsDisplayPlayerSetting()){
                        setClickableSpeakerButton(false);
                    }else{
                        setClickableSpeakerButton(true);
                    }
                }else{
                    setClickableSpeakerButton(true);
                }
                setClickableListButton(true);
            }
        }
    }

    @Override
    public void onDismissSelectSpeakerDialog() {
        // The picker can close after the fragment is detached; the refresh needs a host.
        if(getActivity() == null){
            return;
        }
        updateSpeakerName();
        // Re-enables the condition button, which was disabled when the picker opened.
        setClickableInfoButton(true);
    }

    @Override
    public void onMonitorUpdated(Device device, boolean isFound) {

        // When a DMR device reappears, the disconnect flag is cleared so a later loss can be
        // reported again.
        if (isFound) {
            if (getSpeakerDisconnectIsShow() && device.isDmr()) {
                setSpeakerDisconnectIsShow(false);
            }
        } else {

            if(device == null || device.getName() == null){
                return;
            }

            Device dest = PlaybackManager.getInstance().getDestination();
            if(dest == null){
            	return;
            }
            if (device.isDmr() && dest.isDmr()) {
                if (getSpeakerDisconnectIsShow() == false) {
                    // The destination's UUID must end with the lost device's UUID; the flag stops
                    // repeat dialogs until a DMR is found again.
                    if(((UpnpDevice)dest).getUuid().endsWith(((UpnpDevice)device).getUuid())) {
                        setSpeakerDisconnectIsShow(true);
                        showDisconnectSpeakerErrorDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceListUpdated(Device.DeviceType deviceType) {

    }

    private void showCannotDisplaySpeakerDialog() {
        String errMsg = getString(R.string.cannot_select_player_control);
        AlertDialogFragment.newInstance(this, errMsg)
        .show(getFragmentManager(), errMsg);
    }

    /**
     * The drawable is swapped together with the clickability.
     */
    public void setClickableHomeButton(boolean isClickable) {
        mHomeButton.setClickable(isClickable);
        if (isClickable) {
            BackgroundColorUtility.SetResource(this, mHomeButton, R.drawable.button_home_phone,true);
        } else {
            BackgroundColorUtility.SetResource(this, mHomeButton, R.drawable.btn_undermenu_home_d,true);
        }
    }

    /**
     * Changes only the flag and the look of the button and name text; the button itself stays
     * clickable, so taps still reach showSelectSpeakerDialog.
     */
    public void setClickableSpeakerButton(boolean isClickable) {
        mSpeakerButtonClickable = isClickable;
        if (isClickable) {
            BackgroundColorUtility.SetResource(mSpeakerButton, R.drawable.button_speaker_phone,true);
            BackgroundColorUtility.SetColor(mSpeakerNameTextView, R.color.white_theme_text_color);
        } else {
            BackgroundColorUtility.SetResource(mSpeakerButton, R.drawable.btn_undermenu_speaker_d,true);
            BackgroundColorUtility.SetColor(mSpeakerNameTextView, R.color.white_theme_text_speaker_gray);
        }
    }

    public void setClickableListButton(boolean isClickable) {
        mQueueListButton.setClickable(isClickable);
        if (isClickable) {
            BackgroundColorUtility.SetResource(this, mQueueListButton, R.drawable.button_queue_list_phone,true);
        } else {
            BackgroundColorUtility.SetResource(this, mQueueListButton, R.drawable.btn_undermenu_queuet_d,true);
        }
    }

    private void onClickHomeButton() {

        // HOME is stored as the last selected menu before the host is told.
        TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);

        mCallbacks.onClickHomeButton();
    }

	@Override
	public void onDestroyView() {
		// BackgroundColorUtilityのリソース破棄
		BackgroundColorUtility.resetTag(this);
		super.onDestroyView();
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false, so the event is not consumed and the view's own handling continues.
        if(v.getId() == R.id.speaker_name_text){
            showSelectSpeakerDialog();
        }

        return false;
    }

    /**
     * Clickability always follows the argument, but the enabled drawable appears only when it is
     * true and both mDevice and selectedMenuItemId are set; otherwise the disabled drawable is
     * shown, even while the button is clickable.
     */
    public void setClickableInfoButton(boolean isClo) {
        mTechnicsSettingButton.setClickable(isClo);
        // A current setting of 0 selects the normal drawables; any other value selects the black
        // variants.
        if(BackgroundColorUtility.getCurrentSetting(getActivity()) == 0){
            if(isClo && mDevice != null && selectedMenuItemId != null){
                BackgroundColorUtility.SetResource(this, mTechnicsSettingButton, R.drawable.btn_undermenu_condition_n,true);
            }else{
                	BackgroundColorUtility.SetResource(this, mTechnicsSettingButton, R.drawable.btn_undermenu_condition_d,true);
            }
        }else{
            if(isClo && mDevice != null && selectedMenuItemId != null){
                BackgroundColorUtility.SetResource(this, mTechnicsSettingButton, R.drawable.btn_undermenu_condition_n_black,true);
            }else{
                	BackgroundColorUtility.SetResource(this, mTechnicsSettingButton, R.drawable.btn_undermenu_condition_d_black,true);
            }
        }
    }

    /**
     * With the flag set, a Technics destination with a Technics queue refuses; anything else opens
     * the picker and disables the condition button until onDismissSelectSpeakerDialog. With the
     * flag cleared, the same Technics case refuses, a Technics destination without a Technics
     * queue shows nothing, and other destinations show the cannot-display dialog.
     */
    private void showSelectSpeakerDialog() {
        if(mSpeakerButtonClickable){
            if (mPlaybackManager.getDestination().isTechnics()) {
                if (mQueueManager.isTechnicsQueue()) {
                    showCannotSelectSpeakerDialog();
                } else {
                    SelectSpeakerDialogFragment.newInstance(this).show(getFragmentManager(), null);
                    setClickableInfoButton(false);
                }
            } else {
                SelectSpeakerDialogFragment.newInstance(this).show(getFragmentManager(), null);
                setClickableInfoButton(false);
            }
        } else{
            if (mPlaybackManager.getDestination().isTechnics()) {
                if (mQueueManager.isTechnicsQueue()) {
                    showCannotSelectSpeakerDialog();
                }
            }else{
                showCannotDisplaySpeakerDialog();
            }
        }
    }
}
