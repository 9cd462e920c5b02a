package net.evvotec.app.tvapp.tvleanback.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel cards and the catch-up cards, as the live row and MainAppActivity load them. */
@RunWith(RobolectricTestRunner.class)
public class LoaderHelpersTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void helpersDeliverChannelCardsAndCatchUpCards() {
        FetchDigialLifeServiceTest.startAndFill(4);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        List<List<Card>> loaded = new ArrayList<>();
        new LoaderManagerHelper(activity, LoaderManager.getInstance(activity), new LoaderManagerHelper.LoaderManagerHelperListener() {
            @Override
            public void onSuccess(List<Card> cards) {
                loaded.add(cards);
            }

            @Override
            public void onReset() {
            }
        }).start();
        assertTrue(TestHost.idleUntil(() -> !loaded.isEmpty(), 10000));
        List<Card> channels = loaded.get(0);
        assertEquals(Arrays.asList(1, 2, 3, 4), channels.stream().map(Card::getId).collect(Collectors.toList()));
        assertEquals("Sport Plus", channels.get(2).getTitle());
        // Sport Plus is a pinned channel, shown as a sponsor card.
        assertEquals(Card.Type.LOOX_LIVE_SPONSOR_CARD, channels.get(2).getType());
        assertEquals(Card.Type.LOOX_LIVE_CARD, channels.get(0).getType());
        ContentValues news = FetchDigialLifeServiceTest.rows(VideoEntry.CONTENT_URI).get("1");
        assertEquals(news.getAsString("suggest_text_2"), channels.get(0).getDescription());
        assertEquals(news.getAsString("video_url"), ((VideoCard) channels.get(0)).getVideoSource());

        // The playlist as LiveChannelBarRowFragment builds it, then the catch-up cards of each channel.
        List<Video> playlist = channels.stream().map(c -> MainApplication.getUtils().ConvertTo((VideoCard) c)).collect(Collectors.toList());
        List<Map<Long, List<Card>>> catchUp = new ArrayList<>();
        int[] flags = new int[2];
        new EPGLoaderManagerHelper(activity, playlist, new EPGLoaderManagerHelper.EPGLoaderManagerHelperListener() {
            @Override
            public void onSuccess(Map<Long, List<Card>> map, int hasEmptyEpg, int catchUpReady) {
                flags[0] = hasEmptyEpg;
                flags[1] = catchUpReady;
                catchUp.add(map);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onReset() {
            }
        }).start();
        assertTrue(TestHost.idleUntil(() -> !catchUp.isEmpty(), 10000));
        assertEquals(0, flags[0]);
        assertEquals(1, flags[1]);
        assertEquals(4, catchUp.get(0).size());
        // Position 0 of the playlist is News 24: its programmes of today up to the one on air.
        List<Card> newsCards = catchUp.get(0).get(0L);
        VideoCard last = (VideoCard) newsCards.get(newsCards.size() - 1);
        assertEquals(Card.Type.LOOX_DLTV_CATCHUP_CARD, last.getType());
        assertEquals(FetchDigialLifeServiceTest.onAir(activity, "1").getAsString("id_epg"), last.getEpgId());
        assertTrue(last.getVideoSource().startsWith(FetchDigialLifeServiceTest.BASE + "digitallife/video?action=vod&start="));
        assertTrue(last.getVideoSource().endsWith("&channel=TCCH1"));
        assertEquals("Kids Fun", catchUp.get(0).get(1L).get(0).getExtraText());
        for (Card card : newsCards) {
            assertTrue(((VideoCard) card).getEpgStart().compareTo(FetchDigialLifeServiceTest.gmt7(System.currentTimeMillis())) <= 0);
        }
    }
}
