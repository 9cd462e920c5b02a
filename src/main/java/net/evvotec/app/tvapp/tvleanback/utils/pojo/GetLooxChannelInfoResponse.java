package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Channel feed of the channels whose tags the request names.
 */
public class GetLooxChannelInfoResponse {
    @SerializedName("data")
    private ArrayList<FeedModel> data;

    /**
     * Null, not an empty list, when the reply has no "data" key.
     */
    public ArrayList<FeedModel> getData() {
        return data;
    }
}
