package net.evvotec.app.tvapp.tvleanback.utils.pojo;

/**
 * Reply of the location lookup; no code reads its content.
 */
public class GeoResponse {
}
