/*
 * Shows an album-art image for confirmation and passes it back through Callbacks.showAlbumArt,
 * together with an apply-all flag. The image is the bitmap given to the constructor; if there is
 * none, Glide loads the "arg_link" argument. Complete hands the bitmap over at once when the
 * switch is off; when it is on, a confirmation dialog appears and clickOKButton hands it over.
 * Cancel and back close the fragment without calling back. Tablet and phone use different layouts,
 * and only the phone layout wires up the playing and back buttons.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class STG30ImagePreviewFragment extends BaseFragment implements View.OnClickListener, BaseDialog.Callbacks, CompoundButton.OnCheckedChangeListener {
    private QueueManager mQueueManager;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private Button btnCancel, btnComplete;
    private ImageView imageView;
    private String link;
    private Bitmap bitmap;
    private Callbacks callbacks;
    private Content content;
    private String folderApplyAll;
    private Switch switchApplyAllTune;
    private TextView txtApply;
    private TextView txtMesage;
    private boolean isNotAllFolder;

    /**
     * isNotAllFolder is unboxed on assignment, so it must not be null. These fields live only in
     * the instance, which is why onCreate removes a restored fragment.
     */
    public STG30ImagePreviewFragment(Callbacks callbacks, Bitmap bitmap, Content content,Boolean isNotAllFolder) {
        this.callbacks = callbacks;
        this.bitmap = bitmap;
        this.content = content;
        this.isNotAllFolder = isNotAllFolder;
    }

    /**
     * Leaves callbacks, bitmap and content unset, so the image can come only from the "arg_link"
     * argument.
     */
    public STG30ImagePreviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost the constructor's fields, so it removes itself.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            mQueueManager = QueueManager.getInstance();
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            // link is used only when no bitmap was passed in.
            if (bundle.containsKey("arg_link"))
                link = getArguments().getString("arg_link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return UiUtils.isTablet(getActivity()) ? inflater.inflate(R.layout.fragment_st_g30_image_preview, container, false)
                : inflater.inflate(R.layout.fragment_st_g30_image_preview_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Playing and back buttons and the title exist only in the phone layout; on a tablet
        // btnPlaying and btnBack stay null. The phone title is set only when content is non-null.
        if (!UiUtils.isTablet(getActivity())) {
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            btnBack = (ImageButton) view.findViewById(R.id.back_button);
            btnBack.setOnClickListener(this);
            View leftLine = view.findViewById(R.id.left_gray_line);
            leftLine.setVisibility(View.GONE);
            TextView title = (TextView) view.findViewById(R.id.title_text);
            if (title != null && content != null) {
                title.setText(content.getAlbum());
            }
        }
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);
        txtMesage = (TextView) view.findViewById(R.id.txtMesage);
        txtApply = (TextView) view.findViewById(R.id.txtApplyAll);
        // folderApplyAll must be set through setFolderApplyAll before this point.
        txtMesage.setText(folderApplyAll);

        switchApplyAllTune = (Switch)view.findViewById(R.id.switchApplyAllTune) ;
        switchApplyAllTune.setOnCheckedChangeListener(this);
        switchApplyAllTune.setText(getString(R.string.off));
        // When isNotAllFolder is false, both the switch and its label are hidden, so the switch
        // stays off and Complete calls back directly.
        if(!isNotAllFolder){
            switchApplyAllTune.setVisibility(View.GONE);
            txtApply.setVisibility(View.GONE);
        }

        imageView = (ImageView) view.findViewById(R.id.imageView);
        // A passed-in bitmap takes precedence. Otherwise Glide loads the link with
        // DiskCacheStrategy.NONE, so nothing is written to the disk cache.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            Glide.with(getActivity()).load(link).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L))
            return;
        switch (v.getId()) {
            case R.id.btnComplete:
                // With the switch on, the dialog's OK leads to clickOKButton. With it off, the
                // callback gets false as the apply-all flag and the fragment closes.
                if (switchApplyAllTune.isChecked()) {
                    BaseDialog baseDialog = new BaseDialog(getActivity(), getString(R.string.stg30_aart_msgconfirm), this);
                    baseDialog.show(getFragmentManager(), null);
                }
                else {
                    callbacks.showAlbumArt(bitmap,switchApplyAllTune.isChecked());
                    FragmentUtil.removeFragment(getActivity(), this);
                }
                break;
            // Cancel and back both close the fragment without notifying callbacks.
            case R.id.btnCancel:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            // This button is wired only in the phone layout.
            case R.id.playing_button:
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty() && getActivity() instanceof SelectSongActivity)
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                break;
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
        }
    }

    @Override
    public void clickOKButton() {
        // Passes the switch's current state, which is normally true here because the dialog opens
        // only when the switch is on.
        callbacks.showAlbumArt(bitmap,switchApplyAllTune.isChecked());
        FragmentUtil.removeFragment(getActivity(), this);
    }

    @Override
    public void clickCancelButton() {

    }

    public interface Callbacks {
        void showAlbumArt(Bitmap bitmap,boolean isApplyAll);
    }

    public String getFolderApplyAll() {
        return folderApplyAll;
    }

    public void setFolderApplyAll(String folderApplyAll) {
        this.folderApplyAll = folderApplyAll;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the toggle to STG30DisplaySettingUtility, then sets the switch label to on or
        // off.
        STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
        if(isChecked){
            switchApplyAllTune.setText(getString(R.string.on));
        }else {
            switchApplyAllTune.setText(getString(R.string.off));
        }
    }
}
