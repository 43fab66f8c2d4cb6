package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * データ：取得（初期化）SETUP4の設定内容 (J13)
 */
public class SettingDataSetup4 {

    // 設定→SETUP　設定内容

    /** タッチセンサ感度調整 オン */
    public static final int SET_TOUCHPANEL_SENS_ADJ_ON = 0;
    /** タッチセンサ感度調整 オフ */
    public static final int SET_TOUCHPANEL_SENS_ADJ_OFF = 1;
    /** タッチセンサ感度調整 */
    public static final int SET_TOUCHPANEL_SENS_ADJ = 0;

    // SET_DATA1
    /** タッチセンサ感度調整 オン */
    public static final int GET_TOUCHPANEL_SENS_ADJ_ON = 0;
    /** タッチセンサ感度調整 オフ */
    public static final int GET_TOUCHPANEL_SENS_ADJ_OFF = 1;

    // 取得データ
    /** タッチセンサ感度調整 */
    private int mTouchPanelSensAdj = SET_TOUCHPANEL_SENS_ADJ_OFF;

    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseJ13
     */
    public SettingDataSetup4(HifiResponseJ13 resp) {
        // Here ON is 0 and OFF is 1, the reverse of the other SETUP flags. The OFF default at the
        // field is always replaced by the J13 value.
        mTouchPanelSensAdj = resp.getTouchPanelSensAdj();
    }

    /**
     * タッチセンサ感度調整を取得
     * 
     * @return TouchPanelSensAdj
     */
    public int getTouchPanelSensAdj() {
        return mTouchPanelSensAdj;
    }

}
