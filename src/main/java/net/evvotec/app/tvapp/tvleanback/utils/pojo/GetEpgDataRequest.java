/*
 * Request body for EPG data, naming a channel id and a start and stop value sent as strings.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

public class GetEpgDataRequest {
    @SerializedName("id_channel")
    public int id_channel;

    @SerializedName("epg_start")
    public String epg_start;

    @SerializedName("epg_stop")
    public String epg_stop;

    /**
     * The start and stop strings are sent exactly as given, so the caller chooses their format.
     */
    public GetEpgDataRequest(int id_channel, String epg_start, String epg_stop){
        this.id_channel = id_channel;
        this.epg_start = epg_start;
        this.epg_stop = epg_stop;
    }
}
