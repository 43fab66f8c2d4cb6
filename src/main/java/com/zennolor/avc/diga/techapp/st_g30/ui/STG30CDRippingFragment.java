/*
 * Shows one CD album on the device and drives ripping it. The album comes from the arguments,
 * either as an AlbumInfo or as a bare id. Album details, cover art, ripping status and encode
 * level are requested through G30DeviceManager, each as a header map with a callback, and UI work
 * is posted back to the UI thread. While isLoop is true, getRippingState re-requests itself so the
 * track list and buttons follow the device. Start goes through checkAlbum, which may ask for
 * confirmation before startRiping. The callbacks share adapter, trackRipStatusInfos,
 * albumInfo/albumID and the isLoop and isRippingStarted flags.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.TrackRipStatusInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.OpenCDDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own click, long-click, OpenCDDialog and BaseDialog listener. The Callbacks field
 * is only stored and returned; no method here calls it.
 */
public class STG30CDRippingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, OpenCDDialog.Callbacks, BaseDialog.Callbacks {
    /**
     * Set to the jacket URL when a get_jacket reply has result "ok", and read right away to start
     * that download.
     */
    protected String contentPath;
    /**
     * Host hooks for tray and album-list events; this class keeps a reference but never invokes
     * them.
     */
    public interface Callbacks {
        void openCD(boolean open);
        void updateAlbumList(G30Response_RipingCD_AlbumList ripingCD_albumList);
    }
    public Callbacks getCallbacks() {
        return callbacks;
    }
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
    private Callbacks callbacks;

    /**
     * Argument keys. When both are present, ARG_ALBUM_INFO wins over "arg_album_id" in
     * onViewCreated.
     */
    public static final String ARG_DEVICE = "arg_device";
    public static final String ARG_ALBUM_INFO = "arg_album_info";
    private UpnpDevice mDevice;

    private QueueManager mQueueManager;

    private ListView listView;
    private TextView txtTitle;
    private ImageButton btnPlaying;
    private STG30CDRippingAdapter adapter;
    private ArrayList<TrackRipStatusInfo> trackRipStatusInfos;
    private ImageView imgAlbumArt;
    private TextView txtAlbumArtist;
    private TextView txtAlbumNumberSong;
    private TextView txtTrackNum;
    private TextView txtDuration;
    private TextView txtCodec;
    private TextView txtAlbumTitle;
    private TextView txtAlbumYear;

