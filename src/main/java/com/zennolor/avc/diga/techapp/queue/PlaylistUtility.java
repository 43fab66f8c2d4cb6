/*
 * Stores playlists as one ".plst" database file each in the directory given by
 * Playlist.getPlaylistPath. Listing, counting and deleting those files run on the caller's thread.
 * Saving and loading run on worker threads started by savePlaylist and loadPlaylist after input
 * checks. Both worker kinds do their database work while holding the shared mLockObject, so only
 * one save or load touches a database at a time. Results are posted back through a Handler to
 * PlaylistWaitProcessCallback. Each playlist uses a main table named after the converted playlist
 * name and a second table with "_Res" appended, joined by row ID to playlist index.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * プレイリストユーティリティクラス
 *
 */
public class PlaylistUtility {
	/**
	 * Log tag used when a save fails.
	 */
	private static final String	TAG					= PlaylistUtility.class.getSimpleName();

	/**
	 * プレイリストを作成できる最大件数
	 */
	public static final int		PLAYLIST_MAX_COUNT	= 50;

	/**
	 * コンテンツレス用データテーブル名拡張子
	 */
	private static final String	RES_TABLE_PLUS_NAME	= "_Res";

	/** データベース待ち処理スレッド */
	private static Thread		mWatiSaveProcessThread;
	/**
	 * Holds the most recent load thread; the same thread clears it after its result is delivered,
	 * as mWatiSaveProcessThread is for saves.
	 */
	private static Thread		mWatiLoadProcessThread;
	/**
	 * Locked by both worker threads' run methods, so saves and loads never overlap, even though
	 * the synchronized static methods only guard thread start-up.
	 */
	private static Object		mLockObject			= new Object();

	/**
	 * プレイリスト一覧を取得する<br>
	 * <br>
	 * 
	 * @param context コンテキスト
	 * @return プレイリスト一覧
	 */
	public static List<Playlist> getPlaylistList(Context context) {
		// Returns null, not an empty list, for a null context, a missing directory or no matching
		// files, so callers must treat null as "no playlists".
		if (context == null) return null;
		String platlistBasePath = Playlist.getPlaylistPath(context);
		if (platlistBasePath == null) return null;
		File baseDirectory = new File(platlistBasePath);
		if (!baseDirectory.exists()) return null;
		// 対象のファイルであるか判定するフィルター
		FilenameFilter listener = new FilenameFilter() {
			/**
			 * 対象のファイルか判定し結果を返す
			 * 
			 * @param file
			 * @param filename
			 * @return true ... 対象ファイル、 false ... 対象ファイル以外
			 */
			public boolean accept(File file, String filename) {
				// The suffix match is case sensitive, so a file ending in ".PLST" is skipped.
				if (filename.endsWith(".plst")) return true;
				return false;
			}
		};
		// listFiles returns null when the path is not a readable directory, which also yields null
		// here.
		File files[] = baseDirectory.listFiles(listener);
		if (files == null || files.length == 0) {
			return null;
		}

		List<Playlist> ret = new ArrayList<Playlist>();

		for (File file : files) {
			String name = file.getName();
			String path = file.getPath();
			// .plstを取り外した名前を使う
			String nameData = name.substring(0, name.length() - 5);
			// The 5 removed characters are ".plst": "Morning.plst" gives Playlist("Morning",
			// ".../Morning.plst"). Order follows listFiles, which is not sorted.
			ret.add(new Playlist(nameData, path));
		}

		return ret;
	}

	/**
	 * プレイリストの数を取得する<br>
	 * <br>
	 * 
	 * @param context コンテキスト
	 * @return プレイリストの数
	 */
	public static int getPlaylistNum(Context context) {
		// Same filter as getPlaylistList, but every "nothing found" case gives 0 instead of null.
		if (context == null) return 0;
		String platlistBasePath = Playlist.getPlaylistPath(context);
		if (platlistBasePath == null) return 0;
		File baseDirectory = new File(platlistBasePath);
		if (!baseDirectory.exists()) return 0;
		// 対象のファイルであるか判定するフィルター
		FilenameFilter listener = new FilenameFilter() {
			/**
			 * 対象のファイルか判定し結果を返す
			 * 
			 * @param file
			 * @param filename
			 * @return true ... 対象ファイル、 false ... 対象ファイル以外
			 */
			public boolean accept(File file, String filename) {
				if (filename.endsWith(".plst")) return true;
				return false;
			}
		};
		File files[] = baseDirectory.listFiles(listener);
		if (files == null) {
			return 0;
		}

		return files.length;
	}

