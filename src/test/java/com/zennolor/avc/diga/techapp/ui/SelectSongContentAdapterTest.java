package com.zennolor.avc.diga.techapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Filter;

import com.zennolor.avc.diga.techapp.content.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J4: the song list's search filter and its A-Z tab, driven the way SelectSongContentFragment
 * drives SelectSongContentAdapter and SelectSongContentAlphaTabAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSongContentAdapterTest {

    private Context mContext;
    private SelectSongContentAdapter mAdapter;
    private int mFilterFinished;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mAdapter = new SelectSongContentAdapter(mContext);
        mAdapter.setIsTidal(false);
    }

    @Test
    public void filterKeepsMatchingTitlesIgnoringCase() throws Exception {
        browse(false, "Apple", "Avocado", "Banana", "blueberry", "Cherry", "Elderberry");

        filter("BERRY");
        assertEquals(Arrays.asList("blueberry", "Elderberry"), titles());
    }

    @Test
    public void filterWithoutMatchLeavesNoRow() throws Exception {
        browse(false, "Apple", "Banana");

        filter("kiwi");
        assertEquals(0, mAdapter.getCount());
    }

    @Test
    public void emptyQueryRestoresAllRowsWithThoseAddedMeanwhile() throws Exception {
        browse(false, "Apple", "Banana", "Cherry");
        filter("an");
        assertEquals(Arrays.asList("Banana"), titles());

        // a page arriving while the filter is on: hidden, since it does not match, but kept
        mAdapter.addAll(Arrays.asList(content("Date"), content("Mango")));
        assertEquals(Arrays.asList("Banana", "Mango"), titles());

        filter("");
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry", "Date", "Mango"), titles());
    }

    @Test
    public void alphaTabPointsAtEachLetterHeader() throws Exception {
        browse(true, "Apple", "Avocado", "Banana", "blueberry", "Cherry", "Elderberry");

        SelectSongContentAlphaTabAdapter tab = alphaTab();
        assertEquals(4, tab.getCount());
        assertEquals(Arrays.asList('A', 'B', 'C', 'E'),
                Arrays.asList(tab.getItem(0), tab.getItem(1), tab.getItem(2), tab.getItem(3)));
        // rows: A, Apple, Avocado, B, Banana, blueberry, C, Cherry, E, Elderberry
        assertEquals(Arrays.asList(0L, 3L, 6L, 8L), itemIds(tab));
        assertEquals("Banana", mAdapter.getItem((int) tab.getItemId(1)).getTitle());

        // after a search the tab is rebuilt over the matching rows only
        filter("berry");
        assertEquals(Arrays.asList(0L, 2L), itemIds(alphaTab()));
        assertEquals("Elderberry", mAdapter.getItem((int) alphaTab().getItemId(1)).getTitle());
    }

    @Test
    public void alphaTabInTilesPointsAtFullRowHeaders() throws Exception {
        mAdapter.setGridColumns(3);
        mAdapter.setViewMode(1);
        browse(true, "Apple", "Avocado", "Banana", "blueberry", "Cherry", "Elderberry");

        // each header starts a row of 3: A at 0, B after the A row's two items and a filler
        assertEquals(Arrays.asList(0L, 6L, 12L, 18L), itemIds(alphaTab()));
        assertEquals("Cherry", mAdapter.getItem(15).getTitle());
    }

    @Test
    public void searchHighlightKeepsAPercentSignInTheTitle() {
        // the row's title as the search list shows it: the match in bold, the rest in the colour
        String html = content("100% Pure Love").getCommonNameHtml("pure", 0xFF336699);
        assertEquals("<font color=\"#336699\">100% </font><b>Pure</b><font color=\"#336699\"> Love</font>", html);
    }

    @Test
    public void alphaTabHasOneZHeaderOverAllZTitles() throws Exception {
        browse(true, "Apple", "Zebra", "Zinc", "Zoo");

        SelectSongContentAlphaTabAdapter tab = alphaTab();
        assertEquals(2, tab.getCount());
        assertEquals(Arrays.asList('A', 'Z'), Arrays.asList(tab.getItem(0), tab.getItem(1)));
        // rows: A, Apple, Z, Zebra, Zinc, Zoo
        assertEquals(Arrays.asList(0L, 2L), itemIds(tab));
        assertEquals("Zebra", mAdapter.getItem((int) tab.getItemId(1)).getTitle());
    }

    @Test
    public void emptyQueryKeepsRowsAddedWhileItRuns() throws Exception {
        browse(false, "Apple", "Banana", "Cherry");
        filter("an");

        // the search box is cleared while the list is still loading: a page arrives after the
        // filter has taken its copy of the rows but before it publishes them
        Filter contentFilter = mAdapter.getFilter();
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class,
                Class.forName("android.widget.Filter$FilterResults"));
        perform.setAccessible(true);
        publish.setAccessible(true);
        Object results = perform.invoke(contentFilter, "");
        mAdapter.addAll(Arrays.asList(content("Date"), content("Mango")));
        publish.invoke(contentFilter, "", results);
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry", "Date", "Mango"), titles());
    }

    /** All pages browsed, as SelectSongContentFragment's browse listener ends. */
    private void browse(boolean needIndex, String... titles) {
        mAdapter.setNeeds(needIndex);
        List<Content> list = new ArrayList<Content>();
        for (String title : titles) {
            list.add(content(title));
        }
        mAdapter.addAll(list);
        mAdapter.finishBrowse();
    }

    private SelectSongContentAlphaTabAdapter alphaTab() {
        return new SelectSongContentAlphaTabAdapter(mContext, mAdapter.getIndexChars(), mAdapter.getIndexList());
    }

    private void filter(String query) throws InterruptedException {
        int before = mFilterFinished;
        mAdapter.updateQueryText(query, new SelectSongContentAdapter.OnFilterFinishListener() {
            @Override
            public void onFilterFinished() {
                mFilterFinished++;
            }
        });
        // the filter runs on its own thread and publishes on the main thread
        long deadline = System.currentTimeMillis() + 10000;
        while (mFilterFinished == before) {
            assertTrue("filter did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            titles.add(mAdapter.getItem(i).getTitle());
        }
        return titles;
    }

    private static List<Long> itemIds(SelectSongContentAlphaTabAdapter tab) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < tab.getCount(); i++) {
            ids.add(tab.getItemId(i));
        }
        return ids;
    }

    private static Content content(String title) {
        Content content = new Content();
        content.setContentId(title);
        content.setTitle(title);
        return content;
    }
}
