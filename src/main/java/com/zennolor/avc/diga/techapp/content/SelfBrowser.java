/*
 * Lists the device's own audio library from Android MediaStore as Content items, for browsing by
 * tracks, albums, artists, or an artist's tracks. first() builds one cursor for the chosen
 * SearchType, records its row count, and starts a worker thread; next() starts another worker on
 * the same cursor. Each worker reads every remaining row with the select method that matches the
 * cursor's shape and reports the list through notifyResults. All cursor access, including
 * release(), holds this object's monitor, and each worker returns without reading if mCursor was
 * replaced or cleared after it was started.
 */
package com.zennolor.avc.diga.techapp.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテンツブラウザー（自サーバ用）
 */
public class SelfBrowser extends Browser {

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Appended to the sort order on API levels below O, where the query has no separate limit
     * argument.
     */
    private final String mLimitSortOrder = " limit 25000"; // = 25000

    private Context mContext = null;
    /**
     * The cursor for the current request, created by first(), read by the worker threads and
     * closed by release() or the next first(); every access holds this object's monitor.
     */
    private Cursor mCursor = null;

    /**
     * コンストラクタ
     */
    public SelfBrowser(Context context) {
        mContext = context;
    }

    /**
     * 初期化
     */
    @Override
    public void initialize(Device device) {
        setDevice(device);
    }

