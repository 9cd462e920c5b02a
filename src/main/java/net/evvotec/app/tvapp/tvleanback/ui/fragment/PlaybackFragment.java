/*
 * Plays a live TV channel in a Leanback video fragment with ExoPlayer and lets the viewer shift
 * playback back in time. play asks for a pay-TV token, appends it with device and UUID to the
 * channel URL, and prepares an HLS or progressive source; shortly after, it fills the on-screen
 * program, time, logo and favorite views and records the played URL in mCurrentVideoUrl. Rewind
 * and live actions arrive through TimeShiftActionListener: a rewind turns the bar position into an
 * offset behind live, BuildTimeShiftUrl derives a request URL and a resume URL from the channel
 * URL, and a delayed resume step may send the request and then play the resume URL. The player,
 * adapter and glue exist only between initializePlayer and releasePlayer, which the lifecycle
 * callbacks pair by API level, and an hourly timer reports the viewer's online and playing status.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.tagmanager.PreviewActivity;
import com.preference.PowerPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.EpgDataHelper;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCursorMapper;
import net.evvotec.app.tvapp.tvleanback.player.PlaybackSeekDiskDataProvider;
import net.evvotec.app.tvapp.tvleanback.player.VideoPlayerGlue;
import net.evvotec.app.tvapp.tvleanback.player.adapter.DltvLeanbackPlayerAdapter;
import net.evvotec.app.tvapp.tvleanback.presenter.CardPresenter;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.VideoDetailsActivity;
import net.evvotec.app.tvapp.tvleanback.utils.AnalyticHelper;
import net.evvotec.app.tvapp.tvleanback.utils.HttpManager;
import net.evvotec.app.tvapp.tvleanback.utils.TcCalendar;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DltvTimeShiftRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetPayTvTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements VideoListener so that the player it builds reports resolution changes, which drive
 * the quality list and the quality label.
 */
public class PlaybackFragment extends VideoSupportFragment implements VideoListener {
    /**
     * Length of the time-shift window in milliseconds, 7,200,000. onSetDltvRewind subtracts the
     * bar position from it, so a position of 7,200,000 means an offset of 0 (live) and a position
     * of 0 means two hours behind live.
     */
    public static final long DEFAULT_TIME_SHIFT_TIME = TimeUnit.SECONDS.toMillis(7200); //120Min
    private static final String TAG = "PlaybackFragment";

    private static final int CH_UP_DOWN_DELAY = 1000;
    private static final int UPDATE_DELAY = 16;
    /**
     * Wait in milliseconds between a rewind and the resume step, so that quick repeated rewinds
     * collapse into a single request.
     */
    private static final int UPDATE_DELAY_TOGGLE = 2000;
    /**
     * Smallest offset behind live, in milliseconds, for which onDltvDoResumeTimeShift sends a
     * time-shift request when the shift start is not after the toggle time.
     */
    private static final int OFFSET_TIMESHIFT_GAP = (120 * 1000); // 120 sec
    private static final int PLAYER_BUFFER = 30;

    private SimpleExoPlayer mPlayer;
    private VideoPlayerGlue mPlayerGlue;
    private DltvLeanbackPlayerAdapter mPlayerAdapter;

    private PlaylistActionListener mPlaylistActionListener;

    private Video mVideo;
    private Playlist mPlaylist;
    private Playlist mTimeShiftPlaylist;
    private TimeShiftActionListener mTimeShiftActionListener;
    private TimeShiftSeekDiskDataProviderActionListenerSeekDisk mTimeShiftSeekDiskDataProviderActionListenerSeekDisk;
    private long lastChange = 0;
    private CursorObjectAdapter mVideoCursorAdapter;
    private VideoLoaderCallbacks mVideoLoaderCallbacks;
    /**
     * 120,000 ms. It is used as both the minimum and the maximum buffer of the load control, and
     * as the age of the toggle time that onDltvDoResumeTimeShift needs before it re-requests a
     * time-shift.
     */
    long BUFFER_TIME = TimeUnit.SECONDS.toMillis(120);

    /**
     * Replaced in onCreate by the Firebase manager's UUID. The value is appended to every stream
     * URL and sent with the token request.
     */
    private String mUUID = "dtv-102t";
    private String mDevice = "androidtv";

    private Handler handler;
    private Runnable updatePlayerRunnable;

    private Handler playingStatusHandler;
    private Runnable playingStatusRunnable;
    /**
     * Set to 1 by the resume action and cleared again by the next play that goes through
     * initializePlayerForTuneChannel or initializePlayerForTimeShift.
     */
    int iResumeTimeShiftWithPlay;
    /**
     * GMT instant of the first toggle or rewind, moved forward when a resume re-requests a
     * time-shift. null means playback is at the live edge.
     */
    Date mTimeWhenToggle;
    String mBaseUrl;
    String mTcChannel;
    String mUid;
    /**
     * The instant written as start into the last time-shift URL, that is, the time of the build
     * minus the offset. onDltvDoResumeTimeShift compares it with mTimeWhenToggle.
     */
    Date mTimeShiftTime;
    String mTimeShiftInfo;
    String mTimeShiftResumeInfo;
    /**
     * How far behind live, in milliseconds, the last rewind asked for. It is 0 until a rewind
     * happens.
     */
    long mOffSetTimeShift;
    private Runnable updatePlayerUpDownRunnable;
    Date mTimeWhenPause;
    String mOrgtitle;
    String mOrgdescription;
    /**
     * Set by UpdateVideoContent from the video being shown. BuildTimeShiftUrl, DltvStartPlayer and
     * initializePlayer prefer it over mVideo.videoUrl, and onDltvDoLive clears it.
     */
    String mCurrentVideoUrl;
    String mCurrentVideoDesc;
    String mCurrentVideoTime;
    String mNextVideoDesc;

    private DefaultTrackSelector mTrackSelector;

