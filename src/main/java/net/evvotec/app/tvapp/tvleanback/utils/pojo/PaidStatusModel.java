/*
 * Gson model of one subscription group in the paid-status reply. MembershipTest shows what its
 * fields decide: a group tagged "big" grants viewing, expired 1 denies it, and remain_days 2 still
 * allows viewing but flags near expiry. max_concurrent 1 refuses tuning while another device is
 * playing.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription group of a member; its tag also selects channels of the channel feed.
 */
public class PaidStatusModel {
    @SerializedName("id_firebase_uid")
    private String idFirebaseUid;
    @SerializedName("nam_group")
    private String namGroup;
    @SerializedName("ref_code")
    private String refCode;
    @SerializedName("tag")
    private String tag;
    /**
     * The tests give it 0 or 1. It is boxed, so a missing key yields null rather than 0.
     */
    @SerializedName("expired")
    private Integer expired;
    @SerializedName("remain_days")
    private Integer remainDays;
    @SerializedName("expire_date")
    private String expireDate;
    @SerializedName("next_charge_date")
    private String nextChargeDate;
    @SerializedName("color_code")
    private String colorCode;
    @SerializedName("quality_group_mobile")
    private String qualityGroupMobile;
    @SerializedName("quality_group_atv")
    private String qualityGroupAtv;
    /**
     * Boxed like the other counts, so a reply without this key leaves it null.
     */
    @SerializedName("max_concurrent")
    private Integer maxConcurrent;

    public String getIdFirebaseUid() { return idFirebaseUid; }
    public String getNamGroup() { return namGroup; }
    public String getRefCode() { return refCode; }
    public String getTag() { return tag; }
    public Integer getExpired() { return expired; }
    public Integer getRemainDays() { return remainDays; }
    public String getExpireDate() { return expireDate; }
    public String getNextChargeDate() { return nextChargeDate; }
    public String getColorCode() { return colorCode; }
    public String getQualityGroupMobile() { return qualityGroupMobile; }
    public String getQualityGroupAtv() { return qualityGroupAtv; }
    public Integer getMaxConcurrent() { return maxConcurrent; }
}
