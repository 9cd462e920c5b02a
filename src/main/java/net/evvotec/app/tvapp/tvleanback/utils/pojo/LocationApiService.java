/*
 * Retrofit interface that fetches a GeoResponse with a GET on the relative path json.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocationApiService {

    @GET("json")
    Call<GeoResponse> getLocation();
}
