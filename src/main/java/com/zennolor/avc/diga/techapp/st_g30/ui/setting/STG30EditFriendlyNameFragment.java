/*
 * Lets the user change a device's friendly name and send it to the device. onCreate reads the
 * device and the current name from the fragment arguments, and onViewCreated puts that name in the
 * text field and adjusts the title bar for tablet or phone. Pressing Done checks the text and
 * opens a confirmation dialog. Its OK callback, clickOKButton, passes the field's text to
 * setFriendlyName, which shows a wait dialog and sends a set_setup query. On success it moves to
 * the device selection screen.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SelectDeviceFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the back and now-playing buttons, the keyboard Done action and the confirmation
 * dialog's OK and Cancel buttons.
 */
public class STG30EditFriendlyNameFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener,BaseDialog.Callbacks {
    /**
     * Device to rename, read from "arg_device"; it stays null when that argument is missing and is
     * passed to setFriendlyName unchanged.
     */
    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    /**
     * Starting text for the edit field, read from "arg_friendly_name"; it is null when that
     * argument is absent.
     */
    private String friendlyName;

    private TextView txtTitle;
    private ImageButton btnBack;
    private EditText edtFriendlyName;
    private ImageButton btnPlaying;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Drop the fragment when it is recreated from saved state
            getFragmentManager().beginTransaction().remove(this).commit();
            // Returning here skips the argument reads, so on this path mQueueManager, mDevice and
            // friendlyName all stay null.
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // Without arguments the device and name stay null and the field starts with no preset
        // name.
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
        if (args.containsKey("arg_friendly_name")) {
            friendlyName = getArguments().getString("arg_friendly_name");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_st_g30_edit_friendly_name, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);
        // On a tablet the now-playing button, its text and the spacer views are hidden and the
        // title is re-anchored; on a phone only the left gray line is hidden.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }
        edtFriendlyName = (EditText) view.findViewById(R.id.edtFriendlyName);
        edtFriendlyName.setOnEditorActionListener(this);
        // The field is filled with the current name so the user edits it rather than typing it
        // again.
        edtFriendlyName.setText(friendlyName);
        BackgroundColorUtility.SetColor(this, edtFriendlyName, R.color.white_theme_text_color);
        // After the theme color is applied to the field, its text color is set to black.
        edtFriendlyName.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * Adds a LEFT_OF rule so the title's right edge stops at the mirror back button on a tablet,
     * or at the now-playing wrapper otherwise.
     */
    private void adjustTitleLayout(TextView title) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks go through UiUtils.isEnabledClick with a 500 ms interval, and the click is
        // dropped when it returns false.
        if(!UiUtils.isEnabledClick(500L)) return;
        switch (v.getId()){
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Now playing opens only when the shared queue has content and the host is a
                // SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager != null
                        && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface Callbacks {
        void showFriendlyName(String friendly_name);
    }

    /**
     * The whole request sits inside the getFragmentManager() check, so nothing is sent when the
     * fragment has no manager. The LinkedHashMap keeps the keys in the order cmd, type, name.bin,
     * and the new name goes in as a one-element list.
     */
    private void setFriendlyName(final UpnpDevice mDevice, String newFriendlyName) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("cmd", "set_setup");
        query.put("type", "friendry_name");
        List<String> listName = new ArrayList<>();
        listName.add(newFriendlyName);
        query.put("name.bin", listName);
        G30DeviceManager.getInstance().setFriendlyName(mDevice, query , new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> info) {
                // The wait dialog is closed for every result, error or success, before anything
                // else is checked.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // The error handler below needs the activity, so a detached fragment stops here.
                if (getActivity() == null) {
                    return;
                }
                G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity(), info);
                // A non-null error message marks a failed request, and the fragment then stays on
                // this screen.
                if (mErrorHandler.getErrorMessage() != null) {
                    return;
                }
                // Navigation is posted to the UI thread, and the activity is checked again because
                // it can be gone by the time the Runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        FragmentUtil.gotoFragment(getActivity(), STG30SelectDeviceFragment.class);
                    }
                });
            }
        });
    }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled; any other action returns false so default handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String name = edtFriendlyName.getText().toString();
            // Invalid text consumes the event without opening the dialog.
            if (!Util.isValidUserName(getActivity(), name, "friendly name", true)) {
                return true;
            }
            // Ask for confirmation before sending the new name
            BaseDialog dialog = new BaseDialog(getActivity(), getString(R.string.stg30_net_msgfnamae), this);
            dialog.show(getFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public void clickOKButton() {
        // The field is read again when OK is pressed; it was validated before the dialog opened.
        setFriendlyName(mDevice, edtFriendlyName.getText().toString());
    }

    @Override
    public void clickCancelButton() {
        // nothing to do
    }
}
