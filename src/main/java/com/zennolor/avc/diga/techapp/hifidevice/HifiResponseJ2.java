/*
 * Parses a three-field comma-separated Bluetooth remote reply, skipping the first field and
 * reading the remote state and link mode as integers.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（Bluetoothリモート操作応答 ）
 */
public class HifiResponseJ2 extends HifiResBase {

    /**
     * Bluetoothリモートの状態
     */
    private int mBluetoothState;

    /**
     * Bluetoothリモートのリンクモード
     */
    private int mLinkMode;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ2(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// For "x,1,2" the state is 1 and the link mode 2; any other field count leaves both at
        	// 0 with the error flag set.
        	if (result.length == 3) {
	        	try {
                    mBluetoothState = Integer.parseInt(result[1]);
                    mLinkMode = Integer.parseInt(result[2]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// If the link mode fails to parse, the state keeps the value already parsed.
	        		mIsError = true;
	        	}
        	}
        }
	}
	
	/**
	 * Bluetoothリモートの状態を返す
	 * @return Bluetoothリモートの状態
	 */
	public int getBluetoothState() {
		return mBluetoothState;
	}

	/**
	 * Bluetoothリモートのリンクモードを返す
	 * @return Bluetoothリモートのリンクモード
	 */
	public int getLinkMode() {
		return mLinkMode;
	}
}
