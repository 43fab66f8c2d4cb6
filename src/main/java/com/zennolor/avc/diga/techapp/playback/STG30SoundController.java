/*
 * Sound controller with a fixed range of 100 whose volume always reads 0 and ignores writes.
 */
package com.zennolor.avc.diga.techapp.playback;

public class STG30SoundController extends SoundController {
	public STG30SoundController() {
		mVolumeMax = 100;
	}
	
	@Override
	public int getVolume() {
		/** 常時最小値固定とするためダミー */
		return 0;
	}

	@Override
	public boolean getMute() {
		return mMute;
	}

	@Override
	public void setVolume(int vol) {
		/** 最小値固定とするためダミー */
	}

	@Override
	public void setMute(boolean mute) {
		// Mute requests are ignored; only unmuting changes mMute.
		if( mute == true ) {
			return;
		}
		mMute = false;
	}
}
