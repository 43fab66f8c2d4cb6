/*
 * Lists the USB devices known to DeviceManager and keeps the list current through a
 * DeviceListener, which is registered in onViewCreated and removed in onDestroyView. Tapping a
 * device opens SelectSongUsbSubFragment with that device as its "device" argument and makes the
 * device the playback destination. Back restores the last speaker as the destination, switches the
 * queue out of USB mode, records the home menu and finishes the activity. As with the other song
 * lists, a restored instance removes itself and skips view setup.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

public class SelectSongUsbTopFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** USB機器のアダプタ */
    private ArrayAdapter<Device> mAdapter;

    private ImageButton mBackButton;

    private ImageButton mPlayingButton;

    private TextView mNowPlayingTextView;

    private View mDividerLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance removes itself; because onViewCreated also returns early, the
        // listener is never registered and mAdapter stays null.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_song_usb_top,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.title_text);
        adjustTitleLayout(title);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
        mDividerLine = view.findViewById(R.id.title_divider_line2);

        // Only phones wire up the header buttons, so onClick is reached only there.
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

        // 一覧
        ListView listView = (ListView) view.findViewById(R.id.usb_list);
        listView.setOnItemClickListener(this);

        // The adapter wraps this device list directly; later updates refill it through
        // mDeviceListener.
        List<Device> adapterList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.USB);

        mAdapter = new SelectSongUsbTopAdapter(
                getActivity(), adapterList);

        listView.setAdapter(mAdapter);

        // デバイス状態更新リスナの登録
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);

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
     * タブレットかどうかでタイトルのレイアウトを調整
     *
     * @param title
     */
    private void adjustTitleLayout(TextView title) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            // タブレットの場合はミラー用戻るボタンの左に配置
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            // それ以外は再生中テキストレイアウトの左に配置
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here so that updates stop reaching an adapter whose list is no longer on
        // screen.
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
    }

    // on click
    @Override
    public void onClick(View view) {

        // Unlike the SELF list, this check looks only at the queue, with no Spotify case.
        switch (view.getId()) {
            case R.id.back_button:
                // 再生画面か曲選択画面かの判定を、現在選択されているMenuからの判断できる前に、変数に記録
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                // 選択メニューをホームに
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                // 直前SPをカレントSPに復元
                prevHome();
                getActivity().finish();
                break;
            case R.id.now_playing_text:
            case R.id.playing_button:
                // As on the other song lists, the playing screen opens when the queue has content.
                if (QueueManager.getInstance().getContentList() != null
                        && !QueueManager.getInstance().getContentList().isEmpty()) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 直前のスピーカーを再生先に戻す
     */
    public void prevHome() {
        // With no recorded speaker the current destination is kept, but changeUsbQueue(false)
        // still runs.
        Device prevDevice = TechAppLastData.getLastSpeaker(getActivity());
        if (prevDevice != null) {
            // 直前のスピーカーを再生先にセット
            PlaybackManager.getInstance().setDestination(prevDevice , false);
        }
        QueueManager.getInstance().changeUsbQueue(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!UiUtils.isEnabledClick(500)) {
            // 無効
            return;
        }
        // The transaction is committed before the destination is switched to the tapped device
        // with the same false flag that prevHome uses.
        Fragment fragment = new SelectSongUsbSubFragment();
        Bundle args = new Bundle();
        Device device  = (Device)parent.getItemAtPosition(position);
        args.putSerializable("device", device);
        fragment.setArguments(args);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.fragment_slide_in,
                R.animator.fragment_slide_out);
        ft.add(R.id.select_song_container, fragment,
                "usb_sub_fragment_tag");
        ft.commit();

        PlaybackManager.getInstance().setDestination(device, false);
    }

    /**
     * Reacts only to USB list updates: it clears the adapter and refills it from a fresh
     * DeviceManager list, so removed devices disappear and new ones show up.
     */
    private DeviceListener mDeviceListener = new DeviceListener(){

        @Override
        public void onDeviceListUpdated(Device.DeviceType type) {
            if (type == Device.DeviceType.USB) {
                mAdapter.clear();
                mAdapter.addAll(DeviceManager.getInstance().getDeviceList(Device.DeviceType.USB));
            }
        }

        @Override
        public void onMonitorUpdated(Device device, boolean isMonitored){
            // Nothing Todo
        }
    };
}
