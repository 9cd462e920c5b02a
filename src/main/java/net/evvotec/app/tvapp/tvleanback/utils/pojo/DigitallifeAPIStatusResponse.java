/*
 * Gson model of the streamer's status JSON: its clock, tuner signal readings, lock state, tuning
 * parameters, software versions and address. Keys missing from the JSON leave Gson's defaults of
 * null, 0 or false. Each field has a plain getter and setter.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

public class DigitallifeAPIStatusResponse {
    /**
     * The same "time" key that TcCalendar reads from the raw status response.
     */
    @SerializedName("time")
    private String time;
    /**
     * Held as strings, so callers must parse them before doing any numeric comparison.
     */
    @SerializedName("strength")
    private String strength;
    @SerializedName("quality")
    private String quality;
    /**
     * Stays false when the key is absent, which cannot be told apart from an explicit false.
     */
    @SerializedName("lock")
    private boolean lock;
    /**
     * These tuning fields are ints, so the JSON numbers must fit an int for Gson to fill them.
     */
    @SerializedName("rf_freq")
    private int rf_freq;
    @SerializedName("symbol_rate")
    private int symbol_rate;
    @SerializedName("polarization")
    private int polarization;
    @SerializedName("lnb_freq")
    private int lnb_freq;
    @SerializedName("lnb_tone")
    private int lnb_tone;
    @SerializedName("lnb_power")
    private int lnb_power;
    /**
     * Version values are kept as text, unlike the int versions in GetBoxAuthenInfoResponse.
     */
    @SerializedName("tcstreamer_version")
    private String tcstreamer_version;
    @SerializedName("tcapi_version")
    private String tcapi_version;
    /**
     * Kept as a single string, so any host and port split is left to the caller.
     */
    @SerializedName("ipport")
    private String ipport;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getRf_freq() {
        return rf_freq;
    }

    public void setRf_freq(int rf_freq) {
        this.rf_freq = rf_freq;
    }

    public int getSymbol_rate() {
        return symbol_rate;
    }

    public void setSymbol_rate(int symbol_rate) {
        this.symbol_rate = symbol_rate;
    }

    public int getPolarization() {
        return polarization;
    }

    public void setPolarization(int polarization) {
        this.polarization = polarization;
    }

    public int getLnb_freq() {
        return lnb_freq;
    }

    public void setLnb_freq(int lnb_freq) {
        this.lnb_freq = lnb_freq;
    }

    public int getLnb_tone() {
        return lnb_tone;
    }

    public void setLnb_tone(int lnb_tone) {
        this.lnb_tone = lnb_tone;
    }

    public int getLnb_power() {
        return lnb_power;
    }

    public void setLnb_power(int lnb_power) {
        this.lnb_power = lnb_power;
    }

    public String getTcstreamer_version() {
        return tcstreamer_version;
    }

    public void setTcstreamer_version(String tcstreamer_version) {
        this.tcstreamer_version = tcstreamer_version;
    }

    public String getTcapi_version() {
        return tcapi_version;
    }

    public void setTcapi_version(String tcapi_version) {
        this.tcapi_version = tcapi_version;
    }

    public String getIpport() {
        return ipport;
    }

    public void setIpport(String ipport) {
        this.ipport = ipport;
    }
}
