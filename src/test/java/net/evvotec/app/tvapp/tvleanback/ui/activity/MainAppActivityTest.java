/*
 * Robolectric tests run the splash into the main leanback screen through the MainScreen helper,
 * then check what the screen shows and starts. They cover the date, clock and version, the search
 * orb, the exit dialog on back, and the three header pages. They also cover the live rows built
 * from a seeded channel feed, and what a channel click does for a paid member, for a device linked
 * to no member, and for a member over the device limit. Favourites live in MainApplication across
 * tests and shape the row order, so setUp resets the test host and clears them first.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.preference.PowerPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.LiveChannelBarRowFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.EPGFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.SettingsLooxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The qualifiers give every test a landscape television configuration of 960 by 540 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainAppActivityTest {
    @Before
    public void setUp() {
        TestHost.setUp();
        // Without this, favourites added by one test would add a favourite row to the next test's
        // main screen.
        MainApplication.clearAllChFav();
    }

    @Test
    public void mainScreenShowsPagesDateClockVersionSearchAndExitDialog() {
        // Captured before the screen opens, so the expected date and HH:mm normally fall in the
        // same minute as the screen's creation.
        Date before = new Date();
        MainScreen s = MainScreen.open(false);
        // open(false) keeps the intent of the service the screen started; its first
        // WebServiceOption names the request made.
        assertEquals("dltv_master_ip", s.serviceIntent.getStringArrayListExtra("WebServiceOption").get(0));

        // the date and clock of the screen's creation (the clock next moves 30 s later)
        assertEquals(new SimpleDateFormat("EEEE dd MMM yy").format(before), text(s, R.id.tvDateMonthYear));
        assertEquals(new SimpleDateFormat("HH:mm").format(before), text(s, R.id.tvClockTime));
        assertEquals("V0.6.1", text(s, R.id.versionName));

        // The search orb sits in leanback's title view; a click must start SearchActivity within
        // one second.
        View orb = s.fragment.getTitleViewAdapter().getSearchAffordanceView();
        assertEquals(View.VISIBLE, orb.getVisibility());
        orb.performClick();
        assertNotNull(MainScreen.nextActivity(SearchActivity.class, 1000));

        // Back is sent as a down then up pair; the screen answers by starting
        // StatusMessageActivity with the exit dialog and message.
        s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent exit = MainScreen.nextActivity(StatusMessageActivity.class, 1000);
        assertEquals("exit_app", exit.getStringExtra("dialog"));
        assertEquals(R.string.status_message_exit_app, exit.getIntExtra("msg", -1));

        // Hiding the headers without animation hides the orb too, and the version name goes GONE,
        // so the version shows only beside the headers.
        s.fragment.startHeadersTransition(false);
        assertTrue(TestHost.idleUntil(() -> !s.fragment.isShowingHeaders(), 3000));
        assertTrue(orb.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, s.activity.findViewById(R.id.versionName).getVisibility());

        // Selecting each header in turn must swap the main fragment to the page class at the same
        // index, within three seconds each.
        ObjectAdapter headers = s.fragment.getAdapter();
        assertEquals(3, headers.size());
        String[] names = {"ทีวีสด", "ผังรายการ", "ตั้งค่า"};
        Class<?>[] pages = {LiveChannelBarRowFragment.class, EPGFragment.class, SettingsLooxFragment.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((Row) headers.get(i)).getHeaderItem().getName());
            s.fragment.setSelectedPosition(i);
            // A copy of i the lambda can capture, since the loop variable changes.
            int page = i;
            assertTrue(pages[i].getSimpleName(), TestHost.idleUntil(() -> pages[page].isInstance(s.fragment.getMainFragment()), 3000));
        }
    }

    /** Once the main screen is closed, its clock stops and it asks the service to resend ratings no more. */
    @Test
    public void closedMainScreenStopsItsClockAndRatingResend() {
        // The controller is kept so the test can pause, stop and destroy the screen itself.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainAppActivity> main = Robolectric.buildActivity(MainAppActivity.class,
                MainScreen.nextActivity(MainAppActivity.class, 10000)).setup();
        TextView clock = main.get().findViewById(R.id.tvClockTime);
        main.pause().stop().destroy();
        // Blanking the clock after destroy makes any later tick show up as a time in the text.
        clock.setText("");
        MainApplication.setPlayerStarted(true);
        // Drains the services started while the screen was open, so the loop below sees only later
        // ones.
        while (shadowOf(MainScreen.app()).getNextStartedService() != null) {
            // what the screen started while it was open
        }

        // Six minutes of main-looper time span many 30-second clock ticks; the player flag is
        // reset afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        MainApplication.setPlayerStarted(false);
        assertEquals("", clock.getText().toString());
        Intent started;
        // Every service started in those minutes must carry a first WebServiceOption other than
        // rating_log_resend_immediately.
        while ((started = shadowOf(MainScreen.app()).getNextStartedService()) != null) {
            assertNotEquals("rating_log_resend_immediately", started.getStringArrayListExtra("WebServiceOption").get(0));
        }
    }

    /**
     * Parses the Firebase sample as UTF-8 JSON, so a test can change it before seeding.
     */
    private static JsonObject sample() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(TestHost.FIREBASE_SAMPLE)), "UTF-8")).getAsJsonObject();
    }

    private static String text(MainScreen s, int id) {
        return ((TextView) s.activity.findViewById(id)).getText().toString();
    }

    /**
     * Display numbers in another order than the feed's; favourites 5 then 2; the sample's ad slot
     * is screen order 3 of program type 99. Favourites come first (an ad slot on top, the newest
     * first); the recommended type (99, every channel) in feed order with the ad before the third
     * and the sponsor channel (pin 1) moved to its channel order 3; all channels by display number
     * with the ad before channel id 3; then the other types in the fixed order 15, 7, 9, 11, 5, 8.
     */
    @Test
    public void livePageBuildsFavouriteTypeAndAllChannelRows() throws IOException {
        JsonObject fb = sample();
        JsonObject numbers = fb.getAsJsonObject("firestore").getAsJsonObject("global_channel_display_number");
        // Indexed by channel id, with slot 0 unused: id 1 gets number 4, id 2 gets 6, id 3 gets 1,
        // and so on. The expected titles start with these numbers. Favourites newest first are ids
        // 2 then 5, giving "6)" then "2)". The all-channels row runs by number, from 1 to 6, and
        // its ad comes first because id 3 holds number 1.
        int[] no = {0, 4, 6, 1, 3, 2, 5};
        for (int id = 1; id <= 6; id++) numbers.getAsJsonObject("" + id).addProperty("no", no[id]);
        TestHost.seedFirebase(fb.toString());
        MainApplication.addChToFavData(5);
        MainApplication.addChToFavData(2);
        // Paid member with concurrency 1; open(true) waits for allow_to_view before the service
        // runs, so the feed carries the member's groups.
        MainScreen.member("member-rows", 1);
        MainScreen s = MainScreen.open(true);

        String[][] expected = {
                {"ช่องรายการที่ชอบ", "AD|6) Kids Fun|2) Movie Max"},
                {"แนะนำ", "4) News 24|6) Kids Fun|1) Sport Plus|AD|3) Discovery Docs|2) Movie Max|5) Series Gold"},
                {"ช่องรายการทั้งหมด", "AD|1) Sport Plus|2) Movie Max|3) Discovery Docs|4) News 24|5) Series Gold|6) Kids Fun"},
                {"Entertainment", "3) Discovery Docs|2) Movie Max|5) Series Gold"},
                {"News", "4) News 24"},
                {"Sports", "1) Sport Plus"},
                {"Kids", "6) Kids Fun"},
                {"Documentary", "3) Discovery Docs"},
                {"Series", "5) Series Gold"}};
        // Waits up to five seconds for exactly nine rows.
        assertTrue(TestHost.idleUntil(() -> s.rows().size() == expected.length, 5000));
        for (int i = 0; i < expected.length; i++) {
            ListRow row = (ListRow) s.rows().get(i);
            assertEquals(expected[i][0], row.getHeaderItem().getName());
            // The header is the failure message, so a mismatch names the row.
            assertEquals(expected[i][0], expected[i][1], MainScreen.titles(row));
        }
    }

    /** A paid member clicks channel 3 in the "all channels" row. */
    @Test
    public void clickingAChannelAsAMemberSavesAndPlaysIt() {
        MainScreen.member("member-play", 1);
        MainScreen s = MainScreen.open(true);
        MainScreen.click(s.live(), 1, 3);   // all channels: 1, 2, ad, 3
        Intent play = MainScreen.nextActivity(PlaybackActivity.class, 1000);
        assertNotNull(play);
        // The played Video must be channel 3 with a stream URL ending in its channel code. The
        // same id must also be stored as current_video.
        Video video = play.getParcelableExtra("Video");
        assertEquals(3, video.id);
        assertTrue(video.videoUrl.endsWith("channel=TCCH3"));
        assertEquals(3, PowerPreference.getDefaultFile().getObject("current_video", Video.class, null).id);
    }

    /** The sample device is linked to no member, so it may not view. */
    @Test
    public void aDeviceNotLinkedPlaysNothing() {
        // Without a member, open does not wait for allow_to_view; a click must start no playback
        // within 500 ms and store no current video.
        MainScreen s = MainScreen.open(false);
        MainScreen.click(s.live(), 1, 0);
        assertNull(MainScreen.nextActivity(PlaybackActivity.class, 500));
        assertNull(PowerPreference.getDefaultFile().getObject("current_video", Video.class, null));
    }

    /** The member may play on one device at once and another of their devices is playing. */
    @Test
    public void pastTheDeviceLimitTheMoreDevicesDialogShows() throws IOException {
        JsonObject fb = sample();
        // Another device of the same member is marked online and playing, stamped with the current
        // time. With a max_concurrent of 1, this fills the member's allowance.
        fb.getAsJsonObject("database").add("user_online", JsonParser.parseString("{\"member-limit\":{\"other-device\":"
                + "{\"online\":true,\"playing\":true,\"timestamp\":" + System.currentTimeMillis() + "}}}"));
        TestHost.seedFirebase(fb.toString());
        MainScreen.member("member-limit", 1);
        MainScreen s = MainScreen.open(true);
        MainScreen.click(s.live(), 1, 0);
        Intent dialog = MainScreen.nextActivity(StatusMessageActivity.class, 1000);
        assertEquals("more_device", dialog.getStringExtra("dialog"));
        assertEquals(R.string.status_message_more_device_running, dialog.getIntExtra("msg", -1));
        // The dialog is already up, so a short wait is enough to show that no playback follows.
        assertNull(MainScreen.nextActivity(PlaybackActivity.class, 200));
    }
}
