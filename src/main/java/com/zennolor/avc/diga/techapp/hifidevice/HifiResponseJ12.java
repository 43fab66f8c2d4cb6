/*
 * Parses an eleven-field comma-separated common-settings reply into integer fields for output,
 * input, Spotify, space EQ and clock settings. The first field is never read, and indices 1
 * through 10 are assigned in the order of the statements below. Moving one of those lines
 * therefore changes which setting a value lands in. The constructor is the only writer and clears
 * the inherited error flag only after every assignment parses.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（共通設定応答）
 */
public class HifiResponseJ12  extends HifiResBase {

    /**
     * アッテネータの状態
     */
    private int mAttenuator;

    /**
     * MQAの状態
     */
    private int mMqa;

    /**
     * LINE入力レベル
     */
    private int mAuxInputLevel;

    /**
     * Dolby Digital Link出力の状態
     */
    private int mDD_LINK;

    /**
     * Digital音声出力設定  
     */
    private int mDigitalOutput;

    /**
     * Digital出力サンプリング周波数
     */
    private int mD_OutputFs;
    
    /**
     * アナログ音声出力
     */
    private int mAnalogOutput;

    /**
     * SpotifyのRepeat(繰り返す)状態
     */
    private int mSpotifyRepeat;

    /**
     * SpotifyのShuffle(ランダム再生)状態
     */
    private int mSpotifyShuffle;

    /**
     * スペースEQの設定の状態
     */
    private int mSpaceEQ_AnalysisResult;

    /**
     * スペースEQの設定値
     */
    private int mSpaceEQ_SettingValue;

    /**
     * 時刻表示の設定値
     */
    private int mClockDisplay;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseJ12(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// A trailing empty field is dropped by split, so such a reply fails this exact count
        	// of eleven.
        	if (result.length == 11) {
	        	try {
                    // Parsing starts at index 1, and MQA is the first value taken.
                    mMqa = Integer.parseInt(result[1]);
                    mAuxInputLevel = Integer.parseInt(result[2]);
                    mDD_LINK = Integer.parseInt(result[2]);
                    mDigitalOutput = Integer.parseInt(result[3]);
                    mD_OutputFs = Integer.parseInt(result[4]);
                    mAnalogOutput = Integer.parseInt(result[5]);
                    mSpotifyRepeat = Integer.parseInt(result[6]);
                    mSpotifyShuffle = Integer.parseInt(result[7]);
                    // The space EQ analysis result and setting value come from indices 8 and 9, in
                    // that order.
                    mSpaceEQ_AnalysisResult = Integer.parseInt(result[8]);
                    mSpaceEQ_SettingValue = Integer.parseInt(result[9]);
                    // The clock display comes from the last field, index 10.
                    mClockDisplay = Integer.parseInt(result[10]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// Values parsed before the failing field keep their new contents, and the rest
	        		// stay 0.
	        		mIsError = true;
	        	}
        	}
        }
	}
	
	/**
	 * アッテネータの状態を返す
	 * @return アッテネータの状態
	 */
	public int getAttenuator() {
		return mAttenuator;
	}

	/**
	 * MQAの状態を返す
	 * @return MQAの状態
	 */
	public int getMqa()
	{
		return mMqa;
	}

	/**
	 * LINE入力レベルを返す
	 * @return LINE入力レベル
	 */
	public int getAuxInputLevel()
	{
		return mAuxInputLevel;
	}

	/**
	 * Dolby Digital Link出力の状態を返す
	 * @return Dolby Digital Link出力の状態
	 */
	public int getDD_LINK()
	{
		return mDD_LINK;
	}

	/**
	 * Digital音声出力設定を返す
	 * @return Digital音声出力設定
	 */
	public int getDigitalOutput()
	{
		return mDigitalOutput;
	}

	/**
	 * サンプリング周波数を返す
	 * @return サンプリング周波数
	 */
	public int getD_OutputFs()
	{
		return mD_OutputFs;
	}
	
	/**
	 * アナログ音声出力を返す
	 * @return アナログ音声出力
	 */
	public int getAnalogOutput()
	{
		return mAnalogOutput;
	}

	/**
	 * SpotifyのRepeat(繰り返す)状態を返す
	 * @return SpotifyのRepeat(繰り返す)状態
	 */
	public int getSpotifyRepeat()
	{
		return mSpotifyRepeat;
	}

	/**
	 * SpotifyのShuffle(ランダム再生)状態を返す
	 * @return SpotifyのShuffle(ランダム再生)状態
	 */
	public int getSpotifyShuffle()
	{
		return mSpotifyShuffle;
	}

	/**
	 * スペースEQの設定の状態を返す
	 * @return スペースEQの設定の状態
	 */
	public int getSpaceEQ_AnalysisResult()
	{
		return mSpaceEQ_AnalysisResult;
	}

	/**
	 * スペースEQの設定値を返す
	 * @return スペースEQの設定値
	 */
	public int getSpaceEQ_SettingValue()
	{
		return mSpaceEQ_SettingValue;
	}

	/**
	 * 時刻表示の設定値を返す
	 * @return 時刻表示の設定値
	 */
	public int getClockDisplay()
	{
		return mClockDisplay;
	}
}
