/*
 * Parses a ten-field comma-separated tuner status reply, with every field parsed as an integer in
 * the order it arrives. The getters come first and the fields they read are declared at the end of
 * the class, and the constructor is their only writer. Unlike the CD reply, the remote-mode value
 * arrives as a field of its own and is stored without adjustment.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseH1 extends HifiResponseH {

	/**
	 * Hi-Fiコンポの電源状態を返す
	 * @return Hi-Fiコンポの電源状態
	 */
	public int getPowerState() {
		return mPowerState;
	}

	/**
	 * Vチューナー再生状態を返す
	 * @return Vチューナー再生状態
	 */
	public int getVTunerPlaybackState() {
		return mVTunerPlaybackState;
	}

	/**
	 * ボリュームを返す
	 * @return ボリューム
	 */
	public int getVolume() {
		return mVolume;
	}

	/**
	 * 再生中の再生位置[秒]を返す
	 * @return 再生中の再生位置[秒]
	 */
	public int getPlayTime() {
		return mPlayTime;
	}

	/**
	 * 再生中の曲の全長[秒]
	 * @return 再生中の曲の全長[秒]
	 */
	public int getPlaySongLength() {
		return mPlaySongLength;
	}

	/**
	 * 再生中の使用コーデック（VTunerのとき10）を返す
	 * @return 再生中の使用コーデック（VTunerのとき10）
	 */
	public int getCodecs() {
		return mCodecs;
	}

	/**
	 * 再生中の周波数をkhz単位で返す
	 * @return 再生中の周波数をkhz単位
	 */
	public int getSamplingFreq() {
		return mSamplingFreq;
	}

	/**
	 * バッファリング率を返す
	 * @return バッファリング率
	 */
	public int getBufferingInfo() {
		return mBufferingInfo;
	}

	/**
	 * （「Bluetoothリモート」・「Byte1」・「D4」bit0「リモートモード」の内容だけ変わります。）を返す
	 * @return （「Bluetoothリモート」・「Byte1」・「D4」bit0「リモートモード」の内容だけ変わります。）
	 */
	public int getRemoteModeState() {
		return mRemoteModeState;
	}

	/**
	 * 再生状況のIDを返す
	 * @return 再生状況のID
	 */
	public int getPlayInfoID() {
		return mPlayInfoID;
	}

	/**
	 * Sets the inherited error flag first and clears it only once all ten values parse. A non-200
	 * code, null data or a field count other than ten leaves every field at 0.
	 */
	public HifiResponseH1(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// An empty trailing field is dropped by split, which lowers the count and fails this
        	// check.
        	if (result.length == 10) {
	        	try {
	        		mPowerState = Integer.parseInt(result[0]);
	        		mVTunerPlaybackState = Integer.parseInt(result[1]);
	        		mVolume = Integer.parseInt(result[2]);
	        		mPlayTime = Integer.parseInt(result[3]);
	        		mPlaySongLength = Integer.parseInt(result[4]);
	        		mCodecs = Integer.parseInt(result[5]);
	        		mSamplingFreq = Integer.parseInt(result[6]);
	        		mBufferingInfo = Integer.parseInt(result[7]);
	        		// Stored exactly as sent, with no offset removed and no other value split out
	        		// of it.
	        		mRemoteModeState = Integer.parseInt(result[8]);
	        		mPlayInfoID = Integer.parseInt(result[9]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// Values parsed before the failing field keep their new contents, so check the
	        		// error flag before reading any getter.
	        		mIsError = true;
	        	}
        	}
        }
	}

	private int mPowerState;              /** Hi-Fiコンポの電源状態 */
	private int mVTunerPlaybackState;     /** Vチューナー再生状態 */
	private int mVolume;                  /** ボリューム */
	private int mPlayTime;                /** 再生中の再生位置[秒] */
	private int mPlaySongLength;          /** 再生中の曲の全長[秒] */
	private int mCodecs;                  /** 再生中の使用コーデック（VTunerのとき10） */
	private int mSamplingFreq;            /** 再生中の周波数をkhz単位 */
	private int mBufferingInfo;           /** バッファリング率 */
	private int mRemoteModeState;         /** （「Bluetoothリモート」・「Byte1」・「D4」bit0「リモートモード」の内容だけ変わります。） */
	private int mPlayInfoID;              /** 再生状況のID */

}
