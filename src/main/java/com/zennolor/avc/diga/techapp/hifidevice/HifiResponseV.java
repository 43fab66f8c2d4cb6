/*
 * Parses a device reply about initial setup and selector settings into six integer fields. The
 * inherited mIsError is cleared only when the status is 200, the body is non-null and the body
 * splits into exactly ten comma-separated fields. Only the first six fields are read; the other
 * four must be present for the count check, but their content is never parsed.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * UpGrade & Setup の確認
 * のレスポンスデータ
 */
public class HifiResponseV extends HifiResBase {
    /**
     * コンストラクタ
     * @param resp  レスポンス
     * @param resBody レスポンスボディ
     */
    public HifiResponseV(int resp, String resBody) {
        super();
        boolean isError = true;
        if (resp == 200 && resBody != null) {
            String[] values = resBody.split(",");
            // Because split drops trailing empty strings, a body whose last fields are empty has
            // fewer than ten fields and is treated as an error.
            if (values.length == 10) {
                try {
                    mVTunerState = Integer.parseInt(values[0]);
                    mSpotifyState = Integer.parseInt(values[1]);
                    mCdUsbSelectorControl = Integer.parseInt(values[2]);
                    mAttenuator_PHONO = Integer.parseInt(values[3]);
                    mTidal = Integer.parseInt(values[4]);
                    mMqa = Integer.parseInt(values[5]);
                    // Reached only when all six parses succeed; a NumberFormatException on any of
                    // them jumps to the catch.
                    isError = false;
                } catch (Exception e) {
                    isError = true;
                }
            }
        }
        mIsError = isError;
    }

    /**
     * @return VTunerの初期設定確認を取得
     */
    public int getVTunerState() {
        return mVTunerState;
    }

    /**
     * @return Spotifyの初期設定確認を取得
     */
    public int getSpotifyState() {
        return mSpotifyState;
    }

    /**
     * @return CD/USB時のセレクタ動作設定を取得
     */
    public int getCdUsbSelectorControl() {
        return mCdUsbSelectorControl;
    }

    /**
     * @return PHONO時の減衰動作設定を取得
     */
    public int getAttenuator_PHONO() {
        return mAttenuator_PHONO;
    }

    /**
     * @return TIDALの初期設定確認を取得
     */
    public int getTidal() {
        return mTidal;
    }

    /**
     * @return MQAの初期設定確認を取得
     */
    public int getMqa() {
        return mMqa;
    }

    // VTuner 初期設定確認
    private int mVTunerState;
    // Spotify 初期設定確認
    private int mSpotifyState;
    // CD/USB時のセレクタ動作設定
    private int mCdUsbSelectorControl;
    // PHONO時の減衰動作設定
    private int mAttenuator_PHONO;
    // Tidal 初期設定確認
    private int mTidal;
    // MQA 初期設定確認
    private int mMqa;

}
