package com.zennolor.avc.diga.techapp.hifidevice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Finds Technics devices among UPnP renderers, polls the selected device's input, and relays
 * setting and clock results to listeners on the thread that owns mHandler.
 *
 * HIFIデバイス制御クラス.
 *
 * Runs selector switching and USB/CD readiness polling as Runnables offered to mSendComdQueue, and
 * reports each outcome through HifiDeviceCallback with an int state code.
 *
 * Each request is wrapped in a Runnable and offered to a command queue instead of being sent on
 * the caller's thread. Results arrive only through HifiDeviceCallback, on whichever thread runs
 * the task.
 *
 * Wraps remote-control requests to a Technics device as Runnables placed on a queue. Each task
 * sends one request and reports through HifiDeviceCallback on whatever thread drains the queue.
 * Control commands use mSendComdQueue and information queries use mSendComdQueueLow.
 *
 * Each public method wraps one device exchange in a Runnable and offers it to mSendComdQueue.
 * Callbacks run on whichever thread executes the task, not on the caller's thread.
 *
 * Queues CD commands as Runnables on mSendComdQueue and reports each outcome through
 * HifiDeviceCallback.result. State 0 means success, 1 an error response, 2 a changed media ID, 9
 * power state 0, and 11 any power state other than 0 or 1.
 *
 * Queues commands for vTuner and Spotify playback, browsing and favorites,
 * and maps the device responses to callback status codes.
 *
 * Sends device commands by wrapping each one in a Runnable and putting it on the shared send
 * queue. Every result reaches the caller asynchronously through a callback or an on...() listener
 * method, from whichever thread takes commands from the queue.
 *
 * For Hi-Fi device
 *
 * Sends browse, selector, and information commands to a Hi-Fi device over
 * HTTP, retrying several times on error where needed.
 */
public class HifiDeviceManager {

    /*
     * TAG
     */
    /** ログタグ. */
    /** Log  */
    private static final String TAG = HifiDeviceManager.class.getSimpleName();

    /**
     * Built eagerly, so getInstance never returns null. The queues and maps stay null until
     * initialize runs and become null again after release.
     */
    private static HifiDeviceManager sHifiDeviceManager = new HifiDeviceManager();

    public static final int MESSAGE_UPDATE_DEVICE = 0;

    public static final int MESSAGE_DEVICE_MONITOR = 1;

    private static final int SEND_RETRY = 7;

    private static final int MONITOR_SELECOR_TIME = 5000;

    public static final int CD_PLAYBACK_STATE_STOP = 0;
    public static final int CD_PLAYBACK_STATE_PLAYING = 1;
    public static final int CD_PLAYBACK_STATE_PAUSE = 2;
    public static final int CD_PLAYBACK_STATE_FSEARCH = 3;
    public static final int CD_PLAYBACK_STATE_BSEARCH = 4;
    public static final int CD_PLAYBACK_STATE_ERROR = 5;
    public static final int SPOTIFY_PLAYBACK_STATE_STOP = 0;
    public static final int SPOTIFY_PLAYBACK_STATE_PLAYING = 1;
    public static final int SPOTIFY_PLAYBACK_STATE_PAUSE = 2;
    /**
     * STATUS_NG and STATUS_ERROR_CONNECTION share the value 1, so a status of 1 cannot tell them
     * apart.
     */
    public static final int STATUS_NG = 1;
    public static final int STATUS_ERROR_CONNECTION = 1;
    public static final int STATUS_ERROR_CHANGE_MEDIA_ID = 2;
    public static final int STATUS_ERROR_BROWSE_CMD = 3;
    public static final int STATUS_ERROR_PLAYER = 4;
    public static final int STATUS_ERROR_SELECTOR_WAIT = 6;
    public static final int STATUS_ERROR_CANCEL = 7;
    public static final int STATUS_ERROR_SELECTOR_CON = 8;
    public static final int STATUS_ERROR_POWER_OFF = 9;
    public static final int STATUS_ERROR_MEDIA_UNSUPPORTED = 10;
    public static final int STATUS_ERROR_SELECTOR_CHANGE = 11;
    public static final int STATUS_ERROR_OC_CD = 12;
    public static final int STATUS_ERROR_IPOD = 13;
    public static final int STATUS_ERROR_REMOTE_MODE = 14;
    public static final int STATUS_ERROR_SAME_CONTENT = 16;
    public static final int STATUS_ERROR_OTHER = 17;
    public static final int STATUS_ERROR_BROWSE_SEARCH = 18;
    public static final int STATUS_ERROR_VTUNER_PLAY = 19;
    public static final int STATUS_ERROR_SPOTIFY_PLAY = 20;
    public static final int STATUS_OK_BROWSE_WAIT = 30;
    public static final int STATUS_OK_TIDAL_SELECTOR_PREPARE = 40;
    public static final int STATUS_NG_TIMER_CLOCK_NOT_SET = 50;
    public static final int STATUS_NG_TIMER_FAVOURITE_ERROR = 51;
    private static final int USB_BROWSE_RES_LEVEL_MAX = 8;
    public static final int USB_PLAYBACK_STATE_STOP = 0;
    public static final int USB_PLAYBACK_STATE_PLAYING = 1;
    public static final int USB_PLAYBACK_STATE_PAUSE = 2;
    public static final int USB_PLAYBACK_STATE_FSEARCH = 3;
    public static final int USB_PLAYBACK_STATE_BSEARCH = 4;
    public static final int USB_PLAYBACK_STATE_ERROR = 5;
    public static final int VTUNER_PLAYBACK_STATE_STOP = 0;
    public static final int VTUNER_PLAYBACK_STATE_PLAYING = 1;
    public static final int VTUNER_PLAYBACK_STATE_PAUSE = 2;
    public static final int VTUNER_PLAYBACK_STATE_ERROR = 5;
    public static final int VTUNER_PLAYBACK_STATE_CON = 6;

    private final int CHECK_PLAYBACK_STATE_RETRY_MAX = 3;
    private final long CHECK_CDDA_PLAYBACK_RETRY_TIMEOUT = 30000;
    private final long CHECK_USB_PLAYBACK_RETRY_TIMEOUT = 30000;
    private final int TIDAL_DISCONNECTED_ERROR_RETRY_MAX = 2;
    /**
     * One-shot cancel flag for both preparation loops. The loop that sees it clears it and reports
     * state 7.
     */
    private volatile boolean mCancel = false;
    private int mErrorCnt = 0;
    /**
     * Set while a queued Bluetooth status poll has not finished. It is read and written by both
     * the timer thread and the queue's thread.
     */
    private boolean mProcBluetoothPairing = false;
    /**
     * Set while a queued LAPC status poll has not finished.
     */
    private boolean mProcLAPC = false;

    private Map<String, TechnicsDevice> mTechnicsDevices;

    private Map<String, TechnicsDevice> mTechnicsDeviceForBluetooth;

    private Handler mHandlerSearchDevice = null;

    final Object LOCK = new Object();

    private static final int KEEP_ALIVE_INTERVAL_SEND = 40;
    private static final int INTERVAL_SEND = 400;
    /**
     * STATUS_OK is 0. STATUS_ERROR_REG_FULL takes 15, the gap between the remote-mode and
     * same-content errors.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR_REG_FULL = 15;
    /** コマンド実行のキュー. */
    /**
     * Every public request goes through this queue. When it is null, the Runnable is dropped and
     * the callback never fires.
     */
    // コマンド送信用Queue
    /** コマンドキュー */
    /**
     * Normal vTuner commands and the lower-priority CD poll are queued separately. A null queue
     * drops the request.
     */
    /**
     * Commands from the user actions are queued here.
     */
    /** コマンド送信キュー */
    private BlockingQueue<Runnable> mSendComdQueue;
    /** コマンド実行のキュー.(低速処理用) */
    // 低優先度コマンド送信用Queue
    /**
     * Only the playing-info polls use this queue.
     */
    private BlockingQueue<Runnable> mSendComdQueueLow;
    /**
     * Set to true only by rcBrowseList on version 2 or later models and cleared only by
     * rcGetInfoPower; no other method here touches it.
     */
    private boolean mKeepAlive;
    /**
     * Set before queuing a selector switch and cleared when that task starts. An inPreparationUsb
     * or inPreparationCd loop that sees it after a poll returns state 1 at once.
     */
    /**
     * Written by stop on the caller's thread and read by queued tasks on the worker, hence
     * volatile.
     */
    /** コマンド送信のキャンセルフラグ */
    /**
     * Volatile because stopCD sets it on the caller's thread while queued runnables read it on the
     * thread that drains the queue. Runnables that see it true return without calling back.
     */
    private volatile boolean mCancelThread = false;

    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;
    private String mBitRate_vTuner;
    private int mBufferingInfo;
    /** Spotifyの曲情報取得キャンセルフラグ */
    private boolean mCancelGetSongInfoSpotify;
    private int mCodecID;
    /**
     * This holds "" when the last reported codec index was out of range or hit an empty slot.
     */
    private String mCodec_vTuner;
    private volatile int mOldCodecID;
    /**
     * This counter is written from the queue thread and read on each poll. It is reset on any
     * success or when the destination is not TIDAL.
     */
    private volatile int mRetryTidalDisconnected;
    /**
     * This is true while a selector check is queued or running.
     */
    private boolean mRunMonitorSpotifySelector;
    /*
     * Semaphore
     */
    private volatile boolean mRunningGetBluetoothMac;
    /**
     * This is "" whenever mCodec_vTuner is empty.
     */
    private String mSamplingFreq_vTuner;
    /*
     * Search from UPnP Device Manager
     */
    private Timer mSearchTimer;
    /**
     * Set by the polling task and read against the clock on the same worker.
     */
    /** 処理開始時刻（再生状態チェックのタイムアウト判定に使う） */
    /**
     * checkPlayId's 30 s limit counts from this value, not from when the runnable starts running.
     */
    private volatile long mStartTimeProcess;
    private boolean mTidalNotifiedPowerOff;
    /** Bluetooth ペアリング状態取得タイマー */
    private Timer mTimerBluetoothPairing;
    /** LAPC 状態取得タイマー */
    private Timer mTimerLAPC;
    private Timer mTimerMonitorSoptifySelector;
    private Timer timerMonitorSelector = null;
    private volatile boolean mRunMonitorSelector = false;

    private int mPowerState;
    private int mVolume;
    private int mIndex0;
    private int mHPositionOfCurrent;
    private int mPlayInfoID;
    private int mRemoteModeState;
    private int mRepeatStat;
    private int mShuffleStat;
    private int mCdPlayID;
    private int mCdMediaID;
    private int mCdConnectionState;
    private int mCdPlaybackState;
    /** 再生状態取得のリトライカウンタ */
    private int mCddaRetry;
    private int mCDDAPlayingTrackNo;
    /**
     * CD table-of-contents and ACC values cached from the last CD response. inPreparationUsb
     * resets them to 0 and "" once USB is ready, so CD values never outlive a switch to USB.
     */
    /**
     * Last values read from the CD playback query, refreshed only while connection state is 2 or
     * 3.
     */
    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mUsbConnectionState;
    private int mUsbMediaID;
    private int mUsbPlaybackState;
    private int mUsbRetry;
    /**
     * One entry per horizontal browse position, filled by chgPlayerMode_USB and kept once created.
     */
    // USBブラウズ状態保持用
    /** 階層ごとのブラウズ情報 */
    /**
     * Eight entries, matching USB_BROWSE_RES_LEVEL_MAX; initialize re-creates it with the same
     * size, so change both together.
     */
    private UsbBrowseRes[] mUsbBrowseRes = new UsbBrowseRes[8];
    /**
     * Per-depth browse state for NORMAL mode, indexed by the depth the device reports. This caps
     * browsing at 8 levels.
     */
    private VTunerBrowseRes[] mVTunerNormalBrowseRes = new VTunerBrowseRes[8];
    /**
     * FAVORITE and SEARCH keep one level each, always in slot 0.
     */
    private VTunerBrowseRes[] mVTunerFavoriteBrowseRes = new VTunerBrowseRes[1];
    private VTunerBrowseRes[] mVTunerSearchBrowseRes = new VTunerBrowseRes[1];
    private int mVTunerPlaybackState;
    private int mSpotifyPlaybackState;
    private int mSpotifyPlayID;
    /*
     * Common Handler
     */
    /**
     * new Handler() binds to the Looper of the thread that constructs this manager. Constructing
     * it on a thread without a Looper throws, and every callback runs on that thread.
     */
    /**
     * Created while the singleton is built during class initialisation, so the Looper of the
     * thread that first touches this class is used. Every listener callback below runs on that
     * Looper's thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Plain lists iterated inside posted runnables; a listener that adds or removes a listener of
     * the same kind from inside its callback would change the list mid-iteration.
     */
    private ArrayList<HifiDeviceListener> mListenerList = new ArrayList<HifiDeviceListener>();
    /*
     * Setting
     */
    private ArrayList<HifiDeviceSettingListener> mSettingListenerList =
            new ArrayList<HifiDeviceSettingListener>();
    private ArrayList<HifiDeviceClockListener> mClockListenerList =
            new ArrayList<HifiDeviceClockListener>();

    /**
     * Per-UUID count of search ticks still to skip; 0 means the device is queried on the next
     * tick.
     */
    private Map<String, Integer> mDevicesForSearch;

    private static final int sRetryCDSearch = 3;

    private HifiDeviceManager() {
    }

    public static HifiDeviceManager getInstance() {
        return sHifiDeviceManager;
    }

    /**
     * Indexed by the codec code from the response, after clamping in getSongInformationCD.
     */
    /**
     * Entries are looked up by position; the blank last entry keeps the array length.
     */
    private String[] mCdCodecs = { "MP3", "PCM" };
    /**
     * Indexed by the sampling-frequency code from the response. The last entry is the fallback for
     * out-of-range codes, so it must stay last.
     */
    /**
     * Indexed by the device's sampling-frequency code. The last entry doubles as the fallback for
     * unknown codes.
     */
    private String[] mCdSamplingFrequency = { "8kHz", "11.025kHz", "12kHz", "16kHz",
        "22.05kHz",
            "24kHz",
            "32kHz", "44.1kHz", "48kHz", "" };

    /**
     * The blank entry at index 15 holds the later entries in place, so "11.2MHz" stays at 16.
     */
    private String[] mDlnaSamplingFrequency = { "8kHz", "11.025kHz", "12kHz", "16kHz",
        "22.05kHz" ,
            "24kHz",
            "32kHz", "44.1kHz", "48kHz", "88.2kHz", "96kHz", "176.4kHz", "192kHz", "2.8MHz", "5.6MHz", "", "11.2MHz", "352.8kHz", "384kHz"};

    /**
     * Indexed directly by the codec code in the response, so positions matter. Several codes share
     * a label, and the blank entries keep later codes in place. Do not reorder or drop entries.
     */
    // Codec names indexed by the codec id reported by the device
    /**
     * Positions are significant: the blank entries and repeated names (LPCM at 3 and 4, DSD at 11,
     * 21 and 22) keep each name at its index, so entries must not be removed or reordered.
     */
    private String[] mCodecs = { "MP3",
            "WAV",
            "WMA",
            "LPCM",
            "LPCM",
            "AAC",
            "MP4",
            "",
            "FLAC",
            "AIFF",
            "ALAC",
            "DSD",
            "MQA",
            "MQA Studio",
            "",
            "",
            "",
            "",
            "",
            "",
            "PCM",
            "DSD",
            "DSD",
    };

    /**
     * Indexed by the sampling-frequency code in the response, valid codes 0 to 18. The same
     * positional rule as mCodecs applies.
     */
    /**
     * Same layout as mDlnaSamplingFrequency, including the blank entry at index 15. Keep the two
     * in step.
     */
    private String[] mSamplingFrequency = { "8kHz",
            "11.025kHz",
            "12kHz",
            "16kHz",
            "22.05kHz",
            "24kHz",
            "32kHz",
            "44.1kHz",
            "48kHz",
            "88.2kHz",
            "96kHz",
            "176.4kHz",
            "192kHz",
            "2.8MHz",
            "5.6MHz",
            "",
            "11.2MHz",
            "352.8kHz",
            "384kHz",
            };

    /**********************************/
    /* vTuner                         */
    /**********************************/
    /**
     * Same contents and order as mCodecs, kept as a separate array.
     */
    private String[] mCodecs_vTuner = { "MP3",
            "WAV",
            "WMA",
            "LPCM",
            "LPCM",
            "AAC",
            "MP4",
            "",
            "FLAC",
            "AIFF",
            "ALAC",
            "DSD",
            "MQA",
            "MQA Studio",
            "",
            "",
            "",
            "",
            "",
            "",
            "PCM",
            "DSD",
            "DSD",
            };

    /**
     * Same contents and order as mSamplingFrequency, kept as a separate array.
     */
    private String[] mSamplingFrequency_vTuner = { "8kHz",
            "11.025kHz",
            "12kHz",
            "16kHz",
            "22.05kHz",
            "24kHz",
            "32kHz",
            "44.1kHz",
            "48kHz",
            "88.2kHz",
            "96kHz",
            "176.4kHz",
            "192kHz",
            "2.8MHz",
            "5.6MHz",
            "",
            "11.2MHz",
            "352.8kHz",
            "384kHz",
            };

