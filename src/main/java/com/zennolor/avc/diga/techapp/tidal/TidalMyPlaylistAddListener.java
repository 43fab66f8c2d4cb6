/*
 * Callback giving a playlist add result code and a playlist ID.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyPlaylistAddListener {
	public void completeAdd(int result,String PlayList_ID);
}
