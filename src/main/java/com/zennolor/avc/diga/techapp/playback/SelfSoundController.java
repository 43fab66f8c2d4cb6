/*
 * Controls the device's own music stream volume through the Android AudioManager, reading the
 * stream maximum once at construction and the current level on each getVolume call.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.media.AudioManager;

public class SelfSoundController extends SoundController {


//----------------------------------------------------------
// private field
//----------------------------------------------------------
	private AudioManager mAudioManager;

//----------------------------------------------------------
// Public Method
//----------------------------------------------------------
	/**
	 * Constructor
	 */
	public SelfSoundController( Context context ) {
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mMute = false;
		mVolumeMax = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
	}

	@Override
	public int getVolume() {
		// The level is read from the stream each time, so mVolume reflects changes made outside
		// this class.
		mVolume = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		return mVolume;
	}

	@Override
	public boolean getMute() {
		return mMute;
	}

	@Override
	public void setVolume(int vol) {		
		// 最大値を超える値は最大値に丸める
		int volset = vol;
		// Only values above the maximum are clamped, e.g. 20 with a maximum of 15 sets 15; lower
		// values pass to the stream unchanged, and flag 0 requests no volume UI.
		if( vol > mVolumeMax ) {
			volset = mVolumeMax;
		}
		mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC
									 , volset
									 , 0 );
	}

	@Override
	public void setMute(boolean mute) {
		// A mute request is ignored and unmute clears mMute, so nothing in this class sets the
		// flag true.
		if( mute == true ) {
			return;
		}
		mMute = false;
	}
}
