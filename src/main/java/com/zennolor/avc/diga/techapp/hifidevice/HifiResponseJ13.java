/*
 * Parses a comma-separated panel-adjustment reply that must hold exactly eleven fields, of which
 * only the second, the touch panel sensitivity, is read.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（パネル操作調整）
 */
public class HifiResponseJ13  extends HifiResBase {

    /**
     * タッチパネル感度調整
     */
    private int mTouchPanelSensAdj;
    
    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ13(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	if (result.length == 11) {
	        	try {
	        		// The other ten fields are neither parsed nor checked, so non-numeric text
	        		// there does not cause an error.
	        		mTouchPanelSensAdj = Integer.parseInt(result[1]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		mIsError = true;
	        	}
        	}
        }
	}
	
	/**
	 * タッチパネル感度調整を取得します
	 * @return タッチパネル感度調整
	 */
	public int getTouchPanelSensAdj() {
		return mTouchPanelSensAdj;
	}
}
