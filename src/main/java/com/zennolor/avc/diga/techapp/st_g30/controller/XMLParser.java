/*
 * Turns XML reply strings from the device into typed response objects using the JDK DOM parser.
 * Every parseG30 method follows the same path: getDomElement builds a Document, the first reply
 * element found anywhere in it becomes the target, and getValue or its Integer, Double and Long
 * variants read child tag text into the response's setters. Nested album, track and item elements
 * are looped into ArrayLists. Those methods return null only for null input; a parse failure or an
 * absent reply yields a fresh object with its fields left unset. All members are static and keep
 * no state between calls besides the reply tag constant.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.TrackRipStatusInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_AccSetting;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DHCP;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContentDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetState;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Proxy;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBRestoreList;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses XML reply strings from the device into response objects.
 */
public class XMLParser {

    /**
     * Tag name that the parse methods treat as the top of a reply. It is found with
     * doc.getElementsByTagName, so the first reply element anywhere in the document is used, not
     * necessarily the document root.
     */
    private static final String KEY_REPLY      = "reply";

    /**
     * Parses the XML string into a G30Res_Base object.
     * @param xml
     * @return G30Res_Base, or null if xml is null
     */
    public static G30Res_Base parseG30Res_Base( String xml ) {

        // Only null input gives null here. Unparseable XML still returns the object built below,
        // so a missing string and a bad reply are told apart by null versus an object with result
        // unset.
        if ( xml == null ) {
            return null;
        }

        // Created before parsing so that a failed parse or a missing reply tag still returns an
        // object, just with result unset.
        G30Res_Base g30Res = new G30Res_Base();

        Document doc;
        doc = getDomElement( xml );


        if ( doc != null ) {
            // Searches the whole document in order. If several reply elements exist only the first
            // is read, and an empty list leaves result unset.
            NodeList nlReply = doc.getElementsByTagName( KEY_REPLY );
            Element target;
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                // getValue returns null when the result tag is missing and "" when it is present
                // but empty, as in <result/>.
                g30Res.setResult( getValue( target , "result" ) );
            }
        }
        return g30Res;
    }

    /**
     * Reads result, user and a device auth key. The key can arrive under one of three tag names,
     * which are tried in a fixed order.
     */
    public static G30Response_AccSetting parseG30Response_AccSetting( String xml ) {
        if ( xml == null ) {
            return null;
        }

        G30Response_AccSetting res = new G30Response_AccSetting();
        Document doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );

            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                res.setUser( getValue( target , "user" ) );
                // Tag matching is exact, so dev_auth_keyuser is looked up first and a lookup for
                // it does not also match a dev_auth_key tag.
                res.setDev_auth_keyuser( getValue( target , "dev_auth_keyuser" ) );
                // Falls back when the first tag is missing (null) or present but empty (""). For
                // example, <dev_auth_keyuser/> followed by <dev_auth_key>k</dev_auth_key> yields
                // k.
                if ( ( res.getDev_auth_keyuser() == null ) || res.getDev_auth_keyuser().isEmpty() ) {
                    res.setDev_auth_keyuser( getValue( target , "dev_auth_key" ) );
                }
                // Third attempt. The field then keeps whatever the dev_auth_key_valid lookup
                // returned: null if that tag is absent, or "" if it is an empty tag.
                if ( ( res.getDev_auth_keyuser() == null ) || res.getDev_auth_keyuser().isEmpty() ) {
                    res.setDev_auth_keyuser( getValue( target , "dev_auth_key_valid" ) );
                }
            }
        }
        return res;
    }

    /**
     * Reads result and status as text and passes the five address fields through
     * STG30Util.ipToInt, storing whatever Integer it returns.
     */
    public static G30Response_DHCP parseG30Response_DHCP( String xml ) {
        if ( xml == null ) {
            return null;
        }

        G30Response_DHCP res = new G30Response_DHCP();
        NodeList nlReply;
        Element target;
        Document doc = getDomElement( xml );
        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                String result = getValue( target , "result" );
                String status = getValue( target , "status" );
                // A missing address tag reaches ipToInt as null and an empty one as "". What is
                // stored then depends on ipToInt.
                Integer ip = STG30Util.ipToInt( getValue( target , "ip" ) );
                Integer subnetmask = STG30Util.ipToInt( getValue( target , "subnetmask" ) );
                Integer gateway = STG30Util.ipToInt( getValue( target , "gateway" ) );
                Integer primary_dns = STG30Util.ipToInt( getValue( target , "primary_dns" ) );
                Integer secondary_dns = STG30Util.ipToInt( getValue( target , "secondary_dns" ) );

                res.setResult( result );
                res.setStatus( status );
                res.setIp( ip );
                res.setSubnetMask( subnetmask );
                res.setGateway( gateway );
                res.setPrimary_dns( primary_dns );
                res.setSecondary_dns( secondary_dns );
            }
        }
        return res;
    }

    /**
     * Reads result, status and proxy address as text. The port number goes through the same
     * STG30Util.ipToInt helper used for addresses, so its stored form follows that helper.
     */
    public static G30Response_Proxy parseG30Response_Proxy( String xml ) {
        if ( xml == null ) {
            return null;
        }

        G30Response_Proxy res = new G30Response_Proxy();
        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );
                res.setStatus( getValue( target , "status" ) );
                res.setProxy_address( getValue( target , "proxy_address" ) );


                Integer portNumber = STG30Util.ipToInt( getValue( target , "port_number" ) );
                res.setPort_number( portNumber );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_GetSetup parseG30Response_GetSettup( String xml ) {
        // Copies ten reply-level tags (result, locale, name, output type, level, software version,
        // model, destination, LAN speed and enc_lvl) unconverted. All values stay strings, so any
        // numeric conversion is left to the caller.
        if ( xml == null ) {
            return null;
        }

        G30Response_GetSetup res = new G30Response_GetSetup();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                res.setLocale( getValue( target , "locale" ) );
                res.setName( getValue( target , "name" ) );
                res.setOutput_type( getValue( target , "output_type" ) );
                res.setLevel( getValue( target , "level" ) );
                res.setSw_version( getValue( target , "sw_version" ) );
                res.setModel( getValue( target , "model" ) );
                res.setDestination( getValue( target , "destination" ) );
                res.setLan_speed( getValue( target , "lan_speed" ) );
                res.setEnc_lvl( getValue( target , "enc_lvl" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_GetState parseG30Response_GetState( String xml ) {
        // Copies result, MAC address, total and remaining space, DAC connection and USB id as raw
        // strings. The space values are not converted to numbers here.
        if ( xml == null ) {
            return null;
        }

        G30Response_GetState res = new G30Response_GetState();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                res.setMac_addr( getValue( target , "mac_addr" ) );
                res.setTotal_space( getValue( target , "total_space" ) );
                res.setRemain_space( getValue( target , "remain_space" ) );
                res.setDac_connect( getValue( target , "dac_connect" ) );

                res.setUsb_id( getValue( target , "usb_id" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_GetOperationStatus parseG30Response_GetOperationStatus( String xml ) {
        // Copies result plus eight per-function status strings (ripping, import, backup, restore,
        // eonkyo, ttrack, USB DAC and USB HDD) exactly as they appear in the reply.
        if ( xml == null ) {
            return null;
        }

        G30Response_GetOperationStatus res = new G30Response_GetOperationStatus();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                res.setRipping_status( getValue( target , "ripping_status" ) );
                res.setImport_status( getValue( target , "import_status" ) );
                res.setBackup_status( getValue( target , "backup_status" ) );
                res.setRestore_status( getValue( target , "restore_status" ) );
                res.setEonkyo_status( getValue( target , "eonkyo_status" ) );
                res.setTtrack_status( getValue( target , "ttrack_status" ) );
                res.setUsb_dac_status( getValue( target , "usb_dac_status" ) );

                res.setUsb_hdd_status( getValue( target , "usb_hdd_status" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_ProgressStatus parseG30Response_ProgressStatus( String xml ) {

        // Mixes plain text fields, an Integer sequence id and two Double progress values read from
        // a nested progress element.
        if ( xml == null ) {
            return null;
        }

        G30Response_ProgressStatus res = new G30Response_ProgressStatus();
        NodeList nlReply;
        NodeList nlProgress;
        Element target;
        Element targetProgress;
        Document doc;
        doc = getDomElement( xml );

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                // The reply tag play_status is stored through setPlayfunc_status. Renaming either
                // side must keep this mapping.
                res.setPlayfunc_status( getValue( target , "play_status" ) );
                res.setFunc_status( getValue( target , "func_status" ) );
                res.setImport_name( getValue( target , "import_name" ) );

                Integer seq_id;
                // getIntegerValue yields null for a missing or non-integer seq_id. For example,
                // "7" gives 7, but "7.0" or " 7" gives null.
                seq_id = getIntegerValue( target , "seq_id" );
                res.setSeqID( seq_id );

                // target.getElementsByTagName searches all descendants, so a progress element
                // nested at any depth under reply is found. Only the first one is used.
                nlProgress = target.getElementsByTagName( "progress" );
                // item(0) on an empty list returns null, and the check below then leaves both
                // progress values unset.
                targetProgress = (Element)nlProgress.item( 0 );
                if ( targetProgress != null ) {
                    // Doubles accept fractions: current 12.5 and total 50 give 12.5 and 50.0. A
                    // non-numeric value gives null.
                    res.setCurrent_progress( getDoubleValue( targetProgress , "current" ) );

                    res.setTotal_progress( getDoubleValue( targetProgress , "total" ) );
                }

                res.setFolder_name( getValue( target , "folder_name" ) );
                res.setFile_num( getValue( target , "file_num" ) );
                res.setFolder_num( getValue( target , "folder_num" ) );

                // Audio format fields are kept as text here, unlike the track parsers, which
                // convert bitrate, sample bits and sample rate to Integer.
                res.setCodec( getValue( target , "codec" ) );
                res.setBitrate( getValue( target , "bitrate" ) );
                res.setBitPerSample( getValue( target , "sample_bits" ) );
                res.setSampleRate( getValue( target , "sample_rate" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_RipingCD_AlbumDetail parseG30Response_RipingCD_AlbumDetail( String xml ) {

        // Reads one album's id and builds a list of its tracks, each with text tags plus Integer
        // and Long audio details.
        if ( xml == null ) {
            return null;
        }

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlAlbumInf;
        Element target;
        Element targetAlbumInf;

        G30Response_RipingCD_AlbumDetail res = new G30Response_RipingCD_AlbumDetail();

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );

                // Only the first album_inf is used. With none, the album id and track list stay
                // unset while result is still set.
                nlAlbumInf = target.getElementsByTagName( "album_inf" );
                if ( nlAlbumInf != null ) {
                    if ( nlAlbumInf.getLength() > 0 ) {
                        targetAlbumInf = (Element)nlAlbumInf.item( 0 );


                        Integer id;
                        // getValue searches all descendants in document order, so the album's own
                        // id tag has to come before its track_inf children. Otherwise the first
                        // track's id is read as the album id.
                        id = getIntegerValue( targetAlbumInf , "id" );
                        res.setAlbumID( id );


                        // getElementsByTagName gives an empty list when there are no tracks, so an
                        // album without track_inf still gets an empty track array.
                        NodeList nlTrack = targetAlbumInf.getElementsByTagName( "track_inf" );
                        if ( nlTrack != null ) {

                            Element targetTrack;

                            ArrayList<G30Response_RipingCD_TrackInfo> trackList = new ArrayList<G30Response_RipingCD_TrackInfo>();
                            int nSize = nlTrack.getLength();
                            for ( int i = 0 ; i < nSize ; i++ ) {
                                // Each track's fields are read relative to its own track_inf
                                // element, so tags from sibling tracks are not picked up.
                                targetTrack = (Element)nlTrack.item( i );
                                G30Response_RipingCD_TrackInfo trackinfo = new G30Response_RipingCD_TrackInfo();


                                Integer trackID;
                                // Integer fields are null when the tag is missing, empty or not a
                                // plain integer. For example, sample_rate "44100" gives 44100,
                                // while "44.1" gives null.
                                trackID = getIntegerValue( targetTrack , "id" );
                                trackinfo.setID( trackID );

                                trackinfo.setTitle( getValue( targetTrack , "title" ) );
                                trackinfo.setArtist( getValue( targetTrack , "artist" ) );
                                trackinfo.setAlbumTitle( getValue( targetTrack , "album_title" ) );
                                trackinfo.setAlbumArtist( getValue( targetTrack , "album_artist" ) );
                                trackinfo.setGenre( getValue( targetTrack , "genre" ) );
                                trackinfo.setYear( getValue( targetTrack , "year" ) );


                                Integer sampleNo;
                                sampleNo = getIntegerValue( targetTrack , "sample_num" );
                                trackinfo.setSamplesNo( sampleNo );


                                Integer bitrate;
                                bitrate = getIntegerValue( targetTrack , "bitrate" );
                                trackinfo.setBitrate( bitrate );


                                Integer sampleBits;
                                sampleBits = getIntegerValue( targetTrack , "sample_bits" );
                                trackinfo.setSampleBit( sampleBits );


                                Integer sampleRate;
                                sampleRate = getIntegerValue( targetTrack , "sample_rate" );
                                trackinfo.setSampleRate( sampleRate );


                                Long playbackTime;
                                // playback_time is read as Long, so values beyond the Integer
                                // range still parse. Non-numeric text gives null.
                                playbackTime = getLongValue( targetTrack , "playback_time" );
                                trackinfo.setPlaybackTime( playbackTime );

                                trackList.add( trackinfo );
                            }
                            // The list is set even when empty, so a non-null empty track array
                            // means the album element had no track_inf.
                            res.setTrackArray( trackList );
                        }
                    }
                }
            }
        }
        return res;
    }


    /** Parsing */
    public static G30Response_TrackInfo parseG30Response_TrackInfo( String xml ) {
        // Reads the first track_inf under reply into a flat response, with -1 marking a missing
        // id.
        if ( xml == null ) {
            return null;
        }

        G30Response_TrackInfo res = new G30Response_TrackInfo();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlTrackInf;
        Element target;
        Element targetTrackInf;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                nlTrackInf = target.getElementsByTagName( "track_inf" );
                if ( nlTrackInf != null ) {
                    if ( nlTrackInf.getLength() > 0 ) {
                        targetTrackInf = (Element)nlTrackInf.item( 0 );

                        // The raw text is checked first so that an absent or blank id becomes -1
                        // rather than null.
                        String idValue = getValue( targetTrackInf , "id" );
                        if ( ( idValue != null ) && ( idValue.trim().length() > 0 ) ) {
                            // getIntegerValue does not trim, so an id such as " 5 " passes the
                            // trimmed check above but still stores null, while "5" stores 5.
                            Integer id = getIntegerValue( targetTrackInf , "id" );
                            res.setID( id );
                        }
                        else {
                            res.setID( -1 );
                        }
                        res.setTitle( getValue( targetTrackInf , "title" ) );
                        res.setArtist( getValue( targetTrackInf , "artist" ) );
                        res.setAlbumTitle( getValue( targetTrackInf , "album_title" ) );
                        res.setAlbumArtist( getValue( targetTrackInf , "album_artist" ) );
                        res.setGenre( getValue( targetTrackInf , "genre" ) );
                        res.setYear( getValue( targetTrackInf , "year" ) );
                        // Audio numbers become Integers, null for missing or non-integer text.
                        // Unlike the CD track parsers, no playback time is read, and a file format
                        // string is.
                        res.setSamplesNo( getIntegerValue( targetTrackInf , "sample_num" ) );
                        res.setSampleBit( getIntegerValue( targetTrackInf , "sample_bits" ) );
                        res.setSampleRate( getIntegerValue( targetTrackInf , "sample_rate" ) );
                        res.setBitrate( getIntegerValue( targetTrackInf , "bitrate" ) );
                        res.setFileFormat( getValue( targetTrackInf , "file_format" ) );
                    }
                }
            }
        }

        return res;
    }


    /** Parsing */
    public static G30Response_RipingCD_AlbumList parseG30Response_RipingCD_AlbumList( String xml ) {
        // Builds the full album list: a reported count, then one AlbumInfo per album_inf, each
        // carrying its own track list.
        if ( xml == null ) {
            return null;
        }

        G30Response_RipingCD_AlbumList res = new G30Response_RipingCD_AlbumList();

        Document doc;
        doc = getDomElement( xml );

        if ( doc != null ) {
            NodeList nlReply;
            NodeList nlAlbumInf;
            NodeList nlTracInf;
            Element target;
            Element targetAlbumInf;
            Element targetTrackInf;

            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {

                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );

                Integer albumNum;
                // album_num is stored as reported and is not compared with the number of album_inf
                // elements actually parsed.
                albumNum = getIntegerValue( target , "album_num" );
                res.setAlbum_num( albumNum );

                // Collects album_inf elements nested at any depth under reply, in document order.
                nlAlbumInf = target.getElementsByTagName( "album_inf" );
                if ( nlAlbumInf != null ) {

                    ArrayList<AlbumInfo> arrlyAlbum = new ArrayList<AlbumInfo>();

                    int nSize = nlAlbumInf.getLength();
                    for ( int i = 0 ; i < nSize ; i++ ) {
                        targetAlbumInf = (Element)nlAlbumInf.item( i );
                        AlbumInfo albumInf = new AlbumInfo();


                        Integer id;
                        // As with the album detail reply, the album's own id has to come before
                        // its nested track ids in document order to be the one read.
                        id = getIntegerValue( targetAlbumInf , "id" );
                        albumInf.setId( id );
                        // Albums use the same album_title and album_artist tag names as their
                        // tracks, so the first such tag in document order under the album is read.
                        albumInf.setTitleName( getValue( targetAlbumInf , "album_title" ) );
                        albumInf.setArtist( getValue( targetAlbumInf , "album_artist" ) );

                        // track_num is stored as reported. The track array below is built from the
                        // track_inf elements present, which may differ in count.
                        Integer trackNum = getIntegerValue( targetAlbumInf , "track_num" );
                        albumInf.setTrack_num( trackNum );

                        nlTracInf = targetAlbumInf.getElementsByTagName( "track_inf" );
                        if ( nlTracInf != null ) {
                            ArrayList<G30Response_RipingCD_TrackInfo> trackList = new ArrayList<G30Response_RipingCD_TrackInfo>();

                            int nTrackSize = nlTracInf.getLength();
                            // This inner loop matches parseG30Response_RipingCD_AlbumDetail field
                            // for field, so a change to track parsing belongs in both.
                            for ( int j = 0 ; j < nTrackSize ; j++ ) {
                                targetTrackInf = (Element)nlTracInf.item( j );
                                G30Response_RipingCD_TrackInfo trackinf = new G30Response_RipingCD_TrackInfo();


                                Integer trackID;
                                trackID = getIntegerValue( targetTrackInf , "id" );
                                trackinf.setID( trackID );

                                trackinf.setTitle( getValue( targetTrackInf , "title" ) );
                                trackinf.setArtist( getValue( targetTrackInf , "artist" ) );
                                trackinf.setAlbumTitle( getValue( targetTrackInf , "album_title" ) );
                                trackinf.setAlbumArtist( getValue( targetTrackInf , "album_artist" ) );
                                trackinf.setGenre( getValue( targetTrackInf , "genre" ) );
                                trackinf.setYear( getValue( targetTrackInf , "year" ) );


                                Integer sampleNo;
                                sampleNo = getIntegerValue( targetTrackInf , "sample_num" );
                                trackinf.setSamplesNo( sampleNo );


                                Integer bitrate;
                                bitrate = getIntegerValue( targetTrackInf , "bitrate" );
                                trackinf.setBitrate( bitrate );


                                Integer sampleBits;
                                sampleBits = getIntegerValue( targetTrackInf , "sample_bits" );
                                trackinf.setSampleBit( sampleBits );


                                Integer sampleRate;
                                sampleRate = getIntegerValue( targetTrackInf , "sample_rate" );
                                trackinf.setSampleRate( sampleRate );


                                Long playbackTime;
                                playbackTime = getLongValue( targetTrackInf , "playback_time" );
                                trackinf.setPlaybackTime( playbackTime );

                                trackList.add( trackinf );
                            }
                            albumInf.setTrackArray( trackList );
                        }

                        // Each album is added only after its tracks are attached, so albumInf is
                        // complete when it enters the list.
                        arrlyAlbum.add( albumInf );
                    }
                    res.setAlbumList( arrlyAlbum );
                }
            }
        }

        return res;
    }

    /** Parsing */
    public static G30Response_RipingCD_Status parseG30Response_RipingCD_Status( String xml ) {
        // Reads the overall ripping status, album id and track count, then a per-track list of
        // progress, track id and bit_perfect value.
        if ( xml == null ) {
            return null;
        }

        G30Response_RipingCD_Status res = new G30Response_RipingCD_Status();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );

                res.setResult( getValue( target , "result" ) );
                res.setRipping_status( getValue( target , "ripping_status" ) );

                Integer albumID = getIntegerValue( target , "album_id" );
                res.setAlbum_id( albumID );

                Integer trackNum = getIntegerValue( target , "track_num" );
                res.setTrack_num( trackNum );

                NodeList nlTrackInf = target.getElementsByTagName( "track_inf" );
                if ( nlTrackInf != null ) {
                    // The try covers the whole loop. If any step throws, the stack trace is
                    // printed and the track list is not set at all, while result, status, album id
                    // and track count stay filled.
                    try {
                        ArrayList<TrackRipStatusInfo> listTrackInfo = new ArrayList<TrackRipStatusInfo>();
                        int size = nlTrackInf.getLength();
                        Element targetTrackInf;
                        TrackRipStatusInfo TrackRipStatusInfo;
                        NodeList nlProgress;
                        Element targetProgress;
                        for ( int i = 0 ; i < size ; i++ ) {

                            targetTrackInf = (Element)nlTrackInf.item( i );

                            TrackRipStatusInfo = new TrackRipStatusInfo();
                            // Progress is searched within each track_inf, so each track gets its
                            // own current and total pair.
                            nlProgress = targetTrackInf.getElementsByTagName( "progress" );

                            if ( nlProgress != null ) {
                                // With no progress element, item(0) is null and getDoubleValue
                                // returns null for a null element, so both values become null
                                // without an exception.
                                targetProgress = (Element)nlProgress.item( 0 );
                                TrackRipStatusInfo
                                        .setProgress_current( getDoubleValue( targetProgress , "current" ) );
                                TrackRipStatusInfo
                                        .setProgress_total( getDoubleValue( targetProgress , "total" ) );

                            }

                            // A missing or blank track_id is replaced by "-1" before parsing, so
                            // such tracks get id -1.
                            String trackID = getValue( targetTrackInf , "track_id" );
                            if ( ( trackID == null ) || trackID.trim().isEmpty() ) {
                                trackID = "-1";
                            }
                            // Integer.parseInt does not trim. An id like "3" gives 3, but " 3" or
                            // "3a" throws NumberFormatException, which ends the loop in the catch
                            // below and drops the whole list.
                            TrackRipStatusInfo.setTrack_id( Integer.parseInt( trackID ) );


                            // bit_perfect is kept as raw text rather than passed through
                            // getBooleanValue.
                            TrackRipStatusInfo
                                    .setBit_perfect( getValue( targetTrackInf , "bit_perfect" ) );
                            listTrackInfo.add( TrackRipStatusInfo );
                        }
                        res.setTrackInfoArray( listTrackInfo );
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_RipingCD_AlbumJacket parseG30Response_RipingCD_AlbumJacket( String xml ) {
        // Reads result plus the album id and jacket value from the first album_inf.
        if ( xml == null ) {
            return null;
        }

        G30Response_RipingCD_AlbumJacket res = new G30Response_RipingCD_AlbumJacket();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlAlbumInf;
        Element target;
        Element targetAlbumInf;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );

                // With no album_inf, item(0) is null, and both helpers return null for a null
                // element, so album id and jacket stay null.
                nlAlbumInf = target.getElementsByTagName( "album_inf" );
                targetAlbumInf = (Element)nlAlbumInf.item( 0 );


                Integer albumID = getIntegerValue( targetAlbumInf , "id" );
                res.setAlbumID( albumID );
                res.setJacketUrl( getValue( targetAlbumInf , "jacket" ) );
            }
        }
        return res;
    }


    /** Parsing */
    public static G30Response_Status parseG30Response_Status( String xml ) {
        // Copies seven reply-level text fields, including NTP server, firmware download status and
        // date/time, with no conversion.
        if ( xml == null ) {
            return null;
        }

        G30Response_Status res = new G30Response_Status();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );
                res.setStatus( getValue( target , "status" ) );
                res.setFunc_status( getValue( target , "func_status" ) );
                res.setFunc_state( getValue( target , "func_state" ) );
                res.setNtp_server( getValue( target , "ntp_server" ) );
                res.setFw_dl_status( getValue( target , "fw_dl_status" ) );
                res.setDate_time( getValue( target , "date_time" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_USBBrowseContent parseG30Response_USBBrowseContent( String xml ) {
        // Reads the total file count and one name/type entry per item element.
        if ( xml == null ) {
            return null;
        }

        G30Response_USBBrowseContent res = new G30Response_USBBrowseContent();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlItem;
        Element target;
        Element targetItem;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );
                // total_file is kept as reported and may differ from the number of item elements
                // listed.
                Integer totalFile = getIntegerValue( target , "total_file" );
                res.setTotal_file( totalFile );

                // Collects every item element under reply regardless of depth, in document order.
                nlItem = target.getElementsByTagName( "item" );
                if ( nlItem != null ) {
                    USBBrowseContent usbBrowseContentItem;
                    ArrayList<USBBrowseContent> usbArray = new ArrayList<USBBrowseContent>();
                    int nSize = nlItem.getLength();
                    for ( int i = 0 ; i < nSize ; i++ ) {

                        targetItem = (Element)nlItem.item( i );
                        usbBrowseContentItem = new USBBrowseContent();

                        usbBrowseContentItem.setName( getValue( targetItem , "name" ) );
                        usbBrowseContentItem.setType( getValue( targetItem , "type" ) );
                        usbArray.add( usbBrowseContentItem );
                    }
                    res.setUsbBrowseContents( usbArray );
                }
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_USBBackupRestoreInfo parseG30Response_USBBackupRestoreInfo( String xml ) {
        // Reads folder name, file count and folder count as text from the reply level.
        if ( xml == null ) {
            return null;
        }

        G30Response_USBBackupRestoreInfo res = new G30Response_USBBackupRestoreInfo();

        Document doc;
        doc = getDomElement( xml );

        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );

                res.setFolder_name( getValue( target , "folder_name" ) );
                res.setFile_num( getValue( target , "file_num" ) );
                res.setFolder_num( getValue( target , "folder_num" ) );
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_USBRestoreList parseG30Response_USBRestoreList( String xml ) {
        // Builds a list of backup/restore entries, reusing the single-entry response type for each
        // item element.
        if ( xml == null ) {
            return null;
        }
        G30Response_USBRestoreList res = new G30Response_USBRestoreList();


        Document doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlItem;
        Element target;
        Element targetItem;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {

                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );
                nlItem = target.getElementsByTagName( "item" );
                if ( nlItem != null ) {
                    G30Response_USBBackupRestoreInfo backupRestoreInfo;
                    ArrayList<G30Response_USBBackupRestoreInfo> backupRestoreInfoArray = new ArrayList<G30Response_USBBackupRestoreInfo>();
                    int nSize = nlItem.getLength();
                    for ( int i = 0 ; i < nSize ; i++ ) {

                        targetItem = (Element)nlItem.item( i );
                        // Each list entry has only its folder fields set. Its result stays unset
                        // because result is read once at reply level.
                        backupRestoreInfo = new G30Response_USBBackupRestoreInfo();

                        backupRestoreInfo
                                .setFolder_name( getValue( targetItem , "folder_name" ) );
                        backupRestoreInfo.setFile_num( getValue( targetItem , "file_num" ) );
                        backupRestoreInfo.setFolder_num( getValue( targetItem , "folder_num" ) );

                        backupRestoreInfoArray.add( backupRestoreInfo );
                    }
                    res.setUsbBackupRestoreInfos( backupRestoreInfoArray );
                }
            }
        }
        return res;
    }


    /** Parsing */
    public static G30Response_USBInfo parseG30Response_USBInfo( String xml ) {
        // Reads vendor id, product id and USB name from the first usb_inf, and attaches them only
        // when at least one is non-blank.
        if ( xml == null ) {
            return null;
        }

        G30Response_USBInfo res = new G30Response_USBInfo();

        Document doc;
        doc = getDomElement( xml );
        NodeList nlReply;
        NodeList nlUSBInfo;
        Element target;
        Element targetUSBInfo;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {

                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );
                nlUSBInfo = target.getElementsByTagName( "usb_inf" );
                if ( nlUSBInfo != null ) {
                    if ( nlUSBInfo.getLength() > 0 ) {

                        targetUSBInfo = (Element)nlUSBInfo.item( 0 );
                        USBInfo usbinf = new USBInfo();
                        String vendorID = getValue( targetUSBInfo , "vendor_id" );
                        usbinf.setVendorID( vendorID );
                        String productID = getValue( targetUSBInfo , "product_id" );
                        usbinf.setProductID( productID );
                        String usbName = getValue( targetUSBInfo , "usb_name" );
                        usbinf.setUSBName( usbName );

                        // vendor_id is compared without trim while the other two are trimmed, so a
                        // whitespace-only vendor id counts as present. If all three are empty or
                        // missing, the USB info stays unset.
                        if ( ( ( vendorID != null ) && !vendorID.equalsIgnoreCase( "" ) )
                                || ( ( productID != null ) && !productID.trim().equalsIgnoreCase( "" ) )
                                || ( ( usbName != null ) && !usbName.trim().equalsIgnoreCase( "" ) ) ) {
                            res.setUSBInfo( usbinf );
                        }
                    }
                }
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_DownloadHistoryContent parseG30Response_DownloadHistoryContent( String xml ) {
        // Handles two reply shapes, a count reply carrying num or a list of items. When num
        // parses, it takes priority.
        if ( xml == null ) {
            return null;
        }

        G30Response_DownloadHistoryContent res = new G30Response_DownloadHistoryContent();

        Document doc = getDomElement( xml );
        NodeList nlReply;
        Element target;
        Integer num;


        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );

                // When num parses as an integer, only the total is stored and items are ignored. A
                // non-integer num such as "abc" gives null and falls through to the list branch.
                num = getIntegerValue( target , "num" );
                if ( num != null ) {
                    res.setTotal_file( num );
                }
                else {
                    NodeList nlItem;
                    Element targetItem;
                    nlItem = target.getElementsByTagName( "item" );
                    // Each item becomes one entry; album_title is stored through setAlbum and
                    // date_time through setTime.
                    if ( nlItem != null ) {
                        DownloadHistoryContent downloadHistoryContent;
                        ArrayList<DownloadHistoryContent> downloadHistoryContentArray = new ArrayList<DownloadHistoryContent>();
                        int nSize = nlItem.getLength();
                        for ( int i = 0 ; i < nSize ; i++ ) {

                            targetItem = (Element)nlItem.item( i );
                            downloadHistoryContent = new DownloadHistoryContent();

                            downloadHistoryContent
                                    .setTitle( getValue( targetItem , "title" ) );
                            downloadHistoryContent.setArtist( getValue( targetItem , "artist" ) );
                            downloadHistoryContent.setAlbum( getValue( targetItem , "album_title" ) );
                            downloadHistoryContent.setTime( getValue( targetItem , "date_time" ) );

                            downloadHistoryContentArray.add( downloadHistoryContent );
                        }
                        res.setHistoryContents( downloadHistoryContentArray );
                    }
                    else {
                        // This branch builds a single entry from the reply-level no and file tags
                        // instead of from item elements.
                        DownloadHistoryContent downloadHistoryContent;
                        ArrayList<DownloadHistoryContent> downloadHistoryContentArray = new ArrayList<DownloadHistoryContent>();
                        downloadHistoryContent = new DownloadHistoryContent();

                        downloadHistoryContent
                                .setOrderNumber( getValue( target , "no" ) );
                        downloadHistoryContent.setFileName( getValue( target , "file" ) );

                        downloadHistoryContentArray.add( downloadHistoryContent );

                        res.setHistoryContents( downloadHistoryContentArray );
                    }

                }
            }
        }
        return res;
    }

    /** Parsing */
    public static G30Response_DownloadHistoryContentDetail parseG30Response_DownloadHistoryContentDetail( String xml ) {
        // Reads result plus the no and file tags as text, unconverted.
        if ( xml == null ) {
            return null;
        }

        G30Response_DownloadHistoryContentDetail res = new G30Response_DownloadHistoryContentDetail();
        Document doc;
        doc = getDomElement( xml );

        NodeList nlReply;
        Element target;

        if ( doc != null ) {
            nlReply = doc.getElementsByTagName( KEY_REPLY );
            if ( ( nlReply != null ) && ( nlReply.getLength() > 0 ) ) {
                target = (Element)nlReply.item( 0 );
                res.setResult( getValue( target , "result" ) );

                res.setNo( getValue( target , "no" ) );
                res.setFile( getValue( target , "file" ) );
            }
        }
        return res;
    }

    /**
     * Takes the value of the first ID attribute in the XML and formats its
     * first three characters as a version string "X.YY".
     */
    public static String parser_server_firmware( String xml ) {

        // Cuts everything after the first ID=" marker. xml must be non-null, since nothing checks
        // it before this call.
        String temp = xml.substring( xml.indexOf( "ID=\"" ) + 4 );
        // The value must be directly followed by ">. For example, <x ID="123"> gives 123, and if
        // no "> remains, indexOf returns -1 and substring throws.
        temp = temp.substring( 0 , temp.indexOf( "\">" ) );
        // Keeps only the first three characters: 123 becomes 1.23, and 1234 also becomes 1.23. A
        // value shorter than three characters throws StringIndexOutOfBoundsException.
        temp = temp.substring( 0 , 1 ) + "." + temp.substring( 1 , 3 );
        return temp;
    }

    /**
     * Parses an XML string into a DOM document.
     * 
     * @param xml
     *            XML string received from the device
     * @return org.w3c.dom.Document the parsed document, or null if it cannot be parsed
     */
    public static Document getDomElement( String xml ) {

        // Null input returns null, the same signal the parse methods get for malformed XML.
        if ( xml == null ) {
            return null;
        }

        Document doc = null;
        // A new factory and builder are created on every call, so no parser state is shared
        // between calls or threads.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep the parser from loading external entities and DTDs
        String[] externalFeatures = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        // setFeature throws ParserConfigurationException for features the implementation does not
        // recognise. Catching per feature lets the remaining ones still be applied.
        for ( String feature : externalFeatures ) {
            try {
                dbf.setFeature( feature , false );
            }
            catch ( ParserConfigurationException e ) {
                // feature not supported by this parser
            }
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A character stream over the string is used, so the text is parsed as already-decoded
            // characters and any encoding declaration in it does not change decoding.
            InputSource is = new InputSource();
            is.setCharacterStream( new StringReader( xml ) );
            doc = db.parse( is );

        }
        catch ( Exception e ) {
            // Any failure, whether builder setup or a malformed document, returns null. The parse
            // methods then return their response object with fields unset.
            return null;
        }
        return doc;
    }

    /**
     * Returns the value of the first text child of the node.
     * 
     * @param node
     *            the node to read
     * @return String the text value, "" if the node has no children, null otherwise
     */
    public static String getElementValue( Node node ) {

        // A null node, as from item(0) on an empty list, gives null, which getValue passes on to
        // mean a missing tag.
        if ( node == null ) {
            return null;
        }

        if ( node.hasChildNodes() ) {

            Node child = node.getFirstChild();

            // Scans past non-text children, so <x><!--c-->5</x> returns 5. Only the first text
            // node is returned.
            while ( child != null ) {
                if ( child.getNodeType() == Node.TEXT_NODE ) {
                    return child.getNodeValue();
                }
                child = child.getNextSibling();
            }
            // Children exist but none is a plain text node, as in an element holding only other
            // elements or only a CDATA section, so the result is null.
            return null;
        }

        // No children at all, as in <x/> or <x></x>, gives "", so an empty tag can be told apart
        // from a missing one.
        return "";
    }

    /**
     * Returns the text value of the first descendant element with the given tag name.
     * 
     * @param item
     *            element to search
     * @param str
     *            tag name
     * @return String the text value, or null
     */
    public static String getValue( Element item , String str ) {

        // A null element or name gives null, which lets callers pass item(0) from a possibly empty
        // list straight in.
        if ( ( item == null ) || ( str == null ) ) {
            return null;
        }

        // Searches all descendants in document order, not just direct children. The element itself
        // is not included.
        NodeList nlFound = item.getElementsByTagName( str );

        if ( nlFound == null ) {
            return null;
        }

        // item(0) is null when nothing matches, which getElementValue turns into null. Only the
        // first match counts.
        return getElementValue( nlFound.item( 0 ) );
    }

    /**
     * Returns the value of the named tag as an Integer, or null if it is missing or not a number.
     */
    public static Integer getIntegerValue( Element item , String key ) {

        Integer integerValue;

        if ( item == null ) {
            return null;
        }

        // A blank key is rejected before any lookup is made.
        if ( ( key == null ) || key.trim().isEmpty() ) {
            return null;
        }

        try {
            String temp = getValue( item , key );

            // A missing tag gives null here, and Integer.parseInt(null) throws
            // NumberFormatException. Missing, empty and non-numeric text therefore all end as
            // null: "12" gives 12, "12.0" gives null, and "3000000000" overflows and gives null.
            integerValue = Integer.parseInt( temp );

        }
        catch ( NumberFormatException e ) {
            return null;
        }

        return integerValue;
    }

    /**
     * Returns the value of the named tag as a Double, or null if it is missing or not a number.
     */
    public static Double getDoubleValue( Element item , String key ) {

        Double doubleValue;

        if ( item == null ) {
            return null;
        }

        if ( ( key == null ) || key.trim().isEmpty() ) {
            return null;
        }

        try {
            String temp = getValue( item , key );
            // Needed because Double.parseDouble(null) throws NullPointerException, which the catch
            // below would not handle.
            if ( temp == null ) {
                return null;
            }
            // Accepts decimal and exponent forms such as "2.5" and "1e3". Double.parseDouble
            // ignores leading and trailing whitespace, unlike the Integer and Long parsers.
            doubleValue = Double.parseDouble( temp );

        }
        catch ( NumberFormatException e ) {
            return null;
        }

        return doubleValue;
    }

    /**
     * Returns the value of the named tag as a Long, or null if it is missing or not a number.
     */
    public static Long getLongValue( Element item , String key ) {

        Long longValue;

        if ( item == null ) {
            return null;
        }

        if ( ( key == null ) || key.trim().isEmpty() ) {
            return null;
        }

        try {
            String temp = getValue( item , key );
            // Long.parseLong(null) throws NumberFormatException, so a missing tag already ends as
            // null without a separate check. "3000000000" gives 3000000000, which the Integer
            // parser rejects.
            longValue = Long.parseLong( temp );

        }
        catch ( NumberFormatException e ) {
            return null;
        }

        return longValue;
    }

    /**
     * Returns the value of the named tag as a Boolean ("on"/"true" or "off"/"false"), or null.
     */
    public static Boolean getBooleanValue( Element item , String key ) {


        if ( item == null ) {
            return null;
        }

        if ( ( key == null ) || key.trim().isEmpty() ) {
            return null;
        }

        String temp = getValue( item , key );

        if ( temp != null ) {
            // Comparison is case-insensitive, so ON, On and TRUE all give true.
            if ( ( temp.toLowerCase().equals( "on" ) ) || ( temp.toLowerCase().equals( "true" ) ) ) {
                return true;
            }

            if ( ( temp.toLowerCase().equals( "off" ) ) || ( temp.toLowerCase().equals( "false" ) ) ) {
                return false;
            }

        }
        // A missing tag or any other text, such as "1" or "yes", gives null rather than false.
        return null;

    }

}
