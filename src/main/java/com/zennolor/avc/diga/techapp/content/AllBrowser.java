/*
 * Gathers every page of a content browse into one list and hands it to an AllBrowserListener once
 * the browse finishes or fails. One constructor starts a fresh browse from a Content item. The
 * other takes over a ContentBrowser that is already browsing; its listener is saved in browse and
 * put back by finishBrowse. Pages arrive through one of two BrowserListener objects. The plain one
 * asks for each next page itself. The high-speed one, chosen when the source device is Technics
 * but not Tidal, only collects pages and waits for a completion flag. A progress dialog appears on
 * the first incomplete result and follows the count after that.
 */
package com.zennolor.avc.diga.techapp.content;

import android.app.Fragment;
import android.content.Context;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class AllBrowser {

	/**
	 * HEAD means this object starts the browse itself, and MIDDLE means it resumes one in
	 * progress; the mode also decides whether isTechnics and isTidal read the device from mContent
	 * or from mContentBrowser.
	 */
	private enum BrowseType {
		HEAD,
		MIDDLE
	};
	
	public interface AllBrowserListener extends EventListener {

		void onContentAllBrowsed(final List<Content> contents);
		void onError(final int errorCode);
	}
	
	
	private Context mContext;
	private Fragment mFragment;
	private ContentBrowser mContentBrowser;
	private AllBrowserListener mListener;
	private ProgressDialogFragment mProgressDialogFragment;

	private BrowseType mType = BrowseType.HEAD;
	private Content mContent;
	private Browser.SearchType mSearchType;

	
	/**
	 * Collects pages from both listeners and is never cleared, so a second browse on the same
	 * instance appends to the earlier results.
	 */
	private List<Content> mContentList = new ArrayList<Content>();
	/**
	 * Holds the ContentBrowser's previous listener in MIDDLE mode; in HEAD mode it stays null, so
	 * finishBrowse then sets a null listener.
	 */
	private BrowserListener mSaveBrowserListener;

	private BrowserListener mBrowserListener = new BrowserListener() {

		@Override
		public void onContentBrowsed(final int getCount, final int totalCount,
				final List<Content> contents) {

			mContentList.addAll(contents);

			// Completion is judged from the counts: getCount 40 of totalCount 100 continues, and
			// 100 of 100 finishes; finishBrowse runs first so the dialog is gone before the caller
			// gets the list.
			if (getCount >= totalCount) {
				finishBrowse();
				mListener.onContentAllBrowsed(mContentList);

			} else {
				continueBrowse(getCount, totalCount);
			}
		}

		// Folder-music-info callbacks matter only in high-speed mode, so this listener ignores
		// them.
		@Override
		public void onGetFolderMusicInfo(int count, int totalCount,
				List<Content> contents, boolean isComplete) {
		}

		@Override
		public void onError(final int errorCode) {
			finishBrowse();
			mListener.onError(errorCode);
		}
	};

	public AllBrowser(Context context, Fragment fragment, Content content,
			Browser.SearchType searchType, AllBrowserListener listener) {
		
		mContext = context;
		mFragment = fragment;
		mContent = content;
		mSearchType = searchType;
		mListener = listener;
	}

	
	/**
	 * mContent and mSearchType stay null here, so everything about the device must come from the
	 * given ContentBrowser.
	 */
	public AllBrowser(Context context, Fragment fragment, ContentBrowser contentBrowser, AllBrowserListener listener) {
		mType = BrowseType.MIDDLE;
		
		mContext = context;
		mFragment = fragment;
		mContentBrowser = contentBrowser;
		mListener = listener;
	}

	public void setAllBrowserListener(AllBrowserListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returns at once; results and errors reach mListener only through the device listener
	 * callbacks.
	 */
	public void browse() {

		switch (mType) {
		case HEAD:
			/*
			 * Browse 開始
			 */
			mContentBrowser = new ContentBrowser();

			if (isHighSpeedBrowse()) {
				mContentBrowser.setDeviceListener(mHighSpeedBrowserListener);
				
			} else {
				mContentBrowser.setDeviceListener(mBrowserListener);
			}
			BrowserParameter browserParameter = null;
			// Tidal browses pass the Content itself; others pass the content id, plus the parent
			// id for ALBUM_AND_ARTIST, as query strings.
			if (isTidal()) {
				browserParameter = new BrowserParameter(mContent);

			} else {
				if (mSearchType.equals(Browser.SearchType.ALBUM_AND_ARTIST)) {
					browserParameter = new BrowserParameter(mSearchType,
							mContent.getContentId(), mContent.getParentId());

				} else {
					browserParameter = new BrowserParameter(mSearchType,
							mContent.getContentId());
				}
			}

			mContentBrowser.firstBrowse(mContext, mContent.getSourceDevice(),
					browserParameter);
			break;

		case MIDDLE:
			/*
			 * Browse 再開
			 */
			/*
			 * 呼び出し元のListenerを保存し、finishBrowseで戻す
			 */
			mSaveBrowserListener = mContentBrowser.getDeviceListener();

			// Before this, the caller's listener has been saved; high-speed resume asks whether
			// the running browse has finished instead of requesting another page.
			if (isHighSpeedBrowse()) {
				mContentBrowser.setDeviceListener(mHighSpeedBrowserListener);
				mContentBrowser.checkFinishedBrowse();

			} else {
				mContentBrowser.setDeviceListener(mBrowserListener);
				mContentBrowser.nextBrowse();
			}
			
			break;
		}
	}

	/**
	 * Public so a caller can stop early; it restores the saved listener and closes any dialog.
	 */
	public void finishBrowse() {
		mContentBrowser.setDeviceListener(mSaveBrowserListener);
		dismissProgressDialog();
	}

	/**
	 * High-speed browsers are not asked for the next page here, because their pages arrive without
	 * being requested; e.g. totalCount 100 opens a dialog with max 100, and later calls set
	 * progress to count.
	 */
	private void continueBrowse(int count, int totalCount) {

		if (!isHighSpeedBrowse()) {
			mContentBrowser.nextBrowse();
		}

		if (mProgressDialogFragment == null) {
			/*
			 * 初回のみ
			 */
			showProgressDialog(totalCount);

		} else {

			mProgressDialogFragment.setProgress(count);
		}
	}

	private void showProgressDialog(int totalCount) {
		mProgressDialogFragment = ProgressDialogFragment.newInstance(
				mContext.getString(R.string.now_loading), totalCount,
				mFragment);

		mProgressDialogFragment.show(mFragment.getFragmentManager(), null);
	}

	private void dismissProgressDialog() {
		if (mProgressDialogFragment != null) {
			
			mProgressDialogFragment.dismiss();
			mProgressDialogFragment = null;
		}
	}

	/**
	 * HEAD reads the device from the Content and MIDDLE from the ContentBrowser, because only that
	 * field is set in each mode.
	 */
	private boolean isTechnics() {

		boolean result = false;

		switch (mType) {
		case HEAD:
			result = mContent.getSourceDevice().isTechnics();
			break;

		case MIDDLE:
			result = mContentBrowser.getSourceDevice().isTechnics();
			break;
		}
		return result;
	}

	private boolean isTidal() {

		boolean result = false;

		switch (mType) {
		case HEAD:

			result = mContent.getSourceDevice().isTidal();
			break;

		case MIDDLE:

			result = mContentBrowser.getSourceDevice().isTidal();
			break;
		}
		return result;
	}

	/**
	 * onContentBrowsed only collects pages here; progress and completion are driven by
	 * onGetFolderMusicInfo and its isComplete flag.
	 */
	private BrowserListener mHighSpeedBrowserListener = new BrowserListener() {

		@Override
		public void onContentBrowsed(int count, int totalCount, List<Content> contents) {
			
			mContentList.addAll(contents);
		
		}

		@Override
		public void onGetFolderMusicInfo(int count, int totalCount, List<Content> contents, boolean isComplete) {

			if (isComplete) {
				finishBrowse();
				mListener.onContentAllBrowsed(mContentList);

			} else {
				continueBrowse(count, totalCount);
			}
		}

		@Override
		public void onError(int code) {

			finishBrowse();
			mListener.onError(code);
		}
	};

	/**
	 * True only for a Technics device that is not Tidal.
	 */
	private boolean isHighSpeedBrowse() {

		boolean isHighSpeedBrowse = false;

		if (isTechnics() && !isTidal()) {
			isHighSpeedBrowse = true;
		}

		return (isHighSpeedBrowse);
	}
}
