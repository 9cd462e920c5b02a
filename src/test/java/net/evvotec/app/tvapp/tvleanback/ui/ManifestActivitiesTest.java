/*
 * Opens activities that the other tests do not start and checks that each builds its view and
 * stays open. Most attention goes to VideoQualitySetupActivity's guided step: its option titles,
 * which option is checked, and that choosing one saves pref_video_quality and finishes the
 * activity.
 */
package net.evvotec.app.tvapp.tvleanback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.ui.activity.TestDrawerActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.TvPlaybackActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.VideoDetailsActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.VideoQualitySetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The activities that only the manifest names: they open, and the guided quality choice saves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ManifestActivitiesTest {
    /**
     * The title of the automatic-quality option, compared as shown on screen.
     */
    private static final String AUTO = "อัตโนมัติ";

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** Opens the guided quality screen; returns it with the titles of its options, checked ones marked "*". */
    private static VideoQualitySetupActivity guided(List<String> shown) {
        VideoQualitySetupActivity activity = Robolectric.buildActivity(VideoQualitySetupActivity.class).setup().get();
        // The condition is never true, so this is a plain 300 ms wait that lets the guided step
        // build its actions.
        TestHost.idleUntil(() -> false, 300);
        GuidedStepSupportFragment step = (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shown.clear();
        // The first action is the blank spacer.
        for (GuidedAction action : step.getActions().subList(1, step.getActions().size())) {
            shown.add(action.getTitle() + (action.isChecked() ? "*" : ""));
        }
        return activity;
    }

    private static void choose(VideoQualitySetupActivity activity, int option) {
        GuidedStepSupportFragment step = (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Adds the same one-position offset for the spacer.
        step.getActionItemView(option + 1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manifestOnlyActivitiesOpen() {
        List<String> shown = new ArrayList<>();
        VideoQualitySetupActivity quality = guided(shown);
        // Auto is checked by default, followed by the five fixed heights.
        assertEquals(Arrays.asList(AUTO + "*", "1080p", "720p", "480p", "360p", "240p"), shown);
        // Option 4 is "360p", and that string is what gets saved.
        choose(quality, 4);
        assertEquals("360p", MainApplication.getUtils().readStringGlobalSetting("pref_video_quality"));

        assertNotNull(Robolectric.buildActivity(TestDrawerActivity.class).setup().get().findViewById(R.id.drawer_layout));
        for (Class<? extends android.app.Activity> type : Arrays.asList(VideoDetailsActivity.class, TvPlaybackActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(type).setup().get();
            // Each of these activities puts exactly one view into its content frame.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
            assertFalse(activity.isFinishing());
        }
    }
}
