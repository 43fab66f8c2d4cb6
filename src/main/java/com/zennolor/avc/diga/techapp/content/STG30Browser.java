/*
 * Walks the children of one object on the selected UPnP media server page by page, turning each
 * Browse response into Content and posting it through the Browser base class. initialize stores
 * the device and makes it the ControlPoint's media server; first starts a worker thread that calls
 * browse until it returns non-zero. Paging state is the base class start index and max count plus
 * mOneSearch, which next also reads to resend the empty closing list once the walk is past the
 * end. The remaining Browser hooks do nothing in this class.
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
 * <b>コンテンツブラウザ</b>
 */
public class STG30Browser extends Browser {
	/**
	 * Becomes true on the first non-null response and stays true, which enables the end-of-list
	 * checks in browse and next.
	 */
	private boolean mOneSearch;
	private boolean mCancel;

	public STG30Browser() {
		mOneSearch = false;
	}

	public void initialize(Device device) {
		setDevice(device);
		ControlPoint.getInstance().setMediaServer(((UpnpDevice)device).getUuid());
	}

	public void release() {
	}

	private void setCancel(boolean set) {
		mCancel = set;
	}

	/* 戻り値: 0=続行, 1=終了, -1=エラー */
	private int browse(String objectId) {
		if (mCancel) return 1;

		/*		1. 開始リクエストのチェック*/
		int reqStartIndex = getStartIndex();
		// Before the first response the total is unknown, so this check is skipped and the first
		// page is always fetched.
		if(mOneSearch && reqStartIndex >= getMaxContentCount()) {
			ArrayList<Content> contentList = new ArrayList<Content>();
			notifyResults(NOTIFY_CONTENT_LIST, reqStartIndex, getMaxContentCount(), contentList);
			return 1;
		}

		/*		2. 取得*/
		ArrayList<BrowseData> browseList = ControlPoint.getInstance().actionBrowse(objectId, reqStartIndex);
		
		/*		3. 事後処理*/
		if(browseList==null) {
			// A null list fails the whole walk at once, whereas the searcher treats it as the end
			// of results.
			notifyError();
			return -1;
		}

		mOneSearch = true;
		int serverCount = ControlPoint.getInstance().getBrowseTotalMatches();
		// The stored total is capped at BROWSE_AND_QUEUE_LIMIT, so a folder with 30000 children
		// stops once the start index reaches 25000.
		setMaxContentCount(serverCount);

		int cnt = ControlPoint.getInstance().getBrowseNumberReturned();
		int nxtIndex = reqStartIndex+cnt;
		setStartIndex(nxtIndex);
		
		List<Content> contentList = changeBrewseDataToContent(browseList);
		int maxContentCount = getMaxContentCount();
		notifyResults(NOTIFY_CONTENT_LIST, nxtIndex, maxContentCount, contentList);
		// Example with 30 children in pages of 20 and 10: start 0 gives next index 20 and returns
		// 0, start 20 gives 30 and returns 0, then start 30 meets the check above, posts an empty
		// list and returns 1. With a total of 0 the first call returns 1 right after posting its
		// page.
		return (reqStartIndex<getMaxContentCount() ? 0 : 1);
	}

	@Override
	public void first(final BrowserParameter browserParam) {
		setBrowserParameter(browserParam);
		setCancel(false);

		final String objectId = getBrowserParameter().getKey();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (browse(objectId) == 0);
			}
		});
		thread.start();
	}

	@Override
	public void next() {
		if (mCancel) return;

		/*		1. 開始リクエストのチェック*/
		int reqStartIndex = getStartIndex();
		if(mOneSearch && reqStartIndex >= getMaxContentCount()) {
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

		// A null list yields an empty result; browse never passes null because it returns before
		// converting.
		if(list!=null) {
			for (BrowseData brwsData: list) {
				/*	3.4. Content作成*/
				Content content = new Content();

				/*	3.4.1 コンテンツにデバイス情報を付加*/
				content.setSourceDevice(device);

				/*	3.4.2 コンテンツにBrowseData内容を付加*/
				content.setContentId(brwsData.getId());
				content.setParentId(brwsData.getParentId());
				content.setAlbum(brwsData.getAlbum());
				content.setArtist(brwsData.getArtist());
				content.setTitle(brwsData.getName());
				content.setIsFolder(!brwsData.getItemFlag());
				
				// Unlike the searcher's mapping, genre, track number and year are copied as well.
				content.setGenre(brwsData.getGenre());
				content.setOriginalTrackNumber(brwsData.getOriginalTrackNumber());
				content.setYear(brwsData.getYear());
				content.setTrackArtist(brwsData.getTrackArtist());
				
				content.setArtworkUri(brwsData.getArt());
				content.setArtworkUriForList(brwsData.getArtUriForList());

				/*	3.4.3 コンテンツリソース情報を生成*/
				ArrayList<ContentRes> arrayList = new ArrayList<ContentRes>();
				for(BrowseResData res: brwsData.getResData()) {
					long duration = Util.changeDurationToLong(res.getDuration());
					ContentRes contentRes = new ContentRes(duration*1000, res.getProtocolInfo(), res.getBitrate(), res.getSampleFrequency(), res.getBitsPerSample(), res.getUrl());
					arrayList.add(contentRes);
				}
				content.setResList(arrayList);
				/*	3.4.4 Content保存*/
				contentList.add(content);
			}
		}
		return contentList;
	}

	@Override
	public void cancelAutoBrowse() {
	}

	@Override
	public void restartAutoBrowse() {
	}

	@Override
	public void checkFinishedBrowse() {
	}

	@Override
	public void getFolderMusicInfo(Content content) {
	}

	@Override
	public void resetMode() {
	}

	@Override
	public void cancelMode() {
	}
}
