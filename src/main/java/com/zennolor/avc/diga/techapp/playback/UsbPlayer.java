/*
 * Drives playback of tracks stored on a USB source inside a networked hi-fi device, relaying each
 * command through the HifiDeviceManager singleton and reporting progress to the UI through
 * mNotifyPalyback. playDataSource selects a track, then checks the play state, then asks for any
 * missing artist, album or title; only once that chain finishes does isPlayingInfo switch on the
 * background thread that polls the device once a second. Each poll reconciles mMpStatus with the
 * device's reported state, pushes position, codec and volume changes, and detects the end of a
 * track. The transport commands first set a pending status (PREPARING, PAUSED2, STOPED2) and show
 * a wait dialog; the command's callback or a later poll confirms the final status. Device
 * callbacks, the polling thread and a 30-second start timer all share the volatile flags below,
 * and sendError is the common exit path that clears the dialog and timer.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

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
import java.util.Timer;
import java.util.TimerTask;

public class UsbPlayer extends Playback {
    private static final String TAG = UsbPlayer.class.getSimpleName();

    /**
     * Delay in milliseconds passed to Timer.schedule, so a track that is not confirmed as playing
     * within 30 seconds of playDataSource is reported as unsupported.
     */
    private static final int PLAYBACK_START_MAX = 30000;

    private Context mContext;
    /**
     * True from the moment a seek request is sent until its callback runs; while set, the polling
     * callback stores positions but does not report them in the playing and pause states, so they
     * don't overwrite the seek target.
     */
    private boolean mIsRunningSeek;
    /**
     * Remembers whether the previous error passed to sendError was 11, so a run of consecutive 11
     * results produces only one selector-change error; any other result sets it back to 0.
     */
    private int mStatusErrorSelectorChange;
    /**
     * Last raw volume read from the device, in device units; a notification is sent only when a
     * new reading differs. Starting at 0 means the first non-zero reading is always reported.
     */
    private int mVolume;
    /**
     * Tracks whether this class currently has a wait dialog showing, so each command's callback or
     * a poll dismisses it only once.
     */
    private volatile boolean mShowWaitDialog = false;
    /**
     * Start-timeout timer armed by playDataSource; it is cancelled by sendError, by release, or
     * when a poll sees the track playing.
     */
    private volatile Timer mPlaybackStartTimer;
    /**
     * Guard so the polling loop never issues a second getPlayingInfo while one is pending; set
     * before the request and cleared at the end of its callback.
     */
    private volatile boolean isRunning;
    /**
     * Counts consecutive polls that failed with result 1; reset to 0 by any successful poll and
     * after the error is finally reported.
     */
    private volatile int errCnt;
    /**
     * Identity of the one valid polling thread; a thread keeps looping only while this field still
     * refers to it, so setting it to null or to a new thread stops the old one.
     */
    private volatile Thread threadCheckEndOfMusic = null;
    /**
     * Set by initialize and cleared by release; callbacks test it for null so that replies
     * arriving after release do nothing.
     */
    private TechnicsDevice mUsbDevice = null;
    /**
     * One-shot request, set once song information is complete, that makes the next successful poll
     * fill in codec details on a device whose isMqa() is false.
     */
    private volatile boolean mGetCodecFlag = false;
    /**
     * Gates the polling thread: while false the thread keeps sleeping without querying the device.
     * getSongInformation turns it on, and any stop, completion or error turns it off.
     */
    private volatile boolean isPlayingInfo = true;

    /**
     * Last position in milliseconds taken from a poll, a seek reply or a stop;
     * getPositionPlaybackTime returns it without querying the device.
     */
    private volatile long mPositionAtPause = 0;

    /**
     * Starts idle and registers the queue listener here, so the listener is active even before
     * initialize supplies a device.
     */
    public UsbPlayer(Context context, Handler handler) {
        mMpStatus = MP_STATUS_IDLE;
        this.mContext = context;
        // Every notification this class sends goes out through the handler given here.
        mNotifyPalyback.setHandler(handler);
        initQueueListener();
    }

    /**
     * Binds the player to a device and resets every per-track flag; with isPlayingInfo false the
     * new polling thread stays idle until a track has been selected and its song information
     * gathered.
     */
    @Override
    public void initialize(Device device) {
        // Throws ClassCastException if the device is not a TechnicsDevice.
        mUsbDevice = (TechnicsDevice) device;
        mNotifyPalyback.sendConnectionDevice(true);
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        isPlayingInfo = false;
        mIsRunningSeek = false;
        mGetCodecFlag = false;
        setCannotChangeBrowseMode(false);
        // Replaces any polling thread still running from an earlier initialize.
        startCheckEndOfMusic();
    }

    @Override
    public void initializeForRestartPlayer(Device device) {
    }

    /**
     * Unregisters the listener, stops polling and cancels the start timer before clearing the
     * device. Callbacks that arrive later see mUsbDevice as null and return.
     */
    @Override
    public void release() {
        releaseQueueListener();

        stopCheckEndOfMusic();
        resetPlaybackStartTimer();

        mUsbDevice = null;
    }

    @Override
    public void setDataSource(Content content) {
    }

    @Override
    public void setNextDataSource(Content content) {
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    @Override
    public long getContentDuration() {
        return -9999;
    }

    /**
     * Loads and starts a track on the USB source in a chain of three device calls: setDataSource,
     * then checkPlayState_USB, then getSongInformation, each issued from the previous call's
     * callback. Any failing step ends in sendError, which clears the wait dialog and start timer.
     * Does nothing before initialize or after release.
     */
    @Override
    public void playDataSource(Content content) {

        if (mUsbDevice == null) {
            return;
        }

        // Both IDs are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException before any device call is made.
        final int curPage = Integer.valueOf(content.getUsbFolderId());
        final int objectID = Integer.valueOf(content.getContentId());
        final int[] path = content.getUsbPath();

        // The log reads eight path entries, so getUsbPath must return an array of at least eight
        // elements or this throws ArrayIndexOutOfBoundsException.
        MyLog.i(false, TAG, "cur:" + curPage + " obj:" + objectID + " path:"
                + path[0] + "," + path[1] + "," + path[2] + "," + path[3]
                + "," + path[4] + "," + path[5] + "," + path[6] + ","
                + path[7]);

        // Pauses the polling thread during the load so it can't report the previous track's state
        // as this track's.
        isPlayingInfo = false;
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);

        // PREPARING keeps a poll from marking the track started or stopped until setDataSource
        // replies.
        mMpStatus = MP_STATUS_PREPARING;
        mGetCodecFlag = false;
        // Armed before the request so a device that never replies still leads to an
        // unsupported-song error after 30 seconds.
        setPlaybackStartTimer();

        mShowWaitDialog = true;
        mNotifyPalyback.sendShowWaitDialog();
        // The folder, object ID and path locate the file on the USB storage; the reply's result is
        // 0 on success and otherwise an error code handled by sendError.
        HifiDeviceManager.getInstance().setDataSource(mUsbDevice, curPage,
                objectID, path, new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int arg1, int arg2,
                                       int arg3,
                                       int arg4,
                                       Object... obj) {
                        // PREPARED is not excluded by the playing case in the polling loop, so
                        // from here a poll can promote the status to STARTED and cancel the start
                        // timer.
                        if (result == 0) {
                            mMpStatus = MP_STATUS_PREPARED;
                            HifiDeviceManager.getInstance().checkPlayState_USB(
                                    mUsbDevice,
                                    new HifiDeviceManager.HifiDeviceCallback() {

                                        @Override
                                        public void result(final int result,
                                                           final int arg1, int arg2,
                                                           final int arg3,
                                                           final int arg4,
                                                           final Object... obj) {

                                            // The device may have been released while the
                                            // play-state request was pending.
                                            if (mUsbDevice == null) {
                                                return;
                                            }

                                            // On success arg1 is used as a duration in seconds,
                                            // arg3 as the raw volume, and obj as three strings for
                                            // protocol info, sample frequency and bits per sample.
                                            if (result == 0) {

                                                Content content = QueueManager
                                                        .getInstance().getCurrentContent();

                                                // Fills the first resource entry only when its
                                                // protocol info is empty or the device's isMqa() is
                                                // true; the list must therefore hold at least one
                                                // entry. Example: arg1 of 245 stores a duration of
                                                // 245000 ms.
                                                if (TextUtils.isEmpty(content
                                                        .getResList().get(0).getProtocolInfo())
                                                        || mUsbDevice.isMqa()) {
                                                    // 初回曲 or Mqa Device
                                                    content.getResList().get(0)
                                                            .setDuration(arg1 * 1000L);
                                                    // The codec strings are copied only when the
                                                    // callback supplied them, but the duration and the
                                                    // notification happen in either case.
                                                    if (obj != null) {
                                                        content.getResList().get(0)
                                                                .setProtocolInfo((String) obj[0]);
                                                        content.getResList().get(0)
                                                                .setSampleFrequency((String) obj[1]);
                                                        content.getResList().get(0)
                                                                .setBitsPerSample((String) obj[2]);
                                                    }
                                                    // Listeners are told the content info changed with
                                                    // code 5, the same code getSongInformation uses.
                                                    mNotifyPalyback.sendContentInfoChanged(
                                                            0,
                                                            5);
                                                }

                                                // Converts the device's raw volume to the 0 to 100
                                                // scale that getVolumeMax reports. Example: with a
                                                // device maximum of 50, a raw 25 gives 25 × (100 /
                                                // 50) = 50; the int cast truncates any fraction.
                                                if (mVolume != arg3) {
                                                    double volScale = (double) arg3;
                                                    double volMax = (double) mUsbDevice
                                                            .getVolumeMax();
                                                    int vol = (int) (volScale * (100.0 / volMax));
                                                    mNotifyPalyback.sendVolumeChanged(
                                                            PlaybackError.OK_NOTIFY_VOLUME
                                                                    .ordinal(), false, vol,
                                                            100, 1);
                                                    mVolume = arg3;
                                                }
                                                // Continues the chain: this either requests the
                                                // missing metadata or turns polling on directly.
                                                getSongInformation();
                                            } else if (result == 4) {
                                                // A result of 4 from the play-state check triggers a
                                                // browse-mode change instead of an error, unless
                                                // browse-mode changes are currently blocked;
                                                // sendError would report nothing for 4 anyway.
                                                if (!isCannotChangeBrowseMode()) {
                                                    HifiDeviceManager
                                                            .getInstance()
                                                            .chgBrowseMode(
                                                                    mUsbDevice,
                                                                    new HifiDeviceManager.HifiDeviceCallback() {

                                                                        @Override
                                                                        public void result(
                                                                                int result,
                                                                                int arg1,
                                                                                int arg2,
                                                                                int arg3,
                                                                                int arg4,
                                                                                Object... obj) {
                                                                            // Only a failed browse-mode change is reported;
                                                                            // success needs no further action here.
                                                                            if (result != 0) {
                                                                                sendError(result);
                                                                            }
                                                                        }
                                                                    });
                                                }
                                            } else {
                                                // Any other non-zero result ends the load with the
                                                // matching error.
                                                sendError(result);
                                            }
                                        }
                                    });
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Changes only the local status and notifies listeners; no command reaches the device, and
     * polling is paused.
     */
    @Override
    public void setStopStatus() {
        MyLog.i(false, TAG, "setStopStatus start");
        isPlayingInfo = false;
        mMpStatus = MP_STATUS_STOPED;
        mNotifyPalyback.sendStateChanged(mMpStatus);
        MyLog.i(false, TAG, "setStopStatus end");
    }

    /**
     * Single error sink for device results. The dialog and start timer are cleared before the
     * device check, so they are cleared even after release. Results 1, 2, 8, 9, 10 and 11 map to
     * user-visible errors, 3 and 4 are silent, and any other code is only logged.
     */
    private void sendError(int result) {
        mShowWaitDialog = false;
        resetPlaybackStartTimer();
        mNotifyPalyback.sendDismissWaitDialog();

        if (mUsbDevice == null) {
            return;
        }

        // Suppresses repeats of 11 only. Example: results 11, 11, 1, 11 report selector change,
        // nothing, disconnected, selector change.
        if (!(result == mStatusErrorSelectorChange && mStatusErrorSelectorChange == 11)) {
            if (result == 11) {
                mStatusErrorSelectorChange = 11;
            } else {
                mStatusErrorSelectorChange = 0;
            }
            switch (result) {
                case 1:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_DISCONNECTED
                            .ordinal());
                    break;
                case 2:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_DIFFERENT
                            .ordinal());
                    break;
                // 3 and 4 only dismiss the dialog and cancel the timer; no error is sent.
                case 3:
                case 4:
                    break;
                case 8:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_REMOVAL
                            .ordinal());
                    break;
                case 9:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_POWER_OFF
                            .ordinal());
                    break;
                case 10:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_UNSUPPORTED
                            .ordinal());
                    break;
                case 11:
                    mNotifyPalyback.sendError(PlaybackError.ERR_USB_CHANGE_SELECTOR
                            .ordinal());
                    break;
                default:
                    MyLog.e(false, TAG, "default");
                    break;
            }
        }
    }

    /**
     * Resumes from PAUSED or COMPLETED only; any other status makes this a no-op. Every path
     * returns false, so callers learn the outcome through notifications, not the return value.
     */
    @Override
    public boolean play() {
        if (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {

            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            // PREPARING keeps polls from changing the status while the request is pending.
            mMpStatus = MP_STATUS_PREPARING;
            HifiDeviceManager.getInstance().play(mUsbDevice,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            // Polling is re-enabled as soon as the device accepts the command,
                            // even if it has not yet reported that it is playing.
                            if (result == 0) {
                                mMpStatus = MP_STATUS_PREPARED;
                                isPlayingInfo = true;
                                // STARTED is announced here only when the manager already reports
                                // playing; otherwise the status stays PREPARED and a later poll in
                                // the playing state promotes it and dismisses the dialog.
                                if (HifiDeviceManager.getInstance()
                                        .getUsbPlaybackState() == HifiDeviceManager.USB_PLAYBACK_STATE_PLAYING) {

                                    if (mShowWaitDialog) {
                                        mShowWaitDialog = false;
                                        mNotifyPalyback.sendDismissWaitDialog();
                                    }

                                    // The check avoids a second state notification when a poll has
                                    // already moved the status to STARTED.
                                    if (mMpStatus != MP_STATUS_STARTED) {
                                        mMpStatus = MP_STATUS_STARTED;
                                        mNotifyPalyback
                                                .sendStateChanged(mMpStatus);
                                    }
                                }
                            } else {
                                sendError(result);
                            }
                        }
                    });
        }
        return false;
    }

    /**
     * Pauses a started track, or resumes one already PAUSED by calling play, so a caller can use
     * it as a toggle. From any other status it does nothing and returns false.
     */
    @Override
    public boolean pause() {
        if (mMpStatus == MP_STATUS_STARTED) {

            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            // PAUSED2 marks a pause in flight: polls then leave STARTED alone, and a poll that
            // sees the device paused clears the dialog and completes the change if this callback
            // does not.
            mMpStatus = MP_STATUS_PAUSED2;
            HifiDeviceManager.getInstance().pause(mUsbDevice,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                // PAUSED is confirmed here only if the manager already reports the
                                // pause state; otherwise the polling loop's pause case finishes
                                // the transition.
                                if (HifiDeviceManager.getInstance()
                                        .getUsbPlaybackState() == HifiDeviceManager.USB_PLAYBACK_STATE_PAUSE) {
                                    if (mShowWaitDialog) {
                                        mShowWaitDialog = false;
                                        mNotifyPalyback.sendDismissWaitDialog();
                                    }

                                    if (mMpStatus != MP_STATUS_PAUSED) {
                                        mMpStatus = MP_STATUS_PAUSED;
                                        mNotifyPalyback
                                                .sendStateChanged(mMpStatus);
                                    }
                                }
                            } else {
                                sendError(result);
                            }

                        }

                    });
        } else {
            // PAUSED2 is not included, so a second pause while the first is still in flight is
            // ignored.
            if (mMpStatus == MP_STATUS_PAUSED) {
                play();
            }
        }
        return false;
    }

    /**
     * Stops from STARTED, PREPARING, PAUSED or COMPLETED; other statuses, including the pending
     * PAUSED2 and STOPED2, are ignored. Always returns false.
     */
    @Override
    public boolean stop() {
        MyLog.i(false, TAG, "stop start");
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {

            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();

            // STOPED2 marks a stop in flight, so polls neither start nor pause the track; a poll
            // that sees the device stopped completes the change and clears the dialog.
            mMpStatus = MP_STATUS_STOPED2;
            HifiDeviceManager.getInstance().stop(mUsbDevice,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg12, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                // On confirmed stop the position goes back to 0 and polling is
                                // switched off.
                                if (HifiDeviceManager.getInstance()
                                        .getUsbPlaybackState() == HifiDeviceManager.USB_PLAYBACK_STATE_STOP) {
                                    if (mShowWaitDialog) {
                                        mShowWaitDialog = false;
                                        mNotifyPalyback.sendDismissWaitDialog();
                                    }
                                    isPlayingInfo = false;

                                    if (mMpStatus != MP_STATUS_STOPED) {
                                        mMpStatus = MP_STATUS_STOPED;
                                        mNotifyPalyback
                                                .sendStateChanged(mMpStatus);
                                    }
                                    // Reports position 0 so the UI's progress resets together with
                                    // the stop.
                                    mNotifyPalyback.sendGetPositionComplete(
                                            0, 0L);
                                    mPositionAtPause = 0;

                                } else if (mMpStatus == MP_STATUS_PREPARING) {
                                    // Because the status was set to STOPED2 before the request,
                                    // this branch only runs if another call, such as
                                    // playDataSource or play, set PREPARING while the stop was
                                    // pending.
                                    mMpStatus = MP_STATUS_PREPARED;
                                }

                            } else {
                                sendError(result);
                            }
                        }
                    });
        }
        MyLog.i(false, TAG, "stop end");
        return false;
    }

    /**
     * Jumps to a position given in milliseconds in the same four statuses as stop; the device
     * works in whole seconds. Always returns false.
     */
    @Override
    public boolean seek(long msec) {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            // Truncates toward zero, so 90500 ms seeks to 90 s, and the reply's arg1 of 90 is
            // reported back as 90000 ms.
            int time = (int) (msec / 1000);

            // Holds back polled position reports until the seek reply arrives, which keeps the
            // progress bar from jumping between the old and new positions.
            mIsRunningSeek = true;
            HifiDeviceManager.getInstance().seek(mUsbDevice, time,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                mNotifyPalyback.sendGetPositionComplete(
                                        0, arg1 * 1000L);
                            } else {
                                sendError(result);
                            }
                            // Cleared after both success and failure so a failed seek doesn't
                            // block position reporting.
                            mIsRunningSeek = false;

                        }
                    });

        }
        return false;
    }

    /**
     * Starts or stops a forward search, passing flag through to the manager; the reply's arg1 is
     * treated as a position in seconds and reported in milliseconds.
     */
    @Override
    public boolean searchF(boolean flag) {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {

            HifiDeviceManager.getInstance().searchF(mUsbDevice, flag,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                mNotifyPalyback.sendGetPositionComplete(
                                        0, arg1 * 1000L);
                            } else {
                                sendError(result);
                            }
                        }
                    });
        }
        return false;
    }

    /**
     * Mirror of searchF for backward search, with the same status filter and reply handling.
     */
    @Override
    public boolean searchB(boolean flag) {
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {

            HifiDeviceManager.getInstance().searchB(mUsbDevice, flag,
                    new HifiDeviceManager.HifiDeviceCallback() {

                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                mNotifyPalyback.sendGetPositionComplete(
                                        0, arg1 * 1000L);
                            } else {
                                sendError(result);
                            }
                        }
                    });
        }
        return false;
    }

    /**
     * Returns the cached position in milliseconds without querying the device; it is kept up to
     * date by polls, seek replies and stops.
     */
    @Override
    public long getPositionPlaybackTime() {

        MyLog.i(false, TAG, "getPositionPlaybackTime ++ [" + mPositionAtPause + "] ++");
        MyLog.i(false, TAG, "mMpStatus ++ [" + mMpStatus + "] ++");

        // Forces 0 when stopped so a value cached before a stop is never returned.
        if (mMpStatus == MP_STATUS_STOPED) {
            mPositionAtPause = 0;
        }
        return mPositionAtPause;
    }

    /**
     * No work is needed: positions are pushed to listeners by the polling loop instead of being
     * requested.
     */
    @Override
    public void getPosition() {
    }

    /**
     * Clears the cached position and tells listeners the position is 0, without any device
     * command.
     */
    @Override
    public void clearPositionPlaybackTime() {
        MyLog.i(false, TAG, "clearPositionPlaybackTime start");
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(
                0, mPositionAtPause);
        MyLog.i(false, TAG, "clearPositionPlaybackTime end");
    }

    @Override
    public boolean isPlaying() {
        return mMpStatus == MP_STATUS_STARTED;
    }

    /**
     * PAUSED2 counts as paused, so the UI shows the paused state while a pause is still in flight.
     */
    @Override
    public boolean isPaused() {
        return mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_PAUSED2;
    }

    @Override
    public void clearContentDuration() {
    }

    /**
     * Fixed scale for every volume notification; raw device values are converted to it using the
     * device's own maximum.
     */
    @Override
    public int getVolumeMax() {
        return 100;
    }

    /**
     * Reads the volume synchronously through ControlPoint by the device's UUID and reports it as
     * returned, against a maximum of 100. A negative result is reported as a disconnected USB
     * device.
     */
    @Override
    public void getVolume() {

        // Requires an initialized device; mUsbDevice is not checked for null here.
        String uuid = mUsbDevice.getUuid();

        int result = ControlPoint.getInstance().actionGetVolumeWithUUID(uuid);
        if (result < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_USB_DISCONNECTED
                    .ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0, false, result, 100, 1);
        }
    }

    /**
     * Sends the volume synchronously through ControlPoint and echoes the requested value to
     * listeners on success. Any non-zero result is reported as a disconnected USB device.
     */
    @Override
    public void setVolume(int volume) {
        MyLog.i(false, TAG, "setVolume start[" + volume + "]");
        String uuid = mUsbDevice.getUuid();
        int result = ControlPoint.getInstance().actionSetVolumeWithUUID(uuid,
                volume);

        if (result != 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_USB_DISCONNECTED
                    .ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0, false, volume, 100, 1);
        }
        MyLog.i(false, TAG, "setVolume end[" + result + "]");
    }

    /**
     * Asks the device for its tone settings; on success mode, hz100 and hz7k are forwarded
     * unchanged, and flg is turned into the boolean notification argument.
     */
    @Override
    public void getEq() {
        HifiDeviceManager.getInstance().getEq(mUsbDevice,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int flg, int mode, int hz100,
                                       int hz7k,
                                       Object... obj) {
                        if (result == 0) {
                            // flg of 0 becomes false and every other value becomes true.
                            if (flg == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, mode,
                                        hz100, hz7k);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, mode,
                                        hz100, hz7k);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Sets or clears the device's EQ bypass; the reply carries the full tone state and is reported
     * exactly as getEq reports it.
     */
    @Override
    public void setEq(boolean isByPass) {
        HifiDeviceManager.getInstance().setEq(mUsbDevice, isByPass,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int flg, int mode, int hz100,
                                       int hz7k,
                                       Object... obj) {
                        if (result == 0) {
                            if (flg == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, mode,
                                        hz100, hz7k);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, mode,
                                        hz100, hz7k);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Changes the bass level; like every tone setter here, the reply is turned into a full EQ
     * change notification.
     */
    @Override
    public void setBass(int bass) {
        HifiDeviceManager.getInstance().setBass(mUsbDevice, bass,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int flg, int mode, int hz100,
                                       int hz7k,
                                       Object... obj) {
                        if (result == 0) {
                            if (flg == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, mode,
                                        hz100, hz7k);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, mode,
                                        hz100, hz7k);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Changes the treble level with the same reply handling as setBass.
     */
    @Override
    public void setTrebble(int trebble) {
        HifiDeviceManager.getInstance().setTrebble(mUsbDevice, trebble,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int flg, int mode, int hz100,
                                       int hz7k,
                                       Object... obj) {
                        if (result == 0) {
                            if (flg == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, mode,
                                        hz100, hz7k);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, mode,
                                        hz100, hz7k);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Changes the middle level with the same reply handling as setBass.
     */
    @Override
    public void setMiddle(int middle) {
        HifiDeviceManager.getInstance().setMiddle(mUsbDevice, middle,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result, int flg, int mode, int hz100,
                                       int hz7k,
                                       Object... obj) {
                        if (result == 0) {
                            if (flg == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, mode,
                                        hz100, hz7k);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, mode,
                                        hz100, hz7k);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    /**
     * Starts the once-a-second polling thread that keeps status, position, codec info and volume
     * in step with the device and detects the end of a track. Only one thread is valid at a time:
     * an older one is dropped from the field and interrupted, and it ends its loop because the
     * field no longer refers to it.
     */
    private void startCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread thread = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            thread.interrupt();
        }

        // After the block above the field is always null, so a new thread is always created.
        if (threadCheckEndOfMusic == null) {
            threadCheckEndOfMusic = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Captured once so the loop can tell whether it is still the active thread
                    // after any replacement or stop.
                    Thread thisCheckThread = Thread.currentThread();
                    // Resetting the pending-request guard lets the new thread poll even if a
                    // request from an earlier thread never completed.
                    isRunning = false;
                    errCnt = 0;

                    // polls the device once a second while playing info is requested
                    while (threadCheckEndOfMusic == thisCheckThread) {
                        // Once the device is released the thread clears its own field, so the loop
                        // ends after the current sleep.
                        if (!(mUsbDevice != null)) {
                            threadCheckEndOfMusic = null;
                        } else {
                            if (isPlayingInfo) {
                                // While a request is pending, this pass only logs and sleeps
                                // instead of sending another request.
                                if (!isRunning) {
                                    MyLog.i(false, TAG, "timer check!!!!!");
                                    isRunning = true;
                                    // On success arg1 is read as the position and arg2 as the
                                    // duration, both in seconds, arg3 as the raw volume and obj as
                                    // three codec strings. The callback also maintains isRunning
                                    // and errCnt.
                                    HifiDeviceManager.getInstance().getPlayingInfo(mUsbDevice,
                                            new HifiDeviceManager.HifiDeviceCallback() {

                                                @Override
                                                public void result(int result, final int arg1, final int arg2,
                                                                   final int arg3, final int arg4,
                                                                   Object... obj) {

                                                    // A reply that arrives after release returns here.
                                                    if (mUsbDevice == null) {
                                                        return;
                                                    }

                                                    if (result == 0) {

                                                        // Seconds to milliseconds, multiplied as a long so
                                                        // large positions don't overflow int arithmetic.
                                                        long mPosition = arg1 * 1000L;

                                                        final int state = HifiDeviceManager
                                                                .getInstance().getUsbPlaybackState();

                                                        // Devices whose isMqa() is true update codec info on
                                                        // every poll in which the reported state is 1, since
                                                        // the stream's format can change during playback;
                                                        // other devices only fill it once per track, when
                                                        // mGetCodecFlag is set.
                                                        if (mUsbDevice != null && mUsbDevice.isMqa()) {
                                                            // Mqa Device
                                                            if (state == 1) {
                                                                Content content = QueueManager
                                                                        .getInstance().getCurrentContent();
                                                                if (null != content) {
                                                                    // The stored values are read before the duration is
                                                                    // written so they can be compared with this reply's
                                                                    // strings.
                                                                    String preInfo = content.getResList()
                                                                            .get(0).getProtocolInfo();
                                                                    String preFs = content.getResList()
                                                                            .get(0).getSampleFrequency();
                                                                    String preBit = content.getResList()
                                                                            .get(0).getBitsPerSample();
                                                                    // The duration is refreshed on every such poll, even
                                                                    // when the codec strings are unchanged.
                                                                    content.getResList().get(0)
                                                                            .setDuration(arg2 * 1000L);

                                                                    if (obj != null) {

                                                                        String curInfo = (String) obj[0];
                                                                        String curFs = (String) obj[1];
                                                                        String curBit = (String) obj[2];

                                                                        // Empty or null stored values become "" so equals
                                                                        // can be called on them; a null reply string then
                                                                        // still counts as a change.
                                                                        if (TextUtils.isEmpty(preInfo)) {
                                                                            preInfo = "";
                                                                        }
                                                                        if (TextUtils.isEmpty(preFs)) {
                                                                            preFs = "";
                                                                        }
                                                                        if (TextUtils.isEmpty(preBit)) {
                                                                            preBit = "";
                                                                        }

                                                                        // Listeners are notified only when at least one of
                                                                        // the three strings actually changed, not on every
                                                                        // poll.
                                                                        if (!preInfo.equals(curInfo)
                                                                                || !preFs.equals(curFs)
                                                                                || !preBit.equals(curBit)) {
                                                                            content.getResList().get(0)
                                                                                    .setProtocolInfo(curInfo);
                                                                            content.getResList().get(0)
                                                                                    .setSampleFrequency(curFs);
                                                                            content.getResList().get(0)
                                                                                    .setBitsPerSample(curBit);
                                                                            mNotifyPalyback
                                                                                    .sendContentInfoChanged(
                                                                                            0,
                                                                                            5);
                                                                        }

                                                                    }
                                                                }
                                                            }

                                                            // Cleared for these devices too, so a request left
                                                            // over from song information doesn't apply later.
                                                            mGetCodecFlag = false;
                                                        } else {
                                                            // normal Device
                                                            if (mGetCodecFlag) {
                                                                // Reached only on the first successful poll after
                                                                // getSongInformation sets the flag; the flag is then
                                                                // cleared whatever the outcome.
                                                                Content content = QueueManager
                                                                        .getInstance().getCurrentContent();

                                                                if (null != content) {
                                                                    // Existing protocol info is left alone, for example
                                                                    // when checkPlayState_USB already filled it in.
                                                                    if (TextUtils.isEmpty(content.getResList()
                                                                            .get(0).getProtocolInfo())) {
                                                                        // ProtocolInfo
                                                                        // Is
                                                                        // Empty
                                                                        content.getResList().get(0)
                                                                                .setDuration(arg2 * 1000L);

                                                                        if (obj != null) {
                                                                            content.getResList().get(0)
                                                                                    .setProtocolInfo((String) obj[0]);
                                                                            content.getResList().get(0)
                                                                                    .setSampleFrequency((String) obj[1]);
                                                                            content.getResList().get(0)
                                                                                    .setBitsPerSample((String) obj[2]);
                                                                        }
                                                                        mNotifyPalyback
                                                                                .sendContentInfoChanged(
                                                                                        0,
                                                                                        5);
                                                                    }
                                                                }
                                                            }
                                                            // Clearing the flag after every poll makes the codec
                                                            // fill-in happen at most once per track on these
                                                            // devices.
                                                            mGetCodecFlag = false;
                                                        }

                                                        // Reconciles the local status with the device's
                                                        // reported playback state; each case below only
                                                        // moves the status in one direction and leaves
                                                        // pending statuses alone.
                                                        switch (state) {
                                                            case HifiDeviceManager.USB_PLAYBACK_STATE_PLAYING:
                                                                // While a load, stop or pause is pending, a playing
                                                                // report is the old state, so it must neither cancel
                                                                // the start timer nor announce STARTED.
                                                                if (mMpStatus != MP_STATUS_PREPARING
                                                                        && mMpStatus != MP_STATUS_STOPED2
                                                                        && mMpStatus != MP_STATUS_PAUSED2) {

                                                                    // A confirmed playing state means the track started,
                                                                    // so the unsupported-song timeout is no longer
                                                                    // needed.
                                                                    resetPlaybackStartTimer();

                                                                    // Promotes PREPARED or PAUSED to STARTED here, which
                                                                    // is how play and playDataSource finish when their
                                                                    // own callbacks did not see the playing state.
                                                                    if (isPlayingInfo
                                                                            && mMpStatus != MP_STATUS_STARTED) {

                                                                        if (mShowWaitDialog) {
                                                                            mShowWaitDialog = false;
                                                                            mNotifyPalyback
                                                                                    .sendDismissWaitDialog();
                                                                        }
                                                                        mMpStatus = MP_STATUS_STARTED;
                                                                        mNotifyPalyback
                                                                                .sendStateChanged(mMpStatus);
                                                                    }
                                                                }
                                                                // Position is stored and, unless a seek is in
                                                                // flight, reported only while polling is enabled.
                                                                if (isPlayingInfo) {
                                                                    mPositionAtPause = mPosition;
                                                                    if (!mIsRunningSeek) {
                                                                        mNotifyPalyback
                                                                                .sendGetPositionComplete(
                                                                                        0,
                                                                                        mPosition);
                                                                    }
                                                                }
                                                                break;
                                                            // STOPED2 is left to the stop logic and PAUSED needs
                                                            // no change, so only other statuses move to PAUSED.
                                                            case HifiDeviceManager.USB_PLAYBACK_STATE_PAUSE:
                                                                if (mMpStatus != MP_STATUS_STOPED2
                                                                        && mMpStatus != MP_STATUS_PAUSED) {
                                                                    // Both branches end in PAUSED; only a pending pause,
                                                                    // PAUSED2, also owns a wait dialog to dismiss. A
                                                                    // pause started on the device itself takes the first
                                                                    // branch.
                                                                    if ((mMpStatus != MP_STATUS_PAUSED2)) {
                                                                        mMpStatus = MP_STATUS_PAUSED;
                                                                        mNotifyPalyback
                                                                                .sendStateChanged(mMpStatus);
                                                                    } else {
                                                                        if (mShowWaitDialog) {
                                                                            mShowWaitDialog = false;
                                                                            mNotifyPalyback
                                                                                    .sendDismissWaitDialog();
                                                                        }
                                                                        mMpStatus = MP_STATUS_PAUSED;
                                                                        mNotifyPalyback
                                                                                .sendStateChanged(mMpStatus);
                                                                    }
                                                                }
                                                                // The paused position is stored and reported even
                                                                // when the status was not changed.
                                                                mPositionAtPause = mPosition;
                                                                if (!mIsRunningSeek) {
                                                                    mNotifyPalyback
                                                                            .sendGetPositionComplete(
                                                                                    0,
                                                                                    mPosition);
                                                                }
                                                                break;
                                                            // During a search the position is always reported,
                                                            // even if a seek is in flight, so the UI follows the
                                                            // search.
                                                            case HifiDeviceManager.USB_PLAYBACK_STATE_FSEARCH:
                                                            case HifiDeviceManager.USB_PLAYBACK_STATE_BSEARCH:
                                                                mPositionAtPause = mPosition;
                                                                mNotifyPalyback
                                                                        .sendGetPositionComplete(
                                                                                0,
                                                                                mPosition);
                                                                break;
                                                            case HifiDeviceManager.USB_PLAYBACK_STATE_STOP:
                                                                // Stopping from STARTED means the track ran to its
                                                                // end: the internal status becomes COMPLETED so play
                                                                // can restart it, while listeners are told STOPED
                                                                // and receive sendComplete.
                                                                if (mMpStatus == MP_STATUS_STARTED) {
                                                                    isPlayingInfo = false;
                                                                    mMpStatus = MP_STATUS_COMPLETED;
                                                                    mNotifyPalyback.sendComplete();
                                                                    mNotifyPalyback
                                                                            .sendStateChanged(MP_STATUS_STOPED);
                                                                    mPositionAtPause = 0;
                                                                    mNotifyPalyback
                                                                            .sendGetPositionComplete(
                                                                                    0,
                                                                                    0L);
                                                                } else if (mMpStatus != MP_STATUS_PREPARING
                                                                        && mMpStatus != MP_STATUS_PREPARED
                                                                        && mMpStatus != MP_STATUS_STOPED) {
                                                                    // PREPARING, PREPARED and STOPED are skipped above
                                                                    // so a stop report during a new load cannot cancel
                                                                    // it; any other status is forced to STOPED, and only
                                                                    // a pending stop owns a dialog to clear.
                                                                    if (mMpStatus == MP_STATUS_STOPED2 && mShowWaitDialog) {
                                                                        mShowWaitDialog = false;
                                                                        mNotifyPalyback
                                                                                .sendDismissWaitDialog();
                                                                    }

                                                                    isPlayingInfo = false;

                                                                    mMpStatus = MP_STATUS_STOPED;
                                                                    mNotifyPalyback
                                                                            .sendStateChanged(mMpStatus);

                                                                    mPositionAtPause = 0;

                                                                    mNotifyPalyback
                                                                            .sendGetPositionComplete(
                                                                                    0,
                                                                                    0L);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        // Same raw-to-percent conversion as in
                                                        // playDataSource, repeated on each poll so volume
                                                        // changes made on the device reach the UI.
                                                        if (mVolume != arg3 && mUsbDevice != null) {
                                                            MyLog.i(false, TAG,
                                                                    "Notify Volume volume:[" + arg3
                                                                            + "]");
                                                            double volScale = (double) arg3;
                                                            double volMax = (double) mUsbDevice
                                                                    .getVolumeMax();
                                                            int vol = (int) (volScale * (100.0 / volMax));
                                                            mNotifyPalyback.sendVolumeChanged(
                                                                    PlaybackError.OK_NOTIFY_VOLUME
                                                                            .ordinal(), false, vol, 100,
                                                                    1);
                                                            MyLog.i(false, TAG,
                                                                    "Notify Volume vol:[" + vol
                                                                            + "]");
                                                            mVolume = arg3;
                                                        }
                                                        // A successful poll breaks any run of failures, so
                                                        // only consecutive result-1 errors count toward the
                                                        // limit.
                                                        errCnt = 0;
                                                    } else {
                                                        // Result 1 is retried: the seventh consecutive
                                                        // failure stops playback and reports the error.
                                                        // Example: six failures followed by one success
                                                        // cause no error at all.
                                                        if (result == 1) {
                                                            errCnt++;
                                                            // After the limit the counter returns to 0, so a
                                                            // later run of failures needs seven more to report
                                                            // again.
                                                            if (errCnt >= 7) {
                                                                if (mMpStatus != MP_STATUS_STOPED) {

                                                                    mMpStatus = MP_STATUS_STOPED;

                                                                    mNotifyPalyback
                                                                            .sendStateChanged(mMpStatus);
                                                                }
                                                                isPlayingInfo = false;
                                                                sendError(result);
                                                                errCnt = 0;
                                                            } else {
                                                                // Adds a half-second pause before isRunning is
                                                                // cleared, which delays the next request.
                                                                Util.sleep(500);
                                                            }
                                                        } else {

                                                            // Any other error ends playback at once: the status
                                                            // becomes STOPED, polling is turned off and the
                                                            // error is reported.
                                                            if (mMpStatus != MP_STATUS_STOPED) {

                                                                mMpStatus = MP_STATUS_STOPED;

                                                                mNotifyPalyback
                                                                        .sendStateChanged(mMpStatus);
                                                            }
                                                            isPlayingInfo = false;
                                                            sendError(result);
                                                        }

                                                    }
                                                    // Clearing the guard lets the next pass of the loop
                                                    // send a new request.
                                                    isRunning = false;
                                                }

                                            });

                                } else {
                                    // Logged when the previous request has not completed, so this
                                    // pass skips polling.
                                    MyLog.i(false, TAG, "runinf Check end of music");
                                }

                            }
                        }
                        // One-second interval between passes; it also runs while polling is
                        // disabled, so the loop idles instead of spinning.
                        Util.sleep(1000);
                    }
                }
            });
            threadCheckEndOfMusic.start();
        }
    }

    /**
     * Clears the field before interrupting, so the thread sees it is no longer the active one when
     * it next checks the loop condition.
     */
    private void stopCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread thread = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            thread.interrupt();
        }
    }

    /**
     * Clears only the cached position and reports 0 to listeners; status and device state are left
     * unchanged.
     */
    @Override
    public void reset() {
        MyLog.i(false, TAG, "reset start");
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(
                0, mPositionAtPause);
        MyLog.i(false, TAG, "reset end");
    }

    @Override
    public void notifyCodecChanged() {
    }

    /**
     * Marks the device as having EQ without asking it, and notifies listeners even when no device
     * is set.
     */
    @Override
    public void asycHaveEQ() {
        TechnicsDevice usbDevice = mUsbDevice;
        if (usbDevice != null) {
            usbDevice.setHasEq(true);
        }
        mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
    }

    /**
     * USB playback exposes no shuffle, so this is always OFF regardless of queue settings.
     */
    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    /**
     * USB playback exposes no repeat, so this is always NONE.
     */
    @Override
    public Queue.RepeatType getRepeat() {
        return Queue.RepeatType.NONE;
    }

    @Override
    public void onNextContentChanged() {
    }

    @Override
    public void nextRandom() {
    }

    @Override
    public void nextRepeat() {
    }

    /**
     * Registers one listener with QueueManager; only current-content changes and removals are
     * handled, by forwarding to procOnCurrentContentChanged and procOnRemoveContents, and every
     * other event is ignored.
     */
    @Override
    protected void initQueueListener() {
        // The null check keeps repeated calls from registering a second listener.
        if (mQueueListener == null) {
            mQueueListener = new QueueManager.QueueListener() {

                @Override
                public void onCurrentContentChanged() {
                    procOnCurrentContentChanged();
                }

                @Override
                public void onContentInfoUpdated() {
                }

                @Override
                public void onNextContentChanged() {
                }

                @Override
                public void onAddContents(int addedNum, List<Content> list) {
                }

                @Override
                public void onMoveContent(Content target, int fromIndex,
                                          int toIndex) {
                }

                @Override
                public void onRemoveContents(List<Content> removedList, boolean willEmpty, int[] removedIndices) {
                    procOnRemoveContents(removedList, willEmpty, removedIndices);
                }

                @Override
                public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onCurrentPlaylistChanged() {
                }

                @Override
                public void onPlayModeChanged(Queue.RepeatType repeat,
                                              Queue.RandomSwitch shuffle) {
                }

                @Override
                public void onQueueTitleChanged(boolean isUserTitle) {
                }

                @Override
                public void onQueueStyleChanged(boolean isArbitraryOrder) {
                }

                @Override
                public void onCurrentIndexChanged() {
                }

            };

            // Registered with the QueueManager singleton, so the listener stays attached until
            // releaseQueueListener runs in release.
            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

    /**
     * Arms a one-shot 30-second timeout for playDataSource, cancelling any earlier one first so
     * only the latest track's timeout can fire.
     */
    private void setPlaybackStartTimer() {
        if (null != mPlaybackStartTimer) {
            mPlaybackStartTimer.cancel();
            mPlaybackStartTimer.purge();
            mPlaybackStartTimer = null;
        }

        // Passing false makes the timer thread a non-daemon thread, so it runs until the timer is
        // cancelled.
        mPlaybackStartTimer = new Timer(false);
        mPlaybackStartTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // sendError(4) cancels this timer and dismisses the dialog without reporting
                // anything, so the unsupported-song error below is the only message. sendError's
                // device check doesn't cover that error; release cancels this timer instead.
                // java.util.Timer allows cancel from inside its own task, and the running task
                // still completes.
                sendError(4);
                mNotifyPalyback
                        .sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
            }

        }, PLAYBACK_START_MAX);
    }

    /**
     * Cancels and drops the timer; purge removes the cancelled task from the queue. Calling it
     * when no timer is set does nothing.
     */
    private void resetPlaybackStartTimer() {
        if (null != mPlaybackStartTimer) {
            mPlaybackStartTimer.cancel();
            mPlaybackStartTimer.purge();
            mPlaybackStartTimer = null;
        }
    }

    /**
     * Requests only the metadata still missing for the current track. When the device reports code
     * 5 in arg1, or nothing is missing, it enables the codec fill-in and polling and may change
     * the browse mode. QueueManager's current content must be non-null for the checks at the
     * start.
     */
    private void getSongInformation() {

        boolean hasArtist = QueueManager.getInstance().getCurrentContent()
                .hasArtistForUsb();
        boolean hasAlbum = QueueManager.getInstance().getCurrentContent()
                .hasAlbumForUsb();
        boolean hasTitle = QueueManager.getInstance().getCurrentContent()
                .hasTitleForUsb();

        // Bit mask of missing fields. Example: artist known but album and title missing gives 0x02
        // | 0x04 = 0x06.
        int option = 0;

        if (!hasArtist) {
            option |= 0x01;
        }

        if (!hasAlbum) {
            option |= 0x02;
        }

        if (!hasTitle) {
            option |= 0x04;
        }

        // request only the fields that are still missing
        if (option != 0) {

            // The device check only guards the request; the all-present branch below handles a
            // released device on its own.
            if (mUsbDevice == null) {
                return;
            }

            // The reply's arg1 says which field obj[0] holds: 1 for artist, 2 for album, 3 for
            // title. 5 is handled as the signal to start polling.
            HifiDeviceManager.getInstance().getSongInformation(
                    mUsbDevice, option, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int result, int arg1, int arg2,
                                           int arg3,
                                           int arg4,
                                           Object... obj) {
                            if (result == 0) {
                                Content content = QueueManager
                                        .getInstance().getCurrentContent();
                                // Each matched field is stored and its has-flag is set, so a later
                                // call with the same content doesn't request it again.
                                switch (arg1) {
                                    case 1:
                                        if (null != content) {
                                            // The same string fills both the artist and the track
                                            // artist.
                                            content.setArtist((String) obj[0]);
                                            content.setTrackArtist((String) obj[0]);
                                            content.setHasArtistForUsb(true);
                                        }
                                        break;
                                    case 2:
                                        if (null != content) {
                                            content.setAlbum((String) obj[0]);
                                            content.setHasAlbumForUsb(true);
                                        }
                                        break;
                                    case 3:
                                        if (null != content) {
                                            content.setUsbTitle((String) obj[0]);
                                            content.setHasTitleForUsb(true);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Listeners receive arg1 as the content-info code, so they learn
                                // which field changed, including 5.
                                mNotifyPalyback.sendContentInfoChanged(0,
                                        arg1);
                                if (mUsbDevice == null) {
                                    return;
                                }

                                // On code 5 the browse mode is changed, unless that is currently
                                // blocked; only a failure of that change is reported.
                                if (arg1 == 5) {

                                    if (!isCannotChangeBrowseMode()) {
                                        HifiDeviceManager
                                                .getInstance()
                                                .chgBrowseMode(
                                                        mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                                                            @Override
                                                            public void result(int result, int arg1, int arg2,
                                                                               int arg3, int arg4, Object... obj) {
                                                                if (result != 0) {
                                                                    sendError(result);
                                                                }
                                                            }
                                                        });
                                    }
                                }

                                // Turning on codec fill-in and polling only on code 5 means the
                                // polling thread stays idle until the device reports that code.
                                if (arg1 == 5) {
                                    mGetCodecFlag = true;
                                    isPlayingInfo = true;
                                }
                            } else {
                                // A failed metadata request stops playback locally before the
                                // error is reported.
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                sendError(result);
                            }
                        }
                    });
        } else {

            // With nothing missing, polling starts right away and the first successful poll fills
            // in codec info.
            mGetCodecFlag = true;
            isPlayingInfo = true;

            // Code 5 tells listeners the content info is complete, the same code a metadata reply
            // would carry.
            mNotifyPalyback.sendContentInfoChanged(0,
                    5);

            if (mUsbDevice == null) {
                return;
            }

            // The browse mode is changed here too unless it is blocked; its callback names the
            // result arg1, and only a non-zero value is reported.
            if (!isCannotChangeBrowseMode()) {
                HifiDeviceManager.getInstance().chgBrowseMode(mUsbDevice,
                        new HifiDeviceManager.HifiDeviceCallback() {

                            @Override
                            public void result(int arg1, int arg2, int arg3,
                                               int arg4,
                                               int arg5,
                                               Object... obj) {
                                if (arg1 != 0) {
                                    sendError(arg1);
                                }
                            }

                        });
            }
        }
    }

    /**
     * Lets other code route a device result code through the same mapping, repeat suppression,
     * dialog and timer cleanup as this class's own errors.
     */
    public void setError(int result) {
        sendError(result);
    }

}
