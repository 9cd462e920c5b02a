/*
 * Holds the fetch state of one channel's EPG in public mutable fields. is_valid starts false and
 * channel_id starts at -1 until code sets them.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import java.util.ArrayList;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.XmlAllFileMd5Model;

public class EpgFetchInfo {
    public boolean is_valid = false;
    public int channel_id = -1;
    public int retry = 0;
    public String channelCommunity;
    public String channel_refid;
    public String NamChannel;
    public String epginfo;
    public String programinfo;
    public String epginfo_md5;
    public String urlLive;
    public String epg_start;
    public String epg_stop;
    public String categoryName;

    public int ch_count = 0;

    public boolean is_no_md5 = false;
    public int fech_ch_count = 0;
    public ArrayList<XmlAllFileMd5Model> EpgInfoMd5 = null;

    /**
     * Package-private, so only classes in this package can create instances.
     */
    EpgFetchInfo(){
    }
}
