/*
 * Covers the settings page of MainAppActivity and the screens SettingsActivity opens by its
 * "setting" extra: quality, auto start, account, contact and favourite order. The package-private
 * static helpers either drive the page with remote keys through TestHost.key or call its click
 * listener directly. Before each click they empty the record of earlier started activities, so the
 * next intent read is the click's own. Shown text is collected by walking the view tree, and saved
 * values are read back through MainApplication's utils and PowerPreference.
 */
package net.evvotec.app.tvapp.tvleanback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.PreferenceFragment;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.preference.PowerPreference;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evvotec.app.tvapp.BootCompletedReceiver;
import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SettingsActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SplashActivity;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.LiveChannelBarRowFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.MainAppFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.SettingsAutoStartFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.SettingsLooxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings tab of the main screen and the screens SettingsActivity shows for its cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsActivityTest {
    private static final String QUALITY = "เลือกความคมชัด";
    private static final String AUTO = "อัตโนมัติ";

    @Before
    public void setUp() {
        TestHost.setUp();
        // Without favourites the settings page has seven cards; tests add favourites when they
        // need the extra card.
        MainApplication.clearAllChFav();
    }

    /** The main screen with its settings page shown; returns the page's cards. */
    static ObjectAdapter settingsCards(MainAppActivity main) {
        MainAppFragment browse = (MainAppFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Waits until the main screen has its three headers.
        assertTrue(TestHost.idleUntil(() -> browse.getAdapter() != null && browse.getAdapter().size() == 3, 10000));
        // Goes to position 0 first and waits until the settings page is gone, so that selecting
        // position 2 shows the settings page again even if it was already open.
        browse.setSelectedPosition(0);
        assertTrue(TestHost.idleUntil(() -> !(browse.getMainFragment() instanceof SettingsLooxFragment), 10000));
        browse.setSelectedPosition(2);
        assertTrue(TestHost.idleUntil(() -> browse.getMainFragment() instanceof SettingsLooxFragment
                && ((SettingsLooxFragment) browse.getMainFragment()).getAdapter().size() > 0, 10000));
        // The first row's adapter holds the settings cards.
        return ((ListRow) ((SettingsLooxFragment) browse.getMainFragment()).getAdapter().get(0)).getAdapter();
    }

    /** Clicks the card as the settings page hears it and returns the intent it started. */
    static Intent click(MainAppActivity main, Card card) {
        // Empties the record of activities started earlier, so the intent returned is the one this
        // click started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the main screen started before
        }
        SettingsLooxFragment page = (SettingsLooxFragment) ((MainAppFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_frame)).getMainFragment();
        // Only the card matters to the listener; the holder, row view and row are passed as null.
        page.getOnItemViewClickedListener().onItemClicked(null, card, null, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SettingsActivity settings(String label) {
        // The label in the "setting" extra chooses which screen SettingsActivity shows.
        return open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("setting", label));
    }

    static SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().windowFocusChanged(true).get();
        // A plain 300 ms wait, since the condition is never true, lets the chosen screen fill in.
        TestHost.idleUntil(() -> false, 300);
        return activity;
    }

    /**
     * Collects text depth first from shown views of the given type only. The type must be TextView
     * or a subclass of it, because matches are cast to TextView.
     */
    static List<String> texts(View view, Class<?> type) {
        List<String> out = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    @Test
    public void settingsTabCardsOpenTheirTargets() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().windowFocusChanged(true).get();
        MainAppFragment browse = (MainAppFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(TestHost.idleUntil(() -> browse.getAdapter() != null && browse.getAdapter().size() == 3, 10000));
        // Down, Down to the settings header, Right into its cards, then Enter on each card, Right to the next.
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(TestHost.idleUntil(() -> browse.getMainFragment() instanceof SettingsLooxFragment
                && ((SettingsLooxFragment) browse.getMainFragment()).getAdapter().size() > 0, 10000));
        TestHost.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // No favourites: no favourite-order card.
        List<String> opened = new ArrayList<>();
        // Each of the seven cards is opened with Enter, and Right then moves to the next card.
        for (int i = 0; i < 7; i++) {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // drop what the main screen started before
            }
            TestHost.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Records "<class> <setting extra>" for component intents, with the package stripped
            // by the regex. Intents without a component are recorded by their action, and no start
            // at all is recorded as null.
            opened.add(intent == null ? null : intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("setting"));
            TestHost.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(Arrays.asList("SettingsActivity " + QUALITY, "SettingsActivity เปิด Loox TV อัตโนมัติ",
                "SettingsActivity ข้อมูลส่วนตัว", "SettingsActivity ติดต่อเรา", "TermAndConditionActivity null",
                Settings.ACTION_SETTINGS, Settings.ACTION_WIFI_SETTINGS), opened);

        // With a favourite the favourite-order card comes third.
        MainApplication.addChToFavData(2);
        // One favourite adds a card, making eight, and the card at index 2 opens the
        // favourite-order screen.
        ObjectAdapter cards = settingsCards(main);
        assertEquals(8, cards.size());
        assertEquals("จัดเรียงช่องโปรด", click(main, (Card) cards.get(2)).getStringExtra("setting"));
    }

    @Test
    public void settingsJsonIsReadToTheEndOfAStreamThatComesInPieces() {
        // The JSON is split across two streams, so a reader that stops after the first piece would
        // return only "[{\"a\":".
        InputStream pieces = new SequenceInputStream(new ByteArrayInputStream("[{\"a\":".getBytes()), new ByteArrayInputStream("1}]".getBytes()));
        assertEquals("[{\"a\":1}]", MainApplication.getUtils().inputStreamToString(pieces));
    }

    @Test
    public void qualityChoiceSavesCapsAndCloses() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        // What the player saw last is dropped when the card opens the screen: the fixed list shows.
        PowerPreference.getDefaultFile().put("available_video_quality", Arrays.asList("720p", "540p"));
        SettingsActivity activity = open(click(main, (Card) settingsCards(main).get(0)));
        RadioGroup radio = activity.findViewById(R.id.radio);
        assertEquals(Arrays.asList(AUTO, "1080p", "720p", "480p", "360p", "240p"), texts(radio, RadioButton.class));
        // Button id 0 is auto, the first option.
        assertEquals(0, radio.getCheckedRadioButtonId());

        assertTrue(radio.getChildAt(0).isFocused());
        // From auto, three Downs pass 1080p and 720p and land on 480p, and Center saves it.
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("480p", MainApplication.getUtils().readStringGlobalSetting("pref_video_quality"));
        assertTrue(activity.isFinishing());
        // The size PlaybackFragment caps its next stream to.
        assertEquals(new Size(852, 480), MainApplication.getUtils().getVideoQualityPreference());
    }

    @Test
    public void qualityRules() {
        // The qualities the player saw show newest last-first; with a fixed choice the playing one is checked.
        PowerPreference.getDefaultFile().put("available_video_quality", Arrays.asList("1080p", "720p", "540p"));
        MainApplication.getUtils().writeStringGlobalSetting("current_video_quality", "720p");
        MainApplication.getUtils().writeStringGlobalSetting("pref_video_quality", "1080p");
        RadioGroup radio = settings(QUALITY).findViewById(R.id.radio);
        assertEquals(Arrays.asList(AUTO, "540p", "720p", "1080p"), texts(radio, RadioButton.class));
        // The playing quality, 720p, is the one checked, not the saved 1080p.
        assertEquals("720p", ((RadioButton) radio.findViewById(radio.getCheckedRadioButtonId())).getText());
        // A quality outside the fixed five is saved as auto, which lifts the cap.
        radio.getChildAt(1).performClick();
        assertEquals("auto", MainApplication.getUtils().readStringGlobalSetting("pref_video_quality"));
        assertEquals(new Size(0, 0), MainApplication.getUtils().getVideoQualityPreference());

        // With auto saved, auto is checked and names what plays now.
        radio = settings(QUALITY).findViewById(R.id.radio);
        RadioButton auto = radio.findViewById(radio.getCheckedRadioButtonId());
        // Auto's label adds the playing quality in parentheses.
        assertEquals(AUTO + "(720p)", auto.getText());
        // Child 3 is 1080p, which gives a 1920 by 1080 cap.
        radio.getChildAt(3).performClick();
        assertEquals("1080p", MainApplication.getUtils().readStringGlobalSetting("pref_video_quality"));
        assertEquals(new Size(1920, 1080), MainApplication.getUtils().getVideoQualityPreference());

        // The row bound again shows the same choices and saves nothing.
        SettingsActivity activity = settings(QUALITY);
        ((RecyclerView) activity.findViewById(R.id.radio).getParent().getParent()).getAdapter().notifyDataSetChanged();
        TestHost.idleUntil(() -> false, 300);
        assertEquals(Arrays.asList(AUTO, "540p", "720p", "1080p"), texts(activity.findViewById(R.id.radio), RadioButton.class));
        assertEquals("1080p", MainApplication.getUtils().readStringGlobalSetting("pref_video_quality"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void autoStartSwitchSavesWhatBootReads() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.pref_key_auto_start);
        MainApplication.getUtils().writeBooleanGlobalSetting(key, false);
        SettingsActivity activity = settings("เปิด Loox TV อัตโนมัติ");
        // The auto-start host is the second fragment in the activity's fragment manager.
        SettingsAutoStartFragment host = (SettingsAutoStartFragment) activity.getFragmentManager().getFragments().get(1);
        SwitchPreference pref = (SwitchPreference) host.findPreference(key);
        assertFalse(pref.isChecked());
        // The first row of the inner preference list takes focus, so Center toggles the switch.
        View row = ((PreferenceFragment) host.getChildFragmentManager().findFragmentById(android.R.id.content)).getListView().getChildAt(0);
        assertTrue(row.isFocused());
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(pref.isChecked());
        assertTrue(MainApplication.getUtils().readBooleanGlobalSetting(key));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop earlier starts
        }
        // With the setting on, the boot receiver starts SplashActivity.
        new BootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The default of true means this read only passes when false is actually stored.
        assertFalse(MainApplication.getUtils().readBooleanGlobalSetting(key, true));
    }

    @Test
    public void favouriteOrderMovesWithTheRemoteAndIsSaved() {
        // The channel service stores the channels that the favourite list needs for its names.
        Intent fill = new Intent(RuntimeEnvironment.getApplication(), FetchDigialLifeService.class)
                .putStringArrayListExtra("WebServiceOption", new ArrayList<>(Arrays.asList("dltv_master_ip", "127.0.0.1")));
        Robolectric.buildService(FetchDigialLifeService.class, fill).create().startCommand(0, 1);
        MainApplication.addChToFavData(2);
        MainApplication.addChToFavData(1);
        MainApplication.addChToFavData(3);
        SettingsActivity activity = settings("จัดเรียงช่องโปรด");
        View list = activity.findViewById(R.id.drag_list_view);
        // The list fills in as the service writes the channels.
        List<String> order = Arrays.asList("Sport Plus", "News 24", "Kids Fun");
        // The list shows the three favourites in this order once the channels are stored.
        assertTrue(TestHost.idleUntil(() -> texts(list, TextView.class).equals(order), 20000));
        RecyclerView recycler = (RecyclerView) ((ViewGroup) list).getChildAt(0);
        // Waits for the first row's text to get its left drawable before keys are sent.
        assertTrue(TestHost.idleUntil(() -> ((TextView) recycler.getChildAt(0).findViewById(R.id.text111)).getCompoundDrawables()[0] != null, 10000));

        // Enter picks Sport Plus up, Down moves it one place, Enter drops it.
        assertTrue(recycler.getChildAt(0).hasFocus());
        // Enter picks up the first row, the two Downs take it from first to last place, and Enter
        // drops it.
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("News 24", "Kids Fun", "Sport Plus"), texts(list, TextView.class));
        // A restart reads the saved order.
        assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(PowerPreference.getDefaultFile().getObject("favorite_channels", Long[].class, null)));

        // The live page's favourite row (after its banner ad; titles after their numbers) follows the new order.
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        MainAppFragment browse = (MainAppFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        String favTitle = main.getString(R.string.main_category_live_fav);
        List<String> favRow = new ArrayList<>();
        assertTrue(TestHost.idleUntil(() -> {
            if (!(browse.getMainFragment() instanceof LiveChannelBarRowFragment)) return false;
            ObjectAdapter rows = ((LiveChannelBarRowFragment) browse.getMainFragment()).getAdapter();
            if (rows == null || rows.size() == 0 || !favTitle.equals(((ListRow) rows.get(0)).getHeaderItem().getName())) return false;
            favRow.clear();
            ObjectAdapter cards = ((ListRow) rows.get(0)).getAdapter();
            // Starts at 1 to skip the banner card and strips the leading "<number>) " from each
            // title.
            for (int i = 1; i < cards.size(); i++) favRow.add(((Card) cards.get(i)).getTitle().replaceAll("^\\d+\\) ", ""));
            return true;
        }, 20000));
        assertEquals(Arrays.asList("News 24", "Kids Fun", "Sport Plus"), favRow);
    }

    @Test
    public void accountShowsSavedSettingsAndOkCloses() {
        // The main screen below (its member check in onResume left out, so nothing overwrites the settings).
        Robolectric.buildActivity(MainAppActivity.class).create();
        MainApplication.getUtils().writeStringGlobalSetting("pref_key_member", "M-1001");
        // The first name is stored empty, and the expected texts list the display name twice.
        MainApplication.getUtils().writeStringGlobalSetting("pref_key_first_name", "");
        MainApplication.getUtils().writeStringGlobalSetting("pref_key_dsp_name", "Somchai");
        MainApplication.getUtils().writeStringGlobalSetting("pref_key_email", "somchai@example.com");
        MainApplication.getUtils().writeStringGlobalSetting("remain_day", "12");
        SettingsActivity activity = settings("ข้อมูลส่วนตัว");
        View root = activity.findViewById(android.R.id.content);
        // The remaining days stored above appear in the membership line.
        assertEquals(Arrays.asList("Somchai", "M-1001", "Somchai", "somchai@example.com", "BIGMEMBER เหลืออีก 12 วัน",
                FirebaseManager.getInstance().getUUIDString(), "ตกลง"), texts(root, TextView.class));
        // The OK button has focus, so Center closes the account screen.
        assertTrue(activity.findViewById(R.id.dsp_button).isFocused());
        TestHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());

        activity = settings("ติดต่อเรา");
        // The contact screen shows its own title among its texts.
        assertTrue(texts(activity.findViewById(android.R.id.content), TextView.class).contains("ติดต่อเรา"));
    }
}
