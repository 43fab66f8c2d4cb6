/*
 * Turns a browse result XML string into a list of ContentsData, one for each container or item
 * element, in a single pull-parser pass. A container or item start tag creates a fresh
 * ContentsData held in a local variable and resets the album art rank. The child tags that follow
 * (title, date, album, albumArtist, artist, albumArtURI, res, class, genre) write into that
 * current object, and the matching end tag appends it to the result list. Text-bearing tags are
 * read with nextText, which leaves the parser on their end tag, so those end tags never reach the
 * switch. Only the static parse method is exposed, and the private constructor stops
 * instantiation.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import android.util.Xml;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Parses browse result XML into a list of ContentsData.
 */
public class BrowseResultsXmlPaser {

        /**
         * Tag passed to every MyLog call in this class.
         */
        private static final String TAG = "BrowseResultsXmlPaser"; // log TAG

        /** AUDIO element class */
        private static final String ELEMENT_CLASS_AUDIO = "object.item.audioItem";

        /** ALBUM element class */
        private static final String ELEMENT_CLASS_ALBUM = "object.container.album.musicAlbum";

        /** attribute name of duration */
        static private final String ATTRIBUTE_NAME_DURATION = "duration";

        /** attribute name of size of content */
        static private final String ATTRIBUTE_NAME_SIZE = "size";

        /** attribute name of protocolInfo */
        static private final String ATTRIBUTE_NAME_PROTOCOL_INFO = "protocolInfo";

        /** attribute name of bitrate */
        static private final String ATTRIBUTE_BITRATE = "bitrate";

        /** attribute name of frequency */
        static private final String ATTRIBUTE_FREQUENCY = "sampleFrequency";
        /** attribute name of bits per sample */
        static private final String ATTRIBUTE_BIT = "bitsPerSample";
        /** attribute name of resolution */
        static private final String ATTRIBUTE_RESOLUTION = "resolution";

        /** name space for added tag data by DLNA */
        private static final String NAME_SPACE_DLNA = "urn:schemas-dlna-org:metadata-1-0/";
        /** name space for added tag data by DLNA */
        private static final String NAME_SPACE_DLNA2 = "urn:schemas-dlna-org:metadata-1-0";

        /** attribute name id */
        static private final String ATTRIBUTE_NAME_ID = "id";

        /** attribute name of parentID */
        static private final String ATTRIBUTE_NAME_PARENT_ID = "parentID";

        /** tag name of title */
        static private final String TAG_NAME_TITLE = "title";

        /** tag name of date */
        static private final String TAG_NAME_DATE = "date";

        /** tag name of album */
        static private final String TAG_NAME_ALBUM = "album";
        /** tag name of artist */
        static private final String TAG_NAME_ARTIST = "artist";
        /** tag name of albumArtURI */
        static private final String TAG_NAME_ALBUM_ART_URI = "albumArtURI";
        /** tag name of genre */
        static private final String TAG_NAME_GENRE = "genre";
        /** tag name of album artist */
        static private final String TAG_NAME_ALBUM_ARTIST = "albumArtist";
        /** tag name of res */
        static private final String TAG_NAME_RES = "res";
        /** tag name of class */
        static private final String TAG_NAME_CLASS = "class";
        /** tag name of container */
        static private final String TAG_NAME_CONTAINER = "container";
        /** tag name of item */
        static private final String TAG_NAME_ITEM = "item";

        /** attribute name of profileID */
        static private final String ATTRIBUTE_NAME_PROFILEID = "profileID";

        /** not instantiable */
        private BrowseResultsXmlPaser() {
        }

