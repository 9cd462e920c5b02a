/*
 * Gson model for a check of whether EPG video is available, exposing three string fields through
 * getters.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

public class CheckEpgVideoAvailableResponse {
    /**
     * Filled only when the JSON contains this exact key, spaces included; otherwise null.
     */
    @SerializedName("No channel found")
    private String ChannelIsFound;

    @SerializedName("result")
    private String result;

    @SerializedName("lost_range")
    private String lost_range;

    public String GetResult(){
        return result;
    }

    public String GetLostRange(){
        return lost_range;
    }

    public String GetChannelIsFound(){
        return ChannelIsFound;
    }
}
