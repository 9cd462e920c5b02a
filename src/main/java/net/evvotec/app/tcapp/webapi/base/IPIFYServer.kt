/*
 * Declares the IP lookup call for Retrofit: a GET of the relative path "ip" whose JSON body Gson
 * turns into GetMyIPResponse.
 */
package net.evvotec.app.tcapp.webapi.base

import net.evvotec.app.tcapp.webapi.response.GetMyIPResponse
import net.evvotec.app.tvapp.R
import net.evvotec.app.tvapp.tvleanback.MainApplication
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** Looks up the caller's public IP; the base URL is the ipify_url setting. */
interface IPIFYServer {
    @GET("ip")
    fun GetMyIP(): Call<GetMyIPResponse>

    companion object {
        fun createService(): IPIFYServer {
            // Each call builds a new Retrofit instance, and Retrofit rejects a base URL that does
            // not end in a slash, so the ipify_url resource must end with one.
            return Retrofit.Builder()
                    .baseUrl(MainApplication.getContext().getString(R.string.ipify_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IPIFYServer::class.java)
        }
    }
}
