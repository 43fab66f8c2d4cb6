/*
 * Shows the used and remaining internal storage of the device passed in the arguments. onCreate
 * reads the device. onViewCreated styles the header for phone or tablet and fills both value
 * fields with an error placeholder. On first creation only, it then calls getStorageState, which
 * shows a wait dialog, asks the device manager for the storage status, runs the error handling and
 * posts the parsed numbers to the two text views on the UI thread. Back removes the fragment, and
 * the playing button opens the player only when the queue has content.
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
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetState;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本体容量
 */
public class STG30QuantitySSDFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private TextView txtTitle;

    /**
     * Shared queue singleton, read only to decide whether the playing button may open the player;
     * it stays null when onCreate returns early on a restore, hence the null check in onClick.
     */
    private QueueManager mQueueManager;
    /**
     * Device whose storage is queried; it stays null when the arguments lack arg_device and is
     * passed on to the device manager as is.
     */
    private UpnpDevice mDevice;

    /**
     * Value views are written first with the placeholder and later by the callback, which relies
     * on onViewCreated having bound them.
     */
    private TextView txtUsedSpace;
    private TextView txtRemainSpace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance with saved state removes itself and skips all setup, so it is
        // discarded rather than rebuilt, and mQueueManager and mDevice stay null for it.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // Without arguments the fragment is still shown, but mDevice stays null.
        if (args == null) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        // Both branches inflate the same phone layout, so the device type only changes the styling
        // done in onViewCreated.
        if (UiUtils.isTablet(getActivity())) {
            //tablet layout
            rootView = inflater.inflate(R.layout.fragment_st_g30_quantity_ssd_phone, container, false);
        } else {
            //phone layout
            rootView = inflater.inflate(R.layout.fragment_st_g30_quantity_ssd_phone, container, false);
        }

        return rootView;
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

        // On tablets the now-playing controls and their divider are hidden and the title is
        // re-anchored; on phones only the left gray line is hidden.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);

            View btnPlayingWrapper = view.findViewById(R.id.empty_view);
            btnPlayingWrapper.setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);

        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            View view_gyn = view.findViewById(R.id.left_gray_line);
            view_gyn.setVisibility(View.GONE);

        }

        txtUsedSpace = (TextView) view.findViewById(R.id.txtUsedSpace); // 利用容量
        // Placeholder text stays until a valid response arrives, and it is kept when the request
        // ends with one of the silent result codes below.
        txtUsedSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err) + getActivity().getResources().getString(R.string.stg30_gbyte));

        txtRemainSpace = (TextView) view.findViewById(R.id.txtRemainSpace); // 残り容量
        txtRemainSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err)+ getActivity().getResources().getString(R.string.stg30_gbyte));

        TextView textView = (TextView) view.findViewById(R.id.capa_used);
        BackgroundColorUtility.SetColor(this, textView, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtUsedSpace, R.color.white_theme_text_color);

        textView = (TextView) view.findViewById(R.id.capa_unused);
        BackgroundColorUtility.SetColor(this, textView, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, txtRemainSpace, R.color.white_theme_text_color);

        // Queries only on first creation; a view rebuilt from saved state keeps the placeholders.
        if (savedInstanceState == null) {
            getStorageState(mDevice);
        }
    }

    /**
     * Adds a LEFT_OF rule to the title's layout params so the title ends before the given view;
     * the cast requires the title's parent to be a RelativeLayout.
     */
    private void adjustTitleLayout(TextView titleText) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that UiUtils.isEnabledClick rejects for the 500 ms argument are ignored.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        switch (v.getId()) {

            case R.id.playing_button:
                // The tap does anything only when the queue has at least one item and the host
                // activity is a SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;

            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;

            default:
                break;
        }
    }


    private void getStorageState(final UpnpDevice device) {
        // Without a fragment manager the wait dialog cannot be shown, so nothing is requested.
        if (getFragmentManager() == null) {
            return;
        }
        // The dialog is dismissed in the callback before the detach check, so it closes even when
        // the fragment has left its activity.
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        waitDialog.show(getFragmentManager(), null);

        // LinkedHashMap keeps cmd before type in iteration order.
        Map<String, Object> hashmap = new LinkedHashMap<String, Object>();
        hashmap.put("cmd", "get_status");
        hashmap.put("type", "internal_storage_inf");
        G30DeviceManager.getInstance().getStorageState(device, hashmap, new G30Callback.G30CallbackResponse_GetState() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetState> pair) {

                // dismiss wait dialog
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                if (getActivity() == null) {
                    return;
                }

                // Re-wraps the pair with the base response type that G30ErrorHandler takes.
                final Pair<G30ErrorResponse, G30Res_Base> part = new Pair<>(pair.first, pair.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), part);
                String err = errorHandler.getErrorMessage();
                if (err != null) {
                    String result = part.second.getResult();
                    // These result codes, or no result at all, end the handling silently: no
                    // message is shown and the placeholders stay.
                    if (result == null || result.equals("err_critical") || result.equals("err_system") || result.equals("err_disk") || result.equals("err_int_storage_none")) {
                        return;
                    }

                    // データ無効
                    errorHandler = G30ErrorHandler.getInstance(getActivity(), part);
                    err = errorHandler.errMessageProcess(result, device);
                    errorHandler.displayMessage(err);
                }

                final G30Response_GetState getState = pair.second;

                // The text views are updated in runOnUiThread. The activity is checked again
                // because it may be gone by the time the runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            String mUsed = "";
                            String mRemian = "";

                            String totalSpace = getState.getTotal_space();
                            String remainSpace = getState.getRemain_space();
                            // A missing total or remaining value resets both fields to the
                            // placeholder.
                            if (totalSpace == null || remainSpace == null) {
                                txtUsedSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err) + getActivity().getResources().getString(R.string.stg30_gbyte));
                                txtRemainSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err) + getActivity().getResources().getString(R.string.stg30_gbyte));
                                return;
                            }

                            // A value that is not a number throws NumberFormatException, which the
                            // catch below turns into the placeholder text.
                            Double G_TotalSpace = Double.parseDouble(totalSpace);
                            Double G_RemainSpace = Double.parseDouble(remainSpace);
                            // Used space is total minus remaining; for example, total "500000" and
                            // remaining "120000" give 380000.0.
                            Double G_UsedSpace = G_TotalSpace - G_RemainSpace;


                            // Divides by 1000 and keeps three decimals, so 380000.0 shows as
                            // 380.000 followed by a space and the unit string. The decimal
                            // separator follows the default locale.
                            mUsed = String.format("%.03f", G_UsedSpace / 1000.0);
                            txtUsedSpace.setText(mUsed + " " + getActivity().getResources().getString(R.string.stg30_gbyte));


                            mRemian = String.format("%.03f", G_RemainSpace / 1000.0);
                            txtRemainSpace.setText(mRemian + " " + getActivity().getResources().getString(R.string.stg30_gbyte));


                        } catch (Exception e) {
                            // Any exception in parsing or formatting leaves both fields on the
                            // placeholder.
                            txtUsedSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err) + getActivity().getResources().getString(R.string.stg30_gbyte));
                            txtRemainSpace.setText(getActivity().getResources().getString(R.string.stg30_capa_err) + getActivity().getResources().getString(R.string.stg30_gbyte));
                        }

                    }
                });

            }
        });
    }
}
