/*
 * Glue for leanback transport controls over an ExoPlayer LeanbackPlayerAdapter, for content whose
 * length is passed in as iDuration. It appends rewind and fast-forward to the primary row and
 * routes their clicks, plus thumbs and repeat, through its own dispatch. Play/pause updates
 * iPlayerActionState before the superclass toggles playback, and skip next/previous go to the
 * listener. While the state is LIVE, duration and progress updates force the row to zero. rewind()
 * and fastForward() move between states and seek in 30-second steps; a fast-forward that reaches
 * iDuration calls onDltvLive and sets VDO.
 */
package net.evvotec.app.tvapp.tvleanback.player;

import android.content.Context;
import android.util.Log;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;

import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.tvleanback.player.adapter.DltvLeanbackPlayerVdoAdapter;

/**
 * The constructor takes a DltvLeanbackPlayerVdoAdapter, but the type argument is
 * LeanbackPlayerAdapter, so getPlayerAdapter() is typed as the ExoPlayer base class.
 */
public class VideoPlayerGlueVdo extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    /**
     * ACTION_STATE_VDO is the state fastForward sets on reaching iDuration; from it, a rewind or
     * fast-forward while playing re-enters TIMESHIFT.
     */
    public static final int ACTION_STATE_LIVE = 1;
    public static final int ACTION_STATE_TIMESHIFT = 2;
    public static final int ACTION_STATE_RESUME_TIMESHIFT = 3;
    public static final int ACTION_STATE_VDO = 4;

    private static final long THIRTY_SECONDS = TimeUnit.SECONDS.toMillis(30);
    private static final long HALF_HOURS = TimeUnit.SECONDS.toMillis(1800);
    private final OnActionClickedListener mActionListener;

    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.ThumbsUpAction mThumbsUpAction;
    private PlaybackControlsRow.ThumbsDownAction mThumbsDownAction;
    private PlaybackControlsRow.RepeatAction mRepeatAction;

    /**
     * Counts onUpdateDuration calls; this class only increments it.
     */
    int iCount;
    int iPlayerActionState = 0;
    /**
     * Fast-forward bound in milliseconds, compared with positions; it is set once in the
     * constructor.
     */
    long iDuration;

    public VideoPlayerGlueVdo(Context context, DltvLeanbackPlayerVdoAdapter impl, OnActionClickedListener actionClickedListener, int _iPlayerActionState, long _iDuration) {
        super(context, impl);
        mActionListener = actionClickedListener;

        mSkipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(context);
        mSkipNextAction = new PlaybackControlsRow.SkipNextAction(context);
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
        mRewindAction = new PlaybackControlsRow.RewindAction(context);
        mThumbsUpAction = new PlaybackControlsRow.ThumbsUpAction(context);
        mThumbsUpAction.setIndex(PlaybackControlsRow.ThumbsUpAction.INDEX_OUTLINE);
        mThumbsDownAction = new PlaybackControlsRow.ThumbsDownAction(context);
        mThumbsDownAction.setIndex(PlaybackControlsRow.ThumbsDownAction.INDEX_OUTLINE);
        mRepeatAction = new PlaybackControlsRow.RepeatAction(context);

        iCount = 0;
        iPlayerActionState = _iPlayerActionState;
        iDuration = _iDuration;

    }

    /**
     * The superclass sets the real duration first, and it is then overwritten with 0 while LIVE;
     * the null check covers calls before a controls row exists.
     */
    @Override
    protected void onUpdateDuration() {
        super.onUpdateDuration();

        if (iPlayerActionState == ACTION_STATE_LIVE) {
            PlaybackControlsRow row = getControlsRow();
            if (row != null) {
                row.setDuration(0L);
            }
        }

        iCount++;
    }

    /**
     * Same pattern for the position: zeroed on every progress tick while LIVE, so the bar does not
     * advance.
     */
    @Override
    protected void onUpdateProgress() {

        super.onUpdateProgress();

        if (iPlayerActionState == ACTION_STATE_LIVE) {
            PlaybackControlsRow row = getControlsRow();
            if (row != null) {
                row.setCurrentPosition(0L);
            }
        }

    }

    /**
     * Rewind and fast-forward go after the superclass defaults; without these adds, their clicks
     * would never reach dispatchAction.
     */
    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);
        primaryActionsAdapter.add(mRewindAction);
        primaryActionsAdapter.add(mFastForwardAction);
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        super.onCreateSecondaryActions(secondaryActionsAdapter);
    }

    @Override
    public void onActionClicked(Action action) {
        Log.d("AJ_DEBUG", "VideoPlayerGlueVdo :: onActionClicked ");
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }
        // Super class handles play/pause and delegates to abstract methods next()/previous().
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            if (isPlaying()) {
                iPlayerActionState = ACTION_STATE_TIMESHIFT;
                PlaybackControlsRow row = getControlsRow();
                if (row != null) {
                    row.setDuration(getDuration());
                    row.setCurrentPosition(getCurrentPosition());
                    row.setBufferedPosition(getBufferedPosition());
                }
            } else {
                iPlayerActionState = ACTION_STATE_RESUME_TIMESHIFT;
            }
        }
        super.onActionClicked(action);
    }

    private boolean shouldDispatchAction(Action action) {
        return action == mRewindAction
                || action == mFastForwardAction
                || action == mThumbsDownAction
                || action == mThumbsUpAction
                || action == mRepeatAction;
    }

    /**
     * Rewind and fast-forward are tested by identity first because they are MultiActions too; only
     * thumbs and repeat cycle their index.
     */
    private void dispatchAction(Action action) {
        // Primary actions are handled manually.
        if (action == mRewindAction) {
            rewind();
        } else if (action == mFastForwardAction) {
            fastForward();
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            // Notify adapter of action changes to handle secondary actions, such as, thumbs up/down
            // and repeat.
            notifyActionChanged(
                    multiAction,
                    (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter());
        }
        onPlayStateChanged();
    }

    private void notifyActionChanged(
            PlaybackControlsRow.MultiAction action, ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * The superclass calls these for skip next/previous, and they hand the click to the listener
     * rather than seeking.
     */
    @Override
    public void next() {
        mActionListener.onNext();
    }

    @Override
    public void previous() {
        mActionListener.onPrevious();
    }

    /**
     * Entering TIMESHIFT requires isPlaying(), so in LIVE, RESUME_TIMESHIFT or VDO while paused,
     * nothing happens. Example: playing VDO with the position at 45 000 ms toggles time-shift,
     * pauses, then seeks to 15 000 in the same call; at 10 000 ms it seeks to 0.
     */
    public void rewind() {

        if ((iPlayerActionState == ACTION_STATE_LIVE || iPlayerActionState == ACTION_STATE_RESUME_TIMESHIFT
                || iPlayerActionState == ACTION_STATE_VDO) && isPlaying()) {
            mActionListener.onDltvToggleTimeShift();
            iPlayerActionState = ACTION_STATE_TIMESHIFT;
            getPlayerAdapter().pause();
        }

        if (iPlayerActionState == ACTION_STATE_TIMESHIFT) {
            long newPosition = getCurrentPosition() - THIRTY_SECONDS;
            if (isPlaying()) {
                getPlayerAdapter().pause();
            }
            if (newPosition < 0) {
                newPosition = 0;
            }
            getPlayerAdapter().seekTo(newPosition);
            mActionListener.onDltvRewind(newPosition);
        }
    }

    /**
     * LIVE is not in the entry set, so from LIVE this does nothing. Example with iDuration 600
     * 000: position 580 000 gives 610 000 ≥ 600 000, so no seek happens; onDltvLive runs and the
     * state becomes VDO. At 500 000 it pauses, seeks to 530 000 and reports that via onDltvRewind.
     */
    public void fastForward() {

        if ((iPlayerActionState == ACTION_STATE_RESUME_TIMESHIFT || iPlayerActionState == ACTION_STATE_VDO)
                && isPlaying()) {
            mActionListener.onDltvToggleTimeShift();
            iPlayerActionState = ACTION_STATE_TIMESHIFT;
            getPlayerAdapter().pause();
        }
        if (iPlayerActionState == ACTION_STATE_TIMESHIFT) {
            // A negative duration skips the step entirely.
            if (getDuration() > -1) {
                long newPosition = getCurrentPosition() + THIRTY_SECONDS;
                if (newPosition >= iDuration) {
                    mActionListener.onDltvLive();
                    iPlayerActionState = ACTION_STATE_VDO;
                } else {
                    if (isPlaying()) {
                        getPlayerAdapter().pause();
                    }
                    getPlayerAdapter().seekTo(newPosition);
                    mActionListener.onDltvRewind(newPosition);
                }
            }
        }

    }

    /**
     * This class calls onDltvToggleTimeShift, onDltvRewind, onDltvLive, onPrevious and onNext;
     * onDltvResumeTimeShift and onStopPlayer are not called here.
     */
    public interface OnActionClickedListener {
        void onDltvToggleTimeShift();

        void onDltvResumeTimeShift();

        void onDltvRewind(long newPosition);

        void onDltvLive();

        void onPrevious();

        void onNext();

        void onStopPlayer();

    }
}
