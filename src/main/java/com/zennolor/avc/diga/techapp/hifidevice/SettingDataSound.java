/*
 * Holds one reading of the Sound-tab state taken from a HifiResponseJ3: DIRECT, re-master and
 * three LAPC values. The constructor copies every value once and no setter exists, so an instance
 * never changes after it is built, and a newer reading needs a new object.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.io.Serializable;

/**
 * データ：取得（初期化）Soundタブの設定内容 (J3)
 */
public class SettingDataSound implements Serializable {

    /**
     * Fixed serialization version: streams written while it is unchanged still deserialize, and
     * changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4037041468567157745L;

    // 設定→Sound　設定内容

    /** DIRECT OFF */
    public static final int SET_DIRECT_OFF = 0;
    /** DIRECT ON */
    public static final int SET_DIRECT_ON = 1;
    /** DIRECTの変更有無 */
    public static final int SET_DIRECT = 2;

    /** マスタリングレベル変更 OFF */
    public static final int SET_RE_MASTER_OFF = 0;
    /** マスタリングレベル変更 ON */
    public static final int SET_RE_MASTER_ON = 1;
    /** マスタリングレベル変更の変更有無 */
    public static final int SET_RE_MASTER = 3;

    /** LAPC OFF */
    public static final int SET_LAPC_SETTING_OFF = 0;
    /** LAPC ON */
    public static final int SET_LAPC_SETTING_ON = 1;
    /** LAPCの変更有無(取得結果に応じて自動的に設定、手動で指示するコードはここでは無し */
    public static final int SET_LAPC_SETTING = 0;
    /** LAPC測定開始 */
    public static final int SET_LAPC_ACTION_START = 0;
    /** LAPC測定終了 */
    public static final int SET_LAPC_ACTION_STOP = 1;
    /** LAPC測定実行or停止の変更有無 */
    public static final int SET_LAPC_ACTION = 1;

    // SET_DATA2
    public static final int GET_DIRECT_OFF = 0;
    public static final int GET_DIRECT_ON = 1;

    public static final int GET_RE_MASTER_OFF = 0;
    public static final int GET_RE_MASTER_ON = 1;

    /**
     * The LAPC setting can report four states, so treating it as a plain off/on value would drop
     * unset (2) and transitioning (3).
     */
    public static final int GET_LAPC_SETTING_OFF = 0;
    public static final int GET_LAPC_SETTING_ON = 1;
    public static final int GET_LAPC_SETTING_UNSET = 2;
    public static final int GET_LAPC_SETTING_TRANSITIONING = 3;

    /**
     * Error (2) lies between run (1) and started (3), so a test such as value >=
     * GET_LAPC_CONDITION_RUN would also accept the error state.
     */
    public static final int GET_LAPC_CONDITION_STOP = 0;
    public static final int GET_LAPC_CONDITION_RUN = 1;
    public static final int GET_LAPC_CONDITION_ERROR = 2;
    public static final int GET_LAPC_CONDITION_STARTED = 3;

    // 取得データ
    /** DIRECT設定 */
    private int mDirect;
    /** マスタリングレベル変更 */
    private int mReMaster;
    /** LAPC設定 */
    private int mLapcSetting;
    /** LAPC測定状態 */
    private int mLapcCondition;
    /** LAPC測定実行状況 */
    private int mLapcProgress;

    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseJ3
     */
    public SettingDataSound(HifiResponseJ3 resp) {

        // Values are copied from resp without checks, so numbers outside the GET_ constants are
        // kept as received, and a null resp throws NullPointerException here.
        mLapcSetting = resp.getLapcSetting();
        mLapcCondition = resp.getLapcCondition();
        mLapcProgress = resp.getLapcProgress();
        mDirect = resp.getDirect();
        mReMaster = resp.getReMaster();

    }

    public int getLapcSetting() {
        return mLapcSetting;
    }

    public int getLapcCondition() {
        return mLapcCondition;
    }

    /**
     * Progress has no constants in this class, and the number is returned exactly as the
     * HifiResponseJ3 supplied it.
     */
    public int getLapcProgress() {
        return mLapcProgress;
    }

    public int getDirect() {
        return mDirect;
    }

    public int getReMaster() {
        return mReMaster;
    }

}
