package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * データ：取得（初期化）SETUP3の設定内容 (J12)
 */
public class SettingDataSetup3 {

    // 設定→SETUP　設定内容

    /** MQA OFF */
    public static final int SET_MQA_OFF = 0;
    /** MQA ON */
    public static final int SET_MQA_ON = 1;
    /** MQA */
    public static final int SET_MQA = 0;

    /** AUX入力レベル */
    public static final int SET_AUX_INPUT_LEVEL = 1;
    /** AUX入力レベル High */
    public static final int SET_AUX_INPUT_LEVEL_HIGH = 0;
    /** AUX入力レベル Low */
    public static final int SET_AUX_INPUT_LEVEL_LOW = 1;

    /** Setup→DD Link Setting ： DD Link Status設定 */
    public static final int SET_DD_LINK = 1;
    /** DD Link 無効 */
    public static final int SET_DD_LINK_OFF = 0;
    /** DD Link 有効 */
    public static final int SET_DD_LINK_ON = 1;

    /** デジタル出力無効 */
    public static final int SET_DIGITAL_OUTPUT_OFF = 0;
    /** デジタル出力有効 */
    public static final int SET_DIGITAL_OUTPUT_ON = 1;
    /** デジタル出力 */
    public static final int SET_DIGITAL_OUTPUT = 2;

    /** デジタル出力のサンプリングレート 192kHz */
    public static final int SET_D_OUTPUT_FS_192 = 0;
    /** デジタル出力のサンプリングレート 96kHz */
    public static final int SET_D_OUTPUT_FS_96 = 1;
    /** デジタル出力のサンプリングレート */
    public static final int SET_D_OUTPUT_FS = 3;

    /** Setup→Analog Output Select ： Analog Output設定 */
    public static final int SET_ANALOG_OUTPUT = 4;
    /** Analog Output 無効 */
    public static final int SET_ANALOG_OUTPUT_OFF = 0;
    /** Analog Output 有効 */
    public static final int SET_ANALOG_OUTPUT_ON = 1;

    /** Spotifyリピート */
    public static final int SET_SPOTIFY_REPEAT = 5;
    /** Spotifyリピート：OFF*/
    public static final int SET_SPOTIFY_REPEAT_OFF = 0;
    /** Spotifyリピート：1曲リピート*/
    public static final int SET_SPOTIFY_REPEAT_ONE = 1;
    /** Spotifyリピート：全曲リピート*/
    public static final int SET_SPOTIFY_REPEAT_ALL = 2;

    /** Spotifyシャッフル*/
    public static final int SET_SPOTIFY_SHUFFLE = 6;
    /** Spotifyシャッフル：OFF*/
    public static final int SET_SPOTIFY_SHUFFLE_OFF = 0;
    /** Spotifyシャッフル：ON*/
    public static final int SET_SPOTIFY_SHUFFLE_ON = 1;

    /** Space EQ (立ち上がり/立下り時間設定) */
    public static final int SET_SPACE_EQ_SETTING_VALUE = 8;
    /** Space EQ (立ち上がり/立下り時間設定) DEFAULT */
    public static final int SET_SPACE_EQ_SETTING_VALUE_DEFAULT = 0;
    /** Space EQ (立ち上がり/立下り時間設定) WALL SIDE */
    public static final int SET_SPACE_EQ_SETTING_VALUE_WALL_SIDE = 1;
    /** Space EQ (立ち上がり/立下り時間設定) CORNER */
    public static final int SET_SPACE_EQ_SETTING_VALUE_CORNER = 2;
    /** Space EQ (立ち上がり/立下り時間設定) CALIBRATED */
    public static final int SET_SPACE_EQ_SETTING_VALUE_CALIBRATIED_POSTION = 3;

    /** Space EQ Calibration Result (補正確認) */
    public static final int SET_CLOCK_DISPLAY = 9;
    /** Space EQ (補正結果設定) 無効 */
    public static final int SET_CLOCK_DISPLAY_OFF = 0;
    /** Space EQ (補正結果設定) 有効 */
    public static final int SET_CLOCK_DISPLAY_ON   = 1;


    // SET_DATA2
    /** MQA 無効 */
    public static final int GET_MQA_OFF = 0;
    /** MQA 有効 */
    public static final int GET_MQA_ON = 1;

