/*
 * Binds a list of CD tracks to rows that show number, title, duration and, on tablets, artist,
 * with a ring icon for each track's rip progress. getView fills a row from trackInfos and, when
 * status data is present, passes the same position's TrackRipStatusInfo to updatePercent, which
 * picks the ring drawable. The two lists are matched by position and replaced through their
 * setters, which trigger a redraw. Tapping a fully ripped track whose bit-perfect check is not
 * "on" opens a dialog explaining the result.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.TrackRipStatusInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.AlreadyRecodedDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The {@link BaseAdapter} of CD Ripping function
 *
 */
public class STG30CDRippingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AlreadyRecodedDialog.Callbacks {
    /**
     * Only stored and returned by its accessors; nothing in the row binding or click handling
     * reads it.
     */
    private boolean isFinished = false;
    private Context context;
    private ArrayList<G30Response_RipingCD_TrackInfo> trackInfos;
    private ArrayList<TrackRipStatusInfo> trackRipStatusInfos;
    private LayoutInflater layoutInflater;
    /**
     * Holder of the row currently being bound; getView sets it before updatePercent uses it, so
     * updatePercent draws into whichever row getView last bound.
     */
    private ViewHolder mHolder;

    public STG30CDRippingAdapter(Context context, ArrayList<G30Response_RipingCD_TrackInfo> trackInfos,
                                 ArrayList<TrackRipStatusInfo> trackRipStatusInfos) {
        this.context = context;
        this.trackInfos = trackInfos;
        this.trackRipStatusInfos = trackRipStatusInfos;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * trackInfos alone sets the row count; a null list gives zero rows, so getView is never asked
     * for a position in it.
     */
    @Override
    public int getCount() {
        if (trackInfos != null) {
            return trackInfos.size();
        }

        return 0;
    }

    /**
     * Rows are read from trackInfos by position inside getView, so no item object or stable id is
     * exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mHolder = new ViewHolder();
            // Only the tablet layout has an artist view, so songArtist stays null on phones and is
            // read later only behind the same tablet check.
            if (UiUtils.isTablet(context)) {
                convertView = layoutInflater.inflate(R.layout.list_item_st_g30_song, null);
                mHolder.songArtist = (TextView) convertView.findViewById(R.id.song_artist);
            } else {
                convertView = layoutInflater.inflate(R.layout.list_item_st_g30_song_phone, null);
            }

            mHolder.cirleView = (ImageView) convertView.findViewById(R.id.progress_view);
            mHolder.songNumber = (TextView) convertView.findViewById(R.id.song_number);
            mHolder.songTitle = (TextView) convertView.findViewById(R.id.song_title);
            mHolder.songDuration = (TextView) convertView.findViewById(R.id.song_duration);

            // The holder is kept as the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Status entries are read by the same position as tracks, so once the status list is
        // non-empty it needs an entry for every shown row; an empty or null list hides the ring.
        if (trackRipStatusInfos != null && trackRipStatusInfos.size() > 0) {
            updatePercent(trackRipStatusInfos.get(position));
        } else {
            mHolder.cirleView.setVisibility(View.INVISIBLE);
        }

        mHolder.songNumber.setText(String.valueOf(trackInfos.get(position).getID()));

        String titleStr = trackInfos.get(position).getTitle();
        // Only an empty title is replaced; a null title is passed through unchanged. For ID 3 the
        // text becomes the unknown-track string followed by " 03".
        if (titleStr != null && titleStr.isEmpty()) {

            titleStr = context.getString(R.string.stg30_cdrec_unk_tra)
                    + String.format(" %02d", trackInfos.get(position).getID());
        }
        mHolder.songTitle.setText(titleStr);
        // The playback time is seconds
        if (trackInfos.get(position).getPlaybackTime() != null) {
            // Playback time arrives in seconds and the formatter takes milliseconds, so 245
            // seconds becomes 245000 ms; a missing time shows as zero.
            mHolder.songDuration.setText(Util.changeMSecToSeekString(trackInfos.get(position)
                    .getPlaybackTime().longValue() * 1000L));
        } else {
            mHolder.songDuration.setText(Util.changeMSecToSeekString(0L));
        }

        // On tablets the artist row falls back to the unknown-artist text when empty, and the
        // title view is set again from titleStr with an unknown-album fallback.
        if (UiUtils.isTablet(context)) {
            String artistStr = trackInfos.get(position).getArtist();
            if (artistStr != null && artistStr.isEmpty()) {
                artistStr = context.getString(R.string.stg30_cdrec_unk_art);
            }
            mHolder.songArtist.setText(artistStr);

            String albumStr = titleStr;
            if (albumStr != null && albumStr.isEmpty()) {
                albumStr = context.getString(R.string.stg30_cdrec_unk_alb);
            }
            mHolder.songTitle.setText(albumStr);
        }

        // The theme is reapplied on every bind because a recycled row may come from any earlier
        // position.
        BackgroundColorUtil.changeTheme(context, convertView);

        return convertView;
    }

    /**
     * A dialog appears only when current/total progress reaches 1 or more and bit_perfect is
     * present and not exactly "on". "unknown_server_not_access" maps to the network error text,
     * "unknown_no_info" to the no-info text, and any other value to the failure text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (trackRipStatusInfos != null && trackRipStatusInfos.size() > position
                && trackRipStatusInfos.get(position) != null) {
            TrackRipStatusInfo trackRipStatusInfo = trackRipStatusInfos.get(position);
            if (trackRipStatusInfo.getProgress_current() != null
                    && trackRipStatusInfo.getProgress_total() != null
                    && trackRipStatusInfo.getBit_perfect() != null
                    && trackRipStatusInfo.getProgress_current()
                    / trackRipStatusInfo.getProgress_total() >= 1
                    && !trackRipStatusInfos.get(position).getBit_perfect().equals("on")) {
                String bitPerfectMessage = null;
                if (trackRipStatusInfos.get(position).getBit_perfect()
                        .equals("unknown_server_not_access")) {
                    bitPerfectMessage = context.getString(R.string.stg30_g30network_error);
                } else if (trackRipStatusInfos.get(position).getBit_perfect()
                        .equals("unknown_no_info")) {
                    bitPerfectMessage = context.getString(R.string.stg30_bitperfect_noinfo);
                } else {
                    bitPerfectMessage = context.getString(R.string.stg30_bitperfect_fail);
                }
                SimpleDialog simpleDialog = new SimpleDialog(context,
                        bitPerfectMessage, null);
                simpleDialog.setNotError(true);
                // context must be an Activity here because the dialog is shown through its
                // fragment manager.
                simpleDialog.show(((Activity) context).getFragmentManager(), null);
            }
        }
    }

    private static class ViewHolder {
        ImageView cirleView;
        TextView songNumber;
        TextView songTitle;
        TextView songArtist;
        TextView songDuration;
    }

    /**
     * Callback from AlreadyRecodedDialog.Callbacks; pressing OK does nothing here.
     */
    @Override
    public void clickOKButton(int resultForDialog) {
    }

    private void updatePercent(TrackRipStatusInfo trackRipStatusInfo) {
        // Returns without drawing unless a holder has been bound and the context and status are
        // present.
        if (mHolder == null || context == null) {
            return;
        }

        if (trackRipStatusInfo == null) {
            return;
        }
        mHolder.cirleView.setVisibility(View.VISIBLE);
        String bitPerfectStr = trackRipStatusInfo.getBit_perfect();
        // Missing current or total progress leaves the ratio at 0, so the empty ring is shown.
        double perCent = 0;
        // Check if the values are null
        if (trackRipStatusInfo.getProgress_current() != null
                && trackRipStatusInfo.getProgress_total() != null) {
            perCent = trackRipStatusInfo.getProgress_current()
                    / trackRipStatusInfo.getProgress_total();
        }
        // Exactly 1 means the track is done: bit_perfect "on" in any letter case shows the finish
        // icon, and any other value shows the error icon.
        if (perCent == 1) {
            if (bitPerfectStr.toLowerCase(Locale.getDefault()).equals("on")) {
                BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                        R.drawable.icn_recording_finish, true);
            } else {
                BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                        R.drawable.icn_recording_error, true);
            }
        } else if (perCent == 0) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_00, true);
        } else if (perCent <= 0.1) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_10, true);
        } else if (perCent <= 0.2) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_20, true);
        } else if (perCent <= 0.3) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_30, true);
        } else if (perCent <= 0.4) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_40, true);
        } else if (perCent <= 0.5) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_50, true);
        } else if (perCent <= 0.6) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_60, true);
        } else if (perCent <= 0.7) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_70, true);
        } else if (perCent <= 0.8) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_80, true);
        } else if (perCent <= 0.9) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_90, true);
        } else if (perCent <= 1) {
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_100, true);
        } else {
            // Show Error image
            BackgroundColorUtility.SetResource(this, mHolder.cirleView,
                    R.drawable.icn_recording_error, true);
        }
    }

    public ArrayList<G30Response_RipingCD_TrackInfo> getTrackInfos() {
        return trackInfos;
    }

    /**
     * Replaces the track list and redraws, so the row count follows the new list.
     */
    public void setTrackInfos(ArrayList<G30Response_RipingCD_TrackInfo> trackInfos) {
        this.trackInfos = trackInfos;
        notifyDataSetChanged();
    }

    public ArrayList<TrackRipStatusInfo> getTrackRipStatusInfos() {
        return trackRipStatusInfos;
    }

    /**
     * Replacing the status list redraws every row, which refreshes all rings at once.
     */
    public void setTrackRipStatusInfos(ArrayList<TrackRipStatusInfo> trackRipStatusInfos) {
        this.trackRipStatusInfos = trackRipStatusInfos;
        notifyDataSetChanged();
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }
}
