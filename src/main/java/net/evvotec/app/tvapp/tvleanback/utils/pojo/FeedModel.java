/*
 * Gson model of one channel row, shared by the live feed reply and the tag-filtered channel info
 * reply. Each row joins the channel's own fields with those of the programme on air. A missing key
 * leaves a reference field null and an int field 0.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One channel of the channel feed with the programme on air now.
 */
public class FeedModel {
    @SerializedName("id_channel")
    private Integer idChannel;
    @SerializedName("nam_channel_th")
    private String namChannelTh;
    @SerializedName("channel_image")
    private String channelImage;
    @SerializedName("url_live")
    private String urlLive;
    @SerializedName("community")
    private String community;
    /**
     * Primitive int, so a missing key reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("channel_pin")
    private int channelPin;
    @SerializedName("channel_order")
    private int channelOrder;
    /** Object of program type id to name, e.g. {"7": "News"}; Gson reads it as a Map. */
    @SerializedName("program_type")
    private Object programType;
    @SerializedName("id_epg")
    private String idEpg;
    @SerializedName("id_program")
    private Integer idProgram;
    @SerializedName("nam_epg_th")
    private String namEpgTh;
    @SerializedName("epg_image")
    private String epgImage;
    /**
     * These programme fields use the same keys and time format as EpgDataModel, here for the
     * programme currently on air.
     */
    @SerializedName("epg_start")
    private String epgStart;
    @SerializedName("epg_stop")
    private String epgStop;

    public Integer getIdChannel() { return idChannel; }
    public String getNamChannelTh() { return namChannelTh; }
    public String getChannelImage() { return channelImage; }
    public String getUrlLive() { return urlLive; }
    public String getCommunity() { return community; }
    public int getChannelPin() { return channelPin; }
    public int getChannelOrder() { return channelOrder; }
    /**
     * Returned untyped. Cast it to Map to read it; JSON object keys arrive as strings, such as
     * "7".
     */
    public Object getProgramType() { return programType; }
    public String getIdEpg() { return idEpg; }
    public Integer getIdProgram() { return idProgram; }
    public String getNamEpgTh() { return namEpgTh; }
    public String getEpgImage() { return epgImage; }
    public String getEpgStart() { return epgStart; }
    public String getEpgStop() { return epgStop; }
}