    private ImageButton btnBack;
    private ImageButton btnOpenCD;
    private Button btnStop;
    private Button btnStartRipping;
    private Button btnTitleAcquisition;
    private WaitDialogFragment mUsbWaitDialog;
    /**
     * When non-null, its id selects the album for start, for the status match and for the detail
     * and art requests; otherwise albumID is used.
     */
    private AlbumInfo albumInfo;
    private android.view.View dividerLine3;
    /**
     * Encode level from the device setup reply. It is null until getFlaceLevelInfo's reply is
     * handled, and it is sent as is in the start header.
     */
    private String enc_lvl;
    /**
     * Polling gate. It is cleared on destroy view, on "stop" and "complete" statuses and on status
     * errors that carry a result; status callbacks return early while it is false.
     */
    public boolean isLoop = true;
    /**
     * Set once a status reply shows this album ripping. onDestroyView sends a stop only while it
     * is false.
     */
    private boolean isRippingStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance skips argument parsing, so mDevice, albumInfo and albumID stay null
        // for it.
        if (savedInstanceState != null) {
            // Discard a fragment restored from saved state
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Only the phone playing button reads the queue.
        mQueueManager = QueueManager.getInstance();
        Bundle args = getArguments();
        if (args == null)
            return;

        if (args.containsKey(ARG_DEVICE))
            mDevice = (UpnpDevice)getArguments().getSerializable(ARG_DEVICE);

        if (args.containsKey(ARG_ALBUM_INFO))
            albumInfo = (AlbumInfo)getArguments().getSerializable(ARG_ALBUM_INFO);

        // getInt returns ALBUM_ID_DEFAULT if the stored value is not an int, so the sentinel then
        // means "no album".
        if(args.containsKey("arg_album_id"))
            albumID = getArguments().getInt("arg_album_id",  ALBUM_ID_DEFAULT);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablet and phone layouts hold different views. txtAlbumArtist, txtTrackNum, txtDuration,
        // txtCodec and txtAlbumYear are found only on tablet, txtAlbumNumberSong and btnPlaying
        // only on phone.
        if(UiUtils.isTablet(getActivity())){
            return inflater.inflate(R.layout.fragment_st_g30_cd_ripping, container, false);
        }
        else {
            return inflater.inflate(R.layout.fragment_st_g30_cd_ripping_phone, container, false);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView)view.findViewById(R.id.title_text);
        // The playing button exists only in the phone layout, where the left gray line is also
        // hidden.
        if (!UiUtils.isTablet(getActivity())) {
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            view.findViewById(R.id.left_gray_line).setVisibility(android.view.View.GONE);
        }

        // With no album title here, getAlbum later sets the title from the first track's album
        // title instead.
        if(albumInfo != null && albumInfo.getTitleName() != null)
        {
            txtTitle.setText(R.string.stg30_menu_cdrec);
        }

        btnBack = (ImageButton)view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        btnOpenCD = (ImageButton)view.findViewById(R.id.btnOpenCD);
        btnOpenCD.setOnClickListener(this);

        btnStop = (Button)view.findViewById(R.id.btnStop);
        btnStop.setOnClickListener(this);

        btnStartRipping = (Button)view.findViewById(R.id.btnStartRipping);
        btnStartRipping.setOnClickListener(this);

        btnTitleAcquisition = (Button) view.findViewById(R.id.btnTitleAcquisition);
        btnTitleAcquisition.setOnClickListener(this);
        // The title acquisition button starts hidden and is shown only when a status reply says
        // "stop"; onClick has no case for it.
        btnTitleAcquisition.setVisibility(View.INVISIBLE);

        imgAlbumArt = (ImageView)view.findViewById(R.id.album_art);
        // Placeholder art stays until a jacket bitmap arrives.
        BackgroundColorUtility.SetResource(this, imgAlbumArt, R.drawable.ic_music_m, true);

        txtAlbumTitle =(TextView)view.findViewById(R.id.album_title);
        if(UiUtils.isTablet(getActivity())){
            ImageView albumIcon = (ImageView)view.findViewById(R.id.album_icon);
            BackgroundColorUtility.SetResource(this, albumIcon,R.drawable.icn_album, true);

            ImageView artistIcon = (ImageView)view.findViewById(R.id.artist_icon);
            BackgroundColorUtility.SetResource(this, artistIcon,R.drawable.icn_artist, true);

            txtAlbumArtist = (TextView)view.findViewById(R.id.album_artist);
            txtTrackNum = (TextView)view.findViewById(R.id.track_num);
            txtDuration = (TextView)view.findViewById(R.id.duration);
            txtCodec = (TextView)view.findViewById(R.id.codec);

            txtAlbumYear = (TextView)view.findViewById(R.id.album_year);
        }else{
            txtAlbumNumberSong = (TextView)view.findViewById(R.id.album_number_song);
        }
        dividerLine3 = view.findViewById(R.id.title_divider_line3);

        // One list per view, handed to the adapter in getAlbum. Status replies clear and refill
        // this same instance so the adapter sees the changes.
        trackRipStatusInfos = new ArrayList<TrackRipStatusInfo>();
        // First Load Data
        listView = (ListView)view.findViewById(R.id.content_list);
        listView.setOnItemLongClickListener(this);
        if(UiUtils.isTablet(getActivity())){
            // Initial tablet codec label from the stored "encode_level" preference: any value
            // other than -1 gives FLAC, -1 gives WAV. getAlbum and getFlaceLevelInfo may replace
            // it later.
            String codecFormat = GlobalVariable.getIntPreferences(getActivity(), "encode_level") != -1 ? getString(R.string.stg30_flac).toLowerCase() : getString(R.string.stg30_reclevel_wav).toLowerCase();
            txtCodec.setText(codecFormat.toUpperCase(Locale.getDefault()));
        }
        // With only an album id, the screen starts in the "ripping in progress" state: open, title
        // and start are hidden and stop is enabled until a status reply says otherwise. For
        // example, arg_album_id 5 with no album info requests detail and art for 5 and hides
        // start.
        if (albumInfo != null){
            updateData(albumInfo);
        }else if(albumID != null && albumID != ALBUM_ID_DEFAULT){
            getAlbum(mDevice, albumID);
            getAlbumArt(mDevice, albumID);
            btnOpenCD.setVisibility(View.GONE);
            btnTitleAcquisition.setVisibility(View.GONE);
            btnStartRipping.setVisibility(View.GONE);
            setButtonState(btnStop, true);
            isLoop = true;
        }

        // Status polling and the encode level are requested in every case, even when no album
        // source is set.
        getRippingState(mDevice);
        getFlaceLevelInfo(mDevice);

        // The tablet host switches to a single layout while this screen is shown; onDestroyView
        // and clickOKButtonOpenCD switch it back.
        Activity activity = getActivity();
        if (activity instanceof TabletActivity) {
            ((TabletActivity)activity).onlyOneLayout(true);
        }
    }

