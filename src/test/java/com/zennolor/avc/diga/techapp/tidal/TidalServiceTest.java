/*
 * Drives the streaming service through TidalManager against the test LAN's service: each test logs
 * in, then checks the session, browsing and search, or playlist edits, and tearDown logs out if a
 * session is left. Every asynchronous call answers through a callback that writes into a
 * one-element array, and idleUntil runs the main looper's queued work until that slot changes or
 * 20 s pass. browse runs a ContentBrowser for a unit on the streaming input and gathers every
 * page. setUp must start the LAN and mark Wi-Fi as connected before initialize.
 */
package com.zennolor.avc.diga.techapp.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zennolor.avc.diga.techapp.content.BrowserListener;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentBrowser;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lan.Lan;
import lan.StreamingApi;

/**
 * J9: the streaming service through TidalManager and TidalBrowser (as ContentBrowser runs it for a
 * hi-fi unit on its streaming input), against the stand-in service of the test LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class TidalServiceTest {

    /**
     * Taken from getInstance, so one manager may carry a login from one test into the next;
     * tearDown logs out for that reason.
     */
    private final TidalManager mManager = TidalManager.getInstance();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Lan.start();
        // Only Wi-Fi counts as connected for the service.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Runs after the Wi-Fi network is set, so the manager starts with a connected network.
        mManager.initialize(mContext);
    }

    @After
    public void tearDown() throws Exception {
        // Logs out only when a session exists, so a test whose login failed does not wait on a
        // logout answer.
        if (mManager.isAuthenticated()) logOut();
        // Stopped after the logout, which still needs the service.
        Lan.stop();
    }

    @Test
    public void logsInChecksTheSessionAndLogsOut() throws Exception {
        assertEquals(TidalManager.STATUS_OK, logIn(StreamingApi.PASSWORD));
        assertTrue(mManager.isAuthenticated());
        assertEquals(TidalManager.SOUND_QUALITY_LOSSLESS, mManager.getHighestSoundQuality());

        // -1 marks no answer yet; the wait ends once the callback writes any status in its place.
        int[] checked = {-1};
        mManager.judgeUserAuthentication(result -> checked[0] = result);
        idleUntil(() -> checked[0] != -1);
        assertEquals(TidalManager.STATUS_OK, checked[0]);
        assertTrue(mManager.isAuthenticated());

        assertEquals(TidalManager.STATUS_OK, logOut());
        assertFalse(mManager.isAuthenticated());
    }

    @Test
    public void wrongPasswordAndEndedSessionLeaveNoLogin() throws Exception {
        assertEquals(TidalManager.STATUS_NG, logIn("not-the-password"));
        assertFalse(mManager.isAuthenticated());

        assertEquals(TidalManager.STATUS_OK, logIn(StreamingApi.PASSWORD));
        // The service forgets every session when it restarts.
        StreamingApi.stop();
        // After the restart the manager still holds its old session, so the check must ask the
        // service to learn it has ended.
        StreamingApi.start();
        int[] checked = {-1};
        mManager.judgeUserAuthentication(result -> checked[0] = result);
        idleUntil(() -> checked[0] != -1);
        // The screen goes on to the streaming player only on STATUS_OK.
        assertNotEquals(TidalManager.STATUS_OK, checked[0]);
        assertFalse(mManager.isAuthenticated());
    }

    @Test
    public void browsesAMenuPageAndSearches() throws Exception {
        assertEquals(TidalManager.STATUS_OK, logIn(StreamingApi.PASSWORD));

        // What's New / Tracks / New: 23 tracks on two pages, after an "All songs" entry.
        List<Content> tracks = browse(leaf(TidalConstantData.MENU_ID_WHATS_NEW_TRACKS_NEW), null);
        // 1 "All songs" entry plus 23 tracks gives 24, so index 1 is the first track and index 23
        // the last, read from the second page.
        assertEquals(24, tracks.size());
        assertEquals(TidalContentType.TRACK_ALL_SONGS, tracks.get(0).getTidalContentType());
        assertEquals("Polaris", tracks.get(1).getTitle());
        assertEquals("Aurora Lane", tracks.get(1).getArtist());
        assertEquals("Relay", tracks.get(23).getTitle());
        assertTrue(tracks.get(1).getArtworkUri().startsWith("https://resources.tidal.com/images/"));

        List<Content> found = browse(leaf(TidalConstantData.MENU_ID_SEARCH_RESULT), "harbour");
        // Artists and tracks come back in one list, each entry carrying its own content type:
        // index 0 is an artist, index 3 a track.
        assertEquals(12, found.size());
        assertEquals("The Quiet Harbour", found.get(0).getTitle());
        assertEquals(TidalContentType.ARTISTS, found.get(0).getTidalContentType());
        assertEquals("Harbour Wall", found.get(3).getTitle());
        assertEquals(TidalContentType.TRACKS, found.get(3).getTidalContentType());
    }

    @Test
    public void playlistCreatedTrackAddedAndStaleEtagRefused() throws Exception {
        assertEquals(TidalManager.STATUS_OK, logIn(StreamingApi.PASSWORD));
        List<Content> tracks = browse(leaf(TidalConstantData.MENU_ID_WHATS_NEW_TRACKS_NEW), null);

        int[] created = {-1};
        // The new playlist starts with tracks.get(1); it is then found by title among the user's
        // playlists.
        mManager.createMyPlayList(tracks.get(1), "Test Mix", (result, name) -> created[0] = result);
        idleUntil(() -> created[0] != -1);
        assertEquals(TidalManager.STATUS_OK, created[0]);
        Content mix = null;
        for (Content c : browse(leaf(TidalConstantData.MENU_ID_MY_MUSIC_PLAYLISTS_MY_PLAYLISTS), null)) {
            if ("Test Mix".equals(c.getTitle())) mix = c;
        }
        assertNotNull(mix);
        assertEquals(TidalContentType.MY_PLAYLISTS, mix.getTidalContentType());

        String[] etag = {null};
        // The ETag is read before the add; a failed read stores "failed" so the wait still ends.
        mManager.getContentEtag(mix, (result, value) -> etag[0] = result == 0 ? value : "failed");
        idleUntil(() -> etag[0] != null);

        int[] added = {-1};
        mManager.addContentToMyPlaylist(tracks.get(2), mix, (result, name) -> added[0] = result);
        idleUntil(() -> added[0] != -1);
        assertEquals(TidalManager.STATUS_OK, added[0]);
        List<Content> inMix = browse(mix, null);
        // The playlist read back has three entries, the added track last at index 2.
        assertEquals(3, inMix.size());
        assertEquals(tracks.get(2).getTitle(), inMix.get(2).getTitle());

        // The ETag read before the track was added no longer matches the playlist.
        int[] removed = {-1};
        // The ETag passed here was read before the add, so the service refuses the removal.
        mManager.removeContentFromMyPlaylist(0, 1, mix, etag[0], (result, value) -> removed[0] = result);
        idleUntil(() -> removed[0] != -1);
        assertEquals(TidalManager.STATUS_PRECONDITION_FAILED, removed[0]);
        // Still three entries: the refused removal changed nothing.
        assertEquals(3, browse(mix, null).size());
    }

    private int logIn(String password) throws Exception {
        int[] result = {-1};
        mManager.executeLogIn(StreamingApi.USERNAME, password, r -> result[0] = r);
        idleUntil(() -> result[0] != -1);
        return result[0];
    }

    private int logOut() throws Exception {
        int[] result = {-1};
        mManager.executeLogOut(r -> result[0] = r);
        idleUntil(() -> result[0] != -1);
        return result[0];
    }

    /**
     * Sets the same id as both content id and streaming menu id, so a bare menu page can be
     * browsed without first browsing its parents.
     */
    private static Content leaf(String id) {
        Content content = new Content();
        content.setContentId(id);
        content.setTidalMenuContentId(id);
        return content;
    }

    /** Browses (or searches, with a query) on a hi-fi unit's streaming input until every page is in. */
    private List<Content> browse(Content content, String query) throws Exception {
        List<Content> contents = new ArrayList<>();
        // state[0] is the count browsed so far, state[1] the total (-1 until the first page),
        // state[2] an error code (0 while none).
        int[] state = {0, -1, 0};
        ContentBrowser browser = new ContentBrowser();
        browser.setDeviceListener(new BrowserListener() {
            @Override
            public void onContentBrowsed(int count, int total, List<Content> browsed) {
                contents.addAll(browsed);
                // The listener's count replaces the stored one; only the contents list adds up
                // across pages.
                state[0] = count;
                state[1] = total;
            }

            @Override
            public void onGetFolderMusicInfo(int count, int total, List<Content> all, boolean complete) {
            }

            @Override
            public void onError(int err) {
                state[2] = err;
            }
        });
        TechnicsDevice unit = new TechnicsDevice("hi-fi unit");
        // The unit's current input is the streaming one, the case the browse is meant to cover.
        unit.setCurrentSelector(Selector.TIDAL);
        browser.firstBrowse(mContext, unit, query == null ? new BrowserParameter(content)
                : new BrowserParameter(content, query));
        // Waits for an error or for count to reach total; with total at -1 before the first page,
        // the wait cannot end early, and a first page of 24 with more to come keeps it going.
        idleUntil(() -> state[2] != 0 || (state[1] >= 0 && state[0] >= state[1]));
        assertEquals(0, state[2]);
        return contents;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 20 s covers login and multi-page browsing against the test service.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Callbacks posted to the main looper only run when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test with this message once the deadline passes without an answer.
            assertTrue("no answer from the service", System.currentTimeMillis() < deadline);
            // The short sleep lets network threads progress between looper runs.
            Thread.sleep(10);
        }
    }
}
