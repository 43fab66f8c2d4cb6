/*
 * Browses a UPnP media server through the ControlPoint singleton, fetching every page
 * automatically on one browse thread. first() starts a thread that calls browse() until it returns
 * nonzero. Each call fetches from the stored start index with retries, updates the total and the
 * next start index, converts the page to Content and notifies it. The thread stops on cancel, when
 * a newer first() replaces mBrowseThread, after the last page, or on timeout. The volatile mCancel
 * and mBrowseThread fields are shared between callers and the browse thread.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.controlpoint.BrowseData;
import com.zennolor.avc.diga.techapp.controlpoint.BrowseResData;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;

/** 
 * DMSコンテンツブラウザクラス
 * 
 */
public class DmsBrowser extends Browser {
	/** ブラウザリトライ回数 */
    private static final int sBrowserRetry = 6;
	/** 一度ブラウズは実行済み */
	private boolean mOneSearch = false;
	/** キャンセル */
    private volatile boolean mCancel = false;
	/** 現在のブラウズスレッド */
	private volatile Thread mBrowseThread = null;
	
	/**
     * コンストラクタ
     */
    public DmsBrowser() {
		// mOneSearch stays false until a fetch succeeds, and until then browse() skips the
		// past-the-end check.
		mOneSearch = false;
	}
	
	/**
     * 初期化
     */
	@Override
	public void initialize(Device device) {
		setDevice(device);
		
		// 接続に必要な情報を設定
		UpnpDevice upnpDevice = (UpnpDevice)device;
		// The server UUID is stored on the shared ControlPoint, which the actionBrowse calls in
		// browse() then use.
		ControlPoint.getInstance().setMediaServer(upnpDevice.getUuid());
	}
	
	/**
     * 中止設定
     * @param cancel 中止の場合にはtrue、それ以外はfalse
     */
	private void setCancel(boolean cancel) {
		mCancel = cancel;
    }
	
	/**
     * DMSブラウズ処理
     * ブラウザ専用スレッドから呼び出される
     * @param key ブラウズキー
     * @return 0:ブラウズ継続、1:終了、-1:エラー
     */
    private int browse(String key) {
		// A return of 1 ends the loop. The thread check makes a thread replaced by a newer first()
		// exit quietly.
		if (mCancel || Thread.currentThread() != mBrowseThread) {
			return 1;
		}
		
		int index = getStartIndex();
		// Once the total is known, reaching it sends a final empty list. For example, with a total
		// of 25 and an index of 25, the listener gets an empty list with index 25 and max 25.
		if (mOneSearch && index >= getMaxContentCount()) {
			ArrayList<Content> arrayList = new ArrayList<Content>();
			notifyResults(NOTIFY_CONTENT_LIST, index, getMaxContentCount(), arrayList);
			return 1;
		}
		
		List<BrowseData> browseDatas = null;
		// Up to six attempts are made, with Util.sleep(100) after each null result, including the
		// last one.
		for (int i = 0; i < sBrowserRetry; i++) {
			// ブラウズデータを取得
			browseDatas = ControlPoint.getInstance().actionBrowse(key, index);
			
			if (browseDatas != null) {
				// 成功
				break;
			}
			// 一定時間休憩
			Util.sleep(100);
		}
		
		// 新しいブラウズが開始された場合は終了
		if (Thread.currentThread() != mBrowseThread) {
			// The thread is checked again after the retries, so a thread that was replaced while
			// fetching drops its result.
			return 1;
		}
		
		if (browseDatas != null) {
			// 成功
			mOneSearch = true;

			// 最大数、取得位置を設定
			setMaxContentCount(ControlPoint.getInstance().getBrowseTotalMatches());
			// The reported index is the next start index, not this page's start. With a total of
			// 45 and pages of 20: index 0 gives 20, index 20 gives 40, and index 40 gives 45, each
			// returning 0. The next call at 45 sends an empty list and returns 1.
			int nextIndex = index + ControlPoint.getInstance().getBrowseNumberReturned();
			setStartIndex(nextIndex);

			// ブラウズデータをDeviceのリストに変換
			List<Content> contents = changeBrewseDataToContent(browseDatas);

			// 呼び出し元へ返す
			notifyResults(NOTIFY_CONTENT_LIST, nextIndex, getMaxContentCount(), contents);
			
			// 最後のデータの場合は、処理をするが次の要求で終了とする
			return (index < getMaxContentCount() ? 0 : 1);
		} else {
			// タイムアウトエラー
			notifyErrorTimeout();
			// A return of -1 also ends the loop, after the timeout error has been sent.
			return -1;
		}
	}

