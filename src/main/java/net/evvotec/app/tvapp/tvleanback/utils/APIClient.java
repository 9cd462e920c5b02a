package net.evvotec.app.tvapp.tvleanback.utils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit with Gson for the JSON web services. baseUrl must end in "/" when it has a path.
 */
public class APIClient {
    // One HTTP client, so every Retrofit shares its connection and thread pools.
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /**
     * Builds a new Retrofit on every call; only HTTP_CLIENT is shared. Retrofit throws
     * IllegalArgumentException for a baseUrl with a path that does not end in "/".
     */
    public Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(HTTP_CLIENT)
                // Answers on the main thread, as Retrofit gives them on a device (not on a plain JVM)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
