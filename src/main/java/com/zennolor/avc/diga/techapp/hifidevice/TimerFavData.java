/*
 * Holds one favorite preset: its slot number, the source type and a raw info string for that
 * source. Either constructor maps the type number to a FavSelector once, and
 * getFavoriteRegSelector returns that enum rather than the number. getFavoriteRegInfoFormat turns
 * the raw info into display text by source type and model, and falls back to the raw string
 * whenever conversion fails.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import android.content.res.Resources;

import com.zennolor.avc.diga.techapp.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * お気に入りデータ
 */
public class TimerFavData implements Serializable {

    /** お気に入り番号 */
    private int mFavoriteNo;
    /** 各セレクタ */
    private int mFavoriteRegSelector;
    /** 各セレクタ表記名の位置付け情報 */
    private String mFavoriteRegInfo;

    private FavSelector mFs;

    public TimerFavData(int favNo, int type, String info) {
        mFavoriteNo = favNo;
        mFavoriteRegSelector = type;
        mFavoriteRegInfo = info;
        // An unknown type number maps to NONE, so mFs is never null.
        mFs = FavSelector.getEnum(mFavoriteRegSelector);
    }

    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseW
     */
    public TimerFavData(HifiResponseW resp) {
        mFavoriteNo = resp.getFavoriteNo();
        mFavoriteRegSelector = resp.getFavoriteRegSelector();
        mFavoriteRegInfo = resp.getFavoriteRegInfo();
        mFs = FavSelector.getEnum(mFavoriteRegSelector);
    }

    /**
     * お気に入り番号を取得
     * 
     * @return int
     */
    public int getFavoriteNo() {
        return mFavoriteNo;
    }

    /**
     * お気に入りセレクタを取得
     * 
     * @return FavSelector
     */
    public FavSelector getFavoriteRegSelector() {
        return mFs;
    }

    /**
     * お気に入りセレクタの各種生データ
     * 
     * @return String
     */
    public String getFavoriteRegInfo() {
        return mFavoriteRegInfo;
    }

    public String getFavoriteRegInfoFormat(Model model) {
        String strFormat = mFavoriteRegInfo;
        String unit = "";
        Float freq;

        try {
            switch (mFs) {
            case FM:
                // FM info holds the frequency in hundredths of a MHz: "8750" parses to 8750.0 and
                // becomes 87.5.
                freq = Float.valueOf(mFavoriteRegInfo);
                freq = freq / 100;
                switch (model) {
                case C70EG:
                case C70EB:
                    // Locale.US keeps '.' as the decimal separator. These two models show two
                    // decimals ("87.50MHz"), and all others show one ("87.5MHz").
                    strFormat = String.format(Locale.US, "%.2fMHz", freq);
                    break;
                case C70:
                case C70PP:
                    strFormat = String.format(Locale.US, "%.1fMHz", freq);
                    break;
                default:
                    strFormat = String.format(Locale.US, "%.1fMHz", freq);
                    break;
                }
                break;
            case AM:
                unit = "kHz";
                // AM info is not parsed, only given a suffix: "999" becomes "999kHz".
                strFormat = mFavoriteRegInfo + unit;
                break;
            case NONE:
            case VTUNER:
            case DAB:
            case SPOTIFY:
                strFormat = mFavoriteRegInfo;
                break;
            }

        } catch (Exception e) {
            // 変換できない場合は生データをそのまま返す
        }
        // Any exception, such as NumberFormatException for non-numeric FM info or a
        // NullPointerException from a null model, leaves strFormat at the raw info.
        return strFormat;
    }

    /**
     * お気に入りセレクタ
     */
    public enum FavSelector {
        NONE(0, R.string.playtimer_source_empty), FM(1, R.string.playtimer_source_fm), AM(2, R.string.playtimer_source_am), DAB(3, R.string.playtimer_source_dab),
        SPOTIFY(4, R.string.selector_spotify), VTUNER(5, R.string.selector_internetradio);

        private int mFavNo;
        private int mStringId;

        FavSelector(int favNo, int stringID) {
            mFavNo = favNo;
            mStringId = stringID;
        }

        private int getFavNo() {
            return mFavNo;
        }

        /**
         * Unlike TimerData.TimerSelector, there is no zero-id check here; every constant carries a
         * resource id and is looked up directly.
         */
        public String getSelectorString(Resources res) {
            int arrNo = mStringId;
            return res.getString(arrNo);
        }

        public static FavSelector getEnum(int favNo) {
            for (FavSelector fs : FavSelector.values()) {
                // Unknown numbers fall back to NONE; for example, 6 gives NONE while 5 gives
                // VTUNER.
                if (favNo == fs.getFavNo()) {
                    return fs;
                }
            }
            return FavSelector.NONE;
        }
    };

}
