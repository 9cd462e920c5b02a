/*
 * Bridges a SimpleExoPlayer to a Leanback playback glue, but reports position and duration from
 * values pushed in through setCurrentPosition and setCurrentDuration rather than from the player.
 * Seeks from the glue are dropped, while play and pause are logged and passed to the base adapter.
 * A ComponentListener is registered on the player while a glue host is attached. It mostly logs
 * events, and on a player error it shows a toast or a message dialog and then asks the
 * OnActionTimeShiftClickedListener to go live. The global setting "is_player_error_dialog_show" is
 * shared state: onTracksChanged clears it, and every error dialog is skipped while it is true.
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
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.player.VideoPlayerGlue;

public class DltvLeanbackPlayerAdapter extends LeanbackPlayerAdapter {
    private static final String TAG = "DltvPlayerAdapter";
    /**
     * Compared against the response code of a source error, as text, so they must stay strings
     * to match the switch in onPlayerError.
     */
    private static final String HTTP_ERROR_UNAUTHORIZED = "401";
    private static final String HTTP_ERROR_FORBIDDEN = "403";

    private final Context context;
    private final SimpleExoPlayer player;
    private final ComponentListener componentListener;
    /**
     * Receives onDltvLive after each player error type handled in onPlayerError.
     */
    private final OnActionTimeShiftClickedListener mActionTimeShiftListener;

    public long currentTimeShift = 0;
    /**
     * 7200 seconds is 7,200,000 ms, two hours. The constructor seeds currentTimeShift and
     * mResumeTimeShiftPosition with it.
     */
    public static final long DEFAULT_TIME_SHIFT_TIME = TimeUnit.SECONDS.toMillis(7200);
    int iPlayerActionState;
    long mResumeTimeShiftPosition;
    Date previousDate;
    /**
     * Both values start at 0 and change only through their setters, so the glue shows 0 until the
     * owner pushes real values.
     */
    private long mCurrentPosition = 0;
    private long mCurrentDuration = 0;

    /**
     * updatePeriodMs goes to the base LeanbackPlayerAdapter, which uses it as the interval between
     * progress updates to the glue.
     */
    public DltvLeanbackPlayerAdapter(Context context, SimpleExoPlayer player, int updatePeriodMs, OnActionTimeShiftClickedListener actionTimeShiftListener) {
        super(context, player, updatePeriodMs);

        this.context = context;
        this.player = player;

        this.mActionTimeShiftListener = actionTimeShiftListener;

        // The adapter starts in the live state with the full two-hour shift.
        currentTimeShift = DEFAULT_TIME_SHIFT_TIME;
        iPlayerActionState = VideoPlayerGlue.ACTION_STATE_LIVE;
        mResumeTimeShiftPosition = currentTimeShift;

        // The listener is created once and is registered only while a host is attached.
        componentListener = new ComponentListener();
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);

        // Registration here is paired with removal in onDetachedFromHost, so player events reach
        // the listener only between attach and detach.
        player.addListener(componentListener);
    }

    @Override
    public void onDetachedFromHost() {
        super.onDetachedFromHost();
        player.removeListener(componentListener);
    }

    @Override
    public long getDuration() {
        // Returns the last value given to setCurrentDuration, not the player's own duration, and 0
        // if it was never set.
        return mCurrentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        mCurrentDuration = currentDuration;
    }

    @Override
    public long getCurrentPosition() {
        // Returns -1 while the base adapter reports not prepared; otherwise it returns the last
        // value given to setCurrentPosition.
        return isPrepared() ? mCurrentPosition : -1L;
    }

    public void setCurrentPosition(long currentPosition) {
        mCurrentPosition = currentPosition;
    }

    @Override
    public long getBufferedPosition() {
        // Buffered and current position are the same value, so the glue shows no buffered segment
        // ahead of the playhead.
        return mCurrentPosition;
    }

    @Override
    public void seekTo(long newPosition) {
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        super.setProgressUpdatingEnabled(enabled);
    }

    @Override
    public void play() {
        Log.d(TAG, "DltvLeanbackPlayerAdapter :: play ");

        super.play();
    }

    @Override
    public void pause() {
        Log.d(TAG, "DltvLeanbackPlayerAdapter :: pause ");

        super.pause();
    }

    public interface OnActionTimeShiftClickedListener {

        void onDltvToggleTimeShift();
        void onDltvRewind(long timeposition);
        void onDltvResumeTimeShift();
        void onDltvLive();
    }

    /**
     * Only addListener is called with this object, so it gets player events; the video and surface
     * callbacks just log.
     */
    public final class ComponentListener implements Player.EventListener, com.google.android.exoplayer2.video.VideoListener, SurfaceHolder.Callback {

        // SurfaceHolder.Callback implementation.

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onSeekProcessed surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: surfaceDestroyed");
        }

        // com.google.android.exoplayer2.video.VideoListener implementation.
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onVideoSizeChanged");
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onRenderedFirstFrame");
        }

        // com.google.android.exoplayer2.Player.EventListener implementation.

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onTracksChanged");

            // Clearing the flag lets the dialog checks in onPlayerError show a dialog again after
            // playback gets new tracks.
            MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", false);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onPlayerStateChanged");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onRepeatModeChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onShuffleModeEnabledChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onPlayerError [" + e.getCause().getMessage() + "]");
            // Only source, renderer and unexpected errors are handled; any other type is only
            // logged at debug level.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "onPlayerError :: TYPE_SOURCE: " + e.getSourceException().getMessage());

                    // The HTTP response code (the message reads "Response code: 401") is matched
                    // against "401" and "403" to choose the authorization message over the generic
                    // connection message.
                    String sHttpErrorMessage = e.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException
                            ? "" + ((HttpDataSource.InvalidResponseCodeException) e.getSourceException()).responseCode
                            : MainApplication.getUtils().tryStringParse(e.getSourceException().getMessage());

                    // For example, responseCode 403 becomes "403" and takes the authorization
                    // branch, while 404 or 500 falls to the default connection message.
                    switch (sHttpErrorMessage) {
                        case HTTP_ERROR_UNAUTHORIZED:
                        case HTTP_ERROR_FORBIDDEN:

                            // The dialog is shown only while the global flag is false, so a dialog
                            // is skipped for as long as the flag stays set.
                            if (!MainApplication.getUtils().readBooleanGlobalSetting("is_player_error_dialog_show")) {
                                MainApplication.getMainContext().getMainAppActivity().ShowMessageDialog(R.string.server_unauthorized_or_forbidden_error, "player_error", "ปิด");
                            }

                            break;
                        default:

                            if (!MainApplication.getUtils().readBooleanGlobalSetting("is_player_error_dialog_show")) {
                                MainApplication.getMainContext().getMainAppActivity().ShowMessageDialog(R.string.server_connection_error, "player_error", "ปิด");
                            }

                            break;
                    }

                    // Both the authorization and the connection branch end here, so every source
                    // error switches the listener to live.
                    mActionTimeShiftListener.onDltvLive();

                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "onPlayerError :: TYPE_RENDERER: " + e.getRendererException().getMessage());
                    // Renderer errors show a toast and also, when the flag allows, a dialog before
                    // going live.
                    MainApplication.getToastManager().show(R.string.toast_message_video_errorrenderer);

                    if (!MainApplication.getUtils().readBooleanGlobalSetting("is_player_error_dialog_show")) {
                        MainApplication.getMainContext().getMainAppActivity().ShowMessageDialog(R.string.player_video_errorrenderer, "player_error", "ปิด");
                    }

                    mActionTimeShiftListener.onDltvLive();

                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "onPlayerError :: TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                    // Unexpected errors follow the same pattern as renderer errors: toast, then a
                    // dialog gated by the flag, then live.
                    MainApplication.getToastManager().show(R.string.toast_message_video_errorunexpected);

                    if (!MainApplication.getUtils().readBooleanGlobalSetting("is_player_error_dialog_show")) {
                        MainApplication.getMainContext().getMainAppActivity().ShowMessageDialog(R.string.player_video_errorunexpected, "player_error", "ปิด");
                    }

                    mActionTimeShiftListener.onDltvLive();

                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onPositionDiscontinuity");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onPlaybackParametersChanged");
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG, "DltvLeanbackPlayerAdapter :: onSeekProcessed onSeekProcessed");
        }
    }
}
