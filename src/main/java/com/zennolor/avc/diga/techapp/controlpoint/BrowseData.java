package com.zennolor.avc.diga.techapp.controlpoint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable browse entry with its resource list. The copy constructor gives the copy its own
 * list and its own BrowseResData objects. The String fields are shared, which is enough because
 * Strings are immutable.
 */
public class BrowseData implements Serializable {
        /**
         * Changing this value makes instances serialized under the old value fail to deserialize.
         */
        private static final long serialVersionUID = 7359786503140606784L;

        /**
         *
         * CP - POJO Class
         * 
         */
        /** Name */
        private String name;

        /** Id */
        private String id;

        /** Parent */
        private String parentId;

        /** FLAG */
        private Boolean itemFlag;

        /** Artist */
        private String artist;

        /** Album */
        private String album;

        /** ART URI */
        private String art;

        /** ART URI For List */
        private String artUriForList;

        /** Date */
        private String date;

        /** Path */
        private String path;

        /** Resource data */
        private ArrayList<BrowseResData> resData;

        /** Genre */
        private String genre;

        /** Original Track Number */
        private String originalTrackNumber;

        /** Year */
        private String year;

        /** Track Artist */
        private String trackArtist;

        /**
          * Constructor
          * 
          * @param dataObject
          *            browse data
          */
        public BrowseData(BrowseData dataObject) {
                // dataObject must be non-null.
                this.name = dataObject.name;
                this.id = dataObject.id;
                this.parentId = dataObject.parentId;
                this.itemFlag = dataObject.itemFlag;
                this.artist = dataObject.artist;
                this.album = dataObject.album;
                this.art = dataObject.art;
                this.artUriForList = dataObject.artUriForList;
                this.date = dataObject.date;
                this.path = dataObject.path;
                this.genre = dataObject.genre;
                this.originalTrackNumber = dataObject.originalTrackNumber;
                this.year = dataObject.year;
                this.trackArtist = dataObject.trackArtist;

                // A fresh list keeps later adds or removes on either object from reaching the
                // other.
                this.resData = new ArrayList<BrowseResData>();
                // dataObject.resData must be non-null, and so must each entry, because the
                // BrowseResData copy constructor calls getters on its argument. Either null throws
                // NullPointerException.
                for (BrowseResData dataObjectResData : dataObject.resData) {
                        this.resData.add(new BrowseResData(dataObjectResData));
                }
        }

        /**
          * Constructor
          * 
          * @param name
          *            The file name
          * @param id
          *            The ID
          * @param parentId
          *            The PARENTID
          * @param itemFlag
          *            The Flag
          * @param artist
          *            Contains the artist of a file
          * @param album
          *            Contains the album of a file
          * @param art
          *            Contains the album art URI
          * @param artUriForList
          *            Contains the album art URI for lists
          * @param date
          *            Contains the date
          * @param path
          *            Contains the path of these files
          * @param genre
          *            Contains the genre
          * @param originalTrackNumber
          *            Contains the original Track Number
          * @param year
          *            Contains the year
          * @param trackArtist
          *            Contains the track Artist
          * @param resData
          *            Res Data.
          */
        public BrowseData(String name, String id, String parentId, Boolean itemFlag, String artist, String album, String art,
                        String artUriForList, String date, String path, String genre,
                        String originalTrackNumber, String year, String trackArtist, ArrayList<BrowseResData> resData) {
                // resData is stored by reference, not copied, so later changes to the caller's
                // list show up here. A null list is accepted here but makes copying this object
                // throw.
                this.name = name;
                this.id = id;
                this.parentId = parentId;
                this.itemFlag = itemFlag;
                this.artist = artist;
                this.album = album;
                this.art = art;
                this.artUriForList = artUriForList;
                this.date = date;
                this.path = path;
                this.genre = genre;
                this.originalTrackNumber = originalTrackNumber;
                this.year = year;
                this.trackArtist = trackArtist;
                this.resData = resData;
        }

        /**
         * Returns File Name.
         * 
         * @return the File Name
         */
        public String getName() {
                return this.name;
        }

        /**
         * Returns ID.
         * 
         * @return the ID
         */
        public String getId() {
                return this.id;
        }

        /**
         * Returns PARENT ID.
         * 
         * @return the PARENT ID
         */
        public String getParentId() {
                return this.parentId;
        }

        /**
         * Returns FLAG.
         * 
         * @return the FLAG
         */
        public Boolean getItemFlag() {
                // The flag is a Boolean and may be null, and unboxing a null to boolean throws
                // NullPointerException.
                return this.itemFlag;
        }

        /**
         * Returns Artist.
         * 
         * @return the Artist
         */
        public String getArtist() {
                return this.artist;
        }

        /**
         * Returns ALBUM.
         * 
         * @return the album name
         */
        public String getAlbum() {
                return this.album;
        }

        /**
         * Returns Art.
         * 
         * @return the ART
         */
        public String getArt() {
                return this.art;
        }

        /**
         * Returns Art For List.
         * 
         * @return the ART For List
         */
        public String getArtUriForList() {
                return this.artUriForList;
        }

        /**
         * Returns Date.
         * 
         * @return the DATE
         */
        public String getDate() {
                return this.date;
        }

        /**
         * Returns Path.
         * 
         * @return the PATH
         */
        public String getPath() {
                return this.path;
        }

        /**
         * Returns Resource data.
         * 
         * @return the Resource data
         */
        public ArrayList<BrowseResData> getResData() {
                // Returns the live list, so changes made through it change this object.
                return this.resData;
        }

        /**
         * Setter for Res Data
         * 
         * @param resData
         *            the data
         */
        public void setResData(ArrayList<BrowseResData> resData) {
                // Stores the list by reference, as the constructor does.
                this.resData = resData;
        }

        /**
         * Returns the Genre
         * 
         * @return the Genre
         */
        public String getGenre() {
                return this.genre;
        }

        /**
         * Sets the Genre
         * 
         * @param genre
         *            as String
         */
        public void setGenre(String genre) {
                this.genre = genre;
        }

        /**
         * Returns the Original Track Number
         * 
         * @return the Original Track Number
         */
        public String getOriginalTrackNumber() {
                return this.originalTrackNumber;
        }

        /**
         * Sets the Original Track Number
         * 
         * @param originalTrackNumber
         *            as String
         */
        public void setOriginalTrackNumber(String originalTrackNumber) {
                this.originalTrackNumber = originalTrackNumber;
        }

        /**
         * Returns the Year
         * 
         * @return the Year
         */
        public String getYear() {
                return this.year;
        }

        /**
         * Sets the Year
         * 
         * @param year
         *            as String
         */
        public void setYear(String year) {
                this.year = year;
        }

        /**
         * Returns the Track Artist
         * 
         * @return the Track Artist
         */
        public String getTrackArtist() {
                return this.trackArtist;
        }

        /**
         * Sets the Track Artist
         * 
         * @param trackArtist
         *            as String
         */
        public void setTrackArtist(String trackArtist) {
                this.trackArtist = trackArtist;
        }

}
