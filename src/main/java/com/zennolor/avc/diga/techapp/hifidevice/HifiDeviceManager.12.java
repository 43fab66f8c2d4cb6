package com.zennolor.avc.diga.techapp.hifidevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.concurrent.BlockingQueue;

/**
 * For Hi-Fi device
 *
 */
public class HifiDeviceManager {
	
	public interface HifiDeviceCallback {
		/**
		 * err is 0 on success and 1 on failure. setPlayTimer also uses 50 and 51. The meaning of
		 * val1 to val4 and obj depends on the method.
		 */
		public void result(int err, int val1, int val2, int val3, int val4, Object... obj);
	}

	private BlockingQueue<Runnable> mSendComdQueue = null;
	private BlockingQueue<Runnable> mSendComdQueueLow = null;
	private boolean mKeepAlive = false;

	// Codec names indexed by the codec id reported by the device
	private String[] mCodecs = {"MP3", "WAV", "WMA", "LPCM", "LPCM", "AAC", "MP4", "", "FLAC", "AIFF", "ALAC", "DSD",
			"MQA", "MQA Studio", "", "", "", "", "", "", "PCM", "DSD", "DSD"};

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
			if(repeat != 0 && repeat != 2) {
				callback.result(1, 0, 0, 0, 0);
				return;
			}
	
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Repeat is written through the setup 3 command with command number 5.
					HifiResponseJ12 result = rcSetInfoSetup3(technicsDevice, 5, repeat);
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
			if(shuffle != 0 && shuffle != 1) {
				callback.result(1, 0, 0, 0, 0);
				return;
			}
	
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Shuffle is written through the setup 3 command with command number 6.
					HifiResponseJ12 result = rcSetInfoSetup3(technicsDevice, 6, shuffle);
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

					// An out-of-range sampling frequency index falls back to 16 in
					// mDlnaSamplingFrequency, so the lookup below cannot go out of bounds.
					if(samplingFreq < 0 || samplingFreq >= mDlnaSamplingFrequency.length) {
						samplingFreq = 16;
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
		for(int i = 0; i < 7; i++) {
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

		for (int i = 0; i < 7; i++) {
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
		for(int i = 0; i < 7; i++) {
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
		for (int i = 0; i < 7; i++) {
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

		for (int i = 0; i < 7; i++) {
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

		for (int i = 0; i < 7; i++) {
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

		for (int i = 0; i < 7; i++) {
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

		for (int i = 0; i < 7; i++) {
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
		for(int i = 0; i < 7; i++) {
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
}
