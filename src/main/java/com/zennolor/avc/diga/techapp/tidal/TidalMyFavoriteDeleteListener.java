/*
 * Callback reporting the integer result of deleting a favorite.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalMyFavoriteDeleteListener {
	public void result(int result);
}
