/*
 * Configures a setup device's Wi-Fi from the phone. It finds access points whose SSID starts with
 * the setup prefix and joins that device's open network. Then it reads the device's SSID list over
 * HTTP and posts the recorded home network's SSID, security string and encoded password to it.
 * Each phase is queued as a message, with the phase number as its what value, on a main-looper
 * handler that runs the phase's Runnable on a new thread. That Runnable queues the next phase or a
 * retry through startPhase. mTargetResult is set only when setWifiInfo stored the current
 * connection before the scan loop from searchWiFi runs.
 */
package com.zennolor.avc.diga.techapp.networksetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/*
 * WiFi設定クラス
 */
public class WiFiSetting {
    // ログ関係
    private static final boolean DEBUG = false;
    private static final String TAG = "WiFiSetting";

    // 定数
    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_METHOD_POST = "POST";
    /**
     * The SSID list reply counts as successful only when one of its response headers contains this
     * text.
     */
    private static final String HTTP_RESPONSE_OK = "200 OK";
    private static final String PROFILE_NAME = "Profile";
    /**
     * Default host for all four request URLs; the system property "networksetup.host" overrides it
     * when set.
     */
    private static final String HOST_NAME = "192.168.1.12";
    private static final String URL_PATH_SSID_AUTO_SEARCH = "SSIDAutoSearch.asp";
    private static final String URL_PATH_NETWORK_CONFIG = "wireless_network_config.asp";
    private static final String URL_PATH_SETTING = "goform/formHandlerConfigureProfileSettings";
    private static final String URL_PATH_SSID_LIST = "SSIDList.asp";
    /**
     * Form body for the setting request; its 23 placeholders are filled in order by makeParam.
     */
    private static final String PARAM_FORMAT = "ProfileName=%s&SSID=%s&SSID1=%s&Security=%s&Security1=%s"
            + "&Key0=%s&Key1=%s&Key2=%s&Key3=%s&KeyIndex=%s"
            + "&Cipher=%s&Cipher1=%s&Passphrase=%s&Passphrase1=%s"
            + "&Proxy=%s&ProxyServer=%s&ProxyServerPort=%s"
            + "&DHCPClient=%s&IP=%s&Mask=%s&DefGW=%s&DNSSrv1=%s&DNSSrv2=%s";

    private static final int PHRASE_TECHNICS_PLAYER = 0;
    private static final int PHRASE_CONNECT = 1;
    private static final int PHASE_CNCTWAIT = 2;
    private static final int PHASE_SENDAP = 3;

    /**
     * Status codes delivered as the listener's type argument. GETLIST carries the device scan list
     * as data, ROUTER_NOTFOUND carries the -2 result, and the others carry null.
     */
    public static final int WIFISETTING_STATUS_GETLIST = 1; // Digaの設定可能なWi-Fiリストを取得完了
    public static final int WIFISETTING_STATUS_COMPLETE = 0; // 設定完了
    public static final int WIFISETTING_STATUS_TECHNICS_PLAYER_NOTFOUND = 2; // Digaが探し出せないとき
    public static final int WIFISETTING_STATUS_TECHNICS_PLAYER_TIMEOUT = 3; // Digaの接続処理中にタイムアウト
    public static final int WIFISETTING_STATUS_CONNECT_TIMEOUT = 4; // Wi-Fi接続処理中にタイムアウト
    public static final int WIFISETTING_STATUS_CNCTWAIT_TIMEOUT = 5; // 接続待ち処理中にタイムアウト
    public static final int WIFISETTING_STATUS_SENDAP_TIMEOUT = 6; // Digaへの設定送信処理中にタイムアウト
    public static final int WIFISETTING_STATUS_ROUTER_NOTFOUND = 7; // セキュリティ方式取得ができなかったとき
    public static final int WIFISETTING_STATUS_ERROR_PASSWORD = 8; // パスワードが間違っている時
    public static final int WIFISETTING_STATUS_GENERAL = 9; // その他のエラー

    /**
     * Matched with a case-sensitive startsWith against both scan results and the current
     * connection's SSID.
     */
    private static final String[] TECHNICS_PLAYER_PREFIX = new String[] {
            "00 Setup"
    }; // Digaと見なすSSIDの頭文字
    /**
     * Measured from mPhaseTime. Only a phase started with first=true resets that time, so the
     * retries of one phase share a single 40000 ms budget.
     */
    private static int PHRASE_INTERVAL = 40 * 1000; // 各処理のタイムアウト時間(msec)
    private static final int ID_WIFI_SEACH = 1;
    private static final int ID_WIFI_SETTING = 2;

