/*
 * Queues commands for a networked audio device and sends each one as an HTTP request from one of
 * two background worker threads, then hands the parsed XML reply to the caller's callback on that
 * worker. Each public command method wraps its work in a Runnable and offers it to one of four
 * queues. One worker drains the normal and low-priority command queues, and the other drains the
 * playback and low-priority playback queues. initialize() must run before any command is queued,
 * and release() empties and detaches the queues. Inside a task, a private helper builds an
 * HTTPRequest for the device, sends it once, and pairs the parsed 200 reply with a
 * G30ErrorResponse that holds the HTTP code. Most tasks then pass that pair to G30ErrorHandler,
 * whose outcome decides whether a message is shown and whether the callback runs, and with what.
 * The static request type and timeout are cleared by getInstance() and read only when a task runs,
 * so every queued command shares them.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_AccSetting;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DHCP;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContentDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetState;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Proxy;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBRestoreList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.HifiResponse;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One instance is created when the class loads and is the one that getInstance() returns. It owns
 * the four queues and the fallback device. The request type and timeout are static, so every
 * instance and every queued task shares them.
 */
public class G30DeviceManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * getInstance(), setRequestType() and setTimeOut() all return this same object, never a new
     * one, so chained calls always reach the shared queues.
     */
    private static G30DeviceManager httpClient = new G30DeviceManager();

    /**
     * Capacity of both low-priority queues. With three tasks already waiting, offer() returns
     * false for a fourth, and that task and its callback are dropped.
     */
    public static final int MAX_SIZE_LOW_QUEUE = 3;
    /**
     * Milliseconds a worker sleeps after a pass that found no task. An idle worker therefore
     * checks its queues about ten times a second, and a new task waits up to 100 ms before it
     * starts.
     */
    public static final int EXECUTE_TIME_WHEN_QUEUE_EMPTY = 100;
    /**
     * Pause after a normal-priority task on the command worker and after every task on the
     * playback worker. When the normal queue holds several commands, each one starts at least 300
     * ms after the previous one's request and callback finish.
     */
    public static final int EXECUTE_TIME_WHEN_QUEUE_IN_REQUEST = 300;
    /**
     * Pause after a low-priority task on the command worker. For example, two status polls queued
     * with nothing else start about 500 ms apart after each one finishes, while two normal
     * commands would start 300 ms apart.
     */
    public static final int EXECUTE_TIME_WHEN_QUEUE_IN_REQUEST_LOWQUEUE = 500;

    /**
     * Normal-priority command queue
     */
    private BlockingQueue<Runnable> mSendComdQueue;
    /**
     * Low-priority command queue, bounded to MAX_SIZE_LOW_QUEUE entries
     */
    private BlockingQueue<Runnable> mSendComdQueueLow;
    /**
     * Normal-priority playback command queue
     */
    private BlockingQueue<Runnable> mSendComdQueuePlay;
    /**
     * Low-priority playback command queue, bounded to MAX_SIZE_LOW_QUEUE entries
     */
    private BlockingQueue<Runnable> mSendComdQueuePlayLow;

    /**
     * Static, so one value serves every caller and every queued task. The private helpers read it
     * only when a task runs on a worker, and null leaves the HTTPRequest default in place.
     */
    private static HTTPRequest.RequestType requestType;

    /**
     * Static per-request timeout in milliseconds. Of the private helpers, only getBase() applies
     * it; null keeps the HTTPRequest default. getInstance() resets it to null.
     */
    private static Integer timeOut;

    /**
     * Fallback target used only by getAudioUsbSetting() and setAudioUsb() when they are passed a
     * null device.
     */
    private UpnpDevice upnpDevice;

    /**
     * 120000 ms, which is two minutes.
     */
    public static final int WAITING_DIALOG_TIMEOUT = 120000;
    /**
     * Written by the command worker as it takes each task and read right after that task runs, to
     * choose the 500 ms or 300 ms pause. The playback worker never touches it.
     */
    private boolean isLowQueueMessage;

    /**
     * Raised by every initialize() call. A worker whose value no longer matches this one exits.
     */
    private volatile int mQueueGeneration;

    /**
     * Number of passes each private helper's loop makes. With 1, a request is sent once, and a
     * non-200 reply falls through to the pair with a null response.
     */
    private static final int SEND_RETRY = 1;

    /**
     * Public, so more instances can be built, but they share the static request type and timeout
     * with the singleton. Building one clears the request type for every caller.
     */
    public G30DeviceManager() {
        requestType = null;
    }

    /**
     * Each call clears the shared request type and timeout. A caller must therefore set them after
     * getInstance() and before the worker runs its task. For example,
     * getInstance().setTimeOut(5000).setDSD(...) sends with 5000 ms only if no other getInstance()
     * call happens before the worker picks up that task.
     */
    public static G30DeviceManager getInstance() {
        requestType = null;
        timeOut = null;
        return httpClient;
    }

    /**
     * Private accessor that each helper calls at send time, not at queue time.
     */
    private HTTPRequest.RequestType getRequestType() {
        return requestType;
    }

    /**
     * Writes the static field through the instance and returns the singleton, which allows chains
     * such as getInstance().setRequestType(t).getAlbum(...).
     */
    public G30DeviceManager setRequestType(HTTPRequest.RequestType requestType) {
        this.requestType = requestType;
        return httpClient;
    }

    public UpnpDevice getUpnpDevice() {
        return upnpDevice;
    }

    /**
     * Stored for the fallback path of the two USB audio methods. Null turns that path off, and
     * those tasks then end without a callback.
     */
    public void setUpnpDevice(UpnpDevice upnpDevice) {
        this.upnpDevice = upnpDevice;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    /**
     * Like setRequestType, this writes the static field and returns the singleton. getBase() picks
     * the value up only when the task runs.
     */
    public G30DeviceManager setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
        return httpClient;
    }

    /**
     * Initialize Send Queue and Send Request method
     */
    public void initialize() {
        // Must run before any command method. Until the queues exist, every command method skips
        // the offer and its callback never runs. The two threads are started here, and they keep
        // running until release() sets the queue fields to null or a later initialize() starts
        // new ones.
        MyLog.i(false, TAG, "initialize start");
        // Taken before the queues are replaced. The new workers' copy matches the field, while
        // every older worker's copy is now behind it and fails the check on its next pass.
        final int generation = ++mQueueGeneration;

        // ****************** QUEUE - NORMAL ****************** //
        mSendComdQueue = new LinkedBlockingQueue<>();
        // Each initialize() builds fresh queues, so no worker can reach tasks still waiting in the
        // queues it replaced, and their callbacks never run.
        mSendComdQueueLow = new LinkedBlockingQueue<>(MAX_SIZE_LOW_QUEUE);

        // ****************** QUEUE - PLAY ****************** //
        mSendComdQueuePlay = new LinkedBlockingQueue<>();
        // Drained by their own worker, so playback tasks do not wait behind tasks in the command
        // queues, and the reverse.
        mSendComdQueuePlayLow = new LinkedBlockingQueue<>(MAX_SIZE_LOW_QUEUE);

        // Command worker. On each pass it confirms it still belongs to the current generation,
        // takes at most one task, preferring the normal queue, runs it, and then sleeps.
        Thread threadSendQueue = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean looping = true;
                    while (looping) {
                        Runnable task = null;
                        try {
                            // Ends this worker once a newer initialize() has run or release() has
                            // nulled either queue field. The check runs once per pass, so the
                            // worker stops only after its current sleep.
                            if (generation != mQueueGeneration || mSendComdQueue == null || mSendComdQueueLow == null) {
                                looping = false;
                                break;
                            }
                            // The normal queue is always tried first, so a steady flow of normal
                            // commands holds low-priority polls back. Checking isEmpty() before
                            // take() means take() is called only when a task is present, so the
                            // loop does not block on an empty queue.
                            if (!mSendComdQueue.isEmpty()) {
                                task = mSendComdQueue.take();
                                isLowQueueMessage = false;
                            } else if (!mSendComdQueueLow.isEmpty()) {
                                // Reached only when the normal queue was empty on this pass.
                                task = mSendComdQueueLow.take();
                                isLowQueueMessage = true;
                            }
                        } catch (Exception e) {
                            // Reached on an interrupted take() or on a NullPointerException when
                            // release() nulls a field between the check and its use. Either one
                            // ends this worker.
                            e.printStackTrace();
                            looping = false;
                            break;
                        }
                        if (looping) {
                            // Default pause for a pass that found nothing to run.
                            long waitTime = EXECUTE_TIME_WHEN_QUEUE_EMPTY;
                            if (task != null) {
                                // Runs the task on this thread, so the HTTP request and the
                                // callback both happen here. A runtime exception from the task is
                                // logged here, so the worker keeps running.
                                try {
                                    task.run();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                                // For example, a task from the low queue set the flag to true, so
                                // the next pass starts 500 ms later. A task from the normal queue
                                // gives 300 ms.
                                waitTime = isLowQueueMessage ? EXECUTE_TIME_WHEN_QUEUE_IN_REQUEST_LOWQUEUE :
                                        EXECUTE_TIME_WHEN_QUEUE_IN_REQUEST;
                            }
                            try {
                                // Also runs after an idle pass, which is what stops the loop from
                                // spinning when both queues are empty.
                                Thread.sleep(waitTime);
                            } catch (InterruptedException e) {
                                // An interrupt during the pause stops the worker, and nothing in
                                // this class restarts it until initialize() is called again.
                                looping = false;
                            }
                        }
                    }
                }
            });
        threadSendQueue.start();

        // Playback worker. It runs the same loop over the two playback queues but keeps no
        // priority flag.
        Thread mThreadSendQueuePlay = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean looping = true;
                    while (looping) {
                        Runnable task = null;
                        try {
                            // Same exit rule as the command worker, checked against the playback
                            // queue fields.
                            if (generation != mQueueGeneration || mSendComdQueuePlay == null || mSendComdQueuePlayLow == null) {
                                looping = false;
                                break;
                            }
                            // Queued playback commands run before any waiting playing-state poll.
                            if (!mSendComdQueuePlay.isEmpty()) {
                                task = mSendComdQueuePlay.take();
                            } else if (!mSendComdQueuePlayLow.isEmpty()) {
                                task = mSendComdQueuePlayLow.take();
                            }
                        } catch (Exception e) {
                            // Same handling as the command worker: an interrupted take() or a
                            // queue nulled by release() ends this worker.
                            e.printStackTrace();
                            looping = false;
                            break;
                        }
                        if (looping) {
                            long waitTime = EXECUTE_TIME_WHEN_QUEUE_EMPTY;
                            if (task != null) {
                                try {
                                    task.run();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                                // The same 300 ms follows a task from either playback queue.
                                // Unlike on the command worker, a low-priority playback task gets
                                // no longer pause.
                                waitTime = EXECUTE_TIME_WHEN_QUEUE_IN_REQUEST;
                            }
                            try {
                                // Sleeps 100 ms after an idle pass and 300 ms after a task. An
                                // interrupt here ends the loop.
                                Thread.sleep(waitTime);
                            } catch (InterruptedException e) {
                                looping = false;
                            }
                        }
                    }
                }
            });
        mThreadSendQueuePlay.start();

        MyLog.i(false, TAG, "initialize end");
    }

    /**
     * release Send Queue Send Request method
     */
    public void release() {

        // Waiting tasks are discarded, so their callbacks never run, but a task the worker is
        // already running still finishes and calls back. The workers stop at their next null
        // check, not at once. Until initialize() runs again, every command method silently skips
        // its offer.
        MyLog.i(false, TAG, "release start");
        // ****************** QUEUE - NORMAL ****************** //
        if (mSendComdQueue != null) {
            // Emptied before the field is nulled, so a reference to this queue that a worker took
            // earlier sees no more tasks.
            mSendComdQueue.clear();
            mSendComdQueue = null;
        }
        if (mSendComdQueueLow != null) {
            mSendComdQueueLow.clear();
            mSendComdQueueLow = null;
        }
        // ****************** QUEUE - PLAY ****************** //
        if (mSendComdQueuePlay != null) {
            mSendComdQueuePlay.clear();
            mSendComdQueuePlay = null;
        }
        if (mSendComdQueuePlayLow != null) {
            mSendComdQueuePlayLow.clear();
            mSendComdQueuePlayLow = null;
        }
        MyLog.i(false, TAG, "release end");
    }

    // ****************** GetInstance Curl ListenerCurl ****************** //

    public void getAudioUsbSetting(final UpnpDevice device, Map<String, Object> params, final G30Callback.G30CallbackResponse_USBInfo callback) {

        // Unlike most command methods here, a null device is allowed, and only a missing callback
        // stops the call.
        if (callback == null) {
            return;
        }

        // Runs later on the command worker, and the callback is also called on that thread, not on
        // the caller's.
        Runnable task = new Runnable() {

            @Override
            public void run() {

                // An explicit device wins. Otherwise the stored upnpDevice is used only when its
                // type equals the enum value tested below; in every other case the task ends with
                // no callback.
                if (device != null) {

                    // No error handling here: the pair goes straight to the callback, and its
                    // second element is null when the reply was not HTTP 200.
                    Pair<G30ErrorResponse, G30Response_USBInfo> response = getUSBInfos(device, params);
                    callback.result(response);

                } else if (upnpDevice != null && upnpDevice.getDeviceType() == Device.DeviceType.STG30) {

                    Pair<G30ErrorResponse, G30Response_USBInfo> response = getUSBInfos(upnpDevice, params);
                    callback.result(response);

                }

            }
        };

        // The normal queue is unbounded, so offer() succeeds whenever the queue exists. Before
        // initialize() or after release(), the field is null and the task is quietly never queued.
        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Generic set command with the same device fallback as getAudioUsbSetting. The reply goes
     * through the message-based error rule before the callback.
     */
    public void setAudioUsb(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                if (device != null) {
                    // getBase is the only helper that applies the shared timeout, so a value set
                    // through setTimeOut affects this send.
                    Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                    //ERROR CHECK START
                    G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                    // Error rule used by many commands here. If the handler reports an error
                    // message and the reply has a parsed result string, a message built from that
                    // result is shown and the callback still runs with the failed pair. If there
                    // is no parsed result, as on a non-200 reply where second is null, the raw
                    // message is shown and no callback runs.
                    if (handler.getErrorMessage() != null) {
                        final String errCode = handler.getErrorMessage();
                        if (response != null && response.second != null && response.second.getResult() != null) {
                            handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                        } else {
                            handler.displayMessage(errCode);
                            // Leaves without calling back, so the caller hears nothing for a
                            // failure that produced no parsed reply.
                            return;
                        }
                    }
                    //ERROR CHECK END

                    callback.result(response);
                } else if (upnpDevice != null && upnpDevice.getDeviceType() == Device.DeviceType.STG30) {
                    // The fallback path applies the same error rule against the stored device.
                    Pair<G30ErrorResponse, G30Res_Base> response = getBase(upnpDevice, params);

                    //ERROR CHECK START
                    G30ErrorHandler handler = G30ErrorHandler.getInstance(
                            GlobalVariable.getInstance().getCurrentActivity(), response);
                    if (handler.getErrorMessage() != null) {
                        final String errCode = handler.getErrorMessage();
                        if (response != null && response.second != null && response.second.getResult() != null) {
                            handler.displayMessage(handler.errMessageProcess(response.second.getResult(),
                                                                             upnpDevice));
                        } else {
                            handler.displayMessage(errCode);
                            return;
                        }
                    }

                    //ERROR CHECK END

                    callback.result(response);
                }

            }
        };

        // Only the normal queue is used here, so the command competes with other settings commands
        // but never with playback.
        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Reads the USB audio state on the low-priority queue, for callers that poll repeatedly.
     */
    public void getAudioUsbState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetState callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The helpers always return a Pair, so pResponse itself is never null; only its
                // second element can be.
                Pair<G30ErrorResponse, G30Response_GetState> pResponse = getState(device, params);
                // Rebuilt with the base response type that G30ErrorHandler.getInstance receives
                // here. Both elements are the same objects as in pResponse.
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // Builds the message with the USB-state variant. pResponse.second is the
                        // same object the condition just checked through response.second.
                        handler.displayMessage(handler.errMessageAudioUSBState(pResponse.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }

                //ERROR CHECK END

                callback.result(pResponse);
            }
        };

        // The low-priority queue holds at most three tasks. For example, if four state requests
        // arrive while the worker is busy, the fourth offer() returns false and that caller's
        // callback never runs.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }

    }

    /**
     * Browses USB content and reports the result through a gate that always calls back, either
     * with data or with null.
     */
    public void getUSBBrowseContent(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_USBBrowseContent callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Sent as multipart with no file parts.
                Pair<G30ErrorResponse, G30Response_USBBrowseContent> pResponse = getUSBBrowseContentMultipart(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START

                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Unlike the message-based rule, this gate always calls back: with the pair when
                // the handler accepts the data, and with null otherwise. The callback must
                // therefore handle null.
                boolean validDataReturn = handler.validDataReturn();
                if (validDataReturn) {
                    callback.result(pResponse);
                } else {
                    // Null here stands for any rejected reply, whether from a transport failure or
                    // from the device's own result.
                    callback.result(null);
                }
                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }

    }

    /**
     * Starts a USB import, sent multipart. The callback gets the reply whatever the handler
     * decides.
     */
    public void startUsbImport(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // The multipart helper does not apply the shared timeout, unlike getBase.
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                // ERROR HANDLING START //
                G30ErrorHandler gHandler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);

                // for common error
                gHandler.validDataReturn();

                // Runs even for a failed request, so the callback must inspect first.getHttpCode()
                // or a null second itself.
                callback.result(response);

                // ERROR HANDLING END //

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }

    }

    /**
     * Stops a USB import with the same flow as startUsbImport: a multipart send, the handler's
     * check with its result unused, and then the callback.
     */
    public void stopUsbImport(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                // ERROR HANDLING START //
                G30ErrorHandler gHandler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                // for common error
                gHandler.validDataReturn();

                // Receives the raw pair even when the HTTP code is not 200, in which case second
                // is null.
                callback.result(response);

                // ERROR HANDLING END //
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Polls import progress on the low-priority queue and uses the import-specific message text in
     * the error rule.
     */
    public void getUSBImportState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // ProgressStatus reply parsed from a plain, non-multipart request.
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same rule as setAudioUsb: with a parsed result the message is shown and the
                // callback still runs, and without one only the raw message is shown.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // Uses the import message builder with the device, so the text can depend
                        // on both the result and the device.
                        handler.displayMessage(handler.errMessageImport(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        // Low-priority queue, so a fourth pending poll is rejected and this callback is skipped.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    // ****************** GetInstance Curl ListenerCurl ****************** //

    // ****************** Riping ****************** //

    public void getAlbumList(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_RipingCD_AlbumList callback) {
        // From here on, both a device and a callback are required, and a missing one makes the
        // call a silent no-op with no callback.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Calls the private overload with the same name. Java picks it by its two-argument
                // signature, so this is not recursion.
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> pResponse = getAlbumList(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // Uses the information-style message builder, which takes only the result
                        // and not the device.
                        handler.displayMessage(handler.errMessageInfomation(response.second.getResult()));
                    }
                    else {
                        handler.displayMessage(errCode);
                        // Without a parsed result, no callback runs, so a screen waiting on this
                        // list gets no answer.
                        return;
                    }
                }
                //ERROR CHECK END

                callback.result(pResponse);
            }
        };

        // Normal queue.
        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Fetches album detail. Unlike getAlbumList, it calls back with null when the request fails
     * without a parsed result.
     */
    public void getAlbum(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_RipingCD_AlbumDetail callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Calls the private two-argument getAlbum overload, not this method.
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> pResponse = getAlbum(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageInfomation(response.second.getResult()));
                    } else {
                        handler.displayMessage(errCode);
                        // Null tells the caller the request failed outright. A device-reported
                        // failure with a parsed result still reaches the line below with the full
                        // pair.
                        callback.result(null);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Polls ripping status on the low-priority queue with no error handling: the pair goes
     * straight to the callback.
     */
    public void getRippingState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_RipingCD_status callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A non-200 reply gives a pair whose second element is null, and the callback
                // receives it as it is.
                Pair<G30ErrorResponse, G30Response_RipingCD_Status> pResponse = getRippingStatus(device, params);
                callback.result(pResponse);
            }
        };

        // Low-priority queue, limited to three waiting polls.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    /**
     * Queued operation-status query that uses the process-style message rule. The private overload
     * of the same name does the request.
     */
    public void getOperationStatus(final UpnpDevice device, final Map<String, Object> params,
                                   final G30Callback.G30CallbackResponse_GetOperationStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Resolves to the private two-argument overload, because the call has no callback
                // argument.
                Pair<G30ErrorResponse, G30Response_GetOperationStatus> pResponse = getOperationStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // Builds the message from the result code and the device.
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        // Normal queue, even though it reads status like the low-priority polls.
        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Synchronous form: it sends on the caller's thread, skipping the queues, the worker pacing
     * and all error handling. The caller blocks for the whole request, so it must not be called on
     * a thread that has to stay responsive.
     */
    public Pair<G30ErrorResponse, G30Response_GetOperationStatus> getOperationStatusSync(final UpnpDevice device,
            final Map<String, Object> params) {

        // A null device gives null, not a pair, so callers must check for both.
        if (device == null) {
            return null;
        }

        // Still reads the shared request type at this moment, so a getInstance() just before this
        // call leaves it null.
        return getOperationStatus(device, params);
    }

    /**
     * Generic ripping command that calls back only when the handler accepts the data.
     */
    public void getOtherRipping(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(
                        GlobalVariable.getInstance().getCurrentActivity(), response);
                // When the flag is false, no callback runs at all, unlike checkAlbum, which passes
                // null.
                boolean validDataReturn = handler.validDataReturn();

                if (validDataReturn) {
                    callback.result(response);
                } else {
                    // The caller is left without an answer when the data is rejected.
                    return;
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Starts ripping with no error handling: the callback gets the pair as returned, including a
     * null second on a non-200 reply.
     */
    public void startRiping(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // getBase, so a timeout set with setTimeOut before the task runs applies here.
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Album check that always calls back, with the pair on valid data and with null otherwise.
     */
    public void checkAlbum(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same gate as getUSBBrowseContent.
                boolean validDataReturn = handler.validDataReturn();

                if (validDataReturn) {
                    callback.result(response);
                } else {
                    // Null here covers every rejected reply, and the caller cannot tell which kind
                    // of failure it was.
                    callback.result(null);
                }

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }

    }

    /**
     * Updates the recording level and calls back only when the handler's check() passes.
     */
    public void updateRecordingCDLevel(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                // ERROR HANDLING START //
                G30ErrorHandler gHandler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // check() is a different handler test from validDataReturn(). Here a true result
                // is what lets the callback run.
                boolean bCommonError = gHandler.check();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    // On a failed check, no callback runs.
                    return;
                }
                // ERROR HANDLING END //
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Stops ripping, calling back only when the handler accepts the data.
     */
    public void stopRipping(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // A false result ends the task silently.
                boolean validDataReturn = handler.validDataReturn();

                if (validDataReturn) {
                    callback.result(response);
                } else {
                    return;
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Uploads a jacket image as multipart form data and always calls the callback exactly once:
     * with null on any reported error and with the pair otherwise.
     */
    public void changeJacket(final UpnpDevice device, final Map<String, Object> params, final Map<String, Bitmap> paramsMultiparts,
                             final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // paramsMultiparts carries the Bitmap parts. It is passed through unchanged to
                // executeMultipart.
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatusMultipart(device, params,
                        paramsMultiparts);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    // Checks pResponse rather than response, but both point to the same second
                    // element.
                    if (pResponse != null && pResponse.second != null && pResponse.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageEditJacket(pResponse.second.getResult()));
                        // After a device-reported failure the message is shown and the caller
                        // still gets null, unlike the commands that pass the failed pair on.
                        callback.result(null);
                    } else {
                        handler.displayMessage(errCode);
                        callback.result(null);
                        return;
                    }
                } else {
                    // The pair is delivered only on this path, when the handler reports no error
                    // message.
                    callback.result(pResponse);
                }

                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Fetches album jacket data. It uses the same information-style error rule as getAlbumList,
     * and with no parsed result there is no callback.
     */
    public void getJacket(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_RipingCD_AlbumJacket callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Plain request, not multipart, parsed as an AlbumJacket reply.
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> pResponse = getAlbumJacket(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // With a parsed result, the message is shown and the callback below still
                        // runs with the pair.
                        handler.displayMessage(handler.errMessageInfomation(response.second.getResult()));
                    }
                    else {
                        handler.displayMessage(errCode);
                        // The task ends here without a callback.
                        return;
                    }
                }
                //ERROR CHECK END

                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Track info request. A handler is created, but none of its methods is called, so the callback
     * always receives the pair.
     */
    public void getTrack(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_TrackInfo callback) {
        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Uses the multipart path with no file parts, unlike the other ripping queries.
                Pair<G30ErrorResponse, G30Response_TrackInfo> pResponse = getTrackInfo(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** Riping ****************** //

    // ****************** Edit Tag ****************** //

    public void editTag(final UpnpDevice device, final Map<String, Object> params, final Map<String, Bitmap> paramsMultiparts,
                        final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        // Edits tags as a multipart upload with the same always-one-callback rule as changeJacket,
        // using the edit message text.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // The Bitmap parts, possibly images, travel in paramsMultiparts. The text fields
                // travel in params.
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatusMultipart(device, params,
                        paramsMultiparts);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // On a reported failure with a parsed result, the edit message is shown
                        // and the callback receives null.
                        handler.displayMessage(handler.errMessageEdit(response.second.getResult()));
                        callback.result(null);
                    } else {
                        handler.displayMessage(errCode);
                        callback.result(null);
                        return;
                    }
                } else {
                    // Only an error-free reply delivers the pair.
                    callback.result(pResponse);
                }

                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Deletes tags with the same flow as editTag, using the delete-specific message. The callback
     * runs once, with null on any reported error.
     */
    public void deletetTag(final UpnpDevice device, final Map<String, Object> params, final Map<String, Bitmap> paramsMultiparts,
                           final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatusMultipart(device, params,
                        paramsMultiparts);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // The delete message builder takes only the result, not the device.
                        handler.displayMessage(handler.errMessageDelete(response.second.getResult()));
                        callback.result(null);
                    } else {
                        handler.displayMessage(errCode);
                        callback.result(null);
                        return;
                    }
                } else {
                    callback.result(pResponse);
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** Edit Tag ****************** //

    // ****************** =============== Record Setting  =============== ****************** //

    // ****************** Model Information ****************** //
    public void getModelInfo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {
        // Model information query with no error handling. The callback always gets the getSetup
        // pair.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // getSetup sets a 10000 ms timeout when the params type is "product_inf"; every
                // other type keeps the HTTPRequest default.
                Pair<G30ErrorResponse, G30Response_GetSetup> response = getSetup(device, params);
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** Model Information ****************** //

    // ****************** Record Information ****************** //

    public void getRecordInfo(final UpnpDevice device, final G30Callback.G30CallbackResponse_GetSetup callback) {
        // Builds its own params, so callers do not pass any. The command name and type are fixed
        // here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "get_setup");
        params.put("type", "rec_inf");

        // The map is built before this check, but it is used only inside the task.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // The type is "rec_inf", so getSetup does not raise the timeout to 10000 ms.
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The callback runs only when check() passes; otherwise the task ends without one.
                boolean bCommonError = handler.check();
                if (bCommonError) {
                    callback.result(pResponse);
                    return;
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Sets the record encoding level, building the set_setup params from encLevel, and calls back
     * only when check() passes.
     */
    public void setRecordInfo(final UpnpDevice device, final G30Callback.G30CallBackRes_Base callback, final String encLevel) {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "set_setup");
        params.put("type", "rec_inf");
        // encLevel is put in as it is, so a null value ends up in the params map and this code
        // does not validate it.
        params.put("enc_lvl", encLevel);

        // As in getRecordInfo, the guard runs after the map is built, and a null device or
        // callback simply drops it.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // A failed check leaves the caller without a callback.
                boolean bCommonError = handler.check();
                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** Record Information ****************** //

    // ****************** =============== Record Setting ======================= ****************** //

    // ****************** =============== CD Drive  ======================= ****************** //
    public void setPowerSupply(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Power-supply setting with the process-style error rule: the callback runs unless the
        // reply could not be parsed.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same branching as setAudioUsb: message plus callback when a result is present,
                // message only when it is not.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Set CD Tray operation
     */
    public void setCDTrayOperation(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // The result "err_critical" gets its own message builder. A failure with no parsed result
        // calls back with null, so the tray screen always hears back.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // Compared case-insensitively, so "ERR_CRITICAL" takes this branch too. A
                        // null result never reaches here because the check above guards against
                        // it.
                        if (response.second.getResult().equalsIgnoreCase("err_critical")) {
                            handler.displayMessage(handler.errMessageOpen(response.second.getResult(), device));
                        } else {
                            handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                        }
                    } else {
                        handler.displayMessage(errCode);
                        // Unlike most process-style commands, the caller gets null here instead of
                        // no callback.
                        callback.result(null);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * LED setting with the process-style error rule.
     */
    public void setLed(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);


            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * LED setting query. check() runs, but its result is not used, so the callback always gets the
     * pair.
     */
    public void getLedSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // bCommonError is not read, so only the handler's own side effects depend on this
                // call.
                boolean bCommonError = handler.check();
                callback.result(pResponse);
                //ERROR CHECK END


            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== CD Drive ======================= ****************** //

    // ****************** Technics Content DL Ctrller ****************** //
    public void getTechnicAccSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_AccSetting callback) {

        // Account-setting query that calls back only when the handler accepts the data.
        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_AccSetting> pResponse = getAccSetting(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The name says error, but a true value here is what lets the callback run.
                boolean bCommonError = handler.validDataReturn();

                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    // Rejected data means no callback.
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Account-setting change. For a device-reported failure it uses displayPlayMessage instead of
     * displayMessage, and the callback still runs afterwards.
     */
    public void setTechnicAcc(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {

                        // This is the only process-style path in this section that shows the
                        // result through displayPlayMessage.
                        handler.displayPlayMessage(handler.errMessageTecnicsAcc(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Second account-setting query, with the same validDataReturn gate as getTechnicAccSetting.
     */
    public void getOnkyoAccSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_AccSetting callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_AccSetting> pResponse = getAccSetting(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.validDataReturn();

                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Raises the shared timeout on the worker just before sending, so this request may wait up to
     * 610000 ms, about ten minutes. The earlier value is put back once the request returns.
     */
    public void setOnkyoAcc(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Set on the worker right before the send, so a getInstance() call made after
                // queuing does not clear it. The earlier value is put back afterwards.
                Integer previousTimeOut = getTimeOut();
                setTimeOut(610000);
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                setTimeOut(previousTimeOut);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same shape as setTechnicAcc: a parsed failure is shown through
                // displayPlayMessage and then passed to the callback, while an unparsed failure
                // skips the callback.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayPlayMessage(handler.errMessageEonkyoAcc(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Download-setting query. validDataReturn() runs, but its result is ignored, so the callback
     * always gets the pair.
     */
    public void getDLOnkyoSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The flag is not read, so the handler's check can show messages but cannot hold
                // back the callback.
                boolean bCommonError = handler.validDataReturn();

                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Same flow as getDLOnkyoSetting: status request, an unused validity check, and an
     * unconditional callback.
     */
    public void getDLTechnicSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);

                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.validDataReturn();

                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Content download setting with the process-style error rule.
     */
    public void setContentDLOnkyo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Polls download progress on the low-priority queue. The callback runs only when the handler
     * reports no error message.
     */
    public void getTechnicDownloadState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Either kind of failure shows a message and skips the callback. Callers must not
                // wait on it after a failure.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (pResponse != null && pResponse.second != null && pResponse.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageTechnics(pResponse.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                } else {
                    // The pair is delivered only when the handler has no error message.
                    callback.result(pResponse);
                }

                //ERROR CHECK END

            }
        };

        // Low-priority queue, so at most three polls wait and any more are dropped without a
        // callback.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    /**
     * Second download-progress poll, with the same low-priority queue and the same rule that the
     * callback runs only when there is no error.
     */
    public void getOnkyoDownloadState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (pResponse != null && pResponse.second != null && pResponse.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageEonkyo(pResponse.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                } else {
                    callback.result(pResponse);
                }

                //ERROR CHECK END

            }
        };

        // Shares the three-slot low-priority queue with the other command polls, so polls from
        // different screens can push each other out.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    /**
     * Content download setting with the process-style rule: message plus callback for a parsed
     * failure, message only for an unparsed one.
     */
    public void setContentDLTechnic(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {

                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Starts a download and uses the control-specific message. A parsed failure still reaches the
     * callback.
     */
    public void startDLContentOnkyo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // With a parsed result the message is shown and the flow falls through to the
                // callback. Without one, the task returns early.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (pResponse != null && pResponse.second != null && pResponse.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageEonkyoCtl(pResponse.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }

                //ERROR CHECK END
                callback.result(pResponse);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Stops a download and calls back only when the handler accepts the data.
     */
    public void stopDLContentOnkyo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same gate as getTechnicAccSetting: no callback on rejected data.
                boolean bCommonError = handler.validDataReturn();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Starts a download, but unlike startDLContentOnkyo, any reported error, parsed or not, skips
     * the callback.
     */
    public void startDLContentTechnic(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Both branches below show a message. Only the else branch further down delivers
                // the pair.
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (pResponse != null && pResponse.second != null && pResponse.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageTechnicsCtl(pResponse.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                } else {
                    // The only path that calls back.
                    callback.result(pResponse);
                }

                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Stops a download, calling back only on data the handler accepts.
     */
    public void stopDLContentTecnic(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.validDataReturn();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Reads the download history. action is written into the caller's params map on the caller's
     * thread before queuing, so the map must be mutable and is changed for the caller as well.
     */
    public void getDownloadHistoryContent(String action, final UpnpDevice device, final Map<String, Object> params,
                                          final G30Callback.G30CallbackResponse_DownloadHistoryContent callback) {
        if (device == null || callback == null) {
            return;
        }

        // An existing "action" entry is replaced. Because it runs before the offer, the entry
        // stays in the map even if the task is never queued.
        params.put("action", action);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> pResponse = getDownloadHistoryList(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);

                boolean validDataReturn = handler.validDataReturn();
                // Always calls back: with the pair when the data is valid, and with null
                // otherwise.
                if (validDataReturn) {
                    callback.result(pResponse);
                } else {
                    callback.result(null);
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * History detail query. It writes action into params like the list query, but has no error
     * handling, and the callback always gets the pair.
     */
    public void getDownloadHistoryContentDetail(String action, final UpnpDevice device, final Map<String, Object> params,
                                                final G30Callback.G30CallbackResponse_DownloadHistoryContentDetail callback) {
        if (device == null || callback == null) {
            return;
        }

        // Done on the calling thread. If the same map is reused for another queued call before
        // this task runs, that call's value is the one sent.
        params.put("action", action);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail> pResponse =
                        getDownloadHistoryDetail(device, params);
                // A non-200 reply reaches the callback as a pair with a null second.
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** Technics Content DL Ctrller ****************** //

    // ****************** DSD ****************** //
    public void getDSDSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {

        // DSD setting query, called back only when check() passes.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START

                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // A failed check ends the task with no callback.
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * DSD change, called back only when check() passes. It goes through getBase, so the shared
     * timeout applies.
     */
    public void setDSD(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** DSD ****************** //

    // ****************** System ****************** //

    // ****************** =============== Device ======================= ****************** //

    public void getStorageState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetState callback) {
        // Storage state query. A handler is built, but none of its checks runs, so the callback
        // always gets the pair.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetState> pResponse = getState(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Device password change, called back only when check() passes.
     */
    public void setDevicePass(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // If this is false, the caller gets no reply at all.
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Device ======================= ****************** //

    // ****************** =============== Networks  ======================= ****************** //

    public void getFriendlyName(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {
        // Friendly-name query. check() runs, but the callback is unconditional.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The result is not read.
                boolean bCommonError = handler.check();
                //ERROR CHECK END
                callback.result(pResponse);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Friendly-name change. A parsed failure uses the message builder shared with the Samba
     * setting.
     */
    public void setFriendlyName(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // After the message is shown, the flow still falls through to the callback
                        // with the failed pair.
                        handler.displayMessage(handler.errMessageSambaFriendly(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * MAC address query through the state helper. check() runs, but the callback is unconditional.
     */
    public void getMacAdd(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetState callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetState> pResponse = getState(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The flag is not read, so even a failed check delivers the pair below.
                boolean bCommonError = handler.check();

                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * DHCP query, called back only when check() passes.
     */
    public void getDHCPSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_DHCP callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_DHCP> pResponse = getDHCP(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // A false result ends the task with no callback.
                boolean bCommonError = handler.check();
                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * DHCP change with the process-style rule.
     */
    public void setDHCP(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Proxy query, called back only when check() passes.
     */
    public void getProxySetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_Proxy callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_Proxy> pResponse = getProxy(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Same gate as getDHCPSetting.
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Proxy change. A parsed failure uses the proxy-specific message and then still reaches the
     * callback.
     */
    public void setProxy(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {

        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        // This is the only caller of the proxy message builder here.
                        handler.displayMessage(handler.errMessageProxy(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * LAN speed query. check() runs, but the callback always gets the pair.
     */
    public void getLanSpeedSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {

        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Unused result, as in getLedSetting.
                boolean bCommonError = handler.check();
                callback.result(pResponse);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * LAN speed change with the process-style rule.
     */
    public void setLanSpeed(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);

            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Samba setting query through the status helper. check() result unused, callback
     * unconditional.
     */
    public void getSambaSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();
                callback.result(pResponse);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Samba setting change. It shares the message builder with setFriendlyName, and a parsed
     * failure still calls back.
     */
    public void setSambaSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {

                        handler.displayMessage(handler.errMessageSambaFriendly(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Networks ====================== ****************** //

    // ****************** =============== Time ====================== ****************** //

    public void getTimeSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        // Time setting query. check() result unused, callback unconditional.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();
                callback.result(pResponse);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * NTP change, called back only when check() passes.
     */
    public void setNTP(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * NTP setting query. Unlike getTimeSetting, it calls back only when check() passes.
     */
    public void getNTPSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Manual time change with the process-style rule.
     */
    public void setTime(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);


            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Time ====================== ****************** //

    // ****************** =============== ZONE Settings ====================== ****************** //
    public void getZoneSetting(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {

        // Zone setting query, called back only when check() passes.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();
                if (bCommonError) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Zone change, called back only when check() passes.
     */
    public void setZone(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonError = handler.check();

                if (bCommonError) {
                    callback.result(response);
                } else {
                    return;
                }
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== ZONE Settings ====================== ****************** //

    // ****************** =============== USB BACKUP ====================== ****************** //

    public void startUsbBackup(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Starts a USB backup. validDataReturn() runs with its result unused, and the callback
        // always receives the pair.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // Only the handler's own handling depends on this call. The callback below runs
                // either way.
                handler.validDataReturn();

                callback.result(response);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Stops a USB backup with the same flow as startUsbBackup.
     */
    public void stopUsbBackUp(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                handler.validDataReturn();
                callback.result(response);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Polls backup progress on the low-priority queue with no error handling.
     */
    public void getUSBBackupState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                callback.result(pResponse);
            }
        };

        // Fourth and later pending polls are rejected, and their callbacks never run.
        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    /**
     * Backup info query, called back only when the handler accepts the data.
     */
    public void getUSBBackupInfo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_USBBackupRestoreInfo callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo> pResponse = getUSBBackupInfo(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // A rejected reply leaves the caller without a callback.
                boolean validDataReturn = handler.validDataReturn();

                if (validDataReturn) {
                    callback.result(pResponse);
                } else {
                    return;
                }

                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {

            }
        }
    }

    // ****************** =============== USB BACKUP ====================== ****************** //

    // ****************** =============== USB RESTORE ====================== ****************** //

    public void startUsbRestore(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Starts a restore with no error handling. The callback gets the pair exactly as getBase
        // returns it.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Stops a restore. validDataReturn() runs with its result unused, and the callback is
     * unconditional.
     */
    public void stopUsbRestore(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                handler.validDataReturn();

                callback.result(response);
                //ERROR CHECK END
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Polls restore progress on the low-priority queue, passing the pair straight through.
     */
    public void getUSBRestoreState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                callback.result(pResponse);
            }
        };

        if (mSendComdQueueLow != null) {
            if (!mSendComdQueueLow.offer(task)) {
            }
        }
    }

    /**
     * Restore list query through the multipart helper. validDataReturn() is stored, but its value
     * never gates the callback.
     */
    public void getUSBRestoreList(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_USBRestoreList callback) {

        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Starts false, is overwritten below, and is never read afterwards.
                boolean validDataReturn = false;
                Pair<G30ErrorResponse, G30Response_USBRestoreList> pResponse = getUSBRestoreList(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);

                // Whatever the value, the callback below receives the pair.
                validDataReturn = handler.validDataReturn();

                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== USB RESTORE ====================== ****************** //

    public void setShipmentState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Shipment state change with the process-style rule.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }

    }

    // ****************** =============== Edit Profile ====================== ****************** //

    public void setPersionalInfo(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Personal info change with the process-style rule: a parsed failure still calls back, and
        // an unparsed one does not.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {

                        handler.displayMessage(handler.errMessageProcess(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Edit Profile ====================== ****************** //

    // ****************** =============== Format ====================== ****************** //

    public void setFormat(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Format command. A parsed failure uses the format-specific message and still reaches the
        // callback.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageFormat(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Format ====================== ****************** //

    // ****************** =============== Software Update ====================== ****************** //

    public void getSoftversion(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_GetSetup callback) {
        // Software version query. check() runs, but the callback is unconditional. If params has
        // type "product_inf", getSetup applies its 10000 ms timeout.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_GetSetup> pResponse = getSetup(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);
                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // The flag is not read.
                boolean bCommonError = handler.check();


                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Starts a software upgrade. A parsed failure uses the upgrade message and is still passed to
     * the callback.
     */
    public void setSoftUpgrade(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                if (handler.getErrorMessage() != null) {
                    final String errCode = handler.getErrorMessage();
                    if (response != null && response.second != null && response.second.getResult() != null) {
                        handler.displayMessage(handler.errMessageSoftUpgrade(response.second.getResult(), device));
                    } else {
                        handler.displayMessage(errCode);
                        return;
                    }
                }
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    /**
     * Upgrade state query with no checks. The handler is built, but none of its methods is called,
     * and the callback always gets the pair.
     */
    public void getSoftUpgradeState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackResponse_Status callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_Status> pResponse = getStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }

    // ****************** =============== Software Update ====================== ****************** //

    // ****************** SYSTEM ****************** //

    // ****************** MUSIC P ****************** //
    public void startPlay(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        // Playback start. It is sent multipart on the playback worker, and the callback always
        // receives the pair after checkPlayer() runs.
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The multipart helper does not apply the shared timeout.
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                // checkPlayer() result is not used, so only the handler's own handling depends on
                // it.
                boolean bCommonPlayingStt = handler.checkPlayer();

                //ERROR CHECK END
                callback.result(response);
            }
        };

        // Playback queue: unbounded, and drained before the playback-low queue, so this command
        // runs ahead of any waiting playing-state poll.
        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }
    }

    /**
     * Playback stop, with the same flow as startPlay.
     */
    public void stopPlay(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END

                callback.result(response);
            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }
    }

    /**
     * Pause, with the same flow as startPlay: multipart send, unused checkPlayer(), unconditional
     * callback.
     */
    public void pause(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END

                callback.result(response);

            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }

    }

    /**
     * Seek, with the same flow as startPlay. Seek commands run in order on the playback worker, at
     * least 300 ms apart.
     */
    public void seek(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }
    }

    /**
     * Forward search, with the same flow as startPlay.
     */
    public void searchF(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }
    }

    /**
     * Backward search, with the same flow as startPlay.
     */
    public void searchB(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Res_Base> response = getBaseMultipart(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }

    }

    /**
     * Playback command on the playback queue that, unlike the others, is sent through getBase.
     */
    public void updateNext(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // A plain request through getBase, so a shared timeout set before the task runs
                // applies here, unlike the multipart playback commands.
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueuePlay != null) {
            if (!mSendComdQueuePlay.offer(task)) {
            }
        }
    }

    /**
     * Polls the playing state on the playback-low queue. checkPlayer() runs with its result
     * unused, and the callback is unconditional.
     */
    public void getPlayingState(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallbackResponse_ProgressStatus callback) {
        if (device == null || callback == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Pair<G30ErrorResponse, G30Response_ProgressStatus> pResponse = getProgressStatus(device, params);
                Pair<G30ErrorResponse, G30Res_Base> response =
                        new Pair<G30ErrorResponse, G30Res_Base>(pResponse.first, pResponse.second);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                boolean bCommonPlayingStt = handler.checkPlayer();
                //ERROR CHECK END
                callback.result(pResponse);
            }
        };

        // Bounded to three like the command low queue. A fourth waiting poll is dropped, and its
        // callback never runs.
        if (mSendComdQueuePlayLow != null) {
            if (!mSendComdQueuePlayLow.offer(task)) {
            }
        }

    }

    /**
     * Readies the disc lookup on the normal queue, using the timeout captured when it was queued.
     * No check runs, so the callback is unconditional.
     */
    public void readyCDDB(final UpnpDevice device, final Map<String, Object> params, final G30Callback.G30CallBackRes_Base callback) {
        if (device == null || callback == null) {
            return;
        }

        // The caller's timeout is taken at queuing, so a getInstance() call made before the task
        // runs does not clear it. It is set on the worker for this send and the earlier value put
        // back afterwards, as in setOnkyoAcc.
        final Integer cddbTimeOut = getTimeOut();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Integer previousTimeOut = getTimeOut();
                setTimeOut(cddbTimeOut);
                // getBase is the helper that reads the timeout, which is why this swap changes
                // this send and no other helper's.
                Pair<G30ErrorResponse, G30Res_Base> response = getBase(device, params);
                setTimeOut(previousTimeOut);

                //ERROR CHECK START
                G30ErrorHandler handler = G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity(), response);
                //ERROR CHECK END
                callback.result(response);
            }
        };

        if (mSendComdQueue != null) {
            if (!mSendComdQueue.offer(task)) {
            }
        }
    }
    // ****************** MUSIC P ****************** //

    // ------------------------ private method ------------------------ //

    private Pair<G30ErrorResponse, G30Response_TrackInfo> getTrackInfo(UpnpDevice device, Map<String, Object> params) {
        // The helpers below share one shape: a fresh error record, one pass of the loop, an
        // HTTPRequest aimed at the device, the shared request type when set, and a typed parse of
        // a 200 body. Every other status gives (record, null), and in every case first holds the
        // HTTP code.
        G30ErrorResponse response = new G30ErrorResponse();
        // With SEND_RETRY at 1 the loop body runs exactly once, so a failed send is not repeated.
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                // Destination is the address STG30Util.intToIp builds from device.getIp(). With a
                // null device no destination is set, and the request goes wherever HTTPRequest
                // points by default.
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            // Multipart with no file parts. This and a few other helpers use executeMultipart,
            // while most use execute.
            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, null);
            response.setHttpCode(hifiResponse.getHttpCode());

            // Only 200 counts as success. A 204 or a redirect status also gives a null second
            // element.
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_TrackInfo xmlMLResponse = XMLParser.parseG30Response_TrackInfo(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_TrackInfo> mResObj =
                        new Pair<G30ErrorResponse, G30Response_TrackInfo>(response, xmlMLResponse);
                return mResObj;
            }
        }
        // Reached after every non-200 reply. Callers detect it through second == null and read the
        // status from first.
        return new Pair<G30ErrorResponse, G30Response_TrackInfo>(response, null);
    }

    /**
     * Album list fetch with a plain execute; otherwise the same shape as getTrackInfo.
     */
    private Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> getAlbumList(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_RipingCD_AlbumList xmlResponse = XMLParser.parseG30Response_RipingCD_AlbumList(hifiResponse
                                                                                                                   .getBody());
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> mResObj =
                        new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList>(response,
                                xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList>(response, null);
    }

    /**
     * Album detail fetch. The same shape, parsed as AlbumDetail.
     */
    private Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> getAlbum(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_RipingCD_AlbumDetail xmlResponse = XMLParser
                        .parseG30Response_RipingCD_AlbumDetail(hifiResponse
                                                                       .getBody());
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> mResObj =
                        new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail>(response,
                                xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail>(response, null);
    }

    /**
     * Ripping status fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_RipingCD_Status> getRippingStatus(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_RipingCD_Status xmlResponse = XMLParser.parseG30Response_RipingCD_Status(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_RipingCD_Status> mResObj =
                        new Pair<G30ErrorResponse, G30Response_RipingCD_Status>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_RipingCD_Status>(response, null);
    }

    /**
     * Album jacket fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> getAlbumJacket(UpnpDevice device,
                                                                                    Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_RipingCD_AlbumJacket xmlResponse = XMLParser
                        .parseG30Response_RipingCD_AlbumJacket(hifiResponse
                                                                       .getBody());
                Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> mResObj =
                        new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket>(response,
                                xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket>(response, null);
    }

    /**
     * Progress status fetch with a plain execute. Shared by the import, download, backup, restore
     * and playing-state polls.
     */
    private Pair<G30ErrorResponse, G30Response_ProgressStatus> getProgressStatus(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_ProgressStatus xmlResponseStatus = XMLParser.parseG30Response_ProgressStatus(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_ProgressStatus> mResObj =
                        new Pair<G30ErrorResponse, G30Response_ProgressStatus>(response, xmlResponseStatus);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_ProgressStatus>(response, null);
    }

    /**
     * Generic request behind most set commands. It is the only helper that applies the shared
     * timeout.
     */
    private Pair<G30ErrorResponse, G30Res_Base> getBase(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);

            // Applied only when non-null. For example, after setTimeOut(610000) this request may
            // wait up to 610000 ms, and after getInstance() the HTTPRequest default is used.
            if (getTimeOut() != null) {
                httpReq.setTimeOut(getTimeOut());
            }

            // Applied after the timeout. The two settings are independent.
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Res_Base xmlMLResponse = XMLParser.parseG30Res_Base(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Res_Base> mResObj =
                        new Pair<G30ErrorResponse, G30Res_Base>(response, xmlMLResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Res_Base>(response, null);
    }

    /**
     * Setup query helper, with a fixed timeout for one query type instead of the shared one.
     */
    private Pair<G30ErrorResponse, G30Response_GetSetup> getSetup(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);

            // Cast to String. A non-string "type" value would throw ClassCastException on the
            // worker, which the worker logs before moving on.
            String type = (String) params.get("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("product_inf")) {
                    // 10000 ms, ten seconds, only when the type is exactly "product_inf". A null
                    // or empty type skips this, and the shared timeout is never applied here.
                    httpReq.setTimeOut(10000);
                }
            }

            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {

                G30Response_GetSetup xmlG30GetSettingRes = XMLParser.parseG30Response_GetSettup(hifiResponse.getBody());

                Pair<G30ErrorResponse, G30Response_GetSetup> mResObj =
                        new Pair<G30ErrorResponse, G30Response_GetSetup>(response, xmlG30GetSettingRes);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_GetSetup>(response, null);
    }

    /**
     * Account-setting fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_AccSetting> getAccSetting(UpnpDevice device,
                                                                         Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_AccSetting xmlResponse = XMLParser.parseG30Response_AccSetting(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_AccSetting> mResObj =
                        new Pair<G30ErrorResponse, G30Response_AccSetting>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_AccSetting>(response, null);
    }

    /**
     * Status fetch, shared by the download, Samba, time and upgrade state queries.
     */
    private Pair<G30ErrorResponse, G30Response_Status> getStatus(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_Status xmlResponseStatus = XMLParser.parseG30Response_Status(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_Status> mResObj =
                        new Pair<G30ErrorResponse, G30Response_Status>(response, xmlResponseStatus);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_Status>(response, null);
    }

    /**
     * State fetch, shared by the USB state, storage and MAC queries.
     */
    private Pair<G30ErrorResponse, G30Response_GetState> getState(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_GetState xmlResponse = XMLParser.parseG30Response_GetState(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_GetState> mResObj =
                        new Pair<G30ErrorResponse, G30Response_GetState>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_GetState>(response, null);
    }

    /**
     * Operation status fetch. It is used both by the queued method and by getOperationStatusSync
     * on the caller's thread.
     */
    private Pair<G30ErrorResponse, G30Response_GetOperationStatus> getOperationStatus(UpnpDevice device,
                                                                                      Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }

            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);

            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_GetOperationStatus xmlResponseStatus = XMLParser.parseG30Response_GetOperationStatus(hifiResponse.getBody());

                Pair<G30ErrorResponse, G30Response_GetOperationStatus> mResObj =
                        new Pair<G30ErrorResponse, G30Response_GetOperationStatus>(response,
                                xmlResponseStatus);

                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_GetOperationStatus>(response, null);
    }

    /**
     * Backup info fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo> getUSBBackupInfo(UpnpDevice device,
                                                                                      Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_USBBackupRestoreInfo xmlResponse = XMLParser
                        .parseG30Response_USBBackupRestoreInfo(hifiResponse
                                                                       .getBody());
                Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo> mResObj =
                        new Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo>(response,
                                xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo>(response, null);
    }

    /**
     * Restore list fetch through executeMultipart with no file parts.
     */
    private Pair<G30ErrorResponse, G30Response_USBRestoreList> getUSBRestoreList(UpnpDevice device,
                                                                                 Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, null);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {

                G30Response_USBRestoreList xmlResponse = XMLParser.parseG30Response_USBRestoreList(hifiResponse.getBody());

                Pair<G30ErrorResponse, G30Response_USBRestoreList> mResObj =
                        new Pair<G30ErrorResponse, G30Response_USBRestoreList>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_USBRestoreList>(response, null);
    }

    /**
     * DHCP setting fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_DHCP> getDHCP(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_DHCP xmlResponse = XMLParser.parseG30Response_DHCP(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_DHCP> mResObj =
                        new Pair<G30ErrorResponse, G30Response_DHCP>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_DHCP>(response, null);
    }

    /**
     * Proxy setting fetch with a plain execute.
     */
    private Pair<G30ErrorResponse, G30Response_Proxy> getProxy(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_Proxy xmlResponse = XMLParser.parseG30Response_Proxy(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_Proxy> mResObj =
                        new Pair<G30ErrorResponse, G30Response_Proxy>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_Proxy>(response, null);
    }

    /**
     * USB info fetch through executeMultipart with no file parts.
     */
    private Pair<G30ErrorResponse, G30Response_USBInfo> getUSBInfos(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, null);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Response_USBInfo xmlResponse = XMLParser.parseG30Response_USBInfo(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_USBInfo> mResObj =
                        new Pair<G30ErrorResponse, G30Response_USBInfo>(response, xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_USBInfo>(response, null);
    }

    /**
     * Multipart upload helper. It is the only one that passes real parts, taken from
     * paramsMultiparts.
     */
    private Pair<G30ErrorResponse, G30Response_ProgressStatus> getProgressStatusMultipart(UpnpDevice device, Map<String, Object> params,
                                                                                          Map<String, Bitmap> paramsMultiparts) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            // paramsMultiparts may be null when the caller passed null, and this helper passes it
            // on as it is.
            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, paramsMultiparts);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_ProgressStatus xmlResponseStatus = XMLParser.parseG30Response_ProgressStatus(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Response_ProgressStatus> mResObj =
                        new Pair<G30ErrorResponse, G30Response_ProgressStatus>(response, xmlResponseStatus);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_ProgressStatus>(response, null);
    }

    /**
     * Multipart variant of getBase without the timeout step. Used by the playback commands and the
     * USB import commands.
     */
    private Pair<G30ErrorResponse, G30Res_Base> getBaseMultipart(UpnpDevice device, Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, null);
            response.setHttpCode(hifiResponse.getHttpCode());
            if (hifiResponse.getHttpCode() == 200) {
                G30Res_Base xmlMLResponse = XMLParser.parseG30Res_Base(hifiResponse.getBody());
                Pair<G30ErrorResponse, G30Res_Base> mResObj =
                        new Pair<G30ErrorResponse, G30Res_Base>(response, xmlMLResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Res_Base>(response, null);
    }

    /**
     * USB browse fetch through executeMultipart with no file parts.
     */
    private Pair<G30ErrorResponse, G30Response_USBBrowseContent> getUSBBrowseContentMultipart(UpnpDevice device,
                                                                                              Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }

            HifiResponse hifiResponse = HTTPClient.getInstance().executeMultipart(httpReq, null);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_USBBrowseContent xmlResponse = XMLParser
                        .parseG30Response_USBBrowseContent(hifiResponse
                                                                   .getBody());
                Pair<G30ErrorResponse, G30Response_USBBrowseContent> mResObj =
                        new Pair<G30ErrorResponse, G30Response_USBBrowseContent>(response,
                                xmlResponse);
                return mResObj;
            }
        }

        return new Pair<G30ErrorResponse, G30Response_USBBrowseContent>(response, null);
    }

    /**
     * Download history list fetch. params already holds the "action" entry written by the caller's
     * method.
     */
    private Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> getDownloadHistoryList(UpnpDevice device,
                                                                                              Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_DownloadHistoryContent xmlResponse = XMLParser
                        .parseG30Response_DownloadHistoryContent(hifiResponse
                                                                         .getBody());

                Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> mResObj =
                        new Pair<G30ErrorResponse, G30Response_DownloadHistoryContent>(response,
                                xmlResponse);
                return mResObj;
            }
        }
        return new Pair<G30ErrorResponse, G30Response_DownloadHistoryContent>(response, null);
    }

    /**
     * Download history detail fetch with a plain execute. Same shape as the list fetch, parsed as
     * ContentDetail.
     */
    private Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail> getDownloadHistoryDetail(UpnpDevice device,
                                                                                                      Map<String, Object> params) {
        G30ErrorResponse response = new G30ErrorResponse();
        for (int i = 0; i < SEND_RETRY; i++) {
            HTTPRequest httpReq = new HTTPRequest();
            if (device != null) {
                httpReq.setDestination(STG30Util.intToIp(device.getIp()), null);
            }
            httpReq.setParams(params);
            if (getRequestType() != null) {
                httpReq.setRequestType(getRequestType());
            }
            HifiResponse hifiResponse = HTTPClient.getInstance().execute(httpReq);
            response.setHttpCode(hifiResponse.getHttpCode());

            if (hifiResponse.getHttpCode() == 200) {
                G30Response_DownloadHistoryContentDetail xmlResponse = XMLParser
                        .parseG30Response_DownloadHistoryContentDetail(hifiResponse
                                                                               .getBody());

                Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail> mResObj =
                        new Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail>(response,
                                xmlResponse);
                return mResObj;
            }
        }

        return new Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail>(response, null);
    }

}
