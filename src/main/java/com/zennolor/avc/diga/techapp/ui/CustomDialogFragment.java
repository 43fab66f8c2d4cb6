/*
 * Confirmation dialog configured entirely through its arguments Bundle: message text, OK-only
 * flag, layout id and container id. newInstance creates the Bundle, and the static setters and
 * setOkOnly edit it, so they need a newInstance-built dialog and belong before show. show attaches
 * the fragment either as a floating dialog or into a container view. onCreateDialog resolves the
 * listener and wires the default layout's buttons. Button presses and cancellation report the
 * fragment's tag to an OnCustomDialogListener.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.EventListener;

public class CustomDialogFragment extends MyDialogFragment implements View.OnClickListener {

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_OK_ONLY = "okOnly";
    protected static final String KEY_LAYOUT_RESOURCE = "layoutResource";
    protected static final String KEY_TARGET_RESOURCE = "resource";

    /**
     * A container id of 0 makes show add the fragment without a container, as a floating dialog.
     */
    protected static final int DEF_RESOURCE_ID = 0;
    protected static final int DEF_LAYOUT_ID = R.layout.custom_dialog;

    /**
     * Resolved in onCreateDialog and checked with instanceof before each use, so a null value or
     * another listener type is ignored.
     */
    protected EventListener mListener;

    public interface OnCustomDialogListener extends EventListener {
        void onClickOk(String tag);
        void onClickCancel(String tag);
    }

    /**
     * The title is shown as the message text of the default layout. Callbacks go to the target
     * fragment, or to the activity when the target is null.
     */
    public static CustomDialogFragment newInstance(String title, Fragment target) {
        CustomDialogFragment frag = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        frag.setCancelable(true);
        frag.setArguments(args);
        frag.setTargetFragment(target, 0);
        return frag;
    }

    public CustomDialogFragment() {
        super();
    }

    /**
     * Uses getArguments, so the dialog must come from newInstance. Setting arguments after the
     * fragment is added is rejected by the framework, so call this before show.
     */
    public static void setTargetResource(CustomDialogFragment dialog, int targetResourceId) {
        Bundle arg = dialog.getArguments();
        arg.putInt(KEY_TARGET_RESOURCE, targetResourceId);
        dialog.setArguments(arg);
    }

    public static void setLayoutResource(CustomDialogFragment dialog, int layoutResourceId) {
        Bundle arg = dialog.getArguments();
        arg.putInt(KEY_LAYOUT_RESOURCE, layoutResourceId);
        dialog.setArguments(arg);
    }

    public void setOkOnly() {
        Bundle arg = getArguments();
        arg.putBoolean(KEY_OK_ONLY, true);
        setArguments(arg);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A container id of 0 (the default) adds a floating dialog, and any other id places the
        // view inside that container. Committing while allowing state loss lets show run after
        // state has been saved.
        int currentResId = getArguments().getInt(KEY_TARGET_RESOURCE, DEF_RESOURCE_ID);
        FragmentTransaction trans = manager.beginTransaction();
        if (currentResId == DEF_RESOURCE_ID) {
            trans.add(this, tag);
        }
        else {
            trans.add(currentResId, this, tag);
        }
        trans.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Dismissal always allows state loss, matching the commit used in show.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mListener = getListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle arg = getArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Any layout may be supplied, but findViewById wires only custom_dialog. Other layouts
        // depend on a subclass override.
        int layoutId = arg.getInt(KEY_LAYOUT_RESOURCE, DEF_LAYOUT_ID);
        View view = inflater.inflate(layoutId, null);
        builder.setView(view);

        findViewById(view, layoutId, arg);

        AlertDialog dialog;
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    protected void findViewById(View view, int layoutId, Bundle arg) {

        String title = arg.getString(KEY_TITLE);
        boolean okOnly = arg.getBoolean(KEY_OK_ONLY, false);

        if (layoutId == R.layout.custom_dialog) {
            TextView text = (TextView) view.findViewById(R.id.dialog_message_text);
            text.setText(title);

            Button ok = (Button) view.findViewById(R.id.dialog_button1);
            ok.setOnClickListener(this);

            Button cancel = (Button) view.findViewById(R.id.dialog_button2);
            // In OK-only mode the cancel button is hidden and gets no click handler.
            if (okOnly) {
                cancel.setVisibility(View.GONE);
            }
            else {
                cancel.setOnClickListener(this);
            }
        }
    }

    /**
     * A target fragment takes priority. If it does not implement the interface the result is null,
     * and the activity is not consulted.
     */
    protected EventListener getListener() {
        EventListener ret = null;
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            if (fragment instanceof OnCustomDialogListener) {
                ret = (OnCustomDialogListener) fragment;
            }
        }
        else {
            Activity act = getActivity();
            if (act instanceof OnCustomDialogListener) {
                ret = (OnCustomDialogListener) act;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        String tag = getTag();

        // A dialog shown without a tag reports nothing, but it is still dismissed below.
        if (mListener != null && tag != null && mListener instanceof OnCustomDialogListener) {
            OnCustomDialogListener listener = (OnCustomDialogListener) mListener;
            switch (id) {
                case R.id.dialog_button1: {
                    // OK button
                    listener.onClickOk(tag);
                    break;
                }
                case R.id.dialog_button2: {
                    // CANCEL button
                    listener.onClickCancel(tag);
                    break;
                }
                default:
                    break;
            }
        }
        // Skips dismissal when the fragment is already being removed, so a listener that dismissed
        // it is not followed by a second dismissal.
        if (isRemoving() == false) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        String tag = getTag();

        // Back presses and touches outside the dialog are reported as cancel, with the same tag
        // check used for clicks.
        if (mListener != null && tag != null && mListener instanceof OnCustomDialogListener) {
            OnCustomDialogListener listener = (OnCustomDialogListener) mListener;
            listener.onClickCancel(tag);
        }
        super.onCancel(dialog);
    }
}
