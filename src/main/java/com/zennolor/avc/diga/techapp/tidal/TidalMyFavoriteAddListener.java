/*
 * Callback for a favorite add: a result code plus the content type.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyFavoriteAddListener {
	public void completeAdd(int result,final TidalContentType conType);
}
