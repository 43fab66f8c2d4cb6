/*
 * Shows a device's software version on a settings screen. onCreate reads the target UpnpDevice
 * from the arguments. onViewCreated binds and styles the views for a tablet or phone layout, then,
 * on a fresh start only, calls getSoftversion. getSoftversion shows a wait dialog and sends a
 * get_setup request; its callback closes the dialog and writes the returned version into
 * txtVersion unless the error handler yields a message. The back button removes the fragment, and
 * the playing button opens the playing screen when the queue has content.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.Constant;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30VersionFragment extends BaseFragment implements View.OnClickListener {

    // Title
    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private TextView txtVersion;

    /**
     * Taken from the arguments under Constant.ARG_DEVICE; it stays null when the arguments are
     * missing or lack that key, and is then passed to the request as null.
     */
    private UpnpDevice mDevice;
    private QueueManager mQueueManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated from saved state removes itself instead of rebuilding, and the
        // early return leaves mQueueManager and mDevice null.
        if (savedInstanceState != null) {
            // Should remove this fragment
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        mQueueManager = QueueManager.getInstance();
        Bundle lArguments = getArguments();
        if (lArguments == null) {
            return;
        }
        if (lArguments.containsKey(Constant.ARG_DEVICE)) {
            // getArguments() returns the same bundle as lArguments here, so the containsKey check
            // above guards this read.
            mDevice = (UpnpDevice)(getArguments().getSerializable(Constant.ARG_DEVICE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_version_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize member variables
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // The tablet layout hides the playing button, empty view, second divider and now-playing
        // text, and anchors the title to the back-button mirror; the phone layout only hides the
        // left gray line.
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

        txtVersion = (TextView) view.findViewById(R.id.txtVersion);

        BackgroundColorUtility.SetColor(this, txtVersion, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, (TextView)view.findViewById(R.id.txtVersionTitle), R.color.white_theme_text_color);

        // The version is requested only on a fresh creation; when savedInstanceState is non-null
        // the text keeps whatever the layout gives it.
        if (savedInstanceState == null) {
            getSoftversion(mDevice);
        }
    }

    /**
     * Anchors the title's right edge to the left of a sibling: the back-button mirror on a tablet,
     * or the now-playing wrapper on a phone. The cast requires the text view to sit in a
     * RelativeLayout.
     */
    private void adjustTitleLayout(TextView textView) {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            lParams.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            lParams.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View view) {
        // A click is dropped whenever UiUtils.isEnabledClick returns false for the
        // TIME_REQUEST_DEFAULT value of 500.
        if(!UiUtils.isEnabledClick(Constant.TIME_REQUEST_DEFAULT)) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // The playing screen opens only when a queue exists, its content list is non-null
                // and non-empty, and the host is a SelectSongActivity; otherwise the tap does
                // nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing when the fragment has no FragmentManager, so in that case neither the dialog
     * nor the request is started. The dialog uses G30DeviceManager's waiting timeout.
     */
    private void getSoftversion(final UpnpDevice device) {
        if (getFragmentManager() != null) {
            final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false,
                    G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
            waitDialog.show(getFragmentManager(), null);

            // LinkedHashMap keeps insertion order, so "cmd" stays ahead of "type" when the manager
            // iterates the parameters.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("cmd", "get_setup");
            params.put("type", "version_inf");

            G30DeviceManager.getInstance().getSoftversion(device,
                    params,
                    new G30Callback.G30CallbackResponse_GetSetup() {

                        @Override
                        public void result(Pair<G30ErrorResponse, G30Response_GetSetup> response) {
                            // The dialog is dismissed before the activity check, so it closes even
                            // when the fragment has since lost its activity.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            Pair<G30ErrorResponse, G30Response_GetSetup> lTmpResponse = new Pair<G30ErrorResponse, G30Response_GetSetup>(
                                    response.first, response.second);
                            String lErr_message = G30ErrorHandler.getInstance(getActivity(), lTmpResponse)
                                    .getErrorMessage();
                            // Any non-null error message ends the handling with the version text
                            // unchanged.
                            if (lErr_message != null) {
                                return;
                            } else {
                                final G30Response_GetSetup getSettup = response.second;
                                // Posting through runOnUiThread keeps the TextView update on the
                                // main thread, whichever thread delivers the callback.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null version leaves the existing text in place.
                                        if (getSettup.getSw_version() != null) {
                                            txtVersion.setText(getSettup.getSw_version());
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }
}
