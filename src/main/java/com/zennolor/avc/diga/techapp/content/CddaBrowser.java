/*
 * Lists the tracks of an audio CD from the first and last track numbers reported by
 * HifiDeviceManager. All tracks go out in a single message from a background thread. next always
 * sends an empty list, and checkFinishedBrowse at once reports the browse as complete. Every
 * lifecycle operation does nothing.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class CddaBrowser extends Browser {

    @Override
    public void initialize(Device device) {
        setDevice(device);
    }

    private void firstCddaBrowse(String queryKey) {

        int startTrackNo = HifiDeviceManager.getInstance().getCDDATocTrackStartNo();
        int endTrackNo = HifiDeviceManager.getInstance().getCDDATocTrackEndNo();
        // Track count is inclusive: start 1 and end 12 give 12; it is stored before the check, and
        // anything outside 1 to 99 sends an empty list with zero counts.
        int max = endTrackNo - startTrackNo + 1;
        setMaxContentCount(max);
        boolean isValid = (max > 0 && max <= 99);
        if (!isValid) {
            notifyResults(NOTIFY_CONTENT_LIST, 0, 0, new ArrayList<Content>());
            return;
        }

        List<Content> contents = new ArrayList<>();
        Device device = getDevice();
        
        // Each track's content id is its number, and its title is the number padded to two digits,
        // e.g. 5 becomes "Track 05".
        for (int no = startTrackNo; no <= endTrackNo; no++) {
            Content content = new Content();
            content.setSourceDevice(device);
            content.setContentId(String.valueOf(no));
            content.setCDDATrackStartNo(startTrackNo);
            content.setCDDATrackEndNo(endTrackNo);
            content.setTitle(String.format("Track %1$02d", no));
            content.setUsbTitle(String.format("Track %1$02d", no));
            content.setIsFolder(false);
            content.setState(Content.State.GOT);
            // Each track gets a one-element resource list.
            ArrayList<ContentRes> resList = new ArrayList<>();
            ContentRes res = new ContentRes(0L, "");
            resList.add(res);
            content.setResList(resList);
            
            contents.add(content);
        }
        // Count and total are equal, so a listener comparing them, such as AllBrowser's, finishes
        // after this one message.
        notifyResults(NOTIFY_CONTENT_LIST, getMaxContentCount(), getMaxContentCount(), contents);
    }

    /**
     * The key is ignored; a CD has no further pages, so an empty list with zero counts is sent.
     */
    private void nextCddaBrowse(String queryKey) {
        notifyResults(NOTIFY_CONTENT_LIST, 0, 0, new ArrayList<Content>());
    }

    @Override
    public void first(BrowserParameter browserParameter) {
        
        // Stored before the thread starts so that next can read it later; the key is read on the
        // caller's thread.
        setBrowserParameter(browserParameter);
        final String key = getBrowserParameter().getKey();
        
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                firstCddaBrowse(key);
            }
        });
        task.start();
    }

    /**
     * Needs first to have run, since it reads the stored parameter.
     */
    @Override
    public void next() {
        
        final String key = getBrowserParameter().getKey();
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                nextCddaBrowse(key);
            }
        });
        task.start();
    }

    @Override
    public void getFolderMusicInfo(Content content) {
    }

    @Override
    public void checkFinishedBrowse() {
        // Completion is reported immediately with no contents, so a high-speed listener finishes
        // without waiting.
        notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO, 0, 0, new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null, true));
    }

    @Override
    public void cancel() {
        return;
    }

    @Override
    public void release() {
        return;
    }

    @Override
    public void cancelMode() {
        return;
    }

    @Override
    public void resetMode() {
        return;
    }

    @Override
    public void cancelAutoBrowse() {
        return;
    }

    @Override
    public void restartAutoBrowse() {
        return;
    }
}
