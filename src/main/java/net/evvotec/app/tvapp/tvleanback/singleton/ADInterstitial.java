/*
 * Loads one interstitial ad, shows it as soon as it arrives, and then tells the caller through
 * Listener that the ad flow has finished. The constructor binds the ad object to the unit ID.
 * load() starts a request only when no ad is already loaded or loading, and it attaches the
 * callbacks. onDone fires when loading fails, when the user leaves the app through the ad, or when
 * the ad is closed, so a caller can hold its next step until then.
 */
package net.evvotec.app.tvapp.tvleanback.singleton;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ADInterstitial {
    public static final String TAG = "ADInterstitial";
    private static final String ADUNIT_INTERSTITIAL_V_TEST = "ca-app-pub-3940256099942544/8691691433";
    private static final String ADUNIT_INTERSTITIAL_I_TEST = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADUNIT_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    /**
     * setAdUnitId reads this only in the constructor, so changing it later has no effect on the
     * existing ad object.
     */
    private String mADUnitID = ADUNIT_INTERSTITIAL;

    private InterstitialAd mInterstitialAd;
    private Listener listener;

    /**
     * A single signal that the ad flow has ended, whatever the outcome.
     */
    public interface Listener {
        void onDone();
    }

    public ADInterstitial(Context context, Listener listener) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(mADUnitID);

        // May be null; each callback checks for null before calling it.
        this.listener = listener;
    }

    public void load() {
        // The guard stops a second request while one is pending or an ad is ready to show; in that
        // case only the else branch runs, and no new listener is attached.
        if (!(mInterstitialAd.isLoaded() || mInterstitialAd.isLoading())) {
            Log.d(TAG, "The interstitial loading is starting");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded");
                    // Shows the ad right after it loads, so load() means load and show.
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                    // A failed load also ends the flow, so the caller is never left waiting for a
                    // close that won't come.
                    if (listener != null) {
                        listener.onDone();
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication");
                    if (listener != null) {
                        listener.onDone();
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                    if (listener != null) {
                        listener.onDone();
                    }
                }
            });
        } else {
            Log.d(TAG, "The interstitial is loading");
        }
    }
}
