/*
 * Shows installed apps that have a Leanback launcher activity, split into two rows, and launches
 * the package of a clicked card. The split is a substring test on the package name. Matches go to
 * the second (games) row and all others to the first (apps) row, and a row with no cards is left
 * out. onCreate sends an analytics screen view and builds the rows synchronously. Only then does
 * it tell the host that the data is ready.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.models.AppCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.presenter.ShadowRowPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;

public class AppFragment extends RowsSupportFragment {

    /**
     * Also used as the analytics screen name.
     */
    private final String TAG = "AppFragment";
    /**
     * Created in the constructor so it exists before onCreate adds rows to it.
     */
    private final ArrayObjectAdapter mRowsAdapter;
    private Tracker mTracker;

    public AppFragment() {
        ShadowRowPresenterSelector mShadowRowPresenterSelector = new ShadowRowPresenterSelector(2);
        mRowsAdapter = new ArrayObjectAdapter(mShadowRowPresenterSelector);
        setAdapter(mRowsAdapter);
        // Tries the Leanback launch intent first and falls back to the normal launch intent. If
        // both are null the click does nothing, and items that are not AppCard are ignored.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof AppCard) {
                    AppCard appCard = (AppCard) item;
                    Intent intent = getActivity().getPackageManager().getLeanbackLaunchIntentForPackage(appCard.getPackageName());
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        intent = getActivity().getPackageManager().getLaunchIntentForPackage(appCard.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }

    public static AppFragment newInstance() {
        AppFragment appFragment = new AppFragment();
        Bundle args = new Bundle();
        appFragment.setArguments(args);
        return appFragment;
    }


    /**
     * Guards notifyDataReady, because the main fragment adapter or its host can be null.
     */
    private boolean getFragmentHostValid() {
        return getMainFragmentAdapter() != null
                && getMainFragmentAdapter().getFragmentHost() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be a MainApplication.
        mTracker = ((MainApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        createRows();
        // Rows are already in mRowsAdapter at this point, so the host sees complete data.
        if (getFragmentHostValid())
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }


    private void createRows() {
        createCardRowAppAndGame();
    }

    /**
     * Sorts every Leanback-launchable activity into one of two adapters and counts each side. The
     * query returns one entry per activity, so a package with several launcher activities yields
     * several cards.
     */
    private void createCardRowAppAndGame() {
        CardPresenterSelector mCardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter mCardRowAdapter = new ArrayObjectAdapter(mCardPresenterSelector);


        CardPresenterSelector mCardPresenterSelector2 = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter mCardRowAdapter2 = new ArrayObjectAdapter(mCardPresenterSelector2);


        CardRow cardRow1 = new CardRow();
        CardRow cardRow2 = new CardRow();
        final PackageManager packageManager = getActivity().getPackageManager();
        Intent baseIntent = new Intent(Intent.ACTION_MAIN);
        baseIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(baseIntent, 0);
        int gamecounter = 0;
        int appcounter = 0;
        for (ResolveInfo info: launchables) {

            Log.d(TAG, "New Launcher Found Game: " + info.activityInfo.packageName + "size :" + launchables.size());


            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(info.activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the package cannot be looked up, the card is titled "(unknown)" instead of
            // failing.
            String title = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "(unknown)";
            // The match is a case-sensitive substring test, so "EA" matches only uppercase
            // letters. For example, a package named "com.example.puzzlegame" contains "game" and
            // lands in the games row.
            if (info.activityInfo.packageName.contains("game") || info.activityInfo.packageName.contains("fgol")
            		|| info.activityInfo.packageName.contains("square") || info.activityInfo.packageName.contains("enix")
            		|| info.activityInfo.packageName.contains("sega") || info.activityInfo.packageName.contains("king")
            		|| info.activityInfo.packageName.contains("rovio") || info.activityInfo.packageName.contains("chimera")
            		|| info.activityInfo.packageName.contains("nintendo") || info.activityInfo.packageName.contains("capcom")
            		|| info.activityInfo.packageName.contains("naturalmotion")|| info.activityInfo.packageName.contains("supercell")
            		|| info.activityInfo.packageName.contains("pokemon") || info.activityInfo.packageName.contains("tabclap")
            		|| info.activityInfo.packageName.contains("doublefine") || info.activityInfo.packageName.contains("mediavision")
            		|| info.activityInfo.packageName.contains("buttersctoch") || info.activityInfo.packageName.contains("netease")
            		|| info.activityInfo.packageName.contains("gozilab") || info.activityInfo.packageName.contains("bossalien")
            		|| info.activityInfo.packageName.contains("EA") || info.activityInfo.packageName.contains("netherrealm")
            		|| info.activityInfo.packageName.contains("bioware") || info.activityInfo.packageName.contains("konami")
            		)
            {
                // Both branches build the same card type. Only the target adapter and counter
                // differ.
                AppCard appCard2 = new AppCard();
                appCard2.setType(Card.Type.LOOX_APP_GAME_CARD);
                appCard2.setPackageName(info.activityInfo.packageName);
                appCard2.setTitle(title);
                mCardRowAdapter2.add(appCard2);
                gamecounter++;
            }else{
            AppCard appCard = new AppCard();
            appCard.setType(Card.Type.LOOX_APP_GAME_CARD);
            appCard.setPackageName(info.activityInfo.packageName);
            appCard.setTitle(title);
            mCardRowAdapter.add(appCard);
            appcounter++;
            }
            
            
        }


        // The apps row is added before the games row, and each is added only when it has at least
        // one card.
        if (appcounter > 0) {
            cardRow1.setTitle(getResources().getString(R.string.app_title_apps));
            cardRow1.setType(0);
            HeaderItem headerItem = new HeaderItem(cardRow1.getTitle());
            mRowsAdapter.add(new CardListRow(headerItem, mCardRowAdapter, cardRow1));
        }
        if (gamecounter > 0) {
            cardRow2.setTitle(getResources().getString(R.string.app_title_games));
            cardRow2.setType(0);
            HeaderItem headerItem2 = new HeaderItem(cardRow2.getTitle());
            mRowsAdapter.add(new CardListRow(headerItem2, mCardRowAdapter2, cardRow2));
        }
    }
    
}
