/*
 * Runs a three-stage UPnP content search (artists, then albums, then tracks) under one container,
 * shows the results in a list or a grid, and lets the user pick songs and put them into the play
 * queue. onCreate reads the arguments and starts the ARTIST stage through a ContentSearcher.
 * mBrowserListener takes each page, adds a heading once per stage and appends the rows to the
 * adapter. When a stage's reported index reaches its total, it starts the next stage's criteria
 * string, until TRACK is done. Scrolling near the end asks for more pages, and AllSearcher fetches
 * every result before a play-all, a select-all add or a typed query is applied. USB paging is
 * paused and resumed through mCancelUsbBrowse, driven by the lifecycle, the playback wait-dialog
 * callbacks and child-folder back presses.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.AllSearcher;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentSearcher;
import com.zennolor.avc.diga.techapp.content.LabelContent;
import com.zennolor.avc.diga.techapp.content.SearcherParameter;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own listener for list clicks, long clicks, buttons, scrolling and both
 * dialog types, so every callback reads and writes the same fields. mIsAddMode decides whether a
 * tap on a song toggles its selection or opens the add-queue dialog.
 */
public class SelectSongContentSearchFragment extends Fragment 
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, AddQueueDialogFragment.OnAddQueueDialogListener, 
    AbsListView.OnScrollListener, OkCancelDialogFragment.OnOkCancelDialogListener {
    
    /**
     * Argument key
     */
    public final static String ARG_CONTENT = "content";
    /**
     * ARG_SEARCH_TYPE holds a Browser.SearchType and is passed on to child folders.
     * ARG_NEED_SEARCH holds a Boolean that, together with the device type, decides whether the
     * search bar is shown. ARG_SEARCH_QUERY is the text placed inside every stage's criteria
     * string.
     */
    public final static String ARG_SEARCH_TYPE = "search_type";
    public final static String ARG_NEED_SEARCH = "need_search";
    public final static String ARG_SEARCH_QUERY = "search_query";

    /**
     * Dialog Tag ID
     */
    private static final String ADD_QUEUE_DIALOG_TAG = "add_queue_dialog_tag";
    private static final int QUEUE_CONTENTS_LIMIT = 2500;
    private static final String CANNOT_GET_INFORMATION_DIALOG_TAG_1 = "cannot_get_information_dialog_tag_1";
    /**
     * These two tags tell the move-to-other-folder confirmations apart in onClickDialogOk. Both
     * stop playback when confirmed; PREV then leaves this fragment, and NEXT opens the folder held
     * in mNextContent.
     */
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV = "ms_79_move_to_other_folder_prev";
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT = "ms_79_move_to_other_folder_next";
    /**
     * Tag of the clear-queue question asked when backing out of the USB root with a non-empty
     * queue. Confirming clears the queue and then calls backToPrevFolder instead of replaying a
     * queue add.
     */
    private static final String TAG_BACK_USB_CLEAR_QUEUE = "back_usb_clear_queue";
    /**
     * Tags that mark this fragment as a root. isRootFragment compares getTag() with them, and the
     * USB tag also changes what back and sendPrevFolderUsb do.
     */
    public static final String DMS_ROOT_FRAGMENT_TAG = "dms_root_fragment_tag";
    public static final String SELF_ROOT_FRAGMENT_TAG = "self_root_fragment_tag";
    public static final String USB_ROOT_FRAGMENT_TAG = "usb_root_fragment_tag";

    /**
     * control value
     */
    private static final int SEARCH_TEXT_MAX = 32;

    /**
     * Id of the chosen queue button, remembered while a confirmation dialog or a full fetch is
     * pending. onClickDialogOk and mAddAllListener use it to replay the add with the same choice
     * afterwards.
     */
    private int mSelectQueueMenu;
    private ListView mAlphaTabView;
    /**
     * Either the grid (content_tile) or the list (content_list) from the layout, whichever
     * switchViewMode last chose. It is null until the first switch, which is why callers test it
     * before reading the first visible position.
     */
    AbsListView mSelectSongListView;
    SelectSongDragController mSelectSongDragController;
    /**
     * mAllSearcher fetches every result for play-all and the select-all add, while
     * mAllSearcherForSearch does so for a submitted query. onDestroy finishes both.
     */
    private AllSearcher mAllSearcher;
    private AllSearcher mAllSearcherForSearch;
    private TextView mTitleText;

    private SelectSongContentSearchFragmentListener mListener;
    private SearchView mSearchView;
    private SelectSongContentSearchAdapter mAdapter;
    private ImageButton mBackButton;
    private ImageButton mAddButton;
    private ImageButton mTiledButton;
    private Button mSelectAllButton;
    private Button mCheckModeCancelButton;
    private Button mNextButton;
    private Button mPlayNextButton;
    private Button mPlayLastButton;
    private Button mAddModeCancelButton;
    private View mTopMenu;
    private View mCheckModeMenu;
    private View mAddModeMenu;
    /**
     * Container being searched, replaced from the arguments in onCreate. Its source device decides
     * paging, index, song-info and alpha-tab behaviour, and its content id scopes each
     * SearcherParameter.
     */
    private Content mContent = new Content();
    /**
     * Song row tapped outside add mode, and its adapter position. They are kept for the add-queue
     * dialog's answer; playAllNow lowers mClickPosition in place while it skips non-song rows.
     */
    private Content mClickContent;
    private int mClickPosition;
    private QueueManager mQueueManager;
    private ImageButton mPlayingButton;
    private TextView mNowPlayingTextView;

    // start unique for searching
    private Browser.SearchType mSearchType = Browser.SearchType.TRACK;
    /**
     * Set from ARG_NEED_SEARCH; the search bar appears only when this is true and the source is
     * SELF or DMS.
     */
    private boolean mNeedSearch = false;
    private ImageButton mSearchCancel;
    private TextView mSearchNoresView;
    /**
     * Set by onScroll when the list end is reached after browsing has finished and the visible end
     * equals 25000. The next idle scroll state then shows the cannot-indicate dialog.
     */
    private boolean mIsMaxBrowse = false;
    private String mSearchQuery = "";
    private boolean mIsAddMode;
    private boolean mIsSelectAll;
    private ContentSearcher mContentSearcher;
    /**
     * Guards against overlapping page requests. onScroll skips nextSearch while it is true, and
     * each page, error or full fetch clears it.
     */
    private boolean mIsBrowsing;
    /**
     * onScroll ignores every event until a touch scroll or fling has been seen, so scroll
     * callbacks raised by layout alone never request pages. onPause clears it again.
     */
    private boolean mIsUserScrolled;
    /**
     * Set when a page reports browsedIndex at or past totalIndex. After that, onScroll and
     * browseUsb20Contents request no further pages, and closing the search view may reset the
     * filter.
     */
    private boolean mIsFinishedBrowse;

    private ImageButton mWideButton;
    /**
     * Pause flag for USB paging. cancelUsbBrowse sets it, and restartUsbBrowse clears it only
     * while this fragment is the current one in select_song_container.
     */
    private boolean mCancelUsbBrowse;
    /**
     * Last index reported by mBrowserListener, so restartUsbBrowse can resume paging from where it
     * stopped.
     */
    private int mBrowsedIndex;
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Folder tapped while a Technics queue was playing, kept until the NEXT move confirmation is
     * answered.
     */
    private Content mNextContent;
    // end unique for searching

    private View mLayoutView;

    /**
     * Receives the full result set fetched by allSearch for "play all now". The rows are appended
     * to the adapter and then queued by playAllNow. On error it clears the browsing flag, pauses
     * USB paging, closes the wait dialog and shows an error that depends on the device.
     */
    private AllSearcher.AllBrowserListener mAllBrowserListener = new AllSearcher.AllBrowserListener() {

        @Override
        public void onError(int error) {
            mIsBrowsing = false;
            cancelUsbBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(error);
        }

        @Override
        public void onContentAllBrowsed(List<Content> contents) {
            mAdapter.addAll(contents);
            playAllNow();
            mIsBrowsing = false;
        }
    };

    /**
     * Used when select-all is on and play next or play last is pressed on a USB or DMS source. The
     * fetched rows are appended, marked selected and then queued with the remembered
     * mSelectQueueMenu.
     */
    private AllSearcher.AllBrowserListener mAddAllListener = new AllSearcher.AllBrowserListener() {

        @Override
        public void onError(int error) {
            mIsBrowsing = false;
            cancelUsbBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(error);
        }

        @Override
        public void onContentAllBrowsed(List<Content> contents) {
            mAdapter.addAll(contents);
            // Marking the fetched rows selected lets getCheckContent, called from addSelectSong,
            // collect them together with the rows already selected.
            setAllSelected(true, contents);
            onAddQueueButton(mSelectQueueMenu);
            mIsBrowsing = false;
        }

    };

    /**
     * Handles paged results for every stage of the search. The same listener serves all three
     * stages, because each new stage is started with firstSearch on the same mContentSearcher.
     */
    private BrowserListener mBrowserListener = new BrowserListener() {

        @Override
        public void onGetFolderMusicInfo(int arg0, int arg1, List<Content> arg2, boolean arg3) {
            // do nothing
        }

        @Override
        public void onError(int error) {
            mIsBrowsing = false;
            cancelUsbBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(error);
        }

        @Override
        public void onContentBrowsed(int browsedIndex, int totalIndex, List<Content> contents) {
            // The heading order here matches mSearchTypeList (artist, album, track), so
            // mSearchedTypeListIdx selects the right heading for both.
            String[] searchLabelList = {getString(R.string.stg30_search_artist),getString(R.string.stg30_search_album),
                                        getString(R.string.stg30_search_track)};
            // A heading is added only on a stage's first page, and mSearchTypeLabelled keeps later
            // pages of the same stage from adding it again.
            if(!mSearchTypeLabelled[mSearchedTypeListIdx]) {
                mAdapter.addLabel(searchLabelList[mSearchedTypeListIdx]);
                mSearchTypeLabelled[mSearchedTypeListIdx] = true;
            }

            mBrowsedIndex = browsedIndex;

            // The add button is shown as soon as a page contains a non-folder row. The call
            // returns at once on a null page or when the button is already visible.
            SelectSongContentSearchFragment.this.showAddButton(contents);

            if (contents != null) {
                // New rows take the current select-all state, so a page that arrives while
                // everything is selected arrives selected too.
                SelectSongContentSearchFragment.this.setAllSelected(mIsSelectAll, contents);
            }

            // When the search is inside an artist, an "all songs" row is added before this page's
            // rows; see addArtistAllSongs.
            addArtistAllSongs(contents);
            mAdapter.addAll(contents);
            // The index and the song info are recalculated after each page because both depend on
            // the adapter's full contents and on the device type (SELF only).
            if (needShowIndex()) {
                mAdapter.makeIndex();
            }
            mAdapter.showSongInfo(needShowSongInfo());

            mAdapter.notifyDataSetChanged();

            // A stage is complete once the reported index reaches its total. Example: a page
            // reporting 30 of 30 while on ARTIST (index 0) moves to ALBUM (index 1) and starts a
            // new firstSearch with the album criteria. After TRACK (index 2), the adapter is told
            // browsing has finished and the alpha tab is rebuilt.
            if (browsedIndex >= totalIndex) {
                mIsFinishedBrowse = true;
                synchronized (this) {
                    if(mSearchedTypeListIdx < mSearchTypeList.length -1 ) {
                        mSearchedTypeListIdx++;

                        SearcherParameter parameter;
                        String criteriaString = getSearchCriteriaString(mSearchTypeList[mSearchedTypeListIdx], mSearchQuery);
                        parameter = new SearcherParameter(criteriaString, mSearchType, mContent.getContentId());
                        mContentSearcher.firstSearch(getActivity(), mContent.getSourceDevice(), parameter);
                    } else {
                        mAdapter.finishBrowse();
                        updateAlphaTab();
                    }
                }
            }

            // The browsing flag and the wait dialog are cleared after every page, whether or not
            // it was a stage's last page.
            mIsBrowsing = false;
            mWaitDialogFragment.dismiss();

            // On USB sources this immediately requests the next page while the index is still
            // small; see browseUsb20Contents.
            browseUsb20Contents(browsedIndex);
        }

    };

    /**
     * Only the wait-dialog callbacks act here: USB paging pauses while playback shows its wait
     * dialog and resumes when it closes. The listener is registered in onResume and removed in
     * onPause.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onVolumeChanged(PlaybackError error, boolean isMute, int volume,
                int lock_lv, int audyssety_lv) {
            // do nothing
        }

        @Override
        public void onShowWaitDialog() {
            cancelUsbBrowse();
        }

        @Override
        public void onPlayStateChanged(PlayState state) {
            // do nothing
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
            // do nothing
        }

        @Override
        public void onDismissWaitDialog() {
            restartUsbBrowse();
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int repeatMode) {
            // do nothing
        }

        @Override
        public void onConnectionDevice(boolean isConnected) {
            // do nothing
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean isReconnected) {
            // do nothing
        }

        @Override
        public void onChangedState(boolean arg0) {
            // do nothing
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
            // do nothing
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
            // do nothing
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {
            // do nothing
        }
    };

    /**
     * Runs after the adapter has filtered itself by the query text. It rebuilds the index for SELF
     * sources, resets the menu (which also clears every selection) and rebuilds the alpha tab
     * before it looks at the new count.
     */
    SelectSongContentSearchAdapter.OnFilterFinishListener mFilterFinishListener = new SelectSongContentSearchAdapter.OnFilterFinishListener() {
        
        @Override
        public void onFilterFinished() {
            if (SelectSongContentSearchFragment.this.needShowIndex()) {
                mAdapter.makeIndex();
            }
            SelectSongContentSearchFragment.this.resetMenu();
            SelectSongContentSearchFragment.this.updateAlphaTab();

            // An empty filtered list shows the no-results text and hides the add button. Otherwise
            // the button is shown again only if some row is a song; see showAddButton.
            if(mAdapter.getCount() == 0) {
                mSearchNoresView.setVisibility(View.VISIBLE);
                SelectSongContentSearchFragment.this.hideAddButton();
            } else {
                mSearchNoresView.setVisibility(View.GONE);
                SelectSongContentSearchFragment.this.showAddButton();
            }
        }
    };

    /**
     * Called after a back press on a Technics source below the USB root, once the previous-layer
     * request has been sent.
     */
    public interface SelectSongContentSearchFragmentListener extends EventListener {
        public void onClickBackButton();
    }

    private static final String getSearchCriteriaString(SearchCriteriaType type, String searchQuery) {
        String searchCriteriaString = null;
        // Escape backslashes and quotes so the query stays inside the quoted string
        String escapedQuery = searchQuery == null ? null
                : searchQuery.replace("\\", "\\\\").replace("\"", "\\\"");

        if(type == SearchCriteriaType.ARTIST) {
            searchCriteriaString = "(upnp:class = \"object.container.person.musicArtist\" and dc:title contains \"" + 
                    escapedQuery + "\")";
        } else if(type == SearchCriteriaType.ALBUM) {
            searchCriteriaString = "(upnp:class = \"object.container.album.musicAlbum\" and dc:title contains \"" +
                    escapedQuery + "\")";
        } else if(type == SearchCriteriaType.TRACK) {
            searchCriteriaString = "(upnp:class derivedfrom \"object.item.audioItem\" and " +
                    "@refID exists false and " +
                    "dc:title contains \"" +
                    escapedQuery + "\")";
        }

        return searchCriteriaString;
    }

    /**
     * Search stages, run in the order given by mSearchTypeList.
     */
    private enum SearchCriteriaType {
        ARTIST,
        ALBUM,
        TRACK
    }

    /**
     * Stage order shared by three arrays: this one, mSearchTypeLabelled and the headings in
     * mBrowserListener. mSearchedTypeListIdx indexes all three and only moves forward, from 0 to
     * 2.
     */
    private SearchCriteriaType mSearchTypeList[] = {SearchCriteriaType.ARTIST,SearchCriteriaType.ALBUM,SearchCriteriaType.TRACK};
    private boolean mSearchTypeLabelled[] = {false, false, false};
    private int mSearchedTypeListIdx = 0;

    /**
     * When recreated from saved state, the fragment removes itself instead of restoring the
     * search. Otherwise it reads the arguments and starts the ARTIST stage behind a wait dialog.
     * Without any arguments it returns early, before the mode flags are reset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            mQueueManager = QueueManager.getInstance();

            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }

            // A searcher is created only when the checked keys are present. Otherwise mContent
            // stays a default Content and mContentSearcher stays null, so paging calls have
            // nothing to page.
            if (bundle.containsKey(ARG_CONTENT) &&
                    bundle.containsKey(ARG_SEARCH_TYPE) &&
                    bundle.containsKey(ARG_SEARCH_TYPE) &&
                    bundle.containsKey(ARG_SEARCH_QUERY)) {

                mContent = (Content)getArguments().getSerializable(ARG_CONTENT);
                mSearchType = (Browser.SearchType)getArguments().getSerializable(ARG_SEARCH_TYPE);
                mNeedSearch = (Boolean)getArguments().getSerializable(ARG_NEED_SEARCH);
                mSearchQuery = (String)getArguments().getSerializable(ARG_SEARCH_QUERY);

                mContentSearcher = new ContentSearcher();
                // The listener is set before firstSearch so that even the first page reaches
                // mBrowserListener.
                mContentSearcher.setDeviceListener(mBrowserListener);
                SearcherParameter parameter;
                String criteriaString = getSearchCriteriaString(mSearchTypeList[mSearchedTypeListIdx], mSearchQuery);

                parameter = new SearcherParameter(criteriaString, mSearchType, mContent.getContentId());
                // The wait dialog is shown before the search starts; mBrowserListener and every
                // error path dismiss it.
                mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, this);
                mWaitDialogFragment.show(getFragmentManager(), null);
                mIsBrowsing = true;
                mContentSearcher.firstSearch(getActivity(), mContent.getSourceDevice(), parameter);
            }

            mIsAddMode = false;
            mIsSelectAll = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets and phones inflate different layouts. The phone layout is expected to contain
        // playing_button and now_playing_text, and the tablet layout switch_wide.
        if (UiUtils.isTablet(getActivity())) {
            mLayoutView = inflater.inflate(R.layout.fragment_select_song_content, container, false);
        } else {
            mLayoutView = inflater.inflate(R.layout.fragment_select_song_content_phone, container, false);
        }
        return mLayoutView;
    }

    /**
     * Decides, for DMS sources only, whether the alphabet tab appears, by matching the upper-cased
     * title against two string-array resources. Entries that begin with ^ match as a prefix of the
     * text after the caret; other entries match anywhere. Deny entries are checked first and win.
     * After that, any accept entry returns true, and no match returns false. Example: entry ^AB
     * matches the title "abc" because "ABC" starts with "AB", while the entry AB would also match
     * "cab".
     */
    private boolean isNeedAlphaTab(String title) {
        Device device = mContent.getSourceDevice();
        if (device.getDeviceType() != Device.DeviceType.DMS) {
            return false;
        }

        // Only the title is upper-cased, so a resource entry matches letters only if it is written
        // in upper case.
        String value = title.toUpperCase(Locale.getDefault());
        String[] alphanames = getResources().getStringArray(R.array.filter_alphatab_deny);
        if (alphanames != null) {
            for (String alphaname : alphanames) {
                if (alphaname.charAt(0) == '^') {
                    if (value.startsWith(alphaname.substring(1))) {
                        return false;
                    }
                } else if (value.contains(alphaname)) {
                    return false;
                }
            }
        }
        alphanames = getResources().getStringArray(R.array.filter_alphatab_accept);
        if (alphanames != null) {
            for (String alphaname : alphanames) {
                if (alphaname.charAt(0) == '^') {
                    if (value.startsWith(alphaname.substring(1))) {
                        return true;
                    }
                } else if (value.contains(alphaname)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wires every view, but only on a fresh creation. On restore, or when the content has no
     * source device, it returns early and leaves all view fields null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (savedInstanceState != null) {
            return;
        }
        Device device = mContent.getSourceDevice();
        if (device == null) {
            return;
        }

        mTitleText = (TextView)(view.findViewById(R.id.title_text));
        mTitleText.setText(mContent.getTitle());

        // !(!DMSまたはself) or ！serch（検索条件）
        boolean needSearch = false;
        // The first branch is left empty on purpose so that only SELF and DMS sources can turn the
        // search bar on.
        if( device.getDeviceType() != Device.DeviceType.SELF && 
            device.getDeviceType() != Device.DeviceType.DMS) {
            
        } else if(mNeedSearch) {
            needSearch = true;
        }

        boolean needAlphaTab = isNeedAlphaTab(mContent.getTitle());

        // Phones show a now-playing shortcut, and tablets show the wide-display switch instead.
        // Later code checks isTablet again before it touches either set of views.
        if( !UiUtils.isTablet(getActivity()) ) {
            // not Tablet
            mPlayingButton = (ImageButton)view.findViewById(R.id.playing_button);
            mNowPlayingTextView = (TextView)view.findViewById(R.id.now_playing_text);
            mPlayingButton.setOnClickListener(this);
            mNowPlayingTextView.setOnClickListener(this);
            mPlayingButton.setVisibility(View.VISIBLE);
            mNowPlayingTextView.setVisibility(View.VISIBLE);
        } else {
            mWideButton = (ImageButton)view.findViewById(R.id.switch_wide);
            mWideButton.setOnClickListener(this);
            updateWideButton();
        }
        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mAddButton = (ImageButton)view.findViewById(R.id.add_button);
        mTiledButton = (ImageButton)view.findViewById(R.id.switch_disp);
        mSelectAllButton = (Button)view.findViewById(R.id.select_all_button);
        mCheckModeCancelButton = (Button)view.findViewById(R.id.cancel_button);
        mNextButton = (Button)view.findViewById(R.id.next_button);
        mPlayNextButton = (Button)view.findViewById(R.id.play_next_button);
        mPlayLastButton = (Button)view.findViewById(R.id.play_last_button);
        mAddModeCancelButton = (Button)view.findViewById(R.id.cancel2_button);

        mBackButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mTiledButton.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
        mCheckModeCancelButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPlayNextButton.setOnClickListener(this);
        mPlayLastButton.setOnClickListener(this);
        mAddModeCancelButton.setOnClickListener(this);

        mTopMenu = view.findViewById(R.id.top_menu);
        mCheckModeMenu = view.findViewById(R.id.add_menu);
        mAddModeMenu = view.findViewById(R.id.next_menu);

        // The adapter must exist before switchViewMode, because switchViewMode attaches it to the
        // chosen list and restores the adapter's saved position.
        mAdapter = new SelectSongContentSearchAdapter(getActivity());
        mAdapter.setSearchType(mSearchType);
        mAdapter.setNeeds(needAlphaTab);
        updateGridColumns();
        mAdapter.updateSearchText(mSearchQuery);
        switchViewMode();

        // Initialize the search "Box"
        mSearchView = (SearchView)view.findViewById(R.id.search_text);
        mSearchCancel = (ImageButton)view.findViewById(R.id.search_cancel);
        mSearchNoresView = (TextView)view.findViewById(R.id.search_nores);

        if (mSearchView != null) {
            View searchbar = view.findViewById(R.id.search_bar);
            // The query, close, focus and cancel listeners are attached only when searching is
            // allowed. Otherwise the whole search bar is hidden and those listeners never run.
            if (needSearch) {
                mSearchCancel.setVisibility(View.GONE);
                mSearchCancel.setOnTouchListener(onQueryCancelTouchListener);

                mSearchNoresView.setVisibility(View.GONE);
                mSearchView.setOnQueryTextListener(onQueryTextListener);
                mSearchView.setOnCloseListener(onQueryCloseListener);
                mSearchView.setOnQueryTextFocusChangeListener(onQueryFocusChangeListener);
                mSearchView.setIconifiedByDefault(true);

                searchbar.setVisibility(View.VISIBLE);
            } else {
                searchbar.setVisibility(View.GONE);
            }
        }

        // The alpha tab is set INVISIBLE rather than GONE when not needed. updateAlphaTab checks
        // for VISIBLE, so it never fills a hidden tab.
        mAlphaTabView = (ListView) view.findViewById(R.id.alpha_list);
        if (mAlphaTabView != null) {
            if (needAlphaTab) {
                mAlphaTabView.setVisibility(View.VISIBLE);
            } else {
                mAlphaTabView.setVisibility(View.INVISIBLE);
            }
            mAlphaTabView.setOnItemClickListener(this);
        }

        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area), R.color.white_theme_background_color_2);
        }
        // The SearchView's inner text field is looked up through the framework id
        // android:id/search_src_text, so its text colour can follow the theme together with the
        // title.
        TextView text[] = {mTitleText, (TextView)mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null))};
        for (TextView textItem : text) {
            BackgroundColorUtility.SetColor(textItem, R.color.white_theme_text_color);
        }
        BackgroundColorUtility.SetResource( (View) mBackButton, R.drawable.button_cursor_left, false );
        BackgroundColorUtility.SetResource( mAddButton, R.drawable.btn_home_add, false );
        BackgroundColorUtility.SetResource( mTiledButton, R.drawable.button_home_switch_display, false );
        if( !UiUtils.isTablet(getActivity()) ) {
            BackgroundColorUtility.SetResource( (View) mPlayingButton, R.drawable.button_cursor_right, false );
        }
        if( UiUtils.isTablet(getActivity()) ) {
            BackgroundColorUtility.SetResource( mWideButton, R.drawable.button_home_wide, false );
        }
        // Registers the adapter with BackgroundColorUtility so it is notified when colours change.
        BackgroundColorUtility.SetNotifyDataSetChanged(mAdapter);
    }

    /**
     * Registers for playback callbacks and resumes USB paging, unless playback is currently
     * showing its wait dialog. In that case onDismissWaitDialog resumes paging later.
     */
    @Override
    public void onResume() {
        super.onResume();
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        if (PlaybackManager.getInstance().isShowingWaitDialog()) {
            // not restart
        } else {
            restartUsbBrowse();
        }
    }

    /**
     * Pauses paging and clears the user-scroll flag, so returning to this screen doesn't page
     * until the user scrolls. A target of type SelectSongContentFragment is told to refresh its
     * view mode and wide button, because both flags live on the activity and may have been toggled
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();

        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        cancelUsbBrowse();
        mIsUserScrolled = false;

        Fragment target = this.getTargetFragment();
        if (target instanceof SelectSongContentFragment) {
            ((SelectSongContentFragment) target).switchViewMode();
            ((SelectSongContentFragment) target).updateWideButton();
        }
        hideKeyboard();
    }

    /**
     * Releases resources in order: finish both AllSearchers, remove dialogs that may still be
     * showing, then cancel the content searcher and detach mBrowserListener before dropping it.
     * Last, cleanupView releases the layout's references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAllSearcher != null) {
            mAllSearcher.finishSearch();
        }
        if (mAllSearcherForSearch != null) {
            mAllSearcherForSearch.finishSearch();
        }

        // Ensure no dialog is shown.
        UiUtils.removeFragment(this, ADD_QUEUE_DIALOG_TAG);
        UiUtils.removeFragment(this, CANNOT_GET_INFORMATION_DIALOG_TAG_1);

        if (mContentSearcher != null) {
            mContentSearcher.cancelSearch();
            mContentSearcher.setDeviceListener(null);
            mContentSearcher = null;
        }
        if (mAllSearcher != null) {
            mAllSearcher.setAllBrowserListener(null);
            mAllSearcher = null;
        }
        if (mAllSearcherForSearch != null) {
            mAllSearcherForSearch = null;
        }

        // 余分な参照を除去
        Util.cleanupView(mLayoutView);
    }

    /**
     * Clicks rejected by UiUtils.isEnabledClick(500L) are dropped. Every accepted click first
     * clears the search focus, which hides the keyboard.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        
        hideKeyboard();

        // In the alpha tab, the item id is the row to jump to in the song list. That row is also
        // saved as the adapter's first visible position.
        if (parent == mAlphaTabView) {
            if (mSelectSongListView != null) {
                int row = (int)id;
                mSelectSongListView.setSelection(row);
                mAdapter.saveFirstViewPos(row, true);
            }
            return;
        }
        
        Content content = (Content) parent.getItemAtPosition(position);
        // In add mode, a tap toggles the selection of a song row and does nothing on a folder.
        if (mIsAddMode) {
            if (!content.isFolder()) {
                mAdapter.getItem(position).setSelected(!mAdapter.getItem(position).getSelected());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (content.isFolder()) {
                // Opening a folder while a Technics queue is playing first asks for confirmation.
                // Confirming (tag NEXT) stops playback and opens mNextContent.
                if( mQueueManager.isTechnicsQueue() && PlaybackManager.getInstance().isPlaying() ) {
                    mNextContent = content;
                    showUSBBrowseErrorDialog();
                } else {
                   folderBrowse(content);
                }
            } else {
                // The tapped song and its position are kept, because the dialog's answer arrives
                // later through onClickAddQueueDialog.
                mClickContent = content;
                mClickPosition = position;
                AddQueueDialogFragment fragment = AddQueueDialogFragment.newInstance(this, content.getTitle());
                fragment.show(getFragmentManager(), ADD_QUEUE_DIALOG_TAG);
            }
        }
    }

    /**
     * Drag starts only on tablets in tiled mode, using the album_art view as the drag handle.
     * Returning true consumes the long press there; everywhere else it falls through to the normal
     * click handling.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (UiUtils.isTablet(getActivity())) {
            if( ((TabletActivity)getActivity()).mIsTiledMode ) {
                mSelectSongDragController.performDragBegin(view, position, R.id.album_art);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            // On a tablet, backing out of a root search resets the activity's display mode and
            // refits the grid columns. This runs before, and independently of, the back branches
            // below.
            if (isRootFragment()) {
                if (UiUtils.isTablet(getActivity()) ) {
                    // root seach case; resetDisplayMode
                    ((TabletActivity) getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
                    updateGridColumns();
                }
            }

            // Back has three outcomes, checked in order. The USB root with a non-empty queue asks
            // to clear the queue; a playing Technics queue asks to move to another folder;
            // otherwise the fragment leaves at once, with clicks debounced on Technics sources.
            if (isUsbRootFragment()
                    && mQueueManager != null
                    && mQueueManager.getContentList() != null
                    && !mQueueManager.getContentList().isEmpty()) {
                OkCancelDialogFragment.newInstance(this, getString(R.string.clear_play_queue))
                        .show(getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);

            } else if (mQueueManager != null
                    && mQueueManager.isTechnicsQueue() 
                    && PlaybackManager.getInstance().isPlaying() ) {
                OkCancelDialogFragment.newInstance(this, getString(R.string.move_other_folder))
                        .show(getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV);
            } else {
                if( mContent.getSourceDevice().isTechnics() && 
                        !UiUtils.isEnabledClick(500L) ) {
                    break;
                }
                backToPrevFolder();
            }
            break;

        case R.id.cancel_button:
        case R.id.cancel2_button:
            resetMenu();
            break;

        // Going on to the add menu needs at least one selected row; otherwise a no-songs-selected
        // alert is shown.
        case R.id.next_button:
            boolean anyChecked = false;
            int cnt = mAdapter.getCount();
            for (int i = 0; i < cnt; i++) {
                Content c = mAdapter.getItem(i);
                if (c != null) {
                    if (c.getSelected()) {
                        anyChecked = true;
                        break;
                    }
                }
            }
            if (anyChecked) {
                showAddMenu();
            } else {
                String content = getString(R.string.no_songs_selected);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                dialog.show(getFragmentManager(), content);
            }
            break;

        case R.id.play_next_button:
        case R.id.play_last_button:
            // With select-all on a USB or DMS source, the adapter holds only the pages fetched so
            // far. AllSearcher therefore fetches the rest first, and mAddAllListener then performs
            // the add with the remembered button id.
            if (mIsSelectAll && (mContent.isSourceUSB() || mContent.isSourceDMS())) {
                mIsBrowsing = true;
                mSelectQueueMenu = v.getId();
                mAllSearcher = new AllSearcher(getActivity(), this, mContentSearcher, mAddAllListener);
                mAllSearcher.search();
            } else {
                onAddQueueButton(v.getId());
            }
            break;

        case R.id.add_button:
            showCheckMenu();
            break;

        case R.id.playing_button:
        case R.id.now_playing_text:
            // The player opens only when the queue has content, or when the playback destination's
            // selector is Spotify.
            if ((mQueueManager != null && mQueueManager.getContentList() != null
                    && !mQueueManager.getContentList().isEmpty()) || isSelectedSpotifySelector()) {
                ((SelectSongActivity)getActivity()).startPlayingActivity();
            }
            break;

        case R.id.select_all_button:
            // Toggles select-all for the rows loaded so far; pages that arrive later pick up the
            // same state in mBrowserListener.
            mIsSelectAll = !mIsSelectAll;
            setAllSelected(mIsSelectAll);
            mAdapter.notifyDataSetChanged();
            changeButtonTextSelectAll();
            break;

        // The tiled flag lives on the TabletActivity, or in a static field of SelectSourceActivity
        // on phones, so the choice is shared with the other screens that read it.
        case R.id.switch_disp:
            if (UiUtils.isTablet(getActivity())) {
                ((TabletActivity)getActivity()).mIsTiledMode = !((TabletActivity)getActivity()).mIsTiledMode;
            } else {
                SelectSourceActivity.mIsTiledMode = !SelectSourceActivity.mIsTiledMode;
            }
            switchViewMode();
            mAdapter.notifyDataSetChanged();
            break;

        // A forced column update saves and restores the scroll position around the change of the
        // display mode.
        case R.id.switch_wide:
            if (UiUtils.isTablet(getActivity())) {
                ((TabletActivity) getActivity()).switchDisplayMode();
                updateGridColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, true);
            }
            break;
        }
    }

    /**
     * On a Technics source, if the first row belongs to a different folder than the queue's
     * current item, the user is asked to clear the queue first. Confirming calls addSelectSong
     * with mSelectQueueMenu, because mIsAddMode is still true.
     */
    private void onAddQueueButton(int id) {
        if (mContent.getSourceDevice().isTechnics()
                    && mAdapter.getCount() > 0
                    && isOtherFolderQueue(mAdapter.getItem(0))) {
            mSelectQueueMenu = id;
            OkCancelDialogFragment.newInstance(this, getString(R.string.clear_queue_other_folder))
                            .show(getFragmentManager(), null);
            return;
        }

        addSelectSong(id);
    }

    /**
     * Removes this fragment with a slide animation, then sends the Technics back navigation, if
     * any. The order lets sendPrevFolderUsb still read mContent and the tag after the removal is
     * committed.
     */
    private void backToPrevFolder() {
        getFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .remove(this)
            .commit();

        sendPrevFolderUsb();
    }

    /**
     * Does something only on Technics sources. Below the USB root it asks the device to go up one
     * layer and notifies mListener; at the USB root it restarts selector monitoring for the device
     * instead.
     */
    public void sendPrevFolderUsb() {
        if ( mContent.getSourceDevice().isTechnics() ){

            boolean bOpenUsbRoot = this.isUsbRootFragment();
            if( !bOpenUsbRoot ){
                sendPrevLayerBrowse();

                if (mListener != null) {
                    mListener.onClickBackButton();
                }
            }else{
                TechnicsDevice dev = (TechnicsDevice) mContent.getSourceDevice();
                HifiDeviceManager mgr = HifiDeviceManager.getInstance();
                mgr.startMonitorSelector(dev);
            }
        }
    }

    /**
     * pre layer browse
     */
    private void sendPrevLayerBrowse() {
        TechnicsDevice dev = (TechnicsDevice) mContent.getSourceDevice();
        HifiDeviceManager mgr = HifiDeviceManager.getInstance();
        // The result of the previous-layer request is ignored; the callback body is empty.
        mgr.prevLayerBrowse(dev, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int reqNo, int major, int minor, int ms, int height, Object... args) {
 
            }
        });
    }
  
    /**
     * Opens a folder in a new SelectSongContentFragment added on top of this one, so this fragment
     * and its loaded results stay underneath. Paging here is paused first, and the child gets this
     * fragment as its target.
     */
    private void folderBrowse(Content content) {
        cancelUsbBrowse();

        Fragment next = new SelectSongContentFragment();
        Bundle next_args = new Bundle();
        next_args.putSerializable(ARG_CONTENT, content);
        // When Folder Browsing is transitioning from Artist search, change the search type from ARTIST to ALBUM_AND_ARTIST.
        Browser.SearchType nextSearchType = (mSearchType.equals(Browser.SearchType.ARTIST) && !mContent.getContentId().isEmpty())
                ? Browser.SearchType.ALBUM_AND_ARTIST : mSearchType;

        next_args.putSerializable(ARG_SEARCH_TYPE, nextSearchType);
        next_args.putSerializable(ARG_NEED_SEARCH, mNeedSearch);
        next.setArguments(next_args);
        next.setTargetFragment(this, 0);

        // For USB folders, the child's back press resumes paging here after 500 ms.
        // restartUsbBrowse does so only if this fragment is by then the current one in
        // select_song_container.
        if( content.isSourceUSB() ) {
            ((SelectSongContentFragment) next).setListener(
                new SelectSongContentFragment.SelectSongContentFragmentListener() {
                    @Override
                    public void onClickBackButton() {
                        new Handler().postDelayed( new Runnable(){
                            @Override
                            public void run() {
                                SelectSongContentSearchFragment.this.restartUsbBrowse();
                            }
                        }, 500 );
                    }
                }
            );
        }

        // add is used rather than replace, which keeps this fragment's state for when the child is
        // removed.
        getFragmentManager()
            .beginTransaction()
            .setCustomAnimations(
                    R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, next)
            .commit();
    }

    private void playNext(QueueManager queueManager, Content content) {
        List<Content> contentList = new ArrayList<Content>();
        contentList.add(content);
        playNext(queueManager, contentList);
    }

    /**
     * Inserts right after the current item, or at 0 when the queue is empty or null. A full queue
     * (isMaxQueue) shows the max dialog and inserts nothing. Example: current index 3 inserts at
     * 4.
     */
    private void playNext(QueueManager queueManager, List<Content> playContents) {
        if (queueManager.isMaxQueue()) {
            String content = getString(R.string.play_queue_max);
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
            dialog.show(getFragmentManager(), content);
            return;
        }
        int index = 0;
        List<Content> queue = queueManager.getContentList();
        if (queue != null && !queue.isEmpty()) {
            index = queueManager.getCurrentIndex() + 1;
        }
        queueManager.insert(index, playContents);
        hideQueueEditMenu();
    }

    private void playLast(QueueManager queueManager, Content content) {
        List<Content> contentList = new ArrayList<Content>();
        contentList.add(content);
        playLast(queueManager, contentList);
    }

    /**
     * Inserts after the last item. Example: a queue of 7 inserts at 7, and an empty queue inserts
     * at 0. A full queue shows the max dialog and inserts nothing.
     */
    private void playLast(QueueManager queueManager, List<Content> playContents) {
        if (queueManager.isMaxQueue()) {
            String content = getString(R.string.play_queue_max);
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
            dialog.show(getFragmentManager(), content);
            return;
        }

        int index = 0;
        List<Content> queue = queueManager.getContentList();
        if (queue != null && !queue.isEmpty()) {
            index = queueManager.getContentList().size();
        }
        queueManager.insert(index, playContents);
        hideQueueEditMenu();
    }

    /**
     * getCheckContent clears each selection flag as it collects the rows. An empty result shows
     * the no-songs-selected alert and leaves the menu as it is.
     */
    private void addSelectSong(int menuId) {
        List<Content> playContents = getCheckContent();

        QueueManager queueManager = QueueManager.getInstance();
        switch (menuId) {
        case R.id.play_next_button: {
            if (playContents == null || playContents.isEmpty()) {
                String content = getString(R.string.no_songs_selected);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                dialog.show(getFragmentManager(), content);
                return;
            }
            // If the queue isn't full yet but this selection would overflow it, the max dialog is
            // shown and the insert still goes ahead; playNext or playLast then checks isMaxQueue
            // again.
            if (!queueManager.isMaxQueue() && queueManager.isMaxQueue(playContents.size())) {
                String content = getString(R.string.play_queue_max);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                dialog.show(getFragmentManager(), content);
            }
            playNext(queueManager, playContents);
            resetMenu();
        }
            break;
        case R.id.play_last_button: {
            if (playContents == null || playContents.isEmpty()) {
                String content = getString(R.string.no_songs_selected);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                dialog.show(getFragmentManager(), content);
                return;
            }
            if (!queueManager.isMaxQueue() && queueManager.isMaxQueue(playContents.size())) {
                String content = getString(R.string.play_queue_max);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                dialog.show(getFragmentManager(), content);
            }
            playLast(queueManager, playContents);
            resetMenu();
        }
            break;
        }
    }

    /**
     * Carries out the add-queue dialog's answer for mClickContent. It returns without action when
     * the queue list is null, and ids not listed (such as cancel) do nothing.
     */
    private void addQueueContents(int menuId) {

        QueueManager queueManager = QueueManager.getInstance();
        List<Content> queue = queueManager.getContentList();
        int index = queueManager.getCurrentIndex();

        if (queue == null) {
            return;
        }

        switch (menuId) {
            // Play now inserts the song after the current item and makes it current before
            // starting playback. Example: current index 2 inserts at 3 and sets the index to 3.
            case R.id.play_now_button:
                if (queueManager.isMaxQueue()) {
                    String content = getString(R.string.play_queue_max);
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
                    dialog.show(getFragmentManager(), content);
                    return;
                }

                int listIndex = 0;
                if (!queue.isEmpty()) {
                    listIndex = index + 1;
                }
                queueManager.insert(listIndex, mClickContent);
                queueManager.setCurrentIndex(listIndex);
                PlaybackManager.getInstance().play();
                hideQueueEditMenu();
                break;

            case R.id.play_next_button:
                playNext(queueManager, mClickContent);
                break;
            case R.id.play_last:
                playLast(queueManager, mClickContent);
                break;
            // On Technics or DMS sources, every result is fetched first through allSearch, whose
            // listener then calls playAllNow. Other sources queue the rows already in the adapter.
            case R.id.play_all_now:
                if (queueManager.isMaxQueue()) {
                    String strContent = getString(R.string.play_queue_max);
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, strContent);
                    dialog.show(getFragmentManager(), strContent);
                    return;
                }

                Device device = mContent.getSourceDevice();
                if ( device.isTechnics() || device.isDms() ) {
                    allSearch();
                } else {
                    playAllNow();
                }
                break;
            // Clears the queue, inserts the song at 0 and plays; there is no max-queue check
            // because the queue was just emptied.
            case R.id.clear_queue_and_play_now_button:
                queueManager.clear();
                queueManager.insert(0, mClickContent);
                PlaybackManager.getInstance().play();
                hideQueueEditMenu();
                break;
        }
    }

    /**
     * On a Technics source, any button except cancel whose song lies in another folder than the
     * queue's current item asks to clear the queue first. Confirming replays addQueueContents,
     * because mIsAddMode is false here.
     */
    @Override
    public void onClickAddQueueDialog(View v) {
        if (mContent.getSourceDevice().isTechnics()
                && v.getId() != R.id.cancel
                && isOtherFolderQueue(mClickContent)) {
            mSelectQueueMenu = v.getId();
            OkCancelDialogFragment.newInstance(this, getString(R.string.clear_queue_other_folder))
                            .show(getFragmentManager(), null);
            return;
        }

        addQueueContents(v.getId());
    }

    /**
     * Handles confirmations by message text and by tag. The checks are separate ifs, so a dialog
     * matching more than one runs each matching branch in order.
     */
    @Override
    public void onClickDialogOk(String message, String tag) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (message == null) { 
            return;
        }
        // Both clear-queue confirmations empty the queue. The back-from-USB-root tag then leaves
        // the fragment; otherwise the remembered button is replayed, through addSelectSong in add
        // mode or addQueueContents otherwise.
        if (message.equals(getString(R.string.clear_play_queue))
                || message.equals(getString(R.string.clear_queue_other_folder))) {
            QueueManager.getInstance().clear();
            if (tag != null && tag.equals(TAG_BACK_USB_CLEAR_QUEUE)) {
                backToPrevFolder();
            } else {
                if (mIsAddMode) {
                    addSelectSong(mSelectQueueMenu);
                } else {
                    addQueueContents(mSelectQueueMenu);
                }
            }
        }

        // After the Technics-disconnected notice, the queue is cleared and the screen returns to
        // first_fragment.
        if (message.equals( getString(R.string.queue_cleared_technics_disconnected )) ) {
            mQueueManager.clear();
            backToTop();
        }

        if ( tag != null && tag.equals( MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV ) ) {
            PlaybackManager.getInstance().stop();
            backToPrevFolder();
        }

        if ( tag != null && tag.equals( MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT ) ) {
            PlaybackManager.getInstance().stop();
            folderBrowse(mNextContent);
        }
    }

    @Override
    public void onClickDialogOk(int reqCode, String tag) {
        // do nothing
    }

    @Override
    public void onClickDialogCancel(String message, String tag) {
        // do nothing
    }

    /**
     * Removes the fragments above first_fragment. On tablets it also resets the display mode for
     * the current configuration.
     */
    private void backToTop() {
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity)getActivity()).removeOverFragment("first_fragment", true);            
            ((TabletActivity)getActivity()).resetDisplayMode(getResources().getConfiguration(), true);            
        } else {
            ((SelectSongActivity)getActivity()).removeOverFragment("first_fragment");
        }
    }

    /**
     * Compares the queue's current item with a candidate: first getUsbFolderId, then the first
     * getUsbFolderId entries of both getUsbPath arrays. Any difference means another folder, and
     * no current item means false. Example: both ids 2, with paths 4,1 and 4,3, differ at entry 1,
     * so the result is true.
     */
    private boolean isOtherFolderQueue(Content moveContent) {
        Content lastQueueContent = mQueueManager.getCurrentContent();
        if (lastQueueContent == null) {
            return false;
        }

        if (lastQueueContent.getUsbFolderId() != moveContent.getUsbFolderId()) {
            return true;
        } else {
            int[] oldArray = lastQueueContent.getUsbPath();
            int[] newArray = moveContent.getUsbPath();
            for (int i = 0; i < lastQueueContent.getUsbFolderId(); i++) {
                if (oldArray[i] != newArray[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The browsing flag is set before the fetch so onScroll won't start overlapping page requests
     * meanwhile.
     */
    private void allSearch() {
        mIsBrowsing = true;
        mAllSearcher = new AllSearcher(getActivity(), this, mContentSearcher, mAllBrowserListener);
        mAllSearcher.search();
    }

    /**
     * Puts every song row in the adapter into the queue, right after the current item, and starts
     * playing at the clicked song. If the queue is empty, insertion starts at 0. Non-song rows
     * (labels, folders) are skipped, and each one before the clicked row lowers mClickPosition by
     * one. This turns the adapter position into an offset among the inserted songs. Example: rows
     * are folder, song, folder, song, and the user clicked row 3. The offset becomes 1, and with
     * insertIndex 4 the current index becomes 5.
     */
    private void playAllNow() {
        QueueManager queueManager = QueueManager.getInstance();
        List<Content> queue = queueManager.getContentList();

        int insertIndex = 0;
        if (queue != null && !queueManager.getContentList().isEmpty()) {
            insertIndex = queueManager.getCurrentIndex() + 1;
        }

        /*
         * Limit for queue size
         */
        int limitDiff = mQueueManager.getRemainingCount() -1;
        int addedSize = 0;
        int cnt = mAdapter.getCount();
        int clickPosition = mClickPosition;
        for (int i = 0; i < cnt; i++) {
            Content c = mAdapter.getItem(i);
            // Only view type 0 counts as a song row; any other type is skipped like a label or a
            // folder.
            int type = mAdapter.getItemViewType(i);
            if (c == null || c instanceof LabelContent || type != 0 || c.isFolder()) {
                // Discard rows: invalid, Label or Folder; those before the clicked row lower the offset
                if (i < clickPosition) {
                    mClickPosition--;
                }

                continue;
            }
            mQueueManager.insert(insertIndex + addedSize, c);
            addedSize++;
        }

        // isMaxQueue(addedSize) is asked after the songs have gone in. When it reports overflow
        // and the insertion did not start at 0, the offset is capped at the remaining room before
        // inserting minus one. Example: 10 free slots give 9, so an offset of 15 becomes 9.
        if (queueManager.isMaxQueue(addedSize)) {
            if (insertIndex != 0 && mClickPosition > limitDiff) {
                mClickPosition = limitDiff;
            }
            String content = getString(R.string.play_queue_max);
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
            dialog.show(getFragmentManager(), content);
        }
        /*
         * End Limit For Queue size
         */

        queueManager.setCurrentIndex(insertIndex + mClickPosition);
        // Playback starts at insertIndex plus the adjusted offset, with or without the max dialog.
        PlaybackManager.getInstance().play();
        hideQueueEditMenu();
    }

    /**
     * Only the TabletActivity has a queue edit menu to hide; on phones this does nothing.
     */
    private void hideQueueEditMenu() {
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity)getActivity()).hideQueueEditMenu();
        }
    }

    /**
     * Saves the scroll position, then picks the grid or the list from the tiled flag. If the view
     * is the same as before, only the columns and the position are refreshed. Otherwise the new
     * view gets every listener, a new drag controller and the adapter, and the old view is hidden
     * once the new one is ready.
     */
    public void switchViewMode() {
        mAdapter.saveFirstViewPos(
            mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(),
            false);

        boolean viewModeTiled ;
        if (UiUtils.isTablet(getActivity()) ) {
            viewModeTiled = ((TabletActivity)getActivity()).mIsTiledMode;
        } else {
            viewModeTiled = SelectSourceActivity.mIsTiledMode;
        }
        
        mTiledButton.setSelected( viewModeTiled );

        AbsListView oldListView = mSelectSongListView; // may be null

        // If Content mListView changes, mSelectSongListView must be set prior to making the list adapter.
        // Otherwise the list mListView to display remains the same (i.e.,
        // ListView always empty when changing from grid view to list view, etc.)

        mSelectSongListView = (AbsListView) mLayoutView.findViewById(viewModeTiled ? R.id.content_tile : R.id.content_list);
        if (mSelectSongListView == oldListView) {
            updateGridColumns();
            int pos = mAdapter.restoreFirstViewPos();
            if (pos >= 0) {
                mSelectSongListView.setSelection(pos);
            }
            return;
        }                
        mSelectSongListView.setOnItemClickListener(this);
        mSelectSongListView.setOnItemLongClickListener(this);

        mSelectSongDragController = new SelectSongDragController( mSelectSongListView, this, mSearchType );
        mSelectSongListView.setOnTouchListener( mSelectSongDragController );
        mSelectSongListView.setOnScrollListener(this);
        mSelectSongListView.setFastScrollEnabled(true);

        mSelectSongListView.setAdapter(mAdapter);
        // The adapter's view mode is 1 for tiled and 0 for list; it is set after setAdapter, and
        // the alpha tab is rebuilt for it.
        mAdapter.setViewMode(viewModeTiled ? 1 : 0);
        updateAlphaTab();
        updateGridColumns();

        int pos = mAdapter.restoreFirstViewPos();
        if (pos >= 0) {
            mSelectSongListView.setSelection(pos);
        }
        if (oldListView != null) {
            oldListView.setVisibility(View.GONE);
        }
        mSelectSongListView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a column count only when it differs from the adapter's. In tiled mode the adapter
     * then rebuilds its position map and the alpha tab is rebuilt from the new index.
     */
    private void setGridColumns(int columns) {
        GridView grid = (GridView)mLayoutView.findViewById(R.id.content_tile);
        if (grid != null && mAdapter != null) {
            if (mAdapter.getGridColumns() != columns) {
                grid.setNumColumns(columns);
                mAdapter.setGridColumns(columns);

                if (UiUtils.isTablet(getActivity()) ? 
                        ((TabletActivity)getActivity()).mIsTiledMode : 
                        SelectSourceActivity.mIsTiledMode) {
                    mAdapter.updatePosMap();
                    updateAlphaTab();
                }
            }
        }
    }

    public void updateGridColumns() {
        updateGridColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
    }

    /**
     * Tablets use 4 columns in portrait; in landscape they use 6 in QUEUE_NARROW mode and 3
     * otherwise. Phones always use 2. With force, the scroll position is saved before and restored
     * after, which assumes a list view has already been chosen.
     */
    public void updateGridColumns(boolean isVertical, boolean force) {
        if (force) {
            mAdapter.saveFirstViewPos(
                mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(),
                false);
        }

        if (UiUtils.isTablet(getActivity())) {
            setGridColumns(isVertical ? 4 :
                ( ((TabletActivity) getActivity()).getDisplayMode() == TabletActivity.DisplayMode.QUEUE_NARROW ? 6 : 3 ));
        } else { // Phone
            setGridColumns( 2 );
        }

        if (force) {
            int pos = mAdapter.restoreFirstViewPos();
            if (pos >= 0) {
                mSelectSongListView.setSelection(pos);
            }
        }
    }

    /**
     * Rebuilds the alpha tab from the adapter's index characters and positions, with a new adapter
     * each time, but only while the tab is visible.
     */
    private void updateAlphaTab() {
        if (mAlphaTabView != null &&
            mAlphaTabView.getVisibility() == View.VISIBLE) {
            mAlphaTabView.setAdapter(new SelectSongContentAlphaTabAdapter(
                    getActivity(), mAdapter.getIndexChars(), mAdapter.getIndexList()));
        }
    }

    /**
     * With a Technics queue, four error codes map to their dialogs, and any other code shows
     * nothing. Without a Technics queue, every error shows the cannot-get-information dialog.
     */
    private void showBrowseError(int error) {
        if (mQueueManager.isTechnicsQueue()) {
            if (error == Browser.NOTIFY_ERROR) {
                showUSBDisconnectDialog();
            } else if (error == Browser.NOTIFY_ERROR_USB_REMOVAL) {
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showUsbRemovalErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showUsbRemovalErrorDialog();
                }
            } else if (error == Browser.NOTIFY_ERROR_USB_UNSUPPORTED) {
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showUnsupportedUsbErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showUnsupportedUsbErrorDialog();
                }
            } else if (error == Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR) {
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                }
            }
        } else {
            showDMSDonotGetDialog();
        }
    }

    /**
     * Immediately requests the next page on USB sources while paging is neither finished nor
     * paused. Example: a page reporting index 10 requests another; one reporting 19 does not, and
     * further paging is then left to onScroll.
     */
    private void browseUsb20Contents(int browsedIndex) {
        if (mIsFinishedBrowse) {
            return;
        }
        if (mCancelUsbBrowse) {
            return;
        }
        Device.DeviceType type = mContent.getSourceDevice().getDeviceType();
        if (type.equals(Device.DeviceType.USB)) {
            if (browsedIndex <= 18) {
                mIsBrowsing = true;
                mContentSearcher.nextSearch();
            }
        }
    }

    private void showDMSDonotGetDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this,
                getString(R.string.cannot_get_information));
        dialog.show(getFragmentManager(), CANNOT_GET_INFORMATION_DIALOG_TAG_1);
    }

    /**
     * Shown on the idle scroll state while mIsMaxBrowse is set.
     */
    private void showOverMaxContentCountDialog() {
        String content = getString(R.string.cannot_indicated);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
        dialog.show(getFragmentManager(), content);
    }

    private void showUSBDisconnectDialog() {
        String content = getString(R.string.queue_cleared_technics_disconnected);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(this, content);
        dialog.show(getFragmentManager(), content);
    }
    private void showUSBBrowseErrorDialog() {
        OkCancelDialogFragment.newInstance(this, getString(R.string.move_other_folder))
            .show(getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT);
    }

    /**
     * Inside an artist (ARTIST search with a non-empty content id), adds a copy of the page's
     * first row titled "all songs" with an empty content id, ahead of the page's rows. An empty
     * page adds nothing.
     */
    private void addArtistAllSongs(List<Content> contents) {
        if (mSearchType == Browser.SearchType.ARTIST && !mContent.getContentId().isEmpty()) {
            if (contents.isEmpty()) {
                return;
            }
            Content content = new Content(contents.get(0));
            content.setTitle(getString(R.string.all_songs));
            content.setContentId("");
            mAdapter.add(content);
        }
    }

    /**
     * Only SELF sources get an index: TRACK searches always, and ARTIST or ALBUM searches only at
     * the top level (empty content id), where they fall through to TRACK. Inside an artist or
     * album, and for any other type, it returns false.
     */
    private boolean needShowIndex() {
        if (!mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            return false;
        }

        switch (mSearchType) {
        case ARTIST:
        case ALBUM:
            if (!mContent.getContentId().isEmpty()) {
                return false;
            }
        case TRACK:
            break;
         default:
             return false;
        }
        return true;
    }

    /**
     * Only SELF sources show song info: ALBUM and TRACK always, and ARTIST only inside an artist
     * (non-empty content id), where it falls through. Any other type returns false.
     */
    private boolean needShowSongInfo() {
        if (!mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            return false;
        }

        switch (mSearchType) {
        case ARTIST:
            if (mContent.getContentId().isEmpty()) {
                return false;
            }
        case ALBUM:
        case TRACK:
            break;
         default:
             return false;
        }
        return true;

    }

    /**
     * Requests a page when the visible end comes within 20 rows of the total. Example: first 80,
     * visible 10, total 105 gives 90 > 85, so nextSearch runs. Once browsing has finished, it only
     * records whether the visible end is exactly 25000.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (!mIsUserScrolled) {
            return;
        }
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.USB)) {
            if (mCancelUsbBrowse) {
                return;
            }
        }
        if (firstVisibleItem + visibleItemCount > totalItemCount - 20) {
            if (mIsFinishedBrowse) {
                if (firstVisibleItem + visibleItemCount == 25000) {
                    mIsMaxBrowse = true;
                } else {
                    mIsMaxBrowse = false;
                }
                return;
            }
            if (mIsBrowsing) {
                return;
            }
            mIsBrowsing = true;
            mContentSearcher.nextSearch();
        }
    }
        
    /**
     * Touch scroll and fling mark the scroll as user-driven and tell the adapter it is scrolling.
     * Idle shows the max-count dialog if flagged, saves the first visible row and redraws the
     * views.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mIsUserScrolled = true;
        }

        switch(scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setIsScroll(true);
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mIsMaxBrowse) {
                    showOverMaxContentCountDialog();
                }

                mAdapter.setIsScroll(false);
                mAdapter.saveFirstViewPos(
                    mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(),
                    true);
                view.invalidateViews();
                break;
        }
    }

    /**
     * Enters check mode: checkboxes are shown, drag handles hidden, and the add button hidden. On
     * tablets the title and the back button are hidden while the check menu is up.
     */
    private void showCheckMenu() {
        if (UiUtils.isTablet(getActivity())) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
        mSelectAllButton.setText(getString(R.string.select_all));
        mSelectAllButton.setVisibility(View.VISIBLE);
        mCheckModeCancelButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        mPlayNextButton.setVisibility(View.GONE);
        mPlayLastButton.setVisibility(View.GONE);
        mAddModeCancelButton.setVisibility(View.GONE);
        hideAddButton();

        mTopMenu.setVisibility(View.GONE);
        mCheckModeMenu.setVisibility(View.VISIBLE);
        mAddModeMenu.setVisibility(View.GONE);

        mAdapter.setShowCheckbox(true);
        mAdapter.setIsVisibleDragHandle(false);
        mAdapter.notifyDataSetChanged();
        mIsAddMode = true;
    }

    /**
     * Moves from check mode to the add menu with play next and play last. mIsAddMode stays true,
     * so taps still toggle selection.
     */
    private void showAddMenu() {
        if (UiUtils.isTablet(getActivity())) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
        mSelectAllButton.setVisibility(View.GONE);
        mCheckModeCancelButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mPlayNextButton.setVisibility(View.VISIBLE);
        mPlayLastButton.setVisibility(View.VISIBLE);
        mAddModeCancelButton.setVisibility(View.VISIBLE);
        hideAddButton();

        mTopMenu.setVisibility(View.GONE);
        mCheckModeMenu.setVisibility(View.GONE);
        mAddModeMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the top menu: checkboxes off, drag handles on and mIsAddMode cleared.
     * showAddButton brings the add button back only if there is a song row.
     */
    private void hideMenu() {
        mTitleText.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);

        mSelectAllButton.setVisibility(View.GONE);
        mCheckModeCancelButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mPlayNextButton.setVisibility(View.GONE);
        mPlayLastButton.setVisibility(View.GONE);
        mAddModeCancelButton.setVisibility(View.GONE);
        showAddButton();

        mTopMenu.setVisibility(View.VISIBLE);
        mCheckModeMenu.setVisibility(View.GONE);
        mAddModeMenu.setVisibility(View.GONE);

        mAdapter.setShowCheckbox(false);
        mAdapter.setIsVisibleDragHandle(true);
        mAdapter.notifyDataSetChanged();
        mIsAddMode = false;
    }

    /**
     * Clears select-all and then every row's selection, in addition to restoring the top menu.
     */
    private void resetMenu() {
        
        mIsSelectAll = false;
        hideMenu();
        setAllSelected(mIsSelectAll);
    }

    /**
     * Only ever makes the button visible, and only when it is hidden now and some row is a
     * view-type-0 non-folder. Hiding is left to hideAddButton.
     */
    private void showAddButton() {
        if (mAddButton == null || mAddButton.getVisibility() == View.VISIBLE) {
            return;
        }

        boolean visible = false;
        int cnt = mAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            Content c = mAdapter.getItem(i);
            int type = mAdapter.getItemViewType(i);
            if (c != null) {
                if (type == 0 && !c.isFolder()) {
                    visible = true;
                    break;
                }
            }
        }

        if (visible) {
            mAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Variant for a single page: a non-folder row in the page is enough to show the button.
     */
    private void showAddButton(List<Content> contents) {
        if (mAddButton == null || contents == null || mAddButton.getVisibility() == View.VISIBLE) {
            return;
        }

        boolean visible = false;
        for (Content c : contents) {
            if (!c.isFolder()) {
                visible = true;
                break;
            }
        }

        if (visible) {
            mAddButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideAddButton() {
        if (mAddButton == null) {
            return;
        }

        mAddButton.setVisibility(View.INVISIBLE);
    }

    private void changeButtonTextSelectAll() {
        if (mSelectAllButton == null) {
            return;
        }
        if (mIsSelectAll) {
            mSelectAllButton.setText(getString(R.string.unselect));
        } else {
            mSelectAllButton.setText(getString(R.string.select_all));
        }
    }

    /**
     * Labels and folders keep their selection flag; only song rows change. setAllSelected with a
     * list does the same for rows that aren't in the adapter yet.
     */
    private void setAllSelected(boolean select) {
        int cnt = mAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            Content c = mAdapter.getItem(i);
            if (c != null) {
                if (!c.isFolder() && !(c instanceof LabelContent)) {
                    c.setSelected(select);
                }
            }
        }
    }

    private void setAllSelected(boolean select, List<Content> contents) {
        for (Content c : contents) {
            if (!c.isFolder() && !(c instanceof LabelContent)) {
                c.setSelected(select);
            }
        }
    }

    /**
     * Collects the selected rows in adapter order and clears their flags as it goes, so a second
     * call returns an empty list.
     */
    private List<Content> getCheckContent() {
        List<Content> plays = new ArrayList<Content>();
        int cnt = mAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            Content c = mAdapter.getItem(i);
            if (c != null) {
                if (c.getSelected()) {
                    c.setSelected(false);
                    plays.add(c);
                }
            }
        }
        return plays;
    }

    public void setListener(SelectSongContentSearchFragmentListener listener) {
        mListener = listener;
    }

    private void setCancelUsbBrowse(boolean cancel) {
        mCancelUsbBrowse = cancel;
    }

    public void cancelUsbBrowse() {
        setCancelUsbBrowse(true);
    }

    /**
     * Resumes only when paging was paused and this fragment is the current one in
     * select_song_container, so a hidden fragment under a child folder stays paused.
     */
    public void restartUsbBrowse() {
        if (mCancelUsbBrowse) {
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
            if (currentFragment != null) {
                if (currentFragment.equals(this)) {
                    setCancelUsbBrowse(false);
                    browseUsb20Contents(mBrowsedIndex);
                }
            }
        }
    }

    private boolean isDmsRootFragment() {
        String tag = getTag();
        return (tag != null && tag.equals(DMS_ROOT_FRAGMENT_TAG)) ? true : false;
    }

    private boolean isSelfRootFragment() {
        String tag = getTag();
        return (tag != null && tag.equals(SELF_ROOT_FRAGMENT_TAG)) ? true : false;
    }

    private boolean isUsbRootFragment() {
        String tag = getTag();
        return (tag != null && tag.equals(USB_ROOT_FRAGMENT_TAG)) ? true : false;
    }

    private boolean isRootFragment() {
        return (isDmsRootFragment() || isSelfRootFragment() || isUsbRootFragment());
    }

    /**
     * Queries longer than 32 characters only raise an alert. A valid query hides the keyboard,
     * fetches every result through AllSearcher and then filters the adapter with the query, and
     * mFilterFinishListener updates the screen. Returning false leaves the SearchView's default
     * submit handling in place.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

           if(query.length() <= SEARCH_TEXT_MAX) {

               hideKeyboard();

               mIsBrowsing = true;
               mAllSearcherForSearch = new AllSearcher(getActivity(), SelectSongContentSearchFragment.this, mContentSearcher, new AllSearcher.AllBrowserListener() {
                    @Override
                    public void onContentAllBrowsed(List<Content> contents) {
                        mAdapter.addAll(contents);
                        synchronized (this) {
                            mAdapter.updateQueryText(query, mFilterFinishListener);
                        }
                        mIsBrowsing = false;
                    }
                    @Override
                    public void onError(int error) {
                        mIsBrowsing = false;
                        cancelUsbBrowse();
                        mWaitDialogFragment.dismiss();
                        showBrowseError(error);
                    }
                   
                });
                mAllSearcherForSearch.search();
            } else {
                String strContent = getString(R.string.cannot_input_over32);
                
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(SelectSongContentSearchFragment.this, strContent);
                dialog.show(getFragmentManager(), null);
            }

            return false;
        }
        
        @Override
        public boolean onQueryTextChange(String arg0) {
            return false;
        }
    };
    
    /**
     * Clears the filter only after browsing has finished. Returning false lets the SearchView
     * close as usual.
     */
    private SearchView.OnCloseListener onQueryCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            synchronized (this) {
                if (mIsFinishedBrowse) {
                    mAdapter.updateQueryText("", mFilterFinishListener);
                }
                return false;
            }
        }
       
    };
    
    /**
     * The cancel icon shows while the field has focus or holds text. Losing focus with an empty
     * query collapses the view; gaining focus expands it and resets the menu, which also clears
     * every selection.
     */
    private View.OnFocusChangeListener onQueryFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus ) {

            if (mSearchCancel != null) {
                int visibility = (hasFocus || (mSearchView.getQuery().length() > 0)) ? View.VISIBLE : View.GONE;
                mSearchCancel.setVisibility(visibility);
            }

            if (!hasFocus) {
                if (mSearchView.getQuery().length() == 0) {

                    mSearchView.setIconified(true);
                    mSearchView.onActionViewCollapsed();
                }
            } else {
                mSearchView.onActionViewExpanded();
                resetMenu();
            }
        }
    };

    /**
     * Any touch event on the cancel icon, including the first down, clears the search; returning
     * true consumes it.
     */
    private View.OnTouchListener onQueryCancelTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            clearSearchView();

            return true;
        }
    };

    /**
     * Resets the query without submitting it, hides the cancel icon and the no-results text, and
     * iconifies the view. The adapter's filter is left unchanged.
     */
    private void clearSearchView() {

        if (mSearchView != null) {
            mSearchCancel.setVisibility(View.GONE);
            mSearchNoresView.setVisibility(View.GONE);
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
        }
    }

    /**
     * Update the visual state of the Wide button.
     */
    public void updateWideButton() {

        // Phones have no wide button, and mWideButton is set only on tablets.
        if (!UiUtils.isTablet(getActivity())) { 
            return;
        }
        
        mWideButton.setSelected(
            ((TabletActivity)getActivity()).getDisplayMode() == TabletActivity.DisplayMode.QUEUE_NARROW);
    }

    /**
     * Clearing focus hides the keyboard. If the field had focus, it also runs
     * onQueryFocusChangeListener with hasFocus false.
     */
    public void hideKeyboard() {
        if( mSearchView != null ){
            mSearchView.clearFocus();
        }
    }

    /**
     * True only when the playback destination is a Technics device whose current selector is
     * Spotify; a missing or non-Technics destination gives false.
     */
    private boolean isSelectedSpotifySelector() {
        Selector currentSelector = null;

        Device currentDevice = PlaybackManager.getInstance().getDestination();
        if (currentDevice != null && currentDevice.isTechnics()) {
            currentSelector = ((TechnicsDevice)currentDevice).getCurrentSelector();
        }

        return (currentSelector != null && currentSelector == Selector.SPOTIFY);
    }
}
