/*
 * Sends app analytics to three sinks: a Google Analytics tracker, Firebase Analytics and Firestore
 * log documents. One shared instance comes from getInstance, which binds the current activity and
 * runs setupAnalytic, so the tracker and Firebase handles exist before sendScreens or sendEvents
 * use them. sendEvents fans out to the tracker, Firebase and sendCFSLog. sendCFSLog builds a
 * document map, waits for getMyIP to supply a cached or freshly fetched public IP, writes the map
 * to the log collection, then passes the same map to sendCFSLogWatch. The last screen, the IP and
 * its fetch time persist across calls on the shared instance.
 */
package net.evvotec.app.tcapp

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FieldValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import net.evvotec.app.tcapp.model.FeedItem
import net.evvotec.app.tcapp.webapi.base.IPIFYServer
import net.evvotec.app.tcapp.webapi.response.GetMyIPResponse
import net.evvotec.app.tvapp.R
import net.evvotec.app.tvapp.tvleanback.MainApplication
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TCAnalytic {
    private val TAG = "TCAnalytic"
    private var mTracker: Tracker? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mActivity: Activity? = null
    private var uuid: String = ""

    /**
     * Time of the last successful IP response; null until the first one, which forces a network
     * fetch.
     */
    private var lastGetMyIP: Date? = null
    /**
     * Shared across callers of the singleton, so a screen is suppressed if it matches the last one
     * sent from anywhere.
     */
    private var lastScreen: String = ""
    private var lastMyIP: String = ""

    var google_cid = ""

    /**
     * Re-run on every getInstance call, so the tracker, Firebase handle and client id are
     * refreshed from whatever activity was passed last.
     */
    fun setupAnalytic() {
        mTracker = (mActivity!!.application as MainApplication).getDefaultTracker()
        mTracker!!.enableAdvertisingIdCollection(true)
        google_cid = mTracker!!.get("&cid")

        if (mActivity != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)
        }
        uuid = FirebaseManager.getInstance().getUUIDString()

    }

    fun sendScreens(scr : String) {
        // Skips consecutive repeats: sending "Home" twice in a row records one view, while "Home",
        // "Guide", "Home" records three.
        if(lastScreen == scr) return

        mTracker!!.setScreenName(scr)
        mTracker!!.send(HitBuilders.ScreenViewBuilder().build())

        Log.d(TAG,"sendScreens: ${scr}")

        val bundle = Bundle()
        bundle.putString("screeName",scr)
        mFirebaseAnalytics!!.logEvent("Screen", bundle)

        lastScreen = scr
    }

    fun sendEvents(screen: String?,cat: String?,act: String?,data: String?,nam_channel_th: String?,nam_epg_th: String?,nam_program_th: String?,program_type_name_th: String?,item_index: Int,epg_id: String?,epg_prog_id: String?,ch_id: String?,prog_type_id: String?) {
        var mData = data
        // Only the tracker label gets the channel prefix: channel "Ch3" and data "Play" give label
        // "Ch3,Play", while Firebase and the Firestore log receive "Play" alone.
        if(!TextUtils.isEmpty(nam_channel_th)) mData = nam_channel_th + "," + data

        mTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(act)
                .setLabel(mData)
                .build())

        val bundle = Bundle()
        bundle.putString("Action",act)
        bundle.putString("Data",data)
        mFirebaseAnalytics!!.logEvent(cat.toString(), bundle)

        // Kotlin's toString on a null String? yields the text "null", so missing arguments reach
        // the log as that text, not as empty values.
        sendCFSLog(screen.toString(),cat.toString(),data.toString(),nam_channel_th.toString(),nam_epg_th.toString(),nam_program_th.toString(),program_type_name_th.toString(),item_index,epg_id.toString(),epg_prog_id.toString(),ch_id.toString(),prog_type_id.toString())

    }

    fun sendCFSLog(screen: String,cat: String,data: String,nam_channel_th: String,nam_epg_th: String,nam_program_th: String,program_type_name_th: String,item_index: Int,epg_id: String,epg_prog_id: String,ch_id: String,prog_type_id: String) {
        var lat = ""
        var lon = ""

        var dataLog: HashMap<String,Any> = HashMap<String,Any>()

        dataLog.put("app_name","LOOX ATV")
        dataLog.put("app_version", MainApplication.getAppVersionString())
        dataLog.put("device_brand_model", getDeviceName())
        dataLog.put("google_cid", google_cid)

        dataLog.put("event_action", cat)
        dataLog.put("event_data", data)
        dataLog.put("event_screen", screen)

        // Formats with the device's default time zone; time_stamp below carries the server-side
        // time separately.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDate = sdf.format(Date())

        dataLog.put("event_time", currentDate)
        dataLog.put("id_firebase_uid", FirebaseManager.getInstance().getFirebaseUID())

        // Filled in once the public IP is known
        dataLog.put("ip_address", "")

        // Rounds to four decimals, for example 13.75634 becomes "13.7563".
        lat = String.format("%.4f",MainApplication.getLatitude())
        dataLog.put("latitude", lat)
        lon = String.format("%.4f",MainApplication.getLongitude())
        dataLog.put("longitude", lon)

        dataLog.put("nam_channel_th", nam_channel_th)
        dataLog.put("nam_epg_th", nam_epg_th)
        dataLog.put("nam_program_th", nam_program_th)

        dataLog.put("os_platform", "Android ${Build.VERSION.RELEASE}")

        dataLog.put("program_type_name_th", program_type_name_th)
        dataLog.put("uuid", FirebaseManager.getInstance().getUUIDString())

        dataLog.put("time_stamp", FieldValue.serverTimestamp())

        dataLog.put("item_index", item_index)

        Log.d(TAG,"sendCFSLog: ${cat} : ${nam_channel_th} : ${nam_program_th} : ${nam_epg_th} : ${program_type_name_th}")

        // The Firestore writes happen only inside this callback, so they run after the IP lookup,
        // possibly later on Retrofit's callback thread.
        getMyIP(object : GetMyIPCallback {
            override fun onGetMyIP(ip: String) {
                dataLog.put("ip_address",ip)
                MyFirebaseDBUtil.getFirestore().collection("/log").add(dataLog)

                // The map passed on already holds every field above plus ip_address;
                // sendCFSLogWatch adds its id fields to this same map.
                sendCFSLogWatch(dataLog,ch_id,epg_id,epg_prog_id,prog_type_id)
            }
        })

    }

    fun sendCFSLogWatch(data: HashMap<String,Any>,ch_id: String,epg_id: String,epg_prog_id: String,prog_type_id: String) {

        // Only playback events are written to the watch log
        val valids = arrayOf(mActivity?.resources?.getString(R.string.play_live), mActivity?.resources?.getString(R.string.play_youtube), mActivity?.resources?.getString(R.string.play_bugaboo))
        // event_action holds the cat argument, so only events whose category equals one of the
        // three play strings continue.
        if(!valids.contains(data["event_action"].toString())) return

        // A comma list such as "1,4" becomes ["1", "4"]; an empty string yields a one-element list
        // holding "".
        var arrTypes = prog_type_id.split(',')
        data["id_channel"] = ch_id
        data["id_program"] = epg_prog_id
        data["id_epg"] = epg_id
        data["program_type"] = arrTypes

        MyFirebaseDBUtil.getFirestore().collection("/log_watch").add(data)

    }

    interface GetMyIPCallback {
        fun onGetMyIP(ip: String)
    }

    // How long a fetched IP address is reused, in milliseconds
    private val expireTime : Long = 15 * 60 * 1000

    fun getMyIP(callback: GetMyIPCallback) {
        // Within 900000 ms of the last stamp, the cached address is returned synchronously without
        // a network call.
        if(lastGetMyIP != null && Date().time - lastGetMyIP!!.time < expireTime) {
            callback.onGetMyIP(lastMyIP)
            return
        }

        val apiServer = IPIFYServer.createService()
        val call = apiServer.GetMyIP()
        call.enqueue(object : Callback<GetMyIPResponse> {
            override fun onResponse(call: Call<GetMyIPResponse>, response: Response<GetMyIPResponse>) {
                // An unsuccessful response still stamps lastGetMyIP, so an empty address is cached
                // and reused for the next 15 minutes.
                lastMyIP = if(response!!.isSuccessful) response.body()?.ip.toString() else ""
                lastGetMyIP = Date()
                callback.onGetMyIP(lastMyIP)
            }
            override fun onFailure(call: Call<GetMyIPResponse>, t: Throwable) {
                // On failure the time is not stamped, so the next call retries; the caller gets
                // the previous address, or "" if none was ever fetched.
                callback.onGetMyIP(lastMyIP)
            }
        })
    }

    fun getDeviceName(): String {
        var manufacturer = android.os.Build.MANUFACTURER
        var model = android.os.Build.MODEL
        // MANUFACTURER "acme" with MODEL "acme box" gives "Acme Box"; MODEL "X1" gives "Acme X1".
        return if (model.startsWith(manufacturer)) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    /**
     * Shadows the standard capitalize inside this class; it upper-cases the first letter after
     * each whitespace run, so "mi box s" becomes "Mi Box S".
     */
    private fun String.capitalize(): String {
        if (TextUtils.isEmpty(this)) {
            return this
        }
        val arr = toCharArray()
        var capitalizeNext = true
        var phrase = java.lang.StringBuilder()
        for (c in arr) {
            // Leading non-letters are copied unchanged and keep capitalizeNext set, so "2nd gen"
            // becomes "2Nd Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    companion object {
        private var instance: TCAnalytic? = null
        /**
         * Publicly mutable and not set by anything in this class.
         */
        var currentItem: FeedItem? = null

        fun getInstance(act: Activity?) : TCAnalytic {
            if (instance == null) instance = TCAnalytic()

            // Rebinds to the newest activity on every call, replacing the one held from earlier
            // calls.
            instance!!.mActivity = act
            instance!!.setupAnalytic()
            return instance as TCAnalytic
        }
    }


}
