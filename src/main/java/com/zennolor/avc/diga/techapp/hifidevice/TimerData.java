/*
 * Holds one playback timer: its number, on/off flag, start and end time, playback source, volume
 * and a source-specific info string. Instances are filled from a HifiResponseU or copied from
 * another TimerData, then edited through setters. The source is kept twice, as the raw selector
 * number and as a TimerSelector enum. Both constructors derive the enum from the number, but
 * afterwards each of the two setters changes only its own field, so a caller that edits one must
 * update the other to keep them in step. TimerSelector also maps each source to its icon, label
 * and favorite slot.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import android.content.res.Resources;

import com.zennolor.avc.diga.techapp.R;

/**
 * 個別タイマーデータ
 */
public class TimerData {

    /** タイマー番号 */
    private int mTimerNo;
    /** タイマのOpen/Close */
    private int mTimerOffOn;
    /** 開始時(時) */
    private int mTimerStartHH;
    /** 開始時(分) */
    private int mTimerStartMM;
    /** 終了時(時) */
    private int mTimerEndHH;
    /** 終了時(分) */
    private int mTimerEndMM;
    /** 再生セレクタ */
    private int mTimerPlaybackSelector;
    /** 再生音量 */
    private int mTimerPlaybackVolume;
    /** 再生データの内容の位置づけ情報 */
    private String mTimerPlaybackSelectorInfo;

    /**
     * Starts as NONE, and each constructor replaces it with the enum that matches
     * mTimerPlaybackSelector.
     */
    private TimerSelector mTimerSelector = TimerSelector.NONE;

    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseU
     */
    public TimerData(HifiResponseU resp) {
        mTimerNo = resp.getTimerNo();
        mTimerOffOn = resp.getTimerOffOn();
        // Hours and minutes are stored as given with no range check, so they stay in whatever form
        // the response supplies.
        mTimerStartHH = resp.getTimerStartHH();
        mTimerStartMM = resp.getTimerStartMM();
        mTimerEndHH = resp.getTimerEndHH();
        mTimerEndMM = resp.getTimerEndMM();
        mTimerPlaybackSelector = resp.getTimerPlaybackSelector();
        mTimerPlaybackVolume = resp.getTimerPlaybackVolume();
        mTimerPlaybackSelectorInfo = resp.getTimerPlaybackSelectorInfo();
        // Derived from the number rather than read from resp, so an unknown number such as 42
        // gives NONE while mTimerPlaybackSelector still holds 42.
        mTimerSelector = TimerSelector.getEnum(mTimerPlaybackSelector);
    }

    /**
     * コンストラクタ
     * 
     * @param td
     *            TimerData
     */
    public TimerData(TimerData td) {
        mTimerNo = td.getTimerNo();
        mTimerOffOn = td.getTimerOffOn();
        mTimerStartHH = td.getTimerStartHH();
        mTimerStartMM = td.getTimerStartMM();
        mTimerEndHH = td.getTimerEndHH();
        mTimerEndMM = td.getTimerEndMM();
        mTimerPlaybackSelector = td.getTimerPlaybackSelector();
        mTimerPlaybackVolume = td.getTimerPlaybackVolume();
        mTimerPlaybackSelectorInfo = td.getTimerPlaybackSelectorInfo();
        // The enum is re-derived from the copied number, not taken from td.getTimerSelector(), so
        // a selector set on td that disagrees with its number is not carried over. The info string
        // reference is shared, which is harmless because String is immutable.
        mTimerSelector = TimerSelector.getEnum(mTimerPlaybackSelector);
    }

    /**
     * 再生セレクタ列挙
     */
    public enum TimerSelector {
        /** 再生セレクタ:なし */
        NONE(0, 0, 0, -1),
        /**
         * Declaration order does not follow the selector numbers (DAB 3 comes before FM 1).
         * getEnum matches on the number, so the order only affects values().
         */
        DAB(3, R.drawable.ic_select_vtuner, R.string.playtimer_source_dab, -1),
        FM(1, R.drawable.ic_select_vtuner, R.string.playtimer_source_fm, -1),
        AM(2, R.drawable.ic_select_vtuner, R.string.playtimer_source_am, -1),
        CD(4, R.drawable.ic_select_cd, R.string.selector_cd, -1),
        USB(5, R.drawable.ic_select_usb, R.string.selector_usb, -1),
        /**
         * The last argument is the favorite slot: FAV1 to FAV5 map to 0 to 4, and every other
         * source uses -1.
         */
        FAV1(6, R.drawable.ic_select_fav, R.string.playtimer_source_fav1, 0),
        FAV2(7, R.drawable.ic_select_fav, R.string.playtimer_source_fav2, 1),
        FAV3(8, R.drawable.ic_select_fav, R.string.playtimer_source_fav3, 2),
        FAV4(9, R.drawable.ic_select_fav, R.string.playtimer_source_fav4, 3),
        FAV5(10, R.drawable.ic_select_fav, R.string.playtimer_source_fav5, 4);

        /**
         * Equals the number of FAV constants, FAV1 to FAV5.
         */
        public final static int FAV_MAX = 5;

        private int mVal;
        private int mImageId;
        private int mStringId;
        private int mFavoriteNo;

        TimerSelector(int val, int imageId, int stringID, int FavoriteNo) {
            mVal = val;
            mImageId = imageId;
            mStringId = stringID;
            mFavoriteNo = FavoriteNo;
        }

        /**
         * 再生セレクタNoを取得
         * 
         * @return mVal
         */
        public int getSelectorNo() {
            return mVal;
        }

        /**
         * お気に入りNo（設定ステータス取得用）を取得
         * 
         * @return mFavoriteNo(0-4)
         */
        public int getFavoriteNo() {
            return mFavoriteNo;
        }

