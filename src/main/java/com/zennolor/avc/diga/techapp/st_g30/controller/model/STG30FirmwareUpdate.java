/*
 * Decides whether a newer firmware is available for the current device, and whether the device is
 * free to start an update, and reports each answer as a boolean through firmwareCallBack.
 * checkCanUpdateFirmware asks the device for its version through G30DeviceManager. In that reply's
 * callback it downloads the server version and compares the two on the UI thread.
 * checkCanStartUpdateFirmware asks for the operation status and answers true only when neither an
 * error nor a busy message comes back. Both read the device and context held by the shared
 * instance, so setmDevice and setmContext (with an Activity) must be called first.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.XMLParser;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class STG30FirmwareUpdate {

    /**
     * Created lazily by share(), so every caller sees the same device, context and cached
     * versions.
     */
    private static STG30FirmwareUpdate manager = null;
    private UpnpDevice mDevice;
    private Context mContext;

    /**
     * Last version read from the server index. A failed fetch sets it back to 0.0, which makes the
     * comparison in checkCanUpdateFirmware give false.
     */
    private float server_firmware = 0.0f;
    /**
     * Last version reported by the device. A value of 0.0 means unknown, and setmDevice restores
     * it when the device is cleared or replaced.
     */
    private float stg30_firmware = 0.0f;

    public STG30FirmwareUpdate(){
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT > 9) {
            // permitAll lifts the StrictMode thread policy of the thread that builds the instance,
            // so blocking network reads are allowed on that thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static STG30FirmwareUpdate share() {
        if (manager == null) {
            manager = new STG30FirmwareUpdate();
        }
        return manager;
    }


    /**
     * Blocks while it reads the whole index over HTTP, pulls the version string out with XMLParser
     * and parses it as a float. Any failure, including a non-numeric version, sets server_firmware
     * to 0.0 instead of throwing.
     */
    public void getServerFirmwareVersion() {

        try {
            URL url = new URL("http://firmware.example/pc/jp/audio/ndl/stg30/index.xml");
            HttpURLConnection conection = (HttpURLConnection) url.openConnection();
            if (conection != null) {
                InputStream in = conection.getInputStream();
                String r = convertStreamToString(in);
                server_firmware = Float.parseFloat(XMLParser.parser_server_firmware(r));

            }
        }catch(Exception e){
            server_firmware = 0.0f;
            e.printStackTrace();
        }

    }

    public interface firmwareCallBack {
        void callBack(boolean canUpdate);
    }

    /**
     * Example: the device reports "1.10" and the server "1.20", so 1.1 < 1.2 and the answer is
     * true. Equal versions, a device version of 0, a failed server fetch (0.0) or an unparsable
     * device string all give false.
     */
    public void checkCanUpdateFirmware(final firmwareCallBack callback){
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "get_setup");
        params.put("type", "version_inf");

        G30DeviceManager.getInstance().getSoftversion(getmDevice(), params, new G30Callback.G30CallbackResponse_GetSetup() {
            @Override
            public void result(final Pair<G30ErrorResponse, G30Response_GetSetup> g30Response_GetSettup) {
                // Runs on the thread that delivers the device reply, before the switch to the UI
                // thread, so the server version is set by the time the comparison reads it.
                getServerFirmwareVersion();
                // check result
                ((Activity) getmContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Pair<G30ErrorResponse, G30Response_GetSetup> pair = new Pair<G30ErrorResponse, G30Response_GetSetup>(g30Response_GetSettup.first, g30Response_GetSettup.second);
                        G30ErrorHandler errorHandler = G30ErrorHandler.getInstance((Activity)getmContext(), pair);
                        // Any error message from the handler ends the check with false before the
                        // version is parsed.
                        if(errorHandler.getErrorMessage() != null){
                            callback.callBack(false);
                            return;
                        }

                        try {
                            // A null response or a non-numeric version falls into the catch and
                            // gives false.
                            stg30_firmware = Float.parseFloat(g30Response_GetSettup.second.getSw_version());
                            if(stg30_firmware != 0.0f && server_firmware > stg30_firmware){
                                callback.callBack(true);
                            }else{
                                callback.callBack(false);
                            }
                        } catch (Exception err) {
                            callback.callBack(false);
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the message in a SimpleDialog when the status reply carries an error, and through
     * showPlayerMessage when the device is busy.
     */
    public void checkCanStartUpdateFirmware(final firmwareCallBack callback){
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", "get_status");
        params.put("type", "operation_inf");

        G30DeviceManager.getInstance().getOperationStatus(getmDevice(), params, new G30Callback.G30CallbackResponse_GetOperationStatus() {
            @Override
            public void result(Pair<G30ErrorResponse, G30Response_GetOperationStatus> pair) {
                Pair<G30ErrorResponse, G30Response_GetOperationStatus> pairSafe = new Pair<G30ErrorResponse, G30Response_GetOperationStatus>(pair.first, pair.second);
                G30ErrorHandler errorHandler = G30ErrorHandler.getInstance((Activity)getmContext(), pairSafe);
                if(errorHandler.getErrorMessage() != null){
                    String strMessage = errorHandler.getErrorMessage();
                    // A non-null status result counts as a live connection. Both branches show the
                    // dialog only when a context is set.
                    if(getmContext() != null && pairSafe.second != null && pairSafe.second.getResult() != null){  // connected
                        if(strMessage != null && getmContext() != null){
                            new SimpleDialog((Activity) getmContext(), strMessage, null).show(((Activity) getmContext()).getFragmentManager(), null);
                            callback.callBack(false);
                        } else {
                            callback.callBack(false);
                        }
                    } else {
                        if(strMessage != null && getmContext() != null){
                            new SimpleDialog((Activity) getmContext(), strMessage, null).show(((Activity) getmContext()).getFragmentManager(), null);
                            callback.callBack(false);
                        }
                        return;
                    }

                    return;
                }

                G30ErrorHandler error_handle = G30ErrorHandler.getInstance((Activity)getmContext());
                // Passes the device reply straight in to learn whether another process holds the
                // device for FUNCTION_ALL; a null or empty message means it is free.
                String error_message = G30ErrorHandler.getInstance((Activity)getmContext())
                                        .messageBusyByAnotherProcessExclusion(pair.second, G30ErrorHandler.FUNCTIONS.FUNCTION_ALL);

                if (error_message == null || error_message.isEmpty()) {
                    // good to update firmware
                    callback.callBack(true);
                } else {
                    callback.callBack(false);
                    error_handle.showPlayerMessage(error_message);
                }
            }
        });
    }


    public UpnpDevice getmDevice() {
        return mDevice;
    }

    /**
     * Clearing the device, or switching to one that is not equal to the current one, drops the
     * cached device version. Setting a device when none was set keeps it.
     */
    public void setmDevice(UpnpDevice mDevice) {
        if(mDevice == null)
            stg30_firmware = 0.0f;
        else if(this.mDevice != null && !this.mDevice.equals(mDevice)){
            stg30_firmware = 0.0f;
        }
        this.mDevice = mDevice;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends a newline after each line read, so "a\nb" comes back as "a\nb\n". The stream is
     * closed in finally, and an IOException during the read returns the text read so far.
     */
    private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
    } catch (IOException e) {
        e.printStackTrace();

    } finally {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return sb.toString();
}

}
