package net.evvotec.app.tcapp.webapi.response

/** Reply of the IP service: {"ip": "..."}. */
class GetMyIPResponse {
    /**
     * Stays null when the reply has no "ip" field.
     */
    var ip: String? = null
}
