/*
 * Holds app start-up until the network, the device identity and a remote enable flag have been
 * checked. When offline, onCreate shows a message and stops; otherwise it starts two Firestore
 * reads and polls once a second until the duplicate device ID list has loaded, then initialises
 * the device UUID and calls doGetSerial. doGetSerial registers the serial, attaches
 * postBoxEnableListener, resets stale global settings and tags crash reports. The listener opens
 * MainAppActivity only when the enable flag resolves to true; otherwise the splash stays on
 * screen.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

public class SplashActivity extends LeanbackActivity {

    private String TAG = "SplashActivity";
    private Handler handler;

    private boolean online;

    private ValueEventListener postBoxEnableListener;
    /**
     * Enable value used when the remote flag is missing. It is set to true here, and set to true
     * again for one brand and model in doGetSerial.
     */
    private boolean default_allow_box_running = true;

    private boolean firebaseSyned = false;
    private TextView splashMessage;
    private boolean onADDone = false;
    /**
     * Counts the polls that found the duplicate device ID list not yet loaded.
     */
    private int firebase_retry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashMessage = findViewById(R.id.splash_message);

        onADDone = false;
        firebase_retry = 0;

        /* in case of not connect to internet, display error message on screen */
        online = MainApplication.isNetworkOnline();

        // The network is checked only once, here. Nothing retries, so the message stays until the
        // activity is started again.
        if (!online) {
            splashMessage.setText(getString(R.string.splash_checkinternet));
        } else {
            postBoxEnableListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    firebaseSyned = true;
                    boolean enable = false;
                    Object listValue = dataSnapshot.getValue();
                    // A missing value falls back to default_allow_box_running and is also pushed
                    // to FirebaseManager. Only this branch calls setRefEnable.
                    if (listValue == null) {
                        if (default_allow_box_running) {
                            enable = true;
                            MainApplication.getFirebaseManager().setRefEnable(true);
                        } else {
                            enable = false;
                            MainApplication.getFirebaseManager().setRefEnable(false);
                        }
                        MainApplication.getUtils().writeBooleanGlobalSetting(MainApplication.getMainContext().getString(R.string.pref_box_enable), enable);
                    } else {
                        // Only a Long equal to 1 enables: 0 or any other number disables. A value
                        // that is not a Long writes nothing and leaves enable false.
                        if (listValue instanceof Long) {
                            enable = ((Long)listValue == 1L);
                            MainApplication.getUtils().writeBooleanGlobalSetting(MainApplication.getMainContext().getString(R.string.pref_box_enable), enable);
                        }
                    }
                    if (enable) {
                        startDLTVActivity();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    splashMessage.setText(getString(R.string.splash_cannot_connect_firestore));
                }
            };
            FirebaseManager.getInstance().readADMultiTypeContainer(null);
            FirebaseManager.getInstance().getDupDevicIdFromFirestore();
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (FirebaseManager.getInstance().isDupDeviceIdListDone()) {
                        // A non-zero result is an error code, which is shown on screen; polling
                        // then stops without calling doGetSerial.
                        int i=FirebaseManager.getInstance().InitDeviceUuid();
                        if (i!=0) {
                            splashMessage.setText(getString(R.string.splash_init_uuid_failed) + "(ERR:" + i + ")");
                            return;
                        }
                        doGetSerial();
                    } else {
                        // The poll is rescheduled before the count is checked, so it keeps running
                        // after the error message. For example, the first run is immediate, and
                        // the eleventh unsuccessful run, about 10 seconds later, makes
                        // firebase_retry 11 and shows the message; a later successful run still
                        // carries on normally.
                        handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                        firebase_retry++;
                        if (firebase_retry > 10) {
                            splashMessage.setText(getString(R.string.splash_cannot_connect_firestore));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the poll for the duplicate device ID list when the splash goes away.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void doGetSerial() {
        String ss =  FirebaseManager.getInstance().getUUIDString();
        // Brand and model are both compared ignoring case.
        if (android.os.Build.BRAND.compareToIgnoreCase("Evvotec") == 0 &&
                android.os.Build.MODEL.compareToIgnoreCase("DTV-102TH") == 0 ) {
            default_allow_box_running = true;
        }
        MainApplication.getFirebaseManager().setSerialAndStart(ss);
        // The enable listener is attached after the serial has been passed to setSerialAndStart.
        MainApplication.getFirebaseManager().getBoxEnableNowNew(postBoxEnableListener);
        // clear old global settings
        MainApplication.getUtils().writeStringGlobalSetting("firebaseUid", "");
        MainApplication.getUtils().writeStringGlobalSetting("qualityGroupAtv", "");
        MainApplication.getUtils().writeBooleanGlobalSetting("nearlyExpireCheck", false);
        MainApplication.getUtils().writeStringGlobalSetting("nextChargeDate", "");
        MainApplication.getUtils().writeBooleanGlobalSetting("member_expired", false);
        MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", false);

        String dspName = MainApplication.getUtils().readStringGlobalSetting("pref_key_dsp_name");
        String email = MainApplication.getUtils().readStringGlobalSetting("pref_key_email");
        String member = MainApplication.getUtils().readStringGlobalSetting("pref_key_member");
        String uuid = FirebaseManager.getInstance().getUUIDString();
        // Each crash-report field is set only when its stored value parses to a non-empty string,
        // so blank settings leave that field unset.
        if (!MainApplication.getUtils().tryStringParse(member).isEmpty())
            Crashlytics.setUserIdentifier(member);
        if (!MainApplication.getUtils().tryStringParse(email).isEmpty())
            Crashlytics.setUserEmail(email);
        if (!MainApplication.getUtils().tryStringParse(dspName).isEmpty())
            Crashlytics.setUserName(dspName);
        if (!MainApplication.getUtils().tryStringParse(uuid).isEmpty())
            Crashlytics.setString("deviceId", uuid);
        Utils.DeviceID(getApplicationContext(), FirebaseManager.getInstance().getUUIDString());
        FirebaseManager.getInstance().getGlobalAnnouncementFromFirestore();
        FirebaseManager.getInstance().getGlobalChannelDisplayNumberFromFirestore();
    }

    private void startDLTVActivity() {
        Intent newIntent = new Intent(MainApplication.getMainContext(), MainAppActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
