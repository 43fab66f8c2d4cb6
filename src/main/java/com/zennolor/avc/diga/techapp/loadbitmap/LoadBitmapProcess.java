/*
 * Loads thumbnails for content items and devices on a pool of worker threads and keeps them in a
 * size-bounded, least-recently-used bitmap cache. Callers pass a view and its source to
 * doLoadBitmap. An item that is already cached, or that has no key, is posted straight to the
 * handler; otherwise it is queued for a worker. Workers take items from the blocking queue, fetch
 * the bitmap from a device icon URL, local storage or a network artwork URL, and post the item
 * back. The handler runs on the thread that called initialize, stores new bitmaps in the cache,
 * and sets them on the view only while the view's tag still refers to the same source.
 */
package com.zennolor.avc.diga.techapp.loadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * サムネイル用のキャッシュ機能を実装するためのユーティリティクラス
 *
 ****************************/
public class LoadBitmapProcess {

    /** ログのタグ */
    private static final String TAG = LoadBitmapProcess.class.getSimpleName();

    /**
     * Cache size limit. setImage evicts the oldest entry only when the size already exceeds this,
     * so up to mCacheMax + 1 entries stay cached. With mCacheMax 2, three puts give size 3; the
     * fourth put evicts the oldest and then adds, which leaves the size at 3.
     */
    public final int mCacheMax;
    /**
     * Number of worker threads that initialize starts and release interrupts.
     */
    private final int mThreadMax;
    /**
     * When true, keys and network URLs use the list-sized artwork URI instead of the full artwork
     * URI.
     */
    private final boolean mUseThum;
    private Thread[] mThread;
    /**
     * Delivers finished items to the thread that created it in initialize. Until initialize runs
     * it is null, and doLoadBitmap and the workers then drop their messages.
     */
    private Handler handler;
    /**
     * Unbounded FIFO of items waiting for a worker; take blocks idle workers until an item
     * arrives.
     */
    private BlockingQueue<LoadBitmapItem> mDownloadQueue;
    public LoadBitmapProcess(int threadMax, int cacheMax, boolean useThum) {
        mThreadMax = threadMax;
        mCacheMax = cacheMax;
        mUseThum = useThum;
    }

    /**
     * 初期化処理。UIスレッドの処理完了後、スレッドを開始させます。
     */
    public void initialize() {
        // Recreates the queue, cache, key order and callback on each call, so a callback set
        // before initialize is cleared.
        mThread = new Thread[mThreadMax];
        mDownloadQueue = new LinkedBlockingQueue<LoadBitmapItem>();
        mCache = new ConcurrentHashMap<String, CacheData>();
        mCachKeyList = new ArrayList<String>();
        mCallback = null;

        // 他スレッドのループ内で更新されるQueueからオブジェクトを取得した後に
        // UIスレッドでハンドルするためのハンドラー
        handler = new Handler() {
            public void handleMessage(Message msg) {
                LoadBitmapItem data = (LoadBitmapItem) msg.obj;
                Object tag;

                // 画像処理済み
                if (data.getBitmap() != null && (!isProcessed(getKey(data)))) {
                    setImage(getKey(data), data.getBitmap());
                }
                // タグの整合性チェックのために用意
                if (data.getDevice() != null) {
                    // doLoadBitmap sets either a device or a content, never both. This picks
                    // whichever one is set, and it is then compared by identity with the view's
                    // tag.
                    tag = data.getDevice();
                } else {
                    tag = data.getContent();
                }
                // 画像表示
                if (data.getImgView() != null) {
                    // Reference comparison: if the view's tag now refers to another source object,
                    // the bitmap loaded for the old one is not shown.
                    if (data.getImgView().getTag() == tag) {
                        if (data.getBitmap() != null) {
                            // A bitmap recycled in the meantime by eviction or clear is skipped
                            // rather than drawn.
                            if (!data.getBitmap().isRecycled()) {
                                data.getImgView().setImageBitmap(data.getBitmap());
                                if (mCallback != null) {
                                    mCallback.onLoadedBitmap(data.getImgView());
                                }
                            }
                        }
                    }
                    // Drops the item's references to views and bitmap once it is handled; the
                    // cache still holds the bitmap.
                    data.release();
                } else {
                    // Only the TextView overload leaves the image view unset, so the text view is
                    // non-null on this branch.
                    if (data.getTextView().getTag() == tag) {
                        if (data.getBitmap() != null) {
                            if (!data.getBitmap().isRecycled()) {
                                // Shows the thumbnail as the left compound drawable, sized to the
                                // bitmap's own dimensions.
                                BitmapDrawable dra = new BitmapDrawable(
                                        data.getContext().getResources(), data.getBitmap());
                                data.getTextView().setCompoundDrawablesWithIntrinsicBounds(dra,
                                        null, null, null);
                                if (mCallback != null) {
                                    mCallback.onLoadedBitmap(data.getTextView());
                                }
                            }
                            data.release();
                        }
                    }
                }
            }
        };

        // 開始
        for (int i = 0; i < mThreadMax; i++) {
            // Every worker loops on the same shared queue until it is interrupted.
            mThread[i] = new Thread(new loadWorker());
            mThread[i].start();
        }
    }

