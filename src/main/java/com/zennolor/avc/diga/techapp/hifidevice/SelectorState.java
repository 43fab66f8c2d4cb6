package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * セレクタの音源変更理由格納クラス。<br>
 * セレクタの音源変更の理由を保持しておく
 */
public class SelectorState {

    /**
     * コンストラクタ。<br>
     * 
     * @param selector セレクタの値
     * @param onOff 入力の有/無
     * @param state セレクタ状態
     * @param cdType CDのタイプの設定
     * @param bluetooth BluetoothのOn/Off 
     */
    public SelectorState(Selector selector, boolean onOff, int state, int cdType, int bluetooth) {
        // Values are stored as given without checks, so the selector may be null. Bluetooth is
        // held as an int, not a boolean.
        this.mSelector = selector;
        this.mOnOff = onOff;
        this.mState = state;
        this.mCdType = cdType;
        this.mBluetooth = bluetooth;
    }

    public Selector getSelector() {
        return mSelector;
    }

    public boolean getOnOff() {
        return mOnOff;
    }

    public int getState() {
        return mState;
    }

    public int getCdType() {
        return mCdType;
    }

    public int getBluetooth() {
        return mBluetooth;
    }
    
    /* セレクタの値  */
    private Selector mSelector;
    /* 入力の有/無 */
    private boolean mOnOff;
    /* セレクタ状態 */
    private int mState;
    /* CDのタイプ */
    private int mCdType;
    /* BluetoothのOn/Off */
    private int mBluetooth;
}
