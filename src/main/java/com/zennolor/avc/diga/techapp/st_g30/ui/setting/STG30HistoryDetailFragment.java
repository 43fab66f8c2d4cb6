/*
 * Shows one entry of a download history. Album, artist, title and time come from the
 * DownloadHistoryContent given to the constructor, while the number and file name are fetched from
 * the device with a get_history request for that entry's position. The server kind, chosen from
 * the "arg_title" argument, picks which history type the request asks for. A wait dialog covers
 * the request and is dismissed shortly after any reply. Tapping a text field opens a dialog with
 * its full text.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContentDetail;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.ScrollingTextView;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30HistoryDetailFragment extends BaseFragment
        implements View.OnClickListener {
    private UpnpDevice mDevice;
    private ScrollingTextView txtAlbum, txtArtist, txtTitle;
    private TextView txtDate, txtNo;
    private ScrollingTextView txtFile;
    private ImageButton btnPlaying,btnBack;
    private QueueManager mQueueManager;

    private String title;
    private DownloadHistoryContent content;
    private int index;
    private WaitDialogFragment mWaitDialog;
    /**
     * TYPE_EONKYO and TYPE_TTRACK are the two values of server_type. server_type starts at 0, so
     * it means TYPE_EONKYO until onCreate sets it.
     */
    public final int TYPE_EONKYO = 0;
    public final int TYPE_TTRACK = 1;
    private int server_type;

    public STG30HistoryDetailFragment() {
        super();
    }
    /**
     * The only place content and index get set. A fragment made with the no-argument constructor
     * has no content, and onViewCreated then skips filling the fields and the device request.
     */
    public STG30HistoryDetailFragment(DownloadHistoryContent history, int pos) {
        super();
        content = history;
        index = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance removes itself and stops here. Since the system rebuilds fragments
        // through the no-argument constructor, it would have no content anyway.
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
        if (args.containsKey("arg_title")) {
            title = args.getString("arg_title");
            // A title exactly equal to the stg30_setting_eonkyo label selects TYPE_EONKYO, and any
            // other title selects TYPE_TTRACK. Without "arg_title", server_type keeps its default
            // 0, which is TYPE_EONKYO.
            if (title.equals(getString(R.string.stg30_setting_eonkyo)))
                server_type = TYPE_EONKYO;
            else
                server_type = TYPE_TTRACK;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_history_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        // On tablets the now-playing parts are made INVISIBLE rather than GONE, so they still keep
        // their place in the layout.
        if (!UiUtils.isTablet(getActivity())) {
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.now_playing_text).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.INVISIBLE);
            btnPlaying.setVisibility(View.INVISIBLE);
        }

        txtNo = (TextView) view.findViewById(R.id.txtNo);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtAlbum = (ScrollingTextView) view.findViewById(R.id.txtAlbum);
        txtArtist = (ScrollingTextView) view.findViewById(R.id.txtArtist);
        txtTitle = (ScrollingTextView) view.findViewById(R.id.txtTitle);
        txtFile = (ScrollingTextView) view.findViewById(R.id.txtFile);
        // The four scrolling fields are clickable so that onClick can show their full text in a
        // dialog.
        txtAlbum.setOnClickListener(this);
        txtArtist.setOnClickListener(this);
        txtTitle.setOnClickListener(this);
        txtFile.setOnClickListener(this);
        setTextViewColor(txtNo);
        setTextViewColor(txtAlbum);
        setTextViewColor(txtArtist);
        setTextViewColor(txtTitle);
        setTextViewColor(txtDate);
        setTextViewColor(txtFile);
        // Without content there is nothing to show and no position to ask for, so the request is
        // skipped.
        if (content == null) {
            return;
        }
        txtAlbum.setText(content.getAlbum());
        txtArtist.setText(content.getArtist());
        txtTitle.setText(content.getTitle());
        txtDate.setText(content.getTime());

        // The number and file fields stay empty until the device answers.
        getDownloadHistoryContentDetail(index);
    }

    /**
     * Only setting 1 gets an explicit background; any other setting keeps the background from the
     * layout.
     */
    private void setTextViewColor(TextView txt) {
        // setting 1: black theme
        if (BackgroundColorUtility.getCurrentSetting(getActivity()) == 1) {
            txt.setBackgroundColor(getResources().getColor(R.color.black_theme_background_color));
        }
    }

    /**
     * The label is the title and the full field text is the message. The OK button has no
     * listener, so it only closes the dialog.
     */
    private void showDialog(int titleId, String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                if (mQueueManager == null || mQueueManager.getContentList() == null
                        || mQueueManager.getContentList().isEmpty()) {
                    break;
                }
                if (getActivity() instanceof SelectSongActivity) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            case R.id.txtAlbum:
                showDialog(R.string.stg30_name_album, txtAlbum.getText().toString());
                break;
            case R.id.txtArtist:
                showDialog(R.string.stg30_name_artist, txtArtist.getText().toString());
                break;
            case R.id.txtTitle:
                showDialog(R.string.stg30_name_title, txtTitle.getText().toString());
                break;
            case R.id.txtFile:
                showDialog(R.string.stg30_name_file, txtFile.getText().toString());
                break;
        }
    }

    /**
     * Shows the wait dialog before the request; the callback below is the only place that
     * dismisses it.
     */
    public void getDownloadHistoryContentDetail(int pos) {
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);
        final UpnpDevice device = mDevice;

        // Created on the thread that calls this method, so the delayed dismiss runs on that
        // thread's looper rather than on the callback's thread.
        final Handler handler = new Handler();
        // LinkedHashMap keeps the parameters in insertion order. For position 3 on the TTRACK
        // server this gives cmd=get_history, type=dl_ttrack_inf and resume_pos="3".
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "get_history");
        if (server_type == TYPE_EONKYO)
            params.put("type", "dl_eonkyo_inf");
        else
            params.put("type", "dl_ttrack_inf");

        params.put("resume_pos", String.valueOf(pos));

        G30DeviceManager.getInstance().getDownloadHistoryContentDetail("get_detail", device, params,
                new G30Callback.G30CallbackResponse_DownloadHistoryContentDetail() {
                    @Override
                    public void result(Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail> resp) {
                        // The dismiss is scheduled before any check, so the wait dialog closes 350
                        // ms after every reply, including a null one or an error.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mWaitDialog != null) {
                                    mWaitDialog.dismiss();
                                    mWaitDialog = null;
                                }
                            }
                        }, 350L);
                        if (resp == null) {
                            return;
                        }
                        // G30ErrorHandler gets the reply as a raw Pair. When it yields an error
                        // message, or the fragment has no activity, the fields are left unchanged.
                        Pair error_resp = new Pair<>(resp.first, resp.second);
                        if (getActivity() == null
                                || G30ErrorHandler.getInstance(getActivity(), error_resp).getErrorMessage() != null) {
                            return;
                        }
                        // A reply whose first part is flagged as an error also leaves the fields
                        // unchanged.
                        if (resp.first != null && resp.first.isError()) {
                            if (getActivity() == null) {
                                return;
                            }
                            return;
                        }
                        // The values are read here, and the text views are set on the UI thread.
                        final String no = resp.second.getNo();
                        final String file = resp.second.getFile();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtNo.setText(no);
                                txtFile.setText(file);
                            }
                        });
                    }
                });
    }
}
