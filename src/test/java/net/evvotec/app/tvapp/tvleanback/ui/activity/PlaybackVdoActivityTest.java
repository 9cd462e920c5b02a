/*
 * Robolectric tests of the catch-up player screen. The first test opens PlaybackVdoActivity from
 * the first catch-up card of channel "2" and waits for ExoPlayer to be ready. It then drives the
 * control bar with D-pad keys, as a viewer would, and reads the time-shift requests that
 * StandInServer records. The 14-digit GMT start of each request becomes an offset from the
 * programme start. The second test calls DltvLeanbackPlayerVdoAdapter directly, with a listener
 * that logs each callback, and checks the logged order.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.preference.PowerPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.data.EpgDataHelper;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.player.adapter.DltvLeanbackPlayerVdoAdapter;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.PlaybackFragmentVdo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlaybackVdoActivityTest {
    /**
     * PlayerRig.setUp runs before each test and tearDown after it, which quits the background
     * "FetchDigialLifeService" HandlerThread.
     */
    @Rule
    public final ExternalResource rig = PlayerRig.rule();

    private static PlaybackFragmentVdo fragment(PlaybackVdoActivity a) {
        return (PlaybackFragmentVdo) a.getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment);
    }

    /**
     * The zone is fixed to GMT, so the stamps give the same millis on any JVM. For example, a stop
     * stamp 1 h 30 min after the start stamp differs from it by 5,400,000. A parse failure becomes
     * an AssertionError, so callers need no checked exception.
     */
    private static long gmt(String time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(time).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a new time-shift request and gives its start, as ms after the programme start. */
    private static long nextTimeShift(int before, long programmeStart) {
        // Fails the test unless a request beyond the first `before` ones is recorded within the
        // wait. Only the newest request is read; a start stamp 30 s after the programme start
        // returns 30000.
        assertTrue(TestHost.idleUntil(() -> StandInServer.timeShiftRequests().size() > before, 10000));
        List<Map<String, String>> requests = StandInServer.timeShiftRequests();
        Map<String, String> last = requests.get(requests.size() - 1);
        assertEquals("2", last.get("channel"));
        return gmt(last.get("start")) - programmeStart;
    }

    /**
     * The play/pause button's label changes with the player's state, so click accepts either
     * label.
     */
    private static final int[] PLAY_PAUSE = {androidx.leanback.R.string.lb_playback_controls_play, androidx.leanback.R.string.lb_playback_controls_pause};

    /**
     * findFocus gives null when nothing in the window holds focus, and click treats that as "not
     * on a button yet".
     */
    private static CharSequence focused(PlaybackVdoActivity a) {
        View v = a.getWindow().getDecorView().findFocus();
        return v == null ? null : v.getContentDescription();
    }

    /**
     * Clicks a button of the control bar as a viewer does: shows the controls if they are hidden,
     * goes up from the seek bar to the buttons, then along them to the one labelled so.
     */
    private static void click(PlaybackVdoActivity a, int... labels) {
        List<String> wanted = new ArrayList<>();
        for (int label : labels) wanted.add(a.getString(label));
        // The first UP only brings the hidden controls overlay into view.
        if (!fragment(a).isControlsOverlayVisible()) TestHost.key(a, KeyEvent.KEYCODE_DPAD_UP);
        // A second UP is sent only when no view has focus after the first.
        if (focused(a) == null) TestHost.key(a, KeyEvent.KEYCODE_DPAD_UP);
        if (!wanted.contains(String.valueOf(focused(a)))) {
            // Two LEFTs, then at most two RIGHTs, so the wanted button must be reachable within
            // two steps right of where the LEFTs end. Otherwise the assertion below fails before
            // anything is pressed.
            TestHost.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
            TestHost.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
            for (int i = 0; i < 2 && !wanted.contains(String.valueOf(focused(a))); i++) TestHost.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertTrue(wanted.contains(String.valueOf(focused(a))));
        // CENTER presses the focused button.
        TestHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void catchUpPlaysAndSeeksThroughTimeShiftRequests() {
        PlayerRig.member();
        MainAppActivity main = PlayerRig.mainScreen(true);
        // a programme of the catch-up row, as that row opens it
        assertTrue(TestHost.idleUntil(() -> !new EpgDataHelper().GetEpgDbForLive(main, "2", 1).isEmpty(), 20000));
        VideoCard card = (VideoCard) new EpgDataHelper().GetEpgDbForLive(main, "2", 1).get(0);
        Video video = new Video.VideoBuilder().id(card.getId()).title(card.getTitle()).category(card.getExtraText())
                .description(card.getDescription()).videoUrl(card.getVideoSource()).bgImageUrl(card.getBackground())
                .cardImageUrl(card.getImageUrl()).studio(card.getStudio()).build();
        // Both stamps are 14 digits in the catch-up URL. The start stamp is the base for every
        // offset below, and stop minus start is the expected duration.
        Matcher m = Pattern.compile("start=(\\d{14})&stop=(\\d{14})").matcher(video.videoUrl);
        assertTrue(m.find());
        long start = gmt(m.group(1));
        Intent intent = new Intent(main, PlaybackVdoActivity.class).putExtra("Video", video)
                .putParcelableArrayListExtra("playlist", new ArrayList<>(PlayerRig.app().GetMainAppPlayList().getPlayList()));
        // setup() runs the activity through create, start and resume. windowFocusChanged(true)
        // gives the window focus, as a shown activity has.
        PlaybackVdoActivity a = Robolectric.buildActivity(PlaybackVdoActivity.class, intent).setup().windowFocusChanged(true).get();
        // Hands the fragment's SurfaceView a surface, as the system would once the view is laid
        // out.
        PlayerRig.giveSurface(fragment(a));

        assertTrue(TestHost.idleUntil(() -> PlayerRig.player(fragment(a)).getPlaybackState() == Player.STATE_READY, 15000));
        // Before any time shift, the player plays the card's own URL.
        assertEquals(video.videoUrl, PlayerRig.player(fragment(a)).getCurrentMediaItem().playbackProperties.uri.toString());
        PlaybackControlsRow row = (PlaybackControlsRow) ((ArrayObjectAdapter) fragment(a).getAdapter()).get(0);
        // The controls row's duration equals stop minus start; a 90-minute programme gives
        // 5,400,000.
        assertEquals(gmt(m.group(2)) - start, row.getDuration());

        // pause, then play: the recorder is asked for the programme from where it was paused
        click(a, PLAY_PAUSE);
        assertFalse(PlayerRig.player(fragment(a)).getPlayWhenReady());
        // Pausing alone sends no time-shift request.
        assertEquals(0, StandInServer.timeShiftRequests().size());
        click(a, PLAY_PAUSE);
        // Resuming asks for the programme from the pause point. Little has played by then, so the
        // offset must fall in the first 10 s.
        long resumed = nextTimeShift(0, start);
        assertTrue(resumed >= 0 && resumed < 10000);
        assertTrue(TestHost.idleUntil(() -> PlayerRig.player(fragment(a)).getCurrentMediaItem().playbackProperties.uri.toString()
                .contains("action=timeshift&channel=TCCH2"), 5000));

        // fast-forward, then rewind: 30 seconds on, 30 seconds back
        int n = StandInServer.timeShiftRequests().size();
        click(a, androidx.leanback.R.string.lb_playback_controls_fast_forward);
        long forward = nextTimeShift(n, start);
        // The lower bound is 30 s ahead of the resume point. The upper bound allows up to 15 s
        // more for playback between the two requests.
        assertTrue(forward >= resumed + 30000 && forward < resumed + 45000);
        // A condition that never holds just idles the looper for 1.5 s, letting playback move on
        // before the rewind.
        TestHost.idleUntil(() -> false, 1500);
        n = StandInServer.timeShiftRequests().size();
        click(a, androidx.leanback.R.string.lb_playback_controls_rewind);
        long back = nextTimeShift(n, start);
        // Rewind asks for a point 30 s back. Time played since the fast-forward may push it up to
        // 15 s later.
        assertTrue(back >= forward - 30000 && back < forward - 15000);

        // a channel number leaves catch-up for that live channel
        TestHost.key(a, KeyEvent.KEYCODE_3);
        // The one-element array lets the lambda keep the intent it takes. getNextStartedActivity
        // removes each intent it returns.
        Intent[] live = new Intent[1];
        assertTrue(TestHost.idleUntil(() -> (live[0] = shadowOf(PlayerRig.app()).getNextStartedActivity()) != null, 5000));
        assertEquals(PlaybackActivity.class.getName(), live[0].getComponent().getClassName());
        // Channel key 3 leaves catch-up: the live PlaybackActivity starts and the stored current
        // video becomes channel 3.
        assertEquals(3, PowerPreference.getDefaultFile().getObject("current_video", Video.class, null).id);
    }

    @Test
    public void catchUpTimesGiveTheLengthAndTheSeekRules() throws InterruptedException {
        // Collects one entry per listener callback, in call order, for the final comparison.
        List<String> heard = new ArrayList<>();
        DltvLeanbackPlayerVdoAdapter.OnActionTimeShiftVdoClickedListener listener = new DltvLeanbackPlayerVdoAdapter.OnActionTimeShiftVdoClickedListener() {
            public void onDltvToggleTimeShift() {
                heard.add("toggle");
            }

            public void onDltvRewind(long position) {
                heard.add("rewind " + position);
            }

            public void onDltvResumeTimeShift() {
                heard.add("resume");
            }

            public void onDltvLive(boolean resumeDirect) {
                heard.add("live " + resumeDirect);
            }
        };
        // A bare player with no media; the adapter only needs it as the player to drive.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(PlayerRig.app()).build();
        // a programme across midnight, its times as the catch-up URL carries them
        DltvLeanbackPlayerVdoAdapter adapter = new DltvLeanbackPlayerVdoAdapter(PlayerRig.app(), player, 16, "20261212233000", "20261213010000", listener);
        assertEquals(90 * 60000L, adapter.getDuration());

        // while playing, a seek counts on from the new position, not from the last play
        Thread.sleep(400);
        adapter.seekTo(600000);
        assertTrue(adapter.getCurrentPosition() < 600000 + 200);
        adapter.seekTo(0);
        adapter.seekTo(90 * 60000L);
        adapter.seekTo(90 * 60000L + 1);
        adapter.pause();
        adapter.play();
        // The expected list follows the calls in order. seekTo(600000) gives "rewind 600000",
        // seekTo(0) and seekTo(duration) each give "live true", and one ms past the duration gives
        // "live false". pause then gives "toggle" and play gives "resume".
        assertEquals(List.of("rewind 600000", "live true", "live true", "live false", "toggle", "resume"), heard);
        player.release();
    }
}
