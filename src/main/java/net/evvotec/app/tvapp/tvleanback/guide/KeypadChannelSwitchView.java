package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;

/**
 * Shows the channel number typed on the remote; when no digit follows for a moment, hides the
 * overlay and tunes to that number through the activity that inflated it (MainAppActivity here,
 * the playback screens in the subclasses).
 */
public class KeypadChannelSwitchView extends FrameLayout {

    private static final int MAX_DIGITS = 4;
    /**
     * Wait after the last digit before tuning.
     */
    private static final long TUNE_DELAY_MS = 2000;

    private final StringBuilder mDigits = new StringBuilder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTuneRunnable = new Runnable() {
        @Override
        public void run() {
            String number = mDigits.toString();
            // Cleared before tuning, so the next key starts a new number.
            mDigits.setLength(0);
            if (!number.isEmpty()) {
                tune(number);
            }
        }
    };
    private TextView mNumberView;

    public KeypadChannelSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isChannelNumberKey(int keyCode) {
        // Only the main-row digit keys 0 to 9. Numpad keys have their own key codes and are not
        // matched.
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNumberView = findViewById(R.id.keypad_channel_number);
    }

    /** Adds a digit (0 to 9) and restarts the wait before tuning. */
    public void onNumberKeyUp(int num) {
        // Digits past the fourth are dropped but still restart the wait. For example, typing 12345
        // tunes to 1234.
        if (mDigits.length() < MAX_DIGITS) {
            mDigits.append(num);
        }
        mNumberView.setText(mDigits);
        // Removing before posting leaves at most one pending tune, so each digit restarts the 2 s
        // wait.
        mHandler.removeCallbacks(mTuneRunnable);
        mHandler.postDelayed(mTuneRunnable, TUNE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hidden before the wait ended: the number typed so far is dropped.
        mHandler.removeCallbacks(mTuneRunnable);
        mDigits.setLength(0);
    }

    protected void tune(String channelNumber) {
        // The view must be inflated by a MainAppActivity, or this cast throws. The subclasses
        // override tune for their own activities.
        MainAppActivity activity = (MainAppActivity) getContext();
        activity.getOverlayManager().hideOverlays(TvOverlayManager.FLAG_HIDE_OVERLAYS_DEFAULT);
        activity.tuneToChannel(channelNumber);
    }
}
