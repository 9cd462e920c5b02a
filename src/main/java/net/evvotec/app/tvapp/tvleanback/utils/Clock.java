/*
 * A small time source: SYSTEM uses Android's SystemClock for elapsed time and sleeping, and the
 * system wall clock shifted by an application offset for current time.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.os.SystemClock;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public interface Clock {

    long elapsedRealtime();

    long currentTimeMillis();

    void sleep(long ms);

    Clock SYSTEM = new Clock() {
        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }

        @Override
        public long currentTimeMillis() {
            // Only this method adds MainApplication.readTimeOffset(), so wall-clock results can
            // differ from device time while elapsedRealtime and sleep are not shifted.
            return System.currentTimeMillis()+MainApplication.readTimeOffset();
        }

        @Override
        public void sleep(long ms) {
            SystemClock.sleep(ms);
        }
    };

}
