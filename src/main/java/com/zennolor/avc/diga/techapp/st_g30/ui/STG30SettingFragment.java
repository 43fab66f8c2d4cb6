/*
 * Shows a settings list for a UPnP device handed in through the fragment arguments, with a title
 * bar holding back and now-playing buttons. onCreate reads the device, onViewCreated binds and
 * styles the views for tablet or phone and loads the setting items, and onResume builds or
 * refreshes the list adapter. When no device is given, the title bar still works but the list gets
 * no adapter. Clicks either close the fragment or open the playing screen through the host
 * activity.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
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
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

public class STG30SettingFragment extends BaseFragment implements View.OnClickListener
{
    private TextView txtTitle;
    private ImageButton btnPlaying, btnBack;
    /**
     * Stays null when the arguments lack "arg_device" or the fragment is being restored, which
     * turns off item loading and the adapter.
     */
    private UpnpDevice mDevice;
    /**
     * Filled in onViewCreated only when mDevice is set, then handed to the adapter.
     */
    private List<STG30SettingContent.STG30SettingItem> settingItems;
    private ListView listView;
    /**
     * Created once and reused, so later resumes only ask it to redraw.
     */
    private STG30SettingAdapter adapter;
    private QueueManager mQueueManager;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // restored from saved state: drop this fragment
            getFragmentManager().beginTransaction().remove(this).commit();
            // Returning here leaves mDevice and mQueueManager null, so nothing else in the
            // fragment acts on the device.
            return;
        }
        mQueueManager = QueueManager.getInstance();
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            return;
        }
        // The key must match the one the caller used when building the arguments.
        if (bundle.containsKey("arg_device"))
        {
            mDevice = (UpnpDevice) getArguments().getSerializable(
                    "arg_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_st_g30_setting_phone, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.txtTitle = (TextView) view.findViewById(R.id.title_text);
        this.btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        this.btnPlaying.setOnClickListener(this);
        this.btnBack = (ImageButton) view.findViewById(R.id.back_button);
        this.btnBack.setOnClickListener(this);
        BackgroundColorUtility.SetColor(this,txtTitle, R.color.white_theme_text_color);
        // On tablets the now-playing button, the empty view, the second divider and the
        // now-playing text are hidden. On phones the now-playing button gets a right-cursor image
        // and only the left gray line is hidden.
        if (UiUtils.isTablet(getActivity())){
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
        }else{
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            BackgroundColorUtility.SetResource(this, btnPlaying, R.drawable.button_cursor_right,true);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        }
        this.listView = (ListView) view.findViewById(R.id.content_list);
        if (mDevice == null)
        {
            // listView has been bound but gets no adapter; setAdapter makes the same null check
            // later.
            return;
        }
        // This static field is set before getItems is called, and being static it is shared by
        // every user of STG30SettingContent.
        STG30SettingContent.isJP = mDevice.isJP;
        this.settingItems = STG30SettingContent.getItems();
    }

    private void adjustTitleLayout(TextView title)
    {
        // The cast assumes the title sits inside a RelativeLayout. Adding LEFT_OF keeps the
        // title's right edge from running into the chosen view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (UiUtils.isTablet(getActivity()))
        {     // TABLET
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        }
        else
        { // PHONE
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    private void setAdapter() {
        if (mDevice == null) {
            return;
        }
        // On the first resume the adapter is built and also set as the item click listener, so it
        // handles row taps. On later resumes the data is only redrawn.
        if(adapter == null) {
            adapter = new STG30SettingAdapter(getActivity(), this, mDevice, settingItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs each time the fragment comes back to the foreground, so the list reflects any
        // change made while it was hidden.
        setAdapter();
    }

    @Override
    public void onClick(View v)
    {
        // Drops clicks that come within 500 ms of an earlier one, so a double tap cannot remove
        // the fragment twice or open two screens.
        if(!UiUtils.isEnabledClick(500L)) return;
        int id = v.getId();
        switch(id) {
            case R.id.back_button:
                // Back to previous screen
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Nothing happens unless the queue holds at least one item and the host is a
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty())
                {
                    if (getActivity() instanceof SelectSongActivity)
                    {
                        ((SelectSongActivity)getActivity()).startPlayingActivity();
                    }
                }
                break;
        }
    }

}
