/*
 * Gson model of device identity and version data under capitalised keys. Fields are read-only
 * through getters, and @Expose lets them survive a Gson built to exclude fields without that
 * annotation.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBoxAuthenInfoResponse {
    @SerializedName("SerialNo")
    @Expose
    private String SerialNo;

    /**
     * These versions are ints, while RomfsVersion below is a string, so the two kinds are compared
     * differently.
     */
    @SerializedName("HardwareVersion")
    @Expose
    private int HardwareVersion;

    @SerializedName("VariantID")
    @Expose
    private int VariantID;

    @SerializedName("RegionalCode")
    @Expose
    private String RegionalCode;

    @SerializedName("SoftwareVersion")
    @Expose
    private int SoftwareVersion;

    @SerializedName("ConfigVersion")
    @Expose
    private int ConfigVersion;

    /**
     * Stays null when the key is absent.
     */
    @SerializedName("RomfsVersion")
    @Expose
    private String RomfsVersion;

    public String GetSerialNo(){
        return SerialNo;
    }
    public int GetHardwareVersion(){
        return HardwareVersion;
    }
    public int GetVariantID(){
        return VariantID;
    }
    public String GetRegionalCode(){
        return RegionalCode;
    }
    public int GetSoftwareVersion(){
        return SoftwareVersion;
    }
    public int GetConfigVersion(){
        return ConfigVersion;
    }
    public String GetRomfsVersion(){
        return RomfsVersion;
    }

}
