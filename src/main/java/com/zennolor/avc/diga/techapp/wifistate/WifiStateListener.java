/*
 * Callback for Wi-Fi on/off transitions, an IP-change flag and the current address.
 */
package com.zennolor.avc.diga.techapp.wifistate;

import java.util.EventListener;

public interface WifiStateListener extends EventListener {
    void onChangeWifiState(boolean wifiOnOff, boolean wifiStateChange, String ipAddress);
}
