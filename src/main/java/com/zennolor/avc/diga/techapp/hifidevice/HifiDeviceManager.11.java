package com.zennolor.avc.diga.techapp.hifidevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * Sends device commands by wrapping each one in a Runnable and putting it on the shared send
 * queue. Every result reaches the caller asynchronously through a callback or an on...() listener
 * method, from whichever thread takes commands from the queue.
 */
public class HifiDeviceManager {
    /** コマンド送信キュー */
    private BlockingQueue<Runnable> mSendComdQueue;

    /** Spotifyの曲情報取得キャンセルフラグ */
    private boolean mCancelGetSongInfoSpotify;

    /** Bluetooth ペアリング状態取得タイマー */
    private Timer mTimerBluetoothPairing = null;
    /**
     * Set while a queued Bluetooth status poll has not finished. It is read and written by both
     * the timer thread and the queue's thread.
     */
    private boolean mProcBluetoothPairing = false;
    /** LAPC 状態取得タイマー */
    private Timer mTimerLAPC = null;
    /**
     * Set while a queued LAPC status poll has not finished.
     */
    private boolean mProcLAPC = false;

    /**
     * Receives the result of a queued device command.
     */
    public interface HifiDeviceCallback {
        /**
         * result1 is the status, where 0 means success. The meaning of the remaining values
         * depends on the command that produced them.
         */
        void result(int callbackId, int result1, int result2, int result3, int result4, Object ... result5);
    }

