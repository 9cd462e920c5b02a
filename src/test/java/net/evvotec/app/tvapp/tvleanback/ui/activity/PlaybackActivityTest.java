/*
 * Robolectric tests of the live playback screen. watch() links a member, tunes a channel from the
 * main screen and opens the started PlaybackActivity with a video surface, then waits until the
 * player glue plays. Tests read the overlay texts, the current_video stored in the default
 * PowerPreference file, and the player's media URI. They check programme info, a viewer who may
 * not watch, the dialog after a token change, channel steps by remote keys and by source row, and
 * the switch between time-shift and live. current_video is the shared state most checks read as
 * the channel now playing.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.preference.PowerPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.PlaybackFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlaybackActivityTest {
    /**
     * PlayerRig.rule() supplies the per-test setup and teardown as a JUnit ExternalResource.
     */
    @Rule
    public final ExternalResource rig = PlayerRig.rule();

    private static String text(PlaybackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PlaybackFragment fragment(PlaybackActivity a) {
        return (PlaybackFragment) a.getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment);
    }

    /** The screen the main screen opened, with its video surface. */
    private static PlaybackActivity open(Intent intent) {
        // Window focus is given after setup, and then a surface, so the player has something to
        // render onto.
        PlaybackActivity a = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().windowFocusChanged(true).get();
        PlayerRig.giveSurface(fragment(a));
        return a;
    }

    /** A member's live screen on the channel, playing. */
    private static PlaybackActivity watch(String channel) {
        PlayerRig.member();
        PlayerRig.mainScreen(true).tuneToChannel(channel, false);
        PlaybackActivity a = open(shadowOf(PlayerRig.app()).getNextStartedActivity());
        // Up to 20 s for the stream to reach the playing state before the test goes on.
        assertTrue(TestHost.idleUntil(() -> fragment(a).DltvGetVideoPlayerGlue().isPlaying(), 20000));
        return a;
    }

    private static long playing() {
        return PowerPreference.getDefaultFile().getObject("current_video", Video.class, null).id;
    }

    /** A key of the live screen, and the channel it tunes. */
    private static void step(PlaybackActivity a, int key, long channel) {
        // The stored channel is checked right after the key, with no wait.
        TestHost.key(a, key);
        assertEquals(channel, playing());
    }

    private static List<String> programmeNames(int channel) throws IOException {
        List<String> names = new ArrayList<>();
        // Collects the first element of each programme entry, the name, for every channel in the
        // fixture whose id_channel matches.
        try (Reader r = new FileReader("stubs/data/channels.json")) {
            for (JsonElement ch : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject o = ch.getAsJsonObject();
                if (o.get("id_channel").getAsInt() == channel) {
                    for (JsonElement p : o.getAsJsonArray("programmes")) names.add(p.getAsJsonArray().get(0).getAsString());
                }
            }
        }
        return names;
    }

    @Test
    public void memberWatchesTheChannelWithItsOverlay() throws IOException {
        SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
        // Formatted before opening, so the clock check accepts either this minute or the one after
        // the wait, in case the minute rolls over.
        String opened = minute.format(new Date());
        PlaybackActivity a = watch("1");

        // The quality label reads "64p" only once the stream is up, hence the wait.
        assertTrue(TestHost.idleUntil(() -> text(a, R.id.video_quality_txt).equals("64p"), 20000));
        List<String> names = programmeNames(1);
        assertTrue(names.contains(text(a, R.id.current_program)));
        assertTrue(names.contains(text(a, R.id.next_program)));
        assertNotEquals(text(a, R.id.current_program), text(a, R.id.next_program));
        assertTrue(text(a, R.id.current_prog_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        String shown = text(a, R.id.current_local_time);
        assertTrue(shown.equals(opened) || shown.equals(minute.format(new Date())));
        assertNotNull(((ImageView) a.findViewById(R.id.ch_logo)).getDrawable());
    }

    @Test
    public void notAllowedSeesTheOverlayWithoutStream() throws IOException {
        MainAppActivity main = PlayerRig.mainScreen(false);
        // The main screen does not open playback for a viewer who is not allowed, so the test
        // stores playlist position 1 and opens the screen itself.
        Video video = PlayerRig.app().GetMainAppPlayList().getCurrentPosition(1);
        PowerPreference.getDefaultFile().put("current_video", video);
        PlaybackActivity a = open(new Intent(main, PlaybackActivity.class).putExtra("Video", video));

        assertTrue(TestHost.idleUntil(() -> !text(a, R.id.current_program).isEmpty(), 5000));
        assertTrue(programmeNames((int) video.id).contains(text(a, R.id.current_program)));
        // Two idle seconds give the player time to prepare; it must stay unprepared, with the
        // quality label still empty.
        TestHost.idleUntil(() -> false, 2000);
        assertFalse(fragment(a).DltvGetVideoPlayerGlue().isPrepared());
        assertEquals("", text(a, R.id.video_quality_txt));
    }

    @Test
    public void revokedTokenShowsTheUnauthorisedDialog() {
        watch("2");

        // Expiry is in seconds, one hour ahead. After the token changes, the screen must start
        // StatusMessageActivity with the unauthorised message within 30 s.
        StandInServer.setPayTvToken("token-next", System.currentTimeMillis() / 1000 + 3600);
        Intent[] dialog = new Intent[1];
        assertTrue(TestHost.idleUntil(() -> (dialog[0] = shadowOf(PlayerRig.app()).getNextStartedActivity()) != null, 30000));
        assertEquals(StatusMessageActivity.class.getName(), dialog[0].getComponent().getClassName());
        assertEquals(R.string.server_unauthorized_or_forbidden_error, dialog[0].getIntExtra("msg", 0));
    }

    @Test
    public void remoteKeysOnTheLiveScreen() {
        PlaybackActivity a = watch("1");
        // The app's playlist sets the ring order, and channel 1 is its first entry.
        List<Video> list = PlayerRig.app().GetMainAppPlayList().getPlayList();
        assertEquals(1, list.get(0).id);

        step(a, KeyEvent.KEYCODE_DPAD_RIGHT, list.get(1).id);
        step(a, KeyEvent.KEYCODE_CHANNEL_UP, list.get(2).id);
        step(a, KeyEvent.KEYCODE_DPAD_LEFT, list.get(1).id);
        // The first channel-down returns from list[1] to list[0] unchecked; the second wraps round
        // to the last entry.
        TestHost.key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
        step(a, KeyEvent.KEYCODE_CHANNEL_DOWN, list.get(list.size() - 1).id);
        assertTrue(TestHost.idleUntil(() -> fragment(a).DltvGetVideoPlayerGlue().isPlaying(), 10000));

        // A digit tunes channel id 3; this is checked with a wait rather than step().
        TestHost.key(a, KeyEvent.KEYCODE_3);
        assertTrue(TestHost.idleUntil(() -> playing() == 3, 5000));

        // Down shows the recommend panel with its fragment; back hides it as INVISIBLE and does
        // not finish the screen.
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommend_video).getVisibility());
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.recommend_video));
        TestHost.key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recommend_video).getVisibility());
        assertFalse(a.isFinishing());

        // the main screen empties the channel list while it reloads it
        PlayerRig.app().GetMainAppPlayList().clear();
        // With the list empty, a step shows the channel-updating toast, whose text is in the
        // custom view's toast_text.
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(a.getString(R.string.toast_message_channel_updating),
                ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
    }

    private static String uri(PlaybackActivity a) {
        return PlayerRig.player(fragment(a)).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** A rewind ten minutes back plays the channel's time-shift with the token; live plays live again. */
    @Test
    public void rewindPlaysTheTimeShiftAndLiveReturns() throws ReflectiveOperationException {
        PlaybackActivity a = watch("1");
        // The listener is a private field, read by reflection so the test can call rewind and live
        // directly.
        Field field = PlaybackFragment.class.getDeclaredField("mTimeShiftActionListener");
        field.setAccessible(true);
        PlaybackFragment.TimeShiftActionListener timeShift = (PlaybackFragment.TimeShiftActionListener) field.get(fragment(a));

        // Asks for ten minutes (600000 ms) less than DEFAULT_TIME_SHIFT_TIME. Exactly one
        // time-shift request must follow, and its URI carries the token.
        timeShift.onDltvRewind(PlaybackFragment.DEFAULT_TIME_SHIFT_TIME - 600000);
        assertTrue(TestHost.idleUntil(() -> uri(a).contains("action=timeshift"), 10000));
        assertEquals(1, StandInServer.timeShiftRequests().size());
        assertTrue(uri(a), uri(a).contains("&token=token-i8&"));
        TestHost.idleUntil(() -> false, 500);

        timeShift.onDltvLive();
        assertTrue(TestHost.idleUntil(() -> uri(a).contains("action=live"), 10000));
    }

    @Test
    public void channelStepFollowsTheRowPlaybackCameFrom() {
        PlaybackActivity a = watch("2");

        // favourites row: only favourites, round the ring
        MainApplication.addChToFavData(2);
        MainApplication.addChToFavData(4);
        MainApplication.setPlayFromCatagory(1);
        step(a, KeyEvent.KEYCODE_DPAD_RIGHT, 4);
        step(a, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        step(a, KeyEvent.KEYCODE_DPAD_LEFT, 4);

        // recommended row: the recommended ring's order, not the list's
        MainApplication.clearAllChRec();
        // Recommended ring 4, 1, 3 with source 2: from 4, up goes to 1, then 3, then wraps to 4,
        // and down goes back to 3.
        for (long id : new long[] {4, 1, 3}) MainApplication.addChToRecData(id);
        MainApplication.setPlayFromCatagory(2);
        step(a, KeyEvent.KEYCODE_CHANNEL_UP, 1);
        step(a, KeyEvent.KEYCODE_CHANNEL_UP, 3);
        step(a, KeyEvent.KEYCODE_CHANNEL_UP, 4);
        step(a, KeyEvent.KEYCODE_CHANNEL_DOWN, 3);

        // favourites row with no favourite left: every channel again
        MainApplication.clearAllChFav();
        // With no favourites, right from 3 steps over every channel to 4, and the source falls
        // back to 0.
        MainApplication.setPlayFromCatagory(1);
        step(a, KeyEvent.KEYCODE_DPAD_RIGHT, 4);
        assertEquals(0, MainApplication.getPlayFromCatagory());
    }
}
