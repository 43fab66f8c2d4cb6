/*
 * Pages through a USB folder on a Technics device in two phases: first() asks the device for the
 * item count and fills mContents with that many NO_DATA placeholders, then requests queue up to
 * fill each placeholder. One worker thread, started by initialize(), drains two queues of device
 * requests. User requests go to mSendComdQueue and always run before automatic ones in
 * mSendComdQueueLow. mProcessing lets only one request be outstanding at a time. When the queues
 * stay idle, the worker sweeps mContents for entries not yet GOT, reports completion, and stops
 * itself once nothing is missing.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.UsbItem;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UsbBrowser extends Browser {

	private static final String TAG = UsbBrowser.class.getSimpleName();

	/**
	 * Set by the first() thread; firstUsbBrowse measures its busy-retry window from this.
	 */
	private volatile long mStartTimeProcess;

	/**
	 * Busy retries in firstUsbBrowse stop and report an error once this many milliseconds have
	 * passed since mStartTimeProcess.
	 */
	private final long mProcessTimeout = 30000;

	/**
	 * Reset only by initialize(), so after cancel() every call to first() or next() returns at
	 * once until the browser is initialized again.
	 */
	private volatile boolean mCancel = false;

	private boolean mFinishedBrowse;

	/**
	 * Cleared by cancelAutoBrowse(); while false the worker takes nothing from either queue and
	 * polls every 60 ms.
	 */
	private volatile boolean mAutoBrower = true;
	/**
	 * True from the moment a device request is sent until its callback runs, so the worker never
	 * sends a second request in that window.
	 */
	private volatile boolean mProcessing = false;

	/**
	 * Set once the idle sweep has found missing entries; the worker then stops sweeping and only
	 * polls hasMissingContent().
	 */
	private boolean mRetryAutoBrowse;

	/**
	 * Counts consecutive idle worker passes; any non-empty queue resets it to 0.
	 */
	private int mFreeTimeCnt = 0;
	/**
	 * Keeps the worker waiting until the first-browse thread has queued its requests.
	 */
	private volatile boolean mFirstBrowse = true;

	private volatile BlockingQueue<Runnable> mSendComdQueue;
	private volatile BlockingQueue<Runnable> mSendComdQueueLow;

	/**
	 * The worker loop runs only while this still refers to that worker thread, so setting it to
	 * null stops the loop.
	 */
	private volatile Thread mThreadGetFolderMusicInfo;

	/**
	 * Number of entries that have moved to GOT, reported as progress with each folder-info
	 * notification.
	 */
	private int mBrowsedTotal = 0;

	/**
	 * Both queues are built before the worker starts, so the worker sees them on its first pass;
	 * mFirstBrowse holds it in a 100 ms wait until first browse has queued requests.
	 */
	@Override
	public void initialize(Device device) {
		setDevice(device);

		mCancel = false;
		mRetryAutoBrowse = false;
		mFirstBrowse = true;

		mSendComdQueue = new LinkedBlockingQueue<Runnable>();
		mSendComdQueueLow = new LinkedBlockingQueue<Runnable>();


		mThreadGetFolderMusicInfo = new Thread(new Runnable() {
			public void run() {

				Thread myThread = Thread.currentThread();

				// cancel() and the completion paths end this loop by nulling the field instead of
				// by a flag; a newer worker from a later initialize() also ends this one.
				while( mThreadGetFolderMusicInfo == myThread){

					try {

						// User requests are drained before any automatic one, so a tapped item
						// jumps ahead of the background fill.
						if( mSendComdQueue!=null && !( mSendComdQueue.isEmpty() ) ){
							mFreeTimeCnt = 0;
							// take() cannot block here because the queue was just seen non-empty;
							// the request is skipped while auto browse is paused or a device call
							// is still outstanding.
							if( mAutoBrower && !mProcessing ){
								Runnable proc = mSendComdQueue.take();
								if (proc != null){
									MyLog.i(true, TAG, "@@@@@ scroll proc.run() @@@@");
									proc.run();
								}
							}else{
								MyLog.i(true, TAG, "@@@@@ scroll sleep(60) @@@@@");
								Util.sleep(60);
							}
						}else if( mSendComdQueueLow!=null && !( mSendComdQueueLow.isEmpty() ) ){
							// Automatic requests run only when the high-priority queue is empty.
							mFreeTimeCnt = 0;
							if( mAutoBrower && !mProcessing ){
								Runnable proc = mSendComdQueueLow.take();
								if (proc != null){
									MyLog.i(true, TAG, "@@@@@ AutoBrowse proc.run() @@@@");
									proc.run();
								}
							}else{
								MyLog.i(true, TAG, "@@@@@ AutoBrowse sleep(60) @@@@@");
								Util.sleep(60);
							}
						}else if( mFirstBrowse ){
							/* waiting for data to be added to queue from calling first(). */
							Util.sleep(100);
						}else{

							// Each idle pass sleeps 100 or 200 ms, so the sweep below runs after
							// six quiet passes, roughly 600 ms with nothing queued.
							mFreeTimeCnt++;

							/* running code in the route where it needs to execute once just after first browsing is exec'ed. */
							if( mFreeTimeCnt > 5 && !mRetryAutoBrowse ){
								// Each entry not yet GOT is queued again as an automatic request;
								// missing counts how many were queued.
								int missing = 0;
								List<Content> contents = mContents;
								if( contents != null ){
									for (int i = 0; i < contents.size(); i++) {
										// This stops once mContents no longer matches, because cancel()
										// or a new first browse can replace it while the loop is running.
										if( contents != mContents ){
											break;
										}
										if( contents.get(i).getState() != Content.State.GOT ){
											getFolderMusicInfo(true, contents.get(i));
											missing ++;
										}
									}
								}
								MyLog.i(true, TAG, "missing : "+ missing);

								if( contents != mContents ){
									// The list was replaced during the sweep, so the next pass sweeps again.
								}else if(missing == 0){
									MyLog.i(true, TAG, "mThreadGetFolderMusicInfo exit");
									mFinishedBrowse= true;
									notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
												mBrowsedTotal,
												getMaxContentCount(),
												new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null, mFinishedBrowse));

									// Nothing was missing, so the worker ends after reporting that
									// browsing is finished.
									mThreadGetFolderMusicInfo = null;
								}else{
									mRetryAutoBrowse = true;
								}
							}else if( mRetryAutoBrowse && !mProcessing ){
								// After the single sweep, the worker reports completion once, then
								// keeps polling until every entry is GOT, and only then exits.
								MyLog.i(true, TAG, "mRetryAutoBrowse : "+mRetryAutoBrowse);
								if( !mFinishedBrowse ){
									mFinishedBrowse= true;
									notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
												mBrowsedTotal,
												getMaxContentCount(),
												new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null, mFinishedBrowse));
								}

								if( !hasMissingContent() ){
									mThreadGetFolderMusicInfo = null;
								}else{
									Util.sleep(100);
								}
							}else if( mProcessing ){
								Util.sleep(200);
							}else{
								Util.sleep(100);
							}
						}
					} catch (Exception e) {
						// Any exception, including an interrupt from cancel(), ends the worker.
						MyLog.i( true, TAG, "@@@@@ Exception @@@@@ [" + e.getMessage() + "]" );
						mThreadGetFolderMusicInfo = null;
					}
				}
			}
		});

		// Requests queued before this start still wait in the queues and run on the worker's first
		// passes.
		mThreadGetFolderMusicInfo.start();
	}

	@Override
	public void release() {
		MyLog.i(true, TAG, "release start");

		MyLog.i(true, TAG, "release end");
	}

	/**
	 * The parameter is stored even when cancelled; the device call runs on its own thread so the
	 * caller does not wait for the callback.
	 */
	@Override
	public void first(BrowserParameter param) {
		setBrowserParameter(param);

		/* Even if first() not exec yet, browse looks to be cancelled. */
		if(mCancel){
			return;
		}

		// The key is read on the calling thread, so a later parameter change does not affect this
		// browse.
		final String key = getBrowserParameter().getKey();

		Thread thread = new Thread(new Runnable() {

			public void run() {

				// Checked again because cancel() may run between thread creation and start.
				if(mCancel){
					return;
				}

				mStartTimeProcess = System.currentTimeMillis();

				firstUsbBrowse(key);
			}
		});
		thread.start();
		MyLog.i(true, TAG, "first end");
	}

	/**
	 * Requests the next page on a separate thread, using the stored parameter's key, and does
	 * nothing once cancelled.
	 */
	@Override
	public void next() {
		if(mCancel){
			return;
		}

		final String key = getBrowserParameter().getKey();

		Thread thread = new Thread(new Runnable() {
			public void run() {

				if(mCancel){
					return;
				}

				nextUsbBrowse(key);
			}
		});
		thread.start();
	}

	@Override
	public void cancel() {
		MyLog.i(true, TAG, "cancel start");

		// The flag is raised first so first(), next() and the first-browse queuing loop stop at
		// their next check.
		mCancel = true;

		if(mThreadGetFolderMusicInfo != null){
			// The field is nulled before interrupt() so the worker's identity check also fails if
			// the interrupt is missed.
			Thread ThreadOfInterrupt = mThreadGetFolderMusicInfo;
			mThreadGetFolderMusicInfo= null;
			ThreadOfInterrupt.interrupt();
		}
		if(mSendComdQueue != null){
			mSendComdQueue.clear();
			mSendComdQueue = null;
		}

		if(mSendComdQueueLow != null){
			mSendComdQueueLow.clear();
			mSendComdQueueLow = null;
		}

		// Nulling mContents makes pending callbacks and getFolderMusicInfo return without touching
		// the list.
		if (mContents != null) {
			mContents.clear();
			mContents = null;
		}

		MyLog.i(true, TAG, "cancel end");
	}

	@Override
	public void cancelMode() {
		/* do nothing */
	}

	@Override
	public void resetMode() {
		/* do nothing */
	}

	/**
	 * On devResult 30 this calls itself after 1000 ms until mProcessTimeout has passed; other
	 * non-zero codes each map to one error notification.
	 */
	private  void firstUsbBrowse(final String key){
		HifiDeviceManager manager = HifiDeviceManager.getInstance();
		manager.firstBrowse((TechnicsDevice) getDevice(), key,
				new HifiDeviceManager.HifiDeviceCallback() {
					public void result(int devResult, int result,
							int arg1, int arg2,
							int arg3, final Object... optional) {
						int maxCount;
						if (devResult == 0) {
							maxCount = result;
							setMaxContentCount(maxCount);

							// A new list replaces any previous one, which makes the worker's sweep
							// restart when it notices the change.
							mContents = new ArrayList<Content>();

							if (maxCount == 0) {
								notifyResults(NOTIFY_CONTENT_LIST,
										0,
										0,
										mContents);
								mFinishedBrowse = true;
								notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
										0,
										getMaxContentCount(),
										new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null, mFinishedBrowse));
								return;
							}

							// Each placeholder's objectId equals its index, and getFolderMusicInfo
							// and the response merge use it as the list index.
							for(int i = 0; i < maxCount; i++){
								Content content = new Content();
								content.setSourceDevice(getDevice());
								content.setTitle("");
								content.setUsbTitle("");
								content.setIsFolder(false);
								content.setState(Content.State.NO_DATA);

								ArrayList<ContentRes> resourceList = new ArrayList<ContentRes>();
								resourceList.add(new ContentRes(0, ""));
								content.setResList(resourceList);
								content.setObjectId(i);

								mContents.add(content);
							}

							notifyResults(NOTIFY_CONTENT_LIST,
									0,
									maxCount,
									mContents);

							// For maxCount 6 this queues entries 0, 2 and 4; each response merges
							// every returned item at its own objectId, and the idle sweep later
							// queues anything still not GOT.
							new Thread(new Runnable() {
								public void run() {

									List<Content> contents = mContents;
									for(int i = 0; !mCancel && contents != null && i < contents.size(); i=i+2){
										getFolderMusicInfo(true,contents.get(i));
									}
									// Set after the loop so the worker does not begin its idle
									// count before these requests are queued.
									mFirstBrowse = false;
								}
							}).start();

						} else if( devResult == 30 ){
							// When the device reports busy, this retries with firstUsbBrowse every
							// 1000 ms. Once 30000 ms have passed since the first() thread started,
							// it reports an error instead.
							if(System.currentTimeMillis() >= mStartTimeProcess + mProcessTimeout){
								notifyError();
							}else{
								Util.sleep(1000);
								firstUsbBrowse(key);
							}
						} else if (devResult == 8) {
							notifyErrorUsbRemoval();

						} else if (devResult == 10) {
							notifyErrorUsbUnsupported();
						} else if (devResult == 11){
							notifyErrorUsbChangeSelector();

						} else if (devResult == 9){
							notifyErrorPowerOff();

						} else {
							notifyError();
						}
					}
				});
	}

	/**
	 * Pages are applied at the start index reported by the device in arg1, not at any locally kept
	 * position.
	 */
	private void nextUsbBrowse(String key){
		HifiDeviceManager manager = HifiDeviceManager.getInstance();
		manager.nextBrowse((TechnicsDevice) getDevice(), 2,
				new HifiDeviceManager.HifiDeviceCallback() {
					public void result(int devResult, int result,
							int arg1, int arg2,
							int arg3, final Object... optional) {
						if (devResult == 0) {
							setStartIndex(arg1);
							int offset = arg1;

							List<Content> contents = changeUsbItemToContent((UsbItem[])optional);

							notifyResults(NOTIFY_CONTENT_LIST,
									offset,
									getMaxContentCount(),
									contents);

						} else if (devResult == 8) {
							notifyErrorUsbRemoval();

						} else if (devResult == 10) {
							notifyErrorUsbUnsupported();

						} else if (devResult == 11){
							notifyErrorUsbChangeSelector();

						} else {
							notifyError();
						}
					}
				});
	}

	/**
	 * Builds detached Content objects from device items, with contentId the decimal objectId and
	 * both titles set from the file name; the result is not linked to mContents.
	 */
	private List<Content> changeUsbItemToContent(UsbItem[] items){
		List<Content> contents= new ArrayList<Content>();
		Device device = getDevice();
		for(UsbItem item: items ){
			Content content = new Content();
			content.setSourceDevice(device);
			content.setUsbPath(item.getPath());
			content.setUsbFolderId(item.getCurrentId());
			content.setContentId(String.valueOf(item.getObjectId()));
			content.setObjectId(item.getObjectId());
			content.setTitle(item.getFileName());
			content.setUsbTitle(item.getFileName());
			content.setIsFolder(item.isFolder());

			ArrayList<ContentRes> resourceList = new ArrayList<ContentRes>();
			resourceList.add(new ContentRes(0, ""));
			content.setResList(resourceList);

			contents.add(content);
		}
		return contents;
	}

	/**
	 * Returns false when there is no list, which lets the worker exit after cancel().
	 */
	private boolean hasMissingContent(){
		List<Content> contents = mContents;
		if( contents == null ){
			return false;
		}
		for(int i = 0; i < contents.size(); i++){
			if( contents.get(i).getState() != Content.State.GOT ){
				return true;
			}
		}
		return false;
	}

	/**
	 * User-initiated path: queued with high priority, and it notifies even if the item is already
	 * loaded.
	 */
	@Override
	public void getFolderMusicInfo(Content info) {
		MyLog.i(true, TAG, "getFolderMusicInfo start");

		getFolderMusicInfo(false,info);
		MyLog.i(true, TAG, "getFolderMusicInfo end");
	}

	/**
	 * Lets a late listener learn that browsing already finished; the zero counts differ from the
	 * progress counts sent elsewhere.
	 */
	@Override
	public void checkFinishedBrowse() {

		if( mFinishedBrowse ){
			notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
					0,
					0,
					new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null, mFinishedBrowse));
		}
	}

	@Override
	public void	restartAutoBrowse(){
		final String TAG_PROC = "restartAutoBrowse";

		MyLog.i(true, TAG, TAG_PROC + " start");

		mAutoBrower = true;
		MyLog.i(true, TAG, TAG_PROC + " end");
	}

	@Override
	public void	cancelAutoBrowse(){
		final String TAG_PROC = "cancelAutoBrowse";

		MyLog.i(true, TAG, TAG_PROC + " start");
		// Only pauses the worker; queued requests are kept and run after restartAutoBrowse().
		mAutoBrower = false;
		MyLog.i(true, TAG, TAG_PROC + " end");
	}

	/**
	 * info's objectId picks the entry in mContents; the request reads that entry's state now and
	 * again when the worker runs it.
	 */
	private void getFolderMusicInfo(final boolean autoBrowse, Content info) {
		if( info == null ){
			return;
		}

		if ( mContents == null || mContents.size() == 0 ) {
			return;
		}

		int offset = info.getObjectId();

		final int offset_work = offset;
		final Content.State stateWork = mContents.get(offset).getState();
		MyLog.i( true, TAG, "1: offset : " + offset + " state : " + stateWork);

		// An already loaded item needs no device call; only a user request gets a progress
		// notification.
		if( stateWork == Content.State.GOT ){

			if(autoBrowse == false) {
				notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
						mBrowsedTotal,
						getMaxContentCount(),
						new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null
								, mFinishedBrowse));
			}

			return;
		}else if( stateWork == Content.State.NO_DATA ){
			// Only a user request marks the entry GETTING; automatic requests leave it NO_DATA.
			if( autoBrowse == false ){
				mContents.get(offset).setState(Content.State.GETTING);
			}
		}

		final Runnable proc = new Runnable() {
			public void run() {
				final int offset2 = offset_work;
				final Content.State state2 = mContents.get(offset2).getState();
				MyLog.i( true, TAG, "2: offset : " + offset2 + " state : " + state2);

				// The item may have become GOT while this request waited, because an earlier
				// response covered it.
				if( mContents.get(offset2).getState() == Content.State.GOT ){

					if(autoBrowse == false) {
						notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
								mBrowsedTotal,
								getMaxContentCount(),
								new ContentBrowser.DataNotifyOnGetFolderMusicInfo(null
										, mFinishedBrowse));
					}

					return;
				}

				// The flag is set before the device call and cleared first thing in the callback,
				// on success or failure.
				mProcessing = true;
				MyLog.i( true, TAG, "@@@ " + mProcessing);

				HifiDeviceManager manager = HifiDeviceManager.getInstance();
				manager.getFolderMusicInfo_USB((TechnicsDevice) getDevice(), offset2, 2,
						new HifiDeviceManager.HifiDeviceCallback() {
							public void result(int devResult, int result,
									int arg1, int arg2, int arg3, final Object... optional) {
								mProcessing = false;
								if( mContents == null ){
									MyLog.i( true, TAG, "@@@ mContents == null");
									return;
								}

								if (devResult == 0) {

									setStartIndex(arg1);
									int offset = arg1;

									List<Content> contents = changeUsbItemToContent((UsbItem[])optional);

									if( mContents != null ){
										List<Content> contents_part = new ArrayList<Content>();
										MyLog.i( true, TAG, "@@@ mContents != null");
										MyLog.i( true, TAG, "@@@ contents.size : " + contents.size());
										for(int i = 0; i < contents.size(); i++){
											MyLog.i( true, TAG, "@@@ contents[" + i+ "]");
											offset = contents.get(i).getObjectId();

											// Returned items whose objectId is beyond the
											// placeholder list are ignored.
											if(offset < mContents.size()){
												// For items 4 and 5 where 4 was already GOT, both
												// are refreshed and sent in contents_part, but
												// mBrowsedTotal rises by only 1.
												boolean alreadyGot = mContents.get(offset).getState() == Content.State.GOT;
												mContents.get(offset).setUsbPath(contents.get(i).getUsbPath());
												mContents.get(offset).setUsbFolderId(contents.get(i).getUsbFolderId());
												mContents.get(offset).setContentId(contents.get(i).getContentId());
												mContents.get(offset).setTitle(contents.get(i).getTitle());
												mContents.get(offset).setUsbTitle(contents.get(i).getUsbTitle());
												mContents.get(offset).setIsFolder(contents.get(i).isFolder());
												mContents.get(offset).setState(Content.State.GOT);

												contents_part.add( mContents.get(offset) );

												// This counts only merged items that were not
												// already GOT.
												if( !alreadyGot ){
													mBrowsedTotal++;
												}
											}
										}
										notifyResults(NOTIFY_ON_GET_FOLDER_MUSIC_INFO,
												mBrowsedTotal,
												getMaxContentCount(),
												new ContentBrowser.DataNotifyOnGetFolderMusicInfo(contents_part
														, mFinishedBrowse));


									}
								} else if (devResult == 1) {
									// Connection errors during auto browse are only logged; the
									// entry stays not GOT, so the idle sweep can queue it again.
									if(autoBrowse){
										MyLog.e( true, TAG, "@@@ STATUS_ERROR_CONNECTION @@@");
									}else{
										MyLog.i( true, TAG, "@@@ Error 1");
										notifyError();
									}

								} else if (devResult == 11) {
									notifyErrorUsbChangeSelector();

								} else if (devResult == 14){
									notifyErrorRemoteMode();

								} else if (devResult == 8) {
									notifyErrorUsbRemoval();

								} else {
									MyLog.i( true, TAG, "@@@ Error 2["+devResult+"]");
									notifyError();
								}
								MyLog.i(true, TAG, "@@@ OK @@@@@@@@@@@");
							}
						});
			}
		};


		// Both queues are unbounded LinkedBlockingQueues, so offer() fails only at
		// Integer.MAX_VALUE entries; after cancel() the queue is null and nothing is queued.
		if(autoBrowse){
			/* Works according to offer() return value. */
			if(mSendComdQueueLow != null && !mSendComdQueueLow.offer(proc)){
				mContents.get(offset).setState(Content.State.NO_DATA);
			}
		}else{
			/* Works according to offer() return value. */
			if(mSendComdQueue != null && !mSendComdQueue.offer(proc)){
				mContents.get(offset).setState(Content.State.NO_DATA);
			}
		}
	}

}
