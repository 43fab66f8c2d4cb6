package com.zennolor.avc.diga.techapp.hifidevice;

import android.os.Handler;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HifiDeviceManager {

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
    private volatile boolean mCancel = false;
    private int mErrorCnt = 0;
    private boolean mProcBluetoothPairing = false;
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
    private BlockingQueue<Runnable> mSendComdQueue;
    private BlockingQueue<Runnable> mSendComdQueueLow;
    private boolean mKeepAlive;
    private volatile boolean mCancelThread = false;

    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;
    private String mBitRate_vTuner;
    private int mBufferingInfo;
    private boolean mCancelGetSongInfoSpotify;
    private int mCodecID;
    private String mCodec_vTuner;
    private volatile int mOldCodecID;
    private volatile int mRetryTidalDisconnected;
    private boolean mRunMonitorSpotifySelector;
    private volatile boolean mRunningGetBluetoothMac;
    private String mSamplingFreq_vTuner;
    private Timer mSearchTimer;
    private volatile long mStartTimeProcess;
    private boolean mTidalNotifiedPowerOff;
    private Timer mTimerBluetoothPairing;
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
    private int mCddaRetry;
    private int mCDDAPlayingTrackNo;
    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mUsbConnectionState;
    private int mUsbMediaID;
    private int mUsbPlaybackState;
    private int mUsbRetry;
    /**
     * Eight entries, matching USB_BROWSE_RES_LEVEL_MAX; initialize re-creates it with the same
     * size, so change both together.
     */
    private UsbBrowseRes[] mUsbBrowseRes = new UsbBrowseRes[8];
    private VTunerBrowseRes[] mVTunerNormalBrowseRes = new VTunerBrowseRes[8];
    private VTunerBrowseRes[] mVTunerFavoriteBrowseRes = new VTunerBrowseRes[1];
    private VTunerBrowseRes[] mVTunerSearchBrowseRes = new VTunerBrowseRes[1];
    private int mVTunerPlaybackState;
    private int mSpotifyPlaybackState;
    private int mSpotifyPlayID;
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
    private ArrayList<HifiDeviceSettingListener> mSettingListenerList =
            new ArrayList<HifiDeviceSettingListener>();
    private ArrayList<HifiDeviceClockListener> mClockListenerList =
            new ArrayList<HifiDeviceClockListener>();

    private Map<String, Integer> mDevicesForSearch;

    private static final int sRetryCDSearch = 3;

    private HifiDeviceManager() {
    }

    public static HifiDeviceManager getInstance() {
        return sHifiDeviceManager;
    }

    /**
     * Entries are looked up by position; the blank last entry keeps the array length.
     */
    private String[] mCdCodecs = { "MP3", "PCM" };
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
                            runnable.run();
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

}
