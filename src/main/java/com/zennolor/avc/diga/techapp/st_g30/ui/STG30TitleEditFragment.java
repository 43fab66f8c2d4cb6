/*
 * Lists the items inside one content container and lets the user delete tracks, add them to the
 * play queue, or apply album data found by readyCDDB. Arguments carry the container Content and a
 * search type; onCreate starts a ContentBrowser whose mBrowserListener fills mContentList page by
 * page, and setAdapter turns that list into adapter rows plus an alphabetical side index. Deletes,
 * tag edits and jacket changes go to the device through G30DeviceManager as attribute maps, one
 * item per request, with each next request sent from the previous callback. After an edit,
 * SystemUpdateIdMonitor polls the device's system update id until it changes, then returns to
 * STG30MainFragment or rebrowses through reloadbrowser. UI work from device callbacks is moved to
 * the main thread through mHandler, runOnUiThread or the util's runUIThread.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.AllBrowser;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.DeleteItDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.GracenoteDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SelectAlbumDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.AddQueueDialogFragment;
import com.zennolor.avc.diga.techapp.ui.AlertDialogFragment;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.OkCancelDialogFragment;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * ST-G30_タイトル一覧画面
 */
public class STG30TitleEditFragment extends BaseFragment implements WaitDialogFragment.OnWaitDialogListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AddQueueDialogFragment.OnAddQueueDialogListener,
        AbsListView.OnScrollListener, OkCancelDialogFragment.OnOkCancelDialogListener, DeleteItDialog.Callbacks,
        STG30TrackInfoFragment.Callbacks {

    /**
     * Bundle key for the Browser.SearchType; onCreate browses only when this key and ARG_CONTENT
     * are both present.
     */
    public static final String ARG_SEARCH_TYPE = "search_type";
    public static final String ARG_CONTENT = "content";
    /**
     * Tag under which the top USB instance is added; isUsbRootFragment compares getTag() with it,
     * and at that level the back button offers to clear a non-empty queue and sendPrevFolderUsb
     * turns USB off instead of going up a layer.
     */
    public static final String USB_ROOT_FRAGMENT_TAG = "usb_root_fragment_tag";
    /**
     * Tags for the "move to other folder" confirmation: an OK on PREV stops playback and goes
     * back, an OK on NEXT stops playback and opens mNextContent.
     */
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV = "ms_79_move_to_other_folder_prev";
    private static final String MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT = "ms_79_move_to_other_folder_next";
    /**
     * Tag of the clear-queue confirmation from the back button at the USB root; onClickDialogOk
     * clears the queue and then goes back instead of replaying an add action.
     */
    private final static String TAG_BACK_USB_CLEAR_QUEUE = "back_usb_clear_queue";
    private static final int QUEUE_CONTENTS_LIMIT = 2500;
    /**
     * Wait dialog for delete and album-lookup requests; showWaitDialog creates it only when null
     * and dismissWaitDialog nulls it, so this field holds at most one. Browsing uses
     * mWaitDialogFragment instead.
     */
    private WaitDialogFragment mWaitDialog;
    /**
     * Last touch point on the side index; static, so every instance shares it. A touch sets it,
     * SideIndexGestureListener shifts it by scroll distances, and displayListItem maps its y to a
     * section.
     */
    private static float sideIndexX, sideIndexY;
    private LinearLayout sideIndex;
    private LinearLayout llContentList;
    private TextView txtTitle;
    // for g30
    private WaitDialogFragment mMonitorWaitDialog = null;
    /**
     * Set true only when the last track of a delete batch returns ok; when the monitor then sees
     * the id change it goes to STG30MainFragment instead of rebrowsing.
     */
    private boolean finishDelete;
    /**
     * Non-null while a monitor runs; SystemUpdateIdMonitor returns early if it is set and
     * finished() sets it back to null.
     */
    private Handler mSystemUpdateIdMonitor = null;
    private static final String SYSTEM_UPDATE_ID_MONITOR_TAG = "SystemUpdateIdMonitor";
    /**
     * Delay in milliseconds between two reads while the update id is still unchanged.
     */
    private static final long UPDATE_MONITOR_INTERVAL = 5000;
    /**
     * Means "no id": the monitor ends on any read below zero, and finished() resets
     * mCheckSystemUpdateID to this value.
     */
    private static final int SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE = -1;
    /**
     * Monitor message codes: CHECK with a null obj starts a read, CHECK with a Long obj carries
     * the read value, CANCEL ends monitoring and rebrowses.
     */
    private static final int MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK = 0;
    private static final int MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL = 1;
    /**
     * Recomputed by g30OnCreate from the container id; when true outside delete mode,
     * onViewCreated shows the CDDB button.
     */
    public boolean isFolderAlbum = true;
    /**
     * Passed to the adapter; g30OnCreate clears it for ids containing "ALL", "CAT-AARTIST" or
     * "CAT-AGENRE" and sets it otherwise.
     */
    public boolean isNotAllFolder = true;
    /**
     * Progress flags of the album apply: selectedApplyAlbum sets both true, editTag lowers
     * finishTagEdit and a downloaded jacket lowers finishJacketEdit, and each chain raises its own
     * flag at its last item.
     */
    private boolean finishJacketEdit;
    private boolean finishTagEdit;
    /**
     * Container being listed, replaced from ARG_CONTENT in onCreate; its id, source device and
     * title drive browsing, the folder flags and the header text.
     */
    private Content mContent = new Content();
    private Browser.SearchType mSearchType = Browser.SearchType.TRACK;
    ListView mSelectSongListView;
    private Button mAddButton;
    private Button mUnSelectAllButton;
    private Button mCheckModeCancelButton;
    private Button mNextButton;
    private Button mPlayNextButton;
    private Button mPlayLastButton;
    private Button mAddModeCancelButton;
    private ImageButton mBackButton;
    private ImageButton mPlayingButton;
    private TextView mNowPlayingTextView;
    private STG30TitleEditAdapter mAdapter;
    private ContentBrowser mContentBrowser;
    private AllBrowser mAllBrowser;
    private BrowserParameter browserParameter;
    private QueueManager mQueueManager;
    /**
     * Browsed items in display order; created empty in onViewCreated, filled or replaced by the
     * browse listeners, and the selected flags on its items hold the check-mode selection.
     */
    private List<Content> mContentList;
    /**
     * Button id of a queue action that waits on a confirmation or a full browse; onClickDialogOk
     * or mAddAllListener replays it.
     */
    private int mSelectQueueMenu;
    private Content mClickContent;
    /**
     * Position of the tapped track that playAllNow makes current after inserting; folders met
     * during the insert move it down.
     */
    private int mClickPosition;
    /**
     * Folder tapped while isTechnicsQueue() was playing; opened by folderBrowse once the
     * NEXT-tagged confirmation gets OK.
     */
    private Content mNextContent;
    private View mTopMenu;
    private View mCheckModeMenu;
    private View mAddModeMenu;
    /**
     * True while a browse request is outstanding; onScroll does not request another page while it
     * is set.
     */
    private boolean mIsBrowsing;
    /**
     * Pauses USB paging; set on pause, when a child folder opens and while a playback wait dialog
     * shows, and cleared only by restartUsbBrowse.
     */
    private boolean mCancelUsbBrowse;
    /**
     * Set once a page's index reaches totalMatches; reset by onPopBack and reloadbrowser before a
     * new first browse.
     */
    private boolean mIsFinishedBrowse;
    /**
     * onScroll ignores calls until the user touch-scrolls or flings, so scroll events from layout
     * alone never request pages; onPause clears it.
     */
    private boolean mIsUserScrolled;
    private TextView mTitleText;
    /**
     * Index from the last onContentBrowsed, used by restartUsbBrowse to resume USB paging.
     */
    private int mBrowsedIndex;
    /**
     * True in check mode (showCheckMenu to hideMenu); item taps then toggle selection, and
     * onClickDialogOk replays via addSelectSong instead of addQueueContents.
     */
    private boolean mIsAddMode;
    /**
     * Set by onScroll when the finished list reaches 25000 visible positions; the next idle scroll
     * state shows the over-max notice.
     */
    private boolean mIsMaxBrowse = false;
    private Button mCDDBbutton;
    private GracenoteDialog gracenoteDialog;
    private boolean waitReadyCDDB;
    private boolean mExpandLayout = false;
    private boolean mIsListViewDisplay;
    /**
     * Wait dialog for browsing, shown by onCreate and reloadbrowser and dismissed by each browse
     * listener result.
     */
    private WaitDialogFragment mWaitDialogFragment;
    private UpnpDevice mDevice;
    private SelectSongContentFragmentListener mListener;
    private GestureDetector mGestureDetector;
    private String title;
    /**
     * Side index sections as {letter, first row, last row}, rebuilt by setAdapter and read by
     * updateList and displayListItem.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * displayListItem looks the letter up here first and falls back to the section's first row
     * when absent.
     */
    private LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>();
    /**
     * Section count from the last updateList; displayListItem divides the index height by it.
     */
    private int indexListSize;
    private int sideIndexHeight;
    public boolean isDeleted = false;
    private boolean isfirstTime = true;
    /**
     * Update id read just before an edit, compared with each read by the monitor; volatile because
     * worker threads write it while the main looper reads it.
     */
    private volatile long mCheckSystemUpdateID = SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;
    private View mLayoutView;
    SelectSongDragController mSelectSongDragController;
    /**
     * Reads device, title and delete-mode extras from the arguments and derives isFolderAlbum and
     * isNotAllFolder from the container id. It runs at the end of onCreate, after mContent was
     * replaced from ARG_CONTENT, so the flags follow the real container; a null id gives
     * isFolderAlbum false and isNotAllFolder true.
     */
    private void g30OnCreate() {
        mIsListViewDisplay = true;
        Bundle bundle = getArguments();
        if (bundle == null) return;
        if (bundle.containsKey("arg_device"))
            mDevice = (UpnpDevice)bundle.getSerializable("arg_device");
        if (bundle.containsKey("arg_title"))
            title = bundle.getString("arg_title");
        if (bundle.containsKey("arg_deleted"))
            isDeleted = bundle.getBoolean("arg_deleted");
        if (mContent != null) {
            String CattegoryId = mContent.getContentId();
            // Either marker anywhere in the id turns isFolderAlbum on; every other id turns it
            // off.
            if (CattegoryId != null
                    && (CattegoryId.contains("CAT-AALBUM") || CattegoryId
                            .contains("CAT-AAALBUM"))) {
                isFolderAlbum = true;
            } else {
                isFolderAlbum = false;
            }
            // Plain substring tests, so "ALL" anywhere in the id also clears isNotAllFolder.
            if (CattegoryId != null
                    && (CattegoryId.contains("ALL")
                            || CattegoryId.contains("CAT-AARTIST") || CattegoryId
                                .contains("CAT-AGENRE"))) {
                isNotAllFolder = false;
            } else {
                isNotAllFolder = true;
            }
        } else {
            isFolderAlbum = false;
            isNotAllFolder = false;
        }
    }

    /**
     * Finishes the view setup begun in onViewCreated: relabels the add button in delete mode,
     * hooks the side index gesture detector to the root view and puts the argument title in the
     * header. It must run after mAddButton and mSelectSongListView have been found.
     */
    private void g30OnViewCreated(View view) {
        if (isDeleted)
            mAddButton.setText(getString(R.string.delete));
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        sideIndex = (LinearLayout)view.findViewById(R.id.sideIndex);
        llContentList = (LinearLayout)view.findViewById(R.id.llContentList);
        // Touches on the root view go to the gesture detector, whose onScroll moves the side index
        // point and jumps the list.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else
                    return false;
            }
        });
        mSelectSongListView.setLongClickable(true);
        // Same view as mTitleText; an argument title replaces the container title set earlier in
        // onViewCreated.
        txtTitle = (TextView)view.findViewById(R.id.title_text);
        if (title != null)
            txtTitle.setText(title);
    }

    /**
     * Groups mContentList into runs of equal uppercase first character, folding digits to "#", and
     * stores each run in alphabet, then creates or refreshes the adapter and redraws the side
     * index. Example: titles Apple, Avocado, 1999, Banana give [A,0,1], [#,2,2], [B,3,3]. Only
     * adjacent equal letters merge, so a letter met again later forms a second section.
     */
    private void setAdapter() {
        alphabet.clear();
        List<STG30TitleEditAdapter.Row> rows = new ArrayList<STG30TitleEditAdapter.Row>();
        String pre = null;
        Pattern pat = Pattern.compile("[0-9]");
        int count = 0;
        for (Content content : mContentList) {
            // Titles must be non-empty, since the first character is taken with substring(0, 1).
            String cur = content.getTitle().substring(0, 1).toUpperCase();
            if (pat.matcher(cur).matches())
                cur = "#";
            if (pre != null && !cur.equals(pre)) {
                int end = rows.size() - 1;
                Object[] mapping = new Object[] {
                        pre.toUpperCase(Locale.UK), count, end
                };
                alphabet.add(mapping);
                // The next run starts right after the closing row, so count always holds the first
                // row of the run being built.
                count = end + 1;
            }
            rows.add(new STG30TitleEditAdapter.Item(content));
            pre = cur;
        }
        // Closes the last run; with an empty list pre stays null, alphabet stays empty and
        // updateList draws no letters.
        if (pre != null) {
            Object[] mapping = new Object[] {
                    pre.toUpperCase(Locale.UK), count, rows.size() - 1
            };
            alphabet.add(mapping);
        }
        // The adapter is created once per fragment; later calls only swap its rows and notify the
        // list.
        if (mAdapter == null) {
            mAdapter = new STG30TitleEditAdapter(getActivity(), this, this, mDevice, mContentList, isDeleted,
                    isNotAllFolder);
            mAdapter.setSearchType(mSearchType);
            mAdapter.setRows(rows);
            mSelectSongListView.setAdapter(mAdapter);
        } else {
            mAdapter.setRows(rows);
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.setTitleOfFragment(mContent.getTitle());
        updateList();
    }

    /**
     * On a restore the fragment removes itself and returns, so no browse starts. Otherwise it
     * reads the container and search type, shows the browse wait dialog and starts the first
     * browse, whose pages arrive in mBrowserListener; g30OnCreate then derives the folder flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {

            getFragmentManager().beginTransaction().remove(this).commit();

            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // Browsing starts only when both keys are present; ALBUM_AND_ARTIST also passes the
        // container's parent id to BrowserParameter.
        if (bundle.containsKey(ARG_CONTENT) && bundle.containsKey((ARG_SEARCH_TYPE))) {
            mContent = (Content)getArguments().getSerializable(ARG_CONTENT);
            mSearchType = (Browser.SearchType)getArguments().getSerializable(ARG_SEARCH_TYPE);

            mContentBrowser = new ContentBrowser();
            mContentBrowser.setDeviceListener(mBrowserListener);
            if (mSearchType.equals(Browser.SearchType.ALBUM_AND_ARTIST))
                browserParameter = new BrowserParameter(mSearchType, mContent.getContentId(),
                        mContent.getParentId());
            else
                browserParameter = new BrowserParameter(mSearchType, mContent.getContentId());
            // The dialog reports cancel and timeout to this fragment; mBrowserListener dismisses
            // it when a page or an error arrives.
            mWaitDialogFragment = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            mWaitDialogFragment.show(getFragmentManager(), null);
            mIsBrowsing = true;
            mContentBrowser.firstBrowse(getActivity(), mContent.getSourceDevice(), browserParameter);
        }
        finishDelete = false;
        mIsAddMode = false;
        // for g30
        g30OnCreate();
        // end for g30

    }

    /**
     * Tablets and phones inflate different layouts; onViewCreated looks up the same ids in both,
     * and the playing button only on phones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (UiUtils.isTablet(getActivity())) {
            mLayoutView = inflater.inflate(R.layout.fragment_st_g30_title_edit, container, false);
        } else {
            mLayoutView = inflater.inflate(R.layout.fragment_st_g30_title_edit_phone, container, false);
        }
        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // allow network access on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            // Relaxes StrictMode for this thread so blocking calls made on it are not reported.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mTitleText = (TextView)view.findViewById(R.id.title_text);
        mTitleText.setText(mContent.getTitle());
        BackgroundColorUtility.SetColor(this, mTitleText, R.color.white_theme_text_color);
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            // Only phones wire the now-playing button; on tablets mPlayingButton stays null.
            mPlayingButton = (ImageButton)view.findViewById(R.id.playing_button);
            mNowPlayingTextView = (TextView)view.findViewById(R.id.now_playing_text);
            mPlayingButton.setOnClickListener(this);
            mPlayingButton.setVisibility(View.VISIBLE);
            mNowPlayingTextView.setVisibility(View.VISIBLE);
        }
        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mAddButton = (Button)view.findViewById(R.id.add_button);
        mUnSelectAllButton = (Button)view.findViewById(R.id.unselect_all_button);
        mCheckModeCancelButton = (Button)view.findViewById(R.id.cancel_button);
        mNextButton = (Button)view.findViewById(R.id.next_button);
        mPlayNextButton = (Button)view.findViewById(R.id.play_next_button);
        mPlayLastButton = (Button)view.findViewById(R.id.play_last_button);
        mAddModeCancelButton = (Button)view.findViewById(R.id.cancel2_button);

        mBackButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mUnSelectAllButton.setOnClickListener(this);
        mCheckModeCancelButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPlayNextButton.setOnClickListener(this);
        mPlayLastButton.setOnClickListener(this);
        mAddModeCancelButton.setOnClickListener(this);

        mTopMenu = view.findViewById(R.id.top_menu);
        mCheckModeMenu = view.findViewById(R.id.add_menu);
        mAddModeMenu = view.findViewById(R.id.next_menu);

        mSelectSongListView = (ListView)view.findViewById(R.id.content_list);
        mSelectSongListView.setOnItemClickListener(this);

        // The drag controller receives the list's touches; item taps still reach onItemClick.
        mSelectSongDragController = new SelectSongDragController(mSelectSongListView, STG30TitleEditFragment.this, mSearchType);
        mSelectSongListView.setOnTouchListener(mSelectSongDragController);
        mSelectSongListView.setOnScrollListener(this);
        mSelectSongListView.setFastScrollEnabled(true);

        // The list is created with the view; browse callbacks and selection helpers append to,
        // clear or scan this instance from here on.
        mContentList = new ArrayList<Content>();

        mCDDBbutton = (Button)view.findViewById(R.id.btnCDDBAcquisition);
        // The button shows only for album containers outside delete mode; INVISIBLE keeps its
        // space in the layout.
        if (isFolderAlbum && !isDeleted) {
            mCDDBbutton.setVisibility(View.VISIBLE);
        } else {
            mCDDBbutton.setVisibility(View.INVISIBLE);
        }
        mCDDBbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // UiUtils.isEnabledClick(500L) gates repeated taps before the lookup starts.
                if (!UiUtils.isEnabledClick(500L)) {
                    return;
                }
                readyCDDB();
            }
        });
        // for g30
        g30OnViewCreated(view);
        // end for g30
    }

    /**
     * Registers for playback events and resumes USB paging unless a playback wait dialog is up; in
     * that case mPlaybackListener resumes paging when the dialog closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
        if (!PlaybackManager.getInstance().isShowingWaitDialog()) {
            restartUsbBrowse();
        }
    }

    /**
     * Mirrors onResume: stops listening and pauses USB paging; clearing mIsUserScrolled keeps
     * onScroll from paging after resume until the user scrolls again.
     */
    @Override
    public void onPause() {
        super.onPause();

        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        cancelUsbBrowse();
        mIsUserScrolled = false;
    }

    /**
     * Cancels the browse and detaches both browser listeners, closes the monitor dialog and stops
     * a running monitor before the views are cleaned up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mContentBrowser != null) {
            mContentBrowser.cancelBrowse();
            mContentBrowser.setDeviceListener(null);
            mContentBrowser = null;
        }
        if (mAllBrowser != null) {
            mAllBrowser.setAllBrowserListener(null);
            mAllBrowser = null;
        }
        if (mMonitorWaitDialog != null) {
            mMonitorWaitDialog.dismiss();
            mMonitorWaitDialog = null;
        }
        if (mSystemUpdateIdMonitor != null) {
            // Drops the pending read and sends CANCEL so the monitor handler runs finished().
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
        }

        // cleanup views
        Util.cleanupView(mLayoutView);
    }

    /**
     * In check mode a tap on a track flips the selection and a tap on a folder does nothing;
     * outside it only folders react, opening a child fragment or, while isTechnicsQueue() is
     * playing, first asking to move.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.getItem(position) == null)
            return;
        if (mAdapter.getItem(position) instanceof STG30TitleEditAdapter.Item) {
            Content content = ((STG30TitleEditAdapter.Item)mAdapter.getItem(position)).content;
            if (mIsAddMode) {
                if (!content.isFolder()) {
                    // Compares with equals, so every list item equal to the tapped one flips
                    // together.
                    for (int i = 0; i < mContentList.size(); ++i) {
                        if (content.equals(mContentList.get(i))) {
                            mContentList.get(i).setSelected(!mContentList.get(i).getSelected());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (!UiUtils.isEnabledClick(500L)) {
                return;
            }

            if (content.isFolder()) {
                if (mQueueManager.isTechnicsQueue() && PlaybackManager.getInstance().isPlaying()) {
                    mNextContent = content;
                    showUSBBrowseErrorDialog();
                } else {
                    folderBrowse(content);
                }
            }
        }
    }

    /**
     * Dispatches the header and menu buttons. Back, Next and the play buttons may first show a
     * confirmation whose answer comes back to onClickDialogOk, matched there by title or tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // At the USB root with a non-empty queue, leaving first asks to clear the queue.
                if (isUsbRootFragment() && mQueueManager != null && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()) {
                    OkCancelDialogFragment.newInstance(this, getString(R.string.clear_play_queue)).show(
                            getFragmentManager(), TAG_BACK_USB_CLEAR_QUEUE);
                } else {

                    // Elsewhere, going back while isTechnicsQueue() is playing asks first; the
                    // PREV tag routes an OK to stop playback and go back.
                    if (mQueueManager != null && mQueueManager.isTechnicsQueue()
                            && PlaybackManager.getInstance().isPlaying()) {
                        OkCancelDialogFragment.newInstance(this, getString(R.string.move_other_folder)).show(
                                getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV);
                    } else {
                        // For sources where isTechnics() is true, back taps inside the click guard
                        // are dropped.
                        if (mContent.getSourceDevice().isTechnics() && !UiUtils.isEnabledClick(500)) {
                            return;
                        }
                        backToPrevFolder();
                    }
                }
                break;

            case R.id.add_button: {
                showCheckMenu();
                break;
            }

            case R.id.unselect_all_button: {
                setAllSelected(false);
                mAdapter.notifyDataSetChanged();
                break;
            }

            case R.id.cancel_button:
            case R.id.cancel2_button: {
                resetMenu();
                break;
            }

            case R.id.next_button:
                // In delete mode, Next opens the delete confirmation only when at least one item
                // is selected; the null data tells clickOKButton to use the selection.
                if (isDeleted) {
                    boolean isOK = false;
                    for (Content content : mContentList) {
                        if (content.getSelected()) {
                            isOK = true;
                            break;
                        }
                    }
                    if (isOK)
                        new DeleteItDialog(getActivity(), null, this)
                                .show(getFragmentManager(), null);
                } else {
                    // Outside delete mode, Next moves to the play-next / play-last menu when any
                    // item is selected, and otherwise shows the nothing-selected message.
                    for (Content content : mContentList) {
                        if (content.getSelected()) {
                            showAddMenu();
                            return;
                        }
                    }
                    String msg = getString(R.string.no_songs_selected);
                    AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                }
                break;

            case R.id.play_next_button:
            case R.id.play_last_button:
                // For DMS and USB sources AllBrowser first fetches the full list; mAddAllListener
                // then selects every track and replays mSelectQueueMenu through onAddQueueButton.
                if (mContent.isSourceDMS() || mContent.isSourceUSB()) {
                    mIsBrowsing = true;
                    mSelectQueueMenu = v.getId();
                    mAllBrowser = new AllBrowser(getActivity(), this, mContentBrowser, mAddAllListener);
                    mAllBrowser.browse();
                } else {
                    onAddQueueButton(v.getId());
                }
                break;

            case R.id.playing_button:
                // Opens the player only when the host is SelectSongActivity and the queue is
                // non-empty.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    /**
     * When isTechnics() is true and the first list item lies in another folder than the current
     * queue item, asks to clear the queue first and stores the id so onClickDialogOk resumes with
     * addSelectSong. mContentList must be non-empty, since its first item is the one compared.
     */
    private void onAddQueueButton(int id) {
        if (mContent.getSourceDevice().isTechnics() && isOtherFolderQueue(mContentList.get(0))) {
            mSelectQueueMenu = id;
            OkCancelDialogFragment.newInstance(this, getString(R.string.clear_queue_other_folder)).show(
                    getFragmentManager(), null);
        } else {
            addSelectSong(id);
        }
    }

    /**
     * Has the fragment this one targets rebrowse, removes this fragment, then tells the device to
     * go up a layer or leave USB.
     */
    private void backToPrevFolder() {
        Fragment fragment = getTargetFragment();
        if (fragment != null && fragment instanceof STG30TitleEditFragment) {
            ((STG30TitleEditFragment)fragment).onPopBack();
        }

        FragmentUtil.removeFragment(getActivity(), this);

        sendPrevFolderUsb();
    }

    /**
     * Clears the list and restarts the first browse so the parent shows fresh contents after a
     * child closes; it reuses browserParameter built in onCreate.
     */
    public void onPopBack() {
        mContentList.clear();
        mIsBrowsing = true;
        mIsFinishedBrowse = false;
        mContentBrowser.firstBrowse(getActivity(), mContent.getSourceDevice(), browserParameter);
    }

    /**
     * Sends nothing unless isTechnics() is true; then the root turns USB off, and deeper levels
     * ask the device to go up one layer and notify mListener, which for USB children resumes the
     * parent's paging.
     */
    public void sendPrevFolderUsb() {
        if (mContent.getSourceDevice().isTechnics()) {
            if (isUsbRootFragment()) {
                sendUsbOff();
            } else {
                sendPrevLayerBrowse();
                if (mListener != null) {
                    mListener.onClickBackButton();
                }
            }
        }
    }

    private void sendPrevLayerBrowse() {
        final Device device = mContent.getSourceDevice();
        // The device result is ignored; the UI has already moved back.
        HifiDeviceManager.getInstance().prevLayerBrowse((TechnicsDevice)device, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int result, int errorCode, int x, int y, int z, Object... data) {
            }
        });

    }

    /**
     * Pauses this fragment's USB paging and pushes a new instance for the folder carrying delete
     * mode and a search type. From a specific artist (ARTIST with a non-empty container id) the
     * child browses ALBUM_AND_ARTIST; otherwise it keeps this fragment's search type.
     */
    private void folderBrowse(Content content) {
        // stop USB browse
        cancelUsbBrowse();

        // FolderBrowse
        final STG30TitleEditFragment select = new STG30TitleEditFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_deleted", isDeleted);
        bundle.putSerializable(ARG_CONTENT, content);
        if (!mSearchType.equals(Browser.SearchType.ARTIST) || mContent.getContentId().isEmpty())
            bundle.putSerializable(ARG_SEARCH_TYPE, mSearchType);
        else
            bundle.putSerializable(ARG_SEARCH_TYPE, Browser.SearchType.ALBUM_AND_ARTIST);
        select.setArguments(bundle);
        // Targeting this fragment lets the child's backToPrevFolder call onPopBack here.
        select.setTargetFragment(this, this.getTargetRequestCode());
        if (content.isSourceUSB()) {
            // For USB folders the child's back press resumes this fragment's paging 500 ms later
            // through restartUsbBrowse.
            select.setListener(new SelectSongContentFragmentListener() {
                @Override
                public void onClickBackButton() {
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            restartUsbBrowse();
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
            });
        }
        FragmentUtil.startFragment(getActivity(), select, this.mDevice, null);
    }

    private void sendUsbOff() {
        final Device device = mContent.getSourceDevice();
        // Turns USB off on the device; the result is ignored.
        HifiDeviceManager.getInstance().remoteControlUsb((TechnicsDevice)device, false,
                new HifiDeviceManager.HifiDeviceCallback() {
                    @Override
                    public void result(int result, int errorCode, int x, int y, int z, Object... data) {
                    }
                });
    }

    private void playNext(QueueManager queueManager, Content content) {
        List<Content> list = new ArrayList<Content>();
        list.add(content);
        playNext(queueManager, list);
    }

    /**
     * Inserts right after the current item, or at 0 on an empty queue; e.g. current index 3
     * inserts at 4. When isMaxQueue() already holds, only the max message shows.
     */
    private void playNext(QueueManager queueManager, List<Content> list) {
        if (queueManager.isMaxQueue()) {
            String msg = getString(R.string.play_queue_max);
            AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
        } else {
            int currentIndex = 0;
            if (queueManager.getContentList() != null && !queueManager.getContentList().isEmpty()) {
                currentIndex = queueManager.getCurrentIndex() + 1;
            }
            queueManager.insert(currentIndex, list);
            hideQueueEditMenu();
        }
    }

    private void playLast(QueueManager queueManager, Content content) {
        List<Content> list = new ArrayList<Content>();
        list.add(content);
        playLast(queueManager, list);
    }

    /**
     * Appends: the insert index is the queue size, e.g. 7 items insert at 7, and 0 when the list
     * is null or empty. A full queue only shows the max message.
     */
    private void playLast(QueueManager queueManager, List<Content> list) {
        if (queueManager.isMaxQueue()) {
            String msg = getString(R.string.play_queue_max);
            AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
        } else {
            int currentLastIndex = 0;
            if (queueManager.getContentList() != null && !queueManager.getContentList().isEmpty()) {
                currentLastIndex = queueManager.getContentList().size();
            }
            queueManager.insert(currentLastIndex, list);
            hideQueueEditMenu();
        }
    }

    /**
     * getCheckContent clears the selected flags while collecting, so the selection is used up
     * whatever happens next. When the queue has room but not for every selected song, the max
     * warning shows and playNext or playLast is still called with the whole list.
     */
    private void addSelectSong(int id) {
        String msg;
        List<Content> list = getCheckContent();
        QueueManager queueManager = QueueManager.getInstance();
        switch (id) {
            case R.id.play_next_button:
                if (list == null || list.isEmpty()) {
                    msg = getString(R.string.no_songs_selected);
                    AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                    return;
                } else {
                    if (!queueManager.isMaxQueue()) {
                        if (queueManager.isMaxQueue(list.size())) {
                            msg = getString(R.string.play_queue_max);
                            AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                        }
                    }
                    playNext(queueManager, list);
                    resetMenu();
                }
                break;
            case R.id.play_last_button:
                if (list == null || list.isEmpty()) {
                    msg = getString(R.string.no_songs_selected);
                    AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                } else {
                    if (!queueManager.isMaxQueue()) {
                        if (queueManager.isMaxQueue(list.size())) {
                            msg = getString(R.string.play_queue_max);
                            AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                        }
                    }
                    playLast(queueManager, list);
                    resetMenu();
                }
                break;
        }
    }

    // for single add queue
    private void addQueueContents(int id) {
        // Handles one button of the single-item add dialog for mClickContent; returns at once when
        // the queue manager reports no list.
        final QueueManager queueManager = QueueManager.getInstance();
        final List<Content> list = queueManager.getContentList();
        final int currentIndex = queueManager.getCurrentIndex();

        if (list == null) {
            return;
        }

        switch (id) {
            // Replaces the whole queue with the tapped item and starts playback.
            case R.id.clear_queue_and_play_now_button:
                queueManager.clear();
                queueManager.insert(0, mClickContent);
                PlaybackManager.getInstance().play();
                hideQueueEditMenu();
                break;

            case R.id.play_all_now:
                if (queueManager.isMaxQueue()) {
                    String msg = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                    return;
                }
                Device device = mContent.getSourceDevice();
                /**
                 * get all content from device
                 */
                if (device.isDms() || device.isTechnics()) {
                    allBrowse();
                } else {
                    playAllNow();
                }
                break;

            case R.id.play_now_button:
                if (queueManager.isMaxQueue()) {
                    String msg = getString(R.string.play_queue_max);
                    AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
                    return;
                }
                // Inserts right after the current item and makes it current; e.g. current index 2
                // inserts at 3 and sets the current index to 3, or 0 on an empty queue.
                int insertIndex = 0;
                if (!list.isEmpty()) {
                    insertIndex = currentIndex + 1;
                }
                queueManager.insert(insertIndex, mClickContent);
                queueManager.setCurrentIndex(insertIndex);
                PlaybackManager.getInstance().play();
                hideQueueEditMenu();
                break;

            case R.id.play_next_button:
                playNext(queueManager, mClickContent);
                break;

            case R.id.play_last:
                playLast(queueManager, mClickContent);
                break;

            default:
                break;
        }
    }

    /**
     * Goes straight to addQueueContents for non-isTechnics() sources, for Cancel and for items in
     * the current queue folder; otherwise stores the id and asks to clear the queue.
     */
    @Override
    public void onClickAddQueueDialog(View v) {
        if (!mContent.getSourceDevice().isTechnics() || v.getId() == R.id.cancel
                || !isOtherFolderQueue(mClickContent)) {
            addQueueContents(v.getId());
        } else {
            mSelectQueueMenu = v.getId();
            OkCancelDialogFragment.newInstance(this, getString(R.string.clear_queue_other_folder))
                    .show(getFragmentManager(), null);
        }
    }

    @Override
    public void onClickDialogCancel(String title, String tag) {
    }

    @Override
    public void onClickDialogOk(int which, String tag) {
    }

    /**
     * Only the monitor's dialog is handled: cancelling it stops the monitor, which then rebrowses.
     */
    @Override
    public void onCancelWaitDialog(String tag) {
        if (tag.equals(SYSTEM_UPDATE_ID_MONITOR_TAG)) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
        }
    }

    /**
     * A timeout of the monitor's dialog stops monitoring the same way a cancel does.
     */
    @Override
    public void onTimeoutWaitDialog(String tag) {
        if (tag.equals(SYSTEM_UPDATE_ID_MONITOR_TAG)) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
        }
    }

    /**
     * Routes confirmations by title and tag. The two clear-queue titles clear first, then either
     * go back (root USB tag) or replay mSelectQueueMenu through the add path of the current mode.
     * Separate checks handle the disconnect notice and the two move-folder tags, each stopping
     * playback before it moves.
     */
    @Override
    public void onClickDialogOk(String title, String tag) {
        if (getActivity() == null || title == null)
            return;

        if (title.equals(getActivity().getString(R.string.clear_play_queue))
                || title.equals(getActivity().getString(R.string.clear_queue_other_folder))) {
            QueueManager.getInstance().clear();
            if (tag != null && tag.equals(TAG_BACK_USB_CLEAR_QUEUE)) {
                backToPrevFolder();
            } else {
                // mIsAddMode tells whether the request came from the check-mode menu
                // (multi-select) or from the single-item dialog.
                if (mIsAddMode) {
                    addSelectSong(mSelectQueueMenu);
                } else {
                    addQueueContents(mSelectQueueMenu);
                }
            }
        }
        if (title.equals(getString(R.string.queue_cleared_technics_disconnected))) {
            mQueueManager.clear();
            backToTop();
        }

        if (tag != null && tag.equals(MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_PREV)) {
            PlaybackManager.getInstance().stop();
            backToPrevFolder();
        }

        if (tag != null && tag.equals(MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT)) {
            PlaybackManager.getInstance().stop();
            folderBrowse(mNextContent);
        }
    }

    /**
     * Removes the fragments above the one tagged "first_fragment" in whichever activity hosts this
     * one.
     */
    private void backToTop() {
        if (UiUtils.isTablet(getActivity())) {
            TabletActivity tabletActivity = (TabletActivity)getActivity();
            tabletActivity.removeOverFragment("first_fragment", true);
        } else {
            ((SelectSongActivity)getActivity()).removeOverFragment("first_fragment");
        }
    }

    /**
     * Compares the current queue item's USB location with the given content: a different folder id
     * means another folder; otherwise the first getUsbFolderId() entries of both paths must match.
     * An empty queue counts as the same folder. Example: ids 2 and 2 with paths [1,4] and [1,5]
     * differ at index 1, so the result is true.
     */
    private boolean isOtherFolderQueue(Content content) {
        Content queue = mQueueManager.getCurrentContent();
        if (queue == null) {
            return false;
        }
        if (queue.getUsbFolderId() != content.getUsbFolderId()) {
            return true;
        }
        int[] qpath = queue.getUsbPath();
        int[] gpath = content.getUsbPath();
        for (int i = 0; i < queue.getUsbFolderId(); ++i) {
            if (qpath[i] != gpath[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks browsing and fetches the whole container; mAllBrowserListener plays from the result.
     */
    private void allBrowse() {
        mIsBrowsing = true;
        mAllBrowser = new AllBrowser(getActivity(), this, mContentBrowser, mAllBrowserListener);
        mAllBrowser.browse();
    }

    /**
     * Inserts every non-folder item of mContentList after the current queue item, or from 0, then
     * makes the clicked track current. Each folder lowers mClickPosition while it is positive so
     * it counts tracks only: with [folder, A, B] and position 2, B at insert offset 1 becomes
     * current.
     */
    private void playAllNow() {
        QueueManager queueManager = QueueManager.getInstance();
        int currentIndex = 0;
        int count = 0;
        if (queueManager.getContentList() != null && !queueManager.getContentList().isEmpty()) {
            currentIndex = queueManager.getCurrentIndex() + 1;
        }
        // afterIndex is read before inserting; when the queue overflows and songs went after
        // existing items, the new current position is capped at it.
        int afterIndex = mQueueManager.getRemainingCount() - 1;
        for (Content content : mContentList) {
            if (content.isFolder()) {
                if (mClickPosition > 0) {
                    --mClickPosition;
                }
                continue;
            }
            mQueueManager.insert(currentIndex + count, content);
            ++count;
        }
        // The check comes after the inserts, so the max message reports an overflow of inserts
        // already requested.
        if (queueManager.isMaxQueue(count)) {
            if (currentIndex != 0) {
                if (mClickPosition > afterIndex) {
                    mClickPosition = afterIndex;
                }
            }
            String msg = getString(R.string.play_queue_max);
            AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
        }
        queueManager.setCurrentIndex(currentIndex + mClickPosition);
        PlaybackManager.getInstance().play();
        hideQueueEditMenu();
    }

    /**
     * Only the wait-dialog events are used: USB paging pauses while a playback wait dialog shows
     * and resumes when it closes.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onShowWaitDialog() {
            cancelUsbBrowse();
        }

        @Override
        public void onDismissWaitDialog() {
            restartUsbBrowse();
        }

        @Override
        public void onChangedState(boolean hasDla) {
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean connected) {
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int requestId) {
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean mute, int volume, int mode, int add_volume) {
        }

        @Override
        public void onPlayStateChanged(PlayState playState) {
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {
        }

        @Override
        public void onChangeTidalPlayer(PlaybackError error) {
        }

        @Override
        public void onConnectionDevice(boolean isConnect) {
        }
    };

    private void hideQueueEditMenu() {
        // Only the tablet activity is asked to hide its queue edit menu.
        if (UiUtils.isTablet(getActivity())) {
            TabletActivity tabletActivity = (TabletActivity)getActivity();
            tabletActivity.hideQueueEditMenu();
        }
    }

    /*
     * Handler
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /*
     * AllBrowserListener
     */
    private AllBrowser.AllBrowserListener mAllBrowserListener = new AllBrowser.AllBrowserListener() {
        @Override
        public void onContentAllBrowsed(List<Content> allContentList) {
            // Replaces the list with the full result, redraws it and plays everything from the
            // clicked track.
            mContentList.clear();
            mContentList.addAll(allContentList);

            setAdapter();
            playAllNow();

            mIsBrowsing = false;
        }

        @Override
        public void onError(int errCode) {
            // Stops paging, closes the browse dialog and shows the dialog for this error code.
            mIsBrowsing = false;
            cancelUsbBrowse();

            mWaitDialogFragment.dismiss();

            showBrowseError(errCode);
        }
    };

    /**
     * Used by the play-next and play-last buttons for DMS and USB sources: replaces the list with
     * the full browse, selects every track and continues with the stored button id.
     */
    private AllBrowser.AllBrowserListener mAddAllListener = new AllBrowser.AllBrowserListener() {
        @Override
        public void onContentAllBrowsed(List<Content> allContentList) {
            mContentList.clear();
            mContentList.addAll(allContentList);

            setAdapter();
            setAllSelected(true, allContentList);
            onAddQueueButton(mSelectQueueMenu);

            mIsBrowsing = false;
        }

        @Override
        public void onError(int errCode) {
            mIsBrowsing = false;
            cancelUsbBrowse();

            mWaitDialogFragment.dismiss();

            showBrowseError(errCode);
        }
    };

    /*
     * BrowserListener
     */
    private BrowserListener mBrowserListener = new BrowserListener() {
        @Override
        public void onError(int errCode) {
            // A failed page empties the visible rows but leaves mContentList untouched, then
            // pauses USB paging and closes the wait dialog.
            mIsBrowsing = false;
            if (mAdapter != null) {
                ArrayList<STG30TitleEditAdapter.Row> rows = new ArrayList<STG30TitleEditAdapter.Row>();
                mAdapter.setRows(rows);
                mAdapter.notifyDataSetChanged();
            }

            cancelUsbBrowse();

            mWaitDialogFragment.dismiss();
        }

        @Override
        public void onGetFolderMusicInfo(int txCount, int totalCount, List<Content> contentList,
                boolean isAddedFolder) {

        }

        // Each page gets its selection cleared and, for a specific artist, an "all songs" row
        // prepended; it then is appended to mContentList, or replaces it when index is 0, and the
        // whole list is re-rendered. Once index reaches totalMatches paging ends; USB sources
        // request further pages themselves through browseUsb20Contents.
        @Override
        public void onContentBrowsed(int index, int totalMatches, List<Content> contentList) {

            mBrowsedIndex = index;

            // Runs on the page before it is merged, so only the page's own items decide; it can
            // show the button but never hides it.
            showAddButton(contentList);
            setAllSelected(false, contentList);

            // Changes the page list in place before it is merged.
            addArtistAllSongs(contentList);

            if (index == 0) {
                mContentList.clear();
            }

            mContentList.addAll(contentList);

            setAdapter();
            if (needShowIndex()) {
                mAdapter.makeIndex();
            }
            mAdapter.showSongInfo(needShowSongInfo());
            mAdapter.notifyDataSetChanged();

            if (index >= totalMatches) {
                mIsFinishedBrowse = true;
            }

            mIsBrowsing = false;
            mWaitDialogFragment.dismiss();

            browseUsb20Contents(index);
        }
    };

    /**
     * With isTechnicsQueue() it picks the host activity's dialog by error code, showing nothing
     * for other codes; for any other queue it shows the could-not-get-information dialog.
     */
    private void showBrowseError(int errCode) {
        if (mQueueManager.isTechnicsQueue()) {
            if (errCode == Browser.NOTIFY_ERROR) {
                showUSBDisconnectDialog();
            } else if (errCode == Browser.NOTIFY_ERROR_USB_REMOVAL) {
                if (UiUtils.isTablet(getActivity())) {
                    TabletActivity tabletActivity = (TabletActivity)getActivity();
                    tabletActivity.showUsbRemovalErrorDialog();
                } else {
                    SelectSongActivity activity = (SelectSongActivity)getActivity();
                    activity.showUsbRemovalErrorDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_USB_UNSUPPORTED) {
                if (UiUtils.isTablet(getActivity())) {
                    TabletActivity tabletActivity = (TabletActivity)getActivity();
                    tabletActivity.showUnsupportedUsbErrorDialog();
                } else {
                    SelectSongActivity activity = (SelectSongActivity)getActivity();
                    activity.showUnsupportedUsbErrorDialog();
                }
            } else if (errCode == Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR) {
                if (UiUtils.isTablet(getActivity())) {
                    TabletActivity tabletActivity = (TabletActivity)getActivity();
                    tabletActivity.showOtherTechnicsSelectorErrorDialog();
                } else {
                    SelectSongActivity activity = (SelectSongActivity)getActivity();
                    activity.showOtherTechnicsSelectorErrorDialog();
                }
            }
        } else {
            showDMSDonotGetDialog();
        }
        return;
    }

    /**
     * Auto-pages USB sources: each finished page requests the next until the browse ends, is
     * paused, or the index passes 18 (index 18 still requests, 19 stops). After that only onScroll
     * requests pages as the user nears the end.
     */
    private void browseUsb20Contents(int index) {
        if (!mIsFinishedBrowse && !mCancelUsbBrowse
                && mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.USB)) {
            if (index > 18) {
                return;
            }
            mIsBrowsing = true;
            mContentBrowser.nextBrowse();
        }
    }

    private void showDMSDonotGetDialog() {
        String msg = getString(R.string.cannot_get_information);
        new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
    }

    /**
     * Shown when scrolling goes idle after onScroll saw the finished list end at position 25000.
     */
    private void showOverMaxContentCountDialog() {
        String msg = getString(R.string.cannot_indicated);
        AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
    }

    /**
     * Its text is matched in onClickDialogOk, where an OK clears the queue and returns to the top.
     */
    private void showUSBDisconnectDialog() {
        String msg = getString(R.string.queue_cleared_technics_disconnected);
        AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), msg);
    }

    /**
     * The NEXT tag makes an OK stop playback and open mNextContent.
     */
    private void showUSBBrowseErrorDialog() {
        OkCancelDialogFragment.newInstance(this, getString(R.string.move_other_folder)).show(
                getFragmentManager(), MS_79_MOVE_TO_OTHER_FOLDER_DIALOG_TAG_NEXT);
    }

    /**
     * For ARTIST browses of a specific artist, prepends a copy of the page's first item retitled
     * "all songs" with an empty content id. Being a copy, it keeps that item's other fields, such
     * as whether it is a folder.
     */
    private void addArtistAllSongs(List<Content> contentList) {
        if (!mSearchType.equals(Browser.SearchType.ARTIST) || mContent.getContentId().isEmpty()) {
            return;
        }

        if (contentList.isEmpty()) {
            return;
        }

        Content item = new Content(contentList.get(0));
        item.setTitle(getString(R.string.all_songs));
        item.setContentId("");
        contentList.add(0, item);
    }

    /**
     * True only for DeviceType.SELF sources: all track lists, and artist or album lists whose
     * container id is empty.
     */
    private boolean needShowIndex() {
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch (mSearchType) {
                case TRACK:
                    return true;
                case ARTIST:
                case ALBUM:
                    return mContent.getContentId().isEmpty();
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True only for DeviceType.SELF sources: track and album lists, and artist lists with a
     * non-empty container id.
     */
    private boolean needShowSongInfo() {
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch (mSearchType) {
                case TRACK:
                case ALBUM:
                    return true;
                case ARTIST:
                    return !mContent.getContentId().isEmpty();
                default:
                    break;
            }
        }
        return false;
    }

    /*
     * OnScrollListener
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // user scroll check
        if (!mIsUserScrolled) {
            // No paging before the user has scrolled by touch or fling.
            return;
        }

        // USB lists do not page while USB browsing is paused.
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.USB) && mCancelUsbBrowse) {
            return;
        }

        // Requests the next page once the last visible position is within 20 of the total, e.g. 10
        // visible from 75 of 100 gives 85 > 80. After the browse has finished, reaching exactly
        // 25000 sets mIsMaxBrowse for the idle-state notice.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        if (lastVisibleItem > totalItemCount - 20) {
            if (mIsFinishedBrowse) {
                if (lastVisibleItem == 25000) {
                    mIsMaxBrowse = true;
                } else {
                    mIsMaxBrowse = false;
                }
                return;
            } else if (mIsBrowsing) {
                return;
            }
            mIsBrowsing = true;
            mContentBrowser.nextBrowse();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolls and flings unlock paging in onScroll; the second switch tells the adapter
        // whether the list is moving and, at idle, redraws the visible rows and shows the over-max
        // notice if flagged.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsUserScrolled = true;
                break;
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mIsMaxBrowse)
                    showOverMaxContentCountDialog();
                mAdapter.setIsScroll(false);
                view.invalidateViews();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setIsScroll(true);
                break;
        }
    }

    /*
     * add_menu
     */
    private void showCheckMenu() {
        // Enters check mode: tablets hide the title and back button, the check menu replaces the
        // top menu, the adapter shows checkboxes without drag handles, and item taps then toggle
        // selection.
        if (UiUtils.isTablet(getActivity())) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
        mUnSelectAllButton.setVisibility(View.VISIBLE);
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
     * Second step of check mode: swaps to the play-next / play-last / cancel menu; checkboxes and
     * selection stay as they are.
     */
    private void showAddMenu() {
        if (UiUtils.isTablet(getActivity())) {
            mTitleText.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
        mUnSelectAllButton.setVisibility(View.GONE);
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
     * Returns to the normal header, restores the add button through showAddButton, hides
     * checkboxes, shows drag handles and leaves check mode.
     */
    private void hideMenu() {
        mTitleText.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mUnSelectAllButton.setVisibility(View.GONE);
        mCheckModeCancelButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mPlayNextButton.setVisibility(View.GONE);
        mPlayLastButton.setVisibility(View.GONE);
        mAddModeCancelButton.setVisibility(View.GONE);
        showAddButton(mContentList);
        mTopMenu.setVisibility(View.VISIBLE);
        mCheckModeMenu.setVisibility(View.GONE);
        mAddModeMenu.setVisibility(View.GONE);
        mAdapter.setShowCheckbox(false);
        mAdapter.setIsVisibleDragHandle(true);
        mAdapter.notifyDataSetChanged();
        mIsAddMode = false;
    }

    /**
     * Leaves check mode and clears every selection; an exception from either step is ignored, and
     * if hideMenu throws the selection is not cleared.
     */
    private void resetMenu() {
        try {
            hideMenu();
            setAllSelected(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Only ever shows the button, and only in delete mode when the list holds at least one
     * non-folder item; nothing happens when it is already visible or either argument is null.
     */
    private void showAddButton(List<Content> contentList) {
        if (mAddButton == null || contentList == null || mAddButton.getVisibility() == View.VISIBLE)
            return;
        boolean isOK = false;
        for (Content content : contentList) {
            if (!content.isFolder()) {
                isOK = true;
                break;
            }
        }
        if (isOK && isDeleted)
            mAddButton.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    private void hideAddButton() {
        if (mAddButton == null)
            return;

        mAddButton.setVisibility(View.INVISIBLE);
    }

    private void setAllSelected(boolean selected) {
        setAllSelected(selected, mContentList);
    }

    /**
     * Folders are never marked, so selection checks and getCheckContent see tracks only.
     */
    private void setAllSelected(boolean selected, List<Content> contentList) {
        for (Content content : contentList) {
            if (!content.isFolder()) {
                content.setSelected(selected);
            }
        }
    }

    /**
     * Collects selected items in list order and clears their flags as it goes, so a second call
     * returns an empty list.
     */
    private List<Content> getCheckContent() {
        List<Content> list = new ArrayList<Content>();
        for (Content content : mContentList) {
            if (content.getSelected()) {
                content.setSelected(false);
                list.add(content);
            }
        }
        return list;
    }

    /*
     * Callbacks
     */
    public interface Callbacks {
        public void changeLayout(boolean expanded);
    }

    /*
     * SelectSongContentFragmentListener
     */
    public interface SelectSongContentFragmentListener extends EventListener {
        /**
         * Called by sendPrevFolderUsb when a non-root level goes back and isTechnics() is true.
         */
        public void onClickBackButton();
    }

    public void setListener(SelectSongContentFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Sets the flag checked by browseUsb20Contents and, for USB sources, by onScroll.
     */
    public void cancelUsbBrowse() {
        setCancelUsbBrowse(true);
    }

    private void setCancelUsbBrowse(boolean cancel) {
        mCancelUsbBrowse = cancel;
    }

    /**
     * Resumes only when paused and only if this fragment is the one shown in
     * select_song_container, so a covered parent stays paused; paging continues from
     * mBrowsedIndex.
     */
    public void restartUsbBrowse() {
        if (mCancelUsbBrowse) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
            if (fragment != null) {
                if (fragment.equals(this)) {
                    setCancelUsbBrowse(false);
                    browseUsb20Contents(mBrowsedIndex);
                }
            }
        }
    }

    private boolean isUsbRootFragment() {
        String tag = getTag();
        return tag != null && tag.equals(USB_ROOT_FRAGMENT_TAG);
    }

    /**
     * Opens the delete confirmation for a track row, passing its position; returns false for
     * out-of-range positions, non-item rows and folders.
     */
    public boolean showDeleteDialog(int position) {
        if (position >= mAdapter.getCount() || position < 0)
            return false;
        if (mAdapter.getItem(position) == null)
            return false;
        if (mAdapter.getItem(position) instanceof STG30TitleEditAdapter.Item) {
            Content content = ((STG30TitleEditAdapter.Item)mAdapter.getItem(position)).content;
            if (!content.isFolder()) {
                new DeleteItDialog(getActivity(), position, this).show(getFragmentManager(), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Delete confirmation result. In delete mode the selected items are deleted or, when none are
     * selected, the row at data; outside it only the row at data. Either way deleteTrack runs one
     * item per request from index 0 behind mWaitDialog.
     */
    @Override
    public void clickOKButton(Integer data) {
        if (isDeleted) {
            final List<Content> mListSelect = new ArrayList<Content>();
            for (Content content : mContentList) {
                if (content.getSelected())
                    mListSelect.add(content);
            }
            if (data != null && mAdapter != null && mListSelect.size() == 0) {
                if (mAdapter.getItem(data) instanceof STG30TitleEditAdapter.Item) {
                    mListSelect.add(((STG30TitleEditAdapter.Item)mAdapter.getItem(data)).content);
                }
            }
            if (mListSelect.size() > 0) {
                mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                mWaitDialog.show(getFragmentManager(), null);
                deleteTrack(mDevice, mListSelect, mListSelect.get(0), 0);
            }
        } else {
            // Outside delete mode the dialog comes from showDeleteDialog, which always passes a
            // row position.
            if (data < mAdapter.getCount()) {
                if (mAdapter.getItem(data) == null)
                    return;
                if (mAdapter.getItem(data) instanceof STG30TitleEditAdapter.Item) {
                    Content content = ((STG30TitleEditAdapter.Item)mAdapter.getItem(data)).content;
                    final List<Content> mListSelect = new ArrayList<Content>();
                    mListSelect.add(content);
                    if (mListSelect.size() > 0) {
                        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                        mWaitDialog.show(getFragmentManager(), null);
                        deleteTrack(mDevice, mListSelect, mListSelect.get(0), 0);
                    }
                }
            }
        }
    }

    /**
     * Deletes contents one at a time: each request carries the item's first resource URL, and an
     * ok for index i sends index i+1 from the callback. After the last ok it sets finishDelete and
     * starts the monitor, which waits for the update id to change before going to
     * STG30MainFragment. Failures rebrowse; batches of two or more show the generic failure text.
     */
    private void deleteTrack(final UpnpDevice device, final List<Content> contents, final Content content,
            final int index) {
        finishDelete = false;
        // check status before request
        mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "remove");
        List<String> temp = new ArrayList<String>();
        // An item without a resource URL sends an empty path list.
        if (content.getResList() != null && content.getResList().size() > 0
                && content.getResList().get(0) != null && content.getResList().get(0).getUrl() != null) {
            temp.add(content.getResList().get(0).getUrl());
        }
        attributes.put("content.path", temp);

        G30DeviceManager.getInstance().deletetTag(device, attributes,
                null, new G30Callback.G30CallbackResponse_ProgressStatus() {
                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> g30Response_ProgressStatus) {
                        // A detached fragment or null response only closes the wait dialog; the
                        // rest of the batch is not sent.
                        if (getActivity() == null || g30Response_ProgressStatus == null) {
                            if (mWaitDialog != null) {
                                mWaitDialog.dismiss();
                                mWaitDialog = null;
                            }
                            return;
                        }
                        // A single delete shows the device's own error text; a batch shows the
                        // generic edit-failure message.
                        if (g30Response_ProgressStatus.first != null && g30Response_ProgressStatus.first.isError()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialog();
                                    resetMenu();
                                    reloadbrowser();
                                    if (contents != null && contents.size() > 1) {
                                        String msg = getString(R.string.stg30_edit_fail);
                                        new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                    } else {

                                        new SimpleDialog(getActivity(),
                                                g30Response_ProgressStatus.first.getErrorStringMessage(STG30TitleEditFragment.this
                                                        .getActivity()), null).show(
                                                getFragmentManager(), null);
                                    }
                                }
                            });
                            return;
                        }
                        final G30Response_ProgressStatus response = g30Response_ProgressStatus.second;
                        if (response == null)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response without a result rebrowses and, for batches, reports
                                // the failure.
                                if (response.getResult() == null) {
                                    resetMenu();
                                    reloadbrowser();
                                    if (contents != null && contents.size() > 1) {
                                        String msg = getString(R.string.stg30_edit_fail);
                                        new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                    }
                                    return;
                                }
                                if (response.getResult() != null) {
                                    if (response.getResult().equals("ok")) {
                                        // Last item ends the batch; e.g. with 3 contents, indexes
                                        // 0 and 1 send the next request and index 2 sets
                                        // finishDelete.
                                        if (index == contents.size() - 1) {
                                            if (mWaitDialog != null) {
                                                mWaitDialog.dismiss();
                                                mWaitDialog = null;
                                            }
                                            finishDelete = true;
                                            SystemUpdateIdMonitor();
                                        } else if (index < contents.size() - 1) {
                                            deleteTrack(device, contents, contents.get(index + 1), index + 1);
                                        }
                                    } else {
                                        if (mWaitDialog != null) {
                                            mWaitDialog.dismiss();
                                            mWaitDialog = null;
                                        }
                                        resetMenu();
                                        reloadbrowser();
                                        if (contents != null && contents.size() > 1) {
                                            String msg = getString(R.string.stg30_edit_fail);
                                            new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                        }

                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Rebuilds the side index letters from alphabet, fitting one letter per 20 px: the section
     * count is halved until it fits and every delta-th section is drawn. Example: 30 sections on
     * 400 px gives a maximum of 20, 30 halves to 15, delta is 2, and sections 1, 3, ..., 29 are
     * drawn. With zero height the count halves to 0, delta becomes 1 and all sections are drawn.
     */
    public void updateList() {
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        int indexMaxSize = (int)Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }

        double delta;
        if (tmpIndexListSize > 0) {
            // Integer division happens before widening: 25 sections over 12 slots gives delta 2,
            // not 2.08.
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int)i - 1);
            String tmpLetter = tmpIndexItem[0].toString();

            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextColor(getResources().getColor(R.color.text_black));
            tmpTV.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        // A touch records its point and jumps the list to the section under it.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // remember the touch position and scroll the list to the matching item
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });
    }

    /**
     * Maps sideIndexY to a section in equal slices of the index height: 600 px over 15 sections
     * gives 40 px slices, so y = 130 selects section 3 (0-based). The slices count every section,
     * including those updateList did not draw.
     */
    public void displayListItem() {
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double)sideIndexHeight / indexListSize;
        // compute the item index for given event position belongs to
        int itemPosition = (int)(sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            Integer listPosition = sections.get(indexItem[0]);
            if (listPosition == null) {
                // fall back to the first row of the section
                listPosition = (Integer)indexItem[1];
            }
            mSelectSongListView.setSelection(listPosition);
        }
    }

    @Override
    public void showAlbumArt() {
        // Refreshes the list after an edit reported through a callback.
        reloadbrowser();
    }

    /**
     * Clears the list, shows a new browse wait dialog and restarts from the first page; any
     * exception on the way is ignored.
     */
    private void reloadbrowser() {
        try {
            mContentList.clear();
            mWaitDialogFragment = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            mWaitDialogFragment.show(getFragmentManager(), null);
            mIsBrowsing = true;
            mIsFinishedBrowse = false;
            mContentBrowser.firstBrowse(getActivity(), mContent.getSourceDevice(), browserParameter);
        } catch (Exception e) {
        }
    }

    @Override
    public void endEdit(List<Content> mListSelect, Content mContentSelected) {
        reloadbrowser();
    }

    /**
     * Turns scroll gestures on the fragment view into side index movement: distances are
     * subtracted from the last touch point, and the list jumps only while both coordinates stay
     * non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /*
     * Gracenote
     */
    private void showGraceNote() {
        // Shows the dialog only when none is held; 5 s later dismissGracenoteDialog closes it and
        // shows the wait dialog. commitAllowingStateLoss lets the add go through even after state
        // is saved.
        if (gracenoteDialog == null) {

            gracenoteDialog = new GracenoteDialog();
            gracenoteDialog.init(getActivity().getApplicationContext());

            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.add(gracenoteDialog, null);
            ft.commitAllowingStateLoss();

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dismissGracenoteDialog();
                }
            };
            handler.postDelayed(runnable, 5000);
        }
    }

    private void dismissGracenoteDialog() {
        // Closes the dialog only while it is not hidden and hands over to the wait dialog, so a
        // repeat call does nothing.
        if (gracenoteDialog != null && !gracenoteDialog.isHidden()) {
            gracenoteDialog.dismissAllowingStateLoss();

            showWaitDialog();

            gracenoteDialog = null;
        }
    }

    /**
     * Starts the album lookup: sends "ready" with the first item's resource URL using a 5-minute
     * timeout, then asks for the album list. Does nothing when the list is empty.
     */
    private void readyCDDB() {
        if (mContentList.size() == 0) {
            return;
        }

        showGraceNote();
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "ready");
        Content content = mContentList.get(0);
        List<String> temp = new ArrayList<String>();
        // The first item must have at least one resource.
        temp.add(content.getResList().get(0).getUrl());
        attributes.put("content.path", temp);
        final UpnpDevice device = G30DeviceManager.getInstance().getUpnpDevice();
        // 5 * 60 * 1000 is 300000 ms, set on the manager before this request.
        G30DeviceManager.getInstance().setTimeOut(5 * 60 * 1000).readyCDDB(device,
                attributes, new G30Callback.G30CallBackRes_Base() {

                    @Override
                    public void result(Pair<G30ErrorResponse, G30Res_Base> result) {
                        // Blocks the callback's thread for up to six one-second sleeps while the
                        // dialog from showGraceNote is still visible.
                        int i = 6;
                        while (gracenoteDialog != null && !gracenoteDialog.isHidden() && i > 0) {
                            try {
                                Thread.sleep(1000);
                                i--;
                            } catch (InterruptedException e) {
                            }
                        }
                        // An error message from G30ErrorHandler ends the flow: the wait dialog
                        // closes and the message shows on the main thread.
                        if (G30ErrorHandler.getInstance(getActivity(), (Pair)result).getErrorMessage() != null) {
                            String err = G30ErrorHandler.getInstance(getActivity(), (Pair)result)
                                    .errMessageEdit(result.second.getResult());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialog();
                                    STG30Util.onShowErrorMessage(getActivity(), err);
                                }

                            });
                            return;
                        }

                        com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(STG30TitleEditFragment.this,
                                new Runnable() {
                            @Override
                            public void run() {
                                getAlbumList(device);
                            }
                        });
                    }
                });
    }

    /**
     * Fetches candidate albums: one candidate is applied directly, several open a chooser (a
     * dialog on tablets, a pushed STG30RecordingFromCDFragment of type 2 on phones) that calls
     * selectedApplyAlbum. An empty or null list only closes the wait dialog.
     */
    private void getAlbumList(final UpnpDevice device) {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "get_album_list");
        G30DeviceManager.getInstance().getAlbumList(device, attributes,
                new G30Callback.G30CallbackResponse_RipingCD_AlbumList() {

                    @Override
                    public void result(final Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> result) {
                        if (G30ErrorHandler.getInstance(getActivity(), new Pair(result.first, result.second))
                                .getErrorMessage() != null) {
                            String err = G30ErrorHandler
                                    .getInstance(getActivity(), new Pair(result.first, result.second))
                                    .errMessageEdit(result.second.getResult());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialog();
                                    STG30Util.onShowErrorMessage(getActivity(), err);
                                }

                            });
                            return;
                        }

                        final G30Response_RipingCD_AlbumList response = result.second;
                        com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(STG30TitleEditFragment.this,
                                new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitDialog();
                                if (response.getAlbumList() != null && !response.getAlbumList().isEmpty())
                                    if (response.getAlbumList().size() == 1) {
                                        selectedApplyAlbum(response.getAlbumList().get(0));
                                    } else {
                                        if (UiUtils.isTablet(getActivity().getApplicationContext())) {
                                            final SelectAlbumDialog select = new SelectAlbumDialog();
                                            select.setCallbacksAlbum(new SelectAlbumDialog.CallbacksAlbum() {
                                                @Override
                                                public void selectedAlbum(AlbumInfo album) {
                                                    selectedApplyAlbum(album);
                                                }
                                            });
                                            select.init(getActivity().getApplicationContext(), device, response);
                                            select.show(getFragmentManager(), null);
                                        } else {
                                            // start fragment select album
                                            final STG30RecordingFromCDFragment select = new STG30RecordingFromCDFragment();
                                            select.setType(2);
                                            select.setCallbacksAlbum(new STG30RecordingFromCDFragment.CallbacksAlbums() {
                                                @Override
                                                public void selectedAlbum(AlbumInfo album) {
                                                    selectedApplyAlbum(album);
                                                }
                                            });
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("arg_album_list", response);
                                            select.setArguments(bundle);

                                            FragmentUtil.startFragment(getActivity(), select, device, null);
                                        }
                                    }
                            }
                        });
                    }

                });
    }

    /**
     * Reads the baseline update id on a worker thread, then on the main thread starts the monitor
     * and launches the tag and jacket chains side by side; both flags start true and each chain
     * lowers and raises its own.
     */
    private void selectedApplyAlbum(final AlbumInfo album) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
                com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(STG30TitleEditFragment.this,
                        new Runnable() {
                    @Override
                    public void run() {
                        SystemUpdateIdMonitor();
                        finishJacketEdit = true;
                        finishTagEdit = true;
                        getAlbum(mDevice, album);
                        getAlbumArt(mDevice, album.getId());
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the chosen album's tracks; with tracks it stores them on the album and runs editTag.
     * A null response stops the monitor, and a response without tracks does nothing further.
     */
    private void getAlbum(final UpnpDevice device, final AlbumInfo album) {
        if (album == null) {
            return;
        }
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "get_album");
        attributes.put("id", String.valueOf(album.getId()));
        G30DeviceManager.getInstance().getAlbum(device, attributes,
                new G30Callback.G30CallbackResponse_RipingCD_AlbumDetail() {

                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> response) {
                        if (response == null) {
                            cancelMonitorWaitDialog();
                            return;
                        }
                        final G30Response_RipingCD_AlbumDetail albumDetail = response.second;
                        if (albumDetail != null && albumDetail.getTrackArray() != null) {
                            com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(
                                    STG30TitleEditFragment.this, new Runnable() {
                                @Override
                                public void run() {
                                    album.setTrackArray(albumDetail.getTrackArray());
                                    editTag(device, album);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Requests the album jacket URL, downloads the image on a worker thread and, when a bitmap
     * comes back, applies it from the first list item; a failed download marks the jacket side
     * done.
     */
    private void getAlbumArt(final UpnpDevice device, int id) {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "get_jacket");
        attributes.put("id", String.valueOf(id));
        G30DeviceManager.getInstance().getJacket(device, attributes,
                new G30Callback.G30CallbackResponse_RipingCD_AlbumJacket() {

                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> response) {
                        if (getActivity() == null || response == null || response.second == null)
                            return;

                        final G30Response_RipingCD_AlbumJacket jacket = response.second;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (jacket.getResult() != null && jacket.getResult().equals("ok")) {
                                    String imgUrl = jacket.getJacketUrl();
                                    // Runs on a worker thread; the result is applied on the UI
                                    // thread.
                                    final Bitmap bm = getBitmapFromURL(imgUrl);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null)
                                                return;

                                            if (bm != null) {
                                                finishJacketEdit = false;
                                                // changeAlbumArt walks on through mContentList, so
                                                // every listed track gets the same image.
                                                changeAlbumArt(bm, mContentList.get(0), 0);
                                            } else {
                                                finishJacketEdit = true;
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                });
    }

    /**
     * Blocking HTTP download decoded with BitmapFactory; returns null on an I/O error or
     * undecodable data, and closes the stream and connection in every case.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;

        } catch (IOException e) {

            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uploads the bitmap as the "image" part for one item, then on ok repeats for the next list
     * index until the last, where finishJacketEdit is set. Failures stop the monitor and show the
     * edit-failure message.
     */
    private void changeAlbumArt(final Bitmap bm, final Content content, final int index) {
        if (bm == null) {

            return;
        }
        UpnpDevice device = mDevice;

        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("cmd", "ctrl");
        attributes.put("type", "content_edit");
        attributes.put("action", "jacket_chg");
        List<String> temp = new ArrayList<String>();
        if (content.getResList() != null && content.getResList().size() > 0
                && content.getResList().get(0) != null && content.getResList().get(0).getUrl() != null) {
            temp.add(content.getResList().get(0).getUrl());
        }
        attributes.put("content.path", temp);
        Map<String, Bitmap> files = new LinkedHashMap<String, Bitmap>();
        files.put("image", bm);

        G30DeviceManager.getInstance().changeJacket(device, attributes,
                files, new G30Callback.G30CallbackResponse_ProgressStatus() {
                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
                        if (getActivity() == null)
                            return;
                        if (response == null)
                            return;
                        if (response.first != null && response.first.isError()) {
                            cancelMonitorWaitDialog();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getString(R.string.stg30_edit_fail);
                                    new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                }
                            });
                            return;
                        }
                        final G30Response_ProgressStatus progressStatus = response.second;
                        // Re-read after each change so the monitor compares against the id from
                        // just after the latest upload.
                        mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null)
                                    return;
                                if (progressStatus == null || progressStatus.getResult() == null) {
                                    // A missing result shows the failure dialog and stops the
                                    // monitor 350 ms later.
                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            cancelMonitorWaitDialog();
                                        }
                                    };
                                    handler.postDelayed(runnable, 350);
                                    String msg = getString(R.string.stg30_edit_fail);
                                    new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                }
                                if (progressStatus != null && progressStatus.getResult() != null) {
                                    if (progressStatus.getResult().equals("ok")) {
                                        if (index == mContentList.size() - 1) {
                                            finishJacketEdit = true;
                                            if (finishTagEdit && finishJacketEdit) {

                                            }
                                        } else if (index < mContentList.size() - 1) {
                                            changeAlbumArt(bm, mContentList.get(index + 1), index + 1);
                                        }
                                    } else {
                                        cancelMonitorWaitDialog();
                                        String msg = getString(R.string.stg30_edit_fail);
                                        new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Pairs tracks and list items by position and builds one tag_edit request per pair, copying
     * only non-null fields as one-element lists. It stops at the shorter list, and a null track
     * skips its item but still advances: 3 tracks for 5 items give at most 3 maps. listtrack must
     * not be empty, since index 0 is read first.
     */
    private ArrayList<Map> createListParamEdit(List<G30Response_RipingCD_TrackInfo> listtrack,
            List<Content> listContent) {
        ArrayList<Map> listEdit = new ArrayList<Map>();
        int i = 0;
        for (Content content : listContent) {
            G30Response_RipingCD_TrackInfo tracInfo = listtrack.get(i);
            if (tracInfo != null) {
                Map<String, Object> attributes = new LinkedHashMap<String, Object>();
                listEdit.add(attributes);
                attributes.put("cmd", "ctrl");
                attributes.put("type", "content_edit");
                attributes.put("action", "tag_edit");
                List<String> temp = new ArrayList<String>();
                if (content.getResList() != null && content.getResList().size() > 0
                        && content.getResList().get(0) != null
                        && content.getResList().get(0).getUrl() != null) {
                    temp.add(content.getResList().get(0).getUrl());
                }
                attributes.put("content.path", temp);
                if (tracInfo != null && tracInfo.getTitle() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getTitle());
                    attributes.put("title", tempObj);
                }
                if (tracInfo != null && tracInfo.getArtist() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getArtist());
                    attributes.put("artist", tempObj);
                }
                if (tracInfo != null && tracInfo.getAlbumTitle() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getAlbumTitle());
                    attributes.put("album_title", tempObj);
                }
                if (tracInfo != null && tracInfo.getAlbumArtist() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getAlbumArtist());
                    attributes.put("album_artist", tempObj);
                }
                if (tracInfo != null && tracInfo.getID() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(String.valueOf(tracInfo.getID()));
                    attributes.put("id", tempObj);
                }
                if (tracInfo != null && tracInfo.getGenre() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getGenre());
                    attributes.put("genre", tempObj);
                }
                if (tracInfo != null && tracInfo.getYear() != null) {
                    List<String> tempObj = new ArrayList<String>();
                    tempObj.add(tracInfo.getYear());
                    attributes.put("year", tempObj);
                }
            }
            if (++i >= listtrack.size())
                break;
        }
        return listEdit;
    }

    /**
     * Starts the tag chain at map 0 and marks tag editing unfinished; the built list must be
     * non-empty because requestUpdateEditTag reads index 0.
     */
    private void editTag(UpnpDevice device, AlbumInfo album) {
        requestUpdateEditTag(device, createListParamEdit(album.getTrackArray(), mContentList), 0);
        finishTagEdit = false;
    }

    /**
     * Sends map index; on success it reads a new baseline update id and sends index + 1 from the
     * main thread until the last map sets finishTagEdit. Any error from G30ErrorHandler stops the
     * monitor and shows the failure message.
     */
    private void requestUpdateEditTag(final UpnpDevice device, final ArrayList<Map> listMaps, final int index) {
        G30DeviceManager.getInstance().editTag(device, listMaps.get(index), null,
                new G30Callback.G30CallbackResponse_ProgressStatus() {

                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
                        if (G30ErrorHandler
                                .getInstance(getActivity(), new Pair(response.first, response.second))
                                .getErrorMessage() != null) {
                            cancelMonitorWaitDialog();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getString(R.string.stg30_edit_fail);
                                    new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                                }

                            });
                            return;
                        }
                        final Activity activity = getActivity();
                        if (activity != null) {
                            mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (index < listMaps.size() - 1) {
                                        requestUpdateEditTag(device, listMaps, index + 1);
                                    } else {
                                        finishTagEdit = true;
                                        if (finishTagEdit && finishJacketEdit) {

                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    private void dismissWaitDialog() {
        // Closes and forgets the edit wait dialog so showWaitDialog can create a new one.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    private void showWaitDialog() {
        // Creates a dialog only when none is held, so repeated calls never stack dialogs.
        if (mWaitDialog == null) {
            mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            mWaitDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Polls the device's system update id every UPDATE_MONITOR_INTERVAL (5 s), reading it on a
     * worker thread and handling each value on the main looper, until it differs from
     * mCheckSystemUpdateID, the value read before the edit. Only one monitor
     * runs at a time. finished() clears the handler and resets the id to -1, so a later edit can
     * start a new one.
     */
    private void SystemUpdateIdMonitor() {
        // a monitor is already running
        if (mSystemUpdateIdMonitor != null) {
            return;
        }
        final ControlPoint controlPoint = ControlPoint.getInstance();

        // make handler
        mSystemUpdateIdMonitor = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A check without a value reads the id on a worker thread; the value comes back as
                // a check message carrying it in obj.
                if (msg.what == MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK && msg.obj == null) {
                    // Captures this handler so a read that returns after finished() or after a new
                    // monitor started is dropped.
                    final Handler monitor = mSystemUpdateIdMonitor;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final long id = controlPoint.actionGetSystemUpdateID();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (monitor != null && mSystemUpdateIdMonitor == monitor) {
                                        monitor.sendMessage(monitor.obtainMessage(
                                                MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK, Long.valueOf(id)));
                                    }
                                }
                            });
                        }
                    }).start();
                    return true;
                }
                // Messages without a Long, such as CANCEL, count as -1.
                long currentID = msg.obj instanceof Long ? ((Long)msg.obj).longValue()
                        : SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;

                // Cancel always rebrowses, so closing the monitor dialog still refreshes the list.
                if (msg.what == MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL) {
                    finished();
                    reloadbrowser();
                    return true;
                } else {
                    // A failed read (negative id) ends monitoring and rebrowses.
                    if (currentID < 0) {
                        finished();
                        reloadbrowser ();
                        return true;
                    } else if (mCheckSystemUpdateID != currentID) {

                        // Changed id: wait 5 s more before finishing; after a delete it goes to
                        // STG30MainFragment, after other edits it rebrowses.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finished();

                                if (finishDelete)
                                    FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
                                else
                                    reloadbrowser();

                            }
                        }, 5000);
                        return true;
                    } else {
                        // Unchanged id: replaces any pending check with one 5 s from now.
                        mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
                        mSystemUpdateIdMonitor.sendEmptyMessageDelayed(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK,
                                UPDATE_MONITOR_INTERVAL);
                    }
                }
                // Returning false lets Handler.handleMessage run, which a plain Handler leaves
                // empty.
                return false;
            }

            private void finished() {
                // Removes queued CHECK and CANCEL messages on this handler before dropping it, so
                // none of them runs after monitoring ends.
                mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
                mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
                if (mMonitorWaitDialog != null) {
                    mMonitorWaitDialog.dismiss();
                    mMonitorWaitDialog = null;
                }
                mCheckSystemUpdateID = SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;
                mSystemUpdateIdMonitor = null;
            }
        });

        // send first message
        mSystemUpdateIdMonitor.post(new Runnable() {
            @Override
            public void run() {
                // Swaps the edit wait dialog for the monitor dialog; its tag routes cancel and
                // timeout to onCancelWaitDialog and onTimeoutWaitDialog.
                dismissWaitDialog();
                mMonitorWaitDialog = new WaitDialogFragment();
                mMonitorWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT,
                        STG30TitleEditFragment.this);
                mMonitorWaitDialog.show(getFragmentManager(), SYSTEM_UPDATE_ID_MONITOR_TAG);
            }
        });
        // The first check runs after the dialog runnable, since both are queued on the main looper
        // in order.
        mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
    }

    /**
     * Stops a running monitor through CANCEL, which closes its dialog and rebrowses; does nothing
     * when no monitor runs.
     */
    private void cancelMonitorWaitDialog() {
        if (mSystemUpdateIdMonitor != null) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
        }
    }

}
