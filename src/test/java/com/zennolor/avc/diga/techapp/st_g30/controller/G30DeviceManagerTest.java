/*
 * Runs G30DeviceManager's music-server commands against a MusicServer started per test on a
 * loopback address, with each test blocking until the manager's callback delivers its reply. The
 * order in setUp is needed: the server is listening, the activity is registered in GlobalVariable,
 * and the device points at the server before the manager is initialized. tearDown releases the
 * manager before stopping the server. The tests cover reading product info, a friendly-name round
 * trip, a CD rip polled from album list to completion, a tag edit, a rip refused with the tray
 * open, and throwing callbacks that must not stop later commands.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.TrackRipStatusInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lan.MusicServer;

/**
 * The music-server jobs through G30DeviceManager, as the screens call it, against the stand-in
 * music server on its own loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class G30DeviceManagerTest {

    private MusicServer mServer;
    private UpnpDevice mDevice;
    private Activity mActivity;

    @Before
    public void setUp() {
        mServer = new MusicServer("Music Server", "5f0d0c1e-0000-4000-8000-00000000aa04");
        mServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVariable.getInstance().setCurrentAct(mActivity);
        mDevice = new UpnpDevice("Music Server", Device.DeviceType.STG30);
        // 127.0.0.4, low byte first as the app stores addresses
        mDevice.setIp(127 | 4 << 24);
        G30DeviceManager.getInstance().initialize();
    }

    @After
    public void tearDown() {
        G30DeviceManager.getInstance().release();
        mServer.stop();
    }

    /** Runs one manager call and waits for its callback on the worker thread. */
    private static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        // The queue hands the reply from the callback's thread to the test thread. The reply is
        // wrapped in a one-element array because LinkedBlockingQueue rejects null, so even a null
        // reply gets through.
        LinkedBlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
        call.accept(r -> q.add(new Object[]{r}));
        // After 20 seconds poll gives null, so a missing callback fails the assertion with "no
        // callback" instead of hanging the test.
        Object[] got = q.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", got);
        // The cast is unchecked, so a reply of the wrong type only shows up as a
        // ClassCastException where the caller uses it.
        @SuppressWarnings("unchecked") T r = (T) got[0];
        return r;
    }

    /**
     * Takes alternating keys and values. For example, ("cmd", "get_setup", "type", "product_inf")
     * gives two entries in that order. An odd count throws ArrayIndexOutOfBoundsException at kv[i
     * + 1], and a repeated key keeps its last value.
     */
    private static Map<String, Object> params(String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void readsProductInfoAndReadsBackASettingAsSet() throws Exception {
        G30DeviceManager m = G30DeviceManager.getInstance();
        Pair<?, G30Response_GetSetup> info = await(cb -> m.getModelInfo(mDevice,
                params("cmd", "get_setup", "type", "product_inf"), cb::accept));
        assertEquals("ok", info.second.getResult());
        // Upper-casing makes the check pass whatever case the server reports the model in.
        assertTrue(info.second.getModel().toUpperCase().contains("ST-G30"));

        Map<String, Object> set = params("cmd", "set_setup", "type", "friendry_name");
        // The name goes in as a one-element list under "name.bin". The read-back equality below
        // then covers a space and an ampersand, which have special meaning in URLs and XML.
        set.put("name.bin", new ArrayList<>(Arrays.asList("Den & Study")));
        Pair<?, G30Res_Base> done = await(cb -> m.setFriendlyName(mDevice, set, cb::accept));
        assertEquals("ok", done.second.getResult());
        Pair<?, G30Response_GetSetup> name = await(cb -> m.getFriendlyName(mDevice,
                params("cmd", "get_setup", "type", "friendry_name"), cb::accept));
        assertEquals("Den & Study", name.second.getName());
    }

    @Test
    public void cdRipRunsFromAlbumListToCompletionAndAddsTheAlbum() throws Exception {
        G30DeviceManager m = G30DeviceManager.getInstance();
        Pair<?, G30Res_Base> ready = await(cb -> m.getOtherRipping(mDevice,
                params("cmd", "ctrl", "type", "ripping", "action", "ready"), cb::accept));
        assertEquals("ok", ready.second.getResult());
        // The status returned here is not used. The poll only has to see list_complete before the
        // album list is requested.
        G30Response_RipingCD_Status st = pollRipping("list_complete");

        Pair<?, G30Response_RipingCD_AlbumList> list = await(cb -> m.getAlbumList(mDevice,
                params("cmd", "ctrl", "type", "ripping", "action", "get_album_list"), cb::accept));
        // The first album's id is sent back with the start command, and its track count is
        // compared with the completed status below.
        int id = list.second.getAlbumList().get(0).getId();
        int tracks = list.second.getAlbumList().get(0).getTrackArray().size();
        Pair<?, G30Res_Base> start = await(cb -> m.startRiping(mDevice, params("cmd", "ctrl", "type", "ripping",
                "action", "start", "id", String.valueOf(id), "enc_lvl", "5"), cb::accept));
        assertEquals("ok", start.second.getResult());

        st = pollRipping("ripping");
        assertEquals(id, st.getAlbum_id().intValue());
        st = pollRipping("complete");
        assertEquals(tracks, st.getTrackInfoArray().size());
        for (TrackRipStatusInfo t : st.getTrackInfoArray()) {
            // Each track counts as fully ripped only when its current progress equals its total.
            assertEquals(t.getProgress_total(), t.getProgress_current());
            assertEquals("on", t.getBit_perfect());
        }
        // the album is in the library now, so the check before ripping again says so
        Pair<?, G30Res_Base> again = await(cb -> m.checkAlbum(mDevice, params("cmd", "ctrl", "type", "ripping",
                "action", "check_album", "id", String.valueOf(id)), cb::accept));
        // Once the album is ripped, check_album answers err_album_exist instead of ok.
        assertEquals("err_album_exist", again.second.getResult());
    }

    @Test
    public void aCallbackThatThrowsDoesNotStopLaterCommands() throws Exception {
        G30DeviceManager m = G30DeviceManager.getInstance();
        // screens' callbacks that fail on the worker thread
        for (int i = 0; i < 8; i++) {
            // Eight commands whose callbacks throw are queued before the real one. The final await
            // then shows that later commands still get answers within 20 seconds.
            m.getModelInfo(mDevice, params("cmd", "get_setup", "type", "product_inf"), r -> {
                throw new IllegalStateException("screen work on the worker thread");
            });
        }
        Pair<?, G30Response_GetSetup> info = await(cb -> m.getModelInfo(mDevice,
                params("cmd", "get_setup", "type", "product_inf"), cb::accept));
        assertEquals("ok", info.second.getResult());
    }

    /**
     * Polls the ripping status up to 60 times, sleeping 100 ms between polls, which adds about 6
     * seconds of sleep on top of the round trips. It returns the first status equal to want, or
     * fails with the last status seen.
     */
    private G30Response_RipingCD_Status pollRipping(String want) throws Exception {
        G30Response_RipingCD_Status st = null;
        for (int i = 0; i < 60; i++) {
            Pair<?, G30Response_RipingCD_Status> p = await(cb -> G30DeviceManager.getInstance().getRippingState(
                    mDevice, params("cmd", "get_status", "type", "ripping_inf"), cb::accept));
            st = p.second;
            if (want.equals(st.getRipping_status())) {
                return st;
            }
            Thread.sleep(100);
        }
        // st is set here, because each pass assigns it before checking it.
        throw new AssertionError("ripping never reached " + want + ", last " + st.getRipping_status());
    }

    @Test
    public void tagEditShowsOnTheNextGetTrack() throws Exception {
        G30DeviceManager m = G30DeviceManager.getInstance();
        // the track's URL as the server's UPnP side lists it
        List<String> path = new ArrayList<>(Arrays.asList(
                mServer.getLibrary().url(mServer.getLibrary().tracks().get(0))));
        Map<String, Object> edit = params("cmd", "ctrl", "type", "content_edit", "action", "tag_edit");
        // The edit addresses the track by a one-element list holding its URL, the same list
        // get_track uses below.
        edit.put("content.path", path);
        edit.put("title", new ArrayList<>(Arrays.asList("Harbour Lights <live>")));
        // The third argument is null. The test only checks that some reply arrives, not what the
        // result is.
        assertNotNull(await(cb -> m.editTag(mDevice, edit, null, cb::accept)));

        Map<String, Object> get = params("cmd", "ctrl", "type", "content_edit", "action", "get_track");
        get.put("content.path", path);
        Pair<?, G30Response_TrackInfo> t = await(cb -> m.getTrack(mDevice, get, cb::accept));
        // The angle brackets in the title have to survive both the edit and the get_track reply.
        assertEquals("Harbour Lights <live>", t.second.getTitle());
        // The album title comes back unchanged, so the edit touched only the field it sent.
        assertEquals("Morning Tide", t.second.getAlbumTitle());
    }

    @Test
    public void openTrayRefusesRippingWithTheNoCdMessage() throws Exception {
        G30DeviceManager m = G30DeviceManager.getInstance();
        // A set_setup of type cd_tray with no further parameters must itself answer ok before the
        // rip is tried.
        Pair<?, G30Res_Base> tray = await(cb -> m.setCDTrayOperation(mDevice,
                params("cmd", "set_setup", "type", "cd_tray"), cb::accept));
        assertEquals("ok", tray.second.getResult());
        Pair<?, G30Res_Base> start = await(cb -> m.startRiping(mDevice, params("cmd", "ctrl", "type", "ripping",
                "action", "start", "id", "1", "enc_lvl", "5"), cb::accept));
        // Any result other than ok counts as a refusal here. The next assertion pins down which
        // error it is.
        assertFalse("ok".equals(start.second.getResult()));
        // The error handler maps the refused result to the no-CD message string of the registered
        // activity.
        assertEquals(mActivity.getString(R.string.stg30_recerror_nocd),
                G30ErrorHandler.getInstance(mActivity).errMessageRipping(start.second.getResult(), mDevice));
    }
}
