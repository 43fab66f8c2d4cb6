package com.zennolor.avc.diga.techapp.playback;

import java.util.EventListener;

/**
 * Callbacks for EQ and volume results; each carries a PlaybackError status alongside the values.
 */
public interface PlaybackEqListener extends EventListener {

	/**
	 * Eq特性変更通知を行う
	 *
	 * @param err ステータス情報
	 * @param isOn Eqが有効か否か
	 */
	public void onEqChangedEq(PlaybackError err , boolean isOn,
			int bass , int middleTone , int treble);


	/**
	 * Volume変更通知を行う
	 *
	 * @param err ステータス情報
	 */
	public void onEqChangedVolume(PlaybackError err
			, boolean isMute, int volume, int max, int step);

	public void onEqPlaybackError(PlaybackError err);
}
