/*
 * Drives playback on a remote device that plays the music itself: nothing is decoded locally, and
 * every transport, volume and tone request goes to HifiDeviceManager or ControlPoint, with results
 * reported to listeners through mNotifyPalyback. Transport commands show a wait dialog, send an
 * asynchronous device request and, in its callback, refresh the cached shuffle and repeat values,
 * dismiss the dialog and update mMpStatus. initialize starts a background poll that asks the
 * device for its playing info about every 600 ms. The poll keeps state, position, duration and
 * volume in step with the device, and when the device's play ID changes it starts
 * getSongInformation to fill a fresh Content field by field. release stops the poll and drops the
 * device, so callbacks that arrive later do nothing.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.List;

/**
 * Most public methods return false at once because the real outcome arrives later on a
 * HifiDeviceManager callback. mDevice is null until initialize and again after release, so
 * commands only reach a device between those two calls.
 */
public class SpotifyPlayer extends Playback  {
    private static final String TAG = SpotifyPlayer.class.getSimpleName();

    private Context mContext;
    /**
     * Replaced with a new instance by the poll whenever the device reports a new play ID, then
     * filled in by getSongInformation. It is volatile because the poll callback writes it while
     * getCurrentContent may read it from another thread.
     */
    private volatile Content mCurrentContent;
    /**
     * True while a getPlayingInfoSpotify request is pending. The poll loop sends no new request
     * until the callback sets it back to false.
     */
    private volatile boolean isRunning;
    /**
     * Counts consecutive poll results with code 1. It is reset to zero on any successful poll and
     * after the seventh failure.
     */
    private volatile int errCnt;
    /**
     * Duration of the device's current track in milliseconds. It holds -9999 after
     * clearContentDuration until the next successful poll.
     */
    private long mContentDuration;  //msec

    /**
     * Last volume reported to listeners, on the 0..100 scale of getVolumeMax. The poll sends a
     * volume notification only when the device's scaled value differs from this.
     */
    private int mVolume;
    /**
     * Set when a command shows the wait dialog and cleared by the first callback that dismisses
     * it, so the dismiss message is sent at most once per show.
     */
    private volatile boolean mShowWaitDialog = false;

    /**
     * This field also serves as the poll loop's stop condition. The loop keeps running only while
     * the field still refers to its own thread, so setting it to null or to a new thread ends the
     * old loop.
     */
    private volatile Thread threadCheckEndOfMusic = null;

    private TechnicsDevice mDevice = null;
    /**
     * Cached device values, read from HifiDeviceManager after each successful command or poll.
     * getRepeat maps 0, 1 and 2 to NONE, ONE and ALL. getRandom maps 0 and 1 to OFF and ON. Any
     * other value maps to NONE or OFF.
     */
    private volatile int mRepeatStat = 0;
    private volatile int mShuffleStat = 0;
    /**
     * Reset to -1 by initialize and release, so the first poll that reports any other ID creates a
     * fresh Content and schedules a song-info fetch.
     */
    private int mSpotifyPlayID = -1;
    /**
     * Despite its name, this holds the last known position in milliseconds during playback as well
     * as during pause. It is zeroed whenever the device reports that it has stopped.
     */
    private volatile long mPositionAtPause = 0; // msec

    /**
     * Set while a shuffle or repeat change is pending. nextRandom and nextRepeat return early
     * while it is set, so extra presses are dropped rather than queued.
     */
    private boolean mRunningPlayMode = false;
    /**
     * Set by the poll when a new play ID appears and consumed by the first later poll that reports
     * PLAYING. Song info is therefore fetched only once the new track is actually playing.
     */
    private volatile boolean mStartStationsInfo = false;
    /**
     * True while getSongInformation is collecting track fields. The poll loop issues no requests
     * in that time. When a poll error path clears the flag, the next song-info callback cancels
     * the fetch.
     */
    private volatile boolean mRunningStationsInfo = false;
    /**
     * After a poll error has been reported, this suppresses further error notifications until a
     * successful poll clears it. This keeps a device that stays in error from raising the same
     * error every cycle.
     */
    private volatile boolean mErrorRelease = false;

