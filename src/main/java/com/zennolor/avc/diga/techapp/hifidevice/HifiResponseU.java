/*
 * Parses a device reply for an alarm or timer playback setting into typed fields; the constructor
 * does all the parsing and the getters only return what it stored. The body must hold eight or
 * nine comma-separated fields: the first eight are integers and the optional ninth is text. Any
 * other field count, a status other than 200, a null body or a non-numeric field leaves the
 * inherited mIsError true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * アラーム又はタイマーの再生設定
 * のレスポンスデータ
 */
public class HifiResponseU extends HifiResBase {
    /**
     * コンストラクタ
     * @param resp  レスポンス
     * @param resBody レスポンスボディ
     */
    public HifiResponseU(int resp, String resBody) {
        super();
        // Starts as an error so that every path which does not reach the end of the try block
        // reports failure.
        boolean isError = true;
        if (resp == 200 && resBody != null) {
            // String.split drops trailing empty strings, so a body ending in a comma, such as
            // "1,1,7,0,8,0,1,20,", yields eight fields rather than nine, and the info ends up
            // empty.
            String[] values = resBody.split(",");
            if (values.length == 8 || values.length == 9) {
                try {
                    mTimerNo = Integer.parseInt(values[0]);
                    mTimerOffOn = Integer.parseInt(values[1]);
                    mTimerStartHH = Integer.parseInt(values[2]);
                    mTimerStartMM = Integer.parseInt(values[3]);
                    mTimerEndHH = Integer.parseInt(values[4]);
                    mTimerEndMM = Integer.parseInt(values[5]);
                    mTimerPlaybackSelector = Integer.parseInt(values[6]);
                    mTimerPlaybackVolume = Integer.parseInt(values[7]);
                    if (values.length == 9) {
                        // 音源セレクタが1で再生設定情報が"65535"の場合は
                        // 再生設定情報の値は空文字で生成
                        if (mTimerPlaybackSelector == 1 && "65535".equals(values[8])) {
                            mTimerPlaybackSelectorInfo = "";
                        } else {
                            mTimerPlaybackSelectorInfo = values[8];
                        }
                    } else {
                        mTimerPlaybackSelectorInfo = "";
                    }
                    isError = false;
                } catch (Exception e) {
                    isError = true;
                }
            }
        }
        mIsError = isError;
    }

    /**
     * @return タイマーNoを取得
     */
    public int getTimerNo() {
        return mTimerNo;
    }

    /**
     * @return タイマーのオン/オフ設定を取得
     */
    public int getTimerOffOn() {
        return mTimerOffOn;
    }

    /**
     * @return タイマーのスタート時(時)を取得
     */
    public int getTimerStartHH() {
        return mTimerStartHH;
    }

    /**
     * @return タイマーのスタート時(分)を取得
     */
    public int getTimerStartMM() {
        return mTimerStartMM;
    }

    /**
     * @return タイマーのストップ時(時)を取得
     */
    public int getTimerEndHH() {
        return mTimerEndHH;
    }

    /**
     * @return タイマーのストップ時(分)を取得
     */
    public int getTimerEndMM() {
        return mTimerEndMM;
    }

    /**  
     * @return　タイマーの音源セレクタを取得
     */
    public int getTimerPlaybackSelector() {
        return mTimerPlaybackSelector;
    }

    /**  
     * @return　タイマーの音量を取得
     */
    public int getTimerPlaybackVolume() {
        return mTimerPlaybackVolume;
    }

    public String getTimerPlaybackSelectorInfo() {
        return mTimerPlaybackSelectorInfo;
    }

    // タイマーNo
    private int mTimerNo;
    // タイマー ON/OFF
    private int mTimerOffOn;
    // タイマースタート時(時)
    private int mTimerStartHH;
    // タイマースタート時(分)
    private int mTimerStartMM;
    // タイマーストップ時(時)
    private int mTimerEndHH;
    // タイマーストップ時(分)
    private int mTimerEndMM;
    // 音源セレクタ
    private int mTimerPlaybackSelector;
    // 音量
    private int mTimerPlaybackVolume;

    private String mTimerPlaybackSelectorInfo;
}
