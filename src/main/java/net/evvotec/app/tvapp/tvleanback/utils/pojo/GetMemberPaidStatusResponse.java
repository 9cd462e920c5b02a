package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The member's subscription groups; an unpaid member has none.
 */
public class GetMemberPaidStatusResponse {
    @SerializedName("data")
    private ArrayList<PaidStatusModel> data;

    /**
     * Null when "data" is absent; an unpaid member's empty array gives an empty list.
     */
    public ArrayList<PaidStatusModel> getData() {
        return data;
    }
}
