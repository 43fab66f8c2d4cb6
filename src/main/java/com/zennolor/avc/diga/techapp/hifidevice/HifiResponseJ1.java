/*
 * Parses a five-field comma-separated equalizer reply, skipping the first field and reading the EQ
 * setting, bass, treble and middle values as integers.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * EQ。Responseパラメータ<br>
 */
public class HifiResponseJ1 extends HifiResBase {

    /**
     * EQ値
     */
    private int	mEQSet;


    /**
     * 低音値
     */
    private int	mBass;

    /**
     * ト音値
     */
    private int	mTrebble;

    /**
     * 中音値
     */
    private int mMiddle;

    /**
     * コンストラクタ
     * 
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
    public HifiResponseJ1(int resultCode, String responseData) {
        super();
        mIsError = true;

        if (resultCode == 200 && responseData != null)
        {
            String[] result = responseData.split(",");
            // For "x,2,-3,4,0" this gives EQ 2, bass -3, treble 4 and middle 0, since
            // Integer.parseInt accepts a leading minus sign. Any count other than five leaves all
            // four at 0.
            if (result.length == 5) {
            	try {
	            	mEQSet = Integer.parseInt(result[1]);
	            	mBass = Integer.parseInt(result[2]);
	            	mTrebble = Integer.parseInt(result[3]);
	            	mMiddle = Integer.parseInt(result[4]);
	            	mIsError = false;
            	} catch(Exception e) {
            		// Values parsed before the bad field keep their new contents, so check the
            		// error flag before reading any getter.
            		mIsError = true;
            	}
            }
        }
    }

    /**
     * EQ値を取得します
     * 
     * @return EQ値
     */
    public int getEQSet() {
        return mEQSet;
    }
    
    /**
     * 低音値を取得します
     * 
     * @return 低音値
     */
    public int getBass() {
        return mBass;
    }
    
    /**
     * ト音値を取得します
     * 
     * @return ト音値
     */
    public int getTrebble() {
        return mTrebble;
    }
    
    /**
     * 中音値を取得します
     * 
     * @return 中音値
     */
    public int getMiddle() {
        return mMiddle;
    }

}
