/*
 * Mutable holder for three paging counters: browse, limit and max. Plain accessors set and read
 * them without checks, so each stays 0 until set and accepts negative values.
 */
package com.zennolor.avc.diga.techapp.tidal;

public class TidalContentBrowseCount {
    private int mBrowseCount;
    private int mlimitCount;
    private int mMaxCount;

    public int getBrowseCount() {
        return mBrowseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.mBrowseCount = browseCount;
    }

    public int getLimitCount() {
        return mlimitCount;
    }

    public void setLimitCount(int limitCount) {
        this.mlimitCount = limitCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }
}
