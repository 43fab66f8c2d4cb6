package com.zennolor.avc.diga.techapp.hifidevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.concurrent.BlockingQueue;

/**
 * Wraps remote-control requests to a Technics device as Runnables placed on a queue. Each task
 * sends one request and reports through HifiDeviceCallback on whatever thread drains the queue.
 * Control commands use mSendComdQueue and information queries use mSendComdQueueLow.
 */
public class HifiDeviceManager {
    private static final String TAG = HifiDeviceManager.class.getSimpleName();

    /**
     * Indexed directly by the codec code in the response, so positions matter. Several codes share
     * a label, and the blank entries keep later codes in place. Do not reorder or drop entries.
     */
    private String[] mCodecs = {"MP3", "WAV", "WMA",
                                "LPCM", "LPCM", "AAC",
                                "MP4", "", "FLAC",
                                "AIFF", "ALAC", "DSD",
                                "MQA", "MQA Studio", "",
                                "", "", "",
                                "", "", "PCM",
                                "DSD", "DSD"};
    /**
     * Indexed by the sampling-frequency code in the response, valid codes 0 to 18. The same
     * positional rule as mCodecs applies.
     */
    private String[] mSamplingFrequency = {"8kHz", "11.025kHz", "12kHz",
                                           "16kHz", "22.05kHz", "24kHz",
                                           "32kHz", "44.1kHz", "48kHz",
                                           "88.2kHz", "96kHz", "176.4kHz",
                                           "192kHz", "2.8MHz", "5.6MHz",
                                           "", "11.2MHz", "352.8kHz", "384kHz"};

    private int mUsbRetry = 0;

    private BlockingQueue<Runnable> mSendComdQueue;
    private BlockingQueue<Runnable> mSendComdQueueLow;
    /**
     * Set by the polling task and read against the clock on the same worker.
     */
    private volatile long mStartTimeProcess = 0;
    /**
     * Written by stop on the caller's thread and read by queued tasks on the worker, hence
     * volatile.
     */
    private volatile boolean mCancelThread = false;

