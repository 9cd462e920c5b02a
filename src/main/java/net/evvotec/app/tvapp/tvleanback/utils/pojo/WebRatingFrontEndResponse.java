/*
 * Gson target for a rating save reply that exposes the value of its save key; the getter returns
 * null when the key is absent.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WebRatingFrontEndResponse {

    @SerializedName("save")
    @Expose
    private String saveStatusReturn;

    public String getWebRatingReturn() {
        return saveStatusReturn;
    }

}
