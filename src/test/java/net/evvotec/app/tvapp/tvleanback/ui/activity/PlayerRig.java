package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.VideoSupportFragment;

import com.google.android.exoplayer2.SimpleExoPlayer;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The player tests' part of the host, beyond TestHost: the video surface given to a fragment, a paid
 * member with a pay-TV token, and the main screen below the player.
 */
final class PlayerRig {
    static final String UID = "uid-i8";

    private PlayerRig() {
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The rig around each test: set up before, the channel service stopped after. */
    static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    static void setUp() {
        TestHost.setUp();
        // MainApplication's static state can carry over from the previous test, so favourites,
        // recents and card states are reset first.
        MainApplication.clearAllChFav();
        MainApplication.clearAllChRec();
        MainApplication.setPlayFromCatagory(0);
        MainApplication.setMoveFavoriteCardState(0);
        MainApplication.setToggleFavoriteCardState(0);
    }

    /** A linked, paid member, and the pay-TV token the stand-in billing service issues. */
    static void member() {
        MainScreen.member(UID, 2);
        // The expiry is in seconds since the epoch: one hour from now.
        StandInServer.setPayTvToken("token-i8", System.currentTimeMillis() / 1000 + 3600);
    }

    /** The main screen with the stand-in server's channels, and nothing it opened on top. */
    static MainAppActivity mainScreen(boolean member) {
        MainAppActivity main = MainScreen.open(member).activity;
        // Drains every started intent, so a test's later getNextStartedActivity sees only what it
        // opened itself.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens the main screen opened (subscribe prompt) are not under test here
        }
        return main;
    }

    /** Stops the work the channel service keeps doing in the background. */
    static void tearDown() {
        // The service's handler thread is found only by this exact name. If the name differs,
        // nothing is stopped and its work runs into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals("FetchDigialLifeService")) {
                ((HandlerThread) t).quit();
            }
        }
    }

    /** What the system does when the video view's surface is ready. */
    static void giveSurface(VideoSupportFragment fragment) {
        TestHost.giveSurface(fragment.getSurfaceView());
    }

    /** The player of a playback fragment, to see what it plays. */
    static SimpleExoPlayer player(Fragment fragment) {
        try {
            // Reads the private field mPlayer. If the field is renamed, every test using this
            // fails with an AssertionError.
            Field field = fragment.getClass().getDeclaredField("mPlayer");
            field.setAccessible(true);
            return (SimpleExoPlayer) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
