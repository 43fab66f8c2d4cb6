/*
 * Keeps the reply text, trimmed of surrounding whitespace, as a single value, and treats any
 * non-null data with a 200 code as success, even when nothing remains after trimming.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（機器バージョン取得応答）結果情報をパースする
 */
public class HifiResponseI  extends HifiResBase {

	/** 指定パラメータ */
	private String mValue;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseI(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	try {
                mValue = responseData.trim();
        		mIsError = false;
        	} catch(Exception e) {
        	}
        }
	}
	
	/**
	 * 指定パラメータを返す
	 * @return 指定パラメータ
	 */
	public String getValue() {
		// Null when the constructor did not succeed.
		return mValue;
	}

}
