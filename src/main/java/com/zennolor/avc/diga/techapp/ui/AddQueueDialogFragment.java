/*
 * Builds a dialog of ways to add one song to the play queue and hands any button tap to the target
 * fragment. newInstance stores the title and the target; onCreateDialog wires the buttons, swaps
 * the "play all now" button for two TIDAL-mode buttons when the host activity reports a TIDAL
 * mode, and applies the theme colors. onClick casts the target fragment to
 * OnAddQueueDialogListener, passes it the tapped view, then closes the dialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.EventListener;

/**
 * キューへの追加ダイアログ
 */
public class AddQueueDialogFragment extends MyDialogFragment implements
        View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the title and onCreateDialog reads it back.
     */
    private static String KEY_SONG_TITLE = "SongTitle";

    public static AddQueueDialogFragment newInstance(Fragment target,
            String song_title) {
        AddQueueDialogFragment f = new AddQueueDialogFragment();
        // A null title is stored as an empty string, so the dialog shows a blank title rather than
        // leaving the layout's own text.
        if (song_title == null) {
            song_title = "";
        }
        Bundle args = new Bundle();
        args.putString(KEY_SONG_TITLE, song_title);
        f.setArguments(args);
        f.setCancelable(true);
        // Request code 0 is unused here; onClick reads this target to find the listener.
        f.setTargetFragment(target, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_add_queue, null);

        view.findViewById(R.id.play_now_button).setOnClickListener(this);
        view.findViewById(R.id.play_next_button).setOnClickListener(this);
        view.findViewById(R.id.clear_queue_and_play_now_button)
                .setOnClickListener(this);
        view.findViewById(R.id.play_last).setOnClickListener(this);
        View v = view.findViewById(R.id.play_all_now);
        // In TIDAL mode, play_all_now is hidden and gets no listener, while the favorite-edit and
        // add-to-playlist buttons are made visible and wired; otherwise only play_all_now is
        // wired.
        if (isTidal()) {
            v.setVisibility(View.GONE);
            v = view.findViewById(R.id.tidal_favorite_edit_button);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
            v = view.findViewById(R.id.tidal_playlists_menu_addlist);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        } else {
            v.setOnClickListener(this);
        }
        view.findViewById(R.id.cancel).setOnClickListener(this);
        Bundle b = getArguments();
        if (b != null) {
            String title = b.getString(KEY_SONG_TITLE);
            if (title != null) {
                TextView song_title = (TextView) view
                        .findViewById(R.id.song_title);
                song_title.setText(title);
            }
        }

        // ライト/ダークに応じてテキスト色と背景色を変える
        BackgroundColorUtility.SetColor(view,
                R.color.white_theme_background_color);
        // Hidden TIDAL buttons are colored too; each id here is cast to TextView, so each view in
        // the layout must be a TextView.
        int[] colorResource = new int[] {
                R.id.song_title,
                R.id.play_now_button,
                R.id.play_next_button,
                R.id.clear_queue_and_play_now_button,
                R.id.play_last,
                R.id.play_all_now,
                R.id.tidal_favorite_edit_button,
                R.id.tidal_playlists_menu_addlist,
                R.id.cancel
        };
        for (int id : colorResource) {
            TextView v1 = (TextView) view.findViewById(id);
            BackgroundColorUtility.SetColor(v1, R.color.white_theme_text_color);
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void onClick(View view) {
        OnAddQueueDialogListener listener;
        try {
            // If the target does not implement the listener, the cast fails and the tap is ignored
            // without closing the dialog.
            listener = (OnAddQueueDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        listener.onClickAddQueueDialog(view);
        // The dialog closes after the listener returns, so the listener still sees it open.
        dismiss();
    }

    /**
     * Returns false before the fragment is attached; otherwise casts the host to TabletActivity on
     * tablets or SelectSongActivity on phones, so only those hosts can show this dialog.
     */
    private boolean isTidal() {
        boolean tidal = false;
        Activity activity = getActivity();
        if (activity == null) {
            return tidal;
        }
        if (UiUtils.isTablet(activity)) {
            tidal = ((TabletActivity)activity).getTidalMode() != null;
        } else {
            tidal = ((SelectSongActivity)activity).getTidalMode() != null;
        }
        return tidal;
    }

    /**
     * Dialogを呼び出すFragmentが実装するリスナー。
     */
    public interface OnAddQueueDialogListener extends EventListener {
        public void onClickAddQueueDialog(View view);
    }
}
