package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;

import org.robolectric.Robolectric;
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
import java.util.List;

/**
 * The player tests' part of the host, beyond TestHost: decoders that take the stream's buffers and
 * profile, Retrofit answers on the main thread as on a device, a video surface, a paid member, the
 * main screen with its channels, and remote keys.
 */
final class PlayerRig {
    static final String UID = "uid-i8";

    private PlayerRig() {
    }

    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    static void setUp() {
        TestHost.setUp();
        // On a device Retrofit hands its answers to the main thread; it decides so once, by the VM name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    /** The stand-in billing service's part for a linked, paid member, and a pay-TV token. */
    static void member() {
        String uuid = FirebaseManager.getInstance().getUUIDString();
        StandInServer.setDeviceInfo(uuid, "{\"id_firebase_uid\":\"" + UID + "\",\"dsp_name\":\"Tester\"}");
        StandInServer.setPaidStatus(UID, "[{\"tag\":\"big\",\"quality_group_atv\":\"hd\",\"expired\":0,\"remain_days\":30,"
                + "\"next_charge_date\":\"2099-01-01\",\"max_concurrent\":2}]");
        StandInServer.setPayTvToken("token-i8", System.currentTimeMillis() / 1000 + 3600);
    }

    /**
     * The main screen with the channels of the stand-in server. For a member the channel service
     * starts once the membership (and so its channel groups) is known, as on a device that has
     * run before, so the channel list stays as it is.
     */
    static MainAppActivity mainScreen(boolean member) {
        FirebaseManager.getInstance().getGlobalChannelDisplayNumberFromFirestore();
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        List<Intent> services = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) services.add(i);
        if (member && !TestHost.idleUntil(() -> MainApplication.getUtils().readBooleanGlobalSetting("allow_to_view"), 30000)) {
            throw new AssertionError("member not allowed");
        }
        for (Intent service : services) {
            if (service.getComponent().getClassName().equals(FetchDigialLifeService.class.getName())) {
                Robolectric.buildService(FetchDigialLifeService.class, service).create().startCommand(0, 1);
            }
        }
        if (!TestHost.idleUntil(() -> app().GetMainAppPlayList().size() > 0, 30000)) throw new AssertionError("no channels");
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
