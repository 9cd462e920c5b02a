/*
 * Drives the terms page, the announcement page and the message dialog under Robolectric on a
 * TV-sized landscape configuration. It checks which URL each WebView was last asked to load and
 * whether a button press finishes the activity. Each test starts from TestHost.setUp, then moves
 * main-looper time by hand with idle or idleFor, so timed behaviour is tested by stepping the
 * clock. The started helper drains the application's queue of started-activity intents.
 * TaskShadowActivity records a finishAffinity call, which the exit test reads.
 */
package net.evvotec.app.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.AnnouncementActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.StatusMessageActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.TermAndConditionActivity;

/** The web pages (terms, announcement) and the message dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = TestHost.TaskShadowActivity.class)
public class PagesAndDialogsTest {
    /**
     * The application's shadow records every activity start, which started reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the static TaskShadowActivity.affinityFinished to null, so a result from an
        // earlier test cannot leak into the exit test.
        TestHost.setUp();
    }

    /**
     * Gives the URL the shadow WebView recorded as last requested, so the tests check the address
     * asked for, not any page content.
     */
    private static String page(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    private static String message(Activity dialog) {
        return ((TextView) dialog.findViewById(R.id.status_message_dialog)).getText().toString();
    }

    /** The first activity of that class started since the last call, the others passed over. */
    private Intent started(Class<?> activity) {
        Intent intent;
        // Each call to getNextStartedActivity removes the intent it returns, so intents of other
        // classes are dropped for good. A later call sees only newer starts, and null comes back
        // once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }

    @Test
    public void termsPageLoadsAndItsButtonCloses() {
        TermAndConditionActivity terms = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        assertEquals("https://app-terms.example/terms.html", page(terms, R.id.wvtrem));
        terms.findViewById(R.id.btn_term).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void releasedAnnouncementOpensOverTheMainScreen() {
        // Switches the announcement mode from debug to all by plain text replacement. If the
        // sample's spacing ever differs, replace changes nothing and the unchanged data is seeded.
        TestHost.seedFirebase(TestHost.sample().replace("\"mode\": \"debug\"", "\"mode\": \"all\""));
        Robolectric.buildActivity(MainAppActivity.class).setup();
        FirebaseManager.getInstance().getGlobalAnnouncementFromFirestore();
        // idle runs only tasks already due, so a null here shows the announcement start is delayed
        // rather than immediate.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(AnnouncementActivity.class));
        // Ten seconds of looper time are enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent intent = started(AnnouncementActivity.class);

        // Building from the captured intent passes its extras to the new activity.
        AnnouncementActivity announcement = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        assertEquals("https://announcement.example/news.html", page(announcement, R.id.webview));
        announcement.findViewById(R.id.btn_ok).performClick();
        assertTrue(announcement.isFinishing());
    }

    @Test
    public void exitConfirmationClosesTheAppOnOkAndStaysOnCancel() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        // Back on the main screen starts a confirmation dialog instead of simply leaving.
        main.onBackPressed();
        Intent exit = started(StatusMessageActivity.class);

        // The same intent builds two separate dialog instances, one for each button.
        StatusMessageActivity cancelled = Robolectric.buildActivity(StatusMessageActivity.class, exit).setup().get();
        assertEquals(app.getString(R.string.status_message_exit_app), message(cancelled));
        // Focus can settle on a view only because setUp turns touch mode off.
        assertTrue(cancelled.findViewById(R.id.CancelBt).isFocused());
        cancelled.findViewById(R.id.CancelBt).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes only the dialog; finishAffinity is never called, so the field is still
        // null from setUp.
        assertNull(TestHost.TaskShadowActivity.affinityFinished);

        StatusMessageActivity confirmed = Robolectric.buildActivity(StatusMessageActivity.class, exit).setup().get();
        confirmed.findViewById(R.id.CloseBt).performClick();
        // Close calls finishAffinity on the dialog itself, which the shadow records.
        assertEquals(confirmed, TestHost.TaskShadowActivity.affinityFinished);
    }

    @Test
    public void playerErrorDialogClosesItselfOnceTheErrorIsCleared() {
        // msg carries a string resource id, dialog names the dialog type, and btn1 is a button
        // label.
        Intent intent = new Intent(app, StatusMessageActivity.class).putExtra("msg", R.string.server_connection_error)
                .putExtra("dialog", "player_error").putExtra("btn1", "ปิด");
        StatusMessageActivity dialog = Robolectric.buildActivity(StatusMessageActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.server_connection_error), message(dialog));
        // With the global flag left as setUp leaves it, the dialog survives eleven seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(dialog.isFinishing());

        // Once this global setting is cleared, the dialog finishes within five seconds of looper
        // time.
        MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isFinishing());
    }
}
