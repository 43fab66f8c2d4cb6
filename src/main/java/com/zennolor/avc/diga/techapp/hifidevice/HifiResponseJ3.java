/*
 * Parses a six-field comma-separated acoustic-settings reply into five integers, skipping the
 * first field. The values are the LAPC setting, condition and progress, the direct mode and the
 * remaster mode. The constructor is the only writer and clears the inherited error flag only when
 * every value parses.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（音響設定値応答）
 */
public class HifiResponseJ3 extends HifiResBase {

    /**
     * LAPC設定
     */
    private int mLapcSetting;

    /**
     * LAPC状態
     */
    private int mLapcCondition;

    /**
     * LAPC測定進捗
     */
    private int mLapcProgress;

    /**
     * Dチェンネルダイレクト
     */
    private int mDirect;

    /**
     * リマスター
     */
    private int mReMaster;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ3(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// For "x,1,0,50,0,1" this gives setting 1, condition 0, progress 50, direct 0 and
        	// remaster 1.
        	if (result.length == 6) {
	        	try {
                    mLapcSetting = Integer.parseInt(result[1]);
                    mLapcCondition = Integer.parseInt(result[2]);
                    mLapcProgress = Integer.parseInt(result[3]);
                    mDirect = Integer.parseInt(result[4]);
                    mReMaster = Integer.parseInt(result[5]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// Values parsed before the bad field keep their new contents, while later ones
	        		// stay 0.
	        		mIsError = true;
	        	}
        	}
        }
	}
	
	/**
	 * LAPC設定を返す
	 * @return LAPC設定
	 */
	public int getLapcSetting() {
		return mLapcSetting;
	}
	
	/**
	 * LAPC状態を返す
	 * @return LAPC状態
	 */
	public int getLapcCondition() {
		return mLapcCondition;
	}
	
	/**
	 * LAPC測定進捗を返す
	 * @return LAPC測定進捗
	 */
	public int getLapcProgress() {
		return mLapcProgress;
	}
	
	/**
	 * Dチェンネルダイレクトを返す
	 * @return Dチェンネルダイレクト
	 */
	public int getDirect() {
		return mDirect;
	}
	
	/**
	 * リマスターを返す
	 * @return リマスター
	 */
	public int getReMaster() {
		return mReMaster;
	}	
}
