/*
 * Holds the shared constants of the TIDAL browse feature: API hosts, header names, HTTP method
 * names, paging parameters, image file names, search kinds and the menu tree. The menu tree is a
 * set of string IDs plus unmodifiable lists of TidalMenuItem, one list per menu, each pairing an
 * ID with a string resource for its title. Most IDs are built from two-digit codes: tidalmenu or
 * tidalleaf, then a Layer1 code, then Layer2 and Layer3 codes, so the start of an ID shows which
 * branch it belongs to. Nothing here has setters, and every list throws
 * UnsupportedOperationException on add, remove or set.
 */
package com.zennolor.avc.diga.techapp.tidal;

import com.zennolor.avc.diga.techapp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tidal Constant Data
 */
public class TidalConstantData {
    /**
     * Both host URLs end with a slash and differ only in scheme, HTTPS versus plain HTTP.
     */
    public static final String HTTPS_HOST_URL = "https://api.tidal.com/";
    public static final String HTTP_HOST_URL = "http://api.tidal.com/";
    /** ヘッダ項目 キー */
    public static final String IF_NONE_MATCH                = "If-None-Match";
    /**
     * These are header names only; no header values are held in this class.
     */
    public static final String X_TIDAL_SESSIONID            = "X-Tidal-SessionId";
    public static final String X_TIDAL_TOKEN                = "X-Tidal-Token";

    /**
     * The method names are uppercase, the form HttpURLConnection.setRequestMethod accepts.
     */
    public static final String HTTP_METHOD_POST             = "POST";
    public static final String HTTP_METHOD_GET              = "GET";
    public static final String HTTP_METHOD_DELETE           = "DELETE";

    /** リトライ回数 */
    public static final int RETRY_COUNT                   = 4;

    /**
     * The version segment carries no slashes of its own, so any separators around it have to be
     * added when a path is built.
     */
    public static final String VERSION                      = "v1";
    /**
     * The image base ends with a slash, and the image file names further down are plain
     * widthxheight.jpg names with no leading slash.
     */
    public static final String IMAGE_RESOURCE_URL           = "https://resources.tidal.com/images/";

    /**
     * This is a charset name in the form URLEncoder.encode(String, String) accepts. That overload
     * declares UnsupportedEncodingException, but UTF-8 never triggers it because every Java
     * platform must support UTF-8.
     */
    public static final String URL_ENCODE_CHARACTER_CODE    = "UTF-8";

    /**
     * This is the per-kind cap that TidalContentSearchCount applies. For example, 450 tracks is
     * counted as 300, and 120 albums stays 120.
     */
    public static final int SEARCH_CONTENTS_MAX_NUM         = 300;
    /**
     * The parameter starts with '&', so it can only follow an existing query parameter. It fixes
     * the page size at 20.
     */
    public static final String URL_PARAMETER_GET_CONTENTS_LIMIT = "&limit=20";
    /**
     * The string ends at '=', so the number appended directly after it completes the parameter;
     * appending 40 gives &offset=40.
     */
    public static final String URL_PARAMETER_OFFSET_LEFT_HAND_SIDE = "&offset=";

    /** TIDALメニュー階層(Layer1)メニュー項目ID(ルートID) */
    public static final String BROWSE_ROOT                  = "root";
    /**
     * The full menu and leaf IDs below begin with one of these two strings. Root, the two-digit
     * codes and the four-digit genre codes do not.
     */
    public static final String TIDAL_MENU_PREFIX            = "tidalmenu";
    public static final String TIDAL_MENU_LEAF_PREFIX       = "tidalleaf";
    /**
     * Each Layer1 menu ID is tidalmenu plus a two-digit code. No tidalmenu04 or tidalmenu05 is
     * defined, because Playlists and Genres use the leaf IDs tidalleaf04 and tidalleaf05.
     */
    public static final String MENU_ID_WHATS_NEW            = "tidalmenu01";
    public static final String MENU_ID_TIDAL_RISING         = "tidalmenu02";
    public static final String MENU_ID_TIDAL_DISCOVERY      = "tidalmenu03";
    public static final String MENU_ID_MY_MUSIC             = "tidalmenu06";
    public static final String MENU_ID_SEARCH_RESULT        = "tidalmenu07";
    public static final String MENU_ID_MQA_MASTERS          = "tidalmenu08";

