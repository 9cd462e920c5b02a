/*
 * Gson model of the streamer's settings: network, streaming (HLS, HTTP, multicast) and feature
 * values. It has no getters or setters, so the private fields can only be filled and read by
 * reflection such as Gson's.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBoxSettingResponse {
    @SerializedName("product_name")
    @Expose
    private String product_name;
    @SerializedName("database_version")
    @Expose
    private int database_version;
    @SerializedName("atlas_version")
    @Expose
    private int atlas_version;
    /**
     * The input address is a single string; the split between host and port is not done here.
     */
    @SerializedName("digitallife_input_ipport")
    @Expose
    private String digitallife_input_ipport;
    @SerializedName("digitallife_thumbnail")
    @Expose
    private int digitallife_thumbnail;
    @SerializedName("digitallife_ifname")
    @Expose
    private String digitallife_ifname;
    /**
     * Most settings here are plain ints; an absent key leaves 0, which cannot be told apart from
     * an explicit 0.
     */
    @SerializedName("always_scan_channel")
    @Expose
    private int always_scan_channel;
    @SerializedName("low_diskspace")
    @Expose
    private int low_diskspace;
    @SerializedName("dhcp_mode")
    @Expose
    private int dhcp_mode;
    @SerializedName("hdd_encryption")
    @Expose
    private int hdd_encryption;
    @SerializedName("webconfig_enabled")
    @Expose
    private int webconfig_enabled;
    @SerializedName("webconfig_port")
    @Expose
    private int webconfig_port;
    /**
     * Address as a string, with its port, interval and limit as separate ints.
     */
    @SerializedName("omg_rfp_ip")
    @Expose
    private String omg_rfp_ip;
    @SerializedName("omg_rfp_port")
    @Expose
    private int omg_rfp_port;
    @SerializedName("omg_rfp_interval")
    @Expose
    private int omg_rfp_interval;
    @SerializedName("omg_rfp_limit")
    @Expose
    private int omg_rfp_limit;
    /**
     * Network settings are kept as strings.
     */
    @SerializedName("ip_addr")
    @Expose
    private String ip_addr;
    @SerializedName("subnet")
    @Expose
    private String subnet;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("dns")
    @Expose
    private String dns;
    /**
     * Int from the settings JSON; it is separate from the millisecond offset TcCalendar computes.
     */
    @SerializedName("time_offset")
    @Expose
    private int time_offset;
    @SerializedName("epg_enabled")
    @Expose
    private int epg_enabled;
    /**
     * HLS settings, all kept as ints.
     */
    @SerializedName("hls_enable")
    @Expose
    private int hls_enable;
    @SerializedName("hls_gop_interval")
    @Expose
    private int hls_gop_interval;
    @SerializedName("hls_ignore_gop")
    @Expose
    private int hls_ignore_gop;
    @SerializedName("hls_port")
    @Expose
    private int hls_port;
    @SerializedName("hls_time_interval")
    @Expose
    private int hls_time_interval;
    @SerializedName("hls_list_size")
    @Expose
    private int hls_list_size;
    @SerializedName("hls_min_minute")
    @Expose
    private int hls_min_minute;
    @SerializedName("hls_max_minute")
    @Expose
    private int hls_max_minute;
    @SerializedName("hls_keep_file")
    @Expose
    private int hls_keep_file;
    @SerializedName("hls_max_session")
    @Expose
    private int hls_max_session;
    /**
     * HTTP output settings.
     */
    @SerializedName("http_enabled")
    @Expose
    private int http_enabled;
    @SerializedName("http_port")
    @Expose
    private int http_port;

    /**
     * Multicast address as a string, with its port and related settings as ints.
     */
    @SerializedName("mcast_ip")
    @Expose
    private String mcast_ip;
    @SerializedName("mcast_port")
    @Expose
    private int mcast_port;
    @SerializedName("sap_enabled")
    @Expose
    private int sap_enabled;
    @SerializedName("sap_loop_time")
    @Expose
    private int sap_loop_time;
    @SerializedName("mcast_enabled")
    @Expose
    private int mcast_enabled;
    @SerializedName("http_session")
    @Expose
    private int http_session;
    @SerializedName("mpts_enabled")
    @Expose
    private int mpts_enabled;

    /**
     * Last two feature values, also ints.
     */
    @SerializedName("cca_enabled")
    @Expose
    private int cca_enabled;
    @SerializedName("biss_enabled")
    @Expose
    private int biss_enabled;
}
