/*
 * Shows one level of content from a source device (media server, the phone itself, a Technics USB
 * or vTuner source, or TIDAL) as a list or grid, and turns taps into play-queue, playback and
 * favourites/playlist actions. onCreate reads the arguments and starts a paged ContentBrowser
 * browse. The anonymous browser listeners fill SelectSongContentAdapter page by page as results
 * arrive. Opening a folder or running a search pushes a new instance of this fragment, or a search
 * fragment, onto the same container, with this instance as its target fragment. Actions that need
 * every item first load the whole list through an AllBrowser; the id in mSelectQueueMenu says
 * which action to finish when that load completes. Dialogs report back through the implemented
 * listener interfaces, and onClickDialogOk routes confirmations by dialog tag or by message text.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.AllBrowser;
import com.zennolor.avc.diga.techapp.content.AllBrowser.AllBrowserListener;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Browser.SearchType;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.tidal.TidalContentEtagGetListener;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.tidal.TidalMyFavoriteAddListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyFavoriteDeleteListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistAddListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistChangeOrderListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistDeleteListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistUpdateListener;
import com.zennolor.avc.diga.techapp.ui.AddQueueDialogFragment.OnAddQueueDialogListener;
import com.zennolor.avc.diga.techapp.ui.SelectSongContentSearchFragment.SelectSongContentSearchFragmentListener;
import com.zennolor.avc.diga.techapp.ui.TidalRegistEndDialog.PlayListRegistOperation;
import com.zennolor.avc.diga.techapp.ui.VTunerPlayDialogFragment.OnVTunerPlayDialogListener;
import com.zennolor.avc.diga.techapp.ui.dslv.DragSortListView;
import com.zennolor.avc.diga.techapp.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity.DisplayMode;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;

/**
 * Implements the callback interfaces of every dialog it opens, so each dialog's result comes back
 * to this instance. Most confirmation dialogs are told apart only by the tag or message they were
 * shown with.
 */
