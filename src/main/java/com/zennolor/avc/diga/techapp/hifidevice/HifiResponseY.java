/*
 * Parses a device reply to a setup setting into one integer result; the inherited mIsError stays
 * true unless the status is 200 and the body is a single integer.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * セットアップ設定のレスポンスデータ
 */
public class HifiResponseY extends HifiResBase {
    /**
     * コンストラクタ
     * @param resp  レスポンス
     * @param resBody レスポンスボディ
     */
    public HifiResponseY(int resp, String resBody) {
        super();
        boolean isError = true;
        if (resp == 200 && resBody != null) {
            String[] values = resBody.split(",");
            // A body such as "0,1" is rejected, but "0," splits into one field and parses as 0.
            if (values.length == 1) {
                try {
                    mSettingResult = Integer.parseInt(values[0]);
                    isError = false;
                } catch (Exception e) {
                    isError = true;
                }
            }
        }
        mIsError = isError;

    }

    private int getSettingResult() {
        return mSettingResult;
    }


    /** 設定結果 */
    private int mSettingResult;
}