    /** TIDALメニュー階層(Layer1)メニュー項目ID(葉IDプレフィックス) */
    public static final String MENU_ID_WHATS_NEW_LEAF_PREFIX        = TIDAL_MENU_LEAF_PREFIX  + "01";
    /**
     * Each leaf prefix reuses the two digits of its Layer1 ID; for example, tidalmenu02 pairs with
     * tidalleaf02.
     */
    public static final String MENU_ID_TIDAL_RISING_LEAF_PREFIX        = TIDAL_MENU_LEAF_PREFIX  + "02";
    public static final String MENU_ID_TIDAL_DISCOVERY_LEAF_PREFIX     = TIDAL_MENU_LEAF_PREFIX  + "03";
    public static final String MENU_ID_TIDAL_PLAYLISTS_LEAF_PREFIX     = TIDAL_MENU_LEAF_PREFIX  + "04";
    public static final String MENU_ID_GENRES_LEAF_PREFIX              = TIDAL_MENU_LEAF_PREFIX  + "05";
    public static final String MENU_ID_MY_MUSIC_LEAF_PREFIX            = TIDAL_MENU_LEAF_PREFIX  + "06";
    public static final String MENU_ID_MY_SEARCH_RESULT_LEAF_PREFIX    = TIDAL_MENU_LEAF_PREFIX  + "07";
    public static final String MENU_ID_MQA_MASTERS_LEAF_PREFIX         = TIDAL_MENU_LEAF_PREFIX  + "08";

    /** TIDALメニュー階層(Layer1)メニュー項目ID(接頭辞) */
    public static final String MENU_ID_WHATS_NEW_PREFIX     = "01";
    /**
     * These codes equal the last two digits of the Layer1 menu IDs and leaf prefixes, and they
     * include 04 and 05, which exist only in leaf form.
     */
    public static final String MENU_ID_TIDAL_RISING_PREFIX     = "02";
    public static final String MENU_ID_TIDAL_DISCOVERY_PREFIX     = "03";
    public static final String MENU_ID_PLAYLISTS_PREFIX     = "04";
    public static final String MENU_ID_GENRES_PREFIX        = "05";
    public static final String MENU_ID_MY_MUSIC_PREFIX      = "06";
    public static final String MENU_ID_SEARCH_RESULT_PREFIX = "07";
    public static final String MENU_ID_MQA_MASTERS_PREFIX   = "08";
    /** WHAT'S NEW(Layer2)の接頭辞　*/
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS_PREFIX   = "01";
    /**
     * Layer2 codes restart at 01 under each Layer1 menu. A bare "01" is therefore ambiguous and
     * only means something next to its Layer1 code.
     */
    public static final String MENU_ID_WHATS_NEW_ALBUMS_PREFIX      = "02";
    public static final String MENU_ID_WHATS_NEW_TRACKS_PREFIX      = "03";
    /** TIDAL RISING(Layer2)の接頭辞 */
    public static final String MENU_ID_TIDAL_RISING_ALBUMS_PREFIX   = "01";
    public static final String MENU_ID_TIDAL_RISING_TRACKS_PREFIX   = "02";
    /** TIDAL DISCOVERY(Layer2)の接頭辞 */
    public static final String MENU_ID_TIDAL_DISCOVERY_ALBUMS_PREFIX    = "01";
    public static final String MENU_ID_TIDAL_DISCOVERY_TRACKS_PREFIX   = "02";
    /** MY MUSIC(Layer2)の接頭辞 */
    public static final String MENU_ID_MY_MUSIC_PLAYLISTS_PREFIX  = "01";
    /**
     * The four My Music codes reappear in tidalmenu0601 and in tidalleaf0602 through
     * tidalleaf0604.
     */
    public static final String MENU_ID_MY_MUSIC_ARTISTS_PREFIX     = "02";
    public static final String MENU_ID_MY_MUSIC_ALBUMS_PREFIX      = "03";
    public static final String MENU_ID_MY_MUSIC_TRACKS_PREFIX      = "04";
    /** MQA MASTERS(Layer2)の接頭辞 */
    public static final String MENU_ID_MQA_MASTERS_ALBUMS_PREFIX      = "01";
    /**
     * The MQA Masters codes match the third and fourth digit pairs of tidalleaf08010000 and
     * tidalleaf08020000.
     */
    public static final String MENU_ID_MQA_MASTERS_PLAYLISTS_PREFIX   = "02";

