/*
 * Holds one browse entry built from the result XML. The type, container or item, is fixed at
 * construction. The class code, ids and text metadata are filled through setters. The entry also
 * keeps a list of resource records and two bitmaps. Apart from the type and the resource list,
 * every field starts as null or 0. The public constructor creates the resource list empty, and
 * addResData grows it. The int constants group type, class, seek and media codes, but this class
 * stores only a type and a class.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContentsData {

        /**
         * Holds one of the CONTENTS_TYPE values; there is no setter, so it keeps the value given
         * to the constructor.
         */
        private int mContentsType;

        /**
         * Starts at 0, which equals CONTENTS_CLASS_VIDEO, until setContentsClass is called.
         */
        private int mContentsClass;

        private String mId;

        private String mParentId;

        private String mDate;

        private String mUpdateId;
        private String mTitle;
        private String mAlbum;
        private String mArtist;
        private String mAlbumArtURI;
        private String mAlbumArtUriForList;

        private Bitmap mThumbnail;
        private Bitmap mSubIcon;

        private ArrayList<ContentsItemResData> mResData;

        private String mGenre;
        private String mOriginalTrackNumber;
        private String mYear;
        private String mTrackArtist;

        public static final int CONTENTS_TYPE_CONTAINER = 0;

        public static final int CONTENTS_TYPE_ITEM = 1;

        public static final int CONTENTS_CLASS_VIDEO = 0;

        public static final int CONTENTS_CLASS_AUDIO = 1;

        public static final int CONTENTS_CLASS_IMAGE = 2;

        public static final int CONTENTS_CLASS_ALBUM = 3;

        public static final int SEEK_TYPE_NOT_SEEK = 0;

        public static final int SEEK_TYPE_BYTE_RANGE_SEEK = 1;

        public static final int SEEK_TYPE_TIME_BASE_SEEK = 2;

        public static final int SEEK_TYPE_BYTE_AND_TIME_SEEK = 3;

        public static final int MEDIA_TYPE_VIDEO = 0;

        public static final int MEDIA_TYPE_AUDIO = 1;

        public static final int MEDIA_TYPE_IMAGE = 2;

        public static final int MEDIA_TYPE_NONE = -1;

        /**
         * Private, so every instance gets a type and an empty resource list; this constructor
         * would leave mResData null.
         */
        private ContentsData() {
        }

        public ContentsData( int contentsType) {
                this.mContentsType = contentsType;

                // Creating the list here lets addResData and getOneResData work on a new entry
                // without a null check.
                this.mResData = new ArrayList<ContentsItemResData>();
        }

        public int getContentsType() {
                return this.mContentsType;
        }

        public boolean isContainer() {
                // Any type value other than 0 counts as not a container, not only
                // CONTENTS_TYPE_ITEM.
                return this.mContentsType == CONTENTS_TYPE_CONTAINER ? true : false;
        }

        public boolean isObjectClassAudio() {
                // Because the class defaults to 0, an entry whose class was never set reports
                // false here.
                return this.mContentsClass == CONTENTS_CLASS_AUDIO ? true : false;
        }

        /** album */
        public boolean isObjectClassAlbum() {
                return this.mContentsClass == CONTENTS_CLASS_ALBUM ? true : false;
        }

        public int getContentsClass() {
                return this.mContentsClass;
        }

        public void setContentsClass(int contentsClass) {
                this.mContentsClass = contentsClass;
        }

        public String getId() {
                return this.mId;
        }

        public void setId(String id) {
                this.mId = id;
        }

        public String getParentId() {
                return this.mParentId;
        }

        public void setParentId(String parentId) {
                this.mParentId = parentId;
        }

        public String getTitle() {
                return this.mTitle;
        }

        public void setTitle(String title) {
                this.mTitle = title;
        }

        public String getDate() {
                return this.mDate;
        }

        public void setDate(String date) {
                this.mDate = date;
        }

        public String getUpdateId() {
                return this.mUpdateId;
        }

        public void setUpdateId(String id) {
                this.mUpdateId = id;
        }

        public Bitmap getThumbnail() {
                return mThumbnail;
        }

        public void setThumbnail(Bitmap thumb) {
                this.mThumbnail = thumb;
        }

        public Bitmap getSubIcon() {
                return mSubIcon;
        }

        public void setSubIcon(Bitmap subIcon) {
                this.mSubIcon = subIcon;
        }

        public void setAlbum(String album) {
                this.mAlbum = album;

        }

        public String getAlbum() {
                return this.mAlbum;
        }

        public void setArtist(String artist) {
                this.mArtist = artist;

        }

        public String getArtist() {
                return this.mArtist;
        }

        public void setAlbumArtURI(String albumArtURI) {
                this.mAlbumArtURI = albumArtURI;

        }

        public String getAlbumArtURI() {
                return this.mAlbumArtURI;
        }

        // thumbnail URI used in lists
        public void setAlbumArtUriForList(String albumArtUri) {
                this.mAlbumArtUriForList = albumArtUri;

        }

        public String getAlbumArtUriForList() {
                return this.mAlbumArtUriForList;
        }

        public void addResData(ContentsItemResData resData) {
                this.mResData.add(resData);
        }

        /**
         * Later entries shift down by one; an index outside the list throws from ArrayList.
         */
        public void removeResData(int index) {
                this.mResData.remove(index);
        }

        //resData
        public ArrayList<ContentsItemResData> getResData() {
                // Returns the live list, not a copy, so changes made by the caller show up in this
                // entry.
                return this.mResData;
        }

        public ContentsItemResData getOneResData(int index) {
                // An empty list gives null for any index. A non-empty list still throws for an
                // out-of-range index, for example index 1 when there is one entry.
                if (this.mResData.isEmpty()) {
                        return null;
                } else {
                        return this.mResData.get(index);
                }
        }

        public String getGenre() {
                return this.mGenre;
        }

        public void setGenre(String genre) {
                this.mGenre = genre;

        }

        public String getOriginalTrackNumber() {
                return this.mOriginalTrackNumber;
        }

        public void setOriginalTrackNumber(String originalTrackNumber) {
                this.mOriginalTrackNumber = originalTrackNumber;

        }

        public String getYear() {
                return this.mYear;
        }

        public void setYear(String year) {
                this.mYear = year;

        }

        public String getTrackArtist() {
                return this.mTrackArtist;
        }

        public void setTrackArtist(String trackArtist) {
                this.mTrackArtist = trackArtist;

        }

}
