/*
 * Keeps one LoadBitmapProcess for each LoadBitmapSetting, built from that setting's thread count,
 * cache size and list flag. Each process is stored in a SparseArray under the setting's ordinal.
 * The single instance is created when the class loads, and its constructor runs initialize, so the
 * processes exist before getInstance first returns. Calling initialize again rebuilds every
 * process after releasing the old ones. After release, both lookups return null until initialize
 * runs again.
 */
package com.zennolor.avc.diga.techapp.loadbitmap;

import android.util.SparseArray;

public class LoadBitmapManager {
    private static LoadBitmapManager sLoadBitmapManager = new LoadBitmapManager();

    /**
     * ロードビットマップの設定
     */
    public enum LoadBitmapSetting {
        /**
         * The order of these constants matters, because each ordinal is the SparseArray key. The
         * integer lookup depends on those keys.
         */
        LIST_CACHE(3, 2500, true),
        PLAYING_IMAGE(2, 2, false),
        QUEUE_LIST_CACHE(3, 2500, true),
        ;

        // スレッドMAX数
        public final int THREAD_MAX;
        // メモリキャッシュMAX数
        public final int CACHE_MAX;
        // リスト用ビットマップファイルか
        public final boolean IS_LIST_BITMAP;

        private LoadBitmapSetting(int threadMax, int cacheMax, boolean isListBitmap) {
            THREAD_MAX = threadMax;
            CACHE_MAX = cacheMax;
            IS_LIST_BITMAP = isListBitmap;
        }
    }

    private SparseArray<LoadBitmapProcess> mProcessArray;

    private LoadBitmapManager() {
        initialize();
    }

    public static LoadBitmapManager getInstance() {
        return sLoadBitmapManager;
    }


    public void initialize() {
        // Releases any processes from an earlier initialize before the array is replaced.
        release();

        mProcessArray = new SparseArray<LoadBitmapProcess>();

        for (LoadBitmapSetting s : LoadBitmapSetting.values()) {
            addLoadBitmapProcess(s, s.ordinal());
        }
    }

    public void release() {
        if (mProcessArray != null) {
            for (int i = 0; i < mProcessArray.size(); i++) {
                LoadBitmapProcess p = mProcessArray.valueAt(i);
                if (p != null) {
                    p.release();
                }
            }
            mProcessArray.clear();
            // A null array marks the released state, which both getters check before any lookup.
            mProcessArray = null;
        }
    }

    private void addLoadBitmapProcess(LoadBitmapSetting setting, int position) {
        LoadBitmapProcess l = mProcessArray.get(position);
        if (l != null) {
            l.release();
        }
        LoadBitmapProcess process = new LoadBitmapProcess(setting.THREAD_MAX, setting.CACHE_MAX, setting.IS_LIST_BITMAP);
        // Each process is initialized before it is stored, so getters never return one that is not
        // yet set up.
        process.initialize();

        mProcessArray.put(position, process);
    }

    public LoadBitmapProcess getLoadBitmapProcess(LoadBitmapSetting setting) {
        if (setting == null || mProcessArray == null) {
            return null;
        }
        return mProcessArray.get(setting.ordinal());
    }

    public LoadBitmapProcess getLoadBitmapProcess(int number) {
        if (number <= 0 || mProcessArray == null) {
            return null;
        }
        // The number is taken as a raw ordinal key, and an unused key yields null from the
        // SparseArray.
        return mProcessArray.get(number);
    }
}
