/*
 * Base for parsed device replies: subclasses set mIsError while parsing, and isError reports it.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機レスポンスデータのベース
 *
 */
public abstract class HifiResBase {
	/** エラーの時true */
	protected boolean mIsError;
	/** 音量MAX */
	public static final int sVolumeMax = 199;

	/**
	 * エラーの時trueを返す
	 * @return
	 */
	public boolean isError(){
		return mIsError;
	}
}
