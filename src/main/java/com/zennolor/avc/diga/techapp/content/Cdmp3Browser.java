/*
 * Lists the contents of a CD through the HifiDeviceManager singleton, running each request on a
 * new thread and reporting back through the Browser notify methods. first() stores the parameter
 * and starts the first-browse request. On success, that request records the total count and chains
 * a next-browse request. next() starts a next-browse request on its own, reusing the total that
 * first() stored. Each page of UsbItem results becomes a Content list. Result codes 10, 11 and 12
 * map to specific CD errors, and any other nonzero code maps to a generic error.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.UsbItem;

import java.util.ArrayList;
import java.util.List;

/** 
 * Cdmp3コンテンツブラウザクラス
 * 
 */
public class Cdmp3Browser extends Browser {
	
	/**
     * コンストラクタ
     */
    public Cdmp3Browser() {
	}
	
	/**
     * 初期化
     */
	@Override
	public void initialize(Device device) {
		// Only the device is stored. Later calls cast it to TechnicsDevice, so any other Device
		// subclass fails with ClassCastException once browsing starts.
		setDevice(device);
	}

	/**
     * 最初のブラウズ処理
     * 実際のブラウズ処理はブラウザ専用スレッドで実行される
     * @param key ブラウズキー
     */
	private void firstCDMP3Browse(String key) {
		// Cdmp3情報の取得
		HifiDeviceManager.getInstance().firstBrowseCDMP3((TechnicsDevice)getDevice(), key, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int resultCode, int maxRecord, int index, int mode, int contentLevel, Object... value) {
				// The outer and inner callbacks share the same result-code mapping. Only code 0
				// goes on to read maxRecord or the item array.
				if (resultCode == 0) {
					// 成功
					setMaxContentCount(maxRecord);
					// With zero records, the listener still gets an empty list with index 0 and
					// max 0, and no next-browse request is sent.
					if (maxRecord == 0) {
						// データ0件でも呼び出し元へ返す
						ArrayList<Content> arrayList = new ArrayList<Content>();
						notifyResults(NOTIFY_CONTENT_LIST, 0, 0, arrayList);
						return;
					}
						
					// 続けてコンテンツを要求
					HifiDeviceManager.getInstance().nextBrowseCDMP3((TechnicsDevice)getDevice(), 2, new HifiDeviceManager.HifiDeviceCallback() {
						@Override
						public void result(int resultCode, int maxRecord, int index, int mode, int contentLevel, Object... value) {
							if (resultCode == 0) {
								// 成功
								setStartIndex(index);
								// The varargs value is cast to UsbItem[], so a success callback
								// must supply UsbItem elements.
								List<Content> contents = changeUsbItemToContent((UsbItem[])value);
								// 呼び出し元へ返す
								notifyResults(NOTIFY_CONTENT_LIST, index, getMaxContentCount(), contents);
							} else if (resultCode == 12) {
								// HiFi CDドアオープンエラー
								notifyErrorCdOpen();
							} else if (resultCode == 10) {
								// HiFi CD アンサポート(ISO/UDF/HSF/Blank)エラー
								notifyErrorCdUnsupported();
							} else if (resultCode == 11) {
								// HiFi CD 遷移メディア
								notifyErrorCdChangeSelector();
							} else {
								// エラー
								notifyError();
							}
						}
					});
				} else if (resultCode == 12) {
					// HiFi CDドアオープンエラー
					notifyErrorCdOpen();
				} else if (resultCode == 10) {
					// HiFi CD アンサポート(ISO/UDF/HSF/Blank)エラー
					notifyErrorCdUnsupported();
				} else if (resultCode == 11) {
					// HiFi CD 遷移メディア
					notifyErrorCdChangeSelector();
				} else {
					// エラー
					notifyError();
				}
			}
		});
		
	}
	
	/**
     * 次のブラウズ処理
     * 実際のブラウズ処理はブラウザ専用スレッドで実行される
     * @param key ブラウズキー
     */
	private void nextCDMP3Browse(String key) {
		// The key parameter is not passed on. Paging depends on the device's state and on the
		// total stored by the first-browse callback.
		HifiDeviceManager.getInstance().nextBrowseCDMP3((TechnicsDevice)getDevice(), 2, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int resultCode, int record, int index, int mode, int contentLevel, Object... value) {
				if (resultCode == 0) {
					// 成功
					setStartIndex(index);
					// The start index is taken from the callback and reported unchanged as the
					// list position.
					List<Content> contents = changeUsbItemToContent((UsbItem[])value);
					// 呼び出し元へ返す
					notifyResults(NOTIFY_CONTENT_LIST, index, getMaxContentCount(), contents);
				} else if (resultCode == 12) {
					// HiFi CDドアオープンエラー
					notifyErrorCdOpen();
				} else if (resultCode == 10) {
					// HiFi CD アンサポート(ISO/UDF/HSF/Blank)エラー
					notifyErrorCdUnsupported();
				} else if (resultCode == 11) {
					// HiFi CD 遷移メディア
					notifyErrorCdChangeSelector();
				} else {
					// エラー
					notifyError();
				}
			}
		});
	}
    
    /**
     * 最初のブラウズ処理
     */
    @Override
    public void first(BrowserParameter parameter) {
		// The parameter is stored so that next() can read its key later.
		setBrowserParameter(parameter);
		final String key = getBrowserParameter().getKey();

		// Each call starts an untracked thread. cancel() is empty, so nothing here stops a request
		// once it has started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				firstCDMP3Browse(key);
			}
		}).start();
    }

    /**
     * 次のブラウズ処理
     * 実際のブラウズ処理はブラウザ専用スレッドで実行される
     */
	@Override
	public void next() {
		// This reads the parameter stored by first(), so first() must have run before next().
		final String key = getBrowserParameter().getKey();

		new Thread(new Runnable() {
			@Override
			public void run() {
				nextCDMP3Browse(key);
			}
		}).start();
	}

	/**
     * 中止
     */
	@Override
	public void cancel() {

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
     * コンテンツ情報リスト変換
     * @param uisbItems USBコンテンツ情報リスト
     * @return ContentInfo型のArrayList
     */
	private List<Content> changeUsbItemToContent(UsbItem[] uisbItems) {
		// One Content is built per UsbItem, in array order. An empty array yields an empty list.
		List<Content> contentInfos = new ArrayList<Content>();
		Device sourceDevice = getDevice();
		for (UsbItem item : uisbItems) {
			Content content = new Content();
			content.setSourceDevice(sourceDevice);
			content.setUsbPath(item.getPath());
			content.setUsbFolderId(item.getCurrentId());
			// The numeric object id is turned into its decimal string to serve as the content id.
			content.setContentId(String.valueOf(item.getObjectId()));
			// The file name fills both the title and the USB title.
			content.setTitle(item.getFileName());
			content.setUsbTitle(item.getFileName());
			content.setIsFolder(item.isFolder());
			content.setACC_1(item.getACC_1());
			content.setACC_2(item.getACC_2());
			content.setACC_3(item.getACC_3());
			content.setACC_4(item.getACC_4());
			
			ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
			// Each item gets a single resource with duration 0 and an empty protocol string, so
			// its resource list is never empty.
			ContentRes contentRes = new ContentRes(0, "");
			resList.add(contentRes);
			content.setResList(resList);
			
			contentInfos.add(content);
		}

		return contentInfos;
	}

}
