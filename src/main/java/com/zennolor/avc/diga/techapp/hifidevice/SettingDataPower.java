/*
 * Holds the power state and network standby mode, copied once from a parsed HifiResponseJ0 reply.
 * It also names the values for both and two values for power-state queries.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 音声情報GET時のパワー設定格納クラス
 */
public class SettingDataPower {
    
    /* パワーOFF */
    public static final int POWER_OFF = 0;
    /* パワーON */
    public static final int POWER_ON = 1;

    /* ネットワークスタンバイOFF */
    public static final int NETSTANDBY_OFF = 0;
    /* ネットワークスタンバイON */
    public static final int NETSTANDBY_ON_MODE1 = 1;
    public static final int NETSTANDBY_ON_MODE2 = 2;


    /* 電源状態取得 CD */
    public static final int GET_POWER_STATE_CD = 1;
    /* 電源状態取得 AUX */
    public static final int GET_POWER_STATE_AUX = 13;


    /**
     * コンストラクタ。<br>
     * 
     */
    public SettingDataPower (HifiResponseJ0 j0) {
        // A null j0 throws NullPointerException here; values outside the named constants are
        // stored unchanged.
        mPowerState = j0.getPowerState();
        mNetstandby = j0.getNetstandby();
    }
    
    public int getPowerState() {
        return mPowerState;
    }
    
    public int getNetstandby() {
        return mNetstandby;
    }
   
    /* 電源状態の取得           0 : パワーOFF 1 : パワーON */
    private int mPowerState;
    /* ネットワークスタンバイ   0 : OFF, 1 : ON(モード1), 2 : ON(モード2) */
    private int mNetstandby;


}