    /**
     * The queue listener is registered here, not in initialize, and is removed again in release.
     */
    public SpotifyPlayer(Context context, Handler handler) {
        mMpStatus = MP_STATUS_IDLE;
        mContext = context;
        mNotifyPalyback.setHandler(handler);
        initQueueListener();
    }

    @Override
    public void initialize(Device device) {
        // The cast requires a TechnicsDevice. Listeners are told the player is stopped while
        // mMpStatus goes back to idle, and the first poll result then moves it to the device's
        // real state. Clearing mRunningStationsInfo and the play ID restarts song-info handling
        // from scratch for the new device.
        mDevice = (TechnicsDevice) device;
        mNotifyPalyback.sendConnectionDevice(true);
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        mRunningStationsInfo = false;
        mSpotifyPlayID = -1;
        setCannotChangeBrowseMode(false);

        mMpStatus = MP_STATUS_IDLE;
        // The poll must start after mDevice is set, because the loop ends at once when it finds
        // mDevice null.
        startCheckEndOfMusic();
    }

    @Override
    public void release() {
        // Nulling mDevice after the poll is stopped also makes any poll callback still in flight
        // skip its work, because that callback checks mDevice first.
        releaseQueueListener();
        stopCheckEndOfMusic();
        mSpotifyPlayID = -1;
        mDevice = null;
    }

    /**
     * Changes only local state and listeners; nothing is sent to the device.
     */
    @Override
    public void setStopStatus() {
        MyLog.i(true, TAG, "setStopStatus start");

        mMpStatus = MP_STATUS_STOPED;
        mNotifyPalyback.sendStateChanged(mMpStatus);

        MyLog.i(true, TAG, "setStopStatus end");
    }

    /**
     * Maps device result codes to PlaybackError notifications: 1 to disconnected, 2, 8, 9 and 10
     * to their USB errors, and 11 to selector change. The wait dialog is dismissed for every code,
     * but no error is sent once mDevice is null, so errors arriving after release stay silent.
     */
    private void sendError(int errorCode) {
        mShowWaitDialog = false;
        mNotifyPalyback.sendDismissWaitDialog();
        if (mDevice == null) return;

        switch(errorCode) {
            case 1:
                mNotifyPalyback.sendError(PlaybackError.ERR_SPOTIFY_DISCONNECTED.ordinal());
                break;

            case 2:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_DIFFERENT.ordinal());
                break;

            case 3:
            case 4:
                // no notification for these codes
                break;

            case 8:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_REMOVAL.ordinal());
                break;

