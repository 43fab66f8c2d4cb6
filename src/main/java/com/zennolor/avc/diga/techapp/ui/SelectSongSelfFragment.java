/*
 * Builds the first browse level for the local SELF device: three folder rows (artists, albums,
 * tracks) tied to the first SELF device listed, and a tap opens a SelectSongContentFragment with
 * the matching search type. When the fragment is restored from saved state, onCreate removes it
 * and onViewCreated skips all setup, so nothing is wired on that path. Tablets hide the header
 * controls, while phones route the back, playing and now-playing taps to onClick. List rows can
 * also be dragged through a SelectSongDragController set up for TRACK searches.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSongSelfFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageButton mBackButton;
    private ImageButton mPlayingButton;
    private TextView mNowPlayingTextView;
    private View mDividerLine;
    /**
     * Assigned only in onCreate when there is no saved state, so it stays null on the restore
     * path; onClick checks for that.
     */
    private QueueManager mQueueManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance removes itself and returns before mQueueManager is set.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mQueueManager = QueueManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_song_self, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matches the removal in onCreate: a restored instance builds no listeners, adapter or
        // colors.
        if (savedInstanceState != null) {
            return;
        }
        // タイトル
        TextView title = (TextView) view.findViewById(R.id.title_text);
        adjustTitleLayout(title);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
        mDividerLine = view.findViewById(R.id.title_divider_line2);

        // Click listeners are attached only in the phone branch, so onClick can only be reached on
        // phones.
        if (UiUtils.isTablet(getActivity())) {
            mBackButton.setVisibility(View.INVISIBLE);
            mPlayingButton.setVisibility(View.INVISIBLE);
            mNowPlayingTextView.setVisibility(View.INVISIBLE);
            mDividerLine.setVisibility(View.GONE);
            View emptyView = view.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.GONE);
        } else {
            View leftDivideLine = view.findViewById(R.id.left_gray_line);
            leftDivideLine.setVisibility(View.GONE);
            mBackButton.setOnClickListener(this);
            mNowPlayingTextView.setOnClickListener(this);
            mPlayingButton.setOnClickListener(this);
        }

        // デバイスリスト取得
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF);
        // The title shows the name of the first SELF device; with a null or empty list it is
        // cleared, and createAdapter then adds no rows either.
        if (deviceList != null && !deviceList.isEmpty()) {
            Device device = deviceList.get(0);
            // This looks up the same title_text view already held in title.
            TextView titleText = (TextView) view.findViewById(R.id.title_text);
            titleText.setText(device.getName());
        } else {
            TextView titleText = (TextView) view.findViewById(R.id.title_text);
            titleText.setText("");
        }

        ListView listView = (ListView) view.findViewById(R.id.content_list);
        listView.setOnItemClickListener(this);

        // ドラッグイベント登録
        listView.setOnTouchListener(new SelectSongDragController(listView,
                this, Browser.SearchType.TRACK));

        SelectSongContentAdapter adapter = createAdapter();
        listView.setAdapter(adapter);

        // On tablets the whole root view gets the selection background; on phones the title and
        // content areas are colored separately.
        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        } else {
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.title_area), R.color.white_phone_background_title);
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area), R.color.white_theme_background_color_2);
        }
        BackgroundColorUtility.SetColor(title, R.color.white_theme_text_color);
        BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
        BackgroundColorUtility.SetResource(mPlayingButton, R.drawable.button_cursor_right, false);

    }

    /**
     * Assumes the title sits in a RelativeLayout, since the cast would fail otherwise; it anchors
     * the title left of the mirrored back button on tablets and left of the now-playing wrapper on
     * phones.
     */
    private void adjustTitleLayout(TextView titleText) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    /**
     * With no SELF device listed, the adapter is returned without rows. The rows are
     * added in a fixed order that onItemClick maps by position (0 ARTIST, 1 ALBUM, 2 TRACK), so
     * reordering them here means changing that mapping too.
     */
    private SelectSongContentAdapter createAdapter() {
        List<Content> contents = new ArrayList<Content>();
        SelectSongContentAdapter adapter = new SelectSongContentAdapter(
                getActivity(), contents);

        // データ作成
        List<Device> deviceList = DeviceManager.getInstance()
                .getDeviceList(Device.DeviceType.SELF);
        // The same empty check as in onViewCreated, so an empty title goes with an empty list.
        if (deviceList == null || deviceList.isEmpty()) {
            return adapter;
        }
        Device device = deviceList.get(0);
        Content content1 = createContent(R.string.artists, device);
        Content content2 = createContent(R.string.albums, device);
        Content content3 = createContent(R.string.tracks, device);
        adapter.add(content1);
        adapter.add(content2);
        adapter.add(content3);

        return adapter;
    }

    /**
     * Each row is a folder Content with an empty content id, the SELF device as source and a
     * localized title; onItemClick passes it as the "content" argument.
     */
    private Content createContent(int id, Device device) {
        Content content = new Content();
        content.setSourceDevice(device);
        // タイトル
        content.setTitle(getString(id));

        // 必要な情報だけ入れておく
        content.setContentId("");
        content.setIsFolder(true);
        return content;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps that UiUtils.isEnabledClick(500) rejects are dropped before any fragment is
        // created.
        if (!UiUtils.isEnabledClick(500)) {
            // 無効
            return;
        }
        Content targetContent = (Content) parent.getItemAtPosition(position);

        Fragment fragment = new SelectSongContentFragment();
        Bundle args = new Bundle();

        args.putSerializable("content", targetContent);
        // TRACK is the fallback, so a position above 2 would also browse tracks.
        Browser.SearchType searchType = Browser.SearchType.TRACK;
        if (position == 0) {
            searchType = Browser.SearchType.ARTIST;
        } else if (position == 1) {
            searchType = Browser.SearchType.ALBUM;
        } else if (position == 2) {
            searchType = Browser.SearchType.TRACK;
        }

        args.putSerializable("search_type", searchType);
        args.putSerializable("need_search", true);
        fragment.setArguments(args);
        // Sets this fragment as the target so the opened fragment can refer back to it.
        fragment.setTargetFragment(this, 0);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.fragment_slide_in,
                R.animator.fragment_slide_out);
        // The new fragment is added over this one in select_song_container under the tag
        // "self_root_fragment_tag", with no back-stack entry.
        ft.add(R.id.select_song_container, fragment,
                "self_root_fragment_tag");
        ft.commit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // 再生画面か曲選択画面かの判定を、現在選択されているMenuからの判断できる前に、変数に記録
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                // 選択メニューをホームに
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                getActivity().finish();
                break;
            case R.id.playing_button:
            case R.id.now_playing_text:
                // Because && binds tighter than ||, this reads as (queue manager present and queue
                // non-empty) OR Spotify selected; for example, an empty queue with SPOTIFY as the
                // current selector still opens the playing screen.
                if (mQueueManager != null && (mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty())
                        || isSelectedSpotifySelector()) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
        }
    }

    /**
     * Reads the playback destination and, for a Technics device only, its current selector; any
     * other destination, or none, gives false.
     */
    private boolean isSelectedSpotifySelector() {
        Selector selector = null;
        Device targetDevice = PlaybackManager.getInstance().getDestination();
        if (targetDevice != null && targetDevice.isTechnics()) {
            selector = ((TechnicsDevice) targetDevice).getCurrentSelector();
        }
        return selector != null && selector == Selector.SPOTIFY;
    }
}
