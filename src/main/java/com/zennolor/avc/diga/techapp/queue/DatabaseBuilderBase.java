/*
 * Shared constants for column-definition classes: table number, the primary-key _id column, and a
 * column list.
 */
package com.zennolor.avc.diga.techapp.queue;

import java.util.List;

public interface DatabaseBuilderBase {

	int TABLE_NO = 0;

	DatabaseIndexData ID = new DatabaseIndexData("_id", Sqlite3DataType.INT, true);

	/**
	 * Null here, so DatabaseUtility.getIndexList returns null for any class that does not declare
	 * its own INDEX_LIST.
	 */
	List<DatabaseIndexData> INDEX_LIST = null;

}
