/*
 * Callback that receives a browse response code and an untyped result object.
 */
package com.zennolor.avc.diga.techapp.tidal;

/**
 * Tidal Browse Interface
 */
public interface TidalBrowseListener {

    void result(int responseCode, Object object);

}
