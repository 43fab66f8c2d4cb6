/*
 * Callback that receives a response code and a single string result.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalContentEtagGetListener {
    void result(int responseCode, String str);
}
