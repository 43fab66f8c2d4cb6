package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

/**
 * Notice shown while the music server looks a CD up in the online CD database. It has no button
 * and cannot be cancelled; the screen that showed it dismisses it when the answer arrives.
 */
public class GracenoteDialog extends BaseDialogFragment {

    private Context context;

    /**
     * Call before show.
     */
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_gracenote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView txtMessage = (TextView) view.findViewById(R.id.txtMesage);
        txtMessage.setText(R.string.stg30_gracenote_searching);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
