/*
 * Keeps a cache of known devices for each type (the phone itself, UPnP media servers and
 * renderers, paired Bluetooth devices and USB devices) and tells registered DeviceListeners when a
 * cached list changes or a watched device appears or disappears. ControlPoint and
 * HifiDeviceManager report discovery through Handler messages. Each message is handled on a new
 * worker thread, which rebuilds the matching cached list under lockDeviceList. Listener callbacks
 * are then posted back through mHandler. Call initialize before the lists or searches are used;
 * release removes the handlers and the Wi-Fi listener that initialize registered. A separate
 * monitor list tracks devices by UUID and stores a connected flag for each, notifying only when
 * that flag changes.
 */
package com.zennolor.avc.diga.techapp.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.controlpoint.DeviceUpnp;
import com.zennolor.avc.diga.techapp.controlpoint.DeviceUpnpList;
import com.zennolor.avc.diga.techapp.device.Device.DeviceType;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.ProcessBlock;
import com.zennolor.avc.diga.techapp.wifistate.WifiStateListener;
import com.zennolor.avc.diga.techapp.wifistate.WifiStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * The singleton is built in a static initializer, and mHandler plus both search handlers are built
 * without a Looper argument. They therefore bind to the Looper of whichever thread first loads
 * this class, and that thread must have a Looper or construction fails.
 */
