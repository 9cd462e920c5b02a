/*
 * Hands out one shared instance, created on first request, and builds Retrofit clients that
 * convert responses with Simple XML. Each getClient call creates a new Retrofit and OkHttpClient
 * for the given base URL, replacing the stored one.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Using Retrofit to connect XML API
 */
public class XmlApiClient {
    private static XmlApiClient instance = null;
    private Retrofit retrofit = null;

    public static synchronized XmlApiClient getInstance() {
        if (instance == null) {
            instance = new XmlApiClient();
        }
        return instance;
    }

    /**
     * Retrofit requires the base URL to end in "/" and throws otherwise; the relative paths in
     * XmlApiInterface are resolved against it.
     */
    public synchronized Retrofit getClient(String strTVIp) {
        retrofit = new Retrofit.Builder().baseUrl(strTVIp)
                .client(new OkHttpClient()).addConverterFactory( SimpleXmlConverterFactory.create()).build();
        return retrofit;
    }
}
