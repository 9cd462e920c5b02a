package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.RecommendVideoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class RecommendBarTest {
    @Rule
    public final ExternalResource rig = PlayerRig.rule();

    /** The channels the favourites row of the recommend bar shows, after its ad card. */
    private static List<Long> favouritesRow(PlaybackActivity a) {
        RecommendVideoFragment bar = (RecommendVideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.recommend_video);
        ArrayObjectAdapter cards = (ArrayObjectAdapter) ((ListRow) bar.mFavChRow).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            Card card = (Card) cards.get(i);
            // Ad cards are skipped, so the list holds channel ids only, in row order.
            if (card.getType() != Card.Type.AD_CARD) ids.add((long) card.getId());
        }
        return ids;
    }

    /** Moves right along the selected row of the bar to the channel's card, past ad cards. */
    private static void rightTo(PlaybackActivity a, long channel) {
        RecommendVideoFragment bar = (RecommendVideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.recommend_video);
        // At most 8 steps right. A channel further along, or absent, fails with the error below.
        for (int i = 0; i < 8; i++) {
            int row = bar.getSelectedPosition();
            int item = ((ListRowPresenter.ViewHolder) bar.getRowViewHolder(row)).getSelectedPosition();
            Card card = (Card) ((ListRow) ((ArrayObjectAdapter) bar.getAdapter()).get(row)).getAdapter().get(item);
            // The type is checked first, so an ad card with a matching id is not taken for the
            // channel.
            if (card.getType() != Card.Type.AD_CARD && card.getId() == channel) return;
            TestHost.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        throw new AssertionError("no card of channel " + channel);
    }

    @Test
    public void favouritesAreEditedInTheRecommendBarAndKeptInOrder() {
        PlayerRig.member();
        PlayerRig.mainScreen(true).tuneToChannel("1", false);
        PlaybackActivity a = Robolectric.buildActivity(PlaybackActivity.class, shadowOf(PlayerRig.app()).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // The second Down waits until the all-channels row exists, since the bar fills it later.
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(TestHost.idleUntil(() -> ((RecommendVideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.recommend_video)).mAllChRow != null, 5000));
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_DOWN);

        // a long Down on channels 1, 2 and 3 of the all row adds them, once more on 3 removes it
        for (long channel = 1; channel <= 3; channel++) {
            rightTo(a, channel);
            // The true argument makes this a long press.
            TestHost.key(a, KeyEvent.KEYCODE_DPAD_DOWN, true);
        }
        // Each newly added favourite goes to the front: 3, 2, 1.
        assertEquals(List.of(3L, 2L, 1L), MainApplication.getFavData());
        // Focus is still on channel 3, so this long Down removes it.
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_DOWN, true);
        assertEquals(List.of(2L, 1L), MainApplication.getFavData());
        assertEquals(List.of(2L, 1L), favouritesRow(a));

        // up to the favourites row: a long Enter on channel 2, Right moves it, Enter saves
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_UP);
        rightTo(a, 2);
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER, true);
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of(1L, 2L), favouritesRow(a));
        // Moving changes only the row. The stored list changes on Enter.
        assertEquals(List.of(2L, 1L), MainApplication.getFavData());
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1L, 2L), MainApplication.getFavData());

        // moved with Left, Back undoes the move and keeps the bar open
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER, true);
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(List.of(2L, 1L), favouritesRow(a));
        TestHost.key(a, KeyEvent.KEYCODE_BACK);
        // Back restores the saved order of 1, 2 in the row.
        assertEquals(List.of(1L, 2L), favouritesRow(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommend_video).getVisibility());

        // the saved order comes back after a restart
        MainApplication.getFavData().clear();
        MainApplication.readFavDataFromPref();
        assertEquals(List.of(1L, 2L), MainApplication.getFavData());

        // Up while moving removes the favourite
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER, true);
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_UP);
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Only the count is checked. Both the stored list and the row must agree on which
        // favourite is left.
        assertEquals(1, MainApplication.getFavData().size());
        assertEquals(MainApplication.getFavData(), favouritesRow(a));
    }
}