    /**
     * Fills the header from an AlbumInfo, then requests detail and art by its id; the detail reply
     * may overwrite the counts. Only called with a non-null albumInfo.
     */
    private void updateData(AlbumInfo info)
    {
        // A null track count shows as 0.
        int trackNum = 0;
        if (info != null && info.getTrack_num() != null)
            trackNum = info.getTrack_num();

        // On tablet an empty or null artist shows the unknown-artist string, and the count reads
        // "12 " plus the song label for 12 tracks. On phone the number and the label are joined
        // with no space.
        if(UiUtils.isTablet(getActivity())){
            String artistName = info.getArtist();
            if((artistName == null) || (artistName.isEmpty()==true))
            {
                artistName = getString(R.string.stg30_cdrec_unk_art);
            }
            txtAlbumArtist.setText(artistName);
            txtTrackNum.setText(String.valueOf(trackNum) + " " + getString(R.string.stg30_cddb_song));
        }else{
            txtAlbumNumberSong.setText(trackNum + String.format(getString(R.string.stg30_cddb_song)));
        }

        String albumName = info.getTitleName();
        if((albumName == null) || (albumName.isEmpty()==true))
        {
            albumName = getString(R.string.stg30_cdrec_unk_alb);
        }
        txtAlbumTitle.setText(albumName);

        // An album reporting zero tracks hides the third divider line.
        if(info.getTrack_num()!=null&&info.getTrack_num()==0)
            dividerLine3.setVisibility(android.view.View.INVISIBLE);

        getAlbum(mDevice, info.getId());
        getAlbumArt(mDevice, info.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if (activity instanceof TabletActivity) {
            ((TabletActivity)activity).onlyOneLayout(false);
        }
        // Clearing the flag makes any pending status callback return without requesting again.
        isLoop = false;
        // Leaving the screen sends a stop, with no navigation, unless a status reply has marked
        // this album as ripping; an album already ripping is left running on the device.
        if(!isRippingStarted)
            stopRiping(mDevice, false);
    }

    /**
     * Sentinel for "no album id".
     */
    public static final int ALBUM_ID_DEFAULT = -10000;
    /**
     * Latest get_album reply; each reply replaces it.
     */
    protected G30Response_RipingCD_AlbumDetail ripingCD_AlbumDetail;
    private Integer albumID;
    /**
     * Shows a wait dialog, sends get_album for the id and, on the UI thread, fills codec,
     * duration, year, title, artist and counts from the track array. It then builds the list
     * adapter. A null id returns before any dialog or request.
     */
    private void getAlbum(UpnpDevice device, Integer id)
    {
        if (id == null) {
            return;
        }

        mUsbWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mUsbWaitDialog.show(getFragmentManager(), null);

        // Created on the calling thread (the UI thread, from onViewCreated or updateData), so the
        // delayed dismiss runs there.
        final Handler handler = new Handler();

        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "ctrl");
        headers.put("type", "ripping");
        headers.put("action", "get_album");
        headers.put("id", String.valueOf(id));

        G30DeviceManager.getInstance().getAlbum(device, headers,new G30Callback.G30CallbackResponse_RipingCD_AlbumDetail(){
            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> g30ResponseRipingCDAlbumDetail) {
                // The wait dialog is dismissed 350 ms after the reply, even when the reply is
                // null. The field is shared with setCDTrayOperation and cleared after dismissal.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbWaitDialog != null) {
                            mUsbWaitDialog.dismiss();
                            mUsbWaitDialog = null;
                        }
                    }
                }, 350);
                if(g30ResponseRipingCDAlbumDetail == null)
                    return;
                final G30Response_RipingCD_AlbumDetail albumDetail = g30ResponseRipingCDAlbumDetail.second;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached before this runnable runs.
                        if (getActivity() == null) {
                            return;
                        }
                        ripingCD_AlbumDetail = albumDetail;

                        if(ripingCD_AlbumDetail.getTrackArray() != null && !ripingCD_AlbumDetail.getTrackArray().isEmpty()) {

                        // The codec label follows the first track's format when it has one,
                        // upper-cased in the default locale.
                        if(ripingCD_AlbumDetail.getTrackArray().get(0).getFormat()!= null && !ripingCD_AlbumDetail.getTrackArray().get(0).getFormat().isEmpty())
                            txtCodec.setText(ripingCD_AlbumDetail.getTrackArray().get(0).getFormat().toUpperCase(Locale.getDefault()));
                        // Sums per-track playback times and skips null ones; the sum is multiplied
                        // by 1000 for changeMSecToSeekString. For example, 200, 180 and null give
                        // 380, passed as 380000.
                        long realtimesum = 0;
                        for (G30Response_RipingCD_TrackInfo trackInfo:ripingCD_AlbumDetail.getTrackArray()) {
                            if(trackInfo.getPlaybackTime()==null)
                                continue;
                            realtimesum += trackInfo.getPlaybackTime();
                        }
                        if (UiUtils.isTablet(getActivity())) {
                            txtDuration.setText(Util.changeMSecToSeekString(realtimesum * 1000));
                            txtAlbumYear.setText(ripingCD_AlbumDetail.getTrackArray().get(0).getYear());
                        }
                        // The title and artist come from the first track only when the screen was
                        // opened by id; an AlbumInfo already filled them in updateData.
                        if (albumInfo == null) {
                            String albumName = ripingCD_AlbumDetail.getTrackArray().get(0).getAlbumTitle();
                            String albumArtist = ripingCD_AlbumDetail.getTrackArray().get(0).getAlbumArtist();
                            if((albumName == null) || (albumName.isEmpty()==true))
                            {
                                albumName = getString(R.string.stg30_cdrec_unk_alb);
                            }
                            txtTitle.setText(albumName);
                            txtAlbumTitle.setText(albumName);
                            if (UiUtils.isTablet(getActivity())) {
                                if ((albumArtist == null) || (albumArtist.isEmpty() == true)) {
                                    albumArtist = getString(R.string.stg30_cdrec_unk_art);
                                }
                                txtAlbumArtist.setText(albumArtist);
                            }
                        }
                            // The phone label combines the track count and the total duration. The
                            // tablet label shows the count from the detail, replacing the one from
                            // AlbumInfo.
                            if(!UiUtils.isTablet(getActivity())) {
                                int size = ripingCD_AlbumDetail.getTrackArray().size();
                                txtAlbumNumberSong.setText(size + " " + getString(R.string.stg30_cddb_song) + ", " + String.format(Util.changeMSecToSeekString(realtimesum * 1000)));
                            }else
                                txtTrackNum.setText(ripingCD_AlbumDetail.getTrackArray().size() + " " + getString(R.string.stg30_cddb_song));
                        }

                        // Built after every detail reply, even when the track array is empty. It
                        // shares trackRipStatusInfos, so later status replies update it in place.
                        adapter = new STG30CDRippingAdapter(getActivity(),albumDetail.getTrackArray(), trackRipStatusInfos);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(adapter);
                    }
                });
            }
        });
    }

    /**
     * Sends get_jacket for the album. On result "ok" it downloads the jacket URL on a new thread
     * and shows the bitmap; a missing result, any other result or a failed download leaves the
     * placeholder.
     */
    private void getAlbumArt(UpnpDevice device, int id)
    {
        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "ctrl");
        headers.put("type", "ripping");
        headers.put("action", "get_jacket");
        headers.put("id", String.valueOf(id));

        G30DeviceManager.getInstance().getJacket(device, headers,new G30Callback.G30CallbackResponse_RipingCD_AlbumJacket(){

            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> g30ResponseJacket) {
                if (getActivity() == null) {
                    return;
                }
                final G30Response_RipingCD_AlbumJacket jacket = g30ResponseJacket.second;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if(jacket.getResult() != null){
                            if(jacket.getResult().equals("ok")){
                                contentPath = jacket.getJacketUrl();
                                final String path = contentPath;
                                // The network read runs on its own thread, and View.post delivers
                                // the result to the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Bitmap bitmap = getBitmapFromURL(path);
                                        imgAlbumArt.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(bitmap == null)
                                                    BackgroundColorUtility.SetResource(this, imgAlbumArt, R.drawable.ic_music_m, true);
                                                else
                                                {
                                                    imgAlbumArt.setImageBitmap(bitmap);
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }else
                                BackgroundColorUtility.SetResource(this, imgAlbumArt, R.drawable.ic_music_m, true);
                        }else
                            BackgroundColorUtility.SetResource(this, imgAlbumArt, R.drawable.ic_music_m, true);
                    }
                });
            }
        });
    }

    /**
     * Opens an HTTP connection, decodes the stream with BitmapFactory, then closes the stream and
     * disconnects in finally blocks. An IOException gives null, and decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            // On SDK levels above 9 this replaces the calling thread's StrictMode policy with one
            // that permits everything, so the network read on that thread is not flagged.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }

        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onClick(android.view.View view) {
        // Ignore rapid repeated taps
        if(!UiUtils.isEnabledClick(500)) return;

        switch (view.getId()) {
            case R.id.back_button:
                // Removing the fragment runs onDestroyView, which sends a stop unless ripping has
                // been confirmed.
                FragmentUtil.removeFragment(getActivity(), this);

                break;
            case R.id.btnOpenCD:
                // Sends the tray command; its reply navigates to the main screen.
                setCDTrayOperation(mDevice);
                break;

            case R.id.btnStartRipping:
            {
                // Uses albumInfo's id first, otherwise albumID unless it holds the sentinel. With
                // neither, the tap does nothing.
                if(albumInfo != null)
                    checkAlbum(mDevice,albumInfo.getId());
                else if (albumID != null && albumID != ALBUM_ID_DEFAULT)
                    checkAlbum(mDevice,albumID);
                break;
            }

            case R.id.btnStop:
                // Stops ripping and, after refreshing the status, returns to the main screen.
                stopRiping(mDevice, true);
                break;
            case R.id.playing_button:
                // Only in the phone layout; opens the player only when the queue is non-empty and
                // the host is SelectSongActivity.
                if(mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()
                        && getActivity() instanceof SelectSongActivity){
                    ((SelectSongActivity)getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    /**
     * Asks the device whether the album is already stored before starting. The reply is tested in
     * order: "err_album_exist" (any case) asks to record again and starts on OK; an error flag
     * shows a ripping error; "ok" starts at once; any other result shows a control error.
     */
    private void checkAlbum(final UpnpDevice device, final Integer id){
        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "ctrl");
        headers.put("type", "ripping");
        headers.put("action", "check_album");
        headers.put("id", String.valueOf(id));

        // The dialog is tagged "checkAlbum", the same tag as the re-record confirmation.
        final WaitDialogFragment dialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        dialog.show(getFragmentManager(), "checkAlbum");

        G30DeviceManager.getInstance().checkAlbum(device, headers, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(final Pair<G30ErrorResponse, G30Res_Base> response) {
                // Dismiss wait dialog
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (response == null) {
                    return;
                }

                Pair<G30ErrorResponse, G30Res_Base> pair =new Pair<G30ErrorResponse, G30Res_Base>(response.first, response.second);
                final G30Res_Base res_base = response.second;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The already-exists test comes before the error flag, so that result
                        // prompts instead of showing an error.
                        if(res_base.getResult().equalsIgnoreCase("err_album_exist")){
                            BaseDialog baseDialog = new BaseDialog(getActivity(), getString(R.string.stg30_rec_again), new BaseDialog.Callbacks() {
                                @Override
                                public void clickOKButton() {
                                    startRiping(device,id);
                                }

                                @Override
                                public void clickCancelButton() {

                                }
                            });
                            baseDialog.show(getFragmentManager(), "checkAlbum");
                        }else if(response.first.isError()){
                            String errorData = G30ErrorHandler.getInstance(getActivity()).errMessageRipping(response.second.getResult(), mDevice);
                            STG30Util.onShowErrorMessage(getActivity(), errorData);
                        }else if(res_base.getResult().equals("ok")){
                            startRiping(device,id);
                        }else{
                            String errorData = G30ErrorHandler.getInstance(getActivity()).errMessageRippingCtl(res_base.getResult(), device);
                            STG30Util.onShowErrorMessage(getActivity(), errorData);
                        }
                    }
                });
            }
        });
    }
    /**
     * Sends start with the album id and the current enc_lvl. On success it restarts status
     * polling, and a "ripping" status then hides the start controls. On failure it shows the error
     * handler's message, or a ripping-specific one when the reply has a result.
     */
    private void startRiping(final UpnpDevice device, Integer id)
    {
        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "ctrl");
        headers.put("type", "ripping");
        headers.put("action", "start");
        headers.put("id", String.valueOf(id));
        headers.put("enc_lvl", enc_lvl);

        final WaitDialogFragment dialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        dialog.show(getFragmentManager(), "startRiping");

        G30DeviceManager.getInstance().startRiping(device, headers, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(final Pair<G30ErrorResponse, G30Res_Base> response) {
                dismissWaitDialog(dialog);
                // The error handler builds its message from the whole reply pair; a null message
                // is treated as success.
                if (G30ErrorHandler.getInstance(getActivity(), (Pair) response).getErrorMessage() != null) {
                    String mssContent = G30ErrorHandler.getInstance(getActivity(), (Pair) response).getErrorMessage();
                    if (getActivity() == null || response == null || response.second == null || response.second.getResult() == null) {
                        dismissWaitDialog(dialog);
                        STG30Util.onShowErrorMessage(getActivity(), mssContent);
                        return;
                    }
                    String errorData = G30ErrorHandler.getInstance(getActivity()).errMessageRipping(response.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), errorData);

                }else {
                    dismissWaitDialog(dialog);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRippingState(device);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends stop, which carries no album id. An error flag shows a ripping error. Otherwise the
     * status is refreshed on the UI thread, and when backMain is true the app returns to the main
     * screen. onDestroyView passes false so nothing navigates.
     */
    private void stopRiping(final UpnpDevice device, final boolean backMain) {
        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "ctrl");
        headers.put("type", "ripping");
        headers.put("action", "stop");

        G30DeviceManager.getInstance().stopRipping(device, headers, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> response) {
                // The callback may arrive after the fragment is detached, as happens when
                // onDestroyView sends the stop.
                if(getActivity() == null) {
                    return;
                }
                if(response.first != null && response.first.isError()){
                    String errorData = G30ErrorHandler.getInstance(getActivity()).errMessageRipping(response.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), errorData);
                    return;
                }else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRippingState(device);
                            if (backMain)
                                FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the ripping status and updates buttons and the track list on the UI thread.
     * "ripping" for this album requests again immediately after each reply, a null status retries
     * after 500 ms, and "stop" and "complete" end polling. Any other status, or "ripping" for a
     * different album id, ends without a new request.
     */
    private void getRippingState(final UpnpDevice device){
        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "get_status");
        headers.put("type", "ripping_inf");

        G30DeviceManager.getInstance().getRippingState(device, headers, new G30Callback.G30CallbackResponse_RipingCD_status() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_Status> rippingCD_status) {
                // A reply that arrives after polling was turned off is ignored.
                if(!isLoop)
                    return;
                Pair<G30ErrorResponse, G30Res_Base> pair = new Pair(rippingCD_status.first, rippingCD_status.second);
                // On an error reply with a result, the ripping error is shown and polling stops.
                // Without a result, only the handler's message is shown and isLoop is left
                // unchanged.
                if (G30ErrorHandler.getInstance(getActivity(), pair).getErrorMessage() != null) {
                    String mssContent = G30ErrorHandler.getInstance(getActivity(), pair).getErrorMessage();
                    if (getActivity() == null || pair == null || pair.second == null || pair.second.getResult() == null) {
                        STG30Util.onShowErrorMessage(getActivity(), mssContent);
                        return;
                    }
                    String errorData = G30ErrorHandler.getInstance(getActivity()).errMessageRipping(pair.second.getResult(), device);
                    STG30Util.onShowErrorMessage(getActivity(), errorData);
                    isLoop = false;
                }else {
                    final G30Response_RipingCD_Status ripingCDStatus = rippingCD_status.second;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ripingCDStatus.getRipping_status() != null){
                                // The album match uses albumInfo's id when present, else albumID.
                                // For example, status album_id 5 with albumID 5 and no albumInfo
                                // counts as this album.
                                if(ripingCDStatus.getRipping_status().equals("ripping") && ripingCDStatus.getAlbum_id() == (albumInfo == null? STG30CDRippingFragment.this.albumID:albumInfo.getId())){
                                    btnOpenCD.setVisibility(View.GONE);
                                    btnTitleAcquisition.setVisibility(View.GONE);
                                    btnStartRipping.setVisibility(View.GONE);
                                    setButtonState(btnStop, true);
                                    isLoop = true;
                                    isRippingStarted = true;
                                    isRippingStarted = true;
                                    trackRipStatusInfos.clear();
                                    trackRipStatusInfos.addAll(ripingCDStatus.getTrackInfoArray());
                                    // Until getAlbum has built the adapter, a status reply updates
                                    // buttons and list data and requests the next status without
                                    // touching the list.
                                    if(adapter == null){
                                        getRippingState(device);
                                        return;
                                    }
                                    // Marks the list as still in progress and hands it the
                                    // refreshed per-track statuses before the next request.
                                    adapter.setFinished(false);
                                    adapter.setTrackRipStatusInfos(trackRipStatusInfos);
                                    if(isLoop) {
                                        getRippingState(device);
                                    }
                                }else if(ripingCDStatus.getRipping_status().equals("stop")){
                                    // "stop" restores the start controls, hides stop and empties
                                    // the status list. The adapter is refreshed only if it exists.
                                    btnOpenCD.setVisibility(View.VISIBLE);
                                    btnStartRipping.setVisibility(View.VISIBLE);
                                    btnTitleAcquisition.setVisibility(View.VISIBLE);
                                    btnStop.setVisibility(View.GONE);
                                    setButtonState(btnStop, false);
                                    trackRipStatusInfos.clear();
                                    isLoop = false;
                                    if(adapter == null){
                                        return;
                                    }
                                    adapter.setFinished(false);
                                    isRippingStarted = false;
                                    adapter.setTrackRipStatusInfos(trackRipStatusInfos);
                                }else if(ripingCDStatus.getRipping_status().equals("complete")){
                                    // "complete" hides all four buttons, shows the final per-track
                                    // statuses and marks the adapter finished. The flags are
                                    // cleared only when the adapter exists.
                                    btnOpenCD.setVisibility(View.GONE);
                                    btnStartRipping.setVisibility(View.GONE);
                                    btnTitleAcquisition.setVisibility(View.GONE);
                                    btnStop.setVisibility(View.GONE);
                                    trackRipStatusInfos.clear();
                                    trackRipStatusInfos.addAll(ripingCDStatus.getTrackInfoArray());
                                    if(adapter == null){
                                        return;
                                    }
                                    adapter.setTrackRipStatusInfos(trackRipStatusInfos);
                                    adapter.setFinished(true);
                                    isLoop = false;
                                    isRippingStarted = false;
                                }
                            }else {
                                if(isLoop) {
                                    // A reply without a status is retried after 500 ms, and only
                                    // if polling is still on when the delay ends.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isLoop) {
                                                getRippingState(device);
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the shared wait dialog and sends the cd_tray setup command. Any non-null reply while
     * attached navigates to the main screen; the reply content is not inspected.
     */
    private void setCDTrayOperation(final UpnpDevice device) {
        mUsbWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mUsbWaitDialog.show(getFragmentManager(), null);

        Map<String, Object> headers = new LinkedHashMap<String, Object>();
        headers.put("cmd", "set_setup");
        headers.put("type", "cd_tray");

        G30DeviceManager.getInstance().setCDTrayOperation(device, headers, new G30Callback.G30CallBackRes_Base() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Res_Base> g30ResponseCDTrayOperation) {
                if (mUsbWaitDialog != null) {
                    mUsbWaitDialog.dismiss();
                    mUsbWaitDialog = null;
                }
                if (getActivity() == null || g30ResponseCDTrayOperation == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
                    }
                });
            }
        });
    }
    /**
     * OpenCDDialog confirmation navigates to the main screen for either album source. The id path
     * also turns off the tablet single layout first; with neither source nothing happens.
     */
    @Override
    public void clickOKButtonOpenCD() {
        if(albumInfo != null){
            FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
        }else if(albumID != null && albumID != ALBUM_ID_DEFAULT){
            Activity activity = getActivity();
            if (activity instanceof TabletActivity) {
                ((TabletActivity)activity).onlyOneLayout(false);
            }
            FragmentUtil.gotoFragment(getActivity(), STG30MainFragment.class);
        }
    }


    /**
     * BaseDialog callback on the fragment itself; it needs a non-null albumInfo. checkAlbum's
     * confirmation uses its own anonymous callbacks instead.
     */
    @Override
    public void clickOKButton() {
        startRiping(mDevice, albumInfo.getId());
    }

    @Override
    public void clickCancelButton() {

    }
    /**
     * Enabling also makes btnStop visible, whichever button is passed, and turns the text blue.
     * Disabling only greys the text and leaves visibility unchanged.
     */
    private void setButtonState(Button button, boolean isEnabled) {
        button.setEnabled(isEnabled);
        if (isEnabled)
        {
            btnStop.setVisibility(View.VISIBLE);
            button.setTextColor(getResources().getColor(R.color.text_blue));
        }
        else{
            button.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }

    /**
     * Accepts null.
     */
    private void dismissWaitDialog(WaitDialogFragment dialog) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Returns false, so the long press is reported as not handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
        return false;
    }
    /**
     * Reads the device's encode level for the start command. Any reply whose result is not "ok" is
     * ignored and enc_lvl stays unchanged.
     */
    private void getFlaceLevelInfo(UpnpDevice device){
        G30DeviceManager.getInstance().getRecordInfo(device,new G30Callback.G30CallbackResponse_GetSetup() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetSetup> g30ResponseGetSetup) {
                if(g30ResponseGetSetup == null || g30ResponseGetSetup.second == null || g30ResponseGetSetup.second.getResult() == null ||!g30ResponseGetSetup.second.getResult().equals("ok"))
                    return;
                final String enc = g30ResponseGetSetup.second.getEnc_lvl();
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the UI thread, where startRiping also reads it.
                        enc_lvl  = enc;
                        if(!UiUtils.isTablet(getActivity())){
                            return;
                        }
                        // The tablet codec label comes from the value's length: one character
                        // shows FLAC, two or more show WAV.
                        if(enc_lvl.length()>1){
                            txtCodec.setText(getString(R.string.stg30_wav));
                        }else{
                            txtCodec.setText(getString(R.string.stg30_flac));
                        }
                    }
                });
            }
        });
    }
}