	/**
	 * プレイリストを保存する<br>
	 * <br>
	 * 
	 * @param usePlaylist
	 * @param playlistContentData
	 * @param callback
	 */
	public static synchronized void savePlaylist(Playlist usePlaylist, List<Content> playlistContentData,
			PlaylistWaitProcessCallback callback) {
		// Invalid input is reported synchronously on the caller's thread before returning, while
		// the thread path reports later through the Handler.
		if (usePlaylist == null || usePlaylist.isNameEmpty() || usePlaylist.isPathEmpty()
				|| playlistContentData == null || playlistContentData.isEmpty()) {
			// 失敗通知
			if (callback != null) callback.onSavedPlaylist(false, usePlaylist);
			return;
		}

		// new Handler() binds to the calling thread's Looper, so the callback runs on that thread;
		// calling from a thread without a Looper throws. An earlier save thread still running
		// keeps running after this field is overwritten.
		mWatiSaveProcessThread = new SavePlaylistThread(usePlaylist, playlistContentData, new Handler(), callback);
		mWatiSaveProcessThread.start();
	}

	/**
	 * プレイリストを読み込む<br>
	 * <br>
	 * 
	 * @param usePlaylist
	 * @param callback
	 */
	public static synchronized void loadPlaylist(Playlist usePlaylist, PlaylistWaitProcessCallback callback) {
		// A null content list in the callback means "no data" for bad input, a missing file or a
		// failed read alike.
		if (usePlaylist == null || usePlaylist.isNameEmpty() || usePlaylist.isPathEmpty()) {
			// 空データ通知
			if (callback != null) callback.onLoadedPlaylist(null, usePlaylist);
			return;
		}
		// ファイルが無い場合は、空データ通知
		File file = new File(usePlaylist.getPath());
		// A missing file is reported as empty right away, without starting a thread or opening a
		// database.
		if (!file.exists()) {
			// 空データ通知
			if (callback != null) callback.onLoadedPlaylist(null, usePlaylist);
			return;
		}

		mWatiLoadProcessThread = new LoadPlaylistThread(usePlaylist, new Handler(), callback);
		mWatiLoadProcessThread.start();
	}

	/**
	 * プレイリストデータを削除する<br>
	 * <br>
	 * 
	 * @param usePlaylist
	 * @return true ... 削除成功、 false ... 削除失敗
	 */
	public static boolean deletePlayList(Playlist usePlaylist) {
		if (usePlaylist == null) return false;

		// Returns false for a null playlist, a null path or a file that does not exist; otherwise
		// the result of DatabaseUtility.deleteDatabaseFile.
		if (usePlaylist.getPath() == null) return false;
		File file = new File(usePlaylist.getPath());
		if (!file.exists()) return false;

		// ファイル削除
		boolean ret = DatabaseUtility.deleteDatabaseFile(file);

		return ret;
	}

	/**
	 * 共通のSELECT条件を作成する<br>
	 * <br>
	 * 
	 * @param usePlaylist
	 * @return 作成した条件
	 */
	private static String makeSelectCondition(Playlist usePlaylist) {
		if (usePlaylist == null) return null;
		String table1 = usePlaylist.getName();
		String table2 = makeResTableName(usePlaylist);
		if (table2 == null) return null;
		// Builds the join condition "<main>.<ID key>=<main>_Res.<playlist index key>", linking
		// each res row to the content row whose ID equals its stored playlist index.
		return table1 + "." + DbPlayListColumnIndexData.ID.getKey() + "=" + table2 + "." + DbContentResColumnIndexData.PLAYLIST_COLUMN_INDEX_KEY.getKey();
	}

	/**
	 * コンテンツレス用データテーブル名を作成する<br>
	 * <br>
	 * 
	 * @param usePlaylist
	 * @return
	 */
	private static String makeResTableName(Playlist usePlaylist) {
		if (usePlaylist == null) return null;
		// Receives the already converted table name, so "Morning" becomes "Morning_Res".
		return usePlaylist.getName() + RES_TABLE_PLUS_NAME;
	}

