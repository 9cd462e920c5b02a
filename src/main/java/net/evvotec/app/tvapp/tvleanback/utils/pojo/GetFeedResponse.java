package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the live feed, starting at the requested rank.
 */
public class GetFeedResponse {
    @SerializedName("data")
    private ArrayList<FeedModel> data;

    /**
     * Null, not an empty list, when the reply has no "data" key.
     */
    public ArrayList<FeedModel> getData() {
        return data;
    }
}
