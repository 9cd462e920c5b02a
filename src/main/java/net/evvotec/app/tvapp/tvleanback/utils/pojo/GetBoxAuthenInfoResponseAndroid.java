/*
 * Gson model of the same identity data under lowercase keys serial, variant and config_version. It
 * keeps the getter names of GetBoxAuthenInfoResponse, so readers of either class call the same
 * three methods.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBoxAuthenInfoResponseAndroid {
    @SerializedName("serial")
    @Expose
    private String SerialNo;

    @SerializedName("variant")
    @Expose
    private int VariantID;

    @SerializedName("config_version")
    @Expose
    private int ConfigVersion;

    public String GetSerialNo(){
        return SerialNo;
    }
    public int GetVariantID(){
        return VariantID;
    }
    public int GetConfigVersion(){
        return ConfigVersion;
    }
}
