package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the programme guide that the programmes (MainAppActivity.GetProgramGuidCardList) changed.
 * The guide loader notifies from its own thread; the listener runs on the main thread.
 */
public class ProgramDataManager {

    /**
     * Null until start(). Notifications that arrive before then are dropped.
     */
    private Handler mHandler;
    private Runnable mListener;
    /**
     * Read by the guide's listener each time it runs.
     */
    private boolean mPrefetchEnabled;

    /** The programmes come from the main screen's guide loader, so the context is not kept. */
    public ProgramDataManager(Context context) {
    }

    /** Notifications are handed on only once started. */
    public void start() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** With prefetch on, the guide builds its table on every update, even while not shown. */
    public void setPrefetchEnabled(boolean enable) {
        mPrefetchEnabled = enable;
    }

    boolean isPrefetchEnabled() {
        return mPrefetchEnabled;
    }

    /** One listener at a time: the guide of the current main screen. */
    void setListener(Runnable listener) {
        mListener = listener;
    }

    public void DltvnotifyProgramUpdated() {
        // Read once, so the value that is checked is the same one that is posted.
        final Runnable listener = mListener;
        if (mHandler != null && listener != null) {
            // Every call posts one run. Several quick updates rebuild the guide several times.
            mHandler.post(listener);
        }
    }
}
