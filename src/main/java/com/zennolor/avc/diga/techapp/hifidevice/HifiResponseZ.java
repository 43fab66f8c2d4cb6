/*
 * Parses a device reply to a timer playback setting into the timer number, the setting result and
 * the volume that was set. These are integers taken in order from exactly three comma-separated
 * fields. The inherited mIsError is false only when the status is 200, the body is non-null and
 * all three fields parse; after a failure, any fields parsed before it stay set.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * タイマーの再生設定
 * のレスポンスデータ
 */
public class HifiResponseZ extends HifiResBase {
    /**
     * コンストラクタ
     * @param resp  レスポンス
     * @param resBody レスポンスボディ
     */
    public HifiResponseZ(int resp, String resBody) {
        super();
        boolean isError = true;
        if (resp == 200 && resBody != null) {
            String[] values = resBody.split(",");
            // For example, "1,0,25" gives timer 1, result 0 and volume 25.
            if (values.length == 3) {
                try {
                    mTimerNo = Integer.parseInt(values[0]);
                    mTimerSettingResult = Integer.parseInt(values[1]);
                    mTimerSettingPlaybackVolume = Integer.parseInt(values[2]);
                    isError = false;
                } catch (Exception e) {
                    isError = true;
                }
            }
        }
        mIsError = isError;
    }

    /**
     * @return ユーザ指定のタイマーのNoを取得
     */
    public int getTimerNo() {
        return mTimerNo;
    }

    /**
     * @return タイマーの設定結果を取得
     */
    public int getTimerSettingResult() {
        return mTimerSettingResult;
    }

    /**
     * @return 設定したタイマーの音量
     */
    public int getTimerSettingPlaybackVolume() {
        return mTimerSettingPlaybackVolume;
    }


    // タイマーNo
    private int mTimerNo;
    // タイマーの設定結果
    private int mTimerSettingResult;
    // 設定したタイマーの音量
    private int mTimerSettingPlaybackVolume;
}
