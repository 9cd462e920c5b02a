package net.evvotec.app.tvapp.tvleanback.guide;

/**
 * Time-shift state of the live screen. Catch-up and time-shift play in PlaybackVdoActivity, so the
 * main screen keeps none.
 */
public class TimeShiftManager {
}
