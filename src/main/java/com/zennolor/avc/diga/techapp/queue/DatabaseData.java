/*
 * Holds an open SQLiteDatabase together with an ordered list of table names and a list of WHERE
 * conditions used to query them together. The constructor registers the first table with no
 * condition, and each later table comes with one, so condition i belongs to table i+1.
 * DatabaseUtility looks tables up by their position in the name list.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseData {
	
	private SQLiteDatabase mDatabase;
	/**
	 * Position in this list is the table number passed around by DatabaseUtility.
	 */
	private List<String> mTableNameList;
	private List<String> mSelectConditionList;
	
	public DatabaseData(SQLiteDatabase db, String firstTableName) {
		mDatabase = db;
		
		mTableNameList = new ArrayList<String>();
		mTableNameList.add(firstTableName);
		mSelectConditionList = new ArrayList<String>();
	}
	
	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}
	
	/**
	 * Both values must be non-null, or nothing is added, so the two lists grow together.
	 */
	public void addTableName(String tableName, String selectCondition) {
		if(tableName != null && selectCondition != null) {
			mTableNameList.add(tableName);
			mSelectConditionList.add(selectCondition);
		}
	}
	
	/**
	 * Each non-null argument separately removes the first equal entry from its own list.
	 */
	public void removeTableName(String tableName, String selectCondition) {
		if(tableName != null) {
			mTableNameList.remove(tableName);
		}
		if(selectCondition != null) {
			mSelectConditionList.remove(selectCondition);
		}
	}
	
	/**
	 * SQLデータベースのテーブル名の取得
	 * SQLに保存されているテーブル名の取得を行う
	 * @param pos 指定するテーブル名のインデックス
	 * @return 指定したインデックスのテーブル名
	 */
	public String getTableName(int pos) {
		// An out-of-range position yields null instead of an exception.
		if(pos >= 0 && pos < mTableNameList.size()) {
			return mTableNameList.get(pos);
		}
		return null;
	}

	/**
	 * Returns the live list, so callers that change it change this object.
	 */
	public List<String> getSelelctionList() {
		return mSelectConditionList;
	}
	
	public List<String> getTableNameList() {
		return mTableNameList;
	}

	public int getTableNum() {
		return mTableNameList.size();
	}
	
}
