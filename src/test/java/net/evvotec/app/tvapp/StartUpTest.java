/*
 * Covers how the app comes up: the boot broadcast, the splash screen with no network, a normal
 * device registration, and Firestore data that never arrives. boot sends BOOT_COMPLETED and drains
 * the main looper, so any receiver has run before the test looks at the started-activity queue.
 * Network capabilities, ANDROID_ID and the Firebase data come from TestHost.setUp. A test replaces
 * them before building the splash when it needs a different case.
 */
package net.evvotec.app.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SplashActivity;

/** Boot and splash: how the app comes up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling here lets the broadcast reach its receiver before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsSplashOnlyWithAutoStartOn() {
        boot();
        // The auto-start setting has not been written yet, so the boot starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // What the settings' auto-start switch writes when turned on.
        MainApplication.getUtils().writeBooleanGlobalSetting(app.getString(R.string.pref_key_auto_start), true);
        boot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver context, not from an activity, must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void splashWithoutNetworkAsksToCheckInternetAndStays() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities replace the INTERNET and VALIDATED ones that setUp gave the active
        // network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(app.getString(R.string.splash_checkinternet), ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        // Fifteen seconds without a network still start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashRegistersDeviceAndOpensMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleUntil steps the looper in 50 ms slices for up to ten seconds of real time. The
        // splash finishing marks the end of registration.
        assertTrue(TestHost.idleUntil(() -> splash.isFinishing(), 10_000));

        assertEquals(MainAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String uuid = FirebaseManager.getInstance().getUUIDString();
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", uuid);
        // The serial ID is expected to equal the UUID.
        assertEquals(uuid, FirebaseManager.getInstance().getSerialID());
        // The device record is stored under devices_atv/ followed by the UUID. Firebase Realtime
        // Database returns whole numbers as Long, hence 1L.
        Map<?, ?> box = (Map<?, ?>) TestHost.readDatabase("devices_atv/" + uuid);
        assertEquals(1L, box.get("allow"));
        assertTrue(box.size() > 1);
    }

    @Test
    public void splashTellsWhenTheDeviceListNeverLoads() {
        // Only an empty firestore section is seeded, so the device list never loads.
        TestHost.seedFirebase("{\"firestore\": {}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        assertEquals(app.getString(R.string.splash_cannot_connect_firestore), ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        assertFalse(splash.isFinishing());
    }
}
