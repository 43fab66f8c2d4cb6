/*
 * Abstract base for player implementations. Subclasses supply transport, volume, EQ and position
 * operations, while this class keeps shared flags (option UI shown, repeat/random lock, player
 * status code) and the handling of queue changes. Queue callbacks go to procOnRemoveContents,
 * procOnCurrentContentChanged and procOnNextContentChanged, which call back into the subclass's
 * isPlaying, stop, reset and onNextContentChanged. The removal and next-content handlers each
 * start a new thread per call, so those subclass methods can run off the caller's thread and
 * alongside other calls. Events reach a UI Handler through mNotifyPalyback once a Handler has been
 * set on it.
 */
package com.zennolor.avc.diga.techapp.playback;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;

import java.util.List;

public abstract class Playback {

	/**
	 * Each player owns its own notifier, which starts with no Handler, so every send is silently
	 * dropped until setHandler is called on it.
	 */
	protected NotifyPlayback mNotifyPalyback = new NotifyPlayback();

//------------------------------------------------------------------
// 定数
//------------------------------------------------------------------
	protected static final String DLNA_ORG_STR = "DLNA.ORG_CI";

	protected static final String DLNA_ORG_STR0 = "DLNA.ORG_CI=0";
	/**
	 * Integer status codes held in mMpStatus; 0 to 6 follow the basic player lifecycle, and
	 * COMPLETED, STOPED2 and PAUSED2 continue the numbering after it.
	 */
	public static final int MP_STATUS_IDLE = 0;
	public static final int MP_STATUS_INITIALIZED = 1;
	public static final int MP_STATUS_PREPARING = 2;
	public static final int MP_STATUS_PREPARED = 3;
	public static final int MP_STATUS_STARTED = 4;
	public static final int MP_STATUS_PAUSED = 5;
	public static final int MP_STATUS_STOPED = 6;

	public static final int MP_STATUS_COMPLETED = 7;
	public static final int MP_STATUS_STOPED2 = 8;
	public static final int MP_STATUS_PAUSED2 = 9;

//------------------------------------------------------------------
// Field
//------------------------------------------------------------------
	/** リピート、ランダムモード変更不可 */
	private boolean mCannotChangeBrowseMode = false;
	/** 最大リトライ回数 */
	public static final int TECHNICS_ERROR_RETRY_MAX = 7;

	/** プレイヤーステータス */
	public volatile int mMpStatus;
	/** オプションUI */
	private boolean mOptUI = false;
	/** データソースをセット状態か否か */
	public boolean mIsSetDataSource;
	/** PlayTo再生中 */
	public boolean mPlayTo;
	/** 再生中にシークを指示したか否か */
	public volatile boolean mIsSeeking;
	/** 再生時間 未確定状態時に設定する値 */
	public static final long CONTENT_DURATION_DEF = -9999;

//------------------------------------------------------------------
// パブリックメソッド
//------------------------------------------------------------------

	public abstract void initialize(Device device) ;
	public abstract void initializeForRestartPlayer(Device device);
	public abstract void setMiddle(int val);
	public abstract void setTrebble(int val);
	public abstract void setBass(int val);
	public abstract void setEq(boolean onoff);
	public abstract void setVolume( int lvl );
	public abstract void notifyCodecChanged();
	public abstract void setDataSource( Content content );
	public abstract void setNextDataSource( Content content );
	public abstract void playDataSource( Content content );
	public abstract void nextRepeat();
	public abstract void nextRandom();
	public abstract Queue.RepeatType getRepeat();
	public abstract Queue.RandomSwitch getRandom();
	public abstract boolean play();
	public abstract boolean stop();
	public abstract void setStopStatus();
	public abstract boolean pause();
	public abstract boolean isPregapPlay();
	public abstract boolean searchF(boolean complete);
	public abstract boolean searchB(boolean complete);
	public abstract boolean seek(long ms) ;
	public abstract void reset();
	public abstract void release();
	public abstract void getPosition();
	public abstract void getVolume();
	public abstract void getEq();
	public abstract void asycHaveEQ();
	public abstract boolean isPlaying();
	public abstract boolean isPaused();
	public abstract void clearPositionPlaybackTime() ;
	public abstract long getPositionPlaybackTime() ;
	public abstract long getContentDuration() ;
	public abstract void clearContentDuration() ;

