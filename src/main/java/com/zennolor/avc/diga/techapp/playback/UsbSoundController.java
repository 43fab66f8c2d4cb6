/*
 * Sound controller with a fixed range of 199 where volume reads 0, mute reads false, and every
 * write is ignored.
 */
package com.zennolor.avc.diga.techapp.playback;

public class UsbSoundController extends SoundController {

	public UsbSoundController() {
		mVolumeMax = 199;
	}
	
	@Override
	public int getVolume() {
		/** 固定されるのでダミー */
		return 0;
	}

	@Override
	public boolean getMute() {
		/** 常にオフさせるためダミー */
		return false;
	}

	@Override
	public void setVolume(int vol) {
		/** 固定とするためダミー */
	}

	@Override
	public void setMute(boolean mute) {
		/** 常にオフさせるためダミー */
	}
}
