/*
 * Plays a catch-up programme from the Video in the launching activity's intent through ExoPlayer
 * wrapped in a leanback glue, and moves playback within the programme by time-shift requests.
 * onCreate cuts the programme's start time, stop time and channel out of the video URL. Time-shift
 * events from the player adapter arrive at TimeShiftVdoActionListener, which turns an offset from
 * programme start into two URLs. An HTTP request with the first URL, when it succeeds, makes the
 * player stream the second. The player is created and released in step with the fragment
 * lifecycle, and a live event rebuilds it from the original video.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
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

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tagmanager.PreviewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.RatingInfo;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCursorMapper;
import net.evvotec.app.tvapp.tvleanback.player.PlaybackSeekDiskDataProvider;
import net.evvotec.app.tvapp.tvleanback.player.VideoPlayerGlueVdo;
import net.evvotec.app.tvapp.tvleanback.player.adapter.DltvLeanbackPlayerVdoAdapter;
import net.evvotec.app.tvapp.tvleanback.presenter.CardPresenter;
import net.evvotec.app.tvapp.tvleanback.ui.activity.VideoDetailsActivity;
import net.evvotec.app.tvapp.tvleanback.utils.HttpManager;
import net.evvotec.app.tvapp.tvleanback.utils.TcCalendar;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DltvTimeShiftRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Playback fragment for catch-up videos with time-shift support.
 */
public class PlaybackFragmentVdo extends VideoSupportFragment {

    private static final String DEBUG_TAG = "AJ_DEBUG";
    private static final int UPDATE_DELAY = 16;
    /**
     * Milliseconds onSetDltvRewind waits before sending the time-shift request; a newer rewind
     * inside this window replaces the pending one.
     */
    private static final int UPDATE_DELAY_TOGGLE = 1000;
    private static final int PLAYER_BUFFER = 30;
    /**
     * Set to 1 when the adapter reports a resume event, and reset to 0 once the time-shift stream
     * is handed to the player.
     */
    int iResumeTimeShiftWithPlay;
    private VideoLoaderCallbacks mVideoLoaderCallbacks;
    private CursorObjectAdapter mVideoCursorAdapter;

    private VideoPlayerGlueVdo mPlayerGlue;
    /**
     * Player, track selector, adapter and glue are created together in initializePlayer and set to
     * null together in releasePlayer; a null mPlayer means no player exists.
     */
    private SimpleExoPlayer mPlayer;
    private TrackSelector mTrackSelector;
    private DltvLeanbackPlayerVdoAdapter mPlayerAdapter;
    private Video mVideo;
    private Playlist mPlaylist;
    private PlaylistActionListener mPlaylistActionListener;

    private Playlist mTimeShiftVdoPlaylist;
    private TimeShiftVdoActionListener mTimeShiftVdoActionListener;

    /**
     * Absolute GMT instant of the last time-shift position computed by BuildTimeShiftUrl.
     */
    Date mTimeShiftTime;

    /**
     * Pieces cut from the video URL by BuildTimeShiftUrl and joined into the two time-shift URLs.
     */
    String mBaseUrl;
    String mChannelNo;
    String mUid;

    String mTcChannel;

    /**
     * The request URL carries the shifted start time and is sent over HTTP; the resume URL omits
     * start and is what the player streams afterwards.
     */
    String mTimeShiftInfo;
    String mTimeShiftResumeInfo;
    /**
     * Programme start and stop as yyyyMMddHHmmss text taken from the video URL; the start is the
     * zero point for every time-shift offset.
     */
    String mStartTime;
    String mStopTime;


    /**
     * Runs updatePlayerRunnable on the thread that created it, here the thread running onCreate.
     */
    private Handler handler;
    private Runnable updatePlayerRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching activity must put a Video under the key Video, because FindStartStopTime
        // reads its videoUrl right away.
        Intent intent = getActivity().getIntent();

        // get video from Activity intent
        mVideo = intent.getParcelableExtra("Video");

        mPlaylist = new Playlist();

        mTimeShiftVdoPlaylist = new Playlist();
        iResumeTimeShiftWithPlay = 0;
        handler = new Handler();

        // Delayed target posted by onSetDltvRewind; when it runs it cancels any further copy and
        // sends the request built from the latest URLs.
        updatePlayerRunnable = new Runnable() {
            public void run() {
                onDltvDoResumeTimeShift();
            }
        };

