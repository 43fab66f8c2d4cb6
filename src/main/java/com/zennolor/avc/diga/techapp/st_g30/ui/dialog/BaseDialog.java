/*
 * A generic message dialog: the constructor's text goes into the message view. OK and Cancel each
 * dismiss the dialog and then call the matching Callbacks method when callbacks is set. It uses
 * the same untitled, non-cancelable, transparent window and state-loss-tolerant show as the other
 * dialogs here.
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
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class BaseDialog extends BaseDialogFragment implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private Button btnOk;
    private Button btnCancel;
    private String message;

    private TextView txtMessage;
    private Callbacks callbacks;

    public BaseDialog() { }
    /**
     * Stores the message for onViewCreated to display; an instance the framework re-creates has a
     * null message and null callbacks.
     */
    public BaseDialog(Context context, String message, Callbacks callbacks) {
        this.context = context;
        this.message = message;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_base, container, false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss allows showing after the activity has saved its state, but the
        // dialog may then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so only the OK and Cancel buttons close it.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.txtMessage = (TextView) view.findViewById(R.id.txtMesage);
        this.txtMessage.setText(this.message);

        this.btnOk = (Button) view.findViewById(R.id.ok);
        this.btnCancel = (Button) view.findViewById(R.id.cancel);
        this.btnOk.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by UiUtils.isEnabledClick(500) are dropped and leave the dialog open.
        if (!UiUtils.isEnabledClick(500)) return;

        switch (view.getId()) {
            case R.id.ok:
                // Unlike the OK handlers in DeleteItDialog and DiscontinueDialog, here dismiss is
                // requested before the callback runs.
                dismiss();
                if (callbacks!=null) callbacks.clickOKButton();
                break;
            case R.id.cancel:
                dismiss();
                if (callbacks!=null) callbacks.clickCancelButton();
                break;
        }
    }

    /**
     * Reports the user's choice; a caller must implement both methods, even if one does nothing.
     */
    public interface Callbacks {
        void clickOKButton();
        void clickCancelButton();
    }
}
