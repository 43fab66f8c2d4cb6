/*
 * Singleton that holds three Queue instances (normal, USB and the one flagged by isTidal()) and
 * sends every edit, navigation step and play-mode change to whichever queue mSelectedQueue points
 * at. Most mutators snapshot the current index, current content and next content before and after
 * the call, and fire a QueueListener callback for each of these that differs. Loads and saves go
 * through PlaylistUtility; their results arrive in the two PlaylistWaitProcessCallback fields,
 * which refill a queue, restore index and play modes from TechAppLastData, rename temp files into
 * place and report to LastQueueSaveListener. mLastQueueState and mTidalLastQueueState record
 * whether each stored queue is unloaded, loading, in sync, dirty or saving. initialize(Context)
 * must run first because it builds the queues and starts both loads; release() drops them and
 * resets every state.
 */
package com.zennolor.avc.diga.techapp.queue;

import android.content.Context;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.queue.PlaylistUtility.PlaylistWaitProcessCallback;
import com.zennolor.avc.diga.techapp.queue.Queue.IsOpenPlaylistState;
import com.zennolor.avc.diga.techapp.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.techapp.queue.Queue.RepeatType;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * キュー管理クラス
 *
 */
public class QueueManager {

    /** TAGロギング用文字列 */
    private static final String TAG = QueueManager.class.getSimpleName();

    // 前回プレイリストを保存する際のファイル名 
    private static final String LAST_QUEUE_FILE = "LastQueue";
    
    // TIDALプレイリストを保存する際のファイル名 
    private static final String TIDAL_QUEUE_FILE = "TidalQueue";

    // 一時ファイル用拡張子 
    private static final String TEMP_EXTENSION = ".tmp";

    /*
     * EXTERNAL QUEUE LISTENER
     */
    public interface QueueListener {
        /** プレイリストの読み込み終了時に呼び出される。 */
        void onPlaylistLoaded(Error error, Playlist playlist);
        /** プレイリストの保存終了時に呼び出される。 */
        void onPlaylistSaved(Error error, Playlist playlist);
        /** プレイリストの削除終了時に呼び出される。 */
        void onPlaylistDeleted(Error error, Playlist playlist);
        /** 編集中のプレイリストに変化があった時に呼び出される。 */
        void onCurrentPlaylistChanged();
        /** 現在のインデックスに変化があった時に呼び出される。 */
        void onCurrentIndexChanged();
        /** 現在のコンテンツに変化があった時に呼び出される。 */
        void onCurrentContentChanged();
        /** 次のコンテンツに変化があった時に呼び出される。 */
        void onNextContentChanged();
        /** キューの種類が変化した時に呼び出される。 */
        void onQueueStyleChanged(boolean isUsb);
        /** コンテンツが追加された時に呼び出される。 */
        void onAddContents(int index, List<Content> addContents);
        /** コンテンツが削除された時に呼び出される。 */
        void onRemoveContents(List<Content> removeContents, boolean isCurrentDelete, int[] indexs);
        /** コンテンツが移動された時に呼び出される。 */
        void onMoveContent(Content content, int from, int to);
        /** 再生モードが変化した時に呼び出される。 */
        void onPlayModeChanged(RepeatType repeat, RandomSwitch random);
        /** コンテンツ情報が更新されたことを通知する */
        void onContentInfoUpdated();
        /** 再生中のQueueのタイトルが変化された時に呼び出される。 */
        void onQueueTitleChanged(boolean isUsb);
    }
    
    /** キューのエラー種別 */
    public enum Error {
        /**
         * MAXCOUNT_ERROR is produced only by saveNewPlaylist when the stored playlist count has
         * reached its limit; the other values are the outcomes of loads, saves and deletes.
         */
        NO_ERROR, LOAD_ERROR, SAVE_ERROR, DELETE_ERROR, MAXCOUNT_ERROR
    }

    /** 前回プレイリストの状態 */
    public enum LastQueueState {
        /** 未ロード（保存時にはセットされない） */
        NONLOAD, 
        /** ロード中（保存時にはセットされない） */
        LOADING, 
        /** 保存しない（ロード時にはセットされない） */
        DO_NOT_SAVE, 
        /** 前回保存からキューが変更されている */
        CHANGED, 
        /** 保存中（ロード時にはセットされない） */
        SAVING, 
    }
    
    /** 実態. */
    private static QueueManager sQueueManager = new QueueManager();

    /** コンテキスト. */
    private Context mContext;
    
    /** リスナーリスト. */
    private List<QueueListener> mListenerArray;
    
    /** リスナーリスト. */
    private List<LastQueueSaveListener> mLastQueueListener;
    
    /** 通常プレイリスト. */
    private Queue mNormalQueue;

    /** USBデバイス. */
    private Queue mUsbQueue;

    /** 選択中のキュー. */
    private Queue mSelectedQueue;

    /** TIDALキュー. */
    private Queue mTidalQueue;

