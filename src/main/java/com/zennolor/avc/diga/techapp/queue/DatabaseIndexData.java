package com.zennolor.avc.diga.techapp.queue;

public class DatabaseIndexData {

	// フィールド名
	private String mKey;
	// プライマリキー判別
	private boolean mIsPrimary;
	// SQLデータの型
	private Sqlite3DataType mType;

	
	/**
	 * DatabaseIndexDataコンストラクタ
	 * @param key インデックス名
	 * @param type 指定の型
	 * @param isPrimary true : プライマリーキー
	 */
	public DatabaseIndexData(String key, Sqlite3DataType type, boolean isPrimary) {
		mKey = key;
		mIsPrimary = isPrimary;
		mType = type;
	}
	
	
	/**
	 * インデックス名の取得
	 * @return インデックス名
	 */
	public String getKey() {
		return mKey;
	}
	
	/**
	 * 指定の型の取得
	 * @return 型
	 */
	public Sqlite3DataType getType() {
		return mType;
	}
	
	/**
	 * コマンド生成
	 * 各インデックス設定のコマンドを発行する
	 * @return SQLのコマンド
	 */
	public String makeCommand() {
		// Gives key, type text and, for a primary key, PRIMARY KEY, each ending in a space. This
		// class does not override equals, so other code matches columns by instance identity.
		String command = mKey + " " + mType.getString() + " ";
		if(mIsPrimary) {
			command += "PRIMARY KEY ";
		}
		return command;
	}
}
