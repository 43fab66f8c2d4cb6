/*
 * Browses and searches the TIDAL catalogue for a device. It turns fixed menu tables and paged JSON
 * replies from the service's web API into Content lists that are handed to notifyResults. first()
 * stores the parameter and starts one worker thread, which either walks menus and paged content
 * (browseFirst) or searches across each search kind (searchTidalContents). For each paged request
 * a builder creates a URL ending in an empty offset parameter and fills mHttpHeaderData;
 * requestContentGet then appends the running count and leaves the reply in the shared
 * mBrowseHttpCommunication. Counters, the cached URL and search progress survive cancel(), so
 * restartAutoBrowse() resumes from the next offset rather than from the start.
 */
package com.zennolor.avc.diga.techapp.content;

import android.content.Context;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.tidal.TidalConstantData;
import com.zennolor.avc.diga.techapp.tidal.TidalContentBrowseCount;
import com.zennolor.avc.diga.techapp.tidal.TidalContentSearchCount;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.tidal.TidalHttpCommunication;
import com.zennolor.avc.diga.techapp.tidal.TidalLoginInfo;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalServerResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to communicate to access server to browse / search.
 */
public class TidalBrowser extends Browser {

	/**
	 * Source of menu titles through getString, and required by createContentList. It stays null
	 * with the no-argument constructor.
	 */
	private Context mContext;
	/**
	 * Worker started by first(). cancel() interrupts it, and restartAutoBrowse() waits for it to
	 * end before starting another.
	 */
	private Thread mBrowseThread;
	/**
	 * Set from the caller's thread and read by the worker between requests, hence volatile. Once
	 * true, first() starts nothing and the loops stop after the current reply, until
	 * restartAutoBrowse() clears it.
	 */
	private volatile boolean mCancel = false;

	/**
	 * One connection object for every request. Its last response object or array is read right
	 * after each call and then cleared, so requests must not overlap.
	 */
	private TidalHttpCommunication mBrowseHttpCommunication = new TidalHttpCommunication();
	/**
	 * Built once per browse, or once per search kind, and reused for every page. A paged URL ends
	 * with "&offset=" so requestContentGet can append the running count.
	 */
	private String mBrowseContentUrl;
	/**
	 * Headers for the next request. Each browse URL builder replaces the map, so the builder must
	 * run before requestContentGet; the search builder creates it only when none exists.
	 */
	private Map<String, String> mHttpHeaderData;

	/**
	 * Index into TidalConstantData.SEARCH_KIND of the kind being fetched. It equals the list size
	 * once every kind is done.
	 */
	private int mSearchIndex = 0;
	/**
	 * Items delivered so far across the whole browse or search. It is the offset for browse pages
	 * and the progress value passed to notifyResults.
	 */
	private int mBrowseCurrentCount = 0;
	/**
	 * Items delivered for the current search kind only. It is that kind's request offset and is
	 * reset to 0 when the kind changes.
	 */
	private int mSearchCurrentCount = 0;

	/**
	 * Carries the expected total (max count) and the size of the last parsed page (browse count)
	 * between the parser and the loops.
	 */
	private TidalContentBrowseCount mBrowseCount = new TidalContentBrowseCount();
	/**
	 * Per-kind totals from the initial search count request. It is null until that request
	 * succeeds, so a restart skips the request.
	 */
	private TidalContentSearchCount mContentsSearchCount;

	/**
	 * Create Browser class with application's context for resource ID of menu
	 * name.
	 *
	 * @param appContext Application's context
	 */
	public TidalBrowser(Context appContext) {
		// Runs the empty constructor first, then keeps the context for menu titles.
		this();
		mContext = appContext;
	}

	/**
	 * Create Browser class.
	 */
	public TidalBrowser() {

	}

	@Override
	public void release() {}

	/**
	 * The device is attached to each created Content and passed to the parsers, which are skipped
	 * when it is null.
	 */
	@Override
	public void initialize(Device device) {
		setDevice(device);
	}