	/**
	 * プレイリストの読み込み処理スレッド
	 * 
	 */
	private static class LoadPlaylistThread extends Thread {
		/**
		 * Passed back to the callback unchanged, so the caller gets its own Playlist object.
		 */
		private Playlist								mmOriginalPlaylist;
		/**
		 * Carries the database table name; a retry in loading() can replace it.
		 */
		private Playlist								mmUsePlaylist;
		private Handler									mmRetHandler;
		private PlaylistUtility.PlaylistWaitProcessCallback	mmCallback;

		/**
		 * Allows exactly one retry in loading() with the first underscore removed from the table
		 * name.
		 */
		private boolean									mmOneMoreChance;

		/**
		 * コンストラクタ
		 * 
		 * @param usePlaylist
		 * @param retHandler
		 * @param callback
		 */
		public LoadPlaylistThread(Playlist usePlaylist, Handler retHandler,
				PlaylistUtility.PlaylistWaitProcessCallback callback) {
			// データベース用に名前を変更
			String changeTableUseName = DatabaseUtility.changeTableName(usePlaylist.getName());
			// Only the name is converted for database use; the file path stays the same.
			mmUsePlaylist = new Playlist(changeTableUseName, usePlaylist.getPath());

			mmOriginalPlaylist = usePlaylist;
			mmRetHandler = retHandler;
			mmCallback = callback;

			mmOneMoreChance = true;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// 1つずつアクセス
			synchronized (mLockObject) {
				loading();
			}
		}

		/**
		 * 読み込み処理<br>
		 * <br>
		 */
		private void loading() {
			DatabaseData useDb = DatabaseUtility.openDatabaseTable(mmUsePlaylist.getPath(), mmUsePlaylist.getName(),
					true);
			if (useDb == null) {
				// 失敗処理の終了
				retEndThread(null);
				return;
			}

			// レス用データテーブルを追加する
			String resTableName = makeResTableName(mmUsePlaylist);
			List<String> tableName = useDb.getTableNameList();
			if (tableName == null) {
				// 失敗処理の終了
				retEndThread(null);
				return;
			}
			String condition = makeSelectCondition(mmUsePlaylist);
			if (condition == null) {
				// 失敗処理の終了
				retEndThread(null);
				return;
			}
			// Registers the res table with its join condition only if the database does not
			// already list it. The cursor read below then supplies both content and res columns.
			if (!tableName.contains(resTableName)) {
				// テーブルを追加
				useDb.addTableName(resTableName, condition);
			}

			// 全データの取得
			Cursor ret = DatabaseUtility.getDatabaseAllData(useDb);
			// A null cursor means the read failed.
			if (ret == null) {
				if (mmOneMoreChance) {
					mmOneMoreChance = false;
					// 最初のアンダースコアを外して再度
					String nomalTableUseName = mmUsePlaylist.getName().replaceFirst("_", "");
					// For example "_Morning" retries as "Morning", and "My_List" as "MyList".
					// run() takes mLockObject again on the same thread, which Java monitors allow.
					// With mmOneMoreChance now false, a second failure closes the database and
					// reports null.
					mmUsePlaylist = new Playlist(nomalTableUseName, mmUsePlaylist.getPath());
					// データベースのクローズ
					DatabaseUtility.closeDatabaseTable(useDb);

					// 再度読み込み失敗した場合は失敗処理になる
					run();
					return;
				}

				// データベースのクローズ
				DatabaseUtility.closeDatabaseTable(useDb);
				// 失敗処理の終了
				retEndThread(null);
				return;
			}

			// データの設定
			List<Content> listReturn = new ArrayList<Content>();
			try {
				// Rows are grouped by runs of equal playlist index. Starting at -1 makes a first
				// row with index 0 or more begin a new Content. Indexes 0,0,1 give two contents,
				// the first holding two res entries. Only adjacent rows are merged.
				int playlistIndex = -1;
				while (ret.moveToNext()) {
					// コンテンツデータの取得
					Content newC = new Content();
					for (DatabaseIndexData tmpData : DbPlayListColumnIndexData.getIndexList()) {
						DbPlayListColumnIndexData.toContentFromCursor(newC, ret, tmpData);
					}

					// コンテンツレスデータの取得
					ContentRes newCr = new ContentRes(0L, "");
					for (DatabaseIndexData tmpData : DbContentResColumnIndexData.getIndexList()) {
						DbContentResColumnIndexData.toResDataFromCursor(newCr, ret, tmpData);
					}

					// プレイリストインデックスの取得
					int getPlaylistIndex;
					try {
						int index = ret.getColumnIndex(DbContentResColumnIndexData.PLAYLIST_COLUMN_INDEX_KEY.getKey());
						if (index >= 0) {
							getPlaylistIndex = ret.getInt(index);
						} else {
							// A missing column or a failed read counts as index 0.
							getPlaylistIndex = 0;
						}
					} catch (Exception e) {
						getPlaylistIndex = 0;
					}

					if (playlistIndex != getPlaylistIndex) {
						// 新しいコンテンツとして追加
						List<ContentRes> vectorRes = new ArrayList<ContentRes>();
						vectorRes.add(newCr);
						newC.setResList(vectorRes);

						listReturn.add(newC);

					} else {
						// 同じコンテンツのレスに追加
						int lastIndex = listReturn.size() - 1;
						
						Content getContent = listReturn.get(lastIndex);
						List<ContentRes> listInData = getContent.getResList();
						listInData.add(newCr);
					}

					playlistIndex = getPlaylistIndex;
				}
			} catch (Exception e) {
				// Any exception while reading discards the partial list and reports null, the same
				// as "no data".
				listReturn.clear();
				listReturn = null;

			} finally {
				// カーソルクローズ
				ret.close();
				// データベースのクローズ
				DatabaseUtility.closeDatabaseTable(useDb);
			}

			// 処理の終了
			retEndThread(listReturn);
		}

