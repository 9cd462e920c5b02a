/*
 * Request body for a feed lookup, pairing a user id with a program type id and a rank.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

public class GetFeedRequest {
    @SerializedName("id_firebase_uid")
    public String firebaseUid;

    @SerializedName("programTypeId")
    public int programTypeId;

    @SerializedName("rank")
    public int rank;

    public GetFeedRequest(String firebaseUid, int programTypeId, int rank){
        this.firebaseUid = firebaseUid;
        this.programTypeId = programTypeId;
        this.rank = rank;
    }
}
