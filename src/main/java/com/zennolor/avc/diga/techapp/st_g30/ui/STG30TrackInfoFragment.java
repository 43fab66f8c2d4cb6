/*
 * Shows one track's tags and audio properties from a networked device, and lets the user edit
 * tags, replace album art, or write album info fetched from the device. A caller supplies the data
 * through init before the view is built, and onViewCreated fills the fields first from the Content
 * and then from the device's track-info response. Tapping an editable field opens an editor whose
 * result returns through editSuccessed or editSuccessedPhone. Art changes and lookup-based tag
 * writes send device commands that walk contentList by index, one item per response. After a
 * write, SystemUpdateIdMonitor polls the device's system update ID against the baseline in
 * mCheckSystemUpdateID and, once it moves, closes the fragment or the wait dialog; the handler,
 * the three wait-dialog fields and that baseline are shared by all these paths.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.CDDBAcquisitionDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.EditTagDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.GracenoteDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.Constant;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own views and for every editor, picker, lookup dialog and wait
 * dialog it opens, so all their results come back to this one instance and its fields.
 */
public class STG30TrackInfoFragment extends BaseFragment implements View.OnClickListener, STG30ChoosePhotoSourceFragment.Callbacks, EditTagDialog.Callbacks, STG30EditTagFragment.Callbacks, CDDBAcquisitionDialog.Callbacks, STG30RecordingFromCDFragment.Callbacks, WaitDialogFragment.OnWaitDialogListener {

    /**
     * Argument key for a boolean that onCreateView reads into isNotAllFolder; editors receive that
     * value under a different key, and the photo-source fragment receives it as a constructor
     * argument.
     */
    public static final String ARGUMENT_IS_NOT_ALL_FOLDER = "is_not_all_folder";

    /**
     * Implemented by the listener passed to init; onDestroyView calls one of the two methods,
     * chosen by isEdited.
     */
    public interface Callbacks {

        /**
         * Receives the list and content as they stand at teardown, including replacements made by
         * editSuccessed and updateInfoAfterEdit.
         */
        void endEdit(List<Content> contentList, Content content);

        /**
         * Called at teardown instead of endEdit when the fragment was opened with editing turned
         * off.
         */
        void showAlbumArt();
    }

    private QueueManager mQueueManager;
    /**
     * Untagged wait dialog shown during lookup-based tag writes and after an editor reports
     * success.
     */
    private WaitDialogFragment mWaitDialog;
    /**
     * Wait dialog for art changes, shown with USB_WAIT_DIALOG_TAG so the cancel and timeout
     * callbacks can clear this field; the delayed dismissals also clear it.
     */
    private WaitDialogFragment mUsbWaitDialog;
    private Button btnCDDBAcquisition;
    private Button btnChangeArt;
    private ImageButton btnBack;
    private Button btnExit;
    private ImageButton btnPlaying;

    private TextView txtTrackTitle;
    private TextView txtArtist;
    private TextView txtAlbum;
    private TextView txtAlbumArtist;
    private TextView txtGenre;
    private TextView txtTrackNumer;
    private TextView txtYear;
    private TextView txtFileFomart;
    private TextView txtReproductionTime;
    private TextView txtSampleBit;
    private TextView txtSampleRate;
    private TextView txtTitle;

    /**
     * Set from the lookup dialog's choice. When true, Exit writes the looked-up tags to every item
     * of contentList in order, and failure paths show the generic edit-failure text.
     */
    private boolean isApplyAll;

    private List<Content> contentList;
    private Content content;
    private UpnpDevice mDevice;
    private Callbacks callbacks;
    /**
     * Set only through init. When false, the change-art button is hidden and taps on tag fields do
     * nothing.
     */
    private boolean isEdited;
    /**
     * Track chosen from a lookup. While it is non-null, taps on tag fields are ignored and Exit
     * writes its values to the device; pressing Change Art clears it.
     */
    private G30Response_RipingCD_TrackInfo trackInfo;
    /**
     * Track-info response given to init; onViewCreated reads it without a null check, so it must
     * be non-null.
     */
    private G30Response_TrackInfo g30Response_TrackInfo;
    private GracenoteDialog gracenoteDialog;
    /**
     * Wall-clock time at which the lookup progress dialog was shown, used to keep that dialog
     * visible for a minimum time.
     */
    private long gracenoteStartShow;
    /**
     * Folder title supplied by the caller and handed to every editor and to the photo-source
     * fragment for their apply-to-all option.
     */
    private String titleParentFolder;
    /**
     * Read from the arguments in onCreateView and passed unchanged to the editors and the
     * photo-source fragment.
     */
    private boolean isNotAllFolder;

    /**
     * Created on the calling thread just before an art change or tag write. The response paths of
     * changeAlbumArt post delayed dialog dismissals on it, so it must exist before those commands
     * start.
     */
    private Handler handler;
    /**
     * Kept so changeAlbumArt can evict this content's cached list bitmap before sending new art.
     */
    private LoadBitmapProcess mLoadBitmapProcess;

