/*
 * Creates one Browser per browse session, chosen by device type and, for USB devices, by the
 * current selector. It relays the browser's Message notifications to a BrowserListener.
 * firstBrowse tears down any previous browser, then creates the new one, installs mHandlerBrowser,
 * and calls initialize and first in that order. The browser's messages reach handleMessage, which
 * unpacks what, arg1, arg2 and obj and calls an on* method. Each on* method posts a Runnable to
 * mHandler, which re-reads the listener before calling it. Both handlers use the no-argument
 * Handler constructor, so they bind to the Looper of the constructing thread, and construction
 * requires a thread that has one.
 */
package com.zennolor.avc.diga.techapp.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/** 
 * コンテンツブラウザクラス
 * デバイス毎の纏まりの大きさで異なるbrowserをまとめて扱うためのクラス
 * 
 */
public class ContentBrowser {
	/** ログ用タグ */
    private static final String TAG = ContentBrowser.class.getSimpleName();
    /** イベント通知用ハンドラ（アプリスレッドハンドラ） */
    private Handler mHandler = new Handler();
    /** ブラウザインターフェース */
    private Browser mBrowser = null;
    /** ブラウザリスナ */
    private BrowserListener mBrowseListener;
    
	/**
	 * ブラウザの作成
	 * @param context アプリケーションコンテキスト
	 * @param deviceType デバイスタイプ
	 * @param selector セレクタ
	 * @return ブラウザ
	 */
	private Browser create(Context context, Device.DeviceType deviceType, Selector selector) {
		// USB devices need a selector. A null selector, or one not listed here, falls through to
		// null, which firstBrowse reports as NOTIFY_ERROR.
		if (deviceType == Device.DeviceType.USB) {
			if (selector == null) {
                return null;
            }
			if (selector == Selector.USB) {
				return new UsbBrowser();
			} else if (selector == Selector.CD) {
				return new CddaBrowser();
			} else if (selector == Selector.VTUNER) {
				return new VTunerBrowser();
			} else if (selector == Selector.TIDAL) {
				return new TidalBrowser(context);
			}
        } else if (deviceType == Device.DeviceType.DMS){
        	// The DMS, SELF and STG30 types ignore the selector.
        	return new DmsBrowser();
        } else if(deviceType == Device.DeviceType.SELF){
			return new SelfBrowser(context);
		} else if (deviceType == Device.DeviceType.STG30) {
			return new STG30Browser();
		} 
		// Any device type not matched above also yields no browser.
		return null;
	}
	
	/**
     * デバイスリスナの設定
     * @param listener 設定するデバイスリスナ
     */
	public void setDeviceListener(BrowserListener listener) {
        // The listener can be swapped at any time. Posted runnables read the field when they run,
        // so a result goes to whichever listener is set at that moment.
        mBrowseListener = listener;
    }
	
	/**
     * デバイスリスナの取得
     * @return デバイスリスナ
     */
	public BrowserListener getDeviceListener() {
        return mBrowseListener;
    }
	