        /**
         * Parses browse result xml.
         * 
         * @param xml
         *            browse result xml
         * @return contentsDataList contentsList, or null on a parse setup or I/O error
         * 
         */
        static public ArrayList<ContentsData> parse(String xml) {
                // Collects finished entries in document order; an entry is added only when its
                // container or item end tag is read.
                ArrayList<ContentsData> contentsDataList = new ArrayList<ContentsData>();

                // Current entry that child tags write into. It stays null until the first
                // container or item start tag, and each new start tag replaces it rather than
                // clearing it.
                ContentsData data = null;
                XmlPullParser parser = Xml.newPullParser();
                // Holds the name of the current start or end tag and is reassigned at each such
                // event.
                String name = null;
                // best album art profile found so far for the current item
                int albumArtIconLevel = 0;

                // try to set xml string
                try {
                        // The whole XML string is wrapped in a reader. If setting the input fails,
                        // the full XML is logged and parse returns null rather than an empty list.
                        parser.setInput(new StringReader(xml));
                } catch (XmlPullParserException e) {
                        MyLog.e(false, TAG, "Parse Error:" + xml);
                        return null;
                }

                // try to analyze xml
                //
                try {
                        // A fresh parser reports START_DOCUMENT, so the first pass of the loop
                        // falls into the empty case and then advances.
                        int eventType = parser.getEventType();

                        // Each pass handles exactly one event, then parser.next() at the bottom
                        // moves on, until the document end is reached.
                        while (eventType != XmlPullParser.END_DOCUMENT) {

                                switch (eventType) {
                                // DOCUMENT START
                                        case XmlPullParser.START_DOCUMENT: {
                                                break;
                                        }
                                        // START TAG
                                        case XmlPullParser.START_TAG: {
                                                // Get tag name
                                                //
                                                name = parser.getName();

                                                MyLog.d(false, TAG, "tagName[" + name + "]");

                                                // Get contents parameter
                                                //
                                                if (name.equalsIgnoreCase(TAG_NAME_CONTAINER)) { // name: container
                                                        // A container starts a new entry of type
                                                        // CONTENTS_TYPE_CONTAINER. The id and parentID come
                                                        // from attributes with no namespace and are null
                                                        // when absent. The art rank resets to 0 so the
                                                        // previous entry's best profile cannot block this
                                                        // entry's art.
                                                        data = new ContentsData(ContentsData.CONTENTS_TYPE_CONTAINER); // new contents
                                                        data.setId(parser.getAttributeValue(null, ATTRIBUTE_NAME_ID));
                                                        data.setParentId(parser.getAttributeValue(null, ATTRIBUTE_NAME_PARENT_ID));
                                                        MyLog.d(false, TAG, "CONTAINER");
                                                        MyLog.d(false, TAG, "ID : " + data.getId());
                                                        MyLog.d(false, TAG, "PARENT ID : " + data.getParentId());
                                                        albumArtIconLevel = 0;
                                                } else if (name.equalsIgnoreCase(TAG_NAME_ITEM)) { // name: item
                                                        // Same as a container, but typed CONTENTS_TYPE_ITEM,
                                                        // with its own id, parent id and a reset art rank.
                                                        data = new ContentsData(ContentsData.CONTENTS_TYPE_ITEM); // new contents
                                                        data.setId(parser.getAttributeValue(null, ATTRIBUTE_NAME_ID));
                                                        data.setParentId(parser.getAttributeValue(null, ATTRIBUTE_NAME_PARENT_ID));
                                                        MyLog.d(false, TAG, "ITEM");
                                                        MyLog.d(false, TAG, "ID : " + data.getId());
                                                        MyLog.d(false, TAG, "PARENT ID : " + data.getParentId());
                                                        albumArtIconLevel = 0;
                                                } else if (name.equalsIgnoreCase(TAG_NAME_TITLE)) { // name: title
                                                        // nextText returns the element text and leaves the
                                                        // parser on the title end tag; a later title tag in
                                                        // the same entry overwrites this one.
                                                        String setText = parser.nextText();
                                                        data.setTitle(setText);
                                                        MyLog.d(false, TAG, "TITLE : " + data.getTitle());
                                                } else if (name.equalsIgnoreCase(TAG_NAME_DATE)) { // name: date
                                                        // Example: "2011-08-08T09:01:15" becomes "2011-08-08
                                                        // 09:01:15" and splits on "-" into "2011", "08", "08
                                                        // 09:01:15", setting the year to "2011". A date-only
                                                        // "2011-08-08" also gives three parts. An offset
                                                        // such as "-05:00" adds a fourth part, and the year
                                                        // is still set. A bare "2011" gives one, so the year
                                                        // is left unset. Every "T" is replaced, not only the
                                                        // separator.
                                                        String setDate = parser.nextText();
                                                        // 2011-08-08T09:01:15

                                                        if (setDate != null) {
                                                                // 2011-08-08 09:01:15
                                                                setDate = setDate.replaceAll("T", " ");

                                                                // 2011
                                                                // 08
                                                                // 08 09:01:15
                                                                String[] setTmpDate = setDate.split("-");
                                                                if (setTmpDate != null && setTmpDate.length >= 3) {
                                                                        // 2011
                                                                        data.setYear(setTmpDate[0]);
                                                                }
                                                        }
                                                        // The date is stored after the T replacement even
                                                        // when the year check fails, so a bare "2011" is
                                                        // still kept as the date with no year set.
                                                        data.setDate(setDate);
                                                        MyLog.d(false, TAG, "DATE : " + data.getDate());
                                                } else if (name.equalsIgnoreCase(TAG_NAME_ALBUM)) { // name: album
                                                        String setText = parser.nextText();
                                                        if (setText != null) {
                                                                // A later album tag in the same entry overwrites the
                                                                // earlier value.
                                                                data.setAlbum(setText);
                                                                MyLog.d(false, TAG, "ALBUM : " + data.getAlbum());
                                                        }
                                                } else if (name.equalsIgnoreCase(TAG_NAME_ALBUM_ARTIST)) { // name: albumArtist
                                                        String setText = parser.nextText();
                                                        if (setText != null) {
                                                                // albumArtist fills the artist field, and a later
                                                                // albumArtist overwrites it; the artist tag never
                                                                // writes this field.
                                                                data.setArtist(setText);
                                                        }
                                                } else if (name.equalsIgnoreCase(TAG_NAME_ARTIST)) { // name : artist
                                                        String setText = parser.nextText();
                                                        if (setText != null) {
                                                                // Only the first artist tag is kept as the track
                                                                // artist. For example, artist tags A then B give a
                                                                // track artist of A, because B finds the field
                                                                // already set.
                                                                if (data.getTrackArtist() == null) {
                                                                        data.setTrackArtist(setText);
                                                                }
                                                        }
                                                } else if (name.equalsIgnoreCase(TAG_NAME_ALBUM_ART_URI)) { // name: albumArtURI
                                                        // The profile attribute must be read before
                                                        // nextText, because attributes are only available
                                                        // while the parser sits on the start tag. The DLNA
                                                        // namespace is tried first with a trailing slash and
                                                        // then without.
                                                        String profileID = parser.getAttributeValue(NAME_SPACE_DLNA, ATTRIBUTE_NAME_PROFILEID);

                                                        if (profileID == null) {
                                                                profileID = parser.getAttributeValue(NAME_SPACE_DLNA2, ATTRIBUTE_NAME_PROFILEID);
                                                        }

                                                        String albumArt = parser.nextText();
                                                        if (albumArt != null) {
                                                                if (profileID != null) {
                                                                        // For containers only the thumbnail profiles JPEG_TN
                                                                        // and PNG_TN matter, and they set just the list URI.
                                                                        // Other profiles, and art without a profile, are
                                                                        // ignored.
                                                                        if (data.isContainer()) {
                                                                                if (profileID.equals("JPEG_TN") || profileID.equals("PNG_TN")) {
                                                                                        data.setAlbumArtUriForList(albumArt);
                                                                                }
                                                                        } else {
                                                                                // For items a thumbnail sets the list URI whatever
                                                                                // the rank, so the last TN entry wins for the list.
                                                                                if (profileID.equals("JPEG_TN") || profileID.equals("PNG_TN")) {
                                                                                        data.setAlbumArtUriForList(albumArt);
                                                                                }

                                                                                // The rank keeps the largest profile seen: TN is 1,
                                                                                // SM 2, MED 3, LRG 4, and a URI replaces the current
                                                                                // one only when its rank is higher. Example: TN sets
                                                                                // rank 1, then MED sets 3, then a later SM is
                                                                                // skipped because 3 is not below 2, so the MED URI
                                                                                // stays. Any other profile leaves the art unchanged.
                                                                                if (albumArtIconLevel < 1
                                                                                                && (profileID.equals("JPEG_TN") || profileID.equals("PNG_TN"))) {
                                                                                        data.setAlbumArtURI(albumArt);

                                                                                        albumArtIconLevel = 1;
                                                                                } else if (albumArtIconLevel < 2
                                                                                                && (profileID.equals("JPEG_SM") || profileID.equals("PNG_SM"))) {
                                                                                        data.setAlbumArtURI(albumArt);
                                                                                        albumArtIconLevel = 2;
                                                                                } else if (albumArtIconLevel < 3
                                                                                                && (profileID.equals("JPEG_MED") || profileID.equals("PNG_MED"))) {
                                                                                        data.setAlbumArtURI(albumArt);
                                                                                        albumArtIconLevel = 3;
                                                                                } else if (albumArtIconLevel < 4
                                                                                                && (profileID.equals("JPEG_LRG") || profileID.equals("PNG_LRG"))) {
                                                                                        data.setAlbumArtURI(albumArt);
                                                                                        albumArtIconLevel = 4;
                                                                                }
                                                                        }
                                                                } else {
                                                                        // Art with no profile on an item always replaces the
                                                                        // current URI and sets rank 5. That rank is above
                                                                        // every profile check, so no later profiled art
                                                                        // replaces it, though another URI without a profile
                                                                        // still would.
                                                                        if (data.isContainer() == false) {
                                                                                data.setAlbumArtURI(albumArt);
                                                                                albumArtIconLevel = 5;
                                                                        }
                                                                }
                                                        }

                                                        if (profileID != null && albumArt != null) {
                                                                MyLog.d(false, TAG, "profileID : " + profileID);
                                                                MyLog.d(false, TAG, "albumArtURI : " + albumArt);
                                                        } else {
                                                                if (profileID == null) {
                                                                        MyLog.d(false, TAG, "profileID : null");
                                                                } else {
                                                                        MyLog.d(false, TAG, "profileID : " + profileID);
                                                                }
                                                                if (albumArt == null) {
                                                                        MyLog.d(false, TAG, "albumArtURI : null");
                                                                } else {
                                                                        MyLog.d(false, TAG, "albumArtURI : " + albumArt);
                                                                }
                                                        }
                                                } else if (name.equalsIgnoreCase(TAG_NAME_RES)) { // name: res

                                                        // Each res element becomes one ContentsItemResData
                                                        // appended to the entry, so an item can carry
                                                        // several resources in document order. Every
                                                        // attribute is read with no namespace and is null
                                                        // when missing. They are read before nextText for
                                                        // the same reason as the profile attribute, and the
                                                        // element text becomes the content URI.
                                                        ContentsItemResData resData = new ContentsItemResData();
                                                        resData.setDuration(parser.getAttributeValue(null, ATTRIBUTE_NAME_DURATION));
                                                        resData.setContentSize(parser.getAttributeValue(null, ATTRIBUTE_NAME_SIZE));
                                                        resData.setBitrate(parser.getAttributeValue(null, ATTRIBUTE_BITRATE));
                                                        resData.setSampleFrequency(parser.getAttributeValue(null, ATTRIBUTE_FREQUENCY));
                                                        resData.setBitsPerSample(parser.getAttributeValue(null, ATTRIBUTE_BIT));
                                                        resData.setResolution(parser.getAttributeValue(null, ATTRIBUTE_RESOLUTION));
                                                        resData.setProtocolInfo(parser.getAttributeValue(null, ATTRIBUTE_NAME_PROTOCOL_INFO));
                                                        resData.setContentUri(parser.nextText());
                                                        data.addResData(resData);

                                                        MyLog.d(false, TAG, "PROTOCOL INFO : " + resData.getProtocolInfo());
                                                        MyLog.d(false, TAG, "MIME TYPE : " + resData.getMimeType());
                                                        MyLog.d(false, TAG, "DURATION : " + resData.getDuration());
                                                        MyLog.d(false, TAG, "SIZE : " + resData.getContentSize());
                                                        MyLog.d(false, TAG, "CONTENT URL : " + resData.getContentUri());
                                                } else if (name.equalsIgnoreCase(TAG_NAME_CLASS)) { // name: class
                                                        // The class is matched case-insensitively by prefix,
                                                        // so "object.item.audioItem.musicTrack" counts as
                                                        // audio. Any other class leaves mContentsClass at
                                                        // its default 0, which is the value of
                                                        // CONTENTS_CLASS_VIDEO.
                                                        String setClass = parser.nextText();
                                                        if (setClass.toUpperCase(Locale.getDefault()).startsWith(
                                                                        ELEMENT_CLASS_AUDIO.toUpperCase(Locale.getDefault()))) {
                                                                data.setContentsClass(ContentsData.CONTENTS_CLASS_AUDIO);
                                                                MyLog.d(false, TAG, "CLASS : AUDIO_CLASS");
                                                        } else if (setClass.toUpperCase(Locale.getDefault()).startsWith(
                                                                        ELEMENT_CLASS_ALBUM.toUpperCase(Locale.getDefault()))) {
                                                                data.setContentsClass(ContentsData.CONTENTS_CLASS_ALBUM);
                                                                MyLog.d(false, TAG, "CLASS : ALBUM_CLASS");
                                                        }
                                                } else if (name.equalsIgnoreCase(TAG_NAME_GENRE)) { // name: genre
                                                        String setGenre = parser.nextText();
                                                        if (setGenre != null) {
                                                                // Only the first genre is stored; later genre tags
                                                                // are logged but do not change the entry.
                                                                if (data.getGenre() == null) {
                                                                        data.setGenre(setGenre);
                                                                }
                                                                MyLog.d(false, TAG, "GENRE : " + setGenre);
                                                        }
                                                }

                                                break;
                                        }

                                        // END TAG
                                        case XmlPullParser.END_TAG: {
                                                // Get tag name
                                                //
                                                name = parser.getName();

                                                // Closing a container or item appends the current
                                                // entry. Other end tags add nothing, and those
                                                // consumed by nextText are never seen here.
                                                if (name.equalsIgnoreCase(TAG_NAME_CONTAINER) || name.equalsIgnoreCase(TAG_NAME_ITEM)) {
                                                        contentsDataList.add(data);
                                                }
                                        }

                                }
                                // next event
                                eventType = parser.next();
                        }
                } catch (XmlPullParserException e) {
                        // A parse error partway through is logged and stops the loop, but parse
                        // still returns the entries completed so far instead of null. nextText
                        // raises this error when an element holds child elements.
                        MyLog.e(false, TAG, "XmlPullParserException text is empty?" + e);
                } catch (IOException e) {
                        MyLog.e(false, TAG, "IOException");
                        // An I/O error discards any entries already collected and returns null.
                        return null;
                }
                // An XML string that parses but holds no container or item gives an empty list.
                return contentsDataList;
        }
}
