/*
 * A dialog that chooses between the display and not-display options for ST-G30, stored as an int
 * preference under STG30_DISPLAY, where 0 means display. The radio group is preset from the
 * current setting. Picking the other option clears all fragments, saves the choice, reapplies the
 * theme and restarts the activity. The back button only closes the dialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialogFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.util.Preferences;

/**
 * ST-G30表示設定ダイアログ
 */
public class STG30DisplaySettingDialogFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * The index in this array is the stored value: 0 for display, 1 for not display.
     */
    private static final int[] setting_ids = {
            R.id.display_setting_display, R.id.display_setting_not_display
    };
    private int mCurrSetting;
    public static final String STG30_DISPLAY = "STG30Display";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_setting, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is removed, the background made transparent and cancelling turned off, so only
        // the back button or a new choice closes the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // A stored 0 checks the display option; any other value checks not display.
        mCurrSetting = STG30DisplaySettingUtility.getCurrentSetting(view.getContext());
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.display_setting_menu);

        if (mCurrSetting == 0) {
            radioGroup.check(R.id.display_setting_display);
        } else {
            radioGroup.check(R.id.display_setting_not_display);
        }
        radioGroup.setOnCheckedChangeListener(this);

        final ImageButton backButton = (ImageButton)view.findViewById(R.id.display_setting_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        // The back button icon is drawn to match the current theme.
        BackgroundColorUtility.SetResource(backButton, R.drawable.button_cursor_left, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ///////////////////////Event///////////////////////////////////

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not found in setting_ids leaves ret at 0.
        int ret = 0;
        for (int i = 0; i < setting_ids.length; i++) {
            if (checkedId == setting_ids[i]) {
                ret = i;
            }
        }
        // Choosing the option that is already stored changes nothing.
        if (mCurrSetting == ret) {
            return;
        }
        // Fragments are cleared and the preference written before the theme is reapplied and the
        // activity restarted.
        FragmentUtil.clearAllFragment(getActivity());
        Preferences.putIntPreference(getActivity(), STG30_DISPLAY, ret);
        BackgroundColorUtility.setTheme(getActivity());
        BackgroundColorUtility.restartActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.display_setting_back_button) {
            dismiss();
        }
    }
}