	/**
     * デバイスリスナの通知を受けるハンドラ。
     * 受け取った通知をアプリスレッドで実行する。
     */
    private final Handler mHandlerBrowser = new Handler() {
        /**
         * ハンドルメッセージ
         * @param msg メッセージ
         */
        @Override
        public void handleMessage(Message msg) {
            // For content lists, arg1 is the start index, arg2 the total, and obj is cast to
            // ArrayList. A sender must pass an ArrayList, or the cast throws.
            if (msg.what == Browser.NOTIFY_CONTENT_LIST) {
                int index = msg.arg1;
                int max = msg.arg2;
                @SuppressWarnings("unchecked")
				ArrayList<Content> contents = (ArrayList<Content>) msg.obj;
                onContentBrowsed(index, max, contents);
            } else if (msg.what == Browser.NOTIFY_ON_GET_FOLDER_MUSIC_INFO) {
				int index = msg.arg1;
				int max = msg.arg2;
				List<Content> contents = null;
				boolean finishedBrowse = false;
				// The instanceof test is already false for null, so a missing or foreign payload
				// yields null contents and finishedBrowse false.
				if(msg.obj != null && msg.obj instanceof DataNotifyOnGetFolderMusicInfo) {
					contents = ((DataNotifyOnGetFolderMusicInfo)msg.obj).getContents();
					finishedBrowse = ((DataNotifyOnGetFolderMusicInfo)msg.obj).getFinishedBrowse();
				}
				onGetFolderMusicInfo(index, max, contents, finishedBrowse);
			} else if (msg.what == Browser.NOTIFY_ERROR) {
                // 以下はエラーコードをそのまま通知する
                onError(Browser.NOTIFY_ERROR);
            } else if (msg.what == Browser.NOTIFY_ERROR_USB_REMOVAL) {
                // Each error code is forwarded unchanged. A what value that matches no branch is
                // dropped silently.
                onError(Browser.NOTIFY_ERROR_USB_REMOVAL);
            } else if (msg.what == Browser.NOTIFY_ERROR_USB_UNSUPPORTED) {
                onError(Browser.NOTIFY_ERROR_USB_UNSUPPORTED);
            } else if (msg.what == Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR) {
                onError(Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR);
            } else if (msg.what == Browser.NOTIFY_ERROR_SEARCH) {
                onError(Browser.NOTIFY_ERROR_SEARCH);
            } else if (msg.what == Browser.NOTIFY_ERROR_VTUNER_CHANGE_SELECTOR) {
                onError(Browser.NOTIFY_ERROR_VTUNER_CHANGE_SELECTOR);
            } else if (msg.what == Browser.NOTIFY_ERROR_REMOTE_MODE) {
                onError(Browser.NOTIFY_ERROR_REMOTE_MODE);
            } else if (msg.what == Browser.NOTIFY_ERROR_POWER_OFF) {
                onError(Browser.NOTIFY_ERROR_POWER_OFF);
            } else if (msg.what == Browser.NOTIFY_ERROR_TIDAL_SEARCH) {
				onError(Browser.NOTIFY_ERROR_TIDAL_SEARCH);
			} else if (msg.what == Browser.NOTIFY_ERROR_TIMEOUT) {
				onError(Browser.NOTIFY_ERROR_TIMEOUT);
			} else if (msg.what == Browser.NOTIFY_ERROR_WIFI_OFF) {
				onError(Browser.NOTIFY_ERROR_WIFI_OFF);
			}
        }
    };

    /**
     * フォルダ楽曲情報取得結果の通知データ
     */
	public static class DataNotifyOnGetFolderMusicInfo {
		/**
		 * An immutable pair that carries both values in one Message obj.
		 */
		private List<Content> mContents = null;
		private boolean mFinishedBrowse = false;
		
		/**
		 * コンストラクタ
		 */
		public DataNotifyOnGetFolderMusicInfo(List<Content> contents, boolean finishedBrowse) {
			mContents = contents;
			mFinishedBrowse = finishedBrowse;
		}
		
		/**
		 * 楽曲情報取得結果を取得
		 * @return 楽曲情報取得結果
		 */
		public List<Content> getContents() {
			return mContents;
		}
		
		/**
		 * ブラウズ完了フラグを取得
		 * @return ブラウズ完了フラグ
		 */
		public boolean getFinishedBrowse() {
			return mFinishedBrowse;
		}
	}
	
