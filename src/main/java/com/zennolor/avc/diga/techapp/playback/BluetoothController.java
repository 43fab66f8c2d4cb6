/*
 * Wraps a started and bound BluetoothManagerService for playback code and passes connection events
 * to a handler through a NotifyPlayback. startBluetooshService starts and binds the service, but
 * the service object arrives later in onServiceConnected, which registers the listener and starts
 * reloading. Until then, and after the service disconnects, each query returns false or null and
 * connect does nothing. stopBluetoothService undoes the start: it removes the listener, stops
 * reloading, unbinds, stops the service and detaches the handler.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.techapp.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.techapp.util.MyLog;

/**
 * Bluetooth コントローラ
 */
public class BluetoothController {

    /** ログ用タグ */
    private static final String TAG = BluetoothController.class.getSimpleName();

    /** Bluetooth */
    private BluetoothManagerService mBluetoothManagerService = null;
    /** Bluetooth flg */
    private boolean mIsBluetoothBound = false;
    /** Intent */
    private Intent mIntent;
    /** Context */
    private Context mContext;
    /** mac */
    private String mMac;

    /**
     * 再生情報更新用ｸﾗｽ
     */
    private NotifyPlayback mNotifyPlayback = new NotifyPlayback();
    /**
     * connection device
     */
    public static final int MSG_TYPE_CONNECTION_DEVICE = 5;

    /**
     * コンストラクタ
     */
    public BluetoothController(Context context, Handler handler) {

        // context設定
        mContext = context;
        // ハンドラ設定
        mNotifyPlayback.setHandler(handler);

    }

    /**
     * サービスの開始
     */
    public void startBluetooshService() {
        // The same Intent is kept so stopBluetoothService can pass it to stopService later.
        mIntent = new Intent(mContext, BluetoothManagerService.class);
        mContext.startService(mIntent);
        // Because the service is started before it is bound, it keeps running after unbind until
        // stopService is called.
        mContext.bindService(mIntent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as bindService is called, not when the connection arrives, so a
        // stop after any start will unbind.
        mIsBluetoothBound = true;
    }

    /**
     * サービスの停止
     */
    public void stopBluetoothService() {
        // Needed because the connection may not have arrived yet or may already have been lost.
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.deleteListener();
            mBluetoothManagerService.stopReload();
        }
        if (mIsBluetoothBound) {
            mContext.unbindService(mBluetoothConnection);
            mIsBluetoothBound = false;
        }
        mContext.stopService(mIntent);
        mNotifyPlayback.setHandler(null);

    }

    /**
     * connect
     */
    public void connect(String mac) {

        if (mBluetoothManagerService != null) {
            // connect
            MyLog.i(DEBUG, TAG, "connect:" + mac);
            // The address is stored only while the service is available, and disconnect later uses
            // the last stored value.
            mMac = mac;
            if (mBluetoothManagerService.isEnabledBluetooth()) {
                // No connect request is made while Bluetooth is off or while this address is
                // already connected over A2DP.
                if (!mBluetoothManagerService.isConnectedA2dp(mMac)) {
                    mBluetoothManagerService.connect(mMac);
                }
            }
        }

    }

    /**
     * disconnect
     */
    public boolean disconnect() {

        if (mBluetoothManagerService != null) {
            // Uses the address from the last connect call that reached the service, which is null
            // if there was none.
            return mBluetoothManagerService.disconnect(mMac);
        }
        return false;
    }

