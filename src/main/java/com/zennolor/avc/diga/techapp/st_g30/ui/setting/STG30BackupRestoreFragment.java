/*
 * Hosts the backup/restore menu screen. onCreate reads the target device from the arguments, and
 * onViewCreated sets up the header for tablet or phone. It then attaches one
 * STG30BackupRestoreAdapter as both the list adapter and the item click listener, so row taps run
 * the adapter's status-check flow. The back button removes this fragment, and the playing button
 * opens the playing screen when the queue has content.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class STG30BackupRestoreFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton         btnPlaying;
    private ImageButton         btnBack;
    private TextView            txtTitle;
    /**
     * Comes from the "arg_device" argument and stays null when that argument is absent; it is
     * passed on to the adapter as is.
     */
    private UpnpDevice          mDevice;
    private QueueManager        mQueueManager;
    private STG30BackupRestoreAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When recreated from saved state, the fragment queues its own removal and skips all
        // setup, leaving mDevice and mQueueManager null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // With no arguments, setup stops here and mDevice stays null.
        if (args == null) {
            return;
        }

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_st_g30_backup_restore_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView)view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton)view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton)view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // On tablets the playing button, empty view, second divider and now-playing label are
        // hidden, and the title is re-anchored; on phones only the left gray line is hidden.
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

        ListView listView = (ListView)view.findViewById(R.id.content_list);
        // The shared static item list is passed, so the menu is always the BACKUP and RESTORING
        // entries in that order.
        adapter = new STG30BackupRestoreAdapter(getActivity(), this, mDevice, STG30BackupRestoreContent.ITEMS);
        listView.setAdapter(adapter);
        // The adapter handles taps itself because it holds the device and runs the status
        // requests.
        listView.setOnItemClickListener(adapter);
}

    /**
     * Tablet時のタイトルtextviewを調節する
     * @param titleText 調節対象のtextview
     */
    private void adjustTitleLayout(TextView titleText) {
        // The cast assumes the title's parent is a RelativeLayout in this layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            // Anchors the title to the left of back_button_mirror.
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);

        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);

        }
    }

    @Override
    public void onClick(View view) {

        // Double Click Check.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        // Taps inside the 500 ms click guard are dropped before this dispatch.
        switch(view.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue exists and is non-empty and the
                // host is a SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager != null
                        && mQueueManager.getContentList() != null
                        && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }
}
