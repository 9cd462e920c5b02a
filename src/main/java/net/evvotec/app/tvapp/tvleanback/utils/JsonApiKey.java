/*
 * Holds shared string constants: three message keys at top level, with further key names grouped
 * in the nested User and Epg classes.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

public class JsonApiKey {
    public static final String messageText = "text";
    public static final String messageCode = "code";
    public static final String messageDesc = "data";

    public static class User{
        public static final String postMemberId = "memberId";
        public static final String postMemberUid = "id_firebase_uid";
    }
    public static class Epg{
        public static final String postProgramId = "id_program";
        public static final String postChannelId = "id_channel";
        public static final String postEpgStart = "epg_start";
        public static final String postEpgStop = "epg_stop";
    }
}