    /**
     * 終了処理。他のスレッドの完了待ち。
     */
    public void release() {
        // Interrupts each worker so that its blocking take throws and its loop ends, then waits at
        // most 100 ms per thread. Expects initialize to have created the thread array and the
        // queue.
        for (int i = 0; i < mThreadMax; i++) {
            mThread[i].interrupt();
            try {
                mThread[i].join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!mDownloadQueue.isEmpty()) {
            mDownloadQueue.clear();
        }
        // Recycles every cached bitmap and empties the key order.
        clear();
    }

    /**
     * Loads a content thumbnail into a text view's compound drawable. Returns at once and
     * completes on the handler thread, taking one of three paths: no key, cache hit, or queue.
     */
    public void doLoadBitmap(TextView textView, Content content, int w, int h) {
        LoadBitmapItem item = new LoadBitmapItem();
        item.setTextView(textView);
        item.setContent(content);
        item.setSize(w, h);
        Message msg = new Message();

        final String key = getKey(item);
        // キーが取得できない場合
        if (TextUtils.isEmpty(key)) {
            // The item goes to the handler with no bitmap, so the view's image is left unchanged.
            msg.obj = item;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }
        // サムネイルが取得済み
        if (isProcessed(key)) {

            // Moves the key to the end of the access order, making it the most recently used. It
            // locks on this, the same lock as the synchronized cache methods, so the list is never
            // changed concurrently with setImage.
            synchronized (this) {
                mCachKeyList.remove(key);
                mCachKeyList.add(key);
            }
            item.setBitmap(getImage(key));
            msg.obj = item;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }
        // キューに追加
        mDownloadQueue.offer(item);
    }

    /**
     * Same flow as the TextView overload, except that the bitmap is set directly on the image
     * view.
     */
    public void doLoadBitmap(ImageView imgView, Content content, int w, int h) {
        LoadBitmapItem item = new LoadBitmapItem();
        item.setImgView(imgView);
        item.setContent(content);
        item.setSize(w, h);
        Message msg = new Message();
        final String key = getKey(item);
        // キーが取得できない場合
        if (TextUtils.isEmpty(key)) {
            msg.obj = item;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }
        // サムネイルが取得済み
        if (isProcessed(key)) {

            synchronized (this) {
                mCachKeyList.remove(key);
                mCachKeyList.add(key);
            }
            item.setBitmap(getImage(key));
            msg.obj = item;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }

        // キューに追加
        mDownloadQueue.offer(item);
    }

    /**
     * Loads a device icon keyed by its icon URI. Only DMS or DMR devices have that URI, so any
     * other device goes straight to the handler with no bitmap.
     */
    public void doLoadBitmap(ImageView imgView, Device device, int w, int h) {
        LoadBitmapItem item = new LoadBitmapItem();
        item.setImgView(imgView);
        item.setDevice(device);
        item.setSize(w, h);
        Message msg = new Message();
        final String key = getKey(item);

        // キーが取得できない場合
        if (TextUtils.isEmpty(key)) {
            msg.obj = item;

            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }
        // サムネイルが取得済み
        if (isProcessed(key)) {
            synchronized (this) {
                mCachKeyList.remove(key);
                mCachKeyList.add(key);
            }
            item.setBitmap(getImage(key));
            msg.obj = item;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        }


        // キューに追加
        mDownloadQueue.offer(item);
    }

    /**
     * True only when the content has a key and a cache entry exists for it whose bitmap has not
     * been recycled.
     */
    public boolean isProcessed(Content content) {
        String key = getKey(content);
        if (!TextUtils.isEmpty(key)) {
            return isProcessed(key);
        }
        return false;
    }

    /**
     * Device counterpart of the method above; devices other than DMS or DMR have no key and report
     * false.
     */
    public boolean isProcessed(Device device) {
        String key = getKey(device);
        if (!TextUtils.isEmpty(key)) {
            return isProcessed(key);
        }
        return false;
    }

    /** 取得したデータをキャッシュする */
    private Map<String, CacheData> mCache;
    /**
     * Keys in access order, oldest first, so index 0 is the next entry to evict. It is kept in
     * step with mCache under the object lock.
     */
    private ArrayList<String> mCachKeyList;

    /** 取得完了した際のコールバック */
    private LoadBitmapCallback mCallback;
    /**
     * Takes effect only after initialize, which resets the callback to null.
     */
    public void setLoadBitmapCallback(LoadBitmapCallback callback) {
        mCallback = callback;
    }

    /**
     * キューからロード対象を取得して、サムネイルの読み込みをする処理。
     */
    private class loadWorker implements Runnable {
        @Override
        public void run() {
            Bitmap bitmap = null;
            boolean loop = true;
            String uri = null;
            LoadBitmapItem item = null;

            while (loop) {
                // サムネイル取得元オブジェクトの取得
                try {
                    // release interrupts this blocking take; the exception sets loop to false and
                    // the worker exits.
                    item = mDownloadQueue.take();
                } catch (Exception e) {
                    loop = false;
                }

                // オブジェクト取得完了
                if (loop) {
                    // サムネイル取得（このときは対象のuriを取得しなくても、キーが一意であればよい）
                    uri = getKey(item);
                    // An item with no key is still posted, so the handler receives it with no
                    // bitmap.
                    if (TextUtils.isEmpty(uri)) {
                        //Do nothing.
                    } else {
                        // キャッシュにあるケース
                        if (isProcessed(uri)) {
                            // The handler may have cached this key while the item waited in the
                            // queue.
                            item.setBitmap(getImage(uri));
                        } else {
                            // デバイスのアイコン取得
                            if (item.getContent() == null && item.getDevice() != null) {
                                if (item.getDevice().isDms() || item.getDevice().isDmr()) {
                                    bitmap = Util.getBitmapFromURL(
                                            ((UpnpDevice) item.getDevice()).getIconUri(),
                                            item.getWidth(), item.getHeight());
                                }
                                // ローカルコンテンツ
                            } else if (item.getContent().isSourceSELF()) {
                                if (item.getContent().isFolder()) {
                                    // A local folder is keyed by its artwork URI, so the file read
                                    // is the path parsed from that key.
                                    bitmap = Util.getBitmapFromExternal(Uri.parse(uri).getPath(),
                                            item.getWidth(), item.getHeight());


                                } else {
                                    // A local file is read from the content's own URI through the
                                    // view's context, passing the requested width and height.
                                    bitmap = Util.getBitmapFromURI(item.getContext(), item.getContent()
                                            .getUri(), item.getWidth(), item.getHeight());
                                }

                                // ネットワークコンテンツ
                            } else {
                                bitmap = Util.getBitmapFromURL(
                                        getArtworkUri(item.getContent()),
                                        item.getWidth(), item.getHeight());
                            }
                            // 取得できた画像を設定
                            if (bitmap != null) {
                                item.setBitmap(bitmap);
                            }
                        }
                    }
                    // Viewの更新など、UIスレッドで処理を行うためにHandlerに渡す
                    Message msg = new Message();
                    msg.obj = item;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Uses the device only when there is no content; otherwise it returns the content key, which
     * is null when the content is null too.
     */
    private String getKey(LoadBitmapItem item) {
        if (item.getContent() == null && item.getDevice() != null) {
            return getKey(item.getDevice());
        } else {
            return getKey(item.getContent());
        }
    }

    /**
     * Local non-folder content is keyed by its URI path, while local folders and network content
     * are keyed by their artwork URI. The worker uses the same split to choose where to load from.
     */
    private String getKey(Content content) {
        String ret = null;
        if (content != null) {
            if (content.isSourceSELF()) {
                if (content.isFolder()) {
                    ret = getArtworkUri(content);
                } else {
                	ret = content.getUri().getPath();
                }
            } else {
            	ret = getArtworkUri(content);
            }

        }
        return ret;
    }

    private String getArtworkUri(Content content) {

        if (content == null) {
            return null;
        }

        // 一覧用サムネイルを使用する場合
        if (mUseThum) {
            return content.getArtworkUriForList();
        } else {
            return content.getArtworkUri();
        }

    }

    /**
     * Only DMS and DMR devices are cast to UpnpDevice and keyed by icon URI; any other device, or
     * null, yields null.
     */
    private String getKey(Device device) {
        String ret = null;
        if (device != null) {
            if (device.isDms() || device.isDmr()) {
                ret = ((UpnpDevice) device).getIconUri();
            }
        }
        return ret;
    }



    /**
     * Returns the cached bitmap, or null when there is none. A recycled bitmap removes its entry
     * and key, so the next isProcessed reports false and the image is loaded again.
     */
    private synchronized Bitmap getImage(String uri) {
        Bitmap ret = null;
        if (mCache.containsKey(uri)) {
            MyLog.d(false, TAG, "cache hit!");
            ret = mCache.get(uri).image;
            if (ret != null && ret.isRecycled()) {
                mCache.remove(uri);
                mCachKeyList.remove(uri);
                ret = null;
            } else {
                ret = mCache.get(uri).image;

            }
        }
        return ret;
    }

    /**
     * Purges recycled entries in the same way as getImage, so a recycled bitmap never counts as
     * processed.
     */
    private synchronized boolean isProcessed(String uri) {
        boolean ret = false;
        Bitmap bitmap;
        if (mCache.containsKey(uri)) {
            MyLog.d(false, TAG, "cache hit!");
            bitmap = mCache.get(uri).image;
            if (bitmap != null && bitmap.isRecycled()) {
                mCache.remove(uri);
                mCachKeyList.remove(uri);
                ret = false;
            } else {
                ret = mCache.get(uri).processed;
            }
        }
        return ret;
    }

    /**
     * Evicts at most one entry per put, the least recently used one, and recycles its bitmap
     * before adding the new entry at the end of the access order.
     */
    private synchronized void setImage(String uri, Bitmap bitmap) {
        MyLog.d(false, TAG, "mCache.size() = " + mCache.size());

        if (mCache.size() > mCacheMax) {
            String iterUri = mCachKeyList.get(0);
            if (mCache.get(iterUri) != null) {
                if (mCache.get(iterUri).image != null) {
                    mCache.get(iterUri).image.recycle();
                }
                mCache.remove(iterUri);
                mCachKeyList.remove(0);
            }
        }
        mCache.put(uri, new CacheData(bitmap, true));
        mCachKeyList.add(uri);
    }

    /**
     * Recycles every cached bitmap before emptying both structures; release calls it.
     */
    private synchronized void clear() {
        Bitmap image;
        Set<Entry<String, CacheData>> set = mCache.entrySet();
        Iterator<Entry<String, CacheData>> ite = set.iterator();
        while (ite.hasNext()) {
            Entry<String, CacheData> entry = ite.next();
            image = entry.getValue().image;
            if (image != null) {
                image.recycle();
            }
        }
        mCachKeyList.clear();
        mCache.clear();
    }

    /**
     * Drops a content's entry and key without recycling its bitmap, so a view still showing that
     * bitmap keeps a usable image.
     */
    public synchronized void remove(Content content) {
        String key = getKey(content);
        if (key != null) {
            if (mCache.containsKey(key)) {
                mCache.remove(key);
            }
            mCachKeyList.remove(key);
        }
    }

    /**
     * キャッシュ済みデータ格納用クラス
     *
     */
    private static class CacheData {
        Bitmap image;
        boolean processed;
        private CacheData(Bitmap image, boolean processed) {
            this.image = image;
            this.processed = processed;
        }
    }


    /**
     * ロード中の情報を保持するクラス（ Queue操作 ）
     *
     */
    private static class LoadBitmapItem {
        private Bitmap mBitmap;
        private ImageView mImageView;
        private TextView mTextView;
        private Content mContent;
        private Device mDevice;
        private int mWidth;
        private int mHeight;

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setSize(int w, int h) {
            mWidth = w;
            mHeight = h;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setContent(Content content) {
            this.mContent = content;
        }

        public Content getContent() {
            return mContent;
        }

        public void setDevice(Device device) {
            this.mDevice = device;
        }

        public Device getDevice() {
            return mDevice;
        }

        public void setImgView(ImageView view) {
            this.mImageView = view;
        }

        public ImageView getImgView() {
            return mImageView;
        }

        public void setTextView(TextView view) {
            this.mTextView = view;
        }

        public TextView getTextView() {
            return mTextView;
        }

        /**
         * Prefers the text view's context; returns null when neither view is set, which includes
         * after release.
         */
        public Context getContext() {
            if (mTextView != null) {
                return mTextView.getContext();
            } else if (mImageView != null) {
                return mImageView.getContext();
            } else {
                return null;
            }
        }

        /**
         * Clears every reference so the handled item keeps no view, bitmap or source alive.
         */
        public void release() {
            mImageView = null;
            mTextView = null;
            mBitmap = null;
            mContent = null;
            mDevice = null;
        }
    }

    /**
     * サムネイル取得が完了した際のコールバックのためのインターフェース。
     *
     */
    public interface LoadBitmapCallback {
        /**
         * Called on the handler's thread after a bitmap has been set on the view.
         */
        public void onLoadedBitmap(View view);
    }
}
