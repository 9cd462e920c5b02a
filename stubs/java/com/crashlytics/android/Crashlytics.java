// Stand-in for Crashlytics: logs the user details that would go with crash reports.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "userIdentifier=" + identifier);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "userEmail=" + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "userName=" + name);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }
}
