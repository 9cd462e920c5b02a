// Stand-in for Google Analytics: hands out trackers that log the hits they would send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The tracker's XML settings change nothing here. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
