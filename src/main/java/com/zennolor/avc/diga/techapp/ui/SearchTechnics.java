package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.List;

/**
 * First start with no saved speaker: waits for the device search to find a hi-fi unit on the LAN
 * and makes its renderer the speaker, as if the user had picked it, unless the user has picked a
 * speaker in the meantime. Gives up after SEARCH_TIME ms.
 */
public class SearchTechnics extends AsyncTask<Void, Void, Device> {
    private static final String TAG = SearchTechnics.class.getSimpleName();

    /** How long to wait for a hi-fi unit, in ms. */
    private static final long SEARCH_TIME = 15000;
    /** Poll interval, in ms; the hi-fi search itself runs once a second. */
    private static final long POLL_INTERVAL = 1000;

    private Activity mActivity;

    public SearchTechnics(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Device doInBackground(Void... params) {
        final long end = System.currentTimeMillis() + SEARCH_TIME;
        while (!isCancelled() && System.currentTimeMillis() < end) {
            // The hi-fi search lists each unit it has identified under USB, with the UUID of
            // its renderer.
            List<Device> technicsList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.USB);
            if (technicsList != null) {
                for (Device device : technicsList) {
                    Device renderer = DeviceManager.getInstance().search(Device.DeviceType.DMR,
                            ((TechnicsDevice) device).getUuid());
                    if (renderer != null) {
                        return renderer;
                    }
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Device renderer) {
        // The phone is still the speaker unless the user has picked another one meanwhile.
        Device destination = PlaybackManager.getInstance().getDestination();
        if (renderer == null || mActivity.isFinishing()
                || (destination != null && !destination.isSelf())) {
            return;
        }
        MyLog.i(false, TAG, "hi-fi unit found: " + renderer.getName());
        PlaybackManager.getInstance().setDestination(renderer, true);
        TechAppLastData.putLastSpeaker(mActivity, renderer);
        // as the speaker dialog does once a pick connects
        Util.setClock();
    }
}
