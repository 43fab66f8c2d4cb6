/*
 * Lets the user choose a white or black background with a radio group and applies the choice at
 * once. onCreateDialog checks the matching button, stores the current setting in mCurrSetting and
 * themes its own views. onCheckedChanged turns the checked id into an index of setting_ids and,
 * when it differs from mCurrSetting, refreshes the tablet queue title and then calls ColorChange.
 * The back button dismisses, and onDestroyView resets the utility's tag for this fragment.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * 背景色設定のダイアログ
 */
public class BackgroundColorDialogFragment extends MyDialogFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * The array index is the setting value passed to ColorChange: 0 for the white button, 1 for
     * the black.
     */
    private final static int[] setting_ids = new int[] {
            R.id.background_color_white,
            R.id.background_color_black
    };

    /**
     * Index of the background setting last applied, used to skip re-applying an unchanged choice.
     */
    private int mCurrSetting;

    private ImageButton mBackButton;

    public BackgroundColorDialogFragment() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),
                R.layout.dialog_background_color, null);
        RadioGroup radioGroup = (RadioGroup)view
                .findViewById(R.id.background_color);
        int id = BackgroundColorUtility.GetIDByColor(
                R.id.background_color_white, radioGroup);
        // The button is checked before the listener is attached, so the initial selection does not
        // fire onCheckedChanged.
        radioGroup.check(id);
        radioGroup.setOnCheckedChangeListener(this);
        mCurrSetting = BackgroundColorUtility.getCurrentSetting(
                view.getContext());

        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        // ライト/ダークに応じてテキスト色と背景色を変える
        BackgroundColorUtility.SetColor(this, view,
                R.color.white_theme_background_color);
        int[] colorResource = new int[] {
                R.id.title_text,
                R.id.background_color_text,
                R.id.background_color_black,
                R.id.background_color_white
        };
        for (int i : colorResource) {
            TextView v = (TextView)view.findViewById(i);
            BackgroundColorUtility.SetColor(this, v, R.color.white_theme_text_color);
        }

        BackgroundColorUtility.SetResource(mBackButton,
                R.drawable.button_cursor_left, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BackgroundColorUtility.resetTag(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not in setting_ids keeps the default 0, i.e. white; for example,
        // background_color_black gives index 1.
        int new_setting = 0;
        for (int i = 0; i < setting_ids.length; i++) {
            if (checkedId == setting_ids[i]) {
                new_setting = i;
            }
        }
        // The comparison uses the setting last applied while this dialog is open.
        if (mCurrSetting == new_setting) { // 変化なければ何もしない
            return;
        }

        // On tablets the queue fragment's title is refreshed first; a missing fragment is skipped
        // and any exception from showTitle is swallowed.
        if (UiUtils.isTablet(getActivity())) {
            // キューのタイトルを先に更新しておく
            QueueFragment fragment = (QueueFragment)getActivity()
                    .getFragmentManager()
                    .findFragmentById(R.id.queue_list_container);
            if (fragment != null) {
                try {
                    fragment.showTitle(true);
                } catch (Exception e) {
                }
            }
        }
        // 選択された背景色に変更する
        mCurrSetting = new_setting;
        BackgroundColorUtility.ColorChange(group.getContext(), new_setting);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, and it closes the dialog.
        if (v.getId() == R.id.back_button) {
            dismiss();
        }
    }
}
