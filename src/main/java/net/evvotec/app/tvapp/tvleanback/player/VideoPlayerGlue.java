/*
 * Connects leanback transport controls to a DltvLeanbackPlayerAdapter for live TV with time-shift.
 * Clicks arrive in onActionClicked. Rewind, fast-forward, thumbs and repeat are handled here.
 * Everything else, including play/pause and skip, goes to the superclass, which calls
 * next()/previous() to change channel on the owning PlaybackActivity. rewind() and fastForward()
 * share iPlayerActionState: from live they first ask the listener to toggle time-shift and pause,
 * then seek in 30-second steps and report each new position to the listener. Fast-forwarding to or
 * past the adapter's time-shift window marks the state live again.
 */
package net.evvotec.app.tvapp.tvleanback.player;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.tvleanback.player.adapter.DltvLeanbackPlayerAdapter;
import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;

/**
 * The type argument makes getPlayerAdapter() return the DLTV adapter, whose
 * DEFAULT_TIME_SHIFT_TIME is the bound fastForward checks against.
 */
public class VideoPlayerGlue extends PlaybackTransportControlGlue<DltvLeanbackPlayerAdapter> {

    /**
     * Values for iPlayerActionState. LIVE and RESUME_TIMESHIFT make the next rewind or
     * fast-forward switch into TIMESHIFT first, and only TIMESHIFT actually seeks.
     */
    public static final int ACTION_STATE_LIVE = 1;
    public static final int ACTION_STATE_TIMESHIFT = 2;
    public static final int ACTION_STATE_RESUME_TIMESHIFT = 3;

    /**
     * Seek step of 30 000 ms used by both rewind and fastForward; it is public, unlike the other
     * constants.
     */
    public static final long THIRTY_SECONDS = TimeUnit.SECONDS.toMillis(30);
    private static final long HALF_HOURS = TimeUnit.SECONDS.toMillis(1800);
    private final OnActionClickedListener mActionListener;

    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.ThumbsUpAction mThumbsUpAction;
    private PlaybackControlsRow.ThumbsDownAction mThumbsDownAction;
    private PlaybackControlsRow.RepeatAction mRepeatAction;
    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;

    int iCount;
    /**
     * Starts at 0, which matches no ACTION_STATE value, until the constructor stores the caller's
     * value; with 0, rewind and fastForward only log.
     */
    int iPlayerActionState = 0;
    private PlaybackActivity mPlaybackActivity;

    /**
     * The context must be a PlaybackActivity because it is cast below for channel changes; any
     * other Context throws ClassCastException. Thumbs actions start outlined and play/pause starts
     * on its PAUSE index.
     */
    public VideoPlayerGlue(Context context, DltvLeanbackPlayerAdapter impl, OnActionClickedListener actionClickedListener, int _iPlayerActionState) {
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
        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(context);
        mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);

        iCount = 0;
        iPlayerActionState = _iPlayerActionState;

