/*
 * A confirmation dialog with OK and Cancel: OK calls Callbacks.clickOKButton when callbacks is set
 * and then dismisses; Cancel only dismisses. It uses the same untitled, non-cancelable,
 * transparent window and state-loss-tolerant show as the other dialogs.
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

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class DiscontinueDialog extends BaseDialogFragment implements View.OnClickListener {
    private Context context;
    private Button btnOk;
    private Button btnCancel;

    private Callbacks callbacks;

    /**
     * The framework uses the no-arg constructor on re-creation, which leaves callbacks null, so OK
     * then only dismisses.
     */
    public DiscontinueDialog() { }
    public DiscontinueDialog(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_discontinue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so back presses and outside touches leave it open until a button is
        // pressed.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.btnOk = (Button) view.findViewById(R.id.ok);
        this.btnCancel = (Button) view.findViewById(R.id.cancel);
        this.btnOk.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show run after the activity has saved its state, with the
        // risk that the dialog is dropped on restore.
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
                // callbacks runs before dismiss, when it is set.
                if (callbacks != null) callbacks.clickOKButton();
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the caller to act on OK; it takes no arguments because the dialog carries no
     * data.
     */
    public interface Callbacks {
        void clickOKButton();
    }
}
