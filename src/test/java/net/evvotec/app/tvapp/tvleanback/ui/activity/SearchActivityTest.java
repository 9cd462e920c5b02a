/*
 * Robolectric tests of the search screen, opened from the main screen's search orb. Each query
 * goes through SearchFragment.setSearchQuery, and the test waits for a single results row headed
 * by that query, then compares the row's card titles. One test plays the first result. Others
 * cover a query with no local match, answered by the channel-number service, a slow reply arriving
 * after a newer query, and the activity stopping or being destroyed while a reply is pending.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.preference.PowerPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchActivityTest {
    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** The main screen's search orb opens the search screen. */
    private static SearchFragment openSearch(MainScreen s) {
        // Clicking the orb starts SearchActivity, and its intent is then used to build the
        // activity for real.
        s.fragment.getTitleViewAdapter().getSearchAffordanceView().performClick();
        Intent intent = MainScreen.nextActivity(SearchActivity.class, 1000);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        return (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    /** Submits the query and waits for a results row titled as given. */
    private static ListRow query(SearchFragment f, String query, String rowTitle) {
        // The adapter is taken before the query. The wait needs exactly one row whose header
        // equals rowTitle, and that title is the failure message.
        ObjectAdapter rows = f.getResultsAdapter();
        f.setSearchQuery(query, true);
        assertTrue(rowTitle, TestHost.idleUntil(() -> rows.size() == 1
                && ((ListRow) rows.get(0)).getHeaderItem().getName().equals(rowTitle), 5000));
        return (ListRow) rows.get(0);
    }

    @Test
    public void queryMatchesTitlesAndProgrammesAndTheResultPlays() {
        MainScreen.member("member-search", 1);
        SearchFragment f = openSearch(MainScreen.open(true));
        // The header repeats the query as typed, while the match is the channel titled Kids Fun.
        assertEquals("2) Kids Fun", MainScreen.titles(query(f, "kidsFUN", "kidsFUN")));
        // both programmes of Movie Max are films
        assertEquals("5) Movie Max", MainScreen.titles(query(f, "film", "film")));
        assertTrue(f.hasResults());

        // Clicking the first card of the first row starts the live player for channel 5 and stores
        // it as the current video.
        MainScreen.click(f.getRowsSupportFragment(), 0, 0);
        Intent play = MainScreen.nextActivity(PlaybackActivity.class, 1000);
        assertNotNull(play);
        assertEquals(5, ((Video) play.getParcelableExtra("Video")).id);
        assertEquals(5, PowerPreference.getDefaultFile().getObject("current_video", Video.class, null).id);
    }

    @Test
    public void noLocalMatchAsksTheChannelNumberService() {
        SearchFragment f = openSearch(MainScreen.open(false));
        assertEquals("4) Discovery Docs", MainScreen.titles(query(f, "channel 4", "channel 4")));
        // With no match at all, one empty row appears, headed by a fixed not-found text followed
        // by the query, and hasResults is false.
        ListRow none = query(f, "zzz", "ไม่พบผลการค้นหา zzz");
        assertEquals(0, none.getAdapter().size());
        assertTrue(!f.hasResults());

        // a later query found at once keeps its results when the earlier one's reply comes
        f.setSearchQuery("zzz", true);
        query(f, "kidsFUN", "kidsFUN");
        TestHost.idleUntil(() -> !f.hasResults(), 3000);
        assertTrue(f.hasResults());
        assertEquals("kidsFUN", ((ListRow) f.getResultsAdapter().get(0)).getHeaderItem().getName());
    }

    /** The user leaves the screen, for a while or for good, before the service replies. */
    @Test
    public void leavingBeforeTheReplyKeepsTheApp() {
        MainScreen.open(false).fragment.getTitleViewAdapter().getSearchAffordanceView().performClick();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                MainScreen.nextActivity(SearchActivity.class, 1000)).setup();
        SearchFragment f = (SearchFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        f.setSearchQuery("zzz", true);
        // The reply for "zzz" still fills the adapter while the activity is stopped.
        c.pause().stop();
        assertTrue(TestHost.idleUntil(() -> f.getResultsAdapter().size() == 1, 5000));
        c.start().resume();
        f.setSearchQuery("channel 4", true);
        // The activity is destroyed with "channel 4" still pending. The 2 s idle lets that reply
        // arrive afterwards, and the test passes as long as nothing throws.
        c.pause().stop().destroy();
        TestHost.idleUntil(() -> false, 2000);
    }
}
