/*
 * Retrofit service description for one GET endpoint; four path arguments are filled into the URL,
 * and the caller executes or enqueues the returned Call to get a DialogFlowResponse.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import net.evvotec.app.tvapp.tvleanback.utils.pojo.DialogFlowResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface DialogFlowInterface {
    @GET("/loox_atv_dialogflow/askchannelnumber/{lang}/{uuid}/{session}/{text}")
    @Headers({"Accept: application/json",
            "Content-type: application/json"})
    Call<DialogFlowResponse> askchannelnumber(@Path("lang")    String language,
                          @Path("uuid")  String uuid,
                          @Path("session")  String session,
                          @Path("text")  String text);

}