    /**
     * Must run before the view is created, because onViewCreated reads content and
     * g30Response_TrackInfo without null checks. These values live only in fields and are not in
     * the arguments bundle.
     */
    public void init(Callbacks listener, List<Content> contentList, Content content, G30Response_TrackInfo g30Response_TrackInfo, boolean isEdited) {
        this.callbacks = listener;
        this.contentList = contentList;
        this.content = content;
        this.g30Response_TrackInfo = g30Response_TrackInfo;
        this.isEdited = isEdited;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance would lack everything that only init supplies, so it removes itself
        // and skips setup. onCreateView returns no view in the same case.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();

        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // Device under edit. When the argument is absent, mDevice stays null and every tag-field
        // tap is ignored.
        if (arguments.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            isNotAllFolder = arguments.getBoolean(ARGUMENT_IS_NOT_ALL_FOLDER);
        }
        View rootView;
        // The phone layout must contain the title bar, back button, playing button and gray line
        // that onViewCreated binds only on phones.
        if (UiUtils.isTablet(getActivity())) {//is tablet
            rootView = inflater.inflate(R.layout.fragment_st_g30_track_info, container, false);
        } else { //is phone
            rootView = inflater.inflate(R.layout.fragment_st_g30_track_info_phone, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only phones get a title bar with back and playing buttons, and the gray line on the left
        // is hidden there.
        if (!UiUtils.isTablet(getActivity())) {
            txtTitle = (TextView) view.findViewById(R.id.title_text);
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);
            btnBack = (ImageButton) view.findViewById(R.id.back_button);
            btnBack.setOnClickListener(this);
            View leftShadow = view.findViewById(R.id.left_gray_line);
            leftShadow.setVisibility(View.GONE);
        }

        if (!UiUtils.isTablet(getActivity())) {
            // The phone title shows the album name when the content has one; otherwise the
            // layout's own text stays.
            if (content != null && content.getAlbum() != null) {
                txtTitle.setText(content.getAlbum());
            }
        }
        btnChangeArt = (Button) view.findViewById(R.id.btnChangeArt);
        btnChangeArt.setOnClickListener(this);
        btnCDDBAcquisition = (Button) view.findViewById(R.id.btnCDDBAcquisition);
        btnCDDBAcquisition.setOnClickListener(this);
        // The lookup button starts hidden, and nothing in this class makes it visible.
        btnCDDBAcquisition.setVisibility(View.GONE);
        // Without edit rights the art cannot be changed, which matches the isEdited check on
        // tag-field taps.
        if (!isEdited) {
            btnChangeArt.setVisibility(View.GONE);
        }
        btnExit = (Button) view.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        // Seven tag fields get blue text and a click listener. The four audio-property fields
        // below keep the theme text colour and get no listener, so they cannot be edited.
        txtTrackTitle = (TextView) view.findViewById(R.id.txtTitle);
        setTextViewColor(txtTrackTitle, true);
        txtTrackTitle.setOnClickListener(this);
        txtArtist = (TextView) view.findViewById(R.id.txtArtist);
        setTextViewColor(txtArtist, true);
        txtArtist.setOnClickListener(this);
        txtAlbum = (TextView) view.findViewById(R.id.txtAlbum);
        setTextViewColor(txtAlbum, true);
        txtAlbum.setOnClickListener(this);
        txtAlbumArtist = (TextView) view.findViewById(R.id.txtAlbumArtist);
        setTextViewColor(txtAlbumArtist, true);
        txtAlbumArtist.setOnClickListener(this);
        txtGenre = (TextView) view.findViewById(R.id.txtGenre);
        setTextViewColor(txtGenre, true);
        txtGenre.setOnClickListener(this);
        txtTrackNumer = (TextView) view.findViewById(R.id.txtTrackNumer);
        setTextViewColor(txtTrackNumer, true);
        txtTrackNumer.setOnClickListener(this);
        txtYear = (TextView) view.findViewById(R.id.txtYear);
        setTextViewColor(txtYear, true);
        txtYear.setOnClickListener(this);
        txtFileFomart = (TextView) view.findViewById(R.id.txtFileFomart);
        setTextViewColor(txtFileFomart, false);
        txtReproductionTime = (TextView) view.findViewById(R.id.txtReproductionTime);
        setTextViewColor(txtReproductionTime, false);
        txtSampleBit = (TextView) view.findViewById(R.id.txtSampleBit);
        setTextViewColor(txtSampleBit, false);
        txtSampleRate = (TextView) view.findViewById(R.id.txtSampleRate);
        setTextViewColor(txtSampleRate, false);

        // Order matters. The Content fills every field except the track number, and then the
        // response overwrites all eleven fields, so the screen ends up showing the response's
        // values.
        updateInfo();
        updateInfo(g30Response_TrackInfo);
    }

    /**
     * Theme setting 1 gives the dark background and the theme text colour; any other setting
     * leaves the background transparent. Editable fields then get blue text, applied last so it
     * replaces the theme colour.
     */
    private void setTextViewColor(TextView txtView, boolean isEditable) {
        if (BackgroundColorUtility.getCurrentSetting(getActivity()) == 1) {
            txtView.setBackgroundColor(getResources().getColor(R.color.black_theme_background_color));
            BackgroundColorUtility.SetColor(txtView, R.color.white_theme_text_color);
        } else {
            txtView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (isEditable) {
            txtView.setTextColor(getResources().getColor(R.color.text_blue));
        }
    }

    /**
     * Baseline meaning no ID was recorded. A check message without a Long also maps to this value,
     * and the monitor treats it as a reason to stop.
     */
    private static final int SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE = -1;
    /**
     * 5 * 1000 = 5000 ms between polls while the ID has not changed.
     */
    private static final long UPDATE_MONITOR_INTERVAL = 5 * 1000;
    /**
     * Check message: with a null obj it starts a read, and with a Long obj it carries the value
     * that was read.
     */
    private static final int MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK = 0;
    /**
     * Sent when the monitor dialog is cancelled or times out; it stops the monitor and still runs
     * its callback.
     */
    private static final int MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL = 1;
    /**
     * Tags let the cancel and timeout callbacks tell the art-change dialog apart from the monitor
     * dialog.
     */
    private static final String USB_WAIT_DIALOG_TAG = "UsbWaitDialog";
    private static final String SYSTEM_UPDATE_ID_MONITOR_TAG = "SystemUpdateIdMonitor";

    /**
     * Dialog shown while the monitor runs; finished() and onDestroyView dismiss it and clear this
     * field.
     */
    private WaitDialogFragment mMonitorWaitDialog = null;
    /**
     * Non-null only while a monitor is active, and serves as the single-instance guard in
     * SystemUpdateIdMonitor.
     */
    private Handler mSystemUpdateIdMonitor = null;
    /**
     * System update ID read just before a device change; the monitor stops once the device reports
     * a different value. onClick, changeAlbumArt and the tag-write chain refresh it, and
     * finished() resets it to -1.
     */
    private long mCheckSystemUpdateID = SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;

    /**
     * Fills the fields from the Content, showing year "0" as blank; the year must be non-null.
     * Duration, sample bits and rate come only from the first res entry and are left untouched
     * when that list is null or empty, and sample bits that are null or "0" show blank.
     */
    private void updateInfo() {
        txtTrackTitle.setText(content.getTitle());
        txtArtist.setText(content.getTrackArtist());
        txtAlbum.setText(content.getAlbum());
        txtAlbumArtist.setText(content.getArtist());
        txtGenre.setText(content.getGenre());
        if (content.getYear().equals("0")) {
            txtYear.setText("");
        } else {
            txtYear.setText(content.getYear());
        }
        txtFileFomart.setText(content.getFileFormat());
        if (content.getResList() != null && !content.getResList().isEmpty()) {
            txtReproductionTime.setText(getDurationString(content.getResList().get(0).getDuration()));
            if (content.getResList().get(0).getBitsPerSample() != null && !content.getResList().get(0).getBitsPerSample().equals("0")) {
                txtSampleBit.setText(content.getResList().get(0).getBitsPerSample());
            } else {
                txtSampleBit.setText("");
            }
            txtSampleRate.setText(content.getResList().get(0).getSampleFrequency());
        }
    }

    /**
     * Applies an edited Content but skips every null field, so values the editor did not return
     * stay on screen, then adopts the Content as current. Example: an editor that returns only a
     * new genre changes txtGenre and leaves the rest.
     */
    private void updateInfoAfterEdit(Content contentTmp) {

        if (contentTmp.getTitle() != null) {
            txtTrackTitle.setText(contentTmp.getTitle());
        }

        if (contentTmp.getTrackArtist() != null) {
            txtArtist.setText(contentTmp.getTrackArtist());
        }

        if (contentTmp.getAlbum() != null) {
            txtAlbum.setText(contentTmp.getAlbum());
        }

        if (contentTmp.getArtist() != null) {
            txtAlbumArtist.setText(contentTmp.getArtist());
        }

        if (contentTmp.getGenre() != null) {
            txtGenre.setText(contentTmp.getGenre());
        }

        if (contentTmp.getOriginalTrackNumber() != null) {
            txtTrackNumer.setText(contentTmp.getOriginalTrackNumber());
        }

        if (contentTmp.getYear() != null) {
            if (contentTmp.getYear().equals("0")) {
                txtYear.setText("");
            } else {
                txtYear.setText(contentTmp.getYear());
            }
        }

        if (contentTmp.getFileFormat() != null) {
            txtFileFomart.setText(contentTmp.getFileFormat());
        }

        if (contentTmp.getResList() != null && !contentTmp.getResList().isEmpty()) {
            // The duration is redrawn only when it differs from the current content's, so the
            // current content must have a first res entry to compare against.
            if (contentTmp.getResList().get(0).getDuration() != content.getResList().get(0).getDuration()) {
                txtReproductionTime.setText(getDurationString(contentTmp.getResList().get(0).getDuration()));
            }
            if (contentTmp.getResList().get(0).getBitsPerSample() != null) {
                if (contentTmp.getResList().get(0).getBitsPerSample().equals("0")) {
                    txtSampleBit.setText("");
                } else {
                    txtSampleBit.setText(contentTmp.getResList().get(0).getBitsPerSample());
                }
            }
            if (contentTmp.getResList().get(0).getSampleFrequency() != null) {
                txtSampleRate.setText(contentTmp.getResList().get(0).getSampleFrequency());
            }
        }
        // Replaced last because the comparison above needs the old content.
        content = contentTmp;
    }

    /**
     * Divides by 1000, formats with one decimal in the default locale, turns a decimal comma into
     * a dot, and cuts the text at the first ".0". Example: "44100" gives "44.1", and "48000" gives
     * "48.0", which is cut to "48". The value must parse as a double.
     */
    private String chgUnit(String value, boolean minus) {
        double num = 1000;
        double newvalue = Double.parseDouble(value);

        String ret;
        if (minus) {
            ret = String.format("%.1f", newvalue / num);
        } else {
            ret = String.format("%.1f", newvalue / num);
        }
        // Without this, a comma locale produces "48,0", and the ".0" search below would not find
        // it.
        ret = ret.replace(",", ".");

        // Since the format leaves one digit after the point, only a trailing ".0" can match;
        // "100.0" is cut to "100".
        int index = ret.indexOf(".0");
        if (ret.indexOf(".0") >= 0) {
            ret = ret.substring(0, index);
        }
        return ret;
    }

    /**
     * Fills all eleven fields from the device's track info. A negative ID or a year of "0" shows
     * blank, sample bits of 0 shows blank and any other value gets a "bit" suffix, and the
     * duration is formatted from milliseconds. Year, duration, sample bits and file format must be
     * non-null.
     */
    private void updateInfo(G30Response_TrackInfo g30Response_TrackInfo) {
        txtTrackTitle.setText(g30Response_TrackInfo.getTitle());
        txtArtist.setText(g30Response_TrackInfo.getArtist());
        txtAlbum.setText(g30Response_TrackInfo.getAlbumTitle());
        txtAlbumArtist.setText(g30Response_TrackInfo.getAlbumArtist());
        txtGenre.setText(g30Response_TrackInfo.getGenre());
        if (g30Response_TrackInfo.getID() < 0) {
            txtTrackNumer.setText("");
        } else {
            txtTrackNumer.setText(String.valueOf(g30Response_TrackInfo.getID()));
        }
        if (g30Response_TrackInfo.getYear().equals("0")) {
            txtYear.setText("");
        } else {
            txtYear.setText(g30Response_TrackInfo.getYear());
        }
        txtFileFomart.setText(g30Response_TrackInfo.getFileFormat());
        txtReproductionTime.setText(getDurationString(g30Response_TrackInfo.getDuration().intValue()));
        if (g30Response_TrackInfo.getSampleBit() == 0) {
            txtSampleBit.setText("");
        } else {
            txtSampleBit.setText(String.valueOf(g30Response_TrackInfo.getSampleBit() != null ? g30Response_TrackInfo.getSampleBit() + "bit" : ""));
        }
        String value = g30Response_TrackInfo.getFileFormat();
        String sampleRate = String.valueOf(g30Response_TrackInfo.getSampleRate());
        // String.valueOf never returns an empty string, so this branch always runs. A null rate
        // becomes the text "null", on which Double.parseDouble in chgUnit throws.
        if (!TextUtils.isEmpty(sampleRate)) {
            // DSD, DFF and DSF rates are divided by 1000 twice and labelled MHz; other formats are
            // divided once and labelled kHz. Example: "2822400" becomes "2822.4", then "2.8",
            // shown as "2.8MHz"; "96000" becomes "96.0", cut to "96kHz".
            if (value.equalsIgnoreCase("DSD") || value.equalsIgnoreCase("DFF") || value.equalsIgnoreCase("DSF")) {
                sampleRate = chgUnit(chgUnit(sampleRate, true), true) + "MHz";
            } else {
                sampleRate = chgUnit(sampleRate, false) + "kHz";
            }

        }
        txtSampleRate.setText(sampleRate);
    }

    /**
     * Shows a looked-up track. It carries no file format or duration, so those fields keep their
     * previous text, and sample bits and rate appear as raw numbers with no unit or scaling. The
     * year must be non-null.
     */
    private void updateInfo(G30Response_RipingCD_TrackInfo g30Response_TrackInfo) {
        txtTrackTitle.setText(g30Response_TrackInfo.getTitle());
        txtArtist.setText(g30Response_TrackInfo.getArtist());
        txtAlbum.setText(g30Response_TrackInfo.getAlbumTitle());
        txtAlbumArtist.setText(g30Response_TrackInfo.getAlbumArtist());
        txtGenre.setText(g30Response_TrackInfo.getGenre());
        if (g30Response_TrackInfo.getID() < 0) {
            txtTrackNumer.setText("");
        } else {
            txtTrackNumer.setText(String.valueOf(g30Response_TrackInfo.getID()));
        }
        if (g30Response_TrackInfo.getYear().equals("0")) {
            txtYear.setText("");
        } else {
            txtYear.setText(g30Response_TrackInfo.getYear());
        }
        if (g30Response_TrackInfo.getSampleBit() == 0) {
            txtSampleBit.setText("");
        } else {
            txtSampleBit.setText(String.valueOf(g30Response_TrackInfo.getSampleBit()));
        }
        txtSampleRate.setText(String.valueOf(g30Response_TrackInfo.getSampleRate()));
    }

    /**
     * Reports back to the caller before teardown: the edited list and content when editing was
     * allowed, otherwise a request to show album art. Then any running monitor is stopped and
     * cleared without running its callback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callbacks != null) {
            if (isEdited) {
                callbacks.endEdit(contentList, content);
            } else {
                callbacks.showAlbumArt();
            }
        }

        if (mMonitorWaitDialog != null) {
            mMonitorWaitDialog.dismiss();
            mMonitorWaitDialog = null;
        }
        if (mSystemUpdateIdMonitor != null) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            // The monitor's state is reset here without running its callback, since the
            // fragment is being torn down.
            mSystemUpdateIdMonitor.removeCallbacksAndMessages(null);
            mCheckSystemUpdateID = SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;
            mSystemUpdateIdMonitor = null;
        }
    }

    /**
     * Turns milliseconds into m:ss and shows 0 as "--:--". Example: 215000 ms is 215 s, shown as
     * "3:35". Minutes are not wrapped into hours, and from 1000 minutes (60,000,000 ms) on the
     * text is capped at "999:59".
     */
    private String getDurationString(long duration) {
        if (duration == 0) {
            return "--:--";
        }
        duration /= 1000; // mSec to Sec

        int sec = (int) (duration % 60);
        int minutes = (int) (duration / 60);
        if (minutes >= 1000) {
            return "999:59";
        } else {
            Formatter f = new Formatter();
            String time = f.format("%d:%02d", minutes, sec).toString();
            f.close();
            return time;
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Returns early when UiUtils.isEnabledClick(500L) refuses the click, so a refused tap
        // starts nothing below.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        // Each accepted click records the current system update ID as the baseline before any
        // editor opens or any command starts. A monitor started later by this action waits for the
        // device to move past this value, and the read happens on the calling thread.
        mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
        switch (clickedView.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens playback only when the queue has content and the host activity is
                // SelectSongActivity.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if ((getActivity()) instanceof SelectSongActivity) {
                        ((SelectSongActivity) getActivity()).startPlayingActivity();
                    }
                }
                break;
            case R.id.btnCDDBAcquisition:
                CDDBAcquisitionDialog cDDBAcquisitionDialog = new CDDBAcquisitionDialog(getActivity(), getString(R.string.st_edit_tag_apply_all_tune_uncertain_album), this);
                cDDBAcquisitionDialog.show(getFragmentManager(), null);
                break;
            case R.id.btnChangeArt: {
                // Clears any looked-up track, so tag taps work again and Exit closes without
                // writing. The chosen picture comes back through showAlbumArt(Bitmap, boolean).
                trackInfo = null;
                Fragment fragment = new STG30ChoosePhotoSourceFragment(this, content, isNotAllFolder);
                ((STG30ChoosePhotoSourceFragment) fragment).setFolderApplyAll(titleParentFolder);
                FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
            }
            break;
            case R.id.btnExit:
                // With no looked-up track there is nothing to write, so Exit just closes.
                if (trackInfo == null) {
                    FragmentUtil.removeFragment(getActivity(), this);
                    return;
                }
                // Stays up while editTag runs. The failure path dismisses it through
                // dismissWaitDialog, and the success path closes the fragment.
                mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                mWaitDialog.show(getFragmentManager(), null);

                handler = new Handler();

                // Apply-all writes the same looked-up tags to each list item, starting at index 0
                // and moving on by one per response; otherwise only the current content is
                // written.
                if (isApplyAll) {
                    if (contentList != null && contentList.size() > 0) {
                        editTag(mDevice, contentList.get(0), trackInfo, 0, isApplyAll);
                    }
                    else {
                        if (mUsbWaitDialog != null) {
                            mUsbWaitDialog.dismiss();
                            mUsbWaitDialog = null;
                        }
                    }
                } else {
                    editTag(mDevice, content, trackInfo, 0, isApplyAll);
                }
                break;
            // Every tag field follows this pattern and runs only when there is no pending
            // looked-up track, edit rights are on and a device is known. Tablets get an
            // EditTagDialog over this screen and phones a full STG30EditTagFragment; both receive
            // the list, the content, the field's label and its current text, and report back
            // through editSuccessed or editSuccessedPhone.
            case R.id.txtTitle: { //title

                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        // The flag is passed under the key IS_NOT_ALL_FOLDER, not under
                        // ARGUMENT_IS_NOT_ALL_FOLDER.
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        // The current text is read from the view, so the editor starts from
                        // whatever updateInfo or a previous edit put there.
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_name_title), txtTrackTitle.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_name_title), txtTrackTitle.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            // This field holds the track artist; the album artist has its own case below.
            case R.id.txtArtist: { //artist

                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_name_artist), txtArtist.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_name_artist), txtArtist.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            case R.id.txtAlbum: { //album
                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);

                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_name_album), txtAlbum.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_name_album), txtAlbum.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            // The label for this field comes from the info strings rather than the name strings
            // used by the title, artist and album cases.
            case R.id.txtAlbumArtist: { //album artist
                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_info_albumartist), txtAlbumArtist.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_info_albumartist), txtAlbumArtist.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            case R.id.txtGenre: { //genre

                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_infro_genre), txtGenre.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_infro_genre), txtGenre.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            // The Content path never fills this field, so its text is the response's ID, or blank
            // when that ID was negative.
            case R.id.txtTrackNumer: { //track number

                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_info_trackno), txtTrackNumer.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_info_trackno), txtTrackNumer.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;
            // A stored year of "0" was shown blank, so in that case the editor receives blank.
            case R.id.txtYear: { //year

                if (trackInfo == null && isEdited && mDevice != null) {
                    if (UiUtils.isTablet(getActivity())) {

                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);

                        EditTagDialog editTagDialog = new EditTagDialog();
                        editTagDialog.setArguments(arg);
                        editTagDialog.init(getActivity(), mDevice, this, contentList, content, getString(R.string.stg30_info_year), txtYear.getText().toString());
                        editTagDialog.setFolderApplyAll(titleParentFolder);
                        editTagDialog.show(getFragmentManager(), null);
                    } else {
                        Bundle arg=new Bundle();
                        arg.putBoolean("IS_NOT_ALL_FOLDER",isNotAllFolder);
                        Fragment fragment = new STG30EditTagFragment();
                        fragment.setArguments(arg);
                        ((STG30EditTagFragment) fragment).init(this, contentList, content, getString(R.string.stg30_info_year), txtYear.getText().toString());
                        ((STG30EditTagFragment) fragment).setFolderApplyAll(titleParentFolder);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    }
                }
            }
            break;

        }
    }

    @Override
    public void showAlbumArt(Bitmap bitmap, boolean applyAllTune) {
        if (applyAllTune) {
            if (contentList != null && contentList.size() > 0) {
                mUsbWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
                // The tag lets onCancelWaitDialog and onTimeoutWaitDialog clear mUsbWaitDialog.
                mUsbWaitDialog.show(getFragmentManager(), USB_WAIT_DIALOG_TAG);
                handler = new Handler();
                changeAlbumArt(bitmap, applyAllTune, contentList.get(0), 0);
            }
        } else {
            mUsbWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30TrackInfoFragment.this);
            mUsbWaitDialog.show(getFragmentManager(), USB_WAIT_DIALOG_TAG);
            handler = new Handler();
            changeAlbumArt(bitmap, applyAllTune, content, 0);
        }
    }

    /**
     * Sends one jacket change for content and, on success, either moves to the next list item or
     * ends. The path list holds the first res URL, or is empty when there is none. Example with
     * three items: the responses for items 0 and 1 start items 1 and 2, and the "ok" for item 2
     * dismisses the dialog and starts the monitor.
     */
    private void changeAlbumArt(final Bitmap bitmap, final boolean applyAllTune, final Content content, final int index) {
        UpnpDevice device = mDevice;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "ctrl");
        params.put("type", "content_edit");
        params.put("action", "jacket_chg");
        List<String> value = new ArrayList<>();
        if (content.getResList() != null && content.getResList().size() > 0
                && content.getResList().get(0) != null
                && content.getResList().get(0).getUrl() != null) {
            value.add(content.getResList().get(0).getUrl());
        }
        params.put("content.path", value);
        Map<String, Bitmap> images = new LinkedHashMap<>();
        images.put("image", bitmap);

        // This content's list-cache entry is dropped so the new art is loaded in place of the
        // cached bitmap.
        mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
        mLoadBitmapProcess.remove(content);

        // The baseline is taken right before this item's command, so the monitor after the last
        // item compares against the ID from before that last change.
        mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();

        if (mUsbWaitDialog != null) {
            // Each item restarts the dialog's timeout, so a long list gets a full timeout for
            // every item.
            mUsbWaitDialog.resetTimeoutTime(G30DeviceManager.WAITING_DIALOG_TIMEOUT);
        }

        G30DeviceManager.getInstance().changeJacket(device, params, images, new G30Callback.G30CallbackResponse_ProgressStatus() {

            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
                if (getActivity() != null && response != null) {
                    // A device error dismisses the dialog after 350 ms, closes the fragment and
                    // shows a message. The message is the generic edit-failure text when the
                    // isApplyAll field is set, otherwise the device's own error text.
                    if (response.first != null && response.first.isError()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mUsbWaitDialog != null) {
                                    mUsbWaitDialog.dismiss();
                                    mUsbWaitDialog = null;
                                }
                            }
                        }, 350L);
                        FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                        if (isApplyAll) {
                            String s = getString(R.string.stg30_edit_fail);
                            new SimpleDialog(getActivity(), s, null).show(getFragmentManager(), null);
                        } else {
                            new SimpleDialog(getActivity(), response.first.getErrorStringMessage(getActivity()), null).show(getFragmentManager(), null);
                        }
                        return;
                    }
                    final G30Response_ProgressStatus g30Response_ProgressStatus = response.second;
                    getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The fragment may have detached before this runnable runs; in
                                // that case only the dialog is dismissed.
                                if (getActivity() == null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mUsbWaitDialog != null) {
                                                mUsbWaitDialog.dismiss();
                                                mUsbWaitDialog = null;
                                            }
                                        }
                                    }, 350L);
                                    return;
                                }
                                if (g30Response_ProgressStatus != null && g30Response_ProgressStatus.getResult() != null) {
                                    // Result "ok" continues the chain. Any other result leaves the
                                    // fragment open and shows the generic failure text only when
                                    // isApplyAll is set.
                                    if (response.second.getResult().equals("ok")) {
                                        if (applyAllTune) {

                                            // The last index ends the chain. The fragment closes
                                            // only when the monitor finishes, which happens after
                                            // the ID changes, after a failed read, or after the
                                            // monitor dialog is cancelled or times out.
                                            if (index == contentList.size() - 1) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mUsbWaitDialog != null) {
                                                            mUsbWaitDialog.dismiss();
                                                            mUsbWaitDialog = null;
                                                        }
                                                    }
                                                }, 350L);
                                                SystemUpdateIdMonitor(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                                                    }
                                                });
                                            } else if (index < contentList.size() - 1) {
                                                // The next item starts from this response rather
                                                // than from a loop, so at most one jacket command is
                                                // outstanding at a time.
                                                changeAlbumArt(bitmap, applyAllTune, contentList.get(index + 1), index + 1);
                                            }
                                        } else {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mUsbWaitDialog != null) {
                                                        mUsbWaitDialog.dismiss();
                                                        mUsbWaitDialog = null;
                                                    }
                                                }
                                            }, 350L);
                                            SystemUpdateIdMonitor(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                                                }
                                            });
                                        }
                                    } else {
                                        if (isApplyAll) {
                                            String s = getString(R.string.stg30_edit_fail);
                                            new SimpleDialog(getActivity(), s, null).show(getFragmentManager(), null);
                                        }
                                    }
                                } else {
                                    // A missing progress status or result text counts as failure:
                                    // the dialog is dismissed, the fragment closes, and apply-all
                                    // also shows the generic message.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mUsbWaitDialog != null) {
                                                mUsbWaitDialog.dismiss();
                                                mUsbWaitDialog = null;
                                            }
                                        }
                                    }, 350L);
                                    FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                                    if (isApplyAll) {
                                        String s = getString(R.string.stg30_edit_fail);
                                        new SimpleDialog(getActivity(), s, null).show(getFragmentManager(), null);
                                    }
                                }
                            }
                    });
                } else {
                    // Reached when the response is null or the fragment has no activity; the only
                    // effect is dismissing the dialog 350 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mUsbWaitDialog != null) {
                                mUsbWaitDialog.dismiss();
                                mUsbWaitDialog = null;
                            }
                        }
                    }, 350L);
                }
            }
        });
    }

    /**
     * Edit result from either editor. The list and content are replaced, the fields are refreshed,
     * and the monitor then waits for the device to apply the change.
     */
    @Override
    public void editSuccessed(List<Content> contentList, Content content) {
        this.contentList = contentList;
        updateInfoAfterEdit(content);
        waitSystemUpdateID();
    }

    /**
     * Handled exactly like editSuccessed.
     */
    @Override
    public void editSuccessedPhone(List<Content> contentList, Content content) {
        this.contentList = contentList;
        updateInfoAfterEdit(content);
        waitSystemUpdateID();
    }

    /**
     * Shows the plain wait dialog and starts the monitor with a callback that dismisses it. The
     * baseline in use is the one onClick recorded when the field was tapped.
     */
    private void waitSystemUpdateID() {
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        SystemUpdateIdMonitor(new Runnable() {

                @Override
                public void run() {
                    // Forwards to the UI thread through the activity, so the activity must still
                    // be attached when the monitor finishes.
                    getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitDialog(false);
                            }
                    });
                }
        });

    }

    @Override
    public void clickOKButtonCDDBAcquisitionDialog(boolean isApplyAll) {
        gracenoteStartShow = System.currentTimeMillis();
        gracenoteDialog = new GracenoteDialog();
        gracenoteDialog.init(getActivity());
        gracenoteDialog.show(getFragmentManager(), null);
        this.isApplyAll = isApplyAll;
        getAlbumInfo(mDevice, isApplyAll);
    }

    @Override
    public void updateTrackInfo(G30Response_RipingCD_TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
        updateInfo(trackInfo);
    }

    /**
     * Asks the device for album info about the current content's first res URL. The callback keeps
     * the progress dialog up for at least the minimum display time from Constant by sleeping off
     * the remainder on the callback's thread; a reply 300 ms after the dialog appeared sleeps that
     * minimum less 300 ms.
     */
    private void getAlbumInfo(final UpnpDevice device, final boolean isApplyAll) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "ctrl");
        params.put("type", "content_edit");
        params.put("action", "get_album_info");

        List<String> value = new ArrayList<String>();
        if (content != null && content.getResList() != null && content.getResList().size() > 0
                && content.getResList().get(0) != null
                && content.getResList().get(0).getUrl() != null) {
            value.add(content.getResList().get(0).getUrl());
        }

        params.put("content.path", value);

        G30DeviceManager.getInstance().getAlbumList(device, params, new G30Callback.G30CallbackResponse_RipingCD_AlbumList() {

                @Override
                public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> response) {

                    if (gracenoteDialog != null && gracenoteDialog.isVisible()) {
                        if (System.currentTimeMillis() - gracenoteStartShow < Constant.TIME_DEFAULT_SHOW_GRACENOTE) {
                            Util.sleep(Constant.TIME_DEFAULT_SHOW_GRACENOTE - (System.currentTimeMillis() - gracenoteStartShow));
                        }
                        gracenoteDialog.dismiss();
                    }

                    Pair<G30ErrorResponse, Object> pair = new Pair<G30ErrorResponse, Object>(response.first, response.second);
                    // When G30ErrorHandler.getInstance returns non-null for this pair, nothing
                    // further happens here.
                    if (G30ErrorHandler.getInstance(getActivity(), pair) != null) {
                        return;
                    }

                    final G30Response_RipingCD_AlbumList g30Response_RipingCD_AlbumList = response.second;
                    getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (g30Response_RipingCD_AlbumList.getAlbumList() != null && !g30Response_RipingCD_AlbumList.getAlbumList().isEmpty()) {
                                    // With one album, its first track fills the fields directly;
                                    // this path only refreshes the views and leaves trackInfo
                                    // unchanged. With several albums a picker opens and its choice
                                    // arrives through updateTrackInfo. A null or empty album list
                                    // changes nothing.
                                    if (g30Response_RipingCD_AlbumList.getAlbumList().size() == 1) {
                                        if (g30Response_RipingCD_AlbumList.getAlbumList().get(0).getTrackArray() != null && g30Response_RipingCD_AlbumList.getAlbumList().get(0).getTrackArray().size() > 0) {
                                            updateInfo(g30Response_RipingCD_AlbumList.getAlbumList().get(0).getTrackArray().get(0));
                                        }
                                    } else {
                                        STG30RecordingFromCDFragment fragment = new STG30RecordingFromCDFragment();
                                        fragment.setCallbacks(STG30TrackInfoFragment.this);
                                        Bundle args = new Bundle();
                                        args.putSerializable("arg_album_list", g30Response_RipingCD_AlbumList);
                                        args.putBoolean("arg_is_cddb_track_info", true);
                                        fragment.setArguments(args);
                                        FragmentUtil.startFragment(getActivity(), fragment, device, null);
                                    }
                                }
                            }
                    });
                }
        });
    }

    /**
     * Writes the looked-up tags to one content. Each non-null field of trackInfo becomes a
     * one-element list under its key, with the ID sent as text. Example: a track with a title and
     * a year but a null genre sends title and year and no genre key.
     */
    private void editTag(final UpnpDevice device, final Content content, final G30Response_RipingCD_TrackInfo trackInfo, final int index, final boolean isApplyAll) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cmd", "ctrl");
        params.put("type", "content_edit");
        params.put("action", "tag_edit");

        List<String> value = new ArrayList<String>();
        if (content.getResList() != null && content.getResList().size() > 0
                && content.getResList().get(0) != null
                && content.getResList().get(0).getUrl() != null) {
            value.add(content.getResList().get(0).getUrl());
        }

        params.put("content.path", value);

        if (trackInfo != null && trackInfo.getTitle() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getTitle());
            params.put("title", valueTtile);
        }

        if (trackInfo != null && trackInfo.getArtist() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getArtist());
            params.put("artist", valueTtile);
        }

        if (trackInfo != null && trackInfo.getAlbumTitle() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getAlbumTitle());
            params.put("album_title", valueTtile);
        }

        if (trackInfo != null && trackInfo.getAlbumArtist() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getAlbumArtist());
            params.put("album_artist", valueTtile);
        }

        if (trackInfo != null && trackInfo.getID() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(String.valueOf(trackInfo.getID()));
            params.put("id", valueTtile);
        }

        if (trackInfo != null && trackInfo.getGenre() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getGenre());
            params.put("genre", valueTtile);
        }

        if (trackInfo != null && trackInfo.getYear() != null) {
            List<String> valueTtile = new ArrayList<String>();
            valueTtile.add(trackInfo.getYear());
            params.put("year", valueTtile);
        }

        // Every response passes through the monitor first, so success or failure is handled only
        // after the device's update ID changes or the monitor stops for another reason.
        G30DeviceManager.getInstance().editTag(device, params, null, new G30Callback.G30CallbackResponse_ProgressStatus() {

                @Override
                public void result(final Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
                    SystemUpdateIdMonitor(new Runnable() {
                        @Override
                        public void run() {
                            Pair<G30ErrorResponse, Object> pair = new Pair<G30ErrorResponse, Object>(response.first, response.second);
                            // On failure the wait dialog is dismissed and a message built from the
                            // response's result is shown; the chain stops and the fragment stays
                            // open.
                            if (G30ErrorHandler.getInstance(getActivity(), pair).getErrorMessage() != null) {
                                dismissWaitDialog(false);
                                if (isApplyAll) {
                                    String s = (G30ErrorHandler.getInstance(getActivity()).errMessageEdit(response.second.getResult()));
                                    STG30Util.onShowErrorMessage(getActivity(), s);
                                } else {
                                    String s = (G30ErrorHandler.getInstance(getActivity()).errMessageEdit(response.second.getResult()));
                                    STG30Util.onShowErrorMessage(getActivity(), s);
                                }
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Apply-all walks contentList by index: an index at or
                                        // past the last one ends by closing the fragment, and any
                                        // other index refreshes the baseline and writes the next
                                        // item. Example with two items: index 0 succeeds, the
                                        // baseline is re-read, index 1 is written, and its success
                                        // closes the fragment.
                                        if (isApplyAll) {
                                            if (index >= contentList.size() - 1) {
                                                FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                                            } else {
                                                // Refreshed here because finished() reset the
                                                // baseline to -1; without this step, the next
                                                // monitor would treat any real ID as changed and
                                                // stop at its first check.
                                                mCheckSystemUpdateID = ControlPoint.getInstance().actionGetSystemUpdateID();
                                                editTag(device, contentList.get(index + 1), trackInfo, index + 1, isApplyAll);
                                            }
                                        } else {
                                            FragmentUtil.removeFragment(getActivity(), STG30TrackInfoFragment.this);
                                        }
                                    }
                            });
                        }
                    });
                }
        });
    }

    /**
     * Dismisses the untagged wait dialog if one was created, and leaves the field holding its
     * reference.
     */
    private void dismissWaitDialog(boolean isCanceled) {
        Log.v("devlog", "devlog: dismissWaitDialog");
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Read whenever an editor or the photo-source fragment is opened, so a value set later reaches
     * only editors opened after it.
     */
    public String getTitleParentFolder() {
        return titleParentFolder;
    }

    public void setTitleParentFolder(String titleParentFolder) {
        this.titleParentFolder = titleParentFolder;
    }

    /**
     * Runs at most one monitor: while one is active, a second call returns at once and its
     * callback is never run. The monitor polls the device's system update ID, reading it on a
     * worker thread and handling each value on the main looper, first at once and then every
     * 5000 ms. It stops when a cancel message arrives, when the ID
     * read is negative, or when the ID differs from mCheckSystemUpdateID. Each stop runs
     * finished() and then the callback.
     */
    private void SystemUpdateIdMonitor(final Runnable callback) {

        if (mSystemUpdateIdMonitor != null) {
            return;
        }

        // The worker thread reads the ID through this instance.
        final ControlPoint controlPoint = ControlPoint.getInstance();

        mSystemUpdateIdMonitor = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                    // A check without a value reads the ID on a worker thread; the value comes back
                    // as a check message carrying it in obj.
                    if (message.what == MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK && message.obj == null) {
                        // Captures this monitor so that a read finishing after finished(), after
                        // onDestroyView or after a new monitor has started is dropped; the result
                        // is delivered only if the field still holds the same handler.
                        final Handler monitor = mSystemUpdateIdMonitor;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final long id = controlPoint.actionGetSystemUpdateID();
                                // The result is posted back to the main looper, so the field check
                                // and the comparison run there and not on the worker.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (monitor != null && mSystemUpdateIdMonitor == monitor) {
                                            monitor.sendMessage(monitor.obtainMessage(
                                                    MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK, Long.valueOf(id)));
                                        }
                                    }
                                });
                            }
                        }).start();
                        return true;
                    }
                    // A check carrying a Long holds the ID just read, and anything else maps to
                    // -1. The cancel message has no obj either, but it is tested first.
                    long systemUpdateID = message.obj instanceof Long ? ((Long) message.obj).longValue()
                            : SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;
                    // Cancel still runs the callback, so the waiting action goes on as if the
                    // change had landed.
                    if (message.what == MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL) {

                            finished();
                            callback.run();
                        return true;
                    }

                    // A negative read also ends the wait and runs the callback.
                    if (systemUpdateID < 0) {

                            finished();
                            callback.run();
                        return true;
                    }

                    // Example: with baseline 41, reading 41 schedules another check 5000 ms later,
                    // and reading 42 ends the monitor. With the baseline at -1, any non-negative
                    // read ends it at once.
                    if (mCheckSystemUpdateID != systemUpdateID) {

                            finished();
                            callback.run();
                        return true;
                    }

                    // Pending checks are dropped first, so at most one scheduled check remains.
                    mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
                    mSystemUpdateIdMonitor.sendEmptyMessageDelayed(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK, UPDATE_MONITOR_INTERVAL);
                    // Returning false also lets the handler's own handleMessage run, which a plain
                    // Handler leaves empty.
                    return false;

            }

            // Runs before the callback, so the field is already null when the callback starts and
            // the guard lets a new monitor through; the baseline is also reset to -1.
            private void finished() {
                mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
                mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);

                // 監視完了でもタイムアウトでもWaitDialogは消す
                if (mMonitorWaitDialog != null) {
                    mMonitorWaitDialog.dismiss();
                    mMonitorWaitDialog = null;
                }
                mCheckSystemUpdateID = SYSTEM_UPDATE_ID_MONITOR_DEFAULT_VALUE;
                mSystemUpdateIdMonitor = null;
            }
        });
        // Posted before the first check on the same looper, so the monitor dialog is shown before
        // that check is handled.
        mSystemUpdateIdMonitor.post(new Runnable() {
            @Override
            public void run() {
                mMonitorWaitDialog = new WaitDialogFragment();
                mMonitorWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, STG30TrackInfoFragment.this);
                mMonitorWaitDialog.show(getFragmentManager(), SYSTEM_UPDATE_ID_MONITOR_TAG);
            }
        });
        mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);

    }

    @Override
    public void onCancelWaitDialog(String dialogTag) {
        if ( dialogTag.equals(SYSTEM_UPDATE_ID_MONITOR_TAG)) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
            mMonitorWaitDialog = null;
        }
        else if ( dialogTag.equals(USB_WAIT_DIALOG_TAG)) {
            mUsbWaitDialog = null;
        }
    }

    @Override
    public void onTimeoutWaitDialog(String dialogTag) {
        if ( dialogTag.equals(SYSTEM_UPDATE_ID_MONITOR_TAG)) {
            mSystemUpdateIdMonitor.removeMessages(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CHECK);
            mSystemUpdateIdMonitor.sendEmptyMessage(MESSAGE_SYSTEM_UPDATE_ID_MONITOR_CANCEL);
            mMonitorWaitDialog = null;
        }
        else if ( dialogTag.equals(USB_WAIT_DIALOG_TAG)) {
            mUsbWaitDialog = null;
        }
    }
}
