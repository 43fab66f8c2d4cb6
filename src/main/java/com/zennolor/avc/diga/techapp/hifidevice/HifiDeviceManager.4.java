package com.zennolor.avc.diga.techapp.hifidevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.concurrent.BlockingQueue;

/**
 * Runs selector switching and USB/CD readiness polling as Runnables offered to mSendComdQueue, and
 * reports each outcome through HifiDeviceCallback with an int state code.
 */
public class HifiDeviceManager {
    private final static String TAG = HifiDeviceManager.class.getSimpleName();

    /**
     * CD table-of-contents and ACC values cached from the last CD response. inPreparationUsb
     * resets them to 0 and "" once USB is ready, so CD values never outlive a switch to USB.
     */
    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mCDDAPlayingTrackNo;
    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;
    private int mCdPlayID;

    /**
     * Every public request goes through this queue. When it is null, the Runnable is dropped and
     * the callback never fires.
     */
    private BlockingQueue<Runnable> mSendComdQueue;

    /**
     * Set before queuing a selector switch and cleared when that task starts. An inPreparationUsb
     * or inPreparationCd loop that sees it after a poll returns state 1 at once.
     */
    private volatile boolean mCancelThread = false;

    /**
     * state comes first. param1 carries the CD or USB connection type, or the browse total in
     * chgPlayerMode_USB. args carries the SelectorState only when called from remoteControl.
     */
    public static interface HifiDeviceCallback {
        public void result(int state, int param1, int param2, int param3, int param4, Object... args);
    }

    /**
     * One-shot cancel flag for both preparation loops. The loop that sees it clears it and reports
     * state 7.
     */
    private volatile boolean mCancel;

    /**
     * One entry per horizontal browse position, filled by chgPlayerMode_USB and kept once created.
     */
    private UsbBrowseRes[] mUsbBrowseRes = new UsbBrowseRes[8];

