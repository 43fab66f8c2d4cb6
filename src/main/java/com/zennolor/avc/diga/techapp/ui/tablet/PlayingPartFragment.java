/*
 * Tablet now-playing fragment: jacket art, title, artist and album, an elapsed-time bar, a volume
 * bar, and buttons for play, stop, skip, repeat, shuffle, speaker, EQ and favorites. onResume
 * registers it with the singleton PlaybackManager, QueueManager and DeviceManager, and onPause
 * removes it again. Their callbacks drive the refresh, mostly through exchangeVisibleSongInfo.
 * That method picks one of three layouts: a Spotify destination, vTuner mode, or the ordinary
 * queue. While a non-DMR destination plays, a one-second Timer asks for the position on the main
 * thread, and the answer comes back in onGetPositionComplete. Volume changes keep a single request
 * in flight; the newest value is stored and sent once the reply arrives.
 */
package com.zennolor.avc.diga.techapp.ui.tablet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.loadbitmap.GradationJacketFactory;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.EqDialogFragment;
import com.zennolor.avc.diga.techapp.ui.FavoriteDialogFragment;
import com.zennolor.avc.diga.techapp.ui.MySeekBar;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.PlayingBackgroundView;
import com.zennolor.avc.diga.techapp.ui.PlayingControlFavatiteListFragment;
import com.zennolor.avc.diga.techapp.ui.ScrollingTextView;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSpeakerDialogFragment;
import com.zennolor.avc.diga.techapp.ui.TidalFavoriteDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingPartFragment extends PlayingControlFavatiteListFragment 
	implements View.OnTouchListener, View.OnClickListener, SelectSpeakerDialogFragment.OnSelectSpeakerDialogListener, View.OnLongClickListener,
	LoadBitmapProcess.LoadBitmapCallback, DeviceListener, OkCancelDialogFragment.OnOkCancelDialogListener, FavoriteDialogFragment.OnFavoriteDialogListener  {
    
	/**
	 * Root view kept so onDestroyView can hand it to Util.cleanupView.
	 */
	private View mLayoutView;
	private ImageView mJacketImageView;
	private ImageButton mPlayButton;
	private ImageButton mStopButton;
	private ImageButton mNextButton;
	private ImageButton mPrevButton;
	private ImageButton mSelectSpeakerButton;
	private TextView mSpeakerNameTextView;
	private ImageButton mRepeatButton;
	private ImageButton mRandomButton;
	private ScrollingTextView mTextViewTitle;
	private ScrollingTextView mTextViewArtist;
	private ScrollingTextView mTextViewAlbum;
	private TextView mTextViewPlayInfo;
	private TextView mSpotifyTextView;
	private SeekBar mSeekbarPlayStatus;
	private MySeekBar mSeekbarVolumeStatus;
	private TextView mPosText;
	private TextView mLastText;
	private ImageButton mVolumeDownButton;
	private ImageButton mVolumeUpButton;
	private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();
	private QueueManager mQueueManager = QueueManager.getInstance();		
	/**
	 * Measured size of the jacket view. It stays 0 until the first global layout, and
	 * updateJacketView shows only the default icon while either dimension is 0.
	 */
	private int mJacketViewWidth;
	private int mJacketViewHeight;
	private PlayingBackgroundView mBackgourndView;
	private Drawable mDefaultImage;
	/**
	 * Time of the last volume request sent by setVolume. For one second after it, onVolumeChanged
	 * ignores OK_NOTIFY_VOLUME updates, so a device echo does not pull the bar away from where the
	 * user is dragging it.
	 */
	private volatile long mLastUpdateVolume;
	private int mFullJacketViewWidth;
	private int mFullJacketViewHeight; 

	/**
	 * mSongTitle, mArtist and mAlbum hold the text currently shown. The mEquals fields hold the
	 * values taken from the content. setSongInfoFromContent calls setText only where the two
	 * differ.
	 */
	private String mSongTitle = "";
	private String mArtist = "";
	private String mAlbum = "";
	private String mEqualsSongTitle = "";
	private String mEqualsArtist = "";
	private String mEqualsAlbum = "";
	/**
	 * Wait dialog and flag for the asynchronous EQ query. hasEQ acts only while mIsPressEqButton
	 * is set, so EQ answers that this fragment did not ask for are ignored.
	 */
	private WaitDialogFragment mEqWaitDialog;
	private boolean mIsPressEqButton = false;
	/**
	 * Set to the LIST_CACHE loader in onCreate and replaced by the PLAYING_IMAGE loader in
	 * onViewCreated.
	 */
	private LoadBitmapProcess mLoadBitmap;
	private long mCurrentContentDuration;
	/**
	 * Each onCreate overwrites it with the newest instance, and getInstance returns it.
	 */
	private static PlayingPartFragment mPlayingPartFragment;
	private ImageButton mFavoriteButton;
	/**
	 * Upper bound in seconds used by updateContentDuration. Durations of 60000 s or more are shown
	 * as 999:59.
	 */
	private static final int CONTENT_DURATION_LIMIT = 60000;
	/**
	 * Tag used to show the vTuner favorite dialog and to remove it again in onDestroy.
	 */
	private static final String VTUNER_FAVORITE_DIALOG_TAG = "favorite_dialog_tag";
	private Content mCurrentContent;
	/**
	 * Fallback timer. If remote artwork has not arrived BITMAP_DEFALULT_TIMEOUT ms (500) after the
	 * request, it swaps in a default jacket.
	 */
	private Timer mBitmapDefaultTimer;
	private static final int BITMAP_DEFALULT_TIMEOUT = 500;
	private static final int COUNTDOWN_MAX_FOR_PLAYSTATUS = 1000;
	/**
	 * The position poll runs every COUNTDOWN_MAX_FOR_PLAYSTATUS ms (1000). The handler posts each
	 * tick back to the thread that created it.
	 */
	private Timer mTimerForPlayStatus = null;
	private Handler mHandlerForPlayStatus = new Handler(); 
	/**
	 * True while the user drags the elapsed-time bar. onGetPositionComplete then leaves the bar
	 * alone, so the thumb does not jump under the finger.
	 */
	private boolean mSeeking = false;

	/**
	 * mIsSettingVolume means a set request is in flight. mIsGetVolume means the next reply answers
	 * a read. mPlaybackPosition is the last good position in ms, used by skip-back and long-press
	 * seeking. mLaterSetVolume holds the newest queued volume, with -1 meaning none.
	 */
	private boolean mIsSettingVolume;
	private boolean mIsGetVolume;
	private long mPlaybackPosition;
	private int mVolumeStep; 
	private int mLaterSetVolume = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is created here on the main thread, so the Runnables posted by the poll
		// timer run on the UI thread.
		mHandlerForPlayStatus = new Handler();

		mQueueManager = QueueManager.getInstance();		
		mPlaybackManager = PlaybackManager.getInstance();
		mPlayingPartFragment = this;

		// Temporary loader; onViewCreated swaps it for the PLAYING_IMAGE loader before any jacket
		// is requested.
		mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The portrait and landscape layouts must share the same view IDs, because every
		// findViewById below assumes both contain them.
		int layout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT 
				? R.layout.fragment_playing_part_portrait : R.layout.fragment_playing_part;
		View view = inflater.inflate(layout, container, false);

		mLayoutView = view;

		mJacketImageView = (ImageView)view.findViewById(R.id.jacket_image);
		mJacketImageView.setOnTouchListener(this);
		mPlayButton = (ImageButton)view.findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(this);
		mStopButton = (ImageButton)view.findViewById(R.id.stop_button);
		mStopButton.setOnClickListener(this);
		mNextButton = (ImageButton)view.findViewById(R.id.ff_button);
		mNextButton.setOnClickListener(this);
		mNextButton.setOnLongClickListener(this);
		mPrevButton = (ImageButton)view.findViewById(R.id.rew_button);
		mPrevButton.setOnClickListener(this);
		mPrevButton.setOnLongClickListener(this);
		view.findViewById(R.id.eq_setting_button).setOnClickListener(this);
		mSelectSpeakerButton = (ImageButton) view.findViewById(R.id.speaker_button);
		mSelectSpeakerButton.setOnClickListener(this);
		mSpeakerNameTextView = (TextView) view.findViewById(R.id.speaker_name_text);
		mRepeatButton = (ImageButton) view.findViewById(R.id.repeat_button);
		mRepeatButton.setOnClickListener(this);
		mRandomButton = (ImageButton) view.findViewById(R.id.shuffle_button);
		mRandomButton.setOnClickListener(this);
		mTextViewTitle = (ScrollingTextView)view.findViewById(R.id.song_title_text);
		mTextViewArtist = (ScrollingTextView)view.findViewById(R.id.artist_text);
		mTextViewAlbum = (ScrollingTextView)view.findViewById(R.id.album_text);
		mTextViewPlayInfo = (TextView)view.findViewById(R.id.play_info_text);
		mTextViewPlayInfo.setText(getString(R.string.more_info) + getString(R.string.ms_74_play_info_object));
		mTextViewPlayInfo.setOnClickListener(this);
		mSpotifyTextView = (TextView)view.findViewById(R.id.spotify_text);
		mSeekbarPlayStatus = (SeekBar)view.findViewById(R.id.elapsed_time_seekbar);
		
		mSeekbarPlayStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A release that ends a long press on skip or back sends no seek; it only clears
				// the dragging flag.
				if (isLongClick()) {
					mSeeking = false;
					return;
				}
				// Bar progress is in seconds, matching the setMax in updateContentDuration.
				// Releasing at 75 therefore seeks to 75000 ms.
				mPlaybackManager.seek(seekBar.getProgress() * 1000L);
				mSeeking = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Do Nothing.
				// No process for progress change events.
			}
		});

		mSeekbarVolumeStatus = (MySeekBar)view.findViewById(R.id.volume_seekbar);

		// Provisional maximum from the manager. The first read reply in onVolumeChanged sets the
		// real maximum, and negative values are ignored.
		setMaxVolumeProgress(mPlaybackManager.getVolumeMax());

		// onTouch has no case for this bar and returns false, so the SeekBar still handles its own
		// touches.
		mSeekbarVolumeStatus.setOnTouchListener(this);

		// Every user step sends setVolume, and the release sends the final value. setVolume keeps
		// one request in flight, so a fast drag collapses into the first value plus the last one.
		mSeekbarVolumeStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setVolume(seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					setVolume(progress);
				}

			}
		});
		
		mPosText = (TextView)view.findViewById(R.id.elapsed_time_text);
		mLastText = (TextView)view.findViewById(R.id.duration_text);
		mVolumeDownButton = (ImageButton) view.findViewById(R.id.volume_down_button);
		mVolumeDownButton.setOnClickListener(this);
		mVolumeUpButton = (ImageButton) view.findViewById(R.id.volume_up_button);
		mVolumeUpButton.setOnClickListener(this);
		mFavoriteButton = (ImageButton) view.findViewById(R.id.favorite_button); 
		mFavoriteButton.setOnClickListener(this);
		mTidalFavoriteButton = (ImageButton) view.findViewById(R.id.tidal_favorite_button);
		mTidalFavoriteButton.setOnClickListener(this);
		mBackgourndView = (PlayingBackgroundView)view.findViewById(R.id.background_image_part);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This loader replaces the LIST_CACHE one from onCreate; onResume and onPause attach and
		// detach this fragment as its callback.
		mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.PLAYING_IMAGE);

		mDefaultImage = getResources().getDrawable( 
									BackgroundColorUtility.GetIDByColor( R.drawable.ic_music_l, getActivity()));

		// Width and height are 0 until layout has run. The first pass with a non-zero width
		// records the size, loads the jacket through the path that fits the current mode, and
		// removes the listener. Passes that still see width 0 keep it registered.
		mJacketImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mJacketViewWidth == 0) {
					mJacketViewWidth = mJacketImageView.getWidth(); 
					mJacketViewHeight = mJacketImageView.getHeight();
					if (!isSelectedSpotifySelector() && !isVTuner()) {
						updateJacketView();
					} else {
						updateJacketViewForSpotifyAndVtuner();
					}

					mJacketImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		// Applies the theme's text color to each of these views.
		TextView[] textViews =
		{
			mSpeakerNameTextView,
			mTextViewTitle, 
			mTextViewArtist, 
			mTextViewAlbum, 
			mPosText, 
			mLastText
		};

		for(TextView tv : textViews)
		{
			BackgroundColorUtility.SetColor( this, tv, R.color.white_theme_text_color);
		}

		//背景
		ImageView iv = ( ImageView )view.findViewById( R.id.background_image_overlay_part);
		BackgroundColorUtility.SetResource( this, iv, R.drawable.controller_base, true );
		//ジャケットイメージ
		iv = ( ImageView )view.findViewById( R.id.jacket_image_overlay );
		BackgroundColorUtility.SetResource( this, iv, R.drawable.home_jacket_filter, true );

		BackgroundColorUtility.SetResource( this, mSeekbarPlayStatus, R.drawable.seekbar_music_time, R.drawable.bar_tab_music_time );
		BackgroundColorUtility.SetResource( ( Object )this, ( View )mNextButton, R.drawable.button_play_control_ff, true);
		BackgroundColorUtility.SetResource( ( Object )this, ( View )mPrevButton, R.drawable.button_play_control_rew, true);
		BackgroundColorUtility.SetResource( ( Object )this, ( View )mStopButton, R.drawable.button_play_control_stop, true);
		BackgroundColorUtility.SetResource( this, mSeekbarVolumeStatus, R.drawable.seekbar_volume, R.drawable.bar_tab);
		BackgroundColorUtility.SetResource( ( Object )this, (View)view.findViewById( R.id.volmin_text), R.drawable.vol_min, true);
		BackgroundColorUtility.SetResource( ( Object )this, (View)view.findViewById( R.id.volmax_text), R.drawable.vol_max, true);
		//今聞いてるトップ　Volダウンボタン
		BackgroundColorUtility.SetResource( this, ( ImageView )view.findViewById( R.id.volume_down_button), R.drawable.btn_home_vol_down, false );
		//今聞いてるトップ　Volアップボタン
		BackgroundColorUtility.SetResource( this, ( ImageView )view.findViewById( R.id.volume_up_button), R.drawable.btn_home_vol_up, false);
		BackgroundColorUtility.SetResource( ( Object )this, (View)view.findViewById( R.id.eq_setting_button), R.drawable.button_equalizer, true);

		BackgroundColorUtility.SetResource( this,  mTidalFavoriteButton, R.drawable.p_btn_submenu, true);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// These registrations pair with the removals in onPause, so callbacks reach this fragment
		// only while it is resumed.
		mPlaybackManager.addPlaybackListener(mPlaybackListener);
		mQueueManager.addQueueListener(mQueueListener);
		mQueueManager.addLastQueueListener(mLastQueueSaveListener);
		DeviceManager.getInstance().addDeviceListener(this);
		mLoadBitmap.setLoadBitmapCallback(this);

		// Updates text and visibility before the timer and volume steps below, because those
		// depend on the same destination state.
		exchangeVisibleSongInfo();
		
		updateSpeakerDevice();
		updatePlayingSeekBar();
		
		// Polling starts only while playing and only for non-DMR destinations. Otherwise any
		// leftover timer is stopped.
		if (mPlaybackManager.isPlaying()) {
			//DMRの場合タイマー動かさない
			if(mPlaybackManager.getDestination().getDeviceType() != Device.DeviceType.DMR ){
				oneSecGetPosition(); 
			}
		} else {
			if (mTimerForPlayStatus != null) {
				mTimerForPlayStatus.cancel();
				mTimerForPlayStatus.purge();
				mTimerForPlayStatus = null;
			}
		}
		
		// The elapsed time is set only when DeviceManager reports the destination alive. For a
		// Spotify destination it also needs a current content, because without one the bar was
		// reset to defaults.
		if (DeviceManager.getInstance().isAlive(mPlaybackManager.getDestination())) {
			if (isSelectedSpotifySelector()) {
				if (mPlaybackManager == null || mPlaybackManager.getCurrentContent() != null) {
					setPlayTime((int)(mPlaybackManager.getPosition()/1000));
				}
			} else {
				setPlayTime((int)(mPlaybackManager.getPosition()/1000));
			}
		}
		
		
		if(DeviceManager.getInstance().isAlive(mPlaybackManager.getDestination())) {
		    // Through mIsGetVolume, the reply sets both the bar maximum and its progress.
		    getVolume();
		}

		changeImageOfPlayingButton();
		renewShuffleButton();
		renewRepeatButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaches the loader callback, so a bitmap that finishes while paused does not touch this
		// view.
		mLoadBitmap.setLoadBitmapCallback(null);
		mPlaybackManager.removePlaybackListener(mPlaybackListener);
		// While paused the playback listener is gone, so a volume reply could be lost. Clearing
		// the flags stops mIsSettingVolume from staying true and making later setVolume calls only
		// queue their values.
		resetVolumeFlag();
		DeviceManager.getInstance().removeDeviceListener(this);
		mQueueManager.removeQueueListener(mQueueListener);
		mQueueManager.removeLastQueueListener(mLastQueueSaveListener);
		if (mTimerForPlayStatus != null) {
			mTimerForPlayStatus.cancel();
			mTimerForPlayStatus.purge();
			mTimerForPlayStatus = null;
		}

		// If a long press is still held, a synthetic ACTION_UP is sent to that view, so whatever
		// the press started ends as if the finger had lifted.
		if(isLongClick()) {
			View view = getLongClickView();
			MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Util.cleanupView(mLayoutView);
		BackgroundColorUtility.resetTag( this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a favorite dialog that may still be attached under VTUNER_FAVORITE_DIALOG_TAG.
		UiUtils.removeFragment(this, VTUNER_FAVORITE_DIALOG_TAG);
	}

	/**
	 * Only the load event matters here: once the saved queue has been restored, the song info is
	 * redrawn from it.
	 */
	QueueManager.LastQueueSaveListener mLastQueueSaveListener = new QueueManager.LastQueueSaveListener() {

		@Override
		public void onLastQueueSaved(final QueueManager.Error e) {
			// Do Nothing
		}

		@Override
		public void onLastQueueLoaded(final QueueManager.Error e) {
			exchangeVisibleSongInfo();
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(v.getId())
		{
			// Returns false so the event is not consumed; any touch on the jacket opens the full
			// playing screen.
			case R.id.jacket_image://ジャケットイメージ
				((TabletActivity)this.getActivity()).startPlayingActivity();
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.play_button:
			// Taps that end a long press are ignored. Further taps are dropped whenever
			// UiUtils.isEnabledClick(500) returns false.
			if(isLongClick())
				return;
			if(!UiUtils.isEnabledClick(500))
				return;
			onClickPlayButton();
			break;
		case R.id.stop_button:
			if(isLongClick())
				return;
			if(!UiUtils.isEnabledClick(500)) 
				return;
			onClickStopButton();
			break;
		case R.id.ff_button:
			if(isLongClick())
			{
				return;
			}
			// For a Spotify destination, skip and back bypass the isEnabledClick gate.
			if( !isSelectedSpotifySelector())
			{
				if(!UiUtils.isEnabledClick(500))
				{
					return;
				}
			}
			
			onClickFfButton();
			break;
		case R.id.rew_button:
			if(isLongClick())
			{
				return;
			}
			if( !isSelectedSpotifySelector())
			{
				if(!UiUtils.isEnabledClick(500)) 
				{
					return;
				}
			}
			// Passes the last polled position in ms, then resets it to 0 until the next successful
			// poll.
			onClickRewButton( mPlaybackPosition);
			mPlaybackPosition = 0;
			break;
		case R.id.eq_setting_button: 
		
			//デバイス判定 
			String uuid = null; 
		
	
			// Works out the key for the HifiDeviceManager lookup from the destination type: the
			// UUID for DMR and isTechnics devices, the MAC address for Bluetooth. Any other
			// UpnpDevice leaves uuid null unless it is STG30.
			if(PlaybackManager.getInstance().getDestination().isDmr()) 
			{ //DLNA
				uuid = ((UpnpDevice)PlaybackManager.getInstance().getDestination()).getUuid();
			}
			else if(PlaybackManager.getInstance().getDestination().isBluetooth()) 
			{ //BT
				uuid = ((BluetoothDevice) PlaybackManager.getInstance().getDestination()).getMac(); 
			} 
			else if( PlaybackManager.getInstance().getDestination().isTechnics()) 
			{ //Technics 
				uuid = ((TechnicsDevice) PlaybackManager.getInstance().getDestination()).getUuid(); 
			} 
			else if( PlaybackManager.getInstance().getDestination() instanceof UpnpDevice) 
			{ 
				UpnpDevice dest = (UpnpDevice)PlaybackManager.getInstance().getDestination();
				// An STG30 destination is matched to a TechnicsDevice by its USB DAC model name. A
				// Ver1 model opens EqDialogFragment, any other model opens player settings, and no
				// match shows an error. The break then leaves the switch.
				if( dest.getDeviceType() == Device.DeviceType.STG30 )
				{ //STG30
					//Ver.2以降の場合はTechnicsDeviceとして画面を確立させ接続できる
					TechnicsDevice tecdev = HifiDeviceManager.getInstance().
							getTechnicsDeviceByName( dest.getUsbDacModel());
					
					if( tecdev != null)
					{
						if( tecdev.isModelVer1())
						{
							EqDialogFragment.newInstance().show( getFragmentManager(), null);
						}
						else
						{
							onClickPlayerSettingsButton( tecdev.getUuid());
						}
					}
					else
					{	
						String err = getString( R.string.stg30_dac_player_err);
						AlertDialogFragment.newInstance( this, err).show( getFragmentManager(), err);			
					}
					break;
				}
			}
				
			//デバイスに対応した情報を取得する 
			TechnicsDevice device = 
					HifiDeviceManager.getInstance().getTechnicsDevice(uuid); 
					
			//EQ取得 
			if( device == null)
			{ 
				String sTonectl = getString( R.string.guide_tone_control_dlna);
				AlertDialogFragment.newInstance(this, sTonectl).show(getFragmentManager(), sTonectl); 
			}
			else
			{
				// On phones every found device goes through the asynchronous EQ check. On tablets
				// only Ver1 models do; others go straight to player settings. The answer arrives
				// in hasEQ, and the wait dialog closes itself after 30 s.
				if(!UiUtils.isTablet( getActivity()))
				{
					mEqWaitDialog = WaitDialogFragment.newInstance(false, 30 * 1000, this);
					mEqWaitDialog.show(getFragmentManager(), null);
					mPlaybackManager.asycHaveEQ();
					mIsPressEqButton = true;
				}
				else
				{
					if( device.isModelVer1())
					{
						mEqWaitDialog = WaitDialogFragment.newInstance(false, 30 * 1000, this);
						mEqWaitDialog.show(getFragmentManager(), null);
						mPlaybackManager.asycHaveEQ();
						mIsPressEqButton = true;												
					}
					else
					{
						onClickPlayerSettingsButton( uuid);
					}
						
				}
			}
	 
			
			break;
		case R.id.speaker_button:
			if(mPlaybackManager != null && mPlaybackManager.getDestination()!=null) {
				// Speaker choice is refused while the queue belongs to a TechnicsQueue.
				if( mQueueManager.isTechnicsQueue() )
				{
					showCannotSelectSpeakerDialog();
				}
				else
				{
					onClickSpeakerButton(this);
				}
			}
			break;
		case R.id.repeat_button:
			if(isLongClick())
				return;
			if (!UiUtils.isEnabledClick(500))
			{
				return;
			}
			// For a Spotify destination, repeat is changed on the device only when
			// isTechnicsModelVer4orOver. The icon is then redrawn by later PlaybackListener
			// callbacks. For a local queue it is redrawn at once.
			if ( isSelectedSpotifySelector() )
			{
				Device currentDestination =  mPlaybackManager.getDestination();
				if( currentDestination != null && currentDestination.isTechnicsModelVer4orOver())
				{
					mPlaybackManager.nextRepeat();
				}
				else
				{
					String message = getString( R.string.spotify_msg_repeat);
					AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
				}
			}
			else
			{
				mQueueManager.nextRepeat();
				renewRepeatButton();
			}

			// Every repeat tap that passes the gates counts toward a debug trigger while it is
			// valid. The sixth tap toggles the mode, and changeTidalHttpDebugMode resets the
			// count.
			TidalManager tidalManager = TidalManager.getInstance();
			if (tidalManager.isValidTidalHttpDebug()) {
				tidalManager.incrementTidalHttpDebugModeTriggerCount();
				if (6 == tidalManager.getTidalHttpDebugModeTriggerCount()) {
					changeTidalHttpDebugMode();
				}
			}
			break;
		case R.id.shuffle_button:
			if(isLongClick())
				return;
			if(!UiUtils.isEnabledClick(500)) {
				return;
			}
			// Same split as repeat: the device's random mode for Spotify, otherwise the queue's
			// shuffle with an immediate icon redraw.
			if( isSelectedSpotifySelector() )
			{
				Device currentDestination =  mPlaybackManager.getDestination();
				if( currentDestination != null && currentDestination.isTechnicsModelVer4orOver())
				{
					mPlaybackManager.nextRandom();
				}
				else
				{
					String str = getString(R.string.spotify_msg_shuffle);
					AlertDialogFragment.newInstance(this, str).show(getFragmentManager(), str);
				}
			}
			else
			{
				mQueueManager.nextRandom();
				renewShuffleButton();
			}

			break;
		case R.id.play_info_text:
			((TabletActivity)this.getActivity()).startPlayingActivity();

			break;
		case R.id.volume_down_button:
		case R.id.volume_up_button:
			// One step is mVolumeStep from the last onVolumeChanged, clamped to [0, max]. With
			// progress 48, step 5 and max 50, up gives 53, which becomes 50; down from 3 gives -2,
			// which becomes 0. With a step of 0 the same value is sent again.
			int volume = mSeekbarVolumeStatus.getProgress();			
			if (id == R.id.volume_down_button) {
				volume -= mVolumeStep;
			} else {
				volume += mVolumeStep;
			}
			// 制限をかける
			int maxVol = mSeekbarVolumeStatus.getMax();
			if (maxVol < volume) {
				volume = maxVol;
			} 
			if (volume < 0 )
			{
				volume = 0;
			}
			
			setVolumeProgress(volume);
			setVolume(volume);
			break;
		case R.id.favorite_button: 
			FavoriteDialogFragment.newInstance(this).show(getFragmentManager(), VTUNER_FAVORITE_DIALOG_TAG);
			break; 
		case R.id.tidal_favorite_button: 
			
			// Only a TIDAL queue with a current content opens the favorite dialog, which is
			// labelled with the title shown on screen.
			if (null != mQueueManager && mQueueManager.isTidalQueue()) {
				mClickContent  = mQueueManager.getCurrentContent(); 
				if (null != mClickContent) {
					TidalFavoriteDialogFragment fragment = TidalFavoriteDialogFragment.newInstance( this);
					fragment.setSongTitle( mTextViewTitle.getText());
					fragment.show(getFragmentManager(), "tidal_favorite_dialog_tag");
				}
			}
			break; 
			
		default:
			break;
		}
	}

	/**
	 * True whenever TabletActivity reports any non-null vTuner mode; false while detached. The
	 * activity must be a TabletActivity.
	 */
	private boolean isVTuner() {
		Activity currentActivity = getActivity();
		if (currentActivity == null) {
			return false;
		}
		VTunerMode vTunerMode= ((TabletActivity)currentActivity).getVTunerMode();
		if (vTunerMode == null) {
			return false;
		}
		return true;

	}

	// Spotifyが選ばれている場合はtrueを返す
	private boolean isSelectedSpotifySelector() {
		// Null-safe. It returns false when there is no manager or no destination.
		if (mPlaybackManager == null) {
			return false;
		}

		Device speaker = mPlaybackManager.getDestination();
		if (speaker == null) {
			return false;
		}

		return speaker.isSpotify();
	}
	
	private boolean isTidalPlayer() {
		if (mPlaybackManager == null) {
			return false;
		}

		Device speaker = mPlaybackManager.getDestination();
		if (speaker == null) {
			return false;
		}

		return speaker.isTidal();
	}


	@Override
	public boolean onLongClick(View v) {
		
		// デバイス情報の存在チェック
		Content cont = mQueueManager.getCurrentContent();
		// Finds the device that decides whether seeking is allowed. It uses the current content's
		// source device; failing that, for a non-DMR destination that isTechnics, the registered
		// TechnicsDevice with the same UUID. If nothing is found, the press is consumed without
		// action.
		Device dev = null;
		if( cont != null)
		{
			dev = cont.getSourceDevice();
		}
		if( dev == null)
		{
			if( !mPlaybackManager.getDestination().isDmr() )
			{
				Device dest = mPlaybackManager.getDestination();
				if( dest != null && dest.isTechnics())
				{
					dev = ( Device)HifiDeviceManager.getInstance().
							getTechnicsDevice( ((TechnicsDevice)dest).getUuid());
				}
			}
			
			if( dev == null)
			{
				return true;
			}
		}
		switch(v.getId())
		{
			case R.id.rew_button:
				// On a TechnicsQueue the device's current selector decides. USB and SPOTIFY show
				// the seek error, TIDAL shows its own error, and any other selector starts
				// long-press rewind from mPlaybackPosition. This needs dev to be a TechnicsDevice.
				if( mQueueManager.isTechnicsQueue() )
				{
					TechnicsDevice tdev = ( TechnicsDevice)dev; 
					//(Hifi)
					Selector sel = tdev.getCurrentSelector();
					if( sel == Selector.USB || sel == Selector.SPOTIFY)
					{
						showSeekErrorDialog();
					}
					else if( sel == Selector.TIDAL)
					{
						showTidalSeekErrorDialog();
					}
					else
					{
						onLongClickRewButton( v, mPlaybackPosition);
					}
				}
				else
				{
					// Outside a TechnicsQueue, only a Spotify destination refuses seeking.
					if( isSelectedSpotifySelector() )
					{
						showSeekErrorDialog();
					}
					else
					{
						onLongClickRewButton(v, mPlaybackPosition);
					}
				}
				break;
			case R.id.ff_button:
				if( mQueueManager.isTechnicsQueue() )
				{
					TechnicsDevice tdev = ( TechnicsDevice)dev; 
					//(Hifi)
					Selector sel = tdev.getCurrentSelector();
					if( sel == Selector.USB || sel == Selector.SPOTIFY)
					{
						showSeekErrorDialog();
					}
					else if( sel == Selector.TIDAL)
					{
						showTidalSeekErrorDialog();
					}
					else{
						onLongClickFfButton(v, mPlaybackPosition);
					}
				}
				else
				{
					if( isSelectedSpotifySelector() )
					{
						showSeekErrorDialog();
					}
					else
					{
						onLongClickFfButton(v, mPlaybackPosition);
					}
				}
				break;
			default:
				return false;
		}
		// Returning true tells the framework the long press was handled, so no onClick follows
		// when the finger lifts.
		return true;
	}

	/**
	 * 有効状態のスピーカーデバイス名を画面に反映する
	 */
	private void updateSpeakerDevice() {
		// Does nothing when there is no destination. Otherwise it shows the name, sets the
		// disabled-looking speaker icon for a TechnicsQueue, and hands the destination to the
		// one-argument overload.
		if (mPlaybackManager.getDestination() != null) {
			mSpeakerNameTextView.setText(mPlaybackManager.getDestination().getName());
			if( mQueueManager.isTechnicsQueue() ) 
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mSelectSpeakerButton, R.drawable.btn_speaker_d, true);
			} 
			else 
			{ 
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mSelectSpeakerButton, R.drawable.button_speaker, true);
			}
			updateSpeakerDevice(mPlaybackManager.getDestination());
		}
	}

	/**
	 * スピーカーデバイスの種別でボタンを切り替え
	 */
	public void changeSpeakerDevice( boolean techdev)
	{
		// Lets other code set the speaker icon directly: btn_speaker_d when techdev is true,
		// button_speaker otherwise.
		if( techdev)
		{
			BackgroundColorUtility.SetResource( ( Object )this, ( View )mSelectSpeakerButton, R.drawable.btn_speaker_d, true);
		}
		else
		{
			BackgroundColorUtility.SetResource( ( Object )this, ( View )mSelectSpeakerButton, R.drawable.button_speaker, true);
		}
	}
	
	/**
	 * シャッフルボタンを設定値に従って変更する
	 */
	public void renewShuffleButton()
	{
		// For a Spotify destination the state comes from PlaybackManager, otherwise from
		// QueueManager. A value other than ON or OFF leaves the icon as it is.
		if( isSelectedSpotifySelector() )
		{
			if( mPlaybackManager.getRandom() == Queue.RandomSwitch.ON)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRandomButton, R.drawable.btn_shuffle_n, true);
			}
			else if( mPlaybackManager.getRandom() == Queue.RandomSwitch.OFF)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRandomButton, R.drawable.btn_shuffle_d, true);
			}
		}
		else
		{
			if( mQueueManager.getRandom() == Queue.RandomSwitch.ON)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRandomButton, R.drawable.btn_shuffle_n, true);
			}
			else if( mQueueManager.getRandom() == Queue.RandomSwitch.OFF)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRandomButton, R.drawable.btn_shuffle_d, true);
			}	
		}
	}

	/**
	 * リピートボタンを設定値に従って変更する
	 */
	public void renewRepeatButton()
	{
		// Same source split as renewShuffleButton. ALL, ONE and NONE each get their own icon; any
		// other value leaves it unchanged.
		if( isSelectedSpotifySelector() )
		{
			if( mPlaybackManager.getRepeat() == Queue.RepeatType.ALL)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_n, true);
			}
			else if( mPlaybackManager.getRepeat() == Queue.RepeatType.ONE)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_1_n, true);
			}
			else if( mPlaybackManager.getRepeat() == Queue.RepeatType.NONE)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_d, true);
			}
		}
		else
		{
			if( mQueueManager.getRepeat() == Queue.RepeatType.ALL)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_n, true);
			}
			else if( mQueueManager.getRepeat() == Queue.RepeatType.ONE)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_1_n, true);
			}
			else if( mQueueManager.getRepeat() == Queue.RepeatType.NONE)
			{
				BackgroundColorUtility.SetResource( ( Object )this, ( View )mRepeatButton, R.drawable.btn_roop_d, true);
			}	
		}		
	}
	
	/**
	 * 再生状態に従って再生・一時停止ボタンを変更する
	 */
	public void changeImageOfPlayingButton() {
		if (mPlaybackManager.isPlaying()) {
			BackgroundColorUtility.SetResource( ( Object )this, ( View )mPlayButton, R.drawable.button_pause, true);
		} else {
			BackgroundColorUtility.SetResource( ( Object )this, ( View )mPlayButton, R.drawable.button_play_control_play, true);
		}
	}

	private void updateJacketView() {
		
		Content currentContent = mQueueManager.getCurrentContent();
		Device device = currentContent != null ? currentContent.getSourceDevice() : null;
		
		// Nothing is loaded until the view is measured and both a loader and a current queue
		// content exist. Otherwise the themed default icon is shown and the background is hidden.
		if (mJacketViewWidth > 0 && mJacketViewHeight > 0 && mLoadBitmap != null && currentContent != null) {
			// TechnicsDevice sources, unless the destination is a TIDAL player, get a generated
			// gradation jacket instead of a loaded bitmap. It is keyed by the content ID parsed as
			// an int, or -1 if that is not numeric.
			if (device != null && device.isTechnics() && !isTidalPlayer())
			{
				Drawable dra = null;
				int id = -1;
				try {
					id = Integer.parseInt(currentContent.getContentId());
				} catch( NumberFormatException ex) {
				}
				TechnicsDevice tdev = (TechnicsDevice)device;
				Selector sel = tdev.getCurrentSelector();
				// USB and CD MP3 use ID + 1, so "4" gives 5 and a non-numeric ID gives 0. CDDA
				// uses the raw ID at 190×190. Any other selector leaves dra null and falls back to
				// the default icon.
				if( sel == Selector.USB)
				{
					id++;
					dra = GradationJacketFactory.getGradationJacket(getActivity(), 
							id, R.drawable.ic_thum_cd);
				}
				else if( sel == Selector.CD)
				{
					if( tdev.isCdTypeCDMP3())
					{
						id++;
						dra = GradationJacketFactory.getGradationJacket(getActivity(), 
								id, R.drawable.ic_thum_cd);
					}
					else if( tdev.isCdTypeCDDA())
					{
						dra = GradationJacketFactory.getGradationJacket(getActivity(), 
																id, 
																190, 
																190);
					}
				}
				if( dra != null ) {
					mJacketImageView.setImageDrawable(dra);
					mBackgourndView.setVisibility(View.INVISIBLE);
				} else {
					//Defaultアイコン
					mJacketImageView.setImageResource(
								BackgroundColorUtility.GetIDByColor( R.drawable.ic_music_l, getActivity()));
				}
				
			}
			else
			{
				// Tags the view with the content being loaded. If the loader has not processed
				// this content yet, a placeholder is shown meanwhile. The result arrives
				// asynchronously in onLoadedBitmap.
				mJacketImageView.setTag(mQueueManager.getCurrentContent());
				if (!mLoadBitmap.isProcessed(mQueueManager.getCurrentContent())) {
					mJacketImageView.setImageResource(
					BackgroundColorUtility.GetIDByColor( R.drawable.ic_music_l, getActivity()));
					mBackgourndView.setVisibility(View.INVISIBLE);
				}

				mLoadBitmap.doLoadBitmap(mJacketImageView, mQueueManager.getCurrentContent(), mJacketViewWidth, mJacketViewHeight);
			}

		} else {
			mJacketImageView.setImageResource(
					BackgroundColorUtility.GetIDByColor( R.drawable.ic_music_l, getActivity()));
			mBackgourndView.setVisibility(View.INVISIBLE);
		}
	}

	private void updateJacketViewForSpotifyAndVtuner() {

		// Kept in a field because the fallback timer below reads the content when it fires, not
		// when it was scheduled.
		mCurrentContent = mPlaybackManager.getCurrentContent();

		// With no artwork URI, vTuner content gets a gradation radio jacket and everything else
		// gets the default image.
		if (mLoadBitmap == null || mCurrentContent == null ) {
			showDefaultJacket();
		} else if (mCurrentContent.getArtworkUri() == null || mCurrentContent.getArtworkUri().isEmpty()) {
			if (isVTuner()) {
				showvTunerDefaultJacket(mCurrentContent);
			} else {
				showDefaultJacket();
			}
		} else {
			mJacketImageView.setTag(mCurrentContent);
			if (!mLoadBitmap.isProcessed(mCurrentContent)) {
				// Only one fallback timer may be pending, so an earlier one is cancelled before
				// the jacket is hidden and a new 500 ms timer starts.
				if (mBitmapDefaultTimer != null) {
					mBitmapDefaultTimer.cancel();
					mBitmapDefaultTimer.purge();
					mBitmapDefaultTimer = null;
				}

				mJacketImageView.setVisibility(View.INVISIBLE);
				final Handler handler = new Handler();
				mBitmapDefaultTimer = new Timer();
				mBitmapDefaultTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on a background thread, so the view changes are posted to
						// a Handler created on the calling UI thread. If onLoadedBitmap arrives
						// first it cancels this timer, and the default never replaces real
						// artwork.
						handler.post(new Runnable() {
							@Override
							public void run() {
								mJacketImageView.setVisibility(View.VISIBLE);
								if (isVTuner()) {
									showvTunerDefaultJacket(mCurrentContent);
								} else {
									showDefaultJacket();
								}
								
								if (mBitmapDefaultTimer != null) {
									mBitmapDefaultTimer.cancel();
									mBitmapDefaultTimer.purge();
									mBitmapDefaultTimer = null;
								}
							}
						});
					}
				}, BITMAP_DEFALULT_TIMEOUT);
			}

			mLoadBitmap.doLoadBitmap(mJacketImageView, mCurrentContent, mJacketViewWidth, mJacketViewHeight);
		}
		
	}

	private void showDefaultJacket() {
		mJacketImageView.setImageDrawable(mDefaultImage);
		mBackgourndView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The content ID parsed as an int plus one is the gradation key: "7" gives 8, and a
	 * non-numeric ID gives 0.
	 */
	private void showvTunerDefaultJacket(Content vTunerContent) {
		int contentId = -1;
		try {
			contentId = Integer.parseInt(vTunerContent.getContentId());

		} catch (NumberFormatException ex) {
		}

		contentId++;

		Drawable gradationdrawable = GradationJacketFactory.getGradationJacket(getActivity(),
				contentId, R.drawable.ic_thum_radio);
		if (gradationdrawable != null) {
			mJacketImageView.setImageDrawable(gradationdrawable);
			mBackgourndView.setVisibility(View.INVISIBLE);
		}else {
			mJacketImageView.setImageDrawable(mDefaultImage);
		}
		mBackgourndView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Precondition: image must be a BitmapDrawable, because it is cast without a check.
	 */
	private void showJacket(Drawable image)
	{
		Bitmap b;
		b = ((BitmapDrawable)image).getBitmap();
		mJacketImageView.setImageBitmap(b);
	}

	private void setPlayTime(int secondsTemp)
	{
		// During pregap the bar stays at 0 and the text counts with a leading minus; for 3 s it is
		// "-" followed by toTimeString(3).
		if (mPlaybackManager.isPregapPlay()) {
			mSeekbarPlayStatus.setProgress(0);
			mPosText.setText("-" + UiUtils.toTimeString(secondsTemp));
		} else {
			mSeekbarPlayStatus.setProgress(secondsTemp);
			mPosText.setText(UiUtils.toTimeString(secondsTemp));
		}
	}

	private void oneSecGetPosition() {
		
		// Cancels any running poll first, so at most one timer ever polls.
		if (mTimerForPlayStatus != null) {
			mTimerForPlayStatus.cancel();
			mTimerForPlayStatus.purge();
			mTimerForPlayStatus = null;
		}

		if (mTimerForPlayStatus == null) {

			mTimerForPlayStatus = new Timer();		
			// First tick at once, then every 1000 ms. Each tick posts getPosition to the main
			// thread, and the answer reaches the display through onGetPositionComplete.
			mTimerForPlayStatus.schedule( new TimerTask() {
				@Override
				public void run() {
					mHandlerForPlayStatus.post(new Runnable() {
						@Override
						public void run() {
							mPlaybackManager.getPosition();
						}
					});
				}
			}, 0, COUNTDOWN_MAX_FOR_PLAYSTATUS);
		}
	}


	PlaybackListener mPlaybackListener = new PlaybackListener() {

		@Override
		public void onConnectionDevice(boolean toJacket) {
			// After a device connection the volume is read again, the speaker and seek bar are
			// refreshed, and the song info is redrawn only when toJacket is true.
			getVolume();
			updateSpeakerDevice();
			updatePlayingSeekBar();
			if(toJacket) {
				exchangeVisibleSongInfo();
			}
		}

		@Override
		public void onChangedState(boolean toPlay) {
			updateSpeakerDevice();
			updatePlayingSeekBar();
			if( isSelectedSpotifySelector() )
			{
				renewRepeatButton();
				renewShuffleButton();
			}
		}

		@Override
		public void onPlaybackError(PlaybackError error) {
			// Clears the volume flags, so a failed set does not leave later setVolume calls
			// queuing behind a reply that never comes.
			resetVolumeFlag();
		}

		@Override
		public void onPlayStateChanged(PlayState state) {
			changeImageOfPlayingButton();

			// PLAYING starts polling for non-DMR destinations. PAUSE or STOP stops it and asks for
			// one final position, so the display shows where playback stopped.
			if (state == PlayState.PLAYING) {
				//DMRの場合タイマー動かさない
				if(mPlaybackManager.getDestination().getDeviceType() != Device.DeviceType.DMR ){
					oneSecGetPosition(); 
				}
			} else if (state == PlayState.PAUSE || state == PlayState.STOP) {
				if (mTimerForPlayStatus != null) {
					mTimerForPlayStatus.cancel();
					mTimerForPlayStatus.purge();
					mTimerForPlayStatus = null;
				}
				mPlaybackManager.getPosition();
			}
			if( isSelectedSpotifySelector() )
			{
				renewRepeatButton();
				renewShuffleButton();
			}
		}

		@Override
		public void onGetPositionComplete(PlaybackError error, long position) {
			// A Spotify destination without content has had its times reset, so position reports
			// are ignored.
			if(isSelectedSpotifySelector() && mPlaybackManager != null && mPlaybackManager.getCurrentContent() == null )
			{
				return;
			}
			
			if( !mSeeking)
			{
				// On error mPlaybackPosition drops to 0, yet the bar and text still take the
				// reported position. For example 125400 ms shows 125 s.
				if (error == PlaybackError.OK) {
					mPlaybackPosition = position;
				} else {
					mPlaybackPosition = 0;
				}
				setPlayTime((int)(position/1000));
			}

			if( isSelectedSpotifySelector() )
			{
				renewRepeatButton();
				renewShuffleButton();
			}
			
		}


		@Override
		public void onContentInfoChanged(PlaybackError error, int position) {
			exchangeVisibleSongInfo();
		}


		@Override
		public void onVolumeChanged(PlaybackError error, boolean bMute, int volumeInt, int maxInt, int volumeStep) {
			// Each reply or notification updates the step used by the volume buttons.
			mVolumeStep = volumeStep;
			if(error == PlaybackError.OK_NOTIFY_VOLUME) {
				if(mLastUpdateVolume + 1000 < System.currentTimeMillis()) {
					// 一定時間たっていればSeekBarの状態更新OK
					setVolumeProgress(volumeInt);
				}
			}else {
				// A pending read sets max and progress and clears the flag. Otherwise the reply
				// answers a set, so the in-flight flag is cleared and any queued value is sent.
				// For example, a fast drag through 10, 11, 12, 13 sends 10, queues 13, then sends
				// 13 when 10's reply arrives. Without a queued value, a DMR keeps the bar as the
				// user left it; other destinations sync it to the reported volume.
				if(mIsGetVolume) {
					// VolumeBar最大値設定
					setMaxVolumeProgress(maxInt);
					// VolumeBarの状態更新
					setVolumeProgress(volumeInt);
					// 接続直後フラグのクリア
					 mIsGetVolume = false;
			    	
			    } else {
			    	// 通知無し
					mIsSettingVolume = false;
					
					if(isDmr()) {
						// DLNAプレイヤーの場合
						if (mLaterSetVolume != -1) {
							// 他に変更されている場合
							//「mLaterSetVolume」の音量に更新
							setVolume(mLaterSetVolume);
						}
					} else {
						//DLNAプレイヤー以外の場合
						if (mLaterSetVolume != -1) {
							// 後に変更されている場合
							//「mLaterSetVolume」の音量に更新
							setVolume(mLaterSetVolume);	
						} else {
							// 変更されていない場合
							setVolumeProgress(volumeInt);
				    	}
					}
				}			
			}
		}

		@Override
		public void onConnectionDeviceForRestartPlayer(boolean toJacket) {
		}
		
		@Override
		public void hasEQ(PlaybackError error, boolean bHasEQ) {
			// Answers this fragment did not ask for are dropped. An error reply only closes the
			// wait dialog, with no follow-up dialog.
			if (!mIsPressEqButton) {
				return;
			}
			mIsPressEqButton = false;
			if (mEqWaitDialog != null) {
				mEqWaitDialog.dismiss();
				mEqWaitDialog = null;
			}
			if(error == PlaybackError.OK ) {
				if (bHasEQ) {
					onClickEqSettingButton();
				} else {
					showCannotSelectEqualizerDialog();
				}
			}
		}

		@Override
		public void onShowWaitDialog() {
		}

		@Override
		public void onDismissWaitDialog() {
		}

		@Override
		public void onChangeTidalPlayer(PlaybackError error) {
			
		}
	};


	@Override
	public void onDismissSelectSpeakerDialog() {
		updateSpeakerDevice();
		updatePlayingSeekBar();
	}

	/**
	 * 通信内容により関連項目を表示/非表示にする
	 */
	public void exchangeVisibleSongInfo()
	{
		// The Spotify layout shows transport, repeat and shuffle, hides both favorite buttons and
		// the blurred background, and fills itself from PlaybackManager's current content. With no
		// content the text is hidden and both times return to their defaults.
		if( isSelectedSpotifySelector() )
		{
			mSpotifyTextView.setVisibility( View.VISIBLE);
			mBackgourndView.setVisibility(View.INVISIBLE);
			mRepeatButton.setVisibility( View.VISIBLE);
			mRandomButton.setVisibility( View.VISIBLE);
			mFavoriteButton.setVisibility( View.GONE); 
			mTidalFavoriteButton.setVisibility(View.INVISIBLE);
			mPrevButton.setVisibility( View.VISIBLE);
			mNextButton.setVisibility( View.VISIBLE);

			Content cont = mPlaybackManager.getCurrentContent();
			if( cont != null ) {

				mJacketImageView.setVisibility( View.VISIBLE);
				mTextViewTitle.setVisibility( View.VISIBLE);
				mTextViewArtist.setVisibility( View.VISIBLE);
				mTextViewAlbum.setVisibility( View.VISIBLE);
				mTextViewPlayInfo.setVisibility( View.VISIBLE);
				mSeekbarPlayStatus.setVisibility( View.VISIBLE);
				mPosText.setVisibility( View.VISIBLE);
				mLastText.setVisibility( View.VISIBLE);

				setSongInfoFromContent( cont);
				updateContentDuration(); 
				updateJacketViewForSpotifyAndVtuner();
				renewRepeatButton();
				renewShuffleButton();
			} else {
				mJacketImageView.setVisibility( View.VISIBLE);
				mTextViewTitle.setVisibility( View.INVISIBLE);
				mTextViewArtist.setVisibility( View.INVISIBLE);
				mTextViewAlbum.setVisibility( View.INVISIBLE);
				mTextViewPlayInfo.setVisibility( View.INVISIBLE);
				mPosText.setText( R.string.default_elapsed_time);
				mLastText.setText( R.string.default_elapsed_time);
				showDefaultJacket();
			}
		} else if (isVTuner()) {
			// The vTuner layout shows the favorite button but hides skip, back, repeat and
			// shuffle. The title view shows the content's artist field, while the artist and album
			// views are GONE.
			mFavoriteButton.setVisibility( View.VISIBLE);
			mTidalFavoriteButton.setVisibility(View.INVISIBLE);
			updateFavoriteButton(); 
			mPrevButton.setVisibility( View.INVISIBLE);
			mNextButton.setVisibility( View.INVISIBLE);
			mRepeatButton.setVisibility( View.INVISIBLE);
			mRandomButton.setVisibility( View.INVISIBLE);
			
			mSpotifyTextView.setVisibility( View.INVISIBLE);

			Content cont = mPlaybackManager.getCurrentContent();

			if( cont != null ) {

				mJacketImageView.setVisibility( View.VISIBLE);
				mTextViewTitle.setVisibility( View.VISIBLE);
				mTextViewArtist.setVisibility( View.GONE);
				mTextViewAlbum.setVisibility( View.GONE);
				mTextViewPlayInfo.setVisibility( View.VISIBLE);

				mTextViewTitle.setText(cont.getArtist());
				updateJacketViewForSpotifyAndVtuner();
			} else {
				mJacketImageView.setVisibility( View.INVISIBLE);
				mTextViewTitle.setVisibility( View.INVISIBLE);
				mTextViewArtist.setVisibility( View.GONE);
				mTextViewAlbum.setVisibility( View.GONE);
				mTextViewPlayInfo.setVisibility( View.INVISIBLE);

				showDefaultJacket();
			}

		}
		else
		{
			// The queue layout reads QueueManager's current content. The TIDAL favorite button
			// appears only for a TIDAL queue, and the jacket goes through updateJacketView.
			if( mQueueManager.getCurrentContent() == null ) {
				//コンテンツがない場合
				mJacketImageView.setVisibility( View.INVISIBLE);
				mTextViewTitle.setVisibility( View.INVISIBLE);
				mTextViewArtist.setVisibility( View.INVISIBLE);
				mTextViewAlbum.setVisibility( View.INVISIBLE);
				mTextViewPlayInfo.setVisibility( View.INVISIBLE);
				mLastText.setText( "--:--");
				mSpotifyTextView.setVisibility( View.INVISIBLE);
				mBackgourndView.setVisibility(View.INVISIBLE);

				mFavoriteButton.setVisibility( View.GONE); 
				mTidalFavoriteButton.setVisibility(View.INVISIBLE);
				mPrevButton.setVisibility( View.VISIBLE);
				mNextButton.setVisibility( View.VISIBLE);
				mRepeatButton.setVisibility( View.VISIBLE);
				mRandomButton.setVisibility( View.VISIBLE);
			}
			else
			{
				//通常の場合
				mJacketImageView.setVisibility( View.VISIBLE);
				mTextViewTitle.setVisibility( View.VISIBLE);
				mTextViewArtist.setVisibility( View.VISIBLE);
				mTextViewAlbum.setVisibility( View.VISIBLE);
				mTextViewPlayInfo.setVisibility( View.VISIBLE);
				mSpotifyTextView.setVisibility( View.INVISIBLE);
				mBackgourndView.setVisibility(View.VISIBLE);

				mFavoriteButton.setVisibility( View.GONE); 
				if (mQueueManager.isTidalQueue()) {
					mTidalFavoriteButton.setVisibility( View.VISIBLE);
				} else {
					mTidalFavoriteButton.setVisibility( View.INVISIBLE);
				}
				mPrevButton.setVisibility( View.VISIBLE);
				mNextButton.setVisibility( View.VISIBLE);
				mRepeatButton.setVisibility( View.VISIBLE);
				mRandomButton.setVisibility( View.VISIBLE);

				setSongInfoFromContent(mQueueManager.getCurrentContent());
				updateJacketView();
				updateContentDuration();
				renewRepeatButton();
				renewShuffleButton();
			}
		}
		
	}

	private void setSongInfoFromContent(Content cont) {
		if (cont != null) {

			// On a TechnicsQueue that is neither TIDAL nor a Spotify destination, getUsbTitle
			// replaces getTitle. Null fields count as "".
			if (cont.getTitle() != null) {
				if (mQueueManager.isTechnicsQueue()) {
					if (mQueueManager.isTidalQueue() || isSelectedSpotifySelector()) {
						mEqualsSongTitle = cont.getTitle();
					} else {
						mEqualsSongTitle = cont.getUsbTitle();
					}
				} else {
					mEqualsSongTitle = cont.getTitle();
				}
			} else {
				mEqualsSongTitle = "";
			}

			if (cont.getTrackArtist() != null) {
				mEqualsArtist = cont.getTrackArtist();
			} else {
				mEqualsArtist = "";
			}

			if (cont.getAlbum() != null) {
				mEqualsAlbum = cont.getAlbum();
			} else {
				mEqualsAlbum = "";
			}

			// Current view text is compared with the wanted values. A repeated notification for
			// the same song therefore makes no setText call.
			if (mTextViewTitle.getText() != null) {
				mSongTitle = String.valueOf(mTextViewTitle.getText());
			} else {
				mSongTitle = "";
			}
			if (mTextViewArtist.getText() != null) {
				mArtist = String.valueOf(mTextViewArtist.getText());
			} else {
				mArtist = "";
			}
			if (mTextViewAlbum.getText() != null) {
				mAlbum = String.valueOf(mTextViewAlbum.getText());
			} else {
				mAlbum = "";
			}

			if (!mSongTitle.equals(mEqualsSongTitle)) {
				if (mQueueManager.isTechnicsQueue()) {
					if (mQueueManager.isTidalQueue() || isSelectedSpotifySelector()){
						mTextViewTitle.setText(cont.getTitle());
					} else {
						mTextViewTitle.setText(cont.getUsbTitle());
					}
				} else {
					mTextViewTitle.setText(cont.getTitle());
				}
			}
			if (!mArtist.equals(mEqualsArtist)) {
				mTextViewArtist.setText(cont.getTrackArtist());
			}
			if (!mAlbum.equals(mEqualsAlbum)) {
				mTextViewAlbum.setText(cont.getAlbum());
			}
		}
	}

	private void updateContentDuration(){
		// The duration in ms becomes seconds, which is also the bar's maximum, matching the
		// seconds used by setPlayTime and seek.
		mCurrentContentDuration = mPlaybackManager.getContentDuration();
		int dur = (int)(mCurrentContentDuration/1000);
		mSeekbarPlayStatus.setMax(dur);
		// Formats m:ss. A value of 7 gives "0:07", 45 gives "0:45", and 125 gives m=2, s=5, shown
		// as "2:05". At 0 both texts fall back to placeholders, and 60000 s or more shows
		// "999:59".
		if( dur < CONTENT_DURATION_LIMIT) {
			if( dur < 10) {
				mLastText.setText("0:0" + dur);
				if(dur == 0) {
					mPosText.setText( R.string.default_elapsed_time);
					mLastText.setText("--:--");
				}
			} else if( 9 < dur && dur < 60) {
				mLastText.setText("0:" + dur);
			} else if(59 < dur) {
				int m = dur / 60;
				int s = dur - 60*m;
				if( s < 10) {
					mLastText.setText(m + ":0" + s);
				} else if( 9 < s && s < 60) {
					mLastText.setText(m + ":" + s);
				}
			}
		} else if( dur > 59999){
			mLastText.setText("999:59");
		}  
	}


	private void showSeekErrorDialog() {
		String err = getString( R.string.cannot_search);

		AlertDialogFragment.newInstance( this, err).show( getFragmentManager(), err);
	}

	private void showTidalSeekErrorDialog() {
		String err = getString( R.string.tidal_cannot_search);

		AlertDialogFragment.newInstance( this, err).show( getFragmentManager(), null);
	}
	@Override
	public void onLoadedBitmap(View view) {

		// Only the jacket view with a drawable counts. The fallback timer is cancelled first, so
		// it cannot replace the artwork that just arrived.
		if (view.equals(mJacketImageView) && mJacketImageView.getDrawable() != null) {

			if (mBitmapDefaultTimer != null) {
				mBitmapDefaultTimer.cancel();
				mBitmapDefaultTimer.purge();
				mBitmapDefaultTimer = null;
			}

			// If the relevant manager has lost its current content while loading, the bitmap is
			// not shown.
			if (!isSelectedSpotifySelector() && !isVTuner()) {
				if(QueueManager.getInstance().getCurrentContent() == null)
				{
					return;
				}
			} else {
				if ( PlaybackManager.getInstance().getCurrentContent() == null) {
					return;
				}
			}

			mJacketImageView.setVisibility(View.VISIBLE);

			showJacket(mJacketImageView.getDrawable());
			// Except for a Spotify destination, the same bitmap also feeds the background view.
			// The drawable must be a BitmapDrawable.
			if (!isSelectedSpotifySelector()) {
				mBackgourndView.setVisibility(View.VISIBLE);
				mBackgourndView.setDrawImage(((BitmapDrawable) mJacketImageView.getDrawable()).getBitmap());
			}
		}
	}

	@Override
	public void onMonitorUpdated(Device updatedDevice, boolean isAlive) {

		// A disconnect dialog appears only when a DMR that matches the current DMR destination by
		// UUID suffix goes down, and only once until the flag is cleared. A DMR coming back alive
		// clears the flag, so the next loss can show it again.
		if (isAlive == false) {			
			if (updatedDevice == null || updatedDevice.getName() == null) {
				return;
			}
			Device lastPlayed = PlaybackManager.getInstance().getDestination();
			if (lastPlayed != null && updatedDevice.isDmr() && lastPlayed.isDmr() ) {
				if (!getSpeakerDisconnectIsShow()) {
					if (((UpnpDevice)lastPlayed).getUuid().endsWith(((UpnpDevice)updatedDevice).getUuid())) {
						setSpeakerDisconnectIsShow(true);
						showDisconnectSpeakerErrorDialog ();
					}
				}
			}
		} else {
			if( getSpeakerDisconnectIsShow() && updatedDevice.isDmr() ) {
				setSpeakerDisconnectIsShow(false);
			}
		}
	}

	private void updatePlayingSeekBar() {
		TechnicsDevice tdev = null;
		// Finds the registered TechnicsDevice for a non-DMR destination that isTechnics; its
		// selector decides how the elapsed-time row looks.
		if( !mPlaybackManager.getDestination().isDmr() ) {
			Device dev = mPlaybackManager.getDestination();
			if(dev != null && dev.isTechnics()) {
				tdev = HifiDeviceManager.getInstance().
				getTechnicsDevice( ((TechnicsDevice)dev).getUuid());
			}
		}

		if( tdev != null) {

			switch(tdev.getCurrentSelector()) {
			// CD shows times and bar but disables dragging. SPOTIFY and TIDAL show them enabled.
			// USB, VTUNER and any other selector hide them. Destinations that are not Technics
			// always show them enabled.
			case CD:
				mPosText.setVisibility(View.VISIBLE);
				mLastText.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setEnabled(false);
				break;
			case USB:
				mPosText.setVisibility(View.INVISIBLE);
				mLastText.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setEnabled(true);
				break;
			case SPOTIFY:
				mPosText.setVisibility(View.VISIBLE);
				mLastText.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setEnabled(true);
				break;
			case VTUNER:
				mPosText.setVisibility(View.INVISIBLE);
				mLastText.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setEnabled(true);
				break;
			case TIDAL:
				mPosText.setVisibility(View.VISIBLE);
				mLastText.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setVisibility(View.VISIBLE);
				mSeekbarPlayStatus.setEnabled(true);
				break;
			default:
				mPosText.setVisibility(View.INVISIBLE);
				mLastText.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setVisibility(View.INVISIBLE);
				mSeekbarPlayStatus.setEnabled(true);
				break;
			}
		}
		else
		{
			mSeekbarPlayStatus.setEnabled(true);
			mPosText.setVisibility(View.VISIBLE);
			mLastText.setVisibility(View.VISIBLE);
			mSeekbarPlayStatus.setVisibility(View.VISIBLE);
		}
	}

	private void setMaxVolumeProgress(int maxVolume) {
		// Negative maximums are ignored, so a bad reply keeps the old range.
		if(maxVolume < 0)
			return;

		mSeekbarVolumeStatus.setMax(maxVolume);
	}

	private void setVolumeProgress(int volume) {
		// Values out of range are ignored rather than clamped; with max 50, a value of 60 leaves
		// the bar unchanged.
		if( volume < 0)
			return;

		if( mSeekbarVolumeStatus.getMax() < volume )
			return;

		mSeekbarVolumeStatus.setProgress(volume);
	}

	/**
	 * ボリュームを設定する。設定中の場合は値を記録し、応答後に再送する
	 * 
	 * @param volume	ボリューム設定値
	 */
	private void setVolume(int volume) {

		if(mPlaybackManager != null)
		{	
			// Only the lower end is clamped here; callers keep values at or below the bar's
			// maximum.
			if( volume < 0)
			{
				volume = 0;
			}
	
			if (!mIsSettingVolume) {
				mIsSettingVolume = true;
				mLaterSetVolume = -1;
				// ボリュームの実行
				mPlaybackManager.setVolume(volume);
				// 実行時間保持
				mLastUpdateVolume = System.currentTimeMillis();
			} else {
				// 連打中はファーストレスポンスのみを有効にし、最終トリガに追従するようにする
				mLaterSetVolume = volume;
			}
		}
	}

	/**
	 * ボリュームを同期したいときにコールする
	 */
	private void getVolume() {
		if(mPlaybackManager != null) { 
			// Sets mIsGetVolume, so the next non-notify onVolumeChanged is treated as a read: it
			// sets max and progress instead of finishing a set.
			mIsGetVolume = true;
			mPlaybackManager.getVolume();
		}
	}
	
	// DMRが選択されている場合はtrueを返す
	private boolean isDmr() {
		// Null-safe. It returns false when there is no manager or no destination.
		if (mPlaybackManager != null) {
			Device speaker = mPlaybackManager.getDestination();
			if (speaker != null) {
				return speaker.isDmr();
			}
		}
		return false;
	}

	QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
		
		@Override
		public void onContentInfoUpdated() {
			// 曲の情報をUIに反映
			exchangeVisibleSongInfo();
		}
		
		@Override
		public void onCurrentPlaylistChanged() {
		}

		@Override
		public void onCurrentIndexChanged() {

			// Saves the index and title through TechAppLastData: the ordinary keys for a
			// non-Technics queue, the TIDAL keys for a TIDAL TechnicsQueue. Other TechnicsQueues
			// save nothing. A missing content saves "" as the name.
			Content currentContent = mQueueManager.getCurrentContent();
			
			if(mQueueManager != null)
			{
				if( !mQueueManager.isTechnicsQueue())
				{
					TechAppLastData.putLastContentPos(PlayingPartFragment.this.getActivity(), mQueueManager.getCurrentIndex());
					if (currentContent != null)
					{
						TechAppLastData.putLastContentName(PlayingPartFragment.this.getActivity(), currentContent.getTitle());
					}
					else
					{
						TechAppLastData.putLastContentName(PlayingPartFragment.this.getActivity(), "");
					}
				}
				else 
				{
					if (mQueueManager.isTidalQueue()) {
						TechAppLastData.putTidalLastContentPos(PlayingPartFragment.this.getActivity(), mQueueManager.getCurrentIndex());
						if (currentContent != null) {
							TechAppLastData.putTidalLastContentName(PlayingPartFragment.this.getActivity(), currentContent.getTitle());
						} else {
							TechAppLastData.putTidalLastContentName(PlayingPartFragment.this.getActivity(), "");
						}
					}
				}
			}
		}

		@Override
		public void onCurrentContentChanged() {
			// The new current content's TechnicsCodecs value is set to null before the refresh.
			if( mQueueManager.getCurrentContent() != null)
			{
				mQueueManager.getCurrentContent().setTechnicsCodecs( null);
			}
			// コンテンツ変更をUIに反映
			exchangeVisibleSongInfo();
		}

		@Override
		public void onNextContentChanged() {
		}

		@Override
		public void onMoveContent(Content last, int from, int to) {
		}

		@Override
		public void onAddContents(int position, List<Content> contents) {
			renewShuffleButton();
			renewRepeatButton();
		}

		@Override
		public void onRemoveContents(List<Content> last, boolean isCurrentRemoved, int[] startPositions) {

			// When the queue is no longer a TechnicsQueue but the destination still isTechnics,
			// the speaker name and icon are refreshed.
			if( !mQueueManager.isTechnicsQueue())
			{
				Device lastPlayed = mPlaybackManager.getDestination();
				if( lastPlayed != null && lastPlayed.isTechnics())
				{
					updateSpeakerDevice();
				}
			}
			renewShuffleButton();
			renewRepeatButton();
			
			// An index below 0 means nothing is current, so the background and the info link are
			// hidden.
			if (mQueueManager != null && mQueueManager.getCurrentIndex() < 0) {
				mBackgourndView.setVisibility(View.INVISIBLE);
				mTextViewPlayInfo.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPlaylistLoaded(QueueManager.Error e, Playlist playlist) {
		}

		@Override
		public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
		}

		@Override
		public void onPlaylistSaved(QueueManager.Error e, Playlist playlist) {
		}

		@Override
		public void onQueueStyleChanged(boolean isList) {
		}

		@Override
		public void onQueueTitleChanged(boolean isPlaylist) {
		}

		@Override
		public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {
			renewShuffleButton();
			renewRepeatButton();
		}
	};

	/**
	 * Clears all three volume flags, so the next setVolume is sent at once.
	 */
	private void resetVolumeFlag() {
		mLaterSetVolume = -1;
		mIsGetVolume = false;
		mIsSettingVolume = false;
	}

	@Override
	public void onDeviceListUpdated(Device.DeviceType type) {
	}

	@Override
	public void onClickFavoriteDialog(View v) {
		switch( v.getId())
		{
		// Cancel does nothing; add hands this fragment to
		// SelectSongContentFragment.vTunerFavoriteAdd, and edit is passed to the activity.
		case R.id.cancel:
			break;
		case R.id.favorite_add_button:
			SelectSongContentFragment.vTunerFavoriteAdd(this);
			break; 
		case R.id.favorite_edit_button:
			((TabletActivity)this.getActivity()).vTunerFavoriteEdit();
			break;
		}
	}
	
	private void updateFavoriteButton() {
		Activity currentActivity = getActivity();
		if (currentActivity == null) {
			return;
		}
		VTunerMode vTunerMode= ((TabletActivity)currentActivity).getVTunerMode();
		// With no vTuner mode, or in FAVORITE mode, the button is disabled and shows the dimmed
		// icon.
		if (vTunerMode == null || vTunerMode == VTunerMode.FAVORITE) {
			mFavoriteButton.setEnabled(false);
			BackgroundColorUtility.SetResource( this, mFavoriteButton, R.drawable.l_btn_favorite_d, true);
		} else {
			mFavoriteButton.setEnabled(true);
			BackgroundColorUtility.SetResource( this, mFavoriteButton, R.drawable.button_favorite, true);
		}
	}

	/**
	 * Returns the most recently created instance, or null before any onCreate.
	 */
	public static PlayingPartFragment getInstance() {
		return mPlayingPartFragment;
	}

	
	private void changeTidalHttpDebugMode() {
		
		TidalManager tidalManager = TidalManager.getInstance();

		if (null == tidalManager || !tidalManager.isValidTidalHttpDebug()) {
			return;
		}
		
		// Resets the tap counter, then toggles: an active debug view is removed. From API 23 on,
		// the overlay permission screen opens first with request code 100, and onActivityResult
		// prepares the view when it returns.
		tidalManager.initilaizeTidalHttpDebugModeTriggerCount();
		if (tidalManager.isTidalHttpDebugMode()) {
			tidalManager.removeTidalHttpDebugModeView();
		} else {

			if (Build.VERSION.SDK_INT < 23) {
				tidalManager.prepareTidalHttpDebugModeView();
			} else {
				startActivityForResult(
						new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName())),
						100);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Prepares the debug view whenever request code 100 returns, whatever resultCode says.
		if (requestCode == 100) {
			TidalManager.getInstance().prepareTidalHttpDebugModeView();
		}
		
	}
	
	@Override
	public void onClickDialogOk(String tag, String reuseConfirm) {
	}
	
	@Override
	public void onClickDialogCancel( String sTag, String sConfirm) {
		
	}

	@Override
	public void onClickDialogOk(int mode, String tag) { 

	} 
}
