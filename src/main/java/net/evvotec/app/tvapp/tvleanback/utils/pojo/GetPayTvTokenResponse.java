package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Stream token; code 0 means a token was issued, valid_to is in epoch seconds.
 */
public class GetPayTvTokenResponse {
    /**
     * A reply without "code" also reads as 0, the success value, so check the token as well.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("token")
    private String token;

    /**
     * This is in epoch seconds; multiply by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    @SerializedName("valid_to")
    private long validTo;

    public int getCode() { return code; }
    public String getToken() { return token; }
    public long getValidTo() { return validTo; }
}
