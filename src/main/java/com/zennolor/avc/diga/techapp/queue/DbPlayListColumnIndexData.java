/*
 * Describes the columns of the playlist table and converts between Content objects and table rows.
 * addSqlStatement binds one Content to a prepared statement by walking INDEX_LIST, so each
 * column's position in the list becomes its parameter number. toContentFromCursor copies a single
 * column of a cursor row back onto a Content and is called once per column. INDEX_LIST is shared
 * static state: getIndexList passes this class to DatabaseUtility when the list is empty, and
 * addSqlStatement returns null until the list holds entries, so getIndexList is expected to run
 * first. Device type and uuid travel together: writing stores both, and reading the type column
 * also reads the uuid column to rebuild the source device.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.SelfDevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * プレイリスト用 DB 列情報
 */
public final class DbPlayListColumnIndexData implements DatabaseBuilderBase {

    // テーブル番号
    public static final int TABLE_NO = 0;

/**
 * テーブル毎に変化するDBのカラム項目
 */
    public static final List<DatabaseIndexData> INDEX_LIST = new ArrayList<>();
// debug
    private static final String TAG = DbPlayListColumnIndexData.class.getSimpleName();
    /**
     * Device type stored when the content has no source device or its device reports no type.
     */
    private static final Device.DeviceType DEFAULT_DEVICE = Device.DeviceType.SELF;

    public static final DatabaseIndexData DEVICE_TYPE = new DatabaseIndexData("_device_type", Sqlite3DataType.INT, false);

