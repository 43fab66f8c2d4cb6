/*
 * Sound controller for DMR output that sets the volume maximum to 100, ignores volume reads and
 * writes, and only allows unmuting.
 */
package com.zennolor.avc.diga.techapp.playback;

/**
 * サウンドコントローラ DMR 用
 */
public class DmrSoundController extends SoundController {

    /**
     * コンストラクタ
     */
    public DmrSoundController() {
        mVolumeMax = 100;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public boolean getMute() {
        return mMute;
    }

    @Override
    public void setMute(boolean mute) {
        // A request to mute is ignored, so this class can clear mMute but never sets it.
        if (mute) {
            // unmute only
            return;
        }
        mMute = false;
    }
}
