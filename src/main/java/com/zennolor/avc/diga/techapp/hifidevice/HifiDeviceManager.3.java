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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * HIFIデバイス制御クラス.
 */
public class HifiDeviceManager {
    /** ログタグ. */
    private final static String TAG = HifiDeviceManager.class.getSimpleName();

    private Timer mTimerMonitorSoptifySelector;
    /**
     * This is true while a selector check is queued or running.
     */
    private boolean mRunMonitorSpotifySelector;
    private boolean mTidalNotifiedPowerOff;
    /**
     * This counter is written from the queue thread and read on each poll. It is reset on any
     * success or when the destination is not TIDAL.
     */
    private volatile int mRetryTidalDisconnected;
    private volatile int mOldCodecID;

    /** コマンド実行のキュー. */
    private BlockingQueue<Runnable> mSendComdQueue;
    /** コマンド実行のキュー.(低速処理用) */
    private BlockingQueue<Runnable> mSendComdQueueLow;

    private Map<String, TechnicsDevice> mTechnicsDevices;
    private Map<String, TechnicsDevice> mTechnicsDeviceForBluetooth;

    private Handler mHandlerSearchDevice = null;
    final Object LOCK = new Object();

    private int mUsbConnectionState;
    private int mUsbPlaybackState;
    private int mUsbMediaID;

    private int mVolume;

    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mCDDAPlayingTrackNo;

    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;

    private int mHPositionOfCurrent;

    private int mCdConnectionState;
    private int mCdPlaybackState;
    private int mCdMediaID;
    private int mCdPlayID;

    private int mIndex0;

    private int mSpotifyPlaybackState;
    private int mRepeatStat;
    private int mShuffleStat;
    private int mSpotifyPlayID;
    private int mCodecID;

    private int mVTunerPlaybackState;
    private int mBufferingInfo;
    private int mPlayInfoID;
    private String mCodec_vTuner;
    private String mSamplingFreq_vTuner;
    private String mBitRate_vTuner;

    private int mRemoteModeState;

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
                                    if (mRetryTidalDisconnected >= 2) {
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
			}, 800, 5000);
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

	public interface HifiDeviceCallback {
		void result(int err, int res0, int res1, int res2, int res3, Object... dataObjs);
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
            else if (res_check.getUsbPlaybackState() != 0) {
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

}
