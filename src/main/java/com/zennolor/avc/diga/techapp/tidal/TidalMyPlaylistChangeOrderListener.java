/*
 * Callback giving a playlist reorder result code and a playlist ID.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyPlaylistChangeOrderListener {
	public void result(int result,String PlayList_ID);
}
