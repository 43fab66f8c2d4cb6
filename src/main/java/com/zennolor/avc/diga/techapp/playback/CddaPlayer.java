/*
 * Controls playback of a disc in a networked audio device, sending every command through
 * HifiDeviceManager's asynchronous callbacks and reporting state, position, volume, tone settings
 * and errors through mNotifyPalyback. playDataSource loads a track by track number on CD-DA discs
 * or by four access fields on MP3 discs. It then chains a play-state check, a play-id check and a
 * song-information read, and only after that turns on the background poller's queries.
 * setNextDataSource preloads the following track on the device, and playDataSource reuses that
 * preload instead of a full load when the device has already moved to it. A thread started by
 * initialize polls the playing info once a second, maps the device state onto mMpStatus, treats a
 * change of play id as the end of a track, and converts failures into stop plus error. State is
 * shared between caller threads, device callbacks and that poller, so initialize must run before
 * any command and release stops the poller.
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

/**
 * Playback implementation for disc sources. Besides the usual states, mMpStatus holds the
 * transitional values MP_STATUS_PAUSED2 and MP_STATUS_STOPED2 while a pause or stop command is in
 * flight, and the poller's switch leaves those alone so its reports do not override the pending
 * command.
 */
public class CddaPlayer extends Playback {
    private final static String TAG = CddaPlayer.class.getSimpleName();
    private Context mContext;
    /**
     * Content the device has confirmed as loaded. It is set after checkPlayId succeeds, or when a
     * preloaded next track is taken over in playDataSource, and cleared on any load failure. The
     * poller compares its content id with the device's playing track number before filling in
     * missing stream details.
     */
    private volatile Content mSetDataSrcContent = null;
    /**
     * Content the device accepted into its next-track slot. It is set only in the success callback
     * of a next-track request. playDataSource compares it by reference to skip a full load.
     */
    private volatile Content mSetNextDataSrcContent = null;
    /**
     * True while a wait dialog opened by play, pause or playDataSource is pending. The play and
     * pause callbacks dismiss the dialog only when this is set, and sendError clears it
     * unconditionally.
     */
    private volatile boolean mShowWaitDialog = false;
    /**
     * The poller thread. Its loop keeps running only while this field still refers to the running
     * thread, so nulling or replacing the field ends the old loop after its current sleep.
     */
    private volatile Thread threadCheckEndOfMusic = null;
    private TechnicsDevice mUsbDevice = null;
    /**
     * TOC start and end track numbers and the playing track number, copied from the manager after
     * each successful command. playDataSource compares mCDDAPlayingTrackNo with the content id to
     * decide whether a CD-DA preload is still valid.
     */
    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mCDDAPlayingTrackNo;
    /**
     * Access fields of the MP3 track the device last reported, refreshed after play, pause and
     * stop. playDataSource joins all four and compares the result with the requested content's
     * fields to decide whether an MP3 preload is still valid.
     */
    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;
    /**
     * Last play id seen from the device. A different id in a poll result while playing means the
     * device moved to another track, which is reported as completion.
     */
    private int mCdPlayID = 0;
    /**
     * Gates the poller: requests are sent only while this is true. It is set once song information
     * has been read, and cleared by stop, setStopStatus, errors and the end of the disc.
     */
    private volatile boolean isPlayingInfo = false;
    /**
     * Last position in milliseconds sent to listeners. It suppresses duplicate position
     * notifications and is what getPositionPlaybackTime returns.
     */
    private volatile long mPositionAtPause = 0;
    /**
     * True while a getPlayingInfoCD request from the poller is outstanding, so a slow device never
     * gets a second request stacked on the first.
     */
    private volatile boolean isRunning;
    /**
     * Number of consecutive poll results with errCode 1. Any successful poll resets it.
     */
    private volatile int errCnt;

    /**
     * Index value from the latest poll. isPregapPlay reports true when it equals 1.
     */
    private volatile int mIndex0 = 0;

    /**
     * Holds STATUS_ERROR_SELECTOR_CHANGE when that was the last error reported, and 0 after any
     * other code.
     */
    private int mStatusErrorSelectorChange;
    /**
     * Last raw device volume seen by the poller, so volume notifications go out only on a change.
     * It starts at 0, so a first raw reading of 0 produces no notification.
     */
    private int mVolume;

    /**
     * Starts idle and routes notifications to the given handler. The queue listener is registered
     * here, before initialize, so queue events can reach this player before a device is attached.
     */
    public CddaPlayer(Context context, Handler handler) {
        mMpStatus = MP_STATUS_IDLE;
        mContext = context;
        mNotifyPalyback.setHandler(handler);
        initQueueListener();
    }

    /**
     * Dismisses any wait dialog, even when no device is attached, then translates a device status
     * code into a PlaybackError ordinal for listeners. The early return for a missing device comes
     * after the dismissal, so the dialog never stays up.
     */
    private void sendError(int ecode) {
        MyLog.i(false, TAG, "sendError start");
        mShowWaitDialog = false;
        mNotifyPalyback.sendDismissWaitDialog();
        if (mUsbDevice == null) {
            return;
        }
        // a repeated selector change error is reported only once
        if (ecode == mStatusErrorSelectorChange
                && mStatusErrorSelectorChange == HifiDeviceManager.STATUS_ERROR_SELECTOR_CHANGE)
            return;
        // Any code other than a selector change resets the marker. For example, the sequence
        // SELECTOR_CHANGE, SELECTOR_CHANGE, CONNECTION, SELECTOR_CHANGE reports a change, a
        // connection error and then a change again.
        if (ecode == HifiDeviceManager.STATUS_ERROR_SELECTOR_CHANGE) {
            mStatusErrorSelectorChange = HifiDeviceManager.STATUS_ERROR_SELECTOR_CHANGE;
        } else {
            mStatusErrorSelectorChange = 0;
        }
        switch (ecode) {
            case HifiDeviceManager.STATUS_ERROR_CONNECTION:
                MyLog.e(false, TAG, "STATUS_ERROR_CONNECTION");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_DISCONNECTED.ordinal());
                break;
            case HifiDeviceManager.STATUS_ERROR_CHANGE_MEDIA_ID:
                MyLog.e(false, TAG, "STATUS_ERROR_CHANGE_MEDIA_ID");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_DIFFERENT.ordinal());
                break;

