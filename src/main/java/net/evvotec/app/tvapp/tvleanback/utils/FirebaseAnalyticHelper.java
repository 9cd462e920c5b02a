/*
 * Sends subscription and trial outcomes to Firebase Analytics: sendingSubscriptionStatus maps a
 * status string to an event name and attaches device and user ids as event parameters.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticHelper {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    public FirebaseAnalyticHelper(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
    public void sendingSubscriptionStatus(String status, String deviceId, String userId){
        // If any of the three arguments is null, nothing is logged.
        if(status != null && deviceId != null && userId != null){
                Bundle params = new Bundle();
                params.putString("device_id", deviceId);
                params.putString("user_id", userId);
                if(mFirebaseAnalytics != null) {
                    // Only these four status values are logged, each as "user_" plus the status,
                    // so "trial_fail" becomes "user_trial_fail"; any other status is dropped
                    // without notice.
                    if (status.equals("trial_complete")) {
                        mFirebaseAnalytics.logEvent("user_trial_complete", params);
                    } else if (status.equals("subscription_complete")) {
                        mFirebaseAnalytics.logEvent("user_subscription_complete", params);
                    } else if (status.equals("trial_fail")) {
                        mFirebaseAnalytics.logEvent("user_trial_fail", params);
                    } else if (status.equals("subscription_fail")) {
                        mFirebaseAnalytics.logEvent("user_subscription_fail", params);
                    }
                }
        }

    }
}
