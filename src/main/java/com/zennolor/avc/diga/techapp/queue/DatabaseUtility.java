/*
 * Static helpers that open or create an SQLite file, build tables from lists of DatabaseIndexData
 * column definitions, query across every table registered in a DatabaseData, and build matching
 * insert statements. createDatabaseTable makes the first table and addDatabaseTable adds later
 * ones. Both register the name in DatabaseData first, then drop and recreate the table by its
 * index inside a transaction. getIndexList assembles a column list by reflection from the public
 * DatabaseIndexData constants of a DatabaseBuilderBase class. Most failures are swallowed and
 * reported as null or false.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class DatabaseUtility {

	private static final String TAG = DatabaseUtility.class.getSimpleName();

	// テーブル名として使わない文字リスト
	private static String[] NOT_TABLE_NAME_WORD = { "\\!","\"","\\#","\\$","\\%","\\&","'",
													"\\(","\\)","\\-","\\=","\\^","\\~",
													"\\\\","\\|","\\[","\\]","\\{","\\}",
													"\\`","\\@","\\+","\\*","\\;","\\:",
													"\\,","\\.","\\<","\\>","\\?"," ",};

	/**
	 * SQLデータベースの新規作成
	 * @param dirPath データベースファイルのパス
	 * @param name データベース名
	 * @param indexList 保存するカラム
	 * @return 成功した場合、DatabaseDataが返る。失敗した場合、nullが返る
	 */
	public static DatabaseData createDatabaseTable(String dirPath, String name, List<DatabaseIndexData> indexList) {
		if(dirPath == null || name == null || indexList == null) {
			return null;
		}

		SQLiteDatabase database = null;
		try {
			// CREATE_IF_NECESSARY creates the file if absent; an exception is swallowed and leaves
			// database null, which the next check handles.
			database = SQLiteDatabase.openDatabase(dirPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
			
		}
		if(database == null) {
			return null;
		}

		// 処理
		database.beginTransaction();
		boolean res = false;
		DatabaseData dbData = null;
		try {
			dbData = new DatabaseData(database, name);
			// Table 0 is the name the constructor just registered; any existing table of that name
			// is dropped first, losing its rows.
			deleteDatabaseTableCommand(dbData, 0);
			res = createDatabaseTableCommand(dbData, 0, indexList);
			database.setTransactionSuccessful();
		} catch(Exception e) {
			
		} finally {
			database.endTransaction();
		}
		// No DatabaseData is returned on failure, so the database has to be closed here or it
		// stays open.
		if(!res) {
			database.close();
			return null;
		}
	
		return dbData;
	}

	/**
	 * SQLファイルのオープン処理
	 * @param path オープンするファイル名
	 * @param name テーブル名
	 * @param isReadOnly 読み取り専用で開くか
	 * @return 成功した場合DatabaseDataが返る。失敗した場合nullが返る
	 */
	public static DatabaseData openDatabaseTable(String path, String name, boolean isReadOnly) {
		if(path == null || name == null) {
			return null;
		}

		SQLiteDatabase db = null;
		try {
			if(isReadOnly) {
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				// Neither mode creates the file, so a missing file throws and returns null; the
				// table is not checked, only its name is registered.
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			}

		} catch (Exception e) {
			return null;
		}
		if(db == null) {
			return null;
		}

		return new DatabaseData(db, name);
	}

	/**
	 * SQLデータベースへのテーブル追加処理
	 * @param databaseData 追加するデータベース操作クラス
	 * @param name 追加するテーブル名
	 * @param indexList 追加するテーブルのカラム
	 * @param selectCondition where条件
	 * @return true : 成功 false : 失敗
	 */
	public static boolean addDatabaseTable(DatabaseData databaseData, String name, List<DatabaseIndexData> indexList, String selectCondition) {
		boolean res = false;
		if(databaseData == null || databaseData.getDatabase() == null ||
				name == null || indexList == null || selectCondition == null) {
			return res;
		}
		// 処理
		int tableCount = databaseData.getTableNum();
		// The name must be registered before the commands run, because both look the table up by
		// index; the old count is the new index, e.g. with one table registered the new one gets
		// index 1.
		databaseData.addTableName(name, selectCondition);
		SQLiteDatabase database = databaseData.getDatabase();

		database.beginTransaction();
		try {
			deleteDatabaseTableCommand(databaseData, tableCount);
			res = createDatabaseTableCommand(databaseData, tableCount, indexList);
			database.setTransactionSuccessful();
		} catch(Exception e) {
			
		} finally {
			database.endTransaction();
		}

		if(!res) {
			// Unregistering keeps the name and condition lists matching the tables that were
			// actually created.
			databaseData.removeTableName(name, selectCondition);
		}
		return res;

	}

	/**
	 * SQLデータベースのテーブル削除処理
	 * @param databaseData 削除するデータベース操作クラス
	 * @param tableNo テーブルナンバー
	 */
	private static void deleteDatabaseTableCommand(DatabaseData databaseData, int tableNo) {
		if(databaseData == null || databaseData.getDatabase() == null ||
				tableNo < 0 || databaseData.getTableNum() < tableNo) {
			return;
		}
		try {
			// Errors are only logged, so the create step that follows still runs.
			databaseData.getDatabase().execSQL("DROP TABLE IF EXISTS " + databaseData.getTableName(tableNo));
		} catch(Exception e) {
			MyLog.d(false, TAG, "deleteDatabaseTableCommand : Error = " + e.getMessage());
		}
	}

	/**
	 * DBファイル削除
	 * @param databaseFile DBのfileオブジェクト
	 * @return trueの場合、成功
	 */
	public static boolean deleteDatabaseFile(File databaseFile) {
		return SQLiteDatabase.deleteDatabase(databaseFile);
	}

	/**
	 * SQLデータベースのテーブル作成処理
	 * @param databaseData データベース操作クラス
	 * @param tableNo テーブルナンバー
	 * @param indexList できるテーブルのカラム
	 * @return true : 成功 false : 失敗
	 */
	private static boolean createDatabaseTableCommand(DatabaseData databaseData, int tableNo, List<DatabaseIndexData> indexList) {
		if(databaseData == null || databaseData.getDatabase() == null ||
				tableNo < 0 || tableNo >= databaseData.getTableNum() ||
				indexList == null || indexList.size() <= 0) {
			return false;
		}
		// For [ID, X] this builds "CREATE TABLE t ( _id <type> PRIMARY KEY , <X's makeCommand>) ":
		// a comma follows every column but the last, which closes the parenthesis.
		String command = "CREATE TABLE " + databaseData.getTableName(tableNo) +  " ( ";
		int count = 0;
		for(DatabaseIndexData item : indexList) {
			command += item.makeCommand();
			count++;
			if(count < indexList.size()) {
				command += ", ";
			} else {
				command += ") ";
			}
		}
		MyLog.d(false, TAG, "makeTableCommand = " + command);

		// A failed statement is reported as false without logging.
		try {
			databaseData.getDatabase().execSQL(command);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * SQLデーベースの終了処理
	 * @param databaseData 終了するデータベース
	 * @return true : 成功 false : 失敗
	 */
	public static boolean closeDatabaseTable(DatabaseData databaseData) {
		if(databaseData == null || databaseData.getDatabase() == null) {
			return false;
		}
		// The DatabaseData keeps its reference to the closed database, so getDatabase stays
		// non-null and later calls pass their null checks.
		databaseData.getDatabase().close();
		return true;
	}

	/**
	 * SQLデータベースからのテーブルに入っている全データの取得
	 * @param databaseData 取得するデータベース
	 * @return 成功した場合、テーブルのcursorが返る。失敗した場合、nullが返る
	 */
	public static Cursor getDatabaseAllData(DatabaseData databaseData) {
		if(databaseData == null || databaseData.getDatabase() == null || databaseData.getTableNum() == 0) {
			return null;
		}
		// All table names are joined with ", " into one FROM clause. The conditions are joined
		// with " AND ".
		String name = databaseData.getTableName(0);
		for(int index = 1; index < databaseData.getTableNum(); index++) {
			name += ", " + databaseData.getTableName(index);
		}
		// With a single table there is no condition, so check stays null and the query has no
		// WHERE clause and returns every row.
		String check = null;
		if(databaseData.getSelelctionList().size() > 0) {
			check = databaseData.getSelelctionList().get(0);
			for(int index = 1; index < databaseData.getSelelctionList().size(); index++) {
				check += " AND " + databaseData.getSelelctionList().get(index);
			}
		}
		try {
			// Null columns select all columns; the caller owns the returned cursor and must close
			// it.
			Cursor cursor = databaseData.getDatabase().query(name, null, check, null, null, null, null);
			return cursor;
		} catch(Exception e) {
			MyLog.d(false, TAG, "getDatabaseAllData : Error = " + e.getMessage());
		}
		return null;
	}

	/**
	 * テーブル名変更処理
	 * @param name 元のテーブル名
	 * @return 変更後のテーブル名
	 */
	public static String changeTableName(String name) {

		// テーブル名の最初は数字では行けない(半角スペースは不可)
		// テーブル名として使えない文字が行けない(半角スペースは不可)
		String ret = name;
		// Each entry is a regular expression with metacharacters escaped, and every match is
		// removed; the leading underscore keeps the name from starting with a digit, e.g. "My
		// Song-1" becomes "MySong1" and then "_MySong1".
		for(String word : NOT_TABLE_NAME_WORD) {
			ret = ret.replaceAll(word, "");
		}
		return "_"+ret;
	}

	public static String createPreCompileInsertString(String tableName, List<DatabaseIndexData> indexList) {
		if(tableName == null || indexList == null) {
			return null;
		}

		// 「insert into テーブル名 values(?,?,?,?);」
		StringBuilder sb = new StringBuilder("insert into ");
		sb.append(tableName);
		sb.append(" values(");
		// One positional placeholder per column, so values must be bound in list order; for three
		// columns the result is "insert into t values(?,?,?);".
		for(int i = 0; i < indexList.size(); i++) {
			sb.append("?,");
		}
		// 末尾の , を削除、");"を追加
		int lastIndex = sb.lastIndexOf(",");
		if(lastIndex != 0) {
			sb.deleteCharAt(lastIndex);
		}
		sb.append(");");

		String commad = sb.toString();

		return commad;
	}

	/**
	 * Builds the column list from the static fields of class c, filling the class's own INDEX_LIST
	 * in place and returning it, or null on failure or when the class declares no list.
	 */
	@SuppressWarnings("unchecked")
	public static List<DatabaseIndexData> getIndexList(Class<? extends DatabaseBuilderBase> c) {
		List<DatabaseIndexData> indexList = null;

		try{
			// getField finds a list declared by c itself before the null one inherited from
			// DatabaseBuilderBase.
			indexList = (List<DatabaseIndexData>) c.getField("INDEX_LIST").get(null);
			if(indexList == null) {
				return null;
			}

			// DatabaseBuilderBase.INDEX_LISTにデータがある場合は、わざわざリストを再生成する必要はない
			if(!indexList.isEmpty()) {
				// A list filled by an earlier call is returned unchanged, so it is built only
				// once.
				return indexList;
			}
			// getFields also returns the ID constant inherited from DatabaseBuilderBase, and the
			// order of fields is not fixed, so ID is inserted at index 0 to make _id the first
			// column; DatabaseIndexData does not override equals, so this compares identity.
			Field[] fields = c.getFields();
			for(Field field : fields) {
				if(field.getType().equals(DatabaseIndexData.class)) {
					if(DatabaseBuilderBase.ID.equals((DatabaseIndexData) field.get(null))) {
						indexList.add(0, DatabaseBuilderBase.ID);
					} else {
						indexList.add((DatabaseIndexData) field.get(null));
					}
				}
			}

		} catch (Exception e) {
			MyLog.d(false, TAG, "getIndexList : Error = " + e.getMessage());
			return null;
		}

		return indexList;
	}

	/**
	 * SQLiteStatement.bindString rejects null, so callers bind an empty string in its place.
	 */
	public static String changeNoneFromNull(String string) {
		if(string == null) {
			return "";
		}
		return string;
	}
}