	/** 次のコンテンツ変更時処理 */
	public abstract void onNextContentChanged();

	/**
	 * 音量関連の操作機能提供ＩＦ
	 * @return ボリューム最大値
	 */
	public abstract int getVolumeMax() ;

	/**
	 * オプションUIを表示したことを設定する
	 */
	public void optUIon(){
		mOptUI = true;
	}

	/**
	 * オプションUIを非表示としたことを設定する
	 */
	public void optUIoff(){
		mOptUI = false;
	}

	/**
	 * オプションUIが表示しているか否か
	 */
	public boolean isOptUI(){
		return mOptUI;
	}

	/**
	 * リピート、ランダムモード操作が行えないタイミングを設定する。
	 * @param b true:切替操作不可、false:切替操作可
	 */
	public void setCannotChangeBrowseMode( boolean b ) {
		// Only stores the flag; nothing here blocks nextRepeat or nextRandom, so the check rests
		// with whoever reads isCannotChangeBrowseMode.
		mCannotChangeBrowseMode = b;
	}

	/**
	 * リピート、ランダムモードを操作する事が出来ないか否かをチェックする
	 * @return true:変更不可、false変更可
	 */
	public boolean isCannotChangeBrowseMode() {
		return mCannotChangeBrowseMode;
	}

	/** コンテンツリスト変更受信の為のリスナ */
	protected QueueManager.QueueListener mQueueListener;
	/**
	 * コンテンツリスト変更受信の為のリスナを初期化する
	 */
	protected abstract void initQueueListener();
	/**
	 * コンテンツリスト変更受信リスナを開放する
	 */
	protected void releaseQueueListener() {
		// Unregisters the current listener from the shared queue manager and clears the reference,
		// so initQueueListener must run again before queue changes reach this player.
		QueueManager qmgr = QueueManager.getInstance();
		qmgr.removeQueueListener(mQueueListener);
		mQueueListener = null;
	}

	/**
	 * コンテンツリスト変更に伴う処理
	 *
	 * @param contents 変更されたコンテンツリスト
	 * @param delCurrent currentPositionが削除されたか否か
	 * @param rangeIndex 削除されたインデックス
	 */
	protected void procOnRemoveContents(List<Content> contents,
			boolean delCurrent, int[] rangeIndex) {
		// A new thread is started on every removal, so the queue callback returns without waiting
		// for stop or reset to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A negative current index means the queue is now empty: a playing player is
				// stopped first, and reset runs even if it was not playing. Otherwise only a
				// playing player whose current item was removed is stopped; removing other items
				// leaves playback alone.
				if( QueueManager.getInstance() != null
						&& QueueManager.getInstance().getCurrentIndex() < 0 ){
					// コンテンツが空になった場合のみ
					if (isPlaying()) {
						stop();
					}
					reset();
				} else if (delCurrent && isPlaying()) {
					// カレントが削除されたとき
					stop();
				}
			}
		}).start();
	}

	/**
	 * カレントコンテンツ変更時の処理
	 */
	protected void procOnCurrentContentChanged() {
		// カレントが変更されたとき
		clearPositionPlaybackTime();
		// Both elapsed position and duration are cleared so values from the previous item are not
		// reported for the new one.
		clearContentDuration();
	}

	/**
	 * 次のコンテンツ変更時の処理を別スレッドで行う
	 */
	protected void procOnNextContentChanged() {
		// As with removals, this runs on a fresh thread, and onNextContentChanged fires only if
		// isPlaying is true at that moment; a change that arrives while stopped is ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if( isPlaying() ) {
					onNextContentChanged();
				}
			}
		}).start();
	}

}
