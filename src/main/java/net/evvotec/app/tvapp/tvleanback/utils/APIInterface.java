/*
 * Retrofit service declaration for the app's JSON web services. Each method describes one
 * endpoint, and Retrofit turns a call to it into a Call that sends the request when it is executed
 * or enqueued. The POST methods send their argument as the JSON body. The GET methods send no
 * body, and CheckEpgVideoAvailable passes its arguments as query parameters. No path starts with a
 * slash, so each one is appended to the path of the base URL.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.CheckEpgVideoAvailableResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetBoxAuthenInfoResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetBoxAuthenInfoResponseAndroid;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetFeedRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetFeedResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetInfoByDeviceIDRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetInfoByDeviceIDResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoTokenRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetMemberPaidStatusRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetMemberPaidStatusResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetPayTvTokenRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetPayTvTokenResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndInput;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * JSON web services of the app. Paths are relative, so each resolves under the base URL setting
 * the caller builds its client with.
 */
public interface APIInterface {
    /**
     * The reply holds FeedModel rows, like the live feed, but only for the channels that the
     * request's tags select.
     */
    @POST("ws/channel_info")
    Call<GetLooxChannelInfoResponse> GetLooxChannelInfoToken(@Body GetLooxChannelInfoTokenRequest request);

    @POST("ws/feed_live")
    Call<GetFeedResponse> GetFeedLive(@Body GetFeedRequest request);

    @POST("ws/epg")
    Call<GetEpgDataResponse> GetEpgData(@Body GetEpgDataRequest request);

    /**
     * While the device is not linked, the reply still has its data object, but every field in it
     * is null.
     */
    @POST("ws/device_info")
    Call<GetInfoByDeviceIDResponse> GetInfoByDeviceID(@Body GetInfoByDeviceIDRequest request);

    @POST("ws/paid_status")
    Call<GetMemberPaidStatusResponse> GetMemberPaidStatus(@Body GetMemberPaidStatusRequest request);

    /**
     * A reply whose code is not 0 carries no issued token, so read code before token.
     */
    @POST("paytv/token")
    Call<GetPayTvTokenResponse> GetPayTvToken(@Body GetPayTvTokenRequest request);

    @POST("rating/report")
    Call<WebRatingFrontEndResponse> ReportWebRating(@Body WebRatingFrontEndInput input);

    /**
     * Plain GET with no parameters. The two box endpoints differ only in path and reply type.
     */
    @GET("box/authen")
    Call<GetBoxAuthenInfoResponse> GetBoxAuthenInfo();

    @GET("box/authen_android")
    Call<GetBoxAuthenInfoResponseAndroid> GetBoxAuthenInfoAndroid();

    /** Start and stop are "yyyyMMddHHmmss" in GMT, as in the catch-up URL; channel is "TCCH" + id. */
    @GET("digitallife/video")
    Call<CheckEpgVideoAvailableResponse> CheckEpgVideoAvailable(@Query("action") String action, @Query("start") String start,
            @Query("stop") String stop, @Query("channel") String channel, @Query("percent") String percent);
}
