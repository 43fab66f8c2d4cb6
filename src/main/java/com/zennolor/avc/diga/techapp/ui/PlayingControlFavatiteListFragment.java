/*
 * Drives the TIDAL favorite and playlist actions of the playing screen as a chain of dialogs. The
 * favorite dialog either sends the clicked content straight to TidalManager or opens the
 * add-method dialog. That dialog leads to the playlist picker or to the name input dialog.
 * mIsRename, mClickContent and mOperation carry the user's choice from one dialog callback to the
 * next. Each server request shows a wait dialog, and the matching listener dismisses it and turns
 * the result code into a completion or error dialog. onDestroy removes the dialogs under every tag
 * this class uses, when the hosting activity is in TIDAL mode.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.tidal.TidalMyFavoriteAddListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistAddListener;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistUpdateListener;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * TIDALのお気に入り登録・プレイリスト操作を行う再生コントロールフラグメント
 * 
 */
public class PlayingControlFavatiteListFragment extends PlayingControlFragment implements
    TidalSelectMethodPlaylistAddDialogFragment.OnTidalSelectMethodPlaylistDialogListener,
    TidalFavoriteDialogFragment.OnTidalFavoriteDialogListener,
    TidalSelectPlaylistDialogFragment.OnTidalSelectPlaylistItemDialogListener, EditTextDialogFragment.OnEditTextDialogListener {

    /**
     * TIDALプレイリスト名更新リスナー<br>
     *
     */
    private TidalMyPlaylistUpdateListener mTidalMyPlaylistUpdateListener =
        new TidalMyPlaylistUpdateListener() {

        @Override
        public void completeUpdate(int resultCode, final String playlistName) {
            // The wait dialog is dismissed before the activity check, so it closes even when the
            // screen has gone; mWaitDialogFragment is whichever wait dialog was shown last.
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
            // Once the screen has gone, no result dialog is shown.
            if (getActivity() == null) return;
            // Code 0 shows the rename-complete dialog with the new name. Unlike the add listeners,
            // code 2 has no case of its own here and falls into the generic My Music error.
            if (resultCode == 0) {
                mTidalRegistEndDialog.dispPlaylistRenameEndDialog(playlistName,TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
            } else if(resultCode == 3) {
                // ネットワーク接続エラー
                showCannotConnectTidalServerDialog();
            } else {
                showTidalMyMusicErrorDialog();
            }
        }
    };

    /** プレイリスト登録操作種別 */
    private TidalRegistEndDialog.PlayListRegistOperation mOperation;
    /**
     * TIDALプレイリスト追加リスナー<br>
     *
     */
    private TidalMyPlaylistAddListener mTidalMyPlaylistAddListener =
        new TidalMyPlaylistAddListener() {

        // Shared by createMyPlayList and addContentToMyPlaylist; mOperation is set just before
        // either request and tells the completion dialog whether a new list was made or an item
        // was added.
        @Override
        public void completeAdd(int resultCode, final String playlistName) {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
            if (getActivity() == null) return;
            if (resultCode == 0) {
                mTidalRegistEndDialog.dispPlaylistRegistEndDialog(playlistName,
                        mOperation, TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
            } else if(resultCode == 2) {
                // プレイリストのトラック数制限オーバー
                String message = getString(R.string.tidal_error_of_myplaylist_track_number);
                // Code 2 means the playlist's track limit was exceeded. The dialog goes through
                // mFragment's FragmentManager, so onCreate must have set mFragment before any
                // request is sent.
                OkCancelDialogFragment newfragment = OkCancelDialogFragment.newInstance(mFragment, message,
                        null, true, null);
                newfragment.show(mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
            } else if(resultCode == 3) {
                // ネットワーク接続エラー
                showCannotConnectTidalServerDialog();
            } else {
                showTidalMyMusicErrorDialog();
            }
        }
    };

    /**
     * TIDALお気に入り登録リスナー<br>
     *
     */
    private TidalMyFavoriteAddListener mTidalMyFavoriteAddListener =
        new TidalMyFavoriteAddListener() {

        // Result of addContentToMyFavorite; on success, contentType is handed on to the completion
        // dialog.
        @Override
        public void completeAdd(int resultCode, TidalContentType contentType) {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
            if (getActivity() == null) return;
            if (resultCode == 0) {
                mTidalRegistEndDialog.dispFavoriteRegistEndDialog(contentType,
                        TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
            } else if(resultCode == 2){
                // 登録数制限オーバー
                String message = getString(R.string.tidal_error_of_mymusic_number);
                // Code 2 here is the My Music registration limit. It shares
                // TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG with the generic error dialog, so one
                // removeFragment call in onDestroy covers both.
                OkCancelDialogFragment newfragment = OkCancelDialogFragment.newInstance(mFragment, message,
                        null, true, null);
                newfragment.show(mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
            } else if(resultCode == 3) {
                // ネットワーク接続エラー
                showCannotConnectTidalServerDialog();
            } else {
                showTidalMyMusicErrorDialog();
            }
        }
    };

    /** ボタン押下時に送るクリックしたアイテム */
    protected Content mClickContent;
    /** フラグメント */
    private Fragment mFragment;
    /** プレイリスト修正フラグ */
    protected boolean mIsRename;
    /** TIDALお気に入りボタン */
    protected ImageButton mTidalFavoriteButton;
    /** TIDALの種別を保存する変数 */
    private TidalMode mTidalMode;
    /** 待機ダイアログ表示フラグメントクラス */
    private WaitDialogFragment mWaitDialogFragment;
    /** 登録完了ダイアログクラス */
    private TidalRegistEndDialog mTidalRegistEndDialog;

    /**
     * Protected, unlike the other tags, so it is visible to subclasses; onDestroy removes the
     * dialog shown under it.
     */
    protected static final String TIDAL_FAVORITE_DIALOG_TAG = "tidal_favorite_dialog_tag";
    private static final String TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG =
            "tidal_select_method_playlist_add_dialog_tag";
    private static final String TIDAL_SELECT_PLAYLIST_DIALOG_TAG =
            "tidal_select_playlist_dialog_tag";
    private static final String TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG =
            "tidal_input_playlist_name_dialog_tag";
    private static final String TIDAL_COMPLETE_REGISTER_DIALOG_TAG =
            "tidal_complete_register_dialog_tag";
    private static final String TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG =
            "tidal_not_complete_register_dialog_tag";
    private static final String TIDAL_WAIT_DIALOG_TAG = "tidal_wait_dialog_tag";
    private static final String INPUT_CHARACTER_OVER_TAG = "input_character_over_tag";
    private static final String TIDAL_NOT_CONNECT_TIDAL_SERVER_TAG = "tidal_not_connect_tidal_server_tag";

    /** プレイリスト名の最大文字数 */
    private static final int PLAYLIST_NAME_MAX_COUNT = 32;

    /** 待機ダイアログのタイムアウト時間 */
    private static int DIALOG_TIMEOUT = 35000;

    /** TIDALの種別を渡す引数のキー */
    public static final String ARG_TIDAL_MODE = "tidal_mode";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous listeners cannot use this for the fragment, so they reach it through this
        // field as dialog target and FragmentManager owner.
        mFragment = this;

        // Created before the argument check, so it exists even when no arguments were passed; the
        // listeners call it on success.
        mTidalRegistEndDialog = new TidalRegistEndDialog(getActivity(), this);

        // 渡されたパラメータを受け取る
        Bundle args = getArguments();
        // 渡されたパラメータがない場合は終了する
        if (args == null) {
            // Without arguments, mTidalMode stays null.
            return;
        }

        // 渡されたTIDALの種別を保存する
        if (args.containsKey(ARG_TIDAL_MODE)) {
            // mTidalMode is only stored here; isTidal reads the mode from the activity instead.
            mTidalMode = (TidalMode) getArguments().getSerializable(ARG_TIDAL_MODE);
        }
    }

    /**
     *
     * 破棄処理
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup depends on the activity's TIDAL mode at destroy time; when isTidal returns
        // false, for example with no activity attached, the dialogs are left as they are.
        if (isTidal()) {
            UiUtils.removeFragment(this, TIDAL_FAVORITE_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_COMPLETE_REGISTER_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
            UiUtils.removeFragment(this, TIDAL_WAIT_DIALOG_TAG);
            UiUtils.removeFragment(this, INPUT_CHARACTER_OVER_TAG);
            UiUtils.removeFragment(this, TIDAL_NOT_CONNECT_TIDAL_SERVER_TAG);
        }
    }

    /**
     * プレイリストに追加ダイアログのボタン押下処理
     * @param view 押下されたボタン
     */
    @Override
    public void onClickTidalSelectMethodPlaylistAddDialog(View view) {
        // 押下されたボタンのＩＤを取得
        int buttonId = view.getId();
        // Each branch sets mIsRename before opening the next dialog, because the playlist picker
        // and the name input both read it to choose between adding, creating and renaming.
        switch (buttonId) {

        // 選択されたリストに追加ボタン押下時
        case R.id.tidal_playlist_add_button:
            mIsRename = false;

            TidalSelectPlaylistDialogFragment newPlaylistDialogFragment = TidalSelectPlaylistDialogFragment
                    .newInstance(mFragment, getString(R.string.tidal_menu_playlists_select));
            newPlaylistDialogFragment.show(getFragmentManager(), TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
            break;

        // 新規プレイリスト作成ボタン押下時
        case R.id.tidal_playlist_create_button:
            mIsRename = false;

            // No initial text is given, so the input starts empty; the answer returns to
            // onClickEditTextDialog under TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG.
            EditTextDialogFragment newCreatPlaylistFragment = EditTextDialogFragment.newInstance(this, null,
                    getString(R.string.tidal_playlists_new_mess), true);
            newCreatPlaylistFragment.show(getFragmentManager(), TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
            break;

        // プレイリストの名前を変更ボタン押下時
        case R.id.tidal_playlist_rename_button:
            // Renaming uses the same picker and tag as adding; only this flag tells
            // onClickTidalSelectPlaylistItemDialog to open the name input instead of adding.
            mIsRename = true;
            TidalSelectPlaylistDialogFragment renamePlaylistDialogFragment = TidalSelectPlaylistDialogFragment.newInstance(mFragment,
                    getString(R.string.tidal_menu_playlists_select));
            renamePlaylistDialogFragment.show(getFragmentManager(), TIDAL_SELECT_PLAYLIST_DIALOG_TAG);
            break;
        }
    }

    /**
     * お気に入りダイアログボタン押下処理
     * @param view 押下されたボタン
     */
    @Override
    public void onClickTidalFavoriteDialog(View view) {
        // 押下されたボタンのＩＤを取得
        int buttonId = view.getId();

        // 押されたボタンによって処理を選択する
        switch (buttonId) {
        // お気に入りに登録ボタン押下時
        case R.id.tidal_favorite_edit_button:
            // コンテンツをお気に入りに登録する
            TidalManager.getInstance().addContentToMyFavorite(mClickContent, mTidalMyFavoriteAddListener);
            // 待機ダイアログを表示
            mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
            // The request is sent before the wait dialog is shown; the stored wait dialog is what
            // mTidalMyFavoriteAddListener dismisses.
            mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
            break;

        // プレイリストに入れるボタン押下時
        case R.id.tidal_playlist_edit_button:
            // プレイリスト追加方法選択ダイアログを表示
            TidalSelectMethodPlaylistAddDialogFragment selectMethodPlaylistAdd = TidalSelectMethodPlaylistAddDialogFragment
                    .newInstance(this);
            selectMethodPlaylistAdd.show(getFragmentManager(), TIDAL_SELECT_METHOD_PLAYLIST_ADD_DIALOG_TAG);
            break;

        // キャンセルボタン押下時
        case R.id.cancel:
            break;
        }

    }

    /**
     * 名前を入力ダイアログのボタン押下処理<br>
     * 
     * @param inputName 入力されたプレイリスト名
     * @param dialogTag 呼び出し元のタグ
     */
    @Override
    public void onClickEditTextDialog(String inputName, String dialogTag) {
        // 入力されていなければ終了
        if (inputName.isEmpty())
            return;
        // ３２文字を超える場合はエラー
        if (inputName.length() > PLAYLIST_NAME_MAX_COUNT) {
            // The empty check comes first, so an empty name closes silently, while a 33-character
            // name gets this alert and no request is sent; inputName must not be null, because
            // isEmpty is called on it.
            AlertDialogFragment alertDialogFrag = AlertDialogFragment.newInstance(this,
                    getString(R.string.cannot_input_over32));
            alertDialogFrag.show(getFragmentManager(), INPUT_CHARACTER_OVER_TAG);
            return;
        }

        // Input arriving under any other dialog tag is ignored.
        if (dialogTag.equals(TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG)) {
            // For a rename, mClickContent already holds the playlist picked in
            // onClickTidalSelectPlaylistItemDialog; for a new list it is still the clicked item,
            // passed to createMyPlayList together with the name.
            if (mIsRename) {
                // プレイリスト名変更時の動作
                TidalManager.getInstance().updatePlaylistNameInMyPlaylist(mClickContent,
                        inputName, mTidalMyPlaylistUpdateListener);
                // 待機ダイアログを表示
                mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
                mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
            } else {
                // プレイリスト新規作成時の動作
                // モード種別にニューリストを設定
                mOperation = TidalRegistEndDialog.PlayListRegistOperation.NEW_PLAYLIST;
                // プレイリストを新規作成する
                TidalManager.getInstance().createMyPlayList(mClickContent, inputName,
                        mTidalMyPlaylistAddListener);
                // 待機ダイアログを表示
                mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
                mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
            }
        }
    }

    /**
     * Cancelling the name input sends nothing and leaves mIsRename and mClickContent as they were.
     */
    @Override
    public void onClickEditTextDialogCancel(String dialogTag) {
    }

    /**
     * TIDALモードで表示されているか否かを取得する
     * @return true : TIDALモードで表示されている
     */
    protected boolean isTidal() {
        // Returns true only when the host is a TabletActivity or PlayingActivity whose
        // getTidalMode() is non-null; any other host, or a fragment with no activity, gives false.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // タブレットの場合
        if (activity instanceof TabletActivity) {
            return ((null != ((TabletActivity) activity)
                    .getTidalMode()) ? true : false);
        }
        // フルサイズの場合
        else if (activity instanceof PlayingActivity) {
            return ((null != ((PlayingActivity) activity)
                    .getTidalMode()) ? true : false);
        }
        return false;
    }

    /**
     * 「プレイリストを選択」ダイアログのアイテム選択処理<br>
     */
    @Override
    public void onClickTidalSelectPlaylistItemDialog(Content content) {

        // プレイリスト名の編集モードの時
        if (mIsRename) {
            // 選択されたリストの名前入力ダイアログを出現
            mClickContent = content;
            // Rename mode overwrites mClickContent with the picked playlist, so afterwards it no
            // longer holds the clicked item; the playlist's current title prefills the input.
            EditTextDialogFragment renamePlaylistFrag = EditTextDialogFragment.newInstance(this, null,
                    getString(R.string.tidal_playlists_rename_mess), mClickContent.getTitle(), true);
            renamePlaylistFrag.show(getFragmentManager(), TIDAL_INPUT_PLAYLIST_NAME_DIALOG_TAG);
        }
        // プレイリストに追加する時
        else {
            // 登録操作種別を「リストに追加」に設定
            mOperation = TidalRegistEndDialog.PlayListRegistOperation.ADD_TO_PLAYLIST;
            // コンテンツをプレイリストに追加する
            TidalManager.getInstance().addContentToMyPlaylist(mClickContent, content, mTidalMyPlaylistAddListener);
            // 待機ダイアログを表示
            mWaitDialogFragment = WaitDialogFragment.newInstance(false, DIALOG_TIMEOUT, this);
            // In add mode, mClickContent is the item and content is the target playlist;
            // mOperation is set first so that the completion dialog reports an addition.
            mWaitDialogFragment.show(getFragmentManager(), TIDAL_WAIT_DIALOG_TAG);
        }
    }

    /**
     * Dismissing the picker sends nothing and keeps mIsRename as it was set.
     */
    @Override
    public void onCancelTidalSelectPlaylistItemDialog() {
    }

    /**
     * TIDALサーバ接続エラーダイアログ表示
     */
    private void showCannotConnectTidalServerDialog() {
        // Used for result code 3 by all three listeners, with mFragment as the dialog target.
        String networkError = getString(R.string.tidal_connection_server);
        OkCancelDialogFragment newfragment = OkCancelDialogFragment.newInstance(mFragment,
                networkError, null, true, null);
        newfragment.show(mFragment.getFragmentManager(), TIDAL_NOT_CONNECT_TIDAL_SERVER_TAG);
    }

    /**
     * TIDALマイミュージック処理エラーダイアログ表示
     */
    private void showTidalMyMusicErrorDialog() {
        // Fallback for codes that have no case of their own; it uses the same tag as the
        // limit-exceeded dialogs.
        String errorMessage = getString(R.string.tidal_error_process_mymusic);
        OkCancelDialogFragment newfragment = OkCancelDialogFragment.newInstance(mFragment,
                errorMessage, null, true, null);
        newfragment.show(mFragment.getFragmentManager(), TIDAL_NOT_COMPLETE_REGISTER_DIALOG_TAG);
    }
}