    public void initialize() {
        MyLog.i(false, TAG, "initialize start");
        mSendComdQueue = new LinkedBlockingQueue<>();
        mSendComdQueueLow = new LinkedBlockingQueue<>();
        // Re-created because release sets it to null; the size matches the eight entries in the
        // field initialiser.
        mUsbBrowseRes = new UsbBrowseRes[8];
        mRunMonitorSelector = false;
        // synchronizedMap makes single calls atomic, but iterating any of these maps still needs a
        // synchronized block on the map itself.
        mTechnicsDevices = Collections.synchronizedMap(new HashMap<String, TechnicsDevice>());
        mTechnicsDeviceForBluetooth = Collections
                .synchronizedMap(new HashMap<String, TechnicsDevice>());
        mDevicesForSearch = Collections.synchronizedMap(new HashMap<String, Integer>());

        // Resets the sender-thread flags so a manager released earlier can be initialised again.
        mKeepAlive = false;
        mCancelThread = false;

        // Sender thread: runs queued commands, the normal queue before the low-priority one
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bContinue = true;
                while (bContinue) {
                    Runnable runnable = null;
                    try {
                        // Each field is read fresh on every pass, so once release nulls the queues
                        // this thread ends within one sleep, and anything still queued is dropped.
                        if (mSendComdQueue != null && mSendComdQueueLow != null) {
                            // The normal queue is always drained first. A low-priority command
                            // runs only on a pass where the normal queue is empty, so a steady
                            // normal stream can hold low commands back indefinitely.
                            if (!mSendComdQueue.isEmpty()) {
                                runnable = mSendComdQueue.take();
                            } else if (!mSendComdQueueLow.isEmpty()) {
                                runnable = mSendComdQueueLow.take();
                            }
                        } else {
                            bContinue = false;
                        }
                    } catch (Exception e) {
                    	// Any exception here ends the loop, so no later command from either queue
                    	// is run until initialize starts a new thread.
                    	e.printStackTrace();
                        bContinue = false;
                    }
                    if (bContinue) {
                        // The gap between commands is 400 ms by default, or 40 ms when the command
                        // just run set mKeepAlive. With both queues empty the thread checks again
                        // every 100 ms.
                        int waitTime = INTERVAL_SEND;
                        if (runnable != null) {
                            try {
                                runnable.run();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            if (mKeepAlive) {
                                waitTime = KEEP_ALIVE_INTERVAL_SEND;
                            }
                        } else {
                            waitTime = 100;
                        }
                        // Cleared after every pass so the short gap applies only to the command
                        // that set the flag, not to the ones after it.
                        mKeepAlive = false;
                        try {
                            Thread.sleep(waitTime);
                        } catch (InterruptedException e) {
                            // Interruption is treated as a stop request, not retried.
                            bContinue = false;
                        }
                    }
                }
            }
        }).start();
        MyLog.i(false, TAG, "initialize end");
    }

    /**
     * Stops the selector monitors first, then the sender thread by nulling its queues, then drops
     * the device maps. Call initialize again before using any of them.
     */
    public void release() {
        MyLog.i(false, TAG, "release start");
        stopMonitorSpotifySelector();
        mRunMonitorSelector = false;
        // cancel stops future runs; purge then removes the cancelled tasks from the timer's queue.
        // The field is nulled so a later start creates a fresh timer.
        if (timerMonitorSelector != null) {
            timerMonitorSelector.cancel();
            timerMonitorSelector.purge();
            timerMonitorSelector = null;
        }

        mCancelThread = true;
        // Clearing before nulling discards pending commands.
        if (mSendComdQueue != null) {
            mSendComdQueue.clear();
            mSendComdQueue = null;
        }
        if (mSendComdQueueLow != null) {
            mSendComdQueueLow.clear();
            mSendComdQueueLow = null;
        }
        mUsbBrowseRes = null;
        if (mTechnicsDevices != null) {
            mTechnicsDevices.clear();
            mTechnicsDevices = null;
        }
        if (mTechnicsDeviceForBluetooth != null) {
            mTechnicsDeviceForBluetooth.clear();
            mTechnicsDeviceForBluetooth = null;
        }
        if (mDevicesForSearch != null) {
            mDevicesForSearch.clear();
            mDevicesForSearch = null;
        }

        MyLog.i(false, TAG, "release end");
    }

    /**
     * A listener already registered is not added again, so each event reaches it once.
     */
    public void addDeviceListener(HifiDeviceListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeDeviceListener(HifiDeviceListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    /**
     * Duplicates are ignored, as for device listeners.
     */
    public void addSettingListener(HifiDeviceSettingListener listener) {
        if (!mSettingListenerList.contains(listener)) {
            mSettingListenerList.add(listener);
        }
    }

    public void removeSettingListener(HifiDeviceSettingListener listener) {
        if (mSettingListenerList.contains(listener)) {
            mSettingListenerList.remove(listener);
        }
    }

    /**
     * Duplicates are ignored, as for device listeners.
     */
    public void addClockListener(HifiDeviceClockListener listener) {
        if (!mClockListenerList.contains(listener)) {
            mClockListenerList.add(listener);
        }
    }

    public void removeClockListener(HifiDeviceClockListener listener) {
        if (mClockListenerList.contains(listener)) {
            mClockListenerList.remove(listener);
        }
    }

    /**
     * Listeners are called on the handler's thread in registration order, never on the caller's
     * thread.
     */
    private void onChangedSelector() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceListener listener : mListenerList) {
                    MyLog.i(false, TAG, "onChangedSelector start");
                    listener.onChangedSelector();
                    MyLog.i(false, TAG, "onChangedSelector end");
                }
            }
        });
    }


    /**
     * All callers share the same snapshot object, so a listener that modifies it changes what the
     * later listeners see.
     */
    private void onPowerSettingData(final int status, final boolean isSet, final SettingDataPower settingDataPower) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onPowerSettingData start");
                    listener.onPowerSettingData(status, isSet, settingDataPower);
                    MyLog.i(false, TAG, "onPowerSettingData end");
                }
            }
        });
    }

    /**
     * Both status values are passed through unchanged.
     */
    private void onBluetoothConnected(final int statusDevice, final int statusBt) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onBluetoothConnected start");
                    listener.onBluetoothConnected(statusDevice, statusBt);
                    MyLog.i(false, TAG, "onBluetoothConnected end");
                }
            }
        });
    }


    /**
     * Posted like the other setting callbacks, so it runs after any callback already posted to the
     * handler.
     */
    private void onGetBluetoothSettingData(final int status, final boolean isSetup,
                                        final SettingDataBluetooth settingDataBluetooth) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onBluetoothSettingData start");
                    listener.onGetBluetoothSettingData(status, isSetup, settingDataBluetooth);
                    MyLog.i(false, TAG, "onBluetoothSettingData end");
                }
            }
        });
    }

    /**
     * Carries the set result next to the status, unlike the get variant above.
     */
    private void onSetBluetoothSettingData(final int status, final boolean isSetup, final int result,
                                           final SettingDataBluetooth settingDataBluetooth) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onBluetoothSettingData start");
                    listener.onSetBluetoothSettingData(status, isSetup, result, settingDataBluetooth);
                    MyLog.i(false, TAG, "onBluetoothSettingData end");
                }
            }
        });
    }

    private void onGetSoundSettingData(final int status, final SettingDataSound settingDataSound) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onGetSoundSettingData start");
                    listener.onGetSoundSettingData(status, settingDataSound);
                    MyLog.i(false, TAG, "onGetSoundSettingData end");
                }
            }
        });
    }

    private void onSetSoundSettingData(final int status, final int result, final SettingDataSound settingDataSound) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onSetSoundSettingData start");
                    listener.onSetSoundSettingData(status, result, settingDataSound);
                    MyLog.i(false, TAG, "onSetSoundSettingData end");
                }
            }
        });
    }

    /**
     * Called for progress updates; each call posts its own runnable, so listeners receive updates
     * in the order they were posted.
     */
    private void onSoundProgressLAPC(final int status, final int condition, final int remains) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onSoundProgressLAPC start");
                    listener.onSoundProgressLAPC(status, condition, remains);
                    MyLog.i(false, TAG, "onSoundProgressLAPC end");
                }
            }
        });
    }

    private void onNetworkDhcpOnSettingData(final int status, final boolean isSetup,
                                         final SettingDataNetworkDhcpOn settingDataNetwork) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onNetworkDhcpOnSettingData start");
                    listener.onNetworkDhcpOnSettingData(status, isSetup, settingDataNetwork);
                    MyLog.i(false, TAG, "onNetworkDhcpOnSettingData end");
                }
            }
        });
    }

    private void onNetworkDhcpOffSettingData(final int status, final boolean isSetup,
                                         final SettingDataNetworkDhcpOff settingDataNetwork) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onNetworkDhcpOffSettingData start");
                    listener.onNetworkDhcpOffSettingData(status, isSetup, settingDataNetwork);
                    MyLog.i(false, TAG, "onNetworkDhcpOffSettingData end");
                }
            }
        });
    }

    /**
     * deviceName is handed to every setting listener as given; nothing is checked or copied here.
     */
    private void onFriendlyInfoSettingData(final int status, final boolean isSetup,
                                           final String deviceName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onFriendlyInfoSettingData start");
                    listener.onFriendlyInfoSettingData(status, isSetup, deviceName);
                    MyLog.i(false, TAG, "onFriendlyInfoSettingData end");
                }
            }
        });
    }

    /**
     * The result flag is delivered with the status, separate from the friendly-name data callback.
     */
    private void onResultSetFriendlyInfo(final int status, final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onResultSetFriendlyInfo start");
                    listener.onResultSetFriendlyInfo(status, result);
                    MyLog.i(false, TAG, "onResultSetFriendlyInfo end");
                }
            }
        });
    }


    private void onSsidSettingData(final int status, final boolean isSetup,
                                         final String ssid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onSsidSettingData start");
                    listener.onSsidSettingData(status, isSetup, ssid);
                    MyLog.i(false, TAG, "onSsidSettingData end");
                }
            }
        });
    }


    private void onProxyAddressSettingData(final int status, final boolean isSetup,
                                         final String proxy) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onProxyAddressSettingData start");
                    listener.onProxyAddressSettingData(status, isSetup, proxy);
                    MyLog.i(false, TAG, "onProxyAddressSettingData end");
                }
            }
        });
    }

    private void onGetSetupSettingData(final int status, final SettingDataSetup settingDataSetup) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (HifiDeviceSettingListener listener : mSettingListenerList) {
                    MyLog.i(false, TAG, "onGetSetupSettingData start");
                    listener.onGetSetupSettingData(status, settingDataSetup);
                    MyLog.i(false, TAG, "onGetSetupSettingData end");
                }
            }
        });
    }

	/**
	 * state comes first. param1 carries the CD or USB connection type, or the browse total in
	 * chgPlayerMode_USB. args carries the SelectorState only when called from remoteControl.
	 */
	// Interface Class
	/**
	 * stat is a result code. 0 means success, 1 an error response, 9 power state 0, and 2 a
	 * changed USB media ID. 3 means an unusable browse state or hierarchy position, and 4 a
	 * direct play state other than 1. 8 means connection state 0 or 3, 13 state 2, 11 state 5,
	 * and 10 state 4 or any other value. The meaning of arg, obj and objs depends on the
	 * request.
	 */
	/**
	 * flag is the result code. A flag 0 track report puts the codec, sampling and bit-depth
	 * strings in object, and song queries put a single string there.
	 */
	/**
	 * You handle result on this method
	 */
	/**
	 * インターフェース：コールバック
	 */
	/**
	 * result is the status: 0 for success, 1 when the command failed, 0x09 when the device
	 * reports power off. Other codes come from the CD states handled below. p carries extra
	 * data such as browse items.
	 */
	/**
	 * The first argument is a status code, 0 on success. The meaning of the remaining int slots
	 * depends on the calling method.
	 */
	/**
	 * The status codes used here are 0 for success, 1 for error or failure, 9 for power off and 11
	 * for unexpected power. Codes 14 to 19 come from device state values. The meaning of lp2 to
	 * up2 differs per method.
	 */
	/**
	 * Receives the result of a queued device command.
	 */
	/**
	 * result1 is the status, where 0 means success. The meaning of the remaining values
	 * depends on the command that produced them.
	 */
	/**
	 * err is 0 on success and 1 on failure. setPlayTimer also uses 50 and 51. The meaning of
	 * val1 to val4 and obj depends on the method.
	 */
	/**
	 * Results arrive on the manager's handler thread. result is the varargs array given to
	 * callbackResult.
	 */
	/**
	 * pParams carries the result payload; its element type depends on the request, such as
	 * String[] for the Bluetooth MAC or Integer[] for the function query.
	 */
	public interface HifiDeviceCallback {
		public void result(int pError, int pArg1, int pArg2, int pArg3, int pArg4, final Object... pParams);
	}

	private void onSetSetupSettingData(final int pError, final int pArg1, final SettingDataSetup pSettingData) {
		// Listeners are called on mHandler's thread, not the timer or queue thread that produced
		// the result.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onSetSetupSettingData start");
					listener.onSetSetupSettingData(pError, pArg1, pSettingData);
					MyLog.i(false, TAG, "onSetSetupSettingData end");
				}
			}
		});
	}

	private void onGetSetup2SettingData(final int pError, final SettingDataSetup2 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onGetSetup2SettingData start");
					listener.onGetSetup2SettingData(pError, pSettingData);
					MyLog.i(false, TAG, "onGetSetup2SettingData end");
				}
			}
		});
	}

	private void onSetSetup2SettingData(final int pError, final int pArg1, final SettingDataSetup2 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onSetSetup2SettingData start");
					listener.onSetSetup2SettingData(pError, pArg1, pSettingData);
					MyLog.i(false, TAG, "onSetSetup2SettingData end");
				}
			}
		});
	}

	private void onGetSetup3SettingData(final int pError, final SettingDataSetup3 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onGetSetup3SettingData start");
					listener.onGetSetup3SettingData(pError, pSettingData);
					MyLog.i(false, TAG, "onGetSetup3SettingData end");
				}
			}
		});
	}

	private void onSetSetup3SettingData(final int pError, final int pArg1, final SettingDataSetup3 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onSetSetup3SettingData start");
					listener.onSetSetup3SettingData(pError, pArg1, pSettingData);
					MyLog.i(false, TAG, "onSetSetup3SettingData end");
				}
			}
		});
	}

	private void onGetSetup4SettingData(final int pError, final SettingDataSetup4 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onGetSetup4SettingData start");
					listener.onGetSetup4SettingData(pError, pSettingData);
					MyLog.i(false, TAG, "onGetSetup4SettingData end");
				}
			}
		});
	}

	private void onSetSetup4SettingData(final int pError, final int pArg1, final SettingDataSetup4 pSettingData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceSettingListener listener : mSettingListenerList) {
					MyLog.i(false, TAG, "onSetSetup4SettingData start");
					listener.onSetSetup4SettingData(pError, pArg1, pSettingData);
					MyLog.i(false, TAG, "onSetSetup4SettingData end");
				}
			}
		});
	}

	private void onGetClock(final int pError, final int pHour24, final int pMinute, final int pSecond) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (HifiDeviceClockListener listener : mClockListenerList) {
					MyLog.i(false, TAG, "onGetClock start[" + pError + "]");
					listener.onGetClock(pError, pHour24, pMinute, pSecond);
					MyLog.i(false, TAG, "onGetClock end");
				}
			}
		});
	}

	private void onSetClock(final int pError) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (HifiDeviceClockListener listener : mClockListenerList) {
					MyLog.i(false, TAG, "onSetClock start[" + pError + "]");
					listener.onSetClock(pError);
					MyLog.i(false, TAG, "onSetClock end");
				}
			}
		});
	}

	/**
	 * start search Hifi Device
	 */
	public void startSearch() {
		// A second call while searching does nothing, so only one 1000 ms search timer ever runs.
		if (mSearchTimer == null) {
			mRunningGetBluetoothMac = false;
			mSearchTimer = new Timer();
			mSearchTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMR);

					ArrayList<TechnicsDevice> techConnectionList = new ArrayList<TechnicsDevice>();

					for (Device device : deviceList) {
						UpnpDevice upnpDevice = (UpnpDevice) device;
						String ip = Util.convertIpAddressIntToString(upnpDevice.getIp());
						String uuid = upnpDevice.getUuid();
						if (mTechnicsDevices == null || mDevicesForSearch == null
								|| mTechnicsDeviceForBluetooth == null) {
							MyLog.i(false, TAG, "Hifi Device search mTechnicsDevices == null");
							// Stops the scan if the maps are not set, but the report below still
							// goes out with whatever was collected, possibly an empty list.
							break;
						}
						boolean bSearch = false;
						int cnt = 0;
						// A UUID seen for the first time is stored with 0 and queried at once. A
						// positive count is decremented and the device is skipped this tick.
						if (mDevicesForSearch.containsKey(uuid)) {
							cnt = mDevicesForSearch.get(uuid);
							if (cnt > 0) {
								--cnt;
								mDevicesForSearch.put(uuid, cnt);
							} else {
								bSearch = true;

							}
						} else {
							mDevicesForSearch.put(uuid, cnt);
							bSearch = true;
						}

						if (bSearch) {

							if (!mTechnicsDevices.containsKey(uuid)) {
								// 這是一種新的裝置，所以我們需要建立一個新的Device並加入到following map
								final TechnicsDevice finalTechnicsDevice = new TechnicsDevice(upnpDevice.getName(), uuid,
										ip);

								// 藉由IP來取得裝置型號
								HifiResponseA responseA = getModel(finalTechnicsDevice);
								// stopSearch may have run while getModel was waiting; returning
								// here also skips the search report.
								if (mSearchTimer == null) {
									return;
								}
								// 判斷是否無法取得model名稱
								if (responseA.isNotFoundModel()) {
									// set cnt = 6 to wait for a moment
									mDevicesForSearch.put(uuid, 6);
								} else {
									finalTechnicsDevice.setSelectors(
											HifiDeviceFunction.getSelectors(true, responseA.getModel()));
									finalTechnicsDevice.setSettings(HifiDeviceFunction.getSettings(responseA.getModel()));
									finalTechnicsDevice.setModel(responseA.getModel());
									finalTechnicsDevice.setModelVer(responseA.getModel().getVer());
									finalTechnicsDevice.setVolumeMax(HifiDeviceFunction.getVolumeMax(responseA.getModel()));
									finalTechnicsDevice.setVolumeStep(HifiDeviceFunction.getVolumeStep(responseA.getModel()));
									if (mTechnicsDevices == null) {
										return;
									}
									// Only devices whose model was read are stored, so an
									// unidentified UUID stays new and is retried.
									mTechnicsDevices.put(uuid, finalTechnicsDevice);
									techConnectionList.add(finalTechnicsDevice);
									if (finalTechnicsDevice.isModelVer2OrOver()) {
										// Only one MAC request is in flight at a time. Other
										// devices wait for a later tick, when the containsValue
										// check below still finds them unmapped.
										if (!mRunningGetBluetoothMac) {
											mRunningGetBluetoothMac = true;
											getBluetoothMac(finalTechnicsDevice, new HifiDeviceCallback() {

												@Override
												public void result(int pError, int pArg1, int pArg2, int pArg3,
														int pArg4, Object... pParams) {
													if (pError == STATUS_OK) {
														if (mTechnicsDeviceForBluetooth != null) {
															// On success the MAC is the first string in the
															// payload and becomes the key in the Bluetooth map.
															String mac = ((String[]) pParams)[0];
															mTechnicsDeviceForBluetooth.put(mac, finalTechnicsDevice);
														}
													}
													// Cleared on error too, so a failed request is
													// retried on a later tick.
													mRunningGetBluetoothMac = false;
												}
											});
										}
										// Marked before the request so later ticks do not start a
										// second function query for the same device.
										finalTechnicsDevice.setBeingAcquiredFunction();

										getTechnicsFunction(finalTechnicsDevice);
									}
								}
							} else {
								// 如果已經有了，將原始資訊取出來，並且修改要搜尋出來的資訊
								TechnicsDevice finalTechnicsDevice = mTechnicsDevices.get(uuid);
								finalTechnicsDevice.setIpString(ip);
								finalTechnicsDevice.setName(upnpDevice.getName());
								techConnectionList.add(finalTechnicsDevice);
								if (finalTechnicsDevice.isModelVer2OrOver()) {
									// A known device is retried here until its MAC is mapped.
									if (!mTechnicsDeviceForBluetooth.containsValue(finalTechnicsDevice)) {
										if (!mRunningGetBluetoothMac) {
											mRunningGetBluetoothMac = true;
											getBluetoothMac(finalTechnicsDevice, new HifiDeviceCallback() {

												@Override
												public void result(int pError, int pArg1, int pArg2, int pArg3,
														int pArg4, Object... pParams) {
													if (pError == STATUS_OK) {
														if (mTechnicsDeviceForBluetooth != null) {
															String mac = ((String[]) pParams)[0];
															mTechnicsDeviceForBluetooth.put(mac, finalTechnicsDevice);
														}
													}
													mRunningGetBluetoothMac = false;
												}
											});
										}
									}
									// Runs after a failed query has reset the flags; a device
									// already queried or still waiting is left alone.
									if (!finalTechnicsDevice.isBeingAcquiredFunction()
											&& !finalTechnicsDevice.isAcquiredFunction()) {
										finalTechnicsDevice.setBeingAcquiredFunction();

										getTechnicsFunction(finalTechnicsDevice);
									}
								}
							}
						}
					}
					// The report lists every device identified this tick, new or already known.
					sendMessageSearchDevice(MESSAGE_UPDATE_DEVICE, 0, 0, techConnectionList);
				}

				/*
				 * 透過裝置取得function並更新到TechnicsDevice上的function
				 */
				private void getTechnicsFunction(final TechnicsDevice finalTechnicsDevice) {
					getFunction(finalTechnicsDevice, new HifiDeviceCallback() {

						@Override
						public void result(int pError, int pArg1, int pArg2, int pArg3, int pArg4, Object... pParams) {
							if (pError == STATUS_OK) {
								finalTechnicsDevice.setAcquiredFunction();

								// Payload index 4 is the TIDAL flag and index 5 the MQA flag.
								// pArg1 is vTuner, pArg2 Spotify, pArg3 the CD/USB control and
								// pArg4 the phono attenuator.
								int isTidalSelectorControl = ((Integer[]) pParams)[4].intValue();
								int isMqa = ((Integer[]) pParams)[5].intValue();

								if (finalTechnicsDevice.getModel() == Model.C700DE) {
									// Initialize
									if (pArg3 != 0) {
										finalTechnicsDevice.setSelectors(
												HifiDeviceFunction.getSelectors(false, finalTechnicsDevice.getModel()));
									}
									if (isTidalSelectorControl == 1) {
										// Each add goes to index 0, so this order leaves VTUNER,
										// SPOTIFY, TIDAL at the front, followed by the model
										// defaults.
										finalTechnicsDevice.getSelectors().add(0, Selector.TIDAL);
									}
									if (pArg2 == 1) {
										finalTechnicsDevice.getSelectors().add(0, Selector.SPOTIFY);
									}
									if (pArg1 == 1) {
										finalTechnicsDevice.getSelectors().add(0, Selector.VTUNER);
									}
								} else if (finalTechnicsDevice.isC70Series()) {
									// C70-series lists are rebuilt from scratch each time, so they
									// do not depend on the defaults.
									finalTechnicsDevice.getSelectors().clear();
									if (pArg3 != 0) {
										finalTechnicsDevice.getSelectors().add(Selector.CD);
									}
									if (pArg3 != 0) {
										finalTechnicsDevice.getSelectors().add(Selector.USB);
									}
									finalTechnicsDevice.getSelectors().add(Selector.OPT);
									finalTechnicsDevice.getSelectors().add(Selector.AUX);
									if (pArg1 == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.VTUNER);
									}
									if (pArg2 == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.SPOTIFY);
									}
									// C70 no tidal service
									if (finalTechnicsDevice.getModel() != Model.C70 && isTidalSelectorControl == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.TIDAL);
									}
								} else {
									// Initialize
									if (pArg3 != 0) {
										finalTechnicsDevice.setSelectors(
												HifiDeviceFunction.getSelectors(false, finalTechnicsDevice.getModel()));
									}
									if (pArg1 == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.VTUNER);
									}
									if (pArg2 == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.SPOTIFY);
									}
									if (finalTechnicsDevice.getModel() != Model.C500
											&& finalTechnicsDevice.getModel() != Model.G30AMP && isTidalSelectorControl == 1) {
										finalTechnicsDevice.getSelectors().add(Selector.TIDAL);
									}
								}

								if (isMqa == 1) {
									finalTechnicsDevice.setIsMqaOn();
								}
								finalTechnicsDevice.setCdUsbSelectorControl(pArg3);
								finalTechnicsDevice.setAttenuator_PHONO(pArg4);
								if (finalTechnicsDevice.isModelVer4OrOver()) {
									// The clock is set only when this device is the current
									// playback destination.
									Device device = PlaybackManager.getInstance().getDestination();
									boolean bConnected = finalTechnicsDevice.compareUUID(device);
									if (bConnected) {
										Util.setClock();
									}
								}
							} else {
								// Clears the acquiring state so the search tick can ask again.
								finalTechnicsDevice.resetAcquiredFunction();
							}
						}
					});
				}
			}, 0L, 1000L);
		}
	}

	/**
	 * stop search Hifi Device
	 */
	public void stopSearch() {
		MyLog.i(false, TAG, "stopSearch start");
		if (mSearchTimer != null) {
			mSearchTimer.cancel();
			mSearchTimer.purge();
			mSearchTimer = null;
		}
		MyLog.i(false, TAG, "stopSearch end");
	}

	/**
	 * start monitor selector device
	 */
	public void startMonitorSelector(TechnicsDevice pDevice) {
		MyLog.i(false, TAG, "startMonitorSelector start");

		if (pDevice == null) {
			MyLog.i(false, TAG, "startMonitorSelector end[device == null]");
			return;
		}

		// Any earlier monitor is stopped first, so at most one runs, even if this device turns out
		// to be version 1.
		if (timerMonitorSelector != null) {
			timerMonitorSelector.cancel();
			timerMonitorSelector.purge();
			timerMonitorSelector = null;
			mRunMonitorSelector = false;
		}

		// Version 1 devices are not polled at all.
		if (pDevice.isModelVer1()) {
			MyLog.i(false, TAG, "startMonitorSelector end[model ver1.0]");
			return;
		}

		// Non-daemon timer that polls every 5000 ms.
		timerMonitorSelector = new Timer(false);
		timerMonitorSelector.schedule(new TimerTask() {

			@Override
			public void run() {
				// Skips the tick while a previous poll is still queued or running.
				if (mRunMonitorSelector) {
					return;
				}

				// One tick is skipped after an error, so the next poll comes about 10 seconds
				// later.
				if (mErrorCnt > 0) {
					--mErrorCnt;
				} else {
					mRunMonitorSelector = true;

					// レスポンス情報を取得
					Runnable task = new Runnable() {

						@Override
						public void run() {
							// Runs on the low-priority command queue, not on the timer thread.
							HifiResponseJ0 resJ0 = rcGetInfoPower(pDevice);
							boolean responseError = resJ0.isError();
							if (responseError) {
								mErrorCnt = 1;
							} else {
								Selector selector = Selector.NONE;
								// The reported state maps to a selector: 1 to 14 name inputs, and
								// 0, 14 or any other value gives NONE. 11 to 13 count only if the
								// device has that selector.
								int pwrstat = resJ0.getPowerState();
								if (pwrstat == 0) {
									selector = Selector.NONE;
								} else if (pwrstat == 1) {
									selector = Selector.CD;
								} else if (pwrstat == 2) {
									selector = Selector.USB;
								} else if (pwrstat == 3) {
									selector = Selector.PC;
								} else if (pwrstat == 4) {
									selector = Selector.OPT;
								} else if (pwrstat == 5) {
									selector = Selector.COAX1;
								} else if (pwrstat == 6) {
									selector = Selector.COAX2;
								} else if (pwrstat == 7) {
									selector = Selector.PHONO;
								} else if (pwrstat == 8) {
									selector = Selector.LINE;
								} else if (pwrstat == 9) {
									selector = Selector.BLUETOOTH;
								} else if (pwrstat == 10) {
									selector = Selector.VTUNER;
								} else if (pwrstat == 11) {
									if (pDevice.hasSpotifySelector()) {
										selector = Selector.SPOTIFY;
									} else {
										selector = Selector.NONE;
									}
								} else if (pwrstat == 12) {
									if (pDevice.hasTidalSelector()) {
										selector = Selector.TIDAL;
									} else {
										selector = Selector.NONE;
									}
								} else if (pwrstat == 13) {
									if (pDevice.isC70Series()) {
										selector = Selector.AUX;
									} else {
										selector = Selector.NONE;
									}
								} else if (pwrstat == 14) {
									selector = Selector.NONE;
								}
								// Listeners hear only of real changes, not of every poll.
								if (pDevice.getCurrentSelector() != selector) {
									pDevice.setCurrentSelector(selector);
									onChangedSelector();
								}
							}
							// Cleared only after the response is handled, so the timer can queue
							// the next poll.
							mRunMonitorSelector = false;
						}
					};

					if (mSendComdQueueLow != null) {
						if (!mSendComdQueueLow.offer(task)) {
						}
					}
				}
			}
		}, 0L, MONITOR_SELECOR_TIME);
		MyLog.i(false, TAG, "startMonitorSelector end");
	}

	/**
	 * stop monitor selector device
	 */
	public void stopMonitorSelector() {
		MyLog.i(false, TAG, "stopMonitorSelector start");
		if (timerMonitorSelector != null) {
			timerMonitorSelector.cancel();
			timerMonitorSelector.purge();
			timerMonitorSelector = null;
			// Reset so a later start can poll at once.
			mRunMonitorSelector = false;
		}
		MyLog.i(false, TAG, "stopMonitorSelector end");
	}

	/**
	 * Spotify/TIDALセレクタの監視を開始する.
	 */
	public void startMonitorSpotifySelector(final Device device) {
		MyLog.i(false, TAG, "startMonitorSpotifySelector start");
        mTidalNotifiedPowerOff = false;
		if (device != null && device.isDmr()) {
			if (null != mTimerMonitorSoptifySelector) {
				mTimerMonitorSoptifySelector.cancel();
				mTimerMonitorSoptifySelector.purge();
				mTimerMonitorSoptifySelector = null;
			}
            mRetryTidalDisconnected = 0;
            // -1 makes the first codec ID read from an MQA device always count as a change.
            mOldCodecID = -1;
            // Any earlier timer was cancelled above, so each manager keeps at most one monitor
            // timer.
            mTimerMonitorSoptifySelector = new Timer(false);
			// The first tick comes 800 ms after start and later ticks every 5000 ms. The timer
			// thread only enqueues, and the device command runs on whatever thread drains
			// mSendComdQueueLow.
			mTimerMonitorSoptifySelector.schedule(new TimerTask() {
				@Override
				public void run() {
					// The cast relies on isDmr devices being UpnpDevice, the same assumption as in
					// getTechnicsDevice(Device).
					final TechnicsDevice td = getInstance().getTechnicsDevice(((UpnpDevice)device).getUuid());

					// The device may not be registered yet, so the timer keeps running and retries
					// on the next tick.
					if (td == null) {
						MyLog.i(false, TAG, "startMonitorSpotifySelector next process");
						return;
					}
					else {
						// Version 1 models end the monitoring for good, and only a new start
						// brings it back.
						if (td.isModelVer1()) {
							if (null != mTimerMonitorSoptifySelector) {
								mTimerMonitorSoptifySelector.cancel();
								mTimerMonitorSoptifySelector.purge();
								mTimerMonitorSoptifySelector = null;
								mRunMonitorSpotifySelector = false;
							}
							return;
						}
						if (td.isBeingAcquiredFunction()) {
							MyLog.i(false, TAG, "startMonitorSpotifySelector next process(function)");
							return;
						}

						// Monitoring stops when the device has neither selector.
						if (!td.hasSpotifySelector() && !td.hasTidalSelector()) {
							if (null != mTimerMonitorSoptifySelector) {
								mTimerMonitorSoptifySelector.cancel();
								mTimerMonitorSoptifySelector.purge();
								mTimerMonitorSoptifySelector = null;
								mRunMonitorSpotifySelector = false;
							}
							return;
						}

						if (mRunMonitorSpotifySelector) {
							MyLog.i(false, TAG, "startMonitorSpotifySelector run command process");
							return;
						}
					}

					// This is set before enqueueing, so later ticks return early while this check
					// is queued or running. Every exit path of the runnable below clears it again.
					mRunMonitorSpotifySelector = true;
					Runnable o = new Runnable() {
						@Override
						public void run() {
							// The command goes out before the destination check, so a poll happens
							// on every tick even when the result is then ignored.
							HifiResponseH2 h = rcGetSelInfo_Spotify(td);
							Device destination = PlaybackManager.getInstance().getDestination();
							String uuid = "";
							if (destination != null && (destination.isDmr() || destination.isTechnics())) {
								if (destination.isDmr()) {
									uuid = ((UpnpDevice)destination).getUuid();
								} else if (destination.isTechnics()) {
									uuid = ((TechnicsDevice)destination).getUuid();
								}
								if (td == null || !uuid.equals(td.getUuid())) {
									// これから再生操作するデバイス以外は処理しない
									mRunMonitorSpotifySelector = false;
									return;
								}
							} else {
								mRunMonitorSpotifySelector = false;
								return;
							}

							if (h.isError()) {
								MyLog.i(false, TAG, "startMonitorSpotifySelector error");
                                Device destination_tidal = PlaybackManager.getInstance().getDestination();
                                if (destination_tidal != null && destination_tidal.isTidal()) {
                                    // With TIDAL as the destination, the first two consecutive
                                    // failed polls only count up. From the third failure,
                                    // ERR_TIDAL_DISCONNECTED is raised once. At the 5000 ms period
                                    // the third failure comes about 10 s after the first.
                                    if (mRetryTidalDisconnected >= TIDAL_DISCONNECTED_ERROR_RETRY_MAX) {
                                        if (!mTidalNotifiedPowerOff) {
                                            mTidalNotifiedPowerOff = true;
                                            PlaybackManager.getInstance().setError(PlaybackError.ERR_TIDAL_DISCONNECTED.ordinal());
                                        }
                                    } else {
                                        mRetryTidalDisconnected++;
                                    }
                                } else {
                                    mRetryTidalDisconnected = 0;
                                }
							} else {
                                mRetryTidalDisconnected = 0;
								int codecID = h.getCodecID();
								Selector selector = Selector.NONE;
								int powerState = h.getPowerState();
								// Power state 0 leaves selector at NONE on both branches, so a
								// Spotify player bound to td is still released further down.
								if (powerState == 0) {
                                    Device destination_tidal = PlaybackManager.getInstance().getDestination();
                                    if (destination_tidal != null && destination_tidal.isTidal()) {
                                        // mTidalNotifiedPowerOff is shared with the disconnected
                                        // report. Either error is raised at most once until a
                                        // non-zero power state, or a new start, clears the flag.
                                        if (!mTidalNotifiedPowerOff) {
                                            mTidalNotifiedPowerOff = true;
                                            PlaybackManager.getInstance().setError(PlaybackError.ERR_TIDAL_POWER_OFF.ordinal());
                                        }
                                    } else {
                                        selector = Selector.NONE;
                                    }
								} else if (powerState == 11) {
                                    mTidalNotifiedPowerOff = false;
                                    selector = Selector.SPOTIFY;
								} else {
                                    mTidalNotifiedPowerOff = false;
                                    selector = Selector.NONE;
                                }
								MyLog.i(false, TAG, "startMonitorSpotifySelector selector : " + selector);
								if (selector == Selector.SPOTIFY) {
									if (!PlaybackManager.getInstance().isSpotifyPlayer(td)) {
										if (PlaybackManager.getInstance().isVTunerPlayer(td)) {
											if (!PlaybackManager.getInstance().isPlaying() && !PlaybackManager.getInstance().isPaused()) {
												PlaybackManager.getInstance().setError(11);
											} else {
												// 再生中・一時停止中は少し待ってから切り替える
												Util.sleep(1000);
											}
										} else {
											Device destination_technics = PlaybackManager.getInstance().getDestination();
											if (destination_technics != null && destination_technics.isTechnics()) {
												TechnicsDevice tc = (TechnicsDevice)destination_technics;
												if (tc != null) {
													Selector sel = tc.getCurrentSelector();
													if (sel == Selector.CD || sel == Selector.USB) {
														PlaybackManager.getInstance().setError(11);
													}
												}
											}
										}
										// The current player is released before td's selector is
										// updated and td becomes the destination.
										PlaybackManager.getInstance().releasePlayback();
										td.setCurrentSelector(selector);
										onChangedSelector();
										PlaybackManager.getInstance().setDestination(td, false);
									} else {
										if (td.isMqa()) {
											// The codec change is notified only when the ID
											// differs from the last one seen, so steady polls send
											// nothing.
											if (codecID != mOldCodecID) {
												PlaybackManager.getInstance().notifyCodecChanged();
												mOldCodecID = codecID;
											}
										}
									}
								} else {
									if (PlaybackManager.getInstance().isSpotifyPlayer(td)) {
										PlaybackManager.getInstance().setError(11);
										td.setCurrentSelector(Selector.NONE);
										PlaybackManager.getInstance().releasePlayback();
										// Leaving Spotify, a Technics queue keeps td as the
										// destination. Otherwise the DMR with the same UUID takes
										// over, and if none is found the destination is left as it
										// is.
										if (QueueManager.getInstance().isTechnicsQueue()) {
											PlaybackManager.getInstance().setDestination(td, false);
										} else {
											Device dmr = DeviceManager.getInstance().search(Device.DeviceType.DMR, td.getUuid());
											if (dmr != null) {
												PlaybackManager.getInstance().setDestination(dmr, false);
											}
										}
									} else if (td.isMqa()) {
										if (codecID != mOldCodecID) {
											PlaybackManager.getInstance().notifyCodecChanged();
											mOldCodecID = codecID;
										}
									}
								}
							}
							mRunMonitorSpotifySelector = false;
						}
					};
					if (mSendComdQueueLow != null) {
						if (!mSendComdQueueLow.offer(o)) {
						}
					}
				}
			}, 800, MONITOR_SELECOR_TIME);
			MyLog.i(false, TAG, "startMonitorSpotifySelector end");
		} else {
			MyLog.i(false, TAG, "startMonitorSpotifySelector device null || not DMR");
		}
	}

	public void stopMonitorSpotifySelector() {
		MyLog.i(false, TAG, "stopMonitorSpotifySelector start");
		if (null != mTimerMonitorSoptifySelector) {
			mTimerMonitorSoptifySelector.cancel();
			mTimerMonitorSoptifySelector.purge();
			mTimerMonitorSoptifySelector = null;
		}
		// Clearing the flag lets the first tick after the next start enqueue a check.
		mRunMonitorSpotifySelector = false;
		MyLog.i(false, TAG, "stopMonitorSpotifySelector end");
	}

    /** デバイス検索用Handlerを設定する */
    public void setHandlerSearchDevice(Handler handler) {
        // LOCK keeps a handler swap from racing with sendMessageSearchDevice. With no handler set,
        // messages are dropped.
        synchronized(LOCK) {
            mHandlerSearchDevice = handler;
        }
    }
    public void sendMessageSearchDevice(int what, int arg1, int arg2, Object obj) {
        synchronized(LOCK) {
            if (mHandlerSearchDevice != null) {
                Message msg = mHandlerSearchDevice.obtainMessage(what, arg1, arg2, obj);
                mHandlerSearchDevice.sendMessage( msg );
            }
        }
    }

    /** IDからTechnicsデバイスを取得. */
    public TechnicsDevice getTechnicsDevice(final String technicsDeviceId) {
        // The UPnP map is searched before the Bluetooth map, so an ID present in both returns the
        // UPnP entry. A null or empty ID gives null.
        if (TextUtils.isEmpty(technicsDeviceId)) {
            return null;
        }
        else if (mTechnicsDevices != null && mTechnicsDevices.containsKey(technicsDeviceId)) {
            return mTechnicsDevices.get(technicsDeviceId);
        }
        else if (mTechnicsDeviceForBluetooth != null && mTechnicsDeviceForBluetooth.containsKey(technicsDeviceId)) {
            return mTechnicsDeviceForBluetooth.get(technicsDeviceId);
        }
        else {
            return null;
        }
    }

    public TechnicsDevice getTechnicsDevice(final Device dev) {
        if (dev == null) {
            return null;
        }
        String deviceId = null;
        if (dev.isDmr()) {
            deviceId = ((UpnpDevice)dev).getUuid();
        }
        else if (dev.isBluetooth()) {
            deviceId = ((BluetoothDevice)dev).getMac();
        }
        else if (dev.isTechnics()) {
            deviceId = ((TechnicsDevice)dev).getUuid();
        }
        else if (dev instanceof UpnpDevice) {
            UpnpDevice upnpDevice = (UpnpDevice)dev;
            // An STG30 is matched by its USB DAC model name rather than by ID. Any other device
            // type leaves deviceId null and so returns null.
            if (upnpDevice.getDeviceType() == Device.DeviceType.STG30) {
                return getTechnicsDeviceByName(upnpDevice.getUsbDacModel());
            }
        }
        return getTechnicsDevice(deviceId);
    }

    /** デバイス名でTechnics機器を取得 */
    public TechnicsDevice getTechnicsDeviceByName(final String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (mTechnicsDevices != null) {
            for (TechnicsDevice device : mTechnicsDevices.values()) {
                if (device != null) {
                    // The match ignores case and returns the first one found in map iteration
                    // order.
                    if (name.equalsIgnoreCase(device.getModel().getUsbDacName())) {
                        return device;
                    }
                }
            }
        }
        if (mTechnicsDeviceForBluetooth != null) {
            for (TechnicsDevice device : mTechnicsDeviceForBluetooth.values()) {
                if (device != null) {
                    if (name.equalsIgnoreCase(device.getModel().getUsbDacName())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /** MQA対応機をデバイス名から検索 */
    public TechnicsDevice findMqaTechnicsDeviceFromUSB_DAC(final String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        if (mTechnicsDevices != null) {
            for (TechnicsDevice device : mTechnicsDevices.values()) {
                if (device != null) {
                    Model m = device.getModel();
                    if (model.equalsIgnoreCase(m.getUsbDacName())) {
                        // Only these models are accepted, and only while isMqa() reports true.
                        if (m == Model.G30AMP
                        || m == Model.G30AMPPP
                        || m == Model.G30AMPEG
                        || m == Model.G30AMPEB
                        || m == Model.C700DE) {
                            if (device.isMqa()) {
                                return device;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    // USB

    synchronized public void setUsbConnectionState(int connectionState) {
        mUsbConnectionState = connectionState;
    }
    synchronized public int getUsbConnectionState() {
        return mUsbConnectionState;
    }
    synchronized public void setUsbPlaybackState(int playbackState) {
        mUsbPlaybackState = playbackState;
    }
    synchronized public int getUsbPlaybackState() {
        return mUsbPlaybackState;
    }
    synchronized public void setUsbMediaID(int mediaID) {
        mUsbMediaID = mediaID;
    }
    synchronized public int getUsbMediaID() {
        return mUsbMediaID;
    }

    synchronized public void setHPositionOfCurrent(int pos) {
        mHPositionOfCurrent = pos;
    }
    synchronized public int getHPositionOfCurrent() {
        return mHPositionOfCurrent;
    }

    // Volume

    synchronized public void setVolume(int volume) {
        mVolume = volume;
    }
    synchronized public int getVolume() {
        return mVolume;
    }

    // CD-DA

    public int getCDDATocTrackStartNo() {
        return mCDDATocTrackStartNo;
    }
    public int getCDDATocTrackEndNo() {
        return mCDDATocTrackEndNo;
    }
    public int getCDDAPlayingTrackNo() {
        return mCDDAPlayingTrackNo;
    }

    public String getACC_1() {
        return mACC_1;
    }
    public String getACC_2() {
        return mACC_2;
    }
    public String getACC_3() {
        return mACC_3;
    }
    public String getACC_4() {
        return mACC_4;
    }

    // CD

    public int getCdConnectionState() {
        return mCdConnectionState;
    }
    public void setCdConnectionState(int connectionState) {
        mCdConnectionState = connectionState;
    }
    public int getCdPlaybackState() {
        return mCdPlaybackState;
    }
    public void setCdPlaybackState(int playbackState) {
        mCdPlaybackState = playbackState;
    }
    public int getCdMediaID() {
        return mCdMediaID;
    }
    public void setCdMediaID(int mediaID) {
        mCdMediaID = mediaID;
    }
    public int getCdPlayID() {
        return mCdPlayID;
    }
    public void setCdPlayID(int playID) {
        mCdPlayID = playID;
    }

    public int getIndex0() {
        return mIndex0;
    }
    public void setIndex0(int index0) {
        mIndex0 = index0;
    }

    // Spotify

    public int getSpotifyPlaybackState() {
        return mSpotifyPlaybackState;
    }
    public void setSpotifyPlaybackState(int playbackState) {
        mSpotifyPlaybackState = playbackState;
    }
    public int getRepeatStat() {
        return mRepeatStat;
    }
    public void setRepeatStat(int stat) {
    	mRepeatStat = stat;
    }
    public int getShuffleStat() {
        return mShuffleStat;
    }
    public void setShuffleStat(int stat) {
    	mShuffleStat = stat;
    }
    public int getCodecID() {
        return mCodecID;
    }
    public void setCodecID(int codecID) {
    	mCodecID = codecID;
    }

    // Spotify

    public int getSpotifyPlayID() {
        return mSpotifyPlayID;
    }
    public void setSpotifyPlayID(int playID) {
        mSpotifyPlayID = playID;
    }

    // vTuner

    public int getVTunerPlaybackState() {
        return mVTunerPlaybackState;
    }
    public void setVTunerPlaybackState(int playbackState) {
        mVTunerPlaybackState = playbackState;
    }
    public int getBufferingInfo() {
        return mBufferingInfo;
    }
    public void setBufferingInfo(int info) {
        mBufferingInfo = info;
    }
    public int getPlayInfoID() {
        return mPlayInfoID;
    }
    public void setPlayInfoID(int playID) {
        mPlayInfoID = playID;
    }
    public String getCodec_vTuner() {
        return mCodec_vTuner;
    }
    public String getBitRate_vTuner() {
        return mBitRate_vTuner;
    }
    public String getSamplingFreq_vTuner() {
        return mSamplingFreq_vTuner;
    }

    // Other

    public int getRemoteModeState() {
        return mRemoteModeState;
    }
    public void setRemoteModeState(int remoteModeState) {
    	mRemoteModeState = remoteModeState;
    }

    /** EQ対応調査 */
	public void hasEQ(final TechnicsDevice td, final HifiDeviceCallback callback) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				// The callback runs on whichever thread drains mSendComdQueue. It gets err 1 on a
				// failed command, otherwise res0 1 when the model was found and 0 when it was not.
				final HifiResponseA res = getModel(td);
				if (res.isError()) {
				    callback.result(1, 0, 0, 0, 0);
				}
				else if (res.isNotFoundModel()) {
					callback.result(0, 0, 0, 0, 0);
				}
				else {
					callback.result(0, 1, 0, 0, 0);
				}
			}
		};
		// Nothing runs, and the callback is never called, if the queue is null or refuses the
		// command.
		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(command)) {
			}
		}
	}

    /**
     * USBセレクタ切替.
     *
     * @param td TechnicsDevice
     * @param isCheck true=USBセレクタON、false=USBセレクタOFF
     * @return セレクタ切替状態
     */
    private SelectorState switchSelectorUSB(TechnicsDevice td, boolean isCheck) {
        int connectionState, powerState;
        int errorOrResult = 0;
        HifiResponseB res;
        if (isCheck == true) {
            // USB セレクタ ON
            res = rcUsbON(td);
        }
        else {
            // USB セレクタ OFF
            HifiResponseB res_check = rcGetPlayingInfo(td);
            // Before USB is switched off, playback is stopped remotely if the playing info cannot
            // be read or shows a non-zero state. Commands are 400 ms apart.
            if (res_check.isError()) {
                // 再生情報が取得できない場合もリモート停止しておく
                Util.sleep(400);
                res_check = rcStop(td);
            }
            else if (res_check.getUsbPlaybackState() != USB_PLAYBACK_STATE_STOP) {
                // 再生中を示す値が返った場合はリモート停止しておく
                Util.sleep(400);
                res_check = rcStop(td);
            }
            Util.sleep(400);
            res = rcUsbOFF(td);
        }
        // The do/while(false) lets each check break out to the single return at the end.
        do {
            // コマンド送信中の異常
            if (res.isError()) {
            	errorOrResult = 1;
                break;
            }
            // 電源オフの場合
            powerState = res.getPowerState();
            if (powerState == 0) {
            	errorOrResult = 9;
                break;
            }
            connectionState = res.getUsbConnectionState();
            setUsbConnectionState(connectionState);
            if (connectionState == 1) {
                setUsbPlaybackState(res.getUsbPlaybackState());
                setUsbMediaID(res.getUsbMediaID());
                // Example: if getVolumeMax() returns 100 and the device reports 30, the stored
                // volume is 70.
                setVolume(td.getVolumeMax() - res.getVolume());    // 切替後のボリュームを保持
                // 本体のボリュームとDMR側のボリュームは逆値
                mCDDATocTrackStartNo = 0;
                mCDDATocTrackEndNo = 0;
                mCDDAPlayingTrackNo = 0;
                mACC_1 = "";
                mACC_2 = "";
                mACC_3 = "";
                mACC_4 = "";
                setHPositionOfCurrent(0);   // USB中再生位置
            }
            else if (isCheck == true) {
                if (connectionState == 3) {
                    errorOrResult = 6;
                }
                else if (connectionState == 2) {
                    errorOrResult = 13;
                }
                else if (connectionState == 0) {
                    errorOrResult = 8;
                }
                else if (connectionState == 5) {
                    errorOrResult = 11;
                }
                else {
                    errorOrResult = 10;
                }
            }
        } while (false);
        return new SelectorState(Selector.USB, isCheck, errorOrResult, 0, 0);
    }

    /**
     * The switch runs on the queue consumer and the callback fires from there, never on the
     * caller's thread.
     */
    public void remoteControl(final TechnicsDevice technicsDevice, final boolean onoff, final Selector selector,
            final HifiDeviceCallback callback) {
        // Set before queuing so a preparation loop already polling gives up instead of reporting a
        // stale state.
        mCancelThread = true;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;
                // The initial state 9 is always replaced, because every branch below assigns
                // result.
                SelectorState result = new SelectorState(selector, onoff, 9, 0, 0);

                if (selector == Selector.USB) {
                    result = switchSelectorUSB(technicsDevice, onoff);
                } else if (selector == Selector.CD) {
                    result = switchSelectorCD(technicsDevice, onoff);
                } else if (selector == Selector.BLUETOOTH) {
                    result = switchSelectorBULETOOTH(technicsDevice, onoff);
                } else if (selector == Selector.VTUNER) {
                    result = switchSelector_vTuner(technicsDevice, onoff);
                } else {
                    result = switchSelector(technicsDevice, selector, onoff);
                }

                callback.result(result.getState(),
                        result.getCdType(), 0, 0, 0, result);
            }
        };
        if (mSendComdQueue !=null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * Generic path for selectors without a dedicated switch method. Switching off here sends
     * nothing and always reports state 1.
     */
    private SelectorState switchSelector(TechnicsDevice technicsDevice, final Selector selector, final boolean onoff) {
        // SPOTIFY needs no device command and always reports success.
        if (selector == Selector.SPOTIFY) {
            return new SelectorState(selector, onoff, 0, 0, 0);
        }

        HifiResponseH0 res = null;
        SelectorSendCode sc = SelectorSendCode.getSelectorSendCode(selector);
        int resState = 0;
        int BluetoothState = 0;

        MyLog.i(false, TAG, "switchSelector start[" + selector + "][" + onoff + "]");

        if (selector != Selector.VTUNER) {
            if (onoff) {
                res = rcSelON(technicsDevice, sc);
                if (!res.isError()) {
                    // A power state of 0 maps to 9. Success needs the power state to equal the
                    // selector's own response code from SelectorSendCode.
                    if (res.getPowerState() == 0) {
                        resState = 9;
                    } else if (res.getPowerState() == sc.getRes()) {
                        // TIDAL reports 40 whether or not the power state matches its response
                        // code.
                        resState = (selector == Selector.TIDAL ? 40 : 0);
                        // The Bluetooth state is taken only when the selector matched. Every other
                        // outcome reports 0.
                        BluetoothState = res.getBluetoothState();
                    } else {
                        resState = (selector == Selector.TIDAL ? 40 : 11);
                    }

                } else {
                    resState = 1;
                }

            } else {
                resState = 1;
            }
        } else {

            HifiResponseH1 response1 = null;

            if (onoff) {
                response1 = rcSelON_vTuner(technicsDevice);
                if (!response1.isError()) {
                    if(response1.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response1.getPowerState() == sc.getRes()) {
                    }
                    else {
                        resState =  11;
                    }
                }
                else {
                    resState = 1;
                }

            } else {
                resState = 1;
            }
        }

        MyLog.i(false, TAG, "switchSelector end[" + resState + "]");
        return new SelectorState(selector, onoff, resState, 0, BluetoothState);
    }

    /**
     * ON and OFF both use the same result mapping. Success is power state 9, the only case that
     * also returns the Bluetooth state.
     */
    private SelectorState switchSelectorBULETOOTH(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH0 res = null;
        int resState = 0;
        int BluetoothState = 0;

        MyLog.i(false, TAG, "switchSelectorBULETOOTH start[" + onoff + "]");

        if (onoff) {
            res = rcSelON(technicsDevice, SelectorSendCode.BLUETOOTH);
        } else {
            res = rcSelOFF(technicsDevice, SelectorSendCode.BLUETOOTH);
        }

        if (!res.isError()) {
            if (res.getPowerState() == 0) {
                resState = 9;
            }
            else if (res.getPowerState() == 9) {
                resState = 0;
                BluetoothState = res.getBluetoothState();
            }
            else {
                resState = 11;
            }
        }
        else {
            resState = 1;
        }

        MyLog.i(false, TAG, "switchSelectorBULETOOTH end[" + resState + "]");
        return new SelectorState(Selector.BLUETOOTH, onoff, resState, 0, BluetoothState);
    }

    /**
     * Switching on reports errors per connection type. Switching off stops playback first and
     * reports 0 for any connection type that is not ready.
     */
    private SelectorState switchSelectorCD(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH0 res = null;
        int resState = 0;
        int cd_Type = 0;

        if (onoff) {
            /** CD ON */
            res = rcSelON(technicsDevice, SelectorSendCode.CD);
        } else {
            /** CD OFF */
            HifiResponseH0 selRes = rcGetSelInfo(technicsDevice, SelectorSendCode.CD);
            // The playback state cannot be read after an error, so stop is sent anyway to avoid
            // turning off while playing. The stop result is not checked.
            if (selRes.isError()) {
                Util.sleep(400);
                rcSelStop(technicsDevice, SelectorSendCode.CD);

            } else if (selRes.getCdPlaybackState() != CD_PLAYBACK_STATE_STOP
                    && selRes.getCdPlaybackState() != CD_PLAYBACK_STATE_ERROR) {
                Util.sleep(400);
                rcSelStop(technicsDevice, SelectorSendCode.CD);
            }

            // Each command is separated from the previous one by a 400 ms pause.
            Util.sleep(400);
            res = rcSelOFF(technicsDevice, SelectorSendCode.CD);
        }

        if (res.isError()) {
            resState = 1;

        } else if (res.getPowerState() == 0) {
            /** 스탠바이 */
            resState = 9;

        } else if (res.getPowerState() == 1) {
            // Only power state 1 reads the connection type. Types 2 and 3 count as a loaded disc.
            cd_Type = res.getCdConnectionState();
            setCdConnectionState(cd_Type);

            if (cd_Type == 2 || cd_Type == 3) {
                setCdPlaybackState(res.getCdPlaybackState());
                setCdMediaID(res.getCdMediaID());
                // The stored volume is the reverse of the reported one. With a max of 100 and a
                // reported 30, 70 is stored.
                setVolume(technicsDevice.getVolumeMax() - res.getVolume());

                mCDDATocTrackStartNo = res.getCDDATocTrackStartNo();
                mCDDATocTrackEndNo = res.getCDDATocTrackEndNo();
                mCDDAPlayingTrackNo = res.getCDDAPlayingTrackNo();
                mACC_1 = res.getACC_1();
                mACC_2 = res.getACC_2();
                mACC_3 = res.getACC_3();
                mACC_4 = res.getACC_4();
                // A newly loaded disc always starts browsing at position 0.
                setHPositionOfCurrent(0);

                mCdPlayID = res.getCDPlayID();
            } else {
                // Errors are only reported when switching on
                if (onoff) {
                    if (cd_Type == 1) {
                        resState = 6;

                    } else if (cd_Type == 0) {
                        resState = 12;

                    } else if (cd_Type == 4) {
                        resState = 10;

                    } else if (cd_Type == 5) {
                        resState = 8;

                    } else {
                        resState = 11;
                    }
                }
                // Non-ready types are reported as cd type 0, so callers only ever see 0, 2 or 3.
                cd_Type = 0;
            }

        } else {
            resState = 11;
        }

        return new SelectorState(Selector.CD, onoff, resState, cd_Type, 0);
    }

    /**
     * Here power state 10 counts as success. Any other non-zero value maps to 11.
     */
    private SelectorState switchSelector_vTuner(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH1 response1 = null;
        int resState = 0;

        MyLog.i(false, TAG, "switchSelector_vTuner start[" + onoff + "]");
        if (onoff) {
            response1 = rcSelON_vTuner(technicsDevice);
            if (!response1.isError()) {
                if(response1.getPowerState() == 0) {
                    resState = 9;
                }
                else if (response1.getPowerState() == 10) {
                }
                else {
                    resState =  11;
                }
            }
            else {
                resState = 1;
            }

        } else {
            HifiResponseH1 selRes = rcGetSelInfo_vTuner(technicsDevice);
            // If the selector info cannot be read, neither stop nor OFF is sent and state 1 is
            // reported.
            if (!selRes.isError()) {
                if (selRes.getVTunerPlaybackState() != VTUNER_PLAYBACK_STATE_STOP) {
                    Util.sleep(400);
                    response1 = rcSelStop_vTuner(technicsDevice);
                }
                Util.sleep(400);
                // Only the OFF response decides the result. A failed stop is overwritten by it.
                response1 = rcSelOFF_vTuner(technicsDevice);
                if (!response1.isError()) {
                    if(response1.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response1.getPowerState() == 10) {
                    }
                    else {
                        resState =  11;
                    }
                }
                else {
                    resState = 1;
                }
            }
            else {
                resState = 1;
            }
        }
        MyLog.i(false, TAG, "switchSelector_vTuner end[" + resState + "]");
        return new SelectorState(Selector.VTUNER, onoff, resState, 0, 0);
    }

    /**
     * Connection type mapping: 1 is ready and reports 0, 3 reports 6 without waiting, 2 reports
     * 13, 0 reports 8, 4 reports 10, 5 reports 11, and anything else reports 10.
     */
    public void remoteControlUsb(final TechnicsDevice technicsDevice, final boolean onoff,
            final HifiDeviceCallback callback) {
        mCancelThread = true;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;

                HifiResponseB resUsb = null;
                if (onoff) {
                    /** USB ON */
                    resUsb = rcUsbON(technicsDevice);
                } else {
                    /** USB OFF */
                    HifiResponseB playInfo = rcGetPlayingInfo(technicsDevice);
                    // As with CD OFF, an unreadable playback state still gets a stop before OFF.
                    if (playInfo.isError()) {
                        Util.sleep(400);
                        rcStop(technicsDevice);

                    } else if (playInfo.getUsbPlaybackState() != USB_PLAYBACK_STATE_STOP) {
                        Util.sleep(400);
                        rcStop(technicsDevice);
                    }

                    Util.sleep(400);
                    resUsb = rcUsbOFF(technicsDevice);
                }

                if (resUsb.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Power state 0 maps to 9. Any other power state goes on to the connection
                    // type.
                    if (resUsb.getPowerState() == 0) { // 스탠바이
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int res_usb_Type = resUsb.getUsbConnectionState();
                        setUsbConnectionState(res_usb_Type);

                        if (res_usb_Type == 1) {
                            setUsbPlaybackState(resUsb.getUsbPlaybackState());
                            setUsbMediaID(resUsb.getUsbMediaID());

                            int volume = technicsDevice.getVolumeMax()
                                    - resUsb.getVolume();
                            setVolume(volume);
                            setHPositionOfCurrent(0);

                            callback.result(0,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 3) { // search
                            callback.result(6, 0, 0, 0, 0);

                        } else if (res_usb_Type == 2) { // protect
                            callback.result(13,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 0) { // no_device
                            callback.result(8,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 4) { // recover
                            callback.result(10,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 5) {
                            callback.result(11,
                                    res_usb_Type, 0, 0, 0);

                        } else {
                            callback.result(10,
                                    res_usb_Type, 0, 0, 0);
                        }
                    }
                }
            }
        };

        if (mSendComdQueue !=null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * Like switchSelector_vTuner, but the state goes straight to the callback. A failed
     * selector-info read skips stop and OFF and reports 1.
     */
    public void remoteControl_vTuner(final TechnicsDevice technicsDevice, final boolean onoff,
            final HifiDeviceCallback callback) {

        MyLog.i(false, TAG, "remoteControl_vTuner start[" + onoff + "]");

        mCancelThread = true;
        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;

                HifiResponseH1 response = null;
                if (onoff) {
                    MyLog.i(false, TAG, "remoteControl_vTuner [rcSelON_vTuner]");
                    response = rcSelON_vTuner(technicsDevice);
                } else {
                    MyLog.i(false, TAG, "remoteControl_vTuner [rcSelOFF_vTuner]");
                    response = rcGetSelInfo_vTuner(technicsDevice);
                    if (!response.isError()) {
                        if (response.getVTunerPlaybackState() != VTUNER_PLAYBACK_STATE_STOP) {
                            Util.sleep(400);
                            response = rcSelStop_vTuner(technicsDevice);
                        }
                        Util.sleep(400);
                        response = rcSelOFF_vTuner(technicsDevice);
                    }
                }
                int resState;
                if (response.isError()) {
                    resState = 1;
                }
                else {
                    if(response.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response.getPowerState() == 10) {
                        resState = 0;
                    }
                    else {
                        resState =  11;
                    }
                }

                MyLog.i(false, TAG, "remoteControl_vTuner end[" + resState + "]");
                callback.result(resState, 0, 0, 0, 0);
            }
        };

        // A rejected offer returns before the end log, so that log appears only when the task was
        // queued or the queue is null.
        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
            return;
        }
        MyLog.i(false, TAG, "remoteControl_vTuner end");
    }

    /**
     * Also cancels inPreparationCd, because both loops read mCancel.
     */
    public void cancelInPreparationUsb() {
        mCancel = true;
    }

    /**
     * Polls the USB info every 400 ms while the connection type is 3, and stops on any other type,
     * on standby, on cancel, or on the third error.
     */
    private SelectorState inPreparationUsb(TechnicsDevice technicsDevice, Selector selector) {

        int resState = 1;
        int errorCount = 0;
        boolean running = true;
        while (running) {
            if (mCancel) {
                // Cancel 됨
                resState = 7;
                mCancel = false;
                running = false;
            } else {
                HifiResponseB resUsb = rcGetUsbInfo(technicsDevice);

                // Checked after the query, so a switch request queued meanwhile ends the wait with
                // state 1 and skips this response.
                if(mCancelThread) {
                    return new SelectorState(Selector.USB, true,
                            1, 0, 0);
                }

                // errorCount is never reset, so three errors in total end the wait, even when
                // search responses came between them.
                if (resUsb.isError()) {
                    // retry up to three times before giving up
                    errorCount++;
                    if (errorCount < 3) {
                        Util.sleep(400);
                        continue;
                    }

                    // 통신 에러
                    resState = 1;
                    running = false;

                } else if (resUsb.getPowerState() == 0) { // 스탠바이
                    resState = 9;
                    running = false;

                } else {
                    int retUsbType = resUsb.getUsbConnectionState();
                    setUsbConnectionState(retUsbType);

                    if (retUsbType == 1) {
                        setUsbPlaybackState(resUsb.getUsbPlaybackState());
                        setUsbMediaID(resUsb.getUsbMediaID());

                        int volume = technicsDevice.getVolumeMax()
                                - resUsb.getVolume();
                        setVolume(volume);
                        // CD values are cleared so that CD info is not left over while USB is the
                        // active source.
                        mCDDATocTrackStartNo = 0;
                        mCDDATocTrackEndNo = 0;
                        mCDDAPlayingTrackNo = 0;
                        mACC_1 = "";
                        mACC_2 = "";
                        mACC_3 = "";
                        mACC_4 = "";
                        setHPositionOfCurrent(0);

                        resState = 0;
                        running = false;

                    } else if (retUsbType == 3) { // search
                        Util.sleep(400);
                        continue;

                    } else if (retUsbType == 2) { // protect
                        resState = 13;
                        running = false;

                    } else if (retUsbType == 0) { // no_device
                        resState = 8;
                        running = false;

                    } else if (retUsbType == 4) { // recover
                        resState = 10;
                        running = false;

                    } else if (retUsbType == 5) {
                        resState = 11;
                        running = false;

                    } else {
                        resState = 10;
                        running = false;
                    }
                }
            }
        }

        return new SelectorState(Selector.USB, true, resState, 0, 0);
    }

    /**
     * Same loop as inPreparationUsb. Here it waits while the CD connection type is 1, where
     * switchSelectorCD would report 6.
     */
    private SelectorState inPreparationCd(TechnicsDevice technicsDevice, Selector selector) {
        int resState = 1;
        int cd_Type = 0;
        int errorCount = 0;
        boolean running = true;
        while (running) {

            if (mCancel) {
                // Cancel 됨
                resState = 7;
                mCancel = false;
                running = false;

            } else {
                HifiResponseH0 selRes = rcGetSelInfo(technicsDevice, SelectorSendCode.CD);

                if(mCancelThread) {
                    return new SelectorState(Selector.CD, true,
                            1, cd_Type, 0);
                }

                // Errors accumulate across the whole wait, as in inPreparationUsb: the third error
                // in total stops it.
                if (selRes.isError()) {
                    // retry up to three times before giving up
                    errorCount++;
                    if (errorCount < 3) {
                        Util.sleep(400);
                        continue;
                    }

                    resState = 1;
                    running = false;

                } else if (selRes.getPowerState() == 0) {
                    /** 스탠바이 */
                    resState = 9;
                    running = false;

                } else if (selRes.getPowerState() == 1) {
                    int retCdType = selRes.getCdConnectionState();
                    setCdConnectionState(retCdType);

                    if (retCdType == 2 || retCdType == 3) {
                        setCdPlaybackState(selRes.getCdPlaybackState());
                        setCdMediaID(selRes.getCdMediaID());

                        int volume = technicsDevice.getVolumeMax()
                                - selRes.getVolume();
                        setVolume(volume);

                        mCDDATocTrackStartNo = selRes.getCDDATocTrackStartNo();
                        mCDDATocTrackEndNo = selRes.getCDDATocTrackEndNo();
                        mCDDAPlayingTrackNo = selRes.getCDDAPlayingTrackNo();
                        mACC_1 = selRes.getACC_1();
                        mACC_2 = selRes.getACC_2();
                        mACC_3 = selRes.getACC_3();
                        mACC_4 = selRes.getACC_4();
                        setHPositionOfCurrent(0);

                        mCdPlayID = selRes.getCDPlayID();

                        resState = 0;
                        // cd_Type stays 0 for every result except a ready disc.
                        cd_Type = retCdType;
                        running = false;

                    } else if (retCdType == 1) {
                        Util.sleep(400);
                        continue;

                    } else if (retCdType == 0) {
                        resState = 12;
                        running = false;

                    } else if (retCdType == 4) {
                        resState = 10;
                        running = false;

                    } else if (retCdType == 5) {
                        resState = 8;
                        running = false;

                    } else {
                        resState = 11;
                        running = false;
                    }

                } else {
                    resState = 11;
                    running = false;
                }

            }
        }
        return new SelectorState(Selector.CD, true, resState, cd_Type, 0);
    }

    /**
     * Only CD and USB are polled. Any other selector reports 9 at once.
     */
    public void inPreparation(final TechnicsDevice technicsDevice,
            final Selector selector, final HifiDeviceCallback callback) {
        // The flag is reset when the request is queued, so a cancel issued before this call does
        // not abort the new wait.
        mCancel = false;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {

                SelectorState res = new SelectorState(selector, true,
                        9, 0, 0);

                if (selector == Selector.CD) {
                    res = inPreparationCd(technicsDevice, selector);

                } else if (selector == Selector.USB) {
                    res = inPreparationUsb(technicsDevice, selector);
                }

                callback.result(res.getState(),
                        res.getCdType(), 0, 0, 0);
            }
        };

        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * A null device gets no callback at all. Selectors without a mode change still get an
     * asynchronous success on a separate thread instead of the queue.
     */
    public void chgPlayerMode(TechnicsDevice technicsDevice,
            final HifiDeviceCallback callback) {
        MyLog.i(false, TAG, "chgPlayerMode start");

        if (technicsDevice != null) {
            if (technicsDevice.getCurrentSelector() == Selector.USB) {
                MyLog.i(false, TAG, "chgPlayerMode [USB]");
                chgPlayerMode_USB(technicsDevice, callback);

            } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
                MyLog.i(false, TAG, "chgPlayerMode [vTuner]");
                chgPlayerMode_vTuner(technicsDevice, callback);

            } else {
                MyLog.i(false, TAG, "chgPlayerMode [NONE]");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(0, 0, 0, 0, 0);
                    }
                });
                thread.start();
            }
        }

        MyLog.i(false, TAG, "chgPlayerMode end");
    }

    private void chgPlayerMode_USB(final TechnicsDevice technicsDevice,
            final HifiDeviceCallback callback) {

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                // The device and its selector are checked again when the task runs, since the
                // selector can change while the task waits in the queue.
                if (technicsDevice == null) {
                    return;
                }

                if (technicsDevice.getCurrentSelector() == Selector.USB) {
                    // Browse command "0", "0" serves here to query the current browse state.
                    HifiResponseE resE = rcBrowseCmd(technicsDevice, "0", "0");
                    if (resE.isError()) {
                        callback.result(1, 0, 0, 0, 0);

                    } else if (resE.getPowerState() == 0) { // 스탠바이
                        callback.result(9, 0, 0, 0, 0);

                    } else {
                        int res_usb_Type = resE.getUsbConnectionState();
                        setUsbConnectionState(res_usb_Type);

                        if (res_usb_Type == 1) {
                            // A new media ID is stored and reported as 2 without browse data. The
                            // next call with the same media goes on to browsing.
                            if (getUsbMediaID() != resE.getUsbMediaID()) {
                                setUsbMediaID(resE.getUsbMediaID());
                                // 새로고침 필요
                                callback.result(2, 0, 0, 0, 0);
                                return;

                            } else {
                                // Browse states 0 and 2 are usable. Any other state reports 3.
                                if (resE.getBrowseState() == 0
                                        || resE.getBrowseState() == 2) {

                                    int total =resE.getTotalItemNumberOfCurrent();
                                    int pos =resE.getHPositionOfCurrent();
                                    setHPositionOfCurrent(pos);
                                    // An existing entry is kept even if the total has changed
                                    // since it was created.
                                    if (mUsbBrowseRes[pos] == null) {
                                        UsbBrowseRes usbRes = new UsbBrowseRes(total, 0);
                                        mUsbBrowseRes[pos] = usbRes;
                                    }

                                    // On success, param1 carries the item total for the current
                                    // position.
                                    callback.result(0, total, 0,
                                            0, 0);
                                } else {
                                    callback.result(3, 0, 0, 0, 0);
                                }
                            }

                        } else if (res_usb_Type == 3) { // search
                            callback.result(8, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 2) { // protect
                            callback.result(13, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 0) { // no_device
                            callback.result(8, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 4) { // recover
                            callback.result(10, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 5) {
                            callback.result(11, res_usb_Type, 0, 0, 0);

                        } else {
                            callback.result(10, res_usb_Type, 0, 0, 0);
                        }
                    }
                } else {
                    // Once the selector is no longer USB, the task reports success without sending
                    // anything.
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    private void chgBrowseMode_USB(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                if (technicsDevice == null) {
                    return;
                }
                // The selector is checked again when the queued task runs, because it may have
                // changed after the request was queued. A non-USB selector reports 0 without
                // sending anything. A null device returns with no callback.
                if (technicsDevice.getCurrentSelector() != Selector.USB) {
                    callback.result(0, 0, 0, 0, 0);
                    return;
                }
                // ブラウズ初期化
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, "1", "0");
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Power state 0 is reported as code 9 before the USB state is looked at.
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        // The connection state is stored before branching, so error states are
                        // recorded as well.
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            // On a changed media ID, the new ID is stored and code 2 is reported
                            // without reading the listing. A retry with the same media then
                            // proceeds normally.
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                // Only browse states 0 and 2 go on to read the item count. Any
                                // other state reports code 3.
                                if ((hifiResponse.getBrowseState() != 0)
                                        && (hifiResponse.getBrowseState() != 2)) {
                                    callback.result(3, 0, 0, 0, 0);
                                } else {
                                    int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                    int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                    setHPositionOfCurrent(hPositionOfCurrent);
                                    // An existing slot is kept, so its listing offset and
                                    // nextCurrent survive a mode change. The hierarchy position is
                                    // used as the index without a range check here.
                                    if (mUsbBrowseRes[hPositionOfCurrent] == null) {
                                        UsbBrowseRes res = new UsbBrowseRes(totalItem, 0);
                                        mUsbBrowseRes[hPositionOfCurrent] = res;
                                    }
                                    callback.result(0, totalItem, 0, 0, 0);
                                }
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        // The field is read once so the null check and the offer use the same queue. offer does
        // not block. If the queue is missing or full, the request is dropped and no callback
        // comes.
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    public void chgBrowseMode(TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        MyLog.i(false, TAG, "chgBrowseMode start");
        if (technicsDevice != null) {
            if (technicsDevice.getCurrentSelector() == Selector.USB) {
                MyLog.i(false, TAG, "chgBrowseMode [USB]");
                chgBrowseMode_USB(technicsDevice, callback);
            } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
                MyLog.i(false, TAG, "chgBrowseMode [vTuner]");
                chgBrowseMode_vTuner(technicsDevice, callback);
            } else {
                MyLog.i(false, TAG, "chgBrowseMode [NONE]");
                // The result is still delivered on a separate thread, as it is for queued
                // requests. With a null device, no callback comes at all.
                Thread mThread =  new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(0, 0, 0, 0, 0);
                    }
                });
                mThread.start();
            }
        }
        MyLog.i(false, TAG, "chgBrowseMode end");
    }
    
    
    public void firstBrowse(final TechnicsDevice technicsDevice, final String data, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                String mode = "";
                String objectId = "";
                // "root" resets the position to level 0 and sends mode 1 with object 0, the same
                // request chgBrowseMode_USB uses. Any other value enters that object with mode 2.
                if ("root".equals(data)) {
                    setHPositionOfCurrent(0);
                    mode = "1";
                    objectId = "0";
                } else {
                    objectId = data;
                    int hPositionOfCurrent = getHPositionOfCurrent();
                    // The chosen object is stored as the current slot's nextCurrent before the
                    // command is sent, so later item paths include it even if the command then
                    // fails. data must parse as a decimal int, or parseInt throws
                    // NumberFormatException. The slot at the current position must already exist.
                    mUsbBrowseRes[hPositionOfCurrent].setNextCurrent(Integer.parseInt(objectId));
                    mode = "2";
                }
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, mode, objectId);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                if ((hifiResponse.getBrowseState() != 0)
                                        && (hifiResponse.getBrowseState() != 2)) {
                                    callback.result(3, 0, 0, 0, 0);
                                } else {
                                    int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                    int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                    // Only positions 0 to 7 fit the eight browse slots. Any other
                                    // position reports code 3 and leaves the current position
                                    // unchanged.
                                    if (hPositionOfCurrent < 0 || hPositionOfCurrent >= 8) {
                                        callback.result(3, 0, 0, 0, 0);
                                    } else {
                                        setHPositionOfCurrent(hPositionOfCurrent);
                                        // The slot is always replaced, so re-entering a folder
                                        // restarts listing at offset 0. chgBrowseMode_USB instead
                                        // keeps an existing slot.
                                        UsbBrowseRes res = new UsbBrowseRes(totalItem, 0);
                                        mUsbBrowseRes[hPositionOfCurrent] = res;
                                        callback.result(0, totalItem, 0, 0, 0);
                                    }
                                }
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    
    
    public void nextBrowse(final TechnicsDevice technicsDevice, final int cnt, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                int hPositionOfCurrent = getHPositionOfCurrent();
                UsbBrowseRes res = mUsbBrowseRes[hPositionOfCurrent];
                int offset = res.getOffsetOfListingItem();
                int dataInterval = res.getTotalItemNumberOfCurrent() - offset;
                int cnt2 = cnt;
                // The request is clamped to what remains. With a total of 25, offset 20 and cnt
                // 10, only 5 items are asked for.
                if (dataInterval < cnt) {
                    cnt2 = dataInterval;
                }
                // When nothing remains, or cnt is zero or negative, no command is sent. Code 0 is
                // reported with the unchanged offset and an empty item array.
                if (cnt2 > 0) {
                    HifiResponseF hifiResponse = rcBrowseList(technicsDevice, offset, cnt2);
                    if (hifiResponse.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    } else {
                        if (hifiResponse.getPowerState() == 0) {
                            callback.result(9, 0, 0, 0, 0);
                        } else {
                            int stat = hifiResponse.getUsbConnectionState();
                            setUsbConnectionState(stat);
                            if (stat == 1) {
                                if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                    setUsbMediaID(hifiResponse.getUsbMediaID());
                                    callback.result(2, 0, 0, 0, 0);
                                } else {
                                    int numberOfListingItem = hifiResponse.getNumberOfListingItem();
                                    for (int i = 0; i < numberOfListingItem; i++) {
                                        // Each item's path gets, for every level above the current
                                        // one, the object that was entered at that level. A level
                                        // with no slot contributes 0. For example, at position 2
                                        // the path is slot0.nextCurrent, then slot1.nextCurrent.
                                        for (int j = 0; j < hPositionOfCurrent; j++) {
                                            if (null != mUsbBrowseRes[j]) {
                                                hifiResponse.getUsbItem()[i].setPath(j, mUsbBrowseRes[j].getNextCurrent());
                                            } else {
                                                hifiResponse.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                        hifiResponse.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
                                        // Object IDs are absolute indexes in the folder. With
                                        // offset 20 and 5 items returned, the IDs are 20 to 24.
                                        hifiResponse.getUsbItem()[i].setObjectId(offset + i);
                                    }
                                    // The offset advances by the number of items the device
                                    // actually returned, not the number requested, so a short
                                    // reply is re-read from the right place on the next call.
                                    res.setOffsetofListItem(offset + numberOfListingItem);
                                    int totalItem = res.getTotalItemNumberOfCurrent();
                                    offset = res.getOffsetOfListingItem();
                                    // arg is the folder's item total, obj is the offset after this
                                    // page, and objs are the listed items.
                                    callback.result(0, totalItem, offset, 0, 0, (Object[])hifiResponse.getUsbItem());
                                }
                            } else if ((stat == 0)
                                    || (stat == 3)) {
                                callback.result(8, stat, 0, 0, 0);
                            } else if (stat == 2) {
                                callback.result(13, stat, 0, 0, 0);
                            } else if (stat == 4) {
                                callback.result(10, stat, 0, 0, 0);
                            } else if (stat == 5) {
                                callback.result(11, stat, 0, 0, 0);
                            } else {
                                callback.result(10, stat, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    callback.result(0, res.getTotalItemNumberOfCurrent(), offset, 0, 0,
                            (Object[])new UsbItem[0]);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /**
     * Going up one level does not check the browse state and does not touch any slot. The parent
     * slot's offset and nextCurrent are therefore reused.
     */
    private void prevLayerBrowseUSB(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                // 一つ上の階層へ戻る
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, "3", "0");
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                setHPositionOfCurrent(hPositionOfCurrent);
                                callback.result(0, totalItem, 0, 0, 0);
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    public void prevLayerBrowse(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        // technicsDevice must not be null here. A selector other than USB, CD or vTuner sends
        // nothing and gives no callback.
        if (technicsDevice.getCurrentSelector() == Selector.USB) {
            prevLayerBrowseUSB(technicsDevice, callback);
        } else if (technicsDevice.getCurrentSelector() == Selector.CD) {
            prevLayerBrowseCDMP3(technicsDevice, callback);
        } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
            prevLayerBrowse_vTuner(technicsDevice, callback);
        }
    }
    
    /************************************************************************************ 
     * 
     * GET FOLDER MUSIC INFO
     *
     ************************************************************************************/
    public void getFolderMusicInfo_USB(final TechnicsDevice technicsDevice, final int ioffset, final int iMaxNo, final HifiDeviceCallback callback) {
        // Works like nextBrowse but starts at the caller's offset. The slot's offset is left at
        // ioffset plus the items returned, so a following nextBrowse continues from there. A
        // missing slot reports code 1.
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                int hPositionOfCurrent = getHPositionOfCurrent();
                UsbBrowseRes res = mUsbBrowseRes[hPositionOfCurrent];
                if (res == null) {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }
                
                // With a total of 30, ioffset 25 and iMaxNo 10, only 5 items are requested. An
                // ioffset at or past the total sends nothing.
                int dataInterval = res.getTotalItemNumberOfCurrent() - ioffset;
                int remoteItemsOfCurrent = iMaxNo;
                if (dataInterval < remoteItemsOfCurrent) {
                    remoteItemsOfCurrent = dataInterval;
                }
                if (remoteItemsOfCurrent > 0) {
                    HifiResponseF hifiResponse = rcBrowseList(technicsDevice, ioffset, remoteItemsOfCurrent);
                    if (hifiResponse.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    } else {
                        if (hifiResponse.getPowerState() == 0) {
                            callback.result(9, 0, 0, 0, 0);
                        } else {
                            int stat = hifiResponse.getUsbConnectionState();
                            setUsbConnectionState(stat);
                            if (stat == 1) {
                                if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                    setUsbMediaID(hifiResponse.getUsbMediaID());
                                    callback.result(2, 0, 0, 0, 0);
                                } else {
                                    int numberOfListingItem = hifiResponse.getNumberOfListingItem();
                                    for (int i = 0; i < numberOfListingItem; i++) {
                                        for (int j = 0; j < hPositionOfCurrent; j++) {
                                            if (null != mUsbBrowseRes[j]) {
                                                hifiResponse.getUsbItem()[i].setPath(j, mUsbBrowseRes[j].getNextCurrent());
                                            } else {
                                                hifiResponse.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                        hifiResponse.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
                                        hifiResponse.getUsbItem()[i].setObjectId(ioffset + i);
                                    }
                                    res.setOffsetofListItem(ioffset + numberOfListingItem);
                                    int totalItem = res.getTotalItemNumberOfCurrent();
                                    int offset = res.getOffsetOfListingItem();
                                    callback.result(0, totalItem, offset, 0, 0, (Object[])hifiResponse.getUsbItem());
                                }
                            } else if ((stat == 0)
                                    || (stat == 3)) {
                                callback.result(8, stat, 0, 0, 0);
                            } else if (stat == 2) {
                                callback.result(13, stat, 0, 0, 0);
                            } else if (stat == 4) {
                                callback.result(10, stat, 0, 0, 0);
                            } else if (stat == 5) {
                                callback.result(11, stat, 0, 0, 0);
                            } else {
                                callback.result(10, stat, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    callback.result(0, res.getTotalItemNumberOfCurrent(), ioffset, 0, 0,
                            (Object[])new UsbItem[0]);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * GET ARTIST
     *
     ************************************************************************************/
    public void getSelArtist(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                // Spotify and vTuner use the keep-alive variant, and every other source uses the
                // plain request. These lookups go on the low-priority queue.
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelArtistWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelArtist(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    // On success, arg is 1 and the text is the first extra object.
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * GET ALBUM
     *
     ************************************************************************************/
    public void getSelAlbum(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelAlbumWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelAlbum(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    
    /************************************************************************************ 
     * 
     * 選択ソースにかかわらず、タイトル情報を取得する
     *
     ************************************************************************************/
    public void getSelTitle(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelTitleWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelTitle(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * 選択ソースにかかわらず、アルバムアートのURLを取得する
     *
     ************************************************************************************/
    public void getSelUrlAlbumArt(final TechnicsDevice technicsDevice, final Selector selector, final int dataid, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseT hifiResponse = getSelUrlAlbumArt(technicsDevice, selectorSendCode, dataid);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    int remainingDataFlag = hifiResponse.getRemainingDataFlag();
                    byte[] ba = hifiResponse.getStringByte();
                    // When no bytes came back, arg is 2 and no extra object is passed. Otherwise
                    // arg is 1 with the bytes. obj carries the remaining-data flag either way.
                    if (ba == null) {
                        callback.result(0, 2, remainingDataFlag, 0, 0);                    
                    } else {
                        callback.result(0, 1, remainingDataFlag, 0, 0, ba);
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * DIRECT PLAY
     *
     ************************************************************************************/
    public void setDataSource(final TechnicsDevice technicsDevice, final int currentId, final int objectId, final int[] path, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                // currentId, objectId and path are expected as set on UsbItem by the listing
                // calls.
                HifiResponseG hifiResponse = rcDirectPlay(technicsDevice, currentId, objectId, path);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Only state 1 counts as success. Any other state reports code 4.
                    if (hifiResponse.getState() != 1) {
                        callback.result(4, 0, 0, 0, 0);
                    } else {
                        callback.result(0, 0, 0, 0, 0);
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }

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
                        if (mUsbRetry >= CHECK_PLAYBACK_STATE_RETRY_MAX) {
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
                                if (usbPlaybackState == USB_PLAYBACK_STATE_PLAYING) {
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
                                } else if (usbPlaybackState == USB_PLAYBACK_STATE_ERROR) {
                                   state = 10;
                                   isContinueLoop = false;
                                } else {
                                    // With 400 ms sleeps, 30000 ms allows roughly 75 polls before
                                    // state 4, less the time the requests themselves take.
                                    if (System.currentTimeMillis() > mStartTimeProcess + CHECK_USB_PLAYBACK_RETRY_TIMEOUT) {
                                        state = 4;
                                        isContinueLoop = false;
                                    } else {
                                        Util.sleep(400L);
                                    }
                                }
                            }
                        } else if (usbConnState == 3) {
                            if (System.currentTimeMillis() > mStartTimeProcess + CHECK_USB_PLAYBACK_RETRY_TIMEOUT) {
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
                            return;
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
	 * 音量の取得を行うスレッドを開始する
	 *
	 * @param callback
	 */
	public void getVolume(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseB res = rcGetPlayingInfo(technicsDevice);
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// USB接続情報保持
				setUsbConnectionState(res.getUsbConnectionState());
				setUsbPlaybackState(res.getUsbPlaybackState());
				setUsbMediaID(res.getUsbMediaID());

				// 取得値はHifiからの返り値なので、ユーザ定義の値に変換しなおす
				int volume = technicsDevice.getVolumeMax() - res.getVolume();
				setVolume(volume);

				// The trailing 0 goes into the varargs p as a single element.
				callback.result(0, volume, 0, 0, 0, 0);
			}
		};

		// offer does not block. If the queue is missing or refuses the task, the task is dropped
		// and the callback is never called.
		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}



	/**
	 * 音量の設定を行う　スレッドを開始する
	 *
	 * @param iVolume
	 * @param callback
	 */
	public void setVolume(final TechnicsDevice technicsDevice, final int iVolume, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// 設定値はHifiに渡す値なので、逆転する
				int volume = technicsDevice.getVolumeMax() - iVolume;

				HifiResponseB res = rcVolume(technicsDevice, volume);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}
				// USB接続情報保持
				setUsbConnectionState(res.getUsbConnectionState());
				setUsbPlaybackState(res.getUsbPlaybackState());
				setUsbMediaID(res.getUsbMediaID());

				// 取得値はHifiからの返り値なので、ユーザ定義の値に変換しなおす
				int newVolume = technicsDevice.getVolumeMax() - res.getVolume();
				setVolume(newVolume);

				callback.result(0, newVolume, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}
	/**
	 * Equalizer状態の取得を行う　スレッドを開始する
	 *
	 * @param callback
	 */
	public void getEq(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcGetEq(technicsDevice);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					// The four int slots carry EQ setting, bass, treble and middle here, not
					// counts or offsets.
					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Equalizer ON/OFFの設定を行う
	 *
	 * @param on
	 * @param callback
	 */
	public void setEq(final TechnicsDevice technicsDevice, final boolean on, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				int setting = on ? 1 : 0;

				HifiResponseD res = rcEq(technicsDevice, setting);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Bassの設定を行う
	 *
	 * @param iBass
	 * @param callback
	 */
	public void setBass(final TechnicsDevice technicsDevice, final int iBass, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcBass(technicsDevice, iBass);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Trebbleの設定を行う
	 *
	 * @param iTrebble
	 * @param callback
	 */
	public void setTrebble(final TechnicsDevice technicsDevice, final int iTrebble, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcTreble(technicsDevice, iTrebble);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Middleの設定を行う
	 *
	 * @param iMiddle
	 * @param callback
	 */
	public void setMiddle(final TechnicsDevice technicsDevice, final int iMiddle, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcMiddle(technicsDevice, iMiddle);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

	/**
	 * CDのファイルを選択する
	 * 初めは"root"を指定する事
	 * これにより指定したディレクトリの項目数が取得できる
	 * 
	 * @param key			カレントのキー
	 * @param callback
	 */

	public void firstBrowseCDMP3(final TechnicsDevice technicsDevice, final String key, final HifiDeviceCallback callback){

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Rootの場合は無条件で0を指定する
				String keyValue = "";
				String cmd = "";
				if ("root".equals(key)) {	//最初はRootを指定する

					// カレントのアイテムIDを0に初期化する
					setHPositionOfCurrent(0);

					keyValue = "0";
					cmd = "2";

				} else {
					keyValue = key;

					// 指定したディレクトリに進む
					cmd = "0";

					// カレントの次のキーを設定する
					int hPositionOfCurrent = getHPositionOfCurrent();
					// Records which item was entered at the current level. nextBrowseCDMP3 later
					// reads it back as that level's part of each item path. key must parse as an
					// int, and the entry at the current level must exist from an earlier
					// successful browse, or this throws inside the task.
					mUsbBrowseRes[hPositionOfCurrent].setNextCurrent(Integer.parseInt(keyValue));

				}


				HifiResponseK res = rcCdBrowseCmd(technicsDevice, cmd, keyValue);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// パワーON以外の場合はエラー
				if(res.getPowerState() != 1) {
					callback.result(0x0B, 0, 0, 0, 0);
					return;
				}
				int cdConnectionState = res.getCdConnectionState();
				setCdConnectionState(cdConnectionState);

				switch (cdConnectionState) {

					case 0:
						callback.result(12, 0, 0, 0, 0);
						break;
					case 1:
						callback.result(8, 0, 0, 0, 0);
						break;
					case 3:

						// CDが差し替わっていないかチェック
						int cdMediaID = getCdMediaID();
						// On a changed disc the new ID is stored and 2 is reported, with no browse
						// state updated. Calling again with the same disc proceeds normally.
						if(cdMediaID != res.getCdMediaID()) {

							setCdMediaID(res.getCdMediaID());
							callback.result(2, 0, 0, 0, 0);

						} else {

							// カレントの項目数
							int totalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

							//カレントのH-Position
							int hPositionOfCurrent = res.getHPositionOfCurrent();
							setHPositionOfCurrent(hPositionOfCurrent);

							UsbBrowseRes browseRes = new UsbBrowseRes(totalItemNumberOfCurrent, 0);
							// The reply's level is used as an index into an array of 8, so it must
							// be 0 to 7. A fresh entry starts listing this level at offset 0.
							mUsbBrowseRes[hPositionOfCurrent] = browseRes;

							callback.result(0, totalItemNumberOfCurrent, 0, 0, 0);

						}
						break;
					case 4:
						callback.result(10, 0, 0, 0, 0);
						break;
					case 6:
						callback.result(11, 0, 0, 0, 0);
						break;
					default:
						callback.result(8, 0, 0, 0, 0);
						break;
				}


			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

	/**
	 * カレント階層の項目リストを続きから取得する
	 *
	 * @param callback
	 * @param cnt ファイルの取得数
	 */
	public void nextBrowseCDMP3(final TechnicsDevice technicsDevice, final int cnt, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				int hPositionOfCurrent = getHPositionOfCurrent();
				// Requires firstBrowseCDMP3 to have succeeded for this level; otherwise this entry
				// is null and the task throws.
				UsbBrowseRes usbBrowseRes = mUsbBrowseRes[hPositionOfCurrent];

				int listCnt = cnt;	// 初期　取得するファイル数

				int offsetOfListingItem = usbBrowseRes.getOffsetOfListingItem();

				int totalItem = usbBrowseRes.getTotalItemNumberOfCurrent();

				// リスト項目数を越えるかどうかチェック
				int remain = totalItem - offsetOfListingItem;
				// Clamp to what is left, e.g. total 25, offset 20 and cnt 10 fetch 5.
				if (remain < listCnt) {
					listCnt = remain;
				}

				// With nothing left the device is not asked. An empty array is returned with the
				// stored total and offset.
				if (listCnt > 0) {

					HifiResponseL res = rcCdBrowseList(technicsDevice, offsetOfListingItem, listCnt);
					if (res.isError()) {

						callback.result(1, 0, 0, 0, 0);
						return;
					}

					// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
					if(res.getPowerState() == 0) {
						callback.result(0x09, 0, 0, 0, 0);
						return;
					}

					// パワーON以外の場合はエラー
					if(res.getPowerState() != 1) {
						callback.result(0x0B, 0, 0, 0, 0);
						return;
					}


					int cdConnectionState = res.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					switch (cdConnectionState) {

						case 0:
							callback.result(12, 0, 0, 0, 0);
							break;
						case 1:
							callback.result(8, 0, 0, 0, 0);
							break;
						case 3:

							// CDが差し替わっていないかチェック
							int cdMediaID = getCdMediaID();
							if(cdMediaID != res.getCdMediaID()) {
								setCdMediaID(res.getCdMediaID());
								callback.result(2, 0, 0, 0, 0);
							} else {

								int numberOfListingItem = res.getNumberOfListingItem();

								int offset = cnt;

								for (int i = 0; i< numberOfListingItem; i++) {

									// 取得したデータにIDを埋め込む
									// 表示のために各階層のIDが必要
									for (int id = 0; id < hPositionOfCurrent; id++) {

										if (mUsbBrowseRes[id] != null) {

											// 各階層で選択した次のカレントを格納する
											int lastCurrent = mUsbBrowseRes[id].getNextCurrent();

											res.getUsbItem()[i].setPath(id, lastCurrent);
										} else {

											//型の数を合わせる（意味なし）
											res.getUsbItem()[i].setPath(id, 0);
										}
									}

									// 自身のIDを格納
									res.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
									// The object ID is the item's absolute index at this level:
									// offset plus position in this reply.
									res.getUsbItem()[i].setObjectId(offsetOfListingItem+i);


								}


								// 取得した分だけカレントのOffsetを進めて保持する
								usbBrowseRes.setOffsetofListItem(offsetOfListingItem + numberOfListingItem);


								int totalItemNumberOfThis = usbBrowseRes.getTotalItemNumberOfCurrent();
								int offsetThis = usbBrowseRes.getOffsetOfListingItem();

								// Callbackに返す
								callback.result(0, totalItemNumberOfThis, offsetThis, 0, 0,(Object[])res.getUsbItem());

							}
							break;
						case 4:
							callback.result(10, 0, 0, 0, 0);
							break;
						case 6:
							callback.result(11, 0, 0, 0, 0);
							break;
						default:
							callback.result(8, 0, 0, 0, 0);
							break;
					}

				} else {
					// 都合上　データサイズ0のUSBItemを置いとく
					callback.result(0,  totalItem, offsetOfListingItem, 0, 0,  (Object[])new UsbItem[0]);
				}


			}

		};
		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}


	}

	/**
	 * CDの1つ前のディレクトリに戻る
	 *
	 * @param callback
	 */

	private void prevLayerBrowseCDMP3(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback){

		Runnable task = new Runnable() {
			@Override
			public void run() {

				String cmd = "1";	// 上の階層に戻る
				String key = "0";


				// This does not replace the stored entry for the level it returns to, so a later
				// nextBrowseCDMP3 continues from that level's earlier offset.
				HifiResponseK res = rcCdBrowseCmd(technicsDevice, cmd, key);
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// パワーON以外の場合はエラー
				if(res.getPowerState() != 1) {
					callback.result(0x0B, 0, 0, 0, 0);
					return;
				}

				int cdConnectionState = res.getCdConnectionState();
				setCdConnectionState(cdConnectionState);

				switch (cdConnectionState) {

					case 0:
						callback.result(12, 0, 0, 0, 0);
						break;
					case 1:
						callback.result(8, 0, 0, 0, 0);
						break;
					case 3:

						// CDが差し替わっていないかチェック
						int cdMediaID = getCdMediaID();
						if(cdMediaID != res.getCdMediaID()) {
							setCdMediaID(res.getCdMediaID());
							callback.result(2, 0, 0, 0, 0);
						} else {

							// カレントの項目数
							int totalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

							//カレントのH-Position
							int hPositionOfCurrent = res.getHPositionOfCurrent();
							setHPositionOfCurrent(hPositionOfCurrent);

							// Callbackに返す
							callback.result(0, totalItemNumberOfCurrent, 0, 0, 0);

						}
						break;
					case 4:
						callback.result(10, 0, 0, 0, 0);
						break;
					case 6:
						callback.result(11, 0, 0, 0, 0);
						break;
					default:
						callback.result(8, 0, 0, 0, 0);
						break;
				}


			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * 再生の準備（選択と再生モード）
	 * 
	 * @param src1
	 * @param src2
	 * @param src3
	 * @param src4
	 * @param playMode
	 * @param callback
	 */
	public void setDataSourceCD(final TechnicsDevice technicsDevice, final String src1, final String src2, final String src3, final String src4, final int playMode, final HifiDeviceCallback callback) {


		// Set on the caller's thread before the task is queued. A checkPlayState loop that is
		// already running stops at its next check and returns without calling its callback. Any
		// checkPlayState task that starts before this task runs also returns silently.
		mCancelThread = true;
		Runnable task = new Runnable() {
			@Override
			public void run() {

				// Cleared only when this task runs, so checkPlayState tasks queued after it run
				// normally.
				mCancelThread = false;

                // Start of the 30 000 ms timeout that checkPlayState measures against. If no
                // setDataSourceCD task has run, the value is 0 and the first waiting state in
                // checkPlayState times out at once.
                mStartTimeProcess = System.currentTimeMillis();

				HifiResponseM res = null;

				// CD-DA uses only src1 and playMode. Otherwise the four sources are sent and
				// playMode is not used.
				if(technicsDevice.isCdTypeCDDA()) {
					res = rcCdDirectPlayCDDA(technicsDevice, src1, playMode);
				} else {
					res = rcCdDirectPlayCDMP3(technicsDevice, src1, src2, src3, src4);
				}
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Any state other than 1 is reported as 4.
				if(res.getState() != 1) {

					callback.result(4, 0, 0, 0, 0);
					return;
				}

				callback.result(0, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * CD-DAの再生モードを設定し、次に再生するトラックを指定する
	 *
	 * @param path		次に再生するトラック（空の場合は"0"を指定する）
	 * @param playMode	再生モード
	 * @param callback
	 */
	public void setDataSourceNextCDDA(final TechnicsDevice technicsDevice, final String path, final int playMode, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {


					HifiResponseM res;


					// In normal mode the path is ignored and "0" is always sent. The play-mode
					// reply is not checked; only the reply after the 400 ms gap decides the
					// result.
					if (playMode == 1) {

						// ノーマル再生にする
						rcCdPlaymode(technicsDevice, playMode);

						Util.sleep(400);


						res = rcCdSetNextCDDA(technicsDevice, "0");        // 次の再生をセットする

					} else {
						// 再生モード指定
						rcCdPlaymode(technicsDevice, playMode);

						Util.sleep(400);

						if (TextUtils.isEmpty(path)) {
							res = rcCdSetNextCDDA(technicsDevice, "0");    // 次の再生をセットする（設定しない場合）

						} else {
							res = rcCdSetNextCDDA(technicsDevice, path);    // 次の再生をセットする（トラック指定の場合）
						}
					}

					if (res.isError()) {

						callback.result(1, 0, 0, 0, 0);
						return;
					}

					if (res.getState() != 1) {

						callback.result(4, 0, 0, 0, 0);
						return;
					}

					callback.result(0, 0, 0, 0, 0);

				}
		};

			if (mSendComdQueue != null) {
				if (!mSendComdQueue.offer(task)) {
				}
			}

	}


	/**
	 * 次に再生するトラックを指定する
	 *
	 * @param src1
	 * @param src2
	 * @param src3
	 * @param src4
	 * @param callback
	 */
	public void setDataSourceNextCD(final TechnicsDevice technicsDevice, final String src1, final String src2, final String src3, final String src4, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseM res;

				if(technicsDevice.isCdTypeCDDA()) {

					// An empty src1 sends "0" for every part. For CD-DA, src2 to src4 are not
					// used.
					if (TextUtils.isEmpty(src1)) {

						res = rcCdSetNextCDDA(technicsDevice, "0");    // 次の再生をセットする（設定しない場合）
					} else {

						res = rcCdSetNextCDDA(technicsDevice, src1);    // 次の再生をセットする（トラック指定の場合）
					}
				}else {

					if (TextUtils.isEmpty(src1)) {

						res = rcCdSetNextCDMP3(technicsDevice, "0","0","0","0");    // 次の再生をセットする（設定しない場合）
					} else {

						res = rcCdSetNextCDMP3(technicsDevice, src1, src2, src3, src4);    // 次の再生をセットする（指定する場合）
					}
				}
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				if (res.getState() != 1) {

					callback.result(4, 0, 0, 0, 0);
					return;
				}

				callback.result(0, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

    /**
     * 再生状態をチェックする
     * 停止はしていないか再生開始しているか、それ以外の状態になっていないかをチェックする
     *
     * @param callback
     */

    public void checkPlayState(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {

        // Polls every 400 ms until the CD plays, an error or state code ends it, or 30 s pass.
        // Playing returns 0 with play time and user volume; a timeout returns 4. It can hold the
        // thread that took it from the queue for that whole time. When cancelled it returns
        // without calling the callback.
        Runnable task = new Runnable() {
            @Override
            public void run() {

                int resultState = 1;
                int playTime = 0;
                int volume = 0;

                boolean loop = true;

                mCddaRetry = 0;

                while(loop) {
                    if(mCancelThread)
                        return;

                    MyLog.i(false, TAG, "checkPlayState --- mCddaRetry : " + mCddaRetry);

                    //HIFIコントローラにCD再生の情報を取得する
                    HifiResponseH0 res = rcGetSelPlayingInfo(technicsDevice, SelectorSendCode.CD);
                    // Checked again after the request, since a cancel may arrive while waiting for
                    // the reply.
                    if(mCancelThread)
                        return;

                    if (res.isError()) {
                        //1.1 エラーの場合リトライカウンタをインクリメントして3回に達したら処理を抜ける
                        ++mCddaRetry;
                        // mCddaRetry is not cleared by a successful reply, so three errors
                        // anywhere in one run end it with result 1. There is a 400 ms wait between
                        // attempts.
                        if(mCddaRetry>=CHECK_PLAYBACK_STATE_RETRY_MAX) {
                            resultState = 1;
                            loop = false;
                        }else{
                            //少し待つ
                            Util.sleep(400);
                        }
                    } else {
                        //2.0
                        if ( res.getPowerState() == 0) {
                            //Hifi off
                            resultState = 9;
                            loop = false;

                        } else if ( res.getPowerState() == 1) {
                            //2.1

                            // 対象CDは無いかチェック
                            int cdConnectionState = res.getCdConnectionState();
                            setCdConnectionState(cdConnectionState);

                            switch (cdConnectionState) {
                                case 0:
                                    loop = false;
                                    resultState = 12;
                                    break;

                                case 1:
                                    // 30秒経過したらタイムアウトとする
                                    if (System.currentTimeMillis() > mStartTimeProcess + CHECK_CDDA_PLAYBACK_RETRY_TIMEOUT) {
                                        loop = false;
                                        resultState = 4;
                                    } else {
                                        //少し待つ
                                        Util.sleep(400);
                                    }
                                    break;

                                case 4:
                                    loop = false;
                                    resultState = 10;
                                    break;

                                case 5:
                                    loop = false;
                                    resultState = 8;
                                    break;

                                case 6:
                                    loop = false;
                                    resultState = 11;
                                    break;

                                case 2:
                                case 3:

                                    // The new ID is stored before comparing, so after a change is
                                    // reported with 2, the next check against the same disc
                                    // passes.
                                    int cdMediaID = getCdMediaID();
                                    setCdMediaID(res.getCdMediaID());

                                    // CDが差し替わっていた場合エラー終了する
                                    if (cdMediaID != res.getCdMediaID()) {
                                        loop = false;
                                        resultState = 2;
                                        break;
                                    }

                                    //2.2
                                    // CDの再生状態がplay状態かどうかチェックする
                                    int cdPlaybackState = res.getCdPlaybackState();
                                    setCdPlaybackState(res.getCdPlaybackState());

                                    switch (cdPlaybackState) {

                                        case CD_PLAYBACK_STATE_PLAYING: // 再生中
                                            loop = false;
                                            resultState = 0;
                                            playTime = res.getPlayTime();
                                             volume = technicsDevice.getVolumeMax() - res.getVolume();
                                            setVolume(volume);
                                            break;

                                        case CD_PLAYBACK_STATE_STOP:
                                        case CD_PLAYBACK_STATE_PAUSE:
                                        case CD_PLAYBACK_STATE_FSEARCH:
                                        case CD_PLAYBACK_STATE_BSEARCH:

                                            // 30秒経過したらタイムアウトとする
                                            long current_time =  System.currentTimeMillis();
                                            if (current_time > mStartTimeProcess + CHECK_CDDA_PLAYBACK_RETRY_TIMEOUT) {
                                                loop = false;
                                                resultState = 4;
                                            } else {
                                                //少し待つ
                                                Util.sleep(400);
                                            }
                                            break;

                                        default:
                                            loop = false;
                                            resultState = 4;
                                            break;
                                    }
                                    break;

                                // An unknown connection state ends the loop with resultState still
                                // 1.
                                default:
                                    loop = false;
                                    break;
                            }
                        } else {
                            // Power states other than 0 and 1 end with 11 here, while the browse
                            // methods report 0x0B for the same case.
                            loop = false;
                            resultState = 11;
                        }

                    }
                }

                //キャンセル要求確認のチェック
                if(mCancelThread)
                    return;


                MyLog.i(false, TAG, "checkPlayState --- state: " + resultState + " playTime:" + playTime);

                callback.result(resultState, playTime, volume, 0, 0);
            }
        };

        if(mSendComdQueue != null) {
            if(!mSendComdQueue.offer(task)) {

            }
        }
	}

	/**
	 * Polls the player every 400 ms until the CD play ID differs from mCdPlayID. It reports 0 with
	 * the new ID stored and 1 after three error responses. It reports 2 on a media change and 4
	 * when playback is not running, connection state is 1, or the time limit has passed.
	 * Connection states 0/4/5/6 give 12/10/8/11. playTime and volumeSelector are from the last
	 * poll that saw playback, or 0.
	 */
	public void checkPlayId(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {
				// Also the value reported for an unrecognised connection state, because that
				// branch leaves it unchanged.
				int state = 1;
				// Reset only here, so errors add up across the whole run even when successful
				// polls come between them.
				mCddaRetry = 0;
				
				int playTime = 0;
				int volumeSelector = 0;
				boolean loop = true;

				// Poll until the play ID changes, an error occurs or 30 s have passed
				while (loop == true && mCancelThread == false) {
					MyLog.i(false, TAG, "checkPlayId --- mCddaRetry : "
							+ mCddaRetry + " [" + mCdPlayID + "]");

					HifiResponseH0 hifiResponseH0 = rcGetSelPlayingInfo(device,
							SelectorSendCode.CD);
					
					// Checked after the blocking request, so a stop issued during the request
					// still suppresses the callback.
					if (mCancelThread == true) {
						return;
					}
					
					if (hifiResponseH0.isError()) {
						mCddaRetry++;
						if (mCddaRetry >= 3) {
							state = 1;
							loop = false;
						} else {
							Util.sleep(400L);
						}
					} else if (hifiResponseH0.getPowerState() == 1) {
						int cdConnectionState = hifiResponseH0
								.getCdConnectionState();
						setCdConnectionState(cdConnectionState);

						if (cdConnectionState == 2 || cdConnectionState == 3) {
							// Read before setCdMediaID overwrites it. Comparing after the write
							// would always match, and a disc change would go unseen.
							int cddaMediaID = getCdMediaID();
							setCdMediaID(hifiResponseH0.getCdMediaID());

							if (cddaMediaID != hifiResponseH0.getCdMediaID()) {
								state = 2;
								loop = false;
							} else {
								int playingState = hifiResponseH0
										.getCdPlaybackState();
								setCdPlaybackState(hifiResponseH0
										.getCdPlaybackState());
								setCdMediaID(hifiResponseH0.getCdMediaID());

								if (playingState == CD_PLAYBACK_STATE_PLAYING) {
									playTime = hifiResponseH0.getPlayTime();
									// Derived by subtracting the reported volume from the device
									// maximum, e.g. max 100 and reported 30 give 70.
									volumeSelector = device.getVolumeMax()
											- hifiResponseH0.getVolume();
									setVolume(volumeSelector);
									
									int cdPlayID = hifiResponseH0.getCDPlayID();

									// Storing the new ID means the next checkPlayId waits for a
									// further change.
									if (mCdPlayID != cdPlayID) {
										mCdPlayID = cdPlayID;
										loop = false;
										state = 0;
									} else if (System.currentTimeMillis() > mStartTimeProcess
											+ 30000L) {
										loop = false;
										state = 4;
									} else {
										Util.sleep(400L);
									}
								} else {
									loop = false;
									state = 4;
								}
							}
						} else if (cdConnectionState == 0) {
							loop = false;
							state = 12;
						} else if (cdConnectionState == 1) {
							loop = false;
							state = 4;
						} else if (cdConnectionState == 4) {
							loop = false;
							state = 10;
						} else if (cdConnectionState == 5) {
							loop = false;
							state = 8;
						} else if (cdConnectionState == 6) {
							loop = false;
							state = 11;
						} else {
							// Unknown connection state: state is left unchanged
							loop = false;
						}
					} else if (hifiResponseH0.getPowerState() == 0) {
						loop = false;
						state = 9;
					} else {
						loop = false;
						state = 11;
					}
				}

				// A cancelled run ends with no callback at all.
				if (mCancelThread == true) {
					return;
				}
				MyLog.i(false, TAG, "checkPlayId --- state: " + state
						+ " playTime: " + playTime + "[" + mCdPlayID + "]");
				callBack.result(state, playTime, volumeSelector, 0, 0);
			}
		};

		// If the queue is null, or offer returns false, the command never runs and the callback is
		// never invoked.
		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	/**
	 * Sends the same rcSelPlayPause request as pauseCD. Connection state 1 and any unlisted state
	 * (including 5) report 8 here. checkPlayId maps state 1 to 4 instead.
	 */
	public void playCD(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {

				HifiResponseH0 hifiResponseH0 = rcSelPlayPause(device,
						SelectorSendCode.CD);

				// The error callbacks here pass one extra 0 through the varargs.
				if (hifiResponseH0.isError()) {
					callBack.result(1, 0, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 0) {
					callBack.result(9, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					if (cdConnectionState == 2
							|| cdConnectionState == 3) {
						setCdPlaybackState(hifiResponseH0
								.getCdPlaybackState());

						mCDDATocTrackStartNo = hifiResponseH0
								.getCDDATocTrackStartNo();
						mCDDATocTrackEndNo = hifiResponseH0
								.getCDDATocTrackEndNo();
						mCDDAPlayingTrackNo = hifiResponseH0
								.getCDDAPlayingTrackNo();
						mACC_1 = hifiResponseH0.getACC_1();
						mACC_2 = hifiResponseH0.getACC_2();
						mACC_3 = hifiResponseH0.getACC_3();
						mACC_4 = hifiResponseH0.getACC_4();

						// Updated on every successful response, so checkPlayId compares against
						// the ID seen by the latest command.
						mCdPlayID = hifiResponseH0.getCDPlayID();
						// On a media change only state 2 is reported. Play time and volume are not
						// read.
						if (getCdMediaID() != hifiResponseH0.getCdMediaID()) {
							setCdMediaID(hifiResponseH0.getCdMediaID());
							callBack.result(2, 0, 0, 0, 0);
						} else {
							int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
							callBack.result(0,
									playTime, volumeSelector, 0, 0);
						}
					} else if (cdConnectionState == 0) {
						callBack.result(12, 0, 0, 0, 0);
					} else if (cdConnectionState == 1) {
						callBack.result(8, 0, 0, 0, 0);
					} else if (cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0, 0);
					} else if (cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
				} else {
					callBack.result(11, 0, 0, 0, 0);
				}
			}
		};

		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	public void pauseCD(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {
				HifiResponseH0 hifiResponseH0 = rcSelPlayPause(device,
						SelectorSendCode.CD);

				if (hifiResponseH0.isError()) {
					callBack.result(1,
							0, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					if (cdConnectionState == 2
							|| cdConnectionState == 3) {
						setCdPlaybackState(hifiResponseH0
								.getCdPlaybackState());

						mCDDATocTrackStartNo = hifiResponseH0
								.getCDDATocTrackStartNo();
						mCDDATocTrackEndNo = hifiResponseH0
								.getCDDATocTrackEndNo();
						mCDDAPlayingTrackNo = hifiResponseH0
								.getCDDAPlayingTrackNo();
						mACC_1 = hifiResponseH0.getACC_1();
						mACC_2 = hifiResponseH0.getACC_2();
						mACC_3 = hifiResponseH0.getACC_3();
						mACC_4 = hifiResponseH0.getACC_4();

						mCdPlayID = hifiResponseH0.getCDPlayID();
						if (getCdMediaID() != hifiResponseH0.getCdMediaID()) {
							setCdMediaID(hifiResponseH0.getCdMediaID());
							callBack.result(
									2, 0, 0,
									0, 0);
						} else {
							int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
							callBack.result(0,
									playTime, volumeSelector, 0, 0);
						}

					} else if (cdConnectionState == 0) {
						callBack.result(
								12,
								0, 0, 0, 0);
					} else if (cdConnectionState == 1) {
						callBack.result(8, 0, 0,
								0, 0);
					} else if (cdConnectionState == 4) {
						callBack.result(10, 0, 0,
								0, 0);
					} else if (cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0,
								0);
					} else {
						callBack.result(
								8,
								0, 0, 0, 0);
					}
				} else if (hifiResponseH0.getPowerState() == 0) {
					callBack.result(9, 0, 0, 0, 0);
				} else {
					callBack.result(11,
							0, 0, 0, 0);
				}
			}
		};
		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	/**
	 * Sets the cancel flag before queuing, so a running checkPlayId or getSongInformationCD
	 * returns without a callback.
	 */
	public void stopCD(final TechnicsDevice device, final HifiDeviceCallback callBack) {
		mCancelThread = true;

		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	// Cleared when the stop runs, so commands executed after it are not treated as
            	// cancelled.
            	mCancelThread = false;
            	
            	HifiResponseH0 hifiResponseH0 = rcSelStop(device, SelectorSendCode.CD);

            	if(hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();

            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);

    						// Waits 400 ms after the stop response before sending the next-track
    						// request.
    						Util.sleep(400L);
    						
    						// Passed to the callback as the last int argument. A CDDA disc and
    						// other discs use different requests.
    						int cdStatus = 0;
	            			if(device.isCdTypeCDDA()){
	            				HifiResponseM HiFiResponseM = rcCdSetNextCDDA(device, "0");
	            				cdStatus = HiFiResponseM.getState();
	            			}else{
	            				HifiResponseM HiFiResponseM = rcCdSetNextCDMP3(device, "0", "0", "0", "0");
	            				cdStatus = HiFiResponseM.getState();
	            			}
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, cdStatus);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * isKeyDown true sends 1 and false sends 0, so the request is repeated for press and for
	 * release. Result codes match playCD.
	 */
	public void searchFCD(final TechnicsDevice device, final boolean isKeyDown, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int playState = 1;
            	if (!isKeyDown) {
            		playState = 0;
				}
            	
            	HifiResponseH0 hifiResponseH0 = rcSelFSearch(device, SelectorSendCode.CD, playState);

            	if(hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();
            			
            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, 0);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * Same as searchFCD but uses the backward-search request.
	 */
	public void searchBCD(final TechnicsDevice device, final boolean isKeyDown, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int playState = 1;
            	if (!isKeyDown) {
            		playState = 0;
				}
            	
            	HifiResponseH0 hifiResponseH0 = rcSelBSearch(device, SelectorSendCode.CD, playState);
            	
            	if (hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();
            			
            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, 0);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * On success it reports param1 4, param2 song length and param3 play time. The extra params
	 * are the codec name, the sampling frequency text and the bit-depth text. The ACC fields are
	 * not updated here.
	 */
	public void getSongInformationCD(final TechnicsDevice device, final int stats, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int loop = stats & 8;
            	
            	// If a stop is pending when this runs, nothing is requested and no callback is
            	// made.
            	if(mCancelThread == false) {
            		HifiResponseH0 hifiResponseH0 = rcGetSelPlayingInfo(device, SelectorSendCode.CD);

            		if(mCancelThread == true)  {
            			return;
            		}
            		
            		if(hifiResponseH0.isError()) {
    					callBack.result(
    							1, 0, 0, 0,
    							0);
    				} else if (hifiResponseH0.getPowerState() == 0) {
    					callBack.result(9, 0, 0, 0, 0);
    				} else if (hifiResponseH0.getPowerState() == 1) {
    					int cdConnectionState = hifiResponseH0.getCdConnectionState();
    					setCdConnectionState(cdConnectionState);

    					if(cdConnectionState == 2
    							|| cdConnectionState == 3) {
    						setCdPlaybackState(hifiResponseH0
    								.getCdPlaybackState());
    						
    						mCDDATocTrackStartNo = hifiResponseH0
    								.getCDDATocTrackStartNo();
    						mCDDATocTrackEndNo = hifiResponseH0
    								.getCDDATocTrackEndNo();
    						mCDDAPlayingTrackNo = hifiResponseH0
    								.getCDDAPlayingTrackNo();

    						mCdPlayID = hifiResponseH0.getCDPlayID();
    						if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
    							setCdMediaID(hifiResponseH0.getCdMediaID());
    							callBack.result(
    									2, 0,
    									0, 0, 0, 0);
    						} else {
    					
    							int playTime = hifiResponseH0.getPlayTime();
			    				int songLength = hifiResponseH0.getPlaySongLength();
			    				int codecs = hifiResponseH0.getCodecs();
			    				int samplingFrequency = hifiResponseH0.getSamplingFrequency();
			    				int bits = hifiResponseH0.getBits();
			    				
			    				// Out-of-range codec codes fall back to index 0, e.g. code 5 gives
			    				// "MP3".
			    				if (codecs < 0 || mCdCodecs.length <= codecs) {
									codecs = 0;
								} 
			    				// Out-of-range frequency codes use the last table entry, e.g. 12
			    				// becomes index 9. This keeps the array lookup below from
			    				// throwing.
			    				if (samplingFrequency < 0 || mCdSamplingFrequency.length <= samplingFrequency) {
			    					samplingFrequency = mCdSamplingFrequency.length - 1;
	    						}
			    				int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
	    						setVolume(volumeSelector);
	    						
	    						String strBits = "";
			    				// Zero or negative bit depths give an empty string. 24 gives
			    				// "24bit".
			    				if (0 < bits) {
			    					strBits = bits + "bit";
								}

			    					callBack.result(0, 4,
			    							songLength, playTime, 0,
			    							mCdCodecs[codecs],
			    							mCdSamplingFrequency[samplingFrequency],
			    							strBits);
    						
    						}

    						
    					} else if (cdConnectionState == 0) {
							callBack.result(
									12,
									0, 0, 0, 0);
						} else if (cdConnectionState == 1) {
							callBack.result(8, 0,
									0, 0, 0);
						} else if (cdConnectionState == 4) {
							callBack.result(10, 0,
									0, 0, 0);
						} else if (cdConnectionState == 6) {
							callBack.result(11, 0, 0,
									0, 0);
						} else {
							callBack.result(
									8,
									0, 0, 0, 0);
						}
    				} else {
    					callBack.result(
    							11, 0,
    							0, 0, 0);
    				}
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

    public void getPlayingInfoCD(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HifiResponseH0 res = rcGetSelPlayingInfo(technicsDevice, SelectorSendCode.CD);

                if(res.isError())
                {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    // Power state 0 gives 9 and 1 continues. Any other value gives 11.
                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if(intPowerState == 1)
                    {
                        int intCdConnectionState = res.getCdConnectionState();

                        setCdConnectionState(intCdConnectionState);

                        // Only connection states 2 and 3 carry playback information. 0, 1, 4 and 6
                        // map to their own codes, and any other value is treated like 1 (code 8).
                        if(intCdConnectionState == 2 || intCdConnectionState == 3 )
                        {
                            int intCdPlaybackState = res.getCdPlaybackState();


                            // TOC range, playing track, play ID and index are cached before the
                            // media ID check. They are updated even when the disc has just
                            // changed.
                            mCDDATocTrackStartNo = res.getCDDATocTrackStartNo();
                            mCDDATocTrackEndNo = res.getCDDATocTrackEndNo();
                            mCDDAPlayingTrackNo = res.getCDDAPlayingTrackNo();
                            mCdPlayID = res.getCDPlayID();

                            mIndex0 = res.getIndex0();


                            setCdPlaybackState(intCdPlaybackState);

                            // When the disc's media ID differs from the stored one, only code 2 is
                            // returned and the new ID is stored. Playback details come from the
                            // next poll, once the IDs match.
                            if(getCdMediaID() != res.getCdMediaID())
                            {
                                setCdMediaID(res.getCdMediaID());

                                callback.result(2, 0, 0, 0, 0);
                            }
                            else
                            {
                                setCdMediaID(res.getCdMediaID());

                                int durationSec = res.getPlayTime();

                                int intDuration = res.getPlaySongLength();

                                // The device's volume is inverted against the device maximum.
                                // Example: maximum 100 and reported 30 give 70.
                                int volume = technicsDevice.getVolumeMax() - res.getVolume();
                                setVolume(volume);

                                int intCodecs = res.getCodecs();
                                int intSamplingFrequency = res.getSamplingFrequency();
                                int intBitsPerSample = res.getBits();
                                // An unknown codec index falls back to entry 0. Example: 5 becomes
                                // 0, giving "MP3".
                                if( intCodecs < 0 ||  intCodecs >= mCdCodecs.length)
                                {
                                    intCodecs = 0;
                                }

                                // An unknown sampling-frequency index falls back to the last table
                                // entry, so that entry has to stay last when frequencies are
                                // added.
                                if( intSamplingFrequency < 0 ||  intSamplingFrequency >= mCdSamplingFrequency.length)
                                {
                                    intSamplingFrequency = mCdSamplingFrequency.length -1;
                                }

                                String strBitsPerSample = "";
                                // A bit depth of zero or less yields the empty label instead of
                                // "0bit".
                                if( intBitsPerSample > 0 )
                                {
                                    strBitsPerSample = Integer.toString(intBitsPerSample) + "bit";
                                }

                                // On success the slots carry play time, song length, volume and
                                // playback state, followed by codec, frequency and bit-depth
                                // labels as extra params.
                                callback.result(0,
                                                 durationSec,
                                                 intDuration,
                                                 volume,
                                                 intCdPlaybackState,
                                                 mCdCodecs[intCodecs],
                                                 mCdSamplingFrequency[intSamplingFrequency],
                                                 strBitsPerSample);
                            }
                        }
                        else if(intCdConnectionState == 0)
                        {
                            callback.result(12, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 1)
                        {
                            callback.result(8, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 4)
                        {
                            callback.result(10, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 6)
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                        else
                        {
                            callback.result(8, 0, 0, 0, 0);
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        // CD polling goes to the low-priority queue, while vTuner commands use mSendComdQueue.
        // offer does not block: with a full or null queue the task is not queued and the callback
        // never runs.
        if (mSendComdQueueLow != null) {
            if(mSendComdQueueLow.offer(runnable) == false)
            {
            }
        }
    }
    public void firstBrowse_vTuner(final TechnicsDevice technicsDevice, final String strPosition, final String strMode, final HifiDeviceCallback callback) {

        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                String strNavigation;
                String strNpath;

                VTunerMode enumTmp;
                enumTmp = VTunerMode.getEnum(strMode);
                if(enumTmp == VTunerMode.NORMAL) {
                    // For NORMAL, "root" resets the stored depth to 0. Any other position descends
                    // one level from the current depth.
                    if("root".equals(strPosition) == true){
                        strNavigation = VTunerCmdMode.ROOT.getValue();
                        strNpath = "0";
                        setHPositionOfCurrent(0);
                    }
                    else
                    {
                        strNavigation = VTunerCmdMode.NEXT.getValue();
                        strNpath = strPosition;
                        int intCurrent = getHPositionOfCurrent();
                        // This records which item was chosen at the current depth before
                        // descending. strPosition must then be a decimal integer, or parseInt
                        // throws inside the queued task.
                        mVTunerNormalBrowseRes[intCurrent].setNextCurrent(Integer.parseInt(strPosition));
                    }
                }
                else {
                    strNavigation = VTunerCmdMode.ROOT.getValue();
                    strNpath = "0";
                }


                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, strNpath, strMode);

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intBrowseState = res.getBrowseState();
                        // Browse state 0 is reported as 3 and state 1 as 30. Only other values go
                        // on to read the list.
                        if(intBrowseState == 0)
                        {
                            callback.result(3, 0, 0, 0, 0);
                        }
                        else if(intBrowseState == 1)
                        {
                            callback.result(30, 0, 0, 0, 0);
                        }
                        else
                        {
                            int intRemoteModeState = res.getRemoteModeState();
                            // Remote mode state 0 is reported as 14 without touching any stored
                            // browse state.
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int durationSec = 0;
                                enumTmp = VTunerMode.getEnum(strMode);
                                if(enumTmp == VTunerMode.NORMAL) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();
                                    int intHPositionOfCurrent = res.getHPositionOfCurrent();

                                    // Only depths 0 to 7 fit the per-level table. A depth outside
                                    // that range is reported as 3 and nothing is stored.
                                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                                    {
                                        callback.result(3, 0, 0, 0, 0);
                                        return;
                                    }

                                    setHPositionOfCurrent(intHPositionOfCurrent);
                                    // A new result for a level starts with offset 0. Paging
                                    // restarts from the first item whenever a level is re-entered.
                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerNormalBrowseRes[intHPositionOfCurrent] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }
                                else if(enumTmp == VTunerMode.FAVORITE) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerFavoriteBrowseRes[0] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }
                                else if(enumTmp == VTunerMode.SEARCH) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerSearchBrowseRes[0] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }


                                // For browse calls the second callback slot carries the total item
                                // count of the level, not a duration. If the mode matches none of
                                // the three cases, it stays 0 and success is still reported.
                                callback.result(0, durationSec, 0, 0, 0);
                            }
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    public void nextBrowse_vTuner(final TechnicsDevice technicsDevice, final int nextStartIndex, final String strMode, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                int getNextStartIndex;
                VTunerBrowseRes vTunerBrowseRes = null;
                int intHPositionOfCurrent = 0;

                VTunerMode enumTmp;
                int intCnt = 0;
                enumTmp = VTunerMode.getEnum(strMode);
                if(enumTmp == VTunerMode.NORMAL) {
                    intHPositionOfCurrent = getHPositionOfCurrent();
                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                    {
                        vTunerBrowseRes = null;
                    }
                    else
                    {
                        vTunerBrowseRes = mVTunerNormalBrowseRes[intHPositionOfCurrent];
                    }
                }
                else if(enumTmp == VTunerMode.FAVORITE) {
                    vTunerBrowseRes = mVTunerFavoriteBrowseRes[0];
                }
                else if(enumTmp == VTunerMode.SEARCH) {
                    vTunerBrowseRes = mVTunerSearchBrowseRes[0];
                }
                else {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                // A level that was never browsed, or a stored depth outside 0 to 7, is reported as
                // 1 without a request.
                if(vTunerBrowseRes == null)
                {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                intCnt = nextStartIndex;


                // The start index comes from the offset stored by the previous page or by
                // firstBrowse_vTuner.
                getNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();
                int intTotalItemNumberOfCurrent = vTunerBrowseRes.getTotalItemNumberOfCurrent();

                // The nextStartIndex argument is used as the number of items to fetch, not as a
                // start index. The start comes from the stored offset of the current level.
                // Example: total 50, stored offset 40, request 20 gives a count of 10.
                if( (intTotalItemNumberOfCurrent - getNextStartIndex) < intCnt)
                {
                    intCnt = intTotalItemNumberOfCurrent - getNextStartIndex;
                }

                // With a count of zero or less no request is sent. This happens once the stored
                // offset reaches the total. The callback then gets success with an empty item
                // array and the unchanged offset.
                if(intCnt>0)
                {
                    HifiResponseP res = rcNetRadioBrowseList(technicsDevice, getNextStartIndex, intCnt);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int intNumberOfListingItem = res.getNumberOfListingItem();

                                int offsetOfListingItem=getNextStartIndex;
                                VTunerMode enumTmp2;
                                enumTmp2 = VTunerMode.getEnum(strMode);
                                // Each returned item is stamped with the path to its level, the
                                // level depth and its absolute index. Callers identify items by
                                // these fields alone.
                                for(int i=0; i < intNumberOfListingItem ; i++)
                                {
                                    if(enumTmp2 == VTunerMode.NORMAL) {
                                        // Path slots 0 to depth-1 hold the item picked at each
                                        // upper level, as recorded in firstBrowse_vTuner. A level
                                        // with no stored result is written as 0.
                                        for(int j=0; j < intHPositionOfCurrent; j++)
                                        {
                                            if(mVTunerNormalBrowseRes[j] != null)
                                            {
                                                res.getUsbItem()[i].setPath(j, mVTunerNormalBrowseRes[j].getNextCurrent());
                                            }
                                            else
                                            {
                                                res.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                    }
                                    else if(enumTmp2 == VTunerMode.FAVORITE) {
                                        res.getUsbItem()[i].setPath(0, mVTunerFavoriteBrowseRes[0].getNextCurrent());
                                    }
                                    else if(enumTmp2 == VTunerMode.SEARCH) {
                                        res.getUsbItem()[i].setPath(0, mVTunerSearchBrowseRes[0].getNextCurrent());
                                    }

                                    res.getUsbItem()[i].setCurrentId(intHPositionOfCurrent);

                                    // The object id is the absolute position in the list: offset
                                    // 40 with i = 2 gives 42.
                                    res.getUsbItem()[i].setObjectId(offsetOfListingItem+i);
                                }

                                // The offset advances by the number of items the device actually
                                // returned, not by the number requested. A short reply is
                                // therefore fetched again from where it stopped on the next call.
                                vTunerBrowseRes.setOffsetofListItem(offsetOfListingItem + intNumberOfListingItem);
                                int currentStartIndex = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                                int intNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();


                                callback.result(0, currentStartIndex, intNextStartIndex, 0, 0, (Object[])res.getUsbItem());
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    // The reply for an exhausted list echoes the stored total and offset, so
                    // callers can see that nothing is left.
                    callback.result(0, intTotalItemNumberOfCurrent, getNextStartIndex, 0, 0, (Object[])new UsbItem[0]);
                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }


    public void getFolderMusicInfo(final TechnicsDevice technicsDevice, final int offsetOfListingItem, final int countOfListingItem, String strMode, final HifiDeviceCallback callback) {

        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                VTunerBrowseRes vTunerBrowseRes = null;
                int intHPositionOfCurrent=0;

                // countOfListingItem is an upper bound. It is cut down to the items remaining
                // after offsetOfListingItem.
                int intCnt = countOfListingItem;

                VTunerMode enumTmp2;
                enumTmp2 = VTunerMode.getEnum(strMode);
                if(enumTmp2 == VTunerMode.NORMAL) {
                    intHPositionOfCurrent = getHPositionOfCurrent();
                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                    {
                        vTunerBrowseRes = null;
                    }
                    else
                    {
                        vTunerBrowseRes = mVTunerNormalBrowseRes[intHPositionOfCurrent];
                    }
                }
                else if(enumTmp2 == VTunerMode.FAVORITE) {
                    vTunerBrowseRes = mVTunerFavoriteBrowseRes[0];
                }
                else if(enumTmp2 == VTunerMode.SEARCH) {
                    vTunerBrowseRes = mVTunerSearchBrowseRes[0];
                }
                else {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }
                if(vTunerBrowseRes == null)
                {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                int intTotalItemNumberOfCurrent = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                // The same clamp as in nextBrowse_vTuner applies, but the offset is the caller's
                // value, not the stored one. Example: total 30, offset 25, count 10 gives 5 items.
                if( (intTotalItemNumberOfCurrent - offsetOfListingItem) < intCnt)
                {
                    intCnt = intTotalItemNumberOfCurrent - offsetOfListingItem;
                }

                if(intCnt > 0)
                {
                    HifiResponseP res = rcNetRadioBrowseList(technicsDevice, offsetOfListingItem, intCnt);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int intNumberOfListingItem = res.getNumberOfListingItem();

                                int idx=offsetOfListingItem;

                                VTunerMode enumTmp3;
                                enumTmp3 = VTunerMode.getEnum(strMode);
                                for(int i=0; i < intNumberOfListingItem ; i++)
                                {
                                    if(enumTmp3 == VTunerMode.NORMAL) {
                                        for(int j=0; j < intHPositionOfCurrent; j++)
                                        {
                                            if(mVTunerNormalBrowseRes[j] != null)
                                            {
                                                res.getUsbItem()[i].setPath(j, mVTunerNormalBrowseRes[j].getNextCurrent());
                                            }
                                            else
                                            {
                                                res.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                    }
                                    else if(enumTmp3 == VTunerMode.FAVORITE) {
                                        res.getUsbItem()[i].setPath(0, mVTunerFavoriteBrowseRes[0].getNextCurrent());
                                    }
                                    else if(enumTmp3 == VTunerMode.SEARCH) {
                                        res.getUsbItem()[i].setPath(0, mVTunerSearchBrowseRes[0].getNextCurrent());
                                    }


                                    res.getUsbItem()[i].setCurrentId(intHPositionOfCurrent);
                                    res.getUsbItem()[i].setObjectId(idx+i);
                                }

                                // The stored offset is overwritten from the caller's offset. A
                                // later nextBrowse_vTuner therefore continues after this page.
                                vTunerBrowseRes.setOffsetofListItem(idx + intNumberOfListingItem);
                                int currentStartIndex = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                                int intNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();

                                callback.result(0, currentStartIndex, intNextStartIndex, 0, 0, (Object[])res.getUsbItem());
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    // The reply for a past-the-end or empty request echoes the total and the
                    // caller's offset.
                    callback.result(0, intTotalItemNumberOfCurrent, offsetOfListingItem, 0, 0, (Object[])new UsbItem[0]);
                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    public void chgMode_vTuner(final TechnicsDevice technicsDevice, final String strNavigation, final String strMode, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Mode changes always send position "0". The navigation code is passed through
                // unchanged.
                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, "0", strMode);

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intRemoteModeState = res.getRemoteModeState();
                        if(intRemoteModeState == 0)
                        {
                            callback.result(14, 0, 0, 0, 0);
                        }
                        else
                        {
                            VTunerMode.getEnum(strMode);

                            callback.result(0, 0, 0, 0, 0);
                        }
                    }
                    else {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void chgBrowseMode_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Without a device the task ends without calling the callback.
                if(technicsDevice == null)
                {
                    return;
                }

                // When the device is not on the VTUNER selector, success is reported and nothing
                // is sent.
                if(technicsDevice.getCurrentSelector() == Selector.VTUNER)
                {
                    String strMode = VTunerMode.NORMAL.getValue();
                    // "1" matches VTunerCmdMode.ROOT, sent in NORMAL mode with position "0".
                    HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, "1", "0", strMode);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                callback.result(0, 0, 0, 0, 0);
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void chgPlayerMode_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                if(technicsDevice == null)
                {
                    return;
                }

                if(technicsDevice.getCurrentSelector() == Selector.VTUNER)
                {
                    String strMode = VTunerMode.NORMAL.getValue();
                    // "0" matches VTunerCmdMode.PLAY, sent in NORMAL mode with position "0".
                    HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, "0", "0", strMode);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {

                                callback.result(0, 0, 0, 0, 0);
                            }
                        }

                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void prevLayerBrowse_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                // "3" matches VTunerCmdMode.PREV. Going up a level always sends position "0".
                String strNavigation = "3";
                String strPosition = "0";

                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, strPosition, VTunerMode.NORMAL.getValue());

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intRemoteModeState = res.getRemoteModeState();
                        if(intRemoteModeState == 0)
                        {
                            callback.result(14, 0, 0, 0, 0);
                        }
                        else
                        {
                            int durationSec = 0;
                            int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();
                            int intHPositionOfCurrent = res.getHPositionOfCurrent();
                            // The depth is taken from the device reply, so the local depth follows
                            // the device after going up. The paging offset of that level is not
                            // reset here.
                            setHPositionOfCurrent(intHPositionOfCurrent);
                            durationSec = intTotalItemNumberOfCurrent;


                            // As with firstBrowse_vTuner, the second slot carries the item count
                            // of the level now shown.
                            callback.result(0, durationSec, 0, 0, 0);
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }

                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }



    /**
     * Each mode carries a fixed string value, "0" to "3" in declaration order, which getValue
     * returns unchanged.
     */
    /**
     * Navigation codes passed as the first string argument of rcNetRadioBrowseCmd.
     */
    private enum VTunerCmdMode {
        PLAY("0"),
        ROOT("1"),
        NEXT("2"),
        PREV("3");

        private String mValue;

        VTunerCmdMode(String value){
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
    }

	//--------------------------------------------------------------------------

	/***********************************************************************/
	/**
	 * Cancel browsing
	 */
	public void cancelBrowse_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		// Only a non-null device that is not a vTuner is rejected. A null device is still queued
		// and passed to rcNetRadioBrowseCancel.
		if ( null != device && !device.isVTuner() ) { return; }
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// Order matters. Errors win, then power 0 gives 9, any power other than 10 gives
				// 11, and only at power 10 does remote mode 0 give 14.
				HifiResponseP response = rcNetRadioBrowseCancel(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				// 電源OFF
				else if ( response.getPowerState() == 0 ) callback.result( 9, 0, 0, 0, 0 );
				// 想定外の電源状態
				else if ( (response.getPowerState() != 0) && (response.getPowerState() != 10) ) callback.result( 11, 0, 0, 0, 0 );
				else if ( response.getRemoteModeState() == 0 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		// When the queue is null or offer() finds it full, the command is dropped and the callback
		// is never called.
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Cancel the given net radio mode
	 */
	public void cancelMode_vTuner(TechnicsDevice device, final String mode, final HifiDeviceCallback callback) {
		if ( null != device && !device.isVTuner() ) { return; }
		// The anonymous Runnable captures this final copy because the parameter itself is not
		// declared final.
		final TechnicsDevice device_ = device;
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = netRadioModeCancel(device_, mode);
				// States 2, 3 and 4 all report plain failure (1), and 10 reports 14. Every other
				// state counts as success.
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REG_FULL ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_SAME_CONTENT ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_OTHER ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REMOTE_MODE ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}


	/**
	 * This method has no vTuner type check, unlike the cancel methods.
	 */
	public void addFavorite_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// States 3, 2 and 4 map to 15, 16 and 17, and 10 maps to 14. Any other state is
				// success. Delete and delete-all use the same mapping.
				HifiResponseQ response = rcFavoriteAdd(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REG_FULL ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_SAME_CONTENT ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_OTHER ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REMOTE_MODE ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	public void delFavorite_vTuner(final TechnicsDevice device, final int index, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoriteDel(device, index);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REG_FULL ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_SAME_CONTENT ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_OTHER ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REMOTE_MODE ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	public void delAllFavorite_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoriteAllDel(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REG_FULL ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_SAME_CONTENT ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_OTHER ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == HifiResponseQ.STATE_REMOTE_MODE ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Search
	 */
	public void searchKeyword_vTuner(final TechnicsDevice device, final String keyword, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseR response =  searchKeyword( device, keyword );
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else {
					// A result of 0 is success and 1 maps to 18. Every other value maps to 14.
					int searchResults = response.getSearchResults();
					if ( searchResults == 0 ) callback.result( 0, 0, 0, 0, 0 );
					else if ( searchResults == 1 ) callback.result( 18, 0, 0, 0, 0 );
					else callback.result( 14, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/**
	 * Play a net radio item directly
	 */
	public void playRadioDirect(final TechnicsDevice technicsDevice, final int currentList, final int selContent, final int[] numberSet, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcNetRadioDirectPlay(technicsDevice, currentList, selContent, numberSet);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					// States 0 and 1 are both success and 10 maps to 14. Any other value maps to
					// 19.
					int state = response.getState();
					if 			(state == HifiResponseQ.STATE_PROCESSED)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == HifiResponseQ.STATE_COMPLETION)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == HifiResponseQ.STATE_REMOTE_MODE) callback.result( 14, 0, 0, 0, 0 );
					else 	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Play a favorite
	 */
	public void playRadioFavorite(final TechnicsDevice technicsDevice, final int playNo, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoritePlay(technicsDevice, playNo);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					int state = response.getState();
					if 			(state == HifiResponseQ.STATE_PROCESSED)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == HifiResponseQ.STATE_COMPLETION)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == HifiResponseQ.STATE_REMOTE_MODE) callback.result( 14, 0, 0, 0, 0 );
					else 	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Play a search result
	 */
	public void playRadioSearch(final TechnicsDevice technicsDevice, final int searchNumber, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcSearchPlay(technicsDevice, searchNumber);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					int state = response.getState();
					if 			(state == HifiResponseQ.STATE_PROCESSED)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == HifiResponseQ.STATE_COMPLETION)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == HifiResponseQ.STATE_REMOTE_MODE) callback.result( 14, 0, 0, 0, 0 );
					else   	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

	/***********************************/
	/* VTunerPlayback                  */
	/***********************************/
	public void getPlayingInfo_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
	{
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// vTuner playback counts as valid only at power state 10. Spotify uses 11.
				HifiResponseH1 response = rcGetSelPlayingInfo_vTuner(technicsDevice);

				// Status check
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				// HiFi is OFF
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				// unexpected Power state
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					int state = response.getVTunerPlaybackState();
					// The playback state is stored before the codec and frequency lookups, so it
					// updates even when those fall back to defaults.
					setVTunerPlaybackState(state);
			        /*コーデック*/
					int codecNumber = response.getCodecs();
					// An out-of-range codec index falls back to slot 7, which holds "", so an
					// unknown codec reads as empty rather than throwing
					// ArrayIndexOutOfBoundsException. For example, 8 gives "FLAC" and 30 gives "".
					// Slots 14 to 19 are also "", and 3 and 4 both give "LPCM".
					if ( codecNumber < 0 || codecNumber >= mCodecs_vTuner.length ){
						codecNumber = 7;
					}
					mCodec_vTuner		= mCodecs_vTuner[codecNumber];

			        /*サンプリング周波数*/
					if (TextUtils.isEmpty(mCodec_vTuner) ) {
						mSamplingFreq_vTuner = "";
					}else{
						int freqNumber = response.getSamplingFreq();
						// Same guard for the frequency table: an out-of-range index is replaced by
						// 15 instead of throwing.
						if ( freqNumber < 0 || freqNumber >= mSamplingFrequency_vTuner.length ){
							freqNumber = 15;
						}
						mSamplingFreq_vTuner = mSamplingFrequency_vTuner[freqNumber];
					}
					int playTime = response.getPlayTime();
					int playLength = response.getPlaySongLength();
					// The response reports volume counted down from the device maximum. For
					// example, a maximum of 100 and a reported 30 give 70.
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					setPlayInfoID(response.getPlayInfoID());
					// Here lp2 is play time, tp2 is song length, vp2 is volume and up2 is playback
					// state. Other playback callbacks put volume in tp2.
					callback.result( 0, playTime, playLength, volume, state );
				}
			}
		};
		// Status polling goes on mSendComdQueueLow, apart from the command queue used by the other
		// methods.
		if ( null != mSendComdQueueLow ){
			if ( ! mSendComdQueueLow.offer(comd) ) {
			}
		}
	}
	/**
	 * Selection of play/pause
	 */
	public void play_vTuner(final TechnicsDevice technicsDevice, HifiDeviceCallback callback){
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH1 response = rcSelPlayPause_vTuner(technicsDevice);
				// ステータス解析
				if ( response.isError() ) {
					// This error call passes one extra value, so objects has one element here and
					// is empty on the other paths.
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					// Volume goes in tp2 here, not vp2 as in getPlayingInfo_vTuner. Callers must
					// read it by method.
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of play/pause
	 */
	public void pause_vTuner(final TechnicsDevice technicsDevice, HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// This sends the same command as play_vTuner, so the device's current state
				// decides whether it plays or pauses.
				HifiResponseH1 response = rcSelPlayPause_vTuner(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0);
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of stop
	 */
	public void stop_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH1 response = rcSelStop_vTuner(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

	/***********************************/
	/* Spotify                         */
	/***********************************/

	public void getPlayingInfoSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
	{
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// Spotify responses count as valid only at power state 11. Anything else but 0
				// reports 11.
				HifiResponseH2 response = rcGetSelPlayingInfo_Spotify(technicsDevice);

				// Status check
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				// HiFi is OFF
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				// unexpected Power state
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					int state = response.getSpotifyPlaybackState();
					setSpotifyPlaybackState(state);
					// Repeat and shuffle are refreshed on every successful poll. The codec ID is
					// not set here, only by the play, pause, stop and seek commands.
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					int playTime = response.getPlayTime();
					int playLength = response.getPlaySongLength();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					setSpotifyPlayID(response.getSpotifyPlayID());
					// The argument layout matches getPlayingInfo_vTuner: time, length, volume,
					// state.
					callback.result( 0, playTime, playLength, volume, state );
				}
			}
		};
		if ( null != mSendComdQueueLow ){
			if ( ! mSendComdQueueLow.offer(comd) ) {
			}
		}
	}
	/**
	 * Selection of play/pause
	 */
	public void playSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback){
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH2 response = rcSelPlayPause_Spotify(technicsDevice);
				// ステータス解析
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of play/pause
	 */
	public void pauseSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// This is the same toggle command as playSpotify.
				HifiResponseH2 response = rcSelPlayPause_Spotify(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0);
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of stop
	 */
	public void stopSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH2 response = rcSelStop_Spotify(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Seek select.
	 */
	public void seekSpotify(final TechnicsDevice technicsDevice, final int seekSecond, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// After a seek, the returned play time is whatever the device reports, which need
				// not equal seekSecond.
				HifiResponseH2 response = rcSeekPlay_Spotify(technicsDevice, seekSecond);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

    /**
     * @param data
     *            TechnicsData
     * @param callback
     *            コールバック
     */
    public void skipBSpotify(final TechnicsDevice data, final HifiDeviceCallback callback) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseH2 resp = rcSelBSkip_Spotify(data);
                if (resp.isError()) {
                    // Status codes: 1 request failed, 9 power state 0, 11 power state other than
                    // 11, 0 success with result2 = play time and result3 = converted volume. Only
                    // this error call passes a value in result5: a single 0.
                    callback.result(1, 0, 0, 0, 0, 0);
                }
                else if(resp.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                }
                else if (resp.getPowerState() != 11)
                {
                    callback.result(11, 0, 0, 0, 0);
                }
                else {
                    // Cached state is updated before the callback, so the listener reads the new
                    // values.
                    setSpotifyPlaybackState(resp.getSpotifyPlaybackState());
                    setRepeatStat(resp.getRepeatStat());
                    setShuffleStat(resp.getShuffleStat());
                    setCodecID(resp.getCodecID());

                    int playTime = resp.getPlayTime();
                    // The device reports volume counted down from the maximum, so it is inverted
                    // here. Example: maximum 100 and reported 30 give 70.
                    int digaVolume = data.getVolumeMax() - resp.getVolume();
                    setVolume(digaVolume);
                    callback.result(0, playTime, digaVolume, 0, 0);
                }
            }
        };
        // With no queue the command is dropped and the callback never runs. offer() does not
        // block; if the queue refuses the command, it is also dropped without a result.
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * @param data
     *            TechnicsData
     * @param callback
     *            コールバック
     */
    public void skipFSpotify(final TechnicsDevice data, final HifiDeviceCallback callback) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseH2 resp = rcSelFSkip_Spotify(data);
                if (resp.isError()) {
                    callback.result(1, 0, 0, 0, 0, 0);
                }
                else if(resp.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                }
                else if (resp.getPowerState() != 11)
                {
                    callback.result(11, 0, 0, 0, 0);
                }
                else {
                    setSpotifyPlaybackState(resp.getSpotifyPlaybackState());
                    setRepeatStat(resp.getRepeatStat());
                    setShuffleStat(resp.getShuffleStat());
                    setCodecID(resp.getCodecID());

                    int playTime = resp.getPlayTime();
                    int digaVolume = data.getVolumeMax() - resp.getVolume();
                    setVolume(digaVolume);
                    callback.result(0, playTime, digaVolume, 0, 0);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Spotifyの曲情報取得をキャンセルする
     */
    public void cancelGetSongInfoSpotify() {mCancelGetSongInfoSpotify = true;}

    /**
     * 曲情報取得
     * @param data TechnicsDevice
     * @param callback コールバック
     */
    public void getSongInfoSpotify(final TechnicsDevice data, final Selector selector, final HifiDeviceCallback callback) {
        mCancelGetSongInfoSpotify = false;
        // Results arrive as result1 = 0 (success) or 1 (failure) and result2 = item ID: 1 title, 2
        // album, 3 artist, 4 album art URL, 5 complete. On success the text is the single element
        // of result5.
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                //Song Title (ID 1)
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI resp;
                // Spotify and vTuner use the keep-alive variants of each request. Every other
                // selector uses the plain ones.
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelTitleWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelTitle(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 1, 0, 0, 0);
                    // After a failed item, wait 400 ms before sending the next request for the
                    // following item.
                    Util.sleep(400);
                }
                else {
                    String songTitle = resp.getValue();
                    callback.result(0, 1, 0, 0, 0, songTitle);
                }
                // Cancellation is checked only between items, so a request already sent still
                // completes and reports. Once the flag is set, the run returns before the next
                // request and never reports ID 5.
                if (mCancelGetSongInfoSpotify) return;

                //Album (ID 2)
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelAlbumWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelAlbum(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 2, 0, 0, 0);
                    Util.sleep(400);
                }
                else {
                    String album = resp.getValue();
                    callback.result(0, 2, 0, 0, 0, album);
                }
                if (mCancelGetSongInfoSpotify) return;

                //Artist (ID 3)
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelArtistWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelArtist(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 3, 0, 0, 0);
                    Util.sleep(400);
                }
                else {
                    String artist = resp.getValue();
                    callback.result(0, 3, 0, 0, 0, artist);
                }
                if (mCancelGetSongInfoSpotify) return;

                //Album art (ID 4)
                HifiResponseT resp2 = getSelUrlAlbumArt(data, selectorSendCode, 0);
                if (resp2.isError()) {
                    callback.result(1, 4, 0, 0, 0);
                }
                else {
                    int flag = resp2.getRemainingDataFlag();
                    byte[] stringByte = resp2.getStringByte();
                    // A non-zero flag means the URL continues in a second response
                    if (flag != 0) {
                        ByteBuffer byteBuf;
                        if (stringByte == null) {
                            // A null first part becomes an empty buffer, so a joined result is
                            // still built from the second part alone.
                            byteBuf = ByteBuffer.allocate(0);
                        }
                        else {
                            byteBuf = ByteBuffer.allocate(stringByte.length);
                            byteBuf.put(stringByte);
                        }

                        // Checked again before the second album art request, so a cancel between
                        // the two parts skips it.
                        if (mCancelGetSongInfoSpotify) return;
                        resp2 = getSelUrlAlbumArt(data, selectorSendCode, 1);
                        if (resp2.isError()) {
                            callback.result(1, 4, 0, 0, 0);
                        }
                        else {
                            flag = resp2.getRemainingDataFlag();
                            stringByte = resp2.getStringByte();
                            // A missing second part is reported as failure, even if the first part
                            // had bytes.
                            if (stringByte == null) {
                                callback.result(1, 4, 0, 0, 0);
                            }
                            else {
                                if (byteBuf != null) {
                                    byteBuf.flip();
                                    // The flip is needed because put() left the position at the
                                    // end of the first part. Without it, remaining() would be 0
                                    // and the joined URL would hold only the second part. Example:
                                    // a 10-byte first part and a 5-byte second part give a 15-byte
                                    // buffer, first part first.
                                    ByteBuffer joined = ByteBuffer.allocate(byteBuf.remaining() + stringByte.length);
                                    joined.put(byteBuf);
                                    joined.put(stringByte);
                                    stringByte = joined.array();
                                    // Decoding uses the platform default charset, so the URL text
                                    // depends on the runtime's default encoding.
                                    String albArtWork = new String(stringByte, 0, stringByte.length, Charset.defaultCharset());
                                    callback.result(0, 4, 0, 0, 0, albArtWork);
                                }
                                else {
                                    callback.result(1, 4, 0, 0, 0);
                                }
                            }
                        }
                    }
                    else {
                        if (stringByte == null) {
                            // Success with no text argument means the device returned no album art
                            // URL.
                            callback.result(0, 4, 0, 0, 0);
                        }
                        else {
                            String albArtWork = new String(stringByte, 0, stringByte.length, Charset.defaultCharset());
                            callback.result(0, 4, 0, 0, 0, albArtWork);
                        }
                    }
                }
                //Complete (ID 5)
                callback.result(0, 5, 0, 0, 0);
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * 電源関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getPowerSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcGetInfoPower(data);
                if (resp.isError()) {
                    // The boolean tells the listener whether this was a get (true) or a set
                    // (false).
                    onPowerSettingData(1, true, null);
                }
                else {
                    onPowerSettingData(0, true, new SettingDataPower(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Power関連の設定値を取得します。
     * @param data TechnicsData
     * @param callback コールバック
     */
    public void getPowerSettingData(final TechnicsDevice data, final HifiDeviceCallback callback) {
        // A null device or callback reports failure at once instead of queuing a command.
        if (data == null || callback == null) {
            callbackResult(callback, 1, 0, 0, 0, 0);
            return;
        }
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcGetInfoPower(data);
                if (resp.isError()) {
                    callbackResult(callback, 1, 0, 0, 0, 0);
                }
                else {
                    SettingDataPower settingData = new SettingDataPower(resp);
                    int powerState = settingData.getPowerState();
                    int type = settingData.getNetstandby();
                    // On success result2 is the power state and result3 is the network standby
                    // value.
                    callbackResult(callback, 0, powerState, type, 0, 0);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * 電源関連の設定値を設定します。
     * @param data TechnicsData
     * @param power 設定値
     */
    public void setPowerSettingData(final TechnicsDevice data, final int power) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcSetInfoPower(data, power);
                if (resp.isError()) {
                    onPowerSettingData(1, false, null);
                }
                else {
                    onPowerSettingData(0, false, new SettingDataPower(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Bluetooth ペアリング状態取得処理
     * Bluetooth ペアリング時に呼び出す
     * @param data TechnicsData
     */
    private void procBluetoothPairing(final TechnicsDevice data) {
        // Polling starts at once and repeats every 600 ms on the Timer's own thread. The Timer
        // only queues commands; the requests themselves run from the command queue.
        if (mTimerBluetoothPairing == null) {
            // タイマー生成(タイマータスク = 600ms 周期)
            mTimerBluetoothPairing = new Timer(  );
            mTimerBluetoothPairing.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Skips this tick while an earlier poll is still queued or running, so at most
                    // one Bluetooth status request is pending at a time.
                    if (!mProcBluetoothPairing) {
                        mProcBluetoothPairing = true;
                        Runnable cmd = new Runnable() {
                            @Override
                            public void run() {
                                HifiResponseJ2 resp = rcGetInfoBluetooth(data);
                                if (resp.isError()) {
                                    // An error reports the state carried by the failed response
                                    // and keeps the timer running, so polling retries on the next
                                    // tick.
                                    onBluetoothConnected(1, resp.getBluetoothState());
                                }
                                else {
                                    int btState = resp.getBluetoothState();
                                    onBluetoothConnected(0, btState);
                                    // States 2 and 3 end the polling
                                    if (btState == SettingDataBluetooth.GET_LINKING || btState == SettingDataBluetooth.GET_CONNECTION) {
                                        // The timer is also set to null so a later pairing request
                                        // can create a fresh timer. The null check at the top of
                                        // this method blocks a second one while this one lives.
                                        mTimerBluetoothPairing.cancel();
                                        mTimerBluetoothPairing = null;
                                    }
                                }
                                // Cleared only when the command has run, so the next 600 ms tick
                                // can queue another poll.
                                mProcBluetoothPairing = false;
                            }
                        };
                        if (mSendComdQueue != null) {
                            mSendComdQueue.offer(cmd);
                        }
                    }
                }
            }, 0, 600);
        }
    }

    /**
     * Bluetooth 関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getBluetoothSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ2 resp = rcGetInfoBluetooth(data);
                if (resp.isError()) {
                    onGetBluetoothSettingData(1, true, null);
                }
                else {
                    onGetBluetoothSettingData(0, true, new SettingDataBluetooth(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Bluetooth 関連の設定値の設定を行います。
     * @param data TechnicsData
     * @param type 設定タイプ
     * @param val 設定値
     */
    public void setBluetoothSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ2 resp = rcSetInfoBluetooth(data, type, val);
                if (resp.isError()) {
                    onSetBluetoothSettingData(1, false, type, null);
                }
                else {
                    onSetBluetoothSettingData(0, false, type, new SettingDataBluetooth(resp));
                    if (type == SettingDataBluetooth.SET_PAIRING) {
                        // Only a successful set of type 0 starts pairing-state polling.
                        procBluetoothPairing( data );
                    }
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Sound関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getSoundSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp;
                resp = rcGetInfoSound(data);
                if (resp.isError()) {
                    onGetSoundSettingData(1, null);
                }
                else {
                    onGetSoundSettingData(0, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Sound関連の設定値を設定します。
     * @param data TechnicsData
     * @param type 設定種類
     * @param val 設定値
     */
    public void setSoundSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp = rcSetInfoSound(data, type, val);
                if (resp.isError()) {
                    onSetSoundSettingData(1, type, null);
                }
                else {
                    onSetSoundSettingData(0, type, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * LAPC 状態取得処理
     * LAPC 測定開始時に呼び出す
     * @param data TechnicsData
     * @see HifiDeviceManager#startLAPC(TechnicsDevice)
     */
    private void procLAPC(final TechnicsDevice data) {
        if (mTimerLAPC == null) {
            // タイマー生成(タイマータスク = 600ms 周期)
            mTimerLAPC = new Timer(  );
            mTimerLAPC.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Same single-pending-poll guard as the Bluetooth pairing timer.
                    if (!mProcLAPC) {
                        mProcLAPC = true;
                        Runnable cmd = new Runnable() {
                            @Override
                            public void run() {
                                HifiResponseJ3 resp = rcGetInfoSound(data);
                                if (resp.isError()) {
                                    // An error keeps the timer running, so LAPC polling retries on
                                    // the next tick.
                                    onSoundProgressLAPC(1, resp.getLapcCondition(), 0);
                                }
                                else {
                                    int condition = resp.getLapcCondition();
                                    int percentage = resp.getLapcProgress();
                                    onSoundProgressLAPC(0, condition, percentage);
                                    // Conditions 0 and 2 end the polling, others end it at 100%
                                    if (condition == SettingDataSound.GET_LAPC_CONDITION_STOP || condition == SettingDataSound.GET_LAPC_CONDITION_ERROR) {
                                        mTimerLAPC.cancel();
                                        mTimerLAPC = null;
                                    }
                                    else if (percentage == 100) {
                                        mTimerLAPC.cancel();
                                        mTimerLAPC = null;
                                    }
                                }
                                mProcLAPC = false;
                            }
                        };
                        if (mSendComdQueue != null) {
                            mSendComdQueue.offer(cmd);
                        }
                    }
                }
            }, 0, 600);
        }
    }

    /**
     * LAPC 測定開始処理
     * @param data TechnicsData
     */
    public void startLAPC(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                // Setting sound type 1 to value 0 starts LAPC; stopLAPC sends value 1. Progress
                // polling starts only if the start command succeeds.
                HifiResponseJ3 resp = rcSetInfoSound(data, SettingDataSound.SET_LAPC_ACTION, SettingDataSound.SET_LAPC_ACTION_START);
                if (resp.isError()) {
                    onSetSoundSettingData(1, SettingDataSound.SET_LAPC_ACTION, null);
                }
                else {
                    onSetSoundSettingData(0, SettingDataSound.SET_LAPC_ACTION, new SettingDataSound(resp));
                    procLAPC(data);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * LAPC 測定終了処理
     * @param data TechnicsData
     */
    public void stopLAPC(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp = rcSetInfoSound(data, SettingDataSound.SET_LAPC_ACTION, SettingDataSound.SET_LAPC_ACTION_STOP);
                if (resp.isError()) {
                    onSetSoundSettingData(1, SettingDataSound.SET_LAPC_ACTION, null);
                }
                else {
                    onSetSoundSettingData(0, SettingDataSound.SET_LAPC_ACTION, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * DHCP有効時のネットワーク設定値を取得します。
     * @param data TechnicsData
     */
    public void getNetworkDhcpOnSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ4 resp;
                resp = rcGetInfoNetworkDhcpOn(data);
                if (resp.isError()) {
                    onNetworkDhcpOnSettingData(1, true, null);
                }
                else {
                    onNetworkDhcpOnSettingData(0, true, new SettingDataNetworkDhcpOn(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * DHCP無効時のネットワーク設定値を取得します。
     * @param data TechnicsData
     */
    public void getNetworkDhcpOffSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ5 resp;
                resp = rcGetInfoNetworkDhcpOff(data);
                if (resp.isError()) {
                    onNetworkDhcpOffSettingData(1, true, null);
                }
                else {
                    onNetworkDhcpOffSettingData(0, true, new SettingDataNetworkDhcpOff(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * フレンドリー名を取得します。
     * @param data TechnicsData
     */
    public void getFriendlyInfo(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetFriendlyInfo(data);
                if (resp.isError()) {
                    onFriendlyInfoSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onFriendlyInfoSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * フレンドリー名を設定します。
     * @param data TechnicsData
     * @param friendly フレンドリー名
     */
    public void setFriendlyInfo(final TechnicsDevice data,final String friendly) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ10 resp = rcSetInfoFriendlyName(data,friendly);
                if (resp.isError()) {
                    // The first argument carries the error status. Both branches also pass the
                    // response's own OK flag.
                    onResultSetFriendlyInfo(1, resp.isOK());
                }
                else {
                    onResultSetFriendlyInfo(0, resp.isOK());
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * SSIDを取得します。
     * @param data TechnicsData
     */
    public void getSsidInfo(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetSsidInfo(data);
                if (resp.isError()) {
                    onSsidSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onSsidSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * プロキシサーバアドレスを取得します。
     * @param data TechnicsData
     */
    public void getProxyAddress(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetProxyInfo(data);
                if (resp.isError()) {
                    onProxyAddressSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onProxyAddressSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getSetupSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ6 resp = rcGetInfoSetup(data);
                if (resp.isError()) {
                    onGetSetupSettingData(1, null);
                }
                else {
                    onGetSetupSettingData(0, new SettingDataSetup(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値を設定します。
     * @param data TechnicsData
     * @param type 設定種類
     * @param val 設定値
     */
    public void setSetupSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ6 resp = rcSetInfoSetup(data, type, val);
                if (resp.isError()) {
                    onSetSetupSettingData(1, type, null);
                }
                else {
                    onSetSetupSettingData(0, type, new SettingDataSetup(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値(その2)を取得します。
     * @param data TechnicsData
     */
    public void getSetup2SettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ11 resp = rcGetInfoSetup2(data);
                if (resp.isError()) {
                    onGetSetup2SettingData(1, null);
                }
                else {
                    onGetSetup2SettingData(0, new SettingDataSetup2(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

	public void setSetup2SettingData(TechnicsDevice technicsDevice, int command, int parameter) {
		final TechnicsDevice device = technicsDevice;
		final int val1 = command;
		final int val2 = parameter;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ11 result = rcSetInfoSetup2(device, val1, val2);
				// On error the data is null. The command number is still passed, so the handler
				// can tell which setting failed.
				if (result.isError()) {
					onSetSetup2SettingData(1, val1, null);
				} else {
					onSetSetup2SettingData(0, val1, new SettingDataSetup2(result));
				}
			}
		};
		// If no queue is set, or the queue refuses the task, the task never runs and no callback
		// or on... handler fires. The same holds for every enqueue in this class.
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
		return;
	}

	public void getSetup3SettingData(TechnicsDevice technicsDevice) {
		final TechnicsDevice device = technicsDevice;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ12 result = rcGetInfoSetup3(device);
				if (result.isError()) {
					onGetSetup3SettingData(1, null);
				} else {
					onGetSetup3SettingData(0, new SettingDataSetup3(result));
				}
			}
		};
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
		return;
	}

	public void setSetup3SettingData(TechnicsDevice technicsDevice, int command, int parameter) {
		final TechnicsDevice device = technicsDevice;
		final int val1 = command;
		final int val2 = parameter;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ12 result = rcSetInfoSetup3(device, val1, val2);
				if (result.isError()) {
					onSetSetup3SettingData(1, val1, null);
				} else {
					onSetSetup3SettingData(0, val1, new SettingDataSetup3(result));
				}
			}
		};
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
		return;
	}

	public void getSetup4SettingData(TechnicsDevice technicsDevice) {
		final TechnicsDevice device = technicsDevice;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ13 result = rcGetInfoSetup4(device);
				if (result.isError()) {
					onGetSetup4SettingData(1, null);
				} else {
					onGetSetup4SettingData(0, new SettingDataSetup4(result));
				}
			}
		};
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
		return;
	}

	public void setSetup4SettingData(TechnicsDevice technicsDevice, int command, int parameter) {
		final TechnicsDevice device = technicsDevice;
		final int val1 = command;
		final int val2 = parameter;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ13 result = rcSetInfoSetup4(device, val1, val2);
				if (result.isError()) {
					onSetSetup4SettingData(1, val1, null);
				} else {
					onSetSetup4SettingData(0, val1, new SettingDataSetup4(result));
				}
			}
		};
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
		return;
	}

	public void setRepeatSpotify(final TechnicsDevice technicsDevice, final int repeat, final HifiDeviceCallback callback) {
		if (technicsDevice != null && callback != null) {
			// The repeat value must be 0 or 2. Anything else fails on the caller's thread without
			// sending.
			if(repeat != SettingDataSetup3.SET_SPOTIFY_REPEAT_OFF && repeat != SettingDataSetup3.SET_SPOTIFY_REPEAT_ALL) {
				callback.result(1, 0, 0, 0, 0);
				return;
			}
	
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Repeat is written through the setup 3 command with command number 5.
					HifiResponseJ12 result = rcSetInfoSetup3(technicsDevice, SettingDataSetup3.SET_SPOTIFY_REPEAT, repeat);
					if (result.isError()) {
						callback.result(1, 0, 0, 0, 0);
					} else {
						SettingDataSetup3 setupData = new SettingDataSetup3(result);
						callback.result(0, 0, 0, 0, 0, setupData);
					}
				}
			};
			if (mSendComdQueue != null) {
				if(!mSendComdQueue.offer(task)){
				}
			}
		} else {
			// With a null device and a non-null callback, the error is reported at once. With a
			// null callback nothing is reported.
			if (callback != null) {
				callback.result(1, 0, 0, 0, 0);
			}
		}
	}

	public void setShuffleSpotify(final TechnicsDevice technicsDevice, final int shuffle, final HifiDeviceCallback callback) {
		if (technicsDevice != null && callback != null) {
			// The shuffle value must be 0 or 1. Anything else fails on the caller's thread without
			// sending.
			if(shuffle != SettingDataSetup3.SET_SPOTIFY_SHUFFLE_OFF && shuffle != SettingDataSetup3.SET_SPOTIFY_SHUFFLE_ON) {
				callback.result(1, 0, 0, 0, 0);
				return;
			}
	
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Shuffle is written through the setup 3 command with command number 6.
					HifiResponseJ12 result = rcSetInfoSetup3(technicsDevice, SettingDataSetup3.SET_SPOTIFY_SHUFFLE, shuffle);
					if (result.isError()) {
						callback.result(1, 0, 0, 0, 0);
					} else {
						SettingDataSetup3 setupData = new SettingDataSetup3(result);
						callback.result(0, 0, 0, 0, 0, setupData);
					}
				}
			};
			if (mSendComdQueue != null) {
				if(!mSendComdQueue.offer(task)){
				}
			}
		} else {
			if (callback != null) {
				callback.result(1, 0, 0, 0, 0);
			}
		}
	}

	public void getInfoDlnaCodec(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ8 result = rcGetInfoDlnaCodec(technicsDevice);
				if (result.isError()) {
					callback.result(1, 0, 0, 0, 0);
				} else {
					String[] dlnaCodec = new String[4];
					int codecId = result.getCodecs();
					int samplingFreq = result.getSamplingFrequency();
					int bitDepth = result.getBits();
					int bitrate = result.getBitRate();

					// An out-of-range codec id falls back to index 7, which holds an empty name,
					// so the text is blank rather than an exception being thrown. The callback's
					// val1 still carries the raw id from the device, not this clamped one.
					if(codecId < 0 || codecId >= mCodecs.length) {
						codecId = 7;
					}

					// An out-of-range sampling frequency index falls back to 15 in
					// mDlnaSamplingFrequency, so the lookup below cannot go out of bounds.
					if(samplingFreq < 0 || samplingFreq >= mDlnaSamplingFrequency.length) {
						samplingFreq = 15;
					}

					dlnaCodec[0] = mCodecs[codecId]; 							//codec name
					dlnaCodec[1] = mDlnaSamplingFrequency[samplingFreq];  		//sample rate
					// A zero bit depth or bitrate gives an empty string instead of "0bit" or
					// "0kbps". For example, 24 becomes "24bit" and 320 becomes "320kbps".
					if(bitDepth == 0) {
						dlnaCodec[2] = "";										//bit depth
					} else {
						dlnaCodec[2] = bitDepth + "bit";
					}
					if(bitrate == 0) {
						dlnaCodec[3] = "";										//bitrate
					} else {
						dlnaCodec[3] = bitrate + "kbps";
					}

					// The cast passes the array as the varargs array itself, so obj[0] to obj[3]
					// hold codec name, sample rate, bit depth and bitrate.
					callback.result(0, result.getCodecs(), 0, 0, 0, (Object[]) dlnaCodec);
				}
			}
		};

		// DLNA codec and Spotify selection queries go on the low queue; every other request here
		// uses mSendComdQueue.
		if (mSendComdQueueLow != null) {
			if(!mSendComdQueueLow.offer(task)){
			}
		}
	}

	public void getSelInfoSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseH2 result = rcGetSelInfo_Spotify(technicsDevice);
				if (result.isError()) {
					callback.result(1, 0, 0, 0, 0);
				} else {
					// On success val1 is the power state and val2 is the codec id.
					callback.result(0, result.getPowerState(), result.getCodecID(), 0, 0);
				}
			}
		};

		if (mSendComdQueueLow != null) {
			if(!mSendComdQueueLow.offer(task)){
			}
		}
	}

	private void getBluetoothMac(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseJ9 result = rcGetInfoBluetoothMAC(technicsDevice);
				if (result.isError()) {
					callback.result(1, 0, 0, 0, 0);
				} else {
					String[] mac = new String[1];
					mac[0] = result.getMacAddress();
					// The MAC address string is delivered as obj[0].
					callback.result(0, 0, 0, 0, 0, (Object[]) mac);
				}
			}
		};

		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

	private void getFunction(final TechnicsDevice device, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseV result = getFunction(device);
				if (result.isError()) {
					callback.result(1, 0, 0, 0, 0);
				} else {
					// The array has 10 slots but only indices 0 to 5 are filled; the rest stay
					// null. Indices 0 to 3 repeat val1 to val4.
					Integer[] additionCd = new Integer[10];

					additionCd[0] = result.getVTunerState();
					additionCd[1] = result.getSpotifyState();
					additionCd[2] = result.getCdUsbSelectorControl();
					additionCd[3] = result.getAttenuator_PHONO();
					additionCd[4] = result.getTidal();
					additionCd[5] = result.getMqa();

					callback.result(0, result.getVTunerState(), result.getSpotifyState(), result.getCdUsbSelectorControl(),
							result.getAttenuator_PHONO(), (Object[]) additionCd);
				}
			}
		};
		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

	public void getClock(final TechnicsDevice technicsDevice) {
		// Clock commands need a version 4 or later model. On any failure hh, mm and ss are
		// reported as 99, never as a real time.
		if (technicsDevice == null || !technicsDevice.isModelVer4OrOver()) {
			onGetClock(1, 99, 99, 99);
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseS result = rcGetClock(technicsDevice);

				if (result.isError()) {
					onGetClock(1, 99, 99, 99);
				} else {
					onGetClock(0, result.getHH(), result.getMM(), result.getSS());
				}
			}
		};

		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

	public void setClock(final TechnicsDevice technicsDevice, final int hh, final int mm, final int ss) {
		// Clock commands need a version 4 or later model. Otherwise the failure is reported at
		// once and nothing is sent.
		if (technicsDevice == null || !technicsDevice.isModelVer4OrOver()) {
			onSetClock(1);
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (rcSetClock(technicsDevice, hh, mm, ss).isError()) {
					onSetClock(1);
				} else {
					onSetClock(0);
				}
			}
		};

		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

	public void getTimerFav(final TechnicsDevice technicsDevice, final int favNo,
			final HifiDeviceCallback callback) {
		// A timer favourite read needs a non-null device and callback and a version 4 or later
		// model. favNo is echoed in val1 on both success and failure.
		if (technicsDevice == null || !technicsDevice.isModelVer4OrOver() || callback == null) {
			callbackResult(callback, 1, favNo, 0, 0, 0);
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseW result = rcGetTimerFav(technicsDevice, favNo);

				if (result.isError()) {
					callbackResult(callback, 1, favNo, 0, 0, 0);
				} else {
					TimerFavData timerFav = new TimerFavData(result);
					callbackResult(callback, 0, favNo, 0, 0, 0, timerFav);
				}
			}
		};

		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

	public void getTimer(final TechnicsDevice technicsDevice, final int timerNo,
			final HifiDeviceCallback callback) {
		// A timer read needs a non-null device and callback and a version 4 or later model.
		// timerNo is echoed in val1 on both success and failure.
		if (technicsDevice == null || !technicsDevice.isModelVer4OrOver() || callback == null) {
			callbackResult(callback, 1, timerNo, 0, 0, 0);
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				HifiResponseU result = rcGetTimer(technicsDevice, timerNo);

				if (result.isError()) {
					callbackResult(callback, 1, timerNo, 0, 0, 0);
				} else {
					TimerData timer = new TimerData(result);
					int volume = timer.getTimerPlaybackVolume();
					// The stored timer volume is mirrored into the app's scale. With a maximum of
					// 100, a device value of 70 becomes 30. This must stay the inverse of the
					// mapping in setPlayTimer.
					timer.setTimerPlaybackVolume(technicsDevice.getVolumeMax() - volume);
					callbackResult(callback, 0, timerNo, 0, 0, 0, timer);
				}
			}
		};

		if (mSendComdQueue != null) {
			if(!mSendComdQueue.offer(task)){
			}
		}
	}

    /**
	 * @param technicsDevice  {@link TechnicsDevice} instance
	 * @param timerData {@link TimerData}
	 * @param callback result callback
     */
    public void setPlayTimer(final TechnicsDevice technicsDevice,
			final TimerData timerData, final HifiDeviceCallback callback) {
		// A null device, null callback or null timerData, or a model below version 4, fails at
		// once on the caller's thread. The reported timer number is 0 when timerData is null.
		if (technicsDevice == null || !technicsDevice.isModelVer4OrOver()
				|| callback == null || timerData == null) {
			callbackResult(callback, 1, (timerData != null) ? timerData.getTimerNo() : 0, 0, 0, 0);
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				int timerNo = timerData.getTimerNo();
				int offOn = timerData.getTimerOffOn();
				int startTimeHour = timerData.getTimerStartHH();
				int startTimeMinute = timerData.getTimerStartMM();
				int endTimeHour = timerData.getTimerEndHH();
				int endTimeMinute = timerData.getTimerEndMM();
				int selectorNo = timerData.getTimerSelector().getSelectorNo();
				int originalVolume = timerData.getTimerPlaybackVolume();
				String favoritesNo = timerData.getTimerPlaybackSelectorInfo();
				// The device counts volume down from the maximum, so the app value is mirrored.
				// With a maximum of 100, an app volume of 30 is sent as 70.
				int actualVolume = technicsDevice.getVolumeMax() - originalVolume;
				// For C70 series models the mirrored volume is replaced by 0 before sending.
				if (technicsDevice.isC70Series()) {
					// C70 series always sends volume 0
					actualVolume = 0;
				}

				HifiResponseZ result = rcSetPlayTimer(technicsDevice, timerNo, offOn,
						startTimeHour, startTimeMinute, endTimeHour, endTimeMinute,
						selectorNo, actualVolume, favoritesNo);

				if (result.isError()) {
					callbackResult(callback, 1, timerNo, 0, 0, 0);
				} else {
					// The volume the device echoes back is mirrored again, so the callback's val2
					// is in the app's scale.
					int volume = technicsDevice.getVolumeMax() - result.getTimerSettingPlaybackVolume();
					// The device's setting result maps to err codes this way: 0 gives 0, 1 gives
					// 50, 2 gives 51, and anything else gives 1. timerNo and volume are passed in
					// every case.
					if (result.getTimerSettingResult() == 0) {
						// Success
						callbackResult(callback, 0, timerNo, volume, 0, 0);
					} else if (result.getTimerSettingResult() == 1) {
						callbackResult(callback, 50, timerNo, volume, 0, 0);
					} else if (result.getTimerSettingResult() == 2) {
						callbackResult(callback, 51, timerNo, volume, 0, 0);
					} else {
						// Other errors
						callbackResult(callback, 1, timerNo, volume, 0, 0);
					}
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

	/**
	 * Call cCMD_GET_MODEL
	 */
	public HifiResponseA getModel(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseA res = p.sendCmdResponseA("control.cgi", "cCMD_GET_MODEL");
		return res;
	}

	/**
	 * Call cCMD_RC_USB_ON
	 */
	private HifiResponseB rcUsbON(TechnicsDevice technicsDevice) {
		HifiHttp p = null;
		HifiResponseB b = null;

		// Up to 7 attempts, each on a new HifiHttp, with 400 ms after every failure, including the
		// last. A device that never answers costs 2.8 s of sleep plus request time. The last
		// response is returned even when it is still an error.
		for(int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			b = p.sendCmdResponseB("control.cgi", "cCMD_RC_USB_ON");
			if(!b.isError()) {
				break;
			}
			Util.sleep(400);
		}

		return b;
	}

	/**
	 * Call cCMD_RC_USB_OFF
	 */
	private HifiResponseB rcUsbOFF(TechnicsDevice technicsDevice) {
		HifiHttp p = null;
		HifiResponseB b = null;

		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			b = p.sendCmdResponseB("control.cgi", "cCMD_RC_USB_OFF");
			if (!b.isError()) {
				break;
			}
			Util.sleep(400);
		}

		return b;
	}

	/**
	 * Call cCMD_RC_SEEK_PLAY
	 */
	private HifiResponseB rcSeekPlay(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);

		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_SEEK_PLAY", str);
		return b;
	}

	/**
	 * Call cCMD_RC_B_SEARCH
	 */
	private HifiResponseB rcBSearch(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);

		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_B_SEARCH", str);
		return b;
	}

	/**
	 * Call cCMD_RC_PLAY_PAUSE
	 */
	private HifiResponseB rcPlayPause(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_PLAY_PAUSE");
		return b;
	}

	/**
	 * Call cCMD_RC_F_SEARCH
	 */
	private HifiResponseB rcFSearch(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);

		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_F_SEARCH", str);
		return b;
	}

	/**
	 * Call cCMD_RC_STOP
	 */
	private HifiResponseB rcStop(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_STOP");
		return b;
	}

	/**
	 * Call cCMD_RC_VOLUME
	 */
	private HifiResponseB rcVolume(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);

		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		// This clears the flag that the text and browse queries set for version 2 or later models.
		mKeepAlive = false;
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_VOLUME", str);
		return b;
	}

	/**
	 * Call cCMD_RC_GET_PLAYING_INFO
	 */
	private HifiResponseB rcGetPlayingInfo(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
		HifiResponseB b = p.sendCmdResponseB("control.cgi", "cCMD_RC_GET_PLAYING_INFO");
		return b;
	}

	/**
	 * Call cCMD_RC_GET_USB_INFO
	 */
	public HifiResponseB rcGetUsbInfo(TechnicsDevice technicsDevice) {
		HifiHttp p = null;
		HifiResponseB b = null;

		// Same 7-attempt retry as rcUsbON. Callers must still check isError on the result.
		for(int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			b = p.sendCmdResponseB("control.cgi", "cCMD_RC_GET_USB_INFO");

			if(!b.isError()) {
				break;
			}

			Util.sleep(400);
		}

		return b;
	}
	
	/**
	 * Call cCMD_GET_ARTIST
	 */
	private HifiResponseC getArtist(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());

		// Only these text queries and rcBrowseCmd set mKeepAlive to true, and only for version 2
		// or later models. rcVolume clears it.
		if (technicsDevice.isModelVer2OrOver()) {
			mKeepAlive = true;
			p.setKeepAlive(true);
		}

		HifiResponseC c = p.sendCmdResponseC("control.cgi", "cCMD_GET_ARTIST");
		return c;
	}
	
	/**
	 * Call cCMD_GET_ALBUM
	 */
	private HifiResponseC getAlbum(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());

		if (technicsDevice.isModelVer2OrOver()) {
			mKeepAlive = true;
			p.setKeepAlive(true);
		}

		HifiResponseC c = p.sendCmdResponseC("control.cgi", "cCMD_GET_ALBUM");
		return c;
	}

	/**
	 * Call cCMD_GET_TITLE
	 */
	private HifiResponseC getTitle(TechnicsDevice technicsDevice) {
		HifiHttp p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());

		if (technicsDevice.isModelVer2OrOver()) {
			mKeepAlive = true;
			p.setKeepAlive(true);
		}

		HifiResponseC c = p.sendCmdResponseC("control.cgi", "cCMD_GET_TITLE");
		return c;
	}

	/**
	 * Call cCMD_RC_EQ
	 */
	private HifiResponseD rcEq(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);

		HifiHttp p = null;
		HifiResponseD d = null;

		// Up to 7 attempts with 400 ms after each failure. The last response is returned whether
		// or not it succeeded.
		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			d = p.sendCmdResponseD("control.cgi", "cCMD_RC_EQ", str);
			if (!d.isError()) {
				break;
			}
			Util.sleep(400);
		}

		return d;
	}
	
	/**
	 * Call cCMD_RC_BASS
	 */
	private HifiResponseD rcBass(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);
		
		HifiHttp p = null;
		HifiResponseD d = null;

		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			d = p.sendCmdResponseD("control.cgi", "cCMD_RC_BASS", str);
			if (!d.isError()) {
				break;
			}
			Util.sleep(400);
		}
		
		return d;
	}
	
	/**
	 * Call cCMD_RC_TREBLE
	 */
	private HifiResponseD rcTreble(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);
		
		HifiHttp p = null;
		HifiResponseD d = null;

		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			d = p.sendCmdResponseD("control.cgi", "cCMD_RC_TREBLE", str);
			if (!d.isError()) {
				break;
			}
			Util.sleep(400);
		}
		
		return d;
	}
	
	/**
	 * Call cCMD_RC_MIDDLE
	 */
	private HifiResponseD rcMiddle(TechnicsDevice technicsDevice, int val) {
		String str = String.valueOf(val);
		
		HifiHttp p = null;
		HifiResponseD d = null;

		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			d = p.sendCmdResponseD("control.cgi", "cCMD_RC_MIDDLE", str);
			if (!d.isError()) {
				break;
			}
			Util.sleep(400);
		}
		
		return d;
	}
	
	/**
	 * Call cCMD_RC_GET_EQ
	 */
	private HifiResponseD rcGetEq(TechnicsDevice technicsDevice) {
		HifiHttp p = null;
		HifiResponseD d = null;

		for (int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());
			d = p.sendCmdResponseD("control.cgi", "cCMD_RC_GET_EQ");
			if (!d.isError()) {
				break;
			}
			Util.sleep(400);
		}
		
		return d;
	}
	
	
	/**
	 * Call cCMD_RC_BROWSE_CMD
	 */
	private HifiResponseE rcBrowseCmd(TechnicsDevice technicsDevice, String num, String kind) {
		HifiHttp p = null;
		HifiResponseE e = null;

		// Each retry builds a new HifiHttp, so keep-alive is set again on every attempt for
		// version 2 or later models.
		for(int i = 0; i < SEND_RETRY; i++) {
			p = new HifiHttp(technicsDevice.getIpString(), technicsDevice.getPort());

			if (technicsDevice.isModelVer2OrOver()) {
				mKeepAlive = true;
				p.setKeepAlive(true);
			}

			e = p.sendCmdResponseE("usbcontrol.cgi", "cCMD_RC_BROWSE_CMD", num, kind);
			if(!e.isError()) {
				break;
			}

			Util.sleep(400);
		}
		return e;
	}

    /**
     * Requests nRequestCount browse entries starting at nOffset, both sent as decimal strings.
     * Makes up to 7 attempts and returns the last response, so the result may still be an error.
     * If every attempt fails, the pauses alone add up to 7 x 400 ms = 2800 ms.
     */
    private HifiResponseF rcBrowseList(TechnicsDevice hDevice, int nOffset, int nRequestCount) {
        String strOffset = String.valueOf(nOffset);
        String strRequestCount = String.valueOf(nRequestCount);

        int nRetryCount = 1;
        HifiResponseF hResponse = null;
        while (nRetryCount <= SEND_RETRY) {
            // Each attempt builds a new HifiHttp, so nothing set on a failed request carries over
            // to the next attempt.
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            // Keep-alive is requested only for version 2 or later models. The field is set again
            // on every attempt and is never cleared on older models.
            if (hDevice.isModelVer2OrOver()) {
                mKeepAlive = true;
                req.setKeepAlive(true);
            }
            hResponse = req.sendCmdResponseF("usbcontrol.cgi", "cCMD_RC_BROWSE_LIST", strOffset, strRequestCount);
            // The pause follows every failed attempt, including the seventh, so a complete failure
            // returns only after the final 400 ms.
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            nRetryCount++;
        }
        // Never null here because the loop always runs at least once, but it holds whatever the
        // last attempt produced.
        return hResponse;
    }

    /**
     * Sent once with no retry. Any error goes straight back to the caller.
     */
    public HifiResponseF rcBrowseCancel(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseF("usbcontrol.cgi", "cCMD_RC_BROWSE_CANCEL");
    }

    /**
     * Packs the play request into a fixed nine-slot array: slot 0 holds the index count, slots
     * 1..n hold the indexes, and slot n+1 holds playIndex. For example, n = 2, indexes {5, 3} and
     * playIndex 4 give {"2","5","3","4","0","0","0","0","0"}. Sent once with no retry.
     */
    private HifiResponseG rcDirectPlay(TechnicsDevice hDevice, int nNumberOfIndexes, int playIndex, int indexesArray[]) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // Nine slots limit nNumberOfIndexes to 0..7. A larger count overruns the array when
        // playIndex is written at n+1. Unused trailing slots are sent as "0".
        String[] strIndexArray = { "0", "0", "0", "0", "0", "0", "0", "0", "0" };
        String strNumberOfIndexes = String.valueOf(nNumberOfIndexes);
        strIndexArray[0] = strNumberOfIndexes;
        // indexesArray must contain at least nNumberOfIndexes entries, or this loop goes past its
        // end.
        for (int i = 0; i < nNumberOfIndexes; ++i) {
            strIndexArray[i + 1] = String.valueOf(indexesArray[i]);
        }
        // playIndex always follows the last copied index, so it moves with the count. With a count
        // of 0 it lands in slot 1.
        strIndexArray[nNumberOfIndexes + 1] = String.valueOf(playIndex);
        HifiResponseG hResponse = req.sendCmdResponseG("usbcontrol.cgi", "cCMD_RC_DIRECT_PLAY",
                strIndexArray);
        return hResponse;
    }

    /**
     * Sets selector source on
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcSelON(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Up to 7 attempts with a 400 ms pause after each error, the same as rcBrowseList. Returns
        // the last response, which may still be an error.
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_ON",
                    selectorSourceCode.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Sets selector source off
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcSelOFF(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Same retry pattern as rcSelON: up to 7 attempts, a 400 ms pause after each error, and
        // the last response returned.
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_OFF",
                    selectorSourceCode.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Gets information of selector view
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    public HifiResponseH0 rcGetSelInfo(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Same retry pattern as rcSelON. This is the only public selector call that retries.
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_GET_SEL_INFO",
                    selectorSourceCode.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Gets information of playing selector view
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcGetSelPlayingInfo(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry, unlike rcGetSelInfo.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi",
                "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Plays or pauses the selected source.
     * 
     * @param hDevice
     * @return response of playing or pausing
     */
    private HifiResponseH0 rcSelPlayPause(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. Any error goes straight back to the caller.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi",
                "cCMD_RC_SEL_PLAY_PAUSE", selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Stops playing the selected source.
     * 
     * @param hDevice
     * @return response of stopping
     */
    private HifiResponseH0 rcSelStop(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. Any error goes straight back to the caller.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_STOP",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Performs backward skipping or search for the selected source.
     * 
     * @param hDevice
     * @return response of backward skipping or search
     */
    private HifiResponseH0 rcSelBSearch(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode, int time) {
        HifiHttp req;

        int retryCount;
        boolean isSleep;
        // When time is 0, the command gets up to 3 attempts with a 400 ms pause after each error.
        // Any other value gets exactly one attempt with no pause.
        if (time == 0) {
            isSleep = true;
            retryCount = 3;
        } else {
            isSleep = false;
            retryCount = 1;
        }
        // time is sent as its decimal string, so negative values pass through unchanged.
        String strCmdTime = String.valueOf(time);
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= retryCount) {
            req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());

            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_B_SEARCH",
                    selectorSourceCode.getCode(), strCmdTime);
            if (hResponse.isError()) {
                if (isSleep) {
                    Util.sleep(400L);
                }
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Performs forward skipping or search for the selected source.
     * 
     * @param hDevice
     * @return response of forward skipping or search
     */
    private HifiResponseH0 rcSelFSearch(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode, int time) {
        HifiHttp req;

        int retryCount;
        boolean isSleep;
        // Same rule as rcSelBSearch: time 0 allows 3 attempts with pauses, and any other value
        // allows a single attempt without a pause.
        if (time == 0) {
            isSleep = true;
            retryCount = 3;
        } else {
            isSleep = false;
            retryCount = 1;
        }
        String strCmdTime = String.valueOf(time);
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= retryCount) {
            req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_F_SEARCH",
                    selectorSourceCode.getCode(), strCmdTime);
            if (hResponse.isError()) {
                if (isSleep) {
                    Util.sleep(400L);
                }
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Gets the title of the selected source.
     * 
     * @param hDevice
     * @return response of the title
     */
    private HifiResponseI getSelTitle(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. getSelArtist and getSelAlbum follow the same pattern.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_TITLE",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Gets the artist of the selected source.
     * 
     * @param hDevice
     * @return response of the artist
     */
    private HifiResponseI getSelArtist(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ARTIST",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Gets the album of the selected source.
     * 
     * @param hDevice
     * @return response of the album
     */
    private HifiResponseI getSelAlbum(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ALBUM",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /*
     * Power setting
     */
    private HifiResponseJ0 rcGetInfoPower(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // Clears the keep-alive flag before sending, but this request itself never has
        // setKeepAlive called on it. Sent once with no retry.
        mKeepAlive = false;
        HifiResponseJ0 hResponse = req.sendCmdResponseJ0("control.cgi", "cCMD_RC_GET_INFO",
                SettingSendCode.POWER.getCode());
        return hResponse;
    }

    /*
     * Tone control
     */
    private HifiResponseJ1 rcGetInfoToneControl(TechnicsDevice hDevice) {
        // Up to 7 attempts with a 400 ms pause after each error, returning the last response. All
        // rcGetInfo methods below follow this pattern except rcGetInfoDlnaCodec.
        HifiResponseJ1 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ1("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.TONECONTROL.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Bluetooth
     */
    private HifiResponseJ2 rcGetInfoBluetooth(TechnicsDevice hDevice) {
        HifiResponseJ2 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ2("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.BLUETOOTH.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Sound
     */
    private HifiResponseJ3 rcGetInfoSound(TechnicsDevice hDevice) {
        HifiResponseJ3 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ3("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SOUND.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Network DHCP ON
     */
    private HifiResponseJ4 rcGetInfoNetworkDhcpOn(TechnicsDevice hDevice) {
        HifiResponseJ4 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ4("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.NETWORK_DHCP_ON.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Network DHCP OFF
     */
    private HifiResponseJ5 rcGetInfoNetworkDhcpOff(TechnicsDevice hDevice) {
        HifiResponseJ5 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ5("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.NETWORK_DHCP_OFF.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup
     */
    private HifiResponseJ6 rcGetInfoSetup(TechnicsDevice hDevice) {
        HifiResponseJ6 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ6("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SYSTEM.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Internet radio
     */
    private HifiResponseJ7 rcGetInfoInternetRadio(TechnicsDevice hDevice) {
        HifiResponseJ7 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ7("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.INTERNET_RADIO.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * DLNA Codec
     */
    private HifiResponseJ8 rcGetInfoDlnaCodec(TechnicsDevice hDevice) {
        // Unlike the other rcGetInfo calls, this one is sent once with no retry.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseJ8 hResponse = req.sendCmdResponseJ8("control.cgi",
                "cCMD_RC_GET_INFO", SettingSendCode.DLNA_CODEC.getCode());
        return hResponse;
    }

    /*
     * BLUETOOTH MAC Address
     */
    private HifiResponseJ9 rcGetInfoBluetoothMAC(TechnicsDevice hDevice) {
        HifiResponseJ9 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ9("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.BLUETOOTH_MAC.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup2
     */
    private HifiResponseJ11 rcGetInfoSetup2(TechnicsDevice hDevice) {
        HifiResponseJ11 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ11("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP2.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup3
     */
    private HifiResponseJ12 rcGetInfoSetup3(TechnicsDevice hDevice) {
        HifiResponseJ12 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ12("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP3.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup4
     */
    private HifiResponseJ13 rcGetInfoSetup4(TechnicsDevice hDevice) {
        HifiResponseJ13 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ13("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP4.getCode());
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse;
    }

    /**
     * Gets the values related to network.
     * 
     * @param hDevice
     *            the device
     * @return the response
     */
    private HifiResponseI rcGetInfoNetwork(TechnicsDevice hDevice, int settingTypeNumber) {
        // The setting type goes out as a decimal string through a separate command,
        // cCMD_RC_GET_INFO_NETWORK, and the reply is parsed as HifiResponseI rather than a J type.
        String settingType = String.valueOf(settingTypeNumber);
        HifiHttp req;
        HifiResponseI hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseI("control.cgi",
                    "cCMD_RC_GET_INFO_NETWORK", settingType);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Power
     */
    private HifiResponseJ0 rcSetInfoPower(TechnicsDevice hDevice, int value) {
        // Up to 7 attempts with a 400 ms pause after each error, returning the last response. All
        // rcSetInfo methods below follow this pattern.
        String adjValue1 = String.valueOf(value);

        HifiResponseJ0 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            // Power takes only one value, so the second value slot is always sent as "0".
            hResponse = req.sendCmdResponseJ0("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.POWER.getCode(), adjValue1, "0");
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Tone control
     */
    private HifiResponseJ1 rcSetInfoToneControl(TechnicsDevice hDevice, int value, int value2) {
        // Both values are sent as decimal strings in the order given, with no range check in this
        // class.
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ1 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ1("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.TONECONTROL.getCode(), adjValue1, adjValue2);
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Bluetooth
     */
    private HifiResponseJ2 rcSetInfoBluetooth(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ2 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ2("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.BLUETOOTH.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Sound
     */
    private HifiResponseJ3 rcSetInfoSound(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ3 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ3("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SOUND.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup
     */
    private HifiResponseJ6 rcSetInfoSetup(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ6 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ6("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SYSTEM.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Internet radio
     */
    private HifiResponseJ7 rcSetInfoInternetRadio(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ7 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ7("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.INTERNET_RADIO.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Friendly Name(WAC friendly name)
     */
    private HifiResponseJ10 rcSetInfoFriendlyName(TechnicsDevice hDevice, String value) {
        // The name is passed through as given, as the only value after the setting code. Unlike
        // the other setters, there is no second value.
        String adjValue1 = value;

        HifiResponseJ10 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ10("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.FRIENDLY_NAME.getCode(), adjValue1);
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup2
     */
    private HifiResponseJ11 rcSetInfoSetup2(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ11 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ11("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP2.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup3
     */
    private HifiResponseJ12 rcSetInfoSetup3(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ12 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ12("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP3.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Setup4
     */
    private HifiResponseJ13 rcSetInfoSetup4(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ13 hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseJ13("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP4.getCode(), adjValue1, adjValue2);

            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * SSID(WAC SSID)
     */
    /**
     * Gets the ssid info.
     * 
     * @param hDevice
     *            a device
     * @return the ssid info
     */
    private HifiResponseN rcGetSsidInfo(TechnicsDevice hDevice) {
        // Sends the command with no arguments and retries up to 7 times. rcGetProxyInfo and
        // rcGetFriendlyInfo work the same way and also use HifiResponseN.
        HifiResponseN hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_SSID_INFO");
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Proxy
     */
    /**
     * Gets the proxy info
     * 
     * @param hDevice
     *            The device
     * @return the status of the device
     */
    private HifiResponseN rcGetProxyInfo(TechnicsDevice hDevice) {
        HifiResponseN hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_PROXY_INFO");
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * WAC
     */
    /**
     * Gets WAC info.
     * 
     * @param hDevice
     *            the device
     * @return the status of WAC
     */
    private HifiResponseN rcGetFriendlyInfo(TechnicsDevice hDevice) {
        HifiResponseN hResponse = null;
        int retryCount = 1;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_FRIENDLY_INFO");
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /**
     * Index and item number are already strings and are forwarded unchanged. Up to 7 attempts with
     * a 400 ms pause after each error.
     */
    private HifiResponseK rcCdBrowseCmd(TechnicsDevice hDevice, String nIndex, String nItemNumber) {
        int retryCount = 1;
        HifiResponseK hResponse = null;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseK("usbcontrol.cgi",
                    "cCMD_RC_CD_BROWSE_CMD", nIndex, nItemNumber);
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /**
     * Mirrors rcBrowseList but uses the CD browse command and HifiResponseL. Keep-alive is never
     * set here, whatever the model version.
     */
    private HifiResponseL rcCdBrowseList(TechnicsDevice hDevice, int nOffset, int nRequestCount) {
        String strOffset = String.valueOf(nOffset);
        String strRequestCount = String.valueOf(nRequestCount);

        int retryCount = 1;
        HifiResponseL hResponse = null;
        while (retryCount <= SEND_RETRY) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseL("usbcontrol.cgi",
                    "cCMD_RC_CD_BROWSE_LIST", strOffset, strRequestCount);
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /**
     * Sent once with no retry. Any error goes straight back to the caller.
     */
    public HifiResponseL rcCdBrowseCancel(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseL("usbcontrol.cgi", "cCMD_RC_CD_BROWSE_CANCEL");
    }

    private HifiResponseM rcCdDirectPlay(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo;
        // On CD MP3 discs the track number is always sent as 0 and nb_item is ignored. Otherwise
        // nb_item is sent.
        if (hDevice.isCdTypeCDMP3()) {
            trackNo = String.valueOf(0);
        } else {
            trackNo = String.valueOf(nb_item);
        }
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY", i_nb_idx, trackNo);
        return hResponse;
    }

    /**
     * Always sends nb_item as the track number, whatever the disc type. Sent once with no retry.
     */
    private HifiResponseM rcCdDirectPlayCDDA(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo = String.valueOf(nb_item);
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY_CDDA", i_nb_idx, trackNo);
        return hResponse;
    }

    private HifiResponseM rcCdDirectPlayCDMP3(TechnicsDevice hDevice, String trackNo, String Level1,
            String Level2, String Level3) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // The fifth argument is always "0". The three level strings are forwarded unchanged.
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY_CDMP3", trackNo, Level1, Level2, Level3, "0");
        return hResponse;
    }

    private HifiResponseM rcCdSetNext(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo = String.valueOf(nb_item);

        String[] strArray = null;
        // The argument count depends on disc type: CD MP3 sends the index followed by "0", and any
        // other type sends the index alone.
        if (hDevice.isCdTypeCDMP3()) {
            strArray = new String[] { i_nb_idx, String.valueOf(0) };
        } else {
            // When CDDA
            strArray = new String[] { i_nb_idx };
        }

        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT", strArray);
    }

    //////////////////////////////////////////////////////////
    // USB control CGI (CD)

    private HifiResponseM rcCdSetNextCDDA(TechnicsDevice device, String startTrk) {
        // CD commands go to usbcontrol.cgi with a single attempt and no retry. startTrk is passed
        // through unchanged.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT_CDDA", startTrk);
    }

    private HifiResponseM rcCdSetNextCDMP3(TechnicsDevice device, String deviceNum, String usbNum, String dirNum,
                         String startTrk) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT_CDMP3", deviceNum, usbNum, dirNum, startTrk);
    }

    private HifiResponseM rcCdPlaymode(TechnicsDevice device, int playmode) {
        // The play mode is sent as its decimal string, with no range check here.
        String playmodeStr = String.valueOf(playmode);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETPLAYMODE", playmodeStr);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Net Radio
    private HifiResponseO rcNetRadioBrowseCmd(TechnicsDevice device, String selectInfo, String favInfo, String searchWord) {

        HifiResponseO res = null;
        mKeepAlive = true;
        // Up to seven attempts, each on a fresh HifiHttp. The first response without an error ends
        // the loop. The 400 ms pause also follows the seventh failure, so a total failure blocks
        // the calling thread for at least 2.8 s plus request time. The last response is returned
        // even when it is an error, so callers must check isError().
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseO("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_CMD", selectInfo, favInfo, searchWord);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseP rcNetRadioBrowseList(TechnicsDevice device, int startIndex, int requestNr) {

        String startIndexStr = String.valueOf(startIndex);
        String requestNrStr = String.valueOf(requestNr);
        HifiResponseP res = null;
        mKeepAlive = true;
        // Same seven-attempt retry as rcNetRadioBrowseCmd, keeping the connection alive between
        // browse calls.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseP("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_LIST", startIndexStr, requestNrStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseP rcNetRadioBrowseCancel(TechnicsDevice device) {

        HifiResponseP res = null;
        // Sends without keep-alive, unlike browse command and browse list, so this call ends that
        // keep-alive sequence. It uses the same seven-attempt retry.
        mKeepAlive = false;
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseP("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_CANCEL");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ netRadioModeCancel(TechnicsDevice device, String playMode) {

        HifiResponseQ res = null;
        mKeepAlive = true;
        // Same seven-attempt retry with keep-alive.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_NET_RADIO_MODE_CANCEL", playMode);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ rcNetRadioDirectPlay(TechnicsDevice device, int count, int playMode, int[] numTable) {
        // Fixed nine slots. Slot 0 holds count, slots 1 to count hold the numTable entries, slot
        // count+1 holds playMode, and every other slot stays "0". Example: count 3, numTable {5,
        // 2, 9} and playMode 1 give {"3","5","2","9","1","0","0","0","0"}. count must be 0 to 7
        // and numTable must hold at least count entries, or an ArrayIndexOutOfBoundsException is
        // thrown before any request.
        String[] args = new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0"};
        args[0] = String.valueOf(count);
        for (int i = 0; i < count; i++) {
            String value = String.valueOf(numTable[i]);
            args[i + 1] = value;
        }
        args[count + 1] = String.valueOf(playMode);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_NET_RADIO_DIRECT_PLAY", args);
    }

    private HifiResponseQ rcFavoriteAdd(TechnicsDevice device) {
        // Single attempt with no retry. A failed add comes back as an error response.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_ADD");
    }

    private HifiResponseQ rcFavoriteDel(TechnicsDevice device, int favNo) {
        String favNoStr = String.valueOf(favNo);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_DEL", favNoStr);
    }

    private HifiResponseQ rcFavoriteAllDel(TechnicsDevice device) {
        HifiResponseQ res = null;
        mKeepAlive = true;
        // Same seven-attempt retry, unlike single favorite add and delete, which send once.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_ALL_DEL");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ rcFavoritePlay(TechnicsDevice device, int favNo) {
        String favNoStr = String.valueOf(favNo);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_PLAY", favNoStr);
    }

    private HifiResponseQ rcSearchPlay(TechnicsDevice device, int searchWordLen) {
        String searchWordLenStr = String.valueOf(searchWordLen);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_SEARCH_PLAY", searchWordLenStr);
    }

    ///////////////////////////////////////////////////////////////////////
    // Keyword search and vTuner selector

    private HifiResponseR searchKeyword(TechnicsDevice device, String searchWord) {
        // The length is counted in UTF-16 code units as String.length() counts them, not in bytes.
        // A null searchWord throws here before any request.
        String length = String.valueOf(searchWord.length());
        HifiResponseR res = null;
        mKeepAlive = true;
        // Same seven-attempt retry. Length and word are sent in that order.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseR("usbcontrol.cgi", "cCMD_SEARCH_KEYWORD", length, searchWord);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcSelON_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. No keep-alive is requested on the HifiHttp.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_ON", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcSelOFF_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry as selector on.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_OFF", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    public HifiResponseH1 rcGetSelInfo_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. This is the public entry for vTuner selector info.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_GET_SEL_INFO", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcGetSelPlayingInfo_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        // Single attempt with no retry, unlike the selector info query above.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH1 rcSelPlayPause_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_PLAY_PAUSE", selectorSendCode.getCode());
    }

    private HifiResponseH1 rcSelStop_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_STOP", selectorSendCode.getCode());
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Spotify

    private HifiResponseH2 rcSelON_Spotify_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiResponseH2 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry as the vTuner selector commands, using the SPOTIFY selector
        // code.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_ON", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH2 rcSelOFF_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiResponseH2 res = null;
        mKeepAlive = false;
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_OFF", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    public HifiResponseH2 rcGetSelInfo_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        // Single attempt with no retry, unlike rcGetSelInfo_vTuner, which tries up to seven times.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_GET_SEL_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcGetSelPlayingInfo_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelPlayPause_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_PLAY_PAUSE", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelStop_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_STOP", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSeekPlay_Spotify(TechnicsDevice device, int playTime) {

        // The seek time is sent as a plain decimal string with no selector code.
        String playTimeStr = String.valueOf(playTime);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SP_SEEK_PLAY", playTimeStr);
    }

    private HifiResponseH2 rcSelBSkip_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_B_SKIP", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelFSkip_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_F_SKIP", selectorSendCode.getCode());
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    // Control CGI

    private HifiResponseI getSelTitleWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        // Requests keep-alive, as the artist and album lookups do, unlike the album art and
        // function queries.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_TITLE", selectorSendCode.getCode());
    }

    private HifiResponseI getSelArtistWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ARTIST", selectorSendCode.getCode());
    }

    private HifiResponseI getSelAlbumWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ALBUM", selectorSendCode.getCode());
    }

    private HifiResponseT getSelUrlAlbumArt(TechnicsDevice device,
                                            SelectorSendCode selectorSendCode, int resolution) {
        // The resolution is sent as a decimal string after the selector code.
        String resolutionStr = String.valueOf(resolution);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseT("control.cgi", "cCMD_GET_SEL_URL_ALBUM_ART", selectorSendCode.getCode(), resolutionStr);
    }

    private HifiResponseV getFunction(TechnicsDevice device) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseV("control.cgi", "cCMD_GET_FUNCTION");
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Clock
    private HifiResponseS rcGetClock(TechnicsDevice device) {
        HifiResponseS res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseS("control.cgi", "cCMD_RC_GET_CLOCK");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseY rcSetClock(TechnicsDevice device, int hour, int min, int sec) {
        // Values are sent as plain decimal without zero padding: 9:05:00 goes out as "9", "5",
        // "0". No range check is made here.
        String hourStr = String.valueOf(hour);
        String minStr = String.valueOf(min);
        String secStr = String.valueOf(sec);
        HifiResponseY res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseY("control.cgi", "cCMD_RC_SET_CLOCK", hourStr, minStr, secStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    // Play Timer
    private HifiResponseU rcGetTimer(TechnicsDevice device, int timerNumber) {
        String timerNumberStr = String.valueOf(timerNumber);
        HifiResponseU res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. The timer number is sent as a decimal string.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseU("control.cgi", "cCMD_RC_GET_TIMER", timerNumberStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseW rcGetTimerFav(TechnicsDevice device, int timerNumber) {
        String timerNumberStr = String.valueOf(timerNumber);
        HifiResponseW res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, with keep-alive requested on each HifiHttp.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseW("control.cgi", "cCMD_RC_GET_TIMER_FAV", timerNumberStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseZ rcSetPlayTimer(TechnicsDevice device,
                                int num, int status, int times, int days, int atHour, int atMin,
                                int duration, int favNo, String source) {
        // Each int becomes a decimal string. The request sends them in parameter order, with
        // source last and unchanged.
        String numStr = String.valueOf(num);
        String statusStr = String.valueOf(status);
        String timesStr = String.valueOf(times);
        String daysStr = String.valueOf(days);
        String atHourStr = String.valueOf(atHour);
        String atMinStr = String.valueOf(atMin);
        String durationStr = String.valueOf(duration);
        String favNoStr = String.valueOf(favNo);
        HifiResponseZ res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < SEND_RETRY; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseZ("control.cgi", "cCMD_RC_SET_PLAY_TIMER", numStr,
                    statusStr, timesStr, daysStr, atHourStr, atMinStr, durationStr, favNoStr, source);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private void callbackResult(final HifiDeviceCallback callback, final int deviceInfoId, final int commandId, final int p1, final int p2, final int p3, final Object... result) {
        // A null callback drops the result without posting anything.
        if (callback == null) return;
        if(mHandler != null) {
            // Delivery is asynchronous: the callback runs later on the handler's thread, never
            // inside the caller's call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.result(deviceInfoId, commandId, p1, p2, p3, result);
                }
            });
        }
    }

    /**
     * Holds a browse position. mNextCurrent is not set by the constructor and stays 0 until
     * setNextCurrent is called.
     */
    private static class VTunerBrowseRes {

        private int mNextCurrent;
        private int mTotalItemNumberOfCurrent;
        private int mOffsetOfListingItem;

        public VTunerBrowseRes(int totalItemNumberOfCurrent, int offsetOfListingItem) {
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getTotalItemNumberOfCurrent(){
            return mTotalItemNumberOfCurrent;
        }
        public void setTotalItemNumberOfCurrent(int totalItemNumberOfCurrent){
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
        }
        public int getOffsetOfListingItem(){
            return mOffsetOfListingItem;
        }
        public void setOffsetofListItem(int offsetOfListingItem){

            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getNextCurrent(){
            return mNextCurrent;
        }
        public void setNextCurrent(int nextCurrent){
            mNextCurrent = nextCurrent;
        }
    }

    /**
     * Same layout as VTunerBrowseRes. mNextCurrent stays 0 until setNextCurrent is called.
     */
    private static class UsbBrowseRes {

        private int mNextCurrent;
        private int mTotalItemNumberOfCurrent;
        private int mOffsetOfListingItem;

        public UsbBrowseRes(int totalItemNumberOfCurrent, int offsetOfListingItem) {
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getTotalItemNumberOfCurrent(){
            return mTotalItemNumberOfCurrent;
        }
        public void setTotalItemNumberOfCurrent(int totalItemNumberOfCurrent){
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
        }
        public int getOffsetOfListingItem(){
            return mOffsetOfListingItem;
        }
        public void setOffsetofListItem(int offsetOfListingItem){

            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getNextCurrent(){
            return mNextCurrent;
        }
        public void setNextCurrent(int nextCurrent){
            mNextCurrent = nextCurrent;
        }
    }
}
