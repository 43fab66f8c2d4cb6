/*
 * Response pairing a ripped CD album id with a jacketUrl string. Both fields are null after the
 * empty constructor; the two-argument constructor or the setters fill them.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_RipingCD_AlbumJacket extends G30Res_Base {

	private static final long serialVersionUID = 1299230543114126883L;
	
	/**
	 * Fields
	 */
	private Integer albumID;
	/**
	 * Kept as a plain String and not parsed or checked here.
	 */
	private String jacketUrl;
	
	/**
	 * Constructors
	 */
	public G30Response_RipingCD_AlbumJacket() {
	}
	
	/**
	 * Constructors
	 * @param albumID
	 * @param jacketUrl
	 */
	public G30Response_RipingCD_AlbumJacket(Integer albumID,
			String jacketUrl) {
		
		this.albumID = albumID;
		this.jacketUrl = jacketUrl;
	}

	/**
	 * Operation for retrieve info of each field
	 * 
	 */
	public Integer getAlbumID() {
		return albumID;
	}

	public void setAlbumID(Integer albumID) {
		this.albumID = albumID;
	}

	public String getJacketUrl() {
		return jacketUrl;
	}

	public void setJacketUrl(String jacketUrl) {
		this.jacketUrl = jacketUrl;
	}
}
