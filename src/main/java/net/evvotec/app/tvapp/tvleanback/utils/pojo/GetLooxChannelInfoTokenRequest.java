/*
 * Request body carrying a list of tag strings under the key "tag".
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetLooxChannelInfoTokenRequest {
    @SerializedName("tag")
    public ArrayList<String> tag;

    public GetLooxChannelInfoTokenRequest(ArrayList<String> tag){
        this.tag = tag;
    }
}
