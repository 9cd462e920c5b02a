/*
 * Runs the TV home screen. On create it binds the clock and status views, takes the shared channel
 * and program data managers from MainApplication, and builds a TvOverlayManager for number-key
 * channel switching. It also starts repeating Handler jobs for the clock, EPG loading and rating
 * resend. Each EPG run feeds the playlist to EPGLoaderManagerHelper and keeps the returned card
 * map and counters, which hosted fragments read back through the listener getters. Playback starts
 * from number keys via tuneToChannel, from card clicks in mItemViewClickedListener, or from
 * program guide entries, and the first two check SubscriptionManager before launching a playback
 * activity. Catch-up availability is requested from FetchDigialLifeService and answered by
 * broadcast, so checking_video must be set before that reply arrives.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.preference.PowerPreference;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.EPGLoaderManagerHelper;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.guide.ChannelDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.KeypadChannelSwitchView;
import net.evvotec.app.tvapp.tvleanback.guide.OverlayRootView;
import net.evvotec.app.tvapp.tvleanback.guide.ProgramDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.ProgramManager;
import net.evvotec.app.tvapp.tvleanback.guide.TimeShiftManager;
import net.evvotec.app.tvapp.tvleanback.guide.TvOverlayManager;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.presenter.ShadowRowPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.CatchUpRowFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.LiveChannelBarRowFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.MainAppFragment;
import net.evvotec.app.tvapp.tvleanback.utils.GlobalConfig;
import net.evvotec.app.tvapp.tvleanback.utils.TcCalendar;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/*
 * Main activity hosting MainAppFragment
 */
