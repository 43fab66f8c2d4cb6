/*
 * Drives TIDAL playback on a network renderer through the shared ControlPoint singleton: the
 * queue's content IDs go to the renderer as one comma-separated list, and from then on the
 * renderer owns the track list while this class sends play, pause, seek, skip, volume and
 * list-edit actions. Renderer state comes back two ways: AVTransport events handled on the main
 * looper by mHandlerControlPoint, and a 4-second transport-info poll. Both map transport states
 * onto mMpStatus and notify listeners through mNotifyPalyback. A separate thread polls position
 * every 500 ms while started or paused, updating the position, the duration and the queue's
 * current index. Queue edits arrive through a QueueManager listener and run on new threads
 * serialized by mProcTidalLockObject; init must succeed before any polling starts, and release
 * stops it.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.controlpoint.DmcPositionInfoRes;
import com.zennolor.avc.diga.techapp.controlpoint.SubscribeTransportData;
import com.zennolor.avc.diga.techapp.controlpoint.TransportInfoData;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalLoginInfo;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mMpStatus, mNotifyPalyback, mPlayTo and mQueueListener are not declared here and come from
 * Playback. Status changes are pushed out by comparing the new value with mMpStatus first, so
 * listeners hear each transition once even when the event handler and the poller report the same
 * state.
 */
public class TidalPlayer extends Playback {
    private static final String TAG = TidalPlayer.class.getSimpleName();

    /**
     * Compared only against the state string returned by actionGetTransportInfo in the 4-second
     * poller; a string that matches none of the four checked constants is treated as
     * TRANSITIONING.
     */
    private static final String TPS_NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    private static final String TPS_PLAYING = "PLAYING";
    private static final String TPS_STOPPED = "STOPPED";
    private static final String TPS_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    private static final String TPS_TRANSITIONING = "TRANSITIONING";

    /**
     * Set by init only when the renderer with the device's uuid is found and accepted by
     * ControlPoint; while it is null, sendError drops every error and asycHaveEQ reports no EQ.
     */
    private UpnpDevice mUpnpDevice;
    /**
     * Stored by init as soon as the device passes the instanceof check, even if the renderer
     * lookup then fails, so the EQ methods can still reach it through HifiDeviceManager.
     */
    private TechnicsDevice mTechnicsDevice;
    /**
     * Set only when a codec query for the current content succeeds; cleared on STOPPED,
     * NO_MEDIA_PRESENT, a track-index change and notifyCodecChanged, so getTechnicsCodecs asks the
     * device again for the next track.
     */
    private volatile boolean mHaveAlreadyGotCodecInfo;

    /**
     * Created in init on success; getVolumeMax falls back to 100 while it is null.
     */
    private DmrSoundController mDmrSoundController;

    private Context mContext;

    /**
     * Set by the first successful actionPlay and cleared nowhere in this class; it keeps the
     * stop-index timer from running before anything was ever played.
     */
    private volatile boolean mIsStartedPlayback;
    /**
     * True after the TIDAL service reports an empty uuid or one not equal to PlaybackManager's, or
     * after setStopStatus. While true, transport events are ignored, the transport poll skips its
     * normal work and the position thread forces STOPPED with position 0. play, procSetContents
     * and insertContent clear it.
     */
    private volatile boolean mJack;
    /**
     * The position loop runs only while this field still refers to the thread running it, so
     * setting it to null (or to a new thread) ends the old loop at its next check.
     */
    private volatile Thread threadCheckEndOfMusic = null;
    private Timer timerGetTransportInfo = null;
    /**
     * Non-null only while a 250 ms stop-index task is pending; both the event handler and the
     * poller check it so at most one such task is scheduled at a time.
     */
    private Timer timerStopIndex = null;

    /**
     * The content the renderer is taken to be playing. play reads its first resource's duration,
     * and the codec callback compares this reference against the one it captured to drop stale
     * results.
     */
    private volatile Content mSetDataSrcContent = null;

    /**
     * Every SOAP action wrapped in a retry loop makes up to four calls and sleeps
     * TIDAL_COM_RETRY_WAIT milliseconds after each failure, including the last, so four failures
     * block the caller for at least 4000 ms.
     */
    private final int TIDAL_COM_RETRY_COUNT= 4;
    private final int TIDAL_COM_RETRY_WAIT= 1000;
    /**
     * Held true only while playContents runs play(), so a transport reading the poller takes in
     * that window is discarded instead of overwriting the state play is setting up.
     */
    private boolean mPlayPending;
    /**
     * Whether a wait dialog is shown; mStateShowWaitDialog records which renderer state should
     * close it.
     */
    private volatile boolean mShowWaitDialog = false;

    /**
     * Guards against a second codec request while one is in flight; the callback clears it
     * whatever the outcome.
     */
    private volatile boolean mRunGetTechnicsCodecs = false;
    /**
     * Track duration in milliseconds; -9999 means unknown and is restored by init, release,
     * procSetContents and clearContentDuration.
     */
    private volatile long mContentDuration = -9999L;

    private volatile TRANSPORT mTransport = TRANSPORT.NO_MEDIA_PRESENT;
    private volatile STATE_SHOW_WAIT_DIALOG mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;

    /**
     * A fair lock serializing track-list uploads, actionPlay and the queue-listener worker
     * threads, so an insert, move or remove cannot be sent while a new list or a play request is
     * in progress.
     */
    private volatile ReentrantLock mProcTidalLockObject = new ReentrantLock(true);
    /**
     * Set once a track list has been sent (playContents, clearContent, initMainUnit);
     * insertContent, moveContent and removeContent do nothing before that.
     */
    private volatile boolean mIsRegContents;
    /**
     * Zero-based index of the renderer's current track, or -1 when unknown; resetting it to -1
     * makes the next reported index count as a change and be pushed into QueueManager.
     */
    private volatile int mCurrentIndex;
    /**
     * Last known position in milliseconds; set by seek and the position loop, zeroed on stop,
     * reset and jack, and returned by getPosition and getPositionPlaybackTime.
     */
    private volatile long mPositionAtPause = 0;
    /**
     * Checked right after the blocking position call so a cancelled loop publishes nothing; the
     * loop clears it again when it exits.
     */
    private volatile boolean mCancelThread = false;

