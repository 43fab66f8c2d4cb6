/*
 * Holds one music item with the metadata gathered from its source device (the phone itself, a DMS,
 * a USB store or an STG30 unit) and turns that metadata into display strings. setTitle derives a
 * sort key and an upper-case initial, and getCommonNameHtml marks the first case-insensitive
 * search hit in bold. getCodecInformaton picks a formatter by source type. Each formatter matches
 * a protocol info, MIME type or file format against the ordered piToCodecs table and fills that
 * row's pattern with codec, sampling rate, bitrate, bit depth and a slash. loadInfomation asks the
 * device for track details and stores the reply through setG30TrackInfo; once stored, that reply
 * sends getCodecInformaton down the STG30 path ahead of the DMS path. The source-type checks need
 * setSourceDevice to have been called first, because they dereference the device directly.
 */
package com.zennolor.avc.diga.techapp.content;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Content.
 */
public class Content implements Serializable {
    /**
     * Valid flag.
     */
    private boolean mStreamReady = true;

    /**
     * State.
     * <p>
     */
    public enum State {
        /**
         * no data
         */
        NO_DATA,
        /**
         * Getting, loading.
         */
        GETTING,
        /**
         * Got.
         */
        GOT
    }

    /** State. */
    private State mState;

    /** Object Id. */
    private int mObjectId;

    /** content id. */
    private String mContentId;
    /**
     * parent id.
     */
    private String mParentId;
    /**
     * title.
     */
    private String mTitle;
    /**
     * Separate title kept for USB listings; setting it leaves mTitle and the derived sort name and
     * initial untouched.
     */
    private String mUsbTitle;

    /**
     * Sort name.
     */
    private String mSortName;

    /**
     * Upper-cased first character of the title, written only by setTitle and the copy constructor;
     * a blank title gives a space here.
     */
    private Character mAlphaName;

    /**
     * Not derived from the title: it changes only through setAlphaIndex and the copy constructor.
     */
    private String mAlphaIndex;

    /**
     * Album.
     */
    private String mAlbum;
    /**
     * Artist.
     */
    private String mArtist;
    /**
     * Path.
     */
    private String mPath;
    /**
     * Mime type.
     */
    private String mMimeType;

    /**
     * Uri.
     */
    private Uri mUri;
    /**
     * Artwork uri.
     */
    private String mArtworkUri;
    /**
     * Artwork uri.
     * for Music main contents list
     */
    private String mArtworkUriForList;
    /**
     * Folder flag.
     */
    private boolean mIsFolder;
    /**
     * Res description.
     */
    private List<ContentRes> mResList;
    /**
     * Res description with SelfDMS.
     */
    private List<ContentRes> mResListWithSelfDMS;
    /**
     * Codec info (TECHNICS.)
     */
    private String[] mTechnicsCodecs;

    /**
     * Selected.
     */
    private boolean mSelected;
    /**
     * Source device.
     */
    private Device mSourceDevice;
    /**
     * Folder id for USB.
     */
    private int mUsbFolderId;
    /**
     * USB folder id path.
     */
    private int[] mUsbPath;

    /**  USBからNOのみのタイトル名の場合true. */
    private boolean mHasTitleForUsb;
    /**  USBからNOのみのアーティスト名の場合true. */
    private boolean mHasArtistForUsb;
    /**  USBからNOのみのアルバム名の場合true. */
    private boolean mHasAlbumForUsb;

    /** Dlna APP_COMMAND (ACC). */
    private String mACC_1;
    /** Dlna APP_COMMAND (ACC). */
    private String mACC_2;
    /** Dlna APP_COMMAND (ACC). */
    private String mACC_3;
    /** Dlna APP_COMMAND (ACC). */
    private String mACC_4;
    /**
     * Plain stored track numbers that default to 0 and are carried over by the copy constructor.
     */
    private int mCDDATrackStartNo;
    private int mCDDATrackEndNo;

    /**
     * vTuner Information.
     */
    private String mCodec_vTuner;
    /**
     * Unlike the vTuner codec and mode beside it, this value is not carried over by the copy
     * constructor.
     */
    private String mSamplingFreq_vTuner;
    private VTunerMode mVTunerMode;
    // Tidal
    private TidalContentType mTidalContentType;
    private String mTidalMenuContentId;
    private String mTidalMenuId;
    private boolean mIsTidalAllSong;
    /** G30 */
    private String mFileFormat;
    /**
     * Genre, original track number, year and track artist are copied by the copy constructor,
     * while mFileFormat above is not.
     */
    private String mGenre;
    private String mOriginalTrackNumber;
    private String mYear;
    private String mTrackArtist;

    /** Get track information. */
    private G30Response_TrackInfo mG30TrackInfo;

    /** Can not play flag. */
    private boolean mCannotPlay;

    /**
     * Constructor.
     */
    public Content() {
        // Only the no-argument constructor starts at NO_DATA; the copy constructor takes the
        // source's state instead.
        mState = State.NO_DATA;
    }

    /**
     * Copy Constructor.
     * @param content コピー元コンテンツ
     */
    public Content(final Content content) {
        // Field-by-field copy in which string, Uri, device and list references are shared with the
        // source, so both instances use the same resource list object. Fields not assigned here
        // keep their defaults: the SelfDMS resource list, Technics codecs, object id, USB name
        // flags, vTuner sampling rate, file format and G30 track info.
        mAlbum = content.getAlbum();
        mArtist = content.getArtist();
        mArtworkUri = content.getArtworkUri();
        mArtworkUriForList = content.getArtworkUriForList();
        mContentId = content.getContentId();
        mIsFolder = content.isFolder();
        mMimeType = content.getMimeType();
        mParentId = content.getParentId();
        mPath = content.getPath();
        mResList = content.getResList();
        mSelected = content.getSelected();
        mSourceDevice = content.getSourceDevice();
        mTitle = content.getTitle();
        mUsbTitle = content.getUsbTitle();
        // Sort name and initial are copied directly rather than rederived through setTitle, so
        // they stay exactly as the source had them.
        mSortName = content.getSortName();
        mAlphaName = content.getAlphaName();
        mAlphaIndex = content.getAlphaIndex();
        mGenre = content.getGenre();
        mOriginalTrackNumber = content.getOriginalTrackNumber();
        mYear = content.getYear();
        mTrackArtist = content.getTrackArtist();
        mUri = content.getUri();
        mCannotPlay = content.getCannotPlay();
        mUsbFolderId = content.getUsbFolderId();
        // The USB path is the only array that gets its own copy, so changing the copy's path array
        // cannot alter the source. A missing path becomes a zeroed eight-slot array rather than
        // null.
        if(content.getUsbPath() != null) {
            mUsbPath = content.getUsbPath().clone();
        }
        else {
            mUsbPath = new int[8];
        }
        mACC_1 = content.getACC_1();
        mACC_2 = content.getACC_2();
        mACC_3 = content.getACC_3();
        mACC_4 = content.getACC_4();
        mCDDATrackStartNo = content.getCDDATrackStartNo();
        mCDDATrackEndNo = content.getCDDATrackEndNo();

        mCodec_vTuner = content.getCodec_vTuner();
        mVTunerMode = content.getVTunerMode();
        mTidalContentType = content.getTidalContentType();
        mTidalMenuContentId = content.getTidalMenuContentId();
        mTidalMenuId = content.getTidalMenuId();
        mIsTidalAllSong = content.isTidalAllSong();
        // Stream readiness and state come from the source, so copying an item in the GETTING state
        // gives a copy that is also GETTING.
        mStreamReady = content.isStreamReady();
        mState = content.getState();
    }

