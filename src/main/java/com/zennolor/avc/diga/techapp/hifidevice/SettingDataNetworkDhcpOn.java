/*
 * Holds network state from a parsed HifiResponseJ4 reply, copied once in the constructor: the MAC
 * and IP addresses, the DHCP and proxy switches, the proxy port and the Wi-Fi strength and state.
 * The constants name the integer values for Wi-Fi state, DHCP and the proxy server.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 音声情報GET時のネットワーク設定格納クラス
 */
public class SettingDataNetworkDhcpOn {
    public static final int WIFI_STATE_OFF = 0; // OFF & Wired Network OFF
    public static final int WIFI_STATE_ON = 1; // ON & Wired Network OFF
    public static final int WIFI_STATE_ON_WIRED = 2; // ON & Wired Network ON

    /**
     * The DHCP and proxy switches both use 0 for off and 1 for on.
     */
    public static final int DHCP_OFF = 0;
    public static final int DHCP_ON = 1;

    public static final int PROXY_SERVER_OFF = 0;
    public static final int PROXY_SERVER_ON = 1;

    /**
     * コンストラクタ。<br>
     * 
     */
    public SettingDataNetworkDhcpOn(HifiResponseJ4 hifiResponseJ4) {
        // Each value is read once here, and a null response throws NullPointerException.
        mMacAddress = hifiResponseJ4.getMacAddress();
        mDhcp = hifiResponseJ4.getDhcp();
        mIpAddress = hifiResponseJ4.getIpAddress();
        mProxyServer = hifiResponseJ4.getProxyServer();
        mProxyPort = hifiResponseJ4.getProxyPort();
        // Signal strength is stored as the raw integer from the response, with no scaling.
        mWifiStrength = hifiResponseJ4.getWifiStrength();
        mWifiState = hifiResponseJ4.getWifiState();
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getDhcp() {
        return mDhcp;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public int getProxyServer() {
        return mProxyServer;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public int getWifiStrength() {
        return mWifiStrength;
    }

    public int getWifiState() {
        return mWifiState;
    }

    /* MACアドレス */
    private String mMacAddress;
    /* DHCP */
    private int mDhcp;
    /* IPアドレス */
    private String mIpAddress;
    /* プロクシサーバー */
    private int mProxyServer;
    /* プロクシポート */
    private int mProxyPort;
    /* Wi-Fi Signal Strength */
    private int mWifiStrength;
    /* WI-Fi state */
    private int mWifiState;

}
