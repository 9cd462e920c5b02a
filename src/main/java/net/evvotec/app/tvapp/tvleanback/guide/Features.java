package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;

/**
 * Optional features of the TV screens.
 */
public enum Features {
    /** Shows TV inputs that would be hidden; not switched on in this app. */
    UNHIDE(false);

    private final boolean mEnabled;

    Features(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled(Context context) {
        // The context is not read; the result is fixed per constant.
        return mEnabled;
    }
}
