/*
 * Simulates playback progress for a recorded programme whose length comes from start and stop
 * timestamps, measuring wall-clock time instead of asking the player. A small state machine in
 * iPlayerActionState (VDO, TIMESHIFT while paused, RESUME_TIMESHIFT after unpausing) decides how
 * getCurrentPosition derives position from currentTimeShift plus the time since previousDate.
 * play, pause and seekTo move between these states, reset the clock and notify the
 * OnActionTimeShiftVdoClickedListener. When the computed position reaches the programme length,
 * getCurrentPosition calls seekTo past the end, which resets to the start and reports
 * onDltvLive(false). Player errors show a toast and report onDltvLive(true).
 */
package net.evvotec.app.tvapp.tvleanback.player.adapter;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.player.VideoPlayerGlueVdo;

public class DltvLeanbackPlayerVdoAdapter extends LeanbackPlayerAdapter {
    private static final String TAG = "DltvPlayerVdoAdapter";

    private final Context context;
    private final SimpleExoPlayer player;
    private final ComponentListener componentListener;
    /**
     * Receives the pause, resume, rewind and live callbacks produced by the state changes in this
     * adapter.
     */
    private final OnActionTimeShiftVdoClickedListener mActionTimeShiftVdoListener;

    /**
     * Anchor position in ms from which elapsed wall time is counted; seekTo, pause and the
     * constructor set it.
     */
    public long currentTimeShift = 0;
    /**
     * Programme length in ms: two hours until the constructor sets it from the start and stop
     * times.
     */
    public long mProgrammeDuration = TimeUnit.SECONDS.toMillis(7200);
    /**
     * Holds VDO, TIMESHIFT or RESUME_TIMESHIFT here, and it picks the branch in getCurrentPosition
     * and play.
     */
    int iPlayerActionState;
    /**
     * The last position computed by getCurrentPosition, or 0 after a reset; pause freezes playback
     * at this value.
     */
    long mResumeTimeShiftPosition;
    Date previousDate;
    String mStartTime;
    String mStopTime;

    /**
     * startTime and stopTime are parsed with the pattern yyyyMMddHHmmss.
     */
    public DltvLeanbackPlayerVdoAdapter(Context context, SimpleExoPlayer player, int updatePeriodMs, String startTime, String stopTime, OnActionTimeShiftVdoClickedListener actionTimeShiftVdoListener) {
        super(context, player, updatePeriodMs);

        this.context = context;
        this.player = player;

        this.mActionTimeShiftVdoListener = actionTimeShiftVdoListener;

        // These two-hour seeds are replaced by the parsed length and zeros further down.
        currentTimeShift = mProgrammeDuration;
        iPlayerActionState = VideoPlayerGlueVdo.ACTION_STATE_LIVE;
        mResumeTimeShiftPosition = mProgrammeDuration;

        Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: StartTime [" + startTime + "] StopTime[" + stopTime + "]");

        // Both strings are parsed with the same pattern and time zone, so their difference is the
        // programme length.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date pStartDate = null;
        Date pEndDate = null;

        try {
            pStartDate = dateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            pEndDate = dateFormat.parse(stopTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, a stop time one hour after the start gives diff = 3,600,000 ms.
        long diff = pEndDate.getTime() - pStartDate.getTime();
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000);

        // The derived hour, minute and second values go only into this log line.
        String sDiffDt = "" + diffHours + ":" + diffMinutes + ":" + diffSeconds;
        Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: Duration [" + sDiffDt + "]");

        // The parsed length replaces the default, and position starts at 0.
        mProgrammeDuration = diff;
        currentTimeShift = 0;
        mResumeTimeShiftPosition = 0;
        // The VDO state starts the position clock from zero at construction, as if playing from
        // the beginning.
        iPlayerActionState = VideoPlayerGlueVdo.ACTION_STATE_VDO;

        mStartTime = startTime;
        mStopTime = stopTime;

        // Wall-clock reference from which elapsed playback time is measured; play and seek reset it.
        previousDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault()).getTime();

        componentListener = new ComponentListener();
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);

