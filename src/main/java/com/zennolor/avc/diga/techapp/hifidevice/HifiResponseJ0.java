/*
 * Parses a three-field comma-separated power reply, skipping the first field and reading the power
 * state and network standby setting from the second and third.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（電源スイッチ（独立項目）応答）
 */
public class HifiResponseJ0 extends HifiResBase {

    /**
     * Hi-Fiコンポの電源状態
     */
    private int	mPowerState;

    /**
     * Netstandby設定値
     */
    private int	mNetstandby;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ0(int resultCode, String responseData) {
		super();
		mIsError = true;
		
		if (resultCode == 200 && responseData != null)
		{
			String[] result = responseData.split(",");
			// Exactly three fields are required even though the first is never read. For "x,1,0"
			// power is 1 and standby 0.
			if (result.length == 3) {
				try {
		        		mPowerState = Integer.parseInt(result[1]);
		        		mNetstandby = Integer.parseInt(result[2]);
		        		mIsError = false;
        	} catch(Exception e) {
        		// If the standby value fails to parse, the power state has already been set while
        		// standby stays 0.
        		mIsError = true;
        	}				
			}
		}
    }

    /**
     * Hi-Fiコンポの電源状態を取得します
     *
     * @return Hi-Fiコンポの電源状態
     */
    public int  getPowerState() {
        return mPowerState;
    }

    /**
     * Netstandby設定値を取得します
     *
     * @return Netstandby設定値
     */
    public int  getNetstandby() {
        return mNetstandby;
    }

}
