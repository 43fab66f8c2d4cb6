/*
 * Plain holder for volume, maximum, mute and step values; NotifyPlayback fills one per volume
 * change and sends it as the message object.
 */
package com.zennolor.avc.diga.techapp.playback;

public class SoundParameters {
	/** ボリューム */
	private int mVolume;
	/** 音量範囲最大値 */
	private int mVolumeMax;
	/** ミュートオンオフ */
	private boolean mMute;
	/** ステップ値 */
	private int mVolumeStep;

	public void setVolume( int vol ) {
		mVolume = vol;
	}
	public int getVolume() { return mVolume; }
	public void setVolumeMax( int max ) {
		mVolumeMax = max;
	}
	public int getVolumeMax() {
		return mVolumeMax;
	}
	public void setMute( boolean mute ) {
		mMute = mute;
	}
	public boolean getMute() { return mMute; }
	public void setVolumeStep( int step ) {
		mVolumeStep = step;
	}
	public int getVolumeStep() { return mVolumeStep; }

}