    public static final DatabaseIndexData DEVICE_UUID = new DatabaseIndexData("_device_uuid", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData CONTENT_ID = new DatabaseIndexData("_content_id", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData CONTET_URI = new DatabaseIndexData("_content_uri", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData PARENT_ID = new DatabaseIndexData("_parent_id", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData TITLE = new DatabaseIndexData("_title", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData AIRTIST = new DatabaseIndexData("_artist", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData ALUBUM = new DatabaseIndexData("_alubum", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData ARTWORK = new DatabaseIndexData("_artwork_uri", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData LIST_ARTWORK = new DatabaseIndexData("_list_artwork_uri", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData PATH = new DatabaseIndexData("_path", Sqlite3DataType.STRING, false);

    public static final DatabaseIndexData MIME_TYPE = new DatabaseIndexData("_mimeType", Sqlite3DataType.STRING, false);

    /**
     * On reading, this column always yields TidalContentType.TRACKS whatever text is stored.
     */
    public static final DatabaseIndexData TIDAL_CONTENT_TYPE = new DatabaseIndexData("_tidalContnetType",
        Sqlite3DataType.STRING, false);

    /**
     * Sql文追加
     *
     * @param ps  SQLiteStatement
     * @param id  リスト番号
     * @param con コンテンツ
     * @return SQLiteStatement
     */
    public static SQLiteStatement addSqlStatement(SQLiteStatement ps, int id, Content con) {
        // Without column definitions there is nothing to bind, so the caller receives null instead
        // of the statement.
        if (INDEX_LIST.isEmpty()) {
            return null;
        }
        Device dev = con.getSourceDevice();
        int devType = DEFAULT_DEVICE.getNum();
        String uuid = "";
        if (dev != null && dev.getDeviceType() != null) {
            devType = dev.getDeviceType().getNum();
            // Only DMS, STG30 and USB devices store a uuid. Every other type stores an empty string.
            if (dev.getDeviceType() == Device.DeviceType.DMS || dev.getDeviceType() == Device.DeviceType.STG30) {
                uuid = ((UpnpDevice) dev).getUuid();
            } else if (dev.getDeviceType() == Device.DeviceType.USB) {
                uuid = ((TechnicsDevice) dev).getUuid();
            }
        }
        // Stays null when the content has no Uri; changeNoneFromNull converts it before binding.
        String url = null;
        if (con.getUri() != null) {
            url = con.getUri().toString();
        }

        // SQLite parameters are numbered from 1, so the entry at list index 0 binds to parameter
        // 1, and the statement's placeholder order must match INDEX_LIST order. An entry that
        // matches no branch below gets no bind call.
        for (int idx = 0; idx < INDEX_LIST.size(); idx++) {
            DatabaseIndexData key = INDEX_LIST.get(idx);
            // The id argument fills the shared ID column that DatabaseBuilderBase defines.
            if (key.equals(DatabaseBuilderBase.ID)) {
                ps.bindLong(idx + 1, id);
            } else if (key.equals(DEVICE_TYPE)) {
                ps.bindLong(idx + 1, devType);
            } else if (key.equals(DEVICE_UUID)) {
                ps.bindString(idx + 1, uuid);
            } else if (key.equals(CONTENT_ID)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getContentId()));
            } else if (key.equals(CONTET_URI)) {
                ps.bindString(idx + 1, changeNoneFromNull(url));
            } else if (key.equals(PARENT_ID)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getParentId()));
            } else if (key.equals(TITLE)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getTitle()));
            } else if (key.equals(AIRTIST)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getTrackArtist()));
            } else if (key.equals(ALUBUM)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getAlbum()));
            } else if (key.equals(ARTWORK)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getArtworkUri()));
            } else if (key.equals(LIST_ARTWORK)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getArtworkUriForList()));
            } else if (key.equals(PATH)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getPath()));
            } else if (key.equals(MIME_TYPE)) {
                ps.bindString(idx + 1, changeNoneFromNull(con.getMimeType()));
            }
            MyLog.d(false, TAG, "DbPlayListColumnIndexData(" + idx + ") : addSqlStatement = " + key);
        }
        return ps;
    }

    /**
     * Copies the value of column di from the cursor's current row into con. Null arguments, a
     * missing column and read errors all leave con unchanged. A string column whose stored value
     * is null is also skipped, so any earlier value on con survives.
     */
    public static void toContentFromCursor(Content con, Cursor cursor, DatabaseIndexData di) {
        if (con == null || cursor == null || di == null) {
            return;
        }
        // -1 marks an unread int, so the DEVICE_TYPE range check below rejects it.
        int intData = -1;
        String strData = null;
        try {
            int col = cursor.getColumnIndex(di.getKey());
            if (col < 0) {
                // 旧カラム名からの読み出し
                if (ARTWORK.equals(di)) {
                    col = cursor.getColumnIndex("_artworkUri");
                    if (col < 0) {
                        return;
                    }
                } else {
                    return;
                }
            }
            if (di.getType() == Sqlite3DataType.INT) {
                intData = cursor.getInt(col);
            } else if (di.getType() == Sqlite3DataType.STRING) {
                strData = cursor.getString(col);
            }
        } catch (Exception e) {
            MyLog.e(false, "toContentFromCursor", "Error : " + e.getMessage());
            return;
        }
        if (DEVICE_TYPE.equals(di)) {
            // Only ordinals of existing DeviceType values pass; if the enum had 4 values, stored 0
            // to 3 would pass while 4 or -1 would return early.
            if (intData < 0 || intData >= Device.DeviceType.values().length) {
                return;
            }
            Device.DeviceType devType = Device.DeviceType.getDeviceType(intData);
            // Placeholder device with an empty name. It is replaced for SELF, and for DMS or STG30
            // when a registered device has the same uuid.
            Device dev = Device.makeDeviceData("", devType);
            String uuid;
            try {
                // The uuid column is read here rather than in its own branch, so a row without
                // that column yields no source device.
                int col = cursor.getColumnIndex(DEVICE_UUID.getKey());
                if (col < 0) {
                    return;
                }
                uuid = cursor.getString(col);
            } catch (Exception e) {
                MyLog.e(false, "toContentFromCursor", "Error : " + e.getMessage());
                return;
            }
            List<Device> list = DeviceManager.getInstance().getDeviceList(devType);
            if (devType == Device.DeviceType.SELF) {
                // The first registered self device is reused; a new SelfDevice stands in when none
                // is registered.
                if (list != null && list.size() > 0) {
                    dev = list.get(0);
                } else {
                    dev = new SelfDevice();
                }
            } else if (devType == Device.DeviceType.DMS || devType == Device.DeviceType.STG30) {
                if (uuid != null) {
                    if (list != null) {
                        // There is no break, so if several devices share the uuid the last one in
                        // the list wins. When none matches, the placeholder is given the stored
                        // uuid so the device can still be identified.
                        for (Device d : list) {
                            if (uuid.equals(((UpnpDevice) d).getUuid())) {
                                dev = d;
                            }
                        }
                    }
                    ((UpnpDevice) dev).setUuid(uuid);
                }
            } else if (devType == Device.DeviceType.USB) {
                // USB devices are always rebuilt from the placeholder rather than looked up, and
                // they get the TIDAL selector.
                TechnicsDevice tDev = (TechnicsDevice) dev;
                tDev.setUuid(uuid);
                tDev.setCurrentSelector(Selector.TIDAL);
            } else {
                // Other device types leave the content's source device unset.
                return;
            }
            con.setSourceDevice(dev);
        } else if (DEVICE_UUID.equals(di)) {
            // DEVICE_TYPE の処理で読み出し済み
        } else if (CONTENT_ID.equals(di)) {
            if (strData != null) {
                con.setContentId(strData);
                // The stored id also fills the TIDAL menu content id.
                con.setTidalMenuContentId(strData);
            }
        } else if (CONTET_URI.equals(di)) {
            if (strData != null) {
                Uri str = Uri.parse(strData);
                if (str != null) {
                    con.setUri(str);
                }
            }
        } else if (PARENT_ID.equals(di)) {
            if (strData != null) {
                con.setParentId(strData);
            }
        } else if (TITLE.equals(di)) {
            if (strData != null) {
                con.setTitle(strData);
            }
        } else if (AIRTIST.equals(di)) {
            if (strData != null) {
                // One stored artist fills both the artist and the track artist, because
                // addSqlStatement writes only the track artist.
                con.setArtist(strData);
                con.setTrackArtist(strData);
            }
        } else if (ALUBUM.equals(di)) {
            if (strData != null) {
                con.setAlbum(strData);
            }
        } else if (ARTWORK.equals(di)) {
            if (strData != null) {
                con.setArtworkUri(strData);
            }
        } else if (LIST_ARTWORK.equals(di)) {
            if (strData != null) {
                con.setArtworkUriForList(strData);
            }
        } else if (PATH.equals(di)) {
            if (strData != null) {
                con.setPath(strData);
            }
        } else if (MIME_TYPE.equals(di)) {
            if (strData != null) {
                con.setMimeType(strData);
            }
        } else if (TIDAL_CONTENT_TYPE.equals(di)) {
            con.setTidalContentType(TidalContentType.TRACKS);
        }

        MyLog.d(false, TAG, "DbPlayListColumnIndexDatai : toContentFromCursor = " + di);
    }

    /**
     * テーブルのカラム名リストを構築する
     *
     * @return List<DatabaseIndexData>
     */
    public static List<DatabaseIndexData> getIndexList() {
        // Built on first use; later calls return the same shared list.
        if (INDEX_LIST.isEmpty()) {
            DatabaseUtility.getIndexList(DbPlayListColumnIndexData.class);
        }
        return INDEX_LIST;
    }

    /**
     * Every text column goes through bindString, so null handling for those values is delegated to
     * DatabaseUtility.
     */
    private static String changeNoneFromNull(String str) {
        return DatabaseUtility.changeNoneFromNull(str);
    }
}
