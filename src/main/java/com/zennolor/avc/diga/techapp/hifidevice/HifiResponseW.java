/*
 * Parses a device reply for a favorite playback setting into three values: an integer favorite
 * number, an integer source selector and an optional text registration info. The inherited
 * mIsError is cleared only when the status is 200 and the body has two or three fields whose first
 * two are numeric.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * お気に入りの再生設定のレスポンスデータ
 */
public class HifiResponseW extends HifiResBase {
    /**
     * コンストラクタ
     * @param resp  レスポンス
     * @param resBody レスポンスボディ
     */
    public HifiResponseW(int resp, String resBody) {
        super();
        // Preset to empty so the info is never null, even when the body is rejected before parsing
        // begins.
        mFavoriteRegInfo = "";
        boolean isError = true;
        if (resp == 200 && resBody != null) {
            String[] values = resBody.split(",");
            if (values.length == 2 || values.length == 3) {
                try {
                    mFavoriteNo = Integer.parseInt(values[0]);
                    mFavoriteRegSelector = Integer.parseInt(values[1]);
                    // 音源メディアが1でお気に入り登録情報が"65535"の場合は
                    // お気に入り登録情報の値は空文字で生成
                    if (values.length == 3) {
                        // Example: "3,1,65535" gives an empty info, while "3,2,65535" keeps
                        // "65535".
                        if (mFavoriteRegSelector == 1 && "65535".equals(values[2])) {
                            mFavoriteRegInfo = "";
                        } else {
                            mFavoriteRegInfo = values[2];
                        }
                    } else {
                        mFavoriteRegInfo = "";
                    }
                    isError = false;
                } catch (Exception e) {
                    // Any fields parsed before the failure keep the values they were given.
                    isError = true;
                }
            }
        }
        mIsError = isError;

    }

    /**
     * @return ユーザ指定のお気に入りのNoを取得
     */
    public int getFavoriteNo() {
        return mFavoriteNo;
    }

    /**
     * @return 設定したお気に入りの音源メディア を取得
     */
    public int getFavoriteRegSelector() {
        return mFavoriteRegSelector;
    }

    /**
     * @return お気に入り登録情報を取得
     */
    public String getFavoriteRegInfo() {
        return mFavoriteRegInfo;
    }

    // お気に入りNo
    private int mFavoriteNo;
    // 設定したお気に入りの音源メディア
    private int mFavoriteRegSelector;
    // お気に入り登録情報
    private String mFavoriteRegInfo;
}
