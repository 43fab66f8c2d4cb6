/*
 * Shows the playlists saved locally through PlaylistUtility and lets the user load one into the
 * queue or delete it. A tap loads at once when the queue is empty; otherwise the user must
 * confirm. Loading shows a wait dialog, calls QueueManager.load and, on phones, slides in the
 * queue view. A long press asks before deleting through QueueManager. mQueueListener lives from
 * onCreate to onDestroy: it reloads the list after saves and deletes, dismisses the wait dialog on
 * load, and on phones records the current position and title. Both confirmations share one OK
 * handler and are told apart by their string-resource tag.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.PlaylistUtility;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * プレイリスト（Playlist List）選択画面用Fragmentクラスです.
 */
public class SelectSongPlaylistFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OkCancelDialogFragment.OnOkCancelDialogListener,
        View.OnClickListener {

    /** QueueManagerのインスタンス */
    private QueueManager mQueueManager;

    /**
     * Playlist picked by the latest tap, held until it is loaded directly or through the
     * replace-confirmation OK.
     */
    private Playlist mPlaylist;

    /** プレイリスト（Playlist List）リスト表示用 Adapter */
    private SelectSongPlaylistAdapter mAdapter;

    /** プレイリスト（Playlist List）リスト表示用 */
    private List<Playlist> mPlaylistList;

    /**
     * Playlist picked by a long press, held until the delete-confirmation OK passes it to
     * deletePlaylist, then cleared.
     */
    private Playlist mDeletePlaylist;

    /** "BACK"ボタン */
    private ImageButton mBackButton;

    /**
     * ・Now Playing テキスト<br>
     * ・ディバイダー文字列<br>
     * ・コンテンツ名<br>
     * ・次のコンテンツ名
     */
    private TextView mNowPlayingTextView;

    /** "PLAYING"ボタン */
    private ImageButton mPlayingButton;

    /** タイトル領域の下線 */
    private View mDividerLine;


    /**
     * QueueListener
     */
    QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {

        @Override
        public void onQueueTitleChanged(boolean isChanged) {
            // Nothing to implement.
        }

        @Override
        public void onPlaylistSaved(QueueManager.Error error, Playlist apPlaylist) {
            // The list is reloaded from storage whatever error value arrives.
            updateList();
        }

        @Override
        public void onPlaylistLoaded(QueueManager.Error error, Playlist activePlaylist) {
            // The wait dialog is dismissed on any load result, error or not. Nulling the field
            // makes a second callback a no-op.
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        }

        @Override
        public void onPlaylistDeleted(QueueManager.Error error, Playlist apPlaylist) {
            // As with saves, the list is reloaded regardless of the error value.
            updateList();
        }

        @Override
        public void onCurrentPlaylistChanged() {
            // Nothing to implement.
        }

        @Override
        public void onCurrentContentChanged() {
            // Nothing to implement.
        }

        @Override
        public void onNextContentChanged() {
            // Nothing to implement.
        }

        @Override
        public void onCurrentIndexChanged() {
            // スマートフォンの場合、再生位置とコンテンツ名を保存する
            if(!UiUtils.isTablet(getActivity())){
                if(mQueueManager != null){
                    Content currentContent = mQueueManager.getCurrentContent();
                    if(!mQueueManager.isTechnicsQueue()){
                        TechAppLastData.putLastContentPos(getActivity(), mQueueManager.getCurrentIndex());
                        if(currentContent != null) {
                            TechAppLastData.putLastContentName(getActivity(), currentContent.getTitle());
                        } else {
                            TechAppLastData.putLastContentName(getActivity(), "");
                        }
                    }else {
                        if(mQueueManager.isTidalQueue()){
                            TechAppLastData.putTidalLastContentPos(getActivity(), mQueueManager.getCurrentIndex());
                            if(currentContent != null) {
                                TechAppLastData.putTidalLastContentName(getActivity(), currentContent.getTitle());
                            } else {
                                TechAppLastData.putTidalLastContentName(getActivity(), "");
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onContentInfoUpdated() {
            // Nothing to implement.
        }

        @Override
        public void onMoveContent(Content item, int oldIndex, int newIndex) {
            // Nothing to implement.
        }

        @Override
        public void onAddContents(int insertPosition, List<Content> addedList) {
            // Nothing to implement.
        }

        @Override
        public void onRemoveContents(List<Content> removedList, boolean isCurrentRemoved,
                int[] indexes) {
            // Nothing to implement.
        }

        @Override
        public void onQueueStyleChanged(boolean isLocalQueue) {
            // Nothing to implement.
        }

        @Override
        public void onPlayModeChanged(Queue.RepeatType repeatType, Queue.RandomSwitch isRandomSwitch) {
            // Nothing to implement.
        }

    };

    /** WaitDialogFragment dismissed when the playlist has been loaded */
    private WaitDialogFragment mWaitDialog;

    /**
     * Timeout passed to each WaitDialogFragment shown by replaceQueue.
     */
    private static int DIALOG_TIMEOUT = 60000;

    /**
     * Fragment-manager tag for the wait dialog.
     */
    private static String DIALOG_TAG = "LoadWaitDialog";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment removes itself before the list, adapter or queue listener exist.
        // onViewCreated skips setup in the same case.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mPlaylistList = new ArrayList<Playlist>();
        // The adapter holds mPlaylistList itself, so updateList refills that same object in place
        // instead of replacing it.
        mAdapter = new SelectSongPlaylistAdapter(getActivity(), mPlaylistList);

        mQueueManager = QueueManager.getInstance();

        // The listener is registered here, not in onViewCreated, so it stays active until
        // onDestroy removes it.
        mQueueManager.addQueueListener(mQueueListener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_song_playlist, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On restore no views are bound, matching the removal queued in onCreate.
        if (savedInstanceState != null) {
            return;
        }

        // タイトル設定
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        adjustTitleLayout(titleText);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
        mDividerLine = view.findViewById(R.id.title_divider_line2);
        // Tablets hide the title-bar controls, divider and empty view. Phones hide the left gray
        // line and route the three title controls to onClick.
        if (UiUtils.isTablet(getActivity()) == true) {
            // タブレット
            // "BACK"ボタン
            mBackButton.setVisibility(View.INVISIBLE);
            // "PLAYING"ボタン
            mPlayingButton.setVisibility(View.INVISIBLE);
            // "NOW PLAYING"領域
            mNowPlayingTextView.setVisibility(View.INVISIBLE);
            // タイトル領域の下線
            mDividerLine.setVisibility(View.GONE);
            // 空欄
            View emptyView = view.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.GONE);
        } else {
            // スマートフォン
            // 左ディバイダー
            View leftGrayView = view.findViewById(R.id.left_gray_line);
            leftGrayView.setVisibility(View.GONE);

            // "BACK"ボタン
            mBackButton.setOnClickListener(this);

            // "NOW PLAYING"
            mNowPlayingTextView.setOnClickListener(this);

            // "PLAYING"ボタン
            mPlayingButton.setOnClickListener(this);
        }

        ListView listView = (ListView) view.findViewById(R.id.playlist_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(mAdapter);
        // The list is filled right after the adapter is attached, so saved playlists show as soon
        // as the view appears.
        updateList();

        // Setting Background Color
        if (UiUtils.isTablet(getActivity())) {
            // 選曲画面コンテナ
            BackgroundColorUtility.SetColor(view,
                    R.color.white_tablet_background_select);
        } else {
            // タイトル領域
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.title_area),
                    R.color.white_phone_background_title);

            // プレイリスト選択画面コンテナ
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area),
                    R.color.white_theme_background_color_2);
        }
        // タイトル
        BackgroundColorUtility.SetColor(titleText,
                R.color.white_theme_text_color);
        // "BACK"ボタン
        BackgroundColorUtility.SetResource(mBackButton,
                R.drawable.button_cursor_left, false);
        // "PLAYING"ボタン
        BackgroundColorUtility.SetResource(mPlayingButton,
                R.drawable.button_cursor_right, false);
    }

    private void adjustTitleLayout(TextView titleText) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText
                .getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }

    }

    // プレイリストリスト更新
    private void updateList() {
        // Once onDestroy has nulled mPlaylistList, the refill step is skipped. A null result from
        // PlaylistUtility leaves the list empty.
        if (mPlaylistList != null) {
            mPlaylistList.clear();
            List<Playlist> list = PlaylistUtility.getPlaylistList(getActivity());
            if (list != null) {
                mPlaylistList.addAll(list);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 現在のキューを選択したプレイリストと置き換える
    private void replaceQueue(Playlist playlist) {
        // The wait dialog is shown before the load starts. onPlaylistLoaded dismisses it, and
        // DIALOG_TIMEOUT is its limit otherwise.
        mWaitDialog = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), DIALOG_TAG);
        // プレイリスト設定
        QueueManager.getInstance().load(playlist);

        // スマートフォンの場合はプレイリストを表示させる
        if (!UiUtils.isTablet(getActivity())) {
            // スマートフォンの右からプレイリストを表示させる
            ((SelectSongActivity) getActivity()).showAndOutQueueFragment();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the manager reference dropped, so later queue events do not
        // reach this fragment. The playlist list is then released.
        if(mQueueManager != null) { //QueueManagerクリア
            mQueueManager.removeQueueListener(mQueueListener);
            mQueueManager = null;
        }
        mPlaylistList = null;
    }

    // ****************************************************************
    // AdapterView.OnItemClickListener
    // ****************************************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while UiUtils.isEnabledClick(500) returns false.
        if(!UiUtils.isEnabledClick(500))
            return;
        
        mPlaylist = (Playlist) parent.getItemAtPosition(position);
        // A non-empty queue needs confirmation before it is replaced. With no manager, a null list
        // or an empty list, the playlist loads at once.
        if (mQueueManager != null
                && mQueueManager.getContentList() != null
                && !mQueueManager.getContentList().isEmpty()) {
            OkCancelDialogFragment dialogFragment =
                    OkCancelDialogFragment.newInstance(this,
                            getString(R.string.play_queue_replaced));
            dialogFragment.show(getFragmentManager(), null);
        } else {
            replaceQueue(mPlaylist);
        }
    }

    // ****************************************************************
    // AdapterView.OnItemLongClickListener
    // ****************************************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mDeletePlaylist= (Playlist) parent.getItemAtPosition(position);

        OkCancelDialogFragment dialogFragment =
                OkCancelDialogFragment.newInstance(this,
                        getString(R.string.delete_local_playlist));
        dialogFragment.show(getFragmentManager(), null);

        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onClickDialogOk(String resTag, String message) {

        // A null tag is ignored. The tag is compared with the same strings passed as messages to
        // newInstance, which tells the delete confirmation apart from the replace confirmation.
        if (resTag == null) {
            return;
        }

        if (resTag.equals(getString(R.string.delete_local_playlist))) {
            mQueueManager.deletePlaylist(mDeletePlaylist);
            mDeletePlaylist = null;
        }
        if (resTag.equals(getString(R.string.play_queue_replaced))) {
            replaceQueue(mPlaylist);
        }
    }

    /**
     * The resource-id variant of the OK callback is not used here.
     */
    @Override
    public void onClickDialogOk(int resId, String message) {
        // nothing to implement
    }

    /**
     * Cancelling either confirmation leaves the queue and playlists unchanged.
     */
    @Override
    public void onClickDialogCancel(String string1, String string2) {
        // nothing to implement
    }

    @Override
    public void onClick(View view) {
        // BACK records that the playing screen was not last shown and that HOME was the last menu,
        // then finishes the activity. NOW PLAYING and PLAYING open the playing activity only when
        // the queue has content or the destination's selector is Selector.SPOTIFY.
        switch (view.getId()) {
            // 「BACK」ボタン
            case R.id.back_button:
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                getActivity().finish();
                break;
// 「PLAYING」ボタン
            case R.id.now_playing_text:
            case R.id.playing_button:
                if (mQueueManager == null
                        || mQueueManager.getContentList() == null
                        || mQueueManager.getContentList().isEmpty()) {

                    if (!isSelectedSpotifySelector())
                        break;
                }

                ((SelectSongActivity) getActivity()).startPlayingActivity();
                break;

            default:
                break;
        }
    }

    private boolean isSelectedSpotifySelector() {
        // Returns true only for a non-null destination whose isTechnics() is true and whose
        // current selector is Selector.SPOTIFY; every other case gives false.
        Device playableDevice = PlaybackManager.getInstance().getDestination();
        Selector nowSelector = null;
        if (playableDevice != null && playableDevice.isTechnics()) {
            TechnicsDevice techStyleDevice = (TechnicsDevice) playableDevice;
            nowSelector = techStyleDevice.getCurrentSelector();
        }
        if(nowSelector != null && nowSelector == Selector.SPOTIFY) {
            return true;
        }
        return  false;
    }
}
