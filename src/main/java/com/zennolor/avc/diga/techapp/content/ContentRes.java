package com.zennolor.avc.diga.techapp.content;

import java.io.Serializable;

/**
 * コンテンツリソースクラス
 */
public class ContentRes implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable across builds. Changing it makes earlier
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1694286486815729151L;
	private String mUrl;
	private String mProtocolInfo;
	/**
	 * The unit is whatever callers pass. DmsBrowser stores milliseconds, and Cdmp3Browser stores
	 * 0.
	 */
	private long mDuration;
	/**
	 * The format values are kept as the strings given, with no parsing or validation.
	 */
	private String mBitrate;
	private String mSampleFrequency;
	private String mBitsPerSample;

	/**
	 * コンストラクタ(1)
	 * @param duration 再生時間
	 * @param protocolInfo プロトコル情報
	 */
	public ContentRes(long duration, String protocolInfo) {
		// Leaves url, bitrate, sample frequency and bits per sample null.
		this.mDuration = duration;
		this.mProtocolInfo = protocolInfo;
	}
	
	/**
	 * コンストラクタ(2)
	 * @param duration 再生時間
	 * @param protocolInfo プロトコル情報
	 * @param url URL
	 */
	public ContentRes(long duration, String protocolInfo, String url) {
		// Leaves bitrate, sample frequency and bits per sample null.
		this.mDuration = duration;
		this.mProtocolInfo = protocolInfo;
		this.setUrl(url);
	}
	
	/**
	 * コンストラクタ(3)
	 * @param duration 再生時間
	 * @param protocolInfo プロトコル情報
	 * @param bitrate ビットレート
	 * @param sampleFrequency サンプル周波数
	 * @param bitPerSample ビットパーサンプル
	 * @param url URL
	 */
	public ContentRes(long duration, String protocolInfo, String bitrate, String sampleFrequency, String bitPerSample, String url) {
		this.mDuration = duration;
		this.mProtocolInfo = protocolInfo;
		this.mBitrate = bitrate;
		this.mSampleFrequency = sampleFrequency;
		this.mBitsPerSample = bitPerSample;
		this.setUrl(url);
	}

	/**
	 * Duration設定
	 * @param duration 再生時間
	 */
	public void setDuration(long duration) {
		this.mDuration = duration;
	}

	/**
	 * Duration取得
	 * @return 再生時間
	 */
	public long getDuration() {
		return this.mDuration;
	}

	/**
	 * プロトコル情報設定
	 * @param protocolInfo プロトコル情報
	 */
	public void setProtocolInfo(String protocolInfo) {
		this.mProtocolInfo = protocolInfo;
	}

	/**
	 * プロトコル情報取得
	 * @return プロトコル情報
	 */
	public String getProtocolInfo() {
		return this.mProtocolInfo;
	}

	/**
	 * URL設定
	 * @param url URL
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * URL取得
	 * @return URL
	 */
	public String getUrl() {
		return this.mUrl;
	}

	/**
	 * ビットレート設定
	 * @param bitrate ビットレート
	 */
	public void setBitrate(String bitrate) {
		this.mBitrate = bitrate;
	}

	/**
	 * ビットレート取得
	 * @return ビットレート
	 */
	public String getBitrate() {
		return this.mBitrate;
	}

	/**
	 * サンプル周波数設定
	 * @param sampleFrequency サンプル周波数
	 */
	public void setSampleFrequency(String sampleFrequency) {
		this.mSampleFrequency = sampleFrequency;
	}

	/**
	 * サンプル周波数取得
	 * @return サンプル周波数
	 */
	public String getSampleFrequency() {
		return this.mSampleFrequency;
	}

	/**
	 * ビットパーサンプル設定
	 * @param bitPerSample ビットパーサンプル
	 */
	public void setBitsPerSample(String bitPerSample) {
		this.mBitsPerSample = bitPerSample;
	}

	/**
	 * ビットパーサンプル取得 
	 * @return ビットパーサンプル
	 */
	public String getBitsPerSample() {
		return this.mBitsPerSample;
	}
}
