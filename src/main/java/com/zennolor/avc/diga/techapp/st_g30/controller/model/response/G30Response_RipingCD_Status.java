/*
 * Holds a CD ripping status reply: a ripping state string, an album id, a track count and a list
 * of per-track status entries. Values come from the four-argument constructor or the setters, and
 * the getters return them unchanged; nothing here validates them or ties them to each other.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.TrackRipStatusInfo;

import java.util.ArrayList;

public class G30Response_RipingCD_Status extends G30Res_Base
{
    /**
     * Text values for the ripping state. ripping_status is a plain String, so nothing here forces
     * it to hold one of these five.
     */
    public static final String RIPPING_FUNCTION_STATE_LIST_GETTING = "list_getting";
    public static final String RIPPING_FUNCTION_STATE_LIST_COMPLETE = "list_complete";
    public static final String RIPPING_FUNCTION_STATE_RIPPING       = "ripping";
    public static final String RIPPING_FUNCTION_STATE_COMPLETE      = "complete";
    public static final String RIPPING_FUNCTION_STATE_STOP          = "stop";

    private static final long serialVersionUID = -4917207263545652883L;

    private String ripping_status;

    private Integer album_id;

    /**
     * track_num is stored on its own and is not derived from the size of trackInfoArray.
     */
    private Integer track_num;

    private ArrayList<TrackRipStatusInfo> trackInfoArray;

    public G30Response_RipingCD_Status()
    {
    }

    /**
     * The first argument, named album_status, becomes ripping_status. The list reference is stored
     * as passed, so later changes the caller makes to that list show through getTrackInfoArray.
     */
    public G30Response_RipingCD_Status(String album_status, Integer album_id,
            Integer track_num, ArrayList<TrackRipStatusInfo> trackInfoArray)
    {
        this.ripping_status = album_status;
        this.album_id = album_id;
        this.track_num = track_num;
        this.trackInfoArray = trackInfoArray;
    }

    public String getRipping_status()
    {
        return ripping_status;
    }

    public void setRipping_status(String ripping_status)
    {
        this.ripping_status = ripping_status;
    }

    public Integer getAlbum_id()
    {
        return album_id;
    }

    public void setAlbum_id(Integer album_id)
    {
        this.album_id = album_id;
    }

    public Integer getTrack_num()
    {
        return track_num;
    }

    public void setTrack_num(Integer track_num)
    {
        this.track_num = track_num;
    }

    public ArrayList<TrackRipStatusInfo> getTrackInfoArray()
    {
        return trackInfoArray;
    }

    public void setTrackInfoArray(ArrayList<TrackRipStatusInfo> trackInfoArray)
    {
        this.trackInfoArray = trackInfoArray;
    }

}
