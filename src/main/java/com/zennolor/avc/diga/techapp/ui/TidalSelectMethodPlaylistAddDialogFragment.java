/*
 * Presents a menu with create, add and rename playlist buttons plus cancel, and hands the choice
 * back to the target fragment. Each click dismisses the dialog and passes the clicked view to the
 * target's OnTidalSelectMethodPlaylistDialogListener, which tells the choices apart by view id.
 * The back key is reported through a different interface, the cancel callback of
 * TidalSelectPlaylistDialogFragment's listener, so a target that wants both events implements
 * both.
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
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class TidalSelectMethodPlaylistAddDialogFragment extends MyDialogFragment implements View.OnClickListener
{
    private static String DIALOG_TAG = "LoadWaitDialog";
    private static int DIALOG_TIMEOUT = 60000;

    /**
     * The target set here is the only route for results; a target that implements neither listener
     * receives nothing, because each failed cast is caught and the event dropped.
     */
    public static TidalSelectMethodPlaylistAddDialogFragment newInstance(Fragment targetFragment)
    {
        TidalSelectMethodPlaylistAddDialogFragment f = new TidalSelectMethodPlaylistAddDialogFragment();
        f.setCancelable(true);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(
                R.layout.dialog_tidal_select_method_playlist_add, null, false);
        View button;
        button = dialogView.findViewById(R.id.tidal_playlist_create_button);
        button.setOnClickListener(this);
        button = dialogView.findViewById(R.id.tidal_playlist_add_button);
        button.setOnClickListener(this);
        button = dialogView.findViewById(R.id.tidal_playlist_rename_button);
        button.setOnClickListener(this);
        button = dialogView.findViewById(R.id.cancel);
        button.setOnClickListener(this);
        BackgroundColorUtility.SetColor(dialogView, R.color.white_theme_background_color);
        // Each listed view is cast to TextView, so the layout must define these ids as TextView or
        // a subclass such as Button.
        for(int resId: new int[]{ R.id.title_text, R.id.tidal_playlist_create_button, R.id.tidal_playlist_add_button,R.id.tidal_playlist_rename_button, R.id.cancel}){
            BackgroundColorUtility.SetColor((TextView)dialogView.findViewById(resId), R.color.white_theme_text_color);
        }

        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; it closes through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on key release only, so one back press notifies the target once; returning
                // false lets the dialog's normal back handling still cancel it.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // "戻る"キーが押されたら
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        TidalSelectPlaylistDialogFragment.OnTidalSelectPlaylistItemDialogListener listener;
                        try{
                            listener = (TidalSelectPlaylistDialogFragment.OnTidalSelectPlaylistItemDialogListener)getTargetFragment();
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
    public void onClick(View v)
    {
        // The dialog is dismissed for every clicked view, cancel included, before the target is
        // told.
        dismiss();
        OnTidalSelectMethodPlaylistDialogListener listener;
        try{
            listener  = (OnTidalSelectMethodPlaylistDialogListener)getTargetFragment();
        }catch(ClassCastException exception){
            return;
        }

        listener.onClickTidalSelectMethodPlaylistAddDialog(v);
    }


    public interface OnTidalSelectMethodPlaylistDialogListener extends EventListener
    {
        public void onClickTidalSelectMethodPlaylistAddDialog(View v);
    }
}
