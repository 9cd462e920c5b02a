package net.evvotec.app.tvapp.tvleanback.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the guide rests on. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

    @Test
    public void tableTakesCardsByPlaylistPositionInStartOrder() {
        // Channel ids differ from their positions, as in a member's sorted playlist.
        ProgramManager table = new ProgramManager();
        table.update(List.of(channel(7, "12"), channel(3, "5")), Map.of(
                0L, List.<Card>of(card("702", "2024-01-01 08:00:00", "2024-01-01 09:00:00"),
                        card("701", "2024-01-01 07:00:00", "2024-01-01 08:00:00")),
                1L, List.<Card>of(card("301", "2024-01-01 07:30:00", "2024-01-01 09:00:00"))));

        assertEquals(701, table.getTableEntry(7, 0).program.getId());
        assertEquals("http://vod/702", table.getTableEntry(7, 1).program.getmVideoUrl());
        // Guide times are GMT+7.
        assertEquals(Instant.parse("2024-01-01T01:00:00Z").toEpochMilli(), table.getTableEntry(7, 1).entryStartUtcMillis);
        assertEquals(301, table.getTableEntry(3, 0).program.getId());
        assertNull(table.getTableEntry(7, 2));
        assertNull(table.getTableEntry(7, -1));
        assertNull(table.getTableEntry(1, 0));

        assertEquals(1, table.getProgramIdIndex(7, 702));
        assertEquals(-1, table.getProgramIdIndex(3, 702));
        assertEquals("5", table.getChannelDisplayNo(3));
        assertNull(table.getChannelDisplayNo(1));
    }

    @Test
    public void programmeIsOnAirFromItsStartAndEndedAtItsEnd() {
        ProgramManager.TableEntry entry = new ProgramManager.TableEntry(7, null, 1000, 2000);
        assertFalse(entry.isCurrentProgram(999));
        assertTrue(entry.isCurrentProgram(1000));
        assertTrue(entry.isCurrentProgram(1999));
        // From its end the guide offers it as catch-up.
        assertFalse(entry.isCurrentProgram(2000));
    }

    private static Video channel(long id, String displayNo) {
        return new Video.VideoBuilder().id(id).title(displayNo + ") Channel " + id).displayNo(displayNo).build();
    }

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
