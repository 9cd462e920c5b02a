// Stand-in for a Google Analytics tracker: keeps its fields and logs each hit that would be sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
        // A new random id for each tracker, while Analytics keeps one client id per install.
        fields.put("&cid", UUID.randomUUID().toString());
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** A field of this tracker, e.g. "&cid", its client id. */
    public String get(String key) {
        return fields.get(key);
    }

    /** No advertising id exists here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.d("Tracker", "send " + all);
    }
}
