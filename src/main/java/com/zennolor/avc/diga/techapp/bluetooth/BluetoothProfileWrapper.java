/*
 * Keeps one platform profile proxy per instance. The constructor requests the proxy, and the
 * listener stores it whenever the system delivers it. Each query or command reads the proxy once
 * into a local, so a concurrent disconnect or close cannot null it in the middle of a call. Until
 * the proxy arrives, the state reads as disconnected and commands return false. close marks the
 * instance closed for good, because nothing clears the flag again, and it hands back the proxy it
 * held.
 */
package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.lang.reflect.Method;

/**
 * Shared part of the A2DP and HFP wrappers: holds the profile proxy that
 * BluetoothAdapter.getProfileProxy hands over asynchronously. connect and disconnect are hidden
 * members of the proxies, so they are called by reflection.
 */
abstract class BluetoothProfileWrapper implements IBluetoothWrapper {
	private static final String TAG = BluetoothProfileWrapper.class.getSimpleName();
	private static final boolean DEBUG = false;

	private final int mProfile;
	private final ParcelUuid mUuid;
	private BluetoothAdapter mAdapter;
	/**
	 * Written by the listener callbacks and by close, and read from any caller thread; volatile so
	 * each reader sees the latest proxy or null.
	 */
	private volatile BluetoothProfile mProxy;
	private volatile boolean mClosed = false;

	private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			MyLog.d(DEBUG, TAG, "onServiceConnected profile=" + profile);
			if (mClosed) {
				// close() came first: give the late proxy straight back.
				mAdapter.closeProfileProxy(profile, proxy);
				return;
			}
			mProxy = proxy;
		}

		@Override
		public void onServiceDisconnected(int profile) {
			MyLog.d(DEBUG, TAG, "onServiceDisconnected profile=" + profile);
			mProxy = null;
		}
	};

	BluetoothProfileWrapper(Context context, int profile, ParcelUuid uuid) {
		mProfile = profile;
		mUuid = uuid;
		// Null on a device without Bluetooth; then no proxy is ever requested and every call
		// behaves as not connected.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null) {
			if (!mAdapter.getProfileProxy(context, mServiceListener, profile)) {
				MyLog.w(DEBUG, TAG, "getProfileProxy failed profile=" + profile);
			}
		}
	}

	@Override
	public int getConnectionState(BluetoothDevice device) {
		BluetoothProfile proxy = mProxy;
		if (proxy == null || device == null) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		return proxy.getConnectionState(device);
	}

	@Override
	public boolean connect(BluetoothDevice device) {
		return invoke("connect", device);
	}

	@Override
	public boolean disconnect(BluetoothDevice device) {
		return invoke("disconnect", device);
	}

	@Override
	public ParcelUuid getUuid() {
		return mUuid;
	}

	@Override
	public void close() {
		mClosed = true;
		BluetoothProfile proxy = mProxy;
		mProxy = null;
		if (proxy != null && mAdapter != null) {
			mAdapter.closeProfileProxy(mProfile, proxy);
		}
	}

	private boolean invoke(String name, BluetoothDevice device) {
		BluetoothProfile proxy = mProxy;
		if (proxy == null || device == null) {
			MyLog.d(DEBUG, TAG, name + ": profile proxy not connected yet");
			return false;
		}
		try {
			// getMethod finds only public methods, inherited ones included; a failed lookup or
			// invoke lands in the catch below and yields false.
			Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
			Object result = method.invoke(proxy, device);
			// A void or non-Boolean result counts as failure, so only an explicit true from the
			// hidden method gives true.
			return (result instanceof Boolean) && (Boolean) result;
		} catch (Exception e) {
			MyLog.e(DEBUG, TAG, name + " failed", e);
			return false;
		}
	}
}