    /** MENU_IDs */
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS_NEW              = "tidalleaf01010100";
    /**
     * A full leaf ID is tidalleaf plus four digit pairs: Layer1, Layer2, position, and a trailing
     * 00. For example, tidalleaf01010200 splits into 01 (What's New), 01 (Playlists), 02 (the
     * second entry, Recommend) and 00.
     */
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS_RECOMMEND        = "tidalleaf01010200";
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS_EXCLUSIVE        = "tidalleaf01010300";
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS_MQA_MASTERS        = "tidalleaf01010400";
    /**
     * Intermediate node IDs stop after Layer2. tidalmenu0101 is the entry in WHATSNEW_MENU_ITEMS
     * whose child leaves are the tidalleaf0101xx00 IDs listed in WHATSNEW_PLAYLISTS_MENU_ITEMS.
     */
    public static final String MENU_ID_WHATS_NEW_PLAYLISTS                  = "tidalmenu0101";
    public static final String MENU_ID_WHATS_NEW_ALBUMS_NEW                 = "tidalleaf01020100";
    public static final String MENU_ID_WHATS_NEW_ALBUMS_RECOMMEND           = "tidalleaf01020200";
    public static final String MENU_ID_WHATS_NEW_ALBUMS_TOP20               = "tidalleaf01020300";
    public static final String MENU_ID_WHATS_NEW_ALBUMS_MQA_MASTERS           = "tidalleaf01020400";
    public static final String MENU_ID_WHATS_NEW_ALBUMS                     = "tidalmenu0102";
    public static final String MENU_ID_WHATS_NEW_TRACKS_NEW                 = "tidalleaf01030100";
    public static final String MENU_ID_WHATS_NEW_TRACKS_RECOMMEND           = "tidalleaf01030200";
    public static final String MENU_ID_WHATS_NEW_TRACKS_TOP20               = "tidalleaf01030300";
    public static final String MENU_ID_WHATS_NEW_TRACKS                     = "tidalmenu0103";
    /**
     * Rising and Discovery leaves end in 0000 because they have no third-level list of their own.
     */
    public static final String MENU_ID_TIDAL_RISING_ALBUMS                  = "tidalleaf02010000";
    public static final String MENU_ID_TIDAL_RISING_TRACKS                  = "tidalleaf02020000";
    public static final String MENU_ID_TIDAL_DISCOVERY_ALBUMS               = "tidalleaf03010000";
    public static final String MENU_ID_TIDAL_DISCOVERY_TRACKS               = "tidalleaf03020000";
    /**
     * Playlists and Genres are bare leaf prefixes with the same values as
     * MENU_ID_TIDAL_PLAYLISTS_LEAF_PREFIX and MENU_ID_GENRES_LEAF_PREFIX. FIRST_MENU_ITEMS
     * nevertheless lists them beside the tidalmenu IDs.
     */
    public static final String MENU_ID_PLAYLISTS                            = "tidalleaf04";
    public static final String MENU_ID_GENRES                               = "tidalleaf05";
    /**
     * The genre codes are four-digit strings without any tidal prefix and make up
     * TIDAL_GENRE_THIRD_HIERARCHY_MENU_ITEMS. The same 0001 and 0002 tails close the My Music
     * artist leaf IDs below.
     */
    public static final String MENU_ID_GENRES_PLAYLISTS                     = "0001";
    public static final String MENU_ID_GENRES_ALBUMS                        = "0002";
    public static final String MENU_ID_GENRES_TRACKS                        = "0003";
    /**
     * In TIDAL_MYMUSIC_MENU_ITEMS only Playlists is a tidalmenu ID with a further list. Artists,
     * Albums and Tracks are the leaf IDs tidalleaf0602 to tidalleaf0604.
     */
    public static final String MENU_ID_MY_MUSIC_PLAYLISTS                       = "tidalmenu0601";
    public static final String MENU_ID_MY_MUSIC_PLAYLISTS_MY_PLAYLISTS          = "tidalleaf06010100";
    public static final String MENU_ID_MY_MUSIC_PLAYLISTS_FAVORITE_PLAYLISTS    = "tidalleaf06010200";
    public static final String MENU_ID_MY_MUSIC_ARTISTS                     = "tidalleaf0602";
    /**
     * These IDs are MENU_ID_MY_MUSIC_ARTISTS followed by 0001 or 0002.
     */
    public static final String MENU_ID_MY_MUSIC_ARTISTS_ALBUMS              = "tidalleaf06020001";
    public static final String MENU_ID_MY_MUSIC_ARTISTS_TOP_TRACKS          = "tidalleaf06020002";
    public static final String MENU_ID_MY_MUSIC_ALBUMS                      = "tidalleaf0603";
    public static final String MENU_ID_MY_MUSIC_TRACKS                      = "tidalleaf0604";
    /**
     * The search-result artist leaves begin with tidalleaf07, the search-result leaf prefix,
     * followed by 02.
     */
    public static final String MENU_ID_SEARCH_RESULT_ARTISTS_ALBUMS         ="tidalleaf07020100";
    public static final String MENU_ID_SEARCH_RESULT_ARTISTS_TRACKS         = "tidalleaf07020200";
    /**
     * The MQA Masters leaves end in 0000, like the Rising and Discovery leaves.
     */
    public static final String MENU_ID_MQA_MASTERS_ALBUMS                   = "tidalleaf08010000";
    public static final String MENU_ID_MQA_MASTERS_PLAYLISTS                = "tidalleaf08020000";

