/*
 * Base for volume and mute control: subclasses set mVolumeMax in their constructors and implement
 * reading and writing of volume and mute, while getVolumeMax simply returns the stored maximum.
 */
package com.zennolor.avc.diga.techapp.playback;

public abstract class SoundController {


//----------------------------------------------------------
// protected field
//----------------------------------------------------------
	protected int mVolumeMax;
	protected boolean mMute;
	/**
	 * Cached level; only subclasses that read it back from a real source refresh it.
	 */
	protected int mVolume;

//----------------------------------------------------------
// Public Method
//----------------------------------------------------------

	/** 音量範囲最大値取得 */
	public int getVolumeMax() {
		return mVolumeMax;
	}

	/** ボリューム取得 */
	public abstract int getVolume();
	/** ミュート取得 */
	public abstract boolean getMute();

	/** ボリューム設定 */
	public abstract void setVolume(int vol);

	/** ミュート設定 */
	public abstract void setMute(boolean mute);


}
