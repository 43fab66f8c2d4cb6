/*
 * Lists the contents of one USB folder on a G30 device, page by page, and starts an import of
 * either the whole folder or one chosen entry. onCreate reads the device and folder path from the
 * arguments. onViewCreated builds the views and requests the first page at resume_pos 0. Each
 * browse callback appends its items to usbBrowseContents with one false flag in selects, creating
 * the adapter on the first non-empty page. The adapter reads and writes the public selects,
 * isBrowse and isScroll fields and calls getUSBBrowseContent for later pages. Opening a subfolder
 * pushes a new instance of this fragment with a longer path.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.ImportStartDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30ImportFromUSBFragment extends BaseFragment implements View.OnClickListener, BaseDialog.Callbacks, AbsListView.OnScrollListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Argument key for the folder path below the root, with segments joined by "/"; it is absent
     * or empty at the root.
     */
    public static final String ARG_PATH = "arg_path";

    /**
     * Prefix placed before the path in every browse request and in the import dialog.
     */
    public static final String DEFAULT_PATH = "./";

    private UpnpDevice mDevice;
    private QueueManager mQueueManager;
    private WaitDialogFragment mWaitDialog;
    /**
     * An empty value means the USB root.
     */
    private String path = "";
    private ArrayList<USBBrowseContent> usbBrowseContents;

    private ImageButton btnBack;
    private ImageButton btnPlaying;
    private CheckBox checkBox;
    private View titleDividerLine3;
    private TextView txtTitle;
    private Button btnStartImport;
    private ListView listView;
    private STG30ImportFromUSBAdapter adapter;
    /**
     * Selection flags parallel to usbBrowseContents by index; the same list is handed to the
     * adapter.
     */
    public ArrayList<Boolean> selects;
    /**
     * True from the start of a browse request until its result is handled, which stops the adapter
     * from asking for another page meanwhile.
     */
    public boolean isBrowse;

    /**
     * Set by any scroll state change and cleared by the adapter when it requests a page.
     */
    public boolean isScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state the fragment removes itself rather than rebuilding, and
        // it leaves its other fields unset.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
        if (args.containsKey(ARG_PATH)) {
            path = args.getString(ARG_PATH);
        }

        // The stored argument value may be null, so it is normalised to the root.
        if (path == null) {
            path = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (UiUtils.isTablet(getActivity())) {
            return inflater.inflate(R.layout.fragment_st_g30_import_from_usb, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_st_g30_import_from_usb_phone, container, false);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        txtTitle = (TextView) rootView.findViewById(R.id.title_text);
        btnBack = (ImageButton) rootView.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        if (!UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(rootView, R.color.white_phone_background_title);

            btnPlaying = (ImageButton) rootView.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            rootView.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(rootView, R.color.white_tablet_background_select);
        }

        btnStartImport = (Button) rootView.findViewById(R.id.btnStartImport);
        btnStartImport.setOnClickListener(this);

        // The title shows the last path segment, so "Music/Rock" gives "Rock"; at the root the
        // layout's own title stays.
        if (path != null && !path.isEmpty()) {
            String[] arr = path.split("/");
            txtTitle.setText(arr[arr.length - 1]);
        }

        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        checkBox.setOnClickListener(this);

        titleDividerLine3 = rootView.findViewById(R.id.title_divider_line3);

        if (path != null && !path.isEmpty()) {
            checkBox.setText(getString(R.string.stg30_import_folder));
        }

        // Both lists must exist before the first request, because the callback appends to them.
        usbBrowseContents = new ArrayList<>();
        selects = new ArrayList<>();

        listView = (ListView) rootView.findViewById(R.id.content_list);

        // Example: the path "Music" is requested as "./Music" starting at entry 0.
        getUSBBrowseContent(DEFAULT_PATH + path, 0);
    }

    public void setStateCheckBox(boolean b) {
        checkBox.setChecked(b);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.back_button:
                if (!UiUtils.isEnabledClick(500)) return;
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                if (!UiUtils.isEnabledClick(500)) return;
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            case R.id.btnStartImport:
                USBBrowseContent usbBrowseContent = null;
                String path = null;

                if (!UiUtils.isEnabledClick(500)) return;

                // A checked folder box imports the current folder itself, with no single entry.
                if (checkBox.isChecked()) {
                    usbBrowseContent = null;
                    path = this.path;
                } else if (usbBrowseContents != null && usbBrowseContents.size() > 0) {
                    if (selects == null) return;
                    // Takes the first selected entry with a non-empty name, for example "Music"
                    // and "a.mp3" give "Music/a.mp3", while at the root the name alone is used.
                    for (int i = 0; i < selects.size(); i++) {
                        if (usbBrowseContents.get(i).getName() != null && !usbBrowseContents.get(i).getName().isEmpty() && selects.get(i)) {
                            usbBrowseContent = usbBrowseContents.get(i);
                            path = this.path != null && !this.path.isEmpty() ? this.path + "/" + usbBrowseContents.get(i).getName() : this.path + usbBrowseContents.get(i).getName();
                            break;
                        }
                    }
                }

                // A null path means nothing was chosen, so no dialog opens.
                if (path != null) {
                    ImportStartDialog importStartDialog = new ImportStartDialog();
                    importStartDialog.init(getActivity(), mDevice, usbBrowseContent, DEFAULT_PATH + path);
                    importStartDialog.show(getFragmentManager(), null);
                }

                break;
            case R.id.checkBox:
                // Toggling the folder box drops any single-entry selection.
                if (selects == null) return;
                for (int i = 0; i < selects.size(); i++) {
                    selects.set(i, false);
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a wait dialog, sends a browse request for the folder starting at entry resume_pos, and
     * handles the reply in the callback. The first page uses 0, and later pages use the number of
     * rows already loaded.
     */
    public void getUSBBrowseContent(String path, int resume_pos) {
        isBrowse = true;
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);
        UpnpDevice currentDevice = mDevice;
        // Created on the calling thread, so the posted runnables update views on that thread.
        final Handler handler = new Handler();
        G30Callback.G30CallbackResponse_USBBrowseContent callback = new G30Callback.G30CallbackResponse_USBBrowseContent() {
            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_USBBrowseContent> mResult) {
                // The wait dialog is dismissed 350 ms after any reply, including a failed one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }
                }, 350);

                // A failed request comes back as null, its error already shown by G30DeviceManager.
                if (mResult == null) {
                    isBrowse = false;
                    return;
                }
                Pair<G30ErrorResponse, Object> errorResult = new Pair<>(mResult.first, mResult.second);
                if (getActivity() == null || G30ErrorHandler.getInstance(getActivity(), errorResult).getErrorMessage() != null) {
                    String errMessage = G30ErrorHandler.getInstance(getActivity()).errMessageImport(mResult.second.getResult(), mDevice);
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                    isBrowse = false;
                    return;
                } else if (mResult.first != null && mResult.first.isError()) {
                    isBrowse = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkBox.setVisibility(View.GONE);
                            titleDividerLine3.setVisibility(View.GONE);
                        }
                    });
                    if (getActivity() == null) {
                        isBrowse = false;
                        return;
                    }
                    String errMessage = G30ErrorHandler.getInstance(getActivity()).errMessageImport(mResult.second.getResult(), mDevice);
                    STG30Util.onShowErrorMessage(getActivity(), errMessage);
                    return;
                } else if (mResult.second == null) {
                    isBrowse = false;
                    return;
                }

                final G30Response_USBBrowseContent response_usbBrowseContent = mResult.second;

                // Each appended item gets one false flag, which keeps both lists the same length.
                // An empty page only resets isBrowse.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isBrowse = false;
                        ArrayList<USBBrowseContent> content = response_usbBrowseContent.getUsbBrowseContents();
                        if (content != null && content.size() != 0) {
                            if (usbBrowseContents != null) {
                                usbBrowseContents.addAll(content);
                                for (int i = 0; i < content.size(); i++) {
                                    selects.add(false);
                                }
                            }
                            setAdapter();
                            if (usbBrowseContents != null && usbBrowseContents.size() > 0) {
                                checkBox.setVisibility(View.VISIBLE);
                                titleDividerLine3.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "ctrl");
        params.put("type", "usb_import");
        params.put("action", "browse_content");
        params.put("resume_pos", String.valueOf(resume_pos));

        List<String> value = new ArrayList<>();
        value.add(path);
        // The path goes in as a one-element list under "path.bin".
        params.put("path.bin", value);

        G30DeviceManager.getInstance().getUSBBrowseContent(currentDevice, params, callback);
    }

    /**
     * Set adapter for listView import from usb.
     */
    private void setAdapter() {
        // The adapter is built once, because it holds the same list objects; later pages only need
        // a refresh.
        if (adapter == null) {
            adapter = new STG30ImportFromUSBAdapter(getActivity(), this, mDevice, path, usbBrowseContents, selects);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            listView.setOnScrollListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirming the dialog closes this fragment.
     */
    @Override
    public void clickOKButton() {
        FragmentUtil.removeFragment(getActivity(), this);
    }

    @Override
    public void clickCancelButton() {

    }

    /**
     * Every state change, including a return to idle, counts as a scroll for paging.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScroll = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