    // Wifi設定リスナクラスヘッダー
    public interface WiFiSettingNotifyListener {
        /**
         * Always invoked on the main thread, because onWiFiSettingNotify posts to the main looper.
         */
        public void onWiFiSettingNotify(int type, Object data);
    }

    private Context mContext = null;
    /**
     * Holds the home connection recorded by setWifiInfo; it is left null while the phone is on a
     * setup device's network.
     */
    private WifiInfo mTargetInfo = null; // 現在接続中のWiFi情報
    /**
     * Scan result whose SSID equals mTargetInfo's; its SSID is posted to the device and re-enabled
     * when setting ends or stops.
     */
    private ScanResult mTargetResult = null; // 接続先のWiFi情報
    /**
     * Either the only setup device seen in the scan or the one chosen through
     * setTargetTechnicsPlayer.
     */
    private ScanResult mTargetTechnicsPlayer = null; // 接続先のDiga情報
    private Handler mSearchWifi = null; // Wi-Fi接続SSID一覧
    private Handler mSettingProc = null; // Wi-Fi接続処理
    /**
     * Scan results with a non-empty SSID, rewritten by the scan thread while holding this list's
     * lock.
     */
    private ArrayList<ScanResult> mWifiResult = new ArrayList<ScanResult>();
    /**
     * Subset of mWifiResult whose SSID carries the setup prefix, rebuilt by checkTechnicsPlayer.
     */
    private ArrayList<ScanResult> mWifiTechnicsPlayer = new ArrayList<ScanResult>();
    private ConnectivityManager mConnectivityManager = null;
    private WifiManager mWifiManager = null; // WiFi制御のためのService
    /**
     * Zero means no phase has been started since reset, which processingWiFiSetting treats as
     * "drop the message".
     */
    private long mPhaseTime = 0; // 各処理開始時刻
    /**
     * Counts sendAP attempts. Attempts made at counts 0, 3, 6 and so on also refresh the device's
     * pages, and a -2 result gives up once the count passes 3.
     */
    private int mRefreshCount = 0; // WiFi設定送信回数
    private String mPassword = null; // Wi-Fiパスワード
    public WiFiSettingNotifyListener mListener = null; // WiFi設定Listener

    /**
     * コンストラクタ<BR>
     * 
     * @return なし
     */
    private WiFiSetting() {
        // Without a context or managers, an instance built here can only hold reset state.
        mWifiManager = null;
        mListener = null;
        mContext = null; // プライベートのため使用しない通常はパラメータ付きを使用する
        mConnectivityManager = null;
        reset();
    }

