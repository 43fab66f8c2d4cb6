/*
 * Shows a message with a single OK button. When Callbacks is set, OK only dismisses and delegates.
 * Without Callbacks, OK either navigates according to the fragment stack and the message text, or,
 * when isNotError is set, only acts on one account error. dismiss also notifies
 * ErrorHandleCallbacks, so OK and every other dismissal through it reach that callback.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.Fragment;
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
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30MainFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30AccountSettingFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.SelectSourceFragment;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class SimpleDialog extends BaseDialogFragment implements OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private Context context;

    private TextView txtMessage;
    private Button btnOk;

    private String message;
    /**Define notError, if true it doesn't handle error in OK click. */
    private boolean isNotError = false;

    private Callbacks callbacks;
    /**
     * This callback is called from dismiss after the dialog has closed, whatever caused the
     * dismissal.
     */
    private ErrorHandleCallbacks errCallbacks;

    public boolean isNotError() {
        return isNotError;
    }

    public void setNotError(boolean isNotError) {
        this.isNotError = isNotError;
    }

    public interface Callbacks {
        void clickOKButtonSimpleDialog();
        void onDismissSimpleDialog();
    }

    public interface ErrorHandleCallbacks {
        void onDismissSimpleDialog();
    }

    /**
     * The no-argument constructor leaves context, message and callbacks unset, so only the
     * callback-free path of onClick applies.
     */
    public SimpleDialog() {
    }

    public SimpleDialog(Context context, String message, Callbacks callbacks) {
        this.context = context;
        this.message = message;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_st_g30_simple, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        txtMessage = (TextView) view.findViewById(R.id.txtMesage);
        txtMessage.setText(message);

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
            // Dismissing first also fires errCallbacks, before any callback or navigation below
            // runs.
            dismiss();
            if (callbacks != null) {
                callbacks.clickOKButtonSimpleDialog();
            }
            else {
                // The targets are tried in order. The settings fragment is used if it is in the
                // back stack, visible and not active. The main fragment is next, under the same
                // three tests. After that come the tablet handling and then the phone handling.
                if (!isNotError()) {
                    if (FragmentUtil
                            .<STG30SettingFragment> hasPreviousFragment(
                                    context, STG30SettingFragment.class)
                            && FragmentUtil.<STG30SettingFragment> findFragment(
                                    context, STG30SettingFragment.class)
                                    .isVisible()
                            && !FragmentUtil
                                    .<STG30SettingFragment> isActiveFragment(
                                            context,
                                            STG30SettingFragment.class)) {
                        FragmentUtil.gotoFragment(context,
                                STG30SettingFragment.class);
                    }
                    else if (FragmentUtil
                            .<STG30MainFragment> hasPreviousFragment(context,
                                    STG30MainFragment.class)
                            && FragmentUtil.<STG30MainFragment>
                            findFragment(context, STG30MainFragment.class)
                                    .isVisible()
                            && !FragmentUtil.<STG30MainFragment>
                            isActiveFragment(context, STG30MainFragment.class)) {
                        FragmentUtil.gotoFragment(context,
                                STG30MainFragment.class);
                    }
                    else if (UiUtils.isTablet(getActivity())) {
                        if (getActivity() instanceof TabletActivity) {
                            Fragment f = getActivity().getFragmentManager().findFragmentById(R.id.select_source_container);
                            if (f != null && f instanceof SelectSourceFragment) {
                                // Messages other than the no-CD and no-recording errors run the
                                // home-button action with true. Those two errors return to the
                                // main fragment instead.
                                if ((!message.equals(context.getString(R.string.stg30_recerror_nocd)))
                                        && (!message.equals(context.getString(R.string.stg30_recerror_norec)))) {
                                    ((SelectSourceFragment) f).onClickHomeButton(true);
                                    return;
                                }
                                FragmentUtil.gotoFragment(context, STG30MainFragment.class);
                                return;
                            }

                            return;
                        }

                        return;
                    }
                    else if ((!message.equals(context.getString(R.string.stg30_recerror_nocd)))
                            && (!message.equals(context.getString(R.string.stg30_recerror_norec)))) {
                        QueueManager.getInstance().setLastQueueSaveNg(true);
                        getActivity().finish();
                        return;
                    }
                    else {
                        FragmentUtil.gotoFragment(context, STG30MainFragment.class);
                        return;
                    }
                }
                else if (message.equals(context.getString(R.string.stg30_ttracks_errinfo))) {
                    Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("STG30AccountSettingFragment");
                    if (fragment != null && fragment instanceof STG30AccountSettingFragment) {
                        ((STG30AccountSettingFragment) fragment).clearEditText();
                    }

                    return;
                }
                else {
                    return;
                }
            }
            // This is reached after the callback or after either of the first two navigation
            // branches. Every other path returns early.
            break;

        default:
            break;
        }
    }

    /**
     * Sets the callback notified when this dialog is dismissed.
     * 
     * @param errCallbacks
     *          The callback for error dialog.
     */
    public void setErrorCallback(ErrorHandleCallbacks errCallbacks) {
        this.errCallbacks = errCallbacks;
    }

    /**
     * Dismiss the Error dialog.
     */
    @Override
    public void dismiss() {
        // The dialog is closed first, then the optional error callback is told. This keeps the
        // callback firing for OK clicks as well as for dismissals from outside.
        super.dismiss();

        if (errCallbacks != null) {
            errCallbacks.onDismissSimpleDialog();
        }
    }
}
