/*
 * Parses a nine-field comma-separated Spotify status reply into integer fields in the order they
 * arrive. The constructor is declared after the getters and is the only writer of the fields. It
 * clears the inherited error flag only after all nine values parse, so the getters' values are
 * complete only when that flag is clear.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseH2 extends HifiResponseH {

	/**
	 * Hi-Fiコンポの電源状態を返す
	 * @return Hi-Fiコンポの電源状態
	 */
	public int getPowerState() {
		return mPowerState;
	}

	/**
	 * Spotifyの再生状態を返す
	 * @return Spotifyの再生状態
	 */
	public int getSpotifyPlaybackState() {
		return mSpotifyPlaybackState;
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
	 * 再生中の曲の全長[秒]を返す
	 * @return 再生中の曲の全長[秒]
	 */
	public int getPlaySongLength() {
		return mPlaySongLength;
	}

	/**
	 * Repeat(繰り返す)状態を返す
	 * @return Repeat(繰り返す)状態
	 */
	public int getRepeatStat() {
		return mRepeatStat;
	}

	/**
	 * Shuffle(ランダム再生)状態を返す
	 * @return Shuffle(ランダム再生)状態
	 */
	public int getShuffleStat() {
		return mShuffleStat;
	}

	/**
	 * 再生中のデジタル信号フォーマット
	 * @return 再生中のデジタル信号フォーマット
	 */
	public int getCodecID() {
		return mCodecID;
	}

	/**
	 * Spotifyの再生状況のIDを返す
	 * @return Spotifyの再生状況のID
	 */
	public int getSpotifyPlayID() {
		return mSpotifyPlayID;
	}

	/**
	 * A non-200 code, null data or any count other than nine leaves every field at 0 and the error
	 * flag set.
	 */
	public HifiResponseH2(int resultCode, String responseData) {
        super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	String[] result = responseData.split(",");
        	// An empty trailing field is dropped by split, so a reply ending in a comma fails this
        	// count rather than failing to parse.
        	if (result.length == 9) {
	        	try {
	        		mPowerState = Integer.parseInt(result[0]);
	        		mSpotifyPlaybackState = Integer.parseInt(result[1]);
	        		mVolume = Integer.parseInt(result[2]);
	        		mPlayTime = Integer.parseInt(result[3]);
	        		mPlaySongLength = Integer.parseInt(result[4]);
	        		mRepeatStat = Integer.parseInt(result[5]);
	        		mShuffleStat = Integer.parseInt(result[6]);
	        		mCodecID = Integer.parseInt(result[7]);
	        		mSpotifyPlayID = Integer.parseInt(result[8]);
	        		mIsError = false;
	        	} catch(Exception e) {
	        		// A failure part way through leaves the earlier fields holding parsed values
	        		// and the later ones at 0.
	        		mIsError = true;
	        	}
        	}
        }
	}

	private int mPowerState;              /** Hi-Fiコンポの電源状態 */
	private int mSpotifyPlaybackState;    /** Spotifyの再生状態 */
	private int mVolume;                  /** ボリューム */
	private int mPlayTime;                /** 再生中の再生位置[秒] */
	private int mPlaySongLength;          /** 再生中の曲の全長[秒] */
	private int mRepeatStat;              /** Repeat(繰り返す)状態 */
	private int mShuffleStat;             /** Shuffle(ランダム再生)状態 */
	private int mCodecID;                 /** 再生中のデジタル信号フォーマット */
	private int mSpotifyPlayID;           /** Spotifyの再生状況のID */

}
