/*
 * Shows the same settings list as the dialog variant, embedded in an activity page with a back
 * button. On a tap it opens the same dialogs, or first asks for location access. The host activity
 * toggles the page through switchSettingVisibility, which the back button calls. onDestroyView
 * re-enables the info button in SettingBarFragment. The fragment is not restored from saved state:
 * onCreate schedules its own removal, and onViewCreated skips setup in that case. Colors go
 * through BackgroundColorUtility with an owner argument. onDestroyView resets the fragment's and
 * the adapter's tags.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SettingBarFragment;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * Setting fragment.
 * 
 */
public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, TidalSoundSettingDialogFragment.OnTidalSoundListener {

    // 「位置情報へのアクセス」権限を要求する際のrequestCode
    private static final int REQUEST_PERMISSION_CODE_ACCESS_FINE_LOCATION = 1;
    /**
     * Created in onViewCreated; it is still null if the view was set up from saved state, where
     * setup is skipped.
     */
    private ArrayAdapter<String> mAdapter = null;
    /**
     * The only view this fragment handles in onClick.
     */
    private ImageButton mBackButton;
    /**
     * Read once at construction; it gates the background, Wi-Fi and stg30 rows.
     */
    private PlaybackManager mPlaybackManager =  PlaybackManager.getInstance();

    /**
     * When the activity is recreated with saved state, the fragment commits its own removal, so a
     * restored settings page does not reappear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // commit runs asynchronously, so onCreateView and onViewCreated can still run before
            // removal. This is why onViewCreated also returns early when there is saved state.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup for a fragment already scheduled for removal in onCreate.
        if (savedInstanceState != null) {
            return;
        }

        mBackButton = (ImageButton)view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
        // 縦の区切り線は表示しない
        View visListBar = view.findViewById(R.id.vert_divider);
        visListBar.setVisibility(View.GONE);

        String title = getString(R.string.settings);
        TextView titleText = (TextView)view.findViewById(R.id.title_text);
        titleText.setText(title);
        ListView listView = (ListView)view.findViewById(R.id.content_list);
        listView.setOnItemClickListener(this);
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        // On a tablet the whole page takes one background color. On a phone the title area and the
        // list get separate colors.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(this, view, R.color.white_tablet_background_select);
        } else {
            BackgroundColorUtility.SetColor(this, view, R.color.white_phone_background_title);
            BackgroundColorUtility.SetColor(this, listView, R.color.white_theme_background_color_2);
        }
        BackgroundColorUtility.SetColor(this, titleText, R.color.white_theme_text_color);
        BackgroundColorUtility.SetResource(this, mBackButton, R.drawable.button_cursor_left, true);
    }

    /**
     * Same rows and order as the dialog variant. The stg30 row keeps its arrow but shows no
     * status, and rows without a status hide the status view (GONE) instead of clearing it.
     */
    @SuppressWarnings("unchecked")
    private ArrayAdapter<String> createAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
            R.layout.list_item_text_and_cursor, R.id.text) {

            // Inside this anonymous class `this` is the adapter, not the fragment. The
            // BackgroundColorUtility calls below therefore get the adapter as their owner, which
            // matches the separate resetTag(mAdapter) in onDestroyView.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView[] textViews = {(TextView)view.findViewById(R.id.text), (TextView)view.findViewById(R.id.content_text)};
                ImageView cursorView = (ImageView)view.findViewById(R.id.cursor);
                // The privacy policy label may wrap to two lines.
                if (textViews[0].getText().equals(getString(R.string.speaker_privacy_policy))) {
                    textViews[0].setMaxLines(2);
                }
                // The arrow is shown by default; only the final else branch hides it.
                cursorView.setVisibility(View.VISIBLE);
                if (textViews[0].getText().equals(getString(R.string.background_color))) {
                    textViews[1].setVisibility(View.VISIBLE);
                    BackgroundColorUtility.SetText(this, textViews[1], R.string.white);
                } else if (textViews[0].getText().equals(getString(R.string.stg30_menu_onoff))) {
                    // The stg30 row keeps its arrow but hides the status view, unlike the dialog
                    // variant, which shows on or off there.
                    textViews[1].setVisibility(View.GONE);
                } else if (textViews[0].getText().equals(getString(R.string.tidal_sound))) {
                    textViews[1].setVisibility(View.VISIBLE);
                    // Uses the same "tidal_sound_tag" key and NORMAL default as the dialog
                    // variant, so both screens show the same quality.
                    String tidalSound = Preferences.getStringPreference(getActivity(), "tidal_sound_tag", ControlPoint.TidalSoundQuality.NORMAL.getValue());
                    String tidalSoundText = UiUtils.getTidalSoundQualityText(getContext(), tidalSound);
                    textViews[1].setText(tidalSoundText);
                } else {
                    // The status view and the arrow are both hidden here, which undoes any state
                    // left on a recycled view.
                    textViews[1].setVisibility(View.GONE);
                    cursorView.setVisibility(View.GONE);
                }

                // Reapplied on every bind because rows are recycled across labels.
                for (TextView textView : textViews) {
                    BackgroundColorUtility.SetColor(this, textView, R.color.white_theme_text_color);
                }
                BackgroundColorUtility.SetResource(this, cursorView, R.drawable.cursor_r, true);
                return view;
            }
        };

        // The add order is the display order; actions are chosen by label, not by index.
        adapter.add(getString(R.string.license_information));
        adapter.add(getString(R.string.speaker_privacy_policy));
        adapter.add(getString(R.string.technics_info));
        adapter.add(getString(R.string.support_page_of_technics_musicapp));
        adapter.add(getString(R.string.background_color));
        adapter.add(getString(R.string.wifi_setting_of_technics_player));
        adapter.add(getString(R.string.stg30_menu_onoff));
        // Checked once, when the adapter is built. The tidal rows appear only if the queue is a
        // tidal queue at that moment.
        if (QueueManager.getInstance().isTidalQueue()) {
            adapter.add(getString(R.string.tidal_logout));
            adapter.add(getString(R.string.tidal_sound));
        }
        return adapter;
    }

    /**
     * Matches the dialog variant's dispatch: taps inside the 500L interval are dropped, and the
     * row is chosen by comparing its label with string resources.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.cannot_change_stg30menudisplaysettings));
                alertDialog.show(getFragmentManager(), null);
            } else {
                STG30DisplaySettingDialogFragment stg30MenuOnOffDisplaySettingDialogFragment = new STG30DisplaySettingDialogFragment();
                stg30MenuOnOffDisplaySettingDialogFragment.show(getFragmentManager(), null);
            }
        } else if (titleValue.equals(getString(R.string.tidal_logout))) {
            TidalLogoutDialogFragment tidalLogoutDialog = TidalLogoutDialogFragment.newInstance();
            // Tagged with its own TAG so it can be found by tag.
            tidalLogoutDialog.show(getFragmentManager(), TidalLogoutDialogFragment.TAG);
        } else if (titleValue.equals(getString(R.string.tidal_sound))) {
            TidalSoundSettingDialogFragment tidalSoundDialog = new TidalSoundSettingDialogFragment();
            // This fragment becomes the dialog's target so that onTidalSoundChanged can refresh
            // the list.
            tidalSoundDialog.setTargetFragment(this, 0);
            tidalSoundDialog.show(getFragmentManager(), TidalSoundSettingDialogFragment.TAG);
        }
    }

    /**
     * Only the back button is handled. The host activity is asked to toggle the settings page, and
     * any host other than the three listed does nothing.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.back_button) {
            if (getActivity() instanceof SelectSourceActivity) {
                ((SelectSourceActivity)getActivity()).switchSettingVisibility();
            } else if (getActivity() instanceof SelectSongActivity) {
                ((SelectSongActivity)getActivity()).switchSettingVisibility();
            } else if (getActivity() instanceof PlayingActivity) {
                ((PlayingActivity)getActivity()).switchSettingVisibility();
            }
        }
    }

    /**
     * Tags are reset for both owners before the superclass tears down the view. Afterwards the
     * fragment in R.id.setting_bar_container is cast to SettingBarFragment and its info button is
     * made clickable again.
     */
    @Override
    public void onDestroyView() {
        BackgroundColorUtility.resetTag(this);
        BackgroundColorUtility.resetTag(mAdapter);
        super.onDestroyView();
        // 情報ボタンをClickableにする
        Fragment fragment = getFragmentManager().findFragmentById(R.id.setting_bar_container);
        // Nothing is re-enabled when the container holds no fragment.
        if (fragment != null) {
            ((SettingBarFragment)fragment).setClickableInfoButton(true);
        }
    }

    /**
     * notifyDataSetChanged makes getView reread the stored quality for the tidal sound row.
     */
    @Override
    public void onTidalSoundChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only request code 1 is handled. A denied or empty result opens nothing, and the user has to
     * tap the Wi-Fi row again.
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