	/**
	 * A null parameter reports an error at once. The parameter is stored before the cancel check,
	 * so a later restartAutoBrowse() uses it even if no thread starts now.
	 */
	@Override
	public void first(BrowserParameter par) {
		if (par == null) {
			notifyError();
			return;
		}

		setBrowserParameter(par);

		if (mCancel) {
			return;
		}

		mBrowseThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A query key selects search; without one, the parameter's content is browsed.
				if (par.getQueryKey() == null) {
					browseFirst(getBrowserParameter());
				} else {
					searchTidalContents(getBrowserParameter().getQueryKey());
				}
			}
		});

		if (mBrowseThread != null) {
			mBrowseThread.start();
		}
	}

	/**
	 * The worker loop fetches every page on its own. So next only answers once everything has
	 * arrived, with an empty list and the final counts; before that it does nothing.
	 */
	@Override
	public void next() {
		if (mCancel) {
			return;
		}

		int maxCount = mBrowseCount.getMaxCount();
		if (mBrowseCurrentCount >= maxCount) {
			// Just return empty result
			notifyResults(NOTIFY_CONTENT_LIST, mBrowseCurrentCount, maxCount, new ArrayList<Content>());
		}
	}

	@Override
	public void cancel() {
		// Only sets the flag and interrupts. The worker notices the flag after its current request
		// returns and leaves its counters as they are.
		mCancel = true;

		if (mBrowseThread != null) {
			mBrowseThread.interrupt();
		}
	}

	@Override
	public void restartAutoBrowse() {
		// Runs on a new thread because join() blocks until the old worker ends. The flag is
		// cleared first; after the join the worker reference is dropped. first() runs again only
		// while items remain, e.g. 40 of 45 received resumes at offset 40.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mCancel = false;
				try {
					if (mBrowseThread != null) {
						mBrowseThread.join();
					}
				} catch (InterruptedException e) {
				}
				mBrowseThread = null;

				int maxCount = mBrowseCount.getMaxCount();
				if (mBrowseCurrentCount < maxCount) {
					first(getBrowserParameter());
				}
			}
		}).start();
	}

	@Override
	public void cancelAutoBrowse() {
		// Same effect as cancel(); progress is kept for restartAutoBrowse().
		mCancel = true;

		if (mBrowseThread != null) {
			mBrowseThread.interrupt();
		}
	}

	/**
	 * This override and the three after it do nothing in this browser.
	 */
	@Override
	public void checkFinishedBrowse() {}

	@Override
	public void resetMode() {}

	@Override
	public void cancelMode() {}

	@Override
	public void getFolderMusicInfo(Content content) {}

	private void browseFirst(BrowserParameter browserParameter) {
		if (browserParameter == null) {
			notifyError();
			return;
		}

		// A content without an id cannot be routed to a menu or a URL, so it is reported as an
		// error.
		String contentId = browserParameter.getContent().getContentId();
		if (contentId == null) {
			notifyError();
			return;
		}

		// TIDAL Menu(except My Music Artists menu)
		if (contentId.startsWith("root") ||
			(contentId.startsWith("tidalmenu"))) {
			// Menu ids are answered from local tables without any request. The list is replaced so
			// no earlier page is sent again.
			mContents = new ArrayList<>();
			browseTidalMenu(contentId);
			return;
		}

		TidalContentType type = browserParameter.getContent().getTidalContentType();
		if (type == TidalContentType.ARTISTS) {
			// My Music Artists menu
			mContents = new ArrayList<>();
			// Items built from this table get the artist's title and id from the current content
			// in createTidalMenu. Later album and top-track URLs need that id as the parent id.
			List<TidalConstantData.TidalMenuItem> menuList = TidalConstantData.TIDAL_MYMUSIC_ARTISTS_MENU_ITEMS;
			createTidalMenu(menuList);
			return;
		}

		Device device = getDevice();
		// The URL is built only on the first pass. After a restart the cached one is reused, so
		// paging continues where it stopped.
		if (mBrowseContentUrl == null) {
			String parentId = null;
			// Only the artist album and top-track entries need the parent id, which holds the
			// artist's content id for the URL path.
			if ("tidalleaf06020001".equals(contentId) ||
					"tidalleaf06020002".equals(contentId)) {
				parentId = browserParameter.getContent().getParentId();
			}
			mBrowseContentUrl = createBrowseTidalContentsUrl(contentId, parentId, type);
		}

		// Expected end of the list, updated from each parsed page. If every attempt in the first
		// pass returns no data, ret stays 0 and total stays 0, so the loop ends without a
		// notification.
		int total = 0;
		// Each pass fetches one page. With 45 items and pages of 20, passes use offsets 0, 20 and
		// 40, and the loop ends when the count of 45 reaches total.
		while (true) {
			mContents = new ArrayList<>();
			JSONObject responseData = null;
			JSONArray responseArray = null;
			int size = 0;
			int ret = 0;

			// Up to 4 attempts
			for (int i = 0; i < 4; i++) {
				// Send the HTTP Request
				ret = requestContentGet(mBrowseContentUrl, mBrowseCurrentCount);
				// Code 0 means the request completed. Any other code is retried, and the last code
				// decides the error reported after the loop.
				if (ret == 0) {
					// A cancel that arrives during the request drops the page without notifying,
					// and the counters stay unchanged.
					if (mCancel) {
						mContents = null;
						break;
					}
					responseData = mBrowseHttpCommunication.getResponseData();
					responseArray = mBrowseHttpCommunication.getResponseArray();
					// A completed request with neither an object nor an array counts as a failed
					// attempt.
					if ((responseData == null) && (responseArray == null)) {
						continue;
					}
				} else {
					// communication failure
					if (mCancel) {
						break;
					}
					continue;
				}

				// data analysis
				if (responseData != null) {
					// An object reply is a content page and an array reply a menu list. The parser
					// fills mContents and the counts in mBrowseCount.
					createContentList(browserParameter, mContext, device, responseData, mContents, mBrowseCount);
				} else if (responseArray != null) {
					createMenuList(browserParameter, device, responseArray, mContents, mBrowseCount);
				}

				List<Content> insertContents = mContents;
				size = mBrowseCount.getBrowseCount();
				// An empty page fixes the total at what has been received. For example, an empty
				// page at offset 40 sets max count and total to 40, which ends the loop.
				if (size == 0) {
					total = mBrowseCurrentCount;
					mBrowseCount.setMaxCount(total);
				} else {
					total = mBrowseCount.getMaxCount();
				}
				// Moves the next request's offset past this page.
				mBrowseCurrentCount += size;

				// Perform. Notify browsing results.
				notifyResults(NOTIFY_CONTENT_LIST, mBrowseCurrentCount, total, insertContents);
				break;
			}

			// Clearing the stored reply keeps a later pass from reading this page again.
			mBrowseHttpCommunication.setResponseData(null);
			mBrowseHttpCommunication.setResponseArray(null);

			if (mCancel) {
				break;
			}

			// After four failed attempts ret holds the last code: 3 reports a timeout, 5 reports
			// Wi-Fi off, and any other code a general error; browsing then stops. A null URL gives
			// code 1 and ends here as a general error.
			if (ret != 0) {
				if (ret == 3) {
					notifyErrorTimeout();
				} else if (ret == 5) {
					notifyErrorWifiOff();
				} else {
					notifyError();
				}
				break;
			}

			if (mBrowseCurrentCount >= total) {
				break;
			}
		}
	}

	/**
	 * Maps a menu id to its local item table. Under "What's New" and "My Music" only exact ids
	 * match, and an unknown id there returns without any notification. An id that matches no
	 * prefix reports an error.
	 */
	private void browseTidalMenu(String contentId) {
		if ("root".equals(contentId)) {
			// Menu root
			createTidalMenu(TidalConstantData.FIRST_MENU_ITEMS);
			return;
		}

		if (contentId.startsWith("tidalmenu01")) {
			// "What's New"
			if ("tidalmenu01".equals(contentId)) {
				createTidalMenu(TidalConstantData.WHATSNEW_MENU_ITEMS);
				return;
			}
			if ("tidalmenu0101".equals(contentId)) {
				createTidalMenu(TidalConstantData.WHATSNEW_PLAYLISTS_MENU_ITEMS);
				return;
			}
			if ("tidalmenu0102".equals(contentId)) {
				createTidalMenu(TidalConstantData.WHATSNEW_ALBUMS_MENU_ITEMS);
				return;
			}
			if ("tidalmenu0103".equals(contentId)) {
				createTidalMenu(TidalConstantData.WHATSNEW_TRACKS_MENU_ITEMS);
				return;
			}
			return;
		}

		if (contentId.startsWith("tidalmenu02")) {
			// "Rising"
			createTidalMenu(TidalConstantData.TIDAL_RISING_MENU_ITEMS);
			return;
		}

		if (contentId.startsWith("tidalmenu03")) {
			// "Discovery"
			createTidalMenu(TidalConstantData.TIDAL_DISCOVERY_MENU_ITEMS);
			return;
		}

		// Genre submenus are generated from one shared table plus the genre part of this id.
		if (contentId.startsWith("tidalmenu05")) {
			// "Genre"
			createGenreThirdHierarchyMenu();
			return;
		}

		if (contentId.startsWith("tidalmenu06")) {
			// "My Music"
			if ("tidalmenu06".equals(contentId)) {
				createTidalMenu(TidalConstantData.TIDAL_MYMUSIC_MENU_ITEMS);
				return;
			}
			if ("tidalmenu0601".equals(contentId)) {
				createTidalMenu(TidalConstantData.TIDAL_MYMUSIC_PLAYLISTS_MENU_ITEMS);
				return;
			}
			return;
		}

		if (contentId.startsWith("tidalmenu08")) {
			// "Masters"
			List<TidalConstantData.TidalMenuItem> menuList = TidalConstantData.TIDAL_MQA_MASTERS_MENU_ITEMS;
			createTidalMenu(menuList);
			return;
		}

		notifyError();
	}

	/**
	 * Turns a table into folder contents and notifies once. The loop starts at
	 * mBrowseCurrentCount, so items already delivered are skipped; a fresh browser builds all of
	 * them, e.g. 5 items give a notification of 5 of 5.
	 */
	private void createTidalMenu(List<TidalConstantData.TidalMenuItem> menuList) {

		if (menuList == null) {
			notifyError();
			return;
		}

		int total = menuList.size();
		mBrowseCount.setMaxCount(total);

		for (int i = mBrowseCurrentCount; i < menuList.size(); i++) {
			Content content = new Content();
			String menuId = menuList.get(i).getMenuId();
			content.setContentId(menuId);
			content.setTidalMenuContentId(menuId);
			// set TidalContentType for Menu
			if ("tidalleaf06010100".equals(menuId)) {
				content.setTidalContentType(TidalContentType.MY_PLAYLISTS_MENU);
			} else if ("tidalleaf0602".equals(menuId)) {
				content.setTidalContentType(TidalContentType.MY_MUSIC_ARTISTS_MENU);
			} else if ("tidalleaf0603".equals(menuId)) {
				content.setTidalContentType(TidalContentType.MY_MUSIC_ALBUMS_MENU);
			} else if ("tidalleaf0604".equals(menuId)) {
				content.setTidalContentType(TidalContentType.MY_MUSIC_TRACKS_MENU);
			} else if ("tidalleaf06010200".equals(menuId)) {
				content.setTidalContentType(TidalContentType.MY_FAVORITE_PLAYLISTS_MENU);
			}
			// The title comes from a string resource, which needs mContext.
			content.setTitle(mContext.getString(menuList.get(i).getNameResourceId()));
			// These two entries carry the current artist's title and id. browseFirst later reads
			// that id back as the parent id for the URL.
			if ("tidalleaf06020001".equals(menuId) ||
					"tidalleaf06020002".equals(menuId)) {
				// parentId == My Music Artist item's content id
				content.setArtist(getBrowserParameter().getContent().getTitle());
				content.setParentId(getBrowserParameter().getContent().getContentId());
			}
			content.setSourceDevice(getDevice());
			content.setIsFolder(true);
			content.setState(Content.State.GOT);
			mContents.add(content);
			mBrowseCurrentCount++;
		}

		// On cancel the count is reset and the list dropped, so a restart rebuilds the menu from
		// its first item.
		if (mCancel) {
			mBrowseCurrentCount = 0;
			mContents = null;
		} else {
			// Perform. Notify browsing results.
			notifyResults(NOTIFY_CONTENT_LIST, mBrowseCurrentCount, mBrowseCount.getMaxCount(), mContents);
		}
	}

	private void createGenreThirdHierarchyMenu() {
		List<TidalConstantData.TidalMenuItem> menuList = TidalConstantData.TIDAL_GENRE_THIRD_HIERARCHY_MENU_ITEMS;
		int total = menuList.size();
		Content parentContent = getBrowserParameter().getContent();
		mBrowseCount.setMaxCount(total);

		for (int i = mBrowseCurrentCount; i < total; i++) {
			Content content = new Content();
			// The genre id follows the 11-character menu prefix of the parent
			String menuId = "tidalleaf05"
					+ menuList.get(i).getMenuId()
					+ parentContent.getContentId().substring(11);
			// For example, a parent id "tidalmenu05X" and an item id "0001" give
			// "tidalleaf050001X". createGenreContent treats that id as genre playlists, and
			// createBrowseGenreContentsUrl turns it into the genre id "X".
			content.setContentId(menuId);
			content.setTidalMenuContentId(menuId);
			content.setTitle(mContext.getString(menuList.get(i).getNameResourceId()));
			content.setSourceDevice(getDevice());
			content.setIsFolder(true);
			content.setState(Content.State.GOT);
			mContents.add(content);
			mBrowseCurrentCount++;
		}

		// Same cancel rule as for the fixed menus: reset the count so a restart rebuilds the whole
		// list.
		if (mCancel) {
			mBrowseCurrentCount = 0;
			mContents = null;
		} else {
			notifyResults(NOTIFY_CONTENT_LIST, mBrowseCurrentCount, total, mContents);
		}
	}

	/**
	 * Any null argument adds nothing and leaves mBrowseCount unchanged.
	 */
	private void createMenuList(BrowserParameter parameter, Device device,
								JSONArray jsonArray, List<Content> contents, TidalContentBrowseCount count) {
		if (parameter == null ||
			device == null ||
			jsonArray == null ||
			contents == null ||
			count == null) {
			return;
		}

		TidalServerResponseParser.createMenuList(parameter, device, jsonArray, contents, count);
	}

	/**
	 * Chooses a parser by content id. Exact ids under each section prefix select playlist, album
	 * or track parsing, and an id matching none of its section's entries adds nothing. Ids without
	 * a known prefix are treated as a selected playlist or album whose tracks are listed. A null
	 * context or any other null argument adds nothing.
	 */
	private void createContentList(BrowserParameter parameter, Context context, Device device,
								   JSONObject jsonObject, List<Content> contents, TidalContentBrowseCount count) {
		if (parameter == null ||
			context == null ||
			device == null ||
			jsonObject == null ||
			contents == null ||
			count == null) {
			return;
		}
		String contentId = parameter.getContent().getContentId();
		if (contentId == null) {
			return;
		}
		if (contentId.startsWith("tidalleaf01")) {
			// "What's New"
			if ("tidalleaf01010100".equals(contentId) ||
				"tidalleaf01010200".equals(contentId) ||
				"tidalleaf01010300".equals(contentId) ||
				"tidalleaf01010400".equals(contentId)) {
				TidalServerResponseParser.createPlaylistContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf01020100".equals(contentId) ||
				"tidalleaf01020200".equals(contentId) ||
				"tidalleaf01020300".equals(contentId) ||
				"tidalleaf01020400".equals(contentId)) {
				TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf01030100".equals(contentId) ||
				"tidalleaf01030200".equals(contentId) ||
				"tidalleaf01030300".equals(contentId)) {
				TidalServerResponseParser.createTrackContent(parameter, context, device, jsonObject, contents, count);
				return;
			}
			return;
		}
		if (contentId.startsWith("tidalleaf02")) {
			// "Rising"
			if ("tidalleaf02010000".equals(contentId)) {
				TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf02020000".equals(contentId)) {
				TidalServerResponseParser.createTrackContent(parameter, context, device, jsonObject, contents, count);
				return;
			}
			return;
		}
		if (contentId.startsWith("tidalleaf03")) {
			// "Discovery"
			if ("tidalleaf03010000".equals(contentId)) {
				TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf03020000".equals(contentId)) {
				TidalServerResponseParser.createTrackContent(parameter, context, device, jsonObject, contents, count);
				return;
			}
			return;
		}
		// Every id under this prefix is a mood, so one parser serves all of them.
		if (contentId.startsWith("tidalleaf04")) {
			// "Mood"
			TidalServerResponseParser.createPlaylistContent(parameter, device, jsonObject, contents, count);
			return;
		}
		if (contentId.startsWith("tidalleaf05")) {
			// "Genre"
			createGenreContent(parameter, context, device, jsonObject, contents, count);
			return;
		}
		if (contentId.startsWith("tidalleaf06")) {
			// "My Music"
			if ("tidalleaf06010100".equals(contentId)) {
				// My Music/Playlists/My Playlists
				TidalServerResponseParser.createPlaylistContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf06010200".equals(contentId)) {
				// My Music/Playlists/My Favorite Playlists
				TidalServerResponseParser.createMyFavoritePlaylistContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf0602".equals(contentId)) {
				// My Music/Artists
				TidalServerResponseParser.createMyMusicArtistContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf0603".equals(contentId)) {
				// My Music/Albums
				TidalServerResponseParser.createMyMusicAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf0604".equals(contentId)) {
				// My Music/Tracks
				TidalServerResponseParser.createMyMusicTrackContent(parameter, context, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf06020001".equals(contentId)) {
				// My Music Artist/Albums
				TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf06020002".equals(contentId)) {
				// My Music Artist/Toptracks
				TidalServerResponseParser.createTrackContent(parameter, context, device, jsonObject, contents, count);
				return;
			}
			return;
		}
		if (contentId.startsWith("tidalleaf08")) {
			// "Masters"
			if ("tidalleaf08010000".equals(contentId)) {
				TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
				return;
			}
			if ("tidalleaf08020000".equals(contentId)) {
				TidalServerResponseParser.createPlaylistContent(parameter, device, jsonObject, contents, count);
				return;
			}
			return;
		}

		// track list of selected Playlist or Album
		TidalContentType contentType = getBrowserParameter().getContent().getTidalContentType();
		if ((contentType == TidalContentType.PLAYLISTS)
				|| (contentType == TidalContentType.FAVORITE_PLAYLISTS)
				|| (contentType == TidalContentType.MY_PLAYLISTS)) {
			TidalServerResponseParser.createPlaylistTrackContent(parameter, context, device, jsonObject, contents, count);
		} else if ((contentType == TidalContentType.ALBUMS) || (contentType == TidalContentType.ARTISTS_ALBUMS)) {
			TidalServerResponseParser.createAlbumTrackContent(parameter, context, device, jsonObject, contents, count);
		}
	}

	/**
	 * Uses the 15-character prefixes that createGenreThirdHierarchyMenu builds. The genre id after
	 * them does not affect the choice.
	 */
	private void createGenreContent(BrowserParameter parameter, Context context, Device device,
									JSONObject jsonObject, List<Content> contents, TidalContentBrowseCount count) {
		String contentId = parameter.getContent().getContentId();
		if (contentId.startsWith("tidalleaf050001")) {
			// "Genre/Playlists";
			TidalServerResponseParser.createPlaylistContent(parameter, device, jsonObject, contents, count);
			return;
		}
		if (contentId.startsWith("tidalleaf050002")) {
			// "Genre/Albums";
			TidalServerResponseParser.createAlbumContent(parameter, device, jsonObject, contents, count);
			return;
		}
		if (contentId.startsWith("tidalleaf050003")) {
			// "Genre/Tracks";
			TidalServerResponseParser.createTrackContent(parameter, context, device, jsonObject, contents, count);
			return;
		}
	}

	/**
	 * Runs on the worker. One count request first gives totals for all kinds; then each kind is
	 * paged in SEARCH_KIND order until its count is reached. A null key reports a search error.
	 */
	private void searchTidalContents(String key) {
		if (key == null) {
			notifyErrorTidalSearch();
			return;
		}

		int searchKindNum = TidalConstantData.SEARCH_KIND.size();

		// Done once per search. A restart finds the counts already set and resumes at mSearchIndex
		// and mSearchCurrentCount.
		if (mContentsSearchCount == null) {
			mContentsSearchCount = new TidalContentSearchCount();

			// Create request URL("searchKind's maxContent only")
			StringBuilder searchKinds = new StringBuilder();
			// Builds a comma-separated list with no trailing comma, e.g. kinds A and B give "A,B".
			for (int i = 0; i < searchKindNum; i++) {
				// Join each searchKind strings into one string
				searchKinds.append(TidalConstantData.SEARCH_KIND.get(i));
				if(i != searchKindNum-1) {
					searchKinds.append(",");
				}
			}
			String requestUrl = createSearchTidalContentsUrl(true, key, searchKinds.toString());
			// The count URL has no offset parameter, so the offset argument is not used. A failure
			// here reports a search error without retrying.
			if (requestContentGet(requestUrl,0) != 0) {
				notifyErrorTidalSearch();
				return;
			}

			// get servers response(searchKind's maxContent data)
			JSONObject responseData = mBrowseHttpCommunication.getResponseData();
			TidalServerResponseParser.getContentsSearchCount(responseData, mContentsSearchCount);
			mBrowseHttpCommunication.setResponseData(null);
			// The overall total across kinds becomes the expected end for progress notifications.
			mBrowseCount.setMaxCount(mContentsSearchCount.getTotalContentsCount());
		}

		// searchKinds(tracks・albums・artists・playlists)
		int maxCount = mContentsSearchCount.getMaxCount(TidalConstantData.SEARCH_KIND.get(mSearchIndex));
		// total covers all kinds. For example, 45 tracks and 10 albums give 55.
		// mBrowseCurrentCount runs across kinds while mSearchCurrentCount restarts at 0 for each
		// kind. A restart keeps the total as lowered by an early empty page.
		int total = mBrowseCount.getMaxCount();

		Device device = getDevice();
		// Built for the current kind only on the first call; afterwards it is rebuilt each time
		// the kind changes.
		if (mBrowseContentUrl == null) {
			mBrowseContentUrl = createSearchTidalContentsUrl(false, key,
					TidalConstantData.SEARCH_KIND.get(mSearchIndex));
		}

		while (true) {
			mContents = new ArrayList<>();

			JSONObject responseData = null;
			int ret = 0;

			// Read on each pass because mSearchIndex moves when a kind is finished.
			String searchKind = TidalConstantData.SEARCH_KIND.get(mSearchIndex);

			// Up to 4 attempts
			for (int i = 0; i < 4; i++) {
				// The offset is counted within the current kind, not across all kinds.
				ret = requestContentGet(mBrowseContentUrl, mSearchCurrentCount);
				if (ret == 0) {
					if (mCancel) {
						mContents = null;
						break;
					}
					responseData = mBrowseHttpCommunication.getResponseData();
					if (responseData == null) {
						continue;
					}
				} else {
					// communication failure
					if (mCancel) {
						break;
					}
					continue;
				}

				createSearchContents(searchKind, maxCount,
						mSearchCurrentCount, device, responseData, mContents, mBrowseCount);

				List<Content> insertContents = mContents;
				int size = mBrowseCount.getBrowseCount();
				// An empty page ends this kind early; the totals drop to what was received.
				if (size == 0 && mSearchCurrentCount < maxCount) {
					// For example, tracks expected 45 with 40 received, then an empty page: total
					// 55 becomes 50 and maxCount becomes 40, so the check below moves to the next
					// kind.
					total -= maxCount - mSearchCurrentCount;
					mBrowseCount.setMaxCount(total);
					maxCount = mSearchCurrentCount;
				}
				mSearchCurrentCount += size;
				mBrowseCurrentCount += size;
				// Perform. Notify search results.
				notifyResults(NOTIFY_CONTENT_LIST, mBrowseCurrentCount, total, insertContents);
				break;
			}

			mBrowseHttpCommunication.setResponseData(null);

			if (mCancel) {
				break;
			}

			// Same code handling as browsing, except that the general case reports a search error.
			if (ret != 0) {
				if (ret == 3) {
					notifyErrorTimeout();
				} else if (ret == 5) {
					notifyErrorWifiOff();
				} else {
					notifyErrorTidalSearch();
				}
				break;
			}
			// A kind with a count of 0 still gets one request at offset 0. Its empty page changes
			// nothing, and the kind is passed here.
			if (mSearchCurrentCount >= maxCount) {
				mSearchIndex++;
				mSearchCurrentCount = 0;
				// Past the last kind no URL is built, and the check below ends the loop.
				if(mSearchIndex < searchKindNum) {
					String nextSearchKind = TidalConstantData.SEARCH_KIND.get(mSearchIndex);
					maxCount = mContentsSearchCount.getMaxCount(nextSearchKind);
					mBrowseContentUrl = createSearchTidalContentsUrl(false, key, nextSearchKind);
				}
			}
			//all content search is done
			if(mSearchIndex == searchKindNum) {
				break;
			}
		}

	}

	/**
	 * Picks the parser by kind name. An unknown kind or any null argument adds nothing.
	 */
	private void createSearchContents(String searchKind, int maxCount, int searchCurrentCount,
			Device device, JSONObject jsonObject, List<Content> contents, TidalContentBrowseCount count) {
		if (searchKind == null ||
			device == null ||
			jsonObject == null ||
			contents == null ||
			count == null) {
			return;
		}

		if ("TRACKS".equals(searchKind)) {
			TidalServerResponseParser.createSearchTrackContent(
					maxCount, searchCurrentCount,
					device, jsonObject, contents, count);
		} else if ("ALBUMS".equals(searchKind)) {
			TidalServerResponseParser.createSearchAlbumContent(
					maxCount, searchCurrentCount,
					device, jsonObject, contents, count);
		} else if ("ARTISTS".equals(searchKind)) {
			TidalServerResponseParser.createSearchArtistContent(
					maxCount, searchCurrentCount,
					device, jsonObject, contents, count);
		} else if ("PLAYLISTS".equals(searchKind)) {
			TidalServerResponseParser.createSearchPlaylistContent(
					maxCount, searchCurrentCount,
					device, jsonObject, contents, count);
		}
	}

	/**
	 * Ids with a section prefix use that section's builder; other ids are treated as a playlist or
	 * album id, chosen by content type. A null result makes requestContentGet return 1, which
	 * browseFirst reports as a general error after its attempts.
	 */
	private String createBrowseTidalContentsUrl(String contentId, String parentId, TidalContentType type) {
		String url = null;
		if (contentId == null) {
			return null;
		}
		if (contentId.startsWith("tidalleaf01")) {
			// "What's New"
			url = createBrowseWhatsNewContentsUrl(contentId);
		} else if (contentId.startsWith("tidalleaf02")) {
			// "Rising"
			url = createBrowseTidalRisingContentsUrl(contentId);
		} else if (contentId.startsWith("tidalleaf03")) {
			// "Discovery"
			url = createBrowseTidalDiscoveryContentsUrl(contentId);
		} else if (contentId.startsWith("tidalleaf04")) {
			// "Mood"
			url = createBrowsePlaylistContentsUrl(contentId);
		} else if (contentId.startsWith("tidalleaf05")) {
			// "Genre"
			url = createBrowseGenreContentsUrl(contentId);
		} else if (contentId.startsWith("tidalleaf06")) {
			// "My Music"
			url = createBrowseMyMusicContentsUrl(contentId, parentId);
		} else if (contentId.startsWith("tidalleaf08")) {
			// "Masters"
			url = createBrowseMastersContentURL(contentId);
		} else if ((type == TidalContentType.PLAYLISTS) ||
					(type == TidalContentType.FAVORITE_PLAYLISTS) ||
					(type == TidalContentType.MY_PLAYLISTS)) {
			// "Track List of Selected Playlist"
			url = createBrowsePlaylistTrackUrl(contentId);
		} else if ((type == TidalContentType.ALBUMS) || (type == TidalContentType.ARTISTS_ALBUMS)) {
			// "Track List of Selected Album"
			url = createBrowseAlbumTrackUrl(contentId);
		}
		return url;
	}

	/**
	 * Matches exact ids only. The ids ending in 0400 use the masters builder, which sends a
	 * session id header instead of the token; any other id gives null.
	 */
	private String createBrowseWhatsNewContentsUrl(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		StringBuilder url = new StringBuilder("v1");
		if ("tidalleaf01010100".equals(baseContentId)) {
			url.append("/featured/new/playlists");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01010200".equals(baseContentId)) {
			url.append("/featured/recommended/playlists");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01010300".equals(baseContentId)) {
			url.append("/featured/exclusive/playlists");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01010400".equals(baseContentId)) {
			return createBrowseMqaMastersContentUrl(
					"/master/recommended/playlists");
		}

		if ("tidalleaf01020100".equals(baseContentId)) {
			url.append("/featured/new/albums");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01020200".equals(baseContentId)) {
			url.append("/featured/recommended/albums");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01020300".equals(baseContentId)) {
			url.append("/featured/top/albums");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01020400".equals(baseContentId)) {
			return createBrowseMqaMastersContentUrl(
					"/master/recommended/albums");
		}

		if ("tidalleaf01030100".equals(baseContentId)) {
			url.append("/featured/new/tracks");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01030200".equals(baseContentId)) {
			url.append("/featured/recommended/tracks");

			return createBrowseContentsURL(url.toString(), true);
		}

		if ("tidalleaf01030300".equals(baseContentId)) {
			url.append("/featured/top/tracks");

			return createBrowseContentsURL(url.toString(), true);
		}

		return null;
	}

	private String createBrowseTidalRisingContentsUrl(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		// Both Rising entries are paged.
		boolean paging = true;
		StringBuilder url = new StringBuilder("v1");
		url.append("/rising/new/");
		if ("tidalleaf02010000".equals(baseContentId)) {
			url.append("albums");
		} else if ("tidalleaf02020000".equals(baseContentId)) {
			url.append("tracks");
		} else {
			return null;
		}

		return createBrowseContentsURL(url.toString(), paging);
	}

	private String createBrowseTidalDiscoveryContentsUrl(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		boolean paging = true;
		StringBuilder url = new StringBuilder("v1");
		url.append("/discovery/new/");
		if ("tidalleaf03010000".equals(baseContentId)) {
			url.append("albums");
		} else if ("tidalleaf03020000".equals(baseContentId)) {
			url.append("tracks");
		} else {
			return null;
		}

		return createBrowseContentsURL(url.toString(), paging);
	}

	private String createBrowsePlaylistContentsUrl(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		// The mood list itself is fetched in one unpaged request; only a mood's playlists are
		// paged.
		boolean paging = false;
		StringBuilder url = new StringBuilder("v1");
		url.append("/moods");
		if ("tidalleaf04".equals(baseContentId)) {
			// root moods setup
			return createBrowseContentsURL(url.toString(), paging);
		} else if (baseContentId.startsWith("tidalleaf04")) {
			// Everything after the 11-character "tidalleaf04" is the mood id, e.g.
			// "tidalleaf04Party" gives "Party".
			String searchMoodId = baseContentId
					.substring(11);

			url.append("/");
			url.append(searchMoodId);
			url.append("/playlists");

			paging = true;
			return createBrowseContentsURL(url.toString(), paging);
		} else {
			return null;
		}
	}

	private String createBrowseGenreContentsUrl(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		boolean paging = false;
		StringBuilder url = new StringBuilder("v1");
		url.append("/genres");
		if (baseContentId.startsWith("tidalleaf050001")) {
			// Genre/Playlists
			String searchGenreId = baseContentId
					.substring(15);
			url.append("/");
			url.append(searchGenreId);
			url.append("/playlists");

			paging = true;
		} else if (baseContentId.startsWith("tidalleaf050002")) {
			// Genre/Albums
			String searchGenreId = baseContentId
					.substring(15);
			url.append("/");
			url.append(searchGenreId);
			url.append("/albums");

			paging = true;
		} else if (baseContentId.startsWith("tidalleaf050003")) {
			// Genre/TopTracks
			String searchGenreId = baseContentId
					.substring(15);
			url.append("/");
			url.append(searchGenreId);
			url.append("/tracks");

			paging = true;
		} else if (baseContentId.startsWith("tidalleaf05")) {
			// root genre setup
			return createBrowseContentsURL(url.toString(), paging);
		} else {
			return null;
		}

		return createBrowseContentsURL(url.toString(), paging);
	}

	/**
	 * Maps a My Music id to a path. User entries go through the one-argument overload, the artist
	 * entries through the artist builder with parentId, and unknown ids give null.
	 */
	private String createBrowseMyMusicContentsUrl(String contentId, String parentId) {
		if (contentId == null) {
			return null;
		}

		StringBuilder url = new StringBuilder();
		if ("tidalleaf06010100".equals(contentId)) {
			url.append("/playlists");
			return createBrowseMyMusicContentsUrl(url.toString());
		}
		if ("tidalleaf06010200".equals(contentId)) {
			url.append("/favorites/playlists");
			return createBrowseMyMusicContentsUrl(url.toString());
		}
		if ("tidalleaf0602".equals(contentId)) {
			url.append("/favorites/artists");
			return createBrowseMyMusicContentsUrl(url.toString());
		}
		if ("tidalleaf0603".equals(contentId)) {
			url.append("/favorites/albums");
			return createBrowseMyMusicContentsUrl(url.toString());
		}
		if ("tidalleaf0604".equals(contentId)) {
			url.append("/favorites/tracks");
			return createBrowseMyMusicContentsUrl(url.toString());
		}
		if ("tidalleaf06020001".equals(contentId)) {
			url.append("/albums");
			return createBrowseMyMusicArtistURL(parentId, url.toString());
		}
		if ("tidalleaf06020002".equals(contentId)) {
			url.append("/toptracks");
			return createBrowseMyMusicArtistURL(parentId, url.toString());
		}

		return null;
	}

	/**
	 * Adds the login's country code and, when paging, a limit of 20 and an empty offset for
	 * requestContentGet to fill. The header map is reset to hold only the user token.
	 */
	private String createBrowseContentsURL(String urlString, boolean paging) {
		if (urlString == null) {
			return null;
		}

		TidalManager tidalManager = TidalManager.getInstance();

		// https://api.tidal.com/v1/moods
		// https://api.tidal.com/v1/moods/Party/playlists
		StringBuilder url = new StringBuilder("https://api.tidal.com/");
		url.append(urlString);
		url.append("?countryCode=");
		url.append(tidalManager.getLoginInfo().getCountryCode());
		if (paging) {
			url.append("&limit=20");
			url.append("&offset=");
		}

		// Create request header
		mHttpHeaderData = new HashMap<>();
		mHttpHeaderData.put("X-Tidal-Token", tidalManager.getUserToken());

		return url.toString();
	}

	/**
	 * Tracks of a playlist come in playlist index order, 20 per page, using the session id header
	 * rather than the token.
	 */
	private String createBrowsePlaylistTrackUrl(String playlistId) {
		//https://api.tidal.com/v1/playlists/{playlistId}/items?order=INDEX&orderDirection=ASC&countryCode={GB}&limit=20&offset={0}

		if (playlistId == null) {
			return null;
		}

		TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
		String countryCode = info.getCountryCode();

		// Create request header
		mHttpHeaderData = new HashMap<>();
		mHttpHeaderData.put("X-Tidal-SessionId", info.getSessionId());
		
		StringBuilder url = new StringBuilder("https://api.tidal.com/");
		url.append("v1/playlists/");
		url.append(playlistId);
		url.append("/items?order=INDEX&orderDirection=ASC");
		url.append("&countryCode=");
		url.append(countryCode);
		url.append("&limit=20");
		url.append("&offset=");
		
		return url.toString();
	}

	private String createBrowseAlbumTrackUrl(String albumId) {
		// https://api.tidal.com/v1/albums/{albumId}/tracks?countryCode={GB}&limit=20&offset={0}

		if (albumId == null) {
			return null;
		}

		TidalManager tidalManager = TidalManager.getInstance();
		TidalLoginInfo info = tidalManager.getLoginInfo();
		String countryCode = info.getCountryCode();

		// Create request header
		mHttpHeaderData = new HashMap<>();
		// Album tracks use the user token header, like the catalogue lists.
		mHttpHeaderData.put("X-Tidal-Token", tidalManager.getUserToken());

		StringBuilder url = new StringBuilder("https://api.tidal.com/v1/albums/");
		url.append(albumId);
		url.append("/tracks");
		url.append("?countryCode=");
		url.append(countryCode);
		url.append("&limit=20");
		url.append("&offset=");

		return url.toString();
	}

	/**
	 * Places the given path after the logged-in user's id, orders by date descending, and sends
	 * the session id header.
	 */
	private String createBrowseMyMusicContentsUrl(String urlString) {
		// https://api.tidal.com/v1/users/{userId}/favorites/albums?order=DATE&orderDirection=DESC&countryCode=GB&limit=20&offset={0}

		if (urlString == null) {
			return null;
		}

		TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
		String userId = info.getUserAuthenticationId();
		String countryCode = info.getCountryCode();

		// Create request header
		mHttpHeaderData = new HashMap<>();
		mHttpHeaderData.put("X-Tidal-SessionId", info.getSessionId());

		// https://api.tidal.com/v1/users/{userId}/favorites/albums?order=DATE&orderDirection=DESC&countryCode=GB&limit=20&offset={0}
        StringBuilder url = new StringBuilder("https://api.tidal.com/v1/users/");
        url.append(userId);
		url.append(urlString);
        url.append("?order=DATE&orderDirection=DESC");
        url.append("&countryCode=");
        url.append(countryCode);
		url.append("&limit=20");
		url.append("&offset=");

        return url.toString();
    }

	/**
	 * Needs the artist's id as parentId; a null one gives null, which browseFirst reports as a
	 * general error.
	 */
	private String createBrowseMyMusicArtistURL(String parentId, String urlString) {
		// https://api.tidal.com/v1/artists/{parentId}{urlString}?order=DATE&orderDirection=DESC&countryCode={GB}&limit=20&offset={0}

        if (parentId == null || urlString == null) {
            return null;
        }

        TidalManager tidalManager = TidalManager.getInstance();
        String countryCode = tidalManager.getLoginInfo().getCountryCode();

        // Create request header
		mHttpHeaderData = new HashMap<>();
		mHttpHeaderData.put("X-Tidal-Token", tidalManager.getUserToken());

		// https://api.tidal.com/v1/artists/{artistId}/albums?order=DATE&orderDirection=DESC&countryCode={GB}&limit=20&offset={0}
        StringBuilder url = new StringBuilder("https://api.tidal.com/v1/artists/");
		url.append(parentId);
		url.append(urlString);
		url.append("?order=DATE&orderDirection=DESC");
        url.append("&countryCode=");
        url.append(countryCode);
		url.append("&limit=20");
		url.append("&offset=");

        return url.toString();
    }

	/**
	 * Matches exact ids only; any other id gives null.
	 */
	private String createBrowseMastersContentURL(String baseContentId) {
		if (baseContentId == null) {
			return null;
		}

		String url = null;
		if (baseContentId.equals("tidalleaf08010000")) {
			url = createBrowseMqaMastersContentUrl("/master/recommended/albums");
		} else if (baseContentId.equals("tidalleaf08020000")) {
			url = createBrowseMqaMastersContentUrl("/master/recommended/playlists");
		}
		return url;
	}

	/**
	 * Serves every masters request and two What's New entries: 20 per page with the session id
	 * header.
	 */
	private String createBrowseMqaMastersContentUrl(String path) {
		// https://api.tidal.com/v1/master/recommended/albums?countryCode=GB&limit=20&offset=0

		if (path == null) {
			return null;
		}

		TidalLoginInfo info = TidalManager.getInstance().getLoginInfo();
		String countryCode = info.getCountryCode();

		// Create request header
		mHttpHeaderData = new HashMap<>();
		mHttpHeaderData.put("X-Tidal-SessionId", info.getSessionId());

		StringBuilder url = new StringBuilder("https://api.tidal.com/v1");
		url.append(path);
		url.append("?countryCode=");
		url.append(countryCode);
		url.append("&limit=20");
		url.append("&offset=");

		return url.toString();
	}

	/**
	 * With the count flag set, it asks for limit 0 across all kinds at once, with no offset.
	 * Otherwise it builds one kind with 20 per page and an offset placeholder. The key is
	 * URL-encoded as UTF-8, and an encoding failure gives null.
	 */
	private String createSearchTidalContentsUrl(boolean gotNumOfContentsUrl, String key, String searchKinds) {

		if ((key == null) || (searchKinds == null)) {
			return null;
		}

		String encodedKey;
		try {
			encodedKey = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		TidalManager tidalManager = TidalManager.getInstance();
		StringBuilder url = new StringBuilder("https://api.tidal.com/");
		url.append("v1");
		url.append("/search/?query=");
		url.append(encodedKey);

		if (gotNumOfContentsUrl) {
			url.append("&limit=0&countryCode=");
			url.append(tidalManager.getLoginInfo().getCountryCode());
			url.append("&types=");
			url.append(searchKinds);
		} else {
			// https://api.tidal.com/v1/search/?query=Beethoven&countryCode=GB&types=ALBUMS&limit=20&offset=40
			url.append("&countryCode=");
			url.append(tidalManager.getLoginInfo().getCountryCode());
			url.append("&types=");
			url.append(searchKinds);
			url.append("&limit=20");
			url.append("&offset=");
		}

		// Create request header(shared with NumOfContentsUrl)
		if (mHttpHeaderData == null) {
			mHttpHeaderData = new HashMap<>();
			mHttpHeaderData.put("X-Tidal-Token", tidalManager.getUserToken());
		}

		return url.toString();
	}

	/**
	 * Returns 1 for a null URL without connecting; otherwise it returns the code from
	 * connectTidalServer, where callers treat 0 as success, 3 as a timeout and 5 as Wi-Fi off. The
	 * reply is left in mBrowseHttpCommunication for the caller to read.
	 */
	private int requestContentGet(String url, int offset) {
		if (url == null) {
			return 1;
		}

		String newUrl;
		// Only paged URLs end with the empty offset, e.g. "...&offset=" with 40 becomes
		// "...&offset=40". Unpaged URLs are sent unchanged.
		if (url.endsWith("&offset=")) {
			newUrl = new StringBuilder(url).append(Integer.toString(offset)).toString();
		} else {
			newUrl = url;
		}

		// HTTPS is chosen from the URL scheme, and every builder here produces an https URL.
		boolean httpsMode = newUrl.startsWith("https://");
		return mBrowseHttpCommunication.connectTidalServer(httpsMode, "GET",
				newUrl, mHttpHeaderData, null);
	}

}
