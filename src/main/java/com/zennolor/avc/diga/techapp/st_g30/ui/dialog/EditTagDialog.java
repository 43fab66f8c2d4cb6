/*
 * init supplies the device, the caller's list, a copy of the tapped track, the tag label and its
 * value. Together with the ARGUMENT_IS_NOT_ALL_FOLDER argument, the tag label decides whether the
 * apply-all switch appears. editTag builds one tag_edit request per track and writes the value
 * into that track before sending. On a good reply it stores a copy into the list and the held
 * track, then moves to the next index when apply-all is on. Every path ends in close, and
 * Callbacks hears of it only if callbacks is still set in onDestroyView; Cancel and onCancel clear
 * it first.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tablet editor of one tag of a track, the dialog form of STG30EditTagFragment: DONE on the field
 * sends the new value, to this track or, with the apply-all switch on and after a confirmation, to
 * every track of the list one after the other. When the dialog closes after an edit, the list and
 * the track are reported through Callbacks; Cancel reports nothing.
 */
public class EditTagDialog extends BaseDialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, BaseDialog.Callbacks, CompoundButton.OnCheckedChangeListener {

    /**
     * Boolean argument read in onCreateView; when absent or false, the apply-all switch stays
     * hidden and the select-all hint is not shown.
     */
    public static final String ARGUMENT_IS_NOT_ALL_FOLDER = "IS_NOT_ALL_FOLDER";

    private Activity mActivity;
    private UpnpDevice mDevice;
    private Callbacks callbacks;
    private List<Content> contents;
    private Content content;
    /**
     * key is the localized label of the tag being edited, matched against string resources to pick
     * the request field; value fills the field at start.
     */
    private String key, value;
    /**
     * Header message shown under the album title; set through setFolderApplyAll before the view is
     * created.
     */
    private String folderApplyAll;
    private boolean isNotAllFolder;

    private EditText edtValue;
    private Switch switchApplyAllTune;
    /**
     * Held so every exit path (null reply, error, last track) can dismiss it; null when none is
     * showing.
     */
    private WaitDialogFragment mWaitDialog;

    public interface Callbacks {
        void editSuccessed(List<Content> contents, Content content);
    }

    /**
     * Call before show. The track is copied; the list is edited in place.
     */
    public void init(Activity activity, UpnpDevice device, Callbacks callbacks, List<Content> contents,
            Content content, String key, String value) {
        this.mActivity = activity;
        this.mDevice = device;
        this.callbacks = callbacks;
        this.contents = contents;
        // Copied so a single-track edit changes only this copy until the reply replaces the
        // matching list entry.
        this.content = new Content(content);
        this.key = key;
        this.value = value;
    }

    public void setFolderApplyAll(String folderApplyAll) {
        this.folderApplyAll = folderApplyAll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNotAllFolder = bundle.getBoolean(ARGUMENT_IS_NOT_ALL_FOLDER);
        }
        return inflater.inflate(R.layout.dialog_st_g30_edit_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);

        TextView txtTitle = (TextView) view.findViewById(R.id.title_text);
        TextView txtMesage = (TextView) view.findViewById(R.id.txtMesage);
        // The header is filled only when the track has an album; otherwise the layout's own texts
        // stay.
        if (content != null && content.getAlbum() != null) {
            txtTitle.setText(content.getAlbum());
            // The select-all hint appears under exactly the same condition that keeps the switch
            // below visible.
            if (isAllowApplyAll(key) && isNotAllFolder) {
                txtMesage.setText(folderApplyAll + "\n" + getString(R.string.stg30_edit_msgselectall));
            } else {
                txtMesage.setText(folderApplyAll);
            }
        }

