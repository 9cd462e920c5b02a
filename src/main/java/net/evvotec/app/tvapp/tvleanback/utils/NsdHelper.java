/*
 * Finds a Digitallife device on the local network and remembers its host:port for building request
 * URLs. startdiscovery queues a service search on a private handler thread; the found addresses
 * are sorted, and the first one is asked for its API status over Retrofit. The address the device
 * reports, or else the discovered one, is stored in mIpport and mFound is set, after which the
 * getters return it; until then they return empty strings. Callers learn the outcome through the
 * found or nofound callback.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.DigitallifeAPIStatusResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NsdHelper {
    public static final String TAG = "NsdHelper";
    private static NsdHelper instance;
    private DigitallifeDiscovery digitallifeDiscovery;
    private Handler handler;
    private String mIpport;
    /**
     * Gates every getter: false until a status call completes, and reset to false when a search
     * finds nothing.
     */
    private boolean mFound = false;
    /**
     * Addresses from the latest search as host:port strings; cleared at the start of each result
     * so entries never carry over.
     */
    private List<String> mIpports;
    private Retrofit retrofit = null;

    public interface NsdHelperDiscoveryListener {
        void found();
        void nofound();
    }

    public static NsdHelper getInstance() {
        if(instance == null)
            instance = new NsdHelper();
        return instance;
    }

    private NsdHelper() {
        digitallifeDiscovery = new DigitallifeDiscovery();
        // discover blocks for its timeout, so it runs on its own thread, not the main one.
        HandlerThread discoveryThread = new HandlerThread(TAG);
        discoveryThread.start();
        handler = new Handler(discoveryThread.getLooper());
        mIpports = new ArrayList<String>();
    }

    public void startdiscovery(final NsdHelperDiscoveryListener nsdHelperDiscoveryListener) {
        // Drops searches that are queued but not yet started, so rapid repeated calls leave at
        // most one waiting behind any running search.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Start discovery");
                // The 5000 is the timeout passed to discover; its found or notFound callback
                // decides which listener method fires.
                digitallifeDiscovery.discover(DigitallifeDiscovery.DNS_SERVICE_TYPE_DIGITALLIFE_VLB, 5000, new DigitallifeDiscovery.DiscoveryListener() {
                    @Override
                    public void found(Set<String> ipports) {
                        mIpports.clear();
                        for (String ipport : ipports) {
                            Log.d(TAG, DigitallifeDiscovery.DNS_SERVICE_NAME_DIGITALLIFE_VLB + " found # " + ipports.size() + " : " + ipport);
                            mIpports.add(ipport);
                        }
                        Collections.sort(mIpports);
                        // Only the first sorted address is probed; an empty set is reported as
                        // nofound, the same as a failed search.
                        if(mIpports.size() > 0)
                            getRealIPDevice(mIpports.get(0), nsdHelperDiscoveryListener);
                        else {
                            mFound = false;
                            if (nsdHelperDiscoveryListener != null)
                                nsdHelperDiscoveryListener.nofound();
                        }
                    }

                    @Override
                    public void notFound() {
                        Log.d(TAG, DigitallifeDiscovery.DNS_SERVICE_NAME_DIGITALLIFE_VLB +  " notFound");
                        mIpports.clear();
                        mFound = false;
                        if (nsdHelperDiscoveryListener != null) {
                            nsdHelperDiscoveryListener.nofound();
                        }
                    }
                });
            }
        });
    }

    private void stopdiscovery() {
        digitallifeDiscovery.terminate();
    }

    private int getDigitalLifeCount(){
        return mIpports.size();
    }

    /**
     * Builds a fresh client for each base URL and overwrites the retrofit field, so the field
     * holds only the latest one.
     */
    private Retrofit getClient(String baseURL) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    private void getRealIPDevice(final String ipport, final NsdHelperDiscoveryListener nsdHelperDiscoveryListener) {
        final DigitallifeAPIStatusInterface apiService = getClient(String.format("http://%s", ipport)).create(DigitallifeAPIStatusInterface.class);
        Call<DigitallifeAPIStatusResponse> call = apiService.getAPIStatus();

        call.enqueue(new Callback<DigitallifeAPIStatusResponse>() {
            @Override
            public void onResponse(Call<DigitallifeAPIStatusResponse> call, Response<DigitallifeAPIStatusResponse> response) {
                DigitallifeAPIStatusResponse digitallifeAPIStatusResponse = response.body();
                if (digitallifeAPIStatusResponse != null) {
                    // Prefer the address reported by the device, fall back to the discovered one
                    String responseIpport = digitallifeAPIStatusResponse.getIpport();
                    // A null or empty reported value falls back to the discovered address, so
                    // mIpport is not left empty here.
                    if (responseIpport == null || responseIpport.isEmpty()) {
                        mIpport = ipport;
                    } else {
                        mIpport = responseIpport;
                    }
                } else {
                    mIpport = ipport;
                }
                // Any reply counts as found, including one with no body, since only the body's
                // presence is checked.
                mFound = true;
                if (nsdHelperDiscoveryListener != null) {
                    nsdHelperDiscoveryListener.found();
                }
                Log.d(TAG, "onResponse found ipport: " + mIpport);
            }

            @Override
            public void onFailure(Call<DigitallifeAPIStatusResponse> call, Throwable t) {
                // A failed status call still marks the device found with the discovered address,
                // so once an address exists callers get found either way.
                mIpport = ipport;
                mFound = true;
                if (nsdHelperDiscoveryListener != null) {
                    nsdHelperDiscoveryListener.found();
                }
                Log.d(TAG, "onFailure found ipport: " + mIpport);
            }
        });
    }

    public String getDigitalLifeBaseURL() {
        if(mFound)
            return String.format("http://%s", mIpport);
        else
            return "";
    }

    public String getDigitalLifeIP() {
        if(mFound) {
            String ips[] = mIpport.split(":");
            if(ips.length == 2)
                return ips[0];
        }
        return "";
    }

    public String getDigitalLifeIPPort() {
        if(mFound)
            return mIpport;
        else
            return "";
    }
}
