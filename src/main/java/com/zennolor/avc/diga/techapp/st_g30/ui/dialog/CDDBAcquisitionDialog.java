/*
 * A dialog with a message, an on/off switch and OK and Cancel buttons. Each toggle of the switch
 * saves the new state at once through STG30DisplaySettingUtility and relabels the switch. OK
 * dismisses and passes the switch state to Callbacks; Cancel only dismisses. Window setup and show
 * follow the same pattern as the other dialogs in this package.
 */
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class CDDBAcquisitionDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private Button btnOk;
    private Button btnCancel;
    private Switch switchButtonApplyAllTune;
    private String message;

    private TextView txtMessage;
    private Callbacks callbacks;

    public CDDBAcquisitionDialog() { }
    /**
     * message may be null, in which case onViewCreated keeps the layout's own text.
     */
    public CDDBAcquisitionDialog(Context context, String message, Callbacks callbacks) {
        this.context = context;
        this.message = message;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_cddb_acquisition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.txtMessage = (TextView) view.findViewById(R.id.txtMesage);
        // The message is set only when one was given, so a re-created instance shows the layout
        // default.
        if (this.message != null) this.txtMessage.setText(this.message);

        this.btnOk = (Button) view.findViewById(R.id.ok);
        this.btnCancel = (Button) view.findViewById(R.id.cancel);
        this.switchButtonApplyAllTune = (Switch) view.findViewById(R.id.switchButton);
        this.switchButtonApplyAllTune.setOnCheckedChangeListener(this);
        // The label is set to the off string here, whatever checked state the layout gives the
        // switch; later toggles update it through onCheckedChanged.
        this.switchButtonApplyAllTune.setText(getString(R.string.off));

        this.btnOk.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss permits showing after state is saved, at the risk of the dialog
        // being dropped on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // Clicks that UiUtils.isEnabledClick(500) rejects are ignored, and the dialog stays open.
        if (!UiUtils.isEnabledClick(500)) return;

        switch (view.getId()) {
            case R.id.ok:
                // dismiss runs before the callback, but the switch is still read afterwards
                // through the field reference.
                dismiss();
                if (callbacks!=null) {
                    // Passes the switch's checked state at the moment OK is pressed. The setting
                    // was already saved in onCheckedChanged, so Cancel does not undo a toggle.
                    callbacks.clickOKButtonCDDBAcquisitionDialog(this.switchButtonApplyAllTune.isChecked());
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * when switch button had changed
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the new state through the utility on every toggle, before the label changes.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
        if (isChecked) {
            this.switchButtonApplyAllTune.setText(getString(R.string.on));
        } else {
            this.switchButtonApplyAllTune.setText(getString(R.string.off));
        }
    }

    /**
     * Implemented by the caller; it receives whether the switch was on when OK was pressed.
     */
    public interface Callbacks {
        void clickOKButtonCDDBAcquisitionDialog(boolean applyAllTune);
    }
}
