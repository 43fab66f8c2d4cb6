/*
 * Holds a playlist's name and the path of its file, which is either given directly or built from
 * the app's private files directory, and can be serialized.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * Playlist情報
 */

public class Playlist implements Serializable {
    private static final long serialVersionUID = -3376316288386536275L;
    private static final boolean STORAGE_DEBUG = false;
    public static final String EXTENSION = ".plst";
    private String mName = null;
    private String mPath = null;
    public Playlist(String name, String path) {
        mName = name;
        mPath = path;
    }
    /**
     * Builds the path from the files directory, a separator, the name, then .plst, so the name
     * Rock gives the files directory followed by /Rock.plst. A null or empty name leaves both
     * fields null, and a null context leaves only the path null.
     */
    public Playlist(String name, Context context) {
        if (name != null && name.length() > 0) {
            mName = name;
            mPath = getPlaylistPath(context);
            if (mPath != null) {
                mPath = mPath + File.separator + name + EXTENSION;
            }
        }
    }
    public static String getPlaylistPath(final Context context) {
        if (context == null) {
            return null;
        }
        return context.getFilesDir().getPath();
    }
    public String getName() {
        return mName;
    }
    public String getPath() {
        return mPath;
    }
    public boolean isNameEmpty() {
        if (mName == null || mName.isEmpty()) {
            return true;
        }
        return false;
    }
    public boolean isPathEmpty() {
        if (mPath == null || mPath.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Needs a non-null name and path on this object and equal values on the other, so a playlist
     * missing either field equals none, not even itself.
     */
    public boolean eqauls(Playlist oitem) {
        if (oitem == null) {
            return false;
        }
        if (this.mName != null && this.mPath != null
                && this.mName.equals(oitem.getName()) && this.mPath.equals(oitem.getPath())) {
            return true;
        }
        return false;
    }
}