        TextView txtKey = (TextView) view.findViewById(R.id.txtKey);
        edtValue = (EditText) view.findViewById(R.id.edtValue);
        // Track number and year accept digits only.
        if (key != null && (key.equals(getString(R.string.stg30_info_trackno)) || key.equals(getString(R.string.stg30_info_year)))) {
            // setRawInputType brings up the numeric keyboard without changing how the text is
            // shown; the key listener then rejects any character but the ten digits.
            edtValue.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            edtValue.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        edtValue.setOnEditorActionListener(this);

        switchApplyAllTune = (Switch) view.findViewById(R.id.switchApplyAllTune);
        switchApplyAllTune.setOnCheckedChangeListener(this);
        // The label starts at off to match the unchecked switch; onCheckedChanged keeps it in
        // step.
        switchApplyAllTune.setText(getString(R.string.off));
        if (!isAllowApplyAll(key) || !isNotAllFolder) {
            switchApplyAllTune.setVisibility(View.GONE);
        }
        if (key != null) {
            txtKey.setText(key);
        }
        if (value != null) {
            edtValue.setText(value);
        }

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        if (v.getId() == R.id.cancel) {
            // Cleared before dismissing so onDestroyView finds null and reports nothing.
            callbacks = null;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside leaves without an edit, like Cancel.
        callbacks = null;
        super.onCancel(dialog);
    }

    /**
     * Reports the list and the track whenever the dialog goes away after an edit, also after an
     * error, as the phone screen does.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callbacks is null after Cancel, after back or after an earlier report, so each dialog
        // reports at most once.
        if (callbacks != null) {
            callbacks.editSuccessed(contents, content);
            callbacks = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty field sends nothing; returning false lets the keyboard's default DONE handling,
        // such as hiding it, still run.
        if (actionId == EditorInfo.IME_ACTION_DONE && !edtValue.getText().toString().equals("")) {
            if (switchApplyAllTune.isChecked()) {
                new BaseDialog(getActivity(), getString(R.string.stg30_edit_msgconfirm), this)
                        .show(getFragmentManager(), null);
            } else {
                // Single-track edit: index 0 with the held copy; with the switch off, editTag
                // closes after this one reply.
                mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                mWaitDialog.show(getFragmentManager(), null);
                editTag(mDevice, 0, content);
            }
        }
        return false;
    }

    @Override
    public void clickOKButton() {
        // Apply-all starts at the first track of the list.
        if (switchApplyAllTune.isChecked() && contents != null && contents.size() > 0) {
            // With an empty or missing list, OK does nothing and the dialog stays open; otherwise
            // one wait dialog with its own fixed timeout stays up across every track's request.
            mWaitDialog = WaitDialogFragment.newInstance(false, 216000000L, this);
            mWaitDialog.show(getFragmentManager(), null);
            // The held copy, content, is not sent here; it is refreshed only when a reply's
            // content id matches its own.
            editTag(mDevice, 0, contents.get(0));
        }
    }

    @Override
    public void clickCancelButton() {
    }

    /**
     * Sends the tag edit for c and applies the value to c. In apply-all mode the next track is
     * sent once this one succeeded. The first error shows a message and closes the dialog.
     */
    private void editTag(final UpnpDevice device, final int index, final Content c) {
        final Activity activity = getActivity() != null ? getActivity() : mActivity;
        // With no device or host activity nothing can be sent; closing still lets onDestroyView
        // report the unchanged list.
        if (device == null || activity == null) {
            close();
            return;
        }
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        options.put("cmd", "ctrl");
        options.put("type", "content_edit");
        options.put("action", "tag_edit");

        List<String> pathList = new ArrayList<>();
        // Only the first resource's URL names the track to the server; without one, content.path
        // goes as an empty list.
        if (c.getResList() != null && c.getResList().size() > 0 && c.getResList().get(0) != null
                && c.getResList().get(0).getUrl() != null) {
            pathList.add(c.getResList().get(0).getUrl());
        }
        options.put("content.path", pathList);

        String valueEdt = edtValue.getText().toString();
        List<String> valuesList = new ArrayList<>();
        valuesList.add(valueEdt);
        // Keys are compared with localized labels, so the mapping follows the current locale; an
        // unmatched key sends the request with no value field and leaves c unchanged.
        if (key.equals(activity.getString(R.string.stg30_name_title))) {
            options.put("title", valuesList);
            c.setTitle(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_name_artist))) {
            options.put("artist", valuesList);
            c.setTrackArtist(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_name_album))) {
            options.put("album_title", valuesList);
            c.setAlbum(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_info_albumartist))) {
            options.put("album_artist", valuesList);
            c.setArtist(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_info_trackno))) {
            options.put("id", valuesList);
            c.setOriginalTrackNumber(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_infro_genre))) {
            options.put("genre", valuesList);
            c.setGenre(valueEdt);
        } else if (key.equals(activity.getString(R.string.stg30_info_year))) {
            options.put("year", valuesList);
            c.setYear(valueEdt);
        }

        // Snapshot taken after the setter, so the reply handler writes back the edited values even
        // if c changes meanwhile.
        final Content contentEdit = new Content(c);
        G30DeviceManager.getInstance().editTag(device, options, null, new G30Callback.G30CallbackResponse_ProgressStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> responseObjectPair) {
                // A null pair only ends the wait; the dialog stays open and apply-all does not
                // advance, so the remaining tracks are not sent.
                if (responseObjectPair == null) {
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }
                    return;
                }
                Pair responseObject = new Pair<>(responseObjectPair.first, responseObjectPair.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance(activity, responseObject);
                if (errorHandler.getErrorMessage() != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closing first means onDestroyView still reports the list, including
                            // the tracks already edited before this failure.
                            close();
                            new SimpleDialog(activity, activity.getString(R.string.stg30_edit_fail), null)
                                    .show(activity.getFragmentManager(), null);
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The held copy is replaced only when this reply is for its content id;
                        // getContentId must be non-null on it.
                        if (content.getContentId().equals(contentEdit.getContentId())) {
                            content = new Content(contentEdit);
                        }
                        for (int i = 0; i < contents.size(); i++) {
                            // Every entry with the same content id gets the same new copy, so
                            // duplicates in the list are all updated.
                            if (contents.get(i).getContentId().equals(contentEdit.getContentId())) {
                                contents.set(i, contentEdit);
                            }
                        }
                        // Keeping index + 1 below the list size bounds the recursion, and each
                        // next request starts from this UI-thread runnable, one at a time. For
                        // three tracks, the replies for indexes 0 and 1 each start the next
                        // request, and the reply for 2 closes the dialog.
                        if (switchApplyAllTune.isChecked() && index < contents.size() - 1) {
                            editTag(device, index + 1, contents.get(index + 1));
                        } else {
                            // Also reached in single mode, where index 0 is the only request.
                            close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes the wait dialog and this dialog; onDestroyView then reports the edit.
     */
    private void close() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Allowing state loss lets a late reply close the dialog even after the activity saved its
        // state.
        dismissAllowingStateLoss();
    }

    private boolean isAllowApplyAll(String key) {
        if (key == null) {
            return false;
        }
        // Apply-all is refused for title, track number and year; the comparison here ignores case,
        // unlike the exact equals in editTag.
        return !key.equalsIgnoreCase(getString(R.string.stg30_name_title))
                && !key.equalsIgnoreCase(getString(R.string.stg30_info_trackno))
                && !key.equalsIgnoreCase(getString(R.string.stg30_info_year));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
        switchApplyAllTune.setText(getString(isChecked ? R.string.on : R.string.off));
    }
}
