/*
 * init must supply the device, the name and the callback before show, since onViewCreated fills
 * the field from them and the request uses the device. The edit runs from the IME action to a
 * BaseDialog confirmation, whose OK returns through clickOKButton. setFriendlyName then shows a
 * wait dialog and sends the request. The reply is checked by G30ErrorHandler, and only on success
 * is the dismissal posted to the UI thread.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tablet editor of the music server's friendly name, the dialog form of
 * STG30EditFriendlyNameFragment. DONE on the field validates the name and asks for confirmation;
 * OK sends it. Once the server took it, the dialog closes and reports through
 * Callbacks.dialogDismiss(null), since the server then shows up under its new name. On an error
 * the dialog stays open with the typed name.
 */
public class EditFriendlyNameDialog extends BaseDialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, BaseDialog.Callbacks {

    /**
     * Fallback for the reply callback when the fragment is already detached and getActivity
     * returns null.
     */
    private Activity mActivity;
    private UpnpDevice mDevice;
    private String friendlyName;
    private Callbacks callbacks;

    private EditText edtFriendlyName;

    public interface Callbacks {
        void dialogDismiss(String err);
    }

    /**
     * Call before show.
     */
    public void init(Activity activity, UpnpDevice device, String friendlyName, Callbacks callbacks) {
        this.mActivity = activity;
        this.mDevice = device;
        this.friendlyName = friendlyName;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_st_g30_edit_friendly_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works here because DialogFragment sets the dialog's content view only after
        // onViewCreated; requesting a feature after that would throw.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the inflated layout shows, with no window frame
        // behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);

        edtFriendlyName = (EditText) view.findViewById(R.id.edtFriendlyName);
        edtFriendlyName.setOnEditorActionListener(this);
        edtFriendlyName.setText(friendlyName);
        edtFriendlyName.setTextColor(getResources().getColor(R.color.text_black));

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show run even after the activity saved its state, where the
        // default show would throw; the dialog may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        if (v.getId() == R.id.cancel) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String name = edtFriendlyName.getText().toString();
            // An invalid name leaves the dialog and the typed text as they are; returning true
            // consumes the action, so the keyboard's default DONE handling does not run.
            if (!Util.isValidUserName(getActivity(), name, "friendly name", true)) {
                return true;
            }
            // This fragment is the BaseDialog callback, so OK lands in clickOKButton, which reads
            // the field again at that moment instead of using name.
            new BaseDialog(getActivity(), getString(R.string.stg30_net_msgfnamae), this)
                    .show(getFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public void clickOKButton() {
        setFriendlyName(mDevice, edtFriendlyName.getText().toString());
    }

    @Override
    public void clickCancelButton() {
    }

    /**
     * The same set_setup request as the phone screen: the name goes as a one-element list under
     * name.bin.
     */
    private void setFriendlyName(UpnpDevice device, String newFriendlyName) {
        // A detached fragment has no manager to host the wait dialog, so nothing is sent.
        if (getFragmentManager() == null) {
            return;
        }
        final Activity activity = getActivity() != null ? getActivity() : mActivity;
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        // LinkedHashMap keeps insertion order, so cmd, type and name.bin come out in that order
        // when the manager iterates the map.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("cmd", "set_setup");
        query.put("type", "friendry_name");
        List<String> listName = new ArrayList<>();
        listName.add(newFriendlyName);
        query.put("name.bin", listName);
        G30DeviceManager.getInstance().setFriendlyName(device, query, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> info) {
                // Dismissed before the error check so the wait dialog closes on success and on
                // failure alike.
                waitDialog.dismiss();
                // A non-null message marks a failure; returning here leaves both the dialog and
                // the field untouched.
                if (G30ErrorHandler.getInstance(activity, info).getErrorMessage() != null) {
                    return;
                }
                // The reply may arrive off the UI thread, so the dismissal and the callback are
                // posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                        if (callbacks != null) {
                            // null signals success; this class never passes a message through err.
                            callbacks.dialogDismiss(null);
                        }
                    }
                });
            }
        });
    }
}
