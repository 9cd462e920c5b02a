package net.evvotec.app.tvapp.tvleanback.guide;

/**
 * Helper over the system's TV inputs. The app plays its own channel list, so no input is tracked
 * and MainApplication hands out none.
 */
public class TvInputManagerHelper {
}