    /**
     * The switch runs on the queue consumer and the callback fires from there, never on the
     * caller's thread.
     */
    public void remoteControl(final TechnicsDevice technicsDevice, final boolean onoff, final Selector selector,
            final HifiDeviceCallback callback) {
        // Set before queuing so a preparation loop already polling gives up instead of reporting a
        // stale state.
        mCancelThread = true;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;
                // The initial state 9 is always replaced, because every branch below assigns
                // result.
                SelectorState result = new SelectorState(selector, onoff, 9, 0, 0);

                if (selector == Selector.USB) {
                    result = switchSelectorUSB(technicsDevice, onoff);
                } else if (selector == Selector.CD) {
                    result = switchSelectorCD(technicsDevice, onoff);
                } else if (selector == Selector.BLUETOOTH) {
                    result = switchSelectorBULETOOTH(technicsDevice, onoff);
                } else if (selector == Selector.VTUNER) {
                    result = switchSelector_vTuner(technicsDevice, onoff);
                } else {
                    result = switchSelector(technicsDevice, selector, onoff);
                }

                callback.result(result.getState(),
                        result.getCdType(), 0, 0, 0, result);
            }
        };
        if (mSendComdQueue !=null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * Generic path for selectors without a dedicated switch method. Switching off here sends
     * nothing and always reports state 1.
     */
    private SelectorState switchSelector(TechnicsDevice technicsDevice, final Selector selector, final boolean onoff) {
        // SPOTIFY needs no device command and always reports success.
        if (selector == Selector.SPOTIFY) {
            return new SelectorState(selector, onoff, 0, 0, 0);
        }

        HifiResponseH0 res = null;
        SelectorSendCode sc = SelectorSendCode.getSelectorSendCode(selector);
        int resState = 0;
        int BluetoothState = 0;

        MyLog.i(false, TAG, "switchSelector start[" + selector + "][" + onoff + "]");

        if (selector != Selector.VTUNER) {
            if (onoff) {
                res = rcSelON(technicsDevice, sc);
                if (!res.isError()) {
                    // A power state of 0 maps to 9. Success needs the power state to equal the
                    // selector's own response code from SelectorSendCode.
                    if (res.getPowerState() == 0) {
                        resState = 9;
                    } else if (res.getPowerState() == sc.getRes()) {
                        // TIDAL reports 40 whether or not the power state matches its response
                        // code.
                        resState = (selector == Selector.TIDAL ? 40 : 0);
                        // The Bluetooth state is taken only when the selector matched. Every other
                        // outcome reports 0.
                        BluetoothState = res.getBluetoothState();
                    } else {
                        resState = (selector == Selector.TIDAL ? 40 : 11);
                    }

                } else {
                    resState = 1;
                }

            } else {
                resState = 1;
            }
        } else {

            HifiResponseH1 response1 = null;

            if (onoff) {
                response1 = rcSelON_vTuner(technicsDevice);
                if (!response1.isError()) {
                    if(response1.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response1.getPowerState() == sc.getRes()) {
                    }
                    else {
                        resState =  11;
                    }
                }
                else {
                    resState = 1;
                }

            } else {
                resState = 1;
            }
        }

        MyLog.i(false, TAG, "switchSelector end[" + resState + "]");
        return new SelectorState(selector, onoff, resState, 0, BluetoothState);
    }

    /**
     * ON and OFF both use the same result mapping. Success is power state 9, the only case that
     * also returns the Bluetooth state.
     */
    private SelectorState switchSelectorBULETOOTH(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH0 res = null;
        int resState = 0;
        int BluetoothState = 0;

        MyLog.i(false, TAG, "switchSelectorBULETOOTH start[" + onoff + "]");

        if (onoff) {
            res = rcSelON(technicsDevice, SelectorSendCode.BLUETOOTH);
        } else {
            res = rcSelOFF(technicsDevice, SelectorSendCode.BLUETOOTH);
        }

        if (!res.isError()) {
            if (res.getPowerState() == 0) {
                resState = 9;
            }
            else if (res.getPowerState() == 9) {
                resState = 0;
                BluetoothState = res.getBluetoothState();
            }
            else {
                resState = 11;
            }
        }
        else {
            resState = 1;
        }

        MyLog.i(false, TAG, "switchSelectorBULETOOTH end[" + resState + "]");
        return new SelectorState(Selector.BLUETOOTH, onoff, resState, 0, BluetoothState);
    }

    /**
     * Switching on reports errors per connection type. Switching off stops playback first and
     * reports 0 for any connection type that is not ready.
     */
    private SelectorState switchSelectorCD(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH0 res = null;
        int resState = 0;
        int cd_Type = 0;

        if (onoff) {
            /** CD ON */
            res = rcSelON(technicsDevice, SelectorSendCode.CD);
        } else {
            /** CD OFF */
            HifiResponseH0 selRes = rcGetSelInfo(technicsDevice, SelectorSendCode.CD);
            // The playback state cannot be read after an error, so stop is sent anyway to avoid
            // turning off while playing. The stop result is not checked.
            if (selRes.isError()) {
                Util.sleep(400);
                rcSelStop(technicsDevice, SelectorSendCode.CD);

            } else if (selRes.getCdPlaybackState() != 0
                    && selRes.getCdPlaybackState() != 5) {
                Util.sleep(400);
                rcSelStop(technicsDevice, SelectorSendCode.CD);
            }

            // Each command is separated from the previous one by a 400 ms pause.
            Util.sleep(400);
            res = rcSelOFF(technicsDevice, SelectorSendCode.CD);
        }

        if (res.isError()) {
            resState = 1;

        } else if (res.getPowerState() == 0) {
            /** 스탠바이 */
            resState = 9;

        } else if (res.getPowerState() == 1) {
            // Only power state 1 reads the connection type. Types 2 and 3 count as a loaded disc.
            cd_Type = res.getCdConnectionState();
            setCdConnectionState(cd_Type);

            if (cd_Type == 2 || cd_Type == 3) {
                setCdPlaybackState(res.getCdPlaybackState());
                setCdMediaID(res.getCdMediaID());
                // The stored volume is the reverse of the reported one. With a max of 100 and a
                // reported 30, 70 is stored.
                setVolume(technicsDevice.getVolumeMax() - res.getVolume());

                mCDDATocTrackStartNo = res.getCDDATocTrackStartNo();
                mCDDATocTrackEndNo = res.getCDDATocTrackEndNo();
                mCDDAPlayingTrackNo = res.getCDDAPlayingTrackNo();
                mACC_1 = res.getACC_1();
                mACC_2 = res.getACC_2();
                mACC_3 = res.getACC_3();
                mACC_4 = res.getACC_4();
                // A newly loaded disc always starts browsing at position 0.
                setHPositionOfCurrent(0);

                mCdPlayID = res.getCDPlayID();
            } else {
                // Errors are only reported when switching on
                if (onoff) {
                    if (cd_Type == 1) {
                        resState = 6;

                    } else if (cd_Type == 0) {
                        resState = 12;

                    } else if (cd_Type == 4) {
                        resState = 10;

                    } else if (cd_Type == 5) {
                        resState = 8;

                    } else {
                        resState = 11;
                    }
                }
                // Non-ready types are reported as cd type 0, so callers only ever see 0, 2 or 3.
                cd_Type = 0;
            }

        } else {
            resState = 11;
        }

        return new SelectorState(Selector.CD, onoff, resState, cd_Type, 0);
    }

    /**
     * Here power state 10 counts as success. Any other non-zero value maps to 11.
     */
    private SelectorState switchSelector_vTuner(TechnicsDevice technicsDevice, final boolean onoff) {
        HifiResponseH1 response1 = null;
        int resState = 0;

        MyLog.i(false, TAG, "switchSelector_vTuner start[" + onoff + "]");
        if (onoff) {
            response1 = rcSelON_vTuner(technicsDevice);
            if (!response1.isError()) {
                if(response1.getPowerState() == 0) {
                    resState = 9;
                }
                else if (response1.getPowerState() == 10) {
                }
                else {
                    resState =  11;
                }
            }
            else {
                resState = 1;
            }

        } else {
            HifiResponseH1 selRes = rcGetSelInfo_vTuner(technicsDevice);
            // If the selector info cannot be read, neither stop nor OFF is sent and state 1 is
            // reported.
            if (!selRes.isError()) {
                if (selRes.getVTunerPlaybackState() != 0) {
                    Util.sleep(400);
                    response1 = rcSelStop_vTuner(technicsDevice);
                }
                Util.sleep(400);
                // Only the OFF response decides the result. A failed stop is overwritten by it.
                response1 = rcSelOFF_vTuner(technicsDevice);
                if (!response1.isError()) {
                    if(response1.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response1.getPowerState() == 10) {
                    }
                    else {
                        resState =  11;
                    }
                }
                else {
                    resState = 1;
                }
            }
            else {
                resState = 1;
            }
        }
        MyLog.i(false, TAG, "switchSelector_vTuner end[" + resState + "]");
        return new SelectorState(Selector.VTUNER, onoff, resState, 0, 0);
    }

    /**
     * Connection type mapping: 1 is ready and reports 0, 3 reports 6 without waiting, 2 reports
     * 13, 0 reports 8, 4 reports 10, 5 reports 11, and anything else reports 10.
     */
    public void remoteControlUsb(final TechnicsDevice technicsDevice, final boolean onoff,
            final HifiDeviceCallback callback) {
        mCancelThread = true;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;

                HifiResponseB resUsb = null;
                if (onoff) {
                    /** USB ON */
                    resUsb = rcUsbON(technicsDevice);
                } else {
                    /** USB OFF */
                    HifiResponseB playInfo = rcGetPlayingInfo(technicsDevice);
                    // As with CD OFF, an unreadable playback state still gets a stop before OFF.
                    if (playInfo.isError()) {
                        Util.sleep(400);
                        rcStop(technicsDevice);

                    } else if (playInfo.getUsbPlaybackState() != 0) {
                        Util.sleep(400);
                        rcStop(technicsDevice);
                    }

                    Util.sleep(400);
                    resUsb = rcUsbOFF(technicsDevice);
                }

                if (resUsb.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                } else {
                    // Power state 0 maps to 9. Any other power state goes on to the connection
                    // type.
                    if (resUsb.getPowerState() == 0) { // 스탠바이
                        callback.result(9, 0, 0, 0, 0);
                    } else {
                        int res_usb_Type = resUsb.getUsbConnectionState();
                        setUsbConnectionState(res_usb_Type);

                        if (res_usb_Type == 1) {
                            setUsbPlaybackState(resUsb.getUsbPlaybackState());
                            setUsbMediaID(resUsb.getUsbMediaID());

                            int volume = technicsDevice.getVolumeMax()
                                    - resUsb.getVolume();
                            setVolume(volume);
                            setHPositionOfCurrent(0);

                            callback.result(0,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 3) { // search
                            callback.result(6, 0, 0, 0, 0);

                        } else if (res_usb_Type == 2) { // protect
                            callback.result(13,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 0) { // no_device
                            callback.result(8,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 4) { // recover
                            callback.result(10,
                                    res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 5) {
                            callback.result(11,
                                    res_usb_Type, 0, 0, 0);

                        } else {
                            callback.result(10,
                                    res_usb_Type, 0, 0, 0);
                        }
                    }
                }
            }
        };

        if (mSendComdQueue !=null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * Like switchSelector_vTuner, but the state goes straight to the callback. A failed
     * selector-info read skips stop and OFF and reports 1.
     */
    public void remoteControl_vTuner(final TechnicsDevice technicsDevice, final boolean onoff,
            final HifiDeviceCallback callback) {

        MyLog.i(false, TAG, "remoteControl_vTuner start[" + onoff + "]");

        mCancelThread = true;
        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                mCancelThread = false;

                HifiResponseH1 response1 = null;
                if (onoff) {
                    MyLog.i(false, TAG, "remoteControl_vTuner [rcSelON_vTuner]");
                    response1 = rcSelON_vTuner(technicsDevice);
                } else {
                    MyLog.i(false, TAG, "remoteControl_vTuner [rcSelOFF_vTuner]");
                    response1 = rcGetSelInfo_vTuner(technicsDevice);
                    if (!response1.isError()) {
                        if (response1.getVTunerPlaybackState() != 0) {
                            Util.sleep(400);
                            response1 = rcSelStop_vTuner(technicsDevice);
                        }
                        Util.sleep(400);
                        response1 = rcSelOFF_vTuner(technicsDevice);
                    }
                }
                int resState;
                if (response1.isError()) {
                    resState = 1;
                }
                else {
                    if(response1.getPowerState() == 0) {
                        resState = 9;
                    }
                    else if (response1.getPowerState() == 10) {
                        resState = 0;
                    }
                    else {
                        resState =  11;
                    }
                }

                MyLog.i(false, TAG, "remoteControl_vTuner end[" + resState + "]");
                callback.result(resState, 0, 0, 0, 0);
            }
        };

        // A rejected offer returns before the end log, so that log appears only when the task was
        // queued or the queue is null.
        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
            return;
        }
        MyLog.i(false, TAG, "remoteControl_vTuner end");
    }

    /**
     * Also cancels inPreparationCd, because both loops read mCancel.
     */
    public void cancelInPreparationUsb() {
        mCancel = true;
    }

    /**
     * Polls the USB info every 400 ms while the connection type is 3, and stops on any other type,
     * on standby, on cancel, or on the third error.
     */
    private SelectorState inPreparationUsb(TechnicsDevice technicsDevice, Selector selector) {

        int resState = 1;
        int errorCount = 0;
        boolean running = true;
        while (running) {
            if (mCancel) {
                // Cancel 됨
                resState = 7;
                mCancel = false;
                running = false;
            } else {
                HifiResponseB resUsb = rcGetUsbInfo(technicsDevice);

                // Checked after the query, so a switch request queued meanwhile ends the wait with
                // state 1 and skips this response.
                if(mCancelThread) {
                    return new SelectorState(Selector.USB, true,
                            1, 0, 0);
                }

                // errorCount is never reset, so three errors in total end the wait, even when
                // search responses came between them.
                if (resUsb.isError()) {
                    // retry up to three times before giving up
                    errorCount++;
                    if (errorCount < 3) {
                        Util.sleep(400);
                        continue;
                    }

                    // 통신 에러
                    resState = 1;
                    running = false;

                } else if (resUsb.getPowerState() == 0) { // 스탠바이
                    resState = 9;
                    running = false;

                } else {
                    int retUsbType = resUsb.getUsbConnectionState();
                    setUsbConnectionState(retUsbType);

                    if (retUsbType == 1) {
                        setUsbPlaybackState(resUsb.getUsbPlaybackState());
                        setUsbMediaID(resUsb.getUsbMediaID());

                        int volume = technicsDevice.getVolumeMax()
                                - resUsb.getVolume();
                        setVolume(volume);
                        // CD values are cleared so that CD info is not left over while USB is the
                        // active source.
                        mCDDATocTrackStartNo = 0;
                        mCDDATocTrackEndNo = 0;
                        mCDDAPlayingTrackNo = 0;
                        mACC_1 = "";
                        mACC_2 = "";
                        mACC_3 = "";
                        mACC_4 = "";
                        setHPositionOfCurrent(0);

                        resState = 0;
                        running = false;

                    } else if (retUsbType == 3) { // search
                        Util.sleep(400);
                        continue;

                    } else if (retUsbType == 2) { // protect
                        resState = 13;
                        running = false;

                    } else if (retUsbType == 0) { // no_device
                        resState = 8;
                        running = false;

                    } else if (retUsbType == 4) { // recover
                        resState = 10;
                        running = false;

                    } else if (retUsbType == 5) {
                        resState = 11;
                        running = false;

                    } else {
                        resState = 10;
                        running = false;
                    }
                }
            }
        }

        return new SelectorState(Selector.USB, true, resState, 0, 0);
    }

    /**
     * Same loop as inPreparationUsb. Here it waits while the CD connection type is 1, where
     * switchSelectorCD would report 6.
     */
    private SelectorState inPreparationCd(TechnicsDevice technicsDevice, Selector selector) {
        int resState = 1;
        int cd_Type = 0;
        int errorCount = 0;
        boolean running = true;
        while (running) {

            if (mCancel) {
                // Cancel 됨
                resState = 7;
                mCancel = false;
                running = false;

            } else {
                HifiResponseH0 selRes = rcGetSelInfo(technicsDevice, SelectorSendCode.CD);

                if(mCancelThread) {
                    return new SelectorState(Selector.CD, true,
                            1, cd_Type, 0);
                }

                // Errors accumulate across the whole wait, as in inPreparationUsb: the third error
                // in total stops it.
                if (selRes.isError()) {
                    // retry up to three times before giving up
                    errorCount++;
                    if (errorCount < 3) {
                        Util.sleep(400);
                        continue;
                    }

                    resState = 1;
                    running = false;

                } else if (selRes.getPowerState() == 0) {
                    /** 스탠바이 */
                    resState = 9;
                    running = false;

                } else if (selRes.getPowerState() == 1) {
                    int retCdType = selRes.getCdConnectionState();
                    setCdConnectionState(retCdType);

                    if (retCdType == 2 || retCdType == 3) {
                        setCdPlaybackState(selRes.getCdPlaybackState());
                        setCdMediaID(selRes.getCdMediaID());

                        int volume = technicsDevice.getVolumeMax()
                                - selRes.getVolume();
                        setVolume(volume);

                        mCDDATocTrackStartNo = selRes.getCDDATocTrackStartNo();
                        mCDDATocTrackEndNo = selRes.getCDDATocTrackEndNo();
                        mCDDAPlayingTrackNo = selRes.getCDDAPlayingTrackNo();
                        mACC_1 = selRes.getACC_1();
                        mACC_2 = selRes.getACC_2();
                        mACC_3 = selRes.getACC_3();
                        mACC_4 = selRes.getACC_4();
                        setHPositionOfCurrent(0);

                        mCdPlayID = selRes.getCDPlayID();

                        resState = 0;
                        // cd_Type stays 0 for every result except a ready disc.
                        cd_Type = retCdType;
                        running = false;

                    } else if (retCdType == 1) {
                        Util.sleep(400);
                        continue;

                    } else if (retCdType == 0) {
                        resState = 12;
                        running = false;

                    } else if (retCdType == 4) {
                        resState = 10;
                        running = false;

                    } else if (retCdType == 5) {
                        resState = 8;
                        running = false;

                    } else {
                        resState = 11;
                        running = false;
                    }

                } else {
                    resState = 11;
                    running = false;
                }

            }
        }
        return new SelectorState(Selector.CD, true, resState, cd_Type, 0);
    }

    /**
     * Only CD and USB are polled. Any other selector reports 9 at once.
     */
    public void inPreparation(final TechnicsDevice technicsDevice,
            final Selector selector, final HifiDeviceCallback callback) {
        // The flag is reset when the request is queued, so a cancel issued before this call does
        // not abort the new wait.
        mCancel = false;

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {

                SelectorState res = new SelectorState(selector, true,
                        9, 0, 0);

                if (selector == Selector.CD) {
                    res = inPreparationCd(technicsDevice, selector);

                } else if (selector == Selector.USB) {
                    res = inPreparationUsb(technicsDevice, selector);
                }

                callback.result(res.getState(),
                        res.getCdType(), 0, 0, 0);
            }
        };

        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
        }
    }

    /**
     * A null device gets no callback at all. Selectors without a mode change still get an
     * asynchronous success on a separate thread instead of the queue.
     */
    public void chgPlayerMode(TechnicsDevice technicsDevice,
            final HifiDeviceCallback callback) {
        MyLog.i(false, TAG, "chgPlayerMode start");

        if (technicsDevice != null) {
            if (technicsDevice.getCurrentSelector() == Selector.USB) {
                MyLog.i(false, TAG, "chgPlayerMode [USB]");
                chgPlayerMode_USB(technicsDevice, callback);

            } else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
                MyLog.i(false, TAG, "chgPlayerMode [vTuner]");
                chgPlayerMode_vTuner(technicsDevice, callback);

            } else {
                MyLog.i(false, TAG, "chgPlayerMode [NONE]");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(0, 0, 0, 0, 0);
                    }
                });
                thread.start();
            }
        }

        MyLog.i(false, TAG, "chgPlayerMode end");
    }

    private void chgPlayerMode_USB(final TechnicsDevice technicsDevice,
            final HifiDeviceCallback callback) {

        Runnable switchSelector = new Runnable() {
            @Override
            public void run() {
                // The device and its selector are checked again when the task runs, since the
                // selector can change while the task waits in the queue.
                if (technicsDevice == null) {
                    return;
                }

                if (technicsDevice.getCurrentSelector() == Selector.USB) {
                    // Browse command "0", "0" serves here to query the current browse state.
                    HifiResponseE resE = rcBrowseCmd(technicsDevice, "0", "0");
                    if (resE.isError()) {
                        callback.result(1, 0, 0, 0, 0);

                    } else if (resE.getPowerState() == 0) { // 스탠바이
                        callback.result(9, 0, 0, 0, 0);

                    } else {
                        int res_usb_Type = resE.getUsbConnectionState();
                        setUsbConnectionState(res_usb_Type);

                        if (res_usb_Type == 1) {
                            // A new media ID is stored and reported as 2 without browse data. The
                            // next call with the same media goes on to browsing.
                            if (getUsbMediaID() != resE.getUsbMediaID()) {
                                setUsbMediaID(resE.getUsbMediaID());
                                // 새로고침 필요
                                callback.result(2, 0, 0, 0, 0);
                                return;

                            } else {
                                // Browse states 0 and 2 are usable. Any other state reports 3.
                                if (resE.getBrowseState() == 0
                                        || resE.getBrowseState() == 2) {

                                    int total =resE.getTotalItemNumberOfCurrent();
                                    int pos =resE.getHPositionOfCurrent();
                                    setHPositionOfCurrent(pos);
                                    // An existing entry is kept even if the total has changed
                                    // since it was created.
                                    if (mUsbBrowseRes[pos] == null) {
                                        UsbBrowseRes usbRes = new UsbBrowseRes(total, 0);
                                        mUsbBrowseRes[pos] = usbRes;
                                    }

                                    // On success, param1 carries the item total for the current
                                    // position.
                                    callback.result(0, total, 0,
                                            0, 0);
                                } else {
                                    callback.result(3, 0, 0, 0, 0);
                                }
                            }

                        } else if (res_usb_Type == 3) { // search
                            callback.result(8, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 2) { // protect
                            callback.result(13, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 0) { // no_device
                            callback.result(8, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 4) { // recover
                            callback.result(10, res_usb_Type, 0, 0, 0);

                        } else if (res_usb_Type == 5) {
                            callback.result(11, res_usb_Type, 0, 0, 0);

                        } else {
                            callback.result(10, res_usb_Type, 0, 0, 0);
                        }
                    }
                } else {
                    // Once the selector is no longer USB, the task reports success without sending
                    // anything.
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null && !mSendComdQueue.offer(switchSelector)) {
        }
    }
}
