package com.zennolor.avc.diga.techapp.playback;

import android.os.Handler;
import android.os.Message;

/**
 * <B>再生状態をHandlerへ通知する</B>
 */
public class NotifyPlayback {

	/** メッセージタイプ 完了               */ static public final int MSG_TYPE_COMPLETE 	= 0;
	/** メッセージタイプ 再生状態が変化した */ static public final int MSG_TYPE_STATE_CHANGED = 1;
	/** メッセージタイプ エラー             */ static public final int MSG_TYPE_ERROR 		= 2;
	/** メッセージタイプ 位置取得完了       */ static public final int MSG_TYPE_GET_POSITION = 3;
	/** メッセージタイプ ボリューム変更     */ static public final int MSG_TYPE_VOLUME_CHANGED = 4;
	/** メッセージタイプ 機器接続           */ static public final int MSG_TYPE_CONNECTION_DEVICE = 5;
	/** メッセージタイプ Bluetooth接続      */ static public final int MSG_TYPE_CONNECTION_BLUETOOTH = 6;
	/** メッセージタイプ コンテンツ情報変更 */ static public final int MSG_TYPE_CONTENT_INFO_CHANGED = 7;
	/** メッセージタイプ イコライザ変更     */ static public final int MSG_TYPE_EQ_INFO_CHANGED = 8;
	/** メッセージタイプ イコライザ有無      */ static public final int MSG_TYPE_HAS_EQ = 9;
	/** メッセージタイプ Wait表示           */ static public final int MSG_TYPE_SHOW_WAITDIALOG = 10;
	/** メッセージタイプ Wait解除           */ static public final int MSG_TYPE_DISMISS_WAITDIALOG = 11;
	/** メッセージタイプ 次のコンテンツ取得完了 */ static public final int MSG_TYPE_GET_NEXT_CONTENT = 12;
	/** メッセージタイプ 機器接続（プレイヤー再起動用）     */ static public final int MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER = 13;
	/** メッセージタイプ 演奏不可Tuneコンテンツ再生         */ static public final int MSG_TYPE_ERROR_TUNE_CANNOT_REPRODUCED_STG30 = 14;
	/** メッセージタイプ プレイヤー差し替え */ static public final int MSG_TYPE_CHANGE_TIDAL_PLAYER = 15;

	/**
	 * Target of every notification. It is null until setHandler is called, and each send method
	 * drops its message while it is null.
	 */
	private Handler mHandler;

	public NotifyPlayback(){
		mHandler = null;
	}

	/**
	 * Passing null detaches the receiver; later notifications are discarded, not queued.
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	* <B>完了を通知する</B>
	*
	* @return なし
	*/
	public void sendComplete() {
		if( null != mHandler ) {
			// The message is taken from the handler's pool and delivered on the handler's thread,
			// so receivers never run on the caller's thread.
			Message msg = mHandler.obtainMessage(MSG_TYPE_COMPLETE);
			mHandler.sendMessage(msg);
		}
	}


