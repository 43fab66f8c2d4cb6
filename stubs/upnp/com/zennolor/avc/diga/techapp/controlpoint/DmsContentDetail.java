/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** Tags of a content added to the phone's own media server */
public class DmsContentDetail {
	String mTitle;
	String mAlbum;
	String mArtist;
	long mDuration;

	public void setTitle(String title) { mTitle = title; }
	public void setAlbum(String album) { mAlbum = album; }
	public void setArtist(String artist) { mArtist = artist; }
	/** in seconds (the library's spelling) */
	public void setDuratin(long seconds) { mDuration = seconds; }
}
