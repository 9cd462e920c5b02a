package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the programme guide that the channel list (MainApplication.GetMainAppPlayList) changed.
 * Notifications may come from any thread; the listener runs on the main thread.
 */
public class ChannelDataManager {

    /**
     * Null until start(). Notifications that arrive before then are dropped.
     */
    private Handler mHandler;
    private Runnable mListener;

    /** The channels come from the app's playlist, so neither argument is kept. */
    public ChannelDataManager(Context context, TvInputManagerHelper inputManager) {
    }

    /** Notifications are handed on only once started. */
    public void start() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** One listener at a time: the guide of the current main screen. */
    void setListener(Runnable listener) {
        mListener = listener;
    }

    public void DltvnotifyChannelUpdated() {
        // Read once, so the value that is checked is the same one that is posted, even if
        // setListener runs on another thread in between.
        final Runnable listener = mListener;
        if (mHandler != null && listener != null) {
            // Always posted, even when called on the main thread. Each call queues one run of the
            // listener.
            mHandler.post(listener);
        }
    }
}
