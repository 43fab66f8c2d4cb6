/*
 * Shows a G30 device's download history for one music server as a list and opens a detail screen
 * for a tapped entry. Once the view exists, a count request ("get_num") runs first. A list request
 * ("get_list") from position 0 follows only if the count succeeds without error and reports a
 * nonzero total_file. Its entries are appended to historyContents, and selects gains one false per
 * entry. Both requests show a WaitDialogFragment that is dismissed 350 ms after the response,
 * while isBrowse and isGetList mark which requests are still in progress. The server type, chosen
 * from the title argument in onCreate, sets the "type" parameter of both requests.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30HistoryDetailFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * G30のダウンロード履歴一覧のUIを管理するクラス
 */
public class STG30DownloadHistoryFragment extends BaseFragment implements View.OnClickListener,BaseDialog.Callbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private final String TAG = this.getClass().getSimpleName();

    // Device
    private UpnpDevice mDevice;

    // QueueManager
    private QueueManager mQueueManager;

    private TextView txtTitle;
    private ImageButton btnBack;
    private ImageButton btnPlaying;
    private CheckBox checkBox;

    private ListView listView;
    /**
     * Null until the first non-empty batch arrives; setAdapter creates it once and reuses it
     * afterwards.
     */
    private STG30DownloadHistoryAdapter adapter;
    private ArrayList<DownloadHistoryContent> historyContents;
    /**
     * Runs parallel to historyContents, with one Boolean per entry at the same index, appended as
     * false with each batch and handed to the adapter together with that list.
     */
    public ArrayList<Boolean> selects;

    // ダウンロード履歴の取得処理中
    public boolean isBrowse;
    // ダウンロード履歴数の取得処理
    public boolean isGetList;

    // title(String)
    private String title;

    // WaitDialog
    private WaitDialogFragment mWaitDialog;

    // download history type
    public final int TYPE_EONKYO = 0;
    public final int TYPE_TTRACK = 1;
    /**
     * Stays TYPE_EONKYO unless onCreate finds an arg_title that differs from the
     * stg30_setting_eonkyo string; both request methods map 0 to "dl_eonkyo_inf" and 1 to
     * "dl_ttrack_inf".
     */
    public int server_type = TYPE_EONKYO;

    // path(String)
    private String path = "";

    /**
     * Set to true by any scroll state change and not reset anywhere in this class.
     */
    public boolean isScroll = false;

    /**
     * Constructor
     */
    public STG30DownloadHistoryFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Activity強制終了時に復帰させないようにするため、自身を削除
            (getFragmentManager().beginTransaction()).remove(this).commit();
            // Returning here leaves mQueueManager, mDevice and title unset, so none of the
            // argument handling below runs for a recreated instance.
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle argument = getArguments();
        // Without arguments, mDevice and title stay null and server_type keeps TYPE_EONKYO, so the
        // later requests are sent with a null device.
        if (argument == null) {
            return;
        }

        // device
        if (argument.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
        }

        // title
        if (argument.containsKey("arg_title")) {
            title = argument.getString("arg_title");
            String sub = getString(R.string.stg30_setting_eonkyo);
            // Example: a title equal to the localized stg30_setting_eonkyo string selects
            // TYPE_EONKYO (0); any other title selects TYPE_TTRACK (1).
            if(title.equals(sub)) {
                server_type = TYPE_EONKYO;
            } else {
                server_type = TYPE_TTRACK;
            }
        }

        // path: now no use.
        if(path == null) path = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_st_g30_download_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // header
        txtTitle = (TextView) view.findViewById(R.id.title_text);
        btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        // now playing
        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        // In the phone layout the left gray line is hidden and the second title divider is shown.
        // The tablet layout instead hides the now-playing button and its label and makes that
        // divider INVISIBLE, which keeps its space.
        if(!UiUtils.isTablet(getActivity())){
            txtTitle = (TextView) view.findViewById(R.id.title_text);

            View grayline =  view.findViewById(R.id.left_gray_line);
            grayline.setVisibility(View.GONE);

            View line =  view.findViewById(R.id.title_divider_line2);
            line.setVisibility(View.VISIBLE);
        } else {
            View line =  view.findViewById(R.id.title_divider_line2);
            line.setVisibility(View.INVISIBLE);

            View str = view.findViewById(R.id.now_playing_text);
            str.setVisibility(View.INVISIBLE);

            btnPlaying.setVisibility(View.INVISIBLE);
        }

        // タイトル文字色
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // The background color also depends on the device class: the phone title background or the
        // tablet select background.
        if(!UiUtils.isTablet(getActivity())){
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);

            // Playボタン
            btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
            btnPlaying.setOnClickListener(this);

            View grayline =  view.findViewById(R.id.left_gray_line);
            grayline.setVisibility(View.GONE);
        } else {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        }

        // Both lists start empty here and are only appended to afterwards, so the same index
        // refers to the same entry in each.
        historyContents = new ArrayList<>();
        selects = new ArrayList<>();

        // ListView
        listView = (ListView) view.findViewById(R.id.content_list);
        // Starts the count-then-list request chain; listView must already be bound because
        // setAdapter uses it when the first batch arrives.
        getDownloadHistoryNumber();
    }

    /**
     * Checkboxの更新係のラッパー
     */
    public void setStateCheckBox(boolean flg) {
        checkBox.setChecked(flg);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UiUtils.isEnabledClick(500L) returns false, and this applies
        // to every button handled below.
        if (! UiUtils.isEnabledClick(500L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_button:
                FragmentUtil.removeFragment(getActivity(), this);
                break;
            case R.id.playing_button:
                // Opens the playing screen only when the queue holds at least one content and the
                // host activity is a SelectSongActivity; otherwise the tap does nothing.
                if (mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
                    if (getActivity() instanceof SelectSongActivity) {
                        SelectSongActivity activity = (SelectSongActivity) getActivity();
                        activity.startPlayingActivity();
                    }
                }
                break;
            case R.id.checkbox:
                //ヘッダ項目
                if(checkBox.isChecked()) {
                    if(selects == null) return;
                    for(int i=0; i<selects.size(); i++) {
                        selects.set(i, false);
                    }
                    checkBox.setChecked(checkBox.isChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    checkBox.setChecked(true);
                }
                break;

        }
    }

    /*
     * DownloadHistoryFragmentを呼び出した後に自動的に呼び出される
     * リストするべき項目の数を取得する
     */
    public void getDownloadHistoryNumber() {
        // Both flags go true before the request. The callback clears both on an error and clears
        // only isGetList when total_file is 0. When it hands over to getDownloadHistoryContent it
        // leaves both set.
        isBrowse = true;
        isGetList = true;

        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);
        // Captures this request's dialog so the delayed dismissal can tell whether mWaitDialog has
        // since been replaced, for example by the list request's own dialog.
        final WaitDialogFragment countWaitDialog = mWaitDialog;

        UpnpDevice device = mDevice;
        // Handler() binds to the calling thread's Looper; called from onViewCreated, that is the
        // main thread, which is where the delayed dismissal then runs.
        final Handler mHandler = new Handler();

        // コマンド詳細設定
        Map<String, Object> parameter = new LinkedHashMap<>();
        // Uses the same cmd and type as the list request; the first argument "get_num" is what
        // marks this as the count call.
        parameter.put("cmd", "get_history");
        // MusicServer
        if(server_type == TYPE_EONKYO) {
            parameter.put("type", "dl_eonkyo_inf");
        } else {
            parameter.put("type", "dl_ttrack_inf");
        }

        // ダウンロード履歴取得
        G30DeviceManager.getInstance().getDownloadHistoryContent("get_num", device, parameter,
                new G30Callback.G30CallbackResponse_DownloadHistoryContent() {

            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> pair) {

                // Dismissal is queued before any check, so this request's wait dialog closes 350 ms
                // after every response, including a null pair, unless another dialog replaced it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWaitDialog != null && mWaitDialog == countWaitDialog) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }
                }, 350L);

                if (pair == null) {
                    return;
                }

                // エラー用の変換
                Pair pair2 = new Pair<>(pair.first, pair.second);

                // Proceeds only when a response body exists, the fragment is still attached to an
                // activity and G30ErrorHandler reports no error message; every other case clears
                // both flags.
                if (pair.second != null && getActivity() != null && G30ErrorHandler.getInstance(getActivity(), pair2).getErrorMessage() == null) {
                    if (pair.first != null && pair.first.isError()) {
                        STG30DownloadHistoryFragment.this.isBrowse = false;
                        STG30DownloadHistoryFragment.this.isGetList = false;
                        return;
                    }
                    // A total of zero means there is nothing to list, so no list request is made
                    // and the adapter is never created; isBrowse stays true in this case.
                    if(pair.second.getTotal_file() == 0) {
                        STG30DownloadHistoryFragment.this.isGetList = false;
                        return;
                    }
                    // Activityスレッドで呼び出す
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ダウンロード履歴（DownloadHistoryContent）取得
                            getDownloadHistoryContent(0);
                        }
                    });
                } else {
                    STG30DownloadHistoryFragment.this.isBrowse = false;
                    STG30DownloadHistoryFragment.this.isGetList = false;
                }
            }
        });

        if(!isGetList) {
            return;
        }
    }

    /*
     * DownloadHistoryContent情報を取得する
     */
    public void getDownloadHistoryContent(int getNum) {
        // A dialog that is still showing, such as the count request's one before its delayed
        // dismissal runs, is closed first and then replaced by a new one.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        // ダウンロード履歴取得開始時にWaitingダイアログを表示する
        mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
        mWaitDialog.show(getFragmentManager(), null);

        UpnpDevice device = mDevice;
        final Handler mHandler = new Handler();

        // コマンド詳細設定
        Map<String, Object> parameter = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the parameters come out as cmd, type, then
        // resume_pos.
        parameter.put("cmd", "get_history");
        // MusicServer
        if(server_type == TYPE_EONKYO) {
            parameter.put("type", "dl_eonkyo_inf");
        } else {
            parameter.put("type", "dl_ttrack_inf");
        }
        // パラメータ：取得開始位置
        parameter.put("resume_pos", String.valueOf(getNum));

        // ダウンロード履歴取得
        G30DeviceManager.getInstance().getDownloadHistoryContent("get_list", device, parameter,
                new G30Callback.G30CallbackResponse_DownloadHistoryContent() {

            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> pair) {

                // Unlike the count request, this dismissal does not compare dialogs; it closes
                // whichever dialog mWaitDialog holds 350 ms after the response.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }
                }, 350L);

                if (pair == null) {
                    return;
                }

                // エラー用の変換
                Pair pair2 = new Pair<>(pair.first, pair.second);

                if (pair.second != null && getActivity() != null && G30ErrorHandler.getInstance(getActivity(), pair2).getErrorMessage() == null) {
                    // An error flagged in pair.first ends the load with no rows added; this
                    // request never changes isGetList.
                    if (pair.first != null && pair.first.isError()) {
                        STG30DownloadHistoryFragment.this.isBrowse = false;
                        return;
                    }
                    // Activityスレッドで呼び出す
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            STG30DownloadHistoryFragment.this.isBrowse = false;
                            // A null or empty list returns before setAdapter, so if no earlier
                            // rows exist the ListView is left without an adapter.
                            ArrayList<DownloadHistoryContent> list = pair.second.getHistoryContents();
                            if(list == null || list.size() == 0) return;
                            // Each appended entry gets a matching false in selects, keeping both
                            // lists the same length; for example, a batch of 20 after 0 existing
                            // rows gives 20 contents and 20 flags.
                            if(historyContents != null) {
                                historyContents.addAll(list);
                                for(int i=0; i<list.size(); i++) {
                                    selects.add(false);
                                }
                            }
                            // The first batch creates and attaches the adapter, and later batches
                            // only trigger notifyDataSetChanged.
                            setAdapter();
                        }
                    });
                } else {
                    STG30DownloadHistoryFragment.this.isBrowse = false;
                }
            }
        });
    }

    /*
     * debug for test
     * DownloadHistoryContent情報を取得する dummy
     */
    public void getDownloadHistoryContent_test(int getNum) {

        // Fills the list locally without a device: the loop adds 20 entries with fixed title,
        // artist, album and time values, which are then appended and refreshed the same way as a
        // real batch.
        DownloadHistoryContent test = new DownloadHistoryContent();
        ArrayList<DownloadHistoryContent> tmp_list = new ArrayList<>();
        for(int i=0; i<20; i++) {
            test.setTitle("Title");
            test.setArtist("Artist");
            test.setAlbum("Album");
            test.setTime("20160807121314");
            tmp_list.add(test);
        }

        if(historyContents != null) {
            historyContents.addAll(tmp_list);
            for(int i=0; i<tmp_list.size(); i++) {
                selects.add(false);
            }
        }
        setAdapter();
    }

    /*
     * AdapterのセッターAPI
     */
    private void setAdapter() {
        // The adapter receives this fragment along with historyContents and selects, and the item
        // click and scroll listeners are registered only once, at the moment the adapter is
        // created.
        if(adapter == null) {
            adapter = new STG30DownloadHistoryAdapter(getActivity(), this, mDevice, path, historyContents, selects);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clickCancelButton() {
        // NOP : No Action
    }

    @Override
    public void clickOKButton() {
        // Both wait dialogs are created with this fragment as their callback target, so OK on such
        // a dialog closes this fragment.
        FragmentUtil.removeFragment(getActivity(), this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScroll = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // NOP : No Action
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (! UiUtils.isEnabledClick(500L)) {
            return;
        }

        // position is used directly as an index into historyContents; the detail screen receives
        // the entry and its index, and gets the same title as arg_title.
        STG30HistoryDetailFragment nextFragment = new STG30HistoryDetailFragment(historyContents.get(position), position);
        Bundle nextArguments = new Bundle();
        nextArguments.putString("arg_title", title);
        nextFragment.setArguments(nextArguments);
        FragmentUtil.startFragment(getActivity(), nextFragment, mDevice, null); // 次のFragmentへ遷移
    }

}
