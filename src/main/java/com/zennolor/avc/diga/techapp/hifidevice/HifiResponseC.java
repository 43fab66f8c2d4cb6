/*
 * Holds the whole reply body, trimmed of surrounding whitespace, as one string; any 200 reply with
 * a non-null body succeeds, even an empty one.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機とのHTTP通信応答データ（タイプC）
 *
 */
public class HifiResponseC extends HifiResBase {
	/** 応答値 */
	private String mValue;

	/**
	 * コンストラクタ
	 * @param httpCode
	 * @param body
	 */
	public HifiResponseC(int httpCode, String body){
		mIsError = true;
		if (httpCode == 200 && body != null) {
			try {
				mValue = body.trim();
				mIsError = false;
			} catch (Exception e) {
				mIsError = true;
			}
		}
	}
	
	/**応答値*/
	public String getValue(){
		return mValue;
	}

}
