/*
 * Playback implementation whose transport operations do nothing: play, pause, stop, seek and the
 * search calls return false, and the duration and position getters return 0. Volume is read from
 * and written to the device through ControlPoint using the device UUID, and EQ and tone settings
 * go through HifiDeviceManager with callbacks. Results and errors reach the constructor's handler
 * through mNotifyPalyback. initialize must run first to set the device; release clears it, and
 * after that the volume calls return early.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.util.MyLog;

/**
 * 再生処理クラス ダミー
 */
public class DummyPlayer extends Playback {

    /** Context */
    private Context mContext;

    private int mVolume;

    private TechnicsDevice mDevice = null;
    /** ログ用タグ */
    private static final String TAG = DummyPlayer.class.getSimpleName();

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param handler ハンドラ
     */
    public DummyPlayer(Context context, Handler handler) {
        // Context
        this.mContext = context;
        mMpStatus = MP_STATUS_IDLE;
        mNotifyPalyback.setHandler(handler);
    }

    @Override
    public void initialize(Device device) {
        // The device must be a TechnicsDevice; any other Device type fails this cast with a
        // ClassCastException.
        mDevice = (TechnicsDevice) device;
        // Reports the device as connected and playback as stopped right away, while the internal
        // status stays idle.
        mNotifyPalyback.sendConnectionDevice(true);
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
        mMpStatus = MP_STATUS_IDLE;
    }

    @Override
    public void release() {
        // After release, the volume calls return early and HifiDeviceManager calls are given a
        // null device.
        mDevice = null;
    }

