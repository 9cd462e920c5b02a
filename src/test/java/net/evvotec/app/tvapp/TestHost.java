package net.evvotec.app.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewRootImpl;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import net.evvotec.app.tvapp.standin.StandInServer;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The host's part for AppStart and the tests: stand-in server, Firebase data, network, decoders. */
public final class TestHost {
    public static final String ANDROID_ID = "0123456789abcdef";
    /**
     * Relative to the working directory, so the tests must run from the module directory.
     */
    public static final String FIREBASE_SAMPLE = new File("stubs/data/firebase.json").getAbsolutePath();

    private TestHost() {
    }

    /** Starts the stand-in server, seeds Firebase with the sample, gives the device a validated network and decoders. */
    public static void setUp() {
        // Runs before every test; reset follows start, so each test begins from the server's reset
        // state.
        StandInServer.ensureStarted();
        StandInServer.reset();
        // Static, so the last test's value would carry over without this.
        TaskShadowActivity.affinityFinished = null;
        // Back to the sample, in case an earlier test seeded other data.
        System.setProperty("firebase.data", FIREBASE_SAMPLE);
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the device ids the tests assert are the same on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Both INTERNET and VALIDATED are set; StartUpTest swaps in empty capabilities to go
        // offline.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Cleared first so the two codecs below are not added again by each test.
        ShadowMediaCodecList.reset();
        // AVC High at level 4.2 for 1920x1080, and AAC-LC at 48000 Hz stereo.
        addDecoder("c2.test.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel42);
        addDecoder("c2.test.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                CodecProfileLevel.AACObjectLC, 0);
        // A TV is driven by its remote, never in touch mode, so focus moves with the keys.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /** A decoder of the shadow device: its profile and level, and buffers that hold a whole sample. */
    private static void addDecoder(String name, MediaFormat format, int profile, int level) {
        CodecProfileLevel pl = new CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setProfileLevels(new CodecProfileLevel[] {pl});
        // Only the video decoder gets a colour format.
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build());
        // Input and output buffers of 1 << 20 = 1,048,576 bytes; the codec copies each input to
        // the output unchanged.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** Seeds the Firebase stand-ins with the given JSON (a "database" and a "firestore" section). */
    public static void seedFirebase(String json) {
        try {
            File f = File.createTempFile("firebase", ".json");
            f.deleteOnExit();
            Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.data", f.getAbsolutePath());
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so tests need not declare them.
            throw new IllegalStateException(e);
        }
    }

    /** The sample Firebase data, for seeding a fresh copy of it. */
    public static String sample() {
        try {
            return new String(Files.readAllBytes(new File(FIREBASE_SAMPLE).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper against real time in short steps until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // Deadline on the wall clock. Each round moves the looper 50 ms and sleeps 20 ms real, so
        // 10,000 ms allows about 500 rounds, up to about 25 s of looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after the step, so even a condition that already holds costs one step.
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt counts as a timeout.
                return false;
            }
        }
    }

    /** The value at a path of the Firebase database stand-in, as the app's listeners get it. */
    public static Object readDatabase(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance("").getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The reply arrives on the main looper; null is returned if it has not come by idle or the
        // read is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    /** The documents of a collection of the Firestore stand-in. */
    public static List<Map<String, Object>> documents(String collection) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            list.add(doc.getData());
        }
        return list;
    }

    /**
     * Runs the main looper against real time: each step advances its clock by the real time that
     * passed, so network replies keep pace with the app's timers. Until the condition holds or the
     * time is up.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (true) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            long now = System.currentTimeMillis();
            // The clock moves by the real time that passed, at least 1 ms. A 10 ms sleep measured
            // as 12 ms moves it 12 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (done.getAsBoolean()) return true;
            // Checked against the time before the step, so one last step runs after the deadline.
            if (now > end) return false;
        }
    }

    /**
     * A remote key press, delivered as the system does, through the window's view root (which also
     * moves the focus); a long press repeats the key down as a held key does.
     */
    public static void key(Activity activity, int code, boolean longPress) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        long down = SystemClock.uptimeMillis();
        // A long press sends six downs with repeat counts 0 to 5, all with the same down time,
        // then one up.
        for (int repeat = 0; repeat <= (longPress ? 5 : 0); repeat++) {
            root.dispatchInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat));
            shadowOf(Looper.getMainLooper()).idle();
        }
        root.dispatchInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        // The condition never holds, so this always runs the full 300 ms for the key handling to
        // settle.
        idleUntil(() -> false, 300);
    }

    public static void key(Activity activity, int code) {
        key(activity, code, false);
    }

    /** What the window manager does when a video view is shown: hands its callbacks a surface (Robolectric never does). */
    public static void giveSurface(SurfaceView view) {
        SurfaceHolder real = view.getHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (o, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(real, args));
        ShadowSurfaceView shadow = Shadow.extract(view);
        // Iterates over a copy, so a callback that adds or removes callbacks does not change the
        // list mid-loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    /**
     * The system's part of Activity.finishAffinity, which Robolectric records only as a finish of
     * that one activity: remembers the activity that asked to close its whole task. Used through
     * {@code @Config(shadows = TestHost.TaskShadowActivity.class)}.
     */
    @Implements(Activity.class)
    public static class TaskShadowActivity extends ShadowActivity {
        public static Activity affinityFinished;

        @Implementation
        @Override
        protected void finishAffinity() {
            // Robolectric's own finish still happens first; setUp clears the static field.
            super.finishAffinity();
            affinityFinished = realActivity;
        }
    }
}