public class SelectSongContentFragment extends Fragment implements OnItemClickListener, OnItemLongClickListener,
        OnClickListener, OnAddQueueDialogListener, OnVTunerPlayDialogListener, OnScrollListener,
        OkCancelDialogFragment.OnOkCancelDialogListener, FavoriteDialogFragment.OnFavoriteDialogListener,
        TidalFavoriteDialogFragment.OnTidalFavoriteDialogListener,
        TidalSelectMethodPlaylistAddDialogFragment.OnTidalSelectMethodPlaylistDialogListener,
        EditTextDialogFragment.OnEditTextDialogListener,
        TidalSelectPlaylistDialogFragment.OnTidalSelectPlaylistItemDialogListener {

    /**
     * Callback that sendPrevFolderUsb fires after a non-root Technics layer sends its
     * previous-folder command. Parents that push a USB child install one that restarts their own
     * auto-browse 500 ms later.
     */
    public interface SelectSongContentFragmentListener extends EventListener {
        void onClickBackButton();
    }

    // VTuner, TIDAL
    private static final String VTUNER_PLAY_DIALOG_TAG = "vtuner_play_dialog_tag";
    /**
     * Dialog tags serve three purposes: they are passed to show(), they are passed to
     * UiUtils.removeFragment in onDestroy, and some are matched in onClickDialogOk to decide what
     * OK does.
     */
    private static final String VTUNER_FAVORITE_DIALOG_TAG = "vtuner_favorite_dialog_tag";
    
    // VTuner, TIDAL
    private static final String CANNOT_GET_INFORMATION_DIALOG_TAG_1 = "cannot_get_information_dialog_tag_1";
    
    // TIDAL : Playlist Save
    private static final String TIDAL_SEARCH_ERROR_DIALOG_TAG = "tidal_search_error_dialog_tag";
    /**
     * Shared by the TIDAL result listeners and showBrowseError, so one server-connection alert tag
     * is used whatever request failed.
     */
    private static final String CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG = "cannot_connect_tidal_server_dialog_tag";
    private static final String TIDAL_SELECT_PLAYLIST_DIALOG_TAG = "tidal_select_playlist_dialog_tag";
    private static final String TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG = "tidal_input_playlist_name_dialog_tag";
    private static final String TIDAL_COMPLETE_REGISTER_DIALOG_TAG = "tidal_complete_register_dialog_tag";
    private static final String TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG = "tidal_not_complete_register_dialog_tag";
    /**
     * Every wait dialog stored in mWaitDialogFragment uses this tag, including the one for
     * non-TIDAL browsing shown in onCreate and reBrowse.
     */
    private static final String TIDAL_WAIT_DIALOG_TAG = "tidal_wait_dialog_tag";
    private static final String TIDAL_REGION_ERROR_TAG = "tidal_region_error_tag";
    private static final String INPUT_CHARACTER_OVER_TAG = "input_character_over_tag";
    private static final String TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG = "tidal_select_method_playlist_add_dialog_tag";

    // TIDAL : My Favorites
    protected static final String TIDAL_FAVORITE_DIALOG_TAG = "tidal_favorite_dialog_tag";
    
    // TIDAL : edit mode
    private static final String TIDAL_DELETE_DIALOG_TAG = "tidal_delete_dialog_tag";
    /**
     * Confirmation for emptying a whole TIDAL playlist; OK runs tidalDeleteAll, which removes
     * mAdapter.getCount() entries starting at index 0.
     */
    private static final String TIDAL_DELETE_ALL_DIALOG_TAG = "tidal_delete_all_dialog_tag";
    /**
     * Used only when a browse error reports Wi-Fi off while in TIDAL; OK switches the queue back
     * to USB and returns to the first fragment.
     */
    private static final String CANNOT_CONNECT_TIDAL_SERVER_FOR_WIFI_OFF_TAG = "cannot_connect_tidal_server_for_wifi_off_tag";

    // VTuner
    private static final String VTUNER_FAVORITE_DELETE_DIALOG_TAG = "vtuner_favorite_delete_dialog_tag";
    /**
     * OK on this tag runs vTunerFavoriteDeleteAll, which clears the adapter after the device
     * reports success.
     */
    private static final String VTUNER_FAVORITE_DELETE_ALL_DIALOG_TAG = "vtuner_favorite_delete_all_dialog_tag";

    /**
     * Back-from-USB-root confirmation; on OK the queue is cleared before the fragment is removed,
     * so the queue is empty once the root layer is gone.
     */
    private static final String TAG_BACK_USB_CLEAR_QUEUE = "back_usb_clear_queue";
    /**
     * Shown when the user goes back while a Technics queue is playing; OK stops playback and then
     * leaves this layer.
     */
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV = "ms_79_move_to_other_folder_prev";
    /**
     * Shown when the user opens another folder while a Technics queue is playing; OK stops
     * playback and opens the folder saved in mNextContent.
     */
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT = "ms_79_move_to_other_folder_next";

	/**
	 * Inclusive limit for non-TIDAL search queries: a 32-character query is searched, a
	 * 33-character one gets the over-limit alert.
	 */
	private static final int SEARCH_TEXT_MAX = 32;
	/**
	 * Inclusive limit for TIDAL queries; a longer query shows the TIDAL length error instead of
	 * searching.
	 */
	private static final int TIDAL_SEARCH_TEXT_MAX = 128;
    /**
     * Upper bound for playlist names typed in the edit-text dialog; onClickEditTextDialog accepts
     * exactly this many characters and rejects one more.
     */
    private static final int PLAYLIST_NAME_MAX_COUNT = 32;
	/**
	 * Timeout passed to the wait dialog shown around ordinary content browsing.
	 */
	private static int DIALOG_TIMEOUT = 190000;
	/**
	 * Shorter timeout passed to wait dialogs around TIDAL requests (add, rename, delete, reorder,
	 * etag fetch).
	 */
	private static int DIALOG_TIMEOUT_FOR_TIDAL = 35000;

    // Fragment tag
    // root of DMS/USB/Self
    public static final String DMS_ROOT_FRAGMENT_TAG = "dms_root_fragment_tag"; // don't
                                                                                // use
                                                                                // this
                                                                                // tag
                                                                                // for
                                                                                // other
                                                                                // than
                                                                                // DMS
    public static final String SELF_ROOT_FRAGMENT_TAG = "self_root_fragment_tag";
    /**
     * Root tags are compared with getTag() by the isXxxRootFragment checks, so whoever adds a root
     * layer must use one of them for back handling and the USB clear-queue prompt to apply.
     */
    public static final String USB_ROOT_FRAGMENT_TAG = "usb_root_fragment_tag";


    // Arguments
    public static final String ARG_CONTENT = "content";
    /**
     * onCreate starts a browse only when ARG_CONTENT, ARG_SEARCH_TYPE and ARG_NEED_SEARCH are all
     * present; the vTuner and TIDAL keys are optional.
     */
    public static final String ARG_SEARCH_TYPE = "search_type";
    public static final String ARG_NEED_SEARCH = "need_search";
    /**
     * Having this key at all makes the instance a vTuner view, because isVTuner() only tests
     * mVTunerMode for null.
     */
    public static final String ARG_VTUNER_MODE = "vtuner_mode";
    public static final String ARG_VTUNER_SEARCH_QUERY = "vtuner_search_query";
    /**
     * Likewise, the presence of a TIDAL mode switches on all TIDAL behaviour through isTidal().
     */
    public static final String ARG_TIDAL_MODE = "tidal_mode";
    public static final String ARG_TIDAL_SEARCH_QUERY = "tidal_search_query";
    
    /**
     * View references below are bound in onViewCreated; some exist only on one layout (the wide
     * button on tablets, the playing button on phones), so they stay null on the other.
     */
    private TextView mTitleText;
    
    private ImageButton mWideButton;
    private ImageButton mPlayingButton;
    private TextView mNowPlayingTextView;
    private ImageButton mBackButton;
    private ImageButton mAddButton;
    private ImageButton mTiledButton;
    private ImageButton mEditButton;
    private TextView mSearchNoresView;
    private SearchView mSearchView;
    private ImageButton mSearchCancel;

    
    private Button mClearAllButton;
    private Button mSelectAllButton;
    private Button mCheckModeCancelButton;
    private Button mNextButton;
    private Button mPlayNextButton;
    private Button mPlayLastButton;
    private Button mAddModeCancelButton;

    private View mEditMenu;
    private View mCheckModeMenu;
    private View mAddModeMenu;
    
    private ListView mAlphaTabView;
    /**
     * Points at whichever of the grid (content_tile) or the list (content_list) is current;
     * switchViewMode swaps it and moves the adapter and listeners across. Package-private.
     */
    AbsListView mSelectSongListView;
    /**
     * Rebuilt on each view switch and installed as the list's touch listener; setListViewDragMode
     * detaches it while a TIDAL playlist is reordered.
     */
    SelectSongDragController mSelectSongDragController;
    /**
     * Root inflated in onCreateView; switchViewMode and setGridColumns look views up from it, and
     * onDestroy passes it to Util.cleanupView.
     */
    private View mLayoutView;

    private View mTopMenu;
    
    /**
     * Title spacer: hidden (INVISIBLE) for vTuner and removed (GONE) otherwise when menus reset,
     * and removed while the check or add menu shows on tablets.
     */
    private View mtitleCrntering;

    /**
     * Holds this instance so anonymous listeners, where `this` means the listener, can still pass
     * the fragment to dialogs and read its FragmentManager.
     */
    private Fragment mFragment;
    
    // Parameters
    private Content mContent = new Content();
    /**
     * Non-null only for vTuner views; NORMAL, SEARCH or FAVORITE decide the browse parameters, the
     * favourite buttons and how back behaves.
     */
    private VTunerMode mVTunerMode;
    private TidalMode mTidalMode;
    /**
     * Defaults to TRACK when no arguments are given; ARTIST with a non-empty content id makes
     * child folders browse as ALBUM_AND_ARTIST.
     */
    private Browser.SearchType mSearchType = Browser.SearchType.TRACK;
    /**
     * Search wish from the caller; onViewCreated combines it with the device type to decide
     * whether the search bar shows.
     */
    private Boolean mNeedSearch = false;

    /**
     * Adapter created in onViewCreated; browser callbacks append pages to it and most queue
     * actions read their content from it.
     */
    private SelectSongContentAdapter mAdapter;
    /**
     * True while checkboxes are shown (check menu or add menu); in that state tapping a song
     * toggles its selection instead of opening the queue dialog.
     */
    private boolean mIsAddMode;
    /**
     * Select-all state; it is also applied to each newly browsed page, so pages that arrive later
     * come in already selected.
     */
    private boolean mIsSelectAll;
    /**
     * Set when the playlist-method dialog chooses rename, so the playlist picker and the name
     * dialog rename instead of adding.
     */
    protected boolean mIsRename;
    /**
     * Item from the last song tap (or the playlist picked for a rename); the queue, favourite and
     * playlist actions work on it after their dialog returns.
     */
    private Content mClickContent;
    /**
     * Folder held while the stop-playback confirmation is open; OK on the NEXT tag browses into
     * it.
     */
    private Content mNextContent;
    /**
     * Adapter position of the tapped song. getAllTracks rewrites it to an index within the track
     * list it returns, and insertContentAll reuses it as a queue insert index.
     */
    private int mClickPosition;
    /**
     * Row chosen for deletion by a long press; read again when the delete confirmation's OK
     * arrives.
     */
    private int mLongClickPosition;
    /**
     * Paged browser for this layer: firstBrowse in onCreate, nextBrowse while scrolling, plus
     * auto-browse cancel and restart for Technics sources.
     */
    private ContentBrowser mContentBrowser;
    /**
     * Full-list loader for actions that need every item; onDestroy finishes it and drops its
     * listener.
     */
    private AllBrowser mAllBrowser;
    /**
     * Separate full-list loader used only for local filtering on search submit.
     */
    private AllBrowser mAllBrowserForSearch;
    /**
     * True while the TIDAL edit menu is open; taps are ignored and long presses ask to delete.
     */
    private boolean mIsTidalEditMode;

    // auto browse of the Technics device is cancelled
    private boolean mCancelTechnicsBrowse;

    /**
     * Id of the button or menu item that started a full-list load or an other-folder confirmation;
     * the completion callback or the OK handler switches on it to finish that action.
     */
    private int mSelectQueueMenu;

    /**
     * Guard so scrolling doesn't request a new page while one is in flight; set before each browse
     * request and cleared by every result or error callback.
     */
    private boolean mIsBrowsing;
    /**
     * Most recent wait dialog, shown just before an async request; the result listeners dismiss
     * it, so each request must assign it before the callback can run.
     */
    private WaitDialogFragment mWaitDialogFragment;
	/**
	 * Playlist picked as the target when "all songs" is added to an existing playlist; read after
	 * the full-list load finishes.
	 */
	private Content mSelectPlaylist;
	/**
	 * Result handler for adding to or creating a TIDAL playlist. It first dismisses the wait
	 * dialog. 0 shows the completion dialog for mOperation, 2 shows the playlist track-count
	 * message, 3 the server-connection alert, and any other value the generic My Music error.
	 */
	private TidalMyPlaylistAddListener mTidalMyPlaylistAddListener = new TidalMyPlaylistAddListener() {

		@Override
		public void completeAdd(int result, String etag) {

			if ( mWaitDialogFragment != null )
				mWaitDialogFragment.dismiss();

			if ( result == 0 ) {
				// mOperation must be set before the request, because the end dialog reads it to
				// word the result as a new playlist or an addition.
				mTidalRegistEndDialog.dispPlaylistRegistEndDialog( etag, mOperation, TIDAL_COMPLETE_REGISTER_DIALOG_TAG );
			} else if ( result == 2 ) {
				String message = getString( R.string.tidal_error_of_myplaylist_track_number );
				OkCancelDialogFragment.newInstance( mFragment, message, null, true, null ).show( mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG );
			} else if ( result == 3 ) {
				showCannotConnectTidalServerDialog();
			} else {
				showTidalMyMusicErrorDialog();
			}
		}
	};
	/**
	 * Rename result handler: 0 shows the rename-complete dialog with the returned etag, 3 the
	 * server-connection alert, anything else the generic error.
	 */
	private TidalMyPlaylistUpdateListener mTidalMyPlaylistUpdateListener = new TidalMyPlaylistUpdateListener(){

		@Override
		public void completeUpdate(int result, String etag) {

			if ( mWaitDialogFragment != null )
				mWaitDialogFragment.dismiss();

			if ( result == 0 ) {
				mTidalRegistEndDialog.dispPlaylistRenameEndDialog(	etag, TIDAL_COMPLETE_REGISTER_DIALOG_TAG );
			} else if ( result == 3 ) {
				showCannotConnectTidalServerDialog();
			} else {
				showTidalMyMusicErrorDialog();
			}
		}
	};
	/**
	 * Favourite-add result handler: 0 confirms for the added content type, 2 shows the My Music
	 * count message, 3 the connection alert, anything else the generic error.
	 */
	private TidalMyFavoriteAddListener mTidalMyFavoriteAddListener = new TidalMyFavoriteAddListener() {

		@Override
		public void completeAdd(int result, TidalContentType type ) {

			if ( mWaitDialogFragment != null )
				mWaitDialogFragment.dismiss();

			if ( result == 0 ) {
				mTidalRegistEndDialog.dispFavoriteRegistEndDialog( type, TIDAL_COMPLETE_REGISTER_DIALOG_TAG );
			} else if ( result == 2 ) {
				String message = getString( R.string.tidal_error_of_mymusic_number );
				OkCancelDialogFragment.newInstance( mFragment, message, null, true, null ).show( mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG );
			} else if ( result == 3 ) {
				showCannotConnectTidalServerDialog();
			} else {
				showTidalMyMusicErrorDialog();
			}
		}
	};
    /**
     * Completion handler for allBrowse. After the whole list is in the adapter it finishes
     * whichever action mSelectQueueMenu records. The same listener therefore serves edit mode,
     * TIDAL bulk registration and several queue actions.
     */
    private AllBrowserListener mAllBrowserListener = new AllBrowserListener() {

        @Override
        public void onContentAllBrowsed(List<Content> list) {
            // The full list is appended before the switch so the actions below, which read from
            // the adapter, see every item.
            mAdapter.addAll(list);
            
            switch (mSelectQueueMenu) {
            // Edit starts only after the whole list is loaded, so deletes and reorders can reach
            // items that had not been paged in yet.
            case R.id.edit_button: // all browse start
                showEditMenu();
                break;
            case R.id.tidal_playlist_edit_button:
            case R.id.tidal_playlist_create_button:
            case R.id.tidal_favorite_edit_button: {
                // Takes every adapter row, folders included, as the content to register.
                List<Content> contentList = getAllSongsContensList();
                if (mSelectQueueMenu == R.id.tidal_playlist_edit_button) {
                    mOperation = PlayListRegistOperation.ADD_TO_PLAYLIST;
                    TidalManager.getInstance().addContentToMyPlaylist(contentList, mSelectPlaylist, mTidalMyPlaylistAddListener);
                } else if (mSelectQueueMenu == R.id.tidal_playlist_create_button) {
                    mOperation = PlayListRegistOperation.NEW_PLAYLIST;
                    TidalManager.getInstance().createMyPlayList(contentList, mPlaylistName, mTidalMyPlaylistAddListener);
                } else {
                    TidalManager.getInstance().addContentToMyFavorite(contentList, mTidalMyFavoriteAddListener);
                }
                // The wait dialog is shown after the request is issued; the TIDAL listener that
                // receives the result dismisses it.
                mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, mFragment);
                mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
                break;
            }
            // All three play-now variants start from mClickPosition inside the full track list;
            // see playAllNow.
            case R.id.clear_queue_and_play_now_button:
            case R.id.play_all_now:
            case R.id.play_now_button:
            	playAllNow();
                break;
            case R.id.play_next_button: {
                playNext(getAllTracks());
                break;
            }
            // Drag of the tablet handle: mClickPosition holds the queue slot chosen by
            // insertContentAll, so all tracks go in at that slot.
            case R.id.drag_handle: {
                insertContentToQueue(mClickPosition, getAllTracks());
                hideQueueEditMenu();
                break;
            }
            case R.id.play_last: {
                playLast(getAllTracks());
                break;
            }
            default:
            	break;
            }
            
            // Cleared only after the dispatched action has run, so scrolling cannot start another
            // page request during it.
            mAdapter.notifyDataSetChanged();
            mIsBrowsing = false;
        }
        
        // Failure ends the load, stops Technics auto-browse, closes the wait dialog and shows the
        // error matched to the code.
        @Override
        public void onError(int errorCode) {
            mIsBrowsing = false;
            cancelTechnicsBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(errorCode);
            mAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Completion handler for play next/last with select-all on USB or DMS. Every newly loaded item
     * is marked selected, then the normal add path runs, so getCheckContent picks up items that
     * were never paged in.
     */
    private AllBrowserListener mAddAllListener = new AllBrowserListener() {

        @Override
        public void onContentAllBrowsed(List<Content> list) {
        	
        	mAdapter.addAll(list);
        	setAllSelected(true, list);
        	
        	// Reruns the other-folder check before adding, now with the full list loaded.
        	onAddQueueButton(mSelectQueueMenu);
        	
        	mAdapter.notifyDataSetChanged();
        	mIsBrowsing = false;
        }
        
        @Override
        public void onError(int errorCode) {
            mIsBrowsing = false;
            cancelTechnicsBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(errorCode);
            mAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Per-page result handler for mContentBrowser. It updates button visibility, selection and
     * index for the page, then appends it; once browsedNum reaches totalNum it marks the browse
     * finished and rebuilds the alpha tab.
     */
    private BrowserListener mBrowserListener = new BrowserListener() {

        @Override
        public void onContentBrowsed(int browsedNum, int totalNum, List<Content> list) {
            // Buttons are checked against the incoming page before it is appended; showAddButton
            // and showEditButton only ever switch a button on.
            showAddButton(list);
            showEditButton(list);
            // Brings the new page in line with the current select-all state.
            setAllSelected(mIsSelectAll, list);
            
            // For ARTIST views inside an artist, an "all songs" row copied from the page's first
            // item is added ahead of the page's items.
            addArtistAllSongs(list);
            mAdapter.addAll(list);
            // In TIDAL edit mode the all-songs row is removed again, because edits apply only to
            // real entries.
            if (mIsTidalEditMode) {
                removeTidalAllSongs();
            }
            
            // Index data is rebuilt from the whole adapter after each page for the local device;
            // the alpha tab is refreshed only at the end.
            if (needShowIndex()) {
                mAdapter.makeIndex();
            }
            mAdapter.showSongInfo(needShowSongInfo());
            mAdapter.notifyDataSetChanged();
            
            // For example, 100 browsed of 100 total ends paging: onScroll then stops calling
            // nextBrowse and the search close handler may clear the filter.
            if (browsedNum >= totalNum) {
                mIsFinishedBrowse = true;
                
                synchronized (this) {
                	mAdapter.finishBrowse();
					updateAlphaTab();
				}
            }

            mIsBrowsing = false;
            // Dismissed on every page, so the wait dialog from onCreate or reBrowse closes as soon
            // as the first page lands.
            mWaitDialogFragment.dismiss();

        }

        // Called when track details for a range arrive; the page itself is already in the adapter,
        // so only the add button and the redraw are refreshed.
        @Override
        public void onGetFolderMusicInfo(final int from, final int to, final List<Content> list, boolean reBrowseNeed) {
            showAddButton(list);
            mAdapter.notifyDataSetChanged();
        }

        // Unlike the full-list error handler, this one does not redraw the adapter.
        @Override
        public void onError(int errorCode) {
            mIsBrowsing = false;
            cancelTechnicsBrowse();
            mWaitDialogFragment.dismiss();
            showBrowseError(errorCode);
        }
    };
    
    /**
     * Name typed for a new playlist, kept while the full list loads for an "all songs"
     * registration.
     */
    private String mPlaylistName;
	/**
	 * Tells TidalRegistEndDialog whether the finished request added to a playlist or created one.
	 */
	private PlayListRegistOperation mOperation;
	private TidalRegistEndDialog mTidalRegistEndDialog;
	/**
	 * Version tag for the playlist being edited. It is fetched when the edit menu opens, sent with
	 * each delete and reorder, replaced with the tag each success returns, and cleared by
	 * hideMenu.
	 */
	private String mTidalEtag;
	/**
	 * All-songs row taken out on entering edit mode; restoreTidalAllSongs puts it back at the top.
	 */
	private Content mTidalAllSongs;

    /**
     * Reads the arguments, builds the browse parameter for the mode and starts the first browse
     * behind a wait dialog. The browse begins here, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anonymous listeners and dialogs created later use this reference in place of `this`.
        this.mFragment = this;
        mTidalRegistEndDialog = new TidalRegistEndDialog(getActivity(), this);

        // A restored instance removes itself and returns early, so nothing is browsed;
        // onViewCreated likewise returns when saved state is present.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        
        // Assigned only on the fresh-create path; the back button handling and isOtherFolderQueue
        // use it.
        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Without all three keys nothing is browsed and mContent stays an empty Content.
        if (!(args.containsKey(ARG_CONTENT) && args.containsKey(ARG_SEARCH_TYPE)
                && args.containsKey(ARG_NEED_SEARCH))) {
            return;
        }

        mContent = (Content) getArguments().getSerializable(ARG_CONTENT);
        mSearchType = (SearchType) getArguments().getSerializable(ARG_SEARCH_TYPE);
        mNeedSearch = (Boolean) getArguments().getSerializable(ARG_NEED_SEARCH);
        if (args.containsKey(ARG_VTUNER_MODE)) {
            mVTunerMode = (VTunerMode) getArguments().getSerializable(ARG_VTUNER_MODE);
        }
        
        // Local variable despite its field-style name; an empty query is used when none was
        // passed.
        String mVTunerSearchQuery = args.containsKey(ARG_VTUNER_SEARCH_QUERY) ? (String) getArguments()
                .getSerializable(ARG_VTUNER_SEARCH_QUERY) : "";

        // A TIDAL mode given here makes isTidal() true for the life of the fragment.
        if (args.containsKey(ARG_TIDAL_MODE)) {
            mTidalMode = (TidalMode) getArguments().getSerializable(ARG_TIDAL_MODE);
        }

        // Empty when the key is absent; used only by the TIDAL search parameter below.
        String mTidalSearchQuery = args.containsKey(ARG_TIDAL_SEARCH_QUERY) ? (String) getArguments()
                .getSerializable(ARG_TIDAL_SEARCH_QUERY) : "";

        // initBrowse
        mContentBrowser = new ContentBrowser();
        // The listener must be attached before firstBrowse, or the first page's callback would
        // have no receiver.
        mContentBrowser.setDeviceListener(mBrowserListener);
        // Parameter selection runs in order: TIDAL normal, TIDAL search with its query,
        // ALBUM_AND_ARTIST with content and parent ids, vTuner search with its query, otherwise a
        // plain type/mode/id browse.
        BrowserParameter browserParameter;
        if (isTidalNormal()) {
            browserParameter = new BrowserParameter(mContent);
        } else if (isTidalSearch()) {
            browserParameter = new BrowserParameter(mContent, mTidalSearchQuery);
        } else if (mSearchType.equals(SearchType.ALBUM_AND_ARTIST)) {
            // The parent id is passed with the album id, so the browse stays within the artist the
            // album was reached from.
            browserParameter = new BrowserParameter(mSearchType, mVTunerMode, mContent.getContentId(),
                    mContent.getParentId());
        } else if (isVTunerSearch()) {
            browserParameter = new BrowserParameter(mSearchType, mVTunerMode, mContent.getContentId(),
                    mVTunerSearchQuery);
        } else {
            browserParameter = new BrowserParameter(mSearchType, mVTunerMode, mContent.getContentId());
        }
        
        // Shown before firstBrowse; mBrowserListener dismisses it on the first page or on error.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
        mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
        mIsBrowsing = true;
        mContentBrowser.firstBrowse(getActivity(), mContent.getSourceDevice(), browserParameter);

        // Each fresh instance starts outside check mode with nothing selected.
        mIsAddMode = false;
        mIsSelectAll = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet and phone layouts differ; several views are looked up on only one of them.
        if (UiUtils.isTablet(getActivity())) {
            mLayoutView = inflater.inflate(R.layout.fragment_select_song_content, container, false);
        } else {
            mLayoutView = inflater.inflate(R.layout.fragment_select_song_content_phone, container, false);
        }

        return mLayoutView;
    }

    /**
     * Decides whether the A–Z tab shows; only media-server (DMS) sources qualify. The title is
     * upper-cased with the default locale and checked first against the deny list, then against
     * the accept list. An entry that starts with '^' matches as a prefix after the caret is
     * dropped; any other entry matches anywhere in the title. For example, an entry "^ABC" matches
     * "abc songs", and an entry "XYZ" matches "123 XYZ".
     */
    private boolean isNeedAlphaTab(String title) {
        if (mContent.getSourceDevice().getDeviceType() != Device.DeviceType.DMS) {
            return false;
        }

        boolean isNeed = false;
        // Entries are compared against the upper-cased title, so they must be written in upper
        // case to match.
        String strTitle = title.toUpperCase(Locale.getDefault());

        String[] strArray;
        // Any deny match returns false at once, so the deny list wins even over a title that would
        // also pass the accept list.
        strArray = getResources().getStringArray(R.array.filter_alphatab_deny);
        if (strArray != null) {
            for (String str : strArray) {
                if (str.charAt(0) == '^') {
                    if (strTitle.startsWith(str.substring(1))) {
                        return false;
                    }
                } else {
                    if (strTitle.contains(str)) {
                        return false;
                    }
                }
            }
        }

        // The first accept match is enough; a title that matches neither list gets no tab.
        strArray = getResources().getStringArray(R.array.filter_alphatab_accept);
        if (strArray != null) {
            for (String str : strArray) {
                if (str.charAt(0) == '^') {
                    if (strTitle.startsWith(str.substring(1))) {
                        isNeed = true;
                        break;
                    }
                } else {
                    if (strTitle.contains(str)) {
                        isNeed = true;
                        break;
                    }
                }
            }
        }

        return isNeed;
    }

    /**
     * Binds and configures the views for the mode and device, then creates the adapter and
     * attaches it through switchViewMode. Instances restored with saved state, or with no source
     * device, return before any wiring.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fix RetainInstance problem
        if (savedInstanceState != null) {
            return;
        }

        // An instance created without valid arguments has an empty Content, so this returns and
        // leaves the view unwired.
        Device contentDevice = mContent.getSourceDevice();
        if (contentDevice == null) {
            return;
        }

        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mTitleText.setText(mContent.getTitle());

        mtitleCrntering = view.findViewById(R.id.adjust_centering_title);

        // Search shows for media-server or local sources when requested; vTuner normal and search
        // modes always get it; TIDAL gets it only when requested.
        boolean needSearch = ((contentDevice.getDeviceType() == Device.DeviceType.DMS)
                || (contentDevice.getDeviceType() == Device.DeviceType.SELF))
                && mNeedSearch;
        if (isVTunerNormal() || isVTunerSearch()) {
            needSearch = true;
        }
        if (isTidal() && mNeedSearch) {
            needSearch = true;
        }
        boolean needAlphaTab = false;
        boolean needIndex = false;
        // TIDAL search results get section index data but no alpha tab; everywhere else both
        // follow the title check.
        if (isTidalSearch()) {
            needAlphaTab = false;
            needIndex = true;
        } else {
            needAlphaTab = isNeedAlphaTab(mContent.getTitle());
            needIndex = needAlphaTab;
        }

        if (UiUtils.isTablet(getActivity())) {
            mWideButton = (ImageButton) view.findViewById(R.id.switch_wide);
            mWideButton.setOnClickListener(SelectSongContentFragment.this);

            if (isVTuner()) {
                mWideButton.setVisibility(View.GONE);
                view.findViewById(R.id.wide_divider_line).setVisibility(View.GONE);
            }

            // Taking over the whole layout for the vTuner top layer is undone in onDestroyView.
            updateWideButton();
            if (isVTunerTopFragment()) {
                TabletActivity activity = (TabletActivity) getActivity();
                activity.onlyOneLayout(true);
            }
            if (isVTunerFavorite()) {
                TabletActivity activity = (TabletActivity) getActivity();
                activity.updatePlayingPartFragment();
            }
        } else {
            // Phones show a now-playing button instead; its click handler casts the activity to
            // SelectSongActivity.
            mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
            mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
            
            mPlayingButton.setOnClickListener(this);
            mNowPlayingTextView.setOnClickListener(this);
            mPlayingButton.setVisibility(View.VISIBLE);
            mNowPlayingTextView.setVisibility(View.VISIBLE);
        }

        // The add button, grid switch and check/add menu buttons all route to onClick, which
        // switches on the view id.
        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mAddButton = (ImageButton) view.findViewById(R.id.add_button);
        mAddDividerLine = view.findViewById(R.id.grid_divider_line);
        mTiledButton = (ImageButton) view.findViewById(R.id.switch_disp);
        
        mClearAllButton = (Button) view.findViewById(R.id.clear_all_button);
        mSelectAllButton = (Button) view.findViewById(R.id.select_all_button);
        mCheckModeCancelButton = (Button) view.findViewById(R.id.cancel_button);
        
        mNextButton = (Button) view.findViewById(R.id.next_button);
        mPlayNextButton = (Button) view.findViewById(R.id.play_next_button);
        mPlayLastButton = (Button) view.findViewById(R.id.play_last_button);
        mAddModeCancelButton = (Button)view.findViewById(R.id.cancel2_button);
        
        // The back button's handling depends on mode, root tag and queue state; see the
        // back_button case.
        mBackButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mTiledButton.setOnClickListener(this);
        
        mClearAllButton.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
        mCheckModeCancelButton.setOnClickListener(this);

        mNextButton.setOnClickListener(this);
        mPlayNextButton.setOnClickListener(this);
        mPlayLastButton.setOnClickListener(this);
        mAddModeCancelButton.setOnClickListener(this);
        
        // These four containers are swapped by showCheckMenu, showAddMenu, showEditMenu and
        // hideMenu; at most one bar shows at a time.
        mTopMenu = view.findViewById(R.id.top_menu);
        mEditMenu = view.findViewById(R.id.edit_menu);
        mCheckModeMenu = view.findViewById(R.id.add_menu);
        mAddModeMenu = view.findViewById(R.id.next_menu);

        // vTuner views are always lists, so the grid switch is removed; isTiledMode also forces
        // list mode for them.
        if (isVTuner()) {
            mtitleCrntering.setVisibility(View.INVISIBLE);
            mTiledButton.setVisibility(View.GONE);
            // The favourites button is added on phones, except inside the favourites list itself.
            if (!UiUtils.isTablet(getActivity()) && !isVTunerFavorite()) {
                ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.favorite_button);
                favoriteButton.setVisibility(View.VISIBLE);
                BackgroundColorUtility.SetResource(this, favoriteButton, R.drawable.btn_favorite, true);
                favoriteButton.setOnClickListener(this);
            }
            // Favourites
            if (isVTunerFavorite()) {
                // delete all button
                View favoriteDeleteAllButton = view.findViewById(R.id.favorite_delete_all_button);
                // In the favourites list, delete-all and a note are shown; single deletes go
                // through a long press.
                favoriteDeleteAllButton.setVisibility(View.VISIBLE);
                favoriteDeleteAllButton.setOnClickListener(this);
                // note
                TextView favoriteNote = (TextView) view.findViewById(R.id.favorite_note);
                favoriteNote.setVisibility(View.VISIBLE);
                BackgroundColorUtility.SetColor(favoriteNote, R.color.white_theme_text_color);

                View favoriteNoteDivider = view.findViewById(R.id.favorite_note_divider_line);
                favoriteNoteDivider.setVisibility(View.VISIBLE);
            }
        }

        // The edit button is bound only for the TIDAL list types where editing applies; elsewhere
        // mEditButton stays null.
        if (isVisibleTidalEditButton()) {
            mEditButton = (ImageButton) view.findViewById(R.id.edit_button);
            mEditButton.setOnClickListener(this);
            BackgroundColorUtility.SetResource(mEditButton, R.drawable.btn_edit, false);

            View doneButton = view.findViewById(R.id.done_button);
            doneButton.setOnClickListener(this);

            View editDividerLine = view.findViewById(R.id.edit_divider_line);
            editDividerLine.setVisibility(View.VISIBLE);
        }

        // The adapter is configured before switchViewMode attaches it to the list or grid.
        mAdapter = new SelectSongContentAdapter(getActivity());
        mAdapter.setSearchType(mSearchType);
        mAdapter.setNeeds(needIndex);
        mAdapter.setIsTidal(isTidal());
        // Drag handles for queue insertion are shown on tablets except for vTuner.
        boolean isVisibleDragHandle = UiUtils.isTablet(getActivity()) && !isVTuner();
        mAdapter.setIsVisibleDragHandle(isVisibleDragHandle);

        // Sets the grid column count for the current orientation before the view mode is applied.
        updateGridColumns();

        // Attaches the adapter and listeners to the grid or list matching the tiled flag.
        switchViewMode();

        mSearchView = (SearchView) view.findViewById(R.id.search_text);
        mSearchCancel = (ImageButton) view.findViewById(R.id.search_cancel);
        mSearchNoresView = (TextView) view.findViewById(R.id.search_nores);
        // The search bar is optional in the layout; when present its visibility follows
        // needSearch.
        if (mSearchView != null) {
            View searchBar = view.findViewById(R.id.search_bar);
            if (needSearch) {
                mSearchCancel.setVisibility(View.GONE);
                mSearchCancel.setOnTouchListener(onQueryCancelTouchListener);
                mSearchNoresView.setVisibility(View.GONE);
                mSearchView.setOnQueryTextListener(onQueryTextListener);

                // The close listener clears the local filter, which applies only when results are
                // filtered in place; vTuner and TIDAL push a separate results fragment instead.
                if (!isVTuner() && !isTidal()) {
                    mSearchView.setOnCloseListener(onQueryCloseListener);
                }

                mSearchView.setOnQueryTextFocusChangeListener(onQueryFocusChangeListener);
                mSearchView.setIconifiedByDefault(true);

                searchBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.GONE);
            }
        }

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
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            View viewArea = view.findViewById(R.id.content_area);
            BackgroundColorUtility.SetColor(viewArea, R.color.white_theme_background_color_2);
        }
        
        // The SearchView's inner text field is looked up by the platform id name so it can be
        // recoloured like the title.
        TextView textViewList[] = { 
            mTitleText,
            (TextView) mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null))
            };

        for (TextView textView : textViewList) {
            BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
        }
        BackgroundColorUtility.SetResource((View) mBackButton, R.drawable.button_cursor_left, false);
        BackgroundColorUtility.SetResource(mAddButton, R.drawable.btn_home_add, false);
        BackgroundColorUtility.SetResource(mTiledButton, R.drawable.button_home_switch_display, false);
        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetResource((View) mPlayingButton, R.drawable.button_cursor_right, false);
        }

        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetResource(mWideButton, R.drawable.button_home_wide, false);
        }

        BackgroundColorUtility.SetNotifyDataSetChanged(mAdapter);
    }

	/**
	 * Starts listening for playback wait-dialog events; auto-browse restarts now only if no
	 * playback wait dialog is showing, otherwise onDismissWaitDialog restarts it later.
	 */
	@Override
	public void onResume() {
		super.onResume();

		PlaybackManager.getInstance().addPlaybackListener( mPlaybackListener );
		if ( !PlaybackManager.getInstance().isShowingWaitDialog() ) {
			restartTechnicsBrowse();
		}
	}

    /**
     * Stops listening and auto-browsing. The tiled and wide states live in the activity (or, for
     * the tiled flag on phones, a static field) and may have changed here, so the target
     * fragment's view is brought back in line.
     */
    @Override
    public void onPause() {
        super.onPause();

		PlaybackManager.getInstance().removePlaybackListener( mPlaybackListener );
		cancelTechnicsBrowse();

        // Paging waits for the next user scroll after the fragment comes back.
        mIsUserScrolled = false;
        
        // refresh the parent fragment
        Fragment fragment = getTargetFragment();
        // The target fragment is the layer below, set when this one was pushed.
        if (fragment instanceof SelectSongContentFragment) {
            SelectSongContentFragment parentFragment =
                    (SelectSongContentFragment) fragment;
            parentFragment.switchViewMode();
            parentFragment.updateWideButton();
        } else if (fragment instanceof SelectSongContentSearchFragment) {
            SelectSongContentSearchFragment parentFragment =
                    (SelectSongContentSearchFragment) fragment;
            parentFragment.switchViewMode();
            parentFragment.updateWideButton();
        }
        
        // Drops search focus so the keyboard does not stay up after leaving.
        hideKeyboard();
    }

    /**
     * Undoes the single-layout mode requested for the vTuner top layer and refreshes the tablet's
     * playing part.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    	if (UiUtils.isTablet(getActivity())) {
            if (isVTunerTopFragment()) {
                TabletActivity activity = (TabletActivity) getActivity();
                activity.onlyOneLayout(false);
            }
            if (isVTunerFavorite() || isVTunerTopFragment() ) {
                TabletActivity activity = (TabletActivity) getActivity();
                activity.updatePlayingPartFragment();
            }
        }
    }

    /**
     * Stops full-list loads, removes every dialog this fragment may have shown by tag, and
     * detaches the paged browser so late callbacks find no listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAllBrowser != null) {
            mAllBrowser.finishBrowse();
        }
        if (mAllBrowserForSearch != null) {
            mAllBrowserForSearch.finishBrowse();
        }
        // ADD_QUEUE_DIALOG_TAG is declared near the end of the class.
        UiUtils.removeFragment(this, ADD_QUEUE_DIALOG_TAG);

        UiUtils.removeFragment(this, VTUNER_PLAY_DIALOG_TAG);
        UiUtils.removeFragment(this, VTUNER_FAVORITE_DIALOG_TAG);

        UiUtils.removeFragment(this, CANNOT_GET_INFORMATION_DIALOG_TAG_1);
        UiUtils.removeFragment(this, TIDAL_SEARCH_ERROR_DIALOG_TAG);
        UiUtils.removeFragment(this, CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_WAIT_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_REGION_ERROR_TAG);
        UiUtils.removeFragment(this, INPUT_CHARACTER_OVER_TAG);
        UiUtils.removeFragment(this, TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG);
        UiUtils.removeFragment(this, TIDAL_FAVORITE_DIALOG_TAG);

        // These two tags are plain string literals rather than constants.
        UiUtils.removeFragment(this, "TIDAL_CLEAR_PLAY_QUEUE_DIALOG_TAG");
        UiUtils.removeFragment(this, "TIDAL_EXIT_TAG");
        
        // Cancelled and detached before being nulled; mContentBrowser is null afterwards.
        if (mContentBrowser != null) {
            mContentBrowser.cancelBrowse();
            mContentBrowser.setDeviceListener(null);
            mContentBrowser = null;
        }
        if (mAllBrowser != null) {
            mAllBrowser.setAllBrowserListener(null);
            mAllBrowser = null;
        }
        if (mAllBrowserForSearch != null) {
            mAllBrowserForSearch = null;
        }
        if (mTidalRegistEndDialog != null) {
        	mTidalRegistEndDialog = null;
        }
        
        Util.cleanupView(mLayoutView);
    }

    /**
     * Tap handling, in order: debounce, ignore in TIDAL edit mode, alpha-tab jumps, Technics rows
     * still loading, selection toggling in check mode, then the song dialog or the folder browse.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    	// Returns early when UiUtils.isEnabledClick(500L) is false.
    	if ( !UiUtils.isEnabledClick( 500L ) ) return;

		if ( mIsTidalEditMode ) {
            return;
        }
		
        hideKeyboard(); // prevent error when quickly close
        
        //alpha tab
        if (parent == mAlphaTabView) {
            // The id of an alpha-tab row is used as the list position to jump to; the position is
            // also saved so a view switch keeps it.
            if (mSelectSongListView != null) {
                mSelectSongListView.setSelection((int) id);
                mAdapter.saveFirstViewPos((int) id, true);
            }
            return;
        }
        
        // grid / list
        Content content = (Content) parent.getItemAtPosition(position);

		// On Technics sources rows still loading their details are not clickable until their state
		// is GOT.
		if ( mContent.getSourceDevice().isTechnics() ) {
            if (content.getState() != Content.State.GOT) {
                return;
            }
        }
        
        // check mode
        if (mIsAddMode) {

            // Only songs are selectable; tapping a folder in check mode does nothing.
            if (!(content.isFolder())) {
                boolean isSelected = mAdapter.getItem(position).getSelected(); 
                mAdapter.getItem(position).setSelected(!isSelected);
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        
        if (!content.isFolder()) { // song
            mClickContent = content;
            // vTuner songs only offer play-now; other songs open the queue dialog, and their
            // position is kept for play-all-now.
            if (isVTuner()) {
                VTunerPlayDialogFragment dialog = VTunerPlayDialogFragment.newInstance(this, content.getTitle());
                dialog.show(getFragmentManager(), VTUNER_PLAY_DIALOG_TAG);
            } else {
                mClickPosition = position;

                AddQueueDialogFragment dialog = AddQueueDialogFragment.newInstance(this, content.getTitle());
                dialog.show(getFragmentManager(), ADD_QUEUE_DIALOG_TAG);
            }
        } else { // folder
            // Folders have three guarded cases before a normal browse: vTuner search results, USB
            // content when the device's position value is above 6, and a playing Technics queue
            // outside vTuner and TIDAL.
            if (isVTunerSearch()) { // search folder --> Show search error
                                    // dialog
                showVTunerSearchFolderCannotSelectedDialog();
            } else if (content.isSourceUSB() && HifiDeviceManager.getInstance().getHPositionOfCurrent() > 6) {
                // The string is used as both the message and the tag.
                String text = getString(R.string.vtuner_search_msg_foldercannotselected);
                AlertDialogFragment.newInstance(this, text).show(getFragmentManager(), text);
            } else if (mQueueManager.isTechnicsQueue() && PlaybackManager.getInstance().isPlaying() && (!isVTuner())  && !isTidal()) {
                // The folder is kept so OK on the NEXT confirmation can stop playback and open it.
                mNextContent = content;
                showUSBBrowseErrorDialog();
            } else {
                folderBrowse(content); // folder sub-layer
            }
        }
    }
    
    /**
     * Long press: Technics rows still loading are rejected; in vTuner favourites or TIDAL edit
     * mode the row is offered for deletion; in tablet tile mode outside vTuner a drag starts. Any
     * other case returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	if ( mContent.getSourceDevice().isTechnics() ) {
            final Content content = (Content) parent.getItemAtPosition(position);
            if (content.getState() != Content.State.GOT) {
                return false;
            }
        }
        
        if (isVTunerFavorite()) {
            // The position is kept because OK on the confirmation arrives later in
            // onClickDialogOk.
            mLongClickPosition = position;
            OkCancelDialogFragment.newInstance(SelectSongContentFragment.this, getString(R.string.vtuner_favourites_msg_delete))
                    .show(getFragmentManager(), VTUNER_FAVORITE_DELETE_DIALOG_TAG);
            return true;
        } else if (mIsTidalEditMode) {
            mLongClickPosition = position;
            OkCancelDialogFragment.newInstance(SelectSongContentFragment.this, getString(R.string.vtuner_favourites_msg_delete))
                    .show(getFragmentManager(), TIDAL_DELETE_DIALOG_TAG);
            return true;
        } else if (UiUtils.isTablet(getActivity()) && ((TabletActivity) getActivity()).mIsTiledMode && !isVTuner()) {
            // The drag uses the album art view of the pressed tile.
            mSelectSongDragController.performDragBegin(view, position, R.id.album_art);
            return true;
        }
        
        return false;
    }

    /**
     * Single click handler for every button bound in onViewCreated, and also for the synthetic
     * switch_disp click from showEditMenu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button: { // back
            // A tablet root layer resets the display mode first, then recomputes the grid columns
            // for it.
            if (isRootFragment() && UiUtils.isTablet(getActivity())) {
                ((TabletActivity) getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
                updateGridColumns();
            }
            if (isVTuner()) {
				// Debounce applies only to Technics sources in the vTuner branch.
				if ( mContent.getSourceDevice().isTechnics() ) {
					if ( !UiUtils.isEnabledClick( 500L ) ) return;
				}
                backToPrevFolder();
            } else if(isUsbRootFragment() && (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty())){
                // At the USB root with a non-empty queue, the confirmation text depends on the
                // playback destination: CD, USB, TIDAL (own tag, which switches back to the USB
                // queue), or a generic clear-queue prompt.
                Device mDestination = PlaybackManager.getInstance().getDestination();
                if(mDestination.isCd()){
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this,
                            getString(R.string.cd_exit_queue_msg)).show(getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);
                }else if(mDestination.isUsb()){
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this,
                            getString(R.string.usb_exit_queue_msg)).show(getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);
                }else if(mDestination.isTidal()){
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this,
                            getString(R.string.tidal_exit_message)).show(getFragmentManager(), "TIDAL_EXIT_TAG");
                }else{
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this,
                            getString(R.string.clear_play_queue)).show(getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);
                }
            } else if (mQueueManager != null && mQueueManager.isTechnicsQueue() && !mQueueManager.isTidalQueue() && PlaybackManager.getInstance().isPlaying()) {
                // Leaving a folder while a non-TIDAL Technics queue plays asks first; OK stops
                // playback and goes back.
                OkCancelDialogFragment.newInstance(SelectSongContentFragment.this,
                        getString(R.string.move_other_folder)).show(getFragmentManager(),
                        MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV);
            } else {
                // The plain back path debounces only Technics sources.
                if (mContent.getSourceDevice().isTechnics()) {
                    if (!UiUtils.isEnabledClick(500L))
                        return;
                }
                backToPrevFolder();
            }
            break;
        }
        case R.id.playing_button:
        case R.id.now_playing_text: {
            // Opens the playing screen (phone only) when the queue has items, or when Spotify is
            // selected, or when vTuner is selected and playing; && binds tighter than ||, so
            // Spotify alone is enough.
            boolean isTransition = false;

            if (mQueueManager != null && mQueueManager.getContentList() != null
                    && !mQueueManager.getContentList().isEmpty()) {
                isTransition = true;
            }

            if (isSelectedSpotifySelector() || isSelectedVtunerSelector()
                    && PlaybackManager.getInstance().isPlaying()) {
                isTransition = true;
            }

            if (isTransition) {
                ((SelectSongActivity) getActivity()).startPlayingActivity();
            }
            break;
        }
        // Enters check mode; the add button is hidden while it is active.
        case R.id.add_button: { // check mode
            showCheckMenu();
            break;
        }
        case R.id.favorite_button: {
            FavoriteDialogFragment dialog = FavoriteDialogFragment.newInstance(this);
            dialog.show(getFragmentManager(), VTUNER_FAVORITE_DIALOG_TAG);
            break;
        }
        case R.id.favorite_delete_all_button: {
        	OkCancelDialogFragment
            .newInstance(this, getString(R.string.vtuner_favourites_msg_deleteall))
                    .show(getFragmentManager(), VTUNER_FAVORITE_DELETE_ALL_DIALOG_TAG);
            break;
        }
        // The tiled flag lives in TabletActivity or in a static field of SelectSourceActivity, so
        // the change is shared with other layers, which onPause then refreshes.
        case R.id.switch_disp: {
            if (UiUtils.isTablet(getActivity())) {
                TabletActivity activity = (TabletActivity) getActivity();
                activity.mIsTiledMode= !activity.mIsTiledMode;
            } else {
                SelectSourceActivity.mIsTiledMode = !SelectSourceActivity.mIsTiledMode;
            }
            switchViewMode();
            mAdapter.notifyDataSetChanged();
            break;
        }
        case R.id.switch_wide: {
        	if ( UiUtils.isTablet( getActivity() ) ) {
	            final TabletActivity activity = (TabletActivity) getActivity();
	            // The activity changes display mode first; the columns are then recomputed and the
	            // scroll position kept (force update).
	            activity.switchDisplayMode();
	            int orientation = getResources().getConfiguration().orientation;
	            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
	            updateGridColumns(isPortrait, true);
        	}
            break;
        }
        case R.id.edit_button: { // edit
			// Editing loads the whole list first; mAllBrowserListener opens the edit menu when
			// that load is done.
			if ( !UiUtils.isEnabledClick( 500L ) ) return;
            allBrowse(v.getId());
            break;
        }
        // The confirmation message is the playlist title followed by the delete-confirmation text.
        case R.id.clear_all_button: { // delete all
            OkCancelDialogFragment
                    .newInstance(this,
                            mContent.getTitle() + getString(R.string.tidal_playlists_delete_con))
                    .show(getFragmentManager(), TIDAL_DELETE_ALL_DIALOG_TAG);
            break;
        }
        case R.id.select_all_button: { // check mode : select all
            // The flag toggles for the whole list, and mBrowserListener applies it to later pages
            // too.
            mIsSelectAll = !mIsSelectAll;
            setAllSelected(mIsSelectAll);
            mAdapter.notifyDataSetChanged();
            changeButtonTextSelectAll();
            break;
        }
        case R.id.cancel_button: // check mode : cancel
        case R.id.cancel2_button: // add mode : cancel
            resetMenu();
            break;
        case R.id.next_button: // check mode : next
            // At least one selected item is needed to reach the play-next/play-last bar.
            int count = mAdapter.getCount();
            boolean isSelect = false;
            for (int i = 0; i < count; i++) {
                Content content = mAdapter.getItem(i);
                if (content != null && content.getSelected()) {
                    isSelect = true;
                    break;
                }
            }
            if (isSelect) {
                showAddMenu();
            } else {
                String message = getString(R.string.no_songs_selected);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
            }
            break;
        case R.id.play_next_button: // add mode : play next
        case R.id.play_last_button:{ // add mode : play last
            // With select-all on a USB or DMS source, the full list is loaded first through
            // mAddAllListener so unloaded pages are queued too; otherwise only the loaded, checked
            // items are added.
            if (mIsSelectAll && (mContent.isSourceUSB() || mContent.isSourceDMS())) {
                mIsBrowsing = true;
                mSelectQueueMenu = v.getId();
                mAllBrowser =
                        new AllBrowser(getActivity(), this, mContentBrowser, mAddAllListener);
                mAllBrowser.browse();
            } else {
                onAddQueueButton(v.getId());
            }
            break;
        }
        case R.id.done_button: { // edit mode : done
            hideMenu();
            break;
        }
        default:
            break;
        }
    }

    /**
     * For Technics sources, if the first row belongs to a different folder than the current queue
     * item, the user must confirm clearing the queue. The dialog has no tag, so onClickDialogOk
     * recognises it by its message text and then reruns the action saved in mSelectQueueMenu.
     */
    private void onAddQueueButton(int viewId) {
        if (mContent.getSourceDevice().isTechnics() && mAdapter.getCount() > 0
                && isOtherFolderQueue(mAdapter.getItem(0))) {
            mSelectQueueMenu = viewId;
            OkCancelDialogFragment.newInstance(
                    SelectSongContentFragment.this,
                    getString(R.string.clear_queue_other_folder))
                    .show(getFragmentManager(), null);            
        } else {
        	addSelectSong(viewId);
        }
    }
    
    
    /**
     * Cancel does nothing; play-now starts the tapped vTuner item directly, without touching the
     * queue.
     */
    @Override
    public void onClickVTunerPlayDialog(View view) {
        switch (view.getId()) {
        case R.id.cancel: // close
            break;
        case R.id.play_now_button: // play now
			if ( !UiUtils.isEnabledClick( 500L ) ) return;
			PlaybackManager.getInstance().playContent( mClickContent );
            break;
        }
    }
    
    /**
     * Same other-folder confirmation as onAddQueueButton, but tested on the tapped item; cancel
     * passes straight through to addQueueContents, which has no case for it.
     */
    @Override
    public void onClickAddQueueDialog(View view) {
        if (mContent.getSourceDevice().isTechnics()){
        	if ( view.getId() != R.id.cancel ) {
                if (isOtherFolderQueue(mClickContent)) {
                    mSelectQueueMenu = view.getId();
                    OkCancelDialogFragment.newInstance(
                            SelectSongContentFragment.this,
                            getString(R.string.clear_queue_other_folder))
                            .show(getFragmentManager(), null);
                    return;
                }
            }
        }
        // Runs the chosen queue action when no confirmation is needed.
        addQueueContents(view.getId());
    }
    
    /**
     * Removes this layer with the slide animation, then tells the Technics device to go up a
     * level.
     */
    private void backToPrevFolder() {
		getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(this).commit();
		sendPrevFolderUsb();
    }

    /**
     * For Technics sources: a non-root layer sends a previous-layer browse, or for vTuner
     * favourites or search cancels that mode and switches the browse mode back, then notifies the
     * listener. The root restarts selector monitoring and stops vTuner playback if vTuner is
     * selected.
     */
    public void sendPrevFolderUsb() {
        if (mContent.getSourceDevice().isTechnics()) {
            if (!isUsbRootFragment()) {
                if (isVTunerFavorite() || isVTunerSearch()) {
                    mContentBrowser.cancelMode();
                    sendUsbBrowseMode();
                } else {
                    sendPrevLayerBrowse();
                }
                if (getListener() != null) {
                    getListener().onClickBackButton();
                }
            } else {
                startMonitorSelector();
                if (isVTuner() && isSelectedVtunerSelector()) {
                    PlaybackManager.getInstance().stop();
                }
            }
        }
    }
    
    private void sendPrevLayerBrowse() {
        final TechnicsDevice device = (TechnicsDevice) mContent.getSourceDevice();
        // The result of the previous-layer command is ignored.
        HifiDeviceManager.getInstance().prevLayerBrowse(device, new HifiDeviceManager.HifiDeviceCallback() {
            
            @Override
            public void result(int result, int responseCode, int subCode, int preResultCode, int maxCount,
                    Object... addInfo) {
            }
        });
    }

    private void sendUsbBrowseMode() {
        // Switches the browse mode on the playback destination, and only when that is a Technics
        // device, not on the content source.
        Device device = PlaybackManager.getInstance().getDestination();
        if (device != null && device.isTechnics()) {
            TechnicsDevice techDevice = (TechnicsDevice) device;
            HifiDeviceManager.getInstance().chgBrowseMode(techDevice, new HifiDeviceManager.HifiDeviceCallback() {

                @Override
                public void result(int result, int responseCode, int subCode, int preResultCode, int maxCount,
                        Object... addInfo) {
                }
            });
        }
    }

    /**
     * Opens a sub-folder by adding a new instance of this fragment on top of this one, which stays
     * underneath. The search type, search wish and vTuner mode are carried over, and TIDAL
     * children always browse in NORMAL mode.
     */
    private void folderBrowse(Content content) {
        
    	// This layer's auto-browse stops while the child is on top; the child's back listener
    	// restarts it.
    	cancelTechnicsBrowse();
        SelectSongContentFragment fragment = new SelectSongContentFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CONTENT, content);
        // Inside a specific artist (ARTIST with a non-empty id) the child browses as
        // ALBUM_AND_ARTIST; at the artist list itself (empty id) it stays ARTIST.
        SearchType type = mSearchType.equals(SearchType.ARTIST) && !mContent.getContentId().isEmpty()
                ? SearchType.ALBUM_AND_ARTIST : mSearchType;
        bundle.putSerializable(ARG_SEARCH_TYPE, type);
        bundle.putSerializable(ARG_NEED_SEARCH, mNeedSearch);
        if (isVTuner()) {
            bundle.putSerializable(ARG_VTUNER_MODE, mVTunerMode);
        }
        if (isTidal()) {
            bundle.putSerializable(ARG_TIDAL_MODE, TidalMode.NORMAL);
        }
        fragment.setArguments(bundle);
        // Targeting this fragment lets the child refresh this layer's view mode and wide button
        // when it pauses.
        fragment.setTargetFragment(this, 0);

        if (content.isSourceUSB()) {
        	
            // For USB content this layer's auto-browse restarts 500 ms after the child sends its
            // previous-folder command.
            fragment.setListener(new SelectSongContentFragmentListener() {

                @Override
                public void onClickBackButton() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	restartTechnicsBrowse();
                        }
                    }, 500L);
                }
            });
        }

        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, fragment)
            .commit();
    }



    /**
     * Pushes a vTuner search-results layer for the query. Starting a search from results replaces
     * the current results: the new layer inherits their target and listener and this one is
     * removed.
     */
    private void vTunerSearch(String searchValue) {
        if (!isVTuner()) {
            return;
        }

        // The query box is cleared and collapsed before the results layer appears.
        clearSearchView();
        cancelTechnicsBrowse();
        SelectSongContentFragment fragment = new SelectSongContentFragment();
        
        Bundle bundle = new Bundle();
        // Synthetic container for the results: titled as search results, id "0", on the same
        // device.
        Content content = new Content();
        content.setSourceDevice(mContent.getSourceDevice());
        content.setTitle(getString(R.string.vtuner_searchresults));
        content.setContentId("0");
        bundle.putSerializable(ARG_CONTENT, content);
        bundle.putSerializable(ARG_SEARCH_TYPE, SearchType.TRACK);
        bundle.putSerializable(ARG_NEED_SEARCH, true);
        bundle.putSerializable(ARG_VTUNER_MODE, VTunerMode.SEARCH);
        bundle.putSerializable(ARG_VTUNER_SEARCH_QUERY, searchValue);
        fragment.setArguments(bundle);
        
        if (isVTunerSearch()) {
            // Leaves the device's search mode before this results layer is replaced by the new
            // one.
            mContentBrowser.cancelMode();
            fragment.setTargetFragment(getTargetFragment(), 0);
            fragment.setListener(mListener);
    		getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(this).commit();
        } else {
            fragment.setTargetFragment(this, 0);

            if (content.isSourceUSB()) {
                fragment.setListener(new SelectSongContentFragmentListener() {

                    @Override
                    public void onClickBackButton() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	restartTechnicsBrowse();
                            }
                        }, 500L);
                    }
                });
            }
        }

        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, fragment)
            .commit();
    }

    /**
     * Opens the vTuner favourites layer. From the vTuner top layer it is pushed directly above;
     * from deeper layers every layer above the top one is removed first, so favourites always sit
     * one level above the top.
     */
    public void vTunerFavoriteEdit() {
        if (!isVTuner()) {
            return;
        }
        
        // Leaving search results for favourites first ends the search mode on the device.
        if (isVTunerSearch()) {
            mContentBrowser.cancelMode();
        }

        cancelTechnicsBrowse();
        SelectSongContentFragment fragment = new SelectSongContentFragment();
        
        Bundle bundle = new Bundle();
        Content content = new Content();
        content.setSourceDevice(mContent.getSourceDevice());
        content.setTitle(getString(R.string.vtuner_favourites));
        content.setContentId("0");
        bundle.putSerializable(ARG_CONTENT, content);
        bundle.putSerializable(ARG_SEARCH_TYPE, SearchType.TRACK);
        bundle.putSerializable(ARG_NEED_SEARCH, false);
        bundle.putSerializable(ARG_VTUNER_MODE, VTunerMode.FAVORITE);
        fragment.setArguments(bundle);
        
        if (isVTunerTopFragment()) {
            fragment.setTargetFragment(this, 0);

            if (content.isSourceUSB()) {
                fragment.setListener(new SelectSongContentFragmentListener() {

                    @Override
                    public void onClickBackButton() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	restartTechnicsBrowse();
                            }
                        }, 500L);
                    }
                });
            }
        } else {
        	// remove the fragments above the VTuner top fragment
        	while (true) {
        		// Each pass looks at the fragment findFragmentById returns for the container and
        		// stops at null, at a different fragment class, or at the vTuner top layer.
        		// Otherwise the favourites layer inherits that layer's target and listener and the
        		// layer is removed.
        		Fragment targetFragment = getFragmentManager().findFragmentById(R.id.select_song_container);
        		if (targetFragment == null || !(targetFragment instanceof SelectSongContentFragment)) {
        			break;
        		}
        		SelectSongContentFragment targetContentFragment = (SelectSongContentFragment)targetFragment;
        		if (targetContentFragment.isVTunerTopFragment()) {
        			break;
        		}
            	fragment.setTargetFragment(targetFragment.getTargetFragment(), 0);
            	fragment.setListener(targetContentFragment.getListener());

        		getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(targetFragment).commit();
        		// Runs the removal at once, so the next findFragmentById sees the layer
        		// underneath.
        		getFragmentManager().executePendingTransactions();
			}
        }

        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, fragment)
            .commit();
    }

    /**
     * Opens a SelectSongContentSearchFragment for the query over the whole device, titled with the
     * device name. The query travels under the literal "search_query" key.
     */
    private void search(String searchValue) {
        cancelTechnicsBrowse();
        SelectSongContentSearchFragment fragment = new SelectSongContentSearchFragment();
        Bundle bundle = new Bundle();
        Content content = new Content();
        Device device = mContent.getSourceDevice();
        content.setSourceDevice(device);
        content.setTitle(device.getName());
        content.setContentId("0");
        bundle.putSerializable(ARG_CONTENT, content);
        // Uses the same ARTIST to ALBUM_AND_ARTIST rule as folderBrowse.
        SearchType type = mSearchType.equals(SearchType.ARTIST) && !mContent.getContentId().isEmpty()
                ? SearchType.ALBUM_AND_ARTIST : mSearchType;
        bundle.putSerializable(ARG_SEARCH_TYPE, type);
        bundle.putSerializable(ARG_NEED_SEARCH, false);
        bundle.putSerializable("search_query", searchValue);
        
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 0);
        
        if (content.isSourceUSB()) {
            fragment.setListener(new SelectSongContentSearchFragmentListener() {

                @Override
                public void onClickBackButton() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	restartTechnicsBrowse();
                        }
                    }, 500L);
                }
            });
        }

        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, fragment)
            .commit();
    }

    /**
     * Pushes a TIDAL search-results layer; its content id "root" and SEARCH mode make onCreate
     * build a query browse.
     */
    private void tidalSearch(String searchValue) {
        if (!isTidal()) {
            return;
        }

        clearSearchView();
        cancelTechnicsBrowse();
        SelectSongContentFragment fragment = new SelectSongContentFragment();
        
        Bundle bundle = new Bundle();
        Content content = new Content();
        content.setSourceDevice(mContent.getSourceDevice());
        content.setTitle( getString(R.string.tidal_search_title) );
        content.setContentId("root");
        bundle.putSerializable(ARG_CONTENT, content);
        bundle.putSerializable(ARG_SEARCH_TYPE, SearchType.TRACK);
        // The results layer gets no search bar of its own, since NEED_SEARCH is false.
        bundle.putSerializable(ARG_NEED_SEARCH, false);
        bundle.putSerializable(ARG_TIDAL_MODE, TidalMode.SEARCH);
        bundle.putSerializable(ARG_TIDAL_SEARCH_QUERY, searchValue);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 0);
        
        if (content.isSourceUSB()) {
            fragment.setListener(new SelectSongContentFragmentListener() {

                @Override
                public void onClickBackButton() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartTechnicsBrowse();
                        }
                    }, 500L);
                }
            });
        }

        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
            .add(R.id.select_song_container, fragment)
            .commit();
        
    }
    
    /**
     * A single item not ready to stream gets the region alert and is not queued.
     */
    private void playNext(Content addContent) {
        if (!addContent.isStreamReady()) {
            String text = getString(R.string.tidal_region_error);
            AlertDialogFragment.newInstance(this, text).show(getFragmentManager(), TIDAL_REGION_ERROR_TAG);
        } else {
            List<Content> playList = new ArrayList<Content>();
            playList.add(addContent);
            playNext(playList);
        }
    }
    
    /**
     * Inserts right after the current item; an empty queue starts at 0. For example, with the
     * current index at 3 the list goes in at 4.
     */
    private void playNext(List<Content> playList) {
        int insertIndex = 0;
        List<Content> contentList = mQueueManager.getContentList();
        if (contentList != null && !contentList.isEmpty()) {
            insertIndex = mQueueManager.getCurrentIndex() + 1;
        }
        insertContentToQueue(insertIndex, playList);
        hideQueueEditMenu();
    }
    
    /**
     * Same region check as playNext for one item.
     */
    private void playLast(Content addContent) {
        if (!addContent.isStreamReady()) {
            String text = getString(R.string.tidal_region_error);
            AlertDialogFragment.newInstance(this, text).show(getFragmentManager(), TIDAL_REGION_ERROR_TAG);
        } else {
            List<Content> playList = new ArrayList<Content>();
            playList.add(addContent);
            playLast(playList);
        }
    }
    
    /**
     * Appends at the end: with 10 items queued the list goes in at 10; an empty queue uses 0.
     */
    private void playLast(List<Content> playList) {
        int insertIndex = 0;
        List<Content> contentList = mQueueManager.getContentList();
        if (contentList != null && !contentList.isEmpty()) {
            insertIndex = mQueueManager.getContentList().size();
        }
        insertContentToQueue(insertIndex, playList);
        hideQueueEditMenu();
    }

    /**
     * Entry point for dropping a drag on the queue: the drop slot is parked in mClickPosition and
     * the full track list is loaded, and mAllBrowserListener's drag_handle case then inserts at
     * that slot.
     */
    public void insertContentAll(int insertPostion) {
        mClickPosition = insertPostion;
        allBrowse(R.id.drag_handle);
    }
    
    /**
     * The remaining capacity is read before inserting. If the list is larger, the overflow alert
     * is shown after the insert; for example, 8 items with 5 free slots shows it.
     */
    private void insertContentToQueue(int insertIndex, List<Content> contentList) {
        final int remainingCount = mQueueManager.getRemainingCount();
        mQueueManager.insert(insertIndex, contentList);
        
        if (contentList.size() > remainingCount) {
            String message = getString(R.string.play_queue_max);
            AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
        }
    }
    
    /**
     * Picking a playlist means one of three things: in rename mode it asks for the new name; for
     * the all-songs row it loads the full list and adds to the chosen playlist; otherwise it adds
     * the single tapped item.
     */
    @Override
    public void onClickTidalSelectPlaylistItemDialog(Content content) {
		if (mIsRename) {
			mClickContent = content;
			EditTextDialogFragment.newInstance( this, null, getString( R.string.tidal_playlists_rename_mess ), content.getTitle(), true )
				.show( getFragmentManager(), TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG );
        } else if (mClickContent.isTidalAllSong()) {
            // Kept for mAllBrowserListener, which adds the full list to this playlist.
            mSelectPlaylist = content;
            allBrowse(R.id.tidal_playlist_edit_button);
        } else {
        	mOperation = PlayListRegistOperation.ADD_TO_PLAYLIST;
        	TidalManager.getInstance().addContentToMyPlaylist( mClickContent, content, mTidalMyPlaylistAddListener);
			 mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this ); 
			 mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
        }
    }
    
    @Override
    public void onCancelTidalSelectPlaylistItemDialog() {
    }
	
    /**
     * Queues the checked songs next or last. getCheckContent also unchecks every selected row.
     * Songs not ready to stream are removed, with the region alert when none remain. An overflow
     * alert shows when the queue is not yet full but the selection would exceed it. A full queue
     * only shows the alert. The menus reset afterwards.
     */
    private void addSelectSong(int selectQueueMenu) {
        List<Content> checkContent = getCheckContent();
        QueueManager queueManager = QueueManager.getInstance();
        switch (selectQueueMenu) {
        case R.id.play_next_button: {
            if (checkContent != null && !checkContent.isEmpty()) {
                if ( removeStreamingReadyFalseContent( checkContent ) ) {
					String text = getString( R.string.tidal_region_error );
					AlertDialogFragment.newInstance( this, text ).show( getFragmentManager(), TIDAL_REGION_ERROR_TAG );
                }
                // Warns about partial fit: not full yet, but adding checkContent.size() items
                // would reach the limit.
                if (!queueManager.isMaxQueue() && queueManager.isMaxQueue(checkContent.size())) {
                    String message = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                }
                
                // A queue that is already full gets the alert and nothing is inserted.
                if (queueManager.isMaxQueue()) {
                    String message = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                } else {
                    playNext(checkContent);
                }
                resetMenu();
            } else {
                String message = getString(R.string.no_songs_selected);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                return;
            }
            break;
        }
        case R.id.play_last_button: {
            if (checkContent != null && !checkContent.isEmpty()) {
            	if ( removeStreamingReadyFalseContent( checkContent ) ) {
					String text = getString( R.string.tidal_region_error );
					AlertDialogFragment.newInstance( this, text ).show( getFragmentManager(), TIDAL_REGION_ERROR_TAG );
                }
                if (!queueManager.isMaxQueue() && queueManager.isMaxQueue(checkContent.size())) {
                	String message = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                }
                if (queueManager.isMaxQueue()) {
                    String message = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                } else {
                    playLast(checkContent);
                }
                resetMenu();
            } else {
                String message = getString(R.string.no_songs_selected);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Removes, in place, every item not ready to stream. Returns true only when the list had items
     * and all of them were removed: 3 items with 1 unready leaves 2 and returns false, 3 unready
     * returns true. A null or empty list returns false.
     */
    private boolean removeStreamingReadyFalseContent( List<Content> contentList ) {
		boolean removeAll = false;
		if ( contentList != null && !contentList.isEmpty() ) {
			List<Content> remove = new ArrayList<Content>();
			for ( Content content : contentList ) {
				if ( !content.isStreamReady() ) {
					remove.add( content );
				}
			}
			contentList.removeAll( remove );
			if ( contentList.isEmpty() ) removeAll = true;
		}
		return removeAll;
    }
    
    /**
     * Carries out the action picked in the queue dialog for mClickContent. Nothing happens if the
     * queue manager has no content list. The all-songs row, and play-all on Technics or DMS
     * sources, first load the full list and finish in mAllBrowserListener.
     */
    private void addQueueContents(int viewId) {
        QueueManager queueManager = QueueManager.getInstance();
        if (queueManager.getContentList() == null) {
        	return;
        }
        switch (viewId) {
        case R.id.tidal_playlists_menu_addlist: {
            TidalSelectMethodPlaylistAddDialogFragment dialog = TidalSelectMethodPlaylistAddDialogFragment.newInstance(this);
            dialog.show(getFragmentManager(), TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG);
            break;
        }
        case R.id.tidal_favorite_edit_button: {
            // The TIDAL all-songs row needs every track, so the full list is loaded first.
            if ( mClickContent.getTidalContentType() == TidalContentType.TRACK_ALL_SONGS ) {
                allBrowse(viewId);
            } else {
				TidalManager.getInstance().addContentToMyFavorite( mClickContent, mTidalMyFavoriteAddListener );
				mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this );
				mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
            }
            break;
        }
        case R.id.clear_queue_and_play_now_button: {
        	// The queue is emptied before the new item or list is inserted, so it plays alone.
        	queueManager.clear();
            if (mClickContent.isTidalAllSong()) {
                allBrowse(viewId);
            } else {
                playNow();
            }
            break;
        }
        case R.id.play_all_now: {
            // A full queue shows the overflow alert and stops here.
            if (queueManager.isMaxQueue()) {
                String message = getString(R.string.play_queue_max);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                break;
            }
            Device mSourceDevice = mContent.getSourceDevice();
            // Technics and DMS sources may not have every page yet, so they load the full list
            // before playing; other sources play from the loaded rows.
            if (mSourceDevice.isTechnics() || mSourceDevice.isDms()) {
                allBrowse(viewId);
            } else {
                playAllNow();
            }
            break;
        }
        case R.id.play_now_button: {
            if (queueManager.isMaxQueue()) {
                String message = getString(R.string.play_queue_max);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                break;
            } else if (mClickContent.isTidalAllSong()) {
                allBrowse(viewId);
            } else {
            	playNow();
            }
            break;
        }
        case R.id.play_next_button: {
            if (queueManager.isMaxQueue()) {
                String message = getString(R.string.play_queue_max);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                break;
            }
            if (mClickContent.isTidalAllSong()) {
                allBrowse(viewId);
            } else {
            	playNext(mClickContent);
            }
            break;
        }
        case R.id.play_last: {
            if (queueManager.isMaxQueue()) {
                String message = getString(R.string.play_queue_max);
                AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
                break;
            }
            if (mClickContent.isTidalAllSong()) {
                allBrowse(viewId);
            } else {
            	playLast(mClickContent);
            }
            break;
        }
        default:
            break;
        }
    }


    /**
     * Routes every OK from this fragment's dialogs. Tagged dialogs are matched by tag; untagged
     * ones by their message text. The order matters: the tag checks for back-navigation come
     * before the message checks.
     */
    @Override
    public void onClickDialogOk(String name, String dialogTag) {
        if(getActivity() == null)
            return;

		// A null name leaves the method before any tag is examined.
		if ( name == null ) return;
        
        if (dialogTag != null && dialogTag.equals(TAG_BACK_USB_CLEAR_QUEUE)) {
            QueueManager.getInstance().clear();
            backToPrevFolder();
        } else if (dialogTag != null && dialogTag.equals("TIDAL_EXIT_TAG")) {
            // TIDAL exit switches the queue back to USB, closes the tablet queue edit menu and
            // leaves this layer.
            QueueManager.getInstance().changeUsbQueue(true);
            hideQueueEditMenu();
            backToPrevFolder();
        } else if(name.equals(this.getString(R.string.clear_queue_other_folder))){
            // Other-folder confirmation: the queue is emptied, then the saved action runs through
            // the multi-select path in check mode or the single-item path otherwise.
            QueueManager.getInstance().clear();
            if (mIsAddMode) {
                addSelectSong(mSelectQueueMenu);
            } else {
            	addQueueContents(mSelectQueueMenu);
            }
        } else if (name.equals(getString(R.string.queue_cleared_technics_disconnected))  
               || name.equals(getString(R.string.connection_technicsplayer_terminated))
               || name.equals(getString(R.string.vtuner_search_err_search))
               || name.equals(getString(R.string.technics_power_off))
               || name.equals(getString(R.string.vtuner_source_changed))) {
            // Disconnection, power-off, search-error and source-change alerts all clear the queue
            // and return to the first fragment.
            mQueueManager.clear();
            backToTop();
        } else if (dialogTag != null && dialogTag.equals(MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV)) {
            // The stop is issued before navigating in both folder-change cases.
            PlaybackManager.getInstance().stop();
            backToPrevFolder();
        } else if (dialogTag != null && dialogTag.equals(MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT)) {
            PlaybackManager.getInstance().stop();
            folderBrowse(mNextContent);
        } else if (dialogTag != null && dialogTag.equals(VTUNER_FAVORITE_DELETE_ALL_DIALOG_TAG)) {
            vTunerFavoriteDeleteAll();
        } else if (dialogTag != null && dialogTag.equals(VTUNER_FAVORITE_DELETE_DIALOG_TAG)) {
            vTunerFavoriteDelete(mLongClickPosition);
        } else if (dialogTag != null && dialogTag.equals(TIDAL_DELETE_ALL_DIALOG_TAG)) {
            tidalDeleteAll();
        } else if (dialogTag != null && dialogTag.equals(TIDAL_DELETE_DIALOG_TAG)) {
            tidalDelete(mLongClickPosition);
        } else if (dialogTag != null
                && dialogTag.equals(CANNOT_CONNECT_TIDAL_SERVER_FOR_WIFI_OFF_TAG)) {
            // Same recovery as TIDAL exit, but it returns to the first fragment instead of one
            // level.
            QueueManager.getInstance().changeUsbQueue(true);
            hideQueueEditMenu();
            backToTop();
        }
    }

    /**
     * Cancel needs no action for any of these dialogs.
     */
    @Override
    public void onClickDialogCancel(String name, String dialogTag) {
    }

    @Override
    public void onClickDialogOk(int id, String dialogTag) {
    }
    
    /**
     * Returns to the first fragment: resumes selector monitoring for Technics, stops vTuner
     * playback if vTuner is selected, and ends vTuner favourites or search mode before removing
     * the layers.
     */
    private void backToTop() {
        
        startMonitorSelector();
        if (isVTuner() && isSelectedVtunerSelector()) {
            PlaybackManager.getInstance().stop();
        }

        if (isVTunerFavorite() || isVTunerSearch()) {
            mContentBrowser.cancelMode();
        }

        // Tablets also reset the display mode; phones only remove the layers above
        // "first_fragment".
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity) getActivity()).removeOverFragment("first_fragment", true);
            ((TabletActivity) getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
        } else {
            ((SelectSongActivity) getActivity()).removeOverFragment("first_fragment");
        }
    }
    
    /**
     * Tells whether content lives in a different USB folder than the current queue item. No
     * current item returns false. Different folder ids return true. Otherwise getUsbFolderId() is
     * used as the number of path entries to compare: with id 2, paths starting [1,4] and [1,5]
     * differ at index 1 and return true.
     */
    private boolean isOtherFolderQueue(Content content){
        Content currentContent = mQueueManager.getCurrentContent();
        if(currentContent == null){
            return false;
        }
        if (currentContent.getUsbFolderId() != content.getUsbFolderId()) {
            return true;
        }
        int[] currentPath = currentContent.getUsbPath();
        int[] contentPath = content.getUsbPath();
        for (int i = 0; i < currentContent.getUsbFolderId(); i++) {
            if (currentPath[i] != contentPath[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the full list by continuing from the paged browser and finishes the action saved here
     * in mAllBrowserListener.
     */
    private void allBrowse(int selectQueueMenu) {
        
        mSelectQueueMenu = selectQueueMenu;
        mIsBrowsing = true;

        mAllBrowser = new AllBrowser(getActivity(), this, mContentBrowser, mAllBrowserListener);
        mAllBrowser.browse();

    }
	/**
	 * Like allBrowse, but browses tracks of mContent from the beginning instead of from the paged
	 * browser; reBrowse uses it for TIDAL.
	 */
	private void allBrowseHead(int selectQueueMenu) {
        
        mSelectQueueMenu = selectQueueMenu;
        mIsBrowsing = true;

        mAllBrowser = new AllBrowser(getActivity(), this, mContent, SearchType.TRACK, mAllBrowserListener);
        mAllBrowser.browse();

    }

    
    /**
     * Queues every loaded track after the current item and starts at the tapped one. getAllTracks
     * must run before mClickPosition is read, because it rewrites it to an index in the returned
     * list. For example, with the current index 2, tracks go in at 3; a tapped index of 4 with 10
     * free slots makes index 7 current and starts playback.
     */
    private void playAllNow() {
        int insertIndex = 0;
        if (mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
            insertIndex = mQueueManager.getCurrentIndex() + 1;
        }
        
        // Captured before the insert so the checks below compare with the space that existed.
        final int remainingCount = mQueueManager.getRemainingCount();
        
        List<Content> contentAll = getAllTracks();
        mQueueManager.insert(insertIndex, contentAll);
        
        // Playback starts only if the tapped track fitted: with 4 free slots, index 4 is past the
        // last slot (3) and nothing starts.
        if (mClickPosition <= remainingCount - 1) {
            mQueueManager.setCurrentIndex(insertIndex + mClickPosition);
            PlaybackManager.getInstance().play();
        }
        
        if (contentAll.size() > remainingCount) {
            String message = getString(R.string.play_queue_max);
            AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
        }
        
        hideQueueEditMenu();
    }
    
    /**
     * Only the tablet activity has a queue edit menu to close; on phones this does nothing.
     */
    private void hideQueueEditMenu() {
        if (UiUtils.isTablet(getActivity())) {
            ((TabletActivity) getActivity()).hideQueueEditMenu();
        }
    }
    
    /**
     * Switches between grid and list while keeping the scroll position. If the target view is
     * already current, only columns and position are refreshed. Otherwise listeners, a new drag
     * controller and the adapter move to the new view and the old one is hidden.
     */
    public void switchViewMode() {
        // save first visible position before switching
        mAdapter.saveFirstViewPos(mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(), false);

        // update view mode
        boolean isTiledMode = isTiledMode();
        // The grid-switch button shows the selected state while in tile mode.
        mTiledButton.setSelected(isTiledMode);

        // update listeners and source
        AbsListView oldListView = mSelectSongListView;
        mSelectSongListView =
                (AbsListView) mLayoutView.findViewById(isTiledMode ? R.id.content_tile : R.id.content_list);
        if (mSelectSongListView == oldListView) {
            updateGridColumns();
            int firstVisiblePosition = mAdapter.restoreFirstViewPos();
            if (firstVisiblePosition >= 0) {
                mSelectSongListView.setSelection(firstVisiblePosition);
            }
            return;
        }
        mSelectSongListView.setOnItemClickListener(this);
        mSelectSongListView.setOnItemLongClickListener(this);
        // A new controller is created for the new view because it is built around the view it
        // handles.
        mSelectSongDragController = new SelectSongDragController(mSelectSongListView, this, mSearchType);
        mSelectSongListView.setOnTouchListener(mSelectSongDragController);
        mSelectSongListView.setOnScrollListener(this);
        mSelectSongListView.setFastScrollEnabled(true);
        // The adapter is shared by both views; only the one showing has it attached.
        mSelectSongListView.setAdapter(mAdapter);

         // update view mode for adapter
        mAdapter.setViewMode(isTiledMode ? 1 : 0);
        
        // The alpha tab and columns depend on the view mode, so they are refreshed after the
        // adapter learns the mode.
        updateAlphaTab();
        updateGridColumns();

        int firstVisiblePosition = mAdapter.restoreFirstViewPos();
        if (firstVisiblePosition >= 0) {
            mSelectSongListView.setSelection(firstVisiblePosition);
        }

        if (oldListView != null) {
            oldListView.setVisibility(View.GONE);
        }
        mSelectSongListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Changes the grid's column count only when it differs from the adapter's. In tile mode the
     * adapter's position map and the alpha tab are rebuilt, since a letter's row depends on how
     * many tiles fit per row.
     */
    private void setGridColumns(int gridColumns) {
        GridView gridView = (GridView) mLayoutView.findViewById(R.id.content_tile);
        if (gridView != null && mAdapter != null && mAdapter.getGridColumns() != gridColumns) {
            gridView.setNumColumns(gridColumns);
            mAdapter.setGridColumns(gridColumns);
            if (UiUtils.isTablet(getActivity()) ? ((TabletActivity) getActivity()).mIsTiledMode
                    : SelectSourceActivity.mIsTiledMode) {
                mAdapter.updatePosMap();
                updateAlphaTab();
            }
        }
    }

    public void updateGridColumns() {
        updateGridColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
    }

    /**
     * Tablet portrait uses 4 columns, landscape 6 in QUEUE_NARROW display mode and 3 otherwise;
     * phones always use 2. A forced update saves the first visible position before and restores it
     * after.
     */
    public void updateGridColumns(boolean isPortrait, boolean isForceUpdate) {
        if (isForceUpdate) {
            mAdapter.saveFirstViewPos(
                    mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(), false);
        }

        if (UiUtils.isTablet(getActivity())) {
            TabletActivity activity = (TabletActivity) getActivity();
            setGridColumns(isPortrait ? 4 : activity.getDisplayMode() == DisplayMode.QUEUE_NARROW ? 6 : 3);
        } else {
            setGridColumns(2);
        }

        if (isForceUpdate) {
            int firstVisiblePosition = mAdapter.restoreFirstViewPos();
            if (firstVisiblePosition >= 0) {
                mSelectSongListView.setSelection(firstVisiblePosition);
            }
        }
    }
    
    /**
     * The tab is rebuilt from the adapter's index data only while it is visible.
     */
    private void updateAlphaTab() {
        if (mAlphaTabView != null && mAlphaTabView.getVisibility() == View.VISIBLE) {
            mAlphaTabView.setAdapter(new SelectSongContentAlphaTabAdapter(getActivity(),
                    mAdapter.getIndexChars(), mAdapter.getIndexList()));
        }
    }
    
    /**
     * Error codes are mapped to specific dialogs only while the queue is a Technics one; any other
     * queue gets the generic "cannot get information" alert whatever the code.
     */
    private void showBrowseError(int errCode) {
        if (mQueueManager.isTechnicsQueue()) {
            // A disconnect is reported in TIDAL, vTuner or USB wording depending on the mode.
            if (errCode == Browser.NOTIFY_ERROR) { // disconnected
                if(isTidal()){
                    showCannotConnectTidalServerDialog();
                }else if(isVTuner()){
                    showVTunerDisconnectDialog();
                }else{
                    showUSBDisconnectDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_USB_REMOVAL) { // USB removed
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showUsbRemovalErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showUsbRemovalErrorDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_USB_UNSUPPORTED) { // unsupported USB
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showUnsupportedUsbErrorDialog();
                } else {
                    SelectSongActivity activity = (SelectSongActivity) getActivity();
                    activity.showUnsupportedUsbErrorDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR) { // other Technics selector
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_SEARCH) { // VTuner search error
                showVTunerSearchErrorDialog();
            } else if (errCode == Browser.NOTIFY_ERROR_REMOTE_MODE || errCode == Browser.NOTIFY_ERROR_VTUNER_CHANGE_SELECTOR) { // VTuner source changed
                showVTunerSourceChangedDialog();
            } else if (errCode == Browser.NOTIFY_ERROR_POWER_OFF) { // power off
                showPoerOffDialog();
            } else if (errCode == Browser.NOTIFY_ERROR_TIDAL_SEARCH) { // TIDAL search error
                showTidalSearchErrorDialog();
            } else if (errCode == Browser.NOTIFY_ERROR_TIMEOUT) { // cannot connect TIDAL server
                showCannotConnectTidalServerDialog();
            }else if(errCode == Browser.NOTIFY_ERROR_WIFI_OFF && isTidal()){ // cannot connect TIDAL server, Wi-Fi off
                showCannotConnectTidalServerDialogForWifiOff();
            }
        } else {
        	showCannotGetInformationDialog();
        }
    }

    /**
     * The alert dialogs below mostly use their message as the tag, so onClickDialogOk can
     * recognise them by name.
     */
    private void showCannotGetInformationDialog() {
		AlertDialogFragment.newInstance( this, getString( R.string.cannot_get_information ) ).show( getFragmentManager(), CANNOT_GET_INFORMATION_DIALOG_TAG_1 );
    }

    /**
     * Shown for TIDAL result code 3 and for the timeout browse error.
     */
    private void showCannotConnectTidalServerDialog() {
		AlertDialogFragment.newInstance( this, getString( R.string.tidal_connection_server ) ).show( getFragmentManager(), CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG );
    }

    private void showCannotConnectTidalServerDialogForWifiOff() {
        AlertDialogFragment.newInstance(this, getString(R.string.tidal_connection_server)).show(getFragmentManager(), CANNOT_CONNECT_TIDAL_SERVER_FOR_WIFI_OFF_TAG);
    }

    
    /**
     * Shown when the user stops scrolling after the last visible item reached the 25000 mark.
     */
    private void showOverMaxContentCountDialog() {
        String message = getString(R.string.cannot_indicated);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
    }
    
    /**
     * OK on this message clears the queue and returns to the first fragment.
     */
    private void showVTunerDisconnectDialog() {
        String message = getString(R.string.connection_technicsplayer_terminated);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);

    }
    
    private void showUSBDisconnectDialog() {
        String message = getString(R.string.queue_cleared_technics_disconnected);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
    }
    
    /**
     * Tagged so OK stops playback and then opens mNextContent.
     */
    private void showUSBBrowseErrorDialog() {
        OkCancelDialogFragment.newInstance(
                SelectSongContentFragment.this,
                getString(R.string.move_other_folder))
                .show(getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT);
    }
    
    private void showVTunerSearchErrorDialog() {
        String message = getString(R.string.vtuner_search_err_search);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);

    }

    private void showVTunerSearchFolderCannotSelectedDialog() {
        String message = getString(R.string.vtuner_search_msg_foldercannotselected);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
    }
    
    private void showVTunerSourceChangedDialog() {
        String message = getString(R.string.vtuner_source_changed);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
    }
    
    private void showPoerOffDialog() {
        String message = getString(R.string.technics_power_off);
        AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
    }
    
    /**
     * Unlike the vTuner search error, this alert has its own tag and no matching OK action.
     */
    private void showTidalSearchErrorDialog() {
    	
    	final String message = getString(R.string.tidal_search_error);

    	AlertDialogFragment.newInstance( this, message ).show( getFragmentManager(), TIDAL_SEARCH_ERROR_DIALOG_TAG );

    }
    
    /**
     * Shares the not-complete tag with the track-count messages.
     */
    private void showTidalMyMusicErrorDialog() {
    	
    	final String message = getString(R.string.tidal_error_process_mymusic);

		AlertDialogFragment.newInstance( this, message ).show( getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG );

    }
    
    /**
     * Inside a specific artist, adds an "all songs" row built from the page's first item, with the
     * title replaced and the content id cleared. An empty page adds nothing.
     */
    private void addArtistAllSongs(List<Content> artistList) {
        if (mSearchType == SearchType.ARTIST && !mContent.getContentId().isEmpty()) {
            if (artistList.isEmpty()) {
                return;
            }
            Content allSongsContent = new Content(artistList.get(0));
            allSongsContent.setTitle(getString(R.string.all_songs));
            allSongsContent.setContentId("");
            mAdapter.add(allSongsContent);
            
        }
    }

    /**
     * Section indexes are built only for the local device: always for tracks, and for albums or
     * artists only at the top level (empty content id).
     */
    private boolean needShowIndex() {
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch(mSearchType) {
            case ALBUM:
                return mContent.getContentId().isEmpty();
            case ARTIST:
                return mContent.getContentId().isEmpty();
            case TRACK:
                return true;
            default: return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Song details show for local tracks and albums, and for artists only inside a specific
     * artist.
     */
    private boolean needShowSongInfo() {
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch(mSearchType) {
            case ALBUM:
                return true;
            case ARTIST:
                return !mContent.getContentId().isEmpty();
            case TRACK:
                return true;
            default: return false;
            }
        } else {
            return false;
        }
    }
    
    // Scrolling
    private boolean mIsUserScrolled;
    /**
     * Stays -1 until the first onScroll with a laid-out Technics list, which triggers the first
     * info request.
     */
    private int mLastVisiblePosition = -1;
    /**
     * Last scroll state seen for Technics lists; repeated callbacks with the same state are
     * ignored.
     */
    private int mScrollState = 0;
    /**
     * Set when all pages are browsed; after that scrolling never asks for more and the search
     * close handler may reset the filter.
     */
    private boolean mIsFinishedBrowse;
	/**
	 * Set while the view sits exactly at the 25000 mark; the next idle scroll state shows the
	 * over-max alert.
	 */
	private boolean mIsMaxBrowse = false;
    
    /**
     * Technics lists fetch track details for visible rows instead of paging. Other sources page
     * only after a user scroll, and not on a USB source with auto-browse cancelled.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mContent.getSourceDevice().isTechnics()) {
            onScrollTechnics(view, firstVisibleItem);
            return;
        }
        
        if (!mIsUserScrolled) {
            return;
        }
        
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.USB) 
                && mCancelTechnicsBrowse) {
            return;
        }
        
        // One past the last visible row. For example, first 75 with 10 visible gives 85, which is
        // above 100 − 20 = 80 with 100 loaded, so the next page is requested.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        if (lastVisibleItem > (totalItemCount - 20)) {
            // Once browsing has finished the end-of-list flag is only updated; no page is
            // requested.
            if (mIsFinishedBrowse) {
            	if ( lastVisibleItem == 25000 ) {
					mIsMaxBrowse = true;
            	} else {
            		mIsMaxBrowse = false;
            	}
                return;
            }
            if (mIsBrowsing) {
                return;
            }
            // Set before the request so later scroll events wait for the page callback.
            mIsBrowsing = true;
            mContentBrowser.nextBrowse();
        }

    }
    
    /**
     * Only the first event with a laid-out list requests details for the rows on screen; later
     * updates wait for the scroll to go idle.
     */
    private void onScrollTechnics(AbsListView view, int firstVisibleItem) {
        int lastVisible = mLastVisiblePosition;
        mLastVisiblePosition = view.getLastVisiblePosition();
        
        // first browse: get info of first screen
        if (lastVisible == -1 && mLastVisiblePosition != -1) {
            getFolderMusicInfo(firstVisibleItem, mLastVisiblePosition);
        }
    }

    /**
     * Marks the user as scrolling on touch or fling. On idle it shows the over-max alert if
     * flagged, stops the adapter's scrolling mode, saves the position and redraws rows.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mContent.getSourceDevice().isTechnics()) {
            onScrollStateChangedTechnics(view, scrollState);
            return;
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            mIsUserScrolled = true;
        }
        
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE: {
        	if ( mIsMaxBrowse ) {
        		showOverMaxContentCountDialog();
        	}
            // While scrolling the adapter is in scrolling mode; idle turns that off and redraws
            // the rows.
            mAdapter.setIsScroll(false);
            mAdapter.saveFirstViewPos(mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(),
                    true);
            
            view.invalidateViews();
            break;
        }
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
        case OnScrollListener.SCROLL_STATE_FLING: {
            mAdapter.setIsScroll(true);
            break;
        }
        }
    }
    
    /**
     * Technics lists ask for track details of the visible range whenever scrolling goes idle, and
     * save the position for later view switches.
     */
    private void onScrollStateChangedTechnics(AbsListView view, int scrollState) {
        int lastState = mScrollState;
        mScrollState = scrollState;
        
        if (scrollState == lastState) {
            return;
        }
        
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            getFolderMusicInfo(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
            mAdapter.saveFirstViewPos(mSelectSongListView == null ? -1 : mSelectSongListView.getFirstVisiblePosition(),
                    true);
        }
    }
    
    // Check Mode UI
    private View mAddDividerLine;

    /**
     * Enters TIDAL edit mode: the all-songs row is removed, the top bar replaced, tile mode
     * switched off, and for My Playlists drag reordering, delete-all and the etag fetch are
     * enabled.
     */
    private void showEditMenu() {
        mIsTidalEditMode = true;
        removeTidalAllSongs();
        
        mTopMenu.setVisibility(View.GONE);
        mEditMenu.setVisibility(View.VISIBLE);
        
        // hide Grid mode
        if (isTiledMode()) {
        	// Tile mode is turned off by faking a switch_disp click, which reuses onClick's toggle
        	// and view switch.
        	View view = new View( getActivity() );
        	view.setId( R.id.switch_disp );
        	onClick( view );
        }

        if (isTidalMyPlaylists()) {
            setListViewDragMode(true);
            mClearAllButton.setVisibility(View.VISIBLE);
            // The playlist's current etag is needed before any delete or reorder request.
            getTidalEtag();
        } else {
            mClearAllButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fetches the etag behind an untagged wait dialog; on failure the edit mode is closed, and a
     * detached fragment ignores the result.
     */
    private void getTidalEtag() {
    	final WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this );
    	waitDialogFragment.show( getFragmentManager(), null );
        TidalManager.getInstance().getContentEtag(mContent, new TidalContentEtagGetListener() {
			
			@Override
			public void result(int result, String eTag) {
				waitDialogFragment.dismiss();
				if ( getActivity() == null ) return;
				if ( result == 0 ) {
					mTidalEtag = eTag;
				} else {
					hideMenu();
				}
			}
        });

    }
    
    /**
     * Only the first row is checked, as that is where the all-songs row is placed.
     */
    private void removeTidalAllSongs() {
    	if ( mAdapter.getCount() == 0 ) return;
        Content content = mAdapter.getItem(0);
        if (content.isTidalAllSong()) {
            mTidalAllSongs = content;
            mAdapter.remove(content);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The saved row goes back to the top only when the list is not empty; it is forgotten either
     * way.
     */
    private void restoreTidalAllSongs() {
    	if ( mTidalAllSongs != null ) {
    		if ( mAdapter.getCount() > 0 ) {
	            mAdapter.insert(mTidalAllSongs, 0);
	            mAdapter.notifyDataSetChanged();
    		}
            mTidalAllSongs = null;
        }
    }
    
    /**
     * toPosition is applied after the removal, so the moved item ends exactly at that index;
     * calling it again with the positions swapped undoes the move.
     */
    private void moveContent(int fromPosition, int toPosition) {
    	Content content = mAdapter.getItem(fromPosition);
    	mAdapter.remove(content);
    	mAdapter.insert(content, toPosition);
    }
    
    /**
     * In drag mode the drag controller is detached so DragSortListView handles reordering through
     * mDropListener; turning it off reattaches the controller. Drag handles are hidden again by
     * hideMenu, not here.
     */
    private void setListViewDragMode(boolean dragMode) {
        if (dragMode) {
            mSelectSongListView.setOnTouchListener(null);
            if (mSelectSongListView instanceof DragSortListView) {
                ((DragSortListView) mSelectSongListView).setDropListener(mDropListener);
            }
            mAdapter.setIsVisibleDragHandle(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mSelectSongListView.setOnTouchListener(mSelectSongDragController);
            if (mSelectSongListView instanceof DragSortListView) {
                ((DragSortListView) mSelectSongListView).setDropListener(null);
            }
        }
    }
    
    /**
     * Shows the selection bar and checkboxes; the tablet title and back button are hidden while it
     * is open.
     */
    private void showCheckMenu() {
		if ( UiUtils.isTablet( getActivity() ) ) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
            mtitleCrntering.setVisibility(View.GONE);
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
        
        // From here taps toggle selection instead of opening the queue dialog.
        mIsAddMode = true;
    }
    
    /**
     * Replaces the selection bar with play-next, play-last and cancel; checkboxes stay, so the
     * selection is kept.
     */
    private void showAddMenu() {
		if ( UiUtils.isTablet( getActivity() ) ) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
            mtitleCrntering.setVisibility(View.GONE);
        }
        // hide next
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
     * Returns every bar to the normal top menu, restores the all-songs row and drag listeners when
     * leaving TIDAL edit, and hides checkboxes. It does not clear selection flags; resetMenu does.
     */
    private void hideMenu() {
        if (mIsTidalEditMode) {
            restoreTidalAllSongs();
        }
        if (isTidalMyPlaylists()) {
            setListViewDragMode(false);
            mTidalEtag = null;
        }
        mTitleText.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        
        // select all
        mSelectAllButton.setVisibility(View.GONE);
        mCheckModeCancelButton.setVisibility(View.GONE);
        
        // hide next
        mNextButton.setVisibility(View.GONE);
        mPlayNextButton.setVisibility(View.GONE);
        mPlayLastButton.setVisibility(View.GONE);
        mAddModeCancelButton.setVisibility(View.GONE);
        
        showAddButton();
        
        // show normal
        mTopMenu.setVisibility(View.VISIBLE);
        
        // hide Edit menu
        mEditMenu.setVisibility(View.GONE);
        
        mCheckModeMenu.setVisibility(View.GONE);
        mAddModeMenu.setVisibility(View.GONE);
        
        
        // The title spacer is kept invisible for vTuner so the title stays centred.
        if (isVTuner()) {
            mtitleCrntering.setVisibility(View.INVISIBLE);
        }else {
            mtitleCrntering.setVisibility(View.GONE);
        }
        
        mAdapter.setShowCheckbox(false);
        // Drag handles return to their default: tablets except vTuner.
        mAdapter.setIsVisibleDragHandle(UiUtils.isTablet(getActivity()) && !isVTuner());
        mAdapter.notifyDataSetChanged();
        
        mIsAddMode = false;
        mIsTidalEditMode = false;
    }
    
    /**
     * Clears the select-all flag, leaves the menus, then unchecks every song, in that order.
     */
    private void resetMenu() {
        mIsSelectAll = false;
        hideMenu();
        setAllSelected(mIsSelectAll);
    }
    
    /**
     * Shows the add button (never hides it) when any ordinary row (view type 0) is a song with its
     * details loaded; vTuner never shows it.
     */
    private void showAddButton() {
        if (mAddButton != null && mAddButton.getVisibility() != View.VISIBLE && !isVTuner()) {
            boolean isShow = false;
            int count = mAdapter.getCount();

            for (int i = 0; i < count; i++) {
                Content content = mAdapter.getItem(i);
                if (content == null) {
                    continue;
                }
                
                // Rows of other view types are not checked.
                final int viewType = mAdapter.getItemViewType(i);
                if (viewType != 0) {
                    continue;
                }
                
                if (!content.isFolder() && content.getState() == Content.State.GOT) {
                    isShow = true;
                    break;
                }
            }
            
            if (isShow) {
                mAddButton.setVisibility(View.VISIBLE);
                mAddDividerLine.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Page-level variant used during browsing: checks only the incoming items, without view types.
     */
    private void showAddButton(List<Content> artistList) {
        if (mAddButton != null && artistList != null && mAddButton.getVisibility() != View.VISIBLE && !isVTuner()) {
            boolean isShow = false;
            
            for (Content content : artistList) {
                if (!content.isFolder() && content.getState() == Content.State.GOT) {
                    isShow = true;
                    break;
                }
            }
            
            if (isShow) {
                mAddButton.setVisibility(View.VISIBLE);
                mAddDividerLine.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Safe before the views are bound.
     */
    private void hideAddButton() {
    	if ( mAddButton == null ) return;
        mAddButton.setVisibility(View.GONE);
        mAddDividerLine.setVisibility(View.GONE);
    }
    
    /**
     * Shows the TIDAL edit button once a page has content; a page whose first row is the all-songs
     * row needs at least one more item.
     */
    private void showEditButton(List<Content> artistList) {
        if (mEditButton != null && artistList != null && mEditButton.getVisibility() != View.VISIBLE && !artistList.isEmpty() && isVisibleTidalEditButton()) {
            final Content editContent = artistList.get(0);
            if (editContent.isTidalAllSong()) {
                if (artistList.size() > 1) {
                    mEditButton.setVisibility(View.VISIBLE);
                }
            } else {
                mEditButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The button text follows mIsSelectAll: unselect while everything is selected, select-all
     * otherwise.
     */
    private void changeButtonTextSelectAll() {
    	if ( mSelectAllButton == null ) return;
		if ( mIsSelectAll ) {
            mSelectAllButton.setText(getString(R.string.unselect));
        } else {
            mSelectAllButton.setText(getString(R.string.select_all));
        }
    }
    
    /**
     * Sets or clears the selection flag on every song row; folders are skipped.
     */
    private void setAllSelected(boolean isAllSelected) {        
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Content content = mAdapter.getItem(i);
            if (content == null || content.isFolder()){
                continue;
            }
            mAdapter.getItem(i).setSelected(isAllSelected);
        }
    }
    
    /**
     * Same as the adapter version, but for a page about to be added.
     */
    private void setAllSelected(boolean isAllSelected, List<Content> addList) {
        for (Content content : addList) {
            if (content.isFolder()){
                continue;
            }
            content.setSelected(isAllSelected);
        }
    }
    
    /**
     * Collects selected songs whose details are loaded, skipping the all-songs row. Every selected
     * row is unchecked on the way, including rows left out of the result.
     */
    private List<Content> getCheckContent() {
        List<Content> contentList = new ArrayList<Content>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Content content = mAdapter.getItem(i);
            if (content != null) {
                if (content.getSelected()) {
                    content.setSelected(false);
                    if (!content.isFolder() && content.getState() == Content.State.GOT) {
                    	if ( !content.isTidalAllSong() ) contentList.add(content);
                    }
                }
            }
        }
        return contentList;
    }
    
    /**
     * Builds the playable track list: loaded ordinary songs that are ready to stream, excluding
     * the all-songs row. mClickPosition is reduced by each skipped row before it. For rows [all
     * songs, A, B not ready, C] with C tapped at 3, rows 0 and 2 are skipped, so the position
     * becomes 1 and indexes C in [A, C].
     */
    private List<Content> getAllTracks() {
    	List<Content> contentList = new ArrayList<Content>();
    	int count = mAdapter.getCount();
    	int minusClick = 0;
		boolean isMinus = false;

    	for (int i = 0; i < count; i++) {
    		Content content = mAdapter.getItem(i);
    		final int viewType = mAdapter.getItemViewType(i);
    		if ( content != null && !content.isFolder() && viewType == 0 && content.getState() == Content.State.GOT && !content.isTidalAllSong() ) {
    			if ( content.isStreamReady() ) {
    				contentList.add( content );
    			}else{
    				// Unready songs before the tap also shift the tapped index.
    				if ( i < mClickPosition ) {
    					minusClick++;
    				}
					isMinus = true;
    			}
    		}else{
    			// Folders, other view types and the all-songs row before the tap shift it too.
    			if ( i < mClickPosition ) {
    				minusClick++;
    			}
				if ( content != null && !content.isStreamReady() ) {
					isMinus = true;
				}
    		}
        }

		mClickPosition = mClickPosition - minusClick;

		// The region alert appears only when nothing is left and at least one row was unready.
		if ( isMinus && contentList.isEmpty() ) {
			String text = getString( R.string.tidal_region_error );
			AlertDialogFragment.newInstance( this, text ).show( getFragmentManager(), TIDAL_REGION_ERROR_TAG );
		}

    	return contentList;
    }
    
    /**
     * Back listener installed by the parent layer; null unless the parent set one.
     */
    private SelectSongContentFragmentListener mListener;
    
    public void setListener(SelectSongContentFragmentListener listener) {
        mListener = listener;
    }
    
    private SelectSongContentFragmentListener getListener() {
        return mListener;
    }

    
    /**
     * Raised by cancelTechnicsBrowse and cleared only by restartTechnicsBrowse when this layer is
     * on top.
     */
    private void setCancelTechnicsBrowse(boolean isCancel) {
        mCancelTechnicsBrowse = isCancel;
    }
    
    /**
     * Public so the playback listener and other layers can pause this layer's auto-browse;
     * onScroll also stops paging USB while this flag is raised.
     */
    public void cancelTechnicsBrowse() {
        setCancelTechnicsBrowse(true);
        mContentBrowser.cancelAutoBrowse();
    }
    
    /** Cancel browse only when this fragment is the top layer **/
    private void cancelTechnicsBrowseOnlyTop() {
        // Called from the playback listener when a wait dialog appears; layers underneath keep
        // their state.
        FragmentManager manager = getFragmentManager();
        Fragment targetFragment = manager.findFragmentById(R.id.select_song_container);
        if (targetFragment != null && targetFragment.equals(this)) {
            cancelTechnicsBrowse();
        }
    }

	/**
	 * Restarts only what was cancelled, and only when this layer is the top of the container, so a
	 * buried layer never starts browsing.
	 */
	public void restartTechnicsBrowse() {
		if ( mCancelTechnicsBrowse ) {
			FragmentManager manager = getFragmentManager();
			Fragment targetFragment = manager.findFragmentById( R.id.select_song_container );
			if ( targetFragment != null && targetFragment.equals( this ) ) {
				setCancelTechnicsBrowse( false );
				mContentBrowser.restartAutoBrowse();
			}
		}
	}
    
    /**
     * The root checks compare this fragment's tag with the public root tags.
     */
    private boolean isDmsRootFragment() {
        String tag = getTag();
        return tag != null && tag.equals(DMS_ROOT_FRAGMENT_TAG);
    }
    private boolean isSelfRootFragment() {
        String tag = getTag();
        return tag != null && tag.equals(SELF_ROOT_FRAGMENT_TAG);
    }
    private boolean isUsbRootFragment() {
        String tag = getTag();
        return tag != null && tag.equals(USB_ROOT_FRAGMENT_TAG);
    }
    /**
     * Any of the three root tags counts; back on a tablet root resets the display mode.
     */
    private boolean isRootFragment() {
        return isDmsRootFragment() || isSelfRootFragment() || isUsbRootFragment();
    }

    /**
     * Empties and collapses the search box and hides its cancel button and the no-result label.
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
     * The button shows selected while the tablet is in the narrow-queue display mode; phones
     * return early.
     */
    public void updateWideButton() {
        if (!UiUtils.isTablet(getActivity())) {
            return;
        }
        mWideButton.setSelected(((TabletActivity) getActivity()).getDisplayMode() == DisplayMode.QUEUE_NARROW);
    }
    
    /**
     * Redraws rows when the adapter exists; safe to call before onViewCreated.
     */
    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }    

    /**
     * The cancel button shows while the box has focus or holds text. Losing focus with an empty
     * query collapses the box; gaining focus expands it and leaves check and add modes.
     */
    private View.OnFocusChangeListener onQueryFocusChangeListener =
            new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                	if ( mSearchCancel != null )
						mSearchCancel.setVisibility( hasFocus == true ? View.VISIBLE : mSearchView.getQuery().length() > 0 ? View.VISIBLE : View.GONE );
                    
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
     * Clearing focus triggers the focus listener above, so an empty box also collapses.
     */
    public void hideKeyboard() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }
	/**
	 * Any vTuner mode counts; the mode is fixed by the arguments.
	 */
	private boolean isVTuner() {
        return (mVTunerMode != null);
    }
    
    private boolean isVTunerFavorite() {
        return (mVTunerMode != null && mVTunerMode == VTunerMode.FAVORITE);
    }

    private boolean isVTunerNormal() {
        return (mVTunerMode != null && mVTunerMode == VTunerMode.NORMAL);
    }

    private boolean isVTunerSearch() {
        return (mVTunerMode != null && mVTunerMode == VTunerMode.SEARCH);
    }
    
    /**
     * The vTuner top layer is the one whose target is a SelectSongUsbSubFragment.
     */
    private boolean isVTunerTopFragment() {
        return (mVTunerMode != null && (getTargetFragment() != null && getTargetFragment() instanceof SelectSongUsbSubFragment));
    }

    /**
     * Add registers the station now playing on the device; edit opens the favourites layer.
     */
    @Override
    public void onClickFavoriteDialog(View view) {
        switch (view.getId()) {
        case R.id.cancel:
            break;
        case R.id.favorite_add_button:
            vTunerFavoriteAdd(this);
            break;
        case R.id.favorite_edit_button:
            vTunerFavoriteEdit();
            break;
        default:
            break;
        }
    }
    
    /**
     * Both selector checks read the current selector of the playback destination and are false for
     * non-Technics destinations.
     */
    private boolean isSelectedSpotifySelector() {
        Device device = PlaybackManager.getInstance().getDestination();
        Selector selectedSelector = null;
        if (device != null && device.isTechnics()) {
            selectedSelector = ((TechnicsDevice) device).getCurrentSelector();
        }
        return selectedSelector != null && (selectedSelector == Selector.SPOTIFY);
    }

    private boolean isSelectedVtunerSelector() {
        Device device = PlaybackManager.getInstance().getDestination();
        Selector selectedSelector = null;
        if (device != null && device.isTechnics()) {
            selectedSelector = ((TechnicsDevice) device).getCurrentSelector();
        }
        return selectedSelector != null && (selectedSelector == Selector.VTUNER);
    }
    
    /**
     * Adds the station now playing to vTuner favourites for any fragment. Nothing is sent when
     * playback is stopped. The destination is cast to TechnicsDevice, so callers must be in a
     * Technics vTuner context. Result 0 confirms, 16 and 15 show their own messages, and anything
     * else the generic add error.
     */
    public static void vTunerFavoriteAdd(final Fragment fragment) {
        if(!PlaybackManager.getInstance().isPlaying()){
            String message = fragment.getString(R.string.vtuner_favourites_err_duringstop);
                AlertDialogFragment.newInstance(fragment, message).show(fragment.getFragmentManager(), message);
                return;
        }
        // Untagged wait dialog, dismissed first in the callback before anything else.
        final WaitDialogFragment waitDialog =
                WaitDialogFragment.newInstance(false, 30000L, fragment);
        waitDialog.show(fragment.getFragmentManager(), null);
        
        Device device = PlaybackManager.getInstance().getDestination();
        TechnicsDevice techDevice = (TechnicsDevice) device;
        
        HifiDeviceManager.getInstance().addFavorite_vTuner(techDevice,
                new HifiDeviceManager.HifiDeviceCallback() {
                    
                    @Override
                    public void result(int result, int responseCode, int subCode, int preResultCode,
                            int maxCount, Object... addInfo) {
                        waitDialog.dismiss();
                        // A detached fragment drops the result after closing the wait dialog.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (result == 0) { // success
							String message = fragment.getString( R.string.vtuner_favourites_msg_addlist );
                            AlertDialogFragment.newInstance(fragment, message).show(fragment.getFragmentManager(), message);
                        } else {
                                if (result == 16){// already registered
									String message = fragment.getString( R.string.vtuner_favourites_err_exists );
                                    AlertDialogFragment.newInstance(fragment, message).show(fragment.getFragmentManager(), message);
                                }else if(result == 15){// list is full
									String message = fragment.getString( R.string.vtuner_favourites_err_full );
                                    AlertDialogFragment.newInstance(fragment, message).show(fragment.getFragmentManager(), message);
                                }else {// other error
									String message = fragment.getString( R.string.vtuner_favourites_err_add );
                                    AlertDialogFragment.newInstance(fragment, message).show(fragment.getFragmentManager(), message);
                                }
                        }
                    }
                });
    }
    
    /**
     * Deletes all vTuner favourites on the destination device. On success the adapter is cleared
     * on the UI thread. 14 shows the source-changed alert and 1 the disconnect alert, whose OK
     * returns to the top. Anything else shows the delete error.
     */
    private void vTunerFavoriteDeleteAll() {
        final WaitDialogFragment waitDialog =
                WaitDialogFragment.newInstance(false, 30000L, this);
        waitDialog.show(getFragmentManager(), null);
        
        Device device = PlaybackManager.getInstance().getDestination();
        TechnicsDevice techDevice = (TechnicsDevice) device;
        
        HifiDeviceManager.getInstance().delAllFavorite_vTuner(techDevice,
                new HifiDeviceManager.HifiDeviceCallback() {
                    
                    @Override
                    public void result(int result, int responseCode, int subCode, int preResultCode,
                            int maxCount, Object... addInfo) {
                        waitDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        if (result == 0) { // success
							getActivity().runOnUiThread( new Runnable() {

					        	@Override
					        	public void run() {
                                   mAdapter.clear();
					        	}
					        } );
										
                        } else {
                            if(result == 14){// Source change
                                showVTunerSourceChangedDialog();
                            }else if(result == 1){// disconnect Technics
                                showVTunerDisconnectDialog();
                            }else{// other
								String message = getString( R.string.vtuner_favourites_delete );
	                            AlertDialogFragment.newInstance(SelectSongContentFragment.this, message).show(getFragmentManager(), message);
                            }
                        }
                    }
                });
    }
    
    /**
     * Deletes the favourite at the given position; success reloads the list from the device
     * through reBrowse, failures are handled as in delete-all.
     */
    private void vTunerFavoriteDelete(int positon) {
        final WaitDialogFragment waitDialog =
                WaitDialogFragment.newInstance(false, 30000L, this);
        waitDialog.show(getFragmentManager(), null);
        
        Device device = PlaybackManager.getInstance().getDestination();
        TechnicsDevice techDevice = (TechnicsDevice) device;
        
        HifiDeviceManager.getInstance().delFavorite_vTuner(techDevice, positon,
                new HifiDeviceManager.HifiDeviceCallback() {
                    
        			@Override
                    public void result(int result, int responseCode, int subCode, int preResultCode,
                            int maxCount, Object... addInfo) {
                        waitDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        if (result == 0) { // success
                            reBrowse();
                        } else {
                            if(result == 14){// Source change
                                showVTunerSourceChangedDialog();
                            }else if(result == 1){// disconnect Technics
                                showVTunerDisconnectDialog();
                            } else {// other
								String message = getString( R.string.vtuner_favourites_delete );
	                            AlertDialogFragment.newInstance(SelectSongContentFragment.this, message).show(getFragmentManager(), message);
                            }
                        }
                    }
                });
    }
    
    /**
     * Reloads this layer from scratch on the UI thread after a deletion. TIDAL reloads the full
     * list through allBrowseHead with the edit id, so the edit menu reopens afterwards. Other
     * sources run a first browse behind a wait dialog, using the parameter built here.
     */
    private void reBrowse() {
		getActivity().runOnUiThread( new Runnable() {

        	@Override
        	public void run() {
				mAdapter.clear();
				BrowserParameter browserParameter;
				if ( isTidalNormal() ) {
					browserParameter = new BrowserParameter( mContent );
				} else {
					browserParameter = new BrowserParameter( mSearchType, mVTunerMode, mContent.getContentId() );
				}
				mIsBrowsing = true;
				// Resetting the finished flag lets scrolling request pages again.
				mIsFinishedBrowse = false;
				if ( isTidal() ) {
					allBrowseHead( R.id.edit_button );
				}else{
				mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT, SelectSongContentFragment.this );
				mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
	            mContentBrowser.firstBrowse( getActivity(), mContent.getSourceDevice(), browserParameter );
				}
        	}
        } );
    }
	/**
	 * Read by other layers to tell vTuner modes apart.
	 */
	public VTunerMode getVTunerMode() {
		return mVTunerMode;
	}
    public TidalMode getTidalMode() {
		return mTidalMode;
	}    

    /**
     * Only Technics sources have a selector to monitor; the activity type decides which method
     * runs.
     */
    private void startMonitorSelector() {
        if (mContent.getSourceDevice().isTechnics()) {
            if (UiUtils.isTablet(getActivity())) {
                ((TabletActivity) getActivity()).startMonitorSelector();
            } else {
                ((SelectSongActivity) getActivity()).startMonitorSelector();
            }
        }
    }

   /**
    * Requests details for rows in the inclusive range that have none yet (state NO_DATA); results
    * arrive in onGetFolderMusicInfo.
    */
   private void getFolderMusicInfo(int from, int to) {
       Content content;
       for (int i = from; i <= to; i++) {
           content = mAdapter.getItem(i);
           if (content == null || content.getState() != Content.State.NO_DATA) {
               continue;
           }
           mContentBrowser.getFolderMusicInfo(content);
           // After each request the loop also skips the following position.
           i++;
       }
   }
    
    public boolean isTidal() {
        return (mTidalMode != null);
    }
    private boolean isTidalNormal() {
        return (mTidalMode != null && mTidalMode == TidalMode.NORMAL);
    }
    private boolean isTidalSearch() {
         return (mTidalMode != null && mTidalMode == TidalMode.SEARCH);
    }    
    /**
     * Edit applies to the TIDAL playlist menus and playlists, favourite playlists, and the My
     * Music album and track menus.
     */
    private boolean isVisibleTidalEditButton() {
        return (isTidalMyPlaylistsMenu() || isTidalMyPlaylists() || isTidalFavoritePlaylistsMenu()
                || isTidalMyMusicAlbumsMenu() || isTidalMyMusicTracksMenu());
    }
    private boolean isTidalMyPlaylistsMenu() {
        return (mContent.getTidalContentType() != null && mContent.getTidalContentType() == TidalContentType.MY_PLAYLISTS_MENU);
    }
    private boolean isTidalMyPlaylists() {
        return (mContent.getTidalContentType() != null && mContent.getTidalContentType() == TidalContentType.MY_PLAYLISTS);
    }    
    private boolean isTidalFavoritePlaylistsMenu() {
        return (mContent.getTidalContentType() == TidalContentType.MY_FAVORITE_PLAYLISTS_MENU);
    }
    private boolean isTidalMyMusicArtistsMenu() {
        return (mContent.getTidalContentType() == TidalContentType.MY_MUSIC_ARTISTS_MENU);
    }
    private boolean isTidalMyMusicAlbumsMenu() {
        return (mContent.getTidalContentType() == TidalContentType.MY_MUSIC_ALBUMS_MENU);
    }
    private boolean isTidalMyMusicTracksMenu() {
        return (mContent.getTidalContentType() == TidalContentType.MY_MUSIC_TRACKS_MENU);
    }
    

	/**
	 * Removes every entry of the playlist in one request, starting at index 0 with the adapter's
	 * count and the stored etag. 0 clears the list and keeps the new etag, 4 reloads the list, 3
	 * shows the connection alert, anything else the generic error.
	 */
	private void tidalDeleteAll() {
        
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, this);
        waitDialog.show(getFragmentManager(), null);
        
        TidalManager.getInstance().removeContentFromMyPlaylist(0, mAdapter.getCount(), mContent, mTidalEtag, new TidalMyPlaylistDeleteListener() {
            @Override
            public void result(int result, String eTag) {
                waitDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (result == 0) {
					mAdapter.clear();
					mTidalEtag = eTag;
                } else if (result == 4) {
                    reBrowse();
                } else if (result == 3) {
                    showCannotConnectTidalServerDialog();
                } else {
                    showTidalMyMusicErrorDialog();
                }
            }
        });
    }
    
    /**
     * Deletes one row; the request depends on the view: a track in a playlist (by index, with the
     * etag), a whole playlist, or a favourite. The row is read before the request; callers pass
     * mLongClickPosition as index.
     */
    private void tidalDelete(final int index) {
        
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, this);
        waitDialog.show(getFragmentManager(), null);
        final Content content = mAdapter.getItem(mLongClickPosition);
        // Only playlist-track removal takes the etag and the reload-on-4 branch.
        if (isTidalMyPlaylists()) {
            TidalManager.getInstance().removeContentFromMyPlaylist(index, 1, mContent, mTidalEtag, new TidalMyPlaylistDeleteListener() {
                @Override
                public void result(int result, String eTag) {
                    waitDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    if (result == 0) {
						mAdapter.remove(mAdapter.getItem(index));
						mTidalEtag = eTag;
                    } else if (result == 4) {
                        reBrowse();
                    } else if (result == 3) {
                        showCannotConnectTidalServerDialog();
                    } else {
                        showTidalMyMusicErrorDialog();
                    }
                }
            });
        } else if (isTidalMyPlaylistsMenu()) {
            TidalManager.getInstance().deletePlaylistFromMyPlaylist(content, new TidalMyPlaylistDeleteListener() {
                @Override
                public void result(int result, String eTag) {
                    waitDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    if (result == 0) {
						mAdapter.remove(mAdapter.getItem(index));
                    } else if (result == 3) {
                        showCannotConnectTidalServerDialog();
                    } else {
                        showTidalMyMusicErrorDialog();
                    }
                }
            });
        } else {
            TidalManager.getInstance().removeFromMyFavorite(content, new TidalMyFavoriteDeleteListener() {
                @Override
                public void result(int result) {
                    waitDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    if (result == 0) {
						mAdapter.remove(mAdapter.getItem(index));
                    } else if (result == 3) {
                        showCannotConnectTidalServerDialog();
                    } else {
                        showTidalMyMusicErrorDialog();
                    }
                }
            });
        }
    }
     
	/**
	 * Applies a drop to the list at once, then asks TIDAL to reorder. On success the new etag is
	 * kept. On failure the move is reversed with the positions swapped, and the error is shown or,
	 * for 4, the list reloaded.
	 */
	private DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(final int from, final int to) {
        	
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, SelectSongContentFragment.this);
            waitDialog.show(getFragmentManager(), null);
			// Moving first keeps the list in the dropped order while the request is in flight.
			moveContent( from, to );
			TidalManager.getInstance().changeContentOrderInMyPlaylist( from, to, mContent, mTidalEtag, new TidalMyPlaylistChangeOrderListener() {

                @Override
                public void result(int result, String eTag) {
                    waitDialog.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    if (result == 0) {
                        mTidalEtag = eTag;
                    } else {
						// Swapping the positions undoes the earlier move exactly, as moveContent
						// removes before inserting.
						moveContent( to, from );
                        if (result == 4) {
                            reBrowse();
                        } else if (result == 3) {
                            showCannotConnectTidalServerDialog();
                        } else {
                            showTidalMyMusicErrorDialog();
                        }
                    }
                }
            });
        }
    };

	/**
	 * Only the wait-dialog events are handled: a playback wait dialog pauses auto-browse if this
	 * layer is on top, and its dismissal restarts it.
	 */
	PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlayStateChanged(PlayState state) {}
        @Override
        public void onVolumeChanged(PlaybackError error, boolean mute, int vol, int min, int max) {}
        @Override
        public void onDismissWaitDialog() {restartTechnicsBrowse();}
        @Override
        public void onShowWaitDialog() {cancelTechnicsBrowseOnlyTop();}
        @Override
        public void onPlaybackError(PlaybackError error) {}
		@Override
		public void hasEQ( PlaybackError error, boolean arg1 ) {}
        @Override
		public void onContentInfoChanged( PlaybackError error, int arg2 ) {}
        @Override
        public void onConnectionDeviceForRestartPlayer(boolean arg2) {}
        @Override
        public void onConnectionDevice(boolean arg2) {}
        @Override
        public void onChangedState(boolean arg2) {}
		@Override
		public void onChangeTidalPlayer( PlaybackError error ) {}
		@Override
		public void onGetPositionComplete( PlaybackError error, long position ) {}
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  FILTER
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        // Rejects queries over the limit, otherwise hides the keyboard and routes the query: TIDAL
        // or vTuner push results layers; with display setting 0 and a G30 UPnP device a
        // device-wide search opens; otherwise the full list is loaded and filtered in place.
        @Override
        public boolean onQueryTextSubmit(final String query) {
            int searchMax = SEARCH_TEXT_MAX; 
            if(isTidal()){
                searchMax = TIDAL_SEARCH_TEXT_MAX;
            }
            // The limit is inclusive for both kinds of source.
            if (query.length() <= searchMax) {
                hideKeyboard();
                int currentSetting = STG30DisplaySettingUtility.getCurrentSetting(getActivity());
                if (isTidal()) {
                    tidalSearch(query);
                } else if (isVTuner()) {
                    vTunerSearch(query);
                } else if (currentSetting == 0
                        && G30DeviceManager.getInstance().getUpnpDevice() != null) {
                    search(query);
                } else {
                    // The local-filter path loads every page first, so the filter covers items not
                    // yet scrolled to.
                    mIsBrowsing = true;
                    mAllBrowserForSearch =
                            new AllBrowser(
                                    getActivity(),
                                    SelectSongContentFragment.this,
                                    mContentBrowser,
                                    new AllBrowserListener() {

                                        @Override
                                        public void onError(int errorCode) {
                                            mIsBrowsing = false;
                                            cancelTechnicsBrowse();
                                            mWaitDialogFragment.dismiss();
                                            showBrowseError(errorCode);
                                        }

                                        @Override
                                        public void onContentAllBrowsed(List<Content> list) {
                                            mAdapter.addAll(list);
                                            // The filter runs on the adapter, and
                                            // mFilterFinishListener updates the UI when it
                                            // finishes.
                                            synchronized (this) {
                                                mAdapter.updateQueryText(query, mFilterFinishListener);
                                            }
                                            mIsBrowsing = false;
                                        }
                                    });
                    mAllBrowserForSearch.browse();
                }
            } else {
                String message;
                if(isTidal()){
                    message = getString(R.string.tidal_error_of_search_text_length_over);
                }else{
                    message = getString(R.string.cannot_input_over32);
                }
                AlertDialogFragment.newInstance(SelectSongContentFragment.this, message)
                        .show(getFragmentManager(), null);
            }
            // Returning false leaves any further submit handling to the SearchView.
            return false;
        }

        // Nothing filters while typing; only submit acts.
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Filter Finished LISTENER
    ///////////////////////////////////////////////////////////////////////////////////////////////
    SelectSongContentAdapter.OnFilterFinishListener mFilterFinishListener = new SelectSongContentAdapter.OnFilterFinishListener() {

        // After filtering, the index and alpha tab are rebuilt, any check or add mode is cleared,
        // and the no-result label and add button follow whether anything matched.
        @Override
        public void onFilterFinished() {
            if (needShowIndex()) {
                mAdapter.makeIndex();
            }
            resetMenu();
            updateAlphaTab();
            if (mAdapter.getCount() == 0) {
                mSearchNoresView.setVisibility(View.VISIBLE);
                hideAddButton();
            } else {
                mSearchNoresView.setVisibility(View.GONE);
                showAddButton();
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Filter Close LISTENER
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private SearchView.OnCloseListener onQueryCloseListener = new SearchView.OnCloseListener() {        
        // Clearing the box resets the filter to an empty query, but only once every page is
        // loaded.
        @Override
        public boolean onClose() {
            // list mode & tile mode
            
            synchronized (this) {
                if (mIsFinishedBrowse) {
                    mAdapter.updateQueryText("", mFilterFinishListener);
                }
                return false;
            }
        }
    };
    
    /**
     * Any touch on the cancel button clears the query, and returning true consumes the touch.
     */
    private View.OnTouchListener onQueryCancelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clearSearchView();
            return true;
        }
    };

    /**
     * Declared late in the class but used by onItemClick and onDestroy.
     */
    private static final String ADD_QUEUE_DIALOG_TAG = "add_queue_dialog_tag";

    /**
     * Reads the shared tiled flag from the tablet activity or the phone's static field; vTuner
     * views are always lists.
     */
    private boolean isTiledMode() {
        boolean isTiledMode = UiUtils.isTablet(getActivity())
                ? ((TabletActivity) getActivity()).mIsTiledMode
                : SelectSourceActivity.mIsTiledMode;
        if (isVTuner()) {
            isTiledMode = false;
        }
        return isTiledMode;
    }
    
	/**
	 * Copies every adapter row in order, folders and all, for bulk TIDAL registration.
	 */
	private List<Content> getAllSongsContensList() {
		List<Content> allSongsContents = new ArrayList<Content>();
		int count = mAdapter.getCount();
		for ( int i = 0; i < count; i++ ) {
			allSongsContents.add( mAdapter.getItem( i ) );
		}
		return allSongsContents;
	}

	/**
	 * Inserts the tapped item after the current one and makes it current before playing. For
	 * example, with the current index 5 it goes to 6 and 6 plays; an empty queue uses 0.
	 */
	private void playNow() {
		if ( !mClickContent.isStreamReady() ) {
			String text = getString( R.string.tidal_region_error );
			AlertDialogFragment.newInstance( this, text ).show( getFragmentManager(), TIDAL_REGION_ERROR_TAG );
        } else {
            QueueManager qManager = QueueManager.getInstance();
            int insertIndex = 0;
            List<Content> contentList = qManager.getContentList();
            if (contentList != null && !contentList.isEmpty()) {
				insertIndex = qManager.getCurrentIndex() + 1;
            }
            qManager.insert(insertIndex, mClickContent);
            qManager.setCurrentIndex(insertIndex);
			PlaybackManager.getInstance().play();
            hideQueueEditMenu();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////
    // MODELS
    ////////////////////////////////////////////////////////////////////////////////////////////
    private QueueManager mQueueManager;


	/**
	 * Favourite adds the tapped item (loading the full list first for the all-songs row); playlist
	 * opens the add-method dialog.
	 */
	@Override
	public void onClickTidalFavoriteDialog( View viewElement ) {
		switch ( viewElement.getId() ) {
		case R.id.tidal_favorite_edit_button:
			if ( mClickContent.getTidalContentType() == TidalContentType.TRACK_ALL_SONGS ) {
				allBrowse( viewElement.getId() );
			} else {
				TidalManager.getInstance().addContentToMyFavorite( mClickContent, mTidalMyFavoriteAddListener );
				mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this );
				mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
			}
			break;
		case R.id.tidal_playlist_edit_button:
			TidalSelectMethodPlaylistAddDialogFragment.newInstance( this ).show( getFragmentManager(), TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG );
			break;
		case R.id.cancel:
			break;
		default:
			break;
		}
	}

	/**
	 * mIsRename is set before the picker or name dialog opens, because their callbacks branch on
	 * it.
	 */
	@Override
	public void onClickTidalSelectMethodPlaylistAddDialog( View viewElement ) {
		switch ( viewElement.getId() ) {
		case R.id.tidal_playlist_add_button:
			mIsRename = false;
			TidalSelectPlaylistDialogFragment.newInstance( mFragment, getString( R.string.tidal_menu_playlists_select ) ).show( getFragmentManager(),
					TIDAL_SELECT_PLAYLIST_DIALOG_TAG );
			break;
		case R.id.tidal_playlist_create_button:
			mIsRename = false;
			EditTextDialogFragment.newInstance( this, null, getString( R.string.tidal_playlists_new_mess ), true ).show( getFragmentManager(),
					TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG );
			break;
		case R.id.tidal_playlist_rename_button:
			// Rename reuses the playlist picker; the chosen playlist then becomes mClickContent.
			mIsRename = true;
			TidalSelectPlaylistDialogFragment.newInstance( mFragment, getString( R.string.tidal_menu_playlists_select ) ).show( getFragmentManager(),
					TIDAL_SELECT_PLAYLIST_DIALOG_TAG );
			break;
		default:
			break;
		}
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////
    //  Validation
    //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClickEditTextDialogCancel( String dialogTag )
	{

	}

    /**
     * Handles the playlist name. Empty text is ignored, and more than 32 characters shows the
     * over-limit alert. Otherwise it renames, creates from the full list for the all-songs row, or
     * creates a playlist with the single tapped item.
     */
    @Override
    public void onClickEditTextDialog(String text, String dialogTag) {
        if(text.isEmpty()){
            return;
        }
		if ( text.length() > PLAYLIST_NAME_MAX_COUNT ) {
			AlertDialogFragment.newInstance( this, getString( R.string.cannot_input_over32 ) ).show( getFragmentManager(), INPUT_CHARACTER_OVER_TAG );
			return;
        }
		// Only the playlist-name dialog's tag is acted upon.
		if ( dialogTag.equals( TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG ) ) {
            if (mIsRename) {
				TidalManager.getInstance().updatePlaylistNameInMyPlaylist( mClickContent, text, mTidalMyPlaylistUpdateListener );
				mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this );
				mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
            } else if (mClickContent.isTidalAllSong()) {
                // Kept for mAllBrowserListener, which creates the playlist once every track is
                // loaded.
                mPlaylistName = text;
                allBrowse(R.id.tidal_playlist_create_button);
            } else {
				mOperation = PlayListRegistOperation.NEW_PLAYLIST;
				TidalManager.getInstance().createMyPlayList( mClickContent, text, mTidalMyPlaylistAddListener );
				mWaitDialogFragment = WaitDialogFragment.newInstance( false, DIALOG_TIMEOUT_FOR_TIDAL, this );
				mWaitDialogFragment.show( getFragmentManager(), TIDAL_WAIT_DIALOG_TAG );
            }
        }
    }

}
