package net.evvotec.app.tcapp

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Date
import java.util.EnumMap
import java.util.HashMap
import net.evvotec.app.tvapp.tvleanback.MainApplication
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager

/**
 * Keeps this device's presence under the member's uid in the realtime database, as
 * user_online/<uid>/<device uuid> = { online, playing, timestamp }, and counts the member's other
 * devices that are playing against the limit of each target. A limit of 0 means no limit.
 */
class DeviceLimitManager private constructor() {

    enum class LimitTarget { Default }

    /**
     * A target with no entry reads as limit 0, which turns the check off.
     */
    private val playingLimits = EnumMap<LimitTarget, Int>(LimitTarget::class.java)

    private var listenUid = ""
    private var userRef: DatabaseReference? = null
    // Last known presence of the member's devices, keyed by device uuid
    private var devices: Map<*, *> = emptyMap<Any, Any>()

    private val userListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Anything other than a map at the uid, including nothing stored, leaves no devices,
            // so none count as playing.
            devices = dataSnapshot.getValue() as? Map<*, *> ?: emptyMap<Any, Any>()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Log.d(TAG, "user online status cancelled")
        }
    }

    /** playingLimit is how many devices may play at once; deviceLimit is not kept. */
    fun setDeviceLimit(target: LimitTarget, deviceLimit: Int, playingLimit: Int) {
        playingLimits[target] = playingLimit
    }

    fun setPlayingDeviceLimit(target: LimitTarget, playingLimit: Int) {
        playingLimits[target] = playingLimit
    }

    /** True when the member's other devices already playing reach the target's playing limit. */
    fun exceedPlayingLimit(target: LimitTarget): Boolean {
        val limit = playingLimits[target] ?: 0
        // A limit of zero or below returns before the devices are read at all.
        if (limit <= 0) return false

        // This device is left out even while it plays, so a device never blocks itself.
        val me = FirebaseManager.getInstance().getUUIDString()
        val now = Date().time
        val playing = devices.count { (uuid, value) ->
            val device = value as? Map<*, *>
            val time = (device?.get("timestamp") as? Number)?.toLong() ?: 0L
            // A playing device reports itself every hour; an older entry is a device that died.
            uuid != me && device != null && device["online"] == true && device["playing"] == true
                    && now - time < STALE_MS
        }
        Log.d(TAG, "exceedPlayingLimit: playing=$playing, limit=$limit")
        // The check is >=, so with limit 2, two other devices already playing block a third.
        return playing >= limit
    }

    /** Follows the devices of the member in the "firebaseUid" setting; repeated calls keep one listener. */
    fun listenUserOnlineStatus() {
        listen(MainApplication.getUtils().readStringGlobalSetting("firebaseUid"))
    }

    /** Writes this device's presence under the member's uid; nothing is written without a uid. */
    fun setUserOnlineStatus(uid: String?, online: Boolean, playing: Boolean) {
        if (uid.isNullOrEmpty()) return
        // A new uid also moves the listener, so later counts read that member's devices.
        listen(uid)

        val status = HashMap<String, Any>()
        status["online"] = online
        status["playing"] = playing
        status["timestamp"] = Date().time
        // Only this device's child is touched, and updateChildren keeps any other field under it,
        // so the other devices' entries stay as they are.
        userRef?.child(FirebaseManager.getInstance().getUUIDString())?.updateChildren(status)
        Log.d(TAG, "setUserOnlineStatus: uid=$uid, online=$online, playing=$playing")
    }

    private fun listen(uid: String?) {
        // The same uid keeps the listener already attached, so repeated calls never add a second
        // one.
        if (uid.isNullOrEmpty() || uid == listenUid) return

        // The old uid is dropped and its devices forgotten first, so a count never mixes two
        // members before the new snapshot arrives.
        userRef?.removeEventListener(userListener)
        devices = emptyMap<Any, Any>()
        listenUid = uid
        userRef = FirebaseDatabase.getInstance(FIREBASE_URL).getReference("user_online/$uid")
        userRef?.addValueEventListener(userListener)
    }

    companion object {
        private const val TAG = "DeviceLimitManager"
        // The same realtime database as FirebaseManager
        private const val FIREBASE_URL = "https://tv-backend.example/"
        /**
         * 2 * 60 * 60 * 1000 = 7,200,000 ms, twice the hourly report, so one missed report does
         * not drop a playing device.
         */
        private const val STALE_MS = 2 * 60 * 60 * 1000L

        private var instance: DeviceLimitManager? = null

        /**
         * One manager per process, made on first use.
         */
        fun getInstance(): DeviceLimitManager {
            if (instance == null) instance = DeviceLimitManager()
            return instance as DeviceLimitManager
        }
    }
}
