package net.evvotec.app.tvapp.tvleanback.utils.pojo;

/**
 * Reply of the box's VLB endpoint; no code reads its content.
 */
public class DigitallifeAPIVLBResponse {
}
