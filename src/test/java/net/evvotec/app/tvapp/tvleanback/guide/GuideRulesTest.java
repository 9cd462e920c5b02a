/*
 * Checks three rules with Robolectric. ProgramManager builds a table keyed by channel id from a
 * playlist and a map of cards keyed by playlist position, ordering each channel's cards by start
 * time. A TableEntry counts as on air from its start up to, but not including, its end.
 * EPGLoaderManagerHelper reports each load on its own to a listener. The loader test fills the
 * content provider in stages from the local server, first nothing, then channels, then guides, and
 * calls start again after each stage so that each report can be matched to what was stored.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.data.EPGLoaderManagerHelper;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.data.VideoDbBuilder;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoTokenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the guide rests on. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

    /**
     * The map given to update is keyed by playlist position, not by channel id. Key 0 is the first
     * Video in the list (id 7) and key 1 the second (id 3), so the cards land under ids 7 and 3.
     */
    @Test
    public void tableTakesCardsByPlaylistPositionInStartOrder() {
        // Channel ids differ from their positions, as in a member's sorted playlist.
        ProgramManager table = new ProgramManager();
        // Channel 7's cards are given latest first (702 at 08:00 before 701 at 07:00), so the
        // lookups below show that the table sorts them by start.
        table.update(List.of(channel(7, "12"), channel(3, "5")), Map.of(
                0L, List.<Card>of(card("702", "2024-01-01 08:00:00", "2024-01-01 09:00:00"),
                        card("701", "2024-01-01 07:00:00", "2024-01-01 08:00:00")),
                1L, List.<Card>of(card("301", "2024-01-01 07:30:00", "2024-01-01 09:00:00"))));

        // Index 0 of channel 7 is the earliest card, 701, though it was given second; its epg id
        // string comes back from getId as a number.
        assertEquals(701, table.getTableEntry(7, 0).program.getId());
        assertEquals("http://vod/702", table.getTableEntry(7, 1).program.getVideoUrl());
        // Guide times are GMT+7.
        assertEquals(Instant.parse("2024-01-01T01:00:00Z").toEpochMilli(), table.getTableEntry(7, 1).entryStartUtcMillis);
        // Channel 3 has a single card, so it sits at index 0.
        assertEquals(301, table.getTableEntry(3, 0).program.getId());
        // An index past the end, a negative index and a channel id that is in neither playlist
        // entry all give null rather than throwing.
        assertNull(table.getTableEntry(7, 2));
        assertNull(table.getTableEntry(7, -1));
        assertNull(table.getTableEntry(1, 0));

        // getProgramIdIndex gives the start-order position within one channel: 1 for 702 in
        // channel 7, and -1 when the id belongs to another channel.
        assertEquals(1, table.getProgramIdIndex(7, 702));
        assertEquals(-1, table.getProgramIdIndex(3, 702));
        // Display numbers are looked up by channel id from the Video's displayNo, not by position;
        // an unknown id gives null.
        assertEquals("5", table.getChannelDisplayNo(3));
        assertNull(table.getChannelDisplayNo(1));
    }

    @Test
    public void programmeIsOnAirFromItsStartAndEndedAtItsEnd() {
        // Channel 7 with no programme, start 1000 ms and end 2000 ms.
        ProgramManager.TableEntry entry = new ProgramManager.TableEntry(7, null, 1000, 2000);
        // The window is half-open: 999 is before it, 1000 and 1999 are inside it, and 2000 is
        // already past it.
        assertFalse(entry.isCurrentProgram(999));
        assertTrue(entry.isCurrentProgram(1000));
        assertTrue(entry.isCurrentProgram(1999));
        // From its end the guide offers it as catch-up.
        assertFalse(entry.isCurrentProgram(2000));
    }

    @Test
    public void guideLoaderReportsAnEmptyChannelTableAndEachLoadOnItsOwn() throws Exception {
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // The callbacks write this list and the polling lambdas read it, so a list that allows
        // this without locking is used.
        List<String> results = new CopyOnWriteArrayList<>();
        // A set-up FragmentActivity hosts the loader, and the playlist names channel ids 1 and 2
        // at positions 0 and 1.
        EPGLoaderManagerHelper loader = new EPGLoaderManagerHelper(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new ArrayList<>(List.of(channel(1, "1"), channel(2, "2"))), new EPGLoaderManagerHelper.EPGLoaderManagerHelperListener() {
            @Override
            public void onSuccess(Map<Long, List<Card>> cards, int hasEmptyEpg, int catchUpReady) {
                // Each success becomes one string: the sorted positions in the card map plus
                // hasEmptyEpg. For example, both positions with hasEmptyEpg 1 give "[0, 1] empty
                // 1".
                results.add(new TreeSet<>(cards.keySet()) + " empty " + hasEmptyEpg);
            }

            @Override
            public void onFail() {
                results.add("fail");
            }

            @Override
            public void onReset() {
            }
        });
        // No channel is stored yet: the caller hears that the load failed.
        loader.start();
        assertTrue(TestHost.idleUntil(() -> results.contains("fail"), 5000));

        // The free channels without their guides, then with them: the second load reports no empty guide.
        APIInterface api = new APIClient().getClient("http://127.0.0.1:8089/").create(APIInterface.class);
        // The channel list the server returns is turned into rows by VideoDbBuilder and stored in
        // one bulk insert.
        app.getContentResolver().bulkInsert(VideoEntry.CONTENT_URI, new VideoDbBuilder(app).BuildVideoContent(api.GetLooxChannelInfoToken(
                new GetLooxChannelInfoTokenRequest(new ArrayList<>(List.of("")))).execute().body().getData()).toArray(new ContentValues[0]));
        loader.start();
        // With channels stored but no guide rows yet, the report covers both positions and sets
        // hasEmptyEpg to 1.
        assertTrue(TestHost.idleUntil(() -> results.contains("[0, 1] empty 1"), 5000));
        // The guide request window is written in GMT+7, the zone the guide times use, and runs
        // from one hour ago up to now.
        SimpleDateFormat gmt7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt7.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        long now = System.currentTimeMillis();
        // One hour of guide is fetched and stored for each of the channel ids 1 to 4.
        for (int id = 1; id <= 4; id++) {
            app.getContentResolver().bulkInsert(VideoEntry.EPG_CONTENT_URI, new VideoDbBuilder(app).BuildEpgContent(api.GetEpgData(new GetEpgDataRequest(id,
                    gmt7.format(now - 3600_000L), gmt7.format(now))).execute().body().getMsgDesc().getEpgData()).toArray(new ContentValues[0]));
        }
        // earlier marks how many results came before the third start, so the last check only looks
        // at reports made after it.
        int earlier = results.size();
        loader.start();
        assertTrue(TestHost.idleUntil(() -> results.subList(earlier, results.size()).contains("[0, 1] empty 0"), 5000));
    }

    /**
     * Builds a Video titled "<displayNo>) Channel <id>"; for example, channel(7, "12") gives "12)
     * Channel 7".
     */
    private static Video channel(long id, String displayNo) {
        return new Video.VideoBuilder().id(id).title(displayNo + ") Channel " + id).displayNo(displayNo).build();
    }

    /**
     * The card's video source is built from its epg id, so the table's getVideoUrl can be checked
     * against it.
     */
    private static VideoCard card(String epgId, String start, String stop) {
        VideoCard card = new VideoCard();
        card.setEpgId(epgId);
        card.setTitle("Programme " + epgId);
        card.setEpgStart(start);
        card.setEpgStop(stop);
        card.setVideoSource("http://vod/" + epgId);
        return card;
    }
}
