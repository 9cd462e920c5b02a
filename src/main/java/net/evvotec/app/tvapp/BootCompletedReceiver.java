/*
 * Starts the app's splash screen once the device finishes booting, but only when the auto-start
 * preference is on. The preference is read through the shared utilities with false as the default.
 * Devices whose manufacturer and model both contain the checked substrings are skipped.
 */
package net.evvotec.app.tvapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SplashActivity;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompletedReceiver.class.getSimpleName().toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive::EVVOTEC");

        if (null == intent) {
            return;
        }

        // The key comes from string resources. A setting that was never stored counts as off, so
        // nothing launches until a user turns auto-start on.
        boolean isAutoStart = MainApplication.getUtils().readBooleanGlobalSetting(
                MainApplication.getMainContext().getString(R.string.pref_key_auto_start),false);

        if(isAutoStart && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            Log.d(TAG, "onReceive:: ACTION_BOOT_COMPLETED MANUFACTURER["+manufacturer+"] MODEL["+model+"]");

            // Each side is lowercased, so both matches ignore case and accept the substring
            // anywhere in the value.
            if(manufacturer.toLowerCase().contains("Arcadyan".toLowerCase()) &&
                model.toLowerCase().contains("P3".toLowerCase())) {
                // No autostart on Arcadyan P3 devices
                Log.d(TAG, "onReceive:: ignore autostart");
            } else {
                Intent i = new Intent(context, SplashActivity.class);
                // A receiver has no activity task of its own, so starting an activity from its
                // context needs FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