        /**
         * 再生セレクタNoに対応するイメージを取得
         * 
         * @return mImageId
         */
        public int getImageId() {
            return mImageId;
        }

        /**
         * 再生セレクタNoに対応する文字列を取得
         * 
         * @param res
         *            Resources
         * @return 文字列（未定義なら空文字）
         */
        public String getSelectorString(Resources res) {
            int arrNo;

            // Only NONE has string id 0, so it alone yields an empty string instead of a resource
            // lookup.
            if (mStringId != 0) {
                arrNo = mStringId;
                return res.getString(arrNo);
            } else {
                return "";
            }
        }

        /**
         * 再生セレクタNoに対応する列挙を取得
         * 
         * @param selectorNo
         *            int
         * @return TimerSelector
         */
        public static TimerSelector getEnum(int selectorNo) {
            // Linear scan over all constants. The selector numbers 0 to 10 are unique, so at most
            // one matches. Example: 7 returns FAV2 (favorite slot 1), while 11 matches nothing and
            // returns NONE.
            for (TimerSelector slc : TimerSelector.values()) {
                if (selectorNo == slc.getSelectorNo()) {
                    return slc;
                }
            }
            return TimerSelector.NONE;
        }
    };

    /**
     * タイマー番号を取得
     * 
     * @return mTimerNo
     */
    public int getTimerNo() {
        return mTimerNo;
    }

    /**
     * タイマー番号を設定
     * 
     * @param timerNo
     */
    public void setTimerNo(int timerNo) {
        mTimerNo = timerNo;
    }

    /**
     * タイマのOpen/Closeを取得
     * 
     * @return mTimerOffOn
     */
    public int getTimerOffOn() {
        return mTimerOffOn;
    }

    /**
     * タイマのOpen/Closeを取得
     * 
     * @return boolean
     */
    public boolean getTimerOffOnBoolean() {
        // Only exactly 1 counts as on; 0 and any other value, such as 2, give false.
        if (mTimerOffOn == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * タイマのOpen/Closeを設定
     * 
     * @param event
     *            mTimerOffOn
     */
    public void setTimerOffOn(int event) {
        mTimerOffOn = event;
    }

    /**
     * タイマのOpen/Closeを設定
     * 
     * @param event
     *            boolean
     */
    public void setTimerOffOnBoolean(boolean event) {
        // Writes only 1 or 0, so the value reads back unchanged through getTimerOffOnBoolean.
        if (event) {
            mTimerOffOn = 1;
        } else {
            mTimerOffOn = 0;
        }
    }

    /**
     * 開始(時)を取得
     * 
     * @return mTimerStartHH
     */
    public int getTimerStartHH() {
        return mTimerStartHH;
    }

    /**
     * 開始(時)を設定
     * 
     * @param startHH
     */
    public void setTimerStartHH(int startHH) {
        mTimerStartHH = startHH;
    }

    /**
     * 開始(分)を取得
     * 
     * @return mTimerStartMM
     */
    public int getTimerStartMM() {
        return mTimerStartMM;
    }

    /**
     * 開始(分)を設定
     * 
     * @param startMM
     */
    public void setTimerStartMM(int startMM) {
        mTimerStartMM = startMM;
    }

    /**
     * 終了(時)を取得
     * 
     * @return mTimerEndHH
     */
    public int getTimerEndHH() {
        return mTimerEndHH;
    }

    /**
     * 終了(時)を設定
     * 
     * @param endHH
     */
    public void setTimerEndHH(int endHH) {
        mTimerEndHH = endHH;
    }

    /**
     * 終了(分)を取得
     * 
     * @return mTimerEndMM
     */
    public int getTimerEndMM() {
        return mTimerEndMM;
    }

    /**
     * 終了(分)の内容を設定
     * 
     * @param endMM
     */
    public void setTimerEndMM(int endMM) {
        mTimerEndMM = endMM;
    }

    /**
     * 再生セレクタを取得
     * 
     * @return mTimerPlaybackSelector
     */
    public int getTimerPlaybackSelector() {
        return mTimerPlaybackSelector;
    }

    /**
     * 再生セレクタを設定
     * 
     * @param playbackSelector
     */
    public void setTimerPlaybackSelector(int playbackSelector) {
        // Changes only the number; mTimerSelector keeps its old value until setTimerSelector is
        // called.
        mTimerPlaybackSelector = playbackSelector;
    }

    /**
     * 再生セレクタの列挙を取得
     * 
     * @return mTimerSelector
     */
    public TimerSelector getTimerSelector() {
        return mTimerSelector;
    }

    /**
     * 再生セレクタの列挙を設定
     * 
     * @param selector
     */
    public void setTimerSelector(TimerSelector selector) {
        // Changes only the enum and leaves mTimerPlaybackSelector as it was, so set that too (from
        // getSelectorNo) when both are read later.
        mTimerSelector = selector;
    }

    /**
     * 再生音量を取得
     * 
     * @return mTimerPlaybackVolume
     */
    public int getTimerPlaybackVolume() {
        return mTimerPlaybackVolume;
    }

    /**
     * 再生音量を設定
     * 
     * @param playbackVolume
     */
    public void setTimerPlaybackVolume(int playbackVolume) {
        mTimerPlaybackVolume = playbackVolume;
    }

    /**
     * 再生データの内容の位置づけ情報を取得
     * 
     * @return mTimerPlaybackSelectorInfo
     */
    public String getTimerPlaybackSelectorInfo() {
        return mTimerPlaybackSelectorInfo;
    }

    /**
     * 再生データの内容の位置づけ情報を設定
     * 
     * @param selectorInfo
     */
    public void setTimerPlaybackSelectorInfo(String selectorInfo) {
        mTimerPlaybackSelectorInfo = selectorInfo;
    }

}
