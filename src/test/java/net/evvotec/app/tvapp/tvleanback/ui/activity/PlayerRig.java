package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewRootImpl;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.VideoSupportFragment;

import com.google.android.exoplayer2.SimpleExoPlayer;

import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The player tests' part of the host, beyond TestHost: decoders that take the stream's buffers and
 * profile, a TV out of touch mode, a video surface, remote keys through the view root, a paid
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
        // A TV is driven by its remote, never in touch mode, so focus moves with the keys.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ShadowMediaCodecList.reset();
        addDecoder("c2.test.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel42);
        addDecoder("c2.test.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                CodecProfileLevel.AACObjectLC, 0);
        MainApplication.clearAllChFav();
        MainApplication.clearAllChRec();
        MainApplication.setPlayFromgetPlayFromCatagory(0);
        MainApplication.setMoveFavoriteCardState(0);
        MainApplication.setToggleFavoriteCardState(0);
    }

    /** A decoder of the shadow device: its profile and level, and buffers that hold a whole sample. */
    private static void addDecoder(String name, MediaFormat format, int profile, int level) {
        CodecProfileLevel pl = new CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setProfileLevels(new CodecProfileLevel[] {pl});
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** A linked, paid member, and the pay-TV token the stand-in billing service issues. */
    static void member() {
        MainScreen.member(UID, 2);
        StandInServer.setPayTvToken("token-i8", System.currentTimeMillis() / 1000 + 3600);
    }

    /** The main screen with the stand-in server's channels, and nothing it opened on top. */
    static MainAppActivity mainScreen(boolean member) {
        MainAppActivity main = MainScreen.open(member).activity;
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens the main screen opened (subscribe prompt) are not under test here
        }
        return main;
    }

    /** Stops the work the channel service keeps doing in the background. */
    static void tearDown() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals("FetchDigialLifeService")) {
                ((HandlerThread) t).quit();
            }
        }
    }

    /** What the system does when the video view's surface is ready (Robolectric never does it). */
    static void giveSurface(VideoSupportFragment fragment) {
        SurfaceView view = fragment.getSurfaceView();
        SurfaceHolder real = view.getHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(PlayerRig.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (o, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(real, args));
        ShadowSurfaceView shadow = Shadow.extract(view);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    /**
     * A remote key press, delivered as the system does, through the window's view root (which also
     * moves the focus); a long press repeats the key down as a held key does.
     */
    static void key(android.app.Activity activity, int code, boolean longPress) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        long down = SystemClock.uptimeMillis();
        for (int repeat = 0; repeat <= (longPress ? 5 : 0); repeat++) {
            root.dispatchInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat));
            shadowOf(Looper.getMainLooper()).idle();
        }
        root.dispatchInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        TestHost.idleUntil(() -> false, 300);
    }

    static void key(android.app.Activity activity, int code) {
        key(activity, code, false);
    }

    /** The player of a playback fragment, to see what it plays. */
    static SimpleExoPlayer player(Fragment fragment) {
        try {
            Field field = fragment.getClass().getDeclaredField("mPlayer");
            field.setAccessible(true);
            return (SimpleExoPlayer) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
