/*
 * Checks the rules the channel jobs rest on, under Robolectric with the application context.
 * VideoDbBuilder turns feed entries into channel rows and into an ordered list of programme types,
 * which the service reloads from preferences when it is created. A catch-up card's video URL
 * carries the programme times in GMT to the availability check that MainAppActivity starts.
 * Utils.PaidStatus stores the member's group details from a reply set up on StandInServer, BoxInfo
 * round-trips through its settings, and RecordInfo judges its window in Bangkok time.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.preference.PowerPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.models.BoxInfo;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.models.RecordInfo;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.EpgDataModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.FeedModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the channel jobs rest on: programme types, the catch-up URL, the member's paid status, box info, record windows. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Application context shared by the builders, the content resolver and the settings calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private static ArrayList<FeedModel> feed(String json) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds FeedModel objects
        // rather than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<FeedModel>>() { }.getType());
    }

    @Test
    public void programTypesAreJoinedWithRecommendedAndListedInTheFixedOrder() {
        ArrayList<FeedModel> feed = feed("["
                + "{id_channel: 1, url_live: 'u1', id_epg: 'e1', id_program: 1, program_type: {'7': 'News', '99': 'Recommended'}},"
                + "{id_channel: 2, url_live: 'u2', id_epg: 'e2', id_program: 2, program_type: {'15': 'Entertainment', '8': 'Series'}},"
                + "{id_channel: 3, url_live: 'u3', id_epg: 'e3', id_program: 3, program_type: {}},"
                + "{id_channel: 4, id_epg: 'e4', id_program: 4, program_type: {'42': 'Quiz', '7': 'Local news'}}]");
        // Each row's program_type joins the channel's type keys with commas in feed order and
        // appends 99 unless it is already there: channel 1 gives "7,99", channel 2 gives "15,8,99"
        // and the empty map gives "99".
        VideoDbBuilder builder = new VideoDbBuilder(app);
        // A channel without a live URL gets no row.
        assertEquals(Arrays.asList("7,99", "15,8,99", "99"),
                builder.BuildVideoContent(feed).stream().map(v -> v.getAsString("program_type")).collect(Collectors.toList()));

        // The fixed order comes first; ids outside it, such as 42, follow it.
        List<EpgProgramType> types = builder.BuildProgramCatagory(feed);
        assertEquals(Arrays.asList("99", "15", "7", "9", "11", "5", "8", "17", "28", "31", "16", "4", "42"),
                types.stream().map(t -> t.program_type_id).collect(Collectors.toList()));
        // Type 7 takes the first name the feed gives, "News" from channel 1, not "Local news" from
        // channel 4.
        assertEquals("News", types.get(2).program_type_name);
        // Type 9 never appears in the feed, so it is listed without a name.
        assertEquals(null, types.get(3).program_type_name);
        assertEquals("Quiz", types.get(12).program_type_name);

        // Saved types are back in MainApplication as soon as the service is created, before any reply.
        PowerPreference.getDefaultFile().putString("global_program_types", new Gson().toJson(types));
        // Clearing the in-memory list proves the value read next was reloaded from the saved
        // preference.
        MainApplication.setEpgProgramType(new ArrayList<>());
        // Only onCreate runs; no start command is sent.
        Robolectric.buildService(FetchDigialLifeService.class).create();
        assertEquals("Quiz", MainApplication.getEpgProgramType().get(12).program_type_name);
    }

    @Test
    public void catchUpCardUrlCarriesTheProgrammeInGmtToTheAvailabilityCheck() {
        // An hour ago, cut to whole seconds, with the stop 90 minutes later, so the programme is
        // on air now.
        long start = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        long stop = start + 5400_000L;
        // The guide gives times in GMT+7 while the URL uses GMT; a start of 10:00:00 in GMT+7
        // appears as 030000 in the URL's hour, minute and second digits.
        EpgDataModel programme = new Gson().fromJson("{id_epg: '3x', card_type: 'topic', epg_image: 'i', nam_epg_th: 'Football Live',"
                + " desc_epg_th: 'A league match', id_channel: 3, community: 'sport', nam_channel_th: 'Sport Plus', id_program: 300,"
                + " epg_start: '" + FetchDigialLifeServiceTest.gmt7(start) + "', epg_stop: '" + FetchDigialLifeServiceTest.gmt7(stop) + "'}",
                EpgDataModel.class);
        // Stored through the content resolver, as the service stores guide rows.
        app.getContentResolver().bulkInsert(VideoEntry.EPG_CONTENT_URI,
                new VideoDbBuilder(app).BuildEpgContent(Arrays.asList(programme)).toArray(new ContentValues[0]));

        // Channel 3 becomes TCCH3 in the URL.
        VideoCard card = (VideoCard) new EpgDataHelper().GetEpgDbForLive(app, "3", 1).get(0);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(FetchDigialLifeServiceTest.BASE + "digitallife/video?action=vod&start=" + gmt.format(start)
                + "&stop=" + gmt.format(stop) + "&channel=TCCH3", card.getVideoSource());

        // The activity is only built, not created; the check starts the service with a two-item
        // option list: the key, then start, stop, channel and host joined by commas.
        Robolectric.buildActivity(MainAppActivity.class).get().CheckAvaiableFlagNow(card.getVideoSource());
        assertEquals(Arrays.asList("check_avaiable_flag_now", gmt.format(start) + "," + gmt.format(stop) + ",TCCH3,http://127.0.0.1:8089"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringArrayListExtra("WebServiceOption"));
    }

    @Test
    public void paidStatusSavesTheBigGroupAndEveryTagAndAPaidMemberGetsTheBigChannels() {
        // Two groups: a tagged sport group and a "big" group that carries the quality, expiry and
        // concurrency details.
        StandInServer.setPaidStatus("uid-paid", "[{tag: 'sport', nam_group: 'Sport pack', quality_group_atv: 'HD'},"
                + " {tag: 'big', quality_group_atv: 'FHD', expired: 0, remain_days: 12, expire_date: '2030-01-31', max_concurrent: 2}]");
        Utils.PaidStatus(app, "uid-paid");
        // PaidStatus works asynchronously, so this polls until the tag setting is written.
        assertTrue(TestHost.idleUntil(() -> !MainApplication.getUtils().readStringGlobalSetting("groupsTag").isEmpty(), 5000));
        // Every group's tag is saved, joined by commas in reply order.
        assertEquals("sport,big", MainApplication.getUtils().readStringGlobalSetting("groupsTag"));
        // Only the "big" group's details are kept; what it lacks reads "null".
        assertEquals("FHD", MainApplication.getUtils().readStringGlobalSetting("qualityGroupAtv"));
        // Numbers in the reply are saved as strings, so remain_days 12 reads "12".
        assertEquals("12", MainApplication.getUtils().readStringGlobalSetting("remain_day"));
        assertEquals("2", MainApplication.getUtils().readStringGlobalSetting("maxConcurrent"));
        assertEquals("null", MainApplication.getUtils().readStringGlobalSetting("nextChargeDate"));

        // The channel feed asks with the member's tags: Movie Max and Series Gold come too.
        FetchDigialLifeServiceTest.startAndFill(6);
    }

    @Test
    public void unpaidMemberLeavesTheSavedTagsAlone() {
        // A tag saved earlier, which the unpaid reply must not change.
        MainApplication.getUtils().writeStringGlobalSetting("groupsTag", "big");
        Utils.PaidStatus(app, "uid-unpaid");
        // There is no change to wait for, so this waits the full 1.5 seconds before checking that
        // nothing was written.
        TestHost.idleUntil(() -> false, 1500);
        assertEquals("big", MainApplication.getUtils().readStringGlobalSetting("groupsTag"));
        // A setting that was never written reads as the empty string.
        assertEquals("", MainApplication.getUtils().readStringGlobalSetting("qualityGroupAtv"));
    }

    @Test
    public void boxInfoLoadsWhatWasSaved() {
        // Saved with all four fields set, then loaded into a BoxInfo made with nulls.
        new BoxInfo("aa:bb", "cc:dd", "dev-1", "ext-1").saveSetting();
        BoxInfo box = new BoxInfo(null, null, null, null);
        box.loadSetting();
        assertEquals("aa:bb", box.toHashmap().get("mac_wifi"));
        // The first constructor argument comes back as mac_wifi and the fourth as
        // device_id_extension.
        assertEquals("ext-1", box.toHashmap().get("device_id_extension"));
    }

    @Test
    public void recordWindowIsInBangkokTimeWhateverTheDeviceZone() {
        TimeZone device = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set to UTC for the test and restored in the
        // finally block.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The window runs from hh:00 to hh:59 of the current Bangkok hour; UTC is seven hours
            // behind, so judging the window in the device zone would put now outside it.
            int hour = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok")).get(Calendar.HOUR_OF_DAY);
            CardRow row = new Gson().fromJson("{record_enable: true, record_start: '" + hour + ":00', record_stop: '" + hour + ":59'}", CardRow.class);
            assertTrue(new RecordInfo(row).isValid(new Date()));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
