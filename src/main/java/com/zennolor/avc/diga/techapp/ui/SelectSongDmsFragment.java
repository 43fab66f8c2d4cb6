/*
 * Lists the media servers that DeviceManager reports as DMS and opens a content browser for the
 * one the user taps. The adapter is filled in onViewCreated and refilled by mDeviceListener
 * whenever the DMS list changes. onDestroyView removes that listener and clears the selected
 * device held by GlobalVariable and G30DeviceManager. A tap moves DMS monitoring to the chosen
 * server, pushes a SelectSongContentFragment for its root, stores the server in GlobalVariable and
 * sends it a product-information request. If the reply says "ok" and names a matching model, an
 * STG30-typed copy of the server replaces it in both holders. On phones the BACK and PLAYING
 * controls are wired here; on tablets they are hidden.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DMS フォルダ選択画面用Fragmentクラスです.
 */
public class SelectSongDmsFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener, BaseDialog.Callbacks {

    /** DMS リスト表示用 Adapter */
    private SelectSongDmsAdapter mAdapter;

    /** QueueManagerのインスタンス */
    private QueueManager mQueueManager;

    /** "BACK"ボタン */
    private ImageButton mBackButton;

    /**
     * ・Now Playing テキスト<br>
     * ・ディバイダー文字列<br>
     * ・コンテンツ名<br>
     * ・次のコンテンツ名
     */
    private TextView mNowPlayingTextView;

    /** "PLAYING"ボタン */
    private ImageButton mPlayingButton;

    /** タイトル領域の下線 */
    private View mDividerLine;

