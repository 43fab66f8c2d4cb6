/*
 * Tracks whether the device is connected to Wi-Fi and which address it holds, and tells registered
 * listeners when either of these changes. initialize registers a connectivity broadcast receiver
 * and records the starting address; release unregisters that receiver and releases ControlPoint.
 * The receiver treats the first broadcast after initialize as a baseline. It compares each later
 * broadcast with the stored connection flag and address. A new address restarts ControlPoint on a
 * background thread before listeners are notified, while a plain connect or disconnect notifies
 * them directly. Notifications go through a Handler, with high-priority listeners called before
 * low-priority ones.
 */
package com.zennolor.avc.diga.techapp.wifistate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;

public class WifiStateManager {
    private static final String TAG = WifiStateManager.class.getSimpleName();

    private static WifiStateManager sWifiStateManager = new WifiStateManager();
    /**
     * Created during static initialization of the singleton, so it posts to the Looper of the
     * thread that first loads this class.
     */
    private Handler mHandler = new Handler();

    private Context mContext = null;

    private int mIpAddress;
    private boolean mConnected;
    /**
     * True until the first broadcast after initialize. That broadcast only records the baseline
     * connection state and notifies no one.
     */
    private boolean mFirstFlag;

    private WiFiBroadcastReceiver mWifiReceiver;
    /**
     * Two listener tiers: on each change, every high listener is called before any low listener.
     */
    private ArrayList<WifiStateListener> mWifiStateHighListeners = new ArrayList<>();
    private ArrayList<WifiStateListener> mWifiStateLowListeners = new ArrayList<>();

    /**
     * Makes ControlPoint restarts started by successive address changes run one at a time.
     */
    final Object LOCK = new Object();

    private WifiStateManager() {

    }

    public static WifiStateManager getInstance() {
        return sWifiStateManager;
    }

    /**
     * Can be called again with a new context. The receiver registered on the previous context is
     * unregistered first, so only one receiver stays registered.
     */
    public void initialize(Context context) {
        Context oldContext = mContext;
        mContext = context;

        if (mWifiReceiver != null) {
            oldContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }

        // Reset so that the next broadcast is again treated as a baseline.
        mFirstFlag = true;
        mConnected = false;

        WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Seeds the integer address that later broadcasts compare against to detect a change.
        mIpAddress = wifiMgr.getConnectionInfo().getIpAddress();

        mWifiReceiver = new WiFiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mWifiReceiver, filter);

        ControlPoint.getInstance().init(mContext);
    }

    /**
     * Unregisters only if a receiver is present, so a second call, or a call before initialize,
     * skips that step. ControlPoint is released in every case.
     */
    public void release() {
        MyLog.i(false, TAG, "release start");

        if (mContext != null) {
            if (mWifiReceiver != null) {
                mContext.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
        }

        MyLog.i(false, TAG, "release (Call ControlPoint.release())");
        ControlPoint.getInstance().release();

        MyLog.i(false, TAG, "release end");
    }

    /**
     * Duplicate registrations are ignored, so a listener is called at most once per change within
     * its tier.
     */
    public void addWifiStateHighListener(WifiStateListener listener) {
        if (!mWifiStateHighListeners.contains(listener)) {
            mWifiStateHighListeners.add(listener);
        }
    }

    public void addWifiStateLowListener(WifiStateListener listener) {
        if (!mWifiStateLowListeners.contains(listener)) {
            mWifiStateLowListeners.add(listener);
        }
    }

    public void removeWifiStateHighListener(WifiStateListener listener) {
        if (mWifiStateHighListeners.contains(listener)) {
            mWifiStateHighListeners.remove(listener);
        }
    }

    public void removeWifiStateLowListener(WifiStateListener listener) {
        if (mWifiStateLowListeners.contains(listener)) {
            mWifiStateLowListeners.remove(listener);
        }
    }

    /**
     * Returns without waiting for the listeners. The two runnables run later on the Handler's
     * thread in the order they were posted, so high listeners finish before low ones start. Each
     * runnable iterates a copy of its list, which lets a listener add or remove listeners during
     * its callback.
     */
    private void onChangeWifiState(final boolean wifion, final boolean chgIpAddr, final String ipAddr) {
        MyLog.i(false, TAG, "onChangeWifiState start");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiStateListener listener : new ArrayList<>(mWifiStateHighListeners)) {
                    listener.onChangeWifiState(wifion, chgIpAddr, ipAddr);
                }
            }
        });

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiStateListener listener : new ArrayList<>(mWifiStateLowListeners)) {
                    listener.onChangeWifiState(wifion, chgIpAddr, ipAddr);
                }
            }
        });

        MyLog.i(false, TAG, "onChangeWifiState end");
    }

    public class WiFiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            MyLog.i(false, TAG, "onReceive start");

            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
                // Counts as connected only when the active network is connected and is Wi-Fi; a
                // mobile network or no active network both give false.
                boolean connected = nwInfo != null && nwInfo.isConnected()
                        && nwInfo.getType() == ConnectivityManager.TYPE_WIFI;

                // A failover network is treated as not connected.
                if (connected && nwInfo.isFailover()) {
                    connected = false;
                }

                if (mFirstFlag) {
                    mFirstFlag = false;
                    mConnected = connected;
                } else {
                    if (connected) {
                        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int ipaddr = wifiMgr.getConnectionInfo().getIpAddress();

                        // A connected broadcast with a different address reaches this branch even
                        // if mConnected was already true, so an address change on its own triggers
                        // a notification.
                        if (mIpAddress != ipaddr) {
                            mIpAddress = ipaddr;
                            final String newAddr = Util.convertIpAddressIntToString(ipaddr);

                            // Releases and re-initializes ControlPoint off the receiver's thread.
                            // LOCK keeps back-to-back changes from overlapping, and listeners then
                            // get (true, true, newAddr).
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    synchronized (LOCK) {
                                        ControlPoint.getInstance().release();
                                        ControlPoint.getInstance().init(mContext);

                                        String addr = newAddr;

                                        onChangeWifiState(true, true, addr);
                                    }
                                }
                            }).start();
                        } else {
                            // Same address: listeners are notified only on a
                            // disconnected-to-connected edge. For example, mConnected false
                            // followed by connected true fires (true, false, addr), while repeated
                            // connected broadcasts fire nothing.
                            String addr = Util.convertIpAddressIntToString(mIpAddress);
                            if (mConnected != connected) {
                                onChangeWifiState(true, false, addr);
                            }
                        }
                    } else {
                        // Disconnected: listeners are notified once on the
                        // connected-to-disconnected edge and get the last stored address.
                        String addr = Util.convertIpAddressIntToString(mIpAddress);
                        if (mConnected != connected) {
                            onChangeWifiState(false, false, addr);
                        }
                    }

                    // Stored after every non-baseline broadcast so that the next broadcast
                    // compares against it; mIpAddress changes only when the address differs.
                    mConnected = connected;
                }
            }

            MyLog.i(false, TAG, "onReceive end");
        }
    }
}
