package com.zennolor.avc.diga.techapp.playback;

import java.util.EventListener;

/**
 * Callbacks for state, connection, errors, position, EQ, volume and wait dialogs. err carries the
 * status.
 */
public interface PlaybackListener extends EventListener {

	/**
	 * 再生状態変更通知を行う
	 *
	 */
	public void onChangedState(boolean isPlaying);

	/**
	 * 再生中の曲情報変更通知を行う
	 *
	 * @param err ステータス情報
	 * @param srate サンプリング周波数レート
	 */
	public void onContentInfoChanged(PlaybackError err, int srate);

	/**
	 * 機器接続を通知する
	 *
	 * @param connected 接続されたか否か
	 */
	public void onConnectionDevice(boolean connected);

	/**
	 * Same meaning as onConnectionDevice, but sent for the restart-player connection path.
	 */
	public void onConnectionDeviceForRestartPlayer(boolean connected);

	/**
	 * エラー通知を行う
	 *
	 * @param err ステータス情報
	 */
	public void onPlaybackError(PlaybackError err);

	/**
	 * 位置取得完了通知を行う
	 *
	 * @param err ステータス情報
	 * @param position 再生経過時間(ミリ秒)
	 */
	public void onGetPositionComplete(PlaybackError err, long position);

	/**
	 * b tells whether EQ is present.
	 */
	public void hasEQ( PlaybackError err, boolean b );
	
	public void onVolumeChanged( PlaybackError err,
			boolean mute, int volume, int volmax, int step );

	public void onShowWaitDialog();
	
	public void onDismissWaitDialog();

	/** 再生状態変更を通知する */
	public void onPlayStateChanged( PlayState state );
	/**
	 * err is the error passed with the player change.
	 */
	public void onChangeTidalPlayer(PlaybackError err);
}
