/*
 * Drives the now-playing screen: it inflates a tablet or phone layout, wires its controls to
 * PlaybackManager and QueueManager, and repaints titles, times, volume, repeat and shuffle icons
 * and jacket artwork when their listeners report a change. Each refresh picks one of three display
 * modes: a Spotify destination and vTuner mode read content from PlaybackManager, and every other
 * case reads it from QueueManager. Listeners are registered in onResume and removed in onPause, so
 * updates arrive only while the fragment is resumed. A one-second Timer requests the position,
 * which comes back through onGetPositionComplete, and volume requests are sent one at a time.
 * Artwork loads asynchronously, gets an overlay and a reflection, and falls back to a default
 * image on timeout or out-of-memory.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingFragment extends PlayingControlFavatiteListFragment
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        SelectSpeakerDialogFragment.OnSelectSpeakerDialogListener, LoadBitmapProcess.LoadBitmapCallback,
        DeviceListener, OkCancelDialogFragment.OnOkCancelDialogListener,
        FavoriteDialogFragment.OnFavoriteDialogListener {

    /**
     * Fragment tags used both to show these dialogs and to remove them again in onDestroy, so the
     * show and remove calls must keep using the same constants.
     */
    private static final String FAVORITE_DIALOG_TAG = "favorite_dialog_tag";
    private static final String TIDAL_CANNOT_SEARCH_DIALOG_TAG = "tidal_cannot_search";
    /**
     * Delay in milliseconds before a still-loading jacket is replaced by the default image;
     * onLoadedBitmap cancels that timer if the real artwork arrives first.
     */
    private static final int BITMAP_DEFALULT_TIMEOUT = 500;
    /**
     * Multiplier applied to the screen size to get the target size handed to the bitmap loader; at
     * 1 the artwork is requested at exactly the display's width and height.
     */
    private static final int FULL_JACKET_SIZE_SCALE = 1;

    /**
     * Upper bound in seconds for the duration label: updateContentDuration compares the duration
     * in seconds against it, and 60000 or more is shown as the fixed text "999:59".
     */
    private static final int CONTENT_DURATION_LIMIT = 60000;
    /**
     * Used here only as a factor for the equalizer wait dialog, whose countdown argument becomes
     * 1000 * 30 = 30000.
     */
    private static final int COUNTDOWN_MAX_FOR_PLAYSTATUS = 1000;

    /**
     * Full-screen jacket that onTouch shows when the small jacket is touched and hides when it is
     * touched itself; pause, stop, a content change and onPause also hide it.
     */
    private ImageView mFullJacketImageView;
    private ImageView mJacketView;
    private ImageView mJacketViewFrame;
    private ImageView mJacketShadowImage;
    
    private ImageButton mHomeButton;
    private ImageButton mSettingsButton;
    private ScrollingTextView mTextViewSongTitle;
    private ScrollingTextView mTextViewArtist;
    private ScrollingTextView mTextViewAlbum;
    private TextView mCodecText;
    private TextView mFsText;
    private TextView mPosText;
    private TextView mLastText;

    private SeekBar mSeekbarPlayStatus;
    private ImageButton mPrevButton;
    private ImageButton mStopButton;
    private ImageButton mPlayButton;
    private ImageButton mNextButton;
    private ImageButton mRepeatButton;
    private ImageButton mRandomButton;
    
    private MySeekBar mSeekbarVolumeStatus;

    private ImageButton mSelectSpeakerButton;
    private TextView mSpeakerNameTextView;

    private View mLayoutView;

    /**
     * Shared loader obtained from LoadBitmapManager in onViewCreated; its callback is pointed at
     * this fragment in onResume and cleared in onPause, so onLoadedBitmap fires only while
     * resumed.
     */
    private LoadBitmapProcess mLoadBitmap;
    /**
     * Fallback timer armed when artwork starts loading; whichever comes first, the timeout task or
     * onLoadedBitmap, cancels and nulls it.
     */
    private Timer mBitmapDefaultTimer;
    private Drawable mDefaultImage;
    /**
     * Filter bitmap decoded once in onViewCreated and drawn over every composed jacket in
     * makeBitmapWithOverlay; recycled in onDestroyView.
     */
    private Bitmap mOverlayImage;

    /** Timer for get play status. */
    private Timer mTimerForPlayStatus = null;

    /** Handler for get play status */
    private Handler mHandlerForPlayStatus = new Handler();

    /** PlaybackManager */
    private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();

    /** QueueManager */
    private QueueManager mQueueManager = QueueManager.getInstance();

    /** seekbar dragging */
    private boolean mSeeking;

    /** Full jacket size of width. */
    private int mFullJacketViewWidth;
    /** Full jacket size of height. */
    private int mFullJacketViewHeight;

    /**
     * Texts currently shown in the three title views, read back in setSongInfoFromContent before
     * deciding whether to replace them.
     */
    private String mSongTitle = "";
    private String mArtist = "";
    private String mAlbum = "";
    /**
     * Values the current content wants shown; setSongInfoFromContent fills these and calls setText
     * only on a view whose shown text differs from them.
     */
    private String mEqualsSongTitle = "";
    private String mEqualsArtist = "";
    private String mEqualsAlbum = "";
    
    private ImageButton mVolumeDownButton;
    private ImageButton mVolumeUpButton;
    /** Volume step */
    private int mVolumeStep;
    /** Volume get flag */
    private boolean mIsGetVolume;
    /** Volume set flag */
    private boolean mIsSettingVolume;
    /**
     * Volume requested while an earlier set request is still unanswered; -1 means none is pending.
     * Only the latest value is kept, so intermediate drag positions are dropped.
     */
    private int mLaterSetVolume = -1;
    /**
     * Time in milliseconds of the last volume request sent; onVolumeChanged ignores notified
     * volume for one second after it so the bar does not jump back meanwhile. Declared volatile so
     * a write is visible to a reader on another thread.
     */
    private volatile long mLastUpdateVolume;
    private ImageButton mFavoriteButton;
    
    /**
     * Wait dialog shown while the equalizer query started by asycHaveEQ is outstanding; hasEQ
     * dismisses and nulls it.
     */
    private WaitDialogFragment mEqWaitDialog;
    
    /**
     * Set when the equalizer button starts an asycHaveEQ request, so hasEQ acts only on answers
     * this fragment asked for and returns early on any other.
     */
    private boolean mIsPressEqButton = false;

    /** Background view */
    private PlayingBackgroundView mBackgroundView;
    /**
     * Jacket-plus-reflection bitmap owned by this fragment and shown in mJacketView; it is
     * recycled before showJacket makes a new one and in onPause after the view's drawable is
     * cleared.
     */
    private Bitmap mRefBitmap;

    private ImageButton mBackButton;
    
    /**
     * Duration in milliseconds as last read from PlaybackManager in updateContentDuration.
     */
    private long mCurrentContentDuration;
    /**
     * Last position in milliseconds from onGetPositionComplete, or 0 after an error reply; handed
     * to the rew and ff click and long-click handlers.
     */
    private long mPlaybackPosition;
    /**
     * Content that updateJacketViewForSpotifyAndVtuner last took from PlaybackManager; the
     * fallback timer reads this field when it fires, not the value at scheduling time.
     */
    private Content mCurrentContent;
    private TextView mSpotifyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view;

        // Tablets get a layout per orientation and phones a single layout; the views fetched
        // inside the later isTablet blocks are looked up only on tablets, so those fields stay
        // null on phones.
        if (UiUtils.isTablet(getActivity())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view = inflater.inflate(R.layout.fragment_playing_tablet, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_playing_portrait_tablet, container,
                        false);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_playing_phone, container, false);
        }

        mLayoutView = view;
        mFullJacketImageView = (ImageView) view.findViewById(R.id.full_jacket_image);
        // Both jacket views share onTouch, where the small jacket opens the full-screen one and
        // the full-screen one closes itself.
        mFullJacketImageView.setOnTouchListener(this);
        mJacketView = (ImageView) view.findViewById(R.id.jacket_image);
        mJacketView.setOnTouchListener(this);
        mJacketViewFrame = (ImageView) view.findViewById(R.id.jacket_image_frame);
        mJacketShadowImage = (ImageView) view.findViewById(R.id.jacket_shadow_image);
        mPlayButton = (ImageButton) view.findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(this);
        mStopButton = (ImageButton) view.findViewById(R.id.stop_button);
        mStopButton.setOnClickListener(this);
        mPrevButton = (ImageButton) view.findViewById(R.id.rew_button);
        // Rew and ff get both a click handler and onLongClick; onClick returns early while
        // isLongClick() is true.
        mPrevButton.setOnClickListener(this);
        // Long click listener
        mPrevButton.setOnLongClickListener(this);

        mNextButton = (ImageButton) view.findViewById(R.id.ff_button);
        mNextButton.setOnClickListener(this);
        // Long click listener
        mNextButton.setOnLongClickListener(this);

        // Settings, home and speaker controls and the speaker name are bound only here; the calls
        // to updateSpeakerDevice in this class all sit inside isTablet checks, since it writes to
        // these views.
        if (UiUtils.isTablet(getActivity())) {
            mSettingsButton = (ImageButton) view.findViewById(R.id.settings_button);
            mSettingsButton.setOnClickListener(this);
            mHomeButton = (ImageButton) view.findViewById(R.id.home_button);
            mHomeButton.setOnClickListener(this);
            mSpeakerNameTextView = (TextView) view.findViewById(R.id.speaker_name_text);

            mSelectSpeakerButton = (ImageButton) view.findViewById(R.id.speaker_button);
            mSelectSpeakerButton.setOnClickListener(this);
        }

        mTextViewSongTitle = (ScrollingTextView) view.findViewById(R.id.song_title_text);
        mTextViewArtist = (ScrollingTextView) view.findViewById(R.id.artist_text);
        mTextViewAlbum = (ScrollingTextView) view.findViewById(R.id.album_text);
        mCodecText = (TextView) view.findViewById(R.id.mimetype_text);
        mFsText = (TextView) view.findViewById(R.id.frequency_text);
        mSpotifyTextView = (TextView) view.findViewById(R.id.spotify_text);
        mPosText = (TextView) view.findViewById(R.id.elapsed_time_text);
        mLastText = (TextView) view.findViewById(R.id.duration_text);

        mSeekbarPlayStatus = (SeekBar) view.findViewById(R.id.elapsed_time_seekbar);
        // Elapsed-time bar whose progress is in seconds: updateContentDuration sets its max to the
        // duration in seconds and setPlayTime moves it in seconds.
        mSeekbarPlayStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                // While true, onGetPositionComplete leaves the bar and time text alone, so polling
                // does not pull the thumb away during a drag.
                mSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // When isLongClick() is true the release sends no seek and returns before mSeeking
                // is cleared.
                if (isLongClick()) {
                    return;
                }
                // Progress is seconds and seek takes milliseconds; the cast makes the product a
                // long, e.g. progress 90 seeks to 90000.
                mPlaybackManager.seek((long) seekbar.getProgress() * 1000);
                mSeeking = false;
            }

        });
        mSeekbarVolumeStatus = (MySeekBar) view.findViewById(R.id.volume_seekbar);
        // The max comes from PlaybackManager now and is replaced once a getVolume answer arrives
        // in onVolumeChanged; setMaxVolumeProgress ignores a negative value.
        setMaxVolumeProgress(mPlaybackManager.getVolumeMax());
        // The volume bar shares onTouch, whose default branch returns false, so the bar still
        // handles its own touches.
        mSeekbarVolumeStatus.setOnTouchListener(this);
        mSeekbarVolumeStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release sends the final position too; if a request is still outstanding,
                // setVolume just stores it as the value to send next.
                setVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send volume, so setVolumeProgress calls made from device replies
                // do not turn into new set requests.
                if (fromUser == true) {
                    setVolume(progress);
                }
            }
        });

        mRepeatButton = (ImageButton) view.findViewById(R.id.repeat_button);
        mRepeatButton.setOnClickListener(this);
        mRandomButton = (ImageButton) view.findViewById(R.id.shuffle_button);
        mRandomButton.setOnClickListener(this);

        // The equalizer button gets its listener only on tablets; onClick still has a case for its
        // id.
        if (UiUtils.isTablet(getActivity())) {
            view.findViewById(R.id.eq_setting_button).setOnClickListener(this);
        }
        
        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
        mBackgroundView = (PlayingBackgroundView) view.findViewById(R.id.background_image_tablet);
        mVolumeDownButton = (ImageButton) view.findViewById(R.id.volume_down_button);
        mVolumeDownButton.setOnClickListener(this);
        mVolumeUpButton = (ImageButton) view.findViewById(R.id.volume_up_button);
        mVolumeUpButton.setOnClickListener(this);
        mFavoriteButton = (ImageButton) view.findViewById(R.id.favorite_button);
        mFavoriteButton.setOnClickListener(this);
        mTidalFavoriteButton = (ImageButton) view.findViewById(R.id.tidal_favorite_button);
        mTidalFavoriteButton.setOnClickListener(this);
        
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup below runs only on a fresh creation; when saved state is passed in the method
        // returns here and the fields below keep their defaults.
        if (savedInstanceState != null) {
            return;
        }

        // The display size in pixels times FULL_JACKET_SIZE_SCALE becomes the target size for
        // loaded artwork, e.g. a 1080 by 1920 display requests 1080 by 1920; updateJacketView
        // loads nothing while either dimension is 0.
        Point size = new Point();
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display realDisplay;
        realDisplay = wm.getDefaultDisplay();
        realDisplay.getSize(size);
        
        mFullJacketViewWidth = size.x * FULL_JACKET_SIZE_SCALE;
        mFullJacketViewHeight = size.y * FULL_JACKET_SIZE_SCALE;

        // The PLAYING_IMAGE loader is shared through LoadBitmapManager; this fragment only swaps
        // its callback, in onResume and onPause.
        mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(
                LoadBitmapManager.LoadBitmapSetting.PLAYING_IMAGE);

        // The drawable id comes from BackgroundColorUtility.GetIDByColor given ic_music_l; later
        // code casts mDefaultImage to BitmapDrawable in showJacket and in the CD-DA branch of
        // updateJacketView.
        mDefaultImage = this.getResources().getDrawable(
                BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_l, getActivity()));
 
        // Setting the bitmap's density to the display density makes the BitmapDrawable size itself
        // as if the pixels were already at screen density, so it is not rescaled by a density
        // ratio.
        if (mDefaultImage instanceof BitmapDrawable) {
            ((BitmapDrawable)mDefaultImage).getBitmap().setDensity(
                    getResources().getDisplayMetrics().densityDpi);
        }
        
        mOverlayImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.play_jacket_filter);

        // Colors and button images below all go through BackgroundColorUtility; onResume also
        // registers mBackgroundColorChangedListener, which redraws the jacket when that utility
        // reports a change.
        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);

        TextView[] textViews = {
                mTextViewSongTitle, mTextViewArtist, mTextViewAlbum,
                mCodecText, mFsText, mPosText, mLastText
        };

        for (TextView textView : textViews) {
            BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
        }
        
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(mSpeakerNameTextView, R.color.white_theme_text_color);
        }
        
        BackgroundColorUtility.SetResource((View) mBackButton, R.drawable.cursor_l, false); 
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.background_image_overlay_tablet),
                R.drawable.background_gradation, false);
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.jacket_shadow_image), R.drawable.jacket_shadow,
                false);
        
        BackgroundColorUtility.SetResource(
                mSeekbarPlayStatus, R.drawable.seekbar_music_time, R.drawable.bar_tab_music_time);
        
        BackgroundColorUtility.SetResource(
                mSeekbarVolumeStatus, R.drawable.seekbar_volume, R.drawable.bar_tab);
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.volmin_text), R.drawable.vol_min, false);
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.volmax_text), R.drawable.vol_max, false);
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.volume_down_button),
                R.drawable.btn_home_vol_down, false);
        
        BackgroundColorUtility.SetResource(
                (ImageView) view.findViewById(R.id.volume_up_button),
                R.drawable.btn_home_vol_up, false);
         
        BackgroundColorUtility.SetResource(this, mTidalFavoriteButton, R.drawable.p_btn_submenu,
                true);

        // Tablets and phones use the same drawables for stop, ff and rew; the phone branch casts
        // the buttons to View to select the View overload of SetResource. Equalizer, home and
        // settings buttons are themed only on tablets, where they are bound.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetResource(mStopButton,
                    R.drawable.button_play_control_stop, false);
            BackgroundColorUtility.SetResource(mNextButton,
                    R.drawable.button_play_control_ff, false);
            BackgroundColorUtility.SetResource(mPrevButton,
                    R.drawable.button_play_control_rew, false);
            BackgroundColorUtility.SetResource((ImageView) view.findViewById(R.id.eq_setting_button),
                    R.drawable.button_equalizer, false);
            BackgroundColorUtility.SetResource(mHomeButton, R.drawable.button_home, false);
            BackgroundColorUtility.SetResource(mSettingsButton, R.drawable.button_settings, false);
            
        } else {
            // Set icon sets for phone sizes
            BackgroundColorUtility.SetResource((View) mStopButton,
                    R.drawable.button_play_control_stop, false);
            BackgroundColorUtility.SetResource((View) mNextButton,
                    R.drawable.button_play_control_ff, false);
            BackgroundColorUtility.SetResource((View) mPrevButton,
                    R.drawable.button_play_control_rew, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Each listener added here is removed in onPause, keeping add and remove calls paired
        // across resume cycles.
        mPlaybackManager.addPlaybackListener(mPlaybackListener);
        mQueueManager.addQueueListener(mQueueListener);
        
        // The loader is shared, so its callback is pointed at this fragment on each resume and set
        // to null on pause.
        mLoadBitmap.setLoadBitmapCallback(this);

        DeviceManager.getInstance().addDeviceListener(this);

        // Everything is redrawn from current manager state because events that happened while
        // paused were not received.
        exchangeVisibleSongInfo();
        if (UiUtils.isTablet(getActivity())) {
            updateSpeakerDevice();
        }
        updatePlayingSeekBar();
        // While playing, a non-DMR destination gets the one-second position poll and a DMR
        // destination starts no timer; when not playing any leftover timer is stopped.
        if (mPlaybackManager.isPlaying()) {
            if (mPlaybackManager.getDestination().getDeviceType() != Device.DeviceType.DMR) {
                oneSecGetPosition();
            }
        } else {
            if (mTimerForPlayStatus != null) {
                mTimerForPlayStatus.cancel();
                mTimerForPlayStatus.purge();
                mTimerForPlayStatus = null;
            }
        }
       
        // The position is shown only when DeviceManager reports the destination alive, and for a
        // Spotify destination only when PlaybackManager also has current content; the result
        // divided by 1000 is treated as seconds, e.g. 75500 shows 75.
        if (DeviceManager.getInstance().isAlive(mPlaybackManager.getDestination())) {
            if (isSelectedSpotifySelector()) {
                if (mPlaybackManager != null
                        && mPlaybackManager.getCurrentContent() != null) {
                    setPlayTime((int) (mPlaybackManager.getPosition() / 1000));
                }
            } else {
                setPlayTime((int) (mPlaybackManager.getPosition() / 1000));
            }
        }
        
        // getVolume sets mIsGetVolume so the next non-notify onVolumeChanged also sets the bar's
        // max.
        if (DeviceManager.getInstance().isAlive(mPlaybackManager.getDestination())) {
            getVolume();
        }
        
        changeImageOfPlayingButton();
        renewShuffleButton();
        renewRepeatButton();
        // Paired with RemoveNotifyListener in onPause.
        BackgroundColorUtility.SetNotifyListener(mBackgroundColorChangedListener);
    }

    /**
     * Shows an elapsed time given in seconds. During pregap playback the bar stays at 0 and the
     * label gets a leading minus sign; otherwise the bar moves to sec and the label shows
     * UiUtils.toTimeString(sec).
     */
    private void setPlayTime(int sec) {
        if (mPlaybackManager.isPregapPlay()) {
            // gapless preview
            mSeekbarPlayStatus.setProgress(0);
            mPosText.setText("-" + UiUtils.toTimeString(sec));
        } else {
            // other
            mSeekbarPlayStatus.setProgress(sec);
            mPosText.setText(UiUtils.toTimeString(sec));
        }
    }

    /**
     * Writes only the codec text; mFsText is not touched. Expects QueueManager to have current
     * content, which its one caller in exchangeVisibleSongInfo has already checked.
     */
    private void displayCodecAndFrequency() {
        String codecDisplay = mQueueManager.getCurrentContent().getCodecInformaton();
        mCodecText.setText(codecDisplay);
    }

    @Override
    public void onPause() {
        super.onPause();
        BackgroundColorUtility.RemoveNotifyListener(mBackgroundColorChangedListener);
        
        // Leaving the screen closes the full jacket and, on phones, brings the activity's setting
        // bar back.
        mFullJacketImageView.setVisibility(View.GONE);
        if (UiUtils.isTablet(getActivity()) == false) {
            ((PlayingActivity)getActivity()).showSettingBar();
        }

        mPlaybackManager.removePlaybackListener(mPlaybackListener);
        resetVolumeFlag();
        mQueueManager.removeQueueListener(mQueueListener);
        // Clearing the shared loader's callback stops onLoadedBitmap from reaching this fragment's
        // views after pause.
        mLoadBitmap.setLoadBitmapCallback(null);
        // The drawable is cleared before mRefBitmap is recycled, so the view no longer holds the
        // bitmap being freed.
        mJacketView.setImageDrawable(null);
        if (mRefBitmap != null) {
            mRefBitmap.recycle();
            mRefBitmap = null;
        }
        
        DeviceManager.getInstance().removeDeviceListener(this);
        
        // Ends an active long press by dispatching a synthetic ACTION_UP at 0,0 to the pressed
        // view; the event is recycled afterwards since MotionEvent.obtain takes it from a pool.
        if (isLongClick()) {
            // long click action cancel
            View longClickView = getLongClickView();
            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f,
                    0);
            longClickView.dispatchTouchEvent(motionEvent);
            motionEvent.recycle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Both timers are cancelled and purged so no queued TimerTask posts work against views
        // that are being torn down.
        if (mBitmapDefaultTimer != null) {
            mBitmapDefaultTimer.cancel();
            mBitmapDefaultTimer.purge();
            mBitmapDefaultTimer = null;
        }
        
        if (mTimerForPlayStatus != null) {
            mTimerForPlayStatus.cancel();
            mTimerForPlayStatus.purge();
            mTimerForPlayStatus = null;
        }

        // mOverlayImage is decoded in onViewCreated, so it is released together with the view.
        if (mOverlayImage != null) {
            mOverlayImage.recycle();
            mOverlayImage = null;
        }
        
        mDefaultImage = null;
        Util.cleanupView(mLayoutView);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Removes dialogs this fragment showed under these tags, using the same constants as the
        // show calls.
        UiUtils.removeFragment(this, FAVORITE_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_CANNOT_SEARCH_DIALOG_TAG);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event, not only a completed tap, so a down on the small jacket
        // already opens the full one. Returning true consumes the event; other views, such as the
        // volume bar, get false and handle it themselves.
        switch (v.getId()) {
            case R.id.jacket_image:
                mFullJacketImageView.setVisibility(View.VISIBLE);
                if (UiUtils.isTablet(getActivity()) == false) {
                    ((PlayingActivity)getActivity()).deleteSettingBar();
                }
                
                return true;
            case R.id.full_jacket_image:
                mFullJacketImageView.setVisibility(View.GONE);
                if (UiUtils.isTablet(getActivity()) == false) {
                    ((PlayingActivity)getActivity()).showSettingBar();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_button:
                // Each transport button first returns while a long press is active, then drops the
                // click when UiUtils.isEnabledClick(500L) returns false.
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                if (UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                onClickPlayButton();
                break;
            case R.id.stop_button:
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                if (UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                onClickStopButton();
                break;
            case R.id.rew_button:
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                // For a Spotify destination the isEnabledClick check is skipped, so rew and ff
                // clicks are not dropped by it.
                if (isSelectedSpotifySelector() == false
                        && UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                // Passes the last polled position, then zeroes it, so a second rew before the next
                // poll passes 0.
                onClickRewButton(mPlaybackPosition);
                mPlaybackPosition = 0;
                break;
            case R.id.ff_button:
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                if (isSelectedSpotifySelector() == false
                        && UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                onClickFfButton();
                break;
            case R.id.eq_setting_button:
                // Resolves an id for HifiDeviceManager.getTechnicsDevice: the UUID for DMR and
                // TechnicsDevice destinations and the MAC for Bluetooth. An STG30 UpnpDevice is
                // handled inside its own branch; any other UpnpDevice, or an unmatched
                // destination, leaves uuid null.
                TechnicsDevice targetTechnicsDevice = null;
                String uuid = null;

                if (PlaybackManager.getInstance().getDestination().isDmr()) {
                    uuid = ((UpnpDevice) PlaybackManager.getInstance()
                            .getDestination()).getUuid();

                } else if (PlaybackManager.getInstance().getDestination()
                        .isBluetooth()) {
                    uuid = ((BluetoothDevice) PlaybackManager.getInstance()
                            .getDestination()).getMac();
                } else if (PlaybackManager.getInstance().getDestination()
                        .isTechnics()) {
                    uuid = ((TechnicsDevice) PlaybackManager.getInstance()
                            .getDestination()).getUuid();
                } else if (PlaybackManager.getInstance().getDestination() instanceof UpnpDevice) {
                    UpnpDevice upnpDevice = (UpnpDevice)PlaybackManager.getInstance().getDestination();
                    // STG30 looks up its TechnicsDevice by the name from getUsbDacModel: a
                    // model-ver-1 match opens EqDialogFragment, another match opens player
                    // settings, and no match shows an alert. Each path breaks out of the switch
                    // here.
                    if (upnpDevice.getDeviceType() == Device.DeviceType.STG30) {
                        targetTechnicsDevice = HifiDeviceManager.getInstance()
                                .getTechnicsDeviceByName(upnpDevice.getUsbDacModel());
                        if (targetTechnicsDevice != null) {
                            if (targetTechnicsDevice.isModelVer1()) {
                                EqDialogFragment.newInstance().show(getFragmentManager(), null);
                                break;
                            }

                            uuid = targetTechnicsDevice.getUuid();
                            onClickPlayerSettingsButton(uuid);
                        } else {
                            AlertDialogFragment.newInstance(this,
                                    getString(R.string.stg30_dac_player_err)).show(
                                            getFragmentManager(),
                                            getString(R.string.stg30_dac_player_err));
                        }
                        break;
                    }
                }

                // A null uuid or a device HifiDeviceManager does not know shows the guide alert
                // and stops; the message string doubles as the dialog tag.
                targetTechnicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(uuid);
                if (targetTechnicsDevice == null) {
                    AlertDialogFragment.newInstance(this,
                            getString(R.string.guide_tone_control_dlna)).show(
                                    getFragmentManager(),
                                    getString(R.string.guide_tone_control_dlna));
                    break;
                }
                
                // On phones, and on tablets with a model-ver-1 device, the equalizer opens only
                // after asycHaveEQ answers through hasEQ; the wait dialog covers that gap and
                // mIsPressEqButton marks the request. Other tablet devices go straight to player
                // settings.
                if (UiUtils.isTablet(getActivity()) == false) {
                    mEqWaitDialog = WaitDialogFragment.newInstance(false,
                            COUNTDOWN_MAX_FOR_PLAYSTATUS * 30, this);
                    mEqWaitDialog.show(getFragmentManager(), null);

                    mPlaybackManager.asycHaveEQ();
                    mIsPressEqButton = true;
                } else {
                    if (targetTechnicsDevice.isModelVer1()) {
                        mEqWaitDialog = WaitDialogFragment.newInstance(false,
                                COUNTDOWN_MAX_FOR_PLAYSTATUS * 30, this);
                        mEqWaitDialog.show(getFragmentManager(), null);

                        mPlaybackManager.asycHaveEQ();
                        mIsPressEqButton = true;
                    } else {
                        onClickPlayerSettingsButton(uuid);
                    }
                }
                break;
            case R.id.settings_button:
                SettingDialogFragment.newInstance().show(getFragmentManager(),
                        SettingDialogFragment.TAG);
                break;
            case R.id.home_button:
                // With a TechnicsQueue that has content, going home asks first; the message
                // depends on the destination, and onClickDialogOk(String, String) matches the same
                // four messages to call clickHomeButton. A null or empty list, or any other queue,
                // goes home at once.
                if (mQueueManager != null && mQueueManager.isTechnicsQueue()) {
                    if (mQueueManager.getContentList() == null
                            || mQueueManager.getContentList().isEmpty()) {
                        ((PlayingActivity) getActivity()).clickHomeButton();
                    } else {

                        Device device = PlaybackManager.getInstance().getDestination();

                        if (device.isCd()) {
                            OkCancelDialogFragment.newInstance(this,
                                    getString(R.string.cd_exit_queue_msg))
                                    .show(getFragmentManager(), null);

                        } else if (device.isUsb()) {
                            OkCancelDialogFragment.newInstance(this,
                                    getString(R.string.usb_exit_queue_msg))
                                    .show(getFragmentManager(), null);
                        } else if (device.isTidal()) {
                            OkCancelDialogFragment.newInstance(this,
                                    getString(R.string.tidal_exit_message)).show(
                                            getFragmentManager(), "TIDAL_EXIT_TAG");
                        } else {
                            OkCancelDialogFragment.newInstance(this,
                                    getString(R.string.clear_play_queue))
                                    .show(getFragmentManager(), null);
                        }
                    }
                } else {
                    ((PlayingActivity) getActivity()).clickHomeButton();
                }
                
                break;
            case R.id.shuffle_button:
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                if (UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                // For a Spotify destination shuffle goes to PlaybackManager, and only when
                // isTechnicsModelVer4orOver is true, otherwise an alert is shown; the icon is then
                // refreshed by playback callbacks. Other queues toggle in QueueManager and redraw
                // the icon immediately.
                if (isSelectedSpotifySelector()) {
                    Device device = mPlaybackManager.getDestination();
                    if (device != null && device.isTechnicsModelVer4orOver()) {
                        mPlaybackManager.nextRandom();
                    } else {
                        AlertDialogFragment.newInstance(this,
                                getString(R.string.spotify_msg_shuffle)).show(
                                        getFragmentManager(),
                                        getString(R.string.spotify_msg_shuffle));
                    }
                } else {
                    mQueueManager.nextRandom();
                    renewShuffleButton();
                }
                break;
            case R.id.repeat_button:
                if (isLongClick()) {
                    // long click action cancel
                    return;
                }
                
                if (UiUtils.isEnabledClick(500L) == false) {
                    return;
                }
                
                // Same split as shuffle: PlaybackManager for a Spotify destination of model ver 4
                // or later, an alert for older ones, and QueueManager with an immediate redraw
                // otherwise.
                if (isSelectedSpotifySelector()) {
                    Device device = mPlaybackManager.getDestination();
                    if (device != null && device.isTechnicsModelVer4orOver()) {
                        mPlaybackManager.nextRepeat();
                    } else {
                        AlertDialogFragment.newInstance(this,
                                getString(R.string.spotify_msg_repeat)).show(
                                        getFragmentManager(),
                                        getString(R.string.spotify_msg_repeat));
                    }
                } else {
                    mQueueManager.nextRepeat();
                    renewRepeatButton();
                }
                break;
            case R.id.speaker_button:
                // With a TechnicsQueue the speaker cannot be changed and a dialog explains;
                // updateSpeakerDevice shows btn_speaker_d for the same case.
                if (mQueueManager.isTechnicsQueue()) {
                    showCannotSelectSpeakerDialog();
                    break;
                }

                onClickSpeakerButton(this);
                break;
            case R.id.volume_down_button:
            case R.id.volume_up_button:
                // Steps by the device-reported mVolumeStep and clamps to 0..max, e.g. progress 49,
                // step 2, max 50 gives 51, clamped to 50. The bar is moved first because setVolume
                // does not touch it.
                int barProgress = mSeekbarVolumeStatus.getProgress();
                int targetProgress = barProgress;
                if (view.getId() == R.id.volume_down_button) {
                    targetProgress = barProgress - mVolumeStep;
                } else {
                    targetProgress = barProgress + mVolumeStep;
                }
                
                int max = mSeekbarVolumeStatus.getMax();
                if (max < targetProgress) {
                    targetProgress = max;
                }
                if (targetProgress < 0) {
                    targetProgress = 0;
                }
                
                setVolumeProgress(targetProgress);
                setVolume(targetProgress);
                break;
            case R.id.favorite_button:
                FavoriteDialogFragment.newInstance(this).show(getFragmentManager(),
                        FAVORITE_DIALOG_TAG);
                break;
            case R.id.back_button:
                ((PlayingActivity)getActivity()).showPrevScreen();
                
                break;
            case R.id.tidal_favorite_button:
                // Only a Tidal queue with current content opens the Tidal favorite dialog; the
                // content is kept in mClickContent and the dialog gets the title text currently
                // shown.
                if (mQueueManager != null && mQueueManager.isTidalQueue()) {
                    mClickContent = mQueueManager.getCurrentContent();

                    if (mClickContent != null) {
                        TidalFavoriteDialogFragment tidalFavoriteDialogFragment = TidalFavoriteDialogFragment
                                .newInstance(this);
                        tidalFavoriteDialogFragment.setSongTitle(mTextViewSongTitle.getText());
                        tidalFavoriteDialogFragment.show(getFragmentManager(),
                                "tidal_favorite_dialog_tag");

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A source device is needed to decide; without one, a non-DMR TechnicsDevice destination
        // is looked up in HifiDeviceManager. If neither gives a device, the long press is consumed
        // by returning true and nothing else happens.
        Content currentContent = mQueueManager.getCurrentContent();
        Device device = currentContent != null ? currentContent.getSourceDevice() : null;

        if (device == null) {
            if (!mPlaybackManager.getDestination().isDmr()) {
                Device destination = mPlaybackManager.getDestination();
                if (destination != null && destination.isTechnics()) {
                    device = HifiDeviceManager.getInstance()
                            .getTechnicsDevice(((TechnicsDevice) destination).getUuid());
                }
            }

            if (device == null) {
                return true;
            }
        }

        // In a TechnicsQueue the device is cast to TechnicsDevice and its selector decides: USB
        // and SPOTIFY show the cannot-search alert, TIDAL its own alert, any other selector runs
        // the long-press handler from mPlaybackPosition. Outside such queues only a Spotify
        // destination is refused. Returning true stops a click from following.
        switch (v.getId()) {
            case R.id.ff_button:
                // Long click of FF
                if (mQueueManager.isTechnicsQueue()) {
                    Selector currentSelector = ((TechnicsDevice) device).getCurrentSelector();
                    if (currentSelector == Selector.USB || currentSelector == Selector.SPOTIFY) {
                        showSeekErrorDialog();
                    } else if (currentSelector == Selector.TIDAL) {
                        showTidalSeekErrorDialog();
                    } else {
                        onLongClickFfButton(v, mPlaybackPosition);
                    }
                } else {
                    // Not Technics
                    if (isSelectedSpotifySelector()) {
                        showSeekErrorDialog();
                    } else {
                        onLongClickFfButton(v, mPlaybackPosition);
                    }
                }

                return true;
            case R.id.rew_button:
                // Long click of REW
                if (mQueueManager.isTechnicsQueue()) {
                    Selector currentSelector = ((TechnicsDevice) device).getCurrentSelector();
                    if (currentSelector == Selector.USB || currentSelector == Selector.SPOTIFY) {
                        showSeekErrorDialog();
                    } else if (currentSelector == Selector.TIDAL) {
                        showTidalSeekErrorDialog();
                    } else {
                        onLongClickRewButton(v, mPlaybackPosition);
                    }
                } else {
                    // Not Technics
                    if (isSelectedSpotifySelector()) {
                        showSeekErrorDialog();
                    } else {
                        onLongClickRewButton(v, mPlaybackPosition);
                    }
                }

                return true;
            default:
                break;
        }
        
        return false;
    }

    /**
     * The alert text is also used as its fragment tag.
     */
    private void showSeekErrorDialog() {
        String dialogTag = getString(R.string.cannot_search);
        AlertDialogFragment.newInstance(this, dialogTag).show(getFragmentManager(), dialogTag);
    }

    private void showTidalSeekErrorDialog() {
        AlertDialogFragment.newInstance(this, getString(R.string.tidal_cannot_search))
                .show(getFragmentManager(), TIDAL_CANNOT_SEARCH_DIALOG_TAG);
    }

    /**
     * Writes the destination's name and picks the speaker icon by queue type, then passes the
     * destination on; with no destination nothing changes. It uses views bound only on tablets.
     */
    public void updateSpeakerDevice() {

        if (mPlaybackManager.getDestination() != null) {
            mSpeakerNameTextView.setText(mPlaybackManager.getDestination().getName());

            if (mQueueManager.isTechnicsQueue()) {
                BackgroundColorUtility.SetResource(mSelectSpeakerButton, R.drawable.btn_speaker_d,
                        false);
            } else {
                BackgroundColorUtility.SetResource(mSelectSpeakerButton, R.drawable.button_speaker,
                        false);
            }

            updateSpeakerDevice(mPlaybackManager.getDestination());
        }
    }

    /**
     * Reads shuffle state from PlaybackManager for a Spotify destination and from QueueManager
     * otherwise; a value other than ON or OFF leaves the icon unchanged.
     */
    public void renewShuffleButton() {
        if (isSelectedSpotifySelector()) {
            if (mPlaybackManager.getRandom() == Queue.RandomSwitch.ON) {
                BackgroundColorUtility.SetResource(mRandomButton, R.drawable.btn_shuffle_n, false);
            } else if (mPlaybackManager.getRandom() == Queue.RandomSwitch.OFF) {
                BackgroundColorUtility.SetResource(mRandomButton, R.drawable.btn_shuffle_d, false);
            }
        } else {
            if (mQueueManager.getRandom() == Queue.RandomSwitch.ON) {
                BackgroundColorUtility.SetResource(mRandomButton, R.drawable.btn_shuffle_n, false);
            } else if (mQueueManager.getRandom() == Queue.RandomSwitch.OFF) {
                BackgroundColorUtility.SetResource(mRandomButton, R.drawable.btn_shuffle_d, false);
            }
        }
    }

    /**
     * Same source split as renewShuffleButton; ALL, ONE and NONE each map to an icon and any other
     * value leaves the current one.
     */
    public void renewRepeatButton() {
        if (isSelectedSpotifySelector()) {
            if (mPlaybackManager.getRepeat() == Queue.RepeatType.ALL) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_n, false);
            } else if (mPlaybackManager.getRepeat() == Queue.RepeatType.ONE) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_1_n, false);
            } else if (mPlaybackManager.getRepeat() == Queue.RepeatType.NONE) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_d, false);
            }
        } else {
            if (mQueueManager.getRepeat() == Queue.RepeatType.ALL) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_n, false);
            } else if (mQueueManager.getRepeat() == Queue.RepeatType.ONE) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_1_n, false);
            } else if (mQueueManager.getRepeat() == Queue.RepeatType.NONE) {
                BackgroundColorUtility.SetResource(mRepeatButton, R.drawable.btn_roop_d, false);
            }

        }
    }

    /**
     * Pause image while playing, play image otherwise; on phones the button is cast to View to
     * select that SetResource overload.
     */
    public void changeImageOfPlayingButton() {
        if (mPlaybackManager.isPlaying()) {
            // playing
            if (UiUtils.isTablet(getActivity())) {
                BackgroundColorUtility.SetResource(mPlayButton, R.drawable.button_pause, false);
            } else {
                // for phone model
                BackgroundColorUtility.SetResource((View) mPlayButton, R.drawable.button_pause, false);
            }
        } else {
            // stop
            if (UiUtils.isTablet(getActivity())) {
                BackgroundColorUtility.SetResource(mPlayButton,
                        R.drawable.button_play_control_play, false);
            } else {
                // for phone model
                BackgroundColorUtility.SetResource((View) mPlayButton,
                        R.drawable.button_play_control_play, false);
            }
        }
    }

    /**
     * Restarts the poll: any existing timer is cancelled first, so repeated calls leave a single
     * timer. The task fires at once and then every 1000 ms on the Timer thread and posts to
     * mHandlerForPlayStatus, so getPosition runs on that handler's thread; the answer arrives
     * through onGetPositionComplete.
     */
    private void oneSecGetPosition() {
        if (mTimerForPlayStatus != null) {
            mTimerForPlayStatus.cancel();
            mTimerForPlayStatus.purge();
            mTimerForPlayStatus = null;
        }

        if (mTimerForPlayStatus == null) {
            mTimerForPlayStatus = new Timer();
            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    mHandlerForPlayStatus.post(new Runnable() {
                        @Override
                        public void run() {
                            mPlaybackManager.getPosition();
                        }
                    });
                }

            };

            // Callback per 1 sec
            mTimerForPlayStatus.schedule(mTask, 0, 1000);
        }
    }
    
    /**
     * Handles PlaybackManager events; registered in onResume and removed in onPause.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlayStateChanged(PlayState playState) {
            changeImageOfPlayingButton();

            // Playing restarts polling for non-DMR destinations; pause or stop ends polling,
            // requests the position once more so the final value is shown, and closes the full
            // jacket.
            if (playState == PlayState.PLAYING) {
                if (mPlaybackManager.getDestination().getDeviceType() != Device.DeviceType.DMR) {
                    oneSecGetPosition();
                }
            } else if (playState == PlayState.PAUSE || playState == PlayState.STOP) {
                if (mTimerForPlayStatus != null) {
                    mTimerForPlayStatus.cancel();
                    mTimerForPlayStatus.purge();
                    mTimerForPlayStatus = null;
                }
                mPlaybackManager.getPosition();

                // Full jacket is hidden
                mFullJacketImageView.setVisibility(View.GONE);
                if (UiUtils.isTablet(getActivity()) == false) {
                    ((PlayingActivity)getActivity()).showSettingBar();
                }
            }
            
            // A Spotify destination keeps repeat and shuffle in PlaybackManager, so the icons are
            // re-read here as well as in onGetPositionComplete and onChangedState.
            if (isSelectedSpotifySelector()) {
                renewRepeatButton();
                renewShuffleButton();
            }
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int index) {
            // In vTuner mode, losing the current content returns to the previous screen; in every
            // other case the song area is redrawn.
            if (isVTuner()
                    && mPlaybackManager != null
                    && mPlaybackManager.getCurrentContent() == null) {
                ((PlayingActivity)getActivity()).showPrevScreen();
            } else {
                exchangeVisibleSongInfo();
            }
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
            // For a Spotify destination a reply that arrives with no current content is dropped
            // entirely.
            if (isSelectedSpotifySelector()) {
                if (mPlaybackManager != null
                        && mPlaybackManager.getCurrentContent() == null) {
                    return;
                }
            }
            // Replies are ignored while the bar is being dragged. An error stores 0 for the rew
            // and ff handlers, yet the bar still shows the reported value; e.g. 125400 ms shows
            // 125 seconds.
            if (mSeeking == false) {
                if (error == PlaybackError.OK) {
                    mPlaybackPosition = position;
                } else {
                    mPlaybackPosition = 0;
                }
                setPlayTime((int) (position / 1000));

                // Codec text is refreshed on each poll whenever the queue content has codec
                // information.
                if (mQueueManager.getCurrentContent() != null
                        && mQueueManager.getCurrentContent().getCodecInformaton() != null) {
                    mCodecText.setText(mQueueManager.getCurrentContent().getCodecInformaton());
                }
            }
            
            if (isSelectedSpotifySelector()) {
                renewRepeatButton();
                renewShuffleButton();
            }
        }

        @Override
        public void onChangedState(boolean toggle) {
            // Tablet-only refresh of the speaker and seek bar state after a change notification.
            if (UiUtils.isTablet(getActivity())) {
                updateSpeakerDevice();
                updatePlayingSeekBar();
                
                if (isSelectedSpotifySelector()) {
                    renewRepeatButton();
                    renewShuffleButton();
                }
            }
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {

        }

        @Override
        public void onConnectionDevice(boolean changedDevice) {

           // A connection reloads volume and max; a changed device also redraws the song area.
           getVolume();

           if (UiUtils.isTablet(getActivity())) {
               updateSpeakerDevice();
               updatePlayingSeekBar();
           }

           if (changedDevice == true) {
               exchangeVisibleSongInfo();
           }
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean changedDevice) {
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEq) {
            // On an OK answer, hasEq false shows the cannot-select dialog and true opens the
            // equalizer settings; any other error only closes the wait dialog.
            if (mIsPressEqButton == false) {
                return;
            }

            mIsPressEqButton = false;
            if (mEqWaitDialog != null) {
                mEqWaitDialog.dismiss();
                mEqWaitDialog = null;
            }

            if (error == PlaybackError.OK) {
                if (hasEq == false) {
                    showCannotSelectEqualizerDialog();
                } else {
                    onClickEqSettingButton();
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
        public void onPlaybackError(PlaybackError error) {
            // Clears all volume flags so a failed request does not leave mIsSettingVolume set and
            // block later requests.
            resetVolumeFlag();
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean mute, int volume, int volumeMax,
                int volumeStep) {
            // OK_NOTIFY_VOLUME is applied only when no request was sent in the last 1000 ms, e.g.
            // a report 400 ms after setVolume is dropped. Any other code answers either a
            // getVolume (mIsGetVolume set) or a setVolume request.
            mVolumeStep = volumeStep;
            if (error == PlaybackError.OK_NOTIFY_VOLUME) {
                if ((mLastUpdateVolume + 1000) < System.currentTimeMillis()) {
                    setVolumeProgress(volume);
                }
            } else {
                // A getVolume answer sets both max and progress and clears its flag.
                if (mIsGetVolume) {
                    setMaxVolumeProgress(volumeMax);
                    setVolumeProgress(volume);
                    mIsGetVolume = false;
                } else {
                    // A set answer frees the next request and sends the pending value, e.g. drags
                    // to 10, 15 and 20 send 10, keep 20 and send 20 here. With nothing pending, a
                    // non-DMR reply moves the bar to the reported volume while a DMR bar is left
                    // as the user set it.
                    mIsSettingVolume = false;
                    if (isDmr()) {
                        if (mLaterSetVolume != -1) {
                            setVolume(mLaterSetVolume);
                        }
                    } else {
                        if (mLaterSetVolume != -1) {
                            setVolume(mLaterSetVolume);
                        } else {
                            setVolumeProgress(volume);
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives gradation jackets built in updateJacketView, shows them through showJacket and
     * hides the background view.
     */
    private GradationJacketFactory.GradationJacketFactoryListener mGradationJacketFactoryListener = new
            GradationJacketFactory.GradationJacketFactoryListener() {
        @Override
        public void onGradationJacket(int id, Drawable drawable) {
            showJacket(drawable);
            mBackgroundView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Handles QueueManager events; registered in onResume and removed in onPause.
     */
    QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {

        @Override
        public void onAddContents(int startPosition, List<Content> contentList) {
            // The shuffle icon is re-read from QueueManager whenever contents are added or
            // removed.
            renewShuffleButton();
        }

        @Override
        public void onCurrentContentChanged() {
            // After redrawing, the content's TechnicsCodecs are set to null before its codec text
            // is read and shown; then the full jacket closes and the duration label is recomputed.
            exchangeVisibleSongInfo();
            
            if (mQueueManager.getCurrentContent() != null) {
                mQueueManager.getCurrentContent().setTechnicsCodecs(null);

                mCodecText.setText(mQueueManager.getCurrentContent().getCodecInformaton());

                // Full jacket is hidden
                mFullJacketImageView.setVisibility(View.GONE);
                if (UiUtils.isTablet(getActivity()) == false) {
                    ((PlayingActivity)getActivity()).showSettingBar();
                }

                updateContentDuration();
            }
        }

        @Override
        public void onCurrentIndexChanged() {
            // Stores index and title through TechAppLastData: general keys for a queue that is not
            // a TechnicsQueue, Tidal keys for a Tidal queue, nothing for other TechnicsQueue
            // queues. Missing content stores an empty title.
            if (mQueueManager != null) {
                Content currentContent = mQueueManager.getCurrentContent();
                if (mQueueManager.isTechnicsQueue() == false) {
                    TechAppLastData.putLastContentPos(getActivity(),
                            mQueueManager.getCurrentIndex());

                    if (currentContent != null) {
                        TechAppLastData.putLastContentName(getActivity(),
                                currentContent.getTitle());
                    } else {
                        TechAppLastData.putLastContentName(getActivity(), "");
                    }
                } else {
                    if (mQueueManager.isTidalQueue()) {
                        TechAppLastData.putTidalLastContentPos(getActivity(),
                                mQueueManager.getCurrentIndex());

                        if (currentContent != null) {
                            TechAppLastData.putTidalLastContentName(getActivity(),
                                    currentContent.getTitle());
                        } else {
                            TechAppLastData.putTidalLastContentName(getActivity(), "");
                        }
                    }
                }
            }
        }

        @Override
        public void onCurrentPlaylistChanged() {

        }

        @Override
        public void onMoveContent(Content toContent, int fromPosition, int toPosition) {

        }

        @Override
        public void onNextContentChanged() {

        }

        @Override
        public void onPlayModeChanged(Queue.RepeatType repeatType, Queue.RandomSwitch randomSwitch) {
            renewRepeatButton();
            renewShuffleButton();
        }

        @Override
        public void onPlaylistDeleted(QueueManager.Error result, Playlist deletedPlaylist) {

        }

        @Override
        public void onPlaylistLoaded(QueueManager.Error result, Playlist playlist) {
            //n/a
        }

        @Override
        public void onPlaylistSaved(QueueManager.Error result, Playlist newPlaylist) {
            //n/a
        }

        @Override
        public void onQueueStyleChanged(boolean isPlayinigContent) {
            //n/a
        }

        @Override
        public void onQueueTitleChanged(boolean isPlayingContent) {
            //n/a
        }

        @Override
        public void onRemoveContents(List<Content> removeContentList,
                boolean isNeedSelectTopItem, int[] startAndEndItem) {
            
            renewShuffleButton();
        }

        @Override
        public void onContentInfoUpdated() {
            exchangeVisibleSongInfo();
        }
        
    };

    /**
     * A BackgroundColorUtility notification redraws the jacket through updateJacketView.
     */
    private BackgroundColorUtility.BackgroundColorChangedListener mBackgroundColorChangedListener = new BackgroundColorUtility.BackgroundColorChangedListener() {
        @Override
        public void onBackgroundColorChanged(int position) {
            updateJacketView();
        }
    };

    /**
     * Picks jacket art for QueueManager's current content. Local content without a URI, remote
     * content without artwork, unknown TechnicsDevice selectors, a zero target size, no loader or
     * no content get the default image. USB and CD content from a TechnicsDevice, unless the
     * destination is Tidal, gets a gradation jacket; the rest loads asynchronously.
     */
    private void updateJacketView() {
        Content currentContent = mQueueManager.getCurrentContent();
        Device currentContentDevice = (currentContent != null) ? currentContent.getSourceDevice()
                : null;

        if (mFullJacketViewWidth > 0 && mFullJacketViewHeight > 0 &&
                mLoadBitmap != null && currentContent != null) {
            if ((currentContent.isSourceSELF() == true) &&
                    currentContent.getUri() == null) {
                // local content without URI
                showDefaultJacket();
            } else if (currentContentDevice != null &&
                    currentContentDevice.isTechnics() && !isTidalPlayer()) {
                // content selected Technics unit.
                int id = -1;
                // A non-numeric content id leaves id at -1.
                try {
                    id = Integer.parseInt(currentContent.getContentId());
                } catch (NumberFormatException e) {
                    // nop
                }

                TechnicsDevice device = (TechnicsDevice) currentContentDevice;
                Selector currentSelector = device.getCurrentSelector();
                // USB and CD-MP3 shift the id by one, so content id "4" becomes 5 and an
                // unparsable id becomes 0; CD-DA passes the id unshifted with the default image's
                // size. All three deliver to mGradationJacketFactoryListener.
                if (currentSelector == Selector.USB) {
                    id++;
                    GradationJacketFactory.getGradationJacket(
                            getActivity(), id, R.drawable.ic_thum_cd,
                            mGradationJacketFactoryListener);
                } else if (currentSelector == Selector.CD) {
                    if (device.isCdTypeCDMP3()) {
                        id++;
                        GradationJacketFactory.getGradationJacket(
                                getActivity(), id, R.drawable.ic_thum_cd,
                                mGradationJacketFactoryListener);
                    } else if (device.isCdTypeCDDA()) {
                        GradationJacketFactory.getGradationJacket(
                                getActivity(), id,
                                ((BitmapDrawable) mDefaultImage).getBitmap().getWidth(),
                                ((BitmapDrawable) mDefaultImage).getBitmap().getHeight(),
                                mGradationJacketFactoryListener);
                    } else {
                        showDefaultJacket();
                    }
                } else {
                    // not match current selector
                    showDefaultJacket();
                }
            } else if ((!currentContent.isSourceSELF()) &&
                    (currentContent.getArtworkUri() == null ||
                    currentContent.getArtworkUri().isEmpty())) {
                showDefaultJacket();
            } else {
                // load Bitmap
                mJacketView.setTag(currentContent);
                // If the loader has not processed this content yet, the jacket is hidden and a 500
                // ms timer is armed to show the default image unless onLoadedBitmap cancels it
                // first. Its task posts to a Handler made on the calling thread, so views are
                // touched there. An earlier timer is cancelled so only the latest load has a
                // fallback.
                if (mLoadBitmap.isProcessed(currentContent) == false) {
                    if (mBitmapDefaultTimer != null) {
                        mBitmapDefaultTimer.cancel();
                        mBitmapDefaultTimer.purge();
                        mBitmapDefaultTimer = null;
                    }
                    
                    mJacketView.setVisibility(View.INVISIBLE);
                    final Handler handler = new Handler();
                    mBitmapDefaultTimer = new Timer();
                    TimerTask bitmapDefaultTask = new TimerTask() {

                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mJacketView.setVisibility(View.VISIBLE);
                                    showDefaultJacket();
                                    
                                    // The timer cancels itself after firing so mBitmapDefaultTimer
                                    // does not keep pointing at a finished timer.
                                    if (mBitmapDefaultTimer != null) {
                                        mBitmapDefaultTimer.cancel();
                                        mBitmapDefaultTimer.purge();
                                        mBitmapDefaultTimer = null;
                                    }
                                }
                            });
                        }

                    };
                    mBitmapDefaultTimer.schedule(bitmapDefaultTask, BITMAP_DEFALULT_TIMEOUT);
                }
                // The load starts in both cases; content the loader has already processed gets no
                // timeout fallback.
                mLoadBitmap.doLoadBitmap(mJacketView, currentContent, mFullJacketViewWidth,
                        mFullJacketViewHeight);
            }
        } else {
            showDefaultJacket();
        }
    }
    
    /**
     * Same load-with-timeout flow as updateJacketView but for PlaybackManager's content, used in
     * the Spotify and vTuner modes. Missing artwork gives the radio gradation jacket in vTuner
     * mode and the default jacket otherwise.
     */
    private void updateJacketViewForSpotifyAndVtuner() {
        mCurrentContent = mPlaybackManager.getCurrentContent();
        if (mLoadBitmap != null && mCurrentContent != null) {
            if (mCurrentContent.getArtworkUri() != null
                    && !mCurrentContent.getArtworkUri().isEmpty()) {
                //load bitmap
                mJacketView.setTag(mCurrentContent);
                if (mLoadBitmap.isProcessed(mCurrentContent) == false) {
                    if (mBitmapDefaultTimer != null) {
                        mBitmapDefaultTimer.cancel();
                        mBitmapDefaultTimer.purge();
                        mBitmapDefaultTimer = null;
                    }
                    
                    mJacketView.setVisibility(View.INVISIBLE);
                    final Handler handler = new Handler();
                    mBitmapDefaultTimer = new Timer();
                    TimerTask bitmapDefaultTask = new TimerTask() {

                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mJacketView.setVisibility(View.VISIBLE);
                                    // Reads mCurrentContent when the timer fires, which can be
                                    // newer than the content the load began with.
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

                    };
                    mBitmapDefaultTimer.schedule(bitmapDefaultTask, BITMAP_DEFALULT_TIMEOUT);
                }
                mLoadBitmap.doLoadBitmap(mJacketView, mCurrentContent, mFullJacketViewWidth,
                        mFullJacketViewHeight);
            } else {
                if (isVTuner()) {
                    showvTunerDefaultJacket(mCurrentContent);
                } else {
                    showDefaultJacket();
                }
            }
        } else {
            showDefaultJacket();
        }
    }

    /**
     * Sets the default drawable, then showJacket replaces the small jacket with the composed
     * bitmap; the background stays hidden for the default.
     */
    private void showDefaultJacket() {
        // Set jacket image for default
        mJacketView.setImageDrawable(mDefaultImage);
        // Set full jacket image for default
        showJacket(mDefaultImage);

        // Hide the background for the default jacket.
        mBackgroundView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Builds a gradation jacket from the content id plus one, e.g. "7" gives 8 and a non-numeric
     * id gives 0; this factory call returns the drawable directly, and null falls back to the
     * default jacket.
     */
    private void showvTunerDefaultJacket(Content content) {
        int id = -1;
        try {
            id = Integer.parseInt(content.getContentId());
        } catch (NumberFormatException e) {
            // nop
        }
        id++;
        Drawable defaultImage = GradationJacketFactory.getGradationJacket(
                getActivity(), id, R.drawable.ic_thum_radio);
        if (defaultImage != null) {
            // Set jacket image for default
            mJacketView.setImageDrawable(defaultImage);
            // Set full jacket image for default
            showJacket(defaultImage);
        } else {
            showDefaultJacket();          
        }

        // Hide the background for the default jacket.
        mBackgroundView.setVisibility(View.INVISIBLE);
    }

    /**
     * Composes a drawable for display and requires a BitmapDrawable. The overlay is built first; a
     * Spotify destination shows it as is, others get a reflection of it in mRefBitmap. On
     * OutOfMemoryError each step retries with mDefaultImage. Returns true only when the given
     * drawable was used without fallback; onLoadedBitmap shows the background only then.
     */
    private boolean showJacket(Drawable drawable) {
        // The previous reflection bitmap is freed before new ones are allocated.
        if (mRefBitmap != null) {
            mRefBitmap.recycle();
            mRefBitmap = null;
        }

        Bitmap overlayImage = ((BitmapDrawable) drawable).getBitmap();
        Bitmap overlaidBitmap;
        boolean overlaidSucceed;
        try {
            // Bitmap with overlaid for the background display
            overlaidBitmap = makeBitmapWithOverlay(overlayImage);
            overlaidSucceed = true;
        } catch (OutOfMemoryError e) {
            // Restore the default image
            drawable = mDefaultImage;
            overlayImage = ((BitmapDrawable) drawable).getBitmap();
            overlaidBitmap = makeBitmapWithOverlay(overlayImage);
            overlaidSucceed = false;
        }

        // For Spotify the overlaid bitmap goes straight to the view and is kept, while mRefBitmap
        // stays null.
        if (isSelectedSpotifySelector()) {
            mJacketView.setImageBitmap(overlaidBitmap);
        } else {
            // Bitmap with reflection for the jacket display
            try {
                mRefBitmap = makeBitmapWithReflection(overlaidBitmap);
            } catch (OutOfMemoryError e) {
                // Try again with default image
                drawable = mDefaultImage;
                overlayImage = ((BitmapDrawable) drawable).getBitmap();
                Bitmap defaultOverlaidBitmap;
                try {
                    defaultOverlaidBitmap = makeBitmapWithOverlay(overlayImage);
                } catch (OutOfMemoryError e1) {
                    // Error handling
                    overlaidBitmap.recycle();
                    return false;
                }
                // The default overlay is only input for the reflection, so it is freed once
                // reflected.
                mRefBitmap = makeBitmapWithReflection(defaultOverlaidBitmap);
                defaultOverlaidBitmap.recycle();
                overlaidSucceed = false;
            } finally {
                // The overlaid bitmap is only an intermediate for the reflection, so it is
                // recycled whether or not the reflection succeeded.
                overlaidBitmap.recycle();
            }
            mJacketView.setImageBitmap(mRefBitmap);
        }

        // Set full jacket image
        mFullJacketImageView.setImageDrawable(drawable);
        // The background gets the source bitmap, which is the default after a fallback; Spotify
        // leaves it alone.
        if (isSelectedSpotifySelector() == false) {
            mBackgroundView.setDrawImage(overlayImage);
        }
        if (!overlaidSucceed) {
            mBackgroundView.setVisibility(View.INVISIBLE);
        }

        return overlaidSucceed;
    }

    /**
     * Returns a new bitmap of the same width and height + height/10: the original on top and,
     * below it, the lower half mirrored, of which only the first height/10 rows fit. E.g. 200 by
     * 200 gives 200 by 220 showing 20 mirrored rows. A failed allocation frees the mirrored half
     * and rethrows OutOfMemoryError for showJacket.
     */
    private Bitmap makeBitmapWithReflection(Bitmap bitmap) {
        // height, width
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        Bitmap reflectionBitmap;
        // Reflection image
        Matrix matrix = new Matrix();
        // Vertical inversion
        matrix.preScale(1.0f, -1.0f);
        // preScale(1, -1) flips vertically, so the first row of reflection is the bitmap's last
        // row.
        Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2,
                matrix, false);
        try {
            // Bitmap of base canvas
            reflectionBitmap = Bitmap.createBitmap(
                    width, height + height / 10, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            if (reflection != null) {
                reflection.recycle();

            }
            throw new OutOfMemoryError();
        }
        Canvas canvas = new Canvas(reflectionBitmap);
        // Draw in canvas
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint dpaint = new Paint();
        canvas.drawRect(0, height, width, height + 0, dpaint);
        canvas.drawBitmap(reflection, 0, height + 0, null);
        reflection.recycle();
        Paint paint = new Paint();
        // The gradient spans from the original's bottom edge to the canvas bottom; with DST_IN the
        // mirrored pixels keep only as much alpha as the gradient gives, going from the first
        // color's alpha at the top to the second's at the bottom.
        LinearGradient shader = new LinearGradient(
                0, bitmap.getHeight(), 0,
                reflectionBitmap.getHeight() + 0,
                0x70FFFFFF, 0x00FFFFFF,
                Shader.TileMode.CLAMP
                );
        paint.setShader(shader);
        // Set to the mode of Xfermodes.DST_IN.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw reflection of image
        canvas.drawRect(0, height,
                width,
                reflectionBitmap.getHeight() + 0, paint);
        return reflectionBitmap;
    }

    /**
     * Draws mOverlayImage over the bitmap at the same size into a new ARGB_8888 bitmap and leaves
     * the input untouched. The working overlay is recycled afterwards; a failed allocation frees
     * it and rethrows OutOfMemoryError for showJacket.
     */
    private Bitmap makeBitmapWithOverlay(Bitmap bitmap) {

        // height, width
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // Bitmap of base canvas
        Bitmap overlaidBitmap;

        // When sizes already match, createScaledBitmap may hand back mOverlayImage itself, so an
        // explicit copy is made; the later recycle then frees only the working copy and never the
        // shared overlay.
        if (mOverlayImage.getWidth() == bitmap.getWidth() &&
                mOverlayImage.getHeight() == bitmap.getHeight()) {
            overlaidBitmap = mOverlayImage.copy(mOverlayImage.getConfig(), true);
        } else {
            overlaidBitmap = Bitmap.createScaledBitmap(mOverlayImage, width, height, false);
        }

        Bitmap bgBmp = null;
        try {
            // Make background bitmap
            bgBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            if (overlaidBitmap != null) {
                overlaidBitmap.recycle();
            }

            throw new OutOfMemoryError();
        }

        Canvas canvas = new Canvas(bgBmp);
        // Draw in canvas

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(overlaidBitmap, 0, 0, null);
        overlaidBitmap.recycle();
        return bgBmp;
    }

    /**
     * Notification of the close select speaker dialog.
     */
    @Override
    public void onDismissSelectSpeakerDialog() {
        // Tablet-only refresh after the speaker dialog closes, since a new destination may have
        // been picked.
        if (UiUtils.isTablet(getActivity())) {
                updateSpeakerDevice();
                updatePlayingSeekBar();
        }
    }

    @Override
    public void onLoadedBitmap(View view) {
        // Only results for mJacketView that carry a drawable count. The fallback timer is
        // cancelled, the view shown, and the drawable goes through showJacket; the background view
        // appears only when that used the loaded art without fallback and the destination is not
        // Spotify.
        if (view == mJacketView) {
            if (mJacketView.getDrawable() != null) {
                if (mBitmapDefaultTimer != null) {
                    mBitmapDefaultTimer.cancel();
                    mBitmapDefaultTimer.purge();
                    mBitmapDefaultTimer = null;
                } 
                
                mJacketView.setVisibility(View.VISIBLE);
                if (showJacket(mJacketView.getDrawable())) {
                    if (!isSelectedSpotifySelector()) {
                        mBackgroundView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Change visibility of full jacket
     */
    public boolean changeInvisibleFullJacketView() {
        // Returns true when the full jacket was open and is now closed, false when nothing
        // changed.
        boolean ret = false;
        if (mFullJacketImageView.getVisibility() == View.VISIBLE) {
            ret = true;
            mFullJacketImageView.setVisibility(View.GONE);
            if (UiUtils.isTablet(getActivity()) == false) {
                ((PlayingActivity)getActivity()).showSettingBar();
            }
        }
        return ret;
    }

    @Override
    public void onClickDialogOk(int msg, String tag) {
    }

    @Override
    public void onClickDialogCancel(String mesage, String tag) {
    }


    @Override
    public void onDeviceListUpdated(Device.DeviceType deviceType) {
    }

    /**
     * Tablet only. An alive DMR clears the shown flag so a later drop can warn again. A dead DMR
     * whose UUID is a suffix of the current DMR destination's UUID shows the disconnect dialog
     * once, until the flag is cleared.
     */
    @Override
    public void onMonitorUpdated(Device device, boolean isAlive) {
        
        if (UiUtils.isTablet(getActivity()) == false) {
            return;
        }
        
        if (isAlive) {
            if (getSpeakerDisconnectIsShow()) {
                if (device.isDmr()) {
                    setSpeakerDisconnectIsShow(false);
                }
            }
            
            return;
        }
        
        if (device == null || device.getName() == null) {
            return;
        }
        
        Device currentDestinationDevice = PlaybackManager.getInstance().getDestination();
        if (currentDestinationDevice != null) {
            if (device.isDmr() && currentDestinationDevice.isDmr()) {
                if (!getSpeakerDisconnectIsShow()) {
                    UpnpDevice targetDevice = (UpnpDevice) currentDestinationDevice;
                    UpnpDevice otherDevice = (UpnpDevice) device;
                    if (targetDevice.getUuid().endsWith(otherDevice.getUuid())) {
                        setSpeakerDisconnectIsShow(true);
                        showDisconnectSpeakerErrorDialog();
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Matches the dialog by message text, so only the four home-button confirmations lead home;
     * the dialog tags play no part.
     */
    @Override
    public void onClickDialogOk(String message, String tag) {
        if (message == null) {
            return;
        }
        
        if (message.equals(getString(R.string.cd_exit_queue_msg))
                || message.equals(getString(R.string.usb_exit_queue_msg))
                || message.equals(getString(R.string.tidal_exit_message))
                || message.equals(getString(R.string.clear_play_queue))) {
            ((PlayingActivity) getActivity()).clickHomeButton();
        }
    }
    
    /**
     * Chooses seek bar and time labels by the destination's selector: CD shows them with dragging
     * disabled; USB, TIDAL and SPOTIFY show and enable them; VTUNER and any other selector hide
     * them. Without a matching TechnicsDevice everything is shown and enabled.
     */
    private void updatePlayingSeekBar() {

        TechnicsDevice technicsDevice = null;
        // The selector is read from HifiDeviceManager's instance for the destination's UUID, not
        // from the destination object; a DMR destination skips the lookup.
        if (!mPlaybackManager.getDestination().isDmr()) {
            Device device = mPlaybackManager.getDestination();
            if (device != null && device.isTechnics()) {
                technicsDevice = HifiDeviceManager.getInstance()
                        .getTechnicsDevice(((TechnicsDevice) device).getUuid());
            }
        }

        if (technicsDevice != null) {
            Selector currentSelector = technicsDevice.getCurrentSelector();
            switch (currentSelector) {
                case CD:
                    mPosText.setVisibility(View.VISIBLE);
                    mLastText.setVisibility(View.VISIBLE);
                    mSeekbarPlayStatus.setVisibility(View.VISIBLE);
                    mSeekbarPlayStatus.setEnabled(false);
                    break;
                case USB:
                    mPosText.setVisibility(View.VISIBLE);
                    mLastText.setVisibility(View.VISIBLE);
                    mSeekbarPlayStatus.setVisibility(View.VISIBLE);
                    mSeekbarPlayStatus.setEnabled(true);
                    break;
                case TIDAL:
                    mPosText.setVisibility(View.VISIBLE);
                    mLastText.setVisibility(View.VISIBLE);
                    mSeekbarPlayStatus.setVisibility(View.VISIBLE);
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
                default:
                    mPosText.setVisibility(View.INVISIBLE);
                    mLastText.setVisibility(View.INVISIBLE);
                    mSeekbarPlayStatus.setVisibility(View.INVISIBLE);
                    mSeekbarPlayStatus.setEnabled(true);
                    break;
            }
        } else {
            mSeekbarPlayStatus.setEnabled(true);
            mPosText.setVisibility(View.VISIBLE);
            mLastText.setVisibility(View.VISIBLE);
            mSeekbarPlayStatus.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Set maximum value on volume bar.
     * 
     * @param max
     *            Maximum value.
     */
    private void setMaxVolumeProgress(int max) {
        if (max < 0) {
            return;
        }
        mSeekbarVolumeStatus.setMax(max);
    }

    /**
     * Set value on volume bar.
     * 
     * @param progress
     *            Value on bar.
     */
    private void setVolumeProgress(int progress) {
        // Out-of-range values, e.g. 60 with max 50 or -1, are ignored rather than clamped.
        if (progress >= 0 && mSeekbarVolumeStatus.getMax() >= progress) {
            mSeekbarVolumeStatus.setProgress(progress);
        }
    }

    /**
     * Set volume.
     * 
     * @param volume
     *            Volume.
     */
    private void setVolume(int volume) {
        // At most one set request is outstanding: the first call sends it and sets
        // mIsSettingVolume, later calls only overwrite mLaterSetVolume until onVolumeChanged
        // answers. Negative input is raised to 0.
        if (mPlaybackManager != null) {
            if (volume < 0) {
                volume = 0;
            }
            if (mIsSettingVolume == false) {
                mIsSettingVolume = true;
                mLaterSetVolume = -1;
                mPlaybackManager.setVolume(volume);
                mLastUpdateVolume = System.currentTimeMillis();
            } else {
                mLaterSetVolume = volume;
            }
        }
    }

    /**
     * Get volume.
     */
    private void getVolume() {
        if (mPlaybackManager != null) {
            mIsGetVolume = true;
            mPlaybackManager.getVolume();
        }
    }

    /**
     * Whether the device is a DMR.
     * 
     * @return true : DMR.
     */
    private boolean isDmr() {
        if (mPlaybackManager != null) {
            Device device = mPlaybackManager.getDestination();
            if (device != null) {
                return device.isDmr();
            }
        }
        return false;
    }

    /**
     * Resets the volume operation flag.
     */
    private void resetVolumeFlag() {
        // Called on pause and on playback errors so no flag survives into the next session.
        mLaterSetVolume = -1;
        mIsGetVolume = false;
        mIsSettingVolume = false;
    }
    
    /* (non-Javadoc)
     * @see com.zennolor.avc.diga.techapp.ui.FavoriteDialogFragment.OnFavoriteDialogListener#onClickFavoriteDialog(android.view.View)
     */
    @Override
    public void onClickFavoriteDialog(View v) {
        // Add goes through SelectSongContentFragment.vTunerFavoriteAdd and edit through
        // PlayingActivity; cancel does nothing.
        switch (v.getId()) {
            case R.id.favorite_add_button:
                SelectSongContentFragment.vTunerFavoriteAdd(this);
                break;

            case R.id.favorite_edit_button:
                ((PlayingActivity) getActivity()).vTunerFavoriteEdit();

                break;

            case R.id.cancel:
                break;

            default:
                break;
        }
    }

    /**
     * Redraws the song area in one of three modes. Spotify shows its label and frame, hides codec
     * and favorite controls and draws PlaybackManager content or placeholders. vTuner hides skip,
     * repeat and shuffle and shows vTuner codec and sampling text. Otherwise QueueManager content
     * drives it, with the Tidal favorite button only for a Tidal queue. The favorite button is
     * updated first.
     */
    public void exchangeVisibleSongInfo() {
        updateFavoriteButton();

        if (isSelectedSpotifySelector()) {
            mSpotifyTextView.setVisibility(View.VISIBLE);
            mJacketViewFrame.setVisibility(View.VISIBLE);

            mJacketShadowImage.setVisibility(View.INVISIBLE);
            mBackgroundView.setVisibility(View.INVISIBLE);
            mCodecText.setVisibility(View.INVISIBLE);
            mFsText.setVisibility(View.INVISIBLE);
            mRepeatButton.setVisibility(View.VISIBLE);
            mRandomButton.setVisibility(View.VISIBLE);
            mFavoriteButton.setVisibility(View.GONE);
            mTidalFavoriteButton.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);

            Content currentContent = mPlaybackManager.getCurrentContent();
            if (currentContent != null) {
                mJacketView.setVisibility(View.VISIBLE);
                mTextViewSongTitle.setVisibility(View.VISIBLE);
                mTextViewArtist.setVisibility(View.VISIBLE);
                mTextViewAlbum.setVisibility(View.VISIBLE);
                mSeekbarPlayStatus.setVisibility(View.VISIBLE);
                mPosText.setVisibility(View.VISIBLE);
                mLastText.setVisibility(View.VISIBLE);

                setSongInfoFromContent(currentContent);
                updateContentDuration();

                updateJacketViewForSpotifyAndVtuner();
                renewRepeatButton();
                renewShuffleButton();
            } else {
                // With no Spotify content the jacket stays visible with the default image and both
                // time labels show the default text.
                mJacketView.setVisibility(View.VISIBLE);
                mTextViewSongTitle.setVisibility(View.INVISIBLE);
                mTextViewArtist.setVisibility(View.INVISIBLE);
                mTextViewAlbum.setVisibility(View.INVISIBLE);

                mPosText.setText(R.string.default_elapsed_time);
                mLastText.setText(R.string.default_elapsed_time);
                showDefaultJacket();
            }
        } else if (isVTuner()) {
            mFavoriteButton.setVisibility(View.VISIBLE);
            if (UiUtils.isTablet(getActivity())) {
                mTidalFavoriteButton.setVisibility(View.INVISIBLE);
            } else {
                mTidalFavoriteButton.setVisibility(View.GONE);
            }
            
            mPrevButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
            mRepeatButton.setVisibility(View.INVISIBLE);
            mRandomButton.setVisibility(View.INVISIBLE);

            mSpotifyTextView.setVisibility(View.INVISIBLE);
            mJacketViewFrame.setVisibility(View.INVISIBLE);

            mJacketShadowImage.setVisibility(View.VISIBLE);
            mCodecText.setVisibility(View.VISIBLE);
            mFsText.setVisibility(View.VISIBLE);

            Content currentContent = mPlaybackManager.getCurrentContent();
            if (currentContent != null) {

                mJacketView.setVisibility(View.VISIBLE);
                mTextViewSongTitle.setVisibility(View.VISIBLE);
                mTextViewArtist.setVisibility(View.VISIBLE);
                mTextViewAlbum.setVisibility(View.VISIBLE);

                setSongInfoFromContent(currentContent);
                
                mCodecText.setText(currentContent.getCodec_vTuner());
                mFsText.setText(currentContent.getSamplingFreq_vTuner());
                
                updateJacketViewForSpotifyAndVtuner();
            } else {
                mCodecText.setText("");
                mFsText.setText("");
            }
        } else {
            // An empty queue hides jacket and text, shows "--:--" as duration and keeps the
            // transport buttons visible.
            if (mQueueManager.getCurrentContent() == null) {
                mJacketView.setVisibility(View.INVISIBLE);
                mTextViewSongTitle.setVisibility(View.INVISIBLE);
                mTextViewArtist.setVisibility(View.INVISIBLE);
                mTextViewAlbum.setVisibility(View.INVISIBLE);
                mLastText.setText("--:--");

                mCodecText.setVisibility(View.INVISIBLE);
                mFsText.setVisibility(View.INVISIBLE);
                mSpotifyTextView.setVisibility(View.INVISIBLE);
                mJacketViewFrame.setVisibility(View.INVISIBLE);
                mJacketShadowImage.setVisibility(View.INVISIBLE);
                mBackgroundView.setVisibility(View.INVISIBLE);
                mFavoriteButton.setVisibility(View.GONE);
                mTidalFavoriteButton.setVisibility(View.INVISIBLE);
                mPrevButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mRepeatButton.setVisibility(View.VISIBLE);
                mRandomButton.setVisibility(View.VISIBLE);
            } else {

                mJacketView.setVisibility(View.VISIBLE);
                mTextViewSongTitle.setVisibility(View.VISIBLE);
                mTextViewArtist.setVisibility(View.VISIBLE);
                mTextViewAlbum.setVisibility(View.VISIBLE);
                mCodecText.setVisibility(View.VISIBLE);
                mFsText.setVisibility(View.GONE);
                mSpotifyTextView.setVisibility(View.INVISIBLE);
                mJacketViewFrame.setVisibility(View.INVISIBLE);
                mJacketShadowImage.setVisibility(View.VISIBLE);
                mBackgroundView.setVisibility(View.VISIBLE);
                mFavoriteButton.setVisibility(View.GONE);
                if (mQueueManager.isTidalQueue()) {
                    mTidalFavoriteButton.setVisibility(View.VISIBLE);
                } else {
                    mTidalFavoriteButton.setVisibility(View.INVISIBLE);
                }
                mPrevButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mRepeatButton.setVisibility(View.VISIBLE);
                mRandomButton.setVisibility(View.VISIBLE);

                setSongInfoFromContent(mQueueManager.getCurrentContent());
                displayCodecAndFrequency();
                updateJacketView();
                updateContentDuration();
                renewRepeatButton();
                renewShuffleButton();
            }
        }
    }

    /**
     * Null when detached from the activity; otherwise PlayingActivity decides, and isVTuner is
     * only a null check on this result.
     */
    private VTunerMode getVTunerMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return ((PlayingActivity) activity).getVTunerMode();
    }

    private boolean isVTuner() {
        return getVTunerMode() != null;
    }

    /**
     * Both helpers read the destination's type and report false when there is no destination.
     */
    private boolean isSelectedSpotifySelector() {
        if (mPlaybackManager != null) {
            Device device = mPlaybackManager.getDestination();
            if (device != null) {
                return device.isSpotify();
            }
        }

        return false;
    }

    private boolean isTidalPlayer() {
        if (mPlaybackManager != null) {
            Device device = mPlaybackManager.getDestination();
            if (device != null) {
                return device.isTidal();
            }
        }
        
        return false;
    }

    /**
     * In a TechnicsQueue, getUsbTitle is used unless the queue is Tidal, the destination Spotify
     * or vTuner mode is on; elsewhere getTitle is used. Null fields count as "". Shown texts are
     * read back and each view is set only when different, so a refresh with unchanged data leaves
     * the views alone.
     */
    private void setSongInfoFromContent(Content currentContent) {
        if (currentContent != null) {
            if (currentContent.getTitle() != null) {
                if (mQueueManager.isTechnicsQueue()) {
                    if (mQueueManager.isTidalQueue()
                            || isSelectedSpotifySelector()
                            || isVTuner()) {
                        mEqualsSongTitle = currentContent.getTitle();
                    } else {
                        mEqualsSongTitle = currentContent.getUsbTitle();
                    }
                } else {
                    mEqualsSongTitle = currentContent.getTitle();
                }
            } else {
                mEqualsSongTitle = "";
            }
            if (currentContent.getTrackArtist() != null) {
                mEqualsArtist = currentContent.getTrackArtist();
            } else {
                mEqualsArtist = "";
            }
            if (currentContent.getAlbum() != null) {
                mEqualsAlbum = currentContent.getAlbum();
            } else {
                mEqualsAlbum = "";
            }

            if (mTextViewSongTitle.getText() != null) {
                mSongTitle = String.valueOf(mTextViewSongTitle.getText());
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

            if (mSongTitle.equals(mEqualsSongTitle) == false) {
                if (mQueueManager.isTechnicsQueue()) {
                    if (mQueueManager.isTidalQueue()
                            || isSelectedSpotifySelector()
                            || isVTuner()) {
                        mTextViewSongTitle.setText(currentContent.getTitle());
                    } else {
                        mTextViewSongTitle.setText(currentContent.getUsbTitle());
                    }
                } else {
                    mTextViewSongTitle.setText(currentContent.getTitle());
                }
            }
            if (mArtist.equals(mEqualsArtist) == false) {
                mTextViewArtist.setText(currentContent.getTrackArtist());
            }
            if (mAlbum.equals(mEqualsAlbum) == false) {
                mTextViewAlbum.setText(currentContent.getAlbum());
            }
        }
    }

    /**
     * Sets the bar max to the duration in whole seconds and writes the length label: 245000 ms
     * gives 245 s, 4 minutes 5 seconds, "4:05"; 7 s gives "0:07"; 35 s gives "0:35"; 0 gives
     * "--:--" and resets the elapsed text.
     */
    private void updateContentDuration() {
        mCurrentContentDuration = mPlaybackManager.getContentDuration();
        long duration = (mCurrentContentDuration / 1000);

        mSeekbarPlayStatus.setMax((int) duration);
        if (duration < CONTENT_DURATION_LIMIT) {
            if (duration < 10) {
                mLastText.setText(new StringBuilder().append("0").append(":").append("0")
                        .append(duration));

                if (duration == 0) {
                    mPosText.setText(R.string.default_elapsed_time);
                    mLastText.setText("--:--");
                }
            } else if (9 < duration && duration < 60) {
                mLastText.setText(new StringBuilder().append("0").append(":").append(duration));
            } else if (59 < duration) {
                // Minutes are not capped at 59, so 3725 s shows "62:05".
                long durationSplit_minute = duration / 60;
                long tempDurationSplit_second = duration - durationSplit_minute * 60;

                if (tempDurationSplit_second < 10) {
                    mLastText.setText(durationSplit_minute + ":0" + tempDurationSplit_second);
                } else if (9 < tempDurationSplit_second && tempDurationSplit_second < 60) {
                    mLastText.setText(durationSplit_minute + ":" + tempDurationSplit_second);
                }
            }
        } else if (duration > CONTENT_DURATION_LIMIT - 1) {
            // 59999 s formats as 999:59, so this fixed text matches the largest value the branches
            // above can produce.
            mLastText.setText("999:59");
        }
    }

    /**
     * Enabled only in a vTuner mode other than FAVORITE; no vTuner mode, or FAVORITE, disables it
     * and sets the alternate image.
     */
    private void updateFavoriteButton() {
        VTunerMode vTunerMode = getVTunerMode();
        if (vTunerMode == null || vTunerMode == VTunerMode.FAVORITE) {
            mFavoriteButton.setEnabled(false);
            BackgroundColorUtility.SetResource(this, mFavoriteButton,
                    R.drawable.l_btn_favorite_d, true);
        } else {
            mFavoriteButton.setEnabled(true);
            BackgroundColorUtility.SetResource(this, mFavoriteButton, R.drawable.button_favorite,
                    true);
        }
    }
}
