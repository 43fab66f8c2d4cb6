/*
 * Shows a dialog listing the user's TIDAL playlists and reports which one is picked.
 * onCreateDialog builds the list around an empty mContents, shows a wait dialog and starts
 * getMyPlaylists, whose ContentBrowser calls back into mBrowserListener. Each non-empty batch is
 * appended to the adapter, and the wait dialog is dismissed on both success and error. Item picks,
 * the cancel button and the back key close the dialog and reach the target fragment through
 * OnTidalSelectPlaylistItemDialogListener. Scroll state is passed to the adapter so it can hold
 * back thumbnail loads while the list moves, and onDestroy stops any browse in progress.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.tidal.TidalMyPlaylistGetListener;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class TidalSelectPlaylistDialogFragment extends MyDialogFragment implements
        View.OnClickListener, AbsListView.OnScrollListener

{
    /**
     * Argument key for the optional title; without arguments the layout's own title text stays.
     */
    private static final String KEY_STRING_TITLE = "title";
    /**
     * Backed by mContents, so addAll in the browse callback fills that same list.
     */
    private TidalSelectSongPlaylistAdapter mAdapter;
    private List<Content> mContents;
    /**
     * Created only when the destination is a TIDAL device; otherwise it stays null, which
     * onDestroy checks.
     */
    private ContentBrowser mContentBrowser;
    private WaitDialogFragment mWaitDialogFragment;
    private ListView mListview;

    private final BrowserListener mBrowserListener = new BrowserListener() {

        @Override
        public void onContentBrowsed(int browserId, int total, List<Content> contentList) {
            // An empty batch adds nothing, while the wait dialog is dismissed whatever the size.
            if(contentList.size() != 0){
                mAdapter.addAll(contentList);
            }
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
        }

        @Override
        public void onError(int errorCode) {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }
        }

        @Override
        public void onGetFolderMusicInfo(int audioId, int videoId, List<Content> contentList,
                boolean failed) {

        }

    };

    private TidalMyPlaylistGetListener mTidalMyPlaylistGetListener = new TidalMyPlaylistGetListener() {
        @Override
        public void completeGet(List<Content> items) {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }

        }

    };

    public interface OnTidalSelectPlaylistItemDialogListener extends EventListener {
        public void onClickTidalSelectPlaylistItemDialog(Content content);

        public void onCancelTidalSelectPlaylistItemDialog();
    }

    /**
     * Cancelable, and the target fragment is the only receiver of the pick and cancel callbacks.
     */
    public static TidalSelectPlaylistDialogFragment newInstance(Fragment targetFragment) {
        TidalSelectPlaylistDialogFragment f = new TidalSelectPlaylistDialogFragment();
        f.setCancelable(true);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    /**
     * Same as the one-argument form, plus the title stored under KEY_STRING_TITLE for
     * onCreateDialog.
     */
    public static TidalSelectPlaylistDialogFragment newInstance(Fragment targetFragment,
            String title) {
        TidalSelectPlaylistDialogFragment f = newInstance(targetFragment);

        Bundle args = new Bundle();
        args.putString(KEY_STRING_TITLE, title);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_tidal_select_playlist, null, false);
        BackgroundColorUtility.SetColor(dialogView, R.color.white_theme_background_color);
        for(int resId: new int[]{R.id.title, R.id.cancel}){
            TextView textView = (TextView)dialogView.findViewById(resId);
            BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
        }
        if (getArguments() != null) {
            ((TextView) dialogView.findViewById(R.id.title)).setText(getArguments().getString(KEY_STRING_TITLE));
        }

        // A fresh list on each dialog creation; onDestroy clears it and sets it to null.
        mContents = new ArrayList<Content>();
        mListview = (ListView) dialogView.findViewById(R.id.playlist_list);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The click is dropped when UiUtils.isEnabledClick(500) returns false.
                if (!UiUtils.isEnabledClick(500)) {
                    return;
                }

                // The item comes from the adapter through the parent, then the dialog closes
                // before the target hears of the pick; a target of the wrong type gets nothing.
                Content content = (Content)parent.getItemAtPosition(position);
                dismiss();
                OnTidalSelectPlaylistItemDialogListener listener;
                try {
                    listener  = (OnTidalSelectPlaylistItemDialogListener)getTargetFragment();
                } catch(ClassCastException exception){
                    return;
                }
                listener.onClickTidalSelectPlaylistItemDialog(content);
            }
        });


        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
        mAdapter = new TidalSelectSongPlaylistAdapter(getActivity(), mContents);
        // The adapter must exist before getMyPlaylists runs, because onContentBrowsed writes into
        // mAdapter.
        mListview.setAdapter(mAdapter);
        mListview.setOnScrollListener(this);
        // Browsing starts after the wait dialog is shown. A missing or non-matching destination
        // calls onError synchronously, which dismisses the wait dialog.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
        getMyPlaylists(mBrowserListener);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of BACK notifies the target; false is returned in every case,
                // so the dialog still handles the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // "戻る"キーが押されたら
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        OnTidalSelectPlaylistItemDialogListener listener;
                        try{
                            listener = (OnTidalSelectPlaylistItemDialogListener)getTargetFragment();
                        }catch(ClassCastException exception){
                            return false;
                        }

                        listener.onCancelTidalSelectPlaylistItemDialog();
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Every clicked view closes the dialog, but only the cancel button notifies the target.
        dismiss();
        if (id == R.id.cancel) {
            OnTidalSelectPlaylistItemDialogListener listener;
            try{
                listener = (OnTidalSelectPlaylistItemDialogListener)getTargetFragment();
            }catch(ClassCastException exception){
                return;
            }

            listener.onCancelTidalSelectPlaylistItemDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContents.clear();
        mContents = null;
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
        }
        // A browse still running is cancelled and its listener cleared before the browser is
        // released.
        if (mContentBrowser != null) {
            mContentBrowser.cancelBrowse();
            mContentBrowser.setDeviceListener(null);
            mContentBrowser = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // TOUCH_SCROLL and FLING mark the adapter as scrolling. IDLE clears the flag, and
        // invalidateViews rebinds the visible rows, so getView can start the thumbnail loads it
        // skipped during the move.
        ListView list = (ListView)arg0;
        switch (arg1) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setIsScroll(false);
                list.invalidateViews();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setIsScroll(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    private void getMyPlaylists(BrowserListener listener)
    {

        Device destination = PlaybackManager.getInstance().getDestination();
        // No destination, or a non-TIDAL one, reports error -1 straight to the listener, and no
        // browser is created.
        if (destination == null || !destination.isTidal()) {
            listener.onError(-1);
            return;
        }
        mContentBrowser = new ContentBrowser();
        mContentBrowser.setDeviceListener(listener);

        // A synthetic folder entry, built from the fixed content id and the MY_PLAYLISTS type,
        // serves as the browse root; its state is set to GOT before browsing starts.
        Content parentContent = new Content();
        parentContent.setSourceDevice(destination);
        parentContent.setContentId("tidalleaf06010100");
        parentContent.setTidalContentType(TidalContentType.MY_PLAYLISTS);
        parentContent.setIsFolder(true);

        parentContent.setState(Content.State.GOT);
        BrowserParameter parameter = new BrowserParameter(parentContent);
        mContentBrowser.firstBrowse(getActivity(), parentContent.getSourceDevice(), parameter);
    }

}
