/*
 * Browses a vTuner source on a device through HifiDeviceManager and reports to the Browser
 * listeners through notifyResults and the notifyError variants. first() starts a background thread
 * that runs a keyword search or a first browse. A successful first browse fills mContents with one
 * NO_DATA placeholder per entry, indexed by object id, and later detail requests fill those
 * placeholders in place. Detail requests are Runnables on two queues, the user queue ahead of the
 * auto-browse queue, drained by one worker thread from initialize(), which does not start a queued
 * request until the previous one's callback clears mProcessing. initialize() must run before
 * first(); cancel() stops the worker, drops the queues and the list, and makes first() and next()
 * return early until initialize() runs again.
 */
package com.zennolor.avc.diga.techapp.content;

import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.UsbItem;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VTunerBrowser extends Browser {
    private static final String TAG = VTunerBrowser.class.getSimpleName();

    /**
     * Set by cancel() and cleared only by initialize(); first(), next() and the threads they start
     * return early while it is set.
     */
    private volatile boolean mCancel = false;

    /**
     * High-priority queue for user-requested details; cancel() sets it to null, so every use
     * checks for null first.
     */
    private volatile BlockingQueue<Runnable> mSendComdQueue;
    /**
     * Low-priority queue for auto-browse requests; the worker takes from it only when the
     * high-priority queue is empty.
     */
    private volatile BlockingQueue<Runnable> mSendComdQueueLow;
    /**
     * Worker thread and its stop signal: the loop runs only while this field still points to that
     * thread, so setting it to null (cancel, idle exit or any exception) ends the worker after its
     * current step.
     */
    private volatile Thread mThreadGetFolderMusicInfo;
    /**
     * Set when first() starts its work; firstBrowse_vTuner retries result 30 until mProcessTimeout
     * has passed since this time, so all recursive retries share one deadline.
     */
    private volatile long mStartTimeProcess = 0;
    private final long mProcessTimeout = 30 * 1000;

    /**
     * When false, the worker keeps queued requests but does not run them, polling every 60 ms.
     */
    private volatile boolean mAutoBrower = true;
    /**
     * True from when a queued request calls the device until its callback runs; the worker does
     * not take the next request while it is set.
     */
    private volatile boolean mProcessing = false;

    /**
     * Counts consecutive idle worker passes; read and written only by the worker thread.
     */
    private int mFreeTimeCnt = 0;
    /**
     * Keeps the idle sweep from running until the placeholder thread has queued its first
     * requests; it is set false only after a non-empty first browse.
     */
    private volatile boolean mFirstBrowse = true;

    @Override
    public void initialize(Device device) {
        setDevice(device);
        mCancel = false;
        mFirstBrowse = true;
        mSendComdQueue = new LinkedBlockingQueue<>();
        mSendComdQueueLow = new LinkedBlockingQueue<>();
        // Worker: runs scroll requests before auto-browse requests; when idle long enough,
        // queues every entry not yet got and exits once nothing is left.
        mThreadGetFolderMusicInfo = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread thisThread = Thread.currentThread();
                while (mThreadGetFolderMusicInfo == thisThread) {
                    try {
                        if (mSendComdQueue != null && !mSendComdQueue.isEmpty()) {
                            mFreeTimeCnt = 0;
                            if (mAutoBrower && !mProcessing) {
                                // take() does not wait here because the queue was just seen
                                // non-empty and only this thread removes items; if cancel() clears
                                // it in between, the interrupt from cancel() makes take() throw,
                                // and the catch ends the worker.
                                Runnable proc = mSendComdQueue.take();
                                if (proc != null) {
                                    MyLog.i(true, TAG, "@@@@@ scroll proc.run() @@@@");
                                    proc.run();
                                }
                            } else {
                                MyLog.i(true, TAG, "@@@@@ scroll sleep(60) @@@@@");
                                Util.sleep(60L);
                            }
                            // Restart the pass so the high-priority queue is checked again before
                            // the low one.
                            continue;
                        }

                        if (mSendComdQueueLow != null && !mSendComdQueueLow.isEmpty()) {
                            mFreeTimeCnt = 0;
                            if (mAutoBrower && !mProcessing) {
                                Runnable proc = mSendComdQueueLow.take();
                                if (proc != null) {
                                    MyLog.i(true, TAG, "@@@@@ AutoBrowse proc.run() @@@@");
                                    proc.run();
                                }
                            } else {
                                MyLog.i(true, TAG, "@@@@@ AutoBrowse sleep(60) @@@@@");
                                Util.sleep(60L);
                            }
                            continue;
                        }

                        // Idle until the first browse has queued its every-second-entry requests.
                        if (mFirstBrowse) {
                            Util.sleep(100L);
                            continue;
                        }

                        // Example: with both queues empty, passes 1 to 4 sleep 100 ms each and
                        // pass 5 sweeps; the counter is reset only when a queue has work, so later
                        // idle passes sweep without sleeping.
                        ++mFreeTimeCnt;
                        if (mFreeTimeCnt >= 5) {
                            int cnt = 0;
                            List<Content> contents = mContents;
                            if (contents != null) {
                                for (int i = 0; i < contents.size(); ++i) {
                                    // cancel() or a new first browse replaces mContents from another
                                    // thread, so the sweep stops once it no longer matches. Any
                                    // exception here ends the worker through the catch.
                                    if (contents != mContents) break;
                                    if (contents.get(i).getState() != Content.State.GOT) {
                                        // This only offers a request to the low queue; the
                                        // following passes run it. Entries still GETTING are
                                        // queued again, and the GOT check at run time skips work
                                        // already done.
                                        getFolderMusicInfo(true, contents.get(i));
                                        ++cnt;
                                    }
                                }
                            }
                            // Nothing left to request for the current list, so the worker clears
                            // its own field and ends; only initialize() starts a new one.
                            if (cnt == 0 && contents == mContents) {
                                MyLog.i(true, TAG, "mThreadGetFolderMusicInfo exit");
                                mThreadGetFolderMusicInfo = null;
                            }
                        } else {
                            Util.sleep(100L);
                        }
                    } catch (Exception e) {
                        MyLog.i(true, TAG, "@@@@@ Exception @@@@@ [" + e.getMessage() + "]");
                        mThreadGetFolderMusicInfo = null;
                    }
                }
            }
        });
        mThreadGetFolderMusicInfo.start();
    }

    @Override
    public void release() {
        // Only logs; the worker and queues stay until cancel().
        MyLog.i(true, TAG, "release start");
        MyLog.i(true, TAG, "release end");
    }

    @Override
    public void first(BrowserParameter browserParameterControlManager) {
        MyLog.i(true, TAG, "first start[" + mCancel + "]");

        if (mCancel) return;

        setBrowserParameter(browserParameterControlManager);

        VTunerMode vtunerMode = getBrowserParameter().getVTunerMode();
        if (vtunerMode == null) {
            notifyError();
            return;
        }

        // SEARCH mode uses the search key; every other mode browses by the plain key.
        final String finalkey;
        if (vtunerMode == VTunerMode.SEARCH) {
            finalkey = getBrowserParameter().getSearchKey();
        } else {
            finalkey = getBrowserParameter().getKey();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancel() may run between starting this thread and its
                // first step.
                if (mCancel) return;
                // Start of the retry deadline, which also covers a search followed by its first
                // browse.
                mStartTimeProcess = System.currentTimeMillis();
                String mode = vtunerMode.getValue();
                if (vtunerMode == VTunerMode.SEARCH) {
                    search_vTuner(finalkey, mode);
                } else {
                    firstBrowse_vTuner(finalkey, mode);
                }
            }
        });
        thread.start();

        MyLog.i(true, TAG, "first end");
    }

    @Override
    public void next() {
        if (mCancel) return;

        final String key = getBrowserParameter().getKey();
        VTunerMode mode = getBrowserParameter().getVTunerMode();
        if (mode == null) {
            notifyError();
            return;
        }
        final String mode_vtuner = mode.getValue();

        // The device call runs off the caller's thread, like first().
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCancel) return;
                nextBrowse_vTuner(key, mode_vtuner);
            }
        });
        thread.start();
    }

    @Override
    public void cancel() {
        MyLog.i(true, TAG, "cancel start");

        mCancel = true;

        // The field is cleared before the interrupt so the loop condition already fails when the
        // worker wakes.
        if (mThreadGetFolderMusicInfo != null) {
            Thread thread = mThreadGetFolderMusicInfo;
            mThreadGetFolderMusicInfo = null;
            thread.interrupt();
        }

        // Clearing drops pending Runnables; the null makes getFolderMusicInfo skip offering new
        // ones.
        if (mSendComdQueue != null) {
            mSendComdQueue.clear();
            mSendComdQueue = null;
        }
        if (mSendComdQueueLow != null) {
            mSendComdQueueLow.clear();
            mSendComdQueueLow = null;
        }

        // clear() also empties the list that other threads still hold, so the sweep and the
        // placeholder loop see size 0 and stop; callbacks then see null and return.
        if (mContents != null) {
            mContents.clear();
            mContents = null;
        }
        MyLog.i(true, TAG, "cancel end");
    }

    @Override
    public void checkFinishedBrowse() {

    }

    @Override
    public void resetMode() {
        VTunerMode mode = getBrowserParameter().getVTunerMode();
        if (mode == null) {
            notifyError();
            return;
        }
        String mode_vtuner = mode.getValue();

        // Success is silent; result 11 maps to notifyErrorVTunerChangeSelector, 14 to
        // notifyErrorRemoteMode and any other non-zero to notifyError.
        HifiDeviceManager.getInstance().chgMode_vTuner((TechnicsDevice) getDevice(), "1", mode_vtuner, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                if (result != 0) {
                    if (result == 11) {
                        notifyErrorVTunerChangeSelector();
                    } else if (result == 14) {
                        notifyErrorRemoteMode();
                    } else {
                        notifyError();
                    }
                }
            }
        });
    }

    private void firstBrowse_vTuner(final String key, final String mode) {
        HifiDeviceManager.getInstance().firstBrowse_vTuner((TechnicsDevice) getDevice(), key, mode, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                if (result == 0) {
                    setMaxContentCount(count);
                    // A new list replaces the old one; the worker's sweep notices by reference and
                    // stops using the old list.
                    mContents = new ArrayList<>();
                    if (count == 0) {
                        notifyResults(NOTIFY_CONTENT_LIST, 0, 0, mContents);
                    } else {
                        for (int i = 0; i < count; i++) {
                            Content content = new Content();
                            content.setSourceDevice(getDevice());
                            content.setTitle("");
                            content.setUsbTitle("");
                            content.setIsFolder(false);
                            content.setState(Content.State.NO_DATA);
                            content.setCodec_vTuner("");
                            content.setSamplingFreq_vTuner("");
                            // Object id equals list index here, which getFolderMusicInfo relies on
                            // to find the entry.
                            content.setObjectId(i);
                            mContents.add(content);
                        }
                        // Listeners get the full-length placeholder list before any details
                        // arrive.
                        notifyResults(NOTIFY_CONTENT_LIST, 0, count, mContents);

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Request every second entry
                                List<Content> contents = mContents;
                                // Example: with 5 entries this queues 0, 2 and 4; entries 1 and 3
                                // are left to the idle sweep, which skips them if a reply already
                                // marked them GOT. The loop stops if mContents is replaced or
                                // cleared.
                                for (int i = 0; contents != null && contents == mContents && i < contents.size(); i+=2) {
                                    getFolderMusicInfo(true, contents.get(i));
                                }
                                mFirstBrowse = false;
                            }
                        });
                        thread.start();
                    }

                } else if (result == 30) {
                    // Example: started at time T, a result 30 at T+12000 sleeps 1 s and calls
                    // again; the first result 30 at or after T+30000 reports an error.
                    if (System.currentTimeMillis() >= mStartTimeProcess + mProcessTimeout) {
                        VTunerMode modeEnum = VTunerMode.getEnum(mode);
                        if (modeEnum != null && modeEnum == VTunerMode.SEARCH) {
                            notifyErrorSearch();
                        }else {
                            notifyError();
                        }
                    } else {
                        Util.sleep(1000L);
                        // The retry runs on the thread that delivered this callback.
                        firstBrowse_vTuner(key, mode);
                    }
                } else if (result == 11) {
                    notifyErrorVTunerChangeSelector();
                } else if (result == 14) {
                    notifyErrorRemoteMode();
                } else {
                    notifyError();
                }
            }
        });
    }

    private void nextBrowse_vTuner(String key, String mode) {
        // Requests from the device with 2 and the mode; the key argument is not passed on.
        HifiDeviceManager.getInstance().nextBrowse_vTuner((TechnicsDevice) getDevice(), 2, mode, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                if (result == 0) {
                    setStartIndex(index);
                    List<Content> contents = changeUsbItemToContent((UsbItem[]) obj);
                    // The total stays the count from the first browse.
                    notifyResults(NOTIFY_CONTENT_LIST, index, getMaxContentCount(), contents);
                } else if (result == 11) {
                    notifyErrorVTunerChangeSelector();
                } else if (result == 14) {
                    notifyErrorRemoteMode();
                } else {
                    notifyError();
                }
            }
        });
    }

    private void search_vTuner(final String key, final String mode) {
        // A null or empty key reports an empty list without calling the device.
        if (TextUtils.isEmpty(key)) {
            notifyResults(NOTIFY_CONTENT_LIST, 0, 0, new ArrayList<Content>());
            return;
        }

        HifiDeviceManager.getInstance().searchKeyword_vTuner((TechnicsDevice) getDevice(), key, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                if (result == 0) {
                    // The search result is then read with a first browse using the same key and
                    // mode.
                    firstBrowse_vTuner(key, mode);
                } else if (result == 18) {
                    notifyErrorSearch();
                } else if (result == 14) {
                    notifyErrorRemoteMode();
                } else {
                    notifyError();
                }
            }
        });
    }

    /**
     * Builds complete entries already marked GOT, using the item's object id both as the numeric
     * id and as the content id string, with one empty ContentRes. usbItems must not be null.
     */
    private List<Content> changeUsbItemToContent(UsbItem[] usbItems) {
        List<Content> list = new ArrayList<>();
        Device device = getDevice();
        VTunerMode vTunerMode = getBrowserParameter().getVTunerMode();
        for (UsbItem item:usbItems) {
            Content content = new Content();
            content.setSourceDevice(device);
            content.setUsbPath(item.getPath());
            content.setUsbFolderId(item.getCurrentId());
            content.setContentId(String.valueOf(item.getObjectId()));
            content.setObjectId(item.getObjectId());
            content.setTitle(item.getFileName());
            content.setUsbTitle(item.getFileName());
            content.setIsFolder(item.isFolder());
            content.setCodec_vTuner("");
            content.setSamplingFreq_vTuner("");
            content.setVTunerMode(vTunerMode);
            content.setState(Content.State.GOT);

            ArrayList<ContentRes> ress = new ArrayList<>();
            ress.add(new ContentRes(0L, ""));
            content.setResList(ress);

            list.add(content);
        }

        return list;
    }

    @Override
    public void cancelMode() {
        VTunerMode mode = getBrowserParameter().getVTunerMode();
        if (mode == null) {
            notifyError();
            return;
        }
        // Only SEARCH and FAVORITE send a cancel to the device; other modes do nothing and notify
        // nothing.
        if (mode == VTunerMode.SEARCH || mode == VTunerMode.FAVORITE) {
            HifiDeviceManager.getInstance().cancelMode_vTuner((TechnicsDevice) getDevice(), mode.getValue(), new HifiDeviceManager.HifiDeviceCallback() {
                @Override
                public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                    if (result != 0) {
                        if (result == 14) {
                            notifyErrorRemoteMode();
                        } else {
                            notifyError();
                        }
                    }
                }
            });
        }
    }
    @Override
    public void getFolderMusicInfo(Content content) {
        MyLog.i(true, TAG, "getFolderMusicInfo start");
        // User path: the request goes on the high-priority queue and listeners are notified when
        // the entry is ready.
        getFolderMusicInfo(false, content);
        MyLog.i(true, TAG, "getFolderMusicInfo end");
    }

    @Override
    public void restartAutoBrowse() {
        MyLog.i(true, TAG, "restartAutoBrowse start");
        mAutoBrower = true;
        MyLog.i(true, TAG, "restartAutoBrowse end");
    }

    @Override
    public void cancelAutoBrowse() {
        MyLog.i(true, TAG, "cancelAutoBrowse start");
        // Queued requests are kept, not dropped, until restartAutoBrowse().
        mAutoBrower = false;
        MyLog.i(true, TAG, "cancelAutoBrowse end");
    }

    private void getFolderMusicInfo(final boolean autoBrowse, Content content) {
        if (content == null) {
            return;
        }
        // Nothing loaded yet, or the browse was cancelled.
        if (mContents == null || mContents.size() == 0) {
            return;
        }

        VTunerMode mode = getBrowserParameter().getVTunerMode();
        if (mode == null) {
            notifyError();
            return;
        }
        final String mode_vtuner = mode.getValue();
        // Because placeholders use their index as object id, the id must be less than
        // mContents.size().
        final int offset = content.getObjectId();

        Content.State state = mContents.get(offset).getState();
        if (state == Content.State.GOT) {
            // An entry that is already GOT needs no device call; only user requests are told so.
            if (!autoBrowse) {
                notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO, 0, 0, null);
            }
            return;
        } else if (state == Content.State.NO_DATA) {
            if (!autoBrowse) {
                // Only user requests mark GETTING; auto requests leave NO_DATA.
                mContents.get(offset).setState(Content.State.GETTING);
            }
        }

        Runnable proc = new Runnable() {
            @Override
            public void run() {
                // Checked again at run time because an earlier reply may have filled this entry
                // while the request waited in the queue.
                if (mContents.get(offset).getState() == Content.State.GOT) {
                    if (!autoBrowse) {
                        notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO, 0, 0, null);
                    }
                } else {
                    mProcessing = true;
                    HifiDeviceManager.getInstance().getFolderMusicInfo((TechnicsDevice) getDevice(), offset, 2, mode_vtuner, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int result, int count, int index, int max, int pageMax, Object... obj) {
                            // Cleared before any other step so the worker resumes on every result,
                            // including errors.
                            mProcessing = false;
                            // The browse was cancelled while the request was in flight.
                            if (mContents == null) {
                                return;
                            }
                            if (result == 0) {
                                setStartIndex(index);
                                List<Content> tmp = changeUsbItemToContent((UsbItem[]) obj);
                                if (mContents != null) {
                                    for (int i=0; i<tmp.size(); i++) {
                                        // Each returned item is written into the placeholder with
                                        // the same object id, so one reply can fill several
                                        // entries; ids past the list end are skipped, and codec,
                                        // sampling frequency and resources keep their placeholder
                                        // values.
                                        int i_offset = tmp.get(i).getObjectId();
                                        if (i_offset < mContents.size()) {
                                            mContents.get(i_offset).setUsbPath(tmp.get(i).getUsbPath());
                                            mContents.get(i_offset).setUsbFolderId(tmp.get(i).getUsbFolderId());
                                            mContents.get(i_offset).setContentId(tmp.get(i).getContentId());
                                            mContents.get(i_offset).setVTunerMode(tmp.get(i).getVTunerMode());
                                            mContents.get(i_offset).setTitle(tmp.get(i).getTitle());
                                            mContents.get(i_offset).setUsbTitle(tmp.get(i).getUsbTitle());
                                            mContents.get(i_offset).setIsFolder(tmp.get(i).isFolder());
                                            mContents.get(i_offset).setState(Content.State.GOT);
                                        }
                                    }
                                    notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO, 0, 0, null);
                                }
                            } else if (result == 1) {
                                // Result 1 is only logged for auto requests; the entry stays not
                                // GOT, so a later sweep asks again.
                                if (autoBrowse) {
                                    MyLog.e(true, TAG, "@@@ STATUS_ERROR_CONNECTION @@@");
                                }else {
                                    notifyError();
                                }
                            }else if(result == 11){
                                notifyErrorVTunerChangeSelector();
                            }else if(result == 14){
                                notifyErrorRemoteMode();
                            } else {
                                notifyError();
                            }
                        }
                    });
                }
            }
        };

        if (autoBrowse) {
            // offer() on this unbounded queue fails only at capacity, and then the entry goes back
            // to NO_DATA; after cancel() the queue is null and nothing is queued.
            if (mSendComdQueueLow != null && !mSendComdQueueLow.offer(proc)) {
                mContents.get(offset).setState(Content.State.NO_DATA);
            }
        } else {
            if (mSendComdQueue != null && !mSendComdQueue.offer(proc)) {
                mContents.get(offset).setState(Content.State.NO_DATA);
            }
        }

    }
}
