/*
 * Lets the user change one tag of a music item on a UPnP device, then updates the local copies.
 * init must run before the view is built, because onViewCreated reads the key, value and content
 * it stores. Pressing Done on the keyboard does one of two things: it sends a single edit for the
 * shown content, or, when the apply-all switch is on, it asks for confirmation so that
 * clickOKButton can walk the contents list from index 0. Each edit is sent through
 * G30DeviceManager; each error-free response replaces matching items in content and contents and,
 * in apply-all mode, sends the next item. When the view is destroyed, the list and content go back
 * through Callbacks unless the back button cleared them.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30EditTagFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, BaseDialog.Callbacks, CompoundButton.OnCheckedChangeListener {
    private EditText edtValue;
    private TextView txtTitle, txtKey, txtMesage;
    private ImageButton btnPlaying;
    private Button btnBack;
    private UpnpDevice mDevice;
    private String key, value;
    private boolean isNotAllFolder;
    private WaitDialogFragment mWaitDialog;
    private List<Content> contents;
    private Content content;
    private Callbacks callbacks;
    private QueueManager mQueueManager;
    private String folderApplyAll;
    private Switch switchApplyAllTune;
    /**
     * Read in onCreateView with getBoolean, so a missing argument counts as false and the
     * apply-all switch stays hidden.
     */
    public static final String ARGUMENT_IS_NOT_ALL_FOLDER = "IS_NOT_ALL_FOLDER";
    /**
     * The contents list is kept by reference, so a successful edit replaces its entries in place
     * and the caller's list changes too. content is a new Content built from the argument, and
     * later updates reassign this field, not the caller's object.
     */
    public void init(Callbacks callbacks, List<Content> contents, Content content, String key, String value) {
        this.callbacks = callbacks;
        this.contents = contents;
        this.content = new Content(content);
        this.key = key;
        this.value = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set by init are plain instance fields that nothing here puts in a bundle, so a
        // restored instance removes itself instead of running without them.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            mQueueManager = QueueManager.getInstance();
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            // Without "arg_device", mDevice stays null, and editTag then removes the fragment
            // without sending anything.
            if (bundle.containsKey("arg_device"))
                mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_st_g30_edit_tag_phone, container, false);
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            isNotAllFolder = bundle.getBoolean(ARGUMENT_IS_NOT_ALL_FOLDER);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (Button) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        if (UiUtils.isTablet(getActivity())) {
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            View emptyView = view.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.GONE);
            View titleDivider = view.findViewById(R.id.title_divider_line2);
            titleDivider.setVisibility(View.GONE);
            TextView nowPlaying = (TextView) view.findViewById(R.id.now_playing_text);
            nowPlaying.setVisibility(View.GONE);
        } else {
            View leftLine = view.findViewById(R.id.left_gray_line);
            leftLine.setVisibility(View.GONE);
        }
        txtMesage = (TextView) view.findViewById(R.id.txtMesage);
        // folderApplyAll must be set through setFolderApplyAll before the view is created. The
        // title and message are filled only when content has an album.
        if (content != null && content.getAlbum() != null) {

            txtTitle.setText(content.getAlbum());

            // The select-all hint is appended only when the key allows apply-all and
            // isNotAllFolder is true; otherwise the message is the folder text alone.
            if(isAllowApplyAll(key)){
                if(isNotAllFolder)
                    txtMesage.setText(folderApplyAll+"\n"+getString(R.string.stg30_edit_msgselectall));
                else
                    txtMesage.setText(folderApplyAll);
            }else {
                txtMesage.setText(folderApplyAll);
            }
        }

        txtKey = (TextView) view.findViewById(R.id.txtKey);
        edtValue = (EditText) view.findViewById(R.id.edtValue);
        // Track number and year accept digits only; every other key keeps the layout's default
        // input type.
        if(key!=null&&(key.equals(getString(R.string.stg30_info_trackno))||key.equals(getString(R.string.stg30_info_year)))) {
            edtValue.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            edtValue.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        }
        edtValue.setOnEditorActionListener(this);
        switchApplyAllTune = (Switch)view.findViewById(R.id.switchApplyAllTune) ;
        switchApplyAllTune.setOnCheckedChangeListener(this);
        switchApplyAllTune.setText(getString(R.string.off));
        // The switch stays visible only when both checks pass. For example, a genre key with
        // isNotAllFolder true shows it; a year key, or isNotAllFolder false, hides it.
        if(!isAllowApplyAll(key))
            switchApplyAllTune.setVisibility(View.GONE);
        if(!isNotAllFolder)
            switchApplyAllTune.setVisibility(View.GONE);
        if (key != null)
            txtKey.setText(key);
        if (value != null)
            edtValue.setText(value);

    }



    /**
     * Only called on a tablet here, so the rule anchors the title to the left of
     * back_button_mirror.
     */
    private void adjustTitleLayout(TextView title) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    /**
     * This runs whenever the view goes away, including after a failed edit, because every exit
     * path goes through removeFragment. Only the back button prevents the report, by nulling
     * callbacks first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callbacks != null)
            callbacks.editSuccessedPhone(contents,content);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when UiUtils.isEnabledClick(500L) returns false.
        if (!UiUtils.isEnabledClick(500L))
            return;
        switch (v.getId()) {
            case R.id.back_button:
                // Cleared before removal so that onDestroyView does not report the contents back.
                callbacks = null;
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue has items and the host is
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity)
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done with non-empty text starts an edit. Returning false leaves the action to the
        // editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && !edtValue.getText().toString().equals("")) {
            if(switchApplyAllTune.isChecked()) {
                // BaseDialog reports the OK press back through clickOKButton, which starts the
                // apply-all run.
                BaseDialog baseDialog = new BaseDialog(getActivity(), getString(R.string.stg30_edit_msgconfirm), this);
                baseDialog.show(getFragmentManager(), null);
            }else {
                // A single edit uses the device manager's standard timeout and targets only the
                // content snapshot taken in init.
                mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                mWaitDialog.show(getFragmentManager(), null);
                editTag(mDevice, 0, content);
            }
        }
        return false;
    }

    /**
     * Builds an ordered command map with cmd=ctrl, type=content_edit and action=tag_edit, adds the
     * item's path and one tag, and sends it. index is the item's position in contents during an
     * apply-all run; for a single edit it is 0.
     */
    private void editTag(UpnpDevice mDevice, final int index, final Content c) {
        Log.i("edit tag", "edit " + index);
        if (mDevice != null && getActivity() != null) {
            Map<String, Object> options = new LinkedHashMap<String, Object>();
            options.put("cmd", "ctrl");
            options.put("type", "content_edit");
            options.put("action", "tag_edit");

            List<String> pathList = new ArrayList<>();
            // The path list holds the first resource URL, or stays empty when the item has none.
            if (c.getResList() != null && c.getResList().size() > 0 && c.getResList().get(0) != null && c.getResList().get(0).getUrl() != null)
                pathList.add(c.getResList().get(0).getUrl());

            options.put("content.path", pathList);

            // The text is read again on every call, so each item in an apply-all run gets the same
            // value.
            String valueEdt = edtValue.getText().toString();
            List<String> valuesList = new ArrayList<>();
            valuesList.add(valueEdt);
            final Content contentEdit = new Content(c);
            // Exactly one field is set, chosen by matching key against the localized labels. A key
            // matching none sends the command with no tag field and changes nothing locally. The
            // setters change only the snapshot, which is stored after the device accepts the edit.
            if (key.equals(getString(R.string.stg30_name_title))) {
                options.put("title", valuesList);
                contentEdit.setTitle(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_name_artist))) {
                options.put("artist", valuesList);
                contentEdit.setTrackArtist(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_name_album))) {
                options.put("album_title", valuesList);
                contentEdit.setAlbum(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_info_albumartist))) {
                options.put("album_artist", valuesList);
                contentEdit.setArtist(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_info_trackno))) {
                options.put("id", valuesList);
                contentEdit.setOriginalTrackNumber(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_infro_genre))) {
                options.put("genre", valuesList);
                contentEdit.setGenre(valueEdt);
            }
            else if (key.equals(getString(R.string.stg30_info_year))) {
                options.put("year", valuesList);
                contentEdit.setYear(valueEdt);
            }

            G30DeviceManager.getInstance().editTag(mDevice, options, null, new G30Callback.G30CallbackResponse_ProgressStatus() {
                @Override
                public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> responseObjectPair) {
                    // A null response closes the wait dialog but leaves the fragment open and
                    // stops any apply-all run.
                    if (responseObjectPair == null) {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                        return;
                    }

                    // The pair is re-wrapped as a raw Pair for G30ErrorHandler.
                    Pair responseObject = new Pair<>(responseObjectPair.first, responseObjectPair.second);
                    G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(getActivity(), responseObject);
                    // On error, the fragment is removed and the failure dialog is shown. In an
                    // apply-all run, items edited before the error keep their local updates and
                    // later ones are not sent.
                    if (errorHandler.getErrorMessage() != null) {
                        dismissWaitDialog(false);
                        String msg = getActivity().getString(R.string.stg30_edit_fail);
                        new SimpleDialog(getActivity(), msg, null).show(getFragmentManager(), null);
                        return;
                    }

                    // Local state and the next request are handled on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // During an apply-all run, content is replaced only when the edited
                            // item is the one shown.
                            if (content.getContentId().equals(contentEdit.getContentId())) {
                                content = new Content(contentEdit);
                            }
                            // Every entry with the same content ID is replaced by the same
                            // contentEdit object.
                            for (int i = 0; i < contents.size(); i++) {
                                if (contents.get(i).getContentId().equals(contentEdit.getContentId())) {
                                    contents.set(i, contentEdit);
                                }
                            }
                            // Apply-all steps through the list one response at a time. With three
                            // contents, responses for indexes 0, 1 and 2 each trigger the next
                            // edit, and after index 2 the dialog closes.
                            if(!switchApplyAllTune.isChecked()) {
                                dismissWaitDialog(true);
                            }else {
                                // Applying to all: edit the next content until the list is done
                                if(index<contents.size()-1)
                                    editTag(mDevice,index+1,contents.get(index+1));
                                else
                                    dismissWaitDialog(true);

                            }
                        }
                    });
                }
            });
        } else {
            // With no device or activity, nothing is sent and the fragment closes.
            dismissWaitDialog(true);
        }
    }

    /**
     * Removing the fragment here also triggers onDestroyView, which reports to callbacks if they
     * are still set.
     */
    private void dismissWaitDialog(boolean isEdit) {
        Log.v("editor","editor: dismissWaitDialog");
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();

        }
        FragmentUtil.removeFragment(getActivity(), this);
    }

    @Override
    public void clickOKButton() {
        // Acts only if the switch is still on and contents is not empty.
        if(switchApplyAllTune.isChecked()){
            if (contents!=null && contents.size()>0)
            {

                // One dialog covers the whole run, with a fixed 216000000L timeout instead of
                // WAITING_DIALOG_TIMEOUT.
                mWaitDialog = WaitDialogFragment.newInstance(false, 216000000L, this);
                mWaitDialog.show(getFragmentManager(), null);
                // The run starts from the first list entry, not from the shown content.
                editTag(mDevice, 0, contents.get(0));
            }
        }
    }

    @Override
    public void clickCancelButton() {

    }

    /**
     * Compares case-insensitively against the localized labels. A null key, title, track number or
     * year returns false; every other key returns true.
     */
    private boolean isAllowApplyAll(String key){
        if(key==null)
            return false;
        else if(key.equalsIgnoreCase(getString(R.string.stg30_name_title)))
            return false;
        else if(key.equalsIgnoreCase(getString(R.string.stg30_info_trackno)))
            return false;
        else if(key.equalsIgnoreCase(getString(R.string.stg30_info_year)))
            return false;
        else return true;


    }

    public interface Callbacks {
        void editSuccessedPhone(List<Content> contents,Content content);
    }

    public String getFolderApplyAll() {
        return folderApplyAll;
    }

    /**
     * Must be called before onViewCreated, which puts this text in the message view.
     */
    public void setFolderApplyAll(String folderApplyAll) {
        this.folderApplyAll = folderApplyAll;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle also forwards the new state to
        // STG30DisplaySettingUtility.TutoDisplaySettingChange, then sets the switch label to on or
        // off.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
        if(isChecked){
            switchApplyAllTune.setText(getString(R.string.on));
        }else {
            switchApplyAllTune.setText(getString(R.string.off));
        }
    }
}
