/*
 * A confirmation dialog with OK and Cancel buttons, shown as a non-cancelable, untitled window
 * with a transparent background. show adds it through a transaction that is committed while
 * allowing state loss. OK hands the stored position to Callbacks and then dismisses; Cancel only
 * dismisses.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.Dialog;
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

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class AlreadyRecodedDialog extends BaseDialogFragment implements View.OnClickListener {
    private Context context;
    private Button btnOk;
    private Button btnCancel;

    private int position;
    private Callbacks callbacks;

    /**
     * The framework uses the no-arg constructor when it re-creates the fragment, which leaves
     * context and callbacks null.
     */
    public AlreadyRecodedDialog() { }
    public AlreadyRecodedDialog(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With setCancelable(false), the back key and outside touches do not close the dialog, so
        // only the two buttons do.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show be called even after the activity has saved its state,
        // at the cost of the dialog being dropped if the activity is then restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_already_recorded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The same untitled, non-cancelable, transparent setup is applied again once the view
        // exists.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.btnOk = (Button) view.findViewById(R.id.ok);
        this.btnCancel = (Button) view.findViewById(R.id.cancel);
        this.btnOk.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Clicks that UiUtils.isEnabledClick(500) rejects are ignored entirely, and the dialog
        // stays open.
        if (!UiUtils.isEnabledClick(500)) return;

        switch (view.getId()) {
            case R.id.ok:
                // callbacks is null in an instance the framework re-created, so there OK only
                // dismisses.
                if (callbacks != null) {
                    callbacks.clickOKButton(this.position);
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the caller to act on OK; it receives the position field.
     */
    public interface Callbacks {
        void clickOKButton(int position);
    }
}