        // Paired with removal in onDetachedFromHost, so errors reach this adapter only while a
        // host is attached.
        player.addListener(componentListener);
    }

    @Override
    public void onDetachedFromHost() {
        super.onDetachedFromHost();
        player.removeListener(componentListener);
    }

    @Override
    public long getDuration() {
        // Returns the length from the start and stop times, not the player's own duration.
        return mProgrammeDuration;
    }

    /**
     * Polled by the base adapter's progress updates, and not a pure getter: it stores
     * mResumeTimeShiftPosition and may call seekTo. For example, with shift 600,000 and
     * previousDate 30 s ago, it returns 630,000.
     */
    @Override
    public long getCurrentPosition() {
        // In the time-shift state (paused) the stored shift is returned unchanged.
        long actualTimeShift = currentTimeShift;

        // The resumed and VDO states compute position as the stored shift plus wall time since
        // the last play, capped at the duration.
        if (iPlayerActionState == VideoPlayerGlueVdo.ACTION_STATE_RESUME_TIMESHIFT) {
            Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault()).getTime();
            // Date.getTime is epoch milliseconds, so the GMT calendar zone does not affect the
            // elapsed difference.
            long elapsedTime = currentDate.getTime() - previousDate.getTime();
            actualTimeShift = currentTimeShift + elapsedTime;

            if (actualTimeShift > mProgrammeDuration) {
                actualTimeShift = mProgrammeDuration;
            }

            // Stored so that pause can freeze playback at the last reported position.
            mResumeTimeShiftPosition = actualTimeShift;
        }else if (iPlayerActionState == VideoPlayerGlueVdo.ACTION_STATE_VDO) {
            Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault()).getTime();
            long elapsedTime = currentDate.getTime() - previousDate.getTime();
            actualTimeShift = currentTimeShift + elapsedTime;

            if (actualTimeShift > mProgrammeDuration) {
                actualTimeShift = mProgrammeDuration;
            }

            mResumeTimeShiftPosition = actualTimeShift;
        }

        // Reaching the end, such as 3,605,000 capped to 3,600,000, calls seekTo(3,600,001). That
        // resets to VDO at 0 and reports onDltvLive(false), while this call still returns
        // 3,600,000. In the paused state the same happens if the frozen shift is at or past the
        // length.
        if (actualTimeShift >= mProgrammeDuration) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: position[" + actualTimeShift + "] mProgrammeDuration[" + mProgrammeDuration + "]");
            seekTo(mProgrammeDuration + 1);
        }

        return actualTimeShift;
    }

    @Override
    public long getBufferedPosition() {
        // Reporting the full length as buffered makes the glue show the whole programme as
        // buffered.
        return mProgrammeDuration;
    }

    @Override
    public void seekTo(long newPosition) {
        // A negative target stores 0 as the anchor.
        if (newPosition > 0) {
            currentTimeShift = newPosition;
        } else {
            currentTimeShift = 0;
        }
        // The clock restarts at the new position, so time played before the seek is not added.
        previousDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault()).getTime();

        // A seek to 0 or past the end resets to the start in the VDO state; exactly the duration
        // still counts as a direct resume (true), only beyond it gives false.
        if (newPosition >= mProgrammeDuration || newPosition == 0) {
            currentTimeShift = 0;
            mResumeTimeShiftPosition = 0;
            iPlayerActionState = VideoPlayerGlueVdo.ACTION_STATE_VDO;

            if (newPosition >= (mProgrammeDuration + 1)) {
                mActionTimeShiftVdoListener.onDltvLive(false);
            }else{
                mActionTimeShiftVdoListener.onDltvLive(true);
            }
        } else {
            // For example, seekTo(1,200,000) on a 3,600,000 programme stores 1,200,000 and calls
            // onDltvRewind without changing state: playing states count on from there, while the
            // paused state stays at it. A negative target also ends here, with anchor 0 and the
            // negative value passed to the callback.
            mActionTimeShiftVdoListener.onDltvRewind(newPosition);
        }

        Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: seekTo positionMs [rewind / fastforward] [" + newPosition + "]");
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        super.setProgressUpdatingEnabled(enabled);
    }

    @Override
    public void play() {
        // Resuming from pause (time-shift state) moves to the resumed state and restarts the wall
        // clock, so the paused interval is not counted.
        if (iPlayerActionState == VideoPlayerGlueVdo.ACTION_STATE_TIMESHIFT) {
            iPlayerActionState = VideoPlayerGlueVdo.ACTION_STATE_RESUME_TIMESHIFT;
            previousDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault()).getTime();

            mActionTimeShiftVdoListener.onDltvResumeTimeShift();
        }else if (iPlayerActionState == VideoPlayerGlueVdo.ACTION_STATE_VDO) {
            // In the VDO state only the clock is restarted; no resume callback is sent.
            previousDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault()).getTime();
        }

        Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: play ");

        // In RESUME_TIMESHIFT neither branch runs, so the clock keeps its earlier start and only
        // the player is resumed.
        super.play();
    }

    @Override
    public void pause() {
        // Pausing always enters the time-shift state, so getCurrentPosition then returns
        // currentTimeShift without adding time.
        iPlayerActionState = VideoPlayerGlueVdo.ACTION_STATE_TIMESHIFT;
        // The frozen position is the value stored by the last getCurrentPosition or seekTo call,
        // so time after that call is not counted.
        currentTimeShift = mResumeTimeShiftPosition;

        mActionTimeShiftVdoListener.onDltvToggleTimeShift();

        Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: pause ");

        super.pause();
    }

    public long getCurrentTimeShift() {
        // Returns the last computed or reset position, which can differ from currentTimeShift
        // after a seek until the next poll.
        return mResumeTimeShiftPosition;
    }


    public interface OnActionTimeShiftVdoClickedListener {

        void onDltvToggleTimeShift();
        void onDltvRewind(long timeposition);
        void onDltvResumeTimeShift();
        void onDltvLive(boolean bresumedirect);
    }

    /**
     * Only addListener is called with this object, so it gets player events; the video and surface
     * callbacks just log.
     */
    public final class ComponentListener implements Player.EventListener, com.google.android.exoplayer2.video.VideoListener, SurfaceHolder.Callback {

        // SurfaceHolder.Callback implementation.

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onSeekProcessed surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: surfaceDestroyed");
        }

        // com.google.android.exoplayer2.video.VideoListener implementation.
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onVideoSizeChanged");
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onRenderedFirstFrame");
        }

        // com.google.android.exoplayer2.Player.EventListener implementation.

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onPlayerStateChanged");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onRepeatModeChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onShuffleModeEnabledChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onPlayerError [" + e.getCause().getMessage() + "]");
            // Unlike the live adapter, each handled error shows only a toast, with no dialog, and
            // asks for a direct live resume with true. Any other type is only logged at debug
            // level.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "onPlayerError :: TYPE_SOURCE: " + e.getSourceException().getMessage());
                    MainApplication.getToastManager().show(R.string.toast_message_video_errorsource);

                    mActionTimeShiftVdoListener.onDltvLive(true);

                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "onPlayerError :: TYPE_RENDERER: " + e.getRendererException().getMessage());
                    MainApplication.getToastManager().show(R.string.toast_message_video_errorrenderer);

                    mActionTimeShiftVdoListener.onDltvLive(true);

                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "onPlayerError :: TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                    MainApplication.getToastManager().show(R.string.toast_message_video_errorunexpected);

                    mActionTimeShiftVdoListener.onDltvLive(true);

                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onPositionDiscontinuity");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onPlaybackParametersChanged");
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG, "DltvLeanbackPlayerVdoAdapter :: onSeekProcessed onSeekProcessed");
        }
    }
}
