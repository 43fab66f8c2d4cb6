/*
 * Lists the device initialization actions and runs the chosen one on the device passed in as
 * "arg_device". A row tap opens an InitDialog, which calls back clickOKButton. Clearing personal
 * information is sent right away, while formatting internal or USB storage first needs one more
 * BaseDialog confirmation. Each request goes through G30DeviceManager with a set_setup option map
 * while a WaitDialogFragment is shown. Its callback dismisses that dialog, checks the result with
 * G30ErrorHandler and moves to STG30SettingFragment only on success.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.InitDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Initialization setting fragment
 */
public class STG30InitializationFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, InitDialog.Callbacks {

    private ImageButton btnBack;
    private ImageButton btnPlaying;
    private TextView txtTitle;
    private STG30InitializationAdapter adapter;
    /**
     * Target device read from the "arg_device" argument; it stays null when arguments are missing
     * or the fragment is being restored, and is passed as-is to every device request.
     */
    private UpnpDevice mDevice;
    /**
     * Read only by the playing button, to decide whether the playback screen may open.
     */
    private QueueManager mQueueManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated this fragment; it removes itself and
        // returns before reading arguments, so mDevice is never set on that instance.
        if (savedInstanceState != null) {
            // Remove this fragment
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        if (null == args) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_st_g30_init_phone, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // Set background.
        if (UiUtils.isTablet(getActivity())) {
            // On tablets the playing button, empty view, second divider and now-playing text are
            // hidden, and adjustTitleLayout re-anchors the title to fill the freed space.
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

        // Init ListView
        ListView list = (ListView) view.findViewById(R.id.content_list);
        // Rows come from the static STG30InitializationContent.ITEMS list; each row click leads to
        // onItemClick and its confirmation dialog.
        adapter = new STG30InitializationAdapter(getActivity(), STG30InitializationContent.ITEMS);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Adds a LEFT_OF rule so the title's right edge stops at an anchor view; from onViewCreated it
     * runs only in the tablet branch, where the anchor is back_button_mirror.
     */
    private void adjustTitleLayout(TextView textView) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            param.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            param.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    /**
     * Click Image button of title bar.
     *
     * @param v Now click View.
     */
    @Override
    public void onClick(View v) {
        // Taps pass only when UiUtils.isEnabledClick(500) returns true; otherwise the click is
        // dropped with no effect.
        if (!UiUtils.isEnabledClick(500))
            return;
        switch (v.getId()) {
            case R.id.back_button:
                // Remove this fragment.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(this)
                        .commit();
                break;

            case R.id.playing_button:
                // Opens the playback screen only when the queue holds at least one item and the
                // host is SelectSongActivity; in every other case the tap does nothing.
                if (mQueueManager != null && null != mQueueManager.getContentList() && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UiUtils.isEnabledClick(500))
            return;
        // The adapter item is cast to STG30InitializationItem, and this fragment is passed as the
        // dialog's callbacks, so the dialog's OK button comes back to clickOKButton.
        Object object = parent.getItemAtPosition(position);
        InitDialog dialog = new InitDialog();
        dialog.init(getActivity(), (STG30InitializationContent.STG30InitializationItem) object, this);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void clickOKButton(STG30InitializationContent.STG30InitializationItem item) {
        // Personal-info clearing starts at once, while both format choices show a second
        // BaseDialog first; cancelling that dialog does nothing, and item ids not listed here fall
        // through with no action.
        switch (item.id) {
            case DELETE_INFORMATION:
                deletePersionalInfo(mDevice);
                break;
            case DELETE_ALL_CONTENT_SSD:
                new BaseDialog(getActivity(), getString(R.string.stg30_init_ssd_msg2), new BaseDialog.Callbacks() {
                    @Override
                    public void clickOKButton() {
                        // Formats internal storage: the request's storage field becomes
                        // "internal".
                        deleteAllContent(mDevice, "internal", null);
                    }

                    @Override
                    public void clickCancelButton() {

                    }
                }).show(getFragmentManager(), "DELETE_ALL_CONTENT_SSD");

                break;
            case DELETE_ALL_CONTENT_USB:
                new BaseDialog(getActivity(), getString(R.string.stg30_init_ssd_msg2), new BaseDialog.Callbacks() {
                    @Override
                    public void clickOKButton() {
                        // Formats USB storage: the request's storage field becomes "usb".
                        deleteAllContent(mDevice, "usb", "ntfs");
                    }

                    @Override
                    public void clickCancelButton() {

                    }
                }).show(getFragmentManager(), "DELETE_ALL_CONTENT_USB");
                break;
        }
    }

    /*
     * DELETE PERSIONAL INFORMATION
     */
    private void deletePersionalInfo(UpnpDevice device) {

        // A null fragment manager means the fragment is no longer attached, so no wait dialog is
        // shown and no request is sent.
        if (getFragmentManager() == null) {
            return;
        }

        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30InitializationFragment.this);
        waitDialog.show(getFragmentManager(), null);

        // LinkedHashMap keeps the keys in insertion order, so cmd comes before type.
        Map<String, Object> option = new LinkedHashMap<String, Object>();
        option.put("cmd", "set_setup");
        option.put("type", "personal_inf_clr");

        G30DeviceManager.getInstance().setPersionalInfo(device, option, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> pa) {
                // The wait dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                G30ErrorHandler errorHdl =
                        G30ErrorHandler.getInstance(STG30InitializationFragment.this.getActivity(), pa);

                // A non-null error message marks failure; the callback returns and the user stays
                // on this screen instead of moving on.
                if (errorHdl.getErrorMessage() != null) {
                    return;
                }
                // Success
                FragmentUtil.gotoFragment(STG30InitializationFragment.this
                        .getActivity(), STG30SettingFragment.class);
            }
        });

    }

    /*
     * FORMAT
     */
    private void deleteAllContent(UpnpDevice device, String target, String fileSystem) {

        if (getFragmentManager() == null) {
            return;
        }

        // Uses the same wait-dialog and result handling as deletePersionalInfo: dismiss, check
        // with G30ErrorHandler, and go to STG30SettingFragment only on success.
        final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30InitializationFragment.this);
        waitDialog.show(getFragmentManager(), null);

        Map<String, Object> option = new LinkedHashMap<String, Object>();
        option.put("cmd", "set_setup");
        option.put("type", "format");
        // target is "internal" for the SSD item and "usb" for the USB item, as chosen in
        // clickOKButton.
        option.put("storage", target);

        G30DeviceManager.getInstance().setFormat(device, option, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> pa) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                G30ErrorHandler errorHdl =
                        G30ErrorHandler.getInstance(STG30InitializationFragment.this.getActivity(), pa);

                if (errorHdl.getErrorMessage() != null) {
                    return;
                }
                // Success
                FragmentUtil.gotoFragment(STG30InitializationFragment.this
                        .getActivity(), STG30SettingFragment.class);
            }
        });
    }

}
