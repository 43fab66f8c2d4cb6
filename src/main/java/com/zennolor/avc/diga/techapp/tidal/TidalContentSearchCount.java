/*
 * Holds the per-kind result counts of a search (playlists, albums, artists and tracks) and reports
 * them capped at TidalConstantData.SEARCH_CONTENTS_MAX_NUM, which is 300. The setters store raw
 * counts unchanged. The cap is applied only when reading through getMaxCount or
 * getTotalContentsCount, so the plain getters still return uncapped values.
 */
package com.zennolor.avc.diga.techapp.tidal;

public class TidalContentSearchCount {
    private int mPlaylistContentsCount;
    private int mAlbumContentsCount;
    private int mArtistContentsCount;
    private int mTrackContentsCount;

    public int getAlbumContentsCount() {
        return mAlbumContentsCount;
    }

    public void setAlbumContentsCount(int albumContentsCount) {
        this.mAlbumContentsCount = albumContentsCount;
    }

    public int getArtistContentsCount() {
        return mArtistContentsCount;
    }

    public void setArtistContentsCount(int artistContentsCount) {
        this.mArtistContentsCount = artistContentsCount;
    }

    public int getPlaylistContentsCount() {
        return mPlaylistContentsCount;
    }

    public void setPlaylistContentsCount(int playlistContentsCount) {
        this.mPlaylistContentsCount = playlistContentsCount;
    }

    public int getTrackContentsCount() {
        return mTrackContentsCount;
    }

    public void setTrackContentsCount(int trackContentsCount) {
        this.mTrackContentsCount = trackContentsCount;
    }

    /**
     * Maps a SEARCH_KIND string to its capped count. Matching calls equals on the constant, so a
     * null or differently cased type falls to the final branch and returns 0. For example, 450
     * tracks gives 300, and 12 albums gives 12.
     */
    public int getMaxCount(String type) {
        if (TidalConstantData.SEARCH_KIND_TRACKS.equals(type)) { // TRACKS
            return getTrackContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getTrackContentsCount();
        } else if (TidalConstantData.SEARCH_KIND_ALBUMS.equals(type)) { // ALBUM
            return getAlbumContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getAlbumContentsCount();
        } else if (TidalConstantData.SEARCH_KIND_ARTISTS.equals(type)) { // ARTISTS
            return getArtistContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getArtistContentsCount();
        } else if (TidalConstantData.SEARCH_KIND_PLAYLISTS.equals(type)) { // PLAYLISTS
            return getPlaylistContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getPlaylistContentsCount();
        } else { // Unknown
            return 0;
        }
    }

    /**
     * Adds up the four capped counts, so the total is at most 1200. For example, 450 tracks, 12
     * albums, 0 artists and 300 playlists give 300 + 12 + 0 + 300 = 612. Negative stored counts
     * are not capped and reduce the sum.
     */
    public int getTotalContentsCount() {
        return (getTrackContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getTrackContentsCount())
                + (getAlbumContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getAlbumContentsCount())
                + (getArtistContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getArtistContentsCount())
                + (getPlaylistContentsCount() > TidalConstantData.SEARCH_CONTENTS_MAX_NUM ? TidalConstantData.SEARCH_CONTENTS_MAX_NUM : getPlaylistContentsCount());
    }
}
