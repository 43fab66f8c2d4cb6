/*
 * Base class for content searchers: holds the target device, the search parameters and the paging
 * state (start index and capped total), and reports results and errors to an Android Handler,
 * which delivers each Message on its Looper's thread. DmsSearcher fills pages on a worker thread
 * and calls notifyResults for each one. Every notify method does nothing while no handler is set,
 * so setHandler must be called before first for any result to be seen.
 */
package com.zennolor.avc.diga.techapp.content;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.techapp.device.Device;

/**
 * <b>コンテンツ検索プロセッサ</b>
 * <p>
 * Deviceからコンテンツを検索します。
 *
 */
public abstract class Searcher {

	/* 並列処理状態通知メッセージ種別 */
	public	static	final	int	NOTIFY_CONTENT_LIST			= 1;
	public	static	final	int	NOTIFY_ERROR				= 2;
	public	static	final	int	NOTIFY_ERROR_USB_REMOVAL	= 3;
	public	static	final	int	NOTIFY_ERROR_USB_UNSUPPORTED	= 4;
	public	static	final	int	NOTIFY_ERROR_USB_CHANGE_SELECTOR= 5;
	public	static	final	int	NOTIFY_ERROR_CD_OPEN		= 6;
	public	static	final	int	NOTIFY_ERROR_CD_UNSUPPORTED	= 7;
	public	static	final	int	NOTIFY_ERROR_CD_CHANGE_SELECTOR	= 8;


	/**
	 * Upper bound on every stored max count, e.g. a server total of 30000 is stored as 25000.
	 */
	public	static	final	int	BROWSE_AND_QUEUE_LIMIT			= 25000;

	private Handler	mHandler;
	private int	mStartIndex = 0;
	private int mMaxContentCount = 0;
	private SearcherParameter mSearcherParameter;
	private Device mDevice;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The start index goes into arg1, the max count into arg2 and the page (a Content list in
	 * DmsSearcher) into obj; what selects the message type.
	 */
	public void notifyResults(int what, int startIndex, int maxCount, Object obj){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(what, startIndex, maxCount, obj);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Error messages carry only their what code, with no index, count or object.
	 */
	public void notifyError(){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorUsbRemoval(){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_REMOVAL);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorUsbUnsupported(){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_UNSUPPORTED);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorUsbChangeSelector() {
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_USB_CHANGE_SELECTOR);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorCdOpen(){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_OPEN);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorCdUnsupported() {
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_UNSUPPORTED);
			mHandler.sendMessage(msg);
		}
	}
	public void notifyErrorCdChangeSelector() {
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(NOTIFY_ERROR_CD_CHANGE_SELECTOR);
			mHandler.sendMessage(msg);
		}
	}

	public void setStartIndex(int startIndex) {
		mStartIndex = startIndex;
	}

	public int getStartIndex() {
		return mStartIndex;
	}

	/**
	 * Only the upper bound is enforced; negative values are stored unchanged.
	 */
	public void setMaxContentCount(int maxCount) {
		mMaxContentCount = maxCount;
		if ( mMaxContentCount > BROWSE_AND_QUEUE_LIMIT )	mMaxContentCount = BROWSE_AND_QUEUE_LIMIT;
	}

	public int getMaxContentCount() {
		return mMaxContentCount;
	}

	public void setSearcherParameter(SearcherParameter param) {
		mSearcherParameter = param;
	}

	public SearcherParameter getSearcherParameter() {
		return mSearcherParameter;
	}

	public void setDevice(Device device) {
		mDevice = device;
	}

	public Device getDevice() {
		return mDevice;
	}

	/**
	 * <b>検索対象のデバイスで初期化します。</b>
	 * <p>
	 * @param device 検索対象のデバイス
	 */
	public abstract void initialize(Device device);

	/**
	 * <b>条件に従い{@link Content}の最初のページを検索します。</b>
	 * </p>
	 * @param searcherParam コンテンツ検索条件
	 */
	public abstract void first(SearcherParameter searcherParam);

	/**
	 * In DmsSearcher this only posts the closing empty list once the worker has finished, since
	 * the worker fetches the pages itself.
	 */
	public abstract void next();

	/**
	 * <b>検索処理を中止します。</b>
	 * <p>
	 */
	public abstract void cancel();

	public abstract void release();
}
