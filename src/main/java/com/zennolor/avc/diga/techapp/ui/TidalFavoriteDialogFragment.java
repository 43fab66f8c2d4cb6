/*
 * Shows a cancellable menu dialog titled with a song name, with favourite-edit, playlist-edit and
 * cancel buttons. The caller creates it with newInstance, passing the fragment that will receive
 * clicks, and calls setSongTitle before the dialog is built, because onCreateDialog reads
 * mSongTitle only once. Every button click dismisses the dialog and forwards the clicked view to
 * the target fragment, which tells the buttons apart by the view's id.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

/**
 * TIDALお気に入りダイアログ
 */
public class TidalFavoriteDialogFragment extends MyDialogFragment implements View.OnClickListener {

    /**
     * ボタンイベント通知連携用コールバック
     */
    public interface OnTidalFavoriteDialogListener extends EventListener {
        public abstract void onClickTidalFavoriteDialog(View v);
    }

    /**
     * 曲名
     */
    private CharSequence mSongTitle;

    /**
     * 本ダイアログのインスタンスを生成します。
     *
     * @param fragment イベント通知連携用コールバック実行者（ex.表示したFragment）としてインスタンス化したFragment
     */
    public static TidalFavoriteDialogFragment newInstance(Fragment fragment) {
        TidalFavoriteDialogFragment f = new TidalFavoriteDialogFragment();
        f.setCancelable(true);
        // The request code 0 is not read here, because the target serves only as the callback
        // receiver in onClick.
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_tidal_favorite, null, false);
        view.findViewById(R.id.tidal_favorite_edit_button).setOnClickListener(this);
        view.findViewById(R.id.tidal_playlist_edit_button).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        int[] ids = {R.id.title, R.id.tidal_favorite_edit_button, R.id.tidal_playlist_edit_button, R.id.cancel};
        for(int id:ids)
        {
            // The two edit buttons and cancel are cast to TextView here, so their layout views
            // must be TextView subclasses.
            BackgroundColorUtility.SetColor((TextView)view.findViewById(id), R.color.white_theme_text_color);
        }


        view.findViewById(R.id.cancel).setOnClickListener(this);

        b.setView(view);
        final AlertDialog dialog = b.create();
        TextView txtView = (TextView) view.findViewById(R.id.title);
        // If setSongTitle was never called, mSongTitle is null and TextView shows empty text.
        txtView.setText(mSongTitle);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, cancel included, so the listener receives the cancel view as well
        // and decides what to do with it.
        dismiss();
        OnTidalFavoriteDialogListener listener = null;
        try {
            // A target fragment that does not implement the interface throws here, and the click
            // is then dropped after the dismiss.
            listener = (OnTidalFavoriteDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        listener.onClickTidalFavoriteDialog(v);
    }

    /**
     * 対象リストアイテム名をセットします
     * @param songTitle リストアイテム名
     */
    public void setSongTitle(CharSequence songTitle) {
        // Takes effect only if called before onCreateDialog runs.
        mSongTitle = songTitle;
    }

}
