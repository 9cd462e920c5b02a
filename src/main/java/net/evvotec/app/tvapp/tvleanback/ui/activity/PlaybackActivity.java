/*
 * Plays live channels full screen and turns remote-control keys into channel changes and into
 * moves between the playback control bar and a recommendation bar drawn by a
 * RecommendVideoFragment. dispatchKeyEvent first offers each key to that fragment's favorite-move
 * and favorite-toggle handlers. After that, it acts on key releases according to
 * focus_to_playbackcontrolrow: 0 means the control bar takes the keys and 1 means the
 * recommendation bar does. Channel changes walk the application's shared playlist from the index
 * current_channel, filtered by the play category held in MainApplication, and pass the chosen
 * Video to PlaybackFragment. The recommendation bar is placed at one of two Y positions, and its Y
 * is read back to tell which state it is in. onStart and onStop keep MainApplication's
 * player-started flag in step with this activity.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.guide.KeypadChannelSwitchView;
import net.evvotec.app.tvapp.tvleanback.guide.KeypadChannelSwitchViewPlayback;
import net.evvotec.app.tvapp.tvleanback.guide.TvOverlayManagerPlayback;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.PlaybackFragment;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.RecommendVideoFragment;
import net.evvotec.app.tvapp.tvleanback.utils.GlobalConfig;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

public class PlaybackActivity extends LeanbackActivity {

    private static final String TAG = "PlaybackActivity";

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static PlaybackActivity mContext;

    private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5f;
    private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45f;
    /**
     * Y coordinates of the recommendation bar container. ACTIVE is the raised state and INACTIVE
     * is the low state. dispatchKeyEvent truncates the container's current Y to an int and
     * compares it with ACTIVE to decide which state the bar is in, so the two values must stay
     * distinct.
     */
    private static final int RECOMMEND_BAR_POS_Y_ACTIVE = 2;
    private static final int RECOMMEND_BAR_POS_Y_INACTIVE = 330;
    private boolean gamepadTriggerPressed = false;

    /**
     * Channel being played. It is loaded from preferences in onCreate and replaced each time a
     * tune or step method picks a new playlist entry.
     */
    private Video mVideo;

    private TvOverlayManagerPlayback mOverlayManager;
    private KeypadChannelSwitchViewPlayback mKeypadChannelSwitchView;
    private Tracker mTracker;
    private Playlist mPlaylist;

    /**
     * Entries of the application's shared playlist, or null when the application has none. The
     * channel-step methods and tuneToChannel call size() on it, so they expect it to be non-null.
     */
    private List<Video> playlist;
    /**
     * Index into playlist of the playing channel, or -1 when the stored video was not found.
     */
    private int current_channel;

    private Button mButton;

    private PlaybackFragment mPlaybackFragment;
    boolean move_favorite_mode;
    /**
     * Handler and runnable for the delayed hiding of the playback controls. hideControlOverlay
     * creates both lazily and reuses them, so that a pending hide can be cancelled with
     * removeCallbacks by that method and by showRecommendBar.
     */
    private Handler mHideControlBarHandler;
    private Runnable mHideControlBarrunnable;

    /**
     * Key-routing state for dispatchKeyEvent: 0 sends key releases to the control-bar branch and 1
     * sends them to the recommendation-bar branch. It is reset to 0 in onResume and whenever the
     * control bar is restored.
     */
    private int focus_to_playbackcontrolrow;
    /**
     * Id of the view that had focus at the last key-down dispatchKeyEvent let through.
     */
    private int last_focus_view_id;
    /**
     * Counts Up presses that ask for the control-bar help text, and hideControlBarHelpText resets
     * it to 0. It is incremented before the > 0 test, so every counted press shows the help.
     */
    private int need_help_text_count = 0;

    /**
     * Reads the current video from the default PowerPreference file first, because initInstances
     * needs its id. A missing entry yields null. The screen view is then sent to the analytics
     * tracker and the layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideo = PowerPreference.getDefaultFile().getObject("current_video", Video.class, null);

        mTracker = ((MainApplication) this.getApplication()).getDefaultTracker();
        mTracker.setScreenName("PlaybackActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mContext = this;

        setContentView(R.layout.activity_playback);

        // The button's click passes this activity class to the shared utility's isPackage and
        // discards the result.
        mButton = (Button) findViewById(R.id.btn);

        // Channel changes are forwarded to this fragment through initializePlayerForTuneChannel.
        mPlaybackFragment =
                (PlaybackFragment) getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment);



        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getUtils().isPackage(getApplicationContext(), PlaybackActivity.class);
            }
        });


        // Keeps the display awake while this window is shown, so the TV does not sleep during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run after setContentView, because it looks up scene_container_dltv_3 and inflates
        // the keypad against it.
        initInstances();
    }

    @Override
    public View onCreateView(final View parent,
                             final String name,
                             final Context context,
                             final AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Builds the overlay manager from only the keypad view and the scene container, hides its
     * overlays, then takes the playlist from the application and finds the stored video in it.
     */
    private void initInstances() {
        ViewGroup scene_container = (ViewGroup) this.findViewById(R.id.scene_container_dltv_3);
        // Inflated with attachToRoot set to false, so the view is handed to the overlay manager
        // rather than added to the container here.
        mKeypadChannelSwitchView =
                (KeypadChannelSwitchViewPlayback) getLayoutInflater().inflate(R.layout.keypad_channel_switch_playback, scene_container, false);
        mOverlayManager = new TvOverlayManagerPlayback(
                this,
                null,
                mKeypadChannelSwitchView,
                null,
                null,
                null,
                scene_container,
                null);
        mOverlayManager.hideOverlays(TvOverlayManagerPlayback.FLAG_HIDE_OVERLAYS_DEFAULT);

        mPlaylist = ((MainApplication) getApplication()).GetMainAppPlayList();
        if (mPlaylist != null) {
            playlist = mPlaylist.getPlayList();
        } else {
            playlist = null;
        }
        // The stored current video is looked up by its id; -1 means it was not found. mVideo must
        // not be null here.
        current_channel = getPositionByChannelId(mVideo.id+"");
        // Starts in the control-bar key state with no pending hide task.
        focus_to_playbackcontrolrow = 0;
        move_favorite_mode = false;
        mHideControlBarHandler = null;
        mHideControlBarrunnable = null;
    }

    /**
     * Opens the keypad overlay and passes it the digit. keyCode - KEYCODE_0 turns KEYCODE_5 into
     * 5, so callers must pass a digit key.
     */
    public void showKeypadChannelSwitchView(int keyCode) {
        mOverlayManager.showKeypadChannelSwitch();
        mKeypadChannelSwitchView.onNumberKeyUp(keyCode-KeyEvent.KEYCODE_0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "PlaybackActivity :: onKeyUp");

        // Digit keys are consumed on release and open the keypad for direct channel entry. Other
        // keys go to the superclass.
        if (KeypadChannelSwitchView.isChannelNumberKey(keyCode)) {
            showKeypadChannelSwitchView(keyCode);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the fragment's selected index. The result is 0 when the fragment is missing, when
     * the lookup throws, or when the index is negative; for example, -1 becomes 0, so callers see
     * "no selection" as the first item.
     */
    private int getRecommendBarSelectedPosition() {
        int ret = 0;
        try {
            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            if (fragment != null) {
                ret = fragment.getSelectedPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret <= 0) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Negative positions are clamped to 0 before they reach the fragment. Without a fragment,
     * nothing happens.
     */
    private void setRecommendBarSelectedPosition(int position) {
        try {
            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            if (fragment != null) {
                fragment.setSelectedPosition((position <= 0) ? 0 : position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the container exists and is VISIBLE. INVISIBLE or GONE give false.
     */
    private boolean getRecommendBarVisibility() {
        boolean ret = false;
        ViewGroup container;
        container = (ViewGroup) findViewById(R.id.recommend_video);
        if (container != null) {
            ret = (container.getVisibility() == View.VISIBLE);
        }
        return ret;
    }

    /**
     * Returns the container's Y, or -1 when the container is missing. dispatchKeyEvent casts this
     * to int and compares it with RECOMMEND_BAR_POS_Y_ACTIVE, so -1 counts as not raised.
     */
    private float getRecommendBarYPos() {
        float ret = -1;
        ViewGroup container;
        try {
            container = (ViewGroup) findViewById(R.id.recommend_video);
            if (container != null) {
                ret = container.getY();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Detaching and then attaching the same fragment in one transaction recreates its view, so it
     * reloads its content. commitAllowingStateLoss lets this run even after state has been saved.
     */
    private void refreshRecommendBar() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recommend_video);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Cancels any pending control-overlay hide first, then moves the container to ypos and shows
     * it. If no fragment is in the container yet, one is created and added with slide animations.
     * Otherwise the fragment is rebuilt only when MainApplication flags a refresh, which onResume
     * sets. The flag is cleared before the rebuild, so the rebuild happens once per flag.
     */
    private void showRecommendBar(int ypos) {
        try {
            if (mHideControlBarHandler != null && mHideControlBarrunnable != null) {
                mHideControlBarHandler.removeCallbacks(mHideControlBarrunnable);
            }
            ViewGroup container;
            container = (ViewGroup) findViewById(R.id.recommend_video);
            if (container != null) {
                container.setY(ypos);
                container.setVisibility(View.VISIBLE);
            }

            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            Log.d(TAG, String.format("showRecommendBar: fragment=%s", (fragment == null) ? "null" : "not null"));
            if (fragment == null) {
                fragment = new RecommendVideoFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.up_from_bottom, R.anim.to_bottom)
                        .replace(R.id.recommend_video, fragment)
                        .commitAllowingStateLoss();
            } else {
                if (MainApplication.getNeedToRefreshRecommendBar()) {
                    MainApplication.setNeedToRefreshRecommendBar(false);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .detach(fragment)
                            .attach(fragment)
                            .commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the container back at the ACTIVE Y before hiding it, so a hidden bar always reads as
     * raised until showRecommendBar moves it again.
     */
    private void hideRecommendBar() {
        try {
            move_favorite_mode = false;
            ViewGroup container;
            container = (ViewGroup) findViewById(R.id.recommend_video);
            if (container != null) {
                container.setY(RECOMMEND_BAR_POS_Y_ACTIVE);
                container.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showControlBarHelpText() {
        try {
            ViewGroup container;
            container = (ViewGroup) findViewById(R.id.helpTextContainer);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets the Up-press counter, so help-text presses are counted afresh after any action
     * that hides it.
     */
    private void hideControlBarHelpText() {
        try {
            ViewGroup container;
            container = (ViewGroup) findViewById(R.id.helpTextContainer);
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
            need_help_text_count = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true hides the main control bar. false shows it and requests focus on it, so D-pad keys
     * return to the controls.
     */
    private void hideControlBar(boolean hideControlBar) {
        try {
            ViewGroup container;
            container = (ViewGroup) findViewById(R.id.control_bar_main);
            if (container != null) {
                container.setVisibility((hideControlBar) ? View.INVISIBLE : View.VISIBLE);
                if (!hideControlBar) {
                    container.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero or negative seconds hide the controls overlay at once. A positive value schedules the
     * hide and replaces any earlier schedule through removeCallbacks. For example,
     * hideControlOverlay(5) posts the hide 5000 ms later, and a second call made 3 s after the
     * first restarts the full 5 s wait.
     */
    private void hideControlOverlay(int seconds) {
        if (seconds <= 0) {
            if (mPlaybackFragment != null) {
                mPlaybackFragment.hideControlsOverlay(true);
            }
        } else {
            if (mHideControlBarHandler == null) {
                // new Handler() binds to the calling thread's looper, so this must be called on a
                // thread with a looper, such as the main thread that dispatches keys.
                mHideControlBarHandler = new Handler();
            }
            if (mHideControlBarrunnable == null) {
                mHideControlBarrunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mPlaybackFragment != null) {
                            mPlaybackFragment.hideControlsOverlay(true);
                        }
                    }
                };
            }
            if (mHideControlBarHandler != null && mHideControlBarrunnable != null) {
                mHideControlBarHandler.removeCallbacks(mHideControlBarrunnable);
                mHideControlBarHandler.postDelayed(mHideControlBarrunnable, TimeUnit.SECONDS.toMillis(seconds));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, String.format("onWindowFocusChanged"));
    }

    /**
     * Order matters here. The recommendation fragment sees each key first for favorite moves: 0
     * hands the key straight to normal dispatch, 1 consumes it, and 2 (no fragment or an error)
     * continues here. The fragment then sees the key for the favorite toggle. Only when both
     * decline do key releases drive the bar state machine below, while key-downs are checked for
     * entry into a favorite move.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int fret = processFavoriteChannelMove(event);
            if (fret == 0) {
                return super.dispatchKeyEvent(event);
            } else if (fret == 1) {
                return true;
            }

            if (processAllChannelFavoriteToggle(event)) {
                return true;
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {

                // Control-bar state. Up shows the help text. Down, Center and Enter switch to the
                // recommendation-bar state, hide the control bar and show the bar low. Left, Right
                // and the channel keys change channel and consume the event.
                if (focus_to_playbackcontrolrow==0) {
                    focus_to_playbackcontrolrow = 0;
                    int keyCode = event.getKeyCode();

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP: {
                            need_help_text_count++;
                            Log.d(TAG, String.format("KEYCODE_DPAD_UP need_help_text_count=%d", need_help_text_count));
                            if (need_help_text_count > 0) {
                                showControlBarHelpText();
                            }
                            break;
                        }

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Setting this to 1 means the next key release is handled by the
                            // recommendation-bar branch.
                            focus_to_playbackcontrolrow = 1;
                            hideControlBar(true);
                            showRecommendBar(RECOMMEND_BAR_POS_Y_INACTIVE);
                            hideControlBarHelpText();
                            break;

                        // Left steps down and Right steps up, the same as the channel keys. These
                        // keys are consumed, so focus does not move inside the controls.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            DltvChannelDown();
                            focus_to_playbackcontrolrow = 0;
                            hideControlBarHelpText();
                            return true;

                        case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            DltvChannelDown();
                            focus_to_playbackcontrolrow = 0;
                            hideControlBarHelpText();
                            return true;

                        case KeyEvent.KEYCODE_CHANNEL_UP:
                            DltvChannelUP();
                            focus_to_playbackcontrolrow = 0;
                            hideControlBarHelpText();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            DltvChannelUP();
                            focus_to_playbackcontrolrow = 0;
                            hideControlBarHelpText();
                            return true;

                        default:
                            break;
                    }
                } else {
                    // Recommendation-bar state. The bar's sub-state is read from its Y: at ACTIVE
                    // it is raised, otherwise it sits low.
                    int keyCode = event.getKeyCode();
                    // Back returns to the control bar. It resets the selection, shows the bar low
                    // and then hides it, which leaves it at the ACTIVE Y. It then shows the
                    // controls with focus and schedules them to hide after 5 s.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        setRecommendBarSelectedPosition(0);
                        showRecommendBar(RECOMMEND_BAR_POS_Y_INACTIVE);
                        hideRecommendBar();
                        hideControlBar(false);
                        hideControlOverlay(5);
                        focus_to_playbackcontrolrow = 0;
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // With the bar raised, Up lowers the bar when item 0 is selected, is
                        // consumed with no change at item 1, and shows the help text at any other
                        // item. With the bar low, Up leaves the bar and returns to the control
                        // bar. Either way the key is consumed.
                        if (((int) getRecommendBarYPos()) == RECOMMEND_BAR_POS_Y_ACTIVE) {
                            if (getRecommendBarSelectedPosition() != 1) {
                                if (getRecommendBarSelectedPosition() == 0) {
                                    showRecommendBar(RECOMMEND_BAR_POS_Y_INACTIVE);
                                } else {
                                    need_help_text_count++;
                                    Log.d(TAG, String.format("KEYCODE_DPAD_UP need_help_text_count=%d", need_help_text_count));
                                    if (need_help_text_count > 0) {
                                        showControlBarHelpText();
                                    }
                                }
                            }
                        } else {
                            setRecommendBarSelectedPosition(0);
                            hideRecommendBar();
                            hideControlBar(false);
                            hideControlOverlay(5);
                            focus_to_playbackcontrolrow = 0;
                        }

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down on a low bar raises it and selects item 1. On a raised bar, Down
                        // keeps the control bar hidden and changes the selection only when it was
                        // 0, setting it to 1.
                        if (((int) getRecommendBarYPos()) == RECOMMEND_BAR_POS_Y_ACTIVE) {
                            hideControlBar(true);
                            if (getRecommendBarSelectedPosition() == 0) {
                                setRecommendBarSelectedPosition(1);
                            }
                        } else {
                            showRecommendBar(RECOMMEND_BAR_POS_Y_ACTIVE);
                            setRecommendBarSelectedPosition(1);
                            hideControlBar(true);
                        }

                        hideControlBarHelpText();
                        return true;
                    }
                }
            } else {
                // On key-down, the fragment may claim the key to start a favorite move. Otherwise
                // the focused view's id is saved and the event falls through to normal dispatch.
                if (checkIsEnterFavoriteChannelMove(event)) {
                    return true;
                }

                View v = getCurrentFocus();
                if (v != null) {
                    last_focus_view_id = v.getId();
                }
            }

        } catch (Exception e) {
            // Any exception during routing falls back to normal dispatch, so the key still reaches
            // the views.
            Log.e(TAG, "dispatchKeyEvent Error: "+ e.getMessage());
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();

        // Reached by events that no branch consumed, such as key-downs. A Down key also hides the
        // control bar before normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideControlBar(true);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false when there is no recommendation fragment or when it throws. Otherwise the
     * fragment's answer decides whether the key is consumed.
     */
    private boolean processAllChannelFavoriteToggle(KeyEvent event) {
        boolean ret = false;
        try {
            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            if (fragment == null) {
                return ret;
            }
            ret = fragment.processAllChannelFavoriteToggle(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private int processFavoriteChannelMove(KeyEvent event) {
        /*
        0: event is not completely handled, do the key event as requested
        1: event is completely handled by this method and you don't have to do other things for this key event
        2: no recommend fragment or an error was encountered
         */
        int ret = 2;
        try {
            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            if (fragment == null) {
                return ret;
            }
            // The fragment's code is returned unchanged. dispatchKeyEvent treats any value other
            // than 0 or 1 as "continue routing here".
            ret = fragment.processFavoriteChannelMove(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Asked only for key-down events. true makes dispatchKeyEvent consume the key.
     */
    private boolean checkIsEnterFavoriteChannelMove(KeyEvent event) {
        boolean ret = false;
        try {
            RecommendVideoFragment fragment = (RecommendVideoFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_video);
            if (fragment == null) {
                return ret;
            }
            ret = fragment.checkIsEnterFavoriteChannelMove(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //LifeCycle
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts in the control-bar key state and flags the recommendation bar for a
        // rebuild. showRecommendBar performs that rebuild on its next call if the fragment already
        // exists.
        focus_to_playbackcontrolrow = 0;
        MainApplication.setNeedToRefreshRecommendBar(true);
        Log.d(TAG, "PlaybackActivity :: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "PlaybackActivity :: onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop and set in onStart, so the flag follows whether this activity is
        // started.
        MainApplication.setPlayerStarted(false);
        Log.d(TAG, "PlaybackActivity :: onStop");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MainApplication.setPlayerStarted(true);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        // When a preview fragment is present, Back removes it and pops the back stack instead of
        // leaving the activity. Otherwise the default back handling runs.
        if (getSupportFragmentManager().findFragmentById(R.id.preview_fragment)==null) {
            super.onBackPressed();
        } else{
            Fragment fragment =  getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
            if(fragment!=null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Sends a start or stop rating log to FetchDigialLifeService as a two-element list: the action
     * name, then the channel title. The channel comes from the launching intent's "Video" extra,
     * and the method does nothing when that extra or the intent's extras are missing. The local
     * Video shadows the field, so it is independent of the channel tuned now.
     */
    private void LogRating(boolean entered) {
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.d(TAG, " LogRating:can't getAPIStatus intent extra");
            return;
        }

        final Video mVideo = bundle.getParcelable(
                "Video");
        if (mVideo == null) {
            Log.d(TAG, "LogRating: can't getAPIStatus vide object");
            return;
        }

        final String ch_name = mVideo.title;
        final ArrayList<String> WebServiceOption = new ArrayList<String>();

        if(entered)
        {
            //begin rating
            WebServiceOption.add("rating_log_start");
        }else{
            //leave rating
            WebServiceOption.add("rating_log_stop");
        }

        WebServiceOption.add(ch_name); //ch_name

       Intent mIntent = new Intent(getApplicationContext(), FetchDigialLifeService.class);
            mIntent.putStringArrayListExtra("WebServiceOption", WebServiceOption);
            getApplicationContext().startService(mIntent);

        Log.d(TAG, "LogRating: ch: " + ch_name + ((entered)?" start":" stop"));
    }

    /**
     * Switches to the all-channels category when favorites are requested but none exist. It then
     * steps forward through the playlist from current_channel, wrapping at the end, for at most
     * one full lap. Favorites mode stops at the first favorite entry. Recommended mode stops at
     * the entry whose id matches the next recommended id after the starting channel. Any other
     * category plays the next non-null entry. Example with 5 entries and current_channel 4: the
     * first step gives (4+1) % 5 = 0.
     */
    public void DltvChannelUP() {
        if (MainApplication.getPlayFromCatagory() == GlobalConfig.CAT_FAV_CH && !MainApplication.isHasFavChannel()) {
            MainApplication.setPlayFromCatagory(GlobalConfig.CAT_ALL_CH);
        }

        // An empty playlist shows the updating toast and returns before any step.
        if (playlist.size() <= 0) {
            MainApplication.getToastManager().show(R.string.toast_message_channel_updating);
            return;
        }

        // A current video without a URL stops the channel change before any step.
        if (mVideo.videoUrl == null) {
            return;
        }
        // The starting id is kept because the recommended lookup below is always relative to the
        // channel that was playing when the key was pressed, not to each entry stepped over.
        long current_id = mVideo.id;

        int sz = playlist.size();
        if (sz <= 0) {
            return;
        }

        // Each step moves the current channel, even when it is skipped
        for (int i = 0; i < sz; i++) {
            current_channel = (current_channel + 1) % sz;
            mVideo = playlist.get(current_channel);

            // If no entry matches in any category, the lap ends after sz steps with
            // current_channel back where it began (when it started in range), and nothing is
            // tuned.
            if (MainApplication.getPlayFromCatagory() == GlobalConfig.CAT_FAV_CH) {
                if (mVideo != null && MainApplication.isChInFavData(mVideo.id)) {
                    ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelUp");
                    Log.d("M_DEBUG", String.format("PlaybackActivity[favorite] :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                    return;
                }
            } else if (MainApplication.getPlayFromCatagory() == GlobalConfig.CAT_REC_CH) {
                // A result of -1 means there is no next recommended channel, so every step
                // continues and nothing is played.
                long new_id = MainApplication.getNextChFromRecData(current_id);
                if (new_id == -1) {
                    continue;
                } else {
                    if (mVideo != null && mVideo.id == new_id) {
                        ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelUp");
                        Log.d("M_DEBUG", String.format("PlaybackActivity[recommend] :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                        mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                        return;
                    }
                }
            } else {
                if (mVideo != null) {
                    ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelUp");
                    Log.d("M_DEBUG", String.format("PlaybackActivity :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                    return;
                }
            }

        }
    }

    /**
     * Steps backward, mirroring DltvChannelUP. An index of 0 wraps to sz - 1, and any other index
     * drops by one. A start of -1 (stored video not found) also goes to sz - 1. Unlike
     * DltvChannelUP, an empty playlist returns without a toast. Example with 5 entries: 2 goes to
     * 1 and 0 goes to 4.
     */
    public void DltvChannelDown() {
        if(MainApplication.getPlayFromCatagory()==GlobalConfig.CAT_FAV_CH && !MainApplication.isHasFavChannel())
        {
            MainApplication.setPlayFromCatagory(GlobalConfig.CAT_ALL_CH);
        }

        if (mVideo.videoUrl == null) {
            return;
        }
        long current_id = mVideo.id;

        int sz = playlist.size();
        if (sz <= 0) {
            return;
        }

        // Each step moves the current channel, even when it is skipped
        for (int i = 0; i < sz; i++) {
            if (current_channel > 0) {
                current_channel = (current_channel - 1) % sz;
            } else {
                current_channel = sz - 1;
            }

            mVideo = playlist.get(current_channel);
            if (MainApplication.getPlayFromCatagory() == GlobalConfig.CAT_FAV_CH) {
                if (mVideo != null && MainApplication.isChInFavData(mVideo.id)) {
                    ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelDown");
                    Log.d("M_DEBUG", String.format("PlaybackActivity[favorite] :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                    return;
                }
            } else if (MainApplication.getPlayFromCatagory() == GlobalConfig.CAT_REC_CH) {
                // Previous recommended id relative to the starting channel. A result of -1 skips
                // every step.
                long new_id = MainApplication.getPrevChFromRecData(current_id);
                if (new_id == -1) {
                    continue;
                } else {
                    if (mVideo != null && mVideo.id == new_id) {
                        ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelDown");
                        Log.d("M_DEBUG", String.format("PlaybackActivity[recommend] :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                        mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                        return;
                    }
                }
            } else {
                if (mVideo != null) {
                    ((MainApplication) getApplication()).updateEventAction("PlaybackActivityChannelDown");
                    Log.d("M_DEBUG", String.format("PlaybackActivity :: DltvChannelUP :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                    return;
                }
            }

        }
    }

    /**
     * Parses the typed number and finds the first entry whose parsed displayNo equals it. Entries
     * are read through mPlaylist's position accessors after its current position is reset to 0.
     * The player is retuned only when the match differs from current_channel. With no match,
     * current_channel becomes -1 before playlist.get(-1) throws; the catch logs the error and
     * nothing is tuned.
     */
    public void tuneToChannelDisplayNo(String displayNo, boolean resetUi) {
        if(mPlaylist.size() > 0)
        {
             int no = Utils.getInstance().tryIntParse(displayNo);
             int position=-1;

            mPlaylist.setCurrentPosition(0);
            for(int i=0;i<mPlaylist.size();i++)
            {
                // This local shadows the field, which is replaced only once a match is chosen.
                Video mVideo = mPlaylist.getCurrentPosition(i);

                if(MainApplication.getUtils().tryIntParse(mVideo.displayNo) == no)
                {
                    position = i;
                    break;
                }

            }

            try {
                if (position != current_channel) {
                    current_channel = position;
                    mVideo = playlist.get(current_channel);
                    Log.d(TAG, String.format("tuneToChannelDisplayNo :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                }
            }catch(Exception e)
            {
                Log.e(TAG,"tuneToChannelDisplayNo error "+e.getMessage());
            }

        }
        // resetUi shows the control bar with focus, hides the recommendation bar and returns keys
        // to the control-bar state, whether or not a channel was found.
        if (resetUi) {
            hideControlBar(false);
            hideRecommendBar();
            focus_to_playbackcontrolrow = 0;
        }
    }

    /**
     * Runs the same search and retune as tuneToChannelDisplayNo, but compares each entry's numeric
     * id with the parsed idNo instead of its display number.
     */
    public void tuneToChannelIdNo(String idNo, boolean resetUi) {
        if(mPlaylist.size() > 0)
        {
            int no = Utils.getInstance().tryIntParse(idNo);
            int position=-1;

            mPlaylist.setCurrentPosition(0);
            for(int i=0;i<mPlaylist.size();i++)
            {
                Video mVideo = mPlaylist.getCurrentPosition(i);

                if(mVideo.id== no)
                {
                    position = i;
                    break;
                }

            }

            try {
                if (position != current_channel) {
                    current_channel = position;
                    mVideo = playlist.get(current_channel);
                    Log.d(TAG, String.format("tuneToChannelDisplayNo :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                }
            }catch(Exception e)
            {
                Log.e(TAG,"tuneToChannelDisplayNo error "+e.getMessage());
            }

        }
        if (resetUi) {
            hideControlBar(false);
            hideRecommendBar();
            focus_to_playbackcontrolrow = 0;
        }
    }

    /**
     * Treats ch_name as a 1-based channel number: "3" gives index 2, while 0 or a negative number
     * selects the last entry. Integer.parseInt throws NumberFormatException on non-numeric text,
     * and that is not caught here. A number larger than the list size reaches playlist.get, and
     * the resulting exception is only logged.
     */
    public void tuneToChannel(String ch_name) {
        int sz = playlist.size();
        if (sz > 0) {
            int nCh = Integer.parseInt(ch_name);
            int position;
            if (nCh > 0) {
                position = nCh - 1;
            } else {
                position = sz - 1;
            }

            try {
                if (position != current_channel) {
                    current_channel = position;
                    mVideo = playlist.get(current_channel);
                    Log.d(TAG, String.format("tuneToChannel :: position=%d, %d/%s", current_channel, mVideo.id, mVideo.videoUrl));
                    mPlaybackFragment.initializePlayerForTuneChannel(mVideo);
                }
            } catch(Exception e)
            {
                Log.d(TAG, String.format("tuneToChannel error "+e.getMessage()));
            }
        }
    }

    /**
     * Linear search that returns the first index whose id equals the parsed chId, or -1 when the
     * list is empty or has no match. As a side effect, it moves mPlaylist's current position to 0.
     */
    public int getPositionByChannelId(String chId) {
        int position = -1;
        if(mPlaylist.size() > 0)
        {
         int no = Utils.getInstance().tryIntParse(chId);

         mPlaylist.setCurrentPosition(0);
            for(int i=0;i<mPlaylist.size();i++)
            {
                Video mVideo = mPlaylist.getCurrentPosition(i);
                if(mVideo.id == no)
                {
                    position = i;
                    Log.d(TAG, String.format("getPositionByChannelId: chId=%s, position=%d", chId, position));
                    return position;
                }
            }
        }

        Log.d(TAG, String.format("getPositionByChannelId: chId=%s, position=%d", chId, position));

        return position;
    }

    public TvOverlayManagerPlayback getOverlayManager() {
        return mOverlayManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, String.format("onDestroy"));
        // The identity check keeps a newer instance's handle intact when an older instance is
        // destroyed after the newer one was created.
        if (mContext == this) mContext = null;
        // Resets the global player-error-dialog setting to false when playback ends.
        MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", false);
    }

}
