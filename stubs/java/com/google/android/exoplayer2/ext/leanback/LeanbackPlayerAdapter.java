// Stand-in for ExoPlayer's leanback extension adapter: hands leanback's PlayerAdapter calls on to an ExoPlayer and reports its state back.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Unlike ExoPlayer's adapter, this stub does not override getDuration, getCurrentPosition,
 * getBufferedPosition or seekTo, so those keep leanback PlayerAdapter's defaults: 0, and seeks do
 * nothing.
 */
public class LeanbackPlayerAdapter extends PlayerAdapter {
    private final Player player;
    private final int updatePeriodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerListener listener = new PlayerListener();
    private SurfaceHolderGlueHost surfaceHost;
    private boolean prepared;

    /** updatePeriodMs: how often the position is reported while progress updating is on. */
    public LeanbackPlayerAdapter(Context context, Player player, int updatePeriodMs) {
        this.player = player;
        this.updatePeriodMs = updatePeriodMs;
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            surfaceHost = (SurfaceHolderGlueHost) host;
            surfaceHost.setSurfaceHolderCallback(listener);
        }
        player.addListener(listener);
        notifyState();
    }

    @Override
    public void onDetachedFromHost() {
        player.removeListener(listener);
        if (surfaceHost != null) surfaceHost.setSurfaceHolderCallback(null);
        surfaceHost = null;
        handler.removeCallbacks(listener);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        handler.removeCallbacks(listener);
        if (enabled) handler.post(listener);
    }

    /**
     * ExoPlayer's adapter also waits for the video surface when attached to a surface host; this
     * stub counts any non-idle state as prepared.
     */
    @Override
    public boolean isPrepared() {
        return player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && player.getPlayWhenReady();
    }

    @Override
    public void play() {
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekToDefaultPosition();
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    private void notifyState() {
        Callback callback = getCallback();
        if (prepared != isPrepared()) {
            prepared = !prepared;
            callback.onPreparedStateChanged(this);
        }
        callback.onPlayStateChanged(this);
        callback.onBufferingStateChanged(this, player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    private void notifyPosition() {
        getCallback().onCurrentPositionChanged(this);
        getCallback().onBufferedPositionChanged(this);
    }

    /** Player events, the video surface, and the periodic position report. */
    private final class PlayerListener implements Player.Listener, SurfaceHolder.Callback, Runnable {
        @Override
        public void onPlaybackStateChanged(int state) {
            notifyState();
            if (state == Player.STATE_ENDED) getCallback().onPlayCompleted(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            notifyState();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            getCallback().onDurationChanged(LeanbackPlayerAdapter.this);
            notifyPosition();
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            notifyPosition();
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            getCallback().onVideoSizeChanged(LeanbackPlayerAdapter.this, size.width, size.height);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            getCallback().onError(LeanbackPlayerAdapter.this, error.type, String.valueOf(error.getMessage()));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            player.setVideoSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            player.clearVideoSurface();
        }

        @Override
        public void run() {
            notifyPosition();
            handler.postDelayed(this, updatePeriodMs);
        }
    }
}