    /** データAUX入力レベル High */
    public static final int GET_AUX_INPUT_LEVEL_HIGH = 0;
    /** AUX入力レベル Low */
    public static final int GET_AUX_INPUT_LEVEL_LOW = 1;

    /** DD Link 無効 */
    public static final int GET_DD_LINK_OFF = 0;
    /** DD Link 有効 */
    public static final int GET_DD_LINK_ON = 1;

    /** デジタル出力無効 */
    public static final int GET_DIGITAL_OUTPUT_OFF = 0;
    /** デジタル出力有効 */
    public static final int GET_DIGITAL_OUTPUT_ON = 1;

    /** デジタル出力のサンプリングレート 192kHz */
    public static final int GET_D_OUTPUT_FS_192 = 0;
    /** デジタル出力のサンプリングレート 96kHz */
    public static final int GET_D_OUTPUT_FS_96 = 1;

    /** Analog Output 無効 */
    public static final int GET_ANALOG_OUTPUT_OFF = 0;
    /** Analog Output 有効 */
    public static final int GET_ANALOG_OUTPUT_ON = 1;

    /** Spotifyリピート：OFF */
    public static final int GET_SPOTIFY_REPEAT_OFF = 0;
    /** Spotifyリピート：1曲リピート */
    public static final int GET_SPOTIFY_REPEAT_ONE = 1;
    /** Spotifyリピート：全曲リピート */
    public static final int GET_SPOTIFY_REPEAT_ALL = 2;

    /** Spotifyシャッフル：OFF */
    public static final int GET_SPOTIFY_SHUFFLE_OFF = 0;
    /** Spotifyシャッフル：ON */
    public static final int GET_SPOTIFY_SHUFFLE_ON = 1;

    /** Space EQ Calibration Result (補正結果ステータス) */
    public static final int GET_SPACE_EQ_ANALYSIS_RESULT_NO_SET = 0;
    /** Space EQ Calibration Result (補正結果ステータス) 設置完了 */
    public static final int GET_SPACE_EQ_ANALYSIS_RESULT_SET = 1;

    /** Space EQ (立ち上がり/立下り時間設定ステータス) */
    public static final int GET_SPACE_EQ_SETTING_VALUE_DEFAULT = 0;
    /** Space EQ (立ち上がり/立下り時間設定ステータス) WALL SIDE */
    public static final int GET_SPACE_EQ_SETTING_VALUE_WALL_SIDE = 1;
    /** Space EQ (立ち上がり/立下り時間設定ステータス) CORNER */
    public static final int GET_SPACE_EQ_SETTING_VALUE_CORNER = 2;
    /** Space EQ (立ち上がり/立下り時間設定ステータス) CALIBRATED */
    public static final int GET_SPACE_EQ_SETTING_VALUE_CALIBRATIED_POSTION = 3;
    /** Space EQ (立ち上がり/立下り時間設定ステータス) ERROR */
    public static final int GET_SPACE_EQ_SETTING_VALUE_ERROR = 4;

    /** Space EQ (補正状態) OFF */
    public static final int GET_CLOCK_DISPLAY_OFF = 0;
    /** Space EQ (補正状態) ON */
    public static final int GET_CLOCK_DISPLAY_ON = 1;

    // 取得データ
    /** MQA設定 */
    private int mMqa = SET_MQA_OFF;
    /** AUX入力レベル */
    private int mAuxInputLevel = SET_AUX_INPUT_LEVEL_HIGH;
    /** DD Link */
    private int mDD_LINK = SET_DD_LINK_OFF;
    /** デジタル出力 */
    private int mDigitalOutput = SET_DIGITAL_OUTPUT_OFF;
    /** デジタル出力のサンプリングレート */
    private int mD_OutputFs = SET_D_OUTPUT_FS_192;
    /** Analog Output設定 */
    private int mAnalogOutput = SET_ANALOG_OUTPUT_OFF;
    /** Spotifyリピート */
    private int mSpotifyRepeat = SET_SPOTIFY_REPEAT_OFF;
    /** Spotifyシャッフル */
    private int mSpotifyShuffle = SET_SPOTIFY_SHUFFLE_OFF;
    /** Space EQ Calibration Result (補正結果ステータス) */
    private int mSpaceEQ_AnalysisResult = GET_SPACE_EQ_ANALYSIS_RESULT_NO_SET;
    /** Space EQ (立ち上がり/立下り時間設定ステータス) */
    private int mSpaceEQ_SettingValue = GET_SPACE_EQ_SETTING_VALUE_DEFAULT;
    /** Space EQ (補正状態) */
    private int mClockDisplay = GET_CLOCK_DISPLAY_OFF;


