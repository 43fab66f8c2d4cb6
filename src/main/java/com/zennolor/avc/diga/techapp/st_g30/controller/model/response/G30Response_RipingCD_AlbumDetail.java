/*
 * Detail response for one ripped CD album, holding its numeric id and its tracks as
 * G30Response_RipingCD_TrackInfo objects. The list is stored and returned by reference, so changes
 * a caller makes to it show in this object.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import java.util.ArrayList;

public class G30Response_RipingCD_AlbumDetail  extends G30Res_Base {

	private static final long serialVersionUID = 4278125166100227478L;
	
	/**
	 * Fields
	 */
	private Integer albumID;
	/**
	 * Null after the empty constructor until setTrackArray runs.
	 */
	private ArrayList<G30Response_RipingCD_TrackInfo> trackArray;
	
	/**
	 * Constructors
	 */
	public G30Response_RipingCD_AlbumDetail() {
	}
	
	/**
	 * Constructors
	 * @param albumID
	 * @param trackArray
	 */
	public G30Response_RipingCD_AlbumDetail(Integer albumID,
			ArrayList<G30Response_RipingCD_TrackInfo> trackArray) {
		
		this.albumID = albumID;
		this.trackArray = trackArray;
	}
	
	/**
	 * The method to retrieve info of each field
	 */
	public Integer getAlbumID() {
		return albumID;
	}

	public void setAlbumID(Integer albumID) {
		this.albumID = albumID;
	}

	public ArrayList<G30Response_RipingCD_TrackInfo> getTrackArray() {
		return trackArray;
	}

	public void setTrackArray(ArrayList<G30Response_RipingCD_TrackInfo> trackArray) {
		this.trackArray = trackArray;
	}
}
