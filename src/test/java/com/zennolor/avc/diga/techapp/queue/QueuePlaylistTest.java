/*
 * Two tests on Robolectric. The first saves a two-track queue as a new playlist, clears the queue,
 * lists the stored playlists and loads that one back, checking each title, the resource URL and
 * duration, and the open-playlist state. The second checks that a Queue whose every track cannot
 * play, with repeat all and random on, ends its next-index search with -1. Both bind the local
 * services by hand, then create DeviceManager, QueueManager and PlaybackManager in that order on
 * the test thread and run the main looper before making the phone itself the destination.
 */
package com.zennolor.avc.diga.techapp.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.Looper;

import com.zennolor.avc.diga.techapp.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackService;
import com.zennolor.avc.diga.techapp.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.techapp.queue.Queue.RepeatType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J6: the queue saved as a local playlist (SQLite file under the app's files directory) and
 * loaded back, as QueueFragment and SelectSongPlaylistFragment drive QueueManager.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuePlaylistTest {

    /**
     * Both stay null until the listener reports, and a non-null value is what idleUntil waits for.
     * JUnit makes a new instance for each test, so each test starts with them null.
     */
    private QueueManager.Error mSaved;
    private QueueManager.Error mLoaded;

    @After
    public void tearDown() {
        // getInstance hands the same objects to the next test, so both managers are released after
        // each test.
        PlaybackManager.getInstance().release();
        QueueManager.getInstance().release();
    }

    @Test
    public void savedPlaylistLoadsBackIntoTheQueue() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // the host's part: Android binds the app's local services
        bind(context, BluetoothManagerService.class);
        bind(context, PlaybackService.class);
        // the start as SplashActivity and TabletActivity run it: DeviceManager first on this
        // thread (its Handler is made there), the queue, playback, then the phone as speaker
        DeviceManager.getInstance();
        QueueManager manager = QueueManager.getInstance();
        manager.initialize(context);
        PlaybackManager.getInstance().initialize(context);
        // Runs what the initialize calls posted to the main looper before the destination is set.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackManager.getInstance().setDestination(Device.makeDeviceData(null, Device.DeviceType.SELF), false);
        manager.addQueueListener(new Listener());

        // Inserted at 0 and then 1, so the saved and reloaded order is Morning, then Evening.
        manager.insert(0, track("Morning", "http://mediaserver/music/1.flac", 181000));
        manager.insert(1, track("Evening", "http://mediaserver/music/2.flac", 242000));
        manager.setAllSelected(true);
        manager.saveNewPlaylist(new Playlist("My list", context), true);
        idleUntil(() -> mSaved != null);
        assertEquals(QueueManager.Error.NO_ERROR, mSaved);

        // Empties the queue, so any contents seen later can only come from the load.
        manager.clear();
        assertEquals(0, manager.getContentList().size());

        List<Playlist> playlists = PlaylistUtility.getPlaylistList(context);
        assertNotNull(playlists);
        // One entry is expected because this test's save is the only one.
        assertEquals(1, playlists.size());
        assertEquals("My list", playlists.get(0).getName());
        manager.load(playlists.get(0));
        idleUntil(() -> mLoaded != null);
        assertEquals(QueueManager.Error.NO_ERROR, mLoaded);

        List<Content> contents = manager.getContentList();
        assertEquals(2, contents.size());
        assertEquals("Morning", contents.get(0).getTitle());
        assertEquals("Evening", contents.get(1).getTitle());
        // Reads the second track's first resource, so the URL and duration are checked after the
        // round trip, in order.
        assertEquals("http://mediaserver/music/2.flac", contents.get(1).getResList().get(0).getUrl());
        assertEquals(242000, contents.get(1).getResList().get(0).getDuration());
        // After the load, the queue is marked as open on that playlist under its saved name.
        assertTrue(manager.isOpenPlaylist());
        assertEquals("My list", manager.getCurrentOpenPlaylist().getName());
    }

    @Test
    public void shuffleRepeatAllWithNoPlayableTrackEndsTheNextSearch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        bind(context, BluetoothManagerService.class);
        bind(context, PlaybackService.class);
        DeviceManager.getInstance();
        QueueManager.getInstance().initialize(context);
        PlaybackManager.getInstance().initialize(context);
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackManager.getInstance().setDestination(Device.makeDeviceData(null, Device.DeviceType.SELF), false);

        // the music server player asks the queue for its next index this way
        Queue queue = new Queue();
        List<Content> contents = new ArrayList<Content>();
        for (int i = 0; i < 3; i++) {
            Content content = track("Track " + i, "http://musicserver/music/" + i + ".flac", 180000);
            // Every track is marked as unplayable, so the search has no candidate for a next
            // track.
            content.setCannotPlay(true);
            contents.add(content);
        }
        queue.insert(contents, false);
        queue.setRepeat(RepeatType.ALL);
        queue.setRandom(RandomSwitch.ON);

        // Starts at -2 so a search that never writes stays distinct from the expected -1.
        int[] next = {-2};
        // Runs on its own daemon thread so a search that never ends cannot hang the test or keep
        // the JVM alive. join waits at most 5000 ms, and isAlive then shows whether the search
        // ended.
        Thread search = new Thread(() -> next[0] = queue.getSTG30NextIndex(0));
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertFalse("the next-track search does not end", search.isAlive());
        assertEquals(-1, next[0]);
    }

    private static Content track(String title, String url, long duration) {
        Content content = new Content();
        // The content id is set from the title, so each track here gets a distinct id.
        content.setContentId(title);
        content.setTitle(title);
        content.setArtist("Artist");
        content.setAlbum("Album");
        List<ContentRes> resList = new ArrayList<ContentRes>();
        // One resource per track, holding its duration, a flac protocol string and the URL.
        resList.add(new ContentRes(duration, "http-get:*:audio/flac:*", url));
        content.setResList(resList);
        return content;
    }

    private static void bind(Application app, Class<? extends Service> serviceClass) {
        // Creates the service through Robolectric and registers its onBind(null) binder, so a
        // bindService call for that component receives it.
        Service service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, serviceClass), service.onBind(null));
    }

    /** Runs what the playlist threads post to the main thread until the answer is in. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10000 ms away. The check runs after each idle, with a 10 ms sleep
        // between rounds so the background threads get time to work.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("no answer from the playlist thread", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /**
     * Only the save and load results are recorded, into the test's fields, and every other queue
     * callback is ignored.
     */
    private class Listener implements QueueManager.QueueListener {
        @Override public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) { mLoaded = error; }
        @Override public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) { mSaved = error; }
        @Override public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) { }
        @Override public void onCurrentPlaylistChanged() { }
        @Override public void onCurrentIndexChanged() { }
        @Override public void onCurrentContentChanged() { }
        @Override public void onNextContentChanged() { }
        @Override public void onQueueStyleChanged(boolean isUsb) { }
        @Override public void onAddContents(int index, List<Content> addContents) { }
        @Override public void onRemoveContents(List<Content> removeContents, boolean isCurrentDelete, int[] indexs) { }
        @Override public void onMoveContent(Content content, int from, int to) { }
        @Override public void onPlayModeChanged(RepeatType repeat, RandomSwitch random) { }
        @Override public void onContentInfoUpdated() { }
        @Override public void onQueueTitleChanged(boolean isUsb) { }
    }
}
