/*
 * Mutable Serializable holder of one album. Every field, the boxed Integers included, stays null
 * until its setter runs, so callers must check before unboxing.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album of the music server's album lists (CD ripping and title edit): id, title, artist,
 * track count and tracks.
 */
public class AlbumInfo implements Serializable {

    /**
     * Fixed serial version keeps serialized instances readable while the fields stay compatible;
     * change it when they do not.
     */
    private static final long serialVersionUID = 3385274170918460192L;

    private Integer mId;
    private String mTitleName;
    private String mArtist;
    private Integer mTrack_num;
    /**
     * Kept by reference, not copied: changes made through getTrackArray show in this object. The
     * element type must be Serializable for the album to serialize.
     */
    private ArrayList<G30Response_RipingCD_TrackInfo> mTrackArray;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setTitleName(String titleName) {
        mTitleName = titleName;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public Integer getTrack_num() {
        return mTrack_num;
    }

    public void setTrack_num(Integer track_num) {
        mTrack_num = track_num;
    }

    public ArrayList<G30Response_RipingCD_TrackInfo> getTrackArray() {
        return mTrackArray;
    }

    public void setTrackArray(ArrayList<G30Response_RipingCD_TrackInfo> trackArray) {
        mTrackArray = trackArray;
    }
}
