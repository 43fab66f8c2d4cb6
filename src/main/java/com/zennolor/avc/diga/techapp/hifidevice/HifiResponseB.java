/*
 * Parses a status reply of exactly 11 comma-separated integers, in the order power, USB
 * connection, USB playback, media id, volume, play time, song length, codec, sampling frequency,
 * bits and bit rate. A non-200 code, a null body or any other field count leaves mIsError true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機とのHTTP通信応答データ（タイプB）
 *
 */
public class HifiResponseB extends HifiResBase {

	/** 電源状態 */
	private int mPowerState;
	/** USB接続状態 */
	private int mUsbConnectionState;
	/** USB再生状態 */
	private int mUsbPlaybackState;
	/** USBデバイスIＤ */
	private int mUsbMediaID;
	/** 音量 */
	private int mVolume;
	/** 再生時間 */
	private int mPlayTime;
	/** 曲の長さ */
	private int mPlaySongLength;
	/** コーデック */
	private int mCodecs;
	/** 音声サンプリング周波数 */
	private int mSamplingFrequency;
	/** データビット数 */
	private int mBits;
	/** ビットレート */
	private int mBitRate;
		
	/**
	 * コンストラクタ
	 * @param httpCode
	 * @param body
	 */
	public HifiResponseB(int httpCode, String body){
		mIsError = true;
		if (httpCode == 200 && body != null) {
			String strs[] = body.split(",");
			// split drops trailing empty fields, so "1,2,,,,,,,,," yields two fields and fails
			// this check, while an empty field in the middle passes here and then fails in
			// parseInt.
			if (strs.length == 11) {
				try {
					// parseInt does not trim, so a field such as " 5" throws and marks the whole
					// reply an error; fields assigned before the failing one keep their values.
					mPowerState = Integer.parseInt(strs[0]);
					mUsbConnectionState = Integer.parseInt(strs[1]);
					mUsbPlaybackState = Integer.parseInt(strs[2]);
					mUsbMediaID= Integer.parseInt(strs[3]);
					mVolume = Integer.parseInt(strs[4]);
					mPlayTime = Integer.parseInt(strs[5]);
					mPlaySongLength = Integer.parseInt(strs[6]);
					mCodecs = Integer.parseInt(strs[7]);
					mSamplingFrequency = Integer.parseInt(strs[8]);
					mBits = Integer.parseInt(strs[9]);
					mBitRate = Integer.parseInt(strs[10]);
					mIsError = false;
				} catch (Exception e) {
					mIsError = true;
				}
			}
		}
	}

	/**
	 * 電源状態
	 * @return
	 */
	public int getPowerState() {	
		return mPowerState;
	}

	/**
	 * USB接続状態
	 * @return
	 */
	public int getUsbConnectionState() {	
		return mUsbConnectionState;
	}

	/**
	 * USB再生状態
	 * @return
	 */
	public int getUsbPlaybackState() {	
		return mUsbPlaybackState;
	}

	/**
	 * USBデバイスＩＤ
	 * @return
	 */
	public int getUsbMediaID() {	
		return mUsbMediaID;
	}

	/**
	 * 音量
	 * @return
	 */
	public int getVolume() {	
		return mVolume;
	}

	/**
	 * 再生時間
	 * @return
	 */
	public int getPlayTime() {	
		return mPlayTime;
	}

	/**
	 * 曲の長さ
	 * @return
	 */
	public int getPlaySongLength() {	
		return mPlaySongLength;
	}

	/**
	 * コーデック
	 * @return
	 */
	public int getCodecs() {	
		return mCodecs;
	}

	/**
	 * 音声サンプリング周波数
	 * @return
	 */
	public int getSamplingFrequency(){
		return mSamplingFrequency;
	}

	/**
	 * データビット数
	 * @return
	 */
	public int getBits(){
		return mBits;
	}

	/**
	 * ビットレート
	 * @return
	 */
	public int getBitRate(){
		return mBitRate;
	}

}
