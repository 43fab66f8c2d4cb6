/*
 * Runs as a bound Android service that pairs and unpairs devices through reflection, connects and
 * disconnects A2DP and HFP through wrapper objects, and tracks the A2DP state of paired devices.
 * It also keeps an SPP link for sending byte chunks that arrive as start intents. Clients bind,
 * get the instance from the local binder and push a listener; every callback goes to the listener
 * on top of the stack. Timer threads do the polling: a 1-second reload task reports state changes,
 * or one 100 ms connect task per profile drives a connect sequence, and startPolling cancels
 * whatever ran before. SPP state changes arrive on SppHandler, which flushes pending bytes when
 * the link goes from connecting to connected.
 */
package com.zennolor.avc.diga.techapp.bluetooth;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothManagerService extends Service {
	private static final String TAG = BluetoothManagerService.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Intent actions handled in onStartCommand: send a byte chunk over SPP, drop every A2DP/HFP
	 * link plus SPP, or drop only SPP.
	 */
	public static final String ACTION_SEND_BYTE = "com.zennolor.avc.diga.musicstreaming.action.SEND_BYTE";
	public static final String ACTION_DISCONNECT_ALL = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT";
	public static final String ACTION_DISCONNECT_SPP = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT_SPP";

	/**
	 * Extras for ACTION_SEND_BYTE: the chunk bytes, and a flag marking the last chunk, which
	 * closes a link the service opened itself once the chunk is sent.
	 */
	public static final String KEY_SEND_BYTE_DATA = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_DATA";
	public static final String KEY_SEND_BYTE_LAST = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_LAST";

	// ##########################################################################
	// Instance Fields
	// ##########################################################################
	private BluetoothAdapter mBluetoothAdapter;
	
	private BluetoothHfpWrapper mHfp;
	private BluetoothA2dpWrapper mA2dp;
	private BluetoothSppService mSpp;
	
	/**
	 * The A2DP timer carries both the reload task and the A2DP connect task, while the HFP timer
	 * carries only the HFP connect task.
	 */
	private Timer mTimerA2dp;
	private Timer mTimerHfp;
	enum PollingType {
		RELOAD, CONNECT
	}
	/**
	 * CONNECT while a connect sequence polls; stopPolling sets it back to RELOAD, and startReload,
	 * disconnect and disconnectAll test it.
	 */
	private PollingType mScheduleType = PollingType.RELOAD;

	/**
	 * While true, reloadDeviceList returns at once and the reload task cancels the timers on its
	 * next tick; startReload clears it.
	 */
	private boolean mReloadStop = true; //リロードストップフラグ
	/**
	 * Snapshot from the last reload, compared per MAC to find state changes; null forces the next
	 * reload to report the whole list.
	 */
	private BluetoothInfoData[] mPrevInfoData;
	
	private BluetoothDevice mNextDevice = null;	//コネクトの次ターゲットデバイス
	/**
	 * Completion handshake for two-profile connects: the first profile to succeed sets it and the
	 * second sees it set; it starts true when the target lacks A2DP, so HFP success alone
	 * completes.
	 */
	private boolean mIsOtherFinished;
	/**
	 * Gates onGetStateSpp callbacks; the other SPP callbacks are sent regardless.
	 */
	private boolean mActiveOnGetStateSpp = false;
	
	/**
	 * Cached copy of the top of the listener stack, or null when the stack is empty.
	 */
	private BluetoothManagerListener mListener;
	private Stack<BluetoothManagerListener> mListenerStack;

	private Handler mSppHandler;
	/**
	 * Chunk waiting for an SPP link, or null; onStartCommand and SppHandler clear it once it is
	 * sent or dropped.
	 */
	private byte[] mSendByteData;
	private boolean mSendByteLast;
	/**
	 * True when onStartCommand opened the SPP link itself, so a last chunk sent over an already
	 * open link still disconnects it.
	 */
	private boolean mCalledConnect;

	// ##########################################################################
	// Constants
	// ##########################################################################
	private final static int STATE_DISCONNECTED;
	private final static int STATE_CONNECTING;
	private final static int STATE_CONNECTED;
	private final static int STATE_DISCONNECTING;

	// ##########################################################################
	// Static Initializer
	// ##########################################################################
	static {
		// Both branches of each expression give the same value, so the constants are 0, 1, 2 and 3
		// on every API level, the same numbers as the platform's profile connection states.
		STATE_DISCONNECTED = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 0 : 0;
		STATE_CONNECTING = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 1 : 1;
		STATE_CONNECTED = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 2 : 2;
		STATE_DISCONNECTING = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 3 : 3;
	}
	
	/**
	 * Callbacks run on the thread that detects the event: reload and connect results come from
	 * timer threads, SPP and adapter events from the main looper. onGetStateA2dp receives MACs of
	 * devices that just reached connected or disconnected, or null.
	 */
	public interface BluetoothManagerListener {
		public void onGetStateA2dp(BluetoothInfoData[] infoData, String connectNewDeviceMac, String disconnectDeviceMac);
		public void onEnableStateChanged(boolean state);
		public void onBondStateChanged(boolean state, BluetoothDevice device);
		public void onGetStateSpp(int state);
		public void onFinishConnect(boolean result);
		public void onFinishConnectSpp(boolean result);
	}

	/**
	 * Hands in-process clients the service object itself, so they call its public methods
	 * directly.
	 */
	public class BluetoothManagerServiceLocalBinder extends Binder {
		public BluetoothManagerService getService() {
			return BluetoothManagerService.this;
		}
	}
	

	private final IBinder mBinder = new BluetoothManagerServiceLocalBinder();

	
//#########################################################################################################################
//#
//#		Service
//# 		onCreate()
//# 		onStartCommand()
//# 		onDestroy()
//# 		onBind()  onUnbind()  onRebind()
//#
//#########################################################################################################################

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Null on hardware without Bluetooth; isEnabledBluetooth, enable, disable, isConnectedA2dp
		// and reloadDeviceList check for that.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mA2dp = new BluetoothA2dpWrapper(this);
		mHfp = new BluetoothHfpWrapper(this);
		
		// The handler binds to the looper of the thread running onCreate, so SPP state messages
		// are handled there.
		mSppHandler = new SppHandler(this);
		mSpp = new BluetoothSppService(this, mSppHandler);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered here and unregistered in onDestroy, so pairing and adapter events are seen
		// for the whole service lifetime.
		registerReceiver(mReceiver, filter);

		mListenerStack = new Stack<BluetoothManagerListener>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Chunk flow example: chunk A arrives while SPP is down, so a connect starts and A waits;
		// chunk B arrives while connecting and is appended; when the link comes up SppHandler
		// sends A followed by B.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_SEND_BYTE)) {
					// Keeps the previous pending chunk before the field is overwritten by the new
					// one.
					byte[] waiting = mSendByteData;
					mSendByteData = intent.getByteArrayExtra(KEY_SEND_BYTE_DATA);
					mSendByteLast = intent.getBooleanExtra(KEY_SEND_BYTE_LAST, false);
					if (mSendByteData != null) {
						if (mSpp.getState() == BluetoothSppService.STATE_CONNECTED) {
							//すでにSPP接続されている場合はコネクトせずに直接Sendする
							// A chunk still waiting for the link that has just come up goes first.
							if (waiting != null) sendByteSpp(waiting);
							sendByteSpp(mSendByteData);
							// Only a link this method opened is closed by the last chunk; a link
							// opened by connectSpp stays up.
							if (mCalledConnect && mSendByteLast) {
								//Connect。かつNOWがLast Dataの場合はDisconnectにより接続を遮断
								disconnectSpp();
								mCalledConnect = false;
							}
							mSendByteData = null;
						} else if (waiting != null && mSpp.getState() == BluetoothSppService.STATE_CONNECTING) {
							// The link an earlier chunk started is still connecting: this chunk
							// is sent after it, on the same link.
							byte[] joined = Arrays.copyOf(waiting, waiting.length + mSendByteData.length);
							System.arraycopy(mSendByteData, 0, joined, waiting.length, mSendByteData.length);
							mSendByteData = joined;
						} else {
							//SPP接続されてない場合はA2DP接続しているデバイスを探してSPPにコネクションする
							BluetoothDevice device = getConnectedDeviceA2dp();
							if (device != null) {
								mCalledConnect = true;
								mSpp.connect(device);
							} else {
								// No A2DP device means no SPP target, so the chunk is dropped.
								mSendByteData = null;
							}
						}
					}
				} else if (action.equals(ACTION_DISCONNECT_ALL)) {
					// A2DP and HFP are dropped first, then the SPP link.
					disconnectAll();
					disconnectSpp();
				} else if (action.equals(ACTION_DISCONNECT_SPP)) {
					disconnectSpp();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Polling stops before the wrappers are closed; reloadDeviceList also checks mA2dp for
		// null because the fields are cleared below.
		stopReload();
		stopPolling();
		disconnectSpp();
		unregisterReceiver(mReceiver);
		
		mA2dp.close();
		mA2dp = null;
		mHfp.close();
		mHfp = null;
	}

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
        super.onRebind(intent);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

	