        // Must run after mVideo is set and before initializePlayer, which hands mStartTime and
        // mStopTime to the adapter.
        FindStartStopTime();

        Log.d (DEBUG_TAG, "PlaybackFragmentVdo :: onCreate");
    }

    private void FindStartStopTime() {

        Log.d (DEBUG_TAG, "PlaybackFragmentVdo :: FindStartStopTime videoUrl ["+Uri.parse(mVideo.videoUrl).toString()+"]");

        // Fields are cut out by marker text, not by query parsing. For a URL ending
        // start=S&stop=E&channel=TCCH7, mStartTime is S, mStopTime is E and mChannelNo is 7. Each
        // marker must be present, or indexing [1] throws ArrayIndexOutOfBoundsException.
        String[] strings_startTime = Uri.parse(mVideo.videoUrl).toString().split("start=");
        String[] strings_stopTime = Uri.parse(mVideo.videoUrl).toString().split("stop=");

        String startUrl = "" + strings_startTime[1];
        String stopUrl = "" + strings_stopTime[1];

        String[] strings_startTime2 = strings_startTime[1].split("&stop");
        String[] strings_stopTime2 = strings_stopTime[1].split("&channel=TCCH");

        mStartTime = "" + strings_startTime2[0];
        mStopTime = "" + strings_stopTime2[0];
        // Takes everything after the channel prefix, so any parameters that follow the channel
        // number end up here too.
        mChannelNo = "" + strings_stopTime2[1];

        Log.d (DEBUG_TAG, "PlaybackFragmentVdo :: FindStartStopTime mStartTime ["+mStartTime+"] mStopTime ["+mStopTime+"] mChannelNo ["+mChannelNo+"]");
    }

    private void onDltvDoResumeTimeShift() {

        // Cancels a pending delayed call so that a request sent now is not sent again by the
        // timer.
        handler.removeCallbacks(updatePlayerRunnable);
        onSetDltvToggleTimeShift();
    }

    private void onDltvDoToggleTimeShift() {

        // Offset in milliseconds from programme start. Only the URLs are rebuilt here; the request
        // waits for a resume or rewind event.
        long newPositionOffset = mPlayerAdapter.getCurrentTimeShift();  // from start of the program
        BuildTimeShiftUrl(newPositionOffset);
    }

    private void BuildTimeShiftUrl(long newPositionOffset) {

        Random rand = new Random();
        // nextInt(9999) yields 0 to 9998, so the uid ranges from 1 to 9999 and changes on each
        // call.
        int temp_uid = rand.nextInt(9999)+1;

        String uid = "&uid="+temp_uid;

        // The base is everything before the first digitallife in the URL; the channel part is
        // everything after the first TCCH, with &channel=TCCH put back in front.
        String[] strings_baseurl = Uri.parse(mVideo.videoUrl).toString().split("digitallife");
        String[] strings_channelurl = Uri.parse(mVideo.videoUrl).toString().split("TCCH");

        mUid = "" + uid;
        mBaseUrl = "" + strings_baseurl[0];
        mTcChannel = "&channel=TCCH" + strings_channelurl[1];

        // GMT calendar used to offset the programme start time
        Calendar cal = TcCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault() );
        // The start text is read as GMT and the result is written as GMT, so no zone conversion
        // happens: an offset of 90000 ms turns a time part of 102400 into 102530.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0"));

        Date date_mStartTime = null;
        try {
            date_mStartTime = sdf.parse (mStartTime);        //"20191022102400"
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // add the offset in ms
        cal.setTime(date_mStartTime);    // first position
        cal.add(Calendar.MILLISECOND, (int)newPositionOffset);

        mTimeShiftTime = cal.getTime();

        java.text.SimpleDateFormat sdf_line = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        sdf_line.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0"));
        String date_mTimeShiftTime = "" + sdf_line.format(mTimeShiftTime);

        Log.d (DEBUG_TAG, "BuildTimeShiftUrl :: newPositionOffset["+newPositionOffset+"]");

        // The request URL joins the base, action=timeshift, the shifted start, the channel and the
        // uid.
        mTimeShiftInfo = "" + mBaseUrl + "digitallife/video?action=timeshift&start=" + date_mTimeShiftTime + mTcChannel + mUid;
        Log.d (DEBUG_TAG, "BuildTimeShiftUrl :: mTimeShiftInfo["+mTimeShiftInfo+"]");

        // The same URL without start; the player streams it once the request above succeeds.
        mTimeShiftResumeInfo = "" + mBaseUrl + "digitallife/video?action=timeshift" + mTcChannel + mUid;
        Log.d(DEBUG_TAG, "BuildTimeShiftUrl :: mTimeShiftResumeInfo["+mTimeShiftResumeInfo+"]");
    }

    private void onSetDltvToggleTimeShift() {

        // Needs BuildTimeShiftUrl to have run first, since both URLs come from its last call.
        Call<DltvTimeShiftRequest> call = HttpManager.getInstance().getService().DltvTimeShift (mTimeShiftInfo);

        call.enqueue(new Callback<DltvTimeShiftRequest>() {

            @Override
            public void onResponse(Call<DltvTimeShiftRequest> call, Response<DltvTimeShiftRequest> response) {

                // An unsuccessful response, like onFailure below, leaves the current playback
                // unchanged.
                if (response.isSuccessful()) {

                    // A copy of the original video whose only change is the stream URL, so the
                    // title, description and category that are shown and rated stay the same.
                    Video vdo = new Video.VideoBuilder()
                            .id(mVideo.id)
                            .title(mVideo.title)
                            .category(mVideo.category)
                            .description(mVideo.description)
                            .videoUrl(mTimeShiftResumeInfo)
                            .bgImageUrl(mVideo.bgImageUrl)
                            .cardImageUrl(mVideo.cardImageUrl)
                            .studio(mVideo.studio)
                            .build();

                    initializePlayerForTimeShift (vdo);

                }
            }

            @Override
            public void onFailure(Call<DltvTimeShiftRequest> call, Throwable t) {
            }
        });
    }

    private void onSetDltvRewind(long newPosition) {

        // Removing the pending call first means only the last rewind inside UPDATE_DELAY_TOGGLE is
        // sent: rewinds at 0, 400 and 800 ms give one request at 1800 ms.
        handler.removeCallbacks(updatePlayerRunnable);

        BuildTimeShiftUrl(newPosition);

        Log.d(DEBUG_TAG, "PlaybackFragmentVdo :: onSetDltvRewind newPosition["+newPosition+"]");

        handler.postDelayed(updatePlayerRunnable, UPDATE_DELAY_TOGGLE);
    }

    private void onDltvDoLive(boolean play_when_ready) {

        // Drops any pending time-shift request, then rebuilds the player from the original mVideo
        // URL instead of a time-shift URL.
        handler.removeCallbacks(updatePlayerRunnable);
        releasePlayer();
        initializePlayer();
        // initializePlayer always starts playback, so a switch to live without autoplay pauses
        // afterwards.
        if (play_when_ready == false)
        {
            mPlayerGlue.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the player lives from onStart to onStop; at API 23 and below it lives from
        // onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also recreates the player when onStart did not leave one.
        if ((Util.SDK_INT <= 23 || mPlayer == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        } else {
            // On API 24 and above playback is only paused here, and the player is released in
            // onStop.
            if ((mPlayerGlue != null) && mPlayerGlue.isPlaying()) {

                if (MainApplication.getUtils().isTopActivity(getActivity(), PreviewActivity.class))
                {
                    mPlayerGlue.pause();
                }
                else {
                    mPlayerGlue.pause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    private void initializePlayer() {

        // setup ExoPlayer
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity())
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets ExoPlayer switch between variant bitrates of a stream.
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        mPlayer = new SimpleExoPlayer.Builder(getActivity(), renderersFactory).setTrackSelector(mTrackSelector).build();

        mTimeShiftVdoActionListener = new TimeShiftVdoActionListener (mTimeShiftVdoPlaylist);
        // Built after the player; gets the programme start and stop text and the listener through
        // which its time-shift events come back to this fragment.
        mPlayerAdapter = new DltvLeanbackPlayerVdoAdapter (getActivity(), mPlayer, UPDATE_DELAY, mStartTime, mStopTime, mTimeShiftVdoActionListener);

        mPlaylistActionListener = new PlaylistActionListener(mPlaylist);
        // The glue reads the adapter's duration once, at construction.
        mPlayerGlue = new VideoPlayerGlueVdo(getActivity(), mPlayerAdapter, mPlaylistActionListener, 4, mPlayerAdapter.getDuration());
        // Attaches the glue to this fragment before play is called and before its controls row is
        // read below.
        mPlayerGlue.setHost(new VideoSupportFragmentGlueHost(PlaybackFragmentVdo.this));
        PlaybackSeekDiskDataProvider.setDemoSeekProvider(mPlayerGlue, null);
        mPlayerGlue.playWhenPrepared();

        play(mVideo);

        // The rows adapter is built after the glue because it takes the glue's controls row and
        // presenter.
        ArrayObjectAdapter adapter = initializeRelatedVideosRow();
        setAdapter(adapter);

    }


    private void initializePlayerForTimeShift(Video mVideo) {

        // A response that arrives after releasePlayer finds mPlayerGlue null and is dropped;
        // otherwise the existing player is reused with a new media source.
        if (mPlayerGlue != null)
        {
            mPlayerGlue.playWhenPrepared();

            // The parameter shadows the field, so this plays the time-shift copy, not the original
            // video.
            play(mVideo);

            if (iResumeTimeShiftWithPlay == 1) {
                iResumeTimeShiftWithPlay = 0;
            }
        }
    }

    private void releasePlayer() {
        // Nulling the fields lets onResume detect the missing player and turns a late time-shift
        // response into a no-op.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
            mPlayerGlue = null;
            mPlayerAdapter = null;
            mPlaylistActionListener = null;
        }
    }

    // show selected video
    private void play(Video video) {
        // The subtitle starts with a line break and puts the title and the description on separate
        // lines.
        String subtitle = "\n" + video.title + "\n" + video.description;
        mPlayerGlue.setSubtitle(subtitle);
        prepareMediaForPlaying(Uri.parse(video.videoUrl));
        Log.d (DEBUG_TAG, "videoUrl=["+video.videoUrl+"]");
        mPlayerGlue.play();

        // Every play, each time-shift restart included, sends a rating event tagged play and
        // catchup.
        RatingInfo.sendRatingEvent(getActivity().getApplicationContext(), video.category, video.title, "play", "catchup");
    }

    // prepare for playing selected video
    private void prepareMediaForPlaying(Uri videoUrl) {
        String userAgent = Util.getUserAgent(getActivity(), "VideoPlayerGlue");

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), userAgent);

        BaseMediaSource mediaSource;

        // Picks the source by URL text: HLS for .m3u8 or .m3u endings or any URL containing
        // digitallife, which covers the time-shift resume URL; anything else is read as a
        // progressive file.
        if (videoUrl.toString().endsWith(".m3u8") || videoUrl.toString().endsWith(".m3u")) {
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            mediaSource = hlsFactory.createMediaSource(videoUrl);
        } else {
            if (videoUrl.toString().contains("digitallife"))
            {
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                mediaSource = hlsFactory.createMediaSource(videoUrl);
            }
            else {
                ProgressiveMediaSource.Factory progessiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                mediaSource = progessiveFactory.createMediaSource(videoUrl);
            }
        }
        // Preparing replaces whatever source the player held before.
        mPlayer.prepare(mediaSource);
    }

    // rows adapter holding the playback controls row
    private ArrayObjectAdapter initializeRelatedVideosRow() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Maps the glue's controls row class to its playback presenter. ListRow is registered too,
        // but only the controls row is added.
        presenterSelector.addClassPresenter(mPlayerGlue.getControlsRow().getClass(),
                mPlayerGlue.getPlaybackRowPresenter());
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        mRowsAdapter.add(mPlayerGlue.getControlsRow());

        return mRowsAdapter;
    }

    private CursorObjectAdapter setupRelatedVideosCursor() {
        // Card adapter that turns cursor rows into Video objects through VideoCursorMapper.
        CursorObjectAdapter videoCursorAdapter = new CursorObjectAdapter(new CardPresenter());
        videoCursorAdapter.setMapper(new VideoCursorMapper());

        Bundle args = new Bundle();
        args.putString("category", mVideo.category);

        return videoCursorAdapter;
    }

    // methods for activity
    public void skipToNext() {
        // These forward to the glue and need a live player, since mPlayerGlue is null after
        // releasePlayer.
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

    /*
     * These are callbacks for videos.
     */

    protected class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * The loader id picks the branch in onLoadFinished.
         */
        static final int RELATED_VIDEOS_LOADER = 1;
        static final int QUEUE_VIDEOS_LOADER = 2;

        private final VideoCursorMapper mVideoCursorMapper;

        private final Playlist playlist;

        private VideoLoaderCallbacks(Playlist playlist) {
            mVideoCursorMapper = new VideoCursorMapper();
            this.playlist = playlist;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Both loader ids run the same query: all rows of the video table with the category
            // taken from args.
            String category = args.getString("category");
            return new CursorLoader(
                    getActivity(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    // Related videos searches for videos with the same category
                    "category = ?",
                    new String[]{category},
                    null
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor is ignored, so the related row and the playlist keep their
            // previous contents.
            if (cursor != null && cursor.moveToFirst()) {
                final int loaderId = loader.getId();
                switch (loaderId) {
                    case RELATED_VIDEOS_LOADER:
                        mVideoCursorAdapter.changeCursor(cursor);
                        break;
                    case QUEUE_VIDEOS_LOADER:
                        // Rebuilds the playlist in cursor order. The current position is set to
                        // the index the matching video is about to take, so a match on the third
                        // row gives position 2.
                        playlist.clear();
                        do {
                            final Video video = (Video) mVideoCursorMapper.convert(cursor);
                            if (video.id == mVideo.id) playlist.setCurrentPosition(playlist.size());
                            playlist.add(video);

                        }
                        while (cursor.moveToNext());
                        break;
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mVideoCursorAdapter.changeCursor(null);
        }

    }


    /**
     * Every callback has an empty body, so glue actions routed here leave playback unchanged.
     */
    class PlaylistActionListener implements VideoPlayerGlueVdo.OnActionClickedListener {
        private Playlist mPlaylist;

        PlaylistActionListener(Playlist playlist) {
            mPlaylist = playlist;
        }

        @Override
        public void onPrevious() {

        }

        @Override
        public void onNext() {
        }

        @Override
        public void onDltvToggleTimeShift() {

        }

        @Override
        public void onDltvResumeTimeShift() {

        }

        @Override
        public void onDltvRewind(long newPos) {

        }

        @Override
        public void onDltvLive() {

        }

        @Override
        public void onStopPlayer() {

        }
    }


    /**
     * Routes the adapter's time-shift events to the fragment: toggle builds the URLs, resume sends
     * the request now, rewind sends it after a delay, and live rebuilds the player.
     */
    public class TimeShiftVdoActionListener implements DltvLeanbackPlayerVdoAdapter.OnActionTimeShiftVdoClickedListener {
        private Playlist mPlaylist;

        TimeShiftVdoActionListener(Playlist playlist) {
            mPlaylist = playlist;
        }

        @Override
        public void onDltvToggleTimeShift() {

            onDltvDoToggleTimeShift();

            Log.d(DEBUG_TAG, "PlaybackFragmentVdo :: TimeShiftVdoActionListener : onDltvToggleTimeShift");
        }

        @Override
        public void onDltvResumeTimeShift() {

            // Set before the request, so initializePlayerForTimeShift sees that this playback came
            // from a resume.
            iResumeTimeShiftWithPlay = 1;

            onDltvDoResumeTimeShift();

            Log.d(DEBUG_TAG, "PlaybackFragmentVdo :: TimeShiftVdoActionListener : onDltvResumeTimeShift");
        }
        @Override
        public void onDltvRewind(long newPosition) {

            onSetDltvRewind (newPosition);

            Log.d(DEBUG_TAG, "PlaybackFragmentVdo :: TimeShiftVdoActionListener : onDltvRewind newPosition["+newPosition+"]");
        }

        @Override
        public void onDltvLive(boolean play_when_ready) {
            Log.d(DEBUG_TAG, "PlaybackFragmentVdo :: TimeShiftVdoActionListener : onDltvLive");

            onDltvDoLive(play_when_ready);
        }
    }

    /**
     * Opens the details screen for a clicked Video and animates the card image under the shared
     * element name hero; the card view must be an ImageCardView.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Video) {
                Video video = (Video) item;
                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("Video", video);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }
}
