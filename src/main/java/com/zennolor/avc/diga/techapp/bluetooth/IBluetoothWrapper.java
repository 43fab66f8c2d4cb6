package com.zennolor.avc.diga.techapp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * One Bluetooth profile (A2DP or HFP) as BluetoothManagerService polls and drives it.
 */
public interface IBluetoothWrapper {

	/**
	 * Profile connection state of the device: 0 disconnected, 1 connecting, 2 connected,
	 * 3 disconnecting. 0 while the profile proxy is not yet available.
	 */
	public int getConnectionState(BluetoothDevice device);

	/**
	 * Asks the profile to connect the device. False if the request could not be made.
	 */
	public boolean connect(BluetoothDevice device);

	/**
	 * Asks the profile to disconnect the device. False if the request could not be made.
	 */
	public boolean disconnect(BluetoothDevice device);

	/**
	 * Service UUID of the profile, told apart by BluetoothProfileCheck.isA2dp.
	 */
	public ParcelUuid getUuid();

	/**
	 * Releases the profile proxy.
	 */
	public void close();
}