public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();


	// ************************ 変数宣言 *******************************************
    /** シングルトンインスタンス */
    private static DeviceManager sDeviceManager = new DeviceManager();

    /** リスナーリスト */
    private ArrayList<DeviceListener> mListenerList = new ArrayList<DeviceListener>();
    /** 監視対象デバイスリスト */
    private List<DeviceAndStatusSet> mMonitorList = Collections.synchronizedList(new ArrayList<DeviceAndStatusSet>());
    /** ハンドラ */
    private Handler mHandler = new Handler();
    /** デバイスマップ */
    private EnumMap<DeviceType, ArrayList<Device>> mDeviceMap = new EnumMap<DeviceType, ArrayList<Device>>(DeviceType.class);
    /** デバイスリストロック */
    private Object lockDeviceList = new Object();
    /** UPnP未検索フラグ */
    private volatile boolean mIsUpnpNotSearch = true;
    /** WifiState変更リスナ */
    private WifiStateListener mWifiStateListener = null;
    /** 接続中のDMRデバイス */
    private volatile boolean mConnectedDmrDevice = false;
    /** デバイスリスト更新中フラグ **/
    private ProcessBlock pblockUpdateDevice = new ProcessBlock();

	// ************************* コンストラクタ *************************************
    /**
     * コンストラクタ
     */
    private DeviceManager() {
    }

	// ************************* メソッド *******************************************
    /**
     * インスタンス取得
     *
     * @return DeviceManager シングルトンインスタンス
     */
    public static DeviceManager getInstance() {
        // The instance is created eagerly when the class loads, so this never returns null and
        // needs no lazy-initialisation lock.
        return sDeviceManager;
    }

    /**
     * 自機デバイスリストの初期化
     */
    private void clearSelfDeviceList() {
        // Gets the SELF list, creating it on first use, then refills it with exactly one
        // SelfDevice; search(SELF, ...) depends on that single entry at index 0.
        ArrayList<Device> list = mDeviceMap.get(DeviceType.SELF);
        if (list == null) {
            list = new ArrayList<Device>();
            mDeviceMap.put(DeviceType.SELF, list);
        }
        list.clear();

        SelfDevice selfDevice = new SelfDevice();
        // The icon fields are declared further down, but instance initialisers run before any
        // method call, so the value is already set here.
        selfDevice.setIconId(mDefalutSelfIconId);
        list.add(selfDevice);
    }
    /**
     * Dmsデバイスリストの初期化
     */
    private void clearDmsDeviceList() {
        // Same get-or-create-then-clear pattern as the SELF list. The existing list object is kept
        // and emptied in place. These helpers take no lock themselves: the Wi-Fi listener wraps
        // them in lockDeviceList, but initialize does not.
        ArrayList<Device> list = mDeviceMap.get(DeviceType.DMS);
        if (list == null) {
            list = new ArrayList<Device>();
            mDeviceMap.put(DeviceType.DMS, list);
        }
        list.clear();
    }
    /**
     * Dmrデバイスリストの初期化
     */
    private void clearDmrDeviceList() {
        // Empties the renderer cache in place, creating the list on first use.
        ArrayList<Device> list = mDeviceMap.get(DeviceType.DMR);
        if (list == null) {
            list = new ArrayList<Device>();
            mDeviceMap.put(DeviceType.DMR, list);
        }
        list.clear();
    }
    /**
     * Bluetoothデバイスリストの初期化
     */
    private void clearBluetoothDeviceList() {
    	// Creates or empties the Bluetooth list; getDeviceList(BLUETOOTH) rebuilds it from the
    	// bonded devices on every call anyway.
    	ArrayList<Device> list = mDeviceMap.get(DeviceType.BLUETOOTH);
        if (list == null) {
            list = new ArrayList<Device>();
            mDeviceMap.put(DeviceType.BLUETOOTH, list);
        }
        list.clear();
    }

    /**
     * Usbデバイスリストの初期化
     */
    private void clearUsbDeviceList() {
        // Creates or empties the USB list, which mHandlerSearchHifiDevice later refills.
        ArrayList<Device> list = mDeviceMap.get(DeviceType.USB);
        if (list == null) {
            list = new ArrayList<Device>();
            mDeviceMap.put(DeviceType.USB, list);
        }
        list.clear();
    }

    /**
     * 初期化
     */
	public void initialize() {
        // Drops every monitored device from an earlier session, so each monitor must be started
        // again with startMonitor after initialize.
        mMonitorList.clear();

        // デバイスリスト初期化
        clearSelfDeviceList();
        clearDmsDeviceList();
        clearDmrDeviceList();
        clearBluetoothDeviceList();
        clearUsbDeviceList();

        // UPnP検索ハンドラ
        ControlPoint.getInstance().setHandlerSearchDevice(mHandlerSearchDevice);

        // Wifi状態変更時のリスナを設定
        mWifiStateListener = new WifiStateListener() {
            /**
             * WifiStatus変更リスナ
             * @param is2Ghz wifi 2.4Ghz状態
             * @param is5Ghz wifi 5Ghz状態
             * @param p2pSSID wifi P2P接続時SSID
             */
            @Override
            public void onChangeWifiState(boolean is2Ghz, boolean is5Ghz, String p2pSSID) {
                // Runs whenever WifiStateManager reports a new band state. Any connected band
                // re-runs discovery from empty lists; no band stops discovery and empties the
                // lists.
                MyLog.i(false, TAG, "onChangeWifiState start[" + is2Ghz + "," + is5Ghz + "]");

                // Wifiに接続してなかったら検索中止、リストクリア
                if (is2Ghz || is5Ghz) {
                    // The UPnP handler is registered again only when 5 GHz is up; with only 2.4
                    // GHz the registration made in initialize is left unchanged.
                    if (is5Ghz) {
                        ControlPoint.getInstance().setHandlerSearchDevice(mHandlerSearchDevice);
                    }

                    // Only the network-backed lists (DMS, DMR, USB) are cleared. The SELF and
                    // Bluetooth lists keep their contents.
                    synchronized (lockDeviceList) {
                        clearDmsDeviceList();
                        clearDmrDeviceList();
                        clearUsbDeviceList();
                    }
                    // 検索を行う
                    mIsUpnpNotSearch = true;
                    // Setting mIsUpnpNotSearch to true on the line above forces this call to send
                    // a fresh root M-SEARCH, even if an earlier search was still marked as
                    // running.
                    sDeviceManager.startSearch(DeviceType.DMS);
                    // Re-sends the UUID-targeted search for every monitored device, so their alive
                    // and dead messages resume on the new network.
                    sDeviceManager.restartMonitor();
                }
                else {
                    // The stop runs on its own thread, so it may finish after the lists below are
                    // already cleared.
                    sDeviceManager.stopSearch(DeviceType.DMS);
                    synchronized (lockDeviceList) {
                        clearDmsDeviceList();
                        clearDmrDeviceList();
                        clearUsbDeviceList();
                    }
                }

                // Both branches notify all three types. Because onDeviceListUpdated only posts to
                // mHandler, listeners run later on the handler's thread and read the lists that
                // were just cleared.
                synchronized (lockDeviceList) {
                    onDeviceListUpdated(DeviceType.DMS);
                    onDeviceListUpdated(DeviceType.DMR);
                    onDeviceListUpdated(DeviceType.USB);
                }
                MyLog.i(false, TAG, "onChangeWifiState end");
            }
        };
        // The same listener instance is removed in release, which is why it is kept in a field.
        WifiStateManager.getInstance().addWifiStateHighListener(mWifiStateListener);

        // USB機器検索ハンドラ
        HifiDeviceManager.getInstance().initialize();
        G30DeviceManager.getInstance().initialize();
        // The USB search handler is set after HifiDeviceManager.initialize, so its update messages
        // reach mHandlerSearchHifiDevice.
        HifiDeviceManager.getInstance().setHandlerSearchDevice(mHandlerSearchHifiDevice);

        // 検索を行う
        mIsUpnpNotSearch = true;
        // DMS stands for both UPnP types here: startSearch sends the same root-device search for
        // DMS and DMR, so one call covers servers and renderers.
        sDeviceManager.startSearch(DeviceType.DMS);

        // USB機器検索を行う
        sDeviceManager.startSearch(DeviceType.USB);
	}

    /**
     * 解放処理
     */
	public void release() {
        // Monitors are dropped first, so no later liveness message can match an entry.
        mMonitorList.clear();

        // This stops the root search only if startSearch had marked it as running
        // (mIsUpnpNotSearch false), and it does so asynchronously.
        sDeviceManager.stopSearch(DeviceType.DMS);
        // USB機器検索を終了
        sDeviceManager.stopSearch(DeviceType.USB);

        // Unregisters the listener created in initialize. mWifiStateListener is nulled only after
        // this call, so the same reference is removed.
        WifiStateManager.getInstance().removeWifiStateHighListener(mWifiStateListener);

        // With a null handler, messages that ControlPoint sends after this point no longer reach
        // this class.
        ControlPoint.getInstance().setHandlerSearchDevice(null);
        // Also ends any UUID-targeted server and renderer searches that monitors started.
        ControlPoint.getInstance().stopMSearchMediaServerUUID();
        ControlPoint.getInstance().stopMSearchMediaRendererUUID();

        // USB discovery is detached and both USB managers are released, matching the initialize
        // calls.
        HifiDeviceManager.getInstance().setHandlerSearchDevice(null);
        HifiDeviceManager.getInstance().release();
        G30DeviceManager.getInstance().release();

        // Nulled after removal, so a second release passes null to removeWifiStateHighListener.
        mWifiStateListener = null;
	}

	/**
     * DeviceListener追加
     *
	 * @param listener 追加するDeviceListenerオブジェクト
     */
	public void addDeviceListener(DeviceListener listener) {
		// Registering the same listener twice (by equals) has no effect, so each listener gets
		// each notification once.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

    /**
     * DeviceListener削除
     *
     * @param listener 削除するDeviceListenerオブジェクト
     */
	public void removeDeviceListener(DeviceListener listener) {
		// Removes the listener only if it is registered; removing an unknown listener does
		// nothing.
		if (mListenerList.contains(listener)) {
			mListenerList.remove(listener);
		}
	}

    /**
     * デバイスリスト取得
     *
     * @param type デバイスタイプ
     */
	public List<Device> getDeviceList(DeviceType type) {
        // Returns copies of the cached list for most types. Bluetooth is the exception: it is
        // rebuilt live and returned directly.
        MyLog.i(false, TAG, "getDeviceList start");
        List<Device> devices;

        synchronized (lockDeviceList) {
            // Bluetooth端末の特別処理
            if (type == DeviceType.BLUETOOTH) {

                // A missing Bluetooth list is created here and stored on the put further down.
                ArrayList<Device> list = mDeviceMap.get(DeviceType.BLUETOOTH);
                if (list == null) {
                    list = new ArrayList<Device>();
                }
                // Old entries are discarded on every call, so devices that are no longer bonded
                // disappear from the result.
                list.clear();

                // ペアリング済みのデバイスを取得
                Set<android.bluetooth.BluetoothDevice> pairedDevices = null;
                // getDefaultAdapter returns null on hardware without Bluetooth. In that case the
                // list stays empty and an empty list is returned.
                if (null != BluetoothAdapter.getDefaultAdapter()) {
                    pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

                    // One BluetoothDevice from this package is built per bonded device, keyed by
                    // MAC address, which search(BLUETOOTH, ...) later matches on.
                    for (android.bluetooth.BluetoothDevice pairedDevice : pairedDevices) {
                        // データを設定しデバイスリストに追加
                        Device device = new com.zennolor.avc.diga.techapp.device.BluetoothDevice(pairedDevice.getName());
                        ((com.zennolor.avc.diga.techapp.device.BluetoothDevice)device).setMac(pairedDevice.getAddress());
                        device.setIconId(mDefalutBlueIconId);
                        list.add(device);
                    }
                }
                // Stores the list back, which is what creates the Bluetooth entry if the map had
                // none.
                mDeviceMap.put(DeviceType.BLUETOOTH, list);

                MyLog.i(false, TAG, "getDeviceList end[bluetooth]");
                // The cached list object itself is returned, not a copy, so callers share it with
                // later calls.
                return list;
            }

            // A type that never got a list returns null; STG30, for example, is never put into
            // mDeviceMap.
            List<Device> list = mDeviceMap.get(type);
            if (list == null) {
                MyLog.i(false, TAG, "getDeviceList end[null]");
                return null;
            }

            // キャッシュされたデバイスリストを複製して返す
            devices = new ArrayList<Device>();
            // Each entry's clone() is returned in a new list, so callers can add or remove items
            // without touching the cache.
            for (Device device : list) {
                devices.add(device.clone());
            }
            MyLog.i(false, TAG, "getDeviceList end[??????]");
        }

		return devices;
	}

	/**
	 * リスナへ対して、デバイス更新通知を送信する
     *
	 * @param type デバイスタイプ
	 */
	private void onDeviceListUpdated(DeviceType type) {
		// Posting moves listener callbacks onto the Looper thread of mHandler, away from the
		// worker threads that rebuild the lists.
		mHandler.post(new Runnable() {
			public void run() {
				// Listeners are called in the order they were added.
				for (DeviceListener listener : mListenerList) {
                    MyLog.i(false, TAG, "onDeviceListUpdated start");
					listener.onDeviceListUpdated(type);
                    MyLog.i(false, TAG, "onDeviceListUpdated end");
				}
			}
		});
	}

	/**
	 * リスナへ対して、監視対象デバイス変更通知を送信する
     *
	 * @param device デバイス
	 * @param isLive 生存判定
	 */
	private void onMonitorUpdated(Device device, boolean isLive) {
		// The device passed on is the clone taken in the monitor handler, not the entry stored in
		// mMonitorList.
		mHandler.post(new Runnable() {
			public void run() {
                MyLog.i(false, TAG, "onMonitorUpdated start");
				for (DeviceListener listener : mListenerList) {
					listener.onMonitorUpdated(device, isLive);
				}
                MyLog.i(false, TAG, "onMonitorUpdated end");
			}
		});
	}

    /**
     * 監視リスト再開
     */
	private void restartMonitor() {
        MyLog.i(false, TAG, "restartMonitor start");
        // Iterating a Collections.synchronizedList requires holding its lock by hand; without
        // this, a concurrent add or remove could break the loop.
        synchronized (mMonitorList) {
            for (final DeviceAndStatusSet monitorSet : mMonitorList) {
                final Device device = monitorSet.getDevice();
    
                MyLog.i(false, TAG, "restartMonitor [" + device.getName() + "]");
                // Only DMS and DMR entries have their UUID logged; STG30 entries are also
                // UpnpDevices but are not logged here.
                if (device.isDms() || device.isDmr()) {
                    MyLog.i(false, TAG, "[" + ((UpnpDevice)device).getUuid() + "]");
                }
    
                // One thread per monitored device sends its UUID search, so this method returns
                // without waiting on the network. STG30 devices use the media-server UUID search.
                new Thread(new Runnable() {
                    public void run() {
                        if (device.getDeviceType() == DeviceType.DMS) {
                            ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
                        } else if (device.getDeviceType() == DeviceType.DMR) {
                            ControlPoint.getInstance().startMSearchMediaRendererUUID(((UpnpDevice)device).getUuid());
                        } else if (device.getDeviceType() == DeviceType.STG30) {
                            ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
                        }
                    }
                }).start();
            }
        }
        MyLog.i(false, TAG, "restartMonitor end");
	}

	/**
	 * 監視リストを返す.
	 *
	 * @return 監視リスト
	 */
	public List<Device> getMonitoringDeviceList() {
        // Builds a new list, but it holds the same Device objects as the monitor entries; no
        // clones are made.
        List<Device> list = new ArrayList<Device>();
        synchronized (mMonitorList) {
            for (DeviceAndStatusSet monitorSet : mMonitorList) {
                list.add(monitorSet.getDevice());
            }
        }

        return list;
	}

	/**
	 * 監視開始.
	 *
	 * @param device 設定済みオブジェクト
	 */
	public void startMonitor(final Device device) {
        // Adds a monitor entry and sends a UUID search for the device. Calling it twice for one
        // device adds two entries.
        MyLog.i(false, TAG, "startMonitor start");
		// TODO: 既に監視中の場合は、ignoreすべき
		if (device.isDmr() || device.isDms() || device.isSTG30()) {
            if (device.isDmr()) {
                // A DMR entry starts with the pending flag from connectedDmrDeviceMonitor. That
                // flag is reset right after, so it applies to one startMonitor call only. For
                // example, connectedDmrDeviceMonitor(true) followed by startMonitor(dmr) gives an
                // entry already marked connected, so the first ALIVE message is not reported but a
                // DEAD one is.
                mMonitorList.add(new DeviceAndStatusSet(device, mConnectedDmrDevice));
                mConnectedDmrDevice = false;
            } else {
                // Non-DMR entries start as not connected, so the first ALIVE message for them
                // always produces onMonitorUpdated(device, true).
                mMonitorList.add(new DeviceAndStatusSet(device, false));
            }

			// The search is sent on a worker thread. STG30 uses the media-server UUID search, the
			// same as DMS.
			new Thread(new Runnable() {
				public void run() {
					if (device.getDeviceType() == DeviceType.DMS) {
						ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
					} else if (device.getDeviceType() == DeviceType.DMR) {
						ControlPoint.getInstance().startMSearchMediaRendererUUID(((UpnpDevice)device).getUuid());
					} else if (device.getDeviceType() == DeviceType.STG30) {
						ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
					}
				}
			}).start();
		}
        MyLog.i(false, TAG, "startMonitor end");
	}

    /**
     * 接続中DMR状態更新
     * @param connectedStatus 接続状態
     */
    public void connectedDmrDeviceMonitor(boolean connectedStatus) {
        MyLog.i(false, TAG, "connectedDmrDeviceMonitor start [" + connectedStatus + "]");
        // Stores a one-shot flag that the next startMonitor call for a DMR consumes and then
        // clears.
        mConnectedDmrDevice = connectedStatus;

        MyLog.i(false, TAG, "connectedDmrDeviceMonitor end");
    }

	/**
	 * 監視中デバイス削除.
	 *
	 * @param device 設定済みオブジェクト
	 */
	public void deleteMonitorDevice(final Device device) {
        // Removes the entry from the monitor list but sends no stop-search request, unlike
        // stopMonitor.
        MyLog.i(false, TAG, "deleteMonitorDevice start");

        synchronized (mMonitorList) {
    		for (DeviceAndStatusSet monitorSet : mMonitorList) {
    			// Every monitored entry is cast to UpnpDevice, so the list may hold only DMS, DMR
    			// or STG30 devices, which are the types startMonitor accepts.
    			if (((UpnpDevice)monitorSet.getDevice()).compareUUID(device)) {
    				// Breaking right after the remove ends the for-each before the next iteration
    				// step, which would otherwise throw ConcurrentModificationException on the
    				// changed list. Only the first entry with that UUID is removed.
    				mMonitorList.remove(monitorSet);
                    break;
    		    }
    		}
        }

        MyLog.i(false, TAG, "deleteMonitorDevice end");
	}

	/**
	 * 監視中止.
	 *
	 * @param device 設定済みオブジェクト
	 */
	public void stopMonitor(final Device device) {
        // Removes the first entry whose UUID matches, then stops the UUID search for the device's
        // type.
        MyLog.i(false, TAG, "stopMonitor start");
        
        synchronized (mMonitorList) {
    		for (DeviceAndStatusSet monitorSet : mMonitorList) {
    			if (((UpnpDevice)monitorSet.getDevice()).compareUUID(device)) {
    				mMonitorList.remove(monitorSet);
                    break;
    		    }
    		}
        }

		// A stop is sent only for DMS and DMR. An STG30 entry is removed from the list with no
		// stop call.
		new Thread(new Runnable() {
			public void run() {
				if (device.getDeviceType() == DeviceType.DMS) {
					ControlPoint.getInstance().stopMSearchMediaServerUUID();
				} else if (device.getDeviceType() == DeviceType.DMR) {
					ControlPoint.getInstance().stopMSearchMediaRendererUUID();
				}
			}
		}).start();

        MyLog.i(false, TAG, "stopMonitor end");
	}

    /**
     * デバイス探索開始
     *
     * @param type デバイスタイプ
     */
	public void startSearch(final DeviceType type) {
		// Searching always runs on a new thread, so this call returns at once and no result is
		// passed back.
		new Thread(new Runnable() {
			public void run() {
				// DMS、DMR検索の場合
				if (type == DeviceType.DMS || type == DeviceType.DMR) {
					// The flag lets only one root search start until stopSearch or the Wi-Fi
					// listener sets it back to true; repeated calls in between do nothing.
					if (mIsUpnpNotSearch) {
						ControlPoint.getInstance().startMSearchRootDevice();
						mIsUpnpNotSearch = false;
					}
				}
				// Hifi機器検索
				else if (type == DeviceType.USB) {
					// USB discovery has no such flag: each call asks HifiDeviceManager to start
					// again.
					HifiDeviceManager.getInstance().startSearch();
				}
			}
		}).start();
	}

    /**
     * デバイス探索中止
     *
     * @param type デバイスタイプ
     */
	public void stopSearch(final DeviceType type) {
		// Mirrors startSearch: DMS and DMR share one root search, USB goes to HifiDeviceManager,
		// and other types are ignored.
		new Thread(new Runnable() {
			public void run() {
				// DMS、DMR検索の場合
				if (type == DeviceType.DMS || type == DeviceType.DMR) {
					// A stop is sent only while a root search is marked as running. Setting the
					// flag back to true lets the next startSearch issue a fresh search.
					if (!mIsUpnpNotSearch) {
						ControlPoint.getInstance().stopMSearchRootDevice();
						mIsUpnpNotSearch = true;
					}
				}
				// Hifi機器検索
				else if (type == DeviceType.USB) {
					HifiDeviceManager.getInstance().stopSearch();
				}
			}
		}).start();
	}


    /**
     * デバイスリスト消去
     *
     * @param type デバイスタイプ
     */
	public void clearDeviceList(DeviceType type) {
        // Empties the cached list in place, with no listener notification; types without a list
        // are left alone.
        synchronized (lockDeviceList) {
            List<Device> list = mDeviceMap.get(type);
            if (list != null) {
                list.clear();
            }
        }
	}

    /**
     * デバイス生存確認
     *
     * @param device 確認対象デバイス
     * @return 確認結果
     */
	public boolean isAlive(Device device) {
		// Checks against the current discovery caches, not the monitor list, so the result
		// reflects the last discovery update.
		boolean result = false;

		// A null device is never alive.
		if (device != null) {
	        synchronized (lockDeviceList) {
	            // STG30 devices have no list of their own, so they are matched by getIp() against
	            // each entry of the DMS list.
	            if (device.getDeviceType() == DeviceType.STG30) {
	    			List<Device> list = mDeviceMap.get(DeviceType.DMS);
	                if (list != null) {
	                    for (Device temp : list) {
	    					if (((UpnpDevice)temp).getIp() == ((UpnpDevice)device).getIp()) {
	    					    result = true;
	    					    break;
	    					}
	                    }
	                }
	            } else {
	            	// Other types are matched with each cached entry's compare; a type with no
	            	// list yields false.
	            	List<Device> list = mDeviceMap.get(device.getDeviceType());
	                if (list != null) {
	                    for (Device temp : list) {
	                        if (temp.compare(device)) {
	                            result = true;
	                            break;
	                        }
	                    }
	                }
	            }
	        }
		}

		return result;
	}

    /**
     * デバイス検索
     *
     * @param type デバイスタイプ
     * @param targetUuid デバイス検索対象UUID
     * @return 対象デバイス
     */
	public Device search(DeviceType type, String targetUuid) {
		// Returns the cached copy whose key equals targetUuid, or null. The key is the UDN for DMS
		// and DMR, TechnicsDevice.getUuid for USB, and the MAC address for Bluetooth.
		Device retDevice = null;
		// SELF needs no key because its list holds a single device; every other type returns null
		// at once for an empty or null UUID.
		if (type != DeviceType.SELF) {
			if (TextUtils.isEmpty(targetUuid)) {
				return null;
			}
		}

		// This list comes from getDeviceList, so it holds clones. For Bluetooth it is rebuilt from
		// the bonded devices on this call.
		List<Device> list = getDeviceList(type);

		String uuid;

		synchronized (lockDeviceList) {
			if (list != null) {
				if (type == DeviceType.SELF) {
					// Takes the single SelfDevice that clearSelfDeviceList placed in the list.
					retDevice = list.get(0);
				} else {
					for (Device d : list) {
						if (type == DeviceType.DMS || type == DeviceType.DMR) {
							uuid = ((UpnpDevice) d).getUuid();
						} else if (type == DeviceType.USB) {
							uuid = ((TechnicsDevice) d).getUuid();
						} else if (type == DeviceType.BLUETOOTH) {
							uuid = ((com.zennolor.avc.diga.techapp.device.BluetoothDevice) d).getMac();
						} else {
							// Types with no key stay null, so they never match and the method
							// returns null.
							uuid = null; // NOP
						}

						// An entry with an empty key is skipped rather than compared.
						if (!TextUtils.isEmpty(uuid)) {
							if (uuid.equals(targetUuid)) {
								retDevice = d;
								break;
							}
						}
					}
				}
			}
		}
		return retDevice;
	}


	// ********************** マネージャーへのデバイス列挙用ハンドラー  ********************
	/**
	 * UPnPデバイス列挙ハンドラ
	 */
	private final Handler mHandlerSearchDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    // The message fields are copied before the thread starts, because Android recycles a
		    // Message once handleMessage returns, and the worker may run after that.
		    final int what = msg.what;
            final int arg1 = msg.arg1;
			final Object obj = msg.obj;
            
            // Rebuilding lists and checking liveness happen on a new thread, so the Looper thread
            // that received the message is not blocked.
            new Thread(new Runnable() {
                public void run() {

                    if (what == ControlPoint.MESSAGE_UPDATE_DEVICE) {
                        // メッセージコード:デバイスリスト更新
                        // arg1 8:DMS, 9:DMR / 検索種別 9:対象外
                        int deviceKind = ControlPoint.DEVICE_TYPE_UNKNOWN;

                        // arg1 picks the ControlPoint list to read. Any other value leaves
                        // deviceKind as DEVICE_TYPE_UNKNOWN and nothing is rebuilt.
                        if (arg1 == ControlPoint.MESSAGE_FOUND_MEDIA_SERVER) {
                            deviceKind = ControlPoint.DEVICE_TYPE_DMS;
                        } else if (arg1 == ControlPoint.MESSAGE_FOUND_MEDIA_RENDERER) {
                            deviceKind = ControlPoint.DEVICE_TYPE_DMR;
                        }
                        // If another update is still running, this message is dropped rather than
                        // queued; a later update message refreshes the list again.
                        if (!pblockUpdateDevice.isProcessing()) {
                            pblockUpdateDevice.begin();

                            // DMS is the default type and icon, but they are used only if
                            // deviceKind was matched above.
                            DeviceType type = DeviceType.DMS;
                            int defaultIcon = mDefalutDmsIconId;
                            if (arg1 == ControlPoint.MESSAGE_FOUND_MEDIA_SERVER) {
                                type = DeviceType.DMS;
                                defaultIcon = mDefalutDmsIconId;
                            } else if (arg1 == ControlPoint.MESSAGE_FOUND_MEDIA_RENDERER) {
                                type = DeviceType.DMR;
                                defaultIcon = mDefalutDmrIconId;
                            }

                            if (deviceKind != ControlPoint.DEVICE_TYPE_UNKNOWN) {
                                // The UPnP list is read before taking lockDeviceList, so the lock
                                // covers only the rebuild of the local cache.
                                DeviceUpnpList devList = ControlPoint.getInstance().getDeviceList(deviceKind);
                                
                                synchronized (lockDeviceList) {
                                    ArrayList<Device> list = mDeviceMap.get(type);
                                    if (list == null) {
                                        list = new ArrayList<Device>();
                                        mDeviceMap.put(type, list);
                                    }
                                    // The cache is rebuilt from scratch each time, so devices
                                    // missing from ControlPoint's list drop out of it.
                                    list.clear();
                                    for (DeviceUpnp upnpDevice : devList) {
                                        // Each entry becomes a new UpnpDevice holding the friendly
                                        // name, the UDN as its UUID, the IP and the default icon
                                        // for the type.
                                        UpnpDevice dev = new UpnpDevice(upnpDevice.getFriendlyName(), type);
                                        dev.setUuid(upnpDevice.getUDN());
                                        dev.setIp(upnpDevice.getIpAddr());
                                        dev.setIconId(defaultIcon);
                                        // Only the first icon URL is kept, and only when the
                                        // device advertises at least one icon.
                                        if (upnpDevice.getIconListSize() > 0) {
                                            dev.setIconUri(upnpDevice.getIcon(0).getUrl());
                                        }
                                        list.add(dev);
                                    }
                                    // The notification is only posted while the lock is held;
                                    // listeners actually run later on the handler thread.
                                    sDeviceManager.onDeviceListUpdated(type);
                                }
                            }

                            // Clears the busy state so the next update message is processed.
                            pblockUpdateDevice.end();
                        }
                    }
                    else if (what == ControlPoint.MESSAGE_DEVICE_MONITOR) {
                        // メッセージコード:デバイス生存確認
                        Device dev = null;
                        // For liveness messages, obj carries the UUID of the device that
                        // ControlPoint saw or lost.
                        String uuid = (String) obj;
                        DeviceAndStatusSet monitorSet = null;
                        // 同一mUuidのデバイスパラメタを設定して返す.
                        synchronized (mMonitorList) {
                            // Looks for the monitored DMS, DMR or STG30 entry whose UUID equals
                            // the reported one.
                            for (DeviceAndStatusSet tempSet : mMonitorList) {
                                // monitorSet is assigned before the match test. When dev is
                                // non-null it therefore points at the matched entry, because the
                                // loop broke right after the match.
                                monitorSet = tempSet;
                                Device temp = monitorSet.getDevice();
                                
                                if (temp.isDms()
                                        || temp.isDmr()
                                        || temp.getDeviceType() == DeviceType.STG30) {
                                    
                                    UpnpDevice dev1 = (UpnpDevice)temp;
                                    DeviceType type = dev1.getDeviceType();
                                    if (type == DeviceType.DMS
                                            || type == DeviceType.DMR
                                            || type == DeviceType.STG30) {
                                        if (uuid.equals(dev1.getUuid())) {
                                            // Listeners get a clone, so they cannot change the
                                            // stored monitor entry through it.
                                            dev = dev1.clone();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // An unmatched UUID (dev is null) is ignored, since that device is not
                        // being monitored.
                        if (dev != null) {
                            // arg1 4:生存, 5:消滅
                            if (arg1 == ControlPoint.MESSAGE_DEVICE_ALIVE) {
                                // Listeners hear only about changes: two ALIVE messages in a row
                                // give one onMonitorUpdated(dev, true), and the second changes
                                // nothing.
                                if (!monitorSet.isConnected()) {
                                    monitorSet.setConnected(true);
                                    sDeviceManager.onMonitorUpdated(dev, true);
                                }
                            } else if (arg1 == ControlPoint.MESSAGE_DEVICE_DEAD) {
                                // Likewise, a DEAD message notifies only if the entry was marked
                                // connected, then clears the flag.
                                if (monitorSet.isConnected()) {
                                    monitorSet.setConnected(false);
                                    sDeviceManager.onMonitorUpdated(dev, false);
                                }
                            }
                        }
                    }
                }
            }).start();

		}
	};


	/**
	 * USB機器列挙ハンドラ
	 */
	private final Handler mHandlerSearchHifiDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // The fields are copied before the thread starts for the same reason as in the UPnP
            // handler: the Message is recycled after dispatch.
            final int what = msg.what;
            final int arg1 = msg.arg1;
			final Object obj = msg.obj;
            
            new Thread(new Runnable() {
                public void run() {

                    if (HifiDeviceManager.MESSAGE_UPDATE_DEVICE == what) {
                        synchronized (lockDeviceList) {
                            // obj is cast without a check to a list of TechnicsDevice; any other
                            // message payload would fail at this cast.
                            ArrayList<TechnicsDevice> list = (ArrayList<TechnicsDevice>)obj;
                            ArrayList<Device> deviceList = mDeviceMap.get(DeviceType.USB);
                            if (deviceList == null) {
                                deviceList = new ArrayList<Device>();
                                mDeviceMap.put(DeviceType.USB, deviceList);
                            }
                            // The USB cache is replaced entirely. The reported objects are stored
                            // as they are, not cloned, after their icon is set to the USB default.
                            deviceList.clear();

                            for (TechnicsDevice temp : list) {
                                temp.setIconId(mDefalutUsbIconId);
                                deviceList.add(temp);
                            }
                            // Posted while the lock is held, but listeners run later on mHandler's
                            // thread.
                            sDeviceManager.onDeviceListUpdated(DeviceType.USB);
                        }
                    }
                }
            }).start();

		}
	};

	
	/** ICON */
	private int mDefalutSelfIconId = R.drawable.btn_speaker_n;
	/**
	 * These are default icon resources assigned when entries are created. DMS uses its own
	 * drawable; all other types share one. UPnP entries may also carry an icon URI.
	 */
	private int mDefalutDmsIconId = R.drawable.r_device_etc;
	private int mDefalutDmrIconId = R.drawable.btn_speaker_n;
	private int mDefalutBlueIconId = R.drawable.btn_speaker_n;
	private int mDefalutUsbIconId = R.drawable.btn_speaker_n;

	
    /**
     * 監視対象デバイスリスト、生存状態セット
     *
     */
	private static class DeviceAndStatusSet {
	    /** デバイス */
	    private Device mDevice;
	    /** 生存状態 */
	    private boolean mIsConnected;

	    /**
         * 監視対象デバイスリスト、生存状態セット
         * 
         * @param device デバイス
         * @param isConnected 生存状態
         */
	    public DeviceAndStatusSet(Device device, boolean isConnected) {
	        // Pairs a monitored device with the last liveness reported to listeners. The monitor
	        // handler compares against this value to decide whether to notify.
	        mDevice = device;
	        mIsConnected = isConnected;
	    }

        /**
         * デバイス取得
         */
	    public Device getDevice() {
	        // Returns the stored device itself. getMonitoringDeviceList exposes it unchanged,
	        // while the monitor handler clones it.
	        return mDevice;
	    }

        /**
         * 生存状態取得
         */
	    public boolean isConnected() {
	        // Reports whether the last message for this device that changed the flag was ALIVE, or
	        // holds the starting value from startMonitor.
	        return mIsConnected;
	    }

        /**
         * 生存状態設定
         *
         * @param isConnected 生存状態
         */
	    public void setConnected(boolean isConnected) {
	        // After construction, only the monitor message handler changes this, and only when the
	        // value actually flips.
	        mIsConnected = isConnected;
	    }
	}
}
