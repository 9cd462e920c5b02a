/*
 * Shows one row titled "Application" with a card for every activity that handles the Leanback
 * launcher intent. Clicking a card launches its package. The row is built synchronously in
 * onCreate before the host is told the data is ready.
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

import java.util.List;

import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.models.AppCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.presenter.ShadowRowPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;

public class AppLauncherRowsFragment extends RowsSupportFragment {

	private final ArrayObjectAdapter mRowsAdapter;
	/**
	 * Passed to ShadowRowPresenterSelector as its only argument.
	 */
	private final int LIMIT_ROWS_NUMBER = 1;
	private final String TAG = "AppLauncherRowsFragment";

	public AppLauncherRowsFragment() {
		ShadowRowPresenterSelector mShadowRowPresenterSelector = new ShadowRowPresenterSelector(LIMIT_ROWS_NUMBER);
		mRowsAdapter = new ArrayObjectAdapter(mShadowRowPresenterSelector);
		setAdapter(mRowsAdapter);
		// Tries the Leanback launch intent first, then the normal launch intent. Nothing happens
		// if both are null or the item is not an AppCard.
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


		createRows();
		// Notified only after createRows has filled mRowsAdapter.
		if (getFragmentHostValid())
			getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
	}


	private void createRows() {
		CardRow mRow = new CardRow();
		// The title is a literal string, not a resource, so it is not localised.
		mRow.setTitle("Application");
		mRow.setType(0);
		mRowsAdapter.add(createCardRow(mRow));
	}

	/**
	 * Builds one APP_CARD per resolved activity, in query order. The row is returned even when no
	 * activity is found, so an empty row can be shown.
	 */
	private Row createCardRow(CardRow cardRow) {
		CardPresenterSelector mCardPresenterSelector = new CardPresenterSelector(getActivity());
		ArrayObjectAdapter mCardRowAdapter = new ArrayObjectAdapter(mCardPresenterSelector);

		final PackageManager packageManager = getActivity().getPackageManager();
		Intent baseIntent = new Intent(Intent.ACTION_MAIN);
		baseIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
		List<ResolveInfo> launchables = packageManager.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo info: launchables) {
			Log.d("Test", "New Launcher Found: " + info.activityInfo.packageName);

			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(info.activityInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// A failed package lookup gives the title "(unknown)"; the stack trace is only
			// printed.
			String title = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "(unknown)";

			AppCard appCard = new AppCard();
			appCard.setType(Card.Type.APP_CARD);
			appCard.setPackageName(info.activityInfo.packageName);
			appCard.setTitle(title);
			mCardRowAdapter.add(appCard);
		}

		HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
		return new CardListRow(headerItem, mCardRowAdapter, cardRow);
	}
}
