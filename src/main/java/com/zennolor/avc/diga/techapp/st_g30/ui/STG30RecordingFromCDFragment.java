/*
 * Shows a list of CD albums taken from the fragment arguments and sends a tapped album to one of
 * three places: an album-selection listener, a track-info listener, or a newly started ripping
 * fragment that reports back through this class's ripping callbacks. onCreate reads the device,
 * album list and CDDB flags from the arguments, and onViewCreated builds the list on albumInfos.
 * updateAlbumList later refills that same list in place. The back button either removes this
 * fragment (CDDB modes) or goes to the main fragment, and the playing button opens the playing
 * screen only when the queue holds content.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SelectAlbumAdapter;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;

public class STG30RecordingFromCDFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, STG30CDRippingFragment.Callbacks {

    /**
     * Receives the first track of the tapped album when the fragment runs in CDDB track-info mode
     * and no album listener is set.
     */
    public interface Callbacks {
        void updateTrackInfo(G30Response_RipingCD_TrackInfo trackInfo);
    }

    /**
     * Receives the tapped album. When it is set, it takes priority over both other branches in
     * onItemClick.
     */
    public interface CallbacksAlbums {
        void selectedAlbum(AlbumInfo albumInfo);
    }

    protected G30Response_RipingCD_AlbumList albumList;

    private TextView txtTitle;
    private ImageButton btnPlaying;
    private ImageButton btnBack;
    private TextView txtMessage;

    private ListView listView;

    /**
     * Both flags come only from the arguments. Together they decide what the back button does, and
     * isCDDBTrackInfo also selects the track-info branch in onItemClick.
     */
    private boolean isCDDB;
    private boolean isCDDBTrackInfo;

    private Callbacks callbacks;
    private CallbacksAlbums callbacksAlbum;

    private int type;

    public final static int TYPE_RECORDING = 1;
    public final static int TYPE_CDDB = 2;

    private ArrayList<AlbumInfo> albumInfos;
    private ArrayAdapter<AlbumInfo> adapter;

    private UpnpDevice mDevice = null;
    private QueueManager mQueueManager;

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the fragment removes itself and returns before reading
        // any arguments. mQueueManager then stays null, which the playing-button check allows for,
        // and albumList stays null, so the list starts empty.
        if (savedInstanceState != null) {
            // Restored from saved state: remove this fragment
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
        Bundle args = getArguments();
        // With no arguments the defaults stay in place: no device, no album list and both CDDB
        // flags false, so a tap starts the ripping fragment with a null device.
        if (args == null) {
            return;
        }
        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }
        if (args.containsKey("arg_album_list")) {
            albumList = (G30Response_RipingCD_AlbumList) getArguments().getSerializable("arg_album_list");
        }
        if (args.containsKey("arg_is_cddb")) {
            isCDDB = args.getBoolean("arg_is_cddb");
        }
        if (args.containsKey("arg_is_cddb_track_info")) {
            isCDDBTrackInfo = args.getBoolean("arg_is_cddb_track_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_st_g30_recording_from_cd_phone, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Find views and set the result

        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.content_list);

        BackgroundColorUtility.SetColor(txtTitle, R.color.white_theme_text_color);

        // On a tablet the title is re-anchored and the now-playing controls and spacer are hidden.
        // On a phone only the left gray line is hidden.
        if (UiUtils.isTablet(getActivity())) { // tablet layout
            adjustTitleLayout(txtTitle);
            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);

            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
            BackgroundColorUtility.SetColor(listView, R.color.white_tablet_background_select);
        } else { // phone layout
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);

            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            BackgroundColorUtility.SetColor(listView, R.color.white_phone_background_title);
        }

        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        BackgroundColorUtility.SetColor(txtMessage, R.color.white_theme_text_color);

        // The adapter is built on whichever list albumInfos refers to at this point.
        // updateAlbumList later mutates that same list, so it must keep pointing to it.
        albumInfos = new ArrayList<>();
        if (albumList != null) {
            albumInfos = albumList.getAlbumList();
        }
        adapter = new SelectAlbumAdapter(getActivity(), albumInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    /**
     * Sets the title's right edge to sit left of a view that depends on the device type, so the
     * title does not run under the buttons beside it.
     */
    private void adjustTitleLayout(TextView v) {
        // Adjust title layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore rapid repeated clicks
        if (!UiUtils.isEnabledClick(500)){
            return;
        }
        switch (view.getId()) {
            case R.id.back_button:
                // In either CDDB mode this screen was opened on top of another, so it only removes
                // itself. Otherwise it goes back to the main fragment.
                if (isCDDB || isCDDBTrackInfo) {
                    FragmentUtil.removeFragment(getActivity(), this);
                } else {
                    FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
                }
                break;
            case R.id.playing_button:
                // Nothing happens unless the queue manager exists, its content list is non-empty
                // and the host is a SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()){
                    if (getActivity() instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ignore rapid repeated clicks
        if (!UiUtils.isEnabledClick(500)){
            return;
        }
        AlbumInfo albumInfo = (AlbumInfo) adapterView.getItemAtPosition(position);

        // Each branch removes this fragment first and then hands the album on.
        if (callbacksAlbum != null){
            FragmentUtil.removeFragment(getActivity(), this);
            callbacksAlbum.selectedAlbum(albumInfo);
        } else if (isCDDBTrackInfo) {
            FragmentUtil.removeFragment(getActivity(), this);
            // Only the first track of the album is passed on. With a null or empty track array,
            // the fragment is still removed but no callback is made.
            if (callbacks != null && albumInfo.getTrackArray() != null && albumInfo.getTrackArray().size() > 0) {
                callbacks.updateTrackInfo(albumInfo.getTrackArray().get(0));
            }
        } else {
            // The activity is read once before removal and reused for startFragment, so both calls
            // act on the same activity.
            Activity activity = getActivity();
            FragmentUtil.removeFragment(activity, this);
            STG30CDRippingFragment cdRippingFragment = new STG30CDRippingFragment();
            // Registers this instance as the ripping fragment's Callbacks, so its openCD and
            // updateAlbumList calls come back here. The album travels in the arguments under
            // "arg_album_info".
            cdRippingFragment.setCallbacks(this);
            Bundle args = new Bundle();
            args.putSerializable("arg_album_info", albumInfo);
            cdRippingFragment.setArguments(args);
            FragmentUtil.startFragment(activity, cdRippingFragment, mDevice, null);

        }


    }

    @Override
    public void openCD(boolean reload) {
        // Only a reload request closes this screen. A false value leaves it in place.
        if (reload) {
            FragmentUtil.removeFragment(getActivity(), this);
        }
    }

    @Override
    public void updateAlbumList(G30Response_RipingCD_AlbumList albumList) {
        // Needs onViewCreated to have run first, since albumInfos and adapter are created there.
        // Example: a list showing 3 albums given a response with 2 is cleared, refilled with those
        // 2, and the adapter redraws to show 2 rows.
        albumInfos.clear();
        for (AlbumInfo albumInfo : albumList.getAlbumList()) {
            albumInfos.add(albumInfo);
        }
        adapter.notifyDataSetChanged();
    }

    public CallbacksAlbums getCallbacksAlbum() {
        return callbacksAlbum;
    }

    public void setCallbacksAlbum(CallbacksAlbums callbacksAlbum) {
        this.callbacksAlbum = callbacksAlbum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
