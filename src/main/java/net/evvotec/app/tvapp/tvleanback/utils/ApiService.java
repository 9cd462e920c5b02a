/*
 * Retrofit interface with one GET call whose full URL is passed each time, sends a Connection:
 * close header, and parses the body into a DltvTimeShiftRequest.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.DltvTimeShiftRequest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface ApiService {
    @Headers("Connection: close")
    @GET
    Call<DltvTimeShiftRequest> DltvTimeShift(@Url String url);

}
