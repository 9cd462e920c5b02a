/*
 * Builds the main browse screen of a leanback TV app: a header column of three page rows (live
 * channels, guide, settings), each turned into a content fragment by PageRowFragmentFactory.
 * onActivityCreated styles the browse chrome and then posts two start-up runnables on the shared
 * handler. The first asks FirebaseManager for global data. The second starts
 * FetchDigialLifeService if it isn't running, attaches a BackgroundManager to the window and
 * registers the page-row factory, posting itself again on failure. Rows are added to the adapter
 * 2000 ms later, and only then is the held entrance transition started.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.presenter.IconHeaderItemPresenter;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SearchActivity;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.EPGFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.SettingsFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter.SettingsLooxFragment;

public class MainAppFragment extends BrowseSupportFragment {
    private static String TAG = "MainAppFragment";
    public static final long HEADER_ID_MAIN_RECOMMEND = 99;
    /**
     * Header ids of the three page rows built by createRows; PageRowFragmentFactory compares a
     * row's header id against these to choose the fragment for that page.
     */
    public static final long HEADER_ID_MAIN_LIVE_ALL = 10000;
    public static final long HEADER_ID_MAIN_GUIDE = 10001;
    public static final long HEADER_ID_MAIN_SETTING = 10002;
    private Tracker mTracker;
    private BackgroundManager mBackgroundManager;
    private ArrayObjectAdapter mRowsAdapter;
    int iMDnsRetry;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment, so
     * the start-up runnables run on that thread; onDestroy clears every message on it.
     */
    private  Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iMDnsRetry = 0;
        // The cast requires the hosting activity's application to be a MainApplication. The screen
        // hit is recorded under the TAG value, "MainAppFragment".
        mTracker = ((MainApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName("" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The start-up runnables repost themselves; none may run once the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       // setupUi and the posting of the start-up tasks both happen before super.onActivityCreated.
       // The posted runnables only run on a later pass of the handler's message loop, after this
       // method has returned.
       setupUi();

        postStartUpTasks();
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network info counts as no network.
     */
    private boolean isNetworkAvailable() {
        MainApplication.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Opens the system Settings screen through startActivityForResult with request code 0; it is
     * reached from ButtonActionListener.ShowSettingMenu.
     */
    private void showDialogSettingMenu() {
        startActivityForResult(
                new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
    }

    /**
     * The two runnables are posted in order to the same handler and run in that order, so the
     * Firestore requests are issued before the browse content is built.
     */
    private void postStartUpTasks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Three global Firestore fetches through the FirebaseManager singleton; this
                // runnable runs once and never reposts itself.
                FirebaseManager.getInstance().getGlobalChannelHitFromFirestore();
                FirebaseManager.getInstance().getGlobalProgramTypeHitFromFirestore();
                FirebaseManager.getInstance().getGlobalPakageFromFirestore();
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The outer catch logs any other exception, such as one raised when getActivity()
                // returns null after detaching, and does not repost, so the runnable stops there.
                try {
                    // The page is not built while the activity is finishing or destroyed. Instead
                    // the check is posted again after 500 ms.
                    if (getActivity().isFinishing()||  getActivity().isDestroyed() ){
                        handler.postDelayed(this, 500);
                    }
                    else {
                        // The service is started before BackgroundManager is touched. On a retry
                        // this runs again, but digtalLifeService starts the service only if it
                        // isn't already running.
                        digtalLifeService();
                        try {
                            Log.d(TAG, "mBackgroundManager=" + mBackgroundManager + "");
                            // An IllegalStateException from this call, or from StartDltvClassRoom,
                            // which declares it, sends control to the catch below and its 1000 ms
                            // retry.
                            mBackgroundManager = BackgroundManager.getInstance(getActivity());
                            Log.d(TAG, "mBackgroundManager=" + mBackgroundManager + "");
                            StartDltvClassRoom();
                        }
                        catch(IllegalStateException e){
                            Log.e(TAG, "Cannot get BackgroundManager");
                            // The retry runs after 1000 ms and re-enters this same runnable, so
                            // digtalLifeService runs again too.
                            handler.postDelayed(this, 1000);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Something wrong");
                }
            }
    }
    );
    }


    /**
     * Shows the headers and lets Back collapse them. Makes the brand and search colours
     * transparent and uses one header presenter for every item. Moves the search icon and installs
     * a listener that shifts the content frame as the headers open or close.
     */
    private void setupUi() {

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        // Returns a new IconHeaderItemPresenter for every header item, whatever the item is.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderItemPresenter();
            }
        });

        // set search icon color
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(),
                R.color.transparent));

        // set to left and top of search icon
        View v = this.getTitleViewAdapter().getSearchAffordanceView();
        // The search affordance view can be null, in which case the repositioning and the focus
        // colouring are both skipped.
        if (v != null) {
            float width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                            .getDisplayMetrics());
            float height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                            .getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // These margins are raw pixels, not dp: 74 px in from the left, and a negative top
            // margin that pulls the icon 30 px upward.
            params.leftMargin = 74;
            params.topMargin = -30;
            v.setLayoutParams(params);
            // The icon stays transparent until it gains focus, then takes search_color; losing
            // focus makes it transparent again.
            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        setSearchAffordanceColor(ContextCompat.getColor(getActivity(),
                                R.color.search_color));
                    } else {
                        setSearchAffordanceColor(ContextCompat.getColor(getActivity(),
                                R.color.transparent));
                    }
                    Log.d(TAG, "focus: " + b);
                }
            });
        }

        setBrowseTransitionListener(new BrowseTransitionListener() {
            @Override
            public void onHeadersTransitionStart(boolean withHeaders) {


                // Both views are looked up in the activity layout, which must hold
                // main_frame_container inside a LinearLayout, for the params cast, and a TextView
                // with id versionName.
                View rowsFragmentFrame =getActivity().findViewById(R.id.main_frame_container);
                LinearLayout.LayoutParams params ;

                params = (LinearLayout.LayoutParams) rowsFragmentFrame.getLayoutParams();

                TextView versionName = (TextView) getActivity().findViewById(R.id.versionName);

                // Opening the headers re-enables search, shows the version and clears the left
                // margin. Closing them removes the search click listener, hides the version and
                // indents the content frame by 50 px.
                if (withHeaders) {
                    setSearchEnable(true);
                    versionName.setVisibility(View.VISIBLE);
                    params.setMargins(0, 0, 0, 0);
                    rowsFragmentFrame.setLayoutParams(params);
                } else {
                    setSearchEnable(false);
                    versionName.setVisibility(View.GONE);
                    params.setMargins(50, 0, 0, 0);
                    rowsFragmentFrame.setLayoutParams(params);
                }
            }

            @Override
            public void onHeadersTransitionStop(boolean withHeaders) {

            }
        });

        // The entrance transition waits until loadData's delayed runnable has created the rows and
        // calls startEntranceTransition.
        prepareEntranceTransition(); // enable this line to wait for start
        // entrance transition
    }

    /**
     * With true, a click on the search affordance opens SearchActivity. With false the listener is
     * cleared, so clicks do nothing.
     */
    private void setSearchEnable(boolean status) {
        if (status) {
            this.setOnSearchClickedListener(view -> {
                Intent intent = new Intent(getActivity(),
                        SearchActivity.class);
                startActivity(intent);
            });
        } else {
            this.setOnSearchClickedListener(null);
        }
    }

    /**
     * Called only from StartDltvClassRoom; search starts enabled because the headers start shown.
     */
    private void setupEventListeners() {
        setSearchEnable(true);
    }

    /**
     * Sets an empty rows adapter at once and fills it 2000 ms later. If createRows returned false,
     * the runnable would try again every 2000 ms. If the fragment is no longer added, it does
     * nothing and stops.
     */
    private void loadData() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        this.setAdapter(mRowsAdapter);
        // This is a local Handler, not the field, so onDestroy's removeCallbacksAndMessages does
        // not cancel it; the isAdded check guards it instead.
        final Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    if (createRows()) {
                        startEntranceTransition();
                    } else
                        delayHandler.postDelayed(this, 2000l);
                }
            }
        }, 2000l);
    }

    @Override
    public void setAdapter(ObjectAdapter adapter) {
        super.setAdapter(adapter);
        Log.d(TAG, "MainFragment : setAdapter" + adapter);
    }

    /**
     * Appends three PageRows to mRowsAdapter in the order live, guide, settings. Each has only a
     * header with its own id; its content comes from the fragment the registered factory builds.
     */
    private boolean createRows() {
        HeaderItem liveHeader = new HeaderItem(HEADER_ID_MAIN_LIVE_ALL,
                getString(R.string.main_category_tv_all));
        PageRow liveRow = new PageRow(liveHeader);
        mRowsAdapter.add(liveRow);

        HeaderItem guideHeader = new HeaderItem(HEADER_ID_MAIN_GUIDE,
                getString(R.string.main_category_guide));
        PageRow guideRow = new PageRow(guideHeader);
        mRowsAdapter.add(guideRow);

        HeaderItem setting = new HeaderItem(HEADER_ID_MAIN_SETTING,
                getString(R.string.main_category_setting));
        PageRow settingRow = new PageRow(setting);
        mRowsAdapter.add(settingRow);
        return true;
    }

    /**
     * Passes a two-string list as the "WebServiceOption" extra and starts FetchDigialLifeService
     * through the application context. It does so only when the utils check reports the service
     * not running, so repeated calls from retries don't start it again.
     */
    private void digtalLifeService() {
        ArrayList<String> arrWebServiceOption = new ArrayList<String>();
        arrWebServiceOption.add("dltv_master_ip");
        arrWebServiceOption
                .add("127.0.0.1");
        Intent mIntent = new Intent(MainApplication.getContext(),
                FetchDigialLifeService.class);
        mIntent.putStringArrayListExtra(
                "WebServiceOption", arrWebServiceOption);

        if (MainApplication.getUtils().isServiceRunning(
                MainApplication.getContext(), FetchDigialLifeService.class) == false) {
            Log.d(TAG, "digtalLifeService :: starting");
            MainApplication.getContext().startService(mIntent);
            Log.d(TAG, "digtalLifeService :: started");
        } else
            Log.d(TAG,
                    "digtalLifeService :: already started");
    }
    /**
     * Runs in order: adapter setup with delayed row creation, the search listener, then
     * BackgroundManager attach and factory registration. Registration maps the PageRow class to
     * the factory. Because rows only appear 2000 ms after loadData, the factory is in place before
     * any page row needs a fragment.
     */
    private void StartDltvClassRoom() throws IllegalStateException {
        loadData();
        setupEventListeners();
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        this.getMainFragmentRegistry().registerFragment(PageRow.class,
                new PageRowFragmentFactory(mBackgroundManager));
    }

    /**
     * Two-button page whose clicks forward to the listener given at construction: the search
     * button calls FindClassRoom and the settings button calls ShowSettingMenu.
     */
    public static class ButtonAlertTextFragment extends Fragment {
        Button ButtonAlertText;
        Button ButtonSettingText;

        public static interface ButtonAlertTextFragmenttListener {
            public abstract void FindClassRoom();
            public abstract void ShowSettingMenu();
        }

        private final ButtonAlertTextFragmenttListener mActionListener;

        /**
         * The listener is stored final and used by both click handlers and by onDetach.
         */
        public ButtonAlertTextFragment(ButtonActionListener actionListener) {
            mActionListener = actionListener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dltv_launch_page_setting, container, false);
            ButtonAlertText = (Button) rootView.findViewById(R.id.btnDltvSearching);
            ButtonSettingText  =  (Button) rootView.findViewById(R.id.btnDltvSetting);
            ButtonAlertText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionListener.FindClassRoom();
                }
            });

            ButtonSettingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionListener.ShowSettingMenu();
                }
            });

            // The search button takes focus when the view is created; onResume later moves focus
            // to the settings button.
            ButtonAlertText.setFocusableInTouchMode(true);
            ButtonAlertText.setFocusable(true);
            ButtonAlertText.requestFocus();

            ButtonSettingText.setFocusableInTouchMode(true);
            ButtonSettingText.setFocusable(true);

            return rootView;
        }

        /**
         * Detaching calls FindClassRoom as well, the same call a click on the search button makes.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            Log.d(TAG, "MainAppFragment :: ButtonAlertTextFragment :: onDetach");
            mActionListener.FindClassRoom();
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.d(TAG, "MainAppFragment :: ButtonAlertTextFragment :: onStart");
        }

        /**
         * Runs after onCreateView on every resume, so focus ends on the settings button and not
         * the search button focused in onCreateView.
         */
        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "MainAppFragment :: ButtonAlertTextFragment :: onResume");
            ButtonAlertText.setFocusableInTouchMode(true);
            ButtonAlertText.setFocusable(true);
            ButtonSettingText.setFocusableInTouchMode(true);
            ButtonSettingText.setFocusable(true);
            ButtonSettingText.requestFocus();
        }

    }



    /**
     * An inner, non-static class, so ShowSettingMenu can reach the outer fragment's
     * showDialogSettingMenu.
     */
    class ButtonActionListener implements ButtonAlertTextFragment.ButtonAlertTextFragmenttListener {
        @Override
        public void ShowSettingMenu() {
            showDialogSettingMenu();
        }

        @Override
        public void FindClassRoom() {
            // no action
        }
    }
    /**
     * Static, so it holds no reference to the outer fragment, only the BackgroundManager passed
     * when it was registered.
     */
    private static class PageRowFragmentFactory extends FragmentFactory {

        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {

            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object row) {
            // The cast requires every object handed to the factory to be a Row with a non-null
            // header item.
            Row pageRow = (Row) row;
            // Clears the background drawable each time a page is chosen, before its fragment is
            // built.
            mBackgroundManager.setDrawable(null);
            long headerId = pageRow.getHeaderItem().getId();

            // Any header id that matches none of the three falls through to SettingsFragment.
            if (headerId == HEADER_ID_MAIN_LIVE_ALL) {
                return new LiveChannelBarRowFragment();
            }
            else if (headerId == HEADER_ID_MAIN_GUIDE) {
                return new EPGFragment();
            }
            else if (headerId == HEADER_ID_MAIN_SETTING) {
                return new SettingsLooxFragment();
            }
            return new SettingsFragment();
        }
    }



    /**
     * Tunes the main activity to a channel given by its numeric id, kept as a string.
     */
    static class AutoTuneRunnable implements Runnable {
        private String channelid = "";

        /**
         * For example, id 42 becomes "42". That string is non-empty, so run logs it, records the
         * event action and tunes to "42".
         */
        AutoTuneRunnable(long id) {
            channelid = String.valueOf(id);
            }
        @Override
        public void run() {
                    Log.d(TAG, "auto Tune LastWatched " + channelid);
            if (!channelid.isEmpty()) {
                // The event action is recorded before tuning, through the main context held by
                // MainApplication.
                MainApplication.getMainContext().updateEventAction("MainAppFragmentLastWatched");
                MainApplication.getMainContext().getMainAppActivity()
                        .tuneToChannel(channelid);
            }
        }
    }

}
