/*
 * Callback giving a playlist update result code and a playlist ID.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyPlaylistUpdateListener {
	public void completeUpdate(int result,String PlayList_ID);
}
