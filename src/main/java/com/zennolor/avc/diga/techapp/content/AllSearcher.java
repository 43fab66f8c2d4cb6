/*
 * Gathers every page of a content search into one list, in the same way that AllBrowser does for
 * browses but with no high-speed path. A fresh search builds a ContentSearcher from a Content, a
 * criteria string and a search type; a resumed one reuses a given ContentSearcher, saving its
 * listener and restoring it in finishSearch. Each incomplete page requests the next one and
 * updates a progress dialog, and a full count or an error ends the search and notifies the
 * listener.
 */
package com.zennolor.avc.diga.techapp.content;

import android.app.Fragment;
import android.content.Context;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class AllSearcher {

	private enum BrowseType {
		HEAD,
		MIDDLE
	}

	public interface AllBrowserListener extends EventListener {
		void onContentAllBrowsed(final List<Content> contents);

		void onError(int errorCode);
	}
	
	private Context mContext;
	private Fragment mFragment;
	private ContentSearcher mContentSearcher;
	private AllBrowserListener mListener;
	private ProgressDialogFragment mProgressDialogFragment;

	private BrowseType mType = BrowseType.HEAD;
	private Content mContent;
	private String mSearchCriteria;
	private Browser.SearchType mSearchType;

	private List<Content> mContentList = new ArrayList<>();
	private BrowserListener mSaveBrowserListener;

	/**
	 * Done when getCount reaches totalCount, e.g. 50 of 50; otherwise continueSearch requests the
	 * next page.
	 */
	private BrowserListener mBrowserListener = new BrowserListener() {

		@Override
		public void onContentBrowsed(final int getCount, final int totalCount, final List<Content> contents) {

			mContentList.addAll(contents);

			if (getCount >= totalCount) {
				finishSearch();
				mListener.onContentAllBrowsed(mContentList);

			} else {
				continueSearch(getCount, totalCount);
			}
		}

		@Override
		public void onGetFolderMusicInfo(int count, int totalCount, List<Content> contents, boolean isComplete) {
		}

		@Override
		public void onError(final int errorCode) {
			finishSearch();
			mListener.onError(errorCode);
		}
	};

	public AllSearcher(Context context, Fragment fragment, Content content, String searchCriteria, Browser.SearchType searchType, AllBrowserListener listener) {

		mContext = context;
		mFragment = fragment;
		mContent = content;
		mSearchCriteria = searchCriteria;
		mSearchType = searchType;
		mListener = listener;
	}

	/**
	 * Resume constructor; mContent, mSearchCriteria and mSearchType stay null, and finishSearch
	 * later restores the searcher's current listener.
	 */
	public AllSearcher(Context context, Fragment fragment, ContentSearcher contentSearcher, AllBrowserListener listener) {

		mType = BrowseType.MIDDLE;

		mContext = context;
		mFragment = fragment;
		mContentSearcher = contentSearcher;
		mListener = listener;
	}

	public void setAllBrowserListener(AllBrowserListener listener) {
		mListener = listener;
	}

	/**
	 * The search starts or resumes asynchronously; results arrive only through mBrowserListener.
	 */
	public void search() {

		switch (mType) {
		case HEAD:
			/*
			 * Browse 開始
			 */
			mContentSearcher = new ContentSearcher();

			mContentSearcher.setDeviceListener(mBrowserListener);

			SearcherParameter searcherParameter = null;
			// ALBUM_AND_ARTIST adds the parent id after the content id; the criteria string is
			// always passed first.
			if (mSearchType.equals(Browser.SearchType.ALBUM_AND_ARTIST)) {
				searcherParameter = new SearcherParameter(mSearchCriteria, mSearchType, mContent.getContentId(), mContent.getParentId());
			}
			else {
				searcherParameter = new SearcherParameter(mSearchCriteria, mSearchType, mContent.getContentId());
			}
			mContentSearcher.firstSearch(mContext, mContent.getSourceDevice(), searcherParameter);

			break;

		// The saved listener is restored by finishSearch; in HEAD mode nothing is saved, so it
		// stays null.
		case MIDDLE:
			/*
			 * Browse 再開
			 */
			/*
			 * 呼び出し元のListenerを保存し、finishSearchで戻す
			 */
			mSaveBrowserListener = mContentSearcher.getDeviceListener();

			mContentSearcher.setDeviceListener(mBrowserListener);
			mContentSearcher.nextSearch();
			break;
		}
	}

	public void finishSearch() {
		mContentSearcher.setDeviceListener(mSaveBrowserListener);
		dismissProgressDialog();
	}

	/**
	 * Asks for the next page before touching the dialog, which is created with totalCount on the
	 * first call and then moved to count.
	 */
	private void continueSearch(int count, int totalCount) {
		mContentSearcher.nextSearch();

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
}