    /**
     * コンストラクタ<BR>
     * 
     * @param context
     * @param wm
     * @param l
     * @return なし
     */
    public WiFiSetting(Context context, WifiManager wm, WiFiSettingNotifyListener l) {
        // reset runs before the managers are assigned, so it cannot unregister anything here; the
        // connect state is already 0 from its field initializer.
        reset();
        mContext = context;
        mWifiManager = wm;
        mListener = l;
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * WiFi処理完了通知送信<BR>
     * 
     * @param type ステータスタイプ
     * @param o オプションデータ
     * @return なし
     */
    private void onWiFiSettingNotify(final int type, final Object o) {
        if (mListener == null)
            return;
        // Posting makes the listener run on the main thread and after the caller returns, even
        // when notified from a worker thread or the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onWiFiSettingNotify(type, o);
            }
        });
    }

    /**
     * Wi-Fi設定クラスの初期化<BR>
     * 
     * @param なし
     * @return なし
     */
    public void reset() {
        MyLog.d(DEBUG, TAG, "reset:");
        stopHandler(mSearchWifi, ID_WIFI_SEACH);
        stopHandler(mSettingProc, ID_WIFI_SETTING);
        if (mSettingProc != null) { // a phase is queued under its own number
            mSettingProc.removeCallbacksAndMessages(null);
        }
        mSearchWifi = null;
        mSettingProc = null;
        mTargetInfo = null;
        mTargetResult = null;
        mTargetTechnicsPlayer = null;
        mWifiResult.clear();
        mWifiTechnicsPlayer.clear();
        mTargetResult = null;
        mPhaseTime = 0;
        mRefreshCount = 0;
        // Unregisters only when the state shows a request was made, since ConnectivityManager
        // throws for a callback it never registered.
        if (mConnectingToTechnicsPlayerState != 0 && mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(mTechnicsPlayerNetworkCallback);
        }
        mConnectingToTechnicsPlayerState = 0;
        mTechnicsPlayerNetwork = null;
    }

    /**
     * Wi-Fiパスワードを設定する。
     * 
     * @param password Wi-Fiパスワード
     * @return なし
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * 処理停止<BR>
     * 
     * @param なし
     * @return なし
     */
    public void stopWiFiSetting() {
        MyLog.d(DEBUG, TAG, "stopWiFiSetting:");
        stopHandler(mSearchWifi, ID_WIFI_SEACH);
        // Cancels the pending scan read and phases but keeps the collected targets, so
        // startWiFiSetting can start again from them.
        stopHandler(mSettingProc, ID_WIFI_SETTING);
        if (mSettingProc != null) {
            mSettingProc.removeCallbacksAndMessages(null);
        }
        // Re-enables the home network so the phone leaves the setup device's network.
        if (mTargetResult != null) {
            setEnableNetwork(mTargetResult.SSID);
        }
    }

    /**
     * Wi-Fi設定開始<BR>
     * 
     * @param なし
     * @return なし
     */
    public void startWiFiSetting() {
        MyLog.d(DEBUG, TAG, "startWiFiSetting:");
        // Every phase message from startPhase arrives here and is dispatched by its what value.
        mSettingProc = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                MyLog.d(DEBUG, TAG, "mSettingProc.handleMessage:");
                processingWiFiSetting(msg.what);
            }
        };
        if (mTargetTechnicsPlayer == null) { // ターゲットDigaが指定されていない時、最初からやり直す。
            MyLog.d(DEBUG, TAG, "startWiFiSetting: PHRASE_TECHNICS_PLAYER");
            startPhase(PHRASE_TECHNICS_PLAYER, true, 0);
        } else {
            MyLog.d(DEBUG, TAG, "startWiFiSetting: PHRASE_CONNECT");
            // A device was already picked, for example after GETLIST and setTargetTechnicsPlayer,
            // so scanning is skipped and the clock restarts for connecting.
            startPhase(PHRASE_CONNECT, true, 0);
        }
    }

    /**
     * Diga指定<BR>
     * 
     * @param index 選択したインデックス
     * @return なし
     */
    public void setTargetTechnicsPlayer(int index) {
        // index must lie within the list delivered with GETLIST; an index out of range throws
        // IndexOutOfBoundsException.
        if (mWifiTechnicsPlayer != null && !mWifiTechnicsPlayer.isEmpty())
            mTargetTechnicsPlayer = mWifiTechnicsPlayer.get(index);
    }

    /**
     * 接続中のSSID取得<BR>
     * 
     * @param なし
     * @return String 取得SSID
     */
    public String getCurrentSSID() {
        // Returns "" when no home connection was recorded.
        return getTargetSSID(mTargetInfo);
    }

    /**
     * 接続先のネットワークを有効にする。
     * 
     * @param なし
     * @return boolean 成否
     */
    public boolean setEnableNetwork() {
        if (mTargetResult == null)
            return false;
        return setEnableNetwork(mTargetResult.SSID);
    }

    /**
     * 現在のWiFi接続情報を取得して保持する。
     * 
     * @param なし
     * @return boolean 成否
     */
    public boolean setWifiInfo() {
        MyLog.d(DEBUG, TAG, "setWifiInfo:");
        mTargetInfo = null;
        WifiInfo wInfo = null;

        if (mWifiManager == null) {
            return false;
        }

        if (!mWifiManager.isWifiEnabled()) {
            return false;
        }

        wInfo = mWifiManager.getConnectionInfo();
        if (wInfo == null) {
            return false;
        }

        if (getTargetSSID(wInfo) == null || getTargetSSID(wInfo).length() <= 0) {
            return false;
        }
        MyLog.d(DEBUG, TAG, "setWifiInfo: target");
        // Refuses to record a setup device's network, so it can never become the home network that
        // gets configured.
        if (isContainSSIDPrefix(getTargetSSID(wInfo), TECHNICS_PLAYER_PREFIX)) {
            MyLog.d(DEBUG, TAG, "setWifiInfo: connect. wInfo.SSID=" + getTargetSSID(wInfo));
            return false;
        }

        MyLog.d(DEBUG, TAG, "setWifiInfo: OK");
        mTargetInfo = wInfo;
        return true;
    }

    /**
     * ネットワークを有効にする。
     * 
     * @param ssid WiFi設定
     * @return boolean 成否
     */
    private boolean setEnableNetwork(String ssid) {
        MyLog.d(DEBUG, TAG, "setEnableNetwork:");
        if (mWifiManager == null || ssid == null) {
            return false;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return false;
        }
        for (WifiConfiguration c : configs) {
            String str = "";
            if (c.SSID != null) {
                // Configured SSIDs are stored in quotes; stripping them lets "\"Home\"" match
                // "Home". The comparison ignores case and the first match wins.
                str = c.SSID.replaceAll("\"", "");
            }
            if (str.equalsIgnoreCase(ssid)) {
                // The second argument set to true disables the other configured networks, so the
                // phone moves to this one.
                mWifiManager.enableNetwork(c.networkId, true);
                return true;
            }
        }
        return false;
    }

    /**
     * 接続しているSSID取得<BR>
     * 
     * @param wInfo 取得するWifiInfo
     * @return String 取得SSID
     */
    private static String getTargetSSID(WifiInfo wInfo) {
        if (wInfo == null) {
            return "";
        }
        String mSSID = wInfo.getSSID();
        if (null == mSSID) {
            return "";
        }

        // WifiInfo reports UTF-8 SSIDs in quotes; for example "\"Home\"" becomes "Home".
        String str = mSSID.replaceAll("\"", "");
        return str;
    }

    /**
     * SSIDが該当プレフィックスと一致するかチェック<BR>
     * 
     * @param ssid チェックするSSID
     * @param prefix 比較するPrefix
     * @return boolean 一致:true 不一致:false
     */
    private static boolean isContainSSIDPrefix(String ssid, String[] prefix) {
        if (ssid == null || prefix == null)
            return false;

        for (String s : prefix) {
            if (!ssid.startsWith(s))
                continue;
            return true;
        }
        return false;
    }

    /**
     * Diga一覧が取得できるか取得<BR>
     * 
     * @param なし
     * @return boolean 一覧が取得できた:true できなかった:false
     */
    private boolean checkTechnicsPlayer() {
        if (mWifiResult == null) {
            return false;
        }

        // Runs on a phase thread; the lock below keeps the scan thread from rewriting mWifiResult
        // mid-loop.
        mWifiTechnicsPlayer.clear();

        String mSSID;
        synchronized (mWifiResult) {
            for (ScanResult s : mWifiResult) {
                mSSID = s.SSID;
                if (isContainSSIDPrefix(mSSID, TECHNICS_PLAYER_PREFIX)) {
                    mWifiTechnicsPlayer.add(s);
                }
            }
        }

        if (mWifiTechnicsPlayer.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * SSID一覧表の作成処理<BR>
     * 
     * @param なし
     * @return なし
     */
    public void searchWiFi() {
        MyLog.d(DEBUG, TAG, "searchWiFi:");
        if (mWifiManager == null) {
            return;
        }
        // Cancels any pending read so only one scan loop is armed on the new handler.
        stopHandler(mSearchWifi, ID_WIFI_SEACH);
        mWifiManager.startScan();
        mSearchWifi = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                MyLog.d(DEBUG, TAG, "searchWiFi.handleMessage:");
                Thread mProcesssingWiFiSearchThread = new Thread(mProcesssingWiFiSearchRunnable);
                mProcesssingWiFiSearchThread.start();
            }
        };
        // The 3 s delay gives startScan time to produce results before they are read.
        mSearchWifi.sendEmptyMessageDelayed(ID_WIFI_SEACH, 3000);
    }

    /**
     * 万が一の時のためにハンドラの停止をする<BR>
     * 
     * @param hl 停止するハンドラ
     * @param id メッセージID
     * @return なし
     */
    private void stopHandler(Handler hl, int id) {
        MyLog.d(DEBUG, TAG, "stopHandler:");
        if (hl != null && hl.hasMessages(id)) {
            hl.removeMessages(id);
        }
    }

    /**
     * フェーズの切り替え<BR>
     * 
     * @param what フェーズ種別
     * @param first 最初のフェーズですか？ true:最初
     * @param delay フェーズ遅延時間
     * @return なし
     */
    private void startPhase(int what, boolean first, int delay) {
        MyLog.d(DEBUG, TAG, "startPhase: phase=" + what + ", newParse=" + first + ", delay=" + delay);
        // first=true restarts the timeout clock; retries pass false so the clock keeps running
        // across them.
        stopHandler(mSettingProc, ID_WIFI_SETTING);
        if (first) {
            mPhaseTime = System.currentTimeMillis();
        }
        // Without a handler, which is the case after reset until startWiFiSetting runs, the phase
        // is dropped without notice.
        if (mSettingProc == null)
            return;
        if (delay == 0) {
            mSettingProc.sendEmptyMessage(what);
        } else {
            mSettingProc.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Wi-Fi設定処理<BR>
     * 
     * @param phase フェーズ種別
     * @return なし
     */
    private void processingWiFiSetting(int phase) {
        MyLog.d(DEBUG, TAG, "processingWiFiSetting: phase=" + phase);
        long mPhaseNow = System.currentTimeMillis();
        // Example: PHRASE_CONNECT is started at t=0 and retried every 3 s with first=false. The
        // first message handled at t≥40000 reports CONNECT_TIMEOUT instead of starting a thread,
        // and since nothing re-queues, the flow stops there.
        if ((mPhaseNow - mPhaseTime) >= PHRASE_INTERVAL) { // タイムアウト！
            // After reset mPhaseTime is 0, so now minus 0 always passes the interval; a leftover
            // message is then discarded without notifying.
            if (mPhaseTime == 0)
                return;
            MyLog.d(DEBUG, TAG, "processingWiFiSetting: Timeout !");
            switch (phase) {
                case PHRASE_TECHNICS_PLAYER:
                    onWiFiSettingNotify(WIFISETTING_STATUS_TECHNICS_PLAYER_TIMEOUT, null);
                    break;
                case PHRASE_CONNECT:
                    onWiFiSettingNotify(WIFISETTING_STATUS_CONNECT_TIMEOUT, null);
                    break;
                case PHASE_CNCTWAIT:
                    onWiFiSettingNotify(WIFISETTING_STATUS_CNCTWAIT_TIMEOUT, null);
                    break;
                case PHASE_SENDAP:
                    onWiFiSettingNotify(WIFISETTING_STATUS_SENDAP_TIMEOUT, null);
                    break;
                default:
                    MyLog.d(DEBUG, TAG, "processingWiFiSetting: TIMEOUT default, phase=" + phase);
                    onWiFiSettingNotify(WIFISETTING_STATUS_GENERAL, null);
            }
        } else {
            // Each phase runs on a fresh thread because its work blocks on the network or sleeps.
            // The Runnable queues whatever phase comes next.
            switch (phase) {
                case PHRASE_TECHNICS_PLAYER: {
                    Thread thread = new Thread(mSearchTechnicsPlayerRunnable);
                    thread.start();
                }
                    break;

                case PHRASE_CONNECT: {
                    Thread thread = new Thread(mConnectToTechnicsPlayerRunnable);
                    thread.start();
                }
                    break;

                case PHASE_CNCTWAIT: {
                    Thread thread = new Thread(mWaitForConnectingRunnable);
                    thread.start();
                }
                    break;

                case PHASE_SENDAP: {
                    Thread thread = new Thread(mSettingWiFiApRunnable);
                    thread.start();
                }
                    break;
            }
        }
    }

    private Runnable mProcesssingWiFiSearchRunnable = new Runnable() {
        public void run() {
            MyLog.d(DEBUG, TAG, "mProcesssingWiFiSearchRunnable.run: ");
            // Runs on its own thread; the scan list is replaced under the lock so
            // checkTechnicsPlayer never reads a half-built list.
            List<ScanResult> sResult = mWifiManager.getScanResults();
            synchronized (mWifiResult) {
                mWifiResult.clear();
                if (sResult != null) {
                    for (ScanResult sr : sResult) {
                        if (sr.SSID != null && !sr.SSID.isEmpty()) {
                            mWifiResult.add(sr);
                            // 接続先が選ばれていた場合には、SSIDスキャンの結果からターゲットを選び出す。
                            if (mTargetInfo != null) {
                                if (getTargetSSID(mTargetInfo).equals(sr.SSID)) {
                                    mTargetResult = sr;
                                }
                            }
                        }
                    }
                }
            }
            // The loop rescans and re-arms itself every 3 s until mSearchWifi is nulled or its
            // message removed.
            mWifiManager.startScan();
            if (mSearchWifi != null) {
                mSearchWifi.sendEmptyMessageDelayed(ID_WIFI_SEACH, 3000);
            }
        }
    };

    private Runnable mSearchTechnicsPlayerRunnable = new Runnable() {
        public void run() {
            MyLog.d(DEBUG, TAG, "searchTechnicsPlayer:");
            // No setup device seen yet, so it checks again in 3 s within the same 40 s budget.
            if (!checkTechnicsPlayer()) {
                MyLog.d(DEBUG, TAG, "searchTechnicsPlayer: checkTechnicsPlayer() == false");
                startPhase(PHRASE_TECHNICS_PLAYER, false, 3000);
                return;
            }
            MyLog.d(DEBUG, TAG, "searchTechnicsPlayer: checkTechnicsPlayer() == true");
            if (mTargetResult == null) {
                // The home network is not in the scan yet, so the scan loop is restarted before
                // checking again.
                searchWiFi();
                MyLog.d(DEBUG, TAG, "searchTechnicsPlayer: mTargetResult == null");
                startPhase(PHRASE_TECHNICS_PLAYER, false, 3000);
                return;
            }

            boolean connectNow = true;
            // Scanning stops once both the device and the home network are known, before the phone
            // switches networks.
            stopHandler(mSearchWifi, ID_WIFI_SEACH);
            mSearchWifi = null;
            // Example: with two device SSIDs and none chosen, the list goes to the listener with
            // GETLIST and the flow pauses until the caller picks one and calls startWiFiSetting.
            // With exactly one SSID, that device is chosen automatically.
            if (mWifiTechnicsPlayer.size() > 1) {
                if (mTargetTechnicsPlayer == null) {
                    onWiFiSettingNotify(WIFISETTING_STATUS_GETLIST, mWifiTechnicsPlayer);
                    connectNow = false;
                }
            } else {
                mTargetTechnicsPlayer = mWifiTechnicsPlayer.get(0);
            }
            if (connectNow) {
                startPhase(PHRASE_CONNECT, true, 0);
                return;
            }
        }
    };

    private Runnable mWaitForConnectingRunnable = new Runnable() {
        public void run() {
            MyLog.d(DEBUG, TAG, "mWaitForConnectingRunnable.run:");
            // Used on the pre-Q path. A mismatch goes back to the connect phase with first=false,
            // so the clock still counts from when connecting began.
            WifiInfo wInfo = mWifiManager.getConnectionInfo();
            if (getTargetSSID(wInfo) == null
                    || (!getTargetSSID(wInfo).equals(mTargetTechnicsPlayer.SSID))) {
                startPhase(PHRASE_CONNECT, false, 3000);
                return;
            }
            // Sending gets a fresh 40 s budget and starts after a 500 ms delay.
            startPhase(PHASE_SENDAP, true, 500);
        }
    };

    /**
     * 0 means no network requested, 1 means requested and waiting, and 2 means the device network
     * is available; the callback writes it and the connect phase reads it.
     */
    private int mConnectingToTechnicsPlayerState = 0;
    private Network mTechnicsPlayerNetwork = null;
    private final ConnectivityManager.NetworkCallback mTechnicsPlayerNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onAvailable: " + network);
            // Kept so that getNetwork can hand it to the HTTP client used by sendAP.
            mTechnicsPlayerNetwork = network;
            mConnectingToTechnicsPlayerState = 2;
        }

        @Override
        public void onUnavailable() {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onUnavailable()");
            mTechnicsPlayerNetwork = null;
            // Back to 0, so the next connect pass issues a fresh request.
            mConnectingToTechnicsPlayerState = 0;
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onLosing:" + network + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onLost:" + network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onCapabilitiesChanged(" + network + ", "
                    + networkCapabilities + ")");
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onLinkPropertiesChanged(" + network + ", "
                    + linkProperties + ")");
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            MyLog.d(DEBUG, TAG, "TechnicsPlayerNetwork onBlockedStatusChanged(" + network + ", " + blocked
                    + ")");
        }
    };

    private Runnable mConnectToTechnicsPlayerRunnable = new Runnable() {
        public void run() {
            MyLog.d(DEBUG, TAG, "mConnectToTechnicsPlayerRunnable.run:");
            // From Android Q on, the device network is requested through ConnectivityManager;
            // older versions enable a stored WifiConfiguration instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                switch (mConnectingToTechnicsPlayerState) {
                    case 0:
                        // A null password requests an open network. The state then becomes 1 and
                        // is polled every 3 s until the callback sets 2.
                        connectToNetwork(mTargetTechnicsPlayer.SSID, null,
                                mTechnicsPlayerNetworkCallback);
                        mConnectingToTechnicsPlayerState = 1;
                        startPhase(PHRASE_CONNECT, false, 3000);
                        break;

                    case 2:
                        startPhase(PHASE_SENDAP, true, 500);
                        break;

                    default:
                        startPhase(PHRASE_CONNECT, false, 3000);
                        break;
                }
            } else {
                // An existing configuration was enabled, so the flow waits for the connection in
                // PHASE_CNCTWAIT.
                if (setEnableNetwork(mTargetTechnicsPlayer.SSID)) {
                    startPhase(PHASE_CNCTWAIT, false, 3000);
                    return;
                }

                // Adds an open configuration for the device. The next connect pass 3 s later finds
                // it through setEnableNetwork.
                WifiConfiguration wc = new WifiConfiguration();
                wc.SSID = "\"" + mTargetTechnicsPlayer.SSID + "\"";
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.networkId = mWifiManager.addNetwork(wc);
                mWifiManager.saveConfiguration();
                mWifiManager.updateNetwork(wc);
                startPhase(PHRASE_CONNECT, false, 3000);
            }
        }
    };

    private void connectToNetwork(String ssid, String password,
            ConnectivityManager.NetworkCallback networkCallback) {
        if (mConnectivityManager == null) {
            // Reports failure through the same callback, which resets the network field and the
            // state.
            networkCallback.onUnavailable();
            return;
        }

        WifiNetworkSpecifier.Builder builder =
                new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid);
        // With no password, no passphrase is set, so the specifier describes an open network.
        if (password != null) {
            builder.setWpa2Passphrase(password);
        }
        WifiNetworkSpecifier networkSpecifier = builder.build();

        NetworkRequest request =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(networkSpecifier)
                        .build();
        MyLog.d(DEBUG, TAG, "Request Network: " + ssid);
        mConnectivityManager.requestNetwork(request, networkCallback);
    }

    public Network getNetwork() {
        if (mTechnicsPlayerNetwork != null) {
            return mTechnicsPlayerNetwork;
        }
        return null;
    }

    private Runnable mSettingWiFiApRunnable = new Runnable() {
        public void run() {
            MyLog.d(DEBUG, TAG, "mSettingWiFiApRunnable.run:");
            // The update flag is true on counts 0, 3, 6 and so on, so every third attempt reloads
            // the device's search and configuration pages.
            int ret = sendAP(mPassword, mRefreshCount % 3 == 0);
            mRefreshCount++;

            if (ret < 0) {
                if (ret == -2) {
                    // Example: -2 on the first to third calls leaves the count at 1 to 3, and each
                    // of those retries after 2 s. A -2 on the fourth call makes the count 4, which
                    // restores the home network and reports ROUTER_NOTFOUND.
                    if (mRefreshCount > 3) {
                        setEnableNetwork();
                        onWiFiSettingNotify(WIFISETTING_STATUS_ROUTER_NOTFOUND, ret);
                    } else {
                        startPhase(PHASE_SENDAP, false, 2 * 1000);
                    }
                } else {
                    // Transport failures (-1) keep retrying every 2 s until the SENDAP timeout
                    // ends the loop.
                    startPhase(PHASE_SENDAP, false, 2 * 1000);
                }
            } else if (ret == 0) {
                // A result of 0 means an empty password was given for a secured network.
                onWiFiSettingNotify(WIFISETTING_STATUS_ERROR_PASSWORD, null);
            } else {
                setEnableNetwork(mTargetResult.SSID);
                onWiFiSettingNotify(WIFISETTING_STATUS_COMPLETE, null);
            }
        }
    };

    private int sendAP(String password, boolean update) {
        MyLog.d(DEBUG, TAG, "sendAP:");
        // Returns -1 with no network traffic when no home network was matched in the scan.
        if (mTargetResult == null || mTargetResult.SSID == null || mTargetResult.SSID.length() <= 0) {
            return -1;
        }

        int ret;
        String response = "";
        try {
            StereoHttpClient conn = new StereoHttpClient(mContext, getNetwork());
            if (update) {
                // SSID自動検索と設定画面の取得を行う
                ret = conn.send(new URL(getAutoSearchUrl()), HTTP_METHOD_GET, null, null, false, 7000);
                if (ret < 0) {
                    return -1;
                }
                ret = conn.send(new URL(getConfigUrl()), HTTP_METHOD_GET, null, null, false, 7000);
                if (ret < 0) {
                    return -1;
                }
            }

            // Waits 3 s on this worker thread before reading the SSID list.
            Thread.sleep(3000);

            ret = conn.send(new URL(getSsidListUrl()), HTTP_METHOD_GET, null, null, true, 7000);
            if (ret < 0) {
                return -1;
            }

            ret = 0;
            // Success needs a header containing "200 OK" and at least one response element; only
            // the first element is parsed.
            for (String s : conn.getResponseHeaders()) {
                if (s.contains(HTTP_RESPONSE_OK)) {
                    ret = 1;
                    break;
                }
            }
            if ((ret == 0) || (conn.getResponse() == null) || conn.getResponse().isEmpty()) {
                return -1;
            }
            response = conn.getResponse().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // null means the home SSID is not in the device's list, so the result is -2.
        String capabilities = getCapabilities(mTargetResult.SSID, response);
        if (capabilities == null) {
            return -2;
        }

        String capabilities_space = mTargetResult.SSID + capabilities;
        capabilities_space = capabilities_space.replace(" ", "+");
        String key = mTargetResult.SSID + capabilities;
        // The conversion key is the SSID followed by the security text, for example
        // "Home(WPA2-PSK)".
        String passkey = convertPassword(password, key);
        // An empty password yields an empty passkey. That is rejected with 0 unless the network is
        // listed as "(NONE)".
        if (passkey.length() <= 0 && !capabilities.equals("(NONE)")) {
            return 0;
        }

        capabilities_space = URLEncoder.encode(capabilities);
        String capabilites_ = URLEncoder.encode(" ");
        capabilities_space = capabilities_space.replace(capabilites_, "+");
        String essid = URLEncoder.encode(mTargetResult.SSID);
        // The SSID field becomes the encoded SSID followed by the encoded security text; for
        // example "Home" and "(WPA2-PSK)" give "Home%28WPA2-PSK%29".
        capabilities_space = essid + capabilities_space;
        // essid is reused here to hold the finished form body.
        essid = makeParam(capabilities_space, passkey, passkey);
        String url = getSettingUrl();
        try {
            StereoHttpClient conn = new StereoHttpClient(mContext, getNetwork());
            // Any non-negative send result counts as success, and the method then returns 1.
            ret = conn.send(new URL(url), HTTP_METHOD_POST, null, essid, false, 7000);
            if (ret < 0) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        return 1;
    }

    /**
     * @brief SSID検索のURLを返す
     * @param なし
     * @return URL
     */
    private static String getAutoSearchUrl() {
        return "http://" + System.getProperty("networksetup.host", HOST_NAME) + "/" + URL_PATH_SSID_AUTO_SEARCH;
    }

    /**
     * @brief 設定画面のURLを返す
     * @param なし
     * @return URL
     */
    private static String getConfigUrl() {
        return "http://" + System.getProperty("networksetup.host", HOST_NAME) + "/" + URL_PATH_NETWORK_CONFIG;
    }

    /**
     * @brief APへの接続情報設定のURLを返す
     * @param なし
     * @return URL
     */
    private static String getSettingUrl() {
        return "http://" + System.getProperty("networksetup.host", HOST_NAME) + "/" + URL_PATH_SETTING;
    }

    /**
     * @brief SSIDリスト情報取得のURLを返す
     * @param なし
     * @return URL
     */
    private static String getSsidListUrl() {
        return "http://" + System.getProperty("networksetup.host", HOST_NAME) + "/" + URL_PATH_SSID_LIST;
    }

    /**
     * @brief パスワードをキー文字列で変換する
     * @param pass パスワード
     * @param passkey 変換に使うキー文字列
     * @return 変換後のパスワード
     */
    private static String convertPassword(String pass, String passkey) {
        StringBuilder stringbuilder = new StringBuilder(); // 文字列を作成するためのオブジェクト
        int j = 0; // ループ位置情報
        int k; // 変換に使う文字列を読み込んだ結果を保持
        int l; // パスワード文字列を読み込んで変換した結果を保持

        // Each password character is XORed with the low four bits of the key character at the same
        // position, and the key repeats. Example: key 'A' (0x41) gives 1, so 'a' (0x61) becomes
        // 0x60 '`'.
        for (int i = 0; i < pass.length(); i++) {
            k = passkey.codePointAt(j) & 0xf;
            l = k ^ pass.codePointAt(i);
            stringbuilder.append(Character.toChars(l));
            j++;
            if (j >= passkey.length()) {
                j = 0;
            }
        }
        return stringbuilder.toString();
    }

    /**
     * @brief SSIDリストから暗号化方式を取得する
     * @param ssid 対象のSSID
     * @param response SSIDリストの応答
     * @return 暗号化方式
     */
    private static String getCapabilities(String ssid, String response) {
        if (ssid == null || ssid.length() <= 0f || response == null) {
            return null;
        }

        try {
            // Example: for SSID "Home" and a response containing "Home(WPA2-PSK)", the substring
            // is cut at the first ")" and "(WPA2-PSK)" is returned. If the SSID appears without
            // "(", the result is "", and if it is absent, the result is null.
            int start = response.indexOf(ssid + "(");
            if (start < 0) {
                if (response.indexOf(ssid) >= 0)
                    return "";

                return null;
            }

            int end = response.indexOf(")", start);
            if (end <= start)
                return null;
            // Moves past ")" so the closing parenthesis is part of the returned text.
            end += 1;
            String retString = response.substring(start, end);
            int cap_start = retString.indexOf("(");
            return retString.substring(cap_start);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @brief パラメータの文字列フォーマットに沿って文字列を作成
     * @param ssid SSID
     * @param password Key0に設定する値
     * @param key Passphraseに設定する値
     * @return パラメータの文字列
     */
    private static String makeParam(String ssid, String password, String key) {
        // Its ssid argument is the combined SSID and security string. Key0 and Passphrase both get
        // the converted key, KeyIndex is "1", Proxy is "0" and DHCPClient is "1"; every other
        // field is empty.
        String str =
                String.format(PARAM_FORMAT, PROFILE_NAME, ssid, "", "", "", password, "", "", "", "1",
                        "", "", key, "", "0", "", "", "1", "", "", "", "", "");
        return str;
    }
}