    /**
     * DMSデバイス・リスナー
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        /* (非 Javadoc)
         * @see com.zennolor.avc.diga.techapp.device.DeviceListener#onDeviceListUpdated(com.zennolor.avc.diga.techapp.device.Device.DeviceType)
         */
        @Override
        public void onDeviceListUpdated(Device.DeviceType deviceType) {
            // Only DMS updates matter here. The adapter is cleared and refilled from the current
            // DeviceManager list, so servers that have gone away drop out of the list.
            if (deviceType == Device.DeviceType.DMS) {
                mAdapter.clear();
                mAdapter.addAll(
                        DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMS));
            }
        }

        /* (非 Javadoc)
         * @see com.zennolor.avc.diga.techapp.device.DeviceListener#onMonitorUpdated(com.zennolor.avc.diga.techapp.device.Device, boolean)
         */
        @Override
        public void onMonitorUpdated(Device server, boolean isSearchDeviceAlive) {
            // Monitor updates need no action on this screen.
            return;
        }

    };

    /**
     * DMSルート階層Fragmentのタグ
     */
    private static final String DMS_ROOT_FRAGMENT_TAG = "dms_root_fragment_tag";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore from saved state the fragment queues its own removal and returns before
        // mQueueManager is set. onViewCreated skips its setup in the same case.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_song_dms, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No views, adapter or device listener are set up on restore, which matches the removal
        // queued in onCreate.
        if (savedInstanceState != null) {
            return;
        }

        // タイトル設定
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        adjustTitleLayout(titleText);

        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mNowPlayingTextView = (TextView) view.findViewById(R.id.now_playing_text);
        mDividerLine = view.findViewById(R.id.title_divider_line2);
        // Tablets hide the title-bar controls and their divider. Phones instead hide the left gray
        // line and route BACK, NOW PLAYING and PLAYING clicks to onClick.
        if (UiUtils.isTablet(getActivity()) == true) {
            // タブレット
            // "BACK"ボタン
            mBackButton.setVisibility(View.INVISIBLE);
            // "PLAYING"ボタン
            mPlayingButton.setVisibility(View.INVISIBLE);
            // "NOW PLAYING"領域
            mNowPlayingTextView.setVisibility(View.INVISIBLE);
            // タイトル領域の下線
            mDividerLine.setVisibility(View.GONE);
            // 空欄
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        } else {
            // スマートフォン
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);

            // "BACK"ボタン
            mBackButton.setOnClickListener(this);

            // "NOW PLAYING"
            mNowPlayingTextView.setOnClickListener(this);

            // "PLAYING"ボタン
            mPlayingButton.setOnClickListener(this);
        }

        final ListView dmsList = (ListView) view.findViewById(R.id.dms_list);
        dmsList.setOnItemClickListener(this);
        // The scroll listener lets onScrollStateChanged switch the adapter between its scrolling
        // and idle modes.
        dmsList.setOnScrollListener(this);

        // Create adapter
        List<Device> list = DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMS);
        // The adapter is created before mDeviceListener is registered, so a list update never
        // reaches a null mAdapter.
        mAdapter = new SelectSongDmsAdapter(getActivity(), list);

        dmsList.setAdapter(mAdapter);

        // Device listener登録
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);

        // Setting Background Color
        if (UiUtils.isTablet(getActivity())) {
            // 選曲画面コンテナ
            BackgroundColorUtility.SetColor(view,
                    R.color.white_tablet_background_select);
        } else {
            // タイトル領域
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.title_area),
                    R.color.white_phone_background_title);

            // DMS選択画面コンテナ
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area),
                    R.color.white_theme_background_color_2);
        }
        // タイトル
        BackgroundColorUtility.SetColor(titleText,
                R.color.white_theme_text_color);
        // "BACK"ボタン
        BackgroundColorUtility.SetResource(mBackButton,
                R.drawable.button_cursor_left, false);
        // "PLAYING"ボタン
        BackgroundColorUtility.SetResource(mPlayingButton,
                R.drawable.button_cursor_right, false);
    }

    /**
     * タイトルのレイアウトを端末種別に合わせて調整します.
     */
    private void adjustTitleLayout(TextView titleText) {
        // The cast requires the title's parent to be a RelativeLayout. The title is bounded on its
        // right by the back-button mirror on tablets, and by the now-playing wrapper on phones.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText
                .getLayoutParams();
        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops DeviceManager from refilling an adapter whose list view is gone.
        // Both device holders are then reset, so the server chosen here does not outlive this
        // screen.
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);

        GlobalVariable.getInstance().setDevice(null);
        G30DeviceManager.getInstance().setUpnpDevice(null);
    }

    // ****************************************************************
    // AdapterView.OnItemClickListener
    // ****************************************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while UiUtils.isEnabledClick(500) returns false.
        if(!UiUtils.isEnabledClick(500))
            return;
        
        SelectSongContentFragment fragment = new SelectSongContentFragment();
        Bundle bundle = new Bundle();
        Device selectedDevice = (Device) parent.getItemAtPosition(position);
        // 再生先がST-G30の場合、選択したDMSが同じ機器か確認する
        Device dest = PlaybackManager.getInstance().getDestination();
        // With no destination set yet, the ST-G30 check below is skipped.
        if(dest != null && dest.getDeviceType() == Device.DeviceType.STG30) {
            // The check runs only when both the tapped server and the destination are UpnpDevice
            // instances. If their IPs do not match, an alert is shown and the method returns
            // before any monitoring, navigation or device-holder change.
            if(selectedDevice instanceof UpnpDevice && dest instanceof UpnpDevice) {
                UpnpDevice target = (UpnpDevice)selectedDevice;
                UpnpDevice real = (UpnpDevice)dest;
                if(target.getIp() != real.getIp()) {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                            null,             // Title
                            getString(R.string.stg30_usbdac_playerr)  // Message
                            );
                    dialog.show(getFragmentManager(), null);
                    return;
                }
            }

        }
        
        // Media Server更新
        updateMonitorServer(selectedDevice);
        
        //Create a temporary content
        Content dmsContent = new Content();
        // The temporary Content stands for the server's root: it carries the server as its source,
        // the server name as its title, and content id "0".
        dmsContent.setSourceDevice(selectedDevice);
        dmsContent.setTitle(selectedDevice.getName());
        dmsContent.setContentId("0");  // To browse child next time

        // These three arguments tell the new fragment what to browse: the root content, a TRACK
        // search type, and need_search set to true.
        bundle.putSerializable("content", dmsContent);
        // 選曲でDMSを選択した場合の遷移先"ルート"階層を渡す
        bundle.putSerializable("search_type", Browser.SearchType.TRACK);
        bundle.putSerializable("need_search", true);

        fragment.setArguments(bundle);
        // The child fragment gets this fragment as its target, with request code 0.
        fragment.setTargetFragment(this, 0);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.animator.fragment_slide_in, R.animator.fragment_slide_out);
        // The fragment is added rather than replaced, so this list stays underneath the browser.
        // It is tagged DMS_ROOT_FRAGMENT_TAG and enters with the slide animations.
        fragmentTransaction.add(R.id.select_song_container, fragment, DMS_ROOT_FRAGMENT_TAG)
                .commit();

        // Update GlobalVariable device with selected device
        GlobalVariable.getInstance().setDevice(selectedDevice);

        // Update G30DeviceManager setUpnpDevice with null
        G30DeviceManager.getInstance().setUpnpDevice(null);

        // Check device model.
        if(selectedDevice instanceof UpnpDevice) {
            // Send a command to device.
            getProductInfo((UpnpDevice)selectedDevice);
        }
    }

    /**
     * The adapter flag is true during touch scrolling and flinging. At idle it is reset to false,
     * and invalidateViews redraws the visible rows so they show their idle-state content.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListView lv = (ListView) view;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mAdapter.setIsScroll(false);
                lv.invalidateViews();
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                mAdapter.setIsScroll(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * BACK records that the playing screen was not last shown and that HOME was the last menu,
     * then finishes the activity. NOW PLAYING and PLAYING open the playing activity only when the
     * queue has content or the destination's selector is Selector.SPOTIFY; otherwise the click
     * does nothing. The cast requires SelectSongActivity as the host.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 「BACK」ボタン
            case R.id.back_button:
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                getActivity().finish();
                break;

             // "PLAYING"ボタン
            case R.id.now_playing_text:
            case R.id.playing_button:
                if (mQueueManager == null
                        || mQueueManager.getContentList() == null
                        || mQueueManager.getContentList().isEmpty()) {

                    if (!isSelectedSpotifySelector())
                        break;
                }

                ((SelectSongActivity) getActivity()).startPlayingActivity();
                break;
        }
    }

    private void updateMonitorServer(Device next) {

        // A null server leaves current monitoring unchanged.
        if (next == null) {
            return;
        }

        DeviceManager manager = DeviceManager.getInstance();
        List<Device> wasListening = manager.getMonitoringDeviceList();
        // Every monitored device whose isDms() is true is stopped before the new server is
        // started. A server that was already being monitored is therefore stopped and started
        // again.
        for (Device server : wasListening) {
            if (server.isDms()) {
                manager.stopMonitor(server);
            }
        }

        // Start to listen server information.
        manager.startMonitor(next);
    }

    private boolean isSelectedSpotifySelector() {
        // Returns true only when the destination is non-null, isTechnics() is true and its current
        // selector is Selector.SPOTIFY. A missing destination, any other device kind or any other
        // selector gives false.
        Device playableDevice = PlaybackManager.getInstance().getDestination();
        Selector nowSelector = null;
        if (playableDevice != null && playableDevice.isTechnics()) {
            TechnicsDevice techStyleDevice = (TechnicsDevice) playableDevice;
            nowSelector = techStyleDevice.getCurrentSelector();
        }
        if (nowSelector != null && nowSelector == Selector.SPOTIFY) {
            return true;
        }
        return false;
    }

    /**
     * Send a command for getting Product Information to the selected device.<br />
     * @param device selected UPnP device.
     */
    private void getProductInfo(UpnpDevice device) {
        // リクエスト用cmd、type値をセットします。
        Map<String,Object> param =new LinkedHashMap<String,Object>();
        // LinkedHashMap keeps insertion order, so "cmd" precedes "type" in the request parameters.
        param.put("cmd","get_setup");
        param.put("type", "product_inf");
        // リクエストを送ります。
        G30Callback.G30CallbackResponse_GetSetup callback = new G30Callback.G30CallbackResponse_GetSetup() {
            @Override
            public void result( final Pair<G30ErrorResponse, G30Response_GetSetup> pair) {
                // The reply is dropped when the fragment is no longer attached, when no pair
                // arrives, or when the pair has no response body. pair.first, the error part, is
                // not examined.
                if (getActivity() == null || null == pair)
                    return;
                if (null == pair.second)
                    return;
                // Posting to the UI thread keeps the device-holder updates on the same thread as
                // the rest of this fragment's code.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingTypeCallback(device, pair.second.getResult(), pair.second.getModel());
                    }
                });
                
            }
        };
        // The reply arrives through callback, so settingTypeCallback may run after onItemClick has
        // already stored the plain server.
        G30DeviceManager.getInstance().getModelInfo(device, param, callback);
    }

    /**
     * Execute operation after receiving device information for getting Product Information.<br />
     * @param device selected UPnP device.
     * @param result value of "result" in the response.
     * @param model value of "model" in the response.
     */
    private void settingTypeCallback(final UpnpDevice device, String result, String model) {

        /* When a device is ST-G30 device, register it as the G30 device. */
        if(result != null && result.equals("ok") && model.toUpperCase().contains("ST-G30")) {
            // The new device is typed STG30 but copies name, UUID, EQ flag, icon id, icon URI, IP
            // and protocol info from the tapped server. It then replaces the plain server stored
            // in GlobalVariable and is set in G30DeviceManager, which onItemClick had cleared.
            UpnpDevice destDevice = new UpnpDevice(device.getName(), Device.DeviceType.STG30);
            destDevice.setUuid(device.getUuid());
            destDevice.setHasEq(device.hasEq());
            destDevice.setIconId(device.getIconId());
            destDevice.setIconUri(device.getIconUri());
            destDevice.setIp(device.getIp());
            destDevice.setProtocolInfo(device.getProtocolInfo());
            // Update G30DeviceManager setUpnpDevice with device
            G30DeviceManager.getInstance().setUpnpDevice(destDevice);
            // Update GlobalVariable device with device
            GlobalVariable.getInstance().setDevice(destDevice);
        }        
    }

    /**
     * The BaseDialog OK action picks the first device of a type, trying DMR first, then BLUETOOTH
     * (held in routerList), then SELF. It sets that device as the destination with true. For
     * example, with no DMR and two Bluetooth devices, the first Bluetooth device is chosen. If all
     * three lists are null or empty, the destination is left unchanged.
     */
    @Override
    public void clickOKButton() {
        // DMR、Bluetooth、自機の順に再生先を選択する
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<Device> routerList = deviceManager.getDeviceList(Device.DeviceType.BLUETOOTH);
        List<Device> dstDeviceList = deviceManager.getDeviceList(Device.DeviceType.DMR);
        List<Device> selfList = deviceManager.getDeviceList(Device.DeviceType.SELF);
        if (dstDeviceList != null && dstDeviceList.size() > 0) {
            Device dstDevice = dstDeviceList.get(0);
            PlaybackManager.getInstance().setDestination(dstDevice, true);
        } else if (routerList != null && routerList.size() > 0) {
            Device router = routerList.get(0);
            PlaybackManager.getInstance().setDestination(router, true);
        } else if (selfList != null && selfList.size() > 0) {
            Device self = selfList.get(0);
            PlaybackManager.getInstance().setDestination(self, true);
        }
        
    }

    /**
     * Cancel takes no action.
     */
    @Override
    public void clickCancelButton() {
        
    }

}
