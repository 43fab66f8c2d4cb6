package com.zennolor.avc.diga.techapp.st_g30.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30BackupRestoreFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30InitializationFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Navigation between the music-server screens in the phone's song activity, as the screens drive
 * it: a screen started with the device (also from a worker thread), the next one opened from its
 * list, going back to a named screen, and closing one.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentUtilTest {

    private ActivityController<SelectSongActivity> mController;
    private SelectSongActivity mActivity;
    private UpnpDevice mDevice;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(SelectSongActivity.class).setup();
        mActivity = mController.get();
        mDevice = new UpnpDevice("Music Server", Device.DeviceType.STG30);
    }

    /** Runs what was posted, past the click guard's 500 ms and the slide animations. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Starts the settings screen from a worker thread, as the network callbacks do. */
    private STG30SettingFragment startSettings() throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentUtil.startFragment(mActivity, new STG30SettingFragment(), mDevice, null);
            }
        });
        worker.start();
        worker.join();
        idle();
        return FragmentUtil.findFragment(mActivity, STG30SettingFragment.class);
    }

    @Test
    public void startGoBackToNamedScreenAndClose() throws Exception {
        STG30SettingFragment settings = startSettings();
        assertNotNull(settings);
        assertSame(mDevice, settings.getArguments().getSerializable("arg_device"));
        assertEquals("STG30SettingFragment", settings.getTag());
        assertTrue(FragmentUtil.isActiveFragment(mActivity, STG30SettingFragment.class));

        // A tap on the backup/restore row: the settings adapter opens the next screen.
        ListView list = (ListView) settings.getView().findViewById(R.id.content_list);
        int row = STG30SettingContent.ITEMS.indexOf(
                STG30SettingContent.ITEM_MAP.get(STG30SettingContent.MenuItem.BACKUP_RESTORING));
        list.performItemClick(null, row, row);
        idle();
        STG30BackupRestoreFragment backupRestore =
                FragmentUtil.findFragment(mActivity, STG30BackupRestoreFragment.class);
        assertNotNull(backupRestore);
        assertSame(mDevice, backupRestore.getArguments().getSerializable("arg_device"));
        assertTrue(FragmentUtil.isActiveFragment(mActivity, STG30BackupRestoreFragment.class));
        assertTrue(FragmentUtil.hasPreviousFragment(mActivity, STG30SettingFragment.class));

        FragmentUtil.startFragment(mActivity, new STG30InitializationFragment(), mDevice, null);
        idle();
        assertTrue(FragmentUtil.isActiveFragment(mActivity, STG30InitializationFragment.class));

        // As after a format: back to the settings, the screens above it closed.
        FragmentUtil.gotoFragment(mActivity, STG30SettingFragment.class);
        idle();
        assertTrue(FragmentUtil.isActiveFragment(mActivity, STG30SettingFragment.class));
        assertFalse(FragmentUtil.hasFragment(mActivity, STG30BackupRestoreFragment.class));
        assertFalse(FragmentUtil.hasFragment(mActivity, STG30InitializationFragment.class));
        assertFalse(backupRestore.isAdded());
        assertEquals(1, mActivity.getFragmentManager().getBackStackEntryCount());

        // The settings' own back button closes it; the song list's first screen stays. Clicks
        // closer than 500 ms of wall time to the row tap are dropped (UiUtils.isEnabledClick).
        Thread.sleep(600);
        settings.getView().findViewById(R.id.back_button).performClick();
        idle();
        assertFalse(FragmentUtil.hasFragment(mActivity, STG30SettingFragment.class));
        assertNull(FragmentUtil.findFragment(mActivity, STG30SettingFragment.class));
        assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
        Fragment first = mActivity.getFragmentManager().findFragmentById(R.id.select_song_container);
        assertNotNull(first);
        assertEquals("first_fragment", first.getTag());
    }

    @Test
    public void closingTwiceFromAnyThreadAndAfterTheActivityIsGoneIsHarmless() throws Exception {
        final STG30SettingFragment settings = startSettings();
        FragmentUtil.startFragment(mActivity, new STG30InitializationFragment(), mDevice, null);
        idle();

        // The same screen closed twice in a row, as a reply and a tap can both do: only the
        // screens from it up go, once.
        FragmentUtil.removeFragment(mActivity, settings);
        FragmentUtil.removeFragment(mActivity, settings);
        idle();
        assertFalse(settings.isAdded());
        assertFalse(FragmentUtil.hasFragment(mActivity, STG30InitializationFragment.class));
        assertEquals("first_fragment", mActivity.getFragmentManager()
                .findFragmentById(R.id.select_song_container).getTag());
        FragmentUtil.removeFragment(mActivity, settings);
        idle();

        // A fragment that has lost its activity hands in null.
        FragmentUtil.removeFragment(null, settings);
        FragmentUtil.gotoFragment(null, STG30SettingFragment.class);
        assertFalse(FragmentUtil.isActiveFragment(null, STG30SettingFragment.class));

        // A late reply after the activity is gone.
        mController.pause().stop().destroy();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentUtil.startFragment(mActivity, new STG30SettingFragment(), mDevice, null);
                FragmentUtil.gotoFragment(mActivity, STG30SettingFragment.class);
            }
        });
        worker.start();
        worker.join();
        idle();
    }
}