	/**
     * 最初のブラウズ処理
     * 実際のブラウズ処理はブラウザ専用スレッドで実行される
     */
	@Override
	public void first(BrowserParameter parameter) {
		setBrowserParameter(parameter);
		// The cancel flag is cleared so that a browser cancelled earlier can be started again.
		setCancel(false);
		final String key = getBrowserParameter().getKey();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// 返り値が0以外はループを抜ける
					if (browse(key) != 0) {
						break;
					}
				}
			}
		});
		// mBrowseThread is set before start() so the new thread passes its own check. Any older
		// thread fails that check at its next test.
		mBrowseThread = thread;
		thread.start();
	}

	/**
     * 次のブラウズ処理
     */
	@Override
	public void next() {
		// next() never fetches, because the loop in first() already pages through everything. It
		// only repeats the empty end-of-list result once all items are in.
		if (mCancel) {
			return;
		}
		
		int index = getStartIndex();
		if (mOneSearch && index >= getMaxContentCount()) {
			ArrayList<Content> arrayList = new ArrayList<Content>();
			notifyResults(NOTIFY_CONTENT_LIST, index, getMaxContentCount(), arrayList);
		}
	}

	/**
     * 中止
     */
	@Override
	public void cancel() {
		// Only the flag is set. A fetch already under way still delivers its page, and the loop
		// stops at the next browse() call.
		setCancel(true);
	}
	
	/**
     * 自動ブラウズ中断
     */
	@Override
	public void cancelAutoBrowse() {
	}
	
	/**
     * 自動ブラウズ再開
     */
	@Override
	public void restartAutoBrowse() {
	}

	/**
     * モード中断
     */
	@Override
	public void cancelMode() {
	}

	/**
     * モードリセット
     */
	@Override
	public void resetMode() {
	}
	
	/**
     * フォルダに対する楽曲情報取得
     * @param folderContent コンテンツ情報
     */
	@Override
	public void getFolderMusicInfo(Content folderContent) {
	}

	/**
     * ブラウズ停止
     */
	@Override
	public void checkFinishedBrowse() {
	}

	/**
     * 終了処理
     */
	@Override
	public void release() {
	}
	
	/**
     * ブラウズ情報変換
     * @param browseDatas ブラウズ情報リスト
     * @return コンテンツ情報リスト
     */
	private List<Content> changeBrewseDataToContent(List<BrowseData> browseDatas) {
		List<Content> contents = new ArrayList<Content>();
		Device sourceDevice = getDevice();
		for (BrowseData browseData : browseDatas) {
			Content content = new Content();
			content.setSourceDevice(sourceDevice);

			content.setContentId(browseData.getId());
			content.setParentId(browseData.getParentId());
			content.setAlbum(browseData.getAlbum());
			content.setArtist(browseData.getArtist());
			content.setTitle(browseData.getName());
			// BrowseData marks items, so anything not flagged as an item becomes a folder.
			content.setIsFolder(!browseData.getItemFlag());
			content.setTrackArtist(browseData.getTrackArtist());
			content.setArtworkUri(browseData.getArt());
			content.setArtworkUriForList(browseData.getArtUriForList());

			ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
			// Each server resource becomes one ContentRes, with the duration converted by
			// Util.changeDurationToLong and multiplied by 1000.
			for (BrowseResData res : browseData.getResData()) {
				// 再生時間:ミリ秒
				ContentRes contentRes = new ContentRes(
						Util.changeDurationToLong(res.getDuration()) * 1000L, 
						res.getProtocolInfo(), 
						res.getBitrate(),
						res.getSampleFrequency(),
						res.getBitsPerSample(),
						res.getUrl());
				resList.add(contentRes);
			}
			content.setResList(resList);

			// Contents built from a DMS browse are marked GOT.
			content.setState(Content.State.GOT);

			contents.add(content);
		}

		return contents;
	}
	
}
