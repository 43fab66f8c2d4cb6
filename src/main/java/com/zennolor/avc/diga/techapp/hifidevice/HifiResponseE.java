/*
 * Parses a comma-separated reply of exactly six integers giving the browse state, top item
 * position, item count, power state, USB connection state and USB media ID, and stores them in
 * fields that plain getters return. The constructor is the only writer: it sets the inherited
 * error flag first and clears it only after all six values parse, so callers should check that
 * flag before trusting any getter.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（接続機器状態（Hi-Fiコンポ本体の操作）応答）結果情報をパースする
 */
public class HifiResponseE extends HifiResBase {
	
	/** Hi-Fiコンポのブラウズ状態 */
	private int mBrowseState;
	
	/** Hi-Fiコンポの一番上のアイテム位置 */
	private int mHPositionOfCurrent;
	
	/** アイテムの項目数 */
	private int mTotalItemNumberOfCurrent;
	
	/** Hi-Fiコンポの電源状態 */
	private int mPowerState;
	
	/** USBデバイス接続状態 */
	private int mUsbConnectionState;
	
	/** USB メディアID */
	private int mUsbMediaID;
	
    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseE(int resultCode, String responseData) {
        super();
        // Error is the default, so every early exit (a non-200 code, null data, a wrong field
        // count or a bad number) leaves it set.
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	// split drops trailing empty strings, so "1,2,3,4,5,6," still yields six parts, while
        	// "1,2,,4,5,6" yields an empty part that fails parseInt.
        	String[] result = responseData.split(",");
        	if (result.length == 6) {
        		try {
        			mBrowseState = Integer.parseInt(result[0]);
        			mHPositionOfCurrent = Integer.parseInt(result[1]);
        			mTotalItemNumberOfCurrent = Integer.parseInt(result[2]);
        			mPowerState = Integer.parseInt(result[3]);
        			mUsbConnectionState = Integer.parseInt(result[4]);
        			mUsbMediaID = Integer.parseInt(result[5]);
        			// Cleared only after the sixth value has parsed.
        			mIsError = false;
        		} catch(Exception e) {
        			// Values parsed before the failing one stay in their fields, so only the flag
        			// shows that the set is incomplete.
        			mIsError = true;
        		}
        	}
        }
	}

	/**
	 * Hi-Fiコンポのブラウズ状態を返す
	 * @return Hi-Fiコンポのブラウズ状態
	 */
	public int getBrowseState() {
		return mBrowseState;
	}

	/**
	 * Hi-Fiコンポの一番上のアイテム位置を返す
	 * @return Hi-Fiコンポの一番上のアイテム位置
	 */
	public int getHPositionOfCurrent() {
		return mHPositionOfCurrent;
	}

	/**
	 * アイテムの項目数を返す
	 * @return アイテムの項目数
	 */
	public int getTotalItemNumberOfCurrent() {
		return mTotalItemNumberOfCurrent;
	}

	/**
	 * Hi-Fiコンポの電源状態を返す
	 * @return Hi-Fiコンポの電源状態
	 */
	public int getPowerState() {
		return mPowerState;
	}

	/**
	 * USBデバイス接続状態を返す
	 * @return USBデバイス接続状態
	 */
	public int getUsbConnectionState() {
		return mUsbConnectionState;
	}

	/**
	 * USB メディアIDを返す
	 * @return USB メディアID
	 */
	public int getUsbMediaID() {
		return mUsbMediaID;
	}

}
