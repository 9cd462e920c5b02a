package net.evvotec.app.tvapp.tvleanback.utils.pojo;

/**
 * Result of a time-shift request. Only its success matters, so it carries nothing: HttpManager
 * makes one without reading the reply.
 */
public class DltvTimeShiftRequest {
}
