// Stand-in for the PowerPreference library: a key-value store on SharedPreferences, objects kept as Gson JSON.
package com.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class PowerPreference {
    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    private PowerPreference(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The library has no init call in the app, so the context is the app's own. */
    public static PowerPreference getDefaultFile() {
        return new PowerPreference(MainApplication.getMainContext().getSharedPreferences("power_preference", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, Object value) {
        putString(key, GSON.toJson(value));
    }

    public <T> T getObject(String key, Class<T> type, T defaultValue) {
        String json = prefs.getString(key, null);
        return json == null ? defaultValue : GSON.fromJson(json, type);
    }

    /** An empty map when the key is absent. */
    public <K, V> Map<K, V> getMap(String key, Class<? extends Map> mapType, Class<K> keyType, Class<V> valueType) {
        return GSON.fromJson(prefs.getString(key, "{}"), TypeToken.getParameterized(mapType, keyType, valueType).getType());
    }
}
