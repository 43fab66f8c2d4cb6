/*
 * Abstract base for a content source. Subclasses implement browsing and lifecycle operations and
 * report back by posting Handler messages whose codes are defined here. It also holds state the
 * subclasses share: the device, the request parameter, a start index and a maximum content count
 * capped at BROWSE_AND_QUEUE_LIMIT.
 */
package com.zennolor.avc.diga.techapp.content;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.techapp.device.Device;

import java.util.List;

public abstract class Browser  {
    
    /**
     * Upper bound applied by setMaxContentCount.
     */
    public static final int BROWSE_AND_QUEUE_LIMIT = 25000;
    
    /**
     * The search type decides how BrowserParameter reads its query strings by position.
     */
    public enum SearchType{
        ALBUM,          //アルバム
        ARTIST,         //アーティスト
        ALBUM_AND_ARTIST, //アルバムの中のアーティスト
        TRACK;          //トラック
    }
    
    /*
     * Handler Messages
     */
    public static final int NOTIFY_CONTENT_LIST = 1;
    /**
     * These and NOTIFY_CONTENT_LIST are Message.what values; content-list messages carry counts in
     * arg1 and arg2 and the list in obj, as CddaBrowser sends them.
     */
    public static final int NOTIFY_ERROR = 2;
    public static final int NOTIFY_ERROR_USB_REMOVAL = 3;
    public static final int NOTIFY_ERROR_USB_UNSUPPORTED = 4;
    public static final int NOTIFY_ERROR_USB_CHANGE_SELECTOR = 5;
    public static final int NOTIFY_ERROR_CD_OPEN = 6;
    public static final int NOTIFY_ERROR_CD_UNSUPPORTED = 7;
    public static final int NOTIFY_ERROR_CD_CHANGE_SELECTOR = 8;
    public static final int NOTIFY_ERROR_VTUNER_CHANGE_SELECTOR = 9;
    public static final int NOTIFY_ERROR_REMOTE_MODE = 10;
    public static final int NOTIFY_ERROR_SEARCH = 11;
    public static final int NOTIFY_ON_GET_FOLDER_MUSIC_INFO = 12;
    public static final int NOTIFY_ERROR_POWER_OFF = 13;
    public static final int NOTIFY_ERROR_TIDAL_SEARCH = 14;
    public static final int NOTIFY_ERROR_TIMEOUT = 15;
    public static final int NOTIFY_ERROR_WIFI_OFF = 16;

    private int mStartIndex = 0;
    private int mMaxContentCount = 0;
    protected List<Content> mContents;
    
    private Device mDevice;
    private BrowserParameter mBrowserParameter;
    private Handler mHandler;

    public abstract void initialize(Device device);
    public abstract void first(BrowserParameter browserParameter);
    public abstract void next();
    public abstract void getFolderMusicInfo(Content content);
    public abstract void checkFinishedBrowse();
    public abstract void cancel();
    public abstract void release();
    public abstract void cancelMode();
    public abstract void resetMode();
    public abstract void cancelAutoBrowse();
    public abstract void restartAutoBrowse();
    
    
    /**
     * Without a handler, every notify method silently drops its message.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
    }
    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * obtainMessage packs all four values into one Message, and sendMessage queues it to the
     * handler's thread, so listeners run there and not on the worker thread that called this.
     */
    public void notifyResults(int what, int arg1, int arg2, Object obj) {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Each error helper sends only a code, with no arguments or object, and does nothing if no
     * handler is set.
     */
    public void notifyError() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorTimeout() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_TIMEOUT);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorUsbRemoval() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_REMOVAL);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorUsbUnsupported() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_UNSUPPORTED);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorUsbChangeSelector() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_CHANGE_SELECTOR);
            mHandler.sendMessage(msg);
        }
    }
    public void notifyErrorCdOpen() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_OPEN);
            mHandler.sendMessage(msg);
        }
    }
    public void notifyErrorCdUnsupported() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_UNSUPPORTED);
            mHandler.sendMessage(msg);
        }
    }
    public void notifyErrorCdChangeSelector() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_CHANGE_SELECTOR);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorVTunerChangeSelector() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_VTUNER_CHANGE_SELECTOR);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorRemoteMode() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_REMOTE_MODE);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorSearch() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_SEARCH);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorTidalSearch() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_TIDAL_SEARCH);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorPowerOff() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_POWER_OFF);
            mHandler.sendMessage(msg);
        }
    }
    
    public void notifyErrorWifiOff() {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(NOTIFY_ERROR_WIFI_OFF);
            mHandler.sendMessage(msg);
        }
    }

    
    /**
     * Stored only; subclasses decide how it is used in paging.
     */
    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }
    public int getStartIndex() {
        return mStartIndex;
    }
    
    /**
     * Values above the limit are clamped: 30000 becomes 25000; zero and negative values are kept
     * as given.
     */
    public void setMaxContentCount(int maxContentCount) {
        mMaxContentCount = maxContentCount;
        
        if (mMaxContentCount > BROWSE_AND_QUEUE_LIMIT) {
            mMaxContentCount = BROWSE_AND_QUEUE_LIMIT;
        }
    }
    public int getMaxContentCount() {
        return mMaxContentCount;
    }
    
    public void setBrowserParameter(BrowserParameter browserParameter) {
        mBrowserParameter = browserParameter;
    }
    public BrowserParameter getBrowserParameter() {
        return mBrowserParameter;
    }
    
    public void setDevice(Device device){
        mDevice = device;
    }
    public Device getDevice() {
        return mDevice;
    }
}
