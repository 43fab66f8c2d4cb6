/*
 * Maps each column kind to the SQLite type-name keyword that getString returns, such as INT to
 * INTEGER.
 */
package com.zennolor.avc.diga.techapp.queue;

/**
 * Sqlite3でサポートされている型をenumでまとめる。
 */
public enum Sqlite3DataType {

	INT("INTEGER"),
	FLOAT("REAL"),
	STRING("TEXT"),
	NONE("BLOB");

	private String mDataString;

	private Sqlite3DataType(String type) {
		mDataString = type;
	}

	public String getString() {
		return mDataString;
	}

}
