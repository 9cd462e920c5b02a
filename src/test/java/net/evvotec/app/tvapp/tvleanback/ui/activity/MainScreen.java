package net.evvotec.app.tvapp.tvleanback.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.TestHost;
import net.evvotec.app.tvapp.standin.StandInServer;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.MainAppFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the splash, then the main screen it opens with the channels the service loads. */
final class MainScreen {
    final MainAppActivity activity;
    final MainAppFragment fragment;
    final Intent serviceIntent;

    private MainScreen(MainAppActivity activity, Intent serviceIntent) {
        this.activity = activity;
        // The main fragment is the one placed in main_frame.
        this.fragment = (MainAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        this.serviceIntent = serviceIntent;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Links this device to the member uid with a paid "big" subscription of the given concurrency. */
    static void member(String uid, int maxConcurrent) {
        // The device is keyed by this install's UUID, as the app itself reads it.
        StandInServer.setDeviceInfo(FirebaseManager.getInstance().getUUIDString(), "{\"id_firebase_uid\":\"" + uid + "\"}");
        // A subscription that has not expired, with 30 days left and a far-off charge date, so it
        // counts as paid.
        StandInServer.setPaidStatus(uid, "[{\"tag\":\"big\",\"quality_group_atv\":\"HD\",\"expired\":0,\"remain_days\":30,"
                + "\"next_charge_date\":\"2099-01-01\",\"max_concurrent\":" + maxConcurrent + "}]");
    }

    /** The next started activity of the given class, waiting for it up to ms. */
    static Intent nextActivity(Class<?> cls, long ms) {
        // One-slot holder, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        TestHost.idleUntil(() -> {
            Intent i;
            // Every started activity popped before the match is consumed and lost to later calls.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        // Null if no such activity started within the given time.
        return found[0];
    }

    /**
     * Runs the splash, opens the main screen from its intent, starts the service it asks for and
     * waits for the live rows. For a member, the service starts once the membership check let
     * them in, so the channel feed carries their groups.
     */
    static MainScreen open(boolean member) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextActivity(MainAppActivity.class, 10000);
        assertNotNull("splash opens the main screen", main);
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class, main).setup().get();
        Intent[] svc = new Intent[1];
        // Robolectric only records the service start; the intent is taken here and the service is
        // run by hand below.
        TestHost.idleUntil(() -> (svc[0] = shadowOf(app()).getNextStartedService()) != null, 5000);
        assertNotNull("the main screen starts the channel service", svc[0]);
        // The service must start only after the member is let in; otherwise the feed lacks the
        // member's groups.
        if (member) assertTrue("member let in", TestHost.idleUntil(MainScreen::allowed, 10000));
        Robolectric.buildService(FetchDigialLifeService.class, svc[0]).create().startCommand(0, 1);
        MainScreen screen = new MainScreen(activity, svc[0]);
        // More than one row, not just one, before the screen counts as loaded.
        assertTrue("live rows", TestHost.idleUntil(() -> screen.rows() != null && screen.rows().size() > 1, 20000));
        return screen;
    }

    static boolean allowed() {
        return MainApplication.getUtils().readBooleanGlobalSetting("allow_to_view");
    }

    RowsSupportFragment live() {
        return fragment.getRowsSupportFragment();
    }

    ObjectAdapter rows() {
        // Null until the main fragment has its rows fragment.
        return live() == null ? null : live().getAdapter();
    }

    /** Clicks the card at the position of the row as the remote's OK would. */
    static void click(RowsSupportFragment rows, int rowIndex, int position) {
        // Selected without smooth scrolling, so the row's view holder appears sooner.
        rows.setSelectedPosition(rowIndex, false);
        TestHost.idleUntil(() -> rows.getRowViewHolder(rowIndex) != null, 3000);
        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) rows.getRowViewHolder(rowIndex);
        vh.getGridView().setSelectedPosition(position);
        TestHost.idleUntil(() -> vh.getGridView().findViewHolderForAdapterPosition(position) != null, 3000);
        // the card's own view, inside leanback's shadow container, takes the click
        assertTrue(((ItemBridgeAdapter.ViewHolder) vh.getGridView().findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick());
        // Gives the click's effects 200 ms to run before the caller checks them.
        TestHost.idleUntil(() -> false, 200);
    }

    /** The row's card titles, "AD" for an ad slot, joined by "|". */
    static String titles(ListRow row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getAdapter().size(); i++) {
            Object o = row.getAdapter().get(i);
            // Every item that is not an ADCard is taken to be a Card; any other type throws
            // ClassCastException.
            sb.append(i == 0 ? "" : "|").append(o instanceof ADCard ? "AD" : ((Card) o).getTitle());
        }
        return sb.toString();
    }
}