	/**
     * ブラウズ結果通知
     * @param index 取得開始位置
     * @param max ブラウズ対象数
     * @param contents ブラウズ結果リスト
     */
	private void onContentBrowsed(final int index, final int max, final List<Content> contents) {
		// Without a listener nothing is posted. The check is repeated inside run() because the
		// listener may be cleared after posting.
		if (mBrowseListener == null) {
            return;
        }
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The log line calls contents.size(), so a content-list message must carry a
				// non-null list.
				MyLog.i(false, TAG, "onContentBrowsed:" + index + "," + max + "," + contents.size());
				if (mBrowseListener != null) {
					mBrowseListener.onContentBrowsed(index, max, contents);
				}
			}
		});
	}

	/**
     * ブラウズ結果通知
     * @param index 取得開始位置
     * @param max ブラウズ対象数
     * @param contents ブラウズ結果リスト
     * @param finishedBrowse ブラウズ完了フラグ
     */
	private void onGetFolderMusicInfo(final int index, final int max, final List<Content> contents, final boolean finishedBrowse) {
		if (mBrowseListener == null) {
            return;
        }
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyLog.i(false, TAG, index + "," + max + "," + finishedBrowse);
				if(mBrowseListener != null) {
					mBrowseListener.onGetFolderMusicInfo(index, max, contents, finishedBrowse);
				}
			}
		});
	}
	
    /**
     * エラー通知
     * @param errno エラーコード
     */
	private void onError(final int errno) {
		if (mBrowseListener == null) {
            return;
        }
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBrowseListener != null) {
					mBrowseListener.onError(errno);
				}
			}
		});
	}

	/**
     * ブラウズ開始
     * @param context アプリケーションコンテキスト
     * @param sourceDevice ソースデバイス
     * @param browserParameter ブラウザパラメータ
     */
	public void firstBrowse(Context context, Device sourceDevice, BrowserParameter browserParameter) {
		// 前回のブラウザが存在している場合の対策
		if (mBrowser != null) {
			// 解除処理
			mBrowser.cancel();
			// The old browser is cancelled and its handler link cleared before release. This stops
			// it from holding mHandlerBrowser after the new browser takes over.
			mBrowser.setHandler(null);
			mBrowser.release();
			mBrowser = null;
		}
		
		// ブラウザの生成
		Selector currentSelector = null;
		// Only USB-type devices supply a selector, and they are assumed to be TechnicsDevice
		// instances.
		if (sourceDevice.getDeviceType() == Device.DeviceType.USB) {
			currentSelector = ((TechnicsDevice) sourceDevice).getCurrentSelector();
		}
		mBrowser = create(context, sourceDevice.getDeviceType(), currentSelector);

		// 実行チェック
		if(mBrowser == null){
			// ブラウザは存在しなければならない
			onError(Browser.NOTIFY_ERROR);
			// mBrowser stays null, so the later delegating calls do nothing until a firstBrowse
			// succeeds.
			return;
		}
		
		// リスナーの設定
		mBrowser.setHandler(mHandlerBrowser);
		// The handler is installed first, then initialize stores the device, then first may start
		// work that posts results at once.
		mBrowser.initialize(sourceDevice);
		mBrowser.first(browserParameter);
	}

	/**
     * ブラウズ継続
     */
	public void nextBrowse() {
		// Every delegating method is a no-op before firstBrowse, after release, or when creation
		// failed.
		if (mBrowser != null) {
			mBrowser.next();
		}
	}
	
	/**
     * 中止
     */
	public void cancelBrowse() {
		if (mBrowser != null) {
			mBrowser.cancel();
		}
	}
	
	/**
     * モード中断
     */
	public void cancelMode() {
		if (mBrowser != null) {
			mBrowser.cancelMode();
		}
	}
	
	/**
     * モードリセット
     */
	public void resetMode() {
		if (mBrowser != null) {
			mBrowser.resetMode();
		}
	}

	/**
     * フォルダに対する楽曲情報取得
     * @param folderContent コンテンツ情報
     */
	public void getFolderMusicInfo(final Content folderContent) {
		if(mBrowser != null) {
			mBrowser.getFolderMusicInfo(folderContent);
		}
	}
	
	/**
     * ブラウズ停止
     */
	public void checkFinishedBrowse() {
		if(mBrowser != null) {
			mBrowser.checkFinishedBrowse();
		}
	}
	
	/**
     * 自動ブラウズ再開
     */
	public void restartAutoBrowse() {
		if(mBrowser != null) {
			mBrowser.restartAutoBrowse();
		}
	}
	
	/**
     * 自動ブラウズ中断
     */
	public void cancelAutoBrowse() {
		if(mBrowser != null) {
			mBrowser.cancelAutoBrowse();
		}
	}
	
	/**
     * 終了処理
     */
	public void release() {
		// Performs the same teardown that firstBrowse applies to a previous browser.
		if(mBrowser != null) {
			mBrowser.cancel();
			mBrowser.setHandler(null);
			mBrowser.release();
			mBrowser = null;
		}
	}
	
	/**
     * ソースデバイスの取得
     * @return Device デバイスクラス
     */
	public Device getSourceDevice() {
		// Returns null whenever no browser exists.
		Device device = null;
		if (mBrowser != null) {
			device = mBrowser.getDevice();
		}
		return device;
	}

}