    /**
     * 終了
     */
    @Override
    public synchronized void release() {
        // The isClosed check lets release() run more than once, and nulling the field also makes
        // any pending worker thread return without reading.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * 初回取得
     */
    @Override
    public synchronized void first(final BrowserParameter browserParameter) {
        // Stored before the worker starts, because next() later reads the search type and keys
        // back through getBrowserParameter().
        setBrowserParameter(browserParameter);
        //
        // Cursorの生成
        //
        if (mCursor != null) {
            // A new first() drops the previous cursor, so any worker still waiting for the monitor
            // sees a different cursor and returns.
            mCursor.close();
            mCursor = null;
        }
        // An unknown search type leaves mCursor null, so no count is set and the worker returns at
        // once.
        if (browserParameter.getSearchType() == SearchType.TRACK) {
            mCursor = createCursorTrack();
        } else if (browserParameter.getSearchType() == SearchType.ALBUM) {
            mCursor = createCursorAlbum(browserParameter.getAlbumKey());
        } else if (browserParameter.getSearchType() == SearchType.ARTIST) {
            mCursor = createCursorArtist(browserParameter.getArtistKey());
        } else if (browserParameter.getSearchType() == SearchType.ALBUM_AND_ARTIST) {
            mCursor = createCursorAlbumArtist(browserParameter.getAlbumKey(), browserParameter.getArtistKey());
        }
        // 対象データ数
        if (mCursor != null) {
            // Resets to before the first row so the select methods see a negative position and
            // treat the read as a first read.
            mCursor.moveToPosition(-1);
            // The full row count, capped at 25000 by the query, becomes the count that each select
            // method reports.
            setMaxContentCount(mCursor.getCount());
        }
        //
        // 1回目の取得
        //
        final Cursor cursor = mCursor;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SelfBrowser.this) {
                if (cursor == null || cursor != mCursor) {
                    return;
                }
                if (browserParameter.getSearchType() == SearchType.TRACK) {
                    selectTrackData();
                } else if (browserParameter.getSearchType() == SearchType.ALBUM) {
                    // With an album key, createCursorAlbum returned track rows from the media
                    // table, so the track reader is used instead of the album reader.
                    if (TextUtils.isEmpty(browserParameter.getAlbumKey())) {
                        selectAlbumData();
                    } else {
                        selectTrackData();
                    }
                } else if (browserParameter.getSearchType() == SearchType.ARTIST) {
                    // With an artist key, the cursor holds that artist's albums, so album rows are
                    // read.
                    if (TextUtils.isEmpty(browserParameter.getArtistKey())) {
                        selectArtistData();
                    } else {
                        selectAlbumData();
                    }
                } else if (browserParameter.getSearchType() == SearchType.ALBUM_AND_ARTIST) {
                    selectTrackData();
                }
                }
            }
        }).start();
    }

    /**
     * 次ページ取得
     */
    @Override
    public synchronized void next() {
        // Nothing to page through before first() or after release().
        if (mCursor == null) {
            return;
        }
        //
        // 次ページを取得
        //
        final Cursor cursor = mCursor;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SelfBrowser.this) {
                // Checked again on the worker thread: if first() or release() swapped the cursor
                // after this call, the worker returns without reading.
                if (cursor != mCursor) {
                    return;
                }
                // The reader chosen here must match the cursor shape that first() built for the
                // same parameter, or the column lookups would target the wrong table.
                if (getBrowserParameter().getSearchType() == SearchType.TRACK) {
                    selectTrackData();
                } else if (getBrowserParameter().getSearchType() == SearchType.ALBUM) {
                    if (TextUtils.isEmpty(getBrowserParameter().getAlbumKey())) {
                        selectAlbumData();
                    } else {
                        selectTrackData();
                    }
                } else if (getBrowserParameter().getSearchType() == SearchType.ARTIST) {
                    if (TextUtils.isEmpty(getBrowserParameter().getArtistKey())) {
                        selectArtistData();
                    } else {
                        selectAlbumData();
                    }
                } else if (getBrowserParameter().getSearchType() == SearchType.ALBUM_AND_ARTIST) {
                    selectTrackData();
                }
                }
            }
        }).start();
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel() {
    }

    /**
     * These overrides do nothing here: each select method already reads to the end of the cursor
     * in a single call.
     */
    @Override
    public void restartAutoBrowse() {
    }

    @Override
    public void cancelAutoBrowse() {
    }

    @Override
    public void checkFinishedBrowse() {
    }

    @Override
    public void resetMode() {
    }

    @Override
    public void cancelMode() {
    }

    @Override
    public void getFolderMusicInfo(Content content) {
    }

    /**
     * Cursorの生成（全曲）
     */
    private Cursor createCursorTrack() {
        String selection = null;
        String[] selectionArg = null;
        // Sorted by uppercased title, so titles sort regardless of letter case.
        String sortOrder = "upper(" + MediaStore.Audio.Media.TITLE + ")";
        return contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
    }

    /**
     * Cursorの生成（全アルバムまたは指定アルバムの全曲）
     */
    private Cursor createCursorAlbum(String key) {
        String selection = null;
        String[] selectionArg = null;
        String sortOrder = "upper(" + MediaStore.Audio.Albums.ALBUM + ")";
        if (!TextUtils.isEmpty(key)) {
            // With a key, the query targets the media table filtered by album key and ordered by
            // track number, so the rows are tracks, not albums.
            selection = MediaStore.Audio.Media.ALBUM_KEY + " = ?";
            selectionArg = new String[]{key};
            sortOrder = MediaStore.Audio.Media.TRACK;
            return contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
        } else {
            // Without a key, the album table itself is listed, sorted by uppercased album name.
            return contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
        }
    }

    /**
     * Cursorの生成（全アーティストまたは指定アーティストの全アルバム）
     */
    private Cursor createCursorArtist(String key) {
        String selection = null;
        String[] selectionArg = null;
        String sortOrder = MediaStore.Audio.Artists.ARTIST;
        if (!TextUtils.isEmpty(key)) {
            Cursor cursorArtist = null;
            // アーティストのIDを取得
            long artistId = 0;
            // The key is first resolved to the artist's numeric _ID, because the per-artist albums
            // URI is built from that id.
            selection = MediaStore.Audio.Artists.ARTIST_KEY + " = ?";
            selectionArg = new String[]{key};
            sortOrder = MediaStore.Audio.Artists.ARTIST_KEY;
            cursorArtist = contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
            // If the lookup returns no cursor or no row, artistId stays 0.
            if (cursorArtist != null) {
                if (cursorArtist.moveToNext()) {
                    // Only the first matching row is used; duplicate matches beyond it are
                    // ignored.
                    artistId = cursorArtist.getLong(cursorArtist.getColumnIndex(MediaStore.Audio.Artists._ID));
                }
                // Closed here because only the id is needed; the albums query below produces the
                // cursor that is returned.
                cursorArtist.close();
            }
            // 対象アーティストのアルバム一覧を取得
            selection = null;
            selectionArg = null;
            sortOrder = MediaStore.Audio.Artists.Albums.ALBUM;
            // If the lookup found no row, artistId stays 0 and this URI is built for artist id 0.
            Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
            return contentResolverQuery(mContext.getContentResolver(), uri, null, selection, selectionArg, sortOrder);
        } else {
            return contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
        }
    }

    /**
     * Cursorの生成（指定アルバムの指定アーティストの全曲）
     */
    private Cursor createCursorAlbumArtist(String albumKey, String artistKey) {
        String selection = null;
        String[] selectionArg = null;
        String sortOrder = MediaStore.Audio.Media.TITLE;
        // With no album key, every track by the artist is matched; otherwise both keys must match,
        // and the arguments stay in the same order as the ? placeholders.
        if (TextUtils.isEmpty(albumKey)) {
            selection = MediaStore.Audio.Media.ARTIST_KEY + " = ?";
            selectionArg = new String[]{artistKey};
        } else {
            selection = MediaStore.Audio.Media.ALBUM_KEY + " = ? AND " + MediaStore.Audio.Media.ARTIST_KEY + " = ?";
            selectionArg = new String[]{albumKey, artistKey};
        }
        return contentResolverQuery(mContext.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArg, sortOrder);
    }

    /**
     * クエリ
     */
    private Cursor contentResolverQuery(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // From API level O, the selection, arguments, sort order and row limit go in a Bundle, and
        // the limit is set with QUERY_ARG_LIMIT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each key is added only when its value is non-null, so absent criteria are simply
            // left out of the bundle.
            Bundle creteria = new Bundle();
            // 検索条件
            if (selection != null) {
                creteria.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            }
            // 検索条件の値
            if (selectionArgs != null) {
                creteria.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            }
            // ソートオーダー
            if (sortOrder != null) {
                creteria.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            }
            // 取得件数制限
            creteria.putInt(ContentResolver.QUERY_ARG_LIMIT, 25000);
            // クエリ
            return resolver.query(uri, projection, creteria, null);
        } else {
            // Older levels pass the limit inside the sort string; every caller passes a sort
            // order, so it reads, for example, "upper(title) limit 25000".
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder + mLimitSortOrder);
        }
    }

    /**
     * 再生時間の文字列を数値に変換
     */
    private long changDurationToLong(String duration) {
        // Long.parseLong throws on null or non-numeric text, so such values become 0; for example
        // "215000" becomes 215000 and "abc" becomes 0.
        try {
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 曲情報を取得
     */
    private void selectTrackData() {
        Device device = getDevice();
        List<Content> resultList = new ArrayList<>();
        // 読み取り開始ポジションとカウント数
        int startIndex = mCursor.getPosition();
        int readCount = getMaxContentCount();
        // 1回目かどうかを確認
        if (startIndex < 0 && readCount > 0) {
            // 次のレコードを読み込み
            mCursor.moveToNext();
            // 読み取り開始位置
            startIndex = mCursor.getPosition();
        }
        // 最後のレコードまで
        if (!mCursor.isAfterLast()) {
            do {
                // データ取得
                String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String contentId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String albumName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // The album key is used as the parent id, matching the content id that
                // selectAlbumData gives to album items.
                String parentId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
                String path = "";
                // From API level Q, the path is the media content URI with the row id appended,
                // for example .../audio/media/42; earlier levels use the DATA file path.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri songuri = Uri.withAppendedPath(
                            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    path = songuri.toString();
                } else {
                    path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
                String duration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String mimeType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                long albumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // Contentに設定
                Content content = new Content();
                content.setSourceDevice(device);
                content.setContentId(contentId);
                content.setParentId(parentId);
                content.setTitle(title);
                content.setAlbum(albumName);
                content.setMimeType(mimeType);
                content.setArtist(artist);
                content.setTrackArtist(artist);
                // The artwork URI is built from the numeric album id, not the album key.
                content.setUri(ContentUris.withAppendedId(sArtworkUri, albumId));
                content.setIsFolder(false);
                content.setPath(path);
                ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
                // One resource entry carries the duration in the units stored in the DURATION
                // column, with 0 when that value cannot be parsed.
                resList.add(new ContentRes(changDurationToLong(duration), null));
                content.setResList(resList);
                content.setResListWithSelfDMS(null);
                // 取得済み
                content.setState(Content.State.GOT);
                // 取得リストに追加
                resultList.add(content);
            } while (mCursor.moveToNext());
        }
        // 読み取り開始位置を保存
        setStartIndex(startIndex);
        // 取得結果（対象データ数=カウント数として通知）
        notifyResults(NOTIFY_CONTENT_LIST, readCount, readCount, resultList);
    }

    /**
     * アルバム情報を取得
     */
    private void selectAlbumData() {
        Device device = getDevice();
        // The parent id comes from the parameter's generic key, not from the album or artist key.
        String parentId = getBrowserParameter().getKey();
        List<Content> resultList = new ArrayList<>();
        // 読み取り開始ポジションとカウント数
        int startIndex = mCursor.getPosition();
        int readCount = getMaxContentCount();
        // 1回目かどうかを確認
        if (startIndex < 0 && readCount > 0) {
            // 次のレコードを読み込み
            mCursor.moveToNext();
            // 読み取り開始位置
            startIndex = mCursor.getPosition();
        }
        // 最後のレコードまで
        if (!mCursor.isAfterLast()) {
            do {
                // データ取得
                String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                // The album key becomes the content id, which a later ALBUM request passes back as
                // the album key to list that album's tracks.
                String contentId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
                String albumArtPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                // Contentに設定
                Content content = new Content();
                content.setSourceDevice(device);
                content.setContentId(contentId);
                content.setParentId(parentId);
                content.setTitle(title);
                // Album is left empty because the title field already holds the album name.
                content.setAlbum("");
                content.setArtist(artist);
                content.setTrackArtist(artist);
                content.setArtworkUri(albumArtPath);
                content.setArtworkUriForList(albumArtPath);
                // Marked as a folder so that selecting the album leads to a listing of its tracks.
                content.setIsFolder(true);
                // 取得済み
                content.setState(Content.State.GOT);
                // 取得リストに追加
                resultList.add(content);
            } while (mCursor.moveToNext());
        }
        // 読み取り開始位置を保存
        setStartIndex(startIndex);
        // 取得結果（対象データ数=カウント数として通知）
        notifyResults(NOTIFY_CONTENT_LIST, readCount, readCount, resultList);
    }

    /**
     * アーティスト情報を取得
     */
    private void selectArtistData() {
        Device device = getDevice();
        // Only reached when the artist key is empty, so every artist item gets that empty key as
        // its parent id.
        String parentId = getBrowserParameter().getArtistKey();
        List<Content> resultList = new ArrayList<>();
        // 読み取り開始ポジションとカウント数
        int startIndex = mCursor.getPosition();
        int readCount = getMaxContentCount();
        // 1回目かどうかを確認
        if (startIndex < 0 && readCount > 0) {
            // 次のレコードを読み込み
            mCursor.moveToNext();
            // 読み取り開始位置
            startIndex = mCursor.getPosition();
        }
        // 最後のレコードまで
        if (!mCursor.isAfterLast()) {
            do {
                // データ取得
                String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                String artist = title;
                // The artist key becomes the content id, which a later ARTIST request uses to look
                // up the artist's id and list their albums.
                String contentId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY));
                // Contentに設定
                Content content = new Content();
                content.setSourceDevice(device);
                content.setContentId(contentId);
                content.setParentId(parentId);
                content.setTitle(title);
                content.setArtist(artist);
                content.setIsFolder(true);
                // 取得済み
                content.setState(Content.State.GOT);
                // 取得リストに追加
                resultList.add(content);
            } while (mCursor.moveToNext());
        }
        // 読み取り開始位置を保存
        setStartIndex(startIndex);
        // 取得結果（対象データ数=カウント数として通知）
        notifyResults(NOTIFY_CONTENT_LIST, readCount, readCount, resultList);
    }

}
