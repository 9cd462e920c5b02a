/*
 * Declares the XML endpoints of the streamer's metadata service as Retrofit calls, meant for a
 * Retrofit built by XmlApiClient. Each path is relative to that client's base URL, and each
 * response body is turned into the matching Simple XML response class.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetXmlAllFileMd5sumResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetXmlChannelInfoResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetXmlEpgDatesResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetXmlEpisodesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Using Retrofit to format API's address.
 */
public interface XmlApiInterface {
    /**
     * Fixed path with no arguments; the body is parsed as GetXmlChannelInfoResponse.
     */
    @GET("digitallife/metadata/xml/channelinfo.xml")
    @Headers({"Accept: application/xml",
            "Content-type: application/xml"})
    Call<GetXmlChannelInfoResponse> GetXmlChannelInfo();

    /**
     * The argument is substituted for {epg_dateinfo} directly after "metadata" with no separator
     * added, after Retrofit's path encoding.
     */
    @GET("digitallife/metadata{epg_dateinfo}")
    @Headers({"Accept: application/xml",
            "Content-type: application/xml"})
    Call<GetXmlEpgDatesResponse> GetXmlEpgDatesInfo(@Path("epg_dateinfo") String epgDateInfoFilePath);

    /**
     * Same substitution as the date-info call, for a single EPG file parsed as
     * GetXmlEpisodesResponse.
     */
    @GET("digitallife/metadata{epginfo}")
    @Headers({"Accept: application/xml",
            "Content-type: application/xml"})
    Call<GetXmlEpisodesResponse> GetXmlEpgInfo(@Path("epginfo") String epgInfoFilePath);

    /**
     * Fixed path for the file checksum listing, parsed as GetXmlAllFileMd5sumResponse.
     */
    @GET("digitallife/metadata/allfilemd5.xml")
    @Headers({"Accept: application/xml",
            "Content-type: application/xml"})
    Call<GetXmlAllFileMd5sumResponse> GetXmlAllFileMd5sum();
}