    /** TIDALメニュー階層(Layer1)のメニュータイトル */
    public final static List<TidalMenuItem> FIRST_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_WHATS_NEW,         R.string.tidal_layer1_new),
            new TidalMenuItem(MENU_ID_TIDAL_RISING,      R.string.tidal_layer1_rising),
            new TidalMenuItem(MENU_ID_TIDAL_DISCOVERY,   R.string.tidal_layer1_discovery),
            new TidalMenuItem(MENU_ID_MQA_MASTERS,       R.string.tidal_layer1_masters),
            new TidalMenuItem(MENU_ID_PLAYLISTS,         R.string.tidal_layer1_playlist),
            new TidalMenuItem(MENU_ID_GENRES,            R.string.tidal_layer1_genre),
            new TidalMenuItem(MENU_ID_MY_MUSIC,          R.string.tidal_layer1_mymusic)
    ));

    /** TIDAL WHATS NEWメニュー項目タイトル(Layer2) */
    public final static List<TidalMenuItem> WHATSNEW_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_WHATS_NEW_PLAYLISTS,       R.string.tidal_layer2_playlist),
            new TidalMenuItem(MENU_ID_WHATS_NEW_ALBUMS,          R.string.tidal_layer2_albums),
            new TidalMenuItem(MENU_ID_WHATS_NEW_TRACKS,          R.string.tidal_layer2_tracks)
    ));

    /** TIDAL PLAYLIST メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> WHATSNEW_PLAYLISTS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_WHATS_NEW_PLAYLISTS_NEW,           R.string.tidal_layer3_new),
            new TidalMenuItem(MENU_ID_WHATS_NEW_PLAYLISTS_RECOMMEND,     R.string.tidal_layer3_recommend),
            new TidalMenuItem(MENU_ID_WHATS_NEW_PLAYLISTS_EXCLUSIVE,     R.string.tidal_layer3_exclusive),
            new TidalMenuItem(MENU_ID_WHATS_NEW_PLAYLISTS_MQA_MASTERS,     R.string.tidal_layer1_masters)
    ));

    /** TIDAL ALBUMS メニュー項目タイトル(Layer3) */

    public final static List<TidalMenuItem> WHATSNEW_ALBUMS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
               new TidalMenuItem(MENU_ID_WHATS_NEW_ALBUMS_NEW,        R.string.tidal_layer3_new),
               new TidalMenuItem(MENU_ID_WHATS_NEW_ALBUMS_RECOMMEND,  R.string.tidal_layer3_recommend),
               new TidalMenuItem(MENU_ID_WHATS_NEW_ALBUMS_TOP20,      R.string.tidal_layer3_top20),
               new TidalMenuItem(MENU_ID_WHATS_NEW_ALBUMS_MQA_MASTERS,      R.string.tidal_layer1_masters)
    ));

    /** TIDAL TRACKS メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> WHATSNEW_TRACKS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_WHATS_NEW_TRACKS_NEW,        R.string.tidal_layer3_new),
            new TidalMenuItem(MENU_ID_WHATS_NEW_TRACKS_RECOMMEND,  R.string.tidal_layer3_recommend),
            new TidalMenuItem(MENU_ID_WHATS_NEW_TRACKS_TOP20,      R.string.tidal_layer3_top20)
    ));

    /** TIDAL RISINGメニュー項目タイトル(Layer2) */
    public final static List<TidalMenuItem> TIDAL_RISING_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_TIDAL_RISING_ALBUMS,       R.string.tidal_layer2_albums),
            new TidalMenuItem(MENU_ID_TIDAL_RISING_TRACKS,       R.string.tidal_layer2_tracks)
    ));

    /** TIDAL DISCOVERYメニュー項目タイトル(Layer2) */
    public final static List<TidalMenuItem> TIDAL_DISCOVERY_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_TIDAL_DISCOVERY_ALBUMS,   R.string.tidal_layer2_albums),
            new TidalMenuItem(MENU_ID_TIDAL_DISCOVERY_TRACKS,   R.string.tidal_layer2_tracks)
    ));

    /** TIDAL GENREの第3階層メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> TIDAL_GENRE_THIRD_HIERARCHY_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_GENRES_PLAYLISTS,    R.string.tidal_layer3_playlist),
            new TidalMenuItem(MENU_ID_GENRES_ALBUMS,       R.string.tidal_layer3_albums),
            new TidalMenuItem(MENU_ID_GENRES_TRACKS,       R.string.tidal_layer3_tracks)
    ));

    /** TIDAL MY MUSICメニュー項目タイトル(Layer2) */
    public final static List<TidalMenuItem> TIDAL_MYMUSIC_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_MY_MUSIC_PLAYLISTS,    R.string.tidal_layer2_playlist),
            new TidalMenuItem(MENU_ID_MY_MUSIC_ARTISTS,      R.string.tidal_layer2_artists),
            new TidalMenuItem(MENU_ID_MY_MUSIC_ALBUMS,       R.string.tidal_layer2_albums),
            new TidalMenuItem(MENU_ID_MY_MUSIC_TRACKS,       R.string.tidal_layer2_tracks)
    ));

    /** TIDAL MY MUSICの第3階層メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> TIDAL_MYMUSIC_PLAYLISTS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_MY_MUSIC_PLAYLISTS_MY_PLAYLISTS,            R.string.tidal_layer3_myplaylist),
            new TidalMenuItem(MENU_ID_MY_MUSIC_PLAYLISTS_FAVORITE_PLAYLISTS,    R.string.tidal_layer3_favorite)
    ));

    /** TIDAL MY MUSICの第3階層メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> TIDAL_MYMUSIC_ARTISTS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_MY_MUSIC_ARTISTS_ALBUMS,           R.string.tidal_layer4_albums),
            new TidalMenuItem(MENU_ID_MY_MUSIC_ARTISTS_TOP_TRACKS,       R.string.tidal_layer4_top)
    ));

    /**
     * The search-result artist submenu holds the same two kinds of entry as
     * TIDAL_MYMUSIC_ARTISTS_MENU_ITEMS, but under tidalleaf07 IDs and with tidal_artist_* labels
     * in place of the layer4 labels.
     */
    public final static List<TidalMenuItem> TIDAL_SEARCH_ARTISTS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_SEARCH_RESULT_ARTISTS_ALBUMS,       R.string.tidal_artist_albums),
            new TidalMenuItem(MENU_ID_SEARCH_RESULT_ARTISTS_TRACKS,       R.string.tidal_artist_top)
    ));

    /** TIDAL MQA MASTERSの第3階層メニュー項目タイトル(Layer3) */
    public final static List<TidalMenuItem> TIDAL_MQA_MASTERS_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            new TidalMenuItem(MENU_ID_MQA_MASTERS_ALBUMS,    R.string.tidal_layer2_albums),
            new TidalMenuItem(MENU_ID_MQA_MASTERS_PLAYLISTS, R.string.tidal_layer2_playlist)
    ));

    /**
     * TIDALメニュータイトルクラス
     *
     */
    public static class TidalMenuItem {
        /**
         * Pairs a menu ID with an Android string resource ID. The title is stored as an int, not
         * text, so it has to be resolved through Resources.getString. There are no setters, so
         * both values stay fixed after construction.
         */
        private String mMenuId;
        private int mNameResourceId;

        public TidalMenuItem(String menuId, int nameResourceId) {
            mMenuId = menuId;
            mNameResourceId = nameResourceId;
        }

        public String getMenuId() {
            return mMenuId;
        }

        public int getNameResourceId() {
            return mNameResourceId;
        }
    }

    /**
     * List thumbnails are square 160x160, except playlists, which use 160x107. Albums, tracks and
     * artists share the same string value.
     */
    public static final String PLAYLIST_LIST_IMAGE_FILE_NAME        = "160x107.jpg";
    public static final String ALBUM_LIST_IMAGE_FILE_NAME           = "160x160.jpg";
    public static final String TRACK_LIST_IMAGE_FILE_NAME           = "160x160.jpg";
    public static final String ARTIST_LIST_IMAGE_FILE_NAME          = "160x160.jpg";
    /**
     * The menu list image and the menu art use the same 320x320 name. All other art names below
     * are 640x640.
     */
    public static final String MENU_LIST_IMAGE_FILE_NAME            = "320x320.jpg";

    public static final String PLAYLIST_ALBUM_ART_IMAGE_FILE_NAME   = "640x640.jpg";
    public static final String ALBUM_ALBUM_ART_IMAGE_FILE_NAME      = "640x640.jpg";
    public static final String TRACK_ALBUM_ART_IMAGE_FILE_NAME      = "640x640.jpg";
    public static final String MENU_ART_IMAGE_FILE_NAME             = "320x320.jpg";
    public static final String ARTIST_ALBUM_ART_IMAGE_FILE_NAME     = "640x640.jpg";

    /**
     * The kind strings are uppercase, and TidalContentSearchCount.getMaxCount matches them with
     * equals. A differently cased kind therefore counts as unknown and yields 0.
     */
    public static final String SEARCH_KIND_PLAYLISTS = "PLAYLISTS";
    public static final String SEARCH_KIND_ARTISTS   = "ARTISTS";
    public static final String SEARCH_KIND_ALBUMS    = "ALBUMS";
    public static final String SEARCH_KIND_TRACKS    = "TRACKS";

    /**
     * The order is playlists, artists, albums, tracks, the same order as the first four
     * TidalContentType constants.
     */
    public static final List<String> SEARCH_KIND = Collections.unmodifiableList(Arrays.asList(
            SEARCH_KIND_PLAYLISTS,
            SEARCH_KIND_ARTISTS,
            SEARCH_KIND_ALBUMS,
            SEARCH_KIND_TRACKS
    ));

    /**
     * Both paths start with a slash and hold no host or version segment.
     */
    public static final String MQA_MASTERS_ALBUMS_URL = "/master/recommended/albums";
    public static final String MQA_MASTERS_PLAYLISTS_URL = "/master/recommended/playlists";

}
