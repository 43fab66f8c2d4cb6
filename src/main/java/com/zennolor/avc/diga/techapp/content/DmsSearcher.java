/*
 * Pages UPnP search results from the selected media server into Content lists and posts them
 * through the base class handler. initialize stores the device and makes it the ControlPoint's
 * media server; first then starts a worker thread that calls search repeatedly, one page per call,
 * until it returns non-zero. The flags mOneSearch and mSearchEnd carry the paging state from one
 * call to the next and are shared with next, which posts the empty closing list once both are
 * cleared. cancel only sets a volatile flag that search and next check on entry.
 */
package com.zennolor.avc.diga.techapp.content;

import com.zennolor.avc.diga.techapp.controlpoint.BrowseData;
import com.zennolor.avc.diga.techapp.controlpoint.BrowseResData;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>ファイルメディア用コンテンツサーチャ</b>
 */
public class DmsSearcher extends Searcher {
	/**
	 * Set once a search call has returned a list, and cleared when the run ends or fails.
	 */
	private boolean mOneSearch;
	private volatile boolean mCancel;
	/**
	 * Set when a page came back null, or empty with no matches, so the following search call posts
	 * the empty closing list and ends.
	 */
	private boolean mSearchEnd;

	public DmsSearcher() {
		mOneSearch = false;
		mSearchEnd = false;
	}

	public void initialize(Device device) {
		setDevice(device);
		// The device must be a UpnpDevice, or the cast throws ClassCastException.
		ControlPoint.getInstance().setMediaServer(((UpnpDevice)device).getUuid());
	}

	public void release() {
	}

	private void setCancel(boolean set) {
		mCancel = set;
	}

	/* 戻り値: 0=続行, 1=終了, -1=エラー */
	private int search(String key, String searchCriteria) {
		if (mCancel) return 1;

		/*		1. 開始リクエストのチェック*/
		int reqStartIndex = getStartIndex();
		// On the first call of a run both flags are false, so the max count is reset to 0 before
		// any response arrives.
		if(!mOneSearch && !mSearchEnd){
			setMaxContentCount(0);
		} else if(mSearchEnd) {
			ArrayList<Content> contentList = new ArrayList<Content>();
			notifyResults(NOTIFY_CONTENT_LIST, reqStartIndex, getMaxContentCount(), contentList);
			mOneSearch = false;
			mSearchEnd = false;
			return 1;
		}

		/*		2. 取得*/
		ArrayList<BrowseData> browseList = ControlPoint.getInstance().actionSearch(key, searchCriteria, reqStartIndex);
		/*		3. 事後処理*/
		/*		3.1 nextFlagが＜false＞の場合，終了*/
		if(browseList==null) {
			// Returning 0 rather than 1 makes the loop call search once more, where the mSearchEnd
			// branch posts the empty list and clears both flags.
			mSearchEnd = true;
			return 0;
		}

		mOneSearch = true;
		int serverCount = ControlPoint.getInstance().getSearchTotalMatches();
		setMaxContentCount(serverCount);

		int cnt = ControlPoint.getInstance().getSearchNumberReturned();
		if(cnt>0) {
			int nxtIndex = reqStartIndex+cnt;
			setStartIndex(nxtIndex);
			List<Content> contentList = changeBrewseDataToContent(browseList);
			// The raw server total is posted here, not the value capped by setMaxContentCount, so
			// the receiver can see a count above BROWSE_AND_QUEUE_LIMIT.
			int maxContentCount = serverCount;
			notifyResults(NOTIFY_CONTENT_LIST, nxtIndex, maxContentCount, contentList);
			return 0;
		}
		/*		3.2 取得件数が0で未取得分が残っている場合はエラー*/
		if(serverCount>0){
			mOneSearch = false;
			mSearchEnd = false;
			if(serverCount>reqStartIndex) {
				notifyError();
				return -1;
			} else {
				return 1;
			}
		}
		mSearchEnd = true;
		return 0;
	}

	@Override
	public void first(final SearcherParameter searcherParam) {
		setSearcherParameter(searcherParam);
		setCancel(false);

		final String key = getSearcherParameter().getKey();
		final String searchCriteria = getSearcherParameter().getSearchCriteria();
		// first returns at once; every page reaches the caller through the handler from this
		// thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (search(key, searchCriteria) == 0);
			}
		});
		thread.start();
	}

	@Override
	public void next() {
		// Paging is driven by the worker thread. Once it has ended (both flags cleared), this
		// sends the empty closing list.
		if (mCancel) return;


		/*		1. 開始リクエストのチェック*/
		int reqStartIndex = getStartIndex();
		if(!mOneSearch && !mSearchEnd) {
			ArrayList<Content> contentList = new ArrayList<Content>();
			notifyResults(NOTIFY_CONTENT_LIST, reqStartIndex, getMaxContentCount(), contentList);
		}
	}

	@Override
	public void cancel() {
		setCancel(true);
	}

	/**
	 * BrowseDataをコンテンツに変換します。
	 * <p>
	 * @param list	ブロウジング一覧
	 * <p>
	 * @return コンテンツ一覧
	 */
	private List<Content> changeBrewseDataToContent(List<BrowseData> list) {
		List<Content> contentList = new ArrayList<Content>();
		Device device = getDevice();

		// search calls this only after a null list has been ruled out, so there is no null check
		// here.
		for (BrowseData brwsData: list) {
			/*			3.4. Content作成*/
			Content content = new Content();

			/*			3.4.1 コンテンツにデバイス情報を付加*/
			content.setSourceDevice(device);

			/*			3.4.2 コンテンツにBrowseData内容を付加*/
			content.setContentId(brwsData.getId());
			content.setParentId(brwsData.getParentId());
			content.setAlbum(brwsData.getAlbum());
			content.setArtist(brwsData.getArtist());
			content.setTitle(brwsData.getName());
			// Entries whose item flag is false become folders.
			content.setIsFolder(!brwsData.getItemFlag());
			content.setTrackArtist(brwsData.getTrackArtist());
			content.setArtworkUri(brwsData.getArt());
			content.setArtworkUriForList(brwsData.getArtUriForList());

			/*			3.4.3 コンテンツリソース情報を生成*/
			ArrayList<ContentRes> arrayList = new ArrayList<ContentRes>();
			for(BrowseResData res: brwsData.getResData()) {
				long duration = Util.changeDurationToLong(res.getDuration());
				ContentRes contentRes = new ContentRes(duration*1000, res.getProtocolInfo(), res.getBitrate(), res.getSampleFrequency(), res.getBitsPerSample(), res.getUrl());
				arrayList.add(contentRes);
			}
			content.setResList(arrayList);
			/*			3.4.4 Content保存*/
			contentList.add(content);
		}
		return contentList;
	}

}
