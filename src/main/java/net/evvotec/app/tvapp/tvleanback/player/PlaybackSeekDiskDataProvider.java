package net.evvotec.app.tvapp.tvleanback.player;

import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackSeekDataProvider;

import java.util.concurrent.TimeUnit;

/**
 * Seek data for the transport bar: a seek position every 30 seconds of the programme, so the
 * user can scrub it; the glue hands the chosen position to its player adapter's seekTo.
 */
public class PlaybackSeekDiskDataProvider extends PlaybackSeekDataProvider {
    private static final long SEEK_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    private final long[] mSeekPositions;

    PlaybackSeekDiskDataProvider(long duration, long interval) {
        // Rounds up and adds one so the last position is the end itself. With duration 95 000 ms
        // and interval 30 000: (95 000 + 29 999) / 30 000 = 4, plus 1 = 5 positions (0, 30 000, 60
        // 000, 90 000, 95 000). A duration of 0 or less gives none.
        int count = duration > 0 ? (int) ((duration + interval - 1) / interval) + 1 : 0;
        mSeekPositions = new long[count];
        for (int i = 0; i < count; i++) {
            mSeekPositions[i] = Math.min(i * interval, duration);
        }
    }

    /**
     * Gives the glue a seek provider for its duration, at once if it is prepared, else when it
     * becomes prepared. url is not read: the seek bar shows no thumbnails.
     */
    public static void setDemoSeekProvider(final PlaybackTransportControlGlue<?> glue, final String url) {
        if (glue.isPrepared()) {
            glue.setSeekProvider(new PlaybackSeekDiskDataProvider(glue.getDuration(), SEEK_INTERVAL));
            return;
        }
        glue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
            @Override
            public void onPreparedStateChanged(PlaybackGlue g) {
                if (g.isPrepared()) {
                    // Removed first so it fires once; the recursive call then takes the prepared
                    // branch.
                    g.removePlayerCallback(this);
                    setDemoSeekProvider(glue, url);
                }
            }
        });
    }

    @Override
    public long[] getSeekPositions() {
        return mSeekPositions;
    }

    /**
     * Time-shift actions of the seek bar: a seek into the programme, or back to live.
     */
    public interface OnActionTimeShiftClickedListener {
        void onDltvRewind(long newPosition);

        void onDltvLive();
    }
}
