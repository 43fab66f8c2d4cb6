/*
 * Shows the play queue in a drag-sortable list and runs its edit modes: reordering, clearing
 * selected rows, saving a local playlist, and adding the queue to TIDAL playlists or renaming
 * them. QueueManager is the source of truth; this fragment registers for its last-queue events in
 * onCreate and its queue events in onViewCreated, mirrors add, remove and move events into
 * QueueAdapter, and sends user actions back through QueueManager, PlaybackManager or TidalManager.
 * The shared OK/Cancel, text and alert dialogs report back through one set of callbacks, which
 * tell dialogs apart by tag or by message text, so the same string must be used to show a dialog
 * and to recognise it. mMenuMode decides what taps do, and mSaveButtonDisplayMode decides when the
 * Save button appears. Items dragged in from a song browser are checked and resolved before
 * insertion, and a dropped folder is first expanded with AllBrowser.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.AllBrowser;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.DragContent;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.PlaylistUtility;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistAddListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistUpdateListener;
import com.zennolor.avc.diga.techapp.ui.dslv.DragSortListView;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SettingBarFragment;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the listener interfaces of the dialogs it opens, so each dialog calls back into this
 * fragment, which then routes the result by tag or message.
 */
public class QueueFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		View.OnClickListener,
		EditTextDialogFragment.OnEditTextDialogListener,
		OkCancelDialogFragment.OnOkCancelDialogListener,
		AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener,
		WaitDialogFragment.OnWaitDialogListener,
		QueueManager.LastQueueSaveListener,
		TidalSelectMethodPlaylistAddDialogFragment.OnTidalSelectMethodPlaylistDialogListener,
		TidalSelectPlaylistDialogFragment.OnTidalSelectPlaylistItemDialogListener {

	/**
	 * Timeout passed to the wait dialogs for last-queue restore or save and for local playlist
	 * saves.
	 */
	private static int DIALOG_TIMEOUT = 60 * 1000;
	/**
	 * Timeout passed to the wait dialogs shown while a TidalManager playlist request is running.
	 */
	private static int DIALOG_TIMEOUT_FOR_TIDAL = 35 * 1000;

	/**
	 * メニュータイプを表す.
	 */
	private enum QueueMenuMode {
		/**
		 * 通常.
		 */
		NONE,

		/**
		 * 編集メニュー
		 */
		EDIT_MODE,

		/**
		 * プレイリスト作成用.
		 */
		MAKE_PLAYLIST_MODE,

		/**
		 * プレイキュー削除用.
		 */
		CLEAR_MODE
	}

	/**
	 * Save ボタンの表示モード.
	 */
	private enum SaveButtonDisplayMode {
		/**
		 * 変更なし.
		 * 常にSave を非表示.
		 */
		NON_CHANGED,

		/**
		 * アニメーション中のSaveを表示中.
		 */
		SAVE_ANIMATION,

		/**
		 * 通常のSave ボタンを表示中.
		 */
		SHOW,

		/**
		 * 一時的に非表示中.
		 */
		HIDE,
	}

	/**
	 * Tag of the confirmation shown by the clear-all button when the queue is a TIDAL queue;
	 * onDestroy removes it.
	 */
	public static final String TIDAL_CLEAR_PLAY_QUEUE_DIALOG_TAG = "TIDAL_CLEAR_PLAY_QUEUE_DIALOG_TAG";
	private static final String CLEAR_PLAY_QUEUE_DIALOG_TAG = "clear_play_queue_dialog_tag";
	private static final String INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG = "INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG";
	private static final String CANNOT_GET_INFORMATION_DIALOG_TAG_2 = "cannot_get_information_dialog_tag_2";
	/**
	 * Tag of the single-song removal confirmation opened by a long-press; onClickDialogOk checks
	 * this tag before it looks at any message text.
	 */
	private static final String CLEAR_SONG_MS_38_DIALOG_TAG = "ClearSongMs38Dialog";

	private static final String TIDAL_SELECT_PLAYLIST_DIALOG_TAG = "tidal_select_playlist_dialog_tag";
	private static final String TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG = "tidal_input_playlist_name_dialog_tag";

	private static final String TIDAL_COMPLETE_REGISTER_DIALOG_TAG = "tidal_complete_register_dialog_tag";
	private static final String TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG = "tidal_not_complete_register_dialog_tag";
	private static final String TIDAL_WAIT_DIALOG_TAG = "tidal_wait_dialog_tag";
	private static final String TIDAL_REGION_ERROR_TAG = "tidal_region_error_tag";

	private static final String INPUT_CHARACTER_OVER_TAG = "input_character_over_tag";
	private static final String CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG = "cannot_connect_tidal_server_dialog_tag";

	/**
	 * Tags of the two wait dialogs; onTimeoutWaitDialog compares against QUEUE_DIALOG_TAG to
	 * forget the last-queue dialog.
	 */
	private static String QUEUE_DIALOG_TAG = "QueueWaitDialog";
	private static String PLAYLIST_DIALOG_TAG = "PlaylistWaitDialog";

	private DragSortListView mListView;
	private QueueAdapter mAdapter;
	private ImageButton mNarrowButton;
	private View mNarrowButtonDivider;
	private ImageButton mPlayingListButton;


	private View mTopMenu;
	private View mEditMenu;
	private View mClearMenu;
	private View mMakePlaylistMenu;
	private Button mDeleteButton;
	private View mTopIcon;

	private Button mClearAllButton;

	private Button mMakePlaylistSelectAllButton;
	private Button mMakePlaylistButton;

	private Button mSaveButton;
	private TextView mAnimationSaveButton;
	private ViewGroup mFragmentHead;
	private Button mEditButton;

	private Button mClearSelectAllButton;
	private Button mEditDoneButton;

	private TextView mTitleText;

	/**
	 * Current menu mode. onItemClick, onItemLongClick, the done buttons and onChangedContentList
	 * branch on it; only the show*Menu methods, hideEditMenu and onCreate assign it.
	 */
	private QueueMenuMode mMenuMode;
	/**
	 * Select-all toggle state. changeSelectAll pushes it into QueueManager for every row and
	 * relabels mSelectAllButton.
	 */
	private boolean mIsSelectAll;

	/**
	 * 全選択/選択解除を切り替えるボタン.
	 */
	private Button mSelectAllButton;

	/**
	 * TIDAL playlist picked for renaming, held until the name dialog returns to
	 * onClickEditTextDialog.
	 */
	private Content mClickContent;
	/**
	 * Records whether the pending TIDAL request creates a playlist or adds to one; completeAdd
	 * passes it to the completion dialog.
	 */
	private TidalRegistEndDialog.PlayListRegistOperation mOperation;
	/**
	 * Set to this in onCreate and used as the callback target for TIDAL dialogs.
	 */
	private Fragment mFragment;
	/**
	 * Set by the TIDAL method dialog. It decides whether a picked playlist is renamed or receives
	 * the queue, and whether the name dialog renames or creates.
	 */
	protected boolean mIsRename;
	/**
	 * Wait dialog for TIDAL requests; completeAdd and completeUpdate dismiss it.
	 */
	private WaitDialogFragment mWaitDialogFragment;
	/**
	 * Wait dialog for last-queue restore or save. It is non-null only while shown, which is what
	 * stops showLastQueueWaitDialog from opening a second one.
	 */
	private WaitDialogFragment mQueueWaitDialog;
	/**
	 * Wait dialog for local playlist saves; onPlaylistSaved dismisses and clears it.
	 */
	private WaitDialogFragment mPlaylistWaitDialog;

	/**
	 * Created in onCreate and set to null in onDestroy. Without it, showSaveButton skips the
	 * animation and the deferred title cannot be posted.
	 */
	private Handler mHandler;
	/**
	 * Set by setViewLock before the view is rebuilt. onViewCreated then reuses the existing
	 * adapter and keeps the selections, and resets the flag at its end.
	 */
	private boolean mViewRecreateLocked;

	private ScaleAnimation mSaveAnimation;
	/**
	 * State of the Save button: NON_CHANGED means nothing to save, SAVE_ANIMATION and SHOW mean it
	 * is showing, HIDE means it is suppressed while a menu is open.
	 */
	private SaveButtonDisplayMode mSaveButtonDisplayMode;
	/**
	 * Playlist built from the entered name, kept so the overwrite confirmation can still save it
	 * after the dialog closes.
	 */
	private Playlist mSavePlaylist;

	/**
	 * Pending delayed title update. It is non-null only while one is scheduled; every lifecycle
	 * exit cancels it.
	 */
	private Timer mTimerForQueueTitle = null;
	/**
	 * Last value from onQueueTitleChanged; when true, updateTitle defers the device-based title.
	 */
	private boolean mIsTimerWait = false;

	/**
	 * Wait dialog shown while a dropped folder is browsed; both AllBrowser callbacks dismiss it.
	 */
	private WaitDialogFragment mDropWaitDialog;
	/**
	 * True while the "other folder" confirmation for a drop is open, so OK inserts mDropContent
	 * instead of only clearing the queue.
	 */
	private boolean mIsDropUsbSource = false;
	/**
	 * Queue position for a dropped folder, saved before the asynchronous browse and used when its
	 * contents arrive.
	 */
	private int mDropPosition;
	private Content mDropContent;
	/**
	 * Row chosen by a long-press; the removal confirmation deletes it and then sets it to -1.
	 */
	private int mRemovePosition;
	/**
	 * Folder browser for the current drop, kept so onDestroy can finish it and detach its
	 * listener.
	 */
	private AllBrowser mAllBrowser;

	private TidalRegistEndDialog mTidalRegistEndDialog;

	/**
	 * When false, maskLayout covers the header; see updateShowTitle.
	 */
	private boolean showPlayList = true;
	LinearLayout maskLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragment = this;
		// Built before the restore check below, so the TIDAL completion dialog helper exists even
		// on the early-return path.
		mTidalRegistEndDialog = new TidalRegistEndDialog(getActivity(), this);

		// A restored instance removes itself and returns before any state or listener is set up;
		// onViewCreated makes the same check and returns too.
		if (savedInstanceState != null) {
			// フラグメントが復元された場合はremoveする
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}

		mMenuMode = QueueMenuMode.NONE;
		mHandler = new Handler();
		mViewRecreateLocked = false;

		// Starts the Save state machine at NON_CHANGED. The views do not exist yet, so only the
		// mode changes.
		hideSaveButton(true);

		// Registered here and removed in onDestroy, so last-queue events reach the fragment across
		// view rebuilds.
		QueueManager.getInstance().addLastQueueListener(this);

		mPlayingLoadBitmapProcess = LoadBitmapManager.getInstance()
				.getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.PLAYING_IMAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Tablet and phone use different layouts, and later view lookups repeat the same isTablet
		// test because some ids exist in only one of them.
		if (UiUtils.isTablet(getActivity())) {
			view = inflater.inflate(R.layout.fragment_queue, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_queue_phone, container, false);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		// Tablet binds the narrow/wide toggle; phone binds the back and now-playing navigation
		// instead.
		if (UiUtils.isTablet(getActivity())) {
			mTitleText = (TextView) view.findViewById(R.id.title_text);
			mNarrowButtonDivider = view.findViewById(R.id.narrow_button_divider);
			mNarrowButton = (ImageButton) view.findViewById(R.id.switch_narrow);
			mNarrowButton.setOnClickListener(this);
			updateNarrowButton();
		} else {
			mTitleText = (TextView) view.findViewById(R.id.title_text_top);
			view.findViewById(R.id.back_button).setOnClickListener(this);
			view.findViewById(R.id.now_playing_text).setOnClickListener(this);
			view.findViewById(R.id.playing_button).setOnClickListener(this);
		}
		// Tablet starts with the fixed queue title. Phone derives its title from the destination
		// device. onResume calls updateTitle again on both.
		if (UiUtils.isTablet(getActivity())) {
			mTitleText.setText(getString(R.string.play_queue));
		} else {
			updateTitle();
		}

		mTopIcon = view.findViewById(R.id.menu_icon);
		mTopMenu = view.findViewById(R.id.top_menu);
		mEditMenu = view.findViewById(R.id.edit_menu);
		mClearMenu = view.findViewById(R.id.clear_menu);
		mMakePlaylistMenu = view.findViewById(R.id.make_playlist_menu);

		mMakePlaylistButton = (Button) view.findViewById(R.id.make_playlist_button);
		mMakePlaylistButton.setOnClickListener(this);

		mEditButton = (Button) view.findViewById(R.id.edit_button);
		mEditButton.setOnClickListener(this);
		mDeleteButton = (Button) view.findViewById(R.id.delete_button);
		mDeleteButton.setOnClickListener(this);

		mClearAllButton = (Button) view.findViewById(R.id.new_button);
		mClearAllButton.setOnClickListener(this);

		mMakePlaylistSelectAllButton = (Button) view.findViewById(R.id.makeplaylist_select_all_button);
		mMakePlaylistSelectAllButton.setOnClickListener(this);

		mSaveButton = (Button) view.findViewById(R.id.save_button);
		mSaveButton.setOnClickListener(this);
		// Reapplies the Save state the fragment already holds. Save is visible only for a changed,
		// non-Technics queue whose mode is already SAVE_ANIMATION or SHOW, so a rebuilt view does
		// not restart the animation.
		if (!QueueManager.getInstance().isTechnicsQueue() && QueueManager.getInstance().isChangedPlaylist()) {
			if (mSaveButtonDisplayMode == SaveButtonDisplayMode.SAVE_ANIMATION
					|| mSaveButtonDisplayMode == SaveButtonDisplayMode.SHOW) {
				mSaveButton.setVisibility(View.VISIBLE);
			} else {
				mSaveButton.setVisibility(View.INVISIBLE);
			}
		} else {
			mSaveButton.setVisibility(View.INVISIBLE);
		}
		// Overlay TextView that showSaveButton animates in place of the real Save button.
		mAnimationSaveButton = (TextView) view.findViewById(R.id.save_anime);

		mFragmentHead = (ViewGroup) view.findViewById(R.id.fragment_head);

		mClearSelectAllButton = (Button) view.findViewById(R.id.clear_select_all_button);
		mClearSelectAllButton.setOnClickListener(this);
		mEditDoneButton = (Button) view.findViewById(R.id.edit_done_button);
		mEditDoneButton.setOnClickListener(this);

		view.findViewById(R.id.clear_button).setOnClickListener(this);

		view.findViewById(R.id.clear_done_button).setOnClickListener(this);

		view.findViewById(R.id.next_button).setOnClickListener(this);
		view.findViewById(R.id.clear_cancel_button).setOnClickListener(this);
		view.findViewById(R.id.makeplaylist_cancel_button).setOnClickListener(this);

		mListView = (DragSortListView) view.findViewById(R.id.queue_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setDropListener(mDropListener);
		mListView.setOnScrollListener(this);

		boolean isNarrow = false;

		if (savedInstanceState == null) {
			// Registered for each view and removed in onDestroyView, so queue events never touch
			// views that are gone.
			QueueManager.getInstance().addQueueListener(mQueueListener);

			// With no content list, no adapter is attached and the menus are left as laid out.
			mContentList = QueueManager.getInstance().getContentList();
			if (mContentList != null) {
				// mViewRecreateLocked が設定されている場合は、前回のmAdapterを使用
				if (!mViewRecreateLocked) {
					mAdapter = new QueueAdapter(getActivity(), mContentList);
				}

				if (UiUtils.isTablet(getActivity())) {
					// On a tablet, portrait orientation means narrow mode: the adapter is told,
					// the top icon appears, and the top menu is hidden again after hideEditMenu
					// has shown it.
					isNarrow = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
					mAdapter.setIsNarrow(isNarrow);
					if (isNarrow) {
						mTopIcon.setVisibility(View.VISIBLE);
					}
				}
				mListView.setAdapter(mAdapter);

				hideDragHandle();
				// Passing the lock flag keeps QueueManager's selections when the view was rebuilt
				// under setViewLock; otherwise all selections are cleared.
				hideEditMenu(mViewRecreateLocked);

				if (isNarrow) {
					mTopMenu.setVisibility(View.GONE);
				}
			}

			// Defaults the select-all target, and labels the clear-all button according to whether
			// a playlist is open.
			mSelectAllButton = mMakePlaylistSelectAllButton;
			changeClearAllMenu();
		}

		if (UiUtils.isTablet(getActivity())) {
			mPlayingListButton = (ImageButton) view.findViewById(R.id.playing_list_button);
			mPlayingListButton.setOnClickListener(this);
		}

		if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetColor(this, view, R.color.white_tablet_background_queue);
			BackgroundColorUtility.SetColor(this, mTitleText, R.color.white_theme_text_color);
		} else {
			BackgroundColorUtility.SetColor((View) view.findViewById(R.id.title_area), R.color.white_phone_background_title);
			BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area), R.color.white_theme_background_color_2);
			BackgroundColorUtility.SetColor(mTitleText, R.color.white_theme_text_color);
		}
		if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetResource(this, (ImageView) mTopIcon, R.drawable.icn_home_playlist, true);
		} else {
			BackgroundColorUtility.SetResource(view.findViewById(R.id.back_button), R.drawable.button_cursor_left, true);
			BackgroundColorUtility.SetResource(view.findViewById(R.id.playing_button), R.drawable.button_cursor_right, true);
		}
		if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetResource(this, mNarrowButton, R.drawable.btn_home_wide_area, true);
		}
		BackgroundColorUtility.SetNotifyDataSetChanged(mAdapter);

		mViewRecreateLocked = false;

		// Full-size layout whose no-op click listener swallows taps. updateShowTitle adds it over
		// mFragmentHead when the title area should not be used.
		maskLayout = new LinearLayout(getActivity());
		maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		maskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//intercept touch event and do nothing
			}
		});
		BackgroundColorUtility.SetColor(maskLayout, R.color.white_tablet_background_queue);

		// Applies showPlayList, which may have been set through showTitle before the view existed.
		updateShowTitle();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The window size is stored for onCurrentContentChanged, which loads the playing artwork
		// at this size into mGetPlayingView. That ImageView is not added to any layout here; it
		// only serves as the load target.
		Point point = new Point();
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display deviceDisplay = windowManager.getDefaultDisplay();
		deviceDisplay.getSize(point);
		mWindowX = point.x;
		mWindowY = point.y;

		mGetPlayingView = new ImageView(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancels any leftover delayed title first. updateTitle schedules a new delay only when
		// the timer field is null.
		if(mTimerForQueueTitle != null) {
			mTimerForQueueTitle.cancel();
			mTimerForQueueTitle.purge();
			mTimerForQueueTitle = null;
		}
		showLastQueueWaitDialog();
		updateTitle();
	}

	/**
	 * Chooses the title. For a Technics destination it shows the current selector's queue name
	 * (USB, CD or TIDAL, otherwise an empty string). For other devices it shows the open
	 * playlist's name on a tablet, or the generic queue title. When mIsTimerWait is set, the
	 * device title waits 2500 ms; calls during that wait do not reschedule, and the selector is
	 * read only when the timer fires.
	 */
	private void updateTitle() {
		QueueManager queueManager = QueueManager.getInstance();
		Device device = PlaybackManager.getInstance().getDestination();
		if (device != null && device.isTechnics()) {
			final TechnicsDevice finalDevice = HifiDeviceManager.getInstance().getTechnicsDevice(((TechnicsDevice) device).getUuid());
			if (mIsTimerWait) {
				// タイトルを遅延して更新する
				if (mTimerForQueueTitle == null) {
					mTimerForQueueTitle = new Timer();
					// Timer tasks run on the Timer's own thread, so the view update is posted
					// through mHandler to the main thread.
					mTimerForQueueTitle.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									String title = "";
									if (finalDevice != null) {
										switch (finalDevice.getCurrentSelector()) {
											case USB:
												title = getString(R.string.usb_play_queue);
												break;

											case CD:
												title = getString(R.string.cd_play_queue);
												break;

											case TIDAL:
												title = getString(R.string.tidal_play_queue);
												break;
											default:
												break;
										}
									}

									mTitleText.setText(title);
									// Clears the timer after firing so the next deferred update
									// can schedule again.
									if (mTimerForQueueTitle != null) {
										mTimerForQueueTitle.cancel();
										mTimerForQueueTitle.purge();
										mTimerForQueueTitle = null;
									}
								}
							});
						}
					}, 2500L);
				}

			} else {
				String title = "";
				if (finalDevice != null) {
					switch (finalDevice.getCurrentSelector()) {
						case USB:
							title = getString(R.string.usb_play_queue);
							break;

						case CD:
							title = getString(R.string.cd_play_queue);
							break;

						case TIDAL:
							title = getString(R.string.tidal_play_queue);
							break;
						default:
							break;
					}
				}
				mTitleText.setText(title);
			}
		} else {
			// These branches cancel any pending deferred title so that a late device title cannot
			// overwrite the one set here.
			if (UiUtils.isTablet(getActivity()) && queueManager.isOpenPlaylist() && queueManager.getCurrentOpenPlaylist() != null) {
				if (mTimerForQueueTitle != null) {
					mTimerForQueueTitle.cancel();
					mTimerForQueueTitle.purge();
					mTimerForQueueTitle = null;
				}
				mTitleText.setText(queueManager.getCurrentOpenPlaylist().getName());
			} else {
				if (mTimerForQueueTitle != null) {
					mTimerForQueueTitle.cancel();
					mTimerForQueueTitle.purge();
					mTimerForQueueTitle = null;
				}
				mTitleText.setText(getString(R.string.play_queue));
			}

		}
	}

	/**
	 * LastQueueの状態がロード中/保存中の場合にウェイトダイアログを表示する
	 */
	public void showLastQueueWaitDialog() {
		// Shows at most one wait dialog. The normal last-queue state is checked before the TIDAL
		// one: LOADING shows the restoring text and SAVING the storing text. onLastQueueLoaded or
		// onLastQueueSaved closes it once neither state is still busy.
		QueueManager queueManager = QueueManager.getInstance();
		if (queueManager != null) {
			if (mQueueWaitDialog == null) {
				QueueManager.LastQueueState state = queueManager.getLastQueueState();
				QueueManager.LastQueueState tidalLastQueueState = queueManager.getTidalLastQueueState();

				if (state == QueueManager.LastQueueState.LOADING) {
					mQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this, getString(R.string.restoring_status));
					mQueueWaitDialog.show(getFragmentManager(), QUEUE_DIALOG_TAG);
				} else if (state == QueueManager.LastQueueState.SAVING) {
					mQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this, getString(R.string.storing_status));
					mQueueWaitDialog.show(getFragmentManager(), QUEUE_DIALOG_TAG);
				} else if (tidalLastQueueState == QueueManager.LastQueueState.LOADING) {
					mQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this, getString(R.string.restoring_status));
					mQueueWaitDialog.show(getFragmentManager(), QUEUE_DIALOG_TAG);
				} else if (tidalLastQueueState == QueueManager.LastQueueState.SAVING) {
					mQueueWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this, getString(R.string.storing_status));
					mQueueWaitDialog.show(getFragmentManager(), QUEUE_DIALOG_TAG);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// ポーズ時にウェイトダイアログを閉じる
		if (mQueueWaitDialog != null) {
			mQueueWaitDialog.dismiss();
			mQueueWaitDialog = null;
		}
		if (mTimerForQueueTitle != null) {
			mTimerForQueueTitle.cancel();
			mTimerForQueueTitle.purge();
			mTimerForQueueTitle = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		QueueManager.getInstance().removeQueueListener(mQueueListener);
		if (mTimerForQueueTitle != null) {
			mTimerForQueueTitle.cancel();
			mTimerForQueueTitle.purge();
			mTimerForQueueTitle = null;
		}
		BackgroundColorUtility.resetTag(this);
		Fragment settingBarFragment = getFragmentManager().findFragmentById(R.id.setting_bar_container);
		if ( settingBarFragment != null ) {
			((SettingBarFragment)settingBarFragment).setClickableInfoButton(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAllBrowser != null) {
			mAllBrowser.finishBrowse();
		}
		UiUtils.removeFragment(this, CANNOT_GET_INFORMATION_DIALOG_TAG_2);
		UiUtils.removeFragment(this, CLEAR_PLAY_QUEUE_DIALOG_TAG);
		UiUtils.removeFragment(this, TIDAL_SELECT_PLAYLIST_DIALOG_TAG );
		UiUtils.removeFragment(this, TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG );
		UiUtils.removeFragment(this, TIDAL_COMPLETE_REGISTER_DIALOG_TAG );
		UiUtils.removeFragment(this, TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG );
		UiUtils.removeFragment(this, TIDAL_WAIT_DIALOG_TAG );
		UiUtils.removeFragment(this, TIDAL_REGION_ERROR_TAG);
		UiUtils.removeFragment(this, TIDAL_CLEAR_PLAY_QUEUE_DIALOG_TAG);
		UiUtils.removeFragment(this, INPUT_CHARACTER_OVER_TAG);
		UiUtils.removeFragment(this, CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG);

		mHandler = null;

		QueueManager.getInstance().removeLastQueueListener(this);
		if (mAllBrowser != null) {
			// Detaches the listener so a late browse result cannot call back into this destroyed
			// fragment.
			mAllBrowser.setAllBrowserListener(null);
			mAllBrowser = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UiUtils.isEnabledClick(500L) == false) {
			return;
		}

		if (mMenuMode == QueueMenuMode.NONE) {
			PlaybackManager.getInstance().clearContentDuration();
			QueueManager.getInstance().setCurrentIndex(position);
			// If play reports failure on API 23 or later, read-storage permission is requested;
			// onRequestPermissionsResult calls play again when it is granted.
			if (!PlaybackManager.getInstance().play()) {
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
				}
			}
		} else if (mMenuMode == QueueMenuMode.MAKE_PLAYLIST_MODE || mMenuMode == QueueMenuMode.CLEAR_MODE) {
			boolean flg = QueueManager.getInstance().getSelected(position);
			QueueManager.getInstance().setSelected(position, !flg);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMenuMode != QueueMenuMode.MAKE_PLAYLIST_MODE && mMenuMode != QueueMenuMode.CLEAR_MODE) {
			mRemovePosition = position;
			String message = "";
			Device device = PlaybackManager.getInstance().getDestination();
			if (device.isCd()) {
				message = getString(R.string.cd_clear_queue_msg);
				OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(), CLEAR_SONG_MS_38_DIALOG_TAG);
			} else if (device.isUsb()) {
				message = getString(R.string.usb_clear_queue_msg);
				OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(), CLEAR_SONG_MS_38_DIALOG_TAG);
			} else {
				message = getString(R.string.clear_this_song);
				OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(), CLEAR_SONG_MS_38_DIALOG_TAG);
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; most cases either change the menu mode or open a dialog whose
		// answer arrives in onClickDialogOk.
		switch (v.getId()) {
			case R.id.back_button:
				// Each host activity handles leaving the queue itself. PlayingActivity also
				// finishes when the queue is empty, unless the Spotify player is active.
				if (getActivity() instanceof SelectSourceActivity) {
					((SelectSourceActivity) getActivity()).showAndOutQueueFragment();
				} else if (getActivity() instanceof SelectSongActivity) {
					((SelectSongActivity) getActivity()).showAndOutQueueFragment();
				} else if (getActivity() instanceof PlayingActivity) {
					((PlayingActivity) getActivity()).showAndOutQueueFragment();
					if (QueueManager.getInstance().getContentList() == null
							|| QueueManager.getInstance().getContentList().isEmpty()) {
						if (!PlaybackManager.getInstance().isSpotifyPlayer()) {
							((PlayingActivity) getActivity()).finishPlayingActivity(PlayingActivity.TARGET_MENU_NONE);
						}
					}
				}
				break;
			case R.id.playing_button:
			case R.id.now_playing_text:
				// Opens the playing screen only if there is something to show: a non-empty queue,
				// the Spotify selector, or the vTuner selector while playing.
				if ((QueueManager.getInstance().getContentList() != null
						&& !QueueManager.getInstance().getContentList().isEmpty())
						|| isSelectedSpotifySelector()
						||(isSelectedVtunerSelector()&&PlaybackManager.getInstance().isPlaying())) {
					if (getActivity() instanceof SelectSourceActivity) {
						((SelectSourceActivity) getActivity()).showAndOutQueueFragment();
						((SelectSourceActivity) getActivity()).startPlayingActivity();
					} else if (getActivity() instanceof SelectSongActivity) {
						((SelectSongActivity) getActivity()).showAndOutQueueFragment();
						((SelectSongActivity) getActivity()).startPlayingActivity();
					} else if (getActivity() instanceof PlayingActivity) {
						((PlayingActivity) getActivity()).showAndOutQueueFragment();
					}
				}
				break;
			case R.id.switch_narrow:            // 狭幅化ボタン押下
				if (UiUtils.isTablet(getActivity())) {
					((TabletActivity) getActivity()).switchDisplayMode();
				}
				break;
			case R.id.edit_button:
				showEditMenu();
				break;

			case R.id.clear_button:
				showEditClearMenu();
				break;

			// A non-empty queue asks first, with TIDAL or normal text. onClickDialogOk matches
			// either message and clears. An empty queue is reset at once.
			case R.id.new_button:
				if (mAdapter.getCount() > 0) {
					if (QueueManager.getInstance().isTidalQueue()) {
						OkCancelDialogFragment.newInstance(this,
								getString(R.string.tidal_exit_queue_msg)).show(getFragmentManager(), TIDAL_CLEAR_PLAY_QUEUE_DIALOG_TAG);
					} else {
						OkCancelDialogFragment.newInstance(this, getString(R.string.clear_play_queue)).show(getFragmentManager(), CLEAR_PLAY_QUEUE_DIALOG_TAG);
					}
				} else {
					clearQueueAndResetPlaylistState();
				}
				break;

			case R.id.makeplaylist_cancel_button:
			case R.id.clear_cancel_button:
				hideEditMenu();
				break;

			case R.id.delete_button:
				if (mAdapter.getCount() > 0) {
					// The confirmation has a null tag and is recognised by its message. The menu
					// closes right away, before the answer.
					String message = getString(R.string.delete_local_playlist);
					OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(), null);
				}
				hideEditMenu();
				break;

			case R.id.clear_done_button:
			case R.id.edit_done_button:
				// Only CLEAR_MODE deletes the selected rows. EDIT_MODE needs nothing more, because
				// drag moves were already sent to QueueManager.
				if (mAdapter.getCount() > 0) {
					if (mMenuMode == QueueMenuMode.CLEAR_MODE) {
						QueueManager.getInstance().deleteSelectedContent();
					}
				}
				hideEditMenu();
				break;

			case R.id.clear_select_all_button:
			case R.id.makeplaylist_select_all_button:
				// The label always shows the next action, and the flag is pushed to all rows; with
				// an empty queue the toggle does nothing.
				if (mAdapter.getCount() > 0) {
					mIsSelectAll = !mIsSelectAll;
					changeSelectAll();
					mAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.make_playlist_button:
				// A TIDAL queue uses the TIDAL method dialog; any other queue enters the local
				// make-playlist selection mode.
				if (QueueManager.getInstance().isTidalQueue()) {
					TidalSelectMethodPlaylistAddDialogFragment fragment = TidalSelectMethodPlaylistAddDialogFragment.newInstance(this);
					fragment.show(getFragmentManager(), "tidal_select_method_playlist_add_dialog_tag");
				} else {
					showEditMakePlaylistMenu();
				}
				break;

			case R.id.next_button:
				if (mAdapter.getCount() > 0) {
					// Asks for a name only when at least one row is checked; onClickEditTextDialog
					// handles the name under INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG.
					List<Content> checkContent = QueueManager.getInstance().getCheckContent();
					if(checkContent != null && !checkContent.isEmpty()) {
						EditTextDialogFragment.newInstance(this, getString(R.string.new_local_playlist)
								, getString(R.string.enter_playlist_name), false).show(getFragmentManager(), INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG);
					} else {
						String message = getString(R.string.no_songs_selected);
						AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
					}
				}
				break;

			case R.id.save_button:
				// A non-empty queue overwrites the open playlist, and onPlaylistSaved closes the
				// wait dialog. An empty queue deletes the open playlist and resets Save to
				// NON_CHANGED.
				if (mAdapter.getCount() > 0) {
					mPlaylistWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
					mPlaylistWaitDialog.show(getFragmentManager(), PLAYLIST_DIALOG_TAG);
					QueueManager.getInstance().saveOverwritePlaylist();
				} else {
					// プレイキュー0、プレイキューに復帰する場合はプレイリスト状態にも戻す
					QueueManager.getInstance().deleteCurrentPlaylist();
					hideSaveButton(true);
					updateTitle();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * List dragging and the adapter's drag handles are switched together so that what is shown
	 * matches what is allowed.
	 */
	private void showDragHandle() {
		mListView.setDragEnabled(true);
		mAdapter.setIsVisibleDragHandle(true);
	}

	private void hideDragHandle() {
		mListView.setDragEnabled(false);
		mAdapter.setIsVisibleDragHandle(false);
	}

	/**
	 * Edit mode chooses its buttons from the queue type: an open playlist offers delete, a TIDAL
	 * queue offers add-to-playlist with TIDAL labels, other Technics queues offer neither, and
	 * plain queues offer a new playlist. Save is put in HIDE and dragging is enabled.
	 */
	private void showEditMenu() {
		mTopMenu.setVisibility(View.GONE);
		mEditMenu.setVisibility(View.VISIBLE);
		mClearMenu.setVisibility(View.GONE);
		mMakePlaylistMenu.setVisibility(View.GONE);

		if (QueueManager.getInstance().isOpenPlaylist()) {
			mMakePlaylistButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.VISIBLE);
		} else if (QueueManager.getInstance().isTechnicsQueue()) {
			if (QueueManager.getInstance().isTidalQueue()) {
				mMakePlaylistButton.setText(R.string.tidal_playlists_add_queue);
				mEditDoneButton.setText(R.string.tidal_complete);
				mMakePlaylistButton.setVisibility(View.VISIBLE);
			}else {
			mMakePlaylistButton.setVisibility(View.GONE);
			}
			mDeleteButton.setVisibility(View.GONE);
		} else {
			mMakePlaylistButton.setText(R.string.new_playlist);
			mMakePlaylistButton.setVisibility(View.VISIBLE);
			mDeleteButton.setVisibility(View.GONE);
		}
		hideSaveButton(false);

		showDragHandle();

		mAdapter.changeEditMenu(false);
		mMenuMode = QueueMenuMode.EDIT_MODE;
	}

	/**
	 * Make-playlist mode starts with every row selected and dragging off.
	 */
	private void showEditMakePlaylistMenu() {
		mTopMenu.setVisibility(View.GONE);
		mEditMenu.setVisibility(View.GONE);
		mClearMenu.setVisibility(View.GONE);
		mMakePlaylistMenu.setVisibility(View.VISIBLE);

		mIsSelectAll = true;
		mSelectAllButton = mMakePlaylistSelectAllButton;
		changeSelectAll();

		hideSaveButton(false);

		hideDragHandle();

		mAdapter.changeEditMenu(true);
		mMenuMode = QueueMenuMode.MAKE_PLAYLIST_MODE;
	}

	/**
	 * Clear mode starts with nothing selected, so a row is removed only if the user picks it.
	 */
	private void showEditClearMenu() {
		mTopMenu.setVisibility(View.GONE);
		mEditMenu.setVisibility(View.GONE);
		mClearMenu.setVisibility(View.VISIBLE);
		mMakePlaylistMenu.setVisibility(View.GONE);
		mIsSelectAll = false;
		mSelectAllButton = mClearSelectAllButton;
		changeSelectAll();

		hideDragHandle();
		hideSaveButton(false);

		mAdapter.changeEditMenu(true);
		mMenuMode = QueueMenuMode.CLEAR_MODE;
	}

	/**
	 * Returns to NONE. The top menu stays hidden in the tablet QUEUE_NARROW display mode, and the
	 * edit button becomes INVISIBLE (keeping its space) when the queue is empty. With flg true,
	 * QueueManager's selections are kept. A HIDE Save state returns straight to SHOW through
	 * showSaveButton.
	 */
	public void hideEditMenu(boolean flg) {
		if (!UiUtils.isTablet(getActivity())
				|| ((TabletActivity) getActivity()).getDisplayMode() != TabletActivity.DisplayMode.QUEUE_NARROW) {
			mTopMenu.setVisibility(View.VISIBLE);
		}
		mEditMenu.setVisibility(View.GONE);
		mClearMenu.setVisibility(View.GONE);
		mMakePlaylistMenu.setVisibility(View.GONE);

		if (QueueManager.getInstance().getContentList() == null
				|| QueueManager.getInstance().getContentList().isEmpty()) {
			mEditButton.setVisibility(View.INVISIBLE);
		} else {
			mEditButton.setVisibility(View.VISIBLE);
		}
		changeClearAllMenu();

		if (!flg) {
			mIsSelectAll = false;
			changeSelectAll();
		}

		showSaveButton();

		hideDragHandle();

		mAdapter.changeEditMenu(false);
		mMenuMode = QueueMenuMode.NONE;
	}
	public void hideEditMenu() {
		hideEditMenu(false);
	}


	/**
	 * プレイリスト変更状態のSave ボタンを表示する.
	 * HIDE の場合、またはHandler が無い場合は直接SHOW に遷移する.
	 * それ以外の場合はSAVE_ANIMATION を経てアニメーション終了時にSHOW に遷移する.
	 * SAVE_ANIMATION またはSHOW の場合は何もしない.
	 */
	private void showSaveButton() {
		// Acts only for a changed, non-Technics queue that is not already showing Save. From
		// NON_CHANGED with a Handler it animates; from HIDE, or without a Handler, it shows Save
		// at once. Example: leaving edit mode after HIDE goes directly to SHOW with no animation.
		if (mSaveButton != null) {
			if (!QueueManager.getInstance().isTechnicsQueue() && QueueManager.getInstance().isChangedPlaylist()) {
				if (mSaveButtonDisplayMode == SaveButtonDisplayMode.SAVE_ANIMATION
						|| mSaveButtonDisplayMode == SaveButtonDisplayMode.SHOW) {
				} else {
					if (mHandler != null && mSaveButtonDisplayMode != SaveButtonDisplayMode.HIDE) {
						mSaveButtonDisplayMode = SaveButtonDisplayMode.SAVE_ANIMATION;
						mSaveButton.setVisibility(View.INVISIBLE);
						mAnimationSaveButton.setVisibility(View.INVISIBLE);
						// Posting runs the copying and measuring in a later main-thread message,
						// after the current one has finished.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// 表示時にすでに変更状態でない場合はアニメーションしない
								if (!QueueManager.getInstance().isChangedPlaylist()) {
									return;
								}

								// The overlay copies the Save button's text, colour, size and
								// dimensions so that it looks like Save while scaling.
								mAnimationSaveButton.setVisibility(View.VISIBLE);
								mAnimationSaveButton.setTextColor(mSaveButton.getTextColors());
								mAnimationSaveButton.setText(mSaveButton.getText());
								mAnimationSaveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSaveButton.getTextSize());
								mAnimationSaveButton.setWidth(mSaveButton.getWidth());
								mAnimationSaveButton.setHeight(mSaveButton.getHeight());

								int[] locSaveButton = new int[2];
								mSaveButton.getLocationOnScreen(locSaveButton);
								int[] locFragment= new int[2];
								mFragmentHead.getLocationOnScreen(locFragment);

								// Offsets are taken from the header's padded origin. Example: Save
								// at screen (900,120), header at (600,100) with padding left 10
								// and top 5, gives margins 290 and 15.
								locFragment[0] += mFragmentHead.getPaddingLeft();
								locFragment[1] += mFragmentHead.getPaddingTop();

								ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mAnimationSaveButton.getLayoutParams();
								layoutParams.setMargins(locSaveButton[0] - locFragment[0], locSaveButton[1] - locFragment[1], 0, 0);

								// Scales from twice the size down to normal about the button's
								// centre, with pivots given in pixels.
								mSaveAnimation = new ScaleAnimation(2, 1, 2, 1, mSaveButton.getWidth() / 2f, mSaveButton.getHeight() / 2f);
								mSaveAnimation.setDuration(SAVE_ANIMATION_TIME);
								mSaveAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// When the animation ends, the overlay is swapped for the
										// real button and the state becomes SHOW.
										mSaveButtonDisplayMode = SaveButtonDisplayMode.SHOW;
										mAnimationSaveButton.setVisibility(View.GONE);
										mSaveButton.setVisibility(View.VISIBLE);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								mAnimationSaveButton.startAnimation(mSaveAnimation);
							}
						});
					} else {
						// Direct path, used for HIDE or when there is no Handler.
						mSaveButtonDisplayMode = SaveButtonDisplayMode.SHOW;
						mSaveButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * プレイリスト変更状態のSave ボタンを非表示にする.
	 *
	 * @param isDeleteMode
	 * Save状態の場合の遷移.
	 * NON_CHANGED への遷移の場合はTrue.
	 * 通常の表示/非表示操作はFalseを指定する.
	 */
	private void hideSaveButton(boolean isDeleteMode) {
		// Hides Save. Delete mode resets the state to NON_CHANGED. Otherwise the state becomes
		// HIDE, except that NON_CHANGED stays NON_CHANGED, so an unchanged queue does not start
		// showing Save later.
		if (mSaveButton != null) {
			mSaveButton.setVisibility(View.INVISIBLE);
		}

		if (isDeleteMode) {
			mSaveButtonDisplayMode = SaveButtonDisplayMode.NON_CHANGED;
		} else{
			if (mSaveButtonDisplayMode != SaveButtonDisplayMode.NON_CHANGED) {
				mSaveButtonDisplayMode = SaveButtonDisplayMode.HIDE;
			}
		}

		if (mSaveAnimation != null) {
			mSaveAnimation.setDuration(1);
		}

		// GONE also removes the overlay from layout.
		if (mAnimationSaveButton != null) {
			mAnimationSaveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * An open playlist relabels clear-all as starting a new queue; both labels lead to the same
	 * confirmation and clear.
	 */
	private void changeClearAllMenu() {
		if (QueueManager.getInstance().isOpenPlaylist()) {
			mClearAllButton.setText(getString(R.string.new_play_queue));
		} else {
			mClearAllButton.setText(getString(R.string.clear_all));
		}
	}

	private void changeSelectAll() {
		if (mSelectAllButton != null) {
			if (mIsSelectAll) {
				mSelectAllButton.setText(getString(R.string.unselect));
			} else {
				mSelectAllButton.setText(getString(R.string.select_all));
			}
		}
		// Selections are updated even when no select-all button is bound.
		QueueManager.getInstance().setAllSelected(mIsSelectAll);
	}

	@Override
	public void onClickEditTextDialog(String value, String tag) {
		if (value.isEmpty()) {
			return;
		} else if (value.length() > PLAYLIST_NAME_MAX_COUNT) {
			String message = getString(R.string.cannot_input_over32);
			AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), INPUT_CHARACTER_OVER_TAG);

			return;
		}

		if (tag.equals(TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG)) {
			// A rename applies to the playlist stored in mClickContent. A new TIDAL playlist is
			// built from the whole queue, not from selected rows.
			if (mIsRename) {
				TidalManager.getInstance().updatePlaylistNameInMyPlaylist(mClickContent, value, mTidalMyPlaylistUpdateListener);
				mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, this);
				mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
				hideEditMenu();
			} else {
				List<Content> contentList = QueueManager.getInstance().getContentList();
				// With no content list nothing is sent and the menu stays open.
				if (contentList != null) {
					mOperation = TidalRegistEndDialog.PlayListRegistOperation.NEW_PLAYLIST;
					TidalManager.getInstance().createMyPlayList(contentList, value, mTidalMyPlaylistAddListener);
					mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, this);
					mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
					hideEditMenu();
				}
			}
		} else if (tag.equals(INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG)) {
			// The name is checked against each saved local playlist. A match asks before
			// overwriting, and that confirmation has a null tag and is recognised by its message.
			// On OK the save runs with false; with no match it runs at once with true.
			mSavePlaylist = new Playlist(value, getActivity());

			List<Playlist> playlists = PlaylistUtility.getPlaylistList((getActivity()));
			if(playlists != null && !playlists.isEmpty()) {
				for(Playlist playlist : playlists) {
					if (playlist.eqauls(mSavePlaylist)) {
						String message = getString(R.string.playlist_overwritten);
						OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(), null);
						return;
					}
				}
			}
			mPlaylistWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
			mPlaylistWaitDialog.show(getFragmentManager(), PLAYLIST_DIALOG_TAG);
			QueueManager.getInstance().saveNewPlaylist(mSavePlaylist, true);
		}
	}

	@Override
	public void onClickEditTextDialogCancel(String tag) {
		hideEditMenu();
	}

	/**
	 * Keeps the adapter in step with QueueManager and refreshes the title, menus and Save state
	 * when the queue or playlist changes.
	 */
	QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
		@Override
		public void onCurrentPlaylistChanged() {
			hideEditMenu();
			updateTitle();
			hideSaveButton(false);
			// プレイリスト変更時にはリスト表示内容も完全に更新してしまう
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
			// A successful load resets Save to NON_CHANGED; a failed load changes nothing.
			if (error.equals(QueueManager.Error.NO_ERROR)) {
				hideSaveButton(true);

				hideEditMenu();
				updateTitle();
			}
		}

		@Override
		public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
		}

		@Override
		public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
			// A successful save of an open playlist clears the changed state. The MAXCOUNT error
			// shows the limit alert, and other errors only close. Every result leaves edit mode
			// and closes the wait dialog.
			if (error.equals(QueueManager.Error.NO_ERROR)) {
				if (QueueManager.getInstance().isOpenPlaylist()) {
					hideSaveButton(true);
				}
			} else if (error.equals(QueueManager.Error.MAXCOUNT_ERROR)) {
				String message = getString(R.string.playlist_max);
				AlertDialogFragment.newInstance(QueueFragment.this, message).show(getFragmentManager(), message);
			}

			hideEditMenu();
			if (mPlaylistWaitDialog != null) {
				mPlaylistWaitDialog.dismiss();
				mPlaylistWaitDialog = null;
			}
		}

		@Override
		public void onCurrentContentChanged() {
			// Starts loading the new current item's artwork unless the load process already has
			// it. The tag marks which content the hidden ImageView is loading.
			Content content = QueueManager.getInstance().getCurrentContent();
			if(!mPlayingLoadBitmapProcess.isProcessed(content)) {
				mGetPlayingView.setTag(content);
				mPlayingLoadBitmapProcess.doLoadBitmap(mGetPlayingView, content, mWindowX, mWindowY);
			}
		}

		@Override
		public void onNextContentChanged() {
		}

		@Override
		public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {
		}

		// Shared follow-up for add, remove and move. Save is reconsidered only in NONE mode, so an
		// open menu keeps it suppressed.
		private void onChangedContentList() {
			if (mAdapter == null) {
				return;
			}
			mAdapter.notifyDataSetChanged();
			if (QueueManager.getInstance().getContentList() == null
					|| QueueManager.getInstance().getContentList().isEmpty()) {
				mEditButton.setVisibility(View.INVISIBLE);
			} else {
				mEditButton.setVisibility(View.VISIBLE);
			}
			if (mMenuMode.equals(QueueMenuMode.NONE)) {
				// コンテントリストの変化時に保存ボタンを表示する
				if (QueueManager.getInstance().isChangedPlaylist()
						&& !QueueManager.getInstance().isTechnicsQueue()) {
					showSaveButton();
				} else {
					hideSaveButton(false);
				}
			}
		}

		@Override
		public void onAddContents(int post, List<Content> contentList) {
			// Inserts at consecutive positions and keeps the order. Example: post 3 with three
			// items puts them at 3, 4 and 5.
			for (Content content : contentList) {
				mAdapter.insert(content, post);
				++post;
			}
			onChangedContentList();
		}

		@Override
		public void onRemoveContents(List<Content> contentList, boolean contentSelected, int[] playingIndex) {
			// Removes by content object, not by position.
			for (Content content : contentList) {
				mAdapter.remove(content);
			}
			onChangedContentList();
		}

		@Override
		public void onMoveContent(Content content, int oldPosition, int newPosition) {
			// A move is a remove followed by an insert at the new position; a null content leaves
			// the adapter untouched.
			if (content != null) {
				mAdapter.remove(content);
				mAdapter.insert(content, newPosition);
				onChangedContentList();
			}
		}

		@Override
		public void onCurrentIndexChanged() {
			QueueManager queueManager = QueueManager.getInstance();
			// On phones the position and title are saved to TechAppLastData: in the normal slots
			// for non-Technics queues and in the TIDAL slots for TIDAL queues. Other Technics
			// queues are not saved, and an empty title is saved when there is no current item.
			if (!UiUtils.isTablet(getActivity())) {
				Content currentContent = queueManager.getCurrentContent();
				if (!queueManager.isTechnicsQueue()) {
					TechAppLastData.putLastContentPos(QueueFragment.this.getActivity(), queueManager.getCurrentIndex());
					if (currentContent != null) {
						TechAppLastData.putLastContentName(QueueFragment.this.getActivity(), currentContent.getTitle());
					} else {
						TechAppLastData.putLastContentName(QueueFragment.this.getActivity(), "");
					}
				} else {
					if (queueManager.isTidalQueue()) {
						TechAppLastData.putTidalLastContentPos(QueueFragment.this.getActivity(), queueManager.getCurrentIndex());
						if (currentContent != null) {
							TechAppLastData.putTidalLastContentName(QueueFragment.this.getActivity(), currentContent.getTitle());
						} else {
							TechAppLastData.putTidalLastContentName(QueueFragment.this.getActivity(), "");
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onContentInfoUpdated() {
			if (mAdapter == null) {
				return;
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onQueueStyleChanged(boolean clear) {
			updateTitle();
			changeClearAllMenu();
		}

		@Override
		public void onQueueTitleChanged(boolean isWaitTimer) {
			mIsTimerWait = isWaitTimer;
			updateTitle();
		}
	};

	/**
	 * A DragContent row at the source position is an item dragged in from outside the queue. It is
	 * handled as an insert, which first removes that temporary row; any other row is a reorder.
	 */
	private DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Content content = mAdapter.getItem(from);
			if (content instanceof DragContent) {
				dropFromSelectSong(content, to);
				hideEditMenu();
			} else {
				dropFromQueue(from, to);
			}
		}
	};

	private AllBrowser.AllBrowserListener mAllBrowserListener = new AllBrowser.AllBrowserListener() {
		@Override
		public void onContentAllBrowsed(List<Content> contentResultList) {
			// Skips folders, items not in the GOT state, TIDAL all-songs entries and items that
			// are not stream-ready. The flag records that at least one skipped item was not
			// stream-ready.
			boolean isFullStreamReady = false;
			List<Content> contentList = new ArrayList<Content>();
			for (Content content : contentResultList) {
				if (content.isFolder()
						|| (content.getState() != Content.State.GOT)
						|| content.isTidalAllSong()
						|| !content.isStreamReady()) {
					if ( !content.isStreamReady() ) {
						isFullStreamReady = true;
					}
					continue;
				}
				// The limit counts items already queued plus those taken so far. Example: with
				// 2498 queued and five usable results, two are taken; the third makes 2500, so the
				// full dialog shows and the loop stops.
				if (QueueManager.getInstance().getContentList() != null
						&& QueueManager.getInstance().getContentList().size() + contentList.size() >= QUEUE_CONTENTS_LIMIT) {
					createQueueContentsFullDialog();
					break;
				}
				contentList.add(content);
			}
			// The region error appears only when nothing usable was found and some item was not
			// stream-ready.
			if ( isFullStreamReady && contentList.isEmpty() ) {
				final String message1 = getString(R.string.tidal_region_error);
				AlertDialogFragment.newInstance(QueueFragment.this, message1).show(getFragmentManager(), TIDAL_REGION_ERROR_TAG);
			}
			// Inserts at the position saved before browsing, then moves the device browse back a
			// layer, restarts the song list browse, closes the wait dialog and releases the
			// orientation lock set in allBrowse.
			QueueManager.getInstance().insert(mDropPosition, contentList);
			sendPrevLayerUsb();
			restartTechnicsBrowse();
			mDropWaitDialog.dismiss();
			((TabletActivity) getActivity()).setOrientationUnspecified();
		}

		@Override
		public void onError(int error) {
			mDropWaitDialog.dismiss();
			((TabletActivity) getActivity()).setOrientationUnspecified();
			showBrowseError(error);
		}
	};

	@Override
	public void onClickDialogOk(String message, String tag) {
		// Routes OK results. The single-song tag is checked first; everything else is matched by
		// message text, and a null message ends the routing.
		if (tag != null && tag.equals(CLEAR_SONG_MS_38_DIALOG_TAG)) {
			QueueManager.getInstance().delete(mRemovePosition);
			mRemovePosition = -1;
		} else if (message == null) {
			return;
		} else if (message.equals(getString(R.string.clear_queue_other_folder))
				|| message.equals(getString(R.string.clear_queue_alert))) {
			// For a pending drop, the queue is cleared and the dropped content goes in at position
			// 0; otherwise the whole queue is reset.
			if (mIsDropUsbSource) {
				QueueManager.getInstance().clear();
				addDropContent(mDropContent, 0);
				mIsDropUsbSource = false;
			} else {
				clearQueueAndResetPlaylistState();
			}
		} else if (message.equals(getString(R.string.clear_play_queue))
				|| message.equals(getString(R.string.tidal_exit_queue_msg))) {
			clearQueueAndResetPlaylistState();
		} else if (message.equals(getString(R.string.delete_local_playlist))) {
			// Deletes the open playlist, if any, and then resets the queue as for clear-all.
			if (QueueManager.getInstance().isOpenPlaylist()) {
				QueueManager.getInstance().deleteCurrentPlaylist();
			}
			clearQueueAndResetPlaylistState();

		} else if (message.equals(getString(R.string.cannot_input_over32))) {
			if (QueueManager.getInstance().isTidalQueue()) {
				hideEditMenu();
			} else {
				EditTextDialogFragment.newInstance(this, getString(R.string.new_local_playlist)
						, getString(R.string.enter_playlist_name), false).show(getFragmentManager(), INPUT_LOCAL_PLAYLIST_NAME_DIALOG_TAG);
			}
		} else if (message.equals(getString(R.string.playlist_overwritten))) {
			// Confirmed overwrite saves the kept mSavePlaylist with false.
			mPlaylistWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
			mPlaylistWaitDialog.show(getFragmentManager(), PLAYLIST_DIALOG_TAG);
			QueueManager.getInstance().saveNewPlaylist(mSavePlaylist, false);
		}
		else if (message.equals(getString(R.string.queue_cleared_technics_disconnected))
				|| message.equals(getString(R.string.technics_power_off))) {
			// After a disconnect or power-off alert, selector monitoring restarts, the queue is
			// cleared and the host removes its over fragment.
			startMonitorSelector();
			QueueManager.getInstance().clear();
			if (UiUtils.isTablet(getActivity())) {
				((TabletActivity) getActivity()).removeOverFragment("first_fragment", true);
				((TabletActivity) getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
			} else {
				((SelectSongActivity) getActivity()).removeOverFragment("first_fragment");
			}
		}
	}

	@Override
	public void onClickDialogOk(int which, String tag) {
	}

	/**
	 * Clears the queue and resets everything tied to it: the title, Save back to NON_CHANGED, the
	 * clear-all label and the rows.
	 */
	private void clearQueueAndResetPlaylistState() {
		QueueManager.getInstance().clear();
		updateTitle();
		hideSaveButton(true);
		changeClearAllMenu();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickDialogCancel(String message, String tag) {
		if (message == null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		if (message.equals(getString(R.string.playlist_overwritten))) {
			hideEditMenu();
		} else if (message.equals(getString(R.string.clear_queue_other_folder))
				|| message.equals(getString(R.string.clear_queue_alert))) {
			mIsDropUsbSource = false;
		}
		mAdapter.notifyDataSetChanged();
	}

	private void showClearOtherFolderQueueDialog() {
		String message = getString(R.string.clear_queue_other_folder);
		OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(),  null);
	}

	private void showClearOtherFolderPlayingDialog() {
		String message = getString(R.string.clear_queue_alert);
		OkCancelDialogFragment.newInstance(this, message).show(getFragmentManager(),  null);
	}

	/**
	 * Tells whether a USB drop comes from a folder other than the current item's; with no current
	 * item it returns false. getUsbFolderId sets how many path entries are compared. A folder
	 * counts one level deeper and puts its own numeric id into its path at its own level; a
	 * non-numeric id counts as another folder.
	 */
	private boolean isOtherFolderQueue(final Content content) {
		Content curContent = QueueManager.getInstance().getCurrentContent();
		if (curContent == null) {
			return false;
		}
		int contentId = content.getUsbFolderId();
		int curContentId = curContent.getUsbFolderId();

		if (content.isFolder()) {
			contentId++;
		}
		if (contentId != curContentId) {
			return true;
		}
		int[] contentUsbPath = content.getUsbPath();
		int[] curContentUsbPath = curContent.getUsbPath();

		if (content.isFolder()) {
			try {
				contentUsbPath[content.getUsbFolderId()]
						= Integer.parseInt(content.getContentId());
			} catch (NumberFormatException e) {
				return true;
			}
		}

		// Example: current at level 2 with path [4,7], and a folder at level 1 with path [4,…] and
		// id "7", becomes level 2 with [4,7] and matches.
		for (int i = 0; i < curContent.getUsbFolderId(); i++) {
			if (contentUsbPath[i] != curContentUsbPath[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the song list fragment; nothing happens if that container holds no
	 * SelectSongContentFragment.
	 */
	private void dropTidalAllSongs(int post) {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
		if (fragment == null) {
			return;
		}
		if (!(fragment instanceof SelectSongContentFragment)) {
			return;
		}
		((SelectSongContentFragment) fragment).insertContentAll(post);
	}

	/**
	 * Checks the queue limit first. A TIDAL all-songs entry is handed to the song list, a folder
	 * is browsed asynchronously with its position saved, and a single item is inserted only if it
	 * is stream-ready.
	 */
	private void addDropContent(Content content, int post) {
		if (isQueueContentsFull()) {
			createQueueContentsFullDialog();
			return;
		}
		if (content.isTidalAllSong()) {
			dropTidalAllSongs(post);
		} else if (content.isFolder()) {
			mDropPosition = post;
			allBrowse(content);
		} else {
			if ( !content.isStreamReady() ) {
				final String message1 = getString(R.string.tidal_region_error);
				AlertDialogFragment.newInstance(QueueFragment.this, message1).show(getFragmentManager(), TIDAL_REGION_ERROR_TAG);
				return;
			}
			QueueManager.getInstance().insert(post, content);
		}
	}

	private void dropFromSelectSong(Content content, int post) {
		// The temporary dragged row is removed before any check, so a rejected drop leaves no
		// trace in the list.
		mAdapter.remove(content);
		if (ignoreDrop(content)) {
			return;
		}
		mDropContent = content;

		// A USB folder is refused when the current device browse position is above 6; the alert
		// uses getTargetFragment as its callback target.
		if (content.isFolder() && content.isSourceUSB() && !isTidal()) {
			int hPosition = HifiDeviceManager.getInstance().getHPositionOfCurrent();
			if (hPosition > 6) {
				String message = getString(R.string.vtuner_search_msg_foldercannotselected);
				AlertDialogFragment.newInstance(getTargetFragment(), message).show(getFragmentManager(), message);
				return;
			}
		}
		// For non-TIDAL device content from another folder, a confirmation is shown first. Its OK
		// in onClickDialogOk finishes the drop through addDropContent; the text differs when a
		// folder is dropped during playback.
		if (content.getSourceDevice().isTechnics() && !isTidal()) {
			if (isOtherFolderQueue(content)) {
				mIsDropUsbSource = true;
				if (content.isFolder() && PlaybackManager.getInstance().isPlaying()) {
					showClearOtherFolderPlayingDialog();
				} else {
					showClearOtherFolderQueueDialog();
				}
				return;
			}
		}
		addDropContent(content, post);
	}

	/**
	 * For Technics queues each browse error id opens the matching host-activity dialog, and an
	 * unmatched id shows nothing. For other queues a generic "cannot get information" alert is
	 * shown.
	 */
	private void showBrowseError(int errorId) {
		if (QueueManager.getInstance().isTechnicsQueue()) {
			if (errorId == Browser.NOTIFY_ERROR) {
				showUSBDisconnectDialog();
			} else if (errorId == Browser.NOTIFY_ERROR_USB_REMOVAL) {
				if (UiUtils.isTablet(getActivity())) {
					((TabletActivity) getActivity()).showUsbRemovalErrorDialog();
				} else {
					((SelectSongActivity) getActivity()).showUsbRemovalErrorDialog();
				}
			} else if (errorId == Browser.NOTIFY_ERROR_USB_UNSUPPORTED) {
				if (UiUtils.isTablet(getActivity())) {
					((TabletActivity) getActivity()).showUnsupportedUsbErrorDialog();
				} else {
					((SelectSongActivity) getActivity()).showUnsupportedUsbErrorDialog();
				}
			} else if (errorId == Browser.NOTIFY_ERROR_USB_CHANGE_SELECTOR) {
				if (UiUtils.isTablet(getActivity())) {
					((TabletActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
				} else {
					((SelectSongActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
				}
			} else if (errorId == Browser.NOTIFY_ERROR_POWER_OFF) {
				if (UiUtils.isTablet(getActivity())) {
					((TabletActivity) getActivity()).showPowerOffErrorDialog();
				} else {
					((SelectSongActivity) getActivity()).showPowerOffErrorDialog();
				}
			}
		} else {
			showDMSDonotGetDialog();
		}
	}

	private void showDMSDonotGetDialog() {
		String message = getString(R.string.cannot_get_information);
		AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), CANNOT_GET_INFORMATION_DIALOG_TAG_2);
	}

	private void showUSBDisconnectDialog() {
		final String message = getString(R.string.queue_cleared_technics_disconnected);
		// The message doubles as the tag, and its OK is recognised in onClickDialogOk.
		AlertDialogFragment.newInstance(this, message).show(getFragmentManager() , message);
	}

	/**
	 * A null list counts as not full. Example: 2500 queued items is full, 2499 is not.
	 */
	private boolean isQueueContentsFull() {
		return (QueueManager.getInstance().getContentList() != null
				&& QueueManager.getInstance().getContentList().size() >= QUEUE_CONTENTS_LIMIT);
	}

	public void createQueueContentsFullDialog() {
		final String message = getString(R.string.play_queue_max);
		AlertDialogFragment.newInstance(this, message).show(getFragmentManager(), message);
	}

	private boolean ignoreDrop(Content content) {
		// Tidal content is never ignored.
		if (isTidal()) {
			return false;
		}

		if (content.getContentId().isEmpty()) {
			// Artists? (content id of "Artists" and "Albums" folder is "")
			if (content.getTitle().equals(getString(R.string.artists))) {
				return true;
			}
			// Albums?
			if (content.getTitle().equals(getString(R.string.albums))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only QueueManager is told; the adapter follows through onMoveContent.
	 */
	private void dropFromQueue(int fromPosition, int toPosition) {
		QueueManager.getInstance().move(fromPosition, toPosition);
	}

	/**
	 * Locks orientation until an AllBrowser callback releases it, shows a wait dialog, and pauses
	 * the song list browse that restartTechnicsBrowse resumes. An ARTIST search with a parent id
	 * is widened to ALBUM_AND_ARTIST.
	 */
	private void allBrowse(Content content) {
		((TabletActivity) getActivity()).setOrientationLocked();

		// show dialog
		mDropWaitDialog = WaitDialogFragment.newInstance(false, 190000L, this);
		mDropWaitDialog.show(getFragmentManager(), null);

		cancelTechnicsBrowse();

		DragContent dragContent = (DragContent) content;
		Browser.SearchType searchType = dragContent.getSearchType();
		if (searchType.equals(Browser.SearchType.ARTIST) && !dragContent.getParentId().isEmpty()) {
			searchType = Browser.SearchType.ALBUM_AND_ARTIST;
		}
		mAllBrowser = new AllBrowser(getActivity(), QueueFragment.this, dragContent, searchType, mAllBrowserListener);
		mAllBrowser.browse();
	}

	private void cancelTechnicsBrowse() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
		if (fragment == null) {
			return;
		}
		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment) fragment).cancelTechnicsBrowse();
		}
	}

	private void restartTechnicsBrowse() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);
		if (fragment == null) {
			return;
		}
		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment) fragment).restartTechnicsBrowse();
		}
	}

	/**
	 * Only for non-TIDAL device drops: a device that is below its top browse layer is stepped back
	 * one layer, and the callback ignores the result.
	 */
	private void sendPrevLayerUsb() {
		if (!mDropContent.getSourceDevice().isTechnics() || isTidal()) {
			return;
		}

		int hPosition = HifiDeviceManager.getInstance().getHPositionOfCurrent();
		if (hPosition > 0) {
			HifiDeviceManager.getInstance().prevLayerBrowse(
					(TechnicsDevice) mDropContent.getSourceDevice(),
					new HifiDeviceManager.HifiDeviceCallback() {

						@Override
						public void result(int errorId, int technicsCodeFirst,
										   int technicsCodeSecond, int recommendType, int playMode,
										   Object... results) {
						}
					});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListView listView = (ListView) view;

		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setIsScroll(true);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setIsScroll(false);
				listView.invalidateViews();
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onTimeoutWaitDialog(String tag) {
		if (QUEUE_DIALOG_TAG.equals(tag)) {
			mQueueWaitDialog = null;
		}
	}

	@Override
	public void onCancelWaitDialog(String tag) {
	}

	@Override
	public void onLastQueueLoaded(QueueManager.Error error) {
		if (mAdapter != null) {
			if (TechAppLastData.getLastSelectMenu(getActivity()).equals(SelectSourceContent.MenuItem.TECHNICS_INPUTS)) {
				mAdapter.clear();
			}
			mAdapter.notifyDataSetChanged();
		}

		if (mQueueWaitDialog != null) {
			QueueManager queueManager = QueueManager.getInstance();
			QueueManager.LastQueueState state = queueManager.getLastQueueState();
			QueueManager.LastQueueState tidalState = queueManager.getTidalLastQueueState();

			// Loading状態以外の場合に閉じる
			if (state != QueueManager.LastQueueState.LOADING && tidalState != QueueManager.LastQueueState.LOADING) {
				mQueueWaitDialog.dismiss();
				mQueueWaitDialog = null;
			}
		}

		if (mEditButton != null) {
			if (QueueManager.getInstance().getContentList().isEmpty()) {
				mEditButton.setVisibility(View.INVISIBLE);
			} else {
				mEditButton.setVisibility(View.VISIBLE);
			}
		}

		updateTitle();
	}

	@Override
	public void onLastQueueSaved(QueueManager.Error error) {
		if (mQueueWaitDialog != null) {
			QueueManager queueManager = QueueManager.getInstance();
			QueueManager.LastQueueState state = queueManager.getLastQueueState();
			QueueManager.LastQueueState tidalState = queueManager.getTidalLastQueueState();
			// Saving状態以外の場合に閉じる
			if (state != QueueManager.LastQueueState.SAVING && tidalState != QueueManager.LastQueueState.SAVING) {
				mQueueWaitDialog.dismiss();
				mQueueWaitDialog = null;
			}
		}
	}

	/**
	 * Call before the view is rebuilt so that onViewCreated keeps the adapter and the selections.
	 */
	public void setViewLock() {
		mViewRecreateLocked = true;
	}

	/**
	 * Narrow mode ends editing with selections kept and hides the top menu. Wide mode brings the
	 * top menu back only if no edit menu is open. It does nothing before the view exists or after
	 * the fragment is detached.
	 */
	public void switchNarrowDisplay(boolean isNarrow) {
		if (getActivity() != null && mTopMenu != null) {
			if (isNarrow) {
				hideEditMenu(true);
				mTopMenu.setVisibility(View.GONE);
				mTopIcon.setVisibility(View.VISIBLE);
				mAdapter.setIsNarrow(true);
			} else {
				if (mEditMenu.getVisibility() != View.VISIBLE
						&& mClearMenu.getVisibility() != View.VISIBLE
						&& mMakePlaylistMenu.getVisibility() != View.VISIBLE) {
					mTopMenu.setVisibility(View.VISIBLE);
				}
				mTopIcon.setVisibility(View.GONE);
				mAdapter.setIsNarrow(false);
			}
			updateNarrowButton();
		}
	}

	/**
	 * The narrow toggle is shown only in the tablet QUEUE_WIDE display mode.
	 */
	private void updateNarrowButton() {
		if (!UiUtils.isTablet(getActivity())) {
			return;
		}
		if (((TabletActivity) getActivity()).getDisplayMode() == TabletActivity.DisplayMode.QUEUE_WIDE) {
			mNarrowButton.setVisibility(View.VISIBLE);
			mNarrowButtonDivider.setVisibility(View.VISIBLE);
		} else {
			mNarrowButton.setVisibility(View.GONE);
			mNarrowButtonDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * When true, shows the playing-list button and disables the queue list; when false, the
	 * reverse.
	 */
	public void changeLayout(boolean iskey) {
		if (iskey) {
			mPlayingListButton.setVisibility(View.VISIBLE);
			mListView.setEnabled(false);
		} else {
			mPlayingListButton.setVisibility(View.GONE);
			mListView.setEnabled(true);
		}
	}

	public void showTitle(boolean isShow) {
		showPlayList = isShow;
		updateShowTitle();
	}

	/**
	 * Adds or removes the tap-swallowing mask on the header to match showPlayList.
	 */
	private void updateShowTitle(){
		if (showPlayList) {
			mFragmentHead.removeView(maskLayout);
		} else {
			mFragmentHead.addView(maskLayout);
		}
	}
	@Override
	public void onClickTidalSelectMethodPlaylistAddDialog(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				hideEditMenu();
				break;
			case R.id.tidal_playlist_add_button:
				mIsRename = false;
				TidalSelectPlaylistDialogFragment fragment = TidalSelectPlaylistDialogFragment
						.newInstance(mFragment, getString(R.string.tidal_menu_playlists_select));
				fragment.show(getFragmentManager(), TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
				break;
			case R.id.tidal_playlist_create_button:
				mIsRename = false;
				EditTextDialogFragment.newInstance(this, null,
						getString(R.string.tidal_playlists_new_mess), true)
						.show(getFragmentManager(), TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
				break;
			case R.id.tidal_playlist_rename_button:
				mIsRename = true;
				TidalSelectPlaylistDialogFragment tidalSelectPlaylistDialogFragment = TidalSelectPlaylistDialogFragment
						.newInstance(mFragment, getString(R.string.tidal_menu_playlists_select));
				tidalSelectPlaylistDialogFragment.show(getFragmentManager(), TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
				break;
		}
	}

	@Override
	public void onClickTidalSelectPlaylistItemDialog(Content item) {
		if (mIsRename) {
			mClickContent = item;
			EditTextDialogFragment.newInstance(this, null,
					getString(R.string.tidal_playlists_rename_mess), item.getTitle(), true)
					.show(getFragmentManager(), TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
		} else {
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT_FOR_TIDAL, this);
			mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
			List<Content> contentList = (QueueManager.getInstance()).getContentList();
			if (contentList != null) {
				mOperation = TidalRegistEndDialog.PlayListRegistOperation.ADD_TO_PLAYLIST;
				TidalManager.getInstance().addContentToMyPlaylist(contentList, item, mTidalMyPlaylistAddListener);
				hideEditMenu();
			}
		}
	}

	@Override
	public void onCancelTidalSelectPlaylistItemDialog() {
		hideEditMenu();
	}

	/**
	 * Closes the wait dialog, then branches on the result: 0 shows the completion dialog for
	 * mOperation, 2 the track-number error, 3 the server-connection alert, and anything else the
	 * generic TIDAL error.
	 */
	private TidalMyPlaylistAddListener mTidalMyPlaylistAddListener = new TidalMyPlaylistAddListener() {

		@Override
		public void completeAdd(int result, String playListName) {
			if (mWaitDialogFragment != null) {
				mWaitDialogFragment.dismiss();
			}
			if (result == 0) {
				mTidalRegistEndDialog.dispPlaylistRegistEndDialog(playListName, mOperation, TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
			} else if (result == 2) {
				String msg = getString(R.string.tidal_error_of_myplaylist_track_number);
				OkCancelDialogFragment.newInstance(mFragment, msg, null, true, null)
						.show(mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
			} else if (result == 3) {
				showCannotConnectTidalServerDialog();
			} else {
				showTidalMyMusicErrorDialog();
			}
		}
	};
	/**
	 * Same handling for renames: 0 shows the rename completion dialog, 3 the server-connection
	 * alert, and anything else the generic error.
	 */
	private TidalMyPlaylistUpdateListener mTidalMyPlaylistUpdateListener = new TidalMyPlaylistUpdateListener() {

		@Override
		public void completeUpdate(int result, String playListName) {
			if (mWaitDialogFragment != null) {
				mWaitDialogFragment.dismiss();
			}
			if (result == 0) {
				mTidalRegistEndDialog.dispPlaylistRenameEndDialog(playListName, TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
			} else if (result == 3) {
				showCannotConnectTidalServerDialog();
			} else {
				showTidalMyMusicErrorDialog();
			}
		}
	};

	/**
	 * QueueManager's content list as of the last view creation; it is passed to a new
	 * QueueAdapter.
	 */
	private List<Content> mContentList;

	private ImageView mGetPlayingView;
	private int mWindowX;
	private int mWindowY;

	private LoadBitmapProcess mPlayingLoadBitmapProcess;

	/**
	 * Duration of the Save scale animation, in Animation's milliseconds.
	 */
	private static final int SAVE_ANIMATION_TIME = 1000;

	// プレイリスト名の最大文字数.
	private static final int PLAYLIST_NAME_MAX_COUNT = 32;

	/**
	 * Queue size limit checked before each drop and while a dropped folder's contents are taken.
	 */
	private static final int QUEUE_CONTENTS_LIMIT = 2500;

	/**
	 * READ_EXTERNAL_STORAGE のPermission許可要求用のリクエストコード.
	 */
	private static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 1;

	/**
	 * Reads the selector directly from the destination device. Non-device destinations have no
	 * selector and return false.
	 */
	private boolean isSelectedSpotifySelector() {
		Device device = PlaybackManager.getInstance().getDestination();
		Selector currentSelector = null;
		if (device != null && device.isTechnics()) {
			currentSelector = ((TechnicsDevice) device).getCurrentSelector();
		}

		return (currentSelector != null && currentSelector == Selector.SPOTIFY);
	}
	private boolean isSelectedVtunerSelector() {
		Device device = PlaybackManager.getInstance().getDestination();
		Selector currentSelector = null;
		if (device != null && device.isTechnics()) {
			currentSelector = ((TechnicsDevice) device).getCurrentSelector();
		}
		return (currentSelector != null && currentSelector == Selector.VTUNER);
	}

	private boolean isTidal() {
		return QueueManager.getInstance().isTidalQueue();
	}

	/**
	 * Restarts selector monitoring in the host activity, only for a Technics destination.
	 */
	private void startMonitorSelector() {
		Device device = PlaybackManager.getInstance().getDestination();
		if (device != null && device.isTechnics()) {
			if (UiUtils.isTablet(getActivity())) {
				((TabletActivity) getActivity()).startMonitorSelector();
			} else {
				((SelectSongActivity) getActivity()).startMonitorSelector();
			}
		}
	}

	private void showCannotConnectTidalServerDialog() {
		String msg = getString(R.string.tidal_connection_server);
		AlertDialogFragment.newInstance(this, msg).show(getFragmentManager(), CANNOT_CONNECT_TIDAL_SERVER_DIALOG_TAG);
	}

	private void showTidalMyMusicErrorDialog() {
		String msg = getString(R.string.tidal_error_process_mymusic);
		// Uses the same tag as the incomplete-registration dialog, so both are removed together in
		// onDestroy.
		OkCancelDialogFragment.newInstance(mFragment, msg, null, true, null)
				.show(mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PlaybackManager.getInstance().play();
				}
				break;
			default:
				break;
		}
	}
}
