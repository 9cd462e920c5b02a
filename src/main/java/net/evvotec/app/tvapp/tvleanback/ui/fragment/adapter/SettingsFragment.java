/*
 * Shows one Leanback row of settings icon cards read from a raw JSON resource, and opens a system
 * settings screen when a card with a known title is clicked. The constructor binds an empty
 * one-row adapter, and onCreate reports a screen view to analytics. onAttach schedules loadData
 * 200 ms later; loadData parses the JSON, builds the row through createCardRow and tells the
 * browse host the data is ready. The click listener is set in onActivityCreated.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.SettingsIconPresenter;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;

public class SettingsFragment extends RowsSupportFragment {

    /**
     * The simple class name, used both as the log tag and as the analytics screen name.
     */
    private final String TAG = getClass().getSimpleName();
    private Tracker mTracker;
    /**
     * Bound in the constructor. Rows are added to it later by loadData, so the fragment starts out
     * empty.
     */
    private final ArrayObjectAdapter mRowsAdapter;

    public SettingsFragment() {
        ListRowPresenter mListRowPresenter = new ListRowPresenter();
        // Each ListRow lays out its cards in a single row.
        mListRowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(mListRowPresenter);
        setAdapter(mRowsAdapter);
    }

    private boolean getFragmentHostValid() {
        return (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication mainApplication = MainApplication.getMainContext();
        mTracker = mainApplication.getDefaultTracker();
        mTracker.setScreenName("" + TAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Load the settings row after a short delay

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);

    }

    private void loadData() {
        // getResources needs an attached fragment, so a late run does nothing.
        if (!isAdded()) {
            return;
        }
        String json = MainApplication.getUtils().inputStreamToString(
                getResources().openRawResource(
                        R.raw.icon_settings));

        Gson gson = new Gson();
        // Gson maps the JSON onto CardRow, whose cards and title feed createCardRow.
        CardRow row = gson.fromJson(json, CardRow.class);
        mRowsAdapter.add(createCardRow(row));

        if (getFragmentHostValid()) {
            getMainFragmentAdapter().getFragmentHost().
                    notifyDataReady(getMainFragmentAdapter());
        }
    }

    /**
     * Puts each card into an adapter drawn by SettingsIconPresenter, titles the row from the JSON
     * title, and keeps the CardRow inside the CardListRow.
     */
    private ListRow createCardRow(CardRow row) {
        SettingsIconPresenter cardPresenter = new SettingsIconPresenter(getActivity());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);
        for (Card card : row.getCards()) {
            rowAdapter.add(card);
        }

        HeaderItem iconHeader = new HeaderItem(row.getTitle());

        ListRow listRow = new CardListRow(
                iconHeader,
                rowAdapter,
                row);
        return listRow;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles are matched ignoring case, so a card titled settings or SETTINGS opens the main
        // settings screen. The Ethernet card opens Wi-Fi settings, and a title that matches none
        // of the five names does nothing.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            try {
                if (item instanceof Card) {
                    if (((Card) item).getTitle().compareToIgnoreCase("Settings" ) == 0) {
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(mIntent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("Ethernet" ) == 0) {
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(mIntent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("Time" ) == 0) {
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                        startActivity(mIntent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("Remote" ) == 0) {
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(mIntent);
                    } else if (((Card) item).getTitle().compareToIgnoreCase("Display" ) == 0) {
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                        startActivity(mIntent);
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as no activity handling the intent or a card with a null
                // title, is logged and the click is ignored.
                Log.d(TAG, "Error " + ex.getMessage());
            }

        });
    }
}
