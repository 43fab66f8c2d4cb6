/*
 * Callbacks that deliver device settings: sound, four setup groups, Bluetooth, power, DHCP on and
 * off network data, SSID, friendly info and proxy address, plus LAPC progress and Bluetooth
 * connection events. Most groups come as a get and set pair, where the set form also carries an
 * apiID, and several callbacks carry an exist flag beside the data.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.util.EventListener;

public interface HifiDeviceSettingListener extends EventListener {
	public void onSetSoundSettingData(int param1, int apiID, SettingDataSound sound);

	public void onGetSoundSettingData(int param1, SettingDataSound sound);
	
	public void onSoundProgressLAPC(int param1, int param2, int param3);

	public void onSetSetupSettingData(int param1, int apiID, SettingDataSetup setup);

	public void onGetSetupSettingData(int param1, SettingDataSetup setup);
	
	public void onSetSetup2SettingData(int param1, int apiID, SettingDataSetup2 setup2);
	
	public void onGetSetup2SettingData(int param1, SettingDataSetup2 setup2);
	
	public void onSetSetup3SettingData(int param1, int apiID, SettingDataSetup3 setup3);
	
	public void onGetSetup3SettingData(int param1, SettingDataSetup3 setup3);
	public void onSetSetup4SettingData(int param1, int apiID, SettingDataSetup4 setup4);
	
	public void onGetSetup4SettingData(int param1, SettingDataSetup4 setup4);
	
	/**
	 * Here exist comes before apiID, unlike in the sound and setup set callbacks.
	 */
	public void onSetBluetoothSettingData(int param1, boolean exist, int apiID, SettingDataBluetooth bluetooth);
	
	public void onGetBluetoothSettingData(int param1, boolean exist, SettingDataBluetooth bluetooth);

	public void onBluetoothConnected(int param1, int param2);
	
	public void onPowerSettingData(int param1, boolean exist, SettingDataPower power);
	
	public void onNetworkDhcpOnSettingData(int param1, boolean exist, SettingDataNetworkDhcpOn networkDhcpOn);
 	public void onNetworkDhcpOffSettingData(int param1, boolean exist, SettingDataNetworkDhcpOff networkDhcpOff);
	public void onSsidSettingData(int param1, boolean exist, String ssid);
	public void onFriendlyInfoSettingData(int param1, boolean exist, String info);
	public void onProxyAddressSettingData(int param1, boolean exist, String address);
	/**
	 * Reports the friendly info set result as an error flag, not as a data object.
	 */
	public void onResultSetFriendlyInfo(int param1, boolean error);
	
}
