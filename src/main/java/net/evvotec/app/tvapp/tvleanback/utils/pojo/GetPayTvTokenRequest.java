package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of a stream token request, named as Utils.GetToken names its arguments.
 */
public class GetPayTvTokenRequest {
    /**
     * The SerializedName keys, not the field names, define the JSON, so renaming a field leaves
     * the request body unchanged.
     */
    @SerializedName("paytv_type")
    public int paytv_type;

    @SerializedName("dspname")
    public String dspname;

    @SerializedName("sec_key")
    public String sec_key;

    @SerializedName("loox_type")
    public int loox_type;

    public GetPayTvTokenRequest(int paytv_type, String dspname, String sec_key, int loox_type) {
        this.paytv_type = paytv_type;
        this.dspname = dspname;
        this.sec_key = sec_key;
        this.loox_type = loox_type;
    }
}
