/*
 * Builds a one-row Leanback settings screen from a bundled JSON resource and sends card clicks to
 * app settings screens or system settings. The constructor installs a rows adapter whose presenter
 * shows a single line of cards. onAttach schedules loadData, which parses the resource into a
 * CardRow, filters its cards through createCardRow, appends the row and tells the host the content
 * is ready. onCreate records a screen view, and onActivityCreated installs the click listener that
 * picks an action from each card's title.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.SettingsIconPresenter;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SettingsActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.TermAndConditionActivity;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;

public class SettingsLooxFragment extends RowsSupportFragment {

    /**
     * Holds the runtime simple class name, used both as the analytics screen name and as the log
     * tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created in the constructor so setAdapter has it before any lifecycle callback; loadData only
     * appends to it and nothing clears it.
     */
    private final ArrayObjectAdapter mRowsAdapter;

    private Tracker mTracker;

    public SettingsLooxFragment() {
        ListRowPresenter rowPresenter = new ListRowPresenter();
        // Each ListRow lays its cards out in a single horizontal line.
        rowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = MainApplication.getMainContext().getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName("" + TAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The 200 ms delay means the fragment may already be detached when the runnable runs,
        // which is why loadData checks isAdded first.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    /**
     * Load json data and append into rows.
     */
    private void loadData() {
        // getResources needs an attached context and would throw otherwise, so a detached fragment
        // returns here without loading anything.
        if (!isAdded()) return;

        String jsonHome = MainApplication.getUtils().inputStreamToString(getResources().openRawResource(R.raw.icon_settings_loox));

        // Gson maps the JSON fields onto a CardRow; the card list it yields is what createCardRow
        // iterates.
        CardRow cardRow = new Gson().fromJson(jsonHome, CardRow.class);

        mRowsAdapter.add(createCardRow(cardRow));

        // Signals the hosting browse fragment that this fragment's content is loaded.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    /**
     * Reads the favourites array stored under "favorite_channels", defaulting to null. A card
     * whose title contains the favourites literal is kept only when that array is non-null and
     * non-empty; every other card is kept. For example, with no stored favourites the array is
     * null and that card is dropped, while with one stored channel id it stays.
     */
    private ListRow createCardRow(CardRow row) {
        Long[] favorite_channels = PowerPreference.getDefaultFile().getObject("favorite_channels", Long[].class, null);

        SettingsIconPresenter presenter = new SettingsIconPresenter(getActivity());
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        List<Card> cardNew = new ArrayList<>();
        for (Card card : row.getCards()) {
            boolean add = true;
            if (card.getTitle().contains("ช่องโปรด")) {
                // Favorite channel cards only appear when favorites exist
                add = favorite_channels != null && favorite_channels.length > 0;
                if (add) {
                    cardNew.add(card);
                    adapter.add(card);
                }
            } else {
                cardNew.add(card);
                adapter.add(card);
            }
        }

        // Replaces the model's card list so the CardRow carried by the row matches what the
        // adapter shows.
        row.setCards(cardNew);

        HeaderItem header = new HeaderItem(row.getTitle());

        // CardListRow keeps the CardRow alongside the header and card adapter.
        return new CardListRow(header, adapter, row);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first matching branch wins. Most branches need the whole title to match ignoring
        // case, including any embedded newline from the JSON. Two branches only need the title to
        // contain a phrase.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            try {
                if (item instanceof Card) {
                    if (((Card) item).getTitle().compareToIgnoreCase("เลือกความคมชัด") == 0) {
                        // Before opening the quality screen, stores an empty
                        // available_video_quality list and sets the global current_video_quality
                        // to "n/a", resetting both values.
                        List<String> available_video_quality = new ArrayList<>();
                        PowerPreference.getDefaultFile().put("available_video_quality", available_video_quality);
                        MainApplication.getUtils().writeStringGlobalSetting("current_video_quality", "n/a");
                        Intent intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
                        intent.putExtra("setting", "เลือกความคมชัด");
                        startActivity(intent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("การตั้งค่า\nAndroid TV") == 0) {
                        // Opens the system settings screen; the next branch opens the system Wi-Fi
                        // settings.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else if (((Card) item).getTitle().compareToIgnoreCase("การเชื่อมต่อ\nอินเตอร์เน็ต") == 0) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else if (((Card) item).getTitle().compareToIgnoreCase("เปิด Loox TV\nอัตโนมัติ") == 0) {
                        Intent intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
                        // The extra uses a space where the matched title has a newline, so
                        // SettingsActivity receives a different string than the card title.
                        intent.putExtra("setting", "เปิด Loox TV อัตโนมัติ");
                        startActivity(intent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("จัดเรียงช่องโปรด") == 0) {
                        Intent intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
                        intent.putExtra("setting", "จัดเรียงช่องโปรด");
                        startActivity(intent);
                    } else if (((Card) item).getTitle().contains("ข้อกำหนด")) {
                        startActivity(new Intent(MainApplication.getContext(), TermAndConditionActivity.class));
                    } else if (((Card) item).getTitle().contains("ข้อมูลส่วนตัว")) {
                        Intent intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
                        intent.putExtra("setting", "ข้อมูลส่วนตัว");
                        startActivity(intent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("ติดต่อเรา") == 0) {
                        Intent intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
                        intent.putExtra("setting", "ติดต่อเรา");
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Error " + e.getMessage());
            }
        });
    }

}
