/*
 * Gson request body for a rating event, holding twelve public string fields. Gson writes each
 * field under the snake_case key given in its SerializedName annotation. An instance can be built
 * only from a RatingInfo, whose values are copied across one to one.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.SerializedName;

import net.evvotec.app.tvapp.tvleanback.data.RatingInfo;

public class WebRatingFrontEndInput {

    @SerializedName("event_action")
    public String event_action;
    @SerializedName("site_id")
    public String site_id;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("os_platform")
    public String os_platform;
    @SerializedName("device_brand_model")
    public String device_brand_model;
    @SerializedName("channel_name")
    public String channel_name;
    @SerializedName("program_name")
    public String program_name;
    @SerializedName("content_type")
    public String content_type;
    @SerializedName("app_name")
    public String app_name;
    @SerializedName("app_version")
    public String app_version;
    @SerializedName("event_time")
    public String event_time;

    /**
     * Copies each value by reference with no checks. A null RatingInfo throws a
     * NullPointerException. Null values stay null, and Gson by default leaves null fields out of
     * the JSON.
     */
    public WebRatingFrontEndInput(RatingInfo ratingInfo) {
        this.event_time = ratingInfo.event_time;
        this.event_action = ratingInfo.event_action;
        this.site_id = ratingInfo.site_id;
        this.user_id = ratingInfo.user_id;
        this.uuid = ratingInfo.uuid;
        this.os_platform = ratingInfo.os_platform;
        this.device_brand_model = ratingInfo.device_brand_model;
        this.channel_name = ratingInfo.channel_name;
        this.program_name = ratingInfo.program_name;
        this.content_type = ratingInfo.content_type;
        this.app_name = ratingInfo.app_name;
        this.app_version = ratingInfo.app_version;
    }
}