            case HifiDeviceManager.STATUS_ERROR_PLAYER:
                MyLog.e(false, TAG, "STATUS_ERROR_PLAYER");
                mNotifyPalyback.sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
                break;
            // Browse-command failures are only logged; listeners get no error for them.
            case HifiDeviceManager.STATUS_ERROR_BROWSE_CMD:
                MyLog.e(false, TAG, "STATUS_ERROR_BROWSE_CMD");
                break;
            case HifiDeviceManager.STATUS_ERROR_SELECTOR_CON:
                MyLog.e(false, TAG, "STATUS_ERROR_SELECTOR_CON");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_NO_DISK.ordinal());
                break;
            case HifiDeviceManager.STATUS_ERROR_POWER_OFF:
                MyLog.e(false, TAG, "STATUS_ERROR_POWER_OFF");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_POWER_OFF.ordinal());
                break;
            case HifiDeviceManager.STATUS_ERROR_MEDIA_UNSUPPORTED:
                MyLog.e(false, TAG, "STATUS_ERROR_MEDIA_UNSUPPORTED");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_UNSUPPORTED.ordinal());
                break;
            case HifiDeviceManager.STATUS_ERROR_SELECTOR_CHANGE:
                MyLog.e(false, TAG, "STATUS_ERROR_SELECTOR_CHANGE");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_CHANGE_SELECTOR.ordinal());
                break;
            case HifiDeviceManager.STATUS_ERROR_OC_CD:
                MyLog.e(false, TAG, "STATUS_ERROR_OC_CD");
                mNotifyPalyback.sendError(PlaybackError.ERR_CD_OPEN.ordinal());
                break;
            // Codes not listed above are logged only, and no error notification is sent.
            default:
                MyLog.e(false, TAG, "default");
                break;
        }
        MyLog.i(false, TAG, "sendError end");
    }

    /**
     * Takes a fast path when the current queue content already carries protocol info from an
     * earlier read. In that case it marks info as available and notifies listeners without asking
     * the device. Otherwise it queries the device through the overload below. It reads the first
     * resource of the current content.
     */
    private void getSongInformation() {
        MyLog.i(false, TAG, "getSongInformation start");
        int err = 0;

        String info = null;
        Content c = QueueManager.getInstance().getCurrentContent();
        if (c != null) {
            info = c.getResList().get(0).getProtocolInfo();
        }
        if (TextUtils.isEmpty(info)) {
            // A nonzero value sends the request to the device query, and the number is passed
            // through to getSongInformationCD unchanged.
            err = 8;
        }
        if (err != 0) {
            getSongInformation(err);
        } else {
            // Setting isPlayingInfo here lets the poller start its one-second queries on its next
            // tick.
            isPlayingInfo = true;
            mNotifyPalyback.sendContentInfoChanged(0, 5);
            mNotifyPalyback.sendGetNextContent();
        }
        MyLog.i(false, TAG, "getSongInformation end");
    }

    /**
     * Asks the device for song information. On success, if the device is playing, it fills the
     * content's empty stream details and reports the position. In every success case it then
     * refreshes the track numbers and play id and enables polling. On failure it reports stopped
     * and passes the code to sendError.
     */
    private void getSongInformation(int err) {
        MyLog.i(false, TAG, "getSongInformation @start[" + err + "]");
        HifiDeviceManager.getInstance().getSongInformationCD(mUsbDevice, err, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, final int iValue0, final int iValue1, final int iValue2, int iValue3, final Object... object) {
                if (errCode == 0) {
                    Content c = QueueManager.getInstance().getCurrentContent();
                    final int state = HifiDeviceManager.getInstance().getCdPlaybackState();
                    if (state == HifiDeviceManager.CD_PLAYBACK_STATE_PLAYING) {
                        if (c != null) {
                            String info = c.getResList().get(0).getProtocolInfo();
                            if (TextUtils.isEmpty(info)) {
                                // Details are written only when protocol info is still empty, so
                                // data already stored is never overwritten. Duration arrives in
                                // seconds: an iValue1 of 245 becomes 245000 ms.
                                c.getResList().get(0).setDuration(iValue1 * 1000L);
                                // object[0] to object[2] are cast to String as protocol info,
                                // sample frequency and bits per sample.
                                if (object != null) {
                                    c.getResList().get(0).setProtocolInfo((String) object[0]);
                                    c.getResList().get(0).setSampleFrequency((String) object[1]);
                                    c.getResList().get(0).setBitsPerSample((String) object[2]);
                                }
                            }
                        }
                        mNotifyPalyback.sendContentInfoChanged(0, iValue0);
                        // The position arrives in seconds. An iValue2 of 42 becomes 42000 ms, and
                        // it is sent only if it differs from the last position reported.
                        long position = ((long) iValue2) * 1000;
                        if (mPositionAtPause != position) {
                            mNotifyPalyback.sendGetPositionComplete(0, position);
                            mPositionAtPause = position;
                        }
                        MyLog.i(false, TAG, "@ position: " + position);
                    }

                    // These values are refreshed whether or not the device is playing. Without
                    // mCdPlayID being current, the poller's id comparison would see a mismatch on
                    // its first tick and report completion right away.
                    mCDDATocTrackStartNo = HifiDeviceManager.getInstance().getCDDATocTrackStartNo();
                    mCDDATocTrackEndNo = HifiDeviceManager.getInstance().getCDDATocTrackEndNo();
                    mCDDAPlayingTrackNo = HifiDeviceManager.getInstance().getCDDAPlayingTrackNo();
                    mCdPlayID = HifiDeviceManager.getInstance().getCdPlayID();
                    mNotifyPalyback.sendContentInfoChanged(0, iValue0);
                    isPlayingInfo = true;
                    mNotifyPalyback.sendGetNextContent();
                    MyLog.i(false, TAG, "getSongInformation iValue0[" + iValue0 + "]");
                } else {
                    mMpStatus = MP_STATUS_STOPED;
                    mNotifyPalyback.sendStateChanged(mMpStatus);
                    sendError(errCode);
                }
            }
        });
        MyLog.i(false, TAG, "getSongInformation @end");
    }

    /**
     * Attaches the device, which must be a TechnicsDevice or the cast throws. It reports the
     * connection and a stopped state, then starts the poller, replacing any poller already
     * running.
     */
    @Override
    public void initialize(Device device) {
        mUsbDevice = (TechnicsDevice) device;
        mNotifyPalyback.sendConnectionDevice(true);
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        setCannotChangeBrowseMode(false);
        startCheckEndOfMusic();
    }

    @Override
    public void initializeForRestartPlayer(Device device) {

    }

    @Override
    public void getPosition() {
        // doNothing.
    }

    /**
     * Unregisters the queue listener and detaches the poller before dropping the device. A poller
     * loop that is still sleeping exits on its next check because its thread field no longer
     * matches.
     */
    @Override
    public void release() {
        releaseQueueListener();
        stopCheckEndOfMusic();

        mUsbDevice = null;
    }

    @Override
    public void setDataSource(Content content) {
        // doNothing.
    }

    /**
     * Three outcomes. With no device the call is ignored. If the device is already on the
     * requested track and that track is the preloaded next content, it only reads song
     * information. Otherwise it runs a full load: setDataSourceCD, then checkPlayState, then
     * checkPlayId, then getSongInformation, with any failure along the chain clearing
     * mSetDataSrcContent and reporting the error.
     */
    @Override
    public void playDataSource(Content content) {
        final Content finalContent = content;
        if (mUsbDevice == null) {
            return;
        }
        // When isOptUI is set, the device's next slot and the local preload record are both
        // dropped, which forces the full load below.
        if (isOptUI()) {
            clearNextDataSource();
            mSetNextDataSrcContent = null;
        }
        // The preload is kept only if the device has already moved to the requested track. For
        // example, after the device advances to track 5 on its own, a request for content id "5"
        // keeps it, while a request for "7" drops it.
        if (mUsbDevice.isCdTypeCDMP3()) {
            String accInfo = finalContent.getACC_1() + finalContent.getACC_2() + finalContent.getACC_3() + finalContent.getACC_4();
            String acc = mACC_1 + mACC_2 + mACC_3 + mACC_4;
            if (!accInfo.equals(acc)) {
                mSetNextDataSrcContent = null;
            }
        } else {
            String pLayNo = mCDDAPlayingTrackNo + "";
            if (!content.getContentId().equals(pLayNo)) {
                mSetNextDataSrcContent = null;
            }
        }
        // The comparison is by reference, so the preload is reused only when the caller passes
        // back the very same Content object that setNextDataSource stored.
        if (mSetNextDataSrcContent == content) {
            mSetDataSrcContent = mSetNextDataSrcContent;
            mSetNextDataSrcContent = null;
            getSongInformation();
            return;
        }

        String acc_1 = "";
        String acc_2 = "";
        String acc_3 = "";
        String acc_4 = "";
        // 1 when the next queued track directly follows this one
        int contin = 0;
        if (mUsbDevice.isCdTypeCDMP3()) {
            acc_1 = finalContent.getACC_1();
            acc_2 = finalContent.getACC_2();
            acc_3 = finalContent.getACC_3();
            acc_4 = finalContent.getACC_4();
        } else {
            // On CD-DA discs the content id is the track number and goes as the first field; the
            // other three fields stay empty.
            acc_1 = finalContent.getContentId();
            Content next = QueueManager.getInstance().getNextContent();
            if (next != null) {
                try {
                    String id = "";
                    id = next.getContentId();
                    if (!TextUtils.isEmpty(id)) {
                        // Example: current id "4" and next id "5" give contin = 1, while "4" and
                        // "7" give 0. A non-numeric id lands in the catch and leaves 0.
                        if (Integer.parseInt(acc_1) + 1 == Integer.parseInt(id))
                            contin = 1;
                    }
                } catch (NumberFormatException e) {

                }
            }
        }
        // Polling is paused and the position reset before loading, so the poller does not report
        // on the old track while the new one is being set up.
        isPlayingInfo = false;
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        mMpStatus = MP_STATUS_PREPARING;
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        mShowWaitDialog = true;
        mNotifyPalyback.sendShowWaitDialog();

        HifiDeviceManager.getInstance().setDataSourceCD(mUsbDevice, acc_1, acc_2, acc_3, acc_4, contin, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                // The optUI flag is cleared on every load result, whether it succeeds or fails.
                optUIoff();
                if (errCode == 0) {

                    mMpStatus = MP_STATUS_PREPARED;
                    HifiDeviceManager.getInstance().checkPlayState(mUsbDevice,
                            new HifiDeviceManager.HifiDeviceCallback() {
                                @Override
                                public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                                    if (errCode == 0) {
                                        // The dismissal and the STARTED report run on a separate
                                        // thread, so they can reach listeners after the position
                                        // update below.
                                        Thread thr = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNotifyPalyback.sendDismissWaitDialog();
                                                mMpStatus = MP_STATUS_STARTED;
                                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                            }
                                        });
                                        thr.start();
                                        // Position in seconds converted to milliseconds. It is
                                        // reported only when it changed.
                                        long iPos = ((long) iValue0) * 1000;
                                        if (mPositionAtPause != iPos) {
                                            mNotifyPalyback.sendGetPositionComplete(0, iPos);
                                            mPositionAtPause = iPos;
                                        }

                                        HifiDeviceManager.getInstance().checkPlayId(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                                            @Override
                                            public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                                                if (errCode == 0) {
                                                    long iPos = ((long) iValue0) * 1000;
                                                    if (mPositionAtPause != iPos) {
                                                        mNotifyPalyback.sendGetPositionComplete(0, iPos);
                                                        mPositionAtPause = iPos;
                                                    }
                                                    MyLog.i(false, TAG, "@@ position: " + iPos);
                                                    mCdPlayID = HifiDeviceManager.getInstance().getCdPlayID();
                                                    // The content is recorded as loaded only after the
                                                    // play id is confirmed; the poller relies on this
                                                    // record when filling in stream details.
                                                    mSetDataSrcContent = finalContent;
                                                    getSongInformation();
                                                } else {
                                                    mSetDataSrcContent = null;
                                                    sendError(errCode);
                                                }
                                            }
                                        });
                                    } else {
                                        mSetDataSrcContent = null;
                                        sendError(errCode);
                                    }
                                }
                            });
                } else {
                    mSetDataSrcContent = null;
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Marks the player stopped locally without any device command. Clearing isPlayingInfo stops
     * the poller's queries.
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
     * Puts a CD-DA track into the device's next slot. isAccepState is 1 only when the new id is
     * exactly one above the loaded content's id. For example, loaded "3" with next "4" gives 1,
     * next "6" gives 0, and no loaded content or a non-numeric id gives 0.
     */
    private void setNextCDDA(final Content content) {
        String contentId = content.getContentId();
        int isAccepState = 0;
        if (mSetDataSrcContent != null) {
            try {
                int id = 0;
                id = Integer.parseInt(mSetDataSrcContent.getContentId()) + 1;
                int codeId = Integer.parseInt(content.getContentId());
                if ((id == codeId))
                    isAccepState = 1;
            } catch (NumberFormatException e) {

            }
        }

        HifiDeviceManager.getInstance().setDataSourceNextCDDA(mUsbDevice, contentId, isAccepState, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    // The content is recorded only once the device accepts it, which is what
                    // playDataSource's reuse check depends on.
                    mSetNextDataSrcContent = content;
                } else {
                    mSetNextDataSrcContent = null;
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Puts an MP3 track into the device's next slot using its four access fields. No continuity
     * flag is sent on this path.
     */
    private void setNextCDMP3(final Content content) {
        String acc_1 = content.getACC_1();
        String acc_2 = content.getACC_2();
        String acc_3 = content.getACC_3();
        String acc_4 = content.getACC_4();
        HifiDeviceManager.getInstance().setDataSourceNextCD(mUsbDevice, acc_1, acc_2, acc_3, acc_4, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    mSetNextDataSrcContent = content;
                } else {
                    mSetNextDataSrcContent = null;
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * A null content empties the device's next slot: an empty id with flag 0 for CD-DA, or four
     * empty access fields otherwise. The local record is cleared whatever the result. A non-null
     * content is routed by disc type, and any disc that is not CD-DA takes the access-field path.
     */
    @Override
    public void setNextDataSource(final Content content) {
        MyLog.i(false, TAG, "setNextDataSource start");
        if (content == null) {
            if (mUsbDevice.isCdTypeCDDA()) {
                HifiDeviceManager.getInstance().setDataSourceNextCDDA(mUsbDevice, "", 0, new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                        mSetNextDataSrcContent = null;
                        if (errCode != 0) {
                            sendError(errCode);
                        }
                    }
                });
            } else {
                HifiDeviceManager.getInstance().setDataSourceNextCD(mUsbDevice, "", "", "", "", new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                        mSetNextDataSrcContent = null;
                        if (errCode != 0) {
                            sendError(errCode);
                        }
                    }
                });
            }

            return;
        }

        if (mUsbDevice.isCdTypeCDDA()) {
            setNextCDDA(content);
        } else {
            setNextCDMP3(content);
        }

        MyLog.i(false, TAG, "setNextDataSource end");
    }

    /**
     * Always empties the slot through the access-field request, whatever the disc type. It does
     * not touch mSetNextDataSrcContent, so callers clear that themselves.
     */
    private void clearNextDataSource() {
        MyLog.i(false, TAG, "clearNextDataSource start[" + isPlayingInfo + "]");
        HifiDeviceManager.getInstance().setDataSourceNextCD(mUsbDevice, "", "", "", "", new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode != 0) {
                    sendError(errCode);
                }
            }
        });
        MyLog.i(false, TAG, "clearNextDataSource end");
    }

    /**
     * Acts only from PAUSED or COMPLETED and always returns false. On success the status becomes
     * PREPARED, and STARTED only if the device already reports playing; otherwise the poller
     * promotes PREPARED to STARTED once a poll shows playback.
     */
    @Override
    public boolean play() {
        if (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
            mMpStatus = MP_STATUS_PREPARING;
            HifiDeviceManager.getInstance().playCD(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(final int errCode, final int iValue0, final int iValue1,
                                   int iValue2, int iValue3, Object... object) {
                    if (errCode == 0) {
                        mMpStatus = MP_STATUS_PREPARED;
                        mCDDATocTrackStartNo = HifiDeviceManager.getInstance().getCDDATocTrackStartNo();
                        mCDDATocTrackEndNo = HifiDeviceManager.getInstance().getCDDATocTrackEndNo();
                        mCDDAPlayingTrackNo = HifiDeviceManager.getInstance().getCDDAPlayingTrackNo();
                        mACC_1 = HifiDeviceManager.getInstance().getACC_1();
                        mACC_2 = HifiDeviceManager.getInstance().getACC_2();
                        mACC_3 = HifiDeviceManager.getInstance().getACC_3();
                        mACC_4 = HifiDeviceManager.getInstance().getACC_4();
                        mCdPlayID = HifiDeviceManager.getInstance().getCdPlayID();
                        int state = HifiDeviceManager.getInstance().getCdPlaybackState();
                        if (state == HifiDeviceManager.CD_PLAYBACK_STATE_PLAYING) {
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            if (mMpStatus != MP_STATUS_STARTED) {
                                mMpStatus = MP_STATUS_STARTED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        }
                    } else {
                        sendError(errCode);
                    }
                }
            });
        }
        return false;
    }

    /**
     * From STARTED it moves to the transitional PAUSED2 while pauseCD runs, so the poller's
     * playing case leaves the status alone until the reply. The reply sets PAUSED, or back to
     * STARTED if the device is still playing. From PAUSED the call acts as resume through play().
     * It always returns false.
     */
    @Override
    public boolean pause() {
        if (mMpStatus == MP_STATUS_STARTED) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
            mMpStatus = MP_STATUS_PAUSED2;
            HifiDeviceManager.getInstance().pauseCD(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                    if (errCode == 0) {
                        mCDDATocTrackStartNo = HifiDeviceManager.getInstance().getCDDATocTrackStartNo();
                        mCDDATocTrackEndNo = HifiDeviceManager.getInstance().getCDDATocTrackEndNo();
                        mCDDAPlayingTrackNo = HifiDeviceManager.getInstance().getCDDAPlayingTrackNo();
                        mACC_1 = HifiDeviceManager.getInstance().getACC_1();
                        mACC_2 = HifiDeviceManager.getInstance().getACC_2();
                        mACC_3 = HifiDeviceManager.getInstance().getACC_3();
                        mACC_4 = HifiDeviceManager.getInstance().getACC_4();
                        mCdPlayID = HifiDeviceManager.getInstance().getCdPlayID();
                        int state = HifiDeviceManager.getInstance().getCdPlaybackState();
                        if (state == HifiDeviceManager.CD_PLAYBACK_STATE_PAUSE) {
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            if (mMpStatus != MP_STATUS_PAUSED) {
                                mMpStatus = MP_STATUS_PAUSED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        } else if (state == HifiDeviceManager.CD_PLAYBACK_STATE_PLAYING) {
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            if (mMpStatus != MP_STATUS_STARTED) {
                                mMpStatus = MP_STATUS_STARTED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        }
                    } else {
                        sendError(errCode);
                    }
                }
            });
        } else if (mMpStatus == MP_STATUS_PAUSED) {
            play();
        }
        return false;
    }

    /**
     * Acts only from STARTED, PREPARING, PAUSED or COMPLETED, moving to the transitional STOPED2
     * until stopCD replies. If the device reports stop, the status becomes STOPED and the position
     * 0. Otherwise the outcome depends on whether song information is still flowing.
     */
    @Override
    public boolean stop() {
        MyLog.i(false, TAG, "stop start");
        if (mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {
            mMpStatus = MP_STATUS_STOPED2;
            HifiDeviceManager.getInstance().stopCD(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(final int errCode, final int iValue0, final int iValue1, int iValue2, int iValue3, Object... object) {
                    if (errCode == 0) {
                        mCDDATocTrackStartNo = HifiDeviceManager.getInstance().getCDDATocTrackStartNo();
                        mCDDATocTrackEndNo = HifiDeviceManager.getInstance().getCDDATocTrackEndNo();
                        mCDDAPlayingTrackNo = HifiDeviceManager.getInstance().getCDDAPlayingTrackNo();
                        mACC_1 = HifiDeviceManager.getInstance().getACC_1();
                        mACC_2 = HifiDeviceManager.getInstance().getACC_2();
                        mACC_3 = HifiDeviceManager.getInstance().getACC_3();
                        mACC_4 = HifiDeviceManager.getInstance().getACC_4();
                        mCdPlayID = HifiDeviceManager.getInstance().getCdPlayID();
                        if (HifiDeviceManager.getInstance().getCdPlaybackState() == HifiDeviceManager.CD_PLAYBACK_STATE_STOP) {
                            isPlayingInfo = false;

                            if (mMpStatus != MP_STATUS_STOPED) {
                                mMpStatus = MP_STATUS_STOPED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }

                            mNotifyPalyback.sendGetPositionComplete(0, 0L);
                            mPositionAtPause = 0;
                        } else {
                            MyLog.i(false, TAG, "0: mMpStatus : " + mMpStatus + ":[" + isPlayingInfo + "]");
                            // A status of PREPARING here means another call, such as
                            // playDataSource, changed the status while the stop was in flight.
                            // That load is then advanced to PREPARED instead of being cancelled.
                            if (isPlayingInfo) {
                                if (mMpStatus == MP_STATUS_PREPARING) {
                                    mMpStatus = MP_STATUS_PREPARED;
                                }
                            } else {
                                if (mMpStatus != MP_STATUS_STOPED) {
                                    mMpStatus = MP_STATUS_STOPED;
                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                }
                                mNotifyPalyback.sendGetPositionComplete(0, 0L);
                                mPositionAtPause = 0;
                            }
                        }
                    } else {
                        sendError(errCode);
                    }
                }
            });
        }
        MyLog.i(false, TAG, "stop end");
        return false;
    }

    /**
     * Seeking is not supported for disc playback; the call always returns false.
     */
    @Override
    public boolean seek(long seekTime) {
        return false;
    }

    /**
     * Backward search on CD-DA also manages the next slot. At the start of a search it re-sends
     * the preloaded track with continuity 0, or an empty id when there is none, before searching.
     * When the search ends, it restores the preload through setNextDataSource, which empties the
     * slot if nothing was preloaded. Other disc types just search. Positions arrive in seconds and
     * are reported in milliseconds.
     */
    @Override
    public boolean searchB(final boolean searching) {
        if (mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {
            if (mUsbDevice.isCdTypeCDDA()) {
                if (searching) {
                    String contentId = "";
                    if (mSetNextDataSrcContent != null) {
                        contentId = mSetNextDataSrcContent.getContentId();
                    }
                    HifiDeviceManager.getInstance().setDataSourceNextCDDA(mUsbDevice, contentId, 0, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                            if (errCode == 0) {
                                HifiDeviceManager.getInstance().searchBCD(mUsbDevice, searching, new HifiDeviceManager.HifiDeviceCallback() {
                                    @Override
                                    public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                                        if (errCode == 0) {
                                            mNotifyPalyback.sendGetPositionComplete(0, iValue0 * 1000L);
                                        } else {
                                            sendError(errCode);
                                        }
                                    }
                                });
                            } else {
                                sendError(errCode);
                            }
                        }
                    });
                } else {
                    HifiDeviceManager.getInstance().searchBCD(mUsbDevice, searching, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                            if (errCode == 0) {
                                mNotifyPalyback.sendGetPositionComplete(0, iValue0 * 1000L);
                                setNextDataSource(mSetNextDataSrcContent);
                            } else {
                                sendError(errCode);
                            }
                        }
                    });
                }
            } else {
                HifiDeviceManager.getInstance().searchBCD(mUsbDevice, searching, new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                        if (errCode == 0) {
                            mNotifyPalyback.sendGetPositionComplete(0, iValue0 * 1000L);
                        } else {
                            sendError(errCode);
                        }
                    }
                });
            }
        }

        return false;
    }

    /**
     * Forward search in any active state, reporting the returned position in milliseconds. Unlike
     * searchB, it does not touch the next-track slot.
     */
    @Override
    public boolean searchF(final boolean searching) {
        if (mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {
            HifiDeviceManager.getInstance().searchFCD(mUsbDevice, searching, new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                    if (errCode == 0) {
                        mNotifyPalyback.sendGetPositionComplete(0, iValue0 * 1000L);
                    } else {
                        sendError(errCode);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Resets only the reported position; the device itself is not contacted.
     */
    @Override
    public void reset() {
        MyLog.i(false, TAG, "reset start");
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        MyLog.i(false, TAG, "reset end");
    }

    /**
     * Returns the position last stored by the callbacks or the poller, forced to 0 while stopped.
     */
    @Override
    public long getPositionPlaybackTime() {
        MyLog.i(false, TAG, "getPositionPlaybackTime ++ [" + mPositionAtPause + "] ++");
        if (mMpStatus == MP_STATUS_STOPED) {
            mPositionAtPause = 0;
        }
        return mPositionAtPause;
    }

    /**
     * Returns a fixed negative value instead of a duration. Durations are stored on the content
     * resources by getSongInformation and the poller.
     */
    @Override
    public long getContentDuration() {
        return -9999;
    }

    @Override
    public void clearPositionPlaybackTime() {
        MyLog.i(false, TAG, "clearPositionPlaybackTime start[" + isPlayingInfo + "]");
        mPositionAtPause = 0;
        mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        MyLog.i(false, TAG, "clearPositionPlaybackTime end");
    }

    @Override
    public void clearContentDuration() {

    }

    @Override
    public boolean isPlaying() {
        return mMpStatus == MP_STATUS_STARTED;
    }

    @Override
    public boolean isPaused() {
        // The transitional PAUSED2 also counts as paused, so the queue listener still preloads the
        // next track while a pause command is pending.
        return mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_PAUSED2;
    }

    @Override
    public int getVolumeMax() {
        // Every volume notification in this class uses a 0 to 100 scale.
        return 100;
    }

    /**
     * Reads the volume synchronously through ControlPoint using the device UUID. A negative result
     * is reported as a disconnected device; otherwise the value goes out on the 0 to 100 scale.
     */
    @Override
    public void getVolume() {
        MyLog.i(false, TAG, "getVolume start");
        int val = 0;
        String uuid = mUsbDevice.getUuid();
        val = ControlPoint.getInstance().actionGetVolumeWithUUID(uuid);

        if (val < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_CD_DISCONNECTED.ordinal());
        } else {

            mNotifyPalyback.sendVolumeChanged(0, false, val, 100, 1);
        }
        MyLog.i(false, TAG, "getVolume end[" + val + "]");
    }

    /**
     * Sets the volume synchronously through ControlPoint. Any nonzero return is reported as a
     * disconnected device; on success the requested value is echoed back to listeners.
     */
    @Override
    public void setVolume(int volume) {
        MyLog.i(false, TAG, "setVolume start[" + volume + "]");
        int ret = -1;
        String uuid = mUsbDevice.getUuid();
        ret = ControlPoint.getInstance().actionSetVolumeWithUUID(uuid, volume);
        if (ret != 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_CD_DISCONNECTED.ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0, false, volume, 100, 1);
        }
        MyLog.i(false, TAG, "setVolume end[" + ret + "]");
    }

    /**
     * Reports EQ as available without asking the device. The device flag is set only when a device
     * is attached, but the notification is sent in either case.
     */
    @Override
    public void asycHaveEQ() {
        if (mUsbDevice != null) mUsbDevice.setHasEq(true);
        mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
    }

    /**
     * Reads the tone settings. An iValue0 of 0 is reported as EQ off and anything else as on, with
     * iValue1 to iValue3 passed through unchanged. setEq, setBass, setTrebble and setMiddle map
     * their results the same way.
     */
    @Override
    public void getEq() {
        HifiDeviceManager.getInstance().getEq(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    if (iValue0 == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, iValue1, iValue2, iValue3);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, iValue1, iValue2, iValue3);
                    }
                } else {
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Switches EQ on or off and reports the settings the device returns, not the requested value.
     */
    @Override
    public void setEq(final boolean isEq) {
        HifiDeviceManager.getInstance().setEq(mUsbDevice, isEq, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    if (iValue0 == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, iValue1, iValue2, iValue3);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, iValue1, iValue2, iValue3);
                    }
                } else {
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Sends a bass level and reports the three levels the device returns.
     */
    @Override
    public void setBass(int progress) {
        HifiDeviceManager.getInstance().setBass(mUsbDevice, progress, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    if (iValue0 == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, iValue1, iValue2, iValue3);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, iValue1, iValue2, iValue3);
                    }
                } else {
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Sends a treble level; the reply is mapped exactly as in getEq.
     */
    @Override
    public void setTrebble(int progress) {
        HifiDeviceManager.getInstance().setTrebble(mUsbDevice, progress, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    if (iValue0 == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, iValue1, iValue2, iValue3);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, iValue1, iValue2, iValue3);
                    }
                } else {
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Sends a middle level; the reply is mapped exactly as in getEq.
     */
    @Override
    public void setMiddle(int progress) {
        HifiDeviceManager.getInstance().setMiddle(mUsbDevice, progress, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int errCode, int iValue0, int iValue1, int iValue2, int iValue3, Object... object) {
                if (errCode == 0) {
                    if (iValue0 == 0) {
                        mNotifyPalyback.sendChangedEq(0, false, iValue1, iValue2, iValue3);
                    } else {
                        mNotifyPalyback.sendChangedEq(0, true, iValue1, iValue2, iValue3);
                    }
                } else {
                    sendError(errCode);
                }
            }
        });
    }

    /**
     * Once the queue's next entry changes, the track preloaded on the device no longer matches, so
     * both the device slot and the local record are cleared.
     */
    @Override
    public void onNextContentChanged() {
        MyLog.i(false, TAG, "onNextContentChanged start");
        clearNextDataSource();
        mSetNextDataSrcContent = null;
        MyLog.i(false, TAG, "onNextContentChanged end");
    }

    @Override
    public void nextRandom() {
    }

    @Override
    public void nextRepeat() {
    }

    @Override
    public void notifyCodecChanged() {
    }

    /**
     * Detaches any running poller by nulling the field before interrupting it, so the old loop's
     * identity check fails even if the interrupt is not observed. It then starts a fresh poller.
     */
    private void startCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread tmp = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            tmp.interrupt();
        }

        // The block above always leaves the field null, so this branch always runs.
        if (threadCheckEndOfMusic == null) {
            threadCheckEndOfMusic = new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread thres = Thread.currentThread();
                    // Each new poller starts with no request outstanding and an error count of
                    // zero.
                    isRunning = false;
                    errCnt = 0;
                    // polls the device state once a second until the thread is replaced or stopped
                    while (threadCheckEndOfMusic == thres) {
                        if (mUsbDevice == null) {
                            // With no device attached, the thread clears its own field, and the
                            // loop ends after the sleep below.
                            threadCheckEndOfMusic = null;
                        } else {
                            if (isPlayingInfo) {
                                // The previous request has not answered yet, so this tick is
                                // skipped rather than sending a second one.
                                if (isRunning) {
                                    MyLog.i(false, TAG, "runinf Check end of music");
                                } else {
                                    MyLog.i(false, TAG, "timer check!!!!!");
                                    isRunning = true;
                                    HifiDeviceManager.getInstance().getPlayingInfoCD(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
                                        @Override
                                        public void result(final int errCode, final int iValue0, final int iValue1, final int iValue2, int iValue3, Object... object) {
                                            // isPlayingInfo is checked again because a stop or
                                            // error can clear it while the request is pending; a
                                            // late success result is then ignored.
                                            if (errCode == 0 && isPlayingInfo) {
                                                long position = ((long) iValue0) * 1000;
                                                int cddaPlayNo = HifiDeviceManager.getInstance().getCDDAPlayingTrackNo();
                                                int id = HifiDeviceManager.getInstance().getCdPlayID();
                                                mIndex0 = HifiDeviceManager.getInstance().getIndex0();
                                                int state = HifiDeviceManager.getInstance().getCdPlaybackState();
                                                MyLog.i(false, TAG, mCdPlayID + " : " + id);
                                                String trackNo = cddaPlayNo + "";

                                                // Missing stream details are filled in only for the
                                                // loaded content, while the device plays or searches
                                                // that same track number, and only once, since
                                                // protocol info is no longer empty afterwards.
                                                if (mSetDataSrcContent != null) {
                                                    MyLog.i(false, TAG, "TrackNo: " + mSetDataSrcContent.getContentId() + " : " + cddaPlayNo);
                                                    if (mSetDataSrcContent.getContentId().equals(trackNo)) {
                                                        if (state == HifiDeviceManager.CD_PLAYBACK_STATE_PLAYING ||
                                                                state == HifiDeviceManager.CD_PLAYBACK_STATE_FSEARCH ||
                                                                state == HifiDeviceManager.CD_PLAYBACK_STATE_BSEARCH) {
                                                            String info = "";
                                                            info = mSetDataSrcContent.getResList().get(0).getProtocolInfo();
                                                            if (TextUtils.isEmpty(info)) {
                                                                mSetDataSrcContent.getResList().get(0).setDuration(iValue1 * 1000L);
                                                                mSetDataSrcContent.getResList().get(0).setProtocolInfo((String) object[0]);
                                                                mSetDataSrcContent.getResList().get(0).setSampleFrequency((String) object[1]);
                                                                mSetDataSrcContent.getResList().get(0).setBitrate((String) object[2]);
                                                                mNotifyPalyback.sendContentInfoChanged(0, 5);
                                                            }
                                                        }
                                                    }
                                                }

                                                switch (state) {
                                                    // A stop reached from STARTED is a natural end: the
                                                    // status becomes COMPLETED, completion is sent, and
                                                    // listeners see STOPED with position 0. From other
                                                    // states it becomes STOPED, except while a load is
                                                    // PREPARING or PREPARED, so a stop the device
                                                    // reports mid-load does not cancel that load.
                                                    case HifiDeviceManager.CD_PLAYBACK_STATE_STOP:
                                                        if (mMpStatus == MP_STATUS_STARTED) {
                                                            isPlayingInfo = false;
                                                            mMpStatus = MP_STATUS_COMPLETED;
                                                            mNotifyPalyback.sendComplete();
                                                            mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
                                                            mPositionAtPause = 0;
                                                            mNotifyPalyback.sendGetPositionComplete(0, 0L);
                                                        } else if (mMpStatus != MP_STATUS_PREPARING &&
                                                                mMpStatus != MP_STATUS_PREPARED && mMpStatus != MP_STATUS_STOPED) {
                                                            isPlayingInfo = false;
                                                            if (mMpStatus != MP_STATUS_STOPED) {
                                                                mMpStatus = MP_STATUS_STOPED;
                                                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                                            }
                                                            mPositionAtPause = 0;
                                                            mNotifyPalyback.sendGetPositionComplete(0, 0L);
                                                        }
                                                        break;
                                                    // Promotes the status to STARTED unless a load is
                                                    // PREPARING, a pause or stop is pending, or it is
                                                    // already STARTED. This covers PREPARED left by
                                                    // play() and PAUSED when playback resumes on the
                                                    // device itself.
                                                    case HifiDeviceManager.CD_PLAYBACK_STATE_PLAYING:
                                                        if (mMpStatus != MP_STATUS_PREPARING
                                                                && mMpStatus != MP_STATUS_STOPED2 && mMpStatus != MP_STATUS_PAUSED2 && mMpStatus != MP_STATUS_STARTED) {
                                                            mNotifyPalyback.sendDismissWaitDialog();
                                                            mMpStatus = MP_STATUS_STARTED;
                                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                                        }
                                                        mPositionAtPause = position;
                                                        mNotifyPalyback.sendGetPositionComplete(0, position);
                                                        // A new play id means the device moved to another
                                                        // track on its own. Example: the stored id is 12 and
                                                        // a poll returns 13, so completion is sent once and
                                                        // 13 is stored, and later polls do not repeat it.
                                                        if (mCdPlayID != id) {
                                                            mCDDAPlayingTrackNo = cddaPlayNo;
                                                            mCdPlayID = id;
                                                            mNotifyPalyback.sendComplete();
                                                        }
                                                        break;
                                                    case HifiDeviceManager.CD_PLAYBACK_STATE_PAUSE:
                                                        // The status is set to PAUSED unless a stop is
                                                        // pending or it is already PAUSED; PAUSED2 from a
                                                        // pending pause is settled here too.
                                                        if (mMpStatus != MP_STATUS_STOPED2 && mMpStatus != MP_STATUS_PAUSED) {
                                                            mMpStatus = MP_STATUS_PAUSED;
                                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                                        }
                                                        mPositionAtPause = position;
                                                        mNotifyPalyback.sendGetPositionComplete(0, position);
                                                        break;
                                                    // State 3 updates the position and checks the play
                                                    // id like the playing case, but leaves mMpStatus
                                                    // unchanged.
                                                    case 3:
                                                        mPositionAtPause = position;
                                                        mNotifyPalyback.sendGetPositionComplete(0, position);

                                                        if (mCdPlayID != id) {
                                                            mCDDAPlayingTrackNo = cddaPlayNo;
                                                            mCdPlayID = id;
                                                            mNotifyPalyback.sendComplete();
                                                        }
                                                        break;
                                                    // State 4 updates only the position.
                                                    case 4:
                                                        mPositionAtPause = position;
                                                        mNotifyPalyback.sendGetPositionComplete(0, position);
                                                        break;
                                                }
                                                // The raw volume is scaled to 0 to 100 using the
                                                // device maximum. Raw 25 with a maximum of 50 gives
                                                // 50; raw 1 with a maximum of 30 gives 3.33,
                                                // truncated to 3.
                                                if (mVolume != iValue2 && mUsbDevice != null) {
                                                    MyLog.i(false, TAG, "Notify Volume volume:[" + iValue2 + "]");
                                                    double vo = iValue2;
                                                    double va = mUsbDevice.getVolumeMax();
                                                    int vol = (int) (vo * (100 / va));
                                                    mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, vol, 100, 1);
                                                    MyLog.i(false, TAG, "Notify Volume vol:[" + vol + "]");
                                                    mVolume = iValue2;
                                                }
                                                errCnt = 0;
                                            } else if (errCode == 1) {
                                                errCnt++;
                                                if (errCnt >= 7) {
                                                    if (mMpStatus != MP_STATUS_STOPED) {
                                                        mMpStatus = MP_STATUS_STOPED;
                                                        mNotifyPalyback.sendStateChanged(mMpStatus);
                                                    }
                                                    isPlayingInfo = false;
                                                    sendError(errCode);
                                                    errCnt = 0;
                                                } else {
                                                    Util.sleep(500L);
                                                }
                                            } else if (errCode != 0) {
                                                if (mMpStatus != MP_STATUS_STOPED) {
                                                    mMpStatus = MP_STATUS_STOPED;
                                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                                }

                                                isPlayingInfo = false;
                                                sendError(errCode);
                                            }
                                            // Clearing this after every result lets the next tick
                                            // send a new request.
                                            isRunning = false;
                                        }
                                    });
                                }
                            }
                        }

                        // The one-second sleep paces the ticks; the loop checks its thread field
                        // again only after it wakes.
                        Util.sleep(1000L);
                    }
                }
            });
            threadCheckEndOfMusic.start();
        }
    }

    /**
     * Uses the same detach-then-interrupt order as startCheckEndOfMusic, so the loop ends at its
     * next identity check.
     */
    private void stopCheckEndOfMusic() {
        if (threadCheckEndOfMusic != null) {
            Thread tmp = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            tmp.interrupt();
        }
    }

    /**
     * Lets outside code push a device status code through the same mapping and duplicate
     * suppression as internal errors.
     */
    public void setError(int error) {
        sendError(error);
    }

    /**
     * Depends on the index value from the latest poll, so it reflects the device only as of the
     * most recent one-second tick.
     */
    @Override
    public boolean isPregapPlay() {
        if (mIndex0 == 1)
            return true;
        else
            return false;
    }

    /**
     * Fixed to OFF; random mode is not applied to disc playback here.
     */
    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    /**
     * Fixed to NONE; repeat mode is not applied to disc playback here.
     */
    @Override
    public Queue.RepeatType getRepeat() {
        return Queue.RepeatType.NONE;
    }

    /**
     * Registers one listener only, guarded by the null check. Current-content changes and removals
     * go to the base class handlers. A change of the next entry triggers a new preload through
     * PlaybackManager only while playing or paused, including a pending pause. All other queue
     * events are ignored.
     */
    @Override
    protected void initQueueListener() {
        if (mQueueListener == null) {
            mQueueListener = new QueueManager.QueueListener() {
                @Override
                public void onCurrentContentChanged() {
                    procOnCurrentContentChanged();
                }

                @Override
                public void onNextContentChanged() {
                    if (isPlaying() || isPaused()) {
                        PlaybackManager.getInstance().setNextDataSource();
                    }
                }

                @Override
                public void onPlaylistLoaded(QueueManager.Error reson, Playlist playlist) {

                }

                @Override
                public void onPlaylistSaved(QueueManager.Error reson, Playlist playlist) {

                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error reson, Playlist playlist) {

                }

                @Override
                public void onAddContents(int position, List<Content> contents) {

                }

                @Override
                public void onRemoveContents(List<Content> contents, boolean isCurrentContent, int[] positions) {
                    procOnRemoveContents(contents, isCurrentContent, positions);
                }

                @Override
                public void onMoveContent(Content content, int from, int to) {

                }

                @Override
                public void onQueueStyleChanged(boolean shrink) {

                }

                @Override
                public void onQueueTitleChanged(boolean genre) {

                }

                @Override
                public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {

                }

                @Override
                public void onCurrentPlaylistChanged() {

                }

                @Override
                public void onCurrentIndexChanged() {

                }

                @Override
                public void onContentInfoUpdated() {

                }

            };
            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

}
