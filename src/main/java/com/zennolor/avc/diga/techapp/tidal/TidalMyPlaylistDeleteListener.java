/*
 * Callback giving a playlist delete result code and a playlist ID.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyPlaylistDeleteListener {
	public void result(int result,String PlayList_ID);
}
