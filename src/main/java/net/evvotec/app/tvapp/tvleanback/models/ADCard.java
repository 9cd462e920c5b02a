/*
 * A card of type AD_CARD that carries a native ad and the view that shows it; both start null and
 * are filled in later through the setters.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.annotations.SerializedName;

public class ADCard extends Card {

    @SerializedName("ad")
    private UnifiedNativeAd ad;

    @SerializedName("view")
    private UnifiedNativeAdView view;

    /**
     * The id is given by the caller; only the type is fixed here.
     */
    public ADCard(int id) {
        setType(Type.AD_CARD);
        setId(id);
    }

    public UnifiedNativeAd getAD() {
        return ad;
    }

    public void setAD(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public UnifiedNativeAdView getView() {
        return view;
    }

    public void setView(UnifiedNativeAdView view) {
        this.view = view;
    }

}
