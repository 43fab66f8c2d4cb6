package com.zennolor.avc.diga.techapp.hifidevice;

import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import java.util.concurrent.BlockingQueue;

/**
 * Each request is wrapped in a Runnable and offered to a command queue instead of being sent on
 * the caller's thread. Results arrive only through HifiDeviceCallback, on whichever thread runs
 * the task.
 */
public class HifiDeviceManager {
    private static final String TAG = HifiDeviceManager.class.getSimpleName();
    // USBブラウズ状態保持用
    private UsbBrowseRes mUsbBrowseRes[] = new UsbBrowseRes[8];
    // コマンド送信用Queue
    private BlockingQueue<Runnable> mSendComdQueue; 
    // 低優先度コマンド送信用Queue
    private BlockingQueue<Runnable> mSendComdQueueLow;
    
    // Interface Class
    public interface HifiDeviceCallback
    {
        /**
         * stat is a result code. 0 means success, 1 an error response, 9 power state 0, and 2 a
         * changed USB media ID. 3 means an unusable browse state or hierarchy position, and 4 a
         * direct play state other than 1. 8 means connection state 0 or 3, 13 state 2, 11 state 5,
         * and 10 state 4 or any other value. The meaning of arg, obj and objs depends on the
         * request.
         */
        public void result(int stat, int arg, int obj, int op, int ret, Object ... objs);
    }
    
    
    
    
    private void chgBrowseMode_USB(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                if (technicsDevice == null) {
                    return;
                }
                // The selector is checked again when the queued task runs, because it may have
                // changed after the request was queued. A non-USB selector reports 0 without
                // sending anything. A null device returns with no callback.
                if (technicsDevice.getCurrentSelector() != Selector.USB) {
                    callback.result(0, 0, 0, 0, 0);
                    return;
                }
                // ブラウズ初期化
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, "1", "0");
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Power state 0 is reported as code 9 before the USB state is looked at.
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        // The connection state is stored before branching, so error states are
                        // recorded as well.
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            // On a changed media ID, the new ID is stored and code 2 is reported
                            // without reading the listing. A retry with the same media then
                            // proceeds normally.
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                // Only browse states 0 and 2 go on to read the item count. Any
                                // other state reports code 3.
                                if ((hifiResponse.getBrowseState() != 0)
                                        && (hifiResponse.getBrowseState() != 2)) {
                                    callback.result(3, 0, 0, 0, 0);
                                } else {
                                    int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                    int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                    setHPositionOfCurrent(hPositionOfCurrent);
                                    // An existing slot is kept, so its listing offset and
                                    // nextCurrent survive a mode change. The hierarchy position is
                                    // used as the index without a range check here.
                                    if (mUsbBrowseRes[hPositionOfCurrent] == null) {
                                        UsbBrowseRes res = new UsbBrowseRes(totalItem, 0);
                                        mUsbBrowseRes[hPositionOfCurrent] = res;
                                    }
                                    callback.result(0, totalItem, 0, 0, 0);
                                }
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        // The field is read once so the null check and the offer use the same queue. offer does
        // not block. If the queue is missing or full, the request is dropped and no callback
        // comes.
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    public void chgBrowseMode(TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        MyLog.i(false, TAG, "chgBrowseMode start");
        if (technicsDevice != null) {
            if (technicsDevice.getCurrentSelector() == Selector.USB) {
                MyLog.i(false, TAG, "chgBrowseMode [USB]");
                chgBrowseMode_USB(technicsDevice, callback);
            } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
                MyLog.i(false, TAG, "chgBrowseMode [vTuner]");
                chgBrowseMode_vTuner(technicsDevice, callback);
            } else {
                MyLog.i(false, TAG, "chgBrowseMode [NONE]");
                // The result is still delivered on a separate thread, as it is for queued
                // requests. With a null device, no callback comes at all.
                Thread mThread =  new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(0, 0, 0, 0, 0);
                    }
                });
                mThread.start();
            }
        }
        MyLog.i(false, TAG, "chgBrowseMode end");
    }
    
    
    public void firstBrowse(final TechnicsDevice technicsDevice, final String data, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                String mode = "";
                String objectId = "";
                // "root" resets the position to level 0 and sends mode 1 with object 0, the same
                // request chgBrowseMode_USB uses. Any other value enters that object with mode 2.
                if ("root".equals(data)) {
                    setHPositionOfCurrent(0);
                    mode = "1";
                    objectId = "0";
                } else {
                    objectId = data;
                    int hPositionOfCurrent = getHPositionOfCurrent();
                    // The chosen object is stored as the current slot's nextCurrent before the
                    // command is sent, so later item paths include it even if the command then
                    // fails. data must parse as a decimal int, or parseInt throws
                    // NumberFormatException. The slot at the current position must already exist.
                    mUsbBrowseRes[hPositionOfCurrent].setNextCurrent(Integer.parseInt(objectId));
                    mode = "2";
                }
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, mode, objectId);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                if ((hifiResponse.getBrowseState() != 0)
                                        && (hifiResponse.getBrowseState() != 2)) {
                                    callback.result(3, 0, 0, 0, 0);
                                } else {
                                    int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                    int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                    // Only positions 0 to 7 fit the eight browse slots. Any other
                                    // position reports code 3 and leaves the current position
                                    // unchanged.
                                    if (hPositionOfCurrent < 0 || hPositionOfCurrent >= 8) {
                                        callback.result(3, 0, 0, 0, 0);
                                    } else {
                                        setHPositionOfCurrent(hPositionOfCurrent);
                                        // The slot is always replaced, so re-entering a folder
                                        // restarts listing at offset 0. chgBrowseMode_USB instead
                                        // keeps an existing slot.
                                        UsbBrowseRes res = new UsbBrowseRes(totalItem, 0);
                                        mUsbBrowseRes[hPositionOfCurrent] = res;
                                        callback.result(0, totalItem, 0, 0, 0);
                                    }
                                }
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    
    
    public void nextBrowse(final TechnicsDevice technicsDevice, final int cnt, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                int hPositionOfCurrent = getHPositionOfCurrent();
                UsbBrowseRes res = mUsbBrowseRes[hPositionOfCurrent];
                int offset = res.getOffsetOfListingItem();
                int dataInterval = res.getTotalItemNumberOfCurrent() - offset;
                int cnt2 = cnt;
                // The request is clamped to what remains. With a total of 25, offset 20 and cnt
                // 10, only 5 items are asked for.
                if (dataInterval < cnt) {
                    cnt2 = dataInterval;
                }
                // When nothing remains, or cnt is zero or negative, no command is sent. Code 0 is
                // reported with the unchanged offset and an empty item array.
                if (cnt2 > 0) {
                    HifiResponseF hifiResponse = rcBrowseList(technicsDevice, offset, cnt2);
                    if (hifiResponse.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    } else {
                        if (hifiResponse.getPowerState() == 0) {
                            callback.result(9, 0, 0, 0, 0);
                        } else {
                            int stat = hifiResponse.getUsbConnectionState();
                            setUsbConnectionState(stat);
                            if (stat == 1) {
                                if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                    setUsbMediaID(hifiResponse.getUsbMediaID());
                                    callback.result(2, 0, 0, 0, 0);
                                } else {
                                    int numberOfListingItem = hifiResponse.getNumberOfListingItem();
                                    for (int i = 0; i < numberOfListingItem; i++) {
                                        // Each item's path gets, for every level above the current
                                        // one, the object that was entered at that level. A level
                                        // with no slot contributes 0. For example, at position 2
                                        // the path is slot0.nextCurrent, then slot1.nextCurrent.
                                        for (int j = 0; j < hPositionOfCurrent; j++) {
                                            if (null != mUsbBrowseRes[j]) {
                                                hifiResponse.getUsbItem()[i].setPath(j, mUsbBrowseRes[j].getNextCurrent());
                                            } else {
                                                hifiResponse.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                        hifiResponse.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
                                        // Object IDs are absolute indexes in the folder. With
                                        // offset 20 and 5 items returned, the IDs are 20 to 24.
                                        hifiResponse.getUsbItem()[i].setObjectId(offset + i);
                                    }
                                    // The offset advances by the number of items the device
                                    // actually returned, not the number requested, so a short
                                    // reply is re-read from the right place on the next call.
                                    res.setOffsetofListItem(offset + numberOfListingItem);
                                    int totalItem = res.getTotalItemNumberOfCurrent();
                                    offset = res.getOffsetOfListingItem();
                                    // arg is the folder's item total, obj is the offset after this
                                    // page, and objs are the listed items.
                                    callback.result(0, totalItem, offset, 0, 0, (Object[])hifiResponse.getUsbItem());
                                }
                            } else if ((stat == 0)
                                    || (stat == 3)) {
                                callback.result(8, stat, 0, 0, 0);
                            } else if (stat == 2) {
                                callback.result(13, stat, 0, 0, 0);
                            } else if (stat == 4) {
                                callback.result(10, stat, 0, 0, 0);
                            } else if (stat == 5) {
                                callback.result(11, stat, 0, 0, 0);
                            } else {
                                callback.result(10, stat, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    callback.result(0, res.getTotalItemNumberOfCurrent(), offset, 0, 0,
                            (Object[])new UsbItem[0]);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /**
     * Going up one level does not check the browse state and does not touch any slot. The parent
     * slot's offset and nextCurrent are therefore reused.
     */
    private void prevLayerBrowseUSB(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                // 一つ上の階層へ戻る
                HifiResponseE hifiResponse = rcBrowseCmd(technicsDevice, "3", "0");
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    if (hifiResponse.getPowerState() == 0) {
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int stat = hifiResponse.getUsbConnectionState();
                        setUsbConnectionState(stat);
                        if (stat == 1) {
                            if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                setUsbMediaID(hifiResponse.getUsbMediaID());
                                callback.result(2, 0, 0, 0, 0);
                            } else {
                                int totalItem = hifiResponse.getTotalItemNumberOfCurrent();
                                int hPositionOfCurrent = hifiResponse.getHPositionOfCurrent();
                                setHPositionOfCurrent(hPositionOfCurrent);
                                callback.result(0, totalItem, 0, 0, 0);
                            }
                        } else if ((stat == 0)
                                || (stat == 3)) {
                            callback.result(8, stat, 0, 0, 0);
                        } else if (stat == 2) {
                            callback.result(13, stat, 0, 0, 0);
                        } else if (stat == 4) {
                            callback.result(10, stat, 0, 0, 0);
                        } else if (stat == 5) {
                            callback.result(11, stat, 0, 0, 0);
                        } else {
                            callback.result(10, stat, 0, 0, 0);
                        }
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    public void prevLayerBrowse(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        // technicsDevice must not be null here. A selector other than USB, CD or vTuner sends
        // nothing and gives no callback.
        if (technicsDevice.getCurrentSelector() == Selector.USB) {
            prevLayerBrowseUSB(technicsDevice, callback);
        } else if (technicsDevice.getCurrentSelector() == Selector.CD) {
            prevLayerBrowseCDMP3(technicsDevice, callback);
        } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
            prevLayerBrowse_vTuner(technicsDevice, callback);
        }
    }
    
    /************************************************************************************ 
     * 
     * GET FOLDER MUSIC INFO
     *
     ************************************************************************************/
    public void getFolderMusicInfo_USB(final TechnicsDevice technicsDevice, final int ioffset, final int iMaxNo, final HifiDeviceCallback callback) {
        // Works like nextBrowse but starts at the caller's offset. The slot's offset is left at
        // ioffset plus the items returned, so a following nextBrowse continues from there. A
        // missing slot reports code 1.
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                int hPositionOfCurrent = getHPositionOfCurrent();
                UsbBrowseRes res = mUsbBrowseRes[hPositionOfCurrent];
                if (res == null) {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }
                
                // With a total of 30, ioffset 25 and iMaxNo 10, only 5 items are requested. An
                // ioffset at or past the total sends nothing.
                int dataInterval = res.getTotalItemNumberOfCurrent() - ioffset;
                int remoteItemsOfCurrent = iMaxNo;
                if (dataInterval < remoteItemsOfCurrent) {
                    remoteItemsOfCurrent = dataInterval;
                }
                if (remoteItemsOfCurrent > 0) {
                    HifiResponseF hifiResponse = rcBrowseList(technicsDevice, ioffset, remoteItemsOfCurrent);
                    if (hifiResponse.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    } else {
                        if (hifiResponse.getPowerState() == 0) {
                            callback.result(9, 0, 0, 0, 0);
                        } else {
                            int stat = hifiResponse.getUsbConnectionState();
                            setUsbConnectionState(stat);
                            if (stat == 1) {
                                if (getUsbMediaID() != hifiResponse.getUsbMediaID()) {
                                    setUsbMediaID(hifiResponse.getUsbMediaID());
                                    callback.result(2, 0, 0, 0, 0);
                                } else {
                                    int numberOfListingItem = hifiResponse.getNumberOfListingItem();
                                    for (int i = 0; i < numberOfListingItem; i++) {
                                        for (int j = 0; j < hPositionOfCurrent; j++) {
                                            if (null != mUsbBrowseRes[j]) {
                                                hifiResponse.getUsbItem()[i].setPath(j, mUsbBrowseRes[j].getNextCurrent());
                                            } else {
                                                hifiResponse.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                        hifiResponse.getUsbItem()[i].setCurrentId(hPositionOfCurrent);
                                        hifiResponse.getUsbItem()[i].setObjectId(ioffset + i);
                                    }
                                    res.setOffsetofListItem(ioffset + numberOfListingItem);
                                    int totalItem = res.getTotalItemNumberOfCurrent();
                                    int offset = res.getOffsetOfListingItem();
                                    callback.result(0, totalItem, offset, 0, 0, (Object[])hifiResponse.getUsbItem());
                                }
                            } else if ((stat == 0)
                                    || (stat == 3)) {
                                callback.result(8, stat, 0, 0, 0);
                            } else if (stat == 2) {
                                callback.result(13, stat, 0, 0, 0);
                            } else if (stat == 4) {
                                callback.result(10, stat, 0, 0, 0);
                            } else if (stat == 5) {
                                callback.result(11, stat, 0, 0, 0);
                            } else {
                                callback.result(10, stat, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    callback.result(0, res.getTotalItemNumberOfCurrent(), ioffset, 0, 0,
                            (Object[])new UsbItem[0]);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * GET ARTIST
     *
     ************************************************************************************/
    public void getSelArtist(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                // Spotify and vTuner use the keep-alive variant, and every other source uses the
                // plain request. These lookups go on the low-priority queue.
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelArtistWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelArtist(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    // On success, arg is 1 and the text is the first extra object.
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * GET ALBUM
     *
     ************************************************************************************/
    public void getSelAlbum(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelAlbumWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelAlbum(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    
    /************************************************************************************ 
     * 
     * 選択ソースにかかわらず、タイトル情報を取得する
     *
     ************************************************************************************/
    public void getSelTitle(final TechnicsDevice technicsDevice, final Selector selector, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI hifiResponse;
                if ((selector == Selector.SPOTIFY) || (selector == Selector.VTUNER)) {
                    hifiResponse = getSelTitleWithKeepAlive(technicsDevice, selectorSendCode);
                } else {
                    hifiResponse = getSelTitle(technicsDevice, selectorSendCode);
                }
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    String str = hifiResponse.getValue();
                    callback.result(0, 1, 0, 0, 0, str);
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * 選択ソースにかかわらず、アルバムアートのURLを取得する
     *
     ************************************************************************************/
    public void getSelUrlAlbumArt(final TechnicsDevice technicsDevice, final Selector selector, final int dataid, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseT hifiResponse = getSelUrlAlbumArt(technicsDevice, selectorSendCode, dataid);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    int remainingDataFlag = hifiResponse.getRemainingDataFlag();
                    byte[] ba = hifiResponse.getStringByte();
                    // When no bytes came back, arg is 2 and no extra object is passed. Otherwise
                    // arg is 1 with the bytes. obj carries the remaining-data flag either way.
                    if (ba == null) {
                        callback.result(0, 2, remainingDataFlag, 0, 0);                    
                    } else {
                        callback.result(0, 1, remainingDataFlag, 0, 0, ba);
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueueLow = mSendComdQueueLow;
        if (sendComdQueueLow != null) {
            if (sendComdQueueLow.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
    /************************************************************************************ 
     * 
     * DIRECT PLAY
     *
     ************************************************************************************/
    public void setDataSource(final TechnicsDevice technicsDevice, final int currentId, final int objectId, final int[] path, final HifiDeviceCallback callback) {
        Runnable syncSendComdRunnable = new Runnable() {
            @Override
            public void run() {
                // currentId, objectId and path are expected as set on UsbItem by the listing
                // calls.
                HifiResponseG hifiResponse = rcDirectPlay(technicsDevice, currentId, objectId, path);
                if (hifiResponse.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Only state 1 counts as success. Any other state reports code 4.
                    if (hifiResponse.getState() != 1) {
                        callback.result(4, 0, 0, 0, 0);
                    } else {
                        callback.result(0, 0, 0, 0, 0);
                    }
                }
            }
        };
        BlockingQueue<Runnable> sendComdQueue = mSendComdQueue;
        if (sendComdQueue != null) {
            if (sendComdQueue.offer(syncSendComdRunnable) == false) {
            }
        }
    }
    
 
}
