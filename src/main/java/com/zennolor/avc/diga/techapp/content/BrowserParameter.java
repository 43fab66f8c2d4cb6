/*
 * Holds a browse request in one of two shapes: a search type with positional query strings and an
 * optional VTunerMode, or a Content with an optional query key. The getters read the query strings
 * by index, so they work only on the first shape.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;

public class BrowserParameter {
    
    private String [] mParams;
    private VTunerMode mVTunerMode;
    private Browser.SearchType mSearchType;
    
    private Content mContent;
    private String mQueryKey;
    
    public BrowserParameter(Browser.SearchType searchType, String...queries) {
        
        mSearchType = searchType;
        mParams = queries;
        mVTunerMode = null;
    }
    
    public BrowserParameter(Browser.SearchType searchType, VTunerMode mode, String...queries) {
        
        mSearchType = searchType;
        mParams = queries;
        mVTunerMode = mode;
    }
    
    public BrowserParameter(Content content) {
        mContent = content;
    }
    
    public BrowserParameter(Content content, String queryKey) {

        mContent = content;
        mQueryKey = queryKey;
    }

    public Browser.SearchType getSearchType() {
        return mSearchType;
    }
    
    /**
     * ALBUM and ALBUM_AND_ARTIST both keep the album key at index 0; any other type returns an
     * empty string. With AllBrowser's ALBUM_AND_ARTIST call, that is the content id.
     */
    public String getAlbumKey() {
        if (mSearchType == Browser.SearchType.ALBUM) {

            return mParams[0];
        } else if (mSearchType == Browser.SearchType.ALBUM_AND_ARTIST) {

            return mParams[0];
        }
        return "";
    }
    
    /**
     * ARTIST keeps its key at index 0, but ALBUM_AND_ARTIST keeps it at index 1, after the album
     * key.
     */
    public String getArtistKey() {
        if (mSearchType == Browser.SearchType.ARTIST) {

            return mParams[0];
        } else if (mSearchType == Browser.SearchType.ALBUM_AND_ARTIST) {

            return mParams[1];
        }
        return "";
    }
    
    /**
     * Reads index 0 with no checks; Content-based parameters leave mParams null, so this and
     * getSearchKey need the query-string constructors.
     */
    public String getKey() {
        return mParams[0];
    }
    
    public String getSearchKey() {
        return mParams[1];
    }
    
    public VTunerMode getVTunerMode() {
        return mVTunerMode;
    }
    
    public Content getContent() {
        return mContent;
    }
    
    public String getQueryKey() {
        return mQueryKey;
    }
}
