/*
 * Robolectric tests of the membership check. Each test links the device and sets its paid status
 * through StandInServer, then runs SubscriptionManager, either from MainAppActivity's setup or by
 * calling checkMemberStart directly. It then runs the main looper until AuthenActivity starts or
 * allow_to_view turns true. Outcomes are read from the global settings in Utils and from the
 * user_online presence records.
 */
package net.evvotec.app.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import net.evvotec.app.tcapp.DeviceLimitManager;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.AuthenActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.StatusMessageActivity;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/** The membership check the main screen runs on every resume, its branches and the device limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MembershipTest {
    /**
     * Must match the id the app uses for this device, because presence is read back under it and
     * the limit test treats it as this device.
     */
    private static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Utils settings = MainApplication.getUtils();

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.seedFirebase(TestHost.sample());
    }

    /** Links this device to the member and gives the member one "big" group with these fields. */
    private static void member(String uid, String bigGroup) {
        StandInServer.setDeviceInfo(UUID, "{\"id_firebase_uid\": \"" + uid + "\"}");
        // A null bigGroup writes an empty group list, which is the unpaid case. Otherwise bigGroup
        // is spliced in after quality_group_atv, so it must be comma-separated pairs with no
        // leading comma. For example, "\"expired\": 1" gives [{"tag": "big", "quality_group_atv":
        // "hd", "expired": 1}].
        StandInServer.setPaidStatus(uid, bigGroup == null ? "[]" : "[{\"tag\": \"big\", \"quality_group_atv\": \"hd\", " + bigGroup + "}]");
    }

    /** Runs the main looper until the subscribe screen is started (returned) or viewing is allowed (null). */
    private Intent subscribeOrAllowed(long timeoutMs) {
        Intent[] subscribe = new Intent[1];
        assertTrue(TestHost.runUntil(() -> {
            Intent next;
            // Drains started activities and skips any that are not AuthenActivity. Once one is
            // found it stops draining, so later starts stay queued.
            while (subscribe[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(AuthenActivity.class.getName())) subscribe[0] = next;
            }
            // Ends on whichever outcome comes first. If allow_to_view turns true before
            // AuthenActivity starts, the method returns null.
            return subscribe[0] != null || settings.readBooleanGlobalSetting("allow_to_view");
        }, timeoutMs));
        return subscribe[0];
    }

    private Intent check(long timeoutMs) {
        SubscriptionManager.getInstance().checkMemberStart(Robolectric.buildActivity(Activity.class).setup().get());
        return subscribeOrAllowed(timeoutMs);
    }

    /**
     * Writes one device's presence record. ageMs backdates the timestamp, so the record looks that
     * many milliseconds old.
     */
    private static void device(String uid, String device, boolean playing, long ageMs) {
        Map<String, Object> status = new HashMap<>();
        status.put("online", true);
        status.put("playing", playing);
        status.put("timestamp", System.currentTimeMillis() - ageMs);
        FirebaseDatabase.getInstance("").getReference("user_online/" + uid + "/" + device).setValue(status);
    }

    @Test
    public void unlinkedDeviceEndsOnSubscribeScreen() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        assertNotNull(subscribeOrAllowed(15_000));
        assertFalse(SubscriptionManager.getInstance().isAllowToView());
        assertFalse(main.isFinishing());
    }

    @Test
    public void paidMemberIsAllowedKeptOnlineAndLimitedToItsPlayingDevices() {
        member("uid-paid", "\"expired\": 0, \"remain_days\": 30, \"next_charge_date\": \"2030-01-01\", \"max_concurrent\": 1");
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        assertNull(subscribeOrAllowed(15_000));
        // Once viewing is allowed, the app records this device as online but not playing.
        Map<?, ?> presence = (Map<?, ?>) TestHost.readDatabase("user_online/uid-paid/" + UUID);
        assertEquals(true, presence.get("online"));
        assertEquals(false, presence.get("playing"));

        device("uid-paid", "living-room", true, 0);
        // The condition never holds, so this only lets queued work and database listeners run for
        // up to 100 ms.
        TestHost.idleUntil(() -> false, 100);
        // With the one allowed slot taken, tuning starts StatusMessageActivity instead of playing.
        main.tuneToChannel("1");
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(StatusMessageActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(R.string.status_message_more_device_running, dialog.getIntExtra("msg", -1));

        StatusMessageActivity shown = Robolectric.buildActivity(StatusMessageActivity.class, dialog).setup().get();
        assertEquals(app.getString(R.string.status_message_more_device_running),
                ((TextView) shown.findViewById(R.id.status_message_dialog)).getText().toString());
        shown.findViewById(R.id.CloseBt).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void linkedMemberWithoutTheGroupGetsSubscribeScreen() {
        member("uid-notag", null);
        assertNotNull(check(25_000));
        assertFalse(settings.readBooleanGlobalSetting("allow_to_view"));
    }

    @Test
    public void expiredMemberGetsSubscribeScreen() {
        member("uid-expired", "\"expired\": 1, \"remain_days\": 0");
        assertNotNull(check(15_000));
        assertFalse(settings.readBooleanGlobalSetting("allow_to_view"));
        assertTrue(settings.readBooleanGlobalSetting("member_expired"));
    }

    @Test
    public void nearlyExpiredMemberMayViewButIsShownTheSubscribeScreen() {
        member("uid-nearly", "\"expired\": 0, \"remain_days\": 2");
        assertNotNull(check(15_000));
        // Near expiry still allows viewing, and the remaining days are stored as the string "2".
        assertTrue(settings.readBooleanGlobalSetting("allow_to_view"));
        assertTrue(settings.readBooleanGlobalSetting("nearlyExpireCheck"));
        assertEquals("2", settings.readStringGlobalSetting("current_remain_day"));
    }

    @Test
    public void playingLimitCountsOnlyOtherLivePlayingDevices() {
        settings.writeStringGlobalSetting("firebaseUid", "uid-limit");
        DeviceLimitManager.Companion.getInstance().listenUserOnlineStatus();
        device("uid-limit", UUID, true, 0);
        // A record three hours old does not count, even though it says playing.
        device("uid-limit", "stale", true, 3 * 3600_000L);
        device("uid-limit", "idle", false, 0);
        settings.writeStringGlobalSetting("maxConcurrent", "1");
        TestHost.idleUntil(() -> false, 100);
        // This device and the idle one do not count, and the stale one is too old, so 0 other
        // devices are under the max of 1.
        assertFalse(SubscriptionManager.getInstance().isExceedPlayingLimit());

        // Now one other live device is playing, and 1 reaches the max of 1, so the limit counts as
        // exceeded.
        device("uid-limit", "idle", true, 0);
        TestHost.idleUntil(() -> false, 100);
        assertTrue(SubscriptionManager.getInstance().isExceedPlayingLimit());

        // A max of 0 turns the limit off, even with another device playing.
        settings.writeStringGlobalSetting("maxConcurrent", "0");
        assertFalse(SubscriptionManager.getInstance().isExceedPlayingLimit());
    }
}
