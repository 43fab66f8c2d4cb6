/*
 * Plays audio on the handset itself through one Android MediaPlayer, either a local track looked
 * up in MediaStore or a DLNA server track whose resource URL is chosen by codec priority. Callers
 * load a track with setDataSource or playDataSource and then drive play, pause, stop, seek and the
 * timer-based search methods. mMpStatus mirrors the MediaPlayer state machine and gates each of
 * those calls. Results, state changes, volume and errors go out through mNotifyPalyback. The
 * constructor registers a volume receiver and a queue listener, initialize attaches the player
 * callbacks, and release undoes all of it. Equalizer calls reach a Technics device only after
 * asycHaveEQ has found one for the Bluetooth output.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自機再生を実現する
 */
public class SelfPlayer extends Playback implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = SelfPlayer.class.getSimpleName();
    /**
     * A single MediaPlayer is reused for every track: setDataSrc and reset() return it to idle
     * between contents, and only release() frees it. Because the field is final, the instance
     * cannot be used again after release().
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Timer behind fast-forward and rewind. It is null when no search is running, and release()
     * and the rewind stop paths clear it while holding this object's lock.
     */
    private Timer timerSearch = null;

    private final Context mContext;
    private Device mDevice = null;
    private SelfSoundController mSelfSoundController;
    private TechnicsDevice mTechnicsDevice = null;
    /**
     * -9999 means no duration is known yet. onPrepared replaces it with MediaPlayer.getDuration()
     * and clearContentDuration puts it back. The field is volatile so that reads on other threads
     * see the latest write.
     */
    private volatile long mContentDuration = -9999L;
    /**
     * The content whose source was last loaded without error. playDataSource compares it by
     * reference to spot a track already loaded by setDataSource, and onPrepared and onError update
     * that content's cannot-play flag.
     */
    private Content mSetDataSrcContent = null;
    /**
     * Last known position in milliseconds. getPosition and the search ticks update it, reset()
     * zeroes it, and getPositionPlaybackTime returns it without asking the player.
     */
    private volatile long mPositionAtPause = 0;
    /**
     * Pushes the current stream volume to listeners through getVolume whenever the system
     * broadcasts a volume change.
     */
    private final BroadcastReceiver mBroadcastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                getVolume();
            }
        }
    };
    private final AudioManager mAudioManager;
    /**
     * Ducking is ignored, so playback continues at the same level. Transient and permanent loss
     * both pause. No gain case exists, so playback is not resumed when focus comes back.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The isPlaying() check matters because pause() resumes playback when the
                    // status is PAUSED; calling it unguarded on an already paused track would
                    // start it again.
                    if (isPlaying()) {
                        pause();
                    }
                    break;
            }
        }
    };

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param handler 通知用ハンドラ
     */
    public SelfPlayer(final Context context, final Handler handler) {
        // Starting in IDLE lets the first setDataSrc skip its MediaPlayer reset.
        mMpStatus = MP_STATUS_IDLE;
        mIsSetDataSource = false;
        mPlayTo = false;
        this.mContext = context;
        this.mNotifyPalyback.setHandler(handler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receiver stays registered until release() unregisters it, so each constructed player
        // has to be released.
        mContext.registerReceiver(mBroadcastReceive, intentFilter);
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initQueueListener();
    }

    @Override
    public void initialize(final Device device) {
        // mTechnicsDevice is cleared so the equalizer methods do nothing until asycHaveEQ resolves
        // a device for this output.
        this.mDevice = device;
        this.mTechnicsDevice = null;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        this.mSelfSoundController = new SelfSoundController(mContext);
        // The connection notice is sent only for outputs that are not Bluetooth, but the stopped
        // state is reported in both cases.
        if (mDevice.getDeviceType() != Device.DeviceType.BLUETOOTH) {
            this.mNotifyPalyback.sendConnectionDevice(true);
        }
        this.mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
    }

    @Override
    public void initializeForRestartPlayer(final Device device) {

    }

    @Override
    public void release() {
        // Callbacks are detached before the player is reset and released, so no prepared,
        // completion or error event reaches this object during teardown. The search timer is
        // stopped under the same lock the rewind task uses.
        releaseQueueListener();
        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        synchronized (this) {
            if (timerSearch != null) {
                timerSearch.cancel();
                timerSearch.purge();
                timerSearch = null;
            }
        }
        // reset() comes before release() on the MediaPlayer. Audio focus is given up last, after
        // the receiver is gone.
        mPlayer.reset();
        mPlayer.release();
        mContext.unregisterReceiver(mBroadcastReceive);
        releaseAudioFocus();
    }

    /**
     * MIME types in preference order, matched as substrings of a resource's protocolInfo. Plain
     * "audio/mp4" therefore also matches the entry that carries the DLNA profile. The order
     * decides the choice only in the second pass of getUri.
     */
    private static final String sSelfCodecPriority[] = {
            "audio/flac",
            "audio/x-flac",
            "audio/wav",
            "audio/x-wav",
            "audio/aac",
            "audio/x-aac",
            "audio/ogg",
            "audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",
            "audio/mp4:DLNA.ORG_PN=AAC_ISO_320",
            "audio/mp4",
            "audio/m4a",
            "audio/x-m4a",
            "audio/mpeg",
            "audio/mp3",
            "audio/midi"
    };

    /**
     * First pass: walk the resources in list order and take the first one that has a listed codec
     * and a non-empty URL, as long as its protocolInfo has DLNA.ORG_CI=0 or no DLNA.ORG_CI at all.
     * In this pass list order beats codec order. Example: with A = audio/mpeg with DLNA.ORG_CI=0
     * and B = audio/flac with DLNA.ORG_CI=1, A is returned even though flac ranks higher.
     */
    private String getUri(List<ContentRes> resList) {
        for (ContentRes res : resList) {
            final String protocolInfo = res.getProtocolInfo();
            if (!TextUtils.isEmpty(protocolInfo)) {
                if (protocolInfo.contains("DLNA.ORG_CI=0") || !protocolInfo.contains("DLNA.ORG_CI")) {
                    for (final String codec : sSelfCodecPriority) {
                        if (protocolInfo.contains(codec)) {
                            if (!TextUtils.isEmpty(res.getUrl())) {
                                MyLog.i(false, TAG, "getUri1:" + protocolInfo);
                                return res.getUrl();
                            }
                        }
                    }
                }
            }
        }

        // DLNA.ORG_CI を無視してコーデック優先順に全検索
        for (final String codec : sSelfCodecPriority) {
            // Second pass: the codec is the outer loop, so the highest-ranked codec found anywhere
            // wins. Example: with A = audio/mpeg with DLNA.ORG_CI=1 and B = audio/flac with
            // DLNA.ORG_CI=1, the first pass finds nothing and B is returned. When nothing matches,
            // the method returns null.
            for (ContentRes res : resList) {
                final String protocolInfo = res.getProtocolInfo();
                if (!TextUtils.isEmpty(protocolInfo)) {
                    if (protocolInfo.contains(codec)) {
                        if (!TextUtils.isEmpty(res.getUrl())) {
                            MyLog.i(false, TAG, "getUri2:" + protocolInfo);
                            return res.getUrl();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A SELF content id is appended to the external MediaStore audio URI. A DMS source takes its
     * URL from the resource list, and every other device type gives null. An exception thrown
     * during the lookup, such as iterating a null resource list, also gives null, which setDataSrc
     * treats as an unsupported song.
     */
    private Uri getUri(final Content music) {
        String uri;
        final Device.DeviceType type = music.getSourceDevice().getDeviceType();
        try {
            if (type == Device.DeviceType.SELF) {
                final String id = music.getContentId();
                return Uri.withAppendedPath(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } else {
                if (type == Device.DeviceType.DMS) {
                    uri = getUri(music.getResList());
                    return Uri.parse(uri);
                }
            }
        } catch (Exception e2) {
            return null;
        }
        return null;
    }

    /**
     * Returns a PlaybackError ordinal. The player is reset whenever the status is not IDLE,
     * because MediaPlayer takes a new data source only in its idle state. On success the status is
     * left at PREPARING and onPrepared finishes the load.
     */
    private int setDataSrc(final Content music) {
        MyLog.i(false, TAG, "setDataSrc start");
        int err = PlaybackError.OK.ordinal();
        if (mMpStatus != MP_STATUS_IDLE) {
            mMpStatus = MP_STATUS_IDLE;
            mPlayer.reset();
        }
        // The stream type is set after the reset and before prepare, which is when MediaPlayer
        // accepts it.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri path;
        Device.DeviceType type = music.getSourceDevice().getDeviceType();
        // Codec and self-DMS information from any earlier load is cleared on the content before
        // the new source is resolved.
        music.setResListWithSelfDMS(null);
        music.setTechnicsCodecs(null);
        mNotifyPalyback.sendContentInfoChanged(0, 0);
        path = getUri(music);
        // The content-info notice is sent only when the cannot-play flag actually changes from
        // false to true, so a track that is already marked does not notify again.
        if (path == null) {
            err = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
            boolean changed = music.getCannotPlay();
            music.setCannotPlay(true);
            if (!changed) {
                mNotifyPalyback.sendContentInfoChanged(0, 2);
            }
        } else {
            try {
                // The wait dialog opened here is closed by onPrepared, by onError, or by the
                // failure branch of playDataSource.
                mNotifyPalyback.sendShowWaitDialog();
                mPlayer.setDataSource(mContext, path);
                // Both branches set PREPARING before preparing, because onPrepared advances only
                // from PREPARING. Local files are prepared synchronously on the calling thread;
                // server streams are prepared with prepareAsync so the call returns at once. Any
                // other device type is left unprepared.
                if (type == Device.DeviceType.SELF) {
                    mMpStatus = MP_STATUS_PREPARING;
                    mPlayer.prepare();
                } else {
                    if (type == Device.DeviceType.DMS) {
                        mMpStatus = MP_STATUS_PREPARING;
                        mPlayer.prepareAsync();
                    }
                }
            } catch (IllegalArgumentException ex) {
                MyLog.i(false, TAG, "setDataSource : " + ex.getMessage());
                err = PlaybackError.ERROR.ordinal();
            } catch (IllegalStateException ex2) {
                MyLog.i(false, TAG, "setDataSource : " + ex2.getMessage());
                err = PlaybackError.ERROR.ordinal();
            } catch (SecurityException ex3) {
                MyLog.i(false, TAG, "setDataSource : " + ex3.getMessage());
                err = PlaybackError.ERROR.ordinal();
            } catch (IOException ex4) {
                MyLog.i(false, TAG, "setDataSource : " + ex4.getMessage());
                err = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                boolean changed = music.getCannotPlay();
                music.setCannotPlay(true);
                if (!changed) {
                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                }
            }
        }

        MyLog.i(false, TAG, "setDataSrc end[" + err + "]");
        return err;
    }


    /**
     * Fast path: when setDataSource already loaded this same object and its flag is still set, the
     * player is started only if preparation has finished, and the flag is consumed either way.
     * Otherwise the track is loaded with mPlayTo set, so onPrepared starts it.
     */
    @Override
    public void playDataSource(final Content content) {
        MyLog.i(false, TAG, "playDataSource start");
        if (mSetDataSrcContent == content && mIsSetDataSource) {
            if (mMpStatus == MP_STATUS_PREPARED) {
                play();
            }
            mIsSetDataSource = false;
            return;
        }
        this.mPlayTo = true;
        final int error = setDataSrc(content);
        if (error != PlaybackError.OK.ordinal()) {
            this.mPlayTo = false;
            this.mIsSetDataSource = false;
            // When isOptUI() is false, an unsupported song is reported as a completion after a 500
            // ms sleep on the calling thread, which lets the queue move past it; other errors are
            // still reported as errors. When isOptUI() is true, every error goes to the listener.
            if (!isOptUI()) {
                if (error == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal()) {
                    Util.sleep(500);
                    mNotifyPalyback.sendComplete();
                } else {
                    mNotifyPalyback.sendError(error);
                }
            } else {
                mNotifyPalyback.sendError(error);
            }
            mNotifyPalyback.sendDismissWaitDialog();
            // The dialog is dismissed and the optUI flag cleared after either kind of report.
            optUIoff();
        } else {
            mSetDataSrcContent = content;
        }
        MyLog.i(false, TAG, "playDataSource end["
                + PlaybackError.toEnum(error) + "]");
    }

    /**
     * Only the recorded status changes and is announced; the MediaPlayer itself is not touched.
     */
    @Override
    public void setStopStatus() {
        mMpStatus = MP_STATUS_STOPED;
        mNotifyPalyback.sendStateChanged(mMpStatus);
    }


    /**
     * Loads a track without starting it. mPlayTo is false so onPrepared does not auto-play, and
     * mIsSetDataSource lets a later playDataSource with the same content reuse the prepared
     * player. Errors are reported directly, whatever the isOptUI() state.
     */
    @Override
    public void setDataSource(final Content content) {
        MyLog.i(false, TAG, "setDataSource start");
        mIsSetDataSource = true;
        mPlayTo = false;
        final int error = setDataSrc(content);
        if (error != PlaybackError.OK.ordinal()) {
            mSetDataSrcContent = null;
            mIsSetDataSource = false;
            mNotifyPalyback.sendError(error);
        } else {
            mSetDataSrcContent = content;
        }

        MyLog.i(false, TAG, "setDataSource end["
                + PlaybackError.toEnum(error) + "]");
    }


    @Override
    public boolean play() {
        MyLog.i(false, TAG, "play start");
        // Starting is allowed only from PREPARED, PAUSED or COMPLETED, the states in which
        // MediaPlayer.start is valid. Audio focus is requested first so the focus listener can
        // pause this playback later.
        if (mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            MyLog.i(false, TAG, "play go.....");
            getAudioFocus();
            mPlayer.start();
            if (mMpStatus != MP_STATUS_STARTED) {
                mMpStatus = MP_STATUS_STARTED;
                mNotifyPalyback.sendStateChanged(mMpStatus);
            }
        }
        MyLog.i(false, TAG, "play end");
        return false;
    }

    @Override
    public boolean pause() {
        // pause() also works as a toggle: when already PAUSED it calls play(). Any other state is
        // ignored.
        if (mMpStatus == MP_STATUS_STARTED) {
            mPlayer.pause();
            if (mMpStatus != MP_STATUS_PAUSED) {
                mMpStatus = MP_STATUS_PAUSED;
                mNotifyPalyback.sendStateChanged(mMpStatus);
            }
        } else if (mMpStatus == MP_STATUS_PAUSED) {
            play();
        }
        return false;
    }


    @Override
    public boolean stop() {
        MyLog.i(false, TAG, "stop start");
        // After MediaPlayer.stop the player must be prepared again before it can start. play()
        // does not accept STOPED, so playing again requires a new setDataSource or playDataSource.
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            mPlayer.pause();
            mPlayer.seekTo(0);
            mPlayer.stop();
            if (mMpStatus != MP_STATUS_STOPED) {
                mMpStatus = MP_STATUS_STOPED;
                mNotifyPalyback.sendStateChanged(mMpStatus);
            }
        }
        MyLog.i(false, TAG, "stop end");
        return false;
    }

    @Override
    public boolean seek(final long msec) {
        if ((mMpStatus == MP_STATUS_STARTED)
                || (mMpStatus == MP_STATUS_PREPARED)
                || (mMpStatus == MP_STATUS_PAUSED)
                || (mMpStatus == MP_STATUS_COMPLETED)) {
            // msec is cast to int, so a value above Integer.MAX_VALUE wraps before it reaches the
            // player.
            mPlayer.seekTo((int) msec);
        }
        return false;
    }

    /**
     * true starts a timer that fires at once and then every 300 ms, each tick seeking 4000 ms past
     * the current position; false cancels it. Example: from 10000 ms the ticks seek to 14000, then
     * 18000, and so on. A second true while the timer runs does nothing.
     */
    @Override
    public boolean searchF(final boolean next) {
        if (!next) {
            if (timerSearch != null) {
                timerSearch.cancel();
                timerSearch.purge();
                timerSearch = null;
            }
        } else {
            if (timerSearch == null) {

                // A non-daemon Timer runs each tick on its own thread, not on the handler's
                // thread.
                timerSearch = new Timer(false);
                timerSearch.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        int pos = mPlayer.getCurrentPosition() + 4000;
                        mPlayer.seekTo(pos);
                        // While not playing, the position does not advance by itself, so each tick
                        // stores and reports the jump so the display follows it.
                        if (!isPlaying()) {
                            mPositionAtPause = pos;
                            mNotifyPalyback.sendGetPositionComplete(0, pos);
                        }
                    }
                }, 0, 300);
            }

        }
        return false;
    }

    /**
     * Rewinds by 4000 ms every 300 ms and clamps at 0. On reaching 0 it stops the player, reports
     * STOPED and cancels its own timer. Example: from 9000 ms the ticks go 5000, then 1000, then
     * -3000, which is clamped to 0 and ends the search.
     */
    @Override
    public boolean searchB(final boolean prev) {

        if (!prev) {
            synchronized (this) {
                if (timerSearch != null) {
                    timerSearch.cancel();
                    timerSearch.purge();
                    timerSearch = null;
                }
            }
        } else {
            if (timerSearch == null) {

                timerSearch = new Timer(false);
                timerSearch.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        int pos = mPlayer.getCurrentPosition();
                        pos -= 4000;
                        if (pos < 0) {
                            pos = 0;
                        }
                        mPlayer.seekTo(pos);
                        if (!isPlaying()) {
                            mPositionAtPause = pos;
                            mNotifyPalyback.sendGetPositionComplete(0, pos);
                        }
                        if (pos == 0) {
                            mPlayer.stop();
                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                            // This lock is the same monitor used by release() and by the false
                            // branch above, so the timer reference is not cleared by two threads
                            // at once. Cancelling from inside its own task lets the current run
                            // finish and prevents further runs.
                            synchronized (SelfPlayer.this) {
                                if (timerSearch != null) {
                                    timerSearch.cancel();
                                    timerSearch.purge();
                                    timerSearch = null;
                                }
                            }
                        }
                    }
                }, 0, 300);
            }
        }
        return false;
    }

    @Override
    public void reset() {
        MyLog.i(false, TAG, "reset start");
        // Does nothing when already IDLE. Otherwise it returns the player to idle, zeroes the
        // cached position and reports position 0.
        if ((mMpStatus != MP_STATUS_IDLE)) {
            MyLog.i(false, TAG, "reset .....");
            mPlayer.reset();
            mMpStatus = MP_STATUS_IDLE;
            mPositionAtPause = 0;
            mNotifyPalyback.sendGetPositionComplete(0, 0);
        }
        MyLog.i(false, TAG, "reset end");
    }

    @Override
    public void getPosition() {
        MyLog.i(false, TAG, "getPosition start[" + mMpStatus + "]");
        // PREPARING is not in this list, so no position is read or sent while a source is still
        // preparing. In IDLE the reported and cached position is forced to 0.
        if (mMpStatus == MP_STATUS_INITIALIZED
                || mMpStatus == MP_STATUS_IDLE
                || mMpStatus == MP_STATUS_STOPED
                || mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            long position = mPlayer.getCurrentPosition();
            mPositionAtPause = position;
            if (mMpStatus == MP_STATUS_IDLE) {
                mPositionAtPause = 0;
                mNotifyPalyback.sendGetPositionComplete(0, 0);
            } else {
                mNotifyPalyback.sendGetPositionComplete(0, position);
            }
            MyLog.i(false, TAG, "getPosition:[" + position + "][" + mMpStatus + "]");
        }
        MyLog.i(false, TAG, "getPosition end");
    }

    /**
     * Returns the cached value from the last getPosition, search tick or reset, not a live
     * reading.
     */
    @Override
    public long getPositionPlaybackTime() {
        return mPositionAtPause;
    }

    @Override
    public void clearPositionPlaybackTime() {
        MyLog.i(false, TAG, "clearPositionPlaybackTime start");
        MyLog.i(false, TAG, "clearPositionPlaybackTime end");
    }

    @Override
    public boolean isPlaying() {
        MyLog.i(false, TAG, "isPlaying start[" + mMpStatus + "]");
        // Returns the live MediaPlayer value in the listed states and false while PREPARING. The
        // focus listener and the search timer threads call it too.
        if (mMpStatus == MP_STATUS_INITIALIZED
                || mMpStatus == MP_STATUS_IDLE
                || mMpStatus == MP_STATUS_STOPED
                || mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            MyLog.i(false, TAG, "isPlaying end[isPlaying:"
                    + mPlayer.isPlaying() + "]");
            return mPlayer.isPlaying();
        }
        MyLog.i(false, TAG, "isPlaying end[false]");
        return false;
    }

    @Override
    public boolean isPaused() {
        MyLog.i(false, TAG, "isPaused start[" + mMpStatus + "]");
        // The answer comes from the recorded status alone; the player's own isPlaying value is
        // only logged.
        if (mMpStatus == MP_STATUS_INITIALIZED
                || mMpStatus == MP_STATUS_IDLE
                || mMpStatus == MP_STATUS_STOPED
                || mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            MyLog.i(false, TAG, "isPlaying end[isPlaying:"
                    + mPlayer.isPlaying() + "]");
            return mMpStatus == MP_STATUS_PAUSED ? true : false;
        }
        MyLog.i(false, TAG, "isPaused end[false]");
        return false;
    }

    /**
     * Self playback has fixed repeat and random modes, and the matching next* methods below do
     * nothing.
     */
    @Override
    public Queue.RepeatType getRepeat() {
        return Queue.RepeatType.NONE;
    }

    @Override
    public void nextRepeat() {

    }

    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    @Override
    public void nextRandom() {

    }

    @Override
    public void setNextDataSource(final Content content) {

    }

    @Override
    public void onNextContentChanged() {
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    /**
     * Reads the level and maximum from the sound controller, which initialize creates, and pushes
     * both to listeners. The volume broadcast receiver also calls this.
     */
    @Override
    public void getVolume() {
        final int selfVolume = mSelfSoundController.getVolume();
        final int selfVolumeMax = mSelfSoundController.getVolumeMax();
        mNotifyPalyback.sendVolumeChanged(0, false, selfVolume, selfVolumeMax,
                1);
    }

    @Override
    public void setVolume(final int percent) {
        // The level reported afterwards is the one read back from the controller, not the percent
        // that was passed in.
        mSelfSoundController.setVolume(percent);
        final int selfVolume = mSelfSoundController.getVolume();
        final int selfVolumeMax = mSelfSoundController.getVolumeMax();
        mNotifyPalyback.sendVolumeChanged(0, false, selfVolume, selfVolumeMax,
                1);
    }

    @Override
    public int getVolumeMax() {
        // The fixed maximum is returned only before initialize has created the controller.
        if (mSelfSoundController != null) {
            return mSelfSoundController.getVolumeMax();
        } else {
            return 15;
        }
    }

    /**
     * Does nothing until asycHaveEQ has found a Technics device. The answer arrives in the
     * callback: enable 0 is reported as disabled and any other value as enabled, and a non-zero
     * errCode becomes ERR_EQUALIZER.
     */
    @Override
    public void getEq() {
        if (mTechnicsDevice == null) {
            return;
        }
        HifiDeviceManager.getInstance().getEq(mTechnicsDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int enable, final int bass, final int middle, final int trebble, final Object... vars) {
                if (errCode == 0) {
                    if (enable == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, middle, trebble);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, middle, trebble);
                    }
                } else {
                    SelfPlayer.this.mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    /**
     * The reported on/off state is the device's reply, not the requested enableEq value.
     */
    @Override
    public void setEq(final boolean enableEq) {
        if (mTechnicsDevice == null) {
            return;
        }
        HifiDeviceManager.getInstance().setEq(mTechnicsDevice, enableEq, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int enable, final int bass, final int middle, final int trebble, final Object... vars) {
                if (errCode == 0) {
                    if (enable == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, middle, trebble);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, middle, trebble);
                    }
                } else {
                    SelfPlayer.this.mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    /**
     * Same pattern as setEq: the device's reply carrying all three band levels is reported, or
     * ERR_EQUALIZER on failure.
     */
    @Override
    public void setBass(final int percent) {
        if (mTechnicsDevice == null) {
            return;
        }
        HifiDeviceManager.getInstance().setBass(mTechnicsDevice, percent, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int enable, final int bass, final int middle, final int trebble, final Object... vars) {
                if (errCode == 0) {
                    if (enable == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, middle, trebble);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, middle, trebble);
                    }
                } else {
                    SelfPlayer.this.mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    /**
     * Treble follows the same request-and-report pattern as bass, and is skipped while no Technics
     * device is known.
     */
    @Override
    public void setTrebble(final int percent) {
        if (mTechnicsDevice == null) {
            return;
        }
        HifiDeviceManager.getInstance().setTrebble(mTechnicsDevice, percent, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int enable, final int bass, final int middle, final int trebble, final Object... vars) {
                if (errCode == 0) {
                    if (enable == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, middle, trebble);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, middle, trebble);
                    }
                } else {
                    SelfPlayer.this.mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    /**
     * Middle follows the same request-and-report pattern, and is skipped while no Technics device
     * is known.
     */
    @Override
    public void setMiddle(final int percent) {
        if (mTechnicsDevice == null) {
            return;
        }
        HifiDeviceManager.getInstance().setMiddle(mTechnicsDevice, percent, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int enable, final int bass, final int middle, final int trebble, final Object... vars) {
                if (errCode == 0) {
                    if (enable == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, middle, trebble);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, middle, trebble);
                    }
                } else {
                    SelfPlayer.this.mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }


    @Override
    public void notifyCodecChanged() {

    }

    /**
     * Clears the loaded content's cannot-play flag, notifying if it had been set, and records the
     * duration. It then dismisses the wait dialog and moves the status from PREPARING to PREPARED.
     * Playback starts here only when the load came from playDataSource and the status was still
     * PREPARING.
     */
    @Override
    public void onPrepared(final MediaPlayer arg0) {
        MyLog.i(false, TAG, "onPrepared arg0:" + arg0);
        MyLog.i(false, TAG, "onPrepared mMpStatus:" + mMpStatus);
        if (mSetDataSrcContent != null) {
            boolean changed = mSetDataSrcContent.getCannotPlay();
            mSetDataSrcContent.setCannotPlay(false);
            if (changed) {
                mNotifyPalyback.sendContentInfoChanged(0, 2);
            }
            if (mPlayer != null) {
                MyLog.i(false, TAG, "Duration:" + mPlayer.getDuration());
                mContentDuration = mPlayer.getDuration();
                mNotifyPalyback.sendContentInfoChanged(0, 2);
            }
        }
        mNotifyPalyback.sendDismissWaitDialog();

        optUIoff();
        if (mPlayer != null) {
            if (mMpStatus == MP_STATUS_PREPARING) {
                mMpStatus = MP_STATUS_PREPARED;
                if (mPlayTo) {
                    play();
                }
            }
        }
    }

    /**
     * Only a non-zero extra code (arg2) is handled; a zero extra is just logged. The content is
     * marked as unplayable, and the report is split by isOptUI() the same way playDataSource
     * splits it. Returning true tells MediaPlayer the error was handled, so it does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer arg0, final int arg1,
                           final int arg2) {
        MyLog.i(false, TAG, "onError start");
        MyLog.e(false, TAG, "onError arg0:" + arg0);
        MyLog.e(false, TAG, "onError arg1:" + arg1);
        MyLog.e(false, TAG, "onError arg2:" + arg2);
        if (!isOptUI()) {
            if (arg2 != 0) {
                if (mSetDataSrcContent != null) {
                    boolean changed = mSetDataSrcContent.getCannotPlay();
                    mSetDataSrcContent.setCannotPlay(true);
                    if (!changed) {
                        mNotifyPalyback.sendContentInfoChanged(0, 2);
                    }
                }
                Util.sleep(500);
                mNotifyPalyback.sendComplete();
                mNotifyPalyback.sendDismissWaitDialog();
                optUIoff();
            }
        } else {
            if (arg2 != 0) {
                if (mSetDataSrcContent != null) {
                    boolean changed = mSetDataSrcContent.getCannotPlay();
                    mSetDataSrcContent.setCannotPlay(true);
                    if (!changed) {
                        mNotifyPalyback.sendContentInfoChanged(0, 2);
                    }
                }
                // MEDIA_ERROR_UNSUPPORTED
                if (arg2 == -1010) {
                    mNotifyPalyback.sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
                } else {
                    // Any non-zero extra other than the unsupported code is reported as a server
                    // disconnection.
                    mNotifyPalyback.sendError(PlaybackError.ERR_SERVER_DISCONNECTED.ordinal());
                }
                mNotifyPalyback.sendDismissWaitDialog();
                optUIoff();
            }
        }
        MyLog.i(false, TAG, "onError end");
        return true;
    }

    @Override
    public void onCompletion(final MediaPlayer arg0) {
        MyLog.i(false, TAG, "onCompletion arg0:" + arg0);
        MyLog.i(false, TAG, "onCompletion mMpStatus:" + mMpStatus);
        // Completion is handled only from STARTED. Listeners are told STOPED while the internal
        // status becomes COMPLETED, which play() accepts, and MediaPlayer then starts again from
        // the beginning.
        if (mMpStatus == MP_STATUS_STARTED && mPlayer != null) {
            if (timerSearch != null) {
                timerSearch.cancel();
                timerSearch.purge();
                timerSearch = null;
            }
            mMpStatus = MP_STATUS_COMPLETED;
            mNotifyPalyback.sendComplete();
            mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        }
    }

    /**
     * Requests lasting focus on the music stream and returns whether it was granted.
     */
    private boolean getAudioFocus() {
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }


    private boolean releaseAudioFocus() {
        int result = mAudioManager.abandonAudioFocus(mAudioFocusListener);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Always answers through sendHasEQ with an OK code: 1 when the Bluetooth output maps to a
     * Technics device whose getEq succeeds, otherwise 0. mTechnicsDevice, which gates every
     * equalizer method, is set here and stays set even if that probe fails.
     */
    @Override
    public void asycHaveEQ() {
        if (mDevice == null) {
            mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
            return;
        }

        if (mDevice.isBluetooth()) {
            // The cast relies on isBluetooth() being true only for BluetoothDevice instances.
            final String mac = ((BluetoothDevice) mDevice).getMac();
            if (!TextUtils.isEmpty(mac)) {
                mTechnicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(mac);
                if (mTechnicsDevice != null) {
                    HifiDeviceManager.getInstance().getEq(mTechnicsDevice, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int errCode, int enable, int bass, int middle, int trebble, Object... vars) {
                            if (errCode == 0) {
                                mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
                            } else {
                                mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
                            }
                        }
                    });
                    return;
                }
            }
        }

        mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
    }

    @Override
    public void clearContentDuration() {
        MyLog.i(false, TAG, "+++ clearContentDuration +++");
        // The sentinel stays until the next onPrepared records a real duration.
        mContentDuration = -9999L;
    }

    @Override
    public long getContentDuration() {
        MyLog.i(false, TAG, "+++ getContentDuration[" + mContentDuration + "]");
        return mContentDuration;
    }


    // キュー変更情報の更新通知を受け取る
    // onCurrentContentChanged , onRemoveContents
    @Override
    protected void initQueueListener() {
        // The null check keeps repeated calls from registering a second listener. It is registered
        // with the QueueManager singleton and removed by releaseQueueListener in release(). Every
        // queue event other than the two named above is ignored.
        if (mQueueListener == null) {
            mQueueListener = new QueueManager.QueueListener() {
                @Override
                public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onCurrentPlaylistChanged() {
                }

                @Override
                public void onCurrentContentChanged() {
                    procOnCurrentContentChanged();
                }

                @Override
                public void onCurrentIndexChanged() {
                }

                @Override
                public void onNextContentChanged() {
                }

                @Override
                public void onAddContents(int addPos, List<Content> contents) {
                }

                @Override
                public void onRemoveContents(List<Content> contents, boolean bCurrentContent, int[] removedIndex) {
                    procOnRemoveContents(contents, bCurrentContent, removedIndex);
                }

                @Override
                public void onContentInfoUpdated() {
                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onQueueTitleChanged(boolean currentQueueTitle) {
                }

                @Override
                public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {
                }

                @Override
                public void onMoveContent(Content content, int fromPos, int toPos) {
                }

                @Override
                public void onQueueStyleChanged(boolean updated) {
                }
            };
            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

}
