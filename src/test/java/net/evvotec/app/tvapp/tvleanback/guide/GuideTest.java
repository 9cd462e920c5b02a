/*
 * Drives the main screen's Guide tab and number keys under Robolectric with a landscape TV
 * configuration. mainScreen registers a linked, paid member with the local server and starts
 * FetchDigialLifeService to store four channels and their guides. It also stores three more hours
 * of guide for channels 2 and 4, opens MainAppActivity, and waits until the playlist has four
 * entries and viewing is allowed. openGuide then runs the clock past the guide loader's first run
 * and moves into the guide with remote keys. The tests read guide cells, whose tags are
 * ProgramManager.TableEntry objects, and compare them with rows read back from the EPG content
 * provider.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.IntStream;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.EpgDataHelper;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.data.VideoDbBuilder;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackVdoActivity;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Guide tab of the main screen and the number keys of the main and live screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GuideTest {
    /**
     * The application context that the helpers use for the content resolver and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The channel service that mainScreen creates. checkPast hands it the availability-check
     * intent by hand, because Robolectric only records services an activity starts and does not
     * run them.
     */
    private FetchDigialLifeService service;

    @Test
    public void guideTabTunesLiveOnAirAndChecksPastProgrammesBeforeCatchUp() throws Exception {
        // shown is taken before setup, so a cell passes the on-air check if it was on air at any
        // moment between this point and the check itself. A programme that ended while setup ran
        // still counts.
        long shown = System.currentTimeMillis();
        MainAppActivity main = openGuide();
        List<String> labels = new ArrayList<>();
        ViewGroup rows = main.findViewById(R.id.guide_rows);
        // There is one row per channel, and its label is read from guide_channel.
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.guide_channel)).getText().toString());
            // Each row marks the channel's programme on air while the guide is shown, titled as the server names it.
            View onAir = item(main, i, true);
            ProgramManager.TableEntry entry = (ProgramManager.TableEntry) onAir.getTag();
            assertTrue(entry.entryStartUtcMillis <= System.currentTimeMillis() && entry.entryEndUtcMillis > shown);
            assertEquals(epgTitle(entry.program.getId()), title(onAir));
        }
        // Labels are "<displayNo>) <name>" in playlist order.
        assertEquals(List.of("1) News 24", "2) Kids Fun", "3) Sport Plus", "4) Discovery Docs"), labels);
        // Focus entering the guide lands on the first channel's programme on air.
        assertTrue(item(main, 0, true).isFocused());

        // Center on the focused on-air cell opens live playback, PlaybackActivity, for channel id
        // 1 rather than catch-up.
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, ((Video) live.getParcelableExtra("Video")).id);

        // Discovery Docs records only half of each programme: the service says no.
        checkPast(main, 3);
        assertEquals(app.getString(R.string.toast_message_video_damage),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // A null next activity shows that the refusal started no player.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 1's ended programme passes the check, and the service starts catch-up.
        View past = checkPast(main, 1);
        Intent catchUp = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackVdoActivity.class.getName(), catchUp.getComponent().getClassName());
        // The catch-up Video carries the chosen cell's title and the video URL of its TableEntry.
        Video programme = catchUp.getParcelableExtra("Video");
        assertEquals(title(past), programme.title);
        assertEquals(((ProgramManager.TableEntry) past.getTag()).program.getVideoUrl(), programme.videoUrl);
        // The playlist extra sent with catch-up holds four items.
        assertEquals(4, catchUp.getParcelableArrayListExtra("playlist").size());
    }

    @Test
    public void numberKeysOnMainAndLiveScreensShowTheDigitsThenTune() throws Exception {
        MainAppActivity main = mainScreen();
        // One digit appears on the keypad at once, before any tuning.
        TestHost.key(main, KeyEvent.KEYCODE_3);
        assertEquals("3", keypadText(main));
        // Moving the clock on 2.1 seconds lets the keypad's delay pass. The digits hide and live
        // playback starts for channel id 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(keypadText(main));
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(3, ((Video) live.getParcelableExtra("Video")).id);

        // The live screen is built from the intent the main screen started, and it is given window
        // focus before keys are sent to it.
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, live).setup().windowFocusChanged(true).get();
        // Half a second lets the live screen fill in the title of the programme on air.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The title shown matches the on-air row that EpgDataHelper reads for channel "3".
        assertEquals(onAirTitle("3"), ((TextView) playback.findViewById(R.id.current_program)).getText().toString());
        // Two digits build "02". After 2.5 seconds the live screen switches in place, and its
        // programme title becomes channel 2's.
        TestHost.key(playback, KeyEvent.KEYCODE_0);
        TestHost.key(playback, KeyEvent.KEYCODE_2);
        assertEquals("02", keypadText(playback));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(keypadText(playback));
        assertEquals(onAirTitle("2"), ((TextView) playback.findViewById(R.id.current_program)).getText().toString());
    }

    /**
     * The main screen of a paid member's box whose channel service (started as MainAppFragment starts
     * it) has filled the free channels and their guides from the stand-in server.
     */
    private MainAppActivity mainScreen() throws Exception {
        TestHost.setUp();
        // The billing answers of a linked, paid member: the test's own call.
        StandInServer.setDeviceInfo(FirebaseManager.getInstance().getUUIDString(), "{\"id_firebase_uid\":\"uid5\"}");
        // uid5 has one package that has not expired and has 30 days left.
        StandInServer.setPaidStatus("uid5", "[{\"tag\":\"big\",\"expired\":0,\"remain_days\":30,"
                + "\"next_charge_date\":\"2099-01-01\",\"quality_group_atv\":\"hd\",\"max_concurrent\":2}]");
        // The pay-TV token expires an hour from now, given in seconds.
        StandInServer.setPayTvToken("token5", System.currentTimeMillis() / 1000 + 3600);
        // The splash's part: channel display numbers.
        FirebaseManager.getInstance().getGlobalChannelDisplayNumberFromFirestore();
        // The start intent carries its option list as a key followed by a value.
        Intent start = new Intent(app, FetchDigialLifeService.class)
                .putStringArrayListExtra("WebServiceOption", new ArrayList<>(List.of("dltv_master_ip", "127.0.0.1")));
        // startId 1 is the service's first command; checkPast later sends it command 2.
        service = Robolectric.buildService(FetchDigialLifeService.class, start).create().startCommand(0, 1).get();
        // Waits up to 20 seconds until each of channel ids 1 to 4 has a programme on air in the
        // EPG table.
        assertTrue(TestHost.idleUntil(() -> IntStream.rangeClosed(1, 4).allMatch(id -> onAirTitle("" + id) != null), 20000));
        // The last hours of two channels' guides too, as the service stores them, so that they have
        // ended programmes even just after midnight.
        long now = System.currentTimeMillis();
        SimpleDateFormat gmt7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt7.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        // Rows 1 and 3, which checkPast uses, need a cell before the on-air one. Without the extra
        // hours, item's index minus one could fall before the first child just after midnight.
        for (int channel : new int[]{2, 4}) {
            GetEpgDataResponse guide = new APIClient().getClient("http://127.0.0.1:8089/").create(APIInterface.class)
                    .GetEpgData(new GetEpgDataRequest(channel, gmt7.format(now - 3 * 3600_000L), gmt7.format(now))).execute().body();
            app.getContentResolver().bulkInsert(VideoEntry.EPG_CONTENT_URI,
                    new VideoDbBuilder(app).BuildEpgContent(guide.getMsgDesc().getEpgData()).toArray(new ContentValues[0]));
        }
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().windowFocusChanged(true).get();
        // Waits until the app's playlist holds the four channels and the subscription check allows
        // viewing.
        assertTrue(TestHost.idleUntil(() -> MainApplication.getMainContext().GetMainAppPlayList().size() == 4
                && SubscriptionManager.getInstance().isAllowToView(), 20000));
        return main;
    }

    /** The main screen with the Guide tab chosen (DPAD_DOWN from Live TV) and entered (DPAD_RIGHT). */
    private MainAppActivity openGuide() throws Exception {
        MainAppActivity main = mainScreen();
        // The guide loader first runs 15 seconds after the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Waits until the loaded guide has one card list per channel.
        assertTrue(TestHost.idleUntil(() -> main.GetProgramGuidCardList().size() == 4, 20000));
        // DPAD_DOWN selects the Guide header, one second lets its page come in, and DPAD_RIGHT
        // moves focus into the guide.
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        return main;
    }

    /** Chooses the last ended programme of the row; the service answers the availability check it is sent. */
    private View checkPast(MainAppActivity main, int row) {
        ViewGroup programs = ((ViewGroup) main.findViewById(R.id.guide_rows)).getChildAt(row).findViewById(R.id.guide_programs);
        View onAir = item(main, row, true);
        // The child just before the on-air cell is the last ended programme; the next line checks
        // that it is not marked on air.
        View past = programs.getChildAt(programs.indexOfChild(onAir) - 1);
        assertFalse(past.isActivated());
        past.requestFocus();
        // Empties Robolectric's list of started services, so the next one taken is the check this
        // click sends.
        while (shadowOf(main).getNextStartedService() != null) {
            // Drops the services started before (the channel service by MainAppFragment).
        }
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent check = shadowOf(main).getNextStartedService();
        // The first option in the sent intent names the availability check.
        assertEquals("check_avaiable_flag_now", check.getStringArrayListExtra("WebServiceOption").get(0));
        // The toast count is taken before the check, so only a toast raised by this check ends the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        service.onStartCommand(check, 0, 2);
        // Either answer ends the wait: a new toast for a refusal, or a pending activity for
        // catch-up.
        assertTrue(TestHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts || shadowOf(main).peekNextStartedActivity() != null, 10000));
        return past;
    }

    /**
     * Returns the first cell in the row whose activated state equals onAir, or null if there is
     * none.
     */
    private static View item(Activity activity, int row, boolean onAir) {
        ViewGroup programs = ((ViewGroup) activity.findViewById(R.id.guide_rows)).getChildAt(row).findViewById(R.id.guide_programs);
        for (int i = 0; i < programs.getChildCount(); i++) {
            if (programs.getChildAt(i).isActivated() == onAir) return programs.getChildAt(i);
        }
        return null;
    }

    /** A programme cell shows its time, then its title. */
    private static String title(View item) {
        // The part after the first line break is the title.
        return ((TextView) item).getText().toString().split("\n")[1];
    }

    private String onAirTitle(String channelId) {
        // The cursor is closed by try-with-resources; the result is null when no programme is on
        // air.
        try (Cursor c = new EpgDataHelper().GetCurrentEpisodeFromEpgTable(app, channelId)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("nam_epg_th")) : null;
        }
    }

    private String epgTitle(long epgId) {
        // Looks up the programme's row by its id_epg and returns the title stored in nam_epg_th.
        try (Cursor c = app.getContentResolver().query(VideoEntry.EPG_CONTENT_URI, null, "id_epg = ?", new String[]{"" + epgId}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("nam_epg_th")) : null;
        }
    }

    /** The digits the keypad shows, or null while it is not shown. */
    private static String keypadText(Activity activity) {
        TextView number = activity.findViewById(R.id.keypad_channel_number);
        // Returns null both when the view is missing and when it is hidden, so the tests can treat
        // a hidden keypad as absent.
        return number != null && number.isShown() ? number.getText().toString() : null;
    }
}