    /**
     * 再生時のエラーを送信します.
     * 
     * @param status
     */
    private void sendError(int status) {
        // The wait dialog is dismissed for every status, even when no device is set and no error
        // follows.
        mNotifyPalyback.sendDismissWaitDialog();

        if (null == mDevice) {
            return;
        }
        // Maps a status code to a PlaybackError ordinal, so 8 becomes ERR_USB_REMOVAL. Codes 3 and
        // 4, and any code not listed such as 0 or 5, send no error.
        switch (status) {
            case 1:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());
                break;
            case 2:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_DIFFERENT.ordinal());
                break;
            case 3:
            case 4:
                // 通知しない
                break;
            case 8:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_REMOVAL.ordinal());
                break;
            case 9:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_POWER_OFF.ordinal());
                break;
            case 10:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_UNSUPPORTED.ordinal());
                break;
            case 11:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_CHANGE_SELECTOR.ordinal());
                break;
            case 14:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_REMOTE_MODE.ordinal());
                break;
            case 19:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_PLAYBACK_ERROR.ordinal());
                break;
            default:
                // Codes that are not listed are only logged.
                MyLog.e(DEBUG, TAG, "default");
                break;
        }
    }

    @Override
    public void initializeForRestartPlayer(Device device) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    @Override
    public boolean play() {
        return false;
    }

    @Override
    public void getPosition() {

    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public boolean seek(long time) {
        return false;
    }

    @Override
    public void clearPositionPlaybackTime() {

    }

    @Override
    public long getPositionPlaybackTime() {
        return 0;
    }

    @Override
    public void setStopStatus() {

    }

    @Override
    public void playDataSource(Content content) {

    }

    @Override
    public void setDataSource(Content content) {

    }

    @Override
    public void setNextDataSource(Content content) {

    }

    @Override
    protected void initQueueListener() {

    }

    @Override
    public void onNextContentChanged() {

    }

    @Override
    public long getContentDuration() {
        return 0;
    }

    @Override
    public void clearContentDuration() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean searchF(boolean isPaused) {
        return false;
    }

    @Override
    public boolean searchB(boolean isPaused) {
        return false;
    }

    @Override
    public void notifyCodecChanged() {

    }

    @Override
    public void getVolume() {

        MyLog.i(DEBUG, TAG, "getVolume start");
        // With no device, nothing is read and nothing is reported.
        if (null == mDevice) {
            return;
        }
        String uuid = mDevice.getUuid();

        // A negative volume is treated as a sign that the device cannot be reached.
        int volume = ControlPoint.getInstance().actionGetVolumeWithUUID(uuid);
        if (volume < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());

        } else {
            // Reports the volume with a maximum of 100, the same value getVolumeMax returns.
            mNotifyPalyback.sendVolumeChanged(0,
                    false,
                    volume, 100,
                    1);
        }

        MyLog.i(DEBUG, TAG, "getVolume end");
    }

    @Override
    public void setVolume(int value) {

        MyLog.i(DEBUG, TAG, "setVolume start[" + value + "]");
        int result;
        // With no device, sendError(1) only dismisses the wait dialog, because sendError returns
        // before its switch when mDevice is null.
        if (null == mDevice) {
            sendError(1);
            return;
        }
        String uuid = mDevice.getUuid();

        result = ControlPoint.getInstance().actionSetVolumeWithUUID(uuid, value);
        // Any nonzero result is reported as a disconnect; on success the requested value is
        // reported as is, not a value read back from the device.
        if (result != 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0,
                    false,
                    value, 100,
                    1);
        }

        MyLog.i(DEBUG, TAG, "setVolume end");
    }

    @Override
    public void asycHaveEQ() {
        // Marks the device as having EQ and always reports OK with 1, without asking the device.
        if (mDevice != null) {
            mDevice.setHasEq(true);
        }

        mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
    }

    @Override
    public void getEq() {
        // The answer arrives in the callback: result 0 reports the EQ state, with mute set to true
        // for any nonzero mute value, and any other result goes through sendError.
        HifiDeviceManager.getInstance().getEq(mDevice, new HifiDeviceManager
                .HifiDeviceCallback() {

                    @Override
                    public void result(int result, int mute, int eq, int volume, int balance,
                            Object... obj) {
                        if (result == 0) {
                            if (mute == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, eq, volume, balance);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, eq, volume, balance);
                            }
                        } else {
                            // For example, result 9 reports ERR_USB_POWER_OFF, while result 3 only
                            // dismisses the wait dialog.
                            sendError(result);
                        }
                    }
                });
    }

    @Override
    public void setEq(boolean enabled) {
        // Uses the same callback pattern as getEq; the fourth and fifth callback values are passed
        // on in the same order.
        HifiDeviceManager.getInstance().setEq(mDevice, enabled, new HifiDeviceManager
                .HifiDeviceCallback() {

                    @Override
                    public void result(int result, int mute, int eq, int command, int value, Object... obj) {
                        if (result == 0) {
                            if (mute == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, eq, command, value);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, eq, command, value);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });
    }

    @Override
    public void setBass(int value) {
        // Handles success and errors the same way as getEq, passing on the eq, bass and command
        // values.
        HifiDeviceManager.getInstance().setBass(mDevice, value, new HifiDeviceManager
                .HifiDeviceCallback() {

                    @Override
                    public void result(int result, int mute, int eq, int bass, int command, Object... obj) {
                        if (result == 0) {
                            if (mute == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, eq, bass, command);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, eq, bass, command);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });

    }

    @Override
    public void setTrebble(int value) {

        // Handled the same way as setBass, with the treble value in place of bass.
        HifiDeviceManager.getInstance().setTrebble(mDevice, value, new HifiDeviceManager
                .HifiDeviceCallback() {

                    @Override
                    public void result(int result, int mute, int eq, int treble, int command, Object... obj) {
                        if (result == 0) {
                            if (mute == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, eq, treble, command);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, eq, treble, command);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });

    }

    @Override
    public void setMiddle(int value) {

        // Handled the same way as setBass, with the middle value.
        HifiDeviceManager.getInstance().setMiddle(mDevice, value, new HifiDeviceManager
                .HifiDeviceCallback() {

                    @Override
                    public void result(int result, int mute, int eq, int middle, int command, Object... obj) {
                        if (result == 0) {
                            if (mute == 0) {
                                mNotifyPalyback.sendChangedEq(0, false, eq, middle, command);
                            } else {
                                mNotifyPalyback.sendChangedEq(0, true, eq, middle, command);
                            }
                        } else {
                            sendError(result);
                        }
                    }
                });

    }

    @Override
    public Queue.RepeatType getRepeat() {
        // Repeat and random are fixed at off, and the matching next calls do nothing.
        return Queue.RepeatType.NONE;
    }

    @Override
    public void nextRepeat() {
    }

    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    @Override
    public void nextRandom() {
    }

    @Override
    public int getVolumeMax() {
        return 100;
    }

    /** ログ出力制御 */
    private static final boolean DEBUG = true;

}
