/*
 * Decides whether the device may play content, based on membership values in global settings, and
 * registers the device with DeviceLimitManager for concurrency limits. checkMemberStart either
 * registers right away when nearlyExpireCheck is set, or posts a Runnable that polls the settings.
 * The poll waits first for firebaseUid, then for qualityGroupAtv, then reads expired, remain_day
 * and nextChargeDate. From these it sets allow_to_view and member_expired, and may open
 * AuthenActivity. checkMemberStop cancels pending polls, and isAllowToView reads the flag the poll
 * writes.
 */
package net.evvotec.app.tvapp.tvleanback.singleton;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import net.evvotec.app.tcapp.DeviceLimitManager;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.ui.activity.AuthenActivity;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

public class SubscriptionManager {
    private static final String TAG = "SubscriptionManager";
    private static SubscriptionManager instance;
    private Handler memberHandler;
    /**
     * One counter shared by both waiting stages; it is reset only at checkMemberStart, not between
     * the stages.
     */
    private int retry;
    private String firebaseUid;
    private String qualityGroupAtv;

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    public boolean isExceedPlayingLimit() {
        // maxConcurrent is stored as a string and parsed; every call pushes the parsed value to
        // the limit manager before checking it.
        int maxConcurrent = MainApplication.getUtils().tryIntParse(MainApplication.getUtils().readStringGlobalSetting("maxConcurrent"));

        DeviceLimitManager.Companion.getInstance().setPlayingDeviceLimit(DeviceLimitManager.LimitTarget.Default, maxConcurrent);
        if (DeviceLimitManager.Companion.getInstance().exceedPlayingLimit(DeviceLimitManager.LimitTarget.Default)){
            Log.d(TAG, "Concurrent limit, another device is playing");
            return true;
        }
        return false;
    }

    public boolean isAllowToView() {
        return MainApplication.getUtils().readBooleanGlobalSetting("allow_to_view");
    }

    public void setUserOnlineStatus(boolean status, boolean sync) {
        // Uses the uid stored in settings, not the firebaseUid field that the poll fills.
        DeviceLimitManager.Companion.getInstance().setUserOnlineStatus(MainApplication.getUtils().readStringGlobalSetting("firebaseUid"), status, sync);
    }

