/*
 * Binds the shared wrapper to the platform A2DP proxy and reports the audio-sink UUID, so
 * BluetoothProfileCheck.isA2dp returns true for it.
 */
package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * A2DP profile over the platform's BluetoothA2dp proxy.
 */
public class BluetoothA2dpWrapper extends BluetoothProfileWrapper {

	public BluetoothA2dpWrapper(Context context) {
		super(context, BluetoothProfile.A2DP, BluetoothProfileCheck.UUID_AUDIO_SINK);
	}
}
