package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * データ：取得（初期化）SETUP2の設定内容 (J11)
 */
public class SettingDataSetup2 {

    // 設定→SETUP　設定内容

    /** アッテネータ（PHONO）OFF */
    public static final int SET_ATTENUATOR_PHONO_OFF = 0;
    /** アッテネータ（PHONO）ON */
    public static final int SET_ATTENUATOR_PHONO_ON = 1;
    /** アッテネータ（PHONO） */
    public static final int SET_ATTENUATOR_PHONO = 0;

    // SET_DATA1
    /** アッテネータ（PHONO）OFF */
    public static final int GET_ATTENUATOR_PHONO_OFF = 0;
    /** アッテネータ（PHONO）ON */
    public static final int GET_ATTENUATOR_PHONO_ON = 1;

    // 取得データ
    /** アッテネータ（PHONO） */
    private int mAttenuator = SET_ATTENUATOR_PHONO_OFF;

    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseJ11
     */
    public SettingDataSetup2(HifiResponseJ11 resp) {
        // The OFF default set at the field is always replaced here. The J11 value is stored as
        // given, with no check against the GET_ constants.
        mAttenuator = resp.getAttenuator();
    }

    /**
     * アッテネータ（PHONO）を取得
     * 
     * @return Attenuator
     */
    public int getAttenuator() {
        return mAttenuator;
    }

}
