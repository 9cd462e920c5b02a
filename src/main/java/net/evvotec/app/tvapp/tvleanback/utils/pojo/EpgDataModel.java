/*
 * Gson model of one guide entry. Gson fills each private field from the JSON key named in its
 * @SerializedName, so a Java field can be renamed, but each annotation must keep the server's key.
 * A missing key leaves its field null.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One programme of a channel's guide; times are "yyyy-MM-dd HH:mm:ss" in GMT+7.
 */
public class EpgDataModel {
    @SerializedName("id_epg")
    private String idEpg;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("epg_image")
    private String epgImage;
    @SerializedName("nam_epg_th")
    private String namEpgTh;
    @SerializedName("desc_epg_th")
    private String descEpgTh;
    /**
     * Kept as raw text. Callers parse it, and parsing in the device's default zone gives a shifted
     * time unless that zone is GMT+7.
     */
    @SerializedName("epg_start")
    private String epgStart;
    @SerializedName("epg_stop")
    private String epgStop;
    /**
     * Boxed, so a missing id stays null instead of becoming 0, and unboxing it without a check
     * throws.
     */
    @SerializedName("id_channel")
    private Integer idChannel;
    @SerializedName("community")
    private String community;
    @SerializedName("nam_channel_th")
    private String namChannelTh;
    @SerializedName("id_program")
    private Integer idProgram;

    public String getIdEpg() { return idEpg; }
    public String getCardType() { return cardType; }
    public String getEpgImage() { return epgImage; }
    public String getNamEpgTh() { return namEpgTh; }
    public String getDescEpgTh() { return descEpgTh; }
    public String getEpgStart() { return epgStart; }
    public String getEpgStop() { return epgStop; }
    public Integer getIdChannel() { return idChannel; }
    public String getCommunity() { return community; }
    public String getNamChannelTh() { return namChannelTh; }
    public Integer getIdProgram() { return idProgram; }
}
