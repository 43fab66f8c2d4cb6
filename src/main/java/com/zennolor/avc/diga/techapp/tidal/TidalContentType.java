/*
 * Enumerates kinds of TIDAL content, each carrying an optional string resource ID for its index
 * heading.
 */
package com.zennolor.avc.diga.techapp.tidal;

import android.content.res.Resources;

import com.zennolor.avc.diga.techapp.R;

/**
 * TIDAL content type class
 *
 */
public enum TidalContentType {
    PLAYLISTS(R.string.tidal_search_playlists),
    ARTISTS(R.string.tidal_search_artists),
    ALBUMS(R.string.tidal_search_albums),
    TRACKS(R.string.tidal_search_tracks),
    /**
     * A resource ID of 0 marks kinds with no heading; getIndexName returns an empty string for
     * them.
     */
    FAVORITE_PLAYLISTS(0),
    MY_PLAYLISTS_MENU(0),
    MY_PLAYLISTS(0),
    ARTISTS_ALBUMS(0),
    ARTISTS_TRACKS(0),
    PLAYLIST_ALL_SONGS(0),
    ALBUM_ALL_SONGS(0),
    TRACK_ALL_SONGS(0),
    ARTIST_ALBUM_ALL_SONGS(0),
    ARTIST_ALL_SONGS(0),
    MY_MUSIC_ARTISTS_MENU(0),
    MY_MUSIC_ALBUMS_MENU(0),
    MY_MUSIC_TRACKS_MENU(0),
    MY_FAVORITE_PLAYLISTS_MENU(0);

    private int mIndexNameId;

    TidalContentType(int indexNameId) {
        mIndexNameId = indexNameId;
    }

    /**
     * Returns the localized heading from resources. For ID 0 it returns an empty string without
     * touching resources, so a null Resources argument is tolerated only in that case.
     */
    public String getIndexName(Resources resources) {
        if(mIndexNameId == 0) {
            return "";
        }
        return resources.getString(mIndexNameId);
    }
}