//#########################################################################################################################
//#
//#		Public Method
//#
//#########################################################################################################################

	/**
	 * リスナーをセットします。<br>
	 * 内部にはここでセットしたリスナーをスタック管理するので、アクイビティライフの開始ごとにsetListenerしてください。
	 * @param listener
	 */
	public void setListener(BluetoothManagerListener listener) {
		// Each push must be matched by one deleteListener call, which restores the listener that
		// was set before it.
		mListener = listener;
		mListenerStack.push(listener);
	}
	
	/**
	 * 最後にsetListenerされたリスナーを削除します。<br>
	 * <b>注意：</b> Activityの破棄時に呼んでください（onDestroy、onPauseなど)
	 */
	public void deleteListener() {
		// Pops whatever is on top, even if a different caller pushed it, then recaches the new
		// top.
		if (!mListenerStack.empty()) {
			mListenerStack.pop();
		}
		if (mListenerStack.empty()) {
			mListener = null;
		} else {
			mListener = mListenerStack.peek();
		}
	}

	/**
	 * BluetoothAdapterが有効かどうかを取得します。
	 * @return
	 */
	public boolean isEnabledBluetooth() {
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		}
		return false;
	}
	
	/**
	 * Bluetoothを有効にします。
	 */
	public void enableBluetooth() {
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	}
	
	/**
	 * Bluetoothを無効にします。
	 */
	public void disableBluetooth() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
		}
	}
	
	/**
	 * すでにペアリング済みかを調べます。
	 * @param macAddress
	 * @return
	 */
	public boolean hasBondedDevice(String macAddress) {
		// MACs compare without regard to case.
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ペアリングを開始します。<br>
	 * ペアリング成功か失敗しかはBroadcastReceiverで受け取ります。<br>
	 * 失敗の場合はremoveBondDevice()で一度削除をする必要があります。
	 * 
	 * @param macAddress
	 * @return
	 */
	public boolean createBondDevice(String macAddress) {
		// Returns true without acting when the device is already bonding or bonded; the outcome
		// arrives later as ACTION_BOND_STATE_CHANGED in mReceiver.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
		if (device.getBondState() != BluetoothDevice.BOND_NONE) {
			return true;
		}
		Method createBondMethod;
		try {
			// createBond is looked up and called by reflection; any reflection failure or a false
			// result returns false.
			createBondMethod = device.getClass().getMethod("createBond");
			boolean result = (Boolean) createBondMethod.invoke(device);
			if (result == false) {
				return false;
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			return false;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return false;
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			return false;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * ペアリング済み機器を削除します。
	 * @param macAddress
	 * @return
	 */
	public boolean removeBondDevice(String macAddress) {
		// Any state other than bonded, bonding included, counts as nothing to remove and returns
		// true.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			return true;
		}
		Method removeBondMethod;
		try {
			removeBondMethod = device.getClass().getMethod("removeBond");
			boolean result = (Boolean) removeBondMethod.invoke(device);
			if (result == false) {
				return false;
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			return false;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return false;
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			return false;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * すべての機器をdisconnect()したのち、対象デバイスをConnectします。
	 * @param macAddress
	 */
	public void connect(String macAddress) {
		// Only bonded devices can be connected; an unknown MAC does nothing and produces no
		// onFinishConnect call.
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {
				mNextDevice = device;
				//プロファイルポーリング
				startPolling(PollingType.CONNECT);
				break;
			}
		}
	}

	/**
	 * 指定した機器をdisconnectします。
	 * @param macAddress
	 * @return
	 */
	public boolean disconnect(String macAddress) {
		
		// Switching to reload polling cancels both connect timers, so the sequence ends without
		// onFinishConnect.
		if (isScheduleConnect()) {
			//コネクトポーリングが実行中にdisconectをコールされたらポーリングは中断させる。
			startPolling(PollingType.RELOAD);
			
		}

		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {

				disconnect(mA2dp, device);
				disconnect(mHfp, device);
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips devices already disconnected or disconnecting, so no disconnect is issued twice.
	 */
	private void disconnect(IBluetoothWrapper Bw, BluetoothDevice device) {
		int profileState = Bw.getConnectionState(device);
		if (profileState != STATE_DISCONNECTED && profileState != STATE_DISCONNECTING) {
			Bw.disconnect(device);
		}
	}

	/**
	 * すべての機器をdisconnectします。
	 */
	public void disconnectAll() {
		
		if (isScheduleConnect()) {
			//コネクトポーリングが実行中にdisconectをコールされたらポーリングは中断させる。
			startPolling(PollingType.RELOAD);
		}
		Set<BluetoothDevice> set = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		for (BluetoothDevice device : set) {
			disconnect(mA2dp, device);
			disconnect(mHfp, device);
		}
	}

	/**
	 * Drops one profile on every bonded device; the connect task uses it to clear competing links
	 * on its own profile only.
	 */
	private void disconnectAllForSchedule(IBluetoothWrapper Bw) {
		Set<BluetoothDevice> set = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		for (BluetoothDevice device : set) {
			disconnect(Bw, device);
		}
	}

	/**
	 * A2DP接続が確立されているかどうかを取得します。
	 * @return
	 */
	public boolean isConnectedA2dp() {
		// Any state other than disconnected, disconnecting or connecting counts, so both 2
		// (connected) and a playing state such as 10 return true.
		if (mBluetoothAdapter == null)
			return false;
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			int a2dpState = mA2dp.getConnectionState(device);
			if (a2dpState != STATE_DISCONNECTED && a2dpState != STATE_DISCONNECTING && a2dpState != STATE_CONNECTING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A2DP接続が確立されているかどうかを取得します。
	 * @return
	 */
	public boolean isConnectedA2dp(String macAddress) {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {
				int a2dpState = mA2dp.getConnectionState(device);
				if (a2dpState != STATE_DISCONNECTED && a2dpState != STATE_DISCONNECTING && a2dpState != STATE_CONNECTING) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike isConnectedA2dp, a device still connecting counts here.
	 */
	public boolean isNotDisconnectA2dp(String macAddress) {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {
				int a2dpState = mA2dp.getConnectionState(device);
				if (a2dpState != STATE_DISCONNECTED && a2dpState != STATE_DISCONNECTING) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false, not true, when the MAC is not among the bonded devices.
	 */
	public boolean isDisconnectedA2dp(String macAddress) {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (device.getAddress().equalsIgnoreCase(macAddress)) {
				int a2dpState = mA2dp.getConnectionState(device);
				if (a2dpState == STATE_DISCONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * SPP接続が確立されているかどうかを取得します。
	 * @return
	 */
	public boolean isConnectedSpp() {
		if (mSpp.getState() == BluetoothSppService.STATE_CONNECTED) return true;
		return false;
	}

	/**
	 * 機器リストのポーリング
	 */
	private void startPolling(PollingType type) {
		// stopPolling resets the type to RELOAD and cancels both timers, so only one schedule runs
		// at a time.
		stopPolling();
		
		mTimerA2dp = new Timer();
		mTimerHfp = new Timer();
		
		//プロファイル状態を監視
		switch (type) {
		case RELOAD:
			mScheduleType = PollingType.RELOAD;
			// First tick runs at once, then every 1000 ms.
			mTimerA2dp.schedule(new ReloadTimerTask(), 0, 1000);
			break;
		case CONNECT:
			// mScheduleType is still RELOAD here, so disconnectAll does not call back into
			// startPolling.
			disconnectAll();
			mScheduleType = PollingType.CONNECT;
			mIsOtherFinished = !BluetoothProfileCheck.isSupportedA2dp(mNextDevice);
			MyLog.d(DEBUG, TAG, "ConnectPolling(DeviceSupportCheck)");
			int profileCount = 0;
			if (BluetoothProfileCheck.isSupportedA2dp(mNextDevice)) {
				MyLog.d(DEBUG, TAG, "ConnectPolling(A2DP Start)");
				profileCount++;
				// Every 100 ms, so the connect task's run counts of 250 and 500 are about 25 s and
				// 50 s.
				mTimerA2dp.schedule(new ConnectTimerTask(mA2dp), 0, 100);
			}
			if (BluetoothProfileCheck.isSupportedHfp(mNextDevice)) {
				// HFP is polled only when a phone number can be read; otherwise the connect
				// sequence uses A2DP alone.
				if (hasTelephoneNumber(BluetoothManagerService.this)) {
					profileCount++;
					MyLog.d(DEBUG, TAG, "ConnectPolling(HFP Start)");
					mTimerHfp.schedule(new ConnectTimerTask(mHfp), 0, 100);
				}
			}
			// A target with no pollable profile is reported as a failed connect at once.
			if (profileCount == 0) {
				MyLog.d(DEBUG, TAG, "ConnectPolling(DeviceNonSupport)");
				if (mListener != null) mListener.onFinishConnect(false);
			}
		}
	}

	/**
	 * ポーリングを停止させます。
	 */
	private void stopPolling() {
		mScheduleType =  PollingType.RELOAD;
		if (mTimerA2dp != null) {
			mTimerA2dp.cancel();
			mTimerA2dp = null;
		}
		if (mTimerHfp != null) {
			mTimerHfp.cancel();
			mTimerHfp = null;
		}
	}
	/**
	 * 機器リストを監視スタートします。
	 */
	public void startReload() {
		// Clearing the snapshot makes the first tick report the full list; during a connect
		// sequence the connect task runs reloads itself.
		mReloadStop = false;
		mPrevInfoData = null;
		if(!isScheduleConnect()){
			startPolling(PollingType.RELOAD);
		}
	}
	
	private boolean isScheduleConnect(){
		return (mScheduleType == PollingType.CONNECT);
	}

	/**
	 * 機器リストの監視を停止します。
	 */
	public void stopReload() {
		// Only sets the flag; the reload task cancels the timers on its next tick.
		mReloadStop = true;
	}

	/**
	 * ペアリング済み機器の更新
	 */
	private void reloadDeviceList() {
		// Runs on a timer thread; it builds a fresh snapshot and reports it only when some
		// device's A2DP state changed or no earlier snapshot exists.
		if (mReloadStop) return;
		if (mBluetoothAdapter == null) return;

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// Sized by the bonded count; a null device is skipped without advancing index, leaving
		// trailing null entries.
		BluetoothInfoData[] btInfoArray = new BluetoothInfoData[pairedDevices.size()];

		boolean isUpdate = false;
		String upConnDeviceMac = null;
		String upDisconnDeviceMac = null;
		int index = 0;
		//プロファイル状態の変化を監視
		for (BluetoothDevice device : pairedDevices) {
			// mA2dp is cleared in onDestroy while a tick may still be running.
			if (mA2dp == null) return;
			if (device != null) {
				BluetoothInfoData btInfo = new BluetoothInfoData(this, device.getName(), device.getAddress(), mA2dp.getConnectionState(device));
				btInfoArray[index] = btInfo;
				if (mPrevInfoData != null) {
					for (BluetoothInfoData prevInfo : mPrevInfoData) {
						if (prevInfo.getDeviceMac().equals(btInfo.getDeviceMac())) {
							// Example: a state going from 1 to 2 sets the connect MAC, and 2 to 0
							// sets the disconnect MAC; a change from 2 to 3 reports with both MACs
							// null. When several devices change, the last one in iteration order
							// wins.
							if (prevInfo.getDeviceState() != btInfo.getDeviceState()) {
								if (btInfo.getDeviceState() == STATE_CONNECTED) {
									upConnDeviceMac = btInfo.getDeviceMac();
								}
								if (btInfo.getDeviceState() == STATE_DISCONNECTED) {
									upDisconnDeviceMac = btInfo.getDeviceMac();
								}					
								isUpdate = true;
							}
						}
					}
				}
				index++;
			}
		}
		if (mPrevInfoData == null) {
			isUpdate = true;
		}
		mPrevInfoData = btInfoArray;
		
		if (mListener != null && isUpdate) mListener.onGetStateA2dp(btInfoArray, upConnDeviceMac, upDisconnDeviceMac);
	}

	
	/**
	 * Returns true for an empty bonded set.
	 */
	private boolean isStateDisconnectedAll(IBluetoothWrapper Bw) {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (Bw.getConnectionState(device) != STATE_DISCONNECTED) return false;
		}
		return true;
	}

	// ########################################################################################
	//
	// SPP
	//
	// ########################################################################################

	/**
	 * SPP接続開始
	 * @param addres
	 */
	public void connectSpp(String addres) {
		// An open link makes this a no-op; the outcome arrives through SppHandler as
		// onFinishConnectSpp.
		if (mSpp.getState() == BluetoothSppService.STATE_CONNECTED) return;
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addres);
		mSpp.connect(device);
	}
	
	/**
	 * SPP切断
	 */
	public void disconnectSpp() {
		mSpp.stop();
	}
	
	/**
	 * SPP送信(テキスト）
	 * @param message
	 */
	public void sendStringSpp(String message)  {
		// Dropped silently when the link is down; an empty string sends nothing.
		if (mSpp.getState() != BluetoothSppService.STATE_CONNECTED) return;
		
        if (message.length() > 0) {
            // Encoded with the platform default charset.
            byte[] send = message.getBytes(Charset.defaultCharset());
            mSpp.write(send);
        }
	}
	
	/**
	 * SPP送信(バイトコード）
	 * @param data
	 */
	public void sendByteSpp(byte[] data)  {
		if (mSpp.getState() != BluetoothSppService.STATE_CONNECTED) return;
		
        if (data.length > 0) {
            mSpp.write(data);
        }
	}
	
	/**
	 * SPPステータスの通知をアクティブにします。<br>
	 * スタートさせると時々刻々と接続ステータスの変化をリスナーを通して通知します。
	 */
	public void startOnGetStateSpp() {
		mActiveOnGetStateSpp = true;
	}
	
	/**
	 * SPPステータスの通知をとめます。
	 */
	public void stopOnGetStateSpp() {
		mActiveOnGetStateSpp = false;
	}
	
//#########################################################################################################################
//#
//#		Private Method
//#
//#########################################################################################################################
	/**
	 * BluetoothWrapperのリセット。BluetoothOnイベントでコールされる。
	 */
	private void resetBluetoothWrapper() {
		// Called when the adapter turns on; both wrappers are closed and replaced by new instances
		// held in the fields.
		mA2dp.close();
		mA2dp = new BluetoothA2dpWrapper(this);
		mHfp.close();
		mHfp = new BluetoothHfpWrapper(this);
	}

	/**
	 * Returns the first match in bonded-set order, using the same connected test as
	 * isConnectedA2dp.
	 */
	public String getConnectedDeviceMacA2dp() {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (isConnectedA2dp(device.getAddress())) return device.getAddress();
		}
		return null;
	}
	
	public BluetoothDevice getConnectedDeviceA2dp() {
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (isConnectedA2dp(device.getAddress())) return device;
		}
		return null;
	}
	
	/**
	 * 接続処理中（CONNECTING）のデバイスを1つ取得します。
	 * @return
	 */
	public BluetoothDevice getConnectingDevice(IBluetoothWrapper Bw) {
		// Returns the first bonded device in connecting state on the given profile, or null.
		Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : set) {
			if (STATE_CONNECTING == Bw.getConnectionState(device)) return device;
		}
		return null;
	}
	
	/**
	 * False when there is no telephony service, READ_PHONE_STATE is not granted, or the line
	 * number is null or empty.
	 */
	private static boolean hasTelephoneNumber(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		if (manager == null) return false;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		String telNum = manager.getLine1Number();
		MyLog.d(DEBUG, TAG, "telNum(hfp):" + telNum);
		return !(telNum == null || telNum.equals(""));
	}


	
//#########################################################################################################################
//#
//#		Inner Class
//#
//#########################################################################################################################
	/**
	 * 状態変化をモニタリングして結果をコールバック
	 */
	private class ReloadTimerTask extends TimerTask {
		/**
		 * Runs on the A2DP timer thread; this is where a stopReload request actually cancels the
		 * timers.
		 */
		@Override
		public void run() {
			if (mReloadStop) {
				stopPolling();
			} else {
				reloadDeviceList();
				MyLog.d(DEBUG, TAG, "Reload");
			}
		}
	}

	/**
	 * コネクトシーケンスをポーリング
	 */
	private class ConnectTimerTask extends TimerTask {
		/**
		 * One instance polls one profile of mNextDevice every 100 ms until it succeeds or times
		 * out. Counters: mRunCnt counts non-connected ticks, mDisconnectedCnt counts ticks in a
		 * row with every device on this profile disconnected, and mConnectedCnt counts connected
		 * ticks in a row.
		 */
		private IBluetoothWrapper mmWrapper;

		private boolean mIsFirstConnect = true;
		private int mRunCnt = 0;
		private int mDisconnectedCnt = 0;
		private int mConnectedCnt = 0;

		public ConnectTimerTask(IBluetoothWrapper Bw) {
			mmWrapper = Bw;
		}

		@Override
		public void run() {
			MyLog.d(DEBUG, TAG, "Connect");
			// Device-list reporting goes on through this task while connect polling has replaced
			// the reload task.
			if (mReloadStop == false) reloadDeviceList();
			int state = mmWrapper.getConnectionState(mNextDevice);
			// A connected or playing state only counts after this task has issued or seen a
			// connect, so a link that was already up before the sequence is not taken as success.
			if ((state == STATE_CONNECTED || isStatePlay(mmWrapper, state)) && !mIsFirstConnect) {
				//すべてのプロファイルがCONNECTEDになるのを待つ
				mConnectedCnt++;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Success needs connected on more than 12 ticks in a row (about 1.3 s) from
					// API 17, or more than 2 ticks below it.
					if (mConnectedCnt > 12) {
						finishConnectProcess(mmWrapper, true);
						MyLog.d(DEBUG, TAG, "CONNECTEDで終了");
					}
				} else {
					if (mConnectedCnt > 2) {
						finishConnectProcess(mmWrapper, true);
						MyLog.d(DEBUG, TAG, "CONNECTEDで終了");
					}
				}
			} else {
				mConnectedCnt = 0;
				//すべてのプロファイルがDISCONNECTEDになるのを待つ
				if (isStateDisconnectedAll(mmWrapper)) {
					mDisconnectedCnt++;
					//最初のコネクトではDISCONNECTEDならすぐにconnect()する
					if (mIsFirstConnect) {
						// On the first attempt, all-disconnected jumps straight to the retry
						// threshold, so connect() is issued on this same tick.
						mDisconnectedCnt = 10;
					}
				} else {
					mDisconnectedCnt = 0;
					
					BluetoothDevice device = getConnectingDevice(mmWrapper);
					// The target is already connecting, so later ticks wait and retry instead of
					// clearing other devices.
					if (device != null && device.getAddress().equalsIgnoreCase(mNextDevice.getAddress())) {
						//最初のコネクトでコネクティング中 (CONNECTINGなデバイスはこれだけ)
						mIsFirstConnect = false;
					} else {
						//最初のコネクトでは30回に1回、すべての機器をdisconnectする
						if ((mRunCnt % 30) == 0 && mIsFirstConnect) disconnectAllForSchedule(mmWrapper);
					}
				}
				MyLog.d(DEBUG, TAG, "DISCONNECTED 連続 " + mDisconnectedCnt + "回");

				//連続DISCONNECTEDを見つけたらリトライする
				if (mDisconnectedCnt >= 10) {
					mDisconnectedCnt = 0;
					if (mRunCnt < 250) {
						//25秒以内のDISCONNECTED連続はConnectのリトライ
						mmWrapper.connect(mNextDevice);
						mIsFirstConnect = false;
						MyLog.d(DEBUG, TAG, "25秒以内なので、connect()");
					} else {
						//25秒以上なのでタイムアウト
						finishConnectProcess(mmWrapper, false);
						MyLog.d(DEBUG, TAG, "25秒以上なので、タイムアウト");
						return;
					}
				} else if (mRunCnt > 500) {
					//異常状態  50秒以上でタイムアウト
					finishConnectProcess(mmWrapper, false);
					MyLog.d(DEBUG, TAG, "異常状態  50秒以上でタイムアウト");
					return;
				}
				// Only non-connected ticks advance the run count, so time spent waiting in the
				// connected state does not count toward the timeouts.
				mRunCnt++;
				return;
			}
		}


		/**
		 * A2DPの再生中状態かどうか
		 */
		private boolean isStatePlay(IBluetoothWrapper Bw, int state) {
			// Only an A2DP wrapper can report playing: any state of 4 or more below Honeycomb,
			// otherwise exactly 10.
			boolean a2dp = BluetoothProfileCheck.isA2dp(Bw.getUuid());
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				return (a2dp && state >= 4);
			} else {
				return (a2dp && state == 10);

			}
		}


		/**
		 * With HFP in play, both profile tasks must succeed; one failure drops everything. Without
		 * HFP, the result is reported directly.
		 */
		private void finishConnectProcess(IBluetoothWrapper Bw, boolean isSuccess) {
			
			//コネクトに成功したけど最後に電話が繋がっていることを確認する場合。
			if (BluetoothProfileCheck.isSupportedHfp(mNextDevice) && hasTelephoneNumber(BluetoothManagerService.this)) {
				if (!isSuccess) {
					//A2DP／HFPどちらかが失敗した場合はDisconnect
					disconnectAll();
					if (mListener != null) mListener.onFinishConnect(false);
				} else {
					// When both profiles are polled, the first task to succeed only cancels its own
					// timer. The second success reports to the listener and switches back to reload polling.
					boolean otherFinished;
					// Each profile task runs on its own timer thread, so reading and setting the
					// flag under the service lock lets only the second success see it already
					// true.
					synchronized (BluetoothManagerService.this) {
						otherFinished = mIsOtherFinished;
						mIsOtherFinished = true;
					}
					if (otherFinished) {
						if (mListener != null) mListener.onFinishConnect(true);
						// Cancels both timers, the calling task's included; a Timer lets the
						// running task finish its current run.
						startPolling(PollingType.RELOAD);
					} else {
						//一方が成功した場合
						mIsOtherFinished = true;
						// Stops only the timer of the profile that just succeeded, leaving the
						// other profile polling.
						if (BluetoothProfileCheck.isA2dp(Bw.getUuid())) {
							if (mTimerA2dp != null) {
								mTimerA2dp.cancel();
								mTimerA2dp = null;
							}
						} else {
							if (mTimerHfp != null) {
								mTimerHfp.cancel();
								mTimerHfp = null;
							}
						}
					}
				}
			} else {
				//HFP対応していない場合
				if (mListener != null) mListener.onFinishConnect(isSuccess);
				startPolling(PollingType.RELOAD);
			}
		}
	}

	/**
	 * SPPステータスハンドラー
	 */
	private static class SppHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a destroyed service alive; messages arriving
		 * after that are ignored.
		 */
		private final WeakReference<BluetoothManagerService> mmService;
		/**
		 * Last SPP state handled, used to tell a finished connect attempt from other transitions.
		 */
		private int mmPrevState = BluetoothSppService.STATE_NONE;
		
		public SppHandler(BluetoothManagerService service) {
			mmService = new WeakReference<BluetoothManagerService>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BluetoothManagerService service = mmService.get();
			if (service == null) {
				return;
			}
			switch(msg.what) {
			case BluetoothSppService.MESSAGE_STATE_CHANGE: // 状態変化
				messageStateChange(service, msg.arg1);
				break;
			}
		}

		private void messageStateChange(BluetoothManagerService service, int msgArg1) {
			switch (msgArg1) {	
			case BluetoothSppService.STATE_CONNECTED: // CONNECTED
				// Only a connecting-to-connected change counts as a finished connect; the pending
				// chunk is flushed then.
				if (mmPrevState == BluetoothSppService.STATE_CONNECTING) {
					if (service.mListener != null) service.mListener.onFinishConnectSpp(true);
					if (service.mSendByteData != null) {
						//接続のタイミングでサービスからのブロードキャストが来ている場合はここで送信
						service.sendByteSpp(service.mSendByteData);
						// After the last chunk, the link is closed here even when connectSpp
						// opened it.
						if (service.mSendByteLast) {
							service.disconnectSpp();
							service.mCalledConnect = false;
						}
						service.mSendByteData = null;
					}
				}
				break;
			case BluetoothSppService.STATE_CONNECTING: // CONNECTING
				break;
			case BluetoothSppService.STATE_NONE:
				// Connecting-to-none means the attempt failed; the pending chunk is dropped.
				if (mmPrevState == BluetoothSppService.STATE_CONNECTING) {
					if (service.mListener != null) service.mListener.onFinishConnectSpp(false);
					if (service.mSendByteData != null) {
						//接続されなかったので次にCONNECTEDとなった場合は再接続しないようにする
						if (service.mSendByteLast) {
							service.mCalledConnect = false;
						}
						service.mSendByteData = null;
					}
				}
				break;
			// Other states return before the listener callback and before mmPrevState is updated.
			default:
				return;
			}
			if (service.mActiveOnGetStateSpp && service.mListener != null) {
				service.mListener.onGetStateSpp(msgArg1);
			}
			mmPrevState = msgArg1;
		}
	}

	
//#########################################################################################################################
//#
//#		Receiver
//#
//#########################################################################################################################
	/**
	 * ブロードキャストレシーバー
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Delay in milliseconds between a bond completing and the listener being told.
		private static final int PAIRING_AFTER_TIME = 1000; 
		private Handler mmHandler;
		private BluetoothDevice mmDevice;
		private Timer mmTimerBtWait;

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean state = false;
			
			String action = intent.getAction();
			// Adapter on rebuilds the wrappers and reports true, off reports false; turning-on and
			// turning-off states are ignored.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int intstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				MyLog.d(DEBUG, TAG, "### onReceive() ACTION_STATE_CHANGED state = " + intstate);
				switch (intstate) {
				case BluetoothAdapter.STATE_ON:
					resetBluetoothWrapper();
					state = true;
					break;
				case BluetoothAdapter.STATE_OFF:
					break;
				default:
					return;
				}
				if (mListener != null) mListener.onEnableStateChanged(state);
			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int intstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				// The delayed task reads this field when it fires, so it reports whichever device
				// the most recent bond broadcast named.
				mmDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				MyLog.d(DEBUG, TAG, "### onReceive() ACTION_BOND_STATE_CHANGED state = " + intstate + " device = " + mmDevice.getAddress());
				// Only bonded and none are reported; the bonding state returns without a callback.
				switch (intstate) {
				case BluetoothDevice.BOND_BONDED:
					state = true;
					break;
				case BluetoothDevice.BOND_NONE:
					break;
				default:
					return;
				}
				
				if (mListener != null) {
					if (state) {
						// The receiver runs on the main thread, so this handler posts the delayed
						// callback back to it from the timer thread.
						mmHandler = new Handler();
						mmTimerBtWait = new Timer();
						mmTimerBtWait.schedule(new TimerTask() {
							@Override
							public void run() {
								mmHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mListener != null) mListener.onBondStateChanged(true, mmDevice);
									}
								});
								// Each timer fires once and then cancels itself, ending its
								// thread.
								mmTimerBtWait.cancel();
							}
						}, PAIRING_AFTER_TIME);
					} else {
						// Bond removal or failure is reported at once, with no delay.
						mListener.onBondStateChanged(false, mmDevice);
					}
				}
			}
		}
	};

}
