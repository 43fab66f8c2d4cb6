/*
 * Holds the static network addresses from a parsed HifiResponseJ5 reply, namely the subnet mask,
 * default gateway, primary DNS and secondary DNS. They are stored as strings, copied once in the
 * constructor.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 音声情報GET時のネットワーク設定格納クラス
 */
public class SettingDataNetworkDhcpOff {

    /**
     * コンストラクタ。<br>
     * 
     */
    public SettingDataNetworkDhcpOff(HifiResponseJ5 hifiResponseJ5) {
        // A null response throws NullPointerException here; the strings are kept as returned,
        // without any format check.
        mSubNetmask = hifiResponseJ5.getSubNetmask();
        mDefaultGateway = hifiResponseJ5.getDefaultGateway();
        mPrimaryDNS = hifiResponseJ5.getPrimaryDNS();
        mSecondaryDNS = hifiResponseJ5.getSecondaryDNS();
    }

    public String getSubNetmask() {
        return mSubNetmask;
    }

    public String getDefaultGateway() {
        return mDefaultGateway;
    }

    public String getPrimaryDNS() {
        return mPrimaryDNS;
    }
    
    public String getSecondaryDNS() {
        return mSecondaryDNS;
    }

    /* サブネットマスク */
    private String mSubNetmask;
    /* デフォルトゲートウェイ */
    private String mDefaultGateway;
    /* プライマリーDNS */
    private String mPrimaryDNS;
    /* セカンダリーDNS */
    private String mSecondaryDNS;

}