    /**
     * disconnectAll
     */
    public void disconnectAll() {

        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.disconnectAll();
        }

    }

    /**
     * 接続されているデバイスがあるかどうかを返す
     * 
     * @return true:接続されているデバイスあり false:接続されているデバイスなし
     */
    public boolean isConnectedA2dp() {

        if (mBluetoothManagerService != null) {
            // Answers for any device, unlike the overload below, which checks one address.
            return mBluetoothManagerService.isConnectedA2dp();
        }

        return false;
    }

    /**
     * 指定したBluetoothAddressで接続されているデバイスがあるかどうかを返す
     * 
     * @param mac Bluetooth Address
     * @return true:接続されているデバイスあり false:接続されているデバイスなし
     */
    public boolean isConnectedA2dp(String mac) {

        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.isConnectedA2dp(mac);
        }
        return false;
    }

    /**
     * 接続されているデバイスのMacアドレスを返す<br>
     * 
     * @return 接続されているデバイスのMacアドレスを返す
     */
    public String getConnectedDeviceMacA2dp() {

        if (mBluetoothManagerService != null) {
            return mBluetoothManagerService.getConnectedDeviceMacA2dp();
        }
        return null;
    }

    /**
     * サービスコネクション
     */
    private ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The binder is cast to the service's local binder type, and getService hands back the
            // service object itself.
            mBluetoothManagerService = ((BluetoothManagerService.BluetoothManagerServiceLocalBinder)
                    service).getService();
            mBluetoothManagerService.setListener(mBluetoothManagerListener);
            // Reloading starts only after the listener is set, so the callbacks it triggers reach
            // this controller.
            mBluetoothManagerService.startReload();
        }

        // Only the service reference is cleared here; mIsBluetoothBound stays true, so a later
        // stop still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Bluetooth
            mBluetoothManagerService = null;

        }
    };

    /**
     * Bluetoothリスナー
     */
    private BluetoothManagerService.BluetoothManagerListener mBluetoothManagerListener =
            new BluetoothManagerService.BluetoothManagerListener() {
                @Override
                public void onEnableStateChanged(boolean enable) {
                    MyLog.i(DEBUG, TAG, "onEnableStateChanged:" + enable);
                }

                @Override
                public void onBondStateChanged(boolean bond, BluetoothDevice device) {
                    MyLog.i(DEBUG, TAG, "onBondStateChanged:" + bond);
                    MyLog.i(DEBUG, TAG, "onBondStateChanged:" + device);

                }

                @Override
                public void onFinishConnect(boolean a2dp) {
                    MyLog.i(DEBUG, TAG, "onFinishConnect:" + a2dp);
                    // The A2DP result is passed to the handler as a connection-device
                    // notification.
                    mNotifyPlayback.sendConnectionDevice(a2dp);

                }

                @Override
                public void onFinishConnectSpp(boolean spp) {
                    MyLog.i(DEBUG, TAG, "onFinishConnectSpp:" + spp);

                }

                @Override
                public void onGetStateA2dp(BluetoothInfoData[] infoDatas, String connectMac,
                        String disconnectMac) {
                    MyLog.i(DEBUG, TAG, "onGetStateA2dp start");
                    // The device list is only logged; nothing after this depends on it.
                    if (infoDatas != null) {
                        for (BluetoothInfoData bluetoothInfoData : infoDatas) {
                            if (bluetoothInfoData != null) {
                                MyLog.i(DEBUG, TAG, "onGetStateA2dp:data:" + bluetoothInfoData
                                        .getDeviceName());
                                MyLog.i(DEBUG, TAG, "onGetStateA2dp:data:" + bluetoothInfoData
                                        .getDeviceMac());
                                MyLog.i(DEBUG, TAG, "onGetStateA2dp:data:" + bluetoothInfoData
                                        .getDeviceState());
                            }
                        }
                    }
                    MyLog.i(DEBUG, TAG, "onGetStateA2dp:" + connectMac);
                    MyLog.i(DEBUG, TAG, "onGetStateA2dp:" + disconnectMac);
                    // A non-empty connectMac comes first: with connectMac "A" and disconnectMac
                    // "B", only a connection for "A" is reported; if both are empty, nothing is
                    // sent.
                    if (!TextUtils.isEmpty(connectMac)) {
                        mNotifyPlayback.sendConnectionBluetooth(true, connectMac);
                    } else if (!TextUtils.isEmpty(disconnectMac)) {
                        mNotifyPlayback.sendConnectionBluetooth(false, disconnectMac);
                    }

                    MyLog.i(DEBUG, TAG, "onGetStateA2dp end");

                }

                @Override
                public void onGetStateSpp(int arrayPos) {
                    MyLog.i(DEBUG, TAG, "onGetStateSpp:" + arrayPos);

                }
            };

    /** ログ出力制御 */
    private static final boolean DEBUG = false;

}