    private TextView mTextView_videoQuality;
    List<String> mVideoQualityList;
    int Quality ;
    int QualityIndex ;
        /**
         * Milliseconds of pause time added up by onDltvDoResumeTimeShift. It is reset to 0 after a
         * re-request and when going live.
         */
        long global_mills_time_add_offset;
    private AnalyticHelper mAnalyticHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the channel saved under "current_video" by initializePlayerForTuneChannel, so a
        // recreated fragment starts on the last tuned channel. The default is null when nothing
        // has been stored.
        mVideo = PowerPreference.getDefaultFile().getObject("current_video",Video.class,null);
        mUUID = MainApplication.getFirebaseManager().getUUIDString();
        mDevice = "androidtv";
        mPlaylist = new Playlist();
        mTimeShiftPlaylist = new Playlist();
        mOffSetTimeShift = 0;
        iResumeTimeShiftWithPlay = 0;
        handler = new Handler();
        // Runs the resume logic. onSetDltvRewind posts it with UPDATE_DELAY_TOGGLE, and every path
        // removes the pending copy first, so at most one is queued.
        updatePlayerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "updatePlayerRunnable");
                onDltvDoResumeTimeShift();
            }
        };


        playingStatusHandler = new Handler();
        // Reports the user as online, with a playing flag taken from the glue, and then
        // reschedules itself one hour later, which keeps the report repeating for as long as the
        // fragment lives.
        playingStatusRunnable = new Runnable() {
            @Override
            public void run() {
                if ((mPlayerGlue != null) && mPlayerGlue.isPlaying()) {
                    SubscriptionManager.getInstance().setUserOnlineStatus(true, true);
                } else {
                    SubscriptionManager.getInstance().setUserOnlineStatus(true, false);
                }

                playingStatusHandler.postDelayed(playingStatusRunnable, TimeUnit.HOURS.toMillis(1));
            }
        };
        // The first timed report comes one hour after creation. onStart and onResume report the
        // playing state right away on their own.
        playingStatusHandler.postDelayed(playingStatusRunnable, TimeUnit.HOURS.toMillis(1));


        mOrgtitle = null;
        mOrgdescription = null;
        mCurrentVideoUrl = null;
        mCurrentVideoDesc = null;
        mCurrentVideoTime = null;
        mNextVideoDesc = null;
        mTextView_videoQuality = null;
        mVideoQualityList = null;
        Quality = 240;
        QualityIndex = 0;
        // Re-prepares the current stream URL straight away, with no token request, by calling
        // DltvStartPlayer.
        updatePlayerUpDownRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "updatePlayerUpDownRunnable");
                DltvStartPlayer();
            }
        };

        mTimeWhenPause = null;
        global_mills_time_add_offset = 0;

        mAnalyticHelper = new AnalyticHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the user as not playing, then stops the hourly timer so that no later tick
        // reports playing again.
        SubscriptionManager.getInstance().setUserOnlineStatus(true,false);
        if (playingStatusHandler != null) {
            playingStatusHandler.removeCallbacks(playingStatusRunnable);
            playingStatusHandler = null;
        }
    }

    /**
     * Decides whether enough time has passed to re-request a time-shift. totalmills is the toggle
     * time minus the shift start. For example, a toggle at 10:00:00 followed by a build with
     * offset 0 at 10:00:05 gives −5,000. A negative value with no rewind offset measures the age
     * of the toggle time: at 120 s or more it rebuilds the URL, sends the request and moves the
     * toggle time to now; below that it only adds up pause time. A value of 0 or more sends the
     * request only when the offset is at least OFFSET_TIMESHIFT_GAP.
     */
    private void onDltvDoResumeTimeShift()
    {
        // Drops a queued copy of this step, so a direct call and the delayed call from
        // onSetDltvRewind do not both run.
        handler.removeCallbacks(updatePlayerRunnable);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The time is formatted in GMT only for the log. The comparison below uses the raw
        // millisecond values.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        String s_format = formatter.format(mTimeWhenToggle);
        Log.d(TAG, "mTimeWhenToggle[" + s_format + "]");

        // Current time from a GMT calendar. It is compared with the GMT instants stored in
        // mTimeWhenToggle and mTimeWhenPause.
        Date currentLocalTime = TcCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        SimpleDateFormat s_formatDayAndTimeInEng = new SimpleDateFormat("yyyyMMddHHmmss");
        s_formatDayAndTimeInEng.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        s_format = s_formatDayAndTimeInEng.format(mTimeShiftTime);
        Log.d(TAG, "s_currentLocalTime[" + s_format + "]");

        long totalmills = mTimeWhenToggle.getTime() - mTimeShiftTime.getTime();

        // Seconds and hours are totals, not wrapped to the next unit
        int seconds = (int) (totalmills / 1000);
        int minutes = (int) ((totalmills / (1000*60)) % 60);
        int hours   = (int) (totalmills / (1000*60*60));

        // Example: totalmills of 3,725,000 gives seconds 3725, minutes 2 and hours 1, so the log
        // shows 1:2:3725.
        String s__all = hours + ":" + minutes + ":" +seconds;


        Log.d(TAG, "Time diff["+ s__all + "] mOffSetTimeShift[" + mOffSetTimeShift + "] mills[" + totalmills + "]");


        if(totalmills<0) {
            if(mOffSetTimeShift == 0) {
                // Milliseconds since the toggle time. The same value is used as the offset for a
                // fresh time-shift URL.
                long killsec = currentLocalTime.getTime() - mTimeWhenToggle.getTime();
                long mills_time = killsec;
                long mills_time_add_offset = -1;

                // Under BUFFER_TIME (120,000 ms) the player keeps handling playback from its own
                // buffer, and only pause time is recorded.
                if(killsec>=BUFFER_TIME)
                {
                    // Update mTimeWhenPause
                    if(mTimeWhenPause != null)
                    {

                        // Adds the time since the last pause, but only when it is positive, so a
                        // pause time later than now is ignored.
                        totalmills = currentLocalTime.getTime() - mTimeWhenPause.getTime();
                        if(totalmills > 0)
                        {
                            global_mills_time_add_offset += totalmills;
                        }
                    }

                    // Update diff offset position
                    if(global_mills_time_add_offset>0)
                    {
                        mills_time =  mills_time - global_mills_time_add_offset;
                        mills_time =  mills_time + killsec;

                        // The computed offset never goes below BUFFER_TIME, so the new start is
                        // always at least 120 s behind now.
                        if(mills_time<BUFFER_TIME) {
                            mills_time = BUFFER_TIME;
                        }

                        Log.d(TAG, "newSeekPosition[" + mills_time + "]");
                        BuildTimeShiftUrl(mills_time);
                    }
                    else
                    {
                        // With no pause time recorded, the offset is exactly the age of the toggle
                        // time. For example, 150,000 ms means a start 2.5 minutes before now.
                        BuildTimeShiftUrl(mills_time);
                    }

                    // To do toggle time
                    onSetDltvToggleTimeShift();
                    Log.d(TAG, "onSetDltvToggleTimeShift mills_time[" + killsec + "] mills_time_add_offset[" + mills_time_add_offset + "] global_mills_time_add_offset[" + global_mills_time_add_offset + "]");
                    //Update new value
                    mTimeWhenToggle = currentLocalTime;
                    global_mills_time_add_offset = 0;
                    Log.d(TAG, "Update mTimeWhenToggle Time");
                }
                else
                {
                    // Update mTimeWhenPause
                    if(mTimeWhenPause != null)
                    {
                        // Nothing is re-requested on this path. The pause total grows by the time
                        // since mTimeWhenPause.
                        totalmills = currentLocalTime.getTime() - mTimeWhenPause.getTime();
                        if(totalmills > 0)
                        {
                            global_mills_time_add_offset += totalmills;
                        }
                    }
                    Log.d(TAG, "Exoplayer Handle mills_time[" + mills_time + "] global_mills_time_add_offset[" + global_mills_time_add_offset + "]");
                }
            }


        }
        else {
            // In both branches of the seconds test, the request is sent only when the offset is at
            // least 120,000 ms.
            if (seconds > (30)) {
                if (mOffSetTimeShift >= OFFSET_TIMESHIFT_GAP) {
                    // To do toggle time
                    onSetDltvToggleTimeShift();
                }
            } else {
                if (mOffSetTimeShift >= OFFSET_TIMESHIFT_GAP) {
                    // To do toggle time
                    onSetDltvToggleTimeShift();
                }
            }
        }
    }

    /**
     * On the first toggle it records now as both the toggle and the pause time and builds a URL at
     * offset 0, the live edge. Later toggles only record the pause time and rebuild at the current
     * rewind offset.
     */
    private void onDltvDoToggleTimeShift() {
        Calendar localTime = TcCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = localTime.getTime();
        if(mTimeWhenToggle == null) {
            mTimeWhenToggle = currentLocalTime;
            mTimeWhenPause = mTimeWhenToggle;
            Log.d(TAG, "mTimeWhenToggle update 1st time");
            BuildTimeShiftUrl(0);
        }
        else {
            mTimeWhenPause = currentLocalTime;
            BuildTimeShiftUrl(mOffSetTimeShift);
            Log.d(TAG, "mTimeWhenToggle already update + keep current position");
        }
    }

    /**
     * Builds two URLs from the current channel URL: mTimeShiftInfo with a start time, and
     * mTimeShiftResumeInfo without one. The base is the text before the first "digitallife", and
     * the channel is the text after the first "TCCH". The URL must contain "TCCH", because
     * otherwise the [1] index throws ArrayIndexOutOfBoundsException. Both URLs share one random
     * uid.
     */
    private void BuildTimeShiftUrl(long offset_time) {

        Random rnd = new Random();
        // nextInt(9999) returns 0 to 9998, so the uid ranges from 1 to 9999 and changes on every
        // build.
        int uidNumber = 1 + rnd.nextInt(9999);
        String s_uid = "&uid=" + uidNumber;

        String s_mSplit_timeshift[] = null;
        String s_mSplit_channel[] = null;
        if(mCurrentVideoUrl != null) {
            s_mSplit_timeshift = Uri.parse(mCurrentVideoUrl).toString().split("digitallife");
            s_mSplit_channel = Uri.parse(mCurrentVideoUrl).toString().split("TCCH");
        }
        else {
            // Before any video has been shown there is no mCurrentVideoUrl, so the restored mVideo
            // URL is split instead.
            s_mSplit_timeshift = Uri.parse(mVideo.videoUrl).toString().split("digitallife");
            s_mSplit_channel = Uri.parse(mVideo.videoUrl).toString().split("TCCH");
        }

        mUid = s_uid;

        mBaseUrl = "" + s_mSplit_timeshift[0];
        // Everything after "TCCH", including any query text that follows it, is carried into the
        // channel parameter.
        mTcChannel = "&channel=TCCH" + s_mSplit_channel[1];

        Calendar localTime = TcCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        // Moves the clock back by the offset. The cast to int holds offsets up to about 24.8 days
        // of milliseconds, well above the two-hour window.
        localTime.add(Calendar.MILLISECOND, (int)(offset_time*-1));

        Date s_toAdd_date = localTime.getTime();
        mTimeShiftTime = s_toAdd_date;

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // Example: an offset of 600,000 ms at 12:30:00 GMT gives a start whose time part is 122000
        // in yyyyMMddHHmmss.
        String dateString = formatter2.format(s_toAdd_date);

        String s_timeshift = "&start=" + dateString;

        mTimeShiftInfo = mBaseUrl + "digitallife/video?action=timeshift" + s_timeshift + mTcChannel + s_uid;
        Log.d(TAG, "BuildTimeShiftUrl :: mTimeShiftInfo[" + mTimeShiftInfo + "]");

        // The same request without a start. It is played once the server has accepted the
        // start-bearing request.
        mTimeShiftResumeInfo = mBaseUrl + "digitallife/video?action=timeshift" + mTcChannel + s_uid;
        Log.d(TAG, "BuildTimeShiftUrl :: mTimeShiftResumeInfo[" + mTimeShiftResumeInfo + "]");

    }

    /**
     * Sends mTimeShiftInfo through Retrofit. On a successful response it plays the resume URL as a
     * Video that copies mVideo's id, category, images and studio, but takes its title and
     * description from the saved originals. Failures and unsuccessful responses are ignored, and
     * the current playback continues.
     */
    private void onSetDltvToggleTimeShift() {
        HttpManager.getInstance().getService().DltvTimeShift(mTimeShiftInfo).enqueue(new Callback<DltvTimeShiftRequest>() {
            @Override
            public void onResponse(Call<DltvTimeShiftRequest> call, Response<DltvTimeShiftRequest> response) {
                if (response.isSuccessful()) {

                    String s_url = mTimeShiftResumeInfo;
                    Video build = new Video.VideoBuilder()
                            .id(mVideo.id)
                            .title(mOrgtitle)
                            .category(mVideo.category)
                            .description(mOrgdescription)
                            .videoUrl(s_url)
                            .bgImageUrl(mVideo.bgImageUrl)
                            .cardImageUrl(mVideo.cardImageUrl)
                            .studio(mVideo.studio)
                            .build();
                    // This does nothing if the player was released while the request was in
                    // flight, because the glue is null then.
                    initializePlayerForTimeShift(build);
                }
            }

            @Override
            public void onFailure(Call<DltvTimeShiftRequest> call, Throwable t) {
            }
        });
    }

    /**
     * Converts a seek bar position into an offset behind live. For example, a position of
     * 6,600,000 gives 7,200,000 − 6,600,000 = 600,000 ms, ten minutes back. It rebuilds the URLs
     * at once and schedules the resume step 2 s later, and each new rewind cancels the pending
     * one, so only the last position is requested.
     */
    private void onSetDltvRewind(long newPosition) {
        handler.removeCallbacks(updatePlayerRunnable);
        // A rewind with no toggle before it counts from now, as the first toggle does.
        if (mTimeWhenToggle == null) {
            mTimeWhenToggle = TcCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        }
        long offset_time = 0;
        offset_time = DEFAULT_TIME_SHIFT_TIME - newPosition;
        mOffSetTimeShift = offset_time;
        BuildTimeShiftUrl(offset_time);
        Log.d(TAG, "PlaybackFragment :: onSetDltvRewind newPosition[" + newPosition + "] mOffSetTimeShift[" + mOffSetTimeShift + "]");

        // Wait for update
        handler.postDelayed(updatePlayerRunnable, UPDATE_DELAY_TOGGLE);
    }

    /**
     * Going live clears all time-shift state, the time-shift URL that mCurrentVideoUrl may hold
     * too. It then rebuilds the player from scratch, so the next play uses mVideo.
     */
    private void onDltvDoLive() {
        // Cancels a resume step queued by an earlier rewind, which would otherwise switch playback
        // back to time-shift after going live.
        handler.removeCallbacks(updatePlayerRunnable);

        mCurrentVideoUrl = null;
        mTimeWhenToggle = null;
        mTimeWhenPause = null;
        global_mills_time_add_offset = 0;


        // The controls adapter is rebuilt as well, because initializePlayer calls setAdapter with
        // the new glue's controls row.
        releasePlayer();
        initializePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SubscriptionManager.getInstance().isExceedPlayingLimit()) {
            return;
        }

        SubscriptionManager.getInstance().setUserOnlineStatus(true,true);
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SubscriptionManager.getInstance().isExceedPlayingLimit()) {
            return;
        }

        SubscriptionManager.getInstance().setUserOnlineStatus(true,true);
        // On newer API levels this also covers a player missing after onStart, for example when
        // onStart returned early.
        if ((Util.SDK_INT <= 23 || mPlayer == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and below the player is released here. Above that it is kept, only paused, and
        // released in onStop.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        } else {
            if (mPlayerGlue != null) {

                if(mPlayerGlue.isPlaying()) {
                    if (MainApplication.getUtils().isTopActivity(getActivity(), PreviewActivity.class)) {
                        mPlayerGlue.pause();
                    } else {
                        // Just pause any Activity that is not PreviewActivity
                        mPlayerGlue.pause();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the last-watched channel setting to 0. play writes the channel id to it each time
        // a channel starts.
        SubscriptionManager.getInstance().setUserOnlineStatus(true,false);
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }

        // Clear the last watched channel ID
        MainApplication.getUtils().writeLongGlobalSetting(MainApplication
                .getMainContext()
                .getResources()
                .getString(R.string.pref_last_watched_channelid),0);
    }

    /**
     * Builds the whole playback stack in order: track selector, load control, player, time-shift
     * adapter, glue, the first play, and finally the controls row adapter, which reads the glue
     * and so must come after it. It is reached from onStart, onResume and onDltvDoLive, and it
     * expects mVideo to be set.
     */
    private void initializePlayer() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();

        // Use only the built-in renderers.
        @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(getActivity()).setExtensionRendererMode(extensionRendererMode);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        // we add a track selector for managing the different track options.
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultTrackSelector.ParametersBuilder builder = mTrackSelector.getParameters().buildUpon();
        Size cfg = MainApplication.getUtils().getVideoQualityPreference();
        int max_width = cfg.getWidth();
        int max_height = cfg.getHeight();
        // A preferred size such as 1280×720 caps track selection at that size. A 0 in either
        // dimension removes every size limit.
        if((max_width!=0)&&(max_height!=0)) {
            builder.setMaxVideoSize(max_width, max_height);
            Log.d(TAG, String.format("setMaxVideoSize(%d,%d)", max_width, max_height));
        } else {
            builder.clearVideoSizeConstraints();
            Log.d(TAG, String.format("setMaxVideoSize"));
        }

        mTrackSelector.setParameters(builder);

        //we build the default load control
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(
                new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(
                (int) BUFFER_TIME, // min buffer
                (int) BUFFER_TIME, // max buffer
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS).setTargetBufferBytes(
                DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES).setPrioritizeTimeOverSizeThresholds(
                true
                ).build();

        //And finally create the exoplayer
        mPlayer = new SimpleExoPlayer.Builder(getActivity(), renderersFactory).setTrackSelector(mTrackSelector).setLoadControl(loadControl).build();
        // Without this registration, onVideoSizeChanged would never run, and the quality label and
        // list would stay empty.
        mPlayer.addVideoListener(this);

        // The adapter forwards rewind, resume and live actions to this listener, which calls back
        // into the fragment.
        mTimeShiftActionListener = new TimeShiftActionListener(mTimeShiftPlaylist);

        // This is the Leanback PlayerAdapter. This serves as the interface between
        // the VideoSupportFragmentGlueHost and the Player.
        mPlayerAdapter = new DltvLeanbackPlayerAdapter(getActivity(), mPlayer, UPDATE_DELAY, mTimeShiftActionListener);

        mPlaylistActionListener = new PlaylistActionListener(mPlaylist);
        mPlayerGlue = new VideoPlayerGlue(getActivity(), mPlayerAdapter, mPlaylistActionListener, 1);
        mPlayerGlue.setHost(new VideoSupportFragmentGlueHost(this));
        mPlayerGlue.setControlsOverlayAutoHideEnabled(true);
        hideControlsOverlay(true);
        // Makes the glue start playback as soon as the media source it is given has prepared.
        mPlayerGlue.playWhenPrepared();
        // After a release and rebuild inside the same fragment, playback continues on the last
        // shown URL, which may be a time-shift resume URL. It keeps mVideo's metadata but uses the
        // saved title and description.
        if (mCurrentVideoUrl!=null) {
            play(new Video.VideoBuilder()
                    .id(mVideo.id)
                    .title(mOrgtitle)
                    .category(mVideo.category)
                    .description(mOrgdescription)
                    .videoUrl(mCurrentVideoUrl)
                    .bgImageUrl(mVideo.bgImageUrl)
                    .cardImageUrl(mVideo.cardImageUrl)
                    .studio(mVideo.studio)
                    .chPin(mVideo.chPin)
                    .epgStart(mVideo.epgStart)
                    .epgStop(mVideo.epgStop)
                    .build());
        } else {
            play(mVideo);
        }
        setAdapter(initializeRelatedVideosRow());
    }

    /**
     * Returns the current glue, or null when no player exists.
     */
    public VideoPlayerGlue DltvGetVideoPlayerGlue()
    {
        return mPlayerGlue;
    }

    /**
     * Saves the channel under "current_video" first, so it is restored even if no player exists
     * and nothing else happens. If the player is running, it seeks to 1 and stops it before
     * playing the new channel. mCurrentVideoUrl follows the new channel 200 ms later, when
     * UpdateVideoContent runs.
     */
    public void initializePlayerForTuneChannel(Video _mVideo) {
        PowerPreference.getDefaultFile().put("current_video", _mVideo);


        if (mPlayerGlue!=null) {

                if(mPlayerGlue.isPlaying()) {
                    mPlayerAdapter.seekTo(1);
                    mPlayer.stop();
                }

                mPlayerGlue.setControlsOverlayAutoHideEnabled(true);
                hideControlsOverlay(true);
                mPlayerGlue.playWhenPrepared();
                mVideo = _mVideo;
                play(mVideo);

                if (iResumeTimeShiftWithPlay == 1) {
                    iResumeTimeShiftWithPlay = 0;
                }
        }
    }


    /**
     * Plays a video built by onSetDltvToggleTimeShift on the existing player. It does not set
     * mVideo, so the channel restored on recreate stays the tuned one.
     */
    private void initializePlayerForTimeShift(Video _mVideo) {
        if (mPlayerGlue != null) {
            mPlayerGlue.playWhenPrepared();
            play(_mVideo);
           if (iResumeTimeShiftWithPlay == 1) {
                iResumeTimeShiftWithPlay = 0;
            }
        }
    }

    /**
     * Clears every reference tied to the player, so methods that check mPlayerGlue or mPlayer do
     * nothing afterwards. The cached quality label view is dropped too, since the next player may
     * belong to a new view. Nothing happens if there is no player.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
            mPlayerGlue = null;
            mPlayerAdapter = null;
            mPlaylistActionListener = null;

            mTextView_videoQuality = null;
            mVideoQualityList = null;
            Quality = 240;
            QualityIndex = 0;
        }
    }

    /**
     * Looks up the current and next EPG entries for the channel, then stores the URL, program
     * texts and original title and description in fields, and writes them to the views found in
     * the activity. A NullPointerException, for example from a detached fragment, is caught and
     * ends the update early. Both cursors are always closed.
     */
    public void UpdateVideoContent(Video _mVideo)
    {
        String mCurrent_program_desc = "";
        String mNext_program_desc = "";
        String mCurrentProgramTime = "";
        Cursor cursor_current = null;
        Cursor cursor_next = null;
        try {
            EpgDataHelper mEpgDataHelper = new EpgDataHelper();


            // Update current program title
            cursor_current = mEpgDataHelper.GetCurrentEpisodeFromEpgTable(getContext(), "" + _mVideo.id);
            if (cursor_current != null && (cursor_current.getCount() > 0)) {
                cursor_current.moveToFirst();
                mCurrent_program_desc = Utils.getData(cursor_current, "nam_epg_th");
                String epg_start = Utils.getData(cursor_current, "epg_start");
                String epg_stop = Utils.getData(cursor_current, "epg_stop");
                // For timestamps shaped like yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm,
                // so the label reads like "HH:mm - HH:mm".
                mCurrentProgramTime = epg_start.substring(11,16) + " - " + epg_stop.substring(11,16);
            } else {
                // Fall back to the video's own EPG times
                if ((_mVideo.epgStart!=null) &&
                        (_mVideo.epgStop!=null) &&
                        !_mVideo.epgStart.isEmpty() &&
                        (_mVideo.epgStart.length() == 19) &&
                        !_mVideo.epgStop.isEmpty() &&
                        (_mVideo.epgStop.length() == 19))
                {
                    // With no EPG row, the video's description stands in for the program name. The
                    // length check of exactly 19 characters keeps the substring calls in range.
                    mCurrent_program_desc = _mVideo.description;

                    String epg_start = _mVideo.epgStart;
                    String epg_stop = _mVideo.epgStop;

                    mCurrentProgramTime = epg_start.substring(11,16) + " - " + epg_stop.substring(11,16);
                }
            }

            // Update next program title
            cursor_next = mEpgDataHelper.GetNextEpisodeFromEpgTable(getContext(), "" + _mVideo.id);
            if (cursor_next != null && (cursor_next.getCount() > 0)) {
                cursor_next.moveToFirst();
                mNext_program_desc = Utils.getData(cursor_next, "nam_epg_th");
            }

            // This is the line that sets mCurrentVideoUrl, 200 ms after play shows a video.
            mCurrentVideoUrl = _mVideo.videoUrl;
            mCurrentVideoDesc = mCurrent_program_desc;
            mCurrentVideoTime = mCurrentProgramTime;
            mNextVideoDesc = mNext_program_desc;
            mOrgtitle = _mVideo.title;
            mOrgdescription = _mVideo.description;


            TextView lct = (TextView) getActivity().findViewById(R.id.current_program);
            if (lct != null) {

                // Shows the EPG program name if there is one, otherwise the original description,
                // otherwise an empty text.
                if ((mCurrentVideoDesc==null) || mCurrentVideoDesc.isEmpty())
                {
                    if ((mOrgdescription==null) || mOrgdescription.isEmpty())
                    {
                        lct.setText("");
                    } else {
                        lct.setText(mOrgdescription);
                    }
                } else {

                    lct.setText(mCurrentVideoDesc);
                }
            }

            TextView ntc = (TextView) getActivity().findViewById(R.id.next_program);
            if (ntc != null) {
                ntc.setText(mNextVideoDesc);
            }

            TextView ts = (TextView) getActivity().findViewById(R.id.current_prog_time);
            if (ts != null) {
                ts.setText(mCurrentVideoTime);
            }


            // Unlike the GMT times used for time-shift, the clock label uses the device's default
            // time zone.
            SimpleDateFormat s_timeFormater = new SimpleDateFormat("HH:mm");
            String currentLocalTime = s_timeFormater.format(new Date());

            TextView lts = (TextView) getActivity().findViewById(R.id.current_local_time);
            if (lts != null) {
                lts.setText(currentLocalTime);
            }
        }
        catch(NullPointerException e)
        {
            // The cursors are nulled after closing so that the finally block does not close them a
            // second time.
            if(cursor_current != null)
            {
                cursor_current.close();
                cursor_current = null;
            }

            if(cursor_next != null)
            {
                cursor_next.close();
                cursor_next = null;
            }
        }
        finally {

            if(cursor_current != null)
            {
                cursor_current.close();
                cursor_current = null;
            }

            if(cursor_next != null)
            {
                cursor_next.close();
                cursor_next = null;
            }
        }
    }

    /**
     * Loads the channel's card image into the logo view and picks the sponsor frame when chPin
     * parses to 1, otherwise the normal frame. It then shows the favorite icon only for channels
     * found in the favorites. Each view has its own try, so a failure on the logo still lets the
     * favorite icon update.
     */
    public void UpdateChannelLogo(Video _mVideo) {
        if (_mVideo == null)
            return;

        ImageView iv = (ImageView) getActivity().findViewById(R.id.ch_logo);
        if (iv != null) {
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .optionalFitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide
                        .with(getContext())
                        .asBitmap()
                        .load(_mVideo.cardImageUrl)
                        .apply(requestOptions)
                        .into(iv);
                if (MainApplication.getUtils().tryIntParse(_mVideo.chPin) == 1) {
                    iv.setBackgroundResource(R.drawable.control_bar_logo_frame_sponsor);
                } else {
                    iv.setBackgroundResource(R.drawable.control_bar_logo_frame);
                }
            } catch (Exception e) {
            }
        }
        ImageView fv = (ImageView) getActivity().findViewById(R.id.favorite_icon);
        if (fv != null)
        {
            try {
                boolean is_in_fav = MainApplication.isChInFavData(_mVideo.id);
                if(is_in_fav==true) {
                    fv.setVisibility(View.VISIBLE);
                } else {
                    fv.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds the label view once and caches it until releasePlayer. It writes a height such as 720
     * as "720p" to both the label and the "current_video_quality" global setting. While the
     * fragment has no activity, nothing is shown or saved.
     */
    private void UpdateVideoQuality(String QualityTxt) {
        if(mTextView_videoQuality == null)
        {
            if (getActivity() != null) {
                mTextView_videoQuality = (TextView) getActivity().findViewById(R.id.video_quality_txt);
            }
        }

        if(mTextView_videoQuality != null)
        {
            mTextView_videoQuality.setText(QualityTxt + "p");
            MainApplication.getUtils().writeStringGlobalSetting("current_video_quality", QualityTxt + "p");
        }
    }

    /**
     * Prepares the stored URL directly, without asking for a token, and prefers the last shown URL
     * over the restored channel's URL.
     */
    private void DltvStartPlayer() {
        if(mCurrentVideoUrl != null) {
            prepareMediaForPlaying(Uri.parse(mCurrentVideoUrl));
        }
        else {
            prepareMediaForPlaying(Uri.parse(mVideo.videoUrl));
        }
    }

    /**
     * Records the time of the change for the size-change log, shows the controls, and schedules
     * the info and logo update. When viewing is not allowed, it stops there: no token request, no
     * last-watched write and no analytics. Otherwise the token arrives asynchronously, while the
     * last-watched id and the analytics events are written right away.
     */
    private void play(final Video video) {
        lastChange = System.currentTimeMillis();
        showControlsOverlay(true);
        // The Handler is bound to the calling thread's looper, and the 200 ms delay runs the view
        // updates after the current work finishes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UpdateVideoContent(video);
                UpdateChannelLogo(video);
            }
        }, 200);

        if (!SubscriptionManager.getInstance().isAllowToView()) {
            return;
        }

        Utils.GetToken(getContext(), new Callback<GetPayTvTokenResponse>() {
            @Override
            public void onResponse(Call<GetPayTvTokenResponse> call, Response<GetPayTvTokenResponse> response) {
                if(!response.isSuccessful()) {
                    Log.d(TAG, "GetToken fail response: " + response.code());
                    return;
                }
                GetPayTvTokenResponse body = response.body();
                if((body == null) || (body.getCode()!=0)){
                    Log.d(TAG, "GetToken:response body is null ");
                    return;
                }

                // Epoch seconds, compared directly with the token's getValidTo below.
                long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                String token = MainApplication.getUtils().tryStringParse(body.getToken());
                // The stream URL is the video URL with the token, device and uuid appended as
                // query parameters, after any query the URL already has.
                String url = String.format("%s%stoken=%s&device=%s&uuid=%s", video.videoUrl, video.videoUrl.contains("?") ? "&" : "?", token, mDevice, mUUID);

                // An expired token plays nothing and logs nothing, so the previous source keeps
                // playing.
                if (now < body.getValidTo()) {
                    prepareMediaForPlaying(Uri.parse(url));
                }
            }

            @Override
            public void onFailure(Call<GetPayTvTokenResponse> call, Throwable t) {
                Log.i(TAG, "GetToken: Load fail");
                call.cancel();
            }
        }, (int) video.id, mUUID, "B2", (8)*3600);
        // Store last watched channel ID
        MainApplication.getUtils().writeLongGlobalSetting(MainApplication
                .getMainContext()
                .getResources()
                .getString(R.string.pref_last_watched_channelid),video.id);

        // Report Analytics
        mAnalyticHelper.sendGoogleAnalyticData(video);
        String tr_action = MainApplication.getMainContext().GetEventAction();
        MainApplication.getMainContext().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("play_live")
                .setAction(tr_action)
                .setLabel(video.title)
                .build());
        Log.d(TAG, "N_DEBUG: send analytic event " + tr_action + ": " + video.title);
    }

    /**
     * Chooses the source type from the URL text: HLS for ".m3u8" or ".m3u", HLS also for any URL
     * containing "digitallife", and progressive for everything else. It prepares the source only
     * when a player exists, and returns at once if the fragment has no activity.
     */
    private void prepareMediaForPlaying(Uri mediaSourceUri) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String userAgent = null;
        try {
            // If Util.getUserAgent throws, a fixed user agent string is used instead.
            userAgent = Util.getUserAgent(activity, "LOOXATV");
        } catch (Exception e) {
            userAgent = String.format("LOOXATV (Linux;Android) ExoPlayerLib");
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), userAgent);
        BaseMediaSource mediaSource = null;

        if (mediaSourceUri.toString().contains(".m3u8")
                || mediaSourceUri.toString().contains(".m3u")) {
            HlsMediaSource hlsMediaSource =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaSourceUri);
            mediaSource = hlsMediaSource;
        }
        else if(mediaSourceUri.toString().contains("digitallife")) {
            HlsMediaSource hlsMediaSource2 =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaSourceUri);
            mediaSource = hlsMediaSource2;
        }
        else {
            // Anything else is played as a progressive stream
            ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaSourceUri);
            mediaSource = progressiveMediaSource;
        }

        Log.d(TAG, "N_DEBUG: userAgent:" + userAgent);

        if (mPlayer != null && mediaSource != null) {
            mPlayer.prepare(mediaSource);
        } else {
            Log.e(TAG, "N_DEBUG: No Found MediaSource");
        }
    }

    /**
     * Returns an adapter that holds one row, the glue's controls row. A ListRow presenter is
     * registered, but no ListRow is added here. mPlayerGlue must already exist.
     */
    private ArrayObjectAdapter initializeRelatedVideosRow() {
        ArrayObjectAdapter arrayObjectAdapter;
        ClassPresenterSelector ps = new ClassPresenterSelector();
        // First row is the video playback control row for the video player.
        ps.addClassPresenter(
                mPlayerGlue.getControlsRow().getClass(),
                mPlayerGlue.getPlaybackRowPresenter());
        // Second row is the related videos
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        arrayObjectAdapter = new ArrayObjectAdapter(ps);
        arrayObjectAdapter.add(mPlayerGlue.getControlsRow());

        return arrayObjectAdapter;
    }

    /**
     * Cursor object adapters setup.
     */
    private CursorObjectAdapter setupRelatedVideosCursor() {
        CardPresenter cardPresenter = new CardPresenter();

        CursorObjectAdapter videoCursorAdapter = new CursorObjectAdapter(cardPresenter);
        videoCursorAdapter.setMapper(new VideoCursorMapper());

        Bundle args = new Bundle();
        args.putString("category", mVideo.category);

        return videoCursorAdapter;
    }

    /**
     * This and the three methods below dereference mPlayerGlue, so they may only be called while a
     * player exists, between initializePlayer and releasePlayer.
     */
    public void skipToNext() {
        mPlayerGlue.next();
    }

    public void skipToPrevious() {
        mPlayerGlue.previous();
    }

    public void rewind() {
        mPlayerGlue.rewind();
    }

    public void fastForward() {
        mPlayerGlue.fastForward();
    }

    /**
     * Handed to the glue as its action listener. Every callback here is empty, so time-shift
     * actions reach the fragment only through TimeShiftActionListener.
     */
    class PlaylistActionListener implements VideoPlayerGlue.OnActionClickedListener {
        private Playlist mPlaylist;

        PlaylistActionListener(Playlist playlist) {
            mPlaylist = playlist;
        }

        public void onNext() {
        }

        public void onPrevious() {
        }

        @Override
        public void onDltvToggleTimeShift() {
        }

        @Override
        public void onDltvResumeTimeShift() {
        }

        @Override
        public void onDltvRewind(long newPosition) {
        }

        @Override
        public void onDltvLive() {
        }
    }

    /**
     * Receives the adapter's time-shift actions. Toggle only logs, resume sets the flag, and
     * rewind and live call the fragment's own handlers.
     */
    public class TimeShiftActionListener implements DltvLeanbackPlayerAdapter.OnActionTimeShiftClickedListener {
        private Playlist mPlaylist;

        TimeShiftActionListener(Playlist playlist) {
            mPlaylist = playlist;
        }

        public void onDltvToggleTimeShift() {
            Log.d(TAG, "PlaybackFragment :: TimeShiftActionListener : onDltvToggleTimeShift");
        }

        public void onDltvResumeTimeShift() {
            iResumeTimeShiftWithPlay = 1;
            Log.d(TAG, "PlaybackFragment :: TimeShiftActionListener : onDltvResumeTimeShift");
        }

        public void onDltvRewind(long newPosition)
        {
            Log.d(TAG, "PlaybackFragment :: TimeShiftActionListener : onDltvRewind newPosition[" + newPosition + "]");
            onSetDltvRewind(newPosition);
        }

        public void onDltvLive()
        {
            Log.d(TAG, "PlaybackFragment :: TimeShiftActionListener : onDltvLive");
            onDltvDoLive();
        }
    }

    /**
     * Gives the seek disk data provider the same rewind and live handling as
     * TimeShiftActionListener.
     */
    public class TimeShiftSeekDiskDataProviderActionListenerSeekDisk implements PlaybackSeekDiskDataProvider.OnActionTimeShiftClickedListener {
        TimeShiftSeekDiskDataProviderActionListenerSeekDisk() {
        }

        public void onDltvRewind(long newPosition) {
            onSetDltvRewind(newPosition);
        }

        public void onDltvLive() {
            onDltvDoLive();
        }
    }

    /**
     * Loads the videos of one category. The queue loader refills the playlist and marks mVideo's
     * position in it, while the related loader swaps its cursor into mVideoCursorAdapter.
     */
    protected class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        static final int QUEUE_VIDEOS_LOADER = 2;
        static final int RELATED_VIDEOS_LOADER = 1;
        private final VideoCursorMapper mVideoCursorMapper = new VideoCursorMapper();
        private final Playlist playlist;

        private VideoLoaderCallbacks(Playlist playlist) {
            this.playlist = playlist;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // args must carry a "category" string. With null args this line throws
            // NullPointerException.
            String category = args.getString("category");
            return new CursorLoader(
                    getActivity(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    "category = ?",
                    new String[]{category},
                    null);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves the playlist and the adapter unchanged.
            if (data != null && data.moveToFirst()) {
                switch (loader.getId()) {
                    case QUEUE_VIDEOS_LOADER:
                        playlist.clear();
                        do {
                            Video video = (Video) mVideoCursorMapper.convert(data);
                            if (video.id == mVideo.id) {
                                // The position is the size before add, which is the index the
                                // video is about to get. For example, a match on the third row
                                // gives position 2.
                                playlist.setCurrentPosition(playlist.size());
                            }
                            playlist.add(video);
                        } while (data.moveToNext());
                        break;
                    case RELATED_VIDEOS_LOADER:
                        // Swap the cursor.
                        mVideoCursorAdapter.changeCursor(data);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mVideoCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Lists the heights of the tracks in the first track group of the first renderer, such as
     * "720p", and stores them under "available_video_quality". It then logs the seconds since the
     * previous play or size change and updates the quality label 300 ms later with the new height.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        long now = System.currentTimeMillis();
        if((mTrackSelector!=null)&&(mTrackSelector.getCurrentMappedTrackInfo()!=null)) {
            TrackGroupArray trackInfo = mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(/*index=*/0/*top menu*/);
            if(trackInfo!=null) {

                // The list is reused and cleared, so repeated size changes never add duplicate
                // entries.
                if(mVideoQualityList==null) {
                    mVideoQualityList = new ArrayList<String>();
                } else {
                    mVideoQualityList.clear();
                }

                for (int i = 0; i < trackInfo.get(0).length; i++) {
                    int trackHeight = trackInfo.get(0).getFormat(i).height;
                    mVideoQualityList.add(""+trackHeight + "p");
                    Log.d(TAG, String.format("onVideoSizeChanged: Track: %d, Quality=%d", i, trackHeight));
                }
            }
        }

        // store the Available Quality in preference
        if(mVideoQualityList!=null) {
            PowerPreference.getDefaultFile().put("available_video_quality",mVideoQualityList);
        }

        // (now − lastChange) / 1000 in whole seconds. For example, 4,500 ms logs as 4.
        Log.d(TAG, String.format("onVideoSizeChanged width=%d, height=%d, time=%d", width, height, (now - lastChange) / 1000));
        lastChange = now;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UpdateVideoQuality("" + height);
            }
        }, 300);
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.d(TAG, String.format("onRenderedFirstFrame"));
    }

    /**
     * Opens the details screen for a clicked Video and animates the card's main image as the
     * shared element "hero". The clicked view must be an ImageCardView.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            if (item instanceof Video) {
                Video video = (Video) item;
                // Display movie details.
                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("Video", video);
                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }


}