	/**
	* <B>再生状態が変化したことを通知する</B>
	*
	* @param newstat 新しい状態
	* @return なし
	*/
	public void sendStateChanged(int newstat) {
		if( null != mHandler ) {
			// arg1 carries the new state; arg2 is always 0.
			Message msg = mHandler.obtainMessage(MSG_TYPE_STATE_CHANGED , newstat , 0);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>エラーを通知する</B>
	*
	* @param code エラーコード
	* @return なし
	*/
	public void sendError(int code) {
		if( null != mHandler ) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_ERROR , code , 0);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>位置取得完了を通知する</B>
	*
	* @return なし
	*/
	public void sendGetPositionComplete( int errcode, long pos ) {
		if( null != mHandler ) {
			// Boxed because Message.obj holds an Object. The receiver reads the position from obj
			// and the error code from arg1.
			Long p = pos;
			Message msg = mHandler.obtainMessage(MSG_TYPE_GET_POSITION , errcode , 0 , p );
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>ボリューム変更を通知する</B>
	*
	* @return なし
	*/
	public void sendVolumeChanged( int errcode, boolean mute, int volume, int volmax, int step ) {
		if( null != mHandler ) {
			// A new SoundParameters is built for each message, so queued messages never share one
			// object.
			SoundParameters sndparams = new SoundParameters();
			sndparams.setMute(mute);
			sndparams.setVolume(volume);
			sndparams.setVolumeMax(volmax);
			sndparams.setVolumeStep(step);

			Message msg = mHandler.obtainMessage(MSG_TYPE_VOLUME_CHANGED , errcode , 0 , sndparams );
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>機器接続を通知する</B>
	*
	* @param con 接続されたか否か
	* @return なし
	*/
	public void sendConnectionDevice( boolean con ) {
		if( null != mHandler ) {
			// Both branches send the same message type; arg1 is 1 when connected and 0 when not.
			if( con ) {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE , 1, 0);
				mHandler.sendMessage(msg);
			}
			else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE , 0 ,0 );
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	* <B>機器接続を通知する（プレイヤー再起動用）</B>
	*
	* @param con 接続されたか否か
	* @return なし
	*/
	public void sendConnectionDeviceForRestartPlayer( boolean con ) {
		if( null != mHandler ) {
			if( con ) {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER , 1, 0);
				mHandler.sendMessage(msg);
			}
			else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER , 0 ,0 );
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	* <B>ブルートゥース接続を通知する</B>
	*
	* @param con 接続されたか否か
	* @param devicename デバイス名
	* @return なし
	*/
	public void sendConnectionBluetooth( boolean con, String devicename ) {
		if( null != mHandler ) {
			if( con ) {
				// devicename goes in obj in both branches and is passed on unchecked.
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_BLUETOOTH , 1, 0, devicename);
				mHandler.sendMessage(msg);
			}
			else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_BLUETOOTH , 0 ,0, devicename );
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	* <B>コンテンツ情報更新を通知する</B>
	* @param info_id コンテンツ情報種類
	* @param info_value コンテンツ情報値
	* @return なし
	*/
	public void sendContentInfoChanged( int info_id, int info_value ) {
		if( null != mHandler ) {
			// info_id travels in arg1 and info_value in arg2.
			Message msg = mHandler.obtainMessage(MSG_TYPE_CONTENT_INFO_CHANGED , info_id , info_value);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>Eqが備わっていることを通知する</B>
	* @param errcode エラーコード
	* @param haseq Eqを備えているか否か
	* @return なし
	*/
	public void sendHasEQ( int errcode, int haseq ) {
		if( null != mHandler ) {
			// haseq goes in arg2 as given, without normalising to 0 or 1.
			Message msg = mHandler.obtainMessage(MSG_TYPE_HAS_EQ , errcode , haseq );
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>Eq特性の変更を通知する</B>
	* @param errcode エラーコード
	* @param is_eq Eqが有効か否か
	* @param bass ベース値
	* @param middletone ミドルトーン値
	* @param treble トレブル値
	* @return なし
	*/
	public void sendChangedEq( int errcode, boolean is_eq, int bass, int middletone, int treble ) {
		if( null != mHandler ) {
			// The EQ flag becomes 1 or 0 in arg2. The tones travel in obj as {bass, middletone,
			// treble}, and the receiver must read that same index order.
			int eq_status = is_eq?1:0;
			int[] params = new int[3];
			params[0] = bass;
			params[1] = middletone;
			params[2] = treble;
			Message msg = mHandler.obtainMessage(MSG_TYPE_EQ_INFO_CHANGED , errcode , eq_status , params );
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>Wait画面表示</B>
	* @return なし
	*/
	public void sendShowWaitDialog() {
		if( null != mHandler ) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_SHOW_WAITDIALOG);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>Wait画面解除</B>
	* @return なし
	*/
	public void sendDismissWaitDialog() {
		if( null != mHandler ) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_DISMISS_WAITDIALOG);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>次のコンテンツ取得</B>
	* @return なし
	*/
	public void sendGetNextContent() {
		if( null != mHandler ) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_GET_NEXT_CONTENT);
			mHandler.sendMessage(msg);
		}
	}

	/**
	* <B>プレイヤー差し替え用エラー通知</B>
	* @param errcode エラーコード
	* @return なし
	*/
	public void sendChangeTidalPlayer(PlaybackError errcode) {
		if( null != mHandler ) {
			// The PlaybackError itself goes in obj; arg1 and arg2 are 0.
			Message msg = mHandler.obtainMessage(MSG_TYPE_CHANGE_TIDAL_PLAYER , 0 , 0, errcode);
			mHandler.sendMessage(msg);
		}
	}
}
