package com.zennolor.avc.diga.techapp.bluetooth;

import android.content.Context;

/**
 * One bonded device as BluetoothManagerService reports it: name, address and A2DP connection
 * state (0 disconnected, 1 connecting, 2 connected, 3 disconnecting).
 */
public class BluetoothInfoData {
	private final String mDeviceName;
	private final String mDeviceMac;
	private final int mDeviceState;

	public BluetoothInfoData(Context context, String name, String mac, int state) {
		mDeviceName = name;
		mDeviceMac = mac;
		mDeviceState = state;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getDeviceMac() {
		return mDeviceMac;
	}

	public int getDeviceState() {
		return mDeviceState;
	}
}