    // Events from the control point: 3 = transport state, 2 = volume/mute, 10 = TIDAL service
    private final Handler mHandlerControlPoint = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // arg1 carries the new transport state and arg2 the transport status; the URI in obj
            // is only logged.
            if (message.what == ControlPoint.MESSAGE_UPDATE_STATUS) {
                String uri = (String) message.obj;
                if (TextUtils.isEmpty(uri)) {
                    MyLog.i(true, TAG, "Subscr Content URI = [null]");
                } else {
                    MyLog.i(true, TAG, "Subscr Content URI = [" + uri + "]");
                }
                // While another player holds the TIDAL service, renderer events are not allowed to
                // change this player's state.
                if (!mJack) {
                    // An error transport status becomes an unsupported-song error only when
                    // content has been set and the TIDAL queue is active, so stray errors before
                    // the first play are dropped.
                    if (message.arg2 == SubscribeTransportData.TRANSPORT_STATUS_ERROR && mSetDataSrcContent != null && isTidalQueue()) {
                        mNotifyPalyback.sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
                    }
                    switch (message.arg1) {
                        case SubscribeTransportData.TRANSPORT_STATE_NO_CHANGE:
                            break;
                        case SubscribeTransportData.TRANSPORT_STATE_PLAY:
                            mTransport = TRANSPORT.PLAYING;
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PLAY [" + mMpStatus + "]");
                            // The dialog is closed only if it was opened waiting for PLAYING, so a
                            // PLAYING event cannot close a dialog that waits for a list upload or
                            // a stop.
                            if (mShowWaitDialog && mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.PLAY) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            // Moving to STARTED is skipped from IDLE, so events arriving before
                            // any list was prepared do not mark the player as playing; once
                            // started, the codec information for the new content is requested.
                            if (mMpStatus != MP_STATUS_IDLE && mMpStatus != MP_STATUS_STARTED && isTidalQueue()) {
                                mMpStatus = MP_STATUS_STARTED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                MyLog.i(true, TAG, "Technics Codec - 2");
                                getTechnicsCodecs();
                            }
                            break;
                        case SubscribeTransportData.TRANSPORT_STATE_PAUSE:
                            mTransport = TRANSPORT.PAUSED_PLAYBACK;
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PAUSE [" + mMpStatus + "]");
                            if (mShowWaitDialog && mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.PAUSE) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            if (mMpStatus != MP_STATUS_IDLE && mMpStatus != MP_STATUS_PAUSED && isTidalQueue()) {
                                mMpStatus = MP_STATUS_PAUSED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                            break;
                        case SubscribeTransportData.TRANSPORT_STATE_STOP:
                            mTransport = TRANSPORT.STOPPED;
                            // A stopped renderer may resume with a different track, so codec
                            // information must be read again.
                            mHaveAlreadyGotCodecInfo = false;
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_STOP [" + mMpStatus + "]");
                            if (mShowWaitDialog && mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.STOP) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                            // After a stop the renderer may already have moved to another track;
                            // 250 ms later timerTaskStopIndex reads its track number and moves the
                            // queue selection to match, and the timer cancels itself and clears
                            // the field.
                            if (timerStopIndex == null && mIsStartedPlayback) {
                                final Timer stopIndexTimer = new Timer();
                                timerStopIndex = stopIndexTimer;
                                stopIndexTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timerTaskStopIndex();
                                        stopIndexTimer.cancel();
                                        timerStopIndex = null;
                                    }
                                }, 250L);
                            }
                            break;
                        case SubscribeTransportData.TRANSPORT_STATE_NO_MEDIA:
                            mTransport = TRANSPORT.NO_MEDIA_PRESENT;
                            mHaveAlreadyGotCodecInfo = false;
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_NO_MEDIA");
                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                            break;
                        case SubscribeTransportData.TRANSPORT_STATE_TRANSITIONING:
                            mTransport = TRANSPORT.TRANSITIONING;
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_TRANSITIONING [" + mMpStatus + "]");
                            break;
                        // Any unknown transport state is treated as a stop.
                        default:
                            MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:default");
                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                            break;
                    }
                    MyLog.i(true, TAG, "mTransport: " + String.valueOf(mTransport));
                }
            } else if (message.what == ControlPoint.MESSAGE_UPDATE_VOLUME) {
                // arg1 is the mute flag, 0 meaning not muted, and arg2 the volume; the maximum
                // comes from getVolumeMax.
                int max = getVolumeMax();
                int vol = message.arg2;
                if (message.arg1 == 0) {
                    mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(),
                            false, vol, max, 1);
                } else {
                    mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(),
                            true, vol, max, 1);
                }
            } else if (message.what == ControlPoint.MESSAGE_TIDAL) {
                MyLog.i(true, TAG, "@@@ MESSAGE_TIDAL @@@");
                // Only a two-element String array is handled, and only its second element, the
                // uuid now holding the TIDAL service, is read.
                if (message.obj instanceof String[]) {
                    String[] values = (String[]) message.obj;
                    if (values != null && values.length == 2) {
                        String uuid = values[1];
                        // An empty uuid is reported as a selector change; sendError runs before
                        // mJack is set, and both cases end with the player jacked.
                        if (TextUtils.isEmpty(uuid)) {
                            sendError(PlaybackError.ERR_TIDAL_CHANGE_SELECTOR.ordinal());
                            mJack = true;
                        } else if (!uuid.equals(PlaybackManager.getInstance().getUuidForTidal())) {
                            // another player has taken over the TIDAL service
                            sendError(PlaybackError.ERR_TIDAL_PLAYER_JACK.ordinal());
                            mJack = true;
                        }
                    }
                }
            }
        }
    };


    /**
     * The queue listener is registered here, before init, so queue edits can arrive early; insert,
     * move and remove then return at once because mIsRegContents is still false.
     */
    public TidalPlayer(Context con, Handler handler) {
        mMpStatus = MP_STATUS_IDLE;
        setContext(con);
        mCurrentIndex = -1;
        mIsRegContents = false;
        mNotifyPalyback.setHandler(handler);
        initQueueListener();
    }

    private void setContext(Context con) {
        mContext = con;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only logs; nothing is reset here.
     */
    @Override
    public void initializeForRestartPlayer(Device eDevice) {
        MyLog.i(true, TAG, "initializeForRestartPlayer start");
        MyLog.i(true, TAG, "initializeForRestartPlayer end");
    }

    /**
     * Returns 0 once a renderer is bound and subscribed, otherwise -1. Every path resets the
     * duration and broadcasts STOPPED, and a null device or one that is not a TechnicsDevice also
     * broadcasts that no device is connected.
     */
    public int init(Device eDevice) {
        int resultInt = -1;
        if (eDevice == null) {
            mNotifyPalyback.sendConnectionDevice(false);
            mContentDuration = -9999L;
            mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
            return resultInt;
        }

        if (!(eDevice instanceof TechnicsDevice)) {
            mNotifyPalyback.sendConnectionDevice(false);
            mContentDuration = -9999L;
            mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
            return resultInt;
        }
        mTechnicsDevice = (TechnicsDevice) eDevice;

        // The renderer is looked up as a DMR with the same uuid as the TechnicsDevice; both the
        // lookup and setMediaRenderer must succeed for the player to work.
        UpnpDevice dev = (UpnpDevice) DeviceManager.getInstance().search(Device.DeviceType.DMR, mTechnicsDevice.getUuid());
        if (dev != null && ControlPoint.getInstance().setMediaRenderer(dev.getUuid())) {
            mUpnpDevice = dev;
            mDmrSoundController = new DmrSoundController();
            // The handler is attached before subscribing, so events sent in reply to the
            // subscriptions reach it.
            ControlPoint.getInstance().setHandlerPlaying(mHandlerControlPoint);
            ControlPoint.getInstance().subscribeRenderingControl();
            ControlPoint.getInstance().subscribeAVTransport();

            resultInt = 0;
            mRunGetTechnicsCodecs = false;
        }
        mContentDuration = -9999L;
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        // The position thread and the transport poll are started only after a successful bind,
        // since both talk to the selected renderer.
        if(resultInt>=0) {
            startCheckEndOfMusic();
            startMonitorTransportInfo();
        }
        return resultInt;
    }

    /**
     * Stops the queue listener, the pending stop-index timer, the position thread and the
     * transport poll before detaching the handler and dropping the RenderingControl, AVTransport
     * and TIDAL subscriptions, then clears the renderer uuid in ControlPoint.
     */
    @Override
    public void release() {
        MyLog.i(true, TAG, "release start");
        releaseQueueListener();

        if (timerStopIndex != null) {
            timerStopIndex.cancel();
            timerStopIndex.purge();
            timerStopIndex = null;
        }

        stopCheckEndOfMusic();

        cancelMonitorTransportInfo();

        mContentDuration = -9999L;

        ControlPoint.getInstance().setHandlerPlaying(null);
        ControlPoint.getInstance().unRegSubscribeRenderingControl();
        ControlPoint.getInstance().unRegSubscribeAVTransport();
        ControlPoint.getInstance().unRegSubscribeServiceTidal();

        ControlPoint.getInstance().clearMediaRendererUUID();

        MyLog.i(true, TAG, "release end");
    }

    /**
     * Maps TidalManager's highest allowed quality to a ControlPoint quality string: 0 gives
     * LOSSLESS, 1 gives HIGH and any other value, for example 2 or -1, gives NORMAL. It only
     * returns the string; nothing is sent here.
     */
    private String setSoundQuality() {
        int quality = TidalManager.getInstance().getHighestSoundQuality();
        String ret;
        if (quality == 0) {
            ret = ControlPoint.TidalSoundQuality.LOSSLESS.getValue();
        } else if (quality == 1) {
            ret = ControlPoint.TidalSoundQuality.HIGH.getValue();
        } else {
            ret = ControlPoint.TidalSoundQuality.NORMAL.getValue();
        }
        return ret;
    }

    /**
     * Uploads the whole track list with the TIDAL login, the player's TIDAL uuid, a sound quality
     * and the start index, retrying on failure. Returns the action result, or -1 without
     * contacting the renderer when there is no login info.
     */
    private int proceX_SetTIDALTracks(String connotJackInContentIds, int startIndex) {
        MyLog.i(true, TAG, "proceX_SetTIDALTracks start");
        int ret = -1;
        String userId;
        String password;
        String uuid;

        TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
        if (info != null) {
            userId = info.getUserId();
            password = info.getPassword();

            uuid = PlaybackManager.getInstance().getUuidForTidal();
            String sound = "";
            // Quality choice: a stored LOSSLESS, HIGH or NORMAL value is reused as is; an empty
            // preference falls back to the account's highest quality; any other stored value is
            // replaced by NORMAL and oldsound is emptied, so NORMAL is written back after a
            // successful upload.
            String oldsound = Preferences.getStringPreference(mContext, "tidal_sound_tag", "");
            if (TextUtils.isEmpty(oldsound)) {
                sound = setSoundQuality();
            } else if (oldsound.equals(ControlPoint.TidalSoundQuality.LOSSLESS.getValue()) || oldsound.equals(ControlPoint.TidalSoundQuality.HIGH.getValue()) || oldsound.equals(ControlPoint.TidalSoundQuality.NORMAL.getValue())) {
                sound = oldsound;
            } else {
                sound = ControlPoint.TidalSoundQuality.NORMAL.getValue();
                oldsound = "";
            }

            // Up to four attempts with a one-second pause after each failure; the preference is
            // written at most once, on the first success.
            for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
                ret = ControlPoint.getInstance().actionX_SetTIDALTracks(uuid, userId, password, sound, startIndex, connotJackInContentIds);
                if (ret >= 0) {
                    // store the quality only when no valid one was saved yet
                    if(TextUtils.isEmpty(oldsound)) {
                        Preferences.putStringPreference(mContext, "tidal_sound_tag", sound);
                    }
                    break;
                } else {
                    Util.sleep(TIDAL_COM_RETRY_WAIT);
                }
            }
            return ret;
        }
        MyLog.i(true, TAG, "proceX_SetTIDALTracks end");
        return ret;
    }

    /**
     * Inserts tracks by sending the insert index in front of the ids, for example index 3 with ids
     * "111,222" becomes "3,111,222". Returns the first non-negative result, or the last failure
     * after four attempts, or -1 without a call when there is no login info.
     */
    private int proceX_EditTIDALTracksInsert(String connotJackInContentIds, int insertIndex) {
        MyLog.i(true, TAG, "proceX_EditTIDALTracksInsert start");
        int ret = -1;
        String uuid;
        String type;
        String connotJackInContentIdWithIndex;

        TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
        if (info != null) {
            uuid = PlaybackManager.getInstance().getUuidForTidal();
            type = ControlPoint.TidalEditType.INSERT.getValue();
            connotJackInContentIdWithIndex = insertIndex + "," + connotJackInContentIds;
            for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
                ret = ControlPoint.getInstance().actionX_EditTIDALTracks(uuid, type, connotJackInContentIdWithIndex);
                if (ret >= 0) {
                    return ret;
                } else {
                    Util.sleep(TIDAL_COM_RETRY_WAIT);
                }
            }
            MyLog.i(true, TAG, "proceX_EditTIDALTracksInsert end["+ret+"]");
            return ret;
        }
        MyLog.i(true, TAG, "proceX_EditTIDALTracksInsert end");
        return ret;
    }

    /**
     * Sends a move edit with the caller's string unchanged; moveContent passes it as "from,to".
     * Same four-attempt retry and -1 without login info.
     */
    private int proceX_EditTIDALTracksMove(String connotJackInContentIds) {
        MyLog.i(true, TAG, "proceX_EditTIDALTracksMove start");
        int ret = -1;
        String uuid;
        String type;

        TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
        if (info != null) {
            uuid = PlaybackManager.getInstance().getUuidForTidal();
            type = ControlPoint.TidalEditType.MOVE.getValue();

            for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
                ret = ControlPoint.getInstance().actionX_EditTIDALTracks(uuid, type, connotJackInContentIds);
                if (ret >= 0) {
                    break;
                } else {
                    Util.sleep(TIDAL_COM_RETRY_WAIT);
                }
            }
            return ret;
        }
        MyLog.i(true, TAG, "proceX_EditTIDALTracksMove end");
        return ret;
    }

    /**
     * Sends a remove edit whose argument is a comma-separated list of queue indexes built by
     * removeContent. Same four-attempt retry and -1 without login info.
     */
    private int proceX_EditTIDALTracksRemove(String connotJackInContentIds) {
        MyLog.i(true, TAG, "proceX_EditTIDALTracksRemove start");
        int ret = -1;
        String uuid;
        String type;

        TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
        if (info != null) {
            uuid = PlaybackManager.getInstance().getUuidForTidal();
            type = ControlPoint.TidalEditType.REMOVE.getValue();

            for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
                ret = ControlPoint.getInstance().actionX_EditTIDALTracks(uuid, type, connotJackInContentIds);
                if (ret >= 0) {
                    break;
                } else {
                    Util.sleep(TIDAL_COM_RETRY_WAIT);
                }
            }
            return ret;
        }
        MyLog.i(true, TAG, "proceX_EditTIDALTracksRemove end");
        return ret;
    }

    /**
     * Requires a non-empty list, since the first id is read unconditionally; playContents and
     * initMainUnit both check this first. A fresh upload also clears the jack flag and the stored
     * duration and sets mPlayTo.
     */
    private int procSetContents(List<Content> contents, int startIndex) {
        MyLog.i(true, TAG, "procSetContents start");
        int ret = -1;

        mPlayTo = true;
        mJack= false;
        mContentDuration = -9999L;
        String connotJackInContentId;
        // Ids are joined in list order, for example three contents with ids A, B and C give
        // "A,B,C".
        connotJackInContentId = contents.get(0).getContentId();
        for (int i = 1; i < contents.size(); i++) {
            connotJackInContentId += ",";
            connotJackInContentId += contents.get(i).getContentId();
        }

        ret = proceX_SetTIDALTracks(connotJackInContentId, startIndex);
        MyLog.i(true, TAG, "procSetContents end");
        return ret;
    }

    /**
     * Sends the play mode with the same four-attempt retry, returning the first non-negative
     * result or the last failure.
     */
    private int actionSetPlayMode(String playMode) {
        int ret = -1;
        for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
            ret = ControlPoint.getInstance().actionSetPlayMode(playMode);
            if (ret >= 0) {
                return ret;
            } else {
                Util.sleep(TIDAL_COM_RETRY_WAIT);
            }
        }
        return ret;
    }

    /**
     * Random takes precedence over repeat: RandomSwitch.ON with RepeatType.ONE sends RANDOM, and
     * only with random off is the repeat type used, NORMAL being the fallback.
     */
    private int setPlayMode(Queue.RepeatType repeat, Queue.RandomSwitch random) {
        int ret = -1;
        if (random == Queue.RandomSwitch.ON) {
            ret = actionSetPlayMode(ControlPoint.PLAYMODE.RANDOM.getValue());
        } else if (repeat == Queue.RepeatType.ALL) {
            ret = actionSetPlayMode(ControlPoint.PLAYMODE.REPEAT_ALL.getValue());
        } else if (repeat == Queue.RepeatType.ONE) {
            ret = actionSetPlayMode(ControlPoint.PLAYMODE.REPEAT_ONE.getValue());
        } else {
            ret = actionSetPlayMode(ControlPoint.PLAYMODE.NORMAL.getValue());
        }
        return ret;
    }

    /**
     * The error goes straight to mNotifyPalyback, so unlike sendError it does not close the wait
     * dialog and is sent even before a renderer is bound.
     */
    public void changePlayMode(Queue.RepeatType repeat, Queue.RandomSwitch random) {
        int ret = setPlayMode(repeat, random);
        if (ret < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
        }
    }

    /**
     * Re-sends the play mode currently held by QueueManager, used after a list upload so the
     * renderer matches the queue.
     */
    private int setPlayMode() {
        Queue.RandomSwitch random = QueueManager.getInstance().getRandom();
        Queue.RepeatType repeat = QueueManager.getInstance().getRepeat();

        return setPlayMode(repeat, random);
    }

    /**
     * Replaces the renderer's track list and starts playing at startIndex. It does nothing when
     * the TIDAL queue is not active or the list is null or empty.
     */
    public synchronized void playContents(List<Content> contents, int startIndex) {
        MyLog.i(true, TAG, "playContents start");
        if (!QueueManager.getInstance().isTidalQueue()) {
            return;
        }
        if (contents == null || contents.isEmpty()) {
            return;
        }
        // SET_CONTENTS is matched by none of the state checks that close dialogs, so the dialog
        // waits for the failure path or for play to switch it to PLAY.
        mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.SET_CONTENTS;
        if (!mShowWaitDialog) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
        }

        // The upload holds the lock so that listener threads cannot send insert, move or remove
        // edits against a half-replaced list.
        mProcTidalLockObject.lock();
        int ret = procSetContents(contents, startIndex);
        mProcTidalLockObject.unlock();
        // sendError also closes the wait dialog opened above.
        if (ret < 0) {
            mPlayTo = false;
            sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
        } else {
            // The content at startIndex is taken from QueueManager; PREPARED is set so play()
            // passes its state check, and mPlayPending keeps the poller from overriding state
            // during the call.
            List<Content> contentLists = QueueManager.getInstance().getContent(startIndex);
            if (contentLists != null && contentLists.size() > 0) {
                mSetDataSrcContent = contentLists.get(0);
                mIsRegContents = true;
                mPlayPending = true;
                mMpStatus = MP_STATUS_PREPARED;
                play();
                mPlayPending = false;
            }
        }
        optUIoff();
        MyLog.i(true, TAG, "playContents end");
    }

    /**
     * Runs on a listener worker thread under mProcTidalLockObject. A dialog is opened only if none
     * is showing, and it is closed here only when its state is OTHER, so a dialog opened by play
     * keeps waiting for PLAYING.
     */
    public void insertContent(List<Content> contents, int insertIndex) {
        MyLog.i(true, TAG, "insertContent start");
        if (contents != null && contents.size() > 0) {
            if (!mIsRegContents) {
                MyLog.i(true, TAG, "!mIsRegContents");
                return;
            }

            if (!mShowWaitDialog) {
                mShowWaitDialog = true;
                mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
                mNotifyPalyback.sendShowWaitDialog();
            }

            mJack= false;
            // Ids are joined in list order and the insert edit puts insertIndex in front of them.
            String connotJackInContentId;
            connotJackInContentId = contents.get(0).getContentId();
            for (int i = 1; i < contents.size(); i++) {
                connotJackInContentId += ",";
                connotJackInContentId += contents.get(i).getContentId();
            }

            int ret = proceX_EditTIDALTracksInsert(connotJackInContentId, insertIndex);
            if (ret < 0) {
                sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
            }
            if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.OTHER) {
                if (mShowWaitDialog) {
                    mShowWaitDialog = false;
                    mNotifyPalyback.sendDismissWaitDialog();
                }
            }
            MyLog.i(true, TAG, "insertContent end");
        } else {
            MyLog.i(true, TAG, "insertContent contents == null");
        }
    }

    /**
     * Uploads an empty track list at index 0 and, if that succeeds, re-sends the play mode.
     * mIsRegContents becomes true even when the upload fails.
     */
    public void clearContent() {
        MyLog.i(true, TAG, "clearContent start");
        if (!mShowWaitDialog) {
            mShowWaitDialog = true;
            mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
            mNotifyPalyback.sendShowWaitDialog();
        }

        int ret = proceX_SetTIDALTracks("", 0);
        if (ret < 0) {
            sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
        } else {
            ret = setPlayMode();
            if (ret < 0) {
                sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
            }
        }
        mIsRegContents = true;
        if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.OTHER) {
            if (mShowWaitDialog) {
                mShowWaitDialog = false;
                mNotifyPalyback.sendDismissWaitDialog();
            }
        }
        MyLog.i(true, TAG, "clearContent end");
    }

    /**
     * Does nothing before a list is registered or when the indexes are equal. Unlike insert, it
     * always opens a new dialog and closes it before returning.
     */
    public void moveContent(int targetIndex, int insertIndex) {
        MyLog.i(true, TAG, "moveContent start["+targetIndex+"]["+insertIndex+"]");
        if (!mIsRegContents) {
            MyLog.i(true, TAG, "!mIsRegContents");
            return;
        }
        if (targetIndex == insertIndex) {
            return;
        }
        // When moving towards the end the destination is sent one higher: target 2 with insert 5
        // sends "2,6", while target 5 with insert 2 sends "5,2".
        int endIndex = insertIndex;
        if (targetIndex < insertIndex) {
            endIndex = endIndex + 1;
        }
        mShowWaitDialog = true;
        mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
        mNotifyPalyback.sendShowWaitDialog();
        int ret = proceX_EditTIDALTracksMove(targetIndex + "," + endIndex);
        if (ret < 0) {
            sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
        }
        if (mShowWaitDialog) {
            mShowWaitDialog = false;
            mNotifyPalyback.sendDismissWaitDialog();
        }
        MyLog.i(true, TAG, "moveContent end");
    }

    /**
     * Removes queue positions by index; a null or empty array only logs. For the array {1, 4, 7}
     * the edit argument is "1,4,7".
     */
    public void removeContent(int[] lists) {
        MyLog.i(true, TAG, "removeContent start");
        if (lists != null && lists.length > 0) {
            if (!mIsRegContents) {
                MyLog.i(true, TAG, "!mIsRegContents");
                return;
            }

            mShowWaitDialog = true;
            mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
            mNotifyPalyback.sendShowWaitDialog();
            String deleteIndexCSV = "";
            deleteIndexCSV = "" + lists[0];
            for (int i = 1; i < lists.length; i++) {
                deleteIndexCSV = deleteIndexCSV + "," + lists[i];
            }

            int ret = proceX_EditTIDALTracksRemove(deleteIndexCSV);
            if (ret < 0) {
                sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
            }
            if (mShowWaitDialog) {
                mShowWaitDialog = false;
                mNotifyPalyback.sendDismissWaitDialog();
            }
            MyLog.i(true, TAG, "removeContent end");
        } else {
            MyLog.i(true, TAG, "removeContent lists == null");
        }
    }

    /**
     * Prepares the renderer without starting playback: uploads the list (or an empty one when the
     * list is empty), sends the play mode, subscribes to the TIDAL service and marks the list
     * registered. Returns -1 for a null list or any failed step, otherwise the play-mode result.
     */
    public int initMainUnit(List<Content> contents, int index) {
        MyLog.i(true, TAG, "initMainUnit start");
        int ret = -1;

        if (contents == null) {
            MyLog.i(true, TAG, "contents == null");
            return ret;
        }

        if (contents.size() > 0) {
            ret = procSetContents(contents, index);
            // Any negative result is normalized to -1, and later steps run only while the result
            // is non-negative.
            if (ret < 0) {
                ret = -1;
            }
        } else {
            ret = proceX_SetTIDALTracks("", 0);
            if (ret < 0) {
                ret = -1;
            }
        }

        if(ret >= 0) {
            ret = setPlayMode();
            if (ret < 0) {
                ret = -1;
            }
        }

        if(ret >= 0) {
            ControlPoint.getInstance().subscribeServiceTidal();
            mIsRegContents = true;

            // With a non-empty list the player becomes PREPARED on the content at index, so a
            // later play() is accepted.
            if (contents.size() > 0) {
                List<Content> contentLists = QueueManager.getInstance().getContent(index);
                if (contentLists != null && contentLists.size() > 0) {
                    mMpStatus = MP_STATUS_PREPARED;
                    mSetDataSrcContent = contentLists.get(0);
                }
            }
        }
        MyLog.i(true, TAG, "initMainUnit end");
        return ret;
    }

    /**
     * Besides broadcasting STOPPED, it sets mJack so renderer events are ignored until play, a new
     * upload or an insert clears it again.
     */
    @Override
    public void setStopStatus() {
        MyLog.i(true, TAG, "setStopStatus start");
        mCurrentIndex = -1;

        mJack = true;

        mMpStatus = MP_STATUS_STOPED;
        mNotifyPalyback.sendStateChanged(mMpStatus);
        MyLog.i(true, TAG, "setStopStatus end");
    }

    /**
     * Only logs; the renderer moves to the next track in its own list.
     */
    @Override
    public void setNextDataSource(Content con) {
        MyLog.i(true, TAG, "setNextDataSource start");
        MyLog.i(true, TAG, "setNextDataSource end");
    }

    /**
     * Always returns false. It acts only in PREPARED, PAUSED, COMPLETED or STOPPED; in other
     * states nothing is sent. The resulting STARTED state comes later from a PLAYING event or
     * poll, which also closes the PLAY dialog.
     */
    @Override
    public boolean play() {
        MyLog.i(true, TAG, "play start["+mMpStatus+"]");
        if(mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED) {
            mJack = false;
            if (isTidalQueue()) {
                // Falls back to QueueManager's current content when nothing was set by
                // playContents or initMainUnit.
                if(mSetDataSrcContent == null) {
                    mSetDataSrcContent = QueueManager.getInstance().getCurrentContent();
                }
                mShowWaitDialog = true;
                mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.PLAY;
                mNotifyPalyback.sendShowWaitDialog();
                // actionPlay is serialized with list uploads and edits through the same lock.
                mProcTidalLockObject.lock();
                int ret = ControlPoint.getInstance().actionPlay();
                mProcTidalLockObject.unlock();
                if (ret >= 0) {
                    mIsStartedPlayback = true;
                    // When resuming from pause the stored duration is kept; otherwise it is reset
                    // from the first resource of the content being played.
                    if(mMpStatus != MP_STATUS_PAUSED) {
                        mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();
                    }
                }else {
                    if (mShowWaitDialog) {
                        mShowWaitDialog = false;
                        mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
                        mNotifyPalyback.sendDismissWaitDialog();
                    }
                    if(mMpStatus != MP_STATUS_STOPED) {
                        mMpStatus = MP_STATUS_STOPED;
                        mNotifyPalyback.sendStateChanged(mMpStatus);
                    }
                    mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
                }
            } else {
                if(mMpStatus != MP_STATUS_STOPED) {
                    mMpStatus = MP_STATUS_STOPED;
                    mNotifyPalyback.sendStateChanged(mMpStatus);
                }
                mNotifyPalyback.sendError(PlaybackError.ERROR.ordinal());
            }
        }
        MyLog.i(true, TAG, "play end");
        return false;
    }

    @Override
    public boolean pause() {
        MyLog.i(true, TAG, "pause start");
        if(mMpStatus == MP_STATUS_STARTED){
            // pause from play
            mShowWaitDialog = true;
            mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.PAUSE;
            mNotifyPalyback.sendShowWaitDialog();
            int ret = ControlPoint.getInstance().actionPause();
            // If the pause action fails no PAUSED_PLAYBACK will arrive, so the dialog is closed
            // here.
            if (ret < 0) {
                mShowWaitDialog = false;
                mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
                mNotifyPalyback.sendDismissWaitDialog();
            }
        } else if(mMpStatus == MP_STATUS_PAUSED) {
            play();
        }
        MyLog.i(true, TAG, "pause end");
        return false;
    }

    @Override
    public boolean stop() {
        MyLog.i(true, TAG, "stop start");
        if(mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARED
                || mMpStatus == MP_STATUS_STOPED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            ControlPoint.getInstance().actionStop();
        }

        MyLog.i(true, TAG, "stop end");
        return false;
    }

    @Override
    public boolean seek(long time) {
        MyLog.i(true, TAG, "seek start["+time+"]");

        if (mMpStatus == MP_STATUS_STARTED
            || mMpStatus == MP_STATUS_PREPARED
            || mMpStatus == MP_STATUS_PAUSED
            || mMpStatus == MP_STATUS_COMPLETED) {
            MyLog.i(true, TAG, "seek .....["+mPositionAtPause+"]");
            String timeStr = Util.changeMSecToSeekString(time);
            ControlPoint.getInstance().actionSeek(timeStr);
            mPositionAtPause = time;
        }
        MyLog.i(true, TAG, "seek end");
        return false;
    }

    /**
     * Moves the renderer to its next track; the result is only logged, and the new index is picked
     * up later by the position poll or the stop-index timer. PREPARING is accepted here though
     * seek does not accept it.
     */
    public boolean skipF() {
        MyLog.i(true, TAG, "skipF start["+mMpStatus+"]");
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED) {
            mShowWaitDialog = true;
            mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
            mNotifyPalyback.sendShowWaitDialog();
            int ret = ControlPoint.getInstance().actionNext();
            if (ret < 0) {
                MyLog.i(true, TAG, "skipF ret : " + ret);
            }
            if (mShowWaitDialog) {
                mShowWaitDialog = false;
                mNotifyPalyback.sendDismissWaitDialog();
            }
        }
        MyLog.i(true, TAG, "skipF end");
        return false;
    }

    /**
     * Same flow as skipF but sends the previous-track action.
     */
    public boolean skipB() {
        MyLog.i(true, TAG, "skipB start["+mMpStatus+"]");
        if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED
                || mMpStatus == MP_STATUS_STOPED) {
            mShowWaitDialog = true;
            mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
            mNotifyPalyback.sendShowWaitDialog();
            int ret = ControlPoint.getInstance().actionPrevious();
            if (ret < 0) {
                MyLog.i(true, TAG, "skipB ret : " + ret);
            }
            if (mShowWaitDialog) {
                mShowWaitDialog = false;
                mNotifyPalyback.sendDismissWaitDialog();
            }
        }
        MyLog.i(true, TAG, "skipB end");
        return false;
    }

    @Override
    public boolean searchB(boolean start) {
        MyLog.i(true, TAG, "searchB : " + start);
        return false;
    }

    @Override
    public boolean searchF(boolean start) {
        MyLog.i(true, TAG, "searchF : " + start);
        return false;
    }

    /**
     * Reports the cached position rather than asking the renderer. STOPPED, IDLE and PREPARED
     * report 0 and reset the cache; any other state, such as PREPARING, sends nothing.
     */
    @Override
    public void getPosition() {
        if (mMpStatus == MP_STATUS_INITIALIZED
                || mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED) {
            MyLog.i(true, TAG, "getPosition mPositionAtPause : " + mPositionAtPause);
            mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        } else if(mMpStatus == MP_STATUS_STOPED
                || mMpStatus == MP_STATUS_IDLE
                || mMpStatus == MP_STATUS_PREPARED)
        {
            mPositionAtPause = 0;
            mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        }
    }

    /**
     * Marks the player stopped and jacked through setStopStatus, then reports position 0.
     */
    @Override
    public void reset() {
        MyLog.i(true, TAG, "reset start");
        setStopStatus();
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        MyLog.i(true, TAG, "reset end");
    }

    @Override
    public long getPositionPlaybackTime() {
        return mPositionAtPause;
    }

    /**
     * Only logs; the cached position is left as is.
     */
    @Override
    public void clearPositionPlaybackTime() {
        MyLog.i(true, TAG, "clearPositionPlaybackTime start");
        MyLog.i(true, TAG, "clearPositionPlaybackTime end");
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Follows mMpStatus, which is driven by renderer events and polls rather than by the
        // actions sent.
        return (mMpStatus == MP_STATUS_STARTED);
    }

    @Override
    public boolean isPaused() {
        return (mMpStatus == MP_STATUS_PAUSED);
    }

    @Override
    public void getVolume() {
        MyLog.i(true, TAG, "getVolume start");
        int vol = ControlPoint.getInstance().actionGetVolume();
        if(vol < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
        } else {
            int mute = ControlPoint.getInstance().actionGetMute();
            if (mute < 0) {
                mute = 0;
            }

            int max = getVolumeMax();
            if (mute == 0) {
                mNotifyPalyback.sendVolumeChanged(0,
                        false, vol, max, 1);
            } else {
                mNotifyPalyback.sendVolumeChanged(0,
                        true, vol, max, 1);
            }
        }
        MyLog.i(true, TAG, "getVolume end");
    }

    @Override
    public void setVolume(int vol) {
        MyLog.i(true, TAG, "setVolume start["+vol+"]");
        int ret = ControlPoint.getInstance().actionSetVolume(vol);
        if (ret != 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
        }else {
            int max = getVolumeMax();
            mNotifyPalyback.sendVolumeChanged(0,
                    false, vol, max, 1);
        }
        MyLog.i(true, TAG, "setVolume send");
    }

    @Override
    public int getVolumeMax() {
        if (mDmrSoundController != null) {
            return mDmrSoundController.getVolumeMax();
        } else {
            return 100;
        }
    }

    @Override
    public void asycHaveEQ() {
        if(mUpnpDevice == null) {
            mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
            return;
        }

        if(mTechnicsDevice != null) {
            mTechnicsDevice.setHasEq(true);
            mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
            return;
        } else {
            mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
        }

    }

    @Override
    public void getEq() {
        if(mTechnicsDevice == null) {
            return;
        }

        HifiDeviceManager.getInstance().getEq(mTechnicsDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int mode, int bass, int trebble, int middle, Object... args) {
                if(result == 0) {
                    if(mode == 0) {
                        mNotifyPalyback.sendChangedEq(0, false,
                                bass, trebble, middle);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true,
                                bass, trebble, middle);
                    }
                } else {
                    mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    @Override
    public void setEq(boolean isNear) {
        if(mTechnicsDevice == null) {
            return;
        }

        HifiDeviceManager.getInstance().setEq(mTechnicsDevice, isNear, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int mode, int bass, int trebble, int middle, Object... args) {
                if(result == 0) {
                    if(mode == 0) {
                        mNotifyPalyback.sendChangedEq(0, false,  bass, trebble, middle);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true,  bass, trebble, middle);
                    }
                } else {
                    mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    @Override
    public void setBass(int val) {
        if(mTechnicsDevice == null) {
            return;
        }

        HifiDeviceManager.getInstance().setBass(mTechnicsDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int mode, int bass, int trebble, int middle, Object... args) {
                if(result == 0) {
                    if(mode == 0) {
                        mNotifyPalyback.sendChangedEq(0, false,  bass, trebble, middle);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true,  bass, trebble, middle);
                    }
                } else {
                    mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    @Override
    public void setTrebble(int val) {
        if(mTechnicsDevice == null) {
            return;
        }

        HifiDeviceManager.getInstance().setTrebble(mTechnicsDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int mode, int bass, int trebble, int middle, Object... args) {
                if(result == 0) {
                    if(mode == 0) {
                        mNotifyPalyback.sendChangedEq(0, false,  bass, trebble, middle);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true,  bass, trebble, middle);
                    }
                } else {
                    mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    @Override
    public void setMiddle(int val) {
        if(mTechnicsDevice == null) {
            return;
        }

        HifiDeviceManager.getInstance().setMiddle(mTechnicsDevice, val, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int mode, int bass, int trebble, int middle, Object... args) {
                if(result == 0) {
                    if(mode == 0) {
                        mNotifyPalyback.sendChangedEq(0, false,  bass, trebble, middle);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true,  bass, trebble, middle);
                    }
                } else {
                    mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
                }
            }
        });
    }

    /**
     * Changes the renderer's TIDAL quality with the four-attempt retry and reports a failure
     * through sendError. The "tidal_sound_tag" preference read by proceX_SetTIDALTracks is not
     * written here.
     */
    public int setTIDALSoundQuality(String moduleName) {
        String uuid = PlaybackManager.getInstance().getUuidForTidal();
        int ret = -1;
        for (int i = 0; i < TIDAL_COM_RETRY_COUNT; i++) {
            ret = ControlPoint.getInstance().actionX_SetTIDALSoundQuality(uuid, moduleName);
            if (ret >= 0) {
                break;
            } else {
                Util.sleep(TIDAL_COM_RETRY_WAIT);
            }
        }
        if (ret < 0) {
            sendError(PlaybackError.ERR_TIDAL_SOAP_ERROR.ordinal());
        }
        return ret;
    }

    @Override
    public void clearContentDuration() {
        MyLog.i(true, TAG, "+++ clearContentDuration +++");
        mContentDuration = -9999L;
    }

    @Override
    public long getContentDuration() {
        MyLog.i(true, TAG, "+++ getContentDuration["+mContentDuration+"]");
        return mContentDuration;
    }

    @Override
    public void initialize(Device eDevice) {

    }

    @Override
    public void nextRandom() {

    }

    /**
     * Fixed values: the real play mode is held by QueueManager and sent to the renderer through
     * setPlayMode.
     */
    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    @Override
    public void nextRepeat() {

    }

    @Override
    public Queue.RepeatType getRepeat() {
        return Queue.RepeatType.NONE;
    }

    @Override
    public void playDataSource(Content con) {
    }

    @Override
    public void setDataSource(Content con) {
    }

    @Override
    public void notifyCodecChanged() {
        MyLog.i(true, TAG, "notifyCodecChanged start");
        mHaveAlreadyGotCodecInfo = false;
        MyLog.i(true, TAG, "notifyCodecChanged end");
    }

    @Override
    public void onNextContentChanged() {
    }

    @Override
    protected void initQueueListener() {
        if(mQueueListener == null) {
            mQueueListener = new QueueManager.QueueListener() {
                @Override
                public void onQueueStyleChanged(boolean isPlaylist) {
                }

                @Override
                public void onQueueTitleChanged(boolean isItemTitle) {
                }

                @Override
                public void onCurrentIndexChanged() {
                }

                @Override
                public void onAddContents(final int position, final List<Content> addContents) {

                    // The queue type is checked before spawning and again under the lock, since it
                    // can change while the worker waits for the lock.
                    if (QueueManager.getInstance().isTidalQueue()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mProcTidalLockObject.lock();
                                if (QueueManager.getInstance().isTidalQueue()) {
                                    insertContent(addContents, position);
                                }
                                mProcTidalLockObject.unlock();
                            }
                        }).start();
                    }
                }

                @Override
                public void onRemoveContents(final List<Content> deleteContents, final boolean isCurrentDelete, final int[] deleteIndexArray) {
                    if (QueueManager.getInstance().isTidalQueue()) {
                        // Emptiness is read on the calling thread, before the worker starts, so it
                        // reflects the queue at the time of the removal.
                        final boolean isEmpty = QueueManager.getInstance().isEmptyTidalQueue();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mProcTidalLockObject.lock();
                                // Emptying the queue stops playback, waiting for STOPPED with a
                                // STOP dialog, then resets and uploads an empty list. reset sets
                                // mJack, so the poller's jacked branch is what closes that dialog.
                                if (isEmpty) {
                                    if (isPlaying()) {
                                        mShowWaitDialog = true;
                                        mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.STOP;
                                        mNotifyPalyback.sendShowWaitDialog();
                                        stop();
                                    }
                                    reset();
                                    clearContent();
                                } else {
                                    // Deleting the current track forgets the index, so whatever
                                    // the renderer reports next is taken as a change.
                                    if (isCurrentDelete) {
                                        mCurrentIndex = -1;
                                    }
                                    removeContent(deleteIndexArray);
                                }
                                mProcTidalLockObject.unlock();
                            }
                        }).start();
                    } else {
                        reset();
                    }
                }

                @Override
                public void onMoveContent(final Content targetContent, final int targetIndex, final int insertIndex) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The TIDAL-queue check happens only inside the worker, under the
                            // lock.
                            mProcTidalLockObject.lock();
                            if (QueueManager.getInstance().isTidalQueue()) {
                                moveContent(targetIndex, insertIndex);
                            }
                            mProcTidalLockObject.unlock();
                        }
                    }).start();
                }

                @Override
                public void onPlayModeChanged(final Queue.RepeatType repeatType, final Queue.RandomSwitch randomSwitch) {
                    // The play-mode change runs on its own thread without taking the lock.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            changePlayMode(repeatType, randomSwitch);
                        }
                    }).start();
                }

                @Override
                public void onCurrentPlaylistChanged() {
                }

                @Override
                public void onNextContentChanged() {
                }

                @Override
                public void onContentInfoUpdated() {
                }

                @Override
                public void onPlaylistLoaded(QueueManager.Error error, Playlist loadedList) {
                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error error, Playlist deletedList) {
                }

                @Override
                public void onPlaylistSaved(QueueManager.Error error, Playlist savedList) {
                }

                @Override
                public void onCurrentContentChanged() {
                    procOnCurrentContentChanged();
                }

            };
            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

    /**
     * Public entry to the same filtering and dialog handling as sendError.
     */
    public void setError(int errorId) {
        sendError(errorId);
    }

    /**
     * The wait dialog is always closed first, even when the error is then dropped because no
     * renderer is bound or because a TIDAL connection error arrives while the TIDAL queue is not
     * active.
     */
    private void sendError(int error) {
        mShowWaitDialog = false;
        mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
        mNotifyPalyback.sendDismissWaitDialog();
        if (mUpnpDevice == null || mTechnicsDevice == null) {
            return;
        }

        // TIDAL connection errors are ignored when the TIDAL queue is not active
        if (error == PlaybackError.ERR_TIDAL_CHANGE_SELECTOR.ordinal() ||
                error == PlaybackError.ERR_TIDAL_PLAYER_JACK.ordinal() ||
                error == PlaybackError.ERR_TIDAL_DISCONNECTED.ordinal() ||
                error == PlaybackError.ERR_TIDAL_POWER_OFF.ordinal()) {
            if (!QueueManager.getInstance().isTidalQueue()) {
                return;
            }
        }

        mNotifyPalyback.sendError(error);
    }

    /**
     * Returns the renderer's relative position in milliseconds, or -1 when the position call is
     * cancelled, returns nothing, or no content is set. As side effects it refreshes the duration
     * and the current track index.
     */
    private long getCurrentPosition() {
        MyLog.i(true, TAG, "getCurrentPosition start");
        long contentDuration = -1;
        DmcPositionInfoRes infoRes = ControlPoint.getInstance().actionGetPositionInfo();
        // The position action blocks, so the cancel flag is checked after it returns, before
        // anything is published.
        if(mCancelThread) {
            return -1;
        }

        if (infoRes != null) {
            String posString = infoRes.getRelTime();
            String trackString = infoRes.getTrackURI();
            String durationString = infoRes.getTrackDuration();
            // The renderer's track number starts at 1, so track 3 becomes index 2; a track number
            // of 0 or less gives a negative index and is ignored.
            int currentIndex = infoRes.getTrack() - 1;
            MyLog.i(true, TAG, "getCurrentPosition relTime : " + posString);
            MyLog.i(true, TAG, "getCurrentPosition TrackURI : " + trackString);
            MyLog.i(true, TAG, "getCurrentPosition duration : " + durationString);
            MyLog.i(true, TAG, "getCurrentPosition track : " + currentIndex);
            MyLog.i(true, TAG, "getCurrentPosition mCurrentIndex : " + mCurrentIndex);

            if (mSetDataSrcContent != null) {
                // Duration and index are trusted only in PLAYING, PAUSED_PLAYBACK or STOPPED;
                // while transitioning or with no media they may describe no settled track.
                if (mTransport == TRANSPORT.PLAYING || mTransport == TRANSPORT.PAUSED_PLAYBACK || mTransport == TRANSPORT.STOPPED) {
                    MyLog.d(true, TAG, "TrackDuration:" + infoRes.getTrackDuration());
                    // The value from Util.changeDurationToLong is multiplied by 1000, so 245
                    // becomes 245000, and listeners are told only when it differs from the stored
                    // duration.
                    long tempDuration = Util.changeDurationToLong(durationString) * 1000;
                    if (tempDuration != mContentDuration && !mCancelThread) {
                        mContentDuration = tempDuration;
                        mNotifyPalyback.sendContentInfoChanged(0, 2);
                    }
                    if (currentIndex >= 0) {
                        if (mCurrentIndex != currentIndex) {
                            mCurrentIndex = currentIndex;
                            if (mCurrentIndex >= 0) {
                                // The queue update is posted to the main looper, where the event
                                // handler also runs, and is skipped if the TIDAL queue is no
                                // longer active by then.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isTidalQueue()) {
                                            QueueManager.getInstance().setCurrentIndex(mCurrentIndex);
                                            mSetDataSrcContent = QueueManager.getInstance().getCurrentContent();
                                            mNotifyPalyback.sendContentInfoChanged(PlaybackError.OK.ordinal(), 99);
                                            mHaveAlreadyGotCodecInfo = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // The position is returned whatever the transport state, as long as content is
                // set.
                contentDuration = Util.changeDurationToLong(posString) * 1000;
                MyLog.i(true, TAG, "getCurrentPosition end["+contentDuration+"]["+mTransport+"]");
                return contentDuration;
            }
        }
        return contentDuration;
    }

    /**
     * Replaces any running position loop: the old thread is detached and interrupted before a new
     * one is created, so at most one loop is referenced by threadCheckEndOfMusic.
     */
    private void startCheckEndOfMusic(){
        MyLog.i(true, TAG, "startCheckEndOfMusic start");
        if (threadCheckEndOfMusic != null) {
            Thread tempCEOT = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            tempCEOT.interrupt();
        }
        mCancelThread = false;
        if (threadCheckEndOfMusic == null) {
            threadCheckEndOfMusic = new Thread(new Runnable() {
                public void run(){
                    Thread myThread = Thread.currentThread();
                    // Every 500 ms, while STARTED or PAUSED with an active TIDAL queue, the loop
                    // reads the position, publishes it and asks for codec information.
                    while (threadCheckEndOfMusic == myThread) {
                        if(mCancelThread) {
                            mCancelThread = false;
                            threadCheckEndOfMusic = null;
                            break;
                        }
                        MyLog.i(true, TAG, "mMpStatus["+mMpStatus+"]");

                        if ( mMpStatus == MP_STATUS_STARTED
                                || mMpStatus == MP_STATUS_PAUSED ) {

                            if(isTidalQueue()) {
                                MyLog.i(true, TAG, "timer check!!![" + mMpStatus + "]");

                                long duration = getCurrentPosition();
                                // Re-checked after the blocking position call so a loop stopped in
                                // the meantime publishes nothing.
                                if (threadCheckEndOfMusic != null) {
                                    // Readings taken while transitioning or with no media are not
                                    // published.
                                    if (mTransport != TRANSPORT.TRANSITIONING && mTransport != TRANSPORT.NO_MEDIA_PRESENT) {

                                        // A jacked player is forced to STOPPED with position 0
                                        // instead of showing the position of another player's
                                        // playback.
                                        if (mJack) {
                                            if (mMpStatus != MP_STATUS_STOPED) {
                                                mMpStatus = MP_STATUS_STOPED;
                                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                            }
                                            mNotifyPalyback.sendGetPositionComplete(0, 0L);
                                            mPositionAtPause = 0;
                                        } else if (duration >= 0) {
                                            if (threadCheckEndOfMusic != null) {
                                                mPositionAtPause = duration;
                                                if (isTidalQueue()) {
                                                    mNotifyPalyback.sendGetPositionComplete(0, duration);
                                                }
                                            }

                                            // Called on every tick while STARTED;
                                            // getTechnicsCodecs returns early once the information
                                            // is held or a request is running.
                                            if (mMpStatus == MP_STATUS_STARTED) {
                                                MyLog.i(true, TAG, "Technics Codec - 3");
                                                getTechnicsCodecs();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Util.sleep(500);
                    }
                }
            });
            threadCheckEndOfMusic.start();
        }
    }

    /**
     * Detaching the field ends the loop at its next check; the interrupt only affects the thread
     * if it is waiting.
     */
    private void stopCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread tempCEOT = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            tempCEOT.interrupt();
        }
    }

    /**
     * Which transport state should close the wait dialog. OTHER is closed by the method that
     * opened it, and SET_CONTENTS waits until play or an error replaces it.
     */
    private enum STATE_SHOW_WAIT_DIALOG {
        PLAY,
        STOP,
        PAUSE,
        SET_CONTENTS,
        OTHER
    }

    /**
     * The last transport state seen from events or polls; getCurrentPosition and the position loop
     * use it to decide whether a reading is settled.
     */
    private enum TRANSPORT {
        TRANSITIONING,
        NO_MEDIA_PRESENT,
        PLAYING,
        STOPPED,
        PAUSED_PLAYBACK
    }

    private void startMonitorTransportInfo() {
        if (timerGetTransportInfo != null) {
            timerGetTransportInfo.cancel();
            timerGetTransportInfo.purge();
            timerGetTransportInfo = null;
        }
        // polls the transport state every 4 seconds
        timerGetTransportInfo = new Timer(false);
        timerGetTransportInfo.schedule(new TimerTask() {
            @Override
            public void run() {
                MyLog.i(true, TAG, "TransportInfoData start");
                // While jacked or outside the TIDAL queue no state is taken from the poll; only
                // the STOP-dialog check in the else branch runs.
                if (!mJack && isTidalQueue()) {
                    TransportInfoData transportInfoData = ControlPoint.getInstance().actionGetTransportInfo();
                    // The reading is discarded if playContents' play() started while the call was
                    // in flight.
                    if (mPlayPending) {
                        return;
                    }
                    if (transportInfoData != null) {
                        MyLog.i(true, TAG, "TransportInfoData : " + transportInfoData.getState());
                        MyLog.i(true, TAG, "TransportInfoData : " + transportInfoData.getStatus());

                        String state = transportInfoData.getState();

                        // Mirrors the event handler's mapping so a lost event is corrected within
                        // one poll.
                        if (state.equals(TidalPlayer.TPS_PLAYING)) {
                            mTransport = TRANSPORT.PLAYING;
                            if (mShowWaitDialog) {
                                if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.PLAY) {
                                    mShowWaitDialog = false;
                                    mNotifyPalyback.sendDismissWaitDialog();
                                }
                            }
                            if (isTidalQueue()) {
                                if (mMpStatus != MP_STATUS_IDLE) {
                                    if (mMpStatus != MP_STATUS_STARTED) {
                                        mMpStatus = MP_STATUS_STARTED;
                                        mNotifyPalyback.sendStateChanged(mMpStatus);
                                        MyLog.i(true, TAG, "Technics Codec - 1");
                                        getTechnicsCodecs();
                                    }
                                }
                            }
                        } else if (state.equals(TidalPlayer.TPS_PAUSED_PLAYBACK)) {
                            mTransport = TRANSPORT.PAUSED_PLAYBACK;
                            if (mShowWaitDialog) {
                                if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.PAUSE) {
                                    mShowWaitDialog = false;
                                    mNotifyPalyback.sendDismissWaitDialog();
                                }
                            }
                            if (mMpStatus != MP_STATUS_IDLE && mMpStatus != MP_STATUS_PAUSED) {
                                mMpStatus = MP_STATUS_PAUSED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        } else if (state.equals(TidalPlayer.TPS_STOPPED)) {
                            mTransport = TRANSPORT.STOPPED;
                            mHaveAlreadyGotCodecInfo = false;

                            if (mShowWaitDialog) {
                                if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.STOP) {
                                    mShowWaitDialog = false;
                                    mNotifyPalyback.sendDismissWaitDialog();
                                }
                            }

                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }

                            // Schedules the same 250 ms stop-index task as the event handler,
                            // again only once something was played and no task is pending.
                            if(timerStopIndex == null) {
                                if (mIsStartedPlayback) {
                                    final Timer stopIndexTimer = new Timer();
                                    timerStopIndex = stopIndexTimer;
                                    stopIndexTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timerTaskStopIndex();
                                            stopIndexTimer.cancel();
                                            timerStopIndex = null;
                                        }
                                    }, 250L);
                                }
                            }
                        } else if (state.equals(TidalPlayer.TPS_NO_MEDIA_PRESENT)) {
                            mTransport = TRANSPORT.NO_MEDIA_PRESENT;
                            mHaveAlreadyGotCodecInfo = false;
                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        } else {
                            mTransport = TRANSPORT.TRANSITIONING;
                        }
                        MyLog.i(true, TAG, "mTransport: " + String.valueOf(mTransport));
                    }
                } else {
                    MyLog.i(true, TAG, "mJack[" + mJack + "] isTidalQueue[" + isTidalQueue() + "]");

                    // setStopStatus sets mJack, so after the stop issued when the queue is emptied
                    // the normal branch is skipped; this check still closes a STOP dialog once the
                    // renderer reports STOPPED.
                    if (mShowWaitDialog) {
                        if (mStateShowWaitDialog == STATE_SHOW_WAIT_DIALOG.STOP) {
                            TransportInfoData transportInfoData = ControlPoint.getInstance().actionGetTransportInfo();
                            if (transportInfoData != null) {
                                String state = transportInfoData.getState();
                                if (state.equals(TidalPlayer.TPS_STOPPED)) {
                                    mStateShowWaitDialog = STATE_SHOW_WAIT_DIALOG.OTHER;
                                    mShowWaitDialog = false;
                                    mNotifyPalyback.sendDismissWaitDialog();
                                }
                            }
                        }
                    }
                }
                MyLog.i(true, TAG, "TransportInfoData end");
            }
        }, 0L, 4000L);
    }

    /**
     * Cancelling and purging drop the scheduled poll, and a new one needs
     * startMonitorTransportInfo.
     */
    private void cancelMonitorTransportInfo() {
        if (timerGetTransportInfo != null) {
            timerGetTransportInfo.cancel();
            timerGetTransportInfo.purge();
            timerGetTransportInfo = null;
        }
    }

    /**
     * Asks the device for codec details of the current content only when isModelVer2OrOver is
     * true, content is set, the details are not held yet and no request is running.
     */
    private void getTechnicsCodecs() {
        MyLog.i(true, TAG, "getTechnicsCodecs start");

        if (mTechnicsDevice != null) {
            if (mTechnicsDevice.isModelVer2OrOver()) {
                if (mSetDataSrcContent != null && !mHaveAlreadyGotCodecInfo) {
                    if (mRunGetTechnicsCodecs) {
                        MyLog.i(true, TAG, "getInfoDlnaCodec Running!!!");
                    } else {
                        MyLog.i(true, TAG, "getInfoDlnaCodec Start!!!");

                        mRunGetTechnicsCodecs = true;
                        // The content is captured so the callback can tell whether it still
                        // describes the current track.
                        final Content finalContent = mSetDataSrcContent;

                        HifiDeviceManager.getInstance().getInfoDlnaCodec(mTechnicsDevice, new HifiDeviceManager.HifiDeviceCallback() {
                            @Override
                            public void result(int ret, int arg1, int arg2, int arg3, int arg4, Object... arg5) {
                                // ignore the result if the content has changed meanwhile
                                if (finalContent == mSetDataSrcContent) {
                                    // On success the four strings of the reply are stored on the
                                    // content and the flag is set; on failure null is stored and
                                    // the flag stays false, so the next tick asks again. Listeners
                                    // are told in both cases.
                                    if (ret == 0) {
                                        mHaveAlreadyGotCodecInfo = true;
                                        String[] ownData = (String[]) arg5;
                                        MyLog.i(true, TAG, "1 : " + ownData[0]);
                                        MyLog.i(true, TAG, "2 : " + ownData[1]);
                                        MyLog.i(true, TAG, "3 : " + ownData[2]);
                                        MyLog.i(true, TAG, "4 : " + ownData[3]);
                                        finalContent.setTechnicsCodecs(ownData);
                                    } else {
                                        finalContent.setTechnicsCodecs(null);
                                    }
                                    mNotifyPalyback.sendContentInfoChanged(0, 99);
                                }
                                // Cleared even for stale replies so a new request for the new
                                // content can start.
                                mRunGetTechnicsCodecs = false;
                            }
                        });
                    }
                } else {
                    MyLog.i(true, TAG, "getTechnicsCodecs @@@@");
                }
            }
        }
        MyLog.i(true, TAG, "getTechnicsCodecs end");
    }

    /**
     * Run 250 ms after a stop: reads the renderer's track number and, if it differs from
     * mCurrentIndex, moves the queue selection and current content to it, so the queue follows the
     * renderer while stopped.
     */
    private void timerTaskStopIndex() {
        MyLog.i(true, TAG, "timerTaskStopIndex start["+mCurrentIndex+"]");
        if (mMpStatus == MP_STATUS_STOPED) {
            if (isTidalQueue()) {
                DmcPositionInfoRes infoRes = ControlPoint.getInstance().actionGetPositionInfo();
                if (infoRes != null) {
                    // STOPPED is checked again after the blocking call and once more on the main
                    // looper, since a play can start in between and then the position loop owns
                    // index updates.
                    if (mMpStatus == MP_STATUS_STOPED) {
                        int currentIndex = infoRes.getTrack() - 1;
                        if (currentIndex >= 0) {
                            if (mCurrentIndex != currentIndex) {
                                mCurrentIndex = currentIndex;
                                if (mCurrentIndex >= 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mMpStatus == MP_STATUS_STOPED) {
                                                MyLog.i(true, TAG, "timerTaskStopIndex mCurrentIndex : " + mCurrentIndex);
                                                if (isTidalQueue()) {
                                                    QueueManager.getInstance().setCurrentIndex(mCurrentIndex);

                                                    mHaveAlreadyGotCodecInfo = false;
                                                    mSetDataSrcContent = QueueManager.getInstance().getCurrentContent();
                                                    mNotifyPalyback.sendContentInfoChanged(PlaybackError.OK.ordinal(), 99);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
        MyLog.i(true, TAG, "timerTaskStopIndex end");
    }

    /**
     * Needs both an active TIDAL queue and a current content, so an empty TIDAL queue counts as
     * inactive.
     */
    private boolean isTidalQueue() {
        return QueueManager.getInstance().isTidalQueue() && QueueManager.getInstance().getCurrentContent() != null;
    }
}
