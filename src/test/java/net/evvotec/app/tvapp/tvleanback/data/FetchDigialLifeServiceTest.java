/*
 * Runs the jobs of FetchDigialLifeService under Robolectric against the server at BASE. Each job
 * is started by a "WebServiceOption" list of key and value, the form the app's callers send.
 * startAndFill sends dltv_master_ip and polls the content provider until every channel row exists
 * and has a programme on air. rows and onAir read tables back as ContentValues so results can be
 * compared with the guide. The helpers are static and package-visible so DataRulesTest can reuse
 * BASE, gmt7 and startAndFill.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.preference.PowerPreference;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of FetchDigialLifeService, started with the options the app sends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FetchDigialLifeServiceTest {
    /**
     * Server root; the live, catch-up and image URLs stored in the rows and expected in the
     * assertions are built on it.
     */
    static final String BASE = "http://127.0.0.1:8089/";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** The service's start command with one option pair, as the app's callers build it. */
    static Intent option(String key, String value) {
        // The service reads its job from a two-item list: the option key, then its value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchDigialLifeService.class);
        intent.putStringArrayListExtra("WebServiceOption", new ArrayList<>(Arrays.asList(key, value)));
        return intent;
    }

    /** Starts the service as MainAppFragment does and waits until every channel has its programme on air in the guide. */
    static FetchDigialLifeService startAndFill(int channels) {
        // create, then a start command with flags 0 and start id 1, as a first start from the app.
        FetchDigialLifeService service = Robolectric.buildService(FetchDigialLifeService.class, option("dltv_master_ip", "127.0.0.1"))
                .create().startCommand(0, 1).get();
        Context app = RuntimeEnvironment.getApplication();
        // Passes only when the channel table has exactly the expected count and each channel has a
        // current programme, within 20 seconds.
        assertTrue(TestHost.idleUntil(() -> rows(VideoEntry.CONTENT_URI).size() == channels
                && rows(VideoEntry.CONTENT_URI).keySet().stream().allMatch(id -> onAir(app, id) != null), 20000));
        return service;
    }

    /** The rows of a table by their key (id_channel or id_epg). */
    static Map<String, ContentValues> rows(android.net.Uri uri) {
        Map<String, ContentValues> map = new HashMap<>();
        // Each row becomes ContentValues; the channel table is keyed by id_channel and any other
        // table by id_epg, and a repeated key keeps the last row read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                map.put(v.getAsString(uri.equals(VideoEntry.CONTENT_URI) ? "id_channel" : "id_epg"), v);
            }
        }
        return map;
    }

    static ContentValues onAir(Context context, String channelId) {
        try (Cursor c = new EpgDataHelper().GetCurrentEpisodeFromEpgTable(context, channelId)) {
            // Returns null when the channel has no programme on air.
            if (!c.moveToFirst()) return null;
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        }
    }

    /**
     * Formats a time the way the guide stores it, in GMT+7: 0 ms gives "1970-01-01 07:00:00".
     */
    static String gmt7(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return f.format(ms);
    }

    @Test
    public void dltvMasterIpFillsChannelsProgramTypesAndGuide() {
        // Four channels, since no member group tag is saved.
        startAndFill(4);

        Map<String, ContentValues> channels = rows(VideoEntry.CONTENT_URI);
        // Without a member's group tag only the free channels come (Movie Max and Series Gold need "big").
        assertEquals(Arrays.asList("1", "2", "3", "4"), new ArrayList<>(new TreeSet<>(channels.keySet())));
        ContentValues news = channels.get("1");
        assertEquals("News 24", news.getAsString("suggest_text_1"));
        assertEquals("7,99", news.getAsString("program_type"));
        assertEquals("11,99", channels.get("2").getAsString("program_type"));
        // Live URLs are built on BASE with action=live and the channel as TCCH plus its id.
        assertEquals(BASE + "digitallife/video?action=live&channel=TCCH1", news.getAsString("video_url"));
        assertEquals(BASE + "img/ch1.png", news.getAsString("suggest_result_card_image"));
        for (String id : channels.keySet()) {
            assertCurrentProgramme(channels.get(id));
        }
        // Today's guide is whole: Kids Fun runs 30, 60 and 30 minutes from midnight, 36 programmes a day.
        long kidsToday = rows(VideoEntry.EPG_CONTENT_URI).values().stream()
                .filter(v -> v.getAsInteger("id_channel") == 2 && v.getAsString("epg_start").startsWith(gmt7(System.currentTimeMillis()).substring(0, 10)))
                .count();
        // The first ten characters of epg_start, the yyyy-MM-dd date, are compared with today's
        // date in GMT+7, so programmes stored for other days are not counted.
        assertEquals(36, kidsToday);

        // The programme types: the fixed order first, named from the feed, and kept for the next start.
        List<EpgProgramType> types = MainApplication.getEpgProgramType();
        assertEquals(Arrays.asList("99", "15", "7", "9", "11"), types.stream().limit(5).map(t -> t.program_type_id).collect(Collectors.toList()));
        assertEquals("แนะนำ", types.get(0).program_type_name);
        assertEquals("News", types.get(2).program_type_name);
        // The list is saved as its exact Gson JSON, which the service reloads on its next
        // creation.
        assertEquals(new Gson().toJson(types), PowerPreference.getDefaultFile().getString("global_program_types", null));
    }

    @Test
    public void serviceStaysUpForItsRepeatingJobsAndEndsThemWhenDestroyed() {
        // Job threads already present, left from earlier tests in the same JVM, are set aside so
        // only this start's thread is counted.
        Set<Thread> earlier = jobThreads();
        FetchDigialLifeService service = startAndFill(4);
        // The service must not stop itself after the first fill, since its jobs repeat.
        assertFalse(shadowOf(service).isStoppedBySelf());
        Set<Thread> threads = jobThreads();
        threads.removeAll(earlier);
        // A start leaves exactly one new job thread running.
        assertEquals(1, threads.size());

        service.onDestroy();
        // onDestroy must end that thread within five seconds.
        assertTrue(TestHost.idleUntil(() -> threads.stream().noneMatch(Thread::isAlive), 5000));
    }

    private static Set<Thread> jobThreads() {
        // Job threads are recognised only by their name.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("FetchDigialLifeService")).collect(Collectors.toSet());
    }

    @Test
    public void currentProgrammeIsRefreshedOnTheTimer() {
        startAndFill(4);
        // The programme in the row has ended (as after a few minutes of running).
        ContentValues stale = new ContentValues();
        stale.put("suggest_text_2", "Old programme");
        // A stop time in the year 2000 marks the stored programme as ended.
        stale.put("epg_stop", "2000-01-01 00:00:00");
        stale.put("suggest_result_card_image", "");
        stale.put("bg_image_url", "");
        app.getContentResolver().update(VideoEntry.CONTENT_URI, stale, "id_channel = ?", new String[]{"1"});

        // Advances the main looper clock by three minutes, so the repeating refresh timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The refresh then works in the background, so this polls until the old title is replaced.
        assertTrue(TestHost.idleUntil(() -> !"Old programme".equals(rows(VideoEntry.CONTENT_URI).get("1").getAsString("suggest_text_2")), 10000));

        ContentValues after = rows(VideoEntry.CONTENT_URI).get("1");
        assertCurrentProgramme(after);
        // The card image goes back to the channel logo, and the program types stay unchanged.
        assertEquals(BASE + "img/ch1.png", after.getAsString("suggest_result_card_image"));
        assertEquals("7,99", after.getAsString("program_type"));
    }

    /** The channel row holds the guide's programme that it names, with that programme's image as background. */
    private static void assertCurrentProgramme(ContentValues channel) {
        // The guide row is found by the id_epg the channel row names; if the guide lacks it, the
        // lookup is null and the test fails.
        ContentValues programme = rows(VideoEntry.EPG_CONTENT_URI).get(channel.getAsString("id_epg"));
        assertEquals(programme.getAsString("nam_epg_th"), channel.getAsString("suggest_text_2"));
        assertEquals(programme.getAsString("epg_stop"), channel.getAsString("epg_stop"));
        assertEquals(programme.getAsString("epg_image"), channel.getAsString("bg_image_url"));
    }

    @Test
    public void ratingStartStopAndResendReachTheServer() {
        FetchDigialLifeService service = startAndFill(4);
        // The title on air now is what the start report must name.
        String programme = rows(VideoEntry.CONTENT_URI).get("1").getAsString("suggest_text_2");

        // PlaybackActivity.LogRating on entering and leaving a channel, then MainAppActivity.sendRating.
        service.onStartCommand(option("rating_log_start", "News 24"), 0, 2);
        assertTrue(TestHost.idleUntil(() -> StandInServer.ratingReports().size() == 1, 5000));
        service.onStartCommand(option("rating_log_stop", "News 24"), 0, 3);
        assertTrue(TestHost.idleUntil(() -> StandInServer.ratingReports().size() == 2, 5000));
        service.onStartCommand(option("rating_log_resend_immediately", "resend"), 0, 4);
        assertTrue(TestHost.idleUntil(() -> StandInServer.ratingReports().size() == 3, 5000));

        List<JsonObject> reports = StandInServer.ratingReports();
        JsonObject start = reports.get(0);
        assertEquals("start", start.get("event_action").getAsString());
        assertEquals("News 24", start.get("channel_name").getAsString());
        assertEquals(programme, start.get("program_name").getAsString());
        assertEquals("live", start.get("content_type").getAsString());
        assertEquals("0.6.1", start.get("app_version").getAsString());
        assertEquals("stop", reports.get(1).get("event_action").getAsString());
        // A resend repeats the last report, the stop, field for field.
        assertEquals(reports.get(1), reports.get(2));
    }

    @Test
    public void availabilityCheckBroadcastsOneForARecordedProgrammeAndZeroOtherwise() throws Exception {
        // The last three hours of Kids Fun's guide, fetched and stored as the service stores it.
        long now = System.currentTimeMillis();
        // Fetches the last three hours of channel 2's guide with the same client and request the
        // service uses, and stores it the way the service does.
        GetEpgDataResponse guide = new APIClient().getClient(BASE).create(APIInterface.class)
                .GetEpgData(new GetEpgDataRequest(2, gmt7(now - 3 * 3600_000L), gmt7(now))).execute().body();
        app.getContentResolver().bulkInsert(VideoEntry.EPG_CONTENT_URI,
                new VideoDbBuilder(app).BuildEpgContent(guide.getMsgDesc().getEpgData()).toArray(new ContentValues[0]));
        List<Card> cards = new EpgDataHelper().GetEpgDbForLive(app, "2", 1);
        // The last card is taken as the programme on air now and the one before it as one that has
        // ended.
        Card onAir = cards.get(cards.size() - 1);
        Card ended = cards.get(cards.size() - 2);

        List<Integer> answers = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each answer, or -1 if the broadcast has no is_available extra.
                answers.add(intent.getIntExtra("is_available", -1));
            }
        }, new IntentFilter(FetchDigialLifeService.ACTION_QUERY_CATCH_UP));
        // Created without a start command, so each check below is delivered by hand.
        FetchDigialLifeService service = Robolectric.buildService(FetchDigialLifeService.class).create().get();
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).get();
        // Same URL with port 9, so the check cannot reach the server.
        String unreachable = ((VideoCard) ended).getVideoSource().replace(":8089/", ":9/");
        for (String url : new String[]{((VideoCard) ended).getVideoSource(),
                ((VideoCard) onAir).getVideoSource(), unreachable}) {
            // A click on a catch-up card whose availability is not known yet.
            activity.CheckAvaiableFlagNow(url);
            // Hands the intent the activity tried to start to the service, with a new start id
            // each time.
            service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, answers.size() + 1);
            // Copied into a final local so the lambda can read it.
            int expected = answers.size() + 1;
            assertTrue(TestHost.idleUntil(() -> answers.size() == expected, 10000));
        }
        // The ended programme answers 1, while the programme on air and the unreachable URL answer
        // 0.
        assertEquals(Arrays.asList(1, 0, 0), answers);
    }
}
