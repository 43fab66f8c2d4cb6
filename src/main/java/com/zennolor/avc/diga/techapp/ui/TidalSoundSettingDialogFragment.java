/*
 * Lets the user pick the TIDAL streaming quality, lossless, high or normal, with a radio group.
 * The stored preference chooses the initial button. Picking a different one shows a wait dialog
 * and asks PlaybackManager to apply the new quality. Only on an OK result is the preference
 * rewritten and the target fragment told through OnTidalSoundListener. Picking the same option, or
 * pressing the back button, just closes the dialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class TidalSoundSettingDialogFragment extends MyDialogFragment implements RadioGroup.OnCheckedChangeListener , View.OnClickListener {

    public interface OnTidalSoundListener {
        public void onTidalSoundChanged();
    }

    /**
     * Set from the target fragment when it implements the interface; otherwise it stays null and
     * the change goes unreported.
     */
    private OnTidalSoundListener mListener;

    public static final String TAG = TidalSoundSettingDialogFragment.class.getSimpleName();
    public static final String DIALOG_TAG = "TIDAL_SOUND_SETTING_DIALOG";

    /**
     * Index order matters: 0 lossless, 1 high, 2 normal, matching the index mapping in
     * onCreateDialog and onCheckedChanged.
     */
    private static final int[] setting_ids = {
            R.id.tidal_sound_lossless,
            R.id.tidal_sound_high,
            R.id.tidal_sound_normal
    };
    /**
     * Index into setting_ids of the quality in effect when the dialog was built.
     */
    private int mCurrSetting;

    private WaitDialogFragment mWaitDialogFragment;

    private ImageButton mBackButton;

    /**
     * The quality value sent to PlaybackManager, kept so the result callback can store it.
     */
    private String mSoundSettingString;

    public TidalSoundSettingDialogFragment() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ターゲットがあればリスナーに追加
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            try {
                mListener = (OnTidalSoundListener)targetFragment;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        View view = View.inflate(getActivity(), R.layout.dialog_tidal_sound_quality_setting, null);

        // The stored value defaults to NORMAL; any value matching neither LOSSLESS nor HIGH also
        // lands on index 2, normal.
        String soundType = Preferences.getStringPreference(getActivity(), "tidal_sound_tag", ControlPoint.TidalSoundQuality.NORMAL.getValue());
        int initSettingIdx = 0;
        if(soundType.equals(ControlPoint.TidalSoundQuality.LOSSLESS.getValue()))
            initSettingIdx = 0;
        else if(soundType.equals(ControlPoint.TidalSoundQuality.HIGH.getValue()))
            initSettingIdx = 1;
        else
            initSettingIdx = 2;

        RadioGroup sound_group = (RadioGroup)view.findViewById(R.id.tidal_sound);
        // The button is checked before the listener is attached, so this initial check does not
        // trigger a quality change.
        sound_group.check(setting_ids[initSettingIdx]);
        sound_group.setOnCheckedChangeListener(this);

        mCurrSetting = initSettingIdx;

        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, view, R.color.white_theme_background_color);

        final int[] ids = {
                R.id.title_text,
                R.id.tidal_sound_lossless,
                R.id.tidal_sound_high,
                R.id.tidal_sound_normal };

        for (int id : ids) {
            TextView textView = (TextView)view.findViewById(id);
            BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
        }

        BackgroundColorUtility.SetResource(mBackButton,R.drawable.button_cursor_left,false);

        TidalManager tidalMgr = TidalManager.getInstance();
        // Any value other than 0 disables the lossless button, leaving high and normal to choose
        // from.
        if(tidalMgr.getHighestSoundQuality() != 0) {
            RadioButton losslessButton = (RadioButton)view.findViewById(R.id.tidal_sound_lossless);
            losslessButton.setEnabled(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // A touch outside closes this dialog, unlike the playlist dialogs.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.removeFragment(this, DIALOG_TAG);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The wait dialog goes up before the choice is checked, so the no-change path below must
        // dismiss it too.
        showWaitDialogFragment();

        int i, rst = mCurrSetting;
        // The loop maps the checked id to its index; an unknown id leaves rst equal to
        // mCurrSetting. For example, with HIGH stored (index 1), tapping lossless gives rst 0 and
        // sends LOSSLESS.
        for(i = 0 ; i < setting_ids.length ; i++){
            if(checkedId == setting_ids[i]){
                rst = i;
            }
        }
        // No change: both dialogs close and nothing is sent.
        if(rst == mCurrSetting){
            dismiss();
            dissmissWaitDialogFragment();
            return;
        }

        if(rst == 0)
            mSoundSettingString = ControlPoint.TidalSoundQuality.LOSSLESS.getValue();
        else if(rst == 1)
            mSoundSettingString = ControlPoint.TidalSoundQuality.HIGH.getValue();
        else
            mSoundSettingString = ControlPoint.TidalSoundQuality.NORMAL.getValue();

        // the answer may come after the dialog has gone, so the preference is written through the application
        final Context context = getActivity().getApplicationContext();
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        playbackManager.setSoundQuality(mSoundSettingString, new PlaybackManager.PlaybackManagerCallback() {
            @Override
            public void result(int result, int command, int value1, int value2, int value3,
                    Object... objs) {
                // The dialog closes on any result, unless it has already gone with its screen. On
                // failure the preference keeps the old value.
                if (getActivity() != null) dismiss();
                dissmissWaitDialogFragment();
                // The result is compared with the ordinal of PlaybackError.OK, so any other value
                // counts as a failure.
                if (result == PlaybackError.OK.ordinal()) {
                    Preferences.putStringPreference(context, "tidal_sound_tag", mSoundSettingString);

                    if(mListener != null)
                        mListener.onTidalSoundChanged();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled; other views passed here do nothing.
        if(id == R.id.back_button){
            dismiss();
        }
    }

    private void showWaitDialogFragment(){
        // Each call creates and shows a new wait dialog, replacing the reference to any previous
        // one.
        mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, this);
        mWaitDialogFragment.show(getFragmentManager(), null);
    }

    private void dissmissWaitDialogFragment(){
        // Clearing the field after dismissal makes repeated calls no-ops.
        if(mWaitDialogFragment != null){
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

}
