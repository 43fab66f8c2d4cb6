package com.zennolor.avc.diga.techapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zennolor.avc.diga.techapp.R;

/**
 * The music-server display setting dialog as shown at start (after an install, an update, or
 * every time while the start-guide setting is on). Besides the display choice it offers the
 * start-guide setting itself.
 */
public class STG30StartDisplaySettingDialogFragment extends STG30DisplaySettingDialogFragment
        implements CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_start_display_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CheckBox tutoCheck = (CheckBox) view.findViewById(R.id.display_setting_tuto_check);
        tutoCheck.setText(R.string.display_setting_show_at_start);
        tutoCheck.setChecked(STG30DisplaySettingUtility.getCurrentTutoSetting(view.getContext()));
        tutoCheck.setOnCheckedChangeListener(this);
        BackgroundColorUtility.SetColor(tutoCheck, R.color.white_theme_text_color);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
    }
}
