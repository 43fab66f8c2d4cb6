/*
 * Shows a single-button notice about the CD. The dialog cannot be cancelled, so the OK button is
 * the only way to close it. OK dismisses the dialog and then notifies the optional Callbacks.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class OpenCDDialog extends BaseDialogFragment implements OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private Context context;

    private Button btnOk;
    private Callbacks callbacks;

    public interface Callbacks {
        void clickOKButtonOpenCD();
    }

    /**
     * The no-argument constructor leaves context and callbacks null, so OK on such an instance
     * only dismisses.
     */
    public OpenCDDialog() {
    }

    public OpenCDDialog(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_st_g30_open_cd, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setCancelable(false) blocks Back and outside touches, so the user must press OK.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        btnOk = (Button) view.findViewById(R.id.ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500)) {    // Check whether be able to click.
            return;
        }

        switch (v.getId()) {
        case R.id.ok:
            dismiss();
            // This guards against an instance built with the no-argument constructor, where
            // callbacks is null.
            if (callbacks != null) {
                callbacks.clickOKButtonOpenCD();
            }
            break;
        default:
            break;
        }
    }
}