    /**
     * Completion handler for loads and saves of mTidalQueue. A load replaces the queue's contents
     * and restores the current index, shuffle and repeat from the tidal entries of
     * TechAppLastData; a save moves the temp file written by saveTidalLastQueue onto its final
     * name.
     */
    private PlaylistWaitProcessCallback mTidalPlaylistWaitProcessCallback = new PlaylistWaitProcessCallback() {
        
        /**
         * プレイリストを取得完了時に実行される.
         * 
         * @param contentArray
         *            取得したコンテンツリスト
         * @param playlist
         *            取得したプレイリスト
         */
        @Override
        public void onLoadedPlaylist(List<Content> contentArray, Playlist playlist) {

            // After release() the queue is null, so a completion that arrives later cannot be
            // applied; an error is reported only when the playlist name matches TIDAL_QUEUE_FILE,
            // compared without regard to case.
            if (mTidalQueue == null) {
                if (TIDAL_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {
                    callbackTidalLastQueueLoaded(Error.LOAD_ERROR);
                }
                return;
            }

            // Stays false when contentArray is null or empty, so an empty or unreadable stored
            // file leaves the existing queue untouched and ends in the failure branch below.
            boolean isSuccess = false;

            // 既存キューの保持
            List<Content> existingContents = mTidalQueue.getContentList();

            // 新規コンテンツの登録
            if (contentArray != null && contentArray.size() > 0) {
                // プレイリストデータの移行
                isSuccess = mTidalQueue.deleteAll();
            }

            // deleteAll must succeed before the insert is tried. The old contents are announced as
            // removed only when mTidalQueue is the selected queue, so listeners showing another
            // queue receive no add or remove events for this reload.
            if (isSuccess) {

                // 既存キューの削除通知
                if (mSelectedQueue == mTidalQueue) {
                    // isCurrentDelete true with an empty index array is the convention used
                    // throughout this class for a wholesale removal rather than removal at
                    // specific positions.
                    callbackRemoveContents(existingContents, true, new int[] {});
                }

                isSuccess = mTidalQueue.insert(contentArray, false);
            }

            if (isSuccess) {

                // コンテンツ追加の通知
                if (mSelectedQueue == mTidalQueue) {
                    // The new contents are announced from position 0 because the queue was emptied
                    // just before the insert.
                    callbackAddContents(0, contentArray);
                }

                // 現在のコンテンツ設定
                int currentIndex = 0;
        
                // 最終再生保存情報がある場合はそこからあえて情報を取り出す
                if (mContext != null) {
                
                    // 再生していたインデックスを取得
                    int lastPlaylistIndex = TechAppLastData.getTidalLastContentPos(mContext);
                    
                    // 再生していたコンテンツのタイトルを取得
                    String lastIndexTitle = TechAppLastData.getTidalLastContentName(mContext);
                    
                    // 前回再生していたリストが現時点でのリストのインデックス番号・タイトルが一致しないときにはインデックス番号を0とする
                    if(mTidalQueue.getContentList() == null || 
                            mTidalQueue.getContentList().isEmpty() || 
                            mTidalQueue.getContentList().size() <= lastPlaylistIndex ||
                            lastPlaylistIndex < 0 ||
                            !lastIndexTitle.equals(mTidalQueue.getContentList().get(lastPlaylistIndex).getTitle())
                    ) {
                        // 曲リストのサイズ以上の数の時、マイナスの時、Lastタイトルと参照先のタイトルが違うときはindexは0を代入
                        lastPlaylistIndex = 0;
                    }
                    
                    // Example: a stored position 3 with title "A" is kept only if the reloaded
                    // list has at least 4 items and item 3 is titled "A"; a stored 7 on a 5-item
                    // list, a stored -1, or a title mismatch all fall back to 0.
                    currentIndex = lastPlaylistIndex;
                }

                // The queue is passed explicitly, so the index is applied to mTidalQueue even when
                // another queue is selected; setCurrentIndexInner still fires index and content
                // callbacks if the value changes.
                setCurrentIndexInner(mTidalQueue, currentIndex);
                
                // Success sets mTidalLastQueueState to DO_NOT_SAVE, meaning the queue in memory
                // matches the stored file.
                callbackTidalLastQueueLoaded(Error.NO_ERROR);
            } else {
                // A failed load of the stored file sets the state back to NONLOAD through
                // callbackTidalLastQueueLoaded, which lets loadTidalQueue start again.
                if (TIDAL_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {
                    callbackTidalLastQueueLoaded(Error.LOAD_ERROR);
                }
            }

            // シャッフル状態を設定
            if (mContext != null){
                // Shuffle and repeat are restored whether or not the load succeeded, as long as a
                // context exists. A stored ordinal equal to or above values().length is replaced
                // by OFF, so it cannot index past the end of the enum array.
                int randomIdx = TechAppLastData.getTidalRandomStatus(mContext);
                if (RandomSwitch.values().length <= randomIdx) {
                    randomIdx = RandomSwitch.OFF.ordinal();
                }
                RandomSwitch random = RandomSwitch.values()[randomIdx];
                // setRandom and setRepeat are called directly, so no onPlayModeChanged is
                // broadcast for the restored values.
                mTidalQueue.setRandom(random);
    
                // リピートモードを設定
                int repeatIdx = TechAppLastData.getTidalRepeatStatus(mContext);
                // Same upper-bound clamp for the repeat ordinal, falling back to NONE.
                if (RepeatType.values().length <= repeatIdx) {
                    repeatIdx = RepeatType.NONE.ordinal();
                }
                RepeatType repeat = RepeatType.values()[repeatIdx];
                mTidalQueue.setRepeat(repeat);
            }
        }

        /**
         * プレイリストを保存完了時に実行される.
         * 
         * @param isSuccess
         *            保存が成功したかどうか
         * @param playlist
         *            保存したプレイリスト
         */
        @Override
        public void onSavedPlaylist(boolean isSuccess, Playlist playlist) {

            // saveTidalLastQueue writes to the final path plus TEMP_EXTENSION; on success that
            // temp file is renamed onto the TIDAL_QUEUE_FILE path in the playlist directory. The
            // renameTo result is not consulted before success is reported.
            if (isSuccess && mContext != null) {
                File temp = new File(playlist.getPath());
                File label = new File(Playlist.getPlaylistPath(mContext) + TIDAL_QUEUE_FILE);
                temp.renameTo(label);
                callbackTidalLastQueueSaved(Error.NO_ERROR);
            } else {
                // A failed save, or one that completes after the context was cleared, sets
                // mTidalLastQueueState to CHANGED, so the queue still counts as unsaved.
                callbackTidalLastQueueSaved(Error.SAVE_ERROR);
            }
        }
    };

    /** プレイリスト読み込み完了後の処理を行う */ 
    private PlaylistWaitProcessCallback mNormalPlaylistWaitProcessCallback = new PlaylistWaitProcessCallback() {
        /**
         * プレイリストを取得完了時に実行される.
         * 
         * @param contentArray
         *            取得したコンテンツリスト
         * @param playlist
         *            取得したプレイリスト
         */
        @Override
        public void onLoadedPlaylist(List<Content> contentArray, Playlist playlist) {

            // One handler serves both the last-queue restore (name LAST_QUEUE_FILE) and user
            // playlists opened with load(). The name decides who hears the outcome:
            // LastQueueSaveListener for the former, QueueListener.onPlaylistLoaded for the latter.
            if (mNormalQueue == null) {
                if (LAST_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {
                    callbackLastQueueLoaded(Error.LOAD_ERROR);
                } else {
                    callbackPlaylistLoaded(Error.LOAD_ERROR, playlist);
                }
                return;
            }

            // Stays false on a null or empty contentArray, so loading an empty playlist is
            // reported as LOAD_ERROR and leaves the contents as they were.
            boolean isSuccess = false;

            // 編集中STATUSの強制解除
            if (mNormalQueue.getOpenPlaylistState() != IsOpenPlaylistState.NONE) {
                // The open-playlist state is reset to NONE before anything else, even when the
                // load later fails; this discards the unsaved-changes marker of whichever playlist
                // was open.
                mNormalQueue.changeOpenPlaylistState(IsOpenPlaylistState.NONE);
            }

            // 既存キューの保持
            List<Content> existingContents = getContentList();

            // 新規コンテンツの登録
            if (contentArray != null && contentArray.size() > 0) {
                // プレイリストデータの移行
                isSuccess = mNormalQueue.deleteAll();
            }

            // Unlike the tidal handler, removal and addition are announced whatever the selected
            // queue is. existingContents is a copy taken from the selected queue through
            // getContentList(), while the replacement always goes into mNormalQueue.
            if (isSuccess) {
                
                // 既存キューの削除通知
                callbackRemoveContents(existingContents, true, new int[] {});

                // 新しいキューを設定
                isSuccess = mNormalQueue.insert(contentArray, false);
            }
            
            if (isSuccess) {

                // コンテンツ追加の通知
                callbackAddContents(0, contentArray);

                // Restoring the last queue also restores shuffle, repeat, current index and the
                // open playlist from TechAppLastData. Loading a user playlist instead marks the
                // last queue dirty and makes that playlist the open one.
                if (LAST_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {

                    // 現在のコンテンツ設定
                    int currentIndex = 0;

                    if (mContext != null) {
                        // シャッフル状態を設定
                        int randomIdx = TechAppLastData.getRandomStatus(mContext);
                        // Clamp for stored ordinals past the end of the enum, as in the tidal
                        // handler.
                        if (RandomSwitch.values().length <= randomIdx) {
                            randomIdx = RandomSwitch.OFF.ordinal();
                        }
                        RandomSwitch random = RandomSwitch.values()[randomIdx];
                        mNormalQueue.setRandom(random);

                        // リピートモードを設定
                        int repeatIdx = TechAppLastData.getRepeatStatus(mContext);
                        if (RepeatType.values().length <= repeatIdx) {
                            repeatIdx = RepeatType.NONE.ordinal();
                        }
                        RepeatType repeat = RepeatType.values()[repeatIdx];
                        mNormalQueue.setRepeat(repeat);
                
                        // 最終再生保存情報がある場合はそこからあえて情報を取り出す
                        if (mContext != null) {
                        
                            // 再生していたインデックスを取得
                            int lastPlaylistIndex = TechAppLastData.getLastContentPos(mContext);
                            
                            // 再生していたコンテンツのタイトルを取得
                            String lastIndexTitle = TechAppLastData.getLastContentName(mContext);
                            
                            // 前回再生していたリストが現時点でのリストのインデックス番号・タイトルが一致しないときにはインデックス番号を0とする
                            if(mNormalQueue.getContentList() == null || 
                                    mNormalQueue.getContentList().isEmpty() || 
                                    mNormalQueue.getContentList().size() <= lastPlaylistIndex ||
                                    lastPlaylistIndex < 0 ||
                                    !lastIndexTitle.equals(mNormalQueue.getContentList().get(lastPlaylistIndex).getTitle())
                            ) {
                                // 曲リストのサイズ以上の数の時、マイナスの時、Lastタイトルと参照先のタイトルが違うときはindexは0を代入
                                lastPlaylistIndex = 0;
                            }
                            
                            // Example: with a stored position 2 titled "B", index 2 is used only
                            // when the list holds at least 3 items and item 2 is titled "B";
                            // otherwise playback restarts from 0.
                            currentIndex = lastPlaylistIndex;
                        }
                        
                        // 編集中のプレイリストを設定
                        Playlist lastOpenPlaylist = TechAppLastData.getLastPlaylist(mContext);
                        // The playlist stored by onSavedPlaylist at the last successful save is
                        // attached again, so editing it can continue after a restart.
                        if (lastOpenPlaylist != null) {
                            mNormalQueue.setOpenPlaylist(lastOpenPlaylist);
                        }
                    }

                    // Applied after shuffle and repeat are set, so listeners reacting to the index
                    // and content callbacks can already read the restored modes.
                    setCurrentIndexInner(mNormalQueue, currentIndex);

                    // Sets mLastQueueState to DO_NOT_SAVE: memory now matches the stored LastQueue
                    // file.
                    callbackLastQueueLoaded(Error.NO_ERROR);
                } else {
                    // A loaded playlist differs from what was last stored, so the last queue
                    // becomes dirty; isTechnics queues are skipped because saveLastQueue refuses
                    // to store them.
                    if (!mNormalQueue.isTechnics()) {
                        mLastQueueState = LastQueueState.CHANGED;
                    }
                    // Index and content changes are announced without a before/after comparison
                    // because the whole list has just been replaced.
                    mNormalQueue.setOpenPlaylist(playlist);
                    // 現在のインデックス変化
                    callbackCurrentIndexChanged();
                    // 現在のコンテンツ変化
                    callbackCurrentContentChanged();
                    // onPlaylistLoaded is sent before onCurrentPlaylistChanged, so listeners
                    // already know the load result when the open playlist changes.
                    callbackPlaylistLoaded(Error.NO_ERROR, playlist);
                    callbackCurrentPlaylistChanged();
                }
            } else {
                // Failure goes to the last-queue listeners or to the QueueListeners, chosen by the
                // same name test as on success.
                if (LAST_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {
                    callbackLastQueueLoaded(Error.LOAD_ERROR);
                } else {
                    callbackPlaylistLoaded(Error.LOAD_ERROR, playlist);
                }
            }
        }

        /**
         * プレイリストを保存完了時に実行される.
         * 
         * @param isSuccess
         *            保存が成功したかどうか
         * @param playlist
         *            保存したプレイリスト
         */
        @Override
        public void onSavedPlaylist(boolean isSuccess, Playlist playlist) {

            // LAST_QUEUE_FILE saves come from saveLastQueue through a temp path; every other name
            // is a user playlist saved through save().
            if (LAST_QUEUE_FILE.equalsIgnoreCase(playlist.getName())) {
                if (isSuccess && mContext != null) {
                    File temp = new File(playlist.getPath());
                    File label = new File(Playlist.getPlaylistPath(mContext) + LAST_QUEUE_FILE);
                    // The temp file is moved over the final LastQueue path only after a successful
                    // write, so a failed save leaves the previous stored copy in place.
                    temp.renameTo(label);

                    // 編集中のプレイリストを保持
                    if (mNormalQueue != null && mNormalQueue.getOpenPlaylist() != null) {
                        Playlist openPlaylist = mNormalQueue.getOpenPlaylist();
                        // The open playlist is stored next to the queue so the restore path in
                        // onLoadedPlaylist can attach it again.
                        TechAppLastData.putLastPlaylist(mContext, openPlaylist);
                    }
                    callbackLastQueueSaved(Error.NO_ERROR);
                } else {
                    callbackLastQueueSaved(Error.SAVE_ERROR);
                }
            } else {
                // On success a CHANGED open playlist goes back to OPEN, clearing its
                // unsaved-changes mark; OPEN or NONE stay as they are.
                if (isSuccess) {
                    // 編集中プレイリストの変更フラグは解除
                    if (mNormalQueue != null && mNormalQueue.getOpenPlaylistState() == IsOpenPlaylistState.CHANGED) {
                        mNormalQueue.changeOpenPlaylistState(IsOpenPlaylistState.OPEN);
                    }
                    callbackPlaylistSaved(Error.NO_ERROR, playlist);
                } else {
                    callbackPlaylistSaved(Error.SAVE_ERROR, playlist);
                }
            }
        }
    };

    /** 前回プレイリストの状態 */
    private LastQueueState mLastQueueState = LastQueueState.NONLOAD;
    
    /** tidalプレイリストの状態 */
    private LastQueueState mTidalLastQueueState = LastQueueState.NONLOAD;
    
    /** 前回プレイリストの保存禁止フラグ */
    private boolean mLastQueueSaveNg = false;
    
    //=====================
    // プレイリスト共通
    //=====================
    
    /** キューマネージャークラスのコンストラクタはprivate. */
    private QueueManager() {
    }

    /** 各キューの管理インタンスを生成する. */
    public void initialize(Context context) {
        // The context is needed by TechAppLastData and Playlist.getPlaylistPath; methods that
        // persist or load check it for null and skip or fail when it is missing.
        mContext = context;
        mNormalQueue = new Queue();
        // Both start with repeat NONE and shuffle OFF; the normal queue's modes are set from
        // stored status later, when the last queue finishes loading.
        mUsbQueue = new Queue(false, RepeatType.NONE, RandomSwitch.OFF);
        mTidalQueue = new Queue(true, RepeatType.NONE, RandomSwitch.OFF);
        // The normal queue is selected by default; changeUsbQueue and changeTidalQueue switch away
        // from it.
        mSelectedQueue = mNormalQueue;

        // loadLastQueue and loadTidalQueue start a load only from NONLOAD, so these resets let a
        // second initialize, even without release(), start both loads again.
        mLastQueueState = LastQueueState.NONLOAD;
        mTidalLastQueueState = LastQueueState.NONLOAD;
        mLastQueueSaveNg = false;

        // Listener lists survive re-initialization. CopyOnWriteArrayList iterates over a snapshot,
        // so a listener may add or remove listeners from inside a callback without disturbing the
        // loop in progress.
        if (mListenerArray == null) {
            mListenerArray = new CopyOnWriteArrayList<QueueListener>();
        }
        if (mLastQueueListener == null) {
            mLastQueueListener = new CopyOnWriteArrayList<LastQueueSaveListener>();
        }

        // 前回プレイリスト読み込み
        loadLastQueue();
        // TIDALプレイリストを読み込み
        loadTidalQueue();
    }

    /** キューの管理インスタンスを開放する. */
    public void release() {
        // Each queue is emptied and then dropped; with mSelectedQueue null, the methods that check
        // it return their defaults or do nothing.
        if (mNormalQueue != null) {
            mNormalQueue.deleteAll();
            mNormalQueue = null;
        }
        if (mUsbQueue != null) {
            mUsbQueue.deleteAll();
            mUsbQueue = null;
        }
        if (mTidalQueue != null){
            mTidalQueue.deleteAll();
            mTidalQueue = null;
        }
        mSelectedQueue = null;
        // Unlike initialize, release discards every registered listener, so listeners must
        // register again after the next initialize.
        if (mListenerArray != null) {
            mListenerArray.clear();
            mListenerArray = null;
        }
        if (mLastQueueListener != null) {
            mLastQueueListener.clear();
            mLastQueueListener = null;
        }

        mLastQueueState = LastQueueState.NONLOAD;
        mTidalLastQueueState = LastQueueState.NONLOAD;
        mLastQueueSaveNg = false;
        
        // Completions that arrive after this point find null queues and report LOAD_ERROR; the
        // tidal handler reports it only for the TIDAL_QUEUE_FILE name.
        mContext = null;
    }

    /**
     * キュー管理クラスを返す.
     *
     * @return キュー管理クラス
     */
    public static QueueManager getInstance() {
        // The single instance is created eagerly when the class loads and is never replaced;
        // initialize and release change its contents, not the object.
        return sQueueManager;
    }

    /** リスナーの設定. */
    public void addQueueListener(QueueListener listener) {
        // null is ignored, but duplicates are not filtered (unlike addLastQueueListener), so a
        // listener added twice receives each event twice.
        if (listener == null) {
            return;
        }
        if (mListenerArray == null) {
            mListenerArray = new CopyOnWriteArrayList<QueueListener>();
        }
        mListenerArray.add(listener);
    }

    /** リスナーの削除. */
    public void removeQueueListener(QueueListener listener) {
        if (listener == null || mListenerArray == null) {
            return;
        }
        mListenerArray.remove(listener);
    }

    /** リスナーのクリア. */
    public void clearQueueListener() {
        if (mListenerArray == null) {
            return;
        }
        mListenerArray.clear();
    }

    //------------------------
    // キュー管理
    //------------------------
    
    /** 現在のキュー/プレイリストにてコンテンツリストを取得する. */
    public List<Content> getContentList() {
        // Returns null rather than an empty list when no queue exists.
        if (mSelectedQueue == null) {
            return null;
        }
        // The result is a new list holding the same Content objects: callers may reorder or trim
        // it without touching the queue, but per-item changes such as setSelected are shared.
        List<Content> result = new ArrayList<Content>();
        for (Content content : mSelectedQueue.getContentList()) {
            result.add(content);
        }
        return result;
    }
    
    /** 現在のキュー/プレイリストにて指定のインデックスのコンテンツ情報を取得する. */
    public List<Content> getContent(int index) {
        if (mSelectedQueue == null) {
            return null;
        }
        List<Content> list = mSelectedQueue.getContentList();
        // Wraps the item in a one-element list so delete() can pass it straight to
        // callbackRemoveContents; an index of -1 or of size or more yields null.
        if (index >= 0 && list.size() > index) {
            List<Content> result = new ArrayList<Content>();
            result.add(list.get(index));
            return result;
        } else {
            return null;
        }
    }
    
    /** 現在のキュー/プレイリストが既に最大数に到達しているかを確認する. */
    public boolean isMaxQueue() {
        // With no queue the answer is "full", so callers that test before adding will not add
        // anything.
        if (mSelectedQueue == null) {
            return true;
        }
        return mSelectedQueue.isMaxQueue();
    }

    /** 現在のキュー/プレイリストが既に指定した数より大きな数を持っているかを確認する. */
    public boolean isMaxQueue(int count) {
        if (mSelectedQueue == null) {
            return true;
        }
        return mSelectedQueue.isMaxQueue(count);
    }

    /** キュー/プレイリストにて登録可能なコンテンツの残り件数を取得する. */
    public int getRemainingCount() {
        // No queue means no room, consistent with isMaxQueue returning true.
        if (mSelectedQueue == null) {
            return 0;
        }
        return mSelectedQueue.getRemainingCount();
    }

    /** コンテンツをキュー/プレイリストに指定位置に登録する. */
    public void insert(int index, Content content) {
        if (content == null) {
            return;
        }
        if (mSelectedQueue != null) {
            
            // 変更前の情報
            Content beforeChangeContent = mSelectedQueue.getCurrentContent();
            // Current item, index and next item are compared after the insert, so that only
            // aspects that changed are announced. The comparisons use reference identity, so a
            // distinct but equal Content object counts as a change.
            int beforeChangeIndex = mSelectedQueue.getCurrentIndex();
            Content beforeNextContent = mSelectedQueue.getNextContent();
            
            // 挿入
            boolean isInserted = mSelectedQueue.insert(index, content, true);
            
            // 変更後の情報
            int afterChangeIndex = mSelectedQueue.getCurrentIndex();
            Content afterChangeContent = mSelectedQueue.getCurrentContent();
            Content afterNextContent = mSelectedQueue.getNextContent();
            
            // Dirty marking: non-isTechnics queues mark the last queue CHANGED and, when a
            // playlist is open, mark it CHANGED as well; because of the else-if, isTidal() is
            // consulted only for isTechnics queues and marks mTidalLastQueueState instead.
            if (isInserted) {
                if (!mSelectedQueue.isTechnics()) {
                    // 前回プレイリストの更新フラグ
                    mLastQueueState = LastQueueState.CHANGED;
                    if (isOpenPlaylist()) {
                        // 編集中プレイリストの変更フラグ
                        mSelectedQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
                    }
                } else if (mSelectedQueue.isTidal()) {
                    mTidalLastQueueState = LastQueueState.CHANGED;
                }
                
                // 現在のキュー/プレイリストから最新の情報を確実に取り出すために呼び出し
                Content content1 = mSelectedQueue.getContentAtIndex(index);
                // The item is read back from the queue at index, so listeners receive whatever
                // object the queue now holds at that position.
                List<Content> addContents = new ArrayList<Content>();
                addContents.add(content1);
                
                callbackAddContents(index, addContents);
                
                // インデックス情報が変わった場合のみ
                if(beforeChangeIndex != afterChangeIndex) {
                    callbackCurrentIndexChanged();
                }
                
                // 再生中のコンテンツが変化した場合のみ
                if(beforeChangeContent != afterChangeContent) {
                    callbackCurrentContentChanged();
                }
                
                // 次コンテンツが変わった場合のみ 
                if(beforeNextContent != afterNextContent) {
                    callbackNextContentChanged();
                }                
            }
        } else {
            return;
        }
    }

    /** コンテンツをキュー/プレイリストに指定位置に登録する. */
    public void insert(int index, List<Content> contents) {
        // A null or empty list and a missing queue are ignored without callbacks. insertNum is the
        // room left under 2500 items, computed before the insert changes the size.
        if (mSelectedQueue == null
                || contents == null || contents.isEmpty()) {
            return;
        }
        // 登録可能数を算出
        int insertNum = 2500 - mSelectedQueue.getContentList().size();

        // 変更前の情報
        Content beforeChangeContent = mSelectedQueue.getCurrentContent();
        int beforeChangeIndex = mSelectedQueue.getCurrentIndex();
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        // 挿入
        boolean isInserted = mSelectedQueue.insert(index, contents, true);
        
        // 変更後の情報
        int afterChangeIndex = mSelectedQueue.getCurrentIndex();
        Content afterChangeContent = mSelectedQueue.getCurrentContent();
        Content afterNextContent = mSelectedQueue.getNextContent();
        
        // Same dirty marking as the single-item insert.
        if (isInserted) {
            
            // 前回プレイリストの更新フラグ
            if (!mSelectedQueue.isTechnics()) {
                mLastQueueState = LastQueueState.CHANGED;
                if (isOpenPlaylist()) {
                    mSelectedQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
                }
            } else if(mSelectedQueue.isTidal()){
                mTidalLastQueueState = LastQueueState.CHANGED;
            }
            
            // 現在のキュー/プレイリストから最新の情報を確実に取り出すために呼び出し
            List<Content> addContents = new ArrayList<Content>();
            List<Content> contentsList = mSelectedQueue.getContentList();
            // The announced list is capped by the room that existed before the insert and by the
            // number of contents passed. Example: a queue of 2490 items receiving 20 contents at
            // index 5 has insertNum 10, so positions 5 to 14 are read back and reported.
            for(int i = 0; i < insertNum && i < contents.size(); i++){
                addContents.add(contentsList.get(index + i));
            }
            
            callbackAddContents(index, addContents);
            
            // インデックス情報が変わった場合のみ
            if(beforeChangeIndex != afterChangeIndex) {
                callbackCurrentIndexChanged();
            }
            
            // 再生中のコンテンツが変化した場合のみ
            if(beforeChangeContent != afterChangeContent) {
                callbackCurrentContentChanged();
            }
            
            // 次コンテンツが変わった場合のみ 
            if(beforeNextContent != afterNextContent) {
                callbackNextContentChanged();
            }
        }
    }

    /** コンテンツをキュー/プレイリスト上で移動する. */
    public void move(int from, int to) {
        MyLog.i(true, TAG, "move start[" + from + "][" + to + "]");
        
        // Negative positions and from == to return before the queue is touched, and no callback is
        // sent.
        if (mSelectedQueue == null || from < 0 || to < 0 || from == to) {
            MyLog.i(true, TAG, "move error - 1");
            return;
        }
        
        // 変更前の情報
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        // Index and next item are captured before the delete and insert, which can both shift
        // them; isCurrentMove records whether the moved item was the one playing.
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        // 現在再生中の移動の場合、フラグがたつ
        boolean isCurrentMove = ( beforeIndex == from ) ? true : false; 
                
        // 移動するコンテンツをキュー/プレイリストから取り出し
        Content content = mSelectedQueue.getContentAtIndex(from);
        if (content == null) {
            MyLog.i(true, TAG, "move error - 2");
            return;
        }
        
        // 移動するコンテンツをキュー/プレイリストから削除
        boolean isMove = mSelectedQueue.delete(from);
        if (!isMove) {
            MyLog.i(true, TAG, "move error - 3");
            return;
        }
        
        // 移動するコンテンツをキュー/プレイリストに登録
        isMove = mSelectedQueue.insert(to, content, false);
        
        if (isMove) {
            
            // 現在再生中のコンテンツが移動された場合には位置をずらす
            if(isCurrentMove) {
                // Keeps the moved item current by following it to its new position; for example,
                // moving the playing item from 2 to 5 sets the index to 5.
                mSelectedQueue.setCurrentIndex(to);
            }

            if (!mSelectedQueue.isTechnics()) {
                // 前回プレイリストの更新フラグ
                mLastQueueState = LastQueueState.CHANGED;
                if (isOpenPlaylist()) {
                    // 編集中プレイリストの変更フラグ
                    mSelectedQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
                }
            }else if(mSelectedQueue.isTidal()){
                // TIDALプレイリスト変更
                mTidalLastQueueState = LastQueueState.CHANGED;
            }
            
            List<Content> moveContents = new ArrayList<Content>();
            moveContents.add(content);

            // A move is announced as a single onMoveContent carrying the original from and to, not
            // as a remove/add pair.
            callbackMoveContent(content, from, to);
            
            // 移動によって再生中のコンテンツが変わる場合はそれの通知
            if(beforeIndex != mSelectedQueue.getCurrentIndex()) {
                // onCurrentContentChanged is never sent from move, since the same object stays at
                // the current index or is followed there; only the index and next-item changes are
                // reported.
                callbackCurrentIndexChanged();
            }
            
            // 移動によって次コンテンツに変化があった場合は、それの通知を行う
            if(beforeNextContent != mSelectedQueue.getNextContent()) {
                callbackNextContentChanged();
            }
            
            // Tidalキューでのみリピートシャッフル変更をするキステム
            if(mSelectedQueue.isTidal()) {
                // For a selected isTidal queue, the current shuffle and repeat are stored and
                // broadcast after each move; delete and deleteSelectedContent do the same.
                notifyPlayMode();
            }
        }
        MyLog.i(true, TAG, "move end");
    }

    /** 次コンテンツへ移動する (移動できなかったら false を返す). */
    public boolean moveNext(boolean checkRepeatFlg) {
        if (mSelectedQueue == null) {
            return false;
        }
        
        // Returns the queue's own result; checkRepeatFlg is passed to moveNextContent untouched,
        // and index and content callbacks fire only on a real change.
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        boolean result = mSelectedQueue.moveNextContent(checkRepeatFlg);

        int afterIndex = mSelectedQueue.getCurrentIndex();
        Content afterContent = mSelectedQueue.getCurrentContent();

        if(beforeIndex != afterIndex) {
            callbackCurrentIndexChanged();
        }

        if(beforeContent != afterContent) {
            callbackCurrentContentChanged();
        }

        return result;
    }

    /** 前コンテンツへ移動する. */
    public boolean movePrev() {
        if (mSelectedQueue == null) {
            return false;
        }
        
        // Same snapshot-and-compare pattern as moveNext, around movePrevContent.
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        boolean result = mSelectedQueue.movePrevContent();
        int afterIndex = mSelectedQueue.getCurrentIndex();
        Content afterContent = mSelectedQueue.getCurrentContent();
              
        if(beforeIndex != afterIndex) {
            callbackCurrentIndexChanged();
        }
              
        if(beforeContent != afterContent) {
            callbackCurrentContentChanged();
        }
              
        return result;
    }

    /** 先頭コンテンツへ移動する. */
    public void moveHead() {
        if (mSelectedQueue == null) {
            return;
        }
        
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        // moveHead returns nothing, so callers learn of a change only through the index and
        // content callbacks.
        mSelectedQueue.moveHeadContent();
        
        int afterIndex = mSelectedQueue.getCurrentIndex();
        Content afterContent = mSelectedQueue.getCurrentContent();

        if(beforeIndex != afterIndex) {
            callbackCurrentIndexChanged();
        }

        if(beforeContent != afterContent) {
            callbackCurrentContentChanged();
        }

    }

    /** 末尾コンテンツへ移動する. */
    public void moveTail() {
        if (mSelectedQueue == null) {
            return;
        }
        
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        // Mirror of moveHead for the last item.
        mSelectedQueue.moveTailContent();
        
        int afterIndex = mSelectedQueue.getCurrentIndex();
        Content afterContent = mSelectedQueue.getCurrentContent();

        if(beforeIndex != afterIndex) {
            callbackCurrentIndexChanged();
        }

        if(beforeContent != afterContent) {
            callbackCurrentContentChanged();
        }
    }

    /** コンテンツをキュー/プレイリストから削除する. */
    public void delete(int index) {
        
        if (mSelectedQueue == null) {
            return;   
        } 
        
        // 削除前のコンテンツ情報を取得しておく
        
        // 現在再生中
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        // 現在インデックス
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        
        // 次コンテンツ
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        // The item is captured before deletion so the removal callback can carry it; for an
        // out-of-range index this is null.
        List<Content> deleteContents = getContent(index);
        
        boolean result = mSelectedQueue.delete(index);
        
        // 削除後のコンテンツ情報を取得しておく
        
        // 現在再生中
        Content afterContent = mSelectedQueue.getCurrentContent();
        
        // 現在インデックス
        int afterIndex = mSelectedQueue.getCurrentIndex();
        
        // 次コンテンツ
        Content afterNextContent = mSelectedQueue.getNextContent();
        
        // When the queue refuses the delete, nothing is marked dirty and no callback fires.
        if (result) {
            // 前回プレイリストの更新フラグ
            
            if (!mSelectedQueue.isTechnics()) {
                mLastQueueState = LastQueueState.CHANGED;
                if (isOpenPlaylist()) {
                    // 編集中プレイリストの変更フラグ
                    mSelectedQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
                }
            } else if(mSelectedQueue.isTidal()){
                mTidalLastQueueState = LastQueueState.CHANGED;
            }
            
            boolean isCurrentDelete = false;
            boolean isNextDelete = false;
            // The flags come from identity changes, not from the index: deleting an item before
            // the playing one can shift the index while the same item keeps playing, so
            // onCurrentIndexChanged fires but onCurrentContentChanged does not.
            if (beforeContent != afterContent) {
                isCurrentDelete = true;
            }
            
            if(beforeNextContent != afterNextContent) {
                isNextDelete = true;
            }
            
            // The index array carries the single deleted position so listeners can drop that row.
            callbackRemoveContents(deleteContents, isCurrentDelete, new int[] {index});
            
            if(beforeIndex != afterIndex) {
                
                callbackCurrentIndexChanged();
            }
            
            if(isCurrentDelete) {
                callbackCurrentContentChanged();
            }
            
            if(isNextDelete) {
                callbackNextContentChanged();
            }
            
            // Tidalキューでのみリピートシャッフル変更をするキステム
            if(mSelectedQueue.isTidal()) {
                notifyPlayMode();
            }
        }
    }

    /** 選択時コンテンツをキュー/プレイリストから削除する. */
    public void deleteSelectedContent() {
        
        if (mSelectedQueue == null) {
            return;
        }
        
        // 削除前のコンテンツ情報を取得しておく
        // 現在インデックス
        int beforeIndex = mSelectedQueue.getCurrentIndex();
        
        // 現在再生中
        Content beforeContent = mSelectedQueue.getCurrentContent();
        
        // 次コンテンツ
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        // The scan runs from the last position to the first, so deleting position i never shifts a
        // position that is still to be visited.
        List<Content> contents = mSelectedQueue.getContentList();
        List<Content> deleteContents = new ArrayList<Content>();
        List<Integer> deleteIndexs = new ArrayList<Integer>();
        // Example: with items 1 and 4 selected in a 6-item list, 4 is deleted first and then 1, so
        // both the content list and the index array come out in descending order, {4, 1}. The
        // return value of delete is not checked.
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) != null && contents.get(i).getSelected()) {
                deleteContents.add(contents.get(i));
                mSelectedQueue.delete(i);
                deleteIndexs.add(i);
            }
        }

        // 削除後のコンテンツ情報を取得しておく
        
        // 現在再生中
        Content afterContent = mSelectedQueue.getCurrentContent();
        
        // 現在インデックス
        int afterIndex = mSelectedQueue.getCurrentIndex();
        
        // 次コンテンツ
        Content afterNextContent = mSelectedQueue.getNextContent();
        
            // Dirty marking and callbacks happen only when at least one selected item was found.
            if (deleteContents.size() > 0) {
                // 前回プレイリストの更新フラグ
                if (!mSelectedQueue.isTechnics()) {
                    mLastQueueState = LastQueueState.CHANGED;
                    if (isOpenPlaylist()) {
                        // 編集中プレイリストの変更フラグ
                        mSelectedQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
                    }
                } else if(mSelectedQueue.isTidal()){
                    mTidalLastQueueState = LastQueueState.CHANGED;
                }
                
                boolean isCurrentDelete = false;
                boolean isNextDelete = false;
                if (beforeContent != afterContent) {
                    isCurrentDelete = true;
                }
                
                if(beforeNextContent != afterNextContent) {
                    isNextDelete = true;
                }
                // Listeners get one onRemoveContents for the whole batch, with the positions as
                // they were before any of these deletions.
                int[] indexs = new int[deleteIndexs.size()];
                for (int i = 0; i < indexs.length; i++) {
                    indexs[i] = deleteIndexs.get(i);
                }
                callbackRemoveContents(deleteContents, isCurrentDelete, indexs);
                
                if(beforeIndex != afterIndex) {              
                    callbackCurrentIndexChanged();
                }
                
                if(isCurrentDelete) {
                    callbackCurrentContentChanged();
                }
                
                if(isNextDelete) {
                    callbackNextContentChanged();
                }
                
                // Tidalキューでのみリピートシャッフル変更をするキステム
                if(mSelectedQueue.isTidal()) {
                    notifyPlayMode();
                }
            }
    }
    
    /** 再生中のキュー/プレイリストをクリアする. */
    public void clear() {
        MyLog.i(true, TAG, "clear start");
        if (mSelectedQueue == null) {
            MyLog.i(true, TAG, "clear mSelectedQueue == null");
            return;
        }
        
        // 削除前のリストを取得
        List<Content> contents = getContentList();
        
        // The copy taken just before survives deleteAll, so the removal callback can still list
        // what was in the queue.
        boolean isSuccess = mSelectedQueue.deleteAll();
        if (isSuccess) {
            // Clearing detaches the open playlist too, so the queue no longer counts as editing
            // one. The three change callbacks below fire without any before/after check.
            mSelectedQueue.clearOpenPlaylist();
            if (!mSelectedQueue.isTechnics()) {
                mLastQueueState = LastQueueState.CHANGED;
            } else if(mSelectedQueue.isTidal()){
                mTidalLastQueueState = LastQueueState.CHANGED;
            }
            
            callbackRemoveContents(contents, true, new int[] {});
            
            callbackCurrentIndexChanged();
            
            callbackCurrentContentChanged();
            
            callbackNextContentChanged();
        }
        MyLog.i(true, TAG, "clear end");
    }

    //------------------------
    // 再生中のコンテンツ / 次に再生するコンテンツ / インデックス
    //------------------------
    
    /** 現在のコンテンツを取得する. */
    public Content getCurrentContent() {
        if (mSelectedQueue == null) {
            return null;
        }
        return mSelectedQueue.getCurrentContent();
    }

    /** 次に再生するコンテンツを取得する. */
    public Content getNextContent() {
        if (mSelectedQueue == null) {
            return null;
        }
        return mSelectedQueue.getNextContent();
    }
    
    /** STG30の次に再生するインデックスを取得する. */
    public int getSTG30NextIndex(int index) {
        return mSelectedQueue.getSTG30NextIndex(index);
    }
    
    /** 指定したコンテンツを取得する. */
    public Content getContentAtIndex(int index) {
        return mSelectedQueue.getContentAtIndex(index);
    }

    /** 現在のインデックスを取得する. */
    public int getCurrentIndex() {
        if (mSelectedQueue == null) {
            return -1;
        }
        return mSelectedQueue.getCurrentIndex();
    }

    /** 現在のインデックスをセットする. */
    public void setCurrentIndex(int index) {
        // Goes through setCurrentIndexInner, so a manual selection produces the same notifications
        // as a restored index.
        setCurrentIndexInner(mSelectedQueue, index);
    }
    
    /**
     * 現在のインデックスをセットする. 
     * 指定の選択しているキューとインデックスが更新された際にはコールバックを呼び出してあげる
     * @param queue 選択している再生キュー
     * @param index セットしたいインデックス値
     */
    private void setCurrentIndexInner(Queue queue, int index) {
        // Negative indexes are ignored; any upper limit is left to Queue.setCurrentIndex.
        if (queue == null || index < 0) {
            return;
        }
        
        // 変更前の情報
        int beforeIndex = queue.getCurrentIndex();
        Content beforeContent = queue.getCurrentContent();
        
        // 対象のQueueにセットアップ
        queue.setCurrentIndex(index);
        
        // 変更後の情報
        int afterIndex = queue.getCurrentIndex();
        // Reading the index back from the queue, rather than trusting the argument, means the
        // callbacks reflect what the queue actually accepted.
        Content afterContent = queue.getCurrentContent();
        
        // 変更前後でインデックスが異なる場合のみ通知
        if(afterIndex != beforeIndex) {
            callbackCurrentIndexChanged();
        }
        
        // 変更前後で現在のコンテンツが異なる場合のみ通知
        if(afterContent != beforeContent) {
            callbackCurrentContentChanged();
        }        
    }

    //------------------------
    // シャッフル/リピート
    //------------------------

    /** シャッフルモードを変更する. */
    public void nextRandom() {
        if (mSelectedQueue == null) {
            return;
        }
        
        // The next item is captured because a different shuffle setting can change which item
        // plays next.
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        mSelectedQueue.nextRandom();
        
        // Shuffle is stored for non-isTechnics queues and for isTidal queues; other isTechnics
        // queues are not persisted.
        if (mContext != null
                && (!mSelectedQueue.isTechnics()
                        || mSelectedQueue.isTidal())) {
            TechAppLastData.putLastRandomStatus(mContext, mSelectedQueue);
        }
        
        Content afterNextContent = mSelectedQueue.getNextContent();
        if(beforeNextContent != afterNextContent) {
            callbackNextContentChanged();
        }
        
        // Tidalキューでのみリピートシャッフル変更をするキステム
        if(mSelectedQueue.isTidal()) {
            
            RandomSwitch random = mSelectedQueue.getRandom();
            RepeatType repeat = mSelectedQueue.getRepeat();
            
            // For isTidal queues, turning shuffle ON while repeat is NONE or ONE forces repeat to
            // ALL and stores it. onPlayModeChanged is sent after every tidal change, whether or
            // not repeat was adjusted; non-tidal queues get no play-mode callback here.
            if (random == RandomSwitch.ON
                    && (repeat == RepeatType.NONE || repeat == RepeatType.ONE)) {
                
                repeat = RepeatType.ALL;
                mSelectedQueue.setRepeat(repeat);
                TechAppLastData.putLastRepeatStatus(mContext, mSelectedQueue);
            }
            
            callbackPlayModeChanged(repeat, random);
            
        }
    }

    /** シャッフルモードを返す. */
    public RandomSwitch getRandom() {
        if (mSelectedQueue == null) {
            return RandomSwitch.OFF;
        }
        return mSelectedQueue.getRandom();
    }
    
    /** リピートモードを変更する. */
    public void nextRepeat() {
        if (mSelectedQueue == null) {
            return;
        }
        
        Content beforeNextContent = mSelectedQueue.getNextContent();
        
        mSelectedQueue.nextRepeat();
        
        if (mContext != null
                && (!mSelectedQueue.isTechnics()
                        || mSelectedQueue.isTidal())) {
            TechAppLastData.putLastRepeatStatus(mContext, mSelectedQueue);
        }
        
        Content afterNextContent = mSelectedQueue.getNextContent();
        if(beforeNextContent != afterNextContent) {
            callbackNextContentChanged();
        }
        
        // Tidalキューでのみリピートシャッフル変更をするキステム
        if(mSelectedQueue.isTidal()) {
            
            RandomSwitch random = mSelectedQueue.getRandom();
            RepeatType repeat = mSelectedQueue.getRepeat();
            
            // Mirror rule: cycling repeat to NONE or ONE while shuffle is ON turns shuffle OFF.
            // Together with nextRandom, these two methods never leave an isTidal queue with
            // shuffle ON and repeat NONE or ONE.
            if ((repeat == RepeatType.NONE || repeat == RepeatType.ONE)
                    && random == RandomSwitch.ON) {
                
                random = RandomSwitch.OFF;
                
                mSelectedQueue.setRandom(random);
                
                TechAppLastData.putLastRandomStatus(mContext, mSelectedQueue);
            }
            
            callbackPlayModeChanged(repeat, random);
        }
    }

    /** リピートモードを返す. */
    public RepeatType getRepeat() {
        if (mSelectedQueue == null) {
            return RepeatType.NONE;
        }
        return mSelectedQueue.getRepeat();
    }

    //------------------------
    // プレイリスト状態
    //------------------------
    
    /**
     * 選択中のキューを変更する.
     * 
     * @param isUsb
     *            trueはUSBデバイスキューを選択する
     */
    public void changeUsbQueue(boolean isUsb) {

        MyLog.i(true, TAG, "changeUsbQueue start["+isUsb+"]");
        // The USB branch has no already-selected check: switching to USB while on USB still
        // announces removal, empties the USB queue and then announces its now empty contents.
        if (isUsb) {
            if (mUsbQueue == null) {
                return;
            }
            Queue oldQueue = mSelectedQueue;
            mSelectedQueue = mUsbQueue;

            // Order: style change, removal of the old queue's items, reset of the USB queue
            // (emptied, shuffle OFF, repeat NONE), then addition of the selected queue's items at
            // 0. When switching to USB the added list is the freshly emptied queue, so listeners
            // receive an empty addition.
            callbackQueueStyleChanged(isUsb);

            List<Content> removeContents = new ArrayList<Content>();
            removeContents.addAll(oldQueue.getContentList());
            callbackRemoveContents(removeContents, true, new int[] {});
            
            if (mUsbQueue != null) {
                mUsbQueue.deleteAll();
                mUsbQueue.setRandom(RandomSwitch.OFF);
                mUsbQueue.setRepeat(RepeatType.NONE);
            }
            
            List<Content> addContents = new ArrayList<Content>();
            addContents.addAll(mSelectedQueue.getContentList());
            callbackAddContents(0, addContents);

        } else {
            if (mNormalQueue == null) {
                return;
            }
            // Returning early when the normal queue is already selected avoids a pointless
            // remove/add cycle and keeps the USB queue's contents.
            if (mNormalQueue.equals(mSelectedQueue)) {
                return;
            }
            Queue oldQueue = mSelectedQueue;
            mSelectedQueue = mNormalQueue;

            callbackQueueStyleChanged(isUsb);

            List<Content> removeContents = new ArrayList<Content>();
            removeContents.addAll(oldQueue.getContentList());
            callbackRemoveContents(removeContents, true, new int[] {});
            
            // Leaving USB also wipes the USB queue and its modes, so it carries no content or mode
            // across switches.
            if (mUsbQueue != null) {
                mUsbQueue.deleteAll();
                mUsbQueue.setRandom(RandomSwitch.OFF);
                mUsbQueue.setRepeat(RepeatType.NONE);
            }
            
            List<Content> addContents = new ArrayList<Content>();
            addContents.addAll(mSelectedQueue.getContentList());
            callbackAddContents(0, addContents);
        }

        // Both branches end by announcing content and then index changes, whether or not they
        // actually differ.
        callbackCurrentContentChanged();
        callbackCurrentIndexChanged();
        MyLog.i(true, TAG, "changeUsbQueue end");
    }
    
    /** TIDALキューに変更する. */
    public void changeTidalQueue() {
        
        // Unlike changeUsbQueue, the old queue is announced as removed before switching and the
        // target queue keeps its contents. The style callback receives true, the same value
        // changeUsbQueue sends for USB.
        if (null == mTidalQueue){
            return;
        }
        
        if (mTidalQueue.equals(mSelectedQueue)){
            return;
        }
        
        Queue oldQueue = mSelectedQueue;
        
        List<Content> removeContents = new ArrayList<Content>();
        
        // A null previous selection, as after release, skips the removal announcement instead of
        // failing.
        if (null != oldQueue){
            removeContents.addAll(oldQueue.getContentList());
            callbackRemoveContents(removeContents, true, new int[] {});
        }
        
        mSelectedQueue = mTidalQueue;
        
        callbackQueueStyleChanged(true);
        
        List<Content> addContents = new ArrayList<Content>();
        addContents.addAll(mSelectedQueue.getContentList());
        callbackAddContents(0, addContents);
        
        callbackCurrentContentChanged();
        callbackCurrentIndexChanged();
    }

    /** 現在のキューをテクニクス標準キューかを判定する */
    public boolean isTechnicsQueue() {
        if (mSelectedQueue == null) {
            return false;
        }
        return mSelectedQueue.isTechnics();
    }

    public boolean isTidalQueue() {
        if (mSelectedQueue == null){
            return false;
        }
        return mSelectedQueue.isTidal();
    }
    
    /**
     * Looks at mTidalQueue whatever queue is selected; a missing queue or list counts as empty.
     */
    public boolean isEmptyTidalQueue() {
        if (mTidalQueue == null || mTidalQueue.getContentList() == null) {
            return true;
        }
        return mTidalQueue.getContentList().isEmpty();
    }
    
    //------------------------
    // キュー状態[Edit]
    //------------------------

    /** コンテンツを選択状態/未選択状態にする. */
    public void setSelected(int index, boolean isSelected) {
        if (mSelectedQueue == null) {
            return;
        }
        // The selection flag lives on the Content object, so it follows the item through moves and
        // is what deleteSelectedContent, getCheckContent and save() read. Positions at or beyond
        // the size are ignored.
        if (mSelectedQueue.getContentList().size() > index) {
            Content content = mSelectedQueue.getContentAtIndex(index);
            content.setSelected(isSelected);
        }
    }

    /** コンテンツの選択状態を取得する. */
    public boolean getSelected(int index) {
        if (mSelectedQueue == null) {
            return false;
        }
        if (mSelectedQueue.getContentList().size() > index) {
            Content content = mSelectedQueue.getContentAtIndex(index);
            return content.getSelected();
        }
        return false;
    }

    /** 存在する全コンテンツの選択/未選択の状態を変更する. */
    public void setAllSelected(boolean isSelected) {
        if (mSelectedQueue == null) {
            return;
        }
        for (Content content : mSelectedQueue.getContentList()) {
            content.setSelected(isSelected);
        }
    }

    /** 現在選択されているコンテンツ一覧を取得する. */
    public List<Content> getCheckContent() {
        // Returns an empty list, never null, so callers can iterate without a check.
        List<Content> result = new ArrayList<Content>();
        if (mSelectedQueue == null) {
            return result;
        }
        for (Content content : mSelectedQueue.getContentList()) {
            if (content.getSelected()) {
                result.add(content);
            }
        }
        return result;
    }
    
    //------------------------
    // キューに登録されているコンテンツの情報変更
    //------------------------
    
    /** コンテンツ情報更新を通知する. */
    public void notifyContentInfoUpdated() {
        if (mSelectedQueue == null) {
            return;
        }
        // Changed item details make the stored copy stale, so getLastQueueState or
        // getTidalLastQueueState reports CHANGED afterwards; no index or content callbacks are
        // sent.
        if (!mSelectedQueue.isTechnics()) {
            mLastQueueState = LastQueueState.CHANGED;
        } else if(mSelectedQueue.isTidal()){
            mTidalLastQueueState = LastQueueState.CHANGED;
        }
        callbackContentInfoUpdated();
    }
    
    //------------------------
    // 編集中のプレイリスト
    //------------------------
    
    /** 現在、编集中プレイリストを開いてるかどうか返す. */
    public boolean isOpenPlaylist() {
        if (mSelectedQueue == null) {
            return false;
        }

        IsOpenPlaylistState ret = mSelectedQueue.getOpenPlaylistState();

        // OPEN and CHANGED both count as open; NONE and any other state do not.
        if (ret.equals(IsOpenPlaylistState.OPEN)
                || ret.equals(IsOpenPlaylistState.CHANGED)) {
            return true;
        } else {
            return false;
        }
    }

    /** 現在、编集中プレイリストの状態を取得する. */
    public boolean isChangedPlaylist() {
        if (mSelectedQueue == null) {
            return false;
        }
        if (mSelectedQueue.getOpenPlaylistState() == IsOpenPlaylistState.CHANGED) {
            return true;
        } else {
            return false;
        }
    }

    /** 現在、编集中プレイリストを返す. */
    public Playlist getCurrentOpenPlaylist() {
        if (mSelectedQueue == null) {
            return null;
        }
        return mSelectedQueue.getOpenPlaylist();
    }

    /** 編集中のキューを新規として保存する. */
    public void saveNewPlaylist(Playlist playlist, boolean isSelect) {
        
        if (mContext == null) {
            callbackPlaylistSaved(Error.SAVE_ERROR, playlist);
            return;
        }
        
        if (isSelect) {
            // The count check runs only when isSelect is true. Example: with 50 stored playlists
            // the save is refused with MAXCOUNT_ERROR, while with 49 it goes ahead. A missing
            // context is reported as SAVE_ERROR.
            if (PlaylistUtility.getPlaylistNum(mContext) >= 50) {
                callbackPlaylistSaved(Error.MAXCOUNT_ERROR, playlist);
                return;
            }
        }

        this.save(playlist, false);
    }

    /** 編集中のキューを上書き保存する. */
    public void saveOverwritePlaylist() {
        if(mSelectedQueue != null){
            // Overwrites the open playlist with the whole queue; when no playlist is open, save
            // receives null and returns without any callback.
            save(mSelectedQueue.getOpenPlaylist(), true);
        }
    }

    /** 編集中のキューを保存する. */
    private void save(Playlist playlist, boolean isOverwrite) {
        
        // Missing queue, playlist or list, and isTechnics queues, make save return without any
        // callback. The result arrives in the normal handler's onSavedPlaylist, which reports
        // onPlaylistSaved and moves CHANGED back to OPEN.
        if ((mSelectedQueue != null)
                && (playlist != null)
                && (mSelectedQueue.getContentList() != null)) {

            // テクニクス標準キューは保存しない
            if (mSelectedQueue.isTechnics()) {
                return;
            }

            // 選択中のコンテンツリストを取得
            List<Content> controlList = new ArrayList<Content>();
            for (Content content : mSelectedQueue.getContentList()) {
                // Example: in a 10-item queue with items 2 and 7 selected, a new save writes just
                // those 2 items, while an overwrite writes all 10 and ignores selection.
                if (isOverwrite || content.getSelected()) {
                    controlList.add(content);
                }
            }
            
            // 新規保存：選択しているものを抜き出してプレイリスト保存
            // 上書き保存：変更しているキュー情報を丸ごとプレイリスト保存
            PlaylistUtility.savePlaylist(playlist, controlList, mNormalPlaylistWaitProcessCallback);
        }
    }

    /** 編集中のキューを読み込む. */
    public void load(Playlist playlist) {
        // The load completes through the normal handler, which always refills mNormalQueue and
        // reports through onPlaylistLoaded; isTechnics selections are skipped without any
        // callback.
        if( (mSelectedQueue != null) 
                && (playlist != null) ){

            // テクニクス標準キューは上書きしない
            if(mSelectedQueue.isTechnics()){
                return;
            }
            
            PlaylistUtility.loadPlaylist(playlist, mNormalPlaylistWaitProcessCallback);
        }
    }

    /** プレイリストを削除する. */
    public Error deletePlaylist(Playlist playlist) {
        Error resultCode = Error.DELETE_ERROR;

        if (playlist == null) {
            return resultCode;
        }

        boolean result = PlaylistUtility.deletePlayList(playlist);

        // The selected queue is cleared only when the deleted playlist is the one open there,
        // compared with Playlist.eqauls. The stored open playlist is set to null so a restart does
        // not attach it again.
        if (result) {
            
            // 編集中のプレイリストを削除した場合は、キューをクリア
            if (mSelectedQueue != null && mSelectedQueue.getOpenPlaylist() != null) {
                if (playlist.eqauls(mSelectedQueue.getOpenPlaylist())) {
                    // キューを消す
                    clear();

                    // プレイリスト元情報をNull化する
                    if (mContext != null) {
                        TechAppLastData.putLastPlaylist(mContext, null);
                    }

                    callbackCurrentPlaylistChanged();
                }
            }

            resultCode = Error.NO_ERROR;
        }

        // Listeners hear the outcome in every case, including a null playlist, which is reported
        // as DELETE_ERROR.
        callbackPlaylistDeleted(resultCode, playlist);

        return resultCode;
    }

    /** 現在、編集中のプレイリストを削除する. */
    public void deleteCurrentPlaylist() {
        // Passes the open playlist itself, so a successful delete clears the queue as described in
        // deletePlaylist.
        if (mSelectedQueue != null
                && mSelectedQueue.getOpenPlaylist() != null) {
            deletePlaylist(mSelectedQueue.getOpenPlaylist());
        }
    }


    //=====================
    // 前回プレイリスト関連
    //=====================
    
    /** 前回プレイリストのリスナーの設定. */
    public void addLastQueueListener(LastQueueSaveListener listener) {
        if (listener == null) {
            return;
        }
        if (mLastQueueListener == null) {
            mLastQueueListener = new CopyOnWriteArrayList<LastQueueSaveListener>();
        } else {
            // Duplicate registrations are ignored here, unlike addQueueListener.
            if (mLastQueueListener.contains(listener)) {
                return;
            }
        }
        mLastQueueListener.add(listener);
    }

    /** 前回プレイリストのリスナーの削除. */
    public void removeLastQueueListener(LastQueueSaveListener listener) {
        if (listener == null || mLastQueueListener == null) {
            return;
        }
        mLastQueueListener.remove(listener);
    }

    /** 前回プレイリストのリスナーのクリア. */
    public void clearLastQueueListener() {
        if (mLastQueueListener == null) {
            return;
        }
        mLastQueueListener.clear();
    }

    /** 前回プレイリストの状態を取得する. */
    public LastQueueState getLastQueueState() {
        return mLastQueueState;
    }

    /** TIDALプレイリストの状態を取得する */
    public LastQueueState getTidalLastQueueState() {
        return mTidalLastQueueState;
    }

    /** 前回プレイリストの保存可否を設定する. */
    public void setLastQueueSaveNg(boolean isNg) {
        // While true, saveLastQueue and saveTidalLastQueue both refuse and report SAVE_ERROR,
        // which marks the state CHANGED; initialize and release reset it to false.
        mLastQueueSaveNg = isNg;
    }

    /** 前回プレイリストの保存. */
    public void saveLastQueue() {
        // Every precondition failure, including a disabled save, reports SAVE_ERROR through
        // callbackLastQueueSaved, so the state becomes CHANGED.
        if (!mLastQueueSaveNg &&
                (mNormalQueue != null)
                && (mNormalQueue.getContentList() != null) 
                && (mContext != null)) {
            
            if (mNormalQueue.isTechnics()) {
                callbackLastQueueSaved(Error.SAVE_ERROR);
                return;
            }
            
            // SAVING is set before either path below; callbackLastQueueSaved then moves it to
            // DO_NOT_SAVE or CHANGED.
            mLastQueueState = LastQueueState.SAVING;
            
            String normal = Playlist.getPlaylistPath(mContext) + LAST_QUEUE_FILE;
            
            // An empty queue writes nothing: the stored LastQueue file is deleted so the next
            // restore finds nothing, and success is reported at once.
            if (mNormalQueue.getContentList().isEmpty()) {
                File file = new File(normal);
                if (file.exists()) {
                    file.delete();
                }
                
                callbackLastQueueSaved(Error.NO_ERROR);
                
                return;
            } 
            
            // The data is written to the final path plus TEMP_EXTENSION; the handler renames it
            // after a successful write.
            String temp = normal + TEMP_EXTENSION;

            // The name stays LAST_QUEUE_FILE while the path points at the temp file, because the
            // shared handler decides the last-queue path from the name.
            Playlist normalPlaylist = new Playlist(LAST_QUEUE_FILE, temp);
            List<Content> normalQueue = new ArrayList<Content>();
            // PlaylistUtility gets a separate list, so later additions or removals in the queue do
            // not change what is written; the Content objects themselves are shared.
            normalQueue.addAll(mNormalQueue.getContentList());
            PlaylistUtility.savePlaylist(normalPlaylist, normalQueue, mNormalPlaylistWaitProcessCallback);
        } else {
            callbackLastQueueSaved(Error.SAVE_ERROR);
        }
    }
    
    /** TIDALキューの保存 */
    public void saveTidalLastQueue(){
        if (!mLastQueueSaveNg &&
                (mTidalQueue != null)
                && (mTidalQueue.getContentList() != null) 
                && (mContext != null)) {
            
            // Same flow as saveLastQueue for the isTidal queue, with its own state, file name and
            // handler. It shares mLastQueueSaveNg and the LastQueueSaveListener list, so
            // onLastQueueSaved does not say which queue finished.
            if (!mTidalQueue.isTidal()) {
                callbackTidalLastQueueSaved(Error.SAVE_ERROR);
                return;
            }
            
            mTidalLastQueueState = LastQueueState.SAVING;
            
            String tidal = Playlist.getPlaylistPath(mContext) + TIDAL_QUEUE_FILE;
            
            if (mTidalQueue.getContentList().isEmpty()) {
                File file = new File(tidal);
                if (file.exists()) {
                    file.delete();
                }
                
                callbackTidalLastQueueSaved(Error.NO_ERROR);
                
                return;
            } 
            
            String temp = tidal + TEMP_EXTENSION;

            Playlist tidalPlaylist = new Playlist(TIDAL_QUEUE_FILE, temp);
            List<Content> tidalQueue = new ArrayList<Content>();
            tidalQueue.addAll(mTidalQueue.getContentList());
            PlaylistUtility.savePlaylist(tidalPlaylist, tidalQueue, mTidalPlaylistWaitProcessCallback);
        } else {
            callbackTidalLastQueueSaved(Error.SAVE_ERROR);
        }
    }

    /** 前回プレイリストの読込. */
    public void loadLastQueue() {
        // A load starts only from NONLOAD; LOADING blocks a second load until the handler reports
        // back. An isTechnics normal queue reports LOAD_ERROR, which leaves the state at NONLOAD.
        if (mNormalQueue != null 
                && mContext != null 
                && mLastQueueState == LastQueueState.NONLOAD) {
            
            if(mNormalQueue.isTechnics()){
                callbackLastQueueLoaded(Error.LOAD_ERROR);
                return;
            }
            
            mLastQueueState = LastQueueState.LOADING;

            String normal = Playlist.getPlaylistPath(mContext) + LAST_QUEUE_FILE;
            Playlist normalPlaylist = new Playlist(LAST_QUEUE_FILE, normal);
            // Reads the final LastQueue path, never the temp file, so a save interrupted before
            // the rename is not picked up.
            PlaylistUtility.loadPlaylist(normalPlaylist, mNormalPlaylistWaitProcessCallback);
        } else if (mLastQueueState == LastQueueState.NONLOAD) {
            callbackLastQueueLoaded(Error.LOAD_ERROR);
        } else if (mLastQueueListener != null) {
            for (LastQueueSaveListener listener : mLastQueueListener) {
                listener.onLastQueueLoaded(Error.LOAD_ERROR);
            }
        }
    }
    
    /** TIDALキューの読込 */
    public void loadTidalQueue(){
        // Same three outcomes as loadLastQueue, without the isTechnics check; its errors also
        // reach listeners through onLastQueueLoaded.
        if (mTidalQueue != null 
                && mContext != null 
                && mTidalLastQueueState == LastQueueState.NONLOAD) {
            
            mTidalLastQueueState = LastQueueState.LOADING;

            String tidal = Playlist.getPlaylistPath(mContext) + TIDAL_QUEUE_FILE;
            Playlist tidalPlaylist = new Playlist(TIDAL_QUEUE_FILE, tidal);
            PlaylistUtility.loadPlaylist(tidalPlaylist, mTidalPlaylistWaitProcessCallback);
        } else if (mTidalLastQueueState == LastQueueState.NONLOAD) {
            callbackTidalLastQueueLoaded(Error.LOAD_ERROR);
        } else if (mLastQueueListener != null) {
            for (LastQueueSaveListener listener : mLastQueueListener) {
                listener.onLastQueueLoaded(Error.LOAD_ERROR);
            }
        }
    }

    /**
     * Empties mTidalQueue and detaches its open playlist without any listener callback and without
     * changing mTidalLastQueueState or the stored file.
     */
    public void clearTidalQueue() {
        if (null != mTidalQueue && mTidalQueue.getContentList().size() > 0){
            if (mTidalQueue.deleteAll()){
                mTidalQueue.clearOpenPlaylist();
            }
        }
    }

    /** TIDALキューの消去*/
    public void deleteTidalQueue(){
        
        // Resetting to NONLOAD lets a later loadTidalQueue run again; the stored file is removed
        // but the queue in memory is left as it is.
        mTidalLastQueueState = LastQueueState.NONLOAD;
        String tidal = Playlist.getPlaylistPath(mContext) + TIDAL_QUEUE_FILE;
        File file = new File(tidal);
        if (file.exists()){
            file.delete();
        }
    }
    
    /** モード変更によるTIDAL時のモード保存. */
    private void notifyPlayMode() {
        
        // Both statuses are written from the selected queue before broadcasting; move, delete and
        // deleteSelectedContent call this only when that queue isTidal().
        RandomSwitch random = mSelectedQueue.getRandom();
        RepeatType repeat = mSelectedQueue.getRepeat();
        
        TechAppLastData.putLastRandomStatus(mContext, mSelectedQueue);
        TechAppLastData.putLastRepeatStatus(mContext, mSelectedQueue);    
        
        callbackPlayModeChanged(repeat, random);
    }
    
    //=====================
    // コールバック
    //=====================
    
    /*
     * EXTERNAL CALLBACK LISTENER
     */

    public interface LastQueueSaveListener {
        /** キューの保存が終了した時に呼び出される。 */
        void onLastQueueSaved(Error error);

        /** キューの読み込みが終了した時に呼び出される。 */
        void onLastQueueLoaded(Error error);
        
    }

    /** 前回プレイリストの保存完了通知. */
    private void callbackLastQueueSaved(Error error) {
        // Success means memory and file agree (DO_NOT_SAVE); failure leaves CHANGED so the queue
        // still counts as unsaved. The state is updated before listeners run, so getLastQueueState
        // already returns the new value inside the callback.
        if (error.equals(Error.NO_ERROR)) {
            mLastQueueState = LastQueueState.DO_NOT_SAVE;
        } else {
            mLastQueueState = LastQueueState.CHANGED;
        }
        if (mLastQueueListener == null) {
            return;
        }
        for (LastQueueSaveListener listener : mLastQueueListener) {
            listener.onLastQueueSaved(error);
        }
    }

    /** TIDALプレイリスト保存完了通知 */
    private void callbackTidalLastQueueSaved(Error error) {
        if (error.equals(Error.NO_ERROR)) {
            mTidalLastQueueState = LastQueueState.DO_NOT_SAVE;
        } else {
            mTidalLastQueueState = LastQueueState.CHANGED;
        }
        if (mLastQueueListener == null) {
            return;
        }
        for (LastQueueSaveListener listener : mLastQueueListener) {
            listener.onLastQueueSaved(error);
        }
    }

    /** 前回プレイリスト読み込み完了通知. */
    private void callbackLastQueueLoaded(Error error) {
        // Failure returns to NONLOAD, the only state from which loadLastQueue starts a new load.
        if (error.equals(Error.NO_ERROR)) {
            mLastQueueState = LastQueueState.DO_NOT_SAVE;
        } else {
            mLastQueueState = LastQueueState.NONLOAD;
        }
        if (mLastQueueListener == null) {
            return;
        }
        for (LastQueueSaveListener listener : mLastQueueListener) {
            listener.onLastQueueLoaded(error);
        }
    }
    
    /** TIDALプレイリスト読み込み完了通知 */
    private void callbackTidalLastQueueLoaded(Error error){
        // Same transitions as callbackLastQueueLoaded for mTidalLastQueueState; listeners receive
        // the same onLastQueueLoaded as for the normal queue.
        if (error.equals(Error.NO_ERROR)) {
            mTidalLastQueueState = LastQueueState.DO_NOT_SAVE;
        } else {
            mTidalLastQueueState = LastQueueState.NONLOAD;
        }
        if (mLastQueueListener == null) {
            return;
        }
        for (LastQueueSaveListener listener : mLastQueueListener) {
            listener.onLastQueueLoaded(error);
        }
    }

    /** プレイリストの読み込み完了通知. */
    private void callbackPlaylistLoaded(Error error, Playlist playlist) {
        // Like each QueueListener fan-out below, this returns silently when the list is null after
        // release().
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onPlaylistLoaded(error, playlist);
        }
    }

    /** プレイリストの保存完了通知. */
    private void callbackPlaylistSaved(Error error, Playlist playlist) {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onPlaylistSaved(error, playlist);
        }
    }