        mPlaybackActivity = (PlaybackActivity) context;
    }

    /**
     * These overrides only forward to the superclass, so key handling, duration and progress
     * updates and the default primary actions behave as in leanback.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return super.onKey(v, keyCode, event);
    }


    @Override
    protected void onUpdateDuration() {
        super.onUpdateDuration();
    }

    @Override
    protected void onUpdateProgress() {
        super.onUpdateProgress();
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);
    }

    /**
     * Does not call super, so this class adds no secondary actions of its own.
     */
    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
    }

    @Override
    public void onActionClicked(Action action) {
        Log.d("AJ_DEBUG", "VideoPlayerGlue :: onActionClicked ");
        // Returning here keeps rewind, fast-forward, thumbs and repeat clicks away from the
        // superclass.
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }
        // Super class handles play/pause and delegates to abstract methods next()/previous().
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            Log.d("AJ_DEBUG", "onActionClicked :: action instanceof PlaybackControlsRow.PlayPauseAction isPlaying=" + isPlaying());
        }
        super.onActionClicked(action);
    }

    /**
     * Compares by identity, so only the instances created in the constructor match; any other
     * Action object falls through to the superclass.
     */
    private boolean shouldDispatchAction(Action action) {
        return action == mRewindAction
                || action == mFastForwardAction
                || action == mThumbsDownAction
                || action == mThumbsUpAction
                || action == mRepeatAction;
    }

    /**
     * The rewind and fast-forward identity checks come before the MultiAction test because
     * leanback's RewindAction and FastForwardAction are MultiActions too; in the other order they
     * would only cycle their index. Thumbs and repeat just advance to their next icon state.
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
        // Runs after every dispatched action so the glue refreshes its play state after any pause
        // or seek done above.
        onPlayStateChanged();
    }

    /**
     * Redraws only the one changed item; does nothing when the adapter is null or does not hold
     * the action (indexOf returns -1).
     */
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
     * Called by the superclass for skip-next, and previous for skip-previous; both change channel
     * on the activity instead of seeking.
     */
    @Override
    public void next() {
        Log.d("AJ_DEBUG", "VideoPlayerGlue :: next ");
        mPlaybackActivity.DltvChannelUP();
    }

    @Override
    public void previous() {
        Log.d("AJ_DEBUG", "VideoPlayerGlue :: previous ");
        mPlaybackActivity.DltvChannelDown();
    }

    /**
     * Worked example: from LIVE, the first block toggles time-shift, pauses and sets TIMESHIFT, so
     * the second block runs in the same call; with the position at 20 000 ms it seeks to 20 000 −
     * 30 000, clamped to 0, and reports 0 to the listener.
     */
    public void rewind() {
        if(iPlayerActionState == ACTION_STATE_LIVE || iPlayerActionState == ACTION_STATE_RESUME_TIMESHIFT ) {
            mActionListener.onDltvToggleTimeShift();
            iPlayerActionState = ACTION_STATE_TIMESHIFT;
            if(isPlaying()) {
                getPlayerAdapter().pause();
            }
        }
        if(iPlayerActionState == ACTION_STATE_TIMESHIFT) {
            long newPosition = getCurrentPosition() - THIRTY_SECONDS;
            if(isPlaying()) {
                getPlayerAdapter().pause();
            }
            if(newPosition < 0) {
                newPosition = 0;
            }
            getPlayerAdapter().seekTo(newPosition);
            mActionListener.onDltvRewind(newPosition);
        }
        Log.d("AJ_DEBUG", "VideoPlayerGlue :: rewind ");
    }

    /**
     * As in rewind, a first press from LIVE or RESUME_TIMESHIFT enters TIMESHIFT and falls through
     * to the seek. Example: position 50 000 ms gives 80 000. If DEFAULT_TIME_SHIFT_TIME is at most
     * 80 000, the state becomes LIVE and the player seeks there without telling the listener.
     * Otherwise it pauses, seeks and calls onDltvRewind with 80 000.
     */
    public void fastForward() {
        if(iPlayerActionState == ACTION_STATE_LIVE || iPlayerActionState == ACTION_STATE_RESUME_TIMESHIFT ) {
            mActionListener.onDltvToggleTimeShift();
            iPlayerActionState = ACTION_STATE_TIMESHIFT;
            if(isPlaying()) {
                getPlayerAdapter().pause();
            }
        }
        if(iPlayerActionState == ACTION_STATE_TIMESHIFT) {
            // A negative duration skips the seek and only logs.
            if(getDuration() > -1) {
                long newPosition = getCurrentPosition() + THIRTY_SECONDS;
                if(newPosition >= DltvLeanbackPlayerAdapter.DEFAULT_TIME_SHIFT_TIME ) {
                    // past the time-shift window: back to live
                    iPlayerActionState = ACTION_STATE_LIVE;
                    getPlayerAdapter().seekTo(newPosition);
                } else {
                    if(isPlaying()) {
                        getPlayerAdapter().pause();
                    }
                    getPlayerAdapter().seekTo(newPosition);
                    mActionListener.onDltvRewind(newPosition);
                }
                Log.d("AJ_DEBUG", "VideoPlayerGlue :: fastForward newPosition[" + newPosition + "]" +
                        " getCurrentPosition()[" + getCurrentPosition() + "]" +
                        " DEFAULT_TIME_SHIFT_TIME[" + DltvLeanbackPlayerAdapter.DEFAULT_TIME_SHIFT_TIME + "]");

            } else {
                Log.d("AJ_DEBUG", "VideoPlayerGlue :: fastForward getDuration()[" + getDuration() + "]");
            }
        }
        Log.d("AJ_DEBUG", "VideoPlayerGlue :: fastForward ");
    }

    /**
     * Callbacks to the host. In this class only onDltvToggleTimeShift and onDltvRewind are called,
     * and onDltvRewind is called for forward seeks too.
     */
    public interface OnActionClickedListener {
        void onDltvToggleTimeShift();
        void onDltvResumeTimeShift();
        void onDltvRewind(long newPosition);
        void onDltvLive();
        void onPrevious();
        void onNext();
    }
}