    /**
     * @param data
     *            TechnicsData
     * @param callback
     *            コールバック
     */
    public void skipBSpotify(final TechnicsDevice data, final HifiDeviceCallback callback) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseH2 resp = rcSelBSkip_Spotify(data);
                if (resp.isError()) {
                    // Status codes: 1 request failed, 9 power state 0, 11 power state other than
                    // 11, 0 success with result2 = play time and result3 = converted volume. Only
                    // this error call passes a value in result5: a single 0.
                    callback.result(1, 0, 0, 0, 0, 0);
                }
                else if(resp.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                }
                else if (resp.getPowerState() != 11)
                {
                    callback.result(11, 0, 0, 0, 0);
                }
                else {
                    // Cached state is updated before the callback, so the listener reads the new
                    // values.
                    setSpotifyPlaybackState(resp.getSpotifyPlaybackState());
                    setRepeatStat(resp.getRepeatStat());
                    setShuffleStat(resp.getShuffleStat());
                    setCodecID(resp.getCodecID());

                    int playTime = resp.getPlayTime();
                    // The device reports volume counted down from the maximum, so it is inverted
                    // here. Example: maximum 100 and reported 30 give 70.
                    int digaVolume = data.getVolumeMax() - resp.getVolume();
                    setVolume(digaVolume);
                    callback.result(0, playTime, digaVolume, 0, 0);
                }
            }
        };
        // With no queue the command is dropped and the callback never runs. offer() does not
        // block; if the queue refuses the command, it is also dropped without a result.
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * @param data
     *            TechnicsData
     * @param callback
     *            コールバック
     */
    public void skipFSpotify(final TechnicsDevice data, final HifiDeviceCallback callback) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseH2 resp = rcSelFSkip_Spotify(data);
                if (resp.isError()) {
                    callback.result(1, 0, 0, 0, 0, 0);
                }
                else if(resp.getPowerState() == 0) {
                    callback.result(9, 0, 0, 0, 0);
                }
                else if (resp.getPowerState() != 11)
                {
                    callback.result(11, 0, 0, 0, 0);
                }
                else {
                    setSpotifyPlaybackState(resp.getSpotifyPlaybackState());
                    setRepeatStat(resp.getRepeatStat());
                    setShuffleStat(resp.getShuffleStat());
                    setCodecID(resp.getCodecID());

                    int playTime = resp.getPlayTime();
                    int digaVolume = data.getVolumeMax() - resp.getVolume();
                    setVolume(digaVolume);
                    callback.result(0, playTime, digaVolume, 0, 0);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Spotifyの曲情報取得をキャンセルする
     */
    public void cancelGetSongInfoSpotify() {mCancelGetSongInfoSpotify = true;}

    /**
     * 曲情報取得
     * @param data TechnicsDevice
     * @param callback コールバック
     */
    public void getSongInfoSpotify(final TechnicsDevice data, final Selector selector, final HifiDeviceCallback callback) {
        // Results arrive as result1 = 0 (success) or 1 (failure) and result2 = item ID: 1 title, 2
        // album, 3 artist, 4 album art URL, 5 complete. On success the text is the single element
        // of result5.
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                //Song Title (ID 1)
                SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(selector);
                HifiResponseI resp;
                // Spotify and vTuner use the keep-alive variants of each request. Every other
                // selector uses the plain ones.
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelTitleWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelTitle(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 1, 0, 0, 0);
                    // After a failed item, wait 400 ms before sending the next request for the
                    // following item.
                    Util.sleep(400);
                }
                else {
                    String songTitle = resp.getValue();
                    callback.result(0, 1, 0, 0, 0, songTitle);
                }
                // Cancellation is checked only between items, so a request already sent still
                // completes and reports. Once the flag is set, the run returns before the next
                // request and never reports ID 5.
                if (mCancelGetSongInfoSpotify) return;

                //Album (ID 2)
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelAlbumWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelAlbum(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 2, 0, 0, 0);
                    Util.sleep(400);
                }
                else {
                    String album = resp.getValue();
                    callback.result(0, 2, 0, 0, 0, album);
                }
                if (mCancelGetSongInfoSpotify) return;

                //Artist (ID 3)
                if (selector == Selector.SPOTIFY || selector == Selector.VTUNER) {
                    resp = getSelArtistWithKeepAlive(data, selectorSendCode);
                }
                else {
                    resp = getSelArtist(data, selectorSendCode);
                }
                if (resp.isError()) {
                    callback.result(1, 3, 0, 0, 0);
                    Util.sleep(400);
                }
                else {
                    String artist = resp.getValue();
                    callback.result(0, 3, 0, 0, 0, artist);
                }
                if (mCancelGetSongInfoSpotify) return;

                //Album art (ID 4)
                HifiResponseT resp2 = getSelUrlAlbumArt(data, selectorSendCode, 0);
                if (resp2.isError()) {
                    callback.result(1, 4, 0, 0, 0);
                }
                else {
                    int flag = resp2.getRemainingDataFlag();
                    byte[] stringByte = resp2.getStringByte();
                    // A non-zero flag means the URL continues in a second response
                    if (flag != 0) {
                        ByteBuffer byteBuf;
                        if (stringByte == null) {
                            // A null first part becomes an empty buffer, so a joined result is
                            // still built from the second part alone.
                            byteBuf = ByteBuffer.allocate(0);
                        }
                        else {
                            byteBuf = ByteBuffer.allocate(stringByte.length);
                            byteBuf.put(stringByte);
                        }

                        // Checked again before the second album art request, so a cancel between
                        // the two parts skips it.
                        if (mCancelGetSongInfoSpotify) return;
                        resp2 = getSelUrlAlbumArt(data, selectorSendCode, 1);
                        if (resp2.isError()) {
                            callback.result(1, 4, 0, 0, 0);
                        }
                        else {
                            flag = resp2.getRemainingDataFlag();
                            stringByte = resp2.getStringByte();
                            // A missing second part is reported as failure, even if the first part
                            // had bytes.
                            if (stringByte == null) {
                                callback.result(1, 4, 0, 0, 0);
                            }
                            else {
                                if (byteBuf != null) {
                                    byteBuf.flip();
                                    // The flip is needed because put() left the position at the
                                    // end of the first part. Without it, remaining() would be 0
                                    // and the joined URL would hold only the second part. Example:
                                    // a 10-byte first part and a 5-byte second part give a 15-byte
                                    // buffer, first part first.
                                    ByteBuffer joined = ByteBuffer.allocate(byteBuf.remaining() + stringByte.length);
                                    joined.put(byteBuf);
                                    joined.put(stringByte);
                                    stringByte = joined.array();
                                    // Decoding uses the platform default charset, so the URL text
                                    // depends on the runtime's default encoding.
                                    String albArtWork = new String(stringByte, 0, stringByte.length, Charset.defaultCharset());
                                    callback.result(0, 4, 0, 0, 0, albArtWork);
                                }
                                else {
                                    callback.result(1, 4, 0, 0, 0);
                                }
                            }
                        }
                    }
                    else {
                        if (stringByte == null) {
                            // Success with no text argument means the device returned no album art
                            // URL.
                            callback.result(0, 4, 0, 0, 0);
                        }
                        else {
                            String albArtWork = new String(stringByte, 0, stringByte.length, Charset.defaultCharset());
                            callback.result(0, 4, 0, 0, 0, albArtWork);
                        }
                    }
                }
                //Complete (ID 5)
                callback.result(0, 5, 0, 0, 0);
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * 電源関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getPowerSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcGetInfoPower(data);
                if (resp.isError()) {
                    // The boolean tells the listener whether this was a get (true) or a set
                    // (false).
                    onPowerSettingData(1, true, null);
                }
                else {
                    onPowerSettingData(0, true, new SettingDataPower(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Power関連の設定値を取得します。
     * @param data TechnicsData
     * @param callback コールバック
     */
    public void getPowerSettingData(final TechnicsDevice data, final HifiDeviceCallback callback) {
        // A null device or callback reports failure at once instead of queuing a command.
        if (data == null || callback == null) {
            callbackResult(callback, 1, 0, 0, 0, 0);
            return;
        }
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcGetInfoPower(data);
                if (resp.isError()) {
                    callbackResult(callback, 1, 0, 0, 0, 0);
                }
                else {
                    SettingDataPower settingData = new SettingDataPower(resp);
                    int powerState = settingData.getPowerState();
                    int type = settingData.getNetstandby();
                    // On success result2 is the power state and result3 is the network standby
                    // value.
                    callbackResult(callback, 0, powerState, type, 0, 0);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * 電源関連の設定値を設定します。
     * @param data TechnicsData
     * @param power 設定値
     */
    public void setPowerSettingData(final TechnicsDevice data, final int power) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ0 resp = rcSetInfoPower(data, power);
                if (resp.isError()) {
                    onPowerSettingData(1, false, null);
                }
                else {
                    onPowerSettingData(0, false, new SettingDataPower(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Bluetooth ペアリング状態取得処理
     * Bluetooth ペアリング時に呼び出す
     * @param data TechnicsData
     */
    private void procBluetoothPairing(final TechnicsDevice data) {
        // Polling starts at once and repeats every 600 ms on the Timer's own thread. The Timer
        // only queues commands; the requests themselves run from the command queue.
        if (mTimerBluetoothPairing == null) {
            // タイマー生成(タイマータスク = 600ms 周期)
            mTimerBluetoothPairing = new Timer(  );
            mTimerBluetoothPairing.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Skips this tick while an earlier poll is still queued or running, so at most
                    // one Bluetooth status request is pending at a time.
                    if (!mProcBluetoothPairing) {
                        mProcBluetoothPairing = true;
                        Runnable cmd = new Runnable() {
                            @Override
                            public void run() {
                                HifiResponseJ2 resp = rcGetInfoBluetooth(data);
                                if (resp.isError()) {
                                    // An error reports the state carried by the failed response
                                    // and keeps the timer running, so polling retries on the next
                                    // tick.
                                    onBluetoothConnected(1, resp.getBluetoothState());
                                }
                                else {
                                    int btState = resp.getBluetoothState();
                                    onBluetoothConnected(0, btState);
                                    // States 2 and 3 end the polling
                                    if (btState == 2 || btState == 3) {
                                        // The timer is also set to null so a later pairing request
                                        // can create a fresh timer. The null check at the top of
                                        // this method blocks a second one while this one lives.
                                        mTimerBluetoothPairing.cancel();
                                        mTimerBluetoothPairing = null;
                                    }
                                }
                                // Cleared only when the command has run, so the next 600 ms tick
                                // can queue another poll.
                                mProcBluetoothPairing = false;
                            }
                        };
                        if (mSendComdQueue != null) {
                            mSendComdQueue.offer(cmd);
                        }
                    }
                }
            }, 0, 600);
        }
    }

    /**
     * Bluetooth 関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getBluetoothSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ2 resp = rcGetInfoBluetooth(data);
                if (resp.isError()) {
                    onGetBluetoothSettingData(1, true, null);
                }
                else {
                    onGetBluetoothSettingData(0, true, new SettingDataBluetooth(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Bluetooth 関連の設定値の設定を行います。
     * @param data TechnicsData
     * @param type 設定タイプ
     * @param val 設定値
     */
    public void setBluetoothSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ2 resp = rcSetInfoBluetooth(data, type, val);
                if (resp.isError()) {
                    onSetBluetoothSettingData(1, false, type, null);
                }
                else {
                    onSetBluetoothSettingData(0, false, type, new SettingDataBluetooth(resp));
                    if (type == 0) {
                        // Only a successful set of type 0 starts pairing-state polling.
                        procBluetoothPairing( data );
                    }
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Sound関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getSoundSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp;
                resp = rcGetInfoSound(data);
                if (resp.isError()) {
                    onGetSoundSettingData(1, null);
                }
                else {
                    onGetSoundSettingData(0, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Sound関連の設定値を設定します。
     * @param data TechnicsData
     * @param type 設定種類
     * @param val 設定値
     */
    public void setSoundSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp = rcSetInfoSound(data, type, val);
                if (resp.isError()) {
                    onSetSoundSettingData(1, type, null);
                }
                else {
                    onSetSoundSettingData(0, type, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * LAPC 状態取得処理
     * LAPC 測定開始時に呼び出す
     * @param data TechnicsData
     * @see HifiDeviceManager#startLAPC(TechnicsDevice)
     */
    private void procLAPC(final TechnicsDevice data) {
        if (mTimerLAPC == null) {
            // タイマー生成(タイマータスク = 600ms 周期)
            mTimerLAPC = new Timer(  );
            mTimerLAPC.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Same single-pending-poll guard as the Bluetooth pairing timer.
                    if (!mProcLAPC) {
                        mProcLAPC = true;
                        Runnable cmd = new Runnable() {
                            @Override
                            public void run() {
                                HifiResponseJ3 resp = rcGetInfoSound(data);
                                if (resp.isError()) {
                                    // An error keeps the timer running, so LAPC polling retries on
                                    // the next tick.
                                    onSoundProgressLAPC(1, resp.getLapcCondition(), 0);
                                }
                                else {
                                    int condition = resp.getLapcCondition();
                                    int percentage = resp.getLapcProgress();
                                    onSoundProgressLAPC(0, condition, percentage);
                                    // Conditions 0 and 2 end the polling, others end it at 100%
                                    if (condition == 0 || condition == 2) {
                                        mTimerLAPC.cancel();
                                        mTimerLAPC = null;
                                    }
                                    else if (percentage == 100) {
                                        mTimerLAPC.cancel();
                                        mTimerLAPC = null;
                                    }
                                }
                                mProcLAPC = false;
                            }
                        };
                        if (mSendComdQueue != null) {
                            mSendComdQueue.offer(cmd);
                        }
                    }
                }
            }, 0, 600);
        }
    }

    /**
     * LAPC 測定開始処理
     * @param data TechnicsData
     */
    public void startLAPC(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                // Setting sound type 1 to value 0 starts LAPC; stopLAPC sends value 1. Progress
                // polling starts only if the start command succeeds.
                HifiResponseJ3 resp = rcSetInfoSound(data, 1, 0);
                if (resp.isError()) {
                    onSetSoundSettingData(1, 1, null);
                }
                else {
                    onSetSoundSettingData(0, 1, new SettingDataSound(resp));
                    procLAPC(data);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * LAPC 測定終了処理
     * @param data TechnicsData
     */
    public void stopLAPC(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ3 resp = rcSetInfoSound(data, 1, 1);
                if (resp.isError()) {
                    onSetSoundSettingData(1, 1, null);
                }
                else {
                    onSetSoundSettingData(0, 1, new SettingDataSound(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * DHCP有効時のネットワーク設定値を取得します。
     * @param data TechnicsData
     */
    public void getNetworkDhcpOnSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ4 resp;
                resp = rcGetInfoNetworkDhcpOn(data);
                if (resp.isError()) {
                    onNetworkDhcpOnSettingData(1, true, null);
                }
                else {
                    onNetworkDhcpOnSettingData(0, true, new SettingDataNetworkDhcpOn(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * DHCP無効時のネットワーク設定値を取得します。
     * @param data TechnicsData
     */
    public void getNetworkDhcpOffSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ5 resp;
                resp = rcGetInfoNetworkDhcpOff(data);
                if (resp.isError()) {
                    onNetworkDhcpOffSettingData(1, true, null);
                }
                else {
                    onNetworkDhcpOffSettingData(0, true, new SettingDataNetworkDhcpOff(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * フレンドリー名を取得します。
     * @param data TechnicsData
     */
    public void getFriendlyInfo(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetFriendlyInfo(data);
                if (resp.isError()) {
                    onFriendlyInfoSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onFriendlyInfoSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * フレンドリー名を設定します。
     * @param data TechnicsData
     * @param friendly フレンドリー名
     */
    public void setFriendlyInfo(final TechnicsDevice data,final String friendly) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ10 resp = rcSetInfoFriendlyName(data,friendly);
                if (resp.isError()) {
                    // The first argument carries the error status. Both branches also pass the
                    // response's own OK flag.
                    onResultSetFriendlyInfo(1, resp.isOK());
                }
                else {
                    onResultSetFriendlyInfo(0, resp.isOK());
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * SSIDを取得します。
     * @param data TechnicsData
     */
    public void getSsidInfo(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetSsidInfo(data);
                if (resp.isError()) {
                    onSsidSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onSsidSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * プロキシサーバアドレスを取得します。
     * @param data TechnicsData
     */
    public void getProxyAddress(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseN resp = rcGetProxyInfo(data);
                if (resp.isError()) {
                    onProxyAddressSettingData(1, true, null);
                }
                else {
                    String value = resp.getValue();
                    onProxyAddressSettingData(0, true, value);
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値を取得します。
     * @param data TechnicsData
     */
    public void getSetupSettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ6 resp = rcGetInfoSetup(data);
                if (resp.isError()) {
                    onGetSetupSettingData(1, null);
                }
                else {
                    onGetSetupSettingData(0, new SettingDataSetup(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値を設定します。
     * @param data TechnicsData
     * @param type 設定種類
     * @param val 設定値
     */
    public void setSetupSettingData(final TechnicsDevice data, final int type, final int val) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ6 resp = rcSetInfoSetup(data, type, val);
                if (resp.isError()) {
                    onSetSetupSettingData(1, type, null);
                }
                else {
                    onSetSetupSettingData(0, type, new SettingDataSetup(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }

    /**
     * Setup関連の設定値(その2)を取得します。
     * @param data TechnicsData
     */
    public void getSetup2SettingData(final TechnicsDevice data) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                HifiResponseJ11 resp = rcGetInfoSetup2(data);
                if (resp.isError()) {
                    onGetSetup2SettingData(1, null);
                }
                else {
                    onGetSetup2SettingData(0, new SettingDataSetup2(resp));
                }
            }
        };
        if (mSendComdQueue != null) {
            mSendComdQueue.offer(cmd);
        }
    }
}