    /**
     * コンストラクタ
     * 
     * @param resp
     *            HifiResponseJ12
     */
    public SettingDataSetup3(HifiResponseJ12 resp) {
        // Every field initializer is replaced by the J12 value. Values are stored as given, with
        // no check against the GET_ constants.
        mMqa = resp.getMqa();
        mAuxInputLevel = resp.getAuxInputLevel();
        mDD_LINK = resp.getDD_LINK();
        mDigitalOutput = resp.getDigitalOutput();
        mD_OutputFs = resp.getD_OutputFs();
        mAnalogOutput = resp.getAnalogOutput();
        mSpotifyRepeat = resp.getSpotifyRepeat();
        mSpotifyShuffle = resp.getSpotifyShuffle();
        mSpaceEQ_AnalysisResult = resp.getSpaceEQ_AnalysisResult();
        // This can also be GET_SPACE_EQ_SETTING_VALUE_ERROR (4), which has no SET_ counterpart.
        // The SET_ values stop at 3.
        mSpaceEQ_SettingValue = resp.getSpaceEQ_SettingValue();
        mClockDisplay = resp.getClockDisplay();
    }

    /**
     * No value for this is read from the J12 response. It always returns
     * SettingDataSetup2.GET_ATTENUATOR_PHONO_OFF (0), so callers can read a SETUP3 object the same
     * way as a SETUP2 one.
     */
    public int getAttenuator() {
        return SettingDataSetup2.GET_ATTENUATOR_PHONO_OFF;
    }

    /**
     * Compare with GET_MQA_OFF (0) and GET_MQA_ON (1).
     */
    public int getMqa() {
        return mMqa;
    }

    /**
     * 0 is GET_AUX_INPUT_LEVEL_HIGH and 1 is GET_AUX_INPUT_LEVEL_LOW. High is the lower number.
     */
    public int getAuxInputLevel() {
        return mAuxInputLevel;
    }

    /**
     * Compare with GET_DD_LINK_OFF (0) and GET_DD_LINK_ON (1).
     */
    public int getDD_LINK() {
        return mDD_LINK;
    }

    /**
     * Compare with GET_DIGITAL_OUTPUT_OFF (0) and GET_DIGITAL_OUTPUT_ON (1).
     */
    public int getDigitalOutput() {
        return mDigitalOutput;
    }

    /**
     * 0 means 192kHz and 1 means 96kHz. The higher rate has the lower code.
     */
    public int getD_OutputFs() {
        return mD_OutputFs;
    }

    /**
     * Compare with GET_ANALOG_OUTPUT_OFF (0) and GET_ANALOG_OUTPUT_ON (1).
     */
    public int getAnalogOutput() {
        return mAnalogOutput;
    }

    /**
     * The range is 0 to 2: OFF, one track, all tracks.
     */
    public int getSpotifyRepeat() {
        return mSpotifyRepeat;
    }

    /**
     * Compare with GET_SPOTIFY_SHUFFLE_OFF (0) and GET_SPOTIFY_SHUFFLE_ON (1).
     */
    public int getSpotifyShuffle() {
        return mSpotifyShuffle;
    }

    /**
     * 0 means not set and 1 means set (GET_SPACE_EQ_ANALYSIS_RESULT_*).
     */
    public int getSpaceEQ_AnalysisResult() {
        return mSpaceEQ_AnalysisResult;
    }
    
    /**
     * The range is 0 to 4. Check for 4 (ERROR) before treating the value as a selectable setting.
     */
    public int getSpaceEQ_SettingValue() {
        return mSpaceEQ_SettingValue;
    }
    
    /**
     * This is compared against GET_CLOCK_DISPLAY_OFF and GET_CLOCK_DISPLAY_ON.
     */
    public int getClockDisplay() {
        return mClockDisplay;
    }
}
