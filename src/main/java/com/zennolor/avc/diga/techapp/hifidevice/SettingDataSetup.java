/*
 * Holds eleven setup values, ten integers and one firmware version string, copied once from a
 * parsed HifiResponseJ6 reply. The SET_ constants 0 to 8 name which setting to change, and each is
 * followed by its allowed values. Each SET_ value group has a GET_ group with the same numbers for
 * reading the stored fields, and GET_ATTENUATOR_PHONO has no SET_ counterpart.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 音声情報GET時のセットアップ設定格納クラス
 */
public class SettingDataSetup {

    /**
     * These nine numbers, 0 to 8, select the setting to change; the value constants that follow
     * restart at 0 for each setting, so they overlap with these numbers.
     */
    public static final int SET_LANGUAGE = 0;
    public static final int SET_ATTENUATOR = 1;
    public static final int SET_DIMMER = 2;
    public static final int SET_SLEEP = 3;
    public static final int SET_AUTO_OFF = 4;
    public static final int SET_ILLUMINATION = 5;
    public static final int SET_BEEP = 6;
    public static final int SET_NETWORK_STANDBY = 7;
    public static final int SET_E_ASIAN_CHAR = 8;

    /**
     * Language and East Asian character values are each 0 or 1, with 1 meaning French and
     * simplified characters respectively.
     */
    public static final int SET_LANGUAGE_ENGLISH = 0;
    public static final int SET_LANGUAGE_FRANÇAIS = 1;

    public static final int SET_ATTENUATOR_OFF = 0;
    public static final int SET_ATTENUATOR_ON = 1;

    public static final int SET_DIMMER_OFF = 0;
    public static final int SET_DIMMER_ON_LEVEL1 = 1;
    public static final int SET_DIMMER_ON_LEVEL2 = 2;
    public static final int SET_DIMMER_ON_LEVEL3 = 3;

    /**
     * Sleep values are indexes, not minutes: 0 means 30 minutes and 3 means 120, while 4, not 0,
     * means off.
     */
    public static final int SET_SLEEP_30MIN = 0;
    public static final int SET_SLEEP_60MIN = 1;
    public static final int SET_SLEEP_90MIN = 2;
    public static final int SET_SLEEP_120MIN = 3;
    public static final int SET_SLEEP_OFF = 4;

    public static final int SET_AUTO_OFF_OFF = 0;
    public static final int SET_AUTO_OFF_ON = 1;

    public static final int SET_ILLUMINATION_OFF = 0;
    public static final int SET_ILLUMINATION_ON = 1;

    public static final int SET_BEEP_OFF = 0;
    public static final int SET_BEEP_ON = 1;

    /**
     * Network standby uses the same 0 to 2 coding as the NETSTANDBY_ values in SettingDataPower.
     */
    public static final int SET_NETWORK_STANDBY_OFF = 0;
    public static final int SET_NETWORK_STANDBY_ON_MODE1 = 1;
    public static final int SET_NETWORK_STANDBY_ON_MODE2 = 2;

    public static final int SET_E_ASIAN_CHAR_JAPANESE = 0;
    public static final int SET_E_ASIAN_CHAR_SIMP_CHAR = 1;

    public static final int GET_LANGUAGE_ENGLISH = 0;
    public static final int GET_LANGUAGE_FRANCAIS = 1;

    public static final int GET_ATTENUATOR_OFF = 0;
    public static final int GET_ATTENUATOR_ON = 1;

    /**
     * The PHONO attenuator has read values here but no setting number among the SET_ constants.
     */
    public static final int GET_ATTENUATOR_PHONO_OFF = 0;
    public static final int GET_ATTENUATOR_PHONO_ON = 1;

    public static final int GET_DIMMER_OFF = 0;
    public static final int GET_DIMMER_ON_LEVEL1 = 1;
    public static final int GET_DIMMER_ON_LEVEL2 = 2;
    public static final int GET_DIMMER_ON_LEVEL3 = 3;

    /**
     * Same coding as the SET_ sleep values; mSleepSetValue is copied separately in the constructor
     * from its own getter.
     */
    public static final int GET_SLEEP_30MIN = 0;
    public static final int GET_SLEEP_60MIN = 1;
    public static final int GET_SLEEP_90MIN = 2;
    public static final int GET_SLEEP_120MIN = 3;
    public static final int GET_SLEEP_OFF = 4;

    public static final int GET_AUTO_OFF_OFF = 0;
    public static final int GET_AUTO_OFF_ON = 1;

    public static final int GET_ILLUMINATION_OFF = 0;
    public static final int GET_ILLUMINATION_ON = 1;

    public static final int GET_BEEP_OFF = 0;
    public static final int GET_BEEP_ON = 1;

    public static final int GET_NETSTANDBY_OFF = 0;
    public static final int GET_NETSTANDBY_ON_MODE1 = 1;
    public static final int GET_NETSTANDBY_ON_MODE2 = 2;

    public static final int GET_E_ASIAN_CHAR_JAPANESE = 0;
    public static final int GET_E_ASIAN_CHAR_SIMP_CHAR = 1;

    /**
     * コンストラクタ。<br>
     */
    public SettingDataSetup(HifiResponseJ6 hifiResponseJ6) {
        // Each getter is called once, so this object keeps the values as they were at
        // construction, and a null response throws NullPointerException.
        mLanguage = hifiResponseJ6.getLanguage();
        mAttenuator = hifiResponseJ6.getAttenuator();
        mDimmer = hifiResponseJ6.getDimmer();
        mSleep = hifiResponseJ6.getSleep();
        mAutoOff = hifiResponseJ6.getAutoOff();
        mIllumination = hifiResponseJ6.getIllumination();
        mBeep = hifiResponseJ6.getBeep();
        mNetstandby = hifiResponseJ6.getNetstandby();
        mEAsizanCharacter = hifiResponseJ6.getEAsizanCharacter();
        // The firmware version is the only text field and is kept exactly as returned.
        mFWVersion = hifiResponseJ6.getFWVersion();
        mSleepSetValue = hifiResponseJ6.getSleepSetValue();
    }

    public int getLanguage() {
       return mLanguage;
    }
    public int getAttenuator() {
        return mAttenuator;
    }
    public int getDimmer() {
        return mDimmer;
    }
    public int getSleep() {
        return mSleep;
    }
    public int getAutoOff() {
        return mAutoOff;
    }
    public int getIllumination() {
        return mIllumination;
    }
    public int getBeep() {
        return mBeep;
    }
    public int getNetstandby() {
        return mNetstandby;
    }
    public int getEAsizanCharacter() {
        return mEAsizanCharacter;
    }
    public String getFWVersion() {
        return mFWVersion;
    }
    public int getSleepSetValue() {
        return mSleepSetValue;
    }

    /* 言語設定 */
    private int mLanguage;
    /* アッテネーター設定 */
    private int mAttenuator;
    /* ディマー設定 */
    private int mDimmer;
    /* スリープ設定 */
    private int mSleep;
    /* 自動電源OFF設定 */
    private int mAutoOff;
    /* イルミネーション設定 */
    private int mIllumination;
    /* 操作音設定 */
    private int mBeep;
    /* ネットワークスタンバイ 0 : OFF, 1 : ON(モード1), 2 : ON(モード2) */
    private int mNetstandby;
    /* E-アジア文字設定 */
    private int mEAsizanCharacter;
    /** FW情報 */
    private String mFWVersion;
    /* スリープ設定値 */
    private int mSleepSetValue;

}
