package net.evvotec.app.tvapp.tvleanback.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoTokenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hourly guide passes of FetchWebService against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FetchWebServiceTest {

    @Test
    public void eachHourlyPassAsksAgainForAChannelWhoseGuideNeverComes() throws Exception {
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // One stored channel, its programme still on air, that the server has no guide for.
        APIInterface api = new APIClient().getClient("http://127.0.0.1:8089/").create(APIInterface.class);
        ContentValues channel = new VideoDbBuilder(app).BuildVideoContent(api.GetLooxChannelInfoToken(
                new GetLooxChannelInfoTokenRequest(new ArrayList<>(List.of("")))).execute().body().getData()).get(0);
        // The id is what each guide request carries, so the requests counted below are told apart
        // by it.
        channel.put("id_channel", 99);
        // A stop time far ahead keeps the programme on air on whatever day the test runs.
        channel.put("epg_stop", "2099-01-01 00:00:00");
        app.getContentResolver().insert(VideoEntry.CONTENT_URI, channel);

        Robolectric.buildService(FetchWebService.class).create().startCommand(0, 1);
        // The first pass starts a minute after the start and gives the channel up after three requests.
        pass(Duration.ofSeconds(10), 15);
        // The service's requests run off the test thread, so the test polls for them instead of
        // asserting right after the clock moves.
        assertTrue(TestHost.idleUntil(() -> StandInServer.epgRequests().size() >= 3, 5000));
        // Exactly three, all for channel 99: a fourth would mean the first pass had not given up.
        assertEquals(Collections.nCopies(3, "99"), StandInServer.epgRequests());

        // The pass an hour later asks for it again.
        pass(Duration.ofHours(1), 1);
        // One hour reaches the next pass; the ten-second steps after it let that pass's requests
        // run.
        pass(Duration.ofSeconds(10), 4);
        // More than three shows the later pass asked again even though the first pass had given
        // the channel up.
        assertTrue(TestHost.idleUntil(() -> StandInServer.epgRequests().size() > 3, 5000));
    }

    /** Moves the clock on in steps, giving the service's thread time to run each step's jobs. */
    private static void pass(Duration step, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // idleFor runs only the main looper's tasks.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // The sleep gives work posted to other threads time to finish before the clock moves
            // again.
            Thread.sleep(200);
        }
    }
}
