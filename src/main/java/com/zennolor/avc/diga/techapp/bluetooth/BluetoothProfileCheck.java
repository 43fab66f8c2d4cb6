package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * Tells which profiles a bonded device offers, from the service UUIDs it advertised.
 */
public class BluetoothProfileCheck {

	/** A2DP sink (the speaker side). */
	static final ParcelUuid UUID_AUDIO_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	/** Advanced audio distribution, given by some speakers instead of the sink UUID. */
	static final ParcelUuid UUID_ADV_AUDIO_DIST = ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
	/** Hands-free unit. */
	static final ParcelUuid UUID_HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
	/** Headset. */
	static final ParcelUuid UUID_HEADSET = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");

	private BluetoothProfileCheck() {
	}

	public static boolean isSupportedA2dp(BluetoothDevice device) {
		return hasUuid(device, UUID_AUDIO_SINK, UUID_ADV_AUDIO_DIST);
	}

	public static boolean isSupportedHfp(BluetoothDevice device) {
		return hasUuid(device, UUID_HANDSFREE, UUID_HEADSET);
	}

	/**
	 * True for the UUID of the A2DP profile (what BluetoothA2dpWrapper.getUuid returns).
	 */
	public static boolean isA2dp(ParcelUuid uuid) {
		return UUID_AUDIO_SINK.equals(uuid) || UUID_ADV_AUDIO_DIST.equals(uuid);
	}

	private static boolean hasUuid(BluetoothDevice device, ParcelUuid... wanted) {
		if (device == null) {
			return false;
		}
		// Null while the device's services were never discovered.
		ParcelUuid[] uuids = device.getUuids();
		if (uuids == null) {
			return false;
		}
		for (ParcelUuid uuid : uuids) {
			for (ParcelUuid w : wanted) {
				if (w.equals(uuid)) {
					return true;
				}
			}
		}
		return false;
	}
}
