/*
 * Request body carrying one device id under the key deviceId.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

public class GetInfoByDeviceIDRequest {
    @SerializedName("deviceId")
    public String deviceId;

    public GetInfoByDeviceIDRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
