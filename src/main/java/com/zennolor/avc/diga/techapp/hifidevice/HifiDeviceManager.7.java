package com.zennolor.avc.diga.techapp.hifidevice;

import android.text.TextUtils;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.concurrent.BlockingQueue;

/**
 * Each public method wraps one device exchange in a Runnable and offers it to mSendComdQueue.
 * Callbacks run on whichever thread executes the task, not on the caller's thread.
 */
public class HifiDeviceManager {

	/**
	 * インターフェース：コールバック
	 */
	public interface HifiDeviceCallback {
		/**
		 * result is the status: 0 for success, 1 when the command failed, 0x09 when the device
		 * reports power off. Other codes come from the CD states handled below. p carries extra
		 * data such as browse items.
		 */
		void result(int result, int total, int offset, int total_CD, int offset_CD, Object... p);
	}
    /** Log  */
    private static final String TAG = HifiDeviceManager.class.getSimpleName();
    
	/** 再生状態取得のリトライカウンタ */
	private int mCddaRetry;
	/** コマンドキュー */
	private BlockingQueue<Runnable> mSendComdQueue;
	/** 階層ごとのブラウズ情報 */
	private UsbBrowseRes[] mUsbBrowseRes = new UsbBrowseRes[8];

	/** コマンド送信のキャンセルフラグ */
    private volatile boolean mCancelThread = false;
    /** 処理開始時刻（再生状態チェックのタイムアウト判定に使う） */
    private volatile long mStartTimeProcess;



