/*
 * Holds a snapshot of a device's Bluetooth connection state and link mode, copied once from a
 * parsed HifiResponseJ2 reply, together with named integer values used when reading or setting
 * Bluetooth.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 音声情報GET時の設定格納クラス
 */
public class SettingDataBluetooth {
    public static final int GET_READY = 0;
    public static final int GET_PAIRING = 1;
    public static final int GET_LINKING = 2;
    public static final int GET_CONNECTION = 3;
    
    /**
     * Link mode values are 0 and 1 both when reading and when setting.
     */
    public static final int GET_LINK_MODE_1 = 0;
    public static final int GET_LINK_MODE_2 = 1;
    
    /**
     * SET_PAIRING, SET_DISCONNECT and SET_LINK_MODE name operations; they are separate from the
     * mode values 0 and 1 that follow.
     */
    public static final int SET_PAIRING = 0;
    public static final int SET_DISCONNECT = 1;
    public static final int SET_LINK_MODE = 2;
    public static final int SET_LINK_MODE_1 = 0;
    public static final int SET_LINK_MODE_2 = 1;

    /**
     * コンストラクタ。<br>
     * 
     */
    public SettingDataBluetooth(HifiResponseJ2 hifiResponseJ2) {
        mBluetoothState = hifiResponseJ2.getBluetoothState();
        mLinkMode = hifiResponseJ2.getLinkMode();
    }

    public int getBluetoothState() {
        return mBluetoothState;
    }

    public int getLinkMode() {
        return mLinkMode;
    }

    /* Bluetooth接続状態  */
    private int mBluetoothState;
    /* リンクモード */
    private int mLinkMode;
}
