/*
 * Parses a reply holding one integer state and clears the inherited error flag only when the data
 * is exactly one numeric field.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（再生状態応答）結果情報をパースする
 */
public class HifiResponseG extends HifiResBase {

	/** 状態 */
	private int mState;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseG(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	if (result.length == 1) {
	        	try {
	        		// A non-numeric value leaves the error flag set and mState at 0.
	        		mState = Integer.parseInt(result[0]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        	}
        	}
        }
	}
	
	/**
	 * 状態を返す
	 * @return 状態
	 */
	public int getState() {
		return mState;
	}

}
