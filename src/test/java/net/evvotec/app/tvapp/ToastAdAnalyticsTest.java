/*
 * Checks that playing a video sends analytics through AnalyticHelper: one document in the
 * Firestore collection log and one in log_watch. Both carry the device UUID and the request's IP
 * address. setUp seeds a temporary copy of the sample data and builds the main screen before each
 * test. runUntil advances the looper by real elapsed time while the writes finish.
 */
package net.evvotec.app.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.utils.AnalyticHelper;

/** What the main screen sends besides its rows: play analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ToastAdAnalyticsTest {
    @Before
    public void setUp() {
        TestHost.setUp();
        // Points Firebase at a temporary copy of the sample data, written by seedFirebase.
        TestHost.seedFirebase(TestHost.sample());
        Robolectric.buildActivity(MainAppActivity.class).setup();
    }

    @Test
    public void playWritesLogAndWatchLogWithTheCallersIp() {
        // progTypeId is a comma-separated list, and the watch log is expected to store it split as
        // ["8", "16"]. The numeric id 3 is expected back as the string "3".
        Video video = new Video.VideoBuilder().id(3).title("Sport Plus").description("Football Live").category("sport")
                .epgId("3202601011200").epgProgId("300").progTypeId("8,16").build();
        new AnalyticHelper().sendGoogleAnalyticData(video);
        // Waits up to ten seconds of real time for log_watch. The log collection is checked only
        // after that, with exactly one entry expected.
        assertTrue(TestHost.runUntil(() -> !TestHost.documents("log_watch").isEmpty(), 10_000));

        List<Map<String, Object>> logs = TestHost.documents("log");
        assertEquals(1, logs.size());
        // The IP recorded is the address the request came from, the local host in this run.
        assertEquals("127.0.0.1", logs.get(0).get("ip_address"));
        assertEquals("play_live", logs.get(0).get("event_action"));
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", logs.get(0).get("uuid"));
        Map<String, Object> watch = TestHost.documents("log_watch").get(0);
        assertEquals("127.0.0.1", watch.get("ip_address"));
        assertEquals("3", watch.get("id_channel"));
        assertEquals(Arrays.asList("8", "16"), watch.get("program_type"));
    }
}
