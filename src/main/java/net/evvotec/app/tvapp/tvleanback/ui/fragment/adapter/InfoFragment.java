/*
 * Shows a status screen inside a Leanback browse host: the device serial, whether the internet is
 * reachable, whether the local Digitallife device answers, and that device's signal strength and
 * quality as bars and numbers. Once the view exists, a Handler loop on the main thread fires every
 * 10 seconds. Each tick pings both hosts on a worker thread. Back on the main thread it updates
 * the serial and internet lines, then either asks the nested API client for signal values or marks
 * the device offline. The client reports back through updateDigitallifeStatus, which scales raw
 * values onto the bars, and clearing the Handler queue ends the loop.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.utils.DigitallifeAPIStatusInterface;
import net.evvotec.app.tvapp.tvleanback.utils.NsdHelper;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DigitallifeAPIStatusResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InfoFragment extends BaseFragment
        implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * The browse host uses this adapter to place the fragment in its main area; onCreate and
     * onResume reach the host through it.
     */
    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private ProgressBar signal_strength_bar, signal_quality_bar;
    private TextView info_serial_status, info_internet_status, info_digitallife_status, info_digitallife_iplabel,
        signal_strength_number, signal_quality_number;
    /**
     * Read once in onViewCreated from NsdHelper, then used as the ping target and shown as the IP
     * label. It is not refreshed on later ticks, unlike the base URL, which the API client reads
     * on each request.
     */
    private String digitallife_ip;

    // Set range of signal quality & precision of it.
    private static final int SNR_MIN = 0;
    private static final int SNR_MAX = 18;
    private static final int PRECISION = 10;

    // Set range of signal strength.
    private static final int POWER_MIN = -90;
    /**
     * Strength values from -90 to -20 map linearly onto the 0 to 100 strength bar.
     */
    private static final int POWER_MAX = -20;

    /**
     * Lazily created single instance, not synchronized, so it is meant to be used from the main
     * thread only. The API client holds the fragment whose view is running the loop.
     */
    private static InfoFragment infoFragment = null;
    public static InfoFragment getInstance() {
        if (infoFragment == null) {
            infoFragment = new InfoFragment();
        }
        return infoFragment;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFragmentHostValid()) {
            // Hides the host's title bar while this screen is shown.
            getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    /**
     * Main-thread handler that drives the 10-second loop and carries worker results back. It is
     * kept across views so that onDestroyView and onDestroy can clear it.
     */
    private Handler handler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view != null) {
            info_serial_status = (TextView) view.findViewById(R.id.info_serial_status);
            info_internet_status = (TextView) view.findViewById(R.id.info_internet_status);
            info_digitallife_status = (TextView) view.findViewById(R.id.info_digitallife_status);
            info_digitallife_iplabel = (TextView) view.findViewById(R.id.info_digitallife_iplabel);
            signal_strength_bar = (ProgressBar) view.findViewById(R.id.signal_strength_bar);
            signal_strength_number = (TextView) view.findViewById(R.id.signal_strength_number);
            signal_quality_bar = (ProgressBar) view.findViewById(R.id.signal_quality_bar);
            signal_quality_number = (TextView) view.findViewById(R.id.signal_quality_number);

            // Strength is shown as a percentage, so its bar runs from 0 to 100.
            signal_strength_bar.setMax(100);
            // Quality is shown in tenths: the bar maximum is 18*10 = 180, and a quality of 12.3
            // fills 123 of it.
            signal_quality_bar.setMax(SNR_MAX*PRECISION);

            digitallife_ip = NsdHelper.getInstance().getDigitalLifeIP();

            if (handler == null) {
                handler = new Handler();
            }

            // This runnable reposts itself every 10 seconds until onDestroyView or onDestroy
            // removes it. Both pings block the thread that runs them, so each tick runs them on a
            // thread of its own and hands their results back to the main looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Worker thread for this tick. Both pings run one after the other here, and
                    // each waits for its process to exit.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean online = isOnline();
                            final boolean digitallife_status = isDigitallifeOnline();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The serial is read again on every tick.
                                    updateSerialAndInternetStatus(online);
                                    if (digitallife_status) {
                                        // A new client and Retrofit instance is built on every
                                        // tick, and the result comes back through updateDigitallifeStatus.
                                        DigitallifeAPIClient digitallifeAPIClient = new DigitallifeAPIClient(InfoFragment.this);
                                        digitallifeAPIClient.getDigitallifeStatus();
                                    } else {
                                        // With no ping reply, no API call is made and the screen
                                        // shows offline with both signals at 0.
                                        updateDigitallifeStatus(false, 0, 0);
                                    }
                                }
                            });
                        }
                    }).start();

                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The next tick is scheduled right after the worker starts, not after it ends,
                    // so a tick whose pings take longer than 10 seconds can overlap the next one.
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
                }
            });
        }
    }

    /**
     * Called on the main thread from the loop, so runOnUiThread runs the update at once; it
     * returns early when the fragment has no activity. A null or empty serial shows the denied
     * text instead.
     */
    private void updateSerialAndInternetStatus(final boolean online) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ----- serial -----
                if (info_serial_status != null) {
                    String serial = MainApplication.getFirebaseManager().getSerialID();
                    if (serial != null && !serial.isEmpty()) {
                        info_serial_status.setText(serial);
                    } else {
                        info_serial_status.setText(getString(R.string.info_serial_status_denied));
                    }
                }

                // ----- Internet -----
                if (info_internet_status != null) {
                    if (online) {
                        info_internet_status.setText(getString(R.string.info_internet_status_connected));
                    } else {
                        info_internet_status.setText(getString(R.string.info_internet_status_disconnected));
                    }
                }
            }
        });
    }

    /**
     * Called from the loop with false, 0, 0 or from the API client callback. The whole update is
     * skipped when the status view is null, so the other views are taken to be bound together with
     * it in onViewCreated.
     */
    private void updateDigitallifeStatus(final boolean isDigitallifeOnline, final double strength, final double quality) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ----- Digitallife -----
                if (info_digitallife_status != null) {
                    if (isDigitallifeOnline) {
                        info_digitallife_status.setText(getString(R.string.info_digitallife_status_connected));
                    } else {
                        info_digitallife_status.setText(getString(R.string.info_digitallife_status_disconnected));
                    }

                    // ----- Digitallife IP -----
                    info_digitallife_iplabel.setText(digitallife_ip);

                    // ----- Signal Strength -----
                    int sInt;
                    // Only negative values from -90 upward count. -55 gives (-55+90)/70*100 = 50,
                    // and -20 gives 100. A value above -20 but below 0, such as -10, fills the bar
                    // at 100, while -95, 0 or any positive value gives 0.
                    if ((strength < 0) && (strength >= POWER_MIN)) {
                        if (strength > POWER_MAX) {
                            sInt = 100;
                        } else {
                            sInt = (int) ((strength-POWER_MIN)/(POWER_MAX-POWER_MIN)*100);
                        }
                    } else {
                        sInt = 0;
                    }
                    // The animated setProgress overload exists from API 24 (N) on; older devices
                    // set the value without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        signal_strength_bar.setProgress(sInt, true);
                    } else {
                        signal_strength_bar.setProgress(sInt);
                    }
                    // Shows the raw value, such as -55.0, not the percentage.
                    signal_strength_number.setText(String.valueOf(strength));

                    // ----- Signal Quality -----
                    int qInt;
                    // Quality is rounded to the nearest tenth: 12.34 gives floor(123.4+0.5) = 123.
                    // Above 18 the bar is full at 180, and a negative value gives 0.
                    if ((quality < 0)) {
                        qInt = 0;
                    } else {
                        if (quality > SNR_MAX) {
                            qInt = SNR_MAX*PRECISION;
                        } else {
                            qInt = (int) Math.floor((quality*PRECISION + 0.5d));
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        signal_quality_bar.setProgress(qInt, true);
                    } else {
                        signal_quality_bar.setProgress(qInt);
                    }
                    signal_quality_number.setText(String.valueOf(quality));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentHostValid()) {
            // Tells the browse host that this fragment's content is ready to show.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onDestroyView() {
        // Passing null drops the pending next tick and any queued result posts. A worker that is
        // still running can still post its result; that result updates the views once but does not
        // restart the loop.
        if (handler != null) {
            // onViewCreated starts the loop again for a new view.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears anything posted to the handler since onDestroyView, such as a late worker result.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * Blocks until a single ping to a fixed public host exits, so it must not run on the main
     * thread; exit code 0 means a reply came back. Any failure to start or wait for the process,
     * including an interrupt, reports offline.
     */
    private boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 www.google.com");
            int exitValue = ipProcess.waitFor();
            // destroy closes the process's streams
            ipProcess.destroy();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check against the IP read in onViewCreated; called only from the loop's worker thread.
     */
    private boolean isDigitallifeOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec(String.format("ping -c 1 %s", digitallife_ip));
            int exitValue = ipProcess.waitFor();
            // destroy closes the process's streams
            ipProcess.destroy();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the device status over HTTP and hands the parsed strength and quality to the
     * fragment. The fragment is held only weakly, so a pending request does not keep it alive, and
     * results are dropped once it has been collected.
     */
    public static class DigitallifeAPIClient {
        private Retrofit retrofit = null;
        private final WeakReference<InfoFragment> infoFragmentWeakReference;

        public DigitallifeAPIClient(InfoFragment infoFragment) {
            this.infoFragmentWeakReference = new WeakReference<>(infoFragment);
        }

        /**
         * Builds a new Retrofit instance, with a fresh OkHttpClient and Gson conversion, on every
         * call and stores it in the field. Retrofit throws if the string is not a valid base URL.
         */
        public Retrofit getClient(final String baseURL) {
            retrofit = new Retrofit.Builder().baseUrl(baseURL)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            return retrofit;
        }

        public void getDigitallifeStatus() {

            // The base URL is read from NsdHelper on each request.
            String baseURL = NsdHelper.getInstance().getDigitalLifeBaseURL();
            Retrofit retrofit = this.getClient(baseURL);
            DigitallifeAPIStatusInterface apiService =
                    retrofit.create(DigitallifeAPIStatusInterface.class);
            Call<DigitallifeAPIStatusResponse> call = apiService.getAPIStatus();
            // enqueue runs the request off the main thread, and on Android Retrofit delivers these
            // callbacks on the main thread.
            call.enqueue(new Callback<DigitallifeAPIStatusResponse>() {
                @Override
                public void onResponse(Call<DigitallifeAPIStatusResponse> call, Response<DigitallifeAPIStatusResponse> response) {
                    DigitallifeAPIStatusResponse apiResponse = response.body();
                    // A null body, as with an error status, leaves the screen unchanged until the
                    // next tick.
                    if (apiResponse != null) {
                        String strength = apiResponse.getStrength();
                        String quality = apiResponse.getQuality();
                        double tmpStrength, tmpQuality;
                        if (!strength.isEmpty()) {
                            // Only the text before the first space is parsed as a number, so -55
                            // followed by a space and a unit gives -55.0.
                            tmpStrength = Double.valueOf(strength.substring(0, strength.indexOf(' ')));
                        } else {
                            // An empty strength falls back to -90, which the strength bar shows as
                            // 0.
                            tmpStrength = POWER_MIN;
                        }

                        if (!quality.isEmpty()) {
                            tmpQuality = Double.valueOf(quality.substring(0, quality.indexOf(' ')));
                        } else {
                            // An empty quality is shown as 0 on the bar.
                            tmpQuality = 0d;
                        }

                        if (infoFragmentWeakReference.get() != null) {
                            infoFragmentWeakReference.get().updateDigitallifeStatus(true, tmpStrength, tmpQuality);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DigitallifeAPIStatusResponse> call, Throwable t) {
                    if (infoFragmentWeakReference.get() != null) {
                        // A failed request, such as an unreachable host or a response that cannot
                        // be parsed, marks the device offline with both signals at 0.
                        infoFragmentWeakReference.get().updateDigitallifeStatus(false, 0, 0);
                    }
                }
            });
        }
    }
}
