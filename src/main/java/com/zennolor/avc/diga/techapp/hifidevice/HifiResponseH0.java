/*
 * Parses a 21-field comma-separated CD status reply into fields read through getters. Fields 0 to
 * 14 and field 19 are parsed as integers, while fields 15 to 18 are kept as raw strings. Field 20
 * is a combined value that is split into a remote-mode flag and a Bluetooth state. The constructor
 * is the only writer and clears the inherited error flag only after every numeric field parses, so
 * after a failure some fields may already hold new values.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * Responseパラメータ（情報取得応答（CD））結果情報をパースする
 */
public class HifiResponseH0 extends HifiResponseH {

	/** Hi-Fiコンポの電源状態 */
	private int mPowerState;

	/** CDドライブ接続状態 */
	private int mCdConnectionState;

	/** CDドライブ上で再生中のCDの状態 */
	private int mCdPlaybackState;

	/** 再生中のCDのメディアID（チップID） */
	private int mCdMediaID;

	/** ボリューム */
	private int mVolume;

	/** 再生中のインデックス */
	private int mIndex0;

	/** 再生中の再生位置[秒] */
	private int mPlayTime;

	/** 再生中の曲の全長[秒] */
	private int mPlaySongLength;

	/** 再生中の使用コーデック（CDのとき0） */
	private int mCodecs;

	/** 再生中の周波数（CD固定） */
	private int mSamplingFrequency;

	/** 再生中のBITS数（CD固定） */
	private int mBits;

	/** 再生中のBITRATE数（CD固定） */
	private int mBitRate;

	/** CDDAのTOCに登録されているトラック番号の最初の番号 */
	private int mCDDATocTrackStartNo;

	/** CDDAのTOCに登録されているトラック番号の最後の番号 */
	private int mCDDATocTrackEndNo;

	/** CDDAの再生中のトラック番号 */
	private int mCDDAPlayingTrackNo;

	/** AAC_Quality */
	private String mACC_1;

	/** AAC_ChannelMode */
	private String mACC_2;

	/** AAC_AAC LC */
	private String mACC_3;

	/** AAC_AAC HE */
	private String mACC_4;

	/** CDの再生状況のID */
	private int mCDPlayID;

	/** （「Bluetoothリモート」・「Byte0」・「D4」bit2「リモートモード」の内容だけ変わります。） */
	private int mRemoteModeState;

