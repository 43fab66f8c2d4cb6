/*
 * Enumerates two modes, NORMAL and SEARCH, with no further data.
 */
package com.zennolor.avc.diga.techapp.tidal;

public enum TidalMode {
    NORMAL,
    SEARCH,
}
