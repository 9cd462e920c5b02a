/*
 * Requests a native ad and renders it into a container the caller provides. inflate() builds an
 * AdLoader for the unit ID with video set to start muted. When an ad arrives, it destroys the ad
 * held in nativeAd, inflates the given layout, fills it through populateAdView and replaces the
 * container's children with it. populateAdView binds only the asset views the layout actually has,
 * attaches the ad, and notifies the optional ADManagerListener before it inspects video content.
 * Load failures are only logged, and the listener is not called for them.
 */
package net.evvotec.app.tvapp.tvleanback.singleton;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Locale;

import net.evvotec.app.tvapp.R;

public class ADNative {
    public static final String TAG = "ADNative";
    private static final String ADUNIT_NATIVE_I_TEST = "ca-app-pub-3940256099942544/2247696110";
    private static final String ADUNIT_NATIVE = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    private static final String ADUNIT_NATIVE_TVAOSP = "YOUR_ADMOB_NATIVE_TVAOSP_AD_UNIT_ID";
    /**
     * Every inflate() call uses this unit ID.
     */
    private String mADUnitID = ADUNIT_NATIVE;
    private static final boolean OPTION_START_VIDEO_MUTED = true;

    /**
     * The ad delivered most recently, kept so it can be destroyed when the next one arrives.
     */
    private UnifiedNativeAd nativeAd;

    private ADManagerListener adManagerListener;

    /**
     * Gets the ad and its filled view after setNativeAd has run on the view, but before inflate
     * adds the view to the container.
     */
    public interface ADManagerListener {
        void onLoaded(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView ad);
    }

    /**
     * Optional; it is read when an ad arrives, so it can be set before or after inflate.
     */
    public void setListener(ADManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
    }

    /**
     * A null findViewById skips that asset, so a layout may contain any subset of ad_media,
     * ad_headline, ad_body and ad_app_icon.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }

        View headlineView = adView.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            adView.setHeadlineView(headlineView);

            // The cast requires the ad_headline view to be a TextView.
            TextView headLineTxt = (TextView) adView.getHeadlineView();
            headLineTxt.setText(nativeAd.getHeadline());
        }

        View bodyView = adView.findViewById(R.id.ad_body);
        if (bodyView != null) {
            adView.setBodyView(bodyView);
            // A missing body uses INVISIBLE and keeps its space in the layout, while a missing
            // icon below uses GONE and collapses its space.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        View iconView = adView.findViewById(R.id.ad_app_icon);
        if (iconView != null) {
            adView.setIconView(iconView);
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Runs after all asset views are registered above, so the ad is attached to a fully bound
        // view.
        adView.setNativeAd(nativeAd);

        // Call the listener
        if (adManagerListener != null) {
            adManagerListener.onLoaded(nativeAd, adView);
        }

        // The video check runs after the listener returns; it only logs the aspect ratio and the
        // end of playback.
        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            Log.d(TAG, String.format(Locale.getDefault(),
                    "Video status: Ad contains a %.2f:1 video asset.",
                    vc.getAspectRatio()));

            vc.setVideoLifecycleCallbacks(
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            Log.d(TAG, "Video status: Video playback has ended.");
                            super.onVideoEnd();
                        }
                    });
        } else {
            Log.d(TAG, "Video status: Ad does not contain a video asset.");
        }
    }

    public void inflate(Context context, FrameLayout containerLayout, int adResId) {
        AdLoader.Builder builder = new AdLoader.Builder(context, mADUnitID);

        // Runs for each ad delivered to this loader; nativeAd is shared across inflate calls, so a
        // new ad destroys the one from an earlier call.
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            if (nativeAd != null) {
                nativeAd.destroy();
            }

            nativeAd = unifiedNativeAd;

            // Inflated with no parent; the root view of adResId must be a UnifiedNativeAdView or
            // this cast throws.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(adResId, null);

            populateAdView(unifiedNativeAd, adView);
            // Clears the container first, so only the newest ad view is shown.
            containerLayout.removeAllViews();
            containerLayout.addView(adView);
        });

        // OPTION_START_VIDEO_MUTED is true, so video assets begin without sound.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(OPTION_START_VIDEO_MUTED)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Ad Loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logs: the container keeps its current children and adManagerListener is not
                // called.
                Log.d(TAG, "Failed to load native ad: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
                super.onAdClicked();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
