/*
 * Gson model of the device-info reply. The JSON object under "data" becomes a MsgDesc holding the
 * linked account's identity fields.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Account linked to a device; every field of "data" is null while the device is unlinked.
 */
public class GetInfoByDeviceIDResponse {
    @SerializedName("data")
    private MsgDesc msgDesc;

    /**
     * Null only if the reply has no data key at all; an unlinked device gets a MsgDesc whose
     * fields are null.
     */
    public MsgDesc getMsgDesc() {
        return msgDesc;
    }

    public static class MsgDesc {
        /**
         * In MembershipTest this uid also keys the member's paid status and its user_online
         * entries.
         */
        @SerializedName("id_firebase_uid")
        private String firebaseUid;
        @SerializedName("dsp_name")
        private String dspName;
        @SerializedName("email")
        private String email;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("id_member")
        private String memberId;

        public String getFirebaseUid() { return firebaseUid; }
        public String getDspName() { return dspName; }
        public String getEmail() { return email; }
        public String getFirstName() { return firstName; }
        public String getMemberId() { return memberId; }
    }
}