    /** コーデックフォーマット. */
    // 先に一致したものを使うため、並び順に意味がある.
    private static final ProtocolinfoToCodec[] piToCodecs = {
        new ProtocolinfoToCodec("DSD", "http-get:*:audio/x-dff", "%1$s %2$s"),              // DSD DFF/DSFフォーマット
        new ProtocolinfoToCodec("DSD", "http-get:*:audio/x-dsf", "%1$s %2$s"),
        new ProtocolinfoToCodec("MP3", "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3", "%1$s %2$s"),       // MP3フォーマット
        new ProtocolinfoToCodec("MP3", "http-get:*:audio/x-mpeg:DLNA.ORG_PN=MP3", "%1$s %2$s"),     // MP3フォーマット
        new ProtocolinfoToCodec("WAV", "http-get:*:audio/wav", "%1$s %2$s %5$s %4$s"),              // WAVフォーマット
        new ProtocolinfoToCodec("WAV", "http-get:*:audio/x-wav", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("WMA", "http-get:*:audio/ms-wma", "%1$s %2$s"),                     // WMAフォーマット
        new ProtocolinfoToCodec("WMA", "http-get:*:audio/x-ms-wma", "%1$s %2$s"),
        new ProtocolinfoToCodec("LPCM", "http-get:*:audio/lpcm", "%1$s %2$s %5$s %4$s"),            // LPCMフォーマット
        new ProtocolinfoToCodec("LPCM", "http-get:*:audio/L16", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("LPCM", "http-get:*:audio/L8", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("AAC", "http-get:*:audio/x-mpeg-aac", "%1$s %2$s"),                 // AAC フォーマット
        new ProtocolinfoToCodec("AAC", "http-get:*:audio/3gpp", "%1$s %2$s"),
        new ProtocolinfoToCodec("AAC", "http-get:*:audio/vnd.dlna.adts", "%1$s %2$s"),
        new ProtocolinfoToCodec("AAC", "http-get:*:audio/mp4", "%1$s %2$s"),
        new ProtocolinfoToCodec("MP4", "http-get:*:audio/m4a", "%1$s %2$s %5$s %4$s"),              // MP4 ALACフォーマット
        new ProtocolinfoToCodec("FLAC", "http-get:*:audio/x-flac", "%1$s %2$s %5$s %4$s"),          // FLAC フォーマット
        new ProtocolinfoToCodec("FLAC", "http-get:*:audio/flac", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("AIFF", "http-get:*:audio/x-aiff", "%1$s %2$s %5$s %4$s"),          // AIFF フォーマット
        new ProtocolinfoToCodec("AIFF", "http-get:*:audio/aiff", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("DSD", "http-get:*:audio/dsd", "%1$s %2$s"),
        new ProtocolinfoToCodec("DSD", "http-get:*:audio/x-dsd", "%1$s %2$s"),
        new ProtocolinfoToCodec("MP3", "audio/mpeg", "%1$s %2$s"),
        new ProtocolinfoToCodec("WAV", "audio/x-wav", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("AAC", "audio/mp4", "%1$s %2$s"),
        new ProtocolinfoToCodec("AAC", "audio/aac", "%1$s %2$s"),
        new ProtocolinfoToCodec("AAC", "audio/aac-adts", "%1$s %2$s"),
        new ProtocolinfoToCodec("FLAC", "audio/flac", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("MP3", "MP3", "%1$s %2$s"),
        new ProtocolinfoToCodec("WAV", "WAV", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("WMA", "WMA", "%1$s %2$s"),
        new ProtocolinfoToCodec("LPCM", "LPCM", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("AAC", "AAC", "%1$s %2$s"),
        new ProtocolinfoToCodec("MP4", "MP4", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("FLAC", "FLAC", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("AIFF", "AIFF", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("ALAC", "ALAC", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("DSD", "DSD", "%1$s %2$s"),
        new ProtocolinfoToCodec("PCM", "PCM", "%1$s %2$s %5$s %4$s"),
        new ProtocolinfoToCodec("MQA Studio", "MQA Studio", "%1$s %2$s"),
        new ProtocolinfoToCodec("MQA", "MQA", "%1$s %2$s")
    };

    /**
     * コーデック検索.
     * @param uri コーデック検索リストのキー
     * @return コーデック
     */
    private ProtocolinfoToCodec searchCodecFormat(final String uri) {
        // Null, empty and unmatched keys all yield a row whose codec and format are empty strings,
        // which callers treat as no match and answer with an empty string.
        if (TextUtils.isEmpty(uri)) {
            return new ProtocolinfoToCodec("", "", "");
        }

        // First match wins under a case-sensitive substring test, so table order matters. Full
        // protocol-info keys come first, then bare MIME types, then plain codec names. The key
        // 'LPCM' stops at the LPCM row before reaching 'PCM', and 'MQA Studio' is listed ahead of
        // 'MQA'.
        for (ProtocolinfoToCodec pitc : piToCodecs) {
            if (uri.contains(pitc.getProtocolInfo())) {
                // Patterns take five arguments: codec, sampling rate, bitrate, bit depth,
                // separator. The long pattern renders 'FLAC', '96.0kHz', '', '24bit', '/' as 'FLAC
                // 96.0kHz / 24bit', the short one renders only 'MP3 44.1kHz', and no pattern
                // references the bitrate argument.
                return pitc;
            }
        }

        return new ProtocolinfoToCodec("", "", "");
    }


    //////////////////////////////////////////////////////////////////////////
    // setter/getter
    //////////////////////////////////////////////////////////////////////////

    /**
     * Source device.
     * @param device Device
     */
    public void setSourceDevice(final Device device) {
        mSourceDevice = device;
    }
    /**
     * Getter of source device.
     * @return Device
     */
    public Device getSourceDevice() {
        return mSourceDevice;
    }

    /**
     * Content id.
     * @param contentId content id.
     */
    public void setContentId(final String contentId) {
        mContentId = contentId;
    }

    /**
     * Getter of content id.
     * @return Content id.
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Parent id.
     * @param parentId Parent id.
     */
    public void setParentId(final String parentId) {
        mParentId = parentId;
    }

    /**
     * Getter of parent id.
     * @return Parent id
     */
    public String getParentId() {
        return mParentId;
    }

    /**
     * Title.
     * @param name Title.
     */
    public void setTitle(final String name) {
        // Null and empty titles are normalised to an empty string, so mTitle is never null after
        // this setter has run.
        if (TextUtils.isEmpty(name)) {
            mTitle = "";
        } else {
            mTitle = name;
        }
        // Sort name.
        mSortName = (mTitle.isEmpty() ? " " : mTitle.substring(0, 1));
        // The sort name is the title's first UTF-16 char, or a single space when the title is
        // empty. The initial is that char upper-cased in the default locale, so 'abba' gives sort
        // name 'a' and initial 'A'. Where upper-casing yields several characters, only the first
        // is kept.
        mAlphaName = mSortName.toUpperCase(Locale.getDefault()).charAt(0);
    }

    /**
     * Getter of title.
     * @return Title
     */
    public String getTitle() {
        return mTitle;
    }

    public void setUsbTitle(String usbTitle) {
        mUsbTitle = usbTitle;
    }

    public String getUsbTitle() {
        return mUsbTitle;
    }

    /**
     * Artist.
     * @param artist Artist.
     */
    public void setArtist(final String artist) {
        mArtist = artist;
    }

    /**
     * Getter of artist.
     * @return Artist
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * Album.
     * @param album Album.
     */
    public void setAlbum(final String album) {
        mAlbum = album;
    }

    /**
     * Getter of album.
     * @return Album
     */
    public String getAlbum() {
        return mAlbum;
    }

    /**
     * Artwork uri.
     * @param uri Artwork uri.
     */
    public void setArtworkUri(final String uri) {
        mArtworkUri = uri;
    }

    /**
     * Getter of artwork uri.
     * @return Artwork uri
     */
    public String getArtworkUri() {
        return mArtworkUri;
    }

    /**
     * for 音楽リスト.
     * @param uri アートワークのURI
     */
    public void setArtworkUriForList(final String uri) {
        mArtworkUriForList = uri;
    }

    /**
     * for 音楽リスト.
     * @return アートワークのURI
     */
    public String getArtworkUriForList() {
        return mArtworkUriForList;
    }

    /**
     * Folder flag.
     * @param enable Folder flag.
     */
    public void setIsFolder(final boolean enable) {
        mIsFolder = enable;
    }

    /**
     * Folder flag.
     * @return Folder flag.
     */
    public boolean isFolder() {
        return mIsFolder;
    }

    /**
     * Path.
     * @param path Path for DMR.
     */
    public void setPath(final String path) {
        mPath = path;
    }

    /**
     * Getter of path.
     * @return Path for DMR.
     */
    public String getPath() {
        return mPath;
    }

    /**
     * sort name (ABCD...順)
     * @return sort name (ABCD...順)
     */
    public String getSortName() {
        // Null until setTitle or the copy constructor assigns it.
        return mSortName;
    }

    /**
     * Alphabet名称.
     * @return タイトル先頭文字の大文字.
     */
    public Character getAlphaName() {
        return mAlphaName;
    }

    /**
     * Index of Alphabet.
     * @return とりあえずの順番用のindex
     */
    public String getAlphaIndex() {
        return mAlphaIndex;
    }
    /**
     * Alphabet index を設定する.
     * @param a　アルファベット
     */
    public void setAlphaIndex(final String a) {
        mAlphaIndex = a;
    }

    /**
     * Common name.
     * @return Common name(title)
     */
    public String getCommonName() {
        // Never returns null: a null or empty title yields an empty string.
        String name = "";

        if (mTitle != null && !mTitle.isEmpty()) {
            name = mTitle;
        }

        return name;
    }

    /**
     * タイトルなどの名称をhtml書式に変換したもの、検索文字列にマッチした場合は<b>情報を付加して返す.
     * @param str 検索文字列
     * @param defcolor デフォルトカラー
     * @return HTML文字列
     */
    public String getCommonNameHtml(final String str, final int defcolor) {

        // str must not be null, since isEmpty is called on it first. An empty name or empty search
        // term returns the plain name without HTML escaping.
        String name = getCommonName();                                          //原文
        if (name.isEmpty() || str.isEmpty()) {
            return name;                                                        //空ならそのまま
        }

        // This escaped copy is returned only when there is no hit; on a hit the output is rebuilt
        // from separately escaped slices.
        String html = Html.escapeHtml(name);                                    //原文をhtml書式に変換

        int str_u_len = str.length();                                           //検索ワードの文字数

        ArrayList<Integer> multiIndex = new ArrayList<Integer>();
        int pos = -1;
        // The scan stops at the first index where the term fits inside the name, so it never reads
        // past the end; a term longer than the name finds nothing.
        for (int k = 0; k + str_u_len <= name.length(); k++) {                  //大文字小文字を区別せず原文を検索
            if (name.regionMatches(true, k, str, 0, str_u_len)) {
                pos = k;
                break;
            }
        }
        if (pos >= 0) {
            multiIndex.add(pos);                                                //見つかった位置を保持
        }

        // Without a hit, the escaped name goes back with no colour markup at all.
        if (multiIndex.isEmpty()) {
            return html;                                                        //空ならそのまま返す
        }
        else {                                                                  //ヒット箇所を太字、それ以外を色指定にする
            String buff = "";
            String parted = "";
            String bold = "";
            int head = 0;

            // Runs exactly once, because multiIndex holds only the first hit.
            for (int i : multiIndex) {                                          //foreach文
                // A hit at index 0 gets no leading coloured segment.
                if (i > head) {
                    parted = Html.escapeHtml(name.substring(head, i));
                    // Masking with 0xffffff drops the alpha byte so the colour prints as six hex
                    // digits; defcolor 0xFF112233 becomes 112233.
                    buff += String.format(
                            "<font color=\"#%06x\">%s</font>",
                            defcolor & 0xffffff, parted);
                }

                // Positions are found in the original text and each part is escaped separately.
                // Only the first match is marked
                // bold.
                bold = Html.escapeHtml(name.substring(i, i + str_u_len));
                buff += "<b>" + bold + "</b>";
                // head moves past the matched text so the tail slice starts right after it.
                head = i + str_u_len;
            }
            // The tail is always wrapped in a colour element, even when it is empty. For name
            // 'Abcdef', term 'CD' and defcolor 0xFF112233, the result is a coloured 'Ab', a bold
            // 'cd' and a coloured 'ef'.
            parted = Html.escapeHtml(name.substring(head));
            buff += String.format(
                    "<font color=\"#%06x\">%s</font>",
                    defcolor & 0xffffff, parted);

            return buff;
        }

    }

    /**
     * ResourceList.
     * @param list Resource list.
     */
    public void setResList(final List<ContentRes> list) {
        // Stores the caller's list itself, so later changes to that list show through getCodec and
        // the codec formatters.
        mResList = list;
    }

    /**
     * Getter of ResourceList.
     * @return Resource list.
     */
    public List<ContentRes> getResList() {
        return mResList;
    }

    /**
     * ResAttributeList.
     * @param list Resource attribute list.
     */
    public void setResListWithSelfDMS(final List<ContentRes> list) {
        mResListWithSelfDMS = list;
    }

    /**
     * Getter of ResAttributeList.
     * @return Resource attribute list.
     */
    public List<ContentRes> getResListWithSelfDMS() {
        return mResListWithSelfDMS;
    }

    /**
     * TECHNICS codec.
     * @param codecs TECHNICS codec.
     */
    public void setTechnicsCodecs(final String[] codecs) {
        // The formatters read indices 0 to 3 as protocol info or codec name, sampling rate, bit
        // depth and bitrate, matching getTechnicsCodecInfo's parameter order. A non-null array
        // therefore needs at least four elements.
        mTechnicsCodecs = codecs;
    }

    /**
     * TECHNICS codec Information.
     * @return TECHNICS codec Information.
     */
    public String[] getTechnicsCodecs() {
        return mTechnicsCodecs;
    }

    /**
     * Uri.
     * @param uri Track uri.
     */
    public void setUri(final Uri uri) {
        mUri = uri;
    }

    /**
     * Getter of Uri.
     * @return Track uri.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Mime type.
     * @param mimeType Mime type.
     */
    public void setMimeType(final String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * Getter of Mime type.
     * @return Mime type.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /*
     *各DMSの情報保持用の変数とアクセサ
     */
    /**
     * USB node
     * @return USB node
     */
    public int[] getUsbPath() {
        return mUsbPath;
    }

    /**
     * USB node
     * @param usbPath USB node
     */
    public void setUsbPath(final int[] usbPath) {
        // Stores the array reference as given; only the copy constructor makes its own copy.
        mUsbPath = usbPath;
    }


    /**
     * folder Id in USB node
     * @return folder Id in USB node
     */
    public int getUsbFolderId() {
        return mUsbFolderId;
    }

    /**
     * folder Id in USB node
     * @param usbFolderId USB node id
     */
    public void setUsbFolderId(final int usbFolderId) {
        mUsbFolderId = usbFolderId;
    }

    /**
     * USBからの情報取得時に値をセット.
     * @param hasNoTitle NOのタイトル名を持つ場合 true
     */
    public void setHasTitleForUsb(final boolean hasNoTitle) {
        mHasTitleForUsb = hasNoTitle;
    }
    /**
     * USBから取得したタイトル名の識別子.
     * @return NOのタイトル名を持つ場合 true
     */
    public boolean hasTitleForUsb() {
        return mHasTitleForUsb;
    }

    /**
     * USBからの情報取得時に値をセット.
     * @param hasArtist NOのアーティスト名を持つ場合 true
     */
    public void setHasArtistForUsb(final boolean hasArtist) {
        mHasArtistForUsb = hasArtist;
    }
    /**
     * USBから取得したアーティスト名の識別子.
     * @return NOのアーティスト名を持つ場合 true
     */
    public boolean hasArtistForUsb() {
        return mHasArtistForUsb;
    }

    /**
     * USBからの情報取得時に値をセット.
     * @param hasAlbum NOのアルバム名を持つ場合 true
     */
    public void setHasAlbumForUsb(final boolean hasAlbum) {
        mHasAlbumForUsb = hasAlbum;
    }
    /**
     * USBから取得したアルバム名の識別子.
     * @return NOのアルバム名を持つ場合 true
     */
    public boolean hasAlbumForUsb() {
        return mHasAlbumForUsb;
    }

    /**
     * GetDlnaAppCommand(ACC).
     * @return ACC_1
     */
    public String getACC_1() {
        return mACC_1;
    }
    /**
     * SetDlnaAppCommand(ACC).
     * @param ACC_1 ACC_1
     */
    public void setACC_1(final String ACC_1) {
        mACC_1 = ACC_1;
    }
    /**
     * GetDlnaAppCommand(ACC).
     * @return ACC_2
     */
    public String getACC_2() {
        return mACC_2;
    }
    /**
     * SetDlnaAppCommand(ACC).
     * @param ACC_2 ACC_2
     */
    public void setACC_2(final String ACC_2) {
        mACC_2 = ACC_2;
    }
    /**
     * GetDlnaAppCommand(ACC).
     * @return ACC_3
     */
    public String getACC_3() {
        return mACC_3;
    }
    /**
     * SetDlnaAppCommand(ACC).
     * @param ACC_3 ACC_3
     */
    public void setACC_3(final String ACC_3) {
        mACC_3 = ACC_3;
    }
    /**
     * GetDlnaAppCommand(ACC).
     * @return ACC_4
     */
    public String getACC_4() {
        return mACC_4;
    }

    /**
     * SetDlnaAppCommand(ACC).
     * @param ACC_4 ACC_4
     */
    public void setACC_4(final String ACC_4) {
        mACC_4 = ACC_4;
    }

    public int getCDDATrackStartNo() {
        return mCDDATrackStartNo;
    }

    public void setCDDATrackStartNo(final int mCDDATrackStartNo) {
        this.mCDDATrackStartNo = mCDDATrackStartNo;
    }

    public int getCDDATrackEndNo() {
        return mCDDATrackEndNo;
    }

    public void setCDDATrackEndNo(final int mCDDATrackEndNo) {
        this.mCDDATrackEndNo = mCDDATrackEndNo;
    }

    public String getCodec_vTuner() {
        return mCodec_vTuner;
    }

    public void setCodec_vTuner(String mCodec_vTuner) {
        this.mCodec_vTuner = mCodec_vTuner;
    }

    public String getSamplingFreq_vTuner() {
        return mSamplingFreq_vTuner;
    }

    public void setSamplingFreq_vTuner(String mSamplingFreq_vTuner) {
        this.mSamplingFreq_vTuner = mSamplingFreq_vTuner;
    }

    public VTunerMode getVTunerMode() {
        return mVTunerMode;
    }

    public void setVTunerMode(VTunerMode mVTunerMode) {
        this.mVTunerMode = mVTunerMode;
    }

    // Tidal

    public TidalContentType getTidalContentType() {
        return mTidalContentType;
    }

    public void setTidalContentType(TidalContentType contentType) {
        mTidalContentType = contentType;
    }

    public String getTidalMenuContentId() {
        return mTidalMenuContentId;
    }

    public void setTidalMenuContentId(String tidalMenuContentId) {
        mTidalMenuContentId = tidalMenuContentId;
    }

    public String getTidalMenuId() {
        return mTidalMenuId;
    }

    public void setTidalMenuId(String tidalMenuId) {
        mTidalMenuId = tidalMenuId;
    }

    public boolean isTidalAllSong() {
        return mIsTidalAllSong;
    }

    public void setIsTidalAllSong(boolean isTidalAllSong) {
        mIsTidalAllSong = isTidalAllSong;
    }

    public boolean isStreamReady() {
        return mStreamReady;
    }

    public void setStreamReady(boolean isStreamReady) {
        // Defaults to true and is carried over by the copy constructor.
        mStreamReady = isStreamReady;
    }

    /**
     * アートワークがあるかどうか判断し、あればtrue.
     * @return アートワークの存在
     */
    public boolean hasArtwork() {

        //コンテンツソースがSELFの場合
        if (mSourceDevice.getDeviceType() == Device.DeviceType.SELF) {
            // For the phone itself, a track Uri alone counts as having artwork even when no
            // artwork string is set.
            if (mUri != null) {
                return true;
            }
            if (!TextUtils.isEmpty(mArtworkUri)) {       //内部で保持するデータから判断
                return true;
            }
        }
        //コンテンツソースがDMSの場合
        else if (mSourceDevice.getDeviceType() == Device.DeviceType.DMS) {
            if (!TextUtils.isEmpty(mArtworkUri)) {      //内部で保持するデータからのみ判断
                return true;
            }
        }

        // USB, STG30 and every other device type fall through to false.
        return false;
    }

    /**
     * コンテンツソースがSELFの場合はtrueを返す
     * @return コンテンツソースがSELFの場合はtrue
     */
    public boolean isSourceSELF() {
        return mSourceDevice.getDeviceType() == Device.DeviceType.SELF;
    }

    /**
     * コンテンツソースがUSBの場合はtrueを返す
     * @return コンテンツソースがUSBの場合はtrue
     */
    public boolean isSourceUSB() {
        return mSourceDevice.getDeviceType() == Device.DeviceType.USB;
    }

    /**
     * コンテンツソースがG30の場合はtrueを返す
     * @return コンテンツソースがG30の場合はtrue
     */
    public boolean isSourceSTG30() {
        // getCodecInformaton does not use this check; it looks for stored G30 track info instead
        // to choose its STG30 path.
        return mSourceDevice.getDeviceType() == Device.DeviceType.STG30;
    }

    /**
     * コンテンツソースがDMSの場合はtrueを返す
     * @return コンテンツソースがDMSの場合はtrue
     */
    public boolean isSourceDMS() {
        return mSourceDevice.getDeviceType() == Device.DeviceType.DMS;
    }

    /**
     * 値を1000で割る単位変換を行う.
     * @param sample 変換元の値
     * @return 単位変換後の文字列
     */
    private String chgUnit(final String sample) {
        // Divides by 1000 and keeps one decimal, dropping a trailing '.0': 44100 gives '44.1',
        // 48000 gives '48' and 2822400 gives '2822.4'.
        String result = "";
        try {
            double convertSamp = Double.parseDouble(sample);
            convertSamp = convertSamp / 1000.0;
            result = String.format("%.1f", convertSamp);
            // The default locale may print a decimal comma; turning it into a dot keeps the '.0'
            // check working and lets callers parse the result with parseDouble.
            result = result.replace(',', '.');
            // 小数点以下が0ならば小数点以下は表示しない
            int pos = result.indexOf(".0");
            // With only one decimal digit, '.0' can appear only as the last two characters, so
            // cutting there removes just that suffix, e.g. '10.0' becomes '10'.
            if (pos >= 0) {
                result = result.substring(0, pos);
            }
        }
        catch (Exception e) {
            // Null or non-numeric input yields an empty string rather than an exception.
            result = "";
        }
        return result;
    }

    /**
     * MIMEタイプからコーデックを検索してフォーマットし、コーデック文字列を返す.
     * @return コーデック文字列
     */
    private String getCodecMemeType() {
        // Fallback for phone-local items without resource details: only the codec name is known,
        // so the other fields are passed empty and the separator is never set.
        String codec = "";
        String mimetype = getMimeType();
        if (!TextUtils.isEmpty(mimetype)) {
            String samp = "";
            String bit = "";
            String slush = "";
            //サンプリング周波数とビット数が空の場合'/'は表示しない
            if (!TextUtils.isEmpty(samp) && !TextUtils.isEmpty(bit)) {
                slush = "/";
            }
            ProtocolinfoToCodec tmpps = searchCodecFormat(mimetype);
            String tmpStr = tmpps.getCodec();

            String tmpStrformat = tmpps.getFormat();
            if (!TextUtils.isEmpty(tmpStrformat)) {
                // Because every detail argument is empty, 'audio/mpeg' yields 'MP3 ' and
                // 'audio/flac' yields 'FLAC' followed by three spaces, one per separating space in
                // the pattern.
                codec = String.format(tmpStrformat, tmpStr, "", "", "", slush);
            }
        }
        return codec;
    }

    /**
     * ProtocolInfoが2個存在する場合のコーデック情報を取得.
     * @param list content
     * @return コーデック文字列
     */
    private String getCodecForProtocolInfoTwo(final List<ContentRes> list) {
        // Callers pass lists of exactly two resources, and only two pairings produce any text.
        String codec = "";
        String protocolInfo1 = list.get(0).getProtocolInfo();
        String protocolInfo2 = list.get(1).getProtocolInfo();
        // 一つ目のProtocolInfoが「audio/mp4:DLNA.ORG_PN=AAC_ISO_192」　かつ　二つ目のProtocolInfoが「audio/mp4:DLNA.ORG_PN=AAC_ISO_320」、
        // または　一つ目のProtocolInfoが「audio/mp4:DLNA.ORG_PN=AAC_ISO_320」　かつ　二つ目のProtocolInfoが「audio/mp4:DLNA.ORG_PN=AAC_ISO_192」
        if ((protocolInfo1.indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_192") >= 0
                && protocolInfo2.indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_320") >= 0)
                || (protocolInfo1.indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_320") >= 0
                        && protocolInfo2.indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_192") >= 0)) {
            // An AAC 192/320 pair in either order is shown as AAC alone, i.e. 'AAC' followed by
            // three spaces.
            codec = String.format("%1$s %2$s %5$s %4$s", "AAC", "", "", "", "");
        }
        else {
            // Otherwise text appears only when one resource is WAV and the other is LPCM, in
            // either order, and that pair is labelled WAV. Two WAV resources, two LPCM resources
            // or any other mix give an empty string.
            ProtocolinfoToCodec tmpps = searchCodecFormat(protocolInfo1);
            String tmpStr = tmpps.getCodec();
            // codec１つ目が"WAV"または"LPCM"の場合
            if (!TextUtils.isEmpty(tmpStr)
                    && (tmpStr.equals("WAV")
                            || tmpStr.equals("LPCM"))) {
                ProtocolinfoToCodec tmppss = searchCodecFormat(protocolInfo2);
                String tmppStr = tmppss.getCodec();
                // codec2つ目が"WAV"または"LPCM"の場合
                if (!TextUtils.isEmpty(tmppStr)
                        && ((tmpStr.equals("WAV")
                                && tmppStr.equals("LPCM"))
                                || (tmpStr.equals("LPCM")
                                        && tmppStr.equals("WAV")))) {
                    codec = String.format("%1$s %2$s %5$s %4$s", "WAV", "", "", "", "");
                }
            }
        }
        return codec;
    }
    /**
     * SelfDMSのリソースからコーデック情報文字列を作成.
     * @return コーデック文字列
     */
    private String getCodecProtocolInfoWithSelfDMS() {
        // Only lists of one or two resources produce text; a null list, an empty list or three or
        // more resources give an empty string.
        if (mResListWithSelfDMS == null) {
            return "";
        }

        if (mResListWithSelfDMS.size() == 1) {
            String protocolInfo = mResListWithSelfDMS.get(0).getProtocolInfo();
            String samp = mResListWithSelfDMS.get(0).getSampleFrequency();
            String bit = mResListWithSelfDMS.get(0).getBitrate();
            String chan = mResListWithSelfDMS.get(0).getBitsPerSample();
            String bitstr = "";
            String sampstr = "";
            if (TextUtils.isEmpty(samp)) {
                sampstr = "";
            } else {
                // chgUnit output is reformatted with one decimal in the default locale, so 44100
                // becomes '44.1kHz' and 48000 becomes '48.0kHz'. A non-numeric rate makes chgUnit
                // return an empty string, which parseDouble rejects with NumberFormatException.
                // Unlike the DMS path, there is no MHz conversion for DSD and no comma replacement
                // here.
                double db = Double.parseDouble(chgUnit(samp));
                samp = String.format(
                    Locale.getDefault(), "%.1f", db) + "kHz";
                sampstr = samp;
            }
            if (TextUtils.isEmpty(bit)) {
                bitstr = "";
            } else {
                // 1411200 becomes '1411.2kbps', though no table pattern prints the bitrate.
                bit = chgUnit(bit) + "kbps";
                bitstr = bit;
            }
            String chanstr = "";
            if (TextUtils.isEmpty(chan)) {
                chanstr = "";
            } else {
                // Bits per sample are shown as given with a 'bit' suffix, so '24' becomes '24bit'.
                chan = chan + "bit";
                chanstr = chan;
            }
            String slush = "";
            //サンプリング周波数とビット数が空の場合'/'は表示しない
            if (!TextUtils.isEmpty(sampstr) && !TextUtils.isEmpty(chanstr)) {
                // The slash needs both a sampling rate and a bit depth; the bitrate plays no part.
                slush = "/";
            }
            ProtocolinfoToCodec tmpps = searchCodecFormat(protocolInfo);
            String tmpStr = tmpps.getCodec();
            String tmpStrformat = tmpps.getFormat();
            if (!TextUtils.isEmpty(tmpStrformat)) {
                // Protocol info 'http-get:*:audio/x-flac:*' with 96000 Hz and 24 bits renders
                // 'FLAC 96.0kHz / 24bit'.
                return String.format(
                    tmpStrformat, tmpStr,
                    sampstr, bitstr, chanstr, slush);
            }
        }
        else if (mResListWithSelfDMS.size() == 2) {
            return getCodecForProtocolInfoTwo(mResListWithSelfDMS);
        }

        return "";
    }

    /**
     * TECHNICS デバイスのタグからコーデック情報文字列を格納.
     * @param protocolInfo protocol info
     * @param samp サンプリング周波数
     * @param chan ビット数
     * @param bit ビットレート
     * @return コーデック文字列
     */
    private String getTechnicsCodecInfo(final String protocolInfo,
                                    final String samp,
                                    final String chan,
                                    final String bit) {
        // Technics tag values are used verbatim, with no unit conversion and no zero filtering;
        // only null becomes empty. For example, the array 'FLAC', '96kHz', '24bit', '' gives 'FLAC
        // 96kHz / 24bit'.
        String codecinfo = "";
        String bitstr = "";
        String sampstr = "";
        String chanstr = "";
        if (TextUtils.isEmpty(samp)) {
            sampstr = "";
        } else {
            sampstr = samp;
        }
        if (TextUtils.isEmpty(bit)) {
            bitstr = "";
        } else {
            bitstr = bit;
        }
        if (TextUtils.isEmpty(chan)) {
            chanstr = "";
        } else {
            chanstr = chan;
        }

        String slush = "";
        //サンプリング周波数とビット数が空の場合'/'は表示しない
        if (!TextUtils.isEmpty(sampstr) && !TextUtils.isEmpty(chanstr)) {
            slush = "/";
        }
        // An unrecognised protocol info leaves the format empty, so the method returns an empty
        // string.
        ProtocolinfoToCodec tmpps = searchCodecFormat(protocolInfo);
        String tmpStr = tmpps.getCodec();
        String tmpStrformat = tmpps.getFormat();
        if (!TextUtils.isEmpty(tmpStrformat)) {
            codecinfo = String.format(tmpStrformat, tmpStr, sampstr, bitstr, chanstr, slush);
            return codecinfo;
        }
        return codecinfo;
    }
    /**
     * コーデック情報文字列を格納する(SelfDMS).
     */
    private String getCodecInformatonSELF() {

        // Technics codec tags take priority; next come the SelfDMS resources, and only when that
        // list is null is the MIME type used.
        if (mTechnicsCodecs != null) {
            return getTechnicsCodecInfo(mTechnicsCodecs[0], mTechnicsCodecs[1], mTechnicsCodecs[2], mTechnicsCodecs[3]);
        }
        if (mResListWithSelfDMS == null) {
            return getCodecMemeType();
        }
        else {
            return getCodecProtocolInfoWithSelfDMS();
        }
    }

    /**
     * コーデック情報文字列を格納する(STG30DMS).
     */
    private String getCodecInformatonSTG30() {

        // Technics tags win here too. Otherwise getG30TrackInfo must be non-null, which
        // getCodecInformaton checks before calling this method.
        if (mTechnicsCodecs != null) {
            return getTechnicsCodecInfo(mTechnicsCodecs[0], mTechnicsCodecs[1], mTechnicsCodecs[2], mTechnicsCodecs[3]);
        }
        String codecinfo = "";
        String bitstr = "";
        String sampstr = "";
        String bitdepth = "";
        G30Response_TrackInfo resp = getG30TrackInfo();
        String fileformat = resp.getFileFormat();
        // The integer fields become strings; a value of 0 is treated as absent in the checks
        // below.
        String samp = Integer.toString(resp.getSampleRate());
        String bit = Integer.toString(resp.getBitrate());
        String bit_depth = Integer.toString(resp.getSampleBit());
        //sampling Freq
        if (samp == null || TextUtils.isEmpty(samp)) {
            sampstr = "";
        }
        else if(samp.equalsIgnoreCase("0")){
            sampstr = "";
        }
        else{
            sampstr = samp;
        }
        //Bit rate
        if (bit == null || TextUtils.isEmpty(bit)) {
            bitstr = "";
        }
        else if(bit.equalsIgnoreCase("0")){
            bitstr = "";
        }
        else{
            bitstr = bit;
        }
        //Bit depth
        if (bit_depth == null || TextUtils.isEmpty(bit_depth)) {
            bitdepth = "";
        }
        else if(bit_depth.equalsIgnoreCase("0")){
            bitdepth = "";
        }
        else{
            // Bit depth gets its 'bit' suffix now, while the sampling rate stays raw until the
            // codec is known.
            bitdepth = bit_depth + "bit";
        }

        String slush = "";
        //サンプリング周波数とビット数が空の場合'/'は表示しない
        if (!TextUtils.isEmpty(sampstr) && !TextUtils.isEmpty(bitdepth)) {
            slush = "/";
        }
        // The file format is matched against the table, where bare names such as 'FLAC' or 'DSD'
        // sit near the end and are reached by such values.
        ProtocolinfoToCodec tmpps = searchCodecFormat(fileformat);
        String tmpStr = tmpps.getCodec();
        String tmpStrformat = tmpps.getFormat();
        if (!TextUtils.isEmpty(tmpStrformat)) {
            // DSD-family rates are divided twice to show MHz: 2822400 gives '2822.4', then '2.8',
            // so '2.8MHz'.
            if ((tmpStr.indexOf("DSF") >= 0)
                    || (tmpStr.indexOf("DFF") >= 0)
                    || (tmpStr.indexOf("DSD") >= 0)){
                sampstr = chgUnit(chgUnit(sampstr));
                sampstr = sampstr + "MHz";
            }
            else if(Pattern.compile("^[0-9\\.]*$").matcher(sampstr).find()){
                double i=0;
                try {
                    i = Double.parseDouble(sampstr);
                    i = i / 1000.0;
                }catch (Exception e){
                    // 数値に変換できない場合はそのまま表示する
                }
                // Zero means the rate was empty or failed to parse, so the text is left as it was.
                if(i != 0 ){
                    String res = String.format(Locale.getDefault(), "%.1f",i);
                    sampstr = res +  "kHz";
                }
            }

            // Decimal commas from the default locale become dots in every field before formatting.
            codecinfo = String.format(tmpStrformat, tmpStr, sampstr.replace(',', '.'),
                    bitstr.replace(',', '.'), bitdepth.replace(',', '.'), slush);
            return codecinfo;
        }

        return codecinfo;
    }

    /**
     * コーデック情報文字列を格納する(DMS).
     */
    private String getCodecInformatonDMS() {

        // After the Technics tags, one resource is formatted in full, two go through the pair
        // rules and any other count gives an empty string.
        if (mTechnicsCodecs != null) {
            return getTechnicsCodecInfo(mTechnicsCodecs[0], mTechnicsCodecs[1], mTechnicsCodecs[2], mTechnicsCodecs[3]);
        }
        if(mResList == null) {
            return "";
        }
        if(mResList.size() == 1 ) {
            String protocolInfo = mResList.get(0).getProtocolInfo();
            String samp = mResList.get(0).getSampleFrequency();
            String bit = mResList.get(0).getBitrate();
            String chan = mResList.get(0).getBitsPerSample();
            String bitstr = "";
            String sampstr = "";
            // The codec is looked up before the sampling rate is converted, because the codec
            // decides between MHz and kHz.
            ProtocolinfoToCodec tmpps = searchCodecFormat(protocolInfo);
            String tmpStr = tmpps.getCodec();
            String tmpStrformat = tmpps.getFormat();

            if (TextUtils.isEmpty(samp)) {
                sampstr = "";
            }
            else if((tmpStr.indexOf("DSF") >= 0)
                || (tmpStr.indexOf("DFF") >= 0)
                || (tmpStr.indexOf("DSD") >= 0)) {
                // DSD rates are divided twice: 5644800 gives '5644.8', then '5.6', so '5.6MHz'.
                samp = chgUnit(chgUnit(samp));
                samp = samp + "MHz";
                sampstr = samp;
            } else {
                // 44100 gives '44.1kHz' and 48000 gives '48.0kHz'. A non-numeric rate makes
                // chgUnit return an empty string, which parseDouble rejects with
                // NumberFormatException.
                double db = Double.parseDouble(chgUnit(samp));
                samp = String.format(
                    Locale.getDefault(), "%.1f", db) + "kHz";
                sampstr = samp;
            }
            if (TextUtils.isEmpty(bit)) {
                bitstr = "";
            } else {
                bit = chgUnit(bit) + "kbps";
                bitstr = bit;
            }
            String chanstr = "";
            if (TextUtils.isEmpty(chan)) {
                chanstr = "";
            } else {
                chan = chan + "bit";
                chanstr = chan;
            }
            String slush = "";
            //サンプリング周波数とビット数が空の場合'/'は表示しない
            if (!TextUtils.isEmpty(sampstr) && !TextUtils.isEmpty(chanstr)) {
                slush = "/";
            }

            // Commas from the default locale become dots in all three parts, so comma-decimal
            // locales read the same as others.
            sampstr = sampstr.replace(',', '.');
            bitstr = bitstr.replace(',', '.');
            chanstr = chanstr.replace(',', '.');

            // An unmatched protocol info falls through to the empty string at the end.
            if (!TextUtils.isEmpty(tmpStrformat)) {
                return String.format(
                    tmpStrformat,
                    tmpStr,
                    sampstr,
                    bitstr, chanstr, slush);
            }
        }
        else if(mResList.size() == 2 ) {
            return getCodecForProtocolInfoTwo(mResList);
        }
        return "";
    }
    /**
     * コーデック情報文字列を格納する(Technics).
     * @return コーデック文字列(詳細フォーマット)
     */
    private String getCodecInformatonTechnics() {
        String bitstr = "";
        String sampstr = "";
        String bitdepth = "";
        String codecinfo = "";

        // Only a single-resource list is formatted; a null list, an empty list or several
        // resources give an empty string, and the Technics tags are not consulted in those cases.
        if (mResList != null && (mResList.size() == 1)) {

            String protocolInfo = mResList.get(0).getProtocolInfo();
            String samp = mResList.get(0).getSampleFrequency();
            String bit = mResList.get(0).getBitrate();
            String chan = mResList.get(0).getBitsPerSample();
            // リソース情報がすべて空の場合はTECHNICSのコーデック情報を使う
            if (TextUtils.isEmpty(protocolInfo)
                    && TextUtils.isEmpty(samp)
                    && TextUtils.isEmpty(bit)
                    && TextUtils.isEmpty(chan)) {
                // Technics tags replace the resource only when all four resource fields are empty.
                // If no tags exist, the empty resource is still formatted and, lacking a protocol
                // info, yields an empty string.
                if (mTechnicsCodecs != null) {
                    return getTechnicsCodecInfo(mTechnicsCodecs[0], mTechnicsCodecs[1], mTechnicsCodecs[2], mTechnicsCodecs[3]);
                }
            }

            ProtocolinfoToCodec tmpps = searchCodecFormat(protocolInfo);
            String tmpStr = tmpps.getCodec();
            String tmpStrformat = tmpps.getFormat();

            // Values are shown exactly as stored, with no unit suffix or conversion, and '0'
            // counts as missing just as an empty value does.
            if (TextUtils.isEmpty(samp) || samp.equalsIgnoreCase("0")) {
                sampstr = "";
            }
            else {
                sampstr = samp;
            }
            if (TextUtils.isEmpty(bit) || bit.equalsIgnoreCase("0")) {
                bitstr = "";
            }
            else{
                bitstr = bit;
            }
            if (TextUtils.isEmpty(chan) || chan.equalsIgnoreCase("0")){
                bitdepth = "";
            }
            else {
                bitdepth = chan;

            }

            String slush = "";
            //サンプリング周波数とビット数が空の場合'/'は表示しない
            if (!TextUtils.isEmpty(sampstr) && !TextUtils.isEmpty(bitdepth)) {
                slush = "/";
            }

            if (!TextUtils.isEmpty(tmpStrformat)) {
                codecinfo = String.format(
                    tmpStrformat,
                    tmpStr,
                    sampstr,
                    bitstr, bitdepth, slush);
                return codecinfo;
            }
        }

        return codecinfo;
    }

    /**
     * コーデック情報文字列を格納する.
     * @return コーデック文字列(詳細フォーマット)
     */
    public String getCodecInformaton() {
        // Order matters: the phone itself and USB are decided by device type first, then any
        // stored G30 track info takes over, so a DMS item moves to the STG30 formatter once
        // loadInfomation's reply has been stored. An STG30 source without stored track info, like
        // any unmatched type, gets an empty string.
        if (isSourceSELF()) {
            return getCodecInformatonSELF();
        }

        if (isSourceUSB()) {
            return getCodecInformatonTechnics();
        }

        if (getG30TrackInfo() != null) {
            return getCodecInformatonSTG30();
        }

        if (isSourceDMS()) {
            return getCodecInformatonDMS();
        }
        return "";
    }

    /**
     * 最初のリソースのProtocolInfoからコーデック名を返す.
     * @return コーデック文字列
     */
    public String getCodec() {

        // Returns only the codec name, without rates; a null or empty resource list gives an empty
        // string.
        if(mResList == null) {
            return "";
        }

        if (mResList.size() < 1) {
            return "";
        }

        // Uses the same first-match search as searchCodecFormat, so 'http-get:*:audio/x-wav:*'
        // gives 'WAV'. The first resource's protocol info must not be null, since indexOf is
        // called on it.
        String protocolInfo = mResList.get(0).getProtocolInfo();
        ProtocolinfoToCodec tmpps;

        for (int i = 0; i < piToCodecs.length; i++) {
            tmpps = piToCodecs[i];
            if (protocolInfo.indexOf(tmpps.getProtocolInfo()) >= 0) {
                return tmpps.getCodec();
            }
        }

        return "";
    }

    /**
     * G30から取得したトラック情報を格納.<br>
     * DMSの場合のみ取得.
     */
    public void loadInfomation() {
        // DMR, phone and Bluetooth destinations skip the request entirely; when a manager exists,
        // its destination must be non-null.
        PlaybackManager manager = PlaybackManager.getInstance();

        if (manager != null && (manager.getDestination().isDmr()
                || manager.getDestination().isSelf()
                || manager.getDestination().isBluetooth())) {
            return;
        }
        //コンテンツソースがDMSだった場合音楽詳細情報を取得し保持する。
        if ((getG30TrackInfo() == null) && isSourceDMS()) {
            // A DMS source must be a UpnpDevice here, or the cast throws ClassCastException. The
            // request is guarded only by the stored info being null, so each call made before a
            // reply is stored sends another request.
            UpnpDevice dmsdev = (UpnpDevice)mSourceDevice ;
            Map<String, Object> param = new LinkedHashMap<String, Object>();
            List<String> path = new ArrayList<String>();
            //該当コンテンツリストを取得
            List<ContentRes> reslist = this.getResList();
            // Without a resource there is no URL to ask about, so nothing is sent.
            if (reslist == null || reslist.isEmpty()) {
                return;
            }
            if (GlobalVariable.getInstance().getCurrentActivity() == null) {
                return; //背景に回っていたら何もしない
            }
            // LinkedHashMap keeps cmd, type, action and content.path in insertion order;
            // content.path holds a one-element list with the first resource's URL.
            param.put("cmd", "ctrl");
            param.put("type", "content_edit");
            param.put("action", "get_track");
            //content.pathにアクセス先URLをセットする
            path.add(reslist.get(0).getUrl());
            param.put("content.path", path);

            // Setup callback.
            G30Callback.G30CallbackResponse_TrackInfo localReceiver
                = new G30Callback.G30CallbackResponse_TrackInfo() {

                // The reply is copied into a new Pair and only its track info half is used. An
                // error reply alone leaves the stored info null, so a later loadInfomation call
                // asks again.
                @Override
                public void result(
                        final Pair<G30ErrorResponse,
                        G30Response_TrackInfo> pair_result) {
                    Pair<G30ErrorResponse, G30Response_TrackInfo> result =
                        new Pair<G30ErrorResponse, G30Response_TrackInfo>(
                            pair_result.first,
                            pair_result.second);
                    if (result.second != null) {
                        setG30TrackInfo(result.second);
                    }
                }
            };

            //クエリタイプをget track に変更
            //成功した場合にはResponse_TrackInfoを保持
            G30DeviceManager.getInstance().getTrack(dmsdev, param, localReceiver);
        }
    }

    /**
     * Can not play flag.
     * @return Can not play flag.
     */
    public boolean getCannotPlay() {
        // getCannotPlay and cannotPlay read the same flag; only setCannotPlay and the copy
        // constructor write it.
        return mCannotPlay;
    }
    /**
     * Can not play.
     * @param cannotplay Can not play flag.
     */
    public void setCannotPlay(final boolean cannotplay) {
        mCannotPlay = cannotplay;
    }
    /**
     * Can not play.
     * @return Can not play.
     */
    public boolean cannotPlay() {
        return mCannotPlay;
    }

    /**
     * Selected.
     * @param selected Selected.
     */
    public void setSelected(final boolean selected) {
        mSelected = selected;
    }
    /**
     * Getter of selected.
     * @return Selected.
     */
    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Getter. of state.
     * @return State.
     */
    public State getState() {
        return mState;
    }

    /**
     * Setter. of state.
     * @param state State.
     */
    public void setState(final State state) {
        // Nothing in this class changes the state apart from this setter and the two constructors.
        mState = state;
    }

    /**
     * Object id.
     * @return objectId Object Id
     */

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(final int objectId) {
        mObjectId = objectId;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(final String genre) {
        mGenre = genre;
    }

    public String getOriginalTrackNumber() {
        return mOriginalTrackNumber;
    }

    public void setOriginalTrackNumber(final String originalTrackNumber) {
        mOriginalTrackNumber = originalTrackNumber;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(final String year) {
        mYear = year;
    }

    public String getTrackArtist() {
        return mTrackArtist;
    }

    public void setTrackArtist(final String trackArtist) {
        mTrackArtist = trackArtist;
    }

    public String getFileFormat() {
        return mFileFormat;
    }

    public void setFileFormat(String fileFormat) {
        mFileFormat = fileFormat;
    }

    /**
     * Stays null until set directly or by loadInfomation's callback. A non-null value routes
     * getCodecInformaton for items that are neither phone-local nor USB to the STG30 formatter.
     */
    public G30Response_TrackInfo getG30TrackInfo() {
        return mG30TrackInfo;
    }

    public void setG30TrackInfo(final G30Response_TrackInfo resp) {
        mG30TrackInfo = resp;
    }

    /**
     * Protocol info to codec mapping.
     */
    private static class ProtocolinfoToCodec {
        /**
         * Codec.
         */
        private final String mCodec;
        /**
         * Protocol info.
         */
        private final String mProtocolInfo;
        /**
         * format.
         */
        private final String mFormat;

        /**
         * Constructor.
         * @param codec codec
         * @param protocolInfo protocol info
         * @param format format
         */
        public ProtocolinfoToCodec(final String codec, final String protocolInfo, final String format) {
            // Table row holding the codec label that is displayed, the substring searched for in a
            // protocol info, MIME type or file format, and the String.format pattern that takes
            // codec, sampling rate, bitrate, bit depth and separator.
            mCodec = codec;
            mProtocolInfo = protocolInfo;
            mFormat = format;
        }

        public String getCodec() {
            return mCodec;
        }

        public String getProtocolInfo() {
            return mProtocolInfo;
        }

        public String getFormat() {
            return mFormat;
        }
    }

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -4944830028619130027L;

}
