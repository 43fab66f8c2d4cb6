/*
 * Callback handing back a list of Content tracks, without a result code.
 */
package com.zennolor.avc.diga.techapp.tidal;

import com.zennolor.avc.diga.techapp.content.Content;

import java.util.List;

public interface TidalMyPlaylistGetListener {
	public void completeGet(List<Content> TrackDataList);
}