            case 9:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_POWER_OFF.ordinal());
                break;

            case 10:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_UNSUPPORTED.ordinal());
                break;

            case 11:
                MyLog.e(true, TAG, "STATUS_ERROR_SELECTOR_CHANGE");
                mNotifyPalyback.sendError(PlaybackError.ERR_SPOTIFY_CHANGE_SELECTOR.ordinal());
                break;

            default:
                MyLog.e(true, TAG, "default");
                break;
        }
    }

    @Override
    public boolean searchF(boolean skipTrigger) {
        return false;
    }

    @Override
    public boolean searchB(boolean skipTrigger) {
        return false;
    }

    /**
     * Sends the play request whatever the current status is. The result arrives only on the
     * callback.
     */
    @Override
    public boolean play() {
        mShowWaitDialog = true;
        mNotifyPalyback.sendShowWaitDialog();

        HifiDeviceManager.getInstance().playSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {

                // On success, arg1 is the device position in seconds. For example, 83 becomes
                // 83000 ms, which is stored and sent to listeners.
                if (ret == 0) {
                    int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                    int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                    if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                        mShuffleStat = shuffle;
                        mRepeatStat = repeat;
                    }

                    long position = arg1 * 1000L;
                    mPositionAtPause = position;
                    mNotifyPalyback.sendGetPositionComplete(0, position);

                    int playbackState = HifiDeviceManager.getInstance().getSpotifyPlaybackState();

                    // The dialog is dismissed and the state set to STARTED only when the device
                    // already reports PLAYING. In any other state the dialog stays shown until a
                    // later command callback or sendError dismisses it.
                    if (playbackState == HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_PLAYING) {
                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                        if (mMpStatus != MP_STATUS_STARTED) {
                            mMpStatus = MP_STATUS_STARTED;
                            mNotifyPalyback.sendStateChanged(mMpStatus);
                        }
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });

        return false;
    }

    /**
     * Acts as a toggle. From STARTED it requests a pause; from PAUSED it calls play. In any other
     * status, including a pause still pending, it does nothing.
     */
    @Override
    public boolean pause() {
        if (mMpStatus == MP_STATUS_STARTED) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            // PAUSED2 marks a pause in flight. isPaused already reports true, and a second call
            // falls through both branches.
            mMpStatus = MP_STATUS_PAUSED2;
            HifiDeviceManager.getInstance().pauseSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                    if (ret == 0) {
                        int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                        int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                        if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                            mShuffleStat = shuffle;
                            mRepeatStat = repeat;
                        }

                        int playbackState = HifiDeviceManager.getInstance().getSpotifyPlaybackState();

                        // The device may still report PLAYING after the pause request, in which
                        // case the state goes back to STARTED. Any other reported state leaves
                        // PAUSED2 and the dialog in place.
                        if (playbackState == HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_PAUSE) {
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }

                            if (mMpStatus != MP_STATUS_PAUSED) {
                                mMpStatus = MP_STATUS_PAUSED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        }
                        else if (playbackState == HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_PLAYING) {
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }

                            if (mMpStatus != MP_STATUS_STARTED) {
                                mMpStatus = MP_STATUS_STARTED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        }
                    }
                    else {
                        // On failure the player returns to STARTED, because the pause was only
                        // requested from that state.
                        mMpStatus = MP_STATUS_STARTED;
                        sendError(ret);
                    }
                }
            });
        }
        else if (mMpStatus == MP_STATUS_PAUSED) {
            play();
        }

        return false;
    }

    @Override
    public boolean stop() {
        MyLog.i(true, TAG, "stop start");

        // STOPED is accepted too, so a stop can be sent again. STOPED2 and PAUSED2 are not
        // accepted, so presses while a stop or pause is pending are ignored.
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED) {

            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            // The previous status is kept so a failed stop can restore it. STOPED2 marks the stop
            // as pending in the meantime.
            final int curr_status = mMpStatus;
            mMpStatus = MP_STATUS_STOPED2;

            HifiDeviceManager.getInstance().stopSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                    if (ret == 0) {
                        int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                        int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                        if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                            mShuffleStat = shuffle;
                            mRepeatStat = repeat;
                        }

                        // Unlike play and pause, any successful stop dismisses the dialog,
                        // whatever state the device reports.
                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                        int playbackState = HifiDeviceManager.getInstance().getSpotifyPlaybackState();
                        if (playbackState == HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_STOP) {

                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;

                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }

                            // After a confirmed stop the position is reset and listeners receive 0
                            // ms.
                            mNotifyPalyback.sendGetPositionComplete(0, 0);
                            mPositionAtPause = 0;
                        }
                        else {
                            if (mMpStatus == MP_STATUS_PREPARING) {
                                mMpStatus = MP_STATUS_PREPARED;
                            }
                        }
                    }
                    else {
                        mMpStatus = curr_status;
                        sendError(ret);
                    }
                }
            });
        }

        // This logs when the request is sent, not when the device has stopped.
        MyLog.i(true, TAG, "stop end");

        return false;
    }

    @Override
    public boolean seek(long position_msec) {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED
        ) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
            mPositionAtPause = position_msec;
            int time = (int)(position_msec / 1000);
            HifiDeviceManager.getInstance().seekSpotify(mDevice, time, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                    if (ret == 0) {
                        int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                        int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                        if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                            mShuffleStat = shuffle;
                            mRepeatStat = repeat;
                        }

                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                        long position = arg1 * 1000L;
                        mPositionAtPause = position;
                        mNotifyPalyback.sendGetPositionComplete(0, position);
                    }
                    else {
                        sendError(ret);
                    }
                }
            });
        }

        return false;
    }

    /**
     * The callback only refreshes the play mode and dismisses the dialog. The new track, its state
     * and its position reach listeners through the poll, which sees the changed play ID.
     */
    public boolean skipF() {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED
        ) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            HifiDeviceManager.getInstance().skipFSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                    if (ret == 0) {
                        int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                        int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                        if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                            mShuffleStat = shuffle;
                            mRepeatStat = repeat;
                        }

                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                    }
                    else {
                        sendError(ret);
                    }
                }
            });
        }

        return false;
    }

    /**
     * Works like skipF but steps back. Track, state and position changes are likewise left to the
     * poll.
     */
    public boolean skipB() {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED
        ) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            HifiDeviceManager.getInstance().skipBSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                    if (ret == 0) {
                        int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                        int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                        if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                            mShuffleStat = shuffle;
                            mRepeatStat = repeat;
                        }

                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                    }
                    else {
                        sendError(ret);
                    }
                }
            });
        }

        return false;
    }

    /**
     * Reports the cached position without asking the device, and reports nothing while stopped.
     */
    @Override
    public void getPosition() {
        if (mMpStatus != MP_STATUS_STOPED) {
            MyLog.i(true, TAG, "getPosition : " + mPositionAtPause);
            mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        }
    }

    /**
     * Only the local position is cleared and reported as 0. The device is not asked to move.
     */
    @Override
    public void reset() {
        MyLog.i(true, TAG, "reset start");

        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);

        MyLog.i(true, TAG, "reset end");
    }

    /**
     * As a side effect, reading the position while stopped zeroes the cached value.
     */
    @Override
    public long getPositionPlaybackTime() {
        MyLog.i(true, TAG, "getPositionPlaybackTime ++ [" + mPositionAtPause + "] ++");
        MyLog.i(true, TAG, "mMpStatus ++ [" + mMpStatus + "] ++");

        if (mMpStatus == MP_STATUS_STOPED) {
            mPositionAtPause = 0;
        }

        return mPositionAtPause;
    }

    @Override
    public void clearPositionPlaybackTime() {
        MyLog.i(true, TAG, "clearPositionPlaybackTime start");

        MyLog.i(true, TAG, "clearPositionPlaybackTime end");
    }

    /**
     * A pause still pending (PAUSED2) counts as not playing, and isPaused reports it as paused.
     */
    @Override
    public boolean isPlaying() {
        return (mMpStatus == MP_STATUS_STARTED);
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_PAUSED2);
    }

    /**
     * A synchronous ControlPoint call on the caller's thread. mDevice must be set. A negative
     * result means the volume could not be read and is reported as disconnected. mVolume is left
     * unchanged, so the poll still compares against the last value it or setVolume stored.
     */
    @Override
    public void getVolume() {
        MyLog.i(true, TAG, "getVolume start");
        String uuid = mDevice.getUuid();
        int volume = ControlPoint.getInstance().actionGetVolumeWithUUID(uuid);

        if (volume < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_SPOTIFY_DISCONNECTED.ordinal());
        }
        else {
            mNotifyPalyback.sendVolumeChanged(0, false, volume, 100, 1);
        }
        MyLog.i(true, TAG, "getVolume end[" + volume + "]");
    }

    /**
     * Any non-zero result is reported as disconnected. On success mVolume is updated, so the next
     * poll does not announce the same value again as a device-side change.
     */
    @Override
    public void setVolume(int vol) {
        MyLog.i(true, TAG, "setVolume start[" + vol + "]");
        String uuid = mDevice.getUuid();

        int ret = ControlPoint.getInstance().actionSetVolumeWithUUID(uuid, vol);

        if ((ret != 0)) {
            mNotifyPalyback.sendError(PlaybackError.ERR_SPOTIFY_DISCONNECTED.ordinal());
        }
        else {
            mVolume = vol;
            mNotifyPalyback.sendVolumeChanged(0, false, vol, 100, 1);
        }
        MyLog.i(true, TAG, "setVolume end[" + ret + "]");
    }

    /**
     * Does not ask the device: it always marks EQ as present and reports availability as 1.
     */
    @Override
    public void asycHaveEQ() {
        TechnicsDevice device = mDevice;
        if (device != null) {
            device.setHasEq(true);
        }
        mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
    }

    /**
     * The callback fields carry the EQ switch and the three tone values. A zero switch is sent as
     * off and any other value as on. setEq, setBass, setTrebble and setMiddle use the same
     * callback, so every change reports the full tone state.
     */
    @Override
    public void getEq() {
        HifiDeviceManager.getInstance().getEq(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int eq, int bass, int trebble, int middle, Object... argObj) {
                if (ret == 0) {
                    if (eq == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, trebble, middle);

                    }
                    else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, trebble, middle);
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });
    }

    @Override
    public void setEq(boolean onFlg) {
        // The device reports the resulting state, so the flag sent to listeners comes from the
        // device rather than from onFlg.
        HifiDeviceManager.getInstance().setEq(mDevice, onFlg, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int eq, int bass, int trebble, int middle, Object... argObj) {
                if (ret == 0) {
                    if (eq == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, trebble, middle);

                    }
                    else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, trebble, middle);
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });
    }

    @Override
    public void setBass(int val) {
        // Only the bass value is sent, but listeners get all three tone values the device returns.
        HifiDeviceManager.getInstance().setBass(mDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int eq, int bass, int trebble, int middle, Object... argObj) {
                if (ret == 0) {
                    if (eq == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, trebble, middle);

                    }
                    else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, trebble, middle);
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });
    }

    @Override
    public void setTrebble(int val) {
        // Only the treble value is sent, but listeners get all three tone values the device
        // returns.
        HifiDeviceManager.getInstance().setTrebble(mDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int eq, int bass, int trebble, int middle, Object... argObj) {
                if (ret == 0) {
                    if (eq == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, trebble, middle);

                    }
                    else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, trebble, middle);
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });
    }

    @Override
    public void setMiddle(int val) {
        // Only the middle value is sent, but listeners get all three tone values the device
        // returns.
        HifiDeviceManager.getInstance().setMiddle(mDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int eq, int bass, int trebble, int middle, Object... argObj) {
                if (ret == 0) {
                    if (eq == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, bass, trebble, middle);

                    }
                    else {
                        mNotifyPalyback.sendChangedEq(0, true, bass, trebble, middle);
                    }
                }
                else {
                    sendError(ret);
                }
            }
        });
    }

    @Override
    public void clearContentDuration() {
        MyLog.i(true, TAG, "+++ clearContentDuration +++");
        // The poll always stores a whole multiple of 1000 ms, so it can never equal -9999. The
        // next successful poll therefore stores the real duration and sends a content-info change.
        mContentDuration = -9999;
    }

    @Override
    public long getContentDuration() {
        MyLog.i(true, TAG, "+++ getContentDuration[" + mContentDuration + "]");
        return mContentDuration;
    }

    @Override
    public void setDataSource(Content contentlist) {
        //do nothing
    }

    @Override
    public void initializeForRestartPlayer(Device device) {
        //do nothing
    }

    @Override
    public void playDataSource(Content contentList) {
        //do nothing
    }

    @Override
    public void notifyCodecChanged() {
        // do nothing
    }

    @Override
    public void setNextDataSource(Content contentList) {
        //do nothing
    }

    @Override
    public void onNextContentChanged() {
        //do nothing
    }

    /**
     * Reads only the cached value. A change requested by nextRandom shows here only after a later
     * callback refreshes mShuffleStat.
     */
    @Override
    public Queue.RandomSwitch getRandom() {
        if (mShuffleStat == 0) {
            return Queue.RandomSwitch.OFF;
        }
        else if (mShuffleStat == 1) {
            return Queue.RandomSwitch.ON;
        }

        return Queue.RandomSwitch.OFF;
    }

    @Override
    public void nextRandom() {
        // A shuffle or repeat change already pending blocks this one.
        if (mRunningPlayMode) return;

        int nextShuffleVal;
        // Toggles the value: 0 becomes 1, and any other value becomes 0.
        if (mShuffleStat == 0) {
            nextShuffleVal = 1;
        }
        else {
            nextShuffleVal = 0;
        }

        mRunningPlayMode = true;
        HifiDeviceManager.getInstance().setShuffleSpotify(mDevice, nextShuffleVal, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                // The flag is cleared whatever ret is. A failed change is not reported, and the
                // cached value stays as the device last reported it.
                mRunningPlayMode = false;

            }
        });
    }

    @Override
    public Queue.RepeatType getRepeat() {
        if (mRepeatStat == 0) {
            return Queue.RepeatType.NONE;
        }
        else if (mRepeatStat == 1) {
            return Queue.RepeatType.ONE;
        }
        else if (mRepeatStat == 2) {
            return Queue.RepeatType.ALL;
        }

        return Queue.RepeatType.NONE;
    }

    /**
     * Never requests ONE: 0 and 1 both go to 2, and 2 or any other value goes to 0. Repeated
     * presses therefore alternate between NONE and ALL.
     */
    @Override
    public void nextRepeat() {
        if (mRunningPlayMode) return;

        int nextRepeatVal;
        if (mRepeatStat == 0) {
            nextRepeatVal = 2;
        }
        else if (mRepeatStat == 1) {
            nextRepeatVal = 2;
        }
        else {
            nextRepeatVal = 0;
        }
        mRunningPlayMode = true;
        HifiDeviceManager.getInstance().setRepeatSpotify(mDevice, nextRepeatVal, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                // The flag is cleared whatever ret is, and the new repeat value appears only after
                // a later callback reads it from HifiDeviceManager.
                mRunningPlayMode = false;

            }
        });
    }

    @Override
    protected void initQueueListener() {
        // The null check keeps the listener from being created and registered twice. Every
        // callback is empty, so queue changes do not affect this player.
        if (mQueueListener == null) {
            mQueueListener = new QueueManager.QueueListener() {
                @Override
                public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onQueueStyleChanged(boolean small) {
                }

                @Override
                public void onQueueTitleChanged(boolean appear) {
                }

                @Override
                public void onContentInfoUpdated() {
                }

                @Override
                public void onMoveContent(Content c, int from, int to) {
                }

                @Override
                public void onAddContents(int pos, List<Content> contents) {
                }

                @Override
                public void onRemoveContents(List<Content> contents, boolean playing, int[] selection) {
                }

                @Override
                public void onCurrentIndexChanged() {
                }

                @Override
                public void onCurrentContentChanged() {
                }

                @Override
                public void onCurrentPlaylistChanged() {
                }

                @Override
                public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {
                }

                @Override
                public void onNextContentChanged() {
                }
            };
            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

    /**
     * Volumes sent to listeners use this 0..100 scale. The poll converts the device's own scale to
     * it.
     */
    @Override
    public int getVolumeMax() {
        return 100;
    }

    private void startCheckEndOfMusic() {

        // An existing poll thread is retired first: its loop sees the field no longer holds it and
        // exits. The interrupt may also cut short its sleep.
        if (threadCheckEndOfMusic != null) {
            Thread t = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            t.interrupt();
        }

        if (threadCheckEndOfMusic == null) {
            threadCheckEndOfMusic = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop compares the field with this captured reference, so only the newest
                    // thread keeps polling.
                    Thread thisThread = Thread.currentThread();

                    // These are reset for each new poll thread, so a request left pending or an
                    // error reported by an earlier thread cannot block or silence this one.
                    isRunning = false;
                    errCnt = 0;
                    mErrorRelease = false;

                    // polls the device's playing info until this thread is replaced or stopped
                    while (threadCheckEndOfMusic == thisThread) {
                        // With no device the field is cleared, and the loop ends at its next check
                        // without sleeping.
                        if (mDevice == null) {
                            threadCheckEndOfMusic = null;
                        }
                        else {
                            // A request is sent only when none is pending and no song-info fetch
                            // is running. The loop still sleeps 600 ms, so it checks again about
                            // every 600 ms.
                            if (!isRunning && !mRunningStationsInfo) {
                                isRunning = true;
                                HifiDeviceManager.getInstance().getPlayingInfoSpotify(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
                                    @Override
                                    public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                                        // Results that arrive after release or stopCheckEndOfMusic
                                        // are dropped. isRunning then stays true, but a new poll
                                        // thread resets it.
                                        if (mDevice != null && threadCheckEndOfMusic != null) {
                                            if (ret == 0) {
                                                int shuffle = HifiDeviceManager.getInstance().getShuffleStat();
                                                int repeat = HifiDeviceManager.getInstance().getRepeatStat();

                                                if ((shuffle != mShuffleStat) || (repeat != mRepeatStat)) {
                                                    mShuffleStat = shuffle;
                                                    mRepeatStat = repeat;

                                                    // A content-info change may be sent before any track
                                                    // has been seen, so a blank Content is created first
                                                    // to give listeners an object.
                                                    if (mCurrentContent == null) {
                                                        mCurrentContent = new Content();
                                                        mCurrentContent.setSourceDevice(mDevice);
                                                    }

                                                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                                                }

                                                // The device reports whole seconds, for example arg1
                                                // 83 and arg2 215, which become 83000 ms and 215000
                                                // ms.
                                                long position = arg1 * 1000L;
                                                long duration = arg2 * 1000L;

                                                if (duration != mContentDuration) {
                                                    mContentDuration = duration;
                                                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                                                }

                                                int playbackState = HifiDeviceManager.getInstance().getSpotifyPlaybackState();
                                                int newPlayID = HifiDeviceManager.getInstance().getSpotifyPlayID();

                                                // A new play ID means a new track: a fresh Content
                                                // replaces the old one, and song info is fetched
                                                // once playback is confirmed.
                                                if (mSpotifyPlayID != newPlayID) {
                                                    mCurrentContent = new Content();
                                                    mCurrentContent.setSourceDevice(mDevice);
                                                    mStartStationsInfo = true;
                                                    mSpotifyPlayID = newPlayID;
                                                }

                                                // Each reported state is sent to listeners only when
                                                // it differs from mMpStatus. This also settles
                                                // pending states such as PAUSED2 and STOPED2. An
                                                // unknown state leaves both status and position
                                                // unchanged.
                                                switch (playbackState) {
                                                    case HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_STOP:
                                                        if (mMpStatus != MP_STATUS_STOPED) {
                                                            mMpStatus = MP_STATUS_STOPED;
                                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                                        }

                                                        mPositionAtPause = 0;
                                                        break;

                                                    case HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_PAUSE:
                                                        if (mMpStatus != MP_STATUS_PAUSED) {
                                                            mMpStatus = MP_STATUS_PAUSED;
                                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                                        }

                                                        mPositionAtPause = position;
                                                        break;

                                                    case HifiDeviceManager.SPOTIFY_PLAYBACK_STATE_PLAYING:
                                                        if (mMpStatus != MP_STATUS_STARTED) {
                                                            mMpStatus = MP_STATUS_STARTED;
                                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                                        }

                                                        // Song info is fetched only once per new play ID,
                                                        // and only after the device reports PLAYING.
                                                        if (mStartStationsInfo) {
                                                            mStartStationsInfo = false;
                                                            getSongInformation(mCurrentContent);
                                                        }

                                                        mPositionAtPause = position;
                                                        break;

                                                    default:
                                                        break;
                                                }

                                                MyLog.i(true, TAG, "1:sendGetPositionComplete : " + mPositionAtPause);
                                                // The position is sent on every successful poll,
                                                // even when it has not changed.
                                                mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);

                                                if (mDevice != null) {
                                                    // Scales the device volume in arg3 to 0..100,
                                                    // truncating any fraction. For example, with a
                                                    // device maximum of 60 and arg3 of 25, 25 * (100 /
                                                    // 60) is 41.67, which becomes 41. OK_NOTIFY_VOLUME
                                                    // marks the change as coming from the device.
                                                    int devVolume = (int) ((double)arg3 * (100.0 / mDevice.getVolumeMax()));

                                                    if (mVolume != devVolume) {
                                                        MyLog.i(false, TAG, "Notify Volume volume:[" + arg3 + "]");
                                                        mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, devVolume, 100, 1);
                                                        MyLog.i(false, TAG, "Notify Volume vol:[" + devVolume + "]");
                                                        mVolume = devVolume;
                                                    }
                                                }

                                                // A success clears the error state, so a later
                                                // failure is counted from zero and reported again.
                                                errCnt = 0;
                                                mErrorRelease = false;
                                            }
                                            else if (ret == 1) {
                                                errCnt++;
                                                if (errCnt >= 7) {
                                                    if (mMpStatus != MP_STATUS_STOPED) {
                                                        mMpStatus = MP_STATUS_STOPED;
                                                        mNotifyPalyback.sendStateChanged(mMpStatus);
                                                    }

                                                    // Clearing this lets polling continue, and any
                                                    // song-info fetch in progress is cancelled on its
                                                    // next callback.
                                                    mRunningStationsInfo = false;

                                                    if (!mErrorRelease) {
                                                        if (ret != 11) {
                                                            sendError(ret);
                                                        }
                                                    }

                                                    mErrorRelease = true;
                                                    errCnt = 0;
                                                } else {
                                                    Util.sleep(500L);
                                                }
                                            }
                                            else {
                                                // Any other failure code stops the player on the
                                                // first occurrence. The error is reported once, and
                                                // code 11 is never reported from here.
                                                if (mMpStatus != MP_STATUS_STOPED) {
                                                    mMpStatus = MP_STATUS_STOPED;
                                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                                }
                                                mRunningStationsInfo = false;

                                                if (!mErrorRelease && ret != 11) {
                                                    sendError(ret);
                                                }
                                                mErrorRelease = true;
                                            }

                                            // Clearing this lets the loop send the next request on
                                            // its next pass.
                                            isRunning = false;
                                        }
                                    }
                                });
                            }

                            Util.sleep(600L);
                        }
                    }
                }
            });

            // The thread is started only after the field holds it, because the loop's first check
            // compares the field with the thread.
            threadCheckEndOfMusic.start();
        }
    }
    /**
     * Clearing the field ends the loop at its next check, and the guard in the poll callback drops
     * any result still pending.
     */
    private void stopCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread t = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null; // stop condition.
            t.interrupt();
        }
    }

    /**
     * Null until the poll first sees a play ID change or a shuffle or repeat change. The object is
     * replaced on each new track, so a reference held by a caller stops receiving updates.
     */
    public Content getCurrentContent() {
        return mCurrentContent;
    }

    /**
     * Lets other code send a device result code through the same error mapping and dialog
     * dismissal.
     */
    public void setError(int errorCode) {
        sendError(errorCode);
    }

    /**
     * One request produces a series of callbacks, one per field. Type 1 sets the title, 2 the
     * album, 3 both artist fields, and 4 the artwork URI; type 5 ends the series. Only one fetch
     * runs at a time. A failed or empty result sets that field to an empty string.
     */
    private void getSongInformation(final Content contentList) {
        if (mDevice == null) return;

        if (mRunningStationsInfo) return;
        mRunningStationsInfo = true;

        // Player で利用する曲情報取得
        TechnicsDevice device = mDevice;
        // The device is copied to a local variable, so a release that nulls mDevice during the
        // call does not affect the arguments. The device's current selector is passed along with
        // the request.
        HifiDeviceManager.getInstance().getSongInfoSpotify(device, device.getCurrentSelector(), new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... argObj) {
                String info;
                int type = arg1;

                if (ret == 0) {
                    if ((argObj != null) && (argObj.length > 0)) {
                        // The payload must be a String, or the cast throws.
                        info = (String)argObj[0];
                    }
                    else {
                        info = "";
                    }
                }
                else {
                    info = "";
                }

                // Each field update notifies listeners immediately, so the title, album, artist
                // and artwork appear one by one.
                if (type == 1) {
                    contentList.setTitle(info);
                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                }
                else if (type == 2) {
                    contentList.setAlbum(info);
                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                }
                else if (type == 3) {
                    contentList.setArtist(info);
                    contentList.setTrackArtist(info);
                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                }
                else if (type == 4) {
                    contentList.setArtworkUri(info);
                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                }

                // If a poll error cleared the flag during the fetch, the remaining song-info
                // callbacks are cancelled.
                if (!mRunningStationsInfo) {
                    HifiDeviceManager.getInstance().cancelGetSongInfoSpotify();
                }

                // type 5 marks the end of the song information
                if (type == 5) {
                    // Until this runs, the poll loop sends no requests. Apart from the poll error
                    // paths, only initialize also clears the flag.
                    mRunningStationsInfo = false;
                }
            }
        });
    }

}
