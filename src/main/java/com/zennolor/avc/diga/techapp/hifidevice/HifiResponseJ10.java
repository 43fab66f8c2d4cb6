/*
 * Treats the reply as a plain acknowledgement: a 200 code with non-null data is success, and the
 * data itself is never inspected.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（AutoLink(DLNA対応オーディオ機器用）設定応答）<br>
 */
public class HifiResponseJ10 extends HifiResBase {

    /**
     * 状態
     */

    private boolean mOK;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
    public HifiResponseJ10(int resultCode, String responseData)
    {
        super();
        mIsError = true;

        if (resultCode == 200 && responseData != null)
        {
            try {
                mOK = true;
                mIsError = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 状態を取得します
     *
     * @return 状態
     */
    public boolean isOK()
    {
        // True exactly when the error flag was cleared, and false for any other code or for null
        // data.
        return mOK;
    }
}