    public void checkMemberStart(Activity activity) {
        // When this flag is set, the poll is skipped and the device is registered with the same
        // limit arguments the ok paths use.
        if (MainApplication.getUtils().readBooleanGlobalSetting("nearlyExpireCheck")) {
            DeviceLimitManager.Companion.getInstance().setDeviceLimit(DeviceLimitManager.LimitTarget.Default, 5, 1);
            DeviceLimitManager.Companion.getInstance().listenUserOnlineStatus();
            setUserOnlineStatus(true, false);
        } else {
            retry = 0;
            firebaseUid = "";
            qualityGroupAtv = "";

            if (memberHandler == null) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                memberHandler = new Handler();
            } else {
                // Drops any poll still pending from an earlier start, so two loops never share the
                // handler.
                memberHandler.removeCallbacksAndMessages(null);
            }

            // The first run is posted after 1 ms (MILLISECONDS.toMillis(1) is 1), so the checks
            // start almost at once but asynchronously.
            memberHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retry++;

                    firebaseUid = MainApplication.getUtils().readStringGlobalSetting("firebaseUid");

                    Log.d(TAG, String.format("MEMBER_DEBUG: firebaseUid=%s", firebaseUid));
                    if (firebaseUid.isEmpty()) {
                        // Trace: runs 1 and 2 find no uid and repost after 1 s; run 3 (retry 3 >
                        // 2) gives up, so about 2 s after start the user is sent to AuthenActivity
                        // with allow_to_view false.
                        if (retry > 2) {
                            Log.d(TAG, String.format("MEMBER_DEBUG: Not link to mobile, need to subscribe"));
                            MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", false);
                            Intent intent = new Intent(MainApplication.getContext(), AuthenActivity.class);
                            activity.startActivity(intent);
                        } else {
                            // Reschedules the next check, then calls Utils.DeviceID with
                            // FirebaseManager's UUID string on each waiting run.
                            memberHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                            Utils.DeviceID(activity.getApplicationContext(), FirebaseManager.getInstance().getUUIDString());
                        }
                    } else {
                        qualityGroupAtv = MainApplication.getUtils().readStringGlobalSetting("qualityGroupAtv");
                        Log.d(TAG, String.format("MEMBER_DEBUG: qualityGroupAtv=%s", qualityGroupAtv));
                        // The literal text "null" counts as empty, the same as a blank value.
                        if (qualityGroupAtv.isEmpty() || qualityGroupAtv.equals("null")) {
                            // retry keeps counting from the uid stage. For example, if the uid is
                            // found on run 1, runs 1 to 5 call PaidStatus and wait 3 s each, and
                            // run 6 sends the user to AuthenActivity.
                            if (retry > 5) {
                                Log.d(TAG, String.format("MEMBER_DEBUG: Link to mobile but no tag big"));
                                MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", false);
                                Intent intent = new Intent(MainApplication.getContext(), AuthenActivity.class);
                                activity.startActivity(intent);
                            } else {
                                Utils.PaidStatus(activity.getApplicationContext(), firebaseUid);
                                memberHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(3));
                            }
                        } else {
                            // Both values are stored as strings and parsed through the Utils
                            // try-parse helpers.
                            boolean expired = MainApplication.getUtils().tryBooleanParse(MainApplication.getUtils().readStringGlobalSetting("expired"));
                            int remainDays = MainApplication.getUtils().tryIntParse(MainApplication.getUtils().readStringGlobalSetting("remain_day"));

                            Log.d(TAG, String.format("MEMBER_DEBUG: expired=%s, remain_days=%d", expired + "", remainDays));

                            // None of the branches from here on reposts the Runnable, so each of
                            // them ends the poll.
                            if (expired) {
                                Log.d(TAG, String.format("MEMBER_DEBUG: Member expired, need to re-subscribe"));
                                MainApplication.getUtils().writeBooleanGlobalSetting("member_expired", true);
                                MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", false);
                                Intent intent = new Intent(MainApplication.getContext(), AuthenActivity.class);
                                activity.startActivity(intent);
                            } else {
                                String nextChargeDate = MainApplication.getUtils().readStringGlobalSetting("nextChargeDate");
                                // A stored nextChargeDate is enough to mark the member as ok,
                                // whatever remainDays holds.
                                if (nextChargeDate != null && !nextChargeDate.isEmpty() && !nextChargeDate.equals("null")) {
                                    Log.d(TAG, String.format("MEMBER_DEBUG: Member status is ok"));
                                    MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", true);
                                    MainApplication.getUtils().writeBooleanGlobalSetting("member_expired", false);

                                    DeviceLimitManager.Companion.getInstance().setDeviceLimit(DeviceLimitManager.LimitTarget.Default, 5, 1);
                                    DeviceLimitManager.Companion.getInstance().listenUserOnlineStatus();
                                    DeviceLimitManager.Companion.getInstance().setUserOnlineStatus(firebaseUid, true, false);
                                } else {
                                    // With no charge date and 3 or fewer days left, viewing is
                                    // still allowed, but nearlyExpireCheck is set so the next
                                    // checkMemberStart skips polling. For example, remain_day "2"
                                    // stores current_remain_day "2" and opens AuthenActivity.
                                    if (remainDays <= 3) {
                                        Log.d(TAG, String.format("MEMBER_DEBUG: Nearly expired, go to subscribe"));
                                        MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", true);
                                        MainApplication.getUtils().writeBooleanGlobalSetting("member_expired", false);
                                        MainApplication.getUtils().writeBooleanGlobalSetting("nearlyExpireCheck", true);
                                        MainApplication.getUtils().writeStringGlobalSetting("current_remain_day", "" + remainDays);
                                        Intent intent = new Intent(MainApplication.getContext(), AuthenActivity.class);
                                        activity.startActivity(intent);
                                    } else {
                                        Log.d(TAG, String.format("MEMBER_DEBUG: Member status is ok"));

                                        MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", true);
                                        MainApplication.getUtils().writeBooleanGlobalSetting("member_expired", false);

                                        DeviceLimitManager.Companion.getInstance().setDeviceLimit(DeviceLimitManager.LimitTarget.Default, 5, 1);
                                        DeviceLimitManager.Companion.getInstance().listenUserOnlineStatus();
                                        DeviceLimitManager.Companion.getInstance().setUserOnlineStatus(firebaseUid, true, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }, TimeUnit.MILLISECONDS.toMillis(1));
        }
    }

    /**
     * Nulling the handler makes the next checkMemberStart create a fresh one; a run that is
     * already executing still finishes.
     */
    public void checkMemberStop() {
        if (memberHandler != null) {
            memberHandler.removeCallbacksAndMessages(null);
            memberHandler = null;
        }
    }
}
