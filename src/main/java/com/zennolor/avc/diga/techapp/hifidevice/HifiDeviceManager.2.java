package com.zennolor.avc.diga.techapp.hifidevice;

import android.os.Handler;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * Finds Technics devices among UPnP renderers, polls the selected device's input, and relays
 * setting and clock results to listeners on the thread that owns mHandler.
 */
public class HifiDeviceManager {
	/*
	 * TAG
	 */
	private static final String TAG = HifiDeviceManager.class.getSimpleName();

	/*
	 * Common Handler
	 */
	private Handler mHandler = new Handler();

	/**
	 * pParams carries the result payload; its element type depends on the request, such as
	 * String[] for the Bluetooth MAC or Integer[] for the function query.
	 */
	public interface HifiDeviceCallback {
		public void result(int pError, int pArg1, int pArg2, int pArg3, int pArg4, final Object... pParams);
	}

	/*
	 * Search from UPnP Device Manager
	 */
	private Timer mSearchTimer;
	private Map<String, TechnicsDevice> mTechnicsDevices;
	private Map<String, TechnicsDevice> mTechnicsDeviceForBluetooth;
	/**
	 * Per-UUID count of search ticks still to skip; 0 means the device is queried on the next
	 * tick.
	 */
	private Map<String, Integer> mDevicesForSearch;
	/*
	 * Semaphore
	 */
	private volatile boolean mRunningGetBluetoothMac;

	/*
	 * Setting
	 */
	private ArrayList<HifiDeviceSettingListener> mSettingListenerList = new ArrayList<HifiDeviceSettingListener>();
	private ArrayList<HifiDeviceClockListener> mClockListenerList = new ArrayList<HifiDeviceClockListener>();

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
													if (pError == 0) {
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
													if (pError == 0) {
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
					sendMessageSearchDevice(0, 0, 0, techConnectionList);
				}

				/*
				 * 透過裝置取得function並更新到TechnicsDevice上的function
				 */
				private void getTechnicsFunction(final TechnicsDevice finalTechnicsDevice) {
					getFunction(finalTechnicsDevice, new HifiDeviceCallback() {

						@Override
						public void result(int pError, int pArg1, int pArg2, int pArg3, int pArg4, Object... pParams) {
							if (pError == 0) {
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

	private Timer timerMonitorSelector = null;
	private volatile boolean mRunMonitorSelector = false;
	private int mErrorCnt;
	private BlockingQueue<Runnable> mSendComdQueueLow;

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
		}, 0L, 5000L);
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
}