    public void play(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HifiResponseB response = rcPlayPause(technicsDevice);
                // An error gives flag 1 and power state 0 gives flag 9. Only after these checks is
                // the USB state read.
                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    // Only connection state 1 yields play time. States 0 and 3 give flag 8, 5
                    // gives flag 11 and anything else gives flag 10, each with the raw state in
                    // arg1.
                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        // When the media ID differs from the stored one, it is stored and flag 2
                        // is reported instead of play time and volume.
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            // The response volume is subtracted from the model's maximum before it
                            // is stored and reported. With a maximum of 50 and a response value of
                            // 20, the result is 30.
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, volume, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }

            }
        };
        // With no queue set the command does not run and the callback is never called.
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }

    public void pause(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Sends the same rcPlayPause request as play, and handles the response the same
                // way.
                HifiResponseB response = rcPlayPause(technicsDevice);
                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, volume, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }

            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }

    public void stop(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        // Set on the caller's thread before queueing, so a checkPlayState_USB loop already running
        // sees it and returns early without calling its callback. A polling task queued before
        // this one that has not started yet also returns at once, silently.
        mCancelThread = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Cleared when this task starts, so polling tasks queued after stop run normally.
                mCancelThread = false;
                HifiResponseB response = rcStop(technicsDevice);
                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, volume, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }

            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }
    public void seek(final TechnicsDevice technicsDevice, final int seek, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The seek value is passed to rcSeekPlay unchanged.
                HifiResponseB response = rcSeekPlay(technicsDevice, seek);
                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, volume, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }

            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }

    public void searchF(final TechnicsDevice technicsDevice, final boolean isPush, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Pressed is sent as 1 and released as 0.
                int compression = isPush ? 1 : 0;
                HifiResponseB response = rcFSearch(technicsDevice, compression);

                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, 0, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }
            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }
    public void searchB(final TechnicsDevice technicsDevice, final boolean isPush, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int compression = isPush ? 1 : 0;
                HifiResponseB response = rcBSearch(technicsDevice, compression);

                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    if (usbConnState == 1) {
                        setUsbPlaybackState(response.getUsbPlaybackState());
                        if (getUsbMediaID() != response.getUsbMediaID()) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            int playTime = response.getPlayTime();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            callback.result(0, playTime, 0, 0, 0);
                        }
                    } else if (usbConnState == 0 || usbConnState == 3) {
                        callback.result(8, usbConnState, 0, 0, 0);
                    } else if (usbConnState == 5) {
                        callback.result(11, usbConnState, 0, 0, 0);
                    } else {
                        callback.result(10, usbConnState, 0, 0, 0);
                    }
                }
            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }

    /**
     * Polls getPlayingInfo until the USB playback state is known, the retries run out
     * or 30 seconds have passed, then reports the result once.
     * @param callback
     */
    public void checkPlayState_USB(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isContinueLoop = true;
                int state = 1;
                mUsbRetry = 0;
                // The 30 second budget starts here, so time spent in the first request counts
                // toward it.
                mStartTimeProcess = System.currentTimeMillis();
                int playTime = 0;
                int playTotalTime = 0;
                int codecIdx = 0;
                int samplingFrequencyIdx = 0;
                int volume = 0;
                int bitRate = 0;

                while (isContinueLoop && !mCancelThread) {
                    HifiResponseB response = rcGetPlayingInfo(technicsDevice);
                    // Checked again after the request because stop may have been called while it
                    // was in flight. A cancelled poll never calls its callback.
                    if (mCancelThread) {
                        return;
                    }

                    if (response.isError()) {
                        // Failed requests are counted across the whole loop and are not reset by a
                        // success. The third one ends polling with state 1, with 400 ms between
                        // attempts. Errors do not check the 30 second budget.
                        mUsbRetry++;
                        if (mUsbRetry >= 3) {
                            state = 1;
                            isContinueLoop = false;
                        } else {
                            Util.sleep(400L);
                        }
                    } else if (response.getPowerState() == 0) {
                        state = 9;
                        isContinueLoop = false;
                    } else if (!(response.getPowerState() == 1)) {
                        state = 11;
                        isContinueLoop = false;
                    } else {
                        int usbConnState = response.getUsbConnectionState();
                        setUsbConnectionState(usbConnState);

                        if (usbConnState == 1) {
                            // The old ID is read before it is overwritten so a change is still
                            // detected. A new ID ends polling with state 2 and no track details.
                            int oldMeadiaId = getUsbMediaID();
                            setUsbMediaID(response.getUsbMediaID());
                            if (oldMeadiaId != response.getUsbMediaID()) {
                                state = 2;
                                isContinueLoop = false;
                            } else {
                                int usbPlaybackState = response.getUsbPlaybackState();
                                setUsbPlaybackState(usbPlaybackState);
                                if (usbPlaybackState == 1) {
                                    playTotalTime = response.getPlaySongLength();
                                    int codec = response.getCodecs();
                                    int samplingFrequency = response.getSamplingFrequency();
                                    bitRate = response.getBits();
                                    // Codec codes outside the table fall back to index 7 and
                                    // frequency codes to 15, so a new or bad code never indexes
                                    // out of range.
                                    codecIdx = (codec >= 0 && codec < mCodecs.length) ? codec : 7;
                                    samplingFrequencyIdx = (samplingFrequency >= 0 && samplingFrequency < mSamplingFrequency.length) ? samplingFrequency : 15;
                                    volume = technicsDevice.getVolumeMax() - response.getVolume();
                                    setVolume(volume);
                                    isContinueLoop = false;
                                    state = 0;
                                } else if (usbPlaybackState == 5) {
                                   state = 10;
                                   isContinueLoop = false;
                                } else {
                                    // With 400 ms sleeps, 30000 ms allows roughly 75 polls before
                                    // state 4, less the time the requests themselves take.
                                    if (System.currentTimeMillis() > mStartTimeProcess + 30000L) {
                                        state = 4;
                                        isContinueLoop = false;
                                    } else {
                                        Util.sleep(400L);
                                    }
                                }
                            }
                        } else if (usbConnState == 3) {
                            if (System.currentTimeMillis() > mStartTimeProcess + 30000L) {
                                state = 4;
                                isContinueLoop = false;
                            } else {
                                Util.sleep(400L);
                            }
                        } else {
                            // Connection states other than 1 and 3 are reported at once with the
                            // raw state in arg1, and polling stops.
                            if (usbConnState == 0) {
                                callback.result(8, usbConnState, 0,0,0);
                            } else if (usbConnState == 5) {
                                callback.result(11, usbConnState, 0,0,0);
                            } else {
                                callback.result(10, usbConnState, 0,0,0);
                            }
                            isContinueLoop = false;
                        }
                    }
                }
                if (mCancelThread) {
                    return;
                }
                MyLog.i(false, TAG, "checkPlayState_USB --- state: " + state + " playTime:" + playTime);
                if (state == 0) {
                    // On success arg1 carries the song length and arg3 the volume. The varargs
                    // hold the codec label, the frequency label and the bit depth as text.
                    callback.result(state,
                            playTotalTime,
                            0,
                            volume,
                            0,
                            mCodecs[codecIdx],
                            mSamplingFrequency[samplingFrequencyIdx],
                            bitRate + "bit");
                } else {
                    callback.result(state,
                            0,
                            0,
                            0,
                            0);
                }
            }
        };
        if (mSendComdQueue != null ) {
            if (!mSendComdQueue.offer(runnable)) {
            }
        }
    }

    public void getSongInformation(final TechnicsDevice technicsDevice, final int requestList, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // requestList is a bit mask, where 1 selects artist, 2 album and 4 title.
                boolean isArtist = (requestList & 1) == 1 ? true : false;
                boolean isAlbum = (requestList & 2) == 2 ? true : false;
                boolean isTitle = (requestList & 4) == 4 ? true : false;
                boolean isGenre = (requestList & 8) == 8 ? true : false;
                boolean isContinue = true;

                // Each counter starts at 1, so a failed query is not retried. The loop also runs
                // only once because isContinue is cleared at its end.
                int retry = 1;
                int retryAlbum = 1;
                int retryTitle = 1;

                while(isContinue) {
                    if (isArtist) {
                        HifiResponseC result = getArtist(technicsDevice);
                        if (result.isError()) {
                            retry--;
                            if (retry <= 0) {
                                isArtist = false;
                            }
                        } else {
                            String artist = result.getValue();
                            // arg1 tags which field the string holds: 1 for artist, 2 for album
                            // and 3 for title.
                            callback.result(0, 1, 0, 0, 0, artist);
                            isArtist = false;
                        }
                        // Models of version 2 or later get a 40 ms gap between queries and older
                        // ones 400 ms. When Util.sleep returns false the remaining queries are
                        // skipped.
                        if (technicsDevice.isModelVer2OrOver()) {
                            if (!Util.sleep(40)) {
                                break;
                            }
                        } else {
                            if (!Util.sleep(400)) {
                                break;
                            }
                        }
                    }
                    if (isAlbum) {
                        HifiResponseC result = getAlbum(technicsDevice);
                        if (result.isError()) {
                            retryAlbum--;
                            if (retryAlbum <= 0) {
                                isAlbum = false;
                            }
                        } else {
                            String album = result.getValue();
                            callback.result(0, 2, 0, 0, 0, album);
                            isAlbum = false;
                        }
                        if (technicsDevice.isModelVer2OrOver()) {
                            if (!Util.sleep(40)) {
                                break;
                            }
                        } else {
                            if (!Util.sleep(400)) {
                                break;
                            }
                        }
                    }
                    if (isTitle) {
                        HifiResponseC result = getTitle(technicsDevice);
                        if (result.isError()) {
                            retryTitle--;
                            if (retryTitle <=0) {
                                isTitle = false;
                            }
                        } else {
                            String title = result.getValue();
                            callback.result(0, 3, 0, 0, 0, title);
                            isTitle = false;
                        }
                        Util.sleep(400);
                    }
                    isContinue = false;

                }
                // An arg1 of 5 marks the end of the sequence. It is sent every time, even when a
                // query failed or a sleep cut the sequence short.
                callback.result(0, 5, 0, 0, 0,"");
            }
        };
        // Song details go on the low queue, apart from the control commands on mSendComdQueue.
        if (mSendComdQueueLow != null ) {
            if (!mSendComdQueueLow.offer(runnable)) {
            }
        }

    }

    public void getPlayingInfo(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HifiResponseB response = rcGetPlayingInfo(technicsDevice);
                if (response.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else if (response.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                } else {
                    int usbConnState = response.getUsbConnectionState();
                    setUsbConnectionState(usbConnState);

                    // Connection state 3 is treated here like 1 and gets full track details.
                    if (usbConnState == 1 || usbConnState == 3) {
                        int playbackState = response.getUsbPlaybackState();
                        setUsbPlaybackState(playbackState);
                        int oldMeadiaId = getUsbMediaID();
                        int curMediaId = response.getUsbMediaID();
                        if (oldMeadiaId != curMediaId) {
                            setUsbMediaID(response.getUsbMediaID());
                            callback.result(2, 0, 0, 0, 0);
                        } else {
                            setUsbMediaID(response.getUsbMediaID());
                            int playTime = response.getPlayTime();
                            int playTotalTime = response.getPlaySongLength();
                            int volume = technicsDevice.getVolumeMax() - response.getVolume();
                            setVolume(volume);
                            int codec = response.getCodecs();
                            int samplingFrequency = response.getSamplingFrequency();
                            int bits = response.getBits();
                            codec = codec < 0 || codec >= mCodecs.length ? 7 : codec;
                            samplingFrequency = samplingFrequency < 0 || samplingFrequency >= mSamplingFrequency.length ? 15 : samplingFrequency;
                            // arg1 is play time, arg2 song length, arg3 volume and arg4 playback
                            // state. The varargs carry the codec label, the sampling label and the
                            // bits with "bit" appended, so 24 gives "24bit".
                            callback.result(0, playTime, playTotalTime, volume, playbackState, mCodecs[codec],
                                    mSamplingFrequency[samplingFrequency], bits + "bit");
                        }
                    } else {
                        // Volume is updated and reported in arg3 even when the connection state is
                        // neither 1 nor 3.
                        int volume = technicsDevice.getVolumeMax() - response.getVolume();
                        setVolume(volume);
                        if (usbConnState == 0) {
                            callback.result(8, usbConnState, 0, volume, 0);
                        } else if (usbConnState == 5) {
                            callback.result(11, usbConnState, 0, volume, 0);
                        } else {
                            callback.result(10, usbConnState, 0, volume, 0);
                        }
                    }
                }
            }
        };
        if (mSendComdQueueLow != null ) {
            if (!mSendComdQueueLow.offer(runnable)) {
            }
        }
    }

    /**
     * flag is the result code. A flag 0 track report puts the codec, sampling and bit-depth
     * strings in object, and song queries put a single string there.
     */
    public interface HifiDeviceCallback {
        /**
         * You handle result on this method
         */
        public void result(int flag,
                           int arg1,
                           int arg2,
                           int arg3,
                           int arg4,
                           Object... object);
    }
}