public class MainAppActivity extends LeanbackActivity
        implements LiveChannelBarRowFragment.LiveChannelBarRowFragmentListener, CatchUpRowFragment.CatchUpRowFragmentListener {
    /**
     * Used as the log tag and also sent as the analytics screen name in onCreate.
     */
    private static final String TAG = "MainAppActivity";
    public static final int KEY_EVENT_HANDLER_RESULT_PASSTHROUGH = 0;
    public static final int KEY_EVENT_HANDLER_RESULT_NOT_HANDLED = 1;
    public static final int KEY_EVENT_HANDLER_RESULT_HANDLED = 2;
    public static final int KEY_EVENT_HANDLER_RESULT_DISPATCH_TO_OVERLAY = 3;
    /**
     * Key codes checked in dispatchKeyEvent together with gamepad buttons; the set is filled once
     * when the class loads and is shared by all instances.
     */
    private static final HashSet<Integer> BLACKLIST_KEYCODE_TO_TIS = new HashSet<>();

    static {
        // Holds the input, menu, channel up/down, volume, mute and search keys.
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_TV_INPUT);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_MENU);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_CHANNEL_UP);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_CHANNEL_DOWN);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_VOLUME_UP);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_VOLUME_DOWN);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_VOLUME_MUTE);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_MUTE);
        BLACKLIST_KEYCODE_TO_TIS.add(KeyEvent.KEYCODE_SEARCH);
    }

    /**
     * Found in the inflated layout during onCreate; onBackPressed and the broadcast receiver
     * dereference it to find the visible rows fragment, so both need it assigned first.
     */
    private MainAppFragment mMainAppFragment;
    private OverlayRootView mOverlayRootView;
    private TvOverlayManager mOverlayManager;
    private KeypadChannelSwitchView mKeypadChannelSwitchView;

    private boolean mActivityResumed;
    private boolean mActivityStarted;
    private TimeShiftManager mTimeShiftManager;
    private ChannelDataManager mChannelDataManager;
    private ProgramDataManager mProgramDataManager;
    private Tracker mTracker;
    /**
     * Cleared at the start of every EPG run and notified after each successful load.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * The one adapter handed out by both GetCatchUp and GetDltvProgGuide, so fragments using
     * either getter share the same rows.
     */
    private ArrayObjectAdapter mCatchUpAdapter;

    /**
     * Holds the program built in StartPlaybackVdoFromProgramGuide while its availability check is
     * pending; StartVideoOrWating launches it when the service replies with 1.
     */
    Video checking_video;
    /**
     * The application's main playlist, shared by tuneToChannel, the EPG loader, the channel index
     * lookup and the playlist extras of playback intents.
     */
    private Playlist mmPlaylist;

    FrameLayout fl;
    TextView FreeTrialSatus;
    TextView tvVersionName;
    TextView tvDateMonthYear;
    TextView tvClockTime;
    TextView tvConnStatus;
    TextView tvSatStatus;
    int tvappServiceStarted;

    private Handler handler;
    private Handler epgHandler;
    private Runnable updateCatchUpRunnable;
    private Runnable epgRunnable;
    private EPGLoaderManagerHelper epgLoaderManagerHelper;
    /**
     * Delay in milliseconds before the next EPG run: one hour (3,600,000 ms) by default and after
     * a success, 30,000 ms after a failure.
     */
    private int delay = 1000 * 60 * 60;

    /**
     * 600,000 ms, that is 10 minutes, used after a load whose empty-EPG count is zero.
     */
    private final int SCHED_CATCHUP_UPDATE = 1000*10*60;
    /**
     * 15,000 ms, used instead when the loader's count is above zero.
     */
    private final int SCHED_CATCHUP_RETRY = 1000*15;
    private final int SCHED_DELAY_PROG_GUIDE = 1000;
    private boolean mTransition = true;
    /**
     * Starts as an empty map, so GetProgramGuidCardList returns an empty map until the first
     * successful load replaces it.
     */
    private Map<Long, List<Card>> mMainListCardMap = new HashMap<Long, List<Card>>();
    /**
     * Null until setListAllChannelCard is called.
     */
    private List<Card> mListAllChannelCard;
    /**
     * Catch-up counter from the most recent successful EPG load; 0 before the first one.
     */
    int CatchUpReady;
    int HasEmptyEpg;

    private boolean alreadyShowAnnouncement;

    /**
     * Completion callback for the short-link request; each call to generateDynamicLink replaces
     * it.
     */
    private OnCompleteListener<ShortDynamicLink> mOnCompleteListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Each creation sends one screen-view hit named after TAG.
        mTracker = MainApplication.getMainContext().getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Must come before initInstances, which looks up its views by id in this layout.
        setContentView(R.layout.main_dltv);
        initInstances();

        mMainAppFragment = null;
        // Looked up only after setContentView, because the fragment is found in the inflated
        // layout.
        mMainAppFragment = (MainAppFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Assigned after initInstances; this works because the first EPG run reads mmPlaylist only
        // after its 15-second delay.
        mmPlaylist=MainApplication.getMainContext().GetMainAppPlayList();
        alreadyShowAnnouncement = false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(parent, name, context, attrs);
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Runs on every resume, while the matching checkMemberStop runs only in onDestroy.
        SubscriptionManager.getInstance().checkMemberStart(this);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(FetchDigialLifeService.ACTION_QUERY_CATCH_UP);
        localIntentFilter.addAction(FetchDigialLifeService.ACTION_RELOAD_CH);
        // Registered here and unregistered in onStop, so catch-up replies and channel reloads
        // broadcast while the activity is stopped are not received.
        this.registerReceiver(mBroadcastReceiver,localIntentFilter);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();

        // Must stay paired with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(mBroadcastReceiver);
    }

    public TvOverlayManager getOverlayManager() {
        return mOverlayManager;
    }

    private void generateDynamicLink() {

        // On success it opens QuestionaireActivity with the short link as its "url" extra; a
        // failed task does nothing beyond completing.
        mOnCompleteListener = new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    // Short link created
                    Uri shortLink = task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();
                    Log.d("M_DEBUG", String.format("Complete: shortLink=%s, flowchartLink=%s", shortLink, flowchartLink));

                    //Show questionaire window for user to fill questions
                    Intent intent = new Intent(MainApplication.getMainContext(), QuestionaireActivity.class);
                    intent.putExtra("url", shortLink.toString());
                    startActivity(intent);
                }
            }
        };
        // The requested link carries this device's serial ID from FirebaseManager as its uuid
        // query parameter.
        Utils.getDynamicLink("https://questionaire.example/questionaire_redirect?uuid=" + FirebaseManager.getInstance().getSerialID(), this, mOnCompleteListener);
    }

    private void questionaireCheck() {
        // A missing key writes false both remotely and to the local pref_questionaire_done
        // setting. A String value sets the local setting to whether it equals "1". Any other value
        // type leaves state false and writes nothing. Whenever state ends false, a questionnaire
        // link is generated; for example, a stored "0" sets the pref to false and opens the
        // questionnaire.
        MainApplication.getFirebaseManager().getQuestionaireStatus(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object maybeValue = dataSnapshot.getValue();
                boolean state = false;
                if( maybeValue == null){//Key not present
                    MainApplication.getFirebaseManager().setQuestionaireStatus(false);
                    MainApplication.getUtils().writeBooleanGlobalSetting("pref_questionaire_done", false);
                }else if (maybeValue instanceof String) {//key present
                    String strValue = (String)maybeValue;
                    state = strValue.equals("1");
                    MainApplication.getUtils().writeBooleanGlobalSetting("pref_questionaire_done", state);
                }
                if(state == false){
                    Log.d(TAG, String.format("pref_questionaire_done: %s, serial:%s",  state + "", MainApplication.getFirebaseManager().getSerialID()));
                    generateDynamicLink();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only logs, so no link is generated.
                Log.d(TAG, String.format("onCancelled"));
            }
        });
    }

    private void locationCheck() {
        // These locals only feed the log line; the stored location is set separately to 0.0, 0.0
        // below.
        Double latitude = 0.0;
        Double longitude = 0.0;
        MainApplication.setLocation(0.0,0.0);
        Log.d(TAG, String.format("Latitude: %.4f, Longitude: %.4f", latitude.doubleValue(), longitude.doubleValue()));
    }

    private void initInstances() {
        tvappServiceStarted = 1;
        tvDateMonthYear = (TextView) findViewById(R.id.tvDateMonthYear);
        tvClockTime = (TextView) findViewById(R.id.tvClockTime);
        tvConnStatus=(TextView) findViewById(R.id.tvConnStatus);
        tvSatStatus=(TextView) findViewById(R.id.tvSatStatus);
        FreeTrialSatus = (TextView) findViewById(R.id.infoText);

        // The Thai-language branch adds 543 to the four-digit year and keeps its last two digits:
        // 2024 becomes 2567, shown as "67" after the day and month. The formats use the default
        // locale, so day and month names follow the device language.
        if( Locale.getDefault().getLanguage().contains("th")){
            Date cc = TcCalendar.getInstance().getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM");
            String formattedDate = dateFormat.format(cc);
            String year = "" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(cc))+543);
            year = year.substring(2,4);
            tvDateMonthYear.setText(formattedDate + " " + year);

            dateFormat = new SimpleDateFormat("HH:mm");
            String clock = dateFormat.format(cc);
            tvClockTime.setText(clock);
        }else{
            Date cc = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM yy");
            String formattedDate = dateFormat.format(cc);
            tvDateMonthYear.setText(formattedDate);
            dateFormat = new SimpleDateFormat("HH:mm");
            String clock = dateFormat.format(cc);
            tvClockTime.setText(clock);
        }

        tvVersionName = (TextView) findViewById(R.id.versionName);
        tvVersionName.setText("V" + MainApplication.getAppVersionString());


        MainApplication mainApp=((MainApplication) getApplication());
        // Registers this activity with the application, which is how the EPG loader and the click
        // listener reach it through getMainAppActivity.
        mainApp.SetMainAppActivity(this);
        mProgramDataManager=mainApp.getProgramDataManager();

        mChannelDataManager=mainApp.getChannelDataManager();

        mProgramDataManager.setPrefetchEnabled(true);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.scene_container_dltv_3);
        // Inflated against rootView only for layout parameters (attach is false); the overlay
        // manager below receives the view and the scene container.
        mKeypadChannelSwitchView = (KeypadChannelSwitchView) getLayoutInflater().inflate(
                R.layout.keypad_channel_switch, rootView, false);
        // Overlay root is inflated without a parent; apart from the keypad view and rootView, the
        // other constructor slots are passed null.
        mOverlayManager = new TvOverlayManager(
                getLayoutInflater().inflate(R.layout.overlay_root_view, null),
                null, mKeypadChannelSwitchView, null, null,
                null, rootView, null);

        // Counters start at zero so the getters report nothing ready before the first EPG load.
        CatchUpReady = 0;
        HasEmptyEpg=0;

        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        mCatchUpAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        // Created on the UI thread in onCreate, so every runnable posted here runs on the main
        // looper and can touch views.
        handler = new Handler();
        // Posted after each successful EPG load by CatchUpSchedUpdate or CatchUpSchedRetry;
        // running it writes one log line.
        updateCatchUpRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "MainAppActivity :: updateCatchUpRunnable");
            }
        };
        // Clock tick: first update 30 seconds after creation, then every 60 seconds. The next tick
        // is queued before updateTime runs.
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                handler.postDelayed(this, 1000*60);
                updateTime();

            }
        }, 1000*30);

        epgLoaderManagerHelper = null;
        epgHandler = new Handler();
        epgRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "EPGLoaderManagerHelper: run");
                // Rows are cleared before the asynchronous load starts.
                mRowsAdapter.clear();

                // The loader gets the activity registered with the application and the playlist's
                // list of videos; its callbacks below update this activity's fields.
                new EPGLoaderManagerHelper(MainApplication.getMainContext().getMainAppActivity(), mmPlaylist.getPlayList(), new EPGLoaderManagerHelper.EPGLoaderManagerHelperListener() {
                    @Override
                    public void onSuccess(Map<Long, List<Card>> listCardMap, int hasEpgCount, int catchUpReady) {
                        Log.d(TAG, "EPGLoaderManagerHelper: onSuccess");
                        HasEmptyEpg = hasEpgCount;
                        mMainListCardMap = listCardMap;
                        CatchUpReady = catchUpReady;
                        // Tells observers that every current row changed, so bound views rebind
                        // against the new card map.
                        mRowsAdapter.notifyItemRangeChanged(0, mRowsAdapter.size());
                        // A count above zero schedules the catch-up runnable after 15 seconds,
                        // otherwise after 10 minutes.
                        if(HasEmptyEpg > 0){
                            CatchUpSchedRetry();
                        }else{
                            CatchUpSchedUpdate();
                        }
                        SchedUpdateCatchUp();
                        SchedUpdateCatchUpTable();
                        // Restores the hourly interval for later runs after a success.
                        delay = 1000 * 60 * 60;
                    }

                    @Override
                    public void onFail() {
                        Log.d(TAG, "EPGLoaderManagerHelper: onFail");
                        delay = 1000 * 30;
                        // Pending runs are removed before posting, so a failure leaves only the
                        // 30-second retry queued.
                        epgHandler.removeCallbacks(epgRunnable);
                        epgHandler.postDelayed(epgRunnable, delay);
                    }

                    @Override
                    public void onReset() {
                        Log.d(TAG, "EPGLoaderManagerHelper: onReset");
                    }
                }).start();

                // This reschedules itself using whatever value delay holds when this line runs.
                // onSuccess sets it to one hour; onFail sets it to 30 seconds and moves the next
                // run it finds scheduled to 30 seconds from the failure.
                epgHandler.postDelayed(this, delay);
            }
        };
        // First EPG run is 15 seconds after creation; each run then reschedules itself.
        epgHandler.postDelayed(epgRunnable, 1000*15);

        fl = (FrameLayout) findViewById(R.id.scene_container_dltv);
        // Every 5 minutes (300,000 ms) from creation; the rating resend happens only while the
        // player is started, but the job is re-posted either way.
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                if(MainApplication.getPlayerStarted()){//Send rating only when player started
                    sendRating();
                }
                handler.postDelayed(this, TimeUnit.MINUTES.toMillis(5));
            }
        }, TimeUnit.MINUTES.toMillis(5));

        // Runs last in initInstances, after all jobs are posted.
        locationCheck();
    }

    /**
     * Toggles each of the two status views independently between VISIBLE and INVISIBLE; a view
     * that is GONE counts as not visible and becomes VISIBLE.
     */
    private void CheckConnStatus(){
        if(tvConnStatus.getVisibility() == View.VISIBLE)
            tvConnStatus.setVisibility(View.INVISIBLE);
        else
            tvConnStatus.setVisibility(View.VISIBLE);


        if(tvSatStatus.getVisibility() == View.VISIBLE)
            tvSatStatus.setVisibility(View.INVISIBLE);
        else
            tvSatStatus.setVisibility(View.VISIBLE);
    }


    public void sendRating() {
        Log.d(TAG, "Send Rating");
        // The service reads a "WebServiceOption" string list: the first item names the operation
        // and the second its argument. CheckAvaiableFlagNow uses the same format.
        ArrayList<String> args = new ArrayList<>();
        args.add("rating_log_resend_immediately");
        args.add("resend");

        Intent mServiceIntent = new Intent(getApplicationContext(), FetchDigialLifeService.class);
        mServiceIntent.putStringArrayListExtra("WebServiceOption", args);
        // Started through the application context, so the request does not depend on this activity
        // staying alive.
        getApplicationContext().startService(mServiceIntent);
    }

    /**
     * Called from the minute tick and formats the same way as initInstances. Both branches here
     * read TcCalendar, and the views must already have been found.
     */
    public void updateTime()
    {
        if( Locale.getDefault().getLanguage().contains("th")){
            Date cc = TcCalendar.getInstance().getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM");
            String formattedDate = dateFormat.format(cc);
            String year = "" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(cc))+543);
            year = year.substring(2,4);
            tvDateMonthYear.setText(formattedDate + " " + year);

            dateFormat = new SimpleDateFormat("HH:mm");
            String clock = dateFormat.format(cc);
            tvClockTime.setText(clock);
        }else{
            Date cc = TcCalendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM yy");
            String formattedDate = dateFormat.format(cc);
            tvDateMonthYear.setText(formattedDate);
            dateFormat = new SimpleDateFormat("HH:mm");
            String clock = dateFormat.format(cc);
            tvClockTime.setText(clock);
        }
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();
        // Runs after super.finish so the closing animation replaces the default transition.
        overridePendingTransition(R.anim.from_left,R.anim.to_right);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
       // Listed keys, gamepad buttons and all other keys alike reach the superclass unchanged, so
       // the return value is always the superclass's.
       if (BLACKLIST_KEYCODE_TO_TIS.contains(ev.getKeyCode())||KeyEvent.isGamepadButton(ev.getKeyCode())) {
            return super.dispatchKeyEvent(ev);

        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning true claims any touch that no view consumed.
        return true;//consume all touch events
    }
    @Override
    public void onBackPressed() {
        Log.d(TAG, "MainAppActivity :: onBackPressed backstack count[" + this.getFragmentManager().getBackStackEntryCount() + "] getFragmentManager().getBackStackEntryCount()[" + this.getFragmentManager().getBackStackEntryCount() + "]");
        Log.d(TAG, "isShowingHeaders:" + mMainAppFragment.isShowingHeaders());
        RowsSupportFragment fragment = mMainAppFragment.getRowsSupportFragment();
        // The catch-up fragment's OnBackPress is called in addition to, not instead of, the steps
        // below.
        if(fragment instanceof CatchUpRowFragment){
            ((CatchUpRowFragment) fragment).OnBackPress();
        }
        // With headers hidden the default back behaviour runs; with headers showing, an exit
        // confirmation is shown instead.
        if(!mMainAppFragment.isShowingHeaders()){
            super.onBackPressed();
        }else{
            ArrayList<String> args = new ArrayList<String>();
            args.add("\u0e15\u0e01\u0e25\u0e07");
            args.add("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01");
            // The two labels become the dialog's buttons in list order, and "exit_app" names the
            // dialog for StatusMessageActivity.
            ShowMessageDialog(R.string.status_message_exit_app, "exit_app", args);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Number keys are handled on key-up and consumed, so the superclass never sees those
        // releases.
        if (KeypadChannelSwitchView.isChannelNumberKey(keyCode)) {
            showKeypadChannelSwitchView(keyCode);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows the keypad channel switch for a channel number key.
     */
    public void showKeypadChannelSwitchView(int keyCode) {
        mOverlayManager.showKeypadChannelSwitch();
        // Subtracting KEYCODE_0 (7) turns a digit key into its digit: KEYCODE_5 (12) gives 5.
        mKeypadChannelSwitchView.onNumberKeyUp(keyCode - KeyEvent.KEYCODE_0);
    }

    @Override
    protected void onDestroy() {
        // Passing null also removes the clock and rating runs posted on this handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if(epgHandler != null)
            epgHandler.removeCallbacksAndMessages(null);
        // Pairs with the checkMemberStart calls made in onResume.
        SubscriptionManager.getInstance().checkMemberStop();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void sendScreenImageName() {
        String screenName = getCurrentImageTitle();
        Log.i(TAG, "MainAppActivity :: Setting screen name: " + screenName);
        // The screen name is "Image~" followed by the fixed title from getCurrentImageTitle.
        mTracker.setScreenName("Image~" + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String getCurrentImageTitle() {
        return "TestDltvMainActivity";
    }

    /**
     * Matches on either video id or display number, because isPlayById is false.
     */
    public void tuneToChannel(String channelNumber) {
        tuneToChannel(channelNumber,false);
    }

    public void tuneToChannel(String channelNumber, boolean isPlayById){
        // Non-members get only a log line; nothing is shown or played.
        if(!SubscriptionManager.getInstance().isAllowToView())
        {
            Log.d(TAG,"Not member, need to subscribe");
            return;
        }
        if(SubscriptionManager.getInstance().isExceedPlayingLimit())
        {
            // Over the playing limit, a single-button dialog keyed "more_device" is shown instead
            // of playing.
            ShowMessageDialog(R.string.status_message_more_device_running,"more_device","\u0e1b\u0e34\u0e14\u0e2b\u0e19\u0e49\u0e32\u0e15\u0e48\u0e32\u0e07\u0e19\u0e35\u0e49");
            return;
        }
        // Playback started here counts as the all-channels category.
        MainApplication.setPlayFromCatagory(GlobalConfig.CAT_ALL_CH);

        Log.d(TAG, "MainAppActivity :: tuneToChannel: [" + channelNumber + "]");

        // A channel number of "12" becomes 12. The loop below stops at the first video whose
        // display number parses to 12, or whose id is 12 when isPlayById is false.
        int channel = Utils.getInstance().tryIntParse(channelNumber);
        int i;
        mmPlaylist.setCurrentPosition(0);
        for (i = 0; i < mmPlaylist.size(); i++) {
            Video tmpvdo = mmPlaylist.getCurrentPosition(i);
            // Display number always matches; the id also matches unless playing by id
            if ((!isPlayById && tmpvdo.id == channel)
                    || MainApplication.getUtils().tryIntParse(tmpvdo.displayNo).intValue() == channel) {
                break;
            }
            Log.i(TAG, "MainAppActivity :: mmPlaylist: [" + i + "] channelNumber[" + channel + "] mVideo["+tmpvdo.id+"]");
        }

        // i equals the playlist size when nothing matched, and then no activity starts and nothing
        // is shown.
        if(i<mmPlaylist.size()){

            Intent intent=new Intent(this, PlaybackActivity.class);
            Video mVideo = mmPlaylist.getCurrentPosition(i);
            intent.putExtra("Video", mVideo);
            // The chosen video is stored in the default PowerPreference file under "current_video"
            // before PlaybackActivity starts.
            PowerPreference.getDefaultFile().put("current_video", mVideo);
            startActivity(intent);
        }
    }

    private void SchedUpdateCatchUp(){
    }

    private void CatchUpSchedUpdate(){
        Log.d(TAG, "CatchUpSchedUpdate");
        // Posting does not remove an earlier pending post of the same runnable, so repeated loads
        // can queue it more than once.
        handler.postDelayed(updateCatchUpRunnable, SCHED_CATCHUP_UPDATE);
    }

    private void CatchUpSchedRetry(){
        Log.d(TAG, "CatchUpSchedRetry");
        handler.postDelayed(updateCatchUpRunnable, SCHED_CATCHUP_RETRY);
    }

    /*
     * Return channelIndex if the specified channelNumber exists, otherwise return -1.
     */
    private long getChannelIndexByChannelNumber(String channelNumber) {
        List<Video> tmplistVideo = mmPlaylist.getPlayList();
        if (channelNumber != null && tmplistVideo != null) {
            long channelIndex = 0;
            // Matches the parsed number against video ids, not display numbers, and returns the
            // list position: ids [5, 9, 12] with "9" give 1. A null number or list gives -1.
            long inputChNum = Utils.getInstance().tryLongParse(channelNumber);
            for(Video cur : tmplistVideo) {
                if (cur.id == inputChNum) {
                    return channelIndex;
                }
                channelIndex++;
            }
        }
        return -1;
    }
    private void SchedUpdateCatchUpTable(){
        // Called after every successful EPG load so the program data manager can refresh its
        // listeners.
        mProgramDataManager.DltvnotifyProgramUpdated();

    }
    @Override
    public void onUpdatePlayList(Playlist newPlaylist) {
        Log.d(TAG, "onUpdatePlayList");

        // mmPlaylist is not replaced by newPlaylist; only the channel data manager is told to
        // refresh.
        mChannelDataManager.DltvnotifyChannelUpdated();
    }
    @Override
    public Playlist GetPlayList() {
        return mmPlaylist;
    }
    @Override
    public int CatchUpReady() {
        return CatchUpReady;
    }

    @Override
    public ArrayObjectAdapter GetCatchUp() {
        // GetCatchUp and GetDltvProgGuide both return mCatchUpAdapter.
        SchedUpdateCatchUp();
        return mCatchUpAdapter;
    }

    public ArrayObjectAdapter GetDltvProgGuide() {
        SchedUpdateCatchUp();
        return mCatchUpAdapter;
    }

    public boolean isActivityResumed() {
        Log.d(TAG, "MainAppActivity :: isActivityResumed: ");

        return mActivityResumed;
    }
    public boolean isActivityStarted() {
        Log.d(TAG, "MainAppActivity :: isActivityStarted: ");

        return mActivityStarted;
    }
    public void updateKeyInputFocus() {
        Log.d(TAG, "MainAppActivity :: updateKeyInputFocus: ");
    }

    public TimeShiftManager getTimeShiftManager() {
        return mTimeShiftManager;
    }

    public void showChannelBannerIfHiddenBySideFragment() {
        Log.d(TAG, "MainAppActivity :: showChannelBannerIfHiddenBySideFragment: ");

    }

    public ChannelDataManager getChannelDataManager() {
        return mChannelDataManager;
    }

    public ProgramDataManager getProgramDataManager() {
        return mProgramDataManager;
    }

    public Map<Long, List<Card>> GetProgramGuidCardList() {
        // Returns the stored map itself; each successful load assigns a new map, so a caller
        // holding an earlier one keeps the old data.
        return mMainListCardMap;
    }

    public void setListAllChannelCard(List<Card> list) {
        // Copies the list, so later changes to the caller's list do not show here; a null list
        // throws NullPointerException from the ArrayList constructor.
        mListAllChannelCard = new ArrayList<>(list);
    }
    public List<Card> getListAllChannelCard() {
        // Returns the stored copy itself, or null before any set call.
        return mListAllChannelCard;
    }

    public void StartPlaybackVdoFromProgramGuide(long chId_in, long epgId_in, long epgProgId_in, int vdoId_in) {
        ProgramManager mProgramManager = mOverlayManager.getProgramGuide().GetProgramManager();
        // The entry is found by channel id and the index of the EPG program id within that
        // channel.
        ProgramManager.TableEntry entry = mProgramManager.getTableEntry(chId_in, mProgramManager.getProgramIdIndex(chId_in, epgProgId_in));
        // A value of 1 plays the program at once; any other value stores it in checking_video and
        // asks the service whether it is available, with the reply arriving as an
        // ACTION_QUERY_CATCH_UP broadcast.
        if(vdoId_in == 1){
            Video video = new Video.VideoBuilder()
                    .id(entry.program.getId())
                    .title(entry.program.getTitle())
                    .category("")
                    .description(entry.program.getDescription())
                    .videoUrl(entry.program.getVideoUrl())
                    .bgImageUrl("")
                    .cardImageUrl("")
                    .build();

            Intent intent = new Intent(MainApplication.getContext(), PlaybackVdoActivity.class);
            intent.putExtra("Video", video);
            // The raw ArrayList cast requires getPlayList to return an ArrayList at runtime; any
            // other List type throws ClassCastException.
            intent.putParcelableArrayListExtra("playlist", (ArrayList) GetPlayList().getPlayList());
            startActivity(intent);

        }else{
            checking_video = new Video.VideoBuilder()
                    .id(entry.program.getId())
                    .title(entry.program.getTitle())
                    .category("")
                    .description(entry.program.getDescription())
                    .videoUrl(entry.program.getVideoUrl())
                    .bgImageUrl("")
                    .cardImageUrl("")
                    .build();
            CheckAvaiableFlagNow(entry.program.getVideoUrl());
        }
    }
    public void StartPlaybackLiveFromProgramGuide(long chId_in) {
        ProgramManager epgManager = mOverlayManager.getProgramGuide().GetProgramManager();
        // The channel id is cast to int, converted to its display number and tuned with isPlayById
        // true, so only display numbers match in tuneToChannel.
        tuneToChannel(epgManager.getChannelDisplayNo((int) chId_in), true);
    }
    public void hideOverlaysForTune() {
        mOverlayManager.hideOverlays(TvOverlayManager.FLAG_HIDE_OVERLAYS_KEEP_SCENE);
    }

    public void CheckAvaiableFlagNow(String vdoURL) {
        // Expected form: <host>/digitallife/...?start=<start>&stop=<stop>&channel=<channel>&path=<source>
        if(vdoURL != null){
            String start = "";
            String stop = "";
            String source = "";
            String chId = "";

            try
            {
                String tmpUrl = vdoURL.toString();
                // Example: "h/digitallife/x?start=100&stop=200&channel=7&path=s" gives start
                // "100", stop "200" and source "h". chId is everything after "&channel=", here
                // "7&path=s".
                String[] startSplit = tmpUrl.split("start=");
                String[] stopsplit = tmpUrl.split("stop=");
                String[] sourceSplit = startSplit[0].split("/digitallife/");

                start += startSplit[1];
                stop += stopsplit[1];
                String[] startParts = startSplit[1].split("&stop");
                String[] stopParts = stopsplit[1].split("&channel=");
                start = "" + startParts[0];
                stop = "" + stopParts[0];
                chId = "" + stopParts[1];
                source = "" + sourceSplit[0];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                // A URL missing "start=", "stop=" or "&channel=" makes an index go out of bounds;
                // the method logs and returns without sending a request.
                Log.d(TAG, "CatchUpRowFragment :: CheckAvaiableFlagNow :: ArrayIndexOutOfBoundsException[" + e.toString() + "]");
                return;
            }
            String tmpString = start + "," + stop;

            ArrayList<String> args = new ArrayList<String>();
            args.add("check_avaiable_flag_now");
            // The argument is one comma-joined string: start, stop, channel and source in that
            // order.
            args.add(tmpString + "," + chId + "," + source );

            Intent mServiceIntent = new Intent(MainApplication.getContext(), FetchDigialLifeService.class);
            mServiceIntent.putStringArrayListExtra("WebServiceOption", args);
            MainApplication.getContext().startService(mServiceIntent);

        }else{
            Log.d(TAG, "CatchUpRowFragment :: CheckAvaiableFlagNow :: Video URL == null !!!");

        }
    }

    /**
     * Reached from the broadcast receiver when the visible rows fragment is not a
     * CatchUpRowFragment. A result of 1 launches checking_video, and any other value shows a
     * toast.
     */
    public void StartVideoOrWating(int resultFlagVdo) {
        Log.d(TAG, "CatchUpRowFragment :: StartVideoOrWating result[" + resultFlagVdo + "]");

        if(resultFlagVdo == 1){
            Intent intent = new Intent(MainApplication.getContext(), PlaybackVdoActivity.class);
            intent.putExtra("Video", checking_video);
            intent.putParcelableArrayListExtra("playlist", (ArrayList) GetPlayList().getPlayList());
            startActivity(intent);

        }else{
            MainApplication.getToastManager().show(R.string.toast_message_video_damage);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FetchDigialLifeService.ACTION_QUERY_CATCH_UP)) {
                Bundle bundle = intent.getExtras();
                // getInt returns 0 when the key is absent, which counts as not available.
                int resultCatchUp = bundle.getInt("is_available");
                Log.d(TAG, "CatchUpRowFragment :: MainAppActivity :: onReceive is_available[" + resultCatchUp + "]");

                RowsSupportFragment rowsSupportFragment = mMainAppFragment.getRowsSupportFragment();
                // A visible catch-up fragment handles the reply itself; otherwise this activity
                // plays or rejects checking_video.
                if (rowsSupportFragment instanceof CatchUpRowFragment) {
                    ((CatchUpRowFragment) rowsSupportFragment).StartVideoOrWating(resultCatchUp);
                } else {
                    Log.d(TAG, "CatchUpRowFragment :: MainAppActivity :: MainAppActivity");
                    StartVideoOrWating(resultCatchUp);
                }
            }else if(intent.getAction().equals(FetchDigialLifeService.ACTION_RELOAD_CH)){
                Log.d(TAG, "N_DEBUG: ACTION_RELOAD_CH ");
                RowsSupportFragment rowsSupportFragment = mMainAppFragment.getRowsSupportFragment();
                // A channel reload is applied only when the channel bar fragment is the visible
                // rows fragment; otherwise it is just logged.
                if (rowsSupportFragment instanceof LiveChannelBarRowFragment) {
                    ((LiveChannelBarRowFragment) rowsSupportFragment).ReloadChannel();
                } else {
                    Log.d(TAG, "N_DEBUG: LiveChannelBarRowFragment :: not found !");
                }
            }
        }
    };

    /**
     * Every overload starts StatusMessageActivity. "msg" is a String in the first two and an int
     * resource id in the last two, so the receiving side must read the matching type.
     */
    public void ShowMessageDialog(String msg_in) {
        Intent msgIntent;
        msgIntent = new Intent(MainApplication.getContext(), StatusMessageActivity.class);
        msgIntent.putExtra("msg",msg_in);
        startActivity(msgIntent);
    }
    public void ShowMessageDialog(String msg_in, String dialog_in, ArrayList<String> btn_in) {
        Intent msgIntent;
        msgIntent = new Intent(MainApplication.getContext(), StatusMessageActivity.class);
        msgIntent.putExtra("msg",msg_in);
        msgIntent.putExtra("dialog",dialog_in);
        msgIntent.putStringArrayListExtra("btn",btn_in);
        startActivity(msgIntent);
    }
    /**
     * Buttons travel as the "btn" string list, as in the String overload above.
     */
    public void ShowMessageDialog(int msg_in, String dialog_in, ArrayList<String> btn_in) {
        Intent msgIntent;
        msgIntent = new Intent(MainApplication.getContext(), StatusMessageActivity.class);
        msgIntent.putExtra("msg",msg_in);
        msgIntent.putExtra("dialog",dialog_in);
        msgIntent.putStringArrayListExtra("btn",btn_in);
        startActivity(msgIntent);
    }
    /**
     * A single button label travels as the "btn1" string instead of the "btn" list.
     */
    public void ShowMessageDialog(int msg_in, String dialog_in, String btn_in) {
        Intent msgIntent;
        msgIntent = new Intent(MainApplication.getContext(), StatusMessageActivity.class);
        msgIntent.putExtra("msg",msg_in);
        msgIntent.putExtra("dialog",dialog_in);
        msgIntent.putExtra("btn1",btn_in);
        startActivity(msgIntent);
    }

    public void closeApplication() {
        finish();
        // Runs after finish and moves the whole task to the background.
        moveTaskToBack(true);
    }

    public OnItemViewClickedListener mItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            // May be null, and it is null-checked only before showing the limit dialog.
            MainAppActivity activity = MainApplication.getMainContext().getMainAppActivity();

            if(!SubscriptionManager.getInstance().isAllowToView())
            {
                Log.d(TAG,"Not member, need to subscribe");
                return;
            }
            if(SubscriptionManager.getInstance().isExceedPlayingLimit())
            {
                Log.d(TAG,"Concurrent limit, another device is playing");
                if(activity != null) activity.ShowMessageDialog(R.string.status_message_more_device_running,"more_device", "\u0e1b\u0e34\u0e14\u0e2b\u0e19\u0e49\u0e32\u0e15\u0e48\u0e32\u0e07\u0e19\u0e35\u0e49");
                return;
            }


            // Items that are not Cards throw ClassCastException here.
            Card card = (Card) item;

            if (card instanceof VideoCard) {
                VideoCard videoCard = (VideoCard) card;
                Video video = new Video.VideoBuilder()
                        .id(videoCard.getId())
                        .title(videoCard.getTitle())
                        .category(videoCard.getCommunity())
                        .description(videoCard.getDescription())
                        .videoUrl(videoCard.getVideoSource())
                        .bgImageUrl(videoCard.getBackground())
                        .cardImageUrl(videoCard.getImageUrl())
                        .studio(videoCard.getStudio())
                        .epgId(videoCard.getEpgId())
                        .epgProgId(videoCard.getEpgProgId())
                        .progTypeId(videoCard.getProgramType())
                        .epgStart(videoCard.getEpgStart())
                        .epgStop(videoCard.getEpgStop())
                        .chPin(videoCard.getChannelPin())
                        .build();

                // Defaults to the all-channels category; a row whose header name equals one of the
                // two fixed names below switches it to the recommended or favourite category.
                MainApplication.setPlayFromCatagory(GlobalConfig.CAT_ALL_CH);

                if(row != null && row.getHeaderItem() != null) {
                    Log.d(TAG, String.format(String.format("Play from row: %s", row.getHeaderItem().getName())));
                    if (row.getHeaderItem().getName() != null &&  row.getHeaderItem().getName().equals("\u0e41\u0e19\u0e30\u0e19\u0e33")){
                        MainApplication.setPlayFromCatagory(GlobalConfig.CAT_REC_CH);
                    }
                    else if (row.getHeaderItem().getName() != null &&  row.getHeaderItem().getName().equals("\u0e0a\u0e48\u0e2d\u0e07\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e0a\u0e2d\u0e1a")){
                        MainApplication.setPlayFromCatagory(GlobalConfig.CAT_FAV_CH);
                    }
                }

                Intent intent;
                // Android TV provider channel URIs open TvPlaybackActivity without storing
                // "current_video"; every other URL is stored and opens PlaybackActivity.
                if(video.videoUrl.contains("content://android.media.tv/channel/")){
                    intent = new Intent(MainApplication.getMainContext().getMainAppActivity(), TvPlaybackActivity.class);
                }else{
                    intent = new Intent(MainApplication.getMainContext().getMainAppActivity(), PlaybackActivity.class);
                    PowerPreference.getDefaultFile().put("current_video", video);
                }
                MainApplication.getMainContext().updateEventAction("LiveChannelBarRowFragmentItemClick");

                intent.putExtra("Video", video);
                startActivity(intent);
            } else if (card instanceof ADCard) {
                final ADCard adcard = (ADCard) card;
                // Posted to a Handler on the current thread, so the ad's media view is clicked
                // after this callback returns, and only when the ad view and its media view exist.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        UnifiedNativeAdView uav = adcard.getView();
                        if (uav != null && uav.getMediaView() != null) {
                            uav.getMediaView().performClick();
                        }
                    }
                });
            }
        }
    };

    /**
     * SOURCE retention means the annotation exists only in source for compile-time checks and
     * leaves nothing in the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyHandlerResultType {}
}
