/*
 * Retrofit service description for two parameterless GET endpoints; each returns a Call, which the
 * caller runs to get a status or a VLB response object.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.DigitallifeAPIStatusResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DigitallifeAPIVLBResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DigitallifeAPIStatusInterface {
    @GET("/digitallife/api/status")
    Call<DigitallifeAPIStatusResponse> getAPIStatus();
    @GET("/digitallife/api/vlb")
    Call<DigitallifeAPIVLBResponse> getAPIVLB();
}