		/**
		 * 処理終了を呼び出し元に通知し終了させる<br>
		 * <br>
		 * 
		 * @param contentList
		 */
		private void retEndThread(final List<Content> contentList) {
			// 親へ終了通知
			if (mmRetHandler == null) {
				// 念のため終了通知（処理は行われない）
				mWatiLoadProcessThread = null;
				return;
			}
			// The result is delivered on the Handler's thread. The callback is then nulled and the
			// references cleared, so it fires at most once.
			mmRetHandler.post(new Runnable() {
				/*
				 * (非 Javadoc)
				 * 
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					// 元になるプレイリストを戻す
					if (mmCallback != null) {
						mmCallback.onLoadedPlaylist(contentList, mmOriginalPlaylist);
						mmCallback = null;
					}
					mmUsePlaylist = null;
					mmOriginalPlaylist = null;
					mmRetHandler = null;

					mWatiLoadProcessThread = null;
				}
			});
		}
	}

	/**
	 * プレイリストの保存処理スレッド
	 * 
	 */
	private static class SavePlaylistThread extends Thread {
		private Playlist								mmOriginalPlaylist;
		private Playlist								mmUsePlaylist;
		private List<Content>							mmContentList;
		private Handler									mmRetHandler;
		private PlaylistUtility.PlaylistWaitProcessCallback	mmCallback;

		/**
		 * コンストラクタ
		 * 
		 * @param usePlaylist
		 * @param playlistContentData
		 * @param retHandler
		 * @param callback
		 */
		public SavePlaylistThread(Playlist usePlaylist, List<Content> playlistContentData, Handler retHandler,
				PlaylistUtility.PlaylistWaitProcessCallback callback) {
			// データベース用に名前を変更
			String changeTableUseName = DatabaseUtility.changeTableName(usePlaylist.getName());
			mmUsePlaylist = new Playlist(changeTableUseName, usePlaylist.getPath());

			mmOriginalPlaylist = usePlaylist;
			mmContentList = playlistContentData;
			mmRetHandler = retHandler;
			mmCallback = callback;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// 1つずつアクセス
			synchronized (mLockObject) {
				saving();
			}
		}

		/**
		 * 保存処理<br>
		 * <br>
		 */
		private void saving() {
			// Creates the main table from the content column list; null means the database could
			// not be prepared.
			DatabaseData useDb = DatabaseUtility.createDatabaseTable(mmUsePlaylist.getPath(), mmUsePlaylist.getName(),
					DbPlayListColumnIndexData.getIndexList());
			if (useDb == null) {
				// 失敗処理の終了
				retEndThread(false);
				return;
			}

			// レス用データテーブルを追加する
			String resTableName = makeResTableName(mmUsePlaylist);
			String condition = makeSelectCondition(mmUsePlaylist);
			if (resTableName == null || condition == null) {
				// 失敗処理の終了
				retEndThread(false);
				return;
			}
			try {
				// Adds the res table with its join condition; a failure closes the database and
				// reports false.
				DatabaseUtility.addDatabaseTable(useDb, resTableName, DbContentResColumnIndexData.getIndexList(),
						condition);
			} catch (Exception e) {
				// データベースのクローズ
				DatabaseUtility.closeDatabaseTable(useDb);
				// 失敗処理の終了
				retEndThread(false);
				return;
			}

			// データを追加する
			SQLiteDatabase db = useDb.getDatabase();

			// トランザクションスタート
			db.beginTransaction();

			// 前コンパイル文字を取得する
			SQLiteStatement stat = db.compileStatement(DatabaseUtility.createPreCompileInsertString(
					useDb.getTableName(0), DbPlayListColumnIndexData.getIndexList()));
			// Statement for table 0 (the main table); statRes targets table 1, the res table just
			// added.
			stat.clearBindings();
			SQLiteStatement statRes = db.compileStatement(DatabaseUtility.createPreCompileInsertString(
					useDb.getTableName(1), DbContentResColumnIndexData.getIndexList()));
			statRes.clearBindings();

			try {
				// index numbers content rows from 0, and indexRes numbers res rows across all
				// contents. Each res row also stores its content's index, the key used by the join
				// and by load grouping. Contents A (2 res) and B (1 res) give A=0 with res 0,1
				// keyed 0, and B=1 with res 2 keyed 1.
				int index = 0, indexRes = 0;
				for (Content tmpContent : mmContentList) {
					// データセット
					stat = DbPlayListColumnIndexData.addSqlStatement(stat, index, tmpContent);
					// 実行
					stat.execute();
					stat.clearBindings();

					// レスデータの追加
					for (ContentRes tmpRes : tmpContent.getResList()) {
						// A null res list throws inside the try, so the transaction rolls back and
						// false is reported.
						statRes = DbContentResColumnIndexData.addSqlStatement(statRes, indexRes, index, tmpRes);
						statRes.execute();
						statRes.clearBindings();

						indexRes++;
					}
					index++;
				}
				// トランザクション成功
				db.setTransactionSuccessful();
				// 成功
				retEndThread(true);

			} catch (Exception e) {
				// setTransactionSuccessful was not reached, so endTransaction in finally rolls
				// back every insert.
				MyLog.d(false, TAG, "SavePlaylistThread(Error):" + e.getMessage());
				// 失敗として終了
				retEndThread(false);

			} catch (Error e) {
				// 失敗として通知してから再送出
				retEndThread(false);
				// Failure is posted before the Error propagates; the finally block still ends the
				// transaction and closes everything.
				throw e;

			} finally {
				// トランザクションの終了
				db.endTransaction();

				// endTransaction runs first; it commits only if setTransactionSuccessful was
				// called, then the statements and database are released.
				stat.close();
				statRes.close();

				// データベースのクローズ
				DatabaseUtility.closeDatabaseTable(useDb);
			}
		}

		/**
		 * 処理終了を呼び出し元に通知し終了させる<br>
		 * <br>
		 * 
		 * @param retFinal
		 */
		private void retEndThread(final boolean retFinal) {
			// 親へ終了通知
			if (mmRetHandler == null) {
				// 念のため終了通知（処理は行われない）
				mWatiSaveProcessThread = null;
				return;
			}
			// Same delivery as the load thread: the callback runs once on the Handler's thread
			// with the original playlist, then the references are cleared.
			mmRetHandler.post(new Runnable() {
				/*
				 * (非 Javadoc)
				 * 
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					// 元になるプレイリストを戻す
					if (mmCallback != null) {
						mmCallback.onSavedPlaylist(retFinal, mmOriginalPlaylist);
						mmCallback = null;
					}
					mmUsePlaylist = null;
					mmOriginalPlaylist = null;
					mmRetHandler = null;

					mWatiSaveProcessThread = null;
				}
			});
		}
	}

	/**
	 * プレイリストの保存・読み込み処理待ちコールバッククラス
	 * 
	 */
	public interface PlaylistWaitProcessCallback {

		/**
		 * プレイリストが保存された時にコールされる<br>
		 * <br>
		 * 
		 * @param success true ... 保存成功、 false ... 保存失敗
		 * @param usePlaylist
		 */
		public abstract void onSavedPlaylist(boolean success, Playlist usePlaylist);

		/**
		 * プレイリストが読み込まれた時にコールされる<br>
		 * <br>
		 * 
		 * @param existContentList 存在するコンテンツデータ (null ... データなし)
		 * @param usePlaylist
		 */
		public abstract void onLoadedPlaylist(List<Content> existContentList, Playlist usePlaylist);
	}
}