    /**
	 * 音量の取得を行うスレッドを開始する
	 *
	 * @param callback
	 */
	public void getVolume(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseB res = rcGetPlayingInfo(technicsDevice);
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// USB接続情報保持
				setUsbConnectionState(res.getUsbConnectionState());
				setUsbPlaybackState(res.getUsbPlaybackState());
				setUsbMediaID(res.getUsbMediaID());

				// 取得値はHifiからの返り値なので、ユーザ定義の値に変換しなおす
				int volume = technicsDevice.getVolumeMax() - res.getVolume();
				setVolume(volume);

				// The trailing 0 goes into the varargs p as a single element.
				callback.result(0, volume, 0, 0, 0, 0);
			}
		};

		// offer does not block. If the queue is missing or refuses the task, the task is dropped
		// and the callback is never called.
		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}



	/**
	 * 音量の設定を行う　スレッドを開始する
	 *
	 * @param iVolume
	 * @param callback
	 */
	public void setVolume(final TechnicsDevice technicsDevice, final int iVolume, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// 設定値はHifiに渡す値なので、逆転する
				int volume = technicsDevice.getVolumeMax() - iVolume;

				HifiResponseB res = rcVolume(technicsDevice, volume);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}
				// USB接続情報保持
				setUsbConnectionState(res.getUsbConnectionState());
				setUsbPlaybackState(res.getUsbPlaybackState());
				setUsbMediaID(res.getUsbMediaID());

				// 取得値はHifiからの返り値なので、ユーザ定義の値に変換しなおす
				int newVolume = technicsDevice.getVolumeMax() - res.getVolume();
				setVolume(newVolume);

				callback.result(0, newVolume, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}
	/**
	 * Equalizer状態の取得を行う　スレッドを開始する
	 *
	 * @param callback
	 */
	public void getEq(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcGetEq(technicsDevice);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					// The four int slots carry EQ setting, bass, treble and middle here, not
					// counts or offsets.
					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Equalizer ON/OFFの設定を行う
	 *
	 * @param on
	 * @param callback
	 */
	public void setEq(final TechnicsDevice technicsDevice, final boolean on, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				int setting = on ? 1 : 0;

				HifiResponseD res = rcEq(technicsDevice, setting);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Bassの設定を行う
	 *
	 * @param iBass
	 * @param callback
	 */
	public void setBass(final TechnicsDevice technicsDevice, final int iBass, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcBass(technicsDevice, iBass);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Trebbleの設定を行う
	 *
	 * @param iTrebble
	 * @param callback
	 */
	public void setTrebble(final TechnicsDevice technicsDevice, final int iTrebble, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcTreble(technicsDevice, iTrebble);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);

				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * Middleの設定を行う
	 *
	 * @param iMiddle
	 * @param callback
	 */
	public void setMiddle(final TechnicsDevice technicsDevice, final int iMiddle, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseD res = rcMiddle(technicsDevice, iMiddle);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
				} else {

					int eQSet = res.getEQSet();
					int bass = res.getBass();
					int trebble = res.getTrebble();
					int middle = res.getMiddle();

					callback.result(0, eQSet, bass, trebble, middle);
				}
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

	/**
	 * CDのファイルを選択する
	 * 初めは"root"を指定する事
	 * これにより指定したディレクトリの項目数が取得できる
	 * 
	 * @param key			カレントのキー
	 * @param callback
	 */

	public void firstBrowseCDMP3(final TechnicsDevice technicsDevice, final String key, final HifiDeviceCallback callback){

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Rootの場合は無条件で0を指定する
				String keyValue = "";
				String cmd = "";
				if ("root".equals(key)) {	//最初はRootを指定する

					// カレントのアイテムIDを0に初期化する
					setHPositionOfCurrent(0);

					keyValue = "0";
					cmd = "2";

				} else {
					keyValue = key;

					// 指定したディレクトリに進む
					cmd = "0";

					// カレントの次のキーを設定する
					int hPositionOfCurrent = getHPositionOfCurrent();
					// Records which item was entered at the current level. nextBrowseCDMP3 later
					// reads it back as that level's part of each item path. key must parse as an
					// int, and the entry at the current level must exist from an earlier
					// successful browse, or this throws inside the task.
					mUsbBrowseRes[hPositionOfCurrent].setNextCurrent(Integer.parseInt(keyValue));

				}


				HifiResponseK res = rcCdBrowseCmd(technicsDevice, cmd, keyValue);
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// パワーON以外の場合はエラー
				if(res.getPowerState() != 1) {
					callback.result(0x0B, 0, 0, 0, 0);
					return;
				}
				int cdConnectionState = res.getCdConnectionState();
				setCdConnectionState(cdConnectionState);

				switch (cdConnectionState) {

					case 0:
						callback.result(12, 0, 0, 0, 0);
						break;
					case 1:
						callback.result(8, 0, 0, 0, 0);
						break;
					case 3:

						// CDが差し替わっていないかチェック
						int cdMediaID = getCdMediaID();
						// On a changed disc the new ID is stored and 2 is reported, with no browse
						// state updated. Calling again with the same disc proceeds normally.
						if(cdMediaID != res.getCdMediaID()) {

							setCdMediaID(res.getCdMediaID());
							callback.result(2, 0, 0, 0, 0);

						} else {

							// カレントの項目数
							int totalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

							//カレントのH-Position
							int hPositionOfCurrent = res.getHPositionOfCurrent();
							setHPositionOfCurrent(hPositionOfCurrent);

							UsbBrowseRes browseRes = new UsbBrowseRes(totalItemNumberOfCurrent, 0);
							// The reply's level is used as an index into an array of 8, so it must
							// be 0 to 7. A fresh entry starts listing this level at offset 0.
							mUsbBrowseRes[hPositionOfCurrent] = browseRes;

							callback.result(0, totalItemNumberOfCurrent, 0, 0, 0);

						}
						break;
					case 4:
						callback.result(10, 0, 0, 0, 0);
						break;
					case 6:
						callback.result(11, 0, 0, 0, 0);
						break;
					default:
						callback.result(8, 0, 0, 0, 0);
						break;
				}


			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

	/**
	 * カレント階層の項目リストを続きから取得する
	 *
	 * @param callback
	 * @param cnt ファイルの取得数
	 */
	public void nextBrowseCDMP3(final TechnicsDevice technicsDevice, final int cnt, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				int hPositionOfCurrent = getHPositionOfCurrent();
				// Requires firstBrowseCDMP3 to have succeeded for this level; otherwise this entry
				// is null and the task throws.
				UsbBrowseRes usbBrowseRes = mUsbBrowseRes[hPositionOfCurrent];

				int listCnt = cnt;	// 初期　取得するファイル数

				int offsetOfListingItem = usbBrowseRes.getOffsetOfListingItem();

				int totalItem = usbBrowseRes.getTotalItemNumberOfCurrent();

				// リスト項目数を越えるかどうかチェック
				int remain = totalItem - offsetOfListingItem;
				// Clamp to what is left, e.g. total 25, offset 20 and cnt 10 fetch 5.
				if (remain < listCnt) {
					listCnt = remain;
				}

				// With nothing left the device is not asked. An empty array is returned with the
				// stored total and offset.
				if (listCnt > 0) {

					HifiResponseL res = rcCdBrowseList(technicsDevice, offsetOfListingItem, listCnt);
					if (res.isError()) {

						callback.result(1, 0, 0, 0, 0);
						return;
					}

					// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
					if(res.getPowerState() == 0) {
						callback.result(0x09, 0, 0, 0, 0);
						return;
					}

					// パワーON以外の場合はエラー
					if(res.getPowerState() != 1) {
						callback.result(0x0B, 0, 0, 0, 0);
						return;
					}


					int cdConnectionState = res.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					switch (cdConnectionState) {

						case 0:
							callback.result(12, 0, 0, 0, 0);
							break;
						case 1:
							callback.result(8, 0, 0, 0, 0);
							break;
						case 3:

							// CDが差し替わっていないかチェック
							int cdMediaID = getCdMediaID();
							if(cdMediaID != res.getCdMediaID()) {
								setCdMediaID(res.getCdMediaID());
								callback.result(2, 0, 0, 0, 0);
							} else {

								int numberOfListingItem = res.getNumberOfListingItem();

								int offset = cnt;

								for (int i = 0; i< numberOfListingItem; i++) {

									// 取得したデータにIDを埋め込む
									// 表示のために各階層のIDが必要
									for (int id = 0; id < hPositionOfCurrent; id++) {

										if (mUsbBrowseRes[id] != null) {

											// 各階層で選択した次のカレントを格納する
											int lastCurrent = mUsbBrowseRes[id].getNextCurrent();

											res.getUsbItem()[i].setPath(id, lastCurrent);
										} else {

											//型の数を合わせる（意味なし）
											res.getUsbItem()[i].setPath(id, 0);
										}
									}

									// 自身のIDを格納
									res.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
									// The object ID is the item's absolute index at this level:
									// offset plus position in this reply.
									res.getUsbItem()[i].setObjectId(offsetOfListingItem+i);


								}


								// 取得した分だけカレントのOffsetを進めて保持する
								usbBrowseRes.setOffsetofListItem(offsetOfListingItem + numberOfListingItem);


								int totalItemNumberOfThis = usbBrowseRes.getTotalItemNumberOfCurrent();
								int offsetThis = usbBrowseRes.getOffsetOfListingItem();

								// Callbackに返す
								callback.result(0, totalItemNumberOfThis, offsetThis, 0, 0,(Object[])res.getUsbItem());

							}
							break;
						case 4:
							callback.result(10, 0, 0, 0, 0);
							break;
						case 6:
							callback.result(11, 0, 0, 0, 0);
							break;
						default:
							callback.result(8, 0, 0, 0, 0);
							break;
					}

				} else {
					// 都合上　データサイズ0のUSBItemを置いとく
					callback.result(0,  totalItem, offsetOfListingItem, 0, 0,  (Object[])new UsbItem[0]);
				}


			}

		};
		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}


	}

	/**
	 * CDの1つ前のディレクトリに戻る
	 *
	 * @param callback
	 */

	private void prevLayerBrowseCDMP3(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback){

		Runnable task = new Runnable() {
			@Override
			public void run() {

				String cmd = "1";	// 上の階層に戻る
				String key = "0";


				// This does not replace the stored entry for the level it returns to, so a later
				// nextBrowseCDMP3 continues from that level's earlier offset.
				HifiResponseK res = rcCdBrowseCmd(technicsDevice, cmd, key);
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Hifi（パワーOFF）の場合は、リモート操作が出来ない状態にする
				if(res.getPowerState() == 0) {
					callback.result(0x09, 0, 0, 0, 0);
					return;
				}

				// パワーON以外の場合はエラー
				if(res.getPowerState() != 1) {
					callback.result(0x0B, 0, 0, 0, 0);
					return;
				}

				int cdConnectionState = res.getCdConnectionState();
				setCdConnectionState(cdConnectionState);

				switch (cdConnectionState) {

					case 0:
						callback.result(12, 0, 0, 0, 0);
						break;
					case 1:
						callback.result(8, 0, 0, 0, 0);
						break;
					case 3:

						// CDが差し替わっていないかチェック
						int cdMediaID = getCdMediaID();
						if(cdMediaID != res.getCdMediaID()) {
							setCdMediaID(res.getCdMediaID());
							callback.result(2, 0, 0, 0, 0);
						} else {

							// カレントの項目数
							int totalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

							//カレントのH-Position
							int hPositionOfCurrent = res.getHPositionOfCurrent();
							setHPositionOfCurrent(hPositionOfCurrent);

							// Callbackに返す
							callback.result(0, totalItemNumberOfCurrent, 0, 0, 0);

						}
						break;
					case 4:
						callback.result(10, 0, 0, 0, 0);
						break;
					case 6:
						callback.result(11, 0, 0, 0, 0);
						break;
					default:
						callback.result(8, 0, 0, 0, 0);
						break;
				}


			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * 再生の準備（選択と再生モード）
	 * 
	 * @param src1
	 * @param src2
	 * @param src3
	 * @param src4
	 * @param playMode
	 * @param callback
	 */
	public void setDataSourceCD(final TechnicsDevice technicsDevice, final String src1, final String src2, final String src3, final String src4, final int playMode, final HifiDeviceCallback callback) {


		// Set on the caller's thread before the task is queued. A checkPlayState loop that is
		// already running stops at its next check and returns without calling its callback. Any
		// checkPlayState task that starts before this task runs also returns silently.
		mCancelThread = true;
		Runnable task = new Runnable() {
			@Override
			public void run() {

				// Cleared only when this task runs, so checkPlayState tasks queued after it run
				// normally.
				mCancelThread = false;

                // Start of the 30 000 ms timeout that checkPlayState measures against. If no
                // setDataSourceCD task has run, the value is 0 and the first waiting state in
                // checkPlayState times out at once.
                mStartTimeProcess = System.currentTimeMillis();

				HifiResponseM res = null;

				// CD-DA uses only src1 and playMode. Otherwise the four sources are sent and
				// playMode is not used.
				if(technicsDevice.isCdTypeCDDA()) {
					res = rcCdDirectPlayCDDA(technicsDevice, src1, playMode);
				} else {
					res = rcCdDirectPlayCDMP3(technicsDevice, src1, src2, src3, src4);
				}
				if (res.isError()) {

					callback.result(1, 0, 0, 0, 0);
					return;
				}

				// Any state other than 1 is reported as 4.
				if(res.getState() != 1) {

					callback.result(4, 0, 0, 0, 0);
					return;
				}

				callback.result(0, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}

	}

	/**
	 * CD-DAの再生モードを設定し、次に再生するトラックを指定する
	 *
	 * @param path		次に再生するトラック（空の場合は"0"を指定する）
	 * @param playMode	再生モード
	 * @param callback
	 */
	public void setDataSourceNextCDDA(final TechnicsDevice technicsDevice, final String path, final int playMode, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {


					HifiResponseM res;


					// In normal mode the path is ignored and "0" is always sent. The play-mode
					// reply is not checked; only the reply after the 400 ms gap decides the
					// result.
					if (playMode == 1) {

						// ノーマル再生にする
						rcCdPlaymode(technicsDevice, playMode);

						Util.sleep(400);


						res = rcCdSetNextCDDA(technicsDevice, "0");        // 次の再生をセットする

					} else {
						// 再生モード指定
						rcCdPlaymode(technicsDevice, playMode);

						Util.sleep(400);

						if (TextUtils.isEmpty(path)) {
							res = rcCdSetNextCDDA(technicsDevice, "0");    // 次の再生をセットする（設定しない場合）

						} else {
							res = rcCdSetNextCDDA(technicsDevice, path);    // 次の再生をセットする（トラック指定の場合）
						}
					}

					if (res.isError()) {

						callback.result(1, 0, 0, 0, 0);
						return;
					}

					if (res.getState() != 1) {

						callback.result(4, 0, 0, 0, 0);
						return;
					}

					callback.result(0, 0, 0, 0, 0);

				}
		};

			if (mSendComdQueue != null) {
				if (!mSendComdQueue.offer(task)) {
				}
			}

	}


	/**
	 * 次に再生するトラックを指定する
	 *
	 * @param src1
	 * @param src2
	 * @param src3
	 * @param src4
	 * @param callback
	 */
	public void setDataSourceNextCD(final TechnicsDevice technicsDevice, final String src1, final String src2, final String src3, final String src4, final HifiDeviceCallback callback) {

		Runnable task = new Runnable() {
			@Override
			public void run() {

				HifiResponseM res;

				if(technicsDevice.isCdTypeCDDA()) {

					// An empty src1 sends "0" for every part. For CD-DA, src2 to src4 are not
					// used.
					if (TextUtils.isEmpty(src1)) {

						res = rcCdSetNextCDDA(technicsDevice, "0");    // 次の再生をセットする（設定しない場合）
					} else {

						res = rcCdSetNextCDDA(technicsDevice, src1);    // 次の再生をセットする（トラック指定の場合）
					}
				}else {

					if (TextUtils.isEmpty(src1)) {

						res = rcCdSetNextCDMP3(technicsDevice, "0","0","0","0");    // 次の再生をセットする（設定しない場合）
					} else {

						res = rcCdSetNextCDMP3(technicsDevice, src1, src2, src3, src4);    // 次の再生をセットする（指定する場合）
					}
				}
				if (res.isError()) {
					callback.result(1, 0, 0, 0, 0);
					return;
				}

				if (res.getState() != 1) {

					callback.result(4, 0, 0, 0, 0);
					return;
				}

				callback.result(0, 0, 0, 0, 0);
			}
		};

		if (mSendComdQueue != null) {
			if (!mSendComdQueue.offer(task)) {
			}
		}
	}

    /**
     * 再生状態をチェックする
     * 停止はしていないか再生開始しているか、それ以外の状態になっていないかをチェックする
     *
     * @param callback
     */

    public void checkPlayState(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {

        // Polls every 400 ms until the CD plays, an error or state code ends it, or 30 s pass.
        // Playing returns 0 with play time and user volume; a timeout returns 4. It can hold the
        // thread that took it from the queue for that whole time. When cancelled it returns
        // without calling the callback.
        Runnable task = new Runnable() {
            @Override
            public void run() {

                int resultState = 1;
                int playTime = 0;
                int volume = 0;

                boolean loop = true;

                mCddaRetry = 0;

                while(loop) {
                    if(mCancelThread)
                        return;

                    MyLog.i(false, TAG, "checkPlayState --- mCddaRetry : " + mCddaRetry);

                    //HIFIコントローラにCD再生の情報を取得する
                    HifiResponseH0 res = rcGetSelPlayingInfo(technicsDevice, SelectorSendCode.CD);
                    // Checked again after the request, since a cancel may arrive while waiting for
                    // the reply.
                    if(mCancelThread)
                        return;

                    if (res.isError()) {
                        //1.1 エラーの場合リトライカウンタをインクリメントして3回に達したら処理を抜ける
                        ++mCddaRetry;
                        // mCddaRetry is not cleared by a successful reply, so three errors
                        // anywhere in one run end it with result 1. There is a 400 ms wait between
                        // attempts.
                        if(mCddaRetry>=3) {
                            resultState = 1;
                            loop = false;
                        }else{
                            //少し待つ
                            Util.sleep(400);
                        }
                    } else {
                        //2.0
                        if ( res.getPowerState() == 0) {
                            //Hifi off
                            resultState = 9;
                            loop = false;

                        } else if ( res.getPowerState() == 1) {
                            //2.1

                            // 対象CDは無いかチェック
                            int cdConnectionState = res.getCdConnectionState();
                            setCdConnectionState(cdConnectionState);

                            switch (cdConnectionState) {
                                case 0:
                                    loop = false;
                                    resultState = 12;
                                    break;

                                case 1:
                                    // 30秒経過したらタイムアウトとする
                                    if (System.currentTimeMillis() > mStartTimeProcess + 30000) {
                                        loop = false;
                                        resultState = 4;
                                    } else {
                                        //少し待つ
                                        Util.sleep(400);
                                    }
                                    break;

                                case 4:
                                    loop = false;
                                    resultState = 10;
                                    break;

                                case 5:
                                    loop = false;
                                    resultState = 8;
                                    break;

                                case 6:
                                    loop = false;
                                    resultState = 11;
                                    break;

                                case 2:
                                case 3:

                                    // The new ID is stored before comparing, so after a change is
                                    // reported with 2, the next check against the same disc
                                    // passes.
                                    int cdMediaID = getCdMediaID();
                                    setCdMediaID(res.getCdMediaID());

                                    // CDが差し替わっていた場合エラー終了する
                                    if (cdMediaID != res.getCdMediaID()) {
                                        loop = false;
                                        resultState = 2;
                                        break;
                                    }

                                    //2.2
                                    // CDの再生状態がplay状態かどうかチェックする
                                    int cdPlaybackState = res.getCdPlaybackState();
                                    setCdPlaybackState(res.getCdPlaybackState());

                                    switch (cdPlaybackState) {

                                        case 1: // 再生中
                                            loop = false;
                                            resultState = 0;
                                            playTime = res.getPlayTime();
                                             volume = technicsDevice.getVolumeMax() - res.getVolume();
                                            setVolume(volume);
                                            break;

                                        case 0:
                                        case 2:
                                        case 3:
                                        case 4:

                                            // 30秒経過したらタイムアウトとする
                                            long current_time =  System.currentTimeMillis();
                                            if (current_time > mStartTimeProcess + 30000) {
                                                loop = false;
                                                resultState = 4;
                                            } else {
                                                //少し待つ
                                                Util.sleep(400);
                                            }
                                            break;

                                        default:
                                            loop = false;
                                            resultState = 4;
                                            break;
                                    }
                                    break;

                                // An unknown connection state ends the loop with resultState still
                                // 1.
                                default:
                                    loop = false;
                                    break;
                            }
                        } else {
                            // Power states other than 0 and 1 end with 11 here, while the browse
                            // methods report 0x0B for the same case.
                            loop = false;
                            resultState = 11;
                        }

                    }
                }

                //キャンセル要求確認のチェック
                if(mCancelThread)
                    return;


                MyLog.i(false, TAG, "checkPlayState --- state: " + resultState + " playTime:" + playTime);

                callback.result(resultState, playTime, volume, 0, 0);
            }
        };

        if(mSendComdQueue != null) {
            if(!mSendComdQueue.offer(task)) {

            }
        }
	}

}
