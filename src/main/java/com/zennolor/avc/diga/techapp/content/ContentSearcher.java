/*
 * Mirrors ContentBrowser for search. It creates a Searcher only for DMS devices and relays its
 * Message notifications to a BrowserListener on the thread that owns mHandler. firstSearch
 * discards any previous searcher, then installs mHandlerBrowser, initializes and starts the new
 * one. For other device types it silently does nothing, with no error sent. handleMessage treats
 * every message as a content list, whatever its what code.
 */
package com.zennolor.avc.diga.techapp.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.techapp.device.Device;

import java.util.ArrayList;
import java.util.List;

/** 
 * コンテンツサーチャクラス
 * デバイス毎の纏まりの大きさで異なるsearcherをまとめて扱う為のクラス
 * 
 */
public class ContentSearcher {
    /** ログ用タグ */
    private static final String TAG = ContentSearcher.class.getSimpleName();
    /** イベント通知用ハンドラ（アプリスレッドハンドラ） */
    private Handler mHandler = new Handler();
    /** サーチャインターフェース */
    private Searcher mSearcher = null;
    /** サーチャリスナ */
    private BrowserListener mBrowseListener;
    
    /**
     * サーチャの作成
     * @param context アプリケーションコンテキスト
     * @param deviceType デバイスタイプ
     * @return サーチャ
     */
    private Searcher create(Context context, Device.DeviceType deviceType) {
        // DMS is the only type that gets a searcher, and every other type returns null.
        if (deviceType == Device.DeviceType.DMS){
            return new DmsSearcher();
        }
        return null;
    }

    /**
     * デバイスリスナの設定
     * @param listener 設定するデバイスリスナ
     */
    public void setDeviceListener(BrowserListener listener) {
        // The field is read again when each posted Runnable runs, so changing it redirects pending
        // results.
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
            // The what code is never checked. arg1, arg2 and obj are always read as index, total
            // and an ArrayList of Content.
            int index = msg.arg1;
            int max = msg.arg2;
            @SuppressWarnings("unchecked")
            ArrayList<Content> contents = (ArrayList<Content>) msg.obj;

            onContentBrowsed(index, max, contents);
        }
    };

    /**
     * サーチ結果通知
     * @param index 取得開始位置
     * @param max ブラウズ対象数
     * @param contents ブラウズ結果リスト
     */
    private void onContentBrowsed(final int index, final int max, final List<Content> contents) {
        // Nothing is posted when no listener is set, and the check is repeated inside run().
        if (mBrowseListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBrowseListener != null) {
                    mBrowseListener.onContentBrowsed(index, max, contents);
                }
            }
        });
    }

    /**
     * エラー通知
     * @param errno エラーコード
     */
    private void onError(final int errno) {
        // This run() calls the listener read at execution time without re-checking it.
        if (mBrowseListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBrowseListener.onError(errno);
            }
        });
    }

    /**
     * サーチ開始
     * @param context アプリケーションコンテキスト
     * @param sourceDevice デバイス情報
     * @param searcherParameter サーチパラメータ
     */
    public void firstSearch(Context context, Device sourceDevice, SearcherParameter searcherParameter) {
        // 前回のサーチャが存在している場合の対策
        if (mSearcher != null) {
            // 解除処理
            mSearcher.cancel();
            // The old searcher is detached and released before the new one is created.
            mSearcher.setHandler(null);
            mSearcher.release();
            mSearcher = null;
        }
        
        // サーチャの生成
        mSearcher = create(context, sourceDevice.getDeviceType());
        
        // 実行チェック
        if(mSearcher != null){
            // リスナーの設定
            mSearcher.setHandler(mHandlerBrowser);
            // The handler is set before first() so that early results have somewhere to go.
            mSearcher.initialize(sourceDevice);
            mSearcher.first(searcherParameter);
        }
    }
    
    /**
     * 次のサーチ
     */
    public void nextSearch() {
        // nextSearch, cancelSearch and release do nothing when no searcher exists.
        if (mSearcher != null) {
            mSearcher.next();
        }
    }
    
    /**
     * サーチ中止
     */
    public void cancelSearch() {
        if (mSearcher != null) {
            mSearcher.cancel();
        }
    }
    
    /**
     * 終了処理
     */
    public void release() {
        // Same teardown sequence as in firstSearch.
        if(mSearcher != null) {
            mSearcher.cancel();
            mSearcher.setHandler(null);
            mSearcher.release();
            mSearcher = null;
        }
    }
}
