package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import java.io.Serializable;

/**
 * One entry of the music server's download history: title, artist, album and date_time from a
 * list page, or order number and file name from a detail reply.
 */
public class DownloadHistoryContent implements Serializable {

    private static final long serialVersionUID = -2870546239117415023L;

    private String mTitle;
    private String mArtist;
    private String mAlbum;
    /** Server form, for example "20160807121314". */
    private String mTime;
    private String mOrderNumber;
    private String mFileName;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
}
