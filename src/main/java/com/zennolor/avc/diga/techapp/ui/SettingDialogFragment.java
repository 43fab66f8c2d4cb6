/*
 * Shows the settings menu as a cancelable AlertDialog built on a plain string list, and turns a
 * tapped row into a dialog, a web page or a location permission request. createAdapter builds the
 * rows each time the dialog is created. Its getView override fills the status text on the right by
 * matching each row's label against string resources. onItemClick dispatches on those same labels,
 * so a label must match in both places. The tidal sound dialog reports back through
 * onTidalSoundChanged, which redraws the rows. The location permission flow ends in
 * onRequestPermissionsResult, which opens the Wi-Fi settings dialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * Setting dialog.
 * 
 */
public class SettingDialogFragment extends MyDialogFragment implements
    AdapterView.OnItemClickListener, TidalSoundSettingDialogFragment.OnTidalSoundListener {

    /**
     * Simple class name, for use as a fragment manager tag.
     */
    public static final String TAG = SettingDialogFragment.class.getSimpleName();

    // 「位置情報へのアクセス」権限を要求する際のrequestCode
    private static final int REQUEST_PERMISSION_CODE_ACCESS_FINE_LOCATION = 1;
    /**
     * Stays null until onCreateDialog runs; onTidalSoundChanged uses it to redraw the rows.
     */
    private ArrayAdapter<String> mAdapter = null;
    /**
     * Read once, when the fragment is constructed; onItemClick checks its destination before
     * opening the background, Wi-Fi and stg30 dialogs.
     */
    private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();

    /**
     * Marks the fragment cancelable, so the back key closes the menu.
     */
    public static SettingDialogFragment newInstance() {
        SettingDialogFragment fragment = new SettingDialogFragment();
        fragment.setCancelable(true);
        return fragment;
    }

    /**
     * Inflates the layout with a null parent because the view is attached only through setView.
     * The list, its adapter and the white-theme colors are set on that view before it is returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dailog_setting, null);

        dialog.setView(view);
        AlertDialog alertDialog = dialog.create();
        String title = getString(R.string.settings);
        TextView titleText = ((TextView)view.findViewById(R.id.title_text));
        titleText.setText(title);
        ListView listView = (ListView)view.findViewById(R.id.content_list);
        listView.setOnItemClickListener(this);
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        BackgroundColorUtility.SetColor(titleText, R.color.white_theme_text_color);
        // Lets a tap outside the dialog close it, in addition to the back key allowed by
        // setCancelable(true).
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each row is a single label string bound to R.id.text in list_item_text_and_cursor. There are
     * seven rows, or nine when the current queue is a tidal queue.
     */
    @SuppressWarnings("unchecked")
    private ArrayAdapter<String> createAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
            R.layout.list_item_text_and_cursor, R.id.text) {

            // Rows are identified by their label text, not by position, because the row set
            // varies. The cursor is shown by default and hidden only in the final else branch.
            // Recycled views are reset on every call.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView[] textViews = {(TextView)view.findViewById(R.id.text), (TextView)view.findViewById(R.id.content_text)};
                ImageView cursorView = (ImageView)view.findViewById(R.id.cursor);
                cursorView.setVisibility(View.VISIBLE);
                // The privacy policy label may wrap to two lines.
                if (textViews[0].getText().equals(getString(R.string.speaker_privacy_policy))) {
                    textViews[0].setMaxLines(2);
                }
                if (textViews[0].getText().equals(getString(R.string.background_color))) {
                    textViews[1].setVisibility(View.VISIBLE);
                    BackgroundColorUtility.SetText(textViews[1], R.string.white);
                } else if (textViews[0].getText().equals(getString(R.string.stg30_menu_onoff))) {
                    textViews[1].setVisibility(View.VISIBLE);
                    // A setting of 0 shows the "on" text and 1 shows the "off" text. Any other
                    // value leaves the text as it was.
                    int current = STG30DisplaySettingUtility.getCurrentSetting(getContext());
                    if (current == 0) {
                        textViews[1].setText(R.string.stg30_menu_onoff_on);
                    } else if (current == 1) {
                        textViews[1].setText(R.string.stg30_menu_onoff_off);
                    }
                } else if (textViews[0].getText().equals(getString(R.string.tidal_sound))) {
                    textViews[1].setVisibility(View.VISIBLE);
                    // Reads the preference stored under "tidal_sound_tag". It falls back to the
                    // NORMAL quality value when nothing is stored, then maps the value to display
                    // text.
                    String tidalSound = Preferences.getStringPreference(getActivity(), "tidal_sound_tag", ControlPoint.TidalSoundQuality.NORMAL.getValue());
                    String tidalSoundText = UiUtils.getTidalSoundQualityText(getContext(), tidalSound);
                    textViews[1].setText(tidalSoundText);
                } else {
                    // This covers every row without a status (license, privacy, info, support,
                    // Wi-Fi, logout): the arrow is hidden and the status text is cleared.
                    cursorView.setVisibility(View.GONE);
                    textViews[1].setText("");
                }

                // Colors are applied to both text views on every bind, because a recycled row may
                // have been styled for another label.
                for (TextView textView : textViews) {
                    BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
                }
                BackgroundColorUtility.SetResource(cursorView, R.drawable.cursor_r, true);
                return view;
            }
        };

        // The add order is the display order. Dispatch in onItemClick goes by label, so reordering
        // these calls does not change which action a row triggers.
        adapter.add(getString(R.string.license_information));
        adapter.add(getString(R.string.speaker_privacy_policy));
        adapter.add(getString(R.string.technics_info));
        adapter.add(getString(R.string.support_page_of_technics_musicapp));
        adapter.add(getString(R.string.background_color));
        adapter.add(getString(R.string.wifi_setting_of_technics_player));
        adapter.add(getString(R.string.stg30_menu_onoff));
        // The queue type is checked only when the adapter is built. If the queue changes while the
        // dialog is open, the tidal rows are not added or removed until the dialog is created
        // again.
        if (QueueManager.getInstance().isTidalQueue()) {
            adapter.add(getString(R.string.tidal_logout));
            adapter.add(getString(R.string.tidal_sound));
        }
        return adapter;
    }

    /**
     * Reads the tapped row's label from R.id.text and compares it with each string resource in
     * turn. The first match decides the action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that UiUtils.isEnabledClick rejects within the 500L interval are dropped, so a
        // quick double tap opens only one dialog.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        String titleValue = ((TextView)view.findViewById(R.id.text)).getText().toString();
        QueueManager queueManager = QueueManager.getInstance();
        if (titleValue.equals(getString(R.string.license_information))) {
            LicenseDialogFragment licenseDialog = LicenseDialogFragment.newInstance();
            licenseDialog.show(getFragmentManager(), null);
        } else if (TextUtils.equals(titleValue, getString(R.string.speaker_privacy_policy))) {
            String speakerPrivacyPolicyUrl = getString(R.string.speaker_privacy_policy_url);
            // Hands the privacy policy URL from resources to whichever activity handles
            // ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(speakerPrivacyPolicyUrl));
            startActivity(intent);
        } else if (titleValue.equals(getString(R.string.technics_info))) {
            MoreInfoTechnicsDialogFragment moreInfoTechnicsDialogFragment = MoreInfoTechnicsDialogFragment.newInstance();
            moreInfoTechnicsDialogFragment.show(getFragmentManager(), null);
        } else if (titleValue.equals(getString(R.string.support_page_of_technics_musicapp))) {
            SupportOfTechnicsDialogFragment supportDialog = SupportOfTechnicsDialogFragment
                .newInstance();
            supportDialog.show(getFragmentManager(), null);
        } else if (titleValue.equals(getString(R.string.background_color))) {
            // techappかつQueueTechnicsプレイリストで再生中の場合は背景色の設定ダイアログを表示しない
            if (mPlaybackManager.getDestination().isTechnics()
                && queueManager.isTechnicsQueue()) {
                // The alert has no title, only the message, and replaces the background color
                // dialog in this playback state.
                AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.cannot_change_background));
                alertDialog.show(getFragmentManager(), null);
            } else {
                BackgroundColorDialogFragment backColorDialog = new BackgroundColorDialogFragment();
                backColorDialog.show(getFragmentManager(), null);
            }
        } else if (titleValue.equals(getString(R.string.wifi_setting_of_technics_player))) {
            // techappかつQueueTechnicsプレイリストで再生中の場合はWiFi設定ダイアログを表示しない
            if (mPlaybackManager.getDestination().isTechnics()
                    && queueManager.isTechnicsQueue()) {
                // Shown instead of the Wi-Fi dialog when the destination is Technics and the queue
                // is a Technics queue.
                AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null,
                        getString(R.string.error_wifi_setting_select));
                alertDialog.show(getFragmentManager(), null);
            } else if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Android 6.0以上では「位置情報へのアクセス」権限を取得しなければならない
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_CODE_ACCESS_FINE_LOCATION);
            } else {
                // Reached below API 23, or when location access is already granted.
                WiFiSettingDialogFragment wifiSettingDialog = WiFiSettingDialogFragment
                        .newInstance();
                wifiSettingDialog.show(getFragmentManager(), null);
            }
        } else if (titleValue.equals(getString(R.string.stg30_menu_onoff))) {
            // techappかつQueueTechnicsプレイリストで再生中の場合はSt30の設定ダイアログを表示しない
            if (mPlaybackManager.getDestination().isTechnics()
                    && queueManager.isTechnicsQueue()) {
                // Same blocking rule as the background and Wi-Fi rows, with its own message.
                AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.cannot_change_stg30menudisplaysettings));
                alertDialog.show(getFragmentManager(), null);
            } else {
                STG30DisplaySettingDialogFragment stg30MenuOnOffDisplaySettingDialogFragment = new STG30DisplaySettingDialogFragment();
                stg30MenuOnOffDisplaySettingDialogFragment.show(getFragmentManager(), null);
            }
        } else if (titleValue.equals(getString(R.string.tidal_logout))) {
            // Tagged with its own TAG so the fragment manager can find it by tag.
            TidalLogoutDialogFragment tidalLogoutDialog = TidalLogoutDialogFragment.newInstance();
            tidalLogoutDialog.show(getFragmentManager(), TidalLogoutDialogFragment.TAG);
        } else if (titleValue.equals(getString(R.string.tidal_sound))) {
            TidalSoundSettingDialogFragment tidalSoundDialog = new TidalSoundSettingDialogFragment();
            // Makes this fragment the dialog's target. This fragment implements
            // OnTidalSoundListener, so a quality change can come back to onTidalSoundChanged.
            tidalSoundDialog.setTargetFragment(this, 0);
            tidalSoundDialog.show(getFragmentManager(), TidalSoundSettingDialogFragment.TAG);
        }
    }

    /**
     * Redrawing re-runs getView, which rereads the stored quality, so the tidal sound row shows
     * the new value.
     */
    @Override
    public void onTidalSoundChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only request code 1 is handled. If the request is denied, or the result array is empty,
     * nothing opens, and the user has to tap the Wi-Fi row again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_ACCESS_FINE_LOCATION:
                // 「位置情報へのアクセス」権限を取得した場合のみ
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // WiFi設定ダイアログ表示
                    WiFiSettingDialogFragment wifiSettingDialog = WiFiSettingDialogFragment
                            .newInstance();
                    wifiSettingDialog.show(getFragmentManager(), null);
                }
                break;
        }
    }
}