	/** Bluetoothの接続状態 */
	private int mBluetoothState;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseH0(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// split drops trailing empty strings, so an empty last field lowers the count and
        	// fails this check. Empty text in fields 15 to 18 survives as empty strings because
        	// later fields follow them.
        	if (result.length == 21) {
	        	try {
	        		mPowerState = Integer.parseInt(result[0]);
	        		mCdConnectionState = Integer.parseInt(result[1]);
	        		mCdPlaybackState = Integer.parseInt(result[2]);
	        		mCdMediaID = Integer.parseInt(result[3]);
	        		mVolume = Integer.parseInt(result[4]);
	        		mIndex0 = Integer.parseInt(result[5]);
	        		mPlayTime = Integer.parseInt(result[6]);
	        		mPlaySongLength = Integer.parseInt(result[7]);
	        		mCodecs = Integer.parseInt(result[8]);
	        		mSamplingFrequency = Integer.parseInt(result[9]);
	        		mBits = Integer.parseInt(result[10]);
	        		mBitRate = Integer.parseInt(result[11]);
	        		mCDDATocTrackStartNo = Integer.parseInt(result[12]);
	        		mCDDATocTrackEndNo = Integer.parseInt(result[13]);
	        		mCDDAPlayingTrackNo = Integer.parseInt(result[14]);
	        		// These four fields are stored unparsed, so any text, including non-numeric
	        		// text, is accepted here and never causes an error.
	        		mACC_1 = result[15];
	        		mACC_2 = result[16];
	        		mACC_3 = result[17];
	        		mACC_4 = result[18];
	        		mCDPlayID = Integer.parseInt(result[19]);
	        		int value = Integer.parseInt(result[20]);
	        		// 10以上はリモートモードON、残りがBluetoothの接続状態
	        		if (value >= 10) {
	        			mRemoteModeState = 1;
	        			mBluetoothState = value - 10;
	        		} else {
	        			mRemoteModeState = 0;
	        			mBluetoothState = value;
	        		}
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// Any parse failure ends up here, including a number outside int range, and
	        		// fields assigned before it keep their new values.
	        		mIsError = true;
	        	}
        	}
        }
	}

	/**
	 * Hi-Fiコンポの電源状態を返す
	 * @return Hi-Fiコンポの電源状態
	 */
	public int getPowerState() {
		return mPowerState;
	}

	/**
	 * CDドライブ接続状態を返す
	 * @return CDドライブ接続状態
	 */
	public int getCdConnectionState() {
		return mCdConnectionState;
	}

	/**
	 * CDドライブ上で再生中のCDの状態を返す
	 * @return CDドライブ上で再生中のCDの状態
	 */
	public int getCdPlaybackState() {
		return mCdPlaybackState;
	}

	/**
	 * 再生中のCDのメディアID（チップID）を返す
	 * @return 再生中のCDのメディアID（チップID）
	 */
	public int getCdMediaID() {
		return mCdMediaID;
	}

	/**
	 * ボリュームを返す
	 * @return ボリューム
	 */
	public int getVolume() {
		return mVolume;
	}

	/**
	 * 再生中のインデックスを返す
	 * @return 再生中のインデックス
	 */
	public int getIndex0() {
		return mIndex0;
	}

	/**
	 * 再生中の再生位置[秒]を返す
	 * @return 再生中の再生位置[秒]
	 */
	public int getPlayTime() {
		return mPlayTime;
	}

	/**
	 * 再生中の曲の全長[秒]を返す
	 * @return 再生中の曲の全長[秒]
	 */
	public int getPlaySongLength() {
		return mPlaySongLength;
	}

	/**
	 * 再生中の使用コーデック（CDのとき0）を返す
	 * @return 再生中の使用コーデック（CDのとき0）
	 */
	public int getCodecs() {
		return mCodecs;
	}

	/**
	 * 再生中の周波数（CD固定）を返す
	 * @return 再生中の周波数（CD固定）
	 */
	public int getSamplingFrequency() {
		return mSamplingFrequency;
	}

	/**
	 * 再生中のBITS数（CD固定）を返す
	 * @return 再生中のBITS数（CD固定）
	 */
	public int getBits() {
		return mBits;
	}

	/**
	 * 再生中のBITRATE数（CD固定）を返す
	 * @return 再生中のBITRATE数（CD固定）
	 */
	public int getBitRate() {
		return mBitRate;
	}

	/**
	 * CDDAのTOCに登録されているトラック番号の最初の番号を返す
	 * @return CDDAのTOCに登録されているトラック番号の最初の番号
	 */
	public int getCDDATocTrackStartNo() {
		return mCDDATocTrackStartNo;
	}

	/**
	 * CDDAのTOCに登録されているトラック番号の最後の番号を返す
	 * @return CDDAのTOCに登録されているトラック番号の最後の番号
	 */
	public int getCDDATocTrackEndNo() {
		return mCDDATocTrackEndNo;
	}

	/**
	 * CDDAの再生中のトラック番号を返す
	 * @return CDDAの再生中のトラック番号
	 */
	public int getCDDAPlayingTrackNo() {
		return mCDDAPlayingTrackNo;
	}

	/**
	 * AAC_Qualityを返す
	 * @return AAC_Quality
	 */
	public String getACC_1() {
		// Returns the raw text of field 15, or null if parsing failed before reaching it; the same
		// holds for the other three text getters.
		return mACC_1;
	}

	/**
	 * AAC_ChannelModeを返す
	 * @return AAC_ChannelMode
	 */
	public String getACC_2() {
		return mACC_2;
	}

	/**
	 * AAC_AAC LCを返す
	 * @return AAC_AAC LC
	 */
	public String getACC_3() {
		return mACC_3;
	}

	/**
	 * AAC_AAC HEを返す
	 * @return AAC_AAC HE
	 */
	public String getACC_4() {
		return mACC_4;
	}

	/**
	 * CDの再生状況のIDを返す
	 * @return CDの再生状況のID
	 */
	public int getCDPlayID() {
		return mCDPlayID;
	}

	/**
	 * Bluetoothの接続状態を返す
	 * @return Bluetoothの接続状態
	 */
	public int getBluetoothState() {
		// The offset of 10 has already been removed, so this value does not carry the remote-mode
		// part.
		return mBluetoothState;
	}

	/**
	 * （「Bluetoothリモート」・「Byte0」・「D4」bit2「リモートモード」の内容だけ変わります。）を返す
	 * @return （「Bluetoothリモート」・「Byte0」・「D4」bit2「リモートモード」の内容だけ変わります。）
	 */
	public int getRemoteModeState() {
		// Holds 0 or 1 after a successful parse, derived from the last field rather than read
		// directly.
		return mRemoteModeState;
	}

}
