/*
 * Column definitions for the table that stores ContentRes entries, plus the conversion of a
 * ContentRes to and from a row. getIndexList fills INDEX_LIST once by reflection over the public
 * DatabaseIndexData constants, with _id first. addSqlStatement binds one ContentRes into a
 * prepared positional insert in that list's order, and toResDataFromCursor copies one column of a
 * cursor row back into a ContentRes. addSqlStatement returns null until getIndexList has run.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public final class DbContentResColumnIndexData implements DatabaseBuilderBase{
	private static final String TAG = DbContentResColumnIndexData.class.getSimpleName();

	// ContentResを保存するテーブル番号
	public static final int TABLE_NO = 1;

	/**
	 * Starts empty and is filled in place by getIndexList; its order is the column order of the
	 * table and of the insert placeholders.
	 */
	public static final List<DatabaseIndexData> INDEX_LIST = new ArrayList<DatabaseIndexData>();

	/**
	 * Filled from the column argument of addSqlStatement; toResDataFromCursor does not copy it
	 * back, nor _id.
	 */
	public static final DatabaseIndexData PLAYLIST_COLUMN_INDEX_KEY = new DatabaseIndexData("_playlist_key", Sqlite3DataType.INT, false);
	
	public static final DatabaseIndexData DURATION = new DatabaseIndexData("_duration", Sqlite3DataType.INT, false);

	public static final DatabaseIndexData PROTOCOL_INFO = new DatabaseIndexData("_protocol_info", Sqlite3DataType.STRING, false);

	public static final DatabaseIndexData RES_URI = new DatabaseIndexData("_uri", Sqlite3DataType.STRING, false);

	public static final DatabaseIndexData BIT_RATE = new DatabaseIndexData("_bit_rate", Sqlite3DataType.STRING, false);

	public static final DatabaseIndexData SAMPLE_FREQUENCY = new DatabaseIndexData("_sample_frequency", Sqlite3DataType.STRING, false);
	
	public static final DatabaseIndexData BITS_PER_SAMPLE = new DatabaseIndexData("_bitsPerSample", Sqlite3DataType.STRING, false);

	public static SQLiteStatement addSqlStatement(SQLiteStatement sqlstatement, int id, int column, ContentRes res) {
		// An empty list means getIndexList has not run yet, so nothing can be bound.
		if(INDEX_LIST.isEmpty()) {
			return null;
		}

		for(int i = 0; i < INDEX_LIST.size(); i++) {
			DatabaseIndexData indexData = INDEX_LIST.get(i);
			// Bind positions are 1-based, so list index i binds position i+1, e.g. _id at index 0
			// binds position 1; matching is by identity with the shared constants.
			if(indexData.equals(ID)) {
				sqlstatement.bindLong(i+1, id);
			} else if(indexData.equals(PLAYLIST_COLUMN_INDEX_KEY)) {
				sqlstatement.bindLong(i+1, column);
			} else if (indexData.equals(DURATION)) {
				sqlstatement.bindLong(i+1, res.getDuration());
			} else if (indexData.equals(PROTOCOL_INFO)) {
				// NULL values are stored as empty strings, so they read back as "" and not null.
				sqlstatement.bindString(i+1, changeNoneFromNull(res.getProtocolInfo()));
			} else if (indexData.equals(RES_URI)) {
				sqlstatement.bindString(i+1, changeNoneFromNull(res.getUrl()));
			} else if (indexData.equals(BIT_RATE)) {
				sqlstatement.bindString(i+1, changeNoneFromNull(res.getBitrate()));			
			} else if (indexData.equals(SAMPLE_FREQUENCY)) {
				sqlstatement.bindString(i+1, changeNoneFromNull(res.getSampleFrequency()));			
			} else if (indexData.equals(BITS_PER_SAMPLE)) {
				sqlstatement.bindString(i+1, changeNoneFromNull(res.getBitsPerSample()));			
			}
			MyLog.d(false, TAG, "DbContentResColumnIndexData(" + i + ") : addSqlStatement = " + indexData);
		}
		return sqlstatement;
	}

	/**
	 * カーソルの値をContentResに設定する
	 * @param res 設定先のContentRes
	 * @param cursor 読み出すカーソル
	 * @param indexData 読み出すカラム
	 */
	public static void toResDataFromCursor(ContentRes res, Cursor cursor, DatabaseIndexData indexData) {
		if(res == null || cursor == null || indexData == null) {
			return;
		}

		int res_int = -1;
		String res_String = null;
		try {
			// A column missing from the cursor leaves res unchanged.
			int index = cursor.getColumnIndex(indexData.getKey());
			if(index < 0) {
				return;
			}
			if(indexData.getType() == Sqlite3DataType.INT) {
				res_int = cursor.getInt(index);
			} else if(indexData.getType() == Sqlite3DataType.STRING) {
				res_String = cursor.getString(index);
			}
		} catch(Exception e) {
			return;
		}
		
		if (DURATION.equals(indexData)) {
			// A negative stored duration is set as 0.
			res.setDuration(res_int < 0 ? 0 : res_int);
		} else if (PROTOCOL_INFO.equals(indexData)) {
			// A NULL cell reads as null here, so the field is set to null.
			res.setProtocolInfo(res_String);
		} else if (RES_URI.equals(indexData)) {
			res.setUrl(res_String);
		} else if (BIT_RATE.equals(indexData)) {
			res.setBitrate(res_String);
		} else if (SAMPLE_FREQUENCY.equals(indexData)) { 
			res.setSampleFrequency(res_String);
		} else if (BITS_PER_SAMPLE.equals(indexData)) {
			res.setBitsPerSample(res_String);
		}
		MyLog.d(false, TAG, "DbContentResColumnIndexData : toContentFromCursor = " + indexData);
	}

	/**
	 * Runs the reflection only while the list is empty; its return value is ignored because the
	 * same static list is filled in place.
	 */
	public static List<DatabaseIndexData> getIndexList() {
		if(INDEX_LIST.isEmpty()) {
			DatabaseUtility.getIndexList(DbContentResColumnIndexData.class);
		}
		return INDEX_LIST;
	}

	private static String changeNoneFromNull(String string) {
		return DatabaseUtility.changeNoneFromNull(string);
	}
}
