/*
 * Parses a two-field comma-separated reply, ignoring the first field and reading the attenuator
 * state as an integer from the second.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（アッテネータ応答 ）結果情報をパースする
 */
public class HifiResponseJ11 extends HifiResBase {
	
	/** アッテネータの状態 */
	private int mAttenuator;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ11(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// Any count other than two, including extra fields, leaves the error flag set and the
        	// value at 0.
        	if (result.length == 2) {
	        	try {
                    mAttenuator = Integer.parseInt(result[1]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		mIsError = true;
	        	}
        	}
        }
	}
	
	/**
	 * アッテネータの状態を返す
	 * @return アッテネータの状態
	 */
	public int getAttenuator() {
		return mAttenuator;
	}

}
