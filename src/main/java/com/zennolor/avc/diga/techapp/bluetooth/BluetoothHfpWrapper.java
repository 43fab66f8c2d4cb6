/*
 * Binds the shared wrapper to the platform headset proxy and reports the hands-free UUID, for
 * which BluetoothProfileCheck.isA2dp returns false.
 */
package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Hands-free profile over the platform's BluetoothHeadset proxy.
 */
public class BluetoothHfpWrapper extends BluetoothProfileWrapper {

	public BluetoothHfpWrapper(Context context) {
		super(context, BluetoothProfile.HEADSET, BluetoothProfileCheck.UUID_HANDSFREE);
	}
}
