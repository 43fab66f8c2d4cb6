/*
 * Parses a four-field integer reply: EQ mode, then bass, treble and middle levels. A non-200 code,
 * a null body, a wrong field count or a non-integer field leaves mIsError true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機とのHTTP通信応答データ（タイプD）
 *
 */
public class HifiResponseD extends HifiResBase {

	/** EQモード */
	private int mEQSet;
	/** ベース周波数レベル */
	private int mBass;
	/** トレブル周波数レベル */
	private int mTrebble;
	/** ミドル周波数レベル*/
	private int mMiddle;
			
	/**
	 * コンストラクタ
	 * @param httpCode
	 * @param body
	 */
	public HifiResponseD(int httpCode, String body){
		mIsError = true;
		if (httpCode == 200 && body != null) {
			String strs[] = body.split(",");
			if (strs.length == 4) {
				try {
					// Fields are assigned in order, so a bad third field leaves the first two set
					// even though the reply is marked an error.
					mEQSet = Integer.parseInt(strs[0]);
					mBass = Integer.parseInt(strs[1]);
					mTrebble = Integer.parseInt(strs[2]);
					mMiddle= Integer.parseInt(strs[3]);
					mIsError = false;
				} catch (Exception e) {
					mIsError = true;
				}
			}
		}
	}

	/**
	 * EQモード
	 * @return
	 */
	public int getEQSet() {	
		return mEQSet;
	}

	/**
	 * ベース周波数レベル
	 * @return
	 */
	public int getBass() {	
		return mBass;
	}

	/**
	 * トレブル周波数レベル
	 * @return
	 */
	public int getTrebble() {	
		return mTrebble;
	}

	/**
	 * ミドル周波数レベル
	 * @return
	 */
	public int getMiddle() {	
		return mMiddle;
	}

}