    /** プレイリストの削除完了通知. */
    private void callbackPlaylistDeleted(Error error, Playlist playlist) {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onPlaylistDeleted(error, playlist);
        }
    }

    /** 編集中のプレイリストに変化があった通知. */
    private void callbackCurrentPlaylistChanged() {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onCurrentPlaylistChanged();
        }
    }

    /** 選択中のコンテンツインデックスに変化があった通知. */
    private void callbackCurrentIndexChanged() {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onCurrentIndexChanged();
        }
    }

    /** 選択中のコンテンツに変化があった通知. */
    private void callbackCurrentContentChanged() {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onCurrentContentChanged();
        }
    }

    /** 次に選択されるコンテンツに変化があった通知. */
    private void callbackNextContentChanged() {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onNextContentChanged();
        }
    }

    /** 選択時のキューの種類に変化があった通知. */
    private void callbackQueueStyleChanged(boolean isUsb) {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onQueueStyleChanged(isUsb);
        }
    }

    /** コンテンツが追加された通知. */
    private void callbackAddContents(int index, List<Content> addContents) {
        
        // The start line is logged even with no listeners, while the end line appears only after
        // dispatch.
        MyLog.i(true, TAG, "callbackAddContents start");
        
        if (mListenerArray == null) {
            return;
        }
        
        for (QueueListener listener : mListenerArray) {
            listener.onAddContents(index, addContents);
        }
        
        MyLog.i(true, TAG, "callbackAddContents end");
    }

    /** コンテンツが削除された通知. */
    private void callbackRemoveContents(List<Content> removeContents, boolean isCurrentDelete, int[] indexs) {
        
        MyLog.i(true, TAG, "callbackRemoveContents start");
        
        if (mListenerArray == null) {
            return;
        }
        
        if(removeContents != null) {
            MyLog.i(true, TAG, "addContents.size : " + removeContents.size());
        } else {
            MyLog.i(true, TAG, "addContents.size : null");
        }
        
        MyLog.i(true, TAG, "isCurrentDelete : " + isCurrentDelete);
        
        if(indexs != null) {
            MyLog.i(true, TAG, "indexs.size : " + indexs.length);
        
            for(int i = 0; i < indexs.length; i++) {
                MyLog.i(true, TAG, "indexs["+i+"] = " + indexs[i]);
            }
        } else {
            MyLog.i(true, TAG, "indexs.size : null");
        }
        
        // A null index array is replaced with an empty one so listeners always get an array;
        // removeContents is passed on as given and may be null.
        if (indexs == null) {
            indexs = new int[0];
        }
        
        for (QueueListener listener : mListenerArray) {
            listener.onRemoveContents(removeContents, isCurrentDelete, indexs);
        }
        
        MyLog.i(true, TAG, "callbackRemoveContents end");
    }

    /** コンテンツが移動された通知. */
    private void callbackMoveContent(Content content, int from, int to) {
        
        MyLog.i(true, TAG, "callbackMoveContent start");
        
        if (mListenerArray == null) {
            return;
        }
        
        if(content != null) {
            MyLog.i(true, TAG, "content : " + content.getTitle());
        } else {
            MyLog.i(true, TAG, "content : null");
        }
        
        MyLog.i(true, TAG, "from : " + from);
        
        MyLog.i(true, TAG, "to : " + to);
        
        for (QueueListener listener : mListenerArray) {
            listener.onMoveContent(content, from, to);
        }
        MyLog.i(true, TAG, "callbackMoveContent end");
    }
    
    /** コンテンツ情報が変更された通知. */
    private void callbackContentInfoUpdated() {
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onContentInfoUpdated();
        }
    }
    
    /** 再生中のQueueのタイトルが更新された通知. */
    public void callbackQueueTitleChanged(boolean isUsb) {
        // Public, unlike the other fan-outs, so other classes can trigger the title broadcast
        // directly; the queue state is not touched.
        if (mListenerArray == null) {
            return;
        }
        for (QueueListener listener : mListenerArray) {
            listener.onQueueTitleChanged(isUsb);
        }
    }

    /** 再生モードが変更された通知. */
    private void callbackPlayModeChanged(RepeatType repeatType, RandomSwitch randomSwitch) {
        // Logs the repeat and shuffle pair, null included, before passing it unchanged to each
        // listener.
        MyLog.i(true, TAG, "callbackPlayModeChanged start");
        if (mListenerArray == null) {
            return;
        }
        if(repeatType != null) {
            MyLog.i(true, TAG, "RepeatType : " + repeatType);
        } else {
            MyLog.i(true, TAG, "RepeatType : null");
        }
        if(randomSwitch != null) {
            MyLog.i(true, TAG, "RandomSwitch : " + randomSwitch);
        } else {
            MyLog.i(true, TAG, "RandomSwitch : null");
        }
        for (QueueListener listener : mListenerArray) {
            listener.onPlayModeChanged(repeatType, randomSwitch);
        }
        MyLog.i(true, TAG, "callbackPlayModeChanged end");
    }
    
}
