/*
 * Shows a one-button confirmation after a TIDAL favourite or playlist action succeeds. Each disp
 * method builds its message from a string resource, in some cases followed by a name. It then
 * shows the message as an OkCancelDialogFragment on the fragment manager of the fragment given at
 * construction, using the caller's tag. When that fragment is null, no dialog is ever shown.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.content.Context;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;

public class TidalRegistEndDialog {

    /**
     * Used only to read string resources.
     */
    private Context mContext;
    /**
     * Both the target and the host of every dialog; when it is null, the disp methods read their
     * text but show nothing.
     */
    private Fragment mFragment;

    public enum PlayListRegistOperation {
        NEW_PLAYLIST,
        ADD_TO_PLAYLIST,
    }

    public TidalRegistEndDialog(Context context, Fragment targetFragment)
    {
        mContext = context;
        mFragment = targetFragment;
    }


    public void dispFavoriteRegistEndDialog(TidalContentType contentType, String dialogTag)
    {
        int messageResId;
        // Both album content types share the albums message and playlists get their own; any other
        // type falls to the tracks message.
        switch (contentType) {
            case ARTIST_ALBUM_ALL_SONGS:
            case ALBUM_ALL_SONGS:
                messageResId = R.string.tidal_favorite_albums_ok;
                break;
            case PLAYLIST_ALL_SONGS:
                messageResId = R.string.tidal_favorite_playlists_ok;
                break;
            default:
                messageResId = R.string.tidal_favorite_tracks_ok;
                break;
        }
        String message = mContext.getResources().getString(messageResId);
        OkCancelDialogFragment f;
        if (mFragment != null) {
            f = OkCancelDialogFragment.newInstance(mFragment, message, null, true,
                                                   null);
            f.show(mFragment.getFragmentManager(), dialogTag);
        }
    }

    public void dispPlaylistRegistEndDialog(String regAlbumTitle, PlayListRegistOperation operation, String dialogTag)
    {
        String message = "";
        // A null operation leaves the message empty, so only the title is shown. The title is
        // appended with no separator, e.g. "Added: " + "Mix" gives "Added: Mix".
        if (operation == PlayListRegistOperation.NEW_PLAYLIST)
        {
            message = mContext.getString(R.string.tidal_playlists_new_ok);
        }
        else if (operation == PlayListRegistOperation.ADD_TO_PLAYLIST)
        {
            message = mContext.getString(R.string.tidal_playlists_add_ok);
        }
        OkCancelDialogFragment f;
        if (mFragment != null) {
            f = OkCancelDialogFragment.newInstance(mFragment, message + regAlbumTitle, null, true,
                                                   null);
            f.show(mFragment.getFragmentManager(), dialogTag);
        }
    }

    public void dispPlaylistRenameEndDialog(String newName, String dialogTag)
    {
        // The new name follows the resource text directly, with no separator added.
        String message = mContext.getString(R.string.tidal_playlists_rename_ok) + newName;
        OkCancelDialogFragment f;
        if (mFragment != null) {
            f = OkCancelDialogFragment.newInstance(mFragment, message, null, true,
                                                   null);
            f.show(mFragment.getFragmentManager(), dialogTag);
        }
    }


}
