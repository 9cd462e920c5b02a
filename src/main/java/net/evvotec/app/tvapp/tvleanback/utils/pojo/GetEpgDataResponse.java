/*
 * Gson model of an EPG data reply: an Integer code plus a nested data object holding a channel id
 * and a list of EpgDataModel entries.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetEpgDataResponse {
    /**
     * Integer rather than int, so an absent code reads as null and callers must check before
     * unboxing.
     */
    @Expose
    @SerializedName("code")
    private Integer msgCode;

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public MsgDesc getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(MsgDesc msgDesc) {
        this.msgDesc = msgDesc;
    }

    @Expose
    @SerializedName("data")
    private MsgDesc msgDesc;

    /**
     * Non-static inner class mapping the "data" object.
     */
    public class MsgDesc {

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        /**
         * The channel id arrives as a string here, while GetEpgDataRequest sends it as an int.
         */
        @Expose
        @SerializedName("id_channel")
        private String channelId;

        public List<EpgDataModel> getEpgData() {
            return EpgData;
        }

        public void setEpgData(List<EpgDataModel> epgData) {
            EpgData = epgData;
        }

        /**
         * Starts as an empty list when created through its constructor; the JSON "epg_data" array
         * replaces it when present.
         */
        @Expose
        @SerializedName("epg_data")
        private List<EpgDataModel> EpgData= new ArrayList<>();

    }
}
