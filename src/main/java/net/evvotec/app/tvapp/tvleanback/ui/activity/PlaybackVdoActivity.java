package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.guide.KeypadChannelSwitchView;
import net.evvotec.app.tvapp.tvleanback.guide.KeypadChannelSwitchViewPlaybackVdo;
import net.evvotec.app.tvapp.tvleanback.guide.TvOverlayManagerPlaybackVdo;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.PlaybackFragmentVdo;

/**
 * Play a video.
 */
public class PlaybackVdoActivity extends LeanbackActivity {

    ///video list for switching channel
    private List<Video> playlist;

    /**
     * Two thresholds give hysteresis, so a trigger value hovering around 0.5 does not toggle the
     * pressed state repeatedly.
     */
    private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5f;
    private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45f;
    private boolean gamepadTriggerPressed = false;

    private static final String TAG = "PlaybackVdoActivity";

    /**
     * Static reference to the current instance; cleared when that instance is destroyed.
     */
    public static PlaybackVdoActivity mContext;
    private PlaybackFragmentVdo mPlaybackFragmentVdo;
    private TvOverlayManagerPlaybackVdo mOverlayManager;
    private KeypadChannelSwitchViewPlaybackVdo mKeypadChannelSwitchView;
    private Button mButton;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the default Tracker object to send events and screenviews
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Log that the user has viewed a screen.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mContext = this;
        setContentView(R.layout.activity_playback_vdo);

        mButton = (Button)findViewById(R.id.btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getUtils().isPackage(getApplicationContext(), PlaybackVdoActivity.class);
            }
        });

        // Keeps the screen from sleeping during playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initInstances();
    }

    private void initInstances() {

        // View for KeypadChannelSwitch
        ViewGroup leanbackOverlayContainer = findViewById(R.id.scene_container_dltv_3);

        // Setup overlays.
        mKeypadChannelSwitchView = (KeypadChannelSwitchViewPlaybackVdo) getLayoutInflater()
                .inflate(R.layout.keypad_channel_switch_playbackvdo, leanbackOverlayContainer, false);

        mOverlayManager =
                new TvOverlayManagerPlaybackVdo(
                        this,
                        null,
                        mKeypadChannelSwitchView,
                        null,
                        null,
                        null,
                        leanbackOverlayContainer,
                        null);

        // Overlays start hidden; only the keypad channel switch is given to the manager, the other
        // slots are null.
        mOverlayManager.hideOverlays(TvOverlayManagerPlaybackVdo.FLAG_HIDE_OVERLAYS_DEFAULT);

        // playlist can be null if the intent has no "playlist" extra, and tuneToChannel then fails
        // on size().
        playlist = getIntent().getParcelableArrayListExtra("playlist");

        mPlaybackFragmentVdo = (PlaybackFragmentVdo)
                getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment);
    }

    //For keypadChannelSwitchView
    public void showKeypadChannelSwitchView(int keyCode) {
        mOverlayManager.showKeypadChannelSwitch();
        // Converts the key code to its digit, e.g. KEYCODE_5 minus KEYCODE_0 gives 5.
        mKeypadChannelSwitchView.onNumberKeyUp(keyCode-KeyEvent.KEYCODE_0);
    }

    ///---------------------------------------
    ///For KeypadChannelSwitchView
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("AJ_DEBUG", "onKeyUp");

        if (KeypadChannelSwitchView.isChannelNumberKey(keyCode)) {
            showKeypadChannelSwitchView(keyCode);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AJ_DEBUG", "PlaybackVdoActivity :: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AJ_DEBUG", "PlaybackVdoActivity :: onPause");
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Finishes whenever the activity leaves the screen, so it is never resumed from the back
        // stack; the player-started flag is cleared to match onStart.
        this.finish();
        MainApplication.setPlayerStarted(false);
        Log.d("AJ_DEBUG", "PlaybackVdoActivity :: onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();

        MainApplication.setPlayerStarted(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) mContext = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With no preview fragment, back behaves normally; otherwise back only removes the preview
        // and playback keeps running.
        if (getSupportFragmentManager().findFragmentById(R.id.preview_fragment)==null) {
            super.onBackPressed();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
            if (fragment!=null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Sends a start or stop rating log for the video's title through FetchDigialLifeService; it
     * stops quietly if there are no extras or no "Video" extra.
     */
    private void LogRating(boolean isStart) {
        Video mVideo;

        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            Log.d(TAG, " LogRating:can't getAPIStatus intent extra");
            return;
        }

        mVideo = extras.getParcelable("Video");
        if (mVideo == null) {
            Log.d(TAG, "LogRating: can't getAPIStatus vide object");
            return;
        }

        String ch = mVideo.title;

        ArrayList<String> values = new ArrayList<>();
        if (isStart) {
            values.add("rating_log_start");
        }
        else {
            values.add("rating_log_stop");
        }
        values.add(ch);

        Intent intent = new Intent(getApplicationContext(), FetchDigialLifeService.class);
        intent.putStringArrayListExtra("WebServiceOption", values);
        getApplicationContext().startService(intent);

        Log.d(TAG, "LogRating: ch: " + ch + (isStart ? " start" : " stop"));
    }

    /**
     * Matches the typed number against Video.id, not the position in the list. parseInt throws on
     * non-numeric input.
     */
    public void tuneToChannel(String channelNumber) {
        Log.d("AJ_DEBUG", "PlaybackActivity :: tuneToChannel: [" + channelNumber + "]");

        int index = -1;
        int nChannelNumber = Integer.parseInt(channelNumber);
        for(int i = 0; i < playlist.size(); i++) {
            Video mVideo = playlist.get(i);
            if (mVideo.id == nChannelNumber) {
                index = i;
                Log.i("AJ_DEBUG", "Main :: mmPlaylist: [" + index + "] channelNumber[" + nChannelNumber + "] mVideo[" + mVideo.id + "]");
                break;
            }
        }

        if (index >= 0) {
            // The lifecycle methods are called by hand to stop current playback before the new
            // channel opens in PlaybackActivity; an unmatched number does nothing.
            mPlaybackFragmentVdo.onPause();
            mPlaybackFragmentVdo.onStop();
            this.onPause();
            this.onStop();

            Intent intent = new Intent(this, PlaybackActivity.class);
            intent.putExtra("Video", playlist.get(index));
            // PlaybackActivity plays the stored "current_video".
            PowerPreference.getDefaultFile().put("current_video", playlist.get(index));

            startActivity(intent);
        }
    }

    public TvOverlayManagerPlaybackVdo getOverlayManager() {
        return mOverlayManager;
    }
}
